/*
 * Builds a SELECT over a schema-qualified table or view named in the parameter map, runs it with a
 * row cap, and hands the result to the target on the display thread. run picks a connection,
 * checks it out, quotes the two name parts by database kind, adds an optional where clause and
 * extra clauses for kind 1, times the query, then commits or rolls back. In its finally block it
 * records statement history when enabled, checks the connection back in and ends the progress
 * display. getQueryResult opens and closes the statement and result set, and the name fields keep
 * the last request for the getters.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.sub.stmtTracker.StmtTracker;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ShowDataAction extends ObjectBrowserSqlAction implements IObjectBrowserSqlAction,IReflect {

    /**
     * The placeholder is replaced by the quoted name, and the trailing space separates it from any
     * where clause appended afterwards.
     */
    private static String SQLShowData = "SELECT * FROM __OBJECT_NAME__ ";

    private PluginInstance pluginInstance = PluginInstance.getInstance();

    /**
     * Holds this action so the anonymous Runnable in run can pass it to target.receive, because
     * inside that Runnable this refers to the Runnable.
     */
    private ShowDataAction self = null;

    private String objectSchema = null;

    private String objectName = null;

    /**
     * startTime and endTime are only set around getQueryResult, and their difference is stored as
     * elapsed time in the statement history.
     */
    private long startTime = 0l;

    private long endTime = 0l;

public ShowDataAction() {
    super();
    self = this;
}
    /**
     * SQLException is rethrown so run stores it in the result, while other exceptions are only
     * printed and the partly filled result is returned. setData receives the open result set, and
     * only after that does the finally block close the result set and then the statement, with
     * close errors ignored.
     */
    private SqlResult getQueryResult(Connection conn,String sqlString)  throws SQLException {

        ResultSetSqlResult result = new ResultSetSqlResult();

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            // JDBC treats a max-rows value of 0 as no limit and rejects a negative one with
            // SQLException.
            stmt.setMaxRows(rowCnt);
            rs = stmt.executeQuery(sqlString);
            result.setData(conn,rs);

        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception fe) { }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception fe) { }
            }
        }

        return result;
    }


    public void run() {

        // When the key is null or the info is missing or not a catalog connection, run returns
        // without a result or a message.
        if(connectionKey!=null){
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            if(connInfo!=null && connInfo instanceof ICatalogConnectionInfo){
                try {
                    HashMap paramMap    = getParameterMap();
                    // A connection already set on the action is used as it is, and only otherwise
                    // is a catalog connection taken from the connection info.
                    Connection conn     = (connection!=null?
                                                        connection:((ICatalogConnectionInfo)connInfo).getCatalogConnection());

                    // The result starts as an empty object so the catch block and the history code
                    // always have one to write into.
                    SqlResult result = new ResultSetSqlResult();
                    String sql       = null; //sql 문

                    try{

                        pluginInstance.startProgress(this,NLS_Constants.PROGRESS_Query_for_show_data+"...");

                        // Check-out is paired with the checkIn in the finally block, which runs on
                        // success and on failure.
                        connInfo.checkOut(conn);

                        objectSchema            = (String)  paramMap.get("__SCHEMA__");
                        objectName              = (String)  paramMap.get("__NAME__");
                        String whereClause      = (String)  paramMap.get("__WHERE_CLAUSE__");
                        Integer rowCount        = (Integer) paramMap.get("__ROWCNT__");


                        // Schema and name must both be non-empty, otherwise the thrown exception
                        // carries the localized message into the result through the catch block
                        // below.
                        if( (objectSchema!=null && objectSchema.length()>0) &&
                            (objectName!=null 	&& objectName.length()>0)){
                            String objectSchemaName = objectSchema.trim() + "." + objectName.trim();

                            // DB 종류 4, 5 는 backtick, 그 외는 큰따옴표로 이름을 감싼다
                            if(connInfo.getKindOfDB() != 4 && connInfo.getKindOfDB() != 5) {
                                // Each part is trimmed and quoted separately, for example schema "
                                // HR " and name "EMP" give "HR"."EMP".
                                objectSchemaName = "\"" + objectSchema.trim() + "\"" + "." + "\"" + objectName.trim() +"\"";
                            }else{
                                objectSchemaName =  "`" + objectSchema.trim() + "`" + "." + "`" + objectName.trim() + "`";
                            }
                            StringBuffer sbSQL = new StringBuffer(SQLShowData.replace("__OBJECT_NAME__",objectSchemaName));

                            

                            // The where text is appended verbatim with nothing added in front, so
                            // it must already read as valid SQL after the table name.
                            if(whereClause!=null && whereClause.trim().length()>0)
                                sbSQL.append(whereClause);

                            // For database kind 1 the query is marked read-only, optimized for the
                            // first row and run with uncommitted-read isolation.
                            if(connInfo.getKindOfDB()==1){
                                sbSQL.append(" OPTIMIZE FOR 1 ROW ");
                                sbSQL.append(" FOR FETCH ONLY ");
                                sbSQL.append(" WITH UR ");
                            }


                            // endTime is set in a finally block so a failing query still gets an
                            // elapsed time.
                            startTime = System.currentTimeMillis();
                            sql = sbSQL.toString();
                            try{
                                result = getQueryResult(conn,sql);
                            }finally{
                                endTime = System.currentTimeMillis();
                            }

                        }else{
                            throw new Exception(NLS_Constants.EXCEPTION_ShowDataAction_0);
                        }

                        // Committed only after a successful query. On any exception the error is
                        // stored in the result and the rollback's own errors are ignored, so the
                        // target still receives a result.
                        conn.commit();
                    }catch(Exception e){

                        result.setException(e);

                        try{
                            conn.rollback();
                        }catch(Exception e2){}
                    }finally{
                        /*
                            실행한 stmt를 이력 저장 설정에 따라 tracker에 쌓고,
                            이 스레드가 가진 conn을 반납한다.
                         */
                        if(connInfo.isSaveStmtHistory()) {
                            // The row count stored is -1 for an error, otherwise the number of
                            // rows, otherwise an Integer held as data, otherwise 0. For example,
                            // 25 fetched rows store 25 and a failed query stores -1.
                            int rowsCnt = 0;

                            if (result != null) {
                                if (result.isException()) {
                                    rowsCnt = -1;
                                } else {
                                    if (result.getRows() != null) {
                                        rowsCnt = result.getRows().size();
                                    } else {
                                        Object data = result.getData();
                                        if (data != null && data instanceof Integer) {
                                            rowsCnt = ((Integer) data).intValue();
                                        }
                                    }
                                }
                                // The tracker is keyed by the connection and records the user,
                                // address, tab, elapsed milliseconds, SQL text and row count. The
                                // SQL is null when the name check failed.
                                StmtTracker stmtStorage = new StmtTracker(connectionKey);
                                stmtStorage.insertSQL(connInfo.getUser(),connInfo.getIpAddress(),NLS_Constants.TAB_SHOW_DATA,endTime-startTime,sql,rowsCnt);
                            }
                        }

                        connInfo.checkIn(conn);

                        //프로그레스 모니터 off
                        pluginInstance.doneProgress(this);
                    }

                    // Delivery goes through asyncExec so that target.receive runs on the display
                    // thread, and the result is copied into a final variable because the anonymous
                    // class requires one.
                    if(target!=null){
                            final SqlResult resultObject = result;
                            
                            pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                                public void run() { target.receive(self,resultObject); }
                            });
                    }
                }catch(final Exception iex){

                    // Exceptions raised outside the inner try, for example while getting the
                    // catalog connection, are shown in an error dialog on the display thread.
                    pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                        public void run() { MessageDialog.openError(pluginInstance.getPluginWindow().getShell(),NLS_Constants.DIALOG_Internal_Error,iex); }
                    });
                }
            }
        }
    }

    /**
     *  Get object name
     *
     * @return String   object (table or view) name
     */
    public String getObjectName(){
        // Null until run has read the parameter map, and after that it holds the name from the
        // most recent run.
        return objectName;
    }

    /**
     *  Get object schema
     *
     * @return String   object(table or view) schema
     */
    public String getObjectSchema(){
        return objectSchema;
    }
}
