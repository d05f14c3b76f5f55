/*
 * A resizable dialog base with an optional white title area holding a title, a banner image, a
 * message icon and a message, placed above a body area. createDialogArea builds a zero-margin
 * column, then the title area and a separator when asked, then the body. The title, message and
 * error setters write into labels that the title area creates. Message and error share one label:
 * while an error is shown, new messages are only saved in message and messageImage, and clearing
 * the error shows them again. The message and error setters need the title area to exist, whereas
 * setTitle simply returns when it is missing.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDialog extends Dialog {
    /**
     * Keys looked up in the JFace image registry for the error icon and the banner picture.
     */
    protected static final String DLG_IMG_TITLE_ERROR = "dialog_message_error_image";
    protected static final String DLG_IMG_TITLE_BANNER = "dialog_title_banner_image";
    
    protected Label titleLabel;
    protected Label titleBannerLabel;
    protected Label messageImageLabel;
    protected Image messageImage;
    protected Label messageLabel;
    protected boolean showingError = false;
    
    protected String message = "";
    protected String errorMessage;
    
    protected Composite titleAreaComp = null;
    /**
     * Initial shell size in pixels; subclasses may replace it before create, because
     * configureShell reads it then.
     */
    protected Point dialogSize = new Point(400, 250);    

	public BaseDialog(Shell parentShell) {
		super(parentShell);
		// Adds resizing to whatever style the inherited dialog uses.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setSize(dialogSize);
        
        Point parentPoint = newShell.getParent().getLocation();
        Point parentSize = newShell.getParent().getSize();
        // Centers over the parent. Example: a parent at x=100 that is 1000 wide, with a dialog 400
        // wide, gives 100+(1000-400)/2 = 400.
        int newLocationX = parentPoint.x+(parentSize.x-dialogSize.x)/2;
        int newLocationY = parentPoint.y+(parentSize.y-dialogSize.y)/2;
        
        newShell.setLocation(newLocationX, newLocationY);
    }
    
    protected Control createDialogArea(Composite parent) {
        // The default form always includes the title area.
        return createDialogArea(parent, true);
    }
    
    protected Control createDialogArea(Composite parent, boolean topExist) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Zero margins and spacing let the title area and its separator reach the dialog edges.
        GridLayout layout = new GridLayout(1, true);
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        comp.setLayout(layout);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Without the title area, titleAreaComp and all message labels stay null.
        if(topExist) {
            titleAreaComp = createTopArea(comp);
            
            Label titleBarSeparator = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
            titleBarSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));            
        }
        createBodyArea(comp);
        
        applyDialogFont(comp);
        
        return comp; 
    }
    
    protected Composite createTopArea(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        comp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        
        FormLayout layout = new FormLayout();
        comp.setLayout(layout);
        
        titleLabel = new Label(comp, SWT.NONE);
        titleLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        titleLabel.setFont(JFaceResources.getBannerFont());
        FormData formData = new FormData();
        // The title spans the width with a 5-pixel inset on each side, 5 pixels from the top.
        formData.left = new FormAttachment(0, 5);
        formData.right = new FormAttachment(100, -5);
        formData.top = new FormAttachment(0, 5);
        titleLabel.setLayoutData(formData);
        
        titleBannerLabel = new Label(comp, SWT.NONE);
        titleBannerLabel.setImage(JFaceResources.getImage(DLG_IMG_TITLE_BANNER));
        FormData formData1 = new FormData();
        // The banner image is pinned to the top-right corner with no left edge, so it keeps its
        // natural width.
        formData1.right = new FormAttachment(100, 0);
        formData1.top = new FormAttachment(0, 0);
        titleBannerLabel.setLayoutData(formData1);

        
        messageImageLabel = new Label(comp, SWT.NONE);
        messageImageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        FormData formData2 = new FormData();
        // The icon's left edge is 10 pixels right of the title's left edge, and its top sits 10
        // pixels below the title's bottom.
        formData2.left = new FormAttachment(titleLabel, 10, SWT.LEFT);
        formData2.top = new FormAttachment(titleLabel, 10, SWT.DEFAULT);
        messageImageLabel.setLayoutData(formData2);
        
        messageLabel = new Label(comp, SWT.NONE);
        messageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        FormData formData3 = new FormData();
        // The message text starts 2 pixels right of the icon and is centered vertically on it.
        formData3.left = new FormAttachment(messageImageLabel, 2, SWT.DEFAULT);
        formData3.top = new FormAttachment(messageImageLabel, 0, SWT.CENTER);
        messageLabel.setLayoutData(formData3);
        
        return comp; 
    }
    
    /**
     * The base body is an empty one-column composite that grows both ways to take the remaining
     * space.
     */
    protected Composite createBodyArea(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
        GridLayout layout = new GridLayout(1, true);
        comp.setLayout(layout);
        return comp;
    }
    
    
    public void setTitle(String newTitle) {
        // Ignored when the title area was not built; a null title is shown as empty text.
        if(titleLabel==null) return;
        
        String title = newTitle;
        if(title==null) title = "";
        titleLabel.setText(title);
    }
    

	/**
	 * @param newMessage The message to set
	 */
	public void setMessage(String newMessage) {
		setMessage(newMessage, IMessageProvider.NONE);
	}

	public void setMessage(String newMessage, int newType) {
		Image newImage = null;
		// A null message gets no image, and so does any type other than the three handled below,
		// such as NONE.
		if (newMessage != null) {
			switch (newType) {
				case IMessageProvider.INFORMATION :
					newImage = JFaceResources.getImage("dialog_messasge_info_image");
					break;
				case IMessageProvider.WARNING :
					newImage = JFaceResources.getImage("dialog_messasge_warning_image");
					break;
				case IMessageProvider.ERROR :
					newImage = JFaceResources.getImage(DLG_IMG_TITLE_ERROR);
					break;
			}
		}
		showMessage(newMessage, newImage);
	}
    
    
    private void showMessage(String newMessage, Image newImage) {
        if (newMessage == null)
            newMessage = "";//$NON-NLS-1$
        // Message hasn't changed
        if (message.equals(newMessage) && messageImage == newImage)
            return;
        // Stored unpadded, so the equality check above compares raw text and the error path can
        // restore it later.
        message = newMessage;

        // The leading space is only for display, next to an icon; message keeps the unpadded text.
        String shownMessage = newImage == null ? message : " " + message;//$NON-NLS-1$
        messageImage = newImage;
        if (!showingError) {
            // we are not showing an error
            updateMessage(shownMessage);
            messageImageLabel.setImage(messageImage);
            setImageLabelVisible(messageImage != null);
            layoutForNewMessage(false);
        }
        // else, we are showing the error and we have saved the message for a
        // later restore
    }
    private void updateMessage(String newMessage) {
        messageLabel.setText(newMessage);    
    }

    private void setImageLabelVisible(boolean visible) {
        messageImageLabel.setVisible(visible);
    }
    private void layoutForNewMessage(boolean forceLayout) {
        // Re-lays out with changed set to true, so label sizes are recomputed for the new text or
        // icon.
        titleAreaComp.layout(true);
    }
    
    public void setErrorMessage(String newErrorMessage) {
        // Null-safe equality: returns early when both are null or when the texts are equal.
        if (errorMessage == null ? newErrorMessage == null : errorMessage.equals(newErrorMessage))
            return;
        
        errorMessage = newErrorMessage;
        if (errorMessage == null) {// should restore previous message
            if (showingError) {
                // we were showing error, now we are not
                showingError = false;
            }
            
            if (message == null)
                message = "";//$NON-NLS-1$
            // Restores the saved text as stored, without the space that showMessage adds next to
            // an icon.
            updateMessage(message);
            messageImageLabel.setImage(messageImage);
            setImageLabelVisible(messageImage != null);
        } else {
            // should show error
            String displayedErrorMessage = " " + errorMessage;//$NON-NLS-1$
            // Error text is always shown with one leading space, in front of the error icon.
            updateMessage(displayedErrorMessage);
            
            // The icon is swapped only on the first error; a later error shown while one is
            // already up just replaces the text.
            if (!showingError) {
                // we were not showingError, now we are
                showingError = true;
                
                messageImageLabel.setImage(JFaceResources.getImage(DLG_IMG_TITLE_ERROR));
                setImageLabelVisible(true);
            }
        }
        layoutForNewMessage(false);
    }

}
