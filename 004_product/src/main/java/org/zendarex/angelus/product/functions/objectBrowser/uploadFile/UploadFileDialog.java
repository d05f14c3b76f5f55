/*
 * Runs a modal import dialog: the user picks a target schema and table, chooses an Excel workbook
 * or one or more CSV/text files, previews each sheet's columns and rows in tabs, and then starts
 * an upload whose log and failed statements are shown in further tabs. Control runs in a chain. A
 * file pick goes to openExcelFile, which loads the sheet list. Then
 * executeGetCurrentTableColumnInfo fetches the table's columns in the background. The catalog
 * reply reaches receive(ISqlAction, Object), which stores the columns and calls sheetListSelected.
 * That starts an UploadFileDataAction, whose result arrives in receive(Object, Object) and builds
 * the per-sheet tabs. All of these steps share one UploadFileDialogModel, which must be set
 * through setModel before the dialog contents are created.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action.IUploadFileTarget;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action.UploadFileDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action.UploadFileSaveAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridSortSelectionListener;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Serves as its own listener for the format radios, the file, Apply and failed-SQL buttons, and
 * the sheet and delimiter combos. It is also the dispose listener of every tab item it creates,
 * the target of the catalog, sheet-load and failed-SQL check actions, and the upload target that
 * receives log lines and failed-SQL lists.
 */
public class UploadFileDialog extends Dialog
	implements IUploadFileTarget, SelectionListener, DisposeListener, ISqlActionTarget {

	/**
	 * Key under which the last chosen directory is stored with putFilePath after a successful pick
	 * and read back with getFilePath, so the next file dialog can start there.
	 */
	private static String UPLOAD_FILE_PATH = "UploadFilePath";
	
	/**
	 * Widget-data key set only on the two format radio buttons; widgetSelected uses the key's
	 * presence to tell them from other buttons and its value to pick check mode 0 (Excel) or 1
	 * (CSV).
	 */
	private static String KEY = "KEY";
	private static String KEY_EXCEL = "Excel";
	private static String KEY_CSV = "Csv";

	/**
	 * Top-level folder holding the column, preview and import-log tabs, plus a failed-SQL tab that
	 * is added after an upload reports failures.
	 */
	private CTabFolder tabFolder = null;
	/**
	 * Holds one ColumnGridComposite tab per loaded sheet; tabs are found by their text, which
	 * equals the sheet name, so tab titles act as keys.
	 */
	private CTabFolder columnFolder = null;
	/**
	 * Holds one preview grid tab per loaded sheet, keyed by tab text like columnFolder; a sheet is
	 * reloaded unless both folders already have its tab.
	 */
	private CTabFolder showDataFolder = null;
	/**
	 * Created lazily by createShowFailedSqlArea; it becomes disposed when closeFailedSqlTab
	 * disposes the outer tab and its composite, and is rebuilt on the next failure list.
	 */
	private CTabFolder failedSqlFolder = null;
	private SashForm sash = null;
	private Button excelBT = null;
	private Button csvBT = null;

	private Text filePathTxt = null;
	private Button fileBT = null;
	private Combo sheetListCB = null;
	private Text logText = null;
	private CLabel listLabel = null;
	private Composite delimitedCP = null;

	private Combo delimiterCB = null;

	/**
	 * Plugin singleton used to look up connection info by the model's connection key, to remember
	 * the upload directory and to reach the workbench display.
	 */
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	/**
	 * Must be non-null before createDialogArea runs, because createSettingArea reads the schema
	 * and the connection key from it at once.
	 */
	private UploadFileDialogModel model = null;

	/**
	 * Reference to the dialog itself, used as the action target and parent shell from inside
	 * anonymous listeners and Runnables.
	 */
	private UploadFileDialog self = null;

	/**
	 * Editable, so the user may type a schema; typed text is upper-cased on focus loss, while
	 * picks from the list are taken as they are.
	 */
	private Combo schemaCombo = null;
	/**
	 * Its value only reaches the model when Apply is pressed, where it is upper-cased and compared
	 * with the current table name.
	 */
	private Combo tableCombo = null;
	private Button applyBtn = null;

	/**
	 * Read when an upload starts, to choose batch execution, and again when the failed-SQL area is
	 * built, to choose between the Batch and SQL button layout.
	 */
	private Button addBatchBtn = null;

	private Button ignoreErrorBtn = null;

	private Combo commitCombo = null;

	/**
	 * Exists only after createShowFailedSqlArea; its widget data, "Batch" or "SQL", selects the
	 * branch taken in widgetSelected.
	 */
	private Button showSqlBtn = null;

	/**
	 * Created only in batch mode and read only by the Batch branch; both use the same add-batch
	 * check at build time, so it exists whenever that branch can run.
	 */
	private Button commitBtn = null;

	/**
	 * Last non-empty failed-SQL map passed to setFailedSqlList; each key becomes one tab in
	 * failedSqlFolder.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;

	public UploadFileDialog(Shell parent) {
		super(parent);
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open; MAX and RESIZE
		// let the user enlarge the preview grids.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
		self = this;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_IMPORT);
		// -----------------------------
		// Shell size and location
		// -----------------------------
		Point initSize = new Point(600, 600);
		// 600 by 600 is both the starting and the minimum size, so the user can enlarge the dialog
		// but never shrink it below that.
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			// Centres the dialog over the parent: a parent at x 100 and 1000 wide gives 100 + (500
			// - 300) = 300; a parent narrower than 600 gives a negative offset, so the dialog
			// starts left of it.
			int newLocationX = parentPoint.x + ((parentSize.x / 2) - (initSize.x / 2));
			int newLocationY = parentPoint.y + ((parentSize.y / 2) - (initSize.y / 2));
			newShell.setLocation(newLocationX, newLocationY);
		}

		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Replaces the default dialog-area layout with a single column with 5 pixel edges;
		// marginHeight and marginWidth are zeroed so only the explicit top, bottom, left and right
		// margins apply.
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		makeObjectCP(composite);

		ResourceFactory.applyThemeCompositeColor(parent);

		return composite;
	}

	private void makeObjectCP(Composite composite) {
		this.sash = new SashForm(composite, SWT.VERTICAL | SWT.SMOOTH);
		this.sash.setLayout(new GridLayout(2, false));
		this.sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// All input widgets hang off the sash created above, so it must exist before
		// makeUploadFileCP runs.
		makeUploadFileCP();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button bt = null;
		// The OK button is relabelled Import; buttonPressed intercepts it, so pressing it starts
		// an upload and leaves the dialog open.
		bt = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_IMPORT, true);
		bt.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Import.png"));
		// Close maps to CANCEL_ID, the only button that reaches super.buttonPressed and thus
		// closes the dialog through the close override.
		bt = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		bt.setImage(org.zendarex.develop.plugin.PluginInstance.getInstance().getImage("icons/angelus/common/close.png")); //$NON-NLS-1$
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Builds the main column top to bottom: settings group, file group, tab area and options
	 * group; the call order fixes the on-screen order in the one-column layout.
	 */
	private void makeUploadFileCP() {

		Composite cp = new Composite(sash, SWT.NONE);
		cp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		cp.setLayout(gridLayout);

		createSettingArea(cp);

		Group group = null;
		CLabel label = null;
		GridData gridData = null;

		group = new Group(cp, SWT.NONE);
		group.setText(NLS_Constants.LABEL_IMPORT);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		Composite subcp = new Composite(group, SWT.NONE);
		gridData = new GridData(GridData.FILL, GridData.FILL, false, false);
		ResourceFactory.applyFont(subcp, "BASE_TEXT_FONT");
		gridData.horizontalSpan = 3;
		subcp.setLayoutData(gridData);

		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 3;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subcp.setLayout(gridLayout);

		// Excel is preselected, which is why the delimiter panel below starts hidden.
		excelBT = new Button(subcp, SWT.RADIO);
		excelBT.setSelection(true);
		excelBT.setText(NLS_Constants.BUTTON_EXCEL);
		excelBT.setData(KEY, KEY_EXCEL);
		excelBT.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		excelBT.addSelectionListener(this);
		ResourceFactory.applyFont(excelBT, "BASE_TEXT_FONT");

		this.csvBT = new Button(subcp, SWT.RADIO);
		csvBT.setText(NLS_Constants.BUTTON_CSV);
		csvBT.setData(KEY, KEY_CSV);
		gridData = new GridData(SWT.LEFT, GridData.CENTER, false, false);
		csvBT.setLayoutData(gridData);
		csvBT.addSelectionListener(this);
		ResourceFactory.applyFont(csvBT, "BASE_TEXT_FONT");

		// Delimiter panel; widgetSelected shows it only while the CSV radio is chosen.
		delimitedCP = new Composite(subcp, SWT.NONE);
		gridData = new GridData(GridData.FILL, GridData.FILL, false, false);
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
		delimiterL.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		ResourceFactory.applyFont(delimiterL, "BASE_TEXT_FONT");

		// Editable combo: the user may pick from the list or type a single character; typed values
		// never fire a selection, so they reach the model only when openExcelFile reads the combo
		// text.
		delimiterCB = new Combo(delimitedCP, SWT.BORDER);
		ResourceFactory.applyFont(delimiterCB, "BASE_TEXT_FONT");
		delimiterCB.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
		delimiterCB.addSelectionListener(this);
		// Cuts typed text to its first character unless the text is "Tab" in any case, and shows a
		// balloon hint. For example, "ab" becomes "a" and "tab" is kept; the setText here fires
		// the listener again, but one character passes unchanged, so it does not loop.
		delimiterCB.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				Combo combo = (Combo) e.getSource();

				String str = combo.getText();
				if (str.length() > 1) {
					if (!str.equalsIgnoreCase("Tab")) {
						combo.setText(str.substring(0, 1));
						if (e.getSource() instanceof Control) {
							ToolTip toolTip = new ToolTip(combo.getShell(), SWT.BALLOON);
							toolTip.setAutoHide(true);
							toolTip.setMessage(NLS_Constants.TOOLTIP_ONE_Delimiter);
							toolTip.setVisible(true);
						}
					}

				}
			}
		});

		delimiterCB.add(",");
		delimiterCB.add("Tab");
		delimiterCB.add(";");

		// Matches the panel's visibility to the radio chosen at build time, which is Excel here.
		if (excelBT.getSelection()) {
			this.delimitedCP.setVisible(false);
		} else if (csvBT.getSelection()) {
			this.delimitedCP.setVisible(true);
		}

		// Comma is the default; programmatic select sends no selection event, so the model
		// delimiter is set later from the combo text.
		delimiterCB.select(0);

		label = new CLabel(group, SWT.NONE);
		label.setText(NLS_Constants.TEXT_DATA);
		gridData = new GridData(SWT.LEFT, GridData.CENTER, false, true);
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// Read-only; filled only by openExcelFile after a successful load, with the directory in
		// CSV mode and the file path in Excel mode. While it is empty,
		// executeGetCurrentTableColumnInfo does nothing.
		filePathTxt = new Text(group, SWT.BORDER | SWT.READ_ONLY);
		filePathTxt.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		ResourceFactory.applyFont(filePathTxt, "BASE_TEXT_FONT");

		fileBT = new Button(group, SWT.PUSH);
		fileBT.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, true));
		fileBT.addSelectionListener(this);
		fileBT.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Open.png"));
		ResourceFactory.applyFont(fileBT, "BASE_TEXT_FONT");

		group = new Group(cp, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		// Its text switches between sheet name and file name in widgetSelected, because the same
		// combo lists sheets in Excel mode and files in CSV mode.
		this.listLabel = new CLabel(group, SWT.NONE);
		listLabel.setText("Sheet" + NLS_Constants.LABEL_NAME);
		listLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		ResourceFactory.applyFont(listLabel, "BASE_TEXT_FONT");

		// Read-only list of sheets or files; choosing one goes through widgetSelected to
		// sheetListSelected, which shows or loads that sheet's tabs.
		sheetListCB = new Combo(group, SWT.READ_ONLY | SWT.BORDER);
		sheetListCB.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		sheetListCB.addSelectionListener(this);
		ResourceFactory.applyFont(sheetListCB, "BASE_TEXT_FONT");

		this.tabFolder = new CTabFolder(group, SWT.BORDER);
		ResourceFactory.applyFont(this.tabFolder, "ACTIVE_TAB_HEADER_FONT");
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 3;
		this.tabFolder.setLayoutData(gridData);
		tabFolder.setTabHeight(20);

		// SWT.CLOSE lets the user close a sheet's column tab; widgetDisposed then drops that
		// sheet's column data from the model.
		this.columnFolder = new CTabFolder(tabFolder, SWT.BORDER | SWT.TOP | SWT.CLOSE);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		this.columnFolder.setLayoutData(gridData);
		this.columnFolder.setTabHeight(20);
		ResourceFactory.applyFont(this.columnFolder, "ACTIVE_TAB_HEADER_FONT");

		// createTabItem registers this dialog as dispose listener; the column tab is selected
		// first so the mapping view is the one shown.
		CTabItem column = this.createTabItem(this.tabFolder, this.columnFolder);
		column.setText(NLS_Constants.LABEL_COLUMN);
		this.tabFolder.setSelection(column);

		this.showDataFolder = new CTabFolder(tabFolder, SWT.BORDER | SWT.TOP | SWT.CLOSE);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		this.showDataFolder.setLayoutData(gridData);
		this.showDataFolder.setTabHeight(20);
		ResourceFactory.applyFont(this.showDataFolder, "ACTIVE_TAB_HEADER_FONT");

		CTabItem showData = this.createTabItem(this.tabFolder, this.showDataFolder);
		showData.setText(NLS_Constants.TEXT_BeforeShowData);

		// Upload messages arrive here through setLogMsg, one per line.
		this.logText = new Text(this.tabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		this.logText.setLayoutData(gridData);
		ResourceFactory.applyFont(this.logText, "BASE_TEXT_FONT");

		// buttonPressed finds this tab by its text TEXT_ImportLog, so the label must stay the same
		// for the switch to the log on upload.
		CTabItem UploadLog = this.createTabItem(this.tabFolder, this.logText);
		UploadLog.setText(NLS_Constants.TEXT_ImportLog);

		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyThemeTabfolderColor(columnFolder);
		ResourceFactory.applyThemeTabfolderColor(showDataFolder);

		// Options go last so they sit under the tab area.
		createOptionArea(cp);
	}

	/**
	 * Builds the schema combo, table combo and Apply button; the schema query starts here, which
	 * is why the model must already be set.
	 */
	private void createSettingArea(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText(NLS_Constants.LABEL_SETTING); // Settings
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		Composite composite = new Composite(group, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, false);

		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_SCHEMA);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		this.schemaCombo = new Combo(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		this.schemaCombo.setLayoutData(gridData);
		// Shows the model's schema before the list arrives; the query is posted with asyncExec, so
		// it runs after this method returns and setSchemaComboData puts the model's schema back.
		this.schemaCombo.setText(this.model.getSchema());
		executeSchemaListAction();
		ResourceFactory.applyFont(this.schemaCombo, "BASE_TEXT_FONT");
		// On leaving the combo the typed schema is upper-cased and compared with the model. For
		// example, typing "hr" gives "HR"; if that differs, the table is reset, the table list is
		// queried again and the column tabs are cleared, since they belong to the old table.
		this.schemaCombo.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				String schema = schemaCombo.getText().toUpperCase();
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

			public void focusGained(FocusEvent e) {

			}
		});

		// A list pick is applied without upper-casing, because list entries come from the catalog
		// query; the reset steps match the focus handler.
		this.schemaCombo.addSelectionListener(new SelectionListener() {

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

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		label = new CLabel(composite, SWT.NONE);
		label.setText("Table Name");
		gridData = new GridData(GridData.BEGINNING, GridData.FILL, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		this.tableCombo = new Combo(composite, SWT.NONE);
		gridData = new GridData(GridData.BEGINNING, GridData.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		this.tableCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(this.tableCombo, "BASE_TEXT_FONT");

		// Apply sits in the group's second column beside the combos; widgetSelected handles it by
		// identity.
		this.applyBtn = new Button(group, SWT.PUSH);
		this.applyBtn.setText(NLS_Constants.BUTTON_Apply);
		gridData = new GridData(GridData.BEGINNING, GridData.FILL, false, false);
		gridData.horizontalIndent = 10;
		this.applyBtn.setLayoutData(gridData);
		this.applyBtn.addSelectionListener(this);
		ResourceFactory.applyFont(this.applyBtn, "BASE_TEXT_FONT");
	}

	/**
	 * Builds the upload options; none of them take effect until UploadFile reads them when Import
	 * is pressed.
	 */
	private void createOptionArea(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText(NLS_Constants.GROUP_IMPORT_OPTION); // Option
		group.setLayout(new GridLayout(1, true));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		Composite composite = new Composite(group, SWT.NONE);
		composite.setLayout(new GridLayout(3, true));
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		this.addBatchBtn = new Button(composite, SWT.CHECK);
		addBatchBtn.setText(NLS_Constants.BUTTON_USE_ADD_BATCH);
		ResourceFactory.applyFont(addBatchBtn, "BASE_TEXT_FONT");

		this.ignoreErrorBtn = new Button(composite, SWT.CHECK);
		ignoreErrorBtn.setText(NLS_Constants.BUTTON_IGNORE_ERROR);
		ResourceFactory.applyFont(ignoreErrorBtn, "BASE_TEXT_FONT");

		Composite subComposite = new Composite(composite, SWT.NONE);
		subComposite.setLayout(new GridLayout(2, true));
		subComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		CLabel label = new CLabel(subComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_CommitCount);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// Read-only so only the listed counts can be chosen; UploadFile turns "ALL" into a commit
		// count of 0 and parses the others, e.g. "1000" gives 1000.
		this.commitCombo = new Combo(subComposite, SWT.READ_ONLY);
		this.commitCombo.setItems(new String[] {"1", "50", "100", "1000", "10000", "ALL"});
		this.commitCombo.select(2);// set default select 100
		ResourceFactory.applyFont(this.commitCombo, "BASE_TEXT_FONT");
	}

	/**
	 * Queries the schema list. The text "Schema list" is what receive(ISqlAction, Object) matches
	 * on, so it and the dispatch string must stay identical. The action is posted with asyncExec
	 * to the workbench display, so it runs later on the UI thread, not on a worker.
	 */
	private void executeSchemaListAction() {

		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		action.setConnectionKey(this.model.getConnectionKey());
		action.setSqlMapSession(this.getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(this.getSchemaListSqlId());
		this.pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Queries tables of the schema currently typed or picked; the reply, matched by the text
	 * "Table list", replaces the table combo items. getSchemaParameter yields null when the schema
	 * text is empty.
	 */
	private void executeTableListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Table list");
		action.setConnectionKey(this.model.getConnectionKey());
		action.setSqlMapSession(this.getSqlMapSession());
		action.setParameterMap(this.getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(this.getTableListSqlId());
		this.pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Fetches the column catalog of the model's schema and table, but only once a file is loaded,
	 * because the reply goes on to load the current sheet. It writes __SCHEMA__ and __NAME__ into
	 * the model action's own parameter map, makes this dialog the target and runs it in the
	 * background. The reply comes back through receive(ISqlAction, Object) and its "Import"
	 * branch.
	 */
	private void executeGetCurrentTableColumnInfo() {

		if (this.filePathTxt.getText() == null || this.filePathTxt.getText().length() <= 0) {
			return;
		} else {
			ObjectBrowserViewAction action = (ObjectBrowserViewAction) this.model.getAction();
			java.util.HashMap paramMap = action.getParameterMap();

			paramMap.put("__SCHEMA__", model.getSchema());
			paramMap.put("__NAME__", model.getTableName());
			action.setTarget(self);

			try {

				ThreadDispatcher.async(action, "CatalogPopupAction");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Maps the connection's kind of DB to an SQL map id for the schema query; kind 1 also splits
	 * on isConnectedToZOS. A kind not listed returns null.
	 */
	private String getSchemaListSqlId() {
		ConnectionInfo connInfo = this.pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		String sqlId = null;

		switch (connInfo.getKindOfDB()) {
			case 1:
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
		}
		return sqlId;
	}

	/**
	 * Chooses the table-list SQL map id the same way; kinds 1 and 2 share one id, and an unlisted
	 * kind returns null.
	 */
	private String getTableListSqlId() {
		ConnectionInfo connInfo = this.pluginInstance.getConnectionInfo(this.model.getConnectionKey());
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
		}
		return sqlId;
	}

	/**
	 * Casts the connection info to its DB2 or ORACLE subclass by kind and asks it for a catalog
	 * SqlMapSession on its catalog connection. For any other kind, temp stays null; that
	 * exception, like any other here, is printed and null is returned.
	 */
	private SqlMapSession getSqlMapSession() {
		ConnectionInfo connInfo = this.pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		try {
			switch (connInfo.getKindOfDB()) {
				case 1:
				case 2:
					temp = (ConnectionInfoDB2) connInfo;
					break;
				case 3:
					temp = (ConnectionInfoORACLE) connInfo;
					break;
				default:
			}
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqlMapSession;
	}

	/**
	 * Returns null when the combo is disposed or its text is empty; otherwise returns a new map
	 * with the schema under __SCHEMA__.
	 */
	private HashMap<String, Object> getSchemaParameter() {
		HashMap<String, Object> paramMap = null;
		if (!this.schemaCombo.isDisposed()) {
			String schema = this.schemaCombo.getText();

			if (schema == null || schema.length() <= 0) {
			} else {
				paramMap = new HashMap<String, Object>();
				paramMap.put("__SCHEMA__", schema);
			}
		}
		return paramMap;
	}

	/**
	 * Excel mode allows one file filtered to xls/xlsx with an all-files choice; CSV mode allows
	 * several csv/txt files from one directory. The saved upload directory, or "/" when none is
	 * saved, is applied only while the path text is null.
	 */
	private FileDialog createOpenFileDialog() {
		FileDialog fileDialog = null;
		if (this.excelBT.getSelection()) {
			fileDialog = new FileDialog(this.getShell(), SWT.OPEN);
			fileDialog.setFilterExtensions(new String[] {"*.xls; *.xlsx", "*.*"});
		} else if (this.csvBT.getSelection()) {
			fileDialog = new FileDialog(this.getShell(), SWT.OPEN | SWT.MULTI);
			fileDialog.setFilterExtensions(new String[] {"*.csv; *.txt"});
		}

		fileDialog.setText(NLS_Constants.LABEL_OPEN);

		String _filePath = filePathTxt.getText();
		String defaultPath = PluginInstance.getInstance().getFilePath(UPLOAD_FILE_PATH);
		if (_filePath == null) {
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
		}
		return fileDialog;
	}

	@SuppressWarnings("unused")
	private FileDialog createCsvFileDialog() {
		FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN | SWT.MULTI);
		fileDialog.setText(NLS_Constants.LABEL_OPEN);
		fileDialog.setFilterExtensions(new String[] {"*.csv; *.txt"});

		String _filePath = filePathTxt.getText();
		String defaultPath = PluginInstance.getInstance().getFilePath(UPLOAD_FILE_PATH);
		if (_filePath == null) {
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
		}
		return fileDialog;
	}

	@SuppressWarnings("unused")
	private FileDialog createScriptFileDialog() {

		FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN | SWT.MULTI);
		fileDialog.setText(NLS_Constants.LABEL_OPEN);

		fileDialog.setFilterExtensions(new String[] {"*.txt"});

		String _filePath = filePathTxt.getText();
		String defaultPath = PluginInstance.getInstance().getFilePath(UPLOAD_FILE_PATH);
		if (_filePath == null) {
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
		}
		return fileDialog;
	}

	private DirectoryDialog createOpenDirectoryDialog() {
		DirectoryDialog fileDialog = new DirectoryDialog(this.getShell(), SWT.OPEN);

		fileDialog.setText(NLS_Constants.LABEL_OPEN);

		String _filePath = filePathTxt.getText();
		String defaultPath = PluginInstance.getInstance().getFilePath(UPLOAD_FILE_PATH);
		if (_filePath == null) {
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
		}
		return fileDialog;
	}

	/**
	 * Adds a column-mapping tab for a sheet only if none has that title, otherwise reuses the
	 * existing one, and selects it either way. The composite combines the model's target-table
	 * columns with the columns loaded from the file; all setters run before createTableViewer,
	 * which builds the grid from them.
	 */
	private void makeColumnTab(String title) {
		CTabItem item = null;
		if (this.getSheetItem(this.columnFolder, title) == -1) {
			LinkedHashMap<String, TableColumnModel> columnList = this.model.getColumnDataList(title);

			List loadColumns = this.model.getSheetDatas(title).getColumns();
			ColumnGridComposite composite = new ColumnGridComposite(this.columnFolder, SWT.NONE);
			composite.setColumnData(columnList, loadColumns);
			composite.setKindOfDB(this.model.getKindOfDB());
			composite.setSheetName(title);
			composite.setModel(this.model);
			composite.createTableViewer();
			item = this.createTabItem(this.columnFolder, composite);
			item.setText(title);

		} else {
			item = this.getItems(this.columnFolder, title);
		}
		if (item != null) {
			this.columnFolder.setSelection(item);
		}

	}

	/**
	 * Returns the first tab whose text equals the title, or null for a null folder, a null title
	 * or no match; unlike getSheetItem it does not skip disposed items.
	 */
	private CTabItem getItems(CTabFolder folder, String title) {
		CTabItem gitem = null;
		if (folder == null || title == null) {
			return gitem;
		} else {
			int itemCnt = folder.getItemCount();
			CTabItem[] items = folder.getItems();
			for (int i = 0; i < itemCnt; i++) {
				CTabItem item = items[i];
				if (item.getText().equals(title)) {
					gitem = item;
					break;
				}
			}
		}
		return gitem;
	}

	/**
	 * Adds a preview tab for a sheet unless one with that title exists: a grid headed by the
	 * loaded column names, filled with the loaded rows, and a row-count label. The count comes
	 * from getSheetDataCount, so receive must store it first; a count of 2500 shows "2500 "
	 * followed by TEXT_ROWS_RETURND.
	 */
	private void makeShowData(String title) {
		CTabItem item = null;
		if (this.getSheetItem(this.showDataFolder, title) == -1) {
			Composite cp = new Composite(this.showDataFolder, SWT.NONE);
			cp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			cp.setLayout(gridLayout);
			GridTableViewer viewer = createTableView(cp);
			SqlResult result = this.model.getSheetDatas(title);

			String[] header = result.getColumnsArray();
			setTableHeader(viewer, header);
			List rows = result.getRows();
			viewer.setInput(rows);

			Integer cnt = model.getSheetDataCount(title);

			StringBuffer buffer = new StringBuffer();
			buffer.append(cnt);
			buffer.append(" " + NLS_Constants.TEXT_ROWS_RETURND);
			CLabel label = new CLabel(cp, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText(buffer.toString());
			label.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
			label.setBackground(ColorFactory.getInstance().getColor("ColorThemeGreen2"));
			cp.setBackground(ColorFactory.getInstance().getColor("ColorThemeGreen2"));
			item = this.createTabItem(this.showDataFolder, cp);
			item.setText(title);
			// Columns are packed after the input is set so their widths fit the loaded values.
			GridUtils.packColumns(viewer.getGrid());
		} else {
			item = this.getItems(this.showDataFolder, title);
		}
		if (item != null) {
			this.showDataFolder.setSelection(item);
		}

	}

	/**
	 * Creates one movable grid column per header name, all sharing one sort listener that starts
	 * in descending direction.
	 */
	private void setTableHeader(GridTableViewer viewer, String[] header) {
		GridSortSelectionListener selectionListener = new GridSortSelectionListener(viewer, SWT.DOWN, false);
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(viewer.getGrid(), SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			column.addSelectionListener(selectionListener);
		}
	}

	/**
	 * Builds a preview grid with cell selection, lines and row headers; the viewer is registered
	 * with the style manager so later style changes reach it.
	 */
	private GridTableViewer createTableView(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent,

			SWT.V_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.setContentProvider(new ObjectGridContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		ResourceFactory.applyGridColor(viewer.getGrid());
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		GridData alayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		grid.setLayoutData(alayoutData);

		ResourceFactory.applyGridColor(grid);

		return viewer;
	}

	/**
	 * Each tab item gets this dialog as dispose listener, so closing or disposing a tab also runs
	 * widgetDisposed.
	 */
	private CTabItem createTabItem(CTabFolder folder, Control control) {
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.addDisposeListener(this);
		item.setControl(control);

		return item;
	}

	/**
	 * Handles a sheet load. The result map holds a count query and a data query under their keys.
	 * The count is stored first, because makeShowData reads it for the label; then the data is
	 * stored and both tabs are built. Failures are gathered into one error dialog. A null result
	 * marks the part as failed but adds no text, so the dialog's detail can be empty.
	 */
	@Override
	public void receive(Object action, Object object) {

		if (action != null && action instanceof UploadFileDataAction) {
			UploadFileDataAction reAction = (UploadFileDataAction) action;

			LinkedHashMap<String, SqlResult> resultList = (LinkedHashMap<String, SqlResult>) object;

			boolean countError = false;
			boolean dataError = false;

			// ========================================================
			// Get record count
			// ========================================================
			SqlResult countResult = resultList.get(UploadFileDataAction.SQL_SELECT_COUNT);
			if (countResult != null && !countResult.isException()) {
				this.model.setSheetDataCount(reAction.getSheetName(), countResult);
			} else {
				countError = true;
			}

			// ========================================================
			// Get record data
			// ========================================================
			SqlResult dataResult = resultList.get(UploadFileDataAction.SQL_SELECT_DATA);

			if (dataResult != null && !dataResult.isException()) {

				UploadFileDataAction upAction = (UploadFileDataAction) action;
				String sheetName = upAction.getSheetName();

				this.model.setSheetDatas(sheetName, dataResult);
				this.makeColumnTab(sheetName);
				this.makeShowData(sheetName);
			} else {
				dataError = true;
			}

			if (countError || dataError) {
				StringBuffer errorMessage = new StringBuffer();

				// With both parts failed, the detail reads the count key, its exception, a
				// separator line, then the data key and its exception.
				if (countError && countResult != null) {
					errorMessage.append(UploadFileDataAction.SQL_SELECT_COUNT);
					errorMessage.append("\n");
					errorMessage.append(countResult.getException().toString());
				}
				if (dataError && dataResult != null) {
					if (errorMessage.length() > 0) {
						errorMessage.append("============================================\n");
					}
					errorMessage.append(UploadFileDataAction.SQL_SELECT_DATA);
					errorMessage.append("\n");
					errorMessage.append(dataResult.getException().toString());
				}

				MessageDialog.openError(this.getShell(), NLS_Constants.DIALOG_OpenFile_Error,
					NLS_Constants.MESSAGE_Error_File_Reading, errorMessage.toString());
			}

		} else if (action != null && action instanceof UploadFileSaveAction) {
			List list = (List) object;
		}
	}

	/**
	 * Buttons are told apart first by the KEY data of the radios, then by identity for the file,
	 * Apply and failed-SQL buttons; combos are told apart by identity.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			Button bt = (Button) e.getSource();

			if (bt.getData(KEY) != null) {
				String key = (String) bt.getData(KEY);
				if (key.equals(KEY_CSV)) {
					// Check mode 1 is CSV and 0 is Excel; the mode later decides which path opens
					// the connection, whether an INI file is made and deleted, and which path the
					// load action reads. Data already loaded is not cleared here.
					this.model.setCheckMode(1);
					this.listLabel.setText(NLS_Constants.LABEL_File_Name);
					this.delimitedCP.setVisible(true);
				} else if (key.equals(KEY_EXCEL)) {
					this.model.setCheckMode(0);
					this.listLabel.setText("Sheet" + NLS_Constants.LABEL_NAME);
					this.delimitedCP.setVisible(false);
				}
				// Re-layouts the parent because the label text length changes between the two
				// modes.
				this.listLabel.getParent().layout();

			} else if (bt == this.fileBT) {
				this.fileOpen();
			} else if (bt == this.applyBtn) {
				// Releases the current file connection first, and in CSV mode deletes the INI
				// file, even when the table turns out unchanged. Only a new upper-cased table name
				// clears the column tabs and fetches the new column catalog.
				this.closeModelData();
				String tableName = this.tableCombo.getText().toUpperCase();
				if (!tableName.equals(model.getTableName())) {
					model.setTableName(tableName);
					removeAllItem(this.columnFolder);
					this.executeGetCurrentTableColumnInfo();
				}
			} else if (bt == this.showSqlBtn) {
				// Batch mode: for each failed-SQL tab, gathers the checked rows into start and end
				// line numbers, found by header text and parsed with parseInt, keyed by the tab
				// text passed through model.getSQLSheetName. After the user confirms,
				// FailedSqlCheckAction re-runs them in the background and reports through
				// setSqlCheckList. With no tabs nothing happens; with no checked rows an
				// information message appears.
				if (bt.getData().equals("Batch")) {
					if (failedSqlFolder == null || failedSqlFolder.isDisposed()) {
						// return nothing
					} else {
						CTabItem[] tabItems = failedSqlFolder.getItems();
						boolean isDataExist = false;

						if (tabItems.length > 0) {
							LinkedHashMap<String, List<FailedSqlModel>> batchListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
							for (int i = 0; i < tabItems.length; i++) {
								CTabItem tabItem = tabItems[i];
								String tabName = tabItem.getText();
								FailedSqlResultComposite resultComposite = (FailedSqlResultComposite) tabItem.getControl();

								Grid grid = resultComposite.getResultViewer().getGrid();
								int checkIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_CHECK);
								int startIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_START_LINE);
								int endIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_END_LINE);

								GridItem[] gridItems = grid.getItems();
								List<FailedSqlModel> batchList = null;
								for (int j = 0; j < gridItems.length; j++) {
									GridItem gridItem = gridItems[j];
									boolean isChecked = gridItem.getChecked(checkIndex);
									if (isChecked) {
										if (batchList == null) {
											batchList = new ArrayList<FailedSqlModel>();
										}
										FailedSqlModel failedSqlModel = new FailedSqlModel();
										failedSqlModel.setStartLineIndex(Integer.parseInt(gridItem.getText(startIndex)));
										failedSqlModel.setEndLineIndex(Integer.parseInt(gridItem.getText(endIndex)));
										batchList.add(failedSqlModel);
									}
								}

								if (batchList != null && batchList.size() > 0) {
									batchListMap.put(model.getSQLSheetName(tabName), batchList);
									isDataExist = true;
								}
							}

							if (isDataExist) {
								boolean flag = MessageDialog.openConfirm(getShell(),
									NLS_Constants.DIALOG_EXECUTE_EACH_SQL,
									NLS_Constants.MESSAGE_CHECK_FAILED_SQL);
								if (flag) {
									FailedSqlCheckAction sqlCheckAction = new FailedSqlCheckAction();
									sqlCheckAction.setFailedBatchListMap(batchListMap);
									LinkedHashMap<String, List> checkData = this.model.getCheckData();
									sqlCheckAction.setCheckMode(model.getCheckMode());
									sqlCheckAction.setSchema(model.getSchema());
									sqlCheckAction.setTableName(model.getTableName());
									sqlCheckAction.setUploadFilePath(this.filePathTxt.getText());
									sqlCheckAction.setConnectionKey(this.model.getConnectionKey());
									sqlCheckAction.setOdbcModel(checkData);
									sqlCheckAction.setCommit(this.commitBtn.getSelection());
									sqlCheckAction.setTarget(self);

									try {
										ThreadDispatcher.async(sqlCheckAction, "FailedSqlCheck");
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								} else {
									return;
								}
							} else {
								MessageDialog.openInformation(this.getShell(),
									NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_NO_DATA_SELECTED);
								return;
							}
						}
					}
				} else if (bt.getData().equals("SQL")) {
					if (failedSqlFolder == null || failedSqlFolder.isDisposed()) {
						// return nothing
					} else {
						CTabItem[] tabItems = failedSqlFolder.getItems();
						boolean isDataExist = false;

						if (tabItems.length > 0) {
							LinkedHashMap<String, List<FailedSqlModel>> sqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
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
										if (sqlList == null) {
											sqlList = new ArrayList<FailedSqlModel>();
										}
										FailedSqlModel failedSqlModel = new FailedSqlModel();
										failedSqlModel.setStartLineIndex(Integer.parseInt(gridItem.getText(lineIndex)));
										failedSqlModel.setEndLineIndex(Integer.parseInt(gridItem.getText(lineIndex)));
										failedSqlModel.setFailedSql(gridItem.getText(sqlIndex));

										sqlList.add(failedSqlModel);
									}
								}

								if (sqlList != null && sqlList.size() > 0) {
									sqlListMap.put(tabName, sqlList);
									isDataExist = true;
								}
							}

							if (isDataExist) {
								ShowFailedSqlDialog sqlDialog = new ShowFailedSqlDialog(getShell());
								sqlDialog.setSqlListMap(sqlListMap);
								sqlDialog.open();
							} else {

								MessageDialog.openInformation(this.getShell(),
									NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_NO_DATA_SELECTED);
								return;
							}
						}
					}
				}
			}
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo) e.getSource();

			// Index -1 means text was typed without a list pick, so it is ignored. A delimiter
			// pick of "Tab" is stored as a tab character and any other entry is stored as it is.
			if (combo.getSelectionIndex() > -1) {
				String select = combo.getItem(combo.getSelectionIndex());
				if (combo == sheetListCB) {
					sheetListSelected(select);
				} else if (combo == delimiterCB) {
					this.model.setDelimiter(select.equals("Tab") ? "\t" : select);
				}
			}
		}
	}

	/**
	 * Opens the file dialog and, for a real pick, closes old failed-SQL tabs, remembers the
	 * directory and loads the selection. On cancel, selected is null and the name array is empty,
	 * so nothing happens.
	 */
	private synchronized void fileOpen() {

		String selected = null;
		String filterPath = null;
		PluginInstance.getInstance().getFilePath(UPLOAD_FILE_PATH);
		String[] fileNames = null;

		FileDialog dialog = null;
		dialog = this.createOpenFileDialog();

		selected = dialog.open();
		filterPath = dialog.getFilterPath();
		fileNames = dialog.getFileNames();

		if (this.csvBT.getSelection()) {
			boolean isUnavailable = false;
			StringBuffer msg = null;

			// In CSV mode each name is checked after dropping its last extension: "sales.v2.csv"
			// leaves "sales.v2", which still contains a dot and is refused, while "sales.csv"
			// leaves "sales" and passes.
			for (int i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i];
				String temp = fileName.substring(0, fileName.lastIndexOf('.'));
				if (temp.matches("^[\\S|\\s]+(\\.)[\\S|\\s]*$")) {
					isUnavailable = true;
					if (msg == null) {
						msg = new StringBuffer();
					}
					msg.append(fileName + "\n");
				}
			}

			if (isUnavailable && msg != null && msg.length() > 0) {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
					msg + NLS_Constants.MESSAGE_Import_File_Cant_Be_Loaded_Completely);
				// After listing the refused names, the dialog is opened again by a recursive call,
				// and the return stops this call from loading the refused selection.
				fileOpen();
				return;
			}
		}

		if (selected != null && selected.length() > 0) {
			closeFailedSqlTab();
			PluginInstance.getInstance().putFilePath(UPLOAD_FILE_PATH, filterPath);
			this.openExcelFile(selected, filterPath, fileNames);
		}
	}

	/**
	 * Loads a new file or directory. It first clears both sheet tab folders, resets the model and
	 * releases the previous connection; closeModelData still sees the old path text, which is only
	 * replaced at the end. Excel mode opens the connection by file path and CSV mode by directory,
	 * and the returned detail supplies the sheet or file list.
	 */
	private void openExcelFile(String path, String filterPath, String[] fileNames) {

		this.removeAllItem(this.columnFolder);
		this.removeAllItem(this.showDataFolder);
		this.model.initModel();

		this.closeModelData();

		ConnectionInfo info = pluginInstance.getConnectionInfo(model.getConnectionKey());
		this.filePathTxt.getText();
		ODBCConnectionDetail detail = null;

		try {
			if (this.model.getCheckMode().intValue() == 0) {
				detail = info.getOdbcConnInfo(path, this.model.getCheckMode());
			} else if (this.model.getCheckMode().intValue() == 1) {
				detail = info.getOdbcConnInfo(filterPath, this.model.getCheckMode());
			}

			this.model.setFilePath(path);
			this.model.setFilterPath(filterPath);
			this.model.setFileNames(fileNames);
			// The combo text is read here because typed delimiters never fire a selection; "Tab"
			// becomes a tab character, e.g. a typed ";" is stored as ";".
			String delimiter = this.delimiterCB.getText().trim();
			if (delimiter.equals("Tab")) {
				delimiter = "\t";
			}
			this.model.setDelimiter(delimiter);
			this.sheetListCB.removeAll();

			this.model.setSheetList(detail.getSheetTabList());

			List list = this.model.getSheetList();

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				String sheet = (String) iter.next();
				this.sheetListCB.add(sheet);
			}
			this.sheetListCB.pack();
			// select(0) fires no selection event, so the first sheet's data is not loaded here; it
			// is loaded when the column reply calls sheetListSelected with this combo's text.
			this.sheetListCB.select(0);
			this.sheetListCB.getParent().layout();

			this.sheetListCB.getText();

		} catch (SQLException e1) {
			String title = NLS_Constants.DIALOG_Using_file;
			String message = NLS_Constants.MESSAGE_Using_file;

			// Error code 63 keeps the "using file" title and message; any other code switches to
			// the open-file error. Either way the path text is cleared and the column query is
			// skipped.
			if (e1.getErrorCode() != 63) {
				title = NLS_Constants.DIALOG_OpenFile_Error;
				message = NLS_Constants.MESSAGE_OpenFile_Error;
			}
			MessageDialog.openError(this.getShell(), title, message, e1);
			this.filePathTxt.setText("");
			return;
		}

		// The path text is set only after a successful load, with the directory in CSV mode so
		// closeModelData later releases the same connection.
		if (this.model.getCheckMode().intValue() == 1) {
			this.filePathTxt.setText(filterPath);
		} else {
			this.filePathTxt.setText(path);
		}
		// Now that the path text is non-empty, the column query can run, and its reply will load
		// the current sheet.
		executeGetCurrentTableColumnInfo();
	}

	/**
	 * Reuses existing tabs only when both the column and preview folders have one for the title;
	 * otherwise it loads the sheet again. CSV mode first writes the model's INI file for that
	 * file. The load runs in the background with fetch size 100, reading the directory in CSV mode
	 * or the file in Excel mode, and replies through receive(Object, Object).
	 */
	private void sheetListSelected(String title) {

		if (this.getSheetItem(columnFolder, title) != -1 && this.getSheetItem(showDataFolder, title) != -1) {
			this.makeColumnTab(title);
			this.makeShowData(title);
		} else {
			if (this.model.getCheckMode().intValue() == 1) {
				this.model.makeiniFile(title);
			}
			UploadFileDataAction action = new UploadFileDataAction();
			int fatch = 100;
			action.setFetchSize(fatch);
			action.setSheetName(title);
			action.setDelimiter(this.model.getDelimiter());

			if (this.model.getCheckMode().intValue() == 1) {
				action.setFilePath(this.model.getFilterPath());
			} else {
				action.setFilePath(this.model.getFilePath());
			}

			action.setFilterPath(this.model.getFilterPath());
			action.setConnectionKey(this.model.getConnectionKey());

			action.setSQLSheetName(this.model.getSQLSheetName(title));
			action.setTarget(self);
			action.setCheckMode(this.model.getCheckMode());
			try {

				ThreadDispatcher.async(action, "sheetData");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Returns the index of the first non-disposed tab with that title, or -1; callers use it
	 * mainly as an existence test.
	 */
	private int getSheetItem(CTabFolder folder, String title) {
		int isSheetItem = -1;
		int cnt = folder.getItemCount();
		for (int i = 0; i < cnt; i++) {
			CTabItem item = folder.getItem(i);
			if (item == null || item.isDisposed())
				continue;
			if (item.getText().equals(title)) {
				isSheetItem = i;
				break;
			}
		}

		return isSheetItem;
	}

	/**
	 * Always takes item 0 because each disposal shifts the rest down, with the count fixed up
	 * front. The control is disposed before the item, so the item's dispose callback finds it gone
	 * and does nothing more.
	 */
	private void removeAllItem(CTabFolder folder) {
		int count = folder.getItemCount();
		for (int i = 0; i < count; i++) {
			CTabItem item = folder.getItem(0);
			item.getControl().dispose();
			item.dispose();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Must be called before open, because building the dialog reads the model at once.
	 */
	public void setModel(UploadFileDialogModel model) {
		this.model = model;
	}

	/**
	 * Feeds preview rows to the grid; getElements casts its input to ArrayList, so any other input
	 * type fails the cast. The viewer is kept from the first input change only, and property
	 * changes are ignored.
	 */
	@SuppressWarnings("unchecked")
	private class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;

		public ObjectGridContentProvider() {}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// -------------------------
			// Keep viewer
			// -------------------------
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
		}

		public void dispose() {
			viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			ArrayList<Object> rows = (ArrayList<Object>) parent;
			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {}
	}

	/**
	 * Starts the upload in the background from the model's mode, schema, table and check data, the
	 * path text and the option widgets, with this dialog as the target for log lines and
	 * failed-SQL lists. The log is cleared first. The batch type is set only when the checkbox is
	 * on; otherwise the action keeps its own default. The return value is always false.
	 */
	private boolean UploadFile() {
		boolean _retVal = false;

		// ========================================================
		// Create Action
		// ========================================================
		UploadFileSaveAction _startFileUpload = new UploadFileSaveAction();

		LinkedHashMap<String, List> checkData = this.model.getCheckData();
		_startFileUpload.setCheckMode(this.model.getCheckMode());
		_startFileUpload.setSchema(model.getSchema());
		_startFileUpload.setTableName(model.getTableName());
		_startFileUpload.setUploadFilePath(this.filePathTxt.getText());
		_startFileUpload.setConnectionKey(this.model.getConnectionKey());
		_startFileUpload.setOdbcModel(checkData);
		this.logText.setText("");
		_startFileUpload.setiUploadFileTarget(this);

		if (this.addBatchBtn.getSelection()) {
			_startFileUpload.setSqlExecuteType(UploadFileSaveAction.EXECUTE_TYPE_ADDBATCH);
		}

		_startFileUpload.setIgnoreError(this.ignoreErrorBtn.getSelection());

		String commitText = this.commitCombo.getText();

		int commitCnt = 0;
		if (!commitText.equals("ALL")) {
			commitCnt = Integer.parseInt(commitText);
		}
		_startFileUpload.setCommitCnt(commitCnt);

		// ========================================================
		// Call Action
		// ========================================================
		try {
			ThreadDispatcher.async(_startFileUpload, "DataUpload");

		} catch (Exception e) {

			e.printStackTrace();
		}
		return _retVal;
	}

	/**
	 * Import keeps the dialog open: it closes old failed-SQL tabs, switches to the log tab and
	 * starts the upload. Only Close reaches the superclass, which closes the dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			this.closeFailedSqlTab();
			this.tabFolder.setSelection(this.getItems(this.tabFolder, NLS_Constants.TEXT_ImportLog));

			UploadFile();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Removes the inner failed-SQL tabs, then disposes the outer tab. widgetDisposed then disposes
	 * the outer tab's composite, which takes failedSqlFolder with it, so the next failure list
	 * rebuilds the area.
	 */
	private void closeFailedSqlTab() {
		if (this.failedSqlFolder != null && this.failedSqlFolder.getItemCount() > 0) {
			this.removeAllItem(this.failedSqlFolder);
		}

		CTabItem failedSqlTab = this.getItems(this.tabFolder, NLS_Constants.LABEL_FAILED_SQL);
		if (failedSqlTab != null && !failedSqlTab.isDisposed()) {
			failedSqlTab.dispose();
		}
	}

	/**
	 * Releases the file connection for the current path text and, in CSV mode, deletes the model's
	 * INI file; it runs before a new file is loaded, on Apply and on close.
	 */
	public synchronized void closeModelData() {
		getOdbcDisConnection();
		if (this.model.getCheckMode().intValue() == 1) {
			this.model.deleteINIFile();
		}
	}

	/**
	 * Releases the file connection before super.close disposes the widgets, because closeModelData
	 * reads the path text.
	 */
	@Override
	public boolean close() {
		this.closeModelData();
		return super.close();
	}

	/**
	 * Called by the upload action with one message per call; each message is appended as its own
	 * line of the log.
	 */
	@Override
	public void setLogMsg(String logMsg) {
		this.logText.append(logMsg + "\n");
	}

	/**
	 * Looks up the connection detail for the current path text and mode and resets that
	 * connection. Any exception, such as no file loaded yet, is swallowed and false is returned.
	 */
	public boolean getOdbcDisConnection() {
		boolean _retVal = false;
		try {
			ConnectionInfo _info = pluginInstance.getConnectionInfo(model.getConnectionKey());
			String _uploadFilePath = this.filePathTxt.getText();
			ODBCConnectionDetail _detail = _info.getOdbcConnInfo(_uploadFilePath, this.model.getCheckMode());
			_info.resetConnection(_detail.getConnection());
			_retVal = true;
		} catch (Exception e) {
		}
		return _retVal;
	}

	/**
	 * When a tab item is disposed while its control is still alive, as when the user closes a
	 * sheet tab, the control is disposed too. For the column folder, the sheet's column data is
	 * also removed from the model so a later makeColumnTab builds it fresh. removeAllItem disposes
	 * controls first, so this does nothing for those items.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (e.getSource() instanceof CTabItem) {
			CTabItem item = (CTabItem) e.getSource();
			CTabFolder folder = item.getParent();
			String text = item.getText();
			Control control = item.getControl();
			CTabItem disposeItem = null;
			if (control != null && !control.isDisposed()) {
				if (folder == this.columnFolder) {
					this.model.removeColumnDataList(text);
				}
				int index = this.getSheetItem(folder, text);
				if (index > -1) {
					disposeItem = folder.getItem(index);
				}

				if (disposeItem != null) {
					disposeItem.getControl().dispose();
					disposeItem.dispose();
				}
				control.dispose();
			}
		}
	}

	/**
	 * Dispatches catalog replies on the action text. An exception shows an error dialog. Rows for
	 * "Import" replace the model's column data and load the sheet shown in the combo. Rows for
	 * "Schema list" fill the schema combo and then start the table query, so the two queries run
	 * in sequence. Empty replies show an information message, and "Table list" still clears the
	 * table combo.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		if (object == null || !(object instanceof SqlResult)) {
			return;
		}
		SqlResult result = (SqlResult) object;

		if (result.getException() != null) {
			MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error,
				NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
		} else {
			if (result.getRows() != null && result.getRows().size() > 0) {

				if (action.getText().equals("Import")) {
					this.model.initColumnDataList();
					this.model.setColumnsData(result);
					this.sheetListSelected(this.sheetListCB.getText());
				} else if (action.getText().equals("Schema list")) {
					this.setSchemaComboData(this.model.makeSchemaTableList(result));
					this.executeTableListAction();
				} else if (action.getText().equals("Table list")) {
					this.setTableComboData(this.model.makeSchemaTableList(result));
				}
			} else {
				if (action.getText().equals("Import")) {
					MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.TEXT_DATANOTFOUND);
				} else if (action.getText().equals("Schema list")) {
					MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
				} else if (action.getText().equals("Table list")) {
					this.setTableComboData(this.model.makeSchemaTableList(result));
					MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_TABLE_DATA_NOT_FOUND);
				}
			}
		}

	}

	/**
	 * Replaces the schema entries and then puts the model's trimmed schema back as the combo text,
	 * so a reload keeps the user's current schema.
	 */
	private void setSchemaComboData(List<String> schemaList) {
		if (this.schemaCombo.isDisposed()) {
			return;
		} else {
			this.schemaCombo.removeAll();
			for (int i = 0; i < schemaList.size(); i++) {
				this.schemaCombo.add(schemaList.get(i));
			}
			this.schemaCombo.redraw();
			this.schemaCombo.setText(this.model.getSchema().trim());
		}

	}

	/**
	 * Replaces the table entries and shows the model's table name if one is set, otherwise the
	 * first entry; with an empty list, select(0) leaves the combo blank.
	 */
	private void setTableComboData(List<String> tableList) {
		if (this.tableCombo.isDisposed()) {
			return;
		} else {
			this.tableCombo.removeAll();
			this.tableCombo.setText("");
			for (int i = 0; i < tableList.size(); i++) {
				this.tableCombo.add(tableList.get(i));
			}
			this.tableCombo.redraw();
			if (this.model.getTableName() != null) {
				this.tableCombo.setText(this.model.getTableName().trim());
			} else {
				this.tableCombo.select(0);
			}
		}
	}

	/**
	 * Called by the upload action; a null or empty map changes nothing. Otherwise the map is kept
	 * in a field and the failed-SQL area is built later on the UI thread through asyncExec.
	 */
	@Override
	public void setFailedSqlList(LinkedHashMap<String, List<FailedSqlModel>> hashMap) {
		if (hashMap != null && hashMap.size() > 0) {
			failedSqlListMap = hashMap;

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					createShowFailedSqlArea();
				}
			});
		}
	}

	/**
	 * Builds the failed-SQL tab: a composite holding failedSqlFolder with one result tab per map
	 * key, followed by a row of action buttons. Tab titles drop every "$" and "'", so "'Sheet1$'"
	 * shows as "Sheet1". The add-batch checkbox is read as it stands now, not as it was at upload
	 * time.
	 */
	private void createShowFailedSqlArea() {
		Composite composite = null;

		if (this.failedSqlFolder == null || this.failedSqlFolder.isDisposed()) {
			composite = new Composite(this.tabFolder, SWT.NONE);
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
			composite.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));

			this.failedSqlFolder = new CTabFolder(composite, SWT.BORDER | SWT.TOP);
			GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			this.failedSqlFolder.setLayoutData(gridData);
			this.failedSqlFolder.setTabHeight(20);
			ResourceFactory.applyFont(this.failedSqlFolder, "ACTIVE_TAB_HEADER_FONT");
		}

		CTabItem failedSqlTab = this.createTabItem(this.tabFolder, composite);
		failedSqlTab.setText(NLS_Constants.LABEL_FAILED_SQL);

		ResourceFactory.applyThemeTabfolderColor(this.failedSqlFolder);

		CTabItem item = null;
		for (Iterator<String> iter = this.failedSqlListMap.keySet().iterator(); iter.hasNext();) {
			String title = iter.next();
			List<FailedSqlModel> failedSqlList = failedSqlListMap.get(title);
			FailedSqlResultComposite resultComposite = new FailedSqlResultComposite(this.failedSqlFolder, SWT.NONE);
			resultComposite.setBatchResult(this.addBatchBtn.getSelection());
			resultComposite.setFailedSqlList(failedSqlList);
			resultComposite.createResultViewer();

			item = this.createTabItem(this.failedSqlFolder, resultComposite);
			item.setText(title.replace("$", "").replace("'", ""));
		}
		if (item != null) {
			this.failedSqlFolder.setSelection(item);
		}

		// create execution button
		Composite subComposite = new Composite(composite, SWT.NONE);
		// Batch mode needs two columns, for the commit checkbox and the execute button; otherwise
		// only the show-SQL button is placed.
		int numCols = 1;
		if (this.addBatchBtn.getSelection()) {
			numCols = 2;
		}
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
		subComposite.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));

		if (this.addBatchBtn.getSelection()) {
			this.commitBtn = new Button(subComposite, SWT.CHECK);
			this.commitBtn.setText(NLS_Constants.BUTTON_COMMIT);
			ResourceFactory.applyFont(this.commitBtn, "BASE_TEXT_FONT");
		}

		this.showSqlBtn = new Button(subComposite, SWT.PUSH);
		if (this.addBatchBtn.getSelection()) {
			this.showSqlBtn.setText(NLS_Constants.BUTTON_EXECUTE_EACH_SQL); // execute each sql
			// The data tag set here decides which branch widgetSelected takes when the button is
			// pressed.
			this.showSqlBtn.setData("Batch");
		} else {
			this.showSqlBtn.setText(NLS_Constants.LABEL_SHOW_SQL); // show sql
			this.showSqlBtn.setData("SQL");
		}
		this.showSqlBtn.addSelectionListener(this);
		ResourceFactory.applyFont(this.showSqlBtn, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(composite);
	}

	/**
	 * Shows the results of the failed-SQL check in a dialog, posted to the UI thread with
	 * asyncExec; the parameter is final so the Runnable can capture it.
	 */
	@Override
	public void setSqlCheckList(final LinkedHashMap<String, List<FailedSqlModel>> hashMap) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				ShowFailedSqlDialog sqlDialog = new ShowFailedSqlDialog(getShell());
				sqlDialog.setSqlListMap(hashMap);
				sqlDialog.open();
			}
		});

	}

}
