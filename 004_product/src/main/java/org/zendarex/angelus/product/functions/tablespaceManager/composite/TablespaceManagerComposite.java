/*
 * Abstract SWT base panel for tablespace management screens: each subclass implements execute()
 * and builds its widgets with the protected factory methods. Those methods make a titled grid, a
 * data-plus-total grid, a bar/line chart or a pie chart, each in a two-column composite with a
 * square icon and a header label above a widget that spans both columns. setConnectionKey stores
 * the key that getNewSqlAction uses to bind an iBatis SQL action to the catalog session, and that
 * setGridHeader uses to look up a column filter per connection and view. setGridHeader turns
 * ordered header info into grid columns. setTotalColor and setGridTableRowColor wrap result rows
 * in item models that carry cell or row colors.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.font.FontFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.DSGridTableViewer;
import org.zendarex.develop.plugin.nebula.grid.DSGridTotalComposite;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.PieChart;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public abstract class TablespaceManagerComposite extends Composite implements ISqlActionTarget {
	/**
	 * Prefix for search-time text, with the colon separator already appended.
	 */
	protected static final String SEARCH_TIME_MESSAGE = NLS_Constants.TEXT_SEARCH_TIME + " : "; //$NON-NLS-1$
	
	/**
	 * Parameter name strings shared with subclasses.
	 */
	protected static final String PARAM_TABLESPACE_ID = "TBSPACEID"; //$NON-NLS-1$
	protected static final String PARAM_TABLESPACE_NAME = "TBSPACE_NAME"; //$NON-NLS-1$
	protected static final String PARAM_FILE_SYSTEM_ID = "FS_ID"; //$NON-NLS-1$

	/**
	 * Null until setConnectionKey is called; while null, getNewSqlAction returns an unconfigured
	 * action and setGridHeader skips the column filter.
	 */
	protected String connectionKey;
	
	public TablespaceManagerComposite(Composite parent, int style) {
		super(parent, style);
	}
	

	/**
	 * Each subclass implements this; nothing in this class calls it.
	 */
	public abstract void execute();
	
	/**
	 * The key is stored before the hook runs, so an override of applyColumnFilter can already read
	 * connectionKey.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
		
		applyColumnFilter();
	}
	
	/**
	 * Empty hook that subclasses may override to apply column filters once the connection key is
	 * known.
	 */
	protected void applyColumnFilter() {
		;
	}

	/**
	 * Builds the header row (icon, then title) and a DSGridTotalComposite spanning both layout
	 * columns below it. Both the data viewer and the total viewer get a list content provider, a
	 * label provider, grid colors and the text font. The title is passed straight to
	 * Label.setText, which in SWT rejects null, so callers must supply one.
	 */
	protected DSGridTotalComposite createTotalTableComposite(Composite parent, String title) {
		Composite totalTopcomp = new Composite(parent, SWT.NONE);
		// Two columns: the icon and title share the first row, and the widget below spans both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		totalTopcomp.setLayout(layout);
		totalTopcomp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(totalTopcomp, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		label = new Label(totalTopcomp, SWT.NONE);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$

		DSGridTotalComposite totalComposite = new DSGridTotalComposite(totalTopcomp,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 2;
		totalComposite.setLayoutData(gridData);
		
		GridTableViewer viewer = totalComposite.getDataViewer();
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		ResourceFactory.applyGridColor(viewer.getGrid());
		ResourceFactory.applyFont(viewer.getGrid(), "BASE_TEXT_FONT"); //$NON-NLS-1$

		
		// Only the total grid gets cell selection here; the data grid keeps its default selection
		// mode.
		GridTableViewer totalViewer = totalComposite.getTotalViewer();
		totalViewer.setContentProvider(new DSListContentProvider());
		totalViewer.setLabelProvider(new DSGridTableLabelProvider(totalViewer.getGrid()));
		totalViewer.getGrid().setCellSelectionEnabled(true);
		ResourceFactory.applyGridColor(totalViewer.getGrid());
		ResourceFactory.applyFont(totalViewer.getGrid(), "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		return totalComposite;
	}
	
	/**
	 * Same header layout as the total composite, but a null title skips both labels and leaves
	 * only the grid in the composite.
	 */
	protected GridTableViewer createGridTableViewer(Composite parent, String title) {
		Composite topcomp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		topcomp.setLayout(layout);
		topcomp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		if (title != null) {
			Label label = new Label(topcomp, SWT.NONE);
			label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png")); //$NON-NLS-1$
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	
			label = new Label(topcomp, SWT.NONE);
			label.setText(title);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
		}
		
		DSGridTableViewer viewer = new DSGridTableViewer(topcomp, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new DSListContentProvider());
		// Date and time cells are rendered with the user-configured format read from the options
		// store.
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), (String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT"))); //$NON-NLS-1$
		// A column filter is attached to the new grid control at creation time, independent of the
		// connection-scoped filter set up in setGridHeader.
		TableGridColumnFilter columnInfo = new TableGridColumnFilter(viewer.getControl());
		columnInfo.apply(viewer.getControl());
		
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		// Adds this product's admin key handling to the grid.
		grid.addKeyListener(new AdminGridKeyListener());
		
		// The grid spans both layout columns so it sits under the icon and title row.
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 2;
		grid.setLayoutData(gridData);	
		// The row header is shown in addition to the column headers and lines set above.
		grid.setRowHeaderVisible(true);
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT"); //$NON-NLS-1$

		return viewer;
	}
	
	/**
	 * Same two-column header layout, followed by a category plot chart that spans both columns.
	 * The chart hides its left Y-axis title and its legend and uses the chart text font.
	 */
	protected CategoryPlotChart createBarLineChart(Composite parent, String title) {
		Composite tableCompositeTop = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		tableCompositeTop.setLayout(layout);
		tableCompositeTop.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label label = new Label(tableCompositeTop, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		label = new Label(tableCompositeTop, SWT.NONE);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$

		CategoryPlotChart barChart = new CategoryPlotChart(tableCompositeTop, 22);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 2;
		barChart.setLayoutData(gridData);
		barChart.setYLeftTitleVisible(false);
		barChart.setLegendVisible(false);
		barChart.setFont(FontFactory.getInstance().getFont("CHART_TEXT_FONT")); //$NON-NLS-1$
	
		return barChart;
	}

	/**
	 * Unlike the other factories, the wrapping composite fills and grabs space in its parent and
	 * keeps a 10-pixel side margin. The pie chart shows a legend with check boxes.
	 */
	protected PieChart createPieChart(Composite parent, String title) {
		Composite pieChartTabComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 10;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		pieChartTabComposite.setLayout(layout);
		pieChartTabComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));

		// 제목과 네모상자
		Label label = new Label(pieChartTabComposite, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		label = new Label(pieChartTabComposite, SWT.NONE);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$

		PieChart pieChart = new PieChart(pieChartTabComposite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL,
				GridData.FILL, true, true);
		gridData.horizontalSpan = 2;
		pieChart.setLayoutData(gridData);
		pieChart.setLegendPos((short) 1, (short) 1);
		pieChart.setLegendVisible(true);
		pieChart.setLegendCheckVisible(true);
		// The chart font is applied to the whole wrapping composite, so the title label also ends
		// up with it.
		ResourceFactory.applyFont(pieChartTabComposite, "CHART_TEXT_FONT"); //$NON-NLS-1$

		return pieChart;
	}
	
	/**
	 * Does nothing for a null or disposed grid. Otherwise it disposes every live column in the
	 * array snapshot from getColumns, last to first, and skips entries that are null or already
	 * disposed.
	 */
	protected void removeAllColumns(Grid grid) {
		if(grid == null || grid.isDisposed()) return;
		
		GridColumn[] gridCols = grid.getColumns();
		for (int i = gridCols.length - 1; i >= 0; i--) {
			if (gridCols[i] != null && !gridCols[i].isDisposed()) {
				gridCols[i].dispose();
			}
		}		
	}
	
	/**
	 * Does nothing when colInfo is null. Columns are created in the map's insertion order, so the
	 * header order is the order the caller put entries in. The filter lookup key is the connection
	 * key followed by the view ID, for example "DB1" and "TS_LIST" give "DB1TS_LIST".
	 */
	protected void setGridHeader(String viewID,GridTableViewer viewer,LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();
		
		if (colInfo != null) {
			 Iterator iter = colInfo.keySet().iterator();
			 while(iter.hasNext()) {
				 String key = (String)iter.next();
				 ColumnHeaderInfo headerInfo = colInfo.get(key);
				 createGridColumn(grid, headerInfo);
			 }			
		
			TableGridColumnFilter columnInfo = null;
			// The filter is only looked up when both the view ID and the connection key are set;
			// otherwise null is handed to the header listener and no Move listeners are added.
			if(viewID != null && connectionKey != null) {
				columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + viewID, grid);
			
				columnInfo.apply(grid);
			
				if(columnInfo != null) {
					// Existing filter listeners are removed before KeyUp is added again, so
					// repeated calls for the same grid do not stack duplicate key handlers.
					grid.removeListener(SWT.MouseUp, columnInfo);
					grid.removeListener(SWT.KeyUp, columnInfo);			
				}
				
				grid.addListener(SWT.KeyUp, columnInfo);
			}
		
			// The header listener receives the filter, which may be null, so header clicks can
			// work with it.
			GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnInfo);
			GridHeaderEventListener.replacePrevious(grid, listener);
			grid.addListener(SWT.MouseUp, listener);
			grid.addListener(SWT.MouseDown, listener);

			// Covers every column, including those inside groups, so each is packed to its content
			// width after creation.
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				if(columnInfo != null)
					columns[i].addListener(SWT.Move, columnInfo);
				
				columns[i].pack();
			}
		}
	}

	/**
	 * A group entry becomes a centered GridColumnGroup holding one centered column per child; a
	 * group whose child list is null ends up with no columns. A non-group entry becomes a single
	 * centered column directly on the grid.
	 */
	private void createGridColumn(Grid grid, ColumnHeaderInfo headerInfo) {

		GridColumnGroup groupGCG = null;
		GridColumn column = null;
		if (headerInfo.isGroup()) {
			groupGCG = new GridColumnGroup(grid, SWT.CENTER);
			groupGCG.setText(headerInfo.getName());
			if (headerInfo.getColumns() != null) {
				Iterator iter = headerInfo.getColumns().iterator();
				while (iter.hasNext()) {
					ColumnHeaderInfo headerInfo1 = (ColumnHeaderInfo) iter
							.next();
					column = new GridColumn(groupGCG, SWT.CENTER);
					createColumn(column, headerInfo1, null);
				}

			}
		} else {
			column = new GridColumn(grid, SWT.CENTER);
			createColumn(column, headerInfo, null);
		}
	}

	/**
	 * Header text is trimmed, so a null name throws NullPointerException. Alignment, format and
	 * optional prefix, suffix and background go into a DSGridColumnModel stored as the column's
	 * data. Both callers here pass a null background.
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo,
			Color background) {

		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);

		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());

		if (background != null)
			columnModel.setBackground(background);
		if (headerInfo.getSuffix() != null)
			columnModel.setSuffix(headerInfo.getSuffix());
		if (headerInfo.getPrefix() != null)
			columnModel.setPrefix(headerInfo.getPrefix());

		gridColumn.setData(columnModel);
		// Visibility is set from the header info before packing, so hidden columns still get a
		// packed width.
		gridColumn.setVisible(headerInfo.getisColVisible());
		gridColumn.pack();
	}

	
	/**
	 * Uses only the first row. It returns null for null or empty input; otherwise it returns a
	 * one-element list with a DSGridItemModel. For a first row of ["Total", 10, 20], cell 0 gets
	 * the first theme color with white text, and cells 1 and 2 get the other theme color. It must
	 * run on the UI thread, because Display.getCurrent() is null elsewhere.
	 */
	protected List setTotalColor(List rows) {
		List elements = null;

		if (rows != null && rows.size() > 0) {
			elements = new ArrayList();
			List totalRow = (List) rows.get(0);
			DSGridItemModel item = new DSGridItemModel();
			ThemeManager themeMgr = ThemeManager.getInstance();
			for (int i = 0; i < totalRow.size(); i++) {
				if (i == 0) {
					DSGridCellModel cell = new DSGridCellModel();
					cell.setValue(totalRow.get(0));
					cell.setBackground(themeMgr.getToTalGridTableViewerFirstColor());
					cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					item.add(cell);
				} else {
					DSGridCellModel cell = new DSGridCellModel();
					cell.setValue(totalRow.get(i));
					cell.setBackground(themeMgr.getToTalGridTableViewerOtherColor());
					item.add(cell);
				}
			}
			elements.add(item);

			return elements;
		}
		return elements;
	}
	
	/**
	 * Always returns an action, but it is configured only when connectionKey is set and connection
	 * info exists for it. In that case the action targets this composite and uses the catalog
	 * session; a connection info that is not an ICatalogConnectionInfo throws ClassCastException.
	 */
	protected IBatisSqlAction getNewSqlAction() throws Exception {
		IBatisSqlAction action = new IBatisSqlAction();
		
		if (connectionKey != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance()
					.getConnectionInfo(connectionKey);
			if (connInfo != null) {
				action.setConnectionKey(connectionKey);
				action.setTarget(this);
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo)
						.getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection());
				action.setSqlMapSession(sqlMapSession);
			}
		}
		
		return action;
	}
	
	/**
	 * Finds the first column whose header text exactly equals column. It then rebuilds the input,
	 * which must be a List of row Lists, as DSGridItemModels, giving matching rows the focus color
	 * and others a null background. For example, if rows 0 and 3 hold "USERSPACE1" in that column,
	 * both are highlighted and row 3 gets focus. An unknown column or a non-List input leaves the
	 * viewer untouched.
	 */
	protected void setGridTableRowColor(GridTableViewer viewer, String column, Object value) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color focusColor = themeMgr.getGridTableViewerFocusRowColor();

		Color backColor = null;
		if (viewer.getGrid() != null) {
			Grid grid = viewer.getGrid();
			GridColumn[] gridColumns = grid.getColumns();
			
			int columnIndex = -1;
			for (int i = 0; i < gridColumns.length; i++) {
				String colText = gridColumns[i].getText();
				if (colText.equals(column)) {
					columnIndex = i;
					break;
				}
			}
			
			if (columnIndex != -1) {
				Object viewerInput = viewer.getInput();
				if (viewerInput != null && viewerInput instanceof List) {
									
					int topIndex = -1;
					List inputResultRows = new ArrayList();
					List viewerRows = (List) viewerInput;
					for (int i = 0; i < viewerRows.size(); i++) {
						List resultRow = (List) viewerRows.get(i);
						
						DSGridItemModel itemModel = new DSGridItemModel();
						itemModel.addAll(resultRow);
						
						// Null cells never match, so a null value highlights nothing; each later
						// match overwrites topIndex, leaving it on the last matching row.
						if (resultRow.get(columnIndex) != null && resultRow.get(columnIndex).equals(value)) {
							backColor = focusColor;
							topIndex = i;
						} else {
							backColor = null;
						}
						
						itemModel.setBackground(backColor);
						inputResultRows.add(itemModel);
					}
					
					// Replaces the viewer input with the wrapped models, so after this call the
					// input holds DSGridItemModels rather than the original row lists.
					viewer.setInput(inputResultRows);
					if (topIndex != -1) {
						// Focus moves to the last matching row and the grid scrolls to show it.
						grid.setFocusItem(grid.getItem(topIndex));
						grid.showItem(grid.getFocusItem());
					}
				}
			}
		}

	}

}
