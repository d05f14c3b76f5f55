/*
 * Lists the direct children of a directory input for a table viewer, dropping hidden and
 * non-existent entries. setFileFilter optionally builds an extension filter, which later
 * getElements calls apply.
 */
package org.zendarex.angelus.product.functions.dialog.fileDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * <p/>
 * 
 * <b>FileTableContentProvider</b>:
 * <p/>
 * 
 * File Table Content Provider
 * 
 */
public class FileTableContentProvider implements IStructuredContentProvider {

	/**
	 * Null means no filtering.
	 */
	private FileFilter fileFilter = null;

	/**
	 * getElements
	 * 
	 * @param parent
	 * @return
	 */
	public Object[] getElements(Object parent) {
		List<File> fileList = new ArrayList<File>();

		if (parent instanceof File) {
			File[] kids = null;
			if (fileFilter != null) {
				kids = ((File) parent).listFiles(fileFilter);
			} else {
				kids = ((File) parent).listFiles();
			}

			// listFiles gives null for a non-directory or unreadable input, which yields an empty
			// array.
			if (kids != null) {
				for (int i = 0; i < kids.length; i++) {
					if (!kids[i].isHidden() && kids[i].exists()) {
						fileList.add(kids[i]);
					}
				}
			}

		}

		return fileList.toArray();
	}

	/**
	 * dispose
	 * 
	 */
	public void dispose() {

	}

	/**
	 * inputChanged
	 * 
	 * @param viewer
	 * @param old_object
	 * @param new_object
	 */
	public void inputChanged(Viewer viewer, Object old_object, Object new_object) {

	}

	/**
	 * setFileFilter
	 * 
	 * @param filterText
	 */
	public void setFileFilter(final String filterText) {
		fileFilter = null;
		// Only the text from the last dot on counts, so "*.txt" gives ".txt"; with no dot the
		// filter stays null and everything is listed.
		int lastDotPosition = filterText.lastIndexOf(".");
		if (lastDotPosition != -1) {
			final String extension = filterText.substring(lastDotPosition);
			fileFilter = new FileFilter() {
				public boolean accept(File pathname) {
					// Directories always pass; ".*" accepts all entries, and other extensions
					// match ignoring case.
					if (!extension.equals(".*")) {
						return !pathname.isFile() || pathname.getName().toUpperCase().endsWith(extension.toUpperCase());
					}
					return true;
				}
			};
		}

	}

}
