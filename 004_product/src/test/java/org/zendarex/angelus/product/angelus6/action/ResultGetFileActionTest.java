/*
 * Drives ResultGetFileAction against a loopback HTTP server started for each test. service parses
 * a bundled trace into a TkprofResult once and then, for every request, records the request line
 * in the shared list and either sends that result Java-serialized and gzip-compressed or answers
 * 500 with an empty body. action points the action at the server's chosen port and gives it fixed
 * settings and one object file. Each test installs a host window, runs the action, waits for its
 * effect and inspects the widget tree with find. Cleanup stops the server and settles pending UI
 * work before it disposes the shell.
 */
package org.zendarex.angelus.product.angelus6.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.angelus6.views.Angelus6Analyzer;
import org.zendarex.angelus.product.angelus6.views.TransactionDetailInfoComposite;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.plugin.tabsash.TabComposite;

import com.sun.net.httpserver.HttpServer;

/**
 * The transaction detail of the comparative analysis asks the Angelus6 service for the
 * tkprof result of a traced transaction (POST &lt;serviceUri&gt;/GetFile with level, server,
 * instance, uuid and file path; a Java-serialized TkprofResult comes back, gzip-compressed for a
 * ".gz" file) and shows it in a tab "&lt;tranId&gt;_&lt;uuid&gt;" of the analyzer. A local HTTP
 * server stands in for the service.
 */
class ResultGetFileActionTest {

	/** Serves the result parsed from the test trace; answers status 500 when failing is set. */
	private static HttpServer service(List<String> requests, boolean failing) throws Exception {
		// The product's own trace parser builds the result from a local file, so the served object
		// has the same shape the analyzer reads. It is parsed once, before the server starts, and
		// reused for every request.
		TraceAnalyzerAction parse = new TraceAnalyzerAction();
		parse.setLocalFile(true);
		parse.setFile(new File(ResultGetFileActionTest.class.getResource("/trace/two_statements.trc").toURI()));
		parse.run();
		TkprofResult result = parse.getResult();
		// Port 0 lets the system pick a free port, which action reads back through getAddress.
		// Backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Method and raw URI are kept together so the test can compare the query string the
			// action built, with its encoding, exactly.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Length 0 means a chunked body of unknown length. Headers have to go out before the
			// body is written, and on failure the body is closed empty.
			exchange.sendResponseHeaders(failing ? 500 : 200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				if (!failing) {
					// The reply is compressed whatever path was requested. That matches the action
					// here because the only file name used ends in .gz.
					ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(out));
					oos.writeObject(result);
					// Closing the object stream also finishes the gzip stream and writes its
					// trailer. Without the close, the reader would get a truncated stream.
					oos.close();
				}
			}
		});
		server.start();
		return server;
	}

	/**
	 * The DB server and instance are set as the action is normally set up, but the asserted
	 * request line shows they are not sent in the query string.
	 */
	private static ResultGetFileAction action(HttpServer server, Angelus6Analyzer analyzer) {
		// as TransactionComparativeAnalysis.getTraceFile sets it up
		ResultGetFileAction action = new ResultGetFileAction();
		// The base URL ends in /ngls6, and the action appends /GetFile to it, as the asserted
		// request line shows.
		action.setHttpURL("http://127.0.0.1:" + server.getAddress().getPort() + "/ngls6");
		action.setLevel(2);
		action.setServer("ap1");
		// The space checks form encoding: the request is expected to carry inst+1.
		action.setInstance("inst 1");
		action.setDBServer("db1");
		action.setDBInstance("orcl");
		action.setTranId("T100");
		action.setUuid("u-1");
		// This path is expected percent-encoded in the request as %2Ftrc%2Fu-1.trc.gz. The same
		// string is the key of the error map in the failing test.
		action.addFileName("/trc/u-1.trc.gz", ResultGetFileAction.TYPE_OBJECT);
		action.setTarget(analyzer);
		return action;
	}

	@Test
	void downloadedResultOpensTheTransactionDetailTab() throws Exception {
		TestPlatform.start();
		List<String> requests = new ArrayList<String>();
		HttpServer server = service(requests, false);
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			Angelus6Analyzer analyzer = new Angelus6Analyzer(shell, SWT.NONE);
			action(server, analyzer).run();
			// The tab appears after run returns, so the test polls the widget tree for a detail
			// composite instead of asserting straight away.
			ObjectBrowserTestSupport.waitUntil(() -> find(analyzer, TransactionDetailInfoComposite.class, new ArrayList<>()).size() > 0);

			// Exactly one request is made, a POST, with every parameter in the URI.
			assertEquals(List.of("POST /ngls6/GetFile?level=2&server=ap1&instance=inst+1&uuid=u-1&filePath=%2Ftrc%2Fu-1.trc.gz"), requests);
			TabComposite tabs = find(analyzer, TabComposite.class, new ArrayList<>()).get(0);
			// The tab title is tranId and uuid joined by an underscore: T100 and u-1 give
			// T100_u-1.
			assertEquals("T100_u-1", tabs.getSelection().getText());
			TransactionDetailInfoComposite detail = (TransactionDetailInfoComposite) tabs.getSelection().getControl();
			List<String> sqlIds = new ArrayList<String>();
			Grid statements = find(detail, Grid.class, new ArrayList<>()).get(0);
			// The SQLID column is found by its header text rather than by index, so a column
			// reorder does not matter. Each cell is trimmed before it is compared.
			for (int c = 0; c < statements.getColumnCount(); c++)
				if ("SQLID".equals(statements.getColumn(c).getText()))
					for (int i = 0; i < statements.getItemCount(); i++)
						sqlIds.add(statements.getItem(i).getText(c).trim());
			// The rows are sorted so that only the set of ids is asserted, not the order the grid
			// shows them in.
			sqlIds.sort(null);
			assertEquals(List.of("abc123def4567", "xyz987uvw6543"), sqlIds);
		} finally {
			// The server is stopped first, then queued UI work is allowed to finish before the
			// shell is disposed.
			server.stop(0);
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/** A service that answers with an error status: the analyzer shows the error, and no tab. */
	@Test
	void errorStatusOfTheServiceIsShown() throws Exception {
		TestPlatform.start();
		HttpServer server = service(new ArrayList<String>(), true);
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			Angelus6Analyzer analyzer = new Angelus6Analyzer(shell, SWT.NONE);
			ResultGetFileAction action = action(server, analyzer);
			List<Object> received = new ArrayList<Object>();
			// This target replaces the analyzer so the raw delivered object can be captured. It
			// still forwards the object so the analyzer reacts as it normally would.
			action.setTarget((from, object) -> {
				received.add(object);
				analyzer.receive(from, object);
			});
			action.run();
			// Waits until the target has received something. The returned list holds the titles of
			// the message dialogs that appeared meanwhile.
			List<String> titles = ObjectBrowserTestSupport.waitClosingMessages(() -> !received.isEmpty());

			// On failure the delivered object is a map from each file path to the exception for
			// that file.
			Object error = ((Map) received.get(0)).get("/trc/u-1.trc.gz");
			assertNotNull(error);
			// The message carries the HTTP status code, here 500.
			assertEquals("File Receive response code is abnormal (500)", ((Exception) error).getMessage());
			assertEquals(List.of("Error"), titles);
			assertFalse(find(analyzer, TransactionDetailInfoComposite.class, new ArrayList<>()).size() > 0);
		} finally {
			server.stop(0);
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}
	}

	/**
	 * Collects every control of the type depth-first, the start control included. The list is
	 * passed in and returned so the call can be used inline.
	 */
	private static <T> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, type, found);
		return found;
	}
}
