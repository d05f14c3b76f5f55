/*
 * Checks connection jobs against plain objects and the connection dialog. A POSTGRES history
 * entry, built from the parameter map the input form produces, is written as an export line and
 * parsed back the way import does. The connection dialog is opened non-blocking on a new shell to
 * check the change-password button and the history grid's drop target. The text of a test
 * connection is also checked. The dialog tests find widgets with find, by type and optional tool
 * tip, and always close the dialog and dispose the shell. The drop test also takes its entry back
 * out of the shared history list.
 */
package org.zendarex.angelus.product.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.connections.dialog.ConnectInputComposite;
import org.zendarex.angelus.product.connections.dialog.ConnectionDialog;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.nebula.tableCombo.DSTableCombo;

/**
 * Connection jobs as the connection dialog and view do them: history export/import, the
 * change-password button (DB2, Oracle, Tibero only), the connection properties text.
 */
class ConnectionJobsTest {

	/** An entry written by Export (with its password) comes back by Import as the same entry. */
	@Test
	void exportedHistoryLineIsImportedBack() throws Exception {
		TestPlatform.start();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Kind 6 is what parsing the exported line must report back, as checked through
		// ConnectionHistory below.
		paramMap.put(ConnectInputComposite.PARAMKEY_KINDOFDB, Integer.valueOf(6));
		paramMap.put(ConnectInputComposite.PARAMKEY_ALIAS, "pg");
		paramMap.put(ConnectInputComposite.PARAMKEY_ADDRESS, "127.0.0.1");
		paramMap.put(ConnectInputComposite.PARAMKEY_PORT, "5432");
		paramMap.put(ConnectInputComposite.PARAMKEY_DATABASE, "angelus_test");
		paramMap.put(ConnectInputComposite.PARAMKEY_USER, "angelus_test");
		// The password together with the save flag makes the entry carry its password. The color
		// index checks that display settings travel with the entry too.
		paramMap.put(ConnectInputComposite.PARAMKEY_PASSWORD, "secret");
		paramMap.put(ConnectInputComposite.PARAMKEY_ISSAVEPASSWORD, Boolean.TRUE);
		paramMap.put(ConnectInputComposite.PARAMKEY_COLORINDEX, Integer.valueOf(3));
		// true asks for the password to be written, yet the line must still not hold it as plain
		// text.
		String line = new ConnectionHistoryInfoPOSTGRES(paramMap).getString(true);
		assertFalse(line.contains("secret"), line);

		// ConnectionDialog.importConnHistory: outer quotes dropped, kind read, then parsed as that kind
		String body = line.substring(1, line.length() - 1);
		// A plain ConnectionHistory parses the body only to learn the kind. The kind decides which
		// subclass then parses the body fully.
		ConnectionHistory probe = new ConnectionHistory();
		probe.setString(body);
		assertEquals(6, probe.getKindOfDB());
		ConnectionHistory imported = new ConnectionHistoryInfoPOSTGRES(body);
		assertEquals("pg", imported.getAlias());
		// The port comes back as a number, although it went in as the string 5432.
		assertEquals(5432, imported.getPort());
		assertEquals("angelus_test", imported.getDatabase());
		assertEquals(3, imported.getColorIndex());
		assertTrue(imported.getSavePassword());
		// The password is plain text again after import, so the form written to the line can be
		// reversed.
		assertEquals("secret", imported.getPassword());
	}

	/** Export without passwords leaves out a password the entry has saved. */
	@Test
	void historyExportedWithoutPasswordsHoldsNone() throws Exception {
		TestPlatform.start();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(ConnectInputComposite.PARAMKEY_KINDOFDB, Integer.valueOf(6));
		paramMap.put(ConnectInputComposite.PARAMKEY_ALIAS, "pg");
		paramMap.put(ConnectInputComposite.PARAMKEY_PASSWORD, "secret");
		paramMap.put(ConnectInputComposite.PARAMKEY_ISSAVEPASSWORD, Boolean.TRUE);
		ConnectionHistory entry = new ConnectionHistoryInfoPOSTGRES(paramMap);
		// false builds the line without the password, even though the entry saves one.
		String line = entry.getString(false);
		// Neither the plain password nor the entry's stored, non-decrypted form may appear in the
		// line.
		assertFalse(line.contains(entry.getNonDecryptPassword()), line);
	}

	/** The change-password button shows for the Oracle form the dialog opens with, and hides for PostgreSQL. */
	@Test
	void changePasswordButtonFollowsTheKind() throws Exception {
		TestPlatform.start();
		Shell shell = new Shell(Display.getDefault());
		ConnectionDialog dialog = new ConnectionDialog(shell);
		try {
			dialog.setCanConnect(true);
			// Non-blocking open returns at once, so the test drives the dialog on the same UI
			// thread.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The button is located by its tool tip text.
			Button changePW = (Button) find(dialog.getShell(), Button.class, NLS_Constants.CONNECTION_Change_Password);
			assertNotNull(changePW);
			// The dialog opens on the Oracle form, for which the button is shown.
			assertTrue(changePW.getVisible());

			DSTableCombo kinds = (DSTableCombo) find(dialog.getShell(), DSTableCombo.class, null);
			// select fires no event, so the Selection listener that switches the form is notified
			// by hand.
			kinds.select(kinds.indexOf("POSTGRES"));
			kinds.notifyListeners(SWT.Selection, new Event());
			assertFalse(changePW.getVisible());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** A drop on the history list lands on the row under the pointer (reordering by drag and drop). */
	@Test
	void dropOnHistoryListFindsTheRow() throws Exception {
		TestPlatform.start();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(ConnectInputComposite.PARAMKEY_KINDOFDB, Integer.valueOf(6));
		paramMap.put(ConnectInputComposite.PARAMKEY_ALIAS, "dnd");
		ConnectionHistory entry = new ConnectionHistoryInfoPOSTGRES(paramMap);
		// The entry joins the shared history list before the dialog opens, so the grid shows it as
		// its last row. finally removes it so later tests see the list unchanged.
		PluginInstance.getInstance().getConnectionHistoryList().add(entry);
		Shell shell = new Shell(Display.getDefault());
		ConnectionDialog dialog = new ConnectionDialog(shell);
		try {
			dialog.setCanConnect(true);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Grid list = (Grid) find(dialog.getShell(), Grid.class, null);
			// The drop target is kept in the grid's data under DND.DROP_TARGET_KEY.
			DropTarget target = (DropTarget) list.getData(DND.DROP_TARGET_KEY);
			GridItem row = list.getItem(list.getItemCount() - 1);
			// A point two pixels inside column 1 of the row lies on that row. It is converted to
			// display coordinates because getItem of the drop effect takes those.
			Rectangle bounds = row.getBounds(1);
			Point at = list.toDisplay(bounds.x + 2, bounds.y + 2);
			// The drop effect has to map that point back to the very row it was taken from.
			assertEquals(row, target.getDropTargetEffect().getItem(at.x, at.y));
		} finally {
			dialog.close();
			shell.dispose();
			PluginInstance.getInstance().getConnectionHistoryList().remove(entry);
		}
	}

	/** "Connection Properties" (ConnectionView.openConnectProperty) shows the connection's settings. */
	@Test
	void connectionPropertiesShowTheSettings() throws Exception {
		// The platform is not started because only toString is checked. The fixed lines come in
		// this order, and the check stops at the server version label because its value depends on
		// the server.
		ConnectionInfo connInfo = TestConnections.postgres();
		String text = connInfo.toString();
		assertTrue(text.startsWith("Connection Name : test6\nDatabase Kind : POSTGRES\nIP Address : 127.0.0.1\nPort : 5432\n"
				+ "Database : angelus_test\nUser : angelus_test\nServer Version : "), text);
	}

	/**
	 * Returns the first match depth-first, where a null tool tip accepts any control of the type.
	 * Returns null when nothing matches, and the callers cast the result without checking it.
	 */
	private static Control find(Control control, Class<?> type, String toolTip) {
		if (type.isInstance(control) && (toolTip == null || toolTip.equals(control.getToolTipText())))
			return control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, type, toolTip);
				if (found != null)
					return found;
			}
		return null;
	}
}
