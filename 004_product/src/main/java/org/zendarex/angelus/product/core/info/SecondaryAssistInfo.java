/*
 * Assist-list provider for connections registered as MSSQLConnectionInfo. Inherited queries run
 * asynchronously on a session over the default connection, and columns run synchronously on the
 * catalog connection. The function list comes from JDBC metadata on a background thread and is
 * handed to the target on the UI thread. A missing or differently typed connection is reported
 * only by a printed stack trace.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.action.GetColumnListAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.ui.PlatformUI;

public class SecondaryAssistInfo extends AbstractAssistInfo {

	public SecondaryAssistInfo(String connectionKey) {
		super(connectionKey);
	}
	
	@Override
	public void executeAction(IBatisSqlAction action, ISqlActionTarget target) {
		try {
			CatalogConnectionBase connInfo = workbenchManager.getConnectionInfo(connectionKey);
			// An unknown key yields null, which fails this test too, so both cases throw into the
			// catch and the action is dropped with nothing sent to the target.
			if(!(connInfo instanceof MSSQLConnectionInfo))
				throw new Exception(Messages2.invalidConnectionMessage+" ");
			MSSQLConnectionInfo connectionInfo = (MSSQLConnectionInfo)connInfo;

			action.setConnectionKey(connectionKey);
			// The default connection backs the async queries; getColumnList and loadFunctions use
			// the catalog connection instead.
			SqlMapSession sqlMapSession = connectionInfo.getCatalogSqlMapSession(connectionInfo.getDefaultConnection());
			action.setSqlMapSession(sqlMapSession);
			action.setTarget(target);
			action.setProgressBar(false);
			ThreadDispatcher.async(action, "Get Assist List");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * スキーマ・オブジェクト・プロシージャ・関数の候補リストを問い合わせる
	 * @param param
	 */
	@Override
	public void loadAssistInfo(ISqlActionTarget target, HashMap param, boolean reloadFunction) {
		// All four queries get the same parameter map and are dispatched one by one; this method
		// neither waits for nor merges their results.
		querySchemas(target, param);
		queryObjects(target, param);
		queryProcedures(target, param);
		queryFunctions(target, param);
		
		if(reloadFunction)
			loadFunctions(target);
	}
	
	/**
	 * カラム候補リストを取得する
	 * @param parameterMap
	 */
	public SqlResult getColumnList(HashMap parameterMap) {
		GetColumnListAction action = null;
		SqlResult ret = null;
		try {
			CatalogConnectionBase connInfo = workbenchManager.getConnectionInfo(connectionKey);

			if(!(connInfo instanceof MSSQLConnectionInfo))
				throw new Exception(Messages2.invalidConnectionMessage+" ");
			MSSQLConnectionInfo connectionInfo = (MSSQLConnectionInfo)connInfo;


			action = new GetColumnListAction();
			action.setSqlId("common.get.assist.column.info");
			action.setParameterMap(parameterMap);
			action.setTaskName(Messages2.assistTaskName+"Columns");
			action.setConnectionKey(connectionKey);
			action.setSqlMapSession(connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection()));

			// 非同期ではなく同期で実行
			action.run();
			// Left null if the connection check or the run throws, so callers must handle a null
			// result.
			ret = action.getResult();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	protected void loadFunctions(final ISqlActionTarget target) {
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					// Returning on a null key happens before startProgress, so no progress entry
					// needs closing.
					if(connectionKey==null)
						return ;
					CatalogConnectionBase connInfo = workbenchManager.getConnectionInfo(connectionKey);
					if(connInfo!=null && connInfo instanceof MSSQLConnectionInfo) {
						MSSQLConnectionInfo connectionInfo = (MSSQLConnectionInfo)connInfo;
						Connection conn=null;
						try {
							// The Runnable is the progress key, and the finally below closes the
							// same entry on every path.
							workbenchManager.startProgress(this, Messages2.assistTaskName+"(Functions)");

							final List functionList = new ArrayList();
							final IBatisSqlAction sqlAction = new IBatisSqlAction();
							sqlAction.setSqlId("DEFAULTFUNCTION_LIST");

							conn = connectionInfo.getCatalogConnection();
							try {
								connectionInfo.checkOut(conn);
								DatabaseMetaData dmd = connectionInfo.getCatalogConnection().getMetaData();
								List<String> allFunctionList_ = new ArrayList<String>();
								// Each getter returns one comma-separated string; e.g.
								// "LEFT,RIGHT", "ABS" and "GETDATE" become [ABS, GETDATE, LEFT,
								// RIGHT] after the sort. An empty string still adds one empty
								// entry, which sorts first.
								allFunctionList_.addAll(Arrays.asList(dmd.getStringFunctions().split(",")));
								allFunctionList_.addAll(Arrays.asList(dmd.getNumericFunctions().split(",")));
								allFunctionList_.addAll(Arrays.asList(dmd.getTimeDateFunctions().split(",")));

								String[] allFunctionList = allFunctionList_.toArray(new String[allFunctionList_.size()]);
								Arrays.sort(allFunctionList);
								functionList.addAll(Arrays.asList(allFunctionList));

								conn.commit();
							}catch(Exception e) {
								e.printStackTrace();
								// A failing rollback is ignored, so control still reaches the
								// delivery step with whatever list was built.
								try{conn.rollback();}catch(Exception e_){}
							}finally {
								connectionInfo.checkIn(conn);
							}
							// Runs even after a metadata error, so the list may be empty or
							// partial. Delivery happens on the UI thread, paired with sqlAction,
							// which is not run here and only carries the DEFAULTFUNCTION_LIST id.
							if(target!=null) {
								PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
									public void run() {
										target.receive(sqlAction, functionList);
									}
								});
							}
						}catch(Exception e) {
							e.printStackTrace();
						}finally {
							workbenchManager.doneProgress(this);
						}
					}
				}
			}, "getSchemaList");
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

}
