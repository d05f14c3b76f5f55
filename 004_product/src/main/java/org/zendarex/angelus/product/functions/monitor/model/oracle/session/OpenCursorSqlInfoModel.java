/*
 * Turns one open-cursor query result into what a session monitor screen shows: the SQL text, a
 * four-row statistics grid and a Parameter/Value list. setResult drives everything. It stores the
 * action and reads only the first row, taking the SQL text from that row's third column. It then
 * picks the twelve statistic columns by name and reshapes them into the grid, and lists the row's
 * columns as parameter/value pairs. The getters return whatever the last setResult built.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle.session;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

public class OpenCursorSqlInfoModel {
	
	private ISqlAction action = null;
	private String currentSql = null;
	
	private SqlResult sqlInfoResult = null;
	private SqlResult sqlParamResult = null;
	
	/**
	 * Read in groups of three per statistic (total, per execution, per row processed), and the
	 * order must match sqlInfoRowHeaders, since makeSqlInfoResult pairs group n with header n.
	 */
	private String[] sqlInfoColumns = new String[]{"SORTS", "SORTS_PER_EXEC", "SORTS_PER_ROWS_PROC",
										"PARSE_CALLS", "PARSE_CALL_PER_EXEC", "PARSE_CALL_PER_ROWS_PROC",
										"DISK_READS", "DISK_READS_PER_EXEC", "DISK_READS_PER_ROWS_PROC",
										"BUFFER_GETS", "BUFFER_GETS_PER_EXEC", "BUFFER_GETS_PER_ROWS_PROC"};
	private String[] sqlInfoGridColumns = new String[]{"", "Total", "Per Execution", "Per Row Processed"};
	private String[] sqlInfoRowHeaders = new String[]{"Sorts", "Parse Calls",
														 "Disk Reads", "Buffer Gets"};


	public OpenCursorSqlInfoModel(){
		
	}
	
	public void setResult(ISqlAction action, Object result){
		setAction(action);
		
		// Any other result type only updates the action and leaves the text and both grids
		// untouched.
		if (result instanceof SqlResult){
			// SQL TEXT
			SqlResult sqlResult = (SqlResult)result;
			List<List<Object>> rows = sqlResult.getRows();
			// SQL Parameter 정보 쿼리 결과에서
			List<Integer> sqlInfoIndexList = getColumnIndexList(sqlResult, sqlInfoColumns);
			
			// With no rows the SQL text becomes the not-found message, while sqlInfoResult and
			// sqlParamResult keep the values from any earlier call.
			if (rows != null && rows.size() > 0){
				List<Object> row = rows.get(0);
				// Column index 2 is expected to hold the SQL text as a Clob, and the cast fails
				// for any other non-null type.
				currentSql = StringUtils.getStringFromClob((Clob)row.get(2));
				sqlInfoResult = makeSqlInfoResult(getNewRow(row, sqlInfoIndexList), getColumnList(sqlInfoGridColumns));
				// The parameter list drops any column whose name equals one of the grid header
				// labels, and every other column of the row becomes a Parameter/Value pair.
				sqlParamResult = makeSqlParamResult(row, sqlResult.getColumns(), getColumnList(sqlInfoGridColumns));
			} else {
				// 조회 결과가 없을 때
				currentSql = NLS_Constants.TEXT_DATANOTFOUND;
			}
			
		}		
	}
	
	private void init(){
		if (sqlInfoResult != null){
			sqlInfoResult.setColumns(null);
			sqlInfoResult.setRows(null);
		}
		if (sqlParamResult != null){
			sqlParamResult.setColumns(null);
			sqlParamResult.setRows(null);
		}
	}
	
	/**
	 * Returns null when the result has no columns, which makes getNewRow and then
	 * makeSqlInfoResult return null, so sqlInfoResult ends up null.
	 */
	private List<Integer> getColumnIndexList(SqlResult result, String[] columns){
		List<Integer> indexList = null;
		if (result != null
			&& result.getColumns() != null
			&& result.getColumns().size() > 0){
			indexList = new ArrayList<Integer>();
			for (int i=0; i<columns.length; i++){
				indexList.add(result.getColumnIndex(columns[i]));
			}
		}
		return indexList;
	}
	
	/**
	 * Collects the values at the given indexes, in index-list order, and returns null when either
	 * input is null or empty.
	 */
	private List<Object> getNewRow(List<Object> row, List<Integer> indexList){
		List<Object> newRow = null;
		if (row != null && row.size() > 0
			&& indexList != null && indexList.size() > 0){
			newRow = new ArrayList<Object>();
			for (int i=0; i<indexList.size(); i++){
				newRow.add(row.get(indexList.get(i)));
			}
		}
		return newRow;
	}
	
	/**
	 * Each pass reads three values and the loop's own increment moves to the next group, so twelve
	 * values give four rows; e.g. values 5, 0.5, 0.01 at positions 0 to 2 become the row Sorts, 5,
	 * 0.5, 0.01. The row length must be a multiple of three and at most twelve, or the reads or
	 * the header array run out of range.
	 */
	private SqlResult makeSqlInfoResult(List<Object> row, List<String> columnList){
		SqlResult result = null;
		if (row != null && row.size() > 0){
			result = new SqlResult();
			List<List<Object>> rows = new ArrayList<List<Object>>();
			int cnt = 0;
			for (int i=0; i<row.size(); i++){
				List<Object> newRow = new ArrayList<Object>();
				newRow.add(sqlInfoRowHeaders[cnt++]);
				newRow.add(row.get(i++));
				newRow.add(row.get(i++));
				newRow.add(row.get(i));
				
				rows.add(newRow);
			}
			
			result.setColumns(columnList);
			result.setRows(rows);
		}
		
		return result;
	}
	
	/**
	 * Column names are matched by position with row values, so sqlColumnList needs at least as
	 * many entries as the row.
	 */
	private SqlResult makeSqlParamResult(List<Object> row, List<String> sqlColumnList, List<String> exceptColumnList){
		SqlResult result = null;
		if (row != null && row.size() > 0){
			result = new SqlResult();
			List<String> newColumnList = new ArrayList<String>();
			newColumnList.add("Parameter");
			newColumnList.add("Value");
			List<List<Object>> newRows = new ArrayList<List<Object>>();
			for (int i=0; i<row.size(); i++){
				// SQL Paramter화면에서 제외되어야 할 컬럼
				if (!exceptColumnList.contains(sqlColumnList.get(i))){
					List<Object> newRow = new ArrayList<Object>();
					newRow.add(sqlColumnList.get(i));
					newRow.add(row.get(i));
					newRows.add(newRow);
				}
			}
			
			result.setColumns(newColumnList);
			result.setRows(newRows);
		}
		return result;
	}
	
	private List<String> getColumnList(String[] columns){
		List<String> colList = new ArrayList<String>();
		for (int i=0; i<columns.length; i++){
			colList.add(columns[i]);
		}
		return colList;
	}

	public void setAction(ISqlAction action) {
		this.action = action;
	}

	public ISqlAction getAction() {
		return action;
	}

	public String getCurrentSql() {
		return currentSql;
	}

	public void setCurrentSql(String currentSql) {
		this.currentSql = currentSql;
	}

	public SqlResult getSqlInfoResult() {
		return sqlInfoResult;
	}

	public void setSqlInfoResult(SqlResult sqlInfoResult) {
		this.sqlInfoResult = sqlInfoResult;
	}

	public SqlResult getSqlParamResult() {
		return sqlParamResult;
	}

	public void setSqlParamResult(SqlResult sqlParamResult) {
		this.sqlParamResult = sqlParamResult;
	}
	
}
