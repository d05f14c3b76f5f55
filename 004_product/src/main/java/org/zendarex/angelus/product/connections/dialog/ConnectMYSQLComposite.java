/*
 * Builds an SWT form for one MySQL connection: alias, address, port, database, user, password with
 * a save-password box, a colour combo, and an SSH link and checkbox. It moves those values between
 * the widgets, ConnectionHistory records and HashMaps keyed by the inherited PARAMKEY_ constants.
 * The widgets are built once in the constructor. The SSH settings live in plain fields rather than
 * widgets; they are filled from the SSH dialog, a history record or a map, and getValueParamMap
 * writes them back out. Validation checks the fields in a fixed order and focuses the first bad
 * one, then resolves the host to an IP address and asks the plugin's LicenseInfo whether that IP
 * may be accessed.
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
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
 * Form for one database kind; every map it produces carries the Integer 4 under PARAMKEY_KINDOFDB.
 */
public class ConnectMYSQLComposite extends ConnectInputComposite {
	private Text txtAlias;
	private Text txtAddress;
	private Text txtPort;
	private Text txtDatabase;
	private Text txtUser;
	private Text txtPassword;
	private Button btSavePassword;

	/**
	 * Read-only colour picker; its selection index is what goes out as PARAMKEY_COLORINDEX.
	 */
	private TableCombo tcColor;

	/**
	 * Seed values read by createComposite: each non-null value (or a port above zero) prefills its
	 * widget and pulls focus to the following field.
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

	// ssh
	private Link lnkSSH = null;

	/**
	 * The checkbox is the only record of whether SSH is on; the ssh* fields keep their values even
	 * while it is unchecked.
	 */
	private Button btSSH;

	private String sshAddress = null;
	/**
	 * 22 is also the value clearAllField restores and the fallback setValueParamMap uses when the
	 * map has no SSH port.
	 */
	private int sshPort = 22;
	private String sshUser = null;
	private String sshPassword = null;
	private String sshPrivateKey = null;

	public ConnectMYSQLComposite(Composite parent, int style) {
		super(parent, style);
		createComposite();
	}

	/**
	 * Uses a three-column grid: most inputs span two columns, so a label and its input fill one
	 * row, while the password row uses label, text and save checkbox as three single cells.
	 */
	private void createComposite() {
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		FocusListener focusListener = new TextFocusListener();
		VerifyListener numericVerityListener = new NumericVerifyListener();
		// Compares the whole inserted text with a lone double quote, so typing that character is
		// cancelled and the text stays unchanged.
		VerifyListener quotVerifiyListener = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// quot Limit
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		};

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
		// Focus is handed along the form: each later setFocus runs only if the earlier field had a
		// seed, so the last call wins.
		txtAlias.setFocus();
		if (connectAlias != null) {
			txtAlias.setText(connectAlias);
		}
		txtAlias.addVerifyListener(quotVerifiyListener);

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

		// Example: with connectAlias and IPAddress set and port 0, focus goes alias, then address,
		// then port, and stays on the port field.
		if (connectAlias != null) {
			txtAddress.setFocus();
		}
		if (IPAddress != null) {
			txtAddress.setText(IPAddress);
		}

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
		// Port entry is capped at six characters and filtered by NumericVerifyListener.
		txtPort.setTextLimit(6);
		txtPort.setToolTipText(NLS_Constants.LABEL_PORT);
		txtPort.addFocusListener(focusListener);
		txtPort.addVerifyListener(numericVerityListener);

		if (IPAddress != null) {
			txtPort.setFocus();
		}
		if (port > 0) {
			txtPort.setText(String.valueOf(port));
		}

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
		// Same lone-double-quote check as quotVerifiyListener, attached as a separate instance.
		txtDatabase.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// quot Limit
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
		if (dbName != null) {
			txtUser.setFocus();
		}
		if (dbUser != null) {
			txtUser.setText(dbUser);
		}

		label = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.CONNECTION_Password + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// Echoes '*' and allows at most 26 characters; unlike the other text fields, no quote
		// listener is attached.
		txtPassword = new Text(this, SWT.BORDER | SWT.SINGLE);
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

		// Unlabelled checkbox placed after the password text; its state decides whether
		// isValidInputValue requires a password.
		btSavePassword = new Button(this, SWT.CHECK);
		btSavePassword.setToolTipText(NLS_Constants.LABEL_SAVE_PASSWORD);
		layoutData = new GridData();
		ResourceFactory.applyFont(btSavePassword,
				"BASE_TEXT_FONT");
		btSavePassword.setLayoutData(layoutData);
		btSavePassword.addFocusListener(focusListener);
		btSavePassword.setSelection(savePassword);

		label = new Label(this, SWT.LEFT);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		label.setText(NLS_Constants.CONNECTION_Base_Color);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		tcColor = new TableCombo(this, SWT.BORDER | SWT.READ_ONLY);
		tcColor.setEditable(false);

		tcColor.setBackground(tcColor.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));

		ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 106;
		layoutData.horizontalSpan = 2;
		tcColor.setLayoutData(layoutData);

		loadColorComboData(tcColor.getTable());

		// Starts on colour index 0; each user selection is passed back to setSelectionColorCombo
		// with the new index.
		setSelectionColorCombo(tcColor, 0);
		tcColor.setToolTipText(NLS_Constants.TOOLTIP_Base_Color);
		tcColor.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				super.widgetSelected(e);
				TableCombo tc = (TableCombo) e.getSource();
				setSelectionColorCombo(tc, tc.getSelectionIndex());
			}
		});

		// ssh
		lnkSSH = new Link(this, SWT.RIGHT);
		lnkSSH.setText("<A>"+NLS_Constants.CONNECTION_Using_SSH+"</A>");		
		lnkSSH.setToolTipText("SSH Setup");		
		ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");
		lnkSSH.setEnabled(true);
		// The link opens the SSH dialog without touching the checkbox: on OK the stored ssh*
		// settings change, but the return value is ignored, so the box stays as it was.
		lnkSSH.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDialogSSHConfig(btSSH.getSelection());
				super.widgetSelected(e);
			}
		});		
		
		// btSSH is assigned after the link listener is created; the listener reads it only on a
		// click, by which point it exists.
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
				boolean isChecked = btSSH.getSelection();

				// Checking the box opens the SSH setup; cancelling it unchecks the box again.
				if (isChecked) {
					isChecked = openDialogSSHConfig(btSSH.getSelection());
					if (!isChecked) {
						btSSH.setSelection(false);
					}
				}
				// When the box ends up unchecked, no dialog opens and the stored ssh* values are
				// kept, so checking it again pre-fills the dialog with them.
				checkButtonSSH(isChecked);
			}
		});

	}

	/**
	 * Returns every widget and SSH field to its initial state: empty texts, colour index 0, SSH
	 * off and SSH port 22. Focus goes back to the alias.
	 */
	public void clearAllField() {

		txtAlias.setText("");
		txtAddress.setText("");
		txtPort.setText("");
		txtDatabase.setText("");
		txtUser.setText("");
		txtPassword.setText("");
		btSavePassword.setSelection(false);
		setSelectionColorCombo(tcColor, 0);

		btSSH.setSelection(false);
		sshAddress = null;
		sshPort = 22;
		sshUser = null;
		sshPassword = null;
		sshPrivateKey = null;

		txtAlias.setFocus();
	}

	private void checkButtonSSH(boolean isChecked) {
		btSSH.setSelection(isChecked);
	}

	/**
	 * Returns true only when the dialog closes with Window.OK, and only then replaces the five
	 * ssh* fields; on cancel they keep their old values. The isChecked argument is not read.
	 */
	private boolean openDialogSSHConfig(boolean isChecked) {
		boolean rtn = false;
		SSHTunnelInfoDialog dialog = new SSHTunnelInfoDialog(getShell());

		// Only non-empty strings and a positive port are pushed into the dialog, so blank stored
		// values leave the dialog's own defaults in place.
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
		if (sshPrivateKey != null && sshPrivateKey.length() > 0) {
			dialog.setPrivateKey(sshPrivateKey);
		}
		
		if (dialog.open() == Window.OK) {
			sshAddress = dialog.getAddress();
			sshPort = dialog.getPort();
			sshUser = dialog.getUser();
			sshPassword = dialog.getPassword();
			sshPrivateKey = dialog.getPrivateKey();
			rtn = true;
		}

		return rtn;
	}

	/**
	 * Shows the stored password only if the record says it was saved; otherwise the password field
	 * is cleared even when the record holds one. The SSH values are copied as-is into the fields.
	 */
	public void setSelectConnectionInfo(ConnectionHistory connHistoryInfo) {
		txtAlias.setText(connHistoryInfo.getAlias());
		txtAddress.setText(connHistoryInfo.getAddress());
		txtPort.setText(String.valueOf(connHistoryInfo.getPort()));
		txtDatabase.setText(connHistoryInfo.getDatabase());
		txtUser.setText(connHistoryInfo.getUser());

		if (connHistoryInfo.getSavePassword()) {
			btSavePassword.setSelection(true);
			txtPassword.setText(connHistoryInfo.getPassword());
		} else {
			btSavePassword.setSelection(false);
			txtPassword.setText("");
		}
		setSelectionColorCombo(tcColor, connHistoryInfo.getColorIndex());
		btSSH.setSelection(connHistoryInfo.isSSH());
		sshAddress = connHistoryInfo.getSSHaddress();
		sshPort = connHistoryInfo.getSSHport();
		sshUser = connHistoryInfo.getSSHuser();
		sshPassword = connHistoryInfo.getSSHpassword();
		sshPrivateKey = connHistoryInfo.getSSHPrivateKey();
	}

	/**
	 * Checks only that the password is non-empty; the text is not trimmed, so spaces count. On
	 * failure the password field gets focus.
	 */
	public boolean isCanConnect() {
		boolean rtn = true;

		if (txtPassword.getText().length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		}
		return rtn;
	}

	@Override
	public boolean isValidInputValue() {
		boolean rtn = true;

		String strAlias = txtAlias.getText().trim();
		String strAddress = txtAddress.getText().trim();
		String strPort = txtPort.getText().trim();
		String strDatabase = txtDatabase.getText().trim();
		String strUser = txtUser.getText().trim();
		boolean savePassword = btSavePassword.getSelection();
		String strpassword = txtPassword.getText().trim();

		if (strAlias.length() <= 0) {
			txtAlias.setFocus();

			rtn = false;
		} else if (strAddress.length() <= 0) {
			txtAddress.setFocus();

			rtn = false;
		} else {
			// An empty port, or one StringUtils.isNumeric rejects, fails here; the user and
			// password checks are then skipped.
			if ((strPort.length() <= 0) || (!StringUtils.isNumeric(strPort))) {
				txtPort.setFocus();

				rtn = false;
			} else if (strUser.length() <= 0) {
				txtUser.setFocus();

				rtn = false;
			} else if (savePassword && (strpassword.length() <= 0)) {
				txtPassword.setFocus();

				rtn = false;
			}
		}

		if (rtn) {
			// Resolve the host name to an IP address.
			String ipAddress = strAddress;
			if (strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+")) {
				// #. normal use IPAddress.
			} else {
				try {
					InetAddress address = InetAddress.getByName(strAddress);
					ipAddress = address.getHostAddress();
				} catch (UnknownHostException e) {
					MessageDialog.openWarning(getShell(),
							NLS_Constants.LABEL_Warning,
							NLS_Constants.MESSAGE_ConnectComposite_0);
					txtAddress.setFocus();

					rtn = false;
				}
			}

			// check EvaluateLicense.
			LicenseInfo licenseInfo = PluginInstance.getInstance()
					.getLicenseInfo();
			// Runs only when every earlier check passed; a refusal warns and refocuses the
			// address.
			if (rtn && !licenseInfo.isCanAccessIP(ipAddress)) {
				MessageDialog.openWarning(getShell(),
						NLS_Constants.LABEL_Warning,
						NLS_Constants.MESSAGE_ConnectComposite_1);
				txtAddress.setFocus();

				rtn = false;
			}
		}

		return rtn;
	}

	/**
	 * Validates a stored record without widgets. Only ConnectionHistoryInfoMYSQL can pass; any
	 * other type, or null, returns false. Unlike the instance version, it does not trim, it does
	 * not check the address, and it always requires a password.
	 */
	public static boolean isValidInputValue(ConnectionHistory connHistory) {
		boolean rtn = false;

		if (connHistory instanceof ConnectionHistoryInfoMYSQL) {
			rtn = true;

			ConnectionHistoryInfoMYSQL connHistoryInfo = (ConnectionHistoryInfoMYSQL) connHistory;

			String strAlias = connHistoryInfo.getAlias();
			// The port comes from a number, so this string is never empty.
			String strPort = String.valueOf(connHistoryInfo.getPort());
			String strDatabase = connHistoryInfo.getDatabase();
			String strUser = connHistoryInfo.getUser();
			String strpassword = connHistoryInfo.getPassword();

			if (strAlias.length() <= 0) {
				rtn = false;
			} else {
				if ((strPort.length() <= 0) || (!StringUtils.isNumeric(strPort))) {
					rtn = false;
				} else if (strUser.length() <= 0) {
					rtn = false;
				} else if (strpassword.length() <= 0) {
					rtn = false;
				}
			}
		} else {
			// not this kind of db handling
		}
		return rtn;

	}

	/**
	 * Snapshot of the form for the caller. The port goes in as trimmed text rather than a number;
	 * savePassword and isSSH go in as Booleans and the colour as the combo's index. Each string
	 * passes through Utils.getStringValue with "" as the fallback.
	 */
	public HashMap getValueParamMap() {
		HashMap paramMap = new HashMap();

		String strAlias = txtAlias.getText().trim();
		String strAddress = txtAddress.getText().trim();
		String strPort = txtPort.getText().trim();
		String strDatabase = txtDatabase.getText().trim();
		String strUser = txtUser.getText().trim();
		boolean savePassword = btSavePassword.getSelection();
		String strPassword = txtPassword.getText().trim();
		int colorIndex = tcColor.getSelectionIndex();
		boolean isSSH = false;

		try {
			paramMap.put(PARAMKEY_KINDOFDB, 4);
			paramMap.put(PARAMKEY_ALIAS, Utils.getStringValue(strAlias, ""));
			paramMap.put(PARAMKEY_ADDRESS, Utils.getStringValue(strAddress, ""));
			paramMap.put(PARAMKEY_PORT, Utils.getStringValue(strPort, ""));			
			paramMap.put(PARAMKEY_DATABASE, Utils.getStringValue(strDatabase, ""));
			paramMap.put(PARAMKEY_USER, Utils.getStringValue(strUser, ""));
			paramMap.put(PARAMKEY_PASSWORD, Utils.getStringValue(strPassword, ""));
			paramMap.put(PARAMKEY_ISSAVEPASSWORD, savePassword);
			paramMap.put(PARAMKEY_COLORINDEX, colorIndex);

			isSSH = btSSH.getSelection();
			paramMap.put(PARAMKEY_ISSSH, isSSH);
			paramMap.put(PARAMKEY_SSHADDRESS, Utils.getStringValue(sshAddress, ""));
			paramMap.put(PARAMKEY_SSHPORT, sshPort);
			paramMap.put(PARAMKEY_SSHUSER, Utils.getStringValue(sshUser, ""));
			paramMap.put(PARAMKEY_SSHPASSWORD, Utils.getStringValue(sshPassword, ""));
			paramMap.put(PARAMKEY_SSHPRIVATEKEY, Utils.getStringValue(sshPrivateKey, ""));

		} catch (Exception e) {
		}
		return paramMap;
	}

	/**
	 * Overwrites only the widgets whose keys are present and keeps the current text for the rest.
	 * The SSH checkbox and fields are always overwritten, with absent keys falling back to false,
	 * "" and port 22. The colour index is not read back.
	 */
	public void setValueParamMap(HashMap paramMap) {
		if (paramMap != null) {
			try {
				if (paramMap != null) {
					if (paramMap.containsKey(PARAMKEY_ALIAS)) {
						txtAlias.setText((String) paramMap.get(PARAMKEY_ALIAS));
					}
					if (paramMap.containsKey(PARAMKEY_ADDRESS)) {
						txtAddress.setText((String) paramMap.get(PARAMKEY_ADDRESS));
					}

					if (paramMap.containsKey(PARAMKEY_PORT)) {
						String text = null;
						Object value = paramMap.get(PARAMKEY_PORT);
						// A Number port is written as decimal text (3306 becomes "3306") and a
						// String is used as is; a null value leaves the port field unchanged.
						if (value != null) {
							if (value instanceof Number) {
								text = String.valueOf(((Integer) value)
										.intValue());
							} else {
								text = (String) value;
							}
							txtPort.setText(text);
						}

					}

					if (paramMap.containsKey(PARAMKEY_DATABASE)) {
						txtDatabase
								.setText((String) paramMap.get(PARAMKEY_DATABASE));
					}
					if (paramMap.containsKey(PARAMKEY_USER)) {
						txtUser.setText((String) paramMap.get(PARAMKEY_USER));
					}
					if (paramMap.containsKey(PARAMKEY_PASSWORD)) {
						txtPassword
								.setText((String) paramMap.get(PARAMKEY_PASSWORD));
					}
					if (paramMap.containsKey(PARAMKEY_ISSAVEPASSWORD)) {
						btSavePassword.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false));
					}
					
					
					// ssh
					btSSH.setSelection(Utils.getBooleanValue(paramMap.get(PARAMKEY_ISSSH), false));
					sshAddress = Utils.getStringValue(paramMap.get(PARAMKEY_SSHADDRESS), "");
					sshPort = Utils.getIntValue(paramMap.get(PARAMKEY_SSHPORT), 22);
					sshUser = Utils.getStringValue(paramMap.get(PARAMKEY_SSHUSER), "");
					sshPassword = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPASSWORD), "");
					sshPrivateKey = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPRIVATEKEY), "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the same keys straight from a stored record and returns null for null or non-MySQL
	 * input. The port is turned into a String to match the form's map, but the other values are
	 * put raw, so nulls from the getters stay null.
	 */
	static public HashMap getValueParamMap(ConnectionHistory info) {
		HashMap paramMap = null;

		if (info != null && info instanceof ConnectionHistoryInfoMYSQL) {
			ConnectionHistoryInfoMYSQL connHistInfo = (ConnectionHistoryInfoMYSQL) info;
			paramMap = new HashMap();
			paramMap.put(PARAMKEY_KINDOFDB, 4);
			
			// set Composite Info.
			paramMap.put(PARAMKEY_ALIAS, connHistInfo.getAlias());
			paramMap.put(PARAMKEY_ADDRESS, connHistInfo.getAddress());
			paramMap.put(PARAMKEY_PORT, String.valueOf(connHistInfo.getPort()));
			paramMap.put(PARAMKEY_DATABASE, connHistInfo.getDatabase());
			paramMap.put(PARAMKEY_USER, connHistInfo.getUser());
			paramMap.put(PARAMKEY_PASSWORD, connHistInfo.getPassword());
			paramMap.put(PARAMKEY_ISSAVEPASSWORD, connHistInfo.getSavePassword());
			paramMap.put(PARAMKEY_COLORINDEX, connHistInfo.getColorIndex());
			
			// ssh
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
