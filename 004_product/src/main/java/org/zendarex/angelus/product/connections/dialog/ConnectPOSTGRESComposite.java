/*
 * Builds an SWT form for a PostgreSQL connection (name, address, port, database, user, password,
 * save-password flag, color and SSH tunnel) and moves its values to and from ConnectionHistory
 * records and parameter maps. The constructor lays out the widgets once. Afterwards
 * setSelectConnectionInfo or setValueParamMap fill them, isValidInputValue checks them, and
 * getValueParamMap reads them back out. The SSH settings live in five fields rather than in
 * widgets: they are edited only through SSHTunnelInfoDialog, opened from the link or the checkbox,
 * and they are carried along with the other values by each load, clear and export method. Two
 * static methods do the same validation and map conversion directly on a stored record, without
 * any widgets.
 */
package org.zendarex.angelus.product.connections.dialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.listener.NumericVerifyListener;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * POSTGRES comosite
 */
public class ConnectPOSTGRESComposite extends ConnectInputComposite {

	/**
	 * Input widgets. All are created in createComposite, so each method below assumes the
	 * constructor has finished.
	 */
	private Text txtAlias; 
	private Text txtAddress;
	private Text txtPort; 
	private Text txtDatabase; 
	private Text txtUser; 
	private Text txtPassword; 
	private Button btSavePassword;
	private TableCombo tcColor;

	/**
	 * Prefill values read by createComposite: a non-null or positive value is written into its
	 * widget and moves the initial focus on to the next field.
	 */
	private String connectAlias = null;	
	private String IPAddress = null;	
	private int port = 0;	
	private String dbName = null;	
	private String dbUser = null;	
	private String dbPassword = null;	
	private boolean savePassword = false;	
	
	private Label lblPort = null;
	private Label lblIPAddress = null;
	private Label lblDatabase = null;
	
	/**
	 * The link opens the SSH dialog on demand; the checkbox records whether a tunnel is used.
	 */
	private Link lnkSSH = null;
	private Button btSSH;
	
	/**
	 * Current SSH tunnel settings, kept outside any widget. 22 is the standard SSH port;
	 * clearAllField restores it and setValueParamMap uses it as the fallback.
	 */
	private String sshAddress = null;
	private int sshPort = 22;
	private String sshUser = null;
	private String sshPassword = null;
	private String sshPrivateKey = null;
	
	
	/**
	* Constructer 
	* @param parent
	* @param style
	*/
	public ConnectPOSTGRESComposite(Composite parent, int style) {
		// The layout is built right after the parent constructor, so every widget exists once
		// construction returns.
		super(parent, style);
		createComposite();
	}
	
	 private void createComposite() {
		 // Three columns: each row is a label followed by a control spanning two cells, except the
		 // password row (label, field, save checkbox), so every row fills exactly three cells.
		 GridLayout gridLayout = new GridLayout(3, false);
		 gridLayout.marginTop = 5;
		 gridLayout.marginBottom = 5;
		 gridLayout.marginLeft = 0;
		 gridLayout.marginRight = 0;
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 setLayout(gridLayout);
			  
		 // Shared listeners: focus handling, numeric-only input, and blocking of double quotes
		 ConnectInputComposite.TextFocusListener focusListener = new TextFocusListener();
		 VerifyListener numericVerityListener = new NumericVerifyListener(); 
		 // Only an insertion that is exactly one double quote is rejected; pasted text holding a
		 // quote among other characters still passes.
		 VerifyListener quotVerifiyListener = new VerifyListener() {
			 public void verifyText(VerifyEvent e) {
				 if ( e.text.equals("\"") ) {
					 e.doit = false;
				 }
			 }
		 };		  
		  
		 GridData layoutData = new GridData();
		 Label label = null;
		  
		 // Connection Name label
		 label = new Label(this, SWT.RIGHT );
		 label.setText ( NLS_Constants.LABEL_CONNECTIONNAME + " " );
		 layoutData = new GridData();
		 label.setLayoutData ( layoutData );		  
		 ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		  
		  
		 // Connection Name Input
		 txtAlias = new Text(this, SWT.SINGLE|SWT.BORDER|SWT.LEFT);
	 	 ResourceFactory.applyFont(txtAlias, "BASE_TEXT_FONT");
		 layoutData = new GridData();
		 layoutData.widthHint = 100;
		 layoutData.horizontalSpan = 2;
		 txtAlias.setLayoutData ( layoutData );
		 // Text limits cap the name at 30 characters; the database (128), user (64) and password
		 // (26) limits are set below.
		 txtAlias.setTextLimit(30);
		 txtAlias.setToolTipText( NLS_Constants.LABEL_CONNECTIONNAME );
		 txtAlias.addFocusListener( focusListener );
		 // Focus cascades: each later field calls setFocus when the field before it has a prefill
		 // value, and the last call wins. With alias and address set, for example, focus lands on
		 // the port.
		 txtAlias.setFocus();
		 if ( connectAlias != null ) {
			 txtAlias.setText ( connectAlias );
		 }
		 txtAlias.addVerifyListener(quotVerifiyListener);

		// IP Address Label
		 lblIPAddress = new Label(this, SWT.RIGHT );
		 lblIPAddress.setText ( NLS_Constants.CONNECTION_IP_ADDRESS + " ");
		 layoutData = new GridData();
		 lblIPAddress.setLayoutData ( layoutData );		  
		 ResourceFactory.applyFont(lblIPAddress, "BASE_TEXT_FONT");
		  
		// IP Address Input
		 txtAddress = new Text(this, SWT.SINGLE|SWT.BORDER|SWT.LEFT);
		 ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
		 layoutData = new GridData();
		 layoutData.horizontalSpan = 2;
		 layoutData.widthHint = 92;
		 txtAddress.setLayoutData ( layoutData );		
		 txtAddress.setToolTipText( NLS_Constants.CONNECTION_IP_ADDRESS );
		 txtAddress.addFocusListener( focusListener );
		 txtAddress.addVerifyListener(quotVerifiyListener);
		  
		 if ( connectAlias != null ) {
			 txtAddress.setFocus();
		 }
		 if ( IPAddress != null ) {
			 txtAddress.setText ( IPAddress );
		 }

		// Port Label
		 lblPort = new Label(this, SWT.RIGHT );
		 lblPort.setText ( NLS_Constants.LABEL_PORT + " "  );
		 layoutData = new GridData();
		 lblPort.setLayoutData ( layoutData );		  
		 ResourceFactory.applyFont(lblPort, "BASE_TEXT_FONT");			
		  
		 // Port Input   
		 txtPort = new Text(this, SWT.SINGLE|SWT.BORDER|SWT.RIGHT);
		 ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");
	 	 layoutData = new GridData();
		 layoutData.widthHint = 35;
		 layoutData.horizontalSpan = 2;
		 txtPort.setLayoutData ( layoutData );
		 // The numeric listener filters what can be typed and the limit caps the length; the
		 // value's range is not checked in this class.
		 txtPort.setTextLimit(6);
		 txtPort.setToolTipText( NLS_Constants.LABEL_PORT );
		 txtPort.addFocusListener( focusListener );
		 txtPort.addVerifyListener(numericVerityListener);
		  
		 if ( IPAddress != null ) {
			 txtPort.setFocus();
		 }
		 if ( port > 0 ) {
			 txtPort.setText ( String.valueOf(port) );
		 }
		  
		 // Database Name Alias label
		 lblDatabase = new Label(this, SWT.LEFT );
		 layoutData = new GridData();
		 lblDatabase.setLayoutData ( layoutData );
		 lblDatabase.setText ( NLS_Constants.LABEL_DATABASE + " " );
		 ResourceFactory.applyFont(lblDatabase, "BASE_TEXT_FONT");
		  
		 // Database Name Input
		 txtDatabase = new Text(this, SWT.SINGLE|SWT.BORDER|SWT.LEFT);
		 ResourceFactory.applyFont(txtDatabase, "BASE_TEXT_FONT");
		 layoutData = new GridData();
		 layoutData.horizontalSpan = 2;
		 layoutData.widthHint = 100;
		 txtDatabase.setLayoutData ( layoutData );
		 txtDatabase.setTextLimit(128);
		 txtDatabase.setToolTipText ( NLS_Constants.LABEL_DATABASE );
		 txtDatabase.addFocusListener( focusListener );
		 // Same rule as the shared quote listener, attached here as its own instance.
		 txtDatabase.addVerifyListener( new VerifyListener() {
			 public void verifyText(VerifyEvent e) {
				 if ( e.text.equals("\"") ) {
					 e.doit = false;
				 }
			 }
		 });
		  
		 if ( port > 0 ) {
			 txtDatabase.setFocus();
		 }
		 if ( dbName != null ) {
			 txtDatabase.setText ( dbName );
		 }

		 // User Label
		 label = new Label(this, SWT.RIGHT );
		 label.setText ( NLS_Constants.LABEL_USER + " " );
		 layoutData = new GridData();
		 label.setLayoutData ( layoutData );
		 ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		  
		  
		 // User Input
		 txtUser = new Text(this, SWT.SINGLE|SWT.BORDER);
		 ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
		 layoutData = new GridData();
		 layoutData.widthHint = 100;
		 layoutData.horizontalSpan = 2;
		 txtUser.setLayoutData ( layoutData );
		 txtUser.setTextLimit(64);
		 txtUser.setToolTipText ( NLS_Constants.LABEL_USER );
		 txtUser.addFocusListener( focusListener );
		 txtUser.addVerifyListener(quotVerifiyListener);
		  
		 if ( dbName != null ) {
			 txtUser.setFocus();
		 }
		 if ( dbUser != null ) {
			 txtUser.setText ( dbUser );
		 }

		 // Password Label
		 label = new Label(this, SWT.LEFT );
		 layoutData = new GridData();
		 label.setLayoutData ( layoutData );
		 label.setText ( NLS_Constants.CONNECTION_Password + " " );
		 ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		  
		  
		 // Password Input
		 txtPassword = new Text(this, SWT.SINGLE|SWT.BORDER);
		 ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
		 layoutData = new GridData();
		 layoutData.widthHint = 80;
		 txtPassword.setLayoutData ( layoutData );
		 // Every character is echoed as '*'. No quote filter is attached, so any character may be
		 // typed.
		 txtPassword.setEchoChar('*');
		 txtPassword.setTextLimit(26);
		 txtPassword.setToolTipText ( NLS_Constants.CONNECTION_Password );
		 txtPassword.addFocusListener( focusListener );
		  
		 if ( dbUser != null ) {
			 txtPassword.setFocus();
		 }
		 if ( dbPassword != null ) {
			 txtPassword.setText ( dbPassword );
		 }
		 
		// Save Password Checkbox
		btSavePassword = new Button(this, SWT.CHECK);
		btSavePassword.setToolTipText( NLS_Constants.LABEL_SAVE_PASSWORD );
		layoutData = new GridData();
		ResourceFactory.applyFont(btSavePassword, "BASE_TEXT_FONT");		
		btSavePassword.setLayoutData(layoutData);
		btSavePassword.addFocusListener( focusListener );

		// Starts from the savePassword prefill field.
		btSavePassword.setSelection( savePassword );
		  
		 label = new Label(this, SWT.LEFT );
		 layoutData = new GridData();
		 label.setLayoutData ( layoutData );
		 label.setText( NLS_Constants.CONNECTION_Base_Color );
		 ResourceFactory.applyFont(label, "BASE_TEXT_FONT");		
		 
		 // Table Combo
		 tcColor = new TableCombo(this, SWT.BORDER | SWT.READ_ONLY);
		 tcColor.setEditable( false ); 
		 tcColor.setBackground(tcColor.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		 ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
		 layoutData = new GridData();
		 layoutData.widthHint = 106; 
		 layoutData.horizontalSpan = 2;
		 tcColor.setLayoutData ( layoutData );
		 // The table is filled first, then index 0 is selected as the default; clearAllField
		 // resets the combo to the same index.
		 loadColorComboData ( tcColor.getTable() );
		 setSelectionColorCombo(tcColor,0);
		 
		 tcColor.setToolTipText ( NLS_Constants.TOOLTIP_Base_Color );
		 tcColor.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected( SelectionEvent e) {
				super.widgetSelected(e);
				// The newly chosen index goes back through setSelectionColorCombo, the same call
				// used for the initial selection.
				TableCombo tc = (TableCombo)e.getSource();
				setSelectionColorCombo ( tc, tc.getSelectionIndex() ) ;
				}
		 });

		// Link...SSH Dialog
			lnkSSH = new Link(this, SWT.RIGHT);
			// The <A> tags make the whole label text the clickable part of the Link widget.
			lnkSSH.setText( "<A>" + NLS_Constants.CONNECTION_Using_SSH + "</A>" );
			lnkSSH.setToolTipText("SSH Setup");
			ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");
			lnkSSH.setEnabled(true);

			lnkSSH.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected( SelectionEvent e) {
					// The dialog's result is ignored here, so the checkbox keeps its state whether
					// the dialog is confirmed or cancelled, and SSH values can be edited while
					// tunnelling stays off.
					openDialogSSHConfig(btSSH.getSelection());
					super.widgetSelected(e);
				}
			});
			
			// using SSH 
			btSSH = new Button(this, SWT.CHECK);
			btSSH.setToolTipText( "SSH Tunneling" );
			layoutData = new GridData();
			// Spanning two cells after the link's single cell completes the third row.
			layoutData.horizontalSpan = 2;	
			ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");		
			btSSH.setLayoutData(layoutData);
			  
			btSSH.setSelection( false );
			btSSH.addFocusListener( focusListener );
			ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");
			btSSH.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					super.mouseUp(e);
					// If the box reads checked on release, the dialog must be confirmed, and a
					// cancel unchecks it again. Checking by mouse therefore sticks only after the
					// dialog returns OK. Unchecking skips the dialog and keeps the stored SSH
					// values.
					boolean isChecked = btSSH.getSelection();
					if ( isChecked ) 
					{
						isChecked = openDialogSSHConfig(btSSH.getSelection());
						if (!isChecked) btSSH.setSelection(false);
					}
					checkButtonSSH( isChecked );
				}
			} );					 
	 }

	 /**
	  * Returns the form to its empty state, including the SSH values that no widget shows, and
	  * puts focus back on the name field.
	  */
	 public void clearAllField( ) {
		 txtAlias.setText("");
		 txtAddress.setText("");
		 txtPort.setText("");
		 txtDatabase.setText("");
		 txtUser.setText("");
		 txtPassword.setText("");
		 btSavePassword.setSelection ( false );
		 setSelectionColorCombo(tcColor,0);
		 
		 btSSH.setSelection(false);
		 sshAddress = null;
		 sshPort = 22;
		 sshUser = null;
		 sshPassword = null;
		 sshPrivateKey = null;
		 
		 txtAlias.setFocus();
	 } 
	 
	 private void checkButtonSSH (boolean isChecked)
	 {
		 btSSH.setSelection(isChecked);
	 }
	 
	 /**
	  * Opens the SSH tunnel dialog prefilled with the current SSH settings.
	  * @param isChecked
	  * @return true if the dialog was confirmed and the settings were taken over
	  */
	 private boolean openDialogSSHConfig (boolean isChecked)
	 {
		 // Only non-empty strings and a positive port are passed to the dialog; the other setters
		 // are not called.
		 boolean rtn = false;
		 SSHTunnelInfoDialog dialog = new SSHTunnelInfoDialog(getShell());
		 
		if (sshAddress != null && sshAddress.length() > 0) 
		{
			dialog.setAddress (sshAddress);
		}
		if (sshPort > 0) 
		{
			dialog.setPort (sshPort);
		}
		if (sshUser != null && sshUser.length() > 0) 
		{
			dialog.setUser (sshUser);
		}
		if (sshPassword != null && sshPassword.length() > 0) 
		{
			dialog.setPassword (sshPassword);
		}
		if (sshPrivateKey != null && sshPrivateKey.length() > 0) 
		{
			dialog.setPrivateKey (sshPrivateKey);
		}
 		
		// 0 = OK
		if (dialog.open() == Window.OK) {
			 
			 // On OK all five values are copied back, empty ones included, replacing the previous
			 // settings. On cancel nothing changes and false is returned.
			 sshAddress = dialog.getAddress();
			 sshPort = dialog.getPort();
			 sshUser = dialog.getUser();
			 sshPassword = dialog.getPassword();
			 sshPrivateKey = dialog.getPrivateKey();
		 
			 rtn = true;
		 }
		 return rtn;
	 }
	
	@Override
	public void setSelectConnectionInfo(ConnectionHistory connHistoryInfo) {
		// Copies a stored record into the form. The password is shown only when the record was
		// saved with its password; otherwise the field is emptied.
		txtAlias.setText ( connHistoryInfo.getAlias() );
		txtAddress.setText ( connHistoryInfo.getAddress() );
		txtPort.setText ( String.valueOf(connHistoryInfo.getPort()) );
		txtDatabase.setText ( connHistoryInfo.getDatabase() );
		txtUser.setText ( connHistoryInfo.getUser() );

		if ( connHistoryInfo.getSavePassword() ) {
			btSavePassword.setSelection(true);
			txtPassword.setText ( connHistoryInfo.getPassword() );
		} else {
			btSavePassword.setSelection(false);
			txtPassword.setText ( "" );
		}
		setSelectionColorCombo( tcColor, connHistoryInfo.getColorIndex());

		// The SSH values go straight into the fields, so the next opening of the dialog is
		// prefilled with them.
		btSSH.setSelection(connHistoryInfo.isSSH());
		sshAddress = connHistoryInfo.getSSHaddress();
		sshPort = connHistoryInfo.getSSHport();
		sshUser = connHistoryInfo.getSSHuser();
		sshPassword = connHistoryInfo.getSSHpassword();
		sshPrivateKey = connHistoryInfo.getSSHPrivateKey();
		
	}
	
	/**
	 * Only the password is required to connect. Its untrimmed length counts, so a password made of
	 * spaces passes. On failure the field takes focus.
	 */
	public boolean isCanConnect() {
		boolean rtn = true;
		
		// Password가 없으면 Error 발생 
		if (txtPassword.getText().length() <= 0 ) {
			txtPassword.setFocus();
			rtn = false;
		}
		
		return rtn;		
	}
	
	/**
	 * 입력값 검증 
	 * @return
	 */
	@Override
	public boolean isValidInputValue() {
		boolean rtn = true;
		
		// Trimmed values are checked in the order alias, address, port, user, password; the first
		// failure takes focus and ends the chain. The database name is read but never required.
		String strAlias = txtAlias.getText().trim();
		String strAddress = (txtAddress).getText().trim();
		String strPort = (txtPort).getText().trim();
		(txtDatabase).getText().trim();
		String strUser = (txtUser).getText().trim();
		boolean savePassword = btSavePassword.getSelection();
		String strpassword = (txtPassword).getText().trim();
		
	  if ( strAlias.length() <= 0 ) {
		  	txtAlias.setFocus();
			rtn = false;
		} else if ( strAddress.length() <= 0 ) {
			txtAddress.setFocus();
			rtn = false;
		} else if ( strPort.length() <= 0 || !StringUtils.isNumeric(strPort) ) {
			txtPort.setFocus();
			rtn = false;
		} else if ( strUser.length() <= 0 ) {
			txtUser.setFocus();
			rtn = false;
		}
	  else if (savePassword)
		{
			if (strpassword.length()<=0)
			{
				txtPassword.setFocus();
				rtn = false;
			}
		}
		
	if ( rtn ) 
	{
		String ipAddress = strAddress;
		
		// Address를 만족하지 않으면 IP 추출한다 
		if ( !strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+")) 
		{
	        try {
	        	ipAddress = InetAddress.getByName(strAddress).getHostAddress();
	        } catch (UnknownHostException e1) {
	        	MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_0 );
	        	txtAddress.setFocus();
	        	rtn = false;
	        }
		}
		
		// The license check uses the resolved address, so a host name is judged by the IP it
		// resolves to. The rtn test skips the check when resolution has already failed.
		LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();          
		if ( rtn && !licenseInfo.isCanAccessIP(ipAddress) ) {
			// 제한된 IP로 접속할 경우 
			MessageDialog.openWarning(this.getShell(),  NLS_Constants.LABEL_Warning,  NLS_Constants.MESSAGE_ConnectComposite_1 );
			txtAddress.setFocus();
			rtn = false;
		}
	}
		
		return rtn;
	}
	
	/**
	 * 입력값 검증 
	 * @return
	 */
	public static boolean isValidInputValue( ConnectionHistory connHistory ) {
		// Returns false for anything that is not a POSTGRES record. For a POSTGRES record it
		// checks in the form's order but leaves out the address, and it requires the password
		// whether or not it was saved.
		boolean rtn = false;
		
		if ( connHistory instanceof ConnectionHistoryInfoPOSTGRES ) {
			rtn = true;
				
			ConnectionHistoryInfoPOSTGRES connHistoryInfo = (ConnectionHistoryInfoPOSTGRES)connHistory;
			
			String strAlias = connHistoryInfo.getAlias();
			// The port comes from an int, so 5432, for example, becomes the string "5432" before
			// the numeric check.
			String strPort = String.valueOf( connHistoryInfo.getPort());
			connHistoryInfo.getDatabase();
			String strUser = connHistoryInfo.getUser();
			String strpassword = connHistoryInfo.getPassword();		
			
		  if ( strAlias.length() <= 0 ) {
				rtn = false;
			}
			else if ( strPort.length() <= 0 || !StringUtils.isNumeric(strPort) ) {
				rtn = false;
			} else if ( strUser.length() <= 0 ) {
				rtn = false;
			}
		  else if (strpassword.length()<=0)
			{				
				rtn = false;
			}		
		}
		
		return rtn;
	}
	
	/**
	 * Parameter Map으로 값을 추출하여 리턴한다 
	 * @return
	 */	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public HashMap getValueParamMap() {
		// Each text is trimmed and passed through Utils.getStringValue with an empty fallback. The
		// port is kept as a string, while the color index and the SSH port go in as ints.
		HashMap paramMap = new HashMap();
		
		String strAlias = txtAlias.getText().trim();
		String strAddress = (txtAddress).getText().trim();
		String strPort = (txtPort).getText().trim();
		String strDatabase = (txtDatabase).getText().trim();
		String strUser = (txtUser).getText().trim();
		boolean savePassword = btSavePassword.getSelection();
		String strPassword = (txtPassword).getText().trim();	    
	    int colorIndex = tcColor.getSelectionIndex();
	    
	    // If a put throws, the empty catch keeps the entries already added and the partial map is
	    // still returned.
	    try {
		    // 6 = PostgreSQL
		    paramMap.put ( PARAMKEY_KINDOFDB,  6 );
		    paramMap.put ( PARAMKEY_ALIAS, Utils.getStringValue(strAlias,"") );
		    paramMap.put ( PARAMKEY_ADDRESS, Utils.getStringValue(strAddress,"") );

	        paramMap.put ( PARAMKEY_PORT, Utils.getStringValue(strPort,"") );
			paramMap.put ( PARAMKEY_DATABASE, Utils.getStringValue(strDatabase,"") );
			paramMap.put ( PARAMKEY_USER, Utils.getStringValue(strUser,"") );
			paramMap.put ( PARAMKEY_PASSWORD, Utils.getStringValue(strPassword,"") );
			paramMap.put ( PARAMKEY_ISSAVEPASSWORD, savePassword );
				    
		    paramMap.put ( PARAMKEY_COLORINDEX, colorIndex );
		    
			boolean isSSH = btSSH.getSelection();
			paramMap.put (PARAMKEY_ISSSH, isSSH);
			paramMap.put (PARAMKEY_SSHADDRESS, Utils.getStringValue(sshAddress,"") );
			paramMap.put (PARAMKEY_SSHPORT, sshPort);
			paramMap.put (PARAMKEY_SSHUSER, Utils.getStringValue(sshUser,"") );
			paramMap.put (PARAMKEY_SSHPASSWORD, Utils.getStringValue(sshPassword,"") );
			paramMap.put (PARAMKEY_SSHPRIVATEKEY, Utils.getStringValue(sshPrivateKey,"") );
			
	    }
	    catch (Exception e) {
	    }
		
		return paramMap;
	}	
	
	/**
	 * paramter Map 에서 값을 추출하여 설정한다 
	 * @param paramMap
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setValueParamMap( HashMap paramMap ) {
		// 값이 존재하는지 검사하여 존재하면 값을 설정한다 
		try {
			
			  // A null map leaves the form unchanged. Each text widget is set only when its key is
			  // present, so a missing key keeps the current text. No color index is read, so the
			  // combo keeps its selection.
			  if ( paramMap != null ) {
				    if (paramMap.containsKey( PARAMKEY_ALIAS ) ) 
				      txtAlias.setText( (String)paramMap.get( PARAMKEY_ALIAS ) );

				    if (paramMap.containsKey( PARAMKEY_ADDRESS ) )
				      txtAddress.setText( (String)paramMap.get( PARAMKEY_ADDRESS ) );

				    if (paramMap.containsKey( PARAMKEY_PORT ) ) {
					     Object value = paramMap.get( PARAMKEY_PORT );
					     if ( value != null ) {
					       String text = null;
					       // A numeric port is cast to Integer and turned into text; any other
					       // value is cast to String, which matches the string port that both
					       // getValueParamMap methods store.
					       if ( value instanceof Number ) {
					        text = String.valueOf( (Integer)value );
					       } else {
					        text = (String)value;
					       }
					       txtPort.setText( text );
					     }
				    }

				    if (paramMap.containsKey( PARAMKEY_DATABASE ) )
				      txtDatabase.setText( (String)paramMap.get( PARAMKEY_DATABASE ) );

				    if (paramMap.containsKey( PARAMKEY_USER ) ) 
				      txtUser.setText( (String)paramMap.get( PARAMKEY_USER ) );

				    if (paramMap.containsKey( PARAMKEY_PASSWORD ) ) 
				      txtPassword.setText( (String)paramMap.get( PARAMKEY_PASSWORD ) );
				    if (paramMap.containsKey( PARAMKEY_ISSAVEPASSWORD ) ) 
				      btSavePassword.setSelection( (Boolean)Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false) );
				       
					// SSH 
					
				    btSSH.setSelection(Utils.getBooleanValue(paramMap.get (PARAMKEY_ISSSH), false));
					// Unlike the fields above, the SSH checkbox and values are always overwritten:
					// missing keys fall back to unchecked, empty strings and port 22.
					sshAddress = Utils.getStringValue(paramMap.get (PARAMKEY_SSHADDRESS),"");
					sshPort = Utils.getIntValue(paramMap.get (PARAMKEY_SSHPORT), 22);
					sshUser = Utils.getStringValue(paramMap.get (PARAMKEY_SSHUSER),"");
					sshPassword = Utils.getStringValue(paramMap.get (PARAMKEY_SSHPASSWORD),"");
					sshPrivateKey = Utils.getStringValue(paramMap.get (PARAMKEY_SSHPRIVATEKEY),"");
					
			  }      
			
		} catch ( Exception ex ) {
			// An exception, such as a value of the wrong type, is printed and stops the remaining
			// assignments, so earlier widgets keep their new values.
			ex.printStackTrace();
		}
		
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static HashMap getValueParamMap ( ConnectionHistory info) {
		// Returns null for a null or non-POSTGRES record. Otherwise the map carries the same keys
		// as the instance method, so it can feed setValueParamMap.
		HashMap paramMap = null;
		
		if ( info !=null && info instanceof ConnectionHistoryInfoPOSTGRES ) {
			
			ConnectionHistoryInfoPOSTGRES connHistInfo = (ConnectionHistoryInfoPOSTGRES)info;
			
			paramMap = new HashMap();
			// 6 = PostgreSQL
			paramMap.put ( PARAMKEY_KINDOFDB, 6 );
			paramMap.put ( PARAMKEY_ALIAS, connHistInfo.getAlias()  );
			paramMap.put ( PARAMKEY_ADDRESS, connHistInfo.getAddress() );
			// Values are put as stored, without trimming or empty fallbacks; only the port is
			// converted to a string.
			paramMap.put ( PARAMKEY_PORT, String.valueOf(connHistInfo.getPort()) );
			paramMap.put ( PARAMKEY_DATABASE, connHistInfo.getDatabase() );
			paramMap.put ( PARAMKEY_USER, connHistInfo.getUser() );
			paramMap.put ( PARAMKEY_PASSWORD, connHistInfo.getPassword() );
			paramMap.put ( PARAMKEY_ISSAVEPASSWORD, connHistInfo.getSavePassword() ) ;
		    
			paramMap.put ( PARAMKEY_COLORINDEX, connHistInfo.getColorIndex() );
			
			paramMap.put (PARAMKEY_ISSSH, connHistInfo.isSSH());
			paramMap.put (PARAMKEY_SSHADDRESS, connHistInfo.getSSHaddress() );
			paramMap.put (PARAMKEY_SSHPORT, connHistInfo.getSSHport());
			paramMap.put (PARAMKEY_SSHUSER, connHistInfo.getSSHuser() );
			paramMap.put (PARAMKEY_SSHPASSWORD, connHistInfo.getSSHpassword() );
			paramMap.put (PARAMKEY_SSHPRIVATEKEY, connHistInfo.getSSHPrivateKey() );
		}

		return paramMap;
	}	
}
