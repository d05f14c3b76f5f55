/*
 * Builds the "XML" tab of a DB2 LUW load dialog. The tab collects a server-side XML file location
 * and the XMLPARSE and XMLVALIDATE choices, then turns them into clause text. The constructor
 * builds four groups, one under another, inside a single composite that becomes the tab's control.
 * The FTP button in the server group opens a file-browser dialog; on OK it fills the server and
 * local fields and keeps the dialog's FTP action. Callers later read the results through the
 * string builders and getters, most of which read the current widget text and so need the widgets
 * to still exist.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Load;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class LoadXmlTabItem extends CTabItem {
	
	/**
	 * Server path and name are typed by the user or filled from the FTP dialog; the two local
	 * fields below are read-only and only the FTP dialog fills them.
	 */
	private Text serverFilePathText = null ;
	private Text serverFileNameText = null ;
	private Text localFilePathText = null ;
	private Text localFileNameText = null ;
	private Combo useXmlParseCombo = null ;
	private Combo useXmlValiDateCombo = null ;
	private Text xmlValiDateText = null ;
	/**
	 * Sentinel shown as the first entry of both combos; a combo whose text equals it adds no
	 * clause to getXmlOptionString.
	 */
	private String noChoice = "(No Choice)" ;
	/**
	 * Stays null until the FTP dialog closes with OK, and is replaced on each later OK.
	 */
	private FTP_Action ftpAction = null ;

	public LoadXmlTabItem( CTabFolder parent, int style ) {
		super( parent, style );
        this.setText( "XML" ); //$NON-NLS-1$
		this.setToolTipText( "XML" ); //$NON-NLS-1$
		// The composite's parent is the folder because a CTabItem cannot hold children; setControl
		// below attaches it to this tab.
		Composite composite = new Composite( parent, SWT.NONE ) ;
		GridLayout layout = new GridLayout( 1, false );
		layout.verticalSpacing = 5;
		layout.marginTop = 5 ;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		composite.setLayout( layout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		// Call order sets the top-to-bottom order of the groups in the one-column layout.
		this.createServerFileInfo( composite  ) ;
		this.createLocalFileInfo( composite ) ;
		this.createXmlParseFileInfo( composite ) ;
		this.createXmlValidateFileInfo( composite ) ;
		this.setControl( composite );
	}
	
	private void createServerFileInfo( Composite composite ) {
		Group group = new Group( composite, SWT.SHADOW_IN | SWT.SHADOW_OUT ) ;
		ResourceFactory.applyFont( group, "BASE_TEXT_FONT" ) ;
		group.setText( NLS_Constants.GROUP_Server_XML_File_Info ); //$NON-NLS-1$
		group.setLayout( new GridLayout( 2,false ) ) ;
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		CLabel serverFilePathLabel = new CLabel( group, SWT.SHADOW_NONE ) ;
		serverFilePathLabel.setText( NLS_Constants.LABEL_File_Path );
		ResourceFactory.applyFont( serverFilePathLabel, "BASE_TEXT_FONT" ) ;
		// The path text and FTP button share a nested two-column composite with zero margins, so
		// together they fill the group's second column.
		Composite pathComposite = new Composite( group, SWT.NONE ) ;
		GridLayout pathLayout = new GridLayout( 2, false ) ;
		pathLayout.marginWidth = 0 ;
		pathLayout.marginHeight = 0 ;
		pathComposite.setLayout( pathLayout ) ;
		GridData gd_pathComposite = new GridData( SWT.FILL, SWT.FILL, true, true ) ;
		pathComposite.setLayoutData( gd_pathComposite ) ;
		serverFilePathText = new Text( pathComposite, SWT.BORDER | SWT.SINGLE ) ;
		ResourceFactory.applyFont( serverFilePathText, "BASE_TEXT_FONT" ) ;
		serverFilePathText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) ) ;
		Button ftpButton = new Button( pathComposite, SWT.NONE ) ;
		ftpButton.setLayoutData( new GridData( SWT.END, 0, false, false ) ) ;
		ftpButton.setImage( PluginInstance.getInstance().getImage( "icons/angelus/common/FTP.png" ) );
		ftpButton.setToolTipText( NLS_Constants.TEXT_FTP_FileBrowser ) ;
		// The listener uses the local text fields, which are created later by createLocalFileInfo;
		// this works because it only runs on a click after construction.
		ftpButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ) {
				// The dialog starts from the current server path and name. The stored
				// "LocalFtpFilePath" value gives the local path, and the local name is seeded with
				// the server file name.
				FTP_TEST_Dialog dialog = new FTP_TEST_Dialog( serverFilePathText.getShell() ) ;
				dialog.setDisplayFolderOnly( false ) ;
				dialog.setServerFilePath( serverFilePathText.getText() ) ;
				dialog.setServerFileName( serverFileNameText.getText() ) ;
				String filePath = PluginInstance.getInstance().getFilePath( "LocalFtpFilePath" ) ;
				dialog.setLocalFilePath( filePath ) ;
				dialog.setLocalFileName( serverFileNameText.getText() ) ;
				int result = dialog.open();
				// Cancel leaves all four fields and ftpAction unchanged.
				if( result == Dialog.OK ) {
					serverFilePathText.setText( dialog.getServerFilePath() ) ;
					serverFileNameText.setText( dialog.getServerFileName() ) ;
					localFilePathText.setText( dialog.getLocalFilePath() ) ;
					localFileNameText.setText( dialog.getLocalFileName() ) ;
					ftpAction = dialog.getFtpAction() ;
					// Stores the chosen local path so the next FTP dialog opens there.
					PluginInstance.getInstance().putFilePath( "LocalFtpFilePath", dialog.getLocalFilePath() ) ;
				}
			}
		});
		// The label and name text go on the next row of the group's two-column grid, because the
		// path composite took the second column of the first row.
		CLabel serverFileNameLabel = new CLabel( group, SWT.SHADOW_NONE ) ;
	    serverFileNameLabel.setText( NLS_Constants.LABEL_File_Name );
	    serverFileNameText = new Text( group, SWT.BORDER | SWT.SINGLE ) ;
	    serverFileNameText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
	}
	
	private void createLocalFileInfo( Composite composite ){
		Group group = new Group( composite, SWT.SHADOW_IN | SWT.SHADOW_OUT ) ;
		ResourceFactory.applyFont( group, "BASE_TEXT_FONT" ) ;
		group.setText( NLS_Constants.GROUP_Local_File_Info ); //$NON-NLS-1$
		group.setLayout( new GridLayout( 2,false ) ) ;
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		CLabel localFilePathLabel = new CLabel( group, SWT.SHADOW_NONE ) ;
		localFilePathLabel.setText( NLS_Constants.LABEL_File_Path + " " );
		ResourceFactory.applyFont( localFilePathLabel, "BASE_TEXT_FONT" ) ;
		localFilePathText = new Text( group, SWT.BORDER | SWT.SINGLE ) ;
		ResourceFactory.applyFont( localFilePathText, "BASE_TEXT_FONT" ) ;
		localFilePathText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) ) ;
		// Disabled and not editable, so only the FTP dialog result can change this value.
		localFilePathText.setEnabled( false ) ;
		localFilePathText.setEditable( false ) ;
		CLabel localFileNameLabel = new CLabel( group, SWT.SHADOW_NONE ) ;
		localFileNameLabel.setText( NLS_Constants.LABEL_File_Name + " " );
		ResourceFactory.applyFont( localFileNameLabel, "BASE_TEXT_FONT" ) ;
		localFileNameText = new Text( group, SWT.BORDER | SWT.SINGLE ) ;
		ResourceFactory.applyFont( localFileNameText, "BASE_TEXT_FONT" ) ;
		localFileNameText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		localFileNameText.setEnabled( false ) ;
		localFileNameText.setEditable( false ) ;
	}
	
	private void createXmlParseFileInfo( Composite composite ){
		Group xmlParseGroup = new Group( composite, SWT.SHADOW_IN | SWT.SHADOW_OUT ) ;
		ResourceFactory.applyFont( xmlParseGroup, "BASE_TEXT_FONT" ) ;
		xmlParseGroup.setText( NLS_Constants.GROUP_XMLPARSE_Option ); //$NON-NLS-1$
		xmlParseGroup.setLayout( new GridLayout( 2,false ) ) ;
		xmlParseGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		CLabel xmlParseLabel = new CLabel( xmlParseGroup, SWT.SHADOW_NONE ) ;
		xmlParseLabel.setText( "XMLPARSE" );
		ResourceFactory.applyFont( xmlParseLabel, "BASE_TEXT_FONT" ) ;
		useXmlParseCombo = new Combo( xmlParseGroup, SWT.FLAT | SWT.READ_ONLY ) ;
		ResourceFactory.applyFont( useXmlParseCombo, "BASE_TEXT_FONT" ) ;
		useXmlParseCombo.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		// Index 0 is the sentinel and is selected by default, so no XMLPARSE clause is produced
		// until the user picks an option.
		useXmlParseCombo.add( noChoice ) ;
		useXmlParseCombo.add( "STRIP WHITESPACE" ) ;
		useXmlParseCombo.add( "PRESERVE WHITESPACE" ) ;
		useXmlParseCombo.select( 0 ) ;
	}
	
	private void createXmlValidateFileInfo( Composite composite ){
		Group xmlValiDateGroup = new Group( composite, SWT.SHADOW_IN | SWT.SHADOW_OUT ) ;
		ResourceFactory.applyFont( xmlValiDateGroup, "BASE_TEXT_FONT" ) ;
		xmlValiDateGroup.setText( NLS_Constants.GROUP_XMLVALIDATE_Option ); //$NON-NLS-1$
		// Three equal columns put the label, the combo and the value text on one row.
		xmlValiDateGroup.setLayout( new GridLayout( 3,true ) ) ;
		xmlValiDateGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		CLabel xmlValiDateLabel = new CLabel( xmlValiDateGroup, SWT.SHADOW_NONE ) ;
		xmlValiDateLabel.setText( "XMLVALIDATE USING" );
		ResourceFactory.applyFont( xmlValiDateLabel, "BASE_TEXT_FONT" ) ;
		this.useXmlValiDateCombo = new Combo( xmlValiDateGroup, SWT.FLAT | SWT.READ_ONLY ) ;
		ResourceFactory.applyFont( useXmlValiDateCombo, "BASE_TEXT_FONT" ) ;
		useXmlValiDateCombo.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		useXmlValiDateCombo.add( noChoice ) ;
		useXmlValiDateCombo.add( "XDS" ) ;
		useXmlValiDateCombo.add( "SCHEMA" ) ;
		useXmlValiDateCombo.add( "SCHEMALOCATION HINTS" ) ;
		useXmlValiDateCombo.select( 0 ) ;
		// Toggling the text's enabled state is what tells getXmlOptionString whether to append the
		// value. The text is created after this listener, which only runs later.
		useXmlValiDateCombo.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ) {
				super.widgetSelected( e );
				Combo combo = ( Combo )e.getSource() ;
				// the value text is only used with XDS and SCHEMA
				if( !combo.getText().equals( noChoice ) && !combo.getText().equals( "SCHEMALOCATION HINTS" )){
					xmlValiDateText.setEnabled( true ) ;
				}else{
					xmlValiDateText.setEnabled( false );
				}
			}
		});
		xmlValiDateText = new Text( xmlValiDateGroup, SWT.BORDER | SWT.SINGLE ) ;
		ResourceFactory.applyFont( xmlValiDateText, "BASE_TEXT_FONT" ) ;
		xmlValiDateText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) ) ;
		// Starts disabled to match the default sentinel selection.
		xmlValiDateText.setEnabled( false ) ;
	}

	public void applidFilePath( String connectionKey ) {
	}
	
	/**
	 * Returns the same trimmed text as getServerFilePath.
	 */
	public String getFilePath(){
		return serverFilePathText.getText().trim() ;
	}
	
	/**
	 * Returns an empty string unless both the trimmed path and name are non-empty. For example,
	 * path "/home/db2" and name "a.xml" give "XML FROM /home/db2/a.xml ", and the trailing space
	 * lets the caller append the next clause directly.
	 */
	public String getXmlFileString(){
		StringBuffer buffer = new StringBuffer() ;
		if( serverFilePathText.getText().trim().length() > 0 && serverFileNameText.getText().trim().length() > 0 ){
			buffer.append( "XML FROM " ) ;
			String serverFilePath = serverFilePathText.getText().trim() ;
			buffer.append( serverFilePath ) ;
			// A path already ending in "/" such as "/home/db2/" gets no second slash; the guard
			// above rules out an empty path here.
			if( serverFilePath.lastIndexOf("/") != ( serverFilePath.length() - 1 )){
				buffer.append( "/" ) ;
			}
			buffer.append( serverFileNameText.getText().trim() + " " ) ;
		}
		return buffer.toString() ;
	}
	
	/**
	 * Each chosen option adds its keyword, its value and a trailing space. For example, STRIP
	 * WHITESPACE with SCHEMA and text "s1" gives "XMLPARSE STRIP WHITESPACE XMLVALIDATE USING
	 * SCHEMA s1 ".
	 */
	public String getXmlOptionString() {
		StringBuffer buffer = new StringBuffer() ;
		if( useXmlParseCombo.getText() != null && !useXmlParseCombo.getText().equals( noChoice )){
			buffer.append( "XMLPARSE " ) ;
			buffer.append( useXmlParseCombo.getText() + " " ) ;
		}
		if( useXmlValiDateCombo != null && !useXmlValiDateCombo.getText().equals(noChoice )){
			buffer.append( "XMLVALIDATE USING " ) ;
			buffer.append( useXmlValiDateCombo.getText() + " " ) ;
			// The value text is appended untrimmed whenever it is enabled, even when empty, which
			// would leave a bare extra space.
			if( xmlValiDateText.isEnabled() )
				buffer.append( xmlValiDateText.getText() + " " ) ;
		}
		return buffer.toString() ;
	}
	
	/**
	 * These getters trim the widget text, so callers never see surrounding spaces.
	 */
	public String getServerFilePath(){
		return serverFilePathText.getText().trim() ;
	}
	public String getServerFileName(){
		return serverFileNameText.getText().trim() ;
	}
	public String getLocalFilePath(){
		return localFilePathText.getText().trim() ;
	}
	public String getLocalFileName(){
		return localFileNameText.getText().trim() ;
	}
	/**
	 * Null if the FTP dialog was never confirmed with OK.
	 */
	public FTP_Action getFtpAction(){
		return ftpAction ;
	}

}
