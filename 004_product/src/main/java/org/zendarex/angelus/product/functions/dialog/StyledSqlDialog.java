/*
 * Adds nothing but a constructor that passes the parent shell and style unchanged to
 * BaseShellDialog.
 */
package org.zendarex.angelus.product.functions.dialog;

import org.zendarex.angelus.product.functions.filebrowser.BaseShellDialog;
import org.eclipse.swt.widgets.Shell;

public class StyledSqlDialog extends BaseShellDialog
{
	public StyledSqlDialog(Shell parentShell, int style)
	{
		super(parentShell, style);
	}
	
}
