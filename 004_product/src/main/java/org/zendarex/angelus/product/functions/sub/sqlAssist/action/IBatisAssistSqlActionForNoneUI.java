/*
 * Runs the same query steps as its parent, but the SqlResult is a fresh local captured by the
 * callback instead of the inherited field, so each run delivers its own object and the field is
 * not set. Delivery goes through ThreadDispatcher.async, labelled with the task name, instead of
 * the workbench display.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.action;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.eclipse.swt.widgets.Display;

/**
 * Runs an assist query and hands the result to the target on a background thread.
 */
public class IBatisAssistSqlActionForNoneUI extends IBatisAssistSqlAction {

	private static final long serialVersionUID = -4301846519136116771L;

	@Override
	public void run() {

		if (connectionKey == null || sqlMapSession == null) {
			return;
		}

		PluginInstance pluginInstance = PluginInstance.getInstance();

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		if (connInfo == null) {
			return;
		}

		String sqlId = super.getSqlId();

		try {

			pluginInstance.startProgress(this, taskName == null ? NLS_Constants.PROGRESS_Query_execution + "..." : taskName);

			// Declared final so the anonymous Runnable below can capture it.
			final SqlResult result = new SqlResult();

			List resultList = null;

			HashMap paramMap = this.getParameterMap();

			connInfo.getParameterMap(paramMap);

			System.currentTimeMillis();

			Connection conn = sqlMapSession.getCurrentConnection();

			try {
				connInfo.checkOut(conn);

				System.currentTimeMillis();
				resultList = getQueryResult(sqlMapSession, sqlId, paramMap);

				System.currentTimeMillis();
				result.setData(resultList);

				System.currentTimeMillis();
				conn.commit();

			} catch (Exception e) {
				try {

					conn.rollback();

				} catch (Exception e1) {
				}

				result.setException(e);

			} finally {
				connInfo.checkIn(conn);
				System.currentTimeMillis();
			}

			// Without a target the result is discarded, since it is not stored in any field.
			if (this.target == null)
				return;

			// The call is queued rather than run here, so doneProgress in the finally may run
			// before receive.
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					IBatisAssistSqlActionForNoneUI.this.target.receive(IBatisAssistSqlActionForNoneUI.this.self, result);
				}

			}, taskName);

		} catch (Exception e) {

			MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Exception, e);
			return;

		} finally {

			pluginInstance.doneProgress(this);
		}
	}
}
