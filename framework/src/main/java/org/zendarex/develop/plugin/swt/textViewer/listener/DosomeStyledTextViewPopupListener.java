/*
 * Gives a StyledText a context menu that is rebuilt on every right click. mouseUp disposes both
 * the menu this listener built before and any menu another listener stored on the same text. It
 * then builds a new menu from makeDefaultMenu and makeUserMenu and shows it at the pointer. Every
 * item reports to this listener, so widgetSelected tells items apart only by their text, and an
 * item whose text it does not know does nothing here.
 */
package org.zendarex.develop.plugin.swt.textViewer.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.zendarex.develop.plugin.NLS_Constants;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.TextFindReplaceDialog;

/**
 * The context menu of a text that is read: Copy, Select All, Find. A right click builds the menu
 * anew: makeDefaultMenu, then makeUserMenu, which subclasses extend. Items are told apart by
 * their text in widgetSelected; subclasses pass the items they do not know on to it.
 */
public class DosomeStyledTextViewPopupListener extends MouseAdapter implements SelectionListener {

	/**
	 * The data key under which the last menu shown is stored on the text; it is the same for this
	 * class and all its subclasses.
	 */
	private static final String MENU_KEY = DosomeStyledTextViewPopupListener.class.getName();

	protected StyledText styledText;
	private Menu menu = null;

	public DosomeStyledTextViewPopupListener(StyledText styledText) {
		this.styledText = styledText;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (e.button != 3 || styledText == null || styledText.isDisposed()) {
			return;
		}
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		// one context menu per text: a listener added later replaces the menu of one added before
		Object shown = styledText.getData(MENU_KEY);
		if (shown instanceof Menu && !((Menu) shown).isDisposed()) {
			((Menu) shown).dispose();
		}
		menu = new Menu(styledText);
		styledText.setData(MENU_KEY, menu);
		makeDefaultMenu(menu);
		makeUserMenu(menu);
		// Shown where the pointer is now, not at the event's coordinates.
		menu.setLocation(styledText.getDisplay().getCursorLocation());
		menu.setVisible(true);
	}

	protected void makeDefaultMenu(Menu menu) {
		boolean hasSelection = styledText.getSelectionCount() > 0;
		// Copy is enabled only when text is selected at the moment of the right click.
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_COPY, this).setEnabled(hasSelection);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_SELECT_ALL, this);
		new MenuItem(menu, SWT.SEPARATOR);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_FIND_REPLACE, this);
	}

	/** Items a subclass adds after the default ones. */
	protected void makeUserMenu(Menu menu) {
		// the text's own menu has no further items
	}

	protected MenuItem makeMenuItem(Menu menu, Image image, String text, SelectionListener listener) {
		return makeMenuItem(menu, SWT.PUSH, image, text, listener);
	}

	protected MenuItem makeMenuItem(Menu menu, int style, Image image, String text, SelectionListener listener) {
		MenuItem item = new MenuItem(menu, style);
		item.setText(text);
		if (image != null) {
			item.setImage(image);
		}
		// A null image or listener is left out; an item with no listener does nothing when chosen.
		if (listener != null) {
			item.addSelectionListener(listener);
		}
		return item;
	}

	public void widgetSelected(SelectionEvent e) {
		if (!(e.getSource() instanceof MenuItem) || styledText == null || styledText.isDisposed()) {
			return;
		}
		String text = ((MenuItem) e.getSource()).getText();
		if (NLS_Constants.POPUPMENU_COPY.equals(text)) {
			styledText.copy();
		} else if (NLS_Constants.POPUPMENU_SELECT_ALL.equals(text)) {
			styledText.selectAll();
		} else if (NLS_Constants.POPUPMENU_FIND_REPLACE.equals(text)) {
			// The find/replace dialog comes from PluginInstance for the text's shell, and is
			// pointed at this text before it opens.
			TextFindReplaceDialog dialog = PluginInstance.getInstance().getTextFindReplaceDialog(styledText.getShell());
			dialog.setStyledText(styledText);
			dialog.open();
		}
	}

	/**
	 * A default selection acts like a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
