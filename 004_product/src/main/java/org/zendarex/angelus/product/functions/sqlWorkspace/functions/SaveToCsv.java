/*
 * Writes SQL query results to a text file as comma-separated sections, running as a Runnable with
 * progress reporting and completion dialogs. The File constructor leads run to write in the
 * platform default encoding. The path-string constructor leads run to saveToCsvForCharset, which
 * uses the configured charset and an optional byte order mark. Both write the SQL text, then one
 * titled section per result entry: a map with COLUMNS and ITEMS becomes a header plus rows, and a
 * String is copied as is. setShell and setAutoRun only take effect if called before run.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.functions;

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

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.misc.MSOfficeExcel;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SaveToCsv implements Runnable
{
	/**
	 * Target used by the File constructor; the other constructor leaves it null and fills selected
	 * instead.
	 */
	private File file = null;
	private String sql = null;
	/**
	 * Titles paired by position with resultControlList; it needs at least as many entries, or
	 * subNameIterator.next() throws NoSuchElementException inside the writing loop.
	 */
	private List subNameList = null;
	/**
	 * Each entry is expected to be either a HashMap holding COLUMNS and ITEMS lists or a String;
	 * entries of any other type are skipped without output, not even their title.
	 */
	private List resultControlList = null;
	/**
	 * Set by the catch block of the writing code and read later by the error dialog runnable on
	 * the UI thread.
	 */
	private Exception exception = null;
	private Shell shell = null;
	/**
	 * Wrapped around each non-numeric cell as its quote mark, while fields are separated by commas
	 * whatever this holds.
	 */
	private String delimiter = null;
	private boolean isAutoRun = false;
	
	/**
	 * A non-empty value here is what routes run to the charset-aware writer.
	 */
	private String selected = null;
	
	public SaveToCsv(File pFile, String pSql, List pSubNameList,
			List pResultControlList, String pDelimiter)
	{
		file = pFile;
		// Windows line breaks in the SQL become plain \n; a null pSql throws NullPointerException
		// here.
		sql = pSql.replaceAll("\r\n", "\n");
		subNameList = pSubNameList;
		resultControlList = pResultControlList;
		delimiter = pDelimiter;
	}

	public SaveToCsv(String pFile, String pSql, List pSubNameList,
			List pResultControlList, String pDelimiter)
	{
		selected = pFile;
		
		sql = pSql.replaceAll("\r\n", "\n");
		subNameList = pSubNameList;
		resultControlList = pResultControlList;
		delimiter = pDelimiter;
	}
	
	public void run()
	{
		// An empty path string falls through to the File branch, which then needs file to be set.
		if(selected != null && selected.length() > 0){
			saveToCsvForCharset();
		}
		else {
		
		FileWriter fWriter = null;
		try
		{
			PluginInstance.getInstance().startProgress(
					this,
					NLS_Constants.PROGRESS_Now_File_Writing
							+ "...");
			// FileWriter encodes with the platform default charset; the options-driven charset is
			// only applied in saveToCsvForCharset.
			fWriter = new FileWriter(file);

			// The SQL is written inside double quotes no matter what delimiter holds.
			fWriter.write("SQL :\r\n\"" + sql + "\"" + "\r\n\r\n");

			Iterator iter = resultControlList.iterator();
			Iterator subNameIterator = subNameList.iterator();
			while (iter.hasNext())
			{
				String subTitle = (String) subNameIterator.next();
				Object resultControl = iter.next();

				if (resultControl instanceof HashMap)
				{
					HashMap tableInfo = (HashMap) resultControl;
					List columns = (List) tableInfo.get("COLUMNS");
					StringBuffer sb = new StringBuffer();
					sb.append(subTitle + " :" + "\r\n");
					for (int i = 0; i < columns.size(); i++)
					{
						// Column names are always wrapped in double quotes, not in delimiter.
						sb.append("\"" + columns.get(i) + "\"" + ",");
					}
					// Drops the trailing comma left by the loop, so "A","B", becomes "A","B".
					fWriter.write(sb.substring(0, sb.length() - 1) + "\r\n");

					List items = (List) tableInfo.get("ITEMS");
					for (int i = 0; i < items.size(); i++)
					{
						ArrayList item = (ArrayList) items.get(i);
						sb = new StringBuffer();
						for (int j = 0; j < item.size(); j++)
						{
							Object obj = null;
							if (item.get(j) == null)
							{
								// A SQL NULL is written as the quoted text (null), so it is not
								// confused with an empty string.
								obj = "(null)";
								sb.append(delimiter + obj.toString() + delimiter
										+ ",");
							} else
							{
								obj = item.get(j);
								if (obj instanceof java.lang.Number)
								{
									// Numbers stay unquoted, so any comma in their text is removed
									// to keep it from adding a field.
									obj = obj.toString().replaceAll(",", "");
									sb.append(obj.toString() + ",");
								} else
								{
									if (obj instanceof Clob)
									{
										obj = StringUtils
												.getStringFromClob((Clob) obj);
									} else if (obj instanceof byte[])
									{
										obj = BytesUtils
												.bytesToHexa((byte[]) obj);
									} else if (obj instanceof Timestamp)
									{
										obj = DateTimeUtil
												.getDB2Timestamp((Timestamp) obj);
									} else
									{
										obj = obj.toString();
									}
									// With delimiter " the value a"b is written as "a""b",
									// followed by the separating comma.
									sb.append(delimiter + escapeDelimiter(obj.toString())
											+ delimiter + ",");
								}
							}
						}
						// A row with no cells leaves sb empty, so substring(0, -1) throws and the
						// save ends in the error dialog.
						fWriter.write(sb.substring(0, sb.length() - 1) + "\r\n");
					}

					fWriter.write("\r\n");
				}

				if (resultControl instanceof String)
				{
					String plainText = (String) resultControl;

					StringBuffer sb = new StringBuffer();
					sb.append(subTitle + " :" + "\r\n");
					sb.append(plainText);

					fWriter.write(sb.toString() + "\r\n\r\n");
				}
			}

			// Remembers the target folder only when every section was written without an
			// exception.
			PluginInstance.getInstance().putFilePath("RunnerFilePath", file.getParent());
		} catch (Exception ee)
		{
			ee.printStackTrace();
			exception = ee;
		} finally
		{
			try
			{
				// The writer is closed before either dialog and before the spreadsheet launch, so
				// buffered output is on disk when the file is opened.
				PluginInstance.getInstance().doneProgress(this);
				if(fWriter != null) fWriter.close();
				if(exception != null)
				{
					// asyncExec does not wait, so this thread finishes while the error dialog is
					// still pending.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
						public void run()
						{
							MessageDialog.openError(shell, NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, exception);
						}
					});
				}
				else
				{
					// syncExec blocks until the runnable has finished on the UI thread, so the
					// spreadsheet launch below comes after it.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){
						public void run()
						{
							MessageDialog.openInformation(shell, NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Completed_file_Saved);
						}
					});
					
					if (isAutoRun)
					{
						if (MSOfficeExcel.isInstalled())
							try
							{
								MSOfficeExcel.execute(file.getAbsolutePath());
							} catch (Exception e)
							{
								e.printStackTrace();
							}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		}
	}
	private void saveToCsvForCharset()
	{
		Writer out = null;
		
		try
		{
			PluginInstance.getInstance().startProgress(this, NLS_Constants.PROGRESS_Now_File_Writing + "...");
			
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			// Both options are optional; without a charset name the platform default is kept, and
			// without a true flag no byte order mark is written.
			String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
			Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");

			Charset charset = Charset.defaultCharset();
			if(csName != null)
				charset = FileOptionsInfo.getCharset(csName);
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selected), charset));
			if(isBom != null && isBom)
				out.write("\ufeff");
			
			out.write("SQL :\r\n\"" + sql + "\"" + "\r\n\r\n");

			Iterator iter = resultControlList.iterator();
			Iterator subNameIterator = subNameList.iterator();
			while (iter.hasNext())
			{
				String subTitle = (String) subNameIterator.next();
				Object resultControl = iter.next();

				if (resultControl instanceof HashMap)
				{
					HashMap tableInfo = (HashMap) resultControl;
					List columns = (List) tableInfo.get("COLUMNS");
					StringBuffer sb = new StringBuffer();
					// Section titles here end in " : " with a space after the colon, unlike the "
					// :" used by run.
					sb.append(subTitle + " : " + "\r\n");
					for (int i = 0; i < columns.size(); i++)
					{
						sb.append("\"" + columns.get(i) + "\"" + ",");
					}
					out.write(sb.substring(0, sb.length() - 1) + "\r\n");

					List items = (List) tableInfo.get("ITEMS");
					for (int i = 0; i < items.size(); i++)
					{
						ArrayList item = (ArrayList) items.get(i);
						sb = new StringBuffer();
						for (int j = 0; j < item.size(); j++)
						{
							Object obj = null;
							if (item.get(j) == null)
							{
								obj = "(null)";
								sb.append(delimiter + obj.toString() + delimiter + ",");
							} else
							{
								obj = item.get(j);
								if (obj instanceof java.lang.Number)
								{
									obj = obj.toString().replaceAll(",", "");
									sb.append(obj.toString() + ",");
								} else
								{
									if (obj instanceof Clob)
									{
										obj = StringUtils
												.getStringFromClob((Clob) obj);
									} else if (obj instanceof byte[])
									{
										obj = BytesUtils
												.bytesToHexa((byte[]) obj);
									} else if (obj instanceof Timestamp)
									{
										obj = DateTimeUtil
												.getDB2Timestamp((Timestamp) obj);
									} else
									{
										obj = obj.toString();
									}
									// Same quoting and delimiter doubling as in run, so both
									// outputs match apart from encoding and title spacing.
									sb.append(delimiter + escapeDelimiter(obj.toString()) + delimiter + ",");
								}
							}
						}
						out.write(sb.substring(0, sb.length() - 1) + "\r\n");
					}

					out.write("\r\n");
				}

				if (resultControl instanceof String)
				{
					String plainText = (String) resultControl;

					StringBuffer sb = new StringBuffer();
					sb.append(subTitle + " : " + "\r\n");
					sb.append(plainText);

					out.write(sb.toString() + "\r\n\r\n");
				}
			}

			// The directory is derived from the path string because no File object exists on this
			// route.
			PluginInstance.getInstance().putFilePath("RunnerFilePath", new File(selected).getParent());
		} catch (Exception ee)
		{
			ee.printStackTrace();
			exception = ee;
		} finally
		{
			try
			{
				PluginInstance.getInstance().doneProgress(this);
				if(out != null) out.close();
				if(exception != null)
				{
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
						public void run()
						{
							MessageDialog.openError(shell, NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, exception);
						}
					});
				}
				else
				{
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){
						public void run()
						{
							MessageDialog.openInformation(shell, NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Completed_file_Saved);
						}
					});
					
					if (isAutoRun)
					{
						if (MSOfficeExcel.isInstalled())
							try
							{
								// Opens the written path only when auto-run was requested and the
								// spreadsheet program is installed; a launch failure is only
								// printed.
								MSOfficeExcel.execute(new File(selected).getAbsolutePath());
							} catch (Exception e)
							{
								e.printStackTrace();
							}
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Doubles each delimiter inside a value so the quoted field stays intact.
	 */
	private String escapeDelimiter(String value)
	{
		// A null delimiter makes replace throw NullPointerException, which the writer's catch
		// block turns into the error dialog.
		return value.replace(delimiter, delimiter + delimiter);
	}

	public void setAutoRun(boolean isAutoRun)
	{
		// Read only after a successful write, to decide whether to open the file in the
		// spreadsheet program.
		this.isAutoRun = isAutoRun;
	}

	public void setShell(Shell shell)
	{
		// Parent shell for both dialogs; if never set, null is passed to MessageDialog.
		this.shell = shell;
	}
}
