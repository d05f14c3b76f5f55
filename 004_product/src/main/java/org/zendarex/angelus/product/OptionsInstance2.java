/*
 * Holds one shared set of user options for the product, kept in a serializable OptionModel that is
 * read from and written to ".angelus/.OptionFile" under the workspace location. Style values live
 * in a key/value map, and getStyle falls back to defaults computed from the theme when a key is
 * unset. Grid tables register through addXMNatTable and receive font, color and null-text changes
 * as PropertyChangeEvents. Settings can also be exported to and imported from a ".pref" file; an
 * import overwrites the model, saves it, then pushes the new values to the styled-text listener
 * and every registered grid.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.zendarex.angelus.product.preferences.listener.ResourceStyleManager;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.sql.parser.sql.formatter.SQLFormatOption;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.util.PrefUtil;

/**
 * option value instance for storing and loading value. internal use only
 */
public class OptionsInstance2 {
	/**
	 * Keys into the model's style map; each one read through getStyle falls back to a default
	 * below when no value was stored for it.
	 */
	public final static String KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED = "KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED";
	public final static String KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE = "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE";
	public final static String KEY_COMMON_OPTION_STYLED_TEXT_FONT = "KEY_COMMON_OPTION_STYLED_TEXT_FONT";
	public final static String KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR = "KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR";
	public final static String KEY_COMMON_OPTION_GRID_FONT = "KEY_COMMON_OPTION_GRID_FONT";
	public final static String KEY_COMMON_OPTION_GRID_FONT_COLOR = "KEY_COMMON_OPTION_STYLED_GRID_COLOR";
	public final static String KEY_COMMON_OPTION_GRID_NULL_TEXT = "KEY_COMMON_OPTION_GRID_NULL_TEXT";
	
	public final static String KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE = "KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE";
	
	public final static String KEY_COMMON_OPTION_FTP_DIALOG_SERVER = "KEY_COMMON_OPTION_FTP_DIALOG_SERVER";
	public final static String KEY_COMMON_OPTION_FTP_DIALOG_PORT = "KEY_COMMON_OPTION_FTP_DIALOG_PORT";
	public final static String KEY_COMMON_OPTION_FTP_DIALOG_USER = "KEY_COMMON_OPTION_FTP_DIALOG_USER";
	public final static String KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD = "KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD";
	
	public final static String KEY_COMMON_SHOWSTATEMENT_REALIGN = "KEY_COMMON_SHOWSTATEMENT_REALIGN";

	public final static String KEY_WARNING_EXPLAIN_ACTIVE_LOG = "KEY_WARNING_EXPLAIN_ACTIVE_LOG";
	
	
	/**
	 * Defaults returned by getStyle for unset keys. The non-final ones are reassigned by init()
	 * when the singleton is built, so their values before that differ from those after it.
	 */
	public final static boolean DEFAULT_FILE_DIALOG_SECTION_EXPANDED = true;
	public static int DEFAULT_TAB_SIZE = 4;
	public static String DEFAULT_TEXT_FONT_STRING = null;
	public static RGB DEFAULT_TEXT_FONT_COLOR = null;
	public static String DEFAULT_GRID_FONT_STRING = null;
	public static RGB DEFAULT_GRID_FONT_COLOR = null;
	public static String DEFAULT_GRID_NULL_TEXT = null;
	public static boolean DEFAULT_SQLREALIGN = false;

	// common setting 
	private final static String KEY_NEW_LINE_CHAR = "KEY_NEW_LINE_CHAR";
	private final static String KEY_ENCODING_TYPE = "KEY_ENCODING_TYPE";
	public final static String KEY_CSV_SAVE_DIALOG_SECTION_EXPANDED = "KEY_CSV_SAVE_DIALOG_SECTION_EXPANDED";
	
	// file setting
	final public static String KEY_FILE_WRITE_CHARSET = "KEY_FILE_WRITE_CHARSET";
	final public static String KEY_FILE_WRITE_BOM = "KEY_FILE_SAVE_IS_BOM";
	final public static String KEY_FILE_READ_CHARSET = "KEY_FILE_READ_CHARSET";
	final public static String KEY_FILE_WRITE_LINE_SEPA = "KEY_FILE_WRITE_LINE_SEPA";
	
	// view setting
	final public static String KEY_DATE_TIME_FORMAT = "KEY_DATE_TIME_FORMAT";
	final public static String KEY_CATALOG_FETCH_CNT = "KEY_CATALOG_FETCH_CNT";
	final public static String KEY_CSV_DELIMITER = "KEY_CSV_DELIMITER";
	final public static String KEY_EXEC_SHORTCUT_OPT = "KEY_EXEC_SHORTCUT_OPT";
	final public static String KEY_SQL_ASSISTANT_OPT = "KEY_SQL_ASSISTANT_OPT";
	final public static String KEY_INCLUDE_HEADER_COPY = "KEY_INCLUDE_HEADER_COPY";
	final public static String KEY_INPUT_TAB_PREFIX = "KEY_INPUT_TAB_PREFIX";
	
	// SQL Formatter Setting
	final public static String KEY_FORMATTER_OPTION = "KEY_FORMATTER_OPTION";
	
	// short cut
	final public static String KEY_SQL_SHORTCUT = "KEY_SQL_SHORTCUT";
	
	/**
	 * Created lazily by getStyledListener; code that reads this field directly must call that
	 * method first.
	 */
	private ResourceStyleManager styledListener;

	/**
	 * Static, but only assigned in the constructor, so it is null until getInstance() has run
	 * once.
	 */
	private static ResourceManager resourceMngr = null;
	
	/**
	 * Grids that get style and copy-option events; entries are dropped on dispose or pruned while
	 * an event is sent.
	 */
	private ArrayList<DSNatTable> xmNatTableList = new ArrayList<DSNatTable>();
	
	/**
	 * Order matters: init() must fill the defaults before any getStyle call, and loadOption() must
	 * set model, which every accessor dereferences without a null check.
	 */
	private OptionsInstance2() {
		init();
		loadOption();

		resourceMngr = new ResourceManager();
	}

	/**
	 * Derives the font defaults from the theme. Each font is stored as the string form of its
	 * first FontData, the same form ResourceManager later turns back into a Font. If the theme has
	 * no such font the default stays null, and callers that test with instanceof String then skip
	 * applying a font.
	 */
	private void init() {
		ThemeManager themeManager = ThemeManager.getInstance();
		DEFAULT_TAB_SIZE = 4;
		Font baseTextFont = themeManager.getDefaultThemeFont("BASE_INPUT_TEXT_FONT"); 
		if(baseTextFont!=null) {
			DEFAULT_TEXT_FONT_STRING = baseTextFont.getFontData()[0].toString();
		}
		DEFAULT_TEXT_FONT_COLOR = new RGB(0, 0, 0);

		Font baseGridFont = themeManager.getDefaultThemeFont("BASE_TEXT_FONT"); 
		if(baseGridFont!=null) {
			DEFAULT_GRID_FONT_STRING = baseGridFont.getFontData()[0].toString();
		}
		DEFAULT_GRID_FONT_COLOR = new RGB(0, 0, 0);
		DEFAULT_GRID_NULL_TEXT = "(null)";
	}

	static private OptionsInstance2 self = null;
	/**
	 * Lazy singleton; synchronized so that two threads calling at once cannot both run the
	 * constructor and read the option file twice.
	 */
	static public synchronized OptionsInstance2 getInstance() {
		if(self == null)
			self = new OptionsInstance2();
		return self;
	}
	
	// styling by every control
	public void putStyle(String key, Object value) {
		model.putStyle(key, value);
	}
	
	/**
	 * Returns the stored value, or for the known keys the matching default, otherwise null. For
	 * example, if KEY_DATE_TIME_FORMAT was never put, the result is null and fireXMNatTableStyle
	 * leaves the date format out of its event.
	 */
	public Object getStyle(String key) {
		Object result = model.getStyle_option_hash_map().get(key);
		
		if(result==null) {
			if(key.equals(KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED)) {
				result = DEFAULT_FILE_DIALOG_SECTION_EXPANDED;
			} else if(key.equals(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE)) {
				result = DEFAULT_TAB_SIZE;
			} else if(key.equals(KEY_COMMON_OPTION_STYLED_TEXT_FONT)) {
				result = DEFAULT_TEXT_FONT_STRING;
			} else if(key.equals(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR)) {
				result = DEFAULT_TEXT_FONT_COLOR;
			} else if(key.equals(KEY_COMMON_OPTION_GRID_FONT)) {
				result = DEFAULT_GRID_FONT_STRING;
			} else if(key.equals(KEY_COMMON_OPTION_GRID_FONT_COLOR)) {
				result = DEFAULT_GRID_FONT_COLOR;
			} else if(key.equals(KEY_COMMON_OPTION_GRID_NULL_TEXT)) {
				result = DEFAULT_GRID_NULL_TEXT;
			} else if(key.endsWith(KEY_COMMON_SHOWSTATEMENT_REALIGN)) {
				result = DEFAULT_SQLREALIGN;
			}
		}

		
		return result;
	}

	public void store() {
		storeOption();
	}
	
	
	private OptionModel model = null;
	
	/**
	 * Reads the serialized model from the workspace. A missing or unreadable file only prints the
	 * stack trace, and the null check below then starts from a fresh OptionModel, so model is
	 * never left null.
	 */
	private void loadOption() {

		// local(workspace)
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null) {
			workspacePath = "";
		} else {
			// On Windows the URL file part looks like "/C:/ws/"; dropping the leading slash gives
			// "C:/ws/", which File accepts, and the option file becomes
			// "C:/ws/.angelus/.OptionFile".
			if (Hardware4Java.isWindows()) {
				if (workspacePath.startsWith("/")) {
					workspacePath = workspacePath.substring(1);
				}
			}
		}
		// The workspace string is joined to ".angelus/" with no separator added here.
		File file = new File(workspacePath + ".angelus/" + ".OptionFile");
		try {
			model = (OptionModel) FileUtils.readObjectFromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(model==null) {
			model = new OptionModel();
		}
	}
	
	public boolean isShowSQLBrowser() {
		return model.isShowSQLBrowser();
	}

	public void setShowSQLBrowser(boolean isShowSQLBrowser) {
		model.setShowSQLBrowser(isShowSQLBrowser);
	}

	public boolean isIncHeaderColCopy() {
		return model.isIncHeaderColCopy();
	}

	/**
	 * The fire must run before the model is updated, because fireXMNatTableIncludeColumnHeader
	 * compares the new value with the model's current one and sends nothing when they are equal.
	 */
	public void setIncHeaderColCopy(boolean incHeaderColCopy) {
		fireXMNatTableIncludeColumnHeader(incHeaderColCopy);
		
		model.setIncHeaderColCopy(incHeaderColCopy);
	}
	
	public boolean isExplainResultSplit() {
		return model.isExplainResultSplit();
	}

	public void setExplainResultSplit(boolean isExplainResultSplit) {
		model.setExplainResultSplit(isExplainResultSplit);
	}

	public boolean isLinkWithConn() {
		return model.isLinkWithConn();
	}

	public void setLinkWithConn(boolean isLinkWithConn) {
		model.setLinkWithConn(isLinkWithConn);
	}

	public String getInputTabPrefix() {
		return model.getInputTabPrefix();
	}

	public void setInputTabPrefix(String inputTabPrefix) {
		model.setInputTabPrefix(inputTabPrefix);
	}
	
	/**
	 * Looks up the quick sentence by the decimal text of the key code, so 65 is looked up as "65".
	 */
	public String getQuickSentence(int keyCode) {
		String shortCut = String.valueOf(keyCode);
		return getQuickSentence(shortCut);
	}
	
	/**
	 * Returns null both when the model has no shortcut map and when the key is absent.
	 */
	public String getQuickSentence(String shortCut) {
		String rtn = null;
		
		HashMap<String, String> qCodeMap = model.getQuickCodeMap();
		if(qCodeMap!=null) {
			rtn = qCodeMap.get(shortCut);
		}
		return rtn;
	}
	
	public HashMap<String, String> getQuickCodeMap() {
		return model.getQuickCodeMap();
	}

	public HashMap<String, String> getDefaultSQLShortcut() {
		return model.getDefaultSQLShortcut();
	}

	
	public void putDoNotShowAgainTime(String key, long time) {
		model.putDoNotShowAgainTime(key, time);
	}
	
	public Long getDoNotShowAgainTime(String key) {
		return model.getDoNotShowAgainTime(key);
	}
	
	/**
	 * Writes the model to the same path that loadOption reads, with the same Windows slash
	 * handling. Write failures are printed and otherwise ignored, so callers get no sign that
	 * saving failed.
	 */
	private void storeOption() {
		if (model != null) {
			// local(workspace)
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			if (workspacePath == null) {
				workspacePath = "";
			} else {
				if (Hardware4Java.isWindows()) {
					if (workspacePath.startsWith("/")) {
						workspacePath = workspacePath.substring(1);
					}
				}
			}
			File file = new File(workspacePath + ".angelus/" + ".OptionFile");
			try {
				FileUtils.writeObjectToFile(file, model);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public ResourceStyleManager getStyledListener() {
		if(styledListener == null) {
			styledListener = new ResourceStyleManager();	
		}
		
		return styledListener;
	}
	
	/**
	 * Registers the grid and immediately applies the current grid font, a row height measured for
	 * that font, the foreground color and the null text. Values of an unexpected type, including
	 * null, are skipped by the instanceof checks. The dispose listener removes the grid from the
	 * list when its NatTable is disposed.
	 */
	public void addXMNatTable(final DSNatTable xmNatTable) {
		xmNatTableList.add(xmNatTable);
		
		Object fontValue = getStyle(KEY_COMMON_OPTION_GRID_FONT);
		if(fontValue instanceof String) {
			String key = (String)fontValue;
			Font font = resourceMngr.getFont(key);
			xmNatTable.setFont(font);

			int height = resourceMngr.getFontHeight(key);
			xmNatTable.setRowHeight(height);
		}

		Object fontColorValue = getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR);
		if(fontColorValue instanceof RGB) {
			RGB rgb = (RGB)fontColorValue;
			Color color = resourceMngr.getColor(rgb);
			xmNatTable.setForeground(color);
		}
		
		Object nullValue = getStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT);
		if(nullValue instanceof String) {
			String value = (String)nullValue;
			xmNatTable.setData("KEY_NULL_STRING", value);
		}

		
		// The listener is attached to the inner NatTable, so disposal of that widget is what
		// unregisters this wrapper.
		xmNatTable.getNatTable().addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				removeXMNatTable(xmNatTable);
			}
		});
	}
	
	public void removeXMNatTable(DSNatTable xmNatTable) {
		xmNatTableList.remove(xmNatTable);
	}
	
	/**
	 * Sends one event only when the value differs from the model's current value. While iterating,
	 * null or disposed grids are removed through the iterator, which avoids a
	 * ConcurrentModificationException.
	 */
	public void fireXMNatTableIncludeColumnHeader(boolean incHeaderColCopy) {
		boolean isTmp = model.isIncHeaderColCopy();
		if(isTmp!=incHeaderColCopy) {
			HashMap param = new HashMap();
			param.put("EVENT_CHANGE_COPY_OPTION", incHeaderColCopy);
			// The new value travels inside a map under "EVENT_CHANGE_COPY_OPTION", with
			// "FIRE_EVENT" as the property name and null as the old value.
			PropertyChangeEvent event = new PropertyChangeEvent(this, "FIRE_EVENT", null, param);

			Iterator<DSNatTable> iter = xmNatTableList.iterator();
			DSNatTable xmNatTable;
			while(iter.hasNext()) {
				xmNatTable = iter.next();
				if(xmNatTable!=null && !xmNatTable.isDisposed()) {
					xmNatTable.propertyChange(event);
				} else {
					iter.remove();
				}
			}
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void fireXMNatTableStyle() {
		if(xmNatTableList.size()>0) {
			HashMap param = new HashMap();
			Object fontValue = getStyle(KEY_COMMON_OPTION_GRID_FONT);
			if(fontValue instanceof String) {
				String key = (String)fontValue;
				param.put("EVENT_CHANGE_FONT", resourceMngr.getFont(key));
				// The height is measured from the same font key, so it matches the row height that
				// addXMNatTable sets for new grids.
				param.put("EVENT_CHANGE_FONT_HEIGHT", resourceMngr.getFontHeight(key));
			}
			
			Object fontColorValue = getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR);
			if(fontColorValue instanceof RGB) {
				RGB rgb = (RGB)fontColorValue;
				param.put("EVENT_CHANGE_FONT_COLOR", resourceMngr.getColor(rgb));
			}
			
			Object nullValue = getStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT);
			if(nullValue instanceof String) {
				String value = (String)nullValue;
				param.put("EVENT_CHANGE_NULL_VALUE", value);
			}
			
			Object dateTimeFormat = getStyle(KEY_DATE_TIME_FORMAT);
			if(dateTimeFormat instanceof String) {
				String value = (String)dateTimeFormat;
				param.put("EVENT_CHANGE_DATE_TIME_FORMAT", value);
			}


			PropertyChangeEvent event = new PropertyChangeEvent(this, "FIRE_EVENT", null, param);

			Iterator<DSNatTable> iter = xmNatTableList.iterator();
			DSNatTable xmNatTable;
			while(iter.hasNext()) {
				xmNatTable = iter.next();
				if(xmNatTable!=null && !xmNatTable.isDisposed()) {
					xmNatTable.propertyChange(event);
				} else {
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Lets the user pick a ".pref" file, reads it as a serialized object restricted to
	 * OptionsInstance.PREFERENCE_FILE_CLASSES, and applies it only when it is a HashMap.
	 * Cancelling the dialog or choosing an empty path does nothing. The completion message appears
	 * whenever reading throws no exception, even if the object was not a map.
	 */
	public void importPreferenceSetting() {
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
		dialog.setText(NLS_Constants.LABEL_OPEN);
		dialog.setFilterExtensions(new String[] { "*.pref" });

		// Starts in the folder remembered by exportPreferenceSetting, or "/" when none was saved.
		String defaultPath = PluginInstance.getInstance().getFilePath("PreferencePath");
		if (defaultPath != null) {
			dialog.setFilterPath(defaultPath);
		} else {
			dialog.setFilterPath("/");
		}
	
		String filePath = dialog.open();
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			
			try {
				Object obj = FileUtils.readObjectFromFile(file, OptionsInstance.PREFERENCE_FILE_CLASSES);
				
				if (obj != null && obj instanceof HashMap) {
					HashMap<String, Object> hashMap = (HashMap<String, Object>) obj;
					
					setPreferenceSetting(hashMap);
				}

				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_PREFERENCE_IMPORT_COMPLETE);
			} catch (IOException e) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_File_Reading, e);
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_File_Reading, e);
				e.printStackTrace();
			}
		}

	}

	@SuppressWarnings("unchecked")
	private void setPreferenceSetting(HashMap<String, Object> hashMap) {
		// 1.General
		// 1.1.Execute SQL Shortcut
		putStyle(KEY_EXEC_SHORTCUT_OPT, hashMap.get(KEY_EXEC_SHORTCUT_OPT));
		// 1.2.SQL Assistant
		putStyle(KEY_SQL_ASSISTANT_OPT, hashMap.get(KEY_SQL_ASSISTANT_OPT));
		// 1.3.Initialize Angelus Preference
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		// This value lives in the workbench preference store, not in the model, so it is saved
		// separately through PrefUtil.
		store.setValue("RUN_IN_BACKGROUND", ((Boolean) hashMap.get("RUN_IN_BACKGROUND")).booleanValue());
		PrefUtil.savePrefs();
		// 1.4 INPUT TAB PREFIX
		setInputTabPrefix((String) hashMap.get(KEY_INPUT_TAB_PREFIX));
		// 2.View
		// 2.1 DATE TIME FORMAT
		putStyle(KEY_DATE_TIME_FORMAT, hashMap.get(KEY_DATE_TIME_FORMAT));
		// 2.2 Catalog Fetch Count
		putStyle(KEY_CATALOG_FETCH_CNT, hashMap.get(KEY_CATALOG_FETCH_CNT));
		// 2.4 Include Header on Copy
		setIncHeaderColCopy(((Boolean)hashMap.get(KEY_INCLUDE_HEADER_COPY)).booleanValue());
		// 3 Empty value on Grid
		putStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT, hashMap.get(KEY_COMMON_OPTION_GRID_NULL_TEXT));
		// 5 ENCODING TYPE
		putStyle(KEY_FILE_WRITE_CHARSET, hashMap.get(KEY_FILE_WRITE_CHARSET));
		// 5 IS BOM
		putStyle(KEY_FILE_WRITE_BOM, hashMap.get(KEY_FILE_WRITE_BOM));
		// 5 LINE SEPARATOR
		putStyle(KEY_FILE_WRITE_LINE_SEPA, hashMap.get(KEY_FILE_WRITE_LINE_SEPA));
		// 5 ENCODING READ TYPE
		putStyle(KEY_FILE_READ_CHARSET, hashMap.get(KEY_FILE_READ_CHARSET));
		// 5 Styled text option 1
		putStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE, hashMap.get(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE));
		// 5 Styled text option 2
		putStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT, hashMap.get(KEY_COMMON_OPTION_STYLED_TEXT_FONT));
		// 5 Styled text option 3
		putStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR, hashMap.get(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR));
		// 5 Grid option 1
		putStyle(KEY_COMMON_OPTION_GRID_FONT, hashMap.get(KEY_COMMON_OPTION_GRID_FONT));
		// 5 Grid option 2
		putStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR, hashMap.get(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		// 5 Grid option 3
		putStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR, hashMap.get(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		// 5 Grid option 4
		putStyle(KEY_COMMON_OPTION_GRID_FONT, hashMap.get(KEY_COMMON_OPTION_GRID_FONT));
		// 6 SQL Formatter
		SQLFormatter.importInfo((SQLFormatOption) hashMap.get(KEY_FORMATTER_OPTION));
		// 7 Quick Shortcut
		HashMap<String, String> codeMap = getQuickCodeMap();
		// The map returned by getQuickCodeMap is cleared and refilled rather than replaced; a null
		// map from either side would throw here.
		codeMap.clear();
		codeMap.putAll((HashMap<String, String>) hashMap.get(KEY_SQL_SHORTCUT));
		// ETC
		store();
		applyToControls();
	}

	/**
	 * Pushes the current text, grid and format values to the styled-text listener as one event per
	 * key, with null as the old value, then refreshes all grids. getStyledListener is called first
	 * only to make sure the field is created before it is used directly.
	 */
	private void applyToControls() {
		getStyledListener();
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_GRID_NULL_TEXT, null, getStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT)));
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_DATE_TIME_FORMAT, null, getStyle(KEY_DATE_TIME_FORMAT)));
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_STYLED_TEXT_FONT, null, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT)));
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR, null, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR)));
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE, null, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE)));
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_GRID_FONT, null, getStyle(KEY_COMMON_OPTION_GRID_FONT)));
		styledListener.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_GRID_FONT_COLOR, null, getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR)));

		// fire GRID
		fireXMNatTableStyle();
	}

	/**
	 * Collects the settings before the dialog opens, asks before overwriting an existing file, and
	 * on success remembers the chosen file's folder as "PreferencePath" for the next import or
	 * export. A write failure shows an error and leaves the remembered path unchanged.
	 */
	public void exportPreferenceSetting() {
		HashMap<String, Object> prefSettingMap = getPreferenceSetting();
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		dialog.setText(NLS_Constants.LABEL_SAVE);
		dialog.setFileName("PreferenceSetting");
		dialog.setFilterExtensions(new String[] { "*.pref" });

		String defaultPath = PluginInstance.getInstance().getFilePath("PreferencePath");
		if (defaultPath != null) {
			dialog.setFilterPath(defaultPath);
		} else {
			dialog.setFilterPath("/");
		}

		String filePath = dialog.open();
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), 
								NLS_Constants.DIALOG_Confirm, 
								NLS_Constants.MESSAGE_Duplicate_file_Overwrite) == false) {
					return;
				}
			}
			try {
				FileUtils.writeObjectToFile(file, prefSettingMap);

				PluginInstance.getInstance().putFilePath("PreferencePath", file.getParent());
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_Completed_Saved);
			} catch (IOException e) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the map that setPreferenceSetting reads, using the same keys. Style values come
	 * through getStyle, so unset keys are exported as their defaults or null. The formatter option
	 * and the quick-shortcut map are placed in the map as the objects returned by their getters.
	 */
	private HashMap<String, Object> getPreferenceSetting() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// 1.General
		// 1.1.Execute SQL Shortcut
		hashMap.put(KEY_EXEC_SHORTCUT_OPT, getStyle(KEY_EXEC_SHORTCUT_OPT));
		// 1.2.SQL Assistant
		hashMap.put(KEY_SQL_ASSISTANT_OPT, getStyle(KEY_SQL_ASSISTANT_OPT));
		// 1.3.Initialize Angelus Preference
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		hashMap.put("RUN_IN_BACKGROUND", store.getBoolean("RUN_IN_BACKGROUND"));
		// 1.4 INPUT TAB PREFIX
		hashMap.put(KEY_INPUT_TAB_PREFIX, getInputTabPrefix());
		// 2.View
		// 2.1 DATE TIME FORMAT
		hashMap.put(KEY_DATE_TIME_FORMAT, getStyle(KEY_DATE_TIME_FORMAT));
		// 2.2 Catalog Fetch Count
		hashMap.put(KEY_CATALOG_FETCH_CNT, getStyle(KEY_CATALOG_FETCH_CNT));
		// 2.4 Include Header on Copy
		hashMap.put(KEY_INCLUDE_HEADER_COPY, isIncHeaderColCopy());
		// 3 NULL value on Grid
		hashMap.put(KEY_COMMON_OPTION_GRID_NULL_TEXT, getStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT));
		// 5 ENCODING TYPE
		hashMap.put(KEY_FILE_WRITE_CHARSET, getStyle(KEY_FILE_WRITE_CHARSET));
		// 5 IS BOM
		hashMap.put(KEY_FILE_WRITE_BOM, getStyle(KEY_FILE_WRITE_BOM));
		// 5 LINE SEPARATOR
		hashMap.put(KEY_FILE_WRITE_LINE_SEPA, getStyle(KEY_FILE_WRITE_LINE_SEPA));
		// 5 ENCODING READ TYPE
		hashMap.put(KEY_FILE_READ_CHARSET, getStyle(KEY_FILE_READ_CHARSET));
		// 5 Styled text option 1
		hashMap.put(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE));
		// 5 Styled text option 2
		hashMap.put(KEY_COMMON_OPTION_STYLED_TEXT_FONT, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT));
		// 5 Styled text option 3
		hashMap.put(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR));
		// 5 Grid option 1
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT, getStyle(KEY_COMMON_OPTION_GRID_FONT));
		// 5 Grid option 2
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT_COLOR, getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		// 5 Grid option 3
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT_COLOR, getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		// 5 Grid option 4
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT, getStyle(KEY_COMMON_OPTION_GRID_FONT));
		// 6 SQL Formatter
		hashMap.put(KEY_FORMATTER_OPTION, SQLFormatOption.getInstance());
		// 7 Quick Shortcut
		hashMap.put(KEY_SQL_SHORTCUT, getQuickCodeMap());

		return hashMap;
	}

	
	/**
	 * Manages colors and fonts;
	 */
	private class ResourceManager {
		protected Map<RGB, Color> colorMap = new HashMap<RGB, Color>();
		protected Map<String, Font> fontMap = new HashMap<String, Font>();
		protected Map<String, Integer> fontHeightMap = new HashMap<String, Integer>();

		/**
		 * The key is a FontData string such as the one produced in init(); the font is built on
		 * the current Display the first time it is asked for and reused after that.
		 */
		public Font getFont(String key) {
			Font font = fontMap.get(key);
			if (font == null) {
				font = new Font(Display.getCurrent(), new FontData(key));
				fontMap.put(key, font);
			}

			return font;
		}

		/**
		 * Measures the height of "A" in the given font on the first open shell and caches it per
		 * key. The GC's original font is restored before dispose, and the result is what
		 * addXMNatTable uses as the row height.
		 */
		public Integer getFontHeight(String key) {
			Integer size = fontHeightMap.get(key);
			if (size == null) {
				Font font = getFont(key);
				Drawable drawable = Display.getDefault().getShells()[0];
				GC gc = new GC(drawable);
				Font originFont = gc.getFont();
				gc.setFont(font);
				size = gc.textExtent("A").y;
				gc.setFont(originFont);
				gc.dispose();

				fontHeightMap.put(key, size);
			}

			return size;
		}

		/**
		 * Keyed by RGB value equality, so two equal RGB objects share one Color.
		 */
		public Color getColor(RGB rgb) {
			Color color = colorMap.get(rgb);
			if (color == null) {
				color = new Color(Display.getCurrent(), rgb);
				colorMap.put(rgb, color);
			}

			return color;
		}
	}
}
