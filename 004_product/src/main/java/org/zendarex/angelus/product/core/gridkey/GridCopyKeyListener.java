/*
 * Grid key listener that lets the base listener handle each key first, then on the 'c' key copies
 * the source Grid's data, reading the include-header option at each press so a changed setting
 * applies to the next copy.
 */
package org.zendarex.angelus.product.core.gridkey;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.nebula.grid.GridKeyListener;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class GridCopyKeyListener extends GridKeyListener {

	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);
		switch (e.keyCode) {
			case 'c':
				// Ctrl+Shift+C is left to the base listener
				if ((e.stateMask != SWT.CTRL + SWT.SHIFT) && e.getSource() instanceof Grid) {
					copyGridData((Grid) e.getSource(), OptionManager.getInstance().isIncludeHeaderColCopy());
				}
				break;
		}
	}
}
