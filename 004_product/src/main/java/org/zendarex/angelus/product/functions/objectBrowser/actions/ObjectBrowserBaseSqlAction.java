/*
 * Runs a named iBATIS query for the object browser on a catalog connection and passes the result
 * object to the registered target. The sqlId picks a result holder from
 * ObjectBrowserResultFactory; the query's rows, or the exception it raised, are stored in that
 * holder. The holder is then delivered to the target on the UI thread. A caller-supplied
 * connection is used in place of the catalog connection when one is set.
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
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class ObjectBrowserBaseSqlAction extends SqlAction implements IReflect{
	
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	private ISqlActionTarget target = null;
	private ObjectBrowserBaseSqlAction  self = null;
	
	public ObjectBrowserBaseSqlAction() {
		super();
		self = this;
	}
	
	/**
	 * A NestedSQLException is rethrown unchanged for internal licenses and otherwise reduced to a
	 * plain SQLException carrying its cause's message. Other exceptions are printed and null is
	 * returned, which is then passed on to setData.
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
			final ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey); 
			if(connInfo != null){
				if(connInfo instanceof ICatalogConnectionInfo){
					String sqlId = super.getSqlId();
					List resultList = null;
					try{
						final ObjectBrowserBaseSqlResult result = ObjectBrowserResultFactory.getResult(sqlId);
						// An sqlId the factory does not know yields null, and then nothing is
						// queried or delivered.
						if(result != null){
							HashMap paramMap = this.getParameterMap();
							connInfo.getParameterMap(paramMap);
							// A connection supplied on the action takes priority over the catalog
							// connection from ConnectionInfo.
							Connection conn 
								= (connection != null)?connection:((ICatalogConnectionInfo)connInfo).getCatalogConnection();
							try{
								pluginInstance.startProgress(
										this,NLS_Constants.PROGRESS_Gathering_Informations+"...");
								connInfo.checkOut(conn);
								SqlMapSession sqlMapSession 
									= ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
								resultList = getQueryResult(sqlMapSession, sqlId, paramMap);
								result.setData(paramMap,resultList);
								conn.commit();
							}catch(Exception e){
								// The rollback runs first, and its own failure is ignored so that
								// the original exception is still recorded.
								try{
									conn.rollback();
								}catch(SQLException sqle){
								}
								result.setException(e);
								// After a recoverable SQL error, a supplied connection is closed,
								// while a catalog connection goes back through resetConnection.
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
							// The result is delivered whether the query succeeded or failed;
							// failures travel inside it through setException.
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

	public ISqlActionTarget getTarget() {
		return target;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

}
