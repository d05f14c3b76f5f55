/*
 * Extracts the first word of a statement's leading block comment as its SQL ID, once at
 * construction. The tag is derived from the part of that ID before its first dot.
 */
package org.zendarex.develop.framework.util.sql;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL ID that an application writes into its statement as a leading comment,
 * for example <code>/* ORDER.selectOrderList *&#47; SELECT ...</code>.
 */
public class SQLIDInfo implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Pattern LEADING_COMMENT = Pattern.compile("^\\s*/\\*\\s*([^\\s*]+)");

	private String sqlId = null;

	private String sql = null;

	public SQLIDInfo(String sql) {
		this.sql = sql;
		this.sqlId = getSQLIDfromSql(sql);
	}

	/**
	 * The first word of the statement's leading block comment, or null when it has none.
	 */
	public static String getSQLIDfromSql(String sql) {
		if (sql == null)
			return null;
		Matcher m = LEADING_COMMENT.matcher(sql);
		return m.find() ? m.group(1) : null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Both fields are immutable Strings, so the shallow copy shares nothing mutable.
		return super.clone();
	}

	/**
	 * The tag of the SQL ID: its part before the first dot, naming the program or module that
	 * issues the statement ("ORDER" of "ORDER.selectOrderList"). Null when the statement has no
	 * SQL ID or the ID has no dot.
	 */
	public String getSqlTag() {
		if (sqlId == null)
			return null;
		int dot = sqlId.indexOf('.');
		return dot > 0 ? sqlId.substring(0, dot) : null;
	}
}
