/*
 * Sorts result rows by one column, either in place or into a new array, through one comparator.
 * The comparator reads the column value of each row and compares numerically when both values
 * parse as decimals, and by text otherwise.
 */
package org.zendarex.develop.framework.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List helpers for result rows (each row a List of column values).
 */
public class ListUtils {

	/**
	 * A new modifiable list of the elements, or null for a null array.
	 */
	public static <T> List<T> makeList(T[] elements) {
		// Copies into an ArrayList because Arrays.asList alone gives a fixed-size list that
		// rejects add and remove.
		return elements == null ? null : new ArrayList<T>(Arrays.asList(elements));
	}

	/**
	 * Sorts the rows in place by the value in column index; descending when descending is true.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void CollectionsSort(List rows, int index, boolean descending) {
		// Collections.sort is stable, so rows with equal values keep their relative order.
		Collections.sort(rows, new RowComparator(index, descending));
	}

	/**
	 * The rows sorted by the value in column index, ascending.
	 */
	@SuppressWarnings("rawtypes")
	public static Object[] sort(List rows, int index) {
		return sort(rows, index, false);
	}

	/**
	 * The rows sorted by the value in column index; descending when descending is true. The list
	 * itself is not changed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object[] sort(List rows, int index, boolean descending) {
		if (rows == null)
			return new Object[0];
		// toArray gives a new array, so sorting it leaves the list's order untouched; the row
		// objects themselves are shared.
		Object[] sorted = rows.toArray();
		Arrays.sort(sorted, new RowComparator(index, descending));
		return sorted;
	}

	/**
	 * Orders rows by one column: numbers (and numeric text) by value, other values by their text,
	 * null first when ascending.
	 */
	@SuppressWarnings("rawtypes")
	private static class RowComparator implements Comparator {

		private final int index;

		private final boolean descending;

		RowComparator(int index, boolean descending) {
			this.index = index;
			this.descending = descending;
		}

		public int compare(Object row1, Object row2) {
			int result = compareValues(valueOf(row1), valueOf(row2));
			// Negating the whole result also moves null values from first place to last in
			// descending order.
			return descending ? -result : result;
		}

		private Object valueOf(Object row) {
			// A row that is not a List, or an index out of range, yields null, so such a row sorts
			// with the null values instead of throwing.
			if (row instanceof List && index >= 0 && index < ((List) row).size())
				return ((List) row).get(index);
			return null;
		}

		private static int compareValues(Object a, Object b) {
			if (a == null || b == null)
				return a == null ? (b == null ? 0 : -1) : 1;
			BigDecimal da = toDecimal(a);
			BigDecimal db = toDecimal(b);
			if (da != null && db != null)
				return da.compareTo(db);
			// Mixed values fall back to text: 5 against "abc" compares "5" with "abc". Numerically
			// 10 sorts after 9, but as text "10" sorts before "9".
			return a.toString().compareTo(b.toString());
		}

		private static BigDecimal toDecimal(Object value) {
			// Only Number and String values are parsed. A Double NaN or infinity fails BigDecimal
			// parsing and is compared as text.
			if (!(value instanceof Number) && !(value instanceof String))
				return null;
			try {
				return new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}
}
