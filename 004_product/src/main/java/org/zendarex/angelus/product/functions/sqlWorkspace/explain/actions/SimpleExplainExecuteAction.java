/*
 * Splits a script into statements and runs a SimpleExplainSqlAction for each, in turn, on one SQL
 * Workspace connection, then undoes the explain output and ends the transaction. To undo the
 * output, either a savepoint is set first and rolled back to afterwards, or each sub-action's
 * plan-table map is collected and passed to deletePlanTable at the end. Both forms of cleanup run
 * only for DB2 and Oracle connection infos. The commit or rollback that follows depends on the
 * commit flags and on the error and cancel state. cancel() stops the loop before the next
 * statement and also cancels the sub-action currently held.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.SQLWorkspaceConstants;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;

/**
 * 単純Explain アクション。組み込みのExplain SQLを実行します。
 * 
 */
public class SimpleExplainExecuteAction extends SqlAction implements ICancelable{
	
	private static final long serialVersionUID = -751862664889575910L;
	
	/** sqlステートメント */
	private String sql = null;
    /** SQL Workspace固有向け接続ID */
    private String connId = null;
    /** savepoint向け処理方式有効化フラグ */
    private boolean isUsableSavepoint = false;
    /** SQLリコンストラクタキャッシュ用 */
    private SQLReconstruct sqlRecon = null;
    /** PLAN_TABLEクリアパラメータ向け */
    private List<HashMap<String, Object>> paramList = null;
    /** selfにアクセスする用 */
    private ISqlAction self = this;
	/** アクションターゲット */
	private ISqlActionTarget target = null;
	/** サブアクションターゲット */
	private List<ISqlActionTarget> subTargetList = null;
    /** 組み込み向けExplain処理オブジェクト */
    private ICancelable explainProc = null;
    /** 結果追加有無 */
    private boolean isAppendResult = false;
    /** 実行順 */
    private int executeNum = 0;

    /** SQLごとにコミットフラグ */
    protected boolean isCommitPerSQL = false;
    /** 全体コミットフラグ */
    protected boolean isCommitPerALL = true;
    /** 手動コミットフラグ */
    protected boolean isNoneCommit = false;

    /** 実行中断フラグ */
    private boolean isCancel = false;
	
    /** explain処理クラス */
    private SimpleExplainSqlAction simpleExpAction = null;

    /**
     * コンストラクタ。
     * 
     * @param initExecuteNum 実行順初期値を設定
     *
     */
    public SimpleExplainExecuteAction(int initExecuteNum)
	{
        // 初期値+1から開始
		this.executeNum = initExecuteNum + 1;
	}

    /**
     * アクション実行定義。
     */
	public void run()
	{
        // This holds only the status of the statement run most recently, and the finally block
        // reads it to choose rollback over commit.
        boolean isError = false;

		if(connectionKey == null)
		{
			return;
		}
		
		final PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

        // コネクション
        Connection conn = null;

        try
        {
            if(connId != null)
            {
                // コネクション取得
                conn = connInfo.getSQLWorkspaceConnection(connId);
            }

            // Without a connection ID or a connection, run() returns at once; the finally block
            // then sees conn as null and does nothing.
            if(conn == null)
            {
                return;
            }

            // For database kind 6 only, autocommit is forced to match the per-SQL commit flag: on
            // when committing per SQL, off otherwise. Other kinds keep their current setting.
            if(connInfo.getKindOfDB() == 6)
            {
                if(isCommitPerSQL)
                {
                    if (!conn.getAutoCommit())
                    {
                        conn.setAutoCommit(true);
                    }
                }
                else
                {
                    if (conn.getAutoCommit())
                    {
                        conn.setAutoCommit(false);
                    }
                }
            }
                
            // Savepoint mode marks the start so that everything the explains write can be rolled
            // back to this point. Otherwise a fresh list collects one plan-table map per statement
            // for the finally block.
            if(isUsableSavepoint)
            {
                connInfo.setSavepoint(conn, SQLWorkspaceConstants.KEY_DEFAULT_SAVEPOINT);
            }
            else
            {
                // PLAN_TABLEクリアパラメータをセットするためのリスト生成
                paramList = new ArrayList<HashMap<String, Object>>();
            }

            SQLReconstruct recon = null;
            // A cached reconstructor from setSqlReconstruct is reused; otherwise a new one is
            // built from the sql field with ';' as the delimiter.
            if(sqlRecon != null)
            {
                recon = sqlRecon;
            }
            else
            {
                // SQLこんすとらくた生成
                recon = new SQLReconstruct(sql, ";");
            }

            if(recon != null)
            {
                SQLString sqlString = null;
                String sqlStmt = null;
                // Explainステートメントセクション№
                int sqlNo = 0;
                int sqlIndex = 0;
                // The loop walks statements by index until getSql returns null or a cancel is
                // seen. sqlNo and sqlIndex advance together, so a SQLString with null text still
                // uses up a number.
                for(;;)
                {
                    if(this.isCancel)
                    {
                        break;
                    }

                    sqlString = recon.getSql(sqlIndex);
                    if(sqlString == null)
                    {
                        break;
                    }

                    if(sqlString != null)
                    {
                        sqlStmt = sqlString.getSql();
                        if(sqlStmt != null)
                        {
                            StringBuffer sb = new StringBuffer(sqlStmt.trim());
                            
                            if(sb.length() > 0) {
                                // 先頭の「/」を削除する(「/*」で始まるコメントは除く)
                                if((sb.charAt(0) == '/') && 
                                    ((sb.length() > 1) && (sb.charAt(1) != '*'))) {
                                    sb.deleteCharAt(0);
                                }
                            }
                            sqlStmt = sb.toString();
                            
                            // Explain処理
                            simpleExpAction = new SimpleExplainSqlAction();
                            // Each statement gets a new sub-action configured from this action's
                            // connection, target and append option, plus its own number, character
                            // range in the script and first/last flags. run() executes it
                            // synchronously on this thread.
                            simpleExpAction.setSql(sqlStmt);
                            simpleExpAction.setConnectionKey(connectionKey);
                            simpleExpAction.setConnId(connId);
                            simpleExpAction.setTarget(target);
                            simpleExpAction.setAppendResult(isAppendResult);
                            simpleExpAction.setSqlNo(sqlNo);
                            simpleExpAction.setExecuteNum(executeNum);
                            // SQL文の関する位置情報(0からの位置)を設定
                            simpleExpAction.setSqlStartPosition(sqlString.getFromIndex());
                            simpleExpAction.setSqlEndPosition(sqlString.getToIndex());
                            // 最初のSQLか否かを判断フラグを設定 
                            simpleExpAction.setFirst(sqlString.isFirstSql());
                            // 最後のSQLか否かを判断フラグを設定 
                            simpleExpAction.setLast(sqlString.isLastSql());
                            simpleExpAction.run();

                            // エラーを記憶
                            isError = simpleExpAction.isException();

                            // Without a savepoint, the sub-action's plan-table map is kept so the
                            // finally block can pass it to deletePlanTable.
                            if(!isUsableSavepoint)
                            {
                                // PLAN_TABLEクリアパラメータを格納しとく
                                if(paramList != null)
                                {
                                    paramList.add(simpleExpAction.getPlanTableParamMap());
                                }
                            }
                            
                        }
                    }

                    sqlNo++;
                    sqlIndex++;
                }
            }
        }
        catch(Exception e)
        {
            // Failures in the loop are only printed. The finally block still cleans up and then
            // commits or rolls back using isError and isCancel as they stand.
            e.printStackTrace();
        }
        finally
        {
            if(conn != null)
            {
                // Explain cleanup happens only for DB2 and Oracle connection infos and runs before
                // the commit below. In non-savepoint mode the deletions are therefore part of what
                // gets committed.
                if((connInfo instanceof ConnectionInfoDB2) || (connInfo instanceof ConnectionInfoORACLE))
                {
                    if(isUsableSavepoint)
                    {
                        // 最初に戻す
                        try {
                            // Rolling back to the savepoint discards every change made since it
                            // was set, explain output included; for DB2 the savepoint is then also
                            // released.
                            connInfo.rollbackToSavepoint(conn, SQLWorkspaceConstants.KEY_DEFAULT_SAVEPOINT);
                            // ロックを開放
                            if(connInfo instanceof ConnectionInfoDB2){
                                ((ConnectionInfoDB2)connInfo).releaseToSavepoint(conn, SQLWorkspaceConstants.KEY_DEFAULT_SAVEPOINT);
                            }
                        } catch (SQLException e){
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        if((paramList != null) && (paramList.size() > 0))
                        {
                            for(int i = 0; i < paramList.size(); i++)
                            {
                                HashMap<String, Object> planParam = paramList.get(i);
                                // explainステートメント情報をクリア
                                try {
                                    // Each map is deleted on its own, so a failing delete is
                                    // printed and the remaining maps are still processed.
                                    connInfo.deletePlanTable(conn, planParam);
                                } catch (SQLException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                
                // The transaction is ended only when committing per SQL or overall; with both
                // flags false, the work stays open on the connection.
                if(isCommitPerALL || isCommitPerSQL)
                {
                    try
                    {
                        // checkOut sits inside the try, so the inner finally's checkIn runs even
                        // if checkOut or anything after it throws.
                        connInfo.checkOut(conn);
                        // エラーが発生いたかどうかとかで判断
                        if(isError || this.isCancel)
                        {
                            // ロールバック処理
                            try {
                                // An error in the last statement, or a cancel, leads to rollback;
                                // otherwise the work is committed. For kind 6 with per-SQL commit,
                                // the call is skipped while autocommit is on, which the setup
                                // above turned on. SQLExceptions from either call are swallowed.
                                if(isCommitPerSQL && (connInfo.getKindOfDB() == 6))
                                {
                                    if (!conn.getAutoCommit()){
                                        conn.rollback();
                                    }
                                }
                                else
                                {
                                    conn.rollback();
                                }
                            } catch (SQLException e){
                            }
                        }
                        else
                        {
                            // コミット処理
                            try {
                                if(isCommitPerSQL && (connInfo.getKindOfDB() == 6))
                                {
                                    if (!conn.getAutoCommit()){
                                        conn.commit();
                                    }
                                }
                                else
                                {
                                    conn.commit();
                                }
                            } catch (SQLException e){
                            }
                        }
                    }
                    finally
                    {
                        connInfo.checkIn(conn);
                    }
                }
            }
        }
    }
	
	/**
	 * アクションターゲット設定。
	 * 
	 * @param sqlActionTarget
	 */
	public void setTarget(ISqlActionTarget sqlActionTarget)
	{
		this.target = sqlActionTarget;
	}
	
	/**
	 * アクションターゲットを取得する。
	 * 
	 * @return ISqlActionTarget
	 */
	public ISqlActionTarget getTarget()
	{
		return target;
	}
	
    /**
     * SQL Workspace固有向け接続ID設定。
     * 
     * @param connId SQL Workspace固有向け接続ID
     */
    public void setConnId(String connId)
    {
        this.connId = connId;
    }
    
    /**
     * SQLリコンストラクタキャッシュ設定。
     * 
     * @param sqlRecon SQLリコンストラクタキャッシュ
     */
    public void setSqlReconstruct(SQLReconstruct sqlRecon)
    {
        this.sqlRecon = sqlRecon;
    }
    
    /**
     * savepoint向け処理方式有効化フラグ設定。
     * 
     * @param isUsableSavepoint savepoint向け処理方式有効化フラグ
     */
    public void setUsableSavepoint(boolean isUsableSavepoint)
    {
        this.isUsableSavepoint = isUsableSavepoint;
    }
    
	/**
	 * 結果追加有無を設定する。
	 * 
     * @param isAppendResult 結果追加有無
	 */
	public void setAppendResult(boolean isAppendResult)
	{
		this.isAppendResult = isAppendResult;
	}
	
	/**
	 * 実行順を取得する。
	 * 
	 * @return executeNum 実行順
	 */
	public int getExecuteNum()
	{
		// This returns the value fixed at construction, initExecuteNum + 1, so 3 gives 4. run()
		// passes this same number to every sub-action and never changes it.
		return executeNum;
	}

    /**
     * SQLごとにコミットを設定する。
     * 
     * @param isCommitPerSQL SQLごとにコミットする場合true
     */
    public void setCommitPerSQL(boolean isCommitPerSQL)
    {
        this.isCommitPerSQL = isCommitPerSQL;
    }
    
    /**
     * 全体コミットを設定する。
     * 
     * @param isCommitPerALL 全体コミットする場合true
     */
    public void setCommitPerALL(boolean isCommitPerALL)
    {
        this.isCommitPerALL = isCommitPerALL;
    }
    
    /**
     * 手動コミットを設定する。
     * 
     * @param isNoneCommit 手動コミットの場合true
     */
    public void setNoneCommit(boolean isNoneCommit)
    {
        this.isNoneCommit = isNoneCommit;
    }
    
    /**
     * ICancelableキャンセル実装。
     */
    public void cancel()
    {
        // The flag is set first so the loop stops before its next statement. The sub-action
        // cancelled next is the one assigned last, which is the running one if a statement is in
        // progress.
        this.isCancel = true;

        // 対象SQLを実行中ならキャンセルする
        if(this.simpleExpAction != null)
        {
            this.simpleExpAction.cancel();
        }
    }
}
