/*
 * Shows the rows of a column distribution query in a grid, filled by results that arrive through
 * `receive`. `receive` only handles results from an `IBatisSqlAction`. It reports error or
 * completion status, then hands the result to the viewer. Setting the input calls
 * `DistTableContentProvider.inputChanged`, which builds the columns through `setGridHeader` on the
 * first non-null result. That step also creates the column filter that `receive` then uses to pack
 * the columns. The action is stored before the input is set because `setGridHeader` reads its
 * connection key.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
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
 * カラムの分布情報を表示するコンポジット
 */
public class ExplainDetailDistOfColumnComposite extends Composite implements ISqlActionTarget {
	
	private GridTableViewer distGridViewer;
	private TableGridColumnFilter distColumnInfo = null;
	private ISqlAction action = null;
	
	/** コンストラクタ */
	public ExplainDetailDistOfColumnComposite(Composite parent, int nStyle) {
		super(parent, nStyle);
		// One column with zero margins and horizontal spacing, so the grid fills the whole
		// composite.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		initialize();
	}
	
	/** 初期表示 */
	private void initialize() {
		
		// Multi-selection grid with both scroll bars, which is the only child of this composite.
		distGridViewer = new GridTableViewer(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Registers the viewer with the shared style manager so style changes reach this grid.
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(distGridViewer);
		distGridViewer.setContentProvider(new DistTableContentProvider());
		distGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(distGridViewer.getGrid()));
		// グリッドの設定
		Grid grid = distGridViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		// The row header shows a row number column alongside the data cells.
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		
		// 行のインクリメンタルサーチ機能
		grid.addKeyListener(new AdminGridKeyListener());

        //テーマを適用
		ResourceFactory.applyGridColor(grid);
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		
		// Becomes true only when a usable result was set, so columns are packed only when there is
		// data.
		boolean isPack=false;
		
		// Stored before any input is set, because `setGridHeader` reads its connection key while
		// the viewer processes the new input.
		this.action = action;
		// Objects from any other action type are ignored, and the grid keeps its current content.
		if(action instanceof IBatisSqlAction){
			
			if(object!=null) {
				
				// A non-null object that is not a `SqlResult` is also ignored.
				if(object instanceof SqlResult) 
				{
					SqlResult result = (SqlResult)object;
					if(result.isException()) 
					{
						// The exception is shown in a dialog, and the result is set to null so the
						// grid is cleared below.
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Column_Distribution, result.getException());
						result = null;
					}else if(result.getRows() == null){
						// A result with no row list counts as a failure: a status error is shown
						// and the grid is cleared.
						PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_0);
						result = null;
					}else{
						PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
					}
					if(distGridViewer != null){
						if(result != null){
							isPack=true;
						}
						
						// A non-null input makes the content provider build the columns if the
						// grid has none, which sets `distColumnInfo` before the pack below.
						distGridViewer.setInput(result);
						
						if(isPack){
							// Resizes the columns through the filter created in `setGridHeader`
							// for the first non-null result.
							distColumnInfo.pack(distGridViewer.getGrid());
						}
					}
				}
				
			}else{
				
				if(distGridViewer != null){
					// A null object clears the grid but leaves the existing columns in place.
					distGridViewer.setInput(null);
				}
			}
		}
	}
	/** グリッド表示用コンテンツプロバイダー */
	class DistTableContentProvider implements IStructuredContentProvider {
		
		private StructuredViewer viewer;
		
		public DistTableContentProvider() {
		}
		
		/* (非 Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
			
			// The viewer is captured once, on the first input change, and is later used to build
			// the header.
			if(this.viewer == null) {
				viewer = (StructuredViewer)inputViewer;
			}
			
			// Identity comparison: setting the same result object again does not rebuild anything.
			if (oldInput != newInput) {
				
				ISqlResult result = (ISqlResult) newInput;
				// Columns are built only while the grid has none. Later results reuse the first
				// result's headers, even if their column lists differ.
				if ((result != null) && (((GridTableViewer) viewer).getGrid().getColumnCount() == 0)) {
					
					// Grid ヘッダテーブルの作成
					setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
				}
			}
		}
		
		/* (非 Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			this.viewer = null;
		}
		
		/* (非 Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object parent) {
			// Each element is one row from the result's row list. A null input yields null rather
			// than an empty array.
			ISqlResult result = (ISqlResult) parent;
			if (result != null) {
				List rows = result.getRows();
				return rows.toArray();
			} else {
				return null;
			}
		}
		
	}
	
	/**
	 * Grid のヘッダ情報を生成する。
	 * @param viewer
	 * @param header
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header) {
		
		// Grid に対してテーブル情報を設定
		Grid grid = viewer.getGrid();
		GridColumn column = null;
		// One left-aligned, movable column per header name, in the order of the result's column
		// array.
		for (int i = 0; i < header.length; i++) {
			
			column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		//接続キーの取得
		String connectionKey = action.getConnectionKey();
		//カラムにコンテキストメニューを付与
		distColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainDistColumnList",grid);
		distColumnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, distColumnInfo);
		// Mouse down and up on the header go to one listener tied to the same filter.
		GridHeaderEventListener l = new GridHeaderEventListener(viewer, SWT.DOWN, false, distColumnInfo);
		grid.addListener(SWT.MouseUp, l);
		grid.addListener(SWT.MouseDown, l);
		
		// カラム移動時にフィルタ情報を更新
		GridColumn[] columns = grid.getColumns();
		// Registered after all columns exist, so moving any column updates the filter's state.
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Move, distColumnInfo);
		}
	}
	
	/**
	 * 分布グリッドのビューアを返す。
	 * @return
	 */
	public GridTableViewer getDistGridViewer() {
		return distGridViewer;
	}
}
