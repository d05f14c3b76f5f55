/*
 * Keeps the application's user options in one serialized OptionModel. The model is read from a
 * hidden file under the Eclipse instance location when the singleton is first created, and written
 * back on save. Generic options go through setOption and getOption, with getOption falling back to
 * built-in defaults for a fixed set of keys; typed accessors call the model directly. Import and
 * export move a subset of options, the workbench RUN_IN_BACKGROUND preference, the SQL formatter
 * settings and the quick-code map through a user-chosen .pref file. After an import the options
 * are saved and change events go to the AppearanceManager.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.zendarex.angelus.product.preferences.appearance.AppearanceManager;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.sql.parser.sql.formatter.SQLFormatOption;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.util.PrefUtil;

public class OptionManager {
	// 저장 key
	public static final String fileDialogSectionExpandedKey = "KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED";
	public static final String styledTextTabSizeKey = "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE";
	public static final String styledTextFontKey = "KEY_COMMON_OPTION_STYLED_TEXT_FONT";
	public static final String styledTextFontColorKey = "KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR";
	public static final String gridFontKey = "KEY_COMMON_OPTION_GRID_FONT";
	public static final String styledGridColorKey = "KEY_COMMON_OPTION_STYLED_GRID_COLOR";
	public static final String gridNullTextKey = "KEY_COMMON_OPTION_GRID_NULL_TEXT";
	public static final String fileDialogFileTypeKey = "KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE";
	public static final String ftpDialogServerKey = "KEY_COMMON_OPTION_FTP_DIALOG_SERVER";
	public static final String ftpDialogPortKey = "KEY_COMMON_OPTION_FTP_DIALOG_PORT";
	public static final String ftpDialogUserKey = "KEY_COMMON_OPTION_FTP_DIALOG_USER";
	public static final String ftpDialogPasswordKey = "KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD";
	public static final String showStatementRealignKey = "KEY_COMMON_SHOWSTATEMENT_REALIGN";

	public static final String warningExplainActiveLogKey = "KEY_WARNING_EXPLAIN_ACTIVE_LOG";

	/**
	 * Fallbacks that getOption returns when the model has no entry. Each construction reassigns
	 * tabSize and the font, colour and null-text values in initDefaults, so the fonts and colours
	 * stay null until getInstance is first called.
	 */
	public static final boolean defaultFileDialogSectionExpanded = true;
	public static int tabSize = 4;
	public static String defaultStyledTextFont = null;
	public static RGB defaultStyledTextFontColor = null;
	public static String defaultGridFont = null;
	public static RGB defaultStyledGridColor = null;
	public static String defaultGridNullText = null;
	public static boolean showStatementRealign = false;

	private static final String newLineCharKey = "KEY_NEW_LINE_CHAR";
	private static final String encodingTypeKey = "KEY_ENCODING_TYPE";
	public static final String csvSaveDialogSectionExpandedKey = "KEY_CSV_SAVE_DIALOG_SECTION_EXPANDED";

	// file 저장
	public static final String fileWriteCharsetKey = "KEY_FILE_WRITE_CHARSET";
	public static final String fileSaveIsBomKey = "KEY_FILE_SAVE_IS_BOM";
	public static final String fileReadCharsetKey = "KEY_FILE_READ_CHARSET";
	public static final String fileWriteLineSepaKey = "KEY_FILE_WRITE_LINE_SEPA";

	public static final String dateTimeFormatKey = "KEY_DATE_TIME_FORMAT";
	public static final String catalogFetchCntKey = "KEY_CATALOG_FETCH_CNT";
	public static final String csvDelimiterKey = "KEY_CSV_DELIMITER";
	public static final String execShortcutOptKey = "KEY_EXEC_SHORTCUT_OPT";
	public static final String sqlAssistantOptKey = "KEY_SQL_ASSISTANT_OPT";
	public static final String includeHeaderCopyKey = "KEY_INCLUDE_HEADER_COPY";
	public static final String inputTabPrefixKey = "KEY_INPUT_TAB_PREFIX";
	public static final String formatterOptionKey = "KEY_FORMATTER_OPTION";
	public static final String sqlShortcutKey = "KEY_SQL_SHORTCUT";

	/**
	 * Created on demand by getPreferenceListener. applyPreferences reaches it first through
	 * setIncludeHeaderColCopy, so the field is set by the time notifyPreferenceChanges reads it
	 * directly.
	 */
	private AppearanceManager preferenceListener;

	/**
	 * Single shared instance, created lazily by the synchronized getInstance.
	 */
	private static OptionManager instance = null;

	/**
	 * Replaced by load; after the constructor it is never null, and every accessor below
	 * dereferences it without checking.
	 */
	private OptionModel options = null;

	/**
	 * Defaults are filled before the file is read; load then always leaves a model in place,
	 * either read from disk or newly created.
	 */
	private OptionManager() {
		initDefaults();
		load();
	}

	/**
	 * The theme fonts are stored in the string form of their first FontData. If the theme has no
	 * such font, the earlier static value is kept, which is null on first construction.
	 */
	private void initDefaults() {
		ThemeManager themeManager = ThemeManager.getInstance();

		tabSize = 4;
		Font font = themeManager.getDefaultThemeFont("BASE_INPUT_TEXT_FONT");
		if (font != null) {
			FontData[] fontData = font.getFontData();
			defaultStyledTextFont = fontData[0].toString();
		}
		defaultStyledTextFontColor = new RGB(0, 0, 0);

		font = themeManager.getDefaultThemeFont("BASE_TEXT_FONT");
		if (font != null) {
			FontData[] fontData = font.getFontData();
			defaultGridFont = fontData[0].toString();
		}
		defaultStyledGridColor = new RGB(0, 0, 0);
		defaultGridNullText = "(null)";
	}

	/**
	 * The first call also reads the options file from disk through the constructor.
	 */
	public synchronized static OptionManager getInstance() {
		if (instance == null) {
			instance = new OptionManager();
		}
		return instance;
	}

	/**
	 * Changes only the in-memory model; nothing reaches disk until save is called.
	 */
	public void setOption(String key, Object value) {
		options.putStyle(key, value);
	}

	/**
	 * Looks the key up in the model's map. A missing or null entry falls back to a default only
	 * for the keys listed below; any other key returns null. For example, on a fresh model
	 * gridNullTextKey yields "(null)", while catalogFetchCntKey yields null.
	 */
	public Object getOption(String key) {
		Object value;
		value = options.getStyle_option_hash_map().get(key);

		if (value == null) {
			if (key.equals(fileDialogSectionExpandedKey)) {
				value = defaultFileDialogSectionExpanded;
			}
			else if (key.equals(styledTextTabSizeKey)) {
				value = tabSize;
			}
			else if (key.equals(styledTextFontKey)) {
				value = defaultStyledTextFont;
			}
			else if (key.equals(styledTextFontColorKey)) {
				value = defaultStyledTextFontColor;
			}
			else if (key.equals(gridFontKey)) {
				value = defaultGridFont;
			}
			else if (key.equals(styledGridColorKey)) {
				value = defaultStyledGridColor;
			}
			else if (key.equals(gridNullTextKey)) {
				value = defaultGridNullText;
			}
			else if (key.endsWith(showStatementRealignKey)) {
				value = showStatementRealign;
			}
		}

		return value;
	}

	public void save() {
		writeOptionFile();
	}

	/**
	 * Builds the path from the file part of the instance-location URL. On Windows that part starts
	 * with a slash before the drive, so "/C:/ws/" becomes "C:/ws/". A null path leaves the file
	 * relative to the working directory.
	 */
	private void load() {
		String filePath = Platform.getInstanceLocation().getURL().getFile();

		if (filePath == null) {
			filePath = "";
		}
		else if (Hardware4Java.isWindows() && filePath.startsWith("/")) {
			filePath = filePath.substring(1);
		}

		File file = new File(filePath + ".angelus/" + ".OptionFile");

		try {
			// Any read or cast failure is only printed; options then stays null and is replaced by
			// an empty model below.
			options = (OptionModel) FileUtils.readObjectFromFile(file);

			if (options != null) {
				// Migrates a stored date-time format that equals one of the older DB2 or Oracle
				// timestamp patterns to the current pattern, comparing case-insensitively.
				String dateFormat = (String) options.getStyle_option_hash_map().get(dateTimeFormatKey);

				if (dateFormat.equalsIgnoreCase(DateTimeUtil.db2TimestampFormatOLD)) {
					String tempDataFormat = DateTimeUtil.db2TimestampFormat;
					options.getStyle_option_hash_map().put(dateTimeFormatKey, tempDataFormat);
				}
				else if (dateFormat.equalsIgnoreCase(DateTimeUtil.oraTimestampFormatOLD)) {
					String tempDataFormat = DateTimeUtil.oraTimestampFormat;
					options.getStyle_option_hash_map().put(dateTimeFormatKey, tempDataFormat);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the file is missing, unreadable or holds nothing, so later calls always
		// have a model.
		if (options == null) {
			options = new OptionModel();
		}
	}

	public boolean isShowSqlBrowser() {
		return options.isShowSQLBrowser();
	}

	public void setShowSqlBrowser(boolean isOpen) {
		options.setShowSQLBrowser(isOpen);
	}

	public boolean isIncludeHeaderColCopy() {
		return options.isIncHeaderColCopy();
	}

	/**
	 * The listener is fired with the new value and the still-unchanged old value before the model
	 * is updated.
	 */
	public void setIncludeHeaderColCopy(boolean incHeaderCopy) {
		getPreferenceListener().fireCopyOptionChanged(incHeaderCopy, options.isIncHeaderColCopy());
		options.setIncHeaderColCopy(incHeaderCopy);
	}

	public boolean isExplainResultSplit() {
		return options.isExplainResultSplit();
	}

	public void setExplainResultSplit(boolean isSplit) {
		options.setExplainResultSplit(isSplit);
	}

	/**
	 * 최근접속 already_opened_connection 와 queue_connection 을 연계하는 지 여부
	 */
	public boolean isLinkWithConn() {
		return options.isLinkWithConn();
	}

	public void setLinkWithConn(boolean isLink) {
		options.setLinkWithConn(isLink);
	}

	/**
	 * SQL Input 문맥 치환 시 필요한 입력 요소
	 */
	public String getInputTabPrefix() {
		return options.getInputTabPrefix();
	}

	public void setInputTabPrefix(String tabPrefix) {
		options.setInputTabPrefix(tabPrefix);
	}

	/**
	 * 퀵코드 옵션 찾기
	 * 
	 * @param quickCode
	 */
	public String getQuickCode(int quickCode) {
		// The int is turned into its decimal text before lookup, so 5 looks up the key "5".
		return lookupQuickCode(String.valueOf(quickCode));
	}

	/**
	 * Returns null when the model has no quick-code map or no entry for the code. The local
	 * variable named options hides the field, so the field is reached through this.options.
	 */
	public String lookupQuickCode(String quickCode) {
		String options = null;

		HashMap<String, String> optionMap = this.options.getQuickCodeMap();

		if (optionMap != null) {
			options = optionMap.get(quickCode);
		}
		return options;
	}

	/**
	 * applyPreferences clears and refills the map returned here, so the model's quick codes change
	 * through it.
	 */
	public HashMap<String, String> getQuickCodeMap() {
		return options.getQuickCodeMap();
	}

	public HashMap<String, String> getDefaultSqlShortcut() {
		return options.getDefaultSQLShortcut();
	}

	/**
	 * do not show again
	 * 
	 * @param key
	 * @param millis
	 */
	public void setDoNotShowAgainTime(String key, long millis) {
		// Stored in the model per key; it is written to disk only on the next save.
		options.putDoNotShowAgainTime(key, millis);
	}

	public Long getDoNotShowAgainTime(String key) {
		return options.getDoNotShowAgainTime(key);
	}

	/**
	 * Uses the same path rule as load so both read and write the same file. Write failures are
	 * only printed, and nothing is written when there is no model.
	 */
	private void writeOptionFile() {
		if (options != null) {
			String filePath = Platform.getInstanceLocation().getURL().getFile();

			if (filePath == null) {
				filePath = "";
			}
			else if (Hardware4Java.isWindows() && filePath.startsWith("/")) {
				filePath = filePath.substring(1);
			}

			File file = new File(filePath + ".angelus/" + ".OptionFile");

			try {
				FileUtils.writeObjectToFile(file, options);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public AppearanceManager getPreferenceListener() {
		if (preferenceListener == null) {
			preferenceListener = new AppearanceManager();
		}
		return preferenceListener;
	}

	/**
	 * Opens a .pref chooser starting at the remembered "PreferencePath" folder, or at the root
	 * when none is stored. Only the classes in OptionsInstance.PREFERENCE_FILE_CLASSES are
	 * accepted on deserialization. Preferences are applied only when the file holds a HashMap, but
	 * the information dialog is shown after any successful read.
	 */
	public void importPreferences() {
		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
		fileDialog.setText(Messages2.planAnalysisSuccess);
		fileDialog.setFilterExtensions(new String[] {
			"*.pref"
		});

		String filePath = WorkbenchManager.getInstance().getFilePath("PreferencePath");

		if (filePath != null) {
			fileDialog.setFilterPath(filePath);
		}
		else {
			fileDialog.setFilterPath("/");
		}

		String name = fileDialog.open();

		// A cancelled dialog returns null; an empty name is also ignored.
		if (name != null && name.length() > 0) {
			File selectedFile = new File(name);

			try {
				Object object = FileUtils.readObjectFromFile(selectedFile, OptionsInstance.PREFERENCE_FILE_CLASSES);

				if (object != null && object instanceof HashMap) {
					applyPreferences((HashMap) object);
				}

				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages2.lockType, Messages2.preferenceImportedMessage);
			}
			catch (IOException ex) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.eventLabel, Messages2.fileReadError, ex);
				ex.printStackTrace();
			}
			catch (ClassNotFoundException ex) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.eventLabel, Messages2.fileReadError, ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Expects the map shape produced by collectPreferences. The RUN_IN_BACKGROUND and
	 * includeHeaderCopy entries are unboxed, so they must be present Booleans, and the shortcut
	 * entry must be a map. Otherwise a NullPointerException or ClassCastException escapes, since
	 * importPreferences catches only IOException and ClassNotFoundException.
	 */
	private void applyPreferences(HashMap<String, Object> preferenceMap) {
		setOption(execShortcutOptKey, preferenceMap.get(execShortcutOptKey));
		setOption(sqlAssistantOptKey, preferenceMap.get(sqlAssistantOptKey));

		// This workbench preference lives in the workbench preference store rather than the
		// options file, so it is saved there at once.
		WorkbenchPlugin.getDefault().getPreferenceStore().setValue("RUN_IN_BACKGROUND", ((Boolean) preferenceMap.get("RUN_IN_BACKGROUND")).booleanValue());
		PrefUtil.savePrefs();

		setInputTabPrefix(((String) preferenceMap.get(inputTabPrefixKey)));

		setOption(dateTimeFormatKey, preferenceMap.get(dateTimeFormatKey));
		setOption(catalogFetchCntKey, preferenceMap.get(catalogFetchCntKey));
		// Goes through the setter rather than setOption so the copy-option change is fired and the
		// listener is created.
		setIncludeHeaderColCopy(((Boolean) preferenceMap.get(includeHeaderCopyKey)).booleanValue());
		setOption(gridNullTextKey, preferenceMap.get(gridNullTextKey));

		// file save
		setOption(fileWriteCharsetKey, preferenceMap.get(fileWriteCharsetKey));
		setOption(fileSaveIsBomKey, preferenceMap.get(fileSaveIsBomKey));
		setOption(fileWriteLineSepaKey, preferenceMap.get(fileWriteLineSepaKey));
		setOption(fileReadCharsetKey, preferenceMap.get(fileReadCharsetKey));

		setOption(styledTextTabSizeKey, preferenceMap.get(styledTextTabSizeKey));
		setOption(styledTextFontKey, preferenceMap.get(styledTextFontKey));
		setOption(styledTextFontColorKey, preferenceMap.get(styledTextFontColorKey));
		setOption(gridFontKey, preferenceMap.get(gridFontKey));
		setOption(styledGridColorKey, preferenceMap.get(styledGridColorKey));
		setOption(styledGridColorKey, preferenceMap.get(styledGridColorKey));
		setOption(gridFontKey, preferenceMap.get(gridFontKey));

		// The formatter settings travel as a serialized SQLFormatOption object and are handed to
		// the formatter whole.
		SQLFormatter.importInfo((SQLFormatOption)preferenceMap.get(formatterOptionKey));

		// The existing map is emptied and refilled in place rather than replaced.
		HashMap shortcutMap = getQuickCodeMap();
		shortcutMap.clear();
		shortcutMap.putAll((HashMap) preferenceMap.get(sqlShortcutKey));

		// Saving before notifying means listeners react after the imported values are already on
		// disk.
		save();

		notifyPreferenceChanges();
	}

	/**
	 * Each event carries a null old value and the new value read back through getOption, so an
	 * imported null becomes its default where one exists. refreshAll then runs once after all
	 * seven events.
	 */
	private void notifyPreferenceChanges() {
		preferenceListener.propertyChange(new PropertyChangeEvent(this, gridNullTextKey, null, getOption(gridNullTextKey)));
		preferenceListener.propertyChange(new PropertyChangeEvent(this, dateTimeFormatKey, null, getOption(dateTimeFormatKey)));
		preferenceListener.propertyChange(new PropertyChangeEvent(this, styledTextFontKey, null, getOption(styledTextFontKey)));
		preferenceListener.propertyChange(new PropertyChangeEvent(this, styledTextFontColorKey, null, getOption(styledTextFontColorKey)));
		preferenceListener.propertyChange(new PropertyChangeEvent(this, styledTextTabSizeKey, null, getOption(styledTextTabSizeKey)));
		preferenceListener.propertyChange(new PropertyChangeEvent(this, gridFontKey, null, getOption(gridFontKey)));
		preferenceListener.propertyChange(new PropertyChangeEvent(this, styledGridColorKey, null, getOption(styledGridColorKey)));

		preferenceListener.refreshAll();
	}

	/**
	 * Values are gathered before the dialog opens, so they reflect the state at the moment export
	 * starts.
	 */
	public void exportPreferences() {
		HashMap<String, Object> preferenceMap = collectPreferences();

		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		fileDialog.setText(Messages2.setting);
		fileDialog.setFileName("PreferenceSetting");
		fileDialog.setFilterExtensions(new String[] {
			"*.pref"
		});

		String filePath = WorkbenchManager.getInstance().getFilePath("PreferencePath");

		if (filePath != null) {
			fileDialog.setFilterPath(filePath);
		}
		else {
			fileDialog.setFilterPath("/");
		}

		String name = fileDialog.open();

		// Only a cancelled dialog stops the export here. An existing file needs the user's
		// confirmation before it is overwritten, and a successful write remembers its folder for
		// the next import or export.
		if (name != null) {
			File selectedFile = new File(name);

			if (selectedFile.exists()) {
				if (!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages2.connectName, Messages2.sqlInputLabel)) {
					return;
				}
			}

			try {
				FileUtils.writeObjectToFile(selectedFile, preferenceMap);
				WorkbenchManager.getInstance().putFilePath("PreferencePath", selectedFile.getParent());

				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages2.lockType, Messages2.showHideParametersLabel);
			}
			catch (IOException ex) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.eventLabel, Messages2.saveExecuteError, ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors the keys read by applyPreferences. Values come through getOption, so unset options
	 * are exported as their defaults; for example, the grid null text is written as "(null)" when
	 * never changed. The formatter singleton and the quick-code map are stored as objects inside
	 * the map.
	 */
	private HashMap<String, Object> collectPreferences() {
		HashMap<String, Object> preferenceMap = new HashMap<String, Object>();

		preferenceMap.put(execShortcutOptKey, getOption(execShortcutOptKey));
		preferenceMap.put(sqlAssistantOptKey, getOption(sqlAssistantOptKey));
		preferenceMap.put("RUN_IN_BACKGROUND", WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean("RUN_IN_BACKGROUND"));

		preferenceMap.put(inputTabPrefixKey, getInputTabPrefix());
		preferenceMap.put(dateTimeFormatKey, getOption(dateTimeFormatKey));
		preferenceMap.put(catalogFetchCntKey, getOption(catalogFetchCntKey));
		preferenceMap.put(includeHeaderCopyKey, isIncludeHeaderColCopy());
		preferenceMap.put(gridNullTextKey, getOption(gridNullTextKey));

		// file save
		preferenceMap.put(fileWriteCharsetKey, getOption(fileWriteCharsetKey));
		preferenceMap.put(fileSaveIsBomKey, getOption(fileSaveIsBomKey));
		preferenceMap.put(fileWriteLineSepaKey, getOption(fileWriteLineSepaKey));
		preferenceMap.put(fileReadCharsetKey, getOption(fileReadCharsetKey));

		preferenceMap.put(styledTextTabSizeKey, getOption(styledTextTabSizeKey));
		preferenceMap.put(styledTextFontKey, getOption(styledTextFontKey));
		preferenceMap.put(styledTextFontColorKey, getOption(styledTextFontColorKey));
		preferenceMap.put(gridFontKey, getOption(gridFontKey));
		preferenceMap.put(styledGridColorKey, getOption(styledGridColorKey));
		preferenceMap.put(styledGridColorKey, getOption(styledGridColorKey));
		preferenceMap.put(gridFontKey, getOption(gridFontKey));

		preferenceMap.put(formatterOptionKey, SQLFormatOption.getInstance());

		preferenceMap.put(sqlShortcutKey, getQuickCodeMap());
		return preferenceMap;
	}
}
