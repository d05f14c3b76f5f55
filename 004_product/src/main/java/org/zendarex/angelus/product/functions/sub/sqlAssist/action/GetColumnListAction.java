/*
 * Runs one iBatis query on the session's current connection and keeps the outcome in a SqlResult,
 * which the caller reads through getResult after run returns. It never notifies a target:
 * setTarget ignores its argument and getTarget returns null. On success it commits; on failure it
 * rolls back and records the exception in the result. The connection is checked out before the
 * query and checked back in afterwards.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.action;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.widgets.Display;

public class GetColumnListAction extends SqlAction {

	private static final long serialVersionUID = 7665981517682134816L;
	private SqlMapSession sqlMapSession = null;
    private String taskName = null;
    private SqlResult result = null;

    public void run() {

        // Both the connection key and the session must be set before run; otherwise it returns
        // without touching result.
        if (connectionKey == null || sqlMapSession == null) return;

        PluginInstance pluginInstance = PluginInstance.getInstance();

        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

        if (connInfo == null) return;

        try {

            pluginInstance.startProgress(this, taskName == null ? NLS_Constants.PROGRESS_Query_execution + "..." : taskName);

            result = new SqlResult();

            // This local list shadows the result field; this.result below refers to the SqlResult.
            List result = null;

            HashMap paramMap = this.getParameterMap();
            connInfo.getParameterMap(paramMap);

            Connection conn = sqlMapSession.getCurrentConnection();

            // An unusable connection ends the run before the query; the outer finally still closes
            // the progress entry, and result stays an empty SqlResult.
            if (!connInfo.isUsable(conn)) return;

            try {
                connInfo.checkOut(conn);

                System.currentTimeMillis();
                result = getQueryResult(sqlMapSession, sqlId, paramMap);

                System.currentTimeMillis();
                this.result.setData(result);

                System.currentTimeMillis();
                conn.commit();

            } catch (Exception e) {
                try {
                    conn.rollback();
                } catch (Exception e1) {
                }

                this.result.setException(e);

            } finally {
                // checkIn runs whether the query succeeded or not, pairing with the checkOut
                // above.
                connInfo.checkIn(conn);
            }

        } catch (Exception e) {

            MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Exception, e);
            return;

        } finally {

            pluginInstance.doneProgress(this);
        }
    }

    public void setTarget(ISqlActionTarget target) {
    }

    public ISqlActionTarget getTarget() {
        return null;
    }

    /**
     * A NestedSQLException is rethrown unchanged for internal licenses, otherwise replaced by a
     * SQLException carrying only the cause's message; any other exception is printed and null is
     * returned, so the result holds null data with no exception recorded.
     */
    private List getQueryResult(SqlMapSession sqlMapSession, String sqlId, HashMap paramMap) throws SQLException {

        List result = null;
        try {
            result = sqlMapSession.queryForList(sqlId, paramMap);

        } catch (NestedSQLException e) {
            if (PluginInstance.getInstance().getLicenseInfo().isInternal()) throw e;
            throw new SQLException(e.getCause().getMessage());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setSqlMapSession(SqlMapSession sqlMapSession) {
        this.sqlMapSession = sqlMapSession;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

	public SqlResult getResult() {
		return result;
	}
}
