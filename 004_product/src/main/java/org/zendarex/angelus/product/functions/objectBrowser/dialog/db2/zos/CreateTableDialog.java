/*
 * Shows a two-column dialog for a DB2 statement of the form CREATE TABLE creator.name LIKE
 * creator.name with an optional IN clause. It is labels on the left and editable text fields on
 * the right. Callers set the preset LIKE names, the SqlAction and the parent composite before the
 * dialog is opened. Both the Apply and the show-statement buttons first run getParam, which
 * validates the fields and builds a keyed parameter map. Show-statement turns that map into SQL
 * text with makeSQL for preview. Apply hands the map to the action, runs it on a separate thread,
 * and reports the result through a callback.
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * テーブル作成ダイアログ
 *
 */

public class CreateTableDialog extends Dialog {

	private Text tableCreatorText = null;
	private Text tableNameText = null;
	
	private Text likeCreatorText = null;
	private Text likeNameText = null;
	
	private Text inDatabaseText = null;
	private Text inTSNameText = null;
	
	/**
	 * Preset values copied into the LIKE fields when the dialog area is built; they come only from
	 * setLikeStrings.
	 */
	private String likeCreator = null;
	private String likeName = null;
	
	/**
	 * Apply gives this action only the parameter map, not makeSQL's text; both Apply and
	 * show-statement dereference it, so setAction must be called before either button is pressed.
	 */
	private SqlAction action = null;
	
	/**
	 * Holds this dialog so the anonymous result target in buttonPressed can reach the dialog's
	 * shell.
	 */
	private CreateTableDialog self = null;
	
	/**
	 * Refreshed after a successful Apply, but only when it is an ObjectBrowserComposite.
	 */
	private Composite parentComposite = null;
	
	public CreateTableDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}

	/**
	 * Replaces the base dialog area's layout with a one-column grid holding the two-column item
	 * composite, then applies the theme colour and base font to the parent after all child widgets
	 * exist.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// プロパティ定義-----------------------------------------------------------------------------
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		
		createDialogItemCompo(composite);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}
	
	/**
	 * ダイアログのメインコンポジットを構築します。
	 * @param parent
	 */
	private void createDialogItemCompo(Composite parent) {
		// Two columns: createDialogLeftItem fills the first with labels and createDialogRightItem
		// the second with text fields, so the call order below decides which side each appears on.
		Composite composite = new Composite(parent, SWT.NULL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		createDialogLeftItem(composite);
		createDialogRightItem(composite);
	}
	
	/**
	 * ダイアログ右側のコンポーネントを構築します。
	 * @param parent
	 */
	private void createDialogRightItem(Composite parent) {
		// The right column has six text fields against the left column's nine labels; the larger
		// indents (25 and 39) take up the vertical room of the heading, "Like" and "In" label
		// rows, which have no field.
		final int indentSize = 10;
		final int groupIndentSize = 39;
		final int widthHint = 120;
		
		Composite composite = new Composite(parent, SWT.NULL);
		
		GridLayout gridLayout1 = new GridLayout(1, true);
		gridLayout1.horizontalSpacing = 0;
		gridLayout1.verticalSpacing = 0;
		gridLayout1.marginTop = 0;
		gridLayout1.marginBottom = 5;
		gridLayout1.marginLeft = 5;
		gridLayout1.marginRight = 5;
		gridLayout1.marginHeight = 5;
		gridLayout1.marginWidth = 5;
		composite.setLayout(gridLayout1);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		this.tableCreatorText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.tableCreatorText.setEditable(true);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		layoutData.widthHint = widthHint;
		layoutData.verticalIndent = 25;
		this.tableCreatorText.setLayoutData(layoutData);
		ResourceFactory.applyFont(this.tableCreatorText, "BASE_TEXT_FONT");
		
		this.tableNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.tableNameText.setEditable(true);
		GridData layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		// Name fields get 30 pixels more width than creator fields.
		layoutData1.widthHint = widthHint + 30;
		layoutData1.verticalIndent = indentSize;
		this.tableNameText.setLayoutData(layoutData1);
		ResourceFactory.applyFont(this.tableNameText, "BASE_TEXT_FONT");
		
		this.likeCreatorText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.likeCreatorText.setEditable(true);
		GridData layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		layoutData2.widthHint = widthHint;
		layoutData2.verticalIndent = groupIndentSize;
		this.likeCreatorText.setLayoutData(layoutData2);
		ResourceFactory.applyFont(this.likeCreatorText, "BASE_TEXT_FONT");
		// SWT Text.setText rejects null with an IllegalArgumentException, so setLikeStrings must
		// have supplied non-null values before the dialog area is created.
		this.likeCreatorText.setText(this.likeCreator);
		
		this.likeNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.likeNameText.setEditable(true);
		GridData layoutData3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		layoutData3.widthHint = widthHint + 30;
		layoutData3.verticalIndent = indentSize;
		this.likeNameText.setLayoutData(layoutData3);
		ResourceFactory.applyFont(this.likeNameText, "BASE_TEXT_FONT");
		this.likeNameText.setText(this.likeName);
		
		this.inDatabaseText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.inDatabaseText.setEditable(true);
		GridData layoutData4 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		layoutData4.widthHint = widthHint;
		layoutData4.verticalIndent = groupIndentSize;
		this.inDatabaseText.setLayoutData(layoutData4);
		ResourceFactory.applyFont(this.inDatabaseText, "BASE_TEXT_FONT");
		
		this.inTSNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.inTSNameText.setEditable(true);
		GridData layoutData5 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		layoutData5.widthHint = widthHint;
		layoutData5.verticalIndent = indentSize;
		this.inTSNameText.setLayoutData(layoutData5);
		ResourceFactory.applyFont(this.inTSNameText, "BASE_TEXT_FONT");
		
	}
	
	/**
	 * ダイアログ左側のコンポーネントを構築します。
	 * @param parent
	 */
	private void createDialogLeftItem(Composite parent) {
		// Label rows in order: heading, Creator, Name, Like, Creator, Name, In, Database,
		// Tablespace; the group labels use the left-aligned, larger-indented style.
		final int indentSize = 15;
		final int groupIndentSize = 20;
		
		Composite composite = new Composite(parent, SWT.NULL);
		
		GridLayout gridLayout1 = new GridLayout(1, true);
		gridLayout1.horizontalSpacing = 0;
		gridLayout1.verticalSpacing = 0;
		gridLayout1.marginTop = 0;
		gridLayout1.marginBottom = 5;
		gridLayout1.marginLeft = 5;
		gridLayout1.marginRight = 5;
		gridLayout1.marginHeight = 5;
		gridLayout1.marginWidth = 5;
		composite.setLayout(gridLayout1);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label item = new Label(composite, SWT.NULL);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		
		item.setText("New Table");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setText("Creator");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setText("Name");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = groupIndentSize;
		item.setText("Like");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setText("Creator");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setText("Name");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = groupIndentSize;
		item.setText("In");
		
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setText("Database");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setText("Tablespace");
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
	}
	
	/**
	 * OPEN_ID serves as the show-statement button id. Both it and Apply request default status; in
	 * JFace the later call wins, so Apply becomes the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		// テーマカラーを適用
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only records the return code and does not close, so the dialog stays open after Apply; this
	 * runs through super.buttonPressed at the end of buttonPressed.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}
	
	/**
	 * OK runs Apply and OPEN_ID previews the statement; each returns early on a validation error,
	 * and otherwise falls through to super.buttonPressed, which closes the dialog only for CANCEL.
	 */
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID) {
			//　アプライ本体処理
			HashMap parameterMap = null;
			try{
				parameterMap = this.getParam();
			} catch(Exception e1) {
				// The exception message is the validation text from getParam, which has already
				// moved focus to the offending field; returning here skips super.buttonPressed.
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			this.action.setParameterMap(parameterMap);
			this.action.setTarget(new ISqlActionTarget(){
				public void receive(ISqlAction action, Object object) {
					// The target may be called with anything; only an IResult is handled, and
					// anything else is ignored silently.
					if( (object == null) || !(object instanceof IResult) ) {
						return;
					}
					IResult result = (IResult)object;
					if(result.isException()) {
						Exception e = result.getException();
						MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error
								, NLS_Constants.MESSAGE_Not_Normal_processing, e);
					} else {
						// 正常終了
						MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information
								, NLS_Constants.MESSAGE_Normal_processed);
						// After the success message, the object browser's Go-button handler is
						// called.
						if(parentComposite instanceof ObjectBrowserComposite) {
							((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
						}
					}
				}
			});
			try {
				// The action runs asynchronously, so this returns before the statement executes.
				// Failures to dispatch are only printed to the console, and execution outcomes
				// arrive later through receive.
				ThreadDispatcher.async(this.action, "CreateTable");
			} catch(Exception e) {
				e.printStackTrace();
			}
			//　アプライ本体処理はスレッド非同期実行とするため戻り値はコンソールのみ
		} else if(buttonId == IDialogConstants.OPEN_ID) {
			HashMap parameterMap = null;
			try{
				parameterMap = this.getParam();
			} catch(Exception e1) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			// Example: creator "abc", name "t1", like "sys"/"x", database "db1" and no tablespace
			// give "CREATE TABLE abc.T1 LIKE SYS.X IN DATABASE DB1" before realignment.
			String sql = this.makeSQL(parameterMap);
			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			// The preview dialog is given the same connection key as the action and blocks until
			// it is closed.
			dialog.setConnectionKey(this.action.getConnectionKey());
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * アプライするSQLを生成
	 * @param parameterMap
	 * @return
	 */
	private String makeSQL(HashMap parameterMap) {
		// The four required parts are always appended from the map. The IN clause is chosen by
		// re-reading the database and tablespace widgets with the same tests getParam used, so the
		// keys it reads are present.
		StringBuffer sb = new StringBuffer();
		// CREATE TABLE
		sb.append("CREATE TABLE ");
		// table-creator
		sb.append(parameterMap.get("__TABLE_CREATOR__"));
		// .
		sb.append(".");
		// table-name
		sb.append(parameterMap.get("__TABLE_NAME__"));
		// LIKE
		sb.append(" LIKE ");
		// like-creator
		sb.append(parameterMap.get("__LIKE_CREATOR__"));
		// .
		sb.append(".");
		// like-table-name
		sb.append(parameterMap.get("__LIKE_NAME__"));
		// ここまで必須項目--------------------
		
		if( (this.inDatabaseText.getText() != null)
				&& (this.inDatabaseText.getText().trim().length() > 0)) {
			// IN 
			sb.append(" IN ");
			// With both names filled the clause is "IN DB1.TS1". With only a database,
			// "__DATABASE__" already carries the "DATABASE " prefix from getParam, giving "IN
			// DATABASE DB1".
			if( (this.inTSNameText.getText() != null)
					&& (this.inTSNameText.getText().trim().length() > 0)) {
				// database
				sb.append(parameterMap.get("__DATABASE__"));
				// .
				sb.append(".");
				// tablespace-name
				sb.append(parameterMap.get("__TSNAME__"));
			} else {
				sb.append(parameterMap.get("__DATABASE__"));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 各テキストフィールドのパラメータを取得します。
	 */
	private HashMap getParam()  throws Exception{
		// Fields are checked in screen order; the first blank required field gets focus and aborts
		// with its own message, so at most one error is reported per press.
		HashMap param = new HashMap();
		
		// creator
		if( (this.tableCreatorText.getText()==null) 
				|| (this.tableCreatorText.getText().trim().length()<1) ) {
			this.tableCreatorText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateTableDialog_0);
			
		} else {
			// The table creator is stored trimmed, with no case change.
			param.put("__TABLE_CREATOR__", this.tableCreatorText.getText().trim());
		}
		
		// table-name
		if((this.tableNameText.getText()==null) 
				|| (this.tableNameText.getText().trim().length()<1) ) {
			this.tableNameText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateTableDialog_1);
		} else {
			param.put("__TABLE_NAME__", this.tableNameText.getText().trim().toUpperCase());
		}
		
		// like-creator
		if( (this.likeCreatorText.getText()==null) 
				|| (this.likeCreatorText.getText().trim().length()<1) ) {
			this.likeCreatorText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateTableDialog_2);
		} else {
			param.put("__LIKE_CREATOR__", this.likeCreatorText.getText().trim().toUpperCase());
		}
		
		// like-table-name
		if( (this.likeNameText.getText()==null) 
				|| (this.likeNameText.getText().trim().length()<1) ) {
			this.likeNameText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateTableDialog_3);
		} else {
			param.put("__LIKE_NAME__", this.likeNameText.getText().trim().toUpperCase());
		}
		
		// Three optional outcomes: database and tablespace store both names; database alone stores
		// "DATABASE " plus the name; neither adds no keys and makeSQL emits no IN clause.
		if( (this.inDatabaseText.getText() != null)
				&& (this.inDatabaseText.getText().trim().length() > 0)) {
			// database
			if( (this.inTSNameText.getText() != null)
					&& (this.inTSNameText.getText().trim().length() > 0)) {
				// tablespace-name
				param.put("__DATABASE__", this.inDatabaseText.getText().trim().toUpperCase());
				param.put("__TSNAME__", this.inTSNameText.getText().trim().toUpperCase());
			} else {
				param.put("__DATABASE__", "DATABASE " + this.inDatabaseText.getText().trim().toUpperCase());
			}
		} else {
			// A tablespace without a database is rejected, because makeSQL would have no database
			// to qualify it with.
			if( (this.inTSNameText.getText() != null)
					&& (this.inTSNameText.getText().trim().length() > 0)) {
				throw new Exception(NLS_Constants.EXCEPTION_CreateTableDialog_4);
			}
		}
		
		return param;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_CREATE_TABLE_Similar_Object);
		// ダイアログ・サイズの定義
		Point thisSize = new Point(350, 350);
		// The 350x350 minimum also serves as the assumed dialog size for centring below.
		newShell.setMinimumSize(thisSize);
		// 中央化ダイアログの適用
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centres on the parent using the assumed size. Example: parent at (100, 50) with size
		// 800x600 gives x = 100 + (400 - 175) = 325 and y = 50 + (300 - 175) = 175.
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	/**
	 * Must be called before the dialog opens with non-null values, since createDialogRightItem
	 * copies them straight into the LIKE text fields.
	 */
	public void setLikeStrings(String likeCreator, String likeName) {
		this.likeCreator = likeCreator;
		this.likeName = likeName;
	}
	
	/**
	 * @param action The action to set.
	 */
	public void setAction(SqlAction action) {
		// Receives the parameter map and result target on each Apply, and supplies the connection
		// key for the preview.
		this.action = action;
	}

	/**
	 * @param parentComposite The parentComposite to set.
	 */
	public void setParentComposite(Composite parentComposite) {
		// On a successful Apply, an ObjectBrowserComposite passed here has its Go-button
		// processing rerun.
		this.parentComposite = parentComposite;
	}

}
