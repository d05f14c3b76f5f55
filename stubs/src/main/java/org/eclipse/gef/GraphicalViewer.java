/*
 * Stand-in for GEF classic's org.eclipse.gef.GraphicalViewer: shows a tree of graphical edit
 * parts on an SWT control and provides the selected edit parts as a structured selection.
 */
package org.eclipse.gef;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;

public interface GraphicalViewer extends ISelectionProvider {

	Control getControl();
}
