/*
 * Runs an Oracle execution-plan request for the statement ID and SQL set beforehand, then hands
 * the result to the target on the display thread. The setters (statement ID, SQL, properties,
 * target) must be called before run. The connection key, connection and parameter map come from
 * the SqlAction base. run builds an ExplainSqlForORACLE, points it at the action's own connection
 * and calls executeXplan. Any exception is swallowed, and in that case the target is never
 * notified.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle;

import java.util.Properties;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.oracle.ExplainSqlForORACLE;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

/**
 * アクション実装<br>
 * 
 *
 */
public class XplanSqlActionORACLE extends SqlAction {

    /** serialVersionUID */
    private static final long serialVersionUID = 6812937062650593417L;

    /** ターゲット */
    protected transient ISqlActionTarget target = null;

    /** 自己参照用 */
    protected XplanSqlActionORACLE self = null;

    /** 実行結果 */
    protected SqlResult result = null;

    /** ステートメントID */
    private String statementId = null;

    /** 実行SQL */
    private String sqlStmt = null;

    /** プロパティ情報 */
    private Properties properties = null;

    /**
     * コンストラクタ
     */
    public XplanSqlActionORACLE() {
        // The anonymous Runnable in run needs to pass this action to receive, but inside the
        // Runnable `this` means the Runnable, so the action keeps a reference to itself.
        this.self = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        try {
            // Without a connection key nothing is explained and the target is not notified.
            if (this.connectionKey != null) {

                PluginInstance pluginInstance = PluginInstance.getInstance();
                ConnectionInfo connInfo  = pluginInstance.getConnectionInfo(this.connectionKey);

                if (connInfo != null) {

                    // The properties given to setProperties go straight to the explainer
                    // constructor and are null if that setter was never called.
                    ExplainSqlForORACLE explain = new ExplainSqlForORACLE(connInfo, properties);

                    // Reuses the connection already held by this action instead of looking one up
                    // by ID.
                    explain.setConnection(this.connection);

                    // If connInfo is null this line is skipped, and the target below still
                    // receives whatever result holds, which is null on a fresh action.
                    result = explain.executeXplan(statementId, sqlStmt, this.parameterMap);
                }
            

                if (this.target != null) {

                    // receive is queued on the display thread, so run can return before the target
                    // has handled the result.
                    pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {

                            target.receive(self, result);
                        }
                    });
                }
            }
        }
        catch (Exception ex) {

            // ダイアログは表示しない
        }
    }

    /**
     * ステートメントID設定
     * 
     * @param statementId ステートメントID
     */
    public void setStatementId(String statementId) {

        this.statementId = statementId;
    }

    /**
     * SQL設定
     * 
     * @param sql SQL
     */
    public void setSql(String sql) {
        sqlStmt = sql;
    }

    /**
     * プロパティ設定
     * 
     * @param properties 接続プロパティ
     */
    public void setProperties(Properties properties) {

        this.properties = properties;
    }

    /**
     * ターゲット設定
     * 
     * @param target ターゲット
     */
    public void setTarget(ISqlActionTarget target) {

        this.target = target;
    }

    /**
     * ターゲットを取得
     * 
     * @return ターゲット
     */
    public ISqlActionTarget getTarget() {

        return this.target;
    }
}
