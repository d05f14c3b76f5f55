/*
 * Wraps one CTabFolder in a fill-layout composite so the folder takes all its room, passing
 * selection listeners straight to the folder.
 */
package org.zendarex.develop.plugin.swt.composites.info;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite that holds one tab folder (getControl) of a connection's view.
 */
public class ConnectionInfoTabComposite extends Composite {

	private final CTabFolder tabFolder;

	/** tabStyle: style of the folder (SWT.TOP, SWT.CLOSE, SWT.BORDER, SWT.FLAT) */
	public ConnectionInfoTabComposite(Composite parent, int style, int tabStyle) {
		super(parent, style);
		setLayout(new FillLayout());
		tabFolder = new CTabFolder(this, tabStyle);
		// Draws the plain tab shape instead of the curved one.
		tabFolder.setSimple(true);
		// Close buttons show on unselected tabs too, when the folder style includes SWT.CLOSE.
		tabFolder.setUnselectedCloseVisible(true);
	}

	public CTabFolder getControl() {
		return tabFolder;
	}

	/** Told when a tab is selected; the event's source is the folder. */
	public void addSelectionListener(SelectionListener listener) {
		tabFolder.addSelectionListener(listener);
	}
}
