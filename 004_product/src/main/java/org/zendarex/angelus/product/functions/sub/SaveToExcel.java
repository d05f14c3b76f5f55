/*
 * Exports query results, given as an ordered map from sheet title to content, to Microsoft Excel
 * in one of two modes fixed by the constructor: writing an .xls file through jxl and the
 * OpenSaveExcel helper, or pushing tab- and CR-separated text into a running Excel over DDE. run()
 * dispatches to runTest() or runAsDDE(); each prepares on the calling thread (overwrite or save
 * prompts, finding or launching Excel) and then writes on a ThreadDispatcher worker, reporting
 * through dialogs run on the SWT UI thread. Both modes build an Information sheet with title, save
 * time, connection details and SQL, then one sheet per map entry in map order. SQL longer than
 * 32760 bytes goes to a .txt file instead of a cell. The DDE conversation is shared state,
 * reconnected with a new topic for each sheet.
 */
package org.zendarex.angelus.product.functions.sub;

import static org.zendarex.angelus.product.NLS_Constants.*;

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

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.misc.MSOfficeExcel;
import org.zendarex.develop.framework.misc.win32.registry.RegQuery;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.excel.OpenSaveExcel;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class SaveToExcel implements Runnable{

	/**
	 * Byte limit, in the default charset, above which the SQL text is written to a separate .txt
	 * file rather than into a sheet; both modes compare it against getBytes() lengths.
	 */
	private static final Integer excelSaveSQLMaxLength = Integer.valueOf("32760");
	/**
	 * Column separator for text poked into Excel over DDE; each tab starts the next cell of the
	 * target range.
	 */
	private static final String nc = "\t";
	/**
	 * Row separator for poked text; each CR starts the next row of the target range.
	 */
	private static final String nr = "\r";
	/**
	 * jxl helper and the workbook it creates in runTest(); saveRun()'s worker closes the workbook
	 * in its finally block.
	 */
	private OpenSaveExcel xlsSaveObj;
	private WritableWorkbook workBook;
	private String information = null;
	private String filename = null;
	private String sql = null;
	/**
	 * Sheet title to its content, iterated in insertion order so sheets appear in the order
	 * entries were added; run() does nothing when it is null.
	 */
	@SuppressWarnings("rawtypes")
	private LinkedHashMap<String, SaveToExcelModel> saveDataHash;
	private String ipAddress = null;
	private String port = null;
	private String database = null;
	private String user = null;
	/**
	 * isExcelexists comes from the caller via setExcelexists(); isSQLexists is computed here;
	 * together they decide whether runTest() asks before overwriting.
	 */
	private boolean isExcelexists = false;
	private boolean isSQLexists = false;
	private boolean isAutoRun = false;
	/**
	 * Fixed by the constructor: true when no file name was given, selecting the DDE path in run().
	 */
	private boolean isDDE = false;
	/**
	 * DDE state shared by firstConnect(), insertDataToExcel() and the sheet builders:
	 * isExistRunningExcel marks a successful connect, isExcelExecute marks that this object
	 * launched Excel, isExcelExecuteFail ends the connect loop and connectTries counts waits after
	 * a launch.
	 */
	private DDEClientConversation conversation = null;
	private boolean isConnected = false;
	private boolean isExcelExecute = false;
	private boolean isFirstTry = true;
	private boolean isExistRunningExcel = false;
	private boolean isExcelExecuteFail = false;
	private int connectTries = 0;

	/**
	 * File mode: writes an .xls workbook to fileName, and any over-long SQL to a .txt path derived
	 * from the same name.
	 */
	@SuppressWarnings("rawtypes")
	public SaveToExcel(String information, String fileName, String sql, LinkedHashMap<String, SaveToExcelModel> saveDataHash) {

		this.information = information;
		filename = fileName;
		this.sql = sql;
		this.saveDataHash = saveDataHash;

		isDDE = false;
	}
	
	/**
	 * DDE mode: sends the data to Excel; filename stays null unless saveSQLTxt() sets it from the
	 * save dialog when the SQL is too long for a cell.
	 */
	@SuppressWarnings("rawtypes")
	public SaveToExcel(String information, String sql, LinkedHashMap<String, SaveToExcelModel> saveDataHash) {

		this.information = information;
		this.sql = sql;
		this.saveDataHash = saveDataHash;
		
		isDDE = true;
	}

	/**
	 * Connection details printed on the Information sheet; each line is left out when its value is
	 * null.
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	/**
	 * Does nothing when no data map was given. runTest() and saveSQLTxt() open dialogs via
	 * Display.getCurrent(), which SWT only returns on a UI thread, so run() is expected on that
	 * thread.
	 */
	@Override
	public void run() {
		
		if(saveDataHash != null){
			
			if(isDDE){
				
				runAsDDE();
			}else{
				
				runTest();
			}
		}
	}

	private void runAsDDE() {
			
		if(MSOfficeExcel.isInstalled()){
			
			// Excel versions below 12 are turned away before any save dialog or connection
			// attempt.
			if(excelVersionCheck() < 12){
				
				openSyncExecDialog(false, DIALOG_Information, MESSAGE_SaveToExcel_0, null);
				return;
			}
			
			// SQL over the limit cannot go into a cell, so it must be saved to a .txt file first;
			// declining any of saveSQLTxt()'s prompts cancels the whole export.
			if(sql != null && sql.getBytes().length > excelSaveSQLMaxLength.intValue()){
				
				if(!saveSQLTxt()){
					
					return;
				}
			}
			
			// Repeats until a connection is made or launching Excel fails; after a launch, each
			// failed attempt waits about a second before the next, and the 30th counts as a failed
			// launch.
			while(!isConnected && !isExcelExecuteFail){
				
				firstConnect();
			}
			
			// Ends without sending data once the connect loop has given up.
			if(isExcelExecuteFail){
				
				return;
			}
			
			// With an empty map Excel is connected but no sheets are added.
			if(saveDataHash.size() > 0){
			
				insertDataToExcel();
			}
				
		}else{
			
			openSyncExecDialog(false, DIALOG_Information, MESSAGE_SaveToExcel_1, null);
		}
	}

	/**
	 * Derives the major version from the folder in Excel's App Paths registry entry: the path is
	 * split at backslashes, the last segment kept and only its digits joined, e.g. a path ending
	 * in "\Office15\" gives "Office15" and so 15. String.split drops trailing empty strings, so a
	 * trailing backslash does not matter.
	 */
	private int excelVersionCheck(){
		
		int version = 0;
		String path = RegQuery.getWin32Registry("HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe", "Path");
		String[] strs = path.split("\\\\");
		String str = strs[strs.length-1];
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<str.length();i++){
			char chr = str.charAt(i);
			if(chr >= '0' && chr <= '9'){
				sb.append(chr);
			}
		}
		
		// An empty digit string makes Integer.parseInt throw NumberFormatException, which reaches
		// the caller.
		if(sb != null){
			version = Integer.parseInt(sb.toString());
		}
		
		return version;
	}
	
	/**
	 * One connection attempt per call, driven by the loop in runAsDDE(). The first call builds the
	 * conversation with a 10000 ms timeout and Unicode text so non-ASCII cell text survives. A
	 * failure before any launch starts Excel and waits a second; later failures wait a second each
	 * and give up on the 30th.
	 */
	private void firstConnect(){
		
		if(isFirstTry){

			conversation = new DDEClientConversation();
			conversation.setTimeout(10000);
			conversation.setTextFormat(ClipboardFormat.CF_UNICODETEXT);
			isFirstTry = false;
		}

		try{

			// Connects without a topic; commands on this connection act on Excel's active workbook
			// and sheet, while pokes in the sheet builders use a topic named after the sheet.
			conversation.connect("Excel", null);
			isConnected = true;
			// Set on any successful connect, including one to an instance launched below;
			// insertDataToExcel() tells the two apart with isExcelExecute.
			isExistRunningExcel = true;
			// Below version 15 the window is minimized while data is sent; makeResultSheet()
			// restores it after the last sheet.
			if(excelVersionCheck() < 15){
			conversation.execute("[APP.MINIMIZE()]");
			}
			
		}catch(DDEException e1){
			
			// Only the first failure launches Excel; once isExcelExecute is set, further failures
			// take the waiting branch.
			if(!isConnected && !isExistRunningExcel && !isExcelExecute){
				
				try{
					MSOfficeExcel.execute();
					
					isExcelExecute = true;
					// The pause gives the new process time to answer DDE; it is spent holding this
					// object's monitor.
					synchronized (this) {
						Thread.sleep(1000);
					}
					
				}catch (Exception e3) {
					
					openSyncExecDialog(true, LABEL_Error, MESSAGE_SaveToExcel_2, e3);
					isExcelExecuteFail = true;
					return;
				}
			}else{

				// Excel was launched but does not answer yet: wait before the next try.
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e2){
					isExcelExecuteFail = true;
				}
				// connectTries counts only waits after a launch; with Excel never answering, the
				// 30th wait shows the error and sets the flag that ends the loop in runAsDDE(). An
				// interrupted sleep also ends the loop, without a dialog.
				if(!isExcelExecuteFail && ++connectTries >= 30){
					openSyncExecDialog(true, LABEL_Error, MESSAGE_SaveToExcel_2, e1);
					isExcelExecuteFail = true;
				}
			}
		}
	}
	
	/**
	 * Asks to save the over-long SQL as a text file; returns false when the user declines, cancels
	 * the dialog or refuses to overwrite, and true after writing or when the SQL is empty. The
	 * dialog starts in the folder stored under "RunnerFilePath", or "/" if none.
	 */
	private boolean saveSQLTxt() {

		if (sql != null && sql.length() > 0) {

			if(!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), DIALOG_Confirm, MESSAGE_SaveToExcel_3)){

				return false;
			}

			FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
			fileDialog.setText(".txt Save");
			fileDialog.setFilterExtensions(new String[] {"*.txt", "*.*"});
			String defaultPath = PluginInstance.getInstance().getFilePath("RunnerFilePath");
			if(defaultPath != null){

				fileDialog.setFilterPath(defaultPath);
			}else{

				fileDialog.setFilterPath("/");
			}
			String selected = fileDialog.open();
			if (selected == null) {

				return false;
			}

			File file = new File(selected);
			if(file == null){

				return false;
			}

			// saveSQL() derives the .txt path from this name by replacing the part from the last
			// '.' of the file name, or appending ".txt" when it has none, e.g. "query.txt" stays
			// "query.txt", "a.b.sql" becomes "a.b.txt" and "query" becomes "query.txt".
			filename = selected;
			isSQLexists = file.exists();
			// The folder is remembered even when the overwrite is then refused.
			PluginInstance.getInstance().putFilePath("RunnerFilePath", file.getParent());

			if(isSQLexists){

				if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), DIALOG_Confirm, MESSAGE_Duplicate_file_Overwrite)){

					saveSQL();
				}else{
					
					return false;
				}
			}else{

				saveSQL();
			}
		}

		return true;
	}

	/**
	 * Runs the transfer on a background thread. Order matters: blank sheets are inserted first and
	 * the conversation dropped, then makeMainSheet() fills the active sheet and makeResultSheet()
	 * steps to each following sheet with WORKBOOK.NEXT. Failures inside the worker are shown by
	 * its own catches; the outer catches only cover starting the thread.
	 */
	private void insertDataToExcel(){

		try{

			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {

					PluginInstance pluginInstance = PluginInstance.getInstance();
					try{

						pluginInstance.startProgress(this, PROGRESS_Sending_Data_to_Excel + "...");

						// A new workbook is opened when Excel was already running, or when this
						// object launched version 15 or later; e.g. a launched version 14 gives
						// isExcelExecute true and version 14, so no NEW() and the active workbook
						// is used.
						if((isExistRunningExcel && !isExcelExecute) || (isExcelExecute && excelVersionCheck() >= 15)){
							
							conversation.execute("[NEW()]");
						}
						
						try {
							
							// One WORKBOOK.INSERT() per map entry, so there are as many added
							// sheets as makeResultSheet() renames and fills.
							for( int i=0; i<saveDataHash.size(); i++){
								
								conversation.execute("[WORKBOOK.INSERT()]");
								
							}
						}finally {

							// Disconnecting in finally closes the conversation even if an insert
							// fails; the sheet builders connect again with their own topics.
							conversation.disconnect();
						}
						
						makeMainSheet();
						makeResultSheet();
						
						// Asynchronous so this worker reaches doneProgress() without waiting for
						// the user to close the message.
						openAsyncExecDialog(false, DIALOG_Information, MESSAGE_Complete_Data_Transfer, null);

					}catch (OutOfMemoryError e) {

						openSyncExecDialog(true, DIALOG_Insufficitent_Memory, MESSAGE_SaveToExcel_4, e);
						return;

					}catch (Exception e) {

						openSyncExecDialog(true, LABEL_Error, MESSAGE_SaveToExcel_5, e);
						return;

					}finally {

						pluginInstance.doneProgress(this);
					}
				}
			}, "SaveToExcel");

		}catch (OutOfMemoryError e) {

			openSyncExecDialog(true, DIALOG_Insufficitent_Memory, MESSAGE_SaveToExcel_4, e);

		}catch (Exception e) {

			openSyncExecDialog(true, LABEL_Error, MESSAGE_SaveToExcel_5, e);
		}
	}

	/**
	 * Renames the active sheet to "Information" on a topic-less connection, then reconnects with
	 * that name as topic so poke can address its cells. The summary is one string with a CR per
	 * row, so each line lands in its own row of column A.
	 */
	private void makeMainSheet() throws DDEException {
		
		StringBuffer sb = new StringBuffer();
		String title = "Angelus";
		if(PluginInstance.getInstance().getExecutingVersion() == PluginInstance.EXECUTING_ANGELUS6){
			
			title = "Angelus6";
		}
			
		Timestamp saveTime = new Timestamp(System.currentTimeMillis());
		PluginInstance.getInstance();
			
		conversation.connect("Excel", null);
		conversation.execute("[WORKBOOK.NAME(, \"Information\")]");
		conversation.disconnect();
		conversation.connect("Excel", "Information");
		
		// With every optional value present the rows are: 1 title, 2-3 empty, 4 save time, 5
		// empty, 6-9 IP, PORT, DATABASE NAME and USER, 10 empty, 11 label, 12 SQL, which is why
		// the range ends at R12C1; absent values shift later rows up.
		sb.append(title + nr
				+ nr + nr
				+ "Save Time : " + saveTime + nr + nr
				+ (ipAddress != null ? "IP : " + ipAddress + nr :"")
				+ (port != null ? "PORT : " + port + nr :"")
				+ (database != null ? "DATABASE NAME : " + database + nr :"")
				+ (user != null ? "USER : " + user + nr :"")
				+ nr);
		
		if (sql != null && sql.length() > 0) {
			
			
			// The SQL goes into one cell: CR/LF runs become single line feeds, quotes are doubled
			// and the whole is quoted, so Excel keeps the line breaks inside the cell; e.g. lines
			// say "hi" and x joined by CR LF become one quoted field holding say ""hi"", a line
			// feed and x.
			if ((sql.getBytes().length) < excelSaveSQLMaxLength.intValue()) {
				
			String sqlString = sql.toString().replaceAll("[\\\r\\\n]+", "\\\n");
			sqlString = sqlString.replaceAll("\"", "\"\"");
			sqlString = "\"" + sqlString + "\"";
			
			sb.append("Input SQL(s)" + nr + sqlString);
			}
		}
		
		// Text format "@" is set before the poke so values are kept as typed text rather than
		// converted to numbers or dates.
		conversation.execute("[SELECT(\"R1C1:R12C1\")][FORMAT.NUMBER(\"@\")]");
		conversation.poke("R1C1:R12C1", sb.toString());
		conversation.execute("[COLUMN.WIDTH(0, \"R1C1:R12C1\", false, 3)][ROW.HEIGHT(0, \"R1C1:R12C1\", false, 3)][SELECT(\"R1C1\")]");
		conversation.disconnect();
		
	}

	/**
	 * Fills one sheet per map entry, in map order: WORKBOOK.NEXT moves to the next sheet, which is
	 * renamed to the entry key and then addressed as a DDE topic by that name. Cells are built as
	 * quoted, tab-separated fields with a CR between rows and poked into an R1C1 range sized from
	 * rowIndex and colIndex.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
	private void makeResultSheet() throws Exception {

		Iterator<String> iter = saveDataHash.keySet().iterator();

		while (iter.hasNext()) {
			StringBuffer sb = new StringBuffer();
			
			// rowIndex is the 1-based row that the next text in sb lands on; lastPokeRowIndex is
			// the first row of the range not yet poked.
			int rowIndex = 1;
			int lastPokeRowIndex = 1;
			
			
			conversation.connect("Excel", null);
			conversation.execute("[WORKBOOK.NEXT]");
			
			
			String sheetTitle = iter.next();
			SaveToExcelModel model = saveDataHash.get(sheetTitle);

			int colIndex = 0;
			conversation.execute("[WORKBOOK.NAME(, \""+sheetTitle+"\")]");
			conversation.disconnect();
			conversation.connect("Excel", sheetTitle);
			
			if(model != null){

				if(model.getText() != null){

					// Free text becomes one quoted field in A1, and rowIndex moves on to 3.
					String text = "\""+model.getText()+"\"";
					sb.append(text);
					colIndex = 1;
					rowIndex += 2;
				}
				if(model.getSqlResuleHeaderList() != null){

					ArrayList header = model.getSqlResuleHeaderList();
					ArrayList rows = model.getSqlResuleRowsList();

					// colIndex becomes the number of headers, the last column of every poked
					// range.
					colIndex = header.size();
					for(int i=0; i<header.size(); i++){

						String value = header.get(i).toString();
						sb.append("\""+value+"\"" + nc);
					}
					sb.append(nr);
					rowIndex ++;
					for(int i=0; i<rows.size(); i++){

						ArrayList row = (ArrayList) rows.get(i);
						for(int j=0; j<row.size(); j++){

							String value = "";
							Object data = row.get(j);

							// Values become cell text by type: numbers lose grouping commas, CLOBs
							// and other objects get CR/LF runs folded to one line feed, quotes
							// doubled and NULs dropped, byte arrays become hex and timestamps use
							// the DB2 format.
							if(data != null){

								String temp = null;

								if(data instanceof Number){

									temp = data.toString().replaceAll(",", "");
								}else if(data instanceof Clob){

									temp = StringUtils.getStringFromClob((Clob) data).replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"").replaceAll("\0", "");
								}else if(data instanceof byte[]){

									temp = BytesUtils.bytesToHexa((byte[])data);
								}else if(data instanceof Timestamp){

									temp = DateTimeUtil.getDB2Timestamp((Timestamp) data);
								}else{

									temp = data.toString().replaceAll("[\\\r\\\n]+", "\\\n");
									temp = temp.replaceAll("\"", "\"\"");
									temp = temp.replaceAll("\0", "");
								}

								// 32767 is Excel's per-cell character limit, compared here with
								// the default-charset byte length; a longer value keeps its first
								// 25000 characters, e.g. a 40000-byte ASCII value keeps 25000.
								if(temp.getBytes().length > 32767){
									
									value = "\"" + temp.substring(0, Math.min(25000, temp.length())) + "\"";
								}else{
									
									value = "\"" + temp + "\"";
								}

							}else{

								// Null cells show the literal text (null), so they differ from
								// empty strings.
								value = "\"(null)\"";
							}
							sb.append(value);

							if(j < row.size() - 1){

								sb.append(nc);
							}
						}
						
						// No CR after the last row, so the final range ends on it; rowIndex grows
						// only with each CR written.
						if(i < rows.size() - 1){

							sb.append(nr);
							rowIndex++;
						}

						// Once the buffer passes 1048576 characters it is poked and restarted.
						// E.g. with rowIndex at 5000 the text ends with the CR after row 4999, R1
						// to R5000 is poked, and the next range starts at 5000, where the
						// following row's text belongs.
						if(sb.length() > 1048576){
							
							conversation.execute("[SELECT(\"R"+lastPokeRowIndex+"C1:R"+rowIndex+"C"+colIndex+"\""+")][FORMAT.NUMBER(\"@\")]");
							conversation.poke("R"+lastPokeRowIndex+"C1:R"+rowIndex+"C"+colIndex, sb.toString());
							lastPokeRowIndex = rowIndex;
							sb = new StringBuffer();
						}
					}
				}
			}
			
			// Pokes whatever remains, then sets column widths from A1 and row 3 and row 1's
			// height.
			conversation.execute("[SELECT(\"R"+lastPokeRowIndex+"C1:R"+rowIndex+"C"+colIndex+"\")][FORMAT.NUMBER(\"@\")]");
			conversation.poke("R"+lastPokeRowIndex+"C1:R"+rowIndex+"C"+colIndex, sb.toString());
			conversation.execute("[COLUMN.WIDTH(0, \"R1C1, R3C1:R3C"+colIndex+"\", FALSE, 3)]"
					+ "[ROW.HEIGHT(0, \"R1C1\", false, 3)][SELECT(\"R1C1\")]");
			
			// rowIndex above 1 means a CR was counted or free text was written; row 1 then gets a
			// pattern and alignment.
			if(rowIndex > 1){
				
				conversation.execute("[SELECT(\"R1C1:R1C"+colIndex+"\")][PATTERNS(1, 1, 15)][ALIGNMENT(7)]");
			}
			
			conversation.execute("[SELECT(\"R1C1\")]");
			
			// After the last sheet Excel is brought back from the minimized state and the
			// Information sheet is shown.
			if(!iter.hasNext()){
			     
				conversation.execute("[APP.RESTORE()][WORKBOOK.ACTIVATE(\"Information\")]");
			}
			
			conversation.disconnect();
		}
	}

	private String cutStringInByte(String str, int endByte){

		StringBuffer sb = new StringBuffer();
		int totalByte = 0;
		for(char c: str.toCharArray()){

			totalByte += String.valueOf(c).getBytes().length;
			if (totalByte > endByte) {
				break;
			}
			sb.append(c);
		}

		return sb.toString();
	}
	
	/**
	 * Runs the dialog through syncExec, so worker threads can call it and wait until it is closed;
	 * isError picks an error dialog that also receives the throwable.
	 */
	private void openSyncExecDialog(final boolean isError, final String title, final String message, final Throwable e){

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){

			@Override
			public void run() {
				if(isError){

					MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message, e);

				}else{

					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
				}
			}
		});
	}

	/**
	 * Same dialogs as openSyncExecDialog() but queued with asyncExec, so the caller continues at
	 * once.
	 */
	private void openAsyncExecDialog(final boolean isError, final String title, final String message, final Throwable e){

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){

			@Override
			public void run() {
				if(isError){

					MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message, e);

				}else{

					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
				}
			}
		});
	}
	
	/**
	 * File-mode entry: checks which existing files would be overwritten, asks once, creates the
	 * workbook and hands off to saveRun(). Any exception is only printed to the console.
	 */
	public void runTest() {

		try{

			xlsSaveObj = new OpenSaveExcel();
			String memssage = "";

			if(sql != null){

				byte[] sqlByte = sql.getBytes();

				if (sqlByte.length > excelSaveSQLMaxLength.intValue()) {

					// Same .txt path as saveSQL(), so this checks the file that will be written;
					// the dot counts only after the last separator, e.g. a folder name like my.dir
					// with file report gives my.dir plus report.txt.
					int dotIndex = filename.lastIndexOf(".");
					String textPath = (dotIndex > filename.lastIndexOf(File.separatorChar) ? filename.substring(0, dotIndex) : filename) + ".txt";
					File txtFile = new File(textPath);
					isSQLexists = txtFile.exists();
				}
			}

			if(isExcelexists || isSQLexists){

				if(isExcelexists && !isSQLexists){

					memssage = MESSAGE_Same_Excel_name;

				}else if(!isExcelexists && isSQLexists){

					memssage = MESSAGE_Same_SQLText_Name;

				}else{

					memssage = MESSAGE_Same_File_Name;
				}
			}

			// The workbook is created only after the overwrite question, as creating it empties the file.
			if(memssage.length() > 0 && !MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), DIALOG_Confirm, MESSAGE_Duplicate_file_Overwrite)){

				return;
			}
			workBook = xlsSaveObj.createWorkbook(filename);

			if(workBook != null){

				saveRun();
			}else{
				
				MessageDialog.openError(Display.getCurrent().getActiveShell(), LABEL_Error, MESSAGE_Referencing_File);
			}
		}catch(Exception e){

			e.printStackTrace();
		}
	}

	public void setExcelexists(boolean isExcelexists) {

		this.isExcelexists = isExcelexists;
	}

	/**
	 * Writes the workbook on a background thread: Information sheet at index 0, result sheets from
	 * index 1, then the over-long SQL .txt if needed. The progress entry is keyed by the workbook
	 * object, and the finally block ends it and closes the workbook whatever happens.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void saveRun() throws Exception {

		if(saveDataHash != null && saveDataHash.size() > 0){

			ThreadDispatcher.async(new Runnable() {
				@Override
				public void run() {

					PluginInstance pluginInstance = PluginInstance.getInstance();
					try{

						pluginInstance.startProgress(workBook, PROGRESS_Save_To_Excel + "...");

						int sheetIndex = 0;

						createMainPage(sheetIndex++);
						createResultPages(sheetIndex);

						String message = MESSAGE_Completed_file_Saved;
						if (sql != null) {

							byte[] sqlByte = sql.getBytes();
							if (sqlByte.length > excelSaveSQLMaxLength.intValue()) {

								saveSQL();
								// The note about the separate .txt file is added only when neither
								// file existed before.
								if (!isSQLexists && !isExcelexists) {

									message += "\r\n" + MESSAGE_SaveToExcel_6;
								}
							}
						}

						openSyncExecDialog(false, DIALOG_Information,message, null);

						// With auto-run set, the saved file is opened in Excel after the user
						// closes the message, since the dialog above blocks this thread.
						if(isAutoRun){

							if(MSOfficeExcel.isInstalled()){

								try{

									MSOfficeExcel.execute(filename);
								}catch (Exception e) {

									e.printStackTrace();
								}
							}
						}

					}catch (OutOfMemoryError e) {

						openSyncExecDialog(true, DIALOG_Insufficitent_Memory, MESSAGE_SaveToExcel_4, e);
						return;

					}catch (Exception e) {

						openSyncExecDialog(true, LABEL_Error, MESSAGE_SaveToExcel_5, e);
						return;

					}finally {

						pluginInstance.doneProgress(workBook);
						xlsSaveObj.closeWorkbook(workBook);
					}
				}
			}, "SaveToExcel");
		}
	}

	/**
	 * Adds one sheet per non-null map entry at consecutive indexes from sheetIndex; null entries
	 * get no sheet and use no index. All cells on a sheet share one wrapped, white, thin-bordered
	 * Arial 10 format.
	 */
	@SuppressWarnings("deprecation")
	private void createResultPages(int sheetIndex) throws Exception {

		Iterator<String> iter = saveDataHash.keySet().iterator();

		while (iter.hasNext()) {

			String title = iter.next();
			SaveToExcelModel value = saveDataHash.get(title);

			if(value != null){

				WritableSheet ws = xlsSaveObj.createSheet(workBook, title, sheetIndex++);
				
				WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
					    UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
				WritableCellFormat wcf = new WritableCellFormat(wf);
				wcf.setWrap(true);
				wcf.setBackground(Colour.WHITE);
				wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
				
				if(value.getText() != null){

					String text = value.getText();
					// lineNo is 1 plus the line feeds found after position 0, since each search
					// starts at index+1; e.g. "a\nb\nc" gives 3, and A1 is merged down to 0-based
					// row 3, four rows in all.
					int lineNo = 1;
					int index = 0;
					while((index=text.indexOf("\n", index+1)) != -1){
					    lineNo++;
					}

					Label lr = new Label(0, 0, text, wcf);
					ws.mergeCells(0, 0, 0, lineNo);
					ws.addCell(lr);
					xlsSaveObj.columnAutoSize(0, ws);
				}

				if(value.getSqlResuleHeaderList() != null){

					ArrayList heads = value.getSqlResuleHeaderList();
					ArrayList rows = value.getSqlResuleRowsList();

					int rowNo = 0;
					int col = 0;
					// The execution time takes row 0 and row 1 stays empty, so the header starts
					// at row 2, or at row 0 without it; each writer returns the next free row.
					if(value.getExecTime() != null){

						Label lr = new Label(0, rowNo++, LABEL_ExecutionTime + " : " + DateTimeUtil.getDB2Timestamp(value.getExecTime()), wcf);
						ws.addCell(lr);
						rowNo++;
					}

					rowNo = xlsSaveObj.writeTableHeaderToExcel(ws, heads, col, rowNo);
					rowNo = xlsSaveObj.writeTableRowsToExcel(ws, col, rowNo, heads, rows);

					for(int c=0; c<heads.size(); c++){

						xlsSaveObj.columnAutoSize(c, ws);
					}
				}
			}
		}
	}

	/**
	 * Builds the Information sheet at the given index: the product title via writeTitleToExcel(),
	 * which returns the next row, a skipped row, one bold line per non-null connection field, then
	 * the SQL in a merged wrapped cell under a bold label.
	 */
	@SuppressWarnings("deprecation")
	private void createMainPage(int sheetIndex) throws Exception {

		int row = 0;
		WritableSheet ws = xlsSaveObj.createSheet(workBook, DIALOG_Information, sheetIndex);

		String title = "Angelus";

		if(PluginInstance.getInstance().getExecutingVersion() == PluginInstance.EXECUTING_ANGELUS6){

			title = "Angelus6";
		}

		row = xlsSaveObj.writeTitleToExcel(ws , title);
		row++;

		WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false,
			    UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		
		PluginInstance.getInstance();
		Label lr = null;
		if(ipAddress != null){

			lr = new Label(0, row++, TEXT_IP+" : "+ipAddress, wcf);
			ws.addCell(lr);
		}
		if(port != null){

			lr = new Label(0, row++, LABEL_PORT+" : "+port, wcf);
			ws.addCell(lr);
		}
		if(database != null){

			lr = new Label(0, row++, LABEL_DATABASE+" : "+database, wcf);
			ws.addCell(lr);
		}
		if(user != null){

			lr = new Label(0, row++, LABEL_USER+" : "+user, wcf);
			ws.addCell(lr);
		}
		if(sql != null && sql.length() > 0){
			String sqlString = sql;
			byte[] sqlByte = sql.getBytes();
			// Over-long SQL is replaced by a note, since saveRun() writes the text itself to the
			// .txt file.
			if (sqlByte.length > excelSaveSQLMaxLength.intValue()) {
				
				sqlString = MESSAGE_SaveToExcel_6;
			}
			
			sqlString = sqlString.replaceAll("[\\\r\\\n]+", "\\\n");
			
			// Lines are counted as in createResultPages(), and the SQL cell is merged from its row
			// down lineNo rows further, e.g. two lines on row 8 merge rows 8 to 10.
			int index = 0;
			int lineNo = 1;
			while((index=sqlString.indexOf("\n", index+1)) != -1){
			    lineNo++;
			}

			row++;
			WritableFont wf1 = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false,
				    UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
			WritableCellFormat wcf1 = new WritableCellFormat(wf1);
			Label lr1 = new Label(0, row++, TEXT_Input_SQLs, wcf1);
			ws.addCell(lr1);
			
			WritableFont wf2 = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
				    UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
			WritableCellFormat wcf2 = new WritableCellFormat(wf2);
			wcf2.setWrap(true);
			wcf2.setBackground(Colour.WHITE);
			wcf2.setBorder(Border.ALL, BorderLineStyle.THIN);

			Label lr2 = new Label(0, row, sqlString, wcf2);
			ws.mergeCells(0, row, 0, row+lineNo);
			ws.addCell(lr2);
			xlsSaveObj.columnAutoSize(0, ws);
		}
	}

	/**
	 * Copies the grid's rows in column display order, leaving out hidden display positions, and
	 * appends them to rowsList as one list. Rows come from each item's data (a List, or a
	 * DSTreeNodeData's data) when sqlResult is null, else from sqlResult by item index; grid cell
	 * models become their text. nonVisible holds display positions as filled by
	 * getSortedColumnList(); e.g. order [2,0,1] with position 1 hidden turns [a,b,c] into [c,b].
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getSortedRowList(ArrayList rowsList, Grid grid, SqlResult sqlResult, List<Integer> nonVisible) {

		int[] columnOrder = grid.getColumnOrder();
		GridItem[] items = grid.getItems();
		ArrayList rows = new ArrayList();
		for(int i=0; i<items.length; i++){

			List row = null;
			if(sqlResult == null){

				Object obj = items[i].getData();
				if(obj != null){

					if(obj instanceof List){

						row = (List) obj;

					}else if(obj instanceof DSTreeNodeData){

						row = (List) ((DSTreeNodeData) obj).getData();
					}
				}

			}else{

				row = (List) sqlResult.getRows().get(i);
			}

			List newRow = new ArrayList();
			for(int j=0; j<row.size(); j++){

				if(nonVisible.contains(j)){

					continue;
				}

				Object obj = row.get(columnOrder[j]);
				if(obj != null && obj instanceof DSGridCellModel){

					obj = ((DSGridCellModel)obj).getText();
				}
				newRow.add(obj);
			}

			rows.add(newRow);
		}

		rowsList.add(rows);
	}

	/**
	 * Collects visible column titles in display order and records each hidden display position in
	 * nonVisible, so getSortedRowList() can skip the same positions; the titles are appended to
	 * headList as one list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getSortedColumnList(ArrayList headList, Grid grid, List<Integer> nonVisible) {

		int[] columnOrder = grid.getColumnOrder();
		GridColumn[] columns = grid.getColumns();
		ArrayList heads = new ArrayList();
		for(int i=0; i<columns.length; i++){

			if(columns[columnOrder[i]].isVisible()){

				heads.add(columns[columnOrder[i]].getText());
			}else{

				nonVisible.add(i);
			}
		}

		headList.add(heads);
	}

	/**
	 * Writes the SQL in the platform's default charset to the .txt path derived from filename;
	 * does nothing for null or empty SQL.
	 */
	private void saveSQL() {

		if(sql != null && sql.length() > 0){

			int dotIndex = filename.lastIndexOf(".");
			String textPath = (dotIndex > filename.lastIndexOf(File.separatorChar) ? filename.substring(0, dotIndex) : filename) + ".txt";
			Charset charset = Charset.defaultCharset();

			saveFile(textPath, charset, sql);
		}
	}

	public void setAutoRun(boolean isAutoRun) {

		this.isAutoRun = isAutoRun;
	}

	/**
	 * Writes text to filePath, replacing any content, and stores its folder under "TextFilePath"
	 * only on success. Errors show a dialog via Display.getCurrent(), which needs the UI thread.
	 * The close in finally covers failures before the first close; closing an already closed
	 * writer has no effect.
	 */
	protected void saveFile(String filePath, Charset charset, String text) {

		File file = new File(filePath);
		FileOutputStream outputStream = null;
		OutputStreamWriter fWriter = null;
		try{

			outputStream = new FileOutputStream(file);
			fWriter = new OutputStreamWriter(outputStream, charset);
			fWriter.write(text);
			fWriter.close();

			PluginInstance.getInstance().putFilePath("TextFilePath", file.getParent());

		}catch(Exception e){

			MessageDialog.openError(Display.getCurrent().getActiveShell(), LABEL_Error, MESSAGE_Error_Saved, e);
		}finally{

			try{

				if(fWriter != null){

					fWriter.close();
				}
				if(outputStream != null){

					outputStream.close();
				}

			}catch(Exception e1){}
		}
	}
}
