/*
 * Creates the audit schema and table over a separate plain JDBC connection and points the
 * qualifier property at it. It then does what the connection view does after connecting: it checks
 * that the table exists and turns statement history on. It runs one statement the way the
 * workspace runs it, then polls the audit table until the stored row appears. The finally block
 * switches history off, restores or clears the property, and drops the schema over a new admin
 * connection before disposing the shell.
 */
package org.zendarex.angelus.product.functions.sub.stmtTracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;

/**
 * When the audit table NGLS_AUDIT exists under the product's qualifier (system property
 * org.zendarex.angelus.postgres.qualifier), the connection view finds it after connecting and
 * switches statement history on; every statement the SQL workspace runs is then stored there by
 * StmtTracker (user, server address, where it ran, the SQL, its row count).
 */
class StmtTrackerTest {

	/**
	 * The system property the product reads for the audit table's qualifier; the test saves its
	 * previous value first so it can be restored afterwards.
	 */
	private static final String QUALIFIER_PROPERTY = "org.zendarex.angelus.postgres.qualifier";

	@Test
	void workspaceStatementIsStoredInTheAuditTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		String before = System.getProperty(QUALIFIER_PROPERTY);
		Shell shell = new Shell(Display.getDefault());
		// This admin connection is separate from the product's connection; dropping with CASCADE
		// first removes anything a previous run left, so each run starts from an empty table.
		try (Connection admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/angelus_test", "angelus_test", "angelus_test");
				Statement stmt = admin.createStatement()) {
			stmt.execute("DROP SCHEMA IF EXISTS tb_audit CASCADE");
			stmt.execute("CREATE SCHEMA tb_audit");
			// The columns StmtTracker fills; the query at the end reads back all of them except
			// CLIENT_IP.
			stmt.execute("CREATE TABLE tb_audit.NGLS_AUDIT (USER_ID varchar(128), IP varchar(64), CLIENT_IP varchar(64), "
					+ "CLASSIFY varchar(64), ELAPSED double precision, STATEMENT text, RESULT_CNT integer, INSERT_TIME timestamp)");
			// The property is set only once the table exists, and finally puts back the former
			// value, or clears it if there was none.
			System.setProperty(QUALIFIER_PROPERTY, "TB_AUDIT");
			HostWindow.install(shell);

			// the lookup ConnectionView.checkExistTable runs after connecting (its IBatisSqlAction
			// answers through the workbench, which the test has not): a row turns the history on
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("__SCHEMA__", "TB_AUDIT");
			param.put("__NAME__", "NGLS_AUDIT");
			Connection catalog = connInfo.getCatalogConnection();
			// The named map query gets the schema and name as parameters and must return exactly
			// one row for the table just created.
			assertEquals(1, connInfo.getCatalogSqlMapSession(catalog).queryForList("common.object.check.exist.TABLE", param).size());
			// The lookup's work on the catalog connection is rolled back before the run uses the
			// connection.
			catalog.rollback();
			// History is switched on directly, standing in for the view's reaction to that one
			// row.
			connInfo.setSaveStmtHistory(true);

			// as SqlExecuteAction runs the statement of the editor
			SQLString sql = new SQLReconstruct("select 40 + 2 as answer", ";").getSql(0);
			SqlRunAction run = new SqlRunAction();
			run.setConnectionKey(connInfo.getConnectionKey());
			run.setConnId("StmtTrackerTest");
			run.setSqlType(sql.getSqlType());
			run.setSqlSubType(sql.getSqlSubType());
			run.setSql(sql.getSql());
			// One statement in total, matching the single SQL set above.
			run.setTotSQLCnt(1);
			// run executes on the test thread; failures are recorded on the action and read back
			// through isException rather than thrown.
			run.run();
			assertFalse(run.isException());

			List<String> rows = new ArrayList<String>();
			// The audit row can appear after run returns, so the table is polled for up to 20
			// seconds, settling pending work before each query.
			long end = System.currentTimeMillis() + 20000;
			while (rows.isEmpty() && System.currentTimeMillis() < end) {
				ObjectBrowserTestSupport.settle();
				// ELAPSED and INSERT_TIME vary from run to run, so they are reduced to booleans;
				// each row becomes one pipe-joined string.
				try (ResultSet rs = stmt.executeQuery("SELECT USER_ID, IP, CLASSIFY, STATEMENT, RESULT_CNT, ELAPSED >= 0, INSERT_TIME IS NOT NULL FROM tb_audit.NGLS_AUDIT")) {
					while (rs.next())
						rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|"
								+ rs.getInt(5) + "|" + rs.getBoolean(6) + "|" + rs.getBoolean(7));
				}
			}
			// Exactly one row: the database user, the server address, the workspace location, the
			// SQL as run, a row count of 1, and true for both checks.
			assertEquals(List.of("angelus_test|127.0.0.1|" + NLS_Constants.TOOLTIP_SQL_WORKSPACE + "|select 40 + 2 as answer|1|true|true"), rows);
		} finally {
			connInfo.setSaveStmtHistory(false);
			if (before == null) System.clearProperty(QUALIFIER_PROPERTY);
			else System.setProperty(QUALIFIER_PROPERTY, before);
			// A new admin connection is opened because the one from the try header is already
			// closed here.
			try (Connection admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/angelus_test", "angelus_test", "angelus_test");
					Statement stmt = admin.createStatement()) {
				stmt.execute("DROP SCHEMA IF EXISTS tb_audit CASCADE");
			}
			shell.dispose();
		}
	}
}
