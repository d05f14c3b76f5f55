/*
 * Runs one assist query on the session's current connection, then commits or rolls back, and
 * stores the outcome in the inherited result field. When a target is set, it then schedules
 * target.receive with that result on the workbench display thread. A result holding an exception
 * is still delivered, so the receiver must check it.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.action;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs an assist query and hands the result to the target on the UI thread.
 */
public class IBatisAssistSqlAction extends IBatisSqlAction {

	private static final long serialVersionUID = 8270669734827029611L;

	@Override
	public void run() {

		if (connectionKey == null || sqlMapSession == null)
			return;
		
	    PluginInstance pluginInstance = PluginInstance.getInstance();

	    ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

	    if (connInfo == null)
	      return;

	    String sqlId = super.getSqlId();

	    try {
	      pluginInstance.startProgress(this, taskName == null ? NLS_Constants.PROGRESS_Query_execution + "..." : taskName);

	      this.result = new SqlResult();

	      // This local list shadows the inherited result field; this.result refers to the
	      // SqlResult.
	      List result = null;

	      HashMap paramMap = getParameterMap();
	      connInfo.getParameterMap(paramMap);

	      Connection conn = sqlMapSession.getCurrentConnection();

	      try
	      {
	        connInfo.checkOut(conn);
	        System.currentTimeMillis();
	        result = getQueryResult(this.sqlMapSession, sqlId, paramMap);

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
	        connInfo.checkIn(conn);
	      }

	      // Without a target the outcome stays only in the result field; the finally below still
	      // closes the progress entry.
	      if (this.target == null)
	        return;
	      // asyncExec only queues the call, so doneProgress in the finally may run before the
	      // target's receive does.
	      PlatformUI.getWorkbench().getDisplay()
	        .asyncExec(new Runnable() {
	          public void run() {
	            IBatisAssistSqlAction.this.target.receive(IBatisAssistSqlAction.this.self, IBatisAssistSqlAction.this.result);
	          }
	        });
	    }
	    catch (Exception e)
	    {
	      MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Exception, e);
	      return;
	    } finally {
	      pluginInstance.doneProgress(this);
	    }
	}
}
