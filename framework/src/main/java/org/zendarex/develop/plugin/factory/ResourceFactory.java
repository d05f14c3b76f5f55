/*
 * Static helpers that set fonts and colours on SWT controls from the shared FontFactory and
 * ThemeManager instances. Every method returns quietly when the control is null or disposed. The
 * background helpers all end in applyColor, which walks the widget tree but stops at input and
 * drawn controls so their own colouring is kept.
 */
package org.zendarex.develop.plugin.factory;

import org.zendarex.develop.plugin.factory.font.FontFactory;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Applies the theme's fonts and colours to widgets.
 */
public class ResourceFactory {

	/**
	 * Never instantiated; every member is static.
	 */
	private ResourceFactory() {
	}

	/** sets the named font ("BASE_TEXT_FONT", "BASE_HEADER_FONT", ...) on the control */
	public static void applyFont(Control control, String fontKey) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// The font belongs to FontFactory's cache and is shared by many controls, so callers must
		// not dispose it.
		control.setFont(FontFactory.getInstance().getFont(fontKey));
	}

	/** the same as applyFont: the named font carries the style */
	public static void applyFontStyle(Control control, String fontKey) {
		applyFont(control, fontKey);
	}

	/** the theme's composite background on the control and everything below it */
	public static void applyThemeCompositeColor(Control control) {
		applyThemeCompositeColor(control, true);
	}

	/** the theme's composite background on the control, and on its descendants if recursive */
	public static void applyThemeCompositeColor(Control control, boolean recursive) {
		// If the theme returns a null colour, applyColor does nothing.
		applyColor(control, ThemeManager.getInstance().getCompositeBackgroundColor(), recursive);
	}

	/** the theme's darker composite background (tool bar areas) on the control and below */
	public static void applyThemeDarkCompositeColor(Control control) {
		applyColor(control, ThemeManager.getInstance().getDarkCompositeBackgroundColor(), true);
	}

	/** the theme's composite background on the control alone */
	public static void applyCompositeColor(Control control) {
		applyColor(control, ThemeManager.getInstance().getCompositeBackgroundColor(), false);
	}

	/**
	 * Sets the background on the control and, if recursive, on its descendants. Input controls
	 * (texts, combos, lists, tables, trees) and drawn controls such as grids met below the control
	 * keep their own colours.
	 */
	public static void applyColor(Control control, Color background, boolean recursive) {
		if (control == null || control.isDisposed() || background == null) {
			return;
		}
		control.setBackground(background);
		// Only Composites are descended into. A child that counts as an input control is skipped
		// together with everything below it.
		if (recursive && control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				// The test applies only to children, so calling applyColor directly on a Text or
				// Table still colours that control.
				if (!isInputControl(child)) {
					applyColor(child, background, true);
				}
			}
		}
	}

	/** the theme's tab colours on a tab folder */
	public static void applyThemeTabfolderColor(CTabFolder folder) {
		if (folder == null || folder.isDisposed()) {
			return;
		}
		ThemeManager theme = ThemeManager.getInstance();
		// Unselected tabs take the plain header colour, and the selected tab takes the highlighted
		// one.
		folder.setBackground(theme.getTabHeaderBackgroundColor(false));
		folder.setSelectionBackground(theme.getTabHeaderBackgroundColor(true));
	}

	public static void applyThemeTabfolderColor(TabComposite tabComposite) {
		if (tabComposite != null && !tabComposite.isDisposed()) {
			applyThemeTabfolderColor(tabComposite.getControl());
		}
	}

	/** the theme's input colours (editors, text areas) */
	public static void applyInputColor(Control control) {
		if (control == null || control.isDisposed()) {
			return;
		}
		ThemeManager theme = ThemeManager.getInstance();
		control.setBackground(theme.getInputBackgroundColor());
		control.setForeground(theme.getInputForegroundColor());
	}

	/** the theme's colours on a grid or table */
	public static void applyGridColor(Control control) {
		if (control == null || control.isDisposed()) {
			return;
		}
		ThemeManager theme = ThemeManager.getInstance();
		// Grids use the first grid background together with the input foreground.
		control.setBackground(theme.getGridTableViewerBackgroundColor1());
		control.setForeground(theme.getInputForegroundColor());
	}

	/** the theme's colours on a tree */
	public static void applyTreeColor(Control control) {
		// Trees use the same colours as grids.
		applyGridColor(control);
	}

	private static boolean isInputControl(Control control) {
		return control instanceof Text || control instanceof StyledText || control instanceof Combo
				|| control instanceof CCombo || control instanceof List || control instanceof Table
				|| control instanceof Tree || control instanceof Spinner
				|| (control instanceof Canvas && !(control instanceof CLabel));
	}
}
