/*
 * Menu action for viewing and changing the product license in a modal LicenseDialog opened over
 * the active window's shell. run passes the shared ProductLicense instance to editLicense.
 * editLicense copies an accepted, changed license into that same instance and saves it.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.ftp.LicenseDialog;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class LicenseInfoAction	extends Action	implements ActionFactory.IWorkbenchAction {
	public LicenseInfoAction() {
		super("License Info.");
		setId("licenseRegistration");
	}

	public void dispose() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void run() {
		editLicense(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProductLicense.getInstance());
	}
	
	public void editLicense(Shell parentShell, ProductLicense currentLicense) { 
			// modal change dialog
			LicenseDialog dialog = new LicenseDialog(parentShell);

			dialog.setLicense(currentLicense);
			dialog.setBlockOnOpen(true);

			// Only an OK close with a non-null license that differs from the current one changes
			// anything. Cancelling leaves the license untouched.
			if (dialog.open() == Window.OK) {
				ProductLicense updated = dialog.getLicense();
				if (updated != null) {
					if (currentLicense.equals(updated) == false) {
						final String oldName = currentLicense.getProductName();
						final String newName = updated.getProductName();
						// The names are compared here because the copy below overwrites the
						// current product name.
						boolean success = oldName.equalsIgnoreCase(newName);

						// currentLicense 에 update 
						currentLicense.parseLicenseData(updated.toDataString());
						currentLicense.setLicenseFile(updated.getLicenseFile());

						// license 저장 
						currentLicense.save();

						// The new license is kept and saved even when its product name differs. In
						// that case the user is only shown an error message.
						if (success == false) {
							// 이름이 맞지 않을 경우 
							MessageDialog.openError(
								parentShell, 
								Messages2.licenseUpdateErrorTitle, 
								Messages2.licenseUpdateErrorMessage);
						}
					}
			}
		}
	}

}
