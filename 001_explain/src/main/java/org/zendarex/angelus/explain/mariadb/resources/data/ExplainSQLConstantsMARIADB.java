package org.zendarex.angelus.explain.mariadb.resources.data;

import org.zendarex.base.interfaces.IExported;

public class ExplainSQLConstantsMARIADB implements IExported {

  // 設定 Current Schema
  public static final String SET_CURRENT_SCHEMA = "USE $_SCHEMA_$";

  // Explain Plan For
  public static final String EXPLAIN_PLAN_FOR_SQL = "EXPLAIN EXTENDED #_SQL_STMT_#";

  // Explain Plan For Json
  public static final String EXPLAIN_PLAN_JSON_FOR_SQL = "EXPLAIN FORMAT=JSON #_SQL_STMT_#";

  // Analyze Plan For
  public static final String ANALYZE_PLAN_FOR_SQL = "ANALYZE #_SQL_STMT_#";

  // Analyze Plan For Json
  public static final String ANALYZE_PLAN_JSON_FOR_SQL = "ANALYZE FORMAT=JSON #_SQL_STMT_#";

  // 取得 Current Time Stamp
  public static final String CURRENT_TIMESTAMP = "SELECT CURRENT_TIMESTAMP(6)";

  /**
   * Yields a 20-digit string: 14 digits of date and time followed by 6 digits of microseconds.
   */
  public static final String CURRENT_TIMESTAMP_STRING = "SELECT DATE_FORMAT(CURRENT_TIMESTAMP(6),'%Y%m%d%H%i%s%f') AS TIMESTAMP";

}
