/*
 * Copies an open JDBC cursor into the column and row lists inherited from SqlResult. setData reads
 * the metadata into column labels and JDBC type codes, then fetch pulls rows through readValue.
 * The fetch mode depends on flags that must be set before setData. doNextFetch later continues on
 * the same kept ResultSet. Results of one run are linked through prev and next, and the close
 * checks walk that chain from its first element.
 */
package org.zendarex.develop.plugin.jdbc.framework.result;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Result read from a JDBC ResultSet. Rows are Lists of values in column order; LOB values are read
 * into Strings / byte arrays so the rows outlive the cursor. The data object stays null for a
 * result set (the workspace result views read a null data object with rows as a query result and
 * an Integer as an update count).
 *
 * Reading modes: by default every row is read and the cursor closed. With next fetch enabled only
 * nextFetchSize rows are read and the cursor stays open for doNextFetch. With cursor fetch-and-drop
 * (used while tracing) every row is fetched from the server, only the first pagePerRecords are kept.
 */
public class ResultSetSqlResult extends SqlResult implements IResultSetSqlResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized result keeps only the rows already read, and doNextFetch on it
	 * returns at once.
	 */
	private transient ResultSet resultSet = null;
	/**
	 * JDBC type code of each column, in the same order and of the same size as columns; readValue
	 * indexes it with the 1-based column index minus one.
	 */
	private List<Integer> columnTypes = null;

	private boolean isEnableNextFetch = false;
	private int nextFetchSize = 100;
	private boolean isCursorFetchAndDrop = false;
	private int pagePerRecords = 100;

	private long startTime = 0;
	private long endTime = 0;

	private ResultSetSqlResult prevSqlResult = null;
	private ResultSetSqlResult nextSqlResult = null;

	public ResultSetSqlResult() {
	}

	public void setData(Connection conn, ResultSet resultSet) throws SQLException {
		setData(conn, resultSet, false);
	}

	/**
	 * A ResultSet is read whole, as setData(Connection, ResultSet, true) reads it (a read error
	 * becomes the exception of the result); other data is kept as SqlResult keeps it.
	 */
	public void setData(Object data) {
		if (data instanceof ResultSet) {
			try {
				// Passing true drains and closes the cursor here, so the next-fetch and
				// fetch-and-drop settings never apply on this path.
				setData(null, (ResultSet) data, true);
			} catch (SQLException e) {
				setException(e);
			}
			return;
		}
		super.setData(data);
	}

	/**
	 * With isAllFetch every row is read (and the cursor closed) whatever the next-fetch setting.
	 */
	public void setData(Connection conn, ResultSet resultSet, boolean isAllFetch) throws SQLException {
		// Clears data, columns and rows through SqlResult first, so a null resultSet leaves an
		// empty result rather than the rows of an earlier call.
		super.setData(null);
		this.resultSet = resultSet;
		if (resultSet == null) {
			return;
		}
		ResultSetMetaData meta = resultSet.getMetaData();
		int count = meta.getColumnCount();
		List newColumns = new ArrayList(count);
		columnTypes = new ArrayList<Integer>(count);
		for (int i = 1; i <= count; i++) {
			String label = meta.getColumnLabel(i);
			if (label == null || label.length() == 0) {
				label = meta.getColumnName(i);
			}
			newColumns.add(label);
			columnTypes.add(Integer.valueOf(meta.getColumnType(i)));
		}
		columns = newColumns;
		rows = new ArrayList();

		// Precedence is isAllFetch, then fetch-and-drop, then next fetch. Example with next fetch
		// enabled and the defaults: fetch(100, -1) reads 100 rows and leaves the cursor open
		// unless it ran out first.
		if (isAllFetch) {
			fetch(-1, -1);
		} else if (isCursorFetchAndDrop) {
			fetch(-1, pagePerRecords);
		} else if (isEnableNextFetch) {
			fetch(nextFetchSize, -1);
		} else {
			fetch(-1, -1);
		}
	}

	public void doNextFetch(Connection conn, boolean isNextAllFetch) throws SQLException {
		if (resultSet == null || resultSet.isClosed()) {
			return;
		}
		// rows can be null here when setData(Object) was later given non-list data, which clears
		// rows but keeps the cursor.
		if (rows == null) {
			rows = new ArrayList();
		}
		fetch(isNextAllFetch ? -1 : nextFetchSize, -1);
	}

	/**
	 * Reads up to maxFetch rows (all when not positive), keeping at most keep rows in total (all
	 * when negative). The cursor is closed once it is exhausted.
	 */
	private void fetch(int maxFetch, int keep) throws SQLException {
		int count = columns.size();
		int read = 0;
		boolean exhausted = false;
		// A maxFetch of zero or below means no limit. Every row counts as read even when it is
		// dropped. Example: with keep 100 and 250 rows on the server, all 250 are read, 100 are
		// kept, and the cursor is closed at the end.
		while (maxFetch <= 0 || read < maxFetch) {
			if (!resultSet.next()) {
				exhausted = true;
				break;
			}
			read++;
			if (keep >= 0 && rows.size() >= keep) {
				continue;
			}
			List row = new ArrayList(count);
			for (int i = 1; i <= count; i++) {
				row.add(readValue(i));
			}
			rows.add(row);
		}
		// The cursor is closed only when next() returned false; stopping at maxFetch leaves it
		// open for doNextFetch.
		if (exhausted) {
			close();
		}
	}

	private Object readValue(int index) throws SQLException {
		int type = columnTypes.get(index - 1).intValue();
		Object value;
		// Date, time and timestamp columns use the typed getters, so the value has the java.sql
		// type that matches the column code; every other type goes through getObject.
		switch (type) {
			case Types.DATE:
				value = resultSet.getDate(index);
				break;
			case Types.TIME:
				value = resultSet.getTime(index);
				break;
			case Types.TIMESTAMP:
				value = resultSet.getTimestamp(index);
				break;
			default:
				value = resultSet.getObject(index);
				break;
		}
		// This runs while the cursor is still on the row: a Clob becomes a String, a Blob a
		// byte[], and an SQLXML its string.
		if (value instanceof Clob) {
			value = readClob((Clob) value);
		} else if (value instanceof Blob) {
			value = readBlob((Blob) value);
		} else if (value instanceof SQLXML) {
			value = ((SQLXML) value).getString();
		}
		return value;
	}

	private static String readClob(Clob clob) throws SQLException {
		StringBuilder sb = new StringBuilder();
		Reader reader = clob.getCharacterStream();
		try {
			char[] buf = new char[8192];
			int n;
			// Reads 8192 chars at a time until read signals the end, and rethrows an IOException
			// as SQLException so callers handle a single exception type.
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	private static byte[] readBlob(Blob blob) throws SQLException {
		long length = blob.length();
		// Blob positions start at 1. A length that fits an int is fetched with one getBytes call;
		// otherwise the binary stream is read instead.
		if (length <= Integer.MAX_VALUE) {
			return blob.getBytes(1, (int) length);
		}
		InputStream in = blob.getBinaryStream();
		try {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void close() throws SQLException {
		if (resultSet != null && !resultSet.isClosed()) {
			resultSet.close();
		}
	}

	public boolean isAllResultSetClosed() {
		for (ResultSetSqlResult r = first(); r != null; r = r.nextSqlResult) {
			try {
				if (r.resultSet != null && !r.resultSet.isClosed()) {
					return false;
				}
			} catch (SQLException e) {
				// a result set that cannot answer is treated as closed
			}
		}
		return true;
	}

	public void closeAllResult() throws SQLException {
		SQLException error = null;
		// Every result in the chain is closed even after a failure; only the first SQLException is
		// rethrown, after the loop ends.
		for (ResultSetSqlResult r = first(); r != null; r = r.nextSqlResult) {
			try {
				r.close();
			} catch (SQLException e) {
				if (error == null) {
					error = e;
				}
			}
		}
		if (error != null) {
			throw error;
		}
	}

	private ResultSetSqlResult first() {
		ResultSetSqlResult r = this;
		while (r.prevSqlResult != null) {
			r = r.prevSqlResult;
		}
		return r;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setEnableNextFetch(boolean isEnableNextFetch) {
		this.isEnableNextFetch = isEnableNextFetch;
	}

	public void setNextFetchSize(int nextFetchSize) {
		this.nextFetchSize = nextFetchSize;
	}

	public void setCursorFetchAndDrop(boolean isCursorFetchAndDrop, int pagePerRecords) {
		this.isCursorFetchAndDrop = isCursorFetchAndDrop;
		this.pagePerRecords = pagePerRecords;
	}

	public IResultSetSqlResult getNextSqlResult() {
		return nextSqlResult;
	}

	public void setNextSqlResult(ResultSetSqlResult nextSqlResult) {
		this.nextSqlResult = nextSqlResult;
	}

	public void setPrevSqlResult(ResultSetSqlResult prevSqlResult) {
		this.prevSqlResult = prevSqlResult;
	}
}
