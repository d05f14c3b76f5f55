/*
 * Builds a Db2 for z/OS GRANT or REVOKE statement for database privileges from a form, and either
 * previews that statement or hands the form values to a caller-supplied SqlAction to run.
 * createDialogArea lays out a label column on the left and an input column on the right, and the
 * two columns line up only through matching vertical indents. Both the preview button and Apply
 * first call getParam, which validates the form and returns a keyed map. Apply passes that map to
 * the action and runs it on a background thread. The preview turns the map into SQL text with
 * makeSQL and shows it in a DDLViewDialog.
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GrantDatabaseDialog extends Dialog {
	/**
	 * Holds the privilege check boxes in the same order as boxName in createCheckBoxGroup. Its
	 * length, set in the constructor, drives every loop over the boxes, so adding a privilege
	 * means growing both the array and the name list.
	 */
	private Button[] checkGroup = null;
	private Text databaseText = null;
	private Text toText = null;
	private Button optionCheck = null;
	private Button grantCheck = null;
	private Button revokeCheck = null;
	/**
	 * Copied into databaseText only when the dialog area is built, so setDBNAME must be called
	 * before open and later calls have no effect on the field.
	 */
	private String dbName = null;
	/**
	 * The dialog never builds SQL for this action. It only supplies the keys __DATABASE__, __TO__,
	 * __OPERATION__, __PREP__ and __GRANT_ITEMS__, plus __OPTION__ when a grant option applies.
	 */
	private SqlAction action = null;

	/**
	 * Lets the anonymous ISqlActionTarget reach this dialog's shell.
	 */
	private GrantDatabaseDialog self = null;


	/**
	 * The style argument is not used.
	 */
	public GrantDatabaseDialog(Shell parentShell , int style) {
		super(parentShell);
		self = this;
		checkGroup = new Button[15];
	}

	/**
	 * Zero spacing and margins keep the two columns' rows aligned purely by the per-widget
	 * vertical indents.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		createDialogItemCompo(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");		
		
		return composite;
	}
	
	private void createDialogItemCompo(Composite parent){
		// Left must be created before right because GridLayout fills its two cells in creation
		// order.
		createDialogLeftItem(parent);
		createDialogRightItem(parent);
	}
	
	private void createDialogRightItem(Composite parent){
		int widthHint = 120;		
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

		composite.setLayoutData(new GridData(SWT.FILL , SWT.FILL ,true, false));
		
		{
			Composite newComposite = new Composite(composite, SWT.NONE);
			gridLayout = new GridLayout(2,true);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			newComposite.setLayout(gridLayout);
			GridData layoutData = new GridData(SWT.BEGINNING  , SWT.CENTER ,false,false);
			layoutData.verticalIndent = 13;
			newComposite.setLayoutData(layoutData);
			// The two radios share newComposite, so SWT keeps them mutually exclusive; only
			// grantCheck's selection is read later, and revoke means "grant not selected".
			grantCheck = new Button(newComposite, SWT.RADIO);
			grantCheck.setText("GRANT");
			grantCheck.setSelection(true);
			ResourceFactory.applyFont(grantCheck,"BASE_TEXT_FONT");					

			revokeCheck = new Button(newComposite, SWT.RADIO);
			revokeCheck.setText("REVOKE");
			ResourceFactory.applyFont(revokeCheck,"BASE_TEXT_FONT");					
		}
		
		databaseText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		databaseText.setEditable(true);
		{
			GridData layoutData = new GridData(SWT.BEGINNING  , SWT.CENTER ,false,false);
			layoutData.widthHint = widthHint;
			// These indents match the label indents in createDialogLeftItem, so changing one side
			// needs a matching change on the other.
			layoutData.verticalIndent = 25;
			databaseText.setLayoutData(layoutData);
		}
		ResourceFactory.applyFont(databaseText,"BASE_TEXT_FONT");							
		// SWT's Text.setText rejects null, so dbName must be set to a non-null value before the
		// dialog opens.
		databaseText.setText(dbName);		
		
		toText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		toText.setEditable(true);
		{
			GridData layoutData = new GridData(SWT.BEGINNING  , SWT.CENTER ,false,false);
			layoutData.widthHint = widthHint;
			layoutData.verticalIndent = 24;
			toText.setLayoutData(layoutData);
		}
		ResourceFactory.applyFont(toText,"BASE_TEXT_FONT");								
		{		
			createCheckBoxGroup(composite);
		}
		
		
		optionCheck = new Button(composite, SWT.CHECK);
		optionCheck.setText(NLS_Constants.TEXT_Check_for_with_grant_option);
		{
			GridData layoutData = new GridData(SWT.BEGINNING  , SWT.CENTER ,false,false);
			layoutData.verticalIndent = 20;
			optionCheck.setLayoutData(layoutData);
		}		
		ResourceFactory.applyFont(optionCheck,"BASE_TEXT_FONT");										
	}
	
	/**
	 * The group uses four columns, so the fifteen boxes fall into rows of 4, 4, 4 and 3, not the
	 * three-per-row grouping of the literal.
	 */
	private void createCheckBoxGroup(Composite parent){
		String[] boxName = new String[]{
				"DBADM"    , "CREATETAB" , "DROP"     , 
				"RECOVERDB", "STARTDB"   , "DBCTRL"   , 
				"CREATETS" , "IMAGCOPY"  , "REORG"    , 
				"STATS"    , "DBMAINT"   , "DISPLAYDB", 
				"LOAD"     , "REPAIR"    , "STOPDB"   
		};
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		ResourceFactory.applyFont(group ,"BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_ITEMS);
		GridData layout = new GridData(SWT.FILL , SWT.BEGINNING ,true,false);
		layout.verticalIndent = 25;				
		group.setLayoutData(layout);
		group.setLayout(new GridLayout(4,true));
		// Bounded by checkGroup.length, so boxName needs at least that many entries or indexing
		// fails.
		for(int i =0 ;i <checkGroup.length; i++){
			checkGroup[i] = new Button(group, SWT.CHECK);
			checkGroup[i].setText(boxName[i]);
			ResourceFactory.applyFont(checkGroup[i] ,"BASE_TEXT_FONT");
		}
	}
	
	private void createDialogLeftItem(Composite parent){
		int indentSize = 30;		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		composite.setLayoutData(new GridData(SWT.FILL , SWT.FILL ,true, true));
		
		Label item = null;
		GridData gridData = null;
		item = new Label(composite, SWT.NONE);
		item.setText("GRANT/REVOKE");
		gridData = new  GridData(SWT.END , SWT.CENTER , true , false);
		gridData.verticalIndent= indentSize / 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");						
				
		item = new Label(composite, SWT.NONE);
		item.setText("Database");
		gridData = new  GridData(SWT.END , SWT.CENTER , true , false);
		gridData.verticalIndent= indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");				
				
		item = new Label(composite, SWT.NONE);
		item.setText("To(From)");
		gridData = new  GridData(SWT.END , SWT.CENTER , true , false);
		gridData.verticalIndent= indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");			
				
		item = new Label(composite, SWT.NONE);
		item.setText("Privileges");
		gridData = new  GridData(SWT.END , SWT.CENTER , true , false);
		gridData.verticalIndent=indentSize;
		item.setLayoutData(gridData);		
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");						
				
		item = new Label(composite, SWT.NONE);
		item.setText("With Grant Option");		
		gridData = new  GridData(SWT.END , SWT.CENTER , true , false);
		// The extra 82 skips the height of the privilege group on the right, giving 30 + 82 = 112
		// pixels so this label sits beside optionCheck.
		gridData.verticalIndent= indentSize + 82;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");						
	}	
	
	protected void createButtonsForButtonBar(Composite parent) {

		// button id 11 shows the generated statement
		createButton(parent
				   , 11
				   ,NLS_Constants.LABEL_SHOW_STATEMENT
				   ,true
				   );				
		createButton(parent
                   , IDialogConstants.  OK_ID
                   ,NLS_Constants.BUTTON_Apply
                   ,true
                   );		
		
		createButton(parent , IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only records OK and does not close, so the dialog stays open after Apply and further
	 * statements can be issued.
	 */
	protected void okPressed()
	{
		this.setReturnCode( OK );
	}	
	/**
	 * Validation errors from getParam abort either path before anything is run or shown.
	 */
	protected void buttonPressed(int buttonId){

		if(buttonId == IDialogConstants.OK_ID){
			HashMap parameterMap = null;
			try{
				parameterMap = getParam();
			}catch(Exception e1){
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information ,e1.getMessage());
				return;				
			}
			// Each Apply replaces both the parameter map and the target on the same action
			// instance.
			action.setParameterMap(parameterMap);
			action.setTarget(
				new ISqlActionTarget(){
					public void receive(ISqlAction action, Object object) {
						// Objects that are not an IResult are ignored, so no message appears for
						// them.
						if(object != null && object instanceof IResult){
							IResult result = (IResult) object;
							if(result.isException()){
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Internal_Error,NLS_Constants.MESSAGE_Not_Normal_processing,e);		
							}else{
								MessageDialog.openInformation(self.getShell(),NLS_Constants.DIALOG_Information,NLS_Constants.MESSAGE_Normal_processed);
							}
						}
					}	
				}
			);
			try{
				// Runs in the background, and only dispatch failures are caught here; statement
				// failures arrive through receive.
				ThreadDispatcher.async(action,"Grant/Revoke Database");			
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(buttonId == 11){
			HashMap parameterMap = null;
			try{
				parameterMap = getParam();				
			}catch(Exception e){
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information ,e.getMessage());
				return;
			}
			String sql = makeSQL(parameterMap);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell()
					  												 ,1040);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400 , 300);
			// The statement is reformatted for display only; the action gets the map, not this
			// text.
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);		
			dialog.setBlockOnOpen(true);				
			dialog.open();			
		}
		// JFace's Dialog.buttonPressed calls okPressed for OK, closes for Cancel and does nothing
		// for id 11.
		super.buttonPressed(buttonId);
	}

    /**
     * Reads grantCheck directly instead of __OPERATION__ and __PREP__. For example, with GRANT,
     * DBADM and DROP checked, database DB1, grantee USER1 and the option checked, it yields "GRANT
     * DBADM,DROP ON DATABASE DB1 TO USER1 WITH GRANT OPTION", and without the option it ends in a
     * trailing space.
     */
    private String makeSQL(HashMap parameterMap){
    	StringBuffer sb = new StringBuffer();
    	if(grantCheck.getSelection()){
    		sb.append("GRANT ");
    	}else{
    		sb.append("REVOKE ");
    	}
    	sb.append(parameterMap.get("__GRANT_ITEMS__"));
    	sb.append(" ON DATABASE ");
    	sb.append(parameterMap.get("__DATABASE__" ));
    	if(grantCheck.getSelection()){
    		sb.append(" TO ");
    	}else{
    		sb.append(" FROM ");
    	}
    	sb.append(parameterMap.get("__TO__"));
    	sb.append(" ");
    	// getParam adds __OPTION__ only for GRANT, so the inner check repeats that rule.
    	if(parameterMap.get("__OPTION__") != null){
    		if(grantCheck.getSelection()){
    			sb.append(parameterMap.get("__OPTION__"));
    		}
    	}
    	return sb.toString();
    }

    /**
     * Checks in order: database, then grantee, then privileges. The first failure throws with a
     * message the caller shows, and focus moves to the offending text field for the first two.
     */
    private HashMap getParam() throws Exception{
    	java.util.HashMap param = new java.util.HashMap();

		if(databaseText.getText() == null || databaseText.getText().trim().length()<1){
			databaseText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_GrantDatabaseDialog_0);
		}
		param.put("__DATABASE__", databaseText.getText().trim());			

		if(toText.getText() == null || toText.getText().trim().length()<1){
			toText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_2);
		}
		// The grantee is uppercased, but the database name is only trimmed.
		param.put("__TO__", toText.getText().trim().toUpperCase());
		
		if(grantCheck.getSelection()){
			param.put("__OPERATION__", "GRANT");
			param.put("__PREP__", "TO");
		}else{
			param.put("__OPERATION__", "REVOKE");
			param.put("__PREP__", "FROM");
		}
		{
			StringBuffer sb = new StringBuffer();
			boolean isSelection = false;
			for(int i =0 ;i < checkGroup.length ;i++){
				if(checkGroup[i].getSelection()){
					sb.append(checkGroup[i].getText().toUpperCase() + ",");
					isSelection = true;
				}
			}
			if(!isSelection){
				throw new Exception(NLS_Constants.EXCEPTION_Grant_0);
			}
			
			// Cuts the trailing comma, so "DBADM,DROP," becomes "DBADM,DROP". At least one name
			// was appended by this point, so the cut never empties the buffer below zero.
			param.put("__GRANT_ITEMS__",sb.substring(0,sb.length() - 1).toString());
		}
		if(optionCheck.getSelection()){
			if(grantCheck.getSelection()){
				param.put("__OPTION__", "WITH GRANT OPTION");
			}
		}
		return param;
    }

    /**
     * Centers on the parent using the minimum size rather than the real size. For example, a
     * parent at (100,50) sized 1000x800 gives x = 100 + 500 - 250 = 350 and y = 50 + 400 - 185 =
     * 265.
     */
    protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT/REVOKE DATABASE");
		Point thisSize = new Point(500,370);
		newShell.setMinimumSize(thisSize);

		Point parentPoint= newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));	
		newShell.setLocation(newLocationX, newLocationY);
    }

	public void setDBNAME(String name){
		this.dbName = name;
	}

    /**
     * Must be set before Apply is pressed, because buttonPressed uses the action without a null
     * check.
     */
    public void setAction(SqlAction action){
    	this.action =action;
    }
    
}
