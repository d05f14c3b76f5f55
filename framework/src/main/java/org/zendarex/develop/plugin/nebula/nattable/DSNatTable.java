/*
 * Rows given to setInput are kept in inputRows and copied by RowSortModel.applySort into
 * shownRows, sorted or not. RowDataProvider answers the body's DataLayer from shownRows, with
 * columnList fixing the column count, and ColumnHeaderDataProvider answers the header from the
 * same columnList. The constructor only builds the layers and an unconfigured NatTable;
 * configure() registers the converter and styles afterwards. Changes to columns, rows or sorting
 * fire structural refresh events so the layers above recount. Cell styles come from config labels
 * collected per cell from three override maps, with styles re-registered whenever font, colour or
 * theme change.
 */
package org.zendarex.develop.plugin.nebula.nattable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.copy.command.CopyDataCommandHandler;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.cell.AlternatingRowConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.StructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.SingleClickSortConfiguration;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDisplayConverter;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridSorter;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.grid.layer.DSGridLayer;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.theme.ThemeManager;

/**
 * A NatTable showing result rows (Lists of values, one per column of the column list): column
 * header, optional row numbers, selection and copy, moving, hiding and resizing columns, sorting
 * by a header click and freezing. Cells are shown by a DSDisplayConverter. Config labels can be
 * put on columns and rows, for styles registered in getConfigRegistry(); "ALIGN_LEFT" is known
 * already. Call configure() once, after the configuration is set up.
 */
public class DSNatTable extends Composite implements IPropertyChangeListener {

	/** Label every body cell carries; the table's font and text colour are registered for it. */
	public static final String LABEL_BODY = "DS_BODY";
	/** Label of body cells shown left-aligned. */
	public static final String LABEL_ALIGN_LEFT = "ALIGN_LEFT";

	/**
	 * Its size is the column count of both body and header, so a row with more values than names
	 * shows only the first ones.
	 */
	private final List<String> columnList = new ArrayList<String>();
	/**
	 * A List passed to setInput is held as it is; RowSortModel copies it into shownRows, so later
	 * changes to it show only after the next setInput or sort.
	 */
	private List<?> inputRows = new ArrayList<Object>();
	/**
	 * The body data provider, getTransformedList and getSelectionRows all index into this list,
	 * and only applySort refills it.
	 */
	private final List<Object> shownRows = new ArrayList<Object>();

	private final NatTable natTable;
	private final ConfigRegistry configRegistry = new ConfigRegistry();
	private final DSDisplayConverter displayConverter;
	private final DSBodyLayerStack bodyLayer;
	private final DataLayer columnHeaderDataLayer;
	private final DataLayer rowHeaderDataLayer;
	/**
	 * Holds the single sorted column and its direction; the SortHeaderLayer reads it and sends
	 * header-click sorts to it.
	 */
	private final RowSortModel sortModel = new RowSortModel();

	/**
	 * Each list holds a label at most once (see add); rowOverrides is keyed by index into
	 * shownRows.
	 */
	private final Map<Integer, List<String>> columnOverrides = new HashMap<Integer, List<String>>();
	private final Map<String, List<String>> namedColumnOverrides = new HashMap<String, List<String>>();
	private final Map<Integer, List<String>> rowOverrides = new HashMap<Integer, List<String>>();

	private boolean includeColumnHeader;
	private boolean applyPack;
	/**
	 * Null until applyTheme; while null, no alternating row background is registered.
	 */
	private Color evenBackground;
	private Color oddBackground;
	/**
	 * Font and text colour of LABEL_BODY; null leaves NatTable's default for that attribute.
	 */
	private Font bodyFont;
	private Color bodyForeground;

	/** A table with row numbers; style may hold SWT.BORDER. */
	public DSNatTable(Composite parent, int style) {
		this(parent, true, style, null);
	}

	/** @param showRowHeader whether row numbers are shown */
	public DSNatTable(Composite parent, boolean showRowHeader, int style) {
		this(parent, showRowHeader, style, null);
	}

	/** @param columnList the names of the columns, or null to set them later */
	public DSNatTable(Composite parent, boolean showRowHeader, int style, List<String> columnList) {
		super(parent, SWT.NONE);
		// FillLayout makes the single NatTable child fill this composite.
		setLayout(new FillLayout());
		if (columnList != null)
			this.columnList.addAll(columnList);
		displayConverter = new DSDisplayConverter(this);

		// One provider instance serves both the body and the row header, so the row numbers always
		// count shownRows.
		IDataProvider bodyDataProvider = new RowDataProvider();
		bodyLayer = new DSBodyLayerStack(bodyDataProvider);
		// The accumulator sits on the DataLayer, where column and row positions equal indexes,
		// which is why collectLabels can treat them as indexes.
		bodyLayer.getDataLayer().setConfigLabelAccumulator(new OverrideLabelAccumulator());

		IDataProvider columnHeaderDataProvider = new ColumnHeaderDataProvider();
		columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(columnHeaderDataProvider);
		// The header follows the body layer for column positions (reorder, hide, scroll) and the
		// selection layer to mark selected columns.
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, bodyLayer,
				bodyLayer.getSelectionLayer());
		// Shows the sort state of sortModel and routes sort commands to it.
		SortHeaderLayer<Object> sortHeaderLayer = new SortHeaderLayer<Object>(columnHeaderLayer, sortModel);

		// Without row numbers the row header has no column: a column of width 0, alone in a table
		// with no columns yet, makes NatTable's SelectionLayerPainter fail on every paint.
		IDataProvider rowHeaderDataProvider = showRowHeader ? new DefaultRowHeaderDataProvider(bodyDataProvider)
				: new DefaultRowHeaderDataProvider(bodyDataProvider) {
					@Override
					public int getColumnCount() {
						return 0;
					}
				};
		rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, bodyLayer, bodyLayer.getSelectionLayer());

		CornerLayer cornerLayer = new CornerLayer(new DataLayer(new DefaultCornerDataProvider(columnHeaderDataProvider,
				rowHeaderDataProvider)), rowHeaderLayer, sortHeaderLayer);
		DSGridLayer gridLayer = new DSGridLayer(this, bodyLayer, sortHeaderLayer, rowHeaderLayer, cornerLayer);

		// Only the SWT.BORDER bit of style reaches the NatTable. The false turns autoconfiguration
		// off, so the configurations added below take effect only when configure() runs.
		natTable = new NatTable(this, NatTable.DEFAULT_STYLE_OPTIONS | (style & SWT.BORDER), gridLayer, false);
		natTable.setConfigRegistry(configRegistry);
		// Code holding only the NatTable can get this wrapper back with
		// getData(DSNatTable.class.getName()).
		natTable.setData(DSNatTable.class.getName(), this);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(new SingleClickSortConfiguration());
	}

	public NatTable getNatTable() {
		return natTable;
	}

	public ConfigRegistry getConfigRegistry() {
		return configRegistry;
	}

	public DSDisplayConverter getDisplayConverter() {
		return displayConverter;
	}

	public DSBodyLayerStack getBodyLayerStack() {
		return bodyLayer;
	}

	public SelectionLayer getSelectionLayer() {
		return bodyLayer.getSelectionLayer();
	}

	/**
	 * Applies the configuration: NatTable's default styles and bindings, then the table's own
	 * (display converter, known labels, theme, font, copy).
	 */
	public void configure() {
		checkWidget();
		// Must come first: it applies the added configurations to configRegistry, and the
		// registrations after it then override the display converter and add the label styles.
		natTable.configure();
		// Registered without a label, so it serves every cell that has no more specific converter,
		// as the corner below has.
		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, displayConverter);
		// the empty corner cell is not a NULL value: no NULL text there
		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultDisplayConverter(),
				DisplayMode.NORMAL, GridRegion.CORNER);
		// The same Style is registered for NORMAL and SELECT so that selected cells stay
		// left-aligned.
		Style left = new Style();
		left.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, left, DisplayMode.NORMAL, LABEL_ALIGN_LEFT);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, left, DisplayMode.SELECT, LABEL_ALIGN_LEFT);
		// Theme and body values may have been set before configure; registering again under the
		// same label replaces the earlier style.
		registerThemeStyles();
		registerBodyStyle();
		registerCopyHandler();
	}

	// ------------------------------------------------------------------ columns and rows

	public List<String> getColumnList() {
		return columnList;
	}

	/** Sets the column names. Other names than before reset column order, hidden columns and sorting. */
	@SuppressWarnings("rawtypes")
	public void setColumnList(List columns) {
		checkWidget();
		// Names are compared as strings, with null as "", so ["ID", null] counts as equal to
		// ["ID", ""].
		List<String> names = new ArrayList<String>();
		if (columns != null)
			for (Object column : columns)
				names.add(column == null ? "" : column.toString());
		// With the same names, column order, hidden columns and sort are kept and nothing is
		// refreshed.
		if (names.equals(columnList))
			return;
		columnList.clear();
		columnList.addAll(names);
		// Only the sort state is reset; shownRows keeps its order until the next setInput or sort.
		sortModel.reset();
		// Both data layers announce the new column count before reorder and hide-show are reset,
		// so those layers work on the new columns.
		bodyLayer.getDataLayer().fireLayerEvent(new StructuralRefreshEvent(bodyLayer.getDataLayer()));
		columnHeaderDataLayer.fireLayerEvent(new StructuralRefreshEvent(columnHeaderDataLayer));
		bodyLayer.getColumnReorderLayer().resetReorder();
		bodyLayer.getColumnHideShowLayer().showAllColumns();
		natTable.refresh();
	}

	public void setColumnList(String[] columns) {
		// A null array is passed on as null and gives no columns.
		setColumnList(columns == null ? null : Arrays.asList(columns));
	}

	/**
	 * Shows the rows of an ISqlResult, a List or an array; null shows none. The sort by a column
	 * is kept, the selection is cleared. When applyPack is set the columns are fitted to the rows.
	 */
	public void setInput(Object input) {
		checkWidget();
		if (input instanceof ISqlResult)
			inputRows = ((ISqlResult) input).getRows();
		else if (input instanceof List)
			inputRows = (List<?>) input;
		else if (input instanceof Object[])
			inputRows = Arrays.asList((Object[]) input);
		else
			inputRows = null;
		// Any other input, or an ISqlResult without rows, becomes an empty list, so applySort
		// never reads null.
		if (inputRows == null)
			inputRows = new ArrayList<Object>();
		// Fills shownRows from the new rows, applying the kept sort column.
		sortModel.applySort();
		// Cleared without firing a selection event; the old positions would otherwise point into
		// the new rows.
		bodyLayer.getSelectionLayer().clear(false);
		// The row count may have changed, so the layers above recompute their rows before the
		// repaint.
		bodyLayer.getDataLayer().fireLayerEvent(new RowStructuralRefreshEvent(bodyLayer.getDataLayer()));
		if (applyPack)
			DSNatTableUtils.columnPacks(this);
		natTable.redraw();
	}

	/** The rows in the order shown (sorted when a column is sorted). */
	public List<Object> getTransformedList() {
		// The live list is returned: it changes on every setInput and sort, and changing it
		// changes the rows shown.
		return shownRows;
	}

	/** The rows holding a selected cell, in the order shown. */
	public List<Object> getSelectionRows() {
		checkWidget();
		SelectionLayer selection = bodyLayer.getSelectionLayer();
		List<Integer> indexes = new ArrayList<Integer>();
		// Ranges are end-exclusive: a selection of positions 2 to 4 is the range [2, 5), giving 2,
		// 3 and 4, each turned into an index of shownRows.
		for (Range range : selection.getSelectedRowPositions())
			for (int position = range.start; position < range.end; position++)
				indexes.add(selection.getRowIndexByPosition(position));
		// Sorting the indexes puts the rows in shownRows order, whatever order the ranges came in.
		Collections.sort(indexes);
		List<Object> rows = new ArrayList<Object>();
		// Indexes outside shownRows, such as -1 for an unknown position, are skipped.
		for (int index : indexes)
			if (index >= 0 && index < shownRows.size())
				rows.add(shownRows.get(index));
		return rows;
	}

	/** The column indexes (into the column list) in the order shown, hidden columns included. */
	public int[] getDisplayColumnOrders() {
		checkWidget();
		// Taken from the reorder layer, which lies below hide-show, so hidden columns are still in
		// the array.
		return bodyLayer.getColumnReorderLayer().getColumnIndexOrderArray();
	}

	/**
	 * Selects the cell at a position of the NatTable, as a click does.
	 *
	 * @param clearPrevious true to replace the selection, false to add the cell to it
	 */
	public void fireCellSelectionEvent(int columnPosition, int rowPosition, boolean clearPrevious) {
		checkWidget();
		// The shift flag is false and the ctrl flag is !clearPrevious, so with false the cell is
		// added as a ctrl-click would add it.
		natTable.doCommand(new SelectCellCommand(natTable, columnPosition, rowPosition, false, !clearPrevious));
	}

	public boolean isFrozen() {
		checkWidget();
		return bodyLayer.isFrozen();
	}

	public boolean isApplyPack() {
		return applyPack;
	}

	/** When true, setInput fits the columns to the rows. */
	public void setApplyPack(boolean applyPack) {
		this.applyPack = applyPack;
	}

	public void setColumnWidth(String columnName, int width) {
		checkWidget();
		int index = columnList.indexOf(columnName);
		// An unknown name is ignored. The index is used as a DataLayer position, which equals the
		// index there, so the column order does not matter.
		if (index >= 0)
			bodyLayer.getDataLayer().setColumnWidthByPosition(index, width);
	}

	public void setRowHeight(int height) {
		checkWidget();
		// Zero or negative heights are ignored.
		if (height <= 0)
			return;
		bodyLayer.getDataLayer().setDefaultRowHeight(height);
		// The row header gets the same height so the row numbers stay in line with the body rows.
		rowHeaderDataLayer.setDefaultRowHeight(height);
		bodyLayer.getDataLayer().fireLayerEvent(new RowStructuralRefreshEvent(bodyLayer.getDataLayer()));
		natTable.redraw();
	}

	public void setRowHeight(Integer height) {
		// Null is ignored; propertyChange passes its Integer here.
		if (height != null)
			setRowHeight(height.intValue());
	}

	/** Whether copying the selection (Ctrl+C) puts the column names first. */
	public void setIncludeColumnHeader(boolean includeColumnHeader) {
		this.includeColumnHeader = includeColumnHeader;
		// Registering the handler again makes the new choice apply to the next copy.
		registerCopyHandler();
	}

	private void registerCopyHandler() {
		SelectionLayer selection = bodyLayer.getSelectionLayer();
		// With the header layer, the copied text starts with the column names; the null row header
		// leaves the row numbers out.
		CopyDataCommandHandler handler = includeColumnHeader
				? new CopyDataCommandHandler(selection, columnHeaderDataLayer, null)
				: new CopyDataCommandHandler(selection);
		// Copies the text as the display converter shows it, rather than the raw values.
		handler.setCopyFormattedText(true);
		// Registering a handler for the same command replaces the previous one on the selection
		// layer.
		selection.registerCommandHandler(handler);
	}

	// ------------------------------------------------------------------ config labels

	/** Puts a config label on every body cell of the column (index into the column list). */
	public void registerBodyOverrides(int columnIndex, String label) {
		// An index-keyed label stays on that index when setColumnList changes the names; the name
		// overload follows the column instead.
		add(columnOverrides, columnIndex, label);
		natTable.redraw();
	}

	/** Puts a config label on every body cell of the column with this name, whatever its index. */
	public void registerBodyOverrides(String columnName, String label) {
		List<String> labels = namedColumnOverrides.get(columnName);
		if (labels == null) {
			labels = new ArrayList<String>();
			namedColumnOverrides.put(columnName, labels);
		}
		// A label already on this column is not added twice.
		if (!labels.contains(label))
			labels.add(label);
		natTable.redraw();
	}

	/** Puts a config label on every cell of the row (index into the rows shown). */
	public void registerRowOverrides(int rowIndex, String label) {
		// Keyed by index in shownRows, so the label stays on that place when sorting or new input
		// moves the rows.
		add(rowOverrides, rowIndex, label);
		natTable.redraw();
	}

	public void unregisterRowOverridesAll() {
		rowOverrides.clear();
		natTable.redraw();
	}

	/**
	 * Creates the list on first use and keeps each label once: adding "X" twice to key 3 leaves
	 * ["X"].
	 */
	private static void add(Map<Integer, List<String>> map, int key, String label) {
		List<String> labels = map.get(key);
		if (labels == null) {
			labels = new ArrayList<String>();
			map.put(key, labels);
		}
		if (!labels.contains(label))
			labels.add(label);
	}

	/**
	 * Whether the cell carries the config label.
	 *
	 * @param byIndex true when column and row are indexes into the column list and the rows
	 *            shown, false when they are positions in the NatTable
	 */
	public boolean isCellOverrides(int column, int row, String label, boolean byIndex) {
		checkWidget();
		if (byIndex) {
			// By index, the labels come straight from the override maps, so only labels set here
			// and LABEL_BODY are seen.
			LabelStack labels = new LabelStack();
			collectLabels(labels, column, row);
			return labels.hasLabel(label);
		}
		// By position, the NatTable's full label stack for that cell is checked; a null cell means
		// nothing is at that position.
		ILayerCell cell = natTable.getCellByPosition(column, row);
		return cell != null && cell.getConfigLabels().hasLabel(label);
	}

	private void collectLabels(LabelStack labels, int columnIndex, int rowIndex) {
		// Row labels go in first, then column and name labels, with LABEL_BODY last. NatTable
		// gives labels earlier in the stack precedence, so a row style wins over a column style,
		// and both win over the body style.
		List<String> byRow = rowOverrides.get(rowIndex);
		if (byRow != null)
			for (String label : byRow)
				labels.addLabel(label);
		List<String> byColumn = columnOverrides.get(columnIndex);
		if (byColumn != null)
			for (String label : byColumn)
				labels.addLabel(label);
		// The range check keeps a column past columnList from throwing.
		if (columnIndex >= 0 && columnIndex < columnList.size()) {
			List<String> byName = namedColumnOverrides.get(columnList.get(columnIndex));
			if (byName != null)
				for (String label : byName)
					labels.addLabel(label);
		}
		// Every body cell gets LABEL_BODY, so the font and colour from registerBodyStyle reach all
		// of them.
		labels.addLabel(LABEL_BODY);
	}

	// ------------------------------------------------------------------ appearance

	/** Shows the body rows in the theme's two grid backgrounds and text colour. */
	public void applyTheme() {
		checkWidget();
		ThemeManager theme = ThemeManager.getInstance();
		evenBackground = theme.getGridTableViewerBackgroundColor1();
		oddBackground = theme.getGridTableViewerBackgroundColor2();
		// The theme's text colour is used only when none was set, so a colour from setForeground
		// or propertyChange is kept.
		if (bodyForeground == null)
			bodyForeground = theme.getInputForegroundColor();
		registerThemeStyles();
		registerBodyStyle();
		natTable.redraw();
	}

	private void registerThemeStyles() {
		// Each background is registered only once it is known, under the even and odd labels of
		// NatTable's AlternatingRowConfigLabelAccumulator.
		if (evenBackground != null) {
			Style even = new Style();
			even.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, evenBackground);
			configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, even, DisplayMode.NORMAL,
					AlternatingRowConfigLabelAccumulator.EVEN_ROW_CONFIG_TYPE);
		}
		if (oddBackground != null) {
			Style odd = new Style();
			odd.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, oddBackground);
			configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, odd, DisplayMode.NORMAL,
					AlternatingRowConfigLabelAccumulator.ODD_ROW_CONFIG_TYPE);
		}
	}

	private void registerBodyStyle() {
		// Registered even when both values are null: the empty Style then replaces an earlier one
		// and leaves NatTable's defaults.
		Style style = new Style();
		if (bodyFont != null)
			style.setAttributeValue(CellStyleAttributes.FONT, bodyFont);
		if (bodyForeground != null)
			style.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, bodyForeground);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, LABEL_BODY);
	}

	@Override
	public void setFont(Font font) {
		// super keeps the composite's own font; bodyFont carries it to the body cells through
		// LABEL_BODY.
		super.setFont(font);
		bodyFont = font;
		registerBodyStyle();
		natTable.redraw();
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		bodyForeground = color;
		registerBodyStyle();
		natTable.redraw();
	}

	/**
	 * Takes over changed display options. The event's new value is a Map that may hold
	 * EVENT_CHANGE_COPY_OPTION (Boolean), EVENT_CHANGE_FONT (Font), EVENT_CHANGE_FONT_HEIGHT
	 * (Integer row height), EVENT_CHANGE_FONT_COLOR (Color), EVENT_CHANGE_NULL_VALUE (String) and
	 * EVENT_CHANGE_DATE_TIME_FORMAT (String).
	 */
	@SuppressWarnings("rawtypes")
	public void propertyChange(PropertyChangeEvent event) {
		// Does nothing once disposed, since the setters call checkWidget and would throw; a new
		// value that is not a Map is ignored.
		if (isDisposed() || !(event.getNewValue() instanceof Map))
			return;
		// Each key is read on its own, and a missing key or a value of another type leaves that
		// option as it is; for example {EVENT_CHANGE_FONT_HEIGHT=20} only calls setRowHeight(20).
		Map param = (Map) event.getNewValue();
		if (param.get("EVENT_CHANGE_COPY_OPTION") instanceof Boolean)
			setIncludeColumnHeader(((Boolean) param.get("EVENT_CHANGE_COPY_OPTION")).booleanValue());
		if (param.get("EVENT_CHANGE_FONT") instanceof Font)
			setFont((Font) param.get("EVENT_CHANGE_FONT"));
		if (param.get("EVENT_CHANGE_FONT_HEIGHT") instanceof Integer)
			setRowHeight((Integer) param.get("EVENT_CHANGE_FONT_HEIGHT"));
		if (param.get("EVENT_CHANGE_FONT_COLOR") instanceof Color)
			setForeground((Color) param.get("EVENT_CHANGE_FONT_COLOR"));
		if (param.get("EVENT_CHANGE_NULL_VALUE") instanceof String)
			setData("KEY_NULL_STRING", param.get("EVENT_CHANGE_NULL_VALUE"));
		if (param.get("EVENT_CHANGE_DATE_TIME_FORMAT") instanceof String)
			displayConverter.setTimestampFormat((String) param.get("EVENT_CHANGE_DATE_TIME_FORMAT"));
		natTable.redraw();
	}

	// ------------------------------------------------------------------ inner parts

	/** Body data: the value at a column index in each shown row. */
	private class RowDataProvider implements IDataProvider {
		public Object getDataValue(int columnIndex, int rowIndex) {
			// Rows out of range give null instead of throwing.
			if (rowIndex < 0 || rowIndex >= shownRows.size())
				return null;
			Object row = shownRows.get(rowIndex);
			if (row instanceof List) {
				List<?> values = (List<?>) row;
				// Short rows give null for missing columns: with columns ["A", "B", "C"], a row
				// [1, 2] shows null under C.
				return columnIndex >= 0 && columnIndex < values.size() ? values.get(columnIndex) : null;
			}
			if (row instanceof Object[]) {
				Object[] values = (Object[]) row;
				return columnIndex >= 0 && columnIndex < values.length ? values[columnIndex] : null;
			}
			// A row that is neither a List nor an array is one value, shown in column 0: "abc"
			// fills column 0 and the other columns are null.
			return columnIndex == 0 ? row : null;
		}

		@SuppressWarnings("unchecked")
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			// Values for columns past the row's end are dropped. The row object itself is changed,
			// and since shownRows holds the input's row objects, the input changes too.
			Object row = shownRows.get(rowIndex);
			if (row instanceof List && columnIndex < ((List<?>) row).size())
				((List<Object>) row).set(columnIndex, newValue);
			else if (row instanceof Object[] && columnIndex < ((Object[]) row).length)
				((Object[]) row)[columnIndex] = newValue;
		}

		public int getColumnCount() {
			// The count comes from columnList, not from the rows.
			return columnList.size();
		}

		public int getRowCount() {
			return shownRows.size();
		}
	}

	/** Column header data: the column names. */
	private class ColumnHeaderDataProvider implements IDataProvider {
		public Object getDataValue(int columnIndex, int rowIndex) {
			return columnIndex >= 0 && columnIndex < columnList.size() ? columnList.get(columnIndex) : null;
		}

		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			if (columnIndex >= 0 && columnIndex < columnList.size())
				columnList.set(columnIndex, String.valueOf(newValue));
		}

		public int getColumnCount() {
			return columnList.size();
		}

		public int getRowCount() {
			// One header row holds the names.
			return 1;
		}
	}

	/** Labels of a body cell: those of its row, of its column, and LABEL_BODY. */
	private class OverrideLabelAccumulator implements IConfigLabelAccumulator {
		public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
			collectLabels(configLabels, columnPosition, rowPosition);
		}
	}

	/**
	 * Sorts the shown rows by one column, ascending with a GridSorter, descending as the
	 * ascending order reversed, unsorted in the order of the input.
	 */
	private class RowSortModel implements ISortModel {

		/**
		 * -1 together with NONE means unsorted.
		 */
		private int column = -1;
		private SortDirectionEnum direction = SortDirectionEnum.NONE;

		void reset() {
			column = -1;
			direction = SortDirectionEnum.NONE;
		}

		@SuppressWarnings("unchecked")
		void applySort() {
			shownRows.clear();
			shownRows.addAll(inputRows);
			// When unsorted, shownRows stays in input order.
			if (column < 0 || direction == SortDirectionEnum.NONE)
				return;
			// Collections.sort is stable, so equal values keep their input order in ascending
			// order, and reversing then flips them too; values 3, 1, 2 become 1, 2, 3, then 3, 2,
			// 1.
			Collections.sort(shownRows, getColumnComparator(column));
			if (direction == SortDirectionEnum.DESC)
				Collections.reverse(shownRows);
		}

		public List<Integer> getSortedColumnIndexes() {
			// At most one column is reported, since only one is kept.
			return column >= 0 && direction != SortDirectionEnum.NONE ? Collections.singletonList(column)
					: Collections.<Integer> emptyList();
		}

		public boolean isColumnIndexSorted(int columnIndex) {
			return columnIndex == column && direction != SortDirectionEnum.NONE;
		}

		public SortDirectionEnum getSortDirection(int columnIndex) {
			return columnIndex == column ? direction : SortDirectionEnum.NONE;
		}

		public int getSortOrder(int columnIndex) {
			// The single sorted column has order 0; every other column has -1.
			return isColumnIndexSorted(columnIndex) ? 0 : -1;
		}

		@SuppressWarnings("rawtypes")
		public List<Comparator> getComparatorsForColumnIndex(int columnIndex) {
			// Each call builds a new GridSorter set to that column.
			return Collections.<Comparator> singletonList(getColumnComparator(columnIndex));
		}

		@SuppressWarnings("rawtypes")
		public Comparator getColumnComparator(int columnIndex) {
			GridSorter sorter = new GridSorter();
			sorter.setSortColumnOrderNo(columnIndex);
			return sorter;
		}

		public void sort(int columnIndex, SortDirectionEnum sortDirection, boolean accumulate) {
			// The new column replaces the old one; accumulate is not read, so a sort never spans
			// columns.
			column = columnIndex;
			// A null direction counts as NONE, which shows input order.
			direction = sortDirection == null ? SortDirectionEnum.NONE : sortDirection;
			applySort();
			// The rows have moved, so the layers above read shownRows again.
			bodyLayer.getDataLayer().fireLayerEvent(new RowStructuralRefreshEvent(bodyLayer.getDataLayer()));
		}

		public void clear() {
			// Returns the rows to input order.
			reset();
			applySort();
			bodyLayer.getDataLayer().fireLayerEvent(new RowStructuralRefreshEvent(bodyLayer.getDataLayer()));
		}
	}
}
