/*
 * Opens SWT file dialogs and reads text files with a charset taken from the options. Each select
 * method passes a different key under which the WorkbenchManager stores the last folder, so each
 * kind of file reopens where it was last picked. The chosen filter index is saved in the options
 * after each dialog and restored before the next one.
 */
package org.zendarex.angelus.product.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.views.FileCharsetDetector;
import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.TextEncodings;
import org.zendarex.develop.framework.file.FileInformation;
import org.zendarex.develop.framework.util.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileDialogHelper {
	public FileDialogHelper() {
	}
	
	public static List<String> selectTraceFiles(Shell shell, String[] filterExtensions, int style) {
		return openFiles(shell, filterExtensions, style, "TraceFilePath");
	}
	
	
	
	public static List<String> selectTextFiles(Shell shell, String[] filterExtensions, int style) {
		return openFiles(shell, filterExtensions, style, "TextFilePath");
	}
	
	
	
	public static List<String> selectExplainFiles(Shell shell, String[] filterExtensions, int style) {
		return openFiles(shell, filterExtensions, style, "ExplainSaveFilePath");
	}
	
	
	
	
	
	
	
	/**
	 * Returns full paths, sorted, or null when the user picks no file.
	 */
	private static List<String> openFiles(Shell shell, String[] filterExtensions, int style, String filePathKey) {
		List<String> list = null;
		// A null filter list falls back to SQL, text, DDL and all-files filters.
		if (filterExtensions == null) filterExtensions = new String[] {"*.sql","*.txt","*.ddl","*.*"};
        OptionManager.getInstance();
        // 前回開いていたファイル
        String alreadyUsedFile = WorkbenchManager.getInstance().getFilePath(filePathKey);
        FileDialog dialog = new FileDialog(shell, SWT.OPEN | style);
        dialog.setFilterExtensions(filterExtensions);
        // Starts the dialog in the folder stored under this key, if one exists.
        if (alreadyUsedFile != null) dialog.setFilterPath(alreadyUsedFile);
        
        OptionManager optionManager = OptionManager.getInstance();
        // FILE_DIALOG_FILE_TYPEオプションが存在すればインデックスを設定する
        Object ob = optionManager.getOption("KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE");
        // The saved filter index is only used when it is an Integer within the current filter
        // array. For example, a saved 3 is ignored when only two filters are given.
        if (ob != null && (ob instanceof Integer)) {
            int filterIndex = ((Integer)ob).intValue();
            if (filterIndex >= 0 && filterIndex < filterExtensions.length) dialog.setFilterIndex(filterIndex);
        }
                
        dialog.open();
        FileInformation fileInfo = null;
        // An empty array means the dialog was cancelled, so the folder is not stored.
        String[] fileNames = dialog.getFileNames();
        if (fileNames.length > 0) {
            // 開いたFilePathを保持
            WorkbenchManager.getInstance().putFilePath(filePathKey, dialog.getFilterPath());
            for (int i=0; i < fileNames.length; i++) {
            	if (list == null) list = new ArrayList<String>();
            	// Paths are joined with a backslash separator.
            	list.add(dialog.getFilterPath() + "\\" + fileNames[i]);
            }
		}
        
		if (list != null) Collections.sort(list);
        
        // 開いた時に選択したフィルターの値を保持
        optionManager.setOption("KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE", Integer.valueOf(dialog.getFilterIndex()));
        return list;
	}
	
	
	
	
	
	/**
	 * FileUtils.readTextFromFile(File, Charset)のWrapperメソッド
	 * @param file
	 * @return
	 * @throws FileNotFoundException 
	 * @throws Exception 
	 */
	public static FileInformation readFileInformation(File file) throws FileNotFoundException, Exception {
	    FileInformation fileInformation = null;
	    // A null file returns null without reading anything.
	    if (file != null) {
            Charset charset = null;
            String charsetOption = (String)OptionManager.getInstance().getOption("KEY_FILE_READ_CHARSET");
            // The option "auto" detects the charset from the file. Any other value is converted
            // through TextEncodings.
            if (charsetOption != null) {
                // 自動判定
                if (charsetOption.equals("auto")) {
                    charset = FileCharsetDetector.detectCharset(file.getAbsolutePath());
                // オプション上のオプションを変換して文字セットを作成
                } else {
                    charset = TextEncodings.toCharset(charsetOption);
                }
            }
            // When there is no option or the conversion gives null, the platform default charset
            // is used.
            if (charset == null) charset = Charset.defaultCharset();
	        
	        try {
                String sqlScript = FileUtils.readTextFromFile(file, charset);
                fileInformation = new FileInformation(file.getAbsolutePath(), file.getName(), sqlScript, charset);
                // Remembers the folder under TextFilePath, so the next selectTextFiles call starts
                // there.
                WorkbenchManager.getInstance().putFilePath("TextFilePath", file.getParent());
            } catch (Exception e) {
                // The error is printed and then thrown again, so callers still see it.
                e.printStackTrace();
                throw e;
            }
	    }
	    return fileInformation;
	}
	
	
	
}
