/*
 * Turns a per-owner, per-segment-type object count result into a grouped bar chart.
 * makeObjectCountInfo folds the rows into an owner map of segment-type counts, and makeChartData
 * then lays out one category per owner and one bar series per segment type. Both write into one
 * long-lived chart model, so init should clear it before each new result.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.model.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

public class ObjectInformationModelOra {

	/**
	 * The same instance is handed out by getObjCntChartModel, so callers see its contents change
	 * in place.
	 */
	private CategoryPlotModel objCntChartModel = new CategoryPlotModel();
	
	public void init() {
		if(this.objCntChartModel != null) {
			this.objCntChartModel.removeAllSeries();
			this.objCntChartModel.clearAllCategoryElements();
		}
	}
	
	/**
	 * Does nothing for a null result or null rows; data that is not a List leaves the chart
	 * untouched.
	 */
	public void makeObjectCountInfo(SqlResult result) {
		
		if(result == null || result.getRows() == null) {
			return;
		}
		
		Object obj = result.getData();

		if(obj instanceof List) {
			List<Object> resultList = (List<Object>) obj;
			
			LinkedHashMap<String, LinkedHashMap<String, Double>> schemaMap = new LinkedHashMap<String, LinkedHashMap<String, Double>>();
			
			for(int i = 0; i < resultList.size(); i++) {
				Object tempRow = resultList.get(i);

				if(tempRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) tempRow;
					
					// Rows are expected to carry OWNER, SEGMENT_TYPE and COUNT.
					String schema = (String) row.get("OWNER");
					String segType = (String) row.get("SEGMENT_TYPE");
					Object tempCnt = row.get("COUNT");
					
					// An owner is only recorded once it has a numeric count, so owners with no
					// usable counts never become categories; a repeated owner and type pair keeps
					// the last count.
					LinkedHashMap<String, Double> objMap = schemaMap.get(schema);
					if(objMap == null) objMap = new LinkedHashMap<String, Double>();
					
					if(tempCnt != null && tempCnt instanceof Number) {
						objMap.put(segType, ((Number) tempCnt).doubleValue());
						schemaMap.put(schema, objMap);
					}
				}
			}
			makeChartData(schemaMap);
		}
	}
	
	/**
	 * An empty map returns early and leaves the chart as it was. For owners A {TABLE 3} and B
	 * {INDEX 2} the result is categories [A, B], TABLE [3, 0] and INDEX [0, 2].
	 */
	private void makeChartData(LinkedHashMap<String, LinkedHashMap<String, Double>> schemaMap) {
		if(schemaMap == null || schemaMap.size() <= 0) {
			return;
		}
		
		LinkedHashMap<String, CategoryPlotSeries> seriesMap = new LinkedHashMap<String, CategoryPlotSeries>();
		ArrayList<String> elements = new ArrayList<String>();
		
		// Owner order follows first appearance in the result because the maps are LinkedHashMaps.
		Iterator<String> iter = schemaMap.keySet().iterator();
		
		while(iter.hasNext()) {
			String schema = iter.next();
			elements.add(schema);
			
			LinkedHashMap<String, Double> objMap = schemaMap.get(schema);
			Iterator<String> subIter = objMap.keySet().iterator();
			
			while(subIter.hasNext()) {
				String segType = subIter.next();
				CategoryPlotSeries series = seriesMap.get(segType);
				if(series == null) {
					series = new CategoryPlotSeries(segType, segType);
					series.setSeriesType(CategoryPlotSeries.BAR);
					seriesMap.put(segType, series);
					// Earlier schemas had no value for this segment type.
					for(int i = 0; i < elements.size() - 1; i++) {
						series.insertValue(0d);
					}
				}
				// After padding, this value lands at the position of the current owner.
				series.insertValue(objMap.get(segType));
			}
			// Keep every series aligned with the categories when this schema lacks a segment type.
			for(String key : seriesMap.keySet()) {
				if(!objMap.containsKey(key)) {
					seriesMap.get(key).insertValue(0d);
				}
			}
		}
		
		// Series are added in the order their segment types first appeared.
		if(seriesMap.size() > 0) {
			iter = seriesMap.keySet().iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				CategoryPlotSeries series = seriesMap.get(key);
				this.objCntChartModel.putSeries(series.getKey(), series);
			}
		}
		// Category list length equals the length of every series because of the padding steps
		// above.
		this.objCntChartModel.setCategoryElements(elements);
	}
	
	public CategoryPlotModel getObjCntChartModel() {
		return objCntChartModel;
	}
}
