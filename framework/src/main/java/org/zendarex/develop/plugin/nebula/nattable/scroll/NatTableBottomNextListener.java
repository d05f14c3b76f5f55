/*
 * Turns a user reaching the table's end into one performNext call. Keyboard and scroll-bar paths
 * share the same atBottom test, and subclasses only supply the fetch.
 */
package org.zendarex.develop.plugin.nebula.nattable.scroll;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Asks for the next rows of a result when the user reaches the bottom of a NatTable: added as
 * key listener to the NatTable and as selection listener to its vertical scroll bar, it calls
 * performNext when the bar reaches its end, by scrolling or by a key moving down.
 */
public abstract class NatTableBottomNextListener implements KeyListener, SelectionListener {

	/** Fetches and shows the next rows. */
	public abstract void performNext(NatTable natTable);

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Events from other widgets are ignored, since the table is taken from the event source.
		if (!(e.getSource() instanceof NatTable))
			return;
		// Reacting on release means the key's scrolling has already moved the bar when it is
		// tested.
		if (e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.PAGE_DOWN && e.keyCode != SWT.END)
			return;
		NatTable natTable = (NatTable) e.getSource();
		if (atBottom(natTable.getVerticalBar()))
			performNext(natTable);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof ScrollBar) {
			ScrollBar bar = (ScrollBar) e.getSource();
			// The bar's parent must be a NatTable, because that table is passed to performNext.
			if (bar.getParent() instanceof NatTable && atBottom(bar))
				performNext((NatTable) bar.getParent());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	private static boolean atBottom(ScrollBar bar) {
		// With selection 90, thumb 10 and maximum 100, 90 + 10 >= 100 holds, so this is the
		// bottom; a hidden or absent bar never counts as the bottom.
		return bar != null && bar.isVisible() && bar.getSelection() + bar.getThumb() >= bar.getMaximum();
	}
}
