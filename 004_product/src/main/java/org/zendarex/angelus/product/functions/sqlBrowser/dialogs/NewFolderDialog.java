/*
 * Collects a parent container and a name for a new workspace folder. The body holds a resource
 * tree rooted at the workspace root, narrowed by three viewer filters, followed by a name field
 * that can be prefilled with setName. Tree selection changes and edits of the name both run
 * updateOkButton, which validates the container, the name and the combined path as a folder,
 * writes prompts or errors to the banner, and enables OK only when every check passes. On OK the
 * trimmed name is stored in name, so getName and getSelectedContainer give the result after the
 * dialog closes.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * create a new folder in the workspace
 *
 */

public class NewFolderDialog extends BannerDialog{

	private SQLResourceViewer viewer;
	private Text nameText;
	
	//Revalidates the input whenever the name changes
	private Listener enterListener = new Listener() {
		public void handleEvent(Event event) {
			updateOkButton();	
		}
	};
	
	private IContainer selectedContainer;
	private String name;

	
	/**
	 * New Dialog
	 * @param parentShell
	 */
	public NewFolderDialog(Shell parentShell) {
		super(parentShell);
		
		// Replaces the base shell size before create() so configureShell uses the taller size
		// needed by the tree.
		shellSize = new Point(500, 450);
	}
	
	public void create(){
		super.create();
		
		getShell().setText(Messages2.newFolderDialogTitle);
		setTitle(Messages2.newFolderBannerTitle);
		// Leaves the banner without an error at start; validation messages appear only after the
		// first selection or edit.
		setErrorMessage((String)null);
	}
	
	protected Composite createBody(Composite parent){
		Composite composite = super.createBody(parent);
		
		createTree(composite);
		createNameField(composite);
		
		return composite;
	}

	/**
	 * Create the "Ok" and "Cancel" buttons
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * Depending on the button, do something
	 * @param buttonId
	 */
	protected void buttonPressed(int buttonId) {
		if(IDialogConstants.OK_ID == buttonId){
			name = readNameText();
			okPressed();
		}else if(IDialogConstants.CANCEL_ID == buttonId){
			cancelPressed();
		}
	}
	
	private void createTree(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Unlike the file dialog, this viewer receives an explicit array of three filters that
		// decide which workspace resources the tree shows.
		viewer = new SQLResourceViewer(composite, new ViewerFilter[] {new HiddenResourceFilter(), new WorkspaceResourceFilter(), new ContainerFilter()});
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());		
		
		//Set selection
		if(selectedContainer != null){
			// Set before the selection listener is added, and before nameText and the OK button
			// exist, so the preselected container is not validated here.
			viewer.setSelection(new StructuredSelection(selectedContainer));
		}
		
		// Only containers update the stored selection; any other first element leaves the previous
		// container in place.
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {				
				TreeSelection selection = (TreeSelection) event.getSelection();
				if(selection != null){
					if(selection.getFirstElement() instanceof IContainer){
						selectedContainer = (IContainer) selection.getFirstElement();
						updateOkButton();
					}
				}
			}
		});
	}
	
	/*
	 * Text Field containing the folder name
	 * @param parent
	 */
	private void createNameField(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		//Create label
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages2.folderNameLabel+":");
		label.setFont(parent.getFont());
		//Create text
		nameText = new Text(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		nameText.setLayoutData(data);
		nameText.setFont(parent.getFont());
		// A name preset with setName fills the field before the modify listener is added, so it is
		// not validated and OK stays disabled until the user edits the name or selects a
		// container.
		if(name != null)	nameText.setText(name);
		
		//Update the Ok button
		nameText.addListener(SWT.Modify, enterListener);
		nameText.setFocus();
	}
	
	
	private boolean isPathValid(){
		// When no existing container is selected, the name check is skipped and OK is disabled
		// without a new banner message.
		boolean isValid = (hasValidContainer() && isNameValid());
		if(isValid){
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			
			//Check if the name is valid path
			IPath path = selectedContainer.getFullPath().append(readNameText());
			IStatus status = workspace.validatePath(path.toString(), IResource.FOLDER);
			if(!status.isOK()){
				isValid = false;
				// A path rejected here keeps OK disabled but is only printed to standard output.
				System.out.println("validatePath : "+status.getMessage());
			}
			
			//Check if the folder exists
			IResource resource = workspace.getRoot().findMember(path);
			// Any resource already at that path, file or folder, blocks creation; the banner error
			// ends with a period, unlike the file dialog's.
			if(resource != null){
				isValid = false;
				setErrorMessage("'"+path+"' "+Messages2.resourceAlreadyExists+".");
			}
				
		}
		return isValid;
	}
	
	
	private boolean hasValidContainer(){
		if(selectedContainer != null && selectedContainer.exists()){
			return true;
		}
		return false;
	}
	
	private boolean isNameValid(){
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		String newName = readNameText();
		// Compares the trimmed text, so a name of only spaces shows the prompt and clears any
		// earlier error.
		if(newName.equals("")){
			setErrorMessage(null);
			setMessage(Messages2.enterFolderNameMessage);
			return false;
		}else{
			IStatus status = workspace.validateName(newName, IResource.FOLDER);
			if(!status.isOK()){
				setErrorMessage(status.getMessage());
				return false;
			}
		}	
		return true;
	}
	
	private String readNameText(){
		return nameText.getText().trim();
	}
	
	private void updateOkButton(){
		// A valid path clears both the prompt and the error before OK is enabled.
		if(isPathValid()){
			setMessage(null);
			setErrorMessage(null);
			
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}else{
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
	public IContainer getSelectedContainer(){
		return selectedContainer;
	}
	
	public void setSelectedContainer(IContainer selection){
		this.selectedContainer = selection;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Call before create() to prefill the name field; after a cancel, getName still returns this
	 * preset value.
	 */
	public void setName(String name){
		this.name = name;
	}
	
	
}
