/*
 * Copies one file between a local File and a remote directory over FTP as an Eclipse background
 * job, in the direction fixed by the mode given to the constructor. Host, credentials, port and
 * paths are set through setters before scheduling; run connects with the FTP_Action helper,
 * transfers, and always disconnects in finally. A Timer thread runs FtpProgressTask once a second
 * to show the current step with elapsed seconds. Cancellation also disconnects the helper from
 * canceling.
 */
package org.zendarex.angelus.product.functions.objectBrowser.job;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FtpTransferJob extends Job {
    
    private String jobName = null;
    
    private String host = null;
    private String user = null;
    private String password = null;
    /**
     * Stays 0 if setPort is never called.
     */
    private int port;
    private String remoteDir = null;
    private String remoteName = null;
    
    /**
     * Created once per job and shared by run and canceling, which can be called on different
     * threads.
     */
    private FTP_Action ftp = null;
    
    private File localFile = null;
    /**
     * A value other than DOWNLOAD or UPLOAD connects and disconnects without transferring, and run
     * still returns OK.
     */
    private int mode;
    
    public static final int DOWNLOAD = 0x65;
	public static final int UPLOAD = 0x66;
    
    /**
     * Same ticking scheme as in the admin command job but without cancel polling; cancellation
     * goes through canceling instead.
     */
    private class FtpProgressTask extends TimerTask {
        private IProgressMonitor monitor = null;
        private String label = "";
        private long startTime = 0;
        
        public FtpProgressTask(IProgressMonitor monitor) {
            this.monitor = monitor;
            this.startTime = System.currentTimeMillis();
        }
        
        
        public void run() {
             long now = System.currentTimeMillis();
            
             // A tick at 3400 ms after construction shows the label followed by "( Elapsed : 3
             // Sec)".
             monitor.subTask(label + " ( Elapsed : " + ((now - startTime) / 1000) + " Sec)");
             monitor.worked(1);
        }
        
        public void updateLabel(String newLabel) {
            monitor.subTask(newLabel);
            label = newLabel;
        }
    }

    public FtpTransferJob (String name, int mode) {
        super(name);
        
        jobName = name;
        
        ftp = new FTP_Action();
        this.mode = mode;
    }
    
    protected IStatus run(IProgressMonitor monitor) {
        Timer elapsedTimer = null;
        
        // Fixed 1000 units; each tick adds one and finally reports the full amount.
        int totalWork = 1000;
        
        elapsedTimer = new Timer("Timer:" + jobName);
         
        monitor.beginTask(jobName + " : start " + DateUtils.getToDate("yyyyMMdd") + " (" + DateUtils.getNowTime("HHmmss") + ")", totalWork);
        
        FtpProgressTask timerTask = new FtpProgressTask(monitor);
        elapsedTimer.schedule(timerTask, 0, 1000);
        
        try {
        	// ftp connect
    		timerTask.updateLabel("FTP connection...");
            ftp.connect(host, user, password, port);
            
    		timerTask.updateLabel("Downloading...");
            // localFile is the destination for a download and the source for an upload.
            if (mode == DOWNLOAD) 		ftp.downloadFile(remoteDir, remoteName, localFile);
            else if (mode == UPLOAD) 	ftp.uploadFile(remoteDir, remoteName, localFile);
        } catch (Exception e) {
            // The finally block still runs before this status is returned.
            return new Status(IStatus.ERROR, "org.zendarex.angelus.product", 0, "Exception:" + e.getMessage(), e);
        } finally {
            elapsedTimer.cancel();
            
            monitor.subTask("Job finalizing...");
            
            monitor.worked(totalWork);
            
            monitor.done();
            
            // Disconnect errors are only printed and do not change the returned status.
            try { ftp.disconnect(); } catch (Exception e1) { e1.printStackTrace(); }
        }
        
        return new Status(IStatus.OK, "org.zendarex.angelus.product", 0, "Completed", null);
    }

	/**
	 * Called by the job framework when cancel is requested; disconnecting here ends the session
	 * from outside run before the default handling.
	 */
	protected void canceling() {
		if (ftp != null) try { ftp.disconnect(); } catch (Exception e) { e.printStackTrace(); }
		super.canceling();
	}
    
	public void setHost(String host) {
		this.host = host;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
}
