/*
 * Supplies table cells for File rows: column 0 shows the name and the system icon, column 1 the
 * size in bytes for regular files only, and column 2 the last modified date and time. Icons are
 * cached per File and disposed together in dispose.
 */
package org.zendarex.angelus.product.functions.filebrowser;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.zendarex.develop.framework.util.DateUtils2;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * @Class Name : FileLabelProvider<br>
 */
public class FileLabelProvider implements ITableLabelProvider {

	/**
	 * Icons this provider created; it owns them and dispose frees them.
	 */
	private final Map<File, Image> images = new HashMap<File, Image>();

	/**
	 * {@inheritDoc}
	 */
	public String getColumnText(Object element, int columnIndex) {
		if(element instanceof File) {
			
			File file = (File) element;
			if(columnIndex == 0) {
				return file.getName();
			} else if (file.isFile() && columnIndex == 1){
				return file.length() + "";
			} else if (columnIndex == 2) {
				Date lastModifiedDate = new Date(file.lastModified());
				// The date uses the yyyy-MM-dd pattern, then a space, then the time in the long
				// Korean time format.
				String date = DateUtils2.formatDate(lastModifiedDate, "yyyy-MM-dd") + " ";
				date += DateFormat.getTimeInstance(DateFormat.LONG, Locale.KOREAN).format(lastModifiedDate);
				return date;
			}
		}
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// Disposes each cached icon not yet disposed, then empties the map so later calls load
		// fresh icons.
		for (Image cached : images.values()) {
			if (!cached.isDisposed()) {
				cached.dispose();
			}
		}
		images.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
		
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		if(element instanceof File && columnIndex == 0) {
			File file = (File) element;
			image = images.get(file);
			// A missing or disposed icon is reloaded; a null result is not cached, so the load is
			// retried on the next call.
			if (image == null || image.isDisposed()) {
				image = SystemIconLoader.loadFileIcon(file);
				if (image != null) {
					images.put(file, image);
				}
			}
		}
		return image;
	}

	
}
