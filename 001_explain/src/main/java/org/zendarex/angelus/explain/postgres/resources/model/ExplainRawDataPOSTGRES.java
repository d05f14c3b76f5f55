/*
 * Holds one line of EXPLAIN output, read from the "QUERY PLAN" entry of a result row map, and
 * turns it into a one-cell grid row. The constructor extracts the value with an empty-string
 * default, and getStatisticsTableList wraps it in a DSGridCellModel inside a DSGridItemModel.
 * ExplainStatisticsTableModelPOSTGRES creates one instance per result row.
 */
package org.zendarex.angelus.explain.postgres.resources.model;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

/**
 * Plan Table의 ROW정보를 해석해서 보여주기 위하여 추가
 *
 */
public class ExplainRawDataPOSTGRES implements IExported{

	/*--------------------------------------------------------------------------------
	 * PostgresSQL Explain 정보
	 *--------------------------------------------------------------------------------
	 *
	 * 1. QUERY PLAN	TEXT	
	 * 
	 *--------------------------------------------------------------------------------
	 * 1. PLAN정보
	 *--------------------------------------------------------------------------------
	 */
	private String QUERY_PLAN = "";
	
	private boolean isUseAnalyze = false;
	
	/** 생성자 */
	public ExplainRawDataPOSTGRES(Map row, boolean isUseAnalyze){
		this.isUseAnalyze = isUseAnalyze;		
		
		// A null row, or any exception during extraction (printed), leaves QUERY_PLAN as the empty
		// string.
		if(row != null){			
			try{
				// The key contains a space because it matches the column label PostgreSQL gives
				// EXPLAIN output.
				this.QUERY_PLAN						= Utils.getStringValue(row.get("QUERY PLAN"), ""); 				//1. QUERY PLAN
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Explain계획 결과 테이블에 출력할 정보를 반환
	 */
	public List getStatisticsTableList() {
		List row = null;
		DSGridCellModel cell = null;

		// The row gets exactly one cell, matching the single column that
		// ExplainStatisticsTableModelPOSTGRES declares.
		row = new DSGridItemModel();
		
		cell = new DSGridCellModel();
		cell.setValue(QUERY_PLAN);			
		row.add(cell);

		return row;
	}
	
	/**
	 * 
	 * @param columnName
	 * @param value
	 * @return
	 */
	private DSGridItemModel getItemModel(String columnName, Object value) {

		DSGridItemModel itemModel = new DSGridItemModel();
		itemModel.add(columnName);

		// Builds a two-entry row of column name then value. ID values stay as plain text. Numbers
		// are grouped in threes, so 1234567 becomes 1,234,567 under an English locale. A null
		// value is not a Number, so it falls through and is added as null.
		if(columnName.equals("ID")){
			itemModel.add(value!=null?value.toString():null);
		}else if(value instanceof Number){
			DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,##0");

			itemModel.add(value!=null?format.format(value):null);
		}else {
			itemModel.add(value!=null?value.toString():null);
		}
		return itemModel;
	}

	/**
	 * 
	 * @return QUERY_PLAN
	 */
	public String getQUERY_PLAN() {
		return QUERY_PLAN;
	}

	/**
	 * QUERY_PLAN설정
	 * @param query_plan
	 */
	public void setQUERY_PLAN(String query_plan) {
		QUERY_PLAN = query_plan;
	}
}
