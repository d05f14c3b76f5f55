/*
 * A delete-confirmation dialog, 500 by 150 pixels, with no title area: it shows an icon and a
 * question that names the resource when one is selected, or a generic question when several are.
 * setSelectedResources must be called before the contents are built, because createDialogArea
 * reads the array at that point. With a null or empty array the body holds no message. The shell
 * text is set after the inherited create has built the shell.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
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

public class DeleteDialog extends BaseDialog {
    private IResource[] selectedResources;

	public DeleteDialog(Shell parentShell) {
		super(parentShell);
		// Assigned after super, so configureShell, which runs later during create, uses 500 by
		// 150.
		dialogSize = new Point(500, 150);
	}
	
    public void create() {
        super.create();
        getShell().setText(NLS_Constants.LABEL_DELETE);
    }
    
    protected Control createDialogArea(Composite parent, boolean topExist) {
        // Passing false skips the title area, so this dialog has no title, message or error
        // labels. The base still adds its empty body composite ahead of the message.
        Composite comp = (Composite)super.createDialogArea(parent, false);
        // Replaces the zero-margin layout set by the base with a default GridLayout, which brings
        // back normal margins.
        comp.setLayout(new GridLayout());
        
        if(selectedResources!=null && selectedResources.length>0) {
            createMessage(comp);
        }
        
        return comp; 
    }
    
    
    private void createMessage(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        Label imgLabel = new Label(comp, SWT.NONE);
        imgLabel.setImage(ImageFactory.getInstance().getImage("icons/angelus/common/NoData.png"));
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        imgLabel.setLayoutData(gridData);
        
        
        Label msgLabel = new Label(comp, SWT.NONE);
        msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        String msg = "";
        // Example: one resource named report.sql gives the prompt text followed by 'report.sql'
        // and a question mark.
        if(selectedResources.length==1) {
            msg = NLS_Constants.TEXT_AreYouWantDelete+" '"+selectedResources[0].getName()+"' ?";
        }else if(selectedResources.length>1) {
            // Several resources share one generic question that lists no names.
            msg = NLS_Constants.TEXT_AreYouWantDeleteThese;
        }
        
        msgLabel.setText(msg);
    }
    
    

    /**
     * @param selectedResources the selectedResources to set
     */
    public void setSelectedResources(IResource[] selectedResources) {
        // Keeps the caller's array reference, so it must be set before create builds the contents.
        this.selectedResources = selectedResources;
    }
    
}
