/*
 * Runs Oracle EXPLAIN PLAN for a caller's SQL and reads the plan back through named iBATIS
 * statements. executeExplain builds the EXPLAIN PLAN text and runs it on the inherited connection.
 * getExplainResult then queries the plan table by plan table name and statement id, and fills an
 * ExplainSqlResultORA according to a bit mask. executeXplan fetches formatted plan text, either
 * from stored plan rows or from a cursor. Every public entry point opens its own SqlMapSession and
 * closes it in finally, and startTime and endTime reflect the most recent explain run.
 */
package org.zendarex.angelus.explain.oracle.resources.core;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.ParsedInfo;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.PlanInfo;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.QBlockSubItem;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.SqlParsedQBlockModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;

/**
 * Oracle DBMS 에 적합한 exaplain 기능을 제공하는 클래스
 * @see org.zendarex.develop.framework.common.interfaces.ICancelable
 * @see org.zendarex.base.interfaces.IExported
 */
public class ExplainCoreForORACLE extends ExplainCore implements ICancelable, IExported {

	/**
	 * Bit flags for the resultType argument of getExplainResult: MAIN selects the plan rows,
	 * OBJECT_CAT selects the object, index and index-column queries, and ALL sets every bit so
	 * both groups run; 0x11 would run both as well.
	 */
	public static final byte EXPLAIN_RESULT_MAIN         = 0x01;
	public static final byte EXPLAIN_RESULT_OBJECT_CAT   = 0x10;
	public static final byte EXPLAIN_RESULT_ALL          = (byte)0xFF;
	
	/**
	 * Assigned only inside explainExecute and reset to null in its finally, so it is non-null only
	 * while an EXPLAIN PLAN is executing.
	 */
	private Statement          globalStmt = null;
	
	/**
	 * Millisecond timestamps around the statement execute; if execute throws, startTime is updated
	 * but endTime keeps its previous value.
	 */
	private long               startTime = 0;
	private long               endTime = 0;
	
	/**
	 * 생성자 함수
	 * @param conn explain 명령을 수행할 타겟 데이터 원본
	 */
	public ExplainCoreForORACLE(Connection conn, String explainSqlId){
	    // Uses the Oracle sqlMap configuration on the classpath; the second constructor lets the
	    // caller pass a different iBATIS file.
	    super(conn, explainSqlId, "org/zendarex/angelus/explain/oracle/resources/data/ibatis/config/sqlMapConfigORA.xml");
	}
	
    public ExplainCoreForORACLE(Connection conn, String explainSqlId, String explainIBatisFile){
        super(conn, explainSqlId, explainIBatisFile);
    }
	
	public void cancel(){
		
	}
	
	/**
	 * explain 명령을 실행한다. explain 결과는 exaplain result 테이블에 삽입되며 실행이 실패한 경우 에러를 발생한다.
	 * @throws Exception 지정한 이유로 인해 실행이 실패한 경우 발생한다. 
	 */
    public void executeExplain(String sqlStmt, String timestamp,String planTable) throws SQLException, Exception {
        
        SqlMapSession session = null;
        try {
            // The session is closed in finally whether or not the explain throws.
            session = getSqlMapSession();
            long startTiem = System.currentTimeMillis();
            // The timestamp argument becomes the STATEMENT_ID of the plan rows, which is the key
            // getExplainResult later filters on.
            explainExecute(sqlStmt, timestamp,planTable);            
            System.out.println("Execute explain : " + (System.currentTimeMillis() - startTiem));            
        } finally {
            if(session != null) { session.close(); }
        }

        
    }
	
	/**
	 * Fills the template by text substitution; for statementId "a'b", planTable "MY_PLAN" and
	 * sqlStmt "SELECT 1 FROM DUAL" it yields EXPLAIN PLAN SET STATEMENT_ID = 'a''b' INTO MY_PLAN
	 * FOR SELECT 1 FROM DUAL, with a few extra spaces that the SQL parser ignores.
	 */
	private void explainExecute(String sqlStmt, String statementId, String planTable) throws SQLException, Exception {
	    
	    String strExplainSQL = "EXPLAIN PLAN SET STATEMENT_ID = '#_STATEMENT_ID_#' #_SET_PLAN_TABLE_# FOR #_SQL_STMT_#";
	    
	    // Starting with a space means a null planTable leaves only blanks in place of the INTO
	    // clause, so Oracle writes to its default PLAN_TABLE.
	    StringBuffer paramStr = new StringBuffer(" ");
	    if (planTable != null) {
	        paramStr.append(" INTO ");
	        paramStr.append(planTable);
	    }
	        
	    // statement id 는 문자열 리터럴 안에 들어가므로 작은따옴표를 이스케이프한다.
	    strExplainSQL = strExplainSQL.replace("#_STATEMENT_ID_#", statementId.replace("'", "''"));
	    strExplainSQL = strExplainSQL.replace("#_SET_PLAN_TABLE_#", paramStr.toString());
	    // The SQL placeholder is blanked and the statement appended afterwards, so
	    // placeholder-like text inside sqlStmt is never touched by the replace calls.
	    strExplainSQL = strExplainSQL.replace("#_SQL_STMT_#", " ");
	    strExplainSQL += sqlStmt;
	    
	    // conn is the connection handed to the constructor and kept by ExplainCore; the statement
	    // is stored in the field so it is reachable while it runs.
	    globalStmt = conn.createStatement();
	    try{
	        startTime = System.currentTimeMillis();
	        globalStmt.execute(strExplainSQL);
	        endTime = System.currentTimeMillis();
	    }catch(Exception e){	        
	        // Rethrown unchanged; the finally block still closes the statement.
	        throw e;
	    }finally{
	        try{
	            if(globalStmt != null){
	                // Errors from close are swallowed so they cannot replace the outcome of the
	                // execute, and the field is cleared either way.
	                globalStmt.close();		    	
		        }
		    }catch(SQLException e){	    		
			}
	        globalStmt = null;		    
	    }	        
	}
    
    
    public void getExplainResult(ExplainSqlResultORA explainResult, String statementId, String planTable, byte resultType, HashMap paramMap, Properties properties) throws Exception {
        
        SqlMapSession session = null;
        try {
            session = getSqlMapSession();
            getExplainResult(session, explainResult, statementId, planTable, resultType, paramMap, properties);
        } finally {
            if (session != null) { session.close(); }
        }
    }	
	
	private void getExplainResult(SqlMapSession session,ExplainSqlResultORA explainResult, String statementId, String planTable, byte resultType, HashMap paramMap, Properties properties) throws Exception {
	    
	    SqlResult result = null;
	    // When the caller passes a map, PLAN_TABLE and STATEMENT_ID are written into that same
	    // map, and every query below shares it.
	    paramMap = this.getParamMap(paramMap, statementId, planTable);
      
	    if( (resultType & EXPLAIN_RESULT_MAIN) != 0 ){	            
	        result = this.getExplainData(session, paramMap);
	        if( result != null ){
	            explainResult.setResult(result);
	            List rows = result.getRows();
	            // Only the first row is read for TIMESTAMP and STATEMENT_ID; the id read back
	            // replaces the local variable, but paramMap already holds the original id for the
	            // later queries.
	            if( rows != null && rows.size() > 0 ){ //ora는 statement id 가 1개의 결과값을 가진다.(be careful!!)
	                List row = (List)rows.get(0);
	                Timestamp explainTime = (Timestamp)row.get(result.getColumnIndex("TIMESTAMP"));
	                explainResult.setExplainTime(explainTime);
	                statementId = (String)row.get(result.getColumnIndex("STATEMENT_ID"));
	                explainResult.setStatementId(statementId);
	            }
	            
	            // The plan table name is recorded whenever plan rows came back, even if that list
	            // is empty.
	            explainResult.setPlanTable(planTable);
	        }
	    }
	    // Tested independently of the MAIN bit, so with only OBJECT_CAT set setResult is never
	    // called.
	    if( (resultType & EXPLAIN_RESULT_OBJECT_CAT) != 0 ){
	        
	        // A null result means no rows, and the matching field on explainResult is left as it
	        // was.
	        result = this.getExplainObjectData(session, paramMap);
	        if( result != null ){	                
	            explainResult.setObjectResult(result);
	        }
	            
	        result = this.getExplainIndexData(session, paramMap);
	        if( result != null ){	                
	            explainResult.setIndexResult(result);
	        }
	            
	        result = this.getExplainColumnOfIndexData(session, paramMap);
	        if( result != null ){
	            explainResult.setColumnIndexesResult(result);
	        }
	        
	    }
	}
	
	
	/**
	 * Combines the parsed AST with the plan rows. For each item whose plan object_instance is -1,
	 * it counts select sequences in the view source and stores the count on the item's AST node;
	 * it then calls updateChangedSeq. Any exception is printed, and the model is returned in
	 * whatever state it reached.
	 */
	private SqlParsedQBlockModel getSqlParsedQBlockModel(SqlMapSession session, String sql,  ExplainSqlResultORA explainResult){
		
		SqlParsedQBlockModel model = new SqlParsedQBlockModel(); 
		
		try{			
			
		model.update(explainResult.getSqlParsedAST(), explainResult.getResult()); 
		
		List<QBlockSubItem> items = model.getQBlockSubItems();

		int select_seq_cnt = 0;			
		if( items != null && items.size()>0 ){
		
			for(int i=0;i<items.size();i++){
				
				items.get(i).getParsedInfo();
				PlanInfo planInfo = items.get(i).getPlanInfo();
				
				// Only these items are expanded; items with a positive count but a null AST node
				// are skipped.
				if( planInfo.getObject_instance() == -1 ){					
					select_seq_cnt = getSelect_seq(session,items.get(i));
					if( select_seq_cnt > 0){
						Node node = items.get(i).getAstNode();
						if( node != null)
							node.setData(new Integer(select_seq_cnt));
					}
				}
			}
			
			model.updateChangedSeq();
			
		}
		
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return model;
	}
	
	
	/**
	 * Looks up the view source for the item's owner and object, parses it, and takes that model's
	 * select_seq. It then adds the counts of nested items whose object_instance is -1,
	 * recursively. For example, a view with select_seq 2 holding one such item whose own view
	 * gives 1 returns 3. With no source found the result is 0.
	 */
	private int getSelect_seq(SqlMapSession session,QBlockSubItem item) throws Exception{
		
		ParsedInfo parsedInfo = item.getParsedInfo();
		item.getPlanInfo();
			
		String owner = parsedInfo.getOwner();
		String object_name = parsedInfo.getObject_name();			
		int select_seq_cnt = 0;
		
		HashMap map = new HashMap();
		// Owner is optional and sent upper-cased; object_name must not be null, because
		// toUpperCase on it would throw.
		if( owner != null )
			map.put("OWNER", owner.toUpperCase());
		map.put("OBJECT", object_name.toUpperCase());
			
		String viewSrc = getViewSourceForQBlockFind(session, map);
		System.out.println("viewSrc : " + viewSrc);
			
		if( viewSrc != null && viewSrc.length() > 0){
			
			ISQLParser parser = ParserFactory.getSqlParser(3);
			AST ast = parser.parse(viewSrc);				
			
			SqlParsedQBlockModel model = new SqlParsedQBlockModel();
			// Null plan rows: only the view text is analysed here.
			model.update(ast, null);
			select_seq_cnt = model.getSelect_seq();
		
			List<QBlockSubItem> items = model.getQBlockSubItems();
			if( items != null ){
				for(int i=0;i<items.size();i++){
					PlanInfo tempPlanInfo = items.get(i).getPlanInfo();
					if( tempPlanInfo.getObject_instance() == -1 ){
						
						select_seq_cnt+= getSelect_seq(session, items.get(i));						
					}
						
						
				}
			}				
		}
		return select_seq_cnt;		
	}
	
	
	
	
	/**
	 * explain result 테이블로부터 exaplain 결과를 가져온다.
	 */
	private void getExplainResultWithoutCriteria(SqlMapSession session,ExplainSqlResultORA explainResult, String statementId, String planTable, HashMap paramMap) throws Exception {
	    
	    SqlResult result = null;
	    // Same steps as getExplainResult with every result bit set, except that it never calls
	    // setPlanTable.
	    paramMap = this.getParamMap(paramMap, statementId, planTable);
	    
	    result = this.getExplainData(session, paramMap);
	    if( result != null ){
	        explainResult.setResult(result);
	        List rows = result.getRows();
	        if( rows != null && rows.size() > 0 ){ //ora는 statement id 가 1개의 결과값을 가진다.(be careful!!)
	            List row = (List)rows.get(0);
	            Timestamp explainTime = (Timestamp)row.get(result.getColumnIndex("TIMESTAMP"));
	            explainResult.setExplainTime(explainTime);
	            statementId = (String)row.get(result.getColumnIndex("STATEMENT_ID"));
	            explainResult.setStatementId(statementId);
	        }
	    }
	        
	    result = this.getExplainObjectData(session, paramMap);
	    if( result != null ){	                
	        explainResult.setObjectResult(result);
	    }
	        
	    result = this.getExplainIndexData(session, paramMap);
	    if( result != null ){	                
	        explainResult.setIndexResult(result);
	    }
	        
	    result = this.getExplainColumnOfIndexData(session, paramMap);
	    if( result != null ){
	        explainResult.setColumnIndexesResult(result);
	    }
	}
	
	/**
	 * Runs one named statement and wraps a non-empty list in a SqlResult; it returns null when
	 * session or sqlid is null or no rows come back, which callers treat as "nothing to set".
	 */
	private SqlResult getQueryData(SqlMapSession session,String sqlid, HashMap paramMap) throws Exception {
	    
	    SqlResult result = null;
	    List list = null;
	    
        if(session != null && sqlid != null){
            try {
                long startTime = System.currentTimeMillis();
                list = getQueryResult(session, sqlid, paramMap);
                // Prints the statement id with its elapsed milliseconds.
                System.out.println(sqlid + " : " + (System.currentTimeMillis() - startTime));                                
            }
            catch (Exception e) { throw e; }
        }

        if( list != null && list.size() > 0){
			result = new SqlResult();				
			result.setData(list);
		}
        
        return result;
	}	
	
	private SqlResult getExplainData(SqlMapSession session,  HashMap paramMap) throws Exception {        
	    // Each of these helpers differs only in the Oracle sqlMap statement id it runs.
	    return this.getQueryData(session, "ORA.explain.sql.GetExplainData", paramMap);
	}
	
	private SqlResult getExplainObjectData(SqlMapSession session, HashMap paramMap) throws Exception {
        return this.getQueryData(session, "ORA.explain.sql.GetExplainObjectData", paramMap);
        
    }
	
	private SqlResult getExplainIndexData(SqlMapSession session, HashMap paramMap) throws Exception {
        return this.getQueryData(session, "ORA.explain.sql.GetExplainIndexData", paramMap);
    }
	
	private SqlResult getExplainColumnOfIndexData(SqlMapSession session, HashMap paramMap) throws Exception {
        return this.getQueryData(session, "ORA.explain.sql.GetExplainColumnOfIndexData", paramMap);
    }
	
	private HashMap getParamMap(HashMap paramMap, String statementId, String planTable){
	    if( paramMap == null )
	        paramMap = new HashMap();
	    // PLAN_TABLE defaults to the literal name PLAN_TABLE; STATEMENT_ID is put only when
	    // non-null, so a value left in a reused map stays in effect.
	    paramMap.put("PLAN_TABLE", planTable == null ? "PLAN_TABLE" : planTable );	    
	    if( statementId != null )
	        paramMap.put("STATEMENT_ID", statementId);
	    
	    return paramMap;
	}
	
	public SqlResult executeXplan(String planTable, String statementId, boolean isDisplayOnly, HashMap paramMap) throws Exception {
	    
	    SqlMapSession session = null;
        try {
            session = getSqlMapSession();
            // Wrapper that owns the session for a single call.
            return executeXplan(session, planTable, statementId, isDisplayOnly, paramMap);
        } finally {
            if( session != null ) { session.close(); }
        }
	}
	
	public SqlResult executeXplan(SqlMapSession session, String planTable, String statementId, boolean isDisplayOnly, HashMap paramMap) throws Exception {
	    
	    SqlResult result = null;
	    // Display mode reads stored plan rows by plan table and statement id; otherwise the cursor
	    // query runs with the caller's paramMap alone, and planTable and statementId are ignored.
	    if( isDisplayOnly ){
	        result = this.executeXplanDisplay(session, planTable, statementId, paramMap);
	    }else{
	        result = this.executeXplanDisplayCursor(session, paramMap);
	    }
        
        return result;
	}

	public SqlResult executeXplanDisplay(SqlMapSession session, String planTable, String statementId, HashMap paramMap) throws Exception {
	    SqlResult result = null;
	    List list = null;	    
	    // Same null-on-empty contract as getQueryData, without the timing output.
	    paramMap = this.getParamMap(paramMap, statementId, planTable);
	    
	    if( session != null ){
			try{
					list = getQueryResult(session, "ORA.explain.sql.GetXplanDisplay", paramMap);				
			}catch(Exception e){
				throw e;
			}
		}		
	    if( list != null && list.size() > 0){
			result = new SqlResult();				
			result.setData(list);
		}
	    return result;
	}
	
	public SqlResult executeXplanDisplayCursor(SqlMapSession session, HashMap paramMap) throws Exception {
	    SqlResult result = null;
	    List list = null;	    	    
	    if( session != null ){
			try{
			    // paramMap is passed through unchanged and may be null.
			    list = getQueryResult(session, "ORA.explain.sql.GetXplanDisplayCursor", paramMap);				
			}catch(Exception e){
				throw e;
			}			
		}	    
	    if( list != null && list.size() > 0 ){
			result = new SqlResult();				
			result.setData(list);
		}
	    return result;
	}	
	
	public boolean isExistExplainTable() throws Exception {
	    //TODO 구현 필요.
	    boolean bResult = true;
	    
	    return bResult;
	}
	

	/**
	 * @return long startTime return.
	 */
	public long getStartTime() {
		// Set at the start of the last EXPLAIN PLAN execute.
		return startTime;
	}

	/**
	 * @return long endTime return.
	 */
	public long getEndTime() {
		// Set only when the last EXPLAIN PLAN execute completed without an exception.
		return endTime;
	}	
	
	/**
	 * Returns SQL_TEXT from the first row of the view-source query, or null when the session is
	 * null or no rows match.
	 */
	private String getViewSourceForQBlockFind(SqlMapSession session, HashMap paramMap) throws Exception {
		
		SqlResult result = null;
	    List list = null;
	    
	    String view_src = null;
	    	    
	    if( session != null ){
			try{
			    list = getQueryResult(session, "ORA.explain.sql.GetViewSourceForQblockFind", paramMap);				
			}catch(Exception e){
				throw e;
			}			
		}	    
	    if( list != null && list.size() > 0 ){
			result = new SqlResult();				
			result.setData(list);
			
			// Reads back the list just stored; each row is expected to be a HashMap keyed by
			// column name, or the cast fails.
			List rows = (List)result.getData();
			
			if( rows != null && rows.size() > 0){
				HashMap map = (HashMap)rows.get(0);
				view_src = (String)map.get("SQL_TEXT");
			}			
		}	    
	    
	    return view_src;
	}	
	
	
}
