/*
 * Message texts fetched by code from NLSMap when this class is first initialised, which also
 * triggers NLSMap's one-time workbook load if it has not run yet. The values are fixed at that
 * point, and a code missing from the sheet leaves its field set to "".
 */
package org.zendarex.angelus.explain;

public class NLS_Constants {

    public static String TEXT_CantUpdatePlanTable = NLSMap.getText("ADER0001");
    public static String TEXT_DataNotFound = NLSMap.getText("ADER0002");
    
    public static String LUW_SQL_TSSCAN_MSG = NLSMap.getText("ADER0003");
    public static String LUW_SQL_NOIXSCAN_MSG = NLSMap.getText("ADER0004");
    public static String LUW_SQL_MULTIIX_MSG = NLSMap.getText("ADER0005");
    public static String LUW_SQL_SUNIQUE_MSG = NLSMap.getText("ADER0006");
    public static String LUW_SQL_SJOIN_MSG = NLSMap.getText("ADER0007");
    public static String LUW_SQL_SORDER_MSG = NLSMap.getText("ADER0008");
    public static String LUW_SQL_SGROUP_MSG = NLSMap.getText("ADER0009");
    public static String LUW_SQL_STEMP_MSG = NLSMap.getText("ADER0010");
    public static String LUW_SQL_SPREFCH_MSG = NLSMap.getText("ADER0011");
    public static String LUW_SQL_LPREFCH_MSG = NLSMap.getText("ADER0012");

}
