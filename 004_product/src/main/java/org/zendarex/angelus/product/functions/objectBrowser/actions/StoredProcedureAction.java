/*
 * Runs a named query through an iBATIS SqlMapSession on the catalog connection and passes a result
 * object chosen by query id to the target. run asks ObjectBrowserResultFactory for a result object
 * matching the query id and does nothing more when there is none. It then checks out a connection,
 * gets a session for it, queries and fills the result, and commits, or on failure rolls back and
 * stores the exception. Check-in and the end of progress happen in every case. getQueryResult
 * turns session errors into messages for the user, and the row, paging, bulk, image and filter
 * members are fixed answers.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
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
import org.eclipse.swt.graphics.Image;

public class StoredProcedureAction extends SqlAction implements IObjectBrowserSqlAction,IReflect{

    private PluginInstance pluginInstance = PluginInstance.getInstance();

    private ISqlActionTarget target = null;

    private StoredProcedureAction self = null;

    public StoredProcedureAction() {
        self = this;
    }

    /**
     * A SQL state of 42884 is replaced by a localized message, and a cause that is a
     * NullPointerException is treated as an empty list. Otherwise internal licenses get the
     * original exception and others a new SQLException with only the cause's message. Any other
     * exception is printed and null is returned.
     */
    private List getQueryResult(SqlMapSession sqlMapSession,String sqlId, HashMap paramMap)  throws SQLException {

        List result =  null;

        try {
            result = sqlMapSession.queryForList(sqlId, paramMap);

        } catch(NestedSQLException sqle) {
            if (sqle.getSQLState() != null && sqle.getSQLState().equals("42884")) {
                throw new SQLException(NLS_Constants.EXCEPTION_StoredProcedureAction);
            } else {
            	if (sqle.getCause() instanceof NullPointerException) {
                	result = new ArrayList();
                } else {
	                if (pluginInstance.getLicenseInfo().isInternal()) {
	                	throw sqle;	
	                } else {
	                	throw new SQLException(sqle.getCause().getMessage());
	                }                	
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }	

        return result;
    }
    
    /**
     * Only a catalog connection with a non-null key is handled, and any other case returns
     * silently.
     */
    public void run() {
        if(connectionKey!=null){
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

            if(connInfo!=null && connInfo instanceof ICatalogConnectionInfo){
                String sqlId = super.getSqlId();//쿼리아이디
                String id    = super.getId();   //요청아이디
                List resultList = null;
                
                try {
                	
                    // The factory picks the result type from the query id, and when it returns
                    // null no query runs and the target is not called.
                    ObjectBrowserBaseSqlResult result = ObjectBrowserResultFactory.getResult(sqlId);
                    
                    if (result != null) {
                        HashMap paramMap = getParameterMap();
                        // The connection info is handed the same map before the query uses it.
                        connInfo.getParameterMap(paramMap);
                        
                        Connection conn  = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
                        
                        try{
                        	//프로그레스 모니터 on
                            pluginInstance.startProgress(this,NLS_Constants.PROGRESS_StoredProcedureAction_0+"...");
                            
                            connInfo.checkOut(conn);
                            // The session is bound to the connection that was just checked out, so
                            // commit and rollback below act on the query's own work.
                            SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
                        	resultList = getQueryResult(sqlMapSession,sqlId,paramMap);
                            result.setData(paramMap,resultList);
                            conn.commit();
                            
                        }catch(Exception e){
							try{
                            	conn.rollback();
                            }catch(SQLException sqle){}
                            // Rollback comes before recording the exception, and its own
                            // SQLException is ignored so the original error is the one kept.
                            result.setException(e);
                        }finally{
                            connInfo.checkIn(conn);
                            //프로그레스 모니터 off
                            pluginInstance.doneProgress(this);
                        }

                        // The target is called through asyncExec on the display thread with this
                        // action and the result, which may carry an exception.
                        if(target!=null){
                            pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                                public void run() { target.receive(self,result); }
                            });
                        }
                    }
                    
                }catch(final Exception iex){
                    // Exceptions outside the inner try, such as a failing factory or connection
                    // lookup, are shown in an error dialog on the display thread.
                    pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                        public void run() {
                            MessageDialog.openError(pluginInstance.getPluginWindow().getShell(),NLS_Constants.DIALOG_Internal_Error,iex);
                        }
                    });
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
	
	/**
	 * Row limit, paging, bulk, image and filter settings are ignored: the setters discard their
	 * arguments and the getters return 0, false or null.
	 */
	public void setRowCnt(int rowCnt) {
	}
	public int getRowCnt() {
		return 0;
	}
	
	public void setNextRequest(boolean nextRequest) {
	}
	public boolean isNextRequest() {
		return false;
	}
	
	public void setBulk(boolean bulk) {
	}
	
	public boolean isBulk() {
		return false;
	}
	
	public Image getImage() {
		return null;
	}
	
	public void setImage(Image image) {
	}
	
	public boolean isFilterable() {
		return false;
	}
	
	public void setFilterable(boolean filterable) {
	}
}
