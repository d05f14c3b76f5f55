/*
 * Holds one statement found by SQLReconstruct: its text and a same-length copy with comments
 * blanked, its half-open offsets in the whole editor text, its type and routine subtype, the call
 * text of an EXEC, its markers, and its iBatis flag and encoding. Only firstSql and lastSql change
 * after construction. SQLReconstruct rewrites them whenever its working list changes, so they give
 * the position in that list, not in the whole text.
 */
package org.zendarex.develop.plugin.utils.sql;

import java.util.List;

/**
 * One statement of an editor text, as SQLReconstruct found it. Offsets are those of the whole
 * text: getSql() is text[fromIndex, toIndex).
 */
public class SQLString {

	/** statement types (getSqlType) */
	public static final int TYPE_SELECT = 1;
	public static final int TYPE_DELETE = 2;
	public static final int TYPE_UPDATE = 3;
	public static final int TYPE_INSERT = 4;
	public static final int TYPE_OTHER = 5;
	public static final int TYPE_CALL = 7;
	/** CREATE of a procedure, function, package, trigger or type body */
	public static final int TYPE_ROUTINE = 11;
	/** anonymous block: DECLARE .. BEGIN .. END, BEGIN .. END */
	public static final int TYPE_BLOCK = 12;
	/** EXEC / EXECUTE procedure */
	public static final int TYPE_EXEC = 13;

	/** routine kinds (getSqlSubType of TYPE_ROUTINE) */
	public static final int SUBTYPE_PROCEDURE = 111;
	public static final int SUBTYPE_FUNCTION = 112;
	public static final int SUBTYPE_PACKAGE = 113;
	public static final int SUBTYPE_TRIGGER = 114;

	private final String sql;
	private final String rmCommentSql;
	private final int fromIndex;
	/**
	 * The end is exclusive: "SELECT 1" at offset 10 has fromIndex 10 and toIndex 18, with trailing
	 * blanks already cut.
	 */
	private final int toIndex;
	private final int sqlType;
	/**
	 * A SUBTYPE_ value for a procedure, function, package or trigger; 0 for every other type and
	 * for a TYPE BODY routine.
	 */
	private final int sqlSubType;
	/**
	 * Set only for TYPE_EXEC statements.
	 */
	private final String execSql;
	private final List<ParamMarkInfo> paramMarkInfoList;
	private final boolean iBatis;
	/**
	 * null for statements that are not iBatis elements; UTF-8 when an element's declaration names
	 * no encoding.
	 */
	private final String iBatisEncoding;
	/**
	 * Set by SQLReconstruct.markFirstAndLast for the current working list.
	 */
	private boolean firstSql;
	private boolean lastSql;

	SQLString(String sql, String rmCommentSql, int fromIndex, int toIndex, int sqlType, int sqlSubType,
			String execSql, List<ParamMarkInfo> paramMarkInfoList, boolean iBatis, String iBatisEncoding) {
		this.sql = sql;
		this.rmCommentSql = rmCommentSql;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.sqlType = sqlType;
		this.sqlSubType = sqlSubType;
		this.execSql = execSql;
		this.paramMarkInfoList = paramMarkInfoList;
		this.iBatis = iBatis;
		this.iBatisEncoding = iBatisEncoding;
	}

	public String getSql() {
		return sql;
	}

	/** The statement with its comments blanked out; offsets stay those of getSql(). */
	public String getRmCommentSql() {
		return rmCommentSql;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getToIndex() {
		return toIndex;
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getSqlSubType() {
		return sqlSubType;
	}

	/** For EXEC statements the called text, ended by ";" (null for other statements). */
	public String getExecSql() {
		return execSql;
	}

	/** The markers in the order they stand; empty for routines and blocks. */
	public List<ParamMarkInfo> getParamMarkInfoList() {
		return paramMarkInfoList;
	}

	public boolean isParamSqlFlag() {
		// Routines and blocks are never parameter statements, since their marker list is always
		// empty.
		return !paramMarkInfoList.isEmpty();
	}

	/** Whether the statement is an iBatis statement element (<select ...>...</select>). */
	public boolean isIBatis() {
		return iBatis;
	}

	public String getIBatisEncoding() {
		return iBatisEncoding;
	}

	public boolean isFirstSql() {
		return firstSql;
	}

	public boolean isLastSql() {
		return lastSql;
	}

	void setFirstSql(boolean firstSql) {
		this.firstSql = firstSql;
	}

	void setLastSql(boolean lastSql) {
		this.lastSql = lastSql;
	}

	public String toString() {
		return sql;
	}
}
