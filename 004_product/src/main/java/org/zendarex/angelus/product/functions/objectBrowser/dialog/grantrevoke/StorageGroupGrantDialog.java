/*
 * Lets the user grant or revoke use of one storage group for a named grantee by building a
 * GRANT/REVOKE USE OF STOGROUP statement. The dialog area is a two-column grid: buildHeader fills
 * the left column with right-aligned captions, and buildInputArea fills the right column with the
 * radio pair, the name field, the grantee field and the option checkbox. Both the preview button
 * and OK run collectParameters first. Preview turns the map into SQL text with buildSql, while OK
 * hands the map to the SqlAction given by setAction and dispatches it asynchronously.
 * setObjectName must be called before the dialog opens, and setAction before OK is pressed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 스토리지 그룹에 대한 접근 권한을 GRANT/REVOKE 한다.
 */
public class StorageGroupGrantDialog extends Dialog {
	/**
	 * These widgets stay null until buildInputArea runs, so collectParameters and buildSql can be
	 * used only after the dialog area exists.
	 */
	private Text objectText 			= null;
	private Text toText 				= null;
	private Button withGrantOptionButton 	= null;  
	
	private Button grantButton				= null;
	private Button revokeButton				= null;
	
	/**
	 * Read once in buildInputArea to fill the name field, so it must be set, non-null, before
	 * opening; SWT Text.setText rejects null, and later calls do not update the field.
	 */
	private String objectName				= null;
	
	/**
	 * Every OK press reuses this one action, replacing its parameter map and result target before
	 * each dispatch.
	 */
	private SqlAction action 				= null;
	
	/**
	 * Gives the anonymous result target a way to reach the dialog's shell.
	 */
	private StorageGroupGrantDialog self 	= null;
	
	public StorageGroupGrantDialog(Shell parentShell, int shellStyle) {
		super(parentShell);
		this.self = this;
	}

	/**
	 * The header column is built before the input column because GridLayout places children in
	 * creation order, which puts the captions on the left.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout layout    = new GridLayout(2, false);
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight=0;
		layout.marginWidth=0;		
		
		rootContainer.setLayout(layout);
		
		buildBody(rootContainer);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return rootContainer;
	}
	
	private void buildBody(Composite rootContainer) {
		buildHeader(rootContainer);	
		buildInputArea(rootContainer);		
	}
	
	private void buildInputArea(Composite rootContainer) {
		// Width hint for both text fields: 130 + 47 = 177 pixels.
		int textRefWidth 		= 130+47;
		Composite container     = new Composite(rootContainer, SWT.NONE);
		GridLayout layout       = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop        = 0;
		layout.marginBottom     = 0;
		layout.marginLeft       = 23;
		layout.marginRight      = 0;
		layout.marginHeight     = 0;
		layout.marginWidth      = 0;
		
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				
		Composite grantBodyArea = new Composite(container, SWT.NONE);
		GridLayout glayout = new GridLayout(2, true);
		glayout.horizontalSpacing = 0;
		glayout.verticalSpacing   = 0;
		glayout.marginTop        = 0;
		glayout.marginBottom     = 0;
		glayout.marginLeft       = 0;
		glayout.marginRight      = 0;
		glayout.marginHeight     = 0;
		glayout.marginWidth      = 0;
		
		grantBodyArea.setLayout(glayout);
		GridData gdata = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gdata.verticalIndent = 8;
		grantBodyArea.setLayoutData(gdata);
		
		// GRANT starts selected. As SWT radio buttons in one composite, GRANT and REVOKE exclude
		// each other, and the rest of the class tests only grantButton to choose the operation.
		grantButton  = new Button(grantBodyArea, SWT.RADIO);
		grantButton.setText("GRANT");
		grantButton.setSelection(true);
		ResourceFactory.applyFont(grantButton, "BASE_TEXT_FONT");
		
		revokeButton  = new Button(grantBodyArea, SWT.RADIO);
		revokeButton.setText("REVOKE");
		ResourceFactory.applyFont(revokeButton, "BASE_TEXT_FONT");
		
		// 스토리지 그룹 이름
		objectText = new Text(container, SWT.BORDER|SWT.SINGLE);
		objectText.setEditable(true);			
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = textRefWidth;
		// The 25-pixel indents on these rows are set against the 30-pixel offsets in buildHeader
		// so that each caption sits level with its widget; changing one side means adjusting the
		// other.
		gd.verticalIndent = 25;
		objectText.setLayoutData(gd);
		ResourceFactory.applyFont(objectText, "BASE_TEXT_FONT");
		objectText.setText(objectName);
				
		// TO User
		toText = new Text(container, SWT.BORDER|SWT.SINGLE);
		toText.setEditable(true);			
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd.widthHint = textRefWidth;
		gd.verticalIndent = 25;
		toText.setLayoutData(gd);
		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");
		
		// WITH Option 
		withGrantOptionButton  = new Button(container, SWT.CHECK);
		withGrantOptionButton.setText(Messages2.withGrantOptionLabel);	
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd.verticalIndent = 24;
		withGrantOptionButton.setLayoutData(gd);
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");
	}
	
	private void buildHeader(Composite rootContainer) {
		int verticalOffset 		= 30;
		Composite container     = new Composite(rootContainer, SWT.NONE);
		GridLayout layout       = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop        = 0;
		layout.marginBottom     = 0;
		layout.marginLeft       = 3;
		layout.marginRight      = 0;
		layout.marginHeight     = 0;
		layout.marginWidth      = 0;
		
		container.setLayout(layout);
		container.setLayoutData(new GridData(0, SWT.FILL, true, false));
		
		Label label				= null;
		
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("GRANT/REVOKE");
		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
		
		gd.verticalIndent = 10;
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
		
		// 스토리지 그룹 이름
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("STOGROUP");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = verticalOffset;
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
		
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("To(From)");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = verticalOffset;
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
		
		// WITH Option 
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("With Grant Option");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = verticalOffset;		
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");		
		

	}	
	
	/**
	 * 11 is a custom button id for preview, and buttonPressed compares against the same literal,
	 * so the two must stay in step.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// 11: SQL 미리보기 버튼
		createButton(parent, 11, Messages2.previewSqlLabel, true);		
		createButton(parent, IDialogConstants.OK_ID, Messages2.okButtonLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButtonLabel, false);	
		
		ResourceFactory.applyThemeCompositeColor(parent);	
	}

	/**
	 * Sets the return code without closing, unlike the JFace default, so the dialog stays open
	 * after OK while the action reports its own outcome.
	 */
	protected void okPressed() {
		this.setReturnCode(IDialogConstants.OK_ID);						        
	}
	
	/**
	 * A validation failure returns early and skips super.buttonPressed. For OK,
	 * super.buttonPressed then reaches the okPressed override above, which leaves the dialog open.
	 * The superclass ignores the custom preview id, and Cancel falls through to it and closes the
	 * dialog.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;
			

			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(self.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}				
			
			action.setParameterMap(parameterMap);			
			action.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction action, Object result) {
					// A null or non-IResult result shows no message.
					if (result != null && result instanceof IResult) {
						IResult objResult = (IResult)result;
						if (objResult.isException()) {
							Exception e = objResult.getException();
							MessageDialog.openError(self.getShell(), Messages2.errorTitle, Messages2.executionFailedMessage, e);
						} else {
							MessageDialog.openInformation(self.getShell(), Messages2.messageTitle, Messages2.executionSucceededMessage);
						}
					}
				}
			});
			
			try {
				// A dispatch failure is only printed, and the user sees nothing.
				ThreadDispatcher.async(action, "GRANT/REVOKE StorageGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (buttonId == 11) {
			HashMap parameterMap = null;
			

			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(self.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}				
			
			String sql = buildSql(parameterMap);
			DdlSaveDialog dialog = new DdlSaveDialog(self.getShell(), SWT.RESIZE|SWT.MAX);
			dialog.setTitle(Messages2.previewSqlLabel);
			dialog.setDialogSize(400, 300);
			// Blocking open makes this branch wait until the preview dialog is closed.
			dialog.setDdl(SQLRealigner.realign(sql));
			dialog.setBlockOnOpen(true);
			dialog.open();
		}

		super.buttonPressed(buttonId);
	}

	// 입력한 파라미터로 GRANT/REVOKE 문을 만든다
	private String buildSql(HashMap parameterMap) {
		StringBuffer buf = new StringBuffer();
		
		if (grantButton.getSelection()) {
			buf.append("GRANT ");
		} else {
			buf.append("REVOKE ");
		}
		
		buf.append(" USE OF STOGROUP ");
		buf.append(parameterMap.get("__OBJECT__"));
		
		if (grantButton.getSelection()) {
			buf.append(" TO ");
		} else {
			buf.append(" FROM ");
		}
		
		buf.append(parameterMap.get("__TO__"));
		buf.append(" ");
		if (parameterMap.get("__OPTION__") != null && grantButton.getSelection()) {
			buf.append(parameterMap.get("__OPTION__"));
		}
		
		return buf.toString();
	}
	/**
	 * 입력한 정보로 파라미터 맵을 만든다. 입력이 비어 있으면 해당 입력란에 포커스를 주고 예외를 던진다.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap parameterMap = new HashMap(); 
		
		// The name is checked before the grantee, so when both fields are empty the focus and the
		// message go to the name field.
		if (objectText.getText() == null || objectText.getText().trim().length() < 1) {
			objectText.setFocus();
			throw new Exception(Messages2.objectRequiredMessage);
		} else {
			parameterMap.put("__OBJECT__", objectText.getText().trim());
		}
		
		// buildSql does not read __OPERATION__ or __PREP__; they reach the action through
		// setParameterMap on OK.
		if (grantButton.getSelection()) {
			parameterMap.put("__OPERATION__", "GRANT");
			parameterMap.put("__PREP__", "TO");
		} else {
			parameterMap.put("__OPERATION__", "REVOKE");
			parameterMap.put("__PREP__", "FROM");
		}		
		
		if (toText.getText() == null || toText.getText().trim().length() < 1) {
			toText.setFocus();
			throw new Exception(Messages2.granteeRequiredMessage);
		} else {
			// The grantee is upper-cased, but the storage group name is only trimmed and keeps the
			// case it was typed in.
			parameterMap.put("__TO__", toText.getText().trim().toUpperCase());
		} 
		 
		// The radio state is tested here too, because nothing disables the checkbox while REVOKE
		// is selected.
		if (withGrantOptionButton.getSelection() && grantButton.getSelection()) {
			parameterMap.put("__OPTION__", "WITH GRANT OPTION");
		}
		
		return parameterMap;
	}
	
	/**
	 * Sets a 360x240 minimum size and centres the shell on its parent using that minimum rather
	 * than the final size. Example: a parent at (100, 50) sized 1000x800 gives x = 100 + 500 - 180
	 * = 420 and y = 50 + 400 - 120 = 330.
	 */
	protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("GRANT/REVOKE STORAGE GROUP");
        int x = 360, y = 240;
        
        Point min = new Point(x, y);
        shell.setMinimumSize(min);
        Point parentLocation = shell.getParent().getLocation();
        Point parentSize     = shell.getParent().getSize();        
        
        shell.setLocation(
        		parentLocation.x+((parentSize.x/2)-(min.x/2))
        		,parentLocation.y+((parentSize.y/2)-(min.y/2))
        );
    }	
	
	public void setObjectName(String objectName) {
		this.objectName = objectName;  
	}
	
	public void setAction(SqlAction action) {
		this.action = action;		
	}
}
