/*
 * String constants shared by the tablespace manager views. They fall into three groups: DB2 LUW
 * statement ids, Oracle and Tibero statement ids with matching suffixes, and result column names
 * read from rows.
 */
package org.zendarex.angelus.product.functions.tablespaceManager;

/**
 * Holds only static final values, so the class is never instantiated for state.
 */
public class TablespaceConstants {
	/**
	 * DB2 LUW ids for the tablespace, buffer pool, usage, file system, container and
	 * object-information queries; each value must equal its statement id exactly.
	 */
	public static final String SQLID_TBSP_MANAGER_TBSP_TBSP_LUW = "tbsp.manager.tbsp.tbsp.luw";
	public static final String SQLID_TBSP_MANAGER_TBSP_BP_LUW = "tbsp.manager.tbsp.bufferpool.luw";
	public static final String SQLID_TBSP_MANAGER_TBSP_USED_RATIO_LUW = "tbsp.manager.tbsp.usedRatio.luw";
	public static final String SQLID_TBSP_MANAGER_FS_TBSP_LIST_LUW = "tbsp.manager.fs.filesystem.tbsp.list.luw";
	public static final String SQLID_TBSP_MANAGER_FS_FILESYSTEM_LUW = "tbsp.manager.fs.filesystem.luw";
	public static final String SQLID_TBSP_MANAGER_FS_CONTAINER_LUW = "tbsp.manager.fs.filesystem.continer.luw";
	public static final String SQLID_TBSP_MANAGER_OBJECT_TABLE_LUW = "tbsp.manager.objectInfo.table.luw";
	public static final String SQLID_TBSP_MANAGER_OBJECT_INDEX_LUW = "tbsp.manager.objectInfo.index.luw";
	public static final String SQLID_TBSP_MANAGER_CONTAINER_CONTAINER_LUW = "tbsp.manager.container.container.luw";
	public static final String SQLID_TBSP_MANAGER_CONTAINER_FS_LUW = "tbsp.manager.container.filssystem.luw";
	
	/**
	 * Oracle ids for tablespace, object, fragmentation, data file, table and index information.
	 */
	public static final String SQLID_ORA_TBSP_MANAGER_TBSP_TBSP_INFO = "ora.tablespaceManager.tablespace.tablespaceInfo";
	public static final String SQLID_ORA_TBSP_MANAGER_TBSP_OBJECT_INFO = "ora.tablespaceManager.tablespace.objectInfo";
	public static final String SQLID_ORA_TBSP_MANAGER_TBSP_FRAG_INFO = "ora.tablespaceManager.tablespace.fragmentationInfo";
	public static final String SQLID_ORA_TBSP_MANAGER_DATAFILE_INFO = "ora.tablespaceManager.dataFile.dataFileInfo";
	public static final String SQLID_ORA_TBSP_MANAGER_OBJECT_INFO = "ora.tablespaceManager.objectInformation.objectInfo";
	public static final String SQLID_ORA_TBSP_MANAGER_TABLE_INFO = "ora.tablespaceManager.objectInformation.tableInfo";
	public static final String SQLID_ORA_TBSP_MANAGER_INDEX_INFO = "ora.tablespaceManager.objectInformation.indexInfo";
	
	/**
	 * Tibero ids follow the Oracle list one for one, with the tibero prefix instead of ora, so
	 * each Oracle query has a Tibero counterpart.
	 */
	public static final String SQLID_TIBERO_TBSP_MANAGER_TBSP_TBSP_INFO = "tibero.tablespaceManager.tablespace.tablespaceInfo";
	public static final String SQLID_TIBERO_TBSP_MANAGER_TBSP_OBJECT_INFO = "tibero.tablespaceManager.tablespace.objectInfo";
	public static final String SQLID_TIBERO_TBSP_MANAGER_TBSP_FRAG_INFO = "tibero.tablespaceManager.tablespace.fragmentationInfo";
	public static final String SQLID_TIBERO_TBSP_MANAGER_DATAFILE_INFO = "tibero.tablespaceManager.dataFile.dataFileInfo";
	public static final String SQLID_TIBERO_TBSP_MANAGER_OBJECT_INFO = "tibero.tablespaceManager.objectInformation.objectInfo";
	public static final String SQLID_TIBERO_TBSP_MANAGER_TABLE_INFO = "tibero.tablespaceManager.objectInformation.tableInfo";
	public static final String SQLID_TIBERO_TBSP_MANAGER_INDEX_INFO = "tibero.tablespaceManager.objectInformation.indexInfo";
	
	/**
	 * Column names for tablespace name, total bytes and used bytes as they appear in result rows.
	 */
	public static final String COLUMN_TABLESPACE_NAME = "TABLESPACE_NAME";
	public static final String COLUMN_TOTALBYTES = "TOTALBYTES";
	public static final String COLUMN_USEDBYTE = "USEDBYTE";
	
	/**
	 * Owner and segment name columns used to identify object rows.
	 */
	public static final String COLUMN_OWNER = "OWNER";
	public static final String COLUMN_SEGMENT_NAME = "SEGMENT_NAME";
}
