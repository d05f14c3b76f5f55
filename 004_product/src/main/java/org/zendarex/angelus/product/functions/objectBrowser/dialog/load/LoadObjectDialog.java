/*
 * Builds and runs a modal dialog that assembles a table load command from several option tabs and
 * runs it on the selected connection. When Load is confirmed, every tab that names a local file
 * gets an FTP upload job, and the load command runs only after all of those uploads have
 * succeeded. pendingTabs is the counter that links the upload jobs to the final load. While the
 * load job runs the dialog is hidden; it is shown again on failure and closed on success,
 * optionally after fetching server messages through a follow-up query. The command text comes from
 * toString, which concatenates fragments from each tab in a fixed order.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.load;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.job.AdminCommandJob;
import org.zendarex.angelus.product.functions.objectBrowser.job.FtpTransferJob;
import org.zendarex.angelus.product.functions.dialog.SqlSaveDialog;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * setConnectionKey and setNamesFromMap are read while the shell and tabs are built in open, so
 * they only take effect if called before open.
 */
public class LoadObjectDialog extends Dialog {

	private WorkbenchManager appContext = WorkbenchManager.getInstance();
	/**
	 * Built by setNamesFromMap as "schema.table" and used in the title and by the first tab.
	 */
	private String qualifiedName = null;
	private String connectionKey = null;
	private String objectName = null;

	private LoadOptionsTab objectsTab = null;
	private LoadOptionsTab2 schemaTab = null;
	private LobTab lobTab = null;
	/**
	 * Null unless the connected server is at version 9.5 or later; every use is guarded by a null
	 * check.
	 */
	private XmlOptionsTab scriptTab = null;
	
	/**
	 * Set to this in the constructor so the anonymous listener and runnable classes can reach the
	 * dialog.
	 */
	private LoadObjectDialog dialog = null;
	/**
	 * Holds one entry per upload still running; only its size matters, and the load starts when it
	 * reaches zero.
	 */
	private List pendingTabs = new ArrayList();
	
	public LoadObjectDialog(Shell parentShell) {
		super(parentShell);

		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);

		dialog = this;
	}

	@Override
	protected void configureShell(Shell shell) {

		super.configureShell(shell);

		// If setNamesFromMap was not called first, string concatenation puts "null" in the title.
		shell.setText(Messages2.loadLabel + " " + qualifiedName);

		Point minsize = new Point(450, 550);
		shell.setMinimumSize(minsize);
		
		Point loc = shell.getParent().getLocation();
		Point size = shell.getParent().getSize();
		// Centers a box of the minimum size over the parent; for example a parent at (100,50)
		// sized 1250x950 gives (100+625-225, 50+475-275) = (500,250).
		shell.setLocation(loc.x + (size.x / 2 - minsize.x / 2), loc.y + (size.y / 2 - minsize.y / 2));
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite master = (Composite) super.createDialogArea(parent);

		GridLayout masterLayout = new GridLayout(1, true);
		masterLayout.horizontalSpacing = 0;
		masterLayout.verticalSpacing = 5;
		masterLayout.marginTop = 5;
		masterLayout.marginBottom = 0;
		masterLayout.marginLeft = 0;
		masterLayout.marginRight = 0;
		masterLayout.marginHeight = 5;
		masterLayout.marginWidth = 5;
		master.setLayout(masterLayout);

		CTabFolder tabFolder = new CTabFolder(master, SWT.FLAT | SWT.BORDER | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		this.createTabs(tabFolder);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return master;

	}

	private void createTabs(CTabFolder parent) {
		objectsTab = new LoadOptionsTab(parent, SWT.NONE);
		objectsTab.setTableName(qualifiedName);
		objectsTab.loadSavedPath(connectionKey);
		schemaTab = new LoadOptionsTab2(parent, SWT.NONE);

		// The first tab notifies the second tab when its mode selection changes.
		objectsTab.addModeSelectionListener(schemaTab);
		
		lobTab = new LobTab(parent, SWT.NONE);
		lobTab.setSourcePath(connectionKey);
		
		CatalogConnectionBase conn = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		// Adds the XML tab only for server version 9.5 or later; for example 9.7 and 10.1 qualify,
		// 9.1 does not.
		if ((conn.getConnectedMajorVersion() == 9 && conn.getConnectedMinorVersion() >= 5) ||
			conn.getConnectedMajorVersion() > 9) {
			scriptTab = new XmlOptionsTab(parent, SWT.NONE);
			scriptTab.setSourcePath(connectionKey);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Custom button that shows the generated command instead of running it.
		this.createButton(parent, IDialogConstants.OPEN_ID, Messages2.showSqlLabel, true);
		this.createButton(parent, IDialogConstants.OK_ID, Messages2.loadLabel, true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		WorkbenchManager wm = WorkbenchManager.getInstance();
		
		// The source and LOB paths are saved per connection for every button, Cancel included,
		// before the button is handled.
		wm.putFilePath(connectionKey + "LoadFilePath", objectsTab.getSourceName());
		wm.putFilePath(connectionKey + "LoadLobFilePath", lobTab.getSourcePath());

		if (scriptTab != null)
			wm.putFilePath(connectionKey + "LoadXmlFilePath", scriptTab.getSourcePath());
		
		switch (buttonId) {
		case IDialogConstants.OPEN_ID:
			SqlSaveDialog sqlSaveDialog = new SqlSaveDialog(this.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			sqlSaveDialog.setTitleText(Messages2.showSqlLabel);
			// The preview uses the same toString text that loadObjectData sends to the server.
			sqlSaveDialog.setSqlText(this.toString());
			sqlSaveDialog.setConnectionKey(connectionKey);
			sqlSaveDialog.setBlockOnOpen(true);
			sqlSaveDialog.setShowWorkspaceButton(false);
			sqlSaveDialog.open();
			break;
		case IDialogConstants.CANCEL_ID:
			super.buttonPressed(buttonId);
			break;
		case IDialogConstants.OK_ID:
			if (MessageDialog.openConfirm(
					this.getShell(),
					Messages2.confirmTitle,
					Messages2.loadConfirmMessage,
					Messages2.loadConfirmDetail)) {

				// Cleared so a second Load attempt does not count uploads left from an earlier
				// one.
				pendingTabs.clear();
				FTP_Action sourceFtp = objectsTab.getSourceFtpAction();
				String sourceRemoteDir = objectsTab.getSourceName();
				String sourceRemoteName = objectsTab.getSourceFileName();
				String sourceLocalDir = objectsTab.getSourceLocalPath();
				String sourceLocalName = objectsTab.getSourceLocalName();
				
				// The data source path is the only required input; the dialog stays open after the
				// error.
				if (sourceRemoteDir == null || sourceRemoteDir.length() == 0) {
					MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.sourcePathRequiredMessage);
					return;
				} else {
					// A tab is queued only when both local directory and local name are non-blank,
					// the same test uploadFile uses, so each queued entry matches exactly one
					// scheduled upload.
					if (sourceLocalDir != null && sourceLocalDir.trim().length() > 0 &&
						sourceLocalName != null && sourceLocalName.trim().length() > 0 )
						pendingTabs.add(objectsTab);
				}
				
				FTP_Action lobFtp = lobTab.getFtpAction();
				String lobRemoteDir = lobTab.getSourcePath();
				String lobRemoteName = lobTab.getLobName();
				String lobLocalDir = lobTab.getTargetPath();
				String lobLocalName = lobTab.getTargetName();
				if (lobLocalDir != null && lobLocalDir.trim().length() > 0 &&
					lobLocalName != null && lobLocalName.trim().length() > 0 )
						pendingTabs.add(lobTab);
				
				FTP_Action xmlFtp = null;
				String xmlRemoteDir = null;
				String xmlRemoteName = null;
				String xmlLocalDir = null;
				String xmlLocalName = null;
				// the XML tab exists only on servers that support it
				if (scriptTab != null) {
					xmlFtp = scriptTab.getFtpAction();
					xmlRemoteDir = scriptTab.getSourceLocation();
					xmlRemoteName = scriptTab.getSourceName();
					xmlLocalDir = scriptTab.getLocalPath();
					xmlLocalName = scriptTab.getLocalName();
					if (xmlLocalDir != null && xmlLocalDir.trim().length() > 0 &&
						xmlLocalName != null && xmlLocalName.trim().length() > 0 )
							pendingTabs.add(scriptTab);
				}
				
				// Each call returns at once; tabs without a local file are skipped, and the XML
				// call gets nulls when the XML tab is absent.
				uploadFile(sourceFtp, sourceRemoteDir, sourceRemoteName, sourceLocalDir, sourceLocalName);
				uploadFile(lobFtp, lobRemoteDir, lobRemoteName, lobLocalDir, lobLocalName);
				uploadFile(xmlFtp, xmlRemoteDir, xmlRemoteName, xmlLocalDir, xmlLocalName);
				
				// With no uploads the load runs right away; otherwise the last successful upload's
				// listener starts it.
				if (pendingTabs.size() == 0) {
					loadObjectData();
				}
			}
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	private void uploadFile(FTP_Action ftpAction, String remoteDir, final String remoteName, 
							String localDir, final String localName) {
		
		// Returns unless both the local directory and the local name are non-blank.
		if ((localDir != null && localDir.trim().length() > 0 &&
			 localName != null && localName.trim().length() > 0) == false)
			return;
		
		FtpTransferJob job = new FtpTransferJob("Upload File...", FtpTransferJob.UPLOAD);
		// Progress is shown in a dialog only when the active workbench part supplies the progress
		// service; otherwise the job runs without it.
		IWorkbenchSiteProgressService siteService = 
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().
		getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
		if (siteService != null)
			siteService.showInDialog(this.getShell(), job);
		
		job.setHost(ftpAction.getServer());
		job.setUser(ftpAction.getId());
		job.setPassword(ftpAction.getPassword());
		job.setPort(ftpAction.getPort());
		
		job.setRemoteDir(remoteDir);
		job.setRemoteName(remoteName);
		// The uploaded file is localName resolved inside localDir.
		job.setLocalFile(new File(localDir, localName));
		
		
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// done runs on a job thread, so the result is passed into syncExec to show dialogs
				// on the UI thread.
				final Throwable exception = event.getResult().getException();
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						
						// A failed upload leaves its entry in pendingTabs, so the load is not
						// started after an error.
						if (exception != null) {
							MessageDialog.openError(dialog.getParentShell(), Messages2.errorTitle, 
									remoteName + " " + Messages2.uploadFailedMessage, exception);
				        } else {
				        	MessageDialog.openInformation(dialog.getParentShell(), Messages2.informationTitle,
				        			remoteName + Messages2.uploadCompletedMessage);
				        	
				        	// Removes one entry per successful upload; the guard keeps an extra
				        	// call from failing on an empty list.
				        	if (pendingTabs.size() > 0)
				        		pendingTabs.remove(0);
				        	if (pendingTabs.size() == 0)
				        		loadObjectData();
						}
					}
					
				});;
			}
			
		});
		job.schedule();
	}

	private void loadObjectData() {
		final AdminCommandJob job = new AdminCommandJob("Load");
		job.selectConnection(connectionKey);
		// The command is rebuilt from the tabs' current state when the load starts, not when Load
		// was pressed.
		job.setCommand(this.toString());

		IWorkbenchSiteProgressService siteService = 
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().
		getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
		if (siteService != null)
			siteService.showInDialog(this.getShell(), job);

		
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				final Throwable exception = event.getResult().getException();
				
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						if (exception != null) {
							// Shows the hidden dialog again so the user can change options and
							// retry.
							dialog.getShell().setVisible(true);
				        } else {
				        	
				        	// Server messages are fetched only when that checkbox on the second
				        	// tab is selected.
				        	if (schemaTab.getMessagesOnServer().getSelection()) {
								// 加载操作成功
								ResultSetSqlResult sqlResult = job.getSqlResult();
			
								if (sqlResult != null) {
									List rows = sqlResult.getRows();
									// Only the first row of the load result is scanned.
									List row = (List) rows.get(0);
									String sql = null;
									Object obj = null;
									for (int i = 0; i < row.size(); i++) {
										obj = row.get(i);
										// Takes the first string cell that begins with SELECT,
										// case-insensitively, as the query for the server
										// messages.
										if (obj instanceof String && ((String)obj).toUpperCase().startsWith("SELECT")) {
											sql = (String) obj;
											break;
										}
									}
			
									if (sql != null && connectionKey != null) {
										ICatalogConnectionInfo connectionInfo = appContext
												.getConnectionInfo(connectionKey);
										Connection connection = null;
			
										if (connectionInfo != null && connectionInfo instanceof ICatalogConnectionInfo)
											try {
												connection = connectionInfo.getCatalogConnection();
			
												InputSqlAction messageAction = new InputSqlAction();
			
												messageAction.setSql(sql);
												messageAction.setConnection(connection);
												messageAction.setConnectionKey(connectionKey);
			
												messageAction.setTarget(new ISqlActionTarget() {
													@Override
													public void receive(ISqlAction action, Object result) {
														// Lists every cell on its own line, with a blank
														// line between rows.
														StringBuffer content = new StringBuffer();
		
														List rows = ((ResultSetSqlResult) result).getRows();
		
														for (int i = 0; i < rows.size(); i++) {
															List row = (List) rows.get(i);
															for (int j = 0; j < row.size(); j++) {
																content.append(row.get(j) + "\n");
															}
															content.append("\n");
														}
		
														MessageDialog.openInformation(
																		getShell(),
																		Messages2.informationTitle,
																		Messages2.loadCompletedMessage,
																		content.toString());
			
													}
												});
			
												// Runs the message query off the UI thread; its
												// result arrives later through receive.
												ThreadDispatcher.async(messageAction, "LoadErrMessage");
			
											} catch (Exception ex) {
												ex.printStackTrace();
											}
									}
			
								}
							} else {
								MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.loadCompletedMessage);
							}
		
							// Closes on every successful load, whether or not messages were
							// requested.
							dialog.close();
				        }
					}

				});;
		}
		
	});
		job.schedule();
		// Hidden right after scheduling so the dialog is out of view while the load runs.
		dialog.getShell().setVisible(false);
	}
	
	@Override
	public String toString() {
		// Fragment order fixes the clause order of the command; optional XML fragments sit after
		// the source options and after the method options.
		StringBuffer command = new StringBuffer();
		
		command.append(objectsTab.buildLoadFromClause());
		command.append(lobTab.getSummary());
		
		if (scriptTab != null)
			command.append(scriptTab.buildSourceOptions());
		
		command.append(objectsTab.buildModifiedByClause());
		command.append(schemaTab.buildMethodOptions());
		
		if (scriptTab != null)
			command.append(scriptTab.buildParseOptions());
		
		command.append(schemaTab.buildCountOptions());
		command.append(objectsTab.buildIntoClause());
		command.append(schemaTab.buildStatisticsOptions());
		command.append(objectsTab.buildRecoverableClause());
		command.append(schemaTab.buildBufferOptions());
		command.append(objectsTab.buildAccessClause());
		command.append(schemaTab.buildIntegrityOptions());
		
		return command.toString();
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * Trims both parts; for example " SALES " and "ORDERS" give "SALES.ORDERS", a missing schema
	 * gives "ORDERS", and both missing give an empty name.
	 */
	public void setNamesFromMap(HashMap map) {
		String schema = (String) map.get("__SCHEMA__");
		String tableName = (String) map.get("__NAME__");

		if (schema != null)
			schema = schema.trim();
		if (tableName != null)
			tableName = tableName.trim();

		this.qualifiedName = (schema != null ? schema + "." : "")
				+ (tableName != null ? tableName : "");
	}

}
