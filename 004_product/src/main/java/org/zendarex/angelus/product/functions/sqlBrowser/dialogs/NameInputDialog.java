/*
 * Asks for a single name to be created as a folder under a container that the caller sets through
 * setSelectedContainer before opening. Each edit of the text field runs updateOkButton, which
 * enables OK only if four checks pass: the container exists, the trimmed name is non-empty and a
 * legal folder name, the resulting full path is legal, and nothing already exists at that path. A
 * failing check leaves its guidance or error in the banner. Pressing OK copies the trimmed text
 * into enteredName, which getEnteredName returns after the dialog has closed; setDetailText can
 * preload that value as the initial text of the field.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialogs;

import org.zendarex.angelus.product.Messages2;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 임의 객체 이름입력 다이얼로그
 */
public class NameInputDialog extends BannerDialog {

	private Text nameText;	// 이름 입력 필드
	/**
	 * Before create this holds the text preloaded by setDetailText; after OK it holds the trimmed
	 * input. After Cancel it keeps the preloaded value or null.
	 */
	private String enteredName = null;
	/**
	 * Must be set before the user types; with null every validation fails and OK never enables.
	 */
	private IContainer selectedContainer;		// 저장기준이 되는 Container

	private Listener textListener = new Listener() {
		public void handleEvent(Event evt) {
			updateOkButton();
		}
	};

	/**
	 * <p>
	 * <b>생성자</b><br/>
	 * </p>
	 * @param parentShell
	 */
	public NameInputDialog(Shell parentShell) {
		super(parentShell);
		shellSize = new Point(450, 220);
	}

	public void create() {
		super.create();
		// The window title and the banner title both use the same message.
		getShell().setText(Messages2.nameInputTitle);
		setTitle(Messages2.nameInputTitle);
	}

	@Override
	protected Composite createBody(Composite parentComp) {

		Composite body = super.createBody(parentComp);
		createNameField(body);

		return body;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The text is read before okPressed because closing the dialog disposes the text
			// widget.
			enteredName = getInputText();
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	/**
	 * <p>
	 * <b>이름입력 텍스트 필드에서 Trim된 입력내용을 반환</b><br/>
	 * </p>
	 * @return
	 */
	private String getInputText() {
		// Leading and trailing spaces never reach validation or the returned name, so "  reports "
		// is checked and returned as "reports".
		return nameText.getText().trim();
	}

	public String getEnteredName() {
		return enteredName;
	}

	public void setDetailText(String enteredName) {
		this.enteredName = enteredName;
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
		composite.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

		Label nameLabel = new Label(composite, SWT.NONE);
	    nameLabel.setText(Messages2.nameLabel + ":");
	    nameLabel.setFont(parent.getFont());

	    nameText = new Text(composite, SWT.BORDER);

	    // The preset text is set before the modify listener is attached, so it is not validated
	    // and OK stays disabled until the user edits the field.
	    if (enteredName != null) nameText.setText(enteredName);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    data.widthHint = 250;
	    nameText.setLayoutData(data);
	    nameText.setFont(parent.getFont());

	    nameText.addListener(SWT.Modify, textListener);
	    nameText.setFocus();
	}

	/**
	 * <p>
	 * <b>OK 버튼 활성화</b><br/>
	 * </p>
	 */
	private void updateOkButton() {
		boolean enabled;
		if (isValid()) {
        	// Both lines are cleared only on success; on failure, the message set by the failing
        	// check stays visible.
        	setMessage(null);
        	setErrorMessage(null);
			enabled = true;
		}
		else {
			enabled = false;
		}

		getButton(IDialogConstants.OK_ID).setEnabled(enabled);
	}

	public IContainer getSelectedContainer() {
		return selectedContainer;
	}

	public void setSelectedContainer(IContainer selectedContainer) {
		this.selectedContainer = selectedContainer;
	}


	/**
	 * <p>
	 * <b>유효성 검사</b><br/>
	 * </p>
	 * @return
	 */
	private boolean isValid() {

		// Short-circuits: with no valid container, the name checks never run and the banner keeps
		// whatever it last showed.
		boolean isvalid = hasValidContainer() && isNameValid() ;

		if (isvalid) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// For container /proj/sql and input "reports", the candidate path is
			// /proj/sql/reports.
			IPath newPath = selectedContainer.getFullPath().append(getInputText());
			// A failure here is only printed to the console; the banner text is not changed.
			IStatus status = workspace.validatePath(newPath.toString(), IResource.FOLDER);
			if (!status.isOK()) {
				System.out.println("validatePath : " + status.getMessage());
				isvalid = false;
			}

			// This check runs even if the path check failed; any existing resource at that path
			// blocks the name.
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
		// Rejects both a null container and one that has been deleted since it was set.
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

        // Empty input shows guidance as a normal message rather than an error, and clears any
        // earlier error.
        if (newText.equals("")) {		//$NON-NLS-1$
        	setErrorMessage(null);
        	setMessage(Messages2.emptyNameInputMessage);
        	return false;
        }

        // The name is checked as a single folder segment, and the platform's reason becomes the
        // banner error.
        IStatus result = workspace.validateName(newText, IResource.FOLDER);
        if (!result.isOK()) {
    		setErrorMessage(result.getMessage());
    		return false;
        }

        return true;
	}

}
