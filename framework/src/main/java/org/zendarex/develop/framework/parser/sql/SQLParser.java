/*
 * Forwards statement text to SQLRealigner.realign and returns that result unchanged, so every
 * layout rule lives in that method.
 */
package org.zendarex.develop.framework.parser.sql;

import org.zendarex.develop.plugin.utils.sql.SQLRealigner;

/**
 * Lays out statement text read from a catalog (for example a view's definition) for reading.
 */
public class SQLParser {

	/**
	 * The statement with its clauses on their own lines; quoted text and comments are kept.
	 */
	public static String parser(String sql) {
		return SQLRealigner.realign(sql);
	}
}
