/*
 * Produces a PostgreSQL execution plan for one SQL statement on a connection given through
 * setConnection. If no connection is set, executeDynamic returns an empty result without touching
 * the database. Otherwise it checks the connection out, starts a progress display and a timer task
 * that reports elapsed time every 100 ms, parses the SQL, extracts any SQL ID, reads the server
 * clock with getTimestamp and passes the statement and that time to ExplainCoreForPOSTGRES.
 * Failures are stored on the returned result rather than thrown, and the finally block checks the
 * connection back in, stops the timer and ends the progress display.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.postgres;

import com.ibatis.common.jdbc.exception.NestedSQLException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.postgres.resources.core.ExplainCoreForPOSTGRES;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;

public class ExplainSqlForPOSTGRES extends ExplainSql implements ICancelable{
    private String schema = null;
    private boolean isCancel = false;
    /**
     * Start of the current run in epoch milliseconds; executeDynamic writes it and ElapsedTimer
     * reads it on the timer thread.
     */
    private long executeTime = 0;
    private ExplainCoreForPOSTGRES explainRes = null;
    /**
     * Must be set before executeDynamic; the same connection is checked out and back in on every
     * call.
     */
    private Connection connection = null;
    
    public ExplainSqlForPOSTGRES(ConnectionInfo connInfo) {
        super(connInfo);
        this.schema = ((ConnectionInfoPOSTGRES)connInfo).getSQLWorkspaceSchema();
    }

    @Override
    public void cancel() {
    }
    
    public ExplainSqlResultPOSTGRES executeDynamic(String sqlStmt, boolean isAnalyze) throws Exception {
        ExplainSqlResultPOSTGRES explainResult = new ExplainSqlResultPOSTGRES();
        PluginInstance pluginInstance = PluginInstance.getInstance();
        Timer timer = null;

        if (this.connection != null) {
            try {
                pluginInstance.startProgress(this,
                        NLS_Constants.PROGRESS_Explain_Executing + "...");

                connInfo.checkOut(connection);

                this.executeTime = System.currentTimeMillis();
                timer = new Timer("Explain Timer");
                // First tick after 100 ms, then every 100 ms until the finally block cancels the
                // timer, which also ends the timer's non-daemon thread.
                timer.schedule(new ElapsedTimer("Explain Executing..."),
                        100, 100);

                explainRes = new ExplainCoreForPOSTGRES(this.connection, this.schema);

                // The cancel flag is checked only here, before any SQL is sent; the
                // InterruptedException falls into the general catch and is stored on the result.
                if (this.isCancel) {
                    throw new InterruptedException(
                            NLS_Constants.EXCEPTION_Explain_Canceled);
                }

                // These values go on the provisional result first, so if the explain call below
                // throws, the returned result still carries the SQL, its parse tree and SQL ID
                // next to the exception.
                explainResult.setOriginalSQL(sqlStmt);
                
                /* Parse SQL */
                AST ast = null;
                // A parse failure is not fatal: the AST stays null and the explain still runs.
                try {
                	ISQLParser parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());
                	ast = parser.parse(sqlStmt);
                	if (ast != null) {
                		explainResult.setSqlParsedAST(ast);
                	}
                } catch (Exception e) {
                	explainResult.setSqlParsedAST(null);
                	e.printStackTrace();
                }
                
                /* Set SQL ID Info */
                
                SQLIDInfo sqlIdInfo = null;
                // A SQLIDInfo is built only when an SQL ID can be found in the statement text.
                if (SQLIDInfo.getSQLIDfromSql(sqlStmt) != null) {
                	sqlIdInfo = new SQLIDInfo(sqlStmt);
                	explainResult.setSQLIDInfo(sqlIdInfo);
                }
                
                /* Execute EXPLAIN */
            	Timestamp timestamp = getTimestamp(connection);
                // The server time from getTimestamp, which is null if that query failed, goes
                // along with the statement and the analyze flag.
                ExplainSqlResultPOSTGRES res = explainRes.executeExplain(sqlStmt, timestamp, isAnalyze);
                res.setOriginalSQL(sqlStmt);
                if (ast != null) {
                	res.setSqlParsedAST(ast);
                }
                if (sqlIdInfo != null) {
                	res.setSQLIDInfo(sqlIdInfo);
                }
                // The core's result replaces the provisional one, which is why the values are
                // copied onto res just above.
                explainResult = res;
                
            } catch (NestedSQLException e) {
                e.printStackTrace();
                // An iBATIS nested exception is reported through its cause as data, not through
                // setException.
                explainResult.setData(e.getCause());
            } catch (SQLException e) {
                e.printStackTrace();
                explainResult.setException(e);
                // Under JDBC a recoverable error means the connection has to be re-established
                // before a retry, so it is reset before being checked in.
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
     * Reads the database server's clock, not the client's. With several rows the last one wins,
     * and any error is printed and swallowed, so the method returns null instead of throwing.
     */
    private Timestamp getTimestamp(Connection conn) throws SQLException {
        Timestamp timestamp = null;

        Statement stmt = null;
        ResultSet rs = null;

        try {
        	String sql = "SELECT LOCALTIMESTAMP";
        	stmt = conn.createStatement();
        	rs   = stmt.executeQuery(sql);

        	while (rs.next()) {
        		timestamp = rs.getTimestamp(1);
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
     * Runs on the Timer thread and puts the time since executeTime into the progress message.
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
            // No update is shown until the clock has moved past the start time.
            if (time > 0) {
                String tmp = DateTimeUtil.getElapseString(time, 3);
                // The formatted elapsed text loses its last two characters before display, so it
                // must be at least two characters long or substring throws.
                tmp = tmp.substring(0, tmp.length()-2);
                
                PluginInstance.getInstance().setMessage(this.label + ' ' + '(' + NLS_Constants.LABEL_Elapse + ' ' + tmp + ')');
            }
        }
    }

}
