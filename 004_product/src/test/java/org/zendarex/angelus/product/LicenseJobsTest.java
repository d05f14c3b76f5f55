/*
 * JUnit tests that drive the licence dialog and the licence checks of the running program. The
 * dialogs are opened on the test thread, so the tests act on them from Runnables queued with
 * Display.timerExec. These Runnables poll every 100 ms for a shell whose getData is the dialog,
 * fire Selection events at buttons found by their label, and reschedule themselves until they are
 * cancelled with timerExec(-1, ...). The catalog test needs a live PostgreSQL connection from
 * TestConnections. It swaps the licence that PluginInstance holds and restores it in finally.
 */
package org.zendarex.angelus.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.dialog.LicenseRegistrationDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.workbench.actions.LicenseRegistrationAction;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;

/**
 * With the program's own temporary licence (the one written at the first start): the
 * licence dialog refuses a serial that is not a licence, the start check lets the user connect
 * without a warning, and the catalog connection is refused once the licence has run out (the
 * server's date compared with the licence's expiry date).
 */
class LicenseJobsTest {

	/** OK with a wrong serial shows the error, keeps the dialog open and leaves the licence file alone. */
	@Test
	void wrongSerialIsRefused() throws Exception {
		TestPlatform.start();
		LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
		File licFile = new File(licInfo.getLicenseFilePath() + licInfo.getLicenseFile());
		// The file's bytes before the attempt, compared at the end to show the refused serial
		// wrote nothing.
		byte[] before = Files.readAllBytes(licFile.toPath());
		String licence = licInfo.getLicenseStr();

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		List<String> messages = new ArrayList<String>();
		// A one-element array, so the anonymous Runnable can store a result that the test reads
		// afterwards.
		boolean[] stillOpen = { false };
		Runnable closeMessages = new Runnable() {
			public void run() {
				// Records the title and label text of every open MessageDialog shell, closes it,
				// then polls again; it keeps running until cancelled.
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof MessageDialog) {
						messages.add(s.getText() + ": " + labels(s));
						((MessageDialog) s.getData()).close();
					}
				}
				display.timerExec(100, this);
			}
		};
		Runnable enterSerial = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof LicenseRegistrationDialog) {
						serialField(s).setText(" 00112233445566778899AABBCCDDEEFF\n");
						// The message watcher is armed before OK is pressed because the error box
						// opens inside that press; it is cancelled once the press returns, and
						// whether the dialog shell survived OK is recorded before Cancel closes
						// it.
						display.timerExec(100, closeMessages);
						press(s, NLS_Constants.BUTTON_OK);
						display.timerExec(-1, closeMessages);
						stillOpen[0] = !s.isDisposed();
						press(s, NLS_Constants.LABEL_CANCEL);
						return;
					}
				}
				// The licence dialog is not open yet, so try again in 100 ms.
				display.timerExec(100, this);
			}
		};
		try {
			// Queued before the dialog opens, because the test thread does not come back here
			// until openLicenseDialog returns.
			display.timerExec(100, enterSerial);
			new LicenseRegistrationAction().openLicenseDialog(shell, licInfo);
		} finally {
			// Removes any run still pending, so no poller outlives the test even when an assertion
			// above fails.
			display.timerExec(-1, enterSerial);
			display.timerExec(-1, closeMessages);
			shell.dispose();
		}
		// Exactly one message is expected, the error box; labels() joins every non-empty label of
		// that box into the text after the title.
		assertEquals(List.of(NLS_Constants.LABEL_Error + ": " + NLS_Constants.DIALOG_LICENSE_APPLY_EXCEPTION), messages);
		assertTrue(stillOpen[0]);
		assertEquals(licence, licInfo.getLicenseStr());
		assertArrayEquals(before, Files.readAllBytes(licFile.toPath()));
	}

	/**
	 * At start and before the connection dialog: the temporary licence runs 30 days from its
	 * first day, so connecting is allowed without a warning (it warns from 5 days ahead); its
	 * expiry day still counts, the day after does not.
	 */
	@Test
	void temporaryLicenceLetsTheUserConnect() throws Exception {
		TestPlatform.start();
		Display display = Display.getDefault();
		List<String> titles = new ArrayList<String>();
		Runnable closeMessages = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof MessageDialog) {
						titles.add(s.getText());
						((MessageDialog) s.getData()).close();
					}
				}
				display.timerExec(100, this);
			}
		};
		// Any message box shown during the check is closed and its title recorded, so the empty
		// list below means the check showed nothing.
		display.timerExec(100, closeMessages);
		try {
			assertTrue(LicenseInfo.isAvailableLicense());
		} finally {
			display.timerExec(-1, closeMessages);
		}
		assertEquals(List.of(), titles);

		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		assertTrue(licInfo.isTemporary());
		assertTrue(licInfo.isCorrectPhase());
		assertEquals(DateUtils.getDateAddDay(licInfo.getApplyDate(), 30), licInfo.getExpireDate());
		assertTrue(licInfo.isCorrectExpireDate(licInfo.getApplyDate()));
		assertTrue(licInfo.isCorrectExpireDate(licInfo.getExpireDate()));
		assertFalse(licInfo.isCorrectExpireDate(DateUtils.getDateAddDay(licInfo.getExpireDate(), 1)));
	}

	/**
	 * Before connecting (ConnectionInfoPOSTGRES.isInExpirationDate): the temporary licence on its
	 * last day still opens the catalog connection; the day after, the connection is closed and
	 * refused with the code's message.
	 */
	@Test
	void catalogConnectionIsRefusedAfterTheExpiryDay() throws Exception {
		// The server's own date from select current_date, as java.sql.Date.toString in yyyy-mm-dd
		// form, is the day the licence copies below are built around.
		ConnectionInfo connInfo = TestConnections.postgres();
		String serverDay;
		try (Statement stmt = ((ICatalogConnectionInfo) connInfo).getCatalogConnection().createStatement();
				ResultSet rs = stmt.executeQuery("select current_date")) {
			rs.next();
			serverDay = rs.getDate(1).toString();
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		LicenseInfo temporary = pluginInstance.getLicenseInfo();
		try {
			pluginInstance.setLicenseInfo(expiringOn(temporary, serverDay));
			assertFalse(((ICatalogConnectionInfo) TestConnections.postgres()).getCatalogConnection().isClosed());

			// Expiry set to the server day minus one, so the server day is the day after expiry
			// and a fresh connection must throw; each swap is followed by a new
			// TestConnections.postgres() call so the check sees the licence just set.
			pluginInstance.setLicenseInfo(expiringOn(temporary, DateUtils.getDateAddDay(serverDay, -1)));
			SQLException refused = assertThrows(SQLException.class, TestConnections::postgres);
			assertEquals(NLS_Constants.EXCEPTION_ConnectionInfoPOSTGRES_0, refused.getMessage());
		} finally {
			pluginInstance.setLicenseInfo(temporary);
			// Parses the temporary licence's own string again so its fields are back to what that
			// string holds.
			temporary.parse(temporary.getLicenseStr());
		}
	}

	/** The temporary licence as it stands when its 30 days end on that day (not written to any file). */
	private static LicenseInfo expiringOn(LicenseInfo temporary, String expireDate) {
		LicenseInfo info = new LicenseInfo();
		// Only the expiry field changes: the old expiry between two '|' separators is replaced,
		// and the assertion shows the replacement matched, since a replace that found nothing
		// would leave the old date.
		info.parse(temporary.getLicenseStr().replace("|" + temporary.getExpireDate() + "|", "|" + expireDate + "|"));
		assertEquals(expireDate, info.getExpireDate());
		return info;
	}

	private static void press(Shell shell, String text) {
		// Selection is fired directly at the button found by its text; if no button has that
		// label, find returns null and this throws NullPointerException.
		find(shell, text).notifyListeners(SWT.Selection, new Event());
	}

	/** the one editable text of the licence dialog */
	private static Text serialField(Control control) {
		// Depth-first search in which the first editable Text wins, so read-only texts of the
		// dialog are passed over.
		if (control instanceof Text && ((Text) control).getEditable()) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text found = serialField(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String labels(Control control) {
		// Joins the text of every non-empty Label in tree order, with no separator.
		StringBuffer sb = new StringBuffer();
		if (control instanceof Label && ((Label) control).getText().length() > 0) {
			sb.append(((Label) control).getText());
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				sb.append(labels(child));
			}
		}
		return sb.toString();
	}

	private static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
