/*
 * Creates a balloon tooltip reading "ALT + Click : Navigation" on the shell of a snapshot object
 * composite. It implements the SWT key, mouse and mouse-move listener interfaces, and each of
 * those callbacks has an empty body.
 */
package org.zendarex.angelus.product.functions.monitor.tooltip;

import org.zendarex.angelus.product.functions.monitor.views.oracle.AbstractSnapshotObjectCompoiste;
import org.zendarex.angelus.product.functions.monitor.views.oracle.SnapshotObjectCompositeOra;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

/**
 * 
 * スナップショット表示部品のツールチップ 
 *
 */
public class CompositeTooltipListener implements KeyListener, MouseListener, MouseMoveListener
{
    private AbstractSnapshotObjectCompoiste composite = null;
    
    /**
     * Stays null when the constructor found no shell, so any code that uses it has to check for
     * null first.
     */
    private ToolTip tooltip = null;
    
    public CompositeTooltipListener(AbstractSnapshotObjectCompoiste composite)
    {
        this.composite = composite;

        Shell shell = null;
        
        // Only SnapshotObjectCompositeOra supplies a shell. For any other composite, shell stays
        // null and no ToolTip is built.
        if (this.composite instanceof SnapshotObjectCompositeOra) {
            shell= ((SnapshotObjectCompositeOra) this.composite).getViewer().getControl().getShell(); 
        }

        if (shell != null) {
            // Parented to the viewer control's shell, so the tooltip is disposed along with that
            // shell.
            tooltip = new ToolTip(shell, SWT.BALLOON);
            // Sets the tooltip's title text; no message text is set.
            tooltip.setText("ALT + Click : Navigation");
        }
    }

    /* (非 Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseDoubleClick(MouseEvent e)
    {
    	
    }

    /* (非 Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseDown(MouseEvent e)
    {
    }

    /* (非 Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseUp(MouseEvent e)
    {
	
    }

	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
		
	}

	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
	}
	
    /* (非 Javadoc)
     * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseMove(MouseEvent event)
    {
    }
}
