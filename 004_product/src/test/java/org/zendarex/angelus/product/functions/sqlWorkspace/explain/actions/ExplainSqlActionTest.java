/*
 * Tests the PostgreSQL, MariaDB and Tibero explain actions and the table models and SWT views that
 * show their plans. The PostgreSQL and MariaDB tests create temporary tables with execute, set a
 * connection key, connection id, flags and SQL on an action, then call run and hand the result to
 * a table model and to a view inside a short-lived Shell. The Tibero test needs no server: it
 * builds the plan result by hand from planRow maps. The same connection id is given to execute and
 * to each action, and temporary tables are visible only in the session that made them, so the
 * explained SQL depends on both using one session.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainStatisticsTableModelMARIADB;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainStatisticsTableModelPOSTGRES;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mariadb.ExplainResultModelMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb.ExplainResultCompositeMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres.ExplainResultCompositePOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres.ExplainSqlTextView;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres.ExplainStatisticsTreeTextCompositePOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.TIBEROExplainStatisticsTreeComposite;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;

/**
 * The explain button of the workspace explains the statement on the workspace connection
 * and the explain views show the plan rows, set up as ObjectComposite.executeExplainPOSTGRES /
 * executeExplainMARIADB set up the actions.
 */
class ExplainSqlActionTest {

	/**
	 * Runs the statements in the given order on one Statement of the workspace connection for
	 * connId. A failing statement ends the loop, and its exception propagates after the finally
	 * block closes the statement.
	 */
	private static void execute(ConnectionInfo connInfo, String connId, String... sqls) throws Exception {
		Connection conn = connInfo.getSQLWorkspaceConnection(connId);
		Statement stmt = conn.createStatement();
		try {
			for (int i = 0; i < sqls.length; i++) {
				stmt.execute(sqls[i]);
			}
		} finally {
			// Only the statement is closed; the connection stays open, so the temporary tables it
			// created remain for the action that runs next.
			stmt.close();
		}
	}

	/** The text the grid cells of one column show, one line per row. */
	private static String text(List<Map> rows, String column) {
		// Each cell must be a DSGridCellModel; a missing column gives null and fails with a
		// NullPointerException. For example, two rows whose TABLE cells read "i" and "t" give
		// "i\nt\n", the form the MariaDB assertions compare against.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			sb.append(((DSGridCellModel) rows.get(i).get(column)).getText()).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Explains a primary-key lookup on a two-row temporary table, then checks the raw result, the
	 * plan table model and the plan text tab.
	 */
	@Test
	void postgresPlanShowsTheScanOfTheTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		execute(connInfo, "ExplainSqlActionTest", "create temporary table explain_item (id integer primary key, name varchar(20))",
				"insert into explain_item values (1, 'one'), (2, 'two')");

		ExplainSqlActionPOSTGRES action = new ExplainSqlActionPOSTGRES();
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setConnId("ExplainSqlActionTest");
		action.setDynamic(true);
		// With analyze on, the plan holds run times, which is why "actual time=" is expected in
		// the plan column.
		action.setAnalyze(true);
		action.setExplainSQL("select name from explain_item where id = 2");
		action.run();

		ExplainSqlResultPOSTGRES result = action.getExplainResult();
		assertNotNull(result);
		assertFalse(result.isException());
		// The result keeps the explained SQL exactly as it was set on the action.
		assertEquals("select name from explain_item where id = 2", result.getOriginalSQL());
		// The plan table view: one row per plan line, the scan of explain_item with its run times.
		ExplainStatisticsTableModelPOSTGRES table = new ExplainStatisticsTableModelPOSTGRES(true);
		table.setData(result);
		// The model's rows are maps from column name to cell; the plan line text sits under "QUERY
		// PLAN".
		String plan = text((List<Map>) table.getData(), "QUERY PLAN");
		// The whole plan is the failure message, so a mismatch shows what the server actually
		// returned.
		assertTrue(plan.contains("on explain_item") && plan.contains("actual time="), plan);
		// The plan text tab of the explain result view (needs a display).
		Shell shell = new Shell(Display.getDefault());
		try {
			ExplainResultCompositePOSTGRES view = new ExplainResultCompositePOSTGRES(shell, SWT.NONE);
			view.receive(action, result);
			assertTrue(view.getTreeText().contains("on explain_item"), view.getTreeText());
		} finally {
			// Disposing in finally also removes the view when an assertion fails, so later tests
			// do not inherit an open shell.
			shell.dispose();
		}
	}

	/**
	 * Explains "select 1" without analyze or tables, then checks that each text view's save data
	 * is a one-entry map under the empty key holding exactly the text it shows.
	 */
	@Test
	void postgresPlanTextIsOfferedForSaving() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ExplainSqlActionPOSTGRES action = new ExplainSqlActionPOSTGRES();
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setConnId("ExplainSqlActionTest");
		action.setDynamic(true);
		action.setExplainSQL("select 1");
		action.run();
		ExplainSqlResultPOSTGRES result = action.getExplainResult();
		// Only the presence of a result is checked here; its content is judged through the views
		// below.
		assertNotNull(result.getResult());

		// Saving a shown plan text view gives its text.
		Shell shell = new Shell(Display.getDefault());
		try {
			ExplainSqlTextView sqlTextView = new ExplainSqlTextView(shell, SWT.NONE);
			sqlTextView.receive(action, result);
			assertEquals(Collections.singletonMap("", sqlTextView.getSqlText()), sqlTextView.getSaveData());
			ExplainStatisticsTreeTextCompositePOSTGRES treeTextView = new ExplainStatisticsTreeTextCompositePOSTGRES(shell, SWT.NONE);
			treeTextView.receive(action, result);
			assertEquals(Collections.singletonMap("", treeTextView.getTreeText()), treeTextView.getSaveData());
		} finally {
			shell.dispose();
		}
	}

	/** A PLAN_TABLE row of a Tibero explain (no Tibero server here). */
	private static Map planRow(int id, Integer parentId, int depth, int order, String operation) {
		// A LinkedHashMap keeps the columns in insertion order. Numbers are stored as BigDecimal,
		// the type JDBC gives for NUMERIC and DECIMAL values, and a null PARENT_ID marks the root
		// row.
		Map row = new LinkedHashMap();
		row.put("STATEMENT_ID", "S1");
		row.put("ORD", BigDecimal.valueOf(order));
		row.put("OPERATION", operation);
		row.put("ID", BigDecimal.valueOf(id));
		row.put("PARENT_ID", parentId != null ? BigDecimal.valueOf(parentId.intValue()) : null);
		row.put("DEPTH", BigDecimal.valueOf(depth));
		return row;
	}

	/**
	 * Builds a two-row plan: root id 0 with no parent at depth 1, and child id 1 under it at depth
	 * 2, with ORD reversed (2, then 1). The tree view's save data must then be its single
	 * GridTreeViewer, holding at least one item.
	 */
	@Test
	void tiberoPlanTreeIsOfferedForSaving() throws Exception {
		TestPlatform.start();
		SqlResult plan = new SqlResult();
		plan.setData(Arrays.asList(planRow(0, null, 1, 2, "SELECT STATEMENT"), planRow(1, 0, 2, 1, "TABLE ACCESS")));
		ExplainSqlResultTIBERO result = new ExplainSqlResultTIBERO();
		// The statement id matches the "S1" that planRow writes into every row's STATEMENT_ID.
		result.setStatementId("S1");
		result.setResult(plan);

		// Saving a shown plan tree gives its tree viewer.
		Shell shell = new Shell(Display.getDefault());
		try {
			TIBEROExplainStatisticsTreeComposite treeView = new TIBEROExplainStatisticsTreeComposite(shell, SWT.NONE);
			// The new Tibero action only identifies the sender; it is never run.
			treeView.receive(new ExplainSqlActionTIBERO(), result);
			Map saveData = treeView.getSaveData();
			assertEquals(1, saveData.size());
			assertTrue(saveData.get("") instanceof GridTreeViewer, String.valueOf(saveData));
			// Only a non-empty tree is required, not an exact item count.
			assertTrue(((GridTreeViewer) saveData.get("")).getGrid().getItemCount() > 0);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Explains a join of two temporary tables with analyze. The plan must have exactly one row per
	 * table, under the aliases i and t, each with an actual row count of 2.
	 */
	@Test
	void mariadbPlanShowsOneRowPerTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.mariadb();
		execute(connInfo, "ExplainSqlActionTest", "create temporary table explain_item (id int primary key, name varchar(20))",
				"create temporary table explain_tag (item_id int, tag varchar(20))",
				"insert into explain_item values (1, 'one'), (2, 'two')", "insert into explain_tag values (1, 'a'), (2, 'b')");

		ExplainSqlActionMARIADB action = new ExplainSqlActionMARIADB();
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setConnId("ExplainSqlActionTest");
		action.setDynamic(true);
		// The MariaDB action turns on analyze through setUseAnalyze, not through setAnalyze as the
		// PostgreSQL action does.
		action.setUseAnalyze(true);
		action.setExplainSQL("select i.name, t.tag from explain_item i join explain_tag t on t.item_id = i.id");
		action.run();

		ExplainSqlResultMARIADB result = action.getExplainResult();
		assertNotNull(result);
		assertTrue(action.isAddResult());
		ExplainStatisticsTableModelMARIADB table = new ExplainStatisticsTableModelMARIADB(true, false);
		table.setData(result);
		List<Map> rows = (List<Map>) table.getData();
		assertEquals(2, rows.size());
		// The aliases are sorted so the check does not depend on the order in which the plan lists
		// the joined tables.
		List<String> tables = Arrays.asList(text(rows, "TABLE").split("\n"));
		Collections.sort(tables);
		assertEquals(Arrays.asList("i", "t"), tables);
		// ANALYZE ran the statement: the real row counts are there (the server gives "2.00" for each table).
		assertEquals("2\n2\n", text(rows, "R_ROWS"));

		// The explain result view keeps the run in its model and shows the plan text.
		Shell shell = new Shell(Display.getDefault());
		try {
			ExplainResultCompositeMARIADB view = new ExplainResultCompositeMARIADB(shell, SWT.NONE);
			view.receive(action, result);
			// The view must keep the very result object it received, not a copy, in a MariaDB
			// result model.
			assertTrue(view.getModel() instanceof ExplainResultModelMARIADB);
			assertSame(result, view.getModel().getResult());
			// The plan text must name the second table of the join, not only the first.
			assertTrue(view.getTreeText().contains("explain_tag"), view.getTreeText());
		} finally {
			shell.dispose();
		}
	}
}
