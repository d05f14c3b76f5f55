/*
 * Holds SQL text and hands it to SQLFormatter.format on request.
 */
package org.zendarex.sqlparser.ast;

import org.zendarex.sql.parser.sql.formatter.SQLFormatter;

/** SQL text to be laid out by the SQL formatter. */
public class SqlParser {

	private final String sql;

	public SqlParser(String sql) {
		this.sql = sql;
	}

	/** The text formatted with the given indent width and comma position. */
	public String getFormattedSQL(int spaces, boolean afterComma) {
		// Null or blank text comes back unchanged.
		return SQLFormatter.format(sql, spaces, afterComma);
	}
}
