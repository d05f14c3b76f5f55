/*
 * Stand-in for org.eclipse.nebula.widgets.grid.GridColumn (Nebula Grid), which no registry serves.
 * Own small implementation of the members the program calls.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A column of a Grid. Clicking its header sends SWT.Selection to the column; moving it sends
 * SWT.Move, resizing it SWT.Resize.
 */
public class GridColumn extends Item {

	private final Grid parent;
	private GridColumnGroup group;
	private int width = 10;
	private int alignment = SWT.LEFT;
	private boolean moveable;
	private boolean resizeable = true;
	private boolean visible = true;
	private boolean tree;
	private boolean check;
	private int sort = SWT.NONE;
	private GridCellRenderer cellRenderer = new GridCellRenderer();
	private GridHeaderRenderer headerRenderer = new GridHeaderRenderer();

	public GridColumn(Grid parent, int style) {
		this(parent, style, -1);
	}

	public GridColumn(Grid parent, int style, int index) {
		super(parent, style);
		this.parent = parent;
		init(style);
		parent.addColumn(this, index);
	}

	public GridColumn(GridColumnGroup group, int style) {
		super(group.getParent(), style);
		this.parent = group.getParent();
		this.group = group;
		init(style);
		parent.addColumn(this, parent.indexAfterGroup(group));
		group.addColumn(this);
	}

	private void init(int style) {
		if ((style & SWT.RIGHT) != 0)
			alignment = SWT.RIGHT;
		else if ((style & SWT.CENTER) != 0)
			alignment = SWT.CENTER;
		check = (style & SWT.CHECK) != 0;
	}

	@Override
	protected void checkSubclass() {
		// subclassing this item is allowed
	}

	public Grid getParent() {
		return parent;
	}

	public GridColumnGroup getColumnGroup() {
		return group;
	}

	@Override
	public void dispose() {
		if (isDisposed())
			return;
		parent.removeColumn(this);
		if (group != null)
			group.removeColumn(this);
		super.dispose();
	}

	public int getWidth() {
		checkWidget();
		return width;
	}

	public void setWidth(int width) {
		checkWidget();
		setWidth(width, true);
	}

	void setWidth(int width, boolean redraw) {
		int newWidth = Math.max(0, width);
		if (newWidth == this.width)
			return;
		this.width = newWidth;
		notifyListeners(SWT.Resize, new Event());
		if (redraw)
			parent.columnsChanged();
	}

	/** Rows measured when packing; more rows only cost time. */
	private static final int PACK_ROWS = 1000;

	/**
	 * Sets the width to what the header and the cells of the shown rows need (the first
	 * thousand rows count).
	 */
	public void pack() {
		checkWidget();
		GC gc = new GC(parent);
		try {
			int newWidth = parent.getHeaderVisible() ? headerRenderer.computeWidth(gc, this) : 0;
			int index = parent.indexOf(this);
			java.util.List<GridItem> rows = parent.getShownRows();
			// Nebula's own pack measures every visible item with no cap. Here rows past the
			// thousandth are never measured, so a wider cell further down does not widen the
			// column.
			for (int i = 0; i < rows.size() && i < PACK_ROWS; i++)
				newWidth = Math.max(newWidth, cellRenderer.computeWidth(gc, rows.get(i), index));
			setWidth(Math.max(newWidth, 10));
		} finally {
			gc.dispose();
		}
	}

	@Override
	public void setText(String string) {
		super.setText(string);
		parent.columnsChanged();
	}

	public int getAlignment() {
		checkWidget();
		return alignment;
	}

	public void setAlignment(int alignment) {
		checkWidget();
		this.alignment = alignment;
		parent.redraw();
	}

	public boolean getMoveable() {
		checkWidget();
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		checkWidget();
		this.moveable = moveable;
	}

	public boolean getResizeable() {
		checkWidget();
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		checkWidget();
		this.resizeable = resizeable;
	}

	public boolean isVisible() {
		checkWidget();
		return visible;
	}

	public void setVisible(boolean visible) {
		checkWidget();
		if (this.visible == visible)
			return;
		this.visible = visible;
		notifyListeners(visible ? SWT.Show : SWT.Hide, new Event());
		parent.columnsChanged();
	}

	public boolean isTree() {
		checkWidget();
		return tree;
	}

	public void setTree(boolean tree) {
		checkWidget();
		this.tree = tree;
		parent.redraw();
	}

	/** True when the cells of this column show check boxes. */
	public boolean isCheck() {
		checkWidget();
		return check;
	}

	public void setCheckable(boolean checkable) {
		checkWidget();
		this.check = checkable;
		parent.redraw();
	}

	public int getSort() {
		checkWidget();
		return sort;
	}

	/** Shows a sort arrow: SWT.UP, SWT.DOWN or SWT.NONE. */
	public void setSort(int sort) {
		checkWidget();
		this.sort = sort;
		parent.redraw();
	}

	public GridCellRenderer getCellRenderer() {
		checkWidget();
		return cellRenderer;
	}

	public void setCellRenderer(GridCellRenderer renderer) {
		checkWidget();
		this.cellRenderer = renderer != null ? renderer : new GridCellRenderer();
		parent.redraw();
	}

	public GridHeaderRenderer getHeaderRenderer() {
		checkWidget();
		return headerRenderer;
	}

	public void setHeaderRenderer(GridHeaderRenderer renderer) {
		checkWidget();
		this.headerRenderer = renderer != null ? renderer : new GridHeaderRenderer();
		parent.redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}
}
