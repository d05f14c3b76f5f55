/*
 * Builds a dialog where the user picks a target connection, schema and table, then maps source
 * columns to that table's columns, and finally schedules a background MigrateDataJob. The caller
 * must call the setters (source control, connection key, schema, name, row count, run action, job
 * listener) before opening, because building the dialog area reads them. Choosing a connection,
 * schema or table cascades through refreshSchemaList, refreshTableList and getTargetTableInfo; the
 * last one queries the target's column info asynchronously. Its callback refills both grids, pairs
 * target columns with source rows by position, sets check marks and highlight colours, and enables
 * the buttons. okPressed then collects the checked target columns, the chosen rows or the run
 * action's SQL, the column order and the commit count into the job, with an execute flag taken
 * from the pressed button.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.tableCombo.DSTableCombo;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class MigrateDataDialog extends Dialog {
	
	/**
	 * Target selectors; the refresh methods, getTargetTableInfo and okPressed read their trimmed
	 * texts directly instead of caching them on selection.
	 */
	private DSTableCombo connCombo;
	private Combo schemaCombo;
	private Combo nameCombo;
	
	private GridTableViewer sourceViewer;
	private GridTableViewer targetViewer;
	
	/**
	 * Created in createButtonsForButtonBar, which JFace runs after the dialog area, so they are
	 * still null while createInputArea runs its first refresh chain; every enable or disable site
	 * checks for null and disposal for that reason.
	 */
	private Button btnMigrateData = null;
	private Button btnGenerateInsert = null;
	
	/**
	 * Radio options built in createOptionArea; the first two exist only for grid or NatTable
	 * sources and only under that method's row-count conditions, so either may stay null.
	 */
	private Button btnInsertOfSelectRows = null;
	private Button btnInsertOfAllRows = null;
	private Button btnInsertOfSQLResult = null;
	
	private Label labelCommitCombo = null;
	/**
	 * Read-only commit-size choice, passed to the job as its text ("ALL" or a number).
	 */
	private Combo commitCntCombo = null;
	
	private SqlRunAction sqlRunAction = null;
	
	/**
	 * Schema and table last recorded by getTargetTableInfo; refreshTableList compares against
	 * schema to skip unchanged reloads, and the radio listeners require both to be non-blank
	 * before enabling generation.
	 */
	private String schema = null;
	private String name = null;
	
	private StringBuffer insertSentence = null;
	
	/**
	 * Supplied by the caller; shown in the table-to-table radio label and given to the job as
	 * total work when the SQL-result option is executed.
	 */
	private int sourceRowCount = 0;
	
	/**
	 * Source of data and column names: a GridTableViewer, a DSNatTable or a LinkedHashMap of
	 * column name to sample value. Its type decides which row options appear, how source-grid rows
	 * are built and which column order is sent to the job.
	 */
	private Object control = null;
	
	private String sourceSchema = null;
	private String sourceName = null;
	private String sourceConnectionKey = null;
	/**
	 * Connection key last recorded by getTargetTableInfo; both refresh methods skip reloading when
	 * the combo still shows this key, and okPressed hands it to the job as the target.
	 */
	private String targetConnectionKey = null;
	
	/**
	 * Set by the column-info callback before getSourceViewerData runs; when true, rows built there
	 * get no fourth element, because the callback appends target column names itself.
	 */
	private boolean isExistTargetTable = false;
	private boolean isExecuteInsert = false;
	
	/**
	 * Set only in createOptionArea, which runs before JFace builds the button bar, so
	 * createButtonsForButtonBar sees its final value.
	 */
	private boolean isTableToTable = false;	// migration from table to table
	
	/**
	 * Caller's listener, attached to each job scheduled in okPressed.
	 */
	private JobChangeAdapter jobChangeAdapter;
	
	/**
	 * True until createInputArea finishes, and again after close; while it is true the refresh
	 * methods reload unconditionally, so the first fill and a reopen are never skipped by their
	 * change checks.
	 */
	private boolean isOpen = true;
	
	/**
	 * The header texts double as the source viewer's column properties, and the cell modifier
	 * passes them to GridUtils.getColumnIndex to find positions; each row list follows this order,
	 * with index 2 the check column and index 3 the editable target column.
	 */
	private static final String[] sourceViewerColumns = new String[] {"Sample value", "Source column", "Use", "Target column"};
	/**
	 * The column-info rows shown under these headers are read at index 1 as the column name by
	 * getTargetColumnList and setSourceViewerColor, matching the second header.
	 */
	private static final String[] targetViewerColumns = new String[] {"No.", "Column name", "Type", "Length", "Scale", "Nulls", "Default"};
	
	
	/**
	 * Constructor 
	 * @param parentShell
	 */
	public MigrateDataDialog(Shell parentShell) {				
		super(parentShell);
		// Resizable and maximizable; configureShell fixes the starting size and the minimum.
		setShellStyle(SWT.RESIZE | SWT.MAX);
	}
	
	/**
	 * Shell title, image, size and position
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_MIGRATION_DATA);
		newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Runstats.png"));
		
		// set dialog size
		Point thisSize = new Point(800, 600);
		newShell.setSize(thisSize);
		// 800x600 is both the starting size and the minimum, so the user can only enlarge the
		// dialog.
		newShell.setMinimumSize(thisSize);
		
		//Dialog Center
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		// Centres on the parent: a parent at (100, 50) sized 1200x900 gives x = 100 + (600 - 400)
		// = 300 and y = 50 + (450 - 300) = 200; a parent smaller than 800x600 gives negative
		// offsets, placing the dialog up and left of the parent's corner.
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	/**
	 * Contents
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Order matters: createInputArea runs its refresh chain before the viewers exist, and
		// createOptionArea, which sets isTableToTable, comes last but still before JFace creates
		// the button bar.
		final Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// input area
		createInputArea(composite);
		
		// viewer area
		SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// The sash gets the source group first and the target group second, so the 60/40 weights
		// give the source grid the larger share.
		createViewerArea(sash);
		
		// percentage
		sash.setWeights(new int[] { 60, 40 });
		
		// option area
		createOptionArea(composite);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		return composite;
	}
    
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Table-to-table mode offers only migration, as the default button; other sources also get
		// a generate button, which becomes the default. Both go through buttonPressed, PROCEED_ID
		// executing and OK_ID generating.
		if (isTableToTable) {
			btnMigrateData = createButton(parent, IDialogConstants.PROCEED_ID, NLS_Constants.LABEL_EXECUTE_MIGRATION, true);
		} else {
			btnMigrateData = createButton(parent, IDialogConstants.PROCEED_ID, NLS_Constants.LABEL_EXECUTE_MIGRATION, false);
			btnGenerateInsert = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_GENERATE_INSERT, true);
		}
		// Migration stays disabled until the column-info callback finds columns in the target
		// table.
		btnMigrateData.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		// color
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Adds one combo row labelled with the connection key; kindOfDB values 1 and 3 through 8 each
	 * pick a database-specific icon, and any other value keeps the generic product icon.
	 */
	private void addDSTableComboItem(DSTableCombo combo, ConnectionInfo connInfo) {
		TableItem ti = new TableItem(combo.getTable(), SWT.NONE);
		ti.setText(connInfo.getConnectionKey());
		
		int kindOfDB = connInfo.getKindOfDB();
		ImageFactory imgFactory = ImageFactory.getInstance();
		
		Image img = imgFactory.getImage("icons/angelus/angelus_16x16.png");
		if(kindOfDB == 3) {
			img = imgFactory.getImage("icons/angelus/db/ORACLE_16_16.png");
		}else if(kindOfDB == 1) {
			img = imgFactory.getImage("icons/angelus/db/DB2_16_16.png");
		}else if(kindOfDB == 5) {
			img = imgFactory.getImage("icons/angelus/db/MARIADB_16_16.png");
		}else if(kindOfDB == 4) {
			img = imgFactory.getImage("icons/angelus/db/MYSQL_16_16.png");
		}else if(kindOfDB == 6) {
			img = imgFactory.getImage("icons/angelus/db/POSTGRESQL_16_16.png");
		}else if(kindOfDB == 7) {
			img = imgFactory.getImage("icons/angelus/db/MSSQL_16_16.png");
		}else if(kindOfDB == 8) {
    		img = imgFactory.getImage("icons/angelus/db/TIBERO_16_16.png");
    	}
		ti.setImage(img);
	}
	
	/**
	 * input area
	 * @param parent
	 */
	private void createInputArea(Composite parent) {
		// group
		Group group = new Group(parent, SWT.NONE);
		// Five columns: the connection label plus the combo spanning four fill the first row;
		// schema label, schema combo, table label, table combo and refresh button fill the second.
		group.setLayout(new GridLayout(5, false));
		group.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		group.setText(NLS_Constants.GROUP_Target_Table);
		
		PluginInstance pluginInstance =  PluginInstance.getInstance();
		
		Label label;
		// Connection
		label = new Label(group, SWT.NONE); 
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_CONNECTION);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		connCombo = new DSTableCombo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY); 
		connCombo.setLayout(new GridLayout());
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		layoutData.horizontalSpan = 4; 
		layoutData.widthHint = 460;
		connCombo.setLayoutData(layoutData);
		ResourceFactory.applyFont(connCombo, "BASE_TEXT_FONT");
		// Changing the connection reloads schemas, preferring the source schema if the new
		// connection has it.
		connCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshSchemaList(sourceSchema);
			}
		});
		
		// Hashtable key enumeration has no defined order, so connections appear unsorted.
		Hashtable connInfoTable = pluginInstance.getConnectionInfoTable();
		Enumeration<String> keys = connInfoTable.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			ConnectionInfo connInfo = (ConnectionInfo)connInfoTable.get(key);
			addDSTableComboItem(connCombo, connInfo);
		}
		// Preselects the source connection, so the target defaults to the connection the data came
		// from.
		connCombo.select(connCombo.indexOf(sourceConnectionKey));
		
		// Shema
		label = new Label(group, SWT.NONE); 
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_SCHEMA);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable, so a schema can be typed; the focus listener below applies typed text the same
		// way as a selection.
		schemaCombo = new Combo(group, SWT.DROP_DOWN); 
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		layoutData.widthHint = 150;
		schemaCombo.setLayoutData(layoutData);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		// After reloading tables, a blank schema disables both action buttons; refreshTableList
		// does nothing for a blank schema, so without this the buttons would keep their previous
		// state.
		schemaCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshTableList();
				
				String schema = schemaCombo.getText().trim();
				if(schema == null || schema.trim().length() == 0) {
					if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
						btnMigrateData.setEnabled(false);
					}
					if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
						btnGenerateInsert.setEnabled(false);
					}
				}
			}
		});
		// Same handling on focus loss, so a typed schema name also reloads the table list.
		schemaCombo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				refreshTableList();
				
				String schema = schemaCombo.getText().trim();
				if(schema == null || schema.trim().length() == 0) {
					if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
						btnMigrateData.setEnabled(false);
					}
					if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
						btnGenerateInsert.setEnabled(false);
					}
				}
			}
		});
		
		// Name
		label = new Label(group, SWT.NONE);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		layoutData.horizontalIndent = 20;
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.LABEL_TABLE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable like the schema combo; a typed table name is applied on focus loss.
		nameCombo = new Combo(group, SWT.DROP_DOWN); 
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		layoutData.widthHint = 200;
		nameCombo.setLayoutData(layoutData);
		// Any table change re-queries column info; a blank name also disables both buttons,
		// because getTargetTableInfo only clears the grids in that case.
		nameCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getTargetTableInfo();
				
				String name = nameCombo.getText().trim();
				if(name == null || name.trim().length() == 0) {
					if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
						btnMigrateData.setEnabled(false);
					}
					if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
						btnGenerateInsert.setEnabled(false);
					}
				}
			}
		});
		// Focus-loss twin of the selection listener, covering typed table names.
		nameCombo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				getTargetTableInfo();
				
				String name = nameCombo.getText().trim();
				if(name == null || name.trim().length() == 0) {
					if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
						btnMigrateData.setEnabled(false);
					}
					if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
						btnGenerateInsert.setEnabled(false);
					}
				}
			}
		});
		ResourceFactory.applyFont(nameCombo, "BASE_TEXT_FONT");
		
		// Refresh Button
		Button button = new Button(group, SWT.PUSH);
		button.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png")); 
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		layoutData.horizontalIndent = 20;
		button.setLayoutData(layoutData);
		// Re-queries the target's column info for the current fields without any change check,
		// e.g. after the table was altered elsewhere.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getTargetTableInfo();
			}
		});
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		// Initial fill runs while isOpen is still true, so the change checks cannot skip it;
		// clearing isOpen afterwards makes later events reload only on real changes.
		refreshSchemaList(sourceSchema);
		isOpen = false;
	}
	
	/**
	 * viewers
	 * @param parent sashForm
	 */
	private void createViewerArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		group.setText(NLS_Constants.GROUP_Source_Data_Column_Info);
		// Source grid first, so it takes the first sash weight.
		sourceViewer = createSourceViewer(group);
		
		group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		group.setText(NLS_Constants.GROUP_Target_Table_Column_Info);
		targetViewer = createTargetViewer(group);
	}
	
	/** create sourceTableViewer */
	private GridTableViewer createSourceViewer(Composite parent) {
		// Builds the four columns in sourceViewerColumns order; the rows later set as input are
		// lists whose positions match these columns.
		GridTableViewer viewer = createTableViewer(parent);
		Grid grid = viewer.getGrid();
		
		GridColumn column;
		
		column = createColumn(grid, SWT.CENTER, sourceViewerColumns[0], -1, null);
		column.setWidth(85);
		
		column = createColumn(grid, SWT.CENTER, sourceViewerColumns[1], -1, null);
		
		// Check column; createCheckCell marks each cell checkable after every refill, and
		// okPressed and getSourceColumnsString read checks from index 2.
		GridColumn checkColumn = createColumn(grid, SWT.CENTER | SWT.CHECK, sourceViewerColumns[2], -1, null);
		checkColumn.setCheckable(true);
		
		ColorFactory cf = ColorFactory.getInstance();
		// The target column gets the ColorNormalGridEditor background to set it apart as the
		// editable column.
		column = createColumn(grid, SWT.CENTER, sourceViewerColumns[3], -1, cf.getColor("ColorNormalGridEditor"));
		
		// Target Table Column Combo Editor
		final ComboBoxViewerCellEditor comboEditor = new ComboBoxViewerCellEditor(grid, SWT.DROP_DOWN);
		comboEditor.setLabelProvider(new LabelProvider());
		comboEditor.setContenProvider(new ArrayContentProvider());
		CCombo combo = (CCombo)comboEditor.getControl();
		combo.select(0);
		// Only the fourth column gets an editor; the first three have none.
		viewer.setCellEditors(new CellEditor[]{null, null, null, comboEditor});
		
		viewer.setColumnProperties(sourceViewerColumns);
		viewer.setCellModifier( new ICellModifier() {
			public void modify(Object element, String property, Object value) {
				// The element arrives as the GridItem; its data is the row list, which is changed
				// in place at the target column's index.
				if(element != null && element instanceof GridItem) {
					GridItem item = (GridItem)element;
					Object data = item.getData();
					if(data != null && data instanceof List) {
						List list = (List)data;
						if(property.equals(sourceViewerColumns[3])) {
							Grid grid = viewer.getGrid();
							int valueIndex = GridUtils.getColumnIndex(grid, sourceViewerColumns[3]);
							
							// When the editor returns no selected element, the text typed into the
							// combo is used instead.
							if(value == null) {
								value = ((CCombo)comboEditor.getControl()).getText();
							}
							
							if(value instanceof String) {
								// A name matching a target column is stored wrapped in a
								// DSGridCellModel with the modified colour; anything else is
								// stored as a plain string, which also drops an earlier highlight.
								if(setSourceViewerColor((String)value)) {
									DSGridCellModel cellModel = new DSGridCellModel();
									cellModel.setValue(value);
									cellModel.setBackground(ColorFactory.getInstance().getColor("ColorModifiedGridEditor"));
									list.set(valueIndex, cellModel);
								} else {
									list.set(valueIndex, value);
								}
								
								// The refresh after the update lets the new value and colour show
								// at once.
								viewer.update(element, new String[] {property});
								viewer.refresh();
							}
						}
					}
				}
			}
			
			// Unwraps a DSGridCellModel so the editor sees the plain column name; an unknown
			// property or a row too short for the index yields null.
			public Object getValue(Object element, String property) {
				Object value = null;
				if(element instanceof java.util.List) {
					List list = (List)element;
					
					Grid grid = viewer.getGrid();
					int index = GridUtils.getColumnIndex(grid, property);
					if(index > -1 && index < list.size()) {
						Object obj = list.get(index);
						if(obj instanceof DSGridCellModel) {
							DSGridCellModel cellModel = (DSGridCellModel)obj;
							value = cellModel.getValue();
						} else {
							value = obj;
						}
					}
				}
				return value;
			}
			
			public boolean canModify(Object element, String property) {
				// The check and target columns are editable, matched by header text.
				if(property.equals(sourceViewerColumns[2]) || property.equals(sourceViewerColumns[3])) {
					return true;
				}
				return false;
			}
		});
		return viewer;
	}
	
	/** create targetTableViewer */ 
	private GridTableViewer createTargetViewer(Composite parent) {
		// Read-only: no editors or modifier; only the column-info callback sets its input, to the
		// query's result rows.
		GridTableViewer viewer = createTableViewer(parent);
		Grid grid = viewer.getGrid();
		
		ColorFactory cf = ColorFactory.getInstance();
		GridColumn column;
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[0], -1, null);
		// The column-name column gets the modified colour, the same one used for matched names in
		// the source grid.
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[1], -1, cf.getColor("ColorModifiedGridEditor"));
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[2], -1, null);
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[3], -1, null);
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[4], -1, null);
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[5], -1, null);
		column = createColumn(grid, SWT.CENTER, targetViewerColumns[6], -1, null);
		
		return viewer;
	}
	
	/** option area */
	private void createOptionArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		group.setText(NLS_Constants.LABEL_MIGRATION_OPTION);
		
		// Row counts come from the source control; for a LinkedHashMap both stay zero, so no row
		// options are built.
		int rowsCount = 0;
		int allRowsCount = 0;
		if(control instanceof GridTableViewer) {
			rowsCount = ((GridTableViewer)control).getGrid().getSelectionCount(); 
			allRowsCount = ((GridTableViewer)control).getGrid().getItemCount();
		} else if(control instanceof DSNatTable) {
			rowsCount = ((DSNatTable)control).getSelectionLayer().getSelectedRowCount(); 
			allRowsCount = ((DSNatTable)control).getSelectionLayer().getRowCount();
		} else if(control instanceof java.util.LinkedHashMap) {
			rowsCount = 0;
			allRowsCount = 0;
			
			// migration from table to table
			isTableToTable = true;
		}
		
		if (!isTableToTable) {
			// With 3 of 10 rows selected, both row options appear and this one is preselected;
			// with all 10 or none selected, only the all-rows option appears.
			if (rowsCount > 0 && rowsCount != allRowsCount) {	// only when a part of the rows is selected
				
				btnInsertOfSelectRows = new Button(group, SWT.RADIO);
				btnInsertOfSelectRows.setText(NLS_Constants.LABEL_MIGRATION_OPTION_1+" ("+NLS_Constants.TEXT_InsertRowCount+" : "+rowsCount+")");
				btnInsertOfSelectRows.setSelection(true);
				GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
				layoutData.horizontalSpan = 3;
				btnInsertOfSelectRows.setLayoutData(layoutData);
				btnInsertOfSelectRows.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
					}
					
					public void widgetSelected(SelectionEvent e) {
						// Only acts when turned on: enables generation if getTargetTableInfo has
						// recorded a non-blank schema and table. It never disables, so it undoes
						// the SQL-result option's disable.
						if(((Button)e.getSource()).getSelection()) {
							if(btnGenerateInsert!= null) {
								if(schema != null && schema.trim().length() > 0
										&& name != null && name.trim().length() > 0) {
									
									btnGenerateInsert.setEnabled(true);
								}
							}
						}
					}
				});
			}
			
			// Absent when the source has no rows; then, outside table-to-table mode, no radio
			// starts selected.
			if (allRowsCount > 0) {
				
				btnInsertOfAllRows = new Button(group, SWT.RADIO);
				btnInsertOfAllRows.setText(NLS_Constants.LABEL_MIGRATION_OPTION_2+" ("+NLS_Constants.TEXT_InsertRowCount+" : "+allRowsCount+")");
				GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
				layoutData.horizontalSpan = 3;
				
				// Preselected only when the selected-rows option was not built.
				if(btnInsertOfSelectRows == null || btnInsertOfSelectRows.isDisposed()) {
					btnInsertOfAllRows.setSelection(true);
				}
				btnInsertOfAllRows.setLayoutData(layoutData);
				btnInsertOfAllRows.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
					}
					
					public void widgetSelected(SelectionEvent e) {
						if(((Button)e.getSource()).getSelection()) {
							if(btnGenerateInsert!= null) {
								if(schema != null && schema.trim().length() > 0
										&& name != null && name.trim().length() > 0) {
									
									btnGenerateInsert.setEnabled(true);
								}
							}
						}
					}
				});
			}
		}
		
		// The SQL-result option always exists; in table-to-table mode its label shows the caller's
		// source row count.
		btnInsertOfSQLResult = new Button(group, SWT.RADIO);
		if (isTableToTable) {
			btnInsertOfSQLResult.setText(NLS_Constants.LABEL_MIGRATION_OPTION_3+" ("+NLS_Constants.TEXT_InsertRowCount+" : "+sourceRowCount+")");
		} else {
			btnInsertOfSQLResult.setText(NLS_Constants.LABEL_MIGRATION_OPTION_4);
		}
		btnInsertOfSQLResult.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				// Turning this option on disables generation; the row options turn it back on.
				if(((Button)e.getSource()).getSelection()) {
					if(btnGenerateInsert!= null) {
						btnGenerateInsert.setEnabled(false);
					}
				}
			}
		});
		// Table-to-table mode has no row options, so this one is preselected.
		if (isTableToTable) {
			btnInsertOfSQLResult.setSelection(true);
		}
		
		labelCommitCombo = new Label(group, SWT.NONE);
		GridData data = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		data.horizontalIndent = 20;
		labelCommitCombo.setLayoutData(data);
		labelCommitCombo.setText(NLS_Constants.TEXT_CommitCount);
		ResourceFactory.applyFont(labelCommitCombo, "BASE_TEXT_FONT");
		
		commitCntCombo = new Combo(group, SWT.READ_ONLY);
		commitCntCombo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		commitCntCombo.add("ALL");
		commitCntCombo.add("1");
		commitCntCombo.add("10");
		commitCntCombo.add("100");
		commitCntCombo.add("1000");
		commitCntCombo.add("10000");
		commitCntCombo.add("100000");
		// Index 4 preselects "1000".
		commitCntCombo.select(4);
		ResourceFactory.applyFont(commitCntCombo, "BASE_TEXT_FONT");
	}
	
	/**
	 * Shared setup for both grids: list rows via DSListContentProvider, style registration,
	 * visible headers and lines, no row header and cell selection.
	 */
	private GridTableViewer createTableViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		// Starts empty; rows appear only after the column-info callback sets input.
		viewer.setItemCount(0);
		
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setRowHeaderVisible(false);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		// color
		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}
	
	/**
	 * Stores the alignment (always -1 here) and optional background in a DSGridColumnModel
	 * attached to the column, then packs the column to its header.
	 */
	private GridColumn createColumn(Grid grid, int style, String text, int align, Color color) {
		GridColumn column = new GridColumn(grid, style);
		column.setText(text);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());
		
		DSGridColumnModel columnModel = new DSGridColumnModel(align);
		if(color != null) {
			columnModel.setBackground(color);
		}
		column.setData(columnModel);
		column.pack();
		
		return column;
	}
	
	/** Search schema list */
	private void refreshSchemaList(String schema) {
		try {
			String selectConnKey = connCombo.getText().trim();
			// Reloads while the dialog is being built or reopened, when no target was recorded
			// yet, or when the chosen connection differs from the recorded target; otherwise the
			// list is left as is.
			if(isOpen  == true || targetConnectionKey == null || targetConnectionKey.equals(selectConnKey) == false) {
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(selectConnKey);
				
				if (connInfo != null) {
					// Tables are cleared too, so a table from the previous connection cannot stay
					// listed against new schemas.
					schemaCombo.removeAll();
					if(nameCombo != null && nameCombo.isDisposed() == false) {
						nameCombo.removeAll();
					}
					
					Connection conn = connInfo.getCatalogConnection();					
					String [] itemsArr = new String[0];
					List <String>schemaList = connInfo.getSchemaList(conn);
					schemaCombo.setItems(schemaList.toArray(itemsArr));
					// A given schema is selected if present, otherwise the first entry; a null
					// schema makes no explicit selection.
					if(schema != null) {
						if(schemaCombo.indexOf(schema) != -1) {
							schemaCombo.select(schemaCombo.indexOf(schema));
						} else {
							schemaCombo.select(0);
						}
					}
					
					// Table name
					refreshTableList();
				}
			}
		} catch (SQLException e) {
			// Failures are only printed; the combos keep whatever state they reached.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Search table list */
	private void refreshTableList() {
		try {
			String selectConnKey = connCombo.getText().trim();
			String schema = schemaCombo.getText().trim();
			// Reloads when connection or schema differ from the values recorded by
			// getTargetTableInfo; e.g. switching schema from A to B reloads tables, while
			// reselecting A after a load of A does not.
			if(isOpen  == true || targetConnectionKey == null || targetConnectionKey.equals(selectConnKey) == false 
					|| this.schema == null || this.schema.equals(schema) == false) {
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(selectConnKey);
				
				// A blank schema or unknown connection leaves the table list untouched.
				if (connInfo != null && schema.length() > 0) {
					nameCombo.removeAll();
					Connection conn = connInfo.getCatalogConnection();					
					String [] itemsArr = new String[0];
					List <String>tableList = connInfo.getTableList(conn, schema);
					nameCombo.setItems(tableList.toArray(itemsArr));
					// Defaults to the first table, then prefers one whose name equals sourceName
					// ignoring case, so "orders" selects "ORDERS".
					nameCombo.select(0);
					if(sourceName != null) {
						for(int i = 0; i < tableList.size(); i++) {
							String name = tableList.get(i);
							if(name != null && sourceName.equalsIgnoreCase(name)) {
								nameCombo.select(i);
								break;
							}
						}
					}
					
					// table info
					getTargetTableInfo();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getTargetTableInfo() {
		try {
			String selectConnKey = connCombo.getText().trim();
			String schema = schemaCombo.getText().trim();
			String name = nameCombo.getText().trim();
			// Recorded before querying, even for blank fields, because the refresh checks and
			// radio listeners compare against these values.
			targetConnectionKey = selectConnKey;
			this.schema = schema;
			this.name = name;
			
			// Queries only when both schema and table are non-blank; otherwise both grids are
			// cleared.
			if(schema.length() > 0 && name.length() > 0) {
				LinkedHashMap param = new LinkedHashMap();
				param.put("__SCHEMA__", schema);
				param.put("__NAME__", name);
				
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(selectConnKey);
				// The map goes to the connection info before it becomes the action's parameter
				// map, so whatever that call puts in it reaches the catalog query too.
				connInfo.getParameterMap(param);
				
				IBatisSqlAction action = new IBatisSqlAction();
				action.setParameterMap(param);
				action.setConnectionKey(selectConnKey);
				action.setSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection()));
				// Column info comes from the catalog statement with this id, run on the
				// connection's catalog session.
				action.setSqlId("catalog.object.sql.GetColInfo");
				
				// Results arrive through this callback, which rebuilds both grids and button
				// states in one of three ways: error, columns found, or no columns.
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						SqlResult result = (SqlResult)object;
						
						// ColumnCombo Editor
						CellEditor[] editors = sourceViewer.getCellEditors();
						// The last editor is the target-column combo installed in
						// createSourceViewer.
						CellEditor editor = editors[editors.length-1];
						ComboBoxViewerCellEditor columnEditor = null;
						if(editor instanceof ComboBoxViewerCellEditor) {
							columnEditor = (ComboBoxViewerCellEditor)editor;
						}
						
						if(result.getException() != null) {
							// On error the target is treated as nonexistent, so
							// getSourceViewerData proposes each source column's own name as the
							// target.
							isExistTargetTable = false;
							
							targetViewer.setInput(null);
							if(columnEditor != null) {
								columnEditor.setInput(null);
							}
							sourceViewer.setInput(getSourceViewerData(control));
							createCheckCell(sourceViewer.getGrid());
							
							// error
							if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
								btnMigrateData.setEnabled(false);
							}
							if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
								// Generation stays available without target column info unless the
								// SQL-result option is chosen; only migration needs the columns.
								if(btnInsertOfSQLResult != null && btnInsertOfSQLResult.getSelection() == false) {
									btnGenerateInsert.setEnabled(true);
								}
							}
							MessageDialog.openError(Display.getDefault().getActiveShell()
									, NLS_Constants.LABEL_Error, result.getException().getMessage()
									, result.getException());
						} else {
							if(result.getRows() != null && result.getRows().size() > 0) {
								// Set before getSourceViewerData so the rows it builds end with
								// the empty check placeholder, leaving room for the target names
								// appended below.
								isExistTargetTable = true;
								
								targetViewer.setInput(result.getRows());
								GridUtils.packColumns(targetViewer.getGrid());
								
								// combo list of target column
								List<String> columnList = getTargetColumnList(result.getRows());
								if(columnEditor != null) {
									columnEditor.setInput(columnList.toArray());
								}
								
								// source viewer
								List viewerData = getSourceViewerData(control);
								// Pairs by position: source columns A, B, C against target columns
								// X, Y give rows ending in X, Y and "", so C starts unchecked.
								for(int i = 0; i < viewerData.size(); i++) {
									List row = (List)viewerData.get(i);
									if(i < columnList.size()) {
										row.add(columnList.get(i));
									} else {
										row.add("");
									}
								}
								sourceViewer.setInput(viewerData);
								createCheckCell(sourceViewer.getGrid());
								
								if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
									btnMigrateData.setEnabled(true);
								}
								if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
									if(btnInsertOfSQLResult != null && btnInsertOfSQLResult.getSelection() == false) {
										btnGenerateInsert.setEnabled(true);
									}
								}
							} else {
								// No rows means no such table; handled like the error case but
								// without a message.
								isExistTargetTable = false;
								
								targetViewer.setInput(null);
								if(columnEditor != null) {
									columnEditor.setInput(null);
								}
								
								sourceViewer.setInput(getSourceViewerData(control));
								createCheckCell(sourceViewer.getGrid());
								
								// no data
								if(btnMigrateData!= null && btnMigrateData.isDisposed() == false) {
									btnMigrateData.setEnabled(false);
								}
								if(btnGenerateInsert!= null && btnGenerateInsert.isDisposed() == false) {
									if(btnInsertOfSQLResult != null && btnInsertOfSQLResult.getSelection() == false) {
										btnGenerateInsert.setEnabled(true);
									}
								}
							}
						}
						
						// color
						setSqlResultColor();
					}
				});
				
				// Runs the query off the caller's flow; nothing above the callback waits for it.
				ThreadDispatcher.async(action, "GetColumnInfoAction");
			} else {
				targetViewer.setInput(null);
				sourceViewer.setInput(null);
			}
		} catch (Exception e) {
		
		}
	}
	
	private List getSourceViewerData(Object control) {
		List rows = new ArrayList();
		if(control instanceof GridTableViewer) {
			Grid sqlResultViewerGrid = ((GridTableViewer)control).getGrid();
			if(sqlResultViewerGrid != null && !sqlResultViewerGrid.isDisposed()) {
				// Samples come only from the first selected row; with no selection the method
				// falls through to an empty list.
				GridItem [] selection = sqlResultViewerGrid.getSelection();
				if(selection != null && selection.length > 0) {
					// Display order, so a moved column keeps its on-screen position in the
					// mapping.
					int [] columnOrder = sqlResultViewerGrid.getColumnOrder();
					for(int i = 0; i < columnOrder.length; i++) {
						List row = new ArrayList();
						// For a selected row [1, "Kim"] under columns ID and NAME, the rows become
						// [1, "ID", ""] and ["Kim", "NAME", ""], plus the name again as the target
						// when no target table is known.
						row.add(((List)selection[0].getData()).get(columnOrder[i]));
						row.add(sqlResultViewerGrid.getColumn(columnOrder[i]).getText());
						row.add("");
						if(isExistTargetTable == false) {
							row.add(sqlResultViewerGrid.getColumn(columnOrder[i]).getText());
						}
						rows.add(row);
					}
					return rows;
				}
			}
		} else if(control instanceof DSNatTable) {
			DSNatTable xmNatTable = (DSNatTable)control;
			if(xmNatTable != null && !xmNatTable.isDisposed()) {
				List selectedRows = xmNatTable.getSelectionRows();
				if(selectedRows != null && selectedRows.size() > 0) {
					List<String> columns = xmNatTable.getColumnList();
					// Display orders index into getColumnList, giving names in on-screen order.
					int [] columnOrder = xmNatTable.getDisplayColumnOrders();
					for(int i = 0; i < columnOrder.length; i++) {
						List row = new ArrayList();
						row.add(((List)selectedRows.get(0)).get(columnOrder[i]));
						row.add(columns.get(columnOrder[i]));
						row.add("");
						if(isExistTargetTable == false) {
							row.add(columns.get(columnOrder[i]));
						}
						rows.add(row);
					}
					return rows;
				}
			}
		} else if(control instanceof LinkedHashMap) {			// column info of a source table
			// Keys are column names and values are samples; iteration follows the map's insertion
			// order.
			LinkedHashMap rowMap = (LinkedHashMap)control;
			if(rowMap != null && rowMap.size() > 0) {
				List<String> columns = new ArrayList<String>(rowMap.keySet());
				for(int i = 0; i < columns.size(); i++) {
					Object column = columns.get(i);
					List row = new ArrayList();
					row.add(rowMap.get(column));
					row.add(column);
					row.add("");
					if(isExistTargetTable == false) {
						row.add(columns.get(i));
					}
					rows.add(row);
				}
				return rows;
			}
		}
		// Empty when the control is of another type or nothing is selected, which leaves the
		// source grid empty.
		return rows;
	}
	
	/**
	 * Column 2 is checked exactly when column 3 shows non-blank text, so unmatched trailing source
	 * columns start unchecked.
	 */
	private void createCheckCell(Grid grid) {
		for(int i = 0 ; i < grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);
			item.setCheckable(2, true);
			String targetColumnText = item.getText(3);
			
			if(targetColumnText != null && targetColumnText.trim().length() > 0) {
				item.setChecked(2, true);	
			} else {
				item.setChecked(2, false);
			}
		}
	}
	
	/** background color of SqlResultViewer */
	private void setSqlResultColor() {
		// Strips old highlights first, so names that matched a previous target table lose their
		// colour.
		removeAllSourceViewerColor();
		Color color = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
		List sourceRows = (List)sourceViewer.getInput();
		if(sourceRows != null) {
			Iterator iter = sourceRows.iterator();
			while(iter.hasNext()) {
				List sourceRow = (List)iter.next();
				
				// Index 3 holds either a plain name or a DSGridCellModel from an earlier
				// highlight.
				Object obj = sourceRow.get(3);
				String sourceColName = null;
				if(obj instanceof String) {
					sourceColName = (String)obj;
				} else if(obj instanceof DSGridCellModel) {
					DSGridCellModel model = (DSGridCellModel)obj;
					sourceColName = model.getText();
				}
				
				// Only names found among the target's columns are wrapped with the modified
				// colour.
				if(setSourceViewerColor(sourceColName)) {
					DSGridCellModel model = new DSGridCellModel();
					model.setValue(sourceColName);
					model.setBackground(color);
					sourceRow.set(3, model);
				}
			}
		}
		sourceViewer.refresh();
	}
	
	/**
	 * Replaces each wrapped target cell with its plain value.
	 */
	private void removeAllSourceViewerColor() {
		List sourceRows = (List)sourceViewer.getInput();
		if(sourceRows != null) {
			Iterator iter = sourceRows.iterator();
			while(iter.hasNext()) {
				List sourceRow = (List)iter.next();
				
				Object obj = sourceRow.get(3);
				if(obj instanceof DSGridCellModel) {
					DSGridCellModel model = (DSGridCellModel)obj;
					sourceRow.set(3, model.getValue());
				}
			}
		}
		sourceViewer.refresh();
	}
	
	/**
	 * True when some target row's second element equals the name ignoring case and surrounding
	 * blanks, so " id " matches "ID"; false whenever the target grid has no list input.
	 */
	private boolean setSourceViewerColor(String sourceColName) {
		if(targetViewer.getInput() instanceof List) {
			List targetInput = (List)targetViewer.getInput();
			Iterator iter = targetInput.iterator();
			while(iter.hasNext()) {
				Object next = iter.next();
				if(next instanceof List) {
					List targetRow = (List)next;
					String targetColName = (String)targetRow.get(1);
					if(targetColName != null && targetColName.trim().equalsIgnoreCase(sourceColName.trim())) {							
						return true;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * Collects element 1 of each result row, keeping the query's order, for the combo editor and
	 * positional pairing.
	 */
	private List<String> getTargetColumnList(List rows) {
		List<String> columnList = new ArrayList<String>();
		for(int i = 0; i < rows.size(); i++) {
			List row = (List)rows.get(i);
			columnList.add((String)row.get(1));
		}
		return columnList;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Execute migration passes true, generation passes false; other buttons, such as Close,
		// take the default handling.
		if (IDialogConstants.PROCEED_ID == buttonId) {
			okPressed(true);
		} else if(buttonId == IDialogConstants.OK_ID) {
			okPressed(false);
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void cancelPressed() {
			super.cancelPressed();
	}
	
	/**
	 * Validates, builds and schedules the job; the dialog is never closed here, so it stays open
	 * while the job runs.
	 */
	protected void okPressed(boolean isExecuteInsert) {
		
		// Shcema, Table name
		String schema = schemaCombo.getText();
		String name = nameCombo.getText();
		// Blank schema or table shows the same warning and moves focus to the empty field.
		if(!(schema != null && schema.length() != 0)) {
			MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
			schemaCombo.setFocus();
		} else if(!(name != null && name.length() != 0)) {
			MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
			nameCombo.setFocus();
		} else {
			int [] colOrder = null;
			
			String commitText = commitCntCombo.getText();
			
			List selectionDataList = null;
			if(control instanceof GridTableViewer) {
				// Column order follows the source grid's display, matching how getSourceViewerData
				// built the source rows.
				colOrder = ((GridTableViewer)control).getGrid().getColumnOrder();
				if(btnInsertOfSelectRows != null && btnInsertOfSelectRows.isDisposed() == false && btnInsertOfSelectRows.getSelection()) {
					// Selected rows come from the viewer's structured selection as row objects.
					selectionDataList = ((StructuredSelection)((GridTableViewer)control).getSelection()).toList();
				} else if(btnInsertOfAllRows != null && btnInsertOfAllRows.isDisposed() == false && btnInsertOfAllRows.getSelection()) {
					// The "all rows" option takes every row from the content provider, because the
					// items of a virtual grid carry no data until they are painted.
					GridTableViewer gridViewer = (GridTableViewer)control;
					selectionDataList = java.util.Arrays.asList(((org.eclipse.jface.viewers.IStructuredContentProvider)gridViewer.getContentProvider()).getElements(gridViewer.getInput()));
				}
			} else if(control instanceof DSNatTable) {
				DSNatTable xmNatTable = (DSNatTable)control;
				colOrder = xmNatTable.getDisplayColumnOrders();
				if(btnInsertOfSelectRows != null && btnInsertOfSelectRows.isDisposed() == false && btnInsertOfSelectRows.getSelection()) {
					selectionDataList = xmNatTable.getSelectionRows();
				} else if(btnInsertOfAllRows != null && btnInsertOfAllRows.isDisposed() == false && btnInsertOfAllRows.getSelection()) {
					// All rows come from the NatTable's transformed list.
					selectionDataList = xmNatTable.getTransformedList();
				}
			} else if(control instanceof LinkedHashMap) {		// column info of a source table
				LinkedHashMap rowMap = (LinkedHashMap)control;
				// Identity order: a map of 3 columns gives {0, 1, 2}.
				colOrder = new int[rowMap.size()];
				for(int i = 0; i < colOrder.length; i++) {
					colOrder[i] = i;
				}
				// No row data for table-to-table; the job receives the SQL instead when executing.
				selectionDataList = null;
			}
			
			String columnString = getSourceColumnsString();
			// Empty when nothing is checked or a checked row lacks a target column; then nothing
			// is scheduled.
			if(columnString == null || columnString.length() == 0) {
				MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_NOTMATCHED_COLUMNS);
			} else {
				// One flag per source-grid row, in row order, parallel to colOrder.
				List<Boolean> checkedList = new ArrayList<Boolean>();
				for(int i = 0; i < sourceViewer.getGrid().getItemCount(); i++) {
					checkedList.add(sourceViewer.getGrid().getItem(i).getChecked(2));
				}
				this.isExecuteInsert = isExecuteInsert;
				
				MigrateDataJob job = new MigrateDataJob((isExecuteInsert)?NLS_Constants.MESSAGE_MIGRATION_DATA_PROGRESS+" ("+schema+"."+name+")":NLS_Constants.MESSAGE_GENERATE_INSERT_PROGRESS+" ("+schema+"."+name+")");
				// Executing with the SQL-result option sends the run action's SQL and parameters
				// instead of row data, with sourceRowCount as total work.
				if(isExecuteInsert == true && btnInsertOfSQLResult.getSelection() == true) {
					job.setExecuteInsert(isExecuteInsert);
					job.setExecuteSQL(sqlRunAction.getSql());
					job.setExecuteParamMap(sqlRunAction.getParameterMap());
					job.setTotalWorked(sourceRowCount);
				} else {
					job.setExecuteInsert(isExecuteInsert);
					job.setSelectionData(selectionDataList);
				}
				job.setTargetConnectionKey(targetConnectionKey);
				job.setSourceConnectionKey(sourceConnectionKey);
				job.setTableSchema(schema);
				job.setTableName(name);
				job.setCommitText(commitText);
				job.setColumnString(columnString);
				job.setColOrder(colOrder);
				job.setCheckedList(checkedList);
				
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_MIGRATION_BACKGROUND);
				
				// The listener is added before scheduling so none of the job's change events are
				// missed.
				job.addJobChangeListener(jobChangeAdapter);
				job.schedule();
				
				// Progress View
				IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// Shows the job's progress over this dialog when the active part offers a progress
				// service.
				IWorkbenchSiteProgressService siteps = win.getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
				if(siteps != null) {
					siteps.showInDialog(getShell(), job);
				}
			}
		}
	}
	
	/**
	 * Joins the target names of checked rows in grid order; a checked row with an empty target
	 * selects that row and returns an empty string.
	 */
	private String getSourceColumnsString() {
		String selectConnKey = connCombo.getText();
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(selectConnKey);
		
		StringBuffer sb = new StringBuffer();
		
		Grid grid = sourceViewer.getGrid();
		for(int i = 0 ; i < grid.getItemCount(); i++) {
			GridItem gridItem = grid.getItem(i);
			if(gridItem.getChecked(2)) {
				List row = (List)gridItem.getData();
				
				Object obj = null;
				if(row.get(3) instanceof DSGridCellModel) {
					obj = ((DSGridCellModel)row.get(3)).getValue();
				} else {
					obj = row.get(3);
				}
				
				// target colmn
				if(obj == null || (obj instanceof String && ((String)obj).length() == 0)) {
					grid.setSelection(i);
					sb.setLength(0);
					break;
				}
				
				if(sb.length() > 0) {
					sb.append(", ");
				}
				
				// quote character by database type
				switch(connInfo.getKindOfDB()) {
				case 4:
				case 5:
					sb.append("`");
					sb.append(obj);
					sb.append("`");
					break;
				default:
					sb.append("\"");
					sb.append(obj);
					sb.append("\"");
					break;
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Source Table Schema
	 * @param schema
	 */
	public void setSourceSchema(String schema) {
		// Preferred schema for refreshSchemaList; read while the dialog area is built, so set it
		// before opening.
		this.sourceSchema = schema;
	}
	
	/**
	 * Source Table Name
	 * @param name
	 */
	public void setSourceName(String name) {
		// Preferred table name, matched ignoring case in refreshTableList.
		this.sourceName = name;
	}

	/**
	 * source control (GridTableViewer / DSNatTable / LinkedHashMap)
	 * @param control
	 */
	public void setSourceControl(Object control) {
		// Must be set before opening; createOptionArea and getSourceViewerData branch on its type.
		this.control = control;
	}
	
	/**
	 * sourceRowCount
	 * @param sourceRowCount
	 */
	public void setSourceRowCount(int sourceRowCount) {
		// Used only for the table-to-table label and the job's total work.
		this.sourceRowCount = sourceRowCount;
	}
	
	/**
	 * sqlRunAction
	 * @param action
	 */
	public void setSqlRunAction(SqlRunAction action) {
		// Read in okPressed only when the SQL-result option is executed, for its SQL and parameter
		// map.
		this.sqlRunAction = action;
	}
	
	/**
	 * sourceConnectionKey
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey) {
		// Preselects this connection as the target and goes to the job as the source key.
		sourceConnectionKey = connectionKey;
	}
	
	public void setJobChangeAdapter(JobChangeAdapter jobChangeAdapter) {
		this.jobChangeAdapter = jobChangeAdapter;
	}
	
	@Override
	public boolean close() {
		// Resetting isOpen makes a reopened instance reload schemas and tables unconditionally.
		isOpen = true;
	  	return super.close();
	}
}
