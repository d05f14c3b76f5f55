/*
 * Opens a blocking reorganisation dialog for the object selected in the browser. The connection is
 * looked up by the inherited connectionKey. The dialog gets the key, the server's major and minor
 * version, the action id and the parameter map. If the key or the connection info is missing
 * nothing happens, and any exception is only printed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw;

import java.util.HashMap;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.ReorgDialog;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.widgets.Display;

public class ReorgAction extends SqlAction implements IReflect
{

	/** target */
	private ISqlActionTarget target = null;

	public void run()
	{
		if (connectionKey != null)
		{
			PluginInstance pluginInstance = PluginInstance.getInstance();

			IConnectionBaseInfo connInfo = pluginInstance
					.getConnectionInfo(connectionKey);

			if (connInfo != null)
			{
				try
				{
					String id = super.getId();
					// Display.getCurrent() returns null off the UI thread, so run must be invoked
					// on it; otherwise the resulting exception ends in the catch below.
					ReorgDialog dialog = new ReorgDialog(Display.getCurrent()
							.getActiveShell());
					HashMap paramMap = getParameterMap();
					String schema = (String) paramMap.get("__SCHEMA__");
					String name = (String) paramMap.get("__NAME__");

					if (schema != null) schema = schema.trim();
					if (name != null) name = name.trim();

					
					// With schema " SALES " and name "ORDERS" the title is "SALES.ORDERS"; with no
					// schema it is just "ORDERS".
					dialog.setTitle((schema != null ? schema + "." : "")
									+ (name != null ? name : ""));

					dialog.setConnectionKey(connectionKey);
					dialog.setDbMajorVer(connInfo.getConnectedMajorVersion());
					dialog.setDbMinorVer(connInfo.getConnectedMinorVersion());
					dialog.setId(id);
					dialog.setParamMap(paramMap);
					
					// Blocking makes open() return only after the user closes the dialog.
					dialog.setBlockOnOpen(true);
					dialog.open();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	public ISqlActionTarget getTarget()
	{
		return target;
	}

	public void setTarget(ISqlActionTarget target)
	{
		this.target = target;

	}
}
