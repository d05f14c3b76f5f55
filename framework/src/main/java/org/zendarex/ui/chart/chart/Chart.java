/*
 * Base canvas for the charts. Each paint lays out the legend (if it is shown and the model has
 * series), hands the remaining rectangle to the subclass's drawPlot, and records each legend
 * entry's bounds and series. A mouse click then looks up those bounds to flip the series'
 * visibility and redraw, so clicks always act on the last painted layout. Series colours come from
 * a fixed palette by model index; they are created lazily and disposed with the canvas. niceMax
 * and formatValue give subclasses their axis ends and tick labels.
 */
package org.zendarex.ui.chart.chart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.ui.chart.chart.model.ChartModel;
import org.zendarex.ui.chart.chart.model.ChartSeries;

/**
 * A chart drawn with GC on a canvas: a legend on one side (legend position = side, number of
 * legend columns) and the plot in the rest. With the legend check visible a click on a legend
 * entry switches its series off and on. Call repaint after changing the model.
 */
public abstract class Chart extends Canvas {

	/**
	 * Legend sides accepted by setLegendPos; any other value lays the legend out on the right.
	 */
	private static final short LEGEND_TOP = 0;
	private static final short LEGEND_RIGHT = 1;
	private static final short LEGEND_BOTTOM = 2;
	private static final short LEGEND_LEFT = 3;

	protected static final int MARGIN = 6;
	private static final int SWATCH = 10;

	private static final RGB[] PALETTE = { new RGB(65, 105, 225), new RGB(237, 125, 49), new RGB(112, 173, 71),
			new RGB(255, 192, 0), new RGB(91, 155, 213), new RGB(165, 105, 189), new RGB(220, 80, 80),
			new RGB(38, 166, 154), new RGB(158, 130, 90), new RGB(140, 140, 140), new RGB(0, 96, 128),
			new RGB(200, 160, 220) };

	/**
	 * Read by subclasses in drawPlot; null paints as a model with no series.
	 */
	protected ChartModel<? extends ChartSeries> model;

	private short legendSide = LEGEND_RIGHT;
	private short legendColumns = 1;
	private boolean legendVisible = true;
	private boolean legendCheckVisible = false;

	/**
	 * Each colour is created on first use by seriesColor and disposed when the canvas is disposed.
	 */
	private final Color[] colors = new Color[PALETTE.length];
	/**
	 * Parallel lists filled on every paint, holding entry n's rectangle and its series for
	 * toggleSeriesAt.
	 */
	private final List<Rectangle> legendBounds = new ArrayList<Rectangle>();
	private final List<ChartSeries> legendSeries = new ArrayList<ChartSeries>();

	public Chart(Composite parent, int style) {
		// Of the caller's style only BORDER is kept; double buffering is always added so that
		// redraws do not flicker.
		super(parent, (style & SWT.BORDER) | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> toggleSeriesAt(e.x, e.y));
		// A resize repaints the whole chart, since every layout depends on the client size.
		addListener(SWT.Resize, e -> redraw());
		addListener(SWT.Dispose, e -> {
			for (Color color : colors) {
				if (color != null) {
					color.dispose();
				}
			}
		});
	}

	public void setModel(ChartModel<? extends ChartSeries> model) {
		this.model = model;
		redraw();
	}

	public void repaint() {
		if (!isDisposed()) {
			redraw();
		}
	}

	/** side: LEGEND_TOP/RIGHT/BOTTOM/LEFT; columns: legend entries per row (at least 1). */
	public void setLegendPos(short side, short columns) {
		this.legendSide = side;
		this.legendColumns = (short) Math.max(1, columns);
		redraw();
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
		redraw();
	}

	public void setLegendCheckVisible(boolean legendCheckVisible) {
		this.legendCheckVisible = legendCheckVisible;
		redraw();
	}

	/** Colour of the series at index i of the model. */
	protected Color seriesColor(int index) {
		// Index 13 uses palette entry 1; each Color is allocated once per canvas.
		int i = index % PALETTE.length;
		if (colors[i] == null) {
			colors[i] = new Color(getDisplay(), PALETTE[i]);
		}
		return colors[i];
	}

	/** Text shown for a series in the legend. */
	protected String legendText(ChartSeries series) {
		return series.getName();
	}

	/** Draws the plot into area; only visible series are drawn. */
	protected abstract void drawPlot(GC gc, Rectangle area);

	private void paint(GC gc) {
		Rectangle client = getClientArea();
		gc.setAntialias(SWT.ON);
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		legendBounds.clear();
		legendSeries.clear();
		// The plot first gets the client area less MARGIN on each side; the legend then takes its
		// share of that.
		Rectangle plot = new Rectangle(client.x + MARGIN, client.y + MARGIN, client.width - 2 * MARGIN,
				client.height - 2 * MARGIN);
		List<? extends ChartSeries> series = model == null ? new ArrayList<ChartSeries>() : model.getSeriesList();
		if (legendVisible && !series.isEmpty()) {
			plot = drawLegend(gc, plot, series);
		}
		// Areas of 10 pixels or less are left blank.
		if (plot.width > 10 && plot.height > 10) {
			drawPlot(gc, plot);
		}
	}

	/** Lays the legend out on its side of area and returns what is left for the plot. */
	private Rectangle drawLegend(GC gc, Rectangle area, List<? extends ChartSeries> series) {
		int lineHeight = gc.getFontMetrics().getHeight() + 2;
		// Extra width for the check box column when visibility toggling is on.
		int check = legendCheckVisible ? SWATCH + 4 : 0;
		int cellWidth = 0;
		for (ChartSeries s : series) {
			cellWidth = Math.max(cellWidth, gc.textExtent(legendText(s)).x);
		}
		cellWidth += check + SWATCH + 4 + 10;
		// Entries fill rows left to right: 5 series in 2 columns make 3 rows, with entry 4 at
		// column 0 of row 2.
		int columns = Math.min(legendColumns, series.size());
		int rows = (series.size() + columns - 1) / columns;
		boolean vertical = legendSide == LEGEND_LEFT || legendSide == LEGEND_RIGHT;
		// A side legend may take at most half the width, and a top or bottom one at most half the
		// height.
		int width = Math.min(columns * cellWidth, vertical ? area.width / 2 : area.width);
		int height = Math.min(rows * lineHeight, vertical ? area.height : area.height / 2);
		Rectangle legend;
		Rectangle rest;
		switch (legendSide) {
		case LEGEND_TOP:
			legend = new Rectangle(area.x + (area.width - width) / 2, area.y, width, height);
			rest = new Rectangle(area.x, area.y + height + MARGIN, area.width, area.height - height - MARGIN);
			break;
		case LEGEND_BOTTOM:
			legend = new Rectangle(area.x + (area.width - width) / 2, area.y + area.height - height, width, height);
			rest = new Rectangle(area.x, area.y, area.width, area.height - height - MARGIN);
			break;
		case LEGEND_LEFT:
			legend = new Rectangle(area.x, area.y + (area.height - height) / 2, width, height);
			rest = new Rectangle(area.x + width + MARGIN, area.y, area.width - width - MARGIN, area.height);
			break;
		// Handles LEGEND_RIGHT and any unknown side.
		default:
			legend = new Rectangle(area.x + area.width - width, area.y + (area.height - height) / 2, width, height);
			rest = new Rectangle(area.x, area.y, area.width - width - MARGIN, area.height);
			break;
		}
		Rectangle oldClip = gc.getClipping();
		// Clipping keeps entries inside the legend when the size caps make it smaller than its
		// content.
		gc.setClipping(legend);
		// Cells share the possibly capped width evenly, so they can be narrower than cellWidth.
		int cell = width / Math.max(1, columns);
		for (int i = 0; i < series.size(); i++) {
			ChartSeries s = series.get(i);
			int x = legend.x + (i % columns) * cell;
			int y = legend.y + (i / columns) * lineHeight;
			int middle = y + lineHeight / 2;
			if (legendCheckVisible) {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.drawRectangle(x, middle - SWATCH / 2, SWATCH, SWATCH);
				if (s.isVisible()) {
					gc.drawLine(x + 2, middle, x + 4, middle + 3);
					gc.drawLine(x + 4, middle + 3, x + SWATCH - 2, middle - 3);
				}
			}
			gc.setBackground(seriesColor(i));
			gc.fillRectangle(x + check, middle - SWATCH / 2, SWATCH, SWATCH);
			gc.setForeground(s.isVisible() ? getForeground() : getDisplay().getSystemColor(SWT.COLOR_GRAY));
			Point text = gc.textExtent(legendText(s));
			gc.drawText(legendText(s), x + check + SWATCH + 4, middle - text.y / 2, true);
			// The whole cell, not just the check box, is clickable.
			legendBounds.add(new Rectangle(x, y, cell, lineHeight));
			legendSeries.add(s);
		}
		gc.setClipping(oldClip);
		gc.setForeground(getForeground());
		return rest;
	}

	private void toggleSeriesAt(int x, int y) {
		// Clicks do nothing unless the check boxes are shown.
		if (!legendCheckVisible) {
			return;
		}
		for (int i = 0; i < legendBounds.size(); i++) {
			if (legendBounds.get(i).contains(x, y)) {
				ChartSeries s = legendSeries.get(i);
				s.setVisible(!s.isVisible());
				redraw();
				return;
			}
		}
	}

	/** Upper end for an axis showing values up to max: 1, 2, 2.5 or 5 times a power of ten. */
	protected static double niceMax(double max) {
		if (max <= 0 || Double.isNaN(max) || Double.isInfinite(max)) {
			return 1;
		}
		// For example, a max of 37 gives a power of 10; 10, 20 and 25 are too small, so 50 is
		// returned. A max of 100 returns 100 itself.
		double power = Math.pow(10, Math.floor(Math.log10(max)));
		double[] steps = { 1, 2, 2.5, 5, 10 };
		for (double step : steps) {
			if (step * power >= max) {
				return step * power;
			}
		}
		return 10 * power;
	}

	/** Short form of an axis value: 1.5K, 20M, 3G for large numbers. */
	protected static String formatValue(double value) {
		double abs = Math.abs(value);
		String[] units = { "", "K", "M", "G", "T", "P" };
		int unit = 0;
		// Divides only from 10000 up, so 1500 stays "1500" while 12500 becomes "12.5K".
		while (abs >= 10000 && unit < units.length - 1) {
			abs /= 1000;
			value /= 1000;
			unit++;
		}
		// Whole values print without decimals, and others get two, with trailing zeros dropped
		// when the decimal mark is ".": 0.5 gives "0.50" and then "0.5".
		String text = value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
		if (text.contains(".")) {
			text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return text + units[unit];
	}
}
