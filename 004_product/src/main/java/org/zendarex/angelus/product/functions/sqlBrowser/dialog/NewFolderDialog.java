/*
 * Collects a parent container from a workspace tree and a folder name, and enables OK only while
 * the trimmed name is valid, the container exists, and nothing yet exists at the combined path.
 * The tree's selection listener and the name field's Modify listener both call updateButton, which
 * runs validate, then validateContainer, then validateName, and finally the path and existence
 * checks. container and folderName are shared by the viewer, the validators and the public
 * accessors. Set them before the dialog is created to preselect a tree node and prefill the name,
 * and read them after OK.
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

public class NewFolderDialog extends BaseDialog {

	private SQLResourceCommonViewer commonViewer;

	private Text inputText;

	/**
	 * One shared Modify listener, so every keystroke in the name field revalidates and toggles OK.
	 */
	private Listener inputModifyListener = new Listener() {
		public void handleEvent(Event e) {
			updateButton();
		}
	};

	/**
	 * Parent for the new folder. setContainer seeds it before creation, and each selection of a
	 * container in the tree replaces it. If the selection moves to a non-container or becomes
	 * empty, the last container is kept.
	 */
	private IContainer container;
	/**
	 * Serves as the prefill text before creation and, once OK is pressed, holds the trimmed name.
	 * It stays null if neither happened.
	 */
	private String folderName;

	public NewFolderDialog(Shell parentShell) {
		super(parentShell);
		// Stores the initial size, 500 wide by 450 high, in the inherited dialogSize field.
		dialogSize = new Point(500, 450);
	}

	public void create() {
		super.create();
		getShell().setText(NLS_Constants.TEXT_Folder);
		setTitle(NLS_Constants.TEXT_NewFolder);
		setErrorMessage(null);
	}

	protected Composite createBodyArea(Composite parent) {
		Composite comp = super.createBodyArea(parent);
		// The viewer is built first so the tree sits above the name row. Both builders read
		// container and folderName, so the setters only take effect if called before this runs.
		createCommonViewer(comp);
		createInputText(comp);
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button okBtn = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// OK starts disabled; only a successful updateButton enables it.
		okBtn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			// Takes the trimmed text now, because getFolderName returns this field rather than
			// reading the widget.
			this.folderName = getInternalName();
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

		commonViewer = new SQLResourceCommonViewer(comp,
				new ViewerFilter[] { new SQLResourceDotFilter(),
						new SQLResourceWorkspaceFilter(),
						new SQLResourceFileFilter() });
		commonViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		commonViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// Preselects the container passed to setContainer. This happens before the listener is
		// attached, so it does not run validation.
		if (container != null)
			commonViewer.setSelection(new StructuredSelection(container));
		commonViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						TreeSelection selection = (TreeSelection) event.getSelection();
						// Only containers (projects or folders) become the parent. For an empty
						// selection getFirstElement gives null, which fails instanceof, so
						// container is left as it was.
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
		projectLabel.setText(NLS_Constants.TEXT_FolderName + ":");
		projectLabel.setFont(parent.getFont());

		inputText = new Text(comp, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		inputText.setLayoutData(data);
		inputText.setFont(parent.getFont());
		// The prefill happens before the Modify listener is added, so it triggers no validation.
		// OK stays disabled until the user edits the name or picks a container.
		if (folderName != null)
			inputText.setText(folderName);
		inputText.addListener(SWT.Modify, inputModifyListener);
		inputText.setFocus();
	}

	/**
	 * Checks run in order and stop early: without a usable container or a valid name it returns
	 * false before building any path. Example: container /proj/sql and name 'reports' give
	 * /proj/sql/reports. A path that validatePath rejects makes the result false. Any existing
	 * resource at that path, file or folder, also makes it false and shows ''/proj/sql/reports' '
	 * plus TEXT_AlreadyExist and a period.
	 */
	private boolean validate() {
		boolean result = validateContainer();
		result = result && validateName();
		if (result) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// container is non-null here because validateContainer already passed.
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
		// A null container fails, and so does one deleted after it was selected.
		if (container != null && container.exists()) {
			return true;
		} else
			return false;
	}

	/**
	 * Checks the trimmed name on its own as a single segment under FOLDER rules. An empty or
	 * whitespace-only entry clears the error and shows a plain prompt. A rejected name shows the
	 * workspace status message as an error.
	 */
	private boolean validateName() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getInternalName();

		if (name.equals("")) {
			setErrorMessage(null);
			setMessage(NLS_Constants.TEXT_FolderNameMustSpecified);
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
	 * Reads the live text field, so it only works after createInputText has run. Surrounding
	 * spaces are dropped, e.g. '  data ' becomes 'data'.
	 */
	private String getInternalName() {
		String name = inputText.getText();
		return name.trim();
	}
	
	/**
	 * Sole gate for OK. On success it clears both message lines. On failure it only disables OK,
	 * leaving whatever message the failing check set.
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
	 * Only effective before the dialog is created; later calls change the returned value but not
	 * the tree selection.
	 */
	public void setContainer(IContainer container) {
		this.container = container;
	}

	public String getFolderName() {
		return folderName;
	}

	/**
	 * Prefills the name field only if called before creation. After OK the field is overwritten
	 * with the entered name.
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
