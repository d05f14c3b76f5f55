/*
 * Runs a reconstructed set of SQL statements over and over on a daemon thread, executing only
 * SELECT statements and waiting between rounds. The setters must supply a connection key and an
 * SQLReconstruct before start, or each round does nothing. start either spawns the worker or wakes
 * it from a pause. run loops until isStop is set, calling sqlRun and then sleeping in 100 ms
 * slices. sqlRun hands each statement to a new SQLIteratorSqlAction and commits or rolls back. The
 * volatile flags are shared between the worker and UI callers, and listeners get a toolbar event
 * when the worker starts and when it ends.
 */
package org.zendarex.angelus.product.functions.sqlIterator.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ISQLIteratorConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.swt.widgets.Display;

/**
 * SQL繰り返し実行処理アクション クラス
 * 
 */
public class SQLIteratorExecuteAction implements Runnable, ICancelable {

	private String connectionKey = null; // 接続キー
	private volatile boolean isRunning = false; // 実行中
	private volatile boolean isPause = false; // 一時中断中
	private volatile boolean isStop = false; // 停止中
	/**
	 * Number of executions after which no more SQL runs, though the thread stays alive until
	 * cancel; compared with executeNum.
	 */
	private int loopCnt = 5; // 繰り返し回数
	/**
	 * Target length of one round in milliseconds; setLoopInterval takes seconds, so 3 gives 3000.
	 */
	private long loopInterval = 3 * 1000L; // 繰り返し間隔(ミリ秒)
	private int fetchSize = 0; // FechSize
	private Thread thread = null; // スレッド
	private SQLReconstruct recon = null; // 再構築済みSQL
	private ISqlActionTarget target = null; // 実行対象TARGET
	private SQLIteratorSqlAction sqlAction = null; // SQLアクション
	private int optimizeLevel = 5; //オプティマイズレベル
	private int isolationLevel = -1; // トランザクション分離レベル
	private boolean isResultAddTab = false; // 毎回に結果を新規タブに表示する
	/**
	 * Statements executed since start, or since the statement text's hash last changed; start and
	 * setSqlHashCode reset it to 0.
	 */
	private int executeNum = 0; // 実行数
	/**
	 * Hash of the last executed statement text, used to notice a changed query and restart the
	 * count.
	 */
	private int sqlHashCode = -1; // SQLハッシュコード
	/**
	 * Parameter values entered by the user, matched against each statement's markers in
	 * makeSqlParam.
	 */
	private List<ParamMarkInfo> paramMarkList = null;//パラメータマークリスト

	/**
	 * Receives PROP_SQLITERATOR_EANBLE_TOOLBAR events; while it is null no events are fired.
	 */
	private PropertyChangeSupport pcsDelegate = null;

	/**
	 * プロパティ変更サポートのdelegator
	 *
	 * @param pcsDelegate
	 */
	public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegate) {
		this.pcsDelegate = pcsDelegate;
	}

	/**
	 * 開始
	 * 
	 */
	public void start() {
		// A null or ended thread means a fresh start: reset the count and spawn a daemon thread. Otherwise
		// resume by clearing isPause and notifying under the same monitor run() waits on.
		if (thread == null || !thread.isAlive()){
			// Only a SQLIteratorComposite target has its input part updated; other targets start
			// with no UI change.
			if (target instanceof SQLIteratorComposite){
				// SQL繰り返しビューの場合、入力部のボタンを変更する
				SQLIteratorComposite cp =  (SQLIteratorComposite)target;
				cp.getInputComposite().updateJobState(Integer.valueOf(0));
				cp.getInputComposite().updateJobState(true);
			}

			executeNum = 0; // 実行数
			// 新規追加
			thread = new Thread(this, "SQLIterator Running");
			// Marked as a daemon so a worker that is still looping does not keep the JVM alive at
			// exit.
			thread.setDaemon(true);
			thread.start();
		} else {
			// 再開
			synchronized (this) {
				this.isPause = false;
				this.notify();
			}
		}
	}

	/**
	 * スレーッド処理
	 * 
	 */
	public void run() {

		try {

			// The flags are reset at thread start so a stop left over from an earlier run does not
			// end this one at once.
			this.isRunning = true;
			this.isPause = false;
			this.isStop = false;

			// Old and new values are both null, and PropertyChangeSupport fires whenever either
			// value is null, so listeners always receive this event.
			if (this.pcsDelegate != null) {
				this.pcsDelegate.firePropertyChange(new PropertyChangeEvent(
						this, "PROP_SQLITERATOR_EANBLE_TOOLBAR", null, null));
			}

			while (!this.isStop) {
				try {
					// 繰り返し回数に達した場合は停止指示まで実行しない
					if (this.loopCnt <= this.executeNum) {
						continue;
					}

					// 一時中断指示時、起動待ち
					synchronized (this) {
						// suspend only sets isPause, so the worker notices it here at the start of
						// a round and blocks until start notifies it; cancel's interrupt also ends
						// the wait.
						if (this.isPause) {
							try {

								this.wait();
								// After a wake-up caused by a stop, go straight to the while test,
								// which ends the loop.
								if (this.isStop) {
									continue;
								}
							} catch (InterruptedException ex) {
							}
						}
					}

					long currTime = System.currentTimeMillis();
					// SQL 実行処理
					sqlRun();

					// The SQL time is taken off the interval: with 3000 ms and a 1200 ms round it
					// sleeps 1800 ms, and a round longer than the interval starts the next one at
					// once.
					long sleepTime = this.loopInterval
							- (System.currentTimeMillis() - currTime);
					if (sleepTime > 0L) {
						// Sleeping in 100 ms slices lets a stop be noticed within about 100 ms;
						// 1800 ms gives 18 slices, and 1850 rounds up to 19.
						for (int i = 0; i < sleepTime; i += 100) {
							try {
								Thread.sleep(100L);
							} catch (InterruptedException ignored) {
							}
							if (this.isStop) {
								break;
							}
						}
					}
				} catch (Exception ex) {
					// A failure in one round is printed and the loop goes on to the next round.
					ex.printStackTrace();
				}

			}

		} finally {

			// These run however the loop ended, so isRunning reads false afterwards and listeners
			// get a second toolbar event.
			this.isRunning = false;
			this.isPause = false;
			this.isStop = true;

			if (this.pcsDelegate != null) {
				this.pcsDelegate.firePropertyChange(new PropertyChangeEvent(
						this, "PROP_SQLITERATOR_EANBLE_TOOLBAR", null, null));
			}
		}
	}

	/**
	 * SQL実行
	 * 
	 */
	private void sqlRun() {

		// With no connection key or reconstructed SQL there is nothing to run, but the round still
		// waits out the interval in run().
		if ((this.connectionKey == null) || (this.recon == null)) {
			return;
		}

		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance
				.getConnectionInfo(this.connectionKey);

		if ((connInfo == null) || (this.isStop)) {
			return;
		}
		Connection conn = null;

		try {
			// The connection info must implement ISQLIteratorConnectionInfo; otherwise a
			// ClassCastException passes through the finally and is printed by run().
			conn = ((ISQLIteratorConnectionInfo) connInfo).getSQLIteratorConnection();

			// Statements are fetched by index until getSql returns null or a stop is requested.
			for (int i = 0; (!this.isStop); i++) {

				SQLString sqlString = this.recon.getSql(i);

				if (sqlString == null) {
					break;
				}

				String sqlStmt = exchangeHostVariable(sqlString);

				// SELECT文のみ実行する
				if (sqlString.getSqlType() == SQLString.TYPE_SELECT) {
					// A null or blank SELECT is skipped and the next statement is tried.
					if ((sqlStmt == null) || (sqlStmt.trim().length() <= 0)) {
						continue;
					}

					// 先頭の'/'(コメント開始以外)を取り除く
					if (sqlStmt != null) {
						StringBuffer sb = new StringBuffer(sqlStmt.trim());
						if ((sb.length() > 0) && (sb.charAt(0) == '/')
								&& (sb.length() > 1) && (sb.charAt(1) != '*')) {
							sb.deleteCharAt(0);
						}
						sqlStmt = sb.toString();
					}

					/** パラメータ情報を作成 **/
					// 作成したパラメータ
					LinkedHashMap parameterMap = makeSqlParam(this.paramMarkList, sqlString.getParamMarkInfoList());
					// SQL文にパラメータを許可していて、パラメータが存在しない場合
					if (sqlString.isParamSqlFlag() && parameterMap == null) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(Display.getDefault()
										.getActiveShell(),
										NLS_Constants.LABEL_Error,
										NLS_Constants.MESSAGE_NO_PARAM_VALUE_ADDED);
							}
						});
						return;
					}

					// SQLチェックサムセット
					setSqlHashCode(sqlStmt.hashCode());

					try {

						// The check-in sits in the finally below, so the connection is returned
						// even when the action throws.
						connInfo.checkOut(conn);

						// 実行数加算
						this.executeNum += 1;

						// SQLアクション実行
						this.sqlAction = new SQLIteratorSqlAction();

						// connectionKeyをSQLアクションにセットする
						this.sqlAction.setConnectionKey(connectionKey);
						// 実行対象をセットする
						this.sqlAction.setTarget(this.target);
						// SQL種別を設定する
						this.sqlAction.setSqlType(sqlString.getSqlType());
						// SQL文をセットする
						this.sqlAction.setSql(sqlStmt);
						// SQL No.をセットする
						this.sqlAction.setSqlNo(i);
						// フェッチサイズをセットする
						this.sqlAction.setFetchSize(this.fetchSize);
						// パラメータリストをセットする
						this.sqlAction.setParameterMap(parameterMap);
						// sqlの開始位置をセットする
						this.sqlAction.setSqlStartPosition(sqlString
								.getFromIndex());
						// sqlの終了位置をセットする
						this.sqlAction.setSqlEndPosition(sqlString.getToIndex());
						// 最後のSQLかチェックする
						this.sqlAction.setLast(sqlString.isLastSql());
						this.sqlAction.setResultAddTab(this.isResultAddTab);

						this.sqlAction.setExecuteNum(this.executeNum);

						this.sqlAction.setFirst(this.executeNum == 1);

						this.sqlAction.setSqlHashCode(sqlHashCode);

						// sqlAction is kept in a field so cancel, called from another thread, can
						// cancel the action that is running.
						this.sqlAction.run();
						// After an error the iteration pauses itself and rolls back; the pause
						// takes effect at the wait at the top of the next round.
						if (this.sqlAction.isException()) {
							try {
								suspend();
								conn.rollback();
							} catch (SQLException ignored) {
							}
						} else {
							// A stop during execution skips the commit, and the finally below
							// rolls back instead.
							if (!this.isStop) {
								try {
									conn.commit();
								} catch (SQLException ignored) {
								}
							}
						}
					} finally {
						if (this.isStop) {
							try {
								conn.rollback();
							} catch (SQLException ex) {
								ex.printStackTrace();
							}
						}
						connInfo.checkIn(conn);
					}

				} else {
					// A statement that is not a SELECT stops the whole iteration: on the UI
					// thread, if still running, it sets isStop, cancels the view and shows a
					// warning. Because this runs later through asyncExec, the worker may go on to
					// the next statement before it sees isStop.
					final PluginInstance pp = pluginInstance;

					pluginInstance.getPluginWindow().getWorkbench().getDisplay()
							.asyncExec(new Runnable() {
								public void run() {
									
									if (SQLIteratorExecuteAction.this.isRunning){
										SQLIteratorExecuteAction.this.isStop = true;
										
										// SELECT以外は実行できないため、停止して警告する
										SQLIteratorComposite objCp = (SQLIteratorComposite)SQLIteratorExecuteAction.this.target;
										objCp.sqlCancel();
										
										MessageDialog
										.openWarning(
												pp.getPluginWindow().getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.MESSAGE_SQL_REPEATER_CAN_EXECUTE_SELECT_ONLY);
									}
								}
							});
				}
			}
		} catch (final SQLException ex) {
			// A SQLException that escapes the statement loop is shown in an error dialog on the UI
			// thread, with the exception attached.
			final PluginInstance pp = pluginInstance;
			final Exception exception = ex;

			pluginInstance.getPluginWindow().getWorkbench().getDisplay()
					.asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(pp.getPluginWindow()
									.getShell(), NLS_Constants.LABEL_Error,
									NLS_Constants.MESSAGE_Error_SQLRepeater_Running,
									exception);
						}
					});
		} finally {
			// 現行のデータベース名を切替
			if ((conn != null) && (connInfo instanceof ConnectionInfoMSSQL)) {
				try {
					String curDatabase = ((ConnectionInfoMSSQL) connInfo).getCurrentDatabase(conn);
					ConnectionDetailMSSQL connDetail = (ConnectionDetailMSSQL) (Object) connInfo.getConnectionDetail(conn);
					connDetail.setDatabase(curDatabase);
					// 補助接続の処理
					Connection assistConn = ((ConnectionInfoMSSQL) connInfo).getAssistConnection();
					ConnectionDetailMSSQL assistDetail = (ConnectionDetailMSSQL) (Object) connInfo.getConnectionDetail(assistConn);
					String assistDatabase = assistDetail.getDatabase();
					if ((curDatabase != null) && (assistDatabase != null)
							&& !curDatabase.equalsIgnoreCase(assistDatabase)) {
						// 補助接続のデータベースを切替
						((ConnectionInfoMSSQL) connInfo).setCurrentDatabase(assistConn, curDatabase);
						// 補助接続のprepared Stmtをリセット
						((ConnectionInfoMSSQL) connInfo).resetSqlMapSession(assistConn);
						AssistAction sqlAssistAction = connInfo
								.getSqlAssistAction();
						if (sqlAssistAction != null) {
							sqlAssistAction.refreshForce();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}

	/**
	 * ホスト変数を振り替える <br>
	 * :1,:2 -> ?に置換
	 * 
	 * @param sqlString
	 *            SQL文
	 * @return 置き換え後SQL文
	 */
	private String exchangeHostVariable(SQLString sqlString) {

		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance
				.getConnectionInfo(this.connectionKey);

		String sqlStmt = null;
		// :1, :2を"?"に置換する.
		int sqlType = sqlString.getSqlType();
		
		// Routines and blocks get no marker replacement; only the choice between comment-stripped
		// and raw text depends on isConnectedToZOS.
		if ((sqlType == SQLString.TYPE_ROUTINE)
				|| (sqlType == SQLString.TYPE_BLOCK)) {
			if (connInfo.isConnectedToZOS()) {
				sqlStmt = sqlString.getRmCommentSql();
			} else {
				sqlStmt = sqlString.getSql();
			}
		} else {
			List<ParamMarkInfo> paramMarkInfoList = sqlString.getParamMarkInfoList();
			if (sqlString.getParamMarkInfoList() != null) {
				if (connInfo.isConnectedToZOS()) {
					sqlStmt = sqlString.getRmCommentSql();
				} else {
					sqlStmt = sqlString.getSql();
				}
				StringBuffer sb = new StringBuffer(sqlStmt);
				// Markers are replaced from last to first so that earlier positions stay valid
				// when a replacement changes the length. Positions are taken relative to the
				// statement start: a marker ':1' at 120 in a statement starting at 100 replaces
				// characters 20 to 22 with '?'.
				for (int i = paramMarkInfoList.size() - 1; 0 <= i; i--) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					int startPos = paramMarkInfo.getPosition() - paramMarkInfo.getSQLStartPosition();
					int endPos = startPos;
					if (paramMarkInfo.getParamMarkString() != null)
						endPos += paramMarkInfo.getParamMarkString().length();
					sb.replace(startPos, endPos, "?");
				}
				return sb.toString();
			}

		}
		// For a statement that is not a routine or block and has a null marker list, this is null,
		// and sqlRun then skips it as blank.
		return sqlStmt;
	}

	/**
	 * SQLパラメータを作成して、マップで返す.
	 * パラメータが揃わない場合はnullを返す.
	 *
	 * @param paramMarkInfoList
	 * @param paramPosInfoList
	 * @return
	 */
	private LinkedHashMap makeSqlParam(List<ParamMarkInfo> paramMarkInfoList, List<ParamMarkInfo> paramPosInfoList) {

		// Keys are the 1-based positions of the statement's markers; values are the matching user
		// entries.
		LinkedHashMap param = new LinkedHashMap();

		//パラメータ記号リストを用いて、各パラメータを取得
		for (int i=0; i < paramPosInfoList.size(); i++) {
			ParamMarkInfo paramPosInfo = paramPosInfoList.get(i);
			String posMarkStr = paramPosInfo.getParamMarkString();
			//パラメータ名無し形式の場合は、文字列ではなくパラメータ位置で値を参照.
			if (!posMarkStr.equals("?")) {
				for (int j = 0; j < paramMarkInfoList.size(); j++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(j);
					if (posMarkStr.equals(paramMarkInfo.getParamMarkString())){
						param.put(i+1, paramMarkInfo);
						// An entry that is not available is put and then removed, leaving its
						// position unfilled.
						if (!paramMarkInfo.isAvailable())
							param.remove(i+1);
						break;
					}
				}
			} else {
				ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
				param.put(i+1, paramMarkInfo);
				if (!paramMarkInfo.isAvailable())
					param.remove(i+1);
			}
		}
		// パラメータが不足する場合はnullを返す
		if (param.size() < paramPosInfoList.size()){
			return null;
		}
		
		return param;
	}

	/**
	 * SQL繰り返し一時中断.
	 */
	public void suspend() {
		// Only sets the flag; the worker finishes its current round and sleep, then waits at the
		// top of the next round.
		this.isPause = true;
	}

	/**
	 * SQL繰り返し停止
	 */
	@Override
	public void cancel() {
		// isStop is set first so the worker's checks see it. The running action is then cancelled,
		// and interrupt breaks any sleep or wait. join gives the thread up to 500 ms to end.
		this.isStop = true;

		if (this.sqlAction != null) {
			this.sqlAction.cancel();
		}
		if (this.thread != null) {
			this.thread.interrupt();
			try {
				this.thread.join(500L);
			} catch (InterruptedException ignored) {
			}
		}
		// The thread is cleared only once it has ended; while it is still ending, start does not spawn another.
		if ((this.thread != null) && !this.thread.isAlive()) {
			this.thread = null;
		}

		if (this.target instanceof SQLIteratorComposite) {
			// SQL繰り返しビューの場合、入力部のボタンを変更する
			SQLIteratorComposite cp = (SQLIteratorComposite) this.target;
			cp.getInputComposite().updateJobState(false);
		}
	}

	/**
	 * Connectionキー設定
	 * 
	 * @param connectionKey
	 *            Connectionキー
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * 実行数取得
	 * 
	 * @return 実行数
	 */
	public int getExecuteNum() {
		return this.executeNum;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * 実行対象Componentsをセットする.
	 * 
	 * @param target
	 *            実行対象Components
	 */
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	/**
	 * トランザクション分離レベルをセットする.
	 * 
	 * @param isolationLevel
	 *            トランザクション分離レベル
	 */
	public void setIsolationLevel(int isolationLevel) {
		this.isolationLevel = isolationLevel;

	}

	public void setReconstruct(SQLReconstruct recon) {
		this.recon = recon;
	}

	public void setLoopCount(int runCnt) {
		this.loopCnt = runCnt;
	}

	public void setResultAddTab(boolean isResultAddTab) {
		this.isResultAddTab = isResultAddTab;
	}

	/**
	 * インターバル設定
	 * 
	 * @param interval
	 *            インターバル(秒)
	 */
	public void setLoopInterval(long interval) {
		// Seconds become milliseconds: 10 gives 10000.
		this.loopInterval = Long.valueOf(interval * 1000L);
	}

	/**
	 * SQLハッシュコードを設定する. SQLが変わった場合は実行数をリセットする.
	 * 
	 * @param sqlHashCode
	 *            SQLハッシュコード
	 */
	public void setSqlHashCode(int sqlHashCode) {
		// Only a different hash resets the count, so running the same text again keeps counting
		// toward loopCnt.
		if (this.sqlHashCode != sqlHashCode) {
			this.sqlHashCode = sqlHashCode;
			this.executeNum = 0;
		}
	}

	/**
	 * SQL繰り返し実行状態チェック
	 * 
	 * @return true:実行中, false:非実行中
	 */
	public boolean isRunning() {
		return this.isRunning;
	}

	/**
	 * SQL繰り返し一時中断状態チェック
	 * 
	 * @return true:一時中断中, false:非一時中断中
	 */
	public boolean isPause() {
		return this.isPause;
	}

	/**
	 * SQL繰り返し停止状態チェック
	 * 
	 * @return true:停止中, false:非停止中
	 */
	public boolean isStop() {
		return this.isStop;
	}

	public void setOptimizeLevel(int optimizeLevel) {
		//オプティマイズレベルのセット
		this.optimizeLevel = optimizeLevel;
	}

	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) {
		this.paramMarkList = paramMarkList;
	}
}
