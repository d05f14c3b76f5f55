/*
 * Runs the SQL map statement named by the inherited sqlId on the catalog connection of the
 * selected connection, then commits. run executes runSql on the calling thread and queues delivery
 * of the Result to the target on the display thread. Failures roll back the connection and are
 * stored in the Result instead of being thrown. Progress start and connection checkout are matched
 * by calls in a finally block.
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

public class GrantAction extends SqlAction implements IReflect {
    private ISqlActionTarget target = null; // ターゲット
    /**
     * Used by the anonymous Runnable to hand this action to receive, since this inside it would
     * mean the Runnable.
     */
    private GrantAction self = this; //自分

    /**
     * Grantアクション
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
     */
    private Result runSql() {
		Result result = new Result();

        PluginInstance pluginInstance = PluginInstance.getInstance();
        ConnectionInfo connInfo
            = pluginInstance.getConnectionInfo(connectionKey);

        // Without a catalog connection info, an empty Result is returned and no SQL runs.
        if((connInfo != null) && (connInfo instanceof ICatalogConnectionInfo)) {
            try {
                // Held outside the inner try so that the catch and finally can roll back and check
                // in; errors from this call fall to the outer catch.
                Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
                try {
					
		            pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Executing + "...");

		            connInfo.checkOut(conn);

	                SqlMapSession sqlMapSession = null;
		            HashMap paramMap = getParameterMap();
		            sqlMapSession
	                = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
	                ((ICatalogConnectionInfo)connInfo).getCatalogConnection());

                    // The statement runs with the parameter map, and its return value becomes the
                    // Result data before the commit.
                    Object resultList = sqlMapSession.queryForObject(sqlId, paramMap);
                    result.setData(resultList);
		            conn.commit();

        		} catch (Exception e) {
	                try {
	                    // Rollback failures are ignored so that the recorded exception stays the
	                    // original one.
	                    conn.rollback();
	                } catch (SQLException e1) {
	                }
		            result.setException(e);
					
        		} finally {
        			pluginInstance.doneProgress(this);
		            // Paired with the checkOut above and run on every path through the inner try.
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
