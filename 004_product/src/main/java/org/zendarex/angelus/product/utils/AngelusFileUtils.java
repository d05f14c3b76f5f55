/*
 * Opens SWT file dialogs for choosing files to read, and reads a chosen text file into a
 * FileInformation. The three public selectors differ only in the key under which PluginInstance
 * remembers the last folder, so each kind of file reopens where the user last chose one. All
 * dialogs share one remembered filter index in OptionsInstance. readTextFile takes its charset
 * from the options, falls back to the platform default, and records the file's folder under the
 * text-file key.
 */
package org.zendarex.angelus.product.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.CharsetDetector;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.develop.framework.file.FileInformation;
import org.zendarex.develop.framework.util.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class AngelusFileUtils {

	/*
	 * 트레이스 파일 선택 메소드 Multi Path Return
	 */
	public static List<String> selectTraceFiles(Shell shell, String fileExtension[], int style) {
		return selectOpenFiles(shell, fileExtension, style, "TraceFilePath");
	}

	/*
	 * 텍스트 파일 선택
	 */
	public static List<String> selectTextFiles(Shell shell, String[] fileExtension, int style) {
		return selectOpenFiles(shell, fileExtension, style, "TextFilePath");
	}

	/*
	 * Explain Save File 선택
	 */
	public static List<String> selectExplainFiles(Shell shell, String[] fileExtension, int style) {
		return selectOpenFiles(shell, fileExtension, style, "ExplainSaveFilePath");
	}
	
	/**
	 * Returns null rather than an empty list when nothing is chosen, so callers must check. Each
	 * path is the dialog folder joined to a file name, and the list is sorted as strings: choosing
	 * b.sql and a.sql in folder d returns [d/a.sql, d/b.sql].
	 */
	private static List<String> selectOpenFiles(Shell shell, String[] fileExtension, int style, String pathKey) {
		List<String> rtn = null;
		
		// A null filter list is replaced by four defaults, and the saved filter index below is
		// checked against whichever list is in use.
		if ( fileExtension == null ) {
			fileExtension = new String[] { "*.sql", "*.txt", "*.ddl", "*.*" };
		}

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String defaultPath = PluginInstance.getInstance().getFilePath(pathKey);
		
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN | style);
		fileDialog.setFilterExtensions(fileExtension); 
		
		if ( defaultPath != null ) {
			fileDialog.setFilterPath(defaultPath);
		}

		optionsInstance = OptionsInstance.getInstance();
		// The stored index is applied only when it is an Integer inside the current filter list.
		// For example, index 3 saved from the four defaults is ignored by a dialog that has two
		// filters.
		Object fileTypeIndex = optionsInstance.getStyle("KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE");
		if ( fileTypeIndex instanceof Integer ) {
			int index = (int)(Integer)fileTypeIndex;
			if ( index >= 0 && index < fileExtension.length ) {
				fileDialog.setFilterIndex(index);
			}
		}
		
		fileDialog.open();

		String selected[] = null;
		
		// The names are bare file names relative to getFilterPath, which is why each one is joined
		// to that folder below. An empty array means nothing was chosen.
		selected = fileDialog.getFileNames();
		
		if ( selected.length > 0 ) {
			// The folder is remembered only when something was chosen, so cancelling keeps the
			// previous folder.
			PluginInstance.getInstance().putFilePath(pathKey, fileDialog.getFilterPath());
		}
		
		for (int i = 0; i < selected.length; i++) {
			if ( rtn == null ) {
				rtn = new ArrayList<String>();
			}
			
			rtn.add(fileDialog.getFilterPath() + File.separator + selected[i]);
		}
		
		if ( rtn != null ) Collections.sort(rtn);

		// The filter index is stored even when nothing was chosen, so the last filter shown
		// carries over to the next dialog of any kind.
		optionsInstance.putStyle("KEY_COMMON_OPTION_FILE_DIALOG_FILE_TYPE", fileDialog.getFilterIndex());

		return rtn;
	}

	/**
	 * Returns null for a null file. An option value of "auto" runs charset detection on the file,
	 * and any other name goes through FileOptionsInfo.getCharset. A missing option, or a null
	 * result from either route, means the JVM default charset. A read failure is printed and
	 * rethrown, and the remembered text folder is then left unchanged.
	 */
	public static FileInformation readTextFile(File file) throws FileNotFoundException, Exception {
		FileInformation rtn = null;
		
		if ( file != null ) { 
			Charset charset = null;
			OptionsInstance optionsInstance = OptionsInstance.getInstance();

			String csName = (String)optionsInstance.getStyle("KEY_FILE_READ_CHARSET");
			if (csName != null) {
				if ( csName.equals("auto") ) {
					charset = CharsetDetector.detectCharset(file.getAbsolutePath());
				} else {
					charset = FileOptionsInfo.getCharset(csName);
				}
			}

			if ( charset == null ) {
				charset = Charset.defaultCharset();
			}
			
			try {
				String text = FileUtils.readTextFromFile(file, charset);
				rtn = new FileInformation(file.getAbsolutePath(), file.getName(), text, charset);

				PluginInstance.getInstance().putFilePath("TextFilePath", file.getParent());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		return rtn;
	}
}
