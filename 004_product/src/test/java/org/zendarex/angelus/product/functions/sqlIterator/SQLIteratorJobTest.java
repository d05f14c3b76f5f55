package org.zendarex.angelus.product.functions.sqlIterator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.ProductRuntime;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;

/**
 * Job I1: the SQL Iterator tab of a connection runs a SELECT three times, one second apart, and
 * its result grid lists each run (newest first) with the value and its change from the run
 * before. PostgreSQL and MariaDB on 127.0.0.1 (database, user, password "angelus_test").
 */
class SQLIteratorJobTest {

	/** The connection as the connection dialog makes it: info, history entry, registration. */
	static ConnectionInfo connect(int kind, String port) throws Exception {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("KINDOFDB", kind);
		param.put("ALIAS", "iterator" + kind);
		param.put("ADDRESS", "127.0.0.1");
		param.put("PORT", port);
		param.put("DATABASE", "angelus_test");
		param.put("USER", "angelus_test");
		param.put("PASSWORD", "angelus_test");
		Properties prop = new Properties();
		prop.put("user", "angelus_test");
		prop.put("password", "angelus_test");
		prop.put("isSSH", Boolean.FALSE);
		ConnectionInfo info;
		if (kind == 6) {
			info = new ConnectionInfoPOSTGRES("iterator6", "127.0.0.1", port, "angelus_test", prop, true);
			info.setConnectionHistory(new ConnectionHistoryInfoPOSTGRES(param));
		} else {
			info = new ConnectionInfoMARIADB("iterator5", "127.0.0.1", port, "angelus_test", prop, true);
			info.setConnectionHistory(new ConnectionHistoryInfoMARIADB(param));
		}
		PluginInstance.getInstance().putConnectionInfo(info.getConnectionKey(), info);
		return info;
	}

	static List<String> runThreeTimes(ConnectionInfo info) throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			HostWindow.install(shell);
			SQLIterator iterator = new SQLIterator(shell, SWT.BORDER);
			iterator.setPropertyChangeDelegator(new PropertyChangeSupport(iterator));
			iterator.setConnInfo(info);
			iterator.getModel().setLoopCount(3);
			iterator.getModel().setLoopInterval(1);
			SQLIteratorComposite tab = iterator.addTab("answer", "select 40 + 2 as answer", null, null, null, false);
			tab.sqlRun();

			List<String> rows = new ArrayList<String>();
			long end = System.currentTimeMillis() + 30000;
			while (rows.size() < 3 && System.currentTimeMillis() < end) {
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

	public static class Postgres implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return runThreeTimes(connect(6, "5432"));
		}
	}

	public static class MariaDB implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return runThreeTimes(connect(5, "3306"));
		}
	}

	private static final List<String> THREE_RUNS = List.of("Result(3)|42|△0", "Result(2)|42|△0", "Result(1)|42|△-");

	@Test
	void iteratesSelectOnPostgres() throws Exception {
		assertEquals(THREE_RUNS, ProductRuntime.call(Postgres.class));
	}

	@Test
	void iteratesSelectOnMariaDB() throws Exception {
		assertEquals(THREE_RUNS, ProductRuntime.call(MariaDB.class));
	}
}
