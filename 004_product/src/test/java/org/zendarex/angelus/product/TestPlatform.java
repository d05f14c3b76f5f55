/*
 * Boots Equinox and the Eclipse runtime in a new temporary directory, then puts PluginInstance
 * into the state the tests expect. start is synchronized and guarded by a static flag, so repeated
 * calls from tests and from ProductRuntime do nothing after the first success. boot is skipped
 * while Platform is already running, so under a new class loader only the PluginInstance setup
 * repeats.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * Starts the OSGi framework and the Eclipse runtime inside the test JVM, with a throwaway install
 * and workspace area, then does what the bundle activator does at start without the workbench:
 * program version, plug-in mode (no status line) and the licence (with no licence file the program
 * writes its own temporary one). The program's singletons (PluginInstance) can then be used by
 * tests. The framework starts once per JVM, the program's part once per class loader (also in a
 * ProductRuntime scenario). The JVM is started as the start script is with
 * JAVA_OPTS=-Dorg.zendarex.angelus.listen.port=N (N a free loopback port), so PluginInstance listens
 * there for outside requests.
 */
public class TestPlatform {

	public static final String LISTEN_PORT = "org.zendarex.angelus.listen.port";

	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		if (!Platform.isRunning()) {
			boot();
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		pluginInstance.setExecutingVersion(30);		// Activator.EXEC_VERSION
		pluginInstance.setExecutingMode(PluginInstance.EXECUTING_MODE_PLUGIN);
		// The flag below is set only after the licence has been read and set, so a failure here
		// lets a later start try again.
		pluginInstance.setLicenseInfo(LicenseInfo.getLicenseInfo());
		started = true;
	}

	private static void boot() throws Exception {
		// A port the caller already set is kept; otherwise a free loopback port is found by
		// binding port 0 and closing the socket.
		if (System.getProperty(LISTEN_PORT) == null) {
			try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				System.setProperty(LISTEN_PORT, String.valueOf(probe.getLocalPort()));
			}
		}
		File dir = Files.createTempDirectory("angelus-test").toFile();
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.install.area", new File(dir, "install").toURI().toString());
		props.put("osgi.instance.area", new File(dir, "workspace").toURI().toString());
		props.put("osgi.configuration.area", new File(dir, "configuration").toURI().toString());
		// Keeps the framework running after startup returns, since no application is launched to
		// hold it.
		props.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// InternalPlatform is started here with the system bundle's context before any program
		// code asks the Platform for its locations.
		InternalPlatform.getDefault().start(context);
	}
}
