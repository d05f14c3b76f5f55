/*
 * Continues fetching rows for a result that an earlier runner action produced, on a worker thread.
 * run checks that the action allows another fetch and that a result and connection key are set,
 * then resolves the connection info. For some database kinds it obtains a connection only when the
 * workspace connection is free. It then checks the connection out, fetches once or up to the last
 * row depending on isNextAllFetch, closes the statement once every result set is closed, and posts
 * the result to the target on the UI thread. setAction must be called before run, since the first
 * check dereferences the action.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultSubComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

/**
 * DBから対象SQLの next fetch を実行させる
 *
 */
public class SqlNextFetchAction extends SqlAction implements Runnable {
	
	private static final long serialVersionUID = -6322105952151659838L;
	
	/** 処理実行結果 */
	private ResultSetSqlResult result = null;
	
	/** 実行しているアクションへのリファレンス */
	private IRunnerSqlAction action = null;
	
	/** 評価結果を応答するターゲット情報 */
	private ISqlActionTarget target = null;
	
	/** 実行DB接続 */
	private Connection conn = null;
		
	/** 対象コネクションの接続情報 */
	private ConnectionInfo connInfo = null;
	
	/** NextFetchのFetch先を制御するフラグ（true=LastFetchまで / false=1回のみ） */
	private boolean isNextAllFetch = false;

	/**
	 * Holds this instance so the anonymous Runnable can pass the action itself, rather than the
	 * Runnable, to target.receive.
	 */
	private SqlNextFetchAction self = null; 
	
	
	public SqlNextFetchAction() {
		self = this;
	}
	
	/**
	 * 対象SQLの部分に該当するNextFetchを実施させる
	 */
	@Override
	public void run() {
		if (!action.isEnableNextFetch()) {
			return;
		}
		if (result == null) return;
		if (connectionKey == null) return;
		
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// The connection info is looked up once by connection key and kept for later runs; if the
		// lookup yields null, run returns without fetching.
		if (connInfo == null) {
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
		}
		
		if (connInfo != null) {
			// 種別 3, 8 のDBでは、ワークスペース用コネクションの利用可否を確認してから接続を取得する
			if (connInfo.getKindOfDB() == 3 ||
					connInfo.getKindOfDB() == 8) {
				
				// For these kinds the cast requires the action to be a SqlRunAction. If the
				// workspace connection for its ID is not usable, a warning is shown on the UI
				// thread and nothing is fetched.
				String connId = ((SqlRunAction)action).getConnId();
				if (!connInfo.isSQLWorkspaceConnectionUsable(connId)) {
					PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(
									PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().getActiveShell(), 
									NLS_Constants.LABEL_Warning, 
									NLS_Constants.MESSAGE_BUSY_CONNECTION_TRY_AGAIN);
						}
					});
					return;

				} else {
					// The connection is obtained only once and reused on later runs. For other
					// database kinds it is not obtained here, so checkOut and checkIn are skipped
					// and doNextFetch receives the field as it stands.
					if (conn == null) {
						try {
							conn = action.getConnection();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}	
				}
			}
		}
		if (connInfo == null) return;
		
		try {
			pluginInstance.startProgress(this, NLS_Constants.PROGRESS_NEXT_FETCH);
			
			try {
				
				if (conn != null) {
					// Paired with checkIn in the inner finally, so a checked-out connection is
					// returned even when fetching throws.
					connInfo.checkOut(conn);
				}
				
				ResultSet rs = result.getResultSet(); 
				if (rs != null) {
					PreparedStatement pstmt = action.getPrepareStmt();
					try {
						// A closed result set means there is nothing more to fetch, and the target
						// is not notified in this case.
						if (rs.isClosed()) {
							// ResultSetは既に閉じているので、全て閉じていればステートメントのみ閉じる
							if (result.isAllResultSetClosed()) {
								if (pstmt != null) {
									try {
										pstmt.close();
									} catch (Exception ex) {
									}
								}
							}
						} else {
							result.doNextFetch(conn, isNextAllFetch);
							
							if (result.isAllResultSetClosed()) {
								if (pstmt != null) {
									try {
										pstmt.close();
									} catch (Exception ex) {
									}
								}	
							}
							
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									target.receive(self, result);
								}
							});
						}
					} catch (Exception e) {
						if (e instanceof SQLException) {
							SQLException e1 = (SQLException) e;
							// For a SQLException with vendor error code 28, an error dialog is
							// shown if the target is a result composite, and all results and the
							// statement are closed. Every exception is then printed.
							if (e1.getErrorCode() == 28) {
								PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (target instanceof RunnerResultSubComposite) {
											RunnerResultSubComposite resultComposite = (RunnerResultSubComposite) target;
											MessageDialog.openError(resultComposite.getShell(), NLS_Constants.DIALOG_RUNNER_SESSION_KILLED, e1);	

										}
									}
								});
								try {
									result.closeAllResult();
									if (pstmt != null) {
										pstmt.close();
									}
								} catch (SQLException e2) {
									e2.printStackTrace();
								}
							}
						}
						e.printStackTrace();				
					}
				}
			} finally {
				if (conn != null) {
					connInfo.checkIn(conn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Once progress has started it ends here on every path, including when fetching fails.
			pluginInstance.doneProgress(this);
		}
		
	}
	
	
	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	public ISqlActionTarget getTarget() {
		return this.target;
	}
	
	/**
	 * NextFetchの対象となる結果データを設定する
	 * 
	 * @param result 結果データ
	 */
	public void setResult(ResultSetSqlResult result) {
		this.result = result;
	}
	
	/**
	 * 現在セットされている結果データオブジェクトを応答する
	 *  
	 * @return 現在セットされている結果データオブジェクト
	 */
	public ResultSetSqlResult getResult() {
		return this.result;
	}
	
	
	public void setAction(IRunnerSqlAction action) {
		this.action = action;
	}
	
	public IRunnerSqlAction getAction() {
		return this.action;
	}	

	
	public boolean getNextAllFetch() {
		return this.isNextAllFetch;
	}
	
	
	public void setNextAllFetch(boolean isNextAllFetch) {
		this.isNextAllFetch = isNextAllFetch;
	}
	
}
