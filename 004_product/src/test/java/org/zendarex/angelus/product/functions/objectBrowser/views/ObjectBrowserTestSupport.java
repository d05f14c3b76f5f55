/*
 * Gives tests the object browser on a plain SWT shell, plus helpers that drive it through
 * synthetic events and pump the default display until results appear. window() must run first: it
 * makes the options and a shared shell, then registers a dynamic proxy as the plug-in window, so
 * any window call that asks for a Display or Shell gets the test ones. open() fetches user rights
 * and then builds the browser. browse(), waitFor(), waitUntil() and waitClosingMessages() all run
 * the same loop: dispatch one event or sleep 20 ms, then recheck, for at most 30 s. find() and
 * filterParam() search the widget tree depth-first.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.actions.PostConnectionGetInfoAction;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;

/**
 * The object browser as the connection view shows it, on a shell of its own. There is no
 * workbench in the test JVM: the program's actions hand their results to the display through
 * PluginInstance.getPluginWindow(), so the plug-in window is a stand-in that gives the test display
 * and shell (everything else it answers is empty).
 */
public class ObjectBrowserTestSupport {

	/**
	 * Null until window() first runs, so it is also the once-only flag; the proxy answers every
	 * Shell-returning method with this shell.
	 */
	private static Shell windowShell = null;

	public static Display display() {
		return Display.getDefault();
	}

	/** Gives the program the plug-in window stand-in (once); the options are made on the UI thread, as at start. */
	public static void window() {
		if (windowShell == null) {
			OptionsInstance.getInstance();
			windowShell = new Shell(display());
			// The cast holds because the proxy is built for exactly this interface.
			PluginInstance.getInstance().setPluginWindow((IWorkbenchWindow) emptyProxy(IWorkbenchWindow.class));
		}
	}

	/** Does what the connection dialog does after connecting (user rights), then opens the browser. */
	static ObjectBrowser open(Shell shell, ConnectionInfo connInfo) throws Exception {
		window();
		// Rights are fetched before the ObjectBrowser exists, so they are in place when its menus
		// and popup entries are built.
		ThreadDispatcher.sync(new PostConnectionGetInfoAction(connInfo.getConnectionKey()), "AuthoritySet");
		shell.setLayout(new FillLayout());
		// A fixed size gives the browser and its tables a visible area to lay out in before the
		// shell opens.
		shell.setSize(1000, 700);
		ObjectBrowser browser = new ObjectBrowser(shell, SWT.NONE);
		browser.setConnInfo(connInfo);
		shell.open();
		return browser;
	}

	/** Runs statements on the connection's catalog connection and commits them. */
	public static void execute(ConnectionInfo connInfo, String... sqls) throws Exception {
		// The connection info must implement ICatalogConnectionInfo; any other kind fails here
		// with a ClassCastException.
		Connection conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
		try (Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
		// If a statement throws, the exception leaves the method before this commit, so this
		// method commits nothing from a failed batch.
		conn.commit();
	}

	/** Double-clicks the menu tree item with that text and waits for the result page it opens. */
	static ObjectBrowserComposite browse(ObjectBrowser browser, String menuText) throws Exception {
		// The first Tree in depth-first order is taken as the menu tree.
		Tree tree = find(browser, Tree.class);
		assertNotNull(tree, "menu tree");
		TreeItem item = findItem(tree.getItems(), menuText);
		assertNotNull(item, "menu item " + menuText);
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		// DefaultSelection is the SWT event for a double-click or Enter, and event.item is filled
		// because listeners read the chosen item from it, not only from the selection.
		tree.notifyListeners(SWT.DefaultSelection, event);
		return waitFor(browser, ObjectBrowserComposite.class);
	}

	/** Pumps the display until a control of that type is in the browser, then until it settles. */
	static <T> T waitFor(Composite parent, Class<T> type) throws Exception {
		// 30 s deadline; on timeout found stays null and the assertion below fails, naming the
		// type.
		long end = System.currentTimeMillis() + 30000;
		T found = null;
		while (found == null && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when the queue is empty, and the 20 ms sleep then
			// keeps the loop from spinning.
			if (!display().readAndDispatch()) {
				Thread.sleep(20);
			}
			found = find(parent, type);
		}
		assertNotNull(found, type.getSimpleName());
		// Finding the control is not enough, because its content may still be loading, so the
		// queue is drained a while longer.
		settle();
		return found;
	}

	/** Pumps the display until done (at most 30 s). */
	public static void waitUntil(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The deadline ends the loop without failing, so callers must assert the condition
		// themselves afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * Pumps the display until done, and meanwhile answers every message dialog the program opens
	 * (also inside the event loop of another modal dialog) the way the user would: by closing it.
	 * Returns the titles of the dialogs closed.
	 */
	public static List<String> waitClosingMessages(BooleanSupplier done) throws Exception {
		final List<String> titles = new ArrayList<String>();
		// Runs on the UI thread from timerExec, so it also fires inside the nested event loop of a
		// modal dialog. It reschedules itself every 100 ms until done holds.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display().getShells()) {
					// A shell is taken as a message dialog only when its data is a MessageDialog;
					// its title is recorded before it closes.
					if (shell.getData() instanceof MessageDialog) {
						titles.add(shell.getText());
						((MessageDialog) shell.getData()).close();
					}
				}
				if (!done.getAsBoolean()) {
					display().timerExec(100, this);
				}
			}
		};
		display().timerExec(100, closer);
		waitUntil(done);
		// A negative delay cancels the pending run, so no closer outlives this call.
		display().timerExec(-1, closer);
		return titles;
	}

	/**
	 * 25 rounds of draining the queue and then sleeping 20 ms give at least about 500 ms for
	 * follow-up work that is posted later.
	 */
	public static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			while (display().readAndDispatch()) {
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Pre-order search: the control itself is tested before its children, and the first match
	 * wins.
	 */
	public static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The label with that text (a filter param's name) under the control. */
	static Label filterParam(Control control, String text) {
		if (control instanceof Label && text.equals(((Label) control).getText())) {
			return (Label) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Label found = filterParam(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Each item that does not match is expanded before its children are searched, so the path
	 * through the tree to the found item ends up open.
	 */
	private static TreeItem findItem(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (text.equals(item.getText())) {
				return item;
			}
			item.setExpanded(true);
			TreeItem found = findItem(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Answers any method with a default. Methods returning Display or Shell get the test display
	 * or window shell. Methods returning an interface get another such proxy, so chained calls
	 * such as a.getX().getY() return instead of failing on null. boolean gives false, int gives 0,
	 * and everything else gives null. equals compares identity and hashCode uses the identity
	 * hash.
	 */
	private static Object emptyProxy(Class<?> type) {
		return Proxy.newProxyInstance(ObjectBrowserTestSupport.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> returnType = method.getReturnType();
			if (returnType == Display.class) return display();
			if (returnType == Shell.class) return windowShell;
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			if (returnType.isInterface()) return emptyProxy(returnType);
			if (returnType == boolean.class) return Boolean.FALSE;
			if (returnType == int.class) return Integer.valueOf(0);
			return null;
		});
	}
}
