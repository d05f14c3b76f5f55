/*
 * Shows a query result in a grid whose columns are built from the first non-null result the viewer
 * receives. receive stores the action, checks the SqlResult for an exception or missing rows, and
 * hands the result, or null, to the viewer. The viewer then calls
 * DistContentProvider.inputChanged, which builds columns through createColumns only while the grid
 * has none. createColumns reads the connection key from the stored action, so receive must store
 * the action before it calls setInput. The column filter created there is the one packed after a
 * successful load.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import org.zendarex.angelus.product.Messages;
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

public class ExplainDistComposite extends Composite implements ISqlActionTarget {
	
	/*==============================================================================================================
	 * Nested classes declaration
	 *============================================================================================================*/
	
	/**<p>
	 * 数据库分布表格的IStructuredContentProvider实现类
	 * </p>
	 * <p>
	 * Class名称: ExplainDistComposite$DistContentProvider
	 * </p>
	 * <p>
	 * Description: 数据库分布表格的IStructuredContentProvider实现类, 为tableViewer提供数据
	 * </p>
	 */
	class DistContentProvider implements IStructuredContentProvider {

		/**
		 * Captured from the first inputChanged call and cleared by dispose; later calls keep the
		 * viewer captured first.
		 */
		private StructuredViewer viewer;
		
		public DistContentProvider(){}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}
			
			// Identity comparison: setting the same result object again does no column work.
			// Because columns are added only while the grid has zero, headers come from the first
			// non-null result and later results are shown under them.
			if(oldInput != newInput) {
				ISqlResult result = (ISqlResult) newInput;
				
				if( result != null &&
				   ((GridTableViewer)this.viewer).getGrid().getColumnCount() == 0) {
					createColumns((GridTableViewer)this.viewer, result.getColumnsArray());
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			ISqlResult sqlResult = (ISqlResult) inputElement;
			if(sqlResult != null) {
				// Each element of the result's row list becomes one grid row.
				return sqlResult.getRows().toArray();
			}
			
			// A null input yields null here, not an empty array.
			return null;
		}
		
	}
	
	/*==============================================================================================================
	 * Instance fields declaration
	 *============================================================================================================*/
	
	/**
	 * 显示分布信息的表格视图
	 */
	private GridTableViewer gridViewer;
	
	/**
	 * 列过滤器
	 */
	private TableGridColumnFilter columnFilter = null;

	/**
	 * 最近一次接收的SQL Action
	 */
	private ISqlAction sqlAction = null;
	
	/*==============================================================================================================
	 * Constructors declaration
	 *============================================================================================================*/
	
	public ExplainDistComposite(Composite parent, int style) {
		// The layout below has one column, zero margins and 2 pixels of vertical spacing, so the
		// grid fills the composite edge to edge.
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
		setLayout(layout);
		
		createContents();
	}
	
	/*==============================================================================================================
	 * Instance methods declaration
	 *============================================================================================================*/

	/**<p>
	 * 创建界面内容
	 * </p>
	 * <p>
	 * Method名称: createContents
	 * </p>
	 *
	 */
	private void createContents() {
		// MULTI allows several rows to be selected; the scroll bars handle results wider or longer
		// than the view.
		gridViewer = new GridTableViewer(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			
			//新增监听偏好设置修改后的更新UI效果
			OptionManager.getInstance().getPreferenceListener().register(gridViewer);
			
			//新增ContentProvider
			gridViewer.setContentProvider(new DistContentProvider());
			
			//新增LabelProvider
			gridViewer.setLabelProvider(new GridCellLabelProvider(gridViewer.getGrid()));
			
			//设置数据区域和列头区域可见
			Grid grid = gridViewer.getGrid();
			grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			grid.setLinesVisible(true);
			grid.setHeaderVisible(true);
			grid.setRowHeaderVisible(true);
			// Cell selection lets single cells be selected as well as whole rows, which is what
			// the copy key listener added next acts on.
			grid.setCellSelectionEnabled(true);
			grid.addKeyListener(new GridCopyKeyListener());
			
			//应用表格颜色
			ResourceFactory.applyGridColor(grid);
	}
	
	@Override
	public void receive(ISqlAction sqlAction, Object returnObj) {
		// Stored before anything else because setInput below can reach createColumns, which reads
		// the connection key from this field.
		this.sqlAction = sqlAction;
		boolean containsData = false;
		// Only results of IBatisSqlAction are shown; any other action just replaces the stored
		// action and leaves the grid unchanged.
		if(sqlAction instanceof IBatisSqlAction) {
			if(returnObj != null) {
				// A non-null return object that is not a SqlResult is ignored and the grid keeps
				// its current input.
				if(returnObj instanceof SqlResult) {
					SqlResult result = (SqlResult) returnObj;
					// On an exception the error dialog is shown and result is set to null, so the
					// grid is cleared below instead of showing stale rows.
					if(result.isException()) {
						MessageDialog.openError(getShell(),
												Messages.errorDialogTitle,
												Messages.distQueryError,
												result.getException());
						result = null;
					}else if(result.getRows() == null) {
						WorkbenchManager.getInstance().setStatusErrorMessage(Messages.distNoResult);
						result = null;
					}else {
						containsData = true;
						WorkbenchManager.getInstance().setStatusMessage(Messages.querySucceeded);
					}

					if(gridViewer != null) {
						gridViewer.setInput(result);
						if(containsData) {
							// The filter is packed only after real data arrives. It exists by
							// then, because setting a non-null input on an empty grid has already
							// run createColumns.
							columnFilter.pack(gridViewer.getGrid());
						}						
					}
				}
			}else{
				//如果没有数据, 设置input为空
				if(gridViewer != null) {
					gridViewer.setInput(null);
				}				
			}
		}
	}
	
	/**
	 * Adds one left-aligned, movable column per name, in array order, then wires filtering and
	 * sorting to the grid. It runs only once per grid, from inputChanged.
	 */
	private void createColumns(final GridTableViewer tableViewer, String[] columnArray) {
		Grid parent = tableViewer.getGrid();
		for(int i = 0; i < columnArray.length; i++) {
			GridColumn column = new GridColumn(parent, SWT.LEFT);
			column.setText(columnArray[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		
		String connectKey = sqlAction.getConnectionKey();
		
		// The filter is looked up under the connection key joined with a fixed suffix, so its
		// column settings are kept separately for each connection.
		columnFilter = PluginInstance.getInstance().getColumnFilter(connectKey + "ExplainDistColumnList", parent);
		columnFilter.apply(parent);
		parent.addListener(SWT.KeyUp, columnFilter);
		
		// One sort listener handles both mouse down and mouse up on the headers and shares the
		// column filter with the grid.
		GridHeaderEventListener sortListener = new GridHeaderEventListener(tableViewer, SWT.DOWN, false, columnFilter);
		parent.addListener(SWT.MouseUp, sortListener);
		parent.addListener(SWT.MouseDown, sortListener);
		
		GridColumn[] columns = parent.getColumns();
		for( int i=0; i<columns.length; i++ ) {
			// Each existing column gets a Move listener so that reordering reaches the filter;
			// only the columns created above are covered.
			columns[i].addListener(SWT.Move, columnFilter);
		}
	}

	/*==============================================================================================================
	 * Accessors & Mutators definition
	 *============================================================================================================*/
	
	/**<p>
	 * 返回表格视图
	 * </p>
	 * <p>
	 * Method 名称: getViewer
	 * </p>
	 *
	 * @return
	 */
	public GridTableViewer getViewer() {
		// Returns the viewer created in the constructor; it is never null once construction has
		// finished.
		return gridViewer;
	}
	
}
