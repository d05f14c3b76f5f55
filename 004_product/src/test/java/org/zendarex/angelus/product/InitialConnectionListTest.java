/*
 * Two JUnit tests of PluginInstance.loadInitialConnectionList. One serves a fixed list from a JDK
 * HttpServer on a free loopback port and checks which lines become history entries. The other
 * points at a port where nothing listens and checks that the history does not change. Both call
 * TestPlatform.start first so that PluginInstance is set up. The first test passes null, so the
 * address comes from the system property, and in finally it restores both the property and the
 * history, because both are JVM-wide state that other tests share.
 */
package org.zendarex.angelus.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;

import com.sun.net.httpserver.HttpServer;

/**
 * At start the program fetches InitialConnectionList.ini from the address in the system
 * property org.zendarex.angelus.getconnlist.url; a user without a connection history finds its
 * entries in the connection dialog's list ("KIND|alias|address|port|database|user"; comment lines
 * and lines of fewer fields are left out). When the list can't be fetched, nothing changes.
 */
class InitialConnectionListTest {

	private static final String URL_PROPERTY = "org.zendarex.angelus.getconnlist.url";

	/**
	 * Four lines: a comment, a plain POSTGRES line, a MARIADB line with spaces around every
	 * separator, and an ORACLE line with only four fields; only the middle two should be kept, and
	 * the padded one with its spaces trimmed, as the expected fields show.
	 */
	private static final String LIST = "# connections of the team\r\n"
			+ "POSTGRES|pg main|127.0.0.1|5432|angelus_test|angelus_test\r\n"
			+ "MARIADB | maria | 127.0.0.1 | 3306 | angelus_test | angelus_test\r\n"
			+ "ORACLE|incomplete|127.0.0.1|1521\r\n";

	@Test
	void fetchedListFillsAnEmptyHistory() throws Exception {
		TestPlatform.start();
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/InitialConnectionList.ini", exchange -> {
			byte[] body = LIST.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The declared length is the exact body size, so the client receives a complete
			// fixed-length response before the exchange is closed.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// A copy is taken because the clear below empties the very list PluginInstance holds;
		// finally puts the copy back.
		List<ConnectionHistory> saved = new ArrayList<ConnectionHistory>(pluginInstance.getConnectionHistoryList());
		String oldUrl = System.getProperty(URL_PROPERTY);
		try {
			System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/InitialConnectionList.ini");
			// An empty history is the case under test, since the fetched list only fills a history
			// that has no entries.
			pluginInstance.getConnectionHistoryList().clear();

			PluginInstance.loadInitialConnectionList(null);

			List<ConnectionHistory> history = pluginInstance.getConnectionHistoryList();
			assertEquals(2, history.size(), history.toString());
			assertTrue(history.get(0) instanceof ConnectionHistoryInfoPOSTGRES);
			// fields() puts getKindOfDB first, so the expected strings also pin the kind codes: 6
			// for the POSTGRES entry, 5 for the MARIADB one.
			assertEquals("6|pg main|127.0.0.1|5432|angelus_test|angelus_test", fields(history.get(0)));
			assertTrue(history.get(1) instanceof ConnectionHistoryInfoMARIADB);
			assertEquals("5|maria|127.0.0.1|3306|angelus_test|angelus_test", fields(history.get(1)));
		} finally {
			if (oldUrl == null) {
				System.clearProperty(URL_PROPERTY);
			} else {
				System.setProperty(URL_PROPERTY, oldUrl);
			}
			pluginInstance.getConnectionHistoryList().clear();
			pluginInstance.getConnectionHistoryList().addAll(saved);
			server.stop(0);
		}
	}

	/** A list that can't be fetched (nothing listens there) leaves the user's history as it is. */
	@Test
	void unreachableListLeavesTheHistory() throws Exception {
		TestPlatform.start();
		int port;
		// Binding port 0 and closing the socket straight away gives a port that was free a moment
		// ago and now has no listener.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		List<ConnectionHistory> before = new ArrayList<ConnectionHistory>(pluginInstance.getConnectionHistoryList());

		PluginInstance.loadInitialConnectionList("http://127.0.0.1:" + port + "/InitialConnectionList.ini");

		// List equality compares entries in order, so any entry added, removed or reordered by the
		// failed fetch fails the test.
		assertEquals(before, pluginInstance.getConnectionHistoryList());
	}

	private static String fields(ConnectionHistory entry) {
		return entry.getKindOfDB() + "|" + entry.getAlias() + "|" + entry.getAddress() + "|" + entry.getPort() + "|"
				+ entry.getDatabase() + "|" + entry.getUser();
	}
}
