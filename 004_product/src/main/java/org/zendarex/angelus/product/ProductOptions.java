/*
 * Holds the product's options as one lazily created shared instance. It keeps a serialized
 * OptionModel in ".angelus/.OptionFile" under the workspace instance location and answers style
 * lookups from the model's map, falling back to theme-based static defaults. NatTables registered
 * here get the current grid font, row height, colour and null text, and later receive
 * PropertyChangeEvents when options change. A chosen subset of options can be exported to, or
 * imported from, a "*.pref" file. The inner StyleCache turns stored font strings and RGB values
 * into SWT Font and Color objects, creating each one once.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.zendarex.angelus.product.preferences.appearance.AppearanceManager;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.sql.parser.sql.formatter.SQLFormatOption;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.util.PrefUtil;

public class ProductOptions {
	
	/**
	 * Keys into the option model's style map. getStyle supplies a fallback value for the grid and
	 * styled-text keys when the model holds nothing for them.
	 */
	public static final String FILE_DIALOG_SECTION_EXPANDED_KEY = "KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED";
	public static final String STYLED_TEXT_TAB_SIZE_KEY = "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE";
	public static final String STYLED_TEXT_FONT_KEY = "KEY_COMMON_OPTION_STYLED_TEXT_FONT";
	public static final String STYLED_TEXT_FONT_COLOR_KEY = "KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR";
	public static final String GRID_FONT_KEY = "KEY_COMMON_OPTION_GRID_FONT";
	public static final String STYLED_GRID_COLOR_KEY = "KEY_COMMON_OPTION_STYLED_GRID_COLOR";
	public static final String GRID_NULL_TEXT_KEY = "KEY_COMMON_OPTION_GRID_NULL_TEXT";
	public static final String FILE_DIALOG_FILE_TYPE_KEY = "KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE";
	public static final String FTP_DIALOG_SERVER_KEY = "KEY_COMMON_OPTION_FTP_DIALOG_SERVER";
	public static final String FTP_DIALOG_PORT_KEY = "KEY_COMMON_OPTION_FTP_DIALOG_PORT";
	public static final String FTP_DIALOG_USER_KEY = "KEY_COMMON_OPTION_FTP_DIALOG_USER";
	public static final String FTP_DIALOG_PASSWORD_KEY = "KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD";
	public static final String SHOW_STATEMENT_REALIGN_KEY = "KEY_COMMON_SHOWSTATEMENT_REALIGN";
	public static final String WARNING_EXPLAIN_ACTIVE_LOG_KEY = "KEY_WARNING_EXPLAIN_ACTIVE_LOG";
	
	/**
	 * Value getStyle returns for FILE_DIALOG_SECTION_EXPANDED_KEY when the model has no entry.
	 */
	public final static boolean ENABLED_DEFAULT = true;
	/**
	 * Static fallbacks for getStyle. initThemeDefaults overwrites them when the instance is built,
	 * and they are returned only when the model holds no value for the matching key.
	 */
	public static int tabSize = 4;
	public static String styledTextFont = null;
	public static RGB styledTextFontColor = null;
	public static String gridFont = null;
	public static RGB gridColor = null;
	public static String gridNullText = null;
	public static boolean showStatementRealign = false;
	
	
	private final static String NEW_LINE_CHAR_KEY = "KEY_NEW_LINE_CHAR";
	private final static String ENCODING_TYPE_KEY = "KEY_ENCODING_TYPE";
	/**
	 * Keys that collectOptions writes to, and applyImportedOptions reads from, an exported
	 * preference map.
	 */
	public final static String CSV_SAVE_DIALOG_SECTION_EXPANDED_KEY = "KEY_CSV_SAVE_DIALOG_SECTION_EXPANDED";	
	public final static String FILE_WRITE_CHARSET_KEY = "KEY_FILE_WRITE_CHARSET";
	public final static String FILE_SAVE_IS_BOM_KEY = "KEY_FILE_SAVE_IS_BOM";	
	public final static String FILE_READ_CHARSET_KEY = "KEY_FILE_READ_CHARSET";
	public final static String FILE_WRITE_LINE_SEPARATOR_KEY = "KEY_FILE_WRITE_LINE_SEPA";
	
	public final static String DATE_TIME_FORMAT_KEY = "KEY_DATE_TIME_FORMAT";
	public final static String CATALOG_FETCH_COUNT_KEY = "KEY_CATALOG_FETCH_CNT";
	
	public final static String CSV_DELIMITER_KEY = "KEY_CSV_DELIMITER";
	public final static String EXEC_SHORTCUT_OPTION_KEY = "KEY_EXEC_SHORTCUT_OPT";
	public final static String SQL_ASSISTANT_OPTION_KEY = "KEY_SQL_ASSISTANT_OPT";
	public final static String INCLUDE_HEADER_COPY_KEY = "KEY_INCLUDE_HEADER_COPY";
	public final static String INPUT_TAB_PREFIX_KEY = "KEY_INPUT_TAB_PREFIX";
	public final static String FORMATTER_OPTION_KEY = "KEY_FORMATTER_OPTION";
	public final static String SQL_SHORTCUT_KEY = "KEY_SQL_SHORTCUT";
	
	
	/**
	 * Created on first use by getPreferenceHandler. firePreferenceChanges reads this field
	 * directly, so it must call that getter first.
	 */
	private AppearanceManager preferenceChangeHandler;
	
	/**
	 * Static but assigned by the constructor. registerTable and fireOptionsChanged use it, so they
	 * need the instance to have been built.
	 */
	private static StyleCache styleCache = null;
	/**
	 * Tables that receive grid style and copy option changes
	 */
	private ArrayList<DSNatTable> tables = new ArrayList<DSNatTable>();
	
	private static ProductOptions instance = null;
	
	/**
	 * Set by loadOptionModel and never left null: a read failure falls back to an empty
	 * OptionModel.
	 */
	private OptionModel optionModel = null;
	
	/**
	 * Theme defaults are set first so getStyle has fallbacks. The model is then read from disk,
	 * and the style cache is created last.
	 */
	private ProductOptions(){
		initThemeDefaults();
		loadOptionModel();
		styleCache = new StyleCache();
	}

	/**
	 * Fonts are stored as the toString() of the theme font's first FontData, which
	 * StyleCache.getFont later parses back with new FontData(String). If the theme has no such
	 * font, the field keeps its earlier value. Both colours default to black.
	 */
	private void initThemeDefaults() {
		ThemeManager manager = ThemeManager.getInstance();
		tabSize = 4; // default tab size 4
		Font baseInputTextFont = manager.getDefaultThemeFont("BASE_INPUT_TEXT_FONT");
		if (baseInputTextFont != null) {
			styledTextFont = baseInputTextFont.getFontData()[0].toString();
		}
		styledTextFontColor = new RGB(0, 0, 0); // default
		Font baseFont = manager.getDefaultThemeFont("BASE_TEXT_FONT");
		if (baseFont != null) {
			gridFont = baseFont.getFontData()[0].toString();
		}
		gridColor = new RGB(0, 0, 0); // default
		gridNullText = "(null)"; //$NON-NLS-1$
	}
	
	
	/**
	 * The first call builds the instance, which also reads the option file. Synchronizing stops
	 * two threads from each creating one.
	 */
	public static synchronized ProductOptions getInstance(){
		if(instance == null){
			instance = new ProductOptions();
		}
		return instance;
	}
	
	/**
	 * Changes only the in-memory model. Nothing is written until save(), and no table is told
	 * until fireOptionsChanged or an import runs.
	 */
	public void setStyle(String key, Object initValue){
		optionModel.putStyle(key, initValue);
	}

	/**
	 * A stored value wins; a missing or null one falls back to the static defaults. For example,
	 * GRID_NULL_TEXT_KEY with no entry gives "(null)". Keys with no fallback branch, such as
	 * DATE_TIME_FORMAT_KEY, return null. The last branch matches any key whose text ends with
	 * SHOW_STATEMENT_REALIGN_KEY.
	 */
	public Object getStyle(String key) {
		Object val = optionModel.getStyle_option_hash_map().get(key);
		if (val ==  null) {
			if (key.equals(FILE_DIALOG_SECTION_EXPANDED_KEY)) {
				val = Boolean.valueOf(ENABLED_DEFAULT);
			} else if (key.equals(STYLED_TEXT_TAB_SIZE_KEY)) {
				val = tabSize;
			} else if (key.equals(STYLED_TEXT_FONT_KEY)) {
				val = styledTextFont;
			} else if (key.equals(STYLED_TEXT_FONT_COLOR_KEY)) {
				val = styledTextFontColor;
			} else if (key.equals(GRID_FONT_KEY)) {
				val = gridFont;
			} else if (key.equals(STYLED_GRID_COLOR_KEY)) {
				val = gridColor;
			} else if (key.equals(GRID_NULL_TEXT_KEY)) {
				val = gridNullText;
			} else if (key.endsWith(SHOW_STATEMENT_REALIGN_KEY)) {
				val = showStatementRealign;
			}
		}
		return val;
	}
	
	/**
	 * Writes the whole model, including every setStyle and setter change made since the last save.
	 */
	public void save() {
		saveOptionModel();
	}
	
	/**
	 * Reads the option model from .angelus/.OptionFile in the instance location
	 */
	private void loadOptionModel(){
		
		// The URL's file part is used as the directory. On Windows a path like "/C:/ws/" loses its
		// leading slash, and the name is then appended with no separator added, giving
		// "C:/ws/.angelus/.OptionFile". A null path makes the file relative to the working
		// directory.
		String filePath = Platform.getInstanceLocation().getURL().getFile();
		
		if(filePath==null) {
			filePath = "";
		} else {
			if(Hardware4Java.isWindows()){
				if(filePath.startsWith("/")){
					filePath = filePath.substring(1);
				}
			}
		}
		File file = new File(filePath + ".angelus/" + ".OptionFile");
		// Any failure is printed and swallowed, including a missing file or a ClassCastException
		// from a file holding another type. The null check below then supplies an empty model.
		try {
			optionModel = (OptionModel)FileUtils.readObjectFromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(optionModel == null){
			optionModel = new OptionModel();
		}
	}
	
	public boolean isShowSqlBrowser(){
		return optionModel.isShowSQLBrowser();
	}
	
	public void setShowSqlBrowser(boolean b){
		optionModel.setShowSQLBrowser(b);
	}

	public boolean isIncludeHeaderColCopy() {
		return optionModel.isIncHeaderColCopy();
	}


	/**
	 * Tables must be notified before the model is updated. fireCopyOptionChanged compares the new
	 * value with the model's current one, so updating first would suppress the event.
	 */
	public void setIncludeHeaderColCopy(boolean includeHeaderColCopy) {
		fireCopyOptionChanged(includeHeaderColCopy);
		optionModel.setIncHeaderColCopy(includeHeaderColCopy);
	}
	
	public boolean isExplainResultSplit(){
		return optionModel.isExplainResultSplit();
	}

	public void setExplainResultSplit(boolean explainResultSplit){
		optionModel.setExplainResultSplit(explainResultSplit);
	}
	
	public boolean isLinkWithConn() {
		return optionModel.isLinkWithConn();
	}
	
	public void setLinkWithConn(boolean linkWithConn){
		optionModel.setLinkWithConn(linkWithConn);
	}

	public String getInputTabPrefix() {
		return optionModel.getInputTabPrefix();
	}

	public void setInputTabPrefix(String inputTabPrefix) {
		optionModel.setInputTabPrefix(inputTabPrefix);
	}
	
	/**
	 * The index is used as its decimal text, so index 3 looks up the code "3".
	 */
	public String getQuickCodeByIndex(int index){
		return getQuickCode(String.valueOf(index));
	}
	
	/**
	 * Returns null when the model has no quick-code map or no entry for the code.
	 */
	public String getQuickCode(String code){
		
		String quickSQLCodeValue = null;
		HashMap<String, String> quickCodeMap = optionModel.getQuickCodeMap();
		if(quickCodeMap != null){
			quickSQLCodeValue = quickCodeMap.get(code);
		}
		return quickSQLCodeValue;
	}

	public HashMap<String, String> getQuickCodeMap() {
		return optionModel.getQuickCodeMap();
	}
	
	public HashMap<String,String> getDefaultSqlShortcut() {
		return optionModel.getDefaultSQLShortcut(); 
	}
	
	public void putDoNotShowAgainTime(final String key, long time) {
		optionModel.putDoNotShowAgainTime(key, time); 
	}
	
	public Long getDoNotShowAgainTime(final String key) {
		return optionModel.getDoNotShowAgainTime(key);
	}
	
	/**
	 * Writes the option model to .angelus/.OptionFile in the instance location
	 */
	private void saveOptionModel(){
		
		if(optionModel == null){
			return;
		}
		
		String filePath = Platform.getInstanceLocation().getURL().getFile();
		
		if(filePath==null) {
			filePath = "";
		} else {
			if(Hardware4Java.isWindows()){
				if(filePath.startsWith("/")){
					filePath = filePath.substring(1);
				}
			}
		}
		
		File file = new File(filePath + ".angelus/" + ".OptionFile");
		
		try {
			FileUtils.writeObjectToFile(file, optionModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the handler on the first request and reuses it afterwards.
	 */
	public AppearanceManager getPreferenceHandler() {
		if (preferenceChangeHandler == null) {
			preferenceChangeHandler = new AppearanceManager();			
		}
		return preferenceChangeHandler;
	}

	/**
	 * Applies the current grid font, a row height measured from that font, the foreground colour,
	 * and the null text stored under "KEY_NULL_STRING". The instanceof checks skip any style that
	 * is null or of another type, such as gridFont when the theme had no font. The dispose
	 * listener removes the table from the list once its NatTable is disposed.
	 */
	public void registerTable(final DSNatTable dsNatTable) {
		tables.add(dsNatTable);
		final DSNatTable table = dsNatTable;
		Object fontStyle = getStyle(GRID_FONT_KEY);
		if (fontStyle instanceof String) {
			String fontString = (String)fontStyle;
			table.setFont(styleCache.getFont(fontString));
			//set height
			table.setRowHeight(styleCache.getLineHeight(fontString));
		}
		Object colorStyle = getStyle(STYLED_GRID_COLOR_KEY);
		if (colorStyle instanceof RGB) {
			RGB rgbColor = (RGB)colorStyle;
			table.setForeground(styleCache.getColor(rgbColor));
		}
		Object nullTextStyle = getStyle(GRID_NULL_TEXT_KEY);
		if (nullTextStyle instanceof String) {
			String nullText = (String)nullTextStyle;
			table.setData("KEY_NULL_STRING", nullText);
		}
		table.getNatTable().addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				unregisterTable(dsNatTable);
			}
		});
	}

	public void unregisterTable(DSNatTable dsNatTable) {
		tables.remove(dsNatTable);
	}
	
	/**
	 * Fires only when the value differs from the model's current one. Each table gets the same
	 * event with the map as its new value. Null or disposed entries are removed through the
	 * iterator, so the loop can go on without a ConcurrentModificationException.
	 */
	public void fireCopyOptionChanged(boolean incHeaderCol){
		if(optionModel.isIncHeaderColCopy() != incHeaderCol){
			
			HashMap<String, Object> changeMap = new HashMap<String, Object>();
			changeMap.put("EVENT_CHANGE_COPY_OPTION", incHeaderCol);
			
			PropertyChangeEvent event = new PropertyChangeEvent(this, "FIRE_EVENT", null, changeMap);
			Iterator<DSNatTable> iterator = tables.iterator();
			while(iterator.hasNext()) {
				DSNatTable dsNatTable = iterator.next();
				if (dsNatTable != null && !dsNatTable.isDisposed()) {
					dsNatTable.propertyChange(event);
				} else {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Builds one change map from the current styles, adding only entries whose value has the
	 * expected type. It sends that map to every live registered table under the property
	 * "FIRE_EVENT" and removes null or disposed tables along the way. With no tables registered,
	 * nothing is computed.
	 */
	public void fireOptionsChanged() {
		if (tables.size() > 0) {
			HashMap<String, Object> changeMap = new HashMap<String, Object>();
			Object fontStyle = getStyle(GRID_FONT_KEY);
			if (fontStyle instanceof String) {
				String fontString = (String)fontStyle;
				changeMap.put("EVENT_CHANGE_FONT", styleCache.getFont(fontString));
				changeMap.put("EVENT_CHANGE_FONT_HEIGHT", styleCache.getLineHeight(fontString));
			}
			Object colorStyle = getStyle(STYLED_GRID_COLOR_KEY);
			if (colorStyle instanceof RGB) {
				RGB rgbColor = (RGB)colorStyle;
				changeMap.put("EVENT_CHANGE_FONT_COLOR", styleCache.getColor(rgbColor));
			}
			Object nullStyle = getStyle(GRID_NULL_TEXT_KEY);
			if (nullStyle instanceof String) {
				String nullText = (String)nullStyle;
				changeMap.put("EVENT_CHANGE_NULL_VALUE", nullText);
			}
			Object formatStyle = getStyle(DATE_TIME_FORMAT_KEY);
			if (formatStyle instanceof String) {
				String formatText = (String)formatStyle;
				changeMap.put("EVENT_CHANGE_DATE_TIME_FORMAT", formatText);
			}
			PropertyChangeEvent event = new PropertyChangeEvent(this, "FIRE_EVENT", null, changeMap);
			Iterator<DSNatTable> iterator = tables.iterator();
			while (iterator.hasNext()) {
				DSNatTable dsNatTable = iterator.next();
				if (dsNatTable != null && !dsNatTable.isDisposed()) {
					dsNatTable.propertyChange(event);
				} else {
					iterator.remove();
				}				
			}
		}
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent() is dereferenced for the parent
	 * shell. The dialog starts in the folder remembered under "PreferencePath", or in "/" if none
	 * is stored. A cancelled dialog returns null and does nothing.
	 */
	public void importPreferences() {
		FileDialog dialog = new FileDialog((Display.getCurrent()).getActiveShell(), SWT.OPEN);
		dialog.setText(Messages2.planAnalysisSuccess);
		dialog.setFilterExtensions(new String[] {"*.pref"});
		String filePath = WorkbenchManager.getInstance().getFilePath("PreferencePath");
		if (filePath != null) {
			dialog.setFilterPath(filePath);
		} else {
			dialog.setFilterPath("/");
		}
		String file = dialog.open();
		if (file != null && file.length() > 0) {
			File theFile = new File(file);
			try {
				// Reading passes OptionsInstance.PREFERENCE_FILE_CLASSES to the reader. Only a
				// HashMap result is applied. IOException and ClassNotFoundException are shown in
				// an error dialog; other exceptions propagate to the caller.
				Object object = FileUtils.readObjectFromFile(theFile, OptionsInstance.PREFERENCE_FILE_CLASSES);
				if (object != null && object instanceof HashMap<?,?>) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> optionModel = (HashMap<String, Object>)object;
					applyImportedOptions(optionModel);
				}
				MessageDialog.openInformation((Display.getCurrent()).getActiveShell(), Messages2.lockType, Messages2.rewriteSql);
			} catch (IOException e) {
				MessageDialog.openError((Display.getCurrent()).getActiveShell(), Messages2.errorTitle, Messages2.fileReadError, e);
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				MessageDialog.openError((Display.getCurrent()).getActiveShell(), Messages2.errorTitle, Messages2.fileReadError, e);
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void applyImportedOptions(HashMap<String, Object> importOptions) {
		setStyle(ProductOptions.EXEC_SHORTCUT_OPTION_KEY, importOptions.get(ProductOptions.EXEC_SHORTCUT_OPTION_KEY));
		setStyle(ProductOptions.SQL_ASSISTANT_OPTION_KEY, importOptions.get(ProductOptions.SQL_ASSISTANT_OPTION_KEY));
		WorkbenchPlugin.getDefault().getPreferenceStore().setValue("RUN_IN_BACKGROUND", ((Boolean)importOptions.get("RUN_IN_BACKGROUND")).booleanValue());
		PrefUtil.savePrefs();
		setInputTabPrefix((String)importOptions.get(ProductOptions.INPUT_TAB_PREFIX_KEY));
		setStyle(DATE_TIME_FORMAT_KEY, importOptions.get(DATE_TIME_FORMAT_KEY));
		setStyle(CATALOG_FETCH_COUNT_KEY, importOptions.get(CATALOG_FETCH_COUNT_KEY));
		// Goes through the setter rather than setStyle, so registered tables get a copy-option
		// event if the value changed.
		setIncludeHeaderColCopy(((Boolean)importOptions.get(ProductOptions.INCLUDE_HEADER_COPY_KEY)).booleanValue());
		setStyle(GRID_NULL_TEXT_KEY, importOptions.get(GRID_NULL_TEXT_KEY));
		
		setStyle(ProductOptions.FILE_WRITE_CHARSET_KEY, importOptions.get(ProductOptions.FILE_WRITE_CHARSET_KEY));
		setStyle(ProductOptions.FILE_SAVE_IS_BOM_KEY, importOptions.get(ProductOptions.FILE_SAVE_IS_BOM_KEY));
		setStyle(ProductOptions.FILE_WRITE_LINE_SEPARATOR_KEY, importOptions.get(ProductOptions.FILE_WRITE_LINE_SEPARATOR_KEY));
		setStyle(ProductOptions.FILE_READ_CHARSET_KEY, importOptions.get(ProductOptions.FILE_READ_CHARSET_KEY));
		
		setStyle(STYLED_TEXT_TAB_SIZE_KEY, importOptions.get(STYLED_TEXT_TAB_SIZE_KEY));
		setStyle(STYLED_TEXT_FONT_KEY, importOptions.get(STYLED_TEXT_FONT_KEY));
		setStyle(STYLED_TEXT_FONT_COLOR_KEY, importOptions.get(STYLED_TEXT_FONT_COLOR_KEY));
		setStyle(GRID_FONT_KEY, importOptions.get(GRID_FONT_KEY));
		setStyle(STYLED_GRID_COLOR_KEY, importOptions.get(STYLED_GRID_COLOR_KEY));
		setStyle(STYLED_GRID_COLOR_KEY, importOptions.get(STYLED_GRID_COLOR_KEY));
		setStyle(GRID_FONT_KEY, importOptions.get(GRID_FONT_KEY));
		
		// Formatter options are handed to SQLFormatter, and the quick codes are cleared and
		// refilled from the import. The model is then saved before listeners are notified.
		SQLFormatter.importInfo((SQLFormatOption)importOptions.get(ProductOptions.FORMATTER_OPTION_KEY));
		HashMap<String, String> quickCodeMap = getQuickCodeMap();
		quickCodeMap.clear();
		quickCodeMap.putAll((HashMap<String,String>)importOptions.get(ProductOptions.SQL_SHORTCUT_KEY));
		save();
		firePreferenceChanges();
	}

	/**
	 * The getter call ensures the handler exists, since the lines below use the field directly.
	 * Each event carries a null old value and the current getStyle result, fallbacks included.
	 * fireOptionsChanged then pushes the grid-related values to the registered tables.
	 */
	private void firePreferenceChanges() {
		// font stuff
		getPreferenceHandler();
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.GRID_NULL_TEXT_KEY, null, getStyle(ProductOptions.GRID_NULL_TEXT_KEY)));
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.DATE_TIME_FORMAT_KEY, null, getStyle(ProductOptions.DATE_TIME_FORMAT_KEY)));
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.STYLED_TEXT_FONT_KEY, null, getStyle(ProductOptions.STYLED_TEXT_FONT_KEY)));
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.STYLED_TEXT_FONT_COLOR_KEY, null, getStyle(ProductOptions.STYLED_TEXT_FONT_COLOR_KEY)));
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.STYLED_TEXT_TAB_SIZE_KEY, null, getStyle(ProductOptions.STYLED_TEXT_TAB_SIZE_KEY)));
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.GRID_FONT_KEY, null, getStyle(ProductOptions.GRID_FONT_KEY)));
		preferenceChangeHandler.propertyChange(new PropertyChangeEvent(this, ProductOptions.STYLED_GRID_COLOR_KEY, null, getStyle(ProductOptions.STYLED_GRID_COLOR_KEY)));
		// this is the catch all for a dynamic update
		fireOptionsChanged();
	}
	
	/**
	 * Options are gathered before the dialog opens. An existing file is overwritten only after
	 * confirmation. On success the chosen file's parent folder is stored under "PreferencePath",
	 * so the next import or export dialog starts there. Like import, this needs the UI thread.
	 */
	public void exportPreferences() {
		HashMap<String, Object> model = collectOptions();
		FileDialog dialog = new FileDialog((Display.getCurrent()).getActiveShell(), SWT.SAVE);
		dialog.setText(Messages2.allowAccess);
		dialog.setFileName("PreferenceSetting"); //$NON-NLS-1$
		dialog.setFilterExtensions(new String[] {"*.pref"});
		String filePath = WorkbenchManager.getInstance().getFilePath("PreferencePath");
		if (filePath != null) {
			dialog.setFilterPath(filePath);
		} else {
			dialog.setFilterPath("/");
		}
		String file = dialog.open();
		if (file != null) {
			File theFile = new File(file);
			if (theFile.exists()) {
				boolean overWrite = MessageDialog.openConfirm((Display.getCurrent()).getActiveShell(), Messages2.alreadyConnected, Messages2.eventLabel);
				if (!overWrite)
					return;
			}
			try {
				FileUtils.writeObjectToFile(theFile, model);
				WorkbenchManager.getInstance().putFilePath("PreferencePath", theFile.getParent());
				MessageDialog.openInformation((Display.getCurrent()).getActiveShell(), Messages2.lockType, Messages2.alterDatabase);
			} catch (IOException e) {
				MessageDialog.openError((Display.getCurrent()).getActiveShell(), Messages2.errorTitle, Messages2.addResult, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Covers the same keys that applyImportedOptions reads. Values come from getStyle, so
	 * fallbacks are exported too: a never-set grid null text is written as "(null)". The formatter
	 * entry is the SQLFormatOption singleton object itself.
	 */
	private HashMap<String, Object> collectOptions() {
		HashMap<String, Object> exportOptions = new HashMap<String, Object>();
		exportOptions.put(EXEC_SHORTCUT_OPTION_KEY, getStyle(EXEC_SHORTCUT_OPTION_KEY));
		exportOptions.put(SQL_ASSISTANT_OPTION_KEY, getStyle(SQL_ASSISTANT_OPTION_KEY));
		exportOptions.put("RUN_IN_BACKGROUND", WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean("RUN_IN_BACKGROUND"));
		exportOptions.put(INPUT_TAB_PREFIX_KEY, getInputTabPrefix());
		exportOptions.put(DATE_TIME_FORMAT_KEY, getStyle(DATE_TIME_FORMAT_KEY));
		exportOptions.put(CATALOG_FETCH_COUNT_KEY, getStyle(CATALOG_FETCH_COUNT_KEY));
		exportOptions.put(INCLUDE_HEADER_COPY_KEY, isIncludeHeaderColCopy());
		exportOptions.put(GRID_NULL_TEXT_KEY, getStyle(GRID_NULL_TEXT_KEY));
		exportOptions.put(FILE_WRITE_CHARSET_KEY, getStyle(FILE_WRITE_CHARSET_KEY));
		exportOptions.put(FILE_SAVE_IS_BOM_KEY, getStyle(FILE_SAVE_IS_BOM_KEY));
		exportOptions.put(FILE_WRITE_LINE_SEPARATOR_KEY, getStyle(FILE_WRITE_LINE_SEPARATOR_KEY));
		exportOptions.put(FILE_READ_CHARSET_KEY, getStyle(FILE_READ_CHARSET_KEY));
		
		exportOptions.put(STYLED_TEXT_TAB_SIZE_KEY, getStyle(STYLED_TEXT_TAB_SIZE_KEY));
		exportOptions.put(STYLED_TEXT_FONT_KEY, getStyle(STYLED_TEXT_FONT_KEY));
		exportOptions.put(STYLED_TEXT_FONT_COLOR_KEY, getStyle(STYLED_TEXT_FONT_COLOR_KEY));
		exportOptions.put(GRID_FONT_KEY, getStyle(GRID_FONT_KEY));
		exportOptions.put(STYLED_GRID_COLOR_KEY, getStyle(STYLED_GRID_COLOR_KEY));
		exportOptions.put(STYLED_GRID_COLOR_KEY, getStyle(STYLED_GRID_COLOR_KEY));
		exportOptions.put(GRID_FONT_KEY, getStyle(GRID_FONT_KEY));
		
		exportOptions.put(FORMATTER_OPTION_KEY, SQLFormatOption.getInstance());
		exportOptions.put(SQL_SHORTCUT_KEY, getQuickCodeMap());
		return exportOptions;
	}
	
	/**
	 * Each cache is keyed by its input value, so equal font strings or equal RGB values share one
	 * SWT resource for as long as this cache exists. Fonts and colours are created on
	 * Display.getCurrent(), which is only non-null on the UI thread.
	 */
	private class StyleCache {
		protected Map<RGB, Color> colorCache = new HashMap<RGB, Color>();
		protected Map<String, Font> fontCache = new HashMap<String, Font>();
		protected Map<String, Integer> lineHeightCache = new HashMap<String, Integer>();
		public Font getFont(String fontString) {
			Font font = fontCache.get(fontString);
			if (font == null) {
				font = new Font(Display.getCurrent(), new FontData(fontString));
				fontCache.put(fontString, font);
			}
			return font;
		}
		/**
		 * Measures the line height once per font string with a GC on the first shell of the
		 * default display, so at least one shell must exist. The GC's previous font is restored
		 * before the GC is disposed. If "A" measures 9 by 15 pixels, 15 is cached and used as the
		 * row height.
		 */
		public Integer getLineHeight(String fontString) {
			Integer height = lineHeightCache.get(fontString);
			if (height == null) {
				Font font = getFont(fontString);
				Shell shell = Display.getDefault().getShells()[0]; // main window/shell
				GC gc = new GC(shell);
				Font tmpFont = gc.getFont();
				gc.setFont(font);
				height = Integer.valueOf(gc.textExtent("A").y);
				gc.setFont(tmpFont);
				gc.dispose();
				lineHeightCache.put(fontString, height);
			}
			return height;
		}
		/**
		 * RGB compares by its three components, so two RGB objects with the same values reuse one
		 * Color.
		 */
		public Color getColor(RGB rgb) {
			Color color = colorCache.get(rgb);
			if (color == null) {
				color = new Color(Display.getCurrent(), rgb);
				colorCache.put(rgb, color);
			}
			return color;
		}
	}
}
