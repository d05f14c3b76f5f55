/*
 * An Eclipse Job that runs administrative commands through the SYSPROC.ADMIN_CMD stored procedure
 * on a newly obtained connection. It runs either the single command from setCommand or each entry
 * of setCommands in order, committing after each call. A timer task ticks every second to show the
 * elapsed time and advance the monitor; when the user cancels, it cancels the running statement
 * and sets the flag that the command loop checks. The last result set returned by a call is kept
 * as sqlResult. setConnectionKey must be called before the job runs. Errors roll back and give an
 * ERROR status, or CANCEL once the flag is set.
 */
package org.zendarex.angelus.product.functions.objectBrowser.job;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class Admin_CMD_Job extends Job {

	
	/*필드**********************************************/
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	
	/**
	 * Set only by setConnectionKey; run uses it without a null check, so the key must be set
	 * first.
	 */
	private ConnectionInfo connInfo		= null;

	private String command				= null;

	private String[] commands			= null;
	
	
	/**
	 * Monitor total: 20 when a single command is set, replaced by the number of entries when a
	 * list is set.
	 */
	private int totalWorked				= 20;


	private String title				= null;
	


	private ResultSetSqlResult sqlResult = null;
	

	/**
	 * A field rather than a local so the timer task thread can cancel it; it is reassigned for
	 * each command.
	 */
	private CallableStatement stmt 		= null;
	
	
	private boolean isCanceled			= false;
	

	
	/*메소드*********************************************/
	
	public Admin_CMD_Job(String name) {
		super(name);
		title = name;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		
		Connection conn = null;
		ResultSet rs = null;
		
		
		// For example, three commands give a total of 3 work units.
		if (commands != null && commands.length > 0) {
			totalWorked = commands.length;
		}
		
		Timer timer = new Timer("Timer:" + title);
		monitor.beginTask(title + " : start " + DateUtils.getToDate("yyyyMMdd") + " (" + DateUtils.getNowTime("HHmmss") + ")", totalWorked);
		
		try {
		
			AdminCMDTimerTask timerTask = new AdminCMDTimerTask(monitor);
			// The first tick fires at once and then every 1000 ms, each adding one unit, so with a
			// total of 20 a command running about 20 seconds already fills the bar.
			timer.schedule(timerTask, 0, 1000);
		
		
			timerTask.setSubTask("Get new connection.");
			conn = connInfo.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			connInfo.checkOut(conn);
			
			// A single command takes precedence; the list is used only when no single command is
			// set.
			if (command != null) {
				timerTask.setSubTask(title + " command generation.");
				stmt = conn.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");
				stmt.setString(1, command);

				timerTask.setSubTask("Executing " + title + "...");
				// execute is true only when the call returns rows; otherwise sqlResult keeps its
				// earlier value.
				if (stmt.execute()) {
					rs = stmt.getResultSet();
					sqlResult = new ResultSetSqlResult();
					sqlResult.setData(rs);
				}
				conn.commit();
				// With the default total, this adds 19 of the 20 units.
				monitor.worked(totalWorked - 1);
			} else if (commands != null && commands.length > 0) {
				totalWorked = commands.length;
				for (int i=0; i < commands.length; i++) {
					timerTask.setSubTask(title + " command generation.");
					stmt = conn.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");
					// Whitespace around each entry is removed before it is sent.
					stmt.setString(1, commands[i].trim());

					timerTask.setSubTask("Executing " + title + "...");
					if (stmt.execute()) {
						rs = stmt.getResultSet();
						sqlResult = new ResultSetSqlResult();
						sqlResult.setData(rs);
					}
					conn.commit();
					// worked adds to the progress rather than setting it, so three commands add 1,
					// 2 and 3 units.
					monitor.worked(i+1);
					// The flag is checked only after a command has been committed, so the
					// remaining commands are skipped but the finished ones stay committed.
					if (isCanceled) break;
				}
			}
			
		} catch (SQLException e) {
			
			try {
				if (conn != null) conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// When the timer task has cancelled the statement, the resulting failure is reported
			// as CANCEL rather than ERROR.
			if (isCanceled) {
				return new Status(IStatus.CANCEL, "org.zendarex.angelus.product", IStatus.OK, "SQLException:" + e.getMessage(), e);	
			}
			
			return new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.OK, "SQLException:" + e.getMessage(), e);			

		} catch (Exception e) {

			try {
				if (conn != null) conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			if (isCanceled) {
				return new Status(IStatus.CANCEL, "org.zendarex.angelus.product", IStatus.OK, "SQLException:" + e.getMessage(), e);	
			}
			
			return new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.OK, "Exception:" + e.getMessage(), e);			

		} finally {

			// Runs before any status returned from the catch blocks reaches the caller, so the
			// timer stops and resources are released on every path.
			timer.cancel();
			monitor.subTask("Job finalizing...");

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			
			monitor.worked(totalWorked);

			// conn is null here if getConnection threw; it is still passed to checkIn, while
			// resetConnection is skipped for null.
			connInfo.checkIn(conn);
			if (conn != null) connInfo.resetConnection(conn);
			monitor.done();
		}


		return new Status(IStatus.OK, "org.zendarex.angelus.product", IStatus.OK, "Completed", null);
	}
	
	

	/**
	 * Looks up the connection info at once, so the key must already be known to the plugin
	 * instance.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connInfo = pluginInstance.getConnectionInfo(connectionKey);
	}



	public void setCommand(String command) {
		this.command = command;
	}



	public void setCommands(String[] commands) {
		this.commands = commands;
	}



	public ResultSetSqlResult getSqlResult() {
		return sqlResult;
	}
	
	
	

	
	/**
	 * Runs on the Timer's own thread once a second, separately from the job thread.
	 */
	private class AdminCMDTimerTask extends TimerTask {
		
		private IProgressMonitor monitor = null;
		private String subTask = "";
		private long start = 0;
		

		public AdminCMDTimerTask(IProgressMonitor monitor) {
			this.monitor = monitor;
			this.start =  System.currentTimeMillis();
		}

		public void run() {
			long now =  System.currentTimeMillis();
			// Elapsed seconds use integer division, so 2500 ms shows as 2 Sec.
			this.monitor.subTask( this.subTask + " ( Elapsed : " + (now - this.start)/1000 + " Sec)");
			this.monitor.worked(1);
			// Polling the monitor is how a user cancel reaches the running statement, since run
			// itself blocks inside execute.
			if (monitor.isCanceled()) {
				if (stmt != null) {
					try {
						stmt.cancel();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				isCanceled = true;
			}
		}
		
		
		/**
		 * Shows the label at once and keeps it, so each later tick appends the elapsed time to it.
		 */
		public void setSubTask(String subTask) {
			this.monitor.subTask(subTask);
			this.subTask = subTask;
		}
		
	}
	
	
	
}
