/*
 * Handles popup menu selections: widgetSelected only casts the event data to PopupItem, and
 * default selection does nothing.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class PopupSelectionListener implements SelectionListener {

    public void widgetDefaultSelected(SelectionEvent arg0) {}

    public void widgetSelected(SelectionEvent arg0) {
        PopupItem selectedItem = (PopupItem)arg0.data;
    }

}
