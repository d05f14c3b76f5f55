/*
 * Builds the "LOB" tab of a DB2 LUW export dialog, where the user sets the server-side LOB file
 * path and file name. A toolbar-style button opens an FTP file dialog that fills the server fields
 * and the read-only local fields, and keeps that dialog's FTP action. The constructor builds all
 * widgets, so the getters are only usable after it returns. getLobFileString turns the server
 * fields into the LOB clauses of an EXPORT command, and the other getters hand the raw values to
 * the owning dialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.export;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.dialogs.Dialog;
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

public class ExportLobTabItem extends CTabItem {


    /**
     * Server-side LOB location; the FTP dialog can overwrite both fields, and the user can also
     * type into them.
     */
    private Text lobFilePathText = null;
    private Text lobFileNameText = null;

    /**
     * Local copy location, written only by the FTP dialog's OK result because both fields are
     * disabled and not editable.
     */
    private Text localFilePathText = null;
    private Text localFileNameText = null;
    
    /**
     * Stays null until the FTP dialog is closed with OK, so callers of getFtpAction must handle
     * null.
     */
    private FTP_Action ftpAction = null;
    
    public ExportLobTabItem(CTabFolder parent, int style) {
        super(parent, style);
        this.setText("LOB");
        this.setToolTipText("LOB");

        // The content composite is a child of the tab folder, not of this item, because a CTabItem
        // is not a Composite; setControl below links it to this tab.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        
        createLobInfo(composite);
        createLocalFileInfo(composite);
        
        
        
        // Without setControl, selecting the tab would show nothing, since the composite is not
        // otherwise tied to this item.
        this.setControl(composite);
    }

    
    /**
     * Lays out a two-column group: a label, then a path text with an FTP browse button packed into
     * a nested zero-margin composite, then a label and the file name text.
     */
    private void createLobInfo(final Composite composite) {
        Group serverGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(serverGroup, "BASE_TEXT_FONT");
        serverGroup.setText(NLS_Constants.GROUP_Server_Lob_File_Info);
        serverGroup.setLayout(new GridLayout(2, false));
        serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        CLabel label = new CLabel(serverGroup, SWT.SHADOW_NONE);
        label.setText("LOB File Path ");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        Composite pathComposite = new Composite(serverGroup, SWT.NONE);
        GridLayout pathGridLayout = new GridLayout(2, false);
        pathGridLayout.marginWidth = 0;
        pathGridLayout.marginHeight = 0;
        pathComposite.setLayout(pathGridLayout);
        GridData pathGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pathComposite.setLayoutData(pathGridData);

        lobFilePathText = new Text(pathComposite, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(lobFilePathText, "BASE_TEXT_FONT");
        lobFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Gives the path field initial keyboard focus when the dialog opens.
        lobFilePathText.setFocus();

        Button selectButton = new Button(pathComposite, SWT.NONE);
        selectButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
        selectButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
        selectButton.setToolTipText(NLS_Constants.TEXT_FTP_FileBrowser);
        // The listener reads lobFileNameText, which is created further down, but it only runs on a
        // click after construction, when the field is already set.
        selectButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                FTP_TEST_Dialog dialog = new FTP_TEST_Dialog(lobFilePathText.getShell());
                dialog.setDisplayFolderOnly(false);
                
                dialog.setServerFilePath(lobFilePathText.getText());
                dialog.setServerFileName(lobFileNameText.getText());
                
                // Prefills the dialog's local side from the "LocalFtpFilePath" key, which is
                // shared with the Main tab, and uses the server file name as the local file name.
                String filePath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
                dialog.setLocalFilePath(filePath);
                dialog.setLocalFileName(lobFileNameText.getText());
                
                // On cancel nothing changes, so earlier field values and the earlier FTP action
                // are kept.
                if (dialog.open() == Dialog.OK) {
                    
                    lobFilePathText.setText(dialog.getServerFilePath());
                    lobFileNameText.setText(dialog.getServerFileName());
                    
                    localFilePathText.setText(dialog.getLocalFilePath());
                    localFileNameText.setText(dialog.getLocalFileName());
                    
                    // Replaces any action from an earlier browse with the one from this dialog.
                    ftpAction = dialog.getFtpAction();
                    
                    // Saves the chosen local path under the same key so the next browse from
                    // either tab starts there.
                    PluginInstance.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalFilePath());
                }
            }
        });


        
        CLabel fileNameLabel = new CLabel(serverGroup, SWT.SHADOW_NONE);
        fileNameLabel.setText("LOB FileName ");
        ResourceFactory.applyFont(fileNameLabel, "BASE_TEXT_FONT");
        
        lobFileNameText = new Text(serverGroup, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(lobFileNameText, "BASE_TEXT_FONT");
        lobFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
    }
    
    
    private void createLocalFileInfo(final Composite composite) {
        Group localGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
        localGroup.setText(NLS_Constants.GROUP_Local_File_Info);
        localGroup.setLayout(new GridLayout(2, false));
        localGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        CLabel label = new CLabel(localGroup, SWT.SHADOW_NONE);
        label.setText(NLS_Constants.LABEL_File_Path + " ");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        localFilePathText = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(localFilePathText, "BASE_TEXT_FONT");
        localFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Disabled and read-only, so the user cannot edit the local path by hand; it changes only
        // through the FTP dialog.
        localFilePathText.setEnabled(false);
        localFilePathText.setEditable(false);


        CLabel fileNameLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
        fileNameLabel.setText(NLS_Constants.LABEL_File_Name + " ");
        ResourceFactory.applyFont(fileNameLabel, "BASE_TEXT_FONT");
        
        localFileNameText = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
        localFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        localFileNameText.setEnabled(false);
        localFileNameText.setEditable(false);

    }
    

    public void applidFilePath(String connectionName) {
    }

    
    /**
     * Same value as getServerFilePath: the trimmed LOB path text.
     */
    public String getFilePath() {
        return this.lobFilePathText.getText().trim();
    }
    
    /**
     * Adds each clause only when its trimmed field is non-empty, but appends the untrimmed text;
     * with path "/lob" and name "part" the result is "LOBS TO /lob LOBFILE part ", and with both
     * fields empty it is "".
     */
    public String getLobFileString() {
        StringBuffer content = new StringBuffer();
        
        if (lobFilePathText.getText().trim().length() > 0) {
            content.append("LOBS TO " + lobFilePathText.getText() + " ");
        }
        if (lobFileNameText.getText().trim().length() > 0) {
            content.append("LOBFILE " + lobFileNameText.getText() + " ");
        }

        return content.toString();
    }
    
    
    public String getServerFilePath() {
        return this.lobFilePathText.getText().trim();
    }
   
    public String getServerFileName() {
        return this.lobFileNameText.getText().trim();
    }
 
    public String getLocalFilePath() {
        return this.localFilePathText.getText().trim();
    }
   
    public String getLocalFileName() {
        return this.localFileNameText.getText().trim();
    }

   
    
    /**
     * Returns the action from the last FTP dialog closed with OK, or null if there has been none.
     */
    public FTP_Action getFtpAction() {
        return ftpAction;
    }
   
}
