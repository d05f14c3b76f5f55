package org.zendarex.develop.plugin.swt.textViewer.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The SQL editor gets a context-menu listener when it is made and another once its connection is
 * known (InputComposite); a right click shows one menu, the one of the listener added last.
 */
class PopupMenuListenerTest {

	@Test
	void rightClickShowsOnlyTheMenuOfTheLastListener() {
		Shell shell = new Shell(Display.getDefault());
		try {
			StyledText text = new StyledText(shell, SWT.NONE);
			List<Menu> menus = new ArrayList<Menu>();
			// This listener only records its menu. If that menu is disposed, or never built, it
			// drops out of the shown list.
			text.addMouseListener(new DosomeStyledTextViewPopupListener(text) {
				protected void makeUserMenu(Menu menu) {
					menus.add(menu);
				}
			});
			text.addMouseListener(new DosomeStyledTextViewPopupListener(text) {
				protected void makeUserMenu(Menu menu) {
					makeMenuItem(menu, null, "Goto SQL Iterator", null);
					menus.add(menu);
				}
			});
			Event up = new Event();
			// Button 3 is the right mouse button. The menus are built on mouse-up, not mouse-down.
			up.button = 3;
			text.notifyListeners(SWT.MouseUp, up);

			List<String> shown = new ArrayList<String>();
			for (Menu menu : menus) {
				// A disposed menu counts as not shown. Each surviving menu is hidden before its
				// items are read.
				if (!menu.isDisposed()) {
					menu.setVisible(false);
					MenuItem[] items = menu.getItems();
					// The last item is the one makeUserMenu appended after any items the listener
					// puts in first.
					shown.add(items[items.length - 1].getText());
				}
			}
			assertEquals(List.of("Goto SQL Iterator"), shown);
		} finally {
			shell.dispose();
		}
	}
}
