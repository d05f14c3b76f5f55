/*
 * Holds one table step of an explained query: access type, keys, row estimates, filter percentage
 * and cost. A table can own a materialized subquery and a list of attached subqueries, whose query
 * blocks hold further tables, so these objects form the tree the parser builds. Numeric and
 * boolean fields start at zero or false and keep those values when the JSON lacks them.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.model;

import java.util.List;

public class TableInfo2 
{
	private String tableName			= null;
	private String accessType			= null;
	/**
	 * Like usedKeyParts and usedColumns, null when the JSON key is absent; the list object built
	 * by the parser is kept as given.
	 */
	private List<String> possibleKeys 	= null;
	private String key					= null;
	private List<String> usedKeyParts   = null;
	/**
	 * Read as an int with a default of 0.
	 */
	private int keyLength				= 0;
	private long rowsExaminedPerScan	= 0;
	private long rowsProducedPerJoin    = 0;
	/**
	 * Read as a double, so a fractional percentage such as 33.33 is kept.
	 */
	private double filtered				= 0;
	
	private boolean usingIndex			= false;
	
	private CostInfo costInfo 	        = null;
	
	private List<String> usedColumns	= null;
	
	/**
	 * Null unless the table JSON has a materialized_from_subquery object.
	 */
	private SubqueryInfo materializedSubquery = null;
	
	private String attachedCondition 	= null;
	/**
	 * Null when attached_subqueries is absent or any element fails to build; otherwise in array
	 * order and possibly holding null entries.
	 */
	private List<SubqueryInfo> attachedSubqueries = null;

	
	public String getTableName() {
		return tableName;
	}


	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}


	public List<String> getPossibleKeys() {
		return possibleKeys;
	}

	public void setPossibleKeys(List<String> possibleKeys) {
		this.possibleKeys = possibleKeys;
	}
	

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	

	public List<String> getUsedKeyParts() {
		return usedKeyParts;
	}

	public void setUsedKeyParts(List<String> usedKeyParts) {
		this.usedKeyParts = usedKeyParts;
	}

	
	public int getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(int keyLen) {
		this.keyLength = keyLen;
	}


	public long getRowsExaminedPerScan() {
		return rowsExaminedPerScan;
	}


	public void setRowsExaminedPerScan(long rowsExaminedPerScan) {
		this.rowsExaminedPerScan = rowsExaminedPerScan;
	}


	public long getRowsProducedPerJoin() {
		return rowsProducedPerJoin;
	}


	public void setRowsProducedPerJoin(long rowsProducedPerJoin) {
		this.rowsProducedPerJoin = rowsProducedPerJoin;
	}


	public double getFiltered() {
		return filtered;
	}


	public void setFiltered(double filtered) {
		this.filtered = filtered;
	}


	public boolean isUsingIndex() {
		return usingIndex;
	}

	public void setUsingIndex(boolean usingIndex) {
		this.usingIndex = usingIndex;
	}


	public CostInfo getCostInfo() {
		return costInfo;
	}

	public void setCostInfo(CostInfo costInfo) {
		this.costInfo = costInfo;
	}


	public List<String> getUsedColumns() {
		return usedColumns;
	}

	public void setUsedColumns(List<String> usedColumns) {
		this.usedColumns = usedColumns;
	}
	

	public SubqueryInfo getMaterializedSubquery() {
		return materializedSubquery;
	}


	public void setMaterializedSubquery(SubqueryInfo materializedSubquery) {
		this.materializedSubquery = materializedSubquery;
	}


	public String getAttachedCondition() {
		return attachedCondition;
	}


	public void setAttachedCondition(String attchedCondition) {
		this.attachedCondition = attchedCondition;
	}


	public List<SubqueryInfo> getAttachedSubqueries() {
		return attachedSubqueries;
	}


	/**
	 * Stores the list reference as given, not a copy.
	 */
	public void setAttachedSubqueries(List<SubqueryInfo> attchedSubqueries) {
		this.attachedSubqueries = attchedSubqueries;
	}
}
