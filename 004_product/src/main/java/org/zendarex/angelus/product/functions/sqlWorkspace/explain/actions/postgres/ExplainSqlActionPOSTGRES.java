/*
 * Runs one PostgreSQL explain of explainSQL on the workspace connection identified by connId,
 * recording start and end times around the attempt. The result is then posted to the target and to
 * every non-null sub-target on the display thread. ExplainExecuteActionPOSTGRES creates one of
 * these per statement, sets connection key, connId, SQL, analyze flag and targets, calls run
 * directly, and then reads result and the times. cancel only reaches the ExplainSql that run
 * creates, so it has no effect before run has started it. result is left null when the explain
 * throws, when connId or the connection is missing, or when isDynamic is false.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.postgres.ExplainSqlForPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

/**
 * 【POSTGRES】アクション実装<br>
 * 
 */
public class ExplainSqlActionPOSTGRES extends AbstractQueryViewSqlAction implements IExplainSqlAction, ICancelable {

    /** serialVersionUID */
    private static final long serialVersionUID = -7067444887673137993L;

    /** 動的SQL設定 */
    private boolean isDynamic = true;

    /** Analyze */
    private boolean isAnalyze = false;
    
    /** 接続ID */
    private String connId = null;

    /** 実行計画取得用SQL */
    private String explainSQL = null;

    /** 自己参照用 */
    private ExplainSqlActionPOSTGRES self = null;

    /** 実行結果 */
    public ExplainSqlResultPOSTGRES result = null;

    /** 【POSTGRES】実行計画取得プロセス */
    private transient ExplainSql explainProc = null;

    /** ターゲット */
    private transient ISqlActionTarget target = null;

    /** 追加ターゲットのリスト */
    private transient List<ISqlActionTarget> subTargetList = null;

    /**
     * Kept so the anonymous Runnables in run can pass this action, not the Runnable, to receive.
     */
    public ExplainSqlActionPOSTGRES() {

        this.self = this;
    }

    /**
     * {@inheritDoc}
     */
    public ExplainSql getExplainProc() {

        return explainProc;
    }

    /**
     * <p>
     * 【POSTGRES】スレッド処理
     * </p>
     */
    public void run() {

        // Exceptions are not shown in a dialog. If the explain throws, the target and the
        // sub-targets receive null.
        try {
            if (this.connectionKey != null) {

                PluginInstance pluginInstance = PluginInstance.getInstance();
                ConnectionInfo connInfo  = pluginInstance.getConnectionInfo(this.connectionKey);

                if (connInfo != null) {

                    try {
                        // The start time is taken before the explainer and connection are set up,
                        // and the end time is set in the finally, so both are recorded even when
                        // the explain throws.
                        super.setStartTime(System.currentTimeMillis());
                        ExplainSqlForPOSTGRES explain = new ExplainSqlForPOSTGRES(connInfo);
                        // Stored before execution so that a cancel from another thread can reach
                        // this explainer while executeDynamic is running.
                        this.explainProc = explain;

                        // コネクションIDがnullの場合は実行しない
                        if (connId != null) {
                            // The connection is looked up by connId rather than taken from the
                            // base class, and is then stored on both this action and the
                            // explainer.
                            Connection conn = connInfo.getSQLWorkspaceConnection(connId);

                            if (conn != null) {

                                setConnection(conn);

                                explain.setConnection(conn);

                                if (isDynamic) {

                                	// PostgreSQLの場合
                                	result = explain.executeDynamic(this.explainSQL, this.isAnalyze);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result = null;
                    } finally {
                        super.setEndTime(System.currentTimeMillis());
                    }
                }

                // The target is notified even when connInfo was null, and then receives whatever
                // result holds, which is null on a fresh action.
                if (this.target != null) {

                    pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {

                            target.receive(self, result);
                        }
                    });
                }

                // 追加ターゲットがあれば追加ターゲットにも受け渡す
                if (this.subTargetList != null && this.subTargetList.size() > 0) {

                    // Every sub-target gets its own queued Runnable, and all of them receive the
                    // same result object; null entries are skipped.
                    Iterator iter = this.subTargetList.iterator();

                    while (iter.hasNext()) {

                        // The final local lets each Runnable capture its own sub-target, since the
                        // loop variable changes on each pass.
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
        }
        catch (Exception ex) {

            // ダイアログは表示しない
        }
    }

    /**
     * <p>
     * 【POSTGRES】実行計画取得SQLの設定
     * </p>
     * 
     * @param explainSQL 実行計画取得SQL
     */
    public void setExplainSQL(String explainSQL) {

        this.explainSQL = explainSQL;
    }

    /**
     * <p>
     * 動的SQL設定
     * </p>
     * 
     * @param isDynamic 動的SQLフラグ
     */
    public void setDynamic(boolean isDynamic) {

        this.isDynamic = isDynamic;
    }

    /**
     * <p>
     * 動的SQLか否かを返す。<br>
     * </p>
     * 
     * @return 動的SQLの場合、true
     */
    public boolean isDynamic() {

        return this.isDynamic;
    }

    /**
     * <p>
     * 追加ターゲット設定
     * </p>
     * 
     * @param targetList 追加ターゲットのリスト
     */
    public void setSubTargetList(List<ISqlActionTarget> targetList) {

        this.subTargetList = targetList;
    }

    /**
     * <p>
     * 結果保存先ターゲットを設定
     * </p>
     * 
     * @param target 結果保存先ターゲット
     */
    public void setTarget(ISqlActionTarget target) {

        this.target = target;
    }

    /**
     * <p>
     * 結果保存先ターゲットを取得
     * </p>
     * 
     * @return 結果保存先ターゲット
     */
    public ISqlActionTarget getTarget() {

        return this.target;
    }

    /**
     * <p>
     * キャンセル
     * </p>
     */
    public void cancel() {

        // Before run has created the explainer this does nothing. Any exception thrown by the
        // explainer's cancel is ignored.
        if (explainProc != null) {

            try {
                explainProc.cancel();
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * <p>
     * 実行結果の取得
     * </p>
     * 
     * @return 実行計画情報
     */
    public ExplainSqlResultPOSTGRES getExplainResult() {

        return this.result;
    }

    /**
     * <p>
     * 【POSTGRES】コネクションIDの設定
     * </p>
     * 
     * @param connId コネクションID
     */
    public void setConnId(String connId) {

        this.connId = connId;
    }

    /**
     * <p>
     * 【POSTGRES】コネクションIDの取得
     * </p>
     * 
     * @return コネクションID
     */
    public String getConnId() {

        return this.connId;
    }

    /**
     * <p>
     * 結果追加フラグを取得
     * </p>
     * 
     * @return 結果追加フラグ（true:追加）
     */
    public boolean isAddResult() {

        // Returns true only when the result holds neither an exception nor a message. The method
        // reads result directly, so it expects run to have stored one.
        if (result.isException() || result.isContainsMessage()) {

            return false;

        } else {

            return true;
        }
    }

    /**
     * <p>
     * 実行計画取得SQL取得
     * </p>
     * 
     * @return 実行計画取得SQL
     */
    public String getExplainSql() {

        return this.explainSQL;
    }

    /**
     * アナライズフラグ取得
     * 
     * @return アナライズフラグ
     */
    public boolean isAnalyze() {
        return isAnalyze;
    }
    
    /**
     * アナライズフラグ設定
     * @param isAnalyze アナライズフラグ
     */
    public void setAnalyze(boolean isAnalyze) {
        this.isAnalyze = isAnalyze;
    }

    /**
     * クローズ
     * 
     * @throws SQLException
     */
    public void close() throws SQLException {

    }

}
