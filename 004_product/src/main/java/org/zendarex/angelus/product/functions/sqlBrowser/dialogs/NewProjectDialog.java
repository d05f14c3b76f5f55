/*
 * Collects the name of a new workspace project in a single text field below the banner. Each edit
 * calls updateOkButton, which checks the trimmed name for being empty, for being a valid project
 * name and for an existing project, then shows the prompt or error in the banner and enables OK
 * only when all three checks pass. On OK the trimmed name is copied into name so getName works
 * after the dialog closes.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialogs;

import org.zendarex.angelus.product.Messages2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewProjectDialog extends BannerDialog {

	private Text nameText;
	
	private Listener enterListener = new Listener() {
		public void handleEvent(Event event) {
			updateOkButton();
		}
	};
	
	private String name; 

	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public NewProjectDialog(Shell parentShell) {
		super(parentShell);
		
		// Set in the constructor because configureShell reads shellSize during create().
		shellSize = new Point(450, 220);
	}

	public void create() {
		super.create();
		
		getShell().setText(Messages2.newProjectDialogTitle);
		setTitle(Messages2.newProjectBannerTitle);
		// Starts without an error; the prompt appears after the first edit of the name.
		setErrorMessage((String)null);
	}
	
	/**
	 * Create the body of the dialog
	 * @param parent
	 */
	protected Composite createBody(Composite parent){
		Composite composite = super.createBody(parent);		
		
		createNameField(composite);
		
		return composite;
	}
	
	/**
	 * Create the buttons
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Disabled until a valid, unused project name is entered.
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * Depending on the button, do something
	 * @param buttonId
	 */
	protected void buttonPressed(int buttonId) {
		if(IDialogConstants.OK_ID == buttonId){
			// Copied before okPressed, since the text field is disposed when the dialog closes;
			// after a cancel getName returns null.
			name = readNameText();
			okPressed();
		}else if(IDialogConstants.CANCEL_ID == buttonId){
			cancelPressed();
		}
	}

	private final void createNameField(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		// Fills only horizontally, as the body holds nothing besides this one row.
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//Create label
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages2.projectNameLabel+":");
		label.setFont(parent.getFont());
		//Create text
		nameText = new Text(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		nameText.setLayoutData(data);
		nameText.setFont(parent.getFont());
		
		//Update the Ok button
		nameText.addListener(SWT.Modify, enterListener);
	}
	
	private boolean isNameValid(){
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		String newName = readNameText();
		// The trimmed text is checked, so a name of only spaces shows the prompt instead of an
		// error.
		if(newName.equals("")){
			setErrorMessage(null);
			setMessage(Messages2.enterProjectNameMessage);
			return false;
		}else{
			// Checks the name as a project name only; projects have no parent container, so no
			// path check follows.
			IStatus status = workspace.validateName(newName, IResource.PROJECT);
			if(!status.isOK()){
				setErrorMessage(status.getMessage());
				return false;
			}
			
			// getProject gives the project for the same trimmed name; exists() tells whether that
			// project is already in the workspace.
			if(getProject().exists()){
				setErrorMessage(Messages2.projectAlreadyExists);
				return false;
			}
					
		}	
		return true;
	}
	
	private IProject getProject(){
		// Uses the trimmed text, so "  demo " and "demo" refer to the same project.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(readNameText());
	}
	
	
	private String readNameText(){
		return nameText.getText().trim();
	}
	
	public String getName(){
		return name;
	}
	
	private void updateOkButton(){
		// A valid name clears both the prompt and any error, leaving the banner empty while OK is
		// enabled.
		if(isNameValid()){
			setMessage(null);
			setErrorMessage(null);
			
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}else{
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
}
