/*
 * Shows the product license held by the dialog and lets the user activate a replacement by pasting
 * a serial. setLicense must be called before the dialog opens, because buildFields reads that
 * license to fill four read-only fields. Each read is guarded, so a missing value leaves its field
 * blank. The activate button parses the serial with LicenseParser and, on success, swaps in the
 * new license and refreshes the fields. getLicense then returns either the activated license or
 * the one originally supplied.
 */
package org.zendarex.angelus.product.ftp;

import org.zendarex.angelus.product.LicenseParser;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.products.LicenseSerialExpiredException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * license dialog
 */
public class LicenseDialog extends Dialog {

	
	/**
	 * Read-only fields for product name, customer name, start date and expiry date, in that order;
	 * productText holds the start date.
	 */
	private Text nameText,companyText,productText,expiryText;
	private Text serialText;
	private Button activateButton = null;
	private Button okButton = null;
	private Button cancelButton = null;
	/**
	 * The current license: the one given by setLicense, until a different serial is activated.
	 */
	private ProductLicense license = null;

	/**
	 * Constructor
	 * @param parentShell
	 */
	
	public LicenseDialog(Shell parentShell){
		super(parentShell);
		// Modal to the application and resizable, with a close box.
		setShellStyle(SWT.APPLICATION_MODAL|SWT.CLOSE|SWT.RESIZE);
	}
	

	protected void configureShell(Shell shell){ 
		super.configureShell(shell); 
		shell.setText(Messages2.licenseDialogTitle); 
		shell.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Connection.png")); //$NON-NLS-1$
		
		Point shellSize = new Point(456,300);
		shell.setSize(shellSize);
		shell.setMinimumSize(shellSize); 
		
		
		Point parentLoc  = shell.getParent().getLocation();
		Point parentSize = shell.getParent().getSize();
		
		// Centres the dialog over its parent; for a parent at (100, 50) sized 1000 by 800, the 456
		// by 300 shell lands at (372, 300).
		shell.setLocation(parentLoc.x + (parentSize.x / 2 - shellSize.x / 2), 
						  parentLoc.y + (parentSize.y / 2 - shellSize.y / 2));
		
	}
	
	
	protected Control createDialogArea(Composite parent) { 

		Composite composite = (Composite)super.createDialogArea(parent);
		// Reuses the layout the superclass gave this area, narrowed to one column that holds the
		// three-column field grid.
		GridLayout gridLayout = (GridLayout)composite.getLayout();
		gridLayout.numColumns = 1; 
		gridLayout.verticalSpacing = 2;
		gridLayout.makeColumnsEqualWidth = false;
		composite.setLayout(gridLayout);
		
		buildFields(composite); 
		
		ResourceFactory.applyThemeCompositeColor(parent);

		return composite; 
	}

	
	private void buildFields(Composite parent){
		Composite composite = new Composite(parent,SWT.NONE);
		// Three columns: a label 100 pixels wide, then controls spanning the other two. The serial
		// row is the exception, with its text and the activate button taking one column each.
		GridLayout gridLayout = new GridLayout(3,false);
		gridLayout.marginBottom = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 3;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true)); 
		
		Label label = null; 
		GridData gd = null;
		
		label = new Label(composite,SWT.CENTER); 
		label.setText(Messages2.licenseHeaderMessage);
		gd = new GridData(SWT.FILL,SWT.FILL,true,false);
		gd.horizontalSpan = 3;
		gd.heightHint = 45;
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		label = new Label(composite,SWT.RIGHT);
		label.setText(Messages2.productNameLabel);
		gd = new GridData();
		gd.widthHint = 100; 
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		nameText = new Text(composite,SWT.SINGLE|SWT.LEFT);
		gd = new GridData(SWT.FILL,SWT.FILL,true,false);
		gd.horizontalSpan = 2;
		nameText.setLayoutData(gd);
		nameText.setEditable(false);
		
		// Each license read is guarded, so a null license or a failing getter leaves the field
		// empty.
		try{
			nameText.setText(license.getProductName());
		}catch(Exception e){}
		
		label = new Label(composite,SWT.RIGHT);
		label.setText(Messages2.customerNameLabel);
		gd = new GridData();
		gd.widthHint = 100; 
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		companyText = new Text(composite,SWT.SINGLE|SWT.LEFT);
		gd = new GridData(SWT.FILL,SWT.FILL,true,false);
		gd.horizontalSpan = 2;
		companyText.setLayoutData(gd);
		companyText.setEditable(false);
		
		try{
			companyText.setText(license.getCustomerName());
		}catch(Exception e){}
		
		label = new Label(composite,SWT.RIGHT);
		label.setText(Messages2.startDateLabel);
		gd = new GridData();
		gd.widthHint = 100; 
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		productText = new Text(composite,SWT.SINGLE|SWT.LEFT);
		gd = new GridData(SWT.FILL,SWT.FILL,true,false);
		gd.horizontalSpan = 2;
		productText.setLayoutData(gd);
		productText.setEditable(false);
		
		
		try{
			productText.setText(license.getStartDate());
		}catch(Exception e){}
		
		label = new Label(composite,SWT.RIGHT);
		label.setText(Messages2.expireDateLabel);
		gd = new GridData();
		gd.widthHint = 100; 
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		expiryText = new Text(composite,SWT.SINGLE|SWT.LEFT);
		gd = new GridData(SWT.FILL,SWT.FILL,true,false);
		gd.horizontalSpan = 2;
		expiryText.setLayoutData(gd);
		expiryText.setEditable(false);
		
		try{
			StringBuffer expdate = new StringBuffer(license.getExpireDate());
			// Appends an expired marker when the license is not valid on the date that
			// DateUtils.getToDate gives for the pattern yyyy-MM-dd.
			if(!license.isNotExpired(DateUtils.getToDate("yyyy-MM-dd"))){
				expdate.append(" (Expired)");
			}
			expiryText.setText(expdate.toString());
		}catch(Exception e){}
		
		label = new Label(composite,SWT.RIGHT);
		label.setText(Messages2.serialLabel);
		gd = new GridData(SWT.BEGINNING,SWT.TOP,false,false);
		gd.widthHint = 100; 
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		//Text
		serialText = new Text(composite,SWT.WRAP|SWT.BORDER|SWT.MULTI|SWT.LEFT);
		gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		serialText.setLayoutData(gd);
		serialText.setEditable(true);
		// This is set before the modify listener is attached, because the listener uses
		// activateButton, which is not created until further down.
		serialText.setText("");
		
		serialText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				// Whitespace-only input keeps activation disabled.
				activateButton.setEnabled(serialText.getText().trim().length() > 0);				
			}  
		});
 
		serialText.setFocus();
		
		
		//Button
		activateButton = new Button(composite,SWT.PUSH);
		activateButton.setToolTipText(Messages2.activateToolTip);
		activateButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/checked.png")); //$NON-NLS-1$
		activateButton.setEnabled(false);
		ResourceFactory.applyFont(activateButton,"BASE_TEXT_FONT");
		
		activateButton.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(SelectionEvent event){
					super.widgetSelected(event);
					
					String newSerial = serialText.getText();
					if(newSerial != null){
						newSerial = newSerial.trim();
					}
					
					try{
						
						ProductLicense newLicense = LicenseParser.parseLicense(newSerial);
						// Only a parsed license that differs from the current one is applied; a
						// null result or the same license leaves everything unchanged.
						if(newLicense != null && !newLicense.equals(license)){
							fillFields(newLicense);
							// Clearing the serial also disables the activate button through the
							// modify listener. It also keeps the OK confirmation from firing for a
							// serial that is already applied.
							serialText.setText("");
							
							// The new license takes over the install directory and license file of
							// the license it replaces.
							newLicense.setInstallDir(license.getInstallDir());
							newLicense.setLicenseFile(license.getLicenseFile());
							license = newLicense;
							
							okButton.setFocus();
						}
					}catch(LicenseSerialExpiredException lee){
						MessageDialog.openError(getShell(), Messages2.errorTitle,Messages2.serialExpiredMessage);
					}catch(Exception ex){
						MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.activationErrorMessage,ex);
					}
	
				}
			}
		);
		
	}
	
	private void fillFields(ProductLicense license){
		// Overwrites the four read-only fields from the given license. Unlike buildFields, the
		// expiry text gets no expired marker and the getters are not guarded.
		nameText.setText(license.getProductName());
		companyText.setText(license.getCustomerName());
		productText.setText(license.getStartDate());
		expiryText.setText(license.getExpireDate());
	}
 
	
	
	protected void createButtonsForButtonBar(Composite parent) {
		
		// Kept so the activate handler can move focus to OK after a successful activation.
		okButton = createButton(parent, IDialogConstants.OK_ID,Messages2.okButtonLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID,Messages2.cancelButtonLabel, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	
	protected void buttonPressed(int buttonId) {
		switch( buttonId ) { 
			case IDialogConstants.OK_ID:{ 
				String serial = serialText.getText();
				// Text still in the serial box was never applied, so the user must confirm leaving
				// without it. Declining returns early and keeps the dialog open.
				if(serial != null && serial.trim().length() > 0){
					if(!MessageDialog.openConfirm(getShell(), Messages2.confirmTitle,Messages2.unappliedSerialConfirmMessage)){
						return;
					}
				}
				super.buttonPressed(buttonId); 
				break; 
			}
			default: {  
				super.buttonPressed(buttonId); 
				break; 
			} 
		} 
	}

	
	// Results
	
	public ProductLicense getLicense() { 
		// Either the license given to setLicense or the last one activated, whether the dialog
		// ended with OK or Cancel.
		return license;
	}

	public void setLicense(ProductLicense license) {
		this.license = license;
	}

	
}
