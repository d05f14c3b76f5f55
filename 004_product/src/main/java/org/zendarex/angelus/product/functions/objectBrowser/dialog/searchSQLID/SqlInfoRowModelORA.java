/*
 * Turns one row of per-SQL runtime statistics from an Oracle query into typed fields, then back
 * into (column name, value) pairs for display. setMajorVersion has to be called before setResult,
 * because the version decides whether two extra columns are present and so where every later value
 * sits in the row. getRows repeats the same version test so its value list lines up with the
 * stored column names. setResult must also run before getRows, which reads the column list it
 * stores.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class SqlInfoRowModelORA implements ISqlInfoRowModel {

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
	private BigDecimal loads;
	
	private BigDecimal sharableMem;
	private BigDecimal persistentMem;
	private BigDecimal runtimeMem;
	private String firstLoadTime;
	private BigDecimal invalidations;
	private BigDecimal commandType;
	private String commandName;
	private String optimizerMode;
	private String outlineCategory;
	private String sqlProfile;
	private String sqlPlanBaseline;
	private BigDecimal cpuTime;
	private BigDecimal elapsedTime;
	private BigDecimal applicationWaitTime;
	
	private BigDecimal concurrencyWaitTime;
	private BigDecimal clusterWaitTime;
	private BigDecimal userIoWaitTime;
	private BigDecimal plsqlExecTime;
	private BigDecimal javaExecTime;
	private String sqlid;
	private BigDecimal childNumber;
	private String sqlFullText;
	private BigDecimal planHashValue;

	/**
	 * Column names of the query result, in the same order as the values read in setResult; getRows
	 * pairs them with values by index.
	 */
	private List columnList;
	
	/**
	 * Stays -1 until setMajorVersion is called, which makes both version checks false and selects
	 * the shorter row layout.
	 */
	private int majorVersion = -1;
	
	/**
	 * Reads values strictly by position, so the row must follow the exact column order below; a
	 * column of another type makes the cast throw ClassCastException.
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
		this.loads = (BigDecimal)row.get(i++);
		
		this.sharableMem = (BigDecimal)row.get(i++);
		this.persistentMem = (BigDecimal)row.get(i++);
		this.runtimeMem = (BigDecimal)row.get(i++);
		this.firstLoadTime = (String)row.get(i++);
		this.invalidations = (BigDecimal)row.get(i++);
		this.commandType = (BigDecimal)row.get(i++);
		
		// Above version 10 the row carries the command name here, shifting every later index by
		// one; otherwise the field stays null. With both optional columns the row holds 34 values,
		// without them 32.
		if(majorVersion > 10)
			this.commandName = (String)row.get(i++);
		this.optimizerMode = (String)row.get(i++);
		this.outlineCategory = (String)row.get(i++);
		this.sqlProfile = (String)row.get(i++);
		if(majorVersion > 10)
			this.sqlPlanBaseline = (String)row.get(i++);
		this.cpuTime = (BigDecimal)row.get(i++);
		this.elapsedTime = (BigDecimal)row.get(i++);
		this.applicationWaitTime = (BigDecimal)row.get(i++);
		
		this.concurrencyWaitTime = (BigDecimal)row.get(i++);
		this.clusterWaitTime = (BigDecimal)row.get(i++);
		this.userIoWaitTime = (BigDecimal)row.get(i++);
		this.plsqlExecTime = (BigDecimal)row.get(i++);
		this.javaExecTime = (BigDecimal)row.get(i++);
		this.sqlid = (String)row.get(i++);
		this.childNumber = (BigDecimal)row.get(i++);
		// The full SQL text may arrive as a Clob or as a plain String; null or any other type
		// leaves the field as it was.
		Object tmp = row.get(i++);
		if(tmp != null) {
			if(tmp instanceof Clob) {
				this.sqlFullText = StringUtils.getStringFromClob((Clob)tmp);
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
		tmp.add(this.loads);
		
		tmp.add(this.sharableMem);
		tmp.add(this.persistentMem);
		tmp.add(this.runtimeMem);
		tmp.add(this.firstLoadTime);
		tmp.add(this.invalidations);
		tmp.add(this.commandType);
		if(majorVersion > 10)
			tmp.add(this.commandName);
		tmp.add(this.optimizerMode);
		tmp.add(this.outlineCategory);
		tmp.add(this.sqlProfile);
		if(majorVersion > 10)
			tmp.add(this.sqlPlanBaseline);
		tmp.add(this.cpuTime);
		tmp.add(this.elapsedTime);
		tmp.add(this.applicationWaitTime);
		tmp.add(this.concurrencyWaitTime);
		tmp.add(this.clusterWaitTime);
		tmp.add(this.userIoWaitTime);
		tmp.add(this.plsqlExecTime);
		tmp.add(this.javaExecTime);
		tmp.add(this.sqlid);
		tmp.add(this.childNumber);
		
		tmp.add(this.sqlFullText);
		tmp.add(this.planHashValue);
		
		// Each name is paired with the value at the same index, so the column list must hold no
		// more names than values built above (34 or 32), or get throws IndexOutOfBoundsException.
		for(int i = 0; i < this.columnList.size(); i ++) {
			List row = new ArrayList();
			// SQL_FULLTEXT gets no pair, but its value keeps its slot so later indexes stay
			// aligned; with 34 names and SQL_FULLTEXT 33rd, 33 pairs come back and the last name
			// still meets planHashValue.
			if(!this.columnList.get(i).equals("SQL_FULLTEXT")) {
				row.add(this.columnList.get(i));
				row.add(tmp.get(i));
				rows.add(row);
			}
				
		}
		
		return rows;
	}
	
	/**
	 * Must be called before setResult for the version checks there and in getRows to take effect.
	 */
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
