/*
 * Modal export dialog that gathers settings from an SQL tab, a LOB tab and, for newer connections,
 * an XML tab, and joins them into one command string through toString. The caller must set the
 * connection key and call loadTitle before opening, because the shell title and the tab setup read
 * both. Pressing export asks for confirmation, runs the command as a background admin job while
 * the dialog is hidden, then on the UI thread reports the outcome. On success it can fetch server
 * messages, starts an FTP download for each tab whose local target is filled in, and closes. The
 * save button hands the same command text to a save dialog instead.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.export;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.dialog.SqlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.job.AdminCommandJob;
import org.zendarex.angelus.product.functions.objectBrowser.job.FtpTransferJob;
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

public class ExportDialog extends Dialog{
	WorkbenchManager settings = WorkbenchManager.getInstance();
	private String  title      = null;
	String connectionKey = null;
	private String description = null;
	/**
	 * Self-reference so the anonymous job listeners and runnables below can reach this dialog's
	 * shells; the case 11 branch declares a local of the same name that shadows it there.
	 */
	ExportDialog dialog = null;
	/** 作成オブジェクトのSQL文の入力エリアのタブ. **/
	SqlExportTab  fileTab ;
	LobTabItem    lobTab ;
	/**
	 * Stays null unless the connection reports version 9.5 or later; every later use checks for
	 * null first.
	 */
	XmlExportTab  xmlTab ;

	
	/**
	 * コンストラクタ.
	 * 
	 * @param parentShell
	 */
	public ExportDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal, maximizable and resizable, so the parent shell stays blocked while this
		// dialog is open.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
		dialog = this;
	}
	/** {@inheritDoc} */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// title is set only by loadTitle, so that call must come before the shell is configured.
		shell.setText(Messages2.exportLabel + " : " + title);
		/** ダイアログの幅と高さ. **/
		Point iniSize = new Point(400, 550);
		shell.setMinimumSize(iniSize);
		Point parentCenter = shell.getParent().getLocation();
		Point parentSize = shell.getParent().getSize();
		// Centres the minimum size over the parent: for a parent at (100, 50) sized 800 x 600 the
		// dialog goes to x = 100 + (400 - 200) = 300 and y = 50 + (300 - 275) = 75.
		shell.setLocation(parentCenter.x + (parentSize.x / 2 - iniSize.x / 2),
				parentCenter.y + (parentSize.y / 2 - iniSize.y / 2));
	}
	/** {@inheritDoc} */
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, true);
		layout.horizontalSpacing  = 0;
		layout.verticalSpacing    = 5;
		layout.marginTop          = 5;
		layout.marginBottom       = 0;
		layout.marginLeft         = 0;
		layout.marginRight        = 0;
		layout.marginHeight       = 5;
		layout.marginWidth        = 5;
		dialogArea.setLayout(layout);

		/** タブフォルダの生成. **/
		CTabFolder tabFolder = new CTabFolder(dialogArea, SWT.TOP | SWT.BORDER | SWT.FLAT);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		createTabs(tabFolder);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return dialogArea;
	}

	/**
	 * 完成オブジェクトのタブの生成.
	 * @param container
	 */
	private void createTabs(CTabFolder container){
		/** SQL エクスポートタブの生成. **/
		fileTab = new SqlExportTab(container, SWT.NONE);
		// connectionKey must already be set; it selects the stored export path here and, below,
		// the connection info whose version decides whether the XML tab exists.
		fileTab.loadExportPath(connectionKey);
		fileTab.setTableName(title);
		/** LOB 入力タブの生成. **/
		lobTab = new LobTabItem(container, SWT.NONE);
		lobTab.setConnectionKey(connectionKey);
		/** XML エクスポートタブの生成. **/
        CatalogConnectionBase d = settings.getConnectionInfo(connectionKey);
		// The XML tab is added only for a connected version of 9.5 or higher: 9.4 fails, while 9.5
		// and 10.0 pass. The info looked up for connectionKey must not be null at this point.
		if( (d.getConnectedMajorVersion() == 9 && d.getConnectedMinorVersion() >= 5 )
				|| d.getConnectedMajorVersion() > 9) {
			xmlTab = new XmlExportTab(container, SWT.NONE);
			xmlTab.setTableName(connectionKey);	
		}
	}

	/**
	 * ボタンを生成する.
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		/** SQL保存ボタンの生成. **/
		createButton(parent, 11, Messages2.saveSqlLabel, true);
		/** エクスポートボタンの生成. **/
		createButton(parent, IDialogConstants.OK_ID, Messages2.exportLabel, true);
		/** キャンセルボタンの生成. **/
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}
	/** {@inheritDoc} */
	protected void buttonPressed(int buttonId) {
		/** SQLの出力先指定を保存する. **/
		settings.putFilePath(connectionKey + "ExportFilePath",  fileTab.getFilePath());
		// The paths are stored under connectionKey plus a fixed suffix before the switch, so they
		// are saved whichever button is pressed, Cancel included.
		settings.putFilePath(connectionKey + "ExportLobFilePath",  lobTab.getLobPath());
		if(xmlTab != null)
			settings.putFilePath(connectionKey + "ExportXmlFilePath",  xmlTab.getFilePath());

		switch (buttonId) {
		case IDialogConstants.OK_ID: {
			// Declining the confirmation returns without closing, so the dialog stays open with
			// its inputs.
			if(!MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.exportConfirmHeader, Messages2.exportConfirmMessage))
				return;
			/** エクスポートコマンドの起動. **/
			final AdminCommandJob  job = new  AdminCommandJob("Export");
			job.selectConnection(connectionKey);
			// The job runs the same text that toString builds, which the save button also uses.
			job.setCommand(toString());
				/**
				 *  Show the job progress in a dialog as  progress service.
				 */
				 {
					// The job appears in a progress dialog only when the active part supplies a
					// progress service; otherwise it runs without one.
					IWorkbenchSiteProgressService siteService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
					if (siteService!=null) {
						siteService.showInDialog(getShell(), job);
					}
				}
			// The listener is added before schedule at the end of this case so the done event
			// cannot be missed; done runs off the UI thread, which is why all widget work is
			// wrapped in syncExec.
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					/**  exception occored in the job.  **/
					final Throwable exception  = event.getResult().getException();

					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							/**   true is error occored.   **/
							if(exception != null){
								// On failure the error is shown and the hidden dialog becomes
								// visible again, keeping its inputs for another attempt; it is not
								// closed.
								MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, Messages2.exportFailedMessage, exception);
								dialog.getShell().setVisible(true);
							}else{
								/** サーバ側にメッセージを出力する. **/
								if(fileTab.getMessagesOnServer().getSelection()){
									ResultSetSqlResult sqlResult = job.getSqlResult();
									if(sqlResult != null){
										// Takes the second column of the first result row as the
										// SQL that fetches server messages, so the result needs at
										// least one row with two columns.
										String sql = (String)((List) sqlResult.getRows().get(0)).get(1);
										if(sql != null && connectionKey != null){
											ICatalogConnectionInfo d = settings.getConnectionInfo(connectionKey);
											if(d != null && d instanceof ICatalogConnectionInfo){
												Connection cn = null;
												try {
													cn = d.getCatalogConnection();
													// The message query runs asynchronously through
													// ThreadDispatcher, and its target below builds the
													// text and only then starts the downloads, so in
													// this branch the downloads wait for the query
													// result.
													InputSqlAction  action = new InputSqlAction ();	  
													action.setSql(sql);
													action.setConnection( cn );
													action.setConnectionKey(connectionKey);
													action.setTarget(new ISqlActionTarget(){
														public void receive(ISqlAction sqlAction, Object sqlResult){
															StringBuffer strBuf = new StringBuffer();
															List rows = ((ResultSetSqlResult) sqlResult).getRows();
															for(int i=0; i < rows.size(); i++){
																List col = (List) rows.get(i);
																for(int j=0; j < col.size(); j++){
																	// Each cell becomes its own line and each row ends
																	// with an extra blank line: rows [a, b] and [c] give
																	// a, b, an empty line, c, an empty line.
																	String ms = col.get(j) +"\n";
																	strBuf.append(ms);
																}
																strBuf.append("\n");
															}
															/** MessageDialog表示. **/
															MessageDialog.openInformation(dialog.getParentShell(), Messages2.informationTitle,  Messages2.exportCompletedMessage, strBuf.toString());
															/** SQLダウンロード. **/
															FTP_Action action = fileTab.getFtpAction();
															String remotePath =fileTab.getFilePath();
															String remoteFile = fileTab.getFileName();
															String localPath = fileTab.getSchema();
															String localFile = fileTab.getTable();
															startDownload(action,remotePath, remoteFile, localPath, localFile );
															/** LOBダウンロード. **/
															action = lobTab.getFtpAction();
															remotePath =lobTab.getLobPathText();
															remoteFile = lobTab.getLobFileName();
															localPath = lobTab.getLobSize();
															localFile = lobTab.getLobDescription();
															startDownload(action,remotePath, remoteFile, localPath, localFile );
															/** XMLダウンロード. **/
															if(xmlTab != null){
																action = xmlTab.getFtpAction();
																remotePath =xmlTab.getOutputPath();
																remoteFile = xmlTab.getFileName();
																localPath = xmlTab.getSchema();
																localFile = xmlTab.getTable();
																startDownload(action,remotePath, remoteFile, localPath, localFile );
															}
														}
													});
													
											        // dispatch returns at once, so dialog.close below
											        // can run before receive does; receive therefore
											        // shows its messages on the parent shell.
											        ThreadDispatcher.async(action, "ExportErrMessage");
												}
												catch(Exception e){
													e.printStackTrace();
												}
											}
										}
									}
								}else{ 
									// Without server messages the completion notice is shown and
									// the downloads start right away.
									MessageDialog.openInformation(getShell(), Messages2.informationTitle,  Messages2.exportCompletedMessage);
									/** SQLダウンロード. **/
									FTP_Action action = fileTab.getFtpAction();
									String remotePath =fileTab.getFilePath();
									String remoteFile = fileTab.getFileName();
									String localPath = fileTab.getSchema();
									String localFile = fileTab.getTable();
									startDownload(action,remotePath, remoteFile, localPath, localFile );
									/** LOBダウンロード. **/
									action = lobTab.getFtpAction();
									remotePath =lobTab.getLobPathText();
									remoteFile = lobTab.getLobFileName();
									localPath = lobTab.getLobSize();
									localFile = lobTab.getLobDescription();
									startDownload(action,remotePath, remoteFile, localPath, localFile );
									/** XMLダウンロード. **/
									if(xmlTab != null){
										action = xmlTab.getFtpAction();
										remotePath =xmlTab.getOutputPath();
										remoteFile = xmlTab.getFileName();
										localPath = xmlTab.getSchema();
										localFile = xmlTab.getTable();
										startDownload(action,remotePath, remoteFile, localPath, localFile );
									}
								}
								// Reached on every success path, including right after the
								// asynchronous dispatch above.
								dialog.close();
							}
						}
						private void startDownload(FTP_Action action, String remotePath, String remoteFile, String localPath, String localFile ){
							// Skips the transfer unless both local path and local file name are
							// non-blank after trimming, so a tab whose local target was never
							// filled in downloads nothing.
							if(localPath != null && localPath.trim().length() > 0)
							if(localFile != null && localFile.trim().length() > 0){
								// Each call schedules its own transfer job, so the SQL, LOB and
								// XML downloads run independently and each reports its own result.
								final FtpTransferJob job = new FtpTransferJob("Download File...", FtpTransferJob.DOWNLOAD);
								IWorkbenchSiteProgressService siteService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
								if (siteService!=null) {
									siteService.showInDialog(dialog.getShell(), job);
								}

								job.setHost(action.getServer());
								job.setUser(action.getId());
								job.setPassword(action.getPassword());
								job.setPort(action.getPort());
								job.setRemoteDir(remotePath);
								job.setRemoteName(remoteFile);
								
								// The local target is localFile resolved inside the localPath
								// directory.
								File loFile = new File(localPath, localFile);
									
								job.setLocalFile(loFile);
								job.addJobChangeListener(new JobChangeAdapter() {
									public void done(IJobChangeEvent event) {
										final Throwable error = event.getResult().getException();
										Display.getDefault().syncExec(new Runnable() {
											public void run() {
												/** <br>ダウンロードエラーを表示する. **/ 
												if(error != null){
													// Messages go to the parent shell because this
													// dialog may already be closed when the transfer
													// ends.
													MessageDialog.openError(dialog.getParentShell(), Messages2.errorTitle, remoteFile +" " + Messages2.downloadFailedMessage, error);
												}else{
													MessageDialog.openInformation(dialog.getParentShell(), Messages2.informationTitle, remoteFile +" "+ Messages2.downloadCompletedMessage);
												}
											}
										});
									}
								});
								job.schedule();
							}
						}
					});
				}
			});
			// schedule returns at once; the dialog is then hidden rather than closed so the done
			// handler can show it again on error.
			job.schedule();
			/** 処理中はダイアログを隠す. **/
			dialog.getShell().setVisible(false);
			break;
		}
		case 11: {
	        // Custom id 11 comes from createButtonsForButtonBar. Because block-on-open is set,
	        // open waits until the save dialog closes, and the export dialog stays open
	        // afterwards.
	        SqlSaveDialog dialog = new SqlSaveDialog(getShell(),SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
            dialog.setDialogTitle(Messages2.saveSqlLabel);
	        dialog.setSqlText(toString());
	        dialog.setConnectionKey(connectionKey);
	        dialog.setBlockOnOpen(true);
	        dialog.setShowWorkspaceButton(false);
	        dialog.open();
			break;
		}
		default:
			super.buttonPressed(buttonId);
		}
	}

	/** {@inheritDoc} */
	public String toString(){
		// Parts are joined in this order: SQL tab export command, LOB clause, XML export command,
		// SQL tab modified-by, XML options, SQL tab options, SQL text. The XML parts are left out
		// when that tab does not exist, and any part returning empty text adds nothing.
		StringBuffer stb = new StringBuffer();
		stb.append(fileTab.buildExportCommand());
		stb.append(lobTab.describe());
		if(xmlTab != null){
			stb.append(xmlTab.buildExportCommand());
		}
		stb.append(fileTab.buildModifiedBy());
		if(xmlTab != null){
			stb.append(xmlTab.buildOptions());
		}
		stb.append(fileTab.buildOptions());
		stb.append(fileTab.getSqlText());
		return stb.toString();
	}
	
	/**
	 * タイトルをロードする.
	 * @param entry
	 */
	public void loadTitle(HashMap entry) {
		// Each key is read as a string and trimmed, then schema and name are joined with a dot: "
		// APP " and "T1" give "APP.T1", a missing schema gives "T1", and both missing give an
		// empty title.
		String schema = (String) entry.get("__SCHEMA__");
		String name  = (String) entry.get("__NAME__");
		if (schema != null)
			schema = schema.trim();
		if (name != null)
			name = name.trim();
		title = (schema != null ? schema + "." : "")
				+ (name != null ? name : "");
	}
	
	/**
	 * 選択された接続情報を返す.
	 * @return
	 */
	public String getConnectionKey(){
		return connectionKey;
	}

	public void setConnectionKey(String s) {
		connectionKey = s;
	}
	
	/**
	 * 設定された説明を返す.
	 *
	 */
	public String getDescription(){
		return description;
	}

	public void setDescription(String s) {
		description = s;
	}
	
}
