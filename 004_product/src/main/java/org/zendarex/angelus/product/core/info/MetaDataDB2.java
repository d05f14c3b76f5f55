/*
 * DB2 loader that runs assist queries through sessions from ConnectionInfoDB2. throwAction checks
 * the connection type, binds a catalog session built on the assist connection, turns off the
 * action's progress bar and dispatches it to a worker thread. getObjectInfoList checks the assist
 * connection out, issues the schema, object, procedure and user-function requests and optionally
 * the built-in function list, then checks the connection back in. getColumnList runs on the
 * caller's thread against the catalog connection and returns its result. getFunctionList reads
 * function names from JDBC DatabaseMetaData in the background and hands the sorted list to the
 * target on the UI thread.
 */
package org.zendarex.angelus.product.core.info;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.action.GetColumnListAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.action.IBatisAssistSqlAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.ui.PlatformUI;

/**
 * ClassName	:MetaDataDB2
 * Description	:MetaデータDB2
 * 	<p>メタデータからの情報を取得します。</p>
 * 	<p>UI目的で使用します。取得結果は、コントリビューションアイテム、コントリビューション等に設定されます。</p>
 */
public class MetaDataDB2 extends MetaDataDB {

	public MetaDataDB2(String connectionKey) {
		super(connectionKey);
	}

	@Override
	public void throwAction(IBatisAssistSqlAction action,
			ISqlActionTarget target) {
		// Any failure, including a wrong connection type, is printed and swallowed, so the action
		// never starts and the target receives nothing.
		try {
			ConnectionInfo connInfo = null;

			connInfo = pluginInstance.getConnectionInfo(connectionKey);

			// instanceof is also false for null, so an unknown connectionKey takes this path too.
			if (!(connInfo instanceof ConnectionInfoDB2)) {
				throw new Exception(NLS_Constants.MESSAGE_Internal_Exception
						+ " ");
			}

			ConnectionInfoDB2 connInfoDB2 = (ConnectionInfoDB2) connInfo;

			action.setConnectionKey(connectionKey);
			// The session is built over the assist connection, not the catalog connection that
			// getColumnList uses.
			action.setSqlMapSession(connInfoDB2
					.getCatalogSqlMapSession(connInfoDB2
							.getAssistConnection()));
			// アクションからの取得情報設定用
			action.setTarget(target);
			action.setProgressBar(false);
			// Hands the action to a background thread; the target is called later, from that
			// thread.
			ThreadDispatcher.async(action, "Get Assist List");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getObjectInfoList(ISqlActionTarget target, HashMap paramMap,
			boolean isDefFuncContan) {
		ConnectionInfo connInfo = pluginInstance
				.getConnectionInfo(connectionKey);
		// When the assist connection is not usable, no request is made and the target gets
		// nothing.
		if (connInfo.isUsableAssist()) {
			try {
				// The check-out is paired with the check-in in finally, which runs even if one of
				// the requests throws.
				connInfo.checkOutAssist();
				// スキーマ
				getSchemaList(target, paramMap);
				// オブジェクト
				getObjectList(target, paramMap);
				// プロシージャ
				getProcedureList(target, paramMap);
				// ユーザファンクション
				getFunctionListWithSchema(target, paramMap);
				if (isDefFuncContan) {
					// システム定義ファンクション
					getFunctionList(target);
				}
			} finally {
				connInfo.checkInAssist();
			}
		}
	}

	@Override
	public SqlResult getColumnList(HashMap paramMap) {
		// Stays null if the type check or the query fails, so callers must handle a null result.
		GetColumnListAction action = null;
		SqlResult result = null;
		try {
			ConnectionInfo connInfo = null;

			connInfo = pluginInstance.getConnectionInfo(connectionKey);

			if (!(connInfo instanceof ConnectionInfoDB2)) {
				throw new Exception(NLS_Constants.MESSAGE_Internal_Exception
						+ " ");
			}

			ConnectionInfoDB2 connInfoDB2 = (ConnectionInfoDB2) connInfo;

			action = new GetColumnListAction();
			action.setSqlId("common.get.assist.column.info");
			action.setParameterMap(paramMap);
			action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA
					+ "(Columns)");
			action.setConnectionKey(connectionKey);
			// Uses the catalog connection, unlike throwAction, which uses the assist connection.
			action.setSqlMapSession(connInfoDB2
					.getCatalogSqlMapSession(connInfoDB2
							.getCatalogConnection()));
			// Runs directly on the calling thread, so this method blocks until the query finishes.
			action.run();
			result = action.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void getFunctionList(final ISqlActionTarget target) {
		try {
			// The whole lookup runs on a worker thread; the outer catch only covers the dispatch
			// itself.
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					if (connectionKey != null) {
						ConnectionInfo connInfo = pluginInstance
								.getConnectionInfo(connectionKey);
						if (connInfo != null
								&& connInfo instanceof ConnectionInfoDB2) {
							ConnectionInfoDB2 connInfoDB2 = (ConnectionInfoDB2) connInfo;
							try {
								// Progress is registered under this runnable and closed in the
								// finally block, whatever happens inside.
								pluginInstance.startProgress(
										this,
										NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA
												+ "(Functions)");
								final List<String> resultList = new ArrayList<String>();
								// This action is never run; it only carries an id so the target
								// can tell this list apart from query results.
								final IBatisSqlAction dummyAction = new IBatisSqlAction();
								dummyAction.setSqlId("DEFAULTFUNCTION_LIST");
								final Connection assistConn = connInfoDB2
										.getAssistConnection();
								// If the assist connection is unusable, the target is not called
								// at all.
								if (connInfoDB2.isUsable(assistConn)) {
									try {
										connInfoDB2.checkOut(assistConn);
										final DatabaseMetaData metaData = assistConn
												.getMetaData();
										List<String> tmpList = new ArrayList<String>();
										// JDBC returns comma-separated names, e.g. "ABS,MOD",
										// "CHAR", "DAY" give ABS, MOD, CHAR, DAY; an empty string
										// adds one empty entry, and duplicates are kept.
										tmpList.addAll(Arrays.asList(metaData
												.getStringFunctions()
												.split(",")));
										tmpList.addAll(Arrays.asList(metaData
												.getNumericFunctions()
												.split(",")));
										tmpList.addAll(Arrays.asList(metaData
												.getTimeDateFunctions().split(
														",")));
										String[] functionArray = tmpList
												.toArray(new String[tmpList
														.size()]);
										// Natural String order, which is case-sensitive: ABS, MOD,
										// CHAR, DAY becomes ABS, CHAR, DAY, MOD.
										Arrays.sort(functionArray);
										resultList.addAll(Arrays
												.asList(functionArray));
									} catch (Exception e) {
										// resultList is filled only after sorting, so on any
										// metadata error the target still receives an empty list.
										e.printStackTrace();
									} finally {
										connInfoDB2.checkIn(assistConn);
									}
									// The delivery is posted to the SWT display thread with
									// asyncExec, because the target may update widgets.
									if (target != null) {
										PlatformUI
												.getWorkbench()
												.getDisplay()
												.asyncExec(new Runnable() {
													public void run() {
														// メインスレッドに移譲
														target.receive(
																dummyAction,
																resultList);
													}
												});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pluginInstance.doneProgress(this);
							}
						}
					}
				}
			}, "getSchemaList");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * DB2-only request with an empty parameter map and no task name; it goes through throwAction
	 * like the list helpers.
	 */
	public void getCurrentDbpartitionNumList(ISqlActionTarget target) {
		HashMap paramMap = new HashMap();
		IBatisAssistSqlAction action = new IBatisAssistSqlAction();
		action.setSqlId("LUW.common.get.dbPartitionNum");
		action.setParameterMap(paramMap);
		throwAction(action, target);
	}

}
