/*
 * Gives the CSS engine a DOM element for each SWT ToolBar by wrapping it in ToolBarElementAdapter;
 * for any other object it returns null.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import org.eclipse.e4.ui.css.core.dom.IElementProvider;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

/**
 * クラスにCSSの機能を与えるインターフェースを要実装.
 * 
 *
 */
public class ToolBarElementProvidor implements IElementProvider {

	public Element getElement(Object element, CSSEngine engine) {
		if (element instanceof ToolBar) {
			return new ToolBarElementAdapter((ToolBar) element, engine);
		}
		return null;
	}

}
