/*
 * Builds a modal tabbed dialog that assembles an export command for one table and runs it as a
 * background admin-command job. It then optionally downloads the produced files by FTP. The main,
 * LOB and, on servers at version 9.5 or later, XML tab items each supply text fragments. toString
 * joins them in a fixed order, and that same text is both shown by the command-view button and
 * sent to the job. setParamMap and setConnectionKey must be called before the dialog opens,
 * because the shell title and the tab setup read the fields they fill. When the job ends, a
 * UI-thread callback reports the result, optionally runs the SQL returned by the job to show
 * server messages, starts one FTP download per tab that has a local target, and closes the dialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.export;

import java.io.File;
import java.sql.Connection;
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

/**
 * エクスポートダイアログ
 */
public class ExportDialog extends Dialog {
    /**
     * Shared plugin singleton, used here to look up connection information and to store the file
     * paths entered in the tabs.
     */
    PluginInstance pluginInstance = PluginInstance.getInstance();
    /**
     * Holds the "schema.name" label built by setParamMap; it is used in the shell title and passed
     * to the main tab as the table name.
     */
    private String title = null;
    /**
     * Key of the connection to export from; it also prefixes the stored path keys, so key "db1"
     * stores the main path under "db1ExportFilePath".
     */
    String connectionKey = null;
    private String id = null;
    /**
     * Points to this dialog so that anonymous listener and Runnable classes below can reach it,
     * since inside them "this" means the inner object.
     */
    ExportDialog self = null;

    // 各タブアイテム
    ExportMainTabItem mainTabItem;
    /**
     * Always created together with mainTabItem in createDialogTabItem.
     */
    ExportLobTabItem lobTabItem;
    /**
     * Stays null when the connected server is older than 9.5; every use below checks for null
     * first.
     */
    ExportXmlTabItem xmlTabItem;

    /**
     * Makes the dialog primary-modal, maximizable and resizable; self is set here so the inner
     * callbacks can use it later.
     */
    public ExportDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
        self = this;
    }

    /**
     * Sets the shell title and centres the dialog on its parent, using the fixed 400x550 size
     * rather than the shell's real size.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(NLS_Constants.LABEL_EXPORT + " : " + title);

        // This size serves both as the minimum shell size and as the assumed size for centring.
        Point thisSize = new Point(400, 550);
        newShell.setMinimumSize(thisSize);

        // ダイアログを表示する位置を決定
        Point parentPoint = newShell.getParent().getLocation();
        Point parentSize = newShell.getParent().getSize();
        // For a parent at (100, 50) sized 1000x800, x = 100 + (500 - 200) = 400 and y = 50 + (400
        // - 275) = 175.
        int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
        int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
        newShell.setLocation(newLocationX, newLocationY);

    }

    /**
     * Lays out one column that holds a tab folder grabbing all spare space, then fills the folder
     * with the setting tabs.
     */
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);

        // レイアウトのセット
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

        // 各種設定をするタブフォルダの作成
        final CTabFolder tabFolder = new CTabFolder(composite, SWT.TOP | SWT.BORDER | SWT.FLAT);
        // Non-simple style with 20-pixel tabs and a border.
        tabFolder.setSimple(false);
        tabFolder.setTabHeight(20);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        ResourceFactory.applyThemeTabfolderColor(tabFolder);
        ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

        // 各種設定タブの作成
        createDialogTabItem(tabFolder);

        // The composite colour and base font are applied to the whole parent area after all tabs
        // have been built.
        ResourceFactory.applyThemeCompositeColor(parent);
        ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

        return composite;
    }

    /**
     * Creates the main and LOB tabs unconditionally and the XML tab only for new enough servers;
     * each tab receives the connection key through applidFilePath.
     */
    private void createDialogTabItem(CTabFolder tabFolder) {
        // "メイン" タブアイテム
        mainTabItem = new ExportMainTabItem(tabFolder, SWT.NONE);
        mainTabItem.applidFilePath(connectionKey);
        mainTabItem.setTableName(title);

        // "LOB"タブアイテム
        lobTabItem = new ExportLobTabItem(tabFolder, SWT.NONE);
        lobTabItem.applidFilePath(connectionKey);

        // "XML"タブアイテム (バージョン 9.5 以降のみ)
        ConnectionInfo conninfo = pluginInstance.getConnectionInfo(connectionKey);
        // Because && binds tighter than ||, this reads (major == 9 and minor >= 5) or major > 9,
        // so 9.7 and 10.1 get the XML tab but 9.1 does not.
        if (conninfo.getConnectedMajorVersion() == 9 && conninfo.getConnectedMinorVersion() >= 5 || conninfo.getConnectedMajorVersion() > 9) {
            xmlTabItem = new ExportXmlTabItem(tabFolder, SWT.NONE);
            xmlTabItem.applidFilePath(connectionKey);
        }

    }

    /**
     * ボタンバーに [コマンド表示] , [エクスポート] , [閉じる] ボタンを作成します。
     */
    protected void createButtonsForButtonBar(Composite parent) {

        // コマンド表示(Show command) ボタン
        createButton(parent, IDialogConstants.OPEN_ID, //
        NLS_Constants.LABEL_SHOW_COMMAND, true);

        // 実行(Process) ボタン
        createButton(parent, IDialogConstants.OK_ID, //
        NLS_Constants.LABEL_EXPORT, true);

        // 閉じる(Close) ボタン
        createButton(parent, IDialogConstants.CANCEL_ID, //
        NLS_Constants.BUTTON_CLOSE, false);
        // Applies the theme colour to the button bar after the three buttons exist.
        ResourceFactory.applyThemeCompositeColor(parent);
    }

    /**
     * ボタンが押下された場合の処理を実装します。 [実行(&O)] : 作成したSQL構文を実行します。 [Cancel] : このダイアログをクローズします。
     * [Show command] : 作成したSQLを表示します。
     */
    protected void buttonPressed(int buttonId) {
        // Runs for every button, Close included, storing each tab's current path under the
        // connection key plus a fixed suffix.
        pluginInstance.putFilePath(connectionKey + "ExportFilePath", mainTabItem.getServerFilePath());
        pluginInstance.putFilePath(connectionKey + "ExportLobFilePath", lobTabItem.getFilePath());
        if (xmlTabItem != null) {
            pluginInstance.putFilePath(connectionKey + "ExportXmlFilePath", xmlTabItem.getFilePath());
        }

        switch (buttonId) {
            case IDialogConstants.OK_ID: {
                // The export can run long, so it only starts after the user confirms.
                boolean execving = MessageDialog.openConfirm(//
                getShell(), NLS_Constants.DIALOG_Confirm//
                , NLS_Constants.MESSAGE_ConfirmProcessLongJob//
                , NLS_Constants.MESSAGE_ExportDialog_1);

                if (execving == true) {
                    // The job receives the same toString text that the Show command button
                    // displays.
                    Admin_CMD_Job job = new Admin_CMD_Job("Export");
                    job.setConnectionKey(connectionKey);
                    job.setCommand(toString());
                    // プログレス(バー)の設定
                    IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    // The progress dialog is tied to the active workbench part; if that part gives
                    // no progress service, the job runs without one.
                    IWorkbenchSiteProgressService siteps = win.getPartService().getActivePart().getAdapter(//
                    IWorkbenchSiteProgressService.class);

                    if (siteps != null) {
                        siteps.showInDialog(getShell(), job);
                    }

                    // done runs on the job's thread, so all UI work below is moved to the UI
                    // thread through syncExec.
                    job.addJobChangeListener(new JobChangeAdapter() {
                        public void done(IJobChangeEvent event) {
                            IStatus status = event.getResult();
                            final Throwable t = status.getException();
                            Display.getDefault().syncExec(new Runnable() {

                                public void run() {
                                    // On failure the error is shown and the dialog, hidden when
                                    // the job was scheduled, becomes visible again so the settings
                                    // can be changed; the dialog is not closed in this case.
                                    if (t != null) {
                                        MessageDialog.openError(getShell()//
                                        , NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Export_Error, t);
                                        self.getShell().setVisible(true);

                                    } else {

                                        // With the "message on server" option selected, the job's
                                        // result is expected to carry SQL that reads the
                                        // server-side messages.
                                        if (mainTabItem.getMessageOnSvrBtn().getSelection()) {

                                            ResultSetSqlResult result = job.getSqlResult();
                                            if (result != null) {

                                                // The SQL text is taken from the first row, second
                                                // column (index 1) of the job's result.
                                                List row = (List) result.getRows().get(0);
                                                String sql = (String) row.get(1);

                                                if (sql != null && connectionKey != null) {
                                                    ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
                                                    Connection conn = null;
                                                    // Only catalog-capable connections can run the
                                                    // message query; for other connections nothing is
                                                    // shown and no download starts in this branch.
                                                    if (connInfo != null && ((connInfo instanceof ICatalogConnectionInfo))) {
                                                        try {
                                                            conn = (((ICatalogConnectionInfo) connInfo).getCatalogConnection());
                                                            InputSqlAction action = new InputSqlAction();
                                                            action.setSql(sql);
                                                            action.setConnection(conn);
                                                            action.setConnectionKey(connectionKey);
                                                            action.setTarget(new ISqlActionTarget() {

                                                                // Called with the query result, it lists every
                                                                // column value on its own line and ends each row
                                                                // with a blank line; two rows (a, b) and (c, d) give
                                                                // "a\nb\n\nc\nd\n\n".
                                                                public void receive(ISqlAction action, Object object) {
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
                                                                    // The message text is shown first, and then each
                                                                    // tab's files are downloaded, XML only when that tab
                                                                    // exists.
                                                                    MessageDialog.openInformation(//
                                                                    self.getParentShell(), //
                                                                    NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_Export_Completed, sb.toString());
                                                                    FTP_Action ftpAction;
                                                                    String serverFilePath;
                                                                    String serverFileName;
                                                                    String localFilePath;
                                                                    String localFileName;

                                                                    ftpAction = mainTabItem.getFtpAction();
                                                                    serverFilePath = mainTabItem.getServerFilePath();
                                                                    serverFileName = mainTabItem.getServerFileName();
                                                                    localFilePath = mainTabItem.getLocalFilePath();
                                                                    localFileName = mainTabItem.getLocalFileName();
                                                                    getFileToLocalUsingFTP(ftpAction, serverFilePath, serverFileName, localFilePath, localFileName);

                                                                    ftpAction = lobTabItem.getFtpAction();
                                                                    serverFilePath = lobTabItem.getServerFilePath();
                                                                    serverFileName = lobTabItem.getServerFileName();
                                                                    localFilePath = lobTabItem.getLocalFilePath();
                                                                    localFileName = lobTabItem.getLocalFileName();
                                                                    getFileToLocalUsingFTP(ftpAction, serverFilePath, serverFileName, localFilePath, localFileName);

                                                                    if (xmlTabItem != null) {
                                                                        ftpAction = xmlTabItem.getFtpAction();
                                                                        serverFilePath = xmlTabItem.getServerFilePath();
                                                                        serverFileName = xmlTabItem.getServerFileName();
                                                                        localFilePath = xmlTabItem.getLocalFilePath();
                                                                        localFileName = xmlTabItem.getLocalFileName();
                                                                        getFileToLocalUsingFTP(ftpAction, serverFilePath, serverFileName, localFilePath, localFileName);
                                                                    }

                                                                }
                                                            });
                                                            // The query runs asynchronously, so receive and its
                                                            // downloads happen later, while the dialog is closed
                                                            // at once below.
                                                            ThreadDispatcher.async(action, "ExportErrMessage");

                                                        } catch (Exception e) {
                                                            // A failure while setting up the query is only
                                                            // printed, and the dialog still closes afterwards.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                            }

                                        } else {
                                            // Without the server-message option, the plain
                                            // completion message is shown and the downloads start
                                            // right away.
                                            MessageDialog.openInformation(//
                                            getShell(), //
                                            NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_Export_Completed);
                                            FTP_Action ftpAction;
                                            String serverFilePath;
                                            String serverFileName;
                                            String localFilePath;
                                            String localFileName;

                                            ftpAction = mainTabItem.getFtpAction();
                                            serverFilePath = mainTabItem.getServerFilePath();
                                            serverFileName = mainTabItem.getServerFileName();
                                            localFilePath = mainTabItem.getLocalFilePath();
                                            localFileName = mainTabItem.getLocalFileName();
                                            getFileToLocalUsingFTP(ftpAction, serverFilePath, serverFileName, localFilePath, localFileName);

                                            ftpAction = lobTabItem.getFtpAction();
                                            serverFilePath = lobTabItem.getServerFilePath();
                                            serverFileName = lobTabItem.getServerFileName();
                                            localFilePath = lobTabItem.getLocalFilePath();
                                            localFileName = lobTabItem.getLocalFileName();
                                            getFileToLocalUsingFTP(ftpAction, serverFilePath, serverFileName, localFilePath, localFileName);

                                            if (xmlTabItem != null) {
                                                ftpAction = xmlTabItem.getFtpAction();
                                                serverFilePath = xmlTabItem.getServerFilePath();
                                                serverFileName = xmlTabItem.getServerFileName();
                                                localFilePath = xmlTabItem.getLocalFilePath();
                                                localFileName = xmlTabItem.getLocalFileName();
                                                getFileToLocalUsingFTP(ftpAction, serverFilePath, serverFileName, localFilePath, localFileName);
                                            }
                                        }
                                        // Reached only after a successful job, whichever message
                                        // branch ran.
                                        self.close();
                                    }
                                }

                                // Starts an FTP download only when both the local directory and
                                // the local file name are non-blank. Connection details come from
                                // the tab's FTP_Action, the server side from the tab's directory
                                // and name, and the local target is File(localFilePath,
                                // localFileName).
                                final void getFileToLocalUsingFTP(FTP_Action ftpAction, String serverFilePath, String serverFileName, String localFilePath, String localFileName) {
                                    if (localFilePath != null && localFilePath.trim().length() > 0 && localFileName != null) {
                                        if (localFileName.trim().length() > 0) {
                                            FTP_Job job = new FTP_Job("Download File...", FTP_Job.GET_FILE);

                                            IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                            IWorkbenchSiteProgressService siteps = win.getPartService().getActivePart().getAdapter(//
                                            IWorkbenchSiteProgressService.class);
                                            if (siteps != null) {
                                                // The download's progress dialog is parented to this
                                                // export dialog's shell when a progress service is
                                                // available.
                                                siteps.showInDialog(self.getShell(), job);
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
                                                public void done(IJobChangeEvent event) {
                                                    IStatus status = event.getResult();
                                                    final Throwable t = status.getException();

                                                    Display.getDefault().syncExec(new Runnable() {

                                                        public void run() {
                                                            // Both the error and the success message name the
                                                            // server file, so several parallel downloads can be
                                                            // told apart.
                                                            if (t != null) {
                                                                MessageDialog.openError(self.getParentShell(), NLS_Constants.LABEL_Error
                                                                //
                                                                , serverFileName + " " + NLS_Constants.MESSAGE_file_download_error, t);

                                                            } else {

                                                                MessageDialog.openInformation(//
                                                                self.getParentShell(), //
                                                                NLS_Constants.LABEL_COMPLETED, serverFileName + " " + NLS_Constants.MESSAGE_file_download_Completed);

                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            // Each download is its own job, so the main, LOB and
                                            // XML transfers run independently and report
                                            // separately.
                                            job.schedule();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // The dialog is hidden while the job runs; the failure branch above makes it
                    // visible again.
                    job.schedule();
                    // Hiding instead of closing keeps the tab widgets alive for the completion
                    // callback, which reads them.
                    self.getShell().setVisible(false);
                }
                break;
            }
            case IDialogConstants.OPEN_ID: {
                // Shows the command text in a blocking modal viewer with the Explain button turned
                // off.
                SQLViewDialog dialog = new SQLViewDialog(getShell(), //
                SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
                dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
                dialog.setTextString(this.toString());
                dialog.setConnectionKey(this.connectionKey);
                dialog.setBlockOnOpen(true);
                dialog.setShowExplainButton(false);
                dialog.open();
                break;
            }
            default: {
                // Close (CANCEL_ID) reaches this path, and the base class closes the dialog.
                super.buttonPressed(buttonId);
                break;
            }
        }
    }

    /**
     * Builds the command in a fixed order: main file part, LOB file part, XML file part,
     * modifiers, XML schema-saving part, options, then the statement. No separators are added
     * here, so each fragment supplies its own spacing.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(mainTabItem.getFileString());
        sb.append(lobTabItem.getLobFileString());
        if (xmlTabItem != null) {
            sb.append(xmlTabItem.getXmlFileString());

        }
        sb.append(mainTabItem.getModifiedString());
        if (xmlTabItem != null) {
            sb.append(xmlTabItem.getXmlSaveSchemaString());
        }
        sb.append(mainTabItem.getOptionString());
        sb.append(mainTabItem.getStatementString());
        return sb.toString();
    }

    /**
     * 引数で指定されたスキーマ名、テーブル名からタイトルをセットします。
     * 
     * @param parameterMap
     */
    public void setParamMap(HashMap parameterMap) {
        // Reads the "__SCHEMA__" and "__NAME__" entries; with " S1 " and "T1" the title is
        // "S1.T1", with no schema it is "T1", and with neither it is "".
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

    /**
     * @return connectionKey
     */
    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * @param connectionKey
     *            セットする connectionKey
     */
    public void setConnectionKey(String connectionKey) {
        // Must be called before open, since createDialogTabItem looks up the connection by this
        // key.
        this.connectionKey = connectionKey;
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            セットする id
     */
    public void setId(String id) {
        this.id = id;
    }

}
