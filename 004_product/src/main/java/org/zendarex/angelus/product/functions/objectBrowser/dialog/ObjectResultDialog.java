/*
 * Shows an object-browser SQL result in one shared, non-blocking window that holds a
 * GeneralComposite. createInstance replaces the static instance, and results are pushed in through
 * receive. receive stores the action and result, and once the composite exists and is not disposed
 * it builds a new model and hands the data on. createDialogArea builds the composite from whatever
 * was stored, so receive can be called before or after open. Title, image and size are read when
 * the shell is configured, so their setters must run before open.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.models.GeneralModel;
import org.zendarex.angelus.product.functions.objectBrowser.views.GeneralComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ObjectResultDialog extends Dialog implements ISqlActionTarget {
	/**
	 * Returned by getInstance; it is null until createInstance is first called, and each call
	 * replaces it.
	 */
	private static ObjectResultDialog instance = null;
	
	private String title = Messages2.ne;
	private Image image = null;
	/**
	 * Used as the initial size and also as the minimum size, so the window cannot be made smaller
	 * than this.
	 */
	private org.eclipse.swt.graphics.Point size = new org.eclipse.swt.graphics.Point(700,700);
	private ObjectGeneralAction action = null;
	private SqlResult result = null;
	
	private GeneralComposite composite = null;
	
	public synchronized static ObjectResultDialog getInstance() {
		return instance;
	}
	
	public synchronized static ObjectResultDialog createInstance(Shell shell) {
		instance = new ObjectResultDialog(shell);
		// Non-blocking, so open returns at once and the window stays live for later receive calls.
		instance.setBlockOnOpen(false);
		
		return instance;
	}
	
	private ObjectResultDialog(Shell parentShell) {
		super(parentShell);
		super.setShellStyle(SWT.MAX | SWT.RESIZE);
	}
	
	/**
	 * True when the window was never opened or its composite has been disposed by closing it.
	 */
	public boolean isAvailable() {
		if (composite == null || composite.isDisposed()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Needs the dialog area to exist first, because composite is null until createDialogArea runs.
	 */
	public boolean isPinChecked() {
		return this.composite.isPinCheck();
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.setSize(size);
		shell.setMinimumSize(size);
		
		if (image != null) {
			shell.setImage(image);
		}
		
		Point parentLocation = shell.getParent().getLocation();
		Point parentSize = shell.getParent().getSize();
		
		// Example: a parent at (100,50) with size 1200x800 and a 700x700 dialog gives
		// x=100+600+100=800 and y=50+400-350=100, which puts the dialog just right of the parent's
		// centre and centres it vertically.
		shell.setLocation(parentLocation.x + (parentSize.x / 2 + 100), parentLocation.y + (parentSize.y / 2 - size.y / 2));
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		composite.setLayout(layout);
		
		GeneralModel model = new GeneralModel();
		model.setAction(action);
		model.setResult(result);
		model.setShowRowDetail(false);
		
		this.composite = new GeneralComposite(composite, SWT.NONE);
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.composite.setModel(model);
		// Pushes the data stored before opening into the new composite.
		this.composite.receive(action, result);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {
		// An argument of another type, or null, leaves the stored value as it was.
		if (action instanceof ObjectGeneralAction) {
			this.action = (ObjectGeneralAction)action;
		}
		
		if (result instanceof SqlResult) {
			this.result = (SqlResult)result;
		}
		
		// Before open, or after the window is closed, the values are only stored, ready for the
		// next createDialogArea.
		if (this.composite != null && !this.composite.isDisposed()) {
			GeneralModel model = new GeneralModel();
			model.setAction(this.action);
			model.setResult(this.result);
			model.setShowRowDetail(false);
			
			this.composite.setModel(model);
			this.composite.receive(action, this.result);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.CLOSE_ID, Messages2.bN, true);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		// close runs for every button; the base handler alone does not close for CLOSE_ID.
		this.close();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSize(org.eclipse.swt.graphics.Point size) {
		this.size = size;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public void setSize(int x, int y) {
		this.size = new org.eclipse.swt.graphics.Point(x, y);
	}
	
	@Override
	public org.eclipse.swt.graphics.Point getInitialSize() {
		return this.size;
	}

	public Image getImage() {
		return image;
	}
}
