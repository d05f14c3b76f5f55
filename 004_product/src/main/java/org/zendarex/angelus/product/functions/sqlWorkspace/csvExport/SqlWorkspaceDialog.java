package org.zendarex.angelus.product.functions.sqlWorkspace.csvExport;

import org.zendarex.angelus.product.functions.filebrowser.BaseShellDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class SqlWorkspaceDialog.
 */
public class SqlWorkspaceDialog extends BaseShellDialog {
	
	/**
	 * Instantiates a new sql workspace dialog.
	 * 
	 * @param parent the parent
	 * @param style the style
	 */
	public SqlWorkspaceDialog(Shell parent, int style) {
		// Adds nothing to BaseShellDialog. Parent and style are passed through unchanged.
		super(parent, style);
	}
}
