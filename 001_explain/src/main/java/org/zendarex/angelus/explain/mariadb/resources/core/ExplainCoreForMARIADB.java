package org.zendarex.angelus.explain.mariadb.resources.core;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainCoreForMARIADB extends ExplainCore implements ICancelable, IExported {

	//	static variables
	public static final byte EXPLAIN_RESULT_MAIN = 1;
	/**
	 * 1<<4 is 16. ~0 is -1 as a byte, meaning all eight bits are set.
	 */
	public static final byte EXPLAIN_RESULT_OBJECT_CAT = 1<<4;
	public static final byte EXPLAIN_RESULT_ALL = ~0;
	
	//	global statement
	private Statement globalStmt = null;
	//	시작 시간
	private long startTime = 0;
	//	종료 시간 
	private long endTime = 0;
	
	/**
	 * Default Construct.
	 * 
	 * @param conn
	 * @param explainSqlId
	 */
	public ExplainCoreForMARIADB(Connection conn, String explainSqlId) {
		super(conn, explainSqlId, "org/zendarex/angelus/explain/mariadb/resources/data/ibatis/config/sqlMapConfigMARIADB.xml");
	}

	/**
	 * 
	 * @param conn
	 * @param explainSqlId
	 * @param explainIBatisFile
	 */
	public ExplainCoreForMARIADB(Connection conn, String explainSqlId, String explainIBatisFile) {
		super(conn, explainSqlId, explainIBatisFile);
	}

	/** {@inheritDoc } */
	public void cancel() {
	}

	/**
	 * @param sqlStmt
	 * @param timestamp
	 */
	public ExplainSqlResultMARIADB executeExplain(
		String  sqlStmt,
		Timestamp timestamp,
		boolean isJSonResult,	//	result to Json format or not.
		boolean isUseAnalyze	//	use analyze
	) throws java.sql.SQLException, Exception
	{
		//	return result
		ExplainSqlResultMARIADB rtn = null;
		//	sqlmap session
		SqlMapSession session = null;
		
		try 
		{
			//	1.open sqlmap session
			session = getSqlMapSession();
		
			//	Standard sql text
			long start = System.currentTimeMillis();
			String strExplainSQL = "EXPLAIN EXTENDED #_SQL_STMT_#";
			// MariaDB's ANALYZE runs the statement itself, not just a plan. Choices: ANALYZE with
			// JSON, plain ANALYZE, EXPLAIN with JSON, or else EXPLAIN EXTENDED.
			if(isUseAnalyze){
				strExplainSQL = "ANALYZE #_SQL_STMT_#";
				if(isJSonResult){
					strExplainSQL = "ANALYZE FORMAT=JSON #_SQL_STMT_#";
				}
			}else if(isJSonResult){
				strExplainSQL = "EXPLAIN FORMAT=JSON #_SQL_STMT_#";
			}
			// The placeholder becomes a single space, so the statement is appended after the
			// prefix with a separator.
			strExplainSQL = strExplainSQL.replace("#_SQL_STMT_#", " ");

			//	2.append SQL statement to explain prefix
			strExplainSQL = new StringBuilder(strExplainSQL).append(sqlStmt).toString();
			
			//	3.do SQL Statement creation
			globalStmt = conn.createStatement();
			
			//	4.do explain
			ResultSet rs = null;
			try {
				//	4-1.set start time
				startTime = System.currentTimeMillis();
				if ((globalStmt.execute(strExplainSQL))) {
					rs = globalStmt.getResultSet();
					rtn = getExplainResult(rs, sqlStmt, timestamp, isJSonResult, isUseAnalyze);
				}
				//	4-2.set end time
				endTime = System.currentTimeMillis();
			} catch (Exception e) {
				throw e;
			} finally {
				// Close failures are ignored so that any exception from execute is the one that
				// propagates.
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
				try {
					if (globalStmt != null) {
						globalStmt.close();
					}
				} catch (SQLException e) {
				}
				// Cleared so that a later call never sees a closed statement.
				globalStmt = null;
			}
	
			System.out.println("Execute explain : " + (System.currentTimeMillis() - start));
		}
		finally
		{
			//	close session(Sql Statement resource release)
			if (session != null) {
				session.close();
			}
		}
		
		return rtn;
	}
	
	/**	result exchange function
	 * @param rs
	 * @param isJSonResult  
	 * @param timestamp 
	 * @param sqlStmt 
	 * @param isUseAnalyze 
	 * 
	 */
	@SuppressWarnings("unchecked")
	private ExplainSqlResultMARIADB getExplainResult(ResultSet rs, 
			String sqlStmt, 
			Timestamp timestamp, 
			boolean isJSonResult, 
			boolean isUseAnalyze) throws Exception {
		ExplainSqlResultMARIADB rtn = null; 
		
		// A null result set gives a null result. When getResultRows returns null, no SqlResult is
		// set.
		if(rs != null){
			rtn = new ExplainSqlResultMARIADB();
			//	ExplainTime set
			rtn.setExplainTime(timestamp);
			//	set Json type
			rtn.setJSonResult(isJSonResult);
			//	set Analyze type
			rtn.setUseAnalyze(isUseAnalyze);
			//	set sql stmt
			rtn.setOriginalSQL(sqlStmt);
			
			List rows = JDBCUtils.getResultRows(rs);
			if(rows != null){
				SqlResult result = new SqlResult();
				result.setData(rows);
				rtn.setResult(result);
			}
		}
		
		return rtn;
	}
	
	/**
	 * @return start time get method 
	 */
	public long getStartTime(){
		return startTime;
	}
	
	/**
	 * @return end time get method
	 */
	public long getEndTime(){
		return endTime;
	}
}
