/*
 * Displays the rows of an SQL result in a Nebula grid that fills this single-column composite. The
 * constructor builds the viewer with its content and label providers. The columns and the
 * per-connection column filter are created later, when the first non-null result reaches the
 * content provider's inputChanged. receive stores the action before setting the input, because
 * column creation reads the connection key from it, and then packs the filter once a result with
 * rows is shown. Error results and results without rows raise a dialog or status warning and clear
 * the grid instead.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Gridビュー(ORACLE用の分析結果表示のGrid)
 * 
 */
public class ExplainDistGridComposite extends Composite implements ISqlActionTarget {
	private GridTableViewer viewer;
	/**
	 * Stays null until createColumns runs; receive only calls pack on it after a non-null input,
	 * and that input has by then created the columns and this filter.
	 */
	private TableGridColumnFilter columnFilter = null;
	/**
	 * Last action passed to receive; createColumns prefixes the column filter key with its
	 * connection key.
	 */
	private ISqlAction sqlAction = null;

	public ExplainDistGridComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		initGrid();
	}

	/**
	 * Creates the viewer with multi-selection and both scrollbars, registers it for preference
	 * updates, and makes the grid fill the composite with cell selection, row headers and copy-key
	 * handling; no columns exist yet.
	 */
	private void initGrid() {

		// viewerの生成
		viewer = new GridTableViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		// 設定登録
		OptionManager.getInstance().getPreferenceListener().register(viewer);

		// ContentProvider
		viewer.setContentProvider(new ResultContentProvider());

		// LabelProvider
		viewer.setLabelProvider(new GridCellLabelProvider(viewer.getGrid()));

		// GridTable
		Grid gridTable = viewer.getGrid();
		GridData resultLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridTable.setLayoutData(resultLayoutData);

		gridTable.setLinesVisible(true);
		gridTable.setHeaderVisible(true);

		gridTable.setRowHeaderVisible(true);
		gridTable.setCellSelectionEnabled(true);

		gridTable.addKeyListener(new GridCopyKeyListener());

		// Gridの色
		ResourceFactory.applyGridColor(gridTable);
	}

	/**
	 * Adds one left-aligned, movable column per name in array order, then fetches the column
	 * filter keyed by connection key plus a fixed suffix and hooks it to key, header-click and
	 * column-move events. It runs only while the grid has no columns, so the first result decides
	 * the column set.
	 */
	private void createColumns(GridTableViewer aViewer, String[] columnArray) {
		final Grid grid = aViewer.getGrid();
		for (int i = 0; i < columnArray.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(columnArray[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}

		WorkbenchManager.getInstance();

		// 接続名取得
		String connectionName = this.sqlAction.getConnectionKey();

		// ColumnFilter登録
		columnFilter = PluginInstance.getInstance()
				.getColumnFilter(connectionName + "ExplainDistColumnListORA", grid);

		// ColumnFilter適用
		columnFilter.apply(grid);

		// ColumnFilter登録 Keyイベント
		grid.addListener(SWT.KeyUp, columnFilter);

		// Grid(グリッド)ヘッダークリックイベント処理クラス
		GridHeaderEventListener gridHeaderEventListener = new GridHeaderEventListener(
				aViewer, SWT.DOWN, false, columnFilter);

		// ColumnFilter登録 ソート
		grid.addListener(SWT.MouseUp, gridHeaderEventListener);
		grid.addListener(SWT.MouseDown, gridHeaderEventListener);

		// Read back after creation so that every column just added gets the move listener that
		// keeps the filter in step with column order.
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			// ColumnFilter登録 Column移動イベント
			columns[i].addListener(SWT.Move, columnFilter);
		}
	}

	public GridTableViewer getGridViewer() {

		return this.viewer;
	}

	/**
	 * SQL結果の表示
	 * 
	 * Gridにデータを表示します。カラムの追加を行います。
	 */
	@Override
	public void receive(ISqlAction action, Object result) {
		// True only when a result with rows is set, so the filter is packed just for shown data.
		boolean flag = false;
		// Must come before setInput, which runs inputChanged and may reach createColumns.
		this.sqlAction = action;
		// Other action types are ignored and the grid keeps its current content.
		if (action instanceof IBatisSqlAction) {
			if (result != null && result instanceof SqlResult) {
				SqlResult sqlResult = (SqlResult) result;
				if (sqlResult.isException()) {
					MessageDialog.openError(this.getShell(), Messages2.ERROR_DIALOG_TITLE, Messages2.SQL_RESULT_ERROR_MESSAGE, sqlResult.getException());
					sqlResult = null;
				} else {
					// A null row list is also turned into a null input, since getElements would
					// otherwise call toArray on it.
					if (sqlResult.getRows() == null) {
						WorkbenchManager.getInstance().showStatusWarning(
								Messages2.NO_RESULT_ROWS_MESSAGE);
						sqlResult = null;
					} else {
						WorkbenchManager.getInstance().showStatusMessage(
								Messages2.RESULT_ROWS_MESSAGE);
					}
				}
				// Viewerにセット
				if (viewer != null) {
					if(sqlResult != null){
						flag = true;
					}
					// 直近セットしておく
					viewer.setInput(sqlResult);
					if(flag){
						columnFilter.pack(viewer.getGrid());
					}
				}

			} else {
				// A null or non-SqlResult result clears the grid without any message.
				if (viewer != null) {
					viewer.setInput(null);
				}
			}
		}
	}


	/**
	 * Supplies the result rows as grid elements and builds the columns from the first non-null
	 * input.
	 */
	class ResultContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			if (this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}

			if (oldInput != newInput) {
				ISqlResult result = (ISqlResult) newInput;

				if (result != null) {
					// Columns are built only when none exist; for example, a second result with
					// other column names still uses the first set.
					if (((GridTableViewer) this.viewer).getGrid().getColumnCount() == 0) {
						createColumns((GridTableViewer) this.viewer, result.getColumnsArray());
					}
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// A null input yields null rather than an empty array.
			ISqlResult result = (ISqlResult) inputElement;
			if (result != null) {
				return result.getRows().toArray();
			} else {
				return null;
			}
		}
	}

}
