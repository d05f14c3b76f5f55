/*
 * Draws a pie chart from a PieModel and labels each legend entry with its slice's percentage.
 * total() gives the whole circle for both the legend and the drawing: the visible slices' sum, or
 * the model's total value when that is larger. drawPlot fills the visible slices clockwise in
 * model order and outlines the circle even when nothing is filled.
 */
package org.zendarex.ui.chart.chart;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.ui.chart.chart.model.ChartSeries;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

/**
 * Slices of a PieModel clockwise from twelve o'clock, each its share of the model's total value.
 * The legend shows each slice's share in percent.
 */
public class PieChart extends Chart {

	public PieChart(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected String legendText(ChartSeries series) {
		double total = total();
		if (series instanceof PieSeries && total > 0) {
			// For example, a value of 25 out of a total of 200 gives "Name (12.5%)". The %% prints
			// the percent sign.
			return series.getName() + String.format(" (%.1f%%)", ((PieSeries) series).getValue() * 100 / total);
		}
		return series.getName();
	}

	/** The whole circle: the model's total, or the visible slices' sum when that is larger. */
	private double total() {
		if (!(model instanceof PieModel)) {
			return 0;
		}
		double sum = 0;
		for (PieSeries s : ((PieModel) model).getSeriesList()) {
			if (s.isVisible()) {
				sum += s.getValue();
			}
		}
		return Math.max(sum, ((PieModel) model).getTotalValue());
	}

	@Override
	protected void drawPlot(GC gc, Rectangle area) {
		// Taking off 2 pixels keeps the outline inside the area. Below 4 pixels nothing is drawn,
		// not even the outline.
		int diameter = Math.min(area.width, area.height) - 2;
		if (diameter < 4) {
			return;
		}
		int x = area.x + (area.width - diameter) / 2;
		int y = area.y + (area.height - diameter) / 2;
		double total = total();
		if (total > 0) {
			List<PieSeries> series = ((PieModel) model).getSeriesList();
			// SWT angles count counterclockwise from three o'clock, so 90 is twelve o'clock and
			// negative sweeps go clockwise.
			double start = 90;
			for (int i = 0; i < series.size(); i++) {
				PieSeries s = series.get(i);
				if (!s.isVisible() || s.getValue() <= 0) {
					continue;
				}
				double sweep = s.getValue() * 360 / total;
				int from = (int) Math.round(start);
				int to = (int) Math.round(start - sweep);
				// The colour is chosen by index in the model list, so a slice keeps its colour
				// when others are hidden.
				gc.setBackground(seriesColor(i));
				// Both ends are rounded from the running double, so adjacent slices meet without
				// gaps. The arc is at least -1 degree, so a tiny slice still shows: start 90 and
				// sweep 0.3 give from 90, to 90, arc -1.
				gc.fillArc(x, y, diameter, diameter, from, Math.min(-1, to - from));
				start -= sweep;
			}
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawOval(x, y, diameter, diameter);
		gc.setForeground(getForeground());
	}
}
