/*
 * Holds the "QUERY PLAN" text of one explain output row and turns it into a single-cell grid row.
 * The constructor reads that key from the row map through Utils.getStringValue with "" as the
 * default, and keeps "" when the row is null or the read throws. getStatisticsTableList wraps the
 * text in a DSGridItemModel, which ExplainStatisticsTableModelMSSQL collects as one table row.
 */
package org.zendarex.angelus.explain.mssql.resources.model;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

public class ExplainRawDataMSSQL implements IExported {
	private String QUERY_PLAN 	= "";
	
	private boolean isUseAnalyze = false;
	
	public ExplainRawDataMSSQL (Map row, boolean isUseAnalyze) {
		this.isUseAnalyze = isUseAnalyze;
		
		if (row != null) {
			try {
				QUERY_PLAN = Utils.getStringValue(row.get("QUERY PLAN"), "");
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	public List getStatisticsTableList() {
		// The returned row holds exactly one cell, matching the single QUERY PLAN column of the
		// table model.
		List<Object> row 	= new DSGridItemModel();
		DSGridCellModel cell 	= null;
		
		cell = new DSGridCellModel();
		cell.setValue(QUERY_PLAN);
		row.add(cell);
		
		return row;
	}
	
	/**
	 * Builds a two-element row of column name and value; numbers outside the ID column get
	 * grouping separators and are rounded to whole numbers, e.g. 1234567 becomes "1,234,567".
	 */
	private DSGridItemModel getItemModel(String column, Object value) {
		DSGridItemModel itemModel = new DSGridItemModel();
		itemModel.add(column);
		if (!column.equals("ID") && (value instanceof Number)) {
			DecimalFormat format 	= new DecimalFormat("###,###,###,###,###,###,##0");
			itemModel.add(value != null ? format.format(value) : null);
		} else {
			itemModel.add(value != null ? value.toString() : null);
		}
		return itemModel;
	}

	public String getQUERY_PLAN() {
		return QUERY_PLAN;
	}

	public void setQUERY_PLAN(String QUERY_PLAN) {
		this.QUERY_PLAN = QUERY_PLAN;
	}
}
