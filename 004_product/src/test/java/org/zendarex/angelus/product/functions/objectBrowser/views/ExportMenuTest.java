/*
 * Drives the object browser UI on PostgreSQL. It lists the tables, selects the row of a fresh
 * table, right-clicks it and fires the popup's Export entry. A timer-driven closer polls the open
 * shells until the export dialog shows the table's SELECT, records the dialog's title and closes
 * it. The test waits for that title and checks it names the table, and finally cancels the timer
 * before disposing the shell.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.connections.models.AuthorityColInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.export.view.ExportDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * Export from the menus: the popup of a listed table has "Export", which opens the export dialog
 * on the SELECT of that table (its preview shows the table's rows).
 */
class ExportMenuTest {

	/**
	 * Searches the control tree depth first for a StyledText whose whole text equals the given
	 * string. Other widget kinds are never compared.
	 */
	private static boolean hasText(Control control, String text) {
		if (control instanceof StyledText && text.equals(((StyledText) control).getText())) {
			return true;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (hasText(child, text)) return true;
			}
		}
		return false;
	}

	@Test
	void exportEntryOpensTheExportDialogOfTheTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_export_menu", "CREATE TABLE ob_export_menu (id integer)",
				"INSERT INTO ob_export_menu VALUES (7)");
		Display display = ObjectBrowserTestSupport.display();
		Shell shell = new Shell(display);
		final String[] title = { null };
		// Closes the dialog once its preview has rows (the dialog then shows the previewed SELECT).
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof ExportDialog && hasText(s, "SELECT * FROM public.ob_export_menu")) {
						title[0] = s.getText();
						((ExportDialog) s.getData()).close();
						return;
					}
				}
				// Not found yet, so the closer schedules itself again 100 ms later and keeps
				// polling until the dialog shows the SELECT.
				display.timerExec(100, this);
			}
		};
		try {
			ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
			// Export is an entry of the catalog rights; the test user has them all, as given in the rights table.
			connInfo.getAuthInfo().setCatalogAuth(AuthorityColInfo.BYTE_USABLE_ALL);
			ObjectBrowserComposite page = ObjectBrowserTestSupport.browse(browser, "Table");
			DSNatTable table = (DSNatTable) page.getViewer();
			int rowIndex = -1;
			// The last matching row wins. If the table is not listed, rowIndex stays -1 and the
			// clicks go to row position 0.
			for (int i = 0; i < table.getTransformedList().size(); i++) {
				if ("ob_export_menu".equals(((List) table.getTransformedList().get(i)).get(1))) rowIndex = i;
			}
			table.fireCellSelectionEvent(2, rowIndex + 1, true);
			Rectangle cell = table.getNatTable().getBoundsByPosition(2, rowIndex + 1);
			Event up = new Event();
			up.button = 3;
			up.x = cell.x + 2;
			up.y = cell.y + 2;
			// A right-button MouseUp at a point two pixels inside the cell. The grid's menu is
			// read right after it and must hold the selected row's popup entries.
			table.getNatTable().notifyListeners(SWT.MouseUp, up);
			Menu menu = table.getNatTable().getMenu();
			MenuItem export = null;
			for (MenuItem item : menu.getItems()) {
				if (item.getText().equals("Export")) export = item;
			}
			assertNotNull(export, "popup items of row " + rowIndex);
			menu.setVisible(false);

			// The closer is scheduled before the entry fires. If opening the dialog runs its own
			// event loop on this thread, the timer still runs inside that loop and can close it.
			display.timerExec(100, closer);
			export.notifyListeners(SWT.Selection, new Event());
			ObjectBrowserTestSupport.waitUntil(() -> title[0] != null);

			assertEquals("Export (public.ob_export_menu)", title[0]);
		} finally {
			// A negative delay cancels the closer if it is still pending, so it never fires after
			// the test.
			display.timerExec(-1, closer);
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}
}
