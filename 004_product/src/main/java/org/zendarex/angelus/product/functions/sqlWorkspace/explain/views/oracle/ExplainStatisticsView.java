/*
 * Shows Oracle explain statistics in a filterable grid and lets callers highlight rows by query
 * block or by object. receive records the connection key and info. For an ExplainSqlActionORACLE
 * with a non-null ExplainSqlResultORA, it builds a new viewer and an
 * ExplainStatisticsTableModelORA filled from the result. setResult hands that model to the viewer.
 * The first input triggers StatisticsContentProvider.inputChanged, which creates the columns from
 * the model and builds the column filter that setResult then uses to pack them. The highlight and
 * selection-listener methods act on the viewer that receive created last, so receive must run
 * first.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTableModelORA;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * oracle statistics information 을 보여주는 composite
 * 
 */
public class ExplainStatisticsView extends Composite 
	implements IExplainResultSaveComposite,ISqlActionTarget {
	
	/**
	 * Null until receive accepts a result, and replaced by a new viewer on each accepted result.
	 */
	private GridTableViewer viewer = null;
	
	/**
	 * Assigned in setupColumns during the first setInput; setResult depends on that to pack the
	 * columns.
	 */
	private TableGridColumnFilter columnFilter = null;
	
	/**
	 * sql exec 후 result
	 */
	private ISqlResult currentResult = null;
	
	/**
	 *connection key 
	 */
	private String connectionKey = null;
	
	/**
	 * Looked up from the workbench for the current connection key on every receive.
	 */
	IConnectionBaseInfo connectionInfo = null;

	/**
	 * Constructor
	 * @param parent
	 * @param style
	 */
	public ExplainStatisticsView(Composite parent, int style) {

		super(parent, style);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		this.setLayout(layout);
	}
	
	private GridTableViewer createViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent,
				SWT.V_SCROLL |
				SWT.H_SCROLL | 
				SWT.MULTI|
				SWT.BORDER 
				);
		
		OptionManager.getInstance().getPreferenceListener().registerViewer(viewer);
		
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new GridCopyKeyListener());
		
		viewer.setContentProvider(new StatisticsContentProvider());
		viewer.setLabelProvider(new GridCellLabelProvider(grid));
		ResourceFactory.applyGridColor(grid);
		return viewer;
	}

	public String getSaveTitle() {
		return Messages2.statisticsSaveTitle;
	}

	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveDatas = new LinkedHashMap<String, Object>();
		if (this.viewer != null)
			saveDatas.put("", viewer);
		return saveDatas;
	}
	
	

	@Override
	public void receive(ISqlAction sqlAction, Object receive) {
		
		
		WorkbenchManager workbenchmanager = WorkbenchManager.getInstance();
		// The connection key and info are refreshed before the type check, so even an ignored
		// result updates them; setupColumns builds the filter key from this connection key.
		this.connectionKey = sqlAction.getConnectionKey();
		this.connectionInfo = workbenchmanager.getConnectionInfo(this.connectionKey);
		
		if(sqlAction instanceof ExplainSqlActionORACLE && receive instanceof ExplainSqlResultORA){
			ExplainSqlResultORA This = (ExplainSqlResultORA)receive;
			if(This.getResult() != null){
				// Each accepted result creates a fresh viewer as another child of this composite.
				this.viewer = createViewer(this);
				this.currentResult = new ExplainStatisticsTableModelORA();
				((ExplainStatisticsTableModelORA)this.currentResult).setData(This);
				setResult(this.currentResult);
			}
		}
	}

	private void setResult(ISqlResult result){
		boolean touched = false;
		// touched is true only for a non-null result; a null input is set without packing.
		if (result != null) {
			touched = true;
		}
		// setInput calls the content provider's inputChanged, which on the first input creates the
		// columns and assigns columnFilter before the pack below uses it.
		this.viewer.setInput(result);
		if(touched)
			this.columnFilter.pack(viewer.getControl());
	}
	
	/**
	 * 쿼리블럭 이름과 ID로 해당 행을 하이라이트 해준다.
	 * 
	 * @param queryBlockName
	 * @param id 
	 */
	public void highlightByQbName(String queryBlockName, int id){
		// Colors and selects rows whose QBNAME equals queryBlockName, and clears the background of
		// all other rows. An id of -1 matches any ID; otherwise the row's ID must equal id, so a
		// call with query block name Q and id 3 picks only the Q row whose ID is 3.
		Color colorFocus = ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		Grid grid = viewer.getGrid();
		// Both columns are located by their header names.
		int indexQbName = GridUtils.getColumnIndex(grid,"QBNAME");
		int indexID = GridUtils.getColumnIndex(grid,"ID");
		int itemCount = grid.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			GridItem item = grid.getItem(i);
			Object data = item.getData();
			if (!(data instanceof DSGridItemModel))
				continue;
			DSGridItemModel gridItemModel = (DSGridItemModel) data;	
			String qbName = null;
			int sid = -1;
			// A failure while reading a cell is swallowed and leaves qbName null or sid at -1. A
			// null qbName never matches, while an sid of -1 still matches when id is -1.
			try{
				qbName = 
					Utils.getStringValue(
							((DSGridCellModel)gridItemModel.get(indexQbName)).getValue(),
							null
					);
				sid = 
					Utils.getIntValue(
							((DSGridCellModel)gridItemModel.get(indexID)).getValue(),
							-1
					);
			}
			catch(Exception e){
				;
			}
			// Each match in turn is selected, focused, scrolled into view and announced with a
			// Selection event, so with several matches the grid ends on the last one.
			if(qbName != null && qbName.equals(queryBlockName) && (id == -1 || (sid >= 0 && sid == id))){
				gridItemModel.setBackground(colorFocus);
				grid.setSelection(i);
				grid.setFocusItem(item);
				grid.showItem(grid.getFocusItem());
				Event event = new Event();
				event.widget = grid;
				grid.notifyListeners(SWT.Selection, event);
			}
			else{
				gridItemModel.setBackground(null);
			}
		}
		// The refresh repaints the rows so the changed backgrounds show.
		viewer.refresh();
	}
	
	/**
	 * 오브젝트 owner와 이름으로 해당 행을 하이라이트 해준다.
	 * 
	 * @param owner
	 * @param objectName 
	 */
	public void highlightByObject(String owner, String objectName){
		// Uses the same scan as highlightByQbName but requires both OBJECT_OWNER and OBJECT_NAME
		// to equal the arguments exactly; every other row loses its highlight.
		Color colorFocus = ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		Grid grid = viewer.getGrid();
		int indexOwner = 
			GridUtils.getColumnIndex(
					grid,
					"OBJECT_OWNER"
			);
		
		int indexObject = 
			GridUtils.getColumnIndex(
					grid,
					"OBJECT_NAME"
			);
		
		int itemCount = grid.getItemCount();
		
		for (int i = 0; i < itemCount; i++) {
			GridItem item = grid.getItem(i);
			Object data = item.getData();
			if (!(data instanceof DSGridItemModel))
				continue;
			DSGridItemModel gridItemModel = (DSGridItemModel) data;	
			String objectOwner = null;
			String objectname = null;
			// A failed cell read leaves that value null, which never matches.
			try{
				objectOwner = 
					Utils.getStringValue(
							((DSGridCellModel)gridItemModel.get(indexOwner)).getValue(),
							null
					);
				objectname = 
					Utils.getStringValue(
							((DSGridCellModel)gridItemModel.get(indexObject)).getValue(),
							null
					);
			}
			catch(Exception e){
				;
			}
			if(objectOwner != null && objectOwner.equals(owner) 
					&& objectname != null && objectname.equals(objectName)){
				gridItemModel.setBackground(colorFocus);
				grid.setSelection(i);
				grid.setFocusItem(item);
				grid.showItem(grid.getFocusItem());
				Event event = new Event();
				grid.notifyListeners(SWT.Selection, event);
			}
			else{
				gridItemModel.setBackground(null);
			}
		}
		viewer.refresh();
	}
	
	
	
	
	/**
	 * control grid column ==================================================================================
	 */
	
	private void setupColumns(Grid grid, String columnNames[])
	{
		// 컬럼 목록을 받아 처리한다.
		for (int i = 0; i < columnNames.length; i++) {
			// Reached once per viewer from inputChanged with the model's column names; each column
			// is movable and uses the DS header and cell renderers.
			GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);
			gridColumn.setText(columnNames[i]);
			gridColumn.setMoveable(true);
			gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
			gridColumn.setCellRenderer(new DSGridCellRenderer());
		}
		
		// The filter is fetched by the connection key plus a fixed table suffix, then applied to
		// the newly created columns.
		columnFilter =
			PluginInstance.getInstance().getColumnFilter(
					this.connectionKey+"ORAExplainStatisticsTable",
					grid
			);
		// apply global information
		columnFilter.apply(grid);
		grid.addListener(SWT.KeyUp,columnFilter);
		
		// add header event listener 
		GridHeaderEventListener headerEvent = 
			new GridHeaderEventListener(viewer, SWT.DOWN, false,columnFilter);
		grid.addListener(SWT.MouseUp, headerEvent);

		grid.addListener(SWT.MouseDown, headerEvent);

		// add column listener
		GridColumn gridcolumns[] = grid.getColumns();
		// Column move events go to the filter as well, alongside the key-up and header mouse
		// events.
		for(int cnt = 0; cnt < gridcolumns.length; cnt++)
			gridcolumns[cnt].addListener(SWT.Move,columnFilter);
		
	}

	
	/**
	 * attach selection listener 
	 * 
	 * @param listener
	 */
	public void attachSelectionListener(SelectionListener listener)
	{
		// Removing the listener before adding it keeps repeated attach calls from registering it
		// twice, and errors from either call are swallowed. Nothing happens before receive has
		// built a viewer, and a viewer created by a later receive does not get this listener.
		if(this.viewer != null && this.viewer.getGrid() != null)
		{
			try{
				this.viewer.getGrid().removeSelectionListener(listener);
			}
			catch(Exception e){
				;
			}
			try{
				this.viewer.getGrid().addSelectionListener(listener);
			}
			catch(Exception e){
				;
			}
		}
	}
	
	public void detachSelectionListener(SelectionListener listener)
	{
		// Nothing happens if no viewer exists yet, and errors from the removal are ignored.
		if(this.viewer != null && this.viewer.getGrid() != null)
		{
			try{
				this.viewer.getGrid().removeSelectionListener(listener);
			}
			catch(Exception e){
				;
			}
		}
	}

	/**
	 * statistics viewer의 content provider 이다.
	 * 
	 */
	class StatisticsContentProvider implements IPropertyChangeListener ,	IStructuredContentProvider {

		private StructuredViewer viewer;

		public StatisticsContentProvider() {
		}
		
		public void inputChanged(Viewer viewer, Object old, Object newInput) {
			
			if(this.viewer == null)
				this.viewer = (StructuredViewer)viewer;
			
			// The same input object means no change.
			if(old == newInput)
				return;
			
			// Only the first non-null input builds columns, and the cast requires that input to be
			// an ExplainStatisticsTableModelORA.
			if(old == null)
			{
				ExplainStatisticsTableModelORA etm = (ExplainStatisticsTableModelORA)newInput;
				ExplainStatisticsView.this.setupColumns((Grid)this.viewer.getControl(),etm.getColumnsArray());
			}
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			this.viewer = null;
		}
		
		public Object[] getElements(Object inputElement) {
			ISqlResult csr = (ISqlResult)inputElement;
			// Assumes the input's row list is non-null.
			return csr.getRows().toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

}
