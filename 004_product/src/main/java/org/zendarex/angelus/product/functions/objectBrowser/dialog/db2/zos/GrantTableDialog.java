/*
 * Shows a modal form for building a DB2 GRANT or REVOKE statement on one table or view, then
 * either previews it or runs it. Callers pass in the table's creator and name through tableStrings
 * before the dialog opens, and the SqlAction through setAction before any button that uses it.
 * getParam checks the form and turns it into a parameter map. Apply hands that map to the action
 * and runs it in the background. Show Statement passes the same map to makeSQL and displays the
 * formatted text. The dialog stays open after Apply, so several statements can be run in a row.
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
 * Dialog that builds and runs a GRANT or REVOKE statement on a table (view).
 */
public class GrantTableDialog extends Dialog
{
	
	/**
	 * Nine privilege check boxes. Their count must match the boxName array in createCheckBoxGroup,
	 * because that loop indexes boxName by this array's length. Index 0 must stay "ALL", since
	 * CheckBoxListener treats slot 0 as the ALL box.
	 */
	private Button[] checkGroup = null;
	
	private Text onTableText = null;
	private Text toText = null;
	private Button optionCheck = null;
	private Button grantCheck = null;
	private Button revokeCheck = null;
	/**
	 * Set by tableStrings. They are read only once, to prefill onTableText when the dialog area is
	 * built.
	 */
	private String creator = null;
	private String name = null;
	/**
	 * Set by setAction. Both Apply and Show Statement dereference it, so it must be set before
	 * either button is pressed.
	 */
	private  SqlAction action = null;
	
	/**
	 * Constructor GrantTableDialog
	 * @param parentShell
	 * @param style
	 */
	public GrantTableDialog(Shell parentShell,int style)
	{
		super(parentShell);
		// Field initializers run before the rest of the constructor body, so the "= null"
		// initializer on self has already run and this assignment stands. The listener and the
		// result callback use self to reach the shell.
		self = this;
		checkGroup = new Button[9];
		
	}
	
	private GrantTableDialog self = null;
	
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The grid has two columns: the label column from createDialogLeftItem and the control
		// column from createDialogRightItem, added in that order.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		this.createDialogItemCompo(composite);
		
		// Theme colour and base font are applied after all children exist.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");

		return composite;
	}
	
	/**
	 * @param composite
	 */
	private void createDialogItemCompo(Composite composite)
	{
		this.createDialogLeftItem(composite);
		this.createDialogRightItem(composite);
	}
	
	/**
	 * Create option items
	 * @param composite
	 */
	private void createDialogRightItem(Composite composite)
	{
		int textWidth = 120;
		GridData layoutData = null;
		Composite newComposite = null;
		
		Composite itemComposite = new Composite(composite,SWT.NONE);
		GridLayout layout = new GridLayout(1,true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 10;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		itemComposite.setLayout(layout);
		itemComposite.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));


		newComposite = new Composite(itemComposite,SWT.NONE);
		layout = new GridLayout(2,true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		newComposite.setLayout(layout);
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,false,true);
		layoutData.verticalIndent = 8; 
		newComposite.setLayoutData(layoutData);
		
	
		
		// GRANT starts selected. Its state also decides TO or FROM and whether WITH GRANT OPTION
		// may appear, in both getParam and makeSQL.
		grantCheck = new Button( newComposite, SWT.RADIO );
		grantCheck.setText( "GRANT" );
		grantCheck.setSelection(true);
		ResourceFactory.applyFont(grantCheck,"BASE_TEXT_FONT");
		
		
		revokeCheck = new Button( newComposite, SWT.RADIO );
		revokeCheck.setText( "REVOKE" );
		ResourceFactory.applyFont(revokeCheck,"BASE_TEXT_FONT");
		
		
		
		
		
		this.createCheckBoxGroup(itemComposite);
		
		//　New a text.
		//
		onTableText = new Text(itemComposite,SWT.SINGLE | SWT.BORDER);
		onTableText.setEditable(true);
		layoutData = new GridData(SWT.BEGINNING,SWT.CENTER,false,true);
		layoutData.widthHint = textWidth + 30;
		layoutData.verticalIndent = 16;
		onTableText.setLayoutData(layoutData);
		ResourceFactory.applyFont(onTableText,"BASE_TEXT_FONT");

		// Prefills "creator.name". If tableStrings was not called first, both fields are null and
		// the text becomes "null.null".
		onTableText.setText( new StringBuilder(String.valueOf(this.creator)).append(".").append(this.name).toString());
		
		
		//　New a text.
		//
		toText = new Text(itemComposite,SWT.SINGLE | SWT.BORDER);
		toText.setEditable(true);
		layoutData = new GridData(SWT.BEGINNING,SWT.CENTER,false,true);
		layoutData.widthHint = textWidth;
		// These vertical indents pair with the ones in createDialogLeftItem so each control sits
		// beside its label. Changing one side without the other moves them out of line.
		layoutData.verticalIndent = 23;
		toText.setLayoutData(layoutData);
		ResourceFactory.applyFont(toText,"BASE_TEXT_FONT");

		
		// New a check box
		//
		optionCheck = new Button( itemComposite, SWT.CHECK );
		optionCheck.setText( NLS_Constants.TEXT_Check_for_with_grant_option );
		layoutData = new GridData(SWT.BEGINNING,SWT.CENTER,false,true);
		layoutData.verticalIndent = 25;
		optionCheck.setLayoutData(layoutData);
		ResourceFactory.applyFont(optionCheck,"BASE_TEXT_FONT");
		

	}
	
	/**
	 * @param composite
	 */
	private void createCheckBoxGroup(Composite composite)
	{
		CheckBoxListener itemListener = new CheckBoxListener();
		String[] boxName =
		{
				"ALL",
				"SELECT",
				"INSERT",
				"UPDATE",
				"DELETE",
				"ALTER",
				"INDEX",
				"REFERENCES",
				"TRIGGER"
		};
		
		Group group = new Group(composite,SWT.SHADOW_ETCHED_IN);
		ResourceFactory.applyFont(group,"BASE_TEXT_FONT");
		group.setText("ITEMS");
		GridData layout = new GridData(SWT.FILL,SWT.BEGINNING,true,true);
		// Four equal columns with ALL spanning the full row. The remaining eight boxes then fill
		// two rows of four.
		layout.verticalIndent = 30;
		group.setLayoutData(layout);
		group.setLayout(new GridLayout(4,true));
		
		
		
		for( int i = 0; i < checkGroup.length; i++ )
		{
			checkGroup[i] = new Button(group,SWT.CHECK);
			checkGroup[i].setText(boxName[i]);
			checkGroup[i].addSelectionListener(itemListener);
			ResourceFactory.applyFont(checkGroup[i],"BASE_TEXT_FONT");
			if(i==0)
			{
				GridData gridData = new GridData();
			    gridData.horizontalSpan = 4;
			    checkGroup[i].setLayoutData(gridData);
			}
		}
	}
	
	
	/**
	 * Create the label column
	 * @param composite
	 */
	private void createDialogLeftItem(Composite composite)
	{
		// The hand-tuned indents below place each label level with its control on the right. The
		// extra 61 on "On Table(View)" steps past the height of the ITEMS group.
		int indentSize = 30;
		Composite newComposite = null;
		
		newComposite = new Composite(composite,SWT.NONE);
		GridLayout layout = new GridLayout(1,true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		newComposite.setLayout(layout);
		newComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));


		// labelItems
		Label item = null;
		GridData gridData = null;
		
		// 0) GRANT/REVOKE
		item = new Label(newComposite,SWT.NONE);
		item.setText("GRANT/REVOKE");
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		gridData.verticalIndent = 10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

		
		// 1) Grant Privileges
		item = new Label(newComposite,SWT.NONE);
		item.setText("Grant Privileges");
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");


		// 2) On Table(View)
		item = new Label(newComposite,SWT.NONE);
		item.setText("On Table(View)");
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		gridData.verticalIndent = indentSize + 61;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

		
		// 3) To(From)
		item = new Label(newComposite,SWT.NONE);
		item.setText("To(From)");
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		gridData.verticalIndent = indentSize ;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

		
		
		// 4) With Grant Option
		item = new Label(newComposite,SWT.NONE);
		item.setText("With Grant Option");
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

	}
	
	/**
	 * createButtonsForButtonBar
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OPEN_ID is used only as the Show Statement button id. The base Dialog's buttonPressed
		// does nothing for it, so this class handles it itself.
		this.createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		this.createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void okPressed()
	{
		// Only records the return code and does not close, so the dialog remains open after Apply.
		this.setReturnCode(IDialogConstants.OK_ID);
		
	} 
	
	/**
	 * buttonPressed
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void buttonPressed(int buttonId)
	{
		if(IDialogConstants.OK_ID == buttonId)
		{
			HashMap parameterMap = null;
			try
			{
				// Any validation failure from getParam is shown to the user with its message, and
				// nothing is run.
				parameterMap = this.getParam();
			}
			catch (Exception e1)
			{
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information,e1.getMessage());
				return;
			}
			
			// Set parameter
			//
			action.setParameterMap(parameterMap);
			// The callback ignores a null or non-IResult object. Otherwise it shows an error
			// dialog with the exception, or a success notice.
			action.setTarget(new ISqlActionTarget()
			{
				@Override
				public void receive(ISqlAction action, Object object)
				{
					if(object==null||!(object instanceof IResult))
					{
						return;
					}
					
					IResult result = (IResult)object;
					
					if(result.isException())
					{
						Exception e = result.getException();
						MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing,e);		
					}
					else
					{
						MessageDialog.openInformation(self.getShell(),NLS_Constants.DIALOG_Information,NLS_Constants.MESSAGE_Normal_processed);
					}
				}
			});
			
			try
			{
				// Runs the action in the background; this method returns at once. A failure to
				// dispatch is only printed to the error stream and is not shown to the user.
				ThreadDispatcher.async(action,"GRANT/REVOKE Table(View)");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(IDialogConstants.OPEN_ID == buttonId)
		{
			HashMap parameterMap = null;
			try
			{
				parameterMap = this.getParam();
			}
			catch (Exception e)
			{
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information,e.getMessage());
				return;
			}
			String sql = this.makeSQL(parameterMap);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell(),SWT.RESIZE|SWT.MAX);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			// Only the preview text is realigned. The action gets the raw parameter map.
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			dialog.setConnectionKey(action.getConnectionKey());
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
		// For CANCEL this reaches cancelPressed and closes the dialog. For OK it reaches the
		// overridden okPressed, which leaves it open.
		super.buttonPressed(buttonId);
	}
	
	
	/**
	 * Builds the GRANT/REVOKE statement text from the parameter map.
	 * @param parameterMap
	 * @return
	 */
	private String makeSQL(HashMap parameterMap)
	{
		// Builds the statement from the map. For example, with SELECT and INSERT checked, table
		// A.T, user U1 and the option on, it yields "GRANT SELECT,INSERT ON A.T TO U1 WITH GRANT
		// OPTION". A REVOKE yields "REVOKE ... FROM U1 " with a trailing space and no option.
		StringBuffer sb = new StringBuffer();
		if(grantCheck.getSelection())
		{
			sb.append("GRANT ");
		}
		else
		{
			sb.append("REVOKE ");
		}

		sb.append(parameterMap.get("__GRANT_ITEMS__"));
		sb.append(" ON ");
		sb.append(parameterMap.get("__ON_TABLE__"));
		if(grantCheck.getSelection())
		{
			sb.append(" TO ");
		}
		else
		{
			sb.append(" FROM ");
		}
		sb.append(parameterMap.get("__TO__"));
		sb.append(" ");
		if(parameterMap.get("__OPTION__")!=null&&grantCheck.getSelection())
		{
			sb.append(parameterMap.get("__OPTION__"));
		}
		return sb.toString();
	}
	
	/**
	 * @return
	 * @throws Exception 
	 */
	private HashMap getParam() throws Exception
	{
		// Checks the form in order: at least one privilege, then a non-blank table, then a
		// non-blank grantee. It throws on the first failure, with a message text, and moves focus
		// to the empty field where there is one.
		HashMap param = new HashMap();
		
		StringBuffer sb = new StringBuffer();
		boolean isSelection = false;
		for(int i=0;i<checkGroup.length;i++)
		{
			if(checkGroup[i].getSelection())
			{
				// Each checked label is uppercased and followed by a comma. SELECT and DELETE give
				// "SELECT,DELETE,", and the substring below strips the final comma. That is safe
				// only because the check above guarantees at least one entry.
				sb.append(new StringBuilder(checkGroup[i].getText().toUpperCase()).append(",").toString());
				isSelection = true;
			}
		}
		
		if(isSelection==false)
		{
			throw new Exception(NLS_Constants.EXCEPTION_Grant_0);
		}
		
		param.put("__GRANT_ITEMS__",sb.substring(0,sb.length()-1).toString());
		
		if(onTableText.getText()==null||onTableText.getText().trim().length()<1)
		{
			onTableText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_1);
		}
		
		// The table name is only trimmed, so its case is kept as typed. The grantee below is also
		// uppercased.
		param.put("__ON_TABLE__",onTableText.getText().trim());
		
		if(toText.getText()==null||toText.getText().trim().length()<1)
		{
			toText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_2);
		}
				
		
		param.put("__TO__",toText.getText().trim().toUpperCase());
		if(grantCheck.getSelection())
		{
			param.put("__OPERATION__","GRANT");
			param.put("__PREP__","TO");
		}
		else
		{
			param.put("__OPERATION__","REVOKE");
			param.put("__PREP__","FROM");
		}

		// The option key is added only for a GRANT with the box checked. For a REVOKE it is left
		// out even if the box is ticked.
		if(optionCheck.getSelection()&&grantCheck.getSelection())
		{
			param.put("__OPTION__","WITH GRANT OPTION");			
		}
		return param;
	}
	
	/**
	 * for configureShell
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("GRANT/REVOKE TABLE(VIEW)");
		// Fixes the minimum size at 510x350 and centres that size over the parent. For a parent at
		// (100,100) sized 1010x750: x = 100 + (505 - 255) = 350 and y = 100 + (375 - 175) = 300.
		Point thisSize = new Point(510,350);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX = parentPoint.x+(parentSize.x/2-thisSize.x/2);
		int newLocationY = parentPoint.y+(parentSize.y/2-thisSize.y/2);
		newShell.setLocation(newLocationX,newLocationY);
	}
	
	
	
	
	/**
	 * Keeps "ALL" and the single privilege check boxes mutually exclusive.
	 *
	 */
	private class CheckBoxListener extends SelectionAdapter
	{
		/**
		 * Constructor CheckBoxListener
		 * 
		 */
		public CheckBoxListener()
		{
			super();
		}

		/**
		 * Override method widgetSelected
		 * 
		 * @param event
		 */
		@Override
		public void widgetSelected(SelectionEvent event)
		{
			// Reacts only when a box becomes checked; unchecking any box changes nothing. Checking
			// ALL clears slots 1 to 8, and checking any other box clears ALL. ALL and the single
			// privileges therefore never end up checked together.
			Object source = event.getSource();
			
			if(source instanceof Button)
			{
				Button button= (Button)source;
				if(button.getSelection())
				{
					if(button.getText().equalsIgnoreCase("ALL"))
					{
						  for( int i = 1; i < checkGroup.length; i++ )
						  {
							  checkGroup[i].setSelection( false );
						  }
						  return;
					}
					else
					{
						checkGroup[0].setSelection( false );
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * Sets the creator and name of the target table
	 * 
	 * @param creator
	 * @param name
	 */
	public void tableStrings(String creator,String name)
	{
		// Must be called before open(), because createDialogRightItem reads these values while
		// building the table text field.
		this.creator = creator;
		this.name    = name;
	}
	
	/**
	 * 
	 * @param action
	 */
	public void setAction(SqlAction action)
	{
		this.action = action;
	}
}
