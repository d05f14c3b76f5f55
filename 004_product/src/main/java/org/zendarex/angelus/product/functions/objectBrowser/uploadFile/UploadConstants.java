/*
 * Shared upload constants: the ini file name appended to the upload directory, date format
 * patterns assigned to columns, and on/off flag values.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

public class UploadConstants {
	public static String schemaIniFile = "\\Schema.ini";
	public static String dateTimeFormat = "YYYY-MM-DD HH24:MI:SS";
	public static String dateTimeMillisFormat = "YYYY-MM-DD HH24:MI:SS.xff";
	public static String dateFormat = "YYYY-MM-DD HH24:MI:SS";
	
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
}
