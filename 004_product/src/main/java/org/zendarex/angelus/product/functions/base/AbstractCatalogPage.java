/*
 * Base SWT page for catalog views that builds titled grids, total grids and charts, fills grid
 * columns from header metadata, and creates SQL actions bound to a connection. Subclasses
 * implement load to show the page. setConnectionKey stores the key before calling the
 * onConnectionKeySet hook, and both the column-filter lookup in applyColumnHeaders and the
 * connection setup in createSqlAction depend on that key being set first. Every create method
 * wraps its widget in a two-column composite with an icon and a title label, and the widget spans
 * both columns below them. Grid rows are lists of cell values whose positions follow column order,
 * which buildTotalRows and highlightMatchingRows rely on.
 */
package org.zendarex.angelus.product.functions.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.PluginInstance;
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

/**
 * Implements ISqlActionTarget so that createSqlAction can register the page itself as the target
 * of the action it builds.
 */
public abstract class AbstractCatalogPage
	extends Composite
	implements
		ISqlActionTarget
{
	/**
	 * Built once from the message text plus " : ", so subclasses can prepend it to their own title
	 * text.
	 */
	protected static final String titlePrefix = Messages2.titleLabel + " : ";
	protected static final String TBSPACEID_COLUMN = "TBSPACEID";
	protected static final String TBSPACE_NAME_COLUMN = "TBSPACE_NAME";
	protected static final String FS_ID_COLUMN = "FS_ID";
	
	/**
	 * Stays null until setConnectionKey runs; while it is null, applyColumnHeaders attaches no
	 * per-connection column filter and createSqlAction returns an action with no connection set.
	 */
	protected String connectionKey;
	
	public AbstractCatalogPage(Composite parent, int style)
	{
		super(parent, style);
	}
	
	/**
	 * catalog page는 load 메소드에 의하여 화면에 나타나게 된다.
	 */
	public abstract void load();
	
	/**
	 * connectionKey가 설정되는 시점에 호출되는 콜백 메소드.
	 */
	protected void onConnectionKeySet()
	{
	}
	
	/**
	 * Builds a titled DSGridTotalComposite that holds two viewers, a data viewer and a total
	 * viewer. Each gets a list content provider and a label provider bound to its own grid, plus
	 * the shared grid colors and text font. Only the total viewer turns on cell selection. Columns
	 * and input are left for the caller to set on each viewer.
	 */
	protected DSGridTotalComposite createTotalGrid(Composite parent, String _title)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 2;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		Label label = new Label(composite, SWT.NONE);
		label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText(_title);
		label_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label_1, "BASE_HEADER_FONT");
		
		// Spans both layout columns so it sits under the icon-and-title row rather than beside it.
		DSGridTotalComposite dSGridTotalTreeComposite = new DSGridTotalComposite(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_composite_1.horizontalSpan = 2;
		dSGridTotalTreeComposite.setLayoutData(gd_composite_1);
		
		GridTableViewer gridTableViewer = dSGridTotalTreeComposite.getDataViewer();
		gridTableViewer.setContentProvider(new DSListContentProvider());
		gridTableViewer.setLabelProvider(new DSGridTableLabelProvider(gridTableViewer.getGrid()));
		ResourceFactory.applyGridColor(gridTableViewer.getGrid());
		ResourceFactory.applyFont(gridTableViewer.getGrid(), "BASE_TEXT_FONT");
		
		gridTableViewer = dSGridTotalTreeComposite.getTotalViewer();
		gridTableViewer.setContentProvider(new DSListContentProvider());
		gridTableViewer.setLabelProvider(new DSGridTableLabelProvider(gridTableViewer.getGrid()));
		gridTableViewer.getGrid().setCellSelectionEnabled(true);
		ResourceFactory.applyGridColor(gridTableViewer.getGrid());
		ResourceFactory.applyFont(gridTableViewer.getGrid(), "BASE_TEXT_FONT");
		
		return dSGridTotalTreeComposite;
	}
	
	/**
	 * Unlike the other builders, the title is optional: when it is null, no icon or label is added
	 * and the grid is the composite's only child. The label provider is given the date-time format
	 * option so that date cells are formatted by that setting.
	 */
	protected GridTableViewer createGridTable(Composite parent, String _title)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 2;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		if (_title != null)
		{
			Label label = new Label(composite, SWT.NONE);
			label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			
			Label label_1 = new Label(composite, SWT.NONE);
			label_1.setText(_title);
			label_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			ResourceFactory.applyFont(label_1, "BASE_HEADER_FONT");
		}
		
		GridTableViewer gridTableViewer = new DSGridTableViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		gridTableViewer.setContentProvider(new DSListContentProvider());
		gridTableViewer.setLabelProvider(new DSGridTableLabelProvider(gridTableViewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
		// A column filter is applied to the control right away; applyColumnHeaders can later
		// attach a separate filter stored per connection and view.
		new TableGridColumnFilter(gridTableViewer.getControl()).apply(gridTableViewer.getControl());
		
		Grid grid = gridTableViewer.getGrid();
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(gd_grid);
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.addKeyListener(new GridCopyKeyListener());
		// This second GridData replaces the one set above, so the grid fills and spans both
		// columns of the title row.
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_composite_1.horizontalSpan = 2;
		grid.setLayoutData(gd_composite_1);
		
		grid.setRowHeaderVisible(true);
		
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		
		return gridTableViewer;
	}
	
	/**
	 * Builds a titled category chart with the left axis title and the legend hidden, using the
	 * chart text font from the font factory.
	 */
	protected CategoryPlotChart createCategoryChart(Composite parent, String _title)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 2;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		Label label = new Label(composite, SWT.NONE);
		label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText(_title);
		label_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label_1, "BASE_HEADER_FONT");
		
		CategoryPlotChart ctlLine = new CategoryPlotChart(composite, 22);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_composite_1.horizontalSpan = 2;
		ctlLine.setLayoutData(gd_composite_1);
		ctlLine.setYLeftTitleVisible(false);
		ctlLine.setLegendVisible(false);
		ctlLine.setFont(FontFactory.getInstance().getFont("CHART_TEXT_FONT"));
		
		return ctlLine;
	}
	
	/**
	 * The pie wrapper differs from the other builders: it fills and grabs space in both directions
	 * and has a 10-pixel side margin. The legend is shown with check boxes, and the chart font is
	 * applied to the wrapper composite rather than to the chart directly.
	 */
	protected PieChart createPieChart(Composite parent, String _title)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 10;
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 2;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label = new Label(composite, SWT.NONE);
		label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText(_title);
		label_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label_1, "BASE_HEADER_FONT");
		
		PieChart ctlPie = new PieChart(composite, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_composite_1.horizontalSpan = 2;
		ctlPie.setLayoutData(gd_composite_1);
		ctlPie.setLegendPos((short) 1, (short) 1);
		ctlPie.setLegendVisible(true);
		ctlPie.setLegendCheckVisible(true);
		ResourceFactory.applyFont(composite, "CHART_TEXT_FONT");
		
		return ctlPie;
	}
	
	/**
	 * Returns quietly for a null or disposed grid. It walks a snapshot of the column array from
	 * the last index down and skips entries already disposed, leaving the grid with no columns.
	 */
	protected void disposeColumns(Grid grid)
	{
		if (grid == null || grid.isDisposed())
			return;
		GridColumn columns[] = grid.getColumns();
		for (int iIndex = columns.length - 1; iIndex >= 0; iIndex--)
		{
			if (columns[iIndex] != null && !columns[iIndex].isDisposed())
				columns[iIndex].dispose();
		}
	}
	
	/**
	 * Appends one column, or one column group, per map entry in insertion order, keeping any
	 * columns already present, so a rebuild needs disposeColumns first. A null map leaves the grid
	 * unchanged. The per-connection filter is used only when both viewId and connectionKey are
	 * non-null.
	 */
	protected void applyColumnHeaders(String viewId, GridTableViewer gridTableViewer, LinkedHashMap<String, ColumnHeaderInfo> headerMap)
	{
		Grid grid = gridTableViewer.getGrid();
		if (headerMap != null)
		{
			for (String key : headerMap.keySet())
				addColumnHeader(grid, headerMap.get(key));
			
			// apply table grid column filter
			TableGridColumnFilter tableGridColumnFilter = null;
			if (viewId != null && this.connectionKey != null)
			{
				// The lookup key is the connection key followed directly by the view id, for
				// example "c1" and "tbsp" give "c1tbsp", so each connection and view pair keeps
				// its own filter.
				String filterKey = this.connectionKey + viewId;
				tableGridColumnFilter = PluginInstance.getInstance().getColumnFilter(filterKey, grid);
				tableGridColumnFilter.apply(grid);
				
				if (tableGridColumnFilter != null)
				{
					// Dropping this filter's MouseUp and KeyUp listeners before re-adding KeyUp
					// keeps repeated calls on the same grid from stacking KeyUp registrations;
					// mouse handling goes through the header listener built next, which receives
					// the filter.
					grid.removeListener(SWT.MouseUp, tableGridColumnFilter);
					grid.removeListener(SWT.KeyUp, tableGridColumnFilter);
				}
				grid.addListener(SWT.KeyUp, tableGridColumnFilter);
			}
			
			// The header listener gets the viewer and the filter, which is null when no
			// per-connection filter was set up, and is registered for both MouseUp and MouseDown
			// after replacePrevious is called with the grid.
			GridHeaderEventListener cntl = new GridHeaderEventListener(gridTableViewer, SWT.DOWN, false, tableGridColumnFilter);
			GridHeaderEventListener.replacePrevious(grid, cntl);
			grid.addListener(SWT.MouseUp, cntl);
			grid.addListener(SWT.MouseDown, cntl);
			
			// This loop covers every column on the grid, including ones that existed before this
			// call: each gets the filter's Move listener when a filter exists, and each is packed
			// to its content.
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++)
			{
				if (tableGridColumnFilter != null)
					columns[i].addListener(SWT.Move, tableGridColumnFilter);
				columns[i].pack();
			}
		}
	}
	
	/**
	 * A group header creates a centered GridColumnGroup titled with the header name and adds one
	 * column per sub-header; a group whose sub-list is null produces an empty group. Any other
	 * header adds a single top-level column. No background color is passed in either case.
	 */
	private void addColumnHeader(Grid parent, ColumnHeaderInfo header)
	{
		GridColumn column = null;
		GridColumnGroup columnGroup = null;
		if (header.isGroup())
		{
			columnGroup = new GridColumnGroup(parent, SWT.CENTER);
			columnGroup.setText(header.getName());
			
			if (header.getColumns() != null)
			{
				for (ColumnHeaderInfo subHeader : (List<ColumnHeaderInfo>) (List) header.getColumns())
				{
					column = new GridColumn(columnGroup, SWT.CENTER);
					configureColumn(column, subHeader, null);
				}
			}
		}
		else
		{
			column = new GridColumn(parent, SWT.CENTER);
			configureColumn(column, header, null);
		}
	}
	
	/**
	 * Sets the trimmed header name as the column text and makes the column moveable. It builds a
	 * DSGridColumnModel from the alignment and format, adds background, suffix and prefix only
	 * when they are non-null, and stores the model as the column's data. Visibility comes from the
	 * header before the column is packed.
	 */
	private void configureColumn(GridColumn column, ColumnHeaderInfo header, Color color)
	{
		column.setText(header.getName().trim());
		column.setMoveable(true);
		
		DSGridColumnModel columnModel = new DSGridColumnModel(header.getAlign());
		columnModel.setFormat(header.getFormat());
		if (color != null)
			columnModel.setBackground(color);
		if (header.getSuffix() != null)
			columnModel.setSuffix(header.getSuffix());
		if (header.getPrefix() != null)
			columnModel.setPrefix(header.getPrefix());
		column.setData(columnModel);
		column.setVisible(header.getisColVisible());
		column.pack();
	}
	
	/**
	 * Turns only the first row into a single DSGridItemModel and returns it in a one-element list;
	 * a null or empty input returns null. For example, [["Total", 10, 20], ...] gives one item
	 * with three cells: "Total" in white on the first total color, and 10 and 20 on the other
	 * total color. Any later rows are ignored.
	 */
	protected List buildTotalRows(List rows)
	{
		List totalRows = null;
		if (rows != null && rows.size() > 0)
		{
			totalRows = new ArrayList();
			
			List row = (List) rows.get(0);
			DSGridItemModel dSGridItemModel = new DSGridItemModel();
			ThemeManager themeManager = ThemeManager.getInstance();
			for (int i = 0; i < row.size(); i++)
			{
				if (i == 0)
				{
					DSGridCellModel cell = new DSGridCellModel();
					cell.setValue(row.get(0));
					cell.setBackground(themeManager.getToTalGridTableViewerFirstColor());
					// Display.getCurrent is null outside the UI thread, so this method must be
					// called on the UI thread.
					cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					dSGridItemModel.add(cell);
				}
				else
				{
					DSGridCellModel cell = new DSGridCellModel();
					cell.setValue(row.get(i));
					cell.setBackground(themeManager.getToTalGridTableViewerOtherColor());
					dSGridItemModel.add(cell);
				}
			}
			totalRows.add(dSGridItemModel);
		}
		return totalRows;
	}
	
	/**
	 * Always returns a new action. The connection key, this page as target, and a SQL map session
	 * for the catalog connection are set only when a key is present and the workbench returns
	 * connection info for it; otherwise the action is returned bare. Exceptions from the session
	 * lookup propagate to the caller.
	 */
	protected IBatisSqlAction createSqlAction()
	throws Exception
	{
		IBatisSqlAction sqlAction = new IBatisSqlAction();
		if (connectionKey != null)
		{
			ICatalogConnectionInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (connectionInfo != null)
			{
				sqlAction.setConnectionKey(connectionKey);
				sqlAction.setTarget(this);
				sqlAction.setSqlMapSession(connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection()));
			}
		}
		return sqlAction;
	}
	
	/**
	 * The field is assigned before the hook runs, so an override of onConnectionKeySet already
	 * sees the new key.
	 */
	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
		onConnectionKeySet();
	}
	
	/**
	 * Finds the first column whose header text equals columnName and does nothing if none matches
	 * or the input is not a List. Otherwise it replaces the input with DSGridItemModel copies of
	 * each row. Rows whose cell in that column equals value get the focus-row color, and all
	 * others get a null background. Focus then moves to the last matching row and scrolls it into
	 * view.
	 */
	protected void highlightMatchingRows(GridTableViewer gridTableViewer, String columnName, Object value)
	{
		Color backgroundColor = null;
		Color columnColor = ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		Object notelId = null;
		
		if (gridTableViewer.getGrid() != null)
		{
			Grid grid = gridTableViewer.getGrid();
			GridColumn[] columns = grid.getColumns();
			int findIndex = -1;
			for (int i = 0; i < columns.length; i++)
			{
				if (columns[i].getText().equals(columnName))
				{
					findIndex = i;
					break;
				}
			}
			
			if (findIndex != -1)
			{
				Object rows = gridTableViewer.getInput();
				if (rows != null && rows instanceof List)
				{
					List models = new ArrayList();
					List rowList = (List) rows;
					int focusIndex = -1;
					for (int i = 0; i < rowList.size(); i++)
					{
						// The column index is used as a position in each row list, so row cell
						// order must match grid column order.
						List row = (List) rowList.get(i);
						DSGridItemModel item = new DSGridItemModel();
						item.addAll(row);
						
						// Null cells never match, and equals is type-sensitive, so an Integer 5
						// does not match a Long 5.
						if (row.get(findIndex) != null && row.get(findIndex).equals(value))
						{
							backgroundColor = columnColor;
							focusIndex = i;
						}
						else
						{
							backgroundColor = null;
						}
						item.setBackground(backgroundColor);
						models.add(item);
					}
					gridTableViewer.setInput(models);
					
					// The loop does not stop at the first hit, so with column values A, B, A and
					// value A, rows 0 and 2 are colored and focus goes to row 2.
					if (focusIndex != -1)
					{
						grid.setFocusItem(grid.getItem(focusIndex));
						grid.showItem(grid.getFocusItem());
					}
				}
			}
		}
	}
}
