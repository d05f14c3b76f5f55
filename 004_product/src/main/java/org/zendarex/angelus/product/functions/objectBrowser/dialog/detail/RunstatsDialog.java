/*
 * A modal dialog lets the user compose RUNSTATS statements for one table or index, or for several
 * tables at once, and then either preview the text in a SQL dialog or run it as a background job.
 * The caller sets the connection key, object type, parameter map and selection list before
 * opening. createDialogArea then builds the tabs: column options for the table type only, plus
 * index options and access options. In single-object mode it also starts asynchronous catalog
 * queries, whose results arrive in the panels' receive methods and fill the column and index
 * tables. Statement text is assembled on demand by toString, which joins each panel's own toString
 * clause; the panels report only choices whose buttons are enabled. When a column or index list
 * clause is chosen with nothing checked, the sentinel NO_COLUMNS_WARNING comes back instead of
 * SQL, and the button handler shows it rather than running anything.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.dialog.SqlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserBaseSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.job.AdminCommandJob;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * The inner panels read objectType, selectedObjects and parameterMap from this outer instance
 * while they are being constructed, so all three must be set before open() creates the dialog
 * area.
 */
public class RunstatsDialog extends Dialog {
	/**
	 * Passed unchanged to both catalog queries, to the run job and to the SQL preview dialog.
	 */
	private String connectionKey = null;

	/**
	 * Compared against two fixed ids. The table id adds the columns tab and the column query; the
	 * index id preselects INDEX and pre-checks the matching index row. It must be non-null before
	 * open, because createTabs calls equals on it.
	 */
	private String objectType = null;

	/**
	 * In single-object mode this supplies __SCHEMA__ and __NAME__ (trimmed into the statement) and
	 * is handed to the catalog queries. For the index type, __INDSCHEMA__ and __INDNAME__ choose
	 * which index row starts checked.
	 */
	private HashMap parameterMap = null;
	/**
	 * An empty list means single-object mode, with the table taken from parameterMap. A non-empty
	 * list produces one statement per entry, skips the catalog queries and disables the list-based
	 * choices. It must be non-null, since size() is called throughout.
	 */
	private List<HashMap<String, Object>> selectedObjects = null;

	private CTabFolder tabFolder = null;
	/**
	 * Stays null unless objectType is the table id, so every use checks it first.
	 */
	private RunstatsDialog.ColumnsPanel columnsPanel = null;
	private RunstatsDialog.IndexesPanel indexesPanel = null;
	private RunstatsDialog.AccessPanel accessPanel = null;

	private String title;
	
	/**
	 * Returned by the panel toString methods and the statement builders in place of SQL when a
	 * column or index list clause has no checked entries. Callers detect it with equals on the
	 * whole returned string.
	 */
	private final static String NO_COLUMNS_WARNING = "< WARNING! NO SELECTED ANY COLUMN >"; 


	public RunstatsDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks input to the parent shell while this dialog is open; MAX and RESIZE
		// let the user enlarge it to see long column lists.
		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The title is read while the shell is configured during creation, so setTitle must be
		// called before open() to take effect.
		if (this.title != null)
			newShell.setText("Runstats : "+this.title);
		else
			newShell.setText("Runstats");

		newShell.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Runstats.png"));

		// The minimum size is also used as the assumed dialog size when centering below.
		Point minSize = new Point(500, 600);
		newShell.setMinimumSize(minSize);

		// Centres the dialog over its parent. For example, a parent at (100, 50) sized 1000x800
		// gives x = 100 + (500 - 250) = 350 and y = 50 + (400 - 300) = 150.
		Point pp = newShell.getParent().getLocation(), size = newShell.getParent().getSize();
		newShell.setLocation(pp.x + (size.x / 2 - minSize.x / 2), pp.y + (size.y / 2 - minSize.y / 2));		
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The tab folder grabs all space in the single-column grid, so each panel fills the dialog
		// area.
		tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.TOP | SWT.FLAT);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(gridData);

		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) { }

			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		// Must run after tabFolder is assigned, because createTabs attaches every CTabItem to
		// this.tabFolder.
		createTabs(tabFolder);

		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}

	/**
	 * Builds the panels as children of the tab folder and wraps each in a CTabItem, then finishes
	 * with loadSqlData. That call must come last because the panels are the targets of the queries
	 * it starts.
	 */
	private void createTabs(Composite parent) {
		// Only the table object type gets a columns tab; for the index type columnsPanel stays
		// null, which is why later code checks it.
		if (objectType.equals("LUW.catalog.object.Table.Runstats")) {
			this.columnsPanel = new RunstatsDialog.ColumnsPanel(parent, SWT.NULL);
			CTabItem item = new CTabItem(this.tabFolder, SWT.NULL);
			item.setText(Messages2.columnsTabText);
			item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Columns.png"));
			item.setToolTipText(Messages2.columnsTabToolTip);
			// Disposing a tab item also disposes the panel it shows, so the panel does not outlive
			// its tab.
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Control c = ((CTabItem)e.getSource()).getControl();
					if (c != null && !c.isDisposed())
						c.dispose();
				}
			});
			item.setControl(this.columnsPanel);
		}

		this.indexesPanel = new RunstatsDialog.IndexesPanel(parent, SWT.NULL);
		CTabItem item = new CTabItem(this.tabFolder, SWT.NULL);
		item.setText(Messages2.indexesTabText);
		item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Index.png"));
		item.setToolTipText(Messages2.indexesTabToolTip);
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Control c = ((CTabItem)e.getSource()).getControl();
				if (c != null && !c.isDisposed())
					c.dispose();
			}
		});
		item.setControl(this.indexesPanel);

		this.accessPanel = new RunstatsDialog.AccessPanel(parent, SWT.NULL);
		item = new CTabItem(this.tabFolder, SWT.NULL);
		item.setText(Messages2.optionsTabText);
		item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Option.png"));
		item.setToolTipText(Messages2.optionsTabToolTip);
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Control c = ((CTabItem)e.getSource()).getControl();
				if (c != null && !c.isDisposed())
					c.dispose();
			}
		});
		item.setControl(this.accessPanel);

		// Index 0 is the columns tab for the table type and the indexes tab otherwise.
		this.tabFolder.setSelection(0);

		loadSqlData();
	}

	/**
	 * Starts the catalog queries that fill the column and index tables, or, when several objects
	 * are selected, disables the list-based options instead.
	 */
	private void loadSqlData() {
		WorkbenchManager.getInstance();

		// Column names are fetched only for a single table; with several tables there is no single
		// column list to show.
		if (objectType.equals("LUW.catalog.object.Table.Runstats") && selectedObjects.size() == 0) {
			ObjectBrowserBaseSqlAction sqlAction = new ObjectBrowserBaseSqlAction();
			sqlAction.setConnectionKey(connectionKey);
			sqlAction.setParameterMap(parameterMap);
			sqlAction.setSqlId("LUW.catalog.object.sql.Runstats.GetColumns");
			// When the query finishes, the action delivers its result to ColumnsPanel.receive,
			// which builds the table rows.
			sqlAction.setTarget(this.columnsPanel);

			try {
				// Runs off the caller so the dialog opens without waiting. A failure to dispatch
				// is only printed, and the column table then stays empty.
				ThreadDispatcher.async(sqlAction, "RunstatsGetColumn");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The index query runs for both object types in single-object mode, with targets and
		// parameters taken from parameterMap.
		if (selectedObjects.size() == 0) {
			ObjectBrowserBaseSqlAction sqlAction = new ObjectBrowserBaseSqlAction();
			sqlAction.setConnectionKey(connectionKey);
			sqlAction.setParameterMap(parameterMap);
			sqlAction.setSqlId("LUW.catalog.object.sql.Runstats.GetIndexes");
			sqlAction.setTarget(this.indexesPanel);

			try {
				ThreadDispatcher.async(sqlAction, "RunstatsGetIndex");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			// In multi-table mode this disables the ON COLUMNS radios and the INDEX radio. Each
			// table's statement can then use only the all-columns, key-columns, all-indexes and
			// no-statistics choices, none of which can yield the sentinel.
			disablePanels();
		}
	}

	private void disablePanels() {
		// columnsPanel is absent for the index object type, and indexesPanel is always created, so
		// only the first needs a null check.
		if (columnsPanel != null && !columnsPanel.isDisposed())
			columnsPanel.disableControls();

		indexesPanel.disableControls();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Id 11 is Show SQL and id 0 is Run (0 equals IDialogConstants.OK_ID); both are handled in
		// buttonPressed.
		createButton(parent, 11, Messages2.showSqlButtonText, true);
		createButton(parent, 0, Messages2.runButtonText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButtonText, false);
	
		ResourceFactory.applyThemeCompositeColor(parent);
		
	}

	/**
	 * Run and Show SQL are handled entirely here, so the base okPressed never runs for them; Run
	 * closes the dialog itself only after confirmation, and every other id, such as Cancel, goes
	 * to the superclass.
	 */
	protected void buttonPressed(int b) {
		switch (b) {
		case 0:
			// In single-object mode toString yields one statement without a trailing ';', which is
			// handed to the job as a single command.
			if (selectedObjects.size() == 0) {
				// When a list clause has nothing checked, the sentinel replaces the whole
				// statement, so the user is told and the dialog stays open.
				if(this.toString().equals(NO_COLUMNS_WARNING)== true){
					MessageDialog.openInformation(this.getShell(),NO_COLUMNS_WARNING,NO_COLUMNS_WARNING);
				
				}else{
					// The command text is captured before the confirmation prompt, so the
					// statement that runs reflects the options shown when Run was pressed.
					String command = this.toString();
					boolean proceed = MessageDialog.openConfirm(this.getShell(), Messages2.runConfirmTitle, Messages2.runConfirmMessage, Messages2.runConfirmDetail);
					if (proceed) {
						AdminCommandJob job = new AdminCommandJob("Runstats");
						job.selectConnection(connectionKey);
						job.setCommand(command);
						
						// The progress service comes from the active workbench part. When it is
						// null, the job still runs but no progress dialog is shown.
						IWorkbenchSiteProgressService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
						if (service != null)
							service.showInDialog(this.getShell(), job);
						
						// Job listeners may be called outside the UI thread, so the result dialogs
						// are posted with asyncExec. They are parented to the workbench window
						// shell, because this dialog has already been closed by then.
						job.addJobChangeListener(new JobChangeAdapter() {
							public void done(final IJobChangeEvent event) {
								// A null exception in the job result is treated as success and
								// leads to the information dialog.
								final Throwable exception = event.getResult().getException();
								
								if (exception != null) {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(WorkbenchManager.getInstance().getWorkbenchWindow().getShell(), Messages2.runErrorTitle, Messages2.runErrorMessage, exception);							
										}
									});
								}
								else {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											MessageDialog.openInformation(WorkbenchManager.getInstance().getWorkbenchWindow().getShell(), Messages2.runSuccessTitle, Messages2.runSuccessMessage);							
										}
									});
								}						
							}
						});
						// The listener is registered before scheduling, so the done event cannot
						// fire before anyone is listening.
						job.schedule();

						// The dialog closes immediately while the job keeps running; its outcome
						// is reported only through the listener above.
						close();
					}
				}
			}
			else {
				// One statement per selected table, separated by ';'
				String command = this.toString();
				// toString ends every per-table statement with ';', so splitting recovers them.
				// For example, "RUNSTATS ON TABLE A.X ...;\n\nRUNSTATS ON TABLE A.Y ...;" gives
				// two elements, and split drops the trailing empty string.
				String[] commands = command.split(";");

				if (commands.length > 0) {
					boolean proceed = MessageDialog.openConfirm(this.getShell(), Messages2.runConfirmTitle, Messages2.runConfirmMessage, Messages2.runConfirmDetail);
					if (proceed) {
						AdminCommandJob job = new AdminCommandJob("Runstats");
						job.selectConnection(connectionKey);
						// Each array element becomes a separate command for the job.
						job.setCommands(commands);
	
						IWorkbenchSiteProgressService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
						if (service != null)
							service.showInDialog(this.getShell(), job);
						
						job.addJobChangeListener(new JobChangeAdapter() {
							public void done(final IJobChangeEvent event) {
								final Throwable exception = event.getResult().getException();
								
								if (exception != null) {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(WorkbenchManager.getInstance().getWorkbenchWindow().getShell(), Messages2.runErrorTitle, Messages2.runErrorMessage, exception);							
										}
									});
								}
								else {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											MessageDialog.openInformation(WorkbenchManager.getInstance().getWorkbenchWindow().getShell(), Messages2.runSuccessTitle, Messages2.runSuccessMessage);							
										}
									});
								}						
							}
						});
						job.schedule();
	
						close();
					}
				}
			}
			break;
		case 11:
			// The preview dialog is built up front but opened only when a real statement exists.
			SqlSaveDialog dialog = new SqlSaveDialog(this.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			dialog.setTitle(Messages2.sqlDialogTitle);
			String command = null;
			
			// Same sentinel check as for Run, so the preview never shows the warning text as if it
			// were SQL.
			if(this.toString().equals(NO_COLUMNS_WARNING)==true){
				MessageDialog.openInformation(this.getShell(),NO_COLUMNS_WARNING,NO_COLUMNS_WARNING);
			}else{
				command = this.toString();
				
				dialog.setInitialSql(command);
				dialog.setConnectionKey(connectionKey);
				// Blocking open means this handler returns only after the preview dialog is
				// closed, and the RUNSTATS dialog then stays open.
				dialog.setBlockOnOpen(true);
				dialog.setShowWorkspaceButton(false);
				dialog.open();
			}
			break;
		default:
			super.buttonPressed(b);
		}
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Used as the shell title suffix, so set it before open().
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getObjectType() {
		return this.objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public HashMap getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(HashMap parameterMap) {
		this.parameterMap = parameterMap;
	}

	public List<HashMap<String, Object>> getSelectedObjects() {
		return selectedObjects;
	}

	/**
	 * The list is stored as given. Every entry needs String values under __SCHEMA__ and __NAME__,
	 * because toString casts and trims them.
	 */
	public void setSelectedObjects(List<HashMap<String, Object>> objects) {
		this.selectedObjects = objects;
	}
 

	/**
	 * Packs each column to fit its header and cell contents; it is called after rows are added and
	 * again after each query result.
	 */
	private void packColumns(Table table) {
		int c = table.getColumnCount();
		for (int i = 0; i < c; i++) {
			table.getColumn(i).pack();
		}
	}


	/**
	 * Assembles the same statement as buildTableStatement but takes the table from parameterMap.
	 * It returns the sentinel as soon as the columns or indexes panel returns it.
	 */
	public String buildSql(){
		// Set once a column clause has been emitted, so the index clause joins with AND instead of
		// FOR.
		boolean and = false;
		
		StringBuffer sb = new StringBuffer("RUNSTATS ON TABLE ");
		String schema = ((String)parameterMap.get("__SCHEMA__")).trim();
		String name = ((String)parameterMap.get("__NAME__")).trim();
		sb.append(schema).append(".").append(name).append("\n");

		if (columnsPanel != null) {
			if(columnsPanel.toString().equals("< WARNING! NO SELECTED ANY COLUMN >")==true){
				return "< WARNING! NO SELECTED ANY COLUMN >";
			}else{
				sb.append(columnsPanel.toString());
				if(columnsPanel.isNoStats()==false)and=true;
			}
		}
		
		if (indexesPanel != null && !indexesPanel.isNoIndexStats()){
			appendIndent(sb,1);
			if(and){sb.append("AND ");}else{sb.append("FOR ");} 
			if(indexesPanel.toString().equals("< WARNING! NO SELECTED ANY COLUMN >")){
				return "< WARNING! NO SELECTED ANY COLUMN >";
			}else{
				sb.append(indexesPanel.toString());
			}
			
		}

		if (accessPanel != null)
			sb.append(accessPanel.toString());

		return sb.toString();
	}

	/**
	 * Builds the full command text. With several selected tables, each statement ends with ';' and
	 * is followed by a blank line except the last; with none selected, it builds one statement
	 * from parameterMap without ';'.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (selectedObjects.size() != 0) {
			for (int o = 0; o < selectedObjects.size(); o++) {
				HashMap<String, Object> object = selectedObjects.get(o);

				String schema = ((String)object.get("__SCHEMA__")).trim();
				String name = ((String)object.get("__NAME__")).trim();

				// A sentinel returned for one table would be appended like a statement. In
				// multi-table mode the disabled list radios mean no panel produces it.
				sb.append(buildTableStatement(schema, name)).append(";");

				if (o != selectedObjects.size() - 1)
					sb.append("\n\n");
			}
		}
		else {
			String schema = ((String)parameterMap.get("__SCHEMA__")).trim();
			String name = ((String)parameterMap.get("__NAME__")).trim();

			sb.append(buildTableStatement(schema, name));
		}

		return sb.toString();
	}

	/**
	 * Joins the table header, column clause, index clause and access clause. For example, ON ALL
	 * COLUMNS with INDEXES ALL gives "RUNSTATS ON TABLE S.T\n\tON ALL COLUMNS\n\tAND INDEX ALL
	 * \n\tALLOW WRITE ACCESS ".
	 */
	private String buildTableStatement(String schema, String name) {
		boolean and = false;
		
		StringBuffer sb = new StringBuffer("RUNSTATS ON TABLE ");
		
		sb.append(schema).append(".").append(name).append("\n");
		
		if (columnsPanel != null){
			// The sentinel short-circuits the whole statement, so no partial SQL with the warning
			// embedded escapes to the caller.
			if(columnsPanel.toString().equals("< WARNING! NO SELECTED ANY COLUMN >")==true){
				return "< WARNING! NO SELECTED ANY COLUMN >";
			}else{
				sb.append(columnsPanel.toString());
				// When No Runstats is checked, the column clause is empty and and stays false, so
				// the index clause starts with FOR.
				if(columnsPanel.isNoStats()==false)and=true;
			}
		}

		// The index clause is skipped only when No Index Statistics is both checked and enabled.
		// For an index in single-object mode that radio is disabled, so isNoIndexStats is false
		// and the clause is always added.
		if (indexesPanel != null && !indexesPanel.isNoIndexStats()){
			appendIndent(sb,1);
			// With no preceding column clause (the index type or No Runstats), the index options
			// begin with FOR; otherwise they continue with AND.
			if(and){sb.append("AND ");}else{sb.append("FOR ");} 
			if(indexesPanel.toString().equals("< WARNING! NO SELECTED ANY COLUMN >")){
				return "< WARNING! NO SELECTED ANY COLUMN >";
			}else{
				sb.append(indexesPanel.toString());
			}			
		}
		
		// accessPanel is always created in createTabs, so an access clause always ends the
		// statement.
		if (accessPanel != null)
			sb.append(accessPanel.toString());

		return sb.toString();
	}
	
	/**
	 * Appends one tab per indent level; a count of 0 or less appends nothing.
	 */
	private void appendIndent(StringBuffer sb, int indent) {
		for (int i = 0; i < indent; i++)
			sb.append("\t");
	}
	
	/**
	 * Tab for column statistics. Radio and check buttons choose the column clause, the text fields
	 * supply DEFAULT frequency and quantile counts, and a table filled from the column query lets
	 * the user pick individual columns through per-row checkboxes. toString turns the current
	 * enabled selections into the clause text.
	 */
	private class ColumnsPanel extends Composite implements ISqlActionTarget {
		private Button noStatsButton = null;
		private Button allColumnsButton = null;
		private Button keyColumnsButton = null;
		private Button columnsButton = null;
		private Button distributionButton = null;
		private Button distAllButton = null;
		private Button distKeyButton = null;
		private Button distColumnsButton = null;
		/**
		 * These two fields feed the DEFAULT clause, which is emitted only when WITH DISTRIBUTION
		 * is in effect.
		 */
		private Text numFreqValuesText = null;
		private Text numQuantilesText = null;
		/**
		 * Each TableItem carries its ColumnRow as item data; getRowItems reads the rows back from
		 * there in table order.
		 */
		private Table columnTable = null;


		/**
		 * Holds the widgets that TableEditors place over one table row, together with the column
		 * name they refer to.
		 */
		private class ColumnRow {
			public Button basicButton = null;
			public Button distributionButton = null;
			public Button likeButton = null;
			public String columnName = null;
			public Text freqValuesText = null;
			public Text quantilesText = null;

			/**
			 * The null checks let a row report unselected before its widgets exist.
			 */
			public boolean isBasic() {
				if (this.basicButton == null)
					return false;
				return this.basicButton.getSelection();
			}

			public boolean isDistribution() {
				if (this.distributionButton == null)
					return false;
				return this.distributionButton.getSelection();
			}

			public boolean isLike() {
				if (this.likeButton == null)
					return false;
				return this.likeButton.getSelection();
			}

			public String getColumnName() {
				return this.columnName;
			}

			/**
			 * Returns the trimmed text, or null only when the field is unset; populateRows always
			 * sets it.
			 */
			public String getFreqValues() {
				if (this.freqValuesText == null)
					return null;
				return this.freqValuesText.getText().trim();
			}

			public String getQuantiles() {
				if (this.quantilesText == null)
					return null;
				return this.quantilesText.getText().trim();
			}
		}


		/**
		 * One instance per row is shared by that row's three checkboxes and tells them apart by
		 * event source. It keeps Basic and Like mutually exclusive and ties the row's text fields
		 * to its Distribution checkbox.
		 */
		private class ColumnSelectionListener implements SelectionListener {
			private ColumnRow row = null;

			public void widgetSelected(SelectionEvent e) {
				// Checking Basic clears Like, because a column is listed either plainly or with
				// LIKE STATISTICS, never both.
				if (e.getSource().equals(this.row.basicButton)) {
					if (this.row.basicButton.getSelection() && this.row.likeButton.getSelection())
						this.row.likeButton.setSelection(false);
				}
				else if (e.getSource().equals(this.row.distributionButton)) {
					// The frequency and quantile fields are editable only while the row's
					// Distribution box is checked, matching toString, which reads them only for
					// such rows.
					if (this.row.distributionButton.getSelection()) {
						this.row.freqValuesText.setEnabled(true);
						this.row.quantilesText.setEnabled(true);
					}
					else {
						this.row.freqValuesText.setEnabled(false);
						this.row.quantilesText.setEnabled(false);
					}
				}
				else if (e.getSource().equals(this.row.likeButton)) {
					if (this.row.likeButton.getSelection() && this.row.basicButton.getSelection())
						this.row.basicButton.setSelection(false);
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) { }

			public void setRow(ColumnRow row) {
				this.row = row;
			}

			public ColumnRow getRow() {
				return this.row;
			}
		}

		/**
		 * Controls are built immediately, and their initial enablement reads the outer
		 * selectedObjects, which must already be set.
		 */
		public ColumnsPanel(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginTop = 10;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.createControls(this);
		}

		/**
		 * Enablement follows the No Runstats box: checked and enabled gives false, unchecked gives
		 * true. In multi-table mode the ON COLUMNS radio and the table are left untouched, so they
		 * stay disabled after disablePanels.
		 */
		private void updateColumnControls() {
			boolean enable = !this.noStatsButton.getSelection() || !this.noStatsButton.isEnabled();

			this.allColumnsButton.setEnabled(enable);
			this.keyColumnsButton.setEnabled(enable);
			if (selectedObjects.size() == 0)
				this.columnsButton.setEnabled(enable);

			this.distributionButton.setEnabled(enable);
			// Recomputed here because the distribution radios depend on distributionButton being
			// enabled as well as checked.
			updateDistributionControls();

			this.numFreqValuesText.setEnabled(enable);
			this.numQuantilesText.setEnabled(enable);

			if (selectedObjects.size() == 0)
				this.columnTable.setEnabled(enable);
		}

		/**
		 * Driven by the ON COLUMNS radio's selection event. SWT radios send that event when
		 * deselected as well, so switching to another radio disables the rows again. isEnabled
		 * also accounts for disabled ancestors.
		 */
		private void updateColumnRows() {
			boolean enable = this.columnsButton.getSelection() && this.columnsButton.isEnabled();
			TableItem items[] = this.columnTable.getItems();
			for (int i = 0; i < items.length; i++) {
				RunstatsDialog.ColumnsPanel.ColumnRow row = (RunstatsDialog.ColumnsPanel.ColumnRow)items[i].getData();
				row.basicButton.setEnabled(enable);
				row.likeButton.setEnabled(enable);
			}
		}

		/**
		 * The distribution target radios are usable only while WITH DISTRIBUTION is checked and
		 * enabled; distColumnsButton again stays untouched in multi-table mode.
		 */
		private void updateDistributionControls() {
			boolean enable = this.distributionButton.getSelection() && this.distributionButton.isEnabled();

			this.distAllButton.setEnabled(enable);
			this.distKeyButton.setEnabled(enable);
			if (selectedObjects.size() == 0)
				this.distColumnsButton.setEnabled(enable);
		}

		/**
		 * Only the per-row Distribution boxes follow the distribution ON COLUMNS radio; the Basic
		 * and Like boxes follow the column radio.
		 */
		private void updateDistributionRows() {
			boolean enable = this.distColumnsButton.getSelection() && this.distColumnsButton.isEnabled();
			TableItem items[] = this.columnTable.getItems();
			for (int i = 0; i < items.length; i++) {
				RunstatsDialog.ColumnsPanel.ColumnRow row = (RunstatsDialog.ColumnsPanel.ColumnRow)items[i].getData();
				row.distributionButton.setEnabled(enable);
			}
		}

		/**
		 * Builds, top to bottom, the No Runstats box, the column-statistics group with nested
		 * distribution radios, the default-options group and the column table group. It ends by
		 * computing the initial enablement.
		 */
		private void createControls(Composite parent) {
			new FormData();
			this.noStatsButton = new Button(parent, SWT.CHECK);
			ResourceFactory.applyFont(this.noStatsButton, "BASE_TEXT_FONT");
			this.noStatsButton.setText("No Runstats");
			this.noStatsButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateColumnControls();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});

			Group columnGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(columnGroup, "BASE_TEXT_FONT");
			columnGroup.setLayout(new GridLayout(1, false));
			columnGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			columnGroup.setText(Messages2.columnStatisticsGroupText);

			Composite columnComposite = new Composite(columnGroup, SWT.NULL);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 50;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			columnComposite.setLayout(gridLayout);

			this.allColumnsButton = new Button(columnComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.allColumnsButton, "BASE_TEXT_FONT");
			// ON ALL COLUMNS starts selected, so a freshly opened dialog yields a valid column
			// clause without further input.
			this.allColumnsButton.setSelection(true);

			this.keyColumnsButton = new Button(columnComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.keyColumnsButton, "BASE_TEXT_FONT");

			this.columnsButton = new Button(columnComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.columnsButton, "BASE_TEXT_FONT");

			this.allColumnsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.keyColumnsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.columnsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.allColumnsButton.setText("ON ALL COLUMNS");
			this.keyColumnsButton.setText("ON KEY COLUMNS");
			this.columnsButton.setText("ON COLUMNS");
			this.columnsButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateColumnRows();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});

			this.distributionButton = new Button(columnComposite, SWT.CHECK);
			ResourceFactory.applyFont(this.distributionButton, "BASE_TEXT_FONT");
			this.distributionButton.setText("WITH DISTRIBUTION");
			this.distributionButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.distributionButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateDistributionControls();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});

			Composite columnGroup2 = new Composite(columnGroup, SWT.NULL);
			gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			// The larger left margin (100 against 50 above) indents the distribution targets
			// beneath the WITH DISTRIBUTION box.
			gridLayout.marginLeft = 100;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			columnGroup2.setLayout(gridLayout);
			this.distAllButton = new Button(columnGroup2, SWT.RADIO);
			ResourceFactory.applyFont(this.distAllButton, "BASE_TEXT_FONT");
			this.distAllButton.setSelection(true);
			this.distKeyButton = new Button(columnGroup2, SWT.RADIO);
			ResourceFactory.applyFont(this.distKeyButton, "BASE_TEXT_FONT");
			this.distColumnsButton = new Button(columnGroup2, SWT.RADIO);
			ResourceFactory.applyFont(this.distColumnsButton, "BASE_TEXT_FONT");
			this.distAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.distKeyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.distColumnsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.distAllButton.setText("ON ALL COLUMNS");
			this.distKeyButton.setText("ON KEY COLUMNS");
			this.distColumnsButton.setText("ON COLUMNS");
			this.distColumnsButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateDistributionRows();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});

			Group optionsGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(optionsGroup, "BASE_TEXT_FONT");
			gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 50;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			optionsGroup.setLayout(gridLayout);
			optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			optionsGroup.setText(Messages2.defaultOptionsGroupText);

			CLabel label = new CLabel(optionsGroup, SWT.SHADOW_NONE);
			label.setText("Define Num_freqvalues");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

			this.numFreqValuesText = new Text(optionsGroup, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(this.numFreqValuesText, "BASE_TEXT_FONT");
			this.numFreqValuesText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			// Limits input to 11 characters; the trimmed text is inserted into the DEFAULT clause
			// as typed.
			this.numFreqValuesText.setTextLimit(11);

			label = new CLabel(optionsGroup, SWT.SHADOW_NONE);
			label.setText("Define Num_quantiles");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

			this.numQuantilesText = new Text(optionsGroup, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(this.numQuantilesText, "BASE_TEXT_FONT");
			this.numQuantilesText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			this.numQuantilesText.setTextLimit(11);

			Group tableGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(tableGroup, "BASE_TEXT_FONT");
			gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			tableGroup.setLayout(gridLayout);
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableGroup.setText(Messages2.columnListGroupText);
			this.columnTable = createColumnTable(tableGroup);

			// Initial state: all columns and distribution-all are selected, distribution is
			// unchecked, so the distribution radios start disabled.
			updateColumnControls();
		}

		/**
		 * The table starts without columns; addColumnHeaders adds them when the first query result
		 * arrives.
		 */
		private Table createColumnTable(Composite parent) {
			Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			ResourceFactory.applyFont(table, "BASE_TEXT_FONT");
			
			return table;
		}

		/**
		 * Creates six columns in a fixed order: Basic, Distribution, Like, the name column titled
		 * by header[0] from the query, then Freq value and Quantile. populateRows fills cells by
		 * these positions.
		 */
		private void addColumnHeaders(String header[]) {
			TableColumn column = new TableColumn(this.columnTable, SWT.CENTER);
			column.setText("Basic");
			column.setToolTipText("Basic");
			column.setResizable(true);

			column = new TableColumn(this.columnTable, SWT.CENTER);
			column.setText("Distribution");
			column.setToolTipText("Distribution");
			column.setResizable(true);

			column = new TableColumn(this.columnTable, SWT.CENTER);
			column.setText("Like");
			column.setToolTipText("Like");
			column.setResizable(true);

			column = new TableColumn(this.columnTable, SWT.LEFT);
			column.setText(header[0]);
			column.setToolTipText(header[0]);
			column.setResizable(true);

			column = new TableColumn(this.columnTable, SWT.RIGHT);
			column.setText("Freq value");
			column.setToolTipText("Freq value");
			column.setResizable(true);

			column = new TableColumn(this.columnTable, SWT.RIGHT);
			column.setText("Quantile");
			column.setToolTipText("Quantile");
			column.setResizable(true);
		}

		/**
		 * For each result row, adds a TableItem with a ColumnRow, places three checkboxes and two
		 * text fields over its cells, and writes the column name into the fourth cell. All of
		 * these widgets start disabled.
		 */
		public void populateRows(ISqlResult result) {
			String[] headers = result.getColumnsArray();
			addColumnHeaders(headers);

			Iterator rows = result.getRows().iterator();
			while (rows.hasNext()) {
				int column = 0;
				List row = (List)rows.next();

				TableItem item = new TableItem(this.columnTable, SWT.NULL);

				ColumnRow data = new ColumnRow();
				item.setData(data);

				// Each editor widget is a child of the table that the TableEditor positions over
				// one cell; grabHorizontal and grabVertical make it fill the cell.
				data.basicButton = new Button(this.columnTable, SWT.CHECK);
				data.basicButton.setEnabled(false);
				TableEditor editor = new TableEditor(this.columnTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(data.basicButton, item, column++);

				data.distributionButton = new Button(this.columnTable, SWT.CHECK);
				data.distributionButton.setEnabled(false);
				editor = new TableEditor(this.columnTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(data.distributionButton, item, column++);

				data.likeButton = new Button(this.columnTable, SWT.CHECK);
				data.likeButton.setEnabled(false);
				editor = new TableEditor(this.columnTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(data.likeButton, item, column++);

				// Column Name
				data.columnName = row.get(0).toString();
				item.setText(column++, data.columnName);

				data.freqValuesText = new Text(this.columnTable, SWT.NULL);
				data.freqValuesText.setEnabled(false);
				editor = new TableEditor(this.columnTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(data.freqValuesText, item, column++);

				data.quantilesText = new Text(this.columnTable, SWT.NULL);
				data.quantilesText.setEnabled(false);
				editor = new TableEditor(this.columnTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(data.quantilesText, item, column++);

				// The shared listener is attached after all widgets exist, because it dereferences
				// every field of the row.
				ColumnSelectionListener l = new ColumnSelectionListener();
				l.setRow(data);
				data.basicButton.addSelectionListener(l);
				data.distributionButton.addSelectionListener(l);
				data.likeButton.addSelectionListener(l);
			}

			packColumns(this.columnTable);
		}

		/**
		 * Reports a query error in a dialog. For an empty or null result it adds no headers or
		 * rows, leaving the table blank, and it packs the columns in every case.
		 */
		public void receive(ISqlAction action, Object result) {
			if (result instanceof SqlResult) {
				SqlResult sqlResult = (SqlResult)result;
				if (sqlResult.isException()) {
					MessageDialog.openError(this.getShell(), Messages2.loadErrorTitle, Messages2.columnsLoadErrorMessage, sqlResult.getException());
				}
				else {
					if (!sqlResult.isNull()) {
						if (sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
							populateRows(sqlResult);
						}
					}
				}

				packColumns(this.columnTable);
			}
		}

		/**
		 * Disables the ON COLUMNS radios and the whole table group, so only all-columns and
		 * key-columns targets remain.
		 */
		private void disableControls() {
			this.columnsButton.setEnabled(false);
			this.distColumnsButton.setEnabled(false);
			this.columnTable.getParent().setEnabled(false);
			this.columnTable.setEnabled(false);
		}

		/**
		 * Each of these getters returns false when the button's own enabled flag is off, so a
		 * choice that is still selected but disabled never reaches the SQL.
		 */
		public boolean isDistribution() {
			return this.distributionButton.getEnabled() ? this.distributionButton.getSelection() : false;
		}

		public boolean isNoStats() {
			return this.noStatsButton.getEnabled() ? this.noStatsButton.getSelection() : false;
		}

		public boolean isAllColumns() {
			return this.allColumnsButton.getEnabled() ? this.allColumnsButton.getSelection() : false;
		}

		public boolean isKeyColumns() {
			return this.keyColumnsButton.getEnabled() ? this.keyColumnsButton.getSelection() : false;
		}

		public boolean isOnColumns() {
			return this.columnsButton.getEnabled() ? this.columnsButton.getSelection() : false;
		}

		public boolean isDistAll() {
			return this.distAllButton.getEnabled() ? this.distAllButton.getSelection() : false;
		}

		public boolean isDistKey() {
			return this.distKeyButton.getEnabled() ? this.distKeyButton.getSelection() : false;
		}

		public boolean isDistOnColumns() {
			return this.distColumnsButton.getEnabled() ? this.distColumnsButton.getSelection() : false;
		}

		public String getDefaultFreqValues() {
			return this.numFreqValuesText.getEnabled() ? this.numFreqValuesText.getText().trim() : "";
		}

		public String getDefaultQuantiles() {
			return this.numQuantilesText.getEnabled() ? this.numQuantilesText.getText().trim() : "";
		}

		/**
		 * Collects the ColumnRow of every item in display order, which is the order of the column
		 * query rows.
		 */
		public List getRowItems() {
			TableItem items[] = this.columnTable.getItems();
			ArrayList<RunstatsDialog.ColumnsPanel.ColumnRow> rows = new ArrayList<RunstatsDialog.ColumnsPanel.ColumnRow>(items.length); 
			for (int i = 0; i < items.length; i++) {
				rows.add((RunstatsDialog.ColumnsPanel.ColumnRow)items[i].getData());
			}

			return rows;
		}

		/**
		 * Builds the column clause. For example, ON COLUMNS with A checked Basic and B checked
		 * Like gives "\tON COLUMNS\n\t(\n\t\tA,\n\t\tB LIKE STATISTICS\n\t)\n". It returns the
		 * sentinel when no row is checked.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			int indent = 1;

			if (!isNoStats()) {
				if (isAllColumns()) {
					appendIndent(sb, indent);
					sb.append("ON ALL COLUMNS\n");
				}
				else if (isKeyColumns()) {
					appendIndent(sb, indent);
					sb.append("ON KEY COLUMNS\n");
				}
				else if (isOnColumns()) {
					appendIndent(sb, indent);
					sb.append("ON COLUMNS\n");
					// Entries go one level deeper than the ON COLUMNS line and its parentheses.
					indent++;

					StringBuffer tsb = new StringBuffer();

					List rows = getRowItems();
					Iterator i = rows.iterator();
					while (i.hasNext()) {
						RunstatsDialog.ColumnsPanel.ColumnRow row = (RunstatsDialog.ColumnsPanel.ColumnRow)i.next();
						// Basic takes precedence over Like; the row listener already keeps the two
						// exclusive.
						if (row.isBasic()) {
							// A separator is added before every entry except the first, so the
							// list never ends with a comma.
							if (tsb.length() > 0) {
								tsb.append(",\n");
							}
							appendIndent(tsb, indent);
							tsb.append(row.getColumnName());
						}
						else if (row.isLike()) {
							if (tsb.length() > 0) {
								tsb.append(",\n");
							}
							appendIndent(tsb, indent);
							tsb.append(row.getColumnName()).append(" LIKE STATISTICS");
						}
					}

					indent--;

					if (tsb.length() > 0) {
						appendIndent(sb, indent);
						sb.append("(\n");
						sb.append(tsb);
						sb.append("\n");
						appendIndent(sb, indent);
						sb.append(")\n");
					}else {
						// The partly built text is discarded; only the sentinel is returned.
						appendIndent(sb, indent);
						sb.append("(\n");
						sb.append(NO_COLUMNS_WARNING);
						sb.append("\n");
						appendIndent(sb, indent);
						sb.append(")\n");
						return NO_COLUMNS_WARNING;
					}
				}

				// Placed after the column clause; for example, a distribution ON COLUMNS list with
				// column C and a frequency of 10 adds "\tWITH DISTRIBUTION ON COLUMNS\n\t(\n\t\tC
				// NUM_FREQVALUES 10\n\t)\n".
				if (isDistribution()) {
					appendIndent(sb, indent);
					sb.append("WITH DISTRIBUTION ");

					if (isDistAll()) {
						sb.append("ON ALL COLUMNS\n");
					}
					else if (isDistKey()) {
						sb.append("ON KEY COLUMNS\n");
					}
					else if (isDistOnColumns()) {
						sb.append("ON COLUMNS\n");
						indent++;

						StringBuffer tsb = new StringBuffer();

						List rows = getRowItems();
						Iterator i = rows.iterator();
						while (i.hasNext()) {
							RunstatsDialog.ColumnsPanel.ColumnRow row = (RunstatsDialog.ColumnsPanel.ColumnRow)i.next();
							if (row.isDistribution()) {
								if (tsb.length() > 0) {
									tsb.append(",\n");
								}
								appendIndent(tsb, indent);
								tsb.append(row.getColumnName());

								String freq = row.getFreqValues();
								String quan = row.getQuantiles();

								// Per-column counts are added only when the row's field is
								// non-empty, so a blank field falls back to the DEFAULT values.
								if (freq.length() > 0)
									tsb.append(" NUM_FREQVALUES ").append(freq);

								if (quan.length() > 0)
									tsb.append(" NUM_QUANTILES ").append(quan);
							}
						}

						indent--;

						if (tsb.length() > 0) {
							appendIndent(sb, indent);
							sb.append("(\n");
							sb.append(tsb);
							sb.append("\n");
							appendIndent(sb, indent);
							sb.append(")\n");
						}else {
							appendIndent(sb, indent);
							sb.append("(\n");
							sb.append(NO_COLUMNS_WARNING);
							sb.append("\n");
							appendIndent(sb, indent);
							sb.append(")\n");
							return NO_COLUMNS_WARNING;
						}
					}

					// This leaves indent at 0 after a distribution clause, so the DEFAULT line below
					// gets one tab.
					indent--;
				}

				// The default fields are read directly rather than through the enabled-aware
				// getters, because they matter only when a distribution clause is present.
				String freq = this.numFreqValuesText.getText().trim();
				String quan = this.numQuantilesText.getText().trim();

				// With a frequency of 5 and no quantile, this appends "\tDEFAULT  NUM_FREQVALUES
				// 5\n", with two spaces after DEFAULT from the two literals.
				if (isDistribution() && (freq.length() > 0 || quan.length() > 0)) {
					indent++;
					appendIndent(sb, indent);
					sb.append("DEFAULT ");

					if (freq.length() > 0)
						sb.append(" NUM_FREQVALUES ").append(freq);

					if (quan.length() > 0)
						sb.append(" NUM_QUANTILES ").append(quan);

					sb.append("\n");
					indent--;
				}
			}

			return sb.toString();
		}
	}

	/**
	 * Tab for index statistics. Three radios choose no index statistics, all indexes or a checked
	 * list; DETAILED and SAMPLED modify the clause; and a table filled from the index query
	 * provides one checkbox per index.
	 */
	private class IndexesPanel extends Composite implements ISqlActionTarget {
		private Button noIndexStatsButton = null;
		private Button allIndexesButton = null;
		private Button indexButton = null;
		private Button detailedButton = null;
		private Button sampledButton = null;
		private Table indexTable = null;


		/**
		 * Per-row data stored on each index TableItem: the checkbox and the qualified schema.name
		 * text.
		 */
		private class IndexRow {
			public Button selectButton = null;
			public String indexName = null;

			/**
			 * Like the panel getters, it ignores a checkbox whose own enabled flag is off.
			 */
			public boolean isSelected() {
				return this.selectButton.getEnabled() ? this.selectButton.getSelection() : false;
			}

			public String getIndexName() {
				return indexName;
			}
		}


		public IndexesPanel(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginTop = 10;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.createControls(this);
		}

		/**
		 * No Index Statistics disables DETAILED and the list; INDEXES ALL enables DETAILED only;
		 * INDEX enables both. SAMPLED is then recomputed from DETAILED.
		 */
		private void updateIndexControls() {
			if (this.noIndexStatsButton.getSelection()) {
				this.detailedButton.setEnabled(false);
				this.indexTable.setEnabled(false);
			}
			else if (this.allIndexesButton.getSelection()) {
				this.detailedButton.setEnabled(true);
				this.indexTable.setEnabled(false);
			}
			else {
				this.detailedButton.setEnabled(true);
				this.indexTable.setEnabled(true);
			}

			updateSampledControls();
		}

		private void updateSampledControls() {
			// SAMPLED is usable only when DETAILED is checked and effectively enabled, so
			// disabling DETAILED also disables SAMPLED.
			boolean enable = this.detailedButton.getSelection() && this.detailedButton.isEnabled();
			this.sampledButton.setEnabled(enable);
		}

		/**
		 * Builds the three radios, a nested DETAILED/SAMPLED pair and the index list group, then
		 * sets the initial enablement.
		 */
		private void createControls(Composite parent) {
			Group indexGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(indexGroup, "BASE_TEXT_FONT");
			indexGroup.setLayout(new GridLayout(1, false));
			indexGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			indexGroup.setText(Messages2.indexStatisticsGroupText);

			Composite indexComposite = new Composite(indexGroup, SWT.NULL);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			indexComposite.setLayout(gridLayout);

			this.noIndexStatsButton = new Button(indexComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.noIndexStatsButton, "BASE_TEXT_FONT");
			this.noIndexStatsButton.setSelection(true);
			this.allIndexesButton = new Button(indexComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.allIndexesButton, "BASE_TEXT_FONT");
			this.indexButton = new Button(indexComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.indexButton, "BASE_TEXT_FONT");
			this.noIndexStatsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.allIndexesButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.indexButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.noIndexStatsButton.setText("No Index Statistics");
			this.allIndexesButton.setText("INDEXES ALL");
			this.indexButton.setText("INDEX");

			// For a single index, INDEX is preselected and No Index Statistics is disabled, so the
			// user cannot turn index statistics off; populateIndexes pre-checks the matching row.
			if (objectType.equals("LUW.catalog.object.Index.Runstats") && selectedObjects.size() == 0) {
				this.noIndexStatsButton.setSelection(false);
				this.indexButton.setSelection(true);
				this.noIndexStatsButton.setEnabled(false);
			}

			this.noIndexStatsButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateIndexControls();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});
			this.allIndexesButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateIndexControls();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});
			this.indexButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateIndexControls();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});

			// The second composite, with a left margin of 50, visually nests DETAILED and SAMPLED
			// beneath the radios.
			indexComposite = new Composite(indexGroup, SWT.NULL);
			gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 50;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			indexComposite.setLayout(gridLayout);
			this.detailedButton = new Button(indexComposite, SWT.CHECK);
			ResourceFactory.applyFont(this.detailedButton, "BASE_TEXT_FONT");
			this.sampledButton = new Button(indexComposite, SWT.CHECK);
			ResourceFactory.applyFont(this.sampledButton, "BASE_TEXT_FONT");
			this.detailedButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.sampledButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.detailedButton.setText("DETAILED");
			this.sampledButton.setText("SAMPLED");
			this.detailedButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					updateSampledControls();
				}
				public void widgetDefaultSelected(SelectionEvent e) { }
			});

			Group indexGroup2 = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(indexGroup2, "BASE_TEXT_FONT");
			gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			indexGroup2.setLayout(gridLayout);
			indexGroup2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			indexGroup2.setText(Messages2.indexListGroupText);
			this.indexTable = createIndexTable(indexGroup2);

			// With No Index Statistics preselected, DETAILED, SAMPLED and the list start disabled;
			// for the single-index case the INDEX branch enables them.
			updateIndexControls();
		}

		private Table createIndexTable(Composite parent) {
			Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			ResourceFactory.applyFont(table, "BASE_TEXT_FONT");
			
			return table;
		}

		private void addIndexColumns() {
			TableColumn column = new TableColumn(this.indexTable, SWT.CENTER);
			column.setText("Select");
			column.setToolTipText("Select");
			column.setResizable(true);

			column = new TableColumn(this.indexTable, SWT.LEFT);
			column.setText("Index Name");
			column.setToolTipText("Index Name");
			column.setResizable(true);
		}

		/**
		 * Adds the two header columns, then one row per result row, taking schema from column 0
		 * and name from column 1. It shows them as schema.name with a checkbox in the first cell.
		 */
		public void populateIndexes(ISqlResult result) {
			result.getColumnsArray();
			this.addIndexColumns();

			boolean selectFlag = objectType.equals("LUW.catalog.object.Index.Runstats");
			String selectSchema = (String)parameterMap.get("__INDSCHEMA__");
			String selectName = (String)parameterMap.get("__INDNAME__");

			Iterator rows = result.getRows().iterator();
			while (rows.hasNext()) {
				int column = 0;
				List row = (List)rows.next();

				String schema = row.get(0).toString().trim();
				String name = row.get(1).toString().trim();

				// Rows whose trimmed schema or name is empty are skipped and get no table item.
				if (schema == null || schema.length() == 0)
					continue;
				if (name == null || name.length() == 0)
					continue;

				TableItem item = new TableItem(this.indexTable, SWT.NULL);

				IndexRow data = new IndexRow();
				item.setData(data);

				data.selectButton = new Button(this.indexTable, SWT.CHECK);
				TableEditor editor = new TableEditor(this.indexTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(data.selectButton, item, column++);

				if (selectFlag) {
					if (selectSchema != null && selectSchema.length() > 0 && selectName != null && selectName.length() > 0) {
						// The comparison ignores case, so parameters "myschema"/"ix1" pre-check a
						// row returned as "MYSCHEMA"/"IX1".
						if (selectSchema.equalsIgnoreCase(schema) && selectName.equalsIgnoreCase(name)) {
							data.selectButton.setSelection(true);
						}
					}
				}

				// This qualified text is what toString writes into the INDEXES list.
				data.indexName = schema + "." + name;
				item.setText(column++, data.indexName);
			}
		}

		/**
		 * Same handling as the column panel: an error opens a dialog, an empty or null result
		 * leaves the table blank, and columns are packed afterwards.
		 */
		public void receive(ISqlAction action, Object result) {
			if (result instanceof SqlResult) {
				SqlResult sqlResult = (SqlResult)result;
				if (sqlResult.isException()) {
					MessageDialog.openError(this.getShell(), Messages2.loadErrorTitle, Messages2.indexesLoadErrorMessage, sqlResult.getException());
				}
				else {
					if (!sqlResult.isNull()) {
						if (sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
							populateIndexes(sqlResult);
						}
					}
				}

				packColumns(this.indexTable);
			}
		}

		/**
		 * Leaves INDEXES ALL and No Index Statistics usable while blocking the per-index list.
		 */
		private void disableControls() {
			this.indexButton.setEnabled(false);
			this.indexTable.getParent().setEnabled(false);
			this.indexTable.setEnabled(false);
		}

		public boolean isDetailed() {
			return this.detailedButton.getEnabled() ? this.detailedButton.getSelection() : false;
		}

		public boolean isSampled() {
			return this.sampledButton.getEnabled() ? this.sampledButton.getSelection() : false;
		}

		public boolean isAllIndexes() {
			return this.allIndexesButton.getEnabled() ? this.allIndexesButton.getSelection() : false;
		}

		public boolean isIndexSelected() {
			return this.indexButton.getEnabled() ? this.indexButton.getSelection() : false;
		}

		public boolean isNoIndexStats() {
			return this.noIndexStatsButton.getEnabled() ? this.noIndexStatsButton.getSelection() : false;
		}

		public ArrayList getIndexRows() {
			TableItem items[] = this.indexTable.getItems();
			ArrayList<RunstatsDialog.IndexesPanel.IndexRow> rows = new ArrayList<RunstatsDialog.IndexesPanel.IndexRow>(items.length); 
			for (int i = 0; i < items.length; i++) {
				rows.add((RunstatsDialog.IndexesPanel.IndexRow)items[i].getData());
			}

			return rows;
		}

		/**
		 * Builds the index part that follows FOR or AND. For example, SAMPLED and DETAILED with
		 * indexes S.I1 and S.I2 checked gives "SAMPLED DETAILED INDEXES\n\t\tS.I1,\n\t\tS.I2\n".
		 * It returns the sentinel when INDEX is chosen with nothing checked.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			int indent = 1;

			if (!isNoIndexStats()) {
				// SAMPLED can only be true while DETAILED is also enabled and checked, so the
				// output is either DETAILED alone or SAMPLED DETAILED.
				if (isSampled())
					sb.append("SAMPLED ");
				if (isDetailed())
					sb.append("DETAILED ");

				if (isAllIndexes()) {
					sb.append("INDEX ALL ");
				}
				else if (isIndexSelected()) {
					sb.append("INDEXES");
					indent++;

					StringBuffer tsb = new StringBuffer();

					ArrayList rows = getIndexRows();
					Iterator i = rows.iterator();
					while (i.hasNext()) {
						RunstatsDialog.IndexesPanel.IndexRow row = (RunstatsDialog.IndexesPanel.IndexRow)i.next();
						if (row.isSelected()) {
							if (tsb.length() > 0) {
								tsb.append(",\n");
							}
							appendIndent(tsb, indent);
							tsb.append(row.getIndexName());
						}
					}

					indent--;

					if (tsb.length() > 0) {
						sb.append("\n");
						sb.append(tsb);
					}else {
						sb.append("\n");
						appendIndent(sb, indent);
						sb.append(RunstatsDialog.NO_COLUMNS_WARNING);
						return RunstatsDialog.NO_COLUMNS_WARNING;
					}
				}

				// The closing newline puts the access clause that follows on its own line.
				sb.append("\n");
			}

			return sb.toString();
		}
	}

	/**
	 * Tab holding the two access radios; its toString supplies the final clause of every
	 * statement.
	 */
	private class AccessPanel extends Composite {
		private Button writeAccessButton = null;
		private Button readAccessButton = null;


		public AccessPanel(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginTop = 10;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.createControls(this);
		}

		private void createControls(Composite parent) {
			Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			group.setLayout(new GridLayout(1, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			group.setText(Messages2.accessGroupText);

			Composite accessComposite = new Composite(group, SWT.NULL);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			accessComposite.setLayout(gridLayout);

			this.writeAccessButton = new Button(accessComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.writeAccessButton, "BASE_TEXT_FONT");
			// Write access starts selected, so the access clause is never left empty in practice.
			this.writeAccessButton.setSelection(true);
			this.readAccessButton = new Button(accessComposite, SWT.RADIO);
			ResourceFactory.applyFont(this.readAccessButton, "BASE_TEXT_FONT");
			this.writeAccessButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.readAccessButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.writeAccessButton.setText("ALLOW WRITE ACCESS");
			this.readAccessButton.setText("ALLOW READ ACCESS");
		}

		public boolean isReadAccess() {
			return this.readAccessButton.getSelection();
		}

		public boolean isWriteAccess() {
			return this.writeAccessButton.getSelection();
		}

		/**
		 * Always starts with one tab, then the chosen access clause with a trailing space; read is
		 * checked first, so it wins if both report selected.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();

			appendIndent(sb, 1);

			if (isReadAccess()) {
				sb.append("ALLOW READ ACCESS ");
			}
			else if (isWriteAccess()) {
				sb.append("ALLOW WRITE ACCESS ");
			}

			return sb.toString();
		}
	}
}
