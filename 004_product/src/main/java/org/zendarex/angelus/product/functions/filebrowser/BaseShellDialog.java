package org.zendarex.angelus.product.functions.filebrowser;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * @UI Name : BaseShellDialog<br>
 * @UI Description style 인자를 받는 Dialog (style 값은 사용하지 않음)<br>
 */
public class BaseShellDialog extends Dialog{

	/**
	 * style is ignored; only parent reaches Dialog.
	 */
	public BaseShellDialog(Shell parent, int style) {
		super(parent);
	}

}
