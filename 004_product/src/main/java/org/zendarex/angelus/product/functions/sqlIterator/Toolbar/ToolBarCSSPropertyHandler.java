/*
 * Lets CSS set and read the background colour of SWT ToolBars. When applying, the engine converts
 * a primitive CSS value to an SWT Color for the toolbar's display. When retrieving, it converts
 * the current background back to a CSS string. Any other control or property is left untouched.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.properties.AbstractCSSPropertySWTHandler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.css.CSSValue;

public class ToolBarCSSPropertyHandler extends AbstractCSSPropertySWTHandler
implements ICSSPropertyHandler {
	private static final String BACKGROUND_COLOR_PROPERTY = "background-color";  //$NON-NLS-1$

	protected void applyCSSProperty(Control control, String property, CSSValue newCSSValue, String pseudo, CSSEngine engine) throws Exception {
		if (control instanceof ToolBar) {
			ToolBar _control = (ToolBar) control;
			// The property name is matched case-insensitively. Non-primitive values, such as value
			// lists, are skipped without error.
			if (BACKGROUND_COLOR_PROPERTY.equalsIgnoreCase(property)
					&& newCSSValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
				_control.setBackground((Color) engine.convert(newCSSValue, Color.class, control.getDisplay()));
			}
		}
	}

	protected String retrieveCSSProperty(Control control, String property, String pseudo, CSSEngine engine) throws Exception {
		if (control instanceof ToolBar) {
			ToolBar _control = (ToolBar) control;
			if (BACKGROUND_COLOR_PROPERTY.equalsIgnoreCase(property)) {
				return engine.getCSSValueConverter(String.class).convert(_control.getBackground(), engine, null);
			}
		}
		// Null is returned for non-ToolBar controls and for any property other than
		// background-color.
		return null;
	}
}
