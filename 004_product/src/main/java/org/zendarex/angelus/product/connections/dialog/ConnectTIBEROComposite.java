/*
 * Builds the input panel for one kind of database connection (alias, address, port, database,
 * user, password with a save flag, a base colour and an optional SSH tunnel) and moves those
 * values between the widgets, connection-history records and untyped parameter maps. The
 * constructor lays out all widgets once. After that, setSelectConnectionInfo and setValueParamMap
 * fill them, isValidInputValue checks them, and getValueParamMap reads them back. The SSH settings
 * have only a checkbox on screen: the values themselves live in the ssh* fields, are edited
 * through SSHTunnelInfoDialog and travel with the other values in the maps. Static overloads do
 * the same validation and map building straight from a history record, without any widgets.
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoTIBERO;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
 * The Class ConnectTIBEROComposite.
 */
public class ConnectTIBEROComposite extends ConnectInputComposite
{

	/**
	 * Input widgets created by createComposite during construction; every public method
	 * dereferences them directly.
	 */
	private Text           txtAlias        = null ;
	private Text           txtAddress    = null ;
	private Text           txtPort         = null ;
	private Text           txtDatabase    = null ;
	private Text           txtUser        = null ;
	private Text           txtPassword    = null ;
	private Button         btSavePassword = null ;
	private TableCombo     tcColor        = null ;

	/**
	 * Preset values that createComposite copies into the widgets when they are non-null (or, for
	 * port, positive); each preset that is set also moves the initial focus one field further down
	 * the form.
	 */
	private String			connectAlias   = null ;
	private String			IPAddress         = null ;
	private int            port            = 0     ;
	private String         dbName          = null ;
	private String         dbUser          = null ;
	private String         dbPassword      = null ;
	private boolean        savePassword    = false;

	private Label          lblPort         = null ;	
	private Label          lblIPAddress         = null ;	
	private Label          lblDatabase     = null ;
	
	/**
	 * SSH tunnel settings kept outside the widgets: only the checkbox btSSH is on screen, while
	 * address, port, user, password and key are set by the SSH dialog, setSelectConnectionInfo or
	 * setValueParamMap and are written out by getValueParamMap; sshPort starts at 22, the same
	 * value clearAllField restores.
	 */
	private Link			lnkSSH			= null ;
	private Button 			btSSH			= null ;
	private String			sshAddress		= null ;
    private int 			sshPort 		= 22;
    private String			sshUser 		= null ;
    private String			sshPassword 	= null ;
    private String			sshPrivateKey	= null;

	/**
	 * The superclass is built first and then every child widget is created, so the instance is
	 * fully usable as soon as the constructor returns.
	 */
	public ConnectTIBEROComposite(Composite parent, int style)
	{
		super(parent, style);
		createComposite();
	}

	/**
	 * Create the composite.
	 */
	private void createComposite()
	{
		// Three columns: each row is a label in the first column and an input spanning the other
		// two, except the password row, where the save-password checkbox takes the third column.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop    = 5;
		gridLayout.marginBottom = 5;
		setLayout(gridLayout);
		
		// One shared focus listener is attached to every text box and checkbox below.
		TextFocusListener focusListener   = new TextFocusListener();
		VerifyListener    numericVerityListener = new NumericVerifyListener();
		//double quotation prohibits.
		VerifyListener    quotVerifiyListener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e)
			{
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		};

		
		Label label = null;

		GridData layoutData = new GridData();
		
		//Connection name
		label = new Label(this, SWT.RIGHT);
		label.setText(NLS_Constants.LABEL_CONNECTIONNAME + " ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		txtAlias  = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ResourceFactory.applyFont(txtAlias, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint      = 100;
		layoutData.horizontalSpan = 2;
		txtAlias.setLayoutData(layoutData);
		// Alias is limited to 30 characters; isValidInputValue later requires it to be non-blank
		// after trimming.
		txtAlias.setTextLimit(30);
		txtAlias.setToolTipText(NLS_Constants.LABEL_CONNECTIONNAME);
		txtAlias.addFocusListener(focusListener);
		txtAlias.setFocus();
		if (connectAlias != null) {
			txtAlias.setText(connectAlias);
		}
		
		//if database name is empty, the connection name will be set as database name
		txtAlias.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e)
			{
				super.focusLost(e);
				if (txtDatabase != null && txtDatabase.getText().length() == 0) {
					txtDatabase.setText(txtAlias.getText());
				}
			}
			
		});
		txtAlias.addVerifyListener(quotVerifiyListener);
		
		//IP Address
		lblIPAddress = new Label(this, SWT.RIGHT);
		lblIPAddress.setText(NLS_Constants.CONNECTION_IP_ADDRESS+ " ");
		layoutData = new GridData();
		lblIPAddress.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblIPAddress, "BASE_TEXT_FONT");

		txtAddress  = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan    = 2;
		layoutData.widthHint         = 92;
		txtAddress.setLayoutData(layoutData);
		txtAddress.setToolTipText(NLS_Constants.CONNECTION_IP_ADDRESS);
		txtAddress.addFocusListener(focusListener);
		txtAddress.addVerifyListener(quotVerifiyListener);
		
		// Focus chain: each preset that exists moves focus to the next field, so the last preset
		// that is set decides where the cursor starts.
		if(connectAlias != null){
			txtAddress.setFocus();
		}
		if(IPAddress != null){
			txtAddress.setText(IPAddress);
		}

		lblPort = new Label(this, SWT.RIGHT);
		lblPort.setText(NLS_Constants.LABEL_PORT+ " ");
		layoutData = new GridData();
		lblPort.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblPort, "BASE_TEXT_FONT");

		txtPort  = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint      = 35;
		layoutData.horizontalSpan = 2;
		txtPort.setLayoutData(layoutData);
		// The port accepts at most six characters and passes through NumericVerifyListener; only a
		// non-empty value that StringUtils.isNumeric accepts passes isValidInputValue.
		txtPort.setTextLimit(6);
		txtPort.setToolTipText(NLS_Constants.LABEL_PORT);
		txtPort.addFocusListener(focusListener);
		txtPort.addVerifyListener(numericVerityListener);
		
		if (IPAddress != null) {
			txtPort.setFocus();
		}
		
		// A port of 0 counts as unset and leaves the box empty.
		if (port > 0) {
			txtPort.setText(String.valueOf(port));
		}
		
		lblDatabase = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		lblDatabase.setLayoutData(layoutData);
		lblDatabase.setText(NLS_Constants.LABEL_DATABASE +  " ");
		ResourceFactory.applyFont(lblDatabase, "BASE_TEXT_FONT");
		
		txtDatabase  = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ResourceFactory.applyFont(txtDatabase, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint      = 100;
		txtDatabase.setLayoutData(layoutData);
		txtDatabase.setTextLimit(128);
		txtDatabase.setToolTipText(NLS_Constants.LABEL_DATABASE);
		txtDatabase.addFocusListener(focusListener);
		txtDatabase.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		});
		
		if (port > 0) {
			txtDatabase.setFocus();
		}
		
		if (dbName != null) {
			txtDatabase.setText(dbName);
		}
		
		label = new Label(this, SWT.RIGHT);
		label.setText(NLS_Constants.LABEL_USER +  " ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		txtUser  = new Text(this, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint      = 100;
		layoutData.horizontalSpan = 2;
		txtUser.setLayoutData(layoutData);
		txtUser.setTextLimit(64);
		txtUser.setToolTipText(NLS_Constants.LABEL_USER);
		txtUser.addFocusListener(focusListener);
		txtUser.addVerifyListener(quotVerifiyListener);
		
		if (dbName != null) {
			txtUser.setFocus();
		}

		if (dbUser != null) {
			txtUser.setText(dbUser);
		}
		
		label = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.CONNECTION_Password +  " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// The password box masks input with asterisks and has no quote filter; isValidInputValue
		// and getValueParamMap read it trimmed, and isCanConnect reads it untrimmed.
		txtPassword  = new Text(this, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 80;
		txtPassword.setLayoutData(layoutData);
		txtPassword.setEchoChar('*');
		txtPassword.setTextLimit(26);
		txtPassword.setToolTipText(NLS_Constants.CONNECTION_Password);
		txtPassword.addFocusListener(focusListener);
		
		if (dbUser != null) {
			txtPassword.setFocus();
		}
		if (dbPassword != null) {
			txtPassword.setText(dbPassword);
		}
		
		btSavePassword = new Button(this, SWT.CHECK);
		btSavePassword.setToolTipText(NLS_Constants.LABEL_SAVE_PASSWORD);
		layoutData = new GridData();
		ResourceFactory.applyFont(btSavePassword, "BASE_TEXT_FONT");
		btSavePassword.setLayoutData(layoutData);
		btSavePassword.addFocusListener(focusListener);
		// The initial state comes from the savePassword field, which is false unless it was set
		// before this point.
		btSavePassword.setSelection(savePassword);
		
		/********************* add color combo *********************/
		label = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.CONNECTION_Base_Color);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		tcColor = new TableCombo(this, SWT.READ_ONLY | SWT.BORDER);
		tcColor.setEditable(false);
		tcColor.setBackground(tcColor.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint      = 106;
		layoutData.horizontalSpan = 2;
		tcColor.setLayoutData(layoutData);
		// The colour table is filled and index 0 is selected before the listener below is
		// attached, so this initial selection does not pass through that listener.
		loadColorComboData(tcColor.getTable());
		setSelectionColorCombo(tcColor, 0);
		tcColor.setToolTipText(NLS_Constants.TOOLTIP_Base_Color);
		tcColor.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				// The source is the combo itself, so the index read here is the row the user just
				// picked.
				TableCombo tc = (TableCombo)e.getSource();
				setSelectionColorCombo(tc, tc.getSelectionIndex());
			}
			
		});
		
		// -- Add SSH Option
		// -- Using SSH
        this.lnkSSH = new Link(this,  SWT.RIGHT);
        lnkSSH.setText("<A>" + NLS_Constants.CONNECTION_Using_SSH + "</A>");
        lnkSSH.setToolTipText( "SSH Setup");
		ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");
		lnkSSH.setEnabled(true);
		// The link only opens the SSH dialog for editing and its result is not used here: OK
		// stores the new settings but leaves the checkbox as it was, and Cancel changes nothing.
		lnkSSH.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDialogSSHConfig(btSSH.getSelection());
				super.widgetSelected(e);
			}
		});
		
        this.btSSH  = new Button(this, SWT.CHECK);
        this.btSSH.setToolTipText("SSH Tunneling");
        layoutData = new GridData();
        layoutData.horizontalSpan = 2;
		ResourceFactory.applyFont(this.btSSH, "BASE_TEXT_FONT");
		this.btSSH.setLayoutData(layoutData);
		this.btSSH.setSelection(false);
		this.btSSH.addFocusListener(focusListener);
		ResourceFactory.applyFont(this.btSSH, "BASE_TEXT_FONT");

        // Reacts on mouse-up and reads the selection at that moment. When the box reads as
        // checked, the dialog opens and cancelling it unchecks the box again, so the box stays
        // checked only after the user confirms settings. When it reads as unchecked, the stored
        // ssh* values are kept and only the selection is set to false.
        this.btSSH.addMouseListener(new MouseAdapter(){
        	@Override
        	public void mouseUp(MouseEvent e) {
        		super.mouseUp(e);
        		boolean isChecked = btSSH.getSelection(); 
        		
        		if(isChecked)
        		{
        			// -- open dialog to setup ssh
        			isChecked = openDialogSSHConfig(btSSH.getSelection());
        			if(!isChecked) btSSH.setSelection(false);
        		}
        		
        		checkButtonSSH(isChecked);

        	}//mouseUp
        });

	}
	
	/**
	 * <pre>
	 * Clear text box
	 * </pre>
	 */
	public void clearAllField()
	{
		// Resets every widget and the SSH fields to their starting values (empty text, unchecked
		// boxes, colour index 0, SSH port 22) and puts focus back on the alias for a fresh entry.
		txtAlias.setText("");
		txtAddress.setText("");
		txtPort.setText("");
		txtDatabase.setText("");
		txtUser.setText("");
		txtPassword.setText("");
		btSavePassword.setSelection(false);
		setSelectionColorCombo(tcColor, 0);
		
		this.btSSH.setSelection(false);
		this.sshAddress = null; 
		this.sshPort = 22;
		this.sshUser = null; 
		this.sshPassword = null; 
		this.sshPrivateKey = null;
		
		txtAlias.setFocus();
	}
	
	private void checkButtonSSH(boolean isChecked)
	{
		// Single place that sets the SSH checkbox from the mouse handler's final decision.
		this.btSSH.setSelection(isChecked);
	}
	
	private boolean openDialogSSHConfig(boolean isChecked)
	{
		boolean rtn = false;

		// Prefills the dialog only with non-empty stored strings and a positive port, so unset
		// values are left as the dialog starts them.
		SSHTunnelInfoDialog dialog = new SSHTunnelInfoDialog(getShell());
		if(this.sshAddress != null && this.sshAddress.length() > 0)		dialog.setAddress(this.sshAddress);
		if(this.sshPort > 0) 											dialog.setPort(this.sshPort);
		if(this.sshUser != null && this.sshUser.length() > 0) 			dialog.setUser(this.sshUser);
		if(this.sshPassword != null && this.sshPassword.length() > 0) 	dialog.setPassword(this.sshPassword);
		if(this.sshPrivateKey != null && this.sshPrivateKey.length() > 0)dialog.setPrivateKey(this.sshPrivateKey);
		
		// On OK all five values are copied back, replacing the stored ones even when the dialog
		// returns them empty, and true is returned; on Cancel the stored values stay and false is
		// returned.
		if(dialog.open() == Window.OK)
		{
			this.sshAddress     = dialog.getAddress();
			this.sshPort        = dialog.getPort();
			this.sshUser        = dialog.getUser();
			this.sshPassword    = dialog.getPassword();
			this.sshPrivateKey  = dialog.getPrivateKey();
			rtn = true;
		}

		return rtn;
	}
	
	@Override
	public void setSelectConnectionInfo(ConnectionHistory connHistoryInfo)
	{
		// Loads a history record straight into the widgets; the port is shown as decimal text, so
		// 5000 becomes "5000".
		txtAlias.setText(connHistoryInfo.getAlias());
		txtAddress.setText(connHistoryInfo.getAddress());
		txtPort.setText(String.valueOf(connHistoryInfo.getPort()));
		txtDatabase.setText(connHistoryInfo.getDatabase());
		txtUser.setText(connHistoryInfo.getUser());

		// A stored password is shown only when the record says it was saved; otherwise the box is
		// cleared so a password left from the previous selection does not remain.
		if (connHistoryInfo.getSavePassword() == true) {
			btSavePassword.setSelection(true);
			txtPassword.setText(connHistoryInfo.getPassword());
		} else {
			btSavePassword.setSelection(false);
			txtPassword.setText("");
		}
		setSelectionColorCombo(tcColor, connHistoryInfo.getColorIndex());
		
		// SSH values are assigned straight from the record, without the empty-string and port-22
		// fallbacks that setValueParamMap applies.
		this.btSSH.setSelection(connHistoryInfo.isSSH());
		this.sshAddress = connHistoryInfo.getSSHaddress();
		this.sshPort = connHistoryInfo.getSSHport();
		this.sshUser = connHistoryInfo.getSSHuser();
		this.sshPassword = connHistoryInfo.getSSHpassword();
		this.sshPrivateKey = connHistoryInfo.getSSHPrivateKey();
	}
	
	/**
	 * <pre>
	 * Checks that the password text box is not blank; if it is blank, it gets the focus.
	 * </pre>
	 * @return
	 * 		true if password text box is not blank, or false blank
	 */
	public boolean isCanConnect()
	{
		boolean rtn = true;
		// Only the untrimmed length is checked here, so a password made only of spaces counts as
		// present, whereas isValidInputValue trims it first.
		if (txtPassword.getText().length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		}
		
		return rtn;
	}

	@Override
	public boolean isValidInputValue()
	{
		// Checks the fields from top to bottom and stops at the first empty or invalid one, moving
		// focus there; for example, a filled alias with a blank address focuses the address and
		// returns false without checking the port or any later field.
		boolean rtn = true;
		String  strAlias    = txtAlias.getText().trim() ;
		String  strAddress    = txtAddress.getText().trim() ;
		String  strPort     = txtPort.getText().trim() ;
		String  strDatabase = txtDatabase.getText().trim() ;
		String  strUser     = txtUser.getText().trim() ;
		boolean savePassword          = btSavePassword.getSelection();
		String  strpassword = txtPassword.getText().trim();

		if (strAlias.length() <= 0) {
			txtAlias.setFocus();
			rtn = false;
		} else if (strAddress.length() <= 0) {
			txtAddress.setFocus();
			rtn = false;
		} else if ((strPort.length() <= 0) || (!StringUtils.isNumeric(strPort))) {
			txtPort.setFocus();
			rtn = false;
		} else if (strDatabase.length() <= 0) {
			txtDatabase.setFocus();
			rtn = false;
		} else if (strUser.length() <= 0) {
			txtUser.setFocus();
			rtn = false;
		} else if (savePassword == true && strpassword.length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		}
		//check address.
		if(rtn == true) {
			String ipAddress = strAddress;
	        if(!strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+")) {
	            try{
	                ipAddress = InetAddress.getByName(strAddress).getHostAddress();
	            }catch (UnknownHostException e) {
	            	MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_0);
	            	txtAddress.setFocus();
	            	rtn = false;
	            }
	        }
	        
	        // The resolved address is used only for this license check, while getValueParamMap
	        // still returns the text the user typed; the check is skipped when the lookup has
	        // already failed.
	        LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
	        if(rtn == true && !licenseInfo.isCanAccessIP(ipAddress)) {
	        	MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_1);
	        	txtAddress.setFocus();
	        	rtn = false;
	        }
		}
		
		
		return rtn;
	}
	
	/**
	 * <pre>
	 * Check if connection information is suitable to connect server. 
	 * </pre>
	 * @param connHistory
	 * @return
	 * 		If suitable to connect return true, else return false.
	 */
	public static boolean isValidInputValue(ConnectionHistory connHistory)
	{
		// Works on the record alone without touching widgets: null or any other ConnectionHistory
		// type yields false. Unlike the instance check, it always requires a password and does not
		// look at the address.
		boolean rtn = false;
		
		if (connHistory instanceof ConnectionHistoryInfoTIBERO) {
			rtn = true;
			ConnectionHistoryInfoTIBERO  connHistoryInfo = (ConnectionHistoryInfoTIBERO)connHistory;
			
			String  strAlias      = connHistoryInfo.getAlias() ;
			// The port is turned into text so the same emptiness and numeric test as the form can
			// be applied.
			String  strPort         = String.valueOf(connHistoryInfo.getPort()) ;
			String  strDatabase = connHistoryInfo.getDatabase() ;
			String  strUser      = connHistoryInfo.getUser() ;
			String  strpassword     = connHistoryInfo.getPassword();

			if (strAlias.length() <= 0) {
				rtn = false;
			} else if ((strPort.length() <= 0) || (!StringUtils.isNumeric(strPort))) {
				rtn = false;
			} else if (strDatabase.length() <= 0) {
				rtn = false;
			} else if (strUser.length() <= 0) {
				rtn = false;
			} else if (strpassword.length() <= 0) {
				rtn = false;
			}
		}
		
		return rtn;
	}

	@Override
	public HashMap getValueParamMap()
	{
		// Raw HashMap keyed by the inherited PARAMKEY_* constants: the port goes in as trimmed
		// text, while the SSH port and colour index go in as ints.
		HashMap paramMap = new HashMap();
		
		String  strAlias      = txtAlias.getText().trim() ;
		String  strAddress       = txtAddress.getText().trim() ;
		String  strPort         = txtPort.getText().trim();
		String  strDatabase = txtDatabase.getText().trim() ;
		String  strUser      = txtUser.getText().trim() ;
		boolean isSavePassword      = btSavePassword.getSelection();
		String  strPassword     = txtPassword.getText().trim() ;
		int     colorIndex     = tcColor.getSelectionIndex();
		
		// Any exception while filling the map is swallowed, so the caller may get a partly filled
		// map rather than an error.
		try {
			// Maps built here and by the static overload carry the same fixed kind value 8.
			paramMap.put(PARAMKEY_KINDOFDB        , 8);
			paramMap.put(PARAMKEY_ALIAS           , Utils.getStringValue(strAlias, ""));
			paramMap.put(PARAMKEY_ADDRESS            , Utils.getStringValue(strAddress, ""));
			paramMap.put(PARAMKEY_PORT            , Utils.getStringValue(strPort, ""));
			paramMap.put(PARAMKEY_DATABASE        , Utils.getStringValue(strDatabase, ""));
			paramMap.put(PARAMKEY_USER            , Utils.getStringValue(strUser, ""));
			paramMap.put(PARAMKEY_PASSWORD        , Utils.getStringValue(strPassword, ""));
			paramMap.put(PARAMKEY_ISSAVEPASSWORD  , isSavePassword);
			paramMap.put(PARAMKEY_COLORINDEX      , colorIndex);
			// SSH values come from the fields rather than widgets; null fields pass through
			// Utils.getStringValue with an empty default.
			boolean isSSH = this.btSSH.getSelection();
			paramMap.put(PARAMKEY_ISSSH           , isSSH);
			paramMap.put(PARAMKEY_SSHADDRESS      , Utils.getStringValue(sshAddress, ""));
			paramMap.put(PARAMKEY_SSHPORT         , sshPort);
			paramMap.put(PARAMKEY_SSHUSER         , Utils.getStringValue(sshUser, ""));
			paramMap.put(PARAMKEY_SSHPASSWORD     , Utils.getStringValue(sshPassword, ""));
			paramMap.put(PARAMKEY_SSHPRIVATEKEY   , Utils.getStringValue(sshPrivateKey, ""));
			
		} catch (Exception ignore) {
			;
		}
		
		return paramMap;
	}

	@Override
	public void setValueParamMap(HashMap paramMap)
	{
		// A null map is ignored. Text widgets change only when their key is present and keep their
		// current text otherwise, whereas the SSH checkbox and fields below are always
		// overwritten, falling back to unchecked, empty strings and port 22 when keys are missing.
		if (paramMap != null) {
			try {
				if (paramMap.containsKey(PARAMKEY_ALIAS)) {
					txtAlias.setText((String)paramMap.get(PARAMKEY_ALIAS));
				}
				if (paramMap.containsKey(PARAMKEY_ADDRESS)) {
					txtAddress.setText((String)paramMap.get(PARAMKEY_ADDRESS));
				}
				if (paramMap.containsKey(PARAMKEY_PORT)) {
					// The port may arrive as a Number or as text, and either way ends up as text
					// in txtPort; a null value leaves the box untouched.
					Object value = paramMap.get(PARAMKEY_PORT);
					if (value != null) {
						String text = null;
						if (value instanceof Number) {
							text = String.valueOf((Integer)value);
						} else {
							text = (String)value;
						}
						txtPort.setText(text);
					}
				}
				if (paramMap.containsKey(PARAMKEY_DATABASE)) {
					txtDatabase.setText((String)paramMap.get(PARAMKEY_DATABASE));
				}
				if (paramMap.containsKey(PARAMKEY_USER)) {
					txtUser.setText((String)paramMap.get(PARAMKEY_USER));
				}
				if (paramMap.containsKey(PARAMKEY_PASSWORD)) {
					txtPassword.setText((String)paramMap.get(PARAMKEY_PASSWORD));
				}
				if (paramMap.containsKey(PARAMKEY_ISSAVEPASSWORD)) {
					btSavePassword.setSelection((Boolean)Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false));
				}
				
				this.btSSH.setSelection(Utils.getBooleanValue(paramMap.get(PARAMKEY_ISSSH), false));
				this.sshAddress = Utils.getStringValue(paramMap.get(PARAMKEY_SSHADDRESS), "");
				this.sshPort = Utils.getIntValue(paramMap.get(PARAMKEY_SSHPORT), 22);
				this.sshUser = Utils.getStringValue(paramMap.get(PARAMKEY_SSHUSER), "");
				this.sshPassword = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPASSWORD), "");
				this.sshPrivateKey = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPRIVATEKEY), "");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the same key set as the instance method from a history record, without widgets, and
	 * returns null for null or a record of another type. Values are stored as the record returns
	 * them, without trimming or empty-string fallbacks; the port is stored as text to match the
	 * instance form that setValueParamMap reads.
	 */
	public static HashMap getValueParamMap(ConnectionHistory info)
	{
		HashMap paramMap = null;
		
		if (info != null && info instanceof ConnectionHistoryInfoTIBERO) {
			ConnectionHistoryInfoTIBERO connHistInfo = (ConnectionHistoryInfoTIBERO)info;
			paramMap = new HashMap();
			paramMap.put(PARAMKEY_KINDOFDB        , 8);
			paramMap.put(PARAMKEY_ALIAS           , connHistInfo.getAlias());
			paramMap.put(PARAMKEY_ADDRESS            , connHistInfo.getAddress());
			paramMap.put(PARAMKEY_PORT            , String.valueOf(connHistInfo.getPort()));
			paramMap.put(PARAMKEY_DATABASE        , connHistInfo.getDatabase());
			paramMap.put(PARAMKEY_USER            , connHistInfo.getUser());
			paramMap.put(PARAMKEY_PASSWORD        , connHistInfo.getPassword());
			paramMap.put(PARAMKEY_ISSAVEPASSWORD  , connHistInfo.getSavePassword());
			paramMap.put(PARAMKEY_COLORINDEX      , connHistInfo.getColorIndex());
			paramMap.put(PARAMKEY_ISSSH 			, connHistInfo.isSSH());
			paramMap.put(PARAMKEY_SSHADDRESS 		, connHistInfo.getSSHaddress());
			paramMap.put(PARAMKEY_SSHPORT 			, connHistInfo.getSSHport());
			paramMap.put(PARAMKEY_SSHUSER 			, connHistInfo.getSSHuser());
			paramMap.put(PARAMKEY_SSHPASSWORD 		, connHistInfo.getSSHpassword());
			paramMap.put(PARAMKEY_SSHPRIVATEKEY 	, connHistInfo.getSSHPrivateKey());
		}
		
		return paramMap;
	}
}
