/*
 * Shows, for one tablespace, a header of name and size labels with the last search time, an
 * object-count chart, and grids of its tables and indexes, stacked in a vertical sash. A caller
 * sets the connection key and navigation listener, then calls setParameters, which stores the
 * tablespace name and runs execute. execute resets the views and starts three asynchronous SQL
 * actions chosen by the connection's database kind. receive takes each SqlResult and routes it by
 * SQL id to the chart model or to one of the two grids. Right-clicking a single selected row in
 * either grid opens a one-item menu that hands the grid to the navigation listener.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.model.oracle.ObjectInformationModelOra;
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

public class ObjectInformationCompositeOra extends TablespaceManagerComposite {
	
	/**
	 * Label prefixes; setParameters appends each value after the " : " separator, and the
	 * constructor shows the bare prefixes until then.
	 */
	private final static String TABLESPACE_NAME       = NLS_Constants.TEXT_TablespaceName +" : ";
	private final static String TABLESPACE_USED_SIZE  = NLS_Constants.TEXT_TablespaceUsedSpace +" : ";
	private final static String TABLESPACE_TOTAL_SIZE = NLS_Constants.TEXT_TablespaceTotalSpace +" : ";
	
	private Label tbspLabel;
	private Label tbspUsedSizeLabel;
	private Label tbspTotalSizeLabel;
	private Label searchTimeLabel;
	private CategoryPlotChart objCntChart;
	private GridTableViewer tableViewer;
	private GridTableViewer indexViewer;
	private ObjectInformationModelOra model;
	/**
	 * Kept between calls so execute can rerun the three queries for the same tablespace, passed as
	 * the TABLESPACE_NAME parameter.
	 */
	private Object tbspName;
	/**
	 * Attached to each grid's popup menu item when that menu is first built, so a listener set
	 * later does not reach a menu that already exists.
	 */
	private SelectionListener navigationListener;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ObjectInformationCompositeOra(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout;
		GridData gridData;

		gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 2;
		setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(gridData);
		
		// The model owns the chart data; init and receive hand its chart model to objCntChart.
		model = new ObjectInformationModelOra();
		
		// Four-column header row: the name, used and total labels sit on the left, and the
		// search-time label takes the remaining width and aligns to the trailing edge.
		gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 7;
		gridLayout.marginWidth = 3;
		Composite c = new Composite(this, SWT.NONE);
		c.setLayout(gridLayout);
		c.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		tbspLabel = new Label(c, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		tbspLabel.setLayoutData(gridData);
		tbspLabel.setText(TABLESPACE_NAME);
		ResourceFactory.applyFont(tbspLabel, "BASE_TEXT_FONT");
		
		tbspUsedSizeLabel = new Label(c, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		tbspUsedSizeLabel.setLayoutData(gridData);
		tbspUsedSizeLabel.setText(TABLESPACE_USED_SIZE);
		ResourceFactory.applyFont(tbspUsedSizeLabel, "BASE_TEXT_FONT");
		
		tbspTotalSizeLabel = new Label(c, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		tbspTotalSizeLabel.setLayoutData(gridData);
		tbspTotalSizeLabel.setText(TABLESPACE_TOTAL_SIZE);
		ResourceFactory.applyFont(tbspTotalSizeLabel, "BASE_TEXT_FONT");
		
		searchTimeLabel = new Label(c, SWT.NONE);
		gridData = new GridData(SWT.TRAIL, SWT.CENTER, true, false);
		gridData.horizontalIndent = 20;
		searchTimeLabel.setLayoutData(gridData);
		searchTimeLabel.setText(SEARCH_TIME_MESSAGE);
		ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");
		
		ResourceFactory.applyColor(c, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);
		
		// The chart, table grid and index grid are added to the sash in this order, which fixes
		// their top-to-bottom order.
		SashForm sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sash.SASH_WIDTH = 5;

		objCntChart = createBarLineChart(sash, NLS_Constants.CHART_SCHEMA_Object_Count);
		objCntChart.setLegendPos((short) 0, (short) 6);
		objCntChart.setLegendVisible(true);
		
		// One header-info object supplies the column definitions for both grids.
		ObjectInformationColumnHeaderInfo colHeaderInfo = new ObjectInformationColumnHeaderInfo();
		tableViewer = createGridTableViewer(sash, NLS_Constants.TEXT_Tables);
		setGridHeader(null, tableViewer, colHeaderInfo.getTableInfoColInfoMap());
		// Each grid gets its own listener instance; the listener tells the grids apart by
		// comparing the event source with each viewer's grid.
		tableViewer.getGrid().addMouseListener(new NavigationListener());
		
		indexViewer = createGridTableViewer(sash, NLS_Constants.TEXT_Indexes);
		setGridHeader(null, indexViewer, colHeaderInfo.getIndexInfoColInfoMap());
		indexViewer.getGrid().addMouseListener(new NavigationListener());
	}
	
	/**
	 * Resets the view before a new search: the model is cleared, the chart is redrawn from the
	 * cleared model, and both grids are emptied. receive also calls it when the object summary
	 * comes back empty.
	 */
	private void init(){
		if(model != null){
			model.init();
		}
		if(objCntChart != null){
			objCntChart.setModel(model.getObjCntChartModel());
			objCntChart.repaint();
		}
		if(tableViewer != null){
			tableViewer.setInput(null);
		}
		if(indexViewer != null){
			indexViewer.setInput(null);
		}
	}
	
	/**
	 * The three values go into the header labels as given, with no formatting, and the header is
	 * re-laid out so longer texts fit. The queries start at once, and execute looks up the
	 * connection from connectionKey to pick them.
	 */
	public void setParameters(Object tbspName, Object usedByte, Object totalBytes){
		this.tbspName = tbspName;
		tbspLabel.setText(TABLESPACE_NAME+tbspName);
		tbspUsedSizeLabel.setText(TABLESPACE_USED_SIZE+usedByte);
		tbspTotalSizeLabel.setText(TABLESPACE_TOTAL_SIZE+totalBytes);
		tbspTotalSizeLabel.getParent().layout();
		
		execute();
	}
	
	/**
	 * Handles one SqlResult per finished action and ignores any other object. An exception in the
	 * result is shown in an error dialog and leaves the views as they are.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		if (object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;
			if (result.getException() != null) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error,
						NLS_Constants.MESSAGE_Internal_Exception, result.getException());
			} else {
				// An empty object summary means the tablespace holds no objects, so a dialog opens
				// and every view is cleared; an empty table or index result only empties its own grid.
				if (result.getRows() != null && result.getRows().size() > 0) {
					// Each kind of data has an ora and a tibero SQL id, and both ids route to the
					// same view. A non-empty result with any other id is ignored.
					if (action.getSqlId().equals("ora.tablespaceManager.objectInformation.objectInfo")
							|| action.getSqlId().equals("tibero.tablespaceManager.objectInformation.objectInfo")) {
						// The model builds the chart data from the rows; the chart then takes the
						// new model and repaints.
						model.makeObjectCountInfo(result);
						
						objCntChart.setModel(model.getObjCntChartModel());
						objCntChart.repaint();
					} else if (action.getSqlId().equals("ora.tablespaceManager.objectInformation.tableInfo")
							|| action.getSqlId().equals("tibero.tablespaceManager.objectInformation.tableInfo")) {
						tableViewer.setInput(result.getRows());
						// Columns are resized to fit the new rows.
						GridUtils.packColumns(tableViewer.getGrid());
					} else if (action.getSqlId().equals("ora.tablespaceManager.objectInformation.indexInfo")
							|| action.getSqlId().equals("tibero.tablespaceManager.objectInformation.indexInfo")) {
						indexViewer.setInput(result.getRows());
						GridUtils.packColumns(indexViewer.getGrid());
					}
				} else {
					// Empty results are matched by suffix only, so any id ending in .tableInfo or
					// .indexInfo counts whatever its prefix. Every other id, including objectInfo,
					// falls to the dialog branch.
					if (action.getSqlId().endsWith(".tableInfo")) {
						tableViewer.setInput(null);
					} else if (action.getSqlId().endsWith(".indexInfo")) {
						indexViewer.setInput(null);
					} else {
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
						this.init();
					}
				}
			}
		}
	}
	
	/**
	 * Clears the views, stamps the search time, then queues three queries that share one parameter
	 * map holding the tablespace name. The queries run asynchronously, so their results can reach
	 * receive in any order and the views fill independently. If there is no connection info for
	 * the key, or its kind is neither 3 nor 8, the views stay cleared and nothing is queried. An
	 * exception thrown during setup is shown in an error dialog.
	 */
	public void execute() {
		try {
			this.init();
			
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			searchTimeLabel.getParent().layout();
			
			HashMap<String, Object> param = new HashMap<String, Object>();
			// This single map instance is passed to all three actions.
			param.put("TABLESPACE_NAME", this.tbspName);
			
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if(connInfo != null){
				// 3: Oracle, 8: Tibero
				if(connInfo.getKindOfDB() == 3){
					IBatisSqlAction action = getNewSqlAction();
					action.setSqlId("ora.tablespaceManager.objectInformation.objectInfo");
					action.setParameterMap(param);
					ThreadDispatcher.async(action, "Get Object Info");

					action = getNewSqlAction();
					action.setSqlId("ora.tablespaceManager.objectInformation.tableInfo");
					action.setParameterMap(param);
					ThreadDispatcher.async(action, "Get Table Info");

					action = getNewSqlAction();
					action.setSqlId("ora.tablespaceManager.objectInformation.indexInfo");
					action.setParameterMap(param);
					ThreadDispatcher.async(action, "Get Index Info");
				} else if(connInfo.getKindOfDB() == 8){
					IBatisSqlAction action = getNewSqlAction();
					action.setSqlId("tibero.tablespaceManager.objectInformation.objectInfo");
					action.setParameterMap(param);
					ThreadDispatcher.async(action, "Get Object Info");

					action = getNewSqlAction();
					action.setSqlId("tibero.tablespaceManager.objectInformation.tableInfo");
					action.setParameterMap(param);
					ThreadDispatcher.async(action, "Get Table Info");

					action = getNewSqlAction();
					action.setSqlId("tibero.tablespaceManager.objectInformation.indexInfo");
					action.setParameterMap(param);
					ThreadDispatcher.async(action, "Get Index Info");
				}
			}
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(), NLS_Constants.LABEL_Error,
					NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
		}
	}
	
	/**
	 * Should be set before the first right-click on a grid, since the popup menu item takes the
	 * listener only when the menu is built.
	 */
	public void setNavigationListener(SelectionListener navigationListener) {
		this.navigationListener = navigationListener;
	}
	
	/**
	 * Besides storing the key, passes the connection's database kind to each grid's label provider
	 * when that provider is a DSGridTableLabelProvider. With no connection info for the key, the
	 * providers keep their previous setting.
	 */
	public void setConnectionKey(String connectionKey) {
		super.setConnectionKey(connectionKey);
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if(connInfo != null){
			IBaseLabelProvider baseProvider = tableViewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider){
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
			}
			baseProvider = indexViewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider){
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
			}
		}
	}
	
	/**
	 * Opens a context menu on a right-button press, but only when exactly one row is selected.
	 */
	private class NavigationListener implements MouseListener {
		
		public void mouseDown(MouseEvent e) {
			Grid grid = (Grid)e.getSource();
			if (e.button == SWT.BUTTON3 && grid.getSelectionCount() == 1) {
				Menu popup = grid.getMenu();
				// Presses on the header row are ignored: with the header shown, the press must be
				// below the header height; with no header, any position counts.
				if ((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) {
					// The menu is built on the first qualifying press and reused afterwards as
					// long as it is not disposed.
					if (popup != null && !popup.isDisposed())
						popup.setVisible(true);
					else {
						popup = new Menu(grid.getShell(), SWT.POP_UP);
						MenuItem menuItem = null;
						if(grid.equals(tableViewer.getGrid())){
							menuItem = new MenuItem(popup, SWT.POP_UP);
							menuItem.setText("Catalog Table");
							// The grid is stored as the item's data so the navigation listener can
							// tell which grid the choice came from.
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);
						} else if(grid.equals(indexViewer.getGrid())){
							menuItem = new MenuItem(popup, SWT.POP_UP);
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
		
		/**
		 * Only the press matters; release and double-click do nothing.
		 */
		public void mouseUp(MouseEvent e) {}
		public void mouseDoubleClick(MouseEvent e) {}
		
	}	
}
