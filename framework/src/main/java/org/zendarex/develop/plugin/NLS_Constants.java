/*
 * Holds the English texts of the framework's confirm and information dialogs, its rename, compare
 * and close menus, and the editor's mode names and context menu, as public static fields. The
 * fields are not final, so any code can reassign them at run time, and every reader gets whatever
 * value is current when it reads.
 */
package org.zendarex.develop.plugin;

/**
 * Texts of the framework's own menus and dialogs.
 */
public class NLS_Constants {

	public static String DIALOG_CONFIRM = "Confirm";

	public static String DIALOG_Information = "Information";

	public static String MESSAGE_CONFIRM_CLOSE = "Do you want to close? Changes that are not saved will be lost.";

	/**
	 * The 10 MB figure lives only in this text; nothing here ties it to the limit that the copying
	 * code applies.
	 */
	public static String MESSAGE_TEXT_COPY_MESSAGE = "The selection is too large: only the first 10 MB of text have been copied to the clipboard.";

	public static String POPUPMENU_RENAME = "Rename";

	public static String POPUPMENU_COMPARE_TEXT = "Compare Text";

	public static String POPUPMENU_COMPARE_PLAN = "Compare Plan";

	// editor texts and menus (swt package)

	public static String TEXT_INSERT_MODE = "Insert";

	public static String TEXT_OVERWRITE_MODE = "Overwrite";

	public static String TEXT_BLOCK_SELECTION_MODE = "Block Selection";

	/**
	 * In an SWT menu item the tab separates the label from the shortcut text shown at the right;
	 * it only displays the key and does not bind it.
	 */
	public static String POPUPMENU_UNDO = "Undo\tCtrl+Z";

	public static String POPUPMENU_REDO = "Redo\tCtrl+Y";

	public static String POPUPMENU_CUT = "Cut\tCtrl+X";

	public static String POPUPMENU_COPY = "Copy\tCtrl+C";

	public static String POPUPMENU_PASTE = "Paste\tCtrl+V";

	public static String POPUPMENU_DELETE = "Delete";

	public static String POPUPMENU_SELECT_ALL = "Select All\tCtrl+A";

	public static String POPUPMENU_FIND_REPLACE = "Find/Replace...\tCtrl+F";

	public static String POPUPMENU_CLOSE = "Close";

	public static String POPUPMENU_CLOSE_OTHERS = "Close Others";

	public static String POPUPMENU_CLOSE_ALL = "Close All";

	/**
	 * Private, so the class serves only as a holder of static fields and is never instantiated.
	 */
	private NLS_Constants() {
	}
}
