/*
 * Runs one SQL statement on a catalog connection looked up by key and returns its outcome as a
 * ResultSetSqlResult; setSql and setConnectionKey must be called before execute. execute checks
 * the connection out, delegates to runStatement, then commits or rolls back depending on whether
 * the result carries an exception, checking the connection back in inside a finally block.
 * Progress is started before the work and ended in an outer finally, and failures outside the
 * statement itself are printed and reported in an error dialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.eclipse.swt.widgets.Display;

public class TableColumnCommentAction implements IReflect {

    /**
     * Both stay null until their setters run, and execute does nothing while either is missing.
     */
    private String          sql                 = null;
    private String         connectionKey       = null;
    
    private PluginInstance pluginInstance = null;

    public TableColumnCommentAction() {
        super();
        pluginInstance = PluginInstance.getInstance();
    }

    public ResultSetSqlResult execute() {

        ResultSetSqlResult res = null;
        
        // An absent or empty SQL string or a missing key returns null without touching any
        // connection, so callers must handle a null result.
        if (sql == null || sql.length() <= 0 || connectionKey == null) {
            return res;
        }
        
        ConnectionInfo info = this.pluginInstance.getConnectionInfo(this.connectionKey);
        try {
            Connection conn = info.getCatalogConnection();
            this.pluginInstance.startProgress(this,Messages2.commentProgress+"...");

            try {
                info.checkOut(conn);

                res = this.runStatement(conn, sql);
                // runStatement stores SQLExceptions in the result instead of throwing them, so
                // this flag is what chooses rollback over commit.
                if (res.isException()) {
                    try {
                        conn.rollback();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    conn.commit();
                }
            }
            catch (Exception e) {
                // A failed commit is stored in the result for the caller. A failed checkOut (no
                // result yet) or a failing rollback reaches the outer catch and is shown in a dialog.
                conn.rollback();
                if (res == null) throw e;
                res.setException(e);
            }
            finally {
                info.checkIn(conn);
            }
        }
        catch (Exception e1) {

            e1.printStackTrace();

            // The error dialog is queued with asyncExec to run on the workbench display's thread,
            // and e1 is effectively final so the anonymous Runnable can capture it.
            this.pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorTitle, e1);
                        }
                    });

        }
        finally {
            // Runs even when getting the connection fails before startProgress was reached.
            this.pluginInstance.doneProgress(this);
        }
        
        return res;
    }


    private ResultSetSqlResult runStatement(Connection conn, String sql) {

        ResultSetSqlResult res = new ResultSetSqlResult();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        // With a null connection or empty SQL, the new result is returned with neither data nor
        // exception set.
        if (conn != null && sql != null && sql.length() > 0) {

            try {
                stmt = conn.prepareStatement(sql);
                // execute returns true when the first result is a ResultSet; otherwise the update
                // count is stored, so an update touching 3 rows stores Integer 3.
                if (stmt.execute()) {
                    rs = stmt.getResultSet();
                    res.setData(rs);
                }
                else {
                    int occurrence = stmt.getUpdateCount();
                    res.setData(Integer.valueOf(occurrence));
                }
            }
            catch (SQLException e) {
                res.setException(e);
            }
            finally {
                // Statement and result set are closed on both success and failure, and any close
                // error is only printed.
                if (stmt != null) {
                    try {
                        stmt.close();
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (rs != null) {
                    try {
                        rs.close();
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return res;

    }
    
    /**
     * @param sql the sql to set
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * @param connectionKey the connectionKey to set
     */
    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

}
