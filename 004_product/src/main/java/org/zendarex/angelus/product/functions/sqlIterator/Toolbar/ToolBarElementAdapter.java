/*
 * Wraps a Composite as a CSS DOM element by passing everything to CompositeElement, so toolbars
 * can be matched and styled by the CSS engine.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.eclipse.swt.widgets.Composite;

/**
 * コンポジットの自作拡張クラスをCSSのエンジンに登録させる為にToolBarに対してアダプターを提供する.
 *
 */
public class ToolBarElementAdapter extends CompositeElement {
	public ToolBarElementAdapter(Composite element, CSSEngine engine) {
		super(element, engine);
	}
}
