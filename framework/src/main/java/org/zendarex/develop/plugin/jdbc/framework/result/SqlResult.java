/*
 * Keeps a raw data object and, when that object is a list, a table view of it: a column list and a
 * list of row lists built by makeTable. setData always rebuilds both from scratch, and
 * setData(List, true) extends them instead. clone copies the containers one level deep. Column
 * lookups by name ignore case.
 */
package org.zendarex.develop.plugin.jdbc.framework.result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabular result built from the list an iBATIS query returns (one Map per row, keys in select
 * order): the keys of the first row become the columns and each row becomes a List of values.
 * Data that is not a list (an update count, for example) leaves columns and rows null.
 */
public class SqlResult extends Result implements ISqlResult, Cloneable {

	private static final long serialVersionUID = 1L;

	protected List columns = null;
	protected List rows = null;

	public SqlResult() {
	}

	@Override
	public void setData(Object data) {
		super.setData(data);
		// Cleared before any rebuild, so non-list data never keeps the table of the data set
		// before it.
		columns = null;
		rows = null;
		if (data instanceof List) {
			makeTable((List) data);
		}
	}

	/**
	 * With append, the rows of list are added after the rows already held (and to the data list);
	 * otherwise it is setData(list).
	 */
	public void setData(List list, boolean append) {
		// Appending needs an existing table that was built from a list; in any other case this
		// becomes a plain replace.
		if (!append || rows == null || !(getData() instanceof List)) {
			setData(list);
			return;
		}
		if (list == null) {
			return;
		}
		// Example: with 2 rows held and 3 appended, data becomes a new 5-element list and the old
		// rows list grows to 5. The old columns are kept when there were any.
		List oldColumns = columns;
		List oldRows = rows;
		List allData = new ArrayList((List) getData());
		allData.addAll(list);
		makeTable(list);
		if (oldColumns != null && !oldColumns.isEmpty()) {
			columns = oldColumns;
		}
		oldRows.addAll(rows);
		rows = oldRows;
		this.data = allData;
	}

	private void makeTable(List list) {
		List newColumns = new ArrayList();
		List newRows = new ArrayList(list.size());
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (item instanceof Map) {
				Map map = (Map) item;
				// Columns come from the first Map, in its key iteration order. Later Maps are read
				// by those keys, so a key missing from a row gives null and extra keys are
				// dropped. Example: {A=1,B=2},{A=3} gives columns [A, B] and rows [1, 2], [3,
				// null].
				if (newRows.isEmpty() && newColumns.isEmpty()) {
					newColumns.addAll(map.keySet());
				}
				List row = new ArrayList(newColumns.size());
				for (int i = 0; i < newColumns.size(); i++) {
					row.add(map.get(newColumns.get(i)));
				}
				newRows.add(row);
			} else if (item instanceof List) {
				newRows.add(item);
			} else {
				List row = new ArrayList(1);
				row.add(item);
				newRows.add(row);
			}
		}
		columns = newColumns;
		rows = newRows;
	}

	/**
	 * A copy whose data, columns and rows lists (and the row maps / lists in them) are new, so the
	 * copy's cells can be replaced without touching this result.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, and the fields are then replaced with fresh
		// containers; the cell values themselves stay shared.
		SqlResult copy = (SqlResult) super.clone();
		if (data instanceof List) {
			copy.data = copyRows((List) data);
		}
		if (columns != null) {
			copy.columns = new ArrayList(columns);
		}
		if (rows != null) {
			copy.rows = copyRows(rows);
		}
		return copy;
	}

	private static List copyRows(List list) {
		List copy = new ArrayList(list.size());
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (item instanceof Map) {
				copy.add(new LinkedHashMap((Map) item));
			} else if (item instanceof List) {
				copy.add(new ArrayList((List) item));
			} else {
				copy.add(item);
			}
		}
		return copy;
	}

	public List getColumns() {
		return columns;
	}

	public void setColumns(List columns) {
		this.columns = columns;
	}

	public String[] getColumnsArray() {
		if (columns == null) {
			return null;
		}
		String[] array = new String[columns.size()];
		for (int i = 0; i < array.length; i++) {
			Object column = columns.get(i);
			array[i] = (column == null) ? null : column.toString();
		}
		return array;
	}

	public int getColumnIndex(String columnName) {
		if (columns != null && columnName != null) {
			for (int i = 0; i < columns.size(); i++) {
				Object column = columns.get(i);
				// The comparison ignores case and the first match wins; -1 means no match, a null
				// name or no columns.
				if (column != null && columnName.equalsIgnoreCase(column.toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}
}
