/*
 * Draws category data under the Chart base. drawPlot works out which model series are visible and
 * whether a right axis is needed, scales each axis with axisMax and reserves room for titles and
 * tick labels. It then paints the grid, category labels and bar columns, and finally the lines on
 * top. Series are always addressed by their model index, so bar and line colours match the legend
 * entries, and yOf maps a value into the plot rectangle for both bars and lines.
 */
package org.zendarex.ui.chart.chart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

/**
 * Bar, stacked bar and line series over categories, on a left Y axis and, when a series asks for
 * it, a right Y axis. Each axis is scaled to its own series.
 */
public class CategoryPlotChart extends Chart {

	/**
	 * Grid intervals per axis, giving six labelled lines from 0 to the axis maximum.
	 */
	private static final int TICKS = 5;

	private boolean yLeftTitleVisible = true;
	private boolean yRightTitleVisible = true;

	public CategoryPlotChart(Composite parent, int style) {
		super(parent, style);
	}

	public void setYLeftTitleVisible(boolean yLeftTitleVisible) {
		this.yLeftTitleVisible = yLeftTitleVisible;
		redraw();
	}

	public void setYRightTitleVisible(boolean yRightTitleVisible) {
		this.yRightTitleVisible = yRightTitleVisible;
		redraw();
	}

	@Override
	protected void drawPlot(GC gc, Rectangle area) {
		// Any other model type draws as an empty category model.
		CategoryPlotModel plotModel = model instanceof CategoryPlotModel ? (CategoryPlotModel) model : new CategoryPlotModel();
		List<CategoryPlotSeries> all = plotModel.getSeriesList();
		List<String> categories = new ArrayList<String>(plotModel.getCategoryElements());
		// Model indexes of the visible series, in model order; that order sets the bar and stack
		// order.
		List<Integer> shown = new ArrayList<Integer>();
		boolean right = false;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).isVisible()) {
				shown.add(i);
				right |= all.get(i).getParentYAxis() == CategoryPlotSeries.Y_AXIS_RIGHT;
			}
		}
		// A positive model maximum fixes the left axis; otherwise the axis is scaled to the data.
		// The right axis is always scaled to the data.
		double leftMax = plotModel.getYLeftMax() > 0 ? plotModel.getYLeftMax()
				: axisMax(all, shown, categories.size(), CategoryPlotSeries.Y_AXIS_LEFT);
		double rightMax = axisMax(all, shown, categories.size(), CategoryPlotSeries.Y_AXIS_RIGHT);

		int fontHeight = gc.getFontMetrics().getHeight();
		String leftTitle = yLeftTitleVisible ? plotModel.getYLeftTitle() : null;
		String rightTitle = right && yRightTitleVisible ? plotModel.getYRightTitle() : null;
		// Without titles, only half a text line is left above the plot so that the top tick label
		// is not cut off; with titles, a full line plus 4 pixels is left.
		int top = area.y + (isEmpty(leftTitle) && isEmpty(rightTitle) ? fontHeight / 2 : fontHeight + 4);
		int leftWidth = labelWidth(gc, leftMax);
		int rightWidth = right ? labelWidth(gc, rightMax) : 0;
		// Room is kept left and right for tick labels plus 4-pixel gaps, and below for one line of
		// category labels.
		Rectangle plot = new Rectangle(area.x + leftWidth + 4, top, area.width - leftWidth - rightWidth - 8,
				area.y + area.height - top - fontHeight - 4);
		if (plot.width < 10 || plot.height < 10) {
			return;
		}
		if (!isEmpty(leftTitle)) {
			gc.drawText(leftTitle, area.x, area.y, true);
		}
		if (!isEmpty(rightTitle)) {
			gc.drawText(rightTitle, area.x + area.width - gc.textExtent(rightTitle).x, area.y, true);
		}

		// Grid and axis labels
		for (int t = 0; t <= TICKS; t++) {
			// Steps up from the bottom in integer pixels: with a height of 200, t = 1 lies 40
			// pixels above the base line.
			int y = plot.y + plot.height - plot.height * t / TICKS;
			gc.setForeground(getDisplay().getSystemColor(t == 0 ? SWT.COLOR_DARK_GRAY : SWT.COLOR_WIDGET_LIGHT_SHADOW));
			gc.drawLine(plot.x, y, plot.x + plot.width, y);
			gc.setForeground(getForeground());
			// With a maximum of 50, the labels read 0, 10, 20, 30, 40 and 50.
			String label = formatValue(leftMax * t / TICKS);
			gc.drawText(label, plot.x - 4 - gc.textExtent(label).x, y - fontHeight / 2, true);
			if (right) {
				gc.drawText(formatValue(rightMax * t / TICKS), plot.x + plot.width + 4, y - fontHeight / 2, true);
			}
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
		if (right) {
			gc.drawLine(plot.x + plot.width, plot.y, plot.x + plot.width, plot.y + plot.height);
		}
		int count = categories.size();
		if (count == 0) {
			return;
		}
		double slot = (double) plot.width / count;

		// Category labels, every step-th when they do not fit
		gc.setForeground(getForeground());
		int widest = 1;
		for (String category : categories) {
			widest = Math.max(widest, gc.textExtent(category).x);
		}
		// Labels are thinned to every step-th one: the widest label of 54 pixels plus 6 of
		// padding, over slots of 20 pixels, gives a step of 3.
		int step = Math.max(1, (int) Math.ceil((widest + 6) / slot));
		for (int c = 0; c < count; c += step) {
			String label = categories.get(c);
			int width = gc.textExtent(label).x;
			int x = (int) (plot.x + slot * c + slot / 2 - width / 2);
			// Clamped so that a centred label never starts left of the area.
			gc.drawText(label, Math.max(area.x, x), plot.y + plot.height + 2, true);
		}

		// Bar columns of a category: one per bar series, one per axis for its stacked series
		List<List<Integer>> columns = new ArrayList<List<Integer>>();
		List<Integer> stackedLeft = new ArrayList<Integer>();
		List<Integer> stackedRight = new ArrayList<Integer>();
		for (int i : shown) {
			CategoryPlotSeries s = all.get(i);
			if (s.getSeriesType() == CategoryPlotSeries.STACKED_BAR) {
				// All stacked series of one axis share one column, placed where the first of them
				// appears; each plain bar series gets its own column, and lines get none.
				List<Integer> stack = s.getParentYAxis() == CategoryPlotSeries.Y_AXIS_RIGHT ? stackedRight : stackedLeft;
				if (stack.isEmpty()) {
					columns.add(stack);
				}
				stack.add(i);
			} else if (s.getSeriesType() != CategoryPlotSeries.LINE) {
				List<Integer> column = new ArrayList<Integer>();
				column.add(i);
				columns.add(column);
			}
		}
		// The bars of a category fill the middle 70% of its slot, split evenly between the
		// columns.
		double group = slot * 0.7;
		double columnWidth = columns.isEmpty() ? 0 : group / columns.size();
		for (int c = 0; c < count; c++) {
			double x = plot.x + slot * c + (slot - group) / 2;
			for (List<Integer> column : columns) {
				double base = 0;
				for (int i : column) {
					CategoryPlotSeries s = all.get(i);
					Double value = s.getValue(c);
					// Missing and non-positive values draw nothing and do not raise the stack
					// base, which matches axisMax adding only positive stacked values.
					if (value == null || value.doubleValue() <= 0) {
						continue;
					}
					double max = s.getParentYAxis() == CategoryPlotSeries.Y_AXIS_RIGHT ? rightMax : leftMax;
					int y0 = yOf(plot, base, max);
					int y1 = yOf(plot, base + value.doubleValue(), max);
					base += value.doubleValue();
					gc.setBackground(seriesColor(i));
					// Bars are at least one pixel wide and high, so tiny values stay visible.
					gc.fillRectangle((int) x, y1, Math.max(1, (int) columnWidth - 1), Math.max(1, y0 - y1));
				}
				x += columnWidth;
			}
		}

		// Lines through the category centres
		gc.setLineWidth(2);
		for (int i : shown) {
			CategoryPlotSeries s = all.get(i);
			if (s.getSeriesType() != CategoryPlotSeries.LINE) {
				continue;
			}
			double max = s.getParentYAxis() == CategoryPlotSeries.Y_AXIS_RIGHT ? rightMax : leftMax;
			gc.setForeground(seriesColor(i));
			gc.setBackground(seriesColor(i));
			int lastX = -1;
			int lastY = -1;
			for (int c = 0; c < count; c++) {
				Double value = s.getValue(c);
				// A missing value breaks the line; drawing resumes with a dot at the next present
				// value.
				if (value == null) {
					lastX = -1;
					continue;
				}
				int x = (int) (plot.x + slot * c + slot / 2);
				int y = yOf(plot, value.doubleValue(), max);
				if (lastX >= 0) {
					gc.drawLine(lastX, lastY, x, y);
				}
				gc.fillOval(x - 3, y - 3, 6, 6);
				lastX = x;
				lastY = y;
			}
		}
		gc.setLineWidth(1);
		gc.setForeground(getForeground());
	}

	/** Axis upper end: the largest single or stacked value, or a series' own maximum if larger. */
	private static double axisMax(List<CategoryPlotSeries> all, List<Integer> shown, int count, short axis) {
		double max = 0;
		// Running stack height per category, for this axis's stacked series only.
		double[] stacked = new double[count];
		for (int i : shown) {
			CategoryPlotSeries s = all.get(i);
			if (s.getParentYAxis() != axis) {
				continue;
			}
			// A series' own maximum can raise the axis above its data.
			max = Math.max(max, s.getYMaxValue());
			for (int c = 0; c < count; c++) {
				Double value = s.getValue(c);
				if (value == null) {
					continue;
				}
				if (s.getSeriesType() == CategoryPlotSeries.STACKED_BAR) {
					stacked[c] += Math.max(0, value.doubleValue());
					max = Math.max(max, stacked[c]);
				} else {
					max = Math.max(max, value.doubleValue());
				}
			}
		}
		// niceMax rounds up and returns 1 when nothing positive was found, so yOf never divides by
		// zero.
		return niceMax(max);
	}

	private static int yOf(Rectangle plot, double value, double max) {
		// Values above the maximum are pinned to the top, and negatives to the base line.
		double ratio = Math.max(0, Math.min(1, value / max));
		return (int) Math.round(plot.y + plot.height - plot.height * ratio);
	}

	/**
	 * Takes the widest of the six tick labels, so the plot leaves exactly enough room for them.
	 */
	private static int labelWidth(GC gc, double max) {
		int width = 0;
		for (int t = 0; t <= TICKS; t++) {
			width = Math.max(width, gc.textExtent(formatValue(max * t / TICKS)).x);
		}
		return width;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
