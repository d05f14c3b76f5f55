/*
 * Supplies SQL-assist metadata for the PostgreSQL connection named by the inherited connection
 * key. Three methods check that the connection info is a ConnectionInfoPOSTGRES before they build
 * anything. throwAction and getFunctionList work on background threads and answer through target,
 * while getColumnList returns its SqlResult directly. getObjectInfoList holds the assist
 * connection checked out across the inherited lookups it starts, optionally followed by a sorted
 * list of the driver's built-in function names. Exceptions inside these methods are printed or
 * dropped instead of being passed on.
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

public class MetaDataPOSTGRES extends MetaDataDB {

    public MetaDataPOSTGRES(String connectionKey) {
        super(connectionKey);
    }

    /**
     * This fills in the connection key, a catalog SQL map session over the assist connection and
     * target, then queues the action. If the connection info has the wrong type, the exception is
     * printed here and the action never runs.
     */
    public void throwAction(IBatisAssistSqlAction action, ISqlActionTarget target) {
        try {
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo instanceof ConnectionInfoPOSTGRES == false) {
                throw new Exception(
                        NLS_Constants.MESSAGE_Internal_Exception + " ");
            }

            ConnectionInfoPOSTGRES connInfoPOSTGRES = (ConnectionInfoPOSTGRES) connInfo;
            action.setConnectionKey(connectionKey);
            action
                    .setSqlMapSession(connInfoPOSTGRES.getCatalogSqlMapSession(connInfoPOSTGRES
                            .getAssistConnection()));
            action.setTarget(target);
            action.setProgressBar(false);
            ThreadDispatcher.async(action, "Get Assist List");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getObjectInfoList(
            ISqlActionTarget target, HashMap paramMap, boolean isDefFuncContain) {
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

        if (connInfo.isUsableAssist()) {
            try {
                // Check-out precedes every lookup, and check-in is guaranteed by the finally
                // block. Any exception ends the sequence early through the silent return.
                connInfo.checkOutAssist();
                getSchemaList(target, paramMap);
                getObjectList(target, paramMap);
                getProcedureList(target, paramMap);
                getFunctionListWithSchema(target, paramMap);
                // getFunctionList returns as soon as its task is queued, so the assist connection
                // is checked in before that task uses it; the task checks it out separately.
                if (isDefFuncContain) {
                    getFunctionList(target);
                }
            } catch (Exception e) {
                return;
            } finally {
                connInfo.checkInAssist();
            }
        }
    }

    /**
     * The caller waits while the action runs. The result is null if the type check fails or the
     * action throws, so callers must handle a null SqlResult.
     */
    public SqlResult getColumnList(HashMap paramMap) {
        SqlResult result = null;

        try {
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo instanceof ConnectionInfoPOSTGRES == false) {
                throw new Exception(
                        NLS_Constants.MESSAGE_Internal_Exception + " ");
            }

            ConnectionInfoPOSTGRES connInfoPOSTGRES = (ConnectionInfoPOSTGRES) connInfo;
            GetColumnListAction action = new GetColumnListAction();
            action.setSqlId("common.get.assist.column.info");
            action.setParameterMap(paramMap);
            action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA
                    + "Columns");
            action.setConnectionKey(connectionKey);
            // The catalog connection backs this session, unlike the assist connection used by
            // throwAction.
            action.setSqlMapSession(connInfoPOSTGRES.getCatalogSqlMapSession(connInfoPOSTGRES
                    .getCatalogConnection()));
            action.run();
            result = action.getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void getFunctionList(final ISqlActionTarget target) {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    // The worker exits without progress or callback when the key is null or the
                    // connection info is absent or not PostgreSQL.
                    if (connectionKey != null) {
                        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
                        if (connInfo != null && connInfo instanceof ConnectionInfoPOSTGRES) {

                            ConnectionInfoPOSTGRES connInfoPOSTGRES = (ConnectionInfoPOSTGRES) connInfo;
                            try {
                                // Passing the worker as the progress key pairs this start with the
                                // doneProgress call in the finally block, which runs even when a
                                // step throws.
                                pluginInstance.startProgress(this,
                                        NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA
                                                + "(Functions)");

                                final List resultList = new ArrayList();
                                final IBatisSqlAction dummyAction = new IBatisSqlAction();
                                dummyAction.setSqlId("DEFAULTFUNCTION_LIST");
                                Connection assistConn = connInfoPOSTGRES.getAssistConnection();
                                // An unusable assist connection skips the scan and the callback
                                // entirely.
                                if (connInfoPOSTGRES.isUsable(assistConn)) {
                                    try {
                                        connInfoPOSTGRES.checkOut(assistConn);
                                        // Built-in functions reported by the JDBC driver, sorted
                                        DatabaseMetaData metaData = assistConn.getMetaData();
                                        List tmpList = new ArrayList();
                                        // Splitting on "," keeps surrounding spaces and repeats,
                                        // e.g. "abs,ceil" becomes "abs" and "ceil". An empty
                                        // driver string gives a single empty entry.
                                        tmpList.addAll(Arrays.asList(metaData.getStringFunctions()
                                                .split(",")));
                                        tmpList.addAll(Arrays.asList(metaData.getNumericFunctions()
                                                .split(",")));
                                        tmpList.addAll(Arrays.asList(metaData
                                                .getTimeDateFunctions().split(",")));
                                        String[] aa = (String[]) tmpList.toArray(new String[tmpList
                                                .size()]);
                                        Arrays.sort(aa);
                                        // Sorting is case-sensitive natural order. The list stays
                                        // empty if any metadata call failed, and it is still
                                        // handed to target.
                                        resultList.addAll(Arrays.asList(aa));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        connInfoPOSTGRES.checkIn(assistConn);
                                    }
                                    if (target != null) {
                                        // The callback is posted to the workbench display thread,
                                        // and only when target is not null.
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
                    }
                }
            }, "getSchemaList");

        } catch (Exception e) {
            // This catch covers only a failure to schedule the task.
            e.printStackTrace();
        }
    }
}
