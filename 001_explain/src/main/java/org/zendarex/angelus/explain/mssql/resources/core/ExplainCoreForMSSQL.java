/*
 * Runs an EXPLAIN statement for the given SQL text on the inherited connection and wraps the
 * returned rows in an ExplainSqlResultMYSQL. executeExplain opens a session from the base class
 * and prefixes the SQL with EXPLAIN, or with EXPLAIN FORMAT=JSON when JSON output is asked for. It
 * runs the statement through the globalStmt field and passes any result set to getExplainResult,
 * which copies the rows into a SqlResult. startTime and endTime record the execution window for
 * the getters to read afterwards, and cancel does nothing.
 */
package org.zendarex.angelus.explain.mssql.resources.core;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainCoreForMSSQL extends ExplainCore implements ICancelable, IExported {
	
	public static final byte EXPLAIN_RESULT_MAIN			= 1;
	public static final byte EXPLAIN_RESULT_OBJECT_CAT		= 16;
	public static final byte EXPLAIN_RESULT_ALL				= -1;
	
	/**
	 * Set only while executeExplain runs and reset to null in its finally block, so each call
	 * creates and closes its own statement.
	 */
	private Statement globalStmt 	= null;
	/**
	 * Both are set around the execute call; if execution throws, endTime is skipped and keeps the
	 * value from the previous call.
	 */
	private long startTime 			= 0L;
	private long endTime 			= 0L;
	
	public ExplainCoreForMSSQL(Connection conn, String explainSqlId) {
		// Passes a fixed iBatis config path to ExplainCore; the three-argument constructor lets
		// the caller choose it.
		super(conn, explainSqlId, "org/zendarex/angelus/explain/mysql/resources/data/ibatis/config/sqlMapConfigMYSQL.xml");
	}
	
	public ExplainCoreForMSSQL(Connection conn, String explainSqlId, String explainIBatisFile) {
		super(conn, explainSqlId, explainIBatisFile);
	}
	
	public void cancel() {
	}
	
	public ExplainSqlResultMYSQL executeExplain(String sqlStmt, Timestamp timestamp, boolean isJSonResult) throws SQLException, Exception {
		ExplainSqlResultMYSQL rtn = null;
		
		SqlMapSession session = null;
		
		try {
			session = getSqlMapSession();
			
			long start = System.currentTimeMillis();
			
			String strExplainSQL = "EXPLAIN #_SQL_STMT_#";
			
			if (isJSonResult) strExplainSQL = "EXPLAIN FORMAT=JSON #_SQL_STMT_#";
			
			// The placeholder becomes a single space before the SQL is appended, e.g. "select 1"
			// yields "EXPLAIN  select 1" with two spaces.
			strExplainSQL = strExplainSQL.replace("#_SQL_STMT_#", " ");
			strExplainSQL += sqlStmt;
			
			globalStmt = conn.createStatement();
			
			ResultSet rs = null;
			
			try {	
				startTime = System.currentTimeMillis();
				// execute returns false when the first result is an update count, and rtn then
				// stays null.
				if (globalStmt.execute(strExplainSQL)) {
					rs = globalStmt.getResultSet();
					rtn = getExplainResult(rs, sqlStmt, timestamp, isJSonResult);
				}
				endTime	= System.currentTimeMillis();
			} catch (Exception e) {
				throw e;
			} finally {
				// Each close is wrapped separately so a close failure neither hides an exception
				// thrown above nor stops the statement from being closed.
				try {
					if (rs != null) rs.close();
				} catch (SQLException e) {}
				
				try {
					if (globalStmt != null) globalStmt.close();
				} catch (SQLException e) {}
				
				globalStmt = null;
			}
			
			System.out.println("Execute explain : " + (System.currentTimeMillis() - start));

		} finally {
			// The session is closed even when the explain fails; this method opens it but runs
			// nothing through it.
			if (session != null) session.close();
		}
		
		return rtn;
	}
	
	@SuppressWarnings("unchecked")
	private ExplainSqlResultMYSQL getExplainResult(ResultSet rs, String sqlStmt, Timestamp timestamp, boolean isJSonResult) throws Exception {
		ExplainSqlResultMYSQL rtn = null;
		if (rs != null) {
			rtn = new ExplainSqlResultMYSQL();
			rtn.setExplainTime(timestamp);
			rtn.setJSonResult(isJSonResult);
			rtn.setOriginalSQL(sqlStmt);
			List lstRd = JDBCUtils.getResultRows(rs); 	//MAP 형태로 리턴
			if (lstRd != null) {
				SqlResult result = new SqlResult();	
				result.setData(lstRd);
				
				//결과리턴
				rtn.setResult(result);
			}
		}
		return rtn;
	}
	
	public long getStartTime() {
		return this.startTime;
	}
	
	public long getEndTime() {
		return this.endTime;
	}
}
