/*
 * Builds the tablespace usage panel for Oracle and Tibero connections: a grid of tablespaces, a
 * usage chart, and a detail group with an object-usage chart and a fragmentation pie. The refresh
 * button calls execute, which clears the model and views, stamps the search time and dispatches an
 * asynchronous tablespace query. Results come back through receive, which routes each SqlResult by
 * its SQL id into the shared model and then into the grid or the matching chart. Selecting a
 * single grid row dispatches two more queries for that tablespace, whose results update the detail
 * charts through receive in the same way. A right-click on a data row shows a popup menu whose
 * items forward to the listener given to setNavigationListener.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.model.oracle.TablespaceModelOra;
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

public class TablespaceCompositeOra extends TablespaceManagerComposite {

	private Label						searchTimeLabel;
	private Button						refreshBtn;
	private DSGridTotalComposite		tbspViewerComposite;
	/**
	 * usedRatioChart summarises every tablespace in the grid, while usedRatioByObjChart and the
	 * pie only show the tablespace last selected in the grid.
	 */
	private CategoryPlotChart			usedRatioChart, usedRatioByObjChart;
	private Chart						fragCntPieChart;

	/**
	 * Holds the data parsed from each SqlResult; receive fills it, init and initDetail reset it,
	 * and every chart takes its model from here.
	 */
	private TablespaceModelOra			model;
	/**
	 * Null until setNavigationListener is called; it is attached to the popup menu items when the
	 * menu is first built, and SWT rejects a null listener, so it must be set before the first
	 * right-click on a row.
	 */
	private SelectionListener			navigationListener;

	public TablespaceCompositeOra(Composite parent, int style) {
		super(parent, style);

		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.verticalSpacing = 2;
		this.setLayout(mainLayout);
		GridData mainLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		this.setLayoutData(mainLayoutData);

		// Created before any widget so that init and receive can always read chart models from it.
		model = new TablespaceModelOra();

		Composite retrieveComposite = new Composite(this, SWT.NULL);
		GridLayout retrieveLayout = new GridLayout(2, false);
		retrieveLayout.marginHeight = 0;
		retrieveLayout.marginWidth = 3;
		retrieveComposite.setLayout(retrieveLayout);
		retrieveComposite.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));

		searchTimeLabel = new Label(retrieveComposite, SWT.NULL);
		searchTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		searchTimeLabel.setText(TablespaceManagerComposite.SEARCH_TIME_MESSAGE);
		ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");

		refreshBtn = new Button(retrieveComposite, SWT.PUSH);
		refreshBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		refreshBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshBtn.setToolTipText(NLS_Constants.LABEL_REFRESH);
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				TablespaceCompositeOra.this.execute();
			}
		});
		ResourceFactory.applyColor(retrieveComposite, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);

		// The vertical sash stacks the tablespace grid, the usage chart and the detail group,
		// letting the user resize each of them.
		SashForm mainSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		mainSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		TablespaceColumnHeaderInfo colHeaderInfo = new TablespaceColumnHeaderInfo();

		tbspViewerComposite = createTotalTableComposite(mainSash,NLS_Constants.LABEL_TABLESPACE);
		// The same column map is applied to the data and total viewers so that the total row lines
		// up under the data columns.
		setGridHeader(null, tbspViewerComposite.getDataViewer(), colHeaderInfo.getTbspColInfoMap());
		setGridHeader(null, tbspViewerComposite.getTotalViewer(), colHeaderInfo.getTbspColInfoMap());

		tbspViewerComposite.getDataViewer().addSelectionChangedListener(new TbspSelectionChangeListener());
		tbspViewerComposite.getDataGrid().addMouseListener(new TbspNavigationListener());

		usedRatioChart = createBarLineChart(mainSash, NLS_Constants.TEXT_UsageByTablespace);
		usedRatioChart.setLegendVisible(true);
		usedRatioChart.setLegendPos((short) 0, (short) 2);
		usedRatioChart.setYLeftTitleVisible(true);
		usedRatioChart.setYRightTitleVisible(false);

		Group detailGroup = new Group(mainSash, SWT.NULL);
		detailGroup.setText(NLS_Constants.GROUP_DETAIL_BY_TABLESPACE);
		GridLayout detailGroupLayout = new GridLayout(2, false);
		detailGroupLayout.marginHeight = 0;
		detailGroupLayout.marginWidth = 0;
		detailGroup.setLayout(detailGroupLayout);
		detailGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(detailGroup, "BASE_TEXT_FONT");

		// The horizontal sash puts the object chart and the fragmentation pie side by side inside
		// the detail group.
		SashForm subSash = new SashForm(detailGroup, SWT.HORIZONTAL | SWT.SMOOTH);
		subSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		usedRatioByObjChart = createBarLineChart(subSash, NLS_Constants.TEXT_ObjectUsedRatioBySegmentType);
		usedRatioByObjChart.setYLeftTitleVisible(true);

		fragCntPieChart = createPieChart(subSash, NLS_Constants.TEXT_Fragmentation);
		fragCntPieChart.setLegendPos((short) 1, (short) 2);
	}

	/**
	 * Resets the whole view: the model is cleared, the grid is emptied and all three charts get
	 * the emptied models; used before each new search and when the tablespace query returns no
	 * rows.
	 */
	private void init() {
		if(model != null)model.init();
		if (tbspViewerComposite != null) tbspViewerComposite.setInput(null, null);
		if (usedRatioChart != null) {
			usedRatioChart.setModel(model.getUsedRatioChartModel());
			usedRatioChart.repaint();
		}
		if (usedRatioByObjChart != null) {
			usedRatioByObjChart.setModel(model.getUsedRatioByObjChartModel());
			usedRatioByObjChart.repaint();
		}
		if (fragCntPieChart != null) {
			fragCntPieChart.setModel(model.getFragCntPieModel());
			fragCntPieChart.repaint();
		}
	}

	/**
	 * Resets only the detail charts, leaving the grid and usage chart as they are; used when an
	 * object or fragmentation query returns no rows.
	 */
	private void initDetail() {
		if(model != null)model.initDetail();
		if (usedRatioByObjChart != null) {
			usedRatioByObjChart.setModel(model.getUsedRatioByObjChartModel());
			usedRatioByObjChart.repaint();
		}
		if (fragCntPieChart != null) {
			fragCntPieChart.setModel(model.getFragCntPieModel());
			fragCntPieChart.repaint();
		}
	}

	/**
	 * Callback for every asynchronous query issued here. On an exception it only shows an error
	 * and leaves the views unchanged; on an empty result it shows a message and resets the views
	 * tied to that SQL id; otherwise it feeds the result into the model and refreshes the matching
	 * view. The object and fragmentation results arrive separately, so one detail chart can be
	 * filled while the other is reset.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		// The instanceof test alone already rejects null; anything that is not a SqlResult is
		// ignored.
		if (object == null || !(object instanceof SqlResult)) return;
		SqlResult result = (SqlResult)object;
		if (result.getException() != null) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, result.getException());
		} else if (result.getRows() == null || result.getRows().size() <= 0) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND) ;
			if (action.getSqlId().equals("ora.tablespaceManager.tablespace.tablespaceInfo") 
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.tablespaceInfo")) init();
			else if (action.getSqlId().equals("ora.tablespaceManager.tablespace.objectInfo")
					|| action.getSqlId().equals("ora.tablespaceManager.tablespace.fragmentationInfo")
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.objectInfo")
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.fragmentationInfo")) initDetail();
		} else {
			// Oracle and Tibero ids share one branch, since the model parses both results the same
			// way.
			if (action.getSqlId().equals("ora.tablespaceManager.tablespace.tablespaceInfo") 
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.tablespaceInfo")) {
				model.makeTablespaceInfo(result);
				// The total row is recoloured by setTotalColor and passed as the second input,
				// which fills the total viewer beneath the data grid.
				tbspViewerComposite.setInput(result.getRows(), setTotalColor(model.getTotalRow()));
				usedRatioChart.setModel(model.getUsedRatioChartModel());
				usedRatioChart.repaint();
			} else if (action.getSqlId().equals("ora.tablespaceManager.tablespace.objectInfo") 
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.objectInfo")) {
				model.makeObjectInfo(result);
				usedRatioByObjChart.setModel(model.getUsedRatioByObjChartModel());
				usedRatioByObjChart.repaint();
			} else if (action.getSqlId().equals("ora.tablespaceManager.tablespace.fragmentationInfo") 
					|| action.getSqlId().equals("tibero.tablespaceManager.tablespace.fragmentationInfo")) {
				model.makeFragInfo(result);
				fragCntPieChart.setModel(model.getFragCntPieModel());
				fragCntPieChart.repaint();
			}
		}
	}
	
	/**
	 * Clears stale data first so that detail charts from a previous selection do not outlive a new
	 * search. If no connection info is found, the view is still cleared but no query is sent.
	 */
	@Override
	public void execute() {
		try {
			init();
			searchTimeLabel.setText(TablespaceManagerComposite.SEARCH_TIME_MESSAGE + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			// The label text grows once the time is appended, so the parent is laid out again to
			// resize it.
			searchTimeLabel.getParent().layout();

			IBatisSqlAction action = getNewSqlAction();
			// Execute
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
			if(connInfo != null) {
				// 3: Oracle, 8: Tibero
				if(connInfo.getKindOfDB() == 3)
					action.setSqlId("ora.tablespaceManager.tablespace.tablespaceInfo");
				else if(connInfo.getKindOfDB() == 8)
					action.setSqlId("tibero.tablespaceManager.tablespace.tablespaceInfo");
				ThreadDispatcher.async(action, "Get Tablespace Info");
			}
		} catch (Exception e) {
			// Only errors raised while building or dispatching the query land here; query failures
			// come back through receive instead.
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
		}

	}

	public void setNavigationListener(SelectionListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	/**
	 * Turns a single-row selection into detail queries. preSelectionRow remembers the last row, so
	 * choosing the same row again, judged by List.equals on its values, sends nothing; an empty,
	 * multiple or non-list selection resets it to null, so the next single selection always
	 * queries.
	 */
	private class TbspSelectionChangeListener implements ISelectionChangedListener {
		private List<Object> preSelectionRow = null;

		public void selectionChanged(SelectionChangedEvent event) {
			if(!(event.getSelection() instanceof StructuredSelection) || !(event.getSource() instanceof GridTableViewer)) return;
			StructuredSelection selection = (StructuredSelection) event.getSelection();

			if(selection.getFirstElement() instanceof List<?> && selection.size() == 1) {
				List<Object> selectionRow = (List<Object>)selection.getFirstElement();

				if (preSelectionRow == null || !preSelectionRow.equals(selectionRow)) {
					preSelectionRow = selectionRow;
				} else {
					return;
				}
			} else {
				preSelectionRow = null;
				return;
			}

			if(event.getSource() instanceof GridTableViewer) {
				GridTableViewer viewer = (GridTableViewer)event.getSource();
				Object tbspName = null;
				if(viewer.getGrid() != null) {
					GridColumn[] gridColumns = viewer.getGrid().getColumns();
					// Finds the column whose header text is TABLESPACE_NAME and reads the row
					// value at that index, which relies on the row list matching the grid's column
					// order; if that column is at index 0, the value is preSelectionRow.get(0).
					for (int i=0; i<gridColumns.length; i++) {
						String colText = gridColumns[i].getText();
						if(colText.equals("TABLESPACE_NAME")){
							tbspName = preSelectionRow.get(i);
							break;
						}
					}
		
					// With no such column, or a null value in it, no detail query is sent and the
					// detail charts keep their content.
					if(tbspName != null)executeDetails(tbspName);
				}
			}
		}

		/**
		 * Sends the object and fragmentation queries for one tablespace, both using the same
		 * parameter map; they run independently and their results can reach receive in either
		 * order.
		 */
		private void executeDetails(Object tbspName) {
			try {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("TABLESPACE_NAME", tbspName);

			// Execute
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(TablespaceCompositeOra.this.connectionKey);
				if(connInfo != null) {
					if(connInfo.getKindOfDB() == 3) {
						IBatisSqlAction action = getNewSqlAction();
						action.setSqlId("ora.tablespaceManager.tablespace.objectInfo");
						action.setParameterMap(param);
						ThreadDispatcher.async(action, "Get Tablespace Object Info");
						action = getNewSqlAction();
						action.setSqlId("ora.tablespaceManager.tablespace.fragmentationInfo");
						action.setParameterMap(param);
						ThreadDispatcher.async(action, "Get Tablespace Fragmentation Info");
					} else if(connInfo.getKindOfDB() == 8) {
						IBatisSqlAction action = getNewSqlAction();
						action.setSqlId("tibero.tablespaceManager.tablespace.objectInfo");
						action.setParameterMap(param);
						ThreadDispatcher.async(action, "Get Tablespace Object Info");
						action = getNewSqlAction();
						action.setSqlId("tibero.tablespaceManager.tablespace.fragmentationInfo");
						action.setParameterMap(param);
						ThreadDispatcher.async(action, "Get Tablespace Fragmentation Info");
					}
				}
			} catch (Exception e) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
			}
		}
	}

	/**
	 * Only mouseDown does anything; it shows a context menu for right-clicks on the tablespace
	 * data grid.
	 */
	private class TbspNavigationListener implements MouseListener {
		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			Grid grid = (Grid) e.getSource();
			// Button 3 is the right button; the menu is offered only when exactly one row is
			// selected.
			if (e.button == 3 && grid.getSelectionCount() == 1) {
				// right button
				Menu popup = grid.getMenu();
				MenuItem menuItem = null;

				// Clicks on the header row are skipped; when the header is hidden, any click
				// position counts.
				if ((grid.getHeaderVisible() && e.y > grid.getHeaderHeight())|| !grid.getHeaderVisible()) {
					// The menu is built once on the first qualifying right-click and stored with
					// grid.setMenu; later clicks reuse it.
					if (popup != null && !popup.isDisposed()) {
						popup.setVisible(true);
						return;
					} else {
						popup = new Menu(grid.getShell(), SWT.POP_UP);
						if(grid.equals(tbspViewerComposite.getDataGrid())) {
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Object Infomation");
							// Each item carries the grid as its data so the navigation listener
							// can read the selected row from it.
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);
							menuItem = new MenuItem(popup, SWT.SEPARATOR);
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Catalog Tablespace");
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
	}

}
