/*
 * Holds shared string constants for the DB2 control system actions: two date marker tokens and
 * dotted SQL lookup keys grouped by check area.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem;

public class Db2ControlSystemKeys {
    /**
     * Both date tokens are wrapped in double underscores, which sets them apart from ordinary SQL
     * words.
     */
    public static final String END_DATE = "__END_DATE__";
    public static final String START_DATE = "__START_DATE__";
    // SQL
    public static final String CHECK_TABLE_SQL = "ZOS.DB2ControlSystem.sql.CheckTable";
    // SQL - TableCondition
    public static final String TABLE_CONDITION_CHECK_DATE_SQL = "ZOS.DB2ControlSystem.sql.TableCondition.getCheckDate";
    /**
     * Each check area pairs a base key with that key plus a .getCheckDate suffix.
     */
    public static final String TABLE_CONDITION_SQL = "ZOS.DB2ControlSystem.sql.TableCondition";

    // SQL - DailyCondition
    public static final String DAILY_CONDITION_CHECK_DATE_SQL = "ZOS.DB2ControlSystem.sql.DailyCondition.getCheckDate";
    public static final String DAILY_CONDITION_SQL = "ZOS.DB2ControlSystem.sql.DailyCondition";

    // SQL - UncommitedUR
    public static final String UNCOMMITTED_UR_CHECK_DATE_SQL = "ZOS.DB2ControlSystem.sql.UncommitedUR.getCheckDate";
    /**
     * The key text spells Uncommited, unlike the constant name.
     */
    public static final String UNCOMMITTED_UR_SQL = "ZOS.DB2ControlSystem.sql.UncommitedUR";

    // SQL - MasterLog
    public static final String MASTER_LOG_CHECK_DATE_SQL = "ZOS.DB2ControlSystem.sql.MasterLog.getCheckDate";
    public static final String MASTER_LOG_SQL = "ZOS.DB2ControlSystem.sql.MasterLog";
}
