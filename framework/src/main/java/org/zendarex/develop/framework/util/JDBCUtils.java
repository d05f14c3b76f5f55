/*
 * Bridges iBATIS-style statement text to plain JDBC and turns result sets into ordered maps.
 * getPreparedStatement rewrites the markers in one pass and binds values in the order the markers
 * occur. getResultRows and getResultRow copy rows into LinkedHashMaps keyed by column label.
 * getResultRowValue converts a single value into the text form used when writing it out.
 */
package org.zendarex.develop.framework.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain JDBC helpers for statements written with iBATIS-style parameters.
 */
public class JDBCUtils {

	/**
	 * Group 1 holds a #name# and group 2 a $name$. Names are word characters only, so #a-b# is not
	 * a marker.
	 */
	private static final Pattern PARAMETER = Pattern.compile("#(\\w+)#|\\$(\\w+)\\$");

	/**
	 * Prepares sql with the map's values: each #name# becomes a bind parameter set to the map's
	 * value, and each $name$ is replaced by the value's text (used for schema names, as in the
	 * iBATIS maps). With a null map the statement is prepared as written.
	 *
	 * @throws SQLException also when a $name$ has no value
	 */
	@SuppressWarnings("rawtypes")
	public static PreparedStatement getPreparedStatement(Connection conn, String sql, Map params) throws SQLException {
		if (params == null)
			return conn.prepareStatement(sql);
		List<Object> values = new ArrayList<Object>();
		StringBuffer text = new StringBuffer();
		Matcher m = PARAMETER.matcher(sql);
		// Binds are collected in marker order. For select * from $s$.T where A = #a# and B = #a#,
		// with s = S and a = 5, the text becomes select * from S.T where A = ? and B = ?, with 5
		// bound at 1 and at 2.
		while (m.find()) {
			if (m.group(1) != null) {
				values.add(params.get(m.group(1)));
				// ? has no special meaning in a replacement string, so it goes in as is.
				m.appendReplacement(text, "?");
			} else {
				Object value = params.get(m.group(2));
				if (value == null)
					throw new SQLException("No value for $" + m.group(2) + "$");
				// quoteReplacement keeps a $ or a backslash in the value from being read as a
				// group reference.
				m.appendReplacement(text, Matcher.quoteReplacement(value.toString()));
			}
		}
		m.appendTail(text);
		PreparedStatement pstmt = conn.prepareStatement(text.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				// A #name# missing from the map binds SQL NULL typed as VARCHAR.
				if (values.get(i) == null)
					pstmt.setNull(i + 1, Types.VARCHAR);
				else
					pstmt.setObject(i + 1, values.get(i));
			}
		} catch (SQLException e) {
			// Closing before rethrowing keeps a failed bind from leaving the statement open; on
			// success, the caller owns the statement and must close it.
			pstmt.close();
			throw e;
		}
		return pstmt;
	}

	/**
	 * All remaining rows, each a map of column label to value in column order; CLOB values are
	 * read as text.
	 */
	public static List<LinkedHashMap<String, Object>> getResultRows(ResultSet rs) throws SQLException {
		List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
		// Rows are read from the cursor's current position, and the result set is left open.
		while (rs.next())
			rows.add(getResultRow(rs));
		return rows;
	}

	/**
	 * The current row as a map of column label to value in column order; CLOB values are read as
	 * text.
	 */
	public static LinkedHashMap<String, Object> getResultRow(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			Object value = rs.getObject(i);
			// CLOBs are read here, so the map holds a String rather than a Clob.
			if (value instanceof Clob)
				value = StringUtils.getStringFromClob((Clob) value);
			// Labels, not names, are the keys, so column aliases apply; a repeated label
			// overwrites the earlier value but keeps its first position.
			row.put(meta.getColumnLabel(i), value);
		}
		return row;
	}

	/**
	 * A column value as SQL text writes it: numbers and booleans stay as they are, binary values
	 * become hexadecimal text, timestamps text in the timestamp format option (see
	 * DateTimeUtil.getStringTimestamp), CLOBs and BLOBs their content, anything else its text.
	 *
	 * @throws IllegalStateException when a CLOB or BLOB cannot be read
	 */
	public static Object getResultRowValue(Object value, String timestampFormat) {
		if (value == null || value instanceof Number || value instanceof Boolean)
			return value;
		// A byte[] would otherwise reach toString, which prints only the array's identity.
		if (value instanceof byte[])
			return BytesUtils.bytesToHexa((byte[]) value);
		if (value instanceof Blob) {
			try {
				// Blob positions start at 1, and the length is cast to int for getBytes.
				return BytesUtils.bytesToHexa(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the BLOB value", e);
			}
		}
		// With a null format, the timestamp comes out in DB2's form through getStringTimestamp's
		// fallback.
		if (value instanceof Timestamp)
			return DateTimeUtil.getStringTimestamp((Timestamp) value, timestampFormat);
		if (value instanceof Clob)
			return StringUtils.getStringFromClob((Clob) value);
		return value.toString();
	}
}
