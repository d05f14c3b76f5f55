/*
 * Runs one SQL workspace through a connection switch inside the product runtime. The
 * none-connection is registered with the plugin, and a workspace widget is built straight in a
 * bare shell. It is bound first to that connection and then to the test database, and the query
 * typed in between is run there and read back from the result grid. The recursive control search
 * finds the grid the run adds below the editor. The finally block unregisters the none-connection
 * and lets pending work settle before it disposes the shell.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.beans.PropertyChangeSupport;
import java.util.concurrent.Callable;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.ProductRuntime;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;

/**
 * View>SQL Editor opens a connection view for ConnectionInfoNONE ("None-Connection"); its
 * SQL workspace (made as ConnectionView.openSQLWorkspace makes it) takes SQL with no database
 * behind it. The next connection reuses that view, and ConnectionView.setConnInfo hands the same
 * workspace the connection: the SQL typed before stays and now runs there. The view itself is not
 * built here: ConnectionView.createPartControl asks the workbench for the SQL Browser view.
 */
class NoConnectionWorkspaceTest {

	@Test
	void sqlTypedWithoutConnectionRunsOnceConnected() throws Exception {
		// The body lives in a nested Callable class so that ProductRuntime.call can be handed the
		// class and run it inside the runtime instead of directly on the test thread.
		ProductRuntime.call(TypeThenConnect.class);
	}

	/** In the runtime: the workspace keeps its files in the resources workspace. */
	public static class TypeThenConnect implements Callable<Void> {
		public Void call() throws Exception {
			ConnectionInfo postgres = TestConnections.postgres();
			ConnectionInfoNONE none = new ConnectionInfoNONE();
			// The none-connection is registered under its own key before the workspace is bound to
			// it, so anything that looks the key up during setConnInfo can find it; finally
			// removes it again even when an assertion fails.
			PluginInstance.getInstance().putConnectionInfo(none.getConnectionKey(), none);
			Shell shell = new Shell(Display.getDefault());
			shell.setLayout(new FillLayout());
			shell.setSize(900, 700);
			try {
				HostWindow.install(shell);
				SQLWorkspace workspace = new SQLWorkspace(shell, SWT.BORDER);
				// The property change delegator is given before the first setConnInfo, as the save
				// test also does before it adds tabs.
				workspace.setPropertyChangeDelegator(new PropertyChangeSupport(workspace));
				workspace.setConnInfo(none);
				// The editor is the object composite of the active tab; the same reference is kept
				// and checked after the switch.
				ObjectComposite editor = workspace.getActiveTabItemControl().getActivateObjectComposite();
				assertEquals("None-Connection", editor.getConnectionKey());
				editor.setText("select 40 + 2 as answer");

				workspace.setConnInfo(postgres);
				// assertSame, not assertEquals: the connection switch must keep the very same
				// editor object rather than build a new one, which is why its text survives.
				assertSame(editor, workspace.getActiveTabItemControl().getActivateObjectComposite());
				assertEquals(postgres.getConnectionKey(), editor.getConnectionKey());
				assertEquals("select 40 + 2 as answer", editor.getText());

				// The shell is opened only now, just before the run, so the result grid that
				// executeSql adds can be created and laid out in a visible window.
				shell.open();
				workspace.getActiveTabItemControl().executeSql(true, false, false);
				// The run ends asynchronously, so the test polls until a grid exists with more
				// than one row; row 0 carries the column label and row 1 the value, so a count of
				// 1 is not yet enough.
				ObjectBrowserTestSupport.waitUntil(() -> find(editor) != null && find(editor).getRowCount() > 1);
				NatTable grid = find(editor);
				// Position 1,0 holds the label "answer" and 1,1 the value 42 as an Integer, so
				// data starts at column 1 and row 1 of the grid positions.
				assertEquals("answer", grid.getDataValueByPosition(1, 0));
				assertEquals(Integer.valueOf(42), grid.getDataValueByPosition(1, 1));
			} finally {
				PluginInstance.getInstance().removeConnectionInfo(none.getConnectionKey());
				// Pending work from the run is settled before the shell goes away, so nothing
				// queued touches disposed widgets.
				ObjectBrowserTestSupport.settle();
				shell.dispose();
			}
			return null;
		}
	}

	/**
	 * Depth-first and pre-order: the control itself is checked first, then each child in
	 * getChildren order, and the first NatTable found wins; a control with no NatTable below it
	 * gives null.
	 */
	private static NatTable find(Control control) {
		if (control instanceof NatTable) return (NatTable) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				NatTable found = find(child);
				if (found != null) return found;
			}
		}
		return null;
	}
}
