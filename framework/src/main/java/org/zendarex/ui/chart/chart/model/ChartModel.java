/*
 * Base for chart models: subclasses fix the series type S and add their own settings, and charts
 * read the series through getSeriesList.
 */
package org.zendarex.ui.chart.chart.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Series of a chart by key, in the order they were put. Putting a key again replaces that series
 * in its place.
 */
public abstract class ChartModel<S extends ChartSeries> {

	private final LinkedHashMap<String, S> series = new LinkedHashMap<String, S>();

	public void putSeries(String key, S value) {
		series.put(key, value);
	}

	public void removeAllSeries() {
		series.clear();
	}

	public List<S> getSeriesList() {
		// Returns a new list on each call, so changing it does not change the model.
		return new ArrayList<S>(series.values());
	}
}
