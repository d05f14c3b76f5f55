/*
 * Explains one SQL statement on a TIBERO workspace connection, or re-reads a plan stored at a
 * given time, and hands the result to the UI. run() times the work and delegates it to an
 * ExplainSqlForTIBERO kept in explainProc, so cancel() can reach it. It then posts the result,
 * possibly null, to the main target and to each sub-target on the workbench display thread.
 * Callers configure it through the setters before run(), then read result or getExplainResult().
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.tibero.ExplainSqlForTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ExplainSqlActionTIBERO extends AbstractQueryViewSqlAction implements IExplainSqlAction, ICancelable {
	private static final long serialVersionUID = -3392485064707892283L;
	
	private boolean isDynamic = true;
	private String connId = null;
	private String explainSQL = null;
	private String planTable = null;
	private String statementId = null;
	private Properties properties = null;
	private Timestamp explainTimeStamp = null;
	/**
	 * Holds this instance so the anonymous Runnables in run() can pass the action itself to
	 * receive(); inside them, this refers to the Runnable.
	 */
	private ExplainSqlActionTIBERO self = null;
	
	/**
	 * Public and read directly by callers; set to null when the explain throws, and not assigned
	 * when no connection is found.
	 */
	public ExplainSqlResultTIBERO result = null;

	private boolean isCancel 	= false;
	private boolean isWithXPlan = false;
	
	private transient ExplainSql explainProc = null;
	
	private transient ISqlActionTarget target = null;
	private transient List<ISqlActionTarget> subTargetList = null;
	
	public ExplainSqlActionTIBERO() {
		super();
		self = this;
	}
	
	public ExplainSql getExplainProc() { return explainProc;	}
	
	
	public void run() {
		try {
			if(super.connectionKey != null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(super.connectionKey);
				
				if(connInfo != null) {
					try {
						// Start and end times are recorded only when connection info exists, and
						// the end time is set even when the explain throws.
						super.setStartTime(System.currentTimeMillis());	
						ExplainSqlForTIBERO explain = new ExplainSqlForTIBERO(connInfo, properties);
						
						explainProc = explain;
	
						if(connId != null) {
							Connection conn = connInfo.getSQLWorkspaceConnection(connId);
			
							if(conn != null) {
								super.setConnection(conn);
								explain.setConnection(conn);				
								
								if(isDynamic) {
									if(explainTimeStamp == null) {
										result = explain.executeDynamic(explainSQL, isWithXPlan);
									} else if(explainTimeStamp != null) {
										// The connection's plan table wins whenever it is
										// non-null; the configured value is kept only when the
										// connection returns null and a value was already set.
										if(planTable == null || ((ConnectionInfoTIBERO) connInfo).getPlanTable() != null) {
											planTable = ((ConnectionInfoTIBERO) connInfo).getPlanTable();
										}
										
										result = explain.getExplainResultByExplainTime(explainTimeStamp, statementId, planTable);
									}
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
				
				// An exception from explain, a missing connection or a missing connId leaves
				// result null, and null is still delivered.
				if (this.target != null) {
					// Delivery is posted asynchronously to the display thread, so receivers run
					// after run() returns and read result as it stands at that time.
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							target.receive(self, result);
						}
					});
				}

				if(subTargetList != null && subTargetList.size() > 0) {
					Iterator iter = subTargetList.iterator();

					while(iter.hasNext()) {
						final ISqlActionTarget subTarget = (ISqlActionTarget) iter.next();

						if(subTarget != null) {
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									subTarget.receive(self, result);
								}
							});
						}
					}
				}						
			}
		} catch(Exception ignore) {
		}
	}
	
	
	public void setExplainSQL(String explainSQL) { this.explainSQL = explainSQL;	}
	public void setStatementId(String statementId) { this.statementId = statementId;	}
	public void setDynamic(boolean isDynamic) {	this.isDynamic = isDynamic;	}
	public boolean isDynamic() { return this.isDynamic;	}
	public void setExplainTimeStamp(Timestamp explainTimeStamp) { this.explainTimeStamp = explainTimeStamp; }
	public void setPlanTable(String planTable) { this.planTable = planTable; }	
	public void setSubTargetList(List<ISqlActionTarget> subTargetList) { this.subTargetList = subTargetList; }	
	public void setProperties(Properties properties) { this.properties = properties; }
	public void setTarget(ISqlActionTarget target) { this.target = target; }
	public ISqlActionTarget getTarget() { return this.target; }		
	/**
	 * Forwards the cancel to the delegate created by the last run() and ignores any exception it
	 * raises.
	 */
	public void cancel() { isCancel = true;	if(explainProc != null) { try { explainProc.cancel(); } catch(Exception ignore) {}} }	
	public ExplainSqlResultTIBERO getExplainResult() { return result; }	
	public void setConnId(String connId) {this.connId = connId;}	
	public String getConnId() {	return connId;	}	
	public void setWithXPlan(boolean isWithXPlan) {	this.isWithXPlan = isWithXPlan;	}
	/**
	 * True only when the result carries neither an exception nor a message, so it needs run() to
	 * have produced a result first.
	 */
	public boolean isAddResult() { 
		if(result.isException() == false && result.isContainsMessage() == false) {
			return true;
		}		
		return false;
	}
	
	
	public void close() throws SQLException { }	

	@Override
	public String getExplainSql() {
		return explainSQL;
	}
}
