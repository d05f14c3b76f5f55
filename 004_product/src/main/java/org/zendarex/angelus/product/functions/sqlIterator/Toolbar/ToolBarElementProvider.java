/*
 * Gives the CSS engine a new ToolBarCSSElement for each SWT ToolBar it asks about. Any other
 * object yields null.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import org.eclipse.e4.ui.css.core.dom.IElementProvider;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

public class ToolBarElementProvider implements IElementProvider {

	public Element getElement(Object e, CSSEngine engine) {
		if (e instanceof ToolBar)
			return new ToolBarCSSElement((ToolBar) e, engine);

		return null;
	}

}
