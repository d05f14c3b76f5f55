/*
 * Builds a dialog whose top area is a white banner with a title, an optional image, a status icon
 * and a one-line message, and whose body is left to subclasses. The base dialog's content creation
 * calls createDialogArea, which goes through createArea to build the banner (createBanner) and
 * then the body (createBody), so subclasses extend the content by overriding createBody or
 * createArea. After the widgets exist, callers drive the banner with setTitle,
 * setMessage/setMessageWithType and setErrorMessage. The banner keeps one plain message and one
 * error message: while an error is set it stays on screen, and clearing it restores the stored
 * message and its icon.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialogs;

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

public abstract class BannerDialog extends Dialog{
	
	// Keys to access image registry
	protected static final String ERROR_IMAGE_KEY = "dialog_message_error_image";
	/**
	 * Both keys are looked up in the JFaceResources image registry; a key with nothing registered
	 * gives no image.
	 */
	protected static final String BANNER_IMAGE_KEY = "dialog_title_banner_image"; 
	
	protected Label titleLabel; 		//Label title
	protected Label bannerImageLabel; //Banner image
	protected Label messageIconLabel; //Message icon
	/**
	 * Icon of the last plain message, kept so setErrorMessage(null) can put it back after an error
	 * has replaced it.
	 */
	protected Image messageImage;
	protected Label messageLabel;	//Message text
	/**
	 * True while the banner shows an error; plain messages set during that time are stored but not
	 * displayed.
	 */
	protected boolean hasError = false;
	
	/**
	 * Starts as "" rather than null so the equals call in updateMessage can run before any message
	 * was set.
	 */
	protected String message = "";
	protected String errorMessage;
	
	/**
	 * Stays null until createBanner runs; relayout lays out this composite, so the message methods
	 * need the banner to exist.
	 */
	protected Composite bannerArea = null;
	/**
	 * configureShell reads this when the shell is built, so a subclass must replace it in its
	 * constructor, before create().
	 */
	protected Point shellSize = new Point(400,250);
	
	public BannerDialog(Shell parentShell) {
		super(parentShell);
		
		// Adds resizing on top of whatever style bits the base dialog already sets.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	

	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		
		shell.setSize(shellSize);
		
		//Centrify the shell
		org.eclipse.swt.graphics.Point parentLocation = shell.getParent().getLocation();
		org.eclipse.swt.graphics.Point parentSize = shell.getParent().getSize();
		
		// Centres the shell on its parent: a parent at (100,100) sized 800x600 with a 400x250
		// shell gives origin (300,275); a parent smaller than the shell gives an origin left of or
		// above the parent.
		int originX = parentLocation.x + (parentSize.x - shellSize.x)/2;
		int originY = parentLocation.y + (parentSize.y - shellSize.y)/2;
				
		shell.setLocation(originX, originY);
		
		
	}
	
	protected Control createDialogArea(Composite parent) {
		return createArea(parent, true);
	}
	
	/**
	 * With banner false, no banner or separator is built, so bannerArea and the banner labels stay
	 * null.
	 */
	protected Control createArea(Composite parent, boolean banner){
		Composite area = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, true);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		if(banner){
			bannerArea = createBanner(area);
			
			Label separator = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		}
		
		createBody(area);
		// Runs after createBody so the dialog font also reaches the controls a subclass adds to
		// the body.
		applyDialogFont(area);
		
		return area;
		
	}
	
	/**
	 * Uses FormLayout: the title spans the top with 5-pixel insets, the image is pinned top-right,
	 * the icon sits 10 pixels below the title, and the message text sits beside the icon.
	 */
	protected Composite createBanner(Composite parent){
		Composite banner = new Composite(parent, SWT.NONE);
		banner.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		banner.setBackground(Display.getDefault()
							.getSystemColor(SWT.COLOR_WHITE));
		banner.setLayout(new FormLayout());
		
		//Create title (font and back ground color)
		titleLabel = new Label(banner, SWT.NONE);
		titleLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		titleLabel.setFont(JFaceResources.getBannerFont());
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 5);
		titleLabel.setLayoutData(data);
		
		//Create banner image and place it 
		bannerImageLabel = new Label(banner, SWT.NONE);
		bannerImageLabel.setImage(JFaceResources.getImage(BANNER_IMAGE_KEY));
		data = new FormData();		
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0,0);
		bannerImageLabel.setLayoutData(data);
		
		//Design message image label area (background color, position)
		messageIconLabel = new Label(banner, SWT.NONE);
		messageIconLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		data = new FormData();
		// Aligns the icon's left edge with the title's left edge, moved 10 pixels in.
		data.left = new FormAttachment(titleLabel, 10, SWT.LEFT);
		data.top = new FormAttachment(titleLabel, 10, SWT.DEFAULT);
		messageIconLabel.setLayoutData(data);
		
		//Design message text label (color and position)
		messageLabel = new Label(banner, SWT.NONE);
		messageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		data = new FormData();
		data.left = new FormAttachment(messageIconLabel, 2, SWT.DEFAULT);
		// Centres the message text vertically on the icon, 2 pixels to its right.
		data.top = new FormAttachment(messageIconLabel, 0, SWT.CENTER);
		messageLabel.setLayoutData(data);
		
		return banner;
	}
	
	/*
	 * Create the body composite
	 * 
	 */
	protected Composite createBody(Composite parent){
		// Subclasses override this and call super to get this composite, then add their own
		// controls to it.
		Composite body =  new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout =new GridLayout(1, true);
		body.setLayout(layout);
		
		return body;
	}
	
	/*
	 * Set the title
	 * @param title string to write
	 */
	public void setTitle(String title) {
		// Returns quietly when there is no banner, either before create() or in a dialog built
		// without one.
		if(titleLabel  == null){
			return;
		}
		String t= title;
		if(t == null){
			t= "";
		}
		titleLabel.setText(t);
	}
	
	/* 
	 * Set the message in the dialog
	 * @param newMessage
	 */
	public void setMessage(String newMessage) {
		setMessageWithType(newMessage, IMessageProvider.NONE);
	}
	
	/*
	 * Set the message
	 * @param newMessage
	 * @param newType
	 */
	public void setMessageWithType(String newMessage, int newType){
		// A null message or an unrecognised type leaves the icon null, so the message is shown
		// without one.
		Image newImage = null;
		if(newMessage != null){
			switch (newType) {
			case IMessageProvider.ERROR:
				newImage = JFaceResources.getImage("dialog_message_error_image");
				break;
			case IMessageProvider.INFORMATION:
				newImage = JFaceResources.getImage("dialog_messasge_info_image");
				break;
			case IMessageProvider.WARNING:
				newImage = JFaceResources.getImage("dialog_messasge_warning_image");
				break;
			default:
				break;
			}
		}
		updateMessage(newMessage, newImage);
	}
	
	private void updateMessage(String newMessage, Image newImage){
		if(newMessage == null){
			newMessage = "";
		}
		
		// Returns when neither the text nor the icon changed, so repeated identical calls do not
		// relayout the banner.
		if(message.equals(newMessage) && messageImage == newImage){
			return;
		}
		
		message = newMessage;
		
		// Puts a space before the text only when an icon is shown, e.g. "Enter a name" becomes "
		// Enter a name".
		String trimmedMessage = newImage == null ? message : " "+message;
		messageImage = newImage;
		
		// While an error is shown, only the stored message and icon change; they reappear when the
		// error is cleared.
		if(!hasError){
			setDetailText(trimmedMessage);
			
			messageIconLabel.setImage(messageImage);
			setIconVisible(messageImage != null);
			
			relayout(false);
		}
	}
	
	private void setDetailText(String newDetailText){
		messageLabel.setText(newDetailText);
	}
	
	private void setIconVisible(boolean newVis){
		messageIconLabel.setVisible(newVis);
	}
	
	private void relayout(boolean withImage){
		bannerArea.layout(true);
	}
	
	public void setErrorMessage(String newErrMsg){
		// Compares in a null-safe way, so setting the same error again, or null twice, changes
		// nothing.
		if(errorMessage == null ? newErrMsg == null : errorMessage.equals(newErrMsg) ){
			return;//No Change
		}else{
			errorMessage = newErrMsg;
		}
		
		if(errorMessage == null){//Clear Error Area
			if(hasError){
				hasError = false;
			}
			
			if(message == null){
				message = "";
			}
			
			setDetailText(message);
			// Restores the icon of the stored plain message, or hides the icon when that message
			// had none.
			messageIconLabel.setImage(messageImage);
			setIconVisible(messageImage != null);
			
		}else{//Update error field
			String newTrim = " "+errorMessage;
			setDetailText(newTrim);
			
			// Sets the error icon only on the change into the error state; later errors replace
			// just the text.
			if(!hasError){
				hasError = true;
				Image errImage = JFaceResources.getImage(ERROR_IMAGE_KEY);
				messageIconLabel.setImage(errImage);
				setIconVisible(true);
			}
		}
		
		relayout(false);
	}

}
