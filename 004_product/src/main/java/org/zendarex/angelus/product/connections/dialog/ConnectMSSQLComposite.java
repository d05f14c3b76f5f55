/*
 * Builds the SWT input panel for a Microsoft SQL Server connection and moves its values between
 * the widgets, a ConnectionHistory record and a HashMap keyed by the inherited PARAMKEY_
 * constants. createComposite runs once from the constructor and lays out a three-column grid of
 * labelled fields, a save-password check box, a colour combo and SSH controls; every other
 * instance method assumes those widgets exist. SSH tunnel settings have no widgets of their own.
 * They live in the ssh* fields, which are filled by the tunnel dialog, setSelectConnectionInfo or
 * setValueParamMap and read back by getValueParamMap. isValidInputValue checks the form, resolves
 * the host and runs the license check before a connection is made. The static overloads validate
 * or convert a stored history record without touching any widget.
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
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
 * The Text, Button and combo fields are created in createComposite and stay null until it has run.
 */
public class ConnectMSSQLComposite extends ConnectInputComposite
{
	private Text		txtAlias		= null;
	private Text		txtAddress	   = null;
	private Text		txtPort		= null;
	private Text		txtDatabase	= null;
	private Text		txtUser		= null;
	private Text		txtPassword	= null;
	private Button	  btSavePassword = null;
	private TableCombo  tcColor		= null;
	
	/**
	 * Preset values that createComposite copies into the matching fields when they are non-null
	 * (or, for port, positive); a set value also moves the focus on to the following field.
	 */
	private String	  connectAlias   = null;
	private String	  IPAddress	  = null;
	private int		 port		   = 0;
	private String	  dbName		 = null;
	private String	  dbUser		 = null;
	private String	  dbPassword	 = null;
	private boolean	 savePassword   = false;
	
	private Label		 lblPort		= null;
	private Label		 lblIPAddress   = null;
	private Label		 lblDatabase	= null;
	
	private Link		  lnkSSH		 = null;
	private Button		btSSH		  = null;
	
	/**
	 * SSH tunnel settings with no widget of their own. They are kept when btSSH is unchecked and
	 * are cleared only by clearAllField, or replaced by the dialog, setSelectConnectionInfo or
	 * setValueParamMap. sshPort starts at 22, the standard SSH port.
	 */
	private String		sshAddress	 = null;
	private int		   sshPort		= 22;
	private String		sshUser		= null;
	private String		sshPassword	= null;
	private String	  sshPrivateKey = null;

	public ConnectMSSQLComposite(Composite parent, int style)
	{
		super(parent, style);
		
		createComposite();
	}
	
	private void createComposite()
	{
		// Each label takes one cell and most inputs span the other two, so each row holds one
		// label/field pair. The password row instead fills its three cells with the label, the
		// field and the save-password check box.
		GridLayout		layout			= new GridLayout(3, false);
		
		layout.marginTop					= 5;
		layout.marginBottom				 = 5;
		layout.marginLeft				   = 0;
		layout.marginRight				  = 0;
		layout.marginHeight				 = 0;
		layout.marginWidth				  = 0;
		
		setLayout(layout);

		// One focus listener instance is shared by the inputs. quotVerifiyListener vetoes an edit
		// whose inserted text equals a single double-quote character.
		TextFocusListener			   focusListener		= new TextFocusListener();
		VerifyListener				  numericVerityListener	= new NumericVerifyListener();
		VerifyListener				  quotVerifiyListener      = new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				if (e.text.equals("\""))
				{
					e.doit = false;
				}
			}
		};
		
		Label			label				= null;
		
		GridData			gridData			= new GridData();
			label						= new Label(this, SWT.RIGHT);
			label.setText(NLS_Constants.LABEL_CONNECTIONNAME + " ");
			gridData						= new GridData();
			label.setLayoutData(gridData);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			txtAlias						= new Text(this, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(txtAlias, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.widthHint				= 100;
			gridData.horizontalSpan		   = 2;
			txtAlias.setLayoutData(gridData);
			txtAlias.setTextLimit(30);
			txtAlias.setToolTipText(NLS_Constants.LABEL_CONNECTIONNAME);
			txtAlias.addFocusListener(focusListener);
			// The setFocus calls below run in order, and each later one overrides the earlier
			// ones, so focus ends on the field after the last preset value; e.g. with connectAlias
			// and IPAddress set but port 0, focus lands on txtPort.
			txtAlias.setFocus();
			if (connectAlias != null)
			{
				txtAlias.setText(connectAlias);
			}
			txtAlias.addVerifyListener(quotVerifiyListener);
			
			lblIPAddress					= new Label(this, SWT.RIGHT);
			lblIPAddress.setText(NLS_Constants.CONNECTION_IP_ADDRESS + " ");
			gridData						= new GridData();
			lblIPAddress.setLayoutData(gridData);
			ResourceFactory.applyFont(lblIPAddress, "BASE_TEXT_FONT");
			
			txtAddress					   = new Text(this, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.horizontalSpan		   = 2;
			gridData.widthHint				= 92;
			txtAddress.setLayoutData(gridData);
			txtAddress.setToolTipText(NLS_Constants.CONNECTION_IP_ADDRESS);
			txtAddress.addFocusListener(focusListener);
			txtAddress.addVerifyListener(quotVerifiyListener);
			if (connectAlias != null)
			{
				txtAddress.setFocus();
			}
			if (IPAddress != null)
			{
				txtAddress.setText(IPAddress);
			}
			
			lblPort							= new Label(this, SWT.RIGHT);
			lblPort.setText(NLS_Constants.LABEL_PORT + " ");
			gridData						= new GridData();
			lblPort.setLayoutData(gridData);
			ResourceFactory.applyFont(lblPort, "BASE_TEXT_FONT");
			
			txtPort						  = new Text(this, SWT.RIGHT | SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.widthHint				= 35;
			gridData.horizontalSpan		   = 2;
			txtPort.setLayoutData(gridData);
			// The field takes at most six characters, and NumericVerifyListener filters what may
			// be typed; isValidInputValue still checks the port text with StringUtils.isNumeric.
			txtPort.setTextLimit(6);
			txtPort.setToolTipText(NLS_Constants.LABEL_PORT);
			txtPort.addFocusListener(focusListener);
			txtPort.addVerifyListener(numericVerityListener);
			if (IPAddress != null)
			{
				txtPort.setFocus();
			}
			if (port > 0)
			{
				txtPort.setText(String.valueOf(port));
			}
			
			lblDatabase					 = new Label(this, SWT.LEFT);
			gridData						= new GridData();
			lblDatabase.setLayoutData(gridData);
			lblDatabase.setText(NLS_Constants.LABEL_DATABASE + " ");
			ResourceFactory.applyFont(lblDatabase, "BASE_TEXT_FONT");
			
			txtDatabase					 = new Text(this, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(txtDatabase, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.horizontalSpan		   = 2;
			gridData.widthHint				= 100;
			txtDatabase.setLayoutData(gridData);
			txtDatabase.setTextLimit(128);
			txtDatabase.setToolTipText(NLS_Constants.LABEL_DATABASE);
			txtDatabase.addFocusListener(focusListener);
			// The database field gets its own listener instance that runs the same double-quote
			// check as quotVerifiyListener.
			txtDatabase.addVerifyListener(new VerifyListener()
			{
				public void verifyText(VerifyEvent e)
				{
					if (e.text.equals("\""))
					{
						e.doit = false;
					}
				}
			});
			
			if (port > 0)
			{
				txtDatabase.setFocus();
			}
			if (dbName != null)
			{
				txtDatabase.setText(dbName);
			}
			
			label						= new Label(this, SWT.RIGHT);
			label.setText(NLS_Constants.LABEL_USER + " ");
			gridData						= new GridData();
			label.setLayoutData(gridData);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			txtUser						 = new Text(this, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.widthHint				= 100;
			gridData.horizontalSpan		   = 2;
			txtUser.setLayoutData(gridData);
			txtUser.setTextLimit(64);
			txtUser.setToolTipText(NLS_Constants.LABEL_USER);
			txtUser.addFocusListener(focusListener);
			txtUser.addVerifyListener(quotVerifiyListener);
			if (dbName != null)
			{
				txtUser.setFocus();
			}
			if (dbUser != null)
			{
				txtUser.setText(dbUser);
			}
			
			label						= new Label(this, SWT.LEFT);
			gridData						= new GridData();
			label.setLayoutData(gridData);
			label.setText(NLS_Constants.CONNECTION_Password + " ");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			txtPassword					 = new Text(this, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.widthHint				= 80;
			txtPassword.setLayoutData(gridData);
			// The echo character masks the password; unlike the other text inputs, this field gets
			// no quote filter.
			txtPassword.setEchoChar('*');
			txtPassword.setTextLimit(26);
			txtPassword.setToolTipText(NLS_Constants.CONNECTION_Password);
			txtPassword.addFocusListener(focusListener);
			if (dbUser != null)
			{
				txtPassword.setFocus();
			}
			
			if (dbPassword != null)
			{
				txtPassword.setText(dbPassword);
			}
			
			btSavePassword			 = new Button(this, SWT.CHECK);
			btSavePassword.setToolTipText(NLS_Constants.LABEL_SAVE_PASSWORD);
			gridData						= new GridData();
			ResourceFactory.applyFont(btSavePassword, "BASE_TEXT_FONT");
			btSavePassword.setLayoutData(gridData);
			btSavePassword.addFocusListener(focusListener);
			// The check box fills the third grid cell of the password row and starts from the
			// savePassword field.
			btSavePassword.setSelection(savePassword);
			
			label						= new Label(this, SWT.LEFT);
			gridData						= new GridData();
			label.setLayoutData(gridData);
			label.setText(NLS_Constants.CONNECTION_Base_Color);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			tcColor						 = new TableCombo(this, SWT.BORDER | SWT.READ_ONLY);
			tcColor.setEditable(false);
			tcColor.setBackground(tcColor.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
			gridData						= new GridData();
			gridData.widthHint				= 106;
			gridData.horizontalSpan		   = 2;
			tcColor.setLayoutData(gridData);
			
			// Fills the combo's table through the inherited loadColorComboData and selects row 0.
			// The listener below re-applies setSelectionColorCombo on each change, and
			// getValueParamMap later reads the selected index as the colour.
			loadColorComboData(tcColor.getTable());
			setSelectionColorCombo(tcColor, 0);
			tcColor.setToolTipText(NLS_Constants.TOOLTIP_Base_Color);
			
			tcColor.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					super.widgetSelected(e);
					
					TableCombo		tc			 = (TableCombo) e.getSource();
					setSelectionColorCombo(tc, tc.getSelectionIndex());
					return;
				}
			});
			
			lnkSSH						  = new Link(this, SWT.RIGHT);
			lnkSSH.setText("<A>" + NLS_Constants.CONNECTION_Using_SSH + "</A>");
			lnkSSH.setToolTipText("SSH Setup");
			ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");
			lnkSSH.setEnabled(true);
			// The link opens the tunnel dialog without touching the check box: on OK the ssh*
			// fields are replaced but btSSH keeps its state, and on cancel nothing changes.
			lnkSSH.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					openDialogSSHConfig(btSSH.getSelection());
					
					super.widgetSelected(e);
					return;
				}
			});

			btSSH							= new Button(this, SWT.CHECK);
			btSSH.setToolTipText("SSH Tunneling");
			gridData						= new GridData();
			gridData.horizontalSpan		   = 2;
			ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");
			btSSH.setLayoutData(gridData);
			btSSH.setSelection(false);
			btSSH.addFocusListener(focusListener);
			
			ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");
			// On mouse release, a checked box opens the tunnel dialog and stays checked only if
			// the dialog returns OK. An unchecked box stays unchecked, and the stored ssh* values
			// are kept for a later use.
			btSSH.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseUp(MouseEvent e)
				{
					super.mouseUp(e);
					
					boolean	 isChecked = btSSH.getSelection();
					if (isChecked) 
					{
						isChecked = openDialogSSHConfig(btSSH.getSelection());
						if (isChecked == false) 
						{
							btSSH.setSelection(false);
						}
					}
					checkButtonSSH(isChecked);
					return;
				}
			});
		return;
	}
	
	/**
	 * Resets every widget and the SSH settings to their empty state, with the SSH port back to 22
	 * and the colour back to row 0, then returns focus to the alias field.
	 */
	public void clearAllField()
	{
		txtAlias.setText("");
		txtAddress.setText("");
		txtPort.setText("");
		txtDatabase.setText("");
		txtUser.setText("");
		txtPassword.setText("");
		btSavePassword.setSelection(false);
		setSelectionColorCombo(tcColor, 0);	btSSH.setSelection(false);
		
		sshAddress			= null;
		sshPort			   = 22;
		sshUser			   = null;
		sshPassword		   = null;
		sshPrivateKey		= null;
		txtAlias.setFocus();
		return;
	}
	
	/**
	 * Sets the SSH check box to the outcome computed in the mouse listener.
	 */
	private void checkButtonSSH(boolean isChecked)
	{
		btSSH.setSelection(isChecked);
	}
	
	/**
	 * Opens the modal tunnel dialog, prefilled with the stored values that are non-empty and with
	 * the port when it is positive. On OK it copies all five values back into the ssh* fields and
	 * returns true. On cancel the fields are left untouched and it returns false, which the mouse
	 * listener uses to uncheck btSSH.
	 */
	private boolean openDialogSSHConfig(boolean isChecked)
	{
		boolean				rtn			 = false;
		
		SSHTunnelInfoDialog	dialog		  = new SSHTunnelInfoDialog(getShell());
		if ((sshAddress != null) && (sshAddress.length() > 0)) 
		{
			dialog.setAddress(sshAddress);
		}
		if (sshPort > 0) 
		{
			dialog.setPort(sshPort);
		}
		if ((sshUser != null) && (sshUser.length() > 0)) 
		{
			dialog.setUser(sshUser);
		}
		if ((sshPassword != null) && (sshPassword.length() > 0)) 
		{
			dialog.setPassword(sshPassword);
		}
		if ((sshPrivateKey != null) && (sshPrivateKey.length() > 0)) 
		{
			dialog.setPrivateKey(sshPrivateKey);
		}
		
		// 0 means the dialog was confirmed
		if (dialog.open() == Window.OK) 
		{
			sshAddress			= dialog.getAddress();
			sshPort			   = dialog.getPort();
			sshUser			   = dialog.getUser();
			sshPassword		   = dialog.getPassword();
			sshPrivateKey		= dialog.getPrivateKey();
			
			rtn					= true;
		}
		return rtn;
	}
	
	/**
	 * Copies a saved connection into the form. The password is shown only when the record has the
	 * save flag and a non-null password; otherwise the box is unchecked and the field emptied. SSH
	 * values are taken as stored, nulls included, and btSSH mirrors the record's flag.
	 */
	@Override
	public void setSelectConnectionInfo(ConnectionHistory connHistoryInfo)
	{
		txtAlias.setText(connHistoryInfo.getAlias());
		txtAddress.setText(connHistoryInfo.getAddress());
		txtPort.setText(String.valueOf(connHistoryInfo.getPort()));
		txtDatabase.setText(connHistoryInfo.getDatabase());
		txtUser.setText(connHistoryInfo.getUser());
		if (connHistoryInfo.getSavePassword() && (connHistoryInfo.getPassword() != null))
		{
			btSavePassword.setSelection(true);
			txtPassword.setText(connHistoryInfo.getPassword());
		}
		else
		{
			btSavePassword.setSelection(false);
			txtPassword.setText("");
		}
		
		setSelectionColorCombo(tcColor, connHistoryInfo.getColorIndex());
		btSSH.setSelection(connHistoryInfo.isSSH());
		sshAddress		= connHistoryInfo.getSSHaddress();
		sshPort		   = connHistoryInfo.getSSHport();
		sshUser		   = connHistoryInfo.getSSHuser();
		sshPassword	   = connHistoryInfo.getSSHpassword();
		sshPrivateKey	= connHistoryInfo.getSSHPrivateKey();
		return;
	}
	
	/**
	 * A lighter check than isValidInputValue: it requires only a non-empty database and then a
	 * non-empty password, untrimmed, and focuses the first one missing; e.g. a password of three
	 * spaces passes here.
	 */
	public boolean isCanConnect()
	{
		boolean			rtn				= true;
		if (txtDatabase.getText().length() <= 0)
		{
			txtDatabase.setFocus();
			rtn						 = false;
		}
		else if (txtPassword.getText().length() <= 0)
		{
			txtPassword.setFocus();
			rtn						 = false;
		}
		return rtn;
	}
	
	/**
	 * Checks the trimmed fields in the order alias, address, port, database, user, password, and
	 * focuses the first one that fails. The password is required only when save password is
	 * ticked.
	 */
	@Override
	public boolean isValidInputValue()
	{
		boolean			rtn				= true;
		String			strAlias		   = txtAlias.getText().trim();
		String			strAddress		 = txtAddress.getText().trim();
		String			strPort			= txtPort.getText().trim();
		String			strDatabase		= txtDatabase.getText().trim();
		String			strUser			= txtUser.getText().trim();
		boolean			savePassword	   = btSavePassword.getSelection();
		String			strpassword		= txtPassword.getText().trim();
		
		
		if (strAlias.length() <= 0)
		{
			txtAlias.setFocus();
			rtn							  = false;
		}
		else if (strAddress.length() <= 0)
		{
			txtAddress.setFocus();
			rtn							  = false;
		}
		else
		{
			if ((strPort.length() > 0) && StringUtils.isNumeric(strPort))
			{
				// An empty database is filled with "master" and counts as valid, and this branch
				// skips the user and password checks; e.g. alias "a", address "db1", port "1433",
				// an empty database and an empty user pass this stage and go on to the host
				// checks.
				if (strDatabase.length() <= 0)
				{
					txtDatabase.setText("master");
				}
				else
				{
					if (strUser.length() <= 0)
					{
						txtUser.setFocus();
						rtn						 = false;
					}
					else
					{
						if (savePassword)
						{
							if (strpassword.length() <= 0)
							{
								txtPassword.setFocus();
								rtn					 = false;
							}
						}
					}
				}
			}
			else
			{
				txtPort.setFocus();
				rtn							  = false;
			}
		}
		
		// Only a form that passed every field check reaches the host checks. An address that does
		// not match the digit pattern is resolved through DNS, and a failure shows a warning and
		// rejects the form. The resulting address must then pass the license's isCanAccessIP.
		if (rtn == true)
		{
			String			  ipAddress		= strAddress;
			if( strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+") == false )
			{
				//IP 주소가 표시된것만 검사하므로 IP로 표시된 것이 아닌 경우는 도메인으로 검사
				try
				{
					ipAddress			= InetAddress.getByName(strAddress).getHostAddress();		
				}
				catch (UnknownHostException e)
				{
					MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_0);
					
					rtn						= false;
					txtAddress.setFocus();
				}
			}
			
			// This step runs even after a resolution failure, but the rtn guard then skips the
			// license check, so at most one warning appears per call.
			LicenseInfo		licenseInfo		= PluginInstance.getInstance().getLicenseInfo();
			if ((rtn == true) && (licenseInfo.isCanAccessIP(ipAddress) == false))
			{
				MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_1);
				
				rtn						  = false;
				txtAddress.setFocus();
			}
		}
		return rtn;
	}
	
	/**
	 * Validates a stored record without widgets. Any input that is not a
	 * ConnectionHistoryInfoMSSQL is rejected. Unlike the form check, there is no "master" default
	 * and no address check, and the password is required whatever the save flag.
	 */
	public static boolean isValidInputValue(ConnectionHistory connHistory)
	{
		boolean			rtn					= false;
		if (connHistory instanceof ConnectionHistoryInfoMSSQL) 
		{
			rtn								= true;
			ConnectionHistoryInfoMSSQL	connHistoryInfo	= (ConnectionHistoryInfoMSSQL) connHistory;
			String			strAlias		   = connHistoryInfo.getAlias();
			// The int port is turned into text so that the same numeric test as the form can run
			// on it.
			String			strPort			= String.valueOf(connHistoryInfo.getPort());
			String			strDatabase		= connHistoryInfo.getDatabase();
			String			strUser			= connHistoryInfo.getUser();
			String			strpassword		= connHistoryInfo.getPassword();
			
			if (strAlias.length() <= 0)
			{
				rtn							  = false;
			}
			else
			{
				if ((strPort.length() > 0) && StringUtils.isNumeric(strPort))
				{
					if (strDatabase.length() <= 0)
					{
						rtn						  = false;
					}
					else
					{
						if (strUser.length() <= 0)
						{
							rtn						 = false;
						}
						else
						{
							if (strpassword.length() <= 0)
							{
								rtn					 = false;
							}
						}
					}
				}
				else
				{
					rtn							  = false;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Gathers the form into a map for the connection layer. Text values are trimmed strings and
	 * the port stays a string; the save and SSH flags are Booleans, and the colour index is the
	 * combo's selection. An exception while filling leaves the map partly filled and is swallowed.
	 */
	@Override
	public HashMap getValueParamMap()
	{
		HashMap			paramMap   = new HashMap();
		
		String			strAlias		   = txtAlias.getText().trim();
		String			strAddress		 = txtAddress.getText().trim();
		String			strPort			= txtPort.getText().trim();
		String			strDatabase		= txtDatabase.getText().trim();
		// The "master" default is also written back into the field, so the form shows the database
		// name that is sent.
		if (strDatabase.trim().length() <= 0)
		{
			strDatabase					= "master";
			txtDatabase.setText(strDatabase);
		}
		
		String			strUser			= txtUser.getText().trim();
		boolean			savePassword	   = btSavePassword.getSelection();
		String			strPassword		= txtPassword.getText().trim();
		int				colorIndex		 = tcColor.getSelectionIndex();
		
		try
		{
			// 7 identifies MSSQL as the kind of database
			paramMap.put(PARAMKEY_KINDOFDB, 7);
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
			// SSH values come from the stored fields rather than from widgets, so they are sent
			// even when isSSH is false.
			paramMap.put(PARAMKEY_SSHADDRESS, Utils.getStringValue(sshAddress, ""));
			paramMap.put(PARAMKEY_SSHPORT, sshPort);
			paramMap.put(PARAMKEY_SSHUSER, Utils.getStringValue(sshUser, ""));
			paramMap.put(PARAMKEY_SSHPASSWORD, Utils.getStringValue(sshPassword, ""));
			paramMap.put(PARAMKEY_SSHPRIVATEKEY, Utils.getStringValue(sshPrivateKey, ""));
		}
		catch (Exception e)
		{
		}
		
		return paramMap;
	}
	
	/**
	 * Applies a map to the form. Only keys that are present overwrite their widget, so a missing
	 * key keeps the current text. The SSH flag and settings are always reset, with false, "" and
	 * 22 passed as fallbacks. An exception prints its stack trace and skips the remaining
	 * assignments.
	 */
	@Override
	public void setValueParamMap(HashMap paramMap)
	{
		if (paramMap != null)
		{
			try
			{
				if (paramMap.containsKey(PARAMKEY_ALIAS) == true)
				{
					txtAlias.setText((String) paramMap.get(PARAMKEY_ALIAS));
				}
				if (paramMap.containsKey(PARAMKEY_ADDRESS) == true)
				{
					txtAddress.setText((String) paramMap.get(PARAMKEY_ADDRESS));
				}
				if (paramMap.containsKey(PARAMKEY_PORT) == true)
				{
					// The port may be a Number or a String; a number is converted to its decimal
					// text, e.g. 1433 becomes "1433".
					Object			value   = paramMap.get(PARAMKEY_PORT);
					if (value != null) 
					{
						String			text		= null;
						if (value instanceof Number) 
						{
							text					= String.valueOf((Integer) value);
						}
						else 
						{
							text					= (String) value;
						}
						
						txtPort.setText(text);
					}
				}
				if (paramMap.containsKey(PARAMKEY_DATABASE) == true)
				{
					txtDatabase.setText((String) paramMap.get(PARAMKEY_DATABASE));
				}
				if (paramMap.containsKey(PARAMKEY_USER) == true)
				{
					txtUser.setText((String) paramMap.get(PARAMKEY_USER));
				}
				if (paramMap.containsKey(PARAMKEY_PASSWORD) == true)
				{
					txtPassword.setText((String) paramMap.get(PARAMKEY_PASSWORD));
				}
				if (paramMap.containsKey(PARAMKEY_ISSAVEPASSWORD) == true)
				{
					btSavePassword.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false));
				}
				// This runs whether or not the SSH keys exist, so a map without them resets the
				// tunnel settings to the fallback values.
				btSSH.setSelection(Utils.getBooleanValue(paramMap.get(PARAMKEY_ISSSH), false));
				sshAddress		= Utils.getStringValue(paramMap.get(PARAMKEY_SSHADDRESS), "");
				sshPort		   = Utils.getIntValue(paramMap.get(PARAMKEY_SSHPORT), 22);
				sshUser		   = Utils.getStringValue(paramMap.get(PARAMKEY_SSHUSER), "");
				sshPassword	   = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPASSWORD), "");
				sshPrivateKey	= Utils.getStringValue(paramMap.get(PARAMKEY_SSHPRIVATEKEY), "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Static counterpart that builds the same keys straight from a stored record, and returns null
	 * for null or non-MSSQL input. Values are copied as stored, without trimming or the "master"
	 * default, and the password is included even when the save flag is false.
	 */
	public static HashMap getValueParamMap(ConnectionHistory info)
	{
		HashMap			paramMap   = null;
		if ((info != null) && (info instanceof ConnectionHistoryInfoMSSQL)) 
		{
			ConnectionHistoryInfoMSSQL  connHistInfo = (ConnectionHistoryInfoMSSQL) info;
			paramMap								 = new HashMap();
			paramMap.put(PARAMKEY_KINDOFDB, 7);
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
