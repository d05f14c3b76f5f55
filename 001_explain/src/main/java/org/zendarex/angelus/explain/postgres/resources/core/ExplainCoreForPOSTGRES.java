/*
 * Runs PostgreSQL EXPLAIN, or EXPLAIN ANALYZE when asked, on a caller-supplied SQL text over the
 * connection held by the ExplainCore superclass, and wraps the plan rows it returns in an
 * ExplainSqlResultPOSTGRES. executeExplain opens a SqlMapSession from the superclass and builds
 * the explain statement. It runs that statement through a Statement kept in a field, then hands
 * the result set to getExplainResult, which copies the rows into a SqlResult. The statement is
 * closed and the field cleared before the method returns. Start and end times are stored in fields
 * that getStartTime and getEndTime read afterwards.
 */
package org.zendarex.angelus.explain.postgres.resources.core;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainCoreForPOSTGRES extends ExplainCore implements ICancelable, IExported{
	/** Explain결과 MAIN 결과*/
	public static final byte EXPLAIN_RESULT_MAIN = 1;
	/** Explain결과 오브젝트 카테고리 */
	public static final byte EXPLAIN_RESULT_OBJECT_CAT = 1 << 4;
	/** Explain결과 모두 */
	public static final byte EXPLAIN_RESULT_ALL = (byte)0xFF;
	
	private Statement globalStmt = null;
	
	
	private long startTime = 0;
	private long endTime = 0;
	
	/**
	 * 생성자 
	 * @param conn
	 * @param explainSqlId
	 */
	public ExplainCoreForPOSTGRES(Connection conn, String explainSqlId){
		// Passes a fixed classpath location of the iBatis SQL map config to the superclass.
		super(conn, explainSqlId, "org/zendarex/angelus/explain/postgres/resources/data/ibatis/config/sqlMapConfigPOSTGRES.xml");
	}
	
	/**
	 * 
	 * @param conn
	 * @param explainSqlId
	 * @param explainIBatisFile
	 */
	public ExplainCoreForPOSTGRES(Connection conn, String explainSqlId, String explainIBatisFile){
		super(conn, explainSqlId, explainIBatisFile);
	}
	
	public void cancel() {
	}


	/**
	 * 계획정보를 실행한다.
	 * @return Explain결과<br> Null이 반환될수 있으니 반드시 Null 처리를 해야한다.
	 * @throws SQLException
	 * @throws Exception
	 */
	public ExplainSqlResultPOSTGRES executeExplain(String sqlStmt, Timestamp timestamp, boolean isUseAnalyze) throws SQLException, Exception{
		ExplainSqlResultPOSTGRES rtn = null; 
		SqlMapSession session = null;
		try{
			session = getSqlMapSession();
			
			// Postgre 정보 수집
			long start = System.currentTimeMillis();				
			
			String strExplainSQL = "EXPLAIN #_SQL_STMT_#";
			if(isUseAnalyze)
				strExplainSQL = "EXPLAIN ANALYZE #_SQL_STMT_#";
			// The placeholder becomes a single space and the SQL is appended unchanged, so "select
			// 1" with analyze gives "EXPLAIN ANALYZE  select 1".
			strExplainSQL = strExplainSQL.replace("#_SQL_STMT_#", " ");
			strExplainSQL += sqlStmt;

			globalStmt = conn.createStatement();
			
			ResultSet rs = null;
			try{
				startTime = System.currentTimeMillis();	
				
				// SQL 실행
	            if(globalStmt.execute(strExplainSQL)){
	            	rs = globalStmt.getResultSet();
	            	rtn = getExplainResult(rs, sqlStmt, timestamp, isUseAnalyze);
	            }
	            
	            // Reached only when execution succeeds, so after an exception endTime keeps its
	            // earlier value.
	            endTime = System.currentTimeMillis();
	            
			}catch(Exception e){
				throw e;
			}finally{
				// Close failures are swallowed so they cannot replace the exception being thrown
				// or discard the result.
				try{if(rs != null) rs.close();}catch(SQLException e){}
				try{if(globalStmt != null) globalStmt.close();}catch(SQLException e){}
				globalStmt = null;
			}
			
			// This elapsed time spans statement creation through close, which is wider than the
			// startTime to endTime window.
			System.out.println("Execute explain : "+(System.currentTimeMillis() - start));				
		}finally{
			if(session != null) session.close();
		}			
		return rtn;
	}
	
	
	/**
	 * 
	 * @param rs
	 * @param sqlStmt
	 * @param timestamp
	 * @param isUseAnalyze
	 * @return
	 * @throws Exception
	 */
	private ExplainSqlResultPOSTGRES getExplainResult(ResultSet rs, String sqlStmt, Timestamp timestamp, boolean isUseAnalyze) throws Exception{	
		
		ExplainSqlResultPOSTGRES rtn = null;
		
		// A null result set yields a null result rather than an empty one.
		if(rs != null){
			rtn = new ExplainSqlResultPOSTGRES();
			
			// 1. Explain수행시간
			rtn.setExplainTime(timestamp);
			
			// 2. ANALYZE  사용, 여부
			rtn.setUseAnalyze(isUseAnalyze);
			
			// 3. SqlText
			rtn.setOriginalSQL(sqlStmt);

			// 4. 결과 ROW 정보
			@SuppressWarnings("unchecked")
			List rows = JDBCUtils.getResultRows(rs);
			
			// When no rows come back, the result field stays unset; otherwise setResult stores a
			// clone whose Clob values are converted to strings.
			if(rows != null){
				SqlResult result = new SqlResult();
				result.setData(rows);
				rtn.setResult(result);
			}
		}
		return rtn;
	}

	/**
	 * 시작시간 반환
	 * @return
	 */
	public long getStartTime() {
		// Milliseconds from System.currentTimeMillis, or 0 until an explain has run.
		return startTime;
	}


	/**
	 * 종료시간 반환
	 * @return
	 */
	public long getEndTime() {
		return endTime;
	}

}
