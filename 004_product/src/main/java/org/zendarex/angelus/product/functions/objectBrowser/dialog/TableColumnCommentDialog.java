/*
 * Modal dialog for editing the comment on a table or column and applying it to the database.
 * setModel must be called before open, because the shell title and the initial text both read the
 * model; setAction supplies the statement runner. Apply asks for confirmation, builds the COMMENT
 * command from the model, runs it and closes only on success; Close dismisses without changes.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.objectBrowser.actions.TableColumnCommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.models.TableColumnCommentModel;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TableColumnCommentDialog extends Dialog {
	private Text text=null;
	private TableColumnCommentModel model = null;
	private TableColumnCommentAction action = null;
	public TableColumnCommentDialog(Shell parentShell){
		super(parentShell);
		super.setShellStyle(SWT.PRIMARY_MODAL|SWT.MAX|SWT.RESIZE);
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String title = null;
		if (model.getColumn()!=null){
			// The title is schema.name.column for a column comment and schema.name for a table
			// comment.
			title = model.getSchema()+"."+model.getName()+"."+model.getColumn();
		} else {
			title = model.getSchema()+"."+model.getName();
		}
		
		newShell.setText(title);
		Point initSize = new Point(400,130);
		newShell.setMinimumSize(initSize);
		if (newShell.getParent()!=null){
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize =  newShell.getParent().getSize();
			// The shell is centred on the parent: a parent at (100,100) sized 800x600 gives
			// x=100+400-200=300 and y=100+300-65=335.
			int newLocationX = parentPoint.x + (parentSize.x / 2 - initSize.x / 2);
			int newLocationY = parentPoint.y + (parentSize.y / 2 - initSize.y / 2);
			newShell.setLocation(newLocationX,newLocationY);
		}
		ResourceFactory.applyFont(newShell,"BASE_TEXT_FONT");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		this.createInputArea(composite);
		ResourceFactory.applyThemeCompositeColor(parent,true);
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		button = super.createButton(parent,Dialog.OK,NLS_Constants.BUTTON_Apply,true);
		ResourceFactory.applyFont(button,"BASE_TEXT_FONT");
		button = super.createButton(parent,Dialog.CANCEL,NLS_Constants.BUTTON_CLOSE,false);
		ResourceFactory.applyFont(button,"BASE_TEXT_FONT");
		ResourceFactory.applyThemeCompositeColor(parent,true);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId){
		// If the user declines the confirmation, nothing runs and the dialog stays open.
		case Dialog.OK:
			if (MessageDialog.openConfirm(getShell(),NLS_Constants.DIALOG_Confirm,NLS_Constants.MESSAGE_DO_YOU_WANT_TO_APPLY_COMMENT_ENTERED)==true){
				executeComment();
			}
			break;
		// Ids other than OK and CANCEL are ignored.
		case Dialog.CANCEL:
			super.buttonPressed(buttonId);
			break;
		}
	}
	
	private void createInputArea(Composite parent){
		Label label = new Label(parent,SWT.NONE);
		GridData gridData = new GridData(SWT.FILL,SWT.CENTER,false,false);
		gridData.horizontalIndent=5;
		gridData.verticalIndent=5;
		label.setLayoutData(gridData);
		label.setText(NLS_Constants.TEXT_InputComment);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		text = new Text(parent,SWT.BORDER);
		gridData = new GridData(GridData.FILL,GridData.FILL,true,true);
		gridData.horizontalIndent=5;
		gridData.verticalIndent=5;
		text.setLayoutData(gridData);
		// A stored comment equal to the text "null" is shown as empty, as is a missing comment.
		if (this.model.getComment()!=null && this.model.getComment().equals("null")==false){
			text.setText(model.getComment());
		} else {
			text.setText("");
		}
		// The current comment is selected so typing replaces it.
		text.selectAll();
		ResourceFactory.applyFont(text,"BASE_TEXT_FONT");
		ResourceFactory.applyThemeCompositeColor(parent,true);
	}
	
	private void executeComment() {
		// With no action set, Apply does nothing and the dialog stays open.
		if (this.action!=null){
			// The model is updated before getCommentCommand is called, because the command is
			// built from the comment just entered.
			model.setComment(this.text.getText());
			this.action.setSql(model.getCommentCommand());
			this.action.setConnectionKey(this.model.getConnectionKey());
			final ResultSetSqlResult result = this.action.execute();
			if (result.getException()!=null){
				// The error dialog is queued with asyncExec, and the method returns without
				// closing, so the user can fix the text and apply again.
				PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
					@Override
					public void run(){
						MessageDialog.openError(Display.getDefault().getActiveShell()
								,NLS_Constants.LABEL_Error
								,NLS_Constants.MESSAGE_COMMENT_STATEMENT_EXECUTING_WAS_FAIL
								,result.getMessage()
								,result.getException()
								,true);
					}
				});
				return;
			} else {
				// syncExec waits until the success message has been handled before the dialog
				// closes below.
				PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(new Runnable(){
					@Override
					public void run(){
						MessageDialog.openInformation(Display.getDefault().getActiveShell()
								,NLS_Constants.DIALOG_Information
								,NLS_Constants.MESSAGE_COMMENT_HAS_BEEN_APPLIED_SUCESSFULLY);
					}
				});
			}
			// The parent's handling of OK closes the dialog with the OK return code, going around
			// the confirmation in this class's buttonPressed.
			super.buttonPressed(Dialog.OK);
		}
	}
	
	public void setModel(TableColumnCommentModel model) {
		this.model = model;
	}
	
	public void setAction(TableColumnCommentAction action) {
		this.action = action;
	}
}
