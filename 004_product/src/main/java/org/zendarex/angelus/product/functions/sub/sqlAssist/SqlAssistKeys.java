/*
 * Holds string constants for SQL assist: nine dotted "common.get.assist" keys named for object,
 * table, view, alias, synonym, schema, function, procedure and column info, plus
 * DEFAULT_FUNCTION_LIST, whose value is a plain upper-case word instead of a dotted key.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist;

public class SqlAssistKeys {

	public static final String OBJECT_INFO = "common.get.assist.object.info";

	public static final String TABLE_INFO = "common.get.assist.table.info";

	public static final String VIEW_INFO = "common.get.assist.view.info";

	public static final String ALIAS_INFO = "common.get.assist.alias.info";

	public static final String SYNONYM_INFO = "common.get.assist.synonym.info";

	public static final String SCHEMA_INFO = "common.get.assist.schema.info";

	public static final String FUNCTION_INFO = "common.get.assist.function.info";

	public static final String PROCEDURE_INFO = "common.get.assist.procedure.info";

	public static final String COLUMN_INFO = "common.get.assist.column.info";

	public static final String DEFAULT_FUNCTION_LIST = "DEFAULTFUNCTION_LIST";

}
