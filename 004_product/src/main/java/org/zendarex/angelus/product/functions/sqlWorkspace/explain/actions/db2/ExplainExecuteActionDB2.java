/*
 * Runs DB2 explain (access plan retrieval) and optional recommended-index evaluation for SQL from
 * the SQL workspace, handing each piece of work to a fresh ExplainSqlActionDB2 built from this
 * object's fields. Callers fill the fields through the setters and then call run(), which takes
 * one of three paths: split dynamic SQL into statements and explain them in turn, re-explain an
 * existing plan chosen by timestamp, or explain static SQL from package parameters. In its finally
 * block, run records the history SQL when no error occurred. It then undoes the plan-table
 * changes, either by rolling back to a savepoint or by deleting the plan rows it noted, and
 * commits or rolls back when the commit flag is set. cancel() sets a flag that the statement loop
 * checks, and forwards the cancel to the current delegate.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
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
 * SQL Workspaceにて実行計画取得・推奨索引を実行するクラス.
 */
public class ExplainExecuteActionDB2 extends SqlAction implements ICancelable {

	/** シリアルID. */
	private static final long serialVersionUID = 459181088597165674L;

	/** 疑似取得するか否か. */
	private boolean isVirtual = false;

	/** 動的SQLか否か. */
	private boolean isDynamic = true;

	/** 推奨索引を実行するか否か. */
	private boolean isRecmdIndUsed = false;

	/** コネクションID. */
	private String connId = null;

	/** 実行計画取得対象SQL文. */
	private String explainSQL = null;

	/** 実行計画ID. */
	private String sqlId = null;

	/** クエリ番号－既存の実行計画を対象にSQL文を解析して実行計画を得るときに使用する. */
	private String queryNo = null;

	/** 静的SQL実行計画取得時のパッケージ、パラメータ. */
	private HashMap pkgParamMap = null;

	/** ZOS実行計画取得用プロパティ. */
	private Properties properties = null;

	/** 実行計画最適化レベル. */
	private int optLevel = 5;

	/** 取得する実行計画のタイムスタンプ. */
	private Timestamp explainTimeStamp = null;

	/** SQL文解析用クラス. */
	private SQLReconstruct sqlRecon = null;

	/** HOST変数情報. */
	private List<ParamMarkInfo> paramMarkList = null;

	/** 終了時に削除するプラン情報. */
	private List<HashMap<String, Object>> paramList = null;

	/** 履歴に登録するSQL文. */
	private String historySql = null;

	/** Explain&推奨索引実行アクション. */
	private ExplainSqlActionDB2 explainSqlAction = null;

	/** キャンセルボタン押下フラグ. */
	private boolean isCancel = false;

	/** セーブポイントを使用可能かどうかのフラグ. */
	private boolean isUsableSavepoint = false;

	/** 実行計画結果をappendするか否か. */
	private boolean isAppendResult = false;

	/** 実行計画実行回数. */
	private int executeNum = 0;

	/** 疑似索引作成対象. */
	private ISqlActionTarget target = null;

	/** 疑似索引作成対象(派生対象). */
	private List<ISqlActionTarget> subTargetList = null;

	/** トランザクションのコミットフラグ. */
	private boolean isCommit = false;

	/**
	 * コンストラクタ.
	 * 
	 * @param initExecuteNum
	 *            初期実行回数(保持する値は + 1).
	 */
	public ExplainExecuteActionDB2(int initExecuteNum) {
		// The stored count is one more than the argument, so 0 gives 1. This value goes to every
		// per-statement delegate in the dynamic statement loop.
		this.executeNum = initExecuteNum + 1;
	}

	/**
	 * HOST変数置換後のSQL.
	 * 
	 * @param sqlString
	 *            SQL文
	 * @return 整形後のSQL文.
	 */
	protected String exchangeHostVariable(SQLString sqlString) {

		// Stays null, and is returned as null, for a statement that is neither a routine nor a
		// block and has no parameter mark list.
		String sql = null;
		ConnectionInfo connInfo = PluginInstance.getInstance()
				.getConnectionInfo(connectionKey);

		// SQLTypeの判別
		int sqlType = sqlString.getSqlType();

		// CALL and VALUES text is passed unchanged apart from the choice of text: on z/OS the
		// comment-stripped SQL, elsewhere the raw SQL.
		if (sqlType == SQLString.TYPE_ROUTINE || sqlType == SQLString.TYPE_BLOCK) {
			// CALL文とVALUES文の場合はすべて文字列とみなす
			if (connInfo.isConnectedToZOS()) {
				sql = sqlString.getRmCommentSql();
			} else {
				sql = sqlString.getSql();
			}
		} else {

			List<ParamMarkInfo> paramMarkInfoList = sqlString
					.getParamMarkInfoList();
			if (sqlString.getParamMarkInfoList() != null) {
				// HOST変数の開始位置と終了位置がコメント行を含む文字列に対して設定されている
				String parseSql;
				if (connInfo.isConnectedToZOS()) {
					parseSql = sqlString.getRmCommentSql();
				} else {
					parseSql = sqlString.getSql();
				}
				StringBuffer sbExec = new StringBuffer(parseSql);
				// Replaces from the last marker back to the first, so a replacement never shifts
				// the offsets of markers not yet handled. Marker positions are offsets in the
				// whole script, so the statement's start is subtracted: position 57 in a statement
				// starting at 50 gives fromPos 7.
				for (int i = paramMarkInfoList.size() - 1; i >= 0; i--) {
					ParamMarkInfo paramInfo = paramMarkInfoList.get(i);
					int fromPos = paramInfo.getPosition()
							- paramInfo.getSQLStartPosition();
					int toPos = fromPos;
					// With no marker string, toPos equals fromPos and "?" is inserted rather than
					// replacing text.
					if (paramInfo.getParamMarkString() != null) {
						toPos += paramInfo.getParamMarkString().length();
					}
					sbExec.replace(fromPos, toPos, "?");
				}
				sql = sbExec.toString();
			}
		}
		return sql;
	}

	/**
	 * SQLWorkspaceにてのSQL文実行実行計画取得処理.
	 * 
	 */
	@Override
	public void run() {

		// 実行計画取得中に例外がでたか否か
		boolean isError = false;
		// 履歴に登録するSQLの開始時間
		long historyStartTime = 0;
		// 履歴に登録するSQLの終了時間
		long historyEndTime = 0;
		// SQL文解析用DB接続
		Connection conn = null;
		// With no connection key the method does nothing at all, not even history registration.
		if (connectionKey != null) {

			PluginInstance pluginInstance = PluginInstance.getInstance();

			// 接続情報の取得
			ConnectionInfo connInfo = pluginInstance
					.getConnectionInfo(connectionKey);

			try {
				// コネクションを取得(KEY指定)
				if (connId != null) {
					// When connId is null, conn stays null and no explain runs. The finally block
					// can still register history, with both times left at 0.
					conn = connInfo.getSQLWorkspaceConnection(connId);
				}

				if (conn != null) {

					// With savepoint support, everything the explain writes is undone in finally
					// by one savepoint rollback. Otherwise paramList collects the keys of each
					// plan so that finally can delete those rows one by one.
					if (isUsableSavepoint == true) { // セーブポイント機能をサポートしているかフラグ

						connInfo.setSavepoint(conn,
								"KEY_DEFAULT_SAVEPOINT");

					} else {
						paramList = new ArrayList<HashMap<String, Object>>();
					}

					// 実行計画取得(動的or静的)
					if (isDynamic == true) {
						// 動的SQL実行計画取得

						// 実行計画のタイムスタンプ指定がない場合
						if (explainTimeStamp == null) {
							// SQL文解析クラスの取得
							SQLReconstruct recon = null;
							// A preset SQLReconstruct is reused; otherwise explainSQL is split on
							// ";".
							if (sqlRecon != null) {
								recon = sqlRecon;
							} else {
								recon = new SQLReconstruct(explainSQL, ";");
							}
							// SQL文解析処理
							if (connectionKey != null && recon != null) {
								// sqlNo numbers only the statements handed to a delegate, starting
								// at 0; index walks the parsed statements until getSql returns
								// null.
								int sqlNo = 0; // 解析後のSQL文に対して自動的につけられる番号：最初から0から連番
								int index = 0; // 解析後のSQL文のインデックス.
								// Cancel is checked only between statements; a statement already
								// running is stopped through cancel() forwarding to
								// explainSqlAction.
								while (isCancel != true) { // 実行中にキャンセルが押下されたら、処理終了

									SQLString sqlString = recon
											.getSql(index++); // 解析後のSQLを１つ取得
									// 取得SQL文がnullの場合は、終了
									if (sqlString == null) {
										break;
									}

									// Explain文のHOST変数を置換
									String sql = null;
									// iBatis statements are parsed with their own encoding, and
									// their bind names are filled from paramMarkList through
									// makeParamValueMap before the dynamic SQL is produced.
									if (sqlString.isIBatis() == true) {
										IBatisPreparedParser parser = new IBatisPreparedParser(
												sqlString.getSql(),
												sqlString.getIBatisEncoding());
										LinkedHashMap bindMap = parser
												.getProperties();

										// 置換変数用Mapの生成
										HashMap paramValueMap = makeParamValueMap(
												paramMarkList, bindMap);

										sql = parser.getDynamicSQL(paramValueMap);

									} else {
										
										if (connInfo.isConnectedToZOS()) {
										
											sql = exchangeHostVariable(sqlString);
											
										} else {
		
											sql = exchangeHostVariable(sqlString);
											
										}
									}

									if (sql != null) {
										// 先頭の'/'はコメント開始でなければ除去
										StringBuffer sbSql = new StringBuffer(sql.trim());
										if (sbSql.length() > 0 && sbSql.charAt(0) == '/' && sbSql.length() > 1 && sbSql.charAt(1) != '*') {
											sbSql.deleteCharAt(0);
										}
										sql = sbSql.toString();
									}

									// Explain&推奨索引実行定義
									explainSqlAction = new ExplainSqlActionDB2();
									explainSqlAction
											.setConnectionKey(connectionKey); // 接続ID
									explainSqlAction.setDynamic(true); // 動的SQLフラグ
									explainSqlAction.setVirtual(isVirtual); // 疑似or実際のExplain取得か否か
									explainSqlAction.setExplainSQL(sql); // 実行計画取得対象SQL文
									explainSqlAction
											.setOptimizeLevel(optLevel); // 最適化レベル
									explainSqlAction.setData(getData()); // 自動付加情報
									explainSqlAction.setTarget(target); // 推奨索引の作成対象
									explainSqlAction.setSubTargetList(subTargetList); // 推奨索引の作成対象(派生対象)
									explainSqlAction
											.setRecommendedIndexUsed(isRecmdIndUsed); // 推奨索引を実行するか否か
									explainSqlAction
											.setProperties(properties); // ZOS実行計画取得用プロパティ
									explainSqlAction
											.setExplainSqlId(null); // 既存の実行計画を解析する場合のID指定
									explainSqlAction.setConnId(connId);
									explainSqlAction
											.setAppendResult(isAppendResult);
									explainSqlAction.setSqlNo(sqlNo++); // SQLNO範囲取得のためのSQLNO
									explainSqlAction
											.setExecuteNum(executeNum); // 実行計画実行回数
									explainSqlAction
											.setSqlStartPosition(sqlString
													.getFromIndex());
									explainSqlAction
											.setSqlEndPosition(sqlString
													.getToIndex());
									explainSqlAction.setFirst(sqlString
											.isFirstSql());
									explainSqlAction.setLast(sqlString
											.isLastSql());

									// SQL文実行計画取得
									explainSqlAction.run();

									// The first failing statement ends the loop. Plans from
									// earlier statements have already been noted and are still
									// cleaned up in finally.
									if (explainSqlAction.result.isException() == true) {
										isError = true;
										break;
									} else {

										// History covers the start of the first successful
										// statement through the latest end time among the
										// successful statements.
										if (historyStartTime == 0) {
											historyStartTime = explainSqlAction.getStartTime();
										}
										if (historyEndTime < explainSqlAction.getEndTime()) {
											historyEndTime = explainSqlAction.getEndTime();
										}

										// Each map holds the identifying values of the plan just
										// written, under fixed keys, and is later passed to
										// deletePlanTable. This happens only in the no-savepoint
										// mode.
										if (isUsableSavepoint == false && paramList != null) {
												
											// プラン情報格納変数.
											Timestamp explainTime = explainSqlAction.result.getExplainTime();
											Timestamp recmdExplainTime = explainSqlAction.result.getRecommendExplainTime();
											String stmtNo = explainSqlAction.result.getStmtNo();
											String sqlId = explainSqlAction.result.getSqlId();
											String queryNo = Integer.toString(explainSqlAction.result.getQueryNo());
											HashMap<String, Object> paramMap = new HashMap<String, Object>();
											paramMap.put("__LOGIN_USER__", sqlId);
											paramMap.put("__EXPLAIN_TIME__", explainTime);
											paramMap.put("__RECMD_EXPLAIN_TIME__", recmdExplainTime);
											paramMap.put("__STMT_NO__", stmtNo);
											paramMap.put("__QUERYNO__", queryNo);
											paramList.add(paramMap);
		
										}
									}
								}
							}
						} else {

							// Explain&推奨索引実行定義
							explainSqlAction = new ExplainSqlActionDB2();
							// Re-explains an existing plan picked by explainTimeStamp, queryNo and
							// sqlId. No plan keys are added to paramList on this path, so without
							// a savepoint nothing is deleted afterwards.
							explainSqlAction.setConnectionKey(connectionKey); // 接続ID
							explainSqlAction.setDynamic(true); // 動的SQLフラグ
							explainSqlAction
									.setExplainTimeStamp(explainTimeStamp); // 実行計画のタイムスタンプ
							explainSqlAction.setQueryNo(queryNo); // クエリ番号
							explainSqlAction.setOptimizeLevel(optLevel); // 最適化レベル
							explainSqlAction.setData(getData()); // 自動付加情報
							explainSqlAction.setTarget(target); // 推奨索引の作成対象
							explainSqlAction.setExplainSQL(explainSQL);
							explainSqlAction.setSubTargetList(subTargetList); // 推奨索引の作成対象(派生対象)
							explainSqlAction
									.setRecommendedIndexUsed(isRecmdIndUsed); // 推奨索引を実行するか否か
							explainSqlAction.setProperties(properties); // ZOS実行計画取得用プロパティ
							explainSqlAction.setExplainSqlId(sqlId); // 既存の実行計画を解析する場合のID指定
							explainSqlAction.setConnId(connId);
							explainSqlAction.setAppendResult(isAppendResult);

							// SQL文実行計画取得
							explainSqlAction.run();

							if (explainSqlAction.result.isException() == true) {
								isError = true;
							}
							// Times are taken even when the delegate reported an exception. The
							// error flag still blocks history registration.
							historyStartTime = explainSqlAction.getStartTime();
							historyEndTime = explainSqlAction.getEndTime();

						}

					} else {
						// 静的SQL実行計画取得
						if (connectionKey != null) {

							// Explain&推奨索引実行定義
							explainSqlAction = new ExplainSqlActionDB2();
							// The static path passes pkgParamMap but no optimization level,
							// virtual flag, SQL number or execute count.
							explainSqlAction.setConnectionKey(connectionKey); // 接続ID
							explainSqlAction.setDynamic(false); // 動的SQLフラグ
							explainSqlAction.setData(getData()); // 自動付加情報
							explainSqlAction.setTarget(target); // 推奨索引の作成対象
							explainSqlAction.setSubTargetList(subTargetList); // 推奨索引の作成対象(派生対象)
							explainSqlAction.setPkgParamMap(pkgParamMap); // 静的SQL実行計画取得用パッケージ、パラメータ
							explainSqlAction
									.setRecommendedIndexUsed(isRecmdIndUsed); // 推奨索引を実行するか否か
							explainSqlAction.setProperties(properties); // ZOS実行計画取得用プロパティ
							explainSqlAction.setExplainSqlId(sqlId); // 既存の実行計画を解析する場合のID指定
							explainSqlAction.setConnId(connId);
							explainSqlAction.setAppendResult(isAppendResult);

							// SQL文実行計画取得
							explainSqlAction.run();
							if (explainSqlAction.result.isException() == true) {
								isError = true;
							}
							historyStartTime = explainSqlAction.getStartTime();
							historyEndTime = explainSqlAction.getEndTime();
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are printed and not rethrown. The flag suppresses history
				// registration and, when committing, turns the commit into a rollback.
				isError = true;
				e.printStackTrace();
			} finally {

				// ExplainSQLの履歴に登録
				if (isError == false && historySql != null
						&& historySql.length() > 0) {

					// 履歴登録(過去にExplain実行したSQLから實行可能）
					HistorySQLManager manager = HistorySQLManager.getInstance();
					// Registration depends only on the error flag and a non-empty historySql, so a
					// cancelled run still records history.
					HistorySQL history = manager.getHistorySQL(connectionKey);
					history.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE,
							historyStartTime, historyEndTime, historySql);
					history.flush();
				}

				if (conn != null) {

					// Rolls back everything done since the savepoint was set in try. The savepoint
					// is then released only when the connection info is ConnectionInfoDB2.
					if (isUsableSavepoint == true) {
						// ロールバックを実施.(元に戻す.)
						try {
							// ロールバック処理
							connInfo.rollbackToSavepoint(conn,
									"KEY_DEFAULT_SAVEPOINT");

							// セーブポイント削除
							if (connInfo instanceof ConnectionInfoDB2) {
								((ConnectionInfoDB2) connInfo).releaseToSavepoint(
										conn, "KEY_DEFAULT_SAVEPOINT");
							}

						} catch (SQLException e1) {
							e1.printStackTrace();
						}
					} else if (paramList != null && paramList.size() > 0) {
						// Each plan deletion is tried on its own; a failure is printed and the
						// remaining entries are still processed.
						for (int i = 0; i < paramList.size(); i++) {
							HashMap<String, Object> paramMap = paramList.get(i);
							try {

								connInfo.deletePlanTable(conn, paramMap);

							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}

					// Only with the commit flag set: the connection is checked out, committed when
					// there was neither error nor cancel and rolled back otherwise, then checked
					// in. Exceptions from commit or rollback are ignored.
					if (isCommit) {
						// ロールバック、コミット
						connInfo.checkOut(conn);
						if (isError == false && isCancel == false) {
							try {
								conn.commit();
							} catch (SQLException e) {
							}
						} else {
							try {
								conn.rollback();
							} catch (SQLException e) {
							}
						}
						// コネクション返却
						connInfo.checkIn(conn);
					}
				}
			}
		}
	}

	/**
	 * キャンセル処理.
	 * 
	 *             キャンセルボタン押下で実行中のSQL文も終了.
	 * 
	 */
	@Override
	public void cancel() {

		// Read by the statement loop in run, which stops before the next statement.
		isCancel = true;

		// 実行計画取得中の場合は、取得処理をキャンセル
		if (explainSqlAction != null) {
			// Null before the first delegate exists. Afterwards it is the most recently created
			// delegate, which may already have finished.
			explainSqlAction.cancel();
		}
	}

	/**
	 * HOST変数置換用 Map生成.
	 * 
	 * @param paramMarkInfoList
	 *            パラメータ情報群
	 * @param bindMap
	 *            バインド情報群
	 * @return 置換用パラメータMap
	 */
	private HashMap makeParamValueMap(
			List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {
		// Returns null when bindMap is null. When bindMap is non-null, paramMarkInfoList must be
		// non-null, and its marker strings are compared with equals.
		HashMap paramValueMap = null;

		if (bindMap != null) {
			// Starts from a copy of the parsed bind properties, so a bind name with no matching
			// marker keeps its parsed value.
			paramValueMap = (HashMap) bindMap.clone();

			Iterator<String> iter = bindMap.keySet().iterator();
			while (iter.hasNext()) {
				String bindName = iter.next();
				// The first marker whose string equals the bind name decides the value. A marker
				// flagged as null supplies null instead of its value.
				for (int i = 0; i < paramMarkInfoList.size(); i++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList
							.get(i);
					Object value = null;
					// NULLの場合の対応
					if (!paramMarkInfo.isNull()) {
						value = paramMarkInfo.getParamMarkValue();
					}
					if (paramMarkInfo.getParamMarkString()
							.equals(bindName) == true) {
						paramValueMap.put(bindName, value);
						// An unavailable marker removes the name from the map entirely, whereas a
						// null marker leaves the name mapped to null.
						if (paramMarkInfo.isAvailable() == false) {
							paramValueMap.remove(bindName);
						}
						break;
					}
				}
			}
		}

		return paramValueMap;
	}

	/**
	 * @param explainSQL
	 *            the explainSQL to set
	 */
	public void setExplainSQL(String explainSQL) {
		this.explainSQL = explainSQL;
	}

	/**
	 * @return the isVirtual
	 */
	public boolean isVirtual() {
		return isVirtual;
	}

	/**
	 * @param isVirtual
	 *            the isVirtual to set
	 */
	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	/**
	 * @return the target
	 */
	public ISqlActionTarget getTarget() {
		return target;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	/**
	 * 実行計画最適化レベルを取得します。.
	 * 
	 * @return 実行計画最適化レベル
	 */
	public int getOptimizeLevel() {
		return optLevel;
	}

	/**
	 * 実行計画最適化レベルを設定します。.
	 * 
	 * @param optLevel
	 *            実行計画最適化レベル
	 */
	public void setOptimizeLevel(int optLevel) {
		this.optLevel = optLevel;
	}

	/**
	 * @param isDynamic
	 *            the isDynamic to set
	 */
	public void setDynamic(boolean isDynamic) {
		// false sends run down the static path, which uses pkgParamMap instead of explainSQL.
		this.isDynamic = isDynamic;
	}

	/**
	 * @param pkgParamMap
	 *            the pkgParamMap to set
	 */
	public void setPkgParamMap(HashMap pkgParamMap) {
		this.pkgParamMap = pkgParamMap;
	}

	/**
	 * @param explainTimeStamp
	 *            the explainTimeStamp to set
	 */
	public void setExplainTimeStamp(Timestamp explainTimeStamp) {
		// A non-null timestamp, together with dynamic mode, makes run re-explain an existing plan
		// instead of splitting explainSQL.
		this.explainTimeStamp = explainTimeStamp;
	}

	/**
	 * クエリ番号の設定.
	 * 
	 * @param queryno
	 *            クエリ番号
	 */
	public void setQueryNo(String queryno) {
		this.queryNo = queryno;
	}

	/**
	 * @param isRecmdIndUsed
	 *            the isRecmdIndUsed to set
	 */
	public void setRecommendedIndexUsed(boolean isRecmdIndUsed) {
		this.isRecmdIndUsed = isRecmdIndUsed;
	}

	/**
	 * 疑似索引復元対象リストを設定します。.
	 * 
	 * @param subTargets
	 *            疑似索引復元対象リスト
	 */
	public void setSubTargetList(List<ISqlActionTarget> subTargets) {
		this.subTargetList = subTargets;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @param sqlId
	 *            the sqlId to set
	 */
	public void setExplainSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	/**
	 * HOST変数情報を設定します。ここで設定された値を実行時にバインドします。
	 * 
	 * @param paramList
	 *            HOST変数情報
	 */
	public void setParamMarkList(List<ParamMarkInfo> paramList) {
		// Used only for iBatis statements, where each entry is matched to a bind name by its
		// marker string.
		this.paramMarkList = paramList;
	}

	/**
	 * HOST変数情報を取得します。
	 * 
	 * @return the paramMarkList
	 */
	public List<ParamMarkInfo> getParamMarkList() {
		return paramMarkList;
	}

	/**
	 * @param historySql
	 *            the historySql to set
	 */
	public void setHistorySql(String historySql) {
		// A null or empty value skips history registration.
		this.historySql = historySql;
	}

	/**
	 * @param connId
	 *            the connId to set
	 */
	public void setConnId(String connId) {
		this.connId = connId;
	}

	/**
	 * @param isUsableSavepoint
	 *            the isUsableSavepoint to set
	 */
	public void setUsableSavepoint(boolean isUsableSavepoint) {
		// Chooses the cleanup in run: savepoint rollback when true, deletion of the noted plan
		// rows when false.
		this.isUsableSavepoint = isUsableSavepoint;
	}

	/**
	 * 
	 * @param sqlRecon
	 *            the sqlRecon to set
	 */
	public void setSqlReconstruct(SQLReconstruct sqlRecon) {
		// When set, run uses this parsed SQL instead of splitting explainSQL.
		this.sqlRecon = sqlRecon;
	}

	/**
	 * 結果をappendするかどうか設定するメソッド.
	 * 
	 * @param flg
	 *            フラグ
	 */
	public void setAppendResult(boolean flg) {
		isAppendResult = flg;
	}

	/**
	 * 結果をappendするかRefreshするかを取得するメソッド.
	 * 
	 * @return 結果
	 */
	public boolean isAppendResult() {
		return isAppendResult;
	}

	/**
	 * 実行計画実行回数を取得します。.
	 * 
	 * @return 実行計画実行回数
	 */
	public int getExecuteNum() {
		// Returns the constructor argument plus one.
		return executeNum;
	}

	/**
	 * @param isCommit
	 *            the isCommit to set
	 */
	public void setCommit(boolean isCommit) {
		// When false, run leaves commit, rollback and checkout of the connection to the caller.
		this.isCommit = isCommit;
	}

}
