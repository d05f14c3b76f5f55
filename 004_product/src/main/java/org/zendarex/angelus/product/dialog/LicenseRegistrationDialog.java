/*
 * Shows a modal dialog with the current license's product, customer, apply date and expiry date in
 * read-only fields, plus a multi-line box for a new serial. The caller sets the license with
 * setLicenseInfo before opening, because infoComposite reads licenseInfo while the dialog area is
 * built. On OK the trimmed serial goes to LicenseApply.getLicenseInfo, and a license that differs
 * from the current one replaces licenseInfo, keeping the old license file and path, before the
 * dialog closes. Serial errors show a message and keep the dialog open. The caller reads the
 * result through getLicenseInfo once open returns.
 */
package org.zendarex.angelus.product.dialog;

import org.zendarex.angelus.product.LicenseApply;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.products.LicenseIncorrectPhaseException;
import org.zendarex.develop.plugin.products.LicenseSerialExpiredException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseRegistrationDialog extends Dialog{
	private Text txtProductName;
	private Text txtCustomerName;
	private Text txtApplyDate;
	private Text txtExpireDate;
	private Text txtLicenseSerial;

	
	private Button btOK = null;
	private Button btInit = null;

	/**
	 * The license on display: set by the caller before open, replaced in buttonPressed when the
	 * serial yields a different license, and returned by getLicenseInfo.
	 */
	private LicenseInfo licenseInfo = null;
	
	public LicenseRegistrationDialog(Shell parentShell) {
		super(parentShell);
		// Closable, resizable, and modal to the whole application rather than only to the parent
		// shell.
		setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(NLS_Constants.DIALOG_LICENSE_UPDATE);
		newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Connection.png"));		
			
		// The same point serves as start and minimum size, so the user can enlarge the window but
		// never shrink it below 456 by 300.
		Point	size = new Point(456, 300);
		newShell.setSize(size);
		newShell.setMinimumSize(size);		
		
		/** Moving the new dataShell to the parent shell (Center location)*/
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();		
		// Centres on the parent: a parent at x 100 and 1000 wide gives 100 + (500 - 228) = 372,
		// and the Y line works the same way with the 300 height.
		int newLocationX = parentPoint.x + ((parentSize.x/2) - (size.x/2));
		int newLocationY = parentPoint.y + ((parentSize.y/2) - (size.y/2));			
		newShell.setLocation(newLocationX, newLocationY);
	}
		
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// JFace's default dialog area is a Composite with a GridLayout, which is why both casts
		// hold; the layout is narrowed to one column holding the input composite.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		infoComposite(composite);	
			
		// Theme colours are applied only after infoComposite has created every child control.
		ResourceFactory.applyThemeCompositeColor(parent);
		
		return composite;
	}
	
	private void infoComposite(Composite parent) {
		Composite inputComposite = new Composite(parent, SWT.NULL);
		// Three columns: each caption takes the first and its value spans the other two, while the
		// description spans all three.
		GridLayout gridLayout = new GridLayout(3, false);
		
		gridLayout.marginBottom	= 0;
		gridLayout.marginHeight	= 0;
		gridLayout.marginLeft		= 5;
		gridLayout.marginRight	= 0;
		gridLayout.marginTop		= 0;
		gridLayout.marginWidth	= 0;
		gridLayout.verticalSpacing        =  3;
		gridLayout.horizontalSpacing      =  10;		
		
		inputComposite.setLayout(gridLayout);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		inputComposite.setLayoutData(layoutData);		

		Label label = null;
			
		/**************************************
		 *  
		 *  Description..
		 ***************************************/
		label = new Label(inputComposite, SWT.CENTER);
		label.setText(NLS_Constants.DIALOG_LICENSE_DESCRIPTION);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.horizontalSpan = 3;
		layoutData.heightHint = 45;

		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		/**************************************
		 *  
		 *  Product Name.
		 ***************************************/		
		label = new Label(inputComposite, SWT.RIGHT);
		label.setText(NLS_Constants.DIALOG_LICENSE_PRODUCT);
		layoutData = new GridData();
		layoutData.widthHint = 100;
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		txtProductName = new Text(inputComposite, SWT.SINGLE | SWT.LEFT);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.horizontalSpan	= 2;
		txtProductName.setLayoutData(layoutData);
		txtProductName.setEditable(false);
		// The empty catch lets the build go on when licenseInfo is null or a getter throws; the
		// field then stays blank, and the same pattern repeats for the following fields.
		try{txtProductName.setText(licenseInfo.getProductName());}catch(Exception ex){}
			
		/**************************************
		 *  
		 *  Customer Name.
		 ***************************************/		
		label = new Label(inputComposite, SWT.RIGHT);
		label.setText(NLS_Constants.DIALOG_LICENSE_CUSTOMER);
		layoutData = new GridData();
		layoutData.widthHint = 100;
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");			
				
		txtCustomerName = new Text(inputComposite, SWT.SINGLE | SWT.LEFT);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.horizontalSpan	= 2;
		txtCustomerName.setLayoutData(layoutData);
		txtCustomerName.setEditable(false);
		try{txtCustomerName.setText(licenseInfo.getCustomerName());}catch(Exception ex){}

		/**************************************
		 *  
		 *  Apply Date.
		 ***************************************/		
		label = new Label(inputComposite, SWT.RIGHT);
		label.setText(NLS_Constants.DIALOG_LICENSE_APPLYDATE);
		layoutData = new GridData();
		layoutData.widthHint = 100;
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		
		
		txtApplyDate = new Text(inputComposite, SWT.SINGLE | SWT.LEFT);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.horizontalSpan	= 2;		
		txtApplyDate.setLayoutData(layoutData);
		txtApplyDate.setEditable(false);
		try{txtApplyDate.setText(licenseInfo.getApplyDate());}catch(Exception ex){}

		/**************************************
		 *  
		 *  Expire Date.
		 ***************************************/		
		label = new Label(inputComposite, SWT.RIGHT);
		label.setText(NLS_Constants.DIALOG_LICENSE_EXPIREDATE);
		layoutData = new GridData();
		layoutData.widthHint = 100;
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		
		
		txtExpireDate = new Text(inputComposite, SWT.SINGLE | SWT.LEFT);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.horizontalSpan	= 2;		
		txtExpireDate.setLayoutData(layoutData);
		txtExpireDate.setEditable(false);
		try{
			// new StringBuffer(null) throws NullPointerException, so a missing expiry date leaves
			// this field empty through the catch below.
			StringBuffer sb = new StringBuffer(licenseInfo.getExpireDate());
			
			// Today's date, formatted yyyy-MM-dd, is passed to isCorrectExpireDate, and a false
			// answer appends the Expired marker to the shown date.
			if(licenseInfo.isCorrectExpireDate(DateUtils.getToDate("yyyy-MM-dd")) == false){
				sb.append(" (Expired)");
			}
			txtExpireDate.setText(sb.toString());
		}catch(Exception ex){}
		
		/**************************************
		 *  
		 *  Serial...
		 ***************************************/		
		label = new Label(inputComposite, SWT.RIGHT);
		label.setText(NLS_Constants.DIALOG_LICENSE_SERIAL);
		// Top alignment keeps the caption level with the first line of the multi-line serial box
		// instead of centred beside it.
		layoutData = new GridData(GridData.BEGINNING, SWT.TOP, false, false);
		layoutData.widthHint = 100;		
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		
		
		// Without a horizontal span this box fills only the second column, leaving the third cell
		// of its row empty; it is the only editable field in the dialog.
		txtLicenseSerial = new Text(inputComposite, SWT.LEFT | SWT.BORDER | SWT.WRAP | SWT.MULTI);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		txtLicenseSerial.setLayoutData(layoutData);
		txtLicenseSerial.setEditable(true);
		txtLicenseSerial.setText("");
		// Focus starts here so the user can paste a serial right away.
		txtLicenseSerial.setFocus();
	}
	
	/**
	 * Refreshes the read-only fields from a newly decoded license; unlike infoComposite it adds no
	 * Expired marker and passes each value straight to setText.
	 */
	private void displayLicense(LicenseInfo licInfo){
		txtProductName.setText(licInfo.getProductName());
		txtCustomerName.setText(licInfo.getCustomerName());
		txtApplyDate.setText(licInfo.getApplyDate());
		txtExpireDate.setText(licInfo.getExpireDate());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
			// OK is the default button; Cancel uses the standard cancel id, so the default branch
			// of buttonPressed closes the dialog with a cancel result.
			btOK = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);		
			createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);		
			ResourceFactory.applyThemeCompositeColor(parent);			
	}		
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId){
			case IDialogConstants.OK_ID:
				{										
					
					/** 라이선스 수정 */
					String serial = txtLicenseSerial.getText();
					if(serial != null){
						serial = serial.trim();
					}
										
					try{
						// A null result or a license equal to the current one leaves licenseInfo
						// untouched, and control still falls through to close the dialog with OK.
						LicenseInfo newLicInfo = LicenseApply.getLicenseInfo(serial);
						if(newLicInfo != null && newLicInfo.equals(licenseInfo) == false){
							displayLicense(newLicInfo);
							// The used serial is cleared once its details are shown.
							txtLicenseSerial.setText("");
							
							/** 기존 사용하던 라이선스 파일에 대한 정보를 최신 정보에 다시 인입시켜 줌*/
							newLicInfo.setLicenseFilePath(licenseInfo.getLicenseFilePath());
							newLicInfo.setLicenseFile(licenseInfo.getLicenseFile());
							// Only after inheriting the file fields does the new license become
							// the one getLicenseInfo returns.
							licenseInfo = newLicInfo;
						}
					}catch(LicenseSerialExpiredException ex){
						// Each failure shows its own message and returns before
						// super.buttonPressed, so the dialog stays open for another serial; the
						// specific exception types must stay ahead of the general Exception catch.
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.DIALOG_LICENSE_EXPIRE_APPLYDATE);
						return;
					}catch(LicenseIncorrectPhaseException ex){
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.DIALOG_LICENSE_INCORRECT_PHASE);
						return;						
					}catch(Exception ex){
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.DIALOG_LICENSE_APPLY_EXCEPTION, ex);
						return;
					}
					
					// JFace turns the OK id into okPressed, which sets the OK return code and
					// closes the dialog.
					super.buttonPressed(buttonId);
				}
				
				break;
			default:{
					// Cancel and any other button fall back to the standard JFace handling.
					super.buttonPressed(buttonId);
				}
				
				break;				
		}
	}

	/**
	 * @return the licenseInfo
	 */
	public LicenseInfo getLicenseInfo() {
		// Holds the decoded license after a successful OK, otherwise whatever setLicenseInfo last
		// stored.
		return licenseInfo;
	}

	/**
	 * @param licenseInfo the licenseInfo to set
	 */
	public void setLicenseInfo(LicenseInfo licenseInfo) {
		// Must be called before open for the read-only fields to show anything.
		this.licenseInfo = licenseInfo;
	}
}
