/*
 * Replaces the parent's default menu with a full editing menu. widgetSelected handles Undo, Redo,
 * Cut, Paste and Delete itself and passes every other item to the parent class. Undo and Redo act
 * through the undo manager given to setUndoManager, not through the text.
 */
package org.zendarex.develop.plugin.swt.textViewer.listener;

import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.zendarex.develop.plugin.NLS_Constants;

/**
 * The context menu of an editable text: Undo, Redo (with the undo manager given), Cut, Copy,
 * Paste, Delete, Select All, Find/Replace.
 */
public class DosomeStyledTextEditorPopupListener extends DosomeStyledTextViewPopupListener {

	/**
	 * Null until setUndoManager is called; while it is null, Undo and Redo stay disabled and do
	 * nothing.
	 */
	private IUndoManager undoManager = null;

	public DosomeStyledTextEditorPopupListener(StyledText styledText) {
		super(styledText);
	}

	public void setUndoManager(IUndoManager undoManager) {
		this.undoManager = undoManager;
	}

	@Override
	protected void makeDefaultMenu(Menu menu) {
		// Enabled states are read when the right click builds the menu, not when an item is
		// chosen.
		boolean editable = styledText.getEditable();
		boolean hasSelection = styledText.getSelectionCount() > 0;
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_UNDO, this)
				.setEnabled(editable && undoManager != null && undoManager.undoable());
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_REDO, this)
				.setEnabled(editable && undoManager != null && undoManager.redoable());
		new MenuItem(menu, SWT.SEPARATOR);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_CUT, this).setEnabled(editable && hasSelection);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_COPY, this).setEnabled(hasSelection);
		// Paste and Delete are enabled in any editable text, with or without a selection.
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_PASTE, this).setEnabled(editable);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_DELETE, this).setEnabled(editable);
		new MenuItem(menu, SWT.SEPARATOR);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_SELECT_ALL, this);
		makeMenuItem(menu, null, NLS_Constants.POPUPMENU_FIND_REPLACE, this);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!(e.getSource() instanceof MenuItem) || styledText == null || styledText.isDisposed()) {
			return;
		}
		String text = ((MenuItem) e.getSource()).getText();
		if (NLS_Constants.POPUPMENU_UNDO.equals(text)) {
			if (undoManager != null) {
				undoManager.undo();
			}
		} else if (NLS_Constants.POPUPMENU_REDO.equals(text)) {
			if (undoManager != null) {
				undoManager.redo();
			}
		} else if (NLS_Constants.POPUPMENU_CUT.equals(text)) {
			styledText.cut();
		} else if (NLS_Constants.POPUPMENU_PASTE.equals(text)) {
			styledText.paste();
		} else if (NLS_Constants.POPUPMENU_DELETE.equals(text)) {
			// With a selection, Delete inserts nothing over it; without one, it deletes the
			// character after the caret.
			if (styledText.getSelectionCount() > 0) {
				styledText.insert("");
			} else {
				styledText.invokeAction(ST.DELETE_NEXT);
			}
		} else {
			super.widgetSelected(e);
		}
	}
}
