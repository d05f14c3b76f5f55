/*
 * Creates the detail composite for an object browser entry: for any id it returns a new
 * DetailObjectComposite built on parent with SWT.NONE and the given detail.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.Detail;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DetailCompositeFactory {
	public static DetailComposite getDetailComposite(String id, Composite parent, Detail detail) {
		DetailComposite rtn = null;
		// id must not be null, because split is called on it before anything else.
		String[] split = id.split("\\.");
		String s = split[split.length-1];

		rtn = new DetailObjectComposite(parent, SWT.NONE, detail); 
		
		return rtn;
	}
}
