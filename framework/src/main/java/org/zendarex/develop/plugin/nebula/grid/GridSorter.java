/*
 * Compares two grid rows by the value each holds at sortColumnOrderNo. compare pulls the cell out
 * of each row with cellValue, which unwraps tree nodes and cell models. compareValues then ranks
 * the two values by kind and compares them only within a kind. Set the column with
 * setSortColumnOrderNo before sorting; it defaults to 0.
 */
package org.zendarex.develop.plugin.nebula.grid;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;

/**
 * Orders grid rows ascending by the value in one column (the column's creation index, which is
 * the index of the value in each row). Rows are Lists, arrays or DSTreeNodeData holding a List;
 * cell models are compared by their values. Nulls come first, then numbers and texts that read
 * as numbers ("1,234.5") by value, then dates by time, then all other values by their text,
 * ignoring case unless the sorter is case sensitive. Descending order is this order reversed.
 */
@SuppressWarnings("rawtypes")
public class GridSorter implements Comparator {

	/**
	 * Index into each row's list or array. A negative or too large index makes every row's cell
	 * null, so all rows then compare equal.
	 */
	private int sortColumnOrderNo;
	private final boolean caseSensitive;

	public GridSorter() {
		this(false);
	}

	public GridSorter(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void setSortColumnOrderNo(int sortColumnOrderNo) {
		this.sortColumnOrderNo = sortColumnOrderNo;
	}

	public int compare(Object row1, Object row2) {
		return compareValues(cellValue(row1), cellValue(row2));
	}

	private Object cellValue(Object row) {
		Object data = row instanceof DSTreeNodeData ? ((DSTreeNodeData) row).getData() : row;
		Object cell = data;
		if (data instanceof List) {
			List list = (List) data;
			// A row shorter than the column gives null, so it sorts with the nulls at the front.
			cell = sortColumnOrderNo >= 0 && sortColumnOrderNo < list.size() ? list.get(sortColumnOrderNo) : null;
		} else if (data instanceof Object[]) {
			Object[] array = (Object[]) data;
			cell = sortColumnOrderNo >= 0 && sortColumnOrderNo < array.length ? array[sortColumnOrderNo] : null;
		}
		return cell instanceof DSGridCellModel ? ((DSGridCellModel) cell).getValue() : cell;
	}

	private int compareValues(Object v1, Object v2) {
		BigDecimal n1 = toNumber(v1);
		BigDecimal n2 = toNumber(v2);
		int rank1 = rank(v1, n1);
		int rank2 = rank(v2, n2);
		if (rank1 != rank2)
			return rank1 < rank2 ? -1 : 1;
		if (rank1 == 0)
			return 0;
		if (rank1 == 1)
			return n1.compareTo(n2);
		if (rank1 == 2)
			return Long.compare(((Date) v1).getTime(), ((Date) v2).getTime());
		String s1 = v1.toString();
		String s2 = v2.toString();
		// Case is ignored first, then the exact compare breaks ties, so "a" and "A" still get a
		// fixed order, with "A" before "a". With caseSensitive the first step is skipped.
		int result = caseSensitive ? 0 : s1.compareToIgnoreCase(s2);
		return result != 0 ? result : s1.compareTo(s2);
	}

	/** 0 for null, 1 for a number, 2 for a date, 3 for anything else. */
	private static int rank(Object value, BigDecimal number) {
		if (value == null)
			return 0;
		if (number != null)
			return 1;
		return value instanceof Date ? 2 : 3;
	}

	/** The value as a number: a Number, or a text that is a number once grouping commas are removed. */
	private static BigDecimal toNumber(Object value) {
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d))
				return null;
			// Double and Float go through Double.toString of the double value. Other Number types
			// go through their own toString, so a Long keeps every digit instead of being rounded
			// to a double.
			return value instanceof Double || value instanceof Float ? BigDecimal.valueOf(d) : new BigDecimal(value.toString());
		}
		if (value instanceof String) {
			// Every comma is removed wherever it stands, so "1,234.5" reads as 1234.5.
			String text = ((String) value).trim().replace(",", "");
			if (text.length() == 0 || !text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
				return null;
			try {
				// The pattern already admits only plain or exponent notation. The catch still
				// covers an exponent too large for BigDecimal.
				return new BigDecimal(text);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
