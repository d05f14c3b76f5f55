/*
 * Asks for a new folder name inside a target container and enables OK only while that name is
 * valid and not already taken. The caller sets the container, and may set a default name, before
 * the dialog is built; the input field is filled from that default. Each edit of the field runs
 * updateButton, which chains validate, validateContainer and validateName and shows their prompt
 * or error. Pressing OK stores the trimmed text in newName, which getNewName then returns.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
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

public class RenameDialog extends BaseDialog {

	private Text 				inputText;
	/**
	 * Holds the default name until OK is pressed, then the trimmed entered name; after Cancel it
	 * keeps whatever was set before, possibly null.
	 */
	private String 				newName = null;
	private IContainer			container;

	private Listener	inputModifyListener = new Listener() {
		public void handleEvent(Event e) {
			updateButton();
		}
	};

	public RenameDialog(Shell parentShell) {
		super(parentShell);
		dialogSize = new Point(450, 220);
	}

	public void create() {
	    super.create();
		getShell().setText(NLS_Constants.LABEL_RENAME);
		setTitle(NLS_Constants.LABEL_RENAME);
	}

	protected Composite createBodyArea(Composite parent) {
		// top level composite
		Composite comp = super.createBodyArea(parent);
		createInputText(comp);
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button okBtn = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK starts disabled; only updateButton enables it, after a successful validation.
		okBtn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The field is read here, while the text widget still exists, so getNewName can still
			// be used after the dialog closes.
			newName = getInternalName();
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
		    cancelPressed();
		}
	}

	private String getInternalName() {
		String name = inputText.getText();
		// Leading and trailing spaces are dropped, so the input "  q1 " is checked and returned as
		// "q1".
		return name.trim();
	}

	/**
	 * Return new name
	 * 
	 * @return
	 */
	public String getNewName() {
		return newName;
	}

	/**
	 * Set Default value
	 * 
	 * @param newName
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}

	private void createInputText(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		
		Label projectLabel = new Label(comp, SWT.NONE);
		projectLabel.setText(NLS_Constants.LABEL_NAME+":");
		projectLabel.setFont(parent.getFont());
		
		inputText = new Text(comp, SWT.BORDER);
		// setNewName must be called before the body area is built for a default name to show; null
		// leaves the field empty.
		if (newName != null) {
			inputText.setText(newName);
		}
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		inputText.setLayoutData(data);
		inputText.setFont(parent.getFont());
		// The listener is attached after the default text is set, so filling in the default does
		// not run validation and OK stays disabled until the user edits the field.
		inputText.addListener(SWT.Modify, inputModifyListener);
		inputText.setFocus();
	}

	private void updateButton() {
		boolean result = validate();
		if (result) {
			// Valid input clears both the prompt and the error; on failure the message set during
			// validation is left in place.
			this.setMessage(null);
			this.setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Return target container
	 * 
	 * @return
	 */
	public IContainer getContainer() {
		return container;
	}

	/**
	 * Set target container
	 * 
	 * @param container
	 */
	public void setContainer(IContainer container) {
		this.container = container;
	}

	/**
	 * Validate new resource
	 * 
	 * @return validation result
	 */
	private boolean validate() {
		// Short-circuits, so the name is checked only when the container exists; the path checks
		// below need both checks to pass because they use the container and the name.
		boolean result = validateContainer() && validateName();

		if (result) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IPath fullPath = container.getFullPath().append(getInternalName());
			// Checks the combined path as a folder path; a failing status blocks OK but sets no
			// message.
			IStatus statusResult = workspace.validatePath(fullPath.toString(), IResource.FOLDER);
			if (!statusResult.isOK()) {
				result	= false;
			}

			// For example, container /proj/sql and name q1 give /proj/sql/q1; if any resource is
			// already there, the error reads '/proj/sql/q1' followed by the already-exists text.
			if (workspace.getRoot().findMember(fullPath) != null) {
				setErrorMessage("'"+fullPath+"' "+NLS_Constants.TEXT_AlreadyExist+".");
				result	= false;
			}
		}

		return result;
	}

	/**
	 * Validate container.
	 * 
	 * @return
	 */
	private boolean validateContainer() {
		// A null or no longer existing container fails without setting any message.
		if (container != null && container.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Validate name
	 * 
	 * @return validation result
	 */
	private boolean validateName() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getInternalName();
		/* blank */
		if (name.equals("")) {
			setErrorMessage(null);
			this.setMessage(NLS_Constants.TEXT_NameMustSpecified);
			return false;
		}

		/* invalid name */
		IStatus nameStatus =workspace.validateName(name, IResource.FOLDER);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		return true;

	}
}
