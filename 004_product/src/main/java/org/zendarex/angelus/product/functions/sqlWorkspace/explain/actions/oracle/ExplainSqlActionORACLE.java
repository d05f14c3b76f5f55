/*
 * Runs a single Oracle explain and hands the result to listeners. run creates an
 * ExplainSqlForORACLE, binds it to the workspace connection named by connId, and either explains
 * the statement anew or, when an explain time is set, reads the stored results for that time,
 * statement id and plan table. Start and end times bracket the work. The result, which is null
 * after any failure, is then queued to the target and to each sub-target with asyncExec on the
 * workbench display, so listeners get it on the display thread after run has returned.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.oracle.ExplainSqlForORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ExplainSqlActionORACLE
	extends AbstractQueryViewSqlAction
	implements IExplainSqlAction, ICancelable {

	private static final long serialVersionUID = -3392485064707892283L;

	private boolean isDynamic = true;
	private String connId = null;
	private String explainSQL = null;
	private String planTable = null;
	private String statementId = null;
	private Properties properties = null;
	private Timestamp explainTimeStamp = null;
	/**
	 * Lets the anonymous runnables pass this action to receive.
	 */
	private ExplainSqlActionORACLE self = null;
	/**
	 * Public so that the parent action can read it right after run.
	 */
	public ExplainSqlResultORA result = null;

	private boolean isCancel = false;
	private boolean isWithXPlan = false;

	/**
	 * Kept so that cancel can reach the explain that is in progress.
	 */
	private transient ExplainSql explainProc = null;
	private transient ISqlActionTarget target = null;
	private transient List<ISqlActionTarget> subTargetList = null;

	public ExplainSqlActionORACLE() {
		this.self = this;
	}
	
	public ExplainSql getExplainProc() {
		return explainProc;
	}

	/**
	 * Listeners are notified even when no connection was found or the explain failed, in which
	 * case they receive a null result.
	 */
	public void run() {
		try {
			if (connectionKey != null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if (connInfo != null) {
					try {
						// The start time is taken before the helper is built, so the setup time
						// counts in the span.
						super.setStartTime(System.currentTimeMillis());
						ExplainSqlForORACLE explain = new ExplainSqlForORACLE(connInfo, properties);
						explainProc = explain;

						if (connId != null) {
							Connection conn = connInfo.getSQLWorkspaceConnection(connId);
							if (conn != null) {
								this.setConnection(conn);
								explain.setConnection(conn);
								if (isDynamic) {
									if (explainTimeStamp == null) {
										result = explain.executeDynamic(explainSQL, isWithXPlan);
									} else if (explainTimeStamp != null) {
										// The connection's plan table wins whenever it is
										// non-null: given "A" with connection "B" gives "B", given
										// "A" with connection null keeps "A".
										if (planTable == null || ((ConnectionInfoORACLE) connInfo).getPlanTable() != null)
											planTable = ((ConnectionInfoORACLE) connInfo).getPlanTable();
										result = explain.getExplainResultByExplainTime(explainTimeStamp, statementId, planTable);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Clearing the result makes listeners see a failure as null.
						result = null;
					} finally {
						// The end time is set in finally, so a failed explain still records when
						// it ended.
						super.setEndTime(System.currentTimeMillis());
					}
				}
				if (target != null) {
					// asyncExec only queues the runnable, so result is read when the display
					// thread runs it.
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							target.receive(self, result);
						}
					});
				}
				if (subTargetList != null && subTargetList.size() > 0) {
					Iterator iter = subTargetList.iterator();
					while (iter.hasNext()) {
						// Each sub-target needs its own final copy for its runnable.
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

	public void setStatementId(String statementId) {
		this.statementId = statementId;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public void setExplainTimeStamp(Timestamp explainTimeStamp) {
		this.explainTimeStamp = explainTimeStamp;
	}

	public void setPlanTable(String planTable) {
		this.planTable = planTable;
	}

	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {
		this.subTargetList = subTargetList;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public ISqlActionTarget getTarget() {
		return target;
	}

	/**
	 * Errors raised while cancelling the helper are ignored.
	 */
	public void cancel() {
		this.isCancel = true;
		if (explainProc != null) {
			try {
				explainProc.cancel();
			} catch (Exception e) {
			}
		}
	}

	public ExplainSqlResultORA getExplainResult() {
		return this.result;
	}

	public void setConnId(String connId) {
		this.connId = connId;
	}

	public String getConnId() {
		return this.connId;
	}

	public void setWithXPlan(boolean isWithXPlan) {
		this.isWithXPlan = isWithXPlan;
	}

	/**
	 * True only when the result has neither an exception nor a message. The result must not be
	 * null here.
	 */
	public boolean isAddResult() {
		if (result.isException() == false && result.isContainsMessage() == false) {
			return true;
		} else {
			return false;
		}
	}

	public String getExplainSql() {
		return explainSQL;
	}

	/**
	 * Does nothing, because the connection belongs to the connection info.
	 */
	public void close() throws SQLException{
		;
	}
}
