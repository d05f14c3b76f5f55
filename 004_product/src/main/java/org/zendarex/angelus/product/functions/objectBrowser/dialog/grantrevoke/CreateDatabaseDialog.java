/*
 * Builds a dialog that collects the options for a CREATE DATABASE statement, then either previews
 * the statement text or hands the options to an injected SqlAction for background execution.
 * createDialogArea builds a two-column body: createHeaderLabels fills the left column with
 * captions and createInputFields fills the right column with the matching text fields and
 * checkboxes. StorageOptionListener keeps the two storage checkboxes exclusive and turns the
 * member field on or off. buttonPressed routes Show SQL to buildSql and a ResultDialog, and Create
 * to collectParameters, the action's parameter map and ThreadDispatcher. setAction must be called
 * before Create is pressed; setParentComposite is optional and only enables the post-create
 * refresh.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * Dialog that builds and runs a CREATE DATABASE statement.
 */
public class CreateDatabaseDialog extends Dialog {

	/**
	 * Input widgets, assigned in createInputFields and read by buildSql, collectParameters and the
	 * listener; they are null until the dialog area has been created.
	 */
	private Text nameText					= null;
	private Text storageGroupText			= null;
	private Text bufferPoolText			= null;
	private Text indexBpText				= null;	
	private Text ccsidText					= null;
	private Button workFileButton			= null;
	private Button tempButton				= null;
	
	/**
	 * Starts disabled and is enabled only while one of the two storage checkboxes is selected;
	 * buildSql and collectParameters ignore its text while it is disabled.
	 */
	private Text memberText					= null;
	/**
	 * Supplied through setAction and dereferenced directly when Create is pressed; each press
	 * replaces its parameter map and target.
	 */
	private SqlAction action				= null;	
	/**
	 * Holds the dialog itself so the anonymous result target can reach getShell(); the local
	 * variables named self in the layout helpers are Composites, not this field.
	 */
	private CreateDatabaseDialog self			= null;
	/**
	 * When this is an ObjectBrowserComposite, a successful create triggers its refresh; any other
	 * value, or none, skips the refresh.
	 */
	private Composite parentComposite		= null;
	/**
	 * The style argument replaces the default shell style rather than adding to it.
	 */
	public CreateDatabaseDialog(Shell p, int style) {
		super(p);
		setShellStyle(style);
		self = this;
	}

	/**
	 * Wraps the default dialog area in a one-column grid with 5-pixel margins and places the
	 * caption/field body inside it, then applies theme colour and base font to the parent.
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout layout= new GridLayout(1, false);
	    layout.horizontalSpacing 	= 0;
	    layout.verticalSpacing 		= 0;
	    layout.marginTop			= 5;
	    layout.marginBottom			= 5;
	    layout.marginLeft			= 5;
	    layout.marginRight			= 5;	    
	    layout.marginHeight			= 5;
	    layout.marginWidth 			= 5;
	    
	    composite.setLayout( layout );
	    
		this.createMainContent(composite);
		
		ResourceFactory.applyThemeCompositeColor( parent );
		ResourceFactory.applyFont( parent, "BASE_TEXT_FONT" );
		
		return composite;

	}
	
	protected int convertHorizontalDLUsToPixels( int dialogUnits ){
		return super.convertHorizontalDLUsToPixels( dialogUnits );
	}
	
	/**
	 * Two-column grid: column one receives the captions from createHeaderLabels and column two
	 * receives the inputs from createInputFields, so the call order decides which side each lands
	 * on.
	 */
	private void createMainContent(Composite parent){
		
		Composite self = new Composite( parent, SWT.NONE );
		self.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing 	= 0;
		layout.verticalSpacing 		= 0;
		layout.marginTop			= 5;
		layout.marginBottom			= 5;
		layout.marginLeft			= 5;
		layout.marginRight			= 5;	    
		layout.marginHeight			= 0;
		layout.marginWidth 			= 0;		
		self.setLayout( layout );
		
		//Create header information...
		createHeaderLabels(self);
		
		//Create input fields.
		createInputFields(self);
		
	}
	
	/**
	 * Margin-free two-column composite used for one row: a text field on the left and its hint
	 * label on the right.
	 */
	private Composite createRowComposite(Composite parent){
		Composite self = new Composite(parent, SWT.NONE );
		
		GridLayout layout = new GridLayout( 2, false );
		layout.horizontalSpacing 	= 0;
		layout.verticalSpacing 		= 0;
		layout.marginTop			= 0;
		layout.marginBottom			= 0;
		layout.marginLeft			= 0;
		layout.marginRight			= 0;	    
	    layout.marginHeight			= 0;
	    layout.marginWidth 			= 0;
	    self.setLayout( layout );
	    
	    self.setLayoutData( new GridData(SWT.NONE, SWT.NONE, false, false) );
	    
	    return self;
		
	}
	
	/**
	 * Captions and fields live in separate composites, so each field lines up with its caption
	 * only through verticalIndent values; adding, removing or reordering a row means changing both
	 * this method and createHeaderLabels in step.
	 */
	private void createInputFields(Composite parent){
		
		// Vertical gap between field rows; the captions use 20, and the difference makes up for
		// the taller bordered text fields.
		int __INDENT = 14;
		int __INITIAL_WIDTH = 120;
		
		// Single-column stack holding the name field, the four option rows, both checkboxes and
		// the member row, from top to bottom.
		Composite opt0 = new Composite( parent, SWT.NONE );

		GridLayout opt0Layout = new GridLayout( 1, true );
		opt0Layout.horizontalSpacing 	= 0;
		opt0Layout.verticalSpacing 		= 0;
		opt0Layout.marginTop			= 0;
		opt0Layout.marginBottom			= 0;
		opt0Layout.marginLeft			= 0;
		opt0Layout.marginRight			= 0;	    
		opt0Layout.marginHeight			= 0;
		opt0Layout.marginWidth 			= 0;
		opt0.setLayout( opt0Layout );

		GridData opt0Data = new GridData( SWT.FILL, SWT.BEGINNING, true, false );

		opt0.setLayoutData( opt0Data );
		
		nameText= new Text( opt0, SWT.SINGLE | SWT.BORDER );
		nameText.setEditable( true );
		
		GridData nameTextData = new GridData( SWT.BEGINNING, SWT.CENTER, false, true );
		nameTextData.widthHint = __INITIAL_WIDTH;
		nameTextData.verticalIndent = 7;
		
		nameText.setLayoutData( nameTextData );
		ResourceFactory.applyFont( nameText, "BASE_TEXT_FONT" );
		
		
		// Each option row gets the same treatment: a 120-pixel text field with a white background,
		// followed by a hint label indented 5 pixels.
		Composite opt1 = createRowComposite(opt0);
		
		GridData opt1Data = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		opt1Data.verticalIndent = __INDENT;
		
		opt1.setLayoutData( opt1Data );
		
		storageGroupText= new Text(opt1, SWT.SINGLE | SWT.BORDER );
		storageGroupText.setEditable( true );
		storageGroupText.setEnabled( true );
		
		GridData storageGroupTextData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
	    storageGroupTextData.widthHint = __INITIAL_WIDTH;
		storageGroupText.setLayoutData( storageGroupTextData );
		ResourceFactory.applyFont( storageGroupText, "BASE_TEXT_FONT" );
		storageGroupText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
		storageGroupText.setFocus();
		
		Label optLabel1 = new Label(opt1, SWT.NONE );
		optLabel1.setText(Messages.storageGroupHint);
		
		GridData optLabel1Data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false );
		optLabel1Data.horizontalIndent = 5;
		optLabel1Data.verticalIndent = 3;
		
		optLabel1.setLayoutData( optLabel1Data );
		ResourceFactory.applyFont( optLabel1, "BASE_TEXT_FONT" );
		
		Composite opt2 = createRowComposite(opt0);
		
		GridData opt2Data = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		opt2Data.verticalIndent = __INDENT;
		
		opt2.setLayoutData( opt2Data );
		
		bufferPoolText= new Text(opt2, SWT.SINGLE | SWT.BORDER );
		bufferPoolText.setEditable( true );
		bufferPoolText.setEnabled( true );
		
		GridData bufferPoolTextData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		bufferPoolTextData.widthHint = __INITIAL_WIDTH;
		bufferPoolText.setLayoutData( bufferPoolTextData );
		ResourceFactory.applyFont( bufferPoolText, "BASE_TEXT_FONT" );
		bufferPoolText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
		bufferPoolText.setFocus();
		
		Label optLabel2 = new Label(opt2, SWT.NONE );
		optLabel2.setText(Messages.bufferPoolHint);
		
		GridData optLabel2Data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false );
		optLabel2Data.horizontalIndent = 5;
		optLabel2Data.verticalIndent = 3;
		
		optLabel2.setLayoutData( optLabel2Data );
		ResourceFactory.applyFont( optLabel2, "BASE_TEXT_FONT" );
		
		Composite opt3 = createRowComposite(opt0);
		
		GridData opt3Data = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		opt3Data.verticalIndent = __INDENT;
		
		opt3.setLayoutData( opt3Data );
		
		indexBpText= new Text(opt3, SWT.SINGLE | SWT.BORDER );
		indexBpText.setEditable( true );
		indexBpText.setEnabled( true );
		
		GridData indexBpTextData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		indexBpTextData.widthHint = __INITIAL_WIDTH;
		indexBpText.setLayoutData( indexBpTextData );
		ResourceFactory.applyFont( indexBpText, "BASE_TEXT_FONT" );
		indexBpText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
		indexBpText.setFocus();
		
		Label optLabel3 = new Label(opt3, SWT.NONE );
		// The INDEXBP row reuses the buffer pool hint text.
		optLabel3.setText(Messages.bufferPoolHint);
		
		GridData optLabel3Data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false );
		optLabel3Data.horizontalIndent = 5;
		optLabel3Data.verticalIndent = 3;
		
		optLabel3.setLayoutData( optLabel3Data );
		ResourceFactory.applyFont( optLabel3, "BASE_TEXT_FONT" );
		

		Composite opt4 = createRowComposite(opt0);
		
		GridData opt4Data = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		opt4Data.verticalIndent = __INDENT;
		
		opt4.setLayoutData( opt4Data );
		
		ccsidText= new Text(opt4, SWT.SINGLE | SWT.BORDER );
		ccsidText.setEditable( true );
		ccsidText.setEnabled( true );
		
		GridData ccsidTextData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		ccsidTextData.widthHint = __INITIAL_WIDTH;
		ccsidText.setLayoutData( ccsidTextData );
		ResourceFactory.applyFont( ccsidText, "BASE_TEXT_FONT" );
		ccsidText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
		ccsidText.setFocus();
		
		Label optLabel4 = new Label(opt4, SWT.NONE );
		optLabel4.setText(Messages.ccsidHint);
		
		GridData optLabel4Data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false );
		optLabel4Data.horizontalIndent = 5;
		optLabel4Data.verticalIndent = 3;
		
		optLabel4.setLayoutData( optLabel4Data );
		ResourceFactory.applyFont( optLabel4, "BASE_TEXT_FONT" );

		//This listener controls the work file temp, and member fields...
		StorageOptionListener me = new StorageOptionListener();	
		
		// The same listener is attached to both checkboxes; it tells them apart by their button
		// text.
		workFileButton = new Button(opt0, SWT.CHECK);		
		workFileButton.setText(Messages.asWorkfile);
		
		GridData workFileButtonData = new GridData( SWT.BEGINNING, SWT.CENTER, false, true );
		// One pixel more than the field rows to match the caption spacing for the checkbox lines.
		workFileButtonData.verticalIndent = __INDENT + 1;
		
		workFileButton.setLayoutData( workFileButtonData );
		workFileButton.addSelectionListener( me );
		ResourceFactory.applyFont( workFileButton, "BASE_TEXT_FONT" );
		
		tempButton = new Button(opt0, SWT.CHECK);
		tempButton.setText(Messages.asTemp);
		
		GridData tempButtonData = new GridData( SWT.BEGINNING, SWT.CENTER, false, true );
		tempButtonData.verticalIndent = __INDENT + 1;
		
		tempButton.setLayoutData( tempButtonData );
		tempButton.addSelectionListener( me );
		ResourceFactory.applyFont( tempButton, "BASE_TEXT_FONT" );
		
		Composite memberComposite = createRowComposite(opt0);
		
		GridData memberCompositeData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		memberCompositeData.verticalIndent = __INDENT;
		
		memberComposite.setLayoutData( memberCompositeData );
		
		// Created non-editable, disabled and with the widget background colour, the same state the
		// listener restores when neither checkbox is selected.
		memberText= new Text(memberComposite, SWT.SINGLE | SWT.BORDER );
		memberText.setEditable( false );
		memberText.setEnabled( false );
		
		GridData memberTextData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		memberTextData.widthHint = __INITIAL_WIDTH;
		memberText.setLayoutData( memberTextData );
		ResourceFactory.applyFont( memberText, "BASE_TEXT_FONT" );
		memberText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
		memberText.setFocus();
		
		Label memberTextLabel = new Label(memberComposite, SWT.NONE );
		memberTextLabel.setText(Messages.memberHint);
		
		GridData memberTextLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false );
		memberTextLabelData.horizontalIndent = 5;
		memberTextLabelData.verticalIndent = 3;
		
		memberTextLabel.setLayoutData( memberTextLabelData );
		ResourceFactory.applyFont( memberTextLabel, "BASE_TEXT_FONT" );		

	}
	
	/**
	 * Right-aligned captions stacked top to bottom in the same order as the fields in
	 * createInputFields; the first caption has an indent of 10 and the rest 20.
	 */
	private void createHeaderLabels(Composite parent){
		
		
		int __INDENT = 20;
		
		Composite leftHeader = new Composite( parent, SWT.NONE );
		
		GridLayout layout = new GridLayout( 1, true );
		layout.horizontalSpacing 	= 0;
		layout.verticalSpacing 		= 0;
		layout.marginTop			= 0;
		layout.marginBottom			= 0;
		layout.marginLeft			= 0;
		layout.marginRight			= 0;	    
		layout.marginHeight			= 0;
		layout.marginWidth 			= 0;		
		leftHeader.setLayout( layout );
		
		GridData leftHeaderData = new GridData( SWT.NONE, SWT.FILL, true, true ); 	
		
		leftHeader.setLayoutData( leftHeaderData );
		
		//Labels...
		
		Label dbLabel = new Label(leftHeader, SWT.NONE );
		
		GridData dbLabelData = new GridData(SWT.END, SWT.CENTER, false, false ); 	
		dbLabelData.verticalIndent = (__INDENT - 10);
		
		dbLabel.setText("Database");
		dbLabel.setLayoutData(dbLabelData);
		ResourceFactory.applyFont( dbLabel, "BASE_HEADER_FONT" );

		Label storageGroupLabel = new Label(leftHeader, SWT.NONE );
		storageGroupLabel.setText("Storage Group");
		
		GridData storageGroupData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		storageGroupData.verticalIndent = __INDENT;
		
		storageGroupLabel.setLayoutData(storageGroupData);
		ResourceFactory.applyFont( storageGroupLabel, "BASE_HEADER_FONT" );

		
		Label bufferPoolLabel = new Label(leftHeader, SWT.NONE );
		bufferPoolLabel.setText("BUFFERPOOL");
		
		GridData bufferPoolLabelData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		bufferPoolLabelData.verticalIndent = __INDENT;
		
		bufferPoolLabel.setLayoutData(bufferPoolLabelData);
		ResourceFactory.applyFont( bufferPoolLabel, "BASE_HEADER_FONT" );
		
		Label indexBpLabel = new Label(leftHeader, SWT.NONE );
		indexBpLabel.setText("INDEXBP");
		
		GridData indexBpLabelData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		indexBpLabelData.verticalIndent = __INDENT;
		
		indexBpLabel.setLayoutData(indexBpLabelData);
		ResourceFactory.applyFont( indexBpLabel, "BASE_HEADER_FONT" );
	
		Label ccsidLabel = new Label(leftHeader, SWT.NONE );
		ccsidLabel.setText("CCSID");
		
		GridData ccsidLabelData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		ccsidLabelData.verticalIndent = __INDENT;
		
		ccsidLabel.setLayoutData(ccsidLabelData);
		ResourceFactory.applyFont( ccsidLabel, "BASE_HEADER_FONT" );
		
		Label workLabel = new Label(leftHeader, SWT.NONE );
		workLabel.setText("AS WORKFILE");
		
		GridData workLabelData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		workLabelData.verticalIndent = __INDENT;
		
		workLabel.setLayoutData(workLabelData);
		ResourceFactory.applyFont( workLabel, "BASE_HEADER_FONT" );
		
		Label tempLabel = new Label(leftHeader, SWT.NONE );
		tempLabel.setText("AS TEMP");
		
		GridData tempLabelData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		tempLabelData.verticalIndent = __INDENT;
		
		tempLabel.setLayoutData(tempLabelData);
		ResourceFactory.applyFont( tempLabel, "BASE_HEADER_FONT" );	
		
		Label memberLabel = new Label(leftHeader, SWT.NONE );
		memberLabel.setText("FOR MEMBER");
		
		GridData memberLabelData = new GridData(SWT.END, SWT.CENTER, true, false ); 	
		memberLabelData.verticalIndent = __INDENT;
		
		memberLabel.setLayoutData(memberLabelData);
		ResourceFactory.applyFont( memberLabel, "BASE_HEADER_FONT" );
				
		return;
		
	}

	/**
	 * OPEN_ID is reused as the Show SQL button. Show SQL and Create are both requested as default;
	 * Create is created second, so it ends up as the shell's default button.
	 */
	protected void createButtonsForButtonBar(Composite parent){
		createButton(parent, IDialogConstants.OPEN_ID, Messages.showSql , true );
		createButton(parent, IDialogConstants.OK_ID, Messages.create , true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
		ResourceFactory.applyThemeCompositeColor( parent );
	}

	/**
	 * Sets only the return code and never closes, so Create leaves the dialog open for further
	 * previews or creates, and Cancel is the way out.
	 */
	protected void okPressed(){
		setReturnCode( IDialogConstants.OK_ID );
		return;
	}

	/**
	 * Both custom branches validate through collectParameters first; on failure they show the
	 * message and return before super.buttonPressed, so nothing runs and the dialog stays open.
	 * For OK_ID, super calls the overridden okPressed; for CANCEL_ID, it closes the dialog.
	 */
	protected void buttonPressed(int buttonId){
		//Create button pressed.
		if( buttonId == IDialogConstants.OK_ID ){

			//param map...
			HashMap parameterMap = null;

			try{
				// Fails when the name is blank; the exception message is the text shown to the
				// user.
				parameterMap = collectParameters();
			}catch(Exception e){
				MessageDialog.openError(self.getShell(), Messages.messageTitle, e.getMessage());
				return;
			}

			// The map carries trimmed, upper-cased values under fixed keys, while the preview
			// built by buildSql uses the raw field text.
			action.setParameterMap(parameterMap);

			ISqlActionTarget em = new ISqlActionTarget(){
				// Called with the outcome of the action; only IResult data is handled, and
				// anything else, null included, is ignored.
				public void receive(ISqlAction action, Object data) {

					if( data != null && data instanceof IResult ){
						IResult theResult = (IResult)data;

						//Report failure or success...
						if( theResult.isException() ){
							Exception e = theResult.getException();
							MessageDialog.openError(self.getShell(), Messages.errorTitle, Messages.createDatabaseFailed, e );
						}else{
							MessageDialog.openInformation(self.getShell(), Messages.messageTitle, Messages.createDatabaseSucceeded );
							// Reruns the object browser's Go handling so the new database appears
							// without a manual refresh.
							if( parentComposite instanceof ObjectBrowserComposite ){
								//refresh the object browser..
								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
							}
						}

					}

				}
			};

			// The target has to be set before dispatch, or the result would not reach this
			// dialog's reporting code.
			action.setTarget(em);

			try{
				// Runs the action off the calling thread under the name CreateDatabase; a dispatch
				// failure is only printed and the user sees no message.
				ThreadDispatcher.async(action, "CreateDatabase");
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(buttonId == IDialogConstants.OPEN_ID){
			//Show SQL button pressed.

			//Hold the parameter map if required...
			HashMap parameterMap = null;

			try{
				parameterMap = collectParameters();
			}catch(Exception e){
				MessageDialog.openError(self.getShell(), Messages.messageTitle, e.getMessage());
				return;
			}

			// The map is passed in, but buildSql reads the widgets directly.
			String theSql = buildSql(parameterMap);

			ResultDialog sqlDialog = new ResultDialog(self.getShell(), SWT.RESIZE | SWT.MAX);

			sqlDialog.setDialogTitle(Messages.showSql);
			sqlDialog.setDialogSize(400,300);

			sqlDialog.setResultText(SQLRealigner.realign(theSql));
			sqlDialog.setBlockOnOpen(true);
			// Blocks until the preview is closed, then falls through to super.buttonPressed, which
			// does nothing for OPEN_ID.
			sqlDialog.open();

		}

		super.buttonPressed(buttonId);

	}
	
	/**
	 * Appends each clause only when its field has non-blank text, using the text as typed.
	 * Example: name DB1, storage group SG1, work file checked, member M1 gives "CREATE DATABASE
	 * DB1 STOGROUP SG1 AS WORKFILE  FOR M1", with two spaces because both AS WORKFILE and FOR
	 * bring their own padding.
	 */
	private String buildSql(HashMap parameterMap){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( "CREATE DATABASE ");
		sb.append( nameText.getText() );
		
		if( !storageGroupText.getText().trim().equals("") ){
			sb.append( " STOGROUP ");
			sb.append( storageGroupText.getText() );
		}
		
		if( !bufferPoolText.getText().trim().equals("") ){
			sb.append( " BUFFERPOOL ");
			sb.append( bufferPoolText.getText() );			
		}
		

		if( !indexBpText.getText().trim().equals("") ){
			sb.append( " INDEXBP ");
			sb.append( indexBpText.getText() );			
		}
		

		if( !ccsidText.getText().trim().equals("") ){
			sb.append( " CCSID ");
			sb.append( ccsidText.getText() );			
		}
		

		// The listener keeps at most one of these two selected, so at most one AS clause is
		// appended.
		if( workFileButton.getSelection() ){
			sb.append( " AS WORKFILE " );
		}
				
		if( tempButton.getSelection() ){
			sb.append( " AS TEMP " );
		}
		
		// The enabled state stands for the checkbox state: text left over from an earlier
		// selection is skipped once both checkboxes are cleared.
		if( memberText.isEnabled() ){
			if( !memberText.getText().trim().equals("") ){
				sb.append( " FOR ");
				sb.append( memberText.getText() );			
			}			
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Produces the map handed to the SqlAction; only the name is mandatory, and each optional key
	 * is present only when its input is set. Example: "  db1 " in the name field is stored under
	 * __NAME__ as "DB1".
	 */
	private HashMap collectParameters() throws Exception{
		
		HashMap parameterMap = new HashMap();

		if(nameText.getText() != null && nameText.getText().trim().length() >= 1 ){
			parameterMap.put("__NAME__", nameText.getText().trim().toUpperCase() );
		}else{
			// Moves focus to the missing field before throwing, so the user lands on it after the
			// error dialog closes.
			nameText.setFocus();
			throw new Exception(Messages.nameRequired);
		}
		
		if( storageGroupText.getText() != null && storageGroupText.getText().trim().length() > 0 ){
			parameterMap.put("__STORAGE_GROUP__", storageGroupText.getText().trim().toUpperCase());
		}
		
		if( bufferPoolText.getText() != null && bufferPoolText.getText().trim().length() > 0 ){
			parameterMap.put("__BUFFER_POOL__", bufferPoolText.getText().trim().toUpperCase());
		}
		
		if( indexBpText.getText() != null && indexBpText.getText().trim().length() > 0 ){
			parameterMap.put("__INDEX_BPI__", indexBpText.getText().trim().toUpperCase());
		}

		if( ccsidText.getText() != null && ccsidText.getText().trim().length() > 0 ){
			parameterMap.put("__CCSID__", ccsidText.getText().trim().toUpperCase());
		}
		
		if( workFileButton.getSelection() ){
			// Flag entries store the clause text itself, not a boolean.
			parameterMap.put("__AS_WORKFILE__", "AS WORKFILE");
		}
		
		if( tempButton.getSelection() ){
			parameterMap.put("__AS_TEMP__", "AS TEMP");
		}
		
		// Requires both non-blank text and an enabled field, so member text entered and then
		// disabled by clearing both checkboxes is dropped.
		if( memberText.getText() != null && memberText.getText().trim().length() > 0 && memberText.isEnabled() ){
			parameterMap.put("__FOR_MEMBER__", memberText.getText().trim().toUpperCase());
		}		
		
		return parameterMap;
		
	}

	protected void configureShell(Shell shell) {		
		super.configureShell(shell);
		shell.setText( Messages.createDatabaseTitle );
		// The same point serves as the minimum size and as the size used for centring, whatever
		// size the shell actually opens at.
		Point theShellSize = new Point(600, 350);
		shell.setMinimumSize(theShellSize);
		//Center justify...		
		Point loc       = shell.getParent().getLocation();
		Point siz       = shell.getParent().getSize();
		// Centres on the parent shell. Example: parent at (100,50) with size 1000x800 gives x =
		// 100 + (500 - 300) = 300 and y = 50 + (400 - 175) = 275.
		shell.setLocation( loc.x + (siz.x/2-theShellSize.x/2), loc.y + (siz.y/2-theShellSize.y/2));		
	}
	
	
	/**
	 * Keeps AS WORKFILE and AS TEMP mutually exclusive and enables the member field only while one
	 * of them is selected.
	 */
	private class StorageOptionListener extends SelectionAdapter {
		
		public StorageOptionListener(){			
		}
		
		public void widgetSelected(SelectionEvent e){

			Object o = e.getSource();

			if( o instanceof Button ){
				Button button = (Button)o;
				
				// Reads the state after the click has been applied. Example: WORKFILE is checked
				// and TEMP is clicked, so both are selected; the clicked text is not WORKFILE's,
				// so WORKFILE is cleared and the member field stays enabled.
				if( workFileButton.getSelection() || tempButton.getSelection() ){
					// The clicked button is identified by comparing its text, ignoring case, with
					// the work file button's text.
					if( button.getText().equalsIgnoreCase(workFileButton.getText())){
						tempButton.setSelection(false);
					}else{
						workFileButton.setSelection(false);
					}
					memberText.setEditable(true);
					memberText.setEnabled(true);
					memberText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
				}else{
					// Reached when the click cleared the only selected checkbox; the field is
					// disabled but its text is kept.
					memberText.setEditable(false);
					memberText.setEnabled(false);
					memberText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
				}
			}
		}
	}

	/**
	 * Must be called before Create is pressed; buttonPressed sets the parameter map and target on
	 * this action and dispatches it.
	 */
	public void setAction(SqlAction o){
		action = o;
	}

	/**
	 * Optional; only an ObjectBrowserComposite gets refreshed after a successful create.
	 */
	public void setParentComposite(Composite parentComposite){
		this.parentComposite = parentComposite;
	}
}
