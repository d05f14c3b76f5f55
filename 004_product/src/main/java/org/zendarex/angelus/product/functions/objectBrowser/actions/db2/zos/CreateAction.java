/*
 * Runs the single SQL map statement named by the inherited sqlId on the catalog connection of the
 * selected connection, then commits. run calls runSql synchronously and queues target.receive on
 * the display thread only when a target is set. Errors roll the connection back and end up in the
 * Result, never thrown to the caller. Progress start and checkout are undone in a finally block.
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

public class CreateAction extends SqlAction implements IReflect {
    private ISqlActionTarget target = null; // ターゲット
    /**
     * Allows the anonymous Runnable to pass this action to receive.
     */
    private CreateAction self = this; //自分

    /**
     * Createアクション
     */
    public void run() {
        final Result result = runSql();
		if (target != null) {
		    PluginInstance pluginInstance = PluginInstance.getInstance();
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
        
        // A null or non-catalog connection info skips all work and returns an empty Result.
        if((connInfo != null) && (connInfo instanceof ICatalogConnectionInfo)) {
            try {
                // Acquired before the inner try so that rollback and checkIn can reach it; an
                // exception here goes to the outer catch.
                Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
                try {
		            pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Now_Creating + "...");

		            connInfo.checkOut(conn);

	                SqlMapSession sqlMapSession = null;
		            HashMap paramMap = getParameterMap();

		            sqlMapSession
	                = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);

		            // The data is stored before the commit, so a commit failure reaches the catch
		            // after data has already been set.
		            Object resultList = sqlMapSession.queryForObject(sqlId, paramMap);
                    result.setData(resultList);
		            conn.commit();
		            
	                
        		} catch (Exception e) {
	                try {
	                    // Rollback errors are swallowed so that the original exception is the one
	                    // recorded.
	                    conn.rollback();
	                } catch (SQLException e1) {
	                }
		            result.setException(e);
					
        		} finally {
        			// Ends the progress display and returns the connection whether the statement
        			// succeeded or not.
        			pluginInstance.doneProgress(this);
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
