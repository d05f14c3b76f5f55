/*
 * Builds an INSERT, UPDATE or DELETE statement text for a row edit held in a ShowDataModifyModel.
 * process looks up the model's connection and, only for a catalog connection, reads column types
 * through RunSQL and fills a statement template by placeholder replacement. It stores the result
 * with a trailing semicolon in a static field. getSql returns that field, so it reads whatever the
 * last successful process call left there.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.process;

import java.sql.Connection;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;

public class ShowSqlProecss {
	/**
	 * Shared by all callers; it keeps the previous statement, or stays empty, when process is
	 * given a connection that is not an ICatalogConnectionInfo.
	 */
	private static String sqlString = "";
	public static void process(ShowDataModifyModel model) throws Exception {
		Connection con = null;
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo( model.getConnectionKey());

		if ( connInfo instanceof ICatalogConnectionInfo) {
			con = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
			RunSQL runSql = new RunSQL(model);
			runSql.getTableColumnTypes(con);
			String sql = null;
			
			// show sql mode: 0 = insert, 1 = update, 2 = delete
			if ( model.getShowSqlMode() == ShowDataModifyModel.MODE_INSERT) {
				sql = "INSERT INTO %TABLENAME% (%ALLCOLUMNS%) VALUES (%ALLVALUES%)";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
				sql = sql.replace("%ALLCOLUMNS%", runSql.strColumn(model.getAfterColumnList()));
				sql = sql.replace("%ALLVALUES%", runSql.strQuestion(model.getAfterColumnList().size(), true));
				sql = RunSQL.getQuestionValue(sql, model.getAfterValueList()); 
			} else if ( model.getShowSqlMode() == ShowDataModifyModel.MODE_UPDATE) {
				// An update with no changed columns and values falls back to the before lists and
				// the table's column types, so the statement sets the row's original values.
				if ( model.getAfterValueList().size() <= 0 && model.getAfterColumnList().size() <= 0 ) {
					model.setAfterValueList( model.getBeforeValueList() );
					model.setAfterColumnList( model.getBeforeColumnList());
					runSql.afterDataType = runSql.columnType;
				}

				List beforeDataArray = model.getAfterValueList();
				List beforeColArray = model.getAfterColumnList();
				List alPrimaryKeyNme = model.getUniqueKeyColumnList();
				List alPrimaryKeyValue = model.getUniqueKeyValueList();
				sql = "UPDATE %TABLENAME% SET %COLUMNVALUE% %WHEREPARAM%";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
				sql = sql.replace("%COLUMNVALUE%", runSql.makeUpdateSet(beforeColArray, true));
				// The WHERE placeholder is still unreplaced here, so this call sees only the SET
				// text and its column values; key values are applied after the WHERE clause is
				// inserted.
				sql = RunSQL.getQuestionValue(sql, beforeDataArray);
				sql = sql.replace("%WHEREPARAM%", runSql.makeWhereParam(alPrimaryKeyNme, alPrimaryKeyValue, true));
				sql = RunSQL.getQuestionValue(sql, alPrimaryKeyValue);
			} else if ( model.getShowSqlMode() == ShowDataModifyModel.MODE_DELETE) {
				sql = "DELETE FROM %TABLENAME% %WHEREPARAM%";
				sql = sql.replace("%TABLENAME%", model.getObjectSchema() + "." + model.getObjectName());
				List alPrimaryKeyValue = model.getUniqueKeyValueList();
				sql = sql.replace("%WHEREPARAM%", runSql.makeWhereParam(model.getUniqueKeyColumnList(), alPrimaryKeyValue, true));
				sql = RunSQL.getQuestionValue(sql, alPrimaryKeyValue);
			}
			sqlString = sql+";";
		}
	}
	
	public static String getSql() {
		return sqlString;
	}
}
