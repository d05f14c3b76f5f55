/*
 * Builds the main page of an import dialog and turns its inputs into pieces of an IMPORT
 * statement. The page holds a server file group with an FTP browse button and a read-only local
 * file group. It also has an operation group whose lower part swaps between a table composite and
 * a hierarchy composite, and an options group. The FTP flow matches the LOB tab and shares its
 * remembered local directory. Callers fetch the clause pieces one at a time; the file, MODIFIED
 * BY, access-mode and COMMITCOUNT pieces each end with a space when non-empty, so they can be
 * joined directly.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Import;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * The four create methods fill the widget fields in constructor order. Listeners may refer to
 * fields from a later create method because they run only on user selection.
 */
public class ImportMainTabItem extends CTabItem{
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // widgets
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // server info
    private Text                   serverFilePathText                 = null;
    private Text                   serverFileNameText                 = null;
    /**
     * Read-only choice of DEL, IXF, ASC or WSF, defaulting to DEL. Its text becomes the OF part of
     * getFileString.
     */
    private Combo                  fileTypeCombo                      = null;
    /**
     * Its text starts getOperateString, and its selection decides which items useAccessCombo
     * offers.
     */
    private Combo                  operateCombo                       = null;

    // table information
    private ImportTableComposite      tableComposite                     = null;
    /**
     * At most one of these two composites is live at a time; the other is null. getOperateString
     * checks the table composite first.
     */
    private ImportHierarchyComposite  hierarchyComposite                 = null;

    // options
    private Text                   modifiedByText                     = null;
    /**
     * Holds either three items (no choice, NO ACCESS, WRITE ACCESS) or two (no choice, NO ACCESS).
     * The operation listener uses the item count to tell which set is loaded, so nothing else
     * should change its items.
     */
    private Combo                  useAccessCombo                     = null;
    /**
     * Editable, unlike the other combos, so a value can be typed instead of picking a listed item.
     */
    private Combo                  commitCntCombo                     = null;
    /**
     * First item of both option combos. The getters emit nothing while it is selected, so no real
     * option may have this text.
     */
    private String                 noChoice                           = "(No Choice)";

    // table information
    private String                 tableName                          = null;

    // local info
    private Text                   localFilePathText                  = null;
    /**
     * Written only by the FTP dialog's OK path.
     */
    private Text                   localFileNameText                  = null;

    // action info
    private FTP_Action                ftpAction                          = null;

    // Constructor ...
    public ImportMainTabItem(CTabFolder parent, int style){
        super(parent, style);
        this.setText(NLS_Constants.DIALOG_Main);
        this.setToolTipText(NLS_Constants.DIALOG_Main);

        // Parented to the folder itself, as CTabItem.setControl requires.
        Composite tabPageComp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        tabPageComp.setLayout(gridLayout);
        tabPageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // create parts!
        createServerFileInfo(tabPageComp);
        createLocalFileInfo(tabPageComp);
        // The operation group comes before the options group, but its listener uses useAccessCombo
        // from the options group; that happens only on a later selection, after both exist.
        createOperate(tabPageComp);
        createOptionInfo(tabPageComp);
        this.setControl(tabPageComp);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Create APIs ...
    // ////////////////////////////////////////////////////////////////////////////////////////////
    private void createServerFileInfo(Composite parent){
        Group fileInfo = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(fileInfo, "BASE_TEXT_FONT");
        fileInfo.setText(NLS_Constants.GROUP_Server_File_Info);
        fileInfo.setLayout(new GridLayout(2, false));
        fileInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // ////////////////////////////////////////////////////////////////////
        // File Path
        // ////////////////////////////////////////////////////////////////////
        CLabel filePathLabel = new CLabel(fileInfo, SWT.SHADOW_NONE);
        filePathLabel.setText(NLS_Constants.LABEL_File_Path);
        ResourceFactory.applyFont(filePathLabel, "BASE_TEXT_FONT");

        // filepath text & FTP button
        Composite filePathComposite = new Composite(fileInfo, SWT.NONE);
        // Zero margins keep the nested path-plus-button row aligned with the other fields in the
        // outer grid.
        GridLayout sub = new GridLayout(2, false);
        sub.marginWidth = 0;
        sub.marginHeight = 0;
        filePathComposite.setLayout(sub);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        filePathComposite.setLayoutData(gridData);

        // file path text box
        serverFilePathText = new Text(filePathComposite, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(serverFilePathText, "BASE_TEXT_FONT");
        GridData gridData_0 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        serverFilePathText.setLayoutData(gridData_0);

        // FTP button
        final Button ftpButton = new Button(filePathComposite, SWT.NONE);
        ftpButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
        ftpButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
        ftpButton.setToolTipText(NLS_Constants.TEXT_FTP_FileBrowser);
        ftpButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                // The dialog is seeded from the current server path and name, so browsing starts
                // where the user already is.
                FTP_TEST_Dialog dialog = new FTP_TEST_Dialog(serverFilePathText.getShell());
                dialog.setDisplayFolderOnly(false);
                dialog.setServerFilePath(serverFilePathText.getText());
                dialog.setServerFileName(serverFileNameText.getText());

                // Uses the same plugin key as the LOB tab, so both tabs share the last local
                // directory.
                String savedLocalFilePath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
                dialog.setLocalFilePath(savedLocalFilePath);
                dialog.setLocalFileName(serverFileNameText.getText());

                // Only OK copies the dialog's four values and its FTP_Action back. Cancel leaves
                // everything as it was, and ftpAction stays null until the first OK.
                if (dialog.open() == Window.OK) {
                    serverFilePathText.setText(dialog.getServerFilePath());
                    serverFileNameText.setText(dialog.getServerFileName());
                    localFilePathText.setText(dialog.getLocalFilePath());
                    localFileNameText.setText(dialog.getLocalFileName());
                    ftpAction = dialog.getFtpAction();
                    PluginInstance.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalFilePath());
                }
            }
        });

        // ////////////////////////////////////////////////////////////////////
        // File Name
        // ////////////////////////////////////////////////////////////////////
        CLabel fileNameLabel = new CLabel(fileInfo, SWT.SHADOW_NONE);
        fileNameLabel.setText(NLS_Constants.LABEL_File_Name);
        ResourceFactory.applyFont(fileNameLabel, "BASE_TEXT_FONT");

        serverFileNameText = new Text(fileInfo, SWT.SINGLE | SWT.BORDER);
        GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        serverFileNameText.setLayoutData(gridData_2);

        // ////////////////////////////////////////////////////////////////////
        // File Type
        // ////////////////////////////////////////////////////////////////////
        CLabel fileTypeLabel = new CLabel(fileInfo, SWT.SHADOW_NONE);
        fileTypeLabel.setText(NLS_Constants.LABEL_File_Type);
        ResourceFactory.applyFont(fileTypeLabel, "BASE_TEXT_FONT");

        // READ_ONLY limits the value to the four listed formats, and select(0) makes DEL the
        // default.
        fileTypeCombo = new Combo(fileInfo, SWT.FLAT | SWT.READ_ONLY);
        ResourceFactory.applyFont(fileInfo, "BASE_TEXT_FONT");
        fileTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fileTypeCombo.add("DEL");
        fileTypeCombo.add("IXF");
        fileTypeCombo.add("ASC");
        fileTypeCombo.add("WSF");
        fileTypeCombo.select(0);
    }

    private void createLocalFileInfo(Composite parent){
        Group local = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(local, "BASE_TEXT_FONT");
        local.setText(NLS_Constants.GROUP_Local_File_Info);
        local.setLayout(new GridLayout(2, false));
        local.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // ////////////////////////////////////////////////////////////////////
        // File Path
        // ////////////////////////////////////////////////////////////////////
        CLabel filePathLabel = new CLabel(local, SWT.SHADOW_NONE);
        filePathLabel.setText(NLS_Constants.LABEL_File_Path + " ");
        ResourceFactory.applyFont(filePathLabel, "BASE_TEXT_FONT");

        localFilePathText = new Text(local, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(localFilePathText, "BASE_TEXT_FONT");
        GridData gridData_0 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        localFilePathText.setLayoutData(gridData_0);

        // Disabled and not editable, so these fields show only what the FTP dialog wrote back.
        localFilePathText.setEnabled(false);
        localFilePathText.setEditable(false);

        // ////////////////////////////////////////////////////////////////////
        // File Name
        // ////////////////////////////////////////////////////////////////////
        CLabel fileNameLabel = new CLabel(local, SWT.SHADOW_NONE);
        fileNameLabel.setText(NLS_Constants.LABEL_File_Name + " ");
        ResourceFactory.applyFont(fileNameLabel, "BASE_TEXT_FONT");

        localFileNameText = new Text(local, SWT.SINGLE | SWT.BORDER);
        GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        localFileNameText.setLayoutData(gridData_2);

        localFileNameText.setEnabled(false);
        localFileNameText.setEditable(false);
    }

    /**
     * Two-column group with the operation combo and the mode combo side by side. The target
     * composite is the third child, so it wraps onto the next grid row.
     */
    private void createOperate(Composite parent){
        Group operate = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(operate, "BASE_TEXT_FONT");
        operate.setText(NLS_Constants.LABEL_OPTION);
        operate.setLayout(new GridLayout(2, false));
        operate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // combo
        operateCombo = new Combo(operate, SWT.FLAT | SWT.READ_ONLY);
        ResourceFactory.applyFont(operateCombo, "BASE_TEXT_FONT");
        operateCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        operateCombo.add("INSERT");
        operateCombo.add("INSERT_UPDATE");
        operateCombo.add("REPLACE");
        operateCombo.add("REPLACE_CREATE");
        operateCombo.select(0);
        operateCombo.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                super.widgetSelected(e);
                Combo combo = (Combo) e.getSource();
                String selectedOperation = combo.getText();

                // change combo for Access-Mode option ...
                if( (selectedOperation.equals("REPLACE") || selectedOperation.equals("REPLACE_CREATE")) && useAccessCombo.getItemCount() == 3 ){
                    useAccessCombo.removeAll();
                    useAccessCombo.add(noChoice);
                    useAccessCombo.add("ALLOW NO ACCESS");
                    useAccessCombo.select(0);
                }else if( (selectedOperation.equals("INSERT") || selectedOperation.equals("INSERT_UPDATE")) && useAccessCombo.getItemCount() == 2 ){
                    useAccessCombo.removeAll();
                    useAccessCombo.add(noChoice);
                    useAccessCombo.add("ALLOW NO ACCESS");
                    useAccessCombo.add("ALLOW WRITE ACCESS");
                    useAccessCombo.select(0);
                }
            }
        });

        // combo: it displays the table-name composite or hierarchy-description composite.
        final Combo operateModeCombo = new Combo(operate, SWT.FLAT | SWT.READ_ONLY);
        ResourceFactory.applyFont(operateModeCombo, "BASE_TEXT_FONT");
        operateModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        operateModeCombo.add("table-name");
        operateModeCombo.add("hierarchy description");
        operateModeCombo.select(0);
        operateModeCombo.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                super.widgetSelected(e);

                Combo combo = (Combo) e.getSource();
                // Switching to table-name disposes any hierarchy composite and builds a new table
                // composite. The new one is given the cached tableName because the disposed one
                // cannot be reused.
                if( combo.getText().equals("table-name") ){
                    if( hierarchyComposite != null && hierarchyComposite.isDisposed() == false ){
                        hierarchyComposite.dispose();
                        hierarchyComposite = null;
                    }
                    // The null-or-disposed checks stop a repeated selection of the current mode
                    // from adding a second composite.
                    if( tableComposite == null || tableComposite.isDisposed() ){
                        tableComposite = new ImportTableComposite(operate, SWT.NONE);
                        tableComposite.setTableName(tableName);
                    }
                }else if( combo.getText().equals("hierarchy description") ){
                    if( tableComposite != null && tableComposite.isDisposed() == false ){
                        tableComposite.dispose();
                        tableComposite = null;
                    }
                    // The hierarchy composite is created without any table name.
                    if( hierarchyComposite == null || hierarchyComposite.isDisposed() ){
                        hierarchyComposite = new ImportHierarchyComposite(operate, SWT.NONE);
                    }
                }
                // Relayout is needed because children were disposed and added after the group was
                // first laid out. The new composite is appended as the group's last child.
                operate.layout();
            }
        });

        // insert table or ...
        tableComposite = new ImportTableComposite(operate, SWT.NONE);
    }

    /**
     * Zero margins let the option rows sit flush with the group's border.
     */
    private void createOptionInfo(Composite parent){
        Group option = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(option, "BASE_TEXT_FONT");
        option.setText(NLS_Constants.LABEL_OPTION);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        option.setLayout(layout);
        option.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // modified by
        CLabel modifedByLabel = new CLabel(option, SWT.SHADOW_NONE);
        modifedByLabel.setText("MODIFIED BY");
        ResourceFactory.applyFont(modifedByLabel, "BASE_TEXT_FONT");
        modifiedByText = new Text(option, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(modifiedByText, "BASE_TEXT_FONT");
        modifiedByText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // use access mode
        CLabel useAccessLabel = new CLabel(option, SWT.SHADOW_NONE);
        useAccessLabel.setText("ACCESS MODE");
        ResourceFactory.applyFont(useAccessLabel, "BASE_TEXT_FONT");
        useAccessCombo = new Combo(option, SWT.FLAT | SWT.READ_ONLY);
        ResourceFactory.applyFont(useAccessCombo, "BASE_TEXT_FONT");
        useAccessCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        useAccessCombo.add(noChoice);
        useAccessCombo.add("ALLOW NO ACCESS");
        useAccessCombo.add("ALLOW WRITE ACCESS");
        useAccessCombo.select(0);

        // commit count
        CLabel commitCntLabel = new CLabel(option, SWT.SHADOW_NONE);
        commitCntLabel.setText("COMMITCOUNT");
        ResourceFactory.applyFont(commitCntLabel, "BASE_TEXT_FONT");
        commitCntCombo = new Combo(option, SWT.FLAT | SWT.BORDER);
        ResourceFactory.applyFont(commitCntCombo, "BASE_TEXT_FONT");
        commitCntCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        commitCntCombo.add(noChoice);
        commitCntCombo.add("n");
        commitCntCombo.add("AUTOMATIC");
        commitCntCombo.select(0);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Public APIs ...
    // ////////////////////////////////////////////////////////////////////////////////////////////
    public void applidFilePath(String connectionKey){
        // The saved server path is looked up under the connection key plus "ImportFilePath"; for
        // example, key "DB1" reads "DB1ImportFilePath". When nothing is saved, the field falls
        // back to "/".
        String savedFilePath = PluginInstance.getInstance().getFilePath(connectionKey + "ImportFilePath");
        if( savedFilePath != null ){
            serverFilePathText.setText(savedFilePath);
        }else{
            serverFilePathText.setText("/");
        }
    }

    public String getFilePath(){
        return serverFilePathText.getText().trim();
    }

    /**
     * The name is cached so that a table composite rebuilt after a mode switch receives it again.
     */
    public void setTableName(String tableName){
        this.tableName = tableName;
        tableComposite.setTableName(tableName);
    }

    /**
     * Adds the listener alongside any existing ones rather than replacing them, so the owner can
     * react when the file format changes.
     */
    public void setFileTypeComboSelectionListener(SelectionListener listener){
        fileTypeCombo.addSelectionListener(listener);
    }

    /**
     * Always starts with "IMPORT ", and adds the FROM part only when the trimmed server path is
     * non-blank. Path "/tmp", name "t.del" and type DEL give "IMPORT FROM /tmp/t.del OF DEL ".
     * Path "/" gives "IMPORT FROM /t.del OF DEL ", and a blank path gives just "IMPORT ". The file
     * name is not checked, so a blank name yields "FROM /tmp/ OF DEL ".
     */
    public String getFileString(){
        StringBuffer buffer = new StringBuffer();

        buffer.append("IMPORT ");

        String op = serverFilePathText.getText().trim();
        if( op.length() > 0 ){
            buffer.append("FROM ");
            buffer.append(op);
            int filePathLen = op.length();
            if( op.lastIndexOf("/") != (filePathLen -1) ){
                buffer.append("/");
            }
            buffer.append(serverFileNameText.getText().trim() + " ");
            buffer.append("OF " + fileTypeCombo.getText() + " ");
        }
        return buffer.toString();
    }

    public String getModifiedString(){
        StringBuffer buffer = new StringBuffer();
        // Emptiness is tested on the trimmed text, but the text is appended as typed; "nochardel"
        // gives "MODIFIED BY nochardel ".
        if( modifiedByText.getText().trim().length() > 0 ){
            buffer.append("MODIFIED BY " + modifiedByText.getText() + " ");
        }
        return buffer.toString();
    }

    /**
     * Returns the selected access option plus a space, or an empty string while no choice is
     * selected. The value is always a String even though the return type is Object.
     */
    public Object getAccessModeString(){
        StringBuffer buffer = new StringBuffer();

        if( useAccessCombo.getText().equals(noChoice) == false){
            buffer.append( useAccessCombo.getText() + " ");
        }

        return buffer.toString();
    }

    public String getCommitCntString(){
        StringBuffer buffer = new StringBuffer();

        // Because the combo is editable, the text may be a listed item or a typed value. Typing
        // 1000 gives "COMMITCOUNT 1000 ", and any text other than no choice, even blank, emits the
        // keyword.
        if( commitCntCombo.getText().equals(noChoice) == false ){
            buffer.append("COMMITCOUNT ");
            buffer.append(commitCntCombo.getText() + " ");
        }
        return buffer.toString();
    }

    /**
     * Starts with the operation followed by " INTO ", then appends the string form of whichever
     * target composite is live, checking the table composite first. If neither is live, only "<op>
     * INTO " is returned.
     */
    public String getOperateString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(operateCombo.getText() + " INTO ");

        if( tableComposite != null && tableComposite.isDisposed() == false ){
            buffer.append(tableComposite.toString());
        }else if( hierarchyComposite != null && hierarchyComposite.isDisposed() == false ){
            buffer.append(hierarchyComposite.toString());
        }
        return buffer.toString();
    }


    /**
     * Returns the same value as getFilePath. Like the other getters, it trims the field text.
     */
    public String getServerFilePath(){
        return serverFilePathText.getText().trim();
    }

    public String getServerFileName(){
        return serverFileNameText.getText().trim();
    }

    public String getLocalFilePath(){
        return localFilePathText.getText().trim();
    }

    public String getLocalFileName(){
        return localFileNameText.getText().trim();
    }

    /**
     * Null until the FTP dialog has been closed with OK at least once.
     */
    public FTP_Action getFtpAction(){
        return ftpAction;
    }
}
