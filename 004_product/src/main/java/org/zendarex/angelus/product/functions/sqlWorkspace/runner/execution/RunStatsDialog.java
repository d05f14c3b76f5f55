/*
 * Shows a dialog that maps the columns of a data source (a grid viewer, a NatTable or an ordered
 * parameter map) onto the columns of a table the user picks, then schedules an InsertScriptJob
 * that writes the data. Callers set the source, connection, schema, totals, SQL action and job
 * listener before opening, because the widgets read them while being built. Picking a connection,
 * schema or table cascades through fillSchemaCombo, loadTables and loadColumns. loadColumns
 * fetches the table's columns in the background, and its callback fills both grids and enables the
 * buttons. The Run and OK buttons both end in execute, which turns the mapping into the job's
 * settings.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.execution;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * JFace builds the dialog area before the button bar, so the button fields are still null while
 * the connection group first loads; every use of them is null-checked for that reason.
 */
public class RunStatsDialog extends Dialog {
	// connection and source table
	private DSTableCombo connectionCombo;
	/**
	 * Editable drop-downs: names typed by hand are loaded when focus is lost, not only when an
	 * entry is picked from the list.
	 */
	private Combo schemaCombo;
	private Combo tableCombo;
	
	// columns to be mapped and setup target mapping info
	private GridTableViewer mappingGrid;
	/**
	 * Holds the catalog query's result rows; element 1 of each row is the column name, which
	 * isTargetColumn and extractColumnNames read.
	 */
	private GridTableViewer targetColumnGrid;
	// action buttons
	private Button runButton = null;
	/**
	 * Created only when the source is not a parameter map and stays null otherwise, which the
	 * enabling code checks for.
	 */
	private Button okButton = null;
	// batch execution setting
	private Button selectedRowsButton = null;
	/**
	 * Created only when the source has rows. It sits in the same group as selectedRowsButton and
	 * sqlModeButton, so the three act as one radio set and execute reads whichever is selected.
	 */
	private Button allRowsButton = null;
	private Button sqlModeButton = null;
	private Label rowLimitLabel = null;
	/**
	 * Its text, such as ALL or 1000, is handed to the job as the batch size.
	 */
	private Combo rowLimitCombo = null;
	/**
	 * Supplies the select SQL and its parameter map when the Run button is used in SQL mode.
	 */
	private SqlRunAction sqlRunAction = null;
	
	/**
	 * Together with lastConnection, these record what loadColumns last loaded; fillSchemaCombo and
	 * loadTables compare against them to skip repeated catalog queries.
	 */
	private String schema = null;
	private String table = null;
	private StringBuffer buffer = null;
	/**
	 * Row count supplied by the caller. It is shown on the SQL-mode option and passed to the job
	 * only in SQL mode. createOptionsGroup declares a local of the same name that shadows it.
	 */
	private int totalRows = 0;
	private Object source = null;
	private String initialSchema = null;
	private String connectionName = null;
	private String lastConnection = null;
	/**
	 * True once the target table returned columns. While it is false, buildColumnRows fills each
	 * target slot with the source column's own name.
	 */
	private boolean hasRows = false;
	private boolean multiRow = false;
	/**
	 * Set by createOptionsGroup when the source is a LinkedHashMap. createButtonsForButtonBar runs
	 * later and uses it to leave out the OK button.
	 */
	private boolean paramMapSource = false;
	private JobChangeAdapter jobListener;
	/**
	 * True while the dialog builds, which forces the reload chain to query even when the cached
	 * names match; close sets it back so a reopened instance reloads as well.
	 */
	private boolean initializing = true;
	
	/**
	 * Also used as the mapping grid's column properties, so the cell modifier compares its
	 * property argument against these strings.
	 */
	private static final String[] mappingHeaders = new String[] {
		"Sample value",
		"Source column",
		"Use",
		"Target column"
	};
	
	/**
	 * Labels for the seven target columns, in the order the catalog rows are shown.
	 */
	private static final String[] targetHeaders = new String[] {
		"No.",
		"Column name",
		"Type",
		"Length",
		"Scale",
		"Nulls",
		"Default"
	};

	/**
	 * setShellStyle replaces the default shell style, so only the maximise and resize bits are set
	 * here.
	 */
	public RunStatsDialog(Shell parentShell) {
		super(parentShell);
		
		setShellStyle(SWT.MAX | SWT.RESIZE);
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		
		shell.setText(Messages2.runStatsDialogTitle);
		shell.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Runstats.png"));
		
		Point dialogSize = new Point(800, 600);

		shell.setSize(dialogSize);
		shell.setMinimumSize(dialogSize);
		
		Point pLocation = shell.getParent().getLocation();
		Point pSize = shell.getParent().getSize();

		// Centres the dialog on the parent. Example: a parent at (100, 50) sized 1200x900 gives x
		// = 100 + (600 - 400) = 300 and y = 50 + (450 - 300) = 200.
		shell.setLocation(pLocation.x + (pSize.x / 2 - dialogSize.x / 2), 
						  pLocation.y + (pSize.y / 2 - dialogSize.y / 2));
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout(1, false);

		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// create center container components
		createConnectionGroup(container);
		
		// The mapping group takes 60% of the width and the target-columns group 40%. setWeights
		// needs one weight per child, so it must follow createGridGroups.
		SashForm sourceTargetForm = new SashForm(container, SWT.HORIZONTAL | SWT.SMOOTH);
		
		sourceTargetForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createGridGroups(sourceTargetForm);
		sourceTargetForm.setWeights(new int[] {60, 40});
		
		// Runs before JFace builds the button bar, which matters because it decides
		// paramMapSource.
		createOptionsGroup(container);

		ResourceFactory.applyThemeCompositeColor(parent);
		
		return container;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// create buttons for dialog
		if (paramMapSource) {
			// With a parameter-map source, Run is the default button and there is no OK button.
			runButton = createButton(parent, 10, Messages2.runButtonText, true);
		} else {
			runButton = createButton(parent, 10, Messages2.runButtonText, false);
			okButton = createButton(parent, IDialogConstants.OK_ID, Messages2.okButtonText, true);
		}

		// Stays disabled until loadColumns finds columns for the chosen table.
		runButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButtonText, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Adds one row per connection, labelled with its key so that indexOf(connectionName) can find
	 * it. The icon is chosen by the database kind code; any code not listed keeps the generic
	 * product icon.
	 */
	private void addConnectionItem(DSTableCombo combo, CatalogConnectionBase info) {
		TableItem item = new TableItem(combo.getTable(), SWT.NONE);
		
		item.setText(info.getConnectionKey());
		
		int kindOfDB = info.getKindOfDB();
		ImageFactory imgFactory = ImageFactory.getInstance();
		Image image = imgFactory.getImage("icons/angelus/angelus_16x16.png");
		
		if (kindOfDB == 3) {
			image = imgFactory.getImage("icons/angelus/db/ORACLE_16_16.png");
		} else if (kindOfDB == 1) {
			image = imgFactory.getImage("icons/angelus/db/DB2_16_16.png");
		} else if (kindOfDB == 5) {
			image = imgFactory.getImage("icons/angelus/db/MARIADB_16_16.png");
		} else if (kindOfDB == 4) {
			image = imgFactory.getImage("icons/angelus/db/MYSQL_16_16.png");
		} else if (kindOfDB == 6) {
			image = imgFactory.getImage("icons/angelus/db/POSTGRESQL_16_16.png");
		} else if (kindOfDB == 7) {
			image = imgFactory.getImage("icons/angelus/db/MSSQL_16_16.png");
		} else if (kindOfDB == 8) {
			image = imgFactory.getImage("icons/angelus/db/TIBERO_16_16.png");
		}
		item.setImage(image);
	}

	private void createConnectionGroup(Composite parent) {
		Group grpInfoAboutTable = new Group(parent, SWT.NONE);
		// Five columns: the connection label with a combo spanning the other four, then a second
		// row of owner label, schema combo, table label, table combo and refresh button.
		GridLayout gridLayout = new GridLayout(5, false);
		
		grpInfoAboutTable.setLayout(gridLayout);
		grpInfoAboutTable.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		grpInfoAboutTable.setText(Messages2.tableInfoGroupTitle);
		
		WorkbenchManager workbench = WorkbenchManager.getInstance();
		Label lblSchema = new Label(grpInfoAboutTable, SWT.NONE);
		
		lblSchema.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		lblSchema.setText(Messages2.connectionLabel);
		ResourceFactory.applyFont(lblSchema, "BASE_TEXT_FONT");
		
		connectionCombo = new DSTableCombo(grpInfoAboutTable, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		connectionCombo.setLayout(new GridLayout());
		
		GridData d = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		
		d.horizontalSpan = 4;
		d.widthHint = 460;
		connectionCombo.setLayoutData(d);
		ResourceFactory.applyFont(connectionCombo, "BASE_TEXT_FONT");
		// Switching connection reloads the schemas and reselects initialSchema if the new
		// connection has it.
		connectionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillSchemaCombo(initialSchema);
			}
		});
		
		java.util.Hashtable connections = workbench.getConnectionInfos();
		
		// Hashtable enumeration order is unspecified, so the connections are not listed in any
		// fixed order.
		for (java.util.Enumeration enumeration = connections.keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			CatalogConnectionBase info = (CatalogConnectionBase) connections.get(key);

			addConnectionItem(connectionCombo, info);
		}
		
		// Preselects the connection given through setConnectionName.
		connectionCombo.select(connectionCombo.indexOf(connectionName));
		
		Label lblTableOwner = new Label(grpInfoAboutTable, SWT.NONE);
		
		lblTableOwner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		lblTableOwner.setText(Messages2.tableOwnerLabel);
		ResourceFactory.applyFont(lblTableOwner, "BASE_TEXT_FONT");
		
		schemaCombo = new Combo(grpInfoAboutTable, SWT.DROP_DOWN);
		
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = 150;
		schemaCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		// Selection and focus loss both reload the tables, so a schema typed by hand is picked up.
		// A blank schema disables both action buttons.
		schemaCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadTables();
				
				String sVal = schemaCombo.getText().trim();

				if (sVal == null || sVal.trim().length() == 0) {
					if (runButton != null && !runButton.isDisposed()) {
						runButton.setEnabled(false);
					}
					if (okButton != null && !okButton.isDisposed()) {
						okButton.setEnabled(false);
					}
				}
			}
		});
		schemaCombo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				loadTables();
				
				String sVal = schemaCombo.getText().trim();

				if (sVal == null || sVal.trim().length() == 0) {
					if (runButton != null && !runButton.isDisposed()) {
						runButton.setEnabled(false);
					}
					if (okButton != null && !okButton.isDisposed()) {
						okButton.setEnabled(false);
					}
				}
			}
		});
		
		Label lblTableName = new Label(grpInfoAboutTable, SWT.NONE);

		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 20;
		lblTableName.setLayoutData(gridData);
		lblTableName.setText(Messages2.tableNameLabel);
		ResourceFactory.applyFont(lblTableName, "BASE_TEXT_FONT");
		tableCombo = new Combo(grpInfoAboutTable, SWT.DROP_DOWN);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = 200;
		tableCombo.setLayoutData(gridData);
		// Same pattern one level down: the table choice reloads the columns, and a blank table
		// disables both action buttons.
		tableCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadColumns();
				
				String sVal = tableCombo.getText().trim();

				if (sVal == null || sVal.trim().length() == 0) {
					if (runButton != null && !runButton.isDisposed()) {
						runButton.setEnabled(false);
					}
					if (okButton != null && !okButton.isDisposed()) {
						okButton.setEnabled(false);
					}
				}
			}
		});
		tableCombo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				loadColumns();
				
				String sVal = tableCombo.getText().trim();

				if (sVal == null || sVal.trim().length() == 0) {
					if (runButton != null && !runButton.isDisposed()) {
						runButton.setEnabled(false);
					}
					if (okButton != null && !okButton.isDisposed()) {
						okButton.setEnabled(false);
					}
				}
			}
		});
		ResourceFactory.applyFont(tableCombo, "BASE_TEXT_FONT");
		
		final Button btnRefresh = new Button(grpInfoAboutTable, SWT.PUSH);
		
		btnRefresh.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 20;
		btnRefresh.setLayoutData(gridData);
		// Re-runs the column query for the current table without changing any selection.
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadColumns();
			}
		});
		ResourceFactory.applyFont(btnRefresh, "BASE_TEXT_FONT");
		
		// Runs once while initializing is true, so the schema list loads regardless of
		// lastConnection and the load continues down to tables and columns.
		fillSchemaCombo(initialSchema);
		
		// Cleared only after the first load, so later changes go through the cache checks.
		initializing = false;
	}
	
	private void createGridGroups(Composite parent) {
		Group columnGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		
		columnGroup.setLayout(layout);
		columnGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		columnGroup.setText(Messages2.columnMappingGroupTitle);
		mappingGrid = createMappingGrid(columnGroup);
		
		Group summaryGroup = new Group(parent, SWT.NONE);
		GridLayout summaryLayout = new GridLayout(1, false);
		
		summaryGroup.setLayout(summaryLayout);
		summaryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		summaryGroup.setText(Messages2.targetColumnsGroupTitle);
		targetColumnGrid = createTargetColumnGrid(summaryGroup);
	}
	
	private GridTableViewer createMappingGrid(Composite parent) {
		GridTableViewer gridViewer = createGridViewer(parent);
		Grid grid = gridViewer.getGrid();
		GridColumn column;
		
		column = addGridColumn(grid, SWT.CENTER, mappingHeaders[0], -1, null);
		column.setWidth(85);
		addGridColumn(grid, SWT.CENTER, mappingHeaders[1], -1, null);
		// Holds a per-row check box that marks which mappings are used; updateCheckState, execute
		// and buildColumnList read it by index 2.
		addGridColumn(grid, SWT.CENTER | SWT.CHECK, mappingHeaders[2], -1, null).setCheckable(true);
		
		final ColorFactory cFactory = ColorFactory.getInstance();
		
		// The target column is the editable one and carries the editor background colour.
		addGridColumn(grid, SWT.CENTER, mappingHeaders[3], -1, cFactory.getColor("ColorNormalGridEditor"));
		
		// Editable drop-down whose entries are the target table's column names, set by the
		// callback in loadColumns.
		final ComboBoxViewerCellEditor columnEditor = new ComboBoxViewerCellEditor(grid, SWT.DROP_DOWN);
		
		columnEditor.setLabelProvider(new LabelProvider());
		columnEditor.setContenProvider(new ArrayContentProvider());
		((CCombo) columnEditor.getControl()).select(0);
		
		// Only index 3 gets an editor; the Use column is changed through its check box instead.
		CellEditor[] cellEditor = new CellEditor[4];
		
		cellEditor[3] = columnEditor;
		gridViewer.setCellEditors(cellEditor);
		gridViewer.setColumnProperties(mappingHeaders);
		gridViewer.setCellModifier(new ICellModifier() {
			// JFace passes the grid item here rather than the row, so the row List is read from
			// the item's data.
			public void modify(Object element, String property, Object value) {
				if (element != null && element instanceof org.eclipse.nebula.widgets.grid.GridItem) {
					org.eclipse.nebula.widgets.grid.GridItem item = (org.eclipse.nebula.widgets.grid.GridItem) element;
					Object elem = item.getData();
					
					if (elem != null && elem instanceof java.util.List) {
						java.util.List rowModel = (java.util.List) elem;

						if (property.equals(mappingHeaders[3])) {
							int index = GridUtils.getColumnIndex(gridViewer.getGrid(), mappingHeaders[3]);
							
							// When the editor gives null, the text typed into the combo is stored
							// instead.
							if (value == null) {
								value = ((CCombo) columnEditor.getControl()).getText();
							}
							if (value instanceof String) {
								// A name matching a target column is wrapped in a cell model with
								// the modified colour so it stands out. Any other text is stored
								// plain and shows with the column's normal background.
								boolean isPreset = isTargetColumn((String) value);
								
								if (isPreset) {
									DSGridCellModel cellModel = new DSGridCellModel();
									
									cellModel.setValue(value);
									cellModel.setBackground(ColorFactory.getInstance().getColor("ColorModifiedGridEditor"));
									rowModel.set(index, cellModel);
								} else {
									rowModel.set(index, value);
								}
								gridViewer.update(element, new String[] {property});
								gridViewer.refresh();
							}
						}
					}
				}
			}
			
			// Receives the row List itself and unwraps a cell model to its raw value, so the
			// editor sees the plain name.
			public Object getValue(Object element, String property) {
				Object newValue = null;
				
				if (element instanceof java.util.List) {
					java.util.List rowModel = (java.util.List) element;
					int index = GridUtils.getColumnIndex(gridViewer.getGrid(), property);
					
					if (index > -1 && index < rowModel.size()) {
						Object oValue = rowModel.get(index);
						
						if (oValue instanceof DSGridCellModel) {
							newValue = ((DSGridCellModel) oValue).getValue();
							System.out.println(newValue);
						} else {
							newValue = oValue;
						}
					}
				}
				return newValue;
			}
			
			// Only the Use and Target column cells report as editable.
			public boolean canModify(Object element, String property) {
				if (!property.equals(mappingHeaders[2]) && !property.equals(mappingHeaders[3])) {
					return false;
				}
				return true;
			}
		});
		
		return gridViewer;
	}
	
	/**
	 * The name column at index 1 gets the modified colour, the same colour used to highlight
	 * mapped names in the mapping grid.
	 */
	private GridTableViewer createTargetColumnGrid(Composite parent) {
		GridTableViewer gridViewer = createGridViewer(parent);
		Grid grid = gridViewer.getGrid();
		final ColorFactory cFactory = ColorFactory.getInstance();
		
		addGridColumn(grid, SWT.CENTER, targetHeaders[0], -1, null);
		addGridColumn(grid, SWT.CENTER, targetHeaders[1], -1, 
				cFactory.getColor("ColorModifiedGridEditor"));
		addGridColumn(grid, SWT.CENTER, targetHeaders[2], -1, null);
		addGridColumn(grid, SWT.CENTER, targetHeaders[3], -1, null);
		addGridColumn(grid, SWT.CENTER, targetHeaders[4], -1, null);
		addGridColumn(grid, SWT.CENTER, targetHeaders[5], -1, null);
		addGridColumn(grid, SWT.CENTER, targetHeaders[6], -1, null);
			
		return gridViewer;
	}
	
	/**
	 * Builds the row-choice radios from the source's counts, then always adds the SQL-mode radio
	 * and the row-limit combo.
	 */
	private void createOptionsGroup(Composite parent) {
		Group grpOption = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		
		grpOption.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		grpOption.setLayoutData(gridData);
		grpOption.setText(Messages2.optionsGroupTitle);
		
		// These locals shadow the totalRows field, which holds the caller's count and is used here
		// only for the SQL-mode label.
		int selectedRows = 0;
		int totalRows = 0;
		
		if (source instanceof GridTableViewer) {
			selectedRows = ((GridTableViewer) source).getGrid().getSelectionCount();
			totalRows = ((GridTableViewer) source).getGrid().getItemCount();
		} else if (source instanceof DSNatTable) {
			selectedRows = ((DSNatTable) source).getSelectionLayer().getSelectedRowCount();
			totalRows = ((DSNatTable) source).getSelectionLayer().getRowCount();
		} else if (source instanceof LinkedHashMap) {
			selectedRows = 0;
			totalRows = 0;
			paramMapSource = true;
		}
		
		if (!paramMapSource) {
			// Offered only for a partial selection. With 10 of 50 rows selected, both radios
			// appear and this one is chosen; with 50 of 50, only the all-rows radio appears.
			if (selectedRows > 0 && selectedRows != totalRows) {
				selectedRowsButton = new Button(grpOption, SWT.RADIO);
				selectedRowsButton.setText(Messages2.selectedRowsOption + " (" + Messages2.rowCountLabel + " : " + selectedRows + ")");
				selectedRowsButton.setSelection(true);
				
				GridData d = new GridData(SWT.FILL, SWT.FILL, true, false);
				
				d.horizontalSpan = 3;
				selectedRowsButton.setLayoutData(d);
				selectedRowsButton.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {}
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.getSource()).getSelection()) {
							// Reselecting a row mode re-enables OK once a schema and table have
							// been loaded, undoing the disable done by the SQL-mode radio.
							if (okButton != null && schema != null && schema.trim().length() > 0 && table != null && table.trim().length() > 0) {
								okButton.setEnabled(true);
							}
						}
					}
				});
			}
			if (totalRows > 0) {
				allRowsButton = new Button(grpOption, SWT.RADIO);
				allRowsButton.setText(Messages2.allRowsOption + " (" + Messages2.rowCountLabel + " : " + totalRows + ")");

				GridData d = new GridData(SWT.FILL, SWT.FILL, true, false);
				
				d.horizontalSpan = 3;
				// Chosen by default only when there is no selected-rows radio.
				if (selectedRowsButton == null || selectedRowsButton.isDisposed()) {
					allRowsButton.setSelection(true);
				}
				allRowsButton.setLayoutData(d);
				allRowsButton.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {}
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.getSource()).getSelection()) {
							if (okButton != null && schema != null && schema.trim().length() > 0 && table != null && table.trim().length() > 0) {
								okButton.setEnabled(true);
							}
						}
					}
				});
			}
		}
		// Always present. For a parameter map it is the only option and starts selected.
		sqlModeButton = new Button(grpOption, SWT.RADIO);
		if (paramMapSource) {
			sqlModeButton.setText(Messages2.sqlResultRowsOption + " (" + Messages2.rowCountLabel + " : " + this.totalRows + ")");
		} else {
			sqlModeButton.setText(Messages2.sqlResultOption);
		}
		
		sqlModeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.getSource()).getSelection()) {
					// execute uses SQL mode only on the Run path, so OK is turned off while this
					// option is chosen.
					if (okButton != null) {
						okButton.setEnabled(false);
					}
				}
			}
		});
		if (paramMapSource) {
			sqlModeButton.setSelection(true);
		}

		rowLimitLabel = new Label(grpOption, SWT.NONE);
		
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		
		gridData.horizontalIndent = 20;
		rowLimitLabel.setLayoutData(gridData);
		rowLimitLabel.setText(Messages2.rowLimitLabel);
		ResourceFactory.applyFont(rowLimitLabel, "BASE_TEXT_FONT");
		rowLimitCombo = new Combo(grpOption, SWT.READ_ONLY);
		rowLimitCombo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		rowLimitCombo.add("ALL");
		rowLimitCombo.add("1");
		rowLimitCombo.add("10");
		rowLimitCombo.add("100");
		rowLimitCombo.add("1000");
		rowLimitCombo.add("10000");
		rowLimitCombo.add("100000");
		// Entries are ALL, 1, 10, 100, 1000, and so on, so index 4 makes 1000 the default.
		rowLimitCombo.select(4);
		ResourceFactory.applyFont(rowLimitCombo, "BASE_TEXT_FONT");
	}
	
	/**
	 * Shared setup for both grids: list-based content, a header row and cell selection.
	 */
	private GridTableViewer createGridViewer(Composite parent) {
		GridTableViewer gridViewer = new GridTableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		gridViewer.setContentProvider(new DSListContentProvider());
		gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid()));
		
		OptionManager optionMgr = OptionManager.getInstance();
		
		optionMgr.getPreferenceListener().addViewer(gridViewer);
		
		gridViewer.setItemCount(0);
		
		Grid grid = gridViewer.getGrid();
		
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setRowHeaderVisible(false);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);
		
		return gridViewer;
	}
	
	/**
	 * The width and the optional background go into a DSGridColumnModel kept as the column's data;
	 * a null background is not set on the model. pack then sizes the column.
	 */
	private GridColumn addGridColumn(Grid grid, int style, String text, int width, Color background) {
		GridColumn column = new GridColumn(grid, style);
		
		column.setText(text);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		DSGridColumnModel columnModel = new DSGridColumnModel(width);
		
		if (background != null) {
			columnModel.setBackground(background);
		}
		column.setData(columnModel);
		column.pack();
		
		return column;
	}
	
	/**
	 * Reloads the schema list only while initializing or when the connection differs from the one
	 * loadColumns last recorded. A reload clears both lists, selects selectSchema if it is listed
	 * (otherwise the first schema), and cascades to loadTables.
	 */
	private void fillSchemaCombo(String selectSchema) {
		try {
			String connection = connectionCombo.getText().trim();
			
			if (initializing || lastConnection == null || !lastConnection.equals(connection)) {
				CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(connection);
				
				// A key with no connection info does nothing and leaves the current lists in
				// place.
				if (info != null) {
					schemaCombo.removeAll();
					if (tableCombo != null && !tableCombo.isDisposed()) {
						tableCombo.removeAll();
					}
					
					java.sql.Connection conn = info.getCatalogConnection();

					String[] dummy = {};
					java.util.List<?> list = info.listDatabaseObjects(conn);

					schemaCombo.setItems(list.toArray(dummy));
					if (selectSchema != null) {
						if (schemaCombo.indexOf(selectSchema) != -1) {
							schemaCombo.select(schemaCombo.indexOf(selectSchema));
						} else {
							schemaCombo.select(0);
						}
					}
					loadTables();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries tables only while initializing, when the connection changed, or when the schema
	 * differs from the one loadColumns recorded. An empty schema loads nothing. After filling the
	 * list it selects the first table and loads its columns.
	 */
	private void loadTables() {
		try {
			String connection = connectionCombo.getText().trim();
			// This local shadows the field; the check below uses this.schema for the cached value
			// and the local for the combo text.
			String schema = schemaCombo.getText().trim();
			
			if (initializing ||
				lastConnection == null || !lastConnection.equals(connection) ||
				this.schema == null || !this.schema.equals(schema)) {
				CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(connection);
				
				if (info != null && schema.length() > 0) {
					tableCombo.removeAll();
					
					java.sql.Connection conn = info.getCatalogConnection();
					String[] dummy = {};
					java.util.List<?> list = info.listObjectsInSchema(conn, schema);

					tableCombo.setItems(list.toArray(dummy));
					tableCombo.select(0);
					loadColumns();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the current connection, schema and table as the cache first, even when they are
	 * empty. If both names are present it runs the catalog column query asynchronously; if either
	 * is missing it only clears both grids.
	 */
	private void loadColumns() {
		try {
			String connection = connectionCombo.getText().trim();
			final String schema = schemaCombo.getText().trim();
			final String table = tableCombo.getText().trim();
			
			lastConnection = connection;
			this.schema = schema;
			this.table = table;
			
			if (schema.length() > 0 && table.length() > 0) {
				// The catalog statement receives the schema and table under __SCHEMA__ and
				// __NAME__, along with whatever withDefaultParameters adds to the map.
				java.util.LinkedHashMap<String, Object> paramMap = new java.util.LinkedHashMap<String, Object>();

				paramMap.put("__SCHEMA__", schema);
				paramMap.put("__NAME__", table);

				CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(connection);
				
				info.withDefaultParameters(paramMap);

				IBatisSqlAction sqlAction = new IBatisSqlAction();

				sqlAction.setParameterMap(paramMap);
				sqlAction.setConnectionKey(connection);
				sqlAction.setSqlMapSession(((ICatalogConnectionInfo) info)
						.getCatalogSqlMapSession(((ICatalogConnectionInfo) info).getCatalogConnection()));
				sqlAction.setSqlId("catalog.object.sql.GetColInfo");
				sqlAction.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						// Runs when the query finishes. Every branch rebuilds the mapping rows,
						// and all of them end by recolouring the rows through refreshColumnRows.
						SqlResult result = (SqlResult) object;
						CellEditor[] cEditors = mappingGrid.getCellEditors();
						// The last editor is the target-column combo set up in createMappingGrid.
						CellEditor editor = (cEditors[cEditors.length - 1]);
						ComboBoxViewerCellEditor cmbBoxEditor = null;

						if (editor instanceof ComboBoxViewerCellEditor) {
							cmbBoxEditor = (ComboBoxViewerCellEditor) editor;
						}

						// On failure the target grid is emptied and hasRows is cleared, so
						// buildColumnRows maps each source column to its own name. Run is
						// disabled, but OK stays usable unless SQL mode is chosen.
						if (result.getException() != null) {
							hasRows = false;
							targetColumnGrid.setInput(null);
							if (cmbBoxEditor != null) {
								cmbBoxEditor.setInput(null);
							}
							mappingGrid.setInput(buildColumnRows(source));
							updateCheckState(mappingGrid.getGrid());
							if (runButton != null && !runButton.isDisposed()) {
								runButton.setEnabled(false);
							}
							if (okButton != null && !okButton.isDisposed()) {
								if (sqlModeButton != null && !sqlModeButton.getSelection()) {
									okButton.setEnabled(true);
								}
							}
							MessageDialog.openError(
								Display.getDefault().getActiveShell(), 
								Messages2.warningTitle, 
								result.getException().getMessage(),
								result.getException());
						} else {
							if (result.getRows() != null && result.getRows().size() > 0) {
								// Set before buildColumnRows runs, so that method leaves the
								// target slot out and the loop below can fill it.
								hasRows = true;
								targetColumnGrid.setInput(result.getRows());
								GridUtils.packColumns(targetColumnGrid.getGrid());
								
								java.util.List<String> columns = extractColumnNames(result.getRows());
								
								if (cmbBoxEditor != null) {
									cmbBoxEditor.setInput(columns.toArray());
								}

								java.util.List rows = buildColumnRows(source);
								
								// set default map column of mapping grid
								for (int i = 0; i < rows.size(); i++) {
									java.util.List row = (java.util.List) rows.get(i);

									// Matches by position. With five source columns and three
									// target columns, rows 0 to 2 get the first three target names
									// and rows 3 and 4 get an empty string, which leaves them
									// unchecked.
									if (i < columns.size()) {
										row.add(columns.get(i));
									} else {
										row.add("");
									}
								}
								mappingGrid.setInput(rows);
								updateCheckState(mappingGrid.getGrid());
								if (runButton != null && !runButton.isDisposed()) {
									runButton.setEnabled(true);
								}
								if (okButton != null && !okButton.isDisposed()) {
									if (sqlModeButton != null && !sqlModeButton.getSelection()) {
										okButton.setEnabled(true);
									}
								}
							} else {
								// No columns were found, so this behaves like the failure branch
								// but shows no error dialog.
								hasRows = false;
								targetColumnGrid.setInput(null);
								if (cmbBoxEditor != null) {
									cmbBoxEditor.setInput(null);
								}
								mappingGrid.setInput(buildColumnRows(source));
								updateCheckState(mappingGrid.getGrid());
								if (runButton != null && !runButton.isDisposed()) {
									runButton.setEnabled(false);
								}
								if (okButton != null && !okButton.isDisposed()) {
									if (sqlModeButton != null && !sqlModeButton.getSelection()) {
										okButton.setEnabled(true);
									}
								}
							}
						}
						refreshColumnRows();
					}
				});
				
				// Runs in the background under the given name; the grids are filled only when
				// receive is called.
				ThreadDispatcher.async(sqlAction, "GetColumnInfoAction");
			} else {
				targetColumnGrid.setInput(null);
				mappingGrid.setInput(null);
			}
		} catch (Exception e) {
			// Setup failures disable Run and show the message. String.valueOf turns a null message
			// into the text "null" rather than failing.
			e.printStackTrace();
			if (runButton != null && !runButton.isDisposed()) {
				runButton.setEnabled(false);
			}
			MessageDialog.openError(getShell(), Messages2.errorTitle, String.valueOf(e.getMessage()), e);
		}
	}
	
	/**
	 * Builds one mapping row per source column, not per data row: sample value from the first
	 * selected row, source column name, empty Use cell, then the target name. The target slot is
	 * added here only while hasRows is false, using the source name; otherwise the loadColumns
	 * callback appends it, so each row ends up with four entries. An unsupported source or an
	 * empty selection gives an empty list.
	 */
	private java.util.List buildColumnRows(Object source) {
		java.util.List rows = new java.util.ArrayList();
		
		if (source instanceof GridTableViewer) {
			Grid grid = ((GridTableViewer) source).getGrid();
		
			if (grid != null && !grid.isDisposed()) {
				org.eclipse.nebula.widgets.grid.GridItem[] selectedItems = grid.getSelection();
				
				if (selectedItems != null && selectedItems.length > 0) {
					// Columns follow the grid's display order, so columnOrder[i] turns the
					// displayed position into an index into the row's data List.
					int[] columnOrder = grid.getColumnOrder();
					
					for (int i = 0 ; i < columnOrder.length ; i++) {
						java.util.List row = new java.util.ArrayList();
						
						row.add(((java.util.List) selectedItems[0].getData()).get(columnOrder[i]));
						row.add(grid.getColumn(columnOrder[i]).getText());
						row.add("");
						if (!hasRows) {
							row.add(grid.getColumn(columnOrder[i]).getText());
						}
						rows.add(row);
					}
					return rows;
				}
			}
		} else if (source instanceof DSNatTable) {
			DSNatTable grid = (DSNatTable) source;
			
			if (grid != null && !grid.isDisposed()) {
				// Same row layout, built from the NatTable's selected rows and its displayed
				// column order.
				java.util.List rowList = grid.getSelectionRows();
				
				if (rowList != null && rowList.size() > 0) {
					java.util.List columnList = grid.getColumnList();
					int[] columnOrder = grid.getDisplayColumnOrders();
					
					for (int i = 0 ; i < columnOrder.length ; i++) {
						java.util.List row = new java.util.ArrayList();
						
						row.add(((java.util.List) rowList.get(0)).get(columnOrder[i]));
						row.add(columnList.get(columnOrder[i]));
						row.add("");
						if (!hasRows) {
							row.add(columnList.get(columnOrder[i]));
						}
						rows.add(row);
					}
					return rows;
				}
			}
		} else if (source instanceof LinkedHashMap) {
			// A LinkedHashMap keeps insertion order, so the rows follow the order in which the
			// parameters were added. Each key serves as its own column name and its value as the
			// sample.
			LinkedHashMap<String, Object> paramMap = (LinkedHashMap<String, Object>) source;
			
			if (paramMap != null && paramMap.size() > 0) {
				java.util.List<String> objectNames = new java.util.ArrayList<String>(paramMap.keySet());
				
				for (int i = 0 ; i < objectNames.size() ; i++) {
					Object key = objectNames.get(i);
					java.util.List row = new java.util.ArrayList();
					
					row.add(paramMap.get(key));
					row.add(key);
					row.add("");
					if (!hasRows) {
						row.add(objectNames.get(i));
					}
					rows.add(row);
				}
				return rows;
			}
		}
		return rows;
	}
	
	/**
	 * Makes the Use cell checkable on every row and checks it exactly when the target text is
	 * non-blank, so default mappings start as used and unmatched ones do not.
	 */
	private void updateCheckState(Grid grid) {
		for (int i = 0 ; i < grid.getItemCount() ; i++) {
			org.eclipse.nebula.widgets.grid.GridItem item = grid.getItem(i);
			
			item.setCheckable(2, true);
			
			String objectName = item.getText(3);
		
			if (objectName != null && objectName.trim().length() > 0) {
				item.setChecked(2, true);
			} else {
				item.setChecked(2, false);
			}
		}
	}
	
	/**
	 * Strips every highlight model first, then rewraps each target value that names a real target
	 * column. The highlights therefore always reflect the current target table, and a name that is
	 * no longer a target column loses its colour.
	 */
	private void refreshColumnRows() {
		clearCellModels();
		
		Color cellBg = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
		java.util.List rows = (java.util.List) mappingGrid.getInput();
		
		if (rows != null) {
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				java.util.List row = (java.util.List) iter.next();
				// Index 3 exists because every mapping row is built with four entries.
				Object value = row.get(3);
				String sValue = null;

				if (value instanceof String) {
					sValue = (String) value;
				} else if (value instanceof DSGridCellModel) {
					sValue = ((DSGridCellModel) value).getText();
				}
				if (isTargetColumn(sValue)) {
					DSGridCellModel cellModel = new DSGridCellModel();
					
					cellModel.setValue(sValue);
					cellModel.setBackground(cellBg);
					row.set(3, cellModel);
				}
			}
		}
		mappingGrid.refresh();
	}
	
	/**
	 * Turns every wrapped target cell back into its raw value, so refreshColumnRows can reapply
	 * highlights from scratch.
	 */
	private void clearCellModels() {
		java.util.List rows = (java.util.List) mappingGrid.getInput();
		
		if (rows != null) {
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				java.util.List row = (java.util.List) iter.next();
				Object value = row.get(3);
				
				if (value instanceof DSGridCellModel) {
					row.set(3, ((DSGridCellModel) value).getValue());
				}
			}
		}
		mappingGrid.refresh();
	}
	
	/**
	 * Compares trimmed names case-insensitively against element 1 of each target row, so " id "
	 * matches ID. With no list input it returns false.
	 */
	private boolean isTargetColumn(String value) {
		boolean result = false;
		
		if (targetColumnGrid.getInput() instanceof java.util.List) {
			java.util.List rows = (java.util.List) targetColumnGrid.getInput();
			
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				Object o = iter.next();
				
				if (o instanceof java.util.List) {
					java.util.List row = (java.util.List) o;
					String columnName = (String) row.get(1);

					if (columnName != null && columnName.trim().equalsIgnoreCase(value.trim())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Takes element 1 of each result row in result order, which is the order the default mapping
	 * uses.
	 */
	private java.util.List<String> extractColumnNames(java.util.List columns) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		
		for (int i = 0 ; i < columns.size() ; i++) {
			names.add((String) ((java.util.List) columns.get(i)).get(1));
		}
		return names;
	}
	
	/**
	 * Id 10 is the Run button created in createButtonsForButtonBar and runs in multi-row mode; OK
	 * runs in single mode. Neither calls super, so the dialog stays open after scheduling, and
	 * only other buttons such as Cancel get the default handling.
	 */
	protected void buttonPressed(int buttonId) {
		if (10 == buttonId) {
			execute(true);
		} else if (buttonId == IDialogConstants.OK_ID) {
			execute(false);
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	/**
	 * Validates the names, gathers the column order and the rows for the chosen option, builds the
	 * quoted target list and the per-row use flags, then configures and schedules the job.
	 */
	protected void execute(boolean multiRow) {
		String schema = schemaCombo.getText();
		String table = tableCombo.getText();
		
		// Both checks show the same message and move focus to the empty field.
		if (schema == null || schema.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages2.warningTitle, Messages2.tableRequiredMessage);
			schemaCombo.setFocus();
			return;
		}
		if (table == null || table.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages2.warningTitle, Messages2.tableRequiredMessage);
			tableCombo.setFocus();
			return;
		}
		int[] columnOrder = null;
		String batchSizeText = rowLimitCombo.getText();
		java.util.List rowList = null;
		
		// columnOrder lets the job read values in the same display order that was used to build
		// the mapping rows.
		if (source instanceof GridTableViewer) {
			columnOrder = ((GridTableViewer) source).getGrid().getColumnOrder();

			if (selectedRowsButton != null && !selectedRowsButton.isDisposed() && selectedRowsButton.getSelection()) {
				rowList = ((StructuredSelection) ((GridTableViewer) source).getSelection()).toList();
			} else if (allRowsButton != null && !allRowsButton.isDisposed() && allRowsButton.getSelection()) {
				// Rows come from the content provider: a virtual grid's items have no data until painted.
				GridTableViewer gridViewer = (GridTableViewer) source;
				rowList = java.util.Arrays.asList(((org.eclipse.jface.viewers.IStructuredContentProvider) gridViewer.getContentProvider()).getElements(gridViewer.getInput()));
			}
		} else if (source instanceof DSNatTable) {
			DSNatTable grid = (DSNatTable) source;
			
			columnOrder = grid.getDisplayColumnOrders();
			
			if (selectedRowsButton != null && !selectedRowsButton.isDisposed() && selectedRowsButton.getSelection()) {
				rowList = grid.getSelectionRows();
			} else if (allRowsButton != null && !allRowsButton.isDisposed() && allRowsButton.getSelection()) {
				rowList = grid.getTransformedList();
			}
		} else if (source instanceof LinkedHashMap) {
			// A parameter map has no display order, so the identity order 0 to n-1 is used and no
			// rows are passed.
			columnOrder = new int[((LinkedHashMap) source).size()];
			for (int i = 0 ; i < columnOrder.length ; i++) {
				columnOrder[i] = i;
			}
			rowList = null;
		}
		String targetColumns = buildColumnList();
		
		// An empty list means either that no row is checked or that a checked row has no target;
		// in the second case buildColumnList has already selected that row.
		if (targetColumns == null || targetColumns.length() == 0) {
			MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.noTargetColumnMessage);
			return;
		}
		List columnFlags = new ArrayList();
		
		// One flag per mapping row in mapping-grid order, which is the same order as columnOrder.
		for (int i = 0 ; i < mappingGrid.getGrid().getItemCount() ; i++) {
			boolean flag = mappingGrid.getGrid().getItem(i).getChecked(2);
			
			columnFlags.add(flag);
		}
		this.multiRow = multiRow;

		InsertScriptJob insertJob = new InsertScriptJob(multiRow ? Messages2.multiRowJobName + " (" + schema + "." + table + ")" : Messages2.insertJobName + " (" + schema + "." + table + ")");
		
		// Multi-row SQL mode gives the job the query and its parameters instead of rows. Every
		// other case passes rowList, which is null for a parameter map or when no row radio is
		// selected.
		if (multiRow && sqlModeButton.getSelection()) {
			insertJob.setMultiRow(multiRow);
			insertJob.setSelectSql(sqlRunAction.getSql());
			insertJob.setParamMarks(sqlRunAction.getParameterMap());
			insertJob.setTotalRows(this.totalRows);
		} else {
			insertJob.setMultiRow(multiRow);
			insertJob.setRows(rowList);
		}
		// The connection chosen in this dialog goes to setConnectionName, and the caller's
		// connectionName goes to setTargetConnectionName.
		insertJob.setConnectionName(lastConnection);
		insertJob.setTargetConnectionName(this.connectionName);
		insertJob.setSchema(schema);
		insertJob.setTable(table);
		insertJob.setBatchSize(batchSizeText);
		insertJob.setColumns(targetColumns);
		insertJob.setColumnIndexes(columnOrder);
		insertJob.setColumnFlags(columnFlags);
		
		// Shown before scheduling. The listener is attached before schedule so it receives the
		// job's events from the start.
		MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.jobScheduledMessage);

		insertJob.addJobChangeListener(jobListener);
		insertJob.schedule();

		// Looks up the progress service through the active part; if that part provides none, the
		// job runs without a progress dialog.
		IWorkbenchSiteProgressService siteService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);

		if (siteService != null) {
			siteService.showInDialog(getShell(), insertJob);
		}
	}
	
	/**
	 * Joins the target names of checked rows with ", ", quoting each by database kind: backticks
	 * for kinds 4 and 5 (the codes that get the MySQL and MariaDB icons in addConnectionItem) and
	 * double quotes otherwise. Example: ID and NAME on kind 6 give "ID", "NAME".
	 */
	private String buildColumnList() {
		String connection = connectionCombo.getText();
		CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(connection);
		StringBuffer buffer = new StringBuffer();
		Grid grid = mappingGrid.getGrid();

		for (int i = 0 ; i < grid.getItemCount() ; i++) {
			org.eclipse.nebula.widgets.grid.GridItem item = grid.getItem(i);

			if (item.getChecked(2)) {
				java.util.List rowModel = (java.util.List) item.getData();
				Object value = null;

				if (rowModel.get(3) instanceof DSGridCellModel) {
					DSGridCellModel cellModel = (DSGridCellModel) rowModel.get(3);
					
					value = cellModel.getValue();
				} else {
					value = rowModel.get(3);
				}
				// A checked row with no target selects that row and returns an empty string, which
				// execute reports as an error.
				if (value == null || (value instanceof String && ((String) value).length() == 0)) {
					grid.setSelection(i);
					buffer.setLength(0);
					break;
				}
				if (buffer.length() > 0) {
					buffer.append(", ");
				}
				
				switch (info.getKindOfDB()) {
				case 4:
				case 5:
					buffer.append("`");
					buffer.append(value);
					buffer.append("`");
					break;
				default:
					buffer.append("\"");
					buffer.append(value);
					buffer.append("\"");
					break;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Must be set before open, because createConnectionGroup reads it while building the schema
	 * list.
	 */
	public void setInitialSchema(String initialSchema) {
		this.initialSchema = initialSchema;
	}
	
	/**
	 * Must be set before open, because the option radios, the button layout and the mapping rows
	 * are all derived from it.
	 */
	public void setSource(Object source) {
		this.source = source;
	}
	
	/**
	 * Set before open so that the SQL-mode label shows the count.
	 */
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public void setSqlRunAction(SqlRunAction sqlRunAction) {
		this.sqlRunAction = sqlRunAction;
	}
	
	/**
	 * Set before open. It picks the initial connection and is later passed to the job as the
	 * target connection name.
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void setJobListener(JobChangeAdapter listener) {
		jobListener = listener;
	}

	/**
	 * Resets initializing so that reopening this instance reloads everything from scratch.
	 */
	public boolean close() {
		initializing = true;
		return super.close();
	}
}
