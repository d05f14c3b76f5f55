/*
 * Shows one tablespace's details: toolbar labels for name, owner, contents and refresh time above
 * a vertical sash holding a usage chart, a table grid and an index grid. setSummary records the
 * name and calls load, which clears the views, stamps the time and dispatches three asynchronous
 * queries picked by the connection's database kind; receive routes each result by SQL id to the
 * chart or one grid. setConnectionKey must come before load, which finds its connection from that
 * key and dispatches nothing when the key is unknown. Right-clicking a lone selected grid row pops
 * a menu wired to the listener from setSelectionListener.
 */
package org.zendarex.angelus.product.functions.tablespace;

import java.util.HashMap;
import java.util.Map;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.database.monitor.storage.SegmentChart;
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

public class TablespaceDetailPanel extends AbstractCatalogPage {
	private Label nameLabel = null;
	private Label ownerLabel = null;
	private Label contentsLabel = null;
	private Label timeLabel = null;

	private CategoryPlotChart usageChart = null;
	private GridTableViewer tableGrid = null;
	private GridTableViewer indexGrid = null;
	
	/**
	 * Turns the object-summary result into the chart model; clearData empties it so a cleared
	 * chart shows no earlier data.
	 */
	private SegmentChart chartModel = null;
	
	/**
	 * Held as given by setSummary and sent unchanged as the TABLESPACE_NAME query parameter.
	 */
	private Object tablespaceName = null;
	/**
	 * Bound to a grid's menu item only when that grid's menu is first built, so setting it later
	 * does not reach an existing menu.
	 */
	private SelectionListener selectionListener = null;
	
	/**
	 * Built once at class load; String.valueOf turns a null message into the text "null" rather
	 * than failing.
	 */
	private static final String namePrefix = new StringBuilder(String.valueOf(Messages2.tablespaceName)).append(" : ").toString();
	private static final String ownerPrefix = new StringBuilder(String.valueOf(Messages2.owner)).append(" : ").toString();
	private static final String contentsPrefix = new StringBuilder(String.valueOf(Messages2.contents)).append(" : ").toString();

	/**
	 * The suppression covers the assignment to the deprecated SashForm.SASH_WIDTH field below.
	 */
	@SuppressWarnings("deprecation")
	public TablespaceDetailPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gl_this = new GridLayout(1, false);
		gl_this.verticalSpacing = 2;
		this.setLayout(gl_this);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		chartModel = new SegmentChart();
		
		// Four columns so the four labels sit in a single row.
		GridLayout gl_toolbar = new GridLayout(4, false);
		gl_toolbar.marginHeight = 7;
		gl_toolbar.marginWidth = 3;

		Composite toolBar = new Composite(this, SWT.NONE);
		toolBar.setLayout(gl_toolbar);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		nameLabel = new Label(toolBar, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		nameLabel.setText(namePrefix);
		ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");

		ownerLabel = new Label(toolBar, SWT.NONE);
		GridData gd_ownerLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_ownerLabel.horizontalIndent = 10;
		ownerLabel.setLayoutData(gd_ownerLabel);
		ownerLabel.setText(ownerPrefix);
		ResourceFactory.applyFont(ownerLabel, "BASE_TEXT_FONT");
		
		contentsLabel = new Label(toolBar, SWT.NONE);
		GridData gd_contentsLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_contentsLabel.horizontalIndent = 10;
		contentsLabel.setLayoutData(gd_contentsLabel);
		contentsLabel.setText(contentsPrefix);
		ResourceFactory.applyFont(contentsLabel, "BASE_TEXT_FONT");

		timeLabel = new Label(toolBar, SWT.NONE);
		// Only this label grabs spare width and aligns right, pushing the refresh time to the far
		// end of the row.
		GridData gd_timeLabel = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd_timeLabel.horizontalIndent = 20;
		timeLabel.setLayoutData(gd_timeLabel);
		timeLabel.setText(titlePrefix);
		ResourceFactory.applyFont(timeLabel, "BASE_TEXT_FONT");
		
		// Background Color
		ResourceFactory.applyColor(
			toolBar, 
			ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"),
			true
		);

		// Children stack top to bottom in creation order: chart, table grid, index grid.
		SashForm sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashForm.SASH_WIDTH = 5;
		
		usageChart = createCategoryChart(sashForm, Messages2.objectInfoTitle);
		usageChart.setLegendPos((short) 0, (short) 6);
		usageChart.setLegendVisible(true);
		
		// The table grid takes the segment column set and the index grid the detail column set
		// from the same SegmentColumns instance.
		SegmentColumns sc = new SegmentColumns();
		tableGrid = createGridTable(sashForm, Messages2.tableInfoTitle);
		applyColumnHeaders(null, tableGrid, sc.getSegmentColumns());
		tableGrid.getGrid().addMouseListener(new GridContextMenuListener());
		
		indexGrid = createGridTable(sashForm, Messages2.indexInfoTitle);
		applyColumnHeaders(null, indexGrid, sc.getSegmentDetailColumns());
		indexGrid.getGrid().addMouseListener(new GridContextMenuListener());
	}

	/**
	 * The chart model is cleared first, then handed back to the chart and repainted; grids get
	 * null input so their rows disappear.
	 */
	private void clearData() {
		if (chartModel != null)
		{
			chartModel.clear();
		}

		if (usageChart != null) {
			usageChart.setModel(chartModel.getModel());
			usageChart.repaint();
		}
		
		if (tableGrid != null) {
			tableGrid.setInput(null);
		}
		
		if (indexGrid != null) {
			indexGrid.setInput(null);
		}
	}

	public void setSummary(Object name, Object owner, Object contents)
	{
		// Stored before load runs, because load reads it for the query parameter.
		this.tablespaceName = name;
		
		// StringBuilder.append writes a null argument as "null".
		nameLabel.setText(new StringBuilder(namePrefix).append(name).toString());
		ownerLabel.setText(new StringBuilder(ownerPrefix).append(owner).toString());
		contentsLabel.setText(new StringBuilder(contentsPrefix).append(contents).toString());
		// Label widths change with the new text, so the toolbar row is laid out again.
		contentsLabel.getParent().layout();
		
		load();
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {
		// Anything other than an SqlResult is ignored; a query exception is shown and ends
		// handling of that result.
		if (result != null && result instanceof SqlResult)
		{
			SqlResult sr = (SqlResult)result;
			if (sr.getException() != null) {
				MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.errorMessage, sr.getException());

				return;
			}

			// An empty object summary means the tablespace holds no objects, so it clears all three
			// views; an empty table or index result only empties its own grid.
			if ((sr.getRows() == null || sr.getRows().size() <= 0) &&
				action.getSqlId().endsWith(".objectInformation.objectInfo")) {
				MessageDialog.openError(this.getShell(), Messages2.noDataTitle, Messages2.noDataMessage);
				
				clearData();
			}
			else
			{
				// The three asynchronous results may arrive in any order, so each branch touches
				// only its own view; an unrecognised SQL id changes nothing.
				if (action.getSqlId().equals("ora.tablespaceManager.objectInformation.objectInfo") ||
					action.getSqlId().equals("tibero.tablespaceManager.objectInformation.objectInfo")) {
					chartModel.load(sr);
					
					usageChart.setModel(chartModel.getModel());
					usageChart.repaint();
				}
				else if (action.getSqlId().equals("ora.tablespaceManager.objectInformation.tableInfo") ||
					     action.getSqlId().equals("tibero.tablespaceManager.objectInformation.tableInfo")) {
					tableGrid.setInput(sr.getRows());
					// Columns are packed after setInput so their widths fit the new rows.
					GridUtils.packColumns(tableGrid.getGrid());
				}
				else if (action.getSqlId().equals("ora.tablespaceManager.objectInformation.indexInfo") ||
					     action.getSqlId().equals("tibero.tablespaceManager.objectInformation.indexInfo")) {
					indexGrid.setInput(sr.getRows());
					GridUtils.packColumns(indexGrid.getGrid());
				}
			}
		}
	}
	
	@Override
	public void load() {
		try
		{
			// Clearing first drops the previous tablespace's data before the new queries reply.
			clearData();
			
			timeLabel.setText(
				new StringBuilder(String.valueOf(titlePrefix)).append(
					DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss")
				).toString()
			);
			timeLabel.getParent().layout();
			
			// One map instance is passed to all three actions.
			HashMap<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("TABLESPACE_NAME", tablespaceName);
			
			// connectionKey comes from setConnectionKey; an unknown key, or a kind matching
			// neither branch below, dispatches nothing and leaves the views cleared.
			CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
			if (connInfo != null)
			{
				// Oracle
				if (connInfo.getKindOfDB() == 3) {
					IBatisSqlAction action = this.createSqlAction();
					action.setSqlId("ora.tablespaceManager.objectInformation.objectInfo");
					action.setParameterMap(parameterMap);
					// Dispatch does not wait for the query; its result is handled later in receive
					// by SQL id.
					ThreadDispatcher.async(action, "Get Object Info");

					action = this.createSqlAction();
					action.setSqlId("ora.tablespaceManager.objectInformation.tableInfo");
					action.setParameterMap(parameterMap);
					ThreadDispatcher.async(action, "Get Table Info");
					
					action = this.createSqlAction();
					action.setSqlId("ora.tablespaceManager.objectInformation.indexInfo");
					action.setParameterMap(parameterMap);
					ThreadDispatcher.async(action, "Get Index Info");
				}
				// Tibero
				else if (connInfo.getKindOfDB() == 8) {
					IBatisSqlAction action = this.createSqlAction();
					action.setSqlId("tibero.tablespaceManager.objectInformation.objectInfo");
					action.setParameterMap(parameterMap);
					ThreadDispatcher.async(action, "Get Object Info");

					action = this.createSqlAction();
					action.setSqlId("tibero.tablespaceManager.objectInformation.tableInfo");
					action.setParameterMap(parameterMap);
					ThreadDispatcher.async(action, "Get Table Info");
					
					action = this.createSqlAction();
					action.setSqlId("tibero.tablespaceManager.objectInformation.indexInfo");
					action.setParameterMap(parameterMap);
					ThreadDispatcher.async(action, "Get Index Info");
				}
			}
		}
		catch (Exception e)
		{
			// Failures while preparing or dispatching are reported with only the exception
			// message.
			MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.errorMessage, e.getMessage());
		}
	}
	
	public void setSelectionListener(SelectionListener listener)
	{
		this.selectionListener = listener;
	}
	
	@Override
	public void setConnectionKey(String connectionKey) {
		// Both grids' label providers get the database kind, but only when they are
		// DSGridTableLabelProvider instances; an unknown key leaves them as they were.
		super.setConnectionKey(connectionKey);

		// Check Database
		CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		if (connInfo != null)
		{
			IBaseLabelProvider ilp = tableGrid.getLabelProvider();
			if (ilp instanceof DSGridTableLabelProvider)
			{
				((DSGridTableLabelProvider)ilp).setKindOfDB(connInfo.getKindOfDB());
			}
			
			ilp = indexGrid.getLabelProvider();
			if (ilp instanceof DSGridTableLabelProvider)
			{
				((DSGridTableLabelProvider)ilp).setKindOfDB(connInfo.getKindOfDB());
			}
		}
	}
	
	/**
	 * Lazily builds and shows a one-item context menu for whichever grid was right-clicked.
	 */
	private class GridContextMenuListener implements MouseListener
	{

		@Override
		public void mouseDoubleClick(MouseEvent arg0) {
			
		}

		@Override
		public void mouseDown(MouseEvent e) {
			Grid ctrl = (Grid)e.getSource();

			// Button 3 is the right mouse button; the menu appears only when exactly one row is
			// selected.
			if (e.button == 3)
			{
				if (ctrl.getSelectionCount() == 1)
				{
					Menu menu = ctrl.getMenu();
					// Clicks inside the visible header band are ignored.
					if (ctrl.getHeaderVisible() && e.y <= ctrl.getHeaderHeight()) {
						return;
					}

					// The menu is built once per grid, cached through setMenu and reused until
					// disposed.
					if (menu == null || menu.isDisposed()) {
						menu = new Menu (ctrl.getShell(), SWT.POP_UP);

						MenuItem mi = null;
						Object rowValue = null;
						
						if (ctrl.equals(tableGrid.getGrid())) {
							mi = new MenuItem (menu, SWT.PUSH);
							mi.setText("Catalog Table");
							// The item carries its grid so the shared selection listener can tell
							// which grid it came from.
							mi.setData(ctrl);
							mi.addSelectionListener(selectionListener);
						} else if (ctrl.equals(indexGrid.getGrid())) {
							mi = new MenuItem (menu, SWT.PUSH);
							mi.setText("Catalog Index");
							mi.setData(ctrl);
							mi.addSelectionListener(selectionListener);
						}
						
						ctrl.setMenu(menu);
					}

					menu.setVisible(true);
				}
			}
		}

		@Override
		public void mouseUp(MouseEvent arg0) {
			
		}
		
	}
}
