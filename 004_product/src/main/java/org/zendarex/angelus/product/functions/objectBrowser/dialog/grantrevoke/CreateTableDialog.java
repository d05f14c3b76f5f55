/*
 * Collects a new table's creator and name, the creator and name of an existing table to copy, and
 * an optional database and tablespace, then either shows or runs the matching CREATE TABLE ...
 * LIKE statement. Callers set the copy source, the SqlAction and optionally the browser composite
 * before opening. The Show SQL and OK buttons both run collectParameters, which checks the inputs
 * and gathers them into one map. Show SQL renders that map with buildCreateSql in a ResultDialog.
 * OK passes the map to the SqlAction and runs it asynchronously, and a callback reports the
 * outcome and refreshes the browser on success.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ResultDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog area is a two-column grid: createLabelHeaders fills the left column and
 * createInputFields the right. Each column's rows are lined up only by hand-tuned vertical
 * indents.
 */
public class CreateTableDialog extends Dialog
{
	//	members
	private Text					tableCreatorText				= null;
	private Text					tableNameText					= null;
	private Text					likeCreatorText					= null;
	private Text					likeNameText					= null;
	private Text					databaseText					= null;
	private Text					tablespaceText					= null;
	
	/**
	 * Copy-source names from setLikeNames; createInputFields writes them into the "Like" fields
	 * when the dialog area is built.
	 */
	private String					likeCreator						= null;
	private String					likeName						= null;
	
	/**
	 * Supplied by setSqlAction and used by both buttons, for execution and for the connection key.
	 * It must be set before either button is pressed.
	 */
	private SqlAction				sqlAction						= null;
	
	/**
	 * Holds this dialog so the anonymous result target and the error boxes can reach its shell.
	 */
	private CreateTableDialog		dialog							= null;
	
	/**
	 * Refreshed after a successful create, but only if it is an ObjectBrowserComposite; any other
	 * composite, or null, is left untouched.
	 */
	private Composite				browserComposite				= null;
	
	
	//	construction
	public CreateTableDialog(Shell parent, int style)
	{
		super(parent);
		
		dialog = this;
	}
	
	
	//	methods
	@Override
	protected Control createDialogArea(Composite parent)
	{
		//	build the parentcomposite
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		
		//	create main areas
		createMainArea(composite);
		
		//	set colors and fonts
		ResourceFactory.applyThemeCompositeColor(parent);
		// The theme and font go on the parent rather than on the returned composite, so they cover
		// the whole dialog area.
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	/**
	 * Holds the two columns side by side. The label column is added first, so in the two-column
	 * grid it takes the left cell.
	 */
	private void createMainArea(Composite parent)
	{
		//	build the parentcomposite
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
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
		
		//	create areas
		createLabelHeaders(composite);
		createInputFields(composite);
	}
	
	/**
	 * Builds six single-line fields in the same order as the labels in createLabelHeaders. Their
	 * indents replace the label column's section headings, which have no field beside them.
	 */
	private void createInputFields(Composite parent) 
	{
		//	construct
		final int SMALL_INDENT	= 10;
		final int BIG_INDENT	= 39;
		final int WIDTH			= 120;
		
		//	build the parentcomposite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		GridData compositeGrid = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		composite.setLayoutData(compositeGrid);
		
		tableCreatorText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		tableCreatorText.setEditable(true);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = WIDTH;
		// The first field has no header row beside it, so it gets an extra indent: 2*10 + 10/2 =
		// 25, compared with 10 for the fields that follow.
		gridData.verticalIndent = 2 * SMALL_INDENT + SMALL_INDENT/2;
		tableCreatorText.setLayoutData(gridData);
		ResourceFactory.applyFont(tableCreatorText, "BASE_TEXT_FONT");
		
		tableNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		tableNameText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = WIDTH + 30;
		gridData.verticalIndent = SMALL_INDENT;
		tableNameText.setLayoutData(gridData);
		ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT"); 
		
		likeCreatorText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		likeCreatorText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = WIDTH;
		// BIG_INDENT (39) takes up the height of the "Like" heading label plus its row spacing in
		// the other column.
		gridData.verticalIndent = BIG_INDENT;
		likeCreatorText.setLayoutData(gridData);
		ResourceFactory.applyFont(likeCreatorText, "BASE_TEXT_FONT");
		// The values from setLikeNames are copied in here, so setLikeNames must run before the
		// dialog opens. SWT's Text rejects a null string.
		likeCreatorText.setText(likeCreator);
		
		likeNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		likeNameText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = WIDTH + 30;
		gridData.verticalIndent = SMALL_INDENT;
		likeNameText.setLayoutData(gridData);
		ResourceFactory.applyFont(likeNameText, "BASE_TEXT_FONT");
		likeNameText.setText(likeName);
		
		databaseText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		databaseText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = WIDTH;
		// The same 39-pixel gap, this time across from the "In" heading.
		gridData.verticalIndent = BIG_INDENT;
		databaseText.setLayoutData(gridData);
		ResourceFactory.applyFont(databaseText, "BASE_TEXT_FONT");
		
		tablespaceText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		tablespaceText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = WIDTH;
		gridData.verticalIndent = SMALL_INDENT;
		tablespaceText.setLayoutData(gridData);
		ResourceFactory.applyFont(tablespaceText, "BASE_TEXT_FONT");
	}
	
	/**
	 * Builds the label column: "New Table", "Like" and "In" are section headings aligned left, and
	 * the field captions beneath them are aligned right, towards the inputs. Changing any indent
	 * here means retuning the matching field indent in createInputFields.
	 */
	private void createLabelHeaders(Composite parent)
	{
		//	construct
		final int SMALL_INDENT = 15;
		// A section heading sits 20 pixels below the row above it; a caption sits 15 pixels below.
		final int BIG_INDENT = 20;
		
		//	build the parentcomposite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		GridData compositeGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeGrid);
		
		Label grantLabel = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		grantLabel.setText("New Table");
		grantLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(grantLabel, "BASE_HEADER_FONT");
		
		Label onLabel = new Label(composite, SWT.NONE);
		onLabel.setText("Creator");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = SMALL_INDENT;
		onLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(onLabel, "BASE_HEADER_FONT");
		
		Label tableCreatorLabel = new Label(composite, SWT.NONE);
		tableCreatorLabel.setText("Name");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = SMALL_INDENT;
		tableCreatorLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(tableCreatorLabel, "BASE_HEADER_FONT");
		
		Label likeLabel = new Label(composite, SWT.NONE);
		likeLabel.setText("Like");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = BIG_INDENT;
		likeLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(likeLabel, "BASE_HEADER_FONT");
		
		Label likeCreatorLabel = new Label(composite, SWT.NONE);
		likeCreatorLabel.setText("Creator");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = SMALL_INDENT;
		likeCreatorLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(likeCreatorLabel, "BASE_HEADER_FONT");
		
		Label likeNameLabel = new Label(composite, SWT.NONE);
		likeNameLabel.setText("Name");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = SMALL_INDENT;
		likeNameLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(likeNameLabel, "BASE_HEADER_FONT");
		
		Label inLabel = new Label(composite, SWT.NONE);
		inLabel.setText("In");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = BIG_INDENT;
		inLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(inLabel, "BASE_HEADER_FONT");
		
		Label databaseLabel = new Label(composite, SWT.NONE);
		databaseLabel.setText("Database");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = SMALL_INDENT;
		databaseLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(databaseLabel, "BASE_HEADER_FONT");
		
		Label tablespaceLabel = new Label(composite, SWT.NONE);
		tablespaceLabel.setText("Tablespace");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = SMALL_INDENT;
		tablespaceLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(tablespaceLabel, "BASE_HEADER_FONT");
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		//	button 11 shows the generated sql
		createButton(parent, 11, Messages2.showSqlLabel, true);
		// The Show SQL button (id 11) and OK are both created as default buttons. Cancel is the
		// only one that closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, Messages2.okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);
		
		//	set colors
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Sets the return code without calling close, so the dialog stays open after OK. This lets the
	 * user see the result message and try again.
	 */
	@Override
	protected void okPressed() 
	{
		setReturnCode(OK);
	}
	
	@Override
	protected void buttonPressed(int buttonId)
	{
		// OK validates the inputs, hands the map to the SqlAction and runs it in the background.
		// The dialog remains usable while the statement runs.
		if(buttonId == IDialogConstants.OK_ID)
		{
			//	collect inputs
			HashMap map = null;
			try
			{
				map = collectParameters();
			}
			catch(Exception e)
			{
				// A validation failure has already moved focus to the offending field. The message
				// box shows the exception text, and nothing runs.
				MessageDialog.openError(dialog.getShell(), Messages2.createTableTitle, e.getMessage());
				return ;
			}
			
			// The action receives the same map that Show SQL renders, so both paths use the same
			// trimmed, mostly upper-cased values.
			sqlAction.setParameterMap(map);
			// The callback ignores null results and results that are not IResult. An exception
			// result shows the error; otherwise it shows success and re-runs the browser's go
			// action so the new table appears.
			sqlAction.setTarget(new ISqlActionTarget()
			{
				@Override
				public void receive(ISqlAction action, Object resultObject)
				{
					if(resultObject != null && resultObject instanceof IResult)
					{
						IResult result = (IResult)resultObject;
						if(result.isException())
						{
							//	notify
							Exception exc = result.getException();
							MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, Messages2.createTableErrorMessage, exc);
						}
						else
						{
							//	notify
							MessageDialog.openInformation(dialog.getShell(), Messages2.createTableTitle, Messages2.createTableSuccessMessage);
							
							//	rerun go action on browser
							if(browserComposite instanceof ObjectBrowserComposite)
								((ObjectBrowserComposite)browserComposite).eventProcessGoButton();
						}
					}
				}
			});
			
			//	execute async on threaddispatcher
			try
			{
				// If the dispatch itself throws, the stack trace is printed and the user is not
				// told.
				ThreadDispatcher.async(sqlAction, "CreateTable");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(buttonId == 11)
		{	
			//	collect inputs
			HashMap map = null;
			try
			{
				// Show SQL applies the same validation as OK, so it reports the same missing-field
				// errors.
				map = collectParameters();
			}
			catch(Exception e)
			{
				MessageDialog.openError(dialog.getShell(), Messages2.createTableTitle, e.getMessage());
				return ;
			}
			
			//	build the sql
			String sql = buildCreateSql(map);
			
			//	open dialog
			ResultDialog resultDialog = new ResultDialog(dialog.getShell(), SWT.MAX | SWT.RESIZE);
			resultDialog.setDialogTitle(Messages2.showSqlLabel);
			resultDialog.setDialogSize(400, 300);
			resultDialog.setSqlText(SQLRealigner.realign(sql));
			resultDialog.setConnectionKey(sqlAction.getConnectionKey());
			resultDialog.setBlockOnOpen(true);
			resultDialog.open();
		}
		
		// Runs Dialog's default handling: OK leads to okPressed, Cancel closes the dialog, and id
		// 11 has no default action.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Builds the statement from the map. Example: creator "sysadm", name "orders", like
	 * "prod"/"orders", database "db1" with no tablespace gives "CREATE TABLE sysadm.ORDERS LIKE
	 * PROD.ORDERS IN DATABASE DB1". With tablespace "ts1" as well, it ends "IN DB1.TS1".
	 */
	private String buildCreateSql(HashMap map)
	{
		StringBuffer retval = new StringBuffer();
		
		//	build like statement
		retval.append("CREATE TABLE ");
		retval.append(map.get("__TABLE_CREATOR__"));
		retval.append(".");
		retval.append(map.get("__TABLE_NAME__"));
		retval.append(" LIKE ");
		retval.append(map.get("__LIKE_CREATOR__"));
		retval.append(".");
		retval.append(map.get("__LIKE_NAME__"));
		
		//	add in statement if set
		if(databaseText.getText() != null && databaseText.getText().trim().length() > 0)
		{
			// Whether to add IN is decided from the text fields again, not from the map. This
			// matches collectParameters, which stores __DATABASE__ only when the database field is
			// non-blank.
			retval.append(" IN ");
			if(tablespaceText.getText() != null && tablespaceText.getText().trim().length() > 0)
			{
				retval.append(map.get("__DATABASE__"));
				retval.append(".");
				retval.append(map.get("__TSNAME__"));
			}
			else retval.append(map.get("__DATABASE__"));
		}
		
		return retval.toString();
	}
	
	
	/**
	 * Checks the fields in on-screen order and stops at the first blank required one. It focuses
	 * that field and throws its message, so buttonPressed shows only one error at a time.
	 */
	private HashMap collectParameters() throws Exception
	{
		HashMap retval = new HashMap();
		
		//	test table creator
		if(tableCreatorText.getText() == null || tableCreatorText.getText().trim().length() < 1)
		{
			tableCreatorText.setFocus();
			throw new Exception(Messages2.tableCreatorMissingMessage);
		}
		else
		{
			// The table creator is trimmed but, unlike the other values, not upper-cased.
			retval.put("__TABLE_CREATOR__", tableCreatorText.getText().trim());
		}
		
		//	test table name
		if(tableNameText.getText() == null || tableNameText.getText().trim().length() < 1)
		{
			tableNameText.setFocus();
			throw new Exception(Messages2.tableNameMissingMessage);
		}
		else
		{
			retval.put("__TABLE_NAME__", tableNameText.getText().trim().toUpperCase());
		}
		
		//	test like creator
		if(likeCreatorText.getText() == null || likeCreatorText.getText().trim().length() < 1)
		{
			likeCreatorText.setFocus();
			throw new Exception(Messages2.likeCreatorMissingMessage);
		}
		else
		{
			retval.put("__LIKE_CREATOR__", likeCreatorText.getText().trim().toUpperCase());
		}
		
		//	test like name
		if(likeNameText.getText() == null || likeNameText.getText().trim().length() < 1)
		{
			likeNameText.setFocus();
			throw new Exception(Messages2.likeNameMissingMessage);
		}
		else
		{
			retval.put("__LIKE_NAME__", likeNameText.getText().trim().toUpperCase());
		}
		
		//	test database
		if(databaseText.getText() != null && databaseText.getText().trim().length() > 0)
		{	
			//	test tablespace
			if(tablespaceText.getText() != null && tablespaceText.getText().trim().length() > 0)
			{
				// With both database and tablespace filled in, the two names are stored
				// separately, and buildCreateSql joins them with a dot.
				retval.put("__DATABASE__", databaseText.getText().trim().toUpperCase());
				retval.put("__TSNAME__", tablespaceText.getText().trim().toUpperCase());
			}
			else retval.put("__DATABASE__", "DATABASE " + databaseText.getText().trim().toUpperCase());
		}
		else if(tablespaceText.getText() != null && tablespaceText.getText().trim().length() > 0)
		{
			// A tablespace without a database is rejected. This error is reached only after all
			// four required fields have passed.
			throw new Exception(Messages2.databaseMissingMessage);
		}
		
		return retval;
	}
	
	
	@Override
	protected void configureShell(Shell shell)
	{
        super.configureShell(shell);
        
        //	Jeweils den Titel und die Sollausdehung setzen
        shell.setText(Messages2.createTableDialogTitle);
        // The 350x350 minimum size is also used as the assumed dialog size when centring.
        Point size = new Point(350, 350);
        shell.setMinimumSize(size);
        
        //	Computation der zentrierten Position zum Hauptfenster
        Point parentLoc = shell.getParent().getLocation();
        Point parentSize = shell.getParent().getSize();
        
        // Centres the dialog on the parent shell. For a parent at (100,50) of size 1000x800: x =
        // 100 + 500 - 175 = 425 and y = 50 + 400 - 175 = 275.
        int x = parentLoc.x + ((parentSize.x / 2) - (size.x / 2));
        int y = parentLoc.y + ((parentSize.y / 2) - (size.y / 2));
        shell.setLocation(x, y);
	}

	
	//	setters
	public void setLikeNames(String creator, String name)
	{
		// These are only stored here; they reach the fields when createInputFields builds them.
		// Calling this after the dialog area exists does not change the fields.
		likeCreator = creator;
		likeName	= name;
	}
	
	/**
	 * Must be called before OK or Show SQL is pressed, because both use the action without
	 * checking it.
	 */
	public void setSqlAction(SqlAction action)
	{
		sqlAction = action;
	}
	
	/**
	 * Optional; only an ObjectBrowserComposite gets refreshed after a successful create.
	 */
	public void setBrowserComposite(Composite browser)
	{
		browserComposite = browser;
	}
}
