/*
 * Lays out a four-column SWT form for one database connection profile and converts its contents
 * between widgets, ConnectionHistory records and parameter HashMaps. The constructor builds every
 * widget through createComposite. The checkButton methods then keep field visibility in step with
 * the btDB2Connect and btHadr checkboxes, while SSH and SSL settings live only in fields that
 * their setup dialogs fill. A caller fills the form with setSelectConnectionInfo or
 * setValueParamMap, checks it with isValidInputValue and reads it back with getValueParamMap. The
 * static overloads run the check and build the map for a stored history record without touching
 * any widget.
 */
package org.zendarex.angelus.product.connections.dialog;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.listener.NumericVerifyListener;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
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
 * Form for one connection profile, built on ConnectInputComposite, whose TextFocusListener,
 * PARAMKEY_ keys, loadColorComboData and setSelectionColorCombo it uses; all widget fields are
 * assigned during construction and are non-null afterwards.
 */
public class ConnectDB2Composite extends ConnectInputComposite {

	/**
	 * Connection name, capped at 30 characters; leaving it copies its text into an empty database
	 * field.
	 */
	private Text txtAlias;

	/**
	 * When selected, the address, port and part-number rows are hidden, HADR and SSL are switched
	 * off, and the port is taken as "0" when reading or validating.
	 */
	private Button btDB2Connect;
	private Button btSSL;
	private Text txtAddress;
	private Text txtPort;
	private Text txtDatabase;
	/**
	 * Part number, at most 3 characters and optional; validation only requires it to be numeric
	 * when it is not blank.
	 */
	private Text txtPartNo;
	private Text txtUser;
	private Text txtPassword;
	/**
	 * When selected, validation rejects a password that is blank after trimming, and
	 * setSelectConnectionInfo fills the password from the record.
	 */
	private Button btSavePassword;
	private TableCombo tcColor;
	private Button btHadr;
	private Text txtHadrAddress;
	private Text txtHadrPort;

	/**
	 * Prefill values that createComposite reads once: each non-null or positive value is put into
	 * its widget and moves the initial focus one field further down the form.
	 */
	private String connectAlias = null;
	private boolean isDB2Connect = false;

	private String IPAddress = null;
	private int Port = 0;
	private String dbName = null;
	private String dbUser = null;
	private String dbPassword = null;
	private boolean savePassword = false;

	/**
	 * Kept as a field so checkButtonDB2Connect can hide the HADR row together with its checkbox.
	 */
	private Label lblHadr = null;
	/**
	 * Prefill values for the HADR alternate server fields; a port of 0 leaves the port field
	 * blank.
	 */
	private String hadrAddress = null;
	private int hadrPort = 0;

	private Link lnkSSH = null;
	/**
	 * SSH tunnel settings are held in fields rather than widgets; they are written on OK in the
	 * SSH dialog, by setSelectConnectionInfo and by setValueParamMap, and clearAllField resets the
	 * port to 22.
	 */
	private Button btSSH;
	private String sshAddress = null;
	private int sshPort = 22;
	private String sshUser = null;
	private String sshPassword = null;
	private String sshPrivateKey = null;

	private Link lnkSSL = null;
	/**
	 * SSL key store path and password set by the SSL dialog; isValidInputValue requires the path
	 * to name an existing file whenever SSL is selected.
	 */
	private String sslKeyStore = null;
	private String sslPassword = null;

	/**
	 * Labels kept as fields so checkButtonDB2Connect can hide them or change their text.
	 */
	private Label lblUsing = null;
	private Label lblPort = null;
	private Label lblIPAddress = null;
	private Label lblDatabase = null;
	private Label lblHadrInfo = null;
	private Label lblPartNo = null;
	private Label lblPartNo2 = null;

	/**
	 * Building the widgets right after super means every widget field is ready once the
	 * constructor returns, which the public methods depend on.
	 */
	public ConnectDB2Composite(Composite parent, int style) {
		super(parent, style);

		createComposite();
	}

	private void createComposite() {

		// Each row fills exactly the four columns, for example a label (1 cell) plus a text
		// spanning 3, or the password label (1) plus a text spanning 2 plus the save checkbox (1).
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;

		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		this.setLayout(gridLayout);

		// One focus listener instance is shared by every input control in the form.
		ConnectInputComposite.TextFocusListener focusListener = new ConnectInputComposite.TextFocusListener();
		VerifyListener numericVerityListener = new NumericVerifyListener();
		// Vetoes an insertion by setting doit to false when the inserted text is exactly one
		// double quote; it is attached to the alias, address, user and HADR address fields.
		VerifyListener quotVerifiyListener = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		};

		GridData layoutData = new GridData();
		Label label = null;

		// ##### DB2 Connect ##########
		label = new Label(this, SWT.RIGHT);

		label.setText(NLS_Constants.LABEL_CONNECTIONNAME + " ");

		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		txtAlias = new Text(this, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 100;
		txtAlias.setLayoutData(layoutData);
		txtAlias.setTextLimit(30);
		txtAlias.setToolTipText(NLS_Constants.LABEL_CONNECTIONNAME);
		txtAlias.addFocusListener(focusListener);

		// Focus starts on the alias, and each later setFocus call in this method overrides the
		// earlier one. Focus therefore lands on the field after the last prefilled one in the
		// chain alias, address, port, database, user, password. For example, with connectAlias and
		// IPAddress set but Port 0, focus ends on the port field.
		txtAlias.setFocus();
		if (connectAlias != null) {
			txtAlias.setText(connectAlias);
		}
		// On leaving the alias, an empty database field receives the alias text, so typing SAMPLE
		// and tabbing out fills the database with SAMPLE, while a non-empty database is left
		// alone; the null check covers txtDatabase, which is created further down.
		txtAlias.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				if (txtDatabase != null && txtDatabase.getText().length() == 0) {
					txtDatabase.setText(txtAlias.getText());
				}
			}
		});
		txtAlias.addVerifyListener(quotVerifiyListener);

		ResourceFactory.applyFont(txtAlias, "BASE_TEXT_FONT");

		label = new Label(this, SWT.RIGHT);
		label.setText("DB2 Connect");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		btDB2Connect = new Button(this, SWT.CHECK);
		btDB2Connect.setToolTipText(NLS_Constants.CONNECTION_Using_DB2_Connect);
		layoutData = new GridData();
		layoutData.horizontalSpan = 1;
		ResourceFactory.applyFont(btDB2Connect, "BASE_TEXT_FONT");

		btDB2Connect.setLayoutData(layoutData);
		btDB2Connect.setSelection(isDB2Connect);
		btDB2Connect.addFocusListener(focusListener);

		ResourceFactory.applyFont(btDB2Connect, "BASE_TEXT_FONT");
		// Toggling the checkbox reshapes the form at once through checkButtonDB2Connect.
		btDB2Connect.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				checkButtonDB2Connect(btDB2Connect.getSelection());
			}
		});

		// Shows whether the btDB2Connect mode is on; checkButtonDB2Connect switches this text
		// between the Using and NotUsing captions.
		lblUsing = new Label(this, SWT.LEFT);
		lblUsing.setText("(" + NLS_Constants.TOOLTIP_NotUsing + ")");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		lblUsing.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblUsing, "BASE_TEXT_FONT");

		lblIPAddress = new Label(this, SWT.RIGHT);
		lblIPAddress.setText(NLS_Constants.CONNECTION_IP_ADDRESS + " ");
		layoutData = new GridData();
		lblIPAddress.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblIPAddress, "BASE_TEXT_FONT");

		txtAddress = new Text(this, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 100;
		txtAddress.setLayoutData(layoutData);
		txtAddress.setToolTipText(NLS_Constants.CONNECTION_IP_ADDRESS);
		txtAddress.addFocusListener(focusListener);
		txtAddress.addVerifyListener(quotVerifiyListener);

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

		txtPort = new Text(this, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");

		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 35;
		txtPort.setLayoutData(layoutData);
		// Six characters and the shared numeric verify listener bound what can be typed into the
		// port.
		txtPort.setTextLimit(6);
		txtPort.setToolTipText(NLS_Constants.CONNECTION_IP_PORT);
		txtPort.addFocusListener(focusListener);
		txtPort.addVerifyListener(numericVerityListener);

		if (IPAddress != null) {
			txtPort.setFocus();
		}
		// Only a positive prefill port is shown, so 0 leaves the field empty.
		if (Port > 0) {
			txtPort.setText(String.valueOf(Port));
		}

		lblDatabase = new Label(this, SWT.LEFT);
		lblDatabase.setText(NLS_Constants.LABEL_DATABASE + " ");
		layoutData = new GridData();
		lblDatabase.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblDatabase, "BASE_TEXT_FONT");

		txtDatabase = new Text(this, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		ResourceFactory.applyFont(txtDatabase, "BASE_TEXT_FONT");

		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 100;
		txtDatabase.setLayoutData(layoutData);
		txtDatabase.setTextLimit(128);
		txtDatabase.setToolTipText(NLS_Constants.LABEL_DATABASE);
		txtDatabase.addFocusListener(focusListener);

		// Same single-quote-character veto as quotVerifiyListener, attached here as a separate
		// instance.
		txtDatabase.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.text.equals("\"")) {
					e.doit = false;
				}
			}
		});

		if (Port > 0) {
			txtDatabase.setFocus();
		}
		if (dbName != null) {
			txtDatabase.setText(dbName);
		}

		// The part-number row is label, a 25-pixel field and an optional note spanning 2 cells,
		// which fills all four columns.
		lblPartNo = new Label(this, SWT.LEFT);
		lblPartNo.setText(NLS_Constants.TOOLTIP_Part_No_Empty + " ");
		layoutData = new GridData();
		lblPartNo.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblPartNo, "BASE_TEXT_FONT");

		txtPartNo = new Text(this, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		ResourceFactory.applyFont(txtPartNo, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 25;
		txtPartNo.setLayoutData(layoutData);
		txtPartNo.setTextLimit(3);
		txtPartNo.setToolTipText(NLS_Constants.TOOLTIP_Part_No_Empty);
		txtPartNo.addFocusListener(focusListener);
		txtPartNo.addVerifyListener(numericVerityListener);

		lblPartNo2 = new Label(this, SWT.LEFT);
		lblPartNo2.setText("(" + NLS_Constants.LABEL_Optional + ")");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		lblPartNo2.setLayoutData(layoutData);
		ResourceFactory.applyFont(lblPartNo2, "BASE_TEXT_FONT");

		label = new Label(this, SWT.RIGHT);
		label.setText(NLS_Constants.LABEL_USER + " ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		txtUser = new Text(this, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 100;
		layoutData.horizontalSpan = 3;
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

		label = new Label(this, SWT.RIGHT);
		label.setText(NLS_Constants.CONNECTION_Password + " ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// Spans 2 cells so the save-password checkbox fits in the fourth column of the same row.
		txtPassword = new Text(this, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");

		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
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
		btSavePassword.setSelection(savePassword);

		// ########## SSH ##################

		lnkSSH = new Link(this, SWT.RIGHT);
		// The link opens the SSH dialog for editing values without changing the checkbox; the
		// checkbox beside it turns tunnelling on or off.
		lnkSSH.setText("<A>" + NLS_Constants.CONNECTION_Using_SSH + "</A>");
		lnkSSH.setToolTipText("SSH Setup");
		ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");
		lnkSSH.setEnabled(true);

		// The dialog result is ignored here: OK stores the new SSH values, but the checkbox keeps
		// its state.
		lnkSSH.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDialogSSHConfig(btSSH.getSelection());
				super.widgetSelected(e);
			}
		});

		btSSH = new Button(this, SWT.CHECK);
		btSSH.setToolTipText("SSH Tunneling");
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");

		btSSH.setLayoutData(layoutData);
		btSSH.setSelection(false);
		btSSH.addFocusListener(focusListener);

		ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");
		// On mouse release, a checked box opens the SSH dialog. Cancelling it clears the box
		// again, so SSH stays on only when the dialog was confirmed. Unchecking does not clear the
		// stored SSH values, so the next dialog opens prefilled with them.
		btSSH.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				boolean isChecked = btSSH.getSelection();
				if (isChecked) {
					isChecked = openDialogSSHConfig(btSSH.getSelection());
					if (!isChecked) {
						btSSH.setSelection(false);
					}
				}

				checkButtonSSH(isChecked);
			}
		});
		// ##################### SSH ###########################

		// ##################### SSL ###########################
		lnkSSL = new Link(this, SWT.NONE);
		lnkSSL.setText("<A>" + NLS_Constants.CONNECTION_Using_SSL + "</A>");
		lnkSSL.setToolTipText("SSL Setup");
		ResourceFactory.applyFont(lnkSSL, "BASE_TEXT_FONT");

		lnkSSL.setEnabled(true);

		lnkSSL.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDialogSSLConfig(btSSL.getSelection());
				super.widgetSelected(e);
			}
		});

		// Follows the same pattern as the SSH pair: the link edits the key store settings, and the
		// checkbox turns SSL on only after a confirmed dialog.
		btSSL = new Button(this, SWT.CHECK);
		btSSL.setToolTipText("SSL");
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		ResourceFactory.applyFont(btSSL, "BASE_TEXT_FONT");

		btSSL.setLayoutData(layoutData);
		btSSL.setSelection(false);
		btSSL.addFocusListener(focusListener);

		ResourceFactory.applyFont(btSSL, "BASE_TEXT_FONT");

		// A checked box opens the SSL dialog, and a cancel reverts the box to unchecked; the
		// stored key store and password remain either way.
		btSSL.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				boolean isChecked = btSSL.getSelection();
				if (isChecked) {
					isChecked = openDialogSSLConfig(btSSL.getSelection());
					if (!isChecked) {
						btSSL.setSelection(false);
					}
				}
				checkButtonSSL(isChecked);
			}
		});
		// ############## SSL ##############################

		// ############### HADR ####################
		lblHadr = new Label(this, SWT.RIGHT);
		lblHadr.setText(NLS_Constants.CONNECTION_Using_HADR);
		ResourceFactory.applyFont(lblHadr, "BASE_TEXT_FONT");

		btHadr = new Button(this, SWT.CHECK);
		btHadr.setToolTipText(NLS_Constants.CONNECTION_Using_HADR);
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.horizontalAlignment = SWT.LEFT;
		ResourceFactory.applyFont(btHadr, "BASE_TEXT_FONT");
		btHadr.setLayoutData(layoutData);
		btHadr.setSelection(false);
		btHadr.addFocusListener(focusListener);

		// Toggling HADR shows or hides the alternate server rows and fills empty ones from the
		// primary address and port.
		btHadr.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				checkButtonHADR(btHadr.getSelection());
			}
		});

		lblHadrInfo = new Label(this, SWT.RIGHT);
		lblHadrInfo.setText(NLS_Constants.CONNECTION_HADR_Info);
		ResourceFactory.applyFont(lblHadrInfo, "BASE_TEXT_FONT");

		txtHadrAddress = new Text(this, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		ResourceFactory.applyFont(txtHadrAddress, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 100;
		txtHadrAddress.setLayoutData(layoutData);
		// Text.LIMIT lifts the length cap that the other text fields have.
		txtHadrAddress.setTextLimit(Text.LIMIT);
		txtHadrAddress.setToolTipText(NLS_Constants.CONNECTION_Alternate_Server_Address);
		txtHadrAddress.addFocusListener(focusListener);
		txtHadrAddress.addVerifyListener(quotVerifiyListener);

		if (hadrAddress != null) {
			txtHadrAddress.setText(hadrAddress);
		}

		// empty cell in front of the HADR port field
		label = new Label(this, SWT.RIGHT);

		txtHadrPort = new Text(this, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		ResourceFactory.applyFont(txtHadrPort, "BASE_TEXT_FONT");

		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 35;
		txtHadrPort.setLayoutData(layoutData);
		txtHadrPort.setTextLimit(6);
		txtHadrPort.setToolTipText(NLS_Constants.CONNECTION_Alternate_Port);
		txtHadrPort.addFocusListener(focusListener);
		txtHadrPort.addVerifyListener(numericVerityListener);

		if (hadrPort > 0) {
			txtHadrPort.setText(String.valueOf(hadrPort));
		}

		// Applies the initial unchecked state, which hides the HADR detail rows. This must come
		// after txtHadrAddress, txtHadrPort, txtAddress and txtPort exist, because checkButtonHADR
		// reads or changes all four.
		checkButtonHADR(btHadr.getSelection());

		// ############### HADR ####################

		label = new Label(this, SWT.RIGHT);
		label.setText(NLS_Constants.CONNECTION_Base_Color);
		layoutData = new GridData();
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// Read-only combo whose table rows come from loadColorComboData; row 0 is selected until a
		// record or map supplies another index.
		tcColor = new TableCombo(this, SWT.READ_ONLY | SWT.BORDER);
		tcColor.setEditable(false);
		ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 106;
		layoutData.verticalIndent = 0;
		layoutData.horizontalIndent = 0;
		tcColor.setLayoutData(layoutData);
		loadColorComboData(tcColor.getTable());

		setSelectionColorCombo(tcColor, 0);
		tcColor.setToolTipText(NLS_Constants.TOOLTIP_Base_Color);

		// Re-applies setSelectionColorCombo with the newly chosen row so the combo reflects the
		// selection.
		tcColor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				TableCombo tc = (TableCombo) e.getSource();
				setSelectionColorCombo(tc, tc.getSelectionIndex());

			}
		});

	};

	/**
	 * Returns the form to its blank state. checkButtonDB2Connect(false) runs first, so the hidden
	 * rows reappear before HADR and SSL are reset. The HADR text fields, the SSL key store path
	 * and the SSL password are not touched here, so they persist into the next use of the form.
	 */
	public void clearAllField() {
		txtAlias.setText("");

		btDB2Connect.setSelection(false);
		checkButtonDB2Connect(false);

		txtAddress.setText("");
		txtPort.setText("");
		txtDatabase.setText("");
		txtPartNo.setText("");
		txtUser.setText("");
		txtPassword.setText("");
		btSavePassword.setSelection(false);

		btHadr.setSelection(false);
		checkButtonHADR(false);

		btSSL.setSelection(false);
		checkButtonSSL(false);

		setSelectionColorCombo(tcColor, 0);

		btSSH.setSelection(false);
		sshAddress = null;
		sshPort = 22;
		sshUser = null;
		sshPassword = null;
		sshPrivateKey = null;

		txtAlias.setFocus();
	}

	/**
	 * Shows or hides the fields that the btDB2Connect mode does not use. When checked, the
	 * address, port and part-number rows disappear and the database label reads "Alias ". HADR and
	 * SSL are switched off and hidden in this mode, so validation and getValueParamMap see them as
	 * off.
	 */
	private void checkButtonDB2Connect(boolean isChecked) {

		if (isChecked) {

			lblUsing.setText("(" + NLS_Constants.TOOLTIP_Using + ")");

			lblIPAddress.setVisible(false);
			lblPort.setVisible(false);
			lblPartNo.setVisible(false);
			lblPartNo2.setVisible(false);

			txtPartNo.setVisible(false);
			txtPartNo.setEnabled(false);

			txtAddress.setVisible(false);
			txtAddress.setEnabled(false);

			txtPort.setVisible(false);
			txtPort.setEnabled(false);

			lblDatabase.setText("Alias ");

			lblHadr.setVisible(false);
			btHadr.setVisible(false);
			// Clearing the selection as well as hiding it keeps isValidInputValue and
			// getValueParamMap from reporting HADR or SSL for this mode.
			btHadr.setSelection(false);
			checkButtonHADR(false);

			lnkSSL.setVisible(false);
			btSSL.setVisible(false);
			btSSL.setSelection(false);
			checkButtonSSL(false);

		} else {
			lblUsing.setText("(" + NLS_Constants.TOOLTIP_NotUsing + ")");

			// Controls hidden with setVisible still occupy their GridLayout cells, so showing them
			// again restores the rows without a relayout.
			lblIPAddress.setVisible(true);
			lblPort.setVisible(true);

			lblPartNo.setVisible(true);
			lblPartNo2.setVisible(true);

			txtPartNo.setVisible(true);
			txtPartNo.setEnabled(true);

			txtAddress.setVisible(true);
			txtAddress.setEnabled(true);

			txtPort.setVisible(true);
			txtPort.setEnabled(true);

			lblDatabase.setText(NLS_Constants.LABEL_DATABASE + " ");

			lblHadr.setVisible(true);
			btHadr.setVisible(true);
			// HADR detail rows come back only if btHadr is still selected; after the checked
			// branch above has run, it is not, so they stay hidden.
			checkButtonHADR(btHadr.getSelection());

			lnkSSL.setVisible(true);
			// The SSL checkbox is shown again, but its selection is not restored.
			btSSL.setVisible(true);

		}
	}

	/**
	 * Shows or hides the HADR detail rows to match the flag. When turning HADR on, it seeds blank
	 * fields from the primary connection: with the primary address hostA and port 50000 and both
	 * HADR fields empty, they become hostA and 50000. A HADR port of "0" counts as empty, while
	 * other existing values are kept.
	 */
	private void checkButtonHADR(boolean isChecked) {
		lblHadrInfo.setVisible(isChecked);
		txtHadrAddress.setVisible(isChecked);
		txtHadrPort.setVisible(isChecked);

		if (isChecked) {
			if (txtHadrAddress.getText().trim().length() == 0) {
				txtHadrAddress.setText(txtAddress.getText().trim());
			}

			if (txtHadrPort.getText().trim().length() == 0 || txtHadrPort.getText().trim().equalsIgnoreCase("0")) {
				txtHadrPort.setText(txtPort.getText().trim());
			}
		}
	}

	/**
	 * Only mirrors the flag onto the checkbox; the SSL settings themselves stay in sslKeyStore and
	 * sslPassword.
	 */
	private void checkButtonSSL(boolean isChecked) {

		btSSL.setSelection(isChecked);

	}

	/**
	 * Opens the key store dialog prefilled with the stored path and password when they are
	 * non-empty. It copies the dialog values back and returns true only when the dialog closes
	 * with OK; a cancel leaves the fields unchanged and returns false.
	 */
	private boolean openDialogSSLConfig(boolean isChecked) {
		boolean rtn = false;

		SSLKeyStoreDialog dialog = new SSLKeyStoreDialog(getShell());
		if (this.sslKeyStore != null && this.sslKeyStore.length() > 0) {
			dialog.setPathFile(this.sslKeyStore);
		}

		if (this.sslPassword != null && this.sslPassword.length() > 0) {
			dialog.setPassword(this.sslPassword);
		}

		// 0 is the OK return code of the dialog
		if (dialog.open() == Window.OK) {
			this.sslKeyStore = dialog.getPathFile();
			this.sslPassword = dialog.getPassword();

			rtn = true;

		}

		return rtn;
	}

	/**
	 * Only mirrors the flag onto the SSH checkbox; the tunnel settings stay in the ssh fields.
	 */
	private void checkButtonSSH(boolean isChecked) {
		btSSH.setSelection(isChecked);
	}

	/**
	 * Opens the SSH tunnel dialog prefilled with the non-empty stored values and a positive port,
	 * 22 by default. It copies all five values back only when the dialog closes with OK, and
	 * returns whether it did.
	 */
	private boolean openDialogSSHConfig(boolean isChecked) {
		boolean rtn = false;

		SSHTunnelInfoDialog dialog = new SSHTunnelInfoDialog(getShell());
		if (this.sshAddress != null && this.sshAddress.length() > 0) {
			dialog.setAddress(this.sshAddress);
		}

		if (this.sshPort > 0) {
			dialog.setPort(this.sshPort);
		}

		if (this.sshUser != null && this.sshUser.length() > 0) {
			dialog.setUser(this.sshUser);
		}

		if (this.sshPassword != null && this.sshPassword.length() > 0) {
			dialog.setPassword(this.sshPassword);
		}

		if (this.sshPrivateKey != null && this.sshPrivateKey.length() > 0) {
			dialog.setPrivateKey(this.sshPrivateKey);
		}

		// 0 is the OK return code of the dialog
		if (dialog.open() == Window.OK) {
			this.sshAddress = dialog.getAddress();
			this.sshPort = dialog.getPort();
			this.sshUser = dialog.getUser();
			this.sshPassword = dialog.getPassword();
			this.sshPrivateKey = dialog.getPrivateKey();

			rtn = true;

		}

		return rtn;
	}

	// /////// 선택한 connection정보를 설정한다.
	@Override
	public void setSelectConnectionInfo(ConnectionHistory connHistoryInfo) {

		// Loads a stored record into the form. Address and port are written before the
		// btDB2Connect mode is chosen, so switching modes only hides or shows fields that already
		// hold the record's values.
		txtAlias.setText(connHistoryInfo.getAlias());
		txtAddress.setText(connHistoryInfo.getAddress());
		txtPort.setText(String.valueOf(connHistoryInfo.getPort()));

		// a port of 0 marks a DB2 Connect connection
		if (connHistoryInfo.getPort() == 0) {
			btDB2Connect.setSelection(true);
			checkButtonDB2Connect(true);
		} else {
			btDB2Connect.setSelection(false);
			checkButtonDB2Connect(false);
		}

		txtDatabase.setText(connHistoryInfo.getDatabase());
		txtUser.setText(connHistoryInfo.getUser());

		// The password is shown and kept in dbPassword only when the record says it was saved;
		// otherwise the field is cleared.
		if (connHistoryInfo.getSavePassword()) {
			btSavePassword.setSelection(true);
			this.dbPassword = connHistoryInfo.getPassword();

			txtPassword.setText(this.dbPassword == null ? "" : this.dbPassword);
		} else {
			btSavePassword.setSelection(false);
			txtPassword.setText("");
		}

		// SSH values are copied as stored, without opening a dialog or checking them.
		btSSH.setSelection(connHistoryInfo.isSSH());
		sshAddress = connHistoryInfo.getSSHaddress();
		sshPort = connHistoryInfo.getSSHport();
		sshUser = connHistoryInfo.getSSHuser();
		sshPassword = connHistoryInfo.getSSHpassword();
		sshPrivateKey = connHistoryInfo.getSSHPrivateKey();

		// Part number, HADR and SSL exist only on the database-specific record type; other
		// ConnectionHistory types leave those widgets as they were.
		if (connHistoryInfo instanceof ConnectionHistoryInfoDB2) {
			ConnectionHistoryInfoDB2 connHistoryInfoDB2 = (ConnectionHistoryInfoDB2) connHistoryInfo;

			// A negative stored part number shows as an empty field, for example -1 becomes "".
			txtPartNo.setText(connHistoryInfoDB2.getPartNo() < 0 ? "" : String.valueOf(connHistoryInfoDB2.getPartNo()));

			// checkButtonHADR(true) runs before the stored alternate values are written, so its
			// copy of the primary address and port is overwritten by them.
			if (connHistoryInfoDB2.isDefinedAlternate()) {
				btHadr.setSelection(true);
				checkButtonHADR(true);

				txtHadrAddress.setText(connHistoryInfoDB2.getAlternateServer());
				txtHadrPort.setText(String.valueOf(connHistoryInfoDB2.getAlternatePort()));
			} else {
				btHadr.setSelection(false);
				checkButtonHADR(false);

				txtHadrAddress.setText("");
				// With HADR off, the port field is set to "0", which checkButtonHADR later treats
				// as empty and replaces with the primary port.
				txtHadrPort.setText("0");
			}

			btSSL.setSelection(connHistoryInfoDB2.isSSL());
			checkButtonSSL(connHistoryInfoDB2.isSSL());
			sslKeyStore = connHistoryInfoDB2.getSSLKeyStore();
			sslPassword = connHistoryInfoDB2.getSSLPassword();
		}

		// The stored color index selects the combo row through the same helper that the selection
		// listener uses.
		setSelectionColorCombo(tcColor, connHistoryInfo.getColorIndex());

	}

	/**
	 * Lighter check than isValidInputValue: it only requires a non-empty password, without
	 * trimming, and puts focus on the password field when it is missing.
	 */
	public boolean isCanConnect() {
		boolean rtn = true;

		if (txtPassword.getText().length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		}

		return rtn;
	}

	// /////// 입력한 정보가 유효한가?
	@Override
	public boolean isValidInputValue() {
		// Reads the form with the same substitutions as getValueParamMap: in the btDB2Connect mode
		// the address is "", the port "0" and the part number "", and unselected HADR gives "" and
		// "0". This way the checks below pass for fields that mode hides.
		String strAlias = txtAlias.getText().trim();
		boolean isDB2Connect = btDB2Connect.getSelection();
		String strAddress = isDB2Connect ? "" : txtAddress.getText().trim();
		String strPort = isDB2Connect ? "0" : txtPort.getText().trim();
		String strDatabase = txtDatabase.getText().trim();
		String strPartNo = isDB2Connect ? "" : txtPartNo.getText().trim();
		String strUser = txtUser.getText().trim();
		boolean savePassword = btSavePassword.getSelection();
		String strpassword = txtPassword.getText().trim();

		boolean isHadr = btHadr.getSelection();
		String strHadrAddress = isHadr ? txtHadrAddress.getText().trim() : "";
		String strHadrPort = isHadr ? txtHadrPort.getText().trim() : "0";

		boolean isSSL = btSSL.getSelection();

		boolean rtn = true;

		// Checks run in form order and stop at the first failure, which gets the focus. For
		// example, an empty database with a missing user fails on the database only.
		if (strAlias.length() <= 0) {
			txtAlias.setFocus();
			rtn = false;
		} else if (!isDB2Connect && strAddress.length() <= 0) {
			if (btDB2Connect.getSelection()) {
				strAddress = "";
				txtAddress.setText(strAddress);
			} else {
				txtAddress.setFocus();
				rtn = false;
			}

		} else if (strPort.length() <= 0 || !StringUtils.isNumeric(strPort)) {
			if (btDB2Connect.getSelection()) {
				strPort = "0";
				txtPort.setText(strPort);
			} else {
				txtPort.setFocus();
				rtn = false;
			}
		} else if (strDatabase.length() <= 0) {
			txtDatabase.setFocus();
			rtn = false;
		} else if (strPartNo.length() > 0 && !StringUtils.isNumeric(strPartNo)) {
			txtPartNo.setFocus();
			rtn = false;
		} else if (strUser.length() <= 0) {
			txtUser.setFocus();
			rtn = false;
		} else if (savePassword && strpassword.length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		} else if (txtPassword.getText().length() <= 0) {
			txtPassword.setFocus();
			rtn = false;
		}

		// SSL, when selected, needs a stored key store path that exists on disk; a failure moves
		// focus to the SSL checkbox and skips the later checks.
		if (rtn) {
			if (isSSL) {
				if (sslKeyStore == null || sslKeyStore.length() == 0) {
					rtn = false;
				} else {
					File keyStoreFile = new File(sslKeyStore);
					if (!keyStoreFile.exists()) {
						rtn = false;
					}
				}
			}

			if (!rtn) {
				btSSL.setFocus();
			}
		}

		// With HADR selected, the alternate address must be non-blank and the alternate port
		// numeric.
		if (rtn && isHadr) {
			if (strHadrAddress.length() <= 0) {
				txtHadrAddress.setFocus();
				rtn = false;
			} else if (strHadrPort.length() <= 0 || !StringUtils.isNumeric(strHadrPort)) {
				txtHadrPort.setFocus();
				rtn = false;
			}
		}

		// Only for a direct connection: the address is turned into an IP and checked against the
		// license. Text matching the dotted-digit pattern is used as typed. Any other text is
		// looked up with InetAddress.getByName, and a host that cannot be resolved shows a warning
		// and fails.
		if (rtn && !btDB2Connect.getSelection()) {
			String ipAddress = strAddress;

			if (!strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+")) {
				try {
					ipAddress = InetAddress.getByName(strAddress).getHostAddress();
				} catch (UnknownHostException e) {
					MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_0);
					txtAddress.setFocus();
					rtn = false;
				}

			}

			// The license check runs only if resolution succeeded, and it receives the resolved
			// address, so hostA is checked as the IP it resolved to.
			LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();

			if (rtn && !licenseInfo.isCanAccessIP(ipAddress)) {
				MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_1);
				txtAddress.setFocus();
				rtn = false;

			}
		}

		return rtn;
	}

	/**
	 * Checks a stored record without widgets and returns false for anything that is not the
	 * database-specific type. Alias, numeric port, database, user and password must all be
	 * present, and with SSL both key store path and password. Unlike the instance check, it does
	 * not look for the key store file on disk or at the HADR fields.
	 */
	public static boolean isValidInputValue(ConnectionHistory connHistory) {
		boolean rtn = false;

		if (connHistory instanceof ConnectionHistoryInfoDB2) {
			rtn = true;
			ConnectionHistoryInfoDB2 connHistoryInfo = (ConnectionHistoryInfoDB2) connHistory;

			String strAlias = connHistoryInfo.getAlias();
			String strPort = String.valueOf(connHistoryInfo.getPort());
			String strDatabase = connHistoryInfo.getDatabase();
			String strUser = connHistoryInfo.getUser();
			String strpassword = connHistoryInfo.getPassword();

			if (strAlias.length() <= 0) {
				rtn = false;
			} else if (strPort.length() <= 0 || !StringUtils.isNumeric(strPort)) {
				rtn = false;
			} else if (strDatabase.length() <= 0) {
				rtn = false;
			} else if (strUser.length() <= 0) {
				rtn = false;
			} else if (strpassword.length() <= 0) {
				rtn = false;
			} else if (connHistoryInfo.isSSL() && connHistoryInfo.getSSLKeyStore().length() <= 0) {
				rtn = false;
			} else if (connHistoryInfo.isSSL() && connHistoryInfo.getSSLPassword().length() <= 0) {
				rtn = false;
			}
		}
		return rtn;
	}

	// input Value를 파라미터로 변환한다.
	@SuppressWarnings("rawtypes")
	@Override
	public HashMap getValueParamMap() {

		// Captures the form as a parameter map, with the same substitutions as isValidInputValue:
		// the btDB2Connect mode stores address "", port "0" and part number "", and unselected
		// HADR stores "" and "0".
		String strAlias = txtAlias.getText().trim();
		boolean isDB2Connect = btDB2Connect.getSelection();
		String strAddress = isDB2Connect ? "" : txtAddress.getText().trim();
		String strPort = isDB2Connect ? "0" : txtPort.getText().trim();
		String strDatabase = txtDatabase.getText().trim();
		String strPartNo = isDB2Connect ? "" : txtPartNo.getText().trim();
		String strUser = txtUser.getText().trim();
		boolean savePassword = btSavePassword.getSelection();
		String strpassword = txtPassword.getText().trim();

		boolean isHadr = btHadr.getSelection();
		String strHadrAddress = isHadr ? txtHadrAddress.getText().trim() : "";
		String strHadrPort = isHadr ? txtHadrPort.getText().trim() : "0";

		boolean isSSL = btSSL.getSelection();

		int colorIndex = tcColor.getSelectionIndex();

		// The port is stored as a String and the color as the combo's selection index;
		// setValueParamMap accepts either a number or a String for both.
		HashMap paramMap = new HashMap();

		// Any exception ends the filling, and the map is returned with the entries put so far.
		try {
			paramMap.put(PARAMKEY_KINDOFDB, 1); // kind of DB
			paramMap.put(PARAMKEY_ALIAS, Utils.getStringValue(strAlias, "")); // alias
			paramMap.put(PARAMKEY_ISDB2CONNECT, isDB2Connect); // isDB2Connect
			paramMap.put(PARAMKEY_ADDRESS, Utils.getStringValue(strAddress, "")); // address (IP)
			paramMap.put(PARAMKEY_PORT, strPort); // port
			paramMap.put(PARAMKEY_DATABASE, Utils.getStringValue(strDatabase, "")); // database
			paramMap.put(PARAMKEY_PARTNO, Utils.getStringValue(strPartNo, "")); // partNo
			paramMap.put(PARAMKEY_USER, Utils.getStringValue(strUser, "")); // user
			paramMap.put(PARAMKEY_PASSWORD, Utils.getStringValue(strpassword, "")); // password
			paramMap.put(PARAMKEY_ISSAVEPASSWORD, savePassword); // isSavePassword

			paramMap.put(PARAMKEY_ISHADR, isHadr); // isHadr
			paramMap.put(PARAMKEY_HADRADDRESS, Utils.getStringValue(strHadrAddress, "")); // HADR address
			paramMap.put(PARAMKEY_HADRPORT, Utils.getStringValue(strHadrPort, "")); // HADR port

			paramMap.put(PARAMKEY_COLORINDEX, colorIndex); // color

			paramMap.put(PARAMKEY_ISSSL, isSSL);
			// Key store entries are put only when SSL is selected, so a map built with SSL off
			// carries no key store path or password.
			if (isSSL) {

				paramMap.put(PARAMKEY_SSLKEYSTORE, Utils.getStringValue(sslKeyStore, ""));
				paramMap.put(PARAMKEY_SSLPASSWORD, Utils.getStringValue(sslPassword, ""));
			}

			// SSH entries are always written, so the stored tunnel settings travel with the map
			// even when the checkbox is off.
			boolean isSSH = btSSH.getSelection();
			paramMap.put(PARAMKEY_ISSSH, isSSH); // isSSH
			paramMap.put(PARAMKEY_SSHADDRESS, Utils.getStringValue(sshAddress, ""));
			paramMap.put(PARAMKEY_SSHPORT, sshPort);
			paramMap.put(PARAMKEY_SSHUSER, Utils.getStringValue(sshUser, ""));
			paramMap.put(PARAMKEY_SSHPASSWORD, Utils.getStringValue(sshPassword, ""));
			paramMap.put(PARAMKEY_SSHPRIVATEKEY, Utils.getStringValue(sshPrivateKey, ""));
		} catch (Exception e) {

		}

		return paramMap;
	}

	// //// 파라미터로 변환된 정보를 가지고 화면에 설정한다.
	@SuppressWarnings("rawtypes")
	@Override
	public void setValueParamMap(HashMap paramMap) {

		// Applies a parameter map to the form; a null map changes nothing. Each entry is applied
		// only when its key is present, so a partial map leaves the other widgets as they were.
		// Checkbox selections set here do not call checkButtonDB2Connect or checkButtonHADR, so
		// field visibility stays as it was before the call.
		if (paramMap != null) {
			try {
				if (paramMap.containsKey(PARAMKEY_ALIAS)) {
					txtAlias.setText(Utils.getStringValue(paramMap.get(PARAMKEY_ALIAS), "")); // alias
				}
				if (paramMap.containsKey(PARAMKEY_ISDB2CONNECT)) {
					btDB2Connect.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISDB2CONNECT), false)); // isDB2Connect
				}
				if (paramMap.containsKey(PARAMKEY_ADDRESS)) {
					txtAddress.setText(Utils.getStringValue(paramMap.get(PARAMKEY_ADDRESS), "")); // address
				}
				// The port may arrive as a number from a record-built map or as a String from
				// getValueParamMap; a null value leaves the field untouched.
				if (paramMap.containsKey(PARAMKEY_PORT)) {
					Object value = paramMap.get(PARAMKEY_PORT);
					if (value != null) {
						String text = null;
						if (value instanceof Number) {
							text = String.valueOf((Integer) value);
						} else {
							text = (String) value;
						}
						txtPort.setText(text); // port
					}
				}
				if (paramMap.containsKey(PARAMKEY_DATABASE)) {
					txtDatabase.setText(Utils.getStringValue(paramMap.get(PARAMKEY_DATABASE), "")); // database
				}
				if (paramMap.containsKey(PARAMKEY_USER)) {
					txtUser.setText(Utils.getStringValue(paramMap.get(PARAMKEY_USER), "")); // user
				}
				if (paramMap.containsKey(PARAMKEY_PASSWORD)) {
					txtPassword.setText(Utils.getStringValue(paramMap.get(PARAMKEY_PASSWORD), "")); // password
				}
				if (paramMap.containsKey(PARAMKEY_ISSAVEPASSWORD)) {
					btSavePassword.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false)); // savePassword
				}

				if (paramMap.containsKey(PARAMKEY_PARTNO)) {
					Object value = paramMap.get(PARAMKEY_PARTNO);
					if (value != null) {
						String text = null;
						if (value instanceof Number) {
							text = String.valueOf((Integer) value);
						} else {
							text = (String) value;
						}
						txtPartNo.setText(text); // partNo
					}
				}

				if (paramMap.containsKey(PARAMKEY_ISHADR)) {
					btHadr.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISHADR), false)); // isHadr
				}
				if (paramMap.containsKey(PARAMKEY_HADRADDRESS)) {
					txtHadrAddress.setText(Utils.getStringValue(paramMap.get(PARAMKEY_HADRADDRESS), "")); // Hadr address
				}
				if (paramMap.containsKey(PARAMKEY_HADRPORT)) {
					txtHadrPort.setText(Utils.getStringValue(paramMap.get(PARAMKEY_HADRPORT), "")); // hadr port
				}

				if (paramMap.containsKey(PARAMKEY_ISSSL)) {
					btSSL.setSelection((Boolean) Utils.getObjectValue(paramMap.get(PARAMKEY_ISSSL), false)); // isSSL
				}
				if (paramMap.containsKey(PARAMKEY_SSLKEYSTORE)) {
					sslKeyStore = Utils.getStringValue(paramMap.get(PARAMKEY_SSLKEYSTORE), "");
				}
				if (paramMap.containsKey(PARAMKEY_SSLPASSWORD)) {
					sslPassword = Utils.getStringValue(paramMap.get(PARAMKEY_SSLPASSWORD), "");
				}

				// The color index may be a number or a numeric String, and the row is selected
				// directly on the combo rather than through setSelectionColorCombo.
				if (paramMap.containsKey(PARAMKEY_COLORINDEX)) {
					Object value = paramMap.get(PARAMKEY_COLORINDEX);
					if (value != null) {
						int index = 0;
						if (value instanceof Number) {
							index = ((Number) value).intValue();
						} else {
							index = Integer.valueOf((String) value);
						}

						tcColor.select(index); // color
					}
				}

				// Unlike the keys above, the SSH entries are read even when absent, falling back
				// to unchecked, empty strings and port 22.
				btSSH.setSelection(Utils.getBooleanValue(paramMap.get(PARAMKEY_ISSSH), false));
				sshAddress = Utils.getStringValue(paramMap.get(PARAMKEY_SSHADDRESS), "");
				sshPort = Utils.getIntValue(paramMap.get(PARAMKEY_SSHPORT), 22);
				sshUser = Utils.getStringValue(paramMap.get(PARAMKEY_SSHUSER), "");
				sshPassword = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPASSWORD), "");
				sshPrivateKey = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPRIVATEKEY), "");

			} catch (Exception e) {
				// An exception stops the remaining keys, and the entries already applied stay in
				// the form.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the same parameter map from a stored record, returning null for a null record or one
	 * that is not the database-specific type. The btDB2Connect flag is derived from a port of 0.
	 * HADR counts as on when an alternate server name is present, and port, part number and HADR
	 * port are stored as Strings. For example, port 0 gives "0" and a true btDB2Connect flag, and
	 * part number -1 is stored as "-1", whereas setSelectConnectionInfo shows it blank.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap getValueParamMap(ConnectionHistory info) {
		HashMap paramMap = null;
		if (info != null && info instanceof ConnectionHistoryInfoDB2) {
			ConnectionHistoryInfoDB2 connHistInfo = (ConnectionHistoryInfoDB2) info;
			paramMap = new HashMap();
			paramMap.put(ConnectInputComposite.PARAMKEY_KINDOFDB, 1);
			paramMap.put(ConnectInputComposite.PARAMKEY_ALIAS, connHistInfo.getAlias());
			paramMap.put(ConnectInputComposite.PARAMKEY_ISDB2CONNECT, connHistInfo.getPort() == 0);
			paramMap.put(ConnectInputComposite.PARAMKEY_ADDRESS, connHistInfo.getAddress());
			paramMap.put(ConnectInputComposite.PARAMKEY_PORT, String.valueOf(connHistInfo.getPort()));
			paramMap.put(ConnectInputComposite.PARAMKEY_DATABASE, connHistInfo.getDatabase());
			paramMap.put(ConnectInputComposite.PARAMKEY_PARTNO, String.valueOf(connHistInfo.getPartNo()));
			paramMap.put(ConnectInputComposite.PARAMKEY_USER, connHistInfo.getUser());

			paramMap.put(ConnectInputComposite.PARAMKEY_PASSWORD, connHistInfo.getPassword());
			paramMap.put(ConnectInputComposite.PARAMKEY_ISSAVEPASSWORD, connHistInfo.getSavePassword());

			String hadrServer = connHistInfo.getAlternateServer();
			// HADR is considered on whenever the record has a non-empty alternate server; the
			// alternate port is stored as a String regardless.
			paramMap.put(ConnectInputComposite.PARAMKEY_ISHADR, hadrServer != null && hadrServer.length() > 0);
			paramMap.put(ConnectInputComposite.PARAMKEY_HADRADDRESS, hadrServer);
			paramMap.put(ConnectInputComposite.PARAMKEY_HADRPORT, String.valueOf(connHistInfo.getAlternatePort()));

			paramMap.put(ConnectInputComposite.PARAMKEY_ISSSL, connHistInfo.isSSL());

			// As in the instance method, key store entries are added only for records with SSL on.
			if (connHistInfo.isSSL()) {

				paramMap.put(ConnectInputComposite.PARAMKEY_SSLKEYSTORE, connHistInfo.getSSLKeyStore());
				paramMap.put(ConnectInputComposite.PARAMKEY_SSLPASSWORD, connHistInfo.getSSLPassword());
			}

			paramMap.put(ConnectInputComposite.PARAMKEY_COLORINDEX, connHistInfo.getColorIndex());

			paramMap.put(ConnectInputComposite.PARAMKEY_ISSSH, connHistInfo.isSSH());
			paramMap.put(ConnectInputComposite.PARAMKEY_SSHADDRESS, connHistInfo.getSSHaddress());
			paramMap.put(ConnectInputComposite.PARAMKEY_SSHPORT, connHistInfo.getSSHport());
			paramMap.put(ConnectInputComposite.PARAMKEY_SSHUSER, connHistInfo.getSSHuser());
			paramMap.put(ConnectInputComposite.PARAMKEY_SSHPASSWORD, connHistInfo.getSSHpassword());
			paramMap.put(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY, connHistInfo.getSSHPrivateKey());

		}

		return paramMap;
	}

}
