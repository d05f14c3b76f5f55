/*
 * Runs one administrative command through the stored procedure SYSPROC.ADMIN_CMD on the catalog
 * connection that connectionKey selects. It then hands the outcome to a registered target on the
 * SWT display thread. run() checks the connection out and binds the text from setCommand as the
 * single call parameter. It copies any returned result set into a ResultSetSqlResult and commits.
 * On failure it records the exception and rolls back. In all cases it closes the statement
 * objects, checks the connection back in and ends the progress display. setCommand must be called
 * before run so the call has a command to bind.
 */
package org.zendarex.angelus.product.functions.monitor.actions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class Admin_CMDAction extends SqlAction 
{
	/**
	 * The singleton is fetched once here and used for the connection lookup, the progress display
	 * and the workbench display.
	 */
	private WorkbenchManager pluginInstance = null;
	
	/**
	 * Holds this instance so the anonymous Runnable in run can pass the action itself to
	 * target.receive.
	 */
	private Admin_CMDAction self = null;
	
	private String command = null;

    /**
     * 実行結果にアクセスするための実装
     */
	private ISqlActionTarget target = null;

	
	public Admin_CMDAction()
	{
		super();
		
		pluginInstance = WorkbenchManager.getInstance();
		
		self = this;
	}
	
	@Override
	public void run()
	{
        CatalogConnectionBase con = null;

        Connection connection = null;
        CallableStatement cs = null;
        ResultSet rs = null;

        ResultSetSqlResult sr = new ResultSetSqlResult();

        // With no connectionKey nothing is executed and the target is not notified.
        if (connectionKey != null) {
        	con = pluginInstance.getConnectionInfo(connectionKey);
        	
        	try {
        		connection = ((ICatalogConnectionInfo) con).getCatalogConnection();

        		pluginInstance.startProgress(this, "CALL SYSPROC.ADMIN_CMD...");
                // Every checkOut here is matched by the checkIn in the finally block, whatever the
                // call's outcome.
                con.checkOut(connection);
                
                cs = connection.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");
                cs.setString(1, command);
                
                // execute() is true only when the first result is a result set, so a command that
                // returns none leaves sr without data.
                if (cs.execute()) {
                    rs = cs.getResultSet();
                    sr.setData(rs);
                }

                connection.commit();
        	} catch (Exception e) {
        		try {
        			sr.setException(e);
        			// connection is still null if getCatalogConnection threw, so the rollback is
        			// skipped in that case.
        			if (connection != null) connection.rollback();
        		} catch (SQLException sqle) {
        			sqle.printStackTrace();
        		}
        	} finally {
        		pluginInstance.doneProgress(this);

                if (rs != null) {
                    try {
                    	rs.close();
                    } catch (SQLException sqle) {
                    }
                }

                if (cs != null) {
                    try {
                    	cs.close();
                    } catch (SQLException sqle) {
                    }
                }
                
                con.checkIn(connection);
        	}
        	
    		// The target hears about failures too, because sr then carries the exception instead
    		// of data.
    		if (target != null) {
                // asyncExec queues the callback on the UI thread, so receive runs after run() has
                // returned and the statements are closed.
                pluginInstance.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        target.receive(self, sr);
                    }
                });
    		}

        }
	}
	
	public void setCommand(String command)
    {
        this.command = command;
    }

	public ISqlActionTarget getTarget()
	{
		return this.target;
	}

    public void setTarget(ISqlActionTarget target)
    {
        this.target = target;
    }
}
