/*
 * Builds a panel with a table-name field above a tab folder whose tabs sit at the bottom, and
 * shows one grid tab for each query that returns rows for the entered table. Pressing Enter in the
 * field calls queryTable, which builds schema and name parameters and dispatches one
 * IBatisSqlAction per SqlItem in queries through ThreadDispatcher, naming this view as each
 * action's target. receive stores each outcome in results under the item's name; once results
 * holds as many entries as queries, it creates, refreshes or removes tabs to match. connectionKey
 * and queries must both be set before a search, or queryTable only clears results.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.table;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AssistTableView extends Composite implements ISqlActionTarget {
	/**
	 * Looked up through WorkbenchManager to get the catalog connection, and copied onto every
	 * dispatched action; while it is null, queryTable only clears results.
	 */
	private String connectionKey = null;

	/**
	 * Values are SqlItem entries; iteration order sets dispatch order and the order in which new
	 * tabs are appended, and null values are skipped.
	 */
	private LinkedHashMap queries = null;

	private Text tableNameField = null;

	private CTabFolder tabFolder = null;

	/**
	 * Grid viewers keyed by tab title (the SqlItem name); an entry lives only while its tab is
	 * open, because removeResultTab drops it.
	 */
	private HashMap viewers = new HashMap();

	/**
	 * Outcomes of the current search keyed by SqlItem name: a SqlResult with rows, the exception
	 * of a failed query, or null for an empty one. A null value still counts in size(), which
	 * receive compares with queries.size() to tell when every query has answered.
	 */
	private HashMap results = new HashMap();

	/**
	 * Added only to the grid of a tab titled Column (any case), and only if set before that tab is
	 * created.
	 */
	private MouseListener columnMouseListener = null;

	public AssistTableView(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		setLayout(gridLayout);
		// The search bar is created first so it sits above the tab folder in the one-column
		// layout.
		buildTabFolder(this);
	}

	private void buildTabFolder(Composite parent) {
		createSearchBar(parent);

		tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.BOTTOM);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);

		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		SelectionListener tabSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Gives keyboard focus to the grid of the newly selected tab, so key input goes to
			// that grid.
			public void widgetSelected(SelectionEvent e) {
				CTabItem activeItem = ((CTabFolder) e.getSource()).getSelection();
				Control c = activeItem.getControl();
				c.setFocus();
			}
		};
		tabFolder.addSelectionListener(tabSelectionListener);
	}

	private void createSearchBar(Composite parent) {
		Composite barArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginHeight = 0;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		barArea.setLayout(layout);

		Label label = new Label(barArea, SWT.NONE);
		label.setText("Table Name");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		tableNameField = new Text(barArea, SWT.FLAT | SWT.BORDER);
		GridData tableNameGridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		tableNameGridData.widthHint = 180;
		tableNameField.setLayoutData(tableNameGridData);
		ResourceFactory.applyFont(tableNameField, "BASE_TEXT_FONT");

		KeyAdapter keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				// Enter and keypad Enter share one branch because '\r' falls through; only a press
				// without modifiers searches, and a modified press just breaks out.
				switch (ke.keyCode) {
				case '\r':

				case SWT.KEYPAD_CR:
					if (ke.stateMask == 0) {
						Object src = ke.getSource();
						if (src instanceof Text) {
							// The text is trimmed and upper-cased before searching, e.g. " hr.emp
							// " becomes "HR.EMP".
							String text = ((Text) src).getText().trim();
							if (text != null && text.length() > 0) {
								text = text.toUpperCase();
								queryTable(text);
							}
						}
						return;
					}
					break;
				default:
					super.keyPressed(ke);
				}
			}
		};
		tableNameField.addKeyListener(keyListener);

		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		barArea.setLayoutData(gridData);

	}

	/**
	 * Clears earlier outcomes first so receive counts only replies to this search.
	 */
	public void queryTable(String tableName) {
		results.clear();
		if (tableName != null && tableName.length() > 0) {
			if (connectionKey != null && queries != null) {
				ICatalogConnectionInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
				// Splits on literal dots: "HR.EMP" gives __SCHEMA__=HR and __NAME__=EMP, "EMP"
				// gives only __NAME__, and "A.B.C" uses A and B and ignores C.
				String[] tokens = tableName.split("[.]");
				HashMap params = new HashMap();
				if (tokens.length >= 2) {
					params.put("__SCHEMA__", tokens[0]);
					params.put("__NAME__", tokens[1]);
				} else {
					params.put("__NAME__", tokens[0]);
				}

				try {
					// One session and one params map are shared by every action of this search.
					SqlMapSession session = connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection());
					Iterator it = queries.keySet().iterator();
					while (it.hasNext()) {
						String database = (String) it.next();
						SqlItem item = (SqlItem) queries.get(database);
						if (item != null) {
							final IBatisSqlAction activeSql = new IBatisSqlAction();
							activeSql.setConnectionKey(connectionKey);
							activeSql.setSqlMapSession(session);
							// The action text is the SqlItem name, which receive uses as the key
							// for results and tabs.
							activeSql.setText(item.getName());
							activeSql.setSqlId(item.getSqlId());
							activeSql.setParameterMap(params);
							activeSql.setTarget(this);
							try {
								// A dispatch failure is only printed, and the loop moves on to the
								// next item.
								ThreadDispatcher.async(activeSql, "SQLAdviceTable");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// If getting the session or dispatching fails, an error dialog is shown; the
					// field text is still set afterwards.
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.errorDialogTitle, Messages2.errorDialogMessage, ex);
				}

				// Writes the name back so a call made from code also shows the searched name in
				// the field.
				tableNameField.setText(tableName);
			}
		}
	}

	/**
	 * Called for a dispatched action; other action or result types are not recorded, but the
	 * completion check below still runs.
	 */
	public void receive(ISqlAction action, Object result) {
		if ((action instanceof IBatisSqlAction) && (result instanceof SqlResult)) {
			IBatisSqlAction sqlAction = (IBatisSqlAction) action;
			SqlResult sqlResult = (SqlResult) result;
			String resultText = sqlAction.getText();
			// A failed query's tab is removed at once, before the other queries finish.
			if (sqlResult.isException()) {
				results.put(resultText, sqlResult.getException());
				removeResultTab(resultText);
				sqlResult.getException().printStackTrace();
			} else {
				List rows = sqlResult.getRows();
				// A result with rows is kept; an empty result is stored as null so its tab is
				// removed once all queries have answered.
				if (rows != null && rows.size() > 0) {
					results.put(resultText, sqlResult);
				} else {
					results.put(resultText, null);
				}
			}
		}

		// Example: with three queries, tabs change only on the third reply; the first two replies
		// only fill results.
		if (results.size() == queries.size()) {
			Iterator queryIt = queries.keySet().iterator();
			while (queryIt.hasNext()) {
				String queryKey = (String) queryIt.next();
				SqlItem item = (SqlItem) queries.get(queryKey);
				if (item != null) {
					Object resultObj = results.get(item.getName());

					if (resultObj != null && resultObj instanceof SqlResult) {
						// An open tab keeps its grid and only gets new input; RowContentProvider
						// adds columns only on the first input, so the headers stay those of the
						// first result shown.
						GridTableViewer resultViewer = (GridTableViewer) viewers.get(item.getName());
						if (resultViewer != null) {
							resultViewer.setInput(resultObj);
						} else {

							addResultTab(item.getName(), (SqlResult) resultObj);
						}

					} else {
						// Covers failed and empty queries; nothing happens if no tab has that
						// title.
						removeResultTab(item.getName());
					}

				}
			}
			// Selects the first tab, which may be an older tab and not the first query, since new
			// tabs are appended at the end.
			if (tabFolder.getItemCount() > 0) {
				tabFolder.setSelection(0);
			}
		}
	}

	/**
	 * Matches the exact tab title and stops at the first match; disposing the item also disposes
	 * its grid through the listener added in addResultTab.
	 */
	private void removeResultTab(String resultText) {
		CTabItem items[] = tabFolder.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equals(resultText)) {
				viewers.remove(resultText);
				items[i].dispose();
				break;
			}
		}
	}

	private void addResultTab(final String textKey, ISqlResult sqlResult) {

		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(textKey);
		item.setToolTipText(textKey);

		// Disposes the tab's grid together with the tab, so a removed tab leaves no grid behind in
		// the folder.
		final DisposeListener disposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Control c = ((CTabItem) e.getSource()).getControl();
				c.dispose();
			}
		};
		item.addDisposeListener(disposeListener);

		GridTableViewer viewer = createViewer(tabFolder);
		viewers.put(textKey, viewer);
		// setInput must come before packColumns: the first input makes RowContentProvider create
		// the columns, and packing then sizes them to the rows just loaded.
		viewer.setInput(sqlResult);
		packColumns(viewer.getGrid());
		item.setControl(viewer.getGrid());

		if (textKey.equalsIgnoreCase("Column") && columnMouseListener != null) {
			viewer.getControl().addMouseListener(columnMouseListener);
		}
	}

	private GridTableViewer createViewer(Composite parent) {
		GridTableViewer viewer = createGridViewer(parent);

		viewer.setContentProvider(new RowContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getControl()));
		return viewer;
	}

	private GridTableViewer createGridViewer(Composite parent) {
		Grid grid = new Grid(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setCellSelectionEnabled(true);

		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");


		return new GridTableViewer(grid);
	}

	/**
	 * Sizes each column to its content; a grid without columns is left unchanged.
	 */
	public void packColumns(Grid grid) {
		int columnCount = grid.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			GridColumn column = grid.getColumn(i);
			column.pack();
		}
	}

	private class RowContentProvider implements IPropertyChangeListener, IStructuredContentProvider {

		private StructuredViewer viewer;

		public RowContentProvider() {
		}

		/**
		 * Keeps the first viewer it is attached to. Columns are built only when the input changes
		 * from null to a result; a change from one result to another keeps the existing columns.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}
			if (oldInput != newInput) {
				if (oldInput == null) {
					ISqlResult sqlResult = (ISqlResult) newInput;
					addGridColumns(this.viewer, sqlResult.getColumnsArray());
				}
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * Each row of the result becomes one grid item, in list order.
		 */
		public Object[] getElements(Object inputElement) {
			ISqlResult sqlResult = (ISqlResult) inputElement;
			return sqlResult.getRows().toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
			viewer.getControl();

		}

	}

	private void addGridColumns(StructuredViewer viewer, String[] columnNames) {

		// One listener handles both mouse down and mouse up on the grid, and each call adds
		// another one.
		GridHeaderEventListener headerListener = new GridHeaderEventListener((AbstractTableViewer) viewer, SWT.DOWN, false);
		Grid grid = ((GridTableViewer) viewer).getGrid();
		grid.addListener(SWT.MouseUp, headerListener);
		grid.addListener(SWT.MouseDown, headerListener);

		// One left-aligned, resizable column per name, in array order, each with its own
		// DSGridCellRenderer.
		for (int i = 0; i < columnNames.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			DSGridCellRenderer renderer = new DSGridCellRenderer();
			column.setCellRenderer(renderer);
			String colText = columnNames[i];
			column.setText(colText);
			column.setResizeable(true);
		}
	}

	/**
	 * The map is cleared after the widgets are disposed so it holds no references to disposed
	 * grids.
	 */
	public void dispose() {
		super.dispose();
		viewers.clear();
	}

	public MouseListener getColumnMouseListener() {
		return columnMouseListener;
	}

	public void setColumnMouseListener(MouseListener columnMouseListener) {
		this.columnMouseListener = columnMouseListener;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public LinkedHashMap getQueries() {
		return queries;
	}

	public void setQueries(LinkedHashMap queries) {
		this.queries = queries;
	}
}
