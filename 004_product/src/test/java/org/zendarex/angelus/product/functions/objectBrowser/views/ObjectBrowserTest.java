/*
 * Opens the object browser in a shell against PostgreSQL or MariaDB test tables and drives it as a
 * user would: opening the Table item, selecting rows, right-clicking or double-clicking them,
 * filtering and paging. Each test creates its tables first, then waits for the asynchronous list
 * or page to fill. In finally, each test lets pending UI work settle before disposing the shell.
 * The paging test also changes the global catalog fetch count and restores the old value in
 * finally.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.detail.DetailObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * The object browser of a connection lists the tables of the database when the
 * "Table" item of its menu tree is opened, and the popup "Show Data" of a listed table opens a page
 * with the table's rows.
 */
class ObjectBrowserTest {

	/**
	 * Returns the first listed row whose value at columnIndex equals value, or null when none
	 * does. value must not be null, because equals is called on it.
	 */
	private static List<Object> rowOf(DSNatTable table, int columnIndex, Object value) {
		for (Object row : table.getTransformedList()) {
			if (value.equals(((List) row).get(columnIndex))) {
				return (List<Object>) row;
			}
		}
		return null;
	}

	@Test
	void tableMenuListsTheTablesOfTheDatabase() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_browse_item", "CREATE TABLE ob_browse_item (id integer)");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
			ObjectBrowserComposite page = ObjectBrowserTestSupport.browse(browser, "Table");

			DSNatTable table = (DSNatTable) page.getViewer();
			List<String> columns = table.getColumnList();
			// Column 0 holds the schema and column 1 the table name; rowOf calls in all these
			// tests search column 1.
			assertEquals("TABLE_SCHEMA", columns.get(0));
			assertEquals("TABLE_NAME", columns.get(1));
			List<Object> row = rowOf(table, 1, "ob_browse_item");
			assertNotNull(row, "listed: " + table.getTransformedList());
			assertEquals("public", row.get(0));
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	@Test
	void showDataOpensThePageOfTheTableRows() throws Exception {
		ConnectionInfo connInfo = TestConnections.mariadb();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_show_item",
				"CREATE TABLE ob_show_item (id integer, name varchar(20))", "INSERT INTO ob_show_item VALUES (1, 'one'), (2, 'two')");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
			ObjectBrowserComposite page = ObjectBrowserTestSupport.browse(browser, "Table");
			DSNatTable table = (DSNatTable) page.getViewer();
			// indexOf gives -1 when rowOf found nothing, and the next assertion catches that.
			int rowIndex = table.getTransformedList().indexOf(rowOf(table, 1, "ob_show_item"));
			assertTrue(rowIndex >= 0, "listed: " + table.getTransformedList());

			// Select the table's row and open the popup menu on it (right mouse button).
			table.fireCellSelectionEvent(2, rowIndex + 1, true);
			// The cell at column position 2 and row position rowIndex + 1 gives the bounds. The
			// mouse event is placed two pixels inside it, so it hits the selected row.
			Rectangle cell = table.getNatTable().getBoundsByPosition(2, rowIndex + 1);
			Event up = new Event();
			// Button 3 is the right mouse button. The grid's popup menu is read after this
			// MouseUp.
			up.button = 3;
			up.x = cell.x + 2;
			up.y = cell.y + 2;
			table.getNatTable().notifyListeners(SWT.MouseUp, up);
			Menu menu = table.getNatTable().getMenu();
			MenuItem showData = null;
			for (MenuItem item : menu.getItems()) {
				if (item.getText().equals("Show Data")) showData = item;
			}
			assertNotNull(showData, "popup items: " + menu);
			menu.setVisible(false);
			showData.notifyListeners(SWT.Selection, new Event());

			ShowDataComposite data = ObjectBrowserTestSupport.waitFor(browser, ShowDataComposite.class);
			DSNatTable rows = (DSNatTable) data.getViewer();
			assertEquals(Arrays.asList("id", "name"), rows.getColumnList());
			// Rows come back as lists in table order, with ids as Integer and names as String, as
			// the expected lists show.
			assertEquals(Arrays.asList(Arrays.asList(1, "one"), Arrays.asList(2, "two")), rows.getTransformedList());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/** Paging: with the catalog fetch count option, Next appends the following rows once each. */
	@Test
	void nextAppendsTheFollowingPage() throws Exception {
		ConnectionInfo connInfo = TestConnections.mariadb();
		for (int i = 1; i <= 5; i++) {
			ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_page_" + i, "CREATE TABLE ob_page_" + i + " (id integer)");
		}
		// The previous option value is kept so that finally can restore it, because this option is
		// global and other tests see it too.
		Object fetchCount = OptionsInstance.getInstance().getStyle("KEY_CATALOG_FETCH_CNT");
		// With a fetch count of 2, each fetch brings two rows. The five tables therefore span
		// three pages, and the test checks the first two.
		OptionsInstance.getInstance().putStyle("KEY_CATALOG_FETCH_CNT", "2");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
			ObjectBrowserComposite page = ObjectBrowserTestSupport.browse(browser, "Table");
			DSNatTable table = (DSNatTable) page.getViewer();
			// Only the five tables made above: the TABLE_NAME filter (a prefix), then Go.
			Control[] nameParam = ObjectBrowserTestSupport.filterParam(page.getFilterComposite(), "TABLE_NAME ").getParent().getChildren();
			((Text) nameParam[nameParam.length - 1]).setText("ob_page_");
			page.getFilterComposite().getGoBtn().notifyListeners(SWT.MouseUp, new Event());
			// The wait checks both the size and a known name, because the unfiltered first page
			// also has two rows and would pass a size check alone.
			ObjectBrowserTestSupport.waitUntil(() -> table.getTransformedList().size() == 2 && rowOf(table, 1, "ob_page_1") != null);
			ObjectBrowserTestSupport.settle();
			// Copied so the later comparison is against the first page as it was, even if the grid
			// changes its list in place.
			List<Object> first = new ArrayList<Object>(table.getTransformedList());
			assertEquals(2, first.size());
			Button next = page.getFilterComposite().getNextBtn();
			assertTrue(next.getEnabled());

			next.notifyListeners(SWT.MouseUp, new Event());
			ObjectBrowserTestSupport.waitUntil(() -> table.getTransformedList().size() > 2);
			ObjectBrowserTestSupport.settle();

			List<Object> rows = table.getTransformedList();
			// Two pages of two rows each. The first page stays in front, the set size of 4 shows
			// no row repeats, and the prefix check shows the filter still holds for the appended
			// page.
			assertEquals(4, rows.size(), rows.toString());
			assertEquals(first, rows.subList(0, 2));
			assertEquals(4, new HashSet<Object>(rows).size(), rows.toString());
			for (Object row : rows) {
				assertTrue(((List) row).get(1).toString().startsWith("ob_page_"), rows.toString());
			}
		} finally {
			OptionsInstance.getInstance().putStyle("KEY_CATALOG_FETCH_CNT", fetchCount);
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/** Double-clicking a listed table fills the detail tabs under the list (its columns). */
	@Test
	void doubleClickShowsTheColumnsOfTheTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.mariadb();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_detail_item", "CREATE TABLE ob_detail_item (id integer, name varchar(20))");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
			ObjectBrowserComposite page = ObjectBrowserTestSupport.browse(browser, "Table");
			DSNatTable table = (DSNatTable) page.getViewer();
			int rowIndex = table.getTransformedList().indexOf(rowOf(table, 1, "ob_detail_item"));
			// The row is selected first. A left-button double-click then goes to a point inside
			// its cell at the same position.
			table.fireCellSelectionEvent(2, rowIndex + 1, true);
			Rectangle cell = table.getNatTable().getBoundsByPosition(2, rowIndex + 1);
			Event click = new Event();
			click.button = 1;
			click.x = cell.x + 2;
			click.y = cell.y + 2;
			table.getNatTable().notifyListeners(SWT.MouseDoubleClick, click);

			// The first DetailObjectComposite under the page is expected to be the Columns tab.
			DetailObjectComposite columnsTab = ObjectBrowserTestSupport.find(page, DetailObjectComposite.class);
			assertEquals("Columns", columnsTab.getDetail().getName());
			DSNatTable columns = ObjectBrowserTestSupport.find(columnsTab, DSNatTable.class);
			// The columns load after the double-click, so the test waits until both columns of the
			// table are listed.
			ObjectBrowserTestSupport.waitUntil(() -> columns.getTransformedList().size() == 2);
			List<Object> names = new ArrayList<Object>();
			// COLUMN_NAME is looked up by name, not position, because only that column of the
			// detail grid is checked.
			int nameIndex = columns.getColumnList().indexOf("COLUMN_NAME");
			for (Object row : columns.getTransformedList()) {
				names.add(((List) row).get(nameIndex));
			}
			assertEquals(Arrays.asList("id", "name"), names, columns.getColumnList().toString());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/** The detail grids (no row numbers, no columns before a table is chosen) paint without error. */
	@Test
	void emptyDetailGridPaints() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
			ObjectBrowserComposite page = ObjectBrowserTestSupport.browse(browser, "Table");
			// No table has been chosen, so the detail grid has no columns; that is the case
			// painted here.
			DSNatTable columns = ObjectBrowserTestSupport.find(ObjectBrowserTestSupport.find(page, DetailObjectComposite.class), DSNatTable.class);
			assertTrue(columns.getColumnList().isEmpty());
			NatTable natTable = columns.getNatTable();
			Rectangle area = natTable.getClientArea();
			// Math.max keeps the image at least 1 by 1, because SWT rejects an Image of zero width
			// or height, and the client area of an unshown grid may be empty.
			Image image = new Image(shell.getDisplay(), Math.max(area.width, 1), Math.max(area.height, 1));
			GC gc = new GC(image);
			try {
				// as NatTable paints, less its own painter, which logs the error and goes on
				natTable.getLayer().getLayerPainter().paintLayer(natTable, gc, 0, 0, area, natTable.getConfigRegistry());
			} finally {
				// The GC is disposed before the image it draws on.
				gc.dispose();
				image.dispose();
			}
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}
}
