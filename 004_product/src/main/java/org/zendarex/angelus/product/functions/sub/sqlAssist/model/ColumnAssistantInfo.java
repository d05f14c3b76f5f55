/*
 * Plain holder filled field by field through setters and read back through getters, with no
 * validation. Every field starts null, and the column list is stored and returned as the same list
 * object, so any change a caller makes to that list shows through here.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.model;

import java.util.List;

/**
 * A table whose columns the column assist offers: schema, name and alias as the SQL names them,
 * and for an inline view the column names parsed from its select list (null for a named table,
 * whose columns come from the catalog).
 */
public class ColumnAssistantInfo {

	private String schema;
	private String name;
	private String alias;
	/**
	 * Stays null unless setColumnList is called; readers must handle null as well as an empty
	 * list.
	 */
	private List<String> columnList;

	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public List<String> getColumnList() {
		return columnList;
	}
	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
	}
}
