/*
 * Collects import settings on a tabbed dialog, turns them into one command text and runs it as a
 * background job, first uploading local files by FTP when they are given. createDialogTabItem
 * builds the main, option and LOB tabs, and an XML tab only for newer server versions. toString
 * joins text pieces from those tabs, and both Show Command and Import use it. On Import, one FTP
 * job is scheduled per tab that has a local file; ftpCountList counts the pending uploads, and
 * importProcess starts once that count reaches zero. setParamMap and setConnectionKey must be
 * called before open, because building the shell and the tabs reads title and connectionKey.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Import;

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

public class ImportDialog extends Dialog {

	/**
	 * Shared plugin singleton, used to look up connection info and to store the last used file
	 * paths.
	 */
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * Holds "schema.name" from setParamMap and is read when the shell title and the main tab are
	 * built.
	 */
	private String title = null;

	/**
	 * Picks the connection, and is also the prefix of the keys under which buttonPressed stores
	 * file paths.
	 */
	private String connectionKey = null;

	private String id = null;

	/**
	 * Lets the anonymous listener classes reach this dialog, since inside them this refers to the
	 * listener.
	 */
	private ImportDialog self = null;

	private ImportMainTabItem mainTabItem;

	private ImportOptionTabItem optionTabItem;

	private ImportLobTabItem lobTabItem;

	/**
	 * Stays null when the server is older than 9.5, so every use checks for null first.
	 */
	private ImportXmlTabItem xmlTabItem;

	/**
	 * Holds one entry per scheduled upload; only its size matters, because each successful upload
	 * removes the first entry whatever file it was for.
	 */
	private List ftpCountList = new ArrayList();

	/**
	 * Opens modal, maximizable and resizable.
	 */
	public ImportDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
		self = this;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_IMPORT + " " + title);

		// Centres on the parent using this fixed size rather than the actual size; for a parent at
		// (100,50) sized 1000x800 the shell goes to x=100+(500-225)=375, y=50+(400-260)=190.
		Point thisSize = new Point(450, 520);

		newShell.setMinimumSize(thisSize);

		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);

		newShell.setLocation(newLocationX, newLocationY);
	}

	/**
	 * Lays out a single column whose only child is a tab folder that fills the dialog area.
	 */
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

		CTabFolder tabFolder = new CTabFolder(composite, SWT.FLAT | SWT.BORDER | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);

		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		// Tabs are created before the theme colour and font are applied to the parent.
		createDialogTabItem(tabFolder);
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}

	/**
	 * The option tab is registered as the listener for the main tab's file type combo, so a change
	 * of file type there reaches the option tab.
	 */
	private void createDialogTabItem(CTabFolder tabFolder) {
		// add Main Tab Item
		mainTabItem = new ImportMainTabItem(tabFolder, SWT.NONE);
		mainTabItem.setTableName(title);
		mainTabItem.applidFilePath(connectionKey);

		optionTabItem = new ImportOptionTabItem(tabFolder, SWT.NONE);
		mainTabItem.setFileTypeComboSelectionListener(optionTabItem);

		lobTabItem = new ImportLobTabItem(tabFolder, SWT.NONE);
		lobTabItem.applidFilePath(connectionKey);

		// Needs connection info for connectionKey; 9.4 gets no XML tab, while 9.5 and 10.0 both
		// get one.
		ConnectionInfo conninfo = pluginInstance.getConnectionInfo(connectionKey);
		if ((conninfo.getConnectedMajorVersion() == 9 && conninfo.getConnectedMinorVersion() >= 5) || (conninfo.getConnectedMajorVersion() > 9)) {
			xmlTabItem = new ImportXmlTabItem(tabFolder, SWT.NONE);
			xmlTabItem.applidFilePath(connectionKey);

		}
	}

	/**
	 * Id 11 is this dialog's own Show Command button and is handled in buttonPressed.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 11, NLS_Constants.LABEL_SHOW_COMMAND, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_IMPORT, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	protected void buttonPressed(int buttonId) {
		// Paths are stored before the switch, so every button, Close included, remembers them
		// under connectionKey plus a fixed suffix.
		pluginInstance.putFilePath(connectionKey + "ImportFilePath", mainTabItem.getFilePath());
		pluginInstance.putFilePath(connectionKey + "ImportLobFilePath", lobTabItem.getServerFilePath());
		if (xmlTabItem != null) {
			pluginInstance.putFilePath(connectionKey + "ImportXmlFilePath", xmlTabItem.getFilePath());
		}

		switch (buttonId) {
		case 11:
			// Only shows the command text from toString; nothing is run.
			SQLViewDialog dialog = new SQLViewDialog(getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
			dialog.setTextString(this.toString());
			dialog.setConnectionKey(connectionKey);
			dialog.setBlockOnOpen(true);
			dialog.setShowExplainButton(false);
			dialog.open();
			break;
		case IDialogConstants.OK_ID:
			// Check if important files are set.
			// Possible to omit the local path.
			if (MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_ConfirmProcessLongJob, NLS_Constants.MESSAGE_ImportDialog_1)) {
				FTP_Action mainFtpAction = mainTabItem.getFtpAction();

				// The server location is required anyway.
				String mainServerFilePath = mainTabItem.getServerFilePath();
				String mainServerFileName = mainTabItem.getServerFileName();
				// Without a server path the import stops here, before any upload is scheduled.
				if (mainServerFilePath == null || mainServerFilePath.length() == 0) {
					MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_No_Server_File_information);
					return;
				}

				// If no local file location is set, the upload process is skipped.
				String mainLocalFilePath = mainTabItem.getLocalFilePath();
				String mainLocalFileName = mainTabItem.getLocalFileName();
				// Cleared first, so repeated presses of Import count only the current uploads.
				ftpCountList.clear();
				if (mainLocalFilePath != null && mainLocalFilePath.trim().length() > 0 && mainLocalFileName != null
						&& mainLocalFileName.trim().length() > 0) {
					// Add upload object to the list.
					ftpCountList.add(mainTabItem);
				}

				FTP_Action lobFtpAction = lobTabItem.getFtpAction();

				String lobServerFilePath = lobTabItem.getServerFilePath();
				String lobServerFileName = lobTabItem.getServerFileName();

				// If no local file location is set, the upload process is skipped.
				String lobLocalFilePath = lobTabItem.getLocalFilePath();
				String lobLocalFileName = lobTabItem.getLocalFileName();
				if (lobLocalFilePath != null && lobLocalFilePath.trim().length() > 0 && lobLocalFileName != null
						&& lobLocalFileName.trim().length() > 0) {
					// Add upload object to the list.
					ftpCountList.add(lobTabItem);
				}

				// The XML tab exists only for newer server versions.
				FTP_Action xmlFtpAction = null;
				String xmlServerFilePath = null;
				String xmlServerFileName = null;
				String xmlLocalFilePath = null;
				String xmlLocalFileName = null;
				if (xmlTabItem != null) {
					xmlFtpAction = xmlTabItem.getFtpAction();

					xmlServerFilePath = xmlTabItem.getServerFilePath();
					xmlServerFileName = xmlTabItem.getServerFileName();

					// If no local file location is set, the upload process is skipped.
					xmlLocalFilePath = xmlTabItem.getLocalFilePath();
					xmlLocalFileName = xmlTabItem.getLocalFileName();
					if (xmlLocalFilePath != null && xmlLocalFilePath.trim().length() > 0 && xmlLocalFileName != null
							&& xmlLocalFileName.trim().length() > 0) {
						// Add upload object to the list.
						ftpCountList.add(xmlTabItem);
					}
				}

				// All uploads are scheduled only after the list is filled, so an upload that
				// finishes early never sees a partly built list. Each call with a blank or null
				// local path or name does nothing, which covers the null XML values.
				putFileFromLocalUsingFTP(mainFtpAction, mainServerFilePath, mainServerFileName, mainLocalFilePath, mainLocalFileName);
				putFileFromLocalUsingFTP(lobFtpAction, lobServerFilePath, lobServerFileName, lobLocalFilePath, lobLocalFileName);
				putFileFromLocalUsingFTP(xmlFtpAction, xmlServerFilePath, xmlServerFileName, xmlLocalFilePath, xmlLocalFileName);

				// If no schedule was added to the list, the import process can be
				// started.
				if (ftpCountList.size() == 0) {
					importProcess();
				}
			}
			break;

		default:
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Builds an FTP job from the tab's connection settings, targets the server directory and name,
	 * uploads File(localFilePath, localFileName), then schedules it.
	 */
	private void putFileFromLocalUsingFTP(FTP_Action ftpAction, String serverFilePath, String serverFileName, String localFilePath, String localFileName) {

		if (localFilePath != null && localFilePath.trim().length() > 0 && localFileName != null && localFileName.trim().length() > 0) {
			FTP_Job job = new FTP_Job("Upload File...", FTP_Job.PUT_FILE);

			IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Shows progress only when the active part adapts to a progress service; otherwise the
			// job runs without that dialog.
			IWorkbenchSiteProgressService siteps = win.getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);

			if (siteps != null) {
				siteps.showInDialog(getShell(), job);
			}

			job.setServer(ftpAction.getServer());
			job.setId(ftpAction.getId());
			job.setPassword(ftpAction.getPassword());
			job.setPort(ftpAction.getPort());

			job.setServerDirectory(serverFilePath);
			job.setServerFileName(serverFileName);

			File f = new File(localFilePath, localFileName);
			job.setLocalFile(f);

			job.addJobChangeListener(new JobChangeAdapter() {
				// Runs on the job thread, so UI work is passed to the display thread with
				// syncExec.
				public void done(final IJobChangeEvent event) {
					IStatus status = event.getResult();
					final Throwable t = status.getException();
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// A failed upload shows an error and leaves its entry in the list, so
							// this press of Import never reaches importProcess.
							if (t != null) {
								MessageDialog.openError(self.getParentShell(), NLS_Constants.LABEL_Error, serverFileName + " " + NLS_Constants.MESSAGE_file_upload_error, t);
							} else {
								// The upload has finished; remove one entry from the list.
								MessageDialog.openInformation(self.getParentShell(), NLS_Constants.LABEL_COMPLETED, serverFileName + " " + NLS_Constants.MESSAGE_file_upload_completed);
								// With two uploads the size goes from 2 to 1 on the first success,
								// then to 0 on the second, which starts the import.
								if (ftpCountList.size() > 0) {
									ftpCountList.remove(0);
								}

								// When all items in the list are completed, the import process can be started.
								if (ftpCountList.size() == 0) {
									importProcess();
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
	 * Runs the command from toString as an admin job, hides the dialog while it runs, and either
	 * shows it again on failure or reports and closes it on success.
	 */
	private void importProcess() {
		Admin_CMD_Job job = new Admin_CMD_Job("Import");
		job.setConnectionKey(connectionKey);
		// The command is built now, from the tab contents at the time of the call.
		job.setCommand(this.toString());

		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchSiteProgressService siteps = win.getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);

		if (siteps != null) {
			siteps.showInDialog(this.getShell(), job);
		}

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				IStatus status = event.getResult();
				final Throwable t = status.getException();
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						if (t != null) {
							// On failure the hidden dialog is shown again, so the settings can be
							// changed and Import pressed again.
							self.getShell().setVisible(true);
						} else {
							//Display the message of import completion.
							if (optionTabItem.getMessageOnSvrBtn().getSelection()) {
								//messages kept on the server are read with the returned query
								ResultSetSqlResult result = job.getSqlResult();

								if (result != null) {
									List row = (List) result.getRows().get(0);
									String sql = (String) row.get(6);
									if (sql != null && connectionKey != null) {
										ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
										Connection conn = null;
										if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
											try {
												conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
												InputSqlAction action = new InputSqlAction();
												action.setSql(sql);
												action.setConnection(conn);
												action.setConnectionKey(connectionKey);
												action.setTarget(new ISqlActionTarget() {

													public void receive(ISqlAction action, Object object) {
														// Prints every value of every row on its own line,
														// with an empty line after each row.
														StringBuffer sb = new StringBuffer();
														ResultSetSqlResult reslut = (ResultSetSqlResult) object;
														List rows = reslut.getRows();
														for (int i = 0; i < rows.size(); i++) {
															List row = (List) rows.get(i);
															for (int j = 0; j < row.size(); j++) {
																sb.append(row.get(j) + "\n");
															}
															sb.append("\n");
														}
														MessageDialog.openInformation(self.getParentShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_Import_Completed, sb.toString());
													}

												});
												// Runs the query off the UI thread; its result
												// arrives in receive, possibly after this dialog has
												// closed, which is why the parent shell is used
												// there.
												ThreadDispatcher.async(action, "ImportErrMessage");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							} else {
								//show the summary columns of the result
								ResultSetSqlResult result = job.getSqlResult();
								StringBuffer sb = new StringBuffer();
								if (result != null && result.getColumns() != null && result.getRows() != null && result.getRows().get(0) != null) {
									for (int i = 0; i < result.getColumns().size() && i < 6; i++) {
										Object columnName = ((String) result.getColumns().get(i));
										Object value = ((List) result.getRows().get(0)).get(i);
										if (columnName != null && value != null) {
											sb.append(columnName + " = " + value + "\n");
										}
									}
								}

								MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_Import_Completed, sb.toString());
							}
							// finish this dialog
							self.close();
						}
					}
				});
			}
		});
		job.schedule();

		// Hidden right after scheduling; the done callback either shows the dialog again or closes
		// it.
		self.getShell().setVisible(false);
	}

	/**
	 * Joins the pieces in a fixed order: file, LOB file, XML file, modified, method, XML options,
	 * access mode, commit count, options, operate. The XML pieces appear only when the XML tab
	 * exists.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(mainTabItem.getFileString());
		sb.append(lobTabItem.getLobFileString());
		if (xmlTabItem != null) {
			sb.append(xmlTabItem.getXmlFileString());
		}
		sb.append(mainTabItem.getModifiedString());
		sb.append(optionTabItem.getMethodString());
		if (xmlTabItem != null) {
			sb.append(xmlTabItem.getXmlOptionString());
		}
		sb.append(mainTabItem.getAccessModeString());
		sb.append(mainTabItem.getCommitCntString());
		sb.append(optionTabItem.getOptionString());
		sb.append(mainTabItem.getOperateString());
		return sb.toString();

	}

	public String getConnectionKey() {
		return connectionKey;
	}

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
	 * Trims both values; " S1 " and "T1" give "S1.T1", a missing schema gives "T1", and when both
	 * are missing the title is empty.
	 */
	public void setParamMap(HashMap parameterMap) {
		String schema = (String) parameterMap.get("__SCHEMA__");
		String name = (String) parameterMap.get("__NAME__");
		if (schema != null) {
			schema = schema.trim();
		}
		if (name != null) {
			name = name.trim();
		}
		title = (schema != null ? schema + "." : "") + (name != null ? name : "");
	}
}
