package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

/**
 * 파일 업로드함수 공통변수
 * 
 * @class name : UploadFileConstants
 * @description : 업로드 파일 함수에서 사용하는 공통 상수 선언
 * 
 */
public class UploadFileConstants {
	
	public static String CSV_INIFILENAME = "\\Schema.ini";
	public static String db2_Dateformat = "YYYY-MM-DD HH24:MI:SS";
	public static String oracle_TimestampFormat = "YYYY-MM-DD HH24:MI:SS.xff";
	public static String oracle_DateFormat = "YYYY-MM-DD HH24:MI:SS";

	// PreparedStatement Execute Type
	public static final int EXECUTE_TYPE_ADDBATCH	= 0;		// addBatch
	/**
	 * Execute type 1 runs each prepared statement with execute. Type 0 queues it with addBatch.
	 */
	public static final int EXECUTE_TYPE_EXECUTE	= 1;		// execute
	
}
