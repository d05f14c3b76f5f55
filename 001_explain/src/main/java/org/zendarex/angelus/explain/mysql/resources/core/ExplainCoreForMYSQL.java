/*
 * Runs a MySQL EXPLAIN for a given statement on the inherited connection, optionally with
 * FORMAT=JSON, and wraps the returned rows in an ExplainSqlResultMYSQL. executeExplain opens a
 * SqlMapSession from the base class and builds the EXPLAIN text. It executes that text through
 * globalStmt, hands the result set to getExplainResult, and closes the result set, statement and
 * session in finally blocks. startTime and endTime are instance state set around the execute call
 * and read back through the getters after a run.
 */
package org.zendarex.angelus.explain.mysql.resources.core;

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

public class ExplainCoreForMYSQL extends ExplainCore implements ICancelable, IExported {

	public static final byte EXPLAIN_RESULT_MAIN = 0x01;
	public static final byte EXPLAIN_RESULT_OBJECT_CAT = 0x10;
	public static final byte EXPLAIN_RESULT_ALL = (byte)0xFF;

	private Statement globalStmt = null;
	private long startTime = 0;
	private long endTime = 0;


	public ExplainCoreForMYSQL(Connection conn, String explainSqlId) {
		super(conn, explainSqlId, "org/zendarex/angelus/explain/mysql/resources/data/ibatis/config/sqlMapConfigMYSQL.xml");
	}

	public ExplainCoreForMYSQL(Connection conn, String explainSqlId, String explainIBatisFile) {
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

			if (isJSonResult == true) {
				strExplainSQL = "EXPLAIN FORMAT=JSON #_SQL_STMT_#";
			}

			// The placeholder becomes a space and the statement is appended after it, so sqlStmt
			// "SELECT 1" gives "EXPLAIN  SELECT 1"; the statement text is sent as given.
			strExplainSQL = strExplainSQL.replace("#_SQL_STMT_#", " ");
			strExplainSQL = strExplainSQL + sqlStmt;

			globalStmt = conn.createStatement();
ResultSet rs = null;

			try {
				startTime = System.currentTimeMillis();
				// execute returns true only when the first result is a result set; otherwise rtn
				// stays null and the method returns null.
				if(globalStmt.execute(strExplainSQL)) {
					rs = globalStmt.getResultSet();
					rtn = getExplainResult(rs, sqlStmt, timestamp, isJSonResult);
				}
				// Reached only when execution and result building succeed, so after a failure
				// endTime keeps the value from the previous run.
				endTime = System.currentTimeMillis();
			} catch(Exception e) {
				throw e;
			} finally {
				try {if(rs != null) {rs.close();}} catch(SQLException sqle) {}
				try {if(globalStmt != null) {globalStmt.close();}} catch(SQLException sqle) {}
				globalStmt = null;
			}

			// The printed milliseconds also cover opening the session and building the text, so
			// they are wider than the startTime/endTime window.
			System.out.println("Execute explain : " + (System.currentTimeMillis() - start));
		} finally {
			if(session != null) {
				session.close();
			}
		}

		return rtn;
	}

	/*
	 * 根据ResultSet生成执行计划结果
	 */
	private ExplainSqlResultMYSQL getExplainResult(ResultSet rs, String sqlStmt, Timestamp timestamp, boolean isJSonResult) throws Exception {
// Returns null for a null result set; when JDBCUtils yields no row list, the result object is
// still returned, but with no SqlResult set.
ExplainSqlResultMYSQL rtn = null;

		if (rs != null) {
			rtn = new ExplainSqlResultMYSQL();
			rtn.setExplainTime(timestamp);
			rtn.setJSonResult(isJSonResult);
			rtn.setOriginalSQL(sqlStmt);

List rows = JDBCUtils.getResultRows(rs);

			if (rows != null) {
SqlResult result = new SqlResult();
				result.setData(rows);
				rtn.setResult(result);
			}
		}

		return rtn;
	}

	/**
	 * 获取开始时间
	 * @return 开始时间
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 获取结束时间
	 * @return 结束时间
	 */
	public long getEndTime() {
		return endTime;
	}

}
