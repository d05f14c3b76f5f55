/*
 * Checks, inside the running product, that the SQL Browser helpers make a project, a folder, an
 * SQL workspace and an SQL note in the Eclipse workspace, and that renaming a note renames its
 * stored result too. The test hands the CreateResources class to ProductRuntime.call, which runs
 * it there. The assertions read both the workspace API and the files on disk.
 */
package org.zendarex.angelus.product.functions.sqlBrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.ProductRuntime;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.misc.SQLResourceManager;

/**
 * The SQL Browser's resources, made as its New Project / Folder / SQL Workspace / SQL Note
 * actions make them after their dialogs, in the program's workspace.
 */
class SQLBrowserJobTest {

	/**
	 * Handed to ProductRuntime.call as a class, not as an instance.
	 */
	public static class CreateResources implements Callable<Void> {
		public Void call() throws Exception {
			// Runs before any resource is made; afterwards the "Default" project is expected to
			// exist and be open.
			SQLResourceManager.prepareWorkspace();
			assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("Default").isOpen());

			IProject project = SQLBrowserHelper.createProject("Sales");
			IFolder folder = SQLBrowserHelper.createFolder(project, "monthly");
			IFolder workspace = SQLBrowserHelper.createSQLWorkspace(folder, "closing");
			IFile note = SQLBrowserHelper.createSQLNote(workspace, "totals");

			File dir = workspace.getLocation().toFile();
			// On disk the SQL workspace folder holds two marker folders and the note as
			// totals.sqlx. The listing is sorted because File.list gives no fixed order.
			assertEquals(List.of(".result", ".wksp", "totals.sqlx"), sorted(dir.list()));
			assertTrue(new File(dir, ".wksp/.metainfo").isFile());
			assertTrue(SQLBrowserHelper.isSQLWorkspace(workspace));
			assertFalse(SQLBrowserHelper.isSQLWorkspace(folder));
			assertTrue(SQLBrowserHelper.isSQLNote(note));
			assertEquals("totals", SQLBrowserHelper.getSQLNoteTitle(note));

			// renaming a note takes its stored result along
			SQLBrowserHelper.createSQLNoteResult(SQLBrowserHelper.getResultFolder(workspace), "totals");
			IFile renamed = SQLBrowserHelper.renameSQLNote(note, "year_end");
			assertEquals("year_end.sqlx", renamed.getName());
			assertEquals(List.of("year_end.result"), sorted(new File(dir, ".result").list()));
			return null;
		}
	}

	static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		// A null comparator means natural String order, in which '.' sorts before letters; for
		// example ".result" comes before "totals.sqlx".
		list.sort(null);
		return list;
	}

	@Test
	void createsProjectFolderSQLWorkspaceAndNote() throws Exception {
		ProductRuntime.call(CreateResources.class);
	}
}
