/*
 * Stand-in for org.eclipse.nebula.widgets.grid.GridColumnGroup (Nebula Grid), which no registry
 * serves. Own small implementation: a header spanning the columns created in it.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;

public class GridColumnGroup extends Item {

	private final Grid parent;
	private final List<GridColumn> columns = new ArrayList<GridColumn>();

	public GridColumnGroup(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.addColumnGroup(this);
	}

	@Override
	protected void checkSubclass() {
		// subclassing this item is allowed
	}

	public Grid getParent() {
		return parent;
	}

	public GridColumn[] getColumns() {
		return columns.toArray(new GridColumn[columns.size()]);
	}

	/** The header text is centred unless the group was created with SWT.LEFT or SWT.RIGHT. */
	int getAlignment() {
		if ((getStyle() & SWT.LEFT) != 0)
			return SWT.LEFT;
		if ((getStyle() & SWT.RIGHT) != 0)
			return SWT.RIGHT;
		return SWT.CENTER;
	}

	void addColumn(GridColumn column) {
		columns.add(column);
	}

	void removeColumn(GridColumn column) {
		columns.remove(column);
	}

	@Override
	public void setText(String string) {
		super.setText(string);
		parent.redraw();
	}

	@Override
	public void dispose() {
		if (isDisposed())
			return;
		for (GridColumn column : getColumns())
			column.dispose();
		parent.removeColumnGroup(this);
		super.dispose();
	}
}
