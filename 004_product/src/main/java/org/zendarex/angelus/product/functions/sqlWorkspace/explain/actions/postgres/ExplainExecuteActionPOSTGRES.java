/*
 * Splits SQL into statements and, for each one, configures and runs an ExplainSqlActionPOSTGRES
 * synchronously on the same thread. The loop stops on cancel, on the first child whose result is
 * an exception, or when no statements remain. Each statement's text comes either from iBatis
 * dynamic SQL filled from paramMarkList, or from the statement with its host-variable marks
 * replaced by "?". Before the loop the commit mode is applied to the workspace connection.
 * Afterwards the connection is checked out, committed or rolled back, and checked in, and SQL
 * history is written only when no error occurred. cancel sets the flag the loop reads and forwards
 * to the child currently running.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQLManager;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sql.parser.ibatis.IBatisPreparedParser;

/**
 * 【POSTGRES】アクション実装<br>
 * 
 */
public class ExplainExecuteActionPOSTGRES extends SqlAction implements ICancelable {

	/** serialVersionUID */
	private static final long serialVersionUID = 6350925002272581845L;

	/** 動的SQL設定 */
	private boolean isDynamic = true;

	/** 接続ID */
	private String connId = null;

	/** 実行計画取得用SQL */
	private String explainSql = null;

	/** SQL情報クラス */
	private SQLReconstruct sqlRecon = null;

	/** パラメータマークリスト */
	private List<ParamMarkInfo> paramMarkList = null;

	/** 履歴SQL */
	private String historySql = null;

	/** 【POSTGRES】アクション実装<br> */
	private ExplainSqlActionPOSTGRES explainSqlAction = null;

	/** キャンセルフラグ */
	private boolean isCancel = false;

	/** 結果追加フラグ */
	private boolean isAppendResult = false;

	/** 分析フラグ */
	private boolean isAnalyze = false;

	/** 実行番号 */
	private int executeNum = 0;

	/** ターゲット */
	private ISqlActionTarget target = null;

	/** 追加ターゲットリスト */
	private List<ISqlActionTarget> subTargetList = null;

	// コミット制御
	/** 個別コミットフラグ */
	protected boolean isCommitPerSQL = false;

	/** 一括コミットフラグ */
	protected boolean isCommitPerALL = true;

	/** コミットしないフラグ */
	protected boolean isNoneCommit = false;

	/**
	 * The stored number is one higher than the argument, so 0 becomes 1; every child gets this
	 * value through setExecuteNum.
	 */
	public ExplainExecuteActionPOSTGRES(int executeNum) {

		this.executeNum = executeNum + 1;
	}

	/**
	 * <p>
	 * 【POSTGRES】ホスト変数の置き換え
	 * </p>
	 * 
	 * @param sqlString SQL情報コンテナ
	 * @return ホスト情報が「?」置き換えられたSQL
	 */
	protected String exchangeHostVariable(SQLString sqlString) {

		PluginInstance pluginInstance = PluginInstance.getInstance();

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		String sqlStmt = null;

		int sqlType = sqlString.getSqlType();

		// Routines and blocks keep their marks and are returned as text only (comment-stripped on
		// z/OS); every other type has its marks replaced.
		if (sqlType != SQLString.TYPE_ROUTINE && sqlType != SQLString.TYPE_BLOCK) {

			List<ParamMarkInfo> paramMarkInfoList = sqlString.getParamMarkInfoList();

			// When the mark list is null this branch is skipped and the method returns sqlStmt,
			// which is still null at that point.
			if (sqlString.getParamMarkInfoList() != null) {

				if (connInfo.isConnectedToZOS()) {

					// （Z/OSの場合コメント行を削除）
					sqlStmt = sqlString.getRmCommentSql();

				} else {

					sqlStmt = sqlString.getSql();
				}

				// Marks come from the whole input, so each absolute position is made relative by
				// subtracting the statement's start position. Example: a mark at 120 in a
				// statement starting at 100 gives offset 20.
				StringBuffer sb = new StringBuffer(sqlStmt);

				// 置き換えはパラメータを後ろからだけで行う（位置情報がずれないようにするため）
				for (int i = paramMarkInfoList.size() - 1; i >= 0; i--) {

					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);

					// パラメーターマーク位置 − 開始位置
					int startPos = paramMarkInfo.getPosition() - paramMarkInfo.getSQLStartPosition();

					int endPos = startPos;

					// If the mark string is null, endPos equals startPos and the replace inserts
					// "?" without removing anything.
					if (paramMarkInfo.getParamMarkString() != null) {

						// パラメーターマーク文字列の長さを計算
						endPos += paramMarkInfo.getParamMarkString().length();
					}

					// Example: the mark ":id" at offset 20 turns span 20..23 into "?", so the
					// buffer shrinks by 2. This is why later marks must already have been handled.
					sb.replace(startPos, endPos, "?");
				}

				return sb.toString();
			}
		} else {

			if (connInfo.isConnectedToZOS()) {

				// （Z/OSの場合コメント行を削除）
				sqlStmt = sqlString.getRmCommentSql();

			} else {

				sqlStmt = sqlString.getSql();
			}
		}

		return sqlStmt;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {

		// isError decides both whether history is written and whether the finally block rolls back
		// instead of committing.
		boolean isError = false;

		// A startTime of 0 means no time has been taken yet, so the first child's start time is
		// kept. endTime keeps the latest child end time.
		long startTime = 0;
		long endTime = 0;

		Connection conn = null;

		if (this.connectionKey != null) {

			PluginInstance pluginInstance = PluginInstance.getInstance();

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);

			try {

                // With no connId, conn stays null, no statement runs and no commit or rollback
                // happens. History is still written if historySql is set, with both times 0.
                if (connId != null) {

                    conn = connInfo.getSQLWorkspaceConnection(connId);
                }

				if (conn != null) {

					// Only for database kind 6: per-SQL commit turns auto-commit on and any other
					// mode turns it off. Other kinds keep whatever auto-commit setting the
					// connection already has.
					if (connInfo.getKindOfDB() == 6) {

						if (isCommitPerSQL) {

							// SQL単位でのコミット
							if (conn.getAutoCommit() == false) {
								conn.setAutoCommit(true);
							}
						} else {

							if (conn.getAutoCommit() == true) {
								conn.setAutoCommit(false);
							}
						}
					}

					// When isDynamic is false the connection is prepared but no statement is
					// explained.
					if (isDynamic) {

						SQLReconstruct recon = null;

						// A SQLReconstruct given through setSqlReconstruct takes precedence;
						// otherwise explainSql is split on ";".
						if (sqlRecon != null) {
							recon = sqlRecon;
						} else {
							recon = new SQLReconstruct(explainSql, ";");
						}

						if (recon != null) {

							int sqlNo = 0;

							// isCancel is checked only before each statement, so a cancel lets the
							// current child return before the loop stops. A null from getSql(i)
							// marks the end of the statements.
							for (int i = 0; !isCancel; i++) {

								SQLString sqlString = recon.getSql(i);

								if (sqlString == null) {

									break;
								}

								String sqlStmt = null;

								// iBatisの場合
								if (sqlString.isIBatis()) {

									// プロパティ取得用にパース
									IBatisPreparedParser parser = new IBatisPreparedParser(sqlString.getSql(),
											sqlString.getIBatisEncoding());
									// The parser yields the iBatis property names with their
									// parsed values, and makeParamValueMap overrides them from
									// paramMarkList before the dynamic SQL is generated.
									LinkedHashMap bindMap = parser.getProperties();

									// プロパティ取得
									HashMap paramValueMap = this.makeParamValueMap(this.paramMarkList, bindMap);
									sqlStmt = parser.getDynamicSQL(paramValueMap);

								} else {
									// ホスト変数の置き換え
									sqlStmt = this.exchangeHostVariable(sqlString);
								}

								// sqlStmt can be null here when exchangeHostVariable found no mark
								// list, and the null is then passed to the child as its SQL.
								if (sqlStmt != null) {

								    // 先頭の「/」を除去（「/*」で始まる場合は除く）
								    StringBuffer sb = new StringBuffer(sqlStmt.trim());

								    if(sb.length()>0){

	                                      if(sb.charAt(0) == '/'){

	                                          if((sb.length()>1) && (sb.charAt(1) != '*') ) {

                                                  sb.deleteCharAt(0);
	                                          }
	                                      }
								    }

								    sqlStmt = sb.toString();
								}

								// The child is kept in a field rather than a local so that cancel,
								// called from another thread, can reach the one currently running.
								explainSqlAction = new ExplainSqlActionPOSTGRES();
								//SQL以外でExplainExecuteActionにセットされた情報をSubクラスに引継ぐ
								explainSqlAction.setConnectionKey(this.connectionKey);
								explainSqlAction.setDynamic(true);
								explainSqlAction.setExplainSQL(sqlStmt);
								explainSqlAction.setData(this.getData());
								explainSqlAction.setTarget(this.target);
								explainSqlAction.setSubTargetList(this.subTargetList);
								explainSqlAction.setConnId(this.connId);
								explainSqlAction.setAppendResult(isAppendResult);
								// sqlNo counts only statements that finished without error,
								// starting at 0.
								explainSqlAction.setSqlNo(sqlNo);
								explainSqlAction.setExecuteNum(this.executeNum);
								explainSqlAction.setSqlStartPosition(sqlString.getFromIndex());
								explainSqlAction.setSqlEndPosition(sqlString.getToIndex());

								explainSqlAction.setFirst(sqlString.isFirstSql());
								explainSqlAction.setLast(sqlString.isLastSql());

								explainSqlAction.setAnalyze(this.isAnalyze);

								// Called directly, not on a new thread, so this loop waits for
								// each explain. The child itself posts its result to the target
								// and sub-targets.
								explainSqlAction.run();

								// エラー判定
								if (explainSqlAction.result.isException()) {

									isError = true;
									break;
								}

								// 開始時間を保持
								if (startTime == 0) {
									startTime = explainSqlAction.getStartTime();
								}

								// 終了時間を保持
								if (endTime < explainSqlAction.getEndTime()) {
									endTime = explainSqlAction.getEndTime();
								}

								sqlNo++;
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception, including one thrown while reading a child's result, counts as an
				// error: the connection is rolled back and no history is written.
				isError = true;
				ex.printStackTrace();
			} finally {

				// 履歴書き出し
				if (!isError && this.historySql != null && this.historySql.length() > 0) {

					// The recorded time span runs from the first child's start to the latest
					// child's end.
					HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
					HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(this.connectionKey);

					sqlHistory.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, startTime, endTime, historySql);
					sqlHistory.flush();
				}

				// コミット・ロールバック判定
				if (conn != null) {

					// If both commit flags are false, this block does no commit, rollback,
					// checkout or check-in.
					if (isCommitPerALL || isCommitPerSQL) {
						try {
                            // The connection is checked out before commit or rollback. The finally
                            // below checks it back in even if commit or rollback throws an
                            // unchecked exception.
                            connInfo.checkOut(conn);

                            // エラーが発生しているか処理がキャンセルされた場合はロールバック
				            if (isError || isCancel) {
                                try {
                                    // For kind 6 with per-SQL commit, auto-commit was switched on
                                    // before the loop, so a rollback is issued only if auto-commit
                                    // is now off.
                                    if (isCommitPerSQL && connInfo.getKindOfDB() == 6) {

                                        // SQL単位でのコミット
                                        if (conn.getAutoCommit() == false) {
                                            conn.rollback();
                                        }

                                    } else {

                                        // 通常のロールバック
                                        conn.rollback();
                                    }
                                } catch (SQLException ex) {
                                    // ロールバックエラーは無視
                                }
				            } else {
                                try {
                                    // The same rule as for rollback applies here: for kind 6 with
                                    // per-SQL commit, an explicit commit is issued only if
                                    // auto-commit is now off.
                                    if (isCommitPerSQL && connInfo.getKindOfDB() == 6) {

                                        // SQL単位でのコミット
                                        if (conn.getAutoCommit() == false) {
                                            conn.commit();
                                        }
                                    } else {

                                        // 通常のコミット
                                        conn.commit();
                                    }
                                } catch (SQLException ex) {

                                    // コミットエラーは無視
                                }
				            }

						} finally {

							connInfo.checkIn(conn);
						}
					}
				}
			}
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

		explainSql = explainSQL;
	}

	/**
	 * 動的SQL設定
	 * 
	 * @param isDynamic 動的SQLフラグ
	 */
	public void setDynamic(boolean isDynamic) {

		this.isDynamic = isDynamic;
	}

	/**
	 * 動的SQLか否かの取得
	 * 
	 * @return 動的SQLの場合true
	 */
	public boolean isDynamic() {

		return this.isDynamic;
	}

	/**
	 * 結果保存先ターゲットを設定
	 * 
	 * @param subTargetList 結果保存先ターゲット
	 */
	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {

		this.subTargetList = subTargetList;
	}

	/**
	 * 結果保存先ターゲットを設定
	 * 
	 * @param target 結果保存先ターゲット
	 */
	public void setTarget(ISqlActionTarget target) {

		this.target = target;
	}

	/**
	 * 結果保存先ターゲット取得
	 * 
	 * @return 結果保存先ターゲット
	 */
	public ISqlActionTarget getTarget() {

		return this.target;
	}

	/**
	 * キャンセル
	 */
	public void cancel() {

		// The flag stops the run loop before its next statement, and the forwarded cancel reaches
		// the child's ExplainSql while it executes.
		isCancel = true;

		if (explainSqlAction != null) {

			explainSqlAction.cancel();
		}
	}

	/**
	 * バインド情報からパラメータの値マップを作成
	 * 
	 * @param paramMarkInfoList SQLから抽出したバインド変数リスト
	 * @param bindMap バインド情報
	 */
	private HashMap makeParamValueMap(List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {
		
		HashMap paramValueMap = null;
		
		if (bindMap != null) {
			
			// The clone starts the result with every parsed name and its parsed value. Each name
			// is then overridden by the first mark whose string equals it. Example: bindMap {a=x,
			// b=y} with mark a=1 available and mark b unavailable gives {a=1}. Names with no
			// matching mark keep their parsed value, and marks flagged null put a null value.
			paramValueMap = (HashMap) bindMap.clone();

			Iterator<String> iter = bindMap.keySet().iterator();

			while (iter.hasNext()) {

				String name = iter.next();

				for (int i = 0; i < paramMarkInfoList.size(); i++) {

					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);

					Object value = null;
					if (!paramMarkInfo.isNull()) {
						value = paramMarkInfo.getParamMarkValue();
					}

					if (paramMarkInfo.getParamMarkString().equals(name)) {

						// 投入されたマップの値に置き換え
						paramValueMap.put(name, value);

						// 無効な値の場合は除外
						if (!paramMarkInfo.isAvailable()) {

							paramValueMap.remove(name);
						}

						break;
					}
				}
			}
			return paramValueMap;
		}
		// Null is returned only when bindMap is null.
		return paramValueMap;
	}

	/**
	 * パラメータマークを設定
	 * 
	 * @param paramMarkList パラメータマークリスト
	 */
	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) {

		this.paramMarkList = paramMarkList;
	}

	/**
	 * パラメータマークリスト取得
	 * 
	 * @return パラメータマークリスト
	 */
	public List<ParamMarkInfo> getParamMarkList() {

		return this.paramMarkList;
	}

	/**
	 * 履歴SQLを設定
	 * 
	 * @param historySql 履歴SQL
	 */
	public void setHistorySql(String historySql) {

		this.historySql = historySql;
	}

	/**
	 * コネクションIDを設定
	 * 
	 * @param connId コネクションID
	 */
	public void setConnId(String connId) {

		this.connId = connId;
	}

	/**
	 * プリペアー情報を設定
	 * 
	 * @param sqlRecon プリペアー情報
	 */
	public void setSqlReconstruct(SQLReconstruct sqlRecon) {

		this.sqlRecon = sqlRecon;
	}

	/**
	 * 結果追加フラグ
	 */
	public void setAppendResult(boolean isAppendResult) {

		this.isAppendResult = isAppendResult;
	}

	/**
	 * 結果をツリーの下に追加する場合はtrue<br>
	 * 
	 * @return 結果追加フラグ
	 */
	public boolean isAppendResult() {

		return this.isAppendResult;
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
	 */
	public void setAnalyze(boolean isAnalyze) {
		this.isAnalyze = isAnalyze;
	}

	/**
	 * 実行番号取得
	 * 
	 * @return 実行番号
	 */
	public int getExecuteNum() {

		return this.executeNum;
	}

	/**
	 * 1SQL毎コミットフラグ
	 * 
	 * @param isCommitPerSQL 1SQL毎コミットフラグ
	 */
	public void setCommitPerSQL(boolean isCommitPerSQL) {

		this.isCommitPerSQL = isCommitPerSQL;
	}

	/**
	 * 一括コミットフラグ
	 * 
	 * @param isCommitPerALL 一括コミットフラグ
	 */
	public void setCommitPerALL(boolean isCommitPerALL) {

		this.isCommitPerALL = isCommitPerALL;
	}

	/**
	 * SQLコミットなしフラグ
	 * 
	 * @param isNoneCommit SQLコミットなしフラグ
	 */
	public void setNoneCommit(boolean isNoneCommit) {

		this.isNoneCommit = isNoneCommit;
	}
}
