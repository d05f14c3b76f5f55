/*
 * Tests custom ordering in two parts. The first test calls moveNames, which computes a new name
 * order, on plain lists. The second runs in the product through ProductRuntime.call. It makes
 * three notes, moves c before a in the workspace's stored order and saves the result. It then
 * sorts the notes once with custom order on and once with it off. The stored order is what
 * connects the drop step to the sorter.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.ProductRuntime;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLResourceOrderHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter.SQLResourceSorter;

/**
 * Custom order: a drop of SQL notes onto a sibling in an SQL workspace stores the new
 * order, and the browser's sorter shows the notes in it while "Custom Order" is chosen.
 */
class CustomOrderDropTest {

	@Test
	void movedNamesGoBeforeOrAfterTheTarget() {
		List<String> order = List.of("a", "b", "c", "d");
		// The boolean picks the side. With false, c and d go before a, giving c, d, a, b. With
		// true, a goes after c: b, c, a, then d.
		assertEquals(List.of("c", "d", "a", "b"), SQLResourceDropAdapterAssistant.moveNames(order, List.of("c", "d"), "a", false));
		assertEquals(List.of("b", "c", "a", "d"), SQLResourceDropAdapterAssistant.moveNames(order, List.of("a"), "c", true));
		// a name the stored order lacks yet (a note made since) is placed too
		assertEquals(List.of("a", "e", "b"), SQLResourceDropAdapterAssistant.moveNames(List.of("a", "b"), List.of("e"), "b", false));
	}

	public static class DropAndSort implements Callable<List<List<String>>> {
		public List<List<String>> call() throws Exception {
			IProject project = SQLBrowserHelper.createProject("Ordering");
			IFolder workspace = SQLBrowserHelper.createSQLWorkspace(project, "notes");
			IResource[] notes = { SQLBrowserHelper.createSQLNote(workspace, "a"),
					SQLBrowserHelper.createSQLNote(workspace, "b"), SQLBrowserHelper.createSQLNote(workspace, "c") };
			// Stored names carry the file extension, so the moved name and the target are given as
			// "c.sqlx" and "a.sqlx"; false places c before a.
			List<String> dropped = SQLResourceDropAdapterAssistant.moveNames(
					SQLResourceOrderHelper.getContainerOrder(workspace), List.of("c.sqlx"), "a.sqlx", false);
			SQLResourceOrderHelper.setContainerOrder(workspace, dropped);

			List<List<String>> shown = new ArrayList<List<String>>();
			SQLResourceSorter sorter = new SQLResourceSorter();
			try {
				for (boolean custom : new boolean[] { true, false }) {
					sorter.setSortByDND(custom);
					// Each pass sorts a fresh copy of the creation order, so the second pass does
					// not start from the first pass's result.
					IResource[] items = notes.clone();
					sorter.sort(null, items);
					List<String> names = new ArrayList<String>();
					for (IResource r : items)
						names.add(r.getName());
					shown.add(names);
				}
			} finally {
				// Custom order is switched off again even when a pass throws.
				sorter.setSortByDND(false);
			}
			return shown;
		}
	}

	@Test
	void sorterShowsTheDroppedOrder() throws Exception {
		// With custom order on, the stored c, a, b; with it off, name order a, b, c.
		assertEquals(List.of(List.of("c.sqlx", "a.sqlx", "b.sqlx"), List.of("a.sqlx", "b.sqlx", "c.sqlx")),
				ProductRuntime.call(DropAndSort.class));
	}
}
