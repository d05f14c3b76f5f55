/*
 * Base SWT composite for connection views that adds file saving and tab closing. saveTextToFile
 * and processRenameFileSave both read the line separator, charset and BOM flag from
 * OptionsInstance and normalize line breaks. They then hand off to saveFile, which writes the file
 * and stores its parent directory under a path key in PluginInstance, so the next save dialog
 * opens there. The inner menu listener closes tabs and calls the tabCloseAutoSave hook on each tab
 * before disposing it. Subclasses override that hook and processRename.
 */
package org.zendarex.angelus.product.common.views;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.angelus.ui.compare.plugin.utils.CTabFolderMenuListener;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;

abstract public class ConnectionViewSubComposite extends Composite implements IConnectionKey {

	public ConnectionViewSubComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Uses the shared "TextFilePath" key for the remembered save directory.
	 */
	protected String saveTextToFile(String text, String filePath, String fileName, String[] fileExtension) {
		return this.saveTextToFile(text,filePath,fileName,fileExtension,"TextFilePath");
	}

	/**
	 * Returns the path written to, or null when the dialog is cancelled or overwriting is
	 * declined. A given filePath is used directly, with no dialog or overwrite prompt. When
	 * saveFile fails it has already shown an error dialog, so the exception is only printed here
	 * and the path is still returned.
	 */
	protected String saveTextToFile(String text, String filePath, String fileName, String[] fileExtension, final String pathKey) {

		String selected = null;

		// 初期値は NEW FILE とする
		if (fileName == null) {
			fileName = "NEW FILE";
		} else {
			// 修正あり(画面では*付き)を除去
			if (fileName.startsWith("*")) {
				fileName = fileName.substring(1);
			}
		}

		// 改行設定
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String lineSepa = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
		String newLineChar = System.getProperty("line.separator");
		// Without a configured separator the platform's line.separator is kept; likewise a missing
		// charset name falls back to the JVM default charset.
		if (lineSepa != null) {
			newLineChar = FileOptionsInfo.getLineSeparator(lineSepa);
		}
		// 文字コード設定
		String csName = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		// BOM設定
		Boolean isBom  = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		// 文字セット
		Charset charset = Charset.defaultCharset();
		if (csName != null) {
			charset = FileOptionsInfo.getCharset(csName);
		}

		if (filePath == null || filePath.length() == 0) {
			// 保存ファイル選択ダイアログ
			FileDialog fileDialog = new FileDialog(this.getShell(),
					SWT.SAVE);
			fileDialog.setText(NLS_Constants.LABEL_SAVE);
			if (fileExtension == null) {
				fileExtension = new String[] { "*.txt",
						"*.*" };
			}
			fileDialog.setFilterExtensions(fileExtension);
			// The last directory saved under pathKey, or the root when none is stored yet.
			String defaultPath = PluginInstance.getInstance().getFilePath(pathKey);
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
			if (fileName != null) {
				// SWT labels escape & as && so it isn't taken as a mnemonic, and the escape is
				// undone for the file name.
				fileDialog.setFileName(fileName.replaceAll("&&", "&"));
			}
			selected = fileDialog.open();
			if (selected != null) {
				File file = new File(selected);
				if (file.exists()) {
					if (MessageDialog.openConfirm(this.getShell(),
							NLS_Constants.DIALOG_Confirm,
							NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
						// そのまま
					} else {
						return null;
					}
				}
			}

		} else {
			selected = filePath;
		}

		if (selected != null) {
			// The CR LF alternative comes first so it is replaced as one break; with LF
			// configured, "a CR LF b CR c" becomes "a LF b LF c".
			text = text.replaceAll("(\\r\\n|\\r|\\n)", newLineChar);
			try {
				// 保存
				saveFile(selected,charset,isBom,text,pathKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return selected;
	}

	/**
	 * Same as the five-argument form with the shared "TextFilePath" key.
	 */
	protected void saveFile(String filePath, Charset charset, Boolean isBom,
			String text) throws Exception {
		this.saveFile(filePath,charset,isBom,text, "TextFilePath");
	}

	/**
	 * Writes text with the given charset, treating a null isBom as false. The directory is stored
	 * under pathKey only after a successful write. On failure an error dialog is shown and the
	 * exception is rethrown to the caller.
	 */
	protected void saveFile(String filePath, Charset charset, Boolean isBom,
			String text, final String pathKey) throws Exception {

		File file = new File(filePath);
		FileOutputStream outputStream = null;
		OutputStreamWriter fWriter = null;
		try {
			outputStream = new FileOutputStream(file);
			fWriter = new OutputStreamWriter(outputStream, charset);
			if (isBom != null && isBom == true) {
				// The writer encodes U+FEFF in the target charset, so the mark's bytes follow that
				// charset, for example EF BB BF for UTF-8.
				fWriter.write("\ufeff");
			}
			fWriter.write(text);
			fWriter.close();
			PluginInstance.getInstance().putFilePath(pathKey,file.getParent());
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(),
					NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved,
					e);
			throw e;
		} finally {
			// A second close has no effect on an already closed stream; this path matters when the
			// write threw before the close in the try.
			try {
				if (fWriter != null) {
					fWriter.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
			}
		}

	}


	public void activedUpdate() {
	}

	@SuppressWarnings("unused")
	private String getLineDelimiter(StringBuffer text) {
		String lineDelimiter = null;
		if (text != null) {
			if (text.indexOf("\r\n") != -1) {
				lineDelimiter = "\r\n";
			} else if (text.indexOf("\n") != -1) {
				lineDelimiter = "\n";
			} else if (text.indexOf("\r") != -1) {
				lineDelimiter = "\r";
			}
		}
		return lineDelimiter;
	}

	public void tabCloseAutoSave(CTabItem item) {
		// オーバーライド用です。
	}

	public void processRename(CTabItem sourceItem) {
		// オーバーライド用です。
	}

	/**
	 * Saves text under a new name in the old file's directory, keeping the old extension, and
	 * leaves the old file as is. Paths are split on a backslash only, so a path without one
	 * returns null. It also returns null for a file name without an extension, a declined
	 * overwrite or a failed save. For example, old C:\w\a.sql with new name b.SQL gives
	 * C:\w\b.sql, while b.txt gives C:\w\b.txt.sql.
	 */
	protected String processRenameFileSave(String oldFileNamePath, String renameFileName, String text) {

		String newFileNamePath = null;

		if (oldFileNamePath == null || renameFileName == null) {
			return null;
		}
		int oldSplitIdx = oldFileNamePath.lastIndexOf("\\");
		if (oldSplitIdx == -1) {
			return null;
		}
		String oldFilePath = oldFileNamePath.substring(0,oldSplitIdx);
		String oldTmp = oldFileNamePath.substring(oldSplitIdx + 1);
		String oldFileName = null;
		String oldFileExts = null;
		int oldExtsIdx = oldTmp.lastIndexOf(".");
		if (oldExtsIdx == -1) {
			return null;
		}
		oldFileName = oldTmp.substring(0,oldExtsIdx);
		oldFileExts = oldTmp.substring(oldExtsIdx + 1);
		if (oldFilePath == null || oldFileName == null || oldFileExts == null) {
			return null;
		}

		int newExtsIdx = renameFileName.lastIndexOf(".");
		if (newExtsIdx != -1) {
			String newFileName = renameFileName.substring(0,newExtsIdx);
			String newFileExts = renameFileName.substring(newExtsIdx + 1);
			// A repeated matching extension, compared ignoring case, is dropped so it isn't
			// doubled.
			if (oldFileExts.equalsIgnoreCase(newFileExts)) {
				renameFileName = newFileName;
			}
		}

		newFileNamePath = oldFilePath + "\\" + renameFileName + "." + oldFileExts;

		// ファイル存在チェック
		File file = new File(newFileNamePath);
		if (file.exists()) {
			if (MessageDialog.openConfirm(this.getShell(),
					NLS_Constants.DIALOG_Confirm,
					NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
				// そのまま
			} else {
				return null;
			}
		}

		// 保存
		// 改行設定
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String lineSepa = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
		String newLineChar = System.getProperty("line.separator");
		if (lineSepa != null) {
			newLineChar = FileOptionsInfo.getLineSeparator(lineSepa);
		}
		// 文字コード設定
		String csName = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		// BOM設定
		Boolean isBom  = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		// 文字セット
		Charset charset = Charset.defaultCharset();
		if (csName != null) {
			charset = FileOptionsInfo.getCharset(csName);
		}
		text = text.replaceAll("(\\r\\n|\\r|\\n)", newLineChar);
		try {
			// 保存
			saveFile(newFileNamePath,charset,isBom,text);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// 戻り
		return newFileNamePath;

	}


	/**
	 * Handles the Close, Close Others and Close All menu entries by comparing the clicked item's
	 * text with the inherited labels. It acts on the inherited source tab folder.
	 */
	public class ViewerCTabFolderMenuListener extends CTabFolderMenuListener {
		public ViewerCTabFolderMenuListener() {
			super();
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			MenuItem menuItem = (MenuItem) e.getSource();
			String menuItemStr = menuItem.getText();

			CTabItem selectedItem = source.getSelection();
			if (selectedItem != null) {
				CTabItem[] items = source.getItems();
				// Clearing the selection means Close All spares no tab; for Close Others the
				// selected tab is the one kept.
				if (menuItemStr.equalsIgnoreCase(CLOSE_ALL)) {
					selectedItem = null;
				}
				// Close always asks for confirmation, because a selection exists on this path. The
				// other commands ask only when checkTabItem accepts the items and selection.
				if (!menuItemStr.equalsIgnoreCase(CLOSE) && this.checkTabItem(items,selectedItem)) {
					if (!MessageDialog.openConfirm(source.getShell(), "Confirm Close", NLS_Constants.MESSAGE_Confirm_Close)) {
						return;
					}
				} else if (menuItemStr.equalsIgnoreCase(CLOSE) && selectedItem != null) {
					if (!MessageDialog.openConfirm(source.getShell(), "Confirm Close", NLS_Constants.MESSAGE_Confirm_Close)) {
						return;
					}
				}

				if (!menuItemStr.equalsIgnoreCase(CLOSE)) {
					for (int i = 0; i < items.length; i++) {
						if (menuItemStr.equalsIgnoreCase(CLOSE_ALL) ||
								(menuItemStr.equalsIgnoreCase(CLOSE_OTHERS) && selectedItem != items[i])) {
							CTabItem item = items[i];
							// The autosave hook runs before dispose, while the tab and its
							// contents still exist.
							ConnectionViewSubComposite.this.tabCloseAutoSave(item);
							item.dispose();
						}
					}
				} else {
					ConnectionViewSubComposite.this.tabCloseAutoSave(selectedItem);
					selectedItem.dispose();
				}
			}
		}

	}

}
