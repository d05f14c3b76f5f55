/*
 * Collects a target container, chosen from a filtered workspace tree, and a name typed into a text
 * field. The two inputs are validated together. Choosing a container in the tree and editing the
 * name both call updateOkButton, so a change to either one can enable or disable OK. That method
 * enables OK only if the container exists, the trimmed name is non-empty and legal, the combined
 * path is legal, and nothing exists at that path yet. A caller may preset both the container and
 * the name before create. After OK, getSelectedContainer and getEnteredName hold the chosen
 * values.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialogs;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlBrowser.viewers.ContainerFilter;
import org.zendarex.angelus.product.functions.sqlBrowser.viewers.HiddenResourceFilter;
import org.zendarex.angelus.product.functions.sqlBrowser.viewers.SQLResourceViewer;
import org.zendarex.angelus.product.functions.sqlBrowser.viewers.WorkspaceResourceFilter;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 저장할 Container와 이름을 입력받는 Dialog
 */
public class NewSQLFileDialog extends BannerDialog {

	private SQLResourceViewer treeViewer;
	private Text nameText;	// 이름 입력 필드
	private Listener textListener = new Listener() {
		public void handleEvent(Event evt) {
			updateOkButton();
		}
	};

	/**
	 * Updated only when the user selects a container in the tree; otherwise it keeps the caller's
	 * preset value.
	 */
	private IContainer selectedContainer;		// 저장기준이 되는 Container
	/**
	 * Holds a preset from setDetailText until OK replaces it with the trimmed input; Cancel leaves
	 * it untouched.
	 */
	private String enteredName;			// 입력된 이름

	/**
	 * <p>
	 * <b>생성자</b><br/>
	 * </p>
	 * @param parentShell
	 */
	public NewSQLFileDialog(Shell parentShell) {
		super(parentShell);
		shellSize = new Point(500, 450);
	}

	public void create() {
		super.create();
		getShell().setText(Messages2.newFileShellText);
		setTitle(Messages2.newFileTitle);
		setErrorMessage(null);
	}

	@Override
	protected Composite createBody(Composite parentComp) {

		Composite body = super.createBody(parentComp);
		// The tree is created before the name field, so nameText is still null while the tree is
		// being built.
		createTreeViewer(body);
		createNameField(body);

		return body;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			//확인 버튼 선택 처리
			enteredName = getInputText();
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	/**
	 * <p>
	 * <b>Directory Tree Viewer 생성</b><br/>
	 * </p>
	 * @param parent
	 */
	private void createTreeViewer(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		//ResourceViewer
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// All three filters must accept an element for it to appear.
		treeViewer = new SQLResourceViewer(composite, new ViewerFilter[] {new HiddenResourceFilter(), new WorkspaceResourceFilter(), new ContainerFilter()} );
		treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// The preset is selected after setInput so that its tree item exists, and before the
		// listener is added; adding the listener earlier would run validation while nameText is
		// still null.
		if (selectedContainer != null) treeViewer.setSelection(new StructuredSelection(selectedContainer));

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				TreeSelection selection  = (TreeSelection)event.getSelection();
				// An empty or non-container selection has no effect, so the previously chosen
				// container remains the target and the OK state is left unchanged.
				if (selection != null && selection.getFirstElement() instanceof IContainer) {
					selectedContainer = (IContainer)selection.getFirstElement();
					updateOkButton();
				}
			}
		});

	}

	/**
	 * <p>
	 * <b>Create Name Field</b><br/>
	 * </p>
	 * @param parent
	 */
	private void createNameField(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		// Fills the width without taking extra height, leaving the vertical space to the tree
		// above it.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label nameLabel = new Label(composite, SWT.NONE);
	    nameLabel.setText(Messages2.nameFieldLabel + ":");
	    nameLabel.setFont(parent.getFont());

	    nameText = new Text(composite, SWT.BORDER);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    data.widthHint = 250;
	    nameText.setLayoutData(data);
	    nameText.setFont(parent.getFont());

	    // The preset name is applied before the modify listener is attached, so OK stays disabled
	    // until the user changes either the name or the tree selection.
	    if (enteredName != null) nameText.setText(enteredName);

	    nameText.addListener(SWT.Modify, textListener);
	    nameText.setFocus();

	}

	/**
	 * <p>
	 * <b>유효성 검사</b><br/>
	 * </p>
	 * @return
	 */
	private boolean isValid() {

		// Short-circuits: with no valid container, the name checks never run and the banner keeps
		// its previous text.
		boolean isvalid = hasValidContainer() && isNameValid() ;

		if (isvalid) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// With container /proj and input "query1", the candidate path is /proj/query1.
			IPath newPath = selectedContainer.getFullPath().append(getInputText());
			// A failure here is only written to the console and leaves the banner unchanged.
			IStatus status = workspace.validatePath(newPath.toString(), IResource.FOLDER);
			if (!status.isOK()) {
				System.out.println("validatePath : " + status.getMessage());
				isvalid = false;
			}

			// Runs even if the path check failed; an existing file or folder of that name blocks
			// the input.
			if (workspace.getRoot().findMember(newPath) != null) {
				setErrorMessage("'" + newPath + "' " + Messages2.existsMessage + ".");
				isvalid = false;
			}
		}

		return isvalid;
	}

	/**
	 * <p>
	 * <b>Container 유효성 검사</b><br/>
	 * </p>
	 * @return
	 */
	private boolean hasValidContainer() {
		// Rejects a null container or one that no longer exists in the workspace.
		if (selectedContainer != null && selectedContainer.exists()) return true;

		return false;
	}

	/**
	 * <p>
	 * <b>입력된 이름에 대한 유효성 검사 및 에러메시지 처리</b><br/>
	 * </p>
	 * @return
	 */
	private boolean isNameValid() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String newText = getInputText();

        // Empty input shows guidance as a plain message and clears any earlier error text.
        if (newText.equals("")) {		//$NON-NLS-1$
        	setErrorMessage(null);
        	setMessage(Messages2.emptyNameMessage);
        	return false;
        }

        // The platform's reason for rejecting the name is shown as the banner error.
        IStatus result = workspace.validateName(newText, IResource.FOLDER);
        if (!result.isOK()) {
    		setErrorMessage(result.getMessage());
    		return false;
        }

        return true;
	}

	/**
	 * <p>
	 * <b>이름입력 텍스트 필드에서 Trim된 입력내용을 반환</b><br/>
	 * </p>
	 * @return
	 */
	private String getInputText() {
		return nameText.getText().trim();
	}

	/**
	 * <p>
	 * <b>OK 버튼 활성화</b><br/>
	 * </p>
	 */
	private void updateOkButton() {
		boolean enabled;
		if (isValid()) {
        	// Both are cleared only when every check passes; otherwise the failing check's text
        	// stays.
        	setMessage(null);
        	setErrorMessage(null);
			enabled = true;
		}
		else {
			enabled = false;
		}

		// The OK button exists by the time the listeners fire, because they only run after user
		// input, once the button bar has been built.
		getButton(IDialogConstants.OK_ID).setEnabled(enabled);
	}

	public IContainer getSelectedContainer() {
		return selectedContainer;
	}

	public void setSelectedContainer(IContainer selectedContainer) {
		this.selectedContainer = selectedContainer;
	}

	public String getEnteredName() {
		return enteredName;
	}

	public void setDetailText(String enteredName) {
		this.enteredName = enteredName;
	}



}
