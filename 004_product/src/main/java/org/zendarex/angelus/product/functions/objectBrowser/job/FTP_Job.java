/*
 * An Eclipse Job that connects to an FTP server using the values from its setters and downloads or
 * uploads one file. The constructor's type argument picks the direction. A timer task refreshes
 * the subtask label with elapsed seconds every second. Cancelling the job disconnects the FTP
 * action, and run also disconnects in finally. Any exception from connecting or transferring
 * becomes an ERROR status.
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

public class FTP_Job extends Job {
	

	/**
	 * Values for ftp_type; any other value connects and disconnects without transferring a file.
	 */
	public static final int GET_FILE = 101;
	public static final int PUT_FILE = 102;
	
	
	
	/*필드**********************************************/
	private String title = null;

	private String server = null;

	private String id = null;

	private String password = null;

	/**
	 * Stays 0 unless setPort is called.
	 */
	private int port;
	
	private String serverDirectory = null;
	
	private String serverFileName = null;
	

	private FTP_Action ftpAction	= null;
	
	private File localFile 			= null;
	
	
	private int ftp_type			= 0;
	
	
	/*메소드*********************************************/
	
	public FTP_Job(String name, int ftp_type) {
		super(name);
		this.title = name;
		this.ftpAction = new FTP_Action();
		this.ftp_type = ftp_type;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		Timer timer = new Timer("Timer:" + this.title);
		// The total is 1000 units; each timer tick adds one, and finally adds 1000, which fills
		// the bar.
		monitor.beginTask(this.title + " : start " + DateUtils.getToDate("yyyyMMdd") + " (" + DateUtils.getNowTime("HHmmss") + ")", 1000);
		

		FtpJobTimerTask timerTask = new FtpJobTimerTask(monitor);
		timer.schedule(timerTask, 0, 1000);

		try {

			timerTask.setSubTask("FTP connection...");
			ftpAction.connect(server, id, password, port);

			
			// The same label is shown for both directions.
			timerTask.setSubTask("Downloading...");		
			
			if (this.ftp_type == GET_FILE) {
				ftpAction.downloadFile(serverDirectory, serverFileName, localFile);
			} else if (this.ftp_type == PUT_FILE) {
				ftpAction.uploadFile(serverDirectory, serverFileName, localFile);				
			}

		} catch (Exception e) {

			return new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.OK, "Exception:" + e.getMessage(), e);			

		} finally {

			timer.cancel();
			monitor.subTask("Job finalizing...");			
			monitor.worked(1000);
			monitor.done();
			try {
				// On cancel, disconnect can run twice, once from canceling and once here; its
				// exceptions are only printed.
				ftpAction.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return new Status(IStatus.OK, "org.zendarex.angelus.product", IStatus.OK, "Completed", null);
	}

	
	
	@Override
	protected void canceling() {
		if (this.ftpAction != null) {
			try {
				this.ftpAction.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.canceling();
	}



	private class FtpJobTimerTask extends TimerTask {
		
		private IProgressMonitor monitor = null;
		private String subTask = "";
		private long start = 0;

		
		public FtpJobTimerTask(IProgressMonitor monitor) {
			this.monitor = monitor;
			this.start =  System.currentTimeMillis();
		}

		public void run() {
			long now =  System.currentTimeMillis();
			// Integer seconds: 61500 ms shows as 61 Sec.
			this.monitor.subTask( this.subTask + " ( Elapsed : " + (now - this.start)/1000 + " Sec)");
			this.monitor.worked(1);
		}
		
		
		public void setSubTask(String subTask) {
			this.monitor.subTask(subTask);
			this.subTask = subTask;
		}
		
	}
	
	
	
	
	
	public void setServer(String server) {
		this.server = server;
	}



	public void setId(String id) {
		this.id = id;
	}



	public void setPassword(String password) {
		this.password = password;
	}



	public void setPort(int port) {
		this.port = port;
	}



	public void setServerDirectory(String serverDirectory) {
		this.serverDirectory = serverDirectory;
	}



	public void setServerFileName(String serverFileName) {
		this.serverFileName = serverFileName;
	}


	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
	
	

}
