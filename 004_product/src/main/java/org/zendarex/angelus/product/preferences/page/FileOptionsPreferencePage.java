/*
 * Lets the user pick, on a preference page, the charset and optional BOM for writing files, the
 * line separator written between records, and the charset for reading files or automatic
 * detection, keeping each choice in the shared OptionsInstance singleton under four string keys.
 * createContents builds three groups of a default radio, an other radio and a read-only combo,
 * registers this page as selection listener, then setSettingValue fills the combos and mirrors the
 * stored values. While the page is open widgetSelected keeps combo and BOM enablement in step with
 * the radios, and nothing is stored until performOk calls apply.
 */
package org.zendarex.angelus.product.preferences.page;

import java.nio.charset.Charset;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * アプリケーション設定ページ（ファイルオプション設定）
 *
 */
public class FileOptionsPreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage,SelectionListener {

	// ファイル出力コンポーネント
	Combo wrCsCombo = null;
	/**
	 * Write radios: wrDefBtn means the platform default charset, stored as null; wrOthBtn means
	 * the name shown in wrCsCombo.
	 */
	Button wrDefBtn = null;
	Button wrOthBtn = null;
	/**
	 * Checkbox enabled only under the other radio with a combo text containing "UTF-"; apply
	 * stores its state only while enabled, otherwise false.
	 */
	Button bomBtn = null;

	// 各レコード間、セパレータEOL指定
	Combo wrSepaCombo = null;
	/**
	 * Separator radios: default is stored as null, other stores the combo's display text.
	 */
	Button wrSepaDefBtn = null;
	Button wrSepaOthBtn = null;

	// ファイル読み込みコンポーネント
	Combo rdCsCombo = null;
	/**
	 * Read radios: rdDefBtn stands for automatic detection, stored as the string "auto"; rdOthBtn
	 * stores the combo text.
	 */
	Button rdDefBtn = null;
	Button rdOthBtn = null;

	// オプション情報インスタンス（シングルトン）
	OptionsInstance optionsInstance = OptionsInstance.getInstance();

	/**
	 * コンストラクタ（1）
	 */
	public FileOptionsPreferencePage() {
	}

	/**
	 * コンストラクタ（2）
	 */
	public FileOptionsPreferencePage(String title,ImageDescriptor image) {
		super(title,image);
	}

	/**
	 * コンストラクタ（3）
	 */
	public FileOptionsPreferencePage(String title) {
		super(title);
	}

	/**
	 * Repeats the selection logic of setSettingValue but touches only widgets that exist and are
	 * not disposed; when it runs before createContents every field is still null, so all three
	 * blocks are skipped.
	 */
	@Override
	public void init(IWorkbench workbench) {
		/*
		 * ファイル文字コードセット関連の値を取得して設定（ファイル出力）
		 */
		if(wrDefBtn!=null && !wrDefBtn.isDisposed() &&
				wrOthBtn!=null && !wrOthBtn.isDisposed() &&
				wrCsCombo!=null && !wrCsCombo.isDisposed() &&
				bomBtn!=null && !bomBtn.isDisposed()) {
			// オプションインスタンスから取得した値を格納
			String wrCs = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
			// デフォルト文字コード
			String defCs = Charset.defaultCharset().name();
			// BOMがあるかどうか
			Boolean isBom = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
			// 値がnull出ない場合はそれを使用、ボタン選択状態
			if(wrCs!=null) {
				wrOthBtn.setSelection(true);
				// A stored name that is not among the items falls back to item 0, which is the
				// platform default whenever setSettingValue had to insert it.
				int index = wrCsCombo.indexOf(wrCs);
				if(index!=-1) {
					wrCsCombo.select(index);
				} else {
					wrCsCombo.select(0);
				}
			// null値の場合はデフォルト値をボタン選択にしてテキストに対する操作禁止に
			} else {
				wrDefBtn.setSelection(true);
				wrCsCombo.setEnabled(false);
				int index = wrCsCombo.indexOf(defCs);
				if(index!=-1) {
					wrCsCombo.select(index);
				} else {
					wrCsCombo.select(0);
				}
			}
			// isBom: null=false
			if(isBom!=null) {
				bomBtn.setSelection(isBom);
			}
			// UTF-系以外もしくはデフォルトボタンが選択されている場合はBOM選択なし
			if(wrDefBtn.getSelection()) {
				bomBtn.setEnabled(false);
			} else {
				// Plain substring test: "UTF-16LE" keeps BOM enabled, while "ISO-8859-1" gives -1
				// and disables it.
				if(wrCsCombo.getText().indexOf("UTF-")==-1) {
					bomBtn.setEnabled(false);
				}
			}
		}
		/*
		 * ファイル出力 レコードセパレータEOL
		 */
		if(wrSepaDefBtn!=null && !wrSepaDefBtn.isDisposed() &&
				wrSepaOthBtn!=null && !wrSepaOthBtn.isDisposed() &&
				wrSepaCombo!=null && !wrSepaCombo.isDisposed()) {
			// オプションインスタンスから取得した値を格納
			String wrSepa = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
			if(wrSepa!=null) {
				wrSepaOthBtn.setSelection(true);
				int index = wrSepaCombo.indexOf(wrSepa);
				if(index!=-1) {
					wrSepaCombo.select(index);
				} else {
					wrSepaCombo.select(0);
				}
			} else {
				wrSepaDefBtn.setSelection(true);
				wrSepaCombo.setEnabled(false);
				wrSepaCombo.select(0);
			}
		}
		/*
		 * ファイル文字コードセット関連の値を取得して設定（ファイル読み込み）
		 */
		if(rdDefBtn!=null && !rdDefBtn.isDisposed() &&
				rdOthBtn!=null && !rdOthBtn.isDisposed() &&
				rdCsCombo!=null && !rdCsCombo.isDisposed()) {
			// オプションインスタンスから取得した値を格納
			String rdCs = (String) optionsInstance.getStyle("KEY_FILE_READ_CHARSET");
			// デフォルト文字コード
			String defCs = Charset.defaultCharset().name();
			// 値がnull出ない場合はそれを使用、ボタン選択状態
			if(rdCs!=null) {
				// 文字コードオプション時="auto"がデフォルト
				if(rdCs.equals("auto")) {
					// The stored "auto" maps to the automatic-detection radio; the disabled combo
					// just shows the default charset.
					rdDefBtn.setSelection(true);
					rdCsCombo.setEnabled(false);
					// デフォルト文字コードを選択
					int index = rdCsCombo.indexOf(defCs);
					if(index!=-1) {
						rdCsCombo.select(index);
					} else {
						rdCsCombo.select(0);
					}
				} else {
					// その他文字コード選択
					rdOthBtn.setSelection(true);
					int index = rdCsCombo.indexOf(rdCs);
					if(index!=-1) {
						rdCsCombo.select(index);
					} else {
						rdCsCombo.select(0);
					}
				}
			// null値の場合はデフォルト値をテキストに表示のみ
			} else {
				// With nothing stored, the other radio shows the default charset, so pressing OK
				// later stores that name rather than null or "auto".
				rdOthBtn.setSelection(true);
				rdCsCombo.setText(defCs);
			}
		}
	}

	@Override
	protected Control createContents(Composite parent) {

		/*
		 * 画面全体用
		 */
		Composite composite = new Composite(parent, SWT.NONE);
		// One column stacks the three groups, with no outer margins.
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		GridData gridData =
				new GridData(SWT.FILL,SWT.FILL,true,true);
		composite.setLayoutData(gridData);

		/*
		 * ファイル出力文字コード
		 */
		Group group = new Group(composite,SWT.NONE);
		// Two columns: the default radio spans both, the other radio and its combo share one row.
		gridLayout = new GridLayout(2,false);
		group.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL,SWT.FILL,true,false);
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_FILE_WRITE_ENCODING);
		// デフォルトボタン
		wrDefBtn = new Button(group,SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		gridData.horizontalSpan = 2;
		wrDefBtn.setLayoutData(gridData);
		// The label shows the platform default name, which is what a stored null stands for.
		wrDefBtn.setText(NLS_Constants.LABEL_DEFAULT+" ("+Charset.defaultCharset().name()+")");
		wrDefBtn.addSelectionListener(this);
		// その他ボタン
		wrOthBtn = new Button(group,SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		wrOthBtn.setLayoutData(gridData);
		wrOthBtn.setText(NLS_Constants.BUTTON_OTHER+":");
		wrOthBtn.addSelectionListener(this);
		wrCsCombo = new Combo(group,SWT.READ_ONLY);
		wrCsCombo.setLayoutData(gridData);
		wrCsCombo.addSelectionListener(this);
		// BOMチェックボタン
		bomBtn = new Button(group,SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		gridData.horizontalSpan = 2;
		// Indented so the checkbox sits under the charset row it depends on.
		gridData.horizontalIndent = 20;
		bomBtn.setLayoutData(gridData);
		bomBtn.setText("With BOM");
		bomBtn.addSelectionListener(this);

		/*
		 * レコードセパレータ
		 */
		group = new Group(composite,SWT.NONE);
		gridLayout = new GridLayout(2,false);
		group.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL,SWT.FILL,true,false);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_FILE_WRITE_LINE_SEPA);
		// デフォルトボタン
		wrSepaDefBtn = new Button(group,SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		gridData.horizontalSpan = 2;
		wrSepaDefBtn.setLayoutData(gridData);
		String lineSepa = System.getProperty("line.separator");
		// The label shows the display name of the system line separator, the one a stored null
		// stands for.
		wrSepaDefBtn.setText(NLS_Constants.LABEL_DEFAULT+"("+FileOptionsInfo.getLineSepaName(lineSepa)+")");
		wrSepaDefBtn.addSelectionListener(this);
		// その他ボタン
		wrSepaOthBtn = new Button(group,SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		wrSepaOthBtn.setLayoutData(gridData);
		wrSepaOthBtn.setText(NLS_Constants.BUTTON_OTHER+":");
		wrSepaOthBtn.addSelectionListener(this);
		wrSepaCombo = new Combo(group,SWT.READ_ONLY);
		wrSepaCombo.setLayoutData(gridData);
		wrSepaCombo.addSelectionListener(this);

		/*
		 * ファイル読み込み文字コード
		 */
		group = new Group(composite,SWT.NONE);
		gridLayout = new GridLayout(2,false);
		group.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL,SWT.FILL,true,false);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_FILE_READ_ENCODING);
		// デフォルトボタン
		rdDefBtn = new Button(group,SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		gridData.horizontalSpan = 2;
		rdDefBtn.setLayoutData(gridData);
		rdDefBtn.setText(NLS_Constants.BUTTON_AUTO_DETECTION);
		rdDefBtn.addSelectionListener(this);
		// その他ボタン
		rdOthBtn = new Button(group,SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		rdOthBtn.setLayoutData(gridData);
		rdOthBtn.setText(NLS_Constants.BUTTON_OTHER+":");
		rdOthBtn.addSelectionListener(this);
		rdCsCombo = new Combo(group,SWT.READ_ONLY);
		rdCsCombo.setLayoutData(gridData);
		// Last widget created; only from here can setSettingValue fill and select all three
		// combos.
		rdCsCombo.addSelectionListener(this);

		// 値をオプションインスタンスから取得して設定
		setSettingValue();

		return parent;
	}

	/**
	 * パラメータで画面設定値を設定
	 */
	private void setSettingValue() {
		// ファイル出力
		// 値をオプションインスタンスから取得して設定
		String wrCs = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		// BOMがあるかどうか
		Boolean isBom = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		// 文字コードセットリストを取得してコンボに追加
		List<String> csList = FileOptionsInfo.getCharsetNameList();
		// Items must be added before any indexOf or select below, since both work on the combo's
		// current items.
		for(int i=0;i<csList.size();i++) {
			wrCsCombo.add(csList.get(i));
		}
		// デフォルト文字コードがリストにない場合は先頭に追加
		String defCs = Charset.defaultCharset().name();
		if(!csList.contains(defCs)) {
			// Inserting at 0 makes the default charset the fallback of every select(0) below; a
			// list lacking the platform name gains it as the first item.
			wrCsCombo.add(defCs,0);
		}
		// 値がnull出ない場合はそれを使用、ボタン選択状態
		if(wrCs!=null) {
			wrOthBtn.setSelection(true);
			int index = wrCsCombo.indexOf(wrCs);
			if(index!=-1) {
				wrCsCombo.select(index);
			} else {
				wrCsCombo.select(0);
			}
		// null値の場合はデフォルト値をボタン選択&テキストに対する操作禁止に
		} else {
			wrDefBtn.setSelection(true);
			wrCsCombo.setEnabled(false);
			// デフォルト文字コードを選択
			int index = wrCsCombo.indexOf(defCs);
			if(index!=-1) {
				wrCsCombo.select(index);
			} else {
				wrCsCombo.select(0);
			}
		}
		// isBom: rule.null=false
		if(isBom!=null) {
			bomBtn.setSelection(isBom);
		}
		// UTF-系以外もしくはデフォルトボタンが選択されている場合はBOM選択ボタンをDisableに
		if(wrDefBtn.getSelection()) {
			bomBtn.setEnabled(false);
		} else {
			if(wrCsCombo.getText().indexOf("UTF-")==-1) {
				bomBtn.setEnabled(false);
			}
		}
		// レコードセパレータ
		// 値をオプションインスタンスから取得して設定
		String wrSepa = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
		// 表示名称リストから改行コード選択肢を追加
		List<String> sepaList = FileOptionsInfo.getLineSepaNameList();
		// The combo holds display names, and the stored separator is matched against that text.
		for(int i=0;i<sepaList.size();i++) {
			wrSepaCombo.add(sepaList.get(i));
		}
		if(wrSepa!=null) {
			wrSepaOthBtn.setSelection(true);
			int index = wrSepaCombo.indexOf(wrSepa);
			if(index!=-1) {
				wrSepaCombo.select(index);
			} else {
				wrSepaCombo.select(0);
			}
		} else {
			wrSepaDefBtn.setSelection(true);
			wrSepaCombo.setEnabled(false);
			// The greyed combo only mirrors the radio; apply ignores it while the default radio is
			// selected.
			wrSepaCombo.select(0);
		}

		// ファイル読み込み(=ファイル出力の文字コードコンボボックスの値を流用)
		// 値をオプションインスタンスから取得して設定
		String rdCs = (String) optionsInstance.getStyle("KEY_FILE_READ_CHARSET");
		// 文字コードセットリストを取得してコンボに追加
		for(int i=0;i<csList.size();i++) {
			// Same items in the same order as the write combo, with the default charset again
			// inserted at 0 if absent.
			rdCsCombo.add(csList.get(i));
		}
		// デフォルト文字コードがリストにない場合は先頭に追加
		if(!csList.contains(defCs)) {
			rdCsCombo.add(defCs,0);
		}
		// 値がnull出ない場合はそれを使用、ボタン選択状態
		if(rdCs!=null) {
			// 文字コードオプション時="auto"がデフォルト
			if(rdCs.equals("auto")) {
				rdDefBtn.setSelection(true);
				rdCsCombo.setEnabled(false);
				// デフォルト文字コードを選択
				int index = rdCsCombo.indexOf(defCs);
				if(index!=-1) {
					rdCsCombo.select(index);
				} else {
					rdCsCombo.select(0);
				}
			} else {
				// その他文字コード選択
				rdOthBtn.setSelection(true);
				int index = rdCsCombo.indexOf(rdCs);
				if(index!=-1) {
					rdCsCombo.select(index);
				} else {
					rdCsCombo.select(0);
				}
			}
		// null値の場合はデフォルト値をテキストに表示のみ
		} else {
			rdOthBtn.setSelection(true);
			// The text matches an item, because the default charset was either in csList or
			// inserted above.
			rdCsCombo.setText(defCs);
		}
	}

	@Override
	public boolean performCancel() {
		// Nothing was written to the options before OK, so cancelling simply discards the widget
		// state.
		return super.performCancel();
	}

	@Override
	protected void performDefaults() {
		// Captured before the three helpers overwrite these keys.
		String savedWrCs = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		Boolean savedIsBom = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		String savedWrSepa = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
		String savedRdCs = (String) optionsInstance.getStyle("KEY_FILE_READ_CHARSET");
		// デフォルト値の設定
		// ファイル出力（コンボボックスセレクションなども含む）
		applyWrEncDefault();
		// レコードセパレータ(コンボボックスセレクションなども含む)
		applyWrLineSepaDefualt();
		// ファイル読み込み(コンボボックスセレクションなども含む)
		applyRdEncDefault();
		// The three default helpers put their values into the options instance, so the saved values
		// are put back here and only OK stores the defaults.
		optionsInstance.putStyle("KEY_FILE_WRITE_CHARSET",savedWrCs);
		optionsInstance.putStyle("KEY_FILE_SAVE_IS_BOM",savedIsBom);
		optionsInstance.putStyle("KEY_FILE_WRITE_LINE_SEPA",savedWrSepa);
		optionsInstance.putStyle("KEY_FILE_READ_CHARSET",savedRdCs);
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// apply must write the options before the base page reports OK.
		apply();
		return super.performOk();
	}

	private void apply() {
		// ファイル出力
		if(wrDefBtn.getSelection()) {
			// Null stands for the platform default; BOM is forced off with it.
			optionsInstance.putStyle("KEY_FILE_WRITE_CHARSET",null);
			optionsInstance.putStyle("KEY_FILE_SAVE_IS_BOM",false);
		} else {
			optionsInstance.putStyle("KEY_FILE_WRITE_CHARSET",wrCsCombo.getText());
			// A disabled checkbox may still be checked from an earlier UTF choice, so its state is
			// ignored and false stored.
			if(bomBtn.isEnabled()) {
				optionsInstance.putStyle("KEY_FILE_SAVE_IS_BOM",bomBtn.getSelection());
			} else {
				optionsInstance.putStyle("KEY_FILE_SAVE_IS_BOM",false);
			}
		}
		// セパレータ
		if(wrSepaDefBtn.getSelection()) {
			// Reuses the default helper, which also resets the widgets and stores null.
			applyWrLineSepaDefualt();
		} else {
			optionsInstance.putStyle("KEY_FILE_WRITE_LINE_SEPA",wrSepaCombo.getText());
		}
		// ファイル読み込み
		if(rdDefBtn.getSelection()) {
			// The helper stores "auto", the marker read back as automatic detection.
			applyRdEncDefault();
		} else {
			optionsInstance.putStyle("KEY_FILE_READ_CHARSET",rdCsCombo.getText());
		}
	}

	/**
	 * ファイル出力文字コードデフォルト設定
	 */
	private void applyWrEncDefault() {
		// The write default chosen here is an explicit UTF-8 under the other radio, not the
		// platform default; if UTF-8 is not an item, the old selection stays.
		String defCs = "UTF-8";
		wrDefBtn.setSelection(false);
		wrOthBtn.setSelection(true);
		// UTF-8を選択する
		wrCsCombo.setEnabled(true);
		int index = wrCsCombo.indexOf(defCs);
		if(index!=-1) {
			wrCsCombo.select(index);
		}
		// Enabled to match UTF-8, but unchecked.
		bomBtn.setEnabled(true);
		bomBtn.setSelection(false);
		optionsInstance.putStyle("KEY_FILE_WRITE_CHARSET",defCs);
		optionsInstance.putStyle("KEY_FILE_SAVE_IS_BOM",false);
	}

	/**
	 * 各レコード間、セパレータEOLデフォルト設定
	 */
	private void applyWrLineSepaDefualt() {
		// Both radios are set, since setting one radio in code does not clear its sibling.
		wrSepaDefBtn.setSelection(true);
		wrSepaOthBtn.setSelection(false);
		// デフォルトはnullを入れる
		wrSepaCombo.setEnabled(false);
		optionsInstance.putStyle("KEY_FILE_WRITE_LINE_SEPA",null);
	}

	/**
	 * ファイル読み込み文字コードデフォルト設定
	 */
	private void applyRdEncDefault() {
		rdDefBtn.setSelection(true);
		rdOthBtn.setSelection(false);
		// "auto"（自動検出）を設定
		rdCsCombo.setEnabled(false);
		// Same "auto" marker that init and setSettingValue map to the automatic-detection radio.
		optionsInstance.putStyle("KEY_FILE_READ_CHARSET","auto");
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Ten widgets register this listener; events from bomBtn, wrSepaCombo and rdCsCombo match
		// no branch and change nothing.
		Object obj = e.getSource();
		if(obj==wrDefBtn) {
			wrCsCombo.setEnabled(false);
			String defCs = Charset.defaultCharset().name();
			int index = wrCsCombo.indexOf(defCs);
			if(index!=-1) {
				wrCsCombo.select(index);
			} else {
				wrCsCombo.select(0);
			}
			// The platform default never gets a BOM, so the box is also unchecked.
			bomBtn.setEnabled(false);
			bomBtn.setSelection(false);
		} else if(obj==wrOthBtn) {
			wrCsCombo.setEnabled(true);
			// BOM availability follows the charset already shown in the combo.
			if(wrCsCombo.getText().indexOf("UTF-")!=-1) {
				bomBtn.setEnabled(true);
			} else {
				bomBtn.setEnabled(false);
			}
		} else if(obj==wrCsCombo) {
			if(wrCsCombo.getText().indexOf("UTF-")!=-1) {
				bomBtn.setEnabled(true);
			} else {
				bomBtn.setEnabled(false);
				// Choosing a non-UTF charset is the only place that clears an existing check.
				bomBtn.setSelection(false);
			}
		} else if(obj==wrSepaDefBtn) {
			wrSepaCombo.setEnabled(false);
			// Back to item 0, as setSettingValue shows for the default separator.
			wrSepaCombo.select(0);
		} else if(obj==wrSepaOthBtn) {
			wrSepaCombo.setEnabled(true);
		} else if(obj==rdDefBtn) {
			rdCsCombo.setEnabled(false);
			String defCs = Charset.defaultCharset().name();
			int index = rdCsCombo.indexOf(defCs);
			if(index!=-1) {
				rdCsCombo.select(index);
			} else {
				rdCsCombo.select(0);
			}
		} else if(obj==rdOthBtn) {
			rdCsCombo.setEnabled(true);
		}
	}

	/**
	 * Default selection (such as Enter in a combo) needs no handling.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
