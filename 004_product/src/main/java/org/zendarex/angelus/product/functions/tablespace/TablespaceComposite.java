/*
 * Builds a tablespace monitoring page: a header with a timestamp and a refresh button, a
 * tablespace grid with a totals row, a space chart, and a detail group holding an object chart and
 * a fragmentation pie chart. One StorageUsageChart instance feeds the grid totals and all three
 * charts. load clears every view, stamps the time and dispatches an asynchronous tablespace query
 * chosen by the connection's database kind. receive routes each result by SQL id into the model
 * and the matching view. Selecting one grid row dispatches two more queries, for objects and for
 * fragmentation, keyed by that row's TABLESPACE_NAME.
 */
package org.zendarex.angelus.product.functions.tablespace;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.database.monitor.storage.StorageUsageChart;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.DSGridTotalComposite;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.Chart;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TablespaceComposite extends AbstractCatalogPage {

	private Label timestampLabel;

	private Button refreshButton;
	
	private DSGridTotalComposite totalComposite;
	
	private CategoryPlotChart tablespaceChart;
	private CategoryPlotChart objectChart;
	private Chart fragmentationChart;
	
	/**
	 * Shared model that every load and clear call works on; the charts are handed its sub-models
	 * again after each change so their repaint shows the new data.
	 */
	private StorageUsageChart dataModel;
	
	/**
	 * Attached to the context menu items only when the menu is first built, so a listener set
	 * later does not reach an existing menu.
	 */
	private SelectionListener selectionListener;
	
	public TablespaceComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout grid = new GridLayout(1, false);
		grid.verticalSpacing = 2;
		this.setLayout(grid);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		dataModel = new StorageUsageChart();
		
		Composite headerComposite = new Composite(this, SWT.NONE);
		GridLayout headerGrid = new GridLayout(2, false);
		headerGrid.marginHeight = 0;
		headerGrid.marginWidth = 3;
		headerComposite.setLayout(headerGrid);
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		timestampLabel = new Label(headerComposite, SWT.NONE);
		timestampLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		// Shows only the prefix until load appends the current time.
		timestampLabel.setText(titlePrefix);
		ResourceFactory.applyFont(timestampLabel, "BASE_TEXT_FONT");

		refreshButton = new Button(headerComposite, SWT.PUSH);
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setToolTipText(Messages2.refreshTooltip);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Refresh reruns the full load, which also empties the detail charts until a row
				// is selected again.
				load();
			}
		});
		ResourceFactory.applyColor(headerComposite, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);
		
		SashForm mainSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		mainSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TablespaceColumnInfo columnInfo = new TablespaceColumnInfo();

		totalComposite = createTotalGrid(mainSash, Messages2.tablespaceListTitle);
		// Both the data viewer and the totals viewer get the same column set so the totals row
		// lines up under the data columns.
		applyColumnHeaders(null, totalComposite.getDataViewer(), columnInfo.getColumns());
		applyColumnHeaders(null, totalComposite.getTotalViewer(), columnInfo.getColumns());
		// Row selection is what drives the two detail queries; load itself only fetches the
		// tablespace list.
		totalComposite.getDataViewer().addSelectionChangedListener(new SelectionHandler());
		totalComposite.getDataGrid().addMouseListener(new GridMenuListener());
		
		tablespaceChart = createCategoryChart(mainSash, Messages2.tablespaceChartTitle);
		tablespaceChart.setLegendVisible(true);
		tablespaceChart.setLegendPos((short) 0, (short) 2);
		tablespaceChart.setYLeftTitleVisible(true);
		tablespaceChart.setYRightTitleVisible(false);

		Group detailGroup = new Group(mainSash, SWT.NONE);
		detailGroup.setText(Messages2.tablespaceDetailTitle);
		GridLayout detailGrid = new GridLayout(2, false);
		detailGrid.marginHeight = 0;
		detailGrid.marginWidth = 0;
		detailGroup.setLayout(detailGrid);
		detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(detailGroup, "BASE_TEXT_FONT");
		
		SashForm detailSash = new SashForm(detailGroup, SWT.HORIZONTAL | SWT.SMOOTH);
		detailSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		objectChart = createCategoryChart(detailSash, Messages2.objectChartTitle);
		objectChart.setYLeftTitleVisible(true);
		
		fragmentationChart = createPieChart(detailSash, Messages2.fragmentationChartTitle);
		fragmentationChart.setLegendPos((short) 1, (short) 2);
	}
	
	/**
	 * Full reset: clears the model, empties the grid and gives each chart the now empty model
	 * before repainting, so no stale data from a previous connection or load stays visible.
	 */
	private void refreshAll() {

		if(dataModel != null) dataModel.clear();
		
		if(totalComposite != null) totalComposite.setInput(null, null);
		
		if(tablespaceChart != null) {
			tablespaceChart.setModel(dataModel.getSpaceModel());
			tablespaceChart.repaint();
		}
		
		if(objectChart != null) {
			objectChart.setModel(dataModel.getRatioModel());
			objectChart.repaint();
		}

		if(fragmentationChart != null) {
			fragmentationChart.setModel(dataModel.getPieModel());
			fragmentationChart.repaint();
		}
		
	}

	/**
	 * Partial reset used when a detail query returns nothing: calls clearRatio and re-reads the
	 * ratio and pie models, leaving the grid and the space chart untouched.
	 */
	private void refreshDetailCharts() {
		
		if(dataModel != null) dataModel.clearRatio();

		if(objectChart != null) {
			objectChart.setModel(dataModel.getRatioModel());
			objectChart.repaint();
		}
		
		if(fragmentationChart != null) {
			fragmentationChart.setModel(dataModel.getPieModel());
			fragmentationChart.repaint();
		}
		
	}
	
	/**
	 * Handles every query this page dispatches; Oracle and Tibero SQL ids of the same query are
	 * treated alike. Results that are null or not a SqlResult are ignored.
	 */
	@Override
	public void receive(ISqlAction action, Object result) {

		if(result != null && result instanceof SqlResult) {
			SqlResult data = (SqlResult)result;
			if(data.getException() != null) {
				MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage , data.getException());
			} else {
				
				// Null or empty rows show a no-data dialog and then clear only the views fed by
				// that query: for example, an empty objectInfo result clears both detail charts
				// but keeps the tablespace grid and space chart.
				if(data.getRows() == null || data.getRows().size() <= 0) {

					MessageDialog.openError(getShell(), Messages2.noDataTitle, Messages2.noDataMessage);
					
					if(action.getSqlId().equals("ora.tablespaceManager.tablespace.tablespaceInfo")
						|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.tablespaceInfo")) {
						
						refreshAll();
					
					} else if(action.getSqlId().equals("ora.tablespaceManager.tablespace.objectInfo")
						|| action.getSqlId().equals("ora.tablespaceManager.tablespace.fragmentationInfo") 
						|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.objectInfo")
						|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.fragmentationInfo")) {
						
						refreshDetailCharts();
						
					}

					return;
					
				} else {

					if(action.getSqlId().equals("ora.tablespaceManager.tablespace.tablespaceInfo")
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.tablespaceInfo")) {
						
						// The model parses the rows first, because the totals row is built from
						// the model's rows while the grid shows the raw result rows.
						dataModel.loadSpace(data);
						
						totalComposite.setInput(data.getRows()
								, buildTotalRows(dataModel.getRows()));
						
						tablespaceChart.setModel(dataModel.getSpaceModel());
						tablespaceChart.repaint();
					
					} else if(action.getSqlId().equals("ora.tablespaceManager.tablespace.objectInfo")
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.objectInfo")) {
						
						dataModel.loadRatio(data);
						
						objectChart.setModel(dataModel.getRatioModel());
						objectChart.repaint();
					
					} else if(action.getSqlId().equals("ora.tablespaceManager.tablespace.fragmentationInfo")
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.fragmentationInfo")) {
						
						dataModel.loadPie(data);
						
						fragmentationChart.setModel(dataModel.getPieModel());
						fragmentationChart.repaint();
					
					}
					
				}
			}
		}
		
	}
	
	@Override
	public void load() {
		try {

			refreshAll();

			// Format gives e.g. 2 digits each for month, day, hour, minute and second, as in a
			// stamp like prefix followed by "yyyy-MM-dd HH:mm:ss".
			timestampLabel.setText(titlePrefix + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			// Relayout lets the right-aligned label grow to fit the longer text.
			timestampLabel.getParent().layout();
			
			IBatisSqlAction action = createSqlAction();
			CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if(connInfo != null) {
				// Kind 3 selects the ora query ids and kind 8 the tibero ids; the detail queries
				// in SelectionHandler make the same choice.
				if(connInfo.getKindOfDB() == 3) {
					action.setSqlId("ora.tablespaceManager.tablespace.tablespaceInfo");
				} else if(connInfo.getKindOfDB() == 8) {
					action.setSqlId("tibero.tablespaceManager.tablespace.tablespaceInfo");
				}
				// Runs asynchronously, so load returns before any data arrives; the views stay
				// empty from refreshAll until then.
				ThreadDispatcher.async(action, "Get Tablespace Info");
			}
			
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage , e.getMessage());
		}
	}

	/**
	 * Remembers the last selected row so re-firing the same selection does not run the detail
	 * queries again.
	 */
	private class SelectionHandler implements ISelectionChangedListener {

		private List<Object> lastSelection = null;

		@SuppressWarnings("rawtypes")
		public void selectionChanged(SelectionChangedEvent event) {

			if(event.getSelection() instanceof StructuredSelection && event.getSource() instanceof GridTableViewer) {

				StructuredSelection sel = (StructuredSelection)event.getSelection();

				if(sel.getFirstElement() instanceof List && sel.size() == 1) {
					List<Object> rowData = (List)sel.getFirstElement();

					// List.equals compares element by element, so a different row with identical
					// values also counts as unchanged and is skipped.
					if(lastSelection == null || !lastSelection.equals(rowData)) {

						lastSelection = rowData;

						if(event.getSource() instanceof GridTableViewer) {

							GridTableViewer tblViewer = (GridTableViewer)event.getSource();

							if(tblViewer.getGrid() != null) {
								GridColumn[] columns = tblViewer.getGrid().getColumns(); 
								Object tblsNm = null;
								// The column is found by header text and its index used into the
								// row list, which relies on the row values being in column order.
								// If no column is named TABLESPACE_NAME or its value is null, no
								// detail query runs.
								for(int i=0; i < columns.length; i++) {
									if(columns[i].getText().equals("TABLESPACE_NAME")) {
										tblsNm = rowData.get(i);
										break;
									}
								}
								if(tblsNm != null) loadTablespaceDetails(tblsNm);
							}
						}
					}
				} else {
					// A multi-row or non-list selection forgets the last row, so selecting that
					// same row again later reloads its details.
					lastSelection = null;
				}
			}
		}

		/**
		 * Both detail actions share one parameter map and run independently, so their results can
		 * reach receive in either order; each updates only its own chart.
		 */
		@SuppressWarnings("unchecked")
		private void loadTablespaceDetails(Object tblspaceNm) {
			try {

				HashMap<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("TABLESPACE_NAME", tblspaceNm);

				CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
				if(connInfo != null) {

					if(connInfo.getKindOfDB() == 3) {

						IBatisSqlAction action2 = createSqlAction();

						action2.setSqlId("ora.tablespaceManager.tablespace.objectInfo");
						action2.setParameterMap(parameterMap);
						ThreadDispatcher.async(action2, "Get Tablespace Object Info");
						
						IBatisSqlAction action3 = createSqlAction();
						action3.setSqlId("ora.tablespaceManager.tablespace.fragmentationInfo");
						action3.setParameterMap(parameterMap);
						ThreadDispatcher.async(action3, "Get Tablespace Fragmentation Info");
					
					} else if(connInfo.getKindOfDB() == 8) {
						
						IBatisSqlAction action2 = createSqlAction();

						action2.setSqlId("tibero.tablespaceManager.tablespace.objectInfo");
						action2.setParameterMap(parameterMap);
						ThreadDispatcher.async(action2, "Get Tablespace Object Info");
						
						IBatisSqlAction action3 = createSqlAction();
						action3.setSqlId("tibero.tablespaceManager.tablespace.fragmentationInfo");
						action3.setParameterMap(parameterMap);
						ThreadDispatcher.async(action3, "Get Tablespace Fragmentation Info");
						
					}
					
				}

			} catch (Exception e) {
				MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage , e.getMessage());
			}
		}
	}

	/**
	 * Shows a context menu on right-click over a data row when exactly one row is selected.
	 */
	private class GridMenuListener implements MouseListener {

		@Override
		public void mouseDoubleClick(MouseEvent e) { }

		public void mouseDown(MouseEvent e) {

			Grid grid = (Grid)e.getSource();

			// SWT reports the right mouse button as 3.
			if(e.button == 3) {
				if(grid.getSelectionCount() == 1) {
					Menu contextMenu = grid.getMenu();
					// e.y is measured from the top of the grid, so with a visible header a click
					// at or above the header height is ignored.
					if((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) {
						// The menu is built once and stored on the grid; later right-clicks just
						// show it again.
						if(contextMenu != null && !contextMenu.isDisposed()) {
							contextMenu.setVisible(true);
						} else {
							Menu menu = new Menu(grid.getShell(), SWT.POP_UP);

							MenuItem menuItem = null;
							
							// Items are added only for the tablespace data grid; each item carries
							// the grid as data so the external listener can read its selection.
							if(grid.equals(totalComposite.getDataGrid())) {
								menuItem = new MenuItem(menu, SWT.PUSH);
								menuItem.setText("Object Infomation");
								menuItem.setData(grid);
								menuItem.addSelectionListener(selectionListener);
								
								menuItem = new MenuItem(menu, SWT.SEPARATOR);

								menuItem = new MenuItem(menu, SWT.PUSH);
								menuItem.setText("Catalog Tablespace");
								menuItem.setData(grid);
								menuItem.addSelectionListener(selectionListener);

							}

							grid.setMenu(menu);
							menu.setVisible(true);
						}
					}
				}
			}
		}

		public void mouseUp(MouseEvent e) { }
	};

	/**
	 * Must be set before the first right-click builds the menu for the items to use it.
	 */
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

}
