/*
 * Drives the File Explorer widget with synthetic events on a temporary folder. The folder holds a
 * subfolder, a matching .sql file, a non-matching .txt file, an upper-case .SQL file and a hidden
 * .draft.sql. The test sets the pattern, expands the tree from the file-system root down to the
 * folder and checks the listed names. It then selects report.sql and checks the preview text.
 * Last, it opens the file's path in a WorkspaceComposite and waits until the active editor carries
 * the file's title, path and text.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;

/**
 * The SQL Browser's "File Explorer" tab lists a folder of the local file system through the
 * file name pattern (folders first, then the matching files, whatever their case; hidden files
 * never), shows the SQL of a selected file,
 * and a file it opens comes up as an SQL editor tab named after the file
 * (SQLBrowserUIHelper.open hands it to the workspace's openFile).
 */
class FileExplorerTest {

	@Test
	void listsAFolderAndOpensItsSqlFile() throws Exception {
		File dir = Files.createTempDirectory("explorer").toFile();
		new File(dir, "scripts").mkdir();
		File sql = new File(dir, "report.sql");
		Files.write(sql.toPath(), "select id\n  from orders;\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "notes.txt").toPath(), "not SQL".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "OLD.SQL").toPath(), "select 0;".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, ".draft.sql").toPath(), "hidden".getBytes(StandardCharsets.UTF_8));

		ConnectionInfo connInfo = TestConnections.postgres();
		// The plug-in window must be registered before the widgets are built.
		ObjectBrowserTestSupport.window();
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new FillLayout());
			FileExplorer explorer = new FileExplorer(shell, null);
			Combo pattern = find(explorer, Combo.class);
			pattern.setText("*.sql");
			// DefaultSelection applies the typed pattern, as pressing Enter in the combo does.
			pattern.notifyListeners(SWT.DefaultSelection, new Event());

			Tree tree = find(explorer, Tree.class);
			TreeItem folder = expandTo(tree, dir);
			// notes.txt fails the pattern and .draft.sql is hidden, so only the folder and the two
			// SQL files remain, with the folder first.
			assertEquals(List.of("scripts", "OLD.SQL", "report.sql"), texts(folder.getItems()));

			// Index 2 is report.sql, per the order checked just above.
			TreeItem file = folder.getItems()[2];
			tree.setSelection(file);
			Event select = new Event();
			select.item = file;
			// A Selection event with item set makes the explorer load that file into its text
			// preview.
			tree.notifyListeners(SWT.Selection, select);
			assertEquals("select id\n  from orders;\n", find(explorer, Text.class).getText());

			WorkspaceComposite workspace = new WorkspaceComposite(shell, SWT.NONE);
			// The delegator and the connection key are set before openFile.
			workspace.setPropertyChangeDelegator(new PropertyChangeSupport(workspace));
			workspace.setConnectionKey(connInfo.getConnectionKey());
			// Each file item's data is its java.io.File, so its path is what gets opened.
			workspace.openFile(List.of(((File) file.getData()).getPath()));
			// Opening can finish after openFile returns, so the test waits until the active editor
			// has the file's title.
			ObjectBrowserTestSupport.waitUntil(() -> workspace.getActivateObjectComposite() != null
					&& "report.sql".equals(workspace.getActivateObjectComposite().getModel().getTitle()));
			ObjectComposite editor = workspace.getActivateObjectComposite();
			assertEquals("report.sql", editor.getModel().getTitle());
			assertEquals(sql.getPath(), editor.getModel().getFilePath());
			assertEquals("select id\n  from orders;\n", editor.getText());
			// Pending work is drained before the finally block disposes the shell.
			ObjectBrowserTestSupport.settle();
		} finally {
			shell.dispose();
		}
	}

	/** Expands the tree from the root down to the folder, as the user does, and returns its item. */
	private static TreeItem expandTo(Tree tree, File target) {
		List<File> path = new ArrayList<File>();
		// Parents are prepended, so the list runs root first; for example /tmp/x gives [/, /tmp,
		// /tmp/x].
		for (File f = target.getAbsoluteFile(); f != null; f = f.getParentFile()) {
			path.add(0, f);
		}
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (File step : path) {
			item = null;
			for (TreeItem candidate : items) {
				// Items are matched on their File data, not on their text.
				if (step.equals(candidate.getData())) {
					item = candidate;
				}
			}
			assertNotNull(item, step + " in " + texts(items));
			Event expand = new Event();
			expand.item = item;
			// setExpanded alone sends no Expand event, so the event is sent first to let the
			// explorer's expand handling run as on a user click.
			tree.notifyListeners(SWT.Expand, expand);
			item.setExpanded(true);
			items = item.getItems();
		}
		return item;
	}

	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}

	/**
	 * The first control of the type in pre-order, the control itself included; null if none.
	 */
	private static <T> T find(Control control, Class<T> type) {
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
}
