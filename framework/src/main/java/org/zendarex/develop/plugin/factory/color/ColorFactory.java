/*
 * Turns colour names into SWT Colors and caches them per key in one process-wide instance.
 * getColor checks the cache first, then tries to build the colour from the key itself and, if that
 * fails, from a fallback spec. makeColor tries the static palette first, then SWT's system colour
 * constants through reflection, and then parseRGB. Colours that are built are kept for reuse under
 * the key they were asked for.
 */
package org.zendarex.develop.plugin.factory.color;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Named colours of the program. A name is either one of the palette entries below, an SWT system
 * colour name ("COLOR_GRAY"), "#RRGGBB" or "r,g,b". Colours are made once and kept.
 */
public class ColorFactory {

	/**
	 * Created lazily by getInstance.
	 */
	private static ColorFactory instance = null;

	/** palette: name -> RGB */
	private static final Map<String, RGB> PALETTE = new HashMap<String, RGB>();

	static {
		PALETTE.put("ColorWhite", new RGB(255, 255, 255));
		PALETTE.put("ColorWarning", new RGB(230, 120, 0));
		PALETTE.put("ColorError", new RGB(210, 0, 0));
		PALETTE.put("ColorComplete", new RGB(0, 128, 0));
		PALETTE.put("ColorNoData", new RGB(128, 128, 128));
		PALETTE.put("ColorCursor", new RGB(232, 242, 254));
		PALETTE.put("ColorBracket", new RGB(192, 192, 192));
		PALETTE.put("ColorTableLink", new RGB(0, 0, 238));
		PALETTE.put("ColorModifiedGridEditor", new RGB(255, 236, 180));
		PALETTE.put("ColorNormalGridEditor", new RGB(255, 255, 255));
		PALETTE.put("ColorGridDelta1", new RGB(255, 235, 235));
		PALETTE.put("ColorGridDelta2", new RGB(230, 240, 255));
		PALETTE.put("ColorMainTitleBorder", new RGB(160, 176, 200));
		PALETTE.put("ColorReportInputPanelBackgroung", new RGB(244, 246, 250));
		PALETTE.put("ColorThemeGreen2", new RGB(0, 140, 70));
		// the default ("unknown") theme
		PALETTE.put("ColorThemeUnknownCompositeBG", new RGB(240, 240, 240));
		PALETTE.put("ColorThemeUnknownCompositeBG2", new RGB(228, 233, 241));
		PALETTE.put("ColorThemeUnknownDarkCompositeBG", new RGB(218, 222, 230));
		PALETTE.put("ColorThemeUnknownTabBG", new RGB(236, 236, 236));
		PALETTE.put("ColorThemeUnknownTabSelectedBG", new RGB(255, 255, 255));
		PALETTE.put("ColorThemeUnknownInputBG", new RGB(255, 255, 255));
		PALETTE.put("ColorThemeUnknownInputFG", new RGB(0, 0, 0));
		PALETTE.put("ColorThemeUnknownGridBG1", new RGB(255, 255, 255));
		PALETTE.put("ColorThemeUnknownGridBG2", new RGB(245, 247, 250));
		PALETTE.put("ColorThemeUnknownGridFocusRow", new RGB(204, 228, 255));
		PALETTE.put("ColorThemeUnknownTotalFirst", new RGB(255, 246, 204));
		PALETTE.put("ColorThemeUnknownTotalOther", new RGB(250, 250, 236));
		// connection colours (connection dialog and tabs)
		int[][] conn = { { 70, 130, 180 }, { 60, 179, 113 }, { 218, 165, 32 }, { 205, 92, 92 },
				{ 147, 112, 219 }, { 32, 178, 170 }, { 244, 164, 96 }, { 100, 149, 237 },
				{ 154, 205, 50 }, { 219, 112, 147 }, { 72, 61, 139 }, { 0, 139, 139 },
				{ 184, 134, 11 }, { 178, 34, 34 }, { 106, 90, 205 }, { 46, 139, 87 },
				{ 210, 105, 30 }, { 65, 105, 225 }, { 107, 142, 35 }, { 199, 21, 133 },
				{ 112, 128, 144 }, { 0, 128, 128 }, { 160, 82, 45 }, { 128, 0, 128 },
				{ 85, 107, 47 }, { 139, 69, 19 } };
		// Row i of conn becomes "ColorDialogConn" + (i + 1), so the names run from
		// ColorDialogConn1 to ColorDialogConn26 in row order.
		for (int i = 0; i < conn.length; i++) {
			PALETTE.put("ColorDialogConn" + (i + 1), new RGB(conn[i][0], conn[i][1], conn[i][2]));
		}
	}

	/**
	 * Keyed by the name the caller asked for, not by the spec the colour was built from.
	 */
	private final Map<String, Color> colors = new HashMap<String, Color>();

	private ColorFactory() {
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ColorFactory getInstance() {
		if (instance == null) {
			instance = new ColorFactory();
		}
		return instance;
	}

	/**
	 * The colour of a palette name, a system colour name, "#RRGGBB" or "r,g,b"; null if the name
	 * is none of these.
	 */
	public synchronized Color getColor(String key) {
		// The key also serves as its own spec, so only one attempt to build the colour is made.
		return getColor(key, key);
	}

	/**
	 * The colour kept under key; if there is none yet, it is made from spec (a palette name, a
	 * system colour name, "#RRGGBB" or "r,g,b") and kept under key. Null if spec is unusable.
	 */
	public synchronized Color getColor(String key, String spec) {
		if (key == null) {
			return null;
		}
		Color color = colors.get(key);
		// A cached colour that has been disposed is built again and replaces the entry.
		if (color != null && !color.isDisposed()) {
			return color;
		}
		Display display = getDisplay();
		// The key is tried as a spec first, and spec is used only when that fails and differs from
		// the key. Example: getColor("statusOk", "0,128,0") fails on "statusOk", then parses
		// "0,128,0" and caches RGB(0,128,0) under "statusOk".
		color = makeColor(display, key);
		if (color == null && spec != null && !spec.equals(key)) {
			color = makeColor(display, spec);
		}
		// Failures are not cached, so an unusable name is parsed again on every call.
		if (color != null) {
			colors.put(key, color);
		}
		return color;
	}

	private Color makeColor(Display display, String spec) {
		// The spec is trimmed before lookup, but the cache key is not.
		String s = spec.trim();
		RGB rgb = PALETTE.get(s);
		// Palette names take precedence. A name starting with "COLOR_" is read as a public static
		// int field of SWT and passed to getSystemColor; if no such field exists, the result is
		// null and parsing is not tried.
		if (rgb == null && s.startsWith("COLOR_")) {
			try {
				Field field = SWT.class.getField(s);
				// System colours belong to the Display and are cached like built colours.
				return display.getSystemColor(field.getInt(null));
			} catch (Exception e) {
				return null;
			}
		}
		if (rgb == null) {
			rgb = parseRGB(s);
		}
		return rgb == null ? null : new Color(display, rgb);
	}

	/** "#RRGGBB" or "r,g,b"; null otherwise */
	static RGB parseRGB(String s) {
		try {
			// The string must be exactly '#' plus six hex digits. Example: "#FF8000" gives v =
			// 0xFF8000, so red 255, green 128 and blue 0.
			if (s.startsWith("#") && s.length() == 7) {
				int v = Integer.parseInt(s.substring(1), 16);
				return new RGB((v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
			}
			String[] parts = s.split(",");
			if (parts.length == 3) {
				// Each part is trimmed, so "255, 128, 0" also works. A value outside 0-255, or any
				// part that is not a number, throws IllegalArgumentException and gives null.
				return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
			}
		} catch (IllegalArgumentException e) {
			// not a colour
		}
		return null;
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		// The UI thread's display is used when there is one, otherwise the default display.
		return display != null ? display : Display.getDefault();
	}
}
