/*
 * Holds one parameter marker: its text, an optional java.sql.Types code, the value the user
 * entered, two flags, and, for markers found in a statement, offsets into the editor text. The
 * public constructor leaves both offsets at -1, while the package constructor used when a
 * statement is scanned starts the type at Types.CHAR. setParamMarkType converts a type name into a
 * code through iBatis's JdbcTypeRegistry.
 */
package org.zendarex.develop.plugin.utils.sql;

import java.sql.Types;

import com.ibatis.sqlmap.engine.type.JdbcTypeRegistry;

/**
 * A parameter marker of a statement ("?", ":name" or an iBatis property) and the value the user
 * gave it. The type is a java.sql.Types code; null means "Auto", the type then follows the value.
 * Positions are offsets in the whole editor text: position - SQLStartPosition is the marker's
 * offset in the statement's text.
 */
public class ParamMarkInfo {

	/** Type names offered in the parameter grid. The first one is the default of a new row. */
	public static final String[] db2Types = { "VARCHAR", "Auto", "CHAR", "INTEGER", "SMALLINT", "BIGINT",
			"DECIMAL", "NUMERIC", "DOUBLE", "REAL", "DATE", "TIME", "TIMESTAMP", "BOOLEAN", "CLOB", "BLOB" };

	private String paramMarkString;
	private Integer paramMarkType;
	private String paramMarkValue;
	private boolean available = true;
	/**
	 * This flag is independent of paramMarkValue: setting either one leaves the other unchanged.
	 */
	private boolean isNull = false;
	/**
	 * -1 means no offset is known, as for markers made with the public constructor.
	 */
	private int position = -1;
	private int sqlStartPosition = -1;

	public ParamMarkInfo(String paramMarkString, Integer paramMarkType) {
		this.paramMarkString = paramMarkString;
		this.paramMarkType = paramMarkType;
	}

	/** A marker found in a statement: its offset in the text and the offset the statement starts at. */
	ParamMarkInfo(String paramMarkString, int position, int sqlStartPosition) {
		// A scanned marker is typed as CHAR until a type is set.
		this(paramMarkString, Integer.valueOf(Types.CHAR));
		this.position = position;
		this.sqlStartPosition = sqlStartPosition;
	}

	public String getParamMarkString() {
		return paramMarkString;
	}

	public void setParamMarkString(String paramMarkString) {
		this.paramMarkString = paramMarkString;
	}

	public Integer getParamMarkType() {
		return paramMarkType;
	}

	/** Sets the type by its name ("VARCHAR", "INTEGER", ...); "Auto" or an unknown name gives null. */
	public void setParamMarkType(String typeName) {
		// A null name counts as unknown, and the name is trimmed before the lookup, so " INTEGER "
		// is treated as "INTEGER".
		int type = typeName == null ? JdbcTypeRegistry.UNKNOWN_TYPE : JdbcTypeRegistry.getType(typeName.trim());
		// The registry's UNKNOWN_TYPE value is stored as null, the "Auto" type.
		this.paramMarkType = type == JdbcTypeRegistry.UNKNOWN_TYPE ? null : Integer.valueOf(type);
	}

	public String getParamMarkValue() {
		return paramMarkValue;
	}

	public void setParamMarkValue(String paramMarkValue) {
		this.paramMarkValue = paramMarkValue;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * For example, position 120 with a start of 100 puts the marker at offset 20 in its statement.
	 */
	public int getSQLStartPosition() {
		return sqlStartPosition;
	}

	public String toString() {
		// For example, ":id" with value "5" prints ":id=5"; a value that was never set prints as
		// "null".
		return paramMarkString + "=" + paramMarkValue;
	}
}
