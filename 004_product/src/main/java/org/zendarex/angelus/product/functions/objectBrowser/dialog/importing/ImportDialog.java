/*
 * Builds the import command dialog for one catalog object, with tabs for the data file, method
 * options, LOBs and, on newer servers, XML settings; toString joins their clauses into one command
 * string. The Save button shows that string read-only in a save dialog. The Import button first
 * uploads over FTP, as background jobs, every file that has a local source, counting them in
 * pendingJobs, and only when all uploads succeed runs the command as an AdminCommandJob.
 * setConnectionKey and initFromMap must be called before open, because createTabs and
 * configureShell read connectionKey and title. Job callbacks return to the UI thread to report
 * results and close the dialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.dialog.SqlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.job.AdminCommandJob;
import org.zendarex.angelus.product.functions.objectBrowser.job.FtpTransferJob;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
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

public class ImportDialog extends Dialog {

	private WorkbenchManager productContext;
	private String title = null;
	private String connectionKey = null;
	private String objectName = null;
	/**
	 * Lets the anonymous job listeners and runnables below reach this dialog.
	 */
	private ImportDialog self = null;

	private ImportTab fileTab;
	private MethodOptionsTab resultOptionsTab;
	private LobImportTab lobTab;
	private XmlTab xmlTab;

	/**
	 * Holds one entry per upload scheduled by the current Import press. Entries serve only as a
	 * count: each successful upload removes one, and the import runs when the count reaches zero.
	 */
	private List pendingJobs = new ArrayList();

	public ImportDialog(Shell parentShell) {
		super(parentShell);
		productContext = WorkbenchManager.getInstance();
		self = this;
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		String titleSet = Messages2.importTitle;
		// title is the schema-qualified name set by initFromMap, appended after the localized
		// import label.
		shell.setText(titleSet + " " + title);

		Point size = new Point(450, 520);
		shell.setMinimumSize(size);

		// Centres a 450 by 520 box on the parent shell. For example, a parent at (100, 50) sized
		// 1000 by 800 gives x = 100 + 500 - 225 = 375 and y = 50 + 400 - 260 = 190.
		Point shll = shell.getParent().getLocation();
		Point shlSize = shell.getParent().getSize();
		shell.setLocation(shll.x + ((shlSize.x / 2) - (size.x / 2)), shll.y + ((shlSize.y / 2) - (size.y / 2)));
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout containerLayout = new GridLayout(1, true);
		containerLayout.horizontalSpacing = 0;
		containerLayout.verticalSpacing = 5;
		containerLayout.marginTop = 5;
		containerLayout.marginBottom = 0;
		containerLayout.marginLeft = 0;
		containerLayout.marginRight = 0;
		containerLayout.marginHeight = 5;
		containerLayout.marginWidth = 5;

		container.setLayout(containerLayout);

		// type folder
		CTabFolder typeFolder = new CTabFolder(container, SWT.TOP | SWT.BORDER | SWT.FLAT);
		typeFolder.setSimple(false);
		typeFolder.setTabHeight(20);
		typeFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ResourceFactory.applyThemeTabfolderColor(typeFolder);
		ResourceFactory.applyFont(typeFolder, "ACTIVE_TAB_HEADER_FONT");

		// create tabs
		createTabs(typeFolder);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return container;
	}

	/**
	 * Tabs appear in creation order: file, method options, LOB and, only for qualifying server
	 * versions, XML. Otherwise xmlTab stays null, and later uses check for that.
	 */
	private void createTabs(CTabFolder folder) {
		fileTab = new ImportTab(folder, SWT.NONE);
		fileTab.setTableName(title);
		fileTab.restoreFilePath(connectionKey);

		resultOptionsTab = new MethodOptionsTab(folder, SWT.NONE);
		// Registers the options tab to receive the file tab's mode selection events.
		fileTab.addModeSelectionListener(resultOptionsTab);

		lobTab = new LobImportTab(folder, SWT.NONE);
		lobTab.setConnectionKey(connectionKey);

		CatalogConnectionBase connectionInfo = productContext.getConnectionInfo(connectionKey);
		// The XML tab is added when the connected server reports major version 9 with minor 5 or
		// later, or any major above 9. For example, 9.1 gets no XML tab and 10.0 does.
		if ((connectionInfo.getConnectedMajorVersion() == 9 && connectionInfo.getConnectedMinorVersion() >= 5)
				|| (connectionInfo.getConnectedMajorVersion() > 9)) {
			xmlTab = new XmlTab(folder, SWT.NONE);
			xmlTab.setLocalPath(connectionKey);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OPEN_ID is reused for the save-SQL button, and buttonPressed handles it as Save.
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.saveSqlTitle, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.importTitle, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	protected void buttonPressed(int buttonId) {
		// Runs for every button, Cancel included, so the paths entered so far are stored per
		// connection under keys made of the connection key followed by a suffix such as
		// ImportFilePath.
		productContext.putFilePath(connectionKey + "ImportFilePath", fileTab.getFilePath());
		productContext.putFilePath(connectionKey + "ImportLobFilePath", lobTab.getPath());
		if (xmlTab != null) productContext.putFilePath(connectionKey + "ImportXmlFilePath", xmlTab.getLocalPath());

		switch (buttonId) {
		case IDialogConstants.OPEN_ID:
			// SAVE
			SqlSaveDialog ad = new SqlSaveDialog(getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			ad.setDialogTitle(Messages2.saveSqlTitle);
			// toString() is this dialog's generated command, shown read-only; the import dialog
			// stays open afterwards.
			ad.setSql(toString());
			ad.setConnectionKey(connectionKey);
			ad.setBlockOnOpen(true);
			ad.setEditable(false);
			ad.open();

			break;
		default:
			// Cancel and any other id go to the JFace default handling.
			super.buttonPressed(buttonId);
			break;
		case IDialogConstants.OK_ID:
			// CONFIRM
			if (MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.importConfirmMessage, Messages2.importConfirmDetail)) {

				// Resets the upload count for this attempt, since an earlier failed attempt can
				// leave entries behind.
				pendingJobs.clear();

				// IMPORT FILE
				org.zendarex.develop.plugin.ftp.FTP_Action importFileAction = fileTab.getFtpAction();
				String importFilePath = fileTab.getImportFilePath();
				String importFileName = fileTab.getFileName();
				// Without a remote import path nothing is uploaded or run, and the dialog stays
				// open for correction.
				if (importFilePath == null || importFilePath.length() == 0) {
					MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.importFilePathRequired);
					return;
				}
				String localImportFilePath = fileTab.getLocalPath();
				String localImportFileName = fileTab.getLocalName();
				// A tab is counted only when both its local directory and local file name are
				// non-blank. uploadFile applies the same test, so the count matches the number of
				// jobs scheduled.
				if (localImportFilePath != null && localImportFilePath.trim().length() > 0 && localImportFileName != null && localImportFileName.trim().length() > 0) {
					pendingJobs.add(fileTab);
				}

				// LOB FILE
				org.zendarex.develop.plugin.ftp.FTP_Action importLobFileAction = lobTab.getFtpAction();
				String importLobFilePath = lobTab.getPath();
				String importLobFileName = lobTab.getName();
				String localImportLobFilePath = lobTab.getResolvedPath(); // local
				String localImportLobFileName = lobTab.getResolvedName();

				if (localImportLobFilePath != null && localImportLobFilePath.trim().length() > 0 && localImportLobFileName != null && localImportLobFileName.trim().length() > 0) {
					pendingJobs.add(lobTab);
				}

				// XML FILE
				org.zendarex.develop.plugin.ftp.FTP_Action importXmlFileAction = null;
				String importXmlFilePath = null;
				String importXmlFileName = null;
				String localImportXmlFilePath = null;
				String localImportXmlFileName = null;
				if (xmlTab != null) {
					importXmlFileAction = xmlTab.getFtpAction();
					importXmlFilePath = xmlTab.getPrimaryPath();
					importXmlFileName = xmlTab.getFileName();
					localImportXmlFilePath = xmlTab.getSourceDirectory(); // local
					localImportXmlFileName = xmlTab.getSourceName();

					if (localImportXmlFilePath != null && localImportXmlFilePath.trim().length() > 0 && localImportXmlFileName != null && localImportXmlFileName.trim().length() > 0) {
						pendingJobs.add(xmlTab);
					}
				}

				// determine what needs to be uploaded
				uploadFile(importFileAction, importFilePath, importFileName, localImportFilePath, localImportFileName);
				uploadFile(importLobFileAction, importLobFilePath, importLobFileName, localImportLobFilePath, localImportLobFileName);
				uploadFile(importXmlFileAction, importXmlFilePath, importXmlFileName, localImportXmlFilePath, localImportXmlFileName);

				// With nothing to upload, the command runs at once instead of waiting for a job
				// callback.
				if (pendingJobs.size() == 0) {
					runImport();
				}
			}
			break;
		}
	}

	// this method negotiates file upload via a job
	private void uploadFile(org.zendarex.develop.plugin.ftp.FTP_Action importFileAction, final String importFilePath, final String importFileName, String localImportFilePath,
			final String localImportFileName) {
		// Uses the same non-blank test as buttonPressed, so a skipped call leaves pendingJobs
		// untouched. Host, user, password and port come from the tab's FTP action, which the tab's
		// FTP picker sets.
		if (localImportFilePath != null && localImportFilePath.trim().length() > 0 && localImportFileName != null && localImportFileName.trim().length() > 0) {
			final FtpTransferJob ftpJob = new FtpTransferJob("Upload File...", FtpTransferJob.UPLOAD);

			// Shows the job's progress in a dialog over this shell when the active workbench part
			// offers a progress service.
			IWorkbenchSiteProgressService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
			if (service != null) service.showInDialog(getShell(), ftpJob);

			ftpJob.setHost(importFileAction.getServer());
			ftpJob.setUser(importFileAction.getId());
			ftpJob.setPassword(importFileAction.getPassword());
			ftpJob.setPort(importFileAction.getPort());
			ftpJob.setRemoteDir(importFilePath);
			ftpJob.setRemoteName(importFileName);
			// The local directory and name are combined, e.g. /home/u and in.del become
			// /home/u/in.del, and the file is sent to the remote directory under the remote name.
			ftpJob.setLocalFile(new File(localImportFilePath, localImportFileName)); // local path and file name

			ftpJob.addJobChangeListener(new JobChangeAdapter() {
				public void done(final IJobChangeEvent event) {
					final Throwable exception = event.getResult().getException();
					// done runs on the job's thread, so the message dialogs are opened
					// synchronously on the UI thread.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// A failed upload only reports the error. Its entry stays in
							// pendingJobs, so the import does not run for this attempt.
							if (exception != null) {
								MessageDialog.openError(self.getParentShell(), Messages2.errorTitle, importFileName + " " + Messages2.uploadFailedMessage, exception);
							} else {
								MessageDialog.openInformation(self.getParentShell(), Messages2.informationTitle, importFileName + " " + Messages2.uploadSucceededMessage);

								// Removes the first entry rather than the matching tab, because
								// only the count matters. The last success triggers runImport.
								if (pendingJobs.size() > 0) pendingJobs.remove(0);
								if (pendingJobs.size() == 0) runImport();
							}
						}
					});
				}
			});
			ftpJob.schedule();
		}
	}

	// this runs the actual job from the user
	private void runImport() {
		final AdminCommandJob job = new AdminCommandJob("Import");
		job.selectConnection(connectionKey);
		// The command is rebuilt from the tabs at this moment, after all uploads have finished.
		job.setCommand(toString());

		IWorkbenchSiteProgressService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
		if (service != null) service.showInDialog(getShell(), job);

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				final Throwable exception = event.getResult().getException();
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// On failure the hidden dialog is shown again so the user can adjust and
						// retry.
						if (exception != null) {
							self.getShell().setVisible(true);
						} else {
							// With the messages option selected, column index 6 of the first
							// result row is treated as SQL text. That SQL runs on the catalog
							// connection in the background, and every returned cell is shown one
							// per line, with a blank line after each row.
							if (resultOptionsTab.getMessagesButton().getSelection()) {

								ResultSetSqlResult result = job.getSqlResult();

								if (result != null) {
									List firstRow = (List) result.getRows().get(0);
									String messageText = (String) firstRow.get(6);

									if (messageText != null && connectionKey != null) {

										ICatalogConnectionInfo connectionInfo = productContext.getConnectionInfo(connectionKey);
										// show messages
										Object sourceValueObject = null;

										if (connectionInfo != null && connectionInfo instanceof ICatalogConnectionInfo) {
											try {

												java.sql.Connection con = connectionInfo.getCatalogConnection();

												InputSqlAction action = new InputSqlAction();
												action.setSql(messageText);
												action.setConnection(con);
												action.setConnectionKey(connectionKey);

												action.setTarget(new ISqlActionTarget() {
													public void receive(ISqlAction action, Object data) {
														StringBuffer buf = new StringBuffer();

														ResultSetSqlResult result = (ResultSetSqlResult) data;
														List rows = result.getRows();
														for (int j = 0; j < rows.size(); j++) {
															List row = (List) rows.get(j);
															for (int i = 0; i < row.size(); i++) {
																buf.append(row.get(i) + "\n");
															}
															buf.append("\n");
														}

														MessageDialog.openInformation(self.getParentShell(), Messages2.informationTitle, Messages2.importResultMessage, buf.toString());
													}
												});

												// Runs the action off the UI thread; receive is then
												// called with its result set.
												ThreadDispatcher.async(action, "ImportErrMessage");
											} catch (Exception e) {
												// Failures to get the connection or start the action
												// are only printed, and the dialog still closes
												// below.
												e.printStackTrace();
											}
										}
									}
								}
							} else {
								// Otherwise, up to the first six columns of the first row are
								// listed as "label = value" lines, skipping any pair where either
								// side is null; three columns give at most three lines.
								ResultSetSqlResult result = job.getSqlResult();

								// list the first six columns of the first row
								StringBuffer message = new StringBuffer();

								if (result != null && result.getColumns() != null && result.getRows() != null && result.getRows().get(0) != null) {
									for (int i = 0; i < result.getColumns().size() && i < 6; i++) {
										String label = (String) result.getColumns().get(i);
										Object value = ((List) result.getRows().get(0)).get(i);

										if (label != null && value != null) {
											message.append(label + " = " + value + "\n");
										}
									}
								}

								MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.importResultMessage, message.toString());
							}
							// Closes only after a successful run, once the result has been shown
							// or handed to the background action.
							self.close();
						}
					}
				});
			}
		});
		job.schedule();

		// The dialog is hidden rather than closed while the job runs, so the widgets that toString
		// and the listener read stay alive.
		self.getShell().setVisible(false);
	}

	/**
	 * Appends clauses in a fixed order: import source, LOB source, XML source, modifiers, method,
	 * XML options, access mode, commit count, counts, then the INTO target. The same string serves
	 * both the save preview and the import job.
	 */
	public String toString() {
		StringBuffer command = new StringBuffer();

		command.append(fileTab.buildImportClause());
		command.append(lobTab.getSummary());
		if (xmlTab != null) command.append(xmlTab.getXmlFromClause());
		command.append(fileTab.buildModifiedByClause());
		command.append(resultOptionsTab.buildMethodClause());
		if (xmlTab != null) command.append(xmlTab.getXmlOptionsClause());
		command.append(fileTab.buildAccessModeClause());
		command.append(fileTab.buildCommitCountClause());
		command.append(resultOptionsTab.buildCountClause());
		command.append(fileTab.buildIntoClause());

		return command.toString();
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connKey) {
		connectionKey = connKey;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String obj) {
		objectName = obj;
	}

	/**
	 * Reads the trimmed __SCHEMA__ and __NAME__ values into title. " S1 " and "T1" give "S1.T1", a
	 * missing schema gives just "T1", and both missing give an empty string. Must be called before
	 * open.
	 */
	public void initFromMap(HashMap info) {
		String schema = (String) info.get("__SCHEMA__");
		String name = (String) info.get("__NAME__");

		if (schema != null) schema = schema.trim();
		if (name != null) name = name.trim();

		title = (schema != null ? schema + "." : "") + (name != null ? name : "");
	}
}
