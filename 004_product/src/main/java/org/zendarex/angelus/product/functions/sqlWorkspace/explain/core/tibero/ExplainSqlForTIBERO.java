/*
 * Produces TIBERO execution plans, and optionally runtime plan statistics (xplan), for SQL on a
 * connection given through setConnection. Each public entry point returns an empty result when no
 * connection is set. Each explain run asks the server for a digits-only timestamp that serves as
 * the statement ID, and the same ID and plan table are then passed to both
 * ExplainCoreForTIBERO.executeExplain and getExplainResult. When an xplan is wanted, xplanExecute
 * runs the statement itself through SqlExecuteForXplanAction before asking the core for the xplan.
 * Errors are stored on the returned result rather than thrown, and every call checks the
 * connection out and back in around its work.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.tibero;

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

import org.zendarex.angelus.explain.tibero.resources.core.ExplainCoreForTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlExecuteForXplanAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;

public class ExplainSqlForTIBERO extends ExplainSql implements ICancelable{
    private String schema = null;
    /**
     * Plan table from the connection info, used by the explain methods.
     * getExplainResultByExplainTime takes its own plan table instead.
     */
    private String planTable = null;
    private boolean isCancel = false;
    private long executeTime = 0;
    private ExplainCoreForTIBERO explainRes = null;
    /**
     * Extra properties for getExplainResult. They may be null; executeDynamic creates them on
     * demand to add a PROGRAM entry, and that entry stays for later calls on this instance.
     */
    private Properties properties = null;
    private Connection connection = null;

    /**
     * The connection info must be a ConnectionInfoTIBERO, or the casts below throw
     * ClassCastException.
     */
    public ExplainSqlForTIBERO(ConnectionInfo connInfo) {
        super(connInfo);
        this.schema = ((ConnectionInfoTIBERO)connInfo).getSQLWorkspaceSchema();
        this.planTable = ((ConnectionInfoTIBERO)connInfo).getPlanTable();
    }
    
    public ExplainSqlForTIBERO(ConnectionInfo connInfo, Properties properties) {
        super(connInfo);
        this.properties = properties;
        this.schema = ((ConnectionInfoTIBERO)connInfo).getSQLWorkspaceSchema();
        this.planTable = ((ConnectionInfoTIBERO)connInfo).getPlanTable();
    }
    
    @Override
    public void cancel() {
    }

    /**
     * Runs the statement and collects its xplan without an explain step. It returns null, not an
     * empty SqlResult, when the statement run reports an exception, because xplanExecute then
     * yields null and overwrites the initial result.
     */
    public SqlResult executeXplan(String statementId, String sqlStmt, HashMap xplanParam) throws Exception {
    	SqlResult sqlResult = new SqlResult();
        PluginInstance pluginInstance = PluginInstance.getInstance();

        if (this.connection != null) {
            try {
                pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Xplan_Executing + "...");
                connInfo.checkOut(this.connection);
                // Created here because xplanExecute reads the xplan through explainRes.
                explainRes = new ExplainCoreForTIBERO(connection, schema);

                // The caller's map is shallow-copied, so whatever getParameterMap adds to it does
                // not reach the caller.
                HashMap paramMap = (HashMap) xplanParam.clone();
                connInfo.getParameterMap(paramMap);
				sqlResult = xplanExecute(statementId, sqlStmt, paramMap);

            } catch (NestedSQLException e) {
                e.printStackTrace();
                sqlResult.setData(e.getCause());
            } catch (SQLException e) {
                e.printStackTrace();
                sqlResult.setException(e);
            } catch (Exception e) {
                e.printStackTrace();
                sqlResult.setException(e);
            } finally {
                connInfo.checkIn(this.connection);
                pluginInstance.doneProgress(this);
            }
        }
        return sqlResult;
    }
    
    public ExplainSqlResultTIBERO executeDynamic(String sqlStmt, boolean isWithXPlan) throws Exception {
        ExplainSqlResultTIBERO explainResult = new ExplainSqlResultTIBERO();
        PluginInstance pluginInstance = PluginInstance.getInstance();
        Timer timer = null;

        if (this.connection != null) {
            try {
                pluginInstance.startProgress(this,
                        NLS_Constants.PROGRESS_Explain_Executing + "...");

                connInfo.checkOut(connection);

                this.executeTime = System.currentTimeMillis();
                timer = new Timer("Explain Timer");
                timer.schedule(new ElapsedTimer("Explain Executing..."),
                        100, 100);

                explainRes = new ExplainCoreForTIBERO(this.connection, this.schema);

                if (this.isCancel) {
                    throw new InterruptedException(
                            NLS_Constants.EXCEPTION_Explain_Canceled);
                }

            	// Statement ID taken from the server clock. It is null if that query failed, and
            	// the null is passed on unchanged.
            	String statementId = getTimestampForString(connection);
                // The getExplainResult call below receives the same statement ID and plan table as
                // this call.
                explainRes.executeExplain(sqlStmt, statementId, this.planTable);
                
                // The SQL and AST are set only after executeExplain succeeds, so if it fails the
                // result carries just the exception.
                explainResult.setOriginalSQL(sqlStmt);
                
                /* Parse SQL */
                try {
                	ISQLParser parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());
                	AST ast = parser.parse(sqlStmt);
                	if (ast != null) {
                		explainResult.setSqlParsedAST(ast);
                	}
                } catch (Exception e) {
                	explainResult.setSqlParsedAST(null);
                	e.printStackTrace();
                }

                /* Conn Parameter Info */
                HashMap paramMap = new HashMap();
                connInfo.getParameterMap(paramMap);
                String sqlTag = null;
                
                /* Set SQL ID Info */
                if (SQLIDInfo.getSQLIDfromSql(sqlStmt) != null) {
                	SQLIDInfo sqlIdInfo = new SQLIDInfo(sqlStmt);
                	sqlTag = sqlIdInfo.getSqlTag();
                }
                
                if (sqlTag != null) {
                	if (properties == null) {
                		properties = new Properties();
                	}
                	properties.put("PROGRAM", sqlTag);
                }
                
                /* Execute EXPLAIN */
                explainRes.getExplainResult(explainResult, statementId, planTable, (byte) -1, paramMap, properties);
                
                // The xplan runs only when the core recorded both a start time and an end time. A
                // zero for either skips it, and the result then has no xplan.
                if(isWithXPlan){
                	if(!(explainRes.getStartTime() == 0 || explainRes.getEndTime() == 0)){
                        SqlResult sqlResult = xplanExecute(statementId, sqlStmt, paramMap);
                        explainResult.setXplanResult(sqlResult);
                	}
                }
                
            } catch (NestedSQLException e) {
                e.printStackTrace();
                explainResult.setData(e.getCause());
            } catch (SQLException e) {
                e.printStackTrace();
                explainResult.setException(e);
                // Only executeDynamic resets the connection on a recoverable error; the other
                // entry points just record the error.
                if(e instanceof SQLRecoverableException){
                    connInfo.resetConnection(connection);
                } 
            } catch (Exception e) {
                e.printStackTrace();
                explainResult.setException(e);
            } finally {
                connInfo.checkIn(this.connection);
                if (timer != null) {
                    timer.cancel();
                }

                pluginInstance.doneProgress(this);
            }
        }

        return explainResult;
    }
    
    /**
     * Same explain as executeDynamic, but without xplan, SQL ID or PROGRAM handling. It adds a
     * second cancel check after executeExplain and passes the byte argument 1 to getExplainResult
     * where the other methods pass -1.
     */
    public ExplainSqlResultTIBERO executeDynamicSimple(String sqlStmt) throws Exception {
        ExplainSqlResultTIBERO explainResult = new ExplainSqlResultTIBERO();
        PluginInstance pluginInstance = PluginInstance.getInstance();
        Timer timer = null;

        if (this.connection != null) {
            try {
                pluginInstance.startProgress(this,
                        NLS_Constants.PROGRESS_Explain_Executing + "...");

                connInfo.checkOut(connection);

                this.executeTime = System.currentTimeMillis();
                timer = new Timer("Explain Timer");
                timer.schedule(new ElapsedTimer("Explain Executing..."),
                        100, 100);

                explainRes = new ExplainCoreForTIBERO(this.connection, this.schema);

                if (this.isCancel) {
                    throw new InterruptedException(
                            NLS_Constants.EXCEPTION_Explain_Canceled);
                }

                /* Execute EXPLAIN for TIBERO DB */
            	String statementId = getTimestampForString(connection);
                explainRes.executeExplain(sqlStmt, statementId, this.planTable);
                
                if (this.isCancel) {
                    throw new InterruptedException(
                            NLS_Constants.EXCEPTION_Explain_Canceled);
                }

                /* Conn Parameter Info */
                HashMap paramMap = new HashMap();
                connInfo.getParameterMap(paramMap);

                explainResult.setOriginalSQL(sqlStmt);
                
                /* Parse SQL */
                try {
                	ISQLParser parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());
                	AST ast = parser.parse(sqlStmt);
                	if (ast != null) {
                		explainResult.setSqlParsedAST(ast);
                	}
                } catch (Exception e) {
                	explainResult.setSqlParsedAST(null);
                	e.printStackTrace();
                }
                
                /* Fetch EXPLAIN result */
                explainRes.getExplainResult(explainResult, statementId, this.planTable, (byte) 1, paramMap, properties);
                
            } catch (NestedSQLException e) {
                e.printStackTrace();
                explainResult.setData(e.getCause());
            } catch (SQLException e) {
                e.printStackTrace();
                explainResult.setException(e);
            } catch (Exception e) {
                e.printStackTrace();
                explainResult.setException(e);
            } finally {
                connInfo.checkIn(this.connection);
                if (timer != null) {
                    timer.cancel();
                }

                pluginInstance.doneProgress(this);
            }
        }

        return explainResult;
    }
    
	/**
	 * Returns null when connInfo is not a ConnectionInfoTIBERO or when running the statement
	 * produced an exception. Otherwise the xplan comes from explainRes, which the caller must
	 * already have created on this connection.
	 */
	private SqlResult xplanExecute(String statementId, String sql, HashMap paramMap) throws Exception {
		SqlResult sqlResult = null;

    	if (connInfo instanceof ConnectionInfoTIBERO) {
			boolean isException = false;
			// executeSqlRunOnly returns the failure instead of throwing it, so a failed run skips
			// the xplan rather than aborting the caller.
			Exception e = executeSqlRunOnly(sql);
			if(e != null){
				isException = true;
			}
			
    		if(!isException){
    			sqlResult = explainRes.executeXplan(paramMap);
    		}
    	}

    	return sqlResult;
    }
    
    /**
     * Reads back an existing plan instead of running explain. The caller supplies the statement ID
     * and plan table, and the explain time reaches the core as the TIMESTAMP parameter.
     */
    public ExplainSqlResultTIBERO getExplainResultByExplainTime(Timestamp explainTimeStamp, String statementId, String planTable) throws Exception {
    	ExplainSqlResultTIBERO explainResult = new ExplainSqlResultTIBERO();
        PluginInstance pluginInstance = PluginInstance.getInstance();
        Timer timer = null;

        if (this.connection != null) {
            try {
                pluginInstance.startProgress(this,
                        NLS_Constants.PROGRESS_Explain_Executing + "...");

                connInfo.checkOut(connection);

                this.executeTime = System.currentTimeMillis();
                timer = new Timer("Explain Timer");
                timer.schedule(new ElapsedTimer("Explain Executing..."),
                        100, 100);

                explainRes = new ExplainCoreForTIBERO(this.connection, this.schema);

                /* Conn Parameter Info */
                HashMap paramMap = new HashMap();
                connInfo.getParameterMap(paramMap);
                paramMap.put("TIMESTAMP", explainTimeStamp);
                
                /* Execute EXPLAIN */
                explainRes.getExplainResult(explainResult, statementId, planTable, (byte) -1, paramMap, properties);
                
                // Cancellation is checked only after the fetch, so a set flag still returns the
                // fetched result, with the cancel exception attached.
                if (this.isCancel) {
                    throw new InterruptedException(
                            NLS_Constants.EXCEPTION_Explain_Canceled);
                }
                
            } catch (NestedSQLException e) {
                e.printStackTrace();
                explainResult.setData(e.getCause());
            } catch (SQLException e) {
                e.printStackTrace();
                explainResult.setException(e);
            } catch (Exception e) {
                e.printStackTrace();
                explainResult.setException(e);
            } finally {
            	if (this.connection != null)
            		connInfo.checkIn(this.connection);
                if (timer != null) {
                    timer.cancel();
                }

                pluginInstance.doneProgress(this);
            }
        }
        return explainResult;
    }
    
    /**
     * Runs the SQL on the calling thread through the action and returns the action's exception, or
     * null on success or when no connection is set.
     */
    private Exception executeSqlRunOnly(String sql) throws Exception {
    	if (this.connection != null) {
    		SqlExecuteForXplanAction action = new SqlExecuteForXplanAction();
    		action.setConnectionKey(connInfo.getConnectionKey());
    		action.setConnection(this.connection);
    		action.setSql(sql);
    		action.run();
    		return action.getException();
    	}
    	return null;
    }
    
    /**
     * Formats the server's CURRENT_TIMESTAMP as a digits-only string down to fractional seconds,
     * for use as a statement ID. Errors are printed and swallowed, so the method returns null, and
     * with several rows the last one wins.
     */
    private String getTimestampForString(Connection conn) throws SQLException {
    	String timestamp = null;

    	Statement stmt = null;
    	ResultSet rs = null;

    	try {
    	    String sql = "SELECT TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISSFF') AS TIMESTAMP FROM DUAL";
    		stmt = conn.createStatement();
    		rs   = stmt.executeQuery(sql);

    		while (rs.next()) {
    			timestamp = rs.getString(1);
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try { if (stmt != null) { stmt.close(); } } catch (SQLException ex) {}
    		try { if (rs   != null) { rs.close(); }   } catch (SQLException ex) {}
    	}
    	
    	return timestamp;
    }
    
    public void setConnection(Connection connection) {
        this.connection = connection;
    }
    
    /**
     * Runs on the Timer thread and every 100 ms shows the time since executeTime in the progress
     * message.
     */
    private class ElapsedTimer extends TimerTask {
        private String label = null;

        public ElapsedTimer(String label){
            this.label = label;
        }

        @Override
        public void run(){
            long currentTime = System.currentTimeMillis();

            long time = currentTime - executeTime;
            if (time > 0) {
                String tmp = DateTimeUtil.getElapseString(time, 3);
                // The elapsed text must be at least two characters long, or substring throws on
                // the timer thread.
                tmp = tmp.substring(0, tmp.length()-2);
                
                PluginInstance.getInstance().setMessage(this.label + ' ' + '(' + NLS_Constants.LABEL_Elapse + ' ' + tmp + ')');
            }
        }
    }
}
