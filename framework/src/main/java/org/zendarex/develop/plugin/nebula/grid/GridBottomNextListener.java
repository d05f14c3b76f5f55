/*
 * Fires performNext from either of two triggers that the caller registers, with an optional latch
 * that stops repeats; the subclass does the actual loading.
 */
package org.zendarex.develop.plugin.nebula.grid;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Asks for the next rows of a result when the user reaches the bottom of a grid: added as key
 * listener to the grid and as selection listener to its vertical scroll bar, it calls
 * performNext when the bar is scrolled to its end, or when a key moving down is pressed on the
 * last row.
 */
public abstract class GridBottomNextListener implements KeyListener, SelectionListener {

	private final boolean once;
	/**
	 * Set on every trigger, but only read when once is true.
	 */
	private boolean performed;

	public GridBottomNextListener() {
		this(false);
	}

	/** @param once when true performNext is called only the first time the bottom is reached */
	public GridBottomNextListener(boolean once) {
		this.once = once;
	}

	/** Fetches and shows the next rows. */
	public abstract void performNext(Grid grid);

	private void next(Grid grid) {
		if (once && performed)
			return;
		performed = true;
		performNext(grid);
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (!(e.getSource() instanceof Grid))
			return;
		// Down arrow, Page Down and End trigger only when the focus item is the last row; an empty
		// grid never triggers.
		if (e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.PAGE_DOWN && e.keyCode != SWT.END)
			return;
		Grid grid = (Grid) e.getSource();
		int count = grid.getItemCount();
		GridItem focus = grid.getFocusItem();
		if (count > 0 && focus != null && grid.indexOf(focus) == count - 1)
			next(grid);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof ScrollBar) {
			ScrollBar bar = (ScrollBar) e.getSource();
			if (bar.getParent() instanceof Grid && atBottom(bar))
				next((Grid) bar.getParent());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	private static boolean atBottom(ScrollBar bar) {
		// The bar is at its end when selection plus thumb reaches the maximum. Example: with
		// maximum 100 and thumb 20, selection 80 triggers and 79 does not. A hidden bar never
		// triggers.
		return bar != null && bar.isVisible() && bar.getSelection() + bar.getThumb() >= bar.getMaximum();
	}
}
