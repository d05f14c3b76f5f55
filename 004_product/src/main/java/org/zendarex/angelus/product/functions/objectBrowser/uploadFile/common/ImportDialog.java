/*
 * Runs an SWT dialog that loads rows from an Excel workbook (through Apache POI) or from a
 * delimited text file (through an ODBC connection plus an ini file that the model writes), and
 * imports them into a database table chosen by schema and table name. When the dialog opens it
 * fetches the schema list in the background, and that result chains into a table-list fetch.
 * Applying a table or opening a file starts an async column-info request; its result fills the
 * shared ImportModel and rebuilds the column-mapping and preview tabs for each sheet. The Import
 * button hands the model and options to a POI or ODBC import action on a background thread, and
 * results come back through the IImportTarget and ISqlActionTarget callbacks. Every path reads the
 * isExcel flag and the model, and setModel must be called before the dialog area is built.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.ShowFailedSqlDialog;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableColumnModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadFileConstants;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action.UploadFileDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc.FailedSqlCheckOdbcAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc.ImportOdbcDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc.ImportOdbcInfoAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.poi.FailedSqlCheckPoiAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.poi.ImportPoiDataAction;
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

public class ImportDialog extends Dialog implements IImportTarget
									,SelectionListener
									,DisposeListener
									,ISqlActionTarget {
	
	/**
	 * The two radio buttons store KEY_EXCEL or KEY_CSV under this data key, so widgetSelected can
	 * tell them apart from the other buttons, which carry no KEY data.
	 */
	private static String KEY		  	= "KEY";
	private static String KEY_EXCEL   	= "Excel";
	private static String KEY_CSV       = "Csv";
	private CTabFolder tabFolder = null;
	private CTabFolder columnFolder = null;
	private CTabFolder showDataFolder = null;
	private CTabFolder failedSqlFolder = null;
	
	private SashForm sash = null;
	private Button excelBT = null;
	private Button csvBT = null;
	private Text filePathTxt = null;
	private Button fileBT = null;
	private Button useHeaderBt = null;
	private Combo sheetListCB = null;
	private Text logText = null;
	private CLabel listLabel = null;	
	private Composite delimitedCP = null;
	private Combo delimiterCB = null;
	
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	/**
	 * Must be set through setModel before open(), because createSettingArea and createOptionArea
	 * read the schema and connection key from it while the widgets are built.
	 */
	private ImportModel model = null;
	/**
	 * Kept so the anonymous listeners and the async callbacks can pass this dialog as a target or
	 * reach its shell.
	 */
	private ImportDialog self = null;
	
	private Combo schemaCombo = null;
	private Combo tableCombo = null;
	private Button applyBtn = null;
	private Button addBatchBtn = null;
	private Button ignoreErrorBtn = null;
	private Combo commitCombo = null;
	private Button showSqlBtn = null;
	private Button commitBtn = null;
	
	/**
	 * Follows the Excel/CSV radio choice, and widgetSelected updates it only after init() has run.
	 * While it is false, ODBC resources are open and must be released through closeModelData.
	 */
	boolean isExcel = true;
	/**
	 * Holds the failed-SQL map from the last import, keyed by sheet name. createShowFailedSqlArea
	 * builds one tab per entry, and saveFailedSqlAsFile writes one file per entry.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;

	public ImportDialog(Shell parent) {
		super(parent);
		
		setShellStyle(SWT.RESIZE 
				| SWT.MAX 
				| SWT.PRIMARY_MODAL);
		self = this;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_IMPORT);
		
		// The fixed 600x600 size is also the minimum size. The dialog is centred on the parent
		// shell: for a parent at (100,50) sized 1200x800, x = 100 + 600 - 300 = 400 and y = 50 +
		// 400 - 300 = 150.
		Point initSize = new Point(600,600);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		
		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			int newLocationX = parentPoint
					.x
					+ (parentSize.x / 2 - initSize.x / 2);
			int newLocationY = parentPoint
					.y
					+ (parentSize.y / 2 - initSize.y / 2);
			
			newShell.setLocation(newLocationX, newLocationY);
		}
		
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 2;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		// All input, tab and option widgets hang below the sash that makeObjectCP creates.
		makeObjectCP(composite);		

		ResourceFactory.applyThemeCompositeColor(parent);

	    return composite;
	}
	
/* ######################################
 * UI Make
 ######################################*/
	
	private void makeObjectCP(Composite composite) {
		
		sash = new SashForm(composite, SWT.VERTICAL | SWT.SMOOTH);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 2;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		sash.setLayout(gridLayout);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		makeUploadFileCP();
	}
	
	@Override
    protected void createButtonsForButtonBar(Composite parent) {			
        Button bt = null;			
        // The OK button is relabelled as Import. buttonPressed sends its id (0) to importFile
        // instead of closing the dialog.
        bt = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_IMPORT, true);
        bt.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Import.png"));
        bt = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
        bt.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/close.png"));
        
        ResourceFactory.applyThemeCompositeColor(parent);
	}	
	
	private void makeUploadFileCP() {
		
		Composite cp = new Composite(sash, SWT.NONE);
		
		cp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		cp.setLayout(gridLayout);
		
		createSettingArea(cp);
		
		Group group = null;
		GridData gridData = null;		
		CLabel label = null;

		/* ### set data file to upload ### */
		group = new Group(cp, SWT.NONE);
		group.setText(NLS_Constants.LABEL_IMPORT);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));		
		
		Composite subcp = new Composite(group, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		ResourceFactory.applyFont(subcp, "BASE_TEXT_FONT");
		gridData.horizontalSpan = 3;
		subcp.setLayoutData(gridData);
		
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 2;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 3;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subcp.setLayout(gridLayout);
		
		excelBT = new Button(subcp, SWT.RADIO);
		excelBT.setSelection(true);
		excelBT.setText(NLS_Constants.BUTTON_EXCEL);
		excelBT.setData(KEY, KEY_EXCEL);
		excelBT.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		excelBT.addSelectionListener(this);

		csvBT = new Button(subcp, SWT.RADIO);
		csvBT.setText(NLS_Constants.BUTTON_CSV);
		csvBT.setData(KEY, KEY_CSV);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		csvBT.setLayoutData(gridData);
		csvBT.addSelectionListener(this);
		
		//==============================================================================
		delimitedCP = new Composite(subcp, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);		
		delimitedCP.setLayoutData(gridData);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		delimitedCP.setLayout(gridLayout);
		
		CLabel delimiterL = new CLabel(delimitedCP, SWT.NONE);
		delimiterL.setText(NLS_Constants.LABEL_Delimiter);
		delimiterL.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ResourceFactory.applyFont(delimiterL, "BASE_TEXT_FONT");
		
		delimiterCB = new Combo(delimitedCP, SWT.BORDER);
		ResourceFactory.applyFont(delimiterCB, "BASE_TEXT_FONT");
		delimiterCB.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		delimiterCB.addSelectionListener(this);
		// Keeps the delimiter to one character, except for the literal word Tab in any letter
		// case. Typing "||" becomes "|" and shows a balloon hint; "tab" is left as typed.
		delimiterCB.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				Combo combo = (Combo) e.getSource();
				String str = combo.getText();				
				if (str.length() > 1 && !(str.equalsIgnoreCase("Tab"))) {
					combo.setText(str.substring(0,1));
					if (e.getSource() instanceof Control) {						
						ToolTip toolTip = new ToolTip(
								combo.getShell(), SWT.BALLOON);
						toolTip.setAutoHide(true);
						toolTip.setMessage(
								NLS_Constants.TOOLTIP_ONE_Delimiter);
						toolTip.setVisible(true);
					}
				}
			}
		});
		
		delimiterCB.add(",");
		delimiterCB.add("Tab");
		delimiterCB.add(";");
		
		// Excel is preselected here, so the delimiter row starts hidden; widgetSelected shows it
		// when CSV is picked.
		if (excelBT.getSelection()) delimitedCP.setVisible(false);
		else if (csvBT.getSelection())  delimitedCP.setVisible(true);
		// Starts on "," so the model has a delimiter even if the user never opens the list.
		delimiterCB.select(0);
		//==============================================================================
		
		label = new CLabel(group, SWT.NONE);
		label.setText(NLS_Constants.TEXT_DATA);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		

		// Read-only because only openExcelFile writes the path. In CSV mode it shows the folder,
		// not the file, and odbcDisconnection looks up the ODBC connection by this text.
		filePathTxt = new Text(group, SWT.BORDER | SWT.READ_ONLY);
		filePathTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ResourceFactory.applyFont(filePathTxt, "BASE_TEXT_FONT");
		
		fileBT = new Button(group, SWT.PUSH);
		fileBT.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
		fileBT.addSelectionListener(this);
		fileBT.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Open.png"));
		ResourceFactory.applyFont(fileBT, "BASE_TEXT_FONT");
		
		// Starts checked, so the first row is used as column names unless the user clears it.
		// Toggling it reloads the current sheet.
		useHeaderBt = new Button(group, SWT.CHECK);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gridData.horizontalSpan = 3;
		useHeaderBt.setLayoutData(gridData);
		useHeaderBt.addSelectionListener(this);
		useHeaderBt.setText(NLS_Constants.BUTTON_USE_FIRST_ROW_TO_COLUMN);
		useHeaderBt.setSelection(true);
		ResourceFactory.applyFont(useHeaderBt, "BASE_TEXT_FONT");
		
		group = new Group(cp, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// create combo to sheetName ( if excel )
		listLabel = new CLabel(group, SWT.NONE);
		// In CSV mode widgetSelected relabels this as a file name, because the same combo then
		// lists files.
		listLabel.setText("Sheet" + NLS_Constants.LABEL_NAME);
		listLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ResourceFactory.applyFont(listLabel, "BASE_TEXT_FONT");		

		sheetListCB = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		sheetListCB.setLayoutData((new GridData(SWT.LEFT, SWT.CENTER, false, false)));
		sheetListCB.addSelectionListener(this);
		ResourceFactory.applyFont(sheetListCB, "BASE_TEXT_FONT");
		
		// make tab to show information
		tabFolder = new CTabFolder(group, SWT.BORDER);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        data.horizontalSpan = 3;
        tabFolder.setLayoutData(data);
        tabFolder.setTabHeight(20);
        
        // tab - column mapping information
        columnFolder = new CTabFolder(tabFolder, SWT.TOP | SWT.CLOSE | SWT.BORDER);
        data = new GridData(GridData.FILL, GridData.FILL, true, true);
        columnFolder.setLayoutData(data);
        columnFolder.setTabHeight(20);
        
        ResourceFactory.applyFont(columnFolder, "ACTIVE_TAB_HEADER_FONT");
        
        // importFile and closeFailedSqlTab find these top-level tabs by their text through
        // getItems, so the tab titles must stay unique.
        CTabItem column = createTabItem(tabFolder, columnFolder);
        column.setText(NLS_Constants.LABEL_COLUMN);
        tabFolder.setSelection(column);
        
        showDataFolder = new CTabFolder(tabFolder, SWT.TOP | SWT.CLOSE | SWT.BORDER);
        data = new GridData(GridData.FILL, GridData.FILL, true, true);
        showDataFolder.setLayoutData(data);
        showDataFolder.setTabHeight(20);
        
        ResourceFactory.applyFont(showDataFolder, "ACTIVE_TAB_HEADER_FONT");
        
        CTabItem showData = createTabItem(tabFolder, showDataFolder);
        showData.setText(NLS_Constants.TEXT_BeforeShowData);
        
        // Receives import progress through setLogMsg, and is cleared before each import and each
        // file open.
        logText = new Text(tabFolder, 
        		SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new GridData(GridData.FILL, GridData.FILL, true, false);    
        logText.setLayoutData(data);
        ResourceFactory.applyFont(logText, "BASE_TEXT_FONT");
        
        CTabItem UploadLog = createTabItem(tabFolder, logText);
        UploadLog.setText(NLS_Constants.TEXT_ImportLog);
        
        ResourceFactory.applyThemeTabfolderColor(tabFolder);
        ResourceFactory.applyThemeTabfolderColor(columnFolder);
        ResourceFactory.applyThemeTabfolderColor(showDataFolder);
        
        createOptionArea(cp);
	}
	
	private void createSettingArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(NLS_Constants.LABEL_SETTING);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		Composite composite = new Composite(group, SWT.NONE);
		
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER
				, false, false));
		
		CLabel label = new CLabel(composite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_SCHEMA);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		schemaCombo = new Combo(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		schemaCombo.setLayoutData(gridData);
		// Fails if setModel was not called first. The typed or stored schema is shown before the
		// asynchronous list arrives.
		schemaCombo.setText(model.getSchema());
		
		// Only the schema list is fetched here. Its answer in receive then starts the table-list
		// fetch, so the two lists load in that order.
		executeSchemaListAction();
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		schemaCombo.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
					
				// A typed schema is upper-cased (not on MySQL/MariaDB); a schema picked from the list keeps its listed
				// text.
				String schema = toCatalogCase(schemaCombo.getText());
		        if (!schema.equals(model.getSchema())) {
		        		
		        	schemaCombo.setText(schema);
		        	model.setSchema(schema);
		        	model.setTableName(null);
		        	tableCombo.setText("");
		        	executeTableListAction();
		        	removeAllItem(columnFolder);
		            tableCombo.setFocus();
		        }
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
		// Picking a schema from the list resets the table name, clears the table combo and the
		// mapping tabs, and reloads tables, just as focusLost does for typed text.
		schemaCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				String schema = schemaCombo.getText();
        		if (!schema.equals(model.getSchema())) {       			            			
        			
        			model.setSchema(schema);
        			model.setTableName(null);
        			tableCombo.setText("");
        			executeTableListAction();
        			removeAllItem(columnFolder);
        			tableCombo.setFocus();
                }
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		label = new CLabel(composite, SWT.NONE);
		label.setText("Table Name");
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		tableCombo = new Combo(composite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		tableCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(tableCombo, "BASE_TEXT_FONT");
		
		// Sits in the outer group, not in the four-column row. The table name in the combo only
		// reaches the model when this button is pressed.
		applyBtn = new Button(group, SWT.PUSH);
		applyBtn.setText(NLS_Constants.BUTTON_Apply);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		applyBtn.setLayoutData(gridData);
		applyBtn.addSelectionListener(this);
		ResourceFactory.applyFont(applyBtn, "BASE_TEXT_FONT");
	}
	
	private void createOptionArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(NLS_Constants.GROUP_IMPORT_OPTION);
		
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		// Three equal columns hold the add-batch check, the ignore-error check and the
		// commit-count row. On z/OS the add-batch check is never created, so two columns are
		// enough.
		int numCol = 3;
		if (connInfo.isConnectedToZOS()) numCol = 2;
		
		Composite composite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(numCol, true);
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		composite.setLayout(gridLayout);		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		if (!connInfo.isConnectedToZOS()) {
			
			addBatchBtn = new Button(composite, SWT.CHECK);
			addBatchBtn.setText(NLS_Constants.BUTTON_USE_ADD_BATCH);
			ResourceFactory.applyFont(addBatchBtn, "BASE_TEXT_FONT");
		}
		
		ignoreErrorBtn = new Button(composite, SWT.CHECK);
		ignoreErrorBtn.setText(NLS_Constants.BUTTON_IGNORE_ERROR);
		ResourceFactory.applyFont(ignoreErrorBtn, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(composite, SWT.NONE);
		subComposite.setLayout(new GridLayout(2, true));
		subComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel label = new CLabel(subComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_CommitCount);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		commitCombo = new Combo(subComposite, SWT.READ_ONLY);
		// Index 5 is "ALL", which importFile turns into a commit count of 0.
		commitCombo.setItems(new String[] {"1","50","100","1000", "10000", "ALL"});
		commitCombo.select(5);
		ResourceFactory.applyFont(commitCombo, "BASE_TEXT_FONT");
	}
	
/* ######################################
 * Control Action
 ######################################*/	
	private void executeSchemaListAction() {
		
		// The action text is the key that receive(ISqlAction, Object) matches on, so it must stay
		// "Schema list".
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getSchemaListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	private void executeTableListAction() {
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Table list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		// The parameter map is null when the schema combo is empty or disposed, so the table-list
		// statement then runs without a schema parameter.
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(getTableListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
    
    private void executeGetCurrentTableColumnInfo() {
    	
    	// Column info is only requested once a file has been opened. Applying a table before that
    	// only stores the name, and openExcelFile requests the column info later.
    	if (filePathTxt.getText() != null && filePathTxt.getText().length() > 0) {
    		ObjectBrowserViewAction action = (ObjectBrowserViewAction) model.getAction();
        	// Writes the schema and table into the parameter map of the model's shared action, so
        	// a later run reuses these values unless it sets them again.
        	HashMap paramMap = action.getParameterMap();
        	paramMap.put("__SCHEMA__", model.getSchema());
    		paramMap.put("__NAME__", model.getTableName());
    		
    		action.setTarget(self);
    		
    		try {
    			// Runs on a background thread. Its SqlResult comes back to receive(ISqlAction,
    			// Object), where an action text of "Import" fills the model's column data.
    			ThreadDispatcher.async(action, "CatalogPopupAction");
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }
	
	private String getSchemaListSqlId() {
		
		// Kinds 1 and 2 share the same statements; kinds without a case here get a null statement id.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		switch (connInfo.getKindOfDB()) {
		case 1:
		case 2:
			if (connInfo.isConnectedToZOS()) {
				
				sqlId = "catalog.table.import.db2.zos.getSchemaList";
			} else {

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

		default:
			break;
		}
		
		return sqlId;
	}
	
	/**
	 * Kinds 1 and 2 share one statement here whether or not the connection is to z/OS; only the
	 * schema-list lookup splits on that. Any other kind gets null.
	 */
	private String getTableListSqlId() {

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		switch (connInfo.getKindOfDB()) {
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

		default:
			break;
		}
		
		return sqlId;
	}
	
	/** A typed name in the catalog's case: upper case, except on MySQL and MariaDB, whose names keep their case */
	private String toCatalogCase(String name) {
		int kind = pluginInstance.getConnectionInfo(model.getConnectionKey()).getKindOfDB();
		// For example "orders" becomes "ORDERS" on kinds 1–3 and stays "orders" on 4 and 5.
		return (kind == 4 || kind == 5) ? name : name.toUpperCase();
	}

	private SqlMapSession getSqlMapSession() {

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		try {
			switch (connInfo.getKindOfDB()) {
			case 1:
			case 2:

				// The casts only pick the type the catalog session is taken from. A failure
				// anywhere in this try is printed and leaves the returned session null.
				temp = (ConnectionInfoDB2)connInfo;
				break;
				
			case 3:
				
				temp = (ConnectionInfoORACLE)connInfo;
				break;
				
			default :
				// the other kinds (MySQL, MariaDB, ...) have their schema and table list ids too
				temp = connInfo;
				break;
			}

			sqlMapSession = temp.getCatalogSqlMapSession(
					temp.getCatalogConnection());
		}  catch (Exception e) {
    		e.printStackTrace();
    	}
		
		return sqlMapSession;
	}
	
	private HashMap<String, Object> getSchemaParameter() {
		HashMap<String, Object> paramMap = null;
		// Returns null both for a disposed combo and for an empty schema, so callers must accept a
		// missing parameter map.
		if (!schemaCombo.isDisposed()) {
			String schema = schemaCombo.getText();
			if (schema != null && schema.length() > 0) {
				
				paramMap = new HashMap<String, Object>();
				paramMap.put("__SCHEMA__", schema);
			}
		}
		
		return paramMap;
	}
	
	private FileDialog createOpenFileDialog() {
    	FileDialog fileDialog = null;
    	
    	// Excel files get xls/xlsx plus an all-files filter, and CSV gets csv/txt. Exactly one
    	// radio is selected, so the dialog is never left null.
    	if (excelBT.getSelection()) {
    		fileDialog = new FileDialog(getShell(), SWT.OPEN);
			fileDialog.setFilterExtensions(new String[] {"*.xls; *.xlsx", "*.*"});    		
    	} else if (csvBT.getSelection()) {
    		fileDialog = new FileDialog(getShell(), SWT.OPEN);			
			fileDialog.setFilterExtensions(new String[] {"*.csv; *.txt"});
    	}		
		
		fileDialog.setText(NLS_Constants.LABEL_OPEN);

		String filePath = filePathTxt.getText();
		String defaultPath = PluginInstance.getInstance()
				.getFilePath("IMPORT_EXPORT_PATH_KEY");
		
		// The filter path is only seeded before the first file is picked. It uses the stored
		// import/export path, or "/" when none is stored.
		if (filePath == null || filePath.length() == 0) {
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
		}
		
		return fileDialog;
	}
	
	private void makeColumnTab(String sheetName) {
		
		CTabItem item = null;		

		// Disposing an old tab with the same title also fires widgetDisposed, which disposes its
		// control and the same-titled preview tab. That keeps one column tab per sheet.
		if (getSheetIndex(columnFolder, sheetName) != -1) {
			item = getItems(columnFolder, sheetName);
			item.dispose();
		}

		// The mapping composite receives the table's column models and the columns read from the
		// sheet, and the model itself so that mapping edits reach the shared state.
		LinkedHashMap<String,TableColumnModel> columnList 
			= model.getSheetColumnData(sheetName);
		List<Object> loadColumns = model.getSheetColumnList(sheetName);

		ColumnMappingComposite composite = new ColumnMappingComposite(columnFolder, SWT.NONE);

		composite.setColumnData(columnList, loadColumns);
		composite.setKindOfDB(model.getKindOfDB());
		composite.setSheetName(sheetName);
		composite.setModel(model);
		composite.createTableViewer();
		// Every tab built through createTabItem has this dialog as its dispose listener, which is
		// what pairs the column and preview tabs.
		item = createTabItem(columnFolder, composite);
		item.setText(sheetName);

		if (item != null) {
			columnFolder.setSelection(item);
		}
	}
	
	/**
	 * Returns the first tab whose text equals the title exactly, or null for a null folder, a null
	 * title or no match.
	 */
	private CTabItem getItems(CTabFolder folder, String title) {
		
		CTabItem tabItem = null;
    	if (folder != null && title != null) {
    		CTabItem[] tabItems = folder.getItems();
    		for (int i = 0; i < tabItems.length; i++) {
    			CTabItem temp = tabItems[i];
    			
    			if (temp.getText().equals(title)) {
    				tabItem = temp;
    				break;
    			}
    		}
    	}
		
		return tabItem;
	}

	/**
	 * Builds the read-only preview for one sheet: a grid of the preview rows plus a footer with
	 * the total row count from the model.
	 */
	private void makeShowData(String sheetName) {
		CTabItem item = null;
		
		if (getSheetIndex(showDataFolder, sheetName) != -1) {
			item = getItems(showDataFolder, sheetName);
			item.dispose();
		}

		Composite composite = new Composite(showDataFolder, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true ,true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		GridTableViewer viewer = createTableView(composite);
		// The header comes from the sheet's column list, so the column order matches the order of
		// values in each preview row.
		List<Object> sheetColumn = model.getSheetColumnList(sheetName);
		setTableHeader(viewer, sheetColumn.toArray());		

		// The input must be an ArrayList, because ObjectGridContentProvider casts it to one.
		viewer.setInput(model.getSheetDataForPreview(sheetName));
		
		// The label shows the full row count, which can be larger than the number of preview rows
		// shown.
		Integer cnt = model.getSheetDataCount(sheetName);
		StringBuffer sb = new StringBuffer();
		sb.append(cnt); sb.append(" " + NLS_Constants.TEXT_ROWS_RETURND);		
		CLabel label = new CLabel(composite, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setText(sb.toString());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setBackground(ColorFactory.getInstance().getColor("ColorThemeGreen2"));
		composite.setBackground(ColorFactory.getInstance().getColor("ColorThemeGreen2"));
		
		item = createTabItem(showDataFolder, composite);
		item.setText(sheetName);

		// Columns are sized to their content only after the rows are loaded, so the width reflects
		// the real cell text.
		GridUtils.packColumns(viewer.getGrid());
		
		if (item != null) {
			showDataFolder.setSelection(item);
		}
	}	
	
	private void setTableHeader(GridTableViewer viewer, Object[] header) {

		// One listener handles both mouse-up and mouse-down on the grid.
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);

		Grid grid = viewer.getGrid();
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);

		for (int i = 0; i < header.length; i++) {
			// Adds one movable column per header entry, titled with the entry's toString(), in
			// array order.
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i].toString());
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}
	
	private GridTableViewer createTableView(Composite parent) {
		// Falls back to kind 1 when the connection key has no connection info. The kind goes to
		// the label provider together with the configured date-time format.
		int kindOfDB = 1;
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
		if (connInfo != null) kindOfDB = connInfo.getKindOfDB();
		
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// Registering with the resource style manager lets option changes restyle this grid later.
		viewer.setContentProvider(new ObjectGridContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()
				, (String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT"), kindOfDB));
		ResourceFactory.applyGridColor(viewer.getGrid());
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		
		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());

		GridData alayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(alayoutData);
		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}
	
	private CTabItem createTabItem(CTabFolder folder, Control control) {
		
		CTabItem item = new CTabItem(folder, SWT.NONE);
		// Registering every tab here is what routes tab closing through widgetDisposed.
		item.addDisposeListener(this);
		item.setControl(control);
		
		return item;
	}
	
	/**
	 * Returns the dialog to its empty state when the Excel/CSV mode changes.
	 */
	private void init() {
		
		// In CSV mode an ODBC connection and ini file may be open, and they are released before
		// the model forgets the file.
		if (!isExcel) closeModelData();
		
		model.initModel();
		filePathTxt.setText("");
		sheetListCB.removeAll();
		removeAllItem(columnFolder);
		removeAllItem(showDataFolder);
		closeFailedSqlTab();
	}

	
/* ######################################
 * Action Listener
 ######################################*/
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Handles every button and combo that registered this dialog: the mode radios, file open,
		// apply, the failed-SQL button, the header check, the sheet combo and the delimiter combo.
		if (e.getSource() instanceof Button) {
			Button button = (Button) e.getSource();
			
			if (button.getData(KEY) != null) {
				String key = (String) button.getData(KEY);
				if (key.equals(KEY_CSV)) {
					
					// The reset only happens on a real mode change. It runs before isExcel flips,
					// so init still sees CSV mode when leaving CSV and closes its ODBC data.
					if (isExcel) {
						
						init();
						
						isExcel = false;
						listLabel.setText(NLS_Constants.LABEL_File_Name);
						delimitedCP.setVisible(true);
					}
				} else if (key.equals(KEY_EXCEL)) {
					
					if (!isExcel) {
						
						init();
						
						isExcel = true;
						listLabel.setText("Sheet" + NLS_Constants.LABEL_NAME);
						delimitedCP.setVisible(false);
					}
				}
				
				// The label text changes length between sheet and file name, so the row is laid
				// out again.
				listLabel.getParent().layout();
				
			} else if (button == fileBT) {

				fileOpen();
				
			} else if (button == applyBtn) {

				// If the name typed is the same as the stored one, nothing is reloaded. For
				// example, typing "orders" on kinds 1–3 matches a stored "ORDERS".
				String tableName = toCatalogCase(tableCombo.getText());
        		// Table names are compared in the catalog case, so applying the same table again does
        		// nothing.
        		if (!tableName.equals(model.getTableName())) {
        			
        			// The ODBC connection and ini file are released before the table changes,
        			// because they are rebuilt when the column info comes back.
        			if (!isExcel) closeModelData();
        			model.setTableName(tableName);
        			removeAllItem(columnFolder);
        			executeGetCurrentTableColumnInfo();
        		}				
			} else if (button == showSqlBtn) {
				
				// The button data is "Batch" when the failed-SQL area was built in add-batch mode
				// and "SQL" otherwise. It decides between re-running checked batches and showing
				// checked statements.
				if (button.getData().equals("Batch")) {

					if (failedSqlFolder != null && !failedSqlFolder.isDisposed()) {
						
						CTabItem[] tabItems = failedSqlFolder.getItems();
						boolean isDataExist = false;
						
						// Nothing happens when the failed-SQL folder has no tabs. The "no data
						// selected" message only appears when tabs exist but none of their rows is
						// checked.
						if (tabItems.length > 0) {
							
							LinkedHashMap<String, List<FailedSqlModel>> batchListMap =
									new LinkedHashMap<String, List<FailedSqlModel>>();
							for (int i = 0; i < tabItems.length; i++) {
								CTabItem tabItem = tabItems[i];
								String tabName = tabItem.getText();
								FailedSqlResultComposite resultComposite = (FailedSqlResultComposite) tabItem.getControl();
								Grid grid = resultComposite.getResultViewer().getGrid();
								// The column indices are found by header text, so each failed-SQL
								// grid must have the check, start-line and end-line columns under
								// those names.
								int checkIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_CHECK);
								int startIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_START_LINE);
								int endIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_END_LINE);
								GridItem[] gridItems = grid.getItems();
								List<FailedSqlModel> batchList = null;
								for (int j = 0; j < gridItems.length; j++) {
									GridItem gridItem = gridItems[j];
									boolean isChecked = gridItem.getChecked(checkIndex);
									if (isChecked) {
										if (batchList == null) batchList = 
												new ArrayList<FailedSqlModel>();
										FailedSqlModel failedSqlModel = new FailedSqlModel();
										// The start and end cell texts must parse as integers.
										// Each checked row becomes one line range to re-run.
										failedSqlModel.setStartLineIndex(Integer.parseInt(gridItem.getText(startIndex)));
										failedSqlModel.setEndLineIndex(Integer.parseInt(gridItem.getText(endIndex)));
										batchList.add(failedSqlModel);
									}
								}
								
								if (batchList != null && batchList.size() > 0) {
									// The tab titles had "$" and "'" removed, so the model turns
									// the title back into the sheet name that the check actions
									// expect.
									batchListMap.put(model.getSqlSheetName(tabName), batchList);
									isDataExist = true;
								}
							}
							
							if (isDataExist) {
								boolean flag = MessageDialog.openConfirm(
										getShell(), NLS_Constants.DIALOG_EXECUTE_EACH_SQL
										, NLS_Constants.MESSAGE_CHECK_FAILED_SQL);
								if (flag) {
									
									IFailedSqlCheckAction action = null;
									if (isExcel) {
										action = new FailedSqlCheckPoiAction();
									} else {
										action = new FailedSqlCheckOdbcAction();
									}
									
									action.setModel(model);
									action.setFailedBatchListMap(batchListMap);
									// commitBtn is only created when add-batch was selected, and
									// that is also the only case in which the button data is
									// "Batch".
									action.setCommit(commitBtn.getSelection());
									action.setTarget(this);
									
									try {
										ThreadDispatcher.async(action, "FailedSqlCheck");
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								
							} else {
								
								MessageDialog.openInformation(getShell()
										, NLS_Constants.DIALOG_Information
										, NLS_Constants.MESSAGE_NO_DATA_SELECTED);
							}
						}
					}
				} else if (button.getData().equals("SQL")) {
						
					if (failedSqlFolder != null && !failedSqlFolder.isDisposed()) {
							
						CTabItem[] tabItems = failedSqlFolder.getItems();
						boolean isDataExist = false;
							
						if (tabItems.length > 0) {
								
							LinkedHashMap<String, List<FailedSqlModel>> sqlListMap =
									new LinkedHashMap<String, List<FailedSqlModel>>();
							for (int i = 0; i < tabItems.length; i++) {
								CTabItem tabItem = tabItems[i];
								String tabName = tabItem.getText();
								FailedSqlResultComposite resultComposite = (FailedSqlResultComposite) tabItem.getControl();
								Grid grid = resultComposite.getResultViewer().getGrid();
								int checkIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_CHECK);
								int lineIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_LINE);
								int sqlIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_FAILED_SQL);
								GridItem[] gridItems = grid.getItems();
								List<FailedSqlModel> sqlList = null;
								for (int j = 0; j < gridItems.length; j++) {
									GridItem gridItem = gridItems[j];
									boolean isChecked = gridItem.getChecked(checkIndex);
									if (isChecked) {
										if (sqlList == null) sqlList = 
												new ArrayList<FailedSqlModel>();
										FailedSqlModel failedSqlModel = new FailedSqlModel();
										failedSqlModel.setStartLineIndex(Integer.parseInt(gridItem.getText(lineIndex)));
										failedSqlModel.setEndLineIndex(Integer.parseInt(gridItem.getText(lineIndex)));	
										failedSqlModel.setFailedSql(gridItem.getText(sqlIndex));
										sqlList.add(failedSqlModel);
									}
								}
									
								if (sqlList != null && sqlList.size() > 0) {
									// Keyed by the visible tab title, not converted through
									// getSqlSheetName, because this map is only displayed.
									sqlListMap.put(tabName, sqlList);
									isDataExist = true;
								}
							}
								
							if (isDataExist) {
	
								ShowFailedSqlDialog sqlDialog = 
										new ShowFailedSqlDialog(getShell());
								sqlDialog.setSqlListMap(sqlListMap);
								sqlDialog.open();
									
							} else {
									
								MessageDialog.openInformation(getShell()
										, NLS_Constants.DIALOG_Information
										, NLS_Constants.MESSAGE_NO_DATA_SELECTED);
							}
						}
					}
				}
			} else if (button == useHeaderBt) {

				// Nothing happens until a file has been loaded, since the header choice only
				// matters when there is data to read again.
				if (model.getFileName() != null) {
					
					model.setUseHeader(useHeaderBt.getSelection());
					// The extension is the text after the last dot, so "report.v2.xlsx" yields
					// "xlsx" and the workbook is read again with the new header setting.
					String[] temp = model.getFileName().split("\\.");
					String extension = temp[temp.length -1];
					Object obj = null;
					
					if (isExcel) {
						
						try {
							if (extension.equalsIgnoreCase("xls")) {
								obj = readForHSSF(model.getFilePath());
							} else if (extension.equalsIgnoreCase("xlsx")) {
								obj = readForXSSF(model.getFilePath());
							}
							if (obj != null) model.setWorkBook(obj);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						
						// In CSV mode the ODBC data is dropped instead, and sheetListSelected
						// below writes a fresh ini file and reads the file again.
						closeModelData();
					}
					sheetListSelected(sheetListCB.getText());
				}
			}
		} else if (e.getSource() instanceof Combo) {
			
			Combo combo = (Combo) e.getSource();
			
			// An index of -1 means the change did not come from the list, so typed text alone
			// starts nothing here.
			if (combo.getSelectionIndex() > -1) {
				
				String selected = combo.getItem(combo.getSelectionIndex());
				if (combo == sheetListCB) {
					
					sheetListSelected(selected);					
					
				} else if (combo == delimiterCB) {
					
					// Stores the list item text as shown, then drops the ODBC data so the current
					// file is read again with the new delimiter.
					model.setDelimiter(selected);
					
					closeModelData();
					
					sheetListSelected(sheetListCB.getText());
				}
			}
		}
	}
	
	/**
	 * Shows the open dialog, checks a CSV name, stores the chosen folder as the default path and
	 * loads the file through openExcelFile.
	 */
	private synchronized void fileOpen() {
		
			String selected = null;
			String filterPath = null;
			String fileName = null;
	
			FileDialog dialog = createOpenFileDialog();
	
			selected = dialog.open();
			filterPath = dialog.getFilterPath();
			fileName = dialog.getFileName();
			
	    	// 마지막 . 위치의 왼쪽에 하나라도 . 존재할 경우 파일 정상 읽기를 할 수 없습니다.
	    	if (csvBT.getSelection()) {
	    		
	    		boolean isUnavailable = false;
	    		StringBuffer msg = null;
	    		if (fileName != null && fileName.length() > 0) {
	    			int index = fileName.lastIndexOf('.');
	    			if (index != -1) {
	    				
	    				String temp = fileName.substring(0, fileName.lastIndexOf('.'));
	    				// Rejects CSV names with another dot before the extension. "data.v2.csv"
	    				// leaves "data.v2", which matches, while "data.csv" leaves "data", which
	    				// does not.
	    				if (temp.matches("^[\\S|\\s]+(\\.)[\\S|\\s]*$")) {
	    					
	    					isUnavailable = true;
	    					msg = new StringBuffer();
	    					msg.append(fileName).append("\n")
	    					   .append(NLS_Constants.MESSAGE_Import_File_Cant_Be_Loaded_Completely);    					
	    				}
	    			}
	    		}
	    		
	    		if (isUnavailable && msg != null && msg.length() > 0) {
	    			
	    			MessageDialog.openInformation(getShell()
	    					, NLS_Constants.DIALOG_Information
	    					, msg.toString());
	    			// After the warning the dialog opens again through recursion, and the return
	    			// keeps this call from also loading the rejected name.
	    			fileOpen();
	    			return;
	    		}
	    	}			
	    	
	    	// A cancelled dialog returns null, so the failed-SQL tab, the log and the stored path
	    	// stay unchanged.
	    	if (selected != null && selected.length() > 0) {
	    	
	    		closeFailedSqlTab();
	    		initLogTab();
	    		PluginInstance.getInstance().putFilePath(
	    					"IMPORT_EXPORT_PATH_KEY", filterPath);
	    			
	    		openExcelFile(selected, filterPath, fileName);
		    }
	}
	
	private void openExcelFile(String path, String filterPath, String fileName) {
		
		// Both tab folders and the model are cleared before either format is read, so a failed
		// load leaves an empty dialog instead of stale sheets.
		removeAllItem(columnFolder);
		removeAllItem(showDataFolder);
		
		model.initModel();
		
		// The split is on a literal dot, and the last part is the extension, for example
		// "C:/in/sales.xlsx" gives "xlsx".
		String[] temp = path.split("\\.");
		if (temp.length > 0) {
			String extension = temp[temp.length -1];
			Object obj = null;
			
        	try {
        		
        		// CSV branch: the ODBC connection is opened on the folder, the file name and
        		// delimiter go into the model, and the combo fills with the model's ODBC sheet
        		// list.
        		if (!isExcel) {
        			
        			// load to ODBC
        			closeModelData();
        			ConnectionInfo connInfo = 
        					pluginInstance.getConnectionInfo(model.getConnectionKey());
        			// The ODBC connection is keyed by the folder path, which is also why
        			// filePathTxt shows the folder in this mode.
        			ODBCConnectionDetail connDetail = 
        					connInfo.getOdbcConnInfo(filterPath, 1);
        			model.setFilePath(path);
        			model.setFilterPath(filterPath);
        			model.setFileName(fileName);
        			
        			String delimiter = delimiterCB.getText().trim();
        			if (delimiter.equals("TAB")) {
        				
        				delimiter = "\t";
        			}        			
        			model.setDelimiter(delimiter);
        			// combo
        			sheetListCB.removeAll();
        			// The tab list from the ODBC connection becomes the model's sheet map, and
        			// getSheetListForOdbc supplies the names shown in the combo.
        			model.setSheetListMap(connDetail.getSheetTabList());
        			
        			List<String> sheetList = model.getSheetListForOdbc();
        			
        			Iterator<String> iter = sheetList.iterator();
        			while (iter.hasNext()) {
        				
        				String sheetName = iter.next();
        				sheetListCB.add(sheetName);
        			}
        			
        			sheetListCB.pack();
        			// Selecting index 0 does not fire a selection event, so the sheet is not
        			// loaded here. The column-info request below leads to sheetListSelected when
        			// it returns.
        			sheetListCB.select(0);
        			sheetListCB.getParent().layout();
        			
        			// In this branch the text field holds the folder, and odbcDisconnection later
        			// looks up the connection with it.
        			filePathTxt.setText(filterPath);
        			
        			// Import Column Table Info action note.
    	        	executeGetCurrentTableColumnInfo();
        		} else {
        		
	        		boolean isOpen = true;
	        		File file = new File(path);
	        		long fileSize = file.length();
	        		
	        		// A garbage collection is requested before reading free memory, so the
	        		// estimate below is less affected by garbage that could be reclaimed.
	        		Runtime.getRuntime().gc();
	        		
	        		long freeMem = Runtime.getRuntime().freeMemory();
	        		// Parsed as (xls and size*10 too big) or (xlsx and size*300 too big). For
	        		// example, a 2 MB xlsx needs 600 MB against 95% of free memory, and 400 MB
	        		// free gives 380 MB, so the user is asked to confirm.
	        		if (extension.equalsIgnoreCase("xls") && fileSize*10 > freeMem*0.95 ||
	        			extension.equalsIgnoreCase("xlsx") && fileSize*300 > freeMem*0.95) {
	        			
	        			isOpen = MessageDialog.openConfirm(getShell()
	        					, NLS_Constants.DIALOG_Confirm
	        					, NLS_Constants.MESSAGE_MEMORY_MIGHT_NOT_ENOUGH_LOAD_EXCEL_FILE);        			
	        		}
	        		
	        		if (!isOpen) return;
	        		
	        		if (extension.equalsIgnoreCase("xls")) {        			
	        			obj = readForHSSF(path);
	        		} else if (extension.equalsIgnoreCase("xlsx")) {
	        			obj = readForXSSF(path);
	        		}
	        		
	        		// An extension other than xls or xlsx leaves obj null, and the method returns
	        		// with the tabs already cleared and no message.
	        		if (obj == null) return;
	        		
	        		model.setWorkBook(obj);
	        		
	        		// The path and the sheet combo are only filled when the workbook has data.
	        		// Otherwise a message is posted and the model stays initialised but empty.
	        		if (model.isDataExist()) {        			
	        			
	        			model.setFilePath(path);
	        			model.setFilterPath(filterPath);
	        			model.setFileName(fileName);
		                
	        			sheetListCB.removeAll();
		                LinkedHashMap<String, String> sheetListMap = model.getSheetListMap();
		                
		                Iterator<String> iter = sheetListMap.keySet().iterator();
		                while(iter.hasNext()) {
		                	
		                	String sheet = iter.next();
		                	sheetListCB.add(sheet);
		                }
		                sheetListCB.pack();
		                sheetListCB.select(0);
		                sheetListCB.getParent().layout();
		                
		                filePathTxt.setText(path);
		                
		                // Import Column Table Info action note.
		                executeGetCurrentTableColumnInfo();
	        		} else {
	        			
	        			// Messages are posted with asyncExec, so they open after the current event
	        			// has finished.
	        			Display.getDefault().asyncExec(new Runnable() {
	        		       
	        		       public void run() {
	        		    	   
	        		    	   MessageDialog.openInformation(getShell()
	        		    			   , NLS_Constants.DIALOG_Information
	        		    			   , NLS_Constants.MESSAGE_DATA_IS_NOT_FOUND_FROM_EXCEL_FILE);
	        		       }
	        		     });
	        		}
        		}
        	} catch (OutOfMemoryError e) {
        		
        		// An OutOfMemoryError from parsing is caught separately so the user gets a
        		// memory-specific error instead of the general open error.
        		Display.getDefault().asyncExec(new Runnable() {
     		       
     		       public void run() {
     	    	   
     		    	   MessageDialog.openError(getShell()
     		    			   , NLS_Constants.LABEL_Error
     		    			   , NLS_Constants.MESSAGE_NOT_ENOUGH_MEMORY_TO_OPEN_EXCEL_FILE, e);
     		       }
     		     });    		    	
        		
            } catch(Exception e) {
                	
     		     Display.getDefault().asyncExec(new Runnable() {
     		       
     		       public void run() {
     	    	   
     		    	   MessageDialog.openError(getShell()
     		    			   , NLS_Constants.LABEL_Error
     		    			   , NLS_Constants.MESSAGE_ERROR_DURING_OPEN_EXCEL_FILE, e);
     		       }
     		     });
     
     		}
       }		
	}	
	
	/**
	 * The stream is closed in finally whether or not parsing fails, and exceptions go to the
	 * caller, which reports them.
	 */
	private HSSFWorkbook readForHSSF(String filePath) 
			throws Exception {
		
		FileInputStream fis		= null;
		HSSFWorkbook wb			= null;
		
		try {
			fis = new FileInputStream(filePath);
			wb = new HSSFWorkbook(fis);
		} finally {
			if (fis != null)	fis.close();
			if (wb != null)		wb.close();
		}
		
		return wb;
	}
	
	/**
	 * The stream and package are closed in finally. An open or format failure goes to
	 * openExcelFile or the header toggle, which catch it.
	 */
	private XSSFWorkbook readForXSSF(String filePath)
			throws IOException, InvalidFormatException {
		
		FileInputStream fis = null;
		OPCPackage pkg = null;
		XSSFWorkbook wb = null;
		
		try {
			fis = new FileInputStream(filePath);
			pkg = OPCPackage.open(fis);
			wb = new XSSFWorkbook(pkg);
		} finally {
			if (fis != null)	fis.close();
			if (pkg != null)	pkg.close();
			if (wb != null)		wb.close();
		}
		
		return wb;
	}
	
	/**
	 * Excel sheets are rebuilt at once on the UI thread. For CSV, an ini file is written for the
	 * file and an info action reads it in the background, and receive(Object, Object) builds the
	 * tabs later.
	 */
	private void sheetListSelected(String sheetName) {
		
		if (isExcel) {
			removeAllItem(columnFolder);
			removeAllItem(showDataFolder);
			
			makeColumnTab(sheetName);
			makeShowData(sheetName);
		} else {
			
			model.makeIniFile(sheetName);
			
			ImportOdbcInfoAction action = new ImportOdbcInfoAction();
			action.setConnectionKey(model.getConnectionKey());
			// The info action reads at most this many rows, through its fetch size, for the
			// preview, while a separate count query gives the total.
			action.setFetchSize(100);
			action.setSheetName(sheetName);
			action.setDelimiter(model.getDelimiter());
			action.setFilePath(model.getFilterPath());
			action.setFilterPath(model.getFilterPath());
			action.setSqlSheetName(model.getSqlSheetName(sheetName));
					
			action.setTarget(this);
			
			try {
				ThreadDispatcher.async(action, "sheetData");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the index of the first live tab with the exact title, or -1. Disposed items are
	 * skipped so a tab that is closing is not found again.
	 */
	private int getSheetIndex(CTabFolder folder, String title) {
		
		int isSheetItem = -1;
		int cnt = folder.getItemCount();
		for (int i = 0; i < cnt; i++) {
			CTabItem item= folder.getItem(i);
			if (item != null && !item.isDisposed()) {
				if (item.getText().equals(title)) {
					isSheetItem = i;
					break;
				}
			}			
		}
		
		return isSheetItem;
	}
	
	/**
	 * The count is captured first and item 0 is always removed, because each dispose shifts the
	 * remaining items left. The control is disposed before the item, so widgetDisposed finds it
	 * disposed and does not close paired tabs.
	 */
	private void removeAllItem(CTabFolder folder) {
		
		int count = folder.getItemCount();
		for (int i = 0; i < count; i++) {
			CTabItem item = folder.getItem(0);
			item.getControl().dispose();
			item.dispose();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/**
	 * Must be called before open(), because building the dialog area reads the schema and
	 * connection key from the model.
	 */
	public void setModel(ImportModel model) {
		this.model = model;
	}
	
/* ######################################
 * View Provider
 ######################################*/	
	
	private class ObjectGridContentProvider  
		implements IStructuredContentProvider, IPropertyChangeListener  {
		
		/**
		 * Captured on the first inputChanged only; later changes of viewer are ignored.
		 */
		private StructuredViewer viewer;
		
		public ObjectGridContentProvider() {}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
	        if(viewer == null) {
	        	viewer = (StructuredViewer)v;
	        }		       
		}
		
		public void dispose() {
			viewer = null;
		}
		
		/**
		 * The input must be an ArrayList of row objects; any other input type fails on this cast.
		 */
		public Object[] getElements(Object parent) {
			
			ArrayList rows = (ArrayList)parent;
			
			return rows.toArray();
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
		}	
	}
	
/* ######################################
 * Import button Listener
 ######################################*/
	private void importFile() {
		
		// Import runs only when a sheet is selected. An incomplete column mapping first shows the
		// Column tab and asks for confirmation, and declining cancels the import.
		boolean isConfirm = true;
		
		String selectedSheet = sheetListCB.getText();
		if (selectedSheet.length() > 0) {
			
			// The mapping check covers only the selected sheet, and only that sheet is imported.
			if (!model.isCompletelyMapping(selectedSheet)) {
				
				tabFolder.setSelection(getItems(tabFolder, NLS_Constants.LABEL_COLUMN));
				isConfirm = MessageDialog.openConfirm(getShell()
						, NLS_Constants.DIALOG_Confirm
						, NLS_Constants.MESSAGE_WARNING_CONFIRM_BEFORE_IMPORT);
			}
			
			if (isConfirm) {
				
				// Remove FailedSql tab if exist
				closeFailedSqlTab();
				
				tabFolder.setSelection(getItems(tabFolder, NLS_Constants.TEXT_ImportLog));
				
				IImportDataAction action = null;
				if (isExcel) {
					
					action = new ImportPoiDataAction();
				} else {
					
					action = new ImportOdbcDataAction();
				}
				
				action.setSelectedSheet(selectedSheet);
		        action.setModel(model);
		        action.setTarget(this);
		        
		        // Add-batch is only requested when its checkbox exists (not z/OS) and is checked.
		        // Otherwise the action keeps its default execute type.
		        if (addBatchBtn != null && addBatchBtn.getSelection()) {
		        	
		        	// execute type 0 : addBatch
		        	action.setSqlExecuteType(UploadFileConstants.EXECUTE_TYPE_ADDBATCH);
		        }
		        action.setIgnoreError(ignoreErrorBtn.getSelection());		        
		        
		        String commitText = commitCombo.getText();
		        int commitCnt = 0;
		        // "ALL" becomes 0 and any other item is parsed, so "1000" gives 1000. Only the
		        // listed items can occur because the combo is read-only.
		        if (!commitText.equals("ALL")) commitCnt = Integer.parseInt(commitText);
		        action.setCommitCnt(commitCnt);

		        // The log is cleared just before dispatch, so it only shows messages from this
		        // run.
		        logText.setText("");
		        try {
		        	
		        	// The import runs on a background thread and reports back through setLogMsg
		        	// and the failed-SQL callbacks.
		        	ThreadDispatcher.async(action, "DataUpload");
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		} else {
			
			MessageDialog.openInformation(getShell()
					, NLS_Constants.DIALOG_Information
					, NLS_Constants.MESSAGE_NO_SETTING_OF_SHEET_FOR_IMPORT);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// JFace gives OK the id 0 and Cancel the id 1. Only Cancel reaches the default handling
		// that closes the dialog.
		if (buttonId == 0) {
			importFile();
		} else if (buttonId == 1) {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Removes any failed-SQL tabs from their folder, then closes the top-level failed-SQL tab
	 * itself, found by its title.
	 */
	private void closeFailedSqlTab() {		
		
		if (failedSqlFolder != null && failedSqlFolder.getItemCount() > 0) {
			
			removeAllItem(failedSqlFolder);
		}
		
		// The tab is looked up by title, so this is safe to call when no failed-SQL area was ever
		// built.
		CTabItem failedSqlTab = getItems(tabFolder, NLS_Constants.LABEL_FAILED_SQL);
		if (failedSqlTab != null && !failedSqlTab.isDisposed()) {
			
			failedSqlTab.dispose();
		}
	}
	
	private void initLogTab() {
		
		if (logText != null && !logText.isDisposed()) {
			
			logText.setText("");
		}
	}

	/**
	 * Releases the ODBC connection before the ini file is deleted.
	 */
	private synchronized void closeModelData() {
		
		odbcDisconnection();
		model.deleteIniFile();
	}
	
	private void odbcDisconnection() {
		
		try {
			ConnectionInfo connInfo = 
					pluginInstance.getConnectionInfo(model.getConnectionKey());
			// The connection is found through the displayed path, which in CSV mode is the folder
			// given to getOdbcConnInfo in openExcelFile. An empty field means nothing was opened.
			String filePath = filePathTxt.getText();
			if (filePath != null && filePath.length() > 0) {				
				
				ODBCConnectionDetail connDetail = 
						connInfo.getOdbcConnInfo(filePath, 1);
				connInfo.resetConnection(connDetail.getConnection());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean close() {
		// Only CSV mode holds ODBC resources, so only CSV mode releases them before the shell is
		// disposed.
		if (!isExcel) {
			
			closeModelData();
		}
		
		return super.close();
	}

	@Override
	public void setLogMsg(String logMsg) {
		
		// Each message is appended as its own line.
		logText.append(logMsg + "\n");		
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		
		// Fires for every tab made by createTabItem. The closed tab's control and the same-titled
		// tab in the partner folder (column or preview) are disposed together.
		if (e.getSource() instanceof CTabItem) {
			CTabItem tabItem = (CTabItem) e.getSource();
			String tabTitle = tabItem.getText();
			CTabFolder folder = tabItem.getParent();
			Control control = tabItem.getControl();
			// The live-control check stops recursion: when the paired item is disposed below, its
			// control is already gone, so its own dispose event does nothing more.
			if (control != null && !control.isDisposed()) {
				control.dispose();
				tabItem.dispose();
				
				CTabItem disposeItem = null;
				Control disposeControl = null;
				int index = -1;
				// Pairing only exists between columnFolder and showDataFolder. Top-level and
				// failed-SQL tabs only lose their own control.
				if (folder == columnFolder) {
					index = getSheetIndex(showDataFolder, tabTitle);
					if (index > -1) {
						disposeItem = showDataFolder.getItem(index);
					}
				} else if (folder == showDataFolder) {
					index = getSheetIndex(columnFolder, tabTitle);
					if (index > -1) {
						disposeItem = columnFolder.getItem(index);
					}
				}
				if (disposeItem != null && !disposeItem.isDisposed()) {
					disposeControl = disposeItem.getControl();
					if (disposeControl != null && !disposeControl.isDisposed()) {
						disposeControl.dispose();
						disposeItem.dispose();
					}
				}
			}
		}
	}

/* ######################################
 * Data receiver
 ######################################*/	
	@Override
	public void receive(ISqlAction action, Object object) {

        // Results are dispatched on the action text. A failed query always shows the catalog
        // error; an empty result shows a not-found message for that action.
        if(object != null && object instanceof SqlResult) {
        	
        	SqlResult result = (SqlResult)object;
        	if (result.getException() != null) {
        		
        		MessageDialog.openError(self.getShell()
            			, NLS_Constants.DIALOG_Internal_Error
            			, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
        	} else if (result.getRows() != null && result.getRows().size() > 0) {
        		
        		// "Import" results carry the table's column info. The model's column list is
        		// rebuilt and the current sheet is loaded again so the mapping tab uses the new
        		// columns.
        		if (action.getText().equals("Import")) {
        			
        			// Model Mapping column data
            		model.initColumnDataList();
            		model.setColumnsData(result);
            		sheetListSelected(sheetListCB.getText());
            		
        		} else if (action.getText().equals("Schema list")) {
        			
        			setSchemaComboData(model.makeSchemaTableList(result));
        			// The table list is fetched after the schemas are known, which completes the
        			// chain started in createSettingArea.
        			executeTableListAction();
        		} else if (action.getText().equals("Table list")) {
        			
        			setTableComboData(model.makeSchemaTableList(result));
        		}
        	} else if (action.getText().equals("Import")) {
        		
        		MessageDialog.openInformation(self.getShell()
            			, NLS_Constants.DIALOG_Information
            			, NLS_Constants.TEXT_DATANOTFOUND );
        	} else if (action.getText().equals("Schema list")) {
        		
        		MessageDialog.openInformation(self.getShell()
            			, NLS_Constants.DIALOG_Information
            			, NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
        	} else if (action.getText().equals("Table list")) {
        		
        		// The combo is still cleared, so names from the previous schema do not stay listed
        		// under the new one.
        		setTableComboData(model.makeSchemaTableList(result));
        		
        		MessageDialog.openInformation(self.getShell()
            			, NLS_Constants.DIALOG_Information
            			, NLS_Constants.MESSAGE_TABLE_DATA_NOT_FOUND);
        	}
        }		
	}

	@Override
	public void receive(Object action, Object object) {
		// Only ImportOdbcInfoAction results are handled. The object is a map from that action's
		// statement keys to one SqlResult each.
		if (action != null && action instanceof ImportOdbcInfoAction) {
			
			ImportOdbcInfoAction odbcAction = 
					(ImportOdbcInfoAction) action;
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, SqlResult> resultList =
					(LinkedHashMap<String, SqlResult>)object;
			boolean isCntError = false;
			boolean isDataError = false;
			
			String sheetName = odbcAction.getSheetName();			
			SqlResult cntResult = resultList.get(ImportOdbcInfoAction.SQL_SELECT_COUNT);
			SqlResult dataResult = null;
			
			// The total row count is recorded first, because both the empty check and the preview
			// footer read it from the model.
			if (cntResult != null && !cntResult.isException()) {
				
				model.addSheetDataCountFromOdbcResult(sheetName, cntResult);
			} else {
				
				isCntError = true;
			}
			
			// Zero or fewer rows stops here with a message, before the data result is read and
			// before any tab is built.
			if (model.getSheetDataCount(sheetName) <= 0) {
				
				Display.getDefault().asyncExec(new Runnable() {
				     
				     public void run() {
				 	   
				 	   MessageDialog.openInformation(getShell()
				 			   , NLS_Constants.DIALOG_Information
				 			   , NLS_Constants.MESSAGE_DATA_IS_NOT_FOUND_FROM_CSV_OR_TXT_FILE);
				     }
				});
				
				return;
			}

			// The preview rows are added only when the data query succeeded. A failure is
			// remembered and reported after the tabs are built.
			dataResult = resultList.get(ImportOdbcInfoAction.SQL_SELECT_DATA);
			
			if (dataResult != null && !dataResult.isException()) {
				
				model.addSheetDataFromOdbcResult(sheetName, dataResult);
			} else {
				
				isDataError = true;
			}
			
			// The tabs are rebuilt only if the model holds data, so a failed data query on an
			// empty model leaves the folders empty.
			if (model.isDataExist()) {
				
				makeColumnTab(sheetName);
				makeShowData(sheetName);
			}			
			
			// Both errors are combined into one dialog, separated by a rule line when both
			// occurred.
			if (isCntError || isDataError) {
				
				StringBuffer msg = new StringBuffer();
				if (isCntError && cntResult != null) { 
					msg.append(UploadFileDataAction.SQL_SELECT_COUNT).append("\n")
					   .append(cntResult.getException().toString());
				}
				if (isDataError && dataResult != null) {
					if (msg.length() > 0)
						msg.append("============================================\n");
					msg.append(UploadFileDataAction.SQL_SELECT_DATA).append("\n")
					   .append(dataResult.getException().toString());
				}
				
				MessageDialog.openError(getShell()
						, NLS_Constants.DIALOG_OpenFile_Error
						, NLS_Constants.MESSAGE_Error_File_Reading
						, msg.toString());
			}
		}
	}
	
	private void setSchemaComboData(List<String> schemaList) {		
		
		if (!schemaCombo.isDisposed()) {
			
			schemaCombo.removeAll();
			// Names are trimmed before they are added, and the stored schema is then shown trimmed
			// as well, so padded catalog values still match.
			for (int i = 0; i < schemaList.size(); i++) {
				
				schemaCombo.add(schemaList.get(i).trim());
			}
			
			schemaCombo.redraw();
			schemaCombo.setText(model.getSchema().trim());
		}
	}
	
	private void setTableComboData(List<String> tableList) {
		
		if (!tableCombo.isDisposed()) {
			
			tableCombo.removeAll();
			tableCombo.setText("");
			for (int i = 0; i < tableList.size(); i++) {
				
				tableCombo.add(tableList.get(i));
			}
			
			tableCombo.redraw();
			// A table already stored in the model is kept on display. Otherwise the first table is
			// only selected in the combo and is not stored until Apply is pressed.
			if (model.getTableName() != null) {
				
				tableCombo.setText(model.getTableName().trim());
			} else {
				
				tableCombo.select(0);
			}
		}
	}

	@Override
	public void setFailedSqlList(final LinkedHashMap<String, List<FailedSqlModel>> hashMap) {

		// An empty or null map leaves the previous failed-SQL state alone. The map is kept for the
		// save step and the area is built on the UI thread.
		if (hashMap != null && hashMap.size() > 0) {
			
			failedSqlListMap = hashMap;
			
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					
					createShowFailedSqlArea();
					ConnectionInfo connInfo = 
							pluginInstance.getConnectionInfo(model.getConnectionKey());
					// Saving is offered when add-batch is off or the connection is to z/OS, where
					// the add-batch box does not exist.
					if ((addBatchBtn != null && !addBatchBtn.getSelection()) ||
							connInfo.isConnectedToZOS()) {
						
						String filePath = pluginInstance.getFilePath(
								"IMPORT_EXPORT_PATH_KEY");
						String fileName = null;
						String tmp = model.getFileName();
						// The base name is the file name before its last dot, so "orders.xlsx"
						// gives "orders". A name without a dot gives null, and no save is offered.
						int dotIndex = tmp.lastIndexOf(".");
						if (dotIndex != -1) {
							
							fileName = tmp.substring(0, dotIndex);
						}
						
						if (filePath != null && fileName != null) {
							
							// The message shows the folder and the naming pattern, in which the
							// sheet name and a timestamp are added for each file.
							boolean isSaveFailedSql = MessageDialog.openConfirm(getShell()
									, NLS_Constants.DIALOG_Confirm
									, NLS_Constants.MESSAGE_CONFIRM_SAVE_SQL_DURING_IMPORT
									, NLS_Constants.LABEL_File_Path + " : " + filePath + "\n" 
									  + NLS_Constants.LABEL_File_Name + " : " + fileName + "_[Sheet Name]_yyyyMMddHHmmss.txt", true);
							if (isSaveFailedSql) {
								
								saveFailedSqlAsFile(filePath, fileName);
							}
						}
					}
				}
			});			
		}
	}
	
	private void createShowFailedSqlArea() {
		
		Composite composite = null;
		
		// The container and inner folder are only built when no usable folder exists. Later calls
		// reuse the existing folder.
		if (failedSqlFolder == null || failedSqlFolder.isDisposed()) {
			
			composite = new Composite(tabFolder, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			
			failedSqlFolder = new CTabFolder(composite, SWT.TOP | SWT.BORDER);
	        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
	        failedSqlFolder.setLayoutData(data);
	        failedSqlFolder.setTabHeight(20);
	        
	        ResourceFactory.applyFont(failedSqlFolder, "ACTIVE_TAB_HEADER_FONT");
		}
		
		// The top-level tab is added with the composite as its control, titled so
		// closeFailedSqlTab can find it.
		CTabItem failedSqlTab = createTabItem(tabFolder, composite);
		failedSqlTab.setText(NLS_Constants.LABEL_FAILED_SQL);
        
        ResourceFactory.applyThemeTabfolderColor(failedSqlFolder);
        
        CTabItem item = null;
		Iterator<String> iter = failedSqlListMap.keySet().iterator();
		while(iter.hasNext()) {
			
			String title = iter.next();
			List<FailedSqlModel> failedSqlList =
					failedSqlListMap.get(title);
			FailedSqlResultComposite resultComposite = 
					new FailedSqlResultComposite(failedSqlFolder, SWT.NONE);
			// The result grid's batch flag follows the add-batch checkbox, and stays at its
			// default when that box does not exist (z/OS).
			if (addBatchBtn != null) {
				
				resultComposite.setBatchResult(addBatchBtn.getSelection());
			}               	
        	resultComposite.setFailedSqlList(failedSqlList);
        	resultComposite.createResultViewer();
        	item = createTabItem(failedSqlFolder, resultComposite);
        	// Tab titles drop "$" and "'": for example "'Sheet1$'" shows as "Sheet1". The Batch
        	// handler maps the title back through getSqlSheetName.
        	item.setText(title.replace("$", "").replace("'", ""));
		}
		
		if (item != null) {
			failedSqlFolder.setSelection(item);
		}
		
		Composite subComposite = new Composite(composite, SWT.NONE);
		
		int numCols = 1;
		// A second column is only needed when the commit checkbox is shown next to the action
		// button.
		if (addBatchBtn != null && addBatchBtn.getSelection()) numCols = 2;
		
		GridLayout gridLayout = new GridLayout(numCols, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		if (addBatchBtn != null && addBatchBtn.getSelection()) {
			
			commitBtn = new Button(subComposite, SWT.CHECK);
			commitBtn.setText(NLS_Constants.BUTTON_COMMIT);
			ResourceFactory.applyFont(commitBtn, "BASE_TEXT_FONT");
		}
		
		showSqlBtn = new Button(subComposite, SWT.PUSH);
		if (addBatchBtn != null && addBatchBtn.getSelection()) {
			showSqlBtn.setText(NLS_Constants.BUTTON_EXECUTE_EACH_SQL);
			// This data value decides which branch of widgetSelected handles the button, so it
			// must match the strings checked there.
			showSqlBtn.setData("Batch");
		} else {
			showSqlBtn.setText(NLS_Constants.LABEL_SHOW_SQL);
			showSqlBtn.setData("SQL");
		}	
		showSqlBtn.addSelectionListener(this);
		ResourceFactory.applyFont(showSqlBtn, "BASE_TEXT_FONT");
		
		ResourceFactory.applyThemeCompositeColor(composite);
	}
	
	private void saveFailedSqlAsFile(String filePath, String fileName) {
		
		File file = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
        
		// Writes one file per sheet in the failed-SQL map, each holding that sheet's statements,
		// and shows a message for each sheet.
		Iterator<String> iter = failedSqlListMap.keySet().iterator();
		while(iter.hasNext()) {
			
			String sheetName = iter.next();
			boolean isSaveFail = false;
			try {
				
				// The timestamp is taken for each sheet, so files for different sheets can carry
				// different times.
				long curTime = System.currentTimeMillis();
				SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");	
				String timeStr = dayTime.format(new Date(curTime));
				
				// The name is the base file name, the sheet name and the timestamp joined by
				// underscores, with a .txt extension.
				file = new File(filePath + "\\" + fileName + "_" + sheetName + "_" + timeStr + ".txt");
				fos = new FileOutputStream(file);
				osw = new OutputStreamWriter(fos, Charset.defaultCharset());

				StringBuffer sb = new StringBuffer();
				List<FailedSqlModel> failedSqlList = 
						failedSqlListMap.get(sheetName);
				for (int i = 0; i < failedSqlList.size(); i++) {
					
					FailedSqlModel model = failedSqlList.get(i);
					// Each statement is followed by ";" and a CRLF line break, and the text is
					// encoded in the platform's default charset.
					sb.append(model.getFailedSql())
					  .append(";\r\n");
					
				}
				
				if (sb.length() > 0) {
					
					osw.write(sb.toString());
				}				
			} catch (Exception e) {
				
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error	
					, NLS_Constants.MESSAGE_Error_Saved, e);
				isSaveFail = true;
			} finally {
				
				// The success message is shown once per sheet unless writing that sheet threw, and
				// the streams are closed either way.
				if (!isSaveFail) {
					
					MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information
							, NLS_Constants.MESSAGE_Completed_file_Saved);
				}
				try {
					if (osw	!= null) osw.close(); 
					if (fos != null) fos.close(); 
				} catch (Exception e) { 	}
			}
		}
	}
	
	@Override
	public void setSqlCheckList(final LinkedHashMap<String, List<FailedSqlModel>> hashMap) {
		
		// Check results are shown on the UI thread in the same dialog as the "Show SQL" view. An
		// empty or null map shows nothing.
		if (hashMap != null && hashMap.size() > 0) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					
					ShowFailedSqlDialog sqlDialog = 
							new ShowFailedSqlDialog(getShell());
					sqlDialog.setSqlListMap(hashMap);
					sqlDialog.open();					
				}
			});
		}
	}
}
