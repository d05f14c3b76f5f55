package org.zendarex.angelus.product.functions.sqlIterator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;

/**
 * The SQL Iterator tab of a connection runs a SELECT three times, one second apart, and
 * its result grid lists each run (newest first) with the value and its change from the run
 * before. PostgreSQL and MariaDB on 127.0.0.1 (see TestConnections).
 */
class SQLIteratorJobTest {

	private static final List<String> THREE_RUNS = List.of("Result(3)|42|△0", "Result(2)|42|△0", "Result(1)|42|△-");

	static List<String> runThreeTimes(ConnectionInfo info, String sql) throws Exception {
		return runThreeTimes(info, null, sql);
	}

	static List<String> runThreeTimes(ConnectionInfo info, String schema, String sql) throws Exception {
		return runThreeTimes(info, schema, sql, null, 3);
	}

	/** The SQL Iterator on the shell, as ConnectionView opens it for the connection. */
	static SQLIterator openIterator(Shell shell, ConnectionInfo info) {
		HostWindow.install(shell);
		SQLIterator iterator = new SQLIterator(shell, SWT.BORDER);
		iterator.setPropertyChangeDelegator(new PropertyChangeSupport(iterator));
		iterator.setConnInfo(info);
		return iterator;
	}

	/**
	 * With a schema, it is first chosen in the iterator's schema box; with a fetch count, it is typed in the fetch box.
	 * Waits for the given number of rows.
	 */
	static List<String> runThreeTimes(ConnectionInfo info, String schema, String sql, String fetch, int rowCount)
			throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			SQLIterator iterator = openIterator(shell, info);
			iterator.getModel().setLoopCount(3);
			iterator.getModel().setLoopInterval(1);
			if (schema != null) {
				// the schema box gets its list twice (setConnInfo and init); then the user picks the schema there
				Combo box = ObjectBrowserTestSupport.find(shell, Combo.class);
				long listed = System.currentTimeMillis() + 2000;
				ObjectBrowserTestSupport.waitUntil(() -> box.indexOf(schema) >= 0 && System.currentTimeMillis() >= listed);
				box.select(box.indexOf(schema));
				box.notifyListeners(SWT.Selection, new Event());
				// applied on a worker thread; the iterator schema is saved once the connection has it
				ObjectBrowserTestSupport.waitUntil(() -> schema.equals(((ConnectionInfoPOSTGRES) info).getSQLIteratorSchema()));
			}
			SQLIteratorComposite tab = iterator.addTab("answer", sql, null, null, null, false);
			if (fetch != null)
				ObjectBrowserTestSupport.find(tab.getInputComposite(), Combo.class).setText(fetch);
			tab.sqlRun();

			List<String> rows = new ArrayList<String>();
			long end = System.currentTimeMillis() + 30000;
			while (rows.size() < rowCount && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch())
					Thread.sleep(20);
				rows = rows(tab.getResultComposite());
			}
			// the run stops itself after the third result; let its last screen updates through
			long quiet = System.currentTimeMillis() + 1500;
			while ((System.currentTimeMillis() < quiet || !tab.isStop()) && System.currentTimeMillis() < end + 5000)
				if (!display.readAndDispatch())
					Thread.sleep(20);
			return rows;
		} finally {
			shell.dispose();
		}
	}

	/** Each grid row as "run|value|change". */
	static List<String> rows(Control control) {
		List<String> rows = new ArrayList<String>();
		if (control instanceof Grid) {
			Grid grid = (Grid) control;
			for (int i = 0; i < grid.getItemCount(); i++)
				rows.add(grid.getItem(i).getText(0) + "|" + grid.getItem(i).getText(3) + "|" + grid.getItem(i).getText(4));
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				rows.addAll(rows(child));
		}
		return rows;
	}

	@Test
	void iteratesSelectOnPostgres() throws Exception {
		assertEquals(THREE_RUNS, runThreeTimes(TestConnections.postgres(), "select 40 + 2 as answer"));
	}

	@Test
	void iteratesSelectOnMariaDB() throws Exception {
		assertEquals(THREE_RUNS, runThreeTimes(TestConnections.mariadb(), "select 40 + 2 as answer"));
	}

	@Test
	void selectFindsATableOfPublicOnANewPostgresConnection() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(info, "DROP TABLE IF EXISTS public.iterate_answer", "CREATE TABLE public.iterate_answer (answer integer)",
				"INSERT INTO public.iterate_answer VALUES (42)");
		assertEquals(THREE_RUNS, runThreeTimes(info, "select answer from iterate_answer"));
	}

	@Test
	void schemaChosenInTheIteratorSwitchesItsRunsOnPostgres() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(info, "DROP SCHEMA IF EXISTS other_schema CASCADE", "CREATE SCHEMA other_schema",
				"DROP TABLE IF EXISTS public.schema_answer", "CREATE TABLE public.schema_answer (answer integer)",
				"INSERT INTO public.schema_answer VALUES (7)", "CREATE TABLE other_schema.schema_answer (answer integer)",
				"INSERT INTO other_schema.schema_answer VALUES (42)");
		assertEquals(THREE_RUNS, runThreeTimes(info, "other_schema", "select answer from schema_answer"));
	}

	/** A run that returns more rows than the run before still lists all its rows (1, then 2, then 3 rows). */
	@Test
	void runsReturningMoreRowsAreAllListedOnPostgres() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(info, "DROP SEQUENCE IF EXISTS iterate_grow", "CREATE SEQUENCE iterate_grow");
		// the user lets up to 5 rows be fetched (the fetch box starts at 1)
		List<String> shown = new ArrayList<String>();
		for (String row : runThreeTimes(info, null,
				"select generate_series(1, cast(nextval('iterate_grow') as integer)) as n", "5", 6))
			shown.add(row.substring(0, row.lastIndexOf('|')));
		assertEquals(List.of("Result(3)|1", "Result(3)|2", "Result(3)|3", "Result(2)|1", "Result(2)|2", "Result(1)|1"), shown);
	}

	/** A tab opened with a text (a file, say) is not dirty: that text is its baseline. */
	@Test
	void tabOpenedWithTextIsNotDirty() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		Shell shell = new Shell(Display.getDefault());
		try {
			SQLIterator iterator = openIterator(shell, info);
			assertFalse(iterator.addTab("file", "select 1", null, null, null, false).isDirty());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/** A file opened while the selected tab is empty goes into that tab, and no error is shown. */
	@Test
	void fileOpensIntoTheEmptySelectedTab() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		File file = Files.createTempFile("iterate", ".sql").toFile();
		Files.writeString(file.toPath(), "select 42 as answer");
		Shell shell = new Shell(Display.getDefault());
		try {
			SQLIterator iterator = openIterator(shell, info);
			SQLIteratorComposite tab = iterator.addTab();
			iterator.openFile(List.of(file.getPath()));
			long end = System.currentTimeMillis() + 3000;
			List<String> errors = ObjectBrowserTestSupport.waitClosingMessages(() -> System.currentTimeMillis() > end);
			assertEquals(List.of(), errors);
			assertEquals("select 42 as answer", tab.getText());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			file.delete();
		}
	}

	/** Close on the tab menu first hands the tab to tabCloseAutoSave, which drops its dirty marker; then the tab is disposed. */
	@Test
	void tabMenuCloseReleasesTheTab() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		Shell shell = new Shell(Display.getDefault());
		try {
			SQLIterator iterator = openIterator(shell, info);
			SQLIteratorComposite tab = iterator.addTab("answer", "select 42", null, null, null, false);
			CTabItem item = ((CTabFolder) tab.getParent()).getSelection();
			item.setText("*answer");
			iterator.tabCloseAutoSave(item);
			assertEquals("answer", item.getText());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/** A '?' value stored for the connection comes back in the parameter grid with the type chosen for it. */
	@Test
	void parameterGridKeepsTheStoredTypeOnPostgres() throws Exception {
		ConnectionInfo info = TestConnections.postgres();
		List<ParamMarkInfo> stored = PluginInstance.getInstance().getParamMarkList(info.getConnectionKey());
		if (stored == null) {
			stored = new ArrayList<ParamMarkInfo>();
			PluginInstance.getInstance().putParamMarkList(info.getConnectionKey(), stored);
		}
		List<ParamMarkInfo> saved = new ArrayList<ParamMarkInfo>(stored);
		ParamMarkInfo typed = new ParamMarkInfo("?", Types.INTEGER);
		typed.setParamMarkValue("41");
		stored.clear();
		stored.add(typed);
		Shell shell = new Shell(Display.getDefault());
		try {
			SQLIterator iterator = openIterator(shell, info);
			SQLIteratorComposite tab = iterator.addTab("param", "select ? + 1 as answer", null, null, null, false);
			// the first run only opens the parameter grid, filled from the stored values
			tab.sqlRun();
			List<ParamMarkInfo> shown = tab.getInputComposite().getParamMarkInfoList();
			assertEquals("41", shown.get(0).getParamMarkValue());
			assertEquals(Integer.valueOf(Types.INTEGER), shown.get(0).getParamMarkType());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			stored.clear();
			stored.addAll(saved);
		}
	}
}
