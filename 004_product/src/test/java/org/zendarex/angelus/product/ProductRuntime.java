/*
 * Builds a class loader lazily and only once, then runs scenario classes through it. The loader
 * spans the test class path and is wired into the running OSGi framework. call gets the loader
 * from loader(), makes it the thread's context loader while the scenario runs, and creates the
 * scenario by name through it. As a result, the scenario and everything it touches use the
 * program's classes as that loader defines them, not the test's copies. loader() is synchronized
 * and keeps its result in a static field, so bundles are installed and started at most once per
 * JVM after a success.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs test code against the program's classes inside a started Eclipse runtime, as the program
 * has it in the workbench: PluginInstance reads the instance location (Platform) and the SQL
 * Browser works on the resources workspace, which only a running OSGi framework provides.
 *
 * The framework (Equinox) is the one TestPlatform starts once per JVM; the bundles on the test
 * class path are installed in it and the runtime bundles (registry, preferences, jobs, content
 * types, runtime, resources; Felix SCR for their services) are started. A scenario class (a Callable in the test) is then loaded
 * with the program's classes by one class loader that takes the packages of those running bundles
 * from the framework, SWT, JUnit and java.* from the test's own loader (so every test shares one
 * Display), and everything else from the class path itself.
 */
public final class ProductRuntime {
	/**
	 * Started in this order by symbolic name; each one must be among the installed bundles, or
	 * loader() throws IllegalStateException.
	 */
	private static final String[] RUNTIME = { "org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.jobs",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.filesystem", "org.eclipse.core.resources" };

	private static ClassLoader loader;

	private ProductRuntime() {
	}

	/** Runs the scenario's call() inside the runtime and returns its result. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Class<? extends Callable<T>> scenario) throws Exception {
		ClassLoader l = loader();
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		thread.setContextClassLoader(l);
		try {
			// The scenario class is loaded anew by name through l, yet the cast to Callable still
			// holds because java.* classes come from the test's loader.
			return ((Callable<T>) l.loadClass(scenario.getName()).getDeclaredConstructor().newInstance()).call();
		} finally {
			// Restored in finally so an exception from the scenario leaves the thread's context
			// loader as it was.
			thread.setContextClassLoader(old);
		}
	}

	private static synchronized ClassLoader loader() throws Exception {
		if (loader != null)
			return loader;
		// one framework per JVM: the one TestPlatform boots for the tests that use the program's
		// singletons directly
		TestPlatform.start();
		BundleContext context = EclipseStarter.getSystemBundleContext();

		// Maven Surefire sets surefire.test.class.path; without it the JVM's own class path is
		// used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<Bundle> bundles = new ArrayList<Bundle>();
		List<URL> urls = new ArrayList<URL>();
		for (String entry : classPath.split(File.pathSeparator)) {
			File file = new File(entry);
			// The OSGi framework jar is left out of both the URLs and the bundles, and class path
			// entries that do not exist are skipped.
			if (file.getName().startsWith("org.eclipse.osgi-") || !file.exists())
				continue;
			// Every remaining entry, bundle or not, becomes a URL, so findClass can serve classes
			// that no running bundle provides.
			urls.add(file.toURI().toURL());
			if (file.isFile() && entry.endsWith(".jar")) {
				try (JarFile jar = new JarFile(file)) {
					Manifest mf = jar.getManifest();
					// Only jars whose manifest has a Bundle-SymbolicName are installed;
					// directories and plain jars stay URL-only.
					if (mf == null || mf.getMainAttributes().getValue("Bundle-SymbolicName") == null)
						continue;
				}
				try {
					bundles.add(context.installBundle(file.toURI().toString()));
				} catch (Exception e) {
					// a second copy of a bundle already installed
				}
			}
		}
		// The installed set is resolved before anything starts, so each start below finds its
		// imports already wired.
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(bundles);
		for (String name : RUNTIME) {
			Bundle found = null;
			// If several installed bundles share the name, the last one in the list is started.
			for (Bundle b : bundles)
				if (name.equals(b.getSymbolicName()))
					found = b;
			if (found == null)
				throw new IllegalStateException("bundle " + name + " is not on the test class path");
			found.start();
		}

		// the packages the running bundles export or import, each from the bundle that serves it
		final Map<String, List<Bundle>> served = new HashMap<String, List<Bundle>>();
		List<Bundle> running = new ArrayList<Bundle>();
		// Bundle 0 is the system bundle; its exports are the packages the framework itself
		// provides.
		running.add(context.getBundle(0));
		for (Bundle b : bundles)
			if (b.getState() == Bundle.ACTIVE)
				running.add(b);
		for (Bundle b : running) {
			BundleWiring wiring = b.adapt(BundleWiring.class);
			// Both exported and imported packages are mapped to the bundle that serves them, so a
			// split package lists every serving bundle; add keeps first-seen order and drops
			// duplicates.
			for (BundleCapability c : wiring.getCapabilities("osgi.wiring.package"))
				add(served, (String) c.getAttributes().get("osgi.wiring.package"), b);
			for (BundleWire w : wiring.getRequiredWires("osgi.wiring.package"))
				add(served, (String) w.getCapability().getAttributes().get("osgi.wiring.package"), w.getProvider().getBundle());
		}

		final ClassLoader app = ProductRuntime.class.getClassLoader();
		// Parent null: nothing goes to the system class loader by default, and the override below
		// picks the source for each name itself.
		loader = new URLClassLoader(urls.toArray(new URL[0]), null) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Lookup order: an already loaded class, then the listed prefixes from the test's
				// loader, then the bundles serving the package, then the URLs.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c != null)
						return c;
					// jdk.*: classes the JDK makes for reflection and serialization refer to them
					if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("org.junit.")
							|| name.startsWith("org.opentest4j.") || name.startsWith("org.eclipse.swt.")
							|| name.equals(ProductRuntime.class.getName()))
						return app.loadClass(name);
					int dot = name.lastIndexOf('.');
					// A class in the default package is looked up under the empty key.
					List<Bundle> from = served.get(dot < 0 ? "" : name.substring(0, dot));
					if (from != null)
						for (Bundle b : from)
							try {
								return b.loadClass(name);
							} catch (ClassNotFoundException e) {
								// split package: another bundle has it
							}
					// findClass throws ClassNotFoundException when no URL holds the class.
					return findClass(name);
				}
			}

			@Override
			public URL getResource(String name) {
				// Resources come from the URLs first and then from the test's loader; the bundles
				// are not consulted.
				URL url = findResource(name);
				return url != null ? url : app.getResource(name);
			}
		};
		return loader;
	}

	/**
	 * Each package key gets a list created on first use.
	 */
	private static void add(Map<String, List<Bundle>> map, String pkg, Bundle b) {
		List<Bundle> list = map.get(pkg);
		if (list == null)
			map.put(pkg, list = new ArrayList<Bundle>());
		if (!list.contains(b))
			list.add(b);
	}
}
