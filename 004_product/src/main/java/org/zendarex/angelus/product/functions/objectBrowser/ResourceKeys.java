/*
 * Holds only public static final String constants of two kinds: slash-separated resource paths to
 * XML and DTD files under the objectBrowser and monitor data directories, and dotted text keys
 * grouped by a leading platform segment. The class has no methods and keeps no state, so callers
 * read the fields directly. Each field is a constant variable set from a literal, so the Java
 * compiler copies its value into every class that references it. A changed value therefore takes
 * effect only in classes that are compiled again against this one.
 */
package org.zendarex.angelus.product.functions.objectBrowser;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance carries
 * nothing because every field is static. Most keys begin with a platform tag (LUW, ZOS, ORA,
 * MYSQL, MARIADB, POSTGRES, MSSQL, TIBERO). Shared keys begin directly with "catalog". The last
 * constant, importExportPathKey, is upper case with underscores rather than dotted.
 */
public class ResourceKeys
{
    /**
     * These paths have no leading slash and end in .dtd or .xml, which is the form
     * ClassLoader.getResource takes; Class.getResource would resolve such a name relative to the
     * calling class's package. The popup group pairs one DTD with eight per-platform XML files in
     * the same data/popup directory. Each file name ends with the platform tag in upper case, and
     * resource names inside a jar are case-sensitive, so a path must match its file name letter
     * for letter.
     */
    public static final String popupDtd = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popup.dtd";
    public static final String popupMenuZosPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuZOS.xml";
    public static final String popupMenuLuwPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuLUW.xml";
    public static final String popupMenuOraPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuORA.xml";
    public static final String popupMenuMysqlPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMYSQL.xml";
    public static final String popupMenuMariadbPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMARIADB.xml";
    public static final String popupMenuPostgresPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuPOSTGRES.xml";
    public static final String popupMenuMssqlPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMSSQL.xml";
    public static final String popupMenuTiberoPath = "org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuTIBERO.xml";

    /**
     * Snapshot resources sit under the monitor package's data directories, not under objectBrowser
     * like the surrounding paths. Only LUW and ORA have snapshot filter and snapshot popup menu
     * files here. The snapshot filter DTD shares data/filter with the two filter XML files, and no
     * DTD constant is given for the snapshot popup menus.
     */
    public static final String snapshotFilterDtd = "org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilter.dtd";
    public static final String snapshotFilterLuwPath = "org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilterLUW.xml";
	public static final String popupSnapshotMenuLuwPath = "org/zendarex/angelus/product/functions/monitor/data/popup/popupSnapshotMenuLUW.xml";
    public static final String snapshotFilterOraPath = "org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilterORA.xml";
	/**
	 * The snapshot detail DTD and XML are ORA only and sit one level deeper, in
	 * data/detail/oracle, unlike the other groups, which keep every platform's file in one
	 * directory.
	 */
	public static final String snapshotDetailOraDtd = "org/zendarex/angelus/product/functions/monitor/data/detail/oracle/snapshotDetailORA.dtd";
	public static final String snapshotDetailOraPath = "org/zendarex/angelus/product/functions/monitor/data/detail/oracle/snapshotDetailORA.xml";
    public static final String popupSnapshotMenuOraPath = "org/zendarex/angelus/product/functions/monitor/data/popup/popupSnapshotMenuORA.xml";

    /**
     * The filter group uses the same layout as the popup group: one DTD plus eight XML files in
     * objectBrowser/data/filter. It covers the same eight platform tags in the same order: ZOS,
     * LUW, ORA, MYSQL, MARIADB, POSTGRES, MSSQL, TIBERO.
     */
    public static final String filterDtd = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filter.dtd";
    public static final String filterZosPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterZOS.xml";
    public static final String filterLuwPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterLUW.xml";
    public static final String filterOraPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterORA.xml";
    public static final String filterMysqlPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMYSQL.xml";
    public static final String filterMariadbPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMARIADB.xml";
    public static final String filterPostgresPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterPOSTGRES.xml";
    public static final String filterMssqlPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMSSQL.xml";    
    public static final String filterTiberoPath = "org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterTIBERO.xml";
    /**
     * The detail group repeats that layout in data/detail. Each file name is "detail" plus the
     * upper-case tag, for example detailMSSQL.xml for the MSSQL entry.
     */
    public static final String detailDtd = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detail.dtd";
    public static final String detailZosPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailZOS.xml";
    public static final String detailLuwPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailLUW.xml";
    public static final String detailOraPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailORA.xml";
    public static final String detailMysqlPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMYSQL.xml";
    public static final String detailMariadbPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMARIADB.xml";
    public static final String detailPostgresPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailPOSTGRES.xml";
    public static final String detailMssqlPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMSSQL.xml";
    public static final String detailTiberoPath = "org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailTIBERO.xml";


    /**
     * From here on, the values are dotted keys with no file extension rather than paths. The LUW
     * keys whose field names end in Class share the prefix "LUW.catalog.object.sql." and then name
     * an object or action, as in ddlgen.Function. They are separate strings from the LUW keys
     * ending in Generator further down, such as "LUW.catalog.object.Function.DDLGen", so one set
     * cannot stand in for the other even where the object name matches.
     */
    public static final String luwFunctionDdlGenClass = "LUW.catalog.object.sql.ddlgen.Function";
    public static final String luwNicknameDdlGenClass = "LUW.catalog.object.sql.ddlgen.Nickname";
    public static final String luwPartitionGroupDdlGenClass = "LUW.catalog.object.sql.ddlgen.PartitionGroup";
    public static final String luwProcedureDdlGenClass = "LUW.catalog.object.sql.ddlgen.Procedure";
    /**
     * This value is the procedure key on the line above with ".Parms" appended, so the two strings
     * differ only in that trailing segment.
     */
    public static final String luwProcedureParmsDdlGenClass = "LUW.catalog.object.sql.ddlgen.Procedure.Parms";
    public static final String luwTriggerDdlGenClass = "LUW.catalog.object.sql.ddlgen.Trigger";
    public static final String luwViewDdlGenClass = "LUW.catalog.object.sql.ddlgen.View";
    public static final String luwReorgIndexListClass = "LUW.catalog.object.sql.Reorg.IndexList"; 
    public static final String luwRunstatsGetColumnsClass = "LUW.catalog.object.sql.Runstats.GetColumns";
    public static final String luwRunstatsGetIndexesClass = "LUW.catalog.object.sql.Runstats.GetIndexes";
    /**
     * The Table.detail keys cover two reorg checks and three skew entries. SkewDisparity and
     * SkewList sit directly under Table.detail, while SelectionColName is one segment deeper,
     * under Skew.
     */
    public static final String luwTableReorgChkTableClass = "LUW.catalog.object.sql.Table.detail.ReorgChkTable";
    public static final String luwTableReorgChkIndexClass = "LUW.catalog.object.sql.Table.detail.ReorgChkIndex";
    public static final String luwSkewSelectionColNameClass = "LUW.catalog.object.sql.Table.detail.Skew.SelectionColName";
    public static final String luwSkewDisparityClass = "LUW.catalog.object.sql.Table.detail.SkewDisparity";
    public static final String luwSkewListClass = "LUW.catalog.object.sql.Table.detail.SkewList";    
    
    /**
     * These two ZOS keys carry a sql segment, like the LUW keys above. Most ZOS keys that follow
     * drop that segment and end with an operation name, as in Database.DDLGen.
     */
    public static final String zosAllToTableClass = "ZOS.catalog.object.sql.AllToTable";
    public static final String zosViewRefreshClass = "ZOS.catalog.object.sql.ViewRefresh";    
    /**
     * Each DDL generation key is "ZOS.catalog.object." plus an object name plus ".DDLGen". Several
     * object names carry an underscore suffix (Tablespace_DB, Systable_TS, Sysview_TS,
     * Partition_Expression, Partition_Element) or an All suffix (DatabaseAll, TablespaceAll,
     * TableAll). These are distinct keys from their plain forms, so, for example, Table.DDLGen and
     * TableAll.DDLGen are separate strings.
     */
    public static final String zosDatabaseDdlGenClass = "ZOS.catalog.object.Database.DDLGen";
    public static final String zosDatabaseAllDdlGenClass = "ZOS.catalog.object.DatabaseAll.DDLGen";
    public static final String zosTablespaceDdlGenClass = "ZOS.catalog.object.Tablespace.DDLGen";
    public static final String zosTablespaceAllDdlGenClass = "ZOS.catalog.object.TablespaceAll.DDLGen";
    public static final String zosTablespaceDbDdlGenClass = "ZOS.catalog.object.Tablespace_DB.DDLGen";
    public static final String zosTableDdlGenClass = "ZOS.catalog.object.Table.DDLGen";
    public static final String zosTableAllDdlGenClass = "ZOS.catalog.object.TableAll.DDLGen";
    public static final String zosSyscolumnsDdlGenClass = "ZOS.catalog.object.Syscolumns.DDLGen";
    public static final String zosPartitionExpressionDdlGenClass = "ZOS.catalog.object.Partition_Expression.DDLGen";
    public static final String zosPartitionElementDdlGenClass = "ZOS.catalog.object.Partition_Element.DDLGen";
    public static final String zosViewDdlGenClass = "ZOS.catalog.object.View.DDLGen";
    public static final String zosSyscheckconsDdlGenClass = "ZOS.catalog.object.Syscheckcons.DDLGen";
    public static final String zosSysUniqueConstDdlGenClass = "ZOS.catalog.object.SysUniqueConst.DDLGen";
    public static final String zosSysReferenceConsDdlGenClass = "ZOS.catalog.object.SysRefernceCons.DDLGen";
    public static final String zosSystableTsDdlGenClass = "ZOS.catalog.object.Systable_TS.DDLGen";
    public static final String zosSysviewTsDdlGenClass = "ZOS.catalog.object.Sysview_TS.DDLGen";    
    public static final String zosIndexDdlGenClass = "ZOS.catalog.object.Index.DDLGen";
    public static final String zosSysIndexColumnsDdlGenClass = "ZOS.catalog.object.SysIndexColumns.DDLGen";
    public static final String zosExtensionIndexColumnsDdlGenClass = "ZOS.catalog.object.ExtensionIndexColumns.DDLGen";
    public static final String zosSysIndexTbNameDdlGenClass = "ZOS.catalog.object.SysIndexTBName.DDLGen";
    public static final String zosVirtualIndexDdlGenClass = "ZOS.catalog.object.VirtualIndex.DDLGen";

    /**
     * Command keys mostly read "ZOS.catalog.object." plus an object, a dot and an operation. The
     * operations are Create, Drop, Grant, Comment, MarkingLabel, MarkingComment, Alter,
     * UpdateRunstats and DataSet. Some keys join the object and operation with no dot, as in
     * IndexAlter, StorageGroupAlterAddVol and StorageGroupAlterRemoveVol. Comment, MarkingLabel
     * and MarkingComment also appear once with no object segment at all.
     */
    public static final String zosTableCreateClass = "ZOS.catalog.object.Table.Create";
    public static final String zosStorageGroupCreateClass = "ZOS.catalog.object.StorageGroup.Create";
    public static final String zosDatabaseCreateClass = "ZOS.catalog.object.Database.Create";
    public static final String zosTablespaceCreateClass = "ZOS.catalog.object.Tablespace.Create";
    public static final String zosTableDropClass = "ZOS.catalog.object.Table.Drop";
    public static final String zosIndexDropClass = "ZOS.catalog.object.Index.Drop";
    public static final String zosDatabaseDropClass = "ZOS.catalog.object.Database.Drop";
    public static final String zosStorageGroupDropClass = "ZOS.catalog.object.StorageGroup.Drop";
    public static final String zosViewDropClass = "ZOS.catalog.object.View.Drop";
    public static final String zosTablespaceDropClass = "ZOS.catalog.object.Tablespace.Drop";
    public static final String zosSequenceDropClass = "ZOS.catalog.object.Sequence.Drop";
    public static final String zosTableGrantClass = "ZOS.catalog.object.Table.Grant";
    public static final String zosStorageGroupGrantClass = "ZOS.catalog.object.StorageGroup.Grant";
    public static final String zosViewGrantClass = "ZOS.catalog.object.View.Grant";
    public static final String zosDatabaseGrantClass = "ZOS.catalog.object.Database.Grant";
    public static final String zosTablespaceGrantClass = "ZOS.catalog.object.Tablespace.Grant";
    public static final String zosUserAuthGrantClass = "ZOS.catalog.object.UserAuth.Grant";
    public static final String zosResourceAuthGrantClass = "ZOS.catalog.object.ResourceAuth.Grant";
    public static final String zosCommentClass = "ZOS.catalog.object.Comment";
    public static final String zosColumnCommentClass = "ZOS.catalog.object.Column.Comment";
    public static final String zosMarkingLabelClass = "ZOS.catalog.object.MarkingLabel";
    public static final String zosMarkingCommentClass = "ZOS.catalog.object.MarkingComment";
    public static final String zosColumnMarkingLabelClass = "ZOS.catalog.object.Column.MarkingLabel";
    public static final String zosColumnMarkingCommentClass = "ZOS.catalog.object.Column.MarkingComment";
    public static final String zosIndexAlterClass = "ZOS.catalog.object.IndexAlter";
    public static final String zosStorageGroupAlterClass = "ZOS.catalog.object.StorageGroup.Alter";    
    public static final String zosDatabaseAlterClass = "ZOS.catalog.object.Database.Alter";
    /**
     * This key sits among the Alter keys but, like AllToTable and ViewRefresh, it carries a sql
     * segment and names no operation at the end.
     */
    public static final String zosStorageGroupToVolumeInfoClass = "ZOS.catalog.object.sql.StorageGroupToVolumeInfo";    
    public static final String zosTablespaceAlterClass = "ZOS.catalog.object.Tablespace.Alter";
    public static final String zosStorageGroupAlterAddVolClass = "ZOS.catalog.object.StorageGroupAlterAddVol";
    public static final String zosStorageGroupAlterRemoveVolClass = "ZOS.catalog.object.StorageGroupAlterRemoveVol";
    /**
     * UpdateRunstats keys exist for Table, Index, Tablespace and Column. The DataSet key that
     * follows exists only for Database.
     */
    public static final String zosTableUpdateRunstatsClass = "ZOS.catalog.object.Table.UpdateRunstats";
    public static final String zosIndexUpdateRunstatsClass = "ZOS.catalog.object.Index.UpdateRunstats";
    public static final String zosTablespaceUpdateRunstatsClass = "ZOS.catalog.object.Tablespace.UpdateRunstats";
    public static final String zosColumnUpdateRunstatsClass = "ZOS.catalog.object.Column.UpdateRunstats";
    public static final String zosDatabaseDataSetClass = "ZOS.catalog.object.Database.DataSet"; 
    
	// ORA Class
    public static final String oraGetDdlClass = "ORA.catalog.object.dbms.metadata.get.ddl";
    /**
     * The ORA keys in this group use lower-case dotted segments after "ORA.catalog.object", unlike
     * the capitalised object names in most other groups. The MYSQL, MARIADB and TIBERO get.ddl
     * keys share the same tail, "catalog.object.dbms.metadata.get.ddl", with ORA's first key and
     * differ from it only in the platform prefix.
     */
    public static final String oraGetDependentDdlClass = "ORA.catalog.object.dbms.metadata.get.dependent.ddl";
    public static final String oraGetTablePrivilegeDdlClass = "ORA.catalog.object.get.privilege.table.ddl";
    public static final String oraGetColumnPrivilegeDdlClass = "ORA.catalog.object.get.privilege.column.ddl";
    public static final String oraGetSynonymDdlClass = "ORA.catalog.object.get.synonym.ddl";
    
    // Mysql Class
    public static final String mysqlGetDdlClass = "MYSQL.catalog.object.dbms.metadata.get.ddl";
    
    //Mariadb Class
    public static final String mariadbGetDdlClass = "MARIADB.catalog.object.dbms.metadata.get.ddl";
    
    //Tibero Class
    public static final String tiberoGetDdlClass = "TIBERO.catalog.object.dbms.metadata.get.ddl";
    /**
     * These TIBERO keys mirror the ORA ones for table privileges, column privileges and synonyms.
     * They add index.table, view and mview entries, which have no ORA counterpart in this group.
     */
    public static final String tiberoGetIndexTableDdlClass = "TIBERO.catalog.object.get.index.table.ddl";
    public static final String tiberoGetTablePrivilegeDdlClass = "TIBERO.catalog.object.get.privilege.table.ddl";
    public static final String tiberoGetColumnPrivilegeDdlClass = "TIBERO.catalog.object.get.privilege.column.ddl";
    public static final String tiberoGetSynonymDdlClass = "TIBERO.catalog.object.get.synonym.ddl";
    public static final String tiberoGetViewDdlClass = "TIBERO.catalog.object.get.view.ddl";
    public static final String tiberoGetMviewDdlClass = "TIBERO.catalog.object.get.mview.ddl";
        
    /**
     * These five keys have no platform prefix and start with "catalog.object.sql". Two sit under a
     * showdata segment (GetAuthId and isModifiable), and three sit directly under sql.
     * isModifiable begins in lower case, while the other four final segments are capitalised.
     */
    public static final String getAuthIdKey = "catalog.object.sql.showdata.GetAuthId";
    public static final String isModifiableKey = "catalog.object.sql.showdata.isModifiable";    
    public static final String getColInfoKey = "catalog.object.sql.GetColInfo";
    public static final String getUniqueKeyKey = "catalog.object.sql.GetUniqueKey";
    public static final String getIndexesColumnsKey = "catalog.object.sql.GetIndexesColumns";
       
    /**
     * The LUW object keys read "LUW.catalog.object." plus an object plus an operation, and most
     * operations are DDLGen. Table is the exception: it has two keys, DDLAll and DDLOnly, and no
     * DDLGen.
     */
    public static final String luwAliasDdlGenerator = "LUW.catalog.object.Alias.DDLGen";
    public static final String luwBufferpoolDdlGenerator = "LUW.catalog.object.Bufferpool.DDLGen";
    public static final String luwChecksDdlGenerator = "LUW.catalog.object.Checks.DDLGen";    
    public static final String luwFunctionDdlGenerator = "LUW.catalog.object.Function.DDLGen";
    public static final String luwIndexDdlGenerator = "LUW.catalog.object.Index.DDLGen";
    public static final String luwNicknameDdlGenerator = "LUW.catalog.object.Nickname.DDLGen";
    public static final String luwPartitionGroupDdlGenerator = "LUW.catalog.object.PartitionGroup.DDLGen";
    public static final String luwProcedureDdlGenerator = "LUW.catalog.object.Procedure.DDLGen";
    public static final String luwReferenceDdlGenerator = "LUW.catalog.object.Reference.DDLGen";
    public static final String luwSequenceDdlGenerator = "LUW.catalog.object.Sequence.DDLGen";
    public static final String luwServerDdlGenerator = "LUW.catalog.object.Server.DDLGen";
    public static final String luwTableDdlAllGenerator = "LUW.catalog.object.Table.DDLAll";
    public static final String luwTableDdlOnlyGenerator = "LUW.catalog.object.Table.DDLOnly";
    public static final String luwTablespaceDdlGenerator = "LUW.catalog.object.Tablespace.DDLGen";
    public static final String luwTriggerDdlGenerator = "LUW.catalog.object.Trigger.DDLGen";
    public static final String luwUserMappingDdlGenerator = "LUW.catalog.object.UserMapping.DDLGen";
    public static final String luwViewDdlGenerator = "LUW.catalog.object.View.DDLGen";
    public static final String luwWrapperDdlGenerator = "LUW.catalog.object.Wrapper.DDLGen";
    /**
     * Runstats and Reorg keys for Index and Table follow the same object-then-operation form
     * without a sql segment. They are distinct from the earlier luwRunstatsGet and
     * luwReorgIndexList keys, which do sit under sql.
     */
    public static final String luwIndexRunstats = "LUW.catalog.object.Index.Runstats";
    public static final String luwTableRunstats = "LUW.catalog.object.Table.Runstats";
    public static final String luwIndexReorg = "LUW.catalog.object.Index.Reorg";
    public static final String luwTableReorg = "LUW.catalog.object.Table.Reorg";
    
	// ORA Key
    public static final String oraTableDdlAll = "ORA.catalog.object.Table.DDLAll";
    /**
     * ORA object keys in this group end in DDLAll or DDLOnly, and only Table has both.
     */
    public static final String oraTableDdlOnly = "ORA.catalog.object.Table.DDLOnly";
    public static final String oraIndexDdlOnly = "ORA.catalog.object.Index.DDLOnly";
    public static final String oraViewDdlOnly = "ORA.catalog.object.View.DDLOnly";
    public static final String oraMviewDdlOnly = "ORA.catalog.object.MView.DDLOnly";
    public static final String oraClusterDdlOnly = "ORA.catalog.object.Cluster.DDLOnly";
    public static final String oraSequenceDdlOnly = "ORA.catalog.object.Sequence.DDLOnly";
    public static final String oraSynonymDdlOnly = "ORA.catalog.object.Synonym.DDLOnly";
    /**
     * DBLink sits under "ORA.catalog.federation" rather than "ORA.catalog.object", so it does not
     * share the object prefix used by the other ORA keys here.
     */
    public static final String oraDbLinkDdlOnly = "ORA.catalog.federation.DBLink.DDLOnly";
    
    
    // Mysql Key    
    public static final String mysqlDatabaseDdl = "MYSQL.catalog.object.Database.DDL";
    /**
     * The MYSQL keys end in ".DDL" and cover eight object kinds: Database, Table, Event, Function,
     * Procedure, Trigger, User and View.
     */
    public static final String mysqlTableDdl = "MYSQL.catalog.object.Table.DDL";
    public static final String mysqlEventDdl = "MYSQL.catalog.object.Event.DDL";
    public static final String mysqlFunctionDdl = "MYSQL.catalog.object.Function.DDL";
    public static final String mysqlProcedureDdl = "MYSQL.catalog.object.Procedure.DDL";
    public static final String mysqlTriggerDdl = "MYSQL.catalog.object.Trigger.DDL";
	public static final String mysqlUserDdl = "MYSQL.catalog.object.User.DDL";
	public static final String mysqlViewDdl = "MYSQL.catalog.object.View.DDL";
    
    
    // Mariadb key
    public static final String mariadbDatabaseDdl = "MARIADB.catalog.object.Database.DDL";
    /**
     * The MARIADB keys repeat the eight MYSQL object kinds in the same order under the MARIADB
     * prefix. They then add Package, PackageBody and Sequence, for eleven keys in all.
     */
    public static final String mariadbTableDdl = "MARIADB.catalog.object.Table.DDL";
    public static final String mariadbEventDdl = "MARIADB.catalog.object.Event.DDL";
    public static final String mariadbFunctionDdl = "MARIADB.catalog.object.Function.DDL";
    public static final String mariadbProcedureDdl = "MARIADB.catalog.object.Procedure.DDL";
    public static final String mariadbTriggerDdl = "MARIADB.catalog.object.Trigger.DDL";
    public static final String mariadbUserDdl = "MARIADB.catalog.object.User.DDL";
    public static final String mariadbViewDdl = "MARIADB.catalog.object.View.DDL";
    public static final String mariadbPackageDdl = "MARIADB.catalog.object.Package.DDL";
    public static final String mariadbPackageBodyDdl = "MARIADB.catalog.object.PackageBody.DDL";
    public static final String mariadbSequenceDdl = "MARIADB.catalog.object.Sequence.DDL";

    //Postgres Key
    public static final String postgresTableDdl = "POSTGRES.catalog.object.Table.DDL";
    /**
     * POSTGRES has four keys, for Table, Function, Procedure and View, each ending in ".DDL".
     */
    public static final String postgresFunctionDdl = "POSTGRES.catalog.object.Function.DDL";
    public static final String postgresProcedureDdl = "POSTGRES.catalog.object.Procedure.DDL";
    public static final String postgresViewDdl = "POSTGRES.catalog.object.View.DDL";
    
    //Mssql Key
    public static final String mssqlViewDdl = "MSSQL.catalog.object.View.DDL";
    /**
     * For MSSQL, only View uses ".DDL". Function, Procedure and Trigger end in ".Source" instead,
     * and the field names follow the same split.
     */
    public static final String mssqlFunctionSource = "MSSQL.catalog.object.Function.Source";
    public static final String mssqlProcedureSource = "MSSQL.catalog.object.Procedure.Source";
    public static final String mssqlTriggerSource = "MSSQL.catalog.object.Trigger.Source";
    
    //  Tibero Key
    public static final String tiberoTableDdlAll = "TIBERO.catalog.object.Table.DDLAll";
    /**
     * The TIBERO keys follow the ORA DDLAll and DDLOnly pattern. Table has both, while Tablespace,
     * Index, View, MView, Sequence and Synonym have DDLOnly only. Compared with the ORA group,
     * there is a Tablespace entry and no Cluster or DBLink entry.
     */
    public static final String tiberoTableDdlOnly = "TIBERO.catalog.object.Table.DDLOnly";
    public static final String tiberoTablespaceDdlOnly = "TIBERO.catalog.object.Tablespace.DDLOnly";
    public static final String tiberoIndexDdlOnly = "TIBERO.catalog.object.Index.DDLOnly";
    public static final String tiberoViewDdlOnly = "TIBERO.catalog.object.View.DDLOnly";
    public static final String tiberoMviewDdlOnly = "TIBERO.catalog.object.MView.DDLOnly";
    public static final String tiberoSequenceDdlOnly = "TIBERO.catalog.object.Sequence.DDLOnly";
    public static final String tiberoSynonymDdlOnly = "TIBERO.catalog.object.Synonym.DDLOnly";

    //  Schema Import 
    public static final String db2LuwGetSchemaListKey = "catalog.table.import.db2.luw.getSchemaList";
    /**
     * Schema-list keys sit under "catalog.table.import", then a platform, then a scope segment.
     * db2 is split into luw and zos, while every other platform uses common. There is no mssql
     * schema-list key, although mssql does have a table-list key below.
     */
    public static final String db2ZosGetSchemaListKey = "catalog.table.import.db2.zos.getSchemaList";
    public static final String oraGetSchemaListKey = "catalog.table.import.ora.common.getSchemaList";
    public static final String mysqlGetSchemaListKey = "catalog.table.import.mysql.common.getSchemaList";
    public static final String mariadbGetSchemaListKey = "catalog.table.import.mariadb.common.getSchemaList";
    public static final String postgresGetSchemaListKey = "catalog.table.import.postgres.common.getSchemaList";
    public static final String tiberoGetSchemaListKey = "catalog.table.import.tibero.common.getSchemaList";

    //  Table Import
    public static final String db2GetTableListKey = "catalog.table.import.db2.common.getTableList";
    /**
     * Table-list keys use the common scope for all seven platforms listed, including a single db2
     * key with no luw or zos split, unlike the schema-list group.
     */
    public static final String oraGetTableListKey = "catalog.table.import.ora.common.getTableList";
    public static final String mysqlGetTableListKey = "catalog.table.import.mysql.common.getTableList";
    public static final String mariadbGetTableListKey = "catalog.table.import.mariadb.common.getTableList";
    public static final String postgresGetTableListKey = "catalog.table.import.postgres.common.getTableList";
    public static final String mssqlGetTableListKey = "catalog.table.import.mssql.common.getTableList";
    public static final String tiberoGetTableListKey = "catalog.table.import.tibero.common.getTableList";

    //	-- Granting & Revoking --
	public static final String db2LuwGetRoleListKey = "catalog.common.grantRevoke.db2.luw.getRoleList";
	/**
	 * The grant and revoke keys all belong to db2 luw and read
	 * "catalog.common.grantRevoke.db2.luw." plus a get...List name. Counting the role key just
	 * above, there are eleven: roles, views, nicknames, tablespaces, indexes, sequences, packages,
	 * functions, procedures, servers and workloads. They sit under catalog.common rather than
	 * catalog.table or catalog.object.
	 */
	public static final String db2LuwGetViewListKey = "catalog.common.grantRevoke.db2.luw.getViewList";
	public static final String db2LuwGetNicknameListKey = "catalog.common.grantRevoke.db2.luw.getNicknameList";
	public static final String db2LuwGetTablespaceListKey = "catalog.common.grantRevoke.db2.luw.getTablespaceList";
	public static final String db2LuwGetIndexListKey = "catalog.common.grantRevoke.db2.luw.getIndexList";
    public static final String db2LuwGetSequenceListKey = "catalog.common.grantRevoke.db2.luw.getSequenceList";
	public static final String db2LuwGetPackageListKey = "catalog.common.grantRevoke.db2.luw.getPackageList";
	public static final String db2LuwGetFunctionListKey = "catalog.common.grantRevoke.db2.luw.getFunctionList";
	public static final String db2LuwGetProcedureListKey = "catalog.common.grantRevoke.db2.luw.getProcedureList";
    public static final String db2LuwGetServerListKey = "catalog.common.grantRevoke.db2.luw.getServerList";
    public static final String db2LuwGetWorkloadListKey = "catalog.common.grantRevoke.db2.luw.getWorkloadList";

    
	//Import Export Path
    public static final String importExportPathKey = "IMPORT_EXPORT_PATH_KEY";
    
}
