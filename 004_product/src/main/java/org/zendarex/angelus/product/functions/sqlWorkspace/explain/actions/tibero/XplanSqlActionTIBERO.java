/*
 * Runs a TIBERO explain-plan request as a SqlAction: run() looks up the ConnectionInfo for the
 * inherited connectionKey, passes the statement id, SQL text, properties and inherited
 * parameterMap to ExplainSqlForORACLE on this action's connection, and posts the SqlResult to the
 * target on the display thread. run() reads the values the setters store, so they take effect only
 * when set before it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero;

import java.util.Properties;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.oracle.ExplainSqlForORACLE;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class XplanSqlActionTIBERO extends SqlAction {

	private static final long serialVersionUID = 6812937062650593417L;

	protected transient ISqlActionTarget target = null;

	/**
	 * Gives the anonymous Runnable a reference to the action itself for target.receive.
	 */
	protected XplanSqlActionTIBERO self = null;

	protected SqlResult result = null;
	
	private String statementId = null;
	private String sqlStmt = null;
	private Properties properties = null;
	
	public XplanSqlActionTIBERO(){
		self = this;
	}
	
	public void run() {
		try {
			if (connectionKey != null) {

				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if (connInfo != null) {
					ExplainSqlForORACLE explain = new ExplainSqlForORACLE(connInfo, properties);
					explain.setConnection(this.connection);
					result = explain.executeXplan(statementId, sqlStmt, parameterMap);
				}
				
				// The target is notified even when no ConnectionInfo was found, and it then
				// receives the previous result, which is null on a first run.
				if(target != null){
					// asyncExec queues the callback on the SWT display thread and returns at once,
					// so run() does not wait for the target.
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
						public void run(){
							target.receive(self, result);
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void setStatementId(String statementId) {
		this.statementId = statementId;
	}
	
	public void setSql(String sql) {
		this.sqlStmt = sql;
	}
	
	public void setProperties(Properties properties){
		this.properties = properties;
	}
	
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public ISqlActionTarget getTarget() {
		return target;
	}

}
