/*
 * Shows a modal dialog that lists the SQL statements recorded in the history for one connection.
 * The user can filter them by SQL text and preview a selected statement in a syntax-highlighted
 * viewer, and the caller reads that preview text back. setConnectionKey must be called before the
 * dialog is opened, because configureShell builds the title from that connection's info and
 * createDialogArea loads the history rows for that key. inputSQLHistoryInfo fills the history grid
 * and sqlOriginDictionary, which maps each SQL_HASH to its SQL text. FindListener and
 * widgetSelected both read that dictionary: the first to keep only matching rows, the second to
 * show the selected row's SQL and store it as selectedText, which getText returns.
 */
package org.zendarex.angelus.product.functions.sub.sqlHistory.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQLManager;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.SqlStyledTextKeyManager;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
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
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SQLHistoryDialog extends Dialog implements SelectionListener , ISqlActionTarget {

	private GridTableViewer sqlHistoryInfoViewer;
	private GridTableViewer sqlGetterInfoViewer;
	private StyledText styledText;
	/**
	 * Text last shown in the preview, either a statement or the not-found message; it stays empty
	 * until a grid row is selected, and getText hands it to the caller after the dialog closes.
	 */
	private String selectedText = "";
	/**
	 * Column captions for the history grid; widgetSelected reads index 3 of a row's data as the
	 * hash, which matches SQL_HASH's position here.
	 */
	private String[] historyHeader = { "LOCATION", "EXECUTE_TIME", "ELAPSED_TIME", "SQL_HASH" };
	private String[] sqlGetterHeader = { "STMT_ID" , "BUZ_ID", "SQL_DESC" };

	/**
	 * Selects both the history data and the connection info shown in the title, so it has to be
	 * set before the shell is created.
	 */
	private String connectionKey = null;
	/**
	 * Maps SQL_HASH to the SQL text of that statement; built by inputSQLHistoryInfo and read by
	 * the filter and by row selection.
	 */
	private LinkedHashMap sqlOriginDictionary = null;

	private LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();

	public SQLHistoryDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal, so the parent window is blocked while this is open; the shell can also be
		// maximized and resized.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	/**
	 * Builds the find box above a sash that splits the history tabs from the SQL preview. The
	 * history viewer must exist before inputSQLHistoryInfo fills it, and columns are packed only
	 * after the rows are in, so widths fit the data.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		Group groupFind = new Group(container, SWT.NONE);
		ResourceFactory.applyFont(groupFind, "BASE_TEXT_FONT");
		groupFind.setText(NLS_Constants.GROUP_Find);
		GridLayout layout = new GridLayout(2, false);
		groupFind.setLayout(layout);
		groupFind.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false));

		Text input = new Text(groupFind, SWT.BORDER);
		ResourceFactory.applyFont(input, "BASE_TEXT_FONT");
		GridData gdInput = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gdInput.widthHint = 300;
		input.setLayoutData(gdInput);
		// Each keystroke in the find box refilters the history grid through FindListener.
		input.addModifyListener(new FindListener());
		Label lbCount = new Label(groupFind, SWT.NONE);
		ResourceFactory.applyFont(lbCount, "BASE_TEXT_FONT");
		lbCount.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		SashForm sashForm = new SashForm(container , SWT.NONE);
		// This single zero-margin layout is shared by the sash and both groups inside it, so
		// neither pane adds padding of its own.
		GridLayout layout3 = new GridLayout(2, false);
		layout3.horizontalSpacing= 0;
		layout3.verticalSpacing= 0;
		layout3.marginTop= 0;
		layout3.marginBottom= 0;
		layout3.marginLeft= 0;
		layout3.marginRight= 0;
		layout3.marginHeight= 0;
		layout3.marginWidth= 0;

		sashForm.setLayout(layout3);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Group composite = new Group(sashForm , SWT.NONE);
		ResourceFactory.applyFont(composite, "BASE_TEXT_FONT");
		composite.setLayout(layout3);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		composite.setText(NLS_Constants.GROUP_SQL_Information);

		this.createTabFolder(composite);

		Group compositeText = new Group(sashForm , SWT.NONE);
		ResourceFactory.applyFont(compositeText, "BASE_TEXT_FONT");
		compositeText.setLayout(layout3);
		compositeText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		compositeText.setText("SQL");

		final InputTextViewer sourceViewer = new InputTextViewer(compositeText, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The scanner splits the document into comment and content partitions by these two type
		// names, so each can be styled differently.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
				new String[] {"__sql_comment", "__sql_content"});
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		this.styledText = sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);

		SqlStyledTextKeyManager keyBindManager = new SqlStyledTextKeyManager();
		keyBindManager.setStyledText(styledText);

		OptionsInstance options = OptionsInstance.getInstance();
		options.getResourceStyleManager().addText(this.styledText);
		ResourceFactory.applyInputColor(this.styledText);

		// Left history pane gets 55 percent of the width and the SQL preview 45.
		sashForm.setWeights(new int[] { 55,45 });

		inputSQLHistoryInfo();

		this.packColumns(this.sqlHistoryInfoViewer.getGrid());

		ResourceFactory.applyThemeCompositeColor(parent);

		return container;
	}
	/**
	 * Filters the history grid by substring on the full SQL text. The unfiltered result is
	 * captured from the viewer on the first edit, before any filtered input replaces it, so later
	 * edits always filter the original rows and clearing the box restores them. If the history was
	 * empty, the captured input is null: typing then changes nothing, and clearing sets the input
	 * back to null.
	 */
	private class FindListener implements ModifyListener{

		private SqlResult sqlHistoryInfoViewerInput;
		private SqlResult sqlHistoryInfoRunnerViewerInput;
		private SqlResult sqlHistoryInfoExplainViewerInput;
		private SqlResult sqlHistoryInfoTimerSQLViewerInput;
		private SqlResult sqlHistoryInfoQueryViewViewerInput;

		public void modifyText(ModifyEvent e) {
			if (this.sqlHistoryInfoViewerInput == null) {
				this.sqlHistoryInfoViewerInput = (SqlResult) sqlHistoryInfoViewer.getInput();
			}
			Object source = e.getSource();
			if (source instanceof Text) {
				Text text = (Text) source;
				// The text is trimmed first, so a box holding only spaces counts as empty and
				// restores the full list.
				String str = text.getText().trim();
				if (str.trim().length() > 0) {
					SqlResult newResult = null;
					if (this.sqlHistoryInfoViewerInput != null) {
						newResult = makeNewSqlResult(this.sqlHistoryInfoViewerInput, str);
						sqlHistoryInfoViewer.setInput(newResult);
					}
				} else {
					sqlHistoryInfoViewer.setInput(this.sqlHistoryInfoViewerInput);
				}
			}
		}

		/**
		 * Keeps a row only if the SQL stored under its SQL_HASH contains the typed text, ignoring
		 * case. For example, typing "from emp" keeps a row whose SQL is "SELECT * FROM EMP". Rows
		 * whose hash maps to no SQL are always dropped. Matching rows keep their order, and the
		 * original result is not changed.
		 */
		private SqlResult makeNewSqlResult(SqlResult originInput, String str) {
			List rows = (List) originInput.getData();
			List newRows = new ArrayList();
			for (int i = 0; i < rows.size(); i++) {
				HashMap row = (HashMap) rows.get(i);
				String sqlHash = (String) row.get("SQL_HASH");
				String sql = (String) sqlOriginDictionary.get(sqlHash);
				if (sql != null && sql.toUpperCase().contains(str.toUpperCase())) {
					newRows.add(row);
				}
			}
			SqlResult newResult = new SqlResult();
			newResult.setData(newRows);
			return newResult;
		}
	}

	/**
	 * Creates the tab folder with a single history tab; the viewer's grid becomes the tab's
	 * control, so it is disposed along with the tab item.
	 */
	private void createTabFolder(Composite composite) {

		CTabFolder tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.TOP | SWT.FLAT);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		CTabItem tabHistoryInfo = null;

		tabHistoryInfo = createTabItem(tabFolder);
		tabHistoryInfo.setText(NLS_Constants.LABEL_SQL_HISTORY);
		this.sqlHistoryInfoViewer = createViewer(tabFolder, historyHeader);
		tabHistoryInfo.setControl(this.sqlHistoryInfoViewer.getControl());

		tabFolder.setSelection(0);
	}

	/**
	 * Callback for an SQL action result. A result carrying an exception shows an error dialog. A
	 * result with at least one row is shown in sqlGetterInfoViewer, and its columns are packed. A
	 * result with no rows, or a null row list, shows a no-data message. Results that are not a
	 * SqlResult are ignored.
	 */
	public void receive(ISqlAction action, Object results) {
		if (results instanceof SqlResult) {
			SqlResult result = (SqlResult) results;
			if (result.getException() != null) {
				MessageDialog.openError(
						this.getShell(),
						NLS_Constants.LABEL_Error,
						NLS_Constants.MESSAGE_Not_Received_SQL_Info,
						result.getException());
			}
			else if (result.getRows() != null && result.getRows().size() > 0) {
				this.sqlGetterInfoViewer.setInput(result);
				this.packColumns(this.sqlGetterInfoViewer.getGrid());
			} else {
				MessageDialog.openInformation(
						this.getShell(),
						NLS_Constants.DIALOG_Information,
						NLS_Constants.TEXT_DATANOTFOUND);
			}
		}
	}

	/**
	 * Builds a multi-select, row-selection grid viewer with one column per caption. The dialog is
	 * registered as its selection listener, so clicking a row fills the preview.
	 */
	private GridTableViewer createViewer(Composite parent, String[] colArray) {

		GridTableViewer v = new GridTableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		OptionsInstance.getInstance().getResourceStyleManager().addViewer(v);

		v.getGrid().setRowHeaderVisible(true);
		this.createSQLHistoryListColumns(v, colArray);

		v.setContentProvider(new TableContentProvider());
		v.setLabelProvider(new DSGridTableLabelProvider(v.getGrid()));

		Grid grid = v.getGrid();
		grid.addSelectionListener(this);
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		// Selection fires before the double-click, so selectedText is already set when OK closes
		// the dialog and the caller reads getText.
		grid.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				buttonPressed(IDialogConstants.OK_ID);
			}
		});
		grid.addKeyListener(new AdminGridKeyListener());

		// Apply Color Resources
		ResourceFactory.applyGridColor(grid);

		return v;
	}

	private CTabItem createTabItem(CTabFolder folder) {

		CTabItem item = new CTabItem(folder, SWT.TOP);
		// Disposes the control attached to the tab when the tab itself is disposed, unless it is
		// already gone.
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control c = item.getControl();
				if (c != null && !c.isDisposed()) {
					c.dispose();
				}

			}
		});
		return item;
	}

	/**
	 * Reads this connection's history map, walks it in reverse insertion order, and collects every
	 * row for the grid. The same pass fills sqlOriginDictionary. If the history has no rows, the
	 * viewer is given no input.
	 */
	private void inputSQLHistoryInfo() {

		sqlOriginDictionary = new LinkedHashMap();
		List sqlHistoryList = new ArrayList();

		List sqlHistoryRunnerList = new ArrayList();
		List sqlHistoryExplainList = new ArrayList();
		List sqlHistoryTimerSQLList = new ArrayList();
		List sqlHistoryQueryViewList = new ArrayList();

		HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
		HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(this.connectionKey);

		LinkedHashMap sqlHistoryData = sqlHistory.getData();

		Object[] keyArr = sqlHistoryData.keySet().toArray();

		// newest entries first
		for (int i = keyArr.length-1; i >= 0; i--) {

			LinkedHashMap row = (LinkedHashMap) sqlHistoryData.get(keyArr[i]);

			sqlHistoryList.add(row);

			// Rows are also sorted by where they were run; these per-location lists are filled but
			// only sqlHistoryList reaches a viewer.
			if (row.get("LOCATION").equals(NLS_Constants.TOOLTIP_SQL_ITERATOR)) {
				sqlHistoryTimerSQLList.add(row);
			}
			else if (row.get("LOCATION").equals(NLS_Constants.TOOLTIP_SQL_WORKSPACE)) {
				sqlHistoryQueryViewList.add(row);
			}

			Object hash = row.get("SQL_HASH");
			Object sql = row.get("SQL_ORIGIN");

			// The first SQL seen for a hash is kept, unless it was null, in which case a later
			// non-null SQL replaces it. For example, if hash H appears in iteration order with
			// null, then "A", then "B", the stored value ends as "A".
			if (!sqlOriginDictionary.containsKey(hash)) {
				sqlOriginDictionary.put(hash, sql);
			} else {
				if (sqlOriginDictionary.get(hash) == null && sql != null) {
					sqlOriginDictionary.put(hash, sql);
				}
			}
		}

		if (sqlHistoryList.size() != 0) {
			SqlResult historyResult = new SqlResult();
			historyResult.setData(sqlHistoryList);
			this.sqlHistoryInfoViewer.setInput(historyResult);
		}
	}

	private void packColumns(Grid grid) {
		GridUtils.packColumns(grid);
	}

	/**
	 * Adds centered, resizable, fixed-position columns with the custom renderers. Each is packed
	 * to its caption, and the header listener handles mouse up and down on the header.
	 */
	private void createSQLHistoryListColumns(GridTableViewer v, String[] colArray) {
		Grid parent = v.getGrid();

		List<GridColumn> columns = new ArrayList<GridColumn>();
		GridColumn column = null;

		// Advanced header info
		GridHeaderEventListener listener = new GridHeaderEventListener(v, SWT.DOWN, false);
		parent.addListener(SWT.MouseUp, listener);
		parent.addListener(SWT.MouseDown, listener);

		for (int i = 0;i < colArray.length; i++) {
			column = new GridColumn(parent,SWT.CENTER);
			column.setText(colArray[i]);
			column.setResizeable(true);
			column.setMoveable(false);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			column.pack();

			columns.add(column);
		}
	}

	/**
	 * Supplies a result's rows as grid elements. On the first input it builds columns from the
	 * result only when the grid has none. Viewers made by createViewer already have their columns,
	 * so this adds none for them.
	 */
	private class TableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		private StructuredViewer viewer;
		public TableContentProvider() {}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {

			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
			if (oldInput != newInput) {
				if (oldInput == null) {

					ISqlResult result = (ISqlResult) newInput;
					if (((Grid)viewer.getControl()).getColumnCount() == 0 ) {
						this.setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
					}
				}
			}
		}

		private void setGridHeader(GridTableViewer viewer,Object[] header) {
			Grid grid = viewer.getGrid();

            // Advanced header info
			GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
			grid.addListener(SWT.MouseUp, listener);
			grid.addListener(SWT.MouseDown, listener);

			for (int i = 0; i < header.length; i++) {
				GridColumn column = new GridColumn(grid,SWT.LEFT);
				column.setText((String) header[i]);
				column.setMoveable(true);
				column.setHeaderRenderer(new DSGridHeaderRenderer());
				column.setCellRenderer(new DSGridCellRenderer());

				// The last column from the result is created but hidden.
				if (i == header.length - 1) {
					column.setVisible(false);
				}
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * With null input the grid gets no elements; otherwise every row of the result is returned
		 * in order.
		 */
		public Object[] getElements(Object arg) {
			if (arg != null) {
				ISqlResult info = (ISqlResult) arg;
				List rows = info.getRows();
				return rows.toArray();
			}
			return null;
		}
		public void propertyChange(PropertyChangeEvent event) {}
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Fills the SQL preview from the selected row of whichever grid fired the event. The first
	 * branch runs only when sqlGetterInfoViewer exists and its grid is the source; any other grid
	 * is treated as the history grid.
	 */
	public void widgetSelected(SelectionEvent e) {

		if((this.sqlGetterInfoViewer != null && this.sqlGetterInfoViewer.getGrid() != null)
				&& e.getSource().equals(this.sqlGetterInfoViewer.getGrid())){

			Grid grid = (Grid) e.getSource();
			GridItem[] gridItem = grid.getSelection();

			List selectionList = (List) gridItem[0].getData();

			// The statement text is the last value of the row; the first three values are the id,
			// business id and description written as comment lines above it.
			String sql = selectionList.get(selectionList.size()-1).toString();

			if (sql != null) {
				String stmt_id = "--STMT_ID  : " + selectionList.get(0) + "\n" ;
				String buz_id = "--BUZ_ID   : " + selectionList.get(1) + "\n" ;
				String sql_desc = "--SQL_DESC : " + selectionList.get(2) + "\n" ;
				// Replaces ${...} placeholders with ?. The match is greedy within a line, so
				// "a=${x} and b=${y}" on one line becomes "a=?", while placeholders on separate
				// lines each become ?.
				sql = sql.replaceAll("\\$\\{.*\\}", "\\?");
				sql = SQLRealigner.realign(sql);
				sql = stmt_id + buz_id + sql_desc + sql ;
				styledText.setText(sql);
				selectedText = sql;
			}
			else {
				String text = NLS_Constants.TEXT_SQLNotFound;
				styledText.setText(text);
				selectedText = text;
			}
		} else if(e.getSource() instanceof Grid) {

			Grid grid = (Grid) e.getSource();
			GridItem[] gridItem = grid.getSelection();
			// A selection event with nothing selected leaves the preview and selectedText as they
			// were.
			if (gridItem.length == 0) {
				return;
			}
			List selectionList = (List) gridItem[0].getData();
			// Index 3 is the SQL_HASH value, which is the key into sqlOriginDictionary.
			String sqlHash = selectionList.get(3).toString();
			String sql = (String) sqlOriginDictionary.get(sqlHash);
			if (sql != null) {
				styledText.setText(sql);
				selectedText = sql;
			}
			else {
				String text = NLS_Constants.TEXT_SQLNotFound;
				styledText.setText(text);
				selectedText = text;
			}
		}
	}

	public String getText(){
		return selectedText;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK
		createButton(parent, IDialogConstants.OK_ID,NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID,NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Titles the shell with the history label and the connection's address, port, database and
	 * user, and fixes a 750x450 size that is also the minimum. It then centers the shell on its
	 * parent: with the parent at (100,50) and size 1200x800, the dialog is placed at
	 * x=100+(600-375)=325 and y=50+(400-225)=225.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		Point thisSize = new Point(750,450);

		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		newShell.setText(NLS_Constants.LABEL_SQL_HISTORY + " (" + connInfo.getIpAddress() + ":" + connInfo.getPort() + "/" + connInfo.getDatabase() + "/" + connInfo.getUser() +")");
		newShell.setSize(thisSize);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX = parentPoint.x + (parentSize.x/2 - thisSize.x/2);
		int newLocationY = parentPoint.y + (parentSize.y/2 - thisSize.y/2);

		newShell.setLocation(newLocationX, newLocationY);
	}
}
