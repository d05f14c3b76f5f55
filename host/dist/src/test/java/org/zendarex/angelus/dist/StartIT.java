/*
 * Starts Xvfb and launches the built product's run.sh against a fresh temporary workspace. It then
 * polls xwininfo until the main window and the connection dialog are both listed at a usable size,
 * or two minutes pass, and asserts on them and on the application log. Next it drives the menus
 * with xdotool, to open the CVS view and exit, and checks that the saved workbench model records
 * the view. The finally block stops the application, its child processes and Xvfb whatever the
 * outcome.
 */
package org.zendarex.angelus.dist;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The program starts as bin/angelus starts it, under Xvfb, shows its main window and the
 * connection dialog, with no error from its settings file or the update scheduler. View > Team >
 * CVS Repository opens the CVS view (kept as a part of the workbench model when File > Exit ends it).
 */
class StartIT {

	private static String run(String... cmd) throws Exception {
		return run(new ProcessBuilder(cmd));
	}

	private static String run(ProcessBuilder pb) throws Exception {
		Process p = pb.redirectErrorStream(true).start();
		// The whole output is read before waitFor, so the child does not block on a full pipe. A
		// process still running after 30 seconds is left running.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor(30, TimeUnit.SECONDS);
		return out;
	}

	/** True when a window of at least 400x300 pixels has the title. */
	private static boolean shown(String windows, String title) {
		// Matches xwininfo tree lines such as "Connection": ("a" "b")  450x320+10+10 and captures
		// the width and height. Here 450 is at least 400 and 320 is at least 300, so that window
		// counts as shown.
		Matcher m = Pattern.compile("\"" + title + "\\s*\": \\(.*\\)\\s+(\\d+)x(\\d+)").matcher(windows);
		while (m.find())
			if (Integer.parseInt(m.group(1)) >= 400 && Integer.parseInt(m.group(2)) >= 300)
				return true;
		return false;
	}

	@Test
	void mainWindowAndConnectionDialogOpen() throws Exception {
		File rcp = new File(System.getProperty("rcp.dir", "target/rcp"));
		File ws = Files.createTempDirectory("angelus-ws").toFile();
		File log = new File(ws.getParentFile(), ws.getName() + ".log");
		// The display number, from 90 to 98, is taken from the pid. For example, pid 1234 gives
		// :91.
		String display = ":" + (90 + (int) (ProcessHandle.current().pid() % 9));
		Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x900x24", "-nolisten", "tcp")
				.redirectErrorStream(true).redirectOutput(new File(ws.getParentFile(), ws.getName() + ".xvfb")).start();
		Process app = null;
		try {
			// Gives Xvfb time to accept clients before the application connects to it.
			Thread.sleep(1500);
			ProcessBuilder pb = new ProcessBuilder(new File(rcp, "run.sh").getPath(), "-data", ws.getPath());
			pb.environment().put("DISPLAY", display);
			app = pb.redirectErrorStream(true).redirectOutput(log).start();

			String windows = "";
			long end = System.currentTimeMillis() + 120_000;
			// The loop also stops when the application exits, so a crash fails the asserts without
			// waiting out the two minutes.
			while (System.currentTimeMillis() < end && app.isAlive()) {
				windows = run("xwininfo", "-display", display, "-root", "-tree");
				if (shown(windows, "Angelus") && shown(windows, "Connection"))
					break;
				Thread.sleep(1000);
			}
			String appLog = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(shown(windows, "Angelus"), "main window\n" + windows + "\n" + appLog);
			assertTrue(shown(windows, "Connection"), "connection dialog\n" + windows + "\n" + appLog);
			assertFalse(appLog.contains("NoClassDefFoundError") || appLog.contains("FileNotFoundException"), appLog);

			// keys go to the window under the pointer: close the dialog, View > Team > CVS Repository, File > Exit
			for (String keys : new String[] { "mousemove 300 300", "key Escape", "key alt+v", "key Down Down Right Return", "key alt+f", "key Down Down Return" }) {
				// Each step is split on spaces into an xdotool command line. The pause that
				// follows lets the menu or dialog react before the next key.
				ProcessBuilder xdotool = new ProcessBuilder(("xdotool " + keys).split(" "));
				xdotool.environment().put("DISPLAY", display);
				run(xdotool);
				Thread.sleep(1500);
			}
			// The application must end by itself within 60 seconds of File > Exit. The
			// workbench.xmi read next is written as the workbench closes.
			assertTrue(app.waitFor(60, TimeUnit.SECONDS), "File > Exit");
			String model = new String(Files.readAllBytes(new File(ws, ".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi").toPath()), StandardCharsets.UTF_8);
			appLog = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(Pattern.compile("basic:Part\" xmi:id=\"[^\"]*\" elementId=\"org.eclipse.team.ccvs.ui.RepositoriesView\"").matcher(model).find(), appLog);
		} finally {
			if (app != null) {
				// Descendants are destroyed too, because destroying the run.sh process alone does
				// not end the processes it started.
				app.descendants().forEach(ProcessHandle::destroy);
				app.destroy();
				app.waitFor(20, TimeUnit.SECONDS);
			}
			xvfb.destroy();
		}
	}
}
