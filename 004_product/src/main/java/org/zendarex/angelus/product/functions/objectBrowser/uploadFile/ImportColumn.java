/*
 * Immutable value holder: every field is final and set once from the constructor's fifteen
 * arguments, which come in the same order as the fields. Nothing is checked or defaulted, so null
 * arguments stay null.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

/**
 * Load specification of one checked target column: the table column, the file column it is loaded
 * from (and its index), the null string, date/time format, large-object flag, row count of the
 * source, the column's type, length, scale, key, default and not-null flag, and the substring
 * range taken from the source value.
 */
public class ImportColumn {

	private final String columnName;
	private final String loadColumn;
	private final String nullString;
	private final String dateTimeFormat;
	private final String large;
	private final Integer rowCount;
	private final Integer length;
	private final String dataType;
	private final String pk;
	private final String defaults;
	private final Integer loadColIndex;
	private final Boolean notNull;
	private final Integer scale;
	private final Integer subStringStart;
	private final Integer subStringEnd;

	/**
	 * Several neighbouring parameters share a type, such as length and dataType's Integer and
	 * String neighbours and the adjacent Integers subStringStart and subStringEnd. A swap at a
	 * call site still compiles, so pass the arguments in declared order.
	 */
	public ImportColumn(String columnName, String loadColumn, String nullString, String dateTimeFormat, String large,
			Integer rowCount, Integer length, String dataType, String pk, String defaults, Integer loadColIndex,
			Boolean notNull, Integer scale, Integer subStringStart, Integer subStringEnd) {
		this.columnName = columnName;
		this.loadColumn = loadColumn;
		this.nullString = nullString;
		this.dateTimeFormat = dateTimeFormat;
		this.large = large;
		this.rowCount = rowCount;
		this.length = length;
		this.dataType = dataType;
		this.pk = pk;
		this.defaults = defaults;
		this.loadColIndex = loadColIndex;
		this.notNull = notNull;
		this.scale = scale;
		this.subStringStart = subStringStart;
		this.subStringEnd = subStringEnd;
	}
}
