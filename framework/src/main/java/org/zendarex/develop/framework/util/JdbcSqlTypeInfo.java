/*
 * Translates catalog type names into java.sql.Types codes, and codes back into names. Names are
 * first normalised: upper case, no parenthesised sizes, no UNSIGNED, ZEROFILL or IDENTITY, and
 * single spaces. They are then looked up in two tables that the static initializer fills once:
 * kinds 3 and 8 read their own table first and fall back to the shared one. The reverse direction
 * uses the JDBCType enum, with two names replaced for kinds 3 and 8.
 */
package org.zendarex.develop.framework.util;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the data type names that database catalogs report to java.sql.Types codes and back. Kind
 * codes: 1 DB2, 2 DB2 z/OS, 3 Oracle, 4 MySQL, 5 MariaDB, 6 PostgreSQL, 7 MSSQL, 8 Tibero.
 */
public class JdbcSqlTypeInfo {

	/** Names most catalogs share. */
	private static final Map<String, Integer> COMMON = new HashMap<String, Integer>();

	/** Oracle and Tibero names, and the names whose meaning differs there. */
	private static final Map<String, Integer> ORACLE = new HashMap<String, Integer>();

	static {
		// Keys must be upper case, with single spaces and no size, because getDataType reduces
		// names to that form before the lookup.
		put(COMMON, Types.CHAR, "CHAR", "CHARACTER", "NCHAR", "GRAPHIC", "BPCHAR");
		put(COMMON, Types.VARCHAR, "VARCHAR", "CHARACTER VARYING", "CHAR VARYING", "NVARCHAR", "VARGRAPHIC",
				"LONG VARCHAR", "TEXT", "TINYTEXT", "MEDIUMTEXT", "LONGTEXT", "NTEXT", "ENUM", "SET", "SYSNAME",
				"UNIQUEIDENTIFIER", "XML", "JSON", "UUID");
		put(COMMON, Types.SMALLINT, "SMALLINT", "TINYINT", "INT2", "SMALLSERIAL");
		put(COMMON, Types.INTEGER, "INTEGER", "INT", "INT4", "MEDIUMINT", "SERIAL");
		put(COMMON, Types.BIGINT, "BIGINT", "INT8", "BIGSERIAL");
		put(COMMON, Types.DECIMAL, "DECIMAL", "DEC", "DECFLOAT", "MONEY", "SMALLMONEY");
		put(COMMON, Types.NUMERIC, "NUMERIC", "NUMBER");
		put(COMMON, Types.REAL, "REAL", "FLOAT4");
		put(COMMON, Types.FLOAT, "FLOAT");
		put(COMMON, Types.DOUBLE, "DOUBLE", "DOUBLE PRECISION", "FLOAT8", "BINARY_DOUBLE", "BINARY_FLOAT");
		put(COMMON, Types.DATE, "DATE");
		put(COMMON, Types.TIME, "TIME", "TIME WITHOUT TIME ZONE", "TIME WITH TIME ZONE", "TIMETZ");
		put(COMMON, Types.TIMESTAMP, "TIMESTAMP", "DATETIME", "DATETIME2", "SMALLDATETIME", "DATETIMEOFFSET",
				"TIMESTAMP WITHOUT TIME ZONE", "TIMESTAMP WITH TIME ZONE", "TIMESTAMPTZ", "TIMESTMP");
		put(COMMON, Types.CLOB, "CLOB", "DBCLOB", "NCLOB");
		put(COMMON, Types.BLOB, "BLOB", "TINYBLOB", "MEDIUMBLOB", "LONGBLOB");
		put(COMMON, Types.BINARY, "BINARY", "CHAR FOR BIT DATA");
		put(COMMON, Types.VARBINARY, "VARBINARY", "VARCHAR FOR BIT DATA", "BYTEA", "IMAGE", "RAW", "LONG RAW");
		put(COMMON, Types.BOOLEAN, "BOOLEAN", "BOOL");
		put(COMMON, Types.BIT, "BIT");

		put(ORACLE, Types.VARCHAR, "VARCHAR2", "NVARCHAR2", "LONG", "ROWID", "UROWID");
		// For kinds 3 and 8, INTEGER, INT and SMALLINT map to NUMERIC here instead of their COMMON
		// codes.
		put(ORACLE, Types.NUMERIC, "NUMBER", "INTEGER", "INT", "SMALLINT");
		// DATE gives TIMESTAMP for these kinds, because ORACLE is read before COMMON, where DATE
		// stays DATE.
		put(ORACLE, Types.TIMESTAMP, "DATE", "TIMESTAMP");
	}

	private static void put(Map<String, Integer> map, int type, String... names) {
		for (String name : names)
			map.put(name, Integer.valueOf(type));
	}

	/**
	 * The java.sql.Types code of a catalog type name such as "VARCHAR2", "timestamp(6)" or
	 * "int unsigned", or null when the name is not known.
	 */
	public static Integer getDataType(int kindOfDB, String typeName) {
		if (typeName == null)
			return null;
		// Each (...) group becomes a space, the flags are removed as whole words, then runs of
		// spaces collapse. For example, "timestamp(6) with time zone" becomes "TIMESTAMP WITH TIME
		// ZONE" and "int(10) unsigned" becomes "INT". Locale.ENGLISH keeps the upper-casing of
		// "int" independent of the default locale.
		String name = typeName.toUpperCase(Locale.ENGLISH).replaceAll("\\(.*?\\)", " ")
				.replaceAll("\\b(UNSIGNED|ZEROFILL|IDENTITY)\\b", " ").replaceAll("\\s+", " ").trim();
		if (kindOfDB == 3 || kindOfDB == 8) {
			Integer type = ORACLE.get(name);
			if (type != null)
				return type;
			// Catches variants the table lacks, such as "TIMESTAMP WITH LOCAL TIME ZONE", and
			// every INTERVAL type.
			if (name.startsWith("TIMESTAMP") || name.startsWith("INTERVAL"))
				return Integer.valueOf(Types.TIMESTAMP);
		}
		// Other kinds, and names that ORACLE lacks, use the shared table; an unknown name gives
		// null.
		return COMMON.get(name);
	}

	/**
	 * The name of a java.sql.Types code: Oracle's own name for Oracle and Tibero (kind 3, 8) where
	 * it has one, else the JDBC name ("VARCHAR", "INTEGER", ...). Null for a null or unknown code.
	 */
	public static String getDataTypeName(Integer kindOfDB, Integer sqlType) {
		if (sqlType == null)
			return null;
		if (kindOfDB != null && (kindOfDB.intValue() == 3 || kindOfDB.intValue() == 8)) {
			if (sqlType.intValue() == Types.VARCHAR)
				return "VARCHAR2";
			if (sqlType.intValue() == Types.NUMERIC)
				return "NUMBER";
		}
		try {
			// JDBCType.valueOf(int) throws IllegalArgumentException for a code it does not define,
			// which becomes null below. For example, Types.VARCHAR with kind 4 gives "VARCHAR".
			return JDBCType.valueOf(sqlType.intValue()).getName();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
