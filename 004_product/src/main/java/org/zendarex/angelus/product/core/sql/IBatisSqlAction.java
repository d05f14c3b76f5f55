/*
 * Runs one iBatis mapped query on the session's current connection and hands the outcome to a
 * target on the SWT UI thread. run() looks up the ConnectionInfo for the inherited connection key
 * and passes the action's parameter map to it. It then checks the connection out, queries through
 * getQueryResult, commits or rolls back when auto-commit is on, and checks the connection back in
 * in a finally block. The result field holds either the row list or the exception, and
 * getSqlResult reads that same field. A session and a connection key must be set before run(), or
 * it does nothing.
 */
package org.zendarex.angelus.product.core.sql;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class IBatisSqlAction extends SqlAction {
  protected ISqlActionTarget target      = null; //受取先
  protected SqlMapSession    sqlMapSession = null; //コネクション 
  /**
   * Lets the anonymous Runnable in run() pass this action to the target, since inside the Runnable
   * this refers to the Runnable.
   */
  protected IBatisSqlAction  self          = null; //自分のインスタンス
  /**
   * Replaced by a new SqlResult on each run, then read by the posted Runnable and by
   * getSqlResult().
   */
  protected transient SqlResult result = null;
  
  private boolean isProgressBar = true;
  /**
   * When true, run() commits after a successful query and rolls back on failure; when false,
   * commit and rollback are left to whoever owns the session.
   */
  private boolean isAutoCommit = true;
  protected String taskName = null;
  
  public IBatisSqlAction() {
    this.self = this;
  }

  public IBatisSqlAction(boolean isAutoCommit) {
    this.self = this;
    this.isAutoCommit = isAutoCommit;
  }
  
  /**
   * A NestedSQLException is rethrown unchanged for internal licences; otherwise only its cause's
   * message is wrapped in a plain SQLException. Any other exception is printed and null is
   * returned, so run() then stores null data with no exception.
   */
  protected List getQueryResult(SqlMapSession sqlMapSession, String sqlId, HashMap paramMap) throws SQLException {
    List result = null;
    try {
      result = sqlMapSession.queryForList(sqlId, paramMap);
    } catch(NestedSQLException e) {
      if(PluginInstance.getInstance().getLicenseInfo().isInternal()) {
        throw e;
      } else {
        throw new SQLException(e.getCause().getMessage());
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
	@Override
	public void run() {
	  // A missing key, session or connection info ends the run silently: no progress is started
	  // and the target is not notified.
	  if (connectionKey == null) return;
	  if (sqlMapSession == null) return;
    PluginInstance pluginInstance = PluginInstance.getInstance();
    ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);  
	  if(connInfo == null) return;
	  String sqlId = super.getSqlId();

    List resultList = null;
    try {
      // A task name set through setTaskName replaces the default query-execution label.
      pluginInstance.startProgress(this, (taskName == null) ? NLS_Constants.PROGRESS_Query_execution+"..." : taskName);
      result = new SqlResult();
      HashMap paramMap = getParameterMap();
      // The map is passed to connInfo before the query, so anything connInfo adds is visible to
      // the mapped statement.
      connInfo.getParameterMap(paramMap);
      
      System.currentTimeMillis();

      Connection conn = sqlMapSession.getCurrentConnection();
	    try {
	      connInfo.checkOut(conn);
        System.currentTimeMillis();
        resultList = getQueryResult(sqlMapSession, sqlId, paramMap);    
        System.currentTimeMillis();
        result.setData(resultList);
        if(isAutoCommit) {
          conn.commit();
        }
	    } catch(Exception e) {
	      if(isAutoCommit) {
	        try {conn.rollback();} catch(Exception e1) {};
	      }
	      result.setException(e);
      } finally {
        // Runs even when the query fails, so the connection checked out above is handed back to
        // connInfo.
        connInfo.checkIn(conn);
        System.currentTimeMillis();
      }    
      
      if(target != null) {
      	// asyncExec defers receive to the SWT UI thread, where the target can safely touch
      	// widgets.
      	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
          @Override
          public void run() {
            target.receive(self, result);
          }
        });
	    }
	  } catch(Exception e) {
	    // Errors outside the query block, such as starting progress or building parameters, go to
	    // an error dialog and never reach the target.
	    MessageDialog.openError(
	    		Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Exception, e);
	  } finally {
	    // Ends the progress started above whether or not anything failed.
	    pluginInstance.doneProgress(this);
	  }
	}
	
	public SqlResult getSqlResult() {
		return result;
	}
	
	public ISqlActionTarget getTarget() {
		return target;
	}
	
	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	public SqlMapSession getSqlMapClient() {
		return sqlMapSession;
	}
	public void setSqlMapSession(SqlMapSession sqlMapSession) {
		this.sqlMapSession = sqlMapSession;
	}
	
	public boolean isProgressBar() {
		return isProgressBar;
	}
	
	public void setProgressBar(boolean isProgressBar) {
		this.isProgressBar = isProgressBar;
	}
  
  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

}
