/*
 * Keeps the application's option settings in one lazily created, shared instance backed by a
 * serialized OptionModel. The constructor first fills the static defaults from the theme fonts,
 * then reads the model from ".angelus/.OptionFile" under the workspace, falling back to an empty
 * model; store writes it back to the same file. getStyle reads the model's style map and
 * substitutes defaults for a fixed set of keys. Export gathers a chosen subset of settings into a
 * HashMap and writes it to a ".pref" file. Import reads such a map back, puts each entry into the
 * model, saves it and then fires property change events so open controls pick up the new values.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.zendarex.angelus.product.preferences.listener.ResourceStyleManager;
import org.zendarex.angelus.product.preferences.page.DataPreferencePage;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.sql.parser.sql.formatter.SQLFormatOption;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.util.PrefUtil;

public class OptionsInstance {

	/**
	 * The single instance, created on the first getInstance call; constructing it reads the option
	 * file, so that first call does file I/O.
	 */
	private static OptionsInstance self = null; 
	/**
	 * Set by loadOption and not null once construction ends: a missing or unreadable file leaves a
	 * new OptionModel in place.
	 */
	private OptionModel model = null;
	/**
	 * Created lazily by getResourceStyleManager; applyToControls reads the field directly and so
	 * depends on it having been created earlier.
	 */
	private ResourceStyleManager resourceStyleManager;
	
	/** The classes an imported preference file may hold: those of the values getPreferenceSetting stores. */
	public static final String PREFERENCE_FILE_CLASSES = "java.lang.*;java.util.*;org.eclipse.swt.graphics.RGB;org.zendarex.sql.parser.sql.formatter.SQLFormatOption;!*";
	public static final String KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED  = "KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED";
	public static final String KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE = "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE";
	public static final String KEY_COMMON_OPTION_STYLED_TEXT_FONT = "KEY_COMMON_OPTION_STYLED_TEXT_FONT";
	public static final String KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR = "KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR";

	public static final String KEY_COMMON_OPTION_GRID_FONT = "KEY_COMMON_OPTION_GRID_FONT";
	/**
	 * The map key is the string value "KEY_COMMON_OPTION_STYLED_GRID_COLOR", which differs from
	 * the constant's name; stored and exported data use that string.
	 */
	public static final String KEY_COMMON_OPTION_GRID_FONT_COLOR = "KEY_COMMON_OPTION_STYLED_GRID_COLOR";
	public static final String KEY_COMMON_OPTION_GRID_NULL_TEXT = "KEY_COMMON_OPTION_GRID_NULL_TEXT";
	public static final String KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE = "KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE";

	public static final String KEY_COMMON_OPTION_FTP_DIALOG_SERVER 		= "KEY_COMMON_OPTION_FTP_DIALOG_SERVER";
	public static final String KEY_COMMON_OPTION_FTP_DIALOG_PORT 		= "KEY_COMMON_OPTION_FTP_DIALOG_PORT";
	public static final String KEY_COMMON_OPTION_FTP_DIALOG_USER 		= "KEY_COMMON_OPTION_FTP_DIALOG_USER";
	public static final String KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD 	= "KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD";
	
	public static final String KEY_COMMON_SHOWSTATEMENT_REALIGN = "KEY_COMMON_SHOWSTATEMENT_REALIGN"; //Show 시 재 정렬

	public static final String KEY_WARNING_EXPLAIN_ACTIVE_LOG = "KEY_WARNING_EXPLAIN_ACTIVE_LOG";

	
	public static final boolean DEFAULT_FILE_DIALOG_SECTION_EXPANDED = true;

	/**
	 * Not final: init assigns 4 again, and getStyle returns it when no tab size is stored.
	 */
	public static int DEFAULT_TAB_SIZE = 4;

	/**
	 * These stay null until init runs; the font strings stay null if the theme has no matching
	 * font, and getStyle then returns null for those keys.
	 */
	public static String DEFAULT_TEXT_FONT_STRING = null;
	public static RGB DEFAULT_TEXT_FONT_COLOR = null;
	public static String DEFAULT_GRID_FONT_STRING = null;
	public static RGB DEFAULT_GRID_FONT_COLOR = null;
	public static String DEFAULT_GRID_NULL_TEXT = null;
	/**
	 * Read from DataPreferencePage when the class initializes; it is a numeric String, used both
	 * as getStyle's default and as the lower bound loadOption enforces.
	 */
	public static String DEFAULT_CATALOG_FETCH_CNT =  DataPreferencePage.fetchCntArr[0];
	public static boolean DEFAULT_SQLREALIGN = false;
	
	/*
	 * Preference export/import
	 */
    private static final String KEY_NEW_LINE_CHAR = "KEY_NEW_LINE_CHAR";
    private static final String KEY_ENCODING_TYPE = "KEY_ENCODING_TYPE"; 
    
	public static final String KEY_CSV_SAVE_DIALOG_SECTION_EXPANDED  = "KEY_CSV_SAVE_DIALOG_SECTION_EXPANDED";
    
	public static final String KEY_FILE_WRITE_CHARSET = "KEY_FILE_WRITE_CHARSET";   	//CharSet(Encoding)
	/**
	 * As with the grid colour, the stored key string is "KEY_FILE_SAVE_IS_BOM", not the constant's
	 * name.
	 */
	public static final String KEY_FILE_WRITE_BOM = "KEY_FILE_SAVE_IS_BOM";		 		//BOM 저장 여부
	public static final String KEY_FILE_READ_CHARSET = "KEY_FILE_READ_CHARSET";   		//readCharset
	public static final String KEY_FILE_WRITE_LINE_SEPA = "KEY_FILE_WRITE_LINE_SEPA"; 	//file 저장시 개행 문자 저장
	
	public static final String KEY_DATE_TIME_FORMAT = "KEY_DATE_TIME_FORMAT";
	
    public static final String KEY_CATALOG_FETCH_CNT = "KEY_CATALOG_FETCH_CNT";
	
	public static final String KEY_CSV_DELIMITER = "KEY_CSV_DELIMITER";			//CSV 구분자
	
	public static final String KEY_EXEC_SHORTCUT_OPT = "KEY_EXEC_SHORTCUT_OPT";		    //실행 단축키 설정 값 
	public static final String KEY_SQL_ASSISTANT_OPT = "KEY_SQL_ASSISTANT_OPT";	    		//SQL ASS  설정 값
	
	public static final String KEY_INCLUDE_HEADER_COPY = "KEY_INCLUDE_HEADER_COPY";		//header include copy option

	public static final String KEY_INPUT_TAB_PREFIX = "KEY_INPUT_TAB_PREFIX";
	
	public static final String KEY_FORMATTER_OPTION = "KEY_FORMATTER_OPTION";
	public static final String KEY_SQL_SHORTCUT = "KEY_SQL_SHORTCUT";
	
	
	/*
	 * 	UI Model init & property change
	 */
	
	private OptionsInstance(){
		// Defaults are set before the file is read, so getStyle has its fallbacks as soon as the
		// instance exists.
		init();
		loadOption();
	}
	
	/**
	 * Values come from the ThemeManager singleton; each font is kept as the string form of its
	 * first SWT FontData entry, and both colours default to black (0, 0, 0).
	 */
	private void init(){
		ThemeManager 	themeManager = ThemeManager.getInstance();
	    DEFAULT_TAB_SIZE 			= 4;
	    
	    Font font = themeManager.getDefaultThemeFont("BASE_INPUT_TEXT_FONT");
    	if (font != null ) DEFAULT_TEXT_FONT_STRING = font.getFontData()[0].toString();
	    DEFAULT_TEXT_FONT_COLOR 	= new RGB(0, 0, 0);
	    
	    Font gridfont = themeManager.getDefaultThemeFont("BASE_TEXT_FONT");
    	if (gridfont != null ) DEFAULT_GRID_FONT_STRING = gridfont.getFontData()[0].toString();
	    
	    DEFAULT_GRID_FONT_COLOR 	= new RGB(0, 0, 0);
	    DEFAULT_GRID_NULL_TEXT 		= "(null)";
	}
	
	
	/**
	 * Synchronized so that concurrent first calls build a single instance; every later call
	 * returns the same object.
	 */
	public static synchronized OptionsInstance getInstance() {
		if (self==null) 
			self = new OptionsInstance();
		
		return self;
	}
	
	public void putStyle(String key, Object style){
		model.putStyle(key, style);
	}
	
	/**
	 * A stored value wins; a key that is missing or mapped to null gets a default instead. For
	 * example, with no stored tab size, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE) returns
	 * 4, while a key with no default branch, such as KEY_FILE_WRITE_CHARSET, returns null.
	 */
	public Object getStyle(String key){

		Object adjustedValue = model.getStyle_option_hash_map().get(key);
	    
		if (adjustedValue==null){
			if(key.equals(KEY_COMMON_OPTION_FILE_DIALOG_SECTION_EXPANDED)) {
				adjustedValue = DEFAULT_FILE_DIALOG_SECTION_EXPANDED;
			}else if(key.equals(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE)) {
				adjustedValue = DEFAULT_TAB_SIZE;
			}else if(key.equals(KEY_COMMON_OPTION_STYLED_TEXT_FONT)) {
				adjustedValue = DEFAULT_TEXT_FONT_STRING;
			}else if(key.equals(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR)) {
				adjustedValue = DEFAULT_TEXT_FONT_COLOR;
			}else if(key.equals(KEY_COMMON_OPTION_GRID_FONT)) {
				adjustedValue = DEFAULT_GRID_FONT_STRING;
			}else if(key.equals(KEY_COMMON_OPTION_GRID_FONT_COLOR)) {
				adjustedValue = DEFAULT_GRID_FONT_COLOR;
			}else if(key.equals(KEY_COMMON_OPTION_GRID_NULL_TEXT)) {
				adjustedValue = DEFAULT_GRID_NULL_TEXT;
			}else if(key.endsWith(KEY_COMMON_SHOWSTATEMENT_REALIGN)) {
				adjustedValue = DEFAULT_SQLREALIGN;
			}else if(key.endsWith(KEY_CATALOG_FETCH_CNT)) {
				adjustedValue = DEFAULT_CATALOG_FETCH_CNT;
			} 
		}
		return adjustedValue;
	}
	
	/**
	 * Writes the whole current model to the option file; setPreferenceSetting calls it after an
	 * import.
	 */
	public void store() {
		
		storeOption();
	}
	
	
	private void loadOption() {
		
		// For example, on Windows the URL file part "/C:/ws/" becomes "C:/ws/", which is then
		// joined to ".angelus/.OptionFile" with no separator added, so the path has to end with a
		// slash.
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
	
		if(workspacePath == null) {
			workspacePath = "";
		}else{
			if(Hardware4Java.isWindows()) {
				if(workspacePath.startsWith("/")) {	
					workspacePath = workspacePath.substring(1);
				}
			}
		}
		
		File optFile = new File(workspacePath + ".angelus/" + ".OptionFile");

		try {
			// If the file is missing or the read throws, the catch prints the trace and model is
			// replaced below with a fresh OptionModel.
			model = (OptionModel)FileUtils.readObjectFromFile(optFile);
			
			if(model != null){
				
				// Migrates stored date formats: either old timestamp format (compared ignoring
				// case) is swapped in the map for its current form, so later readers see only the
				// new ones.
				String dateFormat = (String) model.getStyle_option_hash_map().get("KEY_DATE_TIME_FORMAT");
				
				if(dateFormat != null){
					
					if(dateFormat.equalsIgnoreCase(DateTimeUtil.db2TimestampFormatOLD)){
						dateFormat = DateTimeUtil.db2TimestampFormat;
						model.getStyle_option_hash_map().put("KEY_DATE_TIME_FORMAT", dateFormat);
					}else if(dateFormat.equalsIgnoreCase(DateTimeUtil.oraTimestampFormatOLD)){
						dateFormat = DateTimeUtil.oraTimestampFormat;
						model.getStyle_option_hash_map().put("KEY_DATE_TIME_FORMAT", dateFormat);
					}	
				}
				
				// Raises a stored fetch count below the default up to it; for instance, a stored
				// "50" with a default of "100" becomes "100". A missing or non-numeric value makes
				// Integer.valueOf throw, and the catch absorbs it while keeping the model already
				// read.
				String fetchcnt = (String) model.getStyle_option_hash_map().get("KEY_CATALOG_FETCH_CNT");
				if(Integer.valueOf(fetchcnt).intValue() < Integer.valueOf(DEFAULT_CATALOG_FETCH_CNT).intValue()){
					putStyle("KEY_CATALOG_FETCH_CNT", DEFAULT_CATALOG_FETCH_CNT);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		
		// Guarantees a model for every later call, whether the file was absent, unreadable or held
		// null.
		if(model == null) {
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

	public void setIncHeaderColCopy(boolean incHeaderColCopy) {
		
		// The manager receives the new value together with the previous one still held by the
		// model, so this call has to come before the model is updated; afterwards both arguments
		// would be equal.
		getResourceStyleManager().fireNatTableIncludeColumnHeader(incHeaderColCopy, model.isIncHeaderColCopy());
		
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

	public String getQuickSentence(int keyCode)
	{
		// The key code becomes its decimal string, so 115 becomes "115", and is then looked up
		// like a string shortcut.
		String shortCut = String.valueOf(keyCode);
		return getQuickSentence(shortCut);
	}
	
	public String getQuickSentence(String shortCut)
	{
		// Returns null when the model has no quick code map or the map has no entry for the
		// shortcut.
		String rtn = null;
		HashMap qCodeMap = model.getQuickCodeMap();
		if (qCodeMap != null)
		{
			rtn = (String)qCodeMap.get(shortCut);
		}
		return rtn;
	}
	
	public HashMap<String , String> getQuickCodeMap()
	{
		return model.getQuickCodeMap();
	}

	public HashMap<String, String> getDefaultSQLShortcut() {
		return model.getDefaultSQLShortcut();
	}
	
	public void putDoNotShowAgainTime(String key, long time){
		model.putDoNotShowAgainTime(key, time);
	}
	
	public Long getDoNotShowAgainTime(String key){
		return model.getDoNotShowAgainTime(key);
	}
	
	/**
	 * Builds the same path as loadOption; write failures are only printed, so callers are not told
	 * that the save failed.
	 */
	private void storeOption() {

		if(model != null){

			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
	
			if(workspacePath == null) {
				workspacePath = "";
			}else{
				if(Hardware4Java.isWindows()) {
					if(workspacePath.startsWith("/")) {	
						workspacePath = workspacePath.substring(1);
					}
				}
			}
			
			File optFile = new File(workspacePath + ".angelus/" + ".OptionFile");
	
			try {
	
				FileUtils.writeObjectToFile(optFile, model);
	
			} catch (Exception e) {
	
				e.printStackTrace();
	
			}
		}
	}

	/**
	 * Not synchronized; the first call creates the manager and later calls reuse it.
	 */
	public ResourceStyleManager getResourceStyleManager() {
		if(resourceStyleManager == null){
			resourceStyleManager = new ResourceStyleManager();	
		}
		return resourceStyleManager;
	}
	
	public void importPreferenceSetting() {
		
		// The dialog opens in the last folder that export recorded under "PreferencePath", or at
		// "/" when none is recorded.
		FileDialog fdialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
        fdialog.setText(NLS_Constants.LABEL_OPEN);
        String[] filterExt = { "*.pref" };
        fdialog.setFilterExtensions(filterExt);
        
        String defaultPath = PluginInstance.getInstance().getFilePath("PreferencePath");
        if(defaultPath != null){
        	fdialog.setFilterPath(defaultPath);
        }else{
        	fdialog.setFilterPath("/");
        }
        
        String filePath = fdialog.open();
        // A cancelled dialog returns null and an empty path is ignored, so in both cases nothing
        // is read.
        if ((filePath != null) && (filePath.length() > 0)) {
        	
        	Object obj = null;
        	File file = new File(filePath);
			try {
				// PREFERENCE_FILE_CLASSES is passed along to restrict which classes the read may
				// produce.
				obj = FileUtils.readObjectFromFile(file, PREFERENCE_FILE_CLASSES);
				
				// Content other than a HashMap is not applied, yet the completion message below is
				// still shown.
				if (obj != null && obj instanceof HashMap) {
					
					HashMap<String, Object> hashMap = (HashMap<String, Object>)obj;
                	setPreferenceSetting(hashMap);
				}
				
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_PREFERENCE_IMPORT_COMPLETE);
				
			} catch (IOException e) {
				// Read and class-resolution failures are shown in an error dialog and leave the
				// model unchanged, since setPreferenceSetting is not reached.
				MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_File_Reading, e);
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_File_Reading, e);
				e.printStackTrace();
			}
        }
        
	}
	
	/**
	 * Reads the same keys that getPreferenceSetting writes. Most values go into the model's style
	 * map; the background-run flag goes to the workbench preference store and is saved at once,
	 * the tab prefix and header-copy flag use their setters, and the formatter option and
	 * shortcuts have their own targets.
	 */
	private void setPreferenceSetting(HashMap<String, Object> hashMap) {

		putStyle(KEY_EXEC_SHORTCUT_OPT, hashMap.get(KEY_EXEC_SHORTCUT_OPT));
		putStyle(KEY_SQL_ASSISTANT_OPT, hashMap.get(KEY_SQL_ASSISTANT_OPT));
		
		
		IPreferenceStore  preferenceStore = WorkbenchPlugin.getDefault().getPreferenceStore();	
		// The value is cast and unboxed, so the map has to hold a Boolean under
		// "RUN_IN_BACKGROUND".
		preferenceStore.setValue("RUN_IN_BACKGROUND", ((Boolean)hashMap.get("RUN_IN_BACKGROUND")).booleanValue());
		PrefUtil.savePrefs();
		
		setInputTabPrefix((String)hashMap.get(KEY_INPUT_TAB_PREFIX));
		
		putStyle(KEY_DATE_TIME_FORMAT, hashMap.get(KEY_DATE_TIME_FORMAT));
		putStyle(KEY_CATALOG_FETCH_CNT, hashMap.get(KEY_CATALOG_FETCH_CNT));
		
		// Goes through setIncHeaderColCopy, which also creates the ResourceStyleManager that
		// applyToControls uses afterwards.
		setIncHeaderColCopy((Boolean)hashMap.get(KEY_INCLUDE_HEADER_COPY));
		
		putStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT, hashMap.get(KEY_COMMON_OPTION_GRID_NULL_TEXT));
		
		putStyle(KEY_FILE_WRITE_CHARSET, hashMap.get(KEY_FILE_WRITE_CHARSET));
		putStyle(KEY_FILE_WRITE_BOM, hashMap.get(KEY_FILE_WRITE_BOM));
		putStyle(KEY_FILE_WRITE_LINE_SEPA, hashMap.get(KEY_FILE_WRITE_LINE_SEPA));
		putStyle(KEY_FILE_READ_CHARSET, hashMap.get(KEY_FILE_READ_CHARSET));

		
		putStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE, hashMap.get(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE));
		putStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT, hashMap.get(KEY_COMMON_OPTION_STYLED_TEXT_FONT));
		putStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR, hashMap.get(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR));

		putStyle(KEY_COMMON_OPTION_GRID_FONT, hashMap.get(KEY_COMMON_OPTION_GRID_FONT));
		putStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR, hashMap.get(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		putStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR, hashMap.get(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		putStyle(KEY_COMMON_OPTION_GRID_FONT, hashMap.get(KEY_COMMON_OPTION_GRID_FONT));
		
		//SQL Formatter
		SQLFormatter.importInfo((SQLFormatOption)hashMap.get(KEY_FORMATTER_OPTION));
		
		//SQL Short cut
		HashMap<String , String> qCodeMap = getQuickCodeMap();
		// The map returned by getQuickCodeMap is emptied and then refilled, so shortcuts absent
		// from the imported file are dropped rather than kept.
		qCodeMap.clear();
		qCodeMap.putAll((HashMap)hashMap.get(KEY_SQL_SHORTCUT));

		// Saves first, then pushes the values to the controls.
		store();
		applyToControls();
	}
	
	/**
	 * PropertyChangeEvent를 강제로 발생시켜서 적용되는 항목
	 */
	private void applyToControls(){
		
		// Each event carries a null old value and the current getStyle result as the new one, so a
		// key missing from the import still sends its default; fireNatTableStyle follows the seven
		// events.
		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_GRID_NULL_TEXT, null, getStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT)));
		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_DATE_TIME_FORMAT, null, getStyle(KEY_DATE_TIME_FORMAT)));

		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_STYLED_TEXT_FONT, null, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT)));
		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR, null, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR)));
		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE, null, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE)));
		
		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_GRID_FONT, null, getStyle(KEY_COMMON_OPTION_GRID_FONT)));
		resourceStyleManager.propertyChange(new PropertyChangeEvent(this, KEY_COMMON_OPTION_GRID_FONT_COLOR, null, getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR)));
		
		resourceStyleManager.fireNatTableStyle();
	}
	
	public void exportPreferenceSetting() {
		
		// Settings are collected before the dialog opens, so they reflect the state at the moment
		// export starts.
		HashMap<String, Object> prefSettingMap = getPreferenceSetting();
		
		FileDialog fdialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
        fdialog.setText(NLS_Constants.LABEL_SAVE);
        fdialog.setFileName("PreferenceSetting");
        String[] filterExt = { "*.pref" };
        fdialog.setFilterExtensions(filterExt);
        
        String defaultPath = PluginInstance.getInstance().getFilePath("PreferencePath");
        if(defaultPath != null){
        	fdialog.setFilterPath(defaultPath);
        }else{
        	fdialog.setFilterPath("/");
        }
        
        String filePath = fdialog.open();
        // Null means the dialog was cancelled.
        if ( filePath !=  null ) {
        	
        	File file = new File(filePath);
        	// An existing file is overwritten only after the user confirms; declining returns
        	// without writing.
        	if(file.exists()){
        		if( MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Duplicate_file_Overwrite) ){
        			//NOP
        		}else{
        			return;
        		}
        	}
        	try {
        		
        		FileUtils.writeObjectToFile(file, prefSettingMap);
        		// Only a successful write records the file's folder as "PreferencePath", which
        		// both dialogs use as their starting folder.
        		PluginInstance.getInstance().putFilePath("PreferencePath", file.getParent());
        		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Completed_Saved);
        	} catch (IOException e) {
        		MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e);
        		e.printStackTrace();
        	}
        }
	}
	
	private HashMap<String, Object> getPreferenceSetting() {
		
		// Values come from getStyle, so keys with no stored value export their defaults, or null
		// where getStyle has no default.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		hashMap.put(KEY_EXEC_SHORTCUT_OPT, getStyle(KEY_EXEC_SHORTCUT_OPT));
		hashMap.put(KEY_SQL_ASSISTANT_OPT, getStyle(KEY_SQL_ASSISTANT_OPT));
		IPreferenceStore  preferenceStore = WorkbenchPlugin.getDefault().getPreferenceStore();	
		hashMap.put("RUN_IN_BACKGROUND", preferenceStore.getBoolean("RUN_IN_BACKGROUND"));
		
		hashMap.put(KEY_INPUT_TAB_PREFIX, getInputTabPrefix());
		
		hashMap.put(KEY_DATE_TIME_FORMAT, getStyle(KEY_DATE_TIME_FORMAT));
		hashMap.put(KEY_CATALOG_FETCH_CNT, getStyle(KEY_CATALOG_FETCH_CNT));
		
		hashMap.put(KEY_INCLUDE_HEADER_COPY, isIncHeaderColCopy());
		
		hashMap.put(KEY_COMMON_OPTION_GRID_NULL_TEXT, getStyle(KEY_COMMON_OPTION_GRID_NULL_TEXT));
		
		hashMap.put(KEY_FILE_WRITE_CHARSET, getStyle(KEY_FILE_WRITE_CHARSET));
		hashMap.put(KEY_FILE_WRITE_BOM, getStyle(KEY_FILE_WRITE_BOM));
		hashMap.put(KEY_FILE_WRITE_LINE_SEPA, getStyle(KEY_FILE_WRITE_LINE_SEPA));
		hashMap.put(KEY_FILE_READ_CHARSET, getStyle(KEY_FILE_READ_CHARSET));
		
		hashMap.put(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE));
		hashMap.put(KEY_COMMON_OPTION_STYLED_TEXT_FONT, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT));
		hashMap.put(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR, getStyle(KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR));

		hashMap.put(KEY_COMMON_OPTION_GRID_FONT, getStyle(KEY_COMMON_OPTION_GRID_FONT));
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT_COLOR, getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT_COLOR, getStyle(KEY_COMMON_OPTION_GRID_FONT_COLOR));
		hashMap.put(KEY_COMMON_OPTION_GRID_FONT, getStyle(KEY_COMMON_OPTION_GRID_FONT));
		
		//SQL Formatter
		hashMap.put(KEY_FORMATTER_OPTION, SQLFormatOption.getInstance());
		
		//SQL Short cut
		hashMap.put(KEY_SQL_SHORTCUT, getQuickCodeMap());
		
		// The formatter entry is the SQLFormatOption singleton and the shortcut entry is the map
		// returned by getQuickCodeMap, each as it stands when the file is written.
		return hashMap;
	}
}
