/*
 * Exercises two popup entries of the object browser against a PostgreSQL table that each test
 * makes itself. popup() opens the browser, grants all catalog rights, lists the tables and finds
 * the row with the wanted name. It then right-clicks that row's cell, checks that the entry exists
 * and that there is no Import entry, and fires the entry. Each test then waits for the page the
 * entry opens and checks its widgets. The finally blocks drain the event queue, dispose the shell
 * and drop the objects again.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.connections.models.AuthorityColInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * Object-browser popup jobs on a listed PostgreSQL table: "General" opens the page of the object
 * with one tab per general item, the first (its data) loaded; "Impact Analysis" lists the
 * objects that depend on the table, a view among them.
 */
class ObjectPopupJobsTest {

	/** Lists the tables, then chooses the popup entry on the row of the table. */
	private static ObjectBrowser popup(Shell shell, ConnectionInfo connInfo, String table, String entry) throws Exception {
		// Rights are set after open() and not before, because open() fetches them anew from the
		// connection.
		ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
		// the entries are catalog rights; the test user has them all
		connInfo.getAuthInfo().setCatalogAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		// browse() returns the result page for the "Table" menu item, and its viewer here is a
		// DSNatTable.
		DSNatTable tables = (DSNatTable) ObjectBrowserTestSupport.browse(browser, "Table").getViewer();
		int rowIndex = -1;
		// Column 1 of each listed row holds the table name; the scan keeps the last match and
		// leaves -1 when there is none.
		for (int i = 0; i < tables.getTransformedList().size(); i++) {
			if (table.equals(((List) tables.getTransformedList().get(i)).get(1))) rowIndex = i;
		}
		assertTrue(rowIndex >= 0, "listed: " + tables.getTransformedList());
		// Positions are one past the list index: list row 0 is selected at row position 1, column
		// position 2, and the bounds below use the same position.
		tables.fireCellSelectionEvent(2, rowIndex + 1, true);
		Rectangle cell = tables.getNatTable().getBoundsByPosition(2, rowIndex + 1);
		Event up = new Event();
		// Button 3 is the right button; the mouse-up lands 2 px inside the cell, and the menu is
		// read right after, so the listener must have filled it by then.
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
		// The menu is hidden before its item is fired, as it is when the user clicks the entry.
		menu.setVisible(false);
		found.notifyListeners(SWT.Selection, new Event());
		return browser;
	}

	@Test
	void generalShowsTheTabsOfTheTableWithItsData() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		// Dropping first means a table left over from an earlier failed run does not make the
		// CREATE fail.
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
			// The data tab's control may come later than the tab itself, so the test waits for it
			// (up to 30 s) before searching it.
			ObjectBrowserTestSupport.waitUntil(() -> tabs.getItem(0).getControl() != null);
			DSNatTable data = ObjectBrowserTestSupport.find(tabs.getItem(0).getControl(), DSNatTable.class);
			assertNotNull(data, "data tab");
			assertEquals(Arrays.asList("id", "name"), data.getColumnList());
			// One row, with the integer 1 and the text "one", in column order id, name.
			assertEquals(Arrays.asList(Arrays.asList(1, "one")), data.getTransformedList());
		} finally {
			// Pending work is drained before the shell goes, so no callbacks reach disposed
			// widgets.
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_general_item");
		}
	}

	@Test
	void impactAnalysisListsTheViewOnTheTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		// The view is dropped before the table it selects from, because PostgreSQL refuses to drop
		// the table while the view depends on it.
		ObjectBrowserTestSupport.execute(connInfo, "DROP VIEW IF EXISTS ob_impact_view", "DROP TABLE IF EXISTS ob_impact_base",
				"CREATE TABLE ob_impact_base (id integer)", "CREATE VIEW ob_impact_view AS SELECT id FROM ob_impact_base");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = popup(shell, connInfo, "ob_impact_base", "Impact Analysis");
			ImpactAnalysisComposite impact = ObjectBrowserTestSupport.waitFor(browser, ImpactAnalysisComposite.class);

			impact.getViewer().expandAll();
			List<String> rows = new ArrayList<String>();
			collect(impact.getViewer().getTree().getItems(), "", rows);
			// The root has the parent "", which gives " > [TABLE]  public.ob_impact_base"; its
			// child uses the root's text as the parent.
			assertEquals(List.of(" > [TABLE]  public.ob_impact_base", "[TABLE]  public.ob_impact_base > [VIEW]  public.ob_impact_view"), rows);
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			ObjectBrowserTestSupport.execute(connInfo, "DROP VIEW IF EXISTS ob_impact_view", "DROP TABLE IF EXISTS ob_impact_base");
		}
	}

	/** Each tree row as "parent > row". */
	private static void collect(TreeItem[] items, String parent, List<String> rows) {
		// Depth-first, each row right after its parent; only the parent's own text is prefixed,
		// never the full path.
		for (TreeItem item : items) {
			rows.add(parent + " > " + item.getText());
			collect(item.getItems(), item.getText(), rows);
		}
	}
}
