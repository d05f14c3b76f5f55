/*
 * Fonts are built once per key and disposed together when the display goes away. getFont takes
 * FontData from makeFontData, which picks a base font and overrides its height or style by key,
 * and the first font made registers a disposeExec hook on its display. The cache and the hook flag
 * are shared state, guarded by the instance lock.
 */
package org.zendarex.develop.plugin.factory.font;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Named fonts of the program ("BASE_TEXT_FONT", "BASE_HEADER_FONT", ...), derived from the
 * system font (or the JFace text font for the input and fixed fonts). Made once and kept; an
 * unknown name gives the base text font.
 */
public class FontFactory {

	private static FontFactory instance = null;

	private final Map<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * Set once the dispose hook is registered; disposeAll clears it so that a later display
	 * registers its own hook.
	 */
	private boolean disposeHooked = false;

	private FontFactory() {
	}

	public static synchronized FontFactory getInstance() {
		if (instance == null) {
			instance = new FontFactory();
		}
		return instance;
	}

	public synchronized Font getFont(String key) {
		if (key == null) {
			// No branch in makeFontData matches the base text font's name or an unknown name, so
			// both get the unmodified system font data, each cached under its own key.
			key = "BASE_TEXT_FONT";
		}
		Font font = fonts.get(key);
		// A disposed font in the cache is rebuilt.
		if (font != null && !font.isDisposed()) {
			return font;
		}
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		FontData[] data = makeFontData(display, key);
		// Every key gets its own Font, even when two keys produce identical data.
		font = new Font(display, data);
		fonts.put(key, font);
		// One hook covers the whole cache and is registered on the display of the first font made.
		if (!disposeHooked) {
			disposeHooked = true;
			display.disposeExec(new Runnable() {
				public void run() {
					disposeAll();
				}
			});
		}
		return font;
	}

	private FontData[] makeFontData(Display display, String key) {
		FontData[] base;
		if ("BASE_INPUT_TEXT_FONT".equals(key) || "BASE_FIXED_FONT".equals(key)) {
			base = textFontData(display);
		} else {
			base = display.getSystemFont().getFontData();
		}
		// -1 means the base value is kept.
		int style = -1;
		int height = -1;
		if ("BASE_HEADER_FONT".equals(key) || "ACTIVE_TAB_HEADER_FONT".equals(key) || "BASE_TEXT_BOLD_FONT".equals(key)) {
			style = SWT.BOLD;
		} else if ("BASE_TEXT_FONT_SIZE_8".equals(key) || "CHART_TEXT_FONT".equals(key)) {
			height = 8;
		}
		FontData[] data = new FontData[base.length];
		for (int i = 0; i < base.length; i++) {
			// The same override is applied to every FontData entry. Example: a system font "Sans"
			// 9 normal gives "Sans" 9 bold for BASE_HEADER_FONT and "Sans" 8 normal for
			// CHART_TEXT_FONT.
			data[i] = new FontData(base[i].getName(), height > 0 ? height : base[i].getHeight(), style >= 0 ? style : base[i].getStyle());
		}
		return data;
	}

	/** the JFace text font where JFace can give it, else a common monospace font */
	private FontData[] textFontData(Display display) {
		try {
			// JFaceResources is used only on the display's own thread; calls from other threads
			// get the fallback.
			if (display.getThread() == Thread.currentThread()) {
				return JFaceResources.getTextFont().getFontData();
			}
		} catch (RuntimeException e) {
			// no JFace registry here
		}
		// The fallback takes the system font's height, so fixed text matches the size of the rest
		// of the UI.
		int height = display.getSystemFont().getFontData()[0].getHeight();
		return new FontData[] { new FontData("Monospace", height, SWT.NORMAL) };
	}

	/**
	 * Runs when the display is disposed; after that, getFont builds fresh fonts.
	 */
	private synchronized void disposeAll() {
		for (Font font : fonts.values()) {
			if (!font.isDisposed()) {
				font.dispose();
			}
		}
		fonts.clear();
		disposeHooked = false;
	}
}
