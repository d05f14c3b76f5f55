/*
 * Non-blocking "quick reference" dialog that shows details of a catalog object in a
 * GeneralComposite. Callers get an instance through the static getInstance methods and push data
 * to it through receive, the ISqlActionTarget callback. The action and result are kept on the
 * dialog, so data received before the dialog is opened is used when the area is built, and data
 * received later rebuilds the model of the live composite. Size, title and image must be set
 * before the shell is configured.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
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

public class ObjectGeneralDialog extends Dialog implements ISqlActionTarget  {
	/**
	 * Holds the most recently created dialog; getInstance() returns it, or null if none has been
	 * created yet.
	 */
	private static ObjectGeneralDialog self = null;
	private String title = NLS_Constants.LABEL_QUICK_REFERENCE;
	private Image image = null;
	private Point initSize = new Point(700,700);
	private ObjectGeneralAction action = null;
	private SqlResult result = null;

	public synchronized static ObjectGeneralDialog getInstance(){
		return self;
	}

	/**
	 * Each call creates a new dialog and replaces the shared one; setBlockOnOpen(false) makes
	 * open() return at once so the workbench stays usable.
	 */
	public synchronized static ObjectGeneralDialog getInstance(Shell parentShell){
		self = new ObjectGeneralDialog(parentShell);
		self.setBlockOnOpen(false);
		return self;
	}

	private GeneralComposite generalComposite = null;
	
	private ObjectGeneralDialog(Shell parentShell){
		super(parentShell);
		setShellStyle(SWT.MAX | SWT.RESIZE);
	}
	
	/**
	 * Returns true both before the area is built (composite still null) and after it has been
	 * disposed.
	 */
	public boolean isDisposed(){
		if (generalComposite!=null 
				&& generalComposite.isDisposed()==false){
			return false;
		} else {
			return true;
		}
	}

	public boolean isPinned(){
		return this.generalComposite.isPinCheck();
	}

	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(this.title);
		newShell.setSize(this.initSize);
		// The initial size is also the minimum, so the window can grow but never shrink below it.
		newShell.setMinimumSize(this.initSize);
		if (this.image!=null){
			newShell.setImage(this.image);
		}
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize =  newShell.getParent().getSize();
		// The shell sits to the right of the parent's centre and is centred vertically: a parent
		// at (0,0) sized 1000x800 with a 700x700 dialog gives x=500+100=600 and y=400-350=50.
		int newLocationX = parentPoint.x + (parentSize.x / 2 + 100);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - this.initSize.y / 2);
		newShell.setLocation(newLocationX,newLocationY);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		// The model is built from whatever action and result were stored by an earlier receive;
		// both may still be null.
		GeneralModel objectGeneralModel = new GeneralModel();
		objectGeneralModel.setAction(this.action);
		objectGeneralModel.setResult(this.result);
		objectGeneralModel.setShowRowDetail(false);
		
		this.generalComposite = new GeneralComposite(composite,SWT.NONE);
		GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		this.generalComposite.setLayoutData(gridData);
		this.generalComposite.setModel(objectGeneralModel);
		this.generalComposite.receive(action,result);
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");
		return composite;
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {
		// A value of an unexpected type is ignored, and the earlier action or result stays in
		// place.
		if (action instanceof ObjectGeneralAction){
			this.action = (ObjectGeneralAction)action;
		}
		if (result instanceof SqlResult){
			this.result = (SqlResult)result;
		}
		if (this.generalComposite!=null
				&&this.generalComposite.isDisposed()==false){
			// Each update replaces the composite's model with a new one instead of changing the
			// old model.
			GeneralModel objectGeneralModel = new GeneralModel();
			objectGeneralModel.setAction(this.action);
			objectGeneralModel.setResult(this.result);
			objectGeneralModel.setShowRowDetail(false);
			this.generalComposite.setModel(objectGeneralModel);
			this.generalComposite.receive(action,this.result);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButton(parent,IDialogConstants.CLOSE_ID,NLS_Constants.BUTTON_CLOSE,true);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The only button is Close, so any press also closes the window.
		super.buttonPressed(buttonId);
		this.close();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInitialSize(Point newSize){
		this.initSize = newSize;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}

	public void setInitialSize(int x,int y){
		this.initSize = new Point(x,y);
	}
	
	/**
	 * Overrides the JFace initial-size hook, so the dialog opens at initSize.
	 */
	public Point getInitialSize(){
		return this.initSize;
	}

	public Image getImage() {
		return this.image;
	}
	
}
