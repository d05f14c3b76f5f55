/*
 * Runs Oracle explain-plan and xplan requests for SQL from the workspace, over a connection handed
 * in through setConnection. Each public entry point checks that connection out of the
 * ConnectionInfo, builds a fresh ExplainCoreForORACLE for it and the workspace schema, gathers
 * parameters from the connection info, and records failures in the returned result object instead
 * of throwing them. Explain runs label their plan rows with a statement id read from the database
 * clock, and the optional xplan step reuses that id. While an explain runs, a Timer with
 * ElapsedTimer posts the elapsed time, measured from executeTime.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.oracle;

import com.ibatis.common.jdbc.exception.NestedSQLException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.oracle.resources.core.ExplainCoreForORACLE;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlExecuteForXplanAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;

public class ExplainSqlForORACLE extends ExplainSql implements ICancelable {

	/**
	 * Workspace schema handed to every ExplainCoreForORACLE built here.
	 */
	private String schema = null;
	/**
	 * Plan table name from the connection info, passed to both the explain and the xplan calls.
	 */
	private String planTable = null;
	
	/**
	 * Checked between steps; when true the method throws InterruptedException, which its own
	 * generic catch stores in the result.
	 */
	private boolean isCancel = false;
	/**
	 * Start time in milliseconds, written on the calling thread and read by ElapsedTimer on the
	 * timer thread.
	 */
	private long executeTime = 0L;

	/**
	 * Rebuilt by each public call; xplanExecute relies on the caller having set it first.
	 */
	private ExplainCoreForORACLE explainRes = null;
	/**
	 * May be null; passed through to getExplainResult, and executeDynamic creates it when it has a
	 * PROGRAM tag to store.
	 */
	private Properties properties = null;
	/**
	 * Must be set through setConnection first; while it is null every public method returns an
	 * empty result without touching the database.
	 */
	private Connection connection = null;
	
  /**
   * @param connInfo
   */
  public ExplainSqlForORACLE(ConnectionInfo connInfo) {
	  super(connInfo);
	  // The cast requires an Oracle connection info, so any other ConnectionInfo subtype fails
	  // here with ClassCastException.
	  schema = ((ConnectionInfoORACLE)connInfo).getSQLWorkspaceSchema();
	  planTable = ((ConnectionInfoORACLE)connInfo).getPlanTable();
  }
  
  public ExplainSqlForORACLE(ConnectionInfo connInfo, Properties properties) {
	  super(connInfo);
	  this.properties = properties;
	  schema = ((ConnectionInfoORACLE)connInfo).getSQLWorkspaceSchema();
	  planTable = ((ConnectionInfoORACLE)connInfo).getPlanTable();
  }
  

	public void cancel()
	{
	}


  
  /**
   * Execute xplan for only execution
   * @param sqlStmt
   * @param xplanParam
   * @return xplan result
   * @throws Exception
   */
  public SqlResult executeXplan(String statementId, String sqlStmt, HashMap xplanParam) throws Exception {
    SqlResult sqlResult = new SqlResult();
  	PluginInstance pluginInstance = PluginInstance.getInstance();

  	if (connection != null) {
      try {
        pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Xplan_Executing + "...");
        connInfo.checkOut(connection);

        explainRes = new ExplainCoreForORACLE(connection, schema);
        
        // Cloned so that getParameterMap and the FORMAT entry added in xplanExecute do not change
        // the caller's map; HashMap.clone is shallow, so the values themselves are shared.
        HashMap paramMap = (HashMap)xplanParam.clone(); 
        
        connInfo.getParameterMap(paramMap);

        // The caller's statementId must match plan rows written under that id by an earlier
        // explain.
        sqlResult = xplanExecute(statementId, sqlStmt, paramMap);
        
      } catch(NestedSQLException nse) {

  			nse.printStackTrace();
        // A NestedSQLException is stored through setData with its cause, not through setException
        // as the other failures are.
        sqlResult.setData(nse.getCause());        
      } catch(SQLException se) {

        se.printStackTrace();
        
        sqlResult.setException(se);
      } catch(Exception e) {

        e.printStackTrace();
        
        sqlResult.setException(e);
      } finally {
        // Runs even when the xplan fails, so every checkOut above is matched by a checkIn.
        connInfo.checkIn(connection);

        pluginInstance.doneProgress(this);
      }
  	}        
		
		return sqlResult;
  }
  


  /**
	 * Execute explain to dynamic sql
   * @param sqlStmt
   * @param isWithXPlan
   * @return explain result
   * @throws Exception
   */
  public ExplainSqlResultORA executeDynamic(String sqlStmt, boolean isWithXPlan) throws Exception {

		ExplainSqlResultORA explainResult = new ExplainSqlResultORA();
  	PluginInstance pluginInstance = PluginInstance.getInstance();

    Timer timer = null;

    if (connection != null) {
    	try {
        pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");
    		
      	connInfo.checkOut(connection);

        // Set before the timer starts, so the first tick already sees a positive elapsed time.
        executeTime = System.currentTimeMillis();

        timer = new Timer("Explain Timer");

        // First tick after 100 ms, then every 100 ms on the Timer's own thread until the finally
        // block cancels it.
        timer.schedule(new ElapsedTimer("Explain Executing..."), 100,100);
        explainRes = new ExplainCoreForORACLE(connection, schema);

        if (isCancel)
          throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);

        // Digits from year down to fractional seconds taken from the database clock; if that query
        // fails the id is null and the explain still runs with it.
        String statementId = getTimestampForString(connection);

        explainRes.executeExplain(sqlStmt, statementId, planTable);

        //
        //	Statement Original SQL
        //
        explainResult.setOriginalSQL(sqlStmt);
        
        //
        //	Evaluate AST tree
        //
        try {
        	// A parse failure is not fatal: the AST stays null and the plan result is still filled
        	// in below.
        	ISQLParser parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());

        	org.zendarex.sql.parser.sql.core.ast.AST ast = parser.parse(sqlStmt);
            if (ast != null) { // Parsing success
            	explainResult.setSqlParsedAST(ast);
            }
        } catch (Exception e) { // Parsing Fail
        	explainResult.setSqlParsedAST(null);
        	e.printStackTrace();
        }

        HashMap paramMap = new HashMap();
        connInfo.getParameterMap(paramMap);
        
        // Pass the SQL tag of the statement on as the program name
        String sqlTag = null;
        // The tag is looked up only when SQLIDInfo finds an SQL id in the statement text.
        if (SQLIDInfo.getSQLIDfromSql(sqlStmt) != null) {
          SQLIDInfo sqlIdInfo = new SQLIDInfo(sqlStmt);
          sqlTag = sqlIdInfo.getSqlTag();
        }
      
        if (sqlTag != null ) {
          // The tag is written into the shared properties and stays there for later calls on this
          // instance. When no properties were given, a new set is created for it.
          if (properties == null) {
            properties = new Properties();
          }
          properties.put("PROGRAM", sqlTag);
        }

        explainRes.getExplainResult(explainResult, statementId, planTable, (byte) -1, paramMap, properties);

        if (isWithXPlan) {
          // The xplan step runs only when the explain core recorded both a start and an end time;
          // otherwise no xplan result is set.
          if (explainRes.getStartTime() != 0 && explainRes.getEndTime() != 0) {

    				// Shares paramMap with the explain call, so the FORMAT entry xplanExecute adds
    				// is written into this same map.
    				SqlResult sqlResult = xplanExecute(statementId, sqlStmt, paramMap);
              explainResult.setXplanResult(sqlResult);
          }
        }
      } catch(NestedSQLException nse) {

  			nse.printStackTrace();
        explainResult.setData(nse.getCause());        
      } catch(SQLException se) {

        se.printStackTrace();
        
        explainResult.setException(se);
        
        // A recoverable SQL error means the connection should be renewed before it is reused, so
        // it is reset before the check-in in finally.
        if (se instanceof SQLRecoverableException) {
          connInfo.resetConnection(connection);
        }
      } catch(Exception e) {

        e.printStackTrace();
        
        explainResult.setException(e);
      } finally {
        connInfo.checkIn(connection);
        // The timer is still null when the failure came before it was created.
        if (timer != null) {
          timer.cancel();
        }
        pluginInstance.doneProgress(this);
      }
    }        
    
    return explainResult;
  }

  /**
   * Execute explain to dynamic sql
   * @param sqlStmt
   * @return explain result
   * @throws Exception
   */
  public ExplainSqlResultORA executeDynamicSimple(String sqlStmt) throws Exception {

    ExplainSqlResultORA explainResult = new ExplainSqlResultORA();
    PluginInstance pluginInstance = PluginInstance.getInstance();

    Timer timer = null;

    if (connection != null) {
    	try {
        pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");
    		
      	connInfo.checkOut(connection);

        executeTime = System.currentTimeMillis();

        timer = new Timer("Explain Timer");

        timer.schedule(new ElapsedTimer("Explain Executing..."), 100,100);
        explainRes = new ExplainCoreForORACLE(connection, schema);

        if (isCancel)
          throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);

        String statementId = getTimestampForString(connection);
        
        explainRes.executeExplain(sqlStmt, statementId, planTable);

        // Unlike executeDynamic, this variant checks for cancel again after the explain, skips the
        // xplan step, adds no PROGRAM tag and does not reset the connection on recoverable errors.
        if (isCancel)
          throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);

        HashMap paramMap = new HashMap();
        connInfo.getParameterMap(paramMap);

        //
        //	Statement Original SQL
        //
        explainResult.setOriginalSQL(sqlStmt);
        
        //
        //	Evaluate AST tree
        //
        try {
        	ISQLParser parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());

        	org.zendarex.sql.parser.sql.core.ast.AST ast = parser.parse(sqlStmt);
            if (ast != null) { // Parsing success
            	explainResult.setSqlParsedAST(ast);
            }
        } catch (Exception e) { // Parsing Fail
        	explainResult.setSqlParsedAST(null);
        	e.printStackTrace();
        }

        explainRes.getExplainResult(explainResult, statementId, planTable, (byte) 1, paramMap, properties);
        
      } catch(NestedSQLException nse) {

  			nse.printStackTrace();
        explainResult.setData(nse.getCause());        
      } catch(SQLException se) {

        se.printStackTrace();
        
        explainResult.setException(se);
      } catch(Exception e) {

        e.printStackTrace();
        
        explainResult.setException(e);
      } finally {
	      if (connection != null) {
	        connInfo.checkIn(connection);
	      }

	      if (timer != null)
	        timer.cancel();
	      
	      pluginInstance.doneProgress(this);
      }
  	}        
    
    return explainResult;
  }


  private SqlResult xplanExecute(String statementId, String sql, HashMap paramMap) throws Exception {
    
    SqlResult sqlResult = null;
    
    // Returns null for any connection info that is not Oracle.
    if (connInfo instanceof ConnectionInfoORACLE) {
      ConnectionInfoORACLE connInfoORA = (ConnectionInfoORACLE)connInfo;
      
      boolean isDisplayOnly = false;

      String display = connInfoORA.getXplanDisplay();

      // A missing setting counts as DISPLAY; any other value, in any letter case, makes the
      // statement run first.
      if (display == null)
        display = "DISPLAY";

      if (display.equalsIgnoreCase("DISPLAY"))
        isDisplayOnly = true;

      String format = connInfoORA.getXplanFormat();

      // A null or blank format such as "  " falls back to "typical".
      if (format != null && format.trim().length() > 0)
        paramMap.put("FORMAT", format);
      else 
        paramMap.put("FORMAT", "typical");
        
      boolean isException = false;

      // Without a SQL_ID the statement has to be run before its plan can be displayed
      if (!isDisplayOnly) {
        // When the map already holds SQL_ID, nothing is executed; otherwise any exception from the
        // run skips the xplan, and null is returned.
        if (paramMap == null || (paramMap != null && !paramMap.containsKey("SQL_ID"))) {
           if (executeSqlRunOnly(sql) != null) {
            isException = true;
          }
        }
      }      
        
      if (!isException) {
  
		    sqlResult = explainRes.executeXplan(planTable, statementId, isDisplayOnly, paramMap);
      }
    }

    return sqlResult; 

  }

  public ExplainSqlResultORA getExplainResultByExplainTime(Timestamp explainTimeStamp, String statementId, String planTable) throws Exception {

	    ExplainSqlResultORA explainResult = new ExplainSqlResultORA();
	    PluginInstance pluginInstance = PluginInstance.getInstance();

	    Timer timer = null;

	    if (connection != null) {	    	
	      try {
	        pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");
	    		
	      	connInfo.checkOut(connection);

	        executeTime = System.currentTimeMillis();

	        timer = new Timer("Explain Timer");

	        timer.schedule(new ElapsedTimer("Explain Executing..."), 100,100);
	
	        explainRes = new ExplainCoreForORACLE(connection, schema);

	        HashMap paramMap = new HashMap();
	        connInfo.getParameterMap(paramMap);
	        
	        // The explain time is passed to the core under the TIMESTAMP key.
	        paramMap.put("TIMESTAMP", explainTimeStamp);
	        
	        // planTable here is the method parameter, which shadows the field of the same name.
	        explainRes.getExplainResult(explainResult, statementId, planTable, (byte) -1, paramMap, properties);
	        
	        // Checked only after the result is fetched, so a cancelled call returns filled plan
	        // data along with the stored InterruptedException.
	        if (isCancel)
	          throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
	
	      } catch(NestedSQLException nse) {
	
	  			nse.printStackTrace();
	        explainResult.setData(nse.getCause());        
	      } catch(SQLException se) {
	
	        se.printStackTrace();
	        
	        explainResult.setException(se);
	      } catch(Exception e) {
	
	        e.printStackTrace();
	        
	        explainResult.setException(e);
	      } finally {
		      if (connection != null) {
		        connInfo.checkIn(connection);
		      }

		      if (timer != null)
		        timer.cancel();
		      
		      pluginInstance.doneProgress(this);
	      }
	  	}        
	    
	    return explainResult;
	  
	}
  
  private class ElapsedTimer extends TimerTask {
    private String str = null;
    public ElapsedTimer(String str) {
      this.str = str;
    }
    /**
     * Runs on the timer thread every 100 ms and overwrites the plugin status message with the
     * label and elapsed time.
     */
    public void run() {
    	String tmp = null;

      long currentTime = System.currentTimeMillis();
      long time = currentTime - executeTime;
    	// Skips the update when the clock shows no time passed since executeTime.
    	if (time > 0) {
        tmp = DateTimeUtil.getElapseString(time, 3);
          
        // Drops the final two characters of whatever getElapseString returns.
        tmp = tmp.substring(0, tmp.length() - 2);          
        
        PluginInstance.getInstance().setMessage(str + " (" + NLS_Constants.LABEL_Elapse + " " + tmp + ")");
      }
    }
  }

  /**
   * Returns the exception the run produced, or null when it succeeded or when there is no
   * connection.
   */
  private Exception executeSqlRunOnly(String sql) throws Exception {
    
  	if (connection != null) {
  		SqlExecuteForXplanAction action = new SqlExecuteForXplanAction();
  		action.setConnectionKey(connInfo.getConnectionKey());
  		action.setConnection(connection);
  		action.setSql(sql);
  		// run() is called directly, so the statement finishes on this thread before the xplan step
  		// continues.
  		action.run();
  		
    		return action.getException();
  	}
    
  	return null;
  }
  
  /**
   * Returns null if the query fails, since the exception is only printed.
   */
  private String getTimestampForString(Connection conn) throws SQLException {
    String timestamp = null;
    
    Statement stmt = null;
    ResultSet rs = null;
    try {
      // FF appends fractional seconds, so ids from the same second still differ in their trailing
      // digits.
      String sql = "SELECT TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISSFF') AS TIMESTAMP FROM DUAL";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      
      // DUAL yields one row; the loop would keep the last value if there were more.
      while (rs.next()) {
        timestamp = rs.getString(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try { if (stmt != null) stmt.close(); } catch (SQLException se) {}
      try { if (rs != null) rs.close(); } catch (SQLException se) {}
    }
    
    return timestamp;
  }
  
	/**
	 * Must be called before any public method, which otherwise returns an empty result.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
}
