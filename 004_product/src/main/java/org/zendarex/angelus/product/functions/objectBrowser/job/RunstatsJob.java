/*
 * An Eclipse Job that sends one command string through SYSPROC.ADMIN_CMD on a newly obtained
 * connection and commits. A timer task reports the elapsed time once a second. Unlike
 * Admin_CMD_Job, it handles a single command, never checks for cancellation, and does not read any
 * result set it gets. setConnectionKey and setCommand must be called before the job runs. A
 * failure rolls back and returns ERROR. Cleanup in finally closes the statement, checks the
 * connection in and resets it.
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RunstatsJob extends Job {

	
	/*필드**********************************************/
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	
	private ConnectionInfo connInfo		= null;
	
	/**
	 * Stored here but read nowhere else in this class; run uses connInfo instead.
	 */
	private String connectionKey		= null;

	private String command				= null;
	
	
	/**
	 * A fixed total of 20 work units; the timer adds one per second on top of the explicit steps.
	 */
	private int totalWorked				= 20;
	

	
	/*메소드*********************************************/
	
	public RunstatsJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		
		Timer timer = new Timer("Timer:Runstats");
		monitor.beginTask("Runstats : start " + DateUtils.getToDate("yyyyMMdd") + " (" + DateUtils.getNowTime("HHmmss") + ")", totalWorked);
		
		try {
		
			RunstatsTimerTask timerTask = new RunstatsTimerTask(monitor);
			timer.schedule(timerTask, 0, 1000);
		
		
			timerTask.setSubTask("Get new connection.");
			conn = connInfo.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			connInfo.checkOut(conn);
			
			timerTask.setSubTask("Runstats command generation.");
			stmt = conn.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");
			stmt.setString(1, command);
			
			timerTask.setSubTask("Executing runstats...");
			if (stmt.execute()) {
				// The result set is kept only so finally can close it; its rows are not read.
				rs = stmt.getResultSet();
			}
			conn.commit();
			// Adds 19 of the 20 units after the commit.
			monitor.worked(totalWorked - 1);
			
		} catch (SQLException e) {
			
			try {
				if (conn != null) conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			// The returned status reaches the caller only after the finally cleanup has run.
			return new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.OK, "SQLException:" + e.getMessage(), e);			

		} catch (Exception e) {
			
			try {
				if (conn != null) conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			return new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.OK, "Exception:" + e.getMessage(), e);			
			
		} finally {
			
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

			// conn is null here if getConnection threw; checkIn still receives it, while
			// resetConnection is skipped.
			connInfo.checkIn(conn);
			if (conn != null) connInfo.resetConnection(conn);
			monitor.done();
		}
		
		
		return new Status(IStatus.OK, "org.zendarex.angelus.product", IStatus.OK, "Completed", null);
	}
	

	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
		this.connInfo = pluginInstance.getConnectionInfo(connectionKey);
	}
	
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	
	
	
	/**
	 * Runs on the Timer's thread and only updates the label and progress; it never looks at
	 * monitor cancellation.
	 */
	private class RunstatsTimerTask extends TimerTask {
		
		private IProgressMonitor monitor = null;
		private String subTask = "";
		private long start = 0;
		
		
		public RunstatsTimerTask(IProgressMonitor monitor) {
			this.monitor = monitor;
			this.start =  System.currentTimeMillis();
			
		}

		/**
		 * 
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			long now =  System.currentTimeMillis();
			// Elapsed time is shown in whole seconds, so 61500 ms shows as 61 Sec.
			this.monitor.subTask( this.subTask + " ( Elapsed : " + (now - this.start)/1000 + " Sec)");
			this.monitor.worked(1);
		}
		
		
		public void setSubTask(String subTask) {
			this.monitor.subTask(subTask);
			this.subTask = subTask;
		}
		
	}
	
	
	
	
	
	
}
