/*
 * SQL Server loader that runs assist queries through sessions from ConnectionInfoMSSQL. Before
 * each query is bound, throwAction and getColumnList call resetSqlMapSession on the assist
 * connection and then take a catalog session for that same connection. throwAction dispatches the
 * action to a worker thread with its progress bar off. getColumnList runs on the caller's thread
 * and returns the result. getObjectInfoList brackets the list requests with a check-out and
 * check-in of the assist connection. getFunctionList builds the built-in function list from JDBC
 * metadata and delivers it on the UI thread.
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
 * ClassName	:MetaDataMSSQL
 * Description	:MetaデータMSSQL
 * 	<p>メタデータからの情報を取得します。</p>
 * 	<p>UI目的で使用します。取得結果は、コントリビューションアイテム、コントリビューション等に設定されます。</p>
 */
public class MetaDataMSSQL extends MetaDataDB {

	public MetaDataMSSQL(String connectionKey) {
		super(connectionKey);
	}

	@Override
	public void throwAction(IBatisAssistSqlAction action, ISqlActionTarget target) {
		// Any failure is printed and swallowed; the action is not dispatched and the target hears
		// nothing.
		try {
			ConnectionInfo connInfo = null;

			connInfo = pluginInstance.getConnectionInfo(connectionKey);

			// Fails for null as well, so an unknown key also ends here.
			if (!(connInfo instanceof ConnectionInfoMSSQL)) {
				throw new Exception(NLS_Constants.MESSAGE_Internal_Exception + " ");
			}

			ConnectionInfoMSSQL connInfoMSSQL = (ConnectionInfoMSSQL) connInfo;

			// Fetched once so the reset and the session below apply to the same connection.
			final Connection connection = connInfoMSSQL.getAssistConnection();
			// Called before getCatalogSqlMapSession for the same connection; both throwAction and
			// getColumnList keep this order.
			connInfoMSSQL.resetSqlMapSession(connection);

			action.setConnectionKey(connectionKey);
			action.setSqlMapSession(connInfoMSSQL.getCatalogSqlMapSession(connection));
			// アクションからの取得情報設定用
			action.setTarget(target);
			action.setProgressBar(false);
			// Dispatches to a worker thread; results reach the target later.
			ThreadDispatcher.async(action, "Get Assist List");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getObjectInfoList(ISqlActionTarget target, HashMap paramMap, boolean isDefFuncContan) {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		// Nothing is requested when the assist connection is unusable.
		if (connInfo.isUsableAssist()) {
			try {
				// The check-out is always paired with the check-in in finally, even after the
				// early return below.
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
			} catch (Exception e) {
				// An exception stops the remaining requests silently; later lists are skipped.
				return;
			} finally {
				connInfo.checkInAssist();
			}
		}
	}

	@Override
	public SqlResult getColumnList(HashMap paramMap) {
		GetColumnListAction action = null;
		// Remains null on any failure.
		SqlResult result = null;
		try {
			ConnectionInfo connInfo = null;

			connInfo = pluginInstance.getConnectionInfo(connectionKey);

			if (!(connInfo instanceof ConnectionInfoMSSQL)) {
				throw new Exception(NLS_Constants.MESSAGE_Internal_Exception + " ");
			}

			ConnectionInfoMSSQL connInfoMSSQL = (ConnectionInfoMSSQL) connInfo;

			action = new GetColumnListAction();
			action.setSqlId("common.get.assist.column.info");
			action.setParameterMap(paramMap);
			action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "Columns");
			action.setConnectionKey(connectionKey);
			// Unlike the DB2 and MariaDB loaders, column lookup here uses the assist connection,
			// not a catalog connection.
			final Connection connection = connInfoMSSQL.getAssistConnection();
			connInfoMSSQL.resetSqlMapSession(connection);
			action.setSqlMapSession(connInfoMSSQL.getCatalogSqlMapSession(connection));
			// Runs on the calling thread; the method blocks until the query completes.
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
			// The lookup runs on a worker thread; only dispatch errors reach the outer catch.
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					if (connectionKey != null) {
						ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
						if (connInfo != null && connInfo instanceof ConnectionInfoMSSQL) {
							ConnectionInfoMSSQL connInfoMSSQL = (ConnectionInfoMSSQL) connInfo;
							try {
								// Progress is keyed by this runnable and always closed in finally.
								pluginInstance.startProgress(this, NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA
										+ "(Functions)");
								final List<String> resultList = new ArrayList<String>();
								// Not executed; it only tags the list with an id the target can
								// recognise.
								final IBatisSqlAction dummyAction = new IBatisSqlAction();
								dummyAction.setSqlId("DEFAULTFUNCTION_LIST");
								final Connection assistConn = connInfoMSSQL.getAssistConnection();
								// An unusable connection means no list and no callback.
								if (connInfoMSSQL.isUsable(assistConn)) {
									try {
										connInfoMSSQL.checkOut(assistConn);
										final DatabaseMetaData metaData = assistConn.getMetaData();
										List<String> tmpList = new ArrayList<String>();
										// Comma-separated names from the three categories are
										// merged, e.g. "X,Y" plus "Z" gives X, Y, Z. Duplicates
										// are kept, and an empty string adds one empty entry.
										tmpList.addAll(Arrays.asList(metaData.getStringFunctions().split(",")));
										tmpList.addAll(Arrays.asList(metaData.getNumericFunctions().split(",")));
										tmpList.addAll(Arrays.asList(metaData.getTimeDateFunctions().split(",")));
										String[] functionArray = tmpList.toArray(new String[tmpList.size()]);
										// Case-sensitive natural String sort.
										Arrays.sort(functionArray);
										resultList.addAll(Arrays.asList(functionArray));
									} catch (Exception e) {
										// resultList stays empty on failure, and that empty list
										// is still delivered below.
										e.printStackTrace();
									} finally {
										connInfoMSSQL.checkIn(assistConn);
									}
									if (target != null) {
										// asyncExec moves the receive call onto the SWT display
										// thread.
										PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
											public void run() {
												// メインスレッドに移譲
												target.receive(dummyAction, resultList);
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

}
