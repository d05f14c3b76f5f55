/*
 * Holds the SQL statement ids for the assist metadata queries, one per object kind (objects,
 * tables, views, aliases, synonyms, schemas, functions, procedures and columns). It also holds a
 * key under which AssistAction.receive accepts a plain List instead of a SqlResult.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist;

public class SqlAssistConstants {

    public static final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO = "common.get.assist.object.info";
    public static final String SQLID_COMMON_GET_ASSIST_TABLE_INFO = "common.get.assist.table.info";
    public static final String SQLID_COMMON_GET_ASSIST_VIEW_INFO = "common.get.assist.view.info";
    public static final String SQLID_COMMON_GET_ASSIST_ALIAS_INFO = "common.get.assist.alias.info";
    public static final String SQLID_COMMON_GET_ASSIST_SYNONYM_INFO = "common.get.assist.synonym.info";
    public static final String SQLID_COMMON_GET_ASSIST_SCHEMA_INFO = "common.get.assist.schema.info";

    public static final String SQLID_COMMON_GET_ASSIST_FUNCTION_INFO = "common.get.assist.function.info";
    public static final String SQLID_COMMON_GET_ASSIST_PROCEDURE_INFO = "common.get.assist.procedure.info";

    public static final String SQLID_COMMON_GET_ASSIST_COLUMN_INFO = "common.get.assist.column.info";

    /**
     * Not a query id; AssistAction.receive matches it to accept a List payload and store it in the
     * model under this key.
     */
    public static final String DEFAULTFUNCTION_LIST = "DEFAULTFUNCTION_LIST";
}
