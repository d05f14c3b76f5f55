/*
 * Stores one category plot series: how it is drawn, which Y axis it belongs to, an optional axis
 * maximum, and its values in category order. Values are only appended, so the nth insertValue call
 * fills category index n.
 */
package org.zendarex.ui.chart.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Values of one series over the categories of a CategoryPlotModel, by index. The series type
 * says how it is drawn (LINE, BAR or STACKED_BAR: stacked bars of one axis share a column), the
 * parent Y axis which scale it uses (0 left, 1 right).
 */
public class CategoryPlotSeries extends ChartSeries {

	public static final short LINE = 0;
	public static final short BAR = 1;
	public static final short STACKED_BAR = 2;

	public static final short Y_AXIS_LEFT = 0;
	public static final short Y_AXIS_RIGHT = 1;

	/**
	 * New series are drawn as bars on the left axis unless set otherwise.
	 */
	private short seriesType = BAR;
	private short parentYAxis = Y_AXIS_LEFT;
	private double yMaxValue;
	private final List<Double> values = new ArrayList<Double>();

	public CategoryPlotSeries(String key, String name) {
		super(key, name);
	}

	public void setSeriesType(short seriesType) {
		this.seriesType = seriesType;
	}

	public short getSeriesType() {
		return seriesType;
	}

	public void setParentYAxis(short parentYAxis) {
		this.parentYAxis = parentYAxis;
	}

	public short getParentYAxis() {
		return parentYAxis;
	}

	/** Upper end this series wants on its axis (e.g. 100 for a percentage); 0 means none. */
	public void setYMaxValue(double yMaxValue) {
		this.yMaxValue = yMaxValue;
	}

	public double getYMaxValue() {
		return yMaxValue;
	}

	/** Appends the value of the next category; null leaves that category without a value. */
	public void insertValue(Double value) {
		values.add(value);
	}

	/** Value at the category index, or null when there is none. */
	public Double getValue(int index) {
		// An index past the last inserted value gives null, the same as an inserted null. A
		// negative index throws IndexOutOfBoundsException from the list.
		return index < values.size() ? values.get(index) : null;
	}
}
