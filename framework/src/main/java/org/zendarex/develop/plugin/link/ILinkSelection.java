/*
 * A single callback that receives the raw SWT selection event of the link.
 */
package org.zendarex.develop.plugin.link;

import org.eclipse.swt.events.SelectionEvent;

/**
 * A composite that reacts when a link of a filter or paging bar that points at it is selected.
 */
public interface ILinkSelection {

	void linkSelection(SelectionEvent e);
}
