/*
 * Listens for mouse movement, mouse clicks and key events on a snapshot grid, but every handler in
 * it has an empty body. The only work happens in the constructor. It finds the grid viewer's shell
 * and creates a balloon tooltip with the text "ALT + Click : Navigation".
 */
package org.zendarex.angelus.product.functions.monitor.listener;

import org.zendarex.angelus.product.functions.monitor.views.oracle.AbstractSnapshotObjectCompoiste;
import org.zendarex.angelus.product.functions.monitor.views.oracle.SnapshotObjectCompositeOra;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

public class SnapshotGridListener implements MouseMoveListener,  KeyListener, MouseListener{

	private AbstractSnapshotObjectCompoiste snapshotObjectComposite;
	
	private ToolTip toolTip;
	
	public SnapshotGridListener(AbstractSnapshotObjectCompoiste snapshotObjectComposite){
		this.snapshotObjectComposite = snapshotObjectComposite;
		Shell parent = null;
		// The shell is looked up only for SnapshotObjectCompositeOra, through its grid viewer. For
		// other subtypes, parent stays null when the ToolTip is constructed.
		if (snapshotObjectComposite instanceof SnapshotObjectCompositeOra){
			GridTableViewer viewer = ((SnapshotObjectCompositeOra)snapshotObjectComposite).getViewer();
			parent = viewer.getControl().getShell();
		}
		toolTip = new ToolTip(parent, SWT.BALLOON);
		toolTip.setText("ALT + Click : Navigation");
	}
	
	/**
	 * The key and mouse callbacks are required by the implemented interfaces, and each one does
	 * nothing when an event arrives.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void mouseMove(MouseEvent e) {
	}

}
