package org.zendarex.angelus.product.functions.dialog.fileDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * <p/>
 * 
 * <b>OOOOOExtendFileDialog</b>:
 * <p/>
 * 
 *
 */
public class OOOOOExtendFileDialog extends Dialog {

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param shellExt
	 */
	public OOOOOExtendFileDialog(Shell parentShell, int shellExt) {
		// The JFace Dialog keeps parentShell as the owner of its window.
		super(parentShell);
	}

}
