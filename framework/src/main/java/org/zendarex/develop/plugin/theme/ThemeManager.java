/*
 * Holds the program's theme settings in one lazily created instance and hands out colours and
 * fonts by looking them up in ColorFactory and FontFactory. Every colour getter passes a short
 * name to themeColor, which builds the factory key. The theme mode and the table mode are only
 * stored here, and callers read the table mode back.
 */
package org.zendarex.develop.plugin.theme;

import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.factory.font.FontFactory;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Theme state of the program: the theme mode, the table mode (0: result tables are NatTables,
 * -1: Nebula grids) and the colours and fonts the theme gives to composites, tabs and grids.
 * Only the default theme (mode -1, colours "ColorThemeUnknown...") has a palette.
 */
public class ThemeManager {

	private static ThemeManager instance = null;

	private int themeMode = -1;

	private int tableMode = 0;

	private ThemeManager() {
	}

	/**
	 * synchronized, so threads asking at the same time for the first time all get the same
	 * instance.
	 */
	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	public void setThemeMode(int themeMode) {
		this.themeMode = themeMode;
	}

	public void setTableMode(int tableMode) {
		this.tableMode = tableMode;
	}

	public int getTableMode() {
		return tableMode;
	}

	/** the theme's font for a font name such as "BASE_TEXT_FONT" */
	public Font getDefaultThemeFont(String key) {
		// The font comes straight from FontFactory, so an unknown key gets whatever the factory
		// returns for it.
		return FontFactory.getInstance().getFont(key);
	}

	public Color getCompositeBackgroundColor() {
		return themeColor("CompositeBG");
	}

	public Color getDarkCompositeBackgroundColor() {
		return themeColor("DarkCompositeBG");
	}

	/** background of the tab strip, or of the selected tab */
	public Color getTabHeaderBackgroundColor(boolean selected) {
		// For example, true gives the key "ColorThemeUnknownTabSelectedBG" and false gives
		// "ColorThemeUnknownTabBG".
		return themeColor(selected ? "TabSelectedBG" : "TabBG");
	}

	public Color getInputBackgroundColor() {
		return themeColor("InputBG");
	}

	public Color getInputForegroundColor() {
		return themeColor("InputFG");
	}

	/** background of odd grid rows */
	public Color getGridTableViewerBackgroundColor1() {
		return themeColor("GridBG1");
	}

	/** background of even grid rows */
	public Color getGridTableViewerBackgroundColor2() {
		return themeColor("GridBG2");
	}

	public Color getGridTableViewerFocusRowColor() {
		return themeColor("GridFocusRow");
	}

	/** background of the first row of a total table */
	public Color getToTalGridTableViewerFirstColor() {
		return themeColor("TotalFirst");
	}

	/** background of the other rows of a total table */
	public Color getToTalGridTableViewerOtherColor() {
		return themeColor("TotalOther");
	}

	/**
	 * The key is the prefix plus the short name; for example, "CompositeBG" looks up
	 * "ColorThemeUnknownCompositeBG" in ColorFactory.
	 */
	private Color themeColor(String name) {
		// only the default palette exists, so every theme mode gets its colours
		return ColorFactory.getInstance().getColor("ColorThemeUnknown" + name);
	}
}
