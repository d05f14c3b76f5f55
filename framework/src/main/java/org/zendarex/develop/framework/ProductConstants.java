/*
 * Maps database kind codes to names and back through one array indexed by code. Slot 0 is unused,
 * so code 0 means unknown.
 */
package org.zendarex.develop.framework;

/**
 * The kinds of database and their names.
 */
public class ProductConstants {

	/** Names by kind code: 1 DB2, 2 DB2 for z/OS, 3 Oracle, 4 MySQL, 5 MariaDB, 6 PostgreSQL, 7 MSSQL, 8 Tibero. */
	private static final String[] KIND_NAMES = { null, "DB2", "ZOS", "ORACLE", "MYSQL", "MARIADB", "POSTGRES",
			"MSSQL", "TIBERO" };

	/**
	 * The name of a kind code, or "" for an unknown code.
	 */
	public static String getKindOfDBString(int kindOfDB) {
		// The bounds check keeps negative and too-large codes out of the array. For example, 9
		// gives "".
		if (kindOfDB > 0 && kindOfDB < KIND_NAMES.length)
			return KIND_NAMES[kindOfDB];
		return "";
	}

	/**
	 * The kind code of a name (case is ignored), or 0 for an unknown name.
	 */
	public static int getKindOfDB(String name) {
		if (name != null) {
			String key = name.trim();
			// Starts at 1 so the null in slot 0 is never compared. The name is trimmed first, so "
			// oracle " gives 3.
			for (int i = 1; i < KIND_NAMES.length; i++) {
				if (KIND_NAMES[i].equalsIgnoreCase(key))
					return i;
			}
		}
		return 0;
	}
}
