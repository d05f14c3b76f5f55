/*
 * Lets the user grant or revoke a chosen set of privileges on one table or view for a grantee. The
 * dialog area is a two-column grid: buildHeader fills the left column with right-aligned captions,
 * and buildInputArea fills the right column with the radio pair, a group of nine privilege
 * checkboxes, the table and grantee fields and the option checkbox. PrivilegeSelectionListener
 * keeps ALL and the single privileges from being checked together. collectParameters validates the
 * inputs into a map. Preview renders that map through buildSql and shows it with the action's
 * connection key, while OK gives the map to the SqlAction and dispatches it asynchronously.
 * setTableName must be called before opening, and setAction before either button is pressed.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 테이블(뷰)에 대한 권한을 GRANT/REVOKE 한다.
 */
public class TableGrantDialog extends Dialog {
	/**
	 * Sized 9 in the constructor to match the labels in buildPrivilegeGroup. Index 0 is ALL, and
	 * both the listener and the group layout depend on that position.
	 */
	private Button privilegeButtons[] 		= null;
	private Text onTableText 			= null;
	private Text toText 				= null;
	private Button withGrantOptionButton 	= null;  
	
	private Button grantButton				= null;
	private Button revokeButton				= null;
	
	/**
	 * Read once in buildInputArea to build the table field text as owner.table, so setTableName
	 * must be called before the dialog opens.
	 */
	private String owner					= null;
	private String tableName				= null;
	
	/**
	 * Used by OK to run the statement, and by preview to supply the connection key.
	 */
	private SqlAction action 				= null;
	
	private TableGrantDialog self 	= null;
	
	public TableGrantDialog(Shell parentShell, int shellStyle) {
		super(parentShell);
		this.self = this;
		privilegeButtons = new Button[9];
	}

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
		// Grantee field width; the table field gets 30 more, which makes 150 pixels.
		int textRefWidth 		= 120;
		Composite container     = new Composite(rootContainer, SWT.NONE);
		GridLayout layout       = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop        = 0;
		layout.marginBottom     = 0;
		layout.marginLeft       = 10;
		layout.marginRight      = 0;
		layout.marginHeight     = 0;
		layout.marginWidth      = 0;
		
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				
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
		
		grantButton  = new Button(grantBodyArea, SWT.RADIO);
		grantButton.setText("GRANT");
		grantButton.setSelection(true);
		ResourceFactory.applyFont(grantButton, "BASE_TEXT_FONT");
		
		revokeButton  = new Button(grantBodyArea, SWT.RADIO);
		revokeButton.setText("REVOKE");
		ResourceFactory.applyFont(revokeButton, "BASE_TEXT_FONT");
		
		// The privilege group sits between the radio pair and the table field, and the extra
		// 61-pixel offset of the On Table(View) caption in buildHeader covers its height.
		this.buildPrivilegeGroup(container);
		
		// Table 이름
		onTableText = new Text(container, SWT.BORDER|SWT.SINGLE);
		onTableText.setEditable(true);			
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd.widthHint = textRefWidth+30;
		gd.verticalIndent = 16;
		onTableText.setLayoutData(gd);
		ResourceFactory.applyFont(onTableText, "BASE_TEXT_FONT");
		// Example: owner SCOTT and table EMP give the initial text SCOTT.EMP. The user may edit
		// it, and whatever is typed is used after trimming, with its case kept.
		onTableText.setText(owner+"."+tableName);
				
		// TO User
		toText = new Text(container, SWT.BORDER|SWT.SINGLE);
		toText.setEditable(true);			
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd.widthHint = textRefWidth;
		gd.verticalIndent = 23;
		toText.setLayoutData(gd);
		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");
		
		// WITH Option 
		withGrantOptionButton  = new Button(container, SWT.CHECK);
		withGrantOptionButton.setText(Messages2.withGrantOptionLabel);	
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd.verticalIndent = 25;
		withGrantOptionButton.setLayoutData(gd);
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");
	}
	
	/**
	 * Lays the checkboxes out in a 4-column grid: ALL spans all four columns on its own row, and
	 * the other eight fill two rows of four. All the checkboxes share one listener instance.
	 */
	private void buildPrivilegeGroup(Composite rootContainer) {
		PrivilegeSelectionListener listener = new PrivilegeSelectionListener();
		
		String labels[] = new String[] {
			"ALL", "SELECT", "INSERT", "UPDATE", "DELETE", "ALTER", "INDEX", "REFERENCES", "TRIGGER"
		};
		
		Group pgroup = new Group(rootContainer, SWT.SHADOW_ETCHED_IN);
        ResourceFactory.applyFont(pgroup, "BASE_TEXT_FONT");      
        pgroup.setText("ITEMS"); 
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.verticalIndent = 30;
		pgroup.setLayoutData(gd);
		
		pgroup.setLayout(new GridLayout(4, true));
		
		// Labels are read by index, so the labels array needs at least privilegeButtons.length
		// entries.
		for (int i=0; i < privilegeButtons.length; i++) {
			privilegeButtons[i] = new Button(pgroup, SWT.CHECK);
			privilegeButtons[i].setText(labels[i]);
			privilegeButtons[i].addSelectionListener(listener);
			ResourceFactory.applyFont(privilegeButtons[i], "BASE_TEXT_FONT");
			
			if (i == 0) {
				GridData pgd = new GridData();
				pgd.horizontalSpan = 4;
				privilegeButtons[i].setLayoutData(pgd);
			}
		}			
		
	}
	
	// ALL 과 개별 권한은 동시에 선택되지 않도록 한다
	private class PrivilegeSelectionListener extends SelectionAdapter {
		/**
		 * Acts only when a box becomes checked: checking ALL clears indices 1 to 8, and checking
		 * any other box clears ALL. Unchecking changes nothing, so the user can end up with no
		 * privilege checked, and collectParameters rejects that. ALL is recognised by its label
		 * text, not by its index.
		 */
		public void widgetSelected(SelectionEvent e) {
			if (e.getSource() instanceof Button) {
				Button privilegeButton = (Button)e.getSource();
				
				boolean isEnable = privilegeButton.getSelection();				
				
				if (isEnable) {
					if (privilegeButton.getText().equalsIgnoreCase("ALL")) {	
					
						for (int i = 1; i < privilegeButtons.length; i++) {
							privilegeButtons[i].setSelection(false);
						}
						
					} else {
						privilegeButtons[0].setSelection(false);
					}
				}
			}
		}		
	}
	
	private void buildHeader(Composite rootContainer) {
		int verticalOffset 		= 30;
		Composite container     = new Composite(rootContainer, SWT.NONE);
		GridLayout layout       = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop        = 0;
		layout.marginBottom     = 0;
		layout.marginLeft       = 0;
		layout.marginRight      = 10;
		layout.marginHeight     = 0;
		layout.marginWidth      = 0;
		
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label				= null;
		
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("GRANT/REVOKE");
		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
		
		gd.verticalIndent = 10;
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
		
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("Grant Privileges");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = verticalOffset;
		label.setLayoutData(gd);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
		
		 
		label  = null;
		label = new Label(container, SWT.NONE);
		label.setText("On Table(View)");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		// 30 + 61 = 91 pixels, which pushes this caption down past the privilege group in the
		// input column.
		gd.verticalIndent = verticalOffset+61;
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
	 * 11 is the custom preview button id that buttonPressed matches.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// 11: SQL 미리보기 버튼
		createButton(parent, 11, Messages2.previewSqlLabel, true);		
		createButton(parent, IDialogConstants.OK_ID, Messages2.okButtonLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButtonLabel, false);	
		
		ResourceFactory.applyThemeCompositeColor(parent);	
	}

	/**
	 * Sets the return code without closing, so the dialog stays open after OK while the action
	 * reports its outcome.
	 */
	protected void okPressed() {
		this.setReturnCode(IDialogConstants.OK_ID);						        
	}
	
	/**
	 * A validation failure returns before super.buttonPressed. The preview branch also reads
	 * action.getConnectionKey(), so setAction is needed before preview as well as before OK.
	 * Cancel reaches the superclass, which closes the dialog.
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
				// A dispatch failure is only printed.
				ThreadDispatcher.async(action, "GRANT/REVOKE Table(View)");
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
			dialog.setDdl(SQLRealigner.realign(sql));
			dialog.setConnectionKey(action.getConnectionKey());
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
		
		buf.append(parameterMap.get("__GRANT_ITEMS__"));
		buf.append(" ON ");
		buf.append(parameterMap.get("__ON_TABLE__"));
		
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
	 * 입력한 정보로 파라미터 맵을 만든다. 권한이 선택되지 않았거나 입력이 비어 있으면 예외를 던진다.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap parameterMap = new HashMap(); 
		
		StringBuffer buf = new StringBuffer();
		boolean grantFileSelected  = false;
		int len = privilegeButtons.length;
		// Joins the checked labels in checkbox order. Checking SELECT and UPDATE gives
		// "SELECT,UPDATE," before the trailing comma is cut below.
		for (int i=0; i < len; i++) {
			if (privilegeButtons[i].getSelection()) {		
				buf.append(privilegeButtons[i].getText().toUpperCase()+",");
				grantFileSelected = true;
			}
		}
		
		// Privileges are checked first and focus is not moved. This check also means the substring
		// below never runs on an empty buffer, where the end index would be -1.
		if (!grantFileSelected) {
			throw new Exception(Messages2.privilegeRequiredMessage);
		}
		
		parameterMap.put("__GRANT_ITEMS__",buf.substring(0, buf.length()-1).toString());
		
		
		// The table field is checked before the grantee field, and the first empty one gets the
		// focus and its message.
		if (onTableText.getText() == null || onTableText.getText().trim().length() < 1) {
			onTableText.setFocus();
			throw new Exception(Messages2.objectRequiredMessage);
		} else {
			parameterMap.put("__ON_TABLE__",onTableText.getText().trim());
		}
		
		if (toText.getText() == null || toText.getText().trim().length() < 1) {
			toText.setFocus();
			throw new Exception(Messages2.granteeRequiredMessage);
		} else {
			// The grantee is upper-cased, while the table text keeps its case.
			parameterMap.put("__TO__", toText.getText().trim().toUpperCase());
		}
		
		// buildSql does not read __OPERATION__ or __PREP__; they reach the action with the rest of
		// the map.
		if (grantButton.getSelection()) {
			parameterMap.put("__OPERATION__", "GRANT");
			parameterMap.put("__PREP__", "TO");
		} else {
			parameterMap.put("__OPERATION__", "REVOKE");
			parameterMap.put("__PREP__", "FROM");
		}		
		
		// The radio state is tested because nothing disables the checkbox while REVOKE is
		// selected.
		if (withGrantOptionButton.getSelection() && grantButton.getSelection()) {
			parameterMap.put("__OPTION__", "WITH GRANT OPTION");
		}
		
		return parameterMap;
	}
	
	/**
	 * Sets a 510x350 minimum size and centres the shell using that minimum rather than the final
	 * size. Example: a parent at (0, 0) sized 1280x1024 gives x = 640 - 255 = 385 and y = 512 -
	 * 175 = 337.
	 */
	protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("GRANT/REVOKE TABLE(VIEW)");
        int x = 510, y = 350;
        
        Point min = new Point(x, y);
        shell.setMinimumSize(min);
        Point parentLocation = shell.getParent().getLocation();
        Point parentSize     = shell.getParent().getSize();        
        
        shell.setLocation(
        		parentLocation.x+((parentSize.x/2)-(min.x/2))
        		,parentLocation.y+((parentSize.y/2)-(min.y/2))
        );
    }	
	
	public void setTableName(String owner, String tableName) {
		this.owner = owner;
		this.tableName = tableName;  
	}
	
	public void setAction(SqlAction action) {
		this.action = action;		
	}
}
