/*
 * Shows a modal form that displays a table space as database.name and lets the user enter one
 * number, then writes that number into both NACTIVE and NACTIVEF of the matching
 * SYSIBM.SYSTABLESPACE row. The caller must hand in the parameter map, connection, connection key
 * and browser composite through the setters before open, because createValueArea reads the map
 * while building the form and buttonPressed uses the rest. buildUpdateSql turns the text field
 * into the UPDATE statement. The preview button only shows that statement, while OK runs it
 * asynchronously through InputSqlAction, whose callback reports the result and then calls
 * eventProcessGoButton on the browser composite.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RunstatsDialog2 extends Dialog {

	private Text nameText = null;
	private Text valueText = null;
	/**
	 * Holds this dialog so the anonymous result target and the error handlers can reach its shell.
	 */
	private RunstatsDialog2 	self = null;
	private Composite			browserComposite = null;

	/**
	 * Set by setParameters before open; createValueArea reads the __DBNAME__, __NAME__ and
	 * __NACTIVEF__ entries, buildUpdateSql reads the two name entries, and the whole map is passed
	 * on to the SQL action.
	 */
	private HashMap parameters 		= null;
	private Connection  connection 	= null;
	private String 		connectionKey = null;

	public RunstatsDialog2(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}

	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent); // 다이얼로그 영역 생성(button bar 제외)

		//====================================================================
		/* 다이얼로그 영역 레이아웃 : 2cols */
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;

		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		composite.setLayout(layout);
		
		// Object fields
		createFields(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}

	
	/**
	 * The label column must be created before the value column, because the two-column GridLayout
	 * places children left to right in creation order.
	 */
	private void createFields(Composite parent) {
		// 순차적으로 코드에 나타난 순서대로 각 area를 생성한다.
		createLabelArea(parent);
		createValueArea(parent);
	}
	
	
	/**
	 * Builds the right-hand column: a disabled field showing DBNAME.NAME and, below it, the
	 * editable number field prefilled from __NACTIVEF__. A null parameter map throws
	 * NullPointerException, and a missing or non-numeric __NACTIVEF__ makes formatNumber throw.
	 */
	private void createValueArea(Composite parent) {
		int ver13 = 13; 
		int hor100 = 100;
		
		//====================================================================
		/* 값 입력 영역 (parent 하위 composite) */
		Composite grp = new Composite(parent, SWT.NULL);
		GridLayout 	compLayout = new GridLayout(1, true);
		compLayout.horizontalSpacing = 0;
		compLayout.verticalSpacing = 0;
		compLayout.marginTop = 0;
		compLayout.marginBottom = 5;
		compLayout.marginLeft = 5;
		compLayout.marginRight = 5;
		compLayout.marginHeight = 5;
		compLayout.marginWidth = 5;
		grp.setLayout(compLayout);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		/* 객체명 필드 */
		nameText = new Text(grp, SWT.BORDER | SWT.READ_ONLY);
		nameText.setEditable(false);
		nameText.setEnabled(false);
		GridData tmpgd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		tmpgd.widthHint = hor100 + 50;
		tmpgd.verticalIndent = 7;
		nameText.setLayoutData(tmpgd);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		// A missing key is concatenated as the text null, so a map holding only __NAME__ = TS1
		// shows null.TS1.
		nameText.setText((String)parameters.get("__DBNAME__") +"."+(String)parameters.get("__NAME__"));
		
		//====================================================================
		/* NACTIVEF 그룹멤버영역 (grp 하위 composite) */
		Composite gp2 = new Composite(grp, SWT.NULL);
		GridLayout 	gp2Layout = new GridLayout(2, false);
		gp2Layout.horizontalSpacing = 0;
		gp2Layout.verticalSpacing = 0;
		gp2Layout.marginTop = 0;
		gp2Layout.marginBottom = 0;
		gp2Layout.marginLeft = 0;
		gp2Layout.marginRight = 0;
		gp2Layout.marginHeight = 0;
		gp2Layout.marginWidth = 0;
		gp2.setLayout(gp2Layout);
		GridData tmpgp2gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The 13 + 28 = 41 pixel indent here and the 7 pixel indent above are paired with the
		// label indents in createLabelArea; changing one side moves the rows of the two columns
		// apart.
		tmpgp2gd.verticalIndent = ver13+28;
		tmpgp2gd.widthHint = 160;
		gp2.setLayoutData(tmpgp2gd);
		
		/* NACTIVEF 값 필드 */
		valueText = new Text(gp2, SWT.BORDER | SWT.SINGLE);
		valueText.setEditable(true);
		valueText.setEnabled(true);
		tmpgd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		tmpgd.widthHint = hor100 - 7;
		valueText.setLayoutData(tmpgd);
		ResourceFactory.applyFont(valueText, "BASE_TEXT_FONT");
		valueText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Shown with grouping and one decimal, so 12345 becomes 12,345.0; buildUpdateSql strips
		// the commas again before parsing.
		String text = formatNumber((String)parameters.get("__NACTIVEF__"));
		valueText.setText(text);
	}


	/**
	 * Builds the left-hand column of three header labels, DB.TSNAME, SET and NACTIVEF, with top
	 * indents of 17 - 7 = 10, 18 + 10 = 28 and 18 - 10 = 8 pixels.
	 */
	private void createLabelArea(Composite parent) {
		int ver13 = 13; 
		int ver17 = ver13 + 4;
		int ver18 = ver13 + 5;
		
		//====================================================================
		/* 라벨 영역 (parent 하위 composite) */
		Composite grp = new Composite(parent, SWT.NULL);
		GridLayout 	compLayout = new GridLayout(1, true);
		compLayout.horizontalSpacing = 0;
		compLayout.verticalSpacing = 0;
		compLayout.marginTop = 0;
		compLayout.marginBottom = 5;
		compLayout.marginLeft = 5;
		compLayout.marginRight = 5;
		compLayout.marginHeight = 5;
		compLayout.marginWidth = 5;
		grp.setLayout(compLayout);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/* TITLE LABEL 1 * DB.TSNAME ******************************************/
		Label ll = new Label(grp, SWT.NULL);
		GridData tmpgd = new GridData(SWT.END, SWT.CENTER, true, false);
		String text = "DB.TSNAME";
		ll.setText(text);
		tmpgd.verticalIndent = ver17-7;
		ll.setLayoutData(tmpgd);
		ResourceFactory.applyFont(ll, "BASE_HEADER_FONT");

		/* TITLE LABEL 2 * SET ******************************************/
		Label ll2 = new Label(grp, SWT.NULL);
		tmpgd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false); 
		text = "SET";
		ll2.setText(text);
		tmpgd.verticalIndent =  ver18 + 10;
		ll2.setLayoutData(tmpgd);
		ResourceFactory.applyFont(ll2, "BASE_HEADER_FONT");

		/* NACTIVEF ******************************************/
		Label ttl = new Label(grp, SWT.NULL);
		tmpgd = new GridData(SWT.END, SWT.CENTER, true, false);
		text = "NACTIVEF";
		ttl.setText(text);
		tmpgd.verticalIndent = ver18-10;
		ttl.setLayoutData(tmpgd);
		ResourceFactory.applyFont(ttl, "BASE_HEADER_FONT");

	}

	/**
	 * Parses the text as a double and formats it with US symbols, comma grouping and exactly one
	 * fraction digit, so 1234567.89 gives 1,234,567.9 under DecimalFormat's half-even rounding. A
	 * null argument throws NullPointerException and non-numeric text throws NumberFormatException.
	 */
	private String formatNumber(String n) {
		double value = Double.parseDouble(n);
		DecimalFormat decFormat = new DecimalFormat("#,###,###,##0.0", new DecimalFormatSymbols(Locale.US));
		return decFormat.format(value);
	}
	
    /**
     * Id 11 is the literal that buttonPressed compares against, so both places must change
     * together.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create SQL preview (id 11), OK and Cancel buttons
		createButton(parent, 11, Messages2.showSqlLabel, true);
        createButton(parent, IDialogConstants.OK_ID, Messages2.okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);
		
		ResourceFactory.applyThemeCompositeColor( parent );

    }
    

    /**
     * Only records the OK return code and does not call close, so the dialog stays open while the
     * asynchronous update runs.
     */
    protected void okPressed() {
        setReturnCode(IDialogConstants.OK_ID);
    }


    /**
     * OK builds the statement and hands it to ThreadDispatcher.async; id 11 builds the same
     * statement and shows it realigned in a blocking DdlSaveDialog without running it. Any
     * exception from buildUpdateSql, such as an empty or non-numeric value, skips
     * super.buttonPressed and is shown in an error dialog instead.
     */
    protected void buttonPressed(int buttonId) {
		try {
			if(buttonId == IDialogConstants.OK_ID){
	        	InputSqlAction sqlAction = new InputSqlAction();
	        	String sql = buildUpdateSql();
	        	sqlAction.setSql(sql);
	        	sqlAction.setConnection(connection);
	        	sqlAction.setConnectionKey(connectionKey);
	        	sqlAction.setParameterMap(parameters);
	        	sqlAction.setTarget(new ISqlActionTarget(){
	    			public void receive(ISqlAction action, Object obj) {
	    				// Only IResult objects are handled; a null or any other object is ignored.
	    				if ( obj == null )
	    					return;
	    				if ( obj instanceof IResult ) {
	    					IResult r = (IResult)obj;
	    					if ( r.isException() ) {
	    						Exception e = r.getException();
	    						MessageDialog.openError(self.getShell(), Messages2.errorTitle, Messages2.errorMessage, e);
	    					} else {
	    						MessageDialog.openInformation(self.getShell(), Messages2.noticeTitle, Messages2.updateSuccessMessage);
	    						// The browser composite must be an ObjectBrowserComposite,
	    						// otherwise this cast throws ClassCastException right after the
	    						// success message.
	    						ObjectBrowserComposite objectBrowserComposite = (ObjectBrowserComposite)browserComposite;
	    						objectBrowserComposite.eventProcessGoButton();
	    					}
	    				}
	    			}
	        	});
	        	try {
	        		// Failures while dispatching are only printed; failures of the SQL itself
	        		// arrive in the target above.
	        		ThreadDispatcher.async(sqlAction, "Update Runstats");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(buttonId == 11){
	        	Object stmt =null;
	        	String sql = buildUpdateSql();
		        DdlSaveDialog dialog = new DdlSaveDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
		        dialog.setDialogTitle(Messages2.showSqlLabel);
		        dialog.setDialogSize(380, 300);
		        dialog.setSqlText(SQLRealigner.realign(sql));
		        dialog.setBlockOnOpen(true);
		        dialog.open();
			}
			// For OK this reaches the overridden okPressed, for Cancel the base class cancels and
			// closes; id 11 gets no base handling.
			super.buttonPressed(buttonId); 
		} catch (Exception e) {
			MessageDialog.openError(self.getShell(), Messages2.noticeTitle, e.getMessage());
		}
    }

	/**
	 * From the field text 12,345.0 and names TS1 and DB1 this builds UPDATE SYSIBM.SYSTABLESPACE
	 * SET NACTIVE = 12345.0,NACTIVEF = 12345.0 WHERE NAME ='TS1' AND DBNAME ='DB1'. Commas are
	 * removed first so the formatted display value parses, and an empty field throws with
	 * noChangesMessage.
	 */
	private String buildUpdateSql() throws Exception {
		StringBuffer sqlbuf = new StringBuffer();
		
		String numActiveF = valueText.getText().trim().replaceAll(",","");
		
		sqlbuf.append("UPDATE SYSIBM.SYSTABLESPACE SET ");
		StringBuffer update_set_clause = new StringBuffer();
		
		if (!numActiveF.trim().equals("")){
			// only a numeric value may go into the statement
			numActiveF = new BigDecimal(numActiveF.trim()).toPlainString();
			update_set_clause.append("NACTIVE = ");
			update_set_clause.append(numActiveF);
			update_set_clause.append(",");
			update_set_clause.append("NACTIVEF = ");
			update_set_clause.append(numActiveF);
			update_set_clause.append(",");
		}

		if (update_set_clause.length() == 0)
			throw new Exception(Messages2.noChangesMessage);
		else {
			sqlbuf.append(update_set_clause.toString());
			// Drops the comma left after the last assignment.
			sqlbuf.deleteCharAt(sqlbuf.length() -1);
			sqlbuf.append(" WHERE NAME ='");
			// Single quotes are doubled so a quote in the name stays inside the SQL literal; a
			// missing key becomes the text null.
			sqlbuf.append(String.valueOf(parameters.get("__NAME__")).replace("'", "''"));
			sqlbuf.append("' AND DBNAME ='");
			sqlbuf.append(String.valueOf(parameters.get("__DBNAME__")).replace("'", "''"));
			sqlbuf.append("'");
		}
	
		return sqlbuf.toString();
	}

    /**
     * Configures the dialog shell.
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

			Object title = null;
        	shell.setText(Messages2.runstatsDialogTitle);// 다이얼로그 이름설정
        
		// Centers a 350 by 200 area on the parent shell; the variable read from getLocation gives
		// the offset and the one read from getSize gives the halves, so a parent at (100, 50)
		// sized 800 by 600 puts the dialog at (325, 250).
		Point initialShellSize = new Point(350, 200);
		shell.setMinimumSize(initialShellSize);
		Point parentSize = shell.getParent().getLocation();
		Point parentLocation = shell.getParent().getSize();
		shell.setLocation(parentSize.x + (parentLocation.x / 2 - initialShellSize.x / 2), parentSize.y + (parentLocation.y / 2 - initialShellSize.y / 2));
    }


	/**
	 * Must be called before open, since createValueArea reads the map while the form is built.
	 */
	public void setParameters(HashMap parameters) {
		this.parameters = parameters;
	}


	public void setConnection(Connection connection) {
		this.connection = connection;
	}


	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void setBrowserComposite(Composite browserComposite){
		this.browserComposite = browserComposite;
	}
}
