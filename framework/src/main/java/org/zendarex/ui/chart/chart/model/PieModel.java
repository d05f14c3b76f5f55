/*
 * Adds an optional total value, which PieChart compares with the visible slices' sum.
 */
package org.zendarex.ui.chart.chart.model;

/**
 * Slices of a pie chart. The total value is the whole circle; while it is not set (or smaller
 * than the slices) the sum of the visible slices is the whole.
 */
public class PieModel extends ChartModel<PieSeries> {

	private double totalValue;

	public void setTotalValue(Double totalValue) {
		// A null total is stored as 0, which never exceeds a positive sum.
		this.totalValue = totalValue == null ? 0 : totalValue.doubleValue();
	}

	public double getTotalValue() {
		return totalValue;
	}
}
