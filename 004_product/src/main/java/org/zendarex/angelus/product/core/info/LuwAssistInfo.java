/*
 * Assist-list provider for connections registered as DB2ConnectionInfo. Asynchronous queries,
 * including the partition-number lookup, run on a session over the assist connection, while
 * columns run synchronously on the catalog connection. The function list is built from JDBC
 * metadata on a background thread and passed to the target on the UI thread. A missing or
 * differently typed connection surfaces only as a printed stack trace.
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

public class LuwAssistInfo extends AbstractAssistInfo {

	public LuwAssistInfo(String connectionKey) {
		super(connectionKey);
	}
	
	@Override
	public void executeAction(IBatisSqlAction action, ISqlActionTarget target) {
		try {
			CatalogConnectionBase connInfo = workbenchManager.getConnectionInfo(connectionKey);
			// Null from an unknown key also fails this test, so both cases throw into the catch
			// and the action is dropped without the target being told.
			if(!(connInfo instanceof DB2ConnectionInfo))
				throw new Exception(Messages2.invalidConnectionMessage+" ");
			DB2ConnectionInfo connectionInfo = (DB2ConnectionInfo)connInfo;

			action.setConnectionKey(connectionKey);
			// SqlMapSessionにはassistの接続を利用する
			SqlMapSession sqlMapSession = connectionInfo.getCatalogSqlMapSession(connectionInfo.getAssistConnection());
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
		// Each query is dispatched separately with the same parameter map; completion order is not
		// controlled here and no results are combined.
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

			if(!(connInfo instanceof DB2ConnectionInfo))
				throw new Exception(Messages2.invalidConnectionMessage+" ");
			DB2ConnectionInfo connectionInfo = (DB2ConnectionInfo)connInfo;


			action = new GetColumnListAction();
			action.setSqlId("common.get.assist.column.info");
			action.setParameterMap(parameterMap);
			action.setTaskName(Messages2.assistTaskName+"(Columns)");
			action.setConnectionKey(connectionKey);
			// Catalog connection, unlike the assist connection that executeAction uses for the
			// other queries.
			action.setSqlMapSession(connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection()));

			// 非同期ではなく同期で実行
			action.run();
			// Null when the connection check or the run throws; callers must allow for it.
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
					// A null key ends the job before startProgress, so there is no progress entry
					// left to close.
					if(connectionKey==null)
						return ;
					CatalogConnectionBase connInfo = workbenchManager.getConnectionInfo(connectionKey);
					if(connInfo!=null && connInfo instanceof DB2ConnectionInfo) {
						DB2ConnectionInfo connectionInfo = (DB2ConnectionInfo)connInfo;
						Connection conn=null;
						try {
							// Passing the Runnable as the key lets the finally below close this
							// same progress entry on every path.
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
								// "UCASE,LCASE", "ABS" and "NOW" give [ABS, LCASE, NOW, UCASE]
								// after sorting. An empty string still yields one empty entry,
								// which sorts to the front.
								allFunctionList_.addAll(Arrays.asList(dmd.getStringFunctions().split(",")));
								allFunctionList_.addAll(Arrays.asList(dmd.getNumericFunctions().split(",")));
								allFunctionList_.addAll(Arrays.asList(dmd.getTimeDateFunctions().split(",")));

								String[] allFunctionList = allFunctionList_.toArray(new String[allFunctionList_.size()]);
								Arrays.sort(allFunctionList);
								functionList.addAll(Arrays.asList(allFunctionList));

								conn.commit();
							}catch(Exception e) {
								e.printStackTrace();
								// Rollback errors are swallowed, so a failed read still reaches
								// the delivery step with whatever list was built.
								try{conn.rollback();}catch(Exception e_){}
							}finally {
								connectionInfo.checkIn(conn);
							}
							// A null target skips delivery. Otherwise the list goes out through
							// Display.asyncExec on the UI thread, paired with sqlAction, which is
							// not run here and only carries the DEFAULTFUNCTION_LIST id.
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
	
	/**
	 * パーティション数を問い合わせる
	 */
	public void loadPartitionNumber(ISqlActionTarget target) {
		HashMap param = new HashMap();
		IBatisSqlAction action = new IBatisSqlAction();
		// Uses an empty parameter map and sets no task name. The query goes through executeAction,
		// so it runs asynchronously on the assist connection and reports to the target.
		action.setSqlId("LUW.common.get.dbPartitionNum");
		action.setParameterMap(param);

		executeAction(action, target);
	}

}
