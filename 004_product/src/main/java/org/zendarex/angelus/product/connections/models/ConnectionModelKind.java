package org.zendarex.angelus.product.connections.models;

/**
 * Authority bit masks under the names the flag readers (core.info.flags) and AuthLoader use. The
 * values are the ones of AuthorityColInfo, so both class sets read an authority row alike.
 */
public class ConnectionModelKind {

	// whole codes
	public static final byte[] source = AuthorityColInfo.BYTE_USABLE_ALL;
	public static final byte[] schema = AuthorityColInfo.BYTE_USABLE_NONE;

	// parts of the default SQL workspace code (AuthLoader.applyDefaultAuth)
	public static final byte[] connectionKey = AuthorityColInfo.BYTE_USABLE_SEARCH;
	public static final byte[] authSeed = AuthorityColInfo.BYTE_CATALOG_USABLE_IMPACE_ANALYSIS;
	public static final byte[] jobListener = AuthorityColInfo.BYTE_CATALOG_USABLE_DATA_CHANGE;
	public static final byte[] columnInfoHeaders = AuthorityColInfo.BYTE_CATALOG_USABLE_DDL_GENERATE;
	public static final byte[] authMask = AuthorityColInfo.BYTE_CATALOG_NON_USABLE_EXPORT;

	// gate of the SQL workspace, statement and object models
	public static final byte[] ACTION_ENABLED = AuthorityColInfo.BYTE_USABLE_SEARCH;

	// SQL workspace model. SqlActionFlags.isActionAllowed names the menu each flag guards (the
	// "update" flag guards "Skew Check", ...); each constant is the bit of that menu.
	public static final byte[] UPDATE_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_SKEW_CHECK;
	public static final byte[] GRANT_REVOKE_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_RUNSTATS;
	public static final byte[] LABEL_COMMENT_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_DDL_GENERATE;
	public static final byte[] COMMAND_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_ALTER;
	public static final byte[] IMPACT_ANALYSIS_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_CREATE;
	public static final byte[] EXPORT_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_DROP;
	public static final byte[] IMPORT_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_GRANT_REVOKE;
	public static final byte[] LOAD_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_LABEL_COMMENT;
	public static final byte[] CREATE_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_DATA_CHANGE;
	public static final byte[] REORG_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_IMPACE_ANALYSIS;
	public static final byte[] DELETE_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_EXPORT;
	public static final byte[] INSERT_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_IMPORT;
	public static final byte[] ALTER_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_LOAD;
	public static final byte[] DROP_ALLOWED = AuthorityColInfo.BYTE_CATALOG_USABLE_REORG;

	// trace, timer, tablespace and profile models: whole code, or the select-only bit
	public static final byte[] RUNSTATS_ENABLED = AuthorityColInfo.BYTE_USABLE_ALL;
	public static final byte[] RUNSTATS_DETAIL_ALLOWED = AuthorityColInfo.BYTE_USABLE_SELECT_ONLY;
	public static final byte[] FALLBACK_ALLOWED = AuthorityColInfo.BYTE_RUNNER_USABLE_SELECT_ONLY;

	// statement model (tablespace manager bits)
	public static final byte[] FEATURE_ONE = AuthorityColInfo.BYTE_TBS_USABLE_CREATE_TABLESPACE;
	public static final byte[] FEATURE_TWO = AuthorityColInfo.BYTE_TBS_USABLE_DROP_TABLESPACE;
	public static final byte[] FEATURE_THREE = AuthorityColInfo.BYTE_TBS_USABLE_ADD_CONTAINER;
	public static final byte[] FEATURE_FOUR = AuthorityColInfo.BYTE_TBS_USABLE_DROP_CONTAINER;
	public static final byte[] FEATURE_FIVE = AuthorityColInfo.BYTE_TBS_USABLE_ALTER_CONTAINER;

	// object model (admin view bits)
	public static final byte[] SESSION_UPDATABLE = AuthorityColInfo.BYTE_ADMIN_VIEW_USABLE_UPDATE_DBM_CFG;
	public static final byte[] SESSION_READABLE = AuthorityColInfo.BYTE_ADMIN_VIEW_USABLE_UPDATE_DB_CFG;
}
