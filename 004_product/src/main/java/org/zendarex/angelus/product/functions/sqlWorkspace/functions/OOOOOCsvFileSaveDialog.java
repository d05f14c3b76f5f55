/*
 * Save dialog for CSV files that only passes the parent shell and style through to its file dialog
 * superclass.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.functions;

import org.zendarex.angelus.product.functions.dialog.fileDialog.OOOOOExtendFileDialog;
import org.eclipse.swt.widgets.Shell;

public class OOOOOCsvFileSaveDialog extends OOOOOExtendFileDialog {

	public OOOOOCsvFileSaveDialog(Shell parentShell, int style) {
		super(parentShell, style);
	}
}
