package org.zendarex.angelus.product.functions.objectBrowser.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.connections.models.AuthorityColInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterTableapaceTotalDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * Object-browser popup jobs on a listed PostgreSQL table: "General" opens the page of the object
 * with one tab per general item, the first (its data) loaded; "Impact Analysis" lists the
 * objects that depend on the table, a view among them. On z/OS, "Alter Options" of a tablespace
 * puts the loaded settings into its statement.
 */
class ObjectPopupJobsTest {

	/** Lists the tables, then chooses the popup entry on the row of the table. */
	private static ObjectBrowser popup(Shell shell, ConnectionInfo connInfo, String table, String entry) throws Exception {
		ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
		// the entries are catalog rights; the test user has them all
		connInfo.getAuthInfo().setCatalogAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		DSNatTable tables = (DSNatTable) ObjectBrowserTestSupport.browse(browser, "Table").getViewer();
		int rowIndex = -1;
		for (int i = 0; i < tables.getTransformedList().size(); i++) {
			if (table.equals(((List) tables.getTransformedList().get(i)).get(1))) rowIndex = i;
		}
		assertTrue(rowIndex >= 0, "listed: " + tables.getTransformedList());
		tables.fireCellSelectionEvent(2, rowIndex + 1, true);
		Rectangle cell = tables.getNatTable().getBoundsByPosition(2, rowIndex + 1);
		Event up = new Event();
		up.button = 3;
		up.x = cell.x + 2;
		up.y = cell.y + 2;
		tables.getNatTable().notifyListeners(SWT.MouseUp, up);
		Menu menu = tables.getNatTable().getMenu();
		MenuItem found = null;
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(entry)) found = item;
		}
		assertNotNull(found, entry);
		// the import dialog lists schemas and tables on DB2, Oracle, MySQL and MariaDB only
		for (MenuItem item : menu.getItems()) assertTrue(!item.getText().equals("Import"), "no Import on PostgreSQL");
		menu.setVisible(false);
		found.notifyListeners(SWT.Selection, new Event());
		return browser;
	}

	@Test
	void generalShowsTheTabsOfTheTableWithItsData() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_general_item",
				"CREATE TABLE ob_general_item (id integer primary key, name varchar(20))", "INSERT INTO ob_general_item VALUES (1, 'one')");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = popup(shell, connInfo, "ob_general_item", "General");
			GeneralComposite general = ObjectBrowserTestSupport.waitFor(browser, GeneralComposite.class);

			CTabFolder tabs = ObjectBrowserTestSupport.find(general, CTabFolder.class);
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < tabs.getItemCount(); i++) texts.add(tabs.getItem(i).getText());
			assertEquals(Arrays.asList("Data", "Columns", "Indexes", "Constraints", "Triggers"), texts);
			ObjectBrowserTestSupport.waitUntil(() -> tabs.getItem(0).getControl() != null);
			DSNatTable data = ObjectBrowserTestSupport.find(tabs.getItem(0).getControl(), DSNatTable.class);
			assertNotNull(data, "data tab");
			assertEquals(Arrays.asList("id", "name"), data.getColumnList());
			assertEquals(Arrays.asList(Arrays.asList(1, "one")), data.getTransformedList());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_general_item");
		}
	}

	@Test
	void impactAnalysisListsTheViewOnTheTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP VIEW IF EXISTS ob_impact_view", "DROP TABLE IF EXISTS ob_impact_base",
				"CREATE TABLE ob_impact_base (id integer)", "CREATE VIEW ob_impact_view AS SELECT id FROM ob_impact_base");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = popup(shell, connInfo, "ob_impact_base", "Impact Analysis");
			ImpactAnalysisComposite impact = ObjectBrowserTestSupport.waitFor(browser, ImpactAnalysisComposite.class);

			impact.getViewer().expandAll();
			List<String> rows = new ArrayList<String>();
			collect(impact.getViewer().getTree().getItems(), "", rows);
			assertEquals(List.of(" > [TABLE]  public.ob_impact_base", "[TABLE]  public.ob_impact_base > [VIEW]  public.ob_impact_view"), rows);
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			ObjectBrowserTestSupport.execute(connInfo, "DROP VIEW IF EXISTS ob_impact_view", "DROP TABLE IF EXISTS ob_impact_base");
		}
	}

	/**
	 * "Alter Options" of a z/OS tablespace: the loaded settings go into the option fields and the
	 * partition tab; with nothing ticked there is no statement (the dialog asks for an option).
	 */
	@Test
	void alterTablespaceOptionsLoadWithNothingTicked() throws Exception {
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		AlterTableapaceTotalDialog dialog = alterTablespaceOptions(shell);
		try {
			assertNull(dialog.toString());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/**
	 * With the loaded settings of a partition-by-growth tablespace, ticking MAXPARTITIONS puts its
	 * current limit into the statement, not the data set size.
	 */
	@Test
	void alterTablespaceOptionsKeepTheLoadedMaxPartitions() throws Exception {
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		AlterTableapaceTotalDialog dialog = alterTablespaceOptions(shell);
		try {
			Button maxPartitions = checkBox(dialog.getShell(), "MAXPARTITIONS");
			assertNotNull(maxPartitions, "MAXPARTITIONS check box");
			maxPartitions.setSelection(true);
			maxPartitions.notifyListeners(SWT.Selection, new Event());
			assertEquals("ALTER TABLESPACE DB1.TS1 MAXPARTITIONS 256  ", dialog.toString());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/**
	 * Opens the dialog for DB1.TS1, partition 1, as the popup does, and hands it the settings row
	 * that its catalog query gives for a partition-by-growth tablespace (no connection: the test
	 * gives the row itself).
	 */
	private static AlterTableapaceTotalDialog alterTablespaceOptions(Shell shell) throws Exception {
		TestPlatform.start();
		ObjectBrowserTestSupport.window();
		AlterTableapaceTotalDialog dialog = new AlterTableapaceTotalDialog(shell);
		dialog.setConnectionKey("no connection");
		dialog.setDatabaseName("DB1");
		dialog.setTablespaceName("TS1");
		dialog.setPartitionList(Arrays.asList("1"));
		dialog.setBlockOnOpen(false);
		dialog.open();
		LinkedHashMap row = new LinkedHashMap();
		row.put("BPOOL", "BP0");
		row.put("MAXROWS", Integer.valueOf(255));
		row.put("DSSIZE", Integer.valueOf(4194304));
		row.put("MAXPARTITIONS", Integer.valueOf(256));
		row.put("PRIQTY", Integer.valueOf(720));
		SqlResult result = new SqlResult();
		result.setData(Arrays.asList(row));
		dialog.receive(null, result);
		return dialog;
	}

	/** The first check box with that text under the control. */
	private static Button checkBox(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button found = checkBox(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Each tree row as "parent > row". */
	private static void collect(TreeItem[] items, String parent, List<String> rows) {
		for (TreeItem item : items) {
			rows.add(parent + " > " + item.getText());
			collect(item.getItems(), item.getText(), rows);
		}
	}
}
