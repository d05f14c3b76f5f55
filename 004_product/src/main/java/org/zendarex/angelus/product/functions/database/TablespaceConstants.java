package org.zendarex.angelus.product.functions.database;

/**
 * Query IDs grouped by database: DB2 LUW, Oracle and Tibero. The column names at the end are upper
 * case and are read from result sets. Callers use the string values, so changing a value changes
 * the key that is looked up, even if the constant name stays the same.
 */
public class TablespaceConstants {

	/** SQL Query - DB2 LUW 모니터링 - 테이블별 테이블 스페이스 정보 조회 프로시저 */
	public final static String TBSP_LUW = "tbsp.manager.tbsp.tbsp.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 테이블별 테이블 스페이스 사용량 정보 조회 프로시저*/
	public final static String TBSP_BUFFERPOOL_LUW = "tbsp.manager.tbsp.bufferpool.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 테이블 스페이스 사용률 조회 프로시저 */
	public final static String TBSP_USED_RATIO_LUW ="tbsp.manager.tbsp.usedRatio.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 파일 시스템 아이디별 테이블 스페이스 목록 조회 프로시저*/
	public final static String TBSP_FS_LIST_LUW = "tbsp.manager.fs.filesystem.tbsp.list.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 파일시스템 정보 조회 프로시저*/
	public final static String FS_FILESYSTEM_LUW = "tbsp.manager.fs.filesystem.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 파일시스템별 컨테이너 정보 목록 조회 프로시저 */
	public final static String FS_CONTAINER_LUW = "tbsp.manager.fs.filesystem.continer.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 테이블 객체별에 대한 공간활용 사용량 리포팅 조회 프로시저 */
	public final static String OBJECT_INFO_TABLE_LUW = "tbsp.manager.objectInfo.table.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 인덱스 객체 공간활용 사용량 리포팅 조회 프로시저 */
	public final static String OBJECT_INFO_INDEX_LUW = "tbsp.manager.objectInfo.index.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 컨테이너 정보 조회 프로시저 */
	public final static String CONTAINER_LUW = "tbsp.manager.container.container.luw";
	
	/** SQL Query - DB2 LUW 모니터링 - 파일시스템별 컨테이너 목록 조회 프로시저 */
	public final static String CONTAINER_FILESYSTEM_LUW = "tbsp.manager.container.filssystem.luw";

	/** SQL Query - ORA 모니터링 - TablespaceList 조회 프로시저 */
	public final static String ORA_TABLESPACE_INFO = "ora.tablespaceManager.tablespace.tablespaceInfo";
	
	/** SQL Query - ORA 모니터링 - Tablespace별 객체별 사용량 리포팅 조회 프로시저 */
	public final static String ORA_TABLESPACE_OBJECT_INFO = "ora.tablespaceManager.tablespace.objectInfo";
	
	/** SQL Query - ORA 모니터링 - Tablespace가 포함하는 테이블 객체 무결성 및 효율성 모니터링 리포팅 조회 프로시저 */
	public final static String ORA_FRAGMENTATION_INFO = "ora.tablespaceManager.tablespace.fragmentationInfo";
	
	/** SQL Query - ORA 모니터링 - Tablespace별 데이터화일 조회 프로시저 */
	public final static String ORA_DATAFILE_INFO = "ora.tablespaceManager.dataFile.dataFileInfo";
	
	/** SQL Query - ORA 모니터링 - 객체 무결성 및 효율성 모니터링을 위한 객체 정보 조회 프로시저 */
	public final static String ORA_OBJECT_INFORMATION = "ora.tablespaceManager.objectInformation.objectInfo";
	
	/** SQL Query - ORA 모니터링 - 테이블 타입 객체 무결성 모니터링 리포팅 조회 프로시저 */
	public final static String ORA_TABLE_INFO = "ora.tablespaceManager.objectInformation.tableInfo";
	
	/** SQL Query - ORA 모니터링 - 인덱스 타입 객체 무결성 모니터링 리포팅 조회 프로시저 */
	public final static String ORA_INDEX_INFO = "ora.tablespaceManager.objectInformation.indexInfo";
	
	/** SQL Query - Tibero 모니터링 - TablespaceList 조회 프로시저 */
	public final static String TIBERO_TABLESPACE_INFO = "tibero.tablespaceManager.tablespace.tablespaceInfo";
	
	/** SQL Query - Tibero 모니터링 - Tablespace별 객체별 사용량 리포팅 조회 프로시저 */
	public final static String TIBERO_TABLESPACE_OBJECT_INFO = "tibero.tablespaceManager.tablespace.objectInfo";
	
	/** SQL Query - Tibero 모니터링 - Tablespace가 포함하는 테이블 객체 무결성 및 효율성 모니터링 리포팅 조회 프로시저 */
	public final static String TIBERO_FRAGMENTATION_INFO = "tibero.tablespaceManager.tablespace.fragmentationInfo";
	
	/** SQL Query - Tibero 모니터링 - Tablespace별 데이터화일 조회 프로시저 */
	public final static String TIBERO_DATAFILE_INFO = "tibero.tablespaceManager.dataFile.dataFileInfo";
	
	/** SQL Query - Tibero 모니터링 - 객체 무결성 및 효율성 모니터링을 위한 객체 정보 조회 프로시저 */
	public final static String TIBERO_OBJECT_INFORMATION = "tibero.tablespaceManager.objectInformation.objectInfo";
	
	/** SQL Query - Tibero 모니터링 - 테이블 타입 객체 무결성 모니터링 리포팅 조회 프로시저 */
	public final static String TIBERO_TABLE_INFO = "tibero.tablespaceManager.objectInformation.tableInfo";
	
	/** SQL Query - Tibero 모니터링 - 인덱스 타입 객체 무결성 모니터링 리포팅 조회 프로시저 */
	public final static String TIBERO_INDEX_INFO = "tibero.tablespaceManager.objectInformation.indexInfo";

	/** SQL Query - ResultSet 컬럼명 , TABLESPACE_NAME  */
	public final static String COLUMN_TABLESPACE_NAME = "TABLESPACE_NAME";
	/** SQL Query - ResultSet 컬럼명 , TotalBytes  */
	public final static String COLUMN_TOTAL_BYTES = "TOTALBYTES";
	/** SQL Query - ResultSet 컬럼명 , UsedByte  */
	public final static String COLUMN_USED_BYTE = "USEDBYTE";
	/** SQL Query - ResultSet 컬럼명 , Owner  */
	public final static String COLUMN_OWNER = "OWNER";
	/** SQL Query - ResultSet 컬럼명 , Segment_Name  */
	public final static String COLUMN_SEGMENT_NAME = "SEGMENT_NAME";
}
