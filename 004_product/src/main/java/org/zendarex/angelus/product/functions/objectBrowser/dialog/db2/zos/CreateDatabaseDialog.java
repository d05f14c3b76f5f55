/*
 * Shows a modal form for a DB2 for z/OS CREATE DATABASE statement, and either previews the
 * statement or runs it through an injected SqlAction. Widgets built in createDialogArea are read
 * by getParam, which validates and normalises them into a key map for the action, and by makeSQL,
 * which builds preview text from their raw contents. Callers must call setAction before Apply is
 * pressed, and may call setParentComposite so an object browser is refreshed after success. A
 * check-box listener keeps AS WORKFILE and AS TEMP exclusive and enables FOR MEMBER only while one
 * of them is checked.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * データベース作成
 */
public class CreateDatabaseDialog extends Dialog {

	/**
	 * Required database name, the only field getParam refuses to leave empty.
	 */
	private Text databaseText = null;
	private Text storageGroupText = null;
	private Text bufferPoolText = null;
	private Text indexBPIText = null;
	private Text cCSIDText = null;
	private Button asWorkfileCheck = null;
	private Button asTempCheck = null;
	/**
	 * Enabled only while AS WORKFILE or AS TEMP is checked; both getParam and makeSQL ignore its
	 * text while it is disabled.
	 */
	private Text forMemberText = null;

	/**
	 * Must be set through setAction before Apply, since buttonPressed uses it without a null
	 * check.
	 */
	private SqlAction action = null;

	/**
	 * Reference to this dialog, used by the anonymous SQL target and the error paths to reach the
	 * dialog shell.
	 */
	private CreateDatabaseDialog self = null;

	public CreateDatabaseDialog(Shell parentShell, int style) {
		super(parentShell);
		// The caller's style replaces the default JFace shell style entirely rather than adding to
		// it.
		this.setShellStyle(style);
		self = this;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		// The composite from the superclass already has the standard dialog margins; its layout is
		// replaced below with a single five-pixel-margin column.
		final Composite composite = (Composite) super.createDialogArea(parent);

		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);

		// コンポジション作成-----------------
		createDialogItemCompo(composite);
		// / コンポジション作成-----------------

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}

	protected int convertHorizontalDLUsToPixels(int dialogUnits) {
		return super.convertHorizontalDLUsToPixels(dialogUnits);
	}

	// 画面項目表示用コンポジットを作成する
	private void createDialogItemCompo(Composite parent) {

		// コンポジション作成
		Composite composite = new Composite(parent, SWT.NONE);

		// コンポジション用GridData作成
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Fills and grows with the dialog; its two columns hold the label column on the left and
		// the input column on the right.
		composite.setLayoutData(gridData);

		// コンポジション用GridLayOut作成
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

		// ダイアログ左側項目作成
		createDialogLeftItem(composite);

		// ダイアログ右側項目作成
		createDialogRightItem(composite);

	}

	/**
	 * Builds a zero-margin two-column row for one text field and the hint label beside it; callers
	 * replace the layout data it sets.
	 */
	private Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
		return composite;
	}

	// ダイアログ右側項目作成
	private void createDialogRightItem(Composite parent) {

		// 項目間の上インデント
		int labelRightMargin = 14;
		// テキスト横幅
		int textWidth = 120;

		// コンポジション作成
		Composite composite = new Composite(parent, SWT.NONE);

		// コンポジション用GridLayOut作成
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		// コンポジション用GridData作成
		GridData gridData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		// Left labels and right fields sit in separate single-column composites, so rows line up
		// only through matching vertical indents; a new row must be added at the same position in
		// both methods.
		composite.setLayoutData(gridData);

		// データベーステキルフィールド
		databaseText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// テキスト編集可能設定
		databaseText.setEditable(true);
		// テキストプロパティー設定
		gridData = new GridData(GridData.BEGINNING, SWT.CENTER, false, true);
		gridData.widthHint = textWidth;
		// The database field sits directly in the column with a 7-pixel indent, while every later
		// row uses the 14-pixel indent held in labelRightMargin.
		gridData.verticalIndent = 7;
		databaseText.setLayoutData(gridData);
		ResourceFactory.applyFont(databaseText, "BASE_TEXT_FONT");

		// コンポジット作成
		Composite newComposite = createComposite(composite);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = labelRightMargin;
		newComposite.setLayoutData(gridData);

		// ストレージグループテキルフィールド
		storageGroupText = new Text(newComposite, SWT.BORDER | SWT.SINGLE);
		storageGroupText.setEditable(true);
		storageGroupText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = textWidth;
		storageGroupText.setLayoutData(gridData);
		ResourceFactory.applyFont(storageGroupText, "BASE_TEXT_FONT");
		storageGroupText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// ストレージグループテキルフィールドにフォーカス設定
		storageGroupText.setFocus();

		Label label = new Label(newComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_CreateDatabaseDialog_0);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		// Hint label sits 5 pixels right of its field and 3 pixels lower.
		gridData.verticalIndent = 3;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// コンポジット作成
		newComposite = createComposite(composite);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = labelRightMargin;
		newComposite.setLayoutData(gridData);

		// バッファプールテキルフィールド
		bufferPoolText = new Text(newComposite, SWT.BORDER | SWT.SINGLE);
		bufferPoolText.setEditable(true);
		bufferPoolText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = textWidth;
		bufferPoolText.setLayoutData(gridData);
		ResourceFactory.applyFont(bufferPoolText, "BASE_TEXT_FONT");
		bufferPoolText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// バッファプールテキルフィールドにフォーカス設定
		bufferPoolText.setFocus();

		label = new Label(newComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_CreateDatabaseDialog_1);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// コンポジット作成
		newComposite = createComposite(composite);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = labelRightMargin;
		newComposite.setLayoutData(gridData);

		// インデックスバッファプールテキルフィールド
		indexBPIText = new Text(newComposite, SWT.BORDER | SWT.SINGLE);
		indexBPIText.setEditable(true);
		indexBPIText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = textWidth;
		indexBPIText.setLayoutData(gridData);
		ResourceFactory.applyFont(indexBPIText, "BASE_TEXT_FONT");
		indexBPIText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// インデックスバッファプールテキルフィールドにフォーカス設定
		indexBPIText.setFocus();

		label = new Label(newComposite, SWT.NONE);
		// The index buffer pool row reuses the buffer pool hint text.
		label.setText(NLS_Constants.LABEL_CreateDatabaseDialog_1);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// コンポジット作成
		newComposite = createComposite(composite);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = labelRightMargin;
		newComposite.setLayoutData(gridData);

		// CCSIDテキルフィールド
		cCSIDText = new Text(newComposite, SWT.BORDER | SWT.SINGLE);
		cCSIDText.setEditable(true);
		cCSIDText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = textWidth;
		cCSIDText.setLayoutData(gridData);
		ResourceFactory.applyFont(cCSIDText, "BASE_TEXT_FONT");
		cCSIDText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// CCSIDテキルフィールドにフォーカス設定
		cCSIDText.setFocus();

		label = new Label(newComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_CreateDatabaseDialog_2);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// チェックボックスリスナー
		CheckBoxListener listener = new CheckBoxListener();

		// AS WORKFILE
		asWorkfileCheck = new Button(composite, SWT.CHECK);
		asWorkfileCheck.setText(NLS_Constants.LABEL_CreateDatabaseDialog_3);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		// Check boxes get one extra pixel of indent compared with the text rows.
		gridData.verticalIndent = labelRightMargin + 1;
		asWorkfileCheck.setLayoutData(gridData);
		asWorkfileCheck.addSelectionListener(listener);
		ResourceFactory.applyFont(asWorkfileCheck, "BASE_TEXT_FONT");

		// AS TEMP
		asTempCheck = new Button(composite, SWT.CHECK);
		asTempCheck.setText(NLS_Constants.LABEL_CreateDatabaseDialog_4);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.verticalIndent = labelRightMargin + 1;
		asTempCheck.setLayoutData(gridData);
		asTempCheck.addSelectionListener(listener);
		ResourceFactory.applyFont(asTempCheck, "BASE_TEXT_FONT");

		// コンポジット作成
		newComposite = createComposite(composite);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = labelRightMargin;
		newComposite.setLayoutData(gridData);

		// メンバーテキルフィールド
		forMemberText = new Text(newComposite, SWT.BORDER | SWT.SINGLE);
		// テキスト編集不可能
		forMemberText.setEditable(false);
		// Starts disabled with the widget background colour, the same state the listener sets when
		// neither check box is selected.
		forMemberText.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = textWidth;
		forMemberText.setLayoutData(gridData);
		ResourceFactory.applyFont(forMemberText, "BASE_TEXT_FONT");
		forMemberText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// メンバーテキルフィールドにフォーカス設定
		forMemberText.setFocus();

		label = new Label(newComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_CreateDatabaseDialog_5);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

	}

	// ダイアログ左側項目作成
	private void createDialogLeftItem(Composite parent) {

		// ラベル上マージン
		int labelTopMargin = 20;

		// コンポジション作成
		Composite composite = new Composite(parent, SWT.NONE);

		// コンポジション用GridLayOut作成
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		// コンポジション用GridData作成
		GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		// ITEM1用ラベル作成
		Label label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		// The first label gets only 10 pixels of top indent, against 20 for the rest, so that it
		// lines up with the database field.
		gridData.verticalIndent = labelTopMargin - 10;
		label.setText("Database");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM2用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("Storage Group");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM3用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("BUFFERPOOL");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM4用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("INDEXBP");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM5用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("CCSID");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM6用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("AS WORKFILE");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM7用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("AS TEMP");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		// ITEM8用ラベル作成
		label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = labelTopMargin;
		label.setText("FOR MEMBER");
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// ステートメント表示ボタン
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);

		// OK is labelled Apply; both it and the statement button are created as default, and JFace
		// makes the last one created, Apply, the shell's default button.
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		// Applies the theme colour to the button bar as well as the dialog area.
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only sets the return code and does not close, so Apply leaves the dialog open; only Close,
	 * through the inherited cancel handling, dismisses it.
	 */
	protected void okPressed() {
		setReturnCode(IDialogConstants.OK_ID);
	}

	protected void buttonPressed(int buttonId) {
		// Apply path: validate, hand the parameter map and a result callback to the action, then
		// start it under the name CreateDatabase.
		if (buttonId == IDialogConstants.OK_ID) {
			// パラメータ取得
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception ex) {
				// Validation failures, such as an empty database name, show the exception text and
				// stop before the action is touched.
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, ex.getMessage());
				return;
			}

			// SQLアクションにパラメータをセット
			action.setParameterMap(parameterMap);
			// SQLアクションにターゲットをセット
			action.setTarget(new ISqlActionTarget() {
				// Handles the action's outcome: an IResult carrying an exception gives an error
				// dialog, any other IResult gives a success message, and a null or non-IResult
				// object is ignored.
				public void receive(ISqlAction action, Object obj) {
					if (obj != null && obj instanceof IResult) {
						IResult result = (IResult) obj;
						if (result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
						} else {
							MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
							// On success the parent browser, if set and of the right type, reruns
							// its Go action so the new database appears.
							if (parentComposite instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite) parentComposite).eventProcessGoButton();
							}
						}
					}
				}
			});// SQLアクションにターゲットをセット

			// 非同期処理
			try {
				// Dispatch errors are only printed; no dialog tells the user that the action did
				// not start.
				ThreadDispatcher.async(action, "CreateDatabase");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// ステートメント表示ボタン押下
		if (buttonId == IDialogConstants.OPEN_ID) {
			// パラメータ取得
			HashMap parameterMap = null;
			try {
				// Validation runs before the preview too, so an empty database name blocks the
				// statement view as well.
				parameterMap = getParam();
			} catch (Exception ex) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, ex.getMessage());
				return;
			}

			// The preview is built from the widgets' raw text rather than from the trimmed,
			// upper-cased map values that Apply sends.
			String sql = makeSQL(parameterMap);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
			// タイトル表示
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			// The statement is reformatted by SQLRealigner before it is shown in a blocking 400 by
			// 300 viewer.
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
		// The superclass routes OK to okPressed and Cancel to cancelPressed; the statement button
		// id has no effect there.
		super.buttonPressed(buttonId);
	}

	/**
	 * Appends one clause for each non-blank field or checked box. For example, database DB1,
	 * storage group SG1, AS WORKFILE checked and member M1 give "CREATE DATABASE DB1 STOGROUP SG1
	 * AS WORKFILE  FOR M1", with a double space left by the padded AS WORKFILE text.
	 */
	private String makeSQL(HashMap parameterMap) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE DATABASE ");
		sb.append(databaseText.getText());
		// Blank or whitespace-only fields are skipped, but a non-blank value is appended
		// untrimmed.
		if (!storageGroupText.getText().trim().equals("")) {
			sb.append(" STOGROUP ");
			sb.append(storageGroupText.getText());
		}
		if (!bufferPoolText.getText().trim().equals("")) {
			sb.append(" BUFFERPOOL ");
			sb.append(bufferPoolText.getText());
		}
		if (!indexBPIText.getText().trim().equals("")) {
			sb.append(" INDEXBP ");
			sb.append(indexBPIText.getText());
		}
		if (!cCSIDText.getText().trim().equals("")) {
			sb.append(" CCSID ");
			sb.append(cCSIDText.getText());
		}
		if (asWorkfileCheck.getSelection()) {
			sb.append(" AS WORKFILE ");
		}
		if (asTempCheck.getSelection()) {
			sb.append(" AS TEMP ");
		}
		// The member clause needs the field to be enabled as well as non-blank, so leftover text
		// is dropped once both check boxes are cleared.
		if (forMemberText.isEnabled() && !forMemberText.getText().trim().equals("")) {
			sb.append(" FOR ");
			sb.append(forMemberText.getText());
		}
		return sb.toString();
	}

	// パラメータを設定
	private HashMap getParam() throws Exception {
		// Keys are placeholder names such as __NAME__; optional keys are left out entirely when
		// their input is blank or unchecked, rather than stored as empty strings.
		HashMap param = new HashMap();

		// An empty or whitespace-only name moves focus to the field and throws, with a message
		// that the caller shows to the user.
		if (databaseText.getText() == null || databaseText.getText().trim().length() < 1) {
			// データベーステキルフィールドにフォーカス設定
			databaseText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateDatabaseDialog_0);
		}
		// Values are trimmed and upper-cased, so " db1 " is stored as "DB1".
		param.put("__NAME__", databaseText.getText().trim().toUpperCase());
		if (storageGroupText.getText() != null && storageGroupText.getText().trim().length() > 0) {
			param.put("__STORAGE_GROUP__", storageGroupText.getText().trim().toUpperCase());
		}
		if (bufferPoolText.getText() != null && bufferPoolText.getText().trim().length() > 0) {
			param.put("__BUFFER_POOL__", bufferPoolText.getText().trim().toUpperCase());
		}
		if (indexBPIText.getText() != null && indexBPIText.getText().trim().length() > 0) {
			param.put("__INDEX_BPI__", indexBPIText.getText().trim().toUpperCase());
		}
		if (cCSIDText.getText() != null && cCSIDText.getText().trim().length() > 0) {
			param.put("__CCSID__", cCSIDText.getText().trim().toUpperCase());
		}

		// Check boxes store their literal clause text rather than a boolean.
		if (asWorkfileCheck.getSelection()) {
			param.put("__AS_WORKFILE__", "AS WORKFILE");
		}
		if (asTempCheck.getSelection()) {
			param.put("__AS_TEMP__", "AS TEMP");
		}
		if (forMemberText.getText() != null && forMemberText.getText().trim().length() > 0) {
			// Text typed into the member field is only sent while the field is enabled.
			if (forMemberText.isEnabled()) {
				param.put("__FOR_MEMBER__", forMemberText.getText().trim().toUpperCase());
			}
		}
		return param;
	}

	/**
	 * Titles the shell, sets a 600 by 350 minimum size, and centres a box of that fixed size over
	 * the parent shell.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_CREATE_DATABASE);

		// This Dialog Size
		Point thisSize = new Point(600, 350);
		// Set Dialog Minimum Size
		newShell.setMinimumSize(thisSize);

		// Parent Shell Location
		Point parentPoint = newShell.getParent().getLocation();
		// Parent Shell Size
		Point parentSize = newShell.getParent().getSize();

		// The offset uses the fixed 600 by 350 size, not the final shell size. For example, a
		// parent at (100, 50) sized 1000 by 700 gives x = 100 + 500 - 300 = 300 and y = 50 + 350 -
		// 175 = 225.
		int newLocationX = parentPoint.x + (parentSize.x / 2) - (thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2) - (thisSize.y / 2);

		newShell.setLocation(newLocationX, newLocationY);
	}

	// チェックボックスリスナー
	private class CheckBoxListener extends SelectionAdapter {

		// コンストラクター
		public CheckBoxListener() {
		}

		/**
		 * (非 Javadoc)
		 *
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 **/
		public void widgetSelected(SelectionEvent event) {
			Object obj = event.getSource();
			// State is recomputed from both boxes on every click, not only from the one that
			// fired.
			if (obj instanceof Button) {
				Button button = (Button) obj;
				// When neither box is checked, the member field is disabled and greyed, and its
				// text is kept but no longer sent.
				if (!asWorkfileCheck.getSelection() && !asTempCheck.getSelection()) {
					forMemberText.setEditable(false);
					forMemberText.setEnabled(false);
					forMemberText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				} else {
					// AS WORKFILE と AS TEMP は排他
					if (button.getText().equalsIgnoreCase(asWorkfileCheck.getText())) {
						asTempCheck.setSelection(false);
					} else {
						asWorkfileCheck.setSelection(false);
					}
					// With exactly one box now checked, the member field becomes editable and
					// white.
					forMemberText.setEditable(true);
					forMemberText.setEnabled(true);
					forMemberText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				}
			}
		}
	}

	/**
	 * @param action
	 *            The action to set.
	 */
	public void setAction(SqlAction action) {
		// Must be called before Apply; the same action is reused, and has its parameters and
		// target replaced, on each Apply.
		this.action = action;
	}

	/**
	 * Optional; when it is an ObjectBrowserComposite, a successful create triggers its refresh.
	 */
	private Composite parentComposite = null;

	public void setParentComposite(Composite composite) {
		this.parentComposite = composite;
	}

}
