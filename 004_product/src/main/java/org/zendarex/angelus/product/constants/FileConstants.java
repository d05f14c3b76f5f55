package org.zendarex.angelus.product.constants;

/**
 * Classpath locations of the menu definitions and iBatis configs, one per database type and
 * function. Adding a database type means adding an entry to each group it uses. As interface
 * fields, all are implicitly public static final.
 */
public interface FileConstants
{
    /** Angelus Menu DTD */
    public static final String DTD_MENU = "org/zendarex/angelus/product/connections/data/menu/menu.dtd"; //$NON-NLS-1$

    /** Angelus LUW Catalog(SYSCAT) Menu XML */
    public static final String XML_OBJECTBROWSER_MENU_LUW = "org/zendarex/angelus/product/connections/data/menu/menuLUW.xml"; //$NON-NLS-1$
    /** Angelus LUW Catalog(SYSCAT) V95 Menu XML */
    public static final String XML_OBJECTBROWSER_MENU_LUW_V95 = "org/zendarex/angelus/product/connections/data/menu/menuLUW_V95.xml"; //$NON-NLS-1$
    /** Angelus z/OS Catalog(SYSIBM) Menu XML */
    public static final String XML_OBJECTBROWSER_MENU_ZOS = "org/zendarex/angelus/product/connections/data/menu/menuZOS.xml"; //$NON-NLS-1$
    /** Angelus Oracle Catalog(SYS) Menu XML */
    public static final String XML_OBJECTBROWSER_MENU_ORACLE = "org/zendarex/angelus/product/connections/data/menu/menuORA.xml"; //$NON-NLS-1$
    /** Angelus Oracle Catalog(DBA_) Menu XML */
    public static final String XML_OBJECTBROWSER_MENU_ORACLE_DBA = "org/zendarex/angelus/product/connections/data/menu/menuORA_DBA.xml"; //$NON-NLS-1$

    /**
     * Same menu format as the entries above, one file per database type.
     */
    public static final String XML_OBJECTBROWSER_MENU_MARIADB = "org/zendarex/angelus/product/connections/data/menu/menuMARIADB.xml"; //$NON-NLS-1$

    public static final String XML_OBJECTBROWSER_MENU_MYSQL = "org/zendarex/angelus/product/connections/data/menu/menuMYSQL.xml"; //$NON-NLS-1$

    public static final String XML_OBJECTBROWSER_MENU_POSTGRES = "org/zendarex/angelus/product/connections/data/menu/menuPOSTGRES.xml"; //$NON-NLS-1$

    public static final String XML_OBJECTBROWSER_MENU_MSSQL = "org/zendarex/angelus/product/connections/data/menu/menuMSSQL.xml"; //$NON-NLS-1$
    public static final String XML_OBJECTBROWSER_MENU_TIBERO = "org/zendarex/angelus/product/connections/data/menu/menuTIBERO.xml"; //$NON-NLS-1$

    /**
     * Monitoring menus exist only for LUW and Oracle.
     */
    public static final String XML_MONITORING_MENU_LUW = "org/zendarex/angelus/product/connections/data/menu/snapshotMenuLUW.xml"; //$NON-NLS-1$

    public static final String XML_MONITORING_MENU_ORA = "org/zendarex/angelus/product/connections/data/menu/snapshotMenuORA.xml"; //$NON-NLS-1$

    /** LUW V9 Monitoring iBatis ibatis config file - xml */
    public static final String FILE_IBATIS_MONITORING_LUW_V9 = "org/zendarex/angelus/product/functions/monitor/data/ibatis/config/sqlMapConfigLUW.xml"; //$NON-NLS-1$

    /** LUW Environment iBatis config file - xml */
    public static final String FILE_IBATIS_COMMON_LUW = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigLUW.xml"; //$NON-NLS-1$
    /** z/OS Environment iBatis config file - xml */
    public static final String FILE_IBATIS_COMMON_ZOS = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigZOS.xml"; //$NON-NLS-1$
    /** Oracle Environment iBatis config file - xml */
    public static final String FILE_IBATIS_COMMON_ORACLE = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigORA.xml"; //$NON-NLS-1$
    /** MySQL Environment iBatis config file - xml */
    public static final String FILE_IBATIS_COMMON_MYSQL = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMYSQL.xml"; //$NON-NLS-1$

    /**
     * Like the other iBatis paths, this one starts with "/", which Class.getResource treats as
     * absolute from the classpath root. The menu and monitoring paths have no leading slash, the
     * form ClassLoader.getResource expects. Keep each new path in the form of its group.
     */
    public static final String FILE_IBATIS_COMMON_MARIADB = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMARIADB.xml"; //$NON-NLS-1$

    /** Postgres Environment iBatis config file - xml */
    public static final String FILE_IBATIS_COMMON_POSTGRES = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigPOSTGRES.xml"; //$NON-NLS-1$
    /**
     * Named like the others: sqlMapConfig plus the database suffix, in the common config folder.
     */
    public static final String FILE_IBATIS_COMMON_MSSQL = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMSSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_COMMON_TIBERO = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigTIBERO.xml"; //$NON-NLS-1$

    /** iBatis config file for LUW v8 */
    public static final String FILE_IBATIS_OBJECTBROWSER_LUW_V8 = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv8.xml"; //$NON-NLS-1$
    /** iBatis config file for LUW v9 */
    public static final String FILE_IBATIS_OBJECTBROWSER_LUW_V9 = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv9.xml"; //$NON-NLS-1$
    /** iBatis config file for z/OS v7 */
    public static final String FILE_IBATIS_OBJECTBROWSER_ZOS_V7 = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv7.xml"; //$NON-NLS-1$
    /** iBatis config file for z/OS v8 */
    public static final String FILE_IBATIS_OBJECTBROWSER_ZOS_V8 = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv8.xml"; //$NON-NLS-1$
    /** iBatis config file for z/OS v9 */
    public static final String FILE_IBATIS_OBJECTBROWSER_ZOS_V9 = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv9.xml"; //$NON-NLS-1$
    /** iBatis config file for Oracle */
    public static final String FILE_IBATIS_OBJECTBROWSER_ORACLE = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigORA.xml"; //$NON-NLS-1$

    /**
     * Object browser configs are split by DB2 version for LUW and z/OS, but are single files for
     * every other database type.
     */
    public static final String FILE_IBATIS_OBJECTBROWSER_MYSQL = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMYSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_OBJECTBROWSER_MARIADB = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMARIADB.xml"; //$NON-NLS-1$
    /**
     * iBatis config file for Postgres
     */
    public static final String FILE_IBATIS_OBJECTBROWSER_POSTGRES = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigPOSTGRES.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_OBJECTBROWSER_MSSQL = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMSSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_OBJECTBROWSER_TIBERO = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigTIBERO.xml"; //$NON-NLS-1$
    /** iBatis config file for DB2 SQL History */
    public static final String FILE_IBATIS_SQLHIST_DB2 = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageDB2.xml"; //$NON-NLS-1$

    /**
     * SQL history configs live in the object browser config folder, named sqlMapConfigStmtStorage
     * plus the database suffix.
     */
    public static final String FILE_IBATIS_SQLHIST_ORACLE = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageORA.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLHIST_MYSQL = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMYSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLHIST_MARIADB = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMARIADB.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLHIST_POSTGRES = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStoragePOSTGRES.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLHIST_MSSQL = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMSSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLHIST_TIBERO = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageTIBERO.xml"; //$NON-NLS-1$

    /** iBatis config file for SQL Iterator LUW */
    public static final String FILE_IBATIS_SQLITERATOR_LUW = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigLUW.xml"; //$NON-NLS-1$
    /** iBatis config file for SQL Iterator z/OS */
    public static final String FILE_IBATIS_SQLITERATOR_ZOS = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigZOS.xml"; //$NON-NLS-1$
    /** iBatis config file for SQL Iterator Oracle */
    public static final String FILE_IBATIS_SQLITERATOR_ORACLE = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigORA.xml"; //$NON-NLS-1$


    /**
     * These use the same file names as the common configs, but under the sqlIterator folder. Only
     * the folder tells the mappings apart.
     */
    public static final String FILE_IBATIS_SQLITERATOR_MYSQL = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMYSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLITERATOR_MARIADB = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMARIADB.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLITERATOR_POSTGRES = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigPOSTGRES.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLITERATOR_MSSQL = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMSSQL.xml"; //$NON-NLS-1$
    public static final String FILE_IBATIS_SQLITERATOR_TIBERO = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigTIBERO.xml"; //$NON-NLS-1$

	/** iBatis config file for ANGELUS6 Oracle */
	public static final String FILE_IBATIS_ANGELUS6_ORACLE = "/org/zendarex/angelus/product/angelus6/data/ibatis/config/sqlMapConfigORA.xml"; //$NON-NLS-1$


}
