/*
 * Holds one grid column's display settings, or a group header when made by name alone or given
 * sub-columns. Leaf headers go through the full constructor. The shorter constructors pass no
 * result column and visible true. A group header starts with no sub-columns and collects them
 * through addColumns.
 */
package org.zendarex.develop.framework.columnInfo;

import java.text.Format;
import java.util.ArrayList;

/**
 * Describes one grid column: its header text, alignment, how its values are shown (format,
 * prefix, suffix), the result column it shows and whether it is visible. A header made with the
 * name alone is a group that holds sub-columns.
 */
public class ColumnHeaderInfo {

	/**
	 * The header text, which also stands in for the result column when no sqlColName is set.
	 */
	private String name;

	/** An SWT alignment (SWT.LEFT, SWT.RIGHT, SWT.CENTER), or -1 for the grid's default. */
	private int align = -1;

	private String prefix;

	private String suffix;

	private Format format;

	private String sqlColName;

	private boolean colVisible = true;

	/**
	 * Set by the name-only constructor and by addColumns, and never cleared.
	 */
	private boolean group;

	/**
	 * Null until the first addColumns call. A group made by name alone keeps it null.
	 */
	private ArrayList<ColumnHeaderInfo> columns;

	/**
	 * A group header; its sub-columns are added with addColumns.
	 */
	public ColumnHeaderInfo(String name) {
		this.name = name;
		this.group = true;
	}

	public ColumnHeaderInfo(String name, int align, String prefix, String suffix, Format format) {
		// No result column is given, so getSqlColName falls back to the name.
		this(name, align, prefix, suffix, format, null, true);
	}

	public ColumnHeaderInfo(String name, int align, String prefix, String suffix, Format format, String sqlColName) {
		this(name, align, prefix, suffix, format, sqlColName, true);
	}

	public ColumnHeaderInfo(String name, int align, String prefix, String suffix, Format format, String sqlColName,
			boolean colVisible) {
		this.name = name;
		this.align = align;
		this.prefix = prefix;
		this.suffix = suffix;
		this.format = format;
		this.sqlColName = sqlColName;
		this.colVisible = colVisible;
	}

	public String getName() {
		return name;
	}

	public int getAlign() {
		return align;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public Format getFormat() {
		return format;
	}

	/**
	 * The result column this header shows; the header text when none was given.
	 */
	public String getSqlColName() {
		// For example, a header "EMPNO" made without a result column shows the result column
		// "EMPNO".
		return sqlColName != null ? sqlColName : name;
	}

	public boolean getisColVisible() {
		return colVisible;
	}

	public boolean isGroup() {
		return group;
	}

	/**
	 * The sub-columns of a group in the order added, or null when none was added.
	 */
	public ArrayList<ColumnHeaderInfo> getColumns() {
		return columns;
	}

	/**
	 * Adds a sub-column; the header becomes a group.
	 */
	public void addColumns(ColumnHeaderInfo column) {
		// The list is created on the first add, so getColumns returns null before then.
		if (columns == null)
			columns = new ArrayList<ColumnHeaderInfo>();
		columns.add(column);
		// Adding a sub-column to a leaf header turns it into a group, while its own format
		// settings are kept.
		group = true;
	}
}
