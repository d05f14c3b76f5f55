/*
 * A resizable modal dialog that builds a load command for a table from several option tabs,
 * optionally uploads local files by FTP first, and then runs the command as a background admin
 * job. When OK is pressed, each tab with a local file gets one FTP upload job, and ftpCountList
 * holds one entry per pending upload. Every successful upload removes one entry, and the load job
 * starts only once the list is empty. The command text comes from toString, so the Show Command
 * preview and the executed command are built by the same code. The title and connectionKey must be
 * set before the dialog is opened, because building the shell and tabs reads them.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Load;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.job.Admin_CMD_Job;
import org.zendarex.angelus.product.functions.objectBrowser.job.FTP_Job;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class LoadDialog extends Dialog {

	/**
	 * Used by loadProcess to look up connection info; buttonPressed declares a local variable with
	 * the same name and value, which hides this field there.
	 */
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * Built by setParamMap as "schema.name" and used both in the shell title and as the main tab's
	 * table name.
	 */
	private String title = null;
	/**
	 * Prefix for the saved file path history keys and the key for connection lookups;
	 * createDialogTabItem reads the connection's version through it, so it must be set before
	 * open.
	 */
	private String connectionKey = null;
	private String id = null;
	

	// Delegate Tab ...
	private LoadMainTabItem mainTabItem;
	private LoadOptionTabItem optionTabItem;
	private LoadLobTabItem lobTabItem;
	private LoadXmlTabItem xmlTabItem;
	
	/**
	 * Same object as LoadDialog.this, kept so the anonymous job listeners can reach the dialog.
	 */
	private LoadDialog self = null;
	
	/**
	 * One entry per tab whose local file is queued for upload; only the size matters, because
	 * entries are removed from the front regardless of which upload finished.
	 */
	private List ftpCountList = new ArrayList();

	public LoadDialog(Shell parentShell) {

		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
		self = this;

	}

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		//Set the title bar text
		newShell.setText(NLS_Constants.LABEL_LOAD + " " + title);
		
		// I want to make appear in center of parent
		Point thisSize = new Point(450,550);
		// The 450x550 size is both the minimum and the size used for centering, so centering
		// ignores any larger size the shell ends up with.
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		// Centers on the parent, for example a parent at (100,50) sized 1000x800 gives x = 100 +
		// (500 - 225) = 375 and y = 50 + (400 - 275) = 175.
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);

	}
	
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		
		composite.setLayout(gridLayout);
		
		// The tab folder fills the single column, and every tab created in createDialogTabItem is
		// added to it.
		CTabFolder tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.FLAT | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		createDialogTabItem(tabFolder);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
		
	}

	/**
	 * Tabs are added in the order main, option, LOB, then XML; the XML tab exists only when the
	 * connected server reports version 9.5 or later (9.7 and 10.1 qualify, 9.1 does not), and
	 * xmlTabItem stays null otherwise.
	 */
	private void createDialogTabItem(CTabFolder tabFolder) {

		mainTabItem = new LoadMainTabItem(tabFolder, SWT.NONE);
		mainTabItem.setTableName(title);
		mainTabItem.applidFilePath(connectionKey);
		
		optionTabItem = new LoadOptionTabItem(tabFolder, SWT.NONE);
		
		// The main tab's file type combo notifies the option tab, so the main and option tabs must
		// both exist before this call.
		mainTabItem.setFileTypeComboSelectionListener(optionTabItem);
		
		lobTabItem = new LoadLobTabItem(tabFolder, SWT.NONE);
		lobTabItem.applidFilePath(connectionKey);
		
		// The result is dereferenced without a null check, so a connection must already be
		// registered under connectionKey.
		ConnectionInfo conninfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if((conninfo.getConnectedMajorVersion() == 9 && conninfo.getConnectedMinorVersion() >= 5) 
				|| conninfo.getConnectedMajorVersion() > 9){
			xmlTabItem = new LoadXmlTabItem(tabFolder, SWT.NONE);
			xmlTabItem.applidFilePath(connectionKey);
		}
	}
	
	/**
	 * The OPEN_ID slot is used as the Show Command button, and the OK button is labelled as Load.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		//Create Show command button
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_COMMAND, true);
		//Create OK button
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_LOAD, true);
		//Create Close button
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		
	}

	/**
	 * The server file paths are saved to history for every button, Close included, before the
	 * switch decides what the button does.
	 */
	protected void buttonPressed(int buttonId) {

		PluginInstance pluginInstance = PluginInstance.getInstance();
		
		// save LOAD tab history info
		pluginInstance.putFilePath(connectionKey + "LoadFilePath", mainTabItem.getServerFilePath());
		
		pluginInstance.putFilePath(connectionKey + "LoadLobFilePath", lobTabItem.getServerFilePath());
		
		if(xmlTabItem != null){
			pluginInstance.putFilePath(connectionKey + "LoadXmlFilePath",xmlTabItem.getFilePath());
		}
		
		switch (buttonId) {

			case IDialogConstants.OK_ID:
				
				if(MessageDialog.openConfirm(this.getShell(), 
												NLS_Constants.DIALOG_Confirm, 
												NLS_Constants.MESSAGE_ConfirmProcessLongJob, 
												NLS_Constants.MESSAGE_LoadDialog_1)){
					
					FTP_Action mainFtpAction = mainTabItem.getFtpAction();
					String mainServerFilePath = mainTabItem.getServerFilePath();
					String mainServerFileName = mainTabItem.getServerFileName();
					
					
					// A server path is required even when nothing is uploaded, because the load
					// command refers to the file on the server.
					if (mainServerFilePath == null || mainServerFilePath.length() == 0) {
						MessageDialog.openError(this.getShell(), NLS_Constants.LABEL_Error,
								NLS_Constants.MESSAGE_No_Server_File_information);
						return;
					} 
					
					String mainLocalFilePath = mainTabItem.getLocalFilePath();
					String mainLocalFileName = mainTabItem.getLocalFileName();
					// Cleared so entries left over from an earlier failed or abandoned attempt do
					// not hold back this attempt's load.
					ftpCountList.clear();
					
					// A tab counts as an upload only when both its local path and local name are
					// non-blank; putFileFromLocalUsingFTP applies the same test, so the list size
					// equals the number of jobs scheduled.
					if(mainLocalFilePath!= null && mainLocalFilePath.trim().length() > 0 
							&& mainLocalFileName != null && mainLocalFileName.trim().length() > 0){
						ftpCountList.add(mainTabItem);
					}
					
					FTP_Action lobFtpAction = lobTabItem.getFtpAction();
					String lobServerFilePath = lobTabItem.getServerFilePath();
					String lobServerFileName = lobTabItem.getServerFileName();
					String lobLocalFilePath = lobTabItem.getLocalFilePath();
					String lobLocalFileName = lobTabItem.getLocalFileName();
					
					if(lobLocalFilePath!= null && lobLocalFilePath.trim().length() > 0 
							&& lobLocalFileName != null && lobLocalFileName.trim().length() > 0){
						ftpCountList.add(lobTabItem);
					}
					
					// the XML tab only exists on newer servers
					FTP_Action xmlFtpAction = null;
					String xmlServerFilePath = null;
					String xmlServerFileName = null;
					String xmlLocalFilePath = null;
					String xmlLocalFileName = null;
					if(xmlTabItem != null){
						xmlFtpAction = xmlTabItem.getFtpAction();
						xmlServerFilePath = xmlTabItem.getServerFilePath();
						xmlServerFileName = xmlTabItem.getServerFileName();
						xmlLocalFilePath = xmlTabItem.getLocalFilePath();
						xmlLocalFileName = xmlTabItem.getLocalFileName();
						if(xmlLocalFilePath!= null && xmlLocalFilePath.trim().length() > 0 
								&& xmlLocalFileName != null && xmlLocalFileName.trim().length() > 0){
							ftpCountList.add(xmlTabItem);
						}
					}
					// All three calls are always made; each one schedules a job only for a
					// filled-in local file, and when the XML tab is absent its null arguments fail
					// that test.
					putFileFromLocalUsingFTP(mainFtpAction,mainServerFilePath, mainServerFileName,	mainLocalFilePath, mainLocalFileName);
					putFileFromLocalUsingFTP(lobFtpAction,lobServerFilePath, lobServerFileName,	lobLocalFilePath, lobLocalFileName);
					putFileFromLocalUsingFTP(xmlFtpAction,xmlServerFilePath, xmlServerFileName,	xmlLocalFilePath, xmlLocalFileName);
					
					// With no uploads the load starts at once; otherwise the done listener of the
					// last successful upload starts it.
					if(ftpCountList.size() == 0){
						loadProcess();
					} 
					
				}

				break;

			case IDialogConstants.OPEN_ID:
				// Shows the current command text from toString without running it.
				SQLViewDialog dialog = new SQLViewDialog(this.getShell(), SWT.PRIMARY_MODAL
						| SWT.MAX | SWT.RESIZE);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
				dialog.setTextString(this.toString());
				dialog.setConnectionKey(connectionKey);
				dialog.setBlockOnOpen(true);
				dialog.setShowExplainButton(false);
				dialog.open();
				break;

			default:

				super.buttonPressed(buttonId);
				break;

		}

	}
	
	/**
	 * Builds an FTP put job from the tab's FTP connection settings, the server directory and name,
	 * and the local file, and runs it in the background. Its done listener runs on the UI thread
	 * through syncExec, so the dialog and ftpCountList are only touched from that thread.
	 */
	private void putFileFromLocalUsingFTP(final FTP_Action ftpAction,final String serverFilePath, final String serverFileName,
			final String localFilePath, final String localFileName){
		
		if(localFilePath!= null && localFilePath.trim().length() > 0 
				&& localFileName != null && localFileName.trim().length() > 0){
			FTP_Job job = new FTP_Job("Upload File...", FTP_Job.PUT_FILE);
			
			IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// This call chain assumes there is an active window and an active part; the job is
			// shown in a progress dialog only when that part provides the progress service.
			IWorkbenchSiteProgressService siteps = 
			win.getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
			if (siteps!=null) siteps.showInDialog(this.getShell(),job);
			
			job.setServer(ftpAction.getServer());
			job.setId(ftpAction.getId());
			job.setPassword(ftpAction.getPassword());
			job.setPort(ftpAction.getPort());
			job.setServerDirectory(serverFilePath);
			job.setServerFileName(serverFileName);
			
			File f = new File(localFilePath, localFileName);
			job.setLocalFile(f);
			job.addJobChangeListener(new JobChangeAdapter(){
				public void done(IJobChangeEvent event) {
					IStatus status = event.getResult();
					final Throwable t = status.getException();
					Display.getDefault().syncExec(	
						new Runnable() {  public void run() {
							
							// On failure no entry is removed, so the list never empties and the
							// load does not start for this attempt.
							if(t!= null) {
								MessageDialog.openError(self.getParentShell(), NLS_Constants.LABEL_Error, serverFileName + " " + NLS_Constants.MESSAGE_file_upload_error,t);
								
							} else {
								MessageDialog.openInformation(self.getParentShell(), NLS_Constants.LABEL_COMPLETED, 
										serverFileName	+ NLS_Constants.MESSAGE_file_upload_completed);
								// For example, with two uploads the first success leaves size 1,
								// and the second leaves size 0 and calls loadProcess.
								if(ftpCountList.size() > 0){
									ftpCountList.remove(0);
								}
								if(ftpCountList.size() == 0){
									loadProcess();
								} 
							}
						}
					});
				}
			});
			job.schedule();
		}
	}
	
	/**
	 * Runs the toString command text as an admin job on connectionKey and hides the dialog while
	 * it runs. The done listener shows the dialog again on failure, or reports completion and
	 * closes it on success.
	 */
	private void loadProcess(){
		final Admin_CMD_Job job = new Admin_CMD_Job("Load");
		job.setConnectionKey(connectionKey);
		job.setCommand(this.toString());		
		
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchSiteProgressService siteps = 
		win.getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
		if (siteps!=null) siteps.showInDialog(this.getShell(),job);
		
		job.addJobChangeListener(new JobChangeAdapter(){
			public void done(IJobChangeEvent event) {
				IStatus status = event.getResult();
				final Throwable t = status.getException();
				Display.getDefault().syncExec(	
					new Runnable() {  public void run() {
						if(t!= null) {
							// Showing the dialog again on failure keeps the user's settings so the
							// load can be adjusted and retried.
							self.getShell().setVisible(true);
						} else {
							// When the message-on-server option is selected, the job's result is
							// searched for a query to fetch the server messages instead of showing
							// a plain notice.
							if(optionTabItem.getMessageOnSvrBtn().getSelection()) {
								ResultSetSqlResult result = job.getSqlResult();
								if(result != null) {
									// Only the first row is examined; the first String value in it
									// that starts with SELECT, in any case, is taken as the query.
									List row = (List)result.getRows().get(0);
									String sql = null;
									for(int i =0; i < row.size(); i++ ) {
										Object value = row.get(i);
										if(value instanceof String && ((String)value).toUpperCase().startsWith("SELECT")) {
											sql = (String) value;
											break;
										}
									}
									if(sql != null && connectionKey != null) {
										  ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
										  Connection conn = null;
				                          // The query runs on the catalog connection, so it only
				                          // runs when the connection info is an
				                          // ICatalogConnectionInfo.
				                          if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				                          	try{
					                            conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
					                            final InputSqlAction action = new InputSqlAction();
					                            
					                            action.setSql(sql);
					                            action.setConnection(conn);
					                            action.setConnectionKey(connectionKey);
					                            action.setTarget(new ISqlActionTarget(){
													public void receive(ISqlAction action,
															Object object) {
														// Each value goes on its own line with a blank line
														// after each row, so two rows of two values give
														// "a\nb\n\nc\nd\n\n".
														StringBuffer sb = new StringBuffer();
														ResultSetSqlResult reslut = (ResultSetSqlResult)object;
														List rows = reslut.getRows();
														for(int i =0; i < rows.size() ; i++) {
															List row = (List) rows.get(i);
															for(int j =0; j < row.size() ; j++) {
																sb.append(row.get(j) + "\n");
															}
															sb.append("\n");
														}
														MessageDialog.openInformation(LoadDialog.this.getShell(), NLS_Constants.LABEL_COMPLETED, 
																NLS_Constants.MESSAGE_Load_Completed, sb.toString());
													}
					                            });
					                            
												// The action runs through ThreadDispatcher, and its
												// results come back through the target's receive
												// method above; exceptions thrown while setting it
												// up are only printed.
												ThreadDispatcher.async(action, "LoadErrMessage");
												
				                          	} catch(Exception e ){
				                          		e.printStackTrace();
				                          	}
				                          }
									}
								}
							} else {
								// Without the message option, success is reported with a fixed
								// notice.
								MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_COMPLETED, 
										NLS_Constants.MESSAGE_Load_Completed);
							}
							// The dialog closes in both success branches, without waiting for any
							// server message query started above.
							self.close();
						}
					}
				});
			}
		});
		job.schedule();
		// The shell is hidden only after the job is scheduled, and it is shown again only if the
		// job fails.
		self.getShell().setVisible(false);
	}
	
	/**
	 * Joins the command fragments in a fixed order, with each tab adding its own part: file
	 * clauses first, then modifiers, method, options, operation, statistics, recovery mode and
	 * access mode. The XML fragments are added only when the XML tab exists, and changing this
	 * order changes the command that is run.
	 */
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(mainTabItem.getFileString());
		sb.append(lobTabItem.getLobFileString());
		//XML
		if(xmlTabItem != null ){
			sb.append(xmlTabItem.getXmlFileString());
		}
		
		sb.append(mainTabItem.getModifiedString());
		sb.append(optionTabItem.getMethodString());
		//XML
		if(xmlTabItem != null ){
			sb.append(xmlTabItem.getXmlOptionString());
		}
		sb.append(optionTabItem.getFirstOptionString());
		sb.append(mainTabItem.getOperateString());
		sb.append(optionTabItem.getStatisticsString());
		sb.append(mainTabItem.getRecoverableModeString());
		sb.append(optionTabItem.getSecondOptionString());
		sb.append(mainTabItem.getAccessModeString());
		sb.append(optionTabItem.getThirdOptionString());

		return sb.toString();

	}
	
	

	public String getConnectionKey() {
		return connectionKey;
	}

	/**
	 * Must be called before open, since creating the shell and tabs reads this key.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	/**
	 * Reads the "__SCHEMA__" and "__NAME__" entries and trims them; " SALES " and "ORDERS" give
	 * "SALES.ORDERS", a missing schema gives "ORDERS", and both missing give an empty title.
	 */
	public void setParamMap(HashMap parameterMap) {
		
		String schema = (String) parameterMap.get("__SCHEMA__");
		String name = (String) parameterMap.get("__NAME__");
		
		if (schema != null)
			schema = schema.trim();

		if (name != null)
			name = name.trim();

		title = (schema != null ? schema + "." : "") + (name != null ? name : "");
		
	}
	
	
	
}
