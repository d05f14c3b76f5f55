/*
 * Exports query results to Excel in one of two ways: by writing an .xls file with the jxl library,
 * or by driving a running Excel over DDE and poking tab-separated text into its sheets. run()
 * picks the path from what the constructor received. A saveDataHash map of sheet title to
 * SaveToExcelModel goes to runTest or runAsDDE, and a list of result widgets goes to catalogRun or
 * catalogRunAsDDE. Each path writes an information sheet with connection details first, then one
 * sheet per result, doing the heavy work on a ThreadDispatcher worker and showing dialogs on the
 * SWT display thread. The DDE paths share one conversation and a set of connection flags that
 * firstConnect must settle before any data is sent.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.functions;

import com.pretty_tools.dde.ClipboardFormat;
import com.pretty_tools.dde.DDEException;
import com.pretty_tools.dde.client.DDEClientConversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sub.SaveToExcelModel;
import org.zendarex.develop.framework.misc.MSOfficeExcel;
import org.zendarex.develop.framework.misc.win32.registry.RegQuery;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.excel.OpenSaveExcel;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridSorter;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * One instance performs one export: the DDE connection flags are set once and never reset, so a
 * second run() reuses whatever state the first one left.
 */
public class SaveToExcel_181001 implements Runnable {
	/**
	 * jxl helper and workbook for the map-based file path; runTest sets both and saveRun,
	 * createMainPage and createResultPages read them, while catalogRun uses its own locals.
	 */
	private OpenSaveExcel xlsSaveObj;

	private WritableWorkbook workBook;

	/**
	 * Target .xls path, and also the base name for the side .txt file that holds long SQL;
	 * saveSQLTxt replaces it with the path the user picks.
	 */
	private String filename = null;

	private String sql = null;

	/**
	 * Result widgets to export, each a Grid, GridTableViewer, Text or DSNatTable; entries of any
	 * other type add nothing.
	 */
	private List resultControlList = null;

	private String connectionKey = null;


	/**
	 * Iterated in insertion order, so each key becomes a sheet name and the map order becomes the
	 * sheet order.
	 */
	private LinkedHashMap<String, SaveToExcelModel> saveDataHash;

	private boolean isSaveSQL = false;

	/**
	 * Byte limit, in the default charset, above which the SQL is not put in a cell but saved to a
	 * separate .txt file.
	 */
	private static final Integer excelSaveSQLMaxLength = 32760;

	/**
	 * Supplied by the caller through setExcelexists; it only decides which overwrite message
	 * runTest picks and whether the .txt note is added.
	 */
	private boolean isExcelexists = false;

	/**
	 * Whether the .txt file for long SQL already exists; set by runTest or saveSQLTxt before it is
	 * read.
	 */
	private boolean isSQLexists = false;

	private boolean isAutoRun = false;

	/**
	 * Selects the DDE branch in run() instead of writing a file.
	 */
	private boolean isDDE = false;

	/**
	 * Created by the first firstConnect call and reused for every later connect and disconnect,
	 * including those on the worker thread.
	 */
	private DDEClientConversation conversation = null;

	/**
	 * Column separator in the text poked into an Excel range; nr below is the row separator.
	 */
	private static String nc = '\t' + "";

	private static String nr = '\r' + "";

	/**
	 * Ends the connect loop in runAsDDE and catalogRunAsDDE once a conversation has opened.
	 */
	private boolean isConnected = false;

	/**
	 * True once this instance has launched Excel itself, so the launch happens at most once and
	 * later failures only count retries.
	 */
	private boolean isExcelExecute = false;

	private boolean isFirstTry = true;

	/**
	 * Set together with isConnected; read together with isExcelExecute it tells whether Excel was
	 * already running before this export, which decides whether a new workbook is opened.
	 */
	private boolean isExistRunningExcel = false;

	/**
	 * Set when launching Excel throws, the retry sleep is interrupted or the retry count runs out;
	 * it stops the connect loop and aborts the export.
	 */
	private boolean isExcelExecuteFail = false;

	/**
	 * Number of failed connects after Excel was launched; firstConnect gives up at 30.
	 */
	private int connectTries = 0;

	/**
	 * File export of result widgets; run() sends it to catalogRun.
	 */
	public SaveToExcel_181001(String connectionKey, String fileName, String sql, List resultControlList) {
		this.connectionKey = connectionKey;
		this.filename = fileName;
		this.sql = sql;
		this.resultControlList = resultControlList;
	}

	/**
	 * DDE export of result widgets when isDDE is true; no file name is needed because data goes
	 * into Excel directly.
	 */
	public SaveToExcel_181001(String connectionKey, List resultControlList, boolean isDDE) {
		this.connectionKey = connectionKey;
		this.resultControlList = resultControlList;
		this.isDDE = isDDE;
	}

	/**
	 * File export of a model map with isSaveSQL left false, so the SQL is never written to the
	 * sheet or to a .txt file.
	 */
	public SaveToExcel_181001(String connectionKey, String fileName, String sql,
			LinkedHashMap<String, SaveToExcelModel> saveDataHash) {
		this.connectionKey = connectionKey;
		this.filename = fileName;
		this.sql = sql;
		this.saveDataHash = saveDataHash;
	}

	/**
	 * File export of a model map; isSaveSQL adds the SQL to the information sheet, or to a .txt
	 * file when it is over the byte limit.
	 */
	public SaveToExcel_181001(String connectionKey, String fileName, String sql,
			LinkedHashMap<String, SaveToExcelModel> saveDataHash, boolean isSaveSQL) {
		this.connectionKey = connectionKey;
		this.filename = fileName;
		this.sql = sql;
		this.saveDataHash = saveDataHash;
		this.isSaveSQL = isSaveSQL;
	}

	/**
	 * DDE export of a model map; there is no file name, so long SQL can only be saved after
	 * saveSQLTxt asks for a path.
	 */
	public SaveToExcel_181001(String connectionKey, String sql, LinkedHashMap<String, SaveToExcelModel> saveDataHash,
			boolean isSaveSQL, boolean isDDE) {
		this.connectionKey = connectionKey;
		this.sql = sql;
		this.saveDataHash = saveDataHash;
		this.isSaveSQL = isSaveSQL;
		this.isDDE = isDDE;
	}

	/**
	 * A non-null saveDataHash wins over resultControlList; when both are null run() does nothing.
	 */
	public void run() {
		if (saveDataHash != null) {
			if (isDDE) {
				runAsDDE();
			} else {
				runTest();
			}
		} else if (resultControlList != null) {
			if (isDDE) {
				catalogRunAsDDE();
			} else {
				catalogRun();
			}
		}
	}

	/**
	 * Checks that Excel is installed and recent enough, optionally saves long SQL to a .txt file,
	 * loops on firstConnect until connected or failed, and only then starts the worker that sends
	 * data.
	 */
	private void runAsDDE() {
		if (MSOfficeExcel.isInstalled()) {
			if(excelVersionCheck() < 12) {
				openSyncExecDialog(false, NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SaveToExcel_0, null);
				return;
			}
			if (isSaveSQL) {
				// Only SQL over the byte limit needs a .txt file; if the user declines or cancels
				// the file dialog the whole export stops before Excel is touched.
				if (sql.getBytes().length > excelSaveSQLMaxLength) {
					if (!saveSQLTxt()) {
						return;
					}
				}
			}
			// Loops until a conversation is open or starting Excel failed. Once Excel has been
			// started, each failed connect waits a second, and the 30th counts as a failed start.
			while (!isConnected && !isExcelExecuteFail) {
				firstConnect();
			}
			if (isExcelExecuteFail) {return;}
			// With an empty map Excel is still connected or launched, but nothing is sent.
			if (saveDataHash.size() > 0) {
				insertDataToExcel();
			}
		} else {
			openSyncExecDialog(false, NLS_Constants.DIALOG_Information
					, NLS_Constants.MESSAGE_SaveToExcel_1, null);
		}
	}
	
	/**
	 * Reads the install path of excel.exe from the registry and keeps only the digits of its last
	 * path segment. For example, a path ending in "\Apps\Tool15\" splits into segments whose last
	 * non-empty one is "Tool15", which gives 15.
	 */
	private int excelVersionCheck() {
		int version = 0;
		String path = RegQuery.getWin32Registry("HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe", "Path");
		String[] strs = path.split("\\\\");
		String str = strs[strs.length-1];
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char chr = str.charAt(i); 
			if (chr >= 0x30 && chr <= 0x39) {
				sb.append(chr);
			}
		}
		if (sb != null) {
			version = Integer.parseInt(sb.toString());
		}
		return version;
	}

	/**
	 * Makes one connection attempt and updates the shared flags, so callers must loop until
	 * isConnected or isExcelExecuteFail is set. The first call creates the conversation with a 10
	 * second timeout and Unicode text; later calls reuse it.
	 */
	private void firstConnect() {
		if (isFirstTry) {
			conversation = new DDEClientConversation();
			conversation.setTimeout(10000);
			conversation.setTextFormat(ClipboardFormat.CF_UNICODETEXT);
			isFirstTry = false;
		}
		try {
			// A null topic connects to the application as a whole; later calls connect with a
			// sheet name as topic to address that sheet.
			conversation.connect("Excel", null);
			isConnected = true;
			isExistRunningExcel = true;
			// For major versions below 15 the Excel window is minimized while data is poked into
			// it; makeResultSheet restores it after the last sheet.
			if (excelVersionCheck() < 15) {
				conversation.execute("[APP.MINIMIZE()]");
			}
		} catch (DDEException e) {
			// The first failure, before anything is running, launches Excel and waits a second; a
			// launch that throws shows an error and ends the loop through isExcelExecuteFail.
			if (!isConnected && !isExistRunningExcel && !isExcelExecute) {
				try {
					MSOfficeExcel.execute();
					isExcelExecute = true;
					synchronized (this) {
						Thread.sleep(1000L);
					}
				} catch (Exception e1) {
					openSyncExecDialog(true, NLS_Constants.LABEL_Error
							, NLS_Constants.MESSAGE_SaveToExcel_2, e1);
					isExcelExecuteFail = true;
					return;
				}
			} else {
				// After the launch, each failed connect sleeps one second and counts a try, so
				// Excel gets at least 30 seconds plus connect timeouts to start answering before
				// an error is shown.
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e2) {
					isExcelExecuteFail = true;
				}
				if (!isExcelExecuteFail && ++connectTries >= 30) {
					openSyncExecDialog(true, NLS_Constants.LABEL_Error
							, NLS_Constants.MESSAGE_SaveToExcel_2, e);
					isExcelExecuteFail = true;
				}
			}
		}
	}

	/**
	 * Asks whether to save the SQL as text, lets the user pick a .txt path and confirms
	 * overwriting an existing file. It returns false whenever the user declines or cancels, which
	 * makes runAsDDE abort.
	 */
	private boolean saveSQLTxt() {
		if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Confirm
				, NLS_Constants.MESSAGE_SaveToExcel_3)) {
			FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), SWT.SAVE);
			// The last folder used is stored under "RunnerFilePath" in the plugin instance and
			// offered again; the root folder is used when none is stored.
			fileDialog.setText(".txt Save");
			String[] filterExt = { "*.txt", "*.*" };
			fileDialog.setFilterExtensions(filterExt);
			String defaultPath = PluginInstance.getInstance().getFilePath("RunnerFilePath");
			if (defaultPath != null)
				fileDialog.setFilterPath(defaultPath);
			else fileDialog.setFilterPath("/");
			String selected = fileDialog.open();
			if (selected == null) {
				return false;
			}
			File file = new File(selected);
			if (file == null) {
				return false;
			}
			// saveSQL derives its path from filename by replacing the part after the last dot with
			// "txt", so "C:\work\q.sql" is written as "C:\work\q.txt".
			this.filename = selected;
			isSQLexists = file.exists();
			PluginInstance.getInstance().putFilePath("RunnerFilePath", file.getParent());
			if (isSQLexists) {
				if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Confirm
						, NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
					saveSQL();
				} else {
					return false;
				}
			} else {
				saveSQL();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Runs the transfer on a ThreadDispatcher worker, so runAsDDE returns at once. The worker
	 * prepares the sheets, fills them through makeMainSheet and makeResultSheet, and reports
	 * completion with a non-blocking dialog; the progress indicator is closed in every case.
	 */
	private void insertDataToExcel() {
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					PluginInstance pluginInstance = PluginInstance.getInstance();
					try {
						pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Sending_Data_to_Excel
								+ "...");

						// A new workbook is opened when Excel was already running, so existing
						// workbooks are left alone, or when this instance launched a major version
						// of 15 or above. A launched older Excel keeps its default workbook.
						if ((isExistRunningExcel && !isExcelExecute)||
								(isExcelExecute && excelVersionCheck() >= 15)) {
							conversation.execute("[NEW()]");
						}
						try {
							// Inserts one sheet per map entry, so each result gets its own sheet
							// after the one renamed to "Information".
							for (int i = 0; i < saveDataHash.size(); i++) {
								conversation.execute("[WORKBOOK.INSERT()]");

							}
						} finally {
							// Disconnecting here lets makeMainSheet reconnect with the default
							// topic and then with a sheet name as topic.
							conversation.disconnect();
						}

						// The order matters: makeMainSheet renames the active sheet first, and
						// makeResultSheet then steps forward with WORKBOOK.NEXT for each result.
						makeMainSheet();
						makeResultSheet();
						openAsyncExecDialog(false, NLS_Constants.DIALOG_Information
								, NLS_Constants.MESSAGE_Complete_Data_Transfer, null);
										
					}
					catch (OutOfMemoryError e) {
						openSyncExecDialog(true, NLS_Constants.DIALOG_Insufficitent_Memory
								, NLS_Constants.MESSAGE_SaveToExcel_4, e);
					} catch (Exception e) {
						openSyncExecDialog(true, NLS_Constants.LABEL_Error
								, NLS_Constants.MESSAGE_SaveToExcel_5, e);
					} finally {
						pluginInstance.doneProgress(this);
					}
				}
			}, "SaveToExcel");
		} catch (OutOfMemoryError e) {
			openSyncExecDialog(true, NLS_Constants.DIALOG_Insufficitent_Memory
					, NLS_Constants.MESSAGE_SaveToExcel_4, e);
		} catch (Exception e) {
			openSyncExecDialog(true, NLS_Constants.LABEL_Error
					, NLS_Constants.MESSAGE_SaveToExcel_5, e);
		}
	}

	/**
	 * Renames the active sheet to "Information", reconnects with that sheet as topic and pokes a
	 * single text block into column 1, rows 1 to 12. The conversation must be disconnected on
	 * entry, as insertDataToExcel and insertCatalogDataToExcel leave it.
	 */
	private void makeMainSheet() throws DDEException {
		StringBuffer sb = new StringBuffer();

		String title = "Angelus";
		if (PluginInstance.getInstance().getExecutingVersion() == PluginInstance.EXECUTING_ANGELUS6) {
			title = "Angelus6";
		}
		Timestamp saveTime = new Timestamp(System.currentTimeMillis());
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connectionInfo = pluginInstance.getConnectionInfo(connectionKey);
		String ipAddress = connectionInfo.getIpAddress();
		String port = connectionInfo.getPort();
		String dbName = connectionInfo.getDatabase();
		String user = connectionInfo.getUser();

		conversation.connect("Excel", null);
		conversation.execute("[WORKBOOK.NAME(, \"Information\")]");
		conversation.disconnect();
		conversation.connect("Excel", "Information");
		// Each nr starts a new row: the title lands in row 1, "Save Time" in row 4, IP, PORT,
		// DATABASE NAME and USER in rows 6 to 9, and the optional "Input SQL(s)" heading and SQL
		// in rows 11 and 12.
		sb.append(title + nr + nr + nr
			+ "Save Time : " + saveTime + nr + nr
			+ "IP : " + ipAddress + nr
			+ "PORT : " + port + nr
			+ "DATABASE NAME : " + dbName + nr
			+ "USER : " + user + nr + nr);
		if (sql != null && sql.length() > 0 && isSaveSQL) {
			// SQL under the byte limit goes into row 12; longer SQL was already saved to the .txt
			// file in runAsDDE.
			if (sql.getBytes().length < excelSaveSQLMaxLength) {
				String sqlString = sql.toString();
				// Runs of CR and LF collapse into one LF, and the text is wrapped in quotes with
				// inner quotes doubled, so the multi-line SQL stays in a single cell when Excel
				// parses the poked text.
				sqlString = sqlString.replaceAll("[\\\r\\\n]+", "\\\n");
				sqlString = sqlString.replaceAll("\"", "\"\"");
				sqlString = "\"" + sqlString + "\"";
				sb.append("Input SQL(s)" + nr + sqlString);
			}
		}
		// The "@" number format makes the cells text, so poked values are stored as typed rather
		// than converted to numbers or dates.
		conversation.execute("[SELECT(\"R1C1:R12C1\")][FORMAT.NUMBER(\"@\")]");
		conversation.poke("R1C1:R12C1", sb.toString());
		conversation.execute("[COLUMN.WIDTH(0, \"R1C1:R12C1\", false, 3)]"
				+ "[ROW.HEIGHT(0, \"R1C1:R12C1\", false, 3)]"
				+ "[SELECT(\"R1C1\")]");
		conversation.disconnect();
	}

	/**
	 * Fills one sheet per map entry in key order. For each, it steps to the next sheet, renames it
	 * to the key, reconnects with the key as topic, builds tab and CR separated text and pokes it,
	 * flushing in chunks when the text grows past 1048576 characters.
	 */
	private void makeResultSheet() throws Exception {
		Iterator<String> iter = saveDataHash.keySet().iterator();
		while (iter.hasNext()) {
			StringBuffer sb = new StringBuffer();
			int rowIndex = 1;
			int lastPokeRowIndex = 1;
			conversation.connect("Excel", null);
			// Moves to the next sheet in the workbook; this assumes the sheets inserted by
			// insertDataToExcel follow the "Information" sheet.
			conversation.execute("[WORKBOOK.NEXT]");
			String sheetTitle = iter.next();
			SaveToExcelModel model = saveDataHash.get(sheetTitle);
			int colIndex = 0;
			conversation.execute("[WORKBOOK.NAME(, \"" + sheetTitle +"\")]");
			conversation.disconnect();
			conversation.connect("Excel", sheetTitle);
			if (model != null) {
				// The model text becomes the first cell; colIndex 1 and rowIndex 3 cover it when
				// there is no result table.
				if (model.getText() != null) {
					String text = "\"" + model.getText() + "\"";
					sb.append(text);
					colIndex = 1;
					rowIndex += 2;
				}
				if (model.getSqlResuleHeaderList() != null) {
					ArrayList header = model.getSqlResuleHeaderList();
					ArrayList rows = model.getSqlResuleRowsList();

					// colIndex is the header count and rowIndex counts rows from 1; they set the
					// poke range. With a header and two data rows, rowIndex goes 1, then 2 after
					// the header, then 3 after the separator between the rows, so the range is
					// R1C1:R3Cn.
					colIndex = header.size();
					for (int i = 0; i < header.size(); i++) {
						String value = header.get(i).toString();
						sb.append("\"" + value + "\"" + nc);
					}
					sb.append(nr);
					rowIndex++;
					for (int i = 0; i < rows.size(); i++) {
						ArrayList row = (ArrayList) rows.get(i);
						for (int j = 0; j < row.size(); j++) {
							// Each value is turned into quoted text. Numbers lose grouping commas,
							// CLOBs and other values have CR/LF runs collapsed, quotes doubled and
							// NULs removed, byte arrays become hex, timestamps use DB2 format, and
							// null becomes "(null)".
							String value = "";
							Object data = row.get(j);
							if (data != null) {
								String temp = null;
								if (data instanceof Number) {
									temp = data.toString().replaceAll(",", "");
								} else if (data instanceof Clob) {
									temp = StringUtils.getStringFromClob((Clob) data).replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"").replaceAll("\0", "");
								} else if (data instanceof byte[]) {
									temp = BytesUtils.bytesToHexa((byte[]) data);
								} else if (data instanceof Timestamp) {
									temp = DateTimeUtil.getDB2Timestamp((Timestamp) data);
								} else {
									temp = data.toString().replaceAll("[\\\r\\\n]+", "\\\n");
									temp = temp.replaceAll("\"", "\"\"");
									temp = temp.replaceAll("\000", "");
								}
								// Values over 32767 bytes are cut to their first 25000 characters
								// before quoting.
								if (temp.getBytes().length > 32767) {
									value = "\"" + temp.substring(0, Math.min(temp.length(), 25000)) + "\"";
								} else {
									value = "\"" + temp + "\"";
								}
							} else {
								value = "\"(null)\"";
							}
							sb.append(value);
							if (j < row.size() - 1) {
								sb.append(nc);
							}
						}
						if (i < rows.size() - 1) {
							sb.append(nr);
							rowIndex++;
						}
						// Once the buffer passes 1048576 characters it is poked from
						// lastPokeRowIndex to rowIndex. The buffer ends with a row separator, so
						// rowIndex already points at the next row, which becomes the start of the
						// next chunk.
						if (sb.length() > 1048576) {
							conversation.execute("[SELECT(\"R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex + "\")]"
									+ "[FORMAT.NUMBER(\"@\")]");
							conversation.poke("R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex, sb.toString());
							lastPokeRowIndex = rowIndex;
							sb = new StringBuffer();
						}
					}
				}
			}
			// Pokes what remains, then sizes column 1 and the header row and puts the cursor on
			// the first cell.
			conversation.execute("[SELECT(\"R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex + "\")]"
					+ "[FORMAT.NUMBER(\"@\")]");
			conversation.poke("R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex, sb.toString());
			conversation.execute("[COLUMN.WIDTH(0, \"R1C1, R3C1:R3C" + colIndex + "\", FALSE, 3)]"
					+ "[ROW.HEIGHT(0, \"R1C1\", false, 3)]"
					+ "[SELECT(\"R1C1\")]");
			// rowIndex above 1 means text or a header was added, so the first row gets the header
			// pattern and alignment.
			if(rowIndex > 1) {
				conversation.execute("[SELECT(\"R1C1:R1C" + colIndex + "\")][PATTERNS(1, 1, 15)][ALIGNMENT(7)]");
			}
			conversation.execute("[SELECT(\"R1C1\")]");
			// After the last sheet the Excel window is restored and the "Information" sheet is
			// brought to the front.
			if (!iter.hasNext()) {
				conversation.execute("[APP.RESTORE()][WORKBOOK.ACTIVATE(\"Information\")]");
			}
			conversation.disconnect();
		}
	}

	/**
	 * Keeps characters while their running byte count in the default charset stays within endByte.
	 * For example, with a charset that encodes "é" in two bytes, "aéb" with endByte 2 gives "a",
	 * because adding "é" brings the count to 3.
	 */
	private String cutStringInByte(String str, int endByte) {
		StringBuffer sb = new StringBuffer();
		int totalByte = 0;
		for (char c : str.toCharArray()) {
			totalByte += (String.valueOf(c).getBytes().length);
			if (totalByte > endByte) {
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Blocks the caller until the display thread has shown the dialog and the user has closed it;
	 * it is used for errors and for messages that must appear before the method goes on.
	 */
	private void openSyncExecDialog(final boolean isError, final String title
			, final String message, final Throwable e) {
		PlatformUI.getWorkbench().getDisplay().syncExec(
			new Runnable() {
				public void run() {
					if (isError) {
						MessageDialog.openError(Display.getCurrent().getActiveShell(), title
								, message, e);
					} else {
						MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title
								, message);
					}
				}
			});
	}

	/**
	 * Queues the dialog on the display thread and returns at once, so the worker can finish while
	 * the completion message is still open.
	 */
	private void openAsyncExecDialog(final boolean isError, final String title
			, final String message, final Throwable e) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						if (isError) {
							MessageDialog.openError(Display.getCurrent().getActiveShell(), title
									, message, e);
						} else {
							MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title
									, message);
						}
					}
				});
	}

	/**
	 * Writes the model map to an .xls file with jxl. It creates the workbook, checks whether the
	 * side .txt file for long SQL already exists, asks before overwriting either file, and then
	 * hands the work to saveRun. Display.getCurrent() is used for its dialogs, so it is meant to
	 * run on the display thread.
	 */
	public void runTest() {
		try {
			this.xlsSaveObj = new OpenSaveExcel();
			this.workBook = xlsSaveObj.createWorkbook(this.filename);
			if (this.workBook != null) {
				String memssage = "";
				byte[] sqlByte = this.sql.getBytes();
				// The .txt path is the .xls path with its extension replaced, for example
				// "out.xls" becomes "out.txt".
				if (isSaveSQL && sqlByte.length > excelSaveSQLMaxLength) {
					String textPath = this.filename.substring(0, this.filename.lastIndexOf(".")) + ".txt";
					File txtFile = new File(textPath);
					this.isSQLexists = txtFile.exists();
				}
				// Any existing file leads to the same overwrite confirmation, and declining leaves
				// the workbook unwritten; the three message variants are chosen but not shown.
				if (this.isExcelexists || this.isSQLexists) {
					if (this.isExcelexists && !this.isSQLexists) {
						memssage = NLS_Constants.MESSAGE_Same_Excel_name;
					} else if (!this.isExcelexists && this.isSQLexists) {
						memssage = NLS_Constants.MESSAGE_Same_SQLText_Name;
					} else {
						memssage = NLS_Constants.MESSAGE_Same_File_Name;
					}
				}
				if (memssage.length() > 0) {
					if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Confirm
							, NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
						saveRun();
					}
				} else {
					saveRun();
				}
			} else {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error
						, NLS_Constants.MESSAGE_Referencing_File);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the caller report that the target .xls already exists, since runTest does not check it
	 * itself.
	 */
	public void setExcelexists(boolean isExcelexists) {
		this.isExcelexists = isExcelexists;
	}

	/**
	 * Does nothing for an empty or null map; otherwise a worker writes the information sheet at
	 * index 0, then the result sheets from index 1, saves the long SQL to .txt, reports completion
	 * and, if requested, opens the file in Excel.
	 */
	private void saveRun() throws Exception {
		if (saveDataHash != null && saveDataHash.size() > 0) {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					PluginInstance pluginInstance = PluginInstance.getInstance();
					try {
						pluginInstance.startProgress(workBook, NLS_Constants.PROGRESS_Save_To_Excel + "...");
						int sheetIndex = 0;
						createMainPage(sheetIndex++);
						createResultPages(sheetIndex);
						String message = NLS_Constants.MESSAGE_Completed_file_Saved;
						byte[] sqlByte = sql.getBytes();
						if (isSaveSQL && sqlByte.length > excelSaveSQLMaxLength) {
							saveSQL();
							// The note about the separate .txt file is added only when neither
							// file existed before.
							if (!isSQLexists && !isExcelexists) {
								message += "\r\n" + NLS_Constants.MESSAGE_SaveToExcel_6;
							}
						}

						openSyncExecDialog(false, NLS_Constants.DIALOG_Information
								, message, null);

						// Auto-open is tried only after the success dialog has been closed,
						// because openSyncExecDialog blocks until then.
						if (isAutoRun && MSOfficeExcel.isInstalled()) {
							try {
								MSOfficeExcel.execute(filename);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					catch (OutOfMemoryError e) {
						openSyncExecDialog(true, NLS_Constants.DIALOG_Insufficitent_Memory
								, NLS_Constants.MESSAGE_SaveToExcel_4, e);
					} catch (Exception e) {
						openSyncExecDialog(true, NLS_Constants.LABEL_Error
								, NLS_Constants.MESSAGE_SaveToExcel_5, e);
					} finally {
						// The workbook is closed even after an error or out-of-memory, so the
						// xlsSaveObj helper always gets to finish the file.
						pluginInstance.doneProgress(workBook);
						xlsSaveObj.closeWorkbook(workBook);
					}
				}
			}, "SaveToExcel");
		}
	}

	/**
	 * Adds one sheet per non-null model, numbered from sheetIndex. A model's text goes into a
	 * wrapped, bordered cell merged down over its line count. Its result table goes below an
	 * optional execution time line, and every table column is then auto-sized.
	 */
	private void createResultPages(int sheetIndex) throws Exception {
		Iterator<String> iter = saveDataHash.keySet().iterator();
		while (iter.hasNext()) {
			String title = iter.next();
			SaveToExcelModel value = saveDataHash.get(title);

			if (value != null) {
				WritableSheet ws = xlsSaveObj.createSheet(workBook, title, sheetIndex++);
				WritableFont wf = new WritableFont(WritableFont.ARIAL, 10
						, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
				WritableCellFormat wcf = new WritableCellFormat(wf);
				wcf.setWrap(true);
				wcf.setBackground(Colour.WHITE);
				wcf.setBorder(Border.ALL, BorderLineStyle.THIN);

				if (value.getText() != null) {
					String text = value.getText();
					Label lr;
					int index = 0;
					int lineNo = 1;
					// The search starts at index 1, so a line break at position 0 is not counted.
					// "a\nb\nc" gives lineNo 3, and the merge then spans rows 0 to 3.
					while((index = text.indexOf('\n', index+1)) != -1) {
						lineNo++;
					}
					lr = new Label(0, 0, text, wcf);
					ws.mergeCells(0, 0, 0, lineNo);
					ws.addCell(lr);
					xlsSaveObj.columnAutoSize(0, ws);
				}
				if (value.getSqlResuleHeaderList() != null) {
					ArrayList heads = value.getSqlResuleHeaderList();
					ArrayList rows = value.getSqlResuleRowsList();
					int rowNo = 0;
					int col = 0;
					// With an execution time, row 0 holds it, row 1 stays empty and the header
					// starts at row 2.
					if(value.getExecTime() != null) {
						Label lr = new Label(0, rowNo++, NLS_Constants.LABEL_ExecutionTime +" : "
								+DateTimeUtil.getDB2Timestamp(value.getExecTime()), wcf);
						ws.addCell(lr);
						rowNo++;
					}
					// writeTableHeaderToExcel and writeTableRowsToExcel each return the next free
					// row, which chains the header and data placement.
					rowNo = xlsSaveObj.writeTableHeaderToExcel(ws, heads, col, rowNo);
					rowNo = xlsSaveObj.writeTableRowsToExcel(ws, col, rowNo, heads, rows);
					for (int c = 0; c < heads.size(); c++) {
						xlsSaveObj.columnAutoSize(c, ws);
					}
				}
			}
		}
	}

	/**
	 * Same checks and connect loop as runAsDDE, but for result widgets and without saving SQL to a
	 * file.
	 */
	private void catalogRunAsDDE() {
		if (MSOfficeExcel.isInstalled()) {
			if(excelVersionCheck() < 12) {
				openSyncExecDialog(false, NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SaveToExcel_0, null);
				return;
			}
			while (!isConnected && !isExcelExecuteFail) {
				firstConnect();
			}
			if (isExcelExecuteFail) {return;}
			if (resultControlList.size() > 0) {
				insertCatalogDataToExcel();
			}
		} else {
			openSyncExecDialog(false, NLS_Constants.DIALOG_Information
					, NLS_Constants.MESSAGE_SaveToExcel_1, null);
		}
	}

	/**
	 * Same worker flow as insertDataToExcel: a new workbook when Excel was already running or is a
	 * recent launched version, one inserted sheet per widget, then the information sheet and the
	 * widget sheets.
	 */
	private void insertCatalogDataToExcel() {
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					PluginInstance pluginInstance = PluginInstance.getInstance();
					try {
						pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Sending_Data_to_Excel + "...");

						if ((isExistRunningExcel && !isExcelExecute)||
								(isExcelExecute && excelVersionCheck() >= 15)) {
							conversation.execute("[NEW()]");
						}
						try {
							for (int i = 0; i < resultControlList.size(); i++) {
								conversation.execute("[WORKBOOK.INSERT()]");
							}
						} finally {
							conversation.disconnect();
						}
						makeMainSheet();
						makeCatalogResultSheet();
						openAsyncExecDialog(false, NLS_Constants.DIALOG_Information
								, NLS_Constants.MESSAGE_Complete_Data_Transfer, null);
					}
					catch (OutOfMemoryError e) {
						openSyncExecDialog(true, NLS_Constants.DIALOG_Insufficitent_Memory
								, NLS_Constants.MESSAGE_SaveToExcel_4, e);
					} catch (Exception e) {
						openSyncExecDialog(true, NLS_Constants.LABEL_Error
								, NLS_Constants.MESSAGE_SaveToExcel_5, e);
					} finally {
						pluginInstance.doneProgress(this);
					}
				}
			}, "SaveToExcel");
		} catch (OutOfMemoryError e) {
			openSyncExecDialog(true, NLS_Constants.DIALOG_Insufficitent_Memory
					, NLS_Constants.MESSAGE_SaveToExcel_4, e);
		} catch (Exception e) {
			openSyncExecDialog(true, NLS_Constants.LABEL_Error
					, NLS_Constants.MESSAGE_SaveToExcel_5, e);
		}
	}

	/**
	 * Reads each non-null widget's headers and rows on the display thread, then writes them to a
	 * sheet named LABEL_RESULT with a running number, poking tab and CR separated text in chunks
	 * as makeResultSheet does.
	 */
	private void makeCatalogResultSheet() throws Exception {
		int sheetNo = 1;
		Iterator iter = resultControlList.iterator();
		while (iter.hasNext()) {
			final Object resultControl = iter.next();

			if (resultControl != null) {
				final ArrayList headList = new ArrayList();
				final ArrayList rowsList = new ArrayList();
				final List<Integer> nonVisible = new ArrayList<Integer>();
				// SWT widgets may only be read on the display thread, and this code runs on a
				// worker, so syncExec waits until the lists are filled.
				PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(
						new Runnable() {
							public void run() {
								if (resultControl instanceof Grid) {
									Grid grid = (Grid) resultControl;
									getSortedColumnList(headList, grid, nonVisible);
									getSortedRowList(rowsList, grid, null, nonVisible);
								} else if (resultControl instanceof GridTableViewer) {
									GridTableViewer tableViewer = (GridTableViewer) resultControl;
									getSortedColumnList(headList, tableViewer.getGrid(), nonVisible);
									getSortedRowList(rowsList, tableViewer.getGrid(), (SqlResult) tableViewer.getInput(), nonVisible);
								} else if (resultControl instanceof Text) {
									ArrayList header = new ArrayList();
									header.add(((Text) resultControl).getText().replaceAll("[\\r\\n]+", "\n").replaceAll("\"", "\"\""));
									headList.add(header);
								} else if (resultControl instanceof DSNatTable) {
									DSNatTable xmNatTable = (DSNatTable) resultControl;

									ArrayList header = new ArrayList();

									int[] columnOrder = xmNatTable.getDisplayColumnOrders();
									List<String> columnList = xmNatTable.getColumnList();
									for (int i = 0; i < columnOrder.length; i++) {
										header.add(columnList.get(columnOrder[i]));
									}
									headList.add(header);

									ArrayList rows = new ArrayList();
									List valueList = xmNatTable.getTransformedList();
									for (int i = 0; i < valueList.size(); i++) {
										List newRow = new ArrayList();
										List row = (List) valueList.get(i);
										for (int j = 0; j < columnOrder.length; j++) {
											newRow.add(row.get(columnOrder[j]));
										}
										rows.add(newRow);
									}
									rowsList.add(rows);
								}
							}
						});

				StringBuffer sb = new StringBuffer();
				int rowIndex = 1;
				int lastPokeRowIndex = 1;
				conversation.connect("Excel", null);
				conversation.execute("[WORKBOOK.NEXT]");
				String sheetTitle = NLS_Constants.LABEL_RESULT + "(" + (sheetNo++) + ")";
				int colIndex = 0;
				conversation.execute("[WORKBOOK.NAME(, \"" + sheetTitle +"\")]");
				conversation.disconnect();
				conversation.connect("Excel", sheetTitle);
				
				// colIndex ends as the size of the last header list, which sets the width of every
				// poke range on this sheet.
				for (int i = 0; i < headList.size(); i++) {
					ArrayList header = (ArrayList) headList.get(i);
					colIndex = header.size();
					for (int j = 0; j < header.size(); j++) {
						String value = (String) header.get(j);
						sb.append("\"" + value + "\"" + nc);
					}
				}
				sb.append(nr);
				rowIndex++;
				
				for (int i = 0; i < rowsList.size(); i++) {
					ArrayList rows = (ArrayList)rowsList.get(i);
					for (int j=0; j < rows.size(); j++) {
						ArrayList row = (ArrayList) rows.get(j);
						// Unlike makeResultSheet, every cell gets a trailing tab and every row a
						// trailing CR, so rowIndex counts one more row per data row.
						for (int k = 0; k < row.size(); k++) {
							String value = "";
							Object data = row.get(k);
							if (data != null) {
								String temp = null;
								if (data instanceof Number) {
									temp = data.toString().replaceAll(",", "");
								} else if (data instanceof Clob) {
									temp = StringUtils.getStringFromClob((Clob) data).replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"").replaceAll("\0", "");
								} else if (data instanceof byte[]) {
									temp = BytesUtils.bytesToHexa((byte[]) data);
								} else if (data instanceof Timestamp) {
									temp = DateTimeUtil.getDB2Timestamp((Timestamp) data);
								} else {
									temp = data.toString().replaceAll("[\\\r\\\n]+", "\\\n");
									temp = temp.replaceAll("\"", "\"\"");
									temp = temp.replaceAll("\000", "");
								}
								if (temp.getBytes().length > 32767) {
									value = "\"" + temp.substring(0, Math.min(temp.length(), 25000)) + "\"";
								} else {
									value = "\"" + temp + "\"";
								}
							} else {
								value = "\"(null)\"";
							}
							sb.append(value + nc);
						}
						sb.append(nr);
						rowIndex++;
						// Same chunking as makeResultSheet: past 1048576 characters the buffer is
						// poked and the next chunk starts at the current rowIndex.
						if (sb.length() > 1048576) {
							conversation.execute("[SELECT(\"R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex + "\")]"
									+ "[FORMAT.NUMBER(\"@\")]");
							conversation.poke("R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex, sb.toString());
							lastPokeRowIndex = rowIndex;
							sb = new StringBuffer();
						}
					}
				}
				conversation.execute("[SELECT(\"R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex + "\")]"
						+ "[FORMAT.NUMBER(\"@\")]");
				conversation.poke("R" + lastPokeRowIndex + "C1:R" + rowIndex + "C" + colIndex, sb.toString());
				conversation.execute("[COLUMN.WIDTH(0, \"R1C1:R1C" + colIndex + "\", FALSE, 3)]"
						+ "[ROW.HEIGHT(0, \"R1C1:R12C1\", false, 3)]");
				conversation.execute("[SELECT(\"R1C1:R1C" + colIndex + "\")][PATTERNS(1, 1, 15)][ALIGNMENT(7)]"
						+ "[SELECT(\"R1C1\")]");
				if (!iter.hasNext()) {
					conversation.execute("[APP.RESTORE()][WORKBOOK.ACTIVATE(\"Information\")]");
				}
				conversation.disconnect();
			}
		}
	}

	/**
	 * Writes result widgets to an .xls file. Widgets are read on the calling thread, which must be
	 * the display thread because Display.getCurrent() and widget reads are used. The information
	 * sheet and one sheet per result are then written on a worker, and the workbook is closed at
	 * the end.
	 */
	public void catalogRun() {
		final OpenSaveExcel xlsSaveObj = new OpenSaveExcel();
		final WritableWorkbook workBook = xlsSaveObj.createWorkbook(this.filename);
		if (workBook == null) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error
					, NLS_Constants.MESSAGE_Referencing_File);
			return;
		}

		final ArrayList headList = new ArrayList();
		final ArrayList rowsList = new ArrayList();
		final ArrayList execTimeList = new ArrayList();
		if (resultControlList.size() > 0) {
			Iterator iter = resultControlList.iterator();
			while (iter.hasNext()) {
				final Object resultControl = iter.next();
				final List<Integer> nonVisible = new ArrayList<Integer>();
				if (resultControl instanceof Grid) {
					Grid grid = (Grid) resultControl;
					execTimeList.add(grid.getData("execTime"));
					getSortedColumnList(headList, grid, nonVisible);
					getSortedRowList(rowsList, grid, null, nonVisible);
				} else if (resultControl instanceof Text) {
					String text = ((Text) resultControl).getText();
					headList.add(text);
					rowsList.add(text);
					execTimeList.add(null);
				} else if (resultControl instanceof GridTableViewer) {
					GridTableViewer tableViewer = (GridTableViewer) resultControl;
					Grid grid = tableViewer.getGrid();
					execTimeList.add(grid.getData("execTime"));
					getSortedColumnList(headList, grid, nonVisible);

					GridColumn[] columns = tableViewer.getGrid().getColumns();
					int orderingIndex = -1;
					int orderingType = -1;
					// The first column with a sort direction defines the order. Its index is an
					// index into getColumns, not the display order.
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].getSort() != SWT.NONE) {
							orderingIndex = i;
							orderingType = columns[i].getSort();
							break;
						}
					}

					// The viewer's SqlResult rows are sorted in place with GridSorter and reversed
					// for a descending sort, so getSortedRowList, which reads rows by item index,
					// gets them in sorted order.
					if (orderingIndex != -1 && orderingType != -1) {
						List rows = ((SqlResult) tableViewer.getInput()).getRows();
						GridSorter gridSorter = new GridSorter();
						gridSorter.setSortColumnOrderNo(orderingIndex);
						Collections.sort(rows, gridSorter);
						if (orderingType == SWT.DOWN) {
							Collections.reverse(rows);
						}
					}

					getSortedRowList(rowsList, grid, (SqlResult) tableViewer.getInput(), nonVisible);
				} else if (resultControl instanceof DSNatTable) {
					DSNatTable xmNatTable = (DSNatTable) resultControl;

					ArrayList header = new ArrayList();

					int[] columnOrder = xmNatTable.getDisplayColumnOrders();
					List<String> columnList = xmNatTable.getColumnList();
					for (int i = 0; i < columnOrder.length; i++) {
						header.add(columnList.get(columnOrder[i]));
					}
					headList.add(header);

					ArrayList rows = new ArrayList();
					List valueList = xmNatTable.getTransformedList();
					for (int i = 0; i < valueList.size(); i++) {
						List newRow = new ArrayList();
						List row = (List) valueList.get(i);
						for (int j = 0; j < columnOrder.length; j++) {
							newRow.add(row.get(columnOrder[j]));
						}
						rows.add(newRow);
					}
					rowsList.add(rows);
				}
			}
		}

		try {
			// Everything below runs on the worker and uses only the lists built above, not the
			// widgets themselves.
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					int sheetIndex = 0;
					try {
						PluginInstance.getInstance().startProgress(workBook
								, NLS_Constants.PROGRESS_Save_To_Excel + "...");
						try {
							int row = 0;
							WritableSheet ws = xlsSaveObj.createSheet(workBook
									, NLS_Constants.DIALOG_Information, sheetIndex++);
							row = xlsSaveObj.writeTitleToExcel(ws, "XpertMon for Admin");
							row++;

							WritableFont wf = new WritableFont(WritableFont.ARIAL, 10
									, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
							WritableCellFormat wcf = new WritableCellFormat(wf);

							PluginInstance pluginInstance = PluginInstance.getInstance();
							ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
							String ipAddress = connInfo.getIpAddress();
							String port = connInfo.getPort();
							String dbName = connInfo.getDatabase();
							String user = connInfo.getUser();
							Label lr = new Label(0, row++, NLS_Constants.TEXT_IP + " : " + ipAddress, wcf);
							ws.addCell(lr);
							lr = new Label(0, row++, NLS_Constants.LABEL_PORT + " : " + port, wcf);
							ws.addCell(lr);
							lr = new Label(0, row++, NLS_Constants.LABEL_DATABASE + " : " + dbName, wcf);
							ws.addCell(lr);
							lr = new Label(0, row++, NLS_Constants.LABEL_USER + " : " + user, wcf);
							ws.addCell(lr);

							// Unlike createMainPage, the SQL is written here whenever it is
							// non-empty, with no isSaveSQL check and no byte limit.
							if (sql != null && sql.length() > 0) {
								String sqlString = sql;
								sqlString = sqlString.replaceAll("[\\\r\\\n]+", "\\\n");
								int index = 0;
								int lineNo = 1;
								while((index = sqlString.indexOf('\n', index+1)) != -1) {
									lineNo++;
								}
								row++;

								WritableFont wf1 = new WritableFont(WritableFont.ARIAL, 10
										, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
								WritableCellFormat wcf1 = new WritableCellFormat(wf1);
								Label lr1 = new Label(0, row++, NLS_Constants.TEXT_Input_SQLs, wcf1);
								ws.addCell(lr1);

								WritableFont wf2 = new WritableFont(WritableFont.ARIAL, 10
										, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
								WritableCellFormat wcf2 = new WritableCellFormat(wf2);
								wcf2.setWrap(true);
								wcf2.setBackground(Colour.WHITE);
								wcf2.setBorder(Border.ALL, BorderLineStyle.THIN);
								Label lr2 = new Label(0, row, sqlString, wcf2);
								ws.mergeCells(0, row, 0, row + lineNo);
								ws.addCell(lr2);
								xlsSaveObj.columnAutoSize(0, ws);
							}

							String title = null;
							int no = 1;
							Iterator headIter = headList.iterator();
							Iterator rowsIter = rowsList.iterator();
							Iterator execTimeIter = execTimeList.iterator();
							// The three lists are walked together, one result sheet per step, and
							// the loop stops as soon as any of them runs out.
							while (headIter.hasNext() && rowsIter.hasNext() && execTimeIter.hasNext()) {
								Object headObj = headIter.next();
								Object rowsObj = rowsIter.next();
								Timestamp execTime = null;
								// The "execTime" grid data is read as a Long in milliseconds; null
								// means the sheet has no execution time line.
								Long time = (Long)execTimeIter.next();
								if(time != null) {
									execTime = new Timestamp(time.longValue());
								}
								title = NLS_Constants.LABEL_RESULT + "(" + (no++) + ")";
								WritableSheet ws1 = xlsSaveObj.createSheet(workBook, title, sheetIndex++);
								WritableFont wf1 = new WritableFont(WritableFont.ARIAL, 10
										, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
								WritableCellFormat wcf1 = new WritableCellFormat(wf1);
								wcf1.setWrap(true);
								wcf1.setBackground(Colour.WHITE);
								wcf1.setBorder(Border.ALL, BorderLineStyle.THIN);

								if (headObj instanceof String) {
									String text = (String) headObj;
									int lineNo = 1;
									int index = 0;
									while((index = text.indexOf('\n', index+1)) != -1) {
										lineNo++;
									}
									Label lr1 = new Label(0, 0, text, wcf1);
									ws1.mergeCells(0, 0, 0, lineNo);
									ws1.addCell(lr1);
									xlsSaveObj.columnAutoSize(0, ws1);
								} else if (headObj instanceof List) {
									ArrayList heads = (ArrayList)headObj;
									ArrayList rows = (ArrayList)rowsObj;
									int rowNo = 0;
									int col = 0;
									if(execTime != null) {
										Label lr1 = new Label(0, rowNo++, NLS_Constants.LABEL_ExecutionTime+" : "
												+DateTimeUtil.getDB2Timestamp(execTime), wcf1);
										ws1.addCell(lr1);
										rowNo++;
									}
									rowNo = xlsSaveObj.writeTableHeaderToExcel(ws1, heads, col, rowNo);
									rowNo = xlsSaveObj.writeTableRowsToExcel(ws1, col, rowNo, heads, rows);
									for (int c = 0; c < heads.size(); c++) {
										xlsSaveObj.columnAutoSize(c, ws1);
									}
								}

							}
						} finally {
							PluginInstance.getInstance().doneProgress(workBook);
						}

						// The success dialog is shown only when every sheet was written; errors go
						// to the catch blocks below instead.
						PlatformUI.getWorkbench().getDisplay().syncExec(
								new Runnable() {
									public void run() {
										MessageDialog.openInformation(Display.getCurrent().getActiveShell()
												, NLS_Constants.DIALOG_Information
												, NLS_Constants.MESSAGE_Completed_file_Saved);
									}
								});

					}
					catch (OutOfMemoryError e) {
						PlatformUI.getWorkbench().getDisplay().syncExec(
								new Runnable() {
									public void run() {
										MessageDialog.openError(Display.getCurrent().getActiveShell()
												, NLS_Constants.DIALOG_Insufficitent_Memory
												, NLS_Constants.MESSAGE_SaveToExcel_4, e);
									}
								});
					} catch (Exception e) {
						PlatformUI.getWorkbench().getDisplay().syncExec(
								new Runnable() {
									public void run() {
										MessageDialog.openError(Display.getCurrent().getActiveShell()
												, NLS_Constants.LABEL_Error
												, NLS_Constants.MESSAGE_SaveToExcel_5, e);
									}
								});
					} finally {
						PluginInstance.getInstance().doneProgress(workBook);
						xlsSaveObj.closeWorkbook(workBook);
					}
				}
			}, "SaveToExcel");
		} catch (Exception e1) {
			
		}
	}

	/**
	 * Builds the "Information" sheet for the file path: a title, then IP, port, database and user
	 * in bold, and, when isSaveSQL is set, the SQL or a note that it was saved to a text file, in
	 * a wrapped cell merged down over its line count.
	 */
	private void createMainPage(int sheetIndex) throws Exception {
		int row = 0;
		WritableSheet ws = xlsSaveObj.createSheet(workBook, NLS_Constants.DIALOG_Information, sheetIndex);

		String title = "Angelus";
		if (PluginInstance.getInstance().getExecutingVersion() == PluginInstance.EXECUTING_ANGELUS6) {
			title = "Angelus6";
		}
		row = xlsSaveObj.writeTitleToExcel(ws, title);
		row++;

		WritableFont wf = new WritableFont(WritableFont.ARIAL, 10
				, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		WritableCellFormat wcf = new WritableCellFormat(wf);

		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		String ipAddress = connInfo.getIpAddress();
		String port = connInfo.getPort();
		String dbName = connInfo.getDatabase();
		String user = connInfo.getUser();
		Label lr = new Label(0, row++, NLS_Constants.TEXT_IP + " : " + ipAddress, wcf);
		ws.addCell(lr);
		lr = new Label(0, row++, NLS_Constants.LABEL_PORT + " : " + port, wcf);
		ws.addCell(lr);
		lr = new Label(0, row++, NLS_Constants.LABEL_DATABASE + " : " + dbName, wcf);
		ws.addCell(lr);
		lr = new Label(0, row++, NLS_Constants.LABEL_USER + " : " + user, wcf);
		ws.addCell(lr);

		if (sql !=null && sql.length() > 0 && isSaveSQL) {
			String sqlString = sql;
			byte[] sqlByte = sql.getBytes();
			// SQL over the byte limit is replaced by a message, because saveRun writes the real
			// text to the .txt file.
			if (isSaveSQL && sqlByte.length > excelSaveSQLMaxLength) {
				sqlString = NLS_Constants.MESSAGE_SaveToExcel_6;
			}
			sqlString = sqlString.replaceAll("[\\\r\\\n]+", "\\\n");
			int index = 0;
			int lineNo = 1;
			while((index = sqlString.indexOf('\n', index+1)) != -1) {
				lineNo++;
			}
			row++;

			WritableFont wf1 = new WritableFont(WritableFont.ARIAL, 10
					, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			WritableCellFormat wcf1 = new WritableCellFormat(wf1);
			Label lr1 = new Label(0, row++, NLS_Constants.TEXT_Input_SQLs, wcf1);
			ws.addCell(lr1);

			WritableFont wf2 = new WritableFont(WritableFont.ARIAL, 10
					, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			WritableCellFormat wcf2 = new WritableCellFormat(wf2);
			wcf2.setWrap(true);
			wcf2.setBackground(Colour.WHITE);
			wcf2.setBorder(Border.ALL, BorderLineStyle.THIN);
			Label lr2 = new Label(0, row, sqlString, wcf2);
			ws.mergeCells(0, row, 0, row + lineNo);
			ws.addCell(lr2);
			xlsSaveObj.columnAutoSize(0, ws);
		}
	}

	/**
	 * Appends one list of rows to rowsList. Each row comes from the grid item's data, a List or a
	 * DSTreeNodeData, or from the SqlResult row with the same index. For each display position j
	 * that is not hidden, it takes the value at columnOrder[j] and uses a DSGridCellModel's text
	 * instead of the model. For example, with order [2,0,1], position 1 hidden and row [a,b,c],
	 * the result is [c,b].
	 */
	private void getSortedRowList(ArrayList rowsList, Grid grid
			, SqlResult sqlResult, List<Integer> nonVisible) {
		int[] columnOrder = grid.getColumnOrder();
		GridItem[] items = grid.getItems();
		ArrayList rows = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			List row = null;
			if (sqlResult == null) {
				Object obj = items[i].getData();
				if (obj != null) {
					if (obj instanceof List) {
						row = (List) obj;
					} else if (obj instanceof DSTreeNodeData) {
						row = (List) ((DSTreeNodeData) obj).getData();
					}
				}
			} else {
				row = (List) sqlResult.getRows().get(i);
			}
			List newRow = new ArrayList();
			for (int j = 0; j < row.size(); j++) {
				if (!nonVisible.contains(j)) {
					Object obj = row.get(columnOrder[j]);
					if (obj != null && obj instanceof DSGridCellModel) {
						obj = ((DSGridCellModel)obj).getText();
					}
					newRow.add(obj);
				}
			}
			rows.add(newRow);
		}
		rowsList.add(rows);
	}

	/**
	 * Appends the visible column titles in display order and records the display positions of
	 * hidden columns in nonVisible, which getSortedRowList uses to drop the same positions from
	 * each row.
	 */
	private void getSortedColumnList(ArrayList headList, Grid grid, List<Integer> nonVisible) {
		int[] columnOrder = grid.getColumnOrder();
		GridColumn[] columns = grid.getColumns();
		ArrayList heads = new ArrayList();
		for (int i = 0; i < columns.length; i++) {
			if (columns[columnOrder[i]].isVisible()) {
				heads.add(columns[columnOrder[i]].getText());
			} else {
				nonVisible.add(i);
			}
		}
		headList.add(heads);
	}

	/**
	 * Writes the SQL in the default charset to the .txt file derived from filename.
	 */
	private void saveSQL() {
		String textPath = this.filename.substring(0, this.filename.lastIndexOf(".")) + ".txt";
		Charset charset = Charset.defaultCharset();
		saveFile(textPath, charset, this.sql);
	}

	/**
	 * When set, saveRun opens the finished file in Excel after the success dialog.
	 */
	public void setAutoRun(boolean isAutoRun) {
		this.isAutoRun = isAutoRun;
	}

	/**
	 * Writes text to filePath in the given charset and stores the file's folder under
	 * "TextFilePath". A failure shows an error dialog via Display.getCurrent() instead of being
	 * thrown, so callers go on as if the file had been written.
	 */
	protected void saveFile(String filePath, Charset charset, String text) {
		File file = new File(filePath);
		FileOutputStream outputStream = null;
		OutputStreamWriter fWriter = null;
		try {
			outputStream = new FileOutputStream(file);
			fWriter = new OutputStreamWriter(outputStream, charset);
			fWriter.write(text);
			fWriter.close();
			PluginInstance.getInstance().putFilePath("TextFilePath", file.getParent());
		} catch (Exception e) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error
					, NLS_Constants.MESSAGE_Error_Saved, e);
		} finally {
			try {
				if (fWriter != null) {
					fWriter.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {}
		}
	}
}
