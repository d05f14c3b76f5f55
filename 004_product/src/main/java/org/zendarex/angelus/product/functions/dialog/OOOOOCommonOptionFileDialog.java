/*
 * Gives the extended file dialog a constructor here, passing the shell and style through unchanged
 * with no added behavior.
 */
package org.zendarex.angelus.product.functions.dialog;

import org.zendarex.angelus.product.functions.dialog.fileDialog.OOOOOExtendFileDialog;
import org.eclipse.swt.widgets.Shell;

/** <b>File Open Dialog</b> 을 구성함 */
public class OOOOOCommonOptionFileDialog extends OOOOOExtendFileDialog
{
    public OOOOOCommonOptionFileDialog(Shell parentShell, int style) {
        super(parentShell, style);
    }
}
