/*
 * Stand-in for org.eclipse.nebula.widgets.grid.Grid (Nebula Grid), which no registry serves.
 * Own small implementation of the members the program calls: a custom-drawn table/tree with
 * column headers, column groups, a row header, row or cell selection, check boxes and tree rows.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;

/**
 * A grid of rows (GridItem) and columns (GridColumn), painted by the columns' renderers. Rows are
 * kept in one list in tree order (a row, then its children); getItem(int) and the selection
 * indices count in that list, children included.
 */
public class Grid extends Canvas {

	private static final int RESIZE_MARGIN = 3;
	private static final int DRAG_START = 4;

	private final List<GridColumn> columns = new ArrayList<GridColumn>();
	private final List<GridColumn> displayOrder = new ArrayList<GridColumn>();
	private final List<GridColumnGroup> groups = new ArrayList<GridColumnGroup>();
	private final List<GridItem> rootItems = new ArrayList<GridItem>();
	private final List<GridItem> items = new ArrayList<GridItem>();
	private final List<GridItem> shownRows = new ArrayList<GridItem>();
	private final Map<GridItem, Integer> itemIndex = new HashMap<GridItem, Integer>();
	private final Map<GridItem, Integer> rowIndex = new HashMap<GridItem, Integer>();
	/** Rows disposed since the lists were last rebuilt; they are dropped all at once. */
	private final Set<GridItem> removed = new HashSet<GridItem>();
	private boolean rowsValid = true;
	private boolean disposing;

	private final boolean multi;
	private boolean headerVisible;
	private boolean rowHeaderVisible;
	private boolean linesVisible = true;
	private boolean cellSelection;

	private final LinkedHashSet<GridItem> selectedItems = new LinkedHashSet<GridItem>();
	private final LinkedHashMap<GridItem, BitSet> selectedCells = new LinkedHashMap<GridItem, BitSet>();
	private GridItem focusItem;
	private GridColumn focusColumn;
	private GridItem anchorItem;
	private GridColumn anchorColumn;

	private int itemHeight;
	private int rowHeaderWidth;
	private int rowHeaderDigits;
	private int headerRowHeight;
	private int topIndex;
	private int hOffset;
	private boolean scrollUpdatePending;

	private final Color lineColor;
	private Color derivedBackground2;
	private RGB derivedFrom;
	private String gridToolTip;
	private String shownToolTip;

	/** Mouse state: column being resized, column pressed in the header, drag of columns or cells. */
	private GridColumn resizing;
	private int resizeStartX, resizeStartWidth;
	private GridColumn pressedColumn;
	private int pressX;
	private boolean draggingColumn;
	private int dropPosition = -1;
	private boolean selectingByDrag;
	private boolean selectingRows;

	public Grid(Composite parent, int style) {
		// SWT.VIRTUAL is stripped here and no SWT.SetData event is ever sent, so every row must be
		// filled in by its creator. The Nebula Grid, given that style, asks for a row's contents
		// through SWT.SetData when the row is first needed.
		super(parent, (style & ~(SWT.MULTI | SWT.SINGLE | SWT.FULL_SELECTION | SWT.CHECK | SWT.VIRTUAL))
				| SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		multi = (style & SWT.MULTI) != 0;
		lineColor = new Color(getDisplay(), 220, 220, 220);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		computeHeights();

		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint: onPaint(e.gc); break;
				case SWT.Resize: updateScrollBars(); break;
				case SWT.MouseDown: onMouseDown(e); break;
				case SWT.MouseMove: onMouseMove(e); break;
				case SWT.MouseUp: onMouseUp(e); break;
				case SWT.MouseDoubleClick: onMouseDoubleClick(e); break;
				case SWT.MouseExit: setCursor(null); break;
				case SWT.KeyDown: onKeyDown(e); break;
				case SWT.FocusIn:
				case SWT.FocusOut: redraw(); break;
				case SWT.Traverse: onTraverse(e); break;
				case SWT.Dispose: onDispose(); break;
				}
			}
		};
		int[] types = { SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.MouseMove, SWT.MouseUp, SWT.MouseDoubleClick,
				SWT.MouseExit, SWT.KeyDown, SWT.FocusIn, SWT.FocusOut, SWT.Traverse, SWT.Dispose };
		for (int type : types)
			addListener(type, listener);
		// As the real grid does: a DropTarget on the grid reports the row under the pointer as event.item.
		setData("DEFAULT_DROP_TARGET_EFFECT", new DropTargetEffect(this) {
			public Widget getItem(int x, int y) {
				return isDisposed() ? null : Grid.this.getItem(toControl(x, y));
			}
		});

		ScrollBar vBar = getVerticalBar();
		if (vBar != null) {
			vBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					topIndex = getVerticalBar().getSelection();
					redraw();
				}
			});
		}
		ScrollBar hBar = getHorizontalBar();
		if (hBar != null) {
			hBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					hOffset = getHorizontalBar().getSelection();
					redraw();
				}
			});
		}
	}

	private void onDispose() {
		disposing = true;
		for (GridItem item : rootItems.toArray(new GridItem[rootItems.size()]))
			item.dispose();
		for (GridColumn column : columns.toArray(new GridColumn[columns.size()]))
			column.dispose();
		for (GridColumnGroup group : groups.toArray(new GridColumnGroup[groups.size()]))
			group.dispose();
		lineColor.dispose();
		if (derivedBackground2 != null)
			derivedBackground2.dispose();
	}

	// ------------------------------------------------------------------ columns

	void addColumn(GridColumn column, int index) {
		if (index < 0 || index > columns.size())
			index = columns.size();
		columns.add(index, column);
		if (index < columns.size() - 1)
			for (GridItem item : items)
				item.columnChanged(index, true);
		displayOrder.add(displayInsertPosition(column, index), column);
		columnsChanged();
	}

	/** A column created in a group goes right after the group's last column. */
	int indexAfterGroup(GridColumnGroup group) {
		GridColumn[] inGroup = group.getColumns();
		return inGroup.length == 0 ? columns.size() : columns.indexOf(inGroup[inGroup.length - 1]) + 1;
	}

	private int displayInsertPosition(GridColumn column, int index) {
		if (index + 1 < columns.size())
			return displayOrder.indexOf(columns.get(index + 1));
		return displayOrder.size();
	}

	void removeColumn(GridColumn column) {
		int index = columns.indexOf(column);
		if (index < 0)
			return;
		columns.remove(index);
		displayOrder.remove(column);
		for (GridItem item : items)
			item.columnChanged(index, false);
		for (BitSet cells : selectedCells.values()) {
			BitSet shifted = new BitSet();
			for (int i = cells.nextSetBit(0); i >= 0; i = cells.nextSetBit(i + 1))
				if (i != index)
					shifted.set(i < index ? i : i - 1);
			cells.clear();
			cells.or(shifted);
		}
		if (focusColumn == column)
			focusColumn = null;
		if (anchorColumn == column)
			anchorColumn = null;
		if (!isDisposed())
			columnsChanged();
	}

	void addColumnGroup(GridColumnGroup group) {
		groups.add(group);
		computeHeights();
		columnsChanged();
	}

	void removeColumnGroup(GridColumnGroup group) {
		groups.remove(group);
		if (!isDisposed()) {
			computeHeights();
			columnsChanged();
		}
	}

	void columnsChanged() {
		if (isDisposed())
			return;
		updateScrollBars();
		redraw();
	}

	public int getColumnCount() {
		checkWidget();
		validateRows();
		return columns.size();
	}

	public GridColumn getColumn(int index) {
		checkWidget();
		validateRows();
		if (index < 0 || index >= columns.size())
			SWT.error(SWT.ERROR_INVALID_RANGE);
		return columns.get(index);
	}

	public GridColumn[] getColumns() {
		checkWidget();
		validateRows();
		return columns.toArray(new GridColumn[columns.size()]);
	}

	public int indexOf(GridColumn column) {
		checkWidget();
		validateRows();
		return columns.indexOf(column);
	}

	/** The column under the point (relative to the grid), in the header or in a row; else null. */
	public GridColumn getColumn(Point point) {
		checkWidget();
		validateRows();
		if (point.x < getRowHeaderWidth())
			return null;
		int x = getRowHeaderWidth() - hOffset;
		for (GridColumn column : displayOrder) {
			if (!column.isVisible())
				continue;
			if (point.x >= x && point.x < x + column.getWidth())
				return column;
			x += column.getWidth();
		}
		return null;
	}

	/** The creation indices of the columns in the order they are shown. */
	public int[] getColumnOrder() {
		checkWidget();
		validateRows();
		int[] order = new int[displayOrder.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = columns.indexOf(displayOrder.get(i));
		return order;
	}

	public void setColumnOrder(int[] order) {
		checkWidget();
		validateRows();
		if (order == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		if (order.length != columns.size())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		List<GridColumn> old = new ArrayList<GridColumn>(displayOrder);
		boolean[] seen = new boolean[order.length];
		List<GridColumn> newOrder = new ArrayList<GridColumn>();
		for (int index : order) {
			if (index < 0 || index >= columns.size() || seen[index])
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			seen[index] = true;
			newOrder.add(columns.get(index));
		}
		displayOrder.clear();
		displayOrder.addAll(newOrder);
		for (int i = 0; i < newOrder.size(); i++)
			if (old.get(i) != newOrder.get(i))
				newOrder.get(i).notifyListeners(SWT.Move, new Event());
		columnsChanged();
	}

	public GridColumnGroup[] getColumnGroups() {
		checkWidget();
		validateRows();
		return groups.toArray(new GridColumnGroup[groups.size()]);
	}

	// ------------------------------------------------------------------ rows

	void addItem(GridItem item, int index) {
		validateRows();
		if (index < 0 || index >= rootItems.size()) {
			// appending keeps the index maps valid, so filling a grid row by row stays cheap
			rootItems.add(item);
			itemIndex.put(item, items.size());
			items.add(item);
			rowIndex.put(item, shownRows.size());
			shownRows.add(item);
		} else {
			GridItem before = rootItems.get(index);
			rootItems.add(index, item);
			validateRows();
			items.add(itemIndex.get(before), item);
			rowsValid = false;
		}
		rowsChanged();
	}

	void addChildItem(GridItem item, GridItem parentItem, int position) {
		validateRows();
		GridItem[] siblings = parentItem.getItems();
		int at;
		if (position + 1 < siblings.length)
			at = itemIndex.get(siblings[position + 1]);
		else
			at = itemIndex.get(parentItem) + 1 + countDescendants(parentItem) - 1;
		items.add(at, item);
		rowsValid = false;
		rowsChanged();
	}

	/** Rows below item in the tree, item's own new child (already linked) included. */
	private int countDescendants(GridItem item) {
		int count = 0;
		for (GridItem child : item.getItems())
			count += 1 + (itemIndex.containsKey(child) ? countDescendants(child) : 0);
		return count;
	}

	void removeItem(GridItem item) {
		selectedItems.remove(item);
		selectedCells.remove(item);
		if (focusItem == item)
			focusItem = null;
		if (anchorItem == item)
			anchorItem = null;
		removed.add(item);
		rowsValid = false;
		rowsChanged();
	}

	/** Rebuilds the index maps and the list of shown rows after the rows changed. */
	private void validateRows() {
		if (rowsValid)
			return;
		if (!removed.isEmpty()) {
			purge(items);
			purge(rootItems);
			removed.clear();
		}
		itemIndex.clear();
		rowIndex.clear();
		shownRows.clear();
		for (int i = 0; i < items.size(); i++) {
			GridItem item = items.get(i);
			itemIndex.put(item, i);
			if (item.isVisible()) {
				rowIndex.put(item, shownRows.size());
				shownRows.add(item);
			}
		}
		rowsValid = true;
	}

	private void purge(List<GridItem> list) {
		List<GridItem> kept = new ArrayList<GridItem>(list.size());
		for (GridItem item : list)
			if (!removed.contains(item))
				kept.add(item);
		list.clear();
		list.addAll(kept);
	}

	/** Called when rows were added or removed. */
	void rowsChanged() {
		if (disposing || isDisposed())
			return;
		scheduleScrollUpdate();
		redraw();
	}

	/** Called when a row was expanded or collapsed, which changes the rows shown. */
	void expandChanged() {
		rowsValid = false;
		rowsChanged();
	}

	private void scheduleScrollUpdate() {
		if (scrollUpdatePending)
			return;
		scrollUpdatePending = true;
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				scrollUpdatePending = false;
				if (!isDisposed())
					updateScrollBars();
			}
		});
	}

	public int getItemCount() {
		checkWidget();
		validateRows();
		return items.size();
	}

	public GridItem getItem(int index) {
		checkWidget();
		validateRows();
		if (index < 0 || index >= items.size())
			SWT.error(SWT.ERROR_INVALID_RANGE);
		return items.get(index);
	}

	/** All rows, children included, in tree order. */
	public GridItem[] getItems() {
		checkWidget();
		validateRows();
		return items.toArray(new GridItem[items.size()]);
	}

	public int getRootItemCount() {
		checkWidget();
		validateRows();
		return rootItems.size();
	}

	public GridItem[] getRootItems() {
		checkWidget();
		validateRows();
		return rootItems.toArray(new GridItem[rootItems.size()]);
	}

	public int indexOf(GridItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		validateRows();
		Integer index = itemIndex.get(item);
		return index == null ? -1 : index.intValue();
	}

	/** The row under the point (relative to the grid), or null. */
	public GridItem getItem(Point point) {
		checkWidget();
		validateRows();
		int row = rowAt(point.y);
		return row < 0 ? null : shownRows.get(row);
	}

	private int rowAt(int y) {
		validateRows();
		if (y < getHeaderHeight())
			return -1;
		int row = topIndex + (y - getHeaderHeight()) / itemHeight;
		return row < shownRows.size() ? row : -1;
	}

	/**
	 * Sets the number of root rows: new empty rows are appended, rows beyond count are disposed.
	 */
	public void setItemCount(int count) {
		checkWidget();
		validateRows();
		count = Math.max(0, count);
		validateRows();
		while (rootItems.size() > count)
			disposeAll(new GridItem[] { rootItems.remove(rootItems.size() - 1) });
		while (rootItems.size() < count)
			new GridItem(this, SWT.NONE);
	}

	public void remove(int start, int end) {
		checkWidget();
		validateRows();
		GridItem[] doomed = new GridItem[end - start + 1];
		for (int i = start; i <= end; i++)
			doomed[i - start] = getItem(i);
		disposeAll(doomed);
	}

	public void remove(int[] indices) {
		checkWidget();
		validateRows();
		GridItem[] doomed = new GridItem[indices.length];
		for (int i = 0; i < indices.length; i++)
			doomed[i] = getItem(indices[i]);
		disposeAll(doomed);
	}

	private void disposeAll(GridItem[] doomed) {
		for (GridItem item : doomed)
			if (!item.isDisposed())
				item.dispose();
	}

	public void removeAll() {
		checkWidget();
		validateRows();
		disposeAll(rootItems.toArray(new GridItem[rootItems.size()]));
		topIndex = 0;
		updateScrollBars();
	}

	/** Rows whose ancestors are all expanded, in display order. */
	List<GridItem> getShownRows() {
		validateRows();
		return shownRows;
	}

	// ------------------------------------------------------------------ appearance

	public boolean getHeaderVisible() {
		checkWidget();
		validateRows();
		return headerVisible;
	}

	public void setHeaderVisible(boolean visible) {
		checkWidget();
		validateRows();
		headerVisible = visible;
		columnsChanged();
	}

	public boolean isRowHeaderVisible() {
		checkWidget();
		validateRows();
		return rowHeaderVisible;
	}

	public void setRowHeaderVisible(boolean visible) {
		checkWidget();
		validateRows();
		rowHeaderVisible = visible;
		columnsChanged();
	}

	public void setLinesVisible(boolean visible) {
		checkWidget();
		validateRows();
		linesVisible = visible;
		redraw();
	}

	/** The height of the header, column groups included; 0 when the header is hidden. */
	public int getHeaderHeight() {
		checkWidget();
		validateRows();
		if (!headerVisible)
			return 0;
		return groups.isEmpty() ? headerRowHeight : 2 * headerRowHeight;
	}

	public int getItemHeight() {
		checkWidget();
		validateRows();
		return itemHeight;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		computeHeights();
		updateScrollBars();
		redraw();
	}

	private void computeHeights() {
		GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			int fontHeight = gc.getFontMetrics().getHeight();
			itemHeight = Math.max(fontHeight + 6, 18);
			headerRowHeight = fontHeight + 8;
			rowHeaderDigits = 0;
		} finally {
			gc.dispose();
		}
	}

	/** Makes the rows tall enough for an image set into a cell. */
	void imageSet(Image image) {
		if (image != null && image.getBounds().height + 2 > itemHeight) {
			itemHeight = image.getBounds().height + 2;
			scheduleScrollUpdate();
		}
	}

	/** A second row background, for telling groups of rows apart: a shade darker than the background. */
	public Color getBackground2() {
		checkWidget();
		RGB rgb = getBackground().getRGB();
		if (derivedBackground2 == null || !derivedFrom.equals(rgb)) {
			if (derivedBackground2 != null)
				derivedBackground2.dispose();
			derivedFrom = rgb;
			derivedBackground2 = new Color(getDisplay(), Math.max(0, rgb.red - 16), Math.max(0, rgb.green - 16),
					Math.max(0, rgb.blue - 16));
		}
		return derivedBackground2;
	}

	public Color getSelectionBackground() {
		return getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	public Color getSelectionForeground() {
		return getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}

	@Override
	public void setToolTipText(String string) {
		gridToolTip = string;
		shownToolTip = string;
		super.setToolTipText(string);
	}

	@Override
	public String getToolTipText() {
		return gridToolTip;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		validateRows();
		// The Nebula Grid's preferred height covers every shown row. This one stops at twenty
		// rows, as the comment below says, so the two sizes differ for longer grids.
		int width = getRowHeaderWidth();
		for (GridColumn column : columns)
			if (column.isVisible())
				width += column.getWidth();
		// At most twenty rows count toward the preferred height, so that a long result does not
		// make the window grow past the screen.
		int height = getHeaderHeight() + Math.min(getShownRows().size(), 20) * itemHeight;
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		Rectangle trim = computeTrim(0, 0, Math.max(width, 10), Math.max(height, itemHeight));
		return new Point(trim.width, trim.height);
	}

	// ------------------------------------------------------------------ geometry and scrolling

	/** The width of the row header; 0 while it is hidden. */
	public int getRowHeaderWidth() {
		if (!rowHeaderVisible)
			return 0;
		int digits = String.valueOf(Math.max(items.size(), 1)).length();
		if (digits != rowHeaderDigits) {
			GC gc = new GC(this);
			try {
				gc.setFont(getFont());
				StringBuilder widest = new StringBuilder();
				for (int i = 0; i < digits; i++)
					widest.append('8');
				rowHeaderWidth = Math.max(30, gc.textExtent(widest.toString()).x + 12);
				rowHeaderDigits = digits;
			} finally {
				gc.dispose();
			}
		}
		return rowHeaderWidth;
	}

	private int columnX(GridColumn target, int rowHeaderWidth) {
		int x = rowHeaderWidth - hOffset;
		for (GridColumn column : displayOrder) {
			if (column == target)
				return x;
			if (column.isVisible())
				x += column.getWidth();
		}
		return x;
	}

	Rectangle getCellBounds(GridItem item, int column) {
		GridColumn col = getColumn(column);
		validateRows();
		Integer row = rowIndex.get(item);
		if (row == null || !col.isVisible())
			return new Rectangle(-1000, -1000, 0, 0);
		int y = getHeaderHeight() + (row.intValue() - topIndex) * itemHeight;
		return new Rectangle(columnX(col, getRowHeaderWidth()), y, col.getWidth(), itemHeight);
	}

	private int totalColumnWidth() {
		int width = 0;
		for (GridColumn column : displayOrder)
			if (column.isVisible())
				width += column.getWidth();
		return width;
	}

	private void updateScrollBars() {
		if (isDisposed())
			return;
		validateRows();
		for (int pass = 0; pass < 2; pass++) {
			Rectangle area = getClientArea();
			int visibleRows = Math.max(1, (area.height - getHeaderHeight()) / itemHeight);
			ScrollBar vBar = getVerticalBar();
			topIndex = Math.max(0, Math.min(topIndex, shownRows.size() - visibleRows));
			if (vBar != null) {
				boolean needed = shownRows.size() > visibleRows;
				vBar.setVisible(needed);
				vBar.setValues(topIndex, 0, Math.max(shownRows.size(), 1), Math.min(visibleRows, Math.max(shownRows.size(), 1)),
						1, Math.max(1, visibleRows - 1));
			} else {
				topIndex = 0;
			}
			int contentWidth = getRowHeaderWidth() + totalColumnWidth();
			int pageWidth = Math.max(1, area.width);
			ScrollBar hBar = getHorizontalBar();
			hOffset = Math.max(0, Math.min(hOffset, contentWidth - pageWidth));
			if (hBar != null) {
				boolean needed = contentWidth > pageWidth;
				hBar.setVisible(needed);
				hBar.setValues(hOffset, 0, Math.max(contentWidth, 1), Math.min(pageWidth, Math.max(contentWidth, 1)), 10,
						Math.max(1, pageWidth - 20));
			} else {
				hOffset = 0;
			}
		}
		redraw();
	}

	private int visibleRowCount() {
		return Math.max(1, (getClientArea().height - getHeaderHeight()) / itemHeight);
	}

	public void setTopIndex(int index) {
		checkWidget();
		validateRows();
		if (index < 0 || index >= items.size())
			return;
		GridItem item = items.get(index);
		validateRows();
		Integer row = rowIndex.get(item);
		if (row == null)
			return;
		topIndex = row.intValue();
		updateScrollBars();
	}

	/** Scrolls so that the row is shown, expanding its ancestors when needed. */
	public void showItem(GridItem item) {
		checkWidget();
		validateRows();
		for (GridItem p = item.getParentItem(); p != null; p = p.getParentItem())
			if (!p.isExpanded())
				p.setExpanded(true);
		validateRows();
		Integer row = rowIndex.get(item);
		if (row == null)
			return;
		int visible = visibleRowCount();
		if (row.intValue() < topIndex)
			topIndex = row.intValue();
		else if (row.intValue() >= topIndex + visible)
			topIndex = row.intValue() - visible + 1;
		updateScrollBars();
	}

	public void showColumn(GridColumn column) {
		checkWidget();
		validateRows();
		if (!column.isVisible())
			return;
		int rowHeaderWidth = getRowHeaderWidth();
		int x = columnX(column, rowHeaderWidth) + hOffset;
		int width = getClientArea().width;
		if (x - rowHeaderWidth < hOffset)
			hOffset = x - rowHeaderWidth;
		else if (x + column.getWidth() > hOffset + width)
			hOffset = Math.min(x - rowHeaderWidth, x + column.getWidth() - width);
		updateScrollBars();
	}

	public void showSelection() {
		checkWidget();
		validateRows();
		GridItem[] selection = getSelection();
		if (selection.length > 0)
			showItem(selection[0]);
	}

	// ------------------------------------------------------------------ selection

	/** Rows can always be selected. */
	public boolean getSelectionEnabled() {
		// This stub returns a fixed value and has no setter. The Nebula Grid returns what
		// setSelectionEnabled last set.
		checkWidget();
		return true;
	}

	public boolean getCellSelectionEnabled() {
		checkWidget();
		validateRows();
		return cellSelection;
	}

	/** In cell selection mode single cells are selected; a row counts as selected when any of its cells is. */
	public void setCellSelectionEnabled(boolean enabled) {
		checkWidget();
		validateRows();
		if (enabled == cellSelection)
			return;
		deselectAll();
		cellSelection = enabled;
	}

	private GridItem[] sorted(Collection<GridItem> rows) {
		validateRows();
		GridItem[] result = rows.toArray(new GridItem[rows.size()]);
		Arrays.sort(result, new Comparator<GridItem>() {
			public int compare(GridItem a, GridItem b) {
				return itemIndex.get(a).intValue() - itemIndex.get(b).intValue();
			}
		});
		return result;
	}

	private Collection<GridItem> selectedRows() {
		if (!cellSelection)
			return selectedItems;
		List<GridItem> rows = new ArrayList<GridItem>();
		for (Map.Entry<GridItem, BitSet> entry : selectedCells.entrySet())
			if (!entry.getValue().isEmpty())
				rows.add(entry.getKey());
		return rows;
	}

	/** The selected rows in row order; in cell selection mode the rows holding a selected cell. */
	public GridItem[] getSelection() {
		checkWidget();
		validateRows();
		return sorted(selectedRows());
	}

	public int getSelectionCount() {
		checkWidget();
		validateRows();
		return selectedRows().size();
	}

	public int getSelectionIndex() {
		checkWidget();
		validateRows();
		GridItem[] selection = getSelection();
		return selection.length == 0 ? -1 : indexOf(selection[0]);
	}

	public int[] getSelectionIndices() {
		checkWidget();
		validateRows();
		GridItem[] selection = getSelection();
		int[] indices = new int[selection.length];
		for (int i = 0; i < selection.length; i++)
			indices[i] = indexOf(selection[i]);
		return indices;
	}

	public boolean isSelected(GridItem item) {
		checkWidget();
		validateRows();
		if (cellSelection) {
			BitSet cells = selectedCells.get(item);
			return cells != null && !cells.isEmpty();
		}
		return selectedItems.contains(item);
	}

	private void selectRow(GridItem item) {
		if (cellSelection) {
			BitSet cells = cellsOf(item);
			for (int i = 0; i < columns.size(); i++)
				if (columns.get(i).isVisible())
					cells.set(i);
		} else {
			selectedItems.add(item);
		}
	}

	private BitSet cellsOf(GridItem item) {
		BitSet cells = selectedCells.get(item);
		if (cells == null) {
			cells = new BitSet();
			selectedCells.put(item, cells);
		}
		return cells;
	}

	public void select(int index) {
		checkWidget();
		validateRows();
		if (index < 0 || index >= items.size())
			return;
		if (!multi)
			clearSelection();
		selectRow(items.get(index));
		redraw();
	}

	public void select(int[] indices) {
		checkWidget();
		validateRows();
		if (!multi)
			clearSelection();
		for (int index : indices) {
			if (index >= 0 && index < items.size())
				selectRow(items.get(index));
			if (!multi)
				break;
		}
		redraw();
	}

	public void selectAll() {
		checkWidget();
		validateRows();
		if (!multi)
			return;
		for (GridItem item : items)
			selectRow(item);
		redraw();
	}

	public void deselectAll() {
		checkWidget();
		validateRows();
		clearSelection();
		redraw();
	}

	private void clearSelection() {
		selectedItems.clear();
		selectedCells.clear();
	}

	public void setSelection(int index) {
		checkWidget();
		validateRows();
		clearSelection();
		if (index >= 0 && index < items.size()) {
			selectRow(items.get(index));
			focusItem = anchorItem = items.get(index);
			showItem(focusItem);
		}
		redraw();
	}

	public void setSelection(int[] indices) {
		checkWidget();
		validateRows();
		clearSelection();
		select(indices);
		GridItem[] selection = getSelection();
		if (selection.length > 0) {
			focusItem = anchorItem = selection[0];
			showItem(focusItem);
		}
	}

	public void setSelection(GridItem[] rows) {
		checkWidget();
		validateRows();
		clearSelection();
		for (GridItem item : rows) {
			if (item == null || item.isDisposed())
				continue;
			selectRow(item);
			if (!multi)
				break;
		}
		GridItem[] selection = getSelection();
		if (selection.length > 0) {
			focusItem = anchorItem = selection[0];
			showItem(focusItem);
		}
		redraw();
	}

	/** The selected cells as points: x the column (creation index), y the row index. */
	public Point[] getCellSelection() {
		checkWidget();
		validateRows();
		List<Point> cells = new ArrayList<Point>();
		for (GridItem item : sorted(selectedCells.keySet())) {
			BitSet set = selectedCells.get(item);
			int row = indexOf(item);
			for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1))
				cells.add(new Point(i, row));
		}
		return cells.toArray(new Point[cells.size()]);
	}

	public void selectCell(Point cell) {
		checkWidget();
		validateRows();
		if (!cellSelection || cell.x < 0 || cell.x >= columns.size() || cell.y < 0 || cell.y >= items.size())
			return;
		if (!multi)
			clearSelection();
		cellsOf(items.get(cell.y)).set(cell.x);
		redraw();
	}

	public void setCellSelection(Point cell) {
		checkWidget();
		validateRows();
		clearSelection();
		selectCell(cell);
		if (cell.y >= 0 && cell.y < items.size() && cell.x >= 0 && cell.x < columns.size()) {
			focusItem = anchorItem = items.get(cell.y);
			focusColumn = anchorColumn = columns.get(cell.x);
		}
	}

	public void selectAllCells() {
		checkWidget();
		validateRows();
		if (!cellSelection || !multi)
			return;
		for (GridItem item : items)
			selectRow(item);
		redraw();
	}

	public boolean isCellSelected(Point cell) {
		checkWidget();
		validateRows();
		if (cell.y < 0 || cell.y >= items.size())
			return false;
		BitSet set = selectedCells.get(items.get(cell.y));
		return set != null && set.get(cell.x);
	}

	public GridItem getFocusItem() {
		checkWidget();
		validateRows();
		return focusItem;
	}

	public void setFocusItem(GridItem item) {
		checkWidget();
		validateRows();
		focusItem = item;
		redraw();
	}

	public void setFocusColumn(GridColumn column) {
		checkWidget();
		validateRows();
		focusColumn = column;
		redraw();
	}

	/** The focus cell as a point (column creation index, row index), or null. */
	public Point getFocusCell() {
		checkWidget();
		validateRows();
		if (focusItem == null || focusColumn == null)
			return null;
		return new Point(columns.indexOf(focusColumn), indexOf(focusItem));
	}

	// ------------------------------------------------------------------ listeners

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		validateRows();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		validateRows();
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void addTreeListener(TreeListener listener) {
		checkWidget();
		validateRows();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Expand, typed);
		addListener(SWT.Collapse, typed);
	}

	private void fireSelection(GridItem item, int detail, int column) {
		Event e = new Event();
		e.item = item;
		e.detail = detail;
		e.index = column;
		notifyListeners(SWT.Selection, e);
	}

	/** Expands or collapses a row as the user does: SWT.Expand or SWT.Collapse is sent first. */
	private void toggle(GridItem item) {
		Event e = new Event();
		e.item = item;
		boolean expand = !item.isExpanded();
		notifyListeners(expand ? SWT.Expand : SWT.Collapse, e);
		if (!item.isDisposed())
			item.setExpanded(expand);
		updateScrollBars();
	}

	// ------------------------------------------------------------------ painting

	private void onPaint(GC gc) {
		validateRows();
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		int rowHeaderWidth = getRowHeaderWidth();
		int headerHeight = getHeaderHeight();
		boolean focused = isFocusControl();

		int[] creationIndex = new int[displayOrder.size()];
		for (int i = 0; i < creationIndex.length; i++)
			creationIndex[i] = columns.indexOf(displayOrder.get(i));
		int y = headerHeight;
		for (int row = topIndex; row < shownRows.size() && y < area.height; row++, y += itemHeight) {
			GridItem item = shownRows.get(row);
			boolean rowSelected = !cellSelection && selectedItems.contains(item);
			BitSet cells = cellSelection ? selectedCells.get(item) : null;
			int x = rowHeaderWidth - hOffset;
			for (int position = 0; position < creationIndex.length; position++) {
				GridColumn column = displayOrder.get(position);
				if (!column.isVisible())
					continue;
				int width = column.getWidth();
				if (x + width > rowHeaderWidth && x < area.width) {
					int index = creationIndex[position];
					boolean selected = cellSelection ? cells != null && cells.get(index) : rowSelected;
					Rectangle bounds = new Rectangle(x, y, width, itemHeight);
					gc.setClipping(new Rectangle(Math.max(x, rowHeaderWidth), y, width, itemHeight));
					column.getCellRenderer().paint(gc, bounds, item, index, selected);
					if (linesVisible) {
						gc.setForeground(lineColor);
						gc.drawLine(x + width - 1, y, x + width - 1, y + itemHeight - 1);
						gc.drawLine(x, y + itemHeight - 1, x + width - 1, y + itemHeight - 1);
					}
					if (focused && cellSelection && item == focusItem && column == focusColumn) {
						gc.setForeground(getForeground());
						gc.drawFocus(x + 1, y + 1, width - 3, itemHeight - 3);
					}
					gc.setClipping((Rectangle) null);
				}
				x += width;
			}
			if (focused && !cellSelection && item == focusItem) {
				gc.setForeground(getForeground());
				gc.drawFocus(rowHeaderWidth, y, Math.max(0, Math.min(x, area.width) - rowHeaderWidth), itemHeight);
			}
			if (rowHeaderVisible)
				paintRowHeader(gc, item, y, rowHeaderWidth, rowSelected || (cells != null && !cells.isEmpty()));
		}
		if (headerVisible)
			paintHeader(gc, area, rowHeaderWidth);
	}

	private void paintRowHeader(GC gc, GridItem item, int y, int width, boolean selected) {
		gc.setBackground(getDisplay().getSystemColor(selected ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(0, y, width, itemHeight);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(width - 1, y, width - 1, y + itemHeight - 1);
		gc.drawLine(0, y + itemHeight - 1, width - 1, y + itemHeight - 1);
		String text = String.valueOf(itemIndex.get(item).intValue() + 1);
		gc.setFont(getFont());
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		Point extent = gc.textExtent(text);
		gc.drawText(text, Math.max(2, width - extent.x - 5), y + (itemHeight - extent.y) / 2, true);
	}

	private void paintHeader(GC gc, Rectangle area, int rowHeaderWidth) {
		int headerHeight = getHeaderHeight();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(0, 0, area.width, headerHeight);
		int x = rowHeaderWidth - hOffset;
		GridColumnGroup currentGroup = null;
		int groupX = 0;
		int groupWidth = 0;
		for (GridColumn column : displayOrder) {
			if (!column.isVisible())
				continue;
			int width = column.getWidth();
			GridColumnGroup group = column.getColumnGroup();
			if (group != currentGroup) {
				if (currentGroup != null)
					paintGroup(gc, currentGroup, groupX, groupWidth, rowHeaderWidth);
				currentGroup = group;
				groupX = x;
				groupWidth = 0;
			}
			if (group != null)
				groupWidth += width;
			int top = group != null ? headerRowHeight : 0;
			if (x + width > rowHeaderWidth && x < area.width) {
				gc.setClipping(new Rectangle(Math.max(x, rowHeaderWidth), top, width, headerHeight - top));
				column.getHeaderRenderer().paint(gc, new Rectangle(x, top, width, headerHeight - top), column,
						column == pressedColumn && !draggingColumn && resizing == null);
				gc.setClipping((Rectangle) null);
			}
			x += width;
		}
		if (currentGroup != null)
			paintGroup(gc, currentGroup, groupX, groupWidth, rowHeaderWidth);
		if (draggingColumn && dropPosition >= 0) {
			int dx = dropX(dropPosition, rowHeaderWidth);
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(dx - 1, 0, 3, headerHeight);
		}
		if (rowHeaderVisible) {
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(0, 0, rowHeaderWidth, headerHeight);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawRectangle(0, 0, rowHeaderWidth - 1, headerHeight - 1);
		}
	}

	private void paintGroup(GC gc, GridColumnGroup group, int x, int width, int rowHeaderWidth) {
		if (width <= 0)
			return;
		gc.setClipping(new Rectangle(Math.max(x, rowHeaderWidth), 0, width, headerRowHeight));
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(x, 0, width, headerRowHeight);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(x - 1, -1, width, headerRowHeight);
		String text = group.getText();
		gc.setFont(getFont());
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		String shown = GridCellRenderer.shorten(gc, text, width - 8);
		Point extent = gc.textExtent(shown);
		int tx = x + 4;
		if (group.getAlignment() == SWT.CENTER)
			tx = x + Math.max(4, (width - extent.x) / 2);
		else if (group.getAlignment() == SWT.RIGHT)
			tx = x + Math.max(4, width - extent.x - 4);
		gc.drawText(shown, tx, (headerRowHeight - extent.y) / 2, true);
		gc.setClipping((Rectangle) null);
	}

	// ------------------------------------------------------------------ mouse

	private boolean inHeader(int y) {
		return headerVisible && y < getHeaderHeight();
	}

	/** The column whose right edge is near x in the header, if it may be resized. */
	private GridColumn resizeColumnAt(int x) {
		int right = getRowHeaderWidth() - hOffset;
		for (GridColumn column : displayOrder) {
			if (!column.isVisible())
				continue;
			right += column.getWidth();
			if (Math.abs(x - right) <= RESIZE_MARGIN)
				return column.getResizeable() ? column : null;
		}
		return null;
	}

	private void onMouseDown(Event e) {
		if (!isFocusControl())
			setFocus();
		if (inHeader(e.y)) {
			if (e.button != 1)
				return;
			GridColumn edge = resizeColumnAt(e.x);
			if (edge != null) {
				resizing = edge;
				resizeStartX = e.x;
				resizeStartWidth = edge.getWidth();
				return;
			}
			pressedColumn = getColumn(new Point(e.x, e.y));
			// a press on the label of a column group is not a press on one of its columns
			if (pressedColumn != null && pressedColumn.getColumnGroup() != null && e.y < headerRowHeight)
				pressedColumn = null;
			pressX = e.x;
			redraw();
			return;
		}
		GridItem item = getItem(new Point(e.x, e.y));
		if (e.x < getRowHeaderWidth()) {
			if (item != null && (e.button == 1 || !isSelected(item))) {
				selectByUser(item, null, e.stateMask, true);
				selectingByDrag = e.button == 1;
				selectingRows = true;
			}
			return;
		}
		if (item == null)
			return;
		GridColumn column = getColumn(new Point(e.x, e.y));
		if (column != null && e.button == 1) {
			int index = columns.indexOf(column);
			Rectangle bounds = getCellBounds(item, index);
			int x = bounds.x + GridCellRenderer.MARGIN;
			if (column.isTree()) {
				x += item.getLevel() * GridCellRenderer.INDENT;
				if (item.hasChildren() && e.x >= x - 2 && e.x < x + GridCellRenderer.TOGGLE + 3) {
					toggle(item);
					return;
				}
				x += GridCellRenderer.INDENT;
			}
			if (column.isCheck() && item.getCheckable(index) && e.x >= x && e.x < x + GridCellRenderer.CHECK) {
				item.setChecked(index, !item.getChecked(index));
				fireSelection(item, SWT.CHECK, index);
				return;
			}
		}
		// another button keeps a selection it hits, so that a menu acts on it
		boolean hitSelection = isSelected(item)
				&& (!cellSelection || column == null || isCellSelected(new Point(columns.indexOf(column), indexOf(item))));
		if (e.button == 1 || !hitSelection) {
			selectByUser(item, column, e.stateMask, false);
			selectingByDrag = e.button == 1;
			selectingRows = false;
		}
	}

	/**
	 * Changes the selection as a click on the row (or cell) does, with Ctrl adding and Shift
	 * extending from the anchor, and sends SWT.Selection.
	 */
	private void selectByUser(GridItem item, GridColumn column, int stateMask, boolean wholeRow) {
		boolean ctrl = multi && (stateMask & SWT.MOD1) != 0;
		boolean shift = multi && (stateMask & SWT.SHIFT) != 0;
		if (cellSelection && column == null && !wholeRow)
			return;
		if (shift && anchorItem != null && !anchorItem.isDisposed()) {
			if (!ctrl)
				clearSelection();
			selectRange(anchorItem, cellSelection ? anchorColumn : null, item, column, wholeRow);
		} else {
			if (ctrl) {
				if (cellSelection && !wholeRow) {
					BitSet cells = cellsOf(item);
					cells.flip(columns.indexOf(column));
				} else if (isSelected(item) && !cellSelection) {
					selectedItems.remove(item);
				} else if (cellSelection && isRowFullySelected(item)) {
					selectedCells.remove(item);
				} else {
					selectRow(item);
				}
			} else {
				clearSelection();
				if (cellSelection && !wholeRow)
					cellsOf(item).set(columns.indexOf(column));
				else
					selectRow(item);
			}
			anchorItem = item;
			anchorColumn = column;
		}
		focusItem = item;
		if (column != null)
			focusColumn = column;
		redraw();
		fireSelection(item, SWT.NONE, column == null ? -1 : columns.indexOf(column));
	}

	private boolean isRowFullySelected(GridItem item) {
		BitSet cells = selectedCells.get(item);
		if (cells == null)
			return false;
		for (int i = 0; i < columns.size(); i++)
			if (columns.get(i).isVisible() && !cells.get(i))
				return false;
		return true;
	}

	/** Selects the rows (or the rectangle of cells) between two corners, in display order. */
	private void selectRange(GridItem fromItem, GridColumn fromColumn, GridItem toItem, GridColumn toColumn, boolean wholeRow) {
		validateRows();
		Integer a = rowIndex.get(fromItem);
		Integer b = rowIndex.get(toItem);
		if (a == null || b == null)
			return;
		int low = Math.min(a.intValue(), b.intValue());
		int high = Math.max(a.intValue(), b.intValue());
		if (!cellSelection || wholeRow || fromColumn == null || toColumn == null) {
			for (int row = low; row <= high; row++)
				selectRow(shownRows.get(row));
			return;
		}
		int c1 = displayOrder.indexOf(fromColumn);
		int c2 = displayOrder.indexOf(toColumn);
		int left = Math.min(c1, c2);
		int right = Math.max(c1, c2);
		for (int row = low; row <= high; row++) {
			BitSet cells = cellsOf(shownRows.get(row));
			for (int c = left; c <= right; c++)
				if (displayOrder.get(c).isVisible())
					cells.set(columns.indexOf(displayOrder.get(c)));
		}
	}

	private void onMouseMove(Event e) {
		if (resizing != null) {
			resizing.setWidth(Math.max(resizeStartWidth + e.x - resizeStartX, 5));
			return;
		}
		if (pressedColumn != null && (e.stateMask & SWT.BUTTON1) != 0) {
			if (!draggingColumn && pressedColumn.getMoveable() && Math.abs(e.x - pressX) > DRAG_START)
				draggingColumn = true;
			if (draggingColumn) {
				dropPosition = dropPositionAt(e.x);
				redraw();
			}
			return;
		}
		if (selectingByDrag && multi && (e.stateMask & SWT.BUTTON1) != 0 && anchorItem != null) {
			int y = Math.max(e.y, getHeaderHeight());
			GridItem item = getItem(new Point(e.x, Math.min(y, getClientArea().height - 1)));
			if (item == null && e.y >= getHeaderHeight()) {
				List<GridItem> rows = getShownRows();
				if (!rows.isEmpty() && e.y > getHeaderHeight())
					item = rows.get(Math.min(rows.size() - 1, topIndex + visibleRowCount() - 1));
			}
			GridColumn column = getColumn(new Point(Math.max(e.x, getRowHeaderWidth()), getHeaderHeight()));
			if (item != null && (item != focusItem || (!selectingRows && column != null && column != focusColumn))) {
				clearSelection();
				selectRange(anchorItem, anchorColumn, item, column, selectingRows);
				focusItem = item;
				if (column != null && !selectingRows)
					focusColumn = column;
				showItem(item);
				redraw();
				fireSelection(item, SWT.NONE, column == null ? -1 : columns.indexOf(column));
			}
			return;
		}
		if (inHeader(e.y) && resizeColumnAt(e.x) != null)
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
		else
			setCursor((Cursor) null);
		updateToolTip(e.x, e.y);
	}

	private void updateToolTip(int x, int y) {
		String tip = gridToolTip;
		GridColumn column = getColumn(new Point(x, y));
		if (column != null && inHeader(y)) {
			String headerTip = column.getHeaderRenderer().getToolTip(column);
			if (headerTip != null)
				tip = headerTip;
		} else if (column != null) {
			GridItem item = getItem(new Point(x, y));
			if (item != null) {
				int index = columns.indexOf(column);
				GC gc = new GC(this);
				try {
					if (column.getCellRenderer().isTruncated(gc, item, index, column.getWidth()))
						tip = item.getText(index);
				} finally {
					gc.dispose();
				}
			}
		}
		if (tip == null ? shownToolTip != null : !tip.equals(shownToolTip)) {
			shownToolTip = tip;
			super.setToolTipText(tip);
		}
	}

	private int dropPositionAt(int x) {
		int position = 0;
		int left = getRowHeaderWidth() - hOffset;
		for (int i = 0; i < displayOrder.size(); i++) {
			GridColumn column = displayOrder.get(i);
			if (!column.isVisible())
				continue;
			if (x < left + column.getWidth() / 2)
				return i;
			left += column.getWidth();
			position = i + 1;
		}
		return position;
	}

	private int dropX(int position, int rowHeaderWidth) {
		int x = rowHeaderWidth - hOffset;
		for (int i = 0; i < position && i < displayOrder.size(); i++)
			if (displayOrder.get(i).isVisible())
				x += displayOrder.get(i).getWidth();
		return x;
	}

	private void onMouseUp(Event e) {
		selectingByDrag = false;
		if (resizing != null) {
			resizing = null;
			columnsChanged();
			return;
		}
		GridColumn pressed = pressedColumn;
		pressedColumn = null;
		if (pressed == null)
			return;
		if (draggingColumn) {
			draggingColumn = false;
			moveColumn(pressed, dropPosition);
			dropPosition = -1;
			redraw();
			return;
		}
		redraw();
		if (inHeader(e.y) && getColumn(new Point(e.x, e.y)) == pressed) {
			Event selection = new Event();
			selection.x = e.x;
			selection.y = e.y;
			pressed.notifyListeners(SWT.Selection, selection);
		}
	}

	/**
	 * Moves a column to a display position. A column of a group stays inside its group, and a
	 * column without a group is not dropped between the columns of a group.
	 */
	private void moveColumn(GridColumn column, int position) {
		int from = displayOrder.indexOf(column);
		if (position < 0 || position == from || position == from + 1)
			return;
		List<GridColumn> order = new ArrayList<GridColumn>(displayOrder);
		order.remove(from);
		int to = position > from ? position - 1 : position;
		GridColumnGroup group = column.getColumnGroup();
		GridColumnGroup left = to > 0 ? order.get(to - 1).getColumnGroup() : null;
		GridColumnGroup right = to < order.size() ? order.get(to).getColumnGroup() : null;
		if (group != null && left != group && right != group)
			return;
		if (group == null && left != null && left == right)
			return;
		order.add(to, column);
		int[] indices = new int[order.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = columns.indexOf(order.get(i));
		setColumnOrder(indices);
	}

	private void onMouseDoubleClick(Event e) {
		if (inHeader(e.y)) {
			GridColumn edge = resizeColumnAt(e.x);
			if (edge != null)
				edge.pack();
			return;
		}
		GridItem item = getItem(new Point(e.x, e.y));
		if (item == null || e.button != 1)
			return;
		GridColumn column = getColumn(new Point(e.x, e.y));
		if (column != null && column.isTree() && item.hasChildren()) {
			Rectangle bounds = getCellBounds(item, columns.indexOf(column));
			int x = bounds.x + GridCellRenderer.MARGIN + item.getLevel() * GridCellRenderer.INDENT;
			if (e.x < x + GridCellRenderer.INDENT)
				return;
		}
		Event selection = new Event();
		selection.item = item;
		selection.index = column == null ? -1 : columns.indexOf(column);
		notifyListeners(SWT.DefaultSelection, selection);
	}

	// ------------------------------------------------------------------ keyboard

	private void onTraverse(Event e) {
		switch (e.detail) {
		case SWT.TRAVERSE_ARROW_NEXT:
		case SWT.TRAVERSE_ARROW_PREVIOUS:
		case SWT.TRAVERSE_PAGE_NEXT:
		case SWT.TRAVERSE_PAGE_PREVIOUS:
		case SWT.TRAVERSE_RETURN:
			e.doit = false;
			break;
		default:
			e.doit = true;
		}
	}

	private void onKeyDown(Event e) {
		List<GridItem> rows = getShownRows();
		if (rows.isEmpty())
			return;
		if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'a' || e.keyCode == 'A')) {
			if (multi) {
				if (cellSelection)
					selectAllCells();
				else
					selectAll();
				fireSelection(focusItem, SWT.NONE, -1);
			}
			return;
		}
		Integer current = focusItem == null ? null : rowIndex.get(focusItem);
		int row = current == null ? -1 : current.intValue();
		GridColumn column = focusColumn;
		switch (e.keyCode) {
		case SWT.ARROW_UP: row = Math.max(0, row - 1); break;
		case SWT.ARROW_DOWN: row = Math.min(rows.size() - 1, row + 1); break;
		case SWT.PAGE_UP: row = Math.max(0, row - visibleRowCount()); break;
		case SWT.PAGE_DOWN: row = Math.min(rows.size() - 1, Math.max(row, 0) + visibleRowCount()); break;
		case SWT.HOME: row = 0; break;
		case SWT.END: row = rows.size() - 1; break;
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
			if (row < 0)
				return;
			if (cellSelection) {
				column = neighbourColumn(column, e.keyCode == SWT.ARROW_RIGHT ? 1 : -1);
				if (column == null)
					return;
				showColumn(column);
			} else {
				GridItem item = rows.get(row);
				boolean right = e.keyCode == SWT.ARROW_RIGHT;
				if (item.hasChildren() && item.isExpanded() != right) {
					toggle(item);
					return;
				}
				if (!right && item.getParentItem() != null)
					row = rowIndex.get(item.getParentItem()).intValue();
				else
					return;
			}
			break;
		case ' ':
			if (focusItem != null) {
				GridColumn check = column != null && column.isCheck() ? column : firstCheckColumn();
				if (check != null) {
					int index = columns.indexOf(check);
					if (focusItem.getCheckable(index)) {
						focusItem.setChecked(index, !focusItem.getChecked(index));
						fireSelection(focusItem, SWT.CHECK, index);
					}
				}
			}
			return;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			if (focusItem != null) {
				Event selection = new Event();
				selection.item = focusItem;
				notifyListeners(SWT.DefaultSelection, selection);
			}
			return;
		default:
			return;
		}
		if (row < 0)
			row = 0;
		if (cellSelection && column == null)
			column = neighbourColumn(null, 1);
		GridItem item = rows.get(row);
		selectByUser(item, column, e.stateMask & SWT.SHIFT, false);
		showItem(item);
	}

	private GridColumn firstCheckColumn() {
		for (GridColumn column : displayOrder)
			if (column.isVisible() && column.isCheck())
				return column;
		return null;
	}

	/** The next visible column in display order, in the given direction; the first one for null. */
	private GridColumn neighbourColumn(GridColumn column, int direction) {
		int i = column == null ? (direction > 0 ? -1 : displayOrder.size()) : displayOrder.indexOf(column);
		for (i += direction; i >= 0 && i < displayOrder.size(); i += direction)
			if (displayOrder.get(i).isVisible())
				return displayOrder.get(i);
		return column;
	}
}
