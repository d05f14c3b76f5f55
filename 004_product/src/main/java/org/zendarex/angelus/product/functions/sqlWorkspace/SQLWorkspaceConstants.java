/*
 * Collects the constants that the SQL Workspace code shares. These are property names carried by
 * change notifications, keys for tab and savepoint state, and classpath locations of one iBATIS
 * SqlMap configuration per database family. They also include mapped statement IDs for clearing
 * explain output, parameter-map keys, execution-type codes and the marker strings of a saved note
 * file. As interface fields each one is implicitly public, static and final, so its value is
 * inlined into callers at compile time and those callers must be rebuilt when it changes.
 * SimpleExplainExecuteAction uses KEY_DEFAULT_SAVEPOINT as the name of the savepoint it sets,
 * rolls back to and, on DB2, releases.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace;

/**
 * Explain Constants.
 *
 */
public interface SQLWorkspaceConstants
{
    /**
     * プロパティ
     * SQLWorkspace内に表示されてるTABのDirty(redraw)有無状態
     */
    public static final String PROP_DIRTY = "PROP_DIRTY";
    /**
     * プロパティ
     * SQLWorkspace,viewがActivateされたことをが通知するためのプロパティ
     */
    public static final String PROP_ACTIVATED = "PROP_SQLWORKSPACE_ACTIVATED";
    /**
     * プロパティ
     * SQLWorkspace,ツールバーを表示させてくれのリクエストを通知するためのプロパティ
     */
    public static final String PROP_ENABLE_TOOLBAR = "PROP_SQLWORKSPACE_EANBLE_TOOLBAR";
    /**
     * プロパティ
     * SQLWorkspace,ツールバーの状態を更新してくれのリクエストを通知するためのプロパティ
     */
    public static final String PROP_UPDATE_TOOLBAR = "PROP_SQLWORKSPACE_UPDATE_TOOLBAR";
    /**
     * プロパティ
     * SQLWorkspace,タブを追加してくれのリクエストを通知するためのプロパティ
     */
    public static final String PROP_ADD_INPUT_TAB = "PROP_SQLWORKSPACE_ADD_TAB";
    /**
     * プロパティ
     * SQLWorkspace,ファイルをオープンしてくれのリクエストを通知するためのプロパティ
     */
    public static final String PROP_OPEN_FILE = "PROP_SQLWORKSPACE_OPEN_FILE";
    /**
     * プロパティ
     * SQLWorkspace,ファイルをへセーブしてくれのリクエストを通知するためのプロパティ
     */
    public static final String PROP_SAVE_FILE = "PROP_SQLWORKSPACE_SAVE_FILE";
    /**
     * プロパティ
     * SQLWorkspace,ファイルをへエクスポートするためのプロパティ
     */
    public static final String PROP_EXPORT_WORKSPACE = "PROP_SQLWORKSPACE_EXPORT_WORKSPACE";
    /**
     * プロパティ
     * SQLWorkspace,SQL Historyダイアログを作成してくれのリクエストを通知するためのプロパティ
     */
    public static final String PROP_SQLHISTORY_DIALOG = "PROP_SQLWORKSPACE_SQLHISTORY_DIALOG";
    /**
     * SQLWorkspace,PIN状態を保持するためのキー
     */
    public static final String KEY_PIN_TAB = "KEY_TAB_PIN";
    /**
     * キーデフォルトセーブポイント
     */
   public static final String KEY_DEFAULT_SAVEPOINT = "KEY_DEFAULT_SAVEPOINT";
    /**
     * キーセーブアクション
     */
   public static final String KEY_SAVED_ACTION = "KEY_SAVED_ACTION";


   /**
    * These are classpath-relative resource paths, slash-separated and without a leading slash, to
    * one SqlMap XML per database family. Each path has to match where that XML sits on the runtime
    * classpath, or loading that family's configuration fails.
    */
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_LUW =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigLUW.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_ZOS =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigZOS.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_ORACLE =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigORACLE.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_MYSQL =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMYSQL.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_MARIADB =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMARIADB.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_POSTGRES =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigPOSTGRES.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_MSSQL =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMSSQL.xml"; //$NON-NLS-1$
   public static final String FILE_IBATIS_SQLWORKSPACE_CONFIG_TIBERO =
     "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigTIBERO.xml"; //$NON-NLS-1$

// Explain Instanceセクション
// delete
   public static final String SQLID_SQLWORKSPACE_DELETE_PLAN_TABLE_ZOS =
     "ZOS.queryView.sql.deletePlanTable.planTable"; //$NON-NLS-1$
   /**
    * These are mapped statement IDs for clearing explain output. The text before the first dot
    * names the database family, and iBATIS resolves a statement by this exact string, so it must
    * equal an id in the matching SqlMap XML.
    */
   public static final String SQLID_SQLWORKSPACE_DELETE_EXPLAIN_INSTANCE_LUW =
     "LUW.queryView.sql.deletePlanTable.explainInstance"; //$NON-NLS-1$
   /**
    * LUW has two delete IDs here, while the ORA and TIBERO families below each have a single one.
    */
   public static final String SQLID_SQLWORKSPACE_DELETE_ADVISE_INDEX_LUW =
     "LUW.queryView.sql.deletePlanTable.adviseIndex"; //$NON-NLS-1$
   public static final String SQLID_SQLWORKSPACE_DELETE_PLAN_TABLE_ORA =
     "ORA.queryView.sql.deletePlanTable"; //$NON-NLS-1$
   public static final String SQLID_SQLWORKSPACE_DELETE_PLAN_TABLE_TIBERO =
     "TIBERO.queryView.sql.deletePlanTable"; //$NON-NLS-1$

   /**
    * There is one ZOS delete ID per DSN_ table named in its suffix. Each is a separate mapped
    * statement, so clearing several of these tables means executing several IDs.
    */
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_COLDIST_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnColdistTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_DETCOST_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnDetcostTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_FILTER_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnFilterTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_FUNCTION_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnFunctionTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_KEYTGTDIST_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnKeytgtdistTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_PGRANGE_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnPgrangeTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_PGROUP_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnPgroupTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_PREDICAT_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnPredicatTable"; //$NON-NLS-1$
   /**
    * PREDICATE_SELECTIVITY and STAT_FEEDBACK lack the Table suffix that the neighbouring IDs
    * carry. No single naming rule produces every ID from a table name, so each is spelled out
    * here.
    */
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_PREDICATE_SELECTIVITY =
     "ZOS.queryView.sql.deletePlanTable.dsnPredicateSelectivity"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_PTASK_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnPtaskTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_QUERYINFO_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnQueryinfoTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_QUERY_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnQueryTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_SORTKEY_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnSortkeyTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_SORT_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnSortTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_STATEMENT_CACHE_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnStatementCacheTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_STATEMNT_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnStatemntTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_STAT_FEEDBACK =
     "ZOS.queryView.sql.deletePlanTable.dsnStatFeedback"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_STRUCT_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnStructTable"; //$NON-NLS-1$
   public static final String SQLID_QUERYVIEW_DELETE_PLAN_TABLE_DSN_VIEWREF_TABLE =
     "ZOS.queryView.sql.deletePlanTable.dsnViewrefTable"; //$NON-NLS-1$

   /**
    * These are keys for values placed in a statement's parameter map. The double underscores are
    * part of each key, so the XML placeholders and the code that fills the map must use the
    * identical literal.
    */
   public static final String PARAM_KEY_LOGIN_USER = "__LOGIN_USER__"; //$NON-NLS-1$
   public static final String PARAM_KEY_EXPLAIN_TIME = "__EXPLAIN_TIME__"; //$NON-NLS-1$
   public static final String PARAM_KEY_RECMD_EXPLAIN_TIME = "__RECMD_EXPLAIN_TIME__"; //$NON-NLS-1$
   public static final String PARAM_KEY_STMT_NO = "__STMT_NO__"; //$NON-NLS-1$
   public static final String PARAM_KEY_PLAN_TABLE = "__PLAN_TABLE__"; //$NON-NLS-1$
   public static final String PARAM_KEY_STATEMENT_ID = "__STATEMENT_ID__"; //$NON-NLS-1$
   public static final String PARAM_KEY_TIMESTAMP = "__TIMESTAMP__"; //$NON-NLS-1$
   public static final String PARAM_KEY_QUERYNO = "__QUERYNO__"; //$NON-NLS-1$

   /**
    * These are distinct execution-type codes from 0 to 5 that callers compare against. A new type
    * needs a value not yet taken, because reusing one would make two kinds of run
    * indistinguishable.
    */
   public static final int EXEC_TYPE_SQL = 0;
   public static final int EXEC_TYPE_SQL_WITH_TRACE = 1;
   public static final int EXEC_TYPE_EXPLAIN = 2;
   public static final int EXEC_TYPE_SIMPLE_EXPLAIN = 3;
   public static final int EXEC_TYPE_EXPLAIN_STATIC = 4;
   public static final int EXEC_TYPE_EXPLAIN_HISTORY = 5;

   // SQLに意味づけするタイトル保存ファイル用ヘッダ情報
   public static final String SQLNOTE_PATTERN_TITLE = "<ANGELUS-TITLE------>"; //$NON-NLS-1$
   /**
    * Together with the title marker above, these are the section markers of the saved note file.
    * All four begin with <ANGELUS- and end in dashes and >, and each is distinct. The title, tab
    * ID, SQL and memo sections can be told apart only while writer and reader use these same
    * literals.
    */
   public static final String SQLNOTE_PATTERN_TABID = "<ANGELUS-TABID------>"; //$NON-NLS-1$
   public static final String SQLNOTE_PATTERN_SQL   = "<ANGELUS-SQLNOTE------>"; //$NON-NLS-1$
   public static final String SQLNOTE_PATTERN_MEMO  = "<ANGELUS-MEMO------>"; //$NON-NLS-1$
}
