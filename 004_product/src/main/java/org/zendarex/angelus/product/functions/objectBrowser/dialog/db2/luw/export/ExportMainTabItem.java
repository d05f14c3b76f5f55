/*
 * Builds the "Main" tab of a DB2 LUW export dialog: server file location and type, a read-only
 * local file location, export options, and an SQL editor holding the SELECT to export. The
 * constructor creates the four groups in order, and setTableName and applidFilePath then prefill
 * the file name, statement and server path for a given table and connection. An FTP browse button
 * fills the server and local fields and keeps the FTP action, using the same "LocalFtpFilePath"
 * memory as the LOB tab. The get*String methods each render one piece of an EXPORT command from
 * the current widget state.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.export;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ExportMainTabItem extends CTabItem {


    /**
     * Server file name and path, joined with "/" by getFileString; the type combo supplies the OF
     * format.
     */
    private Text serverFilePathText = null;
    private Text serverFileNameText = null;
    private Combo serverFileTypeCombo = null;

    /**
     * Written only from the FTP dialog's OK result; both fields are disabled and not editable.
     */
    private Text localFilePathText = null;
    private Text localFileNameText = null;
    
    private Text modifiedByText = null;
    /**
     * Enabled only while the file type is not DEL; getOptionString checks this enabled state.
     */
    private Text methodNText = null;
    private Button messgeOnServerBtn = null;

    /**
     * SQL editor whose text getStatementString returns unchanged.
     */
    private InputTextViewer statementText = null;
    
    /**
     * Null until an FTP dialog on this tab is closed with OK.
     */
    private FTP_Action ftpAction = null;
    
    public ExportMainTabItem(CTabFolder parent, int style) {
        super(parent, style);
        this.setText(NLS_Constants.DIALOG_Main);
        this.setToolTipText(NLS_Constants.DIALOG_Main);

        // The composite's parent is the tab folder, because a CTabItem cannot hold children;
        // setControl at the end attaches it to this tab.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        
        createServerFileInfo(composite);
        createLocalFileInfo(composite);
        createOptionInfo(composite);
        createStatement(composite);
        
        
        
        this.setControl(composite);
    }

    
    /**
     * Two-column group: label plus a nested path/browse-button composite, then file name, then
     * file type combo.
     */
    private void createServerFileInfo(final Composite composite) {
        Group serverGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(serverGroup, "BASE_TEXT_FONT");
        serverGroup.setText(NLS_Constants.GROUP_Server_File_Info);
        serverGroup.setLayout(new GridLayout(2, false));
        serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        
        CLabel label = new CLabel(serverGroup, SWT.SHADOW_NONE);
        label.setText(NLS_Constants.LABEL_File_Path + " ");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        Composite pathComposite = new Composite(serverGroup, SWT.NONE);
        GridLayout pathGridLayout = new GridLayout(2, false);
        pathGridLayout.marginWidth = 0;
        pathGridLayout.marginHeight = 0;
        pathComposite.setLayout(pathGridLayout);
        GridData pathGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pathComposite.setLayoutData(pathGridData);

        serverFilePathText = new Text(pathComposite, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(serverFilePathText, "BASE_TEXT_FONT");
        serverFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        serverFilePathText.setFocus();

        Button selectButton = new Button(pathComposite, SWT.NONE);
        selectButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
        selectButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
        selectButton.setToolTipText(NLS_Constants.TOOLTIP_FTP_File_browser);
        // The handler reads serverFileNameText, localFilePathText and localFileNameText, which are
        // all created later, but it only runs on a click after construction.
        selectButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

            	FTP_TEST_Dialog dialog = new FTP_TEST_Dialog(serverFilePathText.getShell());
                dialog.setDisplayFolderOnly(false);
                
                dialog.setServerFilePath(serverFilePathText.getText());
                dialog.setServerFileName(serverFileNameText.getText());

                // Starts the dialog's local side at the last saved "LocalFtpFilePath" and reuses
                // the server file name as the local file name.
                String filePath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
                dialog.setLocalFilePath(filePath);
                dialog.setLocalFileName(serverFileNameText.getText());
                
                
                // On cancel no field or the stored FTP action changes.
                if (dialog.open() == Dialog.OK) {
                    
                    serverFilePathText.setText(dialog.getServerFilePath());
                    serverFileNameText.setText(dialog.getServerFileName());
                    
                    localFilePathText.setText(dialog.getLocalFilePath());
                    localFileNameText.setText(dialog.getLocalFileName());
                    
                    ftpAction = dialog.getFtpAction();
                    
                    // Remembers the chosen local folder for the next FTP browse on either tab.
                    PluginInstance.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalFilePath());
                }
            }
        });


        
        CLabel fileNameLabel = new CLabel(serverGroup, SWT.SHADOW_NONE);
        fileNameLabel.setText(NLS_Constants.LABEL_File_Name + " ");
        ResourceFactory.applyFont(fileNameLabel, "BASE_TEXT_FONT");
        
        serverFileNameText = new Text(serverGroup, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(serverFileNameText, "BASE_TEXT_FONT");
        serverFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));


        CLabel fileTypeLabel = new CLabel(serverGroup, SWT.SHADOW_NONE);
        fileTypeLabel.setText(NLS_Constants.LABEL_File_Type + " ");
        ResourceFactory.applyFont(fileTypeLabel, "BASE_TEXT_FONT");
        
        // Read-only combo, so its text is always one of the three added types.
        serverFileTypeCombo = new Combo(serverGroup, SWT.FLAT | SWT.READ_ONLY);
        ResourceFactory.applyFont(serverFileTypeCombo, "BASE_TEXT_FONT");
        serverFileTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        serverFileTypeCombo.add("DEL");
        serverFileTypeCombo.add("IXF");
        serverFileTypeCombo.add("WSF");
        
        // DEL is the default, which matches methodNText starting disabled in createOptionInfo.
        serverFileTypeCombo.select(0);
        serverFileTypeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                
                Combo combo = (Combo) e.getSource();
                
                // Any type other than DEL (IXF or WSF) enables METHOD N; switching back to DEL
                // disables it, and getOptionString then ignores any text left in it.
                if (combo.getText().equals("DEL")) {
                    methodNText.setEnabled(false);
                } else {
                    methodNText.setEnabled(true);
                }
            }
        });
        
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
        // Disabled and read-only, so only the FTP dialog can change these values.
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
    
    
    /**
     * Option widgets; each is turned into command text only when filled or checked, by
     * getModifiedString and getOptionString.
     */
    private void createOptionInfo(final Composite composite) {
        
        Group group = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        group.setText(NLS_Constants.LABEL_OPTION);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        
        CLabel modifiedByLabel = new CLabel(group, SWT.SHADOW_NONE);
        modifiedByLabel.setText("MODIFIED BY ");
        ResourceFactory.applyFont(modifiedByLabel, "BASE_TEXT_FONT");
        
        modifiedByText = new Text(group, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(modifiedByText, "BASE_TEXT_FONT");
        modifiedByText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        
        CLabel methodNLabel = new CLabel(group, SWT.SHADOW_NONE);
        methodNLabel.setText("METHOD N");
        ResourceFactory.applyFont(methodNLabel, "BASE_TEXT_FONT");

        methodNText = new Text(group, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(methodNText, "BASE_TEXT_FONT");
        methodNText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Starts disabled because the combo starts on DEL and its listener does not fire for the
        // initial select(0).
        methodNText.setEnabled(false);
        
        CLabel messgeOnServerLabel = new CLabel(group, SWT.SHADOW_NONE);
        messgeOnServerLabel.setText("MESSAGES ON SERVER ");
        ResourceFactory.applyFont(messgeOnServerLabel, "BASE_TEXT_FONT");
    
        messgeOnServerBtn = new Button(group, SWT.CHECK);
        ResourceFactory.applyFont(messgeOnServerBtn, "BASE_TEXT_FONT");
        messgeOnServerBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        
        
    }

    /**
     * Group that takes the remaining space, holding an SQL editor with its own partitioner and
     * syntax configuration.
     */
    private void createStatement(final Composite composite) {
        Group statementGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(statementGroup, "BASE_TEXT_FONT");
        statementGroup.setText(NLS_Constants.GROUP_Statement);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        statementGroup.setLayout(new GridLayout(1, false));
        statementGroup.setLayoutData(gridData);

        statementText = new InputTextViewer(statementGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        

        
        // Splits the document into the "__sql_comment" and "__sql_content" partition types that
        // the SQL syntax configuration styles.
        FastPartitioner fastPartitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
                new String[] { "__sql_comment", "__sql_content" });        
        statementText.setDocumentPartitioner(fastPartitioner);
        statementText.setCongigure(new SQLSyntaxConfiguration());
        statementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        ResourceFactory.applyFont(statementText, "BASE_INPUT_TEXT_FONT");
        // Registers the editor's StyledText with the options' resource style manager.
        OptionsInstance.getInstance().getResourceStyleManager().addText(statementText.getStyledText());
    }
    
    
    /**
     * For table "EMP" the file name becomes "EMP_" plus the date as yyyy-MM-dd, "_", and the time
     * as HH-mm-ss, so there are no colons in the name; the editor is overwritten with "SELECT *
     * FROM EMP".
     */
    public void setTableName(String tableName) {

    	String curDate = DateUtils.getToDate("yyyy-MM-dd");
    	String curTime = DateUtils.getNowTime("HH-mm-ss");
    	
    	serverFileNameText.setText(tableName + "_" + curDate + "_" + curTime);
    	statementText.getStyledText().setText("SELECT * FROM " + tableName);
    }
  
    public Button getMessageOnSvrBtn() {
        return messgeOnServerBtn;
    }

    /**
     * Looks up the key formed from the connection name plus "ExportFilePath", for example
     * "DB1ExportFilePath" for connection "DB1", and falls back to "/" when no path is stored.
     */
    public void applidFilePath(String connectionName) {
        
        String filePath = PluginInstance.getInstance().getFilePath(connectionName + "ExportFilePath"); 

        if (filePath != null) {
        	serverFilePathText.setText(filePath);
        } else {
        	serverFilePathText.setText("/");
        }

        
        
    }

    /**
     * Trims path and name and joins them with "/"; path "/data", name "EMP" and type IXF give
     * "EXPORT TO /data/EMP OF IXF ", with a trailing space so the next clause can be appended.
     */
    public String getFileString() {
        StringBuffer content = new StringBuffer();
        
        
        content.append("EXPORT TO ");
        content.append(this.serverFilePathText.getText().trim() + "/" + this.serverFileNameText.getText().trim() + " ");
        content.append("OF " + this.serverFileTypeCombo.getText() + " ");
        
        return content.toString();
    }
    
    
    /**
     * Empty or blank input gives ""; otherwise the untrimmed text follows "MODIFIED BY " with a
     * trailing space.
     */
    public String getModifiedString() {
        StringBuffer content = new StringBuffer();
        
        if (modifiedByText.getText().trim().length() > 0) {
            content.append("MODIFIED BY " + modifiedByText.getText() + " ");
        }

        return content.toString();
    }
    
    /**
     * METHOD N "1,3" with type IXF and the checkbox set gives "METHOD N (1,3) MESSAGES ON SERVER
     * "; with type DEL the METHOD N part is left out whatever the field holds.
     */
    public String getOptionString() {
        StringBuffer content = new StringBuffer();
        
        if (methodNText.isEnabled() && methodNText.getText().trim().length() > 0) {
            content.append("METHOD N (" + methodNText.getText() + ") ");
        }

        if (messgeOnServerBtn.getSelection()) {
            content.append("MESSAGES ON SERVER ");
        }

        return content.toString();
    }
    
    /**
     * Returns the editor text exactly as typed, untrimmed.
     */
    public String getStatementString() {
        StringBuffer content = new StringBuffer();

        content.append(statementText.getStyledText().getText());

        return content.toString();
    }
    
    
    public String getServerFilePath() {
        return this.serverFilePathText.getText().trim();
    }
   
    public String getServerFileName() {
        return this.serverFileNameText.getText().trim();
    }
 
    public String getLocalFilePath() {
        return this.localFilePathText.getText().trim();
    }
   
    public String getLocalFileName() {
        return this.localFileNameText.getText().trim();
    }

   
    
    /**
     * Result of the last FTP dialog on this tab closed with OK, or null.
     */
    public FTP_Action getFtpAction() {
        return ftpAction;
    }
   
}
