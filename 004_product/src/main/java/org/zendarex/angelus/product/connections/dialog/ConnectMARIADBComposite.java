/*
 * Builds an SWT form for the settings of a MariaDB connection: alias, address, port, database,
 * user, password, a save-password flag, a color choice and an optional SSH tunnel. The constructor
 * lays out every widget at once, and all other methods assume those widgets exist. Saved values
 * come in through setSelectConnectionInfo or setValueParamMap. isValidInputValue checks the form
 * and getValueParamMap exports it as a key map. SSH settings are not kept in widgets but in plain
 * fields, which the tunnel dialog edits and the map methods read and write. The static overloads
 * do the same checks and export for a stored ConnectionHistory entry instead of the form.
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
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

public class ConnectMARIADBComposite extends ConnectInputComposite{
	
	/**
	 * Input widgets, created only in createComposite, which the constructor runs; every other
	 * instance method calls into them and fails if they are absent.
	 */
	private Text txtAlias;
	private Text txtAddress;
	private Text txtPort;
	private Text txtDatabase;
	private Text txtUser;
	private Text txtPassword;
	private Button btSavePassword;
	private TableCombo tcColor;
	
	// For Edit
	private String connectAlias = null;
	/**
	 * createComposite reads these edit values only while it runs, to prefill fields and decide
	 * which field gets focus; changing them afterwards has no effect on the form.
	 */
	private String IPAddress = null;
	private int port = 0;
	private String dbName = null;
	private String dbUser = null;
	private String dbPassword = null;
	private boolean savePassword = false;
	private Label lblPort = null;
	private Label lblIPAddress = null;
	private Label lblDatabase = null;
	
	// SSH Tunneling
	private Link lnkSSH = null;
	private Button btSSH;
	/**
	 * SSH tunnel settings live only in these fields, never in widgets. openDialogSSHConfig,
	 * setSelectConnectionInfo and setValueParamMap write them, and getValueParamMap exports them.
	 * The port starts at 22, the standard SSH port, and clearAllField resets it to that value.
	 */
	private String sshAddress = null;
	private int sshPort = 22;
	private String sshUser = null;
	private String sshPassword = null;
	private String sshPrivateKey = null;
	
	/** 
	 * @wbp.parser.constructor
	 */
	public ConnectMARIADBComposite(Composite parent, int style) {
		super(parent, style);
	  
		createComposite();
	}
	
	private void createComposite () {
		// The three-column grid puts each row's label in the first column and its input across the
		// other two. The password row fills all three columns with a label, a text box and the
		// save checkbox.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		TextFocusListener focusListener = new TextFocusListener();
		VerifyListener numericVerityListener = new NumericVerifyListener();
		// Shared by the alias, address and user fields; it rejects an insertion whose whole text
		// is a single double quote.
		VerifyListener quotVerifiyListener = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// = 34
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		};

		// Alias
		GridData layoutData = new GridData();
		Label label = null;
		label = new Label(this, SWT.RIGHT);
		label.setText(NLS_Constants.LABEL_CONNECTIONNAME + " ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		txtAlias = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ResourceFactory.applyFont(txtAlias, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 100;
		layoutData.horizontalSpan = 2;
		txtAlias.setLayoutData(layoutData);
		txtAlias.setTextLimit(30);
		txtAlias.setToolTipText(NLS_Constants.LABEL_CONNECTIONNAME);
		txtAlias.addFocusListener(focusListener);
		// Focus moves down the form one field at a time. Each field takes focus only when the edit
		// value of the field before it is set. For example, with connectAlias and IPAddress set
		// but port 0, focus goes alias, address, port, and then stays on port.
		txtAlias.setFocus();
		if(connectAlias != null){
			txtAlias.setText(connectAlias);
		}
		txtAlias.addVerifyListener(quotVerifiyListener);
		
		// IP Address
		lblIPAddress = new Label(this, SWT.RIGHT);
		lblIPAddress.setText(NLS_Constants.CONNECTION_IP_ADDRESS + " ");
		layoutData = new GridData();
		lblIPAddress.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblIPAddress, "BASE_TEXT_FONT");
		
		txtAddress = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 92;
		txtAddress.setLayoutData(layoutData);
		txtAddress.setToolTipText(NLS_Constants.CONNECTION_IP_ADDRESS);
		txtAddress.addFocusListener(focusListener);
		txtAddress.addVerifyListener(quotVerifiyListener);
		if(connectAlias != null) {
			txtAddress.setFocus();
		}
		if(IPAddress != null){
			txtAddress.setText(IPAddress);
		}
    
	    // Port
  		lblPort = new Label(this, SWT.RIGHT);
  		lblPort.setText(NLS_Constants.LABEL_PORT + " ");
  		layoutData = new GridData();
  		lblPort.setLayoutData(layoutData);
  	  ResourceFactory.applyFont(lblPort, "BASE_TEXT_FONT");
    
	    txtPort = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
	    ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");
  		layoutData = new GridData();
  		layoutData.widthHint = 35;
  		layoutData.horizontalSpan = 2;
  		txtPort.setLayoutData(layoutData);
	    // The text limit of six characters, together with the numeric verify listener, keeps port
	    // input to short digit strings; isValidInputValue still checks the value again.
	    txtPort.setTextLimit(6);
	    txtPort.setToolTipText(NLS_Constants.LABEL_PORT);
	    txtPort.addFocusListener(focusListener);
	    txtPort.addVerifyListener(numericVerityListener);
	    if(IPAddress != null) {
	   	  txtPort.setFocus();
	    }
	    // A port of 0, the field default, is taken to mean no edit value, so the field stays
	    // empty.
	    if(port > 0) {
	   	  txtPort.setText(String.valueOf(port));
	    }

		// Database
		lblDatabase = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		lblDatabase.setLayoutData(layoutData);
		lblDatabase.setText(NLS_Constants.LABEL_DATABASE + " ");
		ResourceFactory.applyFont(lblDatabase, "BASE_TEXT_FONT");

		txtDatabase = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ResourceFactory.applyFont(txtDatabase, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 100;
		txtDatabase.setLayoutData(layoutData);
		txtDatabase.setTextLimit(128);
		txtDatabase.setToolTipText(NLS_Constants.LABEL_DATABASE);
		txtDatabase.addFocusListener(focusListener);
		// This field gets its own anonymous listener with the same single-quote rule as
		// quotVerifiyListener.
		txtDatabase.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// = 34
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		});
		if (port > 0) {
			txtDatabase.setFocus();
		}
    if(dbName != null) {
   	  txtDatabase.setText(dbName);
    }

    // User
    label = new Label(this, SWT.RIGHT);
    label.setText(NLS_Constants.LABEL_USER + " ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		txtUser = new Text(this, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 100;
		layoutData.horizontalSpan = 2;
		txtUser.setLayoutData(layoutData);
		txtUser.setTextLimit(64);
		txtUser.setToolTipText(NLS_Constants.LABEL_USER);
		txtUser.addFocusListener(focusListener);
		txtUser.addVerifyListener(quotVerifiyListener);
		if(dbName != null) {
			txtUser.setFocus();
		}
		if(dbUser != null) {
			txtUser.setText(dbUser);
		}
    
    // Password
    label = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.CONNECTION_Password + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		txtPassword = new Text(this, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 80;
		txtPassword.setLayoutData(layoutData);
		// The password is masked and, unlike the other text fields, has no quote filter, so any
		// character can be typed.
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
    btSavePassword.setSelection(savePassword);

    // Color
  	label = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.CONNECTION_Base_Color);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    // Color Setting TableCombo
		
		tcColor = new TableCombo(this, SWT.READ_ONLY | SWT.BORDER);
		tcColor.setEditable(false);
		tcColor.setBackground(tcColor.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 106;
		layoutData.horizontalSpan = 2;
		tcColor.setLayoutData(layoutData);
		// The color table is filled first and entry 0 is applied as the initial choice.
		// clearAllField returns to that same entry.
		loadColorComboData(tcColor.getTable());
		setSelectionColorCombo(tcColor, 0);
		tcColor.setToolTipText(NLS_Constants.TOOLTIP_Base_Color);
		tcColor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				TableCombo tc = (TableCombo) e.getSource();
				// Each pick re-applies the combo's own selected index through
				// setSelectionColorCombo, so the selection is handled the same way as in the load
				// and clear paths.
				setSelectionColorCombo(tc, tc.getSelectionIndex());
			}
		 });

	  // SSH Tunneling
		lnkSSH = new Link(this, SWT.RIGHT);
		lnkSSH.setText("<A>" + NLS_Constants.CONNECTION_Using_SSH + "</A>");
		lnkSSH.setToolTipText("SSH Setup");
		ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");

		lnkSSH.setEnabled(true);
		lnkSSH.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The link opens the tunnel dialog no matter what the checkbox shows, and ignores
				// the result. On OK the SSH fields are updated but the checkbox is left as it was,
				// so settings can be edited without turning tunneling on.
				openDialogSSHConfig(btSSH.getSelection());
				super.widgetSelected(e);
			}
		});
		
		btSSH = new Button(this, SWT.CHECK);
		btSSH.setToolTipText("SSH Tunneling");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");
		btSSH.setLayoutData(layoutData);
		btSSH.setSelection(false);
		btSSH.addFocusListener(focusListener);
		ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");
		btSSH.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				
				// By the time mouseUp runs the click has already toggled the checkbox. A fresh
				// check opens the dialog, and cancelling it reverts the box to unchecked.
				// Unchecking never opens the dialog and keeps the stored SSH fields for later use.
				boolean isChecked = btSSH.getSelection();
				if(isChecked) {
					isChecked = openDialogSSHConfig(btSSH.getSelection());
					if(!isChecked) {
						btSSH.setSelection(false);
					}
				}
				checkButtonSSH(isChecked);
			}
		});
	}
  
  /**
   * Resets every widget and SSH field to its start state, including SSH port 22 and color entry 0,
   * and then puts focus back on the alias.
   */
  public void clearAllField() {
    this.txtAlias.setText("");
    this.txtAddress.setText("");
    this.txtPort.setText("");
    this.txtDatabase.setText("");
    this.txtUser.setText("");
    this.txtPassword.setText("");
    this.btSavePassword.setSelection(false);
  	btSSH.setSelection(false);
  	checkButtonSSH(false);
    setSelectionColorCombo(tcColor, 0);
		this.btSSH.setSelection(false);
		this.sshAddress = null;
		this.sshPort = 22;
		this.sshUser = null;
		this.sshPassword = null;
		this.sshPrivateKey = null;
    this.txtAlias.setFocus();
  }
	
  private void checkButtonSSH(boolean isChecked) {
  	btSSH.setSelection(isChecked);
  }
  
	/**
	 * Prefills the dialog only with stored values that are non-empty, or with a port above zero,
	 * so the dialog keeps its own defaults for the rest. The SSH fields change only when the user
	 * confirms with OK. On cancel they stay as they were and false is returned. The isChecked
	 * argument is not read.
	 */
	private boolean openDialogSSHConfig(boolean isChecked) {
		boolean rtn = false;
		SSHTunnelInfoDialog dialog = new SSHTunnelInfoDialog(this.getShell());
		
		if (sshAddress != null && sshAddress.length() > 0) {
			dialog.setAddress(sshAddress);
		}
		
		if (sshPort > 0) {
			dialog.setPort(sshPort);
		}
		
		if (sshUser != null && sshUser.length() > 0) {
			dialog.setUser(sshUser);
		}
		
		if (sshPassword != null && sshPassword.length() > 0) {
			dialog.setPassword(sshPassword);
		}
		
		if(sshPrivateKey != null && sshPrivateKey.length() >0) {
			dialog.setPrivateKey(sshPrivateKey);
		}
		
		// 0 = OK
		if(dialog.open() == Window.OK) {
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
  	txtAlias.setText(connHistoryInfo.getAlias());
  	txtAddress.setText(connHistoryInfo.getAddress());
  	txtPort.setText(String.valueOf(connHistoryInfo.getPort()));
  	txtDatabase.setText(connHistoryInfo.getDatabase());
  	txtUser.setText(connHistoryInfo.getUser());
  	// A saved password is shown only when the entry's save flag is set and a password is present.
  	// Otherwise the box is cleared and unchecked, and the user has to type the password again.
  	if(connHistoryInfo.getSavePassword() && connHistoryInfo.getPassword() != null) {
  		btSavePassword.setSelection(true);
  		txtPassword.setText(connHistoryInfo.getPassword());
  		
  	} else {
  		btSavePassword.setSelection(false);
  		txtPassword.setText("");
  	}
  	setSelectionColorCombo(tcColor, connHistoryInfo.getColorIndex());
  	btSSH.setSelection(connHistoryInfo.isSSH());
  	
  	//SSH정보 read
  	sshAddress = connHistoryInfo.getSSHaddress();
  	sshPort = connHistoryInfo.getSSHport();
  	sshUser = connHistoryInfo.getSSHuser();
  	sshPassword = connHistoryInfo.getSSHpassword();
  	sshPrivateKey = connHistoryInfo.getSSHPrivateKey();
  }
  /**
   * Checks only that the password box is not empty. It looks at the raw text, so a password of
   * spaces passes. When it fails it focuses the box and returns false.
   */
  public boolean isCanConnect() {
  	boolean rtn = true;
  	
  	if(txtPassword.getText().length() <= 0) {
  		txtPassword.setFocus();
  		rtn = false;
  	}
  	
  	return rtn;
  }
	@Override
	public boolean isValidInputValue() {
		boolean rtn = true;
		// Values are trimmed before checking, so text made only of spaces counts as empty.
		String strAlias = this.txtAlias.getText().trim();
		String strAddress = this.txtAddress.getText().trim();
		String strPort = this.txtPort.getText().trim();
		String strDatabase = this.txtDatabase.getText().trim();
		String strUser = this.txtUser.getText().trim();
		boolean savePassword = this.btSavePassword.getSelection();
		String strpassword = this.txtPassword.getText().trim();

		// Alias
		if (strAlias.length() <= 0) {
			txtAlias.setFocus();
			rtn = false;

		} else if (strAddress.length() <= 0) {
			txtAddress.setFocus();
			rtn = false;

		} else if (strPort.length() <= 0 || !StringUtils.isNumeric(strPort)) {
			txtPort.setFocus();
			rtn = false;

		} else if (strUser.length() <= 0) {
			txtUser.setFocus();
			rtn = false;

		} else if (savePassword == true && strpassword.length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		}

   	if (rtn == true) {
			String ipAddress = strAddress;
			// check IP  4*3
			if (!strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+")) {
				try {
					ipAddress = InetAddress.getByName(strAddress).getHostAddress();

				} catch (UnknownHostException e) {
					MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_0);
					this.txtAddress.setFocus();
					rtn = false;
				}
			}
			
			// The license is checked against the resolved address and not the typed text. A host
			// name such as localhost is therefore checked as the numeric address it resolves to.
			LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
			if (rtn == true && !licenseInfo.isCanAccessIP(ipAddress)) {
				MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_1);
				this.txtAddress.setFocus();
				rtn = false;
			}
		}
   	
   	return rtn;
  }
  
	/**
	 * Validates a stored entry with no UI, and returns false for null or for any entry that is not
	 * a MariaDB entry. Unlike the instance check, it always requires a non-empty password and does
	 * not check the address or the license. The port comes from an int converted to text, so the
	 * length test never fails for it.
	 */
	public static boolean isValidInputValue (ConnectionHistory connHistory) {
		boolean rtn = false;

		if(connHistory instanceof ConnectionHistoryInfoMARIADB) {
			rtn = true;
			ConnectionHistoryInfoMARIADB connHistoryInfo = (ConnectionHistoryInfoMARIADB) connHistory;
			String strAlias = connHistoryInfo.getAlias();
			String strPort = String.valueOf(connHistoryInfo.getPort());
			String strDatabase = connHistoryInfo.getDatabase();
			String strUser = connHistoryInfo.getUser();
			String strpassword = connHistoryInfo.getPassword();

			// Alias
			if (strAlias.length() <= 0) {
				rtn = false;

			} else if (strPort.length() <= 0 || !StringUtils.isNumeric(strPort)) {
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
  public HashMap getValueParamMap() {
  	// The port goes in as the trimmed text of the field, not as a number. The static overload also
  	// stores it as a string, so readers of either map see the same type.
  	HashMap paramMap = new HashMap<String, Object>();
  	String strAlias = this.txtAlias.getText().trim();
  	String strAddress = this.txtAddress.getText().trim();
  	String strPort = this.txtPort.getText().trim();
  	String strDatabase = this.txtDatabase.getText().trim();
  	String strUser = this.txtUser.getText().trim();
  	boolean savePassword = this.btSavePassword.getSelection();
  	String strPassword = this.txtPassword.getText().trim();
  	int colorIndex = this.tcColor.getSelectionIndex();
  	
  	try {
  		// The value 5 under PARAMKEY_KINDOFDB is the same literal that the static overload writes,
  		// so maps from the form and from a stored entry carry the same kind value.
  		paramMap.put(PARAMKEY_KINDOFDB, 5);
  		paramMap.put(PARAMKEY_ALIAS, Utils.getStringValue(strAlias, ""));
  		paramMap.put(PARAMKEY_ADDRESS, Utils.getStringValue(strAddress, ""));
  		paramMap.put(PARAMKEY_PORT, Utils.getStringValue(strPort, ""));
  		paramMap.put(PARAMKEY_DATABASE, Utils.getStringValue(strDatabase, ""));
  		paramMap.put(PARAMKEY_USER, Utils.getStringValue(strUser, ""));
  		paramMap.put(PARAMKEY_PASSWORD, Utils.getStringValue(strPassword, ""));
  		paramMap.put(PARAMKEY_ISSAVEPASSWORD, savePassword);
  		paramMap.put(PARAMKEY_COLORINDEX, colorIndex);
  		
  		boolean isSSH = btSSH.getSelection();
			paramMap.put(PARAMKEY_ISSSH, isSSH);
  		// SSH values are always exported, even when the checkbox is off. Null fields become empty
  		// strings, and the port is stored as an int.
  		paramMap.put(PARAMKEY_SSHADDRESS, Utils.getStringValue(sshAddress, ""));
  		paramMap.put(PARAMKEY_SSHPORT, sshPort);
  		paramMap.put(PARAMKEY_SSHUSER, Utils.getStringValue(sshUser, ""));
  		paramMap.put(PARAMKEY_SSHPASSWORD, Utils.getStringValue(sshPassword, ""));
  		paramMap.put(PARAMKEY_SSHPRIVATEKEY, Utils.getStringValue(sshPrivateKey, ""));

  	} catch(Exception e) {
  	}
  	
  	return paramMap;
  }

  @Override
  public void setValueParamMap(HashMap paramMap) {
    if (paramMap != null) {
    	try {
	    	// Each main field is set only when its key is present, so a partial map leaves the
	    	// other fields as they are. Values must be Strings, or setText is not given valid
	    	// input.
	    	if (paramMap.containsKey(PARAMKEY_ALIAS)) {
	  			txtAlias.setText((String) paramMap.get(PARAMKEY_ALIAS));
	  		}
	    	
	  		if (paramMap.containsKey(PARAMKEY_ADDRESS)) {
	  			txtAddress.setText((String) paramMap.get(PARAMKEY_ADDRESS));
	  		}
	  		
	  		if (paramMap.containsKey(PARAMKEY_PORT)) {
	  			Object value = paramMap.get(PARAMKEY_PORT);
	  			if(value != null) {
	  				String text = null;
	  				// A numeric port must be an Integer object for the cast to succeed, and string
	  				// ports are used as given. A null port value leaves the field unchanged.
	  				if(value instanceof Number) {
	  					text = String.valueOf((Integer) value);
	  					
	  				} else {
	  					text = (String) value;
	  				}
	  				txtPort.setText(text);
	  			}
	  		}
	  		
	  		if (paramMap.containsKey(PARAMKEY_DATABASE)) {
	  			txtDatabase.setText((String) paramMap.get(PARAMKEY_DATABASE));
	  		}
	  		
	  		if (paramMap.containsKey(PARAMKEY_USER)) {
	  			txtUser.setText((String) paramMap.get(PARAMKEY_USER));
	  		}
	  		
	  		if (paramMap.containsKey(PARAMKEY_PASSWORD)) {
	  			txtPassword.setText((String) paramMap.get(PARAMKEY_PASSWORD));
	  		}
	  			
	  		if (paramMap.containsKey(PARAMKEY_ISSAVEPASSWORD)) {
	  			btSavePassword.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false));
	  		}
	  		
	  		// Unlike the fields above, the SSH values are always overwritten. When a key is
	  		// missing they fall back to unchecked, empty strings and port 22.
	  		btSSH.setSelection(Utils.getBooleanValue(paramMap.get(PARAMKEY_ISSSH), false));
	  		sshAddress = Utils.getStringValue(paramMap.get(PARAMKEY_SSHADDRESS), "");
	  		sshPort = Utils.getIntValue(paramMap.get(PARAMKEY_SSHPORT), 22);
	  		sshUser = Utils.getStringValue(paramMap.get(PARAMKEY_SSHUSER), "");
	  		sshPassword = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPASSWORD), "");
	  		sshPrivateKey = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPRIVATEKEY), "");
	  		
    	} catch(Exception e) {
    		// A failed cast or a bad value ends processing here with a printed trace, and any keys
    		// after the failure point are not applied.
    		e.printStackTrace();
    	}
    }
  }
  
  /**
   * Builds a parameter map from a saved MariaDB connection history entry.
   * @param info
   * @return the parameter map, or null if info is not a MariaDB entry
   */
	public static HashMap getValueParamMap(ConnectionHistory info) {
		// Mirrors the instance getValueParamMap for a stored entry, using the same keys and kind
		// value and a string port. Values are stored exactly as the entry returns them, without
		// the empty-string defaults that the instance method applies. For null or an entry that is
		// not a MariaDB entry it returns null rather than an empty map.
		HashMap paramMap = null;
		if(info != null && info instanceof ConnectionHistoryInfoMARIADB) {
			ConnectionHistoryInfoMARIADB connHistInfo = (ConnectionHistoryInfoMARIADB)info;
			paramMap = new HashMap<String, Object>();
	  	paramMap.put(PARAMKEY_KINDOFDB, 5);
	  	paramMap.put(PARAMKEY_ALIAS, connHistInfo.getAlias());
	  	paramMap.put(PARAMKEY_ADDRESS, connHistInfo.getAddress());
	  	paramMap.put(PARAMKEY_PORT, String.valueOf(connHistInfo.getPort()));
	  	paramMap.put(PARAMKEY_DATABASE, connHistInfo.getDatabase());
	  	paramMap.put(PARAMKEY_USER, connHistInfo.getUser());
	  	paramMap.put(PARAMKEY_PASSWORD, connHistInfo.getPassword());
	  	paramMap.put(PARAMKEY_ISSAVEPASSWORD, connHistInfo.getSavePassword());
	  	paramMap.put(PARAMKEY_COLORINDEX, connHistInfo.getColorIndex());
	  	
	  	paramMap.put(PARAMKEY_ISSSH, connHistInfo.isSSH());
	  	paramMap.put(PARAMKEY_SSHADDRESS, connHistInfo.getSSHaddress());
	  	paramMap.put(PARAMKEY_SSHPORT, connHistInfo.getSSHport());
	  	paramMap.put(PARAMKEY_SSHUSER, connHistInfo.getSSHuser());
	  	paramMap.put(PARAMKEY_SSHPASSWORD, connHistInfo.getSSHpassword());
	  	paramMap.put(PARAMKEY_SSHPRIVATEKEY, connHistInfo.getSSHPrivateKey());
		}
		return paramMap;
  }
}
