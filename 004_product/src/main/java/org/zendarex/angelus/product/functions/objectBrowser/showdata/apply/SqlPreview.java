/*
 * Builds the SQL text that an apply would run, with the edited values written in as literals
 * instead of bound, and keeps it in a static field for getLastSql. It uses the same
 * RowStatementBuilder clause methods in homed mode, then inlineValues to swap the '?i' tokens for
 * values.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.apply;

import java.sql.Connection;
import java.util.List;

import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.session.SqlEditorSession;
import org.zendarex.angelus.product.WorkbenchManager;

public class SqlPreview {

	/**
	 * Shared by all callers; holds the last generated statement with a trailing semicolon.
	 */
	private static String lastSql = "";

	public static void generate(SqlEditorSession context) throws Exception {
		Connection con = null;
		ICatalogConnectionInfo db = WorkbenchManager.getInstance().getConnectionInfo(context.getSqlText());
		// A null connection info fails the instanceof test, so the method returns and leaves
		// lastSql unchanged.
		if (db instanceof ICatalogConnectionInfo) {
			con = db.getCatalogConnection();
		} else {
			return;
		}

		RowStatementBuilder statementUtils = new RowStatementBuilder(context);
		statementUtils.loadColumnMetadata(con);

		String finalSql = null;
		if (context.getMode() == 0) {
			String sql = "INSERT INTO %TABLENAME% (%ALLCOLUMNS%) VALUES (%ALLVALUES%)";
			String tableName = context.getTableName() + "." + context.getColumnName();
			finalSql = sql.replace("%TABLENAME%", tableName);
			finalSql = finalSql.replace("%ALLCOLUMNS%", statementUtils.joinColumns(context.getSqlStatements()));
			finalSql = finalSql.replace("%ALLVALUES%", statementUtils.buildPlaceholders(context.getSqlStatements().size(), true));
			finalSql = RowStatementBuilder.inlineValues(finalSql, context.getDeletedRows());
		} else if (context.getMode() == 1) {
			// When no changed columns are recorded, the whole row becomes the SET list, and its
			// column types become keyColumnTypes so that buildSetClause reads the matching types.
			if (context.getDeletedRows().size() <= 0 && context.getSqlStatements().size() <= 0) {
				// no changed columns: fall back to the whole row
				context.setDeletedRows(context.getUpdatedRows());
				context.setSqlStatements(context.getInsertedRows());
				statementUtils.keyColumnTypes = statementUtils.columnTypes;
			}
			List keyValues = context.getDeletedRows();

			List updatedColumns = context.getSqlStatements();
			List updateConditionColumns = context.getColumnMetadata(); // key columns
			List updateConditionValues = context.getConditions(); // key values

			String tableName = context.getTableName() + "." + context.getColumnName();
			String sql = "UPDATE %TABLENAME% SET %COLUMNVALUE% %WHEREPARAM%".replace("%TABLENAME%", tableName);
			String finalSql1 = sql.replace("%COLUMNVALUE%", statementUtils.buildSetClause(updatedColumns, true));
			// The SET tokens are inlined before the WHERE clause is inserted, because both clauses
			// number their tokens from 0; inlining later would fill the WHERE tokens with SET
			// values.
			finalSql1 = RowStatementBuilder.inlineValues(finalSql1, keyValues);
			finalSql1 = finalSql1.replace("%WHEREPARAM%", statementUtils.buildWhereClause(updateConditionColumns, updateConditionValues, true));
			finalSql = RowStatementBuilder.inlineValues(finalSql1, updateConditionValues);
		} else if (context.getMode() == 2) {
			String sql = "DELETE FROM %TABLENAME% %WHEREPARAM%";
			String tableName = context.getTableName() + "." + context.getColumnName();
			String finalSql1 = sql.replace("%TABLENAME%", tableName);
			List param = context.getConditions();
			finalSql = finalSql1.replace("%WHEREPARAM%", statementUtils.buildWhereClause(context.getColumnMetadata(), param, true));
			// A column that buildWhereClause left out has no token, so its value in param is
			// simply not used.
			finalSql = RowStatementBuilder.inlineValues(finalSql, param);
		}
		// A mode other than 0, 1 or 2 leaves finalSql null, so the stored text is "null;".
		lastSql = finalSql + ";";
	}

	public static String getLastSql() {
		return lastSql;
	}

}
