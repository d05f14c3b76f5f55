/*
 * Object-browser query action for views of catalog data. It takes its parameters, including the
 * __ROWCNT__ limit, from ObjectBrowserSqlAction.getParameterMap, and runs the sqlId's iBATIS query
 * on a checked-out connection. It then stores the rows or the exception in the factory-supplied
 * result and hands that result to the target on the UI thread.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.core.factory.ObjectBrowserResultFactory;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserBaseSqlResult;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;

public class ObjectBrowserViewAction extends ObjectBrowserSqlAction implements IReflect {

	private PluginInstance pluginInstance = PluginInstance.getInstance();
	private ObjectBrowserViewAction  self = null;
	
	public ObjectBrowserViewAction() {
		super();
		self = this;
	}
	
	/**
	 * A NestedSQLException is rethrown as-is for internal licenses; otherwise only its cause's
	 * message survives in a new SQLException. Any other exception is printed and null is returned.
	 */
	private List getQueryResult(SqlMapSession sqlMapSession, String sqlId, HashMap paramMap)throws SQLException{
		List result = null;
		try{
			result = sqlMapSession.queryForList(sqlId,paramMap);
		}catch(NestedSQLException e){
			if(pluginInstance.getLicenseInfo().isInternal()){
				throw e;
			}
			throw new SQLException(e.getCause().getMessage());
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public void run(){
		if(connectionKey != null){
			final ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey); 
			if(connInfo != null){
				if(connInfo instanceof ICatalogConnectionInfo){
					String sqlId = super.getSqlId();
					List resultList = null;
					try{
						final ObjectBrowserBaseSqlResult result = ObjectBrowserResultFactory.getResult(sqlId);
						if(result != null){
							// This map comes from the superclass override, so it includes
							// __ROWCNT__ when paging is on.
							HashMap paramMap = this.getParameterMap();
							connInfo.getParameterMap(paramMap);
							Connection conn 
								= (connection != null)?connection:((ICatalogConnectionInfo)connInfo).getCatalogConnection();
							try{
								pluginInstance.startProgress(
										this,NLS_Constants.PROGRESS_Gethering_Catalog_Informations+"...");
								connInfo.checkOut(conn);
								SqlMapSession sqlMapSession 
									= ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
								resultList = getQueryResult(sqlMapSession, sqlId, paramMap);
								result.setData(paramMap,resultList);
								conn.commit();
							}catch(Exception e){
								// The exception is stored on the result before the rollback is
								// attempted, and a failed rollback is ignored.
								result.setException(e);
								try{
									conn.rollback();
								}catch(SQLException sqle){
								}
								// A recoverable error closes a connection the caller supplied but
								// resets a catalog connection.
								if(e instanceof SQLRecoverableException){
									if(connection != null){
										try{conn.close();}catch(Exception ignored){}
									}else{
										connInfo.resetConnection(conn);
									}
								}
							}finally{
								connInfo.checkIn(conn);
								pluginInstance.doneProgress(this);
							}
							// The target field is inherited from ObjectBrowserSqlAction; with no
							// target set, the result is built and then dropped.
							if(target != null){
								pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
									public void run() {
										target.receive(self,result);
									}
								});
							}
						}
					}catch(final Exception exception){
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
							public void run() {
								MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), 
										NLS_Constants.DIALOG_Internal_Error, exception);
							}
						});
					}
				}
			}
		}
	}


}
