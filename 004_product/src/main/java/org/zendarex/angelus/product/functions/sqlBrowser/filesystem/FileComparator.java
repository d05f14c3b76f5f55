/*
 * Orders java.io.File objects with directories before files and, within each group, by name using
 * the default-locale Collator. Arguments that are not both File compare as equal. sort applies
 * this order to an array in place and prints any exception instead of throwing it.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.filesystem;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

public class FileComparator implements Comparator<Object> {

	private Collator	collator = Collator.getInstance();

	public int compare(Object o1, Object o2) {

		if (o1 instanceof File && o2 instanceof File) {
			File file_1 = (File) o1;
			File file_2 = (File) o2;

			// Both files are directories, so the order falls back to their names, just as it does
			// for two plain files.
			if (file_1.isDirectory() && file_2.isDirectory()) {
				return this.compareNames(file_1, file_2);
			} else if (file_1.isDirectory()) {
				return -1;
			} else if (file_2.isDirectory()) {
				return 1;
			} else {
				return compareNames(file_1, file_2);
			}
		} else {
			return 0;
		}
	}

	private int compareNames(File file_1, File file_2) {
		return collator.compare(file_1.getName(), file_2.getName());
	}

	/**
	 * Sort pulled elements.
	 * 
	 * @param elements
	 */
	public void sort(Object[] elements) {
		try {
			Arrays.sort(elements, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
