/*
 * Wraps a Composite as a DOM element for the Eclipse CSS engine and reuses the inherited Composite
 * element behaviour unchanged.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.eclipse.swt.widgets.Composite;

public class ToolBarCSSElement extends CompositeElement {

	public ToolBarCSSElement(Composite table, CSSEngine engine) {
		super(table, engine);
	}

}
