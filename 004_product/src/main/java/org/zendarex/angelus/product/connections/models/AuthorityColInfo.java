/*
 * Names the columns of an authority row and defines 4-byte masks that AuthorityModel stores in a
 * ConnectionAuthInfo, one mask per tool area. USER_ID, the two date columns and most *_AUTH names
 * are the keys AuthorityModel looks up in each result row map. Each named permission mask has
 * exactly one bit set, so masks combine by bitwise OR, and a NON_USABLE mask is the bit-for-bit
 * inverse of the matching usable mask, so an AND clears just that one permission.
 */
package org.zendarex.angelus.product.connections.models;

public class AuthorityColInfo 
{
	/**
	 * These strings must match the keys of the row maps in the query result exactly, because
	 * AuthorityModel looks values up with them directly.
	 */
	public static final String USER_ID = "USER_ID";
	public static final String CATALOG_AUTH = "CATALOG_AUTH";
	public static final String QUERY_VIEW_AUTH = "QUERY_VIEW_AUTH";
	public static final String RUNNER_AUTH = "RUNNER_AUTH";
	public static final String EXPLAIN_AUTH = "EXPLAIN_AUTH";
	public static final String TIMERSQL_AUTH = "TIMERSQL_AUTH";
	public static final String DB2COMM_AUTH = "DB2COMM_AUTH";
	public static final String PRECHECKER_AUTH = "PRECHECKER_AUTH";
	public static final String TBSMANAGER_AUTH = "TBSMANAGER_AUTH";
	public static final String ADMINVIEW_AUTH = "ADMINVIEW_AUTH";
	public static final String QMPM_AUTH = "QMPM_AUTH";
	public static final String FILLER1 = "FILLER1";
	public static final String FILLER2 = "FILLER2";
	public static final String FILLER3 = "FILLER3";
	public static final String FILLER4 = "FILLER4";
	public static final String AUTH_START_DATE = "AUTH_START_DATE";
	public static final String AUTH_END_DATE = "AUTH_END_DATE";
	
	// Usable
	public static final byte[] BYTE_USABLE_ALL = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	/**
	 * All bits clear; AuthorityModel assigns it to areas that get no permission at all.
	 */
	public static final byte[] BYTE_USABLE_NONE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
	/**
	 * One bit in the first byte. AuthorityModel uses it as the base for the default catalog mask.
	 */
	public static final byte[] BYTE_USABLE_SEARCH = {(byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0x00};
	
	// Catalog Usable & Non Usable
	public static final byte[] BYTE_CATALOG_USABLE_SKEW_CHECK = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
	/**
	 * Catalog flags use the last byte (0x01 to 0x80), then the third byte (0x01 to 0x10), then
	 * 0x01 in the second byte. OR-ing SEARCH, IMPACE_ANALYSIS, DATA_CHANGE and DDL_GENERATE
	 * bytewise gives {0x10, 0x01, 0x00, 0x90}.
	 */
	public static final byte[] BYTE_CATALOG_USABLE_EXPORT = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x02};
	public static final byte[] BYTE_CATALOG_USABLE_IMPORT = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x04};
	public static final byte[] BYTE_CATALOG_USABLE_LOAD = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x08};
	public static final byte[] BYTE_CATALOG_USABLE_DATA_CHANGE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x10};
	public static final byte[] BYTE_CATALOG_USABLE_REORG = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x20};
	public static final byte[] BYTE_CATALOG_USABLE_RUNSTATS = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x40};
	public static final byte[] BYTE_CATALOG_USABLE_DDL_GENERATE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x80};
	public static final byte[] BYTE_CATALOG_USABLE_ALTER = {(byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00};
	public static final byte[] BYTE_CATALOG_USABLE_CREATE = {(byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x00};
	public static final byte[] BYTE_CATALOG_USABLE_DROP = {(byte) 0x00, (byte) 0x00, (byte) 0x04, (byte) 0x00};
	public static final byte[] BYTE_CATALOG_USABLE_GRANT_REVOKE = {(byte) 0x00, (byte) 0x00, (byte) 0x08, (byte) 0x00};
	public static final byte[] BYTE_CATALOG_USABLE_LABEL_COMMENT = {(byte) 0x00, (byte) 0x00, (byte) 0x10, (byte) 0x00};
	public static final byte[] BYTE_CATALOG_USABLE_IMPACE_ANALYSIS = {(byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00};
	
	/**
	 * Each entry inverts the matching usable mask, for example 0xFD = ~0x02 for export. ANDing the
	 * default catalog mask with it leaves 0x90 unchanged, because bit 0x02 is already clear.
	 */
	public static final byte[] BYTE_CATALOG_NON_USABLE_EXPORT = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFD};
	public static final byte[] BYTE_CATALOG_NON_USABLE_IMPORT = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFB};
	public static final byte[] BYTE_CATALOG_NON_USABLE_LOAD = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF7};
	
	
	// Query View Usable & Non Usable
	public static final byte[] BYTE_USABLE_SELECT_ONLY = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
	
	// Runner Usable & Non Usable
	public static final byte[] BYTE_RUNNER_USABLE_SELECT_ONLY = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
	
	// Timer SQL Usable & Non Usable
	public static final byte[] BYTE_TIMERSQL_USABLE_SELECT_ONLY = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
	
	// Tablespace Usable & Non Usable
	public static final byte[] BYTE_TBS_USABLE_CREATE_TABLESPACE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
	/**
	 * Bit values repeat across groups (0x01 also marks catalog skew check and the select-only
	 * masks), so a mask means something only together with the authority field it is stored in.
	 */
	public static final byte[] BYTE_TBS_USABLE_DROP_TABLESPACE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x02};
	public static final byte[] BYTE_TBS_USABLE_ADD_CONTAINER = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x04};
	public static final byte[] BYTE_TBS_USABLE_DROP_CONTAINER = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x08};
	public static final byte[] BYTE_TBS_USABLE_ALTER_CONTAINER = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x10};
	
	// Admin View Usable & Non Usable
	public static final byte[] BYTE_ADMIN_VIEW_USABLE_UPDATE_DBM_CFG = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
	/**
	 * Only two admin view flags are defined; the other bits have no name here.
	 */
	public static final byte[] BYTE_ADMIN_VIEW_USABLE_UPDATE_DB_CFG = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x02};
	
}
