/*
 * Builds JDK dynamic proxies of workbench interfaces whose answers come from a small name-to-value
 * map. install registers a proxied IWorkbenchWindow with PluginInstance, and viewSite returns a
 * proxied IViewSite. Both answer getShell and getDisplay from the given Shell, and host supplies a
 * default for every other call.
 */
package org.zendarex.angelus.product;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stands in for the Eclipse workbench window the program reports to (PluginInstance's plug-in
 * window), for tests that show the program's views in a plain Shell: its workbench answers the
 * Display and its shell is the given one; every other call returns an empty answer.
 * Use after TestPlatform.start(), or inside ProductRuntime.call.
 */
public final class HostWindow {
	private HostWindow() {
	}

	public static void install(Shell shell) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("getShell", shell);
		values.put("getDisplay", shell.getDisplay());
		// Any later call on the plug-in window reaches the proxy handler in host, not a real
		// workbench.
		PluginInstance.getInstance().setPluginWindow(host(IWorkbenchWindow.class, values));
	}

	/**
	 * The site of a program view (ViewPart) on the given Shell, for views the program keeps
	 * registered without their controls (their createPartControl needs the workbench).
	 */
	public static IViewSite viewSite(Shell shell) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("getShell", shell);
		values.put("getDisplay", shell.getDisplay());
		return host(IViewSite.class, values);
	}

	@SuppressWarnings("unchecked")
	private static <T> T host(Class<T> type, final Map<String, Object> values) {
		// The map is checked first, so a method named there answers from it even before equals,
		// hashCode and toString; equality is identity and toString gives the interface's simple
		// name.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			if (values.containsKey(method.getName()))
				return values.get(method.getName());
			if (method.getName().equals("equals"))
				return proxy == args[0];
			if (method.getName().equals("hashCode"))
				return System.identityHashCode(proxy);
			if (method.getName().equals("toString"))
				return type.getSimpleName();
			// Other calls default by return type: false for boolean, 0L for long, 0 for int; any
			// other primitive throws; an interface gets a new proxy over the same map, so
			// getWorkbench().getDisplay() reaches the Display; classes, wrapper types and void get
			// null.
			Class<?> r = method.getReturnType();
			if (r == boolean.class)
				return false;
			if (r == long.class)
				return 0L;
			if (r == int.class)
				return 0;
			if (r.isPrimitive() && r != void.class)
				throw new UnsupportedOperationException(method.toString());
			return r.isInterface() ? host(r, values) : null;
		});
	}
}
