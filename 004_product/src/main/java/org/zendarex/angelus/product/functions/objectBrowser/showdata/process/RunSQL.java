/*
 * Builds and runs single-row INSERT, UPDATE, DELETE and key-lookup SELECT statements for a table
 * edited through a ShowDataModifyModel, committing or rolling back each one on the given
 * connection. getTableColumnTypes must run first, because it fills columnType, lengthOfColumn and
 * afterDataType, which the WHERE builder and the binding helper read by position. makeWhereParam
 * and setUnitCirculation apply the same skip rules, so placeholders and bound values stay in step.
 * qIndex carries the next parameter index from one binding pass to the next. The showSQL variants
 * emit quoted '?n' markers that getQuestionValue later replaces with literal values for display,
 * and update, delete and insert record their SQL, elapsed time and row count through StmtTracker
 * when the connection asks for statement history.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.process;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.angelus.product.functions.sub.stmtTracker.StmtTracker;
import org.zendarex.develop.framework.util.StringUtils;

public class RunSQL {
	/**
	 * JDBC Types codes of the before columns, in select order; null until getTableColumnTypes
	 * runs.
	 */
	List	columnType		= null;
	/**
	 * Display sizes in the same order; key columns of size 255 or more are left out of WHERE
	 * clauses and binding.
	 */
	List	lengthOfColumn	= null;
	/**
	 * Types of the after columns, used to bind new values and, in showSQL mode, to decide which
	 * values go in unquoted.
	 */
	List	afterDataType	= null;
	/**
	 * Next parameter index; setUnitCirculation resets it to its start index and leaves it one past
	 * the last bound value, so updateQuery can bind key values right after the SET values.
	 */
	int		qIndex			= 1;

	private ShowDataModifyModel model = null;

	public RunSQL(ShowDataModifyModel model) {
		this.model = model;
	}

	/**
	 * Returns every row matching the unique key as a list of column strings; the caller treats any
	 * count other than one as an error.
	 */
	public List selectQuery(Connection con, String tbName) throws Exception {
		List allColumnName = model.getUniqueKeyColumnList();
		List allColumnValue = model.getUniqueKeyValueList();
		ResultSet rs = null;
		PreparedStatement prestmt = null;
		List rowList = new ArrayList();
		String sql = "SELECT * " + "FROM %TABLENAME% " + "%WHEREPARAM% " + "FOR FETCH ONLY WITH UR";
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
		// Only kind 1 keeps the FOR FETCH ONLY WITH UR clause; every other kind gets the plain
		// SELECT.
		if (connInfo.getKindOfDB() == 1) {
			sql = sql.replace("%TABLENAME%", tbName);
		}
		else {
			sql = "SELECT * " + "FROM %TABLENAME% " + "%WHEREPARAM% ";
			sql = sql.replace("%TABLENAME%", tbName);
		}

		sql = sql.replace("%WHEREPARAM%", this.makeWhereParam(allColumnName, allColumnValue));
		try {
			prestmt = con.prepareStatement(sql);
			// Key values are bound from index 1 with the same skips makeWhereParam used, so a null
			// key adds "is null" text and no parameter.
			prestmt = setUnitCirculation(prestmt, allColumnValue, columnType, 1, false);
			rs = prestmt.executeQuery();
			while (rs.next()) {
				List columnList = new ArrayList();
				// "SELECT * " 사용으로 미리 Column수를 알수 없으므로..
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					columnList.add(rs.getString(i));
				}
				rowList.add(columnList);
			}
			// Committing after the read ends its transaction, since the caller turns auto-commit
			// off.
			con.commit();
		} catch (Exception e) {
			try
			{
				con.rollback();
			}
			catch (Exception e1)
			{
			}
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (prestmt != null) {
				try {
					prestmt.close();
				} catch (Exception e) {
				}
			}
		}
		return rowList;
	}

	public void updateQuery(Connection con) throws Exception {
		int rowCnt = 0;
		long startTime = 0;
		long endTime = 0;
		String sql = ("UPDATE %TABLENAME% " + "SET %COLUMNVALUE% " + "%WHEREPARAM%").replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
		List columnArray = model.getAfterColumnList();
		List requestDataArray = model.getAfterValueList();
		model.getBeforeValueList();
		List alPrimaryKeyNme = model.getUniqueKeyColumnList();
		List alPrimaryKeyValue = model.getUniqueKeyValueList();

		sql = sql.replace("%COLUMNVALUE%", makeUpdateSet(columnArray));
		sql = sql.replace("%WHEREPARAM%", makeWhereParam(alPrimaryKeyNme, alPrimaryKeyValue));
		PreparedStatement prestmt = null;
		try {
			prestmt = con.prepareStatement(sql);
			// Example: with two changed columns, this pass binds indexes 1 and 2 and leaves qIndex
			// at 3, where the key values start; the two passes must run in this order for the
			// numbering to match the SQL.
			prestmt = setUnitCirculation(prestmt, requestDataArray, afterDataType, 1, true);
			prestmt = setUnitCirculation(prestmt, alPrimaryKeyValue, columnType, qIndex, false);
			startTime = System.currentTimeMillis();
			rowCnt = prestmt.executeUpdate();
			con.commit();

		} catch (Exception e) {
			try
			{
				con.rollback();
			}
			catch (Exception e1)
			{
			}
			// -1 is the row count recorded in history when the statement fails.
			rowCnt = -1;
			throw e;
		} finally {
			if (prestmt != null) {
				try {
					prestmt.close();
				} catch (Exception e) {
					throw e;
				}
			}
			// The history entry is written in finally, so failed statements are logged too, with a
			// row count of -1.
			endTime = System.currentTimeMillis();
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
			if(null != connInfo && connInfo.isSaveStmtHistory()){
				StmtTracker stmtStorage = new StmtTracker( model.getConnectionKey());
				stmtStorage.insertSQL(connInfo.getUser(), connInfo.getIpAddress(), "UPDATE", endTime - startTime, sql, rowCnt);
			}
		}
	}

	/**
	 * update query의 set부분 만들기.
	 * 
	 * @param columnArray
	 * @return set부분의 query문
	 */
	public CharSequence makeUpdateSet(List columnArray)
	{
		return makeUpdateSet(columnArray, false);
	}

	/**
	 * With showSQL false each column becomes "col = ?"; with true, INTEGER, FLOAT, DOUBLE and REAL
	 * columns get the new value inline and others get a quoted '?i' marker. Example: A (INTEGER,
	 * value 7) and B (VARCHAR) give "A = 7,B = '?1'".
	 */
	public CharSequence makeUpdateSet(List columnArray, boolean showSQL)
	{
		StringBuffer strColumnValue = new StringBuffer("");
		for (int i = 0; i < columnArray.size(); i++) {
			if(showSQL && (((Integer) afterDataType.get(i)).intValue() == Types.INTEGER || ((Integer) afterDataType.get(i)).intValue() == Types.FLOAT || ((Integer) afterDataType.get(i)).intValue() == Types.DOUBLE || ((Integer) afterDataType.get(i)).intValue() == Types.REAL)){
				strColumnValue.append(columnArray.get(i) + " = " + model.getAfterValueList().get(i));
			}
			else if(showSQL){
				strColumnValue.append(columnArray.get(i) + " = '?" + i+"'");
			}
			else{
				strColumnValue.append(columnArray.get(i) + " = ?");
			}
			// Stops before the last comma, so no separator trails.
			if (i == columnArray.size() - 1)
				break;
			strColumnValue.append(",");
		}

		return strColumnValue;
	}

	public void deleteQuery(Connection con) throws Exception {
		int rowCnt = 0;
		long startTime = 0;
		long endTime = 0;
		// The WHERE clause comes from the unique key only; the caller has already checked through
		// selectQuery that one row matches.
		String sql = ("DELETE FROM %TABLENAME% " + "%WHEREPARAM%").replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
		List alPrimaryKeyValue = model.getUniqueKeyValueList();
		sql = sql.replace("%WHEREPARAM%", makeWhereParam(model.getUniqueKeyColumnList(), alPrimaryKeyValue));
		PreparedStatement prestmt = null;
		try {
			prestmt = con.prepareStatement(sql);
			prestmt = setUnitCirculation(prestmt, alPrimaryKeyValue, columnType, 1, false);
			startTime = System.currentTimeMillis();
			rowCnt = prestmt.executeUpdate();
			con.commit();

		} catch (Exception e) {
			try
			{
				con.rollback();
			}
			catch (Exception e1)
			{
			}
			rowCnt = -1;
			throw e;
		} finally {
			if (prestmt != null) {
				try {
					prestmt.close();
				} catch (Exception e) {
					throw e;
				}
			}
			endTime = System.currentTimeMillis();
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
			if(null != connInfo && connInfo.isSaveStmtHistory()){
				StmtTracker stmtStorage = new StmtTracker( model.getConnectionKey());
				stmtStorage.insertSQL(connInfo.getUser(), connInfo.getIpAddress(), "DELETE", endTime - startTime, sql, rowCnt);
			}
		}
	}

	public void insertQuery(Connection con) throws Exception {
		int rowCnt = 0;
		long startTime = 0;
		long endTime = 0;
		String sql = ("INSERT INTO %TABLENAME% (%ALLCOLUMNS%) " + "VALUES (%ALLVALUES%)").replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
		sql = sql.replace("%ALLCOLUMNS%", strColumn(model.getAfterColumnList()));
		// One placeholder per after column, filled in order by the after values bound below.
		sql = sql.replace("%ALLVALUES%", strQuestion(model.getAfterColumnList().size()));
		PreparedStatement prestmt = null;
		try {
			prestmt = con.prepareStatement(sql);
			prestmt = setUnitCirculation(prestmt, model.getAfterValueList(), afterDataType, 1, true);
			startTime = System.currentTimeMillis();
			rowCnt = prestmt.executeUpdate();
			con.commit();

		} catch (Exception e) {
			try
			{
				con.rollback();
			}
			catch (Exception e1)
			{
			}
			rowCnt = -1;
			throw e;
		} finally {
			if (prestmt != null) {
				prestmt.close();
			}
			endTime = System.currentTimeMillis();
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
			if(null != connInfo && connInfo.isSaveStmtHistory()){
				StmtTracker stmtStorage = new StmtTracker( model.getConnectionKey());
				stmtStorage.insertSQL(connInfo.getUser(), connInfo.getIpAddress(), "INSERT", endTime - startTime, sql, rowCnt);
			}
		}
	}

	/**
	 * (변경된) column의 개수를 Question mark로 표시.
	 * 
	 * @param limit
	 * @return
	 */
	public String strQuestion(int limit)
	{
		return strQuestion(limit, false);
	}

	/**
	 * Example: limit 3 gives "?, ?, ?", or "'?0', '?1', '?2'" with showSQL; limit 0 gives an empty
	 * string.
	 */
	public String strQuestion(int limit, boolean showSQL)
	{
		StringBuffer strquestion = new StringBuffer("");
		for (int i = 0; i < limit; i++) {
			if(showSQL){
				strquestion.append("'?"+i+"'");
			}
			else{
				strquestion.append("?");
			}
			if (i == limit - 1)
				break;
			strquestion.append(", ");
		}
		return strquestion.toString();
	}

	/**
	 * insert query의 column부분 만들기
	 * 
	 * @param arrColumn
	 * @return insert query문의 column부분
	 */
	public String strColumn(List arrColumn) {
		// Example: [A, B] gives "A, B"; an empty list gives an empty string.
		StringBuffer strcolumn = new StringBuffer("");
		for (int i = 0; i < arrColumn.size(); i++) {
			strcolumn.append(arrColumn.get(i));
			if (i == arrColumn.size() - 1)
				break;
			strcolumn.append(", ");
		}
		return strcolumn.toString();
	}

	/**
	 * 변경 이전값을 자바 어플리케이션에서 표시
	 * 
	 * @param i
	 * @param beforeDataInfo
	 * @param historySourceValue
	 * @return
	 */
	private StringBuffer beforeImage(int i, StringBuffer beforeDataInfo, List historySourceValue) {

		// Appends NAME=value for column i with the name upper-cased; binary, DATALINK, BLOB and
		// CLOB columns show only a type tag, and other values are right-trimmed, so "abc  " is
		// shown as NAME=abc.
		String columnName = ((String) model.getBeforeColumnList().get(i)).toUpperCase();
		switch (((Integer) columnType.get(i)).intValue()) {
			case Types.BINARY:
				beforeDataInfo.append(columnName + "=(BINARY)");
				break;
			case Types.DATALINK:
				beforeDataInfo.append(columnName + "=(DATALINK)");
				break;
			case Types.BLOB:
				beforeDataInfo.append(columnName + "=(BLOB)");
				break;
			case Types.CLOB:
				beforeDataInfo.append(columnName + "=(CLOB)");
				break;
			default:
				if (historySourceValue.get(i) == null) {
					beforeDataInfo.append(columnName + "= null");
				} else {
					beforeDataInfo.append(columnName + "=" + rightTrim(historySourceValue.get(i).toString()));
				}
		}
		return beforeDataInfo;
	}

	private String rightTrim(String object) {
		// Walks back from the end to the last non-space character and cuts after it; a string of
		// only spaces never reaches the cut and comes back unchanged.
		for (int i = object.length() - 1; i >= 0; i--) {
			if (object.charAt(i) == ' ')
				continue;
			object = object.substring(0, i + 1);
			break;
		}
		return object;
	}

	/**
	 * where condition에 조건을 걸기 위한 parameter값이 없을 경우 null 조건을 붙인다.
	 * 
	 * @param column
	 * @param values
	 * @return
	 */
	public String makeWhereParam(List column, List values)
	{
		return makeWhereParam(column, values, false);
	}

	/**
	 * Only key columns whose type is not BLOB, DATALINK, BINARY, BIT, CLOB, FLOAT or DOUBLE and
	 * whose display size is under 255 are used, and null values become "is null". Example: ID
	 * (INTEGER, 5), NAME (VARCHAR, size 300), CODE (CHAR, null) give "where ID = ? and  CODE is
	 * null".
	 */
	public String makeWhereParam(List column, List values, boolean showSQL) {
		String strbeforePara = "where ";
		for (int i = 0; i < column.size(); i++) {
			if (((Integer) columnType.get(i)).intValue() != Types.BLOB && ((Integer) columnType.get(i)).intValue() != Types.DATALINK && ((Integer) columnType.get(i)).intValue() != Types.BINARY && ((Integer) columnType.get(i)).intValue() != Types.BIT && ((Integer) columnType.get(i)).intValue() != Types.CLOB && ((Integer) columnType.get(i)).intValue() != Types.FLOAT && ((Integer) columnType.get(i)).intValue() != Types.DOUBLE && ((Integer) lengthOfColumn.get(i)).intValue() < 255) {
				if (values.get(i) == null) {
					strbeforePara = strbeforePara + column.get(i) + " is null";
				} else {
					if(showSQL && ((Integer) columnType.get(i)).intValue() == Types.REAL){
						strbeforePara = strbeforePara + column.get(i) + " = " + model.getBeforeValueList().get(i);
					}
					else if(showSQL){
						strbeforePara = strbeforePara + column.get(i) + " = '?" + i+"'";
					}
					else{
						strbeforePara = strbeforePara + column.get(i) + " = ?";
					}
				}
				strbeforePara += " and  ";
			}
		}
		// Cuts the trailing " and  ", six characters; if no column qualified, it cuts "where "
		// itself and the result is empty.
		strbeforePara = strbeforePara.substring(0, strbeforePara.length() - 6);
		return strbeforePara;
	}

	/**
	 * 컬럼데이터 타입에 따른 변경된 값을 바인딩 한다.
	 * 
	 * @param prestmt
	 * @param value 값
	 * @param getcloumnType 값에 해당하는 타입
	 * @param startIndex 시작 인덱스
	 * @param nullcheck null check
	 * @return
	 */
	private PreparedStatement setUnitCirculation(PreparedStatement prestmt, List value, List getcloumnType, int startIndex, boolean nullcheck) throws Exception{
		// With nullcheck true (new values), every column is bound by afterDataType, nulls
		// included. With nullcheck false (key values), the skip
		// rules mirror makeWhereParam.
		qIndex = startIndex;
		for (int i = 0; i < value.size(); i++) {

			if (nullcheck || (((Integer) getcloumnType.get(i)).intValue() != Types.BLOB && ((Integer) getcloumnType.get(i)).intValue() != Types.DATALINK && ((Integer) getcloumnType.get(i)).intValue() != Types.BINARY && ((Integer) getcloumnType.get(i)).intValue() != Types.BIT && value.get(i) != null && ((Integer) getcloumnType.get(i)).intValue() != Types.FLOAT && ((Integer) getcloumnType.get(i)).intValue() != Types.DOUBLE)) {
				if (nullcheck) {
					// Binds by afterDataType at position i, whatever list was passed as the type
					// list.
					prestmt = this.perstmtSetUnit(prestmt, ((Integer) afterDataType.get(i)).intValue(), value.get(i), qIndex);
					qIndex++;

				} else {
					// The size and CLOB checks complete the skip rules, so the number of bound key
					// values equals the number of '?' marks in the WHERE clause.
					if (((Integer) lengthOfColumn.get(i)).intValue() < 255 && ((Integer) getcloumnType.get(i)).intValue() != Types.CLOB) {
						prestmt = this.perstmtSetUnit(prestmt, ((Integer) columnType.get(i)).intValue(), value.get(i), qIndex);
						qIndex++;
					}
				}
			}
		}
		return prestmt;
	}

	/**
	 * Datatype별 set함수 실행
	 * 
	 * @param prestmt
	 * @param columnType
	 * @param value
	 * @param index
	 * @return
	 */
	private PreparedStatement perstmtSetUnit(PreparedStatement prestmt, int columnType, Object value, int index) throws Exception{

		// A null goes through setNull with the column type; FLOAT, DOUBLE and REAL pass the type
		// to setObject so the driver converts the value, and other types let the driver infer it
		// from the Java type.
		if (value == null) {
			prestmt.setNull(index, columnType);
		}else if (columnType == Types.FLOAT || columnType == Types.DOUBLE || columnType == Types.REAL) {
			prestmt.setObject(index, value, columnType);
		}else{
			prestmt.setObject(index, value);
		}
		return prestmt;

	}

	/**
	 * 실제 컬럼들에 대한 타입,길이
	 * @param con
	 */
	public void getTableColumnTypes(Connection con) throws Exception{
		// Built in locals and copied to the fields only at the end, so a failed lookup leaves the
		// previous lists in place.
		List<Integer> columnType = new ArrayList<Integer>();
		List lengthOfColumn = new ArrayList();
		List afterDataType = new ArrayList();
		PreparedStatement prestmt = null;
		ResultSet rs = null;
		try {
			String strColumn = "";
			// Example: before columns [A, B, C] give "A,B,C".
			for(int i=0;i<model.getBeforeColumnList().size();i++){
				strColumn += model.getBeforeColumnList().get(i);
				if (i == model.getBeforeColumnList().size() - 1)
					break;
				strColumn += ",";
			}
			String sql = "SELECT %COLUMN% "
					   + "FROM %TABLENAME% "
					   + "FETCH FIRST 1 ROWS ONLY FOR FETCH ONLY WITH UR";
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
			// Each kind value picks its own one-row syntax; a kind not listed keeps the FETCH
			// FIRST form built above, and its table name is filled in below.
			if(connInfo.getKindOfDB() == 1){
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." +model.getObjectName());
			}
			else if(connInfo.getKindOfDB() == 3){
				sql = "SELECT %COLUMN% "
	   			    + "FROM %TABLENAME% "
	   			    + "WHERE ROWNUM = 1";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." +model.getObjectName());				
			}
			else if(connInfo.getKindOfDB() == 4){
			    sql = "SELECT %COLUMN% "
	   			   + "FROM %TABLENAME% "
	   			   + "LIMIT 1";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." +model.getObjectName());
			}
			else if(connInfo.getKindOfDB() == 5){
			    sql = "SELECT %COLUMN% "
	   			   + "FROM %TABLENAME% "
	   			   + "LIMIT 1";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." +model.getObjectName());
			}
			else if(connInfo.getKindOfDB() == 6){
			    sql = "SELECT %COLUMN% "
	   			   + "FROM %TABLENAME% "
	   			   + "LIMIT 1";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." +model.getObjectName());
			}
			else if(connInfo.getKindOfDB() == 7){
				sql = "SELECT TOP 1 %COLUMN% "
					+ "FROM %TABLENAME% ";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
			}
			else if(connInfo.getKindOfDB() == 8){
				sql = "SELECT %COLUMN% "
		   			    + "FROM %TABLENAME% "
		   			    + "WHERE ROWNUM = 1";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." +model.getObjectName());	
			}
			sql = sql.replace("%COLUMN%", strColumn).replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
			prestmt = con.prepareStatement(sql);
			rs = prestmt.executeQuery();
			// Types and sizes follow the select order, which is the before-column order. An after
			// column's type is added only when its name equals the metadata name exactly, so
			// afterDataType follows select order as well.
			for(int i=1;i<=rs.getMetaData().getColumnCount();i++){
				columnType.add(rs.getMetaData().getColumnType(i));
				lengthOfColumn.add(rs.getMetaData().getColumnDisplaySize(i));
				for(int j=0;j<model.getAfterColumnList().size();j++){
					if(rs.getMetaData().getColumnName(i).equals(model.getAfterColumnList().get(j))){
						afterDataType.add(rs.getMetaData().getColumnType(i));
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if(rs != null) {
			rs.close();}
			if(prestmt != null){
				prestmt.close();
			}
		}
		this.lengthOfColumn = lengthOfColumn;
		this.columnType = columnType;
		this.afterDataType = afterDataType;
	}

	/**
	 * ? 에 변경된 값들 넣어서 보여줌.
	 * @param sql
	 * @param value
	 * @return
	 */
	public static String getQuestionValue(String sql, List value){
		// Replaces each '?i' marker with a literal. A null becomes null and numbers go in
		// unquoted. CLOBs are read, right-trimmed and quoted, and other values are trimmed and
		// quoted, with single quotes doubled. The closing quote in the marker keeps '?1' from
		// matching '?10'.
		for(int i=0;i<value.size();i++){
			String values = "";
			if(value.get(i) == null){
				values = "null";
			}
			else if(value.get(i) instanceof Integer || value.get(i) instanceof Double || value.get(i) instanceof Long || value.get(i) instanceof Float || value.get(i) instanceof BigDecimal || value.get(i) instanceof Short){
				values = value.get(i).toString();
			}
			else if(value.get(i) instanceof Clob){
				Clob cvalue = (Clob)value.get(i);
				values = StringUtils.getStringFromClob(cvalue);
				values = "'"+StringUtils.rtrim(values).replace("'", "''")+"'";
			}
			else{				
				values = "'"+value.get(i).toString().trim().replace("'", "''")+"'";
			}
			sql = sql.replace("'?"+i+"'", values);
		}
		return sql;
	}
}
