/*
 * Holds table and index query results for one tablespace and turns them into a bar chart of table
 * and index counts per schema. The setters add each object's share of the tablespace size to its
 * rows in place. makeChartResult then counts rows per schema across both results and builds the
 * chart model. Callers must set the results before calling makeChartResult, and
 * getObjectCountChartModel returns null until it has run.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

public class ObjectInformationModel {

	private SqlResult _tableResult;
	private SqlResult _indexResult;
	private CategoryPlotModel objectCountChartModel;

	/**
	 * These three flags are only stored for callers; nothing in this class reads them.
	 */
	private boolean isException = false;
	private boolean isTableNoData = false;
	private boolean isIndexNoData = false;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setTableResult(SqlResult tableResult, double tbspTotalSize) {

		if(tableResult != null && tableResult.getData() instanceof List) {

			List rows = (List)tableResult.getData();

			Iterator iter = rows.iterator();

			while(iter.hasNext()) {
				Object obj = iter.next();

				if(obj instanceof LinkedHashMap) {

					LinkedHashMap row = (LinkedHashMap)obj;

					if(row.get("USED_SIZE") instanceof Number) {
						double tbspUsedRatio = (((Number)row.get("USED_SIZE")).doubleValue() / tbspTotalSize) * 100;

						row.put("TBSP_USED_RATIO", tbspUsedRatio);
					}
				}
			}

			tableResult.setData(tableResult.getData());
		}

		_tableResult = tableResult;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setIndexResult(SqlResult indexResult, double tbspTotalSize) {

		if(indexResult != null && indexResult.getData() instanceof List) {

			List rows = (List)indexResult.getData();

			Iterator iter = rows.iterator();

			while(iter.hasNext()) {
				Object obj = iter.next();

				if(obj instanceof LinkedHashMap) {

					LinkedHashMap row = (LinkedHashMap)obj;

					if(row.get("USED_SIZE") instanceof Number) {
						double tbspUsedRatio = (((Number)row.get("USED_SIZE")).doubleValue() / tbspTotalSize) * 100;

						row.put("TBSP_USED_RATIO", tbspUsedRatio);
					}
				}
			}

			indexResult.setData(indexResult.getData());
		}

		_indexResult = indexResult;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void makeChartResult() {

		LinkedHashMap objectCountHash = new LinkedHashMap();

		if(_tableResult != null && _tableResult.getData() instanceof List) {
			List list = (List)_tableResult.getData();

			Iterator iter = list.iterator();

			while(iter.hasNext()) {
				Object obj = iter.next();

				if(obj instanceof LinkedHashMap) {

					LinkedHashMap row = (LinkedHashMap)obj;

					// A row without a schema is counted under a null key, which LinkedHashMap
					// accepts.
					String schema = (String)row.get("TABSCHEMA");

					if(!objectCountHash.keySet().contains(schema)) {
						ObjectCount objCount = new ObjectCount();

						objCount.setTableCount(1);

						objectCountHash.put(schema, objCount);
					} else {
						ObjectCount objCount = (ObjectCount)objectCountHash.get(schema);

						objCount.setTableCount(objCount.getTableCount() + 1);

						objectCountHash.put(schema, objCount);
					}
				}
			}
		}

		if(_indexResult != null && _indexResult.getData() instanceof List) {
			List list = (List)_indexResult.getData();

			Iterator iter = list.iterator();

			while(iter.hasNext()) {
				Object obj = iter.next();

				if(obj instanceof LinkedHashMap) {

					LinkedHashMap row = (LinkedHashMap)obj;

					String schema = (String)row.get("INDSCHEMA");

					if(!objectCountHash.keySet().contains(schema)) {
						ObjectCount objCount = new ObjectCount();

						objCount.setIndexCount(1);

						objectCountHash.put(schema, objCount);
					} else {
						ObjectCount objCount = (ObjectCount)objectCountHash.get(schema);

						objCount.setIndexCount(objCount.getIndexCount() + 1);

						objectCountHash.put(schema, objCount);
					}
				}
			}
		}

		makeObjectCountChartModel(objectCountHash);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void makeObjectCountChartModel(LinkedHashMap objectCountHash) {

		objectCountChartModel = new CategoryPlotModel();
		objectCountChartModel.removeAllSeries();

		/** CATEGORY **/
		ArrayList elements = new ArrayList();

		/** BAR CHART SERIES **/
		CategoryPlotSeries barSeries1 = new CategoryPlotSeries("TABLE COUNT", "TABLE COUNT");
		// Both bar series share the left Y axis, so table and index counts are drawn on one scale.
		barSeries1.setSeriesType(CategoryPlotSeries.BAR);
		barSeries1.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);

		CategoryPlotSeries barSeries2 = new CategoryPlotSeries("INDEX COUNT", "INDEX COUNT");
		barSeries2.setSeriesType(CategoryPlotSeries.BAR);
		barSeries2.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);

		if(objectCountHash != null) {

			Collection<String> keys = objectCountHash.keySet();
			Iterator<String> iter = keys.iterator();

			while(iter.hasNext()) {
				String key = iter.next();

				ObjectCount objectCount = (ObjectCount)objectCountHash.get(key);

				double value1 = objectCount.getTableCount();
				double value2 = objectCount.getIndexCount();

				barSeries1.insertValue(value1);
				barSeries2.insertValue(value2);

				elements.add(key);
			}
		}

		objectCountChartModel.putSolidBarSeries(barSeries1.getKey(), barSeries1);
		objectCountChartModel.putSolidBarSeries(barSeries2.getKey(), barSeries2);

		objectCountChartModel.setCategoryElements(elements);
	}

	/**
	 * Per-schema tally; counts start at zero, so a schema seen only among indexes keeps a table
	 * count of 0.
	 */
	private class ObjectCount {

		private int tableCount = 0;
		private int indexCount = 0;

		public void setTableCount(int tableCount) {
			this.tableCount = tableCount;
		}

		public void setIndexCount(int indexCount) {
			this.indexCount = indexCount;
		}

		public int getTableCount() {
			return tableCount;
		}

		public int getIndexCount() {
			return indexCount;
		}
	}

	public CategoryPlotModel getObjectCountChartModel() {
		return objectCountChartModel;
	}
	
	public void setException(boolean isException) {
		this.isException = isException;
	}
	
	public boolean isException() {
		return this.isException;
	}

	public void setTableNoData(boolean isTableNoData) {
		this.isTableNoData = isTableNoData;
	}
	
	public boolean isTableNoData() {
		return this.isTableNoData;
	}
	
	public void setIndexNoData(boolean isIndexNoData) {
		this.isIndexNoData = isIndexNoData;
	}
	
	public boolean isIndexNoData() {
		return this.isIndexNoData;
	}
	
}
