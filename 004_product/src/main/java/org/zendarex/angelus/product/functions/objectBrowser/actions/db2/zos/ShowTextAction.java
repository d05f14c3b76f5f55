/*
 * Shows the text of a DB2 for z/OS SQL statement in a modal SQL view dialog. run() may dispatch an
 * asynchronous catalog query keyed by the query number, whose result comes back to receive(). When
 * sqlText was set beforehand, run() also opens the dialog with that text directly, so both can
 * happen in one call. receive() reports errors or empty results in message dialogs and otherwise
 * shows the first column of the first row. The setters must be called before run().
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Clob;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ShowTextAction implements Runnable, ISqlActionTarget, IReflect
{
	private String sqlText = "";
	@SuppressWarnings("unused")
	private Object queryNo;
	private String connectionKey;

	@Override
	public void run()
	{
		// search sql text
		try {
			// The lookup runs only when both the query number and the connection key were set. Any
			// exception in this block is dropped, and execution goes on to the preset-text check.
			if (queryNo != null && connectionKey != null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if (connInfo != null) {
					if (connInfo instanceof ICatalogConnectionInfo) {
						SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(
								((ICatalogConnectionInfo) connInfo).getCatalogConnection());
						// The query is sent with the query number in the parameter map.
						HashMap parameterMap = new HashMap();
						parameterMap.put("__QUERYNO__", queryNo);
						/*** internal call ***/
						IBatisSqlAction action = new IBatisSqlAction();
						action.setConnectionKey(connectionKey);
						action.setTarget(this);
						action.setSqlId("ZOS.catalog.object.sql.getSqlStamtment");
						action.setSqlMapSession(sqlMapSession);
						action.setParameterMap(parameterMap);
						// The query runs on another thread and reports back to receive() through
						// setTarget(this), so run() does not wait for it.
						ThreadDispatcher.async(action, "getSqlText");
					}
				}
			}
		} catch (Exception e) {
		}
		// Separate from the query above: a non-empty text given through setSqlText opens its own
		// dialog.
		if (sqlText != null && sqlText.length() > 0) {
			SQLViewDialog dialog = new SQLViewDialog(Display.getCurrent().getActiveShell(),
											SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
			dialog.setTitle(NLS_Constants.LABEL_SQL_STATEMENT);
			dialog.setTextString(sqlText);
			dialog.setShowRealignSQLBT(true);
			dialog.setBlockOnOpen(true);
			dialog.setConnectionKey(connectionKey);
			dialog.open();
		}
	}

	@Override
	public void receive(ISqlAction action, Object object)
	{
		// The object must be a SqlResult; an exception result is shown in an error dialog instead
		// of any text.
		SqlResult sqlResult = (SqlResult)object;
		if (sqlResult.isException()) {
			Exception e = sqlResult.getException();
			MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Exception,
					e.getMessage(), e);
		}
		else {
			if (sqlResult.getRows() == null || sqlResult.getRows().size() == 0) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
						NLS_Constants.LABEL_DATANOTFOUND,
						NLS_Constants.TEXT_DATANOTFOUND);
			}
			else {
				// Only the first column of the first row is used. CLOB text is right-trimmed; any
				// other value must be a String.
				List row = (List)sqlResult.getRows().get(0);
				Object obj = row.get(0);
				String sqlText = null;
				if (obj != null && obj instanceof Clob) {
					sqlText = StringUtils.getStringFromClob(((Clob) obj));
					sqlText = StringUtils.rtrim(sqlText);
				}
				else {
					sqlText = (String)obj;
				}
				SQLViewDialog dialog = new SQLViewDialog(Display.getCurrent().getActiveShell(),
														SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
				dialog.setConnectionKey(connectionKey);
				dialog.setSqlSyntax(true);
				dialog.setTitle(NLS_Constants.DIALOG_SQL_Text);
				dialog.setTextString(sqlText);
				dialog.setShowRealignSQLBT(true);
				dialog.setConnectionKey(connectionKey);
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		}
	}


	public String getSqlText()
	{
		return sqlText;
	}

	public void setSqlText(String sqlText)
	{
		this.sqlText = sqlText;
	}

	public void setQueryNo(Object qno) {
		this.queryNo = qno;
	}

	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}
}
