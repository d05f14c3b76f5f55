/*
 * Stand-in for org.eclipse.nebula.widgets.grid.GridItem (Nebula Grid), which no registry serves.
 * Own small implementation of the members the program calls.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * A row of a Grid. Values are kept per column (by creation index). A row may hold child rows,
 * shown below it while it is expanded.
 */
public class GridItem extends Item {

	private final Grid parent;
	private final GridItem parentItem;
	private final List<GridItem> children = new ArrayList<GridItem>(0);
	private boolean expanded;

	private String[] texts = new String[0];
	private Image[] images = new Image[0];
	private Color[] backgrounds = new Color[0];
	private Color[] foregrounds = new Color[0];
	private Font[] fonts = new Font[0];
	private boolean[] checked = new boolean[0];
	private boolean[] notCheckable = new boolean[0];

	public GridItem(Grid parent, int style) {
		this(parent, style, -1);
	}

	public GridItem(Grid parent, int style, int index) {
		super(parent, style);
		this.parent = parent;
		this.parentItem = null;
		parent.addItem(this, index);
	}

	public GridItem(GridItem parentItem, int style, int index) {
		super(parentItem, style);
		this.parent = parentItem.parent;
		this.parentItem = parentItem;
		int position = index < 0 || index > parentItem.children.size() ? parentItem.children.size() : index;
		parentItem.children.add(position, this);
		parent.addChildItem(this, parentItem, position);
	}

	@Override
	protected void checkSubclass() {
		// subclassing this item is allowed
	}

	@Override
	public void dispose() {
		if (isDisposed())
			return;
		for (GridItem child : getItems())
			child.dispose();
		parent.removeItem(this);
		if (parentItem != null && !parentItem.isDisposed())
			parentItem.children.remove(this);
		super.dispose();
	}

	public Grid getParent() {
		return parent;
	}

	public GridItem getParentItem() {
		return parentItem;
	}

	/** The direct child rows. */
	public GridItem[] getItems() {
		return children.toArray(new GridItem[children.size()]);
	}

	public int getItemCount() {
		return children.size();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/** Depth in the tree; 0 for a root row. */
	public int getLevel() {
		return parentItem == null ? 0 : parentItem.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Expands or collapses the row. No SWT.Expand or SWT.Collapse event is sent. */
	public void setExpanded(boolean expanded) {
		checkWidget();
		if (this.expanded == expanded)
			return;
		this.expanded = expanded;
		parent.expandChanged();
	}

	/** True when every ancestor of this row is expanded, so that the row is shown. */
	public boolean isVisible() {
		for (GridItem p = parentItem; p != null; p = p.parentItem)
			if (!p.expanded)
				return false;
		return true;
	}

	/** The bounds of the cell of the given column, relative to the grid. */
	public Rectangle getBounds(int column) {
		checkWidget();
		return parent.getCellBounds(this, column);
	}

	// ---- values per column

	private void ensure(int column) {
		if (column < 0)
			SWT.error(SWT.ERROR_INVALID_RANGE);
		int size = Math.max(column + 1, parent.getColumnCount());
		if (texts.length >= size)
			return;
		texts = grow(texts, new String[size]);
		images = grow(images, new Image[size]);
		backgrounds = grow(backgrounds, new Color[size]);
		foregrounds = grow(foregrounds, new Color[size]);
		fonts = grow(fonts, new Font[size]);
		boolean[] c = new boolean[size];
		System.arraycopy(checked, 0, c, 0, checked.length);
		checked = c;
		boolean[] n = new boolean[size];
		System.arraycopy(notCheckable, 0, n, 0, notCheckable.length);
		notCheckable = n;
	}

	private static <T> T[] grow(T[] old, T[] bigger) {
		System.arraycopy(old, 0, bigger, 0, old.length);
		return bigger;
	}

	/** Called by the grid when a column was inserted at index, or removed from it. */
	void columnChanged(int index, boolean inserted) {
		if (index >= texts.length && !inserted)
			return;
		if (inserted && index >= texts.length)
			return;
		texts = shift(texts, new String[texts.length + (inserted ? 1 : -1)], index, inserted);
		images = shift(images, new Image[images.length + (inserted ? 1 : -1)], index, inserted);
		backgrounds = shift(backgrounds, new Color[backgrounds.length + (inserted ? 1 : -1)], index, inserted);
		foregrounds = shift(foregrounds, new Color[foregrounds.length + (inserted ? 1 : -1)], index, inserted);
		fonts = shift(fonts, new Font[fonts.length + (inserted ? 1 : -1)], index, inserted);
		checked = shift(checked, index, inserted);
		notCheckable = shift(notCheckable, index, inserted);
	}

	private static <T> T[] shift(T[] old, T[] result, int index, boolean inserted) {
		System.arraycopy(old, 0, result, 0, index);
		if (inserted)
			System.arraycopy(old, index, result, index + 1, old.length - index);
		else
			System.arraycopy(old, index + 1, result, index, old.length - index - 1);
		return result;
	}

	private static boolean[] shift(boolean[] old, int index, boolean inserted) {
		boolean[] result = new boolean[old.length + (inserted ? 1 : -1)];
		System.arraycopy(old, 0, result, 0, index);
		if (inserted)
			System.arraycopy(old, index, result, index + 1, old.length - index);
		else
			System.arraycopy(old, index + 1, result, index, old.length - index - 1);
		return result;
	}

	/** Drops every value; used when a viewer resets the row. */
	public void clear() {
		checkWidget();
		texts = new String[0];
		images = new Image[0];
		backgrounds = new Color[0];
		foregrounds = new Color[0];
		fonts = new Font[0];
		checked = new boolean[0];
		notCheckable = new boolean[0];
		super.setText("");
		parent.redraw();
	}

	@Override
	public String getText() {
		return getText(0);
	}

	@Override
	public void setText(String string) {
		setText(0, string);
	}

	public String getText(int column) {
		checkWidget();
		String text = column < texts.length ? texts[column] : null;
		return text == null ? "" : text;
	}

	public void setText(int column, String text) {
		checkWidget();
		if (text == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		ensure(column);
		texts[column] = text;
		if (column == 0)
			super.setText(text);
		parent.redraw();
	}

	@Override
	public Image getImage() {
		return getImage(0);
	}

	@Override
	public void setImage(Image image) {
		setImage(0, image);
	}

	public Image getImage(int column) {
		checkWidget();
		return column < images.length ? images[column] : null;
	}

	public void setImage(int column, Image image) {
		checkWidget();
		ensure(column);
		images[column] = image;
		parent.imageSet(image);
		parent.redraw();
	}

	/** The background of the cell; null means the grid's background. */
	public Color getBackground(int column) {
		checkWidget();
		return column < backgrounds.length ? backgrounds[column] : null;
	}

	public void setBackground(int column, Color color) {
		checkWidget();
		ensure(column);
		backgrounds[column] = color;
		parent.redraw();
	}

	public Color getForeground(int column) {
		checkWidget();
		return column < foregrounds.length ? foregrounds[column] : null;
	}

	public void setForeground(int column, Color color) {
		checkWidget();
		ensure(column);
		foregrounds[column] = color;
		parent.redraw();
	}

	public Font getFont(int column) {
		checkWidget();
		return column < fonts.length ? fonts[column] : null;
	}

	public void setFont(int column, Font font) {
		checkWidget();
		ensure(column);
		fonts[column] = font;
		parent.redraw();
	}

	public void setChecked(boolean checked) {
		setChecked(0, checked);
	}

	public boolean getChecked(int column) {
		checkWidget();
		return column < checked.length && checked[column];
	}

	public void setChecked(int column, boolean check) {
		checkWidget();
		ensure(column);
		checked[column] = check;
		parent.redraw();
	}

	public boolean getCheckable(int column) {
		checkWidget();
		return column >= notCheckable.length || !notCheckable[column];
	}

	/** A cell that is not checkable shows no check box even in a check column. */
	public void setCheckable(int column, boolean checkable) {
		checkWidget();
		ensure(column);
		notCheckable[column] = !checkable;
		parent.redraw();
	}
}
