/*
 * Executes one SQL map statement, chosen by the inherited sqlId, on the catalog connection of the
 * selected connection, and reports the Result to a target on the display thread. runSql checks out
 * the connection, runs the statement with the parameter map, and commits. On any exception it
 * rolls back and stores the exception. run only queues target.receive after runSql has returned,
 * and only when a target has been set.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class DropAction extends SqlAction implements IReflect {
    private ISqlActionTarget target = null; // ターゲット
    /**
     * Holds this action for use inside the anonymous Runnable, where this would mean the Runnable.
     */
    private DropAction self = this; //自分

    /**
     * Dropアクション
     */
    public void run() {
        final Result result = runSql();
		if (target != null) {
		    PluginInstance pluginInstance = PluginInstance.getInstance();
			// asyncExec returns at once, so the target is notified later on the display thread.
			pluginInstance.getPluginWindow().getWorkbench()
				.getDisplay().asyncExec(new Runnable() {
					public void run() {
						target.receive(self, result);
					}
			});
		}
    }
    
    /**
     * SQLを実行する。
     * @return 実行結果
     */
    private Result runSql() {
        Result result = new Result();

        PluginInstance pluginInstance = PluginInstance.getInstance();
        ConnectionInfo connInfo
            = pluginInstance.getConnectionInfo(connectionKey);
        
        // If there is no catalog-capable connection info, the Result comes back with no data and
        // no exception.
        if((connInfo != null) && (connInfo instanceof ICatalogConnectionInfo)) {
            try {
                // Kept outside the inner try so that its catch and finally can use conn; a failure
                // here is recorded by the outer catch.
                Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
                try {
                	
		            pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Now_Dropping + "...");

		            connInfo.checkOut(conn);

	                SqlMapSession sqlMapSession = null;
		            HashMap paramMap = getParameterMap();
		            sqlMapSession
	                = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);

		            Object resultList = sqlMapSession.queryForObject(sqlId, paramMap);
                    result.setData(resultList);
		            // The commit follows setData, so the stored data remains set even if the
		            // commit throws.
		            conn.commit();
	                
        		} catch (Exception e) {
	                try {
	                    // A rollback error is ignored so that the exception that triggered it is
	                    // the one kept.
	                    conn.rollback();
	                } catch (SQLException e1) {
	                }
		            result.setException(e);
					
        		} finally {
        			pluginInstance.doneProgress(this);
		            // Always returns the connection and clears the progress display, even after a
		            // failure.
		            connInfo.checkIn(conn);
        		}

            } catch (Exception e) {
            	result.setException(e);
            }
        }
        
        return result;
    }
    

    /**
     * 主アクションターゲットの取得
     * @return 主アクションターゲット
     */
    public ISqlActionTarget getTarget() {
		return target;
	}

    /**
     * 主アクションターゲットのセット
     * @param target 主アクションターゲット
     */
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
}
