/*
 * Holds one explained query block: its select id, its cost figures and the single table it reads.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.model;

public class QueryBlock2 
{
	private int selectId 		= 0;
	private CostInfo costInfo 	= null;
	
	/**
	 * Null when the block's JSON has no table object.
	 */
	private TableInfo2 table 	= null;

	
	public int getSelectId() {
		return selectId;
	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}


	public CostInfo getCostInfo() {
		return costInfo;
	}


	public void setCostInfo(CostInfo costInfo) {
		this.costInfo = costInfo;
	}


	public TableInfo2 getTable() {
		return table;
	}


	public void setTable(TableInfo2 table) {
		this.table = table;
	}
}
