/*
 * Drives the connection dialog end to end against the local PostgreSQL server. open starts the
 * platform and the test window and shows the dialog non-blocking. fill switches the kind combo to
 * POSTGRES and types into the form's text fields, found by tool tip. connect fires the Connect
 * button, which connects on the UI thread. The success test puts the shared history list back and
 * unregisters and disposes the connection. The failure test closes the error message with a
 * repeating timer and collects its texts.
 */
package org.zendarex.angelus.product.connections.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.nebula.tableCombo.DSTableCombo;

/**
 * Connecting through the connection dialog itself: the user picks POSTGRES, fills in the form and presses
 * Connect; the dialog closes with the connection it opened, registered in the program under its
 * key and recorded in the connection history (the path DatabaseConnectionTest does not take). A
 * connection that fails is reported and the dialog stays open.
 */
class ConnectionDialogConnectTest {

	@Test
	void connectButtonOpensThePostgresConnection() throws Exception {
		TestPlatform.start();
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// A copy of the shared history is taken before connecting and restored in finally, because
		// a successful connect adds an entry.
		List<ConnectionHistory> savedHistory = new ArrayList<ConnectionHistory>(pluginInstance.getConnectionHistoryList());
		Shell shell = new Shell(Display.getDefault());
		ConnectionDialog dialog = open(shell);
		ConnectionInfo connInfo = null;
		try {
			Shell dialogShell = dialog.getShell();
			fill(dialogShell, "dialog pg", "angelus_test");

			connect(dialogShell);

			// A successful connect closes the dialog, so its shell is already disposed when
			// connect returns.
			assertTrue(dialogShell.isDisposed());
			List connected = dialog.getConnectionInfo();
			assertEquals(1, connected.size());
			connInfo = (ConnectionInfo) connected.get(0);
			assertTrue(connInfo instanceof ConnectionInfoPOSTGRES);
			// The very same object is registered in the plugin instance under its connection key.
			assertSame(connInfo, pluginInstance.getConnectionInfo(connInfo.getConnectionKey()));
			assertEquals("dialog pg", connInfo.getConnectionHistory().getAlias());
			assertTrue(pluginInstance.getConnectionHistoryList().contains(connInfo.getConnectionHistory()));
			try (Statement stmt = ((ICatalogConnectionInfo) connInfo).getCatalogConnection().createStatement();
					ResultSet rs = stmt.executeQuery("select current_database(), current_user")) {
				rs.next();
				// Both values are joined so that one assertion shows the database and user the
				// session actually got.
				assertEquals("angelus_test|angelus_test", rs.getString(1) + "|" + rs.getString(2));
			}
		} finally {
			// connInfo stays null if the test fails before reading it, and then there is nothing
			// to unregister.
			if (connInfo != null) {
				pluginInstance.removeConnectionInfo(connInfo.getConnectionKey());
				connInfo.dispose();
			}
			dialog.close();
			shell.dispose();
			// The list is cleared and refilled in place because it is the shared list object held
			// by the plugin instance.
			pluginInstance.getConnectionHistoryList().clear();
			pluginInstance.getConnectionHistoryList().addAll(savedHistory);
		}
	}

	/** A wrong password is reported with the connection's name and the server's answer; the dialog stays open for another try. */
	@Test
	void wrongPasswordIsReportedAndTheDialogStaysOpen() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		ConnectionDialog dialog = open(shell);
		try {
			Shell dialogShell = dialog.getShell();
			fill(dialogShell, "dialog pg refused", "not the password");
			List<String> titles = new ArrayList<String>();
			List<String> texts = new ArrayList<String>();
			Display display = dialogShell.getDisplay();
			// Every 100 ms this scans all shells for one whose data is a MessageDialog. It records
			// the title and every label and text, closes the dialog and schedules itself again.
			Runnable closer = new Runnable() {
				public void run() {
					for (Shell s : display.getShells()) {
						if (s.getData() instanceof MessageDialog) {
							titles.add(s.getText());
							texts(s, texts);
							((MessageDialog) s.getData()).close();
						}
					}
					display.timerExec(100, this);
				}
			};
			display.timerExec(100, closer);
			try {
				connect(dialogShell);
			} finally {
				// A negative delay cancels the timer, so the closer stops once connect has
				// returned or thrown.
				display.timerExec(-1, closer);
			}

			assertEquals(List.of(NLS_Constants.LABEL_Error), titles);
			// The message ends with the connection name label and the alias in parentheses, as
			// built here.
			assertTrue(texts.contains(NLS_Constants.MESSAGE_Not_Create_Connection + " ( " + NLS_Constants.LABEL_CONNECTIONNAME
					+ " : dialog pg refused )"), texts.toString());
			// The server's own error text must be among the shown texts.
			assertTrue(texts.toString().contains("password authentication failed"), texts.toString());
			assertFalse(dialogShell.isDisposed());
			// No connection is handed out after a failed connect.
			assertTrue(dialog.getConnectionInfo().isEmpty());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	private static ConnectionDialog open(Shell shell) throws Exception {
		TestPlatform.start();
		ObjectBrowserTestSupport.window();
		ConnectionDialog dialog = new ConnectionDialog(shell);
		dialog.setCanConnect(true);
		// Without blocking, open returns once the dialog is shown, so the tests drive it on the
		// same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Picks POSTGRES and fills in its form for the local server. */
	private static void fill(Shell dialogShell, String alias, String password) {
		DSTableCombo kinds = find(dialogShell, DSTableCombo.class, null);
		kinds.select(kinds.indexOf("POSTGRES"));
		// select does not notify listeners, so the Selection event is sent to make the dialog
		// switch to the POSTGRES form.
		kinds.notifyListeners(SWT.Selection, new Event());
		ConnectPOSTGRESComposite form = find(dialogShell, ConnectPOSTGRESComposite.class, null);
		// Confirms the form switch happened before any field is typed into.
		assertTrue(form.isVisible());
		type(form, NLS_Constants.LABEL_CONNECTIONNAME, alias);
		type(form, NLS_Constants.CONNECTION_IP_ADDRESS, "127.0.0.1");
		type(form, NLS_Constants.LABEL_PORT, "5432");
		type(form, NLS_Constants.LABEL_DATABASE, "angelus_test");
		type(form, NLS_Constants.LABEL_USER, "angelus_test");
		type(form, NLS_Constants.CONNECTION_Password, password);
	}

	/** The texts a message dialog shows: its message and its details. */
	private static void texts(Control control, List<String> texts) {
		// Labels hold the message and Text fields the details. Composites are walked, and other
		// controls are skipped.
		if (control instanceof Label) {
			texts.add(((Label) control).getText());
		} else if (control instanceof Text) {
			texts.add(((Text) control).getText());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts(child, texts);
			}
		}
	}

	/** Presses Connect (the OK button of the dialog); connecting runs on the UI thread. */
	private static void connect(Shell dialogShell) {
		// The button is matched by its text, which find also accepts for buttons. If no such
		// button exists, the null result throws here.
		find(dialogShell, Button.class, NLS_Constants.LABEL_CONNECTION).notifyListeners(SWT.Selection, new Event());
	}

	private static void type(Composite form, String toolTip, String value) {
		// Throws NullPointerException when no Text has that tool tip, so the test fails at the
		// missing field.
		find(form, Text.class, toolTip).setText(value);
	}

	/** The control of that type with that tool tip (a button: that text), or the first of the type. */
	private static <T extends Control> T find(Control control, Class<T> type, String key) {
		// A null key takes the first control of the type in depth-first order.
		if (type.isInstance(control) && (key == null || key.equals(control.getToolTipText())
				|| (control instanceof Button && key.equals(((Button) control).getText())))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
