/*
 * Shows a modal SWT dialog that imports rows from an Excel workbook, read with Apache POI, or from
 * CSV files, read through an ODBC connection opened on the file's directory, into a chosen
 * database table. Schema and table lists come from catalog queries whose results arrive in
 * receive(ISqlAction, Object); choosing a file fills the sheet combo, and each sheet gets a
 * column-mapping tab and a data-preview tab that are kept in pairs by tab name. The Import button
 * passes the shared SheetImportData model to a background import action. setModel must be called
 * before the dialog opens, because building the controls already reads the model. In CSV mode the
 * ODBC connection and schema ini file are released on every mode switch, reload and close.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.ColumnLoadInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.SqlPreviewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action.UploadFileDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc.FailedSqlCheckOdbcAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc.ImportOdbcDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc.ImportOdbcInfoAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.poi.FailedSqlCheckPoiAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.poi.ImportPoiDataAction;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Listens for selections and disposals on most of its own widgets and is the target of catalog
 * queries and background actions, so their results come back through the two receive methods.
 */
public class ImportDataDialog extends Dialog 
   implements  IImportTarget, ISqlActionTarget, DisposeListener, SelectionListener{

    /**
     * Key under which each format radio stores its format name; widgetSelected uses a non-null
     * value under this key to tell the two radios apart from every other button it listens to.
     */
    private static String dataKey = "KEY";
    /**
     * Format names stored on the Excel and CSV radios and compared with equals in widgetSelected.
     */
    private static String excelType = "Excel";
    private static String csvType = "Csv";
    
    /**
     * Top-level tabs: column mapping, data preview and log, plus a failed-SQL tab that
     * createFailedSqlTabs adds when failures are reported.
     */
    private CTabFolder mainFolder = null;

    /**
     * Holds one ColumnMappingPanel tab per loaded sheet, titled with the sheet name; tabs can be
     * closed by the user.
     */
    private CTabFolder previewFolder = null;
    /**
     * Holds one preview-grid tab per sheet; its tabs pair with previewFolder tabs by title, and
     * widgetDisposed closes both tabs of a pair together.
     */
    private CTabFolder tableFolder = null;
    /**
     * Created on demand by createFailedSqlTabs inside a composite that is the control of the
     * failed-SQL main tab, so disposing that tab also disposes this folder; callers therefore
     * check isDisposed as well as null.
     */
    private CTabFolder failedSqlFolder = null;
    private SashForm splitter  = null;
    private Button excelRadio = null;
    private Button csvRadio = null;
    private Text filePathText = null;
    private Button browseButton = null;
    private Button headerCheck = null;
    private Combo sheetCombo = null;
    private Text logText = null;
    private CLabel sheetLabel = null;
    
    /**
     * Holds the delimiter label and combo; visible only while CSV mode is active.
     */
    private Composite delimiterPanel = null;
    private Combo delimiterCombo = null;

    /**
     * Supplies connection info, images and remembered file paths for the whole dialog.
     */
    private WorkbenchManager pluginContext = WorkbenchManager.getInstance();
    
    /**
     * Shared import state that the mapping panels, preview grids and background actions all read
     * and write; it must be set through setModel before the controls are built.
     */
    private SheetImportData model = null;
    /**
     * Same object as this; used where the dialog is handed to actions as their target and where
     * its shell is needed for message boxes.
     */
    private ImportDataDialog thisDialog = null;
    
    private Combo schemaCombo = null;
    private Combo tableCombo = null;
    private Button loadTableButton = null;
    private Button batchModeCheck = null;
    private Button ignoreErrorCheck = null;
    private Combo commitCountCombo = null;
    private Button failedSqlButton = null;
    private Button commitCheck = null;
    
    /**
     * True while the Excel radio is active; picks the POI or the ODBC code path and decides
     * whether ODBC cleanup is needed. Only widgetSelected changes it, and only after resetState
     * has cleaned up for the old mode.
     */
    boolean excelMode = true;
    
    /**
     * Last non-empty failure map given to setFailedSqlList, keyed by sheet name;
     * createFailedSqlTabs and writeFailedSqlFiles read it.
     */
    private LinkedHashMap<String, List<ColumnLoadInfo>> failedSqlMap = null;
    
    /**
     * Primary-modal, maximizable and resizable dialog; thisDialog is set here so that inner
     * classes and action targets can refer to the dialog.
     */
    public ImportDataDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
        thisDialog = this;
    }
    
    /**
     * Fixes both the initial and the minimum size at 600 by 600 and centres the shell over its
     * parent. For example, a parent at (100, 50) with size 1200 by 800 gives x = 100 + (600 - 300)
     * = 400 and y = 50 + (400 - 300) = 150.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages2.IMPORT);
        Point size = new Point(600, 600);
        newShell.setSize(size);
        newShell.setMinimumSize(size);
        
        if(newShell.getParent() != null) {
            Point l = newShell.getParent().getLocation();
            Point s = newShell.getParent().getSize();
            newShell.setLocation(l.x  + (s.x/2 - size.x/2), l.y + (s.y/2 - size.y/2));            
        }

        ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
    }

    /**
     * Removes spacing and side margins around the content, builds every control through
     * buildMainLayout, and only then applies theme colours, so the new children are coloured as
     * well.
     */
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 2;
        gl.marginBottom = 2;
        gl.marginLeft = 2;
        gl.marginRight = 2;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        container.setLayout(gl);
        
        buildMainLayout(container);       
        ResourceFactory.applyThemeCompositeColor(parent);
        return container;
    }
    
    /**
     * The vertical SashForm holds a single child, the import panel; it fills the dialog area
     * through FILL_BOTH.
     */
    private void buildMainLayout(Composite parent) {
        splitter = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
        GridLayout gl = new GridLayout(2, false);
        gl.horizontalSpacing = 2;
        gl.verticalSpacing = 2;
        gl.marginTop = 2;
        gl.marginBottom = 2;
        gl.marginLeft = 2;
        gl.marginRight = 2;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        splitter.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        splitter.setLayoutData(gd);
        
        buildImportPanel();
    }
    
    /**
     * The OK button is relabelled Import and is the default button; buttonPressed starts an import
     * for it instead of closing the dialog, so only Close dismisses the dialog.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    	Button button1 = null;
    	button1 = createButton(parent, IDialogConstants.OK_ID, Messages2.IMPORT, true);
        button1.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Import.png"));
        button1 = createButton(parent, IDialogConstants.CANCEL_ID, Messages2.CLOSE, false);    
        button1.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/close.png"));
        
        ResourceFactory.applyThemeCompositeColor(parent);
    }
    
    /**
     * Builds the controls top to bottom in a one-column grid: target table group, file group,
     * sheet group with the tab folders, then options. Both the connection and options panels read
     * the model, so setModel must already have been called.
     */
    private void buildImportPanel() {
        Composite parent = new Composite(splitter, SWT.NONE);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 2;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 2;
        gl.marginWidth = 2;
        parent.setLayout(gl);        

        buildConnectionPanel(parent);
        
        GridData gd = null;
        GridLayout gl2 = null;
        
        Group group1 = new Group(parent, SWT.NONE); 
        group1.setText(Messages2.IMPORT);
        gl2 = new GridLayout(3, false);
        gl2.horizontalSpacing = 0;
        gl2.verticalSpacing = 2;
        gl2.marginTop = 0;
        gl2.marginBottom = 0;
        gl2.marginLeft = 0;
        gl2.marginRight = 0;
        gl2.marginHeight = 2;
        gl2.marginWidth = 2;
        group1.setLayout(gl2);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        group1.setLayoutData(gd);
        
        Composite radioComp = new Composite(group1, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        ResourceFactory.applyFont(radioComp, "BASE_TEXT_FONT");
        gd.horizontalSpan = 3;
        radioComp.setLayoutData(gd);
        gl2 = new GridLayout(3, false);
        gl2.horizontalSpacing = 0;
        gl2.verticalSpacing = 0;
        gl2.marginTop = 2;
        gl2.marginBottom = 0;
        gl2.marginLeft = 3;
        gl2.marginRight = 0;
        gl2.marginHeight = 0;
        gl2.marginWidth = 0;
        radioComp.setLayout(gl2);        
        
        // Selected by default, which matches the initial true value of excelMode.
        excelRadio = new Button(radioComp, SWT.RADIO);
        excelRadio.setSelection(true);
        excelRadio.setText(Messages2.EXCEL);
        excelRadio.setData(dataKey, excelType);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        excelRadio.setLayoutData(gd);
        excelRadio.addSelectionListener(this);
        
        csvRadio = new Button(radioComp, SWT.RADIO);
        csvRadio.setText(Messages2.CSV);
        csvRadio.setData(dataKey, csvType);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        csvRadio.setLayoutData(gd);
        csvRadio.addSelectionListener(this);
        
        delimiterPanel = new Composite(radioComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        delimiterPanel.setLayoutData(gd);
        gl2 = new GridLayout(2, false);
        gl2.horizontalSpacing = 0;
        gl2.verticalSpacing = 0;
        gl2.marginTop = 0;
        gl2.marginBottom = 0;
        gl2.marginLeft = 20;
        gl2.marginRight = 0;
        gl2.marginHeight = 0;
        gl2.marginWidth = 0;
        delimiterPanel.setLayout(gl2);  
        
        CLabel dLabel = new CLabel(delimiterPanel, SWT.NONE);
        dLabel.setText(Messages2.DELIMITER);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        dLabel.setLayoutData(gd);        
        ResourceFactory.applyFont(dLabel, "BASE_TEXT_FONT");
        
        // Editable combo: the user can type a delimiter, and the modify listener below limits what
        // is kept.
        delimiterCombo = new Combo(delimiterPanel, SWT.BORDER);
        ResourceFactory.applyFont(delimiterCombo, "BASE_TEXT_FONT");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        gd.grabExcessHorizontalSpace = true;
        delimiterCombo.setLayoutData(gd);
        delimiterCombo.addSelectionListener(this);
        // Only a single character (or "Tab") is accepted as delimiter
        delimiterCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                Combo target = (Combo) e.getSource();
                String text = target.getText();
                // Any text longer than one character other than "Tab", in any letter case, is cut
                // to its first character and a balloon warning is shown. For example, ";;" becomes
                // ";". The check runs on every change, so a partly typed "Ta" is cut to "T"; "Tab"
                // survives only when it is set whole, for example from the list.
                if(text.length() > 1 ) {
                    if( !text.equalsIgnoreCase("Tab")) {
                        target.setText(text.substring(0, 1));
                        if(e.getSource() instanceof Control) {
                            ToolTip balloonTip = new ToolTip(target.getShell(), SWT.BALLOON);
                            balloonTip.setAutoHide(true);
                            balloonTip.setMessage(Messages2.DELIMITER_LENGTH_WARNING);
                            balloonTip.setVisible(true);
                        }
                    }                    
                }                 
            }
        });
        
        // Offers comma, Tab and semicolon; select(0) below makes comma the initial choice.
        delimiterCombo.add(","); 
        delimiterCombo.add("Tab"); 
        delimiterCombo.add(";"); 
        
        // The initial visibility follows the radios; Excel is selected by default, so the
        // delimiter panel starts hidden.
        if(excelRadio.getSelection()) {
            delimiterPanel.setVisible(false);
        }else if(csvRadio.getSelection()) {
            delimiterPanel.setVisible(true);
        }
        delimiterCombo.select(0);

        CLabel label = new CLabel(group1, SWT.NONE);
        label.setText(Messages2.FILE);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        label.setLayoutData(gd);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        // Read-only. loadFile fills it with the full file path in Excel mode and with the
        // directory in CSV mode; resetOdbcConnection reads it back as the ODBC directory, and
        // openCatalogPopup only runs while it is non-empty.
        filePathText = new Text(group1, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        filePathText.setLayoutData(gd);
        ResourceFactory.applyFont(filePathText, "BASE_TEXT_FONT");
       
        browseButton = new Button(group1, SWT.PUSH);
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, true);
        browseButton.setLayoutData(gd);
        browseButton.addSelectionListener(this);
        browseButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Open.png"));
        ResourceFactory.applyFont(browseButton, "BASE_TEXT_FONT");
        
        // Checked by default. Toggling it after a file is loaded stores the flag in the model and
        // reloads the current sheet.
        headerCheck = new Button(group1, SWT.CHECK);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        gd.horizontalSpan = 3;
        headerCheck.setLayoutData(gd);
        headerCheck.addSelectionListener(this);
        headerCheck.setText(Messages2.HAS_HEADER);
        headerCheck.setSelection(true);
        ResourceFactory.applyFont(headerCheck, "BASE_TEXT_FONT");
        
        Group sheetGroup = new Group(parent, SWT.NONE);
        gl2 = new GridLayout(3, false);
        gl2.horizontalSpacing = 0;
        gl2.verticalSpacing = 2;
        gl2.marginTop = 0;
        gl2.marginBottom = 0;
        gl2.marginLeft = 0;
        gl2.marginRight = 0;
        gl2.marginHeight = 2;
        gl2.marginWidth = 2;
        sheetGroup.setLayout(gl2);
        gd = new  GridData(GridData.FILL_BOTH);
        sheetGroup.setLayoutData(gd);

        sheetLabel = new CLabel(sheetGroup, SWT.NONE);
        // widgetSelected swaps this label between the sheet wording and the file-name wording when
        // the format changes.
        sheetLabel.setText("Sheet" + Messages2.SHEET_LABEL_SUFFIX);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        sheetLabel.setLayoutData(gd);
        ResourceFactory.applyFont(sheetLabel, "BASE_TEXT_FONT");
        
        // Read-only list that loadFile fills with sheet names (Excel) or file names (CSV);
        // choosing an item calls loadSheet for it.
        sheetCombo = new Combo(sheetGroup, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        sheetCombo.setLayoutData(gd);
        sheetCombo.addSelectionListener(this);
        ResourceFactory.applyFont(sheetCombo, "BASE_TEXT_FONT");
        
        mainFolder = new CTabFolder(sheetGroup, SWT.BORDER);
        ResourceFactory.applyFont(mainFolder, "ACTIVE_TAB_HEADER_FONT");
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        mainFolder.setLayoutData(gd);
        mainFolder.setTabHeight(20);
        
        // SWT.CLOSE lets the user close mapping tabs; the resulting dispose event reaches
        // widgetDisposed, which also closes the same-named data-preview tab.
        previewFolder = new CTabFolder(mainFolder, SWT.BORDER | SWT.TOP | SWT.CLOSE);
        gd = new GridData(GridData.FILL_BOTH);
        previewFolder.setLayoutData(gd);
        previewFolder.setTabHeight(20);
        ResourceFactory.applyFont(previewFolder, "ACTIVE_TAB_HEADER_FONT");
        // The mapping tab is selected first, so the user sees the column mapping before the data
        // preview.
        CTabItem item = addTabItem(mainFolder, previewFolder);
        item.setText(Messages2.COLUMN_MAPPING);        
        mainFolder.setSelection(item); 
        
        tableFolder = new CTabFolder(mainFolder, SWT.BORDER | SWT.TOP | SWT.CLOSE);
        gd = new GridData(GridData.FILL_BOTH);
        tableFolder.setLayoutData(gd);
        tableFolder.setTabHeight(20);
        ResourceFactory.applyFont(tableFolder, "ACTIVE_TAB_HEADER_FONT");
        item = addTabItem(mainFolder, tableFolder);
        item.setText(Messages2.DATA_PREVIEW); 
        
        // The log is the direct control of its tab; importSheetData clears it and setLogMsg
        // appends to it.
        logText = new Text(mainFolder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        logText.setLayoutData(gd);
        ResourceFactory.applyFont(logText, "BASE_TEXT_FONT");
        item = addTabItem(mainFolder, logText);
        item.setText(Messages2.LOG); 
        
        ResourceFactory.applyThemeTabfolderColor(mainFolder);
        ResourceFactory.applyThemeTabfolderColor(previewFolder);
        ResourceFactory.applyThemeTabfolderColor(tableFolder);
        
        // Options are built last, after the tab folders, so they sit at the bottom of the panel.
        buildOptionsPanel(parent);
    }
    
    /**
     * Two-column group: a four-column inner row holds the schema and table combos, and the Apply
     * button sits beside that row.
     */
    private void buildConnectionPanel(Composite parent) {
        Group group = new Group(parent, SWT.NONE); 
        group.setText(Messages2.TARGET_TABLE);
        GridLayout gl = new GridLayout(2, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 2;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 2;
        gl.marginWidth = 2;
        group.setLayout(gl);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        
        Composite xyz = new Composite(group, SWT.NONE);
        gl = new GridLayout(4, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 2;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 2;
        gl.marginWidth = 2;
        xyz.setLayout(gl);
        xyz.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        gl = null;
        
        CLabel label = new CLabel(xyz, SWT.NONE);
        label.setText(Messages2.SCHEMA);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        schemaCombo = new Combo(xyz, SWT.NONE);
        GridData gd = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_FILL);
        gd.widthHint = 150;
        gd.horizontalIndent = 5;
        schemaCombo.setLayoutData(gd);
        // Shows the model's getTableName value before the catalog list arrives; populateSchemas
        // later replaces the items and restores this text.
        schemaCombo.setText(model.getTableName());
        // The query is queued with asyncExec, so it runs only after this method returns. By then
        // tableCombo, created below, exists for the follow-up table query that the schema result
        // triggers.
        loadSchemaList();
        ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
        // When the schema field loses focus, the typed text is upper-cased (for example "hr"
        // becomes "HR"). If it differs from the stored value, it is stored, the table choice is
        // reset, the table list is reloaded and the mapping tabs are dropped.
        schemaCombo.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                String newSchema = schemaCombo.getText().toUpperCase();
                if(!newSchema.equals(model.getTableName())) {
                    schemaCombo.setText(newSchema);
                    model.setTableName(newSchema);
                    model.setSchemaName(null);
                    tableCombo.setText("");
                    loadTableList();
                    
                    disposeAllTabs(previewFolder);
                    tableCombo.setFocus();        
                }
            }
            @Override
            public void focusGained(FocusEvent e) {
            }
        });
        // A choice from the list goes through the same reset steps as focus loss but without
        // upper-casing, since the list values come from the catalog query.
        schemaCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                String newSchema = schemaCombo.getText();
                if(!newSchema.equals(model.getTableName())) {
                    model.setTableName(newSchema);
                    model.setSchemaName(null);
                    tableCombo.setText("");
                    loadTableList();
                    disposeAllTabs(previewFolder);
                    tableCombo.setFocus();        
                }
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        label = new CLabel(xyz, SWT.NONE);
        label.setText("Table Name");
        gd = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_FILL);
        gd.horizontalIndent = 10;
        label.setLayoutData(gd);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        // Editable; its text is read only when Apply is pressed, so typing alone changes nothing.
        tableCombo = new Combo(xyz, SWT.NONE);
        gd = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_FILL);
        gd.widthHint = 150;
        gd.horizontalIndent = 5;
        tableCombo.setLayoutData(gd);
        ResourceFactory.applyFont(tableCombo, "BASE_TEXT_FONT");
        
        loadTableButton  = new Button(group, SWT.PUSH);
        loadTableButton.setText(Messages2.APPLY);
        gd = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_FILL);
        gd.horizontalIndent = 10;
        loadTableButton.setLayoutData(gd);
        loadTableButton.addSelectionListener(this);
        ResourceFactory.applyFont(loadTableButton, "BASE_TEXT_FONT");
    }
    
    /**
     * Lays out batch mode, ignore errors and commit count side by side in equal-width columns
     * inside the options group.
     */
    private void buildOptionsPanel(Composite parent) {
        Group optionGroup = new Group(parent, SWT.NONE);
        optionGroup.setText(Messages2.OPTIONS);
        GridLayout gl = new GridLayout(1, true);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 2;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 2;
        gl.marginWidth = 2;
        optionGroup.setLayout(gl);
        gl = null;
        optionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        // The options depend on whether the current connection is z/OS, so the connection info
        // must exist for the model's connection name.
        CatalogConnectionBase base = pluginContext.getConnectionInfo(model.getConnectionName());
        // Three columns hold batch, ignore-error and commit-count. On z/OS the batch checkbox is
        // not created, so two columns remain and the remaining options still fill the row.
        int collSize = 3;
        if(base.isConnectedToZOS()) {
            collSize = 2;
        }
        Composite box = new Composite(optionGroup, SWT.NONE);
        gl = new GridLayout(collSize, true);
        gl.horizontalSpacing = 2;
        gl.verticalSpacing = 2;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 2;
        gl.marginWidth = 2;
        box.setLayout(gl);
        box.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        gl = null;
        
        GridData gd = null;
        
        if(!base.isConnectedToZOS()) {
            // Created only for non-z/OS connections and otherwise left null, so every later use
            // checks it for null first.
            batchModeCheck = new Button(box, SWT.CHECK);
            batchModeCheck.setText(Messages2.BATCH_MODE);
            ResourceFactory.applyFont(batchModeCheck, "BASE_TEXT_FONT");
        }        
         
        ignoreErrorCheck = new Button(box, SWT.CHECK);
        ignoreErrorCheck.setText(Messages2.IGNORE_ERROR);
        
        ResourceFactory.applyFont(ignoreErrorCheck, "BASE_TEXT_FONT");
        
        Composite  comp = new Composite(box, SWT.NONE);
        gl = new GridLayout(2, true);
        comp.setLayout(gl);
        gl = null;
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        comp.setLayoutData(gd);
        
        CLabel countLabel = new CLabel(comp, SWT.NONE);
        countLabel.setText(Messages2.COMMIT_COUNT);
        ResourceFactory.applyFont(countLabel, "BASE_TEXT_FONT");
        
        // "ALL" at index 5 is the default; importSheetData turns "ALL" into a commit count of 0
        // and parses the other items as integers.
        commitCountCombo = new Combo(comp, SWT.READ_ONLY);
        commitCountCombo.setItems(new String[]{"1", "50", "100", "1000", "10000", "ALL"});
        commitCountCombo.select(5);
        
        ResourceFactory.applyFont(commitCountCombo, "BASE_TEXT_FONT");
    }
    
    /**
     * The action text "Schema list" is the key that receive(ISqlAction, Object) matches on, and
     * that receiver then starts loadTableList; renaming the text would break this chain.
     */
    private void loadSchemaList() {
        IBatisSqlAction sqlAction = new IBatisSqlAction();
        sqlAction.setText("Schema list");
        sqlAction.setConnectionKey(model.getConnectionName());
        sqlAction.setSqlMapSession(catalogSession());
        sqlAction.setTarget(this);
        sqlAction.setSqlId(schemaSqlId());        
        pluginContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(sqlAction);        
    }
    
    /**
     * Passes the schema text as the query parameter; tableParameters returns null when no schema
     * is entered, and the action then runs without a parameter map. Results come back under the
     * text "Table list".
     */
    private void loadTableList() {
        IBatisSqlAction sqlAction = new IBatisSqlAction();
        sqlAction.setText("Table list");
        sqlAction.setConnectionKey(model.getConnectionName());
        sqlAction.setSqlMapSession(catalogSession());
        sqlAction.setParameterMap(tableParameters());
        sqlAction.setTarget(this);
        sqlAction.setSqlId(tableSqlId());
        pluginContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(sqlAction);        
    }
    
    /**
     * Runs only after a file has been loaded. It reuses the model's ObjectBrowserViewAction, adds
     * the current schema and table values to its parameters, retargets it at this dialog and runs
     * it on a background thread; print-out is the only handling of a dispatch failure.
     */
    private void openCatalogPopup() {
        if(filePathText.getText() != null && filePathText.getText().length() > 0) {
            ObjectBrowserViewAction action = (ObjectBrowserViewAction)model.getSqlAction();
            HashMap paramMap = action.getParameterMap();
            // The value stored through the schema handlers (getTableName) goes under __SCHEMA__,
            // and the value stored by Apply (getSchemaName) goes under __NAME__.
            paramMap.put("__SCHEMA__", model.getTableName());
            paramMap.put("__NAME__", model.getSchemaName());
            action.setTarget(thisDialog);
            try {
                ThreadDispatcher.async(action, "CatalogPopupAction");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }        
    }
    
    /**
     * Kinds 1 and 2 pick the z/OS or LUW DB2 query depending on the connection. Kinds other than
     * 1 to 5 leave the id null.
     */
    private String schemaSqlId() {
        CatalogConnectionBase base = pluginContext.getConnectionInfo(model.getConnectionName());
        String sqlId = null;
        // The connection info is looked up on every call, so the chosen id always follows the
        // current connection's kind.
        switch (base.getKindOfDB()) {
        case 1:
        case 2:
            if(base.isConnectedToZOS()) {
                sqlId = "catalog.table.import.db2.zos.getSchemaList";
            }else {
                sqlId = "catalog.table.import.db2.luw.getSchemaList";
            }
            break;
        case 3:
            sqlId = "catalog.table.import.ora.common.getSchemaList";
            break;
        case 4:
            sqlId = "catalog.table.import.mysql.common.getSchemaList";
            break;
        case 5:
            sqlId = "catalog.table.import.mariadb.common.getSchemaList";
            break;
        }
        
        return sqlId;
    }
    
    /**
     * Kinds 1 and 2 share one DB2 table-list query whether or not the connection is z/OS; any kind
     * outside 1 to 5 returns null.
     */
    private String tableSqlId() {
        CatalogConnectionBase base = pluginContext.getConnectionInfo(model.getConnectionName());
        String sqlId = null;
        switch (base.getKindOfDB()) {
        case 1:
        case 2:
            sqlId = "catalog.table.import.db2.common.getTableList";
            break;
        case 3:
            sqlId = "catalog.table.import.ora.common.getTableList";
            break;
        case 4:
            sqlId = "catalog.table.import.mysql.common.getTableList";
            break;
        case 5:
            sqlId = "catalog.table.import.mariadb.common.getTableList";
            break;
        }
        
        return sqlId;
    }

    /**
     * Kinds 1 and 2 are cast to DB2ConnectionInfo and kind 3 to OracleConnectionInfo; kinds 4 and
     * 5 use the base info as it is. Any exception, including a failed cast, is printed and the
     * method returns null.
     */
    private SqlMapSession catalogSession() {
        CatalogConnectionBase base = pluginContext.getConnectionInfo(model.getConnectionName());
        CatalogConnectionBase catalogObjectPanelBase = null;
        SqlMapSession session = null;
        try {
        switch(base.getKindOfDB()) {
            case 1: 
            case 2:
                DB2ConnectionInfo db2Base = (DB2ConnectionInfo) base;
                catalogObjectPanelBase = db2Base;
                break;
            case 3: 
                OracleConnectionInfo oraBase = (OracleConnectionInfo) base;
                catalogObjectPanelBase = oraBase;
                break;
            case 4:
            case 5:
                catalogObjectPanelBase = base;
                break;
        }
        
        session = catalogObjectPanelBase.getCatalogSqlMapSession(catalogObjectPanelBase.getCatalogConnection());
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
        return session;
    }
    
    /**
     * Returns null when the schema combo is disposed or empty; otherwise a one-entry map, for
     * example schema "HR" gives {__SCHEMA__=HR}.
     */
    private HashMap<String, Object> tableParameters() {
        HashMap<String, Object> map = null;
        if(!schemaCombo.isDisposed()) {
            String selectedSchema = schemaCombo.getText();
            if(selectedSchema != null && selectedSchema.length() > 0) {
                map = new HashMap<String, Object>();
                map.put("__SCHEMA__", selectedSchema);
            }
        }
        
        return map;
    }
  
    /**
     * Excel mode filters on xls/xlsx with an all-files fallback, and CSV mode filters on csv/txt.
     * The start folder is set only while no file is shown: the remembered import/export folder, or
     * "/" when none is stored.
     */
    private FileDialog createFileDialog() {
        FileDialog fileDlg = null;
        if(excelRadio.getSelection()) {
            fileDlg = new FileDialog(getShell(), SWT.OPEN);
            String filterExtension[] = { "*.xls; *.xlsx", "*.*" };
            fileDlg.setFilterExtensions(filterExtension);
        }else if(csvRadio.getSelection()) {
            fileDlg = new FileDialog(getShell(), SWT.OPEN);
            String filterExtension[] = { "*.csv; *.txt" };
            fileDlg.setFilterExtensions(filterExtension);
        }
        
        fileDlg.setText(Messages2.OPEN_FILE);   
        
        String filterPath = filePathText.getText(); 
        String path = WorkbenchManager.getInstance().getFilePath("IMPORT_EXPORT_PATH_KEY");  
        if(filterPath == null || filterPath.length() == 0) {
            if(path != null) {
                fileDlg.setFilterPath(path);
            }else {
                fileDlg.setFilterPath("/");
            }
        }
       
        return fileDlg;
    }
    
    /**
     * An existing tab with the same name is disposed first. Its control is still alive at that
     * point, so widgetDisposed also disposes the same-named data-preview tab; callers therefore
     * build the data tab after this method.
     */
    private void addPreviewTab(String sheetName) {
        CTabItem item = null;
        if(indexOfTab(previewFolder, sheetName) != -1) {
            item = findTabItem(previewFolder, sheetName);
            item.dispose();
        }
        
        LinkedHashMap<String, String> colModels = model.getColumnModels(sheetName);
        List<String> headers = model.getSheetHeaders(sheetName);
        
        ColumnMappingPanel panel = new ColumnMappingPanel(previewFolder, SWT.NONE);
        // The panel receives the sheet's column models and headers, the database kind and the
        // model before createControls builds it, so these setters must run first.
        panel.setData2(colModels, headers); 
        panel.setMode(model.getDbKind());
        panel.setTableName(sheetName);
        panel.setSourceModel(model);
        panel.createControls();
        item = addTabItem(previewFolder, panel);
        item.setText(sheetName);
        
        if(item != null) {
            previewFolder.setSelection(item);
        }
    }
    
    /**
     * Returns the first tab whose title equals tabName exactly, or null when the folder or name is
     * null or nothing matches.
     */
    private CTabItem findTabItem(CTabFolder folder, String tabName) {
        CTabItem item = null;
        if(folder != null && tabName != null) {
            CTabItem[] items = folder.getItems();
            CTabItem cItem;
            for(int i=0; i < items.length; i++) {
                cItem = items[i];
                if(cItem.getText().equals(tabName)) {
                    item = cItem;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Builds a grid of the sheet's preview rows above a label with the total row count; for
     * example a count of 1200 shows "1200" followed by the localized rows text.
     */
    private void addTableListTab(String sheetName) {
        CTabItem item = null;
        // A same-named tab is disposed first, which through widgetDisposed also removes the
        // matching mapping tab, so this method is called after addPreviewTab rather than before.
        if(indexOfTab(tableFolder, sheetName) != -1) {
            item = findTabItem(tableFolder, sheetName);
            item.dispose();
        }
        
        Composite composite = new Composite(tableFolder, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);
        
        GridTableViewer viewer = createGridViewer(composite);
        // Columns are created from the sheet headers before setInput, so each preview row has a
        // column for every value the label provider renders.
        addGridColumns(viewer, model.getSheetHeaders(sheetName).toArray());
        viewer.setInput(model.getPreviewRows(sheetName));
        
        Integer count = model.getRowCount(sheetName);
        StringBuffer sb = new StringBuffer();
        sb.append(count);
        sb.append(" " + Messages2.ROWS);
        
        CLabel label = new CLabel(composite, SWT.NONE);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        label.setText(sb.toString());
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        label.setLayoutData(gd);
        label.setBackground(ColorFactory.getInstance().getColor("ColorThemeGreen2"));
        composite.setBackground(ColorFactory.getInstance().getColor("ColorThemeGreen2"));
        
        item = addTabItem(tableFolder, composite);
        item.setText(sheetName);
        
        // Packing happens after the composite is placed in the tab, so column widths are measured
        // from the loaded rows.
        GridUtils.packColumns(viewer.getGrid());
        if(item != null) {
            tableFolder.setSelection(item);
        }
        
    }
    
    /**
     * Creates one movable, left-aligned column per header, titled with the header's toString, and
     * attaches one shared header listener to both mouse-up and mouse-down.
     */
    private void addGridColumns(GridTableViewer viewer, Object[] columns) {
        GridHeaderEventListener eventListener = new GridHeaderEventListener(viewer, 1024, false);
        Grid grid = viewer.getGrid ();
        grid.addListener(SWT.MouseUp, eventListener);
        grid.addListener(SWT.MouseDown, eventListener);
        
        GridColumn column = null;
        for(int i = 0; i < columns.length; i++) {
            column = new GridColumn(grid, SWT.LEFT); 
            column.setText(columns[i].toString()); 
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
        }
    }
    
    /**
     * Uses database kind 1 when the model's connection has no info. The label provider formats
     * dates with the KEY_DATE_TIME_FORMAT option, and the viewer is registered with the preference
     * listener.
     */
    private GridTableViewer createGridViewer(Composite parent) {
        int kindOfDB = 1;
        CatalogConnectionBase base = WorkbenchManager.getInstance().getConnectionInfo(model.getConnectionName());
        if(base != null) {
            kindOfDB = base.getKindOfDB();
        }
        
        GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(new ArrayListContentProvider());
        viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), 
        		(String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT"), kindOfDB));

        ResourceFactory.applyGridColor(viewer.getGrid());
        
        OptionManager.getInstance().getPreferenceListener().addViewer(viewer);
        Grid grid = viewer.getGrid();
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);

        grid.addKeyListener(new GridCopyKeyListener());
        grid.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        ResourceFactory.applyGridColor(grid);
        return viewer;
    }
    
    /**
     * Every tab made here registers this dialog as its dispose listener, which is how
     * widgetDisposed can pair-close sheet tabs and dispose tab controls.
     */
    private CTabItem addTabItem(CTabFolder parent, Control control) {
        CTabItem item = new CTabItem(parent, SWT.NULL);
        item.addDisposeListener(this);
        item.setControl(control);
        return item;
    }
    
    /**
     * ODBC is released first, while excelMode still describes the old mode, so the old CSV
     * connection is reset before the model and widgets are cleared.
     */
    private void resetState() {
        if(!excelMode) {
            disconnectOdbc();
        }
        model.clear();
        filePathText.setText("");
        sheetCombo.removeAll();
        disposeAllTabs(previewFolder);
        disposeAllTabs(tableFolder);
        clearFailedSqlTabs();
    }
    
    /**
     * Dispatches clicks by source. Format radios carry dataKey data; other buttons are matched by
     * identity; combos are handled only when an item is actually selected.
     */
    public void widgetSelected(SelectionEvent e) {
        if(e.getSource() instanceof Button) {
            Button target = (Button) e.getSource();
            if(target.getData(dataKey) != null) {
                String dataType = (String) target.getData(dataKey);
                // SWT sends selection events to both the radio that is turned off and the one that
                // is turned on; the excelMode guard lets only the newly selected format run
                // resetState once.
                if(dataType.equals(csvType)){
                    if(excelMode) {
                        resetState();
                        excelMode = false;
                        sheetLabel.setText(Messages2.FILE_NAME);                         
                        delimiterPanel.setVisible(true);
                    }                                        
                }else if(dataType.equals(excelType)){
                    if(!excelMode) {
                        resetState();
                        excelMode = true;
                        sheetLabel.setText("Sheet" + Messages2.SHEET_LABEL_SUFFIX); 
                        delimiterPanel.setVisible(false);
                    }
                }
                // Relayout is needed because the label text changes length between the two modes.
                sheetLabel.getParent().layout();
            }else if(target == browseButton) {
                chooseFile();
            }else if(target == loadTableButton) {
                // The table text is upper-cased, so "orders" is stored as "ORDERS". Nothing
                // happens when it equals the stored value; otherwise the CSV connection is
                // released, the previews are dropped and the catalog query runs again.
                String newTable = tableCombo.getText().toUpperCase();
                if(!newTable.equals(model.getSchemaName())) {
                    if(!excelMode) {
                        disconnectOdbc();
                    }
                    model.setSchemaName(newTable);
                    disposeAllTabs(previewFolder);
                    openCatalogPopup();
                }
            }else if(target == failedSqlButton) {
                // Batch mode: collects the checked rows from each failed-SQL tab and, after
                // confirmation, runs a background check action for the POI or the ODBC path.
                if(target.getData().equals("Batch")) {
                    if(failedSqlFolder != null && !failedSqlFolder.isDisposed()) {
                        CTabItem[] items = failedSqlFolder.getItems();
                        boolean found = false;
                        if(items.length > 0) {
                            LinkedHashMap<String,  List<ColumnLoadInfo>> failedItems = new LinkedHashMap<String,  List<ColumnLoadInfo>>();
                            for(int i=0; i < items.length; i++) {
                                CTabItem tab = items[i];
                                String tabName = tab.getText();
                                GridTableViewer viewer = ((UploadFileGridPanel)tab.getControl()).getViewer();
                                Grid grid = viewer.getGrid();
                                // Column positions are found by header text, so the grid headers
                                // of UploadFileGridPanel must match these localized labels.
                                int checkIndex = GridUtils.getColumnIndex(grid, Messages2.SELECT);
                                int loadColIndex = GridUtils.getColumnIndex(grid, Messages2.LOAD_COLUMN_INDEX); 
                                int colIndex = GridUtils.getColumnIndex(grid, Messages2.COLUMN_INDEX); 
                                GridItem[] gridItems = grid.getItems(); 
                                List<ColumnLoadInfo> colIndexs = null;
                                
                                GridItem gItem = null;
                                for(int j=0; j < gridItems.length; j++) {
                                    gItem = gridItems[j];
                                    if(gItem.getChecked(checkIndex) ) {
                                        if(colIndexs == null){
                                            colIndexs = new  ArrayList<ColumnLoadInfo>();
                                        }
                                        ColumnLoadInfo info = new  ColumnLoadInfo();
                                        // The load-column and column-index cells hold integers as
                                        // text and are parsed directly into the ColumnLoadInfo
                                        // entry.
                                        info.setLoadColIndex(Integer.parseInt(gItem.getText(loadColIndex)));
                                        info.setColIndex(Integer.parseInt(gItem.getText(colIndex)));
                                        colIndexs.add(info);
                                    }
                                }
                                if(colIndexs != null && colIndexs.size() > 0) {
                                    // Keys are converted back to model sheet names with
                                    // getSheetNameOf, because createFailedSqlTabs strips "$" and
                                    // "'" from tab titles.
                                    failedItems.put(model.getSheetNameOf(tabName), colIndexs);
                                    found = true;
                                }
                            }
                            // Tabs with no checked rows add nothing to the map, so found is true
                            // only if at least one row is checked somewhere; otherwise a
                            // nothing-selected message is shown.
                            if(found) {
                                if(MessageDialog.openConfirm(getShell(), Messages2.FAILED_SQL_CHECK, Messages2.FAILED_SQL_CHECK_CONFIRM)) {
                                    IFailedSqlCheckAction action = null;
                                    if(excelMode) {
                                        action = new FailedSqlCheckPoiAction();
                                    }else {
                                        action = new FailedSqlCheckOdbcAction();
                                    }
                                    
                                    action.setModel(model);
                                    action.setFailedBatchListMap(failedItems);
                                    // commitCheck exists only when batch mode was on as the
                                    // failed-SQL tabs were built, which is also when this Batch
                                    // button is created.
                                    action.setCommit(commitCheck.getSelection());                                        
                                    action.setTarget(this);
                                    try {
                                        ThreadDispatcher.async(action, "FailedSqlCheck");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }                                
                                }
                            }else {
                                MessageDialog.openInformation(getShell(), Messages2.INFORMATION, Messages2.NOTHING_SELECTED);
                            }
                        }
                    }
                }else if(target.getData().equals("SQL")){
                    if(failedSqlFolder != null && !failedSqlFolder.isDisposed()) {
                        CTabItem[] items = failedSqlFolder.getItems();
                        boolean found = false;
                        if(items.length > 0) {
                            LinkedHashMap<String,  List<ColumnLoadInfo>> failedItems = new LinkedHashMap<String,  List<ColumnLoadInfo>>();
                            for(int i=0; i < items.length; i++) {
                                CTabItem tab = items[i];
                                String tabName = tab.getText();
                                GridTableViewer viewer = ((UploadFileGridPanel)tab.getControl()).getViewer();
                                Grid grid = viewer.getGrid();
                                int checkIndex = GridUtils.getColumnIndex(grid, Messages2.SELECT);
                                int loadColIndex = GridUtils.getColumnIndex(grid, Messages2.ROW_NUMBER); 
                                int colIndex = GridUtils.getColumnIndex(grid, Messages2.FAILED_SQL); 
                                GridItem[] gridItems = grid.getItems(); 
                                List<ColumnLoadInfo> colIndexs = null;
                                
                                GridItem gItem = null;
                                for(int j=0; j < gridItems.length; j++) {
                                    gItem = gridItems[j];
                                    if(gItem.getChecked(checkIndex) ) {
                                        if(colIndexs == null){
                                            colIndexs = new  ArrayList<ColumnLoadInfo>();
                                        }
                                        ColumnLoadInfo info = new  ColumnLoadInfo();
                                        info.setLoadColIndex(Integer.parseInt(gItem.getText(loadColIndex)));
                                        info.setColIndex(Integer.parseInt(gItem.getText(loadColIndex)));
                                        info.setLoadColumn(gItem.getText(colIndex));
                                        colIndexs.add(info);
                                    }
                                }
                                if(colIndexs != null && colIndexs.size() > 0) {
                                    failedItems.put(tabName, colIndexs);
                                    found = true;
                                }
                            }
                            if(found) {                                
                                SqlPreviewDialog dialog = new SqlPreviewDialog(getShell());
                                dialog.setTableItems(failedItems);
                                dialog.open();
                            }else {
                                MessageDialog.openInformation(getShell(), Messages2.INFORMATION, Messages2.NOTHING_SELECTED);
                            }
                        }
                    }

                }
            }else if(target == headerCheck) {                   
                // Runs only after a file is loaded. The extension comes from the selected sheet
                // name, for example "orders.xlsx" gives "xlsx". Excel mode re-reads the workbook
                // so that the new header setting applies; CSV mode releases the ODBC connection
                // and loadSheet queries again.
                if(model.getSelectedSheet() != null) {
                    model.setHasHeader(headerCheck.getSelection());
                    String[] tokens = model.getSelectedSheet().split("\\.");
                    String extension = tokens[tokens.length -1];
                    Workbook workbook = null;
                    if(excelMode) {
                        try {
                            if(extension.equalsIgnoreCase("xls")) {
                                workbook = readXlsWorkbook(model.getSourceName());
                            }else if(extension.equalsIgnoreCase("xlsx")) {
                                workbook = readXlsxWorkbook(model.getSourceName());
                            }
                            if(workbook != null) {
                                model.readWorkbook(workbook);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }else {
                        disconnectOdbc();
                    }                        
                    loadSheet(sheetCombo.getText());    
                }
            }
        }else if(e.getSource() instanceof Combo) {
            Combo combo = (Combo)e.getSource();
            // Typing into an editable combo leaves the selection index at -1, so only real list
            // choices are handled here.
            if(combo.getSelectionIndex() > -1) {
                String text = combo.getItem(combo.getSelectionIndex());            
                if(combo == sheetCombo) {
                    loadSheet(text); 
                }else if(combo == delimiterCombo){
                    // Stores the list text as it is, so choosing "Tab" stores "Tab"; the
                    // connection is then released and the current sheet reloaded with the new
                    // delimiter.
                    model.setDelimiter(text);
                    disconnectOdbc();
                    loadSheet(sheetCombo.getText()); 
                }
            }
        }
    }
    
    /**
     * Synchronized so that overlapping calls cannot run the file dialog and load steps at the same
     * time. The path, folder and bare file name are all taken from the same dialog.
     */
    private synchronized void chooseFile(){
        String filePath = null;
        String fileLong = null; 
        String name = null;
        FileDialog fileDlg = createFileDialog();
        filePath = fileDlg.open();
        fileLong = fileDlg.getFilterPath();
        name = fileDlg.getFileName();
        if(csvRadio.getSelection()) {
            // A CSV file name must not contain another '.' before its extension
            boolean invalid = false;
            StringBuffer sb = null;
            if(name != null && name.length() > 0 && name.lastIndexOf('.') != -1) {
                String xx = name.substring(0, name.lastIndexOf('.')); 
                // The part before the last dot must not contain another dot: "data.csv" leaves
                // "data" and passes, while "data.v2.csv" leaves "data.v2" and is rejected.
                invalid = xx.matches("^[\\S|\\s]+(\\.)[\\S|\\s]*$");
                if(invalid) {
                    sb = new StringBuffer();
                    sb.append(name).append('\n')
                                            .append(Messages2.INVALID_FILE_NAME);
                }                   
            }
            if(invalid && ( sb != null && sb.length() > 0)) {
                MessageDialog.openInformation(getShell(), Messages2.INFORMATION, sb.toString());
                // Reopens the file dialog after the warning and returns, so the rejected name is
                // never loaded; the user can leave the loop by cancelling.
                chooseFile();
                return;
            }
        }

        // Cancelling returns a null path, so nothing changes. Otherwise the old failed-SQL tabs
        // and log are cleared and the folder is remembered for the next file dialog.
        if(filePath != null && filePath.length() > 0){            
            clearFailedSqlTabs();
            clearLog();
            WorkbenchManager.getInstance().putFilePath("IMPORT_EXPORT_PATH_KEY", fileLong);
            loadFile(filePath, fileLong, name);
        }
    }
    
    /**
     * Clears the preview tabs and the model, then takes either the ODBC path (CSV) or the POI path
     * (Excel); on success both paths fill the sheet combo, show the path and run the catalog
     * query.
     */
    private void loadFile(final String filePath, final String fileLong, String name) {      
        disposeAllTabs(previewFolder);
        disposeAllTabs(tableFolder);
        
        model.clear();
        // The extension is the text after the last dot; for example "C:\data\orders.xlsx" gives
        // "xlsx". A path without a dot gives the whole path, which matches neither format, so the
        // workbook stays null and the method returns.
        String[] tokens = filePath.split("\\.");
        if(tokens.length > 0 ) {
            String extension = tokens[tokens.length -1];   

            Workbook workbook = null;
            try {
                if(!excelMode) {
                    disconnectOdbc();
                    // Opens the ODBC connection on the directory, not on the file; the sheet list
                    // of the returned detail names the files that can be read there.
                    ODBCConnectionDetail detail = pluginContext.getConnectionInfo(model.getConnectionName()).openOdbcConnection(fileLong, 1);
                    model.setSourceName(filePath);
                    model.setDirectory(fileLong);
                    model.setSelectedSheet(name); 
                    String delimiter = delimiterCombo.getText().trim();
                    if(delimiter.equals("TAB")) {
                        delimiter = "\t";
                    }                    
                    model.setDelimiter(delimiter);
                    sheetCombo.removeAll();
                    model.setSheetNames(detail.getSheetTabList());
                    for(String sheetName : model.getSelectedSheetNames()) {
                        sheetCombo.add(sheetName);
                    }
                    sheetCombo.pack();
                    sheetCombo.select(0);
                    sheetCombo.getParent().layout();                    
                    // In CSV mode the field shows the directory, which is what resetOdbcConnection
                    // later uses to reopen and reset the connection.
                    filePathText.setText(fileLong);
                    openCatalogPopup();
                    return;
                }
                boolean check = true;
                long length = new File(filePath).length();
                Runtime runtime = Runtime.getRuntime();
                // gc runs before freeMemory is read, so the estimate uses memory that could be
                // reclaimed at this point.
                runtime.gc();
                long availableMemory = runtime.freeMemory();
                boolean bCheck = false;
                // Rough estimate of the memory needed to read the workbook
                if( (extension.equalsIgnoreCase("xls") && ((length * 10L ) > (availableMemory * 0.95)) )
                            ||
                        (extension.equalsIgnoreCase("xlsx") && ((length * 300L ) > (availableMemory * 0.95)) )) {
                    // For example, with 500 MB free the limit is 475 MB: a 50 MB xls needs an
                    // estimated 500 MB and triggers the warning, and so does a 2 MB xlsx, which
                    // needs 600 MB.
                    bCheck = true;
                }
                if(bCheck) {
                    check = MessageDialog.openConfirm(getShell(), Messages2.CONFIRM, Messages2.LARGE_FILE_WARNING);
                }
                if(!check){
                    return;
                }
                if(extension.equalsIgnoreCase("xls")) {
                    workbook = readXlsWorkbook(filePath);
                }else if(extension.equalsIgnoreCase("xlsx")) {
                    workbook = readXlsxWorkbook(filePath);
                }
                
                if(workbook == null) {
                    return;
                }
            
                // The model takes its sheets from the workbook; without sheets no path or combo is
                // set and only an information box is shown.
                model.readWorkbook(workbook);
                if(model.hasSheets()) {
                    model.setSourceName(filePath);
                    model.setDirectory(fileLong);
                    model.setSelectedSheet(name);                
                    sheetCombo.removeAll();
                    for(String sheetName : model.getSheetNames().keySet()) {
                        sheetCombo.add(sheetName);
                    }
                    sheetCombo.pack();
                    sheetCombo.select(0);
                    sheetCombo.getParent().layout();
                    
                    filePathText.setText(filePath);
                    openCatalogPopup();
                    return;
                }else {
                    // Message boxes are posted with asyncExec, so they open on the UI thread after
                    // this method returns.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openInformation(getShell(), Messages2.INFORMATION, Messages2.NO_SHEET);
                        }
                    });
                }
                
            }catch(OutOfMemoryError e) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(getShell(), Messages2.ERROR, Messages2.OUT_OF_MEMORY, e);
                    }
                });
            } 
            catch (Exception e) {
                final Exception e1 = e;
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(getShell(), Messages2.ERROR, Messages2.FILE_READ_ERROR, e1);
                    }
                });
            }    
        }
    }
    
    /**
     * Reads an .xls file into an HSSFWorkbook; the input stream is closed in finally whether or
     * not parsing succeeds, and parsing errors are passed on to the caller.
     */
    private HSSFWorkbook readXlsWorkbook(String filePath) throws Exception { 
        FileInputStream fis = null;
        HSSFWorkbook workbook = null;
        try{
            fis = new FileInputStream(filePath);
            workbook = new HSSFWorkbook(fis);
        }finally{
            if(fis != null){
                fis.close();
            }
            if(workbook != null) {
                workbook.close();
            }
        } 
        return workbook;
    }
    
    /**
     * Opens the .xlsx file as an OPC package from a stream and builds an XSSFWorkbook from it; the
     * stream and package are closed in finally, and errors are passed on to the caller.
     */
    private XSSFWorkbook  readXlsxWorkbook(String filePath) throws IOException, InvalidFormatException {
        FileInputStream fis = null;
        OPCPackage pack = null;
        XSSFWorkbook workbook = null;
         
        try{
            fis  = new FileInputStream(filePath);
            pack = OPCPackage.open(fis);
            workbook  = new XSSFWorkbook(pack);
            
        }finally{
            if(fis != null){
                fis.close();
            }
            if(pack != null) {
                pack.close();
            }
            if(workbook != null) {
                workbook.close();
            }
        } 
        return workbook;
    }
    
    /**
     * Excel mode rebuilds both tabs at once from the model. CSV mode writes the schema ini for the
     * file and then runs an info query of 100 rows in the background; its result reaches
     * receive(Object, Object), which builds the tabs.
     */
    private void loadSheet(String sheetName) {
        if(excelMode) {
            disposeAllTabs(previewFolder);
            disposeAllTabs(tableFolder);
            addPreviewTab(sheetName);
            addTableListTab(sheetName);
        }else {      
            model.writeSchemaIni(sheetName);
            ImportOdbcInfoAction action = new ImportOdbcInfoAction();
            action.setConnectionKey(model.getConnectionName());
            action.setFetchSize(100);
            action.setSheetName(sheetName);
            action.setDelimiter(model.getDelimiter());
            action.setFilePath(model.getDirectory());
            action.setFilterPath(model.getDirectory());
            action.setSqlSheetName(model.getSheetNameOf(sheetName));
            action.setTarget(this);
            try {
                ThreadDispatcher.async(action, "sheetData");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }       
    }
    
    /**
     * Returns the position of the first live tab whose title equals tabName, or -1; disposed items
     * are skipped.
     */
    private int indexOfTab(CTabFolder folder, String tabName) {
        CTabItem item = null;
        int idx = -1;
        for(int i=0, n= folder.getItemCount(); i < n; i++) {
            item = folder.getItem(i);
            if(item != null && !item.isDisposed()) {
                if(item.getText().equals(tabName)) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    /**
     * Always disposes item 0, because each disposal removes it from the folder; n is read first,
     * so every tab is visited. The control is disposed before its item, so widgetDisposed finds
     * the control gone and does not pair-close tabs in the other folder.
     */
    private void disposeAllTabs(final CTabFolder folder) {        
        int n = folder.getItemCount();
        CTabItem item = null;
        for(int i=0; i< n; i++) {
            item = folder.getItem(0);
            item.getControl().dispose();
            item.dispose();
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    
    /**
     * Must be called before the dialog opens, because building the controls reads the connection
     * name and names from the model.
     */
    public void setModel(SheetImportData model) {
        this.model = model;
    }
    
    /**
     * Content provider for the preview grids: the input must be an ArrayList, whose elements
     * become the grid rows.
     */
    private class ArrayListContentProvider  implements IPropertyChangeListener, IStructuredContentProvider  {
        private StructuredViewer viewer;
        
        public ArrayListContentProvider() {
        }
        
        /**
         * Keeps the first viewer it is attached to; later input changes do not replace it.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if(this.viewer == null){
                this.viewer = (StructuredViewer)viewer;
            }
        }
        public void dispose() {
            this.viewer = null;
        }
        /**
         * The input must be an ArrayList of rows; for example a list of three rows yields an array
         * of three elements.
         */
        public Object[] getElements(Object inputElement) {
            return ((ArrayList<?>) inputElement).toArray();
        }
        public void propertyChange(PropertyChangeEvent event) {
          
        }
    }

    /**
     * Uses the sheet combo text. An incomplete mapping shows the mapping tab and asks for
     * confirmation; on consent it clears old failures and the log, switches to the log tab and
     * runs a POI or an ODBC import in the background.
     */
    private void importSheetData() {
        String sheetName = sheetCombo.getText();
        if(sheetName.length() > 0){
            boolean clear = true;
            if(!model.isSheetMappingComplete(sheetName)) {
                mainFolder.setSelection(findTabItem(mainFolder, Messages2.COLUMN_MAPPING));
                clear = MessageDialog.openConfirm(getShell(), Messages2.CONFIRM, Messages2.MAPPING_INCOMPLETE);
            }
            if(clear) {
                clearFailedSqlTabs();
                mainFolder.setSelection(findTabItem(mainFolder, Messages2.LOG));
                IImportDataAction action = null;
                if(excelMode) {
                    action = new ImportPoiDataAction();
                }else {
                    action = new ImportOdbcDataAction();
                }
                action.setSelectedSheet(sheetName);
                action.setModel(model);                
                action.setTarget(this);
                // Execute type 0 is set only when the batch checkbox exists and is checked;
                // otherwise the action keeps its own default.
                if(batchModeCheck != null && batchModeCheck.getSelection()) {
                    action.setSqlExecuteType(0);
                }
                action.setIgnoreError(ignoreErrorCheck.getSelection());
                String count = commitCountCombo.getText();
                // "ALL" becomes 0 and other items are parsed, so choosing "100" sets a commit
                // count of 100.
                int iCount = 0;
                if(!count.equals("ALL")) {
                    iCount = Integer.parseInt(count); 
                }
                action.setCommitCnt(iCount);
                logText.setText("");
                try {
                    ThreadDispatcher.async(action, "DataUpload");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            MessageDialog.openInformation(getShell(), Messages2.INFORMATION, Messages2.SELECT_SHEET);
        }
    }
    
    /**
     * Only Close reaches the superclass, so the dialog stays open after Import and can be used for
     * further imports.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            importSheetData();
        } else if(buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Empties the failed-SQL folder, then disposes the failed-SQL main tab. Its dispose event
     * disposes its control, the composite holding failedSqlFolder, so createFailedSqlTabs builds a
     * new folder next time.
     */
    private void clearFailedSqlTabs() {
        if(failedSqlFolder != null && failedSqlFolder.getItemCount() > 0) {
            disposeAllTabs(failedSqlFolder);
        }
        CTabItem tab = findTabItem(mainFolder, Messages2.FAILED_SQL);
        if(tab != null && !tab.isDisposed()) {
            tab.dispose();
        }        
    }
    
    private void clearLog() {
        if(logText != null && !logText.isDisposed()){
            logText.setText("");
        }
    }
    
    /**
     * Synchronized together with chooseFile on this dialog; resets the ODBC connection for the
     * shown directory and then deletes the model's schema ini file.
     */
    private synchronized void disconnectOdbc() {        
        resetOdbcConnection();
        model.deleteSchemaIni();
    }
    
    /**
     * Reopens the ODBC connection for the directory shown in the path field and resets it; nothing
     * happens when the field is empty, and every exception is printed and ignored.
     */
    private void resetOdbcConnection() {
        try { 
            CatalogConnectionBase base = pluginContext.getConnectionInfo(model.getConnectionName());
            String fileLong = filePathText.getText();
             if(fileLong != null && fileLong.length() > 0) {
                 ODBCConnectionDetail detail = base.openOdbcConnection(fileLong, 1);
                 base.resetConnection(detail.getConnection());
             }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * In CSV mode the ODBC connection and schema ini are released before the dialog closes.
     */
    public boolean close() {
        if(!excelMode) {
            disconnectOdbc();
        }
        return super.close();
    }
    
    /**
     * Appends one line per call to the log tab.
     */
    public void setLogMsg(String msg) {
        logText.append(msg + "\n");
    }
    
    /**
     * Every tab made by addTabItem arrives here. If its control is still alive, the control is
     * disposed, and a sheet tab's same-named partner in the other folder is disposed too. The
     * partner's control is disposed before the partner tab, so its own event stops at the liveness
     * check and the pairing does not loop.
     */
    public void widgetDisposed(DisposeEvent e) {
        if(e.getSource() instanceof CTabItem) {
            CTabItem item = (CTabItem)e.getSource();
            String tabName = item.getText();
            CTabFolder parent = item.getParent();
            Control control = item.getControl();
            if(control != null && !control.isDisposed()) {
                control.dispose();
                item.dispose();
                Control secondTabControl = null;
                CTabItem secondTabItem = null;
                int idx = -1;
                // Disposing a sheet tab also disposes the tab of the same sheet in the other folder
                if(parent == previewFolder) {
                    idx = indexOfTab(tableFolder, tabName);
                    if(idx > -1) {
                        secondTabItem = tableFolder.getItem(idx);
                    }                    
                }else if(parent == tableFolder) {
                    idx = indexOfTab(previewFolder, tabName);
                    if(idx > -1) {
                        secondTabItem = previewFolder.getItem(idx);
                    }
                }
                if(secondTabItem != null && !secondTabItem.isDisposed()) {
                    secondTabControl = secondTabItem.getControl();
                    if(secondTabControl != null && !secondTabControl.isDisposed()) {
                        secondTabControl.dispose();
                        secondTabItem.dispose();   
                    }                    
                }                
            }
        }    
    }

    /**
     * Dispatches on the action text. "Import" reloads column models and then the current sheet;
     * "Schema list" fills the schemas and then queries tables; "Table list" fills the tables. An
     * exception opens an error box, and an empty result opens an information box, except that the
     * table combo is still emptied.
     */
    public void receive(ISqlAction sqlAction, Object data) {
    	if(data != null && data instanceof SqlResult) {
    		SqlResult result = (SqlResult) data;
    		if(result.getException() != null) {
    			MessageDialog.openError(thisDialog.getShell(), Messages2.SQL_ERROR, Messages2.SQL_ERROR_MESSAGE, result.getException());
    		}else if(result.getRows() != null && result.getRows().size() > 0){
    			if(sqlAction.getText().equals("Import")) {
    				model.clearColumnModels();
        			model.loadColumnModels(result);
        			loadSheet(sheetCombo.getText());
    			}else if(sqlAction.getText().equals("Schema list")) {
		            List<String> schemas = model.getColumnNames(result);
		            populateSchemas(schemas);
		            loadTableList();
				}else if(sqlAction.getText().equals("Table list")) {
					List<String> tables = model.getColumnNames(result);
		            populateTables(tables);
				}
    		}else {
    			if(sqlAction.getText().equals("Import")) {
    				MessageDialog.openInformation(thisDialog.getShell(), Messages2.INFORMATION, Messages2.NO_COLUMN_INFO);
    			}else if(sqlAction.getText().equals("Schema list")) {
					MessageDialog.openInformation(thisDialog.getShell(), Messages2.INFORMATION, Messages2.NO_SCHEMA);
				}else if(sqlAction.getText().equals("Table list")) {
					populateTables(model.getColumnNames(result));
					MessageDialog.openInformation(thisDialog.getShell(), Messages2.INFORMATION, Messages2.NO_TABLE);
				}
    		}
    	}
    }

    /**
     * Handles the CSV info query. A failed or missing count result is noted, and a row count of
     * zero or less shows a no-data message and builds no tabs. Otherwise the data result is
     * loaded, the two tabs are built if the model has sheets, and any query failures are reported
     * together.
     */
    public void receive(Object source, Object data) {
        if(source != null && source instanceof ImportOdbcInfoAction) {
            ImportOdbcInfoAction action = (ImportOdbcInfoAction)source;
            LinkedHashMap<String, SqlResult> map = (LinkedHashMap<String, SqlResult>) data;
            boolean hasCountException = false;
            boolean hasDataException = false;
            String sheetName = action.getSheetName();
            SqlResult countResult = map.get(ImportOdbcInfoAction.SQL_SELECT_COUNT); 
            if(countResult == null || countResult.isException()) {
                hasCountException = true;
            }else {
                model.loadRowCount(sheetName, countResult);                
            }
            if(model.getRowCount(sheetName) <= 0) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openInformation(getShell(), Messages2.INFORMATION, Messages2.NO_DATA);
                    }
                });
                return;
            }
            SqlResult dataResult = map.get(ImportOdbcInfoAction.SQL_SELECT_DATA); 
            if(dataResult == null || dataResult.isException()) {
                hasDataException = true;                
            }else {
                model.loadSheet(sheetName, dataResult);                
            }
            if(model.hasSheets()) {
                addPreviewTab(sheetName);
                addTableListTab(sheetName);
            }
            
            if(hasCountException || hasDataException) {
                StringBuffer sb = new StringBuffer();
                // Each failed part adds its SQL label and exception text, with a separator line
                // between the two parts; a missing result marks the failure without adding text.
                if(hasCountException  && countResult != null ){
                    sb.append(UploadFileDataAction.SQL_SELECT_COUNT).append('\n').append(countResult.getException().toString());
                }
                if(hasDataException && dataResult != null ) {
                    if(sb.length() > 0) {
                        sb.append("============================================\n");
                    }
                    sb.append(UploadFileDataAction.SQL_SELECT_DATA).append('\n').append(dataResult.getException().toString());
                }
                MessageDialog.openError(getShell(), Messages2.ODBC_ERROR, Messages2.ODBC_ERROR_MESSAGE, sb.toString());
            }            
        }
    }
    
    /**
     * Trims every schema before adding it, then restores the model's getTableName value as the
     * combo text; nothing happens once the combo is disposed.
     */
    private void populateSchemas(List<String> schemas) {
        if(!schemaCombo.isDisposed()) {
            schemaCombo.removeAll();
            String schema = null;
            for(int i=0; i < schemas.size() ; i++) {
                schema = (String)schemas.get(i);
                schemaCombo.add(schema.trim()); 
            }
            schemaCombo.redraw();
            schemaCombo.setText(model.getTableName().trim());
        }
    }
    
    /**
     * When no table is stored in the model the first list item is selected; otherwise the stored
     * name is shown, trimmed, even when it is not in the list.
     */
    private void populateTables(List<String> tables) {
        if(!tableCombo.isDisposed()) {
            tableCombo.removeAll();
            tableCombo.setText("");
            String table = null;
            for(int i=0; i < tables.size() ; i++) {
                table = (String)tables.get(i);
                tableCombo.add(table); 
            }
            tableCombo.redraw();
            if(model.getSchemaName() != null) {
                tableCombo.setText(model.getSchemaName().trim());
            }else {
                tableCombo.select(0);
            }
        }
    }

    /**
     * An empty or null map is ignored. Otherwise the map is kept, and the tab building and save
     * prompt are posted to the UI thread with asyncExec.
     */
    public void setFailedSqlList(LinkedHashMap<String, List<ColumnLoadInfo>> failedSqlMap) {
        if(failedSqlMap != null && failedSqlMap.size() > 0) {
            this.failedSqlMap = failedSqlMap;
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    createFailedSqlTabs();
                    CatalogConnectionBase base = pluginContext.getConnectionInfo(model.getConnectionName());
                    // The save prompt appears only when batch mode is off or the connection is
                    // z/OS, where no batch checkbox exists.
                    if((batchModeCheck != null && !batchModeCheck.getSelection()) || base.isConnectedToZOS()) {
                        String fileLong = pluginContext.getFilePath("IMPORT_EXPORT_PATH_KEY");
                        String sheetName = model.getSelectedSheet();
                        // The file-name base is the selected name without its last extension, for
                        // example "orders.csv" gives "orders". A name without a dot gives null,
                        // and then no save is offered.
                        int pos = sheetName.lastIndexOf(".");
                        String newName = null;
                        if(pos != -1) {
                            newName = sheetName.substring(0, pos);
                        }
                        if(fileLong != null && newName != null) {
                            if(MessageDialog.openConfirm(getShell(), Messages2.CONFIRM, Messages2.SAVE_FAILED_SQL, Messages2.PATH + " : " + fileLong + "\n" + Messages2.FILE_NAME + " : " + newName + "_[Sheet Name]_yyyyMMddHHmmss.txt", true)) {
                                writeFailedSqlFiles(fileLong, newName);
                            }
                        }
                    }
                }
            });
            
        }
    }
    
    /**
     * Builds the folder and its holder composite when they are missing, adds the failed-SQL main
     * tab, adds one grid tab per failed sheet, selects the last one, and adds a row of action
     * buttons below.
     */
    private void createFailedSqlTabs() {
        Composite parent = null;
        if( (failedSqlFolder == null || failedSqlFolder.isDisposed())) {
            parent = new Composite(mainFolder, SWT.NONE);
            GridLayout gl = new GridLayout(1, false);
            gl.horizontalSpacing = 0;
            gl.verticalSpacing = 0;
            gl.marginTop = 0;
            gl.marginBottom = 0;
            gl.marginLeft = 0;
            gl.marginRight = 0;
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            parent.setLayout(gl);
            parent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
            
            failedSqlFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
            GridData gd = new GridData(GridData.FILL_BOTH);
            failedSqlFolder.setLayoutData(gd);
            failedSqlFolder.setTabHeight(20);
            ResourceFactory.applyFont(failedSqlFolder, "ACTIVE_TAB_HEADER_FONT");            
        }
        CTabItem item = addTabItem(mainFolder, parent);
        item.setText(Messages2.FAILED_SQL);
        ResourceFactory.applyThemeTabfolderColor(failedSqlFolder);
        
        item = null;
        for(String tabName : failedSqlMap.keySet()) {
            List<ColumnLoadInfo> items = failedSqlMap.get(tabName);
            UploadFileGridPanel panel = new UploadFileGridPanel(failedSqlFolder, SWT.NONE);
            if(batchModeCheck != null) {
                // In batch mode the panels show detailed rows; the Batch handler in widgetSelected
                // reads the load-column and column-index cells from them.
                panel.setDetailed(batchModeCheck.getSelection());    
            }            
            panel.setItems(items); 
            panel.refresh();
            item = addTabItem(failedSqlFolder, panel); 
            // "$" and "'" are removed from the tab title, so "Sheet1$" is shown as "Sheet1"; the
            // Batch handler maps titles back to sheet names with getSheetNameOf.
            item.setText(tabName.replace("$", "").replace("'", ""));
        }
        if(item != null) {
            failedSqlFolder.setSelection(item);
        }
        
        Composite p2 = new Composite(parent, SWT.NONE);
        // One column holds only the button; in batch mode a second column holds the commit
        // checkbox beside it.
        int count = 1;
        if(batchModeCheck != null) {
            if(batchModeCheck.getSelection()) {
                count = 2;
            }
        }
        GridLayout gl = new GridLayout(count, false);
        gl.horizontalSpacing = 10;
        gl.verticalSpacing = 0;
        gl.marginTop = 5;
        gl.marginBottom = 5;
        gl.marginLeft = 10;
        gl.marginRight = 10;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        p2.setLayout(gl);
        p2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        
        if(batchModeCheck != null) {
            if(batchModeCheck.getSelection()) {
                commitCheck = new Button(p2, SWT.CHECK);
                commitCheck.setText(Messages2.COMMIT);
                ResourceFactory.applyFont(commitCheck, "BASE_TEXT_FONT");
            }
        }
        failedSqlButton = new Button(p2, SWT.PUSH);
        if(batchModeCheck != null) {
            if(batchModeCheck.getSelection()) {
                failedSqlButton.setText(Messages2.CHECK_FAILED_BATCH);
                // The button data, "Batch" or "SQL", tells widgetSelected whether to run a
                // failed-batch check or show the failed SQL text.
                failedSqlButton.setData("Batch");
            }else {
                failedSqlButton.setText(Messages2.SHOW_SQL);
                failedSqlButton.setData("SQL");
            }
        }else {
            failedSqlButton.setText(Messages2.SHOW_SQL);
            failedSqlButton.setData("SQL");
        }
        failedSqlButton.addSelectionListener(this);
        ResourceFactory.applyFont(failedSqlButton, "BASE_TEXT_FONT");
        ResourceFactory.applyThemeCompositeColor(parent);        
    }
    
    /**
     * Writes one text file per failed sheet, named from the base name, the sheet name and the
     * current time in yyyyMMddHHmmss form. A write error shows an error box for that sheet; each
     * successful sheet shows a saved message, and the streams are closed in finally.
     */
    private void writeFailedSqlFiles(String filePath, String newName) {
        FileOutputStream ops = null;
        OutputStreamWriter oos = null;
        for(String sheetName : failedSqlMap.keySet()) {
            boolean hasError = false;
            try {
                long stamp = System.currentTimeMillis();
                SimpleDateFormat stampSmf = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateStamp = stampSmf.format(new Date(stamp));
                
                File file = new File(filePath + "\\" + newName + "_" + sheetName + "_" + dateStamp + ".txt");
                ops = new FileOutputStream(file);
                oos = new OutputStreamWriter(ops, Charset.defaultCharset());
                StringBuffer sb = new StringBuffer();
                List<ColumnLoadInfo> items = failedSqlMap.get(sheetName);
                for(int i=0; i < items.size(); i++) {
                    // Each failed entry is written on its own line as its load-column text
                    // followed by ";" and CRLF.
                    sb.append(((ColumnLoadInfo)items.get(i)).getLoadColumn()).append(";").append("\r\n");
                }
                if(sb.length() > 0) {                    
                    oos.write(sb.toString());                    
                }
            }catch(Exception ex) {
                MessageDialog.openError(getShell(), Messages2.ERROR, Messages2.FILE_WRITE_ERROR, ex);
                hasError = true;
            }finally {
                if(!hasError) {
                    MessageDialog.openInformation(getShell(), Messages2.INFORMATION, Messages2.SAVED);
                }
                try {
                    if(oos != null){
                        oos.close();
                    }
                    if(ops != null){
                        ops.close();
                    }
                }catch(Exception ex1) {}
            }
        }
    }
    
    /**
     * Ignores an empty or null map; otherwise opens a SqlPreviewDialog of the given entries on the
     * UI thread through asyncExec.
     */
    public void setSqlCheckList(LinkedHashMap<String, List<ColumnLoadInfo>> map){
        if(map != null && map.size() > 0) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    SqlPreviewDialog dialog = new SqlPreviewDialog(getShell());
                    dialog.setTableItems(map);
                    dialog.open();
                }
            });
        }
    }
}
