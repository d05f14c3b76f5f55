/*
 * Runs one EXPLAIN statement against a MySQL connection and delivers the result to display
 * targets. It builds an ExplainSqlForMYSQL for the connection and looks up the workspace
 * connection by connId. When dynamic mode is on, it executes the statement and records start and
 * end times around the attempt. Afterwards the main target and every non-null sub target receive
 * the result through asyncExec on the workbench display thread. The result may be null if the
 * EXPLAIN failed or was not run.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.ExplainSqlForMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ExplainSqlActionMYSQL extends AbstractQueryViewSqlAction implements IExplainSqlAction, ICancelable {

	private static final long serialVersionUID = 7340107502045583527L;

	private boolean isDynamic = true;
	private boolean isJSonResult = false; 
	private String  connId = null;

	private String explainSQL = null;

	/**
	 * Lets the anonymous Runnables pass this action to receive.
	 */
	private ExplainSqlActionMYSQL self = null;
	
	/**
	 * Stays null when the connection or connection info is missing, when isDynamic is false, or
	 * when execution throws. It is read directly by ExplainExecuteActionMYSQL.
	 */
	public ExplainSqlResultMYSQL result = null;


	/** Explain 인터페이스를 구현한 객체임~!!  **/
	private transient ExplainSql explainProc = null;;
	
	/** 리턴된 데이터를 받을 대상입니다. */
	private transient ISqlActionTarget target = null;
	
	/** 리턴된 데이터를 받을 대상입니다. */
	private transient List<ISqlActionTarget> subTargetList = null;
	
	public ExplainSqlActionMYSQL() {
		this.self = this;
	}

	public ExplainSql getExplainProc() {
		return this.explainProc;
	}
	
	/**
	 * The start and end times are set only when connection info exists. Delivery to targets still
	 * happens whenever connectionKey is set, even with a null result.
	 */
	public void run() {

		try {

			if (connectionKey != null) {

				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

				if (connInfo != null) {

					try {

						// Set before the explainer is created, so the measured time includes
						// setup.
						super.setStartTime(System.currentTimeMillis());

						ExplainSqlForMYSQL explain = new ExplainSqlForMYSQL(connInfo);

						this.explainProc = explain;

						if (connId != null) {

							Connection conn = connInfo.getSQLWorkspaceConnection(connId);

							if (conn != null) {

								this.setConnection(conn);
								explain.setConnection(conn);

								if (isDynamic) {
									result = explain.executeDynamic(explainSQL, isJSonResult);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failed EXPLAIN is reported to targets as a null result.
						result = null;
					} finally {
						super.setEndTime(System.currentTimeMillis());
					}
				}

				if (this.target != null) {
					
					// Receivers run later on the display thread, so they may run after this method
					// returns.
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec( new Runnable() {
					      public void run() {
					         target.receive(self, result);
					      }
					   });
				}
				
				// Sub Target List에 등록된 개체에 처리 결과를 넘겨줌.
				if (subTargetList != null  && subTargetList.size() > 0) {
					
					Iterator iter = subTargetList.iterator();
					while(iter.hasNext()) {
						
						final ISqlActionTarget subTarget = (ISqlActionTarget) iter.next();
						
						if (subTarget != null) {
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									subTarget.receive(self, result);
								}
							});
						}
					}
				}
				

			}
		} catch (Exception e) {

		} 
	}

	public void setExplainSQL(String explainSQL) {
		this.explainSQL = explainSQL;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public boolean isDynamic() {
		return this.isDynamic;
	}

	public void setSubTargetList (List<ISqlActionTarget> subTargetList) { 
		this.subTargetList = subTargetList;
	}
		
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public ISqlActionTarget getTarget() {
		return this.target;
	}


	/**
	 * Has no effect before run creates the explainer. Errors while cancelling are ignored.
	 */
	public void cancel() {
		if( explainProc != null ) {
			try {
				explainProc.cancel();
			} catch (Exception e) {
			}
		}
	}
	
	
	public ExplainSqlResultMYSQL getExplainResult() {
		return this.result;
	}

	public void setConnId (String connId) {
		this.connId = connId;
	}
	
	public String getConnId() {
		return this.connId;
	}
	
	@Override
	public boolean isAddResult() {
		
		// A result is added only when it is neither an exception nor one carrying a message.
		if( result.isException() == false && result.isContainsMessage() == false) {
			return true;
		}
		
		return false;
	}

	public String getExplainSql() {
		return this.explainSQL;
	}
	
	/**
	 * Does nothing, so the workspace connection is left open.
	 */
	@Override
	public void close() throws SQLException {}
	
	public boolean isJSonResult() {
		return isJSonResult;
	}

	public void setJSonResult(boolean isJSonResult) {
		this.isJSonResult = isJSonResult;
	}

}
