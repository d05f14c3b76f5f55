package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.ProductRuntime;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.result.SqlResultPanel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;

/**
 * SQL typed in the workspace editor runs on the workspace connection and comes back as the
 * rows of the result grid, as SqlExecuteAction sets up one SqlRunAction per statement.
 */
class SqlRunActionTest {

	private static SqlRunAction run(ConnectionInfo connInfo, String text, int index, int fetchSize) {
		return run(connInfo, "SqlRunActionTest", text, index, fetchSize);
	}

	private static SqlRunAction run(ConnectionInfo connInfo, String connId, String text, int index, int fetchSize) {
		SQLString sqlString = new SQLReconstruct(text, ";").getSql(index);
		SqlRunAction action = new SqlRunAction();
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setConnId(connId);
		action.setSqlType(sqlString.getSqlType());
		action.setSqlSubType(sqlString.getSqlSubType());
		action.setSql(sqlString.getSql());
		action.setTotSQLCnt(1);
		action.setFetchSize(fetchSize);
		action.setEnableNextFetch(fetchSize == 0);
		action.run();
		return action;
	}

	@Test
	void selectShowsItsRowsInTheResultGrid() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		SqlRunAction action = run(connInfo, "select id, name from (values (2, 'two'), (1, 'one')) as t(id, name) order by id;", 0, 0);

		IResultSetSqlResult result = action.getResult();
		assertFalse(action.isException());
		assertTrue(action.isAddResult());
		assertEquals(Arrays.asList("id", "name"), result.getColumns());
		List rows = result.getRows();
		assertEquals(2, rows.size());
		assertEquals(Arrays.asList(Integer.valueOf(1), "one"), rows.get(0));
		assertEquals(Arrays.asList(Integer.valueOf(2), "two"), rows.get(1));

		// The result tab the workspace opens for it (needs a display).
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new GridLayout());
			shell.setSize(800, 400);
			RunnerResultSubComposite view = new RunnerResultSubComposite(shell, SWT.NONE);
			view.receive(action, result);
			shell.layout(true, true);
			NatTable grid = find(shell);
			assertEquals("id|name|1|one|2|two|", cells(grid));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void selectFindsATableOfPublicOnANewPostgresWorkspace() throws Exception {
		ProductRuntime.call(SelectOfPublic.class);
	}

	/** In the runtime: the workspace listens to the resources workspace. */
	public static class SelectOfPublic implements Callable<Void> {
		public Void call() throws Exception {
			ConnectionInfo connInfo = TestConnections.postgres();
			ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS public.run_answer", "CREATE TABLE public.run_answer (answer integer)",
					"INSERT INTO public.run_answer VALUES (42)");
			Shell shell = new Shell(Display.getDefault());
			try {
				HostWindow.install(shell);
				SQLWorkspace workspace = new SQLWorkspace(shell, SWT.BORDER);
				workspace.setPropertyChangeDelegator(new PropertyChangeSupport(workspace));
				workspace.setConnInfo(connInfo);
				SqlRunAction action = run(connInfo, workspace.getModel().getActivatedConnId(), "select answer from run_answer;", 0, 0);
				assertFalse(action.isException());
				assertEquals(Arrays.asList(Arrays.asList(Integer.valueOf(42))), action.getResult().getRows());
			} finally {
				ObjectBrowserTestSupport.settle();
				shell.dispose();
			}
			return null;
		}
	}

	/**
	 * The result panel of a select shows 100 rows; scrolled to the bottom it reads 100 more, and
	 * asked for all rows it then reads every row left.
	 */
	@Test
	void resultPanelFetchesTheNextPageThenAllRows() throws Exception {
		assertEquals(Arrays.asList(100, 200, 350), fetchPageThenAll());
	}

	/** The same in the Nebula grid table mode (-1), where the panel shows its rows in a NatTable too. */
	@Test
	void resultPanelFetchesInTheGridTableMode() throws Exception {
		int tableMode = ThemeManager.getInstance().getTableMode();
		ThemeManager.getInstance().setTableMode(-1);
		try {
			assertEquals(Arrays.asList(100, 200, 350), fetchPageThenAll());
		} finally {
			ThemeManager.getInstance().setTableMode(tableMode);
		}
	}

	/** The rows the panel's table shows after the select, after the next page and after all rows. */
	private static List<Integer> fetchPageThenAll() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			shell.setLayout(new GridLayout());
			shell.setSize(800, 400);
			SqlRunAction action = run(connInfo, "select n from generate_series(1, 350) as n;", 0, 0);
			SqlResultPanel panel = new SqlResultPanel(shell, SWT.NONE);
			panel.receive(action, action.getResult());
			DSNatTable grid = (DSNatTable) find(shell).getParent();
			List<Integer> shown = new ArrayList<Integer>();
			shown.add(shown(grid, 100));
			panel.fetchNext(false);
			shown.add(shown(grid, 200));
			panel.fetchNext(true);
			shown.add(shown(grid, 350));
			return shown;
		} finally {
			shell.dispose();
		}
	}

	/** Runs the display until the table shows that many rows (10 s at most); the rows it shows. */
	private static int shown(DSNatTable grid, int rows) throws InterruptedException {
		Display display = grid.getDisplay();
		long end = System.currentTimeMillis() + 10000;
		while (grid.getTransformedList().size() < rows && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) Thread.sleep(10);
		}
		while (display.readAndDispatch());
		return grid.getTransformedList().size();
	}

	/**
	 * An iBatis statement whose property is only tested by a dynamic element runs in a new SQL tab,
	 * where no parameter value was entered, and its rows come back to the editor.
	 */
	@Test
	void iBatisStatementWithoutInlineParametersRuns() throws Exception {
		List<Object> received = execute("<select id=\"answer\">select 42 as answer <isNotNull property=\"none\">where 1 = 0</isNotNull></select>");
		assertEquals(1, received.size());
		assertEquals(Arrays.asList(Arrays.asList(Integer.valueOf(42))), ((IResultSetSqlResult) received.get(0)).getRows());
	}

	/** Runs the script as the editor's run button does, with no parameter entered; the results the editor receives. */
	private static List<Object> execute(String script) throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			final List<Object> received = new ArrayList<Object>();
			SqlExecuteAction execute = new SqlExecuteAction(0);
			execute.setConnectionKey(connInfo.getConnectionKey());
			execute.setConnId("SqlRunActionTest");
			execute.setReconstruct(new SQLReconstruct(script, ";"));
			execute.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object result) {
					received.add(result);
				}
			});
			execute.run();
			// an error dialog of a failed run is closed after 10 s, so the test ends
			Runnable close = () -> {
				for (Shell open : shell.getDisplay().getShells()) if (open != shell) open.dispose();
			};
			shell.getDisplay().timerExec(10000, close);
			long end = System.currentTimeMillis() + 10000;
			while (received.isEmpty() && System.currentTimeMillis() < end) {
				if (!shell.getDisplay().readAndDispatch()) Thread.sleep(10);
			}
			shell.getDisplay().timerExec(-1, close);
			return received;
		} finally {
			shell.dispose();
		}
	}

	private static NatTable find(Composite parent) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof NatTable) return (NatTable) children[i];
			if (children[i] instanceof Composite) {
				NatTable found = find((Composite) children[i]);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts of the header and body cells, row by row (the row number column left out). */
	private static String cells(NatTable grid) {
		StringBuffer sb = new StringBuffer();
		for (int row = 0; row < grid.getRowCount(); row++) {
			for (int col = 1; col < grid.getColumnCount(); col++) {
				sb.append(grid.getDataValueByPosition(col, row)).append("|");
			}
		}
		return sb.toString();
	}

	@Test
	void updateGivesTheRowCountAndAnErrorComesBackInTheResult() throws Exception {
		ConnectionInfo connInfo = TestConnections.mariadb();
		String script = "create temporary table run_test (id int);\ninsert into run_test values (1), (2), (3);\nselect * from run_test_missing;";
		assertFalse(run(connInfo, script, 0, 0).isException());

		SqlRunAction insert = run(connInfo, script, 1, 0);
		assertEquals(Integer.valueOf(3), insert.getResult().getData());
		assertFalse(insert.isAddResult());

		SqlRunAction missing = run(connInfo, script, 2, 0);
		assertTrue(missing.isException());
		assertTrue(missing.getException().getMessage().contains("run_test_missing"));
	}
}
