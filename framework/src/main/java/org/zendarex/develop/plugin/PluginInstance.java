/*
 * Keeps one lazily created shared object through which the program gets images with a fallback
 * icon, a column filter remembered per table key, and a single find/replace dialog. getInstance is
 * synchronized so two threads cannot each create an instance. getColumnFilter is synchronized as
 * well, because the HashMap behind it is not thread-safe. getTextFindReplaceDialog is not
 * synchronized and creates a widget, so, as SWT requires, it belongs on the UI thread.
 */
package org.zendarex.develop.plugin;

import java.util.HashMap;
import java.util.Map;

import org.zendarex.develop.plugin.dialog.TextFindReplaceDialog;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shared state of the framework's UI services: images, the column filters kept per table key
 * (so a table shows the columns chosen last time) and the shared find/replace dialog.
 */
public class PluginInstance {

	/** shown where an image is missing */
	private static final String DEFAULT_IMAGE = "icons/angelus/angelus_16x16.png";

	private static PluginInstance instance = null;

	/**
	 * Filters live as long as the program and entries are never removed, so every later call with
	 * the same key returns the filter built for the first table.
	 */
	private final Map<String, TableGridColumnFilter> columnFilters = new HashMap<String, TableGridColumnFilter>();

	private TextFindReplaceDialog textFindReplaceDialog = null;

	private PluginInstance() {
	}

	public static synchronized PluginInstance getInstance() {
		if (instance == null) {
			instance = new PluginInstance();
		}
		return instance;
	}

	/** the image at path, else the default icon (null only if that is missing too) */
	public Image getImage(String path) {
		Image image = ImageFactory.getInstance().getImage(path);
		if (image == null) {
			image = ImageFactory.getInstance().getImage(DEFAULT_IMAGE);
		}
		return image;
	}

	/**
	 * The column filter kept under key; the first call for a key makes it from the table (a grid,
	 * SWT table or NatTable). Callers apply it to their table.
	 */
	public synchronized TableGridColumnFilter getColumnFilter(String key, Control table) {
		TableGridColumnFilter filter = columnFilters.get(key);
		if (filter == null) {
			// Only the first call for a key uses the table argument; later calls ignore it even
			// when it is a different control.
			filter = new TableGridColumnFilter(table);
			columnFilters.put(key, filter);
		}
		return filter;
	}

	/** the one find/replace dialog of the program, made on first use */
	public TextFindReplaceDialog getTextFindReplaceDialog(Shell shell) {
		// A disposed dialog is replaced, so once the window is closed the next call builds a fresh
		// one on the given shell; while the dialog lives, the shell argument is ignored.
		if (textFindReplaceDialog == null || textFindReplaceDialog.isDisposed()) {
			textFindReplaceDialog = new TextFindReplaceDialog(shell);
		}
		return textFindReplaceDialog;
	}
}
