/*
 * Builds the "LOB" page of a tab folder. It has a group where the user enters a server-side
 * directory and file name for LOB data, and a read-only group that shows where the chosen file
 * lands locally. The FTP button opens a file dialog filled in from the current fields. On OK it
 * writes all four fields back, keeps the dialog's FTP_Action and remembers the local directory for
 * next time. Callers then read the trimmed field values, the FTP_Action and getLobFileString,
 * which turns the server path and name into a LOBS FROM clause.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Every widget field is assigned during the constructor, so the getters work only after
 * construction and only while the widgets are not disposed, since SWT throws on access to a
 * disposed widget.
 */
public class ImportLobTabItem extends CTabItem{
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // widgets
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // server info
    private Text                  serverFilePathText               = null;
    /**
     * The FTP listener reads this field twice: once as the server file name and once as the
     * default local file name.
     */
    private Text                  serverFileNameText               = null;

    // local info
    private Text                  localFilePathText                = null;
    /**
     * The local fields are filled only from the FTP dialog, and the user cannot type into them.
     */
    private Text                  localFileNameText                = null;

    // action info
    private FTP_Action                ftpAction                          = null;

    // Constructor ...
    public ImportLobTabItem(CTabFolder parent, int style){
        super(parent, style);
        this.setText("LOB");
        this.setToolTipText("LOB");

        // The page is parented to the folder rather than to this item, because CTabItem.setControl
        // accepts only a control whose parent is the item's folder.
        Composite tabPageComp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        tabPageComp.setLayout(gridLayout);
        tabPageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // create parts!
        createLobInfo(tabPageComp);
        // The local group is created after the server group, so it sits below it in the one-column
        // layout. The FTP listener created earlier refers to the local fields, which works because
        // it runs only on a later click.
        createLocalFileInfo(tabPageComp);

        this.setControl(tabPageComp);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Create APIs ...
    // ////////////////////////////////////////////////////////////////////////////////////////////
    private void createLobInfo(Composite parent){
        // Two-column grid, with labels on the left and inputs on the right.
        Group fileInfo = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(fileInfo, "BASE_TEXT_FONT");
        fileInfo.setText(NLS_Constants.GROUP_Server_Lob_File_Info);
        fileInfo.setLayout(new GridLayout(2, false));
        fileInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // File Path
        CLabel filePathLabel = new CLabel(fileInfo, SWT.SHADOW_NONE);
        filePathLabel.setText(NLS_Constants.LABEL_File_Path);
        ResourceFactory.applyFont(filePathLabel, "BASE_TEXT_FONT");

        // filepath text & FTP button
        Composite filePathComposite = new Composite(fileInfo, SWT.NONE);
        // Zero margins let the nested row of path field plus button line up with the file name
        // field below it in the outer grid.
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
                // The dialog is seeded from whatever is typed now, so browsing starts at the
                // current server path and name.
                FTP_TEST_Dialog dialog = new FTP_TEST_Dialog(serverFilePathText.getShell());
                dialog.setDisplayFolderOnly(false);
                dialog.setServerFilePath(serverFilePathText.getText());
                dialog.setServerFileName(serverFileNameText.getText());

                // The local directory is read from the plugin store under a fixed key that the
                // main tab also uses, so the last directory picked in either tab is offered again.
                // The local name defaults to the server name.
                String savedLocalFilePath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
                dialog.setLocalFilePath(savedLocalFilePath);
                dialog.setLocalFileName(serverFileNameText.getText());

                // Only OK changes state. On cancel, the four fields and ftpAction keep their
                // previous values.
                if (dialog.open() == Window.OK) {
                    serverFilePathText.setText(dialog.getServerFilePath());
                    serverFileNameText.setText(dialog.getServerFileName());
                    localFilePathText.setText(dialog.getLocalFilePath());
                    localFileNameText.setText(dialog.getLocalFileName());
                    ftpAction = dialog.getFtpAction();
                    // This is stored after the fields are updated, so the next opening of the
                    // dialog, here or in the main tab, starts from this directory.
                    PluginInstance.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalFilePath());
                }
            }
        });

        // File Name
        CLabel fileNameLabel = new CLabel(fileInfo, SWT.SHADOW_NONE);
        fileNameLabel.setText(NLS_Constants.LABEL_File_Name);
        ResourceFactory.applyFont(fileNameLabel, "BASE_TEXT_FONT");

        // Created after the button's listener, which reads this field only when clicked.
        serverFileNameText = new Text(fileInfo, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(serverFileNameText, "BASE_TEXT_FONT");
        GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        serverFileNameText.setLayoutData(gridData_2);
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
        ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
        GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        localFileNameText.setLayoutData(gridData_2);

        localFileNameText.setEnabled(false);
        localFileNameText.setEditable(false);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Public APIs ...
    // ////////////////////////////////////////////////////////////////////////////////////////////
    public void applidFilePath(String connectionKey){
    }

    /**
     * Returns "LOBS FROM <dir>/<name> " with a trailing space, or an empty string when either
     * trimmed field is blank. A slash is added only if the path does not already end with one. For
     * example, "/home/db2" with "a.lob" gives "LOBS FROM /home/db2/a.lob ", and "/" with "a.lob"
     * gives "LOBS FROM /a.lob ". A path with no slash at all also gets one, because lastIndexOf
     * then returns -1.
     */
    public String getLobFileString(){
        StringBuffer buffer = new StringBuffer();

        if( serverFilePathText.getText().trim().length() > 0 && serverFileNameText.getText().trim().length() > 0 ){
            buffer.append("LOBS FROM ");

            String op = serverFilePathText.getText().trim();
            buffer.append(op);
            int filePathLen = op.length();
            if( op.lastIndexOf("/") != (filePathLen -1) ){
                buffer.append("/");
            }
            buffer.append(serverFileNameText.getText().trim() + " ");
        }
        return buffer.toString();
    }

    /**
     * Every getter returns trimmed text, so spaces typed at either end never reach callers.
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
