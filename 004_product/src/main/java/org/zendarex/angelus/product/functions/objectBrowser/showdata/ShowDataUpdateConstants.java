/*
 * SQL templates whose %NAME% placeholders are replaced by callers with the table name, where text,
 * columns and values. The per-database column probes differ only in how they limit the output to
 * one row.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata;

public interface ShowDataUpdateConstants {

	/**
	 * OPERATE_TIME is filled by CURRENT TIMESTAMP. The seven ? markers bind, in order,
	 * OPERATE_TYPE through HISTORY_DATA.
	 */
	public static final String	INSERT_HISTORY_BY_MODIFIED		= "INSERT INTO %TABLENAME% (OPERATE_TIME, OPERATE_TYPE, UIP, UID, SR_NO, OBJECT_NAME, HISTORY_TYPE, HISTORY_DATA) VALUES (CURRENT TIMESTAMP, ?, ?, ?, ?, ?, ?, ? )";

	/**
	 * %WHEREPARAM% follows the table name directly. It must carry its own WHERE keyword, or be
	 * empty to select all rows. The same holds for the update and delete templates.
	 */
	public static final String	SDU_SELECT_SQL					= "SELECT * FROM %TABLENAME% %WHEREPARAM% ";
	/**
	 * This variant adds a read-only, uncommitted-read clause to the plain select.
	 */
	public static final String	SDU_SELECT_SQL_DB2				= "SELECT * FROM %TABLENAME% %WHEREPARAM% FOR FETCH ONLY WITH UR";

	public static final String	SDU_INSERT_SQL					= "INSERT INTO %TABLENAME% (%ALLCOLUMNS%) VALUES (%ALLVALUES%)";

	/**
	 * Each probe returns at most one row of the named column, so its result is not the table's
	 * content.
	 */
	public static final String	SDU_SELECT_COLUMN_INFO_DB2		= "SELECT %COLUMN% FROM %TABLENAME% FETCH FIRST 1 ROWS ONLY FOR FETCH ONLY WITH UR";
	public static final String	SDU_SELECT_COLUMN_INFO_ORACLE	= "SELECT %COLUMN% FROM %TABLENAME% WHERE ROWNUM = 1";
	public static final String	SDU_SELECT_COLUMN_INFO_MYSQL	= "SELECT %COLUMN% FROM %TABLENAME% LIMIT 1";
	public static final String	SDU_SELECT_COLUMN_INFO_MARIADB	= "SELECT %COLUMN% FROM %TABLENAME% LIMIT 1";
	public static final String	SDU_SELECT_COLUMN_INFO_POSTGRES	= "SELECT %COLUMN% FROM %TABLENAME% LIMIT 1";
	public static final String	SDU_SELECT_COLUMN_INFO_MSSQL	= "SELECT TOP 1 %COLUMN% FROM %TABLENAME% ";
	public static final String	SDU_SELECT_COLUMN_INFO_TIBERO	= "SELECT %COLUMN% FROM %TABLENAME% WHERE ROWNUM = 1";

	public static final String	SDU_UPDATE_SQL					= "UPDATE %TABLENAME% SET %COLUMNVALUE% %WHEREPARAM%";
	public static final String	SDU_DELETE_SQL					= "DELETE FROM %TABLENAME% %WHEREPARAM%";

}
