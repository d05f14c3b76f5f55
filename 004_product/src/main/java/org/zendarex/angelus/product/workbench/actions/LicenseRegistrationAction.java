/*
 * Opens a modal license dialog on the active window's shell, seeded with the current LicenseInfo.
 * When the user confirms a different license, the current object is re-parsed from the new license
 * string, pointed at the new file and written out. A restart notice is shown if the product name
 * changed.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.dialog.LicenseRegistrationDialog;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class LicenseRegistrationAction extends Action  implements ActionFactory.IWorkbenchAction{
	/*============================= [public] method(s) ==========================*/
	public LicenseRegistrationAction(){
		super("License Info.");
		setId("licenseRegistration");
	}
	
	public void dispose() {
		
	}
    
	public boolean isEnabled() {
		return true;
	}
	
	public void run(){
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
		
		openLicenseDialog(shell, licInfo);
	}
	
	public void openLicenseDialog(Shell shell, LicenseInfo licInfo){
		LicenseRegistrationDialog dialog = new LicenseRegistrationDialog(shell);
		dialog.setLicenseInfo(licInfo);
		dialog.setBlockOnOpen(true);
		int rc = dialog.open();
		
		// setBlockOnOpen(true) makes open() wait until the dialog closes; 0 is JFace's OK return
		// code, so cancelling leaves the license untouched.
		if(rc == 0){
			LicenseInfo newLicInfo = dialog.getLicenseInfo();
			
			if(newLicInfo != null && !licInfo.equals(newLicInfo)){
				// Taken before licInfo is re-parsed in place, so it compares the product name held
				// before the update with the new one.
				boolean isEqualsProduct = licInfo.getProductName().equalsIgnoreCase(newLicInfo.getProductName());
				
				licInfo.parse(newLicInfo.getLicenseStr());
				licInfo.setLicenseFile(newLicInfo.getLicenseFile());
				licInfo.writeToFile();
				
				if(!isEqualsProduct){
					MessageDialog.openError(shell, NLS_Constants.DIALOG_Information, NLS_Constants.DIALOG_LICENSE_APPLY_RESTART);
				}
			}
		}
	}
}
