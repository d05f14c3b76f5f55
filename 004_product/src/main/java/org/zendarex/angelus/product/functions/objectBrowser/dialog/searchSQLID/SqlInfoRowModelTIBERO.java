/*
 * Plays the same role as the Oracle row model for a Tibero statistics row: setResult copies a
 * fixed 21-value row into typed fields, and getRows returns (column name, value) pairs for every
 * column except SQL_FULLTEXT. The layout has no version-dependent columns and no memory or load
 * counters, and the first load time arrives as a Timestamp. setResult must run before getRows,
 * which reads the column list it stores.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class SqlInfoRowModelTIBERO implements ISqlInfoRowModel {

	private BigDecimal instid;
	private String parsingSchema;
	private BigDecimal executions;
	private BigDecimal diskReads;
	private BigDecimal diskReadsPerExec;
	
	private BigDecimal bufferGets;
	private BigDecimal bufferGetPerExec;
	private BigDecimal rowsProcessed;
	private BigDecimal rowsPerExec;
	private BigDecimal parseCalls;
	
	private Timestamp firstLoadTime;
	private BigDecimal cpuTime;
	private BigDecimal elapsedTime;
	private BigDecimal applicationWaitTime;
	
	private BigDecimal concurrencyWaitTime;
	private BigDecimal clusterWaitTime;
	private BigDecimal userIoWaitTime;
	
	private String sqlid;
	private BigDecimal childNumber;
	private String sqlFullText;
	private BigDecimal planHashValue;

	private List columnList;
	
	private int majorVersion = -1;
	
	/**
	 * Values are read by position from index 0 to 20, so the row must match this order exactly; a
	 * value of another type makes its cast throw ClassCastException.
	 */
	public void setResult(List row, List columnList) {
		this.columnList = columnList;
		int i = 0;
		this.instid = (BigDecimal)row.get(i++);
		this.parsingSchema = (String)row.get(i++);
		this.executions = (BigDecimal)row.get(i++);
		this.diskReads = (BigDecimal)row.get(i++);
		this.diskReadsPerExec = (BigDecimal)row.get(i++);
		
		this.bufferGets = (BigDecimal)row.get(i++);
		this.bufferGetPerExec = (BigDecimal)row.get(i++);
		this.rowsProcessed = (BigDecimal)row.get(i++);
		this.rowsPerExec = (BigDecimal)row.get(i++);
		this.parseCalls = (BigDecimal)row.get(i++);
		
		// Index 10 must be a java.sql.Timestamp or null, not a formatted string.
		this.firstLoadTime = (Timestamp)row.get(i++);
		this.cpuTime = (BigDecimal)row.get(i++);
		this.elapsedTime = (BigDecimal)row.get(i++);
		this.applicationWaitTime = (BigDecimal)row.get(i++);
		
		this.concurrencyWaitTime = (BigDecimal)row.get(i++);
		this.clusterWaitTime = (BigDecimal)row.get(i++);
		this.userIoWaitTime = (BigDecimal)row.get(i++);
		
		this.sqlid = (String)row.get(i++);
		this.childNumber = (BigDecimal)row.get(i++);
		// The SQL text may be a Clob or a String; null or any other type leaves the field
		// unchanged.
		Object tmp = row.get(i++);
		if(tmp != null) {
			if(tmp instanceof java.sql.Clob) {
				this.sqlFullText = StringUtils.getStringFromClob((java.sql.Clob)tmp);
			} else if (tmp instanceof String) {
				this.sqlFullText = (String)tmp;
			}
		}
		this.planHashValue = (BigDecimal)row.get(i++);
		
	}
	
	public List getRows() {
		List rows = new ArrayList();
		
		List tmp = new ArrayList();
		tmp.add(this.instid);
		tmp.add(this.parsingSchema);
		tmp.add(this.executions);
		tmp.add(this.diskReads);
		tmp.add(this.diskReadsPerExec);
		tmp.add(this.bufferGets);
		tmp.add(this.bufferGetPerExec);
		tmp.add(this.rowsProcessed);
		tmp.add(this.rowsPerExec);
		tmp.add(this.parseCalls);
		
		tmp.add(this.firstLoadTime);
		tmp.add(this.cpuTime);
		tmp.add(this.elapsedTime);
		tmp.add(this.applicationWaitTime);
		tmp.add(this.concurrencyWaitTime);
		tmp.add(this.clusterWaitTime);
		tmp.add(this.userIoWaitTime);
		tmp.add(this.sqlid);
		tmp.add(this.childNumber);
		tmp.add(this.sqlFullText);
		tmp.add(this.planHashValue);
		
		// Names are paired with values by index, so the column list must match the order above and
		// hold at most 21 names, or get throws IndexOutOfBoundsException.
		for(int i = 0; i < this.columnList.size(); i ++) {
			List row = new ArrayList();
			// SQL_FULLTEXT gets no pair, yet its value keeps index 19 so planHashValue still meets
			// the name at index 20.
			if(!this.columnList.get(i).equals("SQL_FULLTEXT")) {
				row.add(this.columnList.get(i));
				row.add(tmp.get(i));
				rows.add(row);
			}
				
		}
		
		return rows;
	}
	
	public void setMajorVersion(int majorVeresion) {
		this.majorVersion = majorVeresion;
	}
	
	public String getParsingSchema() {
		return parsingSchema;
	}
	
	public BigDecimal getChildNumber() {
		return childNumber;
	}
	
	public String getSqlFullText() {
		return sqlFullText;
	}
}
