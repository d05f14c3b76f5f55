/*
 * Builds a dialog where the user picks GRANT or REVOKE, enters an authorization ID, ticks any of
 * 19 privilege checkboxes and optionally WITH GRANT OPTION, and then either previews the SQL or
 * runs it through a caller-supplied SqlAction. setAction must be called before the dialog area is
 * created, because the To(From) field is prefilled from the action's "__GRANTEE__" parameter.
 * getParam checks the widgets and packs them into a parameter map. The Apply path hands that map
 * to the action and dispatches it asynchronously; the preview path passes it to makeSQL and shows
 * the formatted text. After a successful run, a parent ObjectBrowserComposite, if one was set, is
 * asked to rerun its Go action.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Holds no database state itself; every value that feeds the map or the SQL is read from the
 * widgets at the moment a button is pressed.
 */
public class GrantUserAuthDialog
		extends Dialog{

	/**
	 * checkGroup
	 */
	private Button[] checkGroup = null;

	/**
	 * toText
	 */
	private Text toText = null;

	/**
	 * optionCheck
	 */
	private Button optionCheck = null;

	/**
	 * grantCheck
	 */
	private Button grantCheck = null;

	/**
	 * revokeCheck
	 */
	private Button revokeCheck = null;


	/**
	 * Action
	 */
	private SqlAction action = null;


	/**
	 * Self
	 */
	private GrantUserAuthDialog self = null;

	/**
	 * Optional. It is only read after a successful run, and a null or any other kind of composite
	 * simply skips the refresh, because instanceof is false for them.
	 */
	private Composite parentComposite = null;

	/**
	 * コンストラクター
	 */
	public GrantUserAuthDialog(Shell parentShell,
			final int style){

		// The constructor creates no widgets. It keeps self so the anonymous result target in
		// buttonPressed can reach this dialog's shell, and it allocates the 19 slots that
		// createCheckBoxGroup fills.
		super(parentShell);

		/*
		 * 自己保持
		 */
		self = this;

		/*
		 * チェックボックス配列の確保
		 */
		checkGroup = new Button[19];

		return;
	}

    @Override
	protected Control createDialogArea(Composite parent){

		Composite composite = (Composite)super.createDialogArea(parent);

		// Two columns: the left composite holds the row labels and the right composite holds the
		// matching input controls.
		GridLayout gridLayout = new GridLayout(2,false);

		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		composite.setLayout(gridLayout);

		createDialogItemCompo(composite);

		/**
		 * パーツの色設定
		 */
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");

		return composite;
	}

	/**
	 * ダイアログのアイテムを生成する
	 * @param parent
	 */
	private void createDialogItemCompo(Composite parent){

		/*
		 * 左側のパーツ
		 */
		createDialogLeftItem(parent);

		/*
		 * 右側のパーツ
		 */
		createDialogRightItem(parent);

		return;
	}

	/**
	 * ダイアログの右側のパーツを生成する
	 * @param parent
	 */
	private void createDialogRightItem(Composite parent){

		// Fixed width for the To(From) field, so an empty or long grantee does not resize the
		// column.
		final int widthHint = 120;

		/*
		 * 親
		 */
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL,
											 SWT.FILL,
											 true,
											 false));

		/*
		 * グラントかレボークか
		 */
		Composite newComposite = new Composite(composite,SWT.NONE);
		gridLayout = new GridLayout(2,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		newComposite.setLayout(gridLayout);
		GridData layoutData = new GridData(SWT.BEGINNING,
						SWT.CENTER,
						false,
						false);
		// The two columns are separate composites, not rows of one grid. Each label lines up with
		// its control only through these hand-set vertical indents, so a change on one side needs
		// a matching change on the other.
		layoutData.verticalIndent = 13;
		newComposite.setLayoutData(layoutData);

		grantCheck = new Button(newComposite,SWT.RADIO);
		grantCheck.setText("GRANT");
		// GRANT is the default. Only grantCheck is ever read, and REVOKE is assumed whenever GRANT
		// is not selected.
		grantCheck.setSelection(true);
		ResourceFactory.applyFont(grantCheck,"BASE_TEXT_FONT");


		revokeCheck = new Button(newComposite,SWT.RADIO);
		revokeCheck.setText("REVOKE");
		ResourceFactory.applyFont(revokeCheck,"BASE_TEXT_FONT");

		/*
		 * ToFromText
		 */
		toText = new Text(composite,SWT.BORDER | SWT.SINGLE);
		toText.setEditable(true);
		GridData layoutData1 = new GridData(SWT.BEGINNING,
				SWT.CENTER,
				false,
				false);
		layoutData1.widthHint = widthHint;
		layoutData1.verticalIndent = 26;

		toText.setLayoutData(layoutData1);
		// Requires action to be set already, and its map must hold a String under "__GRANTEE__";
		// otherwise this line throws.
		toText.setText((String)
					   action.getParameterMap().get("__GRANTEE__"));
		ResourceFactory.applyFont(toText,"BASE_TEXT_FONT");

		/*
		 * チェックボックスグループ
		 */
		createCheckBoxGroup(composite);


		/*
		 * オプションボタン
		 */
		optionCheck = new Button(composite,SWT.CHECK);
		// The box stays enabled under REVOKE, but getParam and makeSQL both ignore it unless GRANT
		// is selected.
		optionCheck.setText(NLS_Constants.TEXT_Check_for_with_grant_option);
		GridData layoutData2= new GridData(SWT.BEGINNING,
										   SWT.CENTER,
										   false,
										   false);
		layoutData2.verticalIndent = 20;
		optionCheck.setLayoutData(layoutData2);
		ResourceFactory.applyFont(optionCheck,"BASE_TEXT_FONT");


		return;
	}

	private void createCheckBoxGroup(Composite parent){

		final int NUM = 4;

		/*
		 * アイテムの定義
		 */
		String[] boxName = {
				"ARCHIVE",
				"BINDADD",
				"BINDAGENT",
				"BSDS",
				"CREATEALIAS",
				"CREATEDBA",
				"CREATEDBC",
				"CREATESG",
				"CREATETMTAB",
				"DISPLAY",
				"MONITOR1",
				"MONITOR2",
				"RECOVER",
				"STOPALL",
				"STOSPACE",
				"SYSADM",
				"SYSCTRL",
				"SYSOPR",
				"TRACE"
		};


		Group group = new Group(parent,SWT.SHADOW_ETCHED_IN);
		ResourceFactory.applyFont(group,"BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_ITEMS);
		GridData layout = new GridData(SWT.FILL,
									   SWT.BEGINNING,true,false
									   );
		layout.verticalIndent = 27;
		group.setLayoutData(layout);
		// With four equal columns the checkboxes wrap row by row; 19 boxes give rows of 4, 4, 4,
		// 4 and 3.
		group.setLayout(new GridLayout(NUM,true));

		/*
		 * パーツの作成
		 */
		for(int i=0;i<this.checkGroup.length;i++){
			// boxName is indexed by checkGroup's length, so both arrays must stay the same size. A
			// longer checkGroup would throw ArrayIndexOutOfBoundsException, and a shorter one
			// would leave names without a box.
			this.checkGroup[i] = new Button(group,SWT.CHECK);
			this.checkGroup[i].setText(boxName[i]);
			ResourceFactory.applyFont(this.checkGroup[i],"BASE_TEXT_FONT");
		}

		return;
	}


	/**
	 * ダイアログの左側のパーツを生成する
	 * @param parent
	 */
	private void createDialogLeftItem(Composite parent){

		final int indentSize = 30;

		/*
		 * 親
		 */
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL,
											 SWT.FILL,
											 true,
											 true));

		/*
		 * 中身
		 */
		Label item = null;
		GridData gridData = null;

			item = new Label(composite,SWT.NONE);
			item.setText("GRANT/REVOKE");
			gridData = new GridData(SWT.END,SWT.CENTER,true,false);
			gridData.verticalIndent = indentSize/2 ;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

			item = new Label(composite,SWT.NONE);
			item.setText("To(From)");
			gridData = new GridData(SWT.END,SWT.CENTER,true,false);
			gridData.verticalIndent = indentSize ;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

			item = new Label(composite,SWT.NONE);
			item.setText("Privileges");
			gridData = new GridData(SWT.END,SWT.CENTER,true,false);
			gridData.verticalIndent = indentSize ;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

			item = new Label(composite,SWT.NONE);
			item.setText("With Grant Option");
			gridData = new GridData(SWT.END,SWT.CENTER,true,false);
			gridData.verticalIndent = indentSize + 85 ;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item,"BASE_HEADER_FONT");


		return;
	}

    /**
     *
     * このダイアログへのボタンを生成する
     *
     */
    @Override
	protected void createButtonsForButtonBar(Composite parent){

        // Id 11 is a custom preview button handled in buttonPressed. Both it and Apply ask to be
        // the default, and in JFace the last such call wins, so Apply ends up as the default
        // button.
        createButton(parent,
        		     11,
        		     NLS_Constants.LABEL_SHOW_STATEMENT,
                     true);


        createButton(parent,
        			 Dialog.OK,
        			 NLS_Constants.BUTTON_Apply,
                     true);

        createButton(parent,
        			 Dialog.CANCEL,
        			 NLS_Constants.BUTTON_CLOSE,
                     false);

        /**
         * パーツの色設定
         */
		ResourceFactory.applyThemeCompositeColor(parent);

        return;

    }


    /**
     * ボタンが押された
     *
     */
    @Override
	protected void okPressed(){

    	// Only sets the return code and never calls close(), so Apply leaves the dialog open for
    	// further grants or revokes.
    	this.setReturnCode(OK);

        return;
    }

    /**
     * ボタンが押された
     *
     */
    @Override
	protected void buttonPressed(int buttonId){


    	if(buttonId == OK){

    		HashMap parameterMap = null;

    		try{
        		// A validation failure shows getParam's message and returns before
        		// super.buttonPressed, so nothing is dispatched.
        		parameterMap = getParam();
        	}catch(Exception e1){
        		MessageDialog.openError(self.getShell(),
								 NLS_Constants.DIALOG_Information,
            					 e1.getMessage());
        		return;
        	}

    		// The action receives the map built by getParam, keyed by __TO__, __OPERATION__,
    		// __PREP__, __GRANT_ITEMS__ and, for GRANT only, __OPTION__.
    		action.setParameterMap(parameterMap);

    		/*
    		 * ActionTarget
    		 */
    		action.setTarget(
    				new ISqlActionTarget(){
						@Override
						public void receive(ISqlAction action,Object object){
							// The action calls receive when it finishes. A null or non-IResult
							// object produces no message and no refresh.
							if(object!=null && object instanceof IResult){
								IResult result = (IResult)object;
								if(result.isException()){
									Exception e = result.getException();
									MessageDialog.openError
									(self.getShell(),
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Normal_processing,
											e);
								}else{
									/*
									 * 成功
									 */
									MessageDialog.openInformation
									(self.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_Normal_processed);

								// The refresh runs only on the success branch, so a failed
								// statement leaves the browser view as it was.
								if(parentComposite instanceof ObjectBrowserComposite){

								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
								}
								}
							}
						}
					}
    		);

    		/*
    		 * Process
    		 */
    	     try {
 				// Runs off the calling thread, so the dialog stays responsive. If dispatching
 				// itself fails, only a stack trace is printed and the user sees no message.
 				ThreadDispatcher.async(action,"Grant/Revoke UserAuth");
    	     }catch(Exception e){
				e.printStackTrace();
    	     }

    	}


    	else if(buttonId == 11){

			// The preview path uses the same validation as Apply but executes nothing; the SQL is
			// only displayed.
			HashMap parameterMap = null;

			/*
    		 * パラメータの取得
    		 */
    		try{
        		parameterMap = getParam();
        	}catch(Exception e){
        		MessageDialog.openError(self.getShell(),
								 NLS_Constants.DIALOG_Information,
            					 e.getMessage());
        		return;
        	}

    		/*
			 * SQLのハンドリング
			 */
			String sql = makeSQL(parameterMap);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell(),
							  SWT.MAX
					         |SWT.RESIZE
					         );

			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);

	    	dialog.setInitialSize(400, 300);

			// Reformats the single-line statement before it is shown.
			sql = SQLRealigner.realign(sql);

			dialog.setTextString(sql);

			dialog.setBlockOnOpen(true);
			dialog.open();
    	}

    	// In the JFace base class, OK routes to okPressed (which keeps the dialog open), CANCEL
    	// closes the dialog, and id 11 falls through with no further effect.
    	super.buttonPressed(buttonId);

        return;
    }


	/**
	 * Rereads the GRANT radio instead of using __OPERATION__ or __PREP__ from the map. Example:
	 * GRANT, grantee "abc", BSDS and TRACE ticked, option ticked gives "GRANT BSDS,TRACE TO ABC
	 * WITH GRANT OPTION".
	 */
	private String makeSQL(HashMap parameterMap){

		StringBuffer sb = new StringBuffer();

		/*
		 * GRANT
		 */
		if(this.grantCheck.getSelection() == true){
			sb.append("GRANT ");
		}else{
			sb.append("REVOKE ");
		}

		/*
		 * AUTH
		 */
    	sb.append(parameterMap.get("__GRANT_ITEMS__"));

		/*
		 * TO
		 */
		if(this.grantCheck.getSelection() == true){
			sb.append(" TO ");
		}else{
			sb.append(" FROM ");
		}

		/*
		 * who
		 */
    	sb.append(parameterMap.get("__TO__"));

    	// Always appended, so a statement without an option ends in a space, for example "REVOKE
    	// BSDS,TRACE FROM ABC ".
    	sb.append(" ");

    	/*
		 * option
		 */
		if(parameterMap.get("__OPTION__")!=null
			&& this.grantCheck.getSelection() == true){
    		sb.append(parameterMap.get("__OPTION__"));
		}

    	return sb.toString();
	}

	/**
	 * Checks run in a fixed order: first the grantee, then at least one privilege. Each failure
	 * throws an Exception whose message is the localized text that the caller shows; the grantee
	 * failure also moves focus to the To(From) field.
	 */
	private HashMap getParam()
	throws Exception{

		HashMap param = new HashMap();

		/*
		 * TO
		 */
		if(this.toText.getText() == null
				|| this.toText.getText().trim().length() < 1){
			/*
			 * エラーメッセージ
			 */
			this.toText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_2);
		}

		// The grantee is trimmed and upper-cased, so " abc " becomes "ABC".
		param.put("__TO__",this.toText.getText().trim().toUpperCase());

		/*
		 * op
		 */
		if(this.grantCheck.getSelection() == true){

			// These two entries are only for the action; makeSQL builds the same words from the
			// radio button itself.
			param.put("__OPERATION__","GRANT");
			param.put("__PREP__","TO");

		}else{

			param.put("__OPERATION__","REVOKE");
			param.put("__PREP__","FROM");

		}

		/*
		 * GrantItems
		 */
		StringBuffer sb = new StringBuffer();
		boolean isSelection = false;
		for(int i=0;i<this.checkGroup.length;i++){
			if(this.checkGroup[i].getSelection() == true){
				// Box order follows boxName, not the order in which the user clicked.
				sb.append(this.checkGroup[i].getText().toUpperCase()+",");

				isSelection = true;
			}
		}

		/*
		 * エラーチェック
		 */
		if(isSelection != true){
			throw new Exception(NLS_Constants.EXCEPTION_Grant_0);
		}

		// Removes the trailing comma: "BSDS,TRACE," becomes "BSDS,TRACE". The isSelection check
		// above guarantees the buffer is not empty, so the substring cannot go negative.
		param.put("__GRANT_ITEMS__",
				sb.substring(0,sb.length()-1).toString());


		/*
		 * オプション
		 */
		if(this.optionCheck.getSelection() == true
				&& this.grantCheck.getSelection() == true){
			// Added only when both boxes are set, so REVOKE never carries the option even if its
			// checkbox is ticked.
			param.put("__OPTION__","WITH GRANT OPTION");
		}

		return param;
	}


	/**
	 * シェルの設定
	 */
	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText("GRANT/REVOKE USER AUTH");

		/*
    	 * サイズ
    	 */
		Point thisSize = new Point(550, 330);
    	// The same 550×330 point also drives the centering below, so changing it moves the dialog
    	// as well.
    	newShell.setMinimumSize(thisSize);

		/*
    	 * LOCATION
    	 */
		Point parentPoint = newShell.getParent().getLocation();
    	Point parentSize = newShell.getParent().getSize();

    	// Centers the minimum size over the parent. Example: a parent at (100,50) sized 1000×800
    	// gives x = 100+(500−275) = 325 and y = 50+(400−165) = 285.
    	int newLocationX
    			= parentPoint.x + ( (parentSize.x / 2) - (thisSize.x /2 ));
    	int newLocationY
    		= parentPoint.y + ( (parentSize.y / 2) - (thisSize.y /2 ));

    	newShell.setLocation(newLocationX,newLocationY);


	}

	/**
	 * Must be called before open(), because createDialogRightItem reads the action's parameter map
	 * and buttonPressed dispatches this action.
	 */
	public void setAction(SqlAction action){
		this.action = action;
	}


	/**
	 * @param parentComposite セットする parentComposite
	 */
	public void setParentComposite(Composite parentComposite)
	{
		this.parentComposite = parentComposite;
	}
}
