/*
 * Holds the string identifiers of the angelus6 report SQL statements. They are shared as interface
 * constants.
 */
package org.zendarex.angelus.product.angelus6;

public interface Angelus6Constants {
	String SQLID_ANGELUS6_REPORT_LEVELDESC = "angelus6.report.LevelDesc";
	String SQLID_ANGELUS6_REPORT_TRANLIST = "angelus6.report.TranList";
	String SQLID_ANGELUS6_REPORT_TRANLIST2 = "angelus6.report.TranList2";

	String SQLID_ANGELUS6_REPORT_GETSQLSTMT = "angelus6.report.GetSqlStmt";
}
