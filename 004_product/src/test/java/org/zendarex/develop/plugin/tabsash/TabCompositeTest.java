/*
 * Creates a fresh shell and TabComposite for each test and disposes the shell afterwards, which
 * takes the tabs with it. One test reads the selected tab's control from a plain thread. The other
 * removes a tab and adds a same-named replacement, then checks the order of dispose and set.
 */
package org.zendarex.develop.plugin.tabsash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tabs of the SQL workspace and its results as the program uses them: the selected tab and its
 * control are asked for from worker threads (SQLWorkspace "Set current schema"), and a removed
 * "All Result" tab is replaced at once by a new one.
 */
class TabCompositeTest {

	private Shell shell;
	private TabComposite tabs;

	@BeforeEach
	void folder() {
		shell = new Shell(Display.getDefault());
		tabs = new TabComposite(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Each tab gets its own empty page, parented on the folder's control.
	 */
	private TabItem tab(String text) {
		TabItem item = tabs.addItem(SWT.NONE);
		item.setText(text);
		item.setControl(new Composite(tabs.getControl(), SWT.NONE));
		return item;
	}

	@Test
	void selectedTabAndItsControlAnswerOffTheUiThread() throws Exception {
		tab("one");
		TabItem two = tab("two");
		tabs.setSelection(two);

		AtomicReference<Object> seen = new AtomicReference<Object>();
		Thread worker = new Thread(() -> {
			try {
				seen.set(tabs.getSelection().getControl());
			} catch (Throwable t) {
				seen.set(t);
			}
		});
		worker.start();
		// join waits for the worker to finish and makes its write to seen visible on this thread.
		worker.join();

		assertSame(two.getControl(), seen.get());
	}

	@Test
	void removedTabsControlIsGoneBeforeItsReplacementIsAdded() {
		TabItem all = tab("All Result");
		Control old = all.getControl();
		AtomicReference<Control> current = new AtomicReference<Control>(old);
		// as ResultComposite: the All tab's control clears the field that holds it when disposed
		old.addDisposeListener(e -> current.set(null));

		tabs.removeItem(all);
		TabItem replacement = tab("All Result");
		// This is set only after removeItem has disposed the old control. The dispose listener's
		// null therefore cannot overwrite the new value.
		current.set(replacement.getControl());

		assertTrue(old.isDisposed());
		assertSame(replacement.getControl(), current.get());
		// The replacement takes the removed tab's place, so the item count stays at one.
		assertEquals(1, tabs.getItemCount());
	}
}
