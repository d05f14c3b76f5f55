/*
 * Counts tables and indexes per schema and turns the counts into a two-series bar chart. Each
 * setter first adds to every row its used size as a percent of a filesystem size, then keeps the
 * result. countSchemas merges both result sets into one ordered per-schema tally and hands it to
 * buildChart, which replaces the plot model. Both setters must run before countSchemas for their
 * rows to be counted. getPlotModel returns null until countSchemas has run.
 */
package org.zendarex.angelus.product.functions.storage.usage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

public class SchemaObjectChart {

	private SqlResult 		tableResult;
	private SqlResult 		indexResult;
	private CategoryPlotModel	plotModel;
	private boolean			showTableSeries = false;
	private boolean			showIndexSeries = false;
	private boolean			showOtherSeries = false;
	



	/**
	 * Adds TBSP_USED_RATIO to each row that has a numeric USED_SIZE, computed as USED_SIZE /
	 * fsSize * 100; for example 250 over 1000 gives 25.0. Rows are changed in place, so the
	 * caller's result object sees the new key too.
	 */
	public void setTableResult(SqlResult tableResult, double fsSize) {
		
		if ((tableResult != null) && (tableResult.getData() instanceof List)) {
			for (Object object : (List)tableResult.getData()) {
				if (object instanceof LinkedHashMap) {
					LinkedHashMap row = (LinkedHashMap)object;
					Object object2 = row.get("USED_SIZE");
					if (object2 instanceof Number) {
						double used_size = ((Number)object2).doubleValue();
						double used_ratio = (used_size / fsSize) * 100;
						row.put("TBSP_USED_RATIO", used_ratio);
					}
				}
				
			}
			
			// Passes the edited list back to setData, so the result holds the rows that now carry
			// the ratio key.
			tableResult.setData(tableResult.getData());
			
		}
		
		this.tableResult = tableResult;
	}


	/**
	 * Applies the same ratio step as setTableResult to the index rows, also writing the key
	 * TBSP_USED_RATIO.
	 */
	public void setIndexResult(SqlResult indexResult, double fsSize) {

		if ((indexResult != null) && (indexResult.getData() instanceof List)) {
			for (Object object : (List)indexResult.getData()) {
				if (object instanceof LinkedHashMap) {
					LinkedHashMap row = (LinkedHashMap)object;
					Object object2 = row.get("USED_SIZE");
					if (object2 instanceof Number) {
						double used_size = ((Number)object2).doubleValue();
						double used_ratio = (used_size / fsSize) * 100;
						row.put("TBSP_USED_RATIO", used_ratio);
					}
				}
				
			}
			
			indexResult.setData(indexResult.getData());
			
		}

		
		this.indexResult = indexResult;
	}

	
	
	/**
	 * Schemas keep first-seen order, with tables before indexes, so a schema found only among the
	 * indexes comes after every table schema. Example: tables in A, A, B and indexes in B, C give
	 * A(2 tables, 0 indexes), B(1, 1), C(0, 1).
	 */
	public void countSchemas() {

		// Hash map init
		// ----------------------------------------------------------------------
		LinkedHashMap<String, SchemaCount> schemaCount = new LinkedHashMap<String, SchemaCount>();

		// Build table count
		// ----------------------------------------------------------------------
		if ((tableResult != null) && ((tableResult.getData() instanceof List))) {
			for (Object object : (List)tableResult.getData()) {

				if (object instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>)object; 
					String schema = (String)row.get("TABSCHEMA");
					// LinkedHashMap accepts a null key, so rows without a TABSCHEMA are all
					// tallied together under null.
					if (schemaCount.keySet().contains(schema)) {
						SchemaCount count = schemaCount.get(schema);
						count.setTableCount(count.getTableCount() + 1);
						schemaCount.put(schema, count);
					} else {
						SchemaCount count = new SchemaCount();
						count.setTableCount(1);
						schemaCount.put(schema, count);
					}
				}
			}
		}
		
		// Build index count
		// ----------------------------------------------------------------------
		if ((indexResult != null) && ((indexResult.getData() instanceof List))) {
			for (Object object : (List)indexResult.getData()) {
				
				if (object instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>)object; 
					String schema = (String)row.get("INDSCHEMA");
					if (schemaCount.keySet().contains(schema)) {
						SchemaCount count = schemaCount.get(schema);
						count.setIndexCount(count.getIndexCount() + 1);
						schemaCount.put(schema, count);
					} else {
						SchemaCount count = new SchemaCount();
						count.setIndexCount(1);
						schemaCount.put(schema, count);
					}
				}
				
			}

		}
		buildChart(schemaCount);		
		
	}
	


	/**
	 * Creates a fresh plot model on each call and adds one value per schema to both series inside
	 * the same loop, so position i in each series and category i always refer to the same schema.
	 */
	private void buildChart(LinkedHashMap<String, SchemaCount> schemaCount) {
		plotModel = new CategoryPlotModel();
		plotModel.removeAllSeries();
		ArrayList categories = new ArrayList();

		CategoryPlotSeries tableuserss = new CategoryPlotSeries("TABLE COUNT", "TABLE COUNT");
		tableuserss.setSeriesType(CategoryPlotSeries.BAR);
		tableuserss.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);		
		CategoryPlotSeries indexuserss = new CategoryPlotSeries("INDEX COUNT", "INDEX COUNT");
		indexuserss.setSeriesType(CategoryPlotSeries.BAR);
		indexuserss.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);		
		
		// With a null map, both series stay empty but are still added to the model, along with an
		// empty category list.
		if (schemaCount != null) {
			for (String key : schemaCount.keySet()) {
				SchemaCount count = schemaCount.get(key);
				
				double tableCount = count.getTableCount();
				double indexUser = count.getIndexCount();
				
				tableuserss.insertValue(tableCount);
				indexuserss.insertValue(indexUser);
				categories.add(key);
			}
		}

		plotModel.putSolidBarSeries(tableuserss.getKey(), tableuserss);
		plotModel.putSolidBarSeries(indexuserss.getKey(), indexuserss);
		plotModel.setCategoryElements(categories);
	}
	


	// Inner classes
	// ----------------------------------------------------------------------
	private class SchemaCount  {
		/**
		 * Counts start at zero, so a schema seen only among the indexes shows a table count of
		 * zero on the chart.
		 */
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


	public CategoryPlotModel getPlotModel() {
		return plotModel;
	}


	public void setShowTableSeries(boolean showTableSeries) {
		this.showTableSeries = showTableSeries;
	}


	public boolean isShowTableSeries() {
		return showTableSeries;
	}


	public void setShowIndexSeries(boolean showIndexSeries) {
		this.showIndexSeries = showIndexSeries;
	}


	public boolean isShowIndexSeries() {
		return showIndexSeries;
	}


	public void setShowOtherSeries(boolean showOtherSeries) {
		this.showOtherSeries = showOtherSeries;
	}


	public boolean isShowOtherSeries() {
		return showOtherSeries;
	}
	
	
	
}
