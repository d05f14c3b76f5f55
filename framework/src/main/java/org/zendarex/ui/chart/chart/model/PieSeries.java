/*
 * Holds the value of one pie slice, which PieChart reads for the sweep and the legend percentage.
 */
package org.zendarex.ui.chart.chart.model;

/** One slice of a pie chart. A null or negative value counts as 0. */
public class PieSeries extends ChartSeries {

	private double value;

	public PieSeries(String key, String name) {
		super(key, name);
	}

	public void setValue(Double value) {
		// NaN also becomes 0.
		this.value = value == null || value.doubleValue() < 0 || value.isNaN() ? 0 : value.doubleValue();
	}

	public double getValue() {
		return value;
	}
}
