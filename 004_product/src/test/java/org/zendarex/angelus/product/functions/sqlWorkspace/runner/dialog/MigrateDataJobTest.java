/*
 * Each test gets a fresh result grid of the PostgreSQL SELECT, an empty MariaDB target table and
 * connection views registered for both connections. Teardown removes the views and the table.
 * job() configures MigrateDataJob as the dialog does for all rows, and tests change single
 * settings before schedule and join. targetRows reads the target back in order, so results compare
 * as plain strings.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultSubComposite;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;

/**
 * "Migrate data" on the result grid of a PostgreSQL SELECT. MigrateDataDialog hands
 * MigrateDataJob the grid's rows (or the SELECT itself), the target chosen (here a MariaDB table),
 * the checked columns and the commit count; the job inserts the rows there, or writes them as an
 * INSERT script. The dialog itself is not opened: the target columns it shows come through
 * IBatisSqlAction, which answers through the workbench.
 */
class MigrateDataJobTest {

	/**
	 * The third name is written 'it''s' in SQL, so its value is it's, which tests the quoting of
	 * the inserts.
	 */
	private static final String SELECT = "select id, name from (values (1, 'one'), (2, 'two'), (3, 'it''s')) as t(id, name) order by id";

	/**
	 * Set in the BeforeEach method and released in the AfterEach method.
	 */
	private ConnectionInfo source;
	private ConnectionInfo target;
	private Shell shell;
	private DSNatTable grid;

	@BeforeEach
	void resultGridOfTheSelect() throws Exception {
		source = TestConnections.postgres();
		target = TestConnections.mariadb();
		// Dropped and recreated, so rows from an earlier test never count.
		ObjectBrowserTestSupport.execute(target, "DROP TABLE IF EXISTS tb_migrate", "CREATE TABLE tb_migrate (id integer, name varchar(20))");

		SQLString sql = new SQLReconstruct(SELECT, ";").getSql(0);
		SqlRunAction run = new SqlRunAction();
		run.setConnectionKey(source.getConnectionKey());
		run.setConnId("MigrateDataJobTest");
		run.setSqlType(sql.getSqlType());
		run.setSqlSubType(sql.getSqlSubType());
		run.setSql(sql.getSql());
		run.setTotSQLCnt(1);
		run.setEnableNextFetch(true);
		run.run();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		shell.setSize(800, 400);
		// The grid the job reads its rows and column order from is the one this view builds.
		new RunnerResultSubComposite(shell, SWT.NONE).receive(run, run.getResult());
		shell.layout(true, true);
		grid = find(shell);
		// the connection view of each connection, which a running job marks as busy
		for (ConnectionInfo connInfo : List.of(source, target)) {
			ConnectionView view = new ConnectionView();
			view.init(HostWindow.viewSite(shell));
			// Registered under "angelus.Connection" for each key and removed again in teardown.
			PluginInstance.getInstance().addView(connInfo.getConnectionKey(), "angelus.Connection", view, "1");
		}
	}

	@AfterEach
	void dropTarget() throws Exception {
		PluginInstance.getInstance().removeView(source.getConnectionKey(), "angelus.Connection");
		PluginInstance.getInstance().removeView(target.getConnectionKey(), "angelus.Connection");
		ObjectBrowserTestSupport.settle();
		shell.dispose();
		ObjectBrowserTestSupport.execute(target, "DROP TABLE IF EXISTS tb_migrate");
	}

	/** As MigrateDataDialog.okPressed sets up the job for the rows of the grid ("all rows"). */
	private MigrateDataJob job(boolean isExecuteInsert) {
		MigrateDataJob job = new MigrateDataJob("Migrate");
		job.setExecuteInsert(isExecuteInsert);
		job.setSelectionData(grid.getTransformedList());
		job.setTargetConnectionKey(target.getConnectionKey());
		job.setSourceConnectionKey(source.getConnectionKey());
		// The MariaDB database name is the schema in the generated statements.
		job.setTableSchema("angelus_test");
		job.setTableName("tb_migrate");
		job.setCommitText("1000");
		// Backticks, MariaDB's identifier quotes, as the script output below shows.
		job.setColumnString("`id`, `name`");
		job.setColOrder(grid.getDisplayColumnOrders());
		// One flag per grid column; both are copied.
		job.setCheckedList(Arrays.asList(true, true));
		return job;
	}

	private List<String> targetRows() throws Exception {
		List<String> rows = new ArrayList<String>();
		// The rows are read through the target's catalog connection, which is committed after
		// reading.
		Connection conn = ((ICatalogConnectionInfo) target).getCatalogConnection();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT id, name FROM tb_migrate ORDER BY id, name")) {
			while (rs.next())
				rows.add(rs.getString(1) + "|" + rs.getString(2));
		}
		conn.commit();
		return rows;
	}

	@Test
	void rowsOfTheGridAreInsertedIntoTheTargetTable() throws Exception {
		MigrateDataJob job = job(true);
		job.schedule();
		// join blocks until the scheduled job has ended, so the asserts see its final state.
		job.join();

		assertNull(job.getException());
		// Ordered by id: one, two, it's.
		assertEquals(List.of("1|one", "2|two", "3|it's"), targetRows());
		// the count of the dialog's "Completed" message
		assertEquals(3, job.getProceedRowCnt());
	}

	@Test
	void insertScriptOfTheGridRows() throws Exception {
		MigrateDataJob job = job(false);
		job.schedule();
		job.join();

		assertNull(job.getException());
		// The quote in it's is doubled, and the script ends with COMMIT and a blank line.
		assertEquals("INSERT INTO `angelus_test`.`tb_migrate` ( `id`, `name`) VALUES ( 1, 'one' );\n"
				+ "INSERT INTO `angelus_test`.`tb_migrate` ( `id`, `name`) VALUES ( 2, 'two' );\n"
				+ "INSERT INTO `angelus_test`.`tb_migrate` ( `id`, `name`) VALUES ( 3, 'it''s' );\nCOMMIT;\n\n", job.getGeneratedInsert());
		// Only the script is made; nothing reaches the table.
		assertEquals(List.of(), targetRows());
	}

	/**
	 * The dialog's "SQL result" option: the job runs the SELECT again on the source and inserts the
	 * columns checked in the dialog (here "name" alone) from what it reads.
	 */
	@Test
	void sqlResultOptionCopiesTheCheckedColumnsTheSelectReads() throws Exception {
		MigrateDataJob job = job(true);
		// With no selection data, the job runs executeSQL on the source instead.
		job.setSelectionData(null);
		job.setExecuteSQL(SELECT);
		job.setTotalWorked(3);
		job.setColumnString("`name`");
		// Only the second column, name, is copied, so every id in the target is null.
		job.setCheckedList(Arrays.asList(false, true));
		job.schedule();
		job.join();

		assertNull(job.getException());
		// All ids are null, so the order falls to name: it's, one, two; getString gives null,
		// printed as "null".
		assertEquals(List.of("null|it's", "null|one", "null|two"), targetRows());
		assertEquals(3, job.getProceedRowCnt());
	}

	/** A failed insert (here: no such target table) reaches the dialog's job listener through the result status. */
	@Test
	void failedInsertIsInTheJobResult() throws Exception {
		MigrateDataJob job = job(true);
		// A table that does not exist on the target makes the insert fail.
		job.setTableName("tb_migrate_missing");
		job.schedule();
		job.join();

		// The failure is read from the job's result status.
		assertNotNull(job.getResult().getException());
		assertEquals(List.of(), targetRows());
	}

	/** A target that reads string literals as they are (here PostgreSQL) gets a backslash unchanged. */
	@Test
	void backslashIsCopiedUnchangedToPostgres() throws Exception {
		ObjectBrowserTestSupport.execute(source, "DROP TABLE IF EXISTS tb_migrate_bs", "CREATE TABLE tb_migrate_bs (id integer, name varchar(20))");
		try {
			MigrateDataJob job = job(true);
			// The source PostgreSQL connection serves as the target here.
			job.setTargetConnectionKey(source.getConnectionKey());
			job.setTableSchema("public");
			job.setTableName("tb_migrate_bs");
			// Double quotes, PostgreSQL's identifier quotes.
			job.setColumnString("\"id\", \"name\"");
			// One row given directly instead of the grid's rows.
			job.setSelectionData(List.of(Arrays.asList(1, "C:\\temp")));
			job.schedule();
			job.join();

			assertNull(job.getException());
			Connection conn = ((ICatalogConnectionInfo) source).getCatalogConnection();
			try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT name FROM tb_migrate_bs")) {
				rs.next();
				// The Java literal "C:\\temp" is the text C:\temp with one backslash.
				assertEquals("C:\\temp", rs.getString(1));
			}
			conn.commit();
		} finally {
			ObjectBrowserTestSupport.execute(source, "DROP TABLE IF EXISTS tb_migrate_bs");
		}
	}

	private static DSNatTable find(Control control) {
		// Depth-first, returning the first DSNatTable found; null when there is none.
		if (control instanceof DSNatTable) return (DSNatTable) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				DSNatTable found = find(child);
				if (found != null) return found;
			}
		}
		return null;
	}
}
