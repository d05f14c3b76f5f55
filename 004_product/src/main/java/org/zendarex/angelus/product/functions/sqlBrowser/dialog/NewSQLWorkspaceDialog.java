/*
 * Collects a parent container and a name for a new SQL workspace, and enables OK only while the
 * trimmed name passes folder rules and nothing exists at the resulting path. The tree's selection
 * listener and the name field's Modify listener both call updateButton, which runs validate:
 * container check, name check, then path validation and an existence lookup. container and
 * sqlWkspName are shared by the viewer, the validators and the accessors. Setting them before
 * creation preselects a tree node and prefills the name, and after OK they hold the chosen parent
 * and the trimmed name.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceCommonViewer;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceDotFilter;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceFileFilter;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceWorkspaceFilter;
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
import org.eclipse.jface.viewers.ViewerFilter;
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

public class NewSQLWorkspaceDialog extends BaseDialog {

	private SQLResourceCommonViewer commonViewer;

	private Text inputText;

	/**
	 * Every edit of the name field revalidates and toggles OK.
	 */
	private Listener inputModifyListener = new Listener() {
		public void handleEvent(Event e) {
			updateButton();
		}
	};

	/**
	 * Parent for the new workspace. It is preset through setContainer and replaced whenever the
	 * tree selects a container. A non-container or empty selection keeps the previous value.
	 */
	private IContainer container;
	/**
	 * Prefill before creation, then the trimmed name after OK. Null if neither happened.
	 */
	private String sqlWkspName;

	public NewSQLWorkspaceDialog(Shell parentShell) {
		super(parentShell);
		// Initial size 500 by 450, stored in the inherited dialogSize field.
		dialogSize = new Point(500, 450);
	}

	public void create() {
		super.create();
		getShell().setText(NLS_Constants.TEXT_SQLWorkspace);
		setTitle(NLS_Constants.TEXT_NewSQLWorkspace);
		setErrorMessage(null);
	}

	protected Composite createBodyArea(Composite parent) {
		Composite comp = super.createBodyArea(parent);
		// The tree comes first, then the name row. Both read the fields set through the setters,
		// so those must be called before this runs.
		createCommonViewer(comp);
		createInputText(comp);
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button okBtn = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// OK starts disabled; even a prefilled name does not enable it until something triggers
		// validation.
		okBtn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			// Takes the trimmed text now, because getSQLWorkspaceName returns this field, not the
			// widget.
			this.sqlWkspName = getInternalName();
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

		// Passes three filters to the viewer, unlike the note dialog, which passes none.
		commonViewer = new SQLResourceCommonViewer(comp,
				new ViewerFilter[] { new SQLResourceDotFilter(),
						new SQLResourceWorkspaceFilter(),
						new SQLResourceFileFilter() });
		commonViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		commonViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// Preselects before the listener is attached, so no validation runs yet.
		if (container != null)
			commonViewer.setSelection(new StructuredSelection(container));
		commonViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						TreeSelection selection = (TreeSelection) event.getSelection();
						// Only containers are taken as the parent. For an empty selection
						// getFirstElement gives null, which fails instanceof.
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
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label projectLabel = new Label(comp, SWT.NONE);
		projectLabel.setText(NLS_Constants.TEXT_WorkspaceName + ":");
		projectLabel.setFont(parent.getFont());

		inputText = new Text(comp, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		inputText.setLayoutData(data);
		inputText.setFont(parent.getFont());
		// The prefill comes before the Modify listener is added, so it fires no validation. OK
		// stays disabled until the user edits the name or picks a container.
		if (sqlWkspName != null)
			inputText.setText(sqlWkspName);
		inputText.addListener(SWT.Modify, inputModifyListener);
		inputText.setFocus();
	}

	/**
	 * Returns false early without a usable container or a valid name. Otherwise it joins them,
	 * e.g. container /proj and 'dev' give /proj/dev, and checks that path under FOLDER rules. Any
	 * existing resource there, file or folder, sets ''/proj/dev' ' plus TEXT_AlreadyExist and a
	 * period as the error.
	 */
	private boolean validate() {
		boolean result = validateContainer();
		result = result && validateName();
		if (result) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// container is non-null here because validateContainer passed first.
			IPath fullPath = container.getFullPath().append(getInternalName());

			IStatus statusResult = workspace.validatePath(fullPath.toString(),
					IResource.FOLDER);
			if (!statusResult.isOK()) {
				result = false;
			}
			
			if(workspace.getRoot().findMember(fullPath)!=null){
				setErrorMessage("'" + fullPath + "' "
						+ NLS_Constants.TEXT_AlreadyExist + ".");
				result = false;
			}
		}
		return result;
	}

	private boolean validateContainer() {
		// Fails for null and for a container removed after it was selected.
		if (container != null && container.exists()) {
			return true;
		} else
			return false;
	}

	/**
	 * Checks the trimmed name alone under FOLDER rules. An empty or whitespace-only entry clears
	 * the error and shows a prompt. A rejected name shows the workspace status message as an
	 * error.
	 */
	private boolean validateName() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getInternalName();

		if (name.equals("")) {
			setErrorMessage(null);
			setMessage(NLS_Constants.TEXT_WorkspaceNameMustSpecified);
			return false;
		}

		IStatus nameStatus = workspace.validateName(name, IResource.FOLDER);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Needs the text field to exist; e.g. '  main ' becomes 'main'.
	 */
	private String getInternalName() {
		String name = inputText.getText();
		return name.trim();
	}
	
	/**
	 * On success it clears both message lines and enables OK. On failure it keeps the failing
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
	 * Only effective before the dialog is created; afterwards it changes the returned value but
	 * not the tree selection.
	 */
	public void setContainer(IContainer container) {
		this.container = container;
	}

	public String getSQLWorkspaceName() {
		return sqlWkspName;
	}

	/**
	 * Prefills the name field only when called before creation. After OK the field holds the
	 * entered name instead.
	 */
	public void setSQLWorkspaceName(String sqlWkspName) {
		this.sqlWkspName = sqlWkspName;
	}
}
