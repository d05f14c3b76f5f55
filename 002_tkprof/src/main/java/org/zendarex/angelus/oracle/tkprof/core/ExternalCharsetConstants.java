/*
 * System-property keys naming the charsets of input files, plus a fallback charset name;
 * TkprofLauncher sets the db2pd key to utf-8.
 */
package org.zendarex.angelus.oracle.tkprof.core;

public interface ExternalCharsetConstants
{
    final static String PARAM_EXTERNAL_FILE_CHARSET = "org.zendarex.external.file.charset";
    final static String PARAM_SNAPSHOT_FILE_CHARSET = "org.zendarex.snapshot.file.charset";
    final static String PARAM_DB2PD_FILE_CHARSET = "org.zendarex.db2pd.file.charset";
    final static String DEFAULT_FILE_CHARSET = "KSC5601";
}
