/*
 * Builds and serves the right-click menu of a CTabFolder's tabs. mouseUp stores the folder and the
 * click, then builds a new pop-up with the three close items and whatever makeCustomMenu adds.
 * widgetSelected later finds the clicked tab again from the stored click and dispatches on the
 * chosen item's text. Each close action passes the tabs it would dispose through confirmClose
 * first. Because source and mouseEvent are shared between the two calls, one listener serves
 * whichever folder was right-clicked last.
 */
package org.zendarex.develop.plugin.swt.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.zendarex.develop.plugin.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;

/**
 * The context menu of a tab folder's tabs: Close, Close Others, Close All, then what
 * makeCustomMenu adds. A right click on a tab shows it; the clicked tab is the one the items act
 * on. Closing asks first when a tab to close holds unsaved changes (IModifyCheck).
 */
public class BaseCTabFolderMenuListener extends MouseAdapter implements SelectionListener {

	/** the folder last right-clicked */
	protected CTabFolder source = null;
	/** the right click, for the clicked tab's position */
	protected MouseEvent mouseEvent = null;
	/**
	 * The pop-up built by the previous right click; it is disposed before the next one is built,
	 * so menus do not pile up on the shell.
	 */
	private Menu menu = null;

	@Override
	public void mouseUp(MouseEvent e) {
		// Clicks that are not a right click on a folder return before source and mouseEvent
		// change.
		if (e.button != 3 || !(e.getSource() instanceof CTabFolder)) {
			return;
		}
		source = (CTabFolder) e.getSource();
		mouseEvent = e;
		// A right click on the folder's empty strip stores the click but shows no menu.
		if (source.getItem(new Point(e.x, e.y)) == null) {
			return;
		}
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = new Menu(source.getShell(), SWT.POP_UP);
		makeDefaultMenu(menu);
		makeCustomMenu(menu);
		menu.setVisible(true);
	}

	protected void makeDefaultMenu(Menu menu) {
		makeItem(menu, NLS_Constants.POPUPMENU_CLOSE);
		makeItem(menu, NLS_Constants.POPUPMENU_CLOSE_OTHERS);
		makeItem(menu, NLS_Constants.POPUPMENU_CLOSE_ALL);
	}

	/** Items a subclass adds after Close, Close Others and Close All. */
	protected void makeCustomMenu(Menu menu) {
		// the folder's own menu has no further items
	}

	protected void makeSeparator(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);
	}

	private void makeItem(Menu menu, String text) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(this);
	}

	public void widgetSelected(SelectionEvent e) {
		if (!(e.getSource() instanceof MenuItem) || source == null || source.isDisposed() || mouseEvent == null) {
			return;
		}
		String text = ((MenuItem) e.getSource()).getText();
		// The tab is looked up again at the stored click point. If the tabs changed since the
		// click, this is whatever tab now sits there, or null.
		CTabItem sourceItem = source.getItem(new Point(mouseEvent.x, mouseEvent.y));
		if (NLS_Constants.POPUPMENU_CLOSE.equals(text)) {
			processCloseMenu(sourceItem);
		} else if (NLS_Constants.POPUPMENU_CLOSE_OTHERS.equals(text)) {
			processCloseOthersMenu(sourceItem);
		} else if (NLS_Constants.POPUPMENU_CLOSE_ALL.equals(text)) {
			processCloseAllMenu(sourceItem);
		} else {
			processCustomMenu(text, sourceItem);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	protected void processCloseMenu(CTabItem sourceItem) {
		if (sourceItem != null && confirmClose(new CTabItem[] { sourceItem })) {
			sourceItem.dispose();
		}
	}

	protected void processCloseOthersMenu(CTabItem sourceItem) {
		if (sourceItem == null) {
			return;
		}
		CTabItem[] items = source.getItems();
		// The array has one slot fewer than the tabs. With four tabs and the second one clicked,
		// others holds the first, third and fourth; with one tab it is empty and nothing closes.
		// The n bound keeps the copy inside the array.
		CTabItem[] others = new CTabItem[items.length - 1];
		int n = 0;
		for (CTabItem item : items) {
			if (item != sourceItem && n < others.length) {
				others[n++] = item;
			}
		}
		// One confirmation covers all the other tabs; the clicked tab is not checked and stays
		// open.
		if (confirmClose(others)) {
			for (CTabItem item : others) {
				if (item != null) {
					item.dispose();
				}
			}
		}
	}

	protected void processCloseAllMenu(CTabItem sourceItem) {
		if (sourceItem == null) {
			return;
		}
		CTabItem[] items = source.getItems();
		// The clicked tab is included; declining leaves every tab open.
		if (confirmClose(items)) {
			for (CTabItem item : items) {
				item.dispose();
			}
		}
	}

	/** What an item of makeCustomMenu does, told by its text; sourceItem is the clicked tab. */
	protected void processCustomMenu(String menuName, CTabItem sourceItem) {
		// the folder's own menu has no further items
	}

	/** True when none of items holds unsaved changes, or the user agrees to lose them. */
	private boolean confirmClose(CTabItem[] items) {
		for (CTabItem item : items) {
			if (item == null) {
				continue;
			}
			Control control = item.getControl();
			// The first dirty control found decides: the dialog's answer is returned at once, and
			// the remaining items are not checked.
			if (control instanceof IModifyCheck && ((IModifyCheck) control).isDirty()) {
				return MessageDialog.openConfirm(source.getShell(), NLS_Constants.DIALOG_CONFIRM,
						NLS_Constants.MESSAGE_CONFIRM_CLOSE);
			}
		}
		// When no item's control implements IModifyCheck or is dirty, the tabs close without
		// asking.
		return true;
	}
}
