/*
 * Value with final fields that the visitors produce per table they find; the constructor stores
 * the given list as is. Schema is null when the name had no qualifier and for inline views, and an
 * inline view's column list is empty when no names could be found.
 */
package org.zendarex.sql.parser.sql.core.ast.visitor;

import java.util.List;

/**
 * A table visible in a clause: schema and name of a named table (name null for an inline view),
 * its alias, and for an inline view the names of the columns its select list yields (null for a
 * named table, whose columns come from the catalog).
 */
public class TableInfo {

	private final String schema;
	private final String name;
	private final String alias;
	private final List<String> columns;

	public TableInfo(String schema, String name, String alias, List<String> columns) {
		this.schema = schema;
		this.name = name;
		this.alias = alias;
		this.columns = columns;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public List<String> getColumns() {
		return columns;
	}
}
