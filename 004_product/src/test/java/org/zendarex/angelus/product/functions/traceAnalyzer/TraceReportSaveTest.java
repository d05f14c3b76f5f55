package org.zendarex.angelus.product.functions.traceAnalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;

/**
 * Save on the trace analyzer's tool bar writes the tkprof report of the selected result to
 * the file chosen in the save dialog (offered as "&lt;trace name&gt;.prf"), with the line separator of
 * the file options. The native dialog is given the keyboard with xdotool and answered with key
 * events (X11, as under Xvfb).
 */
class TraceReportSaveTest {

	@Test
	void saveWritesTheReportToTheChosenFile() throws Exception {
		TestPlatform.start();
		File trace = new File(getClass().getResource("/trace/two_statements.trc").toURI());
		File dir = Files.createTempDirectory("trace_report").toFile();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			HostWindow.install(shell);
			TraceAnalyzerAction action = TraceAnalyzerJobTest.parse(trace);
			TraceAnalyzer analyzer = new TraceAnalyzer(shell, SWT.NONE);
			analyzer.addTab(trace.getName(), action, action.getResult());
			shell.open();
			ToolItem save = null;
			for (ToolBar bar : TraceAnalyzerJobTest.find(analyzer, ToolBar.class, new ArrayList<ToolBar>()))
				for (ToolItem item : bar.getItems())
					if (item.getToolTipText() != null && item.getToolTipText().startsWith(NLS_Constants.TEXT_SaveTkprof))
						save = item;

			// the dialog opens in the folder saved to last and offers "two_statements.prf"; the user
			// presses Enter, again until the file is there, and gives up with Escape until the
			// dialog is closed
			PluginInstance.getInstance().putFilePath("TextFilePath", dir.getPath());
			AtomicBoolean closed = new AtomicBoolean();
			Thread user = new Thread(() -> {
				try {
					for (int attempt = 0; attempt < 5 && dir.list().length == 0; attempt++) {
						focusSaveDialog();
						Thread.sleep(1000);
						key(display, '\r');
						Thread.sleep(1000);
					}
					while (!closed.get()) {
						focusSaveDialog();
						key(display, SWT.ESC);
						Thread.sleep(1000);
					}
				} catch (InterruptedException | IOException e) {
					// ends the user
				}
			});
			user.start();
			save.notifyListeners(SWT.Selection, new Event());
			closed.set(true);
			user.join();

			assertEquals(List.of("two_statements.prf"), List.of(dir.list()));
			String report = new String(Files.readAllBytes(new File(dir, "two_statements.prf").toPath()), Charset.defaultCharset());
			assertTrue(report.contains("OVERALL TOTALS FOR ALL STATEMENTS"), report);
			assertEquals(analyzer.getSelectTab().getModel().getReportText().replaceAll("\r\n|\r|\n", System.lineSeparator()), report);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Gives the keyboard to the save dialog once it is shown, with xdotool: under Xvfb no window
	 * manager does it, and the keys would go to the window that had it before.
	 */
	private static void focusSaveDialog() throws IOException, InterruptedException {
		Process xdotool = new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", "^" + NLS_Constants.LABEL_SAVE + "$",
				"windowfocus", "--sync").inheritIO().start();
		if (!xdotool.waitFor(10, TimeUnit.SECONDS))
			xdotool.destroy();
	}

	/** Presses and releases the key of that character, as X input events. */
	private static void key(Display display, char c) throws InterruptedException {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event event = new Event();
			event.type = type;
			event.character = c;
			if (c < ' ')
				event.keyCode = c;		// SWT.CR, SWT.ESC
			display.post(event);
			Thread.sleep(10);
		}
	}
}
