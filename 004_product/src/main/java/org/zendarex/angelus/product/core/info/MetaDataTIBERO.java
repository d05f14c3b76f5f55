/*
 * Supplies SQL-assist data for connections whose ConnectionInfo is a ConnectionInfoTIBERO, using
 * the connectionKey and pluginInstance inherited from MetaDataDB. Requests that feed an
 * ISqlActionTarget run in the background through ThreadDispatcher and hand their results to that
 * target later, while getColumnList runs its action on the calling thread and returns the
 * SqlResult directly. Assist lookups use the connection's assist connection and column lookups use
 * its catalog connection. getObjectInfoList and getFunctionList check the assist connection out
 * before use and back in from a finally block. A connection of any other type stops the request,
 * and the exception is only printed.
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

public class MetaDataTIBERO extends MetaDataDB {

	public MetaDataTIBERO(String connectionKey) {
		super(connectionKey);
	}

	/**
	 * Configures the action for the assist connection and starts it asynchronously with its
	 * progress bar turned off, so the method returns before any result reaches target. If the
	 * connection is not a ConnectionInfoTIBERO, the exception thrown below is caught and printed,
	 * and the action never runs.
	 */
	public void throwAction(IBatisAssistSqlAction action, ISqlActionTarget target) {
		try {
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if (!( connInfo instanceof ConnectionInfoTIBERO )) {
				throw new Exception(NLS_Constants.MESSAGE_Internal_Exception + " ");
			}
			ConnectionInfoTIBERO connInfoTIBERO = (ConnectionInfoTIBERO) connInfo;
			action.setConnectionKey(connectionKey);
			action.setSqlMapSession(connInfoTIBERO.getCatalogSqlMapSession(connInfoTIBERO.getAssistConnection()));
			action.setTarget(target);
			action.setProgressBar(false);
			ThreadDispatcher.async(action, "Get Assist List");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the schema, object, procedure and schema-qualified function lookups in that order while
	 * the assist connection is checked out. The built-in function list is added only when
	 * isDefFuncContain is true. Nothing happens when isUsableAssist is false. An exception in any
	 * step skips the later steps, and the finally block still checks the connection back in.
	 */
	public void getObjectInfoList(ISqlActionTarget target, HashMap paramMap, boolean isDefFuncContain) {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo.isUsableAssist()) {
			try {
				connInfo.checkOutAssist();
				getSchemaList(target, paramMap);
				getObjectList(target, paramMap);
				getProcedureList(target, paramMap);
				getFunctionListWithSchema(target, paramMap);
				if (isDefFuncContain) {
					getFunctionList(target);
				}
			} catch (Exception e) {
			} finally {
				connInfo.checkInAssist();
			}
		}
	}

	/**
	 * Runs a GetColumnListAction synchronously on the catalog connection with paramMap as its
	 * parameters and returns its result. Returns null when the connection is not a
	 * ConnectionInfoTIBERO or when the run throws.
	 */
	public SqlResult getColumnList(HashMap paramMap) {
		GetColumnListAction action = null;
		SqlResult result = null;
		try {
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if (!( connInfo instanceof ConnectionInfoTIBERO )) {
				throw new Exception(NLS_Constants.MESSAGE_Internal_Exception + " ");
			}
			ConnectionInfoTIBERO connInfoTIBERO = (ConnectionInfoTIBERO) connInfo;
			action = new GetColumnListAction();
			action.setSqlId("common.get.assist.column.info");
			action.setParameterMap(paramMap);
			action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "Columns");
			action.setConnectionKey(connectionKey);
			action.setSqlMapSession(connInfoTIBERO.getCatalogSqlMapSession(connInfoTIBERO.getCatalogConnection()));
			action.run();
			result = action.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Collects the driver's built-in function names on a background thread and passes the sorted
	 * list to target on the UI thread.
	 */
	protected void getFunctionList(final ISqlActionTarget target) {
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					if (connectionKey == null) {
						return;
					}
					ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
					if (connInfo == null || !( connInfo instanceof ConnectionInfoTIBERO )) {
						return;
					}
					ConnectionInfoTIBERO connInfoTIBERO = (ConnectionInfoTIBERO) connInfo;
					try {
						// startProgress is paired with doneProgress in the outer finally, so the
						// progress entry is cleared even when the lookup fails.
						pluginInstance.startProgress(this, NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA
								+ "(Functions)");

						final List<String> resultList = new ArrayList<String>();
						final IBatisSqlAction dummyAction = new IBatisSqlAction();
						// This action is never run; it only carries the DEFAULTFUNCTION_LIST id to
						// target.receive alongside the list.
						dummyAction.setSqlId("DEFAULTFUNCTION_LIST");
						Connection assistConn = connInfoTIBERO.getAssistConnection();
						// When the assist connection is not usable, target receives nothing.
						if (connInfoTIBERO.isUsable(assistConn)) {
							try {
								connInfoTIBERO.checkOut(assistConn);

								DatabaseMetaData metaData = assistConn.getMetaData();
								List<String> tmpList = new ArrayList<String>();
								// JDBC reports each category as one comma-separated string. The
								// three lists are merged and sorted, so "ABS,CEILING" and "CONCAT"
								// become [ABS, CEILING, CONCAT].
								tmpList.addAll(Arrays.asList(metaData.getStringFunctions().split(",")));
								tmpList.addAll(Arrays.asList(metaData.getNumericFunctions().split(",")));
								tmpList.addAll(Arrays.asList(metaData.getTimeDateFunctions().split(",")));
								String[] functionNames = tmpList.toArray(new String[tmpList.size()]);
								Arrays.sort(functionNames);
								resultList.addAll(Arrays.asList(functionNames));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								connInfoTIBERO.checkIn(assistConn);
							}
							// Delivery sits outside the metadata try block, so a metadata failure
							// still sends target an empty list. asyncExec runs the callback on the
							// workbench display's UI thread.
							if (target != null) {
								PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
									public void run() {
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
			}, "getSchemaList");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
