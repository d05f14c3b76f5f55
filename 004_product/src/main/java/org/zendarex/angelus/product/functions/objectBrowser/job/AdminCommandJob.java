/*
 * Runs one administrative command string, or a list of them, through the SYSPROC.ADMIN_CMD stored
 * procedure as an Eclipse background job, keeping the result set of the last call that returned
 * one. Callers pick a connection with selectConnection and set command or commands before
 * scheduling; when both are set, the single command wins. A Timer thread runs ElapsedTimerTask
 * every second to show elapsed time and, once the monitor is canceled, cancels the shared
 * statement and sets the cancelled flag that the loop and exception handlers read. Each call is
 * committed on its own, and a failure rolls back and returns ERROR or CANCEL.
 */
package org.zendarex.angelus.product.functions.objectBrowser.job;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AdminCommandJob extends Job {
    
    private WorkbenchManager connectionManager = WorkbenchManager.getInstance();
    
    /**
     * Must be set through selectConnection before the job runs, because run calls getConnection on
     * it directly.
     */
    private CatalogConnectionBase connectionInfo = null;
    /**
     * Checked before commands, so a non-null value here means commands is ignored.
     */
    private String command = null;
    private String commands[] = null;
    
    /**
     * Work units passed to beginTask; with three commands it becomes 3, otherwise it stays 20.
     */
    private int totalWork = 20;
    private String jobName = null;
    
    /**
     * Replaced by each call whose execute returns true, so with several commands it holds the last
     * such result and stays null if none returned rows.
     */
    private ResultSetSqlResult result = null;
    /**
     * A field rather than a local so the timer task can cancel it from the timer thread.
     */
    private CallableStatement statement = null;
    /**
     * Written by the timer task and read in run after each commit and in both catch blocks to pick
     * CANCEL over ERROR.
     */
    private boolean cancelled = false;
    
    /**
     * Runs on the Timer thread once a second, reporting the current label with elapsed seconds and
     * polling the monitor for cancellation.
     */
    private class ElapsedTimerTask extends TimerTask {
        private IProgressMonitor monitor = null;
        private String label = "";
        private long startTime = 0;
        
        public ElapsedTimerTask(IProgressMonitor monitor) {
            this.monitor = monitor;
            this.startTime = System.currentTimeMillis();
        }
        
        
        public void run() {
             long now = System.currentTimeMillis();
            
             // Integer division: a label of "Executing X..." with 12500 ms since construction
             // shows "Executing X... ( Elapsed : 12 Sec)".
             monitor.subTask(label + " ( Elapsed : " + ((now - startTime) / 1000) + " Sec)");
             monitor.worked(1);
             
             if (monitor.isCanceled()) {
                 if (statement != null) {
                     try {
                         // Aborts the call in flight so execute in run stops and its exception
                         // reaches the catch blocks.
                         statement.cancel();
                     } catch (SQLException e) {
                         e.printStackTrace();
                     }
                 }
                 
                 System.out.println("Runstats canceled");
                 
                 cancelled = true;
             }
        }
        
        /**
         * Shows the new label at once and stores it so the next tick appends the elapsed time to
         * it.
         */
        public void updateLabel(String newLabel) {
            monitor.subTask(newLabel);
            label = newLabel;
        }
    }
    
    public AdminCommandJob (String name) {
        super(name);
        
        jobName = name;
    }
    
    protected IStatus run(IProgressMonitor monitor) {
        Connection conn = null;
        ResultSet rs = null;
        Timer elapsedTimer = null;
        
        if (commands != null && commands.length > 0) {
            totalWork = commands.length;
        }
        
        elapsedTimer = new Timer("Timer:" + jobName);
         
        // The task name carries the start date and time taken when the job begins.
        monitor.beginTask(jobName + " : start " + DateUtils.getToDate("yyyyMMdd") + " (" + DateUtils.getNowTime("HHmmss") + ")", totalWork);
        try {
            ElapsedTimerTask timerTask = new ElapsedTimerTask(monitor);
            // Zero delay gives an immediate first tick, then one every 1000 ms until the finally
            // block cancels the timer.
            elapsedTimer.schedule(timerTask, 0, 1000);
            
            // Get new connection
            timerTask.updateLabel("Get new connection.");
            
            conn = connectionInfo.getConnection();
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            
            // Paired with checkIn in finally, which runs on every exit path.
            connectionInfo.checkOut(conn);
            
            if (command != null) {
                // create command
                timerTask.updateLabel(jobName + " command generation.");
                
                // The whole command text is bound to the single parameter marker.
                statement = conn.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");
                statement.setString(1, command);
                
                // execute command
                timerTask.updateLabel("Executing " + jobName + "...");
                
                // execute returns true only when the first result is a result set, so commands
                // without output leave result untouched.
                if (statement.execute()) {
                    rs = statement.getResultSet();
                    
                    result = new ResultSetSqlResult();
                    result.setData(rs);
                }

                conn.commit();

                // The single command counts as all but one unit; finally adds totalWork again.
                monitor.worked(totalWork - 1);
            }
            else if (commands != null && commands.length > 0) {
                totalWork = commands.length;
                
                // Commands run in order, each trimmed and committed separately, so a later failure
                // rolls back only its own uncommitted work.
                for (int i = 0; i < commands.length; i++) {
                    timerTask.updateLabel(jobName + " command generation.");
                    
                    statement = conn.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");
                    statement.setString(1, commands[i].trim());
                    
                    // execute command
                    timerTask.updateLabel("Executing " + jobName + "...");
                    
                    if (statement.execute()) {
                        rs = statement.getResultSet();
                        
                        result = new ResultSetSqlResult();
                        result.setData(rs);
                    }

                    conn.commit();

                    // worked is incremental, so three commands add 1 + 2 + 3 = 6 units from this
                    // line.
                    monitor.worked(i + 1);
                    
                    // Cancellation is checked only after the current call has committed.
                    if (cancelled) break;
                }
            }
        } catch (SQLException e) {
            if (conn != null) {
                try { conn.rollback(); } catch (SQLException e1) { e1.printStackTrace(); }
            }
            
            // A failure after cancellation is reported as CANCEL so the framework treats it as a
            // user stop.
            if (cancelled) {
                return new Status(IStatus.CANCEL, "org.zendarex.angelus.product", 0, "SQLException:" + e.getMessage(), e);
            }
            else {
                return new Status(IStatus.ERROR, "org.zendarex.angelus.product", 0, "SQLException:" + e.getMessage(), e);
            }
        } catch (Exception e) {
            if (conn != null) {
                try { conn.rollback(); } catch (SQLException e1) { e1.printStackTrace(); }
            }
            
            if (cancelled) {
                return new Status(IStatus.CANCEL, "org.zendarex.angelus.product", 0, "SQLException:" + e.getMessage(), e);
            }
            else {
                return new Status(IStatus.ERROR, "org.zendarex.angelus.product", 0, "Exception:" + e.getMessage(), e);
            }
        } finally {
            // Stops the ticks before finalizing so the task no longer writes to the monitor.
            elapsedTimer.cancel();
            
            monitor.subTask("Job finalizing...");
            
            if (rs != null) {
                try { rs.close(); } catch (SQLException e1) {}
            }
            if (statement != null) {
                try { statement.close(); } catch (SQLException e) {}
            }

            monitor.worked(totalWork);
            
            // The connection is checked back in and then reset whether the job succeeded or
            // failed.
            connectionInfo.checkIn(conn);
            if (conn != null) connectionInfo.resetConnection(conn);
            
            monitor.done();
        }
        
        // Reached only when no exception was thrown.
        return new Status(IStatus.OK, "org.zendarex.angelus.product", 0, "Completed", null);
    }

    public void selectConnection(String name) {
        connectionInfo = connectionManager.getConnectionInfo(name);
    }
    
    public void setCommand(String command) {
        this.command = command;
    }
    
    public void setCommands(String[] commands) {
        this.commands = commands;
    }
    
    /**
     * @return Returns the result.
     */
    public ResultSetSqlResult getSqlResult() {
        // Null until a call returned a result set; read after the job has finished.
        return result;
    }
}
