/*
 * Turns trimmed text into the boxed Java value for a java.sql.Types code, so the value fits a
 * column of that type. Parse failures surface as the standard parsers' exceptions.
 */
package org.zendarex.develop.framework.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Types;

/**
 * Converts text typed by the user into the Java value for a JDBC type.
 */
public class JavaToDBUtils {

	/**
	 * The value of text for the java.sql.Types code: Integer, Short, Long, Double, BigDecimal,
	 * Date (yyyy-mm-dd), Time (hh:mm:ss), Timestamp (DB2 or JDBC form); other types keep the text.
	 *
	 * @throws IllegalArgumentException when the text is not a value of that type
	 */
	public static Object getTypeConv(String text, int sqlType) {
		if (text == null)
			return null;
		// Only the parsed branches use the trimmed text. The default branch returns the original
		// text with its spaces, so " abc " stays " abc ".
		String value = text.trim();
		switch (sqlType) {
		case Types.INTEGER:
			return Integer.valueOf(value);
		case Types.SMALLINT:
		// TINYINT is read as a Short, so "200" is accepted here although it exceeds a signed byte.
		case Types.TINYINT:
			return Short.valueOf(value);
		case Types.BIGINT:
			return Long.valueOf(value);
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return Double.valueOf(value);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new BigDecimal(value);
		case Types.DATE:
			return Date.valueOf(value);
		case Types.TIME:
			return Time.valueOf(value);
		case Types.TIMESTAMP:
			return DateTimeUtil.getJavaTimestamp(value);
		default:
			return text;
		}
	}
}
