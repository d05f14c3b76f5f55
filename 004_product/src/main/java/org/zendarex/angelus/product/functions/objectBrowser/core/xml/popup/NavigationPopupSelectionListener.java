/*
 * SWT selection listener for navigation popup menu entries that treats each selected widget's data
 * as a PopupItem and ignores default selection.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class NavigationPopupSelectionListener implements SelectionListener {

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		PopupItem data = (PopupItem)(e.data);
	}
}
