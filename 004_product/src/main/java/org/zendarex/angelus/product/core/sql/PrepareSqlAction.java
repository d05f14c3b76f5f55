/*
 * Executes a raw SQL string on a supplied JDBC connection and delivers an IResultSetSqlResult to a
 * target on the UI thread. run() resolves ConnectionInfo from the inherited connection key, checks
 * the connection out and runs the statement through getQurryResult. It commits only when
 * setCommit(true) was called and the statement succeeded, then checks the connection in. The
 * commit flag is reset to false by every run that gets past the early checks, so it must be set
 * again before each run that should commit. Execution errors are captured in the result, not
 * thrown.
 */
package org.zendarex.angelus.product.core.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class PrepareSqlAction extends SqlAction {
	private ISqlActionTarget target; 	
	private String sql;
	private boolean commit=false;
	private Connection connection;
	/**
	 * Lets the posted Runnable hand this action, not itself, to the target.
	 */
	private PrepareSqlAction self;
	
  public PrepareSqlAction() {
    super();
    self = this;
  }
  @Override
  public void run() {
  	if( connectionKey==null ) return;
  	// Without a key, a connection or connection info the action returns at once, and commit keeps
  	// its value.
  	if( connection==null ) return;

  	PluginInstance pluginInstance = PluginInstance.getInstance();
  	ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
  	
  	if( connInfo==null ) return;
  	
		try {
      pluginInstance.startProgress(this, "Gathering Admin Infomations...");

      try {
				connInfo.checkOut(connection);  				

				final IResultSetSqlResult result = 
		      getQurryResult(connection, sql);             

		    // A statement that already failed is not committed. The cast is sound because
		    // getQurryResult always returns a ResultSetSqlResult, and a commit error replaces any
		    // stored exception.
		    if(!result.isException() && commit) {
		    	try {
		    		connection.commit();
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    		((ResultSetSqlResult) result).setException(e);
		    	}
		    }

		    // The target is notified after the commit, so a failed commit is reported in the
		    // result.
		    if(target != null) {
		    	PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
	            @Override
	            public void run() {
	              target.receive(self, result);
	            }
	          });
		    }
		    

				
			} finally {
				// Hands the connection back even if the commit or the notification throws.
				connInfo.checkIn(connection);
			}
		
		} finally {
			pluginInstance.doneProgress(this);
			// Resets commit, so a later run does not commit unless setCommit(true) is called
			// again.
			commit=false;
		}
  }
  
  /**
   * Prepares and executes sql with no bind parameters. If execute() returns true, the result set
   * is copied into the result together with its connection. If it returns false, the update count
   * is stored as an Integer, so an UPDATE touching 3 rows gives data 3.
   */
  private IResultSetSqlResult getQurryResult(Connection conn, String sql) {
    PreparedStatement prepareStmt = null;
    ResultSet         resultset   = null;
    int               resultCount = 0;
    ResultSetSqlResult sqlResult = new ResultSetSqlResult();

    try {
    	prepareStmt = conn.prepareStatement(sql);    	

    	if(prepareStmt.execute()) {
    		resultset = prepareStmt.getResultSet();
        sqlResult.setData(conn,resultset);
    	} else {
    		resultCount = prepareStmt.getUpdateCount();
    		sqlResult.setData(Integer.valueOf(resultCount));
    	}

    } catch(OutOfMemoryError err) {
      // An OutOfMemoryError while reading rows becomes a too-many-results exception on the result
      // instead of propagating.
      sqlResult.setException(new Exception(NLS_Constants.MESSAGE_ToManyResult_Memory,err));
    } catch (SQLException e) {
			e.printStackTrace();
			
			// If no columns or rows were stored yet, the statement is asked once more for a result
			// set, so any data it did produce is kept alongside the exception.
			if( (sqlResult.getColumns() == null) &&
          (sqlResult.getRows() == null) )
      {
        try {
					if( (prepareStmt != null) && ((resultset = prepareStmt.getResultSet()) != null )) {
					  sqlResult.setData(conn,resultset);
          }
        } catch(SQLException e1) {
          e1.printStackTrace();
        }
      }
			
			sqlResult.setException(e);
    } catch(Exception e) {
      e.printStackTrace();
      sqlResult.setException(e);
    } finally {
      // The result set is closed before its statement, and close errors are ignored so they cannot
      // replace the real outcome.
      try {if(resultset != null) {resultset.close();}} catch(SQLException e) {}
      try {if(prepareStmt != null) {prepareStmt.close();}} catch(SQLException e) {}
    }
    return sqlResult;    
  }

	public ISqlActionTarget getTarget() {
		return target;
	}

	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public void setSql(String sql) {
		this.sql = sql;
		
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
		
	}
	@Override
	public void setConnection(Connection connection) {
		this.connection=connection;
		
	}
}
