/*
 * Runs two SQL map statements on the catalog connection of the selected connection, first the
 * label statement and then the comment statement, and reports the comment statement's value to a
 * target on the display thread. run calls runSql synchronously and queues target.receive only when
 * a target is set. Both statement IDs come from the setters and share one parameter map. Both
 * statements run under a single commit, and any failure is rolled back and recorded in the Result.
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

public class CommentAction extends SqlAction implements IReflect {
    private ISqlActionTarget target = null; // ターゲット
    /**
     * Gives the anonymous Runnable a reference to this action, since a plain this inside it would
     * mean the Runnable.
     */
    private CommentAction self = this; //自分

    private String labelSqlID = null;
    private String commentSqlID = null;

    /**
     * Commentアクション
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
        
        // Without a catalog-capable connection info, nothing runs and an empty Result is returned.
        if((connInfo != null) && (connInfo instanceof ICatalogConnectionInfo)) {
            try {
            	
                // Obtained outside the inner try so that its catch and finally blocks can use
                // conn; if this call throws, the outer catch records the error and checkIn is not
                // reached.
                Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
                try {
		            pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Executing + "...");

		            connInfo.checkOut(conn);

	                SqlMapSession sqlMapSession = null;
		            HashMap paramMap = getParameterMap();

		            sqlMapSession
	                = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);

		            // The label statement's return value is discarded; it runs only for its
		            // effect, and always before the comment statement.
		            sqlMapSession.queryForObject(labelSqlID, paramMap);
	                Object resultComment = sqlMapSession.queryForObject(commentSqlID, paramMap);
		            // The commit covers both statements, so a failure in either one rolls both
		            // back through the catch below.
		            conn.commit();
		            
		            result.setData(resultComment); // 内部表(コメントの内容)
	                
        		} catch (Exception e) {
	                try {
	                    // A rollback failure is ignored on purpose, so the exception recorded is
	                    // the one that caused the failure.
	                    conn.rollback();
	                } catch (SQLException e1) {
	                }
		            result.setException(e);
					
        		} finally {
        			// Runs on success and failure alike, ending the progress display and returning
        			// the connection.
        			pluginInstance.doneProgress(this);
		            connInfo.checkIn(conn);
        		}

            } catch (Exception e) {
            	// Catches errors raised while getting the connection, before any progress or
            	// checkout has started.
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

    /**
     * コメントラベルSQLIDのセット
     * @param sqlID 
     */
	public void setLabelSqlID(String sqlID) {
		labelSqlID = sqlID;
	}

    /**
     * コメントSQLIDのセット
     * @param sqlID 
     */
	public void setCommentSqlID(String sqlID) {
		commentSqlID = sqlID;
	}
	
}
