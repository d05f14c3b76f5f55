/*
 * Base for all chart series. It holds the key, the legend name and the visible flag, which
 * PieChart checks before drawing or counting a slice.
 */
package org.zendarex.ui.chart.chart.model;

/**
 * One named series of a chart model. The key identifies the series in its model, the name is
 * what the legend shows. A series switched off in the legend is not drawn.
 */
public abstract class ChartSeries {

	private final String key;
	private final String name;
	private boolean visible = true;

	protected ChartSeries(String key, String name) {
		this.key = key;
		// A null name falls back to the key, so the legend has text whenever the key is not null.
		this.name = name == null ? key : name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
