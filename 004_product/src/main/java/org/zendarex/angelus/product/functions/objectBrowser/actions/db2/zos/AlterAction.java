/*
 * Runs a list of SQL map statements on the catalog connection of the selected connection, then
 * hands the outcome to a target on the display thread. run calls runSql on the calling thread.
 * runSql looks up the ConnectionInfo by the inherited connectionKey and checks out the catalog
 * connection. It runs each ID in sqlIDList in order with one shared parameter map, then commits
 * once, or rolls back on any exception. setSqlIDList has to be called before run; otherwise
 * iterating the null list throws, and that exception is recorded in the Result.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class AlterAction extends SqlAction implements IReflect {
    private ISqlActionTarget target = null; // ターゲット
    /**
     * Lets the anonymous Runnable pass this action to receive, because inside the Runnable a plain
     * this would mean the Runnable.
     */
    private AlterAction self = this; //自分

    /**
     * Statement IDs that runSql runs in list order; only the value returned by the last one is
     * kept as data.
     */
    private List sqlIDList = null;

    /**
     * AlterQueryアクション
     */
    public void run() {
        // The SQL work finishes before this returns; only the delivery to the target is deferred.
        final Result result = runSql();
		if (target != null) {
		    PluginInstance pluginInstance = PluginInstance.getInstance();
			// asyncExec queues the callback on the display thread without waiting, so receive may
			// run after run has returned.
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
        SqlMapSession sqlMapSession = null;
        Connection conn = null;

        PluginInstance pluginInstance = PluginInstance.getInstance();
        ConnectionInfo connInfo
            = pluginInstance.getConnectionInfo(connectionKey);
        
        // A null or non-catalog connection info fails this check, and the method returns an empty
        // Result with neither data nor exception.
        if(connInfo instanceof ICatalogConnectionInfo) {
	        HashMap paramMap = getParameterMap();
	
	        try {
	            pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Now_Altering + "...");
	            
	            conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
	            // Paired with checkIn in the finally block, which runs whether or not a statement
	            // fails.
	            connInfo.checkOut(conn);

	            sqlMapSession
	                = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);

				// Example: with IDs [A, B], A runs, then B, and resultLabel ends up holding only
				// B's value; an empty list leaves data null and still commits.
				Iterator iter = this.sqlIDList.iterator();
				Object resultLabel = null;
				while(iter.hasNext()) {
					String sqlid = (String)iter.next();
		            resultLabel = sqlMapSession.queryForObject(sqlid, paramMap);
				}
		        result.setData(resultLabel); // 内部表(ラベルの内容)
	            // A single commit after all statements means a failure in any of them reaches the
	            // rollback below before anything is committed here.
	            conn.commit();
	        } catch (Exception e) {
	            result.setException(e);
	            e.printStackTrace();
	            
	            try {
	                if (conn != null) {
	                    // conn is null when getCatalogConnection itself threw, so the rollback is
	                    // skipped.
	                    conn.rollback();
	                }
	            } catch (SQLException e1) {
	                e1.printStackTrace();
	            }

	        } finally {
	            // Closes the progress display started above on every path, including failures.
	            pluginInstance.doneProgress(this);
	            connInfo.checkIn(conn);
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

    /**
     * Alter結果取得SQLIDのセット
     * @param sqlIDList 
     */
	public void setSqlIDList(List sqlIDList) {
		this.sqlIDList = sqlIDList;
	}
}
