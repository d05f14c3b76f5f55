package org.zendarex.angelus.explain.tibero.resources.core;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * TIBERO DB 전용 Explain 활용 API Class
 *
 * <p>Explain 수행 관련 시 사용되어지는 class이다.
 * <p>Explain 수행에 대해서 DB data dictionary query를 수행한다.
 *
 */

public class ExplainCoreForTIBERO extends ExplainCore implements ICancelable, IExported {
	
	public static final byte EXPLAIN_RESULT_MAIN			= 0x01;
	public static final byte EXPLAIN_RESULT_OBJECT_CAT		= 0x10;
	/**
	 * (byte) 0xFF is -1 with every bit set, so ALL passes both the MAIN (0x01) and OBJECT_CAT
	 * (0x10) tests in getExplainResult.
	 */
	public static final byte EXPLAIN_RESULT_ALL				= (byte) 0xFF;
	
	/**
	 * Set only while an explain statement runs. It is closed and reset to null whether execute
	 * succeeds or throws.
	 */
	private Statement globalStmt = null;
	
	private long startTime = 0;
	private long endTime = 0;
	
	/**
	 * TIBERO DB 전용 Explain 활용 API Class 생성자
	 * 
	 * @param conn - DB 접속 Connection
	 * @param explainSqlId - Explain query id
	 */
	public ExplainCoreForTIBERO(Connection conn, String explainSqlId) {
		super(conn, explainSqlId, "org/zendarex/angelus/explain/tibero/resources/data/ibatis/config/sqlMapConfigTIBERO.xml");
	}
	
	public ExplainCoreForTIBERO(Connection conn, String explainSqlId, String explainIBatisFile) {
		super(conn, explainSqlId, explainIBatisFile);
	}

	// ICancelable interface method overriding
	// ========================================================================================================
	@Override
	public void cancel() {
	}

	
	/**
	 * PLAN_TABLE Data retrieve 를 위한 Explain Query 수행
	 * 
	 * @param sqlStmt - Explain 실행 대상이 되는 자신의 SQL Statement
	 * @param statementId - Explain 수행을 위한 statement_id
	 * @param planTable - sqlStmt를 위한 plan data를 설정할 plan table
	 * @throws SQLException
	 * @throws Exception
	 */
	public void executeExplain(String sqlStmt, String statementId, String planTable) throws SQLException, Exception {
		SqlMapSession session = null;
		
		try {
			session = getSqlMapSession();
			// Elapsed milliseconds of explainExecute are printed to standard output.
			long st = System.currentTimeMillis();
			explainExecute(sqlStmt, statementId, planTable);
			System.out.println("Execute explain : "  + (System.currentTimeMillis() - st));
		} finally {
			if( session != null ) {
				session.close();
			}
		}
	}


	/**
	 * PLAN_TABLE 데이터 저장을 위한 Explain Query 수행 내부 method
	 * 
	 * @param sqlStmt - Explain 실행 대상이 되는 자신의 SQL Statement
	 * @param statementId - Explain 수행을 위한 statement_id
	 * @param planTable - 설정할 plan table
	 * @throws SQLException
	 * @throws Exception
	 */
	private void explainExecute(String sqlStmt, String statementId, String planTable) throws SQLException, Exception {
		// statementId must not be null, because the replace below throws NullPointerException on
		// it. Example: statementId A'B, planTable MY_PLAN and sqlStmt SELECT 1 FROM DUAL give
		// EXPLAIN PLAN SET STATEMENT_ID = 'A''B'   INTO MY_PLAN FOR  SELECT 1 FROM DUAL.
		String strExplainSQL = "EXPLAIN PLAN SET STATEMENT_ID = '#_STATEMENT_ID_#' #_SET_PLAN_TABLE_# FOR #_SQL_STMT_#";
		StringBuffer paramStr = new StringBuffer(" ");
		
		// With a null planTable no INTO clause is emitted, while getParamMap later reads from
		// PLAN_TABLE.
		if( planTable != null ) {
			paramStr.append(" INTO ");
			paramStr.append(planTable);
		}
		
		// statement_id is placed inside a quoted literal, so single quotes are doubled
		strExplainSQL = strExplainSQL.replace("#_STATEMENT_ID_#", statementId.replace("'", "''"));
		strExplainSQL = strExplainSQL.replace("#_SET_PLAN_TABLE_#", paramStr.toString());
		strExplainSQL = strExplainSQL.replace("#_SQL_STMT_#", " ");
		// The statement is appended after all replacements, so text in sqlStmt that looks like a
		// placeholder is never substituted.
		strExplainSQL += sqlStmt;
		
		
		globalStmt = conn.createStatement();
		
		try {
			// startTime and endTime are set only on success. If execute throws, endTime keeps the
			// value from the previous run.
			startTime = System.currentTimeMillis();
			globalStmt.execute( strExplainSQL );
			endTime = System.currentTimeMillis();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if( globalStmt != null ) {
					globalStmt.close();
				}
			} catch(SQLException e) {}
			
			globalStmt = null;
		}
	}


	/**
	 * Table별 Explain 데이터 record 조회를 위한 Explain Query 수행
	 * 
	 * @param explainResult - Explain 구조 정보를 저장할 object
	 * @param statementId - Explain 수행을 위한 statement_id
	 * @param planTable - plan 데이터가 설정된 plan table
	 * @param resultType - Explain result type 설정
	 * @throws Exception
	 */
	public void getExplainResult(ExplainSqlResultTIBERO explainResult, String statementId, String planTable, byte resultType, HashMap paramMap, Properties properties) throws Exception {
		SqlMapSession session = null;
		
		try {
			session = getSqlMapSession();
			
			getExplainResult(session, explainResult, statementId, planTable, resultType, paramMap, properties);
			
		} finally {
			if( session != null )
				session.close();
		}
	}


	/**
	 * Table별 Explain 데이터 record 조회를 위한 Explain Query 수행 내부 method
	 * 
	 * @param session - ibatis querySession
	 * @param explainResult - Explain 구조 정보를 저장할 object
	 * @param statementId - Explain 수행을 위한 statement_id
	 * @param planTable - sqlStmt를 위한 plan 데이터를 설정할 plan table
	 * @param resultType - Explain result type 설정
	 * @throws Exception
	 */
	private void getExplainResult(SqlMapSession session, ExplainSqlResultTIBERO explainResult, String statementId, String planTable, byte resultType, HashMap paramMap, Properties properties) throws Exception {
		
		SqlResult	result = null;
		// When the caller passes a map, PLAN_TABLE and STATEMENT_ID are put into that same map.
		paramMap = getParamMap(paramMap, statementId, planTable);
		
		if( (resultType & EXPLAIN_RESULT_MAIN) != 0x00 ) {
			
			result = getExplainData(session, paramMap);
			if( result != null ) {
				explainResult.setResult(result);
				
				List rows = result.getRows();
				
				if( rows != null && rows.size() > 0 ) {
					// Only the first row supplies TIMESTAMP and STATEMENT_ID.
					List row = (List) rows.get(0);
					
					Timestamp explainTime = (Timestamp) row.get( result.getColumnIndex("TIMESTAMP") );
					explainResult.setExplainTime( explainTime );
					
					// statementId is reassigned after paramMap was built, so the object queries
					// below still filter by the id passed in.
					statementId = (String) row.get( result.getColumnIndex("STATEMENT_ID") );
					explainResult.setStatementId( statementId );
				}
				
				// Stores the argument, which may be null even though the queries read from
				// PLAN_TABLE in that case.
				explainResult.setPlanTable(planTable);
			}
		}

		
		if( (resultType & EXPLAIN_RESULT_OBJECT_CAT) != 0x00 ) {
			
			// A query with no rows yields null and skips its setter, so any value already in
			// explainResult is kept.
			result = getExplainObjectData(session, paramMap);
			if( result != null ) {
				explainResult.setObjectResult(result);
			}

			result = getExplainIndexData(session, paramMap);
			if( result != null ) {
				explainResult.setIndexResult(result);
			}

			result = getExplainColumnOfIndexData(session, paramMap);
			if( result != null ) {
				explainResult.setColumnIndexesResult(result);
			}
			
		}
	}
	
	private SqlResult getQueryData(SqlMapSession session, String sqlid, HashMap paramMap) throws Exception {
		SqlResult	result = null;
		List		list = null;

		if( session != null && sqlid != null ) {
			try {
				long st = System.currentTimeMillis();
				list = getQueryResult(session, sqlid, paramMap);				
				System.out.println(sqlid + " : " + (System.currentTimeMillis() - st));
			} catch(Exception e) {
				throw e;
			}
		}
		
		// No rows, a null session or a null sqlid all give null rather than an empty SqlResult.
		if( list != null && list.size() > 0 ) {
			result = new SqlResult();
			result.setData(list);
		}
		
		return result;
	}
	
	private SqlResult getExplainData(SqlMapSession session, HashMap paramMap) throws Exception {
		return getQueryData(session, "TIBERO.explain.sql.GetExplainData", paramMap);
	}

	private SqlResult getExplainObjectData(SqlMapSession session, HashMap paramMap) throws Exception {
		return getQueryData(session, "TIBERO.explain.sql.GetExplainObjectData", paramMap);
	}
	
	private SqlResult getExplainIndexData(SqlMapSession session, HashMap paramMap) throws Exception {
		return getQueryData(session, "TIBERO.explain.sql.GetExplainIndexData", paramMap);		
	}
	
	private SqlResult getExplainColumnOfIndexData(SqlMapSession session, HashMap paramMap) throws Exception {
		return getQueryData(session, "TIBERO.explain.sql.GetExplainColumnOfIndexData", paramMap);		
	}
	
	private HashMap getParamMap(HashMap paramMap, String statementId, String planTable) {
		if( paramMap == null ) {
			paramMap = new HashMap();
		}
		
		paramMap.put("PLAN_TABLE", ( planTable == null ) ? "PLAN_TABLE" : planTable );
		
		// A null statementId leaves any STATEMENT_ID already in the map unchanged.
		if( statementId != null ) {
			paramMap.put("STATEMENT_ID", statementId);
		}
		
		return paramMap;
	}
	
	public SqlResult executeXplan(HashMap paramMap) throws Exception {
		SqlMapSession session = null;
		
		try {
			session = getSqlMapSession();
			return executeXplanDisplayCursor(session, paramMap);
			
		} finally {
			if( session != null ) {
				session.close();
			}
		}
	}
	
	/**
	 * The session belongs to the caller and is not closed here. No rows gives null.
	 */
	public SqlResult executeXplanDisplayCursor(SqlMapSession session, HashMap paramMap) throws Exception {
		SqlResult	result = null;
		List		list = null;

		if( session != null ) {
			try {
				list = getQueryResult(session, "TIBERO.explain.sql.GetXplanDisplayCursor", paramMap);
			} catch(Exception e) {
				throw e;
			}
		}
		
		if( list != null && list.size() > 0 ) {
			result = new SqlResult();
			result.setData(list);
		}
		
		return result;
	}
	
	public boolean isExistExplainTable() throws Exception {
		boolean bResult = false;
		
		return bResult;
	}

	/**
	 * Wall-clock milliseconds taken just before the last successful explain execute, or 0 if none
	 * has succeeded.
	 */
	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
