/*
 * Collects a parent container and a file name for a new SQL note, and enables OK only while that
 * file could be created and nothing exists at its path. The .sqlx extension is added for the path
 * check when the name lacks it. The tree's selection listener and the name field's Modify listener
 * both call updateButton, which runs validate. container is shared between the tree, the validator
 * and the accessors: set it before creation to preselect a node, and read it after OK.
 * getSQLNoteName returns the trimmed text as typed, because the extension is only added inside
 * validate.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceCommonViewer;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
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

public class NewSQLNoteDialog extends BaseDialog {

	private SQLResourceCommonViewer commonViewer;

	private Text inputText;

	private Listener inputModifyListener = new Listener() {
		public void handleEvent(Event e) {
			updateButton();
		}
	};

	/**
	 * Parent for the note. setContainer presets it, and each selection of a container in the tree
	 * replaces it. Selecting a non-container keeps the previous value.
	 */
	private IContainer container;
	/**
	 * Null until OK is pressed, then the trimmed text without any added extension.
	 */
	private String sqlNoteName;

	public NewSQLNoteDialog(Shell parentShell) {
		super(parentShell);
		// Same 500 by 450 size as the other tree dialogs.
		dialogSize = new Point(500, 450);
	}

	public void create() {
		super.create();
		getShell().setText(NLS_Constants.LABEL_SQLNOTE);
		setTitle(NLS_Constants.TEXT_NewSQLNote);
		setErrorMessage(null);
	}

	protected Composite createBodyArea(Composite parent) {
		Composite comp = super.createBodyArea(parent);
		createCommonViewer(comp);
		createInputText(comp);
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button okBtn = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// OK starts disabled and only updateButton can enable it.
		okBtn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			// Stores the name exactly as trimmed; the .sqlx suffix used in validate is not applied
			// here.
			this.sqlNoteName = getInternalName();
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	private void createCommonViewer(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Built with the one-argument constructor, so no filter array is passed here.
		commonViewer = new SQLResourceCommonViewer(comp);
		commonViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		commonViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// The preselection runs before the listener is attached, so it triggers no validation.
		if (container != null)
			commonViewer.setSelection(new StructuredSelection(container));
		commonViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						TreeSelection selection = (TreeSelection) event.getSelection();
						// Only projects or folders become the parent. An empty selection gives
						// null from getFirstElement and leaves container unchanged.
						if (selection != null
								&& selection.getFirstElement() instanceof IContainer) {
							container = (IContainer) selection
									.getFirstElement();
							updateButton();
						}
					}
				});
	}

	private void createInputText(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.numColumns = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label projectLabel = new Label(comp, SWT.NONE);
		projectLabel.setText(NLS_Constants.TEXT_SQLNoteName + ":");
		projectLabel.setFont(parent.getFont());

		inputText = new Text(comp, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		inputText.setLayoutData(data);
		inputText.setFont(parent.getFont());
		inputText.addListener(SWT.Modify, inputModifyListener);
		// The field starts empty with no prefill, so OK stays disabled until the user types.
		inputText.setFocus();
	}

	private boolean validate() {
		// && short-circuits, so validateName and its messages run only when an existing container
		// is selected.
		boolean result = validateContainer() && validateName();
		
		if (result) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			String name = getInternalName();
			// Example: 'report' becomes 'report.sqlx' and 'report.sqlx' is kept. The test is
			// case-sensitive, so 'report.SQLX' becomes 'report.SQLX.sqlx'.
			if(!name.endsWith(".sqlx"))
				name = name + ".sqlx";
			IPath fullPath = container.getFullPath().append(name);
			
			// The full path is checked under FILE rules, e.g. /proj/notes/report.sqlx for
			// container /proj/notes.
			IStatus statusResult = workspace.validatePath(fullPath.toString(),
					IResource.FILE);
			if (!statusResult.isOK()) {
				result = false;
			}
			
			// Any resource already at that path, file or folder, blocks creation with the
			// already-exist error. No trailing period is added to this message.
			if(workspace.getRoot().findMember(fullPath)!=null){
				setErrorMessage("'" + fullPath + "' "
						+ NLS_Constants.TEXT_AlreadyExist);
				result = false;
			}
		}
		
		return result;
	}

	private boolean validateContainer() {
		if (container != null && container.exists()) {
			return true;
		} else
			return false;
	}

	/**
	 * Validates the typed name before the suffix is added, as a single FILE segment. An empty or
	 * whitespace-only name clears the error and shows a prompt instead.
	 */
	private boolean validateName() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getInternalName();

		if (name.equals("")) {
			setErrorMessage(null);
			setMessage(NLS_Constants.TEXT_SQLNoteNameMustSpecified);
			return false;
		}

		IStatus nameStatus = workspace.validateName(name, IResource.FILE);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Requires the field to exist; e.g. ' q1 ' becomes 'q1'.
	 */
	private String getInternalName() {
		String name = inputText.getText();
		return name.trim();
	}
	
	/**
	 * On success it clears both message lines and enables OK. On failure it leaves the failing
	 * check's message and disables OK.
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

	public IContainer getContainer() {
		return container;
	}

	/**
	 * Only preselects the tree if called before the dialog is created.
	 */
	public void setContainer(IContainer container) {
		this.container = container;
	}

	public String getSQLNoteName() {
		return sqlNoteName;
	}
}
