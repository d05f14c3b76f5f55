/*
 * Builds a DB2 for z/OS "GRANT/REVOKE USE OF TABLESPACE" statement from two text fields, a
 * GRANT/REVOKE radio pair and a grant-option checkbox. Callers set the tablespace name and the
 * SqlAction before opening, since createDialogArea copies the name into its field and Apply hands
 * parameters to the action. Both "Show Statement" and Apply first validate through getParam. The
 * preview turns the map into SQL with makeSQL, while Apply passes the map to the action, runs it
 * through ThreadDispatcher and reports the result in a message box. Apply leaves the dialog open,
 * so several statements can be run in turn.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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

public class GrantTablespaceDialog extends Dialog {

	private Text	tablespaceNameText	= null;
	private Text	toText				= null;
	
	private Button	optionCheck			= null;
	private Button	grantCheck			= null;
	private Button	revokeCheck			= null;
	
	/**
	 * Pre-fills the Database.Tablespace field when the dialog area is built, so it must be set
	 * first.
	 */
	private String  name				= null;
	
	/**
	 * Run on each Apply; its parameter map and target are replaced on every press.
	 */
	private SqlAction	action			= null;
	/**
	 * Lets the anonymous result callback reach this dialog's shell.
	 */
	private GrantTablespaceDialog self	= null;
	
	
	public GrantTablespaceDialog(Shell parentShell, int style) {
		super(parentShell);
		self =this;
	}


	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Two columns: the left one holds the captions and the right one holds the matching
		// inputs, paired row by row.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		createDialogItemCompo(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");

		return composite;
	}


	private void createDialogItemCompo(Composite parent) {
      
		createDialogLeftItem(parent);
		
		createDialogRightItem(parent);
		
	}


	private void createDialogRightItem(Composite parent) {
		// The same width is used for both text fields so they line up.
		int widthHint=177;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		//-- GRANT/REVOKE
		Composite newComposite = new Composite(composite,SWT.NONE);
		gridLayout=new GridLayout(2,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		newComposite.setLayout(gridLayout);
 		// The vertical indents here and below are tuned so each input sits beside the caption
 		// built in the same order by createDialogLeftItem.
 		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
 		layoutData.verticalIndent=8;
 		newComposite.setLayoutData(layoutData);
		grantCheck= new Button(newComposite, SWT.RADIO);
		grantCheck.setText("GRANT");
		// GRANT starts selected. The radio buttons share one composite, so SWT keeps only one of
		// them selected.
		grantCheck.setSelection(true);
		ResourceFactory.applyFont(grantCheck,"BASE_TEXT_FONT");
		
		revokeCheck= new Button(newComposite, SWT.RADIO);
		revokeCheck.setText("REVOKE");
		ResourceFactory.applyFont(revokeCheck,"BASE_TEXT_FONT");
		
 		tablespaceNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
 		tablespaceNameText.setEditable(true);
 		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
 		layoutData.widthHint = widthHint;
 		layoutData.verticalIndent=25;
 		tablespaceNameText.setLayoutData(layoutData);
 		ResourceFactory.applyFont(tablespaceNameText, "BASE_TEXT_FONT");
 		// Must be non-null here because SWT's Text.setText rejects null, so setTableSpaceStrings
 		// has to be called before open.
 		tablespaceNameText.setText(name);
 		
 		toText = new Text(composite, SWT.SINGLE | SWT.BORDER);
 		toText.setEditable(true);
 		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
 		layoutData.widthHint = widthHint;
 		layoutData.verticalIndent=25;
 		toText.setLayoutData(layoutData);
 		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");
 		
		optionCheck= new Button(composite, SWT.CHECK);
		optionCheck.setText(NLS_Constants.TEXT_Check_for_with_grant_option);
 		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
 		layoutData.verticalIndent=24;
 		optionCheck.setLayoutData(layoutData);
		ResourceFactory.applyFont(optionCheck,"BASE_TEXT_FONT");		
		
	}


	private void createDialogLeftItem(Composite parent) {

		// Spacing between caption rows after the first one, which uses an indent of 10.
		int indentSize=30;

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.NULL, SWT.FILL, true, false));
		
		Label item		= null;
		GridData gridData = null;
		
		// GRANT/REVOKE
		item = new Label(composite, SWT.NONE);
		item.setText("GRANT/REVOKE");
		gridData = new GridData(SWT.END, SWT.CENTER,
				true, false);
		gridData.verticalIndent=10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NONE);
		item.setText("Database.Tablespace");
		gridData = new GridData(SWT.END, SWT.CENTER,
				true, false);
		gridData.verticalIndent=indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NONE);
		item.setText("To(From)");
		gridData = new GridData(SWT.END, SWT.CENTER,
				true, false);
		gridData.verticalIndent=indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NONE);
		item.setText("With Grant Option");
		gridData = new GridData(SWT.END, SWT.CENTER,
				true, false);
		gridData.verticalIndent=indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// 11: show statement, 0: apply, 1: close
		createButton( parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT, true );
		createButton( parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true );
		
		createButton( parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false );		
		ResourceFactory.applyThemeCompositeColor(parent);
	}	

	/**
	 * Only records OK without closing, so Apply keeps the dialog up; Close still goes through the
	 * default cancelPressed, which closes it.
	 */
	protected void okPressed() {
		setReturnCode( OK );
	}

	protected void buttonPressed(int buttonID){

		// On Apply, validate, hand the parameters to the action, attach a result callback, then
		// dispatch.
		if ( buttonID == IDialogConstants.OK_ID ) {
			HashMap parameterMap=null;
			try{
				parameterMap=getParam();
			}catch(Exception e1){
				// On a validation failure getParam has already focused the empty field; returning
				// here also skips super.buttonPressed.
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information,e1.getMessage());
            	return;
			}			
			// The action receives the keys __OBJECT__, __TO__, __OPERATION__ and __PREP__, plus
			// __OPTION__ when present, not the SQL text that makeSQL builds.
			action.setParameterMap(parameterMap);
			
			// Results that are null or not IResult are ignored; an IResult shows either its
			// exception or a success notice.
			action.setTarget(new ISqlActionTarget(){
				public void receive(ISqlAction sqlAction, Object object) {
					if ( object == null ) return;
					if ( object instanceof IResult ) {
						IResult argumentResult = (IResult) object; 
						//-- if there is exception. show.
						if ( argumentResult.isException() ) {
							Exception e = argumentResult.getException();
							MessageDialog.openError( GrantTablespaceDialog.this.self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e );
						}else{
							MessageDialog.openInformation( GrantTablespaceDialog.this.self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
						}
					}
				}
			});
			// Query
			try {
				// Any dispatch failure is only printed; the outcome of the statement arrives
				// through the target set above.
				ThreadDispatcher.async(action, "GRANT/REVOKE Tablespace");
			} catch (Exception e){
				e.printStackTrace();
			}
		}else			
		if ( buttonID == 11) {
			HashMap parameterMap=null;
			try{
				parameterMap=getParam();
			}catch(Exception e){
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information,e.getMessage());
				return;
			}
			// The preview uses the same validated map as Apply, so what it shows reflects the
			// current field values.
			String sql=makeSQL(parameterMap);
			
            DDLViewDialog dialog = new DDLViewDialog( this.getShell(), SWT.RESIZE | SWT.MAX );
            dialog.setTitle( NLS_Constants.LABEL_SHOW_STATEMENT );
            dialog.setInitialSize( 400, 300 );
            
            // Realigning only formats the preview text and does not affect what the action runs.
            sql=SQLRealigner.realign(sql);
            dialog.setTextString( sql );
            
            dialog.setBlockOnOpen( true );
            dialog.open();			
		}

		
		// Lets JFace route OK_ID to okPressed and CANCEL_ID to cancelPressed.
		super.buttonPressed(buttonID);
	}


	/**
	 * Example: with GRANT, DB1.TS1, USER1 and the option, this gives "GRANT  USE OF TABLESPACE
	 * DB1.TS1 TO USER1 WITH GRANT OPTION". The double space comes from the verb's trailing space
	 * plus the extra one. REVOKE gives "REVOKE  USE OF TABLESPACE DB1.TS1 FROM USER1 " with a
	 * trailing space.
	 */
	private String makeSQL(HashMap parameterMap) {
		StringBuffer sb=new StringBuffer();
		if(grantCheck.getSelection()){
			sb.append("GRANT "); 
		}else{
			sb.append("REVOKE ");
		}
		sb.append(" ");
		sb.append("USE OF TABLESPACE ");
		sb.append(parameterMap.get("__OBJECT__"));
		
		if(grantCheck.getSelection()){
			sb.append(" TO "); 
		}else{
			sb.append(" FROM ");
		}
		sb.append(parameterMap.get("__TO__")); 
		sb.append(" ");
		
		// getParam only stores __OPTION__ for GRANT, so this test on the GRANT selection repeats
		// that rule.
		if(parameterMap.get("__OPTION__")!=null && grantCheck.getSelection()){
			sb.append(parameterMap.get("__OPTION__"));
		}
		
		return sb.toString();
	}
	
	/**
	 * Checks the tablespace field before the grantee, so only the first empty one gets focus and
	 * is reported. The object name is trimmed with its case kept, while the grantee is trimmed and
	 * upper-cased, for example " user1 " becomes "USER1".
	 */
	private HashMap getParam() throws Exception {
		HashMap param=new HashMap();
		
		//-- 1.DataBase or Tablespace Name
		if(tablespaceNameText.getText()==null || tablespaceNameText.getText().trim().length() <1){
			tablespaceNameText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_1);
		}
		param.put("__OBJECT__",tablespaceNameText.getText().trim());

		//-- 2.To Subject ID
		if(toText.getText()==null || toText.getText().trim().length() <1){
			toText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_2);
		}
		param.put("__TO__",toText.getText().trim().toUpperCase());
		
		//-- 3.with grant option
		
		if(grantCheck.getSelection()){
			param.put("__OPERATION__","GRANT"); 
			param.put("__PREP__","TO"); 
		}else{
			param.put("__OPERATION__","REVOKE");
			param.put("__PREP__","FROM"); 
		}
		
		// A ticked option is dropped for REVOKE.
		if(optionCheck.getSelection() && grantCheck.getSelection()){
			param.put("__OPTION__","WITH GRANT OPTION");
		}
		
		return param;
	}
	
	
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);

		newShell.setText("GRANT/REVOKE TABLESPACE");
		// The minimum size is also the size used to centre the dialog below.
		Point thisSize= new Point(370,240);
		newShell.setMinimumSize(thisSize);
	    
        // Calculate an start position of this dialog.
        Point parentPoint = newShell.getParent().getLocation();
        Point parentSize  = newShell.getParent().getSize();
        // Example: a parent at (100,50) of size 800x600 gives x = 100 + (400 - 185) = 315 and y =
        // 50 + (300 - 120) = 230.
        int newLocationX = parentPoint.x + ( parentSize.x / 2 - thisSize.x / 2 );
        int newLocationY = parentPoint.y + ( parentSize.y / 2 - thisSize.y / 2 );

        newShell.setLocation( newLocationX, newLocationY );
	    
	}


	/**
	 * Call before open, since the value is copied into the text field only when the dialog area is
	 * created.
	 */
	public void setTableSpaceStrings(String name) {
		this.name=name;
	}	
	
	/**
	 * Call before Apply is pressed, since buttonPressed uses this action without a check.
	 */
	public void setAction(SqlAction action){
		this.action=action;
	}

}
