/*
 * Asks the user to confirm deleting one or more workspace resources, with a warning icon and a
 * question built from the resources passed to setResources. It is built without a banner, so only
 * the icon and question text appear in the body, and the shell title comes from the message
 * bundle.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialogs;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmDeleteDialog extends BannerDialog {

	private IResource[] selectedResources;
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public ConfirmDeleteDialog(Shell parentShell) {
		super(parentShell);
		
		// A shorter shell than the base size, since the body holds only one row of icon and text.
		shellSize = new Point(500, 150);
	}

	public void create() {
		super.create();
		
		getShell().setText(Messages2.confirmDeleteDialogTitle);
	}
	
	/**
	 * Create the main area of the dialog
	 * @param parent
	 * @param banner
	 */
	protected Control createArea(Composite parent, boolean banner){
		// Passes false so no banner is built, then replaces the base zero-margin layout with a
		// default GridLayout.
		Composite composite = (Composite) super.createArea(parent, false);	
		
		composite.setLayout(new GridLayout());
		
		// setResources must be called before create(); with null or an empty array the body stays
		// empty.
		if(selectedResources != null && selectedResources.length >0){
			createMessage(composite);
		}
		
		return composite;
	}
	
	private void createMessage(Composite parent){
		//Composites
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
			//Icon
			Label iconLabel = new Label(composite, SWT.NONE);
			iconLabel.setImage(ImageFactory.getInstance().getImage("icons/angelus/common/NoData.png"));
			iconLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			//Text
			Label textLabel = new Label(composite, SWT.NONE);
			textLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			
			String msg ="";
			// One resource gives the question plus its quoted name, e.g. "<question> 'a.sql' ?";
			// two or more use the generic plural question without names.
			if(selectedResources.length == 1){
				msg = Messages2.confirmDeleteResourceQuestion + " '" + selectedResources[0].getName() + "' ?";
			}else if(selectedResources.length >1){
				msg = Messages2.confirmDeleteResourcesQuestion;
			}
			
			textLabel.setText(msg);
	}
	
	public void setResources(IResource[] resources){
		this.selectedResources = resources;
	}
}
