/*
 * Creates SWT file dialogs parented to the display's active shell, starting the filter path and
 * file name from an optional path; getSelectedFile opens such a dialog and returns the chosen
 * path. activeShell falls back to the display's first shell and then to a new shell, so a dialog
 * can be made even when no window is active.
 */
package org.zendarex.develop.plugin.utils;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * File choosers on the active window.
 */
public class FileDialogUtils {

	private FileDialogUtils() {
	}

	/**
	 * A file dialog, not yet opened.
	 *
	 * @param style SWT.OPEN or SWT.SAVE, with SWT.MULTI for several files
	 * @param extensions filter patterns such as "*.sql"
	 * @param path a folder (or a file in it) to start in
	 * @param fileName the proposed file name
	 */
	public static FileDialog openFileDialog(int style, String[] extensions, String title, String path, String fileName) {
		FileDialog dialog = new FileDialog(activeShell(), style);
		if (title != null) {
			dialog.setText(title);
		}
		if (extensions != null) {
			dialog.setFilterExtensions(extensions);
		}
		if (path != null && path.length() > 0) {
			File file = new File(path);
			// A path naming an existing file is split into its folder, used as the filter path,
			// and its name, used unless fileName was given. For example, "/tmp/a.sql" gives filter
			// "/tmp" and name "a.sql". Any other path becomes the filter path unchanged.
			if (file.isFile()) {
				dialog.setFilterPath(file.getParent());
				if (fileName == null) {
					fileName = file.getName();
				}
			} else {
				dialog.setFilterPath(path);
			}
		}
		if (fileName != null) {
			dialog.setFileName(fileName);
		}
		// callers ask about overwriting themselves
		dialog.setOverwrite(false);
		return dialog;
	}

	/** opens a file dialog; the chosen path, or null when cancelled */
	public static String getSelectedFile(int style, String[] extensions, String title, String path, String fileName) {
		// open blocks until the dialog closes. With SWT.MULTI it returns only the first chosen
		// file, so callers that need all of them should use openFileDialog and read getFileNames.
		return openFileDialog(style, extensions, title, path, fileName).open();
	}

	private static Shell activeShell() {
		// Display.getCurrent is non-null only on a UI thread; other threads get the default
		// display, but opening the dialog still has to happen on the UI thread.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell shell = display.getActiveShell();
		if (shell == null) {
			Shell[] shells = display.getShells();
			// With no shells at all, a new, unopened shell serves as the dialog's parent.
			shell = shells.length > 0 ? shells[0] : new Shell(display);
		}
		return shell;
	}
}
