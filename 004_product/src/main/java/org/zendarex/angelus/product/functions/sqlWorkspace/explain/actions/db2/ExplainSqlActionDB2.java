/*
 * Runs a DB2 explain for one SQL text, one package or one history entry, and hands the result to
 * UI callbacks. run looks up the connection info by connectionKey and picks the z/OS or LUW
 * explain engine from it. It then fetches the workspace connection by connId and chooses the
 * explain call from isDynamic, the timestamp, queryNo and explainSQL. The outcome goes into result
 * and isHistory and is then delivered to target and to each sub-target through the display's
 * asyncExec. All setters must be called before run, because run reads each field once; cancel acts
 * only on the engine that run has built.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2.ExplainSqlForLUW;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2.ExplainSqlForZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ExplainSqlActionDB2 extends AbstractQueryViewSqlAction implements IExplainSqlAction, ICancelable {

	private static final long serialVersionUID = -2112991255366261351L;
	
	protected boolean isVirtual = false;				//仮想のエクスプレインをするか否か
	
	/**
	 * True selects a statement explain from explainSQL or from history; false explains a package
	 * described by pkgParamMap.
	 */
	protected boolean isDynamic = true;
	
	/**
	 * Set by run: true when the result was read back from an earlier explain by timestamp rather
	 * than produced fresh.
	 */
	protected boolean isHistory = false;
	
	/**
	 * Set by run from the connection info, not by callers.
	 */
	protected boolean isZOS = false;
	
	private boolean isRecommendedIndexUsed = false;	//レコメンドインデックスを利用するか否か
	
	private String connId = null;
	
	protected String explainSQL = null;
	
	private String explainSqlId = null;
	
	private String explainSchema = null;
	
	/**
	 * On z/OS, queryNo together with explainTimeStamp selects a history lookup; with explainSQL
	 * alone, a non-empty queryNo selects a bind-variable explain.
	 */
	private String queryNo = null;
	
	private HashMap pkgParamMap = null;
	
	private Properties properties = null;
	
	/**
	 * Passed to the LUW engine only for dynamic explains; the z/OS path does not read it.
	 */
	protected int optimizeLevel = 5;
	
	protected Timestamp explainTimeStamp = null;
	
	/**
	 * Kept so the anonymous Runnables in run can pass this action to receivers, since inside them
	 * this refers to the Runnable.
	 */
	private ExplainSqlActionDB2 self = null;
	
	protected ExplainSqlResultDB2 result = null;
	
	protected boolean isCancel = false;
	
	protected transient ExplainSql explainProc = null;
	
	protected transient ISqlActionTarget target = null;
	
	private transient List<ISqlActionTarget> subTargetList = null;	//受け渡しされた後処理

	public ExplainSqlActionDB2() {
		this.self = this;
	}

	/**
	 * Stores the SQL id and schema, which the z/OS engine uses in dynamic mode, together with a
	 * connection.
	 */
	public ExplainSqlActionDB2(String sqlId, String schema, Connection connection) {
		this.self = this;
		explainSqlId = sqlId;
		explainSchema = schema;
		this.connection = connection;
	}
	
	public ExplainSql getExplainProc() {
		return explainProc;
	}
	
	public void run() {
		try {
			if(connectionKey != null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if (connInfo != null) {
					try {
						// The start time is set before the engine is built, and the finally block
						// sets the end time even when the explain throws.
						super.setStartTime(System.currentTimeMillis());
						if(connInfo.isConnectedToZOS()) {
							isZOS = true;
							ExplainSqlForZOS explain = new ExplainSqlForZOS(connInfo, properties);
							this.explainProc = explain;
							// The engine runs only while no connection is set and a connId is
							// given; the fetched connection is then kept on this action.
							if(connection == null && connId != null) {
								connection = connInfo.getSQLWorkspaceConnection(connId);
								if(connection != null) {
									explain.setConnection(connection);
									if (isDynamic) {
										if(this.explainSqlId != null) {
											explain.setSqlId(this.explainSqlId);
										}
										if (this.explainSchema != null) {
											explain.setSchema(this.explainSchema);
										}
										// A history explain needs both the timestamp and queryNo;
										// for example, a set timestamp with a null queryNo falls
										// through to the explainSQL branches.
										if(explainTimeStamp != null && queryNo != null) {
											//履歴からのエクスプレインは通常のSQLとする
											explain.setSqlId(explainSqlId);
											this.result = explain.execute(this.explainTimeStamp, this.queryNo);
											// The original SQL is attached only to a result
											// without an exception, and only when explainSQL is
											// non-empty.
											if(this.result != null && this.result.isException() == false && this.explainSQL != null && this.explainSQL.length() > 0)
												this.result.setOriginalSQL(this.explainSQL);
											isHistory = true;
										} else if(this.explainSQL != null && this.explainSQL.length() > 0) {
											// With neither history keys nor explainSQL text,
											// result and isHistory keep their earlier values.
											if(this.queryNo != null && this.queryNo.length() > 0) {
												//バインド変数付きのエクスプレインを行う
												this.result = explain.execute(this.queryNo, this.explainSQL);
											} else {
												//通常のSQLとして処理
												this.result = explain.execute(this.explainSQL);
											}
											isHistory = false;
										}
									} else {
										//SQLパッケージのエクスプレインなのでバインド変数はなし
										this.result = explain.execute(this.pkgParamMap);
									}
								}
							}
						} else {
							isZOS = false;
							ExplainSqlForLUW explain = new ExplainSqlForLUW(connInfo, properties);
							this.explainProc = explain;
							if(connection == null && connId != null) {
								connection = connInfo.getSQLWorkspaceConnection(connId);
								if(connection != null) {
									explain.setConnection(connection);
									explain.setRecommendedIndexUsed(isRecommendedIndexUsed);
									if (isDynamic) {
										explain.setOptimizationLevel(optimizeLevel);
										// LUW chooses history by the timestamp alone; queryNo is
										// not used on this path.
										if(this.explainTimeStamp == null) {
											this.result = explain.executeDynamic(this.explainSQL);
											//履歴フラグは外す
											isHistory = false;
										} else if(this.explainTimeStamp != null) {
											this.result = explain.getExplainResultByExplainTime(this.explainTimeStamp, null);
											//履歴フラグを設定
											isHistory = true;
										}
									} else {
										//履歴フラグは外す
										this.result = explain.executeStatic(this.pkgParamMap);
										isHistory = false;
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure clears result, so the targets below receive null rather than a
						// stale value.
						e.printStackTrace();
						result = null;
					} finally {
						super.setEndTime(System.currentTimeMillis());
					}
				}
				// Callbacks are queued on the display thread after the end time is set, and they
				// read the result field when they execute.
				if(target != null) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
						new Runnable() {
							public void run() {
								target.receive(self, result);
							}
						}
					);
				}
				// Each non-null sub-target gets its own asyncExec call with the same action and
				// result; null entries are skipped.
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
			e.printStackTrace();
		}
	}

	/**
	 * Sets the flag and forwards to the engine built by run, dropping any exception from it;
	 * before run has built an engine, only the flag changes.
	 */
	public void cancel() {
		this.isCancel = true;
		if(this.explainProc != null) {
			try {
				explainProc.cancel();
			} catch(Exception e) {
			}
		}
	}

	public String getExplainSQL() {
		return explainSQL;
	}

	public void setExplainSQL(String explainSQL) {
		this.explainSQL = explainSQL;
	}

	public ISqlActionTarget getTarget() {
		return target;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public int getOptimizeLevel() {
		return optimizeLevel;
	}

	public void setOptimizeLevel(int optimizeLevel) {
		this.optimizeLevel = optimizeLevel;
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public boolean isHistory() {
		return isHistory;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public boolean isVirtual() {
		return isVirtual;
	}

	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	public HashMap getPkgParamMap() {
		return pkgParamMap;
	}

	public void setPkgParamMap(HashMap pkgParameterMap) {
		this.pkgParamMap = pkgParameterMap;
	}
	
	public Timestamp getExplainTimeStamp() {
		return explainTimeStamp;
	}

	public void setExplainTimeStamp(Timestamp explainTime) {
		this.explainTimeStamp = explainTime;
	}

	public void setQueryNo(String queryNo) {
		this.queryNo = queryNo;
	}
	
	public String getQueryNo() {
		return queryNo;
	}

	public boolean isZOS() {
		return isZOS;
	}

	public void setRecommendedIndexUsed(boolean isRecommendedIndexUsed) {
		this.isRecommendedIndexUsed = isRecommendedIndexUsed;
	}

	public List<ISqlActionTarget> getSubTargetList() {
		return subTargetList;
	}

	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {
		this.subTargetList = subTargetList;
	}

	public void setProperties(Properties props) {
		this.properties = props;
	}

	public void setExplainSqlId(String id) {
		this.explainSqlId = id;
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
		// Returns true only when run left a result with neither an exception nor messages; it
		// dereferences result, so call it after run has set one.
		if(result.isException() == false && result.isContainsMessage() == false)
			return true;
		else
			return false;
	}
	
	public String getExplainSql() {
		return this.explainSQL;
	}

	@Override
	public void close() throws SQLException {
		// なにもしない
	}

}
