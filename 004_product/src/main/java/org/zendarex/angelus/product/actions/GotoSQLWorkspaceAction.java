/*
 * Places SQL text into a connection's SQL workspace and, if requested, runs or explains it. run
 * hands all widget work to the display thread through asyncExec. There it reuses an empty
 * workspace tab by adding an input tab, or creates a new workspace tab holding the text. It then
 * applies the schema, focuses the workspace, and runs or explains the text; autoRun takes
 * precedence over autoExplain.
 */
package org.zendarex.angelus.product.actions;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.base.interfaces.IReflect;

public class GotoSQLWorkspaceAction implements Runnable, IReflect {

	private 								PluginInstance pluginInstance = PluginInstance.getInstance();
	
	private 								String connectionKey = null;
	private									String schema = null;
	
	private 								String sqlText = null;
	private									boolean autoRun = false;
	private 								boolean autoExplain = false;
	
	
	public void run() {
		if (connectionKey != null) {
			// The fields are read only when the queued runnable executes, so setter calls made
			// after run but before execution still take effect.
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					ConnectionView connView = pluginInstance.getConnectionView(connectionKey);
					if (connView != null) {
						ConnectionViewSubComposite subComposite = connView.getSubComposite("angelus.Connection.SQLWorkspace");
						if (subComposite instanceof SQLWorkspace) {
							SQLWorkspace sqlWorkspace = (SQLWorkspace) subComposite;
							// When no empty tab exists, the text becomes the initial content of a
							// new workspace tab instead of a new input tab.
							WorkspaceComposite wc = sqlWorkspace.getEmptyWorkspaceTab();
							if (wc == null) {
								wc = sqlWorkspace.addWorkspaceTab(null, null, sqlText, null);
							}
							else {
								wc.addInputTab(null, sqlText, null, null, null);
							}
							// A null schema leaves the workspace's current schema unchanged.
							if (schema != null) {
								sqlWorkspace.setCurrentSchema(schema);
							}
							
							connView.setFocusSubComposite(sqlWorkspace);
							// The new input tab is the selected one, so the workspace's run and
							// explain take its text.
							if (autoRun) {
								wc.executeSql(true, false, false);
							}
							else if (autoExplain) {
								wc.executeExplain(false, false);
							}
						}
					}
				}
			});
		}
	}

	public String getSqlText() {
		return sqlText;
	}
	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public String getConnectionKey() {
		return connectionKey;
	}
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}

	public boolean isAutoRun() {
		return autoRun;
	}

	public void setAutoRun(boolean autoRun) {
		this.autoRun = autoRun;
	}

	public boolean isAutoExplain() {
		return autoExplain;
	}

	public void setAutoExplain(boolean autoExplain) {
		this.autoExplain = autoExplain;
	}
	
}
