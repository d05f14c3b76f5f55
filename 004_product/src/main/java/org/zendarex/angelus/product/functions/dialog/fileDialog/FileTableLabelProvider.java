/*
 * Supplies the name, size and modification-time columns of a file table, plus an icon for the name
 * column. Icons come from SystemIconLoader and are cached by absolute path, so a file's icon is
 * loaded once. dispose frees every cached image and empties the cache, after which icons would be
 * loaded again.
 */
package org.zendarex.angelus.product.functions.dialog.fileDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.zendarex.angelus.product.functions.filebrowser.SystemIconLoader;
import org.zendarex.develop.framework.util.DateUtils2;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * <p/>
 * 
 * <b>FileTableLabelProvider</b>:
 * <p/>
 * 
 * File Table Label Provider
 * 
 * 
 */
public class FileTableLabelProvider implements ITableLabelProvider {

	private final Map<String, Image> imageCache = new HashMap<String, Image>();

	/**
	 * addListener
	 * 
	 * @param listener
	 */
	public void addListener(ILabelProviderListener listener) {

	}

	/**
	 * dispose
	 * 
	 */
	public void dispose() {
		// Skipping already disposed images avoids disposing an image twice.
		for (Image cached : imageCache.values()) {
			if (!cached.isDisposed()) {
				cached.dispose();
			}
		}
		imageCache.clear();
	}

	/**
	 * isLabelProperty
	 * 
	 * @param element
	 * @param property
	 * @return
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * removeListener
	 * 
	 * @param listener
	 */
	public void removeListener(ILabelProviderListener listener) {

	}

	/**
	 * getColumnImage
	 * 
	 * @param element
	 * @param columnIndex
	 * @return
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		if (element instanceof File && columnIndex == 0) {
			File file = (File) element;
			String key = file.getAbsolutePath();
			image = imageCache.get(key);
			if (image == null) {
				image = SystemIconLoader.loadFileIcon(file);
				// A null icon is not cached, so it is requested again on every later call for that
				// path.
				if (image != null) {
					imageCache.put(key, image);
				}
			}
		}
		return image;
	}

	/**
	 * getColumnText
	 * 
	 * @param element
	 * @param columnIndex
	 * @return
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof File) {
			File file = (File) element;

			if (columnIndex == 0) { // Name
				return file.getName();
			} else if (file.isFile() && columnIndex == 1) { // Size
				return file.length() + "";
			} else if (columnIndex == 2) { // Date Modified
				Date date = new Date(file.lastModified());
				// Column 2 joins a year-month-day date with the long Korean-locale time of the
				// same instant.
				String time = DateUtils2.formatDate(date, "yyyy-MM-dd") + " ";
				time += DateFormat.getTimeInstance(DateFormat.LONG, Locale.KOREAN).format(date);
				return time;
			}
		}
		// Any other column or non-File element yields an empty string rather than null.
		return "";
	}

}
