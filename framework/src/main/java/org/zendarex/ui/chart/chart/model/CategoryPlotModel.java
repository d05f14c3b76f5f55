/*
 * Holds the category labels of a category plot along with its series, its two axis titles and an
 * optional fixed left maximum. Series are put and listed through ChartModel.
 */
package org.zendarex.ui.chart.chart.model;

import java.util.ArrayList;
import java.util.List;

/** Categories (the X axis) and the series plotted over them, with the titles of both Y axes. */
public class CategoryPlotModel extends ChartModel<CategoryPlotSeries> {

	private final List<String> categoryElements = new ArrayList<String>();
	private String yLeftTitle;
	private String yRightTitle;
	private double yLeftMax;

	/**
	 * Replaces the labels with a copy of the given list. A null list clears them, a null element
	 * becomes an empty label, and other elements go through String.valueOf.
	 */
	public void setCategoryElements(List<String> elements) {
		categoryElements.clear();
		if (elements != null) {
			for (Object element : elements) {
				categoryElements.add(element == null ? "" : String.valueOf(element));
			}
		}
	}

	public void clearAllCategoryElements() {
		categoryElements.clear();
	}

	/**
	 * Returns the model's own list, so changes made by the caller change the model.
	 */
	public List<String> getCategoryElements() {
		return categoryElements;
	}

	/** Puts a series that is drawn as bars, whatever type it had. */
	public void putSolidBarSeries(String key, CategoryPlotSeries series) {
		// The type is changed on the given series object itself, before it is stored under the
		// key.
		series.setSeriesType(CategoryPlotSeries.BAR);
		putSeries(key, series);
	}

	public void setYLeftTitle(String yLeftTitle) {
		this.yLeftTitle = yLeftTitle;
	}

	public String getYLeftTitle() {
		return yLeftTitle;
	}

	public void setYRightTitle(String yRightTitle) {
		this.yRightTitle = yRightTitle;
	}

	public String getYRightTitle() {
		return yRightTitle;
	}

	/** Fixed upper end of the left axis; 0 lets the values decide. */
	public void setYLeftMax(double yLeftMax) {
		this.yLeftMax = yLeftMax;
	}

	public double getYLeftMax() {
		return yLeftMax;
	}
}
