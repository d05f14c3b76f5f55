/*
 * Lets the CSS engine set and read the background color of SWT ToolBar widgets. applyCSSProperty
 * converts a CSS value to an SWT Color through the engine and sets it on the toolbar.
 * retrieveCSSProperty turns the toolbar's current background back into a CSS string with the
 * engine's String converter. Other properties, and controls that are not toolbars, change nothing
 * when applied and yield null when read.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.dom.properties.converters.ICSSValueConverter;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.properties.AbstractCSSPropertySWTHandler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.css.CSSValue;

/**
 * CSSハンドラ: ツールバー Class
 *
 */
public class ToolBarCSSHandler extends AbstractCSSPropertySWTHandler implements
		ICSSPropertyHandler 
{
	/** 機能名称 */
	private static final String HEADER_COLOR = "background-color";

	/**
	 * CSSの機能を各コンポーネントに適用する.
	 */
	@Override
	protected void applyCSSProperty(Control control, String property,
			CSSValue value, String pseudo, CSSEngine engine) throws Exception {

		if (control instanceof ToolBar) {
			ToolBar aControl = (ToolBar) control;
			// BGカラーを指定すると
			if (HEADER_COLOR.equalsIgnoreCase(property)) {
				// Only a single primitive value such as a color name or rgb() is converted; a
				// value list or an inherit value leaves the background unchanged.
				if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
					Color newColor = (Color) engine.convert(value, Color.class,
							control.getDisplay());
					// 該当するカラー情報に置き換える.
					aControl.setBackground(newColor);
				}
			}

		}
	}

	/**
	 * CSSの機能を各コンポーネントから取得する.
	 */
	@Override
	protected String retrieveCSSProperty(Control control, String property,
			String pseudo, CSSEngine engine) throws Exception {

		if (control instanceof ToolBar) {
			ToolBar aControl = (ToolBar) control;
			// BGカラーを指定すると
			if (HEADER_COLOR.equalsIgnoreCase(property)) {
				ICSSValueConverter cssValueConverter = engine
						.getCSSValueConverter(String.class);
				return cssValueConverter.convert(aControl.getBackground(),
						engine, null);
			}
		}

		return null;
	}
}
