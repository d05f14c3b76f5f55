/*
 * Evaluates recommended DB2 indexes for an earlier explain on a non-z/OS connection and posts the
 * outcome to the target on the workbench display thread. It relies on the inherited connection,
 * optimization level, SQL and result fields, plus an advise explain timestamp and a list of
 * recommended index names that the caller supplies through the setters.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2;

import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2.ExplainSqlForLUW;
import org.zendarex.develop.framework.common.interfaces.ICancelable;

public class ExplainEvaluateIndexesSqlAction extends ExplainSqlActionDB2 
	implements ICancelable {

	/**
	 * Assigned in the constructor so the posted Runnable can pass this action to receive.
	 */
	private ExplainEvaluateIndexesSqlAction self = null;
	protected java.sql.Timestamp adviseExplainTimeStamp = null;
	protected List recommendIndexesName = null;
	
	public ExplainEvaluateIndexesSqlAction() {
		super();
		this.self = this;
	}

	@Override
	public void run() {
		try {
			if(this.connectionKey != null){
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connectionInfo = pluginInstance.getConnectionInfo(this.connectionKey);
				if(connectionInfo != null){
					if(!connectionInfo.isConnectedToZOS()){
						ExplainSqlForLUW explainSql = new ExplainSqlForLUW(connectionInfo);
						this.explainProc = explainSql;
						// The evaluation runs only when both the timestamp and the SQL are set.
						// Otherwise result keeps whatever value it already had, yet the target is
						// still notified.
						if (this.adviseExplainTimeStamp != null && this.explainSQL != null) { 
							explainSql.setConnection(this.connection);
							explainSql.setOptimizationLevel(this.optimizeLevel);
							this.result = explainSql.getEvaluateResultByExplainTime(this.explainSQL, this.adviseExplainTimeStamp, recommendIndexesName);
						}
					}
				}
				// This runs even when the connection info is null or points to z/OS, so the target
				// may receive an unchanged result.
				if (this.target != null) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
							new Runnable() {
								public void run() {
									target.receive(self, result);
								}
							}
					);
				}
			}	
		} catch (Exception ex) {
			// Exceptions are printed and not rethrown. After a failure, no target is notified.
			ex.printStackTrace();
		}
	}

	public List getRecommendIndexesName() {
		return recommendIndexesName;
	}
	public void setRecommendIndexesName(List recommendIndexesName) {
		this.recommendIndexesName = recommendIndexesName;
	}
	public java.sql.Timestamp getAdviseExplainTimeStamp() {
		return adviseExplainTimeStamp;
	}
	public void setAdviseExplainTimeStamp(
			java.sql.Timestamp evaluateExplainTimeStamp) {
		this.adviseExplainTimeStamp = evaluateExplainTimeStamp;
	}
	
}
