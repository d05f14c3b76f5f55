/*
 * Applies one edited row to the database on a fresh connection with auto-commit off, so the
 * builder's own commit and rollback decide each statement. Mode 0 inserts directly. Other modes
 * first query the key condition and update or delete only when exactly one row matches; otherwise
 * they fail with ShowDataUpdateException.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.apply;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.exception.ShowDataUpdateException;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.session.SqlEditorSession;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.Utils;

/**
 * Applies an edited row of the show data view to the database.
 */
public class ShowDataApplier {

	public ShowDataApplier() {
	}

	public static void apply(SqlEditorSession context) throws Exception {
		// The user and password are read from getOrderByClause and getGroupByClause.
		String sUser = context.getOrderByClause();
		String sPassword = context.getGroupByClause();
		String ipAddress = Utils.getLocalIP();
		CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(context.getSqlText());

		Connection con = null;
		Properties props = new Properties();
		props.put("user", sUser);
		props.put("password", sPassword);
		// Connection kind 3 gets extra driver properties, with internal_logon added only when
		// getLastStatement is set.
		if (connInfo.getKindOfDB() == 3) {
			String lastStmt = context.getLastStatement();
			if (lastStmt != null)
				props.put("internal_logon", lastStmt);
			props.put("defaultRowPrefetch", "200");
			props.put("useFetchSizeWithLongColumn", "true");
		}
		con = connInfo.getConnection(props);

		try {
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			con.setAutoCommit(false);

			RowStatementBuilder statementUtils = new RowStatementBuilder(context);
			// Must run before any statement is built, since the builder's type lists are null
			// until then.
			statementUtils.loadColumnMetadata(con);

			if (context.getInitialMode() == 0) {
				statementUtils.insert(con);
			} else {
				List rows = statementUtils.queryRows(con, context.getTableName() + "." + context.getColumnName());
				// A mode other than 1 or 2 does nothing when one row matches.
				if (rows.size() == 1) { // matched one and only one
					if (context.getInitialMode() == 1) { // update mode
						statementUtils.update(con);
					} else if (context.getInitialMode() == 2) { // delete mode
						statementUtils.delete(con);
					}
				} else {
					if (rows.size() == 0) {
						throw new ShowDataUpdateException("Can't found a row of apply.");
					} else {
						throw new ShowDataUpdateException("Found multiple rows target of apply.");
					}
				}

			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (con != null) {
				// The connection is handed back through resetConnection whether the apply
				// succeeded or threw.
				connInfo.resetConnection(con);
			}
		}
	}
}
