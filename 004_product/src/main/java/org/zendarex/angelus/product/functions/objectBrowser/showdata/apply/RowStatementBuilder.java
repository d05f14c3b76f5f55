/*
 * Builds and runs the single-row SELECT, UPDATE, DELETE and INSERT statements for an edited row,
 * taking table name, column lists and values from the SqlEditorSession it wraps.
 * loadColumnMetadata must run first, because it fills columnTypes, columnDisplaySizes and
 * keyColumnTypes, which the clause builders and bindParameters index by column position. Each
 * clause builder writes either JDBC ? markers or, when homed is true, quoted '?n' tokens that
 * inlineValues later swaps for literal values. The write methods commit or roll back on the
 * caller's connection. When tracing is on for the connection, they record the statement text,
 * elapsed time and row count.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.apply;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.session.SqlEditorSession;
import org.zendarex.angelus.product.functions.sub.stmtTracker.StmtTrackerRecorder;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * SQL Statement builder.
 */
public class RowStatementBuilder {

	/**
	 * JDBC type codes from java.sql.Types, one per column of getInsertedRows in select order; null
	 * until loadColumnMetadata runs.
	 */
	List columnTypes = null;
	/**
	 * Display sizes parallel to columnTypes; a size of 255 or more keeps a column out of WHERE
	 * clauses and out of binding.
	 */
	List columnDisplaySizes = null;
	/**
	 * Types of the columns whose names appear in getSqlStatements, in result-set order; used for
	 * the SET and INSERT values.
	 */
	List keyColumnTypes = null;
	/**
	 * Next parameter slot. bindParameters leaves it one past the last bound value, so update can
	 * continue binding the WHERE values after the SET values.
	 */
	int parameterIndex = 1;
	private SqlEditorSession context = null;

	public RowStatementBuilder(SqlEditorSession context) {
		super();
		this.context = context;
	}

	/**
	 * Runs a SELECT with the same WHERE clause as update and delete and returns every matching row
	 * as a list of column strings, so the caller can check that the condition hits exactly one
	 * row. The read is committed, or rolled back on failure, because ShowDataApplier turns
	 * auto-commit off.
	 */
	public List queryRows(Connection con, String tableName) throws Exception {
		List updatedColumns = this.context.getColumnMetadata();
		List keyValues = this.context.getConditions();
		ResultSet rs = null;
		PreparedStatement ps = null;
		List rows = new ArrayList();
		String sql = "SELECT * FROM %TABLENAME% %WHEREPARAM% FOR FETCH ONLY WITH UR";
		// Only connection kind 1 keeps the FOR FETCH ONLY WITH UR suffix; every other kind gets
		// the plain query.
		if (WorkbenchManager.getInstance().getConnectionInfo(this.context.getSqlText()).getKindOfDB() == 1) {
			sql = "SELECT * FROM %TABLENAME% %WHEREPARAM% FOR FETCH ONLY WITH UR".replace("%TABLENAME%", tableName);
		} else {
			sql = "SELECT * FROM %TABLENAME% %WHEREPARAM% ".replace("%TABLENAME%", tableName);
		}
		String finalSql = sql.replace("%WHEREPARAM%", this.buildWhereClause(updatedColumns, keyValues));
		try {
			ps = con.prepareStatement(finalSql);
			// Condition values are bound with columnTypes under the same skip rules that
			// buildWhereClause used, so the markers and the values line up.
			ps = this.bindParameters(ps, keyValues, columnTypes, 1, false);
			rs = ps.executeQuery();
			while (rs.next()) {
				List row = new ArrayList();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); ++i) {
					// Every value is read as a string, whatever its column type.
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (Exception ex) {
				// ignored
			}
			throw e;
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignored
				}
			}
			if (null != ps) {
				try {
					ps.close();
				} catch (Exception ex) {
					// ignored
				}
			}
		}
		return rows;
	}

	/**
	 * Writes the edited values. The SET list names the getSqlStatements columns, bound from
	 * getDeletedRows, and the WHERE clause uses the key columns and values from getColumnMetadata
	 * and getConditions.
	 */
	public void update(Connection con) throws Exception {
		int count = 0;
		long beginTime = 0L, endTime = 0L;
		String finalSql = "";
		String tableName = this.context.getTableName() + "." + this.context.getColumnName();
		String sql = "UPDATE %TABLENAME% SET %COLUMNVALUE% %WHEREPARAM%".replace("%TABLENAME%", tableName);
		List updatedColumns = this.context.getSqlStatements();
		List keyValues = this.context.getDeletedRows();
		List updateValues = this.context.getUpdatedRows();
		List updateColumns = this.context.getColumnMetadata();
		List updateConditionValues = this.context.getConditions();
		String finalSql1 = sql.replace("%COLUMNVALUE%", this.buildSetClause(updatedColumns));
		finalSql = finalSql1.replace("%WHEREPARAM%", this.buildWhereClause(updateColumns, updateConditionValues));
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(finalSql);
			// SET values are bound first, from slot 1. The second bind starts where this one
			// stopped, so the two calls must keep this order.
			ps = this.bindParameters(ps, keyValues, keyColumnTypes, 1, true);
			ps = this.bindParameters(ps, updateConditionValues, columnTypes, this.parameterIndex, false);
			beginTime = System.currentTimeMillis();
			count = ps.executeUpdate();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (Exception ex) {
				// ignored
			}
			// -1 marks a failed statement in the trace record written in finally.
			count = -1;
			throw e;
		} finally {
			if (null != ps)
				try {
					ps.close();
				} catch (Exception e) {
					throw e;
				}
			// Tracing runs in finally, so both successful and failed statements are recorded when
			// the connection has tracing on.
			endTime = System.currentTimeMillis();
			CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(this.context.getSqlText());
			if (connInfo != null && connInfo.isTraceEnabled()) {
				new StmtTrackerRecorder(this.context.getSqlText()).recordStatement(connInfo.getUser(), connInfo.getIpAddress(), "UPDATE", (endTime - beginTime),
						finalSql, count);
			}
		}
	}

	public CharSequence buildSetClause(List columnNames) {
		return this.buildSetClause(columnNames, false);
	}

	/**
	 * Joins "col = value" pairs with commas, so plain mode gives "A = ?,B = ?". In homed mode,
	 * INTEGER, FLOAT, DOUBLE and REAL columns (judged by keyColumnTypes) take their value from
	 * getDeletedRows, written as is. Other columns get a '?i' token, so an integer A and a text B
	 * give "A = 5,B = '?1'".
	 */
	public CharSequence buildSetClause(List columnNames, boolean homed) {
		StringBuffer assignments = new StringBuffer("");
		for (int i = 0; i < columnNames.size(); ++i) {
			if (homed && (((Integer) this.keyColumnTypes.get(i)).intValue() == Types.INTEGER
					|| ((Integer) this.keyColumnTypes.get(i)).intValue() == Types.FLOAT
					|| ((Integer) this.keyColumnTypes.get(i)).intValue() == Types.DOUBLE
					|| ((Integer) this.keyColumnTypes.get(i)).intValue() == Types.REAL)) {
				assignments.append(columnNames.get(i) + " = " + this.context.getDeletedRows().get(i));
			} else if (homed) {
				assignments.append(columnNames.get(i) + " = " + "'?" + i + "'");
			} else {
				assignments.append(columnNames.get(i) + " = ?");
			}
			// No comma follows the last pair.
			if (i == columnNames.size() - 1)
				break;
			assignments.append(",");
		}
		return assignments;
	}

	/**
	 * Deletes the rows matched by the key columns and values, binding the values with columnTypes
	 * as queryRows does.
	 */
	public void delete(Connection con) throws Exception {
		int count = 0;
		long beginTime = 0L, endTime = 0L;
		String tableName = this.context.getTableName() + "." + this.context.getColumnName();
		String sql = "DELETE FROM %TABLENAME% %WHEREPARAM%".replace("%TABLENAME%", tableName);
		List deletedColumns = this.context.getConditions();
		String finalSql = sql.replace("%WHEREPARAM%", this.buildWhereClause(this.context.getColumnMetadata(), deletedColumns));
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(finalSql);
			ps = this.bindParameters(ps, deletedColumns, columnTypes, 1, false);
			beginTime = System.currentTimeMillis();
			count = ps.executeUpdate();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (Exception ex) {
				// ignored
			}
			count = -1;
			throw e;
		} finally {
			if (null != ps)
				try {
					ps.close();
				} catch (Exception e) {
					throw e;
				}
			endTime = System.currentTimeMillis();
			CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(this.context.getSqlText());
			if (connInfo != null && connInfo.isTraceEnabled()) {
				new StmtTrackerRecorder(this.context.getSqlText()).recordStatement(connInfo.getUser(), connInfo.getIpAddress(), "DELETE", (endTime - beginTime),
						finalSql, count);
			}
		}

	}

	/**
	 * Inserts one row: the column list comes from getSqlStatements, there is one ? per column, and
	 * the values come from getDeletedRows, bound with keyColumnTypes.
	 */
	public void insert(Connection con) throws Exception {
		int count = 0;
		long beginTime = 0L, endTime = 0L;
		String tableName = this.context.getTableName() + "." + this.context.getColumnName();
		String finalSql = "INSERT INTO %TABLENAME% (%ALLCOLUMNS%) VALUES (%ALLVALUES%)".replace("%TABLENAME%", tableName).replace("%ALLCOLUMNS%",
				this.joinColumns(this.context.getSqlStatements()));
		finalSql = finalSql.replace("%ALLVALUES%", this.buildPlaceholders(this.context.getSqlStatements().size()));
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(finalSql);
			// With onWhereClause true only BLOB and DATALINK values are skipped, so a null value
			// is bound with setNull rather than dropped.
			ps = this.bindParameters(ps, this.context.getDeletedRows(), keyColumnTypes, 1, true);
			beginTime = System.currentTimeMillis();
			count = ps.executeUpdate();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (Exception ex) {
				// ignored
			}
			count = -1;
			throw e;
		} finally {
			if (null != ps)
				ps.close();
			endTime = System.currentTimeMillis();
			CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(this.context.getSqlText());
			if (connInfo != null && connInfo.isTraceEnabled()) {
				new StmtTrackerRecorder(this.context.getSqlText()).recordStatement(connInfo.getUser(), connInfo.getIpAddress(), "INSERT", (endTime - beginTime),
						finalSql, count);
			}
		}
	}

	public String buildPlaceholders(int size) {
		return this.buildPlaceholders(size, false);
	}

	/**
	 * For size 3 this gives "?, ?, ?", or "'?0', '?1', '?2'" when homed; size 0 gives an empty
	 * string.
	 */
	public String buildPlaceholders(int size, boolean homed) {
		StringBuffer values = new StringBuffer("");
		for (int i = 0; i < size; ++i) {
			if (homed) {
				values.append("'?" + i + "'");
			} else {
				values.append("?");
			}
			if (i == size - 1)
				break;
			values.append(", ");
		}
		return values.toString();
	}

	/**
	 * Joins the entries with ", ", so [A, B] becomes "A, B"; an empty list gives an empty string.
	 */
	public String joinColumns(List columns) {
		StringBuffer joinedValues = new StringBuffer("");
		for (int i = 0; i < columns.size(); ++i) {
			joinedValues.append(columns.get(i));
			if (i == columns.size() - 1)
				break;
			joinedValues.append(", ");
		}
		return joinedValues.toString();
	}

	/**
	 * Appends "NAME=value" for the column at position i, naming it from getInsertedRows in upper
	 * case. LOB, DATALINK and BINARY columns get a type marker instead of a value, and other
	 * values have trailing spaces trimmed.
	 */
	private StringBuffer appendAssignment(int i, StringBuffer assignments, List updatedColumns) {
		String columnName = ((String) this.context.getInsertedRows().get(i)).toUpperCase();
		switch (((Integer) this.columnTypes.get(i)).intValue()) {
		case Types.BLOB:
			assignments.append(columnName + "=(BLOB)");
			break;
		case Types.CLOB:
			assignments.append(columnName + "=(CLOB)");
			break;
		case Types.DATALINK:
			assignments.append(columnName + "=(DATALINK)");
			break;
		case Types.BINARY:
			assignments.append(columnName + "=(BINARY)");
			break;
		default:
			if ((updatedColumns.get(i)) == null)
				assignments.append(columnName + "= null");
			else
				assignments.append(columnName + "=" + this.trimTrailingSpaces(updatedColumns.get(i).toString()));
		}
		return assignments;
	}

	/**
	 * Cuts at the last non-space character, so "ab  " becomes "ab". A string of only spaces is
	 * returned unchanged, because no cut point is found.
	 */
	private String trimTrailingSpaces(String value) {
		for (int i = value.length() - 1; i >= 0; --i) {
			if (value.charAt(i) != ' ') {
				value = value.substring(0, i + 1);
				break;
			}
		}
		return value;
	}

	public String buildWhereClause(List keyColumns, List keyValues) {
		return this.buildWhereClause(keyColumns, keyValues, false);
	}

	/**
	 * Builds "where A = ? and  B = ?" from the columns whose type and display size allow
	 * comparison. A null value gives "col is null" with no marker, which bindParameters matches by
	 * skipping nulls. In homed mode, REAL columns take their value from getUpdatedRows as is, and
	 * other columns get '?i' tokens.
	 */
	public String buildWhereClause(List keyColumns, List keyValues, boolean homed) {
		String sql = "where ";
		for (int i = 0; i < keyColumns.size(); ++i) {
			// skip LOB, binary, bit, floating point and wide columns
			if (((Integer) this.columnTypes.get(i)).intValue() == Types.BLOB
					|| ((Integer) this.columnTypes.get(i)).intValue() == Types.DATALINK
					|| ((Integer) this.columnTypes.get(i)).intValue() == Types.BINARY
					|| ((Integer) this.columnTypes.get(i)).intValue() == Types.BIT
					|| ((Integer) this.columnTypes.get(i)).intValue() == Types.CLOB
					|| ((Integer) this.columnTypes.get(i)).intValue() == Types.FLOAT
					|| ((Integer) this.columnTypes.get(i)).intValue() == Types.DOUBLE
					|| ((Integer) this.columnDisplaySizes.get(i)).intValue() >= 255
			)
				continue;
			if (keyValues.get(i) == null) {
				sql = sql + keyColumns.get(i) + " is null";

			} else if (homed && ((Integer) this.columnTypes.get(i)).intValue() == Types.REAL) {
				sql = sql + keyColumns.get(i) + " = " + this.context.getUpdatedRows().get(i);

			} else if (homed) {
				sql = sql + keyColumns.get(i) + " = " + "'?" + i + "'";
			} else {
				sql = sql + keyColumns.get(i) + " = ?";
			}
			// Each term ends with the six-character separator " and  ", which the final substring
			// strips.
			sql = sql + " and  ";
		}
		// Removing six characters drops the last separator, or the whole "where " when no column
		// qualified, which gives an empty string.
		return sql.substring(0, sql.length() - 6);
	}

	/**
	 * Binds parameters[i] at consecutive slots from startIndex, skipping the positions the clause
	 * builders left out. With onWhereClause false it skips BLOB, DATALINK, BINARY, BIT, FLOAT,
	 * DOUBLE, null, CLOB and 255-wide columns, and binds REAL columns from getUpdatedRows. With
	 * true it skips only BLOB and DATALINK and types each value from keyColumnTypes.
	 */
	private PreparedStatement bindParameters(PreparedStatement ps, List parameters, List targetColumnTypes, int startIndex, boolean onWhereClause) throws Exception {
		this.parameterIndex = startIndex;
		for (int i = 0; i < parameters.size(); ++i) {
			if (((Integer) targetColumnTypes.get(i)).intValue() == Types.BLOB || ((Integer) targetColumnTypes.get(i)).intValue() == Types.DATALINK
					|| !onWhereClause && (((Integer) targetColumnTypes.get(i)).intValue() == Types.BINARY || ((Integer) targetColumnTypes.get(i)).intValue() == Types.BIT)
					|| !onWhereClause && (((Integer) targetColumnTypes.get(i)).intValue() == Types.FLOAT
							|| ((Integer) targetColumnTypes.get(i)).intValue() == Types.DOUBLE)
					|| !onWhereClause && parameters.get(i) == null)
				continue;
			if (onWhereClause) {
				ps = this.bindValue(ps, ((Integer) this.keyColumnTypes.get(i)).intValue(), parameters.get(i), this.parameterIndex);
				++this.parameterIndex;
			} else if (((Integer) this.columnDisplaySizes.get(i)).intValue() < 255 && ((Integer) targetColumnTypes.get(i)).intValue() != Types.CLOB) {
				Object value = parameters.get(i);
				if (((Integer) this.columnTypes.get(i)).intValue() == Types.REAL) {
					value = this.context.getUpdatedRows().get(i);
				}
				ps = this.bindValue(ps, ((Integer) this.columnTypes.get(i)).intValue(), value, this.parameterIndex);
				++this.parameterIndex;
			}
		}
		return ps;
	}

	/**
	 * A null value goes through setNull with the column's type code; any other value is passed to
	 * setObject for the driver to convert.
	 */
	private PreparedStatement bindValue(PreparedStatement ps, int type, Object value, int idx) throws Exception {
		if (value == null) {
			ps.setNull(idx, type);
		} else {
			ps.setObject(idx, value);
		}
		return ps;
	}

	/**
	 * Selects the getInsertedRows columns from the table, limited to one row in each connection
	 * kind's syntax, and reads only the result-set metadata.
	 */
	public void loadColumnMetadata(Connection con) throws Exception {
		List colTypes = new ArrayList();
		List colDisplaySizes = new ArrayList();
		List ketColTypes = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String columns = "";
			for (int i = 0; i < this.context.getInsertedRows().size(); ++i) {
				columns = columns + this.context.getInsertedRows().get(i);
				if (i == this.context.getInsertedRows().size() - 1)
					break;
				columns = columns + ",";
			}
			// fetch a single row only, just to read the column metadata
			String target_sql = "SELECT %COLUMN% FROM %TABLENAME% FETCH FIRST 1 ROWS ONLY FOR FETCH ONLY WITH UR";
			CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(this.context.getSqlText());
			// Kinds not listed keep the first template, and for every kind the replace below fills
			// in any remaining %TABLENAME%.
			if (connInfo.getKindOfDB() == 1)
				target_sql = "SELECT %COLUMN% FROM %TABLENAME% FETCH FIRST 1 ROWS ONLY FOR FETCH ONLY WITH UR".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			else if (connInfo.getKindOfDB() == 3)
				target_sql = "SELECT %COLUMN% FROM %TABLENAME% WHERE ROWNUM = 1".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			else if (connInfo.getKindOfDB() == 4)
				target_sql = "SELECT %COLUMN% FROM %TABLENAME% LIMIT 1".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			else if (connInfo.getKindOfDB() == 5) 
				target_sql = "SELECT %COLUMN% FROM %TABLENAME% LIMIT 1".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			else if (connInfo.getKindOfDB() == 6)
				target_sql = "SELECT %COLUMN% FROM %TABLENAME% LIMIT 1".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			else if (connInfo.getKindOfDB() == 7)
				target_sql = "SELECT TOP 1 %COLUMN% FROM %TABLENAME% ".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			else if (connInfo.getKindOfDB() == 8)
				target_sql = "SELECT %COLUMN% FROM %TABLENAME% WHERE ROWNUM = 1".replace("%TABLENAME%",
						this.context.getTableName() + "." + this.context.getColumnName());
			ps = con.prepareStatement(target_sql.replace("%COLUMN%", columns).replace("%TABLENAME%",
					this.context.getTableName() + "." + this.context.getColumnName()));
			rs = ps.executeQuery();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); ++i) {
				colTypes.add(Integer.valueOf(rs.getMetaData().getColumnType(i)));
				colDisplaySizes.add(Integer.valueOf(rs.getMetaData().getColumnDisplaySize(i)));
				// Column names are compared with equals, so the case must match getSqlStatements
				// exactly, and a name listed twice there adds its type twice.
				for (int j = 0; j < this.context.getSqlStatements().size(); ++j)
					if (rs.getMetaData().getColumnName(i).equals(this.context.getSqlStatements().get(j)))
						ketColTypes.add(Integer.valueOf(rs.getMetaData().getColumnType(i)));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != rs) {
				rs.close();
			}
			if (null != ps) {
				ps.close();
			}
		}
		// The fields are replaced only after the query succeeds, so a failure leaves the previous
		// metadata in place.
		this.columnDisplaySizes = colDisplaySizes;
		this.columnTypes = colTypes;
		this.keyColumnTypes = ketColTypes;
	}

	/**
	 * Replaces each '?i' token with the literal for params.get(i). null becomes null and Java
	 * numbers stay unquoted. Clob content is right-trimmed and other values are trimmed, then both
	 * are quoted with single quotes doubled, so O'Brien becomes 'O''Brien'. The closing quote in
	 * the token keeps '?1' from matching inside '?10'.
	 */
	public static String inlineValues(String sql, List params) {
		for (int i = 0; i < params.size(); ++i) {
			String stringValue = "";
			if (params.get(i) == null)
				stringValue = "null";
			else if (params.get(i) instanceof Integer || params.get(i) instanceof Double || params.get(i) instanceof Long || params.get(i) instanceof Float
					|| params.get(i) instanceof BigDecimal || params.get(i) instanceof Short)
				stringValue = params.get(i).toString();
			else if (params.get(i) instanceof Clob) {
				String temp = StringUtils.getStringFromClob((Clob) params.get(i));
				stringValue = "'" + StringUtils.rtrim(temp).replace("'", "''") + "'";
			} else {
				stringValue = "'" + params.get(i).toString().trim().replace("'", "''") + "'";
			}
			sql = sql.replace("'?" + i + "'", stringValue);
		}
		return sql;
	}

}
