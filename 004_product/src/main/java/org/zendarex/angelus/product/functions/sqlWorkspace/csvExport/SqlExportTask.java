/*
 * Writes the results of a SQL run to a comma-separated text file on a background thread, showing
 * workbench progress and then an error or completion dialog. The path variant writes in the
 * charset chosen in the options and can add a byte order mark; the File variant uses FileWriter's
 * default encoding. Both write the SQL text first, then one section per result, pairing each
 * result with the title at the same position. A failure is kept in the error field and reported
 * only after the writer has been closed. Excel is launched on the file only when
 * setOpenInExcel(true) was called and the export succeeded.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.csvExport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.misc.MSOfficeExcel;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Class SqlExportTask.
 */
public class SqlExportTask implements Runnable {
	
	/** The file. */
	private File file = null;
	
	/** The sql. */
	private String sql = null;
	
	/** The titles. */
	private List titles = null;
	
	/** The results. */
	private List results = null;
	
	/** The error. */
	private Exception error = null;
	
	/** The shell. */
	private Shell shell = null;
	
	/** The quote. */
	private String quote = null;
	
	/** The open in excel. */
	private boolean openInExcel = false;
	
	/** The file path. */
	private String filePath = null;
	
	/**
	 * Instantiates a new sql export task.
	 * 
	 * @param file the file
	 * @param sql the sql
	 * @param titles the titles
	 * @param results the results
	 * @param quote the quote
	 */
	public SqlExportTask(File file, String sql, List titles, List results, String quote) {
		this.file = file;
		// Windows line breaks in the SQL become plain LF, so the quoted SQL header holds LF breaks
		// while the file's own lines end in CRLF.
		this.sql = sql.replaceAll("\r\n", "\n");
		this.titles = titles;
		this.results = results;
		this.quote = quote;
	}
	
	/**
	 * Instantiates a new sql export task.
	 * 
	 * @param filePath the file path
	 * @param sql the sql
	 * @param titles the titles
	 * @param results the results
	 * @param quote the quote
	 */
	public SqlExportTask(String filePath, String sql, List titles, List results, String quote) {
		this.filePath = filePath;
		this.sql = sql.replaceAll("\r\n", "\n");
		this.titles = titles;
		this.results = results;
		this.quote = quote;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// A non-empty path chooses the charset-aware writer; otherwise the File given to the other
		// constructor is used.
		if (this.filePath != null && this.filePath.length() > 0) {
			writeFileWithCharset();
			return;
		}
		
		FileWriter writer = null;
		try {
			WorkbenchManager.getInstance().startProgress(this, Messages2.exportProgressMessage + "...");
			
			writer = new FileWriter(this.file);
			// The SQL is always wrapped in double quotes, whatever quote string was configured.
			writer.write("SQL :\r\n" + "\"" + this.sql + "\"" + "\r\n\r\n");
			
			Iterator i = results.iterator();
			Iterator j = titles.iterator();
			while (i.hasNext()) {
				// Titles are consumed in step with results, so titles must have at least as many
				// entries as results; a shorter list throws NoSuchElementException, which is
				// caught below and reported as a failed export.
				String title = (String) j.next();
				Object obj = i.next();
				
				// HashMap
				if (obj instanceof HashMap) {
					HashMap map = (HashMap) obj;
					// A query result map carries its header names under COLUMNS and its rows, each
					// an ArrayList of cell values, under ITEMS.
					List columns = (List) map.get("COLUMNS");
					StringBuffer sb = new StringBuffer();
					sb.append(title + " :" + "\r\n");
					for (int k = 0; k < columns.size(); k++) {
						sb.append("\"" + columns.get(k) + "\"" + ",");
					}
					// Every cell is appended with a trailing comma, and the last character is cut
					// off here; with no columns, the line break after the title is cut instead.
					writer.write(sb.substring(0, sb.length() - 1) + "\r\n");
					
					List items = (List) map.get("ITEMS");
					for (int m = 0; m < items.size(); m++) {
						ArrayList items2 = (ArrayList) items.get(m);
						StringBuffer sb2 = new StringBuffer();
						for (int n = 0; n < items2.size(); n++) {
							String tempStr = null;
							
							// A null cell is written as the quoted text (null), so it can be told
							// apart from an empty string.
							if (items2.get(n) == null) {
								sb2.append(this.quote + "(null)".toString() + this.quote + ",");
								continue;
							}
							
							Object value = items2.get(n);
							// Numbers are left unquoted, with any commas from toString removed so
							// they cannot split the field.
							if (value instanceof Number) {
								String num = value.toString().replaceAll(",", "");
								sb2.append(num.toString() + ",");
							} else {
								if (value instanceof Clob) {
									tempStr = StringUtils.getStringFromClob((Clob) value);
								} else if (value instanceof byte[]) {
									tempStr = BytesUtils.bytesToHexa((byte[]) value);
								} else if (value instanceof Timestamp) {
									tempStr = DateTimeUtil.getDB2Timestamp((Timestamp) value);
								} else {
									tempStr = value.toString();
								}
								sb2.append(this.quote + tempStr.replace(this.quote, this.quote + this.quote) + this.quote + ",");
							}
						}
						// A row with no cells leaves sb2 empty, so substring(0, -1) throws and the
						// whole export is reported as failed.
						writer.write(sb2.substring(0, sb2.length() - 1) + "\r\n");
					}
					writer.write("\r\n");
				}
				
				// String
				if (obj instanceof String) {
					String updateCount = (String) obj;
					StringBuffer sb = new StringBuffer();
					sb.append(title + " :" + "\r\n");
					sb.append(updateCount);
					
					writer.write(sb.toString() + "\r\n\r\n");
				}
			}
			// The parent directory is stored only after the whole file has been written, so a
			// failed export does not change it.
			WorkbenchManager.getInstance().putFilePath("RunnerFilePath", this.file.getParent());
		} catch (Exception e) {
			e.printStackTrace();
			this.error = e;
		} finally {
			try {
				// Progress is ended and the writer closed before any dialog, so the file is
				// flushed even when the export failed.
				WorkbenchManager.getInstance().doneProgress(this);
				if (writer != null) {
					writer.close();
				}
				if (this.error != null) {
					// The error dialog is queued on the display thread without waiting for it.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						
						public void run() {
							MessageDialog.openError(SqlExportTask.this.shell, Messages2.errorTitle, Messages2.exportFailedMessage, error);
						}
					});
				} else {
					// syncExec blocks this thread until the completion dialog has been run, so
					// Excel is started only after the dialog code has run.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						
						public void run() {
							MessageDialog.openInformation(SqlExportTask.this.shell, Messages2.informationTitle, Messages2.exportCompletedMessage);
						}
					});
					
					if (openInExcel) {
						if (MSOfficeExcel.isInstalled()) {
							try {
								MSOfficeExcel.execute(this.file.getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Write file with charset.
	 */
	private void writeFileWithCharset() {
		Writer writer = null;
		try {
			WorkbenchManager.getInstance().startProgress(this, Messages2.exportProgressMessage + "...");
			
			OptionManager optionManager = OptionManager.getInstance();
			String writeCharsetName = (String) optionManager.getOption("KEY_FILE_WRITE_CHARSET"); //$NON-NLS-1$
			Boolean isBom = (Boolean) optionManager.getOption("KEY_FILE_SAVE_IS_BOM");
			// The platform default is kept only when no charset option is set; a set name is
			// looked up through TextEncodings.toCharset.
			Charset writeCharset = Charset.defaultCharset();
			if (writeCharsetName != null) {
				writeCharset = TextEncodings.toCharset(writeCharsetName);
			}
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.filePath), writeCharset));
			
			// The byte order mark is written as a character, so the chosen charset encodes it, and
			// only when the option is explicitly true.
			if (isBom != null) {
				if (isBom.booleanValue()) {
					writer.write(TextEncodings.byteOrderMark);
				}
			}
			writer.write("SQL :\r\n" + "\"" + this.sql + "\"" + "\r\n\r\n");
			
			Iterator i = results.iterator();
			Iterator j = titles.iterator();
			while (i.hasNext()) {
				String title = (String) j.next();
				Object obj = i.next();
				
				// HashMap
				if (obj instanceof HashMap) {
					HashMap map = (HashMap) obj;
					List columns = (List) map.get("COLUMNS");
					StringBuffer sb = new StringBuffer();
					// This branch puts a space after the colon in section titles, unlike the File
					// variant.
					sb.append(title + " : " + "\r\n");
					for (int k = 0; k < columns.size(); k++) {
						sb.append("\"" + columns.get(k) + "\"" + ",");
					}
					writer.write(sb.substring(0, sb.length() - 1) + "\r\n");
					
					List items = (List) map.get("ITEMS");
					for (int m = 0; m < items.size(); m++) {
						ArrayList items2 = (ArrayList) items.get(m);
						StringBuffer sb2 = new StringBuffer();
						for (int n = 0; n < items2.size(); n++) {
							String tempStr = null;
							
							if (items2.get(n) == null) {
								sb2.append(this.quote + "(null)".toString() + this.quote + ",");
								continue;
							}
							
							Object value = items2.get(n);
							if (value instanceof Number) {
								String num = value.toString().replaceAll(",", "");
								sb2.append(num.toString() + ",");
							} else {
								if (value instanceof Clob) {
									tempStr = StringUtils.getStringFromClob((Clob) value);
								} else if (value instanceof byte[]) {
									tempStr = BytesUtils.bytesToHexa((byte[]) value);
								} else if (value instanceof Timestamp) {
									tempStr = DateTimeUtil.getDB2Timestamp((Timestamp) value);
								} else {
									tempStr = value.toString();
								}
								sb2.append(this.quote + tempStr.replace(this.quote, this.quote + this.quote) + this.quote + ",");
							}
						}
						writer.write(sb2.substring(0, sb2.length() - 1) + "\r\n");
					}
					writer.write("\r\n");
				}
				
				// String
				if (obj instanceof String) {
					String updateCount = (String) obj;
					StringBuffer sb = new StringBuffer();
					sb.append(title + " : " + "\r\n");
					sb.append(updateCount);
					
					writer.write(sb.toString() + "\r\n\r\n");
				}
			}
			// The stored directory is the path up to its last backslash, for example C:\out for
			// C:\out\result.csv.
			WorkbenchManager.getInstance().putFilePath("RunnerFilePath", this.filePath.substring(0, this.filePath.lastIndexOf("\\")));
		} catch (Exception e) {
			e.printStackTrace();
			this.error = e;
		} finally {
			try {
				WorkbenchManager.getInstance().doneProgress(this);
				if (writer != null) {
					writer.close();
				}
				if (this.error != null) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						
						public void run() {
							MessageDialog.openError(SqlExportTask.this.shell, Messages2.errorTitle, Messages2.exportFailedMessage, error);
						}
					});
				} else {
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						
						public void run() {
							MessageDialog.openInformation(SqlExportTask.this.shell, Messages2.informationTitle, Messages2.exportCompletedMessage);
						}
					});
					
					if (openInExcel) {
						if (MSOfficeExcel.isInstalled()) {
							try {
								MSOfficeExcel.execute(new File(this.filePath).getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (IOException e) {
				// Only IOException is caught here, while the File variant catches any Exception at
				// this point.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the open in excel.
	 * 
	 * @param openInExcel the new open in excel
	 */
	public void setOpenInExcel(boolean openInExcel) {
		this.openInExcel = openInExcel;
	}
	
	/**
	 * Sets the shell.
	 * 
	 * @param shell the new shell
	 */
	public void setShell(Shell shell) {
		this.shell = shell;
	}
}
