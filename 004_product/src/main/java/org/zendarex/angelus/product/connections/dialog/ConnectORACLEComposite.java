/*
 * Builds the Oracle connection input panel of a connection dialog and moves its values between
 * widgets, saved connection history entries and parameter maps keyed by the inherited PARAMKEY_
 * constants. createComposite lays out labelled fields for alias, address, port, database, user,
 * password, role, color and SSH tunneling in a three-column grid, and the other methods read or
 * write those widgets. SSH settings have no widgets of their own: they live in fields that the SSH
 * dialog, setSelectConnectionInfo and setValueParamMap fill and that getValueParamMap reads.
 * isValidInputValue checks the form in field order, resolves a host name to an address and asks
 * the license whether that address may be used. The static overloads build the same map and run a
 * similar check for a stored ConnectionHistoryInfoORACLE without any widgets.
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoORACLE;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * ConnectORACLEComposite
 *  Oracle 접속 정보 입력하는 Composite
 *
 */
public class ConnectORACLEComposite extends ConnectInputComposite
{
    private Text txtAlias;

    private Text txtAddress;

    private Text txtPort;

    private Text txtDatabase;

    private Text txtUser;

    private Text txtPassword;

    
    private Combo cbRole;
    

    private Button btSavePassword;

    private TableCombo tcColor;

    /**
     * These preset fields, down to savePassword, are read only while createComposite builds the
     * widgets. Each non-null or positive one is written into its widget and moves focus one field
     * further.
     */
    private String connectAlias = null;

    private String IPAddress = null;

    private int port = 0;

    private String dbName = null;

    private String dbUser = null;

    private String dbPassword = null;

    private boolean savePassword = false;

    private String userRole = null;

    //--------------------------------------------------------------------------
    private Label lblPort = null;

    private Label lblIPAddress = null;

    private Label lblDatabase = null;
    
    
    /**
     * The link opens the SSH dialog without touching the check box, while btSSH is the check box
     * whose state getValueParamMap reports as tunneling on or off.
     */
    private Link lnkSSH = null;
	private Button btSSH;
	
	/**
	 * SSH tunnel settings kept outside the widgets. 22 is the standard SSH port and is also the
	 * value clearAllField restores and the fallback setValueParamMap passes.
	 */
	private String sshAddress = null;
	private int sshPort = 22;
	private String sshUser = null;
	private String sshPassword = null;
	private String sshPrivateKey = null;
	
    //--------------------------------------------------------------------------

    /**
     * Constructor for ConnectORACLEComposite.
     * @param parent
     * @param style
     */
    public ConnectORACLEComposite(Composite parent, int style)
    {

        super(parent, style);
        // Must follow super so the composite exists as the parent of every widget; the preset
        // fields have their initial values by this point.
        createComposite();
    }

    private void createComposite()
    {

        // Three columns: label, input, and a third cell. Inputs span two columns unless something
        // sits beside them, as the save-password check box does next to the password.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        // One focus listener instance is shared by most inputs and both check boxes; its behaviour
        // lives in TextFocusListener.
        FocusListener focusListener = new TextFocusListener();
        VerifyListener numericVerityListener = new NumericVerifyListener();
        // Refuses an edit whose inserted text is exactly one double quote, so typing a quote has
        // no effect. It is shared by alias, address and user, while the database field gets its
        // own listener with the same rule.
        VerifyListener quotVerifiyListener = new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                if (e.text.equals("\""))
                {
                    e.doit = false;
                }
            }
        };

        // 별칭
        GridData layoutData = new GridData();
        Label label = null;
        label = new Label(this, SWT.RIGHT);
        label.setText(NLS_Constants.LABEL_CONNECTIONNAME + " ");
        layoutData = new GridData();
        label.setLayoutData(layoutData);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        txtAlias = new Text(this, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
        ResourceFactory.applyFont(txtAlias, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.widthHint = 100;
        layoutData.horizontalSpan = 2;
        txtAlias.setLayoutData(layoutData);
        txtAlias.setTextLimit(30);
        txtAlias.setToolTipText(NLS_Constants.LABEL_CONNECTIONNAME);
        txtAlias.addFocusListener(focusListener);
        // Alias takes focus first. Each later preset value moves focus on, so focus ends on the
        // field after the last prefilled one in the chain: alias set gives address, address set
        // gives port, and so on.
        txtAlias.setFocus();

        if (connectAlias != null)
        {
            txtAlias.setText(connectAlias);
        }

        // When the alias loses focus and the database field is still empty, the alias is copied
        // into it. For example, alias ORCL leaves ORCL in an empty database field, and a database
        // name already typed is never overwritten. The null check covers focus loss before
        // txtDatabase is created further down.
        txtAlias.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                super.focusLost(e);

                if (txtDatabase != null && txtDatabase.getText().length() == 0)
                {
                    txtDatabase.setText(txtAlias.getText());
                }
            }
        });

        txtAlias.addVerifyListener(quotVerifiyListener);

        //---------------------------------------------------------------------------------------
        // IP Address 
        lblIPAddress = new Label(this, SWT.RIGHT);
        lblIPAddress.setText(NLS_Constants.CONNECTION_IP_ADDRESS + " ");
        layoutData = new GridData();
        lblIPAddress.setLayoutData(layoutData);
        ResourceFactory.applyFont(lblIPAddress, "BASE_TEXT_FONT");

        txtAddress = new Text(this, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
        ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        layoutData.widthHint = 92;
        txtAddress.setLayoutData(layoutData);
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

        //---------------------------------------------------------------------------------------
        // DB Port
        lblPort = new Label(this, SWT.RIGHT);
        lblPort.setText(NLS_Constants.LABEL_PORT + " ");
        layoutData = new GridData();
        lblPort.setLayoutData(layoutData);
        ResourceFactory.applyFont(lblPort, "BASE_TEXT_FONT");

        // Right-aligned port field limited to six characters. NumericVerifyListener filters typed
        // input, and isValidInputValue still checks the whole text.
        txtPort = new Text(this, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
        ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.widthHint = 35;
        layoutData.horizontalSpan = 2;
        txtPort.setLayoutData(layoutData);
        txtPort.setTextLimit(6);
        txtPort.setToolTipText(NLS_Constants.LABEL_PORT);
        txtPort.addFocusListener(focusListener);
        txtPort.addVerifyListener(numericVerityListener);

        if (IPAddress != null)
        {
            txtPort.setFocus();
        }

        // A port of 0, the initial value, counts as unset and leaves the field empty.
        if (port > 0)
        {
            txtPort.setText(String.valueOf(port));
        }

        //        --------------------------------------------------------------------------------------

        lblDatabase = new Label(this, SWT.LEFT);
        layoutData = new GridData();
        lblDatabase.setLayoutData(layoutData);
        lblDatabase.setText(NLS_Constants.LABEL_DATABASE + " ");
        ResourceFactory.applyFont(lblDatabase, "BASE_TEXT_FONT");

        txtDatabase = new Text(this, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
        ResourceFactory.applyFont(txtDatabase, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        layoutData.widthHint = 100;
        txtDatabase.setLayoutData(layoutData);
        // Allows up to 128 characters.
        txtDatabase.setTextLimit(128);
        txtDatabase.setToolTipText(NLS_Constants.LABEL_DATABASE);
        txtDatabase.addFocusListener(focusListener);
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

        //        --------------------------------------------------------------------------------------

        label = new Label(this, SWT.RIGHT);
        label.setText(NLS_Constants.LABEL_USER + " ");
        layoutData = new GridData();
        label.setLayoutData(layoutData);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        txtUser = new Text(this, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.widthHint = 100;
        layoutData.horizontalSpan = 2;
        txtUser.setLayoutData(layoutData);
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

        //        --------------------------------------------------------------------------------------

        label = new Label(this, SWT.LEFT);
        layoutData = new GridData();
        label.setLayoutData(layoutData);
        label.setText(NLS_Constants.CONNECTION_Password + " ");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        // Password takes only one column so the save-password check box fits in the third.
        // Characters are echoed as asterisks and limited to 26.
        txtPassword = new Text(this, SWT.SINGLE | SWT.BORDER);
        ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.widthHint = 80;
        txtPassword.setLayoutData(layoutData);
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

        //        --------------------------------------------------------------------------------------

        btSavePassword = new Button(this, SWT.CHECK);
        btSavePassword.setToolTipText(NLS_Constants.LABEL_SAVE_PASSWORD);
        layoutData = new GridData();
        ResourceFactory.applyFont(btSavePassword, "BASE_TEXT_FONT");
        btSavePassword.setLayoutData(layoutData);
        btSavePassword.addFocusListener(focusListener);
        btSavePassword.setSelection(savePassword);

        //-----------------------------------------------------------------------------------------
        // 계정 역할
        
        label = new Label(this, SWT.LEFT);
        layoutData = new GridData();
        label.setLayoutData(layoutData);
        label.setText(NLS_Constants.LABEL_USER_ROLE);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");


        // Read-only list whose item text is what getValueParamMap stores as the role. Index 0,
        // None, is the default and the fallback when a stored role matches nothing.
        cbRole = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        ResourceFactory.applyFont(cbRole, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.widthHint = 84;
        layoutData.horizontalSpan = 2;
        cbRole.setLayoutData(layoutData);
        
        cbRole.add("None");
        cbRole.add("SysOper");
        cbRole.add("SysDBA");
        cbRole.setToolTipText("User Role");
        cbRole.select(0);
        
        //-----------------------------------------------------------------------------------------

        // 컬러
        label = new Label(this, SWT.LEFT);
        layoutData = new GridData();
        label.setLayoutData(layoutData);
        label.setText(NLS_Constants.CONNECTION_Base_Color);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        // Color list filled and selected through helpers of the parent class; the value stored for
        // it is the selection index, starting at 0.
        tcColor = new TableCombo(this, SWT.READ_ONLY | SWT.BORDER);
        tcColor.setEditable(false);
        tcColor.setBackground(tcColor.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        ResourceFactory.applyFont(tcColor, "BASE_TEXT_FONT");
        layoutData = new GridData();
        layoutData.widthHint = 106;
        layoutData.horizontalSpan = 2;
        tcColor.setLayoutData(layoutData);
        loadColorComboData(tcColor.getTable());

        setSelectionColorCombo(tcColor, 0);
        tcColor.setToolTipText(NLS_Constants.TOOLTIP_Base_Color);

        // User choices are passed back through setSelectionColorCombo, so they follow the same
        // path as the programmatic selections in clearAllField and setSelectConnectionInfo.
        tcColor.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                super.widgetSelected(e);
                TableCombo tc = (TableCombo)e.getSource();
                setSelectionColorCombo(tc, tc.getSelectionIndex());
            }
        });
		//-----------------------------------------------------------------------------------------

        lnkSSH  = new Link(this, SWT.RIGHT);
        lnkSSH.setText("<A>" + NLS_Constants.CONNECTION_Using_SSH + "</A>" );
        lnkSSH.setToolTipText("SSH Setup");
        ResourceFactory.applyFont(lnkSSH, "BASE_TEXT_FONT");

        lnkSSH.setEnabled(true);
        // Clicking the link only edits the SSH settings. The dialog's result is ignored, so the
        // check box keeps its state, and values are stored only when the dialog closes with OK.
        lnkSSH.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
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
        // Tunneling starts off and is turned on only by the user, setSelectConnectionInfo or
        // setValueParamMap.
        btSSH.setSelection(false);
        btSSH.addFocusListener(focusListener);
        ResourceFactory.applyFont(btSSH, "BASE_TEXT_FONT");

        // When the box reads as checked after the click, the dialog opens, and cancelling it
        // unchecks the box. Unchecking keeps the stored SSH values, so checking again pre-fills
        // the dialog with them.
        btSSH.addMouseListener(new MouseAdapter()
        {
        	@Override
        	public void mouseUp(MouseEvent e) 
        	{
        		super.mouseUp(e);
        		boolean isChecked = btSSH.getSelection();
        		if (isChecked)
        		{
        			isChecked = openDialogSSHConfig(btSSH.getSelection());
        			if (isChecked == false)
        			{
        				btSSH.setSelection(false);
        			}
        		}
        		
        		checkButtonSSH(isChecked);
        	}
        });

    }

	/**
	 * Resets the form for a new entry: texts are emptied, save password and SSH are turned off,
	 * color and role go back to their first item, SSH values are cleared with the port set to 22,
	 * and focus returns to the alias. On the read-only role combo, setText with the first item's
	 * text selects that item.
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
		setSelectionColorCombo(tcColor, 0);
		cbRole.setText(cbRole.getItem(0).toString());
		
		btSSH.setSelection(false);
		sshAddress = null;
		sshPort = 22;
		sshUser = null;
		sshPassword = null;
		sshPrivateKey = null;
		
		txtAlias.setFocus();
	}

	private void checkButtonSSH(boolean isChecked)
	{
		btSSH.setSelection(isChecked);
	}
	
	// SSH 터널 설정 다이얼로그를 열고, OK로 닫히면 입력값을 보관한다
	private boolean openDialogSSHConfig(boolean isChecked)
	{
		// Only non-empty stored values are pushed into the dialog, so until something is stored it
		// keeps its own contents except for the port, which is 22 from the start.
		boolean rtn = false;
		SSHTunnelInfoDialog dialog = new SSHTunnelInfoDialog(getShell());
		if (sshAddress != null && sshAddress.length() > 0)
		{
			dialog.setAddress(sshAddress);
		}
		
		if (sshPort > 0)
			dialog.setPort(sshPort);
		
		if (sshUser != null && sshUser.length() > 0)
			dialog.setUser(sshUser);
		
		if (sshPassword != null && sshPassword.length() > 0)
			dialog.setPassword(sshPassword);
		
		if (sshPrivateKey != null && sshPrivateKey.length() > 0)
			dialog.setPrivateKey(sshPrivateKey);
		
		// 0 : OK
		if (dialog.open() == Window.OK)
		{
			// On OK all five values are replaced by the dialog's, even empty ones. On cancel the
			// stored values stay unchanged and false is returned.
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
    public void setSelectConnectionInfo(ConnectionHistory connHistoryInfo)
    {

        // Loads a saved history entry into the widgets. The password is shown only when the entry
        // saved it; otherwise the field is emptied so a previously loaded password does not
        // remain.
        txtAlias.setText(connHistoryInfo.getAlias());

        txtAddress.setText(connHistoryInfo.getAddress());

        txtPort.setText(String.valueOf(connHistoryInfo.getPort()));
        txtDatabase.setText(connHistoryInfo.getDatabase());
        txtUser.setText(connHistoryInfo.getUser());

        if (connHistoryInfo.getSavePassword())
        {
            btSavePassword.setSelection(true);
            txtPassword.setText(connHistoryInfo.getPassword());
        }
        else
        {
            btSavePassword.setSelection(false);
            txtPassword.setText("");
        }

        // Role is reset to None before matching, so a null or unmatched role leaves None. Matching
        // ignores case: a stored "sysdba" selects SysDBA at index 2. The cast requires the entry
        // to be the Oracle history type.
        cbRole.select(0);
        ConnectionHistoryInfoORACLE connHistory = (ConnectionHistoryInfoORACLE)connHistoryInfo;
        
        String userRole = connHistory.getRole();
        for (int i=0; i < cbRole.getItemCount() ;i++)
        {
        	if (cbRole.getItem(i).equalsIgnoreCase(userRole))
        	{
        		cbRole.select(i);
        		break;
        	}
        }
        
        
        setSelectionColorCombo(tcColor, connHistoryInfo.getColorIndex());
        
        // SSH values are taken directly from the entry, so the next dialog open pre-fills with
        // them.
        btSSH.setSelection(connHistoryInfo.isSSH());
        sshAddress = connHistoryInfo.getSSHaddress();
        sshPort = connHistoryInfo.getSSHport();
        sshUser = connHistoryInfo.getSSHuser();
        sshPassword = connHistoryInfo.getSSHpassword();
        sshPrivateKey = connHistoryInfo.getSSHPrivateKey();
        
    }

    /**
     * 입력한 정보로 접속가능한지 체크
     * @return
     */
    public boolean isCanConnect()
    {

        // Only the password is checked here, untrimmed, so a password made of spaces passes. The
        // other fields are left to isValidInputValue.
        boolean rtn = true;

        if (txtPassword.getText().length() <= 0)
        {
            txtPassword.setFocus();
            rtn = false;
        }

        return rtn;
    }

    @Override
    public boolean isValidInputValue()
    {

        // Checks fields in screen order and stops at the first empty one, giving it focus. A
        // password is required only when saving it is checked, and the port must also pass
        // StringUtils.isNumeric.
        boolean rtn = true;

        String strAlias = txtAlias.getText().trim();
        String strAddress = txtAddress.getText().trim();
        String strPort = txtPort.getText().trim();
        String strDatabase = txtDatabase.getText().trim();
        String strUser = txtUser.getText().trim();
        boolean savePassword = btSavePassword.getSelection();
        String strpassword = txtPassword.getText().trim();

        if (strAlias.length() <= 0)
        {
            txtAlias.setFocus();
            rtn = false;
        }
        else if (strAddress.length() <= 0)
        {
            txtAddress.setFocus();
            rtn = false;
        }
        else if (strPort.length() <= 0 || !StringUtils.isNumeric(strPort))
        {
            txtPort.setFocus();
            rtn = false;
        }
        else if (strDatabase.length() <= 0)
        {
            txtDatabase.setFocus();
            rtn = false;
        }
        else if (strUser.length() <= 0)
        {
            txtUser.setFocus();
            rtn = false;
        }
        else if (savePassword && strpassword.length() <= 0)
        {
            txtPassword.setFocus();
            rtn = false;
        }

        // Address checks run only once every field above has passed.
        if (rtn)
        {
            String ipAddress = strAddress;
            if (!strAddress.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+"))
            {
                //Domain Name으로 입력 시
                try
                {
                    ipAddress = InetAddress.getByName(strAddress).getHostAddress();
                }
                catch (UnknownHostException e)
                {
                    MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_ConnectComposite_0);
                    txtAddress.setFocus();
                    rtn = false;
                }
            }

            // The license is asked about the resolved address, not the typed name, and only after
            // resolution has succeeded. Either failure shows a warning and puts focus back on the
            // address.
            LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();

            if (rtn && !licenseInfo.isCanAccessIP(ipAddress))
            {
                MessageDialog.openWarning(
                    getShell(),
                    NLS_Constants.LABEL_Warning,
                    NLS_Constants.MESSAGE_ConnectComposite_1);
                txtAddress.setFocus();
                rtn = false;
            }
        }

        return rtn;
    }

    /**
     * Checks a stored entry without widgets and returns false for a null or non-Oracle entry,
     * since instanceof fails on null. Unlike the form check, the address is not examined and a
     * password is always required.
     */
    public static boolean isValidInputValue(ConnectionHistory connHistory)
    {
        boolean rtn = false;

        if (connHistory instanceof ConnectionHistoryInfoORACLE)
        {
            rtn = true;
            ConnectionHistoryInfoORACLE connHistoryInfo = (ConnectionHistoryInfoORACLE)connHistory;

            String strAlias = connHistoryInfo.getAlias();

            // Port comes from the entry's int getter, so its text is never empty and only the
            // numeric test can reject it.
            String strPort = String.valueOf(connHistoryInfo.getPort());
            String strDatabase = connHistoryInfo.getDatabase();
            String strUser = connHistoryInfo.getUser();
            String strpassword = connHistoryInfo.getPassword();

            if (strAlias.length() <= 0)
            {
                rtn = false;
            }
            else if (strPort.length() <= 0 || !StringUtils.isNumeric(strPort))
            {
                rtn = false;
            }
            else if (strDatabase.length() <= 0)
            {
                rtn = false;
            }
            else if (strUser.length() <= 0)
            {
                rtn = false;
            }
            else if (strpassword.length() <= 0)
            {
                rtn = false;
            }
        }

        return rtn;
    }

    @Override
    public HashMap getValueParamMap()
    {
        // Collects the form into a map under the parent's PARAMKEY_ keys with a fixed database
        // kind. Port stays text, role is the combo's item text and color is the selection index.
        HashMap paramMap = new HashMap();

        String strAlias = txtAlias.getText().trim();
        String strAddress = txtAddress.getText().trim();
        String strPort = txtPort.getText().trim();
        String strDatabase = txtDatabase.getText().trim();
        String strUser = txtUser.getText().trim();
        boolean savePassword = btSavePassword.getSelection();
        String strPassword = txtPassword.getText().trim();
        String strRole = cbRole.getText().trim();
        int colorIndex = tcColor.getSelectionIndex();

        try
        {
            // 3 : Oracle
            paramMap.put(PARAMKEY_KINDOFDB, 3);
            paramMap.put(PARAMKEY_ALIAS, Utils.getStringValue(strAlias, ""));
            paramMap.put(PARAMKEY_ADDRESS, Utils.getStringValue(strAddress, ""));
            paramMap.put(PARAMKEY_PORT, Utils.getStringValue(strPort, ""));
            paramMap.put(PARAMKEY_DATABASE, Utils.getStringValue(strDatabase, ""));
            paramMap.put(PARAMKEY_USER, Utils.getStringValue(strUser, ""));
            paramMap.put(PARAMKEY_PASSWORD, Utils.getStringValue(strPassword, ""));
            paramMap.put(PARAMKEY_ISSAVEPASSWORD, savePassword);
            paramMap.put(PARAMKEY_ROLE, strRole);
            paramMap.put(PARAMKEY_COLORINDEX, colorIndex);

			// SSH values come from the stored fields, not from widgets. Text values go through
			// Utils.getStringValue with an empty-string fallback, and the port is put as an int.
			boolean	isSSH = btSSH.getSelection();
			paramMap.put(PARAMKEY_ISSSH, isSSH);
			paramMap.put(PARAMKEY_SSHADDRESS, Utils.getStringValue(sshAddress, ""));
			paramMap.put(PARAMKEY_SSHPORT, sshPort);
			paramMap.put(PARAMKEY_SSHUSER, Utils.getStringValue(sshUser, ""));
			paramMap.put(PARAMKEY_SSHPASSWORD, Utils.getStringValue(sshPassword, ""));
			paramMap.put(PARAMKEY_SSHPRIVATEKEY, Utils.getStringValue(sshPrivateKey, ""));

        }
        catch (Exception e)
        {
        }
        // Any exception while filling is swallowed, so the caller gets whatever keys were put
        // before it.
        return paramMap;
    }

    @Override
    public void setValueParamMap(HashMap paramMap)
    {

        // A null map changes nothing. Form keys are applied only when present, so a missing key
        // leaves the current text in place.
        if (paramMap != null)
        {
            try
            {
                if (paramMap.containsKey(PARAMKEY_ALIAS))
                    txtAlias.setText((String)paramMap.get(PARAMKEY_ALIAS));

                if (paramMap.containsKey(PARAMKEY_ADDRESS))
                    txtAddress.setText((String)paramMap.get(PARAMKEY_ADDRESS));

                if (paramMap.containsKey(PARAMKEY_PORT))
                {
                	// Port may arrive as a Number, which is cast to Integer, or as text, which is
                	// what both getValueParamMap versions store. A null value leaves the field
                	// untouched.
                	Object value = paramMap.get(PARAMKEY_PORT);
                	if (value != null)
                	{
	                	String text = null;
	                	if (value instanceof Number)
	                	{
	                		text = String.valueOf((Integer) value);
	                	}
	                	else
	                	{
                			text = (String) value;
	                	}
	                		
	                	txtPort.setText(text);
                	}
                }

                if (paramMap.containsKey(PARAMKEY_DATABASE))
                    txtDatabase.setText((String)paramMap.get(PARAMKEY_DATABASE));

                if (paramMap.containsKey(PARAMKEY_USER))
                    txtUser.setText((String)paramMap.get(PARAMKEY_USER));

                if (paramMap.containsKey(PARAMKEY_PASSWORD))
                    txtPassword.setText((String)paramMap.get(PARAMKEY_PASSWORD));

                if (paramMap.containsKey(PARAMKEY_ISSAVEPASSWORD))
                    btSavePassword.setSelection((Boolean)Utils.getObjectValue(paramMap.get(PARAMKEY_ISSAVEPASSWORD), false));

                // A present role that matches no item, ignoring case, keeps the current selection;
                // only a missing key resets it to None.
                if (paramMap.containsKey(PARAMKEY_ROLE))
                {
                	String userRole = (String)paramMap.get(PARAMKEY_ROLE);
                	for (int i=0; i < cbRole.getItemCount() ;i++)
                	{
                		if (cbRole.getItem(i).equalsIgnoreCase(userRole))
                		{
                			cbRole.select(i);
                			break;
                		}
                	}
                }
                else
                {
                	cbRole.select(0);
                }
                
                // SSH values are always overwritten, read with fallbacks of false, empty string
                // and 22 for the port.
                btSSH.setSelection(Utils.getBooleanValue(paramMap.get(PARAMKEY_ISSSH), false));
				sshAddress = Utils.getStringValue(paramMap.get(PARAMKEY_SSHADDRESS), "");
				sshPort = Utils.getIntValue(paramMap.get(PARAMKEY_SSHPORT), 22);
				sshUser = Utils.getStringValue(paramMap.get(PARAMKEY_SSHUSER), "");
				sshPassword = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPASSWORD), "");
				sshPrivateKey = Utils.getStringValue(paramMap.get(PARAMKEY_SSHPRIVATEKEY), "");
            }
            catch (Exception e)
            {
            	// A failure is printed and stops the remaining assignments, while the earlier ones
            	// stay applied.
            	e.printStackTrace();
            }

        }
    }

    public static HashMap getValueParamMap(ConnectionHistory info)
    {

        // Builds the same keys from a stored Oracle entry, so the result can feed
        // setValueParamMap; returns null for a null or non-Oracle entry. The port is turned into
        // text to match the form version, while the other values are put as the getters return
        // them, without the empty-string fallbacks.
        HashMap paramMap = null;

        if (info != null && (info instanceof ConnectionHistoryInfoORACLE))
        {
 
            ConnectionHistoryInfoORACLE connHistInfo = (ConnectionHistoryInfoORACLE)info;

            paramMap = new HashMap();
            // 3 : Oracle
            paramMap.put(PARAMKEY_KINDOFDB, 3);
            paramMap.put(PARAMKEY_ALIAS, connHistInfo.getAlias());
            paramMap.put(PARAMKEY_ADDRESS, connHistInfo.getAddress());
            paramMap.put(PARAMKEY_PORT, String.valueOf(connHistInfo.getPort()));
            paramMap.put(PARAMKEY_DATABASE, connHistInfo.getDatabase());
            paramMap.put(PARAMKEY_USER, connHistInfo.getUser());
            paramMap.put(PARAMKEY_PASSWORD, connHistInfo.getPassword());
            paramMap.put(PARAMKEY_ISSAVEPASSWORD, connHistInfo.getSavePassword());
            paramMap.put(PARAMKEY_ROLE, connHistInfo.getRole());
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
