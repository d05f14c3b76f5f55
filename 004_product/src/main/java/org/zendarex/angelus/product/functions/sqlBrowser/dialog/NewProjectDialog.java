/*
 * Asks only for a project name, with no tree and no prefill, and enables OK while the trimmed name
 * is non-empty, valid as a project name, and not used by an existing project. Every edit of the
 * text field runs updateButton, which calls validate and toggles OK. Pressing OK stores the
 * trimmed name, which getProjectName returns afterwards.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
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

public class NewProjectDialog extends BaseDialog {

	private Text inputText;

	private Listener inputModifyListener = new Listener() {
		public void handleEvent(Event e) {
			updateButton();
		}
	};

	/**
	 * Null until OK is pressed, then the trimmed name.
	 */
	private String projectName;

	public NewProjectDialog(Shell parentShell) {
		super(parentShell);
		// Smaller than the tree dialogs, 450 by 220, since the body holds only one input row.
		dialogSize = new Point(450, 220);
	}

	public void create() {
		super.create();
		getShell().setText(NLS_Constants.LABEL_PROJECT);
		setTitle(NLS_Constants.TEXT_NewProject);
		setErrorMessage(null);
	}

	protected Composite createBodyArea(Composite parent) {
		Composite comp = super.createBodyArea(parent);

		createProjectNameGroup(comp);
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button okBtn = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// Disabled until validation succeeds, because the field starts empty.
		okBtn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			// Captured before okPressed so getProjectName still has the value after the dialog
			// closes.
			this.projectName = getInternalName();
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	private final void createProjectNameGroup(Composite parent) {
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setText(NLS_Constants.LABEL_PROJECT_NAME + ":");
		projectLabel.setFont(parent.getFont());

		inputText = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		inputText.setLayoutData(data);
		inputText.setFont(parent.getFont());
		// No initial text and no validation at creation, so OK stays disabled until the first
		// edit.
		inputText.addListener(SWT.Modify, inputModifyListener);
	}

	/**
	 * Stops at the first failure. An empty name clears the error and shows a prompt. A name
	 * rejected under PROJECT rules shows the status message as an error. A name whose project
	 * already exists shows the already-exist error. Example: ' Sales ' is trimmed to 'Sales' and
	 * fails only the last check if project Sales exists.
	 */
	private boolean validate() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		String name = getInternalName();

		if (name.equals("")) {
			setErrorMessage(null);
			setMessage(NLS_Constants.TEXT_ProjectNameMustSpecified);
			return false;
		}

		IStatus nameStatus = workspace.validateName(name, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		// getProject returns a handle whether or not the project exists, so existence has to be
		// asked with exists().
		IProject handle = getProjectHandle();
		if (handle.exists()) {
			setErrorMessage(NLS_Constants.TEXT_ProjectAlreadyExist);
			return false;
		}
		return true;
	}

	private IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(
				getInternalName());
	}

	/**
	 * Trimmed field text; requires the text field to have been created.
	 */
	private String getInternalName() {
		String name = inputText.getText();
		return name.trim();
	}
		
	public String getProjectName() {
		return projectName;
	}

	/**
	 * On success it clears both message lines and enables OK. On failure it keeps the message set
	 * by validate and disables OK.
	 */
	private void updateButton() {
		boolean result = validate();

		if (result) {
			setMessage(null);
			setErrorMessage(null);
			getButton(OK).setEnabled(true);
		} else {
			getButton(OK).setEnabled(false);
		}
	}
}
