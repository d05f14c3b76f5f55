/*
 * Runs a MariaDB explain of one SQL text and hands the result to UI callbacks. run builds an
 * ExplainSqlForMARIADB from the connection info and fetches the workspace connection by connId. It
 * explains explainSQL with the isJSonResult and isUseAnalyze flags and stores the outcome in the
 * public result field, which a caller can read as soon as run returns. Callbacks then go to target
 * and to each sub-target through the display's asyncExec.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mariadb.ExplainSqlForMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ExplainSqlActionMARIADB extends AbstractQueryViewSqlAction implements IExplainSqlAction, ICancelable {

	private static final long serialVersionUID = -8382018223093822005L;
	
	private boolean isDynamic = true;
	private boolean isJSonResult = false;
	private boolean isUseAnalyze = false;
	
	private String connId = null;
	private String explainSQL = null;
	
	/**
	 * Kept so the anonymous Runnables in run can pass this action to receivers, since inside them
	 * this refers to the Runnable.
	 */
	private ExplainSqlActionMARIADB self = null;
	
	/**
	 * Public so that a caller running this action on its own thread can check the result for an
	 * exception right after run.
	 */
	public ExplainSqlResultMARIADB result = null;

	private transient ExplainSql explainProc = null;
	private transient ISqlActionTarget target = null;
	private transient List<ISqlActionTarget> subTargetList = null;	//受け渡しされた後処理
	
	public ExplainSqlActionMARIADB() {
		this.self = this;
	}
	
	public ExplainSql getExplainProc() {
		return explainProc;
	}
	
	/**
	 * Unlike the DB2 action, the connection is always looked up by connId and also stored on this
	 * action. Only dynamic mode produces a result; otherwise it stays null. Targets are notified
	 * even then, and also with null when the explain throws.
	 */
	public void run() {
		try {
			if(connectionKey != null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if (connInfo != null) {
					try {
						// The finally block below sets the end time even when the explain throws.
						super.setStartTime(System.currentTimeMillis());
						ExplainSqlForMARIADB explain = new ExplainSqlForMARIADB(connInfo);
						this.explainProc = explain;
						if(connId != null) {
							Connection conn = connInfo.getSQLWorkspaceConnection(connId);
							if(conn != null) {
								setConnection(conn);
								explain.setConnection(conn);
								if (isDynamic) {
									this.result = explain.executeDynamic(this.explainSQL, this.isJSonResult, this.isUseAnalyze);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
					} finally {
						super.setEndTime(System.currentTimeMillis());
					}
				}
				// Callbacks run later on the display thread and read the result field when they
				// execute; a failure anywhere in this outer block is dropped without a trace.
				if(target != null) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
						new Runnable() {
							public void run() {
								target.receive(self, result);
							}
						}
					);
				}
				if(subTargetList != null && subTargetList.size() > 0) {
					Iterator iter = subTargetList.iterator();
					while (iter.hasNext()) {
						final ISqlActionTarget subTarget = (ISqlActionTarget)iter.next();
						if(subTarget != null) {
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
									new Runnable() {
										public void run() {
											subTarget.receive(self, result);
										}
									}
								);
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
		return isDynamic;
	}
	
	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {
		this.subTargetList = subTargetList;
	}
	
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	public ISqlActionTarget getTarget() {
		return target;
	}

	/**
	 * Forwards only to the engine built by run and keeps no flag of its own, so before run starts
	 * it does nothing.
	 */
	public void cancel() {
		if(this.explainProc != null) {
			try {
				explainProc.cancel();
			} catch(Exception e) {
			}
		}
	}
	
	public ExplainSqlResultMARIADB getExplainResult() {
		return result;
	}
	
	public void setConnId(String connId) {
		this.connId = connId;
	}
	
	public String getConnId() {
		return this.connId;
	}

	/**
	 * 結果をツリーテーブルに追加するかを返します
	 * @return
	 */
	public boolean isAddResult() {
		// Returns true only when result has neither an exception nor messages; it dereferences
		// result, so call it after run has set one.
		if(result.isException() == false && result.isContainsMessage() == false)
			return true;
		else
			return false;
	}
	
	public String getExplainSql() {
		return this.explainSQL;
	}
	
	public boolean isJSonResult() {
		return isJSonResult;
	}

	public void setJSonResult(boolean isJSonResult) {
		this.isJSonResult = isJSonResult;
	}
	
	public void setUseAnalyze(boolean isUseAnalyze) {
		this.isUseAnalyze = isUseAnalyze;
	}
	
	public boolean isUseAnalyze() {
		return isUseAnalyze;
	}

	@Override
	public void close() throws SQLException {
		// なにもしない
	}

}
