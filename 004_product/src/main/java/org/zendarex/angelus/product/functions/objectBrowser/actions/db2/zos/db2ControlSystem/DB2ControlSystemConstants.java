package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem;

/**
 * 
 * DB2ControlSystemの定数を定義したクラス。
 *
 */
public class DB2ControlSystemConstants {
    /** SQL パラメータ名(終了日時):情報ブラウザより渡されるパラメータ名と一致させること。 */
    public static final String SQL_PARAM_END_DATE = "__END_DATE__";
    /** SQL パラメータ名(開始日時):情報ブラウザより渡されるパラメータ名と一致させること。 */
    public static final String SQL_PARAM_START_DATE = "__START_DATE__";
    
    // DB2ControlSystem SQL ID
    /** スキーマ未指定時にテーブル作成者を取得するＳＱＬのＳＱＬＩＤ */
    public static final String SQLID_DB2CONTROLSYSTEM_CHECK_TABLE = "ZOS.DB2ControlSystem.sql.CheckTable";
    /** ＤＢ２情報ブラウザ　テーブル情報画面で業務日付の取得を行うＳＱＬのＳＱＬＩＤ */
    public static final String SQLID_DB2CONTROLSYSTEM_TABLECONDITION_GETCHECKDATE = "ZOS.DB2ControlSystem.sql.TableCondition.getCheckDate";
    /** ＤＢ２情報ブラウザテーブル情報 */
    public static final String SQLID_DB2CONTROLSYSTEM_TABLECONDITION = "ZOS.DB2ControlSystem.sql.TableCondition";
    /** ＤＢ２情報ブラウザ　日別情報で業務日付の取得を行うＳＱＬのＳＱＬＩＤ */
    public static final String SQLID_DB2CONTROLSYSTEM_DAILYCONDITION_GETCHECKDATE = "ZOS.DB2ControlSystem.sql.DailyCondition.getCheckDate";
    /** ＤＢ２情報ブラウザ　日別情報 */
    public static final String SQLID_DB2CONTROLSYSTEM_DAILYCONDITION = "ZOS.DB2ControlSystem.sql.DailyCondition";
    /** ＤＢ２情報ブラウザ　未コミットＵＲ情報で業務日付の取得を行うＳＱＬのＳＱＬＩＤ */
    public static final String SQLID_DB2CONTROLSYSTEM_UNCOMMITEDUR_GETCHECKDATE = "ZOS.DB2ControlSystem.sql.UncommitedUR.getCheckDate";
    /** ＤＢ２情報ブラウザ　未コミットＵＲ情報 */
    public static final String SQLID_DB2CONTROLSYSTEM_UNCOMMITEDUR = "ZOS.DB2ControlSystem.sql.UncommitedUR";
    /** ＤＢ２情報ブラウザ　マスターログ情報で業務日付の取得を行うＳＱＬのＳＱＬＩＤ */
    public static final String SQLID_DB2CONTROLSYSTEM_MASTERLOG_GETCHECKDATE = "ZOS.DB2ControlSystem.sql.MasterLog.getCheckDate";
    /** ＤＢ２情報ブラウザ　マスターログ情報 */
    public static final String SQLID_DB2CONTROLSYSTEM_MASTERLOG = "ZOS.DB2ControlSystem.sql.MasterLog";
}
