/*
 * Answers installation lookups from a lazily created singleton. Results are cached per product
 * name under the instance's lock, so the install area and the port property are read once per
 * product. A product found not installed is not cached, so a later call checks again.
 */
package org.zendarex.develop.plugin.products;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The products installed with the running program. A product counts as installed when the
 * install area (system property osgi.install.area, else the working directory) exists; its
 * listen port is read from the system property org.zendarex.&lt;product in lower case&gt;.listen.port
 * (for instance set in the install directory's environment file), 0 when it is absent.
 */
public class ProductsInstalledInfo {

	private static ProductsInstalledInfo instance = null;

	private final Map<String, InstalledInfo> infos = new HashMap<String, InstalledInfo>();

	private ProductsInstalledInfo() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ProductsInstalledInfo getInstance() {
		if (instance == null) {
			instance = new ProductsInstalledInfo();
		}
		return instance;
	}

	/** the installed product of that name, or null when it is not installed */
	public synchronized InstalledInfo getProductInstalledInfo(String productName) {
		if (productName == null) {
			return null;
		}
		// The key is the name as given, while the property uses it in lower case, so "Foo" and
		// "foo" become two entries with the same port.
		InstalledInfo info = infos.get(productName);
		if (info == null) {
			if (!isInstallAreaPresent()) {
				return null;
			}
			info = new InstalledInfo(getListenPort(productName));
			infos.put(productName, info);
		}
		return info;
	}

	private static int getListenPort(String productName) {
		String value = System.getProperty("org.zendarex." + productName.toLowerCase() + ".listen.port");
		if (value != null) {
			try {
				// " 8080 " yields 8080 after trimming; a non-numeric value yields 0, and the
				// number's range is not checked.
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// not a port
			}
		}
		return 0;
	}

	private static boolean isInstallAreaPresent() {
		String area = System.getProperty("osgi.install.area");
		File dir = null;
		if (area != null) {
			try {
				// A URL value such as a file: URL gives its path part; a value that is not a valid
				// URL is used as a plain path.
				dir = new File(new URL(area).getPath());
			} catch (Exception e) {
				dir = new File(area);
			}
		} else {
			// Without the OSGi property, the working directory stands in as the install area.
			dir = new File(System.getProperty("user.dir"));
		}
		return dir.isDirectory();
	}
}
