/*
 * Shows objects stored in one tablespace: a header row of labels, an object-count chart, a table
 * grid and an index grid stacked in a vertical sash. A caller invokes setParameters, which stores
 * the tablespace id, name and total page size, updates the header labels and calls execute.
 * execute clears the views and starts two asynchronous SQL actions, one for tables and one for
 * indexes. Their results arrive in receive, in either order, and fill a fresh
 * ObjectInformationModel, the grids and the chart. Right-clicking a grid row opens a menu that
 * forwards to the listener set by setNavigationListener.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.ObjectInfoIndexHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.ObjectInfoTableHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model.ObjectInformationModel;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ObjectInformationComposite
		extends TablespaceManagerComposite{

	// 테이블 뷰의 고유 ID 
	private final static String OBJECT_TABLE_VIEW_ID = "OBJECT_TABLE_VIEW_ID"; //$NON-NLS-1$
	// 인덱스 뷰의 고유 ID 
	private final static String OBJECT_INDEX_VIEW_ID = "OBJECT_INDEX_VIEW_ID"; //$NON-NLS-1$

	/**
	 * Attached to each popup item only when that popup is first built, so it must be set before
	 * the first right-click on either grid.
	 */
	private SelectionListener navigationListener = null;

	private final static String TABLESPACE_NAME = NLS_Constants.TEXT_TablespaceName +" : "; //$NON-NLS-1$
	private final static String TABLESPACE_USED_SIZE = NLS_Constants.TEXT_TablespaceUsedSpace +" : "; //$NON-NLS-1$
	private final static String TABLESPACE_TOTAL_SIZE = NLS_Constants.TEXT_TablespaceTotalSpace + " : "; //$NON-NLS-1$

	private Label tbspLabel;
	private Label tbspUsedSizeLabel;
	private Label tbspTotalSizeLabel;
	private Label searchTimeLabel;
	private CategoryPlotChart objectCountChart;
	private GridTableViewer tableViewer;
	private GridTableViewer indexViewer;

	/**
	 * Both stay null until setParameters runs and are sent unchanged as query parameters.
	 */
	private Object tbspID = null;
	private Object tbspName = null;

	/**
	 * Replaced on every execute, so its error and no-data flags apply to one search only.
	 */
	private ObjectInformationModel objInfoModel;
	/**
	 * Handed to the model with each result, as the base for size values derived from the rows.
	 */
	private double sumTotalPageSize;

	@SuppressWarnings("unchecked")
	public ObjectInformationComposite(Composite parent, int style) {
		super(parent, style);
		//////////////////////////////////////////////////////////////////////////////  

		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		GridData layoutData = new GridData(GridData.FILL,
				GridData.FILL, true, true);
		this.setLayout(layout);
		this.setLayoutData(layoutData);

		// Four columns, one for each header label, so all four sit on one row.
		layout = new GridLayout(4, false);
		layout.marginHeight = 7;
		layout.marginWidth = 3;
		Composite composite = new Composite(this,SWT.NONE);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));

		tbspLabel = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		tbspLabel.setLayoutData(gridData);
		tbspLabel.setText(TABLESPACE_NAME);
		ResourceFactory.applyFont(tbspLabel, "BASE_TEXT_FONT");

		tbspUsedSizeLabel = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		tbspUsedSizeLabel.setLayoutData(gridData);
		tbspUsedSizeLabel.setText(TABLESPACE_USED_SIZE);
		ResourceFactory.applyFont(tbspUsedSizeLabel, "BASE_TEXT_FONT");

		tbspTotalSizeLabel = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		tbspTotalSizeLabel.setLayoutData(gridData);
		tbspTotalSizeLabel.setText(TABLESPACE_TOTAL_SIZE);
		ResourceFactory.applyFont(tbspTotalSizeLabel, "BASE_TEXT_FONT");

		searchTimeLabel = new Label(composite,SWT.NONE);
		// This label grabs the spare width and aligns to its end, which pushes the search time to
		// the right edge.
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		gridData.horizontalIndent = 20;
		searchTimeLabel.setLayoutData(gridData);
		searchTimeLabel.setText(SEARCH_TIME_MESSAGE);
		ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");

		ResourceFactory.applyColor(composite, ColorFactory.getInstance().getColor(
				"ColorThemeUnknownCompositeBG2"), true);
		//////////////////////////////////////////////////////////////////////////////  

		SashForm sashForm = new SashForm(this,SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		sashForm.SASH_WIDTH = 5;

		// The sash children are the chart, the table grid and the index grid, stacked top to
		// bottom.
		objectCountChart = createBarLineChart(sashForm, NLS_Constants.CHART_SCHEMA_Object_Count);
		objectCountChart.setLegendPos((short) 0, (short) 2);
		objectCountChart.setLegendVisible(true);

		tableViewer = createGridTableViewer(sashForm, NLS_Constants.TEXT_Tables);
		// One listener instance per grid; mouseDown tells the two grids apart by the event source.
		tableViewer.getGrid().addMouseListener(new NavigationListener());

		indexViewer = createGridTableViewer(sashForm, NLS_Constants.TEXT_Indexes);
		indexViewer.getGrid().addMouseListener(new NavigationListener());

		initUI();

	}

	/**
	 * Each viewer gets its own view ID together with its own header column map.
	 */
	@Override
	protected void applyColumnFilter() {
		setGridHeader(OBJECT_TABLE_VIEW_ID, tableViewer, new ObjectInfoTableHeader().getColInfoHashMap());
		setGridHeader(OBJECT_INDEX_VIEW_ID, indexViewer, new ObjectInfoIndexHeader().getColInfoHashMap());

	}

	@Override
	@SuppressWarnings("unchecked")
	public void execute(){
		objInfoModel = new ObjectInformationModel();

		try{
			initUI();
			// Marks the time this search started, before any result has arrived.
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE + 
					DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));		
			searchTimeLabel.getParent().layout();

			// One map is shared by both actions, so both queries run against the same tablespace
			// id and name.
			HashMap param = new HashMap();
			param.put("TBSPACEID", tbspID);
			param.put("TBSPACE_NAME", tbspName);

			// 오브젝트의 테이블 정보를 가져온다.
			IBatisSqlAction action = getNewSqlAction();
			action.setParameterMap(param);
			action.setSqlId("tbsp.manager.objectInfo.table.luw");
			// Returns at once; the result is delivered later through receive, matched by its SQL
			// id.
			ThreadDispatcher.async(action,"Get Object Table Info.");

			// 오브젝트의 인덱스 정보를 가져온다.
			action = getNewSqlAction();
			action.setParameterMap(param);
			action.setSqlId("tbsp.manager.objectInfo.index.luw");
			ThreadDispatcher.async(action,"Get Object Index Info.");

		}catch(Exception e){
			// Only failures while setting up or dispatching land here; query failures come back
			// inside the SqlResult.
			MessageDialog.openError(getShell(),NLS_Constants.LABEL_Error,
					NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void initUI(){
		this.objectCountChart.setModel(new CategoryPlotModel());
		this.tableViewer.setInput(null);
		this.indexViewer.setInput(null);
	}

	@Override
	public void receive(ISqlAction action, Object object) {

		//=====================================================
		// 공통적인 에러 처리 루틴..
		//=====================================================
		if(object == null || !(object instanceof SqlResult)) return;

		SqlResult result = (SqlResult)object;
		if(result.getException() != null){
			// Both queries may fail, but the model flag allows only one error dialog per search.
			if(objInfoModel.isException() == false){
				objInfoModel.setException(true);
				MessageDialog.openError(getShell(),NLS_Constants.LABEL_Error,
						NLS_Constants.MESSAGE_Internal_Exception, result.getException());
				initUI();
			}
			return;
		}else if(result.getRows() != null && result.getRows().size() > 0){
			if(action.getSqlId().equals("tbsp.manager.objectInfo.table.luw")){
				objInfoModel.setTableResult(result,sumTotalPageSize);
				tableViewer.setInput(result.getRows());
				GridUtils.columnsPack(tableViewer.getGrid());
			}else if(action.getSqlId().equals("tbsp.manager.objectInfo.index.luw")){
				objInfoModel.setIndexResult(result,sumTotalPageSize);
				indexViewer.setInput(result.getRows());
				GridUtils.columnsPack(indexViewer.getGrid());
			}
			// Runs after each query that returns rows, so the chart is rebuilt and repainted once
			// for every such query.
			objInfoModel.makeChartResult();
			objectCountChart.setModel(objInfoModel.getObjectCountChartModel());
			objectCountChart.repaint();
		}else{
			if(action.getSqlId().equals("tbsp.manager.objectInfo.table.luw")){
				objInfoModel.setTableNoData(true);
			}else if(action.getSqlId().equals("tbsp.manager.objectInfo.index.luw")){
				objInfoModel.setIndexNoData(true);
			}

			// The message appears only when both queries came back empty. If one has rows and the
			// other has none, the filled grid stays and no dialog opens.
			if(objInfoModel.isTableNoData() && objInfoModel.isIndexNoData()){
				MessageDialog.openError(getShell(),NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
				initUI();
			}
		}
	}

	/**
	 * Values are shown exactly as given. For example, a total of 1024.0 makes the third label end
	 * in "1024.0". sumUsedPageSize is used only for its label text. The search starts at the end,
	 * so the labels are updated before execute clears the views.
	 */
	public void setParameters(Object tbspID, Object tbspName, Object sumUsedPageSize, double sumTotalPageSize){
		this.tbspID = tbspID;
		this.tbspName = tbspName;
		this.sumTotalPageSize = sumTotalPageSize;
		this.tbspLabel.setText(TABLESPACE_NAME + tbspName);		
		this.tbspUsedSizeLabel.setText(TABLESPACE_USED_SIZE + sumUsedPageSize);	
		this.tbspTotalSizeLabel.setText(TABLESPACE_TOTAL_SIZE+ sumTotalPageSize);	
		// Re-lays out the header row so the longer label texts are not clipped.
		this.tbspTotalSizeLabel.getParent().layout();
		execute();
	}

	public void setNavigationListener(SelectionListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	private class NavigationListener implements MouseListener{
		
		public void mouseDown(MouseEvent e) {
			Grid grid = (Grid)e.getSource();
			// Acts only on a right-click (button 3) while exactly one row is selected.
			if(e.button == 3 && grid.getSelectionCount() == 1){

				Menu popup = grid.getMenu();

				// Clicks on the column header are ignored. A click counts when it falls below a
				// visible header, or anywhere when the header is hidden.
				if ((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) {
					// A popup built earlier and still alive is reused.
					if(popup != null && !popup.isDisposed()){
						popup.setVisible(true);
					}else{
						// Otherwise a popup is built once and stored as the grid's menu.
						popup = new Menu(grid.getShell(), SWT.POP_UP);
						MenuItem menuItem = null;
						if(grid.equals(tableViewer.getGrid())){
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Catalog Table");
							// The item carries its grid as data, so the navigation listener can
							// read which grid's selected row to act on.
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);
						}else if(grid.equals(indexViewer.getGrid())){
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Catalog Index");
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);
						}
						grid.setMenu(popup);
						popup.setVisible(true);
					}
				}
			}
		}

		public void mouseUp(MouseEvent e) {
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

	}	

	@Override
	public void setConnectionKey(String connectionKey) {
		super.setConnectionKey(connectionKey);
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if(connInfo != null){
			IBaseLabelProvider baseProvider = this.tableViewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider){
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
			}
			baseProvider = this.indexViewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider){
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
			}
		}
	}
}
