/*
 * Drives the program's external-interface listener over loopback sockets, writing the same
 * length-prefixed frames a client would. One test runs in the product runtime. It opens a Postgres
 * connection view on a shell, registers it with PluginInstance and starts a second TCPIPListener
 * on a free port. It then sends a catalog request, a runner request and a request for an unknown
 * database, checking each effect on the view or in a message dialog and that the program closes
 * the socket afterwards. The other test sends a wrong auth id to the listener that the started
 * platform opens on the property's port.
 */
package org.zendarex.angelus.product.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.ProductRuntime;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.connections.actions.PostConnectionGetInfoAction;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.listener.services.InterfaceMajorListenerService;
import org.zendarex.angelus.product.listener.services.InterfacePostConnectService;
import org.zendarex.develop.framework.net.listeners.tcpip.TCPIPListener;
import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_COMMON_DATA;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_CATALOG;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_RUNNER;

/**
 * Started with org.zendarex.angelus.listen.port (TestPlatform sets it), the program listens
 * on that loopback port through its own services: a client first sends the connect request with
 * the auth id, gets the program's answer, then one transaction, after which the program closes
 * the connection. A catalog request (300) opens that menu of the Object Browser of the open
 * connection whose address, port and database it names, a runner request (310) runs its SQL in
 * the connection's SQL Workspace, and a request for a database that is not connected tells the
 * user so. A wrong auth id gets the refusal and the end of the connection.
 */
class ExternalInterfaceListenerTest {

	/**
	 * The id that request() sends, lower-cased, in every connect request; the runtime test expects
	 * the listener to accept it.
	 */
	private static final String AUTH_ID = "LISTENER_AUTH_ID_PLACEHOLDER";

	@Test
	void requestsReachTheOpenConnection() throws Exception {
		// The requests run inside the product runtime through ProductRuntime, so the view, options
		// and listener services there are the ones under test.
		ProductRuntime.call(Requests.class);
	}

	/**
	 * In the runtime, where the SQL Workspace keeps its files in the resources workspace. The
	 * program's listener there (its services, as PluginInstance starts them) takes the requests on
	 * a port of its own: the port of the property is held by the listener of the test's own class
	 * loader.
	 */
	public static class Requests implements Callable<Void> {
		public Void call() throws Exception {
			ConnectionInfo postgres = TestConnections.postgres();
			// A freshly created table gives the catalog request a row it must list; it is dropped
			// again in the finally block.
			ObjectBrowserTestSupport.execute(postgres, "DROP TABLE IF EXISTS listener_listed", "CREATE TABLE listener_listed (id integer)");
			PluginInstance pluginInstance = PluginInstance.getInstance();
			// Runs the connection's post-connect action synchronously, so its work is done before
			// the view is built on that connection.
			ThreadDispatcher.sync(new PostConnectionGetInfoAction(postgres.getConnectionKey()), "AuthoritySet");
			OptionsInstance.getInstance();		// made on the UI thread, as at start
			Shell shell = new Shell(Display.getDefault());
			shell.setLayout(new FillLayout());
			shell.setSize(1000, 700);
			HostWindow.install(shell);
			// the program's own window, which show() raises
			pluginInstance.setExecutingMode(PluginInstance.EXECUTING_MODE_PRODUCT);
			// the connection view with the tab area createPartControl makes (the rest of it asks
			// the workbench for the SQL Browser view)
			ConnectionView view = new ConnectionView() {
				{
					// The instance initializer fills the fields that createPartControl would set,
					// so the view has its tab area and connection without a workbench.
					connInfoTabComposite = new ConnectionInfoNewTabComposite(shell, SWT.NONE, SWT.FLAT | SWT.BORDER | SWT.TOP, false);
					connInfo = postgres;
					connectionKey = postgres.getConnectionKey();
				}
			};
			view.init(HostWindow.viewSite(shell));
			// Registering the view under the connection key and the Connection view id is how a
			// request naming this connection finds it; removeView in the finally block undoes it.
			pluginInstance.addView(postgres.getConnectionKey(), "angelus.Connection", view, "1");
			shell.open();
			int port;
			// Binding port 0 on loopback lets the system pick a free port; the probe is closed at
			// once so the listener can bind the same number.
			try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = probe.getLocalPort();
			}
			TCPIPListener listener = new TCPIPListener(port, new InterfacePostConnectService(), new InterfaceMajorListenerService());
			// The listener runs on its own thread and keeps accepting until setEnable(false) in
			// the finally block.
			ThreadDispatcher.async(listener, "external interface listener");
			try {
				DSIRQ_ANGELUS_CATALOG catalog = new DSIRQ_ANGELUS_CATALOG();
				common(catalog.getData(), "angelus_test");
				catalog.getData().setCatalogId("POSTGRES.catalog.object.Table");
				catalog.getData().setParamMap(new HashMap());
				try (Socket client = request(port, catalog)) {
					// The view is filled on the UI thread after the request arrives, so the test
					// polls before asserting; read() returning -1 then shows the program closed
					// the connection after this one transaction.
					ObjectBrowserTestSupport.waitUntil(() -> tableNames(view).contains("listener_listed"));
					assertTrue(tableNames(view).contains("listener_listed"), tableNames(view).toString());
					assertEquals(-1, client.getInputStream().read());
				}

				DSIRQ_ANGELUS_RUNNER runner = new DSIRQ_ANGELUS_RUNNER();
				common(runner.getData(), "angelus_test");
				runner.getData().setSqlId("angelus_test");
				runner.getData().setSqlText("select 1 as a");
				try (Socket client = request(port, runner)) {
					// The grid counts its header row, so more than one row means a data row
					// exists. Position (1, 0) holds the column header "a" and (1, 1) the value 1,
					// since column 0 is the row header.
					ObjectBrowserTestSupport.waitUntil(() -> result(view) != null && result(view).getRowCount() > 1);
					assertEquals("a", result(view).getDataValueByPosition(1, 0));
					assertEquals(Integer.valueOf(1), result(view).getDataValueByPosition(1, 1));
					assertEquals(-1, client.getInputStream().read());
				}

				// The same catalog packet, now naming a database that no open connection has, so
				// the program shows a message instead of filling a view.
				common(catalog.getData(), "listener_not_connected");
				try (Socket client = request(port, catalog)) {
					// the message runs its own event loop: closed from a timer, as the user would
					List<String> texts = new ArrayList<String>();
					// The dialog blocks in its own event loop, so a timer that reschedules itself
					// every 100 ms looks for it and closes it; it stops once closeMessages has
					// collected a text.
					Display.getDefault().timerExec(100, new Runnable() {
						public void run() {
							if (!closeMessages(texts)) {
								Display.getDefault().timerExec(100, this);
							}
						}
					});
					ObjectBrowserTestSupport.waitUntil(() -> !texts.isEmpty());
					assertTrue(texts.contains(NLS_Constants.MESSAGE_NOT_DB_Connection), texts.toString());
					assertEquals(-1, client.getInputStream().read());
				}
			} finally {
				// The listener is stopped first so no further request lands while the view is
				// removed; settle lets pending UI work finish before the shell is disposed.
				listener.setEnable(false);
				pluginInstance.removeView(postgres.getConnectionKey(), "angelus.Connection");
				pluginInstance.setExecutingMode(PluginInstance.EXECUTING_MODE_PLUGIN);
				ObjectBrowserTestSupport.settle();
				shell.dispose();
				ObjectBrowserTestSupport.execute(postgres, "DROP TABLE IF EXISTS listener_listed");
			}
			return null;
		}
	}

	@Test
	void wrongAuthIdIsRefused() throws Exception {
		// Uses the listener that the started platform opens on the port of the LISTEN_PORT
		// property, not one of the test's own.
		try (Socket client = connect()) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			sendConnect(new DataOutputStream(client.getOutputStream()), "somebody");
			// The response frame's byte count is read and ignored; the valid flag, which must be
			// false, and the refusal text follow.
			in.readInt();
			assertFalse(in.readBoolean());
			assertEquals(NLS_Constants.RESULT_Failed_authenticate_DisConnected, readText(in));
			// -1 means the program closed the socket after refusing.
			assertEquals(-1, in.read());
		}
	}

	/** The address of the test server's database, as the connection is keyed. */
	private static void common(DSIRQ_ANGELUS_COMMON_DATA data, String database) {
		// Every request packet carries these three fields, and the program matches them against
		// its open connections.
		data.setIPAddress("127.0.0.1");
		data.setPort(5432);
		data.setDatabaseName(database);
	}

	/** Connects, is accepted, and sends the request; the program answers it on its UI thread. */
	private static Socket request(int port, Packet<?> request) throws Exception {
		Socket client = connect(port);
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		DataInputStream in = new DataInputStream(client.getInputStream());
		// The handshake sends the connect frame with the lower-cased id. It then reads the
		// answer's byte count (skipped), a true valid flag and the connection label as message,
		// and only after that is the transaction sent.
		sendConnect(out, AUTH_ID.toLowerCase());
		in.readInt();
		assertTrue(in.readBoolean());
		assertEquals(NLS_Constants.LABEL_CONNECTION, readText(in));
		PacketTransfer.send(out, request, true);
		// The socket is returned open so the caller can check that the program ends the connection
		// itself.
		return client;
	}

	/** Closes the message dialogs open, keeping their texts; true when one was. */
	private static boolean closeMessages(List<String> texts) {
		// All shells of the display are searched; a MessageDialog is recognised by the shell's
		// data, and its label texts are collected before close so they survive it.
		for (Shell s : Display.getDefault().getShells()) {
			if (s.getData() instanceof MessageDialog) {
				labels(s, texts);
				((MessageDialog) s.getData()).close();
			}
		}
		// texts is shared between timer runs, so once any dialog has been seen this stays true and
		// the timer stops rescheduling.
		return !texts.isEmpty();
	}

	private static void labels(Control control, List<String> texts) {
		// A depth-first walk that adds the text of every Label under the control, in child order.
		if (control instanceof Label) {
			texts.add(((Label) control).getText());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				labels(child, texts);
			}
		}
	}

	/** TABLE_NAME of the rows the Object Browser of the view lists. */
	private static List<Object> tableNames(ConnectionView view) {
		List<Object> names = new ArrayList<Object>();
		// The table is null while the Object Browser has not been built; the list then stays empty
		// and the wait keeps polling.
		DSNatTable table = ObjectBrowserTestSupport.find(view.getSubComposite("angelus.Connection.ObjectBrowser", false), DSNatTable.class);
		if (table != null) {
			for (Object row : table.getTransformedList()) {
				// Each row is a list whose element 1 is TABLE_NAME.
				names.add(((List) row).get(1));
			}
		}
		return names;
	}

	/** The result grid of the view's SQL Workspace. */
	private static NatTable result(ConnectionView view) {
		// The result is null until the SQL Workspace holds a result grid, which is why the runner
		// wait checks for null first.
		return ObjectBrowserTestSupport.find(view.getSubComposite("angelus.Connection.SQLWorkspace", false), NatTable.class);
	}

	/** The listener starts on a thread of its own once the program is up. */
	private static Socket connect() throws Exception {
		TestPlatform.start();
		return connect(Integer.parseInt(System.getProperty(TestPlatform.LISTEN_PORT)));
	}

	private static Socket connect(int port) throws Exception {
		// Retries every 200 ms for up to 20 seconds while nothing listens yet, then rethrows the
		// last ConnectException; the 20-second read timeout turns a missing answer into a failure
		// instead of a hang.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
				socket.setSoTimeout(20000);
				return socket;
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** The connect request frame: byte count, then the auth id as length and UTF-8 bytes. */
	private static void sendConnect(DataOutputStream out, String authId) throws IOException {
		// For example, "somebody" is 8 bytes, so the fields are 12 bytes (4 for the length, 8 for
		// the text). The frame sent is 12, then 8, then the bytes: 16 bytes in all.
		byte[] id = authId.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(fields);
		f.writeInt(id.length);
		f.write(id);
		out.writeInt(fields.size());
		fields.writeTo(out);
		out.flush();
	}

	private static String readText(DataInputStream in) throws IOException {
		// Text as the program answers it: a byte count, then that many UTF-8 bytes; readFully
		// waits for all of them or fails at end of stream.
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, StandardCharsets.UTF_8);
	}
}
