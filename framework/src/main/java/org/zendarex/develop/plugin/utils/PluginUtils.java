/*
 * Looks up an OSGi bundle by symbolic name through the Eclipse Platform and returns its version as
 * a string, or null instead of failing when the bundle or the runtime is absent.
 */
package org.zendarex.develop.plugin.utils;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Plug-in (OSGi bundle) information.
 */
public class PluginUtils {

	private PluginUtils() {
	}

	/** the version of the bundle with that symbolic name; null when it is not installed or there is no OSGi runtime */
	public static String getPluginVersion(String pluginId) {
		// LinkageError is caught as well because, without the Platform or OSGi classes on the
		// classpath, class loading fails with NoClassDefFoundError, which is not an Exception.
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle != null) {
				// Version.toString gives major.minor.micro, followed by the qualifier when the
				// bundle has one, for example "1.2.3".
				return bundle.getVersion().toString();
			}
		} catch (RuntimeException e) {
			// not running inside OSGi
		} catch (LinkageError e) {
			// not running inside OSGi
		}
		return null;
	}
}
