/*
 * Exports SQL results to Excel in one of four ways, and run() picks which one. Result snapshots or
 * UI widgets can be written into a new .xls workbook through JXL, or pushed into a running Excel
 * instance over DDE. The DDE paths call connectToExcel in a loop until it connects or fails,
 * launching Excel at most once. A background thread then inserts sheets, fills an Information
 * sheet and pokes tab- and CR-separated text into one sheet per result. The file paths create the
 * workbook on the calling thread, write the sheets on a ThreadDispatcher thread and close the
 * workbook in a finally block. SQL text too large for one cell is saved to a sibling .txt file,
 * and dialogs are raised on the SWT display thread.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.csvExport;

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

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sub.ResultSnapshot;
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
 * Excel 내보내기를 제공하는 클래스입니다.
 *
 */
public class ExcelExporter implements Runnable {
	/**
	 * Helper created in save() and used by saveWorkbookAsync, writeInfoSheet and writeSheets;
	 * exportAll works with its own local instance instead.
	 */
	private OpenSaveExcel openSaveExcel;
	/**
	 * Workbook opened in save() at filePath; it is also the progress key of the background save,
	 * and that thread's finally block closes it.
	 */
	private WritableWorkbook workbook;
	/**
	 * Target .xls path; saveSqlToFile derives the .txt name from it, and promptSaveFile replaces
	 * it with the text file the user chose.
	 */
	private String filePath = null;
	private String sqlText = null; // SQL TEXT
	/**
	 * Raw UI widgets to export; run() looks at these only when resultSets is null.
	 */
	private List sources = null;
	/**
	 * Key passed to WorkbenchManager.getConnectionInfo to fill the IP, port, database and user
	 * lines of the information sheet.
	 */
	private String connectionName = null; // DB연결정보설정명

	/**
	 * Maps sheet title to snapshot; the LinkedHashMap keeps insertion order, so sheets appear in
	 * the order results were added.
	 */
	private LinkedHashMap<String,ResultSnapshot> resultSets; // Grid데이타
	private boolean includeSql = false; // sql text 포함
	/**
	 * Compared with sqlText.getBytes() in the default charset; above it the SQL is kept out of a
	 * cell and written to a .txt file instead.
	 */
	private final static Integer MAX_CELL_BYTES = 32760; // 한셀에 표현될수 있는 최대 byte수
	/**
	 * Set through setOverwrite; save() uses it only to choose whether to confirm, and
	 * saveWorkbookAsync skips the saved-as-text note when it is true.
	 */
	private boolean overwrite = false; // 항상 덮어쓰기
	/**
	 * Whether the .txt target already existed; save() or promptSaveFile sets it before the text
	 * file is written.
	 */
	private boolean fileExists = false; // 파일 존재여부
	/**
	 * Set through setAutoOpen; after a successful background save the workbook is opened with
	 * MSOfficeExcel.execute if Excel is installed.
	 */
	private boolean openAfterSave = false; // 저장 후 파일 열기

	/////////////////////////////////////////////////////////////////////////
	// Clipboard
	/////////////////////////////////////////////////////////////////////////
	private boolean toClipboard = false; // Clipboard에 저장
	/**
	 * One conversation reused for every connect/disconnect cycle, created on the first
	 * connectToExcel call.
	 */
	private DDEClientConversation ddeConversation = null; // excel dde 연결자
	/**
	 * Cell separator inside the text poked into an Excel range.
	 */
	private static String TAB = "\t";
	/**
	 * Row separator for poked text; line breaks inside values are turned into LF first so they
	 * stay within their cell instead of starting a new row.
	 */
	private static String CARRIAGE_RETURN = "\r";
	/**
	 * connected, excelRunning, excelLaunched, failed and connectTries drive the retry loop in
	 * exportToClipboard and pasteObjects, and later decide whether a new workbook is opened.
	 */
	private boolean connected = false; // excel 연결 여부
	/**
	 * True once this exporter started Excel itself; the write threads read it to decide whether to
	 * send [NEW()].
	 */
	private boolean excelLaunched = false; // excel 실행 여부
	/**
	 * Lets connectToExcel build and configure the conversation only once across its repeated
	 * calls.
	 */
	private boolean firstConnect = true; // excel 첫번째로 연결여부
	/**
	 * Set on the first successful connect; when it is true and excelLaunched is false, Excel was
	 * already open before the export.
	 */
	private boolean excelRunning = false; // excel running 여부
	private boolean failed = false; // excel failed 여부
	/**
	 * Counts failed attempts made after Excel was found not to answer; reaching 30 sets failed.
	 */
	private int connectTries = 0; // failed connects after the launch

	/////////////////////////////////////////////////////////////////////////

	public ExcelExporter(String connectionName, String filePath, String sqlText, List sources) {
		// Widget export to a file: resultSets stays null, so run() calls exportAll.
		this.connectionName = connectionName;
		this.filePath = filePath;
		this.sqlText = sqlText;
		this.sources = sources;
	}

	/**
	 * Widget export without a file path; with toClipboard true, run() calls pasteObjects.
	 */
	public ExcelExporter(String connectionName, List sources, boolean toClipboard) {
		this.connectionName = connectionName;
		this.sources = sources;
		this.toClipboard = toClipboard;
	}

	/**
	 * Snapshot export to a file; includeSql stays false, so the SQL is left out of the information
	 * sheet and no .txt file is written.
	 */
	public ExcelExporter(String connectionName, String filePath, String sqlText, LinkedHashMap<String,ResultSnapshot> resultSets) {
		this.connectionName = connectionName;
		this.filePath = filePath;
		this.sqlText = sqlText;
		this.resultSets = resultSets;
	}

	/**
	 * Like the snapshot constructor above, but includeSql decides whether the SQL goes into the
	 * information sheet or, when oversized, into a .txt file.
	 */
	public ExcelExporter(String connectionName, String filePath, String sqlText, LinkedHashMap<String,ResultSnapshot> resultSets, boolean includeSql) {
		this.connectionName = connectionName;
		this.filePath = filePath;
		this.sqlText = sqlText;
		this.resultSets = resultSets;
		this.includeSql = includeSql;
	}

	/**
	 * Snapshot export with no file path; with toClipboard true, run() pushes the data into Excel
	 * over DDE.
	 */
	public ExcelExporter(String connectionName, String sqlText, LinkedHashMap<String,ResultSnapshot>  resultSets, boolean includeSql, boolean toClipboard) {
		this.connectionName = connectionName;
		this.sqlText = sqlText;
		this.resultSets = resultSets;
		this.includeSql = includeSql;
		this.toClipboard = toClipboard;
	}

	/**
	 * resultSets takes precedence over sources, and toClipboard then chooses DDE or a .xls file;
	 * when both are null, nothing happens.
	 */
	@Override
	public void run() {
		if (resultSets != null) {
			if (toClipboard) {
				exportToClipboard();
			}else {
				save();
			}
		}else if (sources != null) {
			if (toClipboard) {
				pasteObjects();
			}else {
				exportAll();
			}
		}
	}

	/**
	 * Runs the DDE snapshot path only when Excel is installed with major version 12 or higher. It
	 * may first save oversized SQL to a text file, and cancelling there stops the whole copy. It
	 * then connects and starts the background writer only when there is at least one result.
	 */
	private void exportToClipboard() {

		if (MSOfficeExcel.isInstalled()) {
			int excelVersion = getExcelVersion();
			if (excelVersion < 12) {
				showMessage(false, Messages2.INFORMATION, Messages2.MSG_EXCEL_VERSION_UNSUPPORTED, null);
				return;
			}
			// sqlText must not be null when includeSql is set. SQL this large is left out of the
			// Excel sheet by pasteInfoSheet, so the user is offered a .txt file for it instead.
			if ( includeSql && sqlText.getBytes().length > MAX_CELL_BYTES  ) {
				if (!promptSaveFile()) {
					return;
				}
			}
			// Leaves the loop only after a successful connect, a failed launch or a launched Excel
			// that does not answer; failed is set only in connectToExcel.
			while(!connected && !failed) { //연결할때까지 실행
				connectToExcel();
			}
			// Stops without writing anything; connectToExcel has already shown an error dialog for
			// a failed launch or for exhausted retries.
			if (failed) return;

			// With an empty map, no writer thread is started.
			if (resultSets.size() > 0) {
				writeSheetsAsync();
			}
		}else {
			showMessage(false, Messages2.INFORMATION, Messages2.MSG_EXCEL_NOT_INSTALLED, null);
		}
	}

	/**
	 * Reads the App Paths registry entry for excel.exe, takes the last backslash-separated segment
	 * of its Path value and keeps only the digits; for example, a last segment of "X16" gives 16.
	 * The registry is read again on every call.
	 */
	private int getExcelVersion() {
		int excelVersion = 0;
		String excelPath = RegQuery.getWin32Registry("HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe", "Path");
		// The regex matches a single backslash; split drops trailing empty strings, so a trailing
		// backslash still leaves the folder name as the last element.
		String[] excelPath_ = excelPath.split("\\\\");
		String excelPath_last = excelPath_[(excelPath_.length - 1)];
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i < excelPath_last.length() ;i++ ) {
			char c = excelPath_last.charAt(i);
			if( (c>='0' && c<='9')  )buffer.append(c);
		}
		if (buffer != null) {
			excelVersion = Integer.parseInt(buffer.toString());
		}
		return excelVersion;
	}

	/**
	 * Makes one connection attempt per call, and the caller repeats it until connected or failed
	 * becomes true. The conversation is set up only on the first call.
	 */
	private void connectToExcel() {

		if (firstConnect) {
			ddeConversation = new DDEClientConversation();
			ddeConversation.setTimeout(10000); //Timeout(10초)
			ddeConversation.setTextFormat(ClipboardFormat.CF_UNICODETEXT); // text format unicode변경
			firstConnect = false;
		}

		try {
			// With no topic this talks to the application as a whole; the writers later reconnect
			// with a sheet name as the topic to address that sheet's cells.
			ddeConversation.connect("Excel", null); //연결
			connected = true;	// 연결한 후 저장
			excelRunning = true; //실행된 상태라면 새 workbook이 생성 않되게 저장
			//버전 15 미만에서만 Excel 을 최소화 상태로 둔다.
			int excelVersion = getExcelVersion();
			if(excelVersion < 15) {
				ddeConversation.execute("[APP.MINIMIZE()]"); //minimize
			}

		}catch (DDEException dde) { //연결실패한경우
			// Excel is started at most once. Later failed attempts wait a second, so the caller's
			// loop keeps calling connect until one succeeds, the launch fails or 30 attempts after
			// the launch (about half a minute) have failed.
			if (!connected && !excelRunning && !excelLaunched) {
				try {
					// A launch error ends the loop through failed. A successful launch returns
					// without connecting, so the caller's next iteration tries again.
					MSOfficeExcel.execute(); // 먼저 엑셀을 실행
					excelLaunched = true; // 실행한후 저장
					synchronized (this) {
						Thread.sleep(1000); //1초 대기
					}
				} catch (Exception ex) { // 엑셀실행에 예외가 있으면 실패
					showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXCEL_LAUNCH_FAILED, ex);
					failed = true;
					return;
				}
			}else {
				try {
					// An interrupted wait also ends the loop, without showing a dialog.
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					failed = true;
				}
				// Only waits in this branch are counted; the 30th failed wait shows the error and
				// stops the loop.
				if (!failed && ++connectTries >= 30) {
					showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXCEL_LAUNCH_FAILED, dde);
					failed = true;
				}
			}
		}
	}

	/**
	 * Asks whether to save the SQL as text, lets the user choose a file, confirms overwriting an
	 * existing one and writes it. Returns true once saveSqlToFile has run and false on any cancel.
	 * Display.getCurrent() is used, so this relies on being called on the SWT UI thread.
	 */
	private boolean promptSaveFile(){
		if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages2.TITLE_CONFIRM, Messages2.MSG_CONFIRM_SAVE_SQL_TEXT)){
			FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
			dialog.setText(".txt Save");
			dialog.setFilterExtensions(new String[] { "*.txt", "*.*" });
			// 최근 경로 가져오기
			String filePath = WorkbenchManager.getInstance().getFilePath("RunnerFilePath");
			if (filePath != null) {
				dialog.setFilterPath(filePath);
			}else {
				dialog.setFilterPath("/");
			}
			String open = dialog.open();
			if (open == null) { // 파일 선택을 취소한 경우
				return false;
			}else { //SQL 텍스트 파일 저장
				File file = new File(open);
				if (file == null) {
					return false;
				}
				// saveSqlToFile replaces everything after the last dot with txt, so picking q.sql
				// writes q.txt.
				this.filePath = open;
				this.fileExists = file.exists();
				// 선택한 경로 저장
				WorkbenchManager.getInstance().putFilePath("RunnerFilePath", file.getParent());
				if (fileExists) {
					if (!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages2.TITLE_CONFIRM, Messages2.MSG_CONFIRM_OVERWRITE)){
						return false;
					}else {
						saveSqlToFile();
					}
				}else {
					saveSqlToFile();
				}
				return true;
			}
		}else {
			return false;
		}
	}

	/** Excel Sheet 작성 */
	private void writeSheetsAsync(){
		// DDE writing runs on a background thread named SaveToExcel, and the caller returns at
		// once; results and errors are reported from that thread through dialogs.
		try {
			ThreadDispatcher.async(new Runnable() {
				@Override
				public void run() {
					final WorkbenchManager manager = WorkbenchManager.getInstance();
					try {
						//워크벤치 진행표시 설정
						manager.startProgress(this, Messages2.PROGRESS_COPY_TO_EXCEL+"...");

						// A new workbook is made when Excel was already running before this
						// export, or when this export launched it and the version is 15 or later;
						// otherwise sheets go into the active workbook.
						if ((excelRunning && !excelLaunched) || (excelLaunched && getExcelVersion() >= 15)) {
							ddeConversation.execute("[NEW()]"); // new workbook
						}
						try {
							// Inserts one sheet per result, next to the active sheet that
							// pasteInfoSheet renames. The disconnect in finally releases the
							// application-level conversation before pasteInfoSheet reconnects.
							int workbooksNeeded = resultSets.size();
							for (int i = 0; i < workbooksNeeded; i++) {
								ddeConversation.execute("[WORKBOOK.INSERT()]"); // add page
							}
						}finally {
							ddeConversation.disconnect();
						}

						// Order matters: pasteInfoSheet renames the active sheet, then
						// writeDataSheets moves forward from it with WORKBOOK.NEXT once for each
						// result.
						pasteInfoSheet(); // information sheet

						writeDataSheets(); 	// data sheet

						// The completion dialog is queued asynchronously so this thread does not
						// wait for it; the error paths below use the blocking showMessage.
						showMessageAsync(false, Messages2.INFORMATION, Messages2.MSG_COPY_COMPLETED, null);
					} catch(OutOfMemoryError oom){
						showMessage(true, Messages2.TITLE_OUT_OF_MEMORY, Messages2.MSG_OUT_OF_MEMORY, oom);
					} catch (Exception ex) {
						showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXPORT_FAILED, ex);
					}finally {
						// The progress key is this anonymous Runnable, the same object passed to
						// startProgress above.
						manager.doneProgress(this); //워크벤치 진행표시 완료
					}
				}
			}, "SaveToExcel");
		} catch(OutOfMemoryError oom){
			showMessage(true, Messages2.TITLE_OUT_OF_MEMORY, Messages2.MSG_OUT_OF_MEMORY, oom);
		} catch (Exception ex) {
			showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXPORT_FAILED, ex);
		}
	}

	/**
	 * Excel 첫째시트 작성(일부 Cell)
	 */
	private void pasteInfoSheet() throws DDEException {

		// Builds one CR-separated text block and pokes it down column A of the Information sheet:
		// product name, blank lines, save time, the four connection fields and, when allowed, the
		// SQL as a single quoted cell.
		String sqlText_ = ""; //SQL TEXT
		StringBuffer sb = new StringBuffer();

		// The label depends on the workbench default interval; the value 30 selects the shorter
		// name.
		String productName = (WorkbenchManager.getInstance().getDefaultInterval() == 30)? "Angelus" : "Angelus6";
		Timestamp current = new Timestamp(System.currentTimeMillis());

		// Database 연결 정보 변수 설정
		CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionName);
		String ip = connectionInfo.getIpAddress();
		String port = connectionInfo.getPort();
		String db = connectionInfo.getDatabase();
		String user = connectionInfo.getUser();

		ddeConversation.connect("Excel", null);

		// Renames the active sheet, then reconnects using that name as the topic so the next poke
		// writes into its cells.
		ddeConversation.execute("[WORKBOOK.NAME(, \"Information\")]"); // activate/set one
		ddeConversation.disconnect();
		ddeConversation.connect("Excel", "Information");

		sb.append(productName+CARRIAGE_RETURN+
				CARRIAGE_RETURN+CARRIAGE_RETURN+
				"Save Time : "+current+CARRIAGE_RETURN+CARRIAGE_RETURN+
				"IP : "+ip+CARRIAGE_RETURN+
				"PORT : "+port+CARRIAGE_RETURN+
				"DATABASE NAME : "+db+CARRIAGE_RETURN+
				"USER : "+user+CARRIAGE_RETURN+CARRIAGE_RETURN);

		//SQL(s)입력후 SQL(s)를 포함
		if(sqlText != null && sqlText.length() > 0 && includeSql) {

			byte[] bytes = sqlText.getBytes();
			//셀 크기를 초과하지 않을 때만 포함
			if ( bytes.length < MAX_CELL_BYTES ) {
				sqlText_ = sqlText;
				// Each run of CR/LF becomes one LF so the SQL stays in a single cell, and quotes
				// are doubled so the value can be wrapped in quotes; for example, SELECT 'a' CRLF
				// FROM t becomes "SELECT 'a' LF FROM t".
				sqlText_ = sqlText_.toString().replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"");
				sqlText_ = "\""+sqlText_+"\"";
				sb.append("Input SQL(s)"+CARRIAGE_RETURN+sqlText_);
			}
		}
		// The cells get text format before the poke, and the 12-row range fits the block: name in
		// row 1, save time in row 4, connection fields in rows 6–9, SQL heading in row 11 and the
		// SQL in row 12.
		ddeConversation.execute("[SELECT(\"R1C1:R12C1\")][FORMAT.NUMBER(\"@\")]"); // format
		ddeConversation.poke("R1C1:R12C1", sb.toString());
		ddeConversation.execute("[COLUMN.WIDTH(0, \"R1C1:R12C1\", false, 3)][ROW.HEIGHT(0, \"R1C1:R12C1\", false, 3)][SELECT(\"R1C1\")]"); // format
		ddeConversation.disconnect();
	}


	/**
	 * Excel Data Sheet작성(SQL결과)
	 */
	private void writeDataSheets() throws Exception{

		// SQL결과정보
		Iterator it = resultSets.keySet().iterator();

		// Each result gets one sheet: the next sheet is activated and renamed to the map key, then
		// its values are built as quoted, TAB-separated cells in CR-separated rows and poked in
		// blocks.
		while(it.hasNext()) {

			StringBuffer data = new StringBuffer(); //data
			// rowCount is the 1-based Excel row on which the block being built ends, and
			// rowCount_pre is the row where the not-yet-poked block starts.
			int rowCount = 1;
			int rowCount_pre = rowCount;

			ddeConversation.connect("Excel", null);

			ddeConversation.execute("[WORKBOOK.NEXT]"); //activate next sheet

			String title = (String) it.next();

			ResultSnapshot resultSnapshot = resultSets.get(title);
			int maxColCount = 0;

			// The map key is placed between quotes in the DDE macro as the new sheet name, and is
			// reused as the topic for the reconnect below.
			ddeConversation.execute("[WORKBOOK.NAME(, \"" + title + "\")]"); // activate/set one
			ddeConversation.disconnect();

			ddeConversation.connect("Excel", title);
			if (resultSnapshot != null) {
				if (resultSnapshot.getLocation() != null) {
					data.append("\""+resultSnapshot.getLocation()+"\"" );
					maxColCount = 1;
					rowCount++;
					rowCount++; //라인띄우기
				}
				//실제 컬럼과 Row에 대한 처리
				if (resultSnapshot.getColumnNames() != null) {
					ArrayList colNames = resultSnapshot.getColumnNames();
					ArrayList rows = resultSnapshot.getRows2();
					// The poke range's column count comes from the header and replaces the 1 set
					// for the location line.
					maxColCount = colNames.size();

					//헤더 컬럼 표시
					for (int i = 0; i < colNames.size(); i++) {
						String name = colNames.get(i).toString();
						data.append("\""+name+"\"" + TAB);
					}
					data.append(CARRIAGE_RETURN);
					// With a header and 3 rows and no location, rowCount ends at 4, so the final
					// poke covers R1C1:R4Cn: header in row 1 and data in rows 2–4.
					rowCount++;
					// Rows
					for (int j = 0; j < rows.size(); j++) {
						ArrayList row = (ArrayList) rows.get(j);
						for (int k = 0; k < row.size(); k++) {

							String value = "";
							Object c = row.get(k);
							if (c != null) {

								if (c instanceof Number) {
									// Commas are removed from the number's string form before
									// poking.
									value = c.toString().replaceAll(",", ""); // 수치형 필드에서 separator(,)삭제
								}else if (c instanceof Clob) {
									// CLOB text gets the same newline, quote-doubling and
									// NUL-removal treatment as plain strings.
									value = StringUtils.getStringFromClob((Clob)c).replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"").replaceAll("\0", "");
								}else if (c instanceof byte[]) {
									byte[] bytesData = (byte[]) c;
									value = BytesUtils.bytesToHexa(bytesData);
								}else if (c instanceof Timestamp) {
									// Timestamps are formatted by DateTimeUtil.getDB2Timestamp and
									// then wrapped in quotes below like every other value.
									value = DateTimeUtil.getDB2Timestamp((Timestamp)c);
								}else {
									value = c.toString().replaceAll("[\\\r\\\n]+", "\\\n"); //다른형태 필드 Carriage Return/New Line 삭제
									value = value.replaceAll("\"", "\"\""); //다른형태 필드 "치환
									value = value.replaceAll("\0","");
								}

								// Values over 32767 bytes in the default charset keep only their
								// first 25000 chars; for example, a 40000-char ASCII string is
								// poked as 25000 chars.
								if ( value.getBytes().length > 32767) {  //셀최대값을 초과하면 잘라냄
									value = "\""+value.substring(0, Math.min(25000, value.length()))+"\"";
								}else {
									value = "\""+value+"\"";
								}
							}else {
								// Null cells show the literal text (null), so they can be told
								// apart from empty strings.
								value = "\"(null)\"";
							}

							data.append(value);
							// No TAB follows the last cell of a row, and no CR follows the last
							// row.
							if (k < row.size() - 1) {
								data.append(TAB);
							}
						}
						if (j < rows.size() - 1) {
							data.append(CARRIAGE_RETURN);
							rowCount++;
						}
						// 시트 메모리 부족 처리(1M)
						if (data.length() > 1048576) {
							// Once the block passes 1,048,576 chars it is poked over rows
							// rowCount_pre..rowCount, and the next block starts at rowCount.
							ddeConversation.execute("[SELECT(\"R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"\")][FORMAT.NUMBER(\"@\")]"); //text로적용
							ddeConversation.poke("R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"",data.toString()); //data입력
							rowCount_pre = rowCount;
							data = new StringBuffer(); //행 합친결과 다시 초기화
						}
					}
				}
			}

			// 해당 시트 마무리작업
			ddeConversation.execute("[SELECT(\"R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"\")][FORMAT.NUMBER(\"@\")]"); //text로적용
			// Whatever remains is poked even when it is empty, and the sheet is then formatted.
			ddeConversation.poke("R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"",data.toString()); //data입력
			ddeConversation.execute("[COLUMN.WIDTH(0, \"R1C1, R3C1:R3C"+maxColCount+"\", FALSE, 3)][ROW.HEIGHT(0, \"R1C1\", false, 3)][SELECT(\"R1C1\")]"); //format sheet, msg

			// rowCount above 1 means at least one line break was counted, so row 1 gets the header
			// fill and alignment.
			if(rowCount > 1) {
				ddeConversation.execute("[SELECT(\"R1C1:R1C"+maxColCount+"\")][PATTERNS(1, 1, 15)][ALIGNMENT(7)]"); //header pattern, alignment
			}
			ddeConversation.execute("[SELECT(\"R1C1\")]"); //return to A1
			// After the last result, Excel is restored and the Information sheet is brought to the
			// front.
			if (!it.hasNext()) {
				ddeConversation.execute("[APP.RESTORE()][WORKBOOK.ACTIVATE(\"Information\")]"); //last sheet, restore, activate properties
			}
			ddeConversation.disconnect();
		}
	}

	/**
	 * 문자열을 지정한 byte 수 이내로 자른다.
	 *
	 * @param s 원본 문자열
	 * @param maxBytes 최대 byte 수
	 */
	private String truncateToBytes(String s, int maxBytes) {
		// Measures each char in the default charset and stops before the first one that would pass
		// maxBytes; for example, "abc" with maxBytes 2 gives "ab".
		StringBuffer result = new StringBuffer();
		int bytesSoFar = 0;
		for (char c : s.toCharArray()) {
			String character = String.valueOf(c);
			bytesSoFar += character.getBytes().length;
			if(bytesSoFar > maxBytes) {
				break;
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * 공통 Message Dialog 호출
	 */
	private void showMessage(boolean error, String title,
			String msg, Throwable msgEx){
		// syncExec blocks the caller until the dialog closes, so this works from the UI thread and
		// from the background writers alike.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (error) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), title, msg, msgEx);
				}else {
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, msg);
				}
			}
		});
	}

	/**
	 * 공통 Message Dialog(비동기) 호출
	 */
	private void showMessageAsync(boolean error, String title,
			String msg, Throwable msgEx){
		// asyncExec only queues the dialog, so the caller goes on; it is used for the completion
		// message after DDE copies.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (error) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), title, msg, msgEx);
				}else {
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, msg);
				}
			}
		});
	}

	/*
	 * Excel 파일로 저장
	 */
	public void save() {
		// Runs on the caller's thread: creates the workbook, decides whether to ask for
		// confirmation and then starts the background writer; if the user declines, nothing is
		// written.
		try {
			//엑셀환경설정
			openSaveExcel = new OpenSaveExcel();
			//새로운 엑셀워크북생성
			workbook = openSaveExcel.createWorkbook(filePath);

			if (workbook != null) {
				String msg = "";
				// sql texts가 한셀 제한을 초과할때 txt파일 존재하는지 확인
				byte[] bytes = (sqlText != null) ? sqlText.getBytes() : new byte[0];
				if (includeSql && bytes.length > MAX_CELL_BYTES) {
					// The sibling text file is the path up to the last dot plus .txt, so out.xls
					// becomes out.txt.
					String sqlFile = filePath.substring(0,filePath.lastIndexOf("."))+".txt";
					File file = new File(sqlFile);
					fileExists = file.exists();
				}
				//존재 여부 확인후 메시지 출력
				if (overwrite || fileExists) {
					if (overwrite&&!fileExists) {
						msg = Messages2.MSG_OVERWRITE_EXCEL_FILE;
					}else if (!overwrite&&fileExists) {
						msg = Messages2.MSG_TEXT_FILE_EXISTS;
					}else {
						msg = Messages2.MSG_OVERWRITE_FILES;
					}
				}

				if (msg.length() > 0) {
					if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages2.TITLE_CONFIRM, Messages2.MSG_CONFIRM_OVERWRITE)) {
						saveWorkbookAsync();
					}
				}else {
					saveWorkbookAsync();
				}
			}else {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.TITLE_ERROR, Messages2.MSG_WORKBOOK_CREATE_FAILED);
			}
		} catch (Exception ex) {
			// Failures here are only printed as a stack trace; no dialog is shown.
			ex.printStackTrace();
		}
	}

	/**
	 * 항상 덮어쓰기 설정
	 */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** SQL결과 내보내기(저장 및 덮어쓰기 포함) */
	private void saveWorkbookAsync() throws Exception {
		// Does nothing for a null or empty map. Otherwise the whole workbook is built on a
		// background thread, with the information sheet at index 0 and the results from index 1.
		if ( (resultSets != null) && resultSets.size() > 0) {
			ThreadDispatcher.async(new Runnable() {
				@Override
				public void run() {
					final WorkbenchManager manager = WorkbenchManager.getInstance();
					try {
						//워크벤치 진행표시 설정
						manager.startProgress(workbook, Messages2.PROGRESS_SAVE_TO_EXCEL+"...");

						int sheetIndex = 0; //시트번호
						// The post-increment passes 0 to writeInfoSheet and leaves 1 for the first
						// result sheet.
						writeInfoSheet(sheetIndex++);
						writeSheets(sheetIndex);

						String msg = Messages2.MSG_SAVE_COMPLETED;
						byte[] bytes = (sqlText != null) ? sqlText.getBytes() : new byte[0];
						// sql texts가 한셀 제한을 초과할때 txt파일로 생성
						if ((includeSql) && (bytes.length > MAX_CELL_BYTES)) {
							saveSqlToFile();
							if (!fileExists && !overwrite) {
								msg = msg + "\r\n" + Messages2.MSG_SQL_SAVED_AS_TEXT;
							}
						}
						//저장완료
						showMessage(false, Messages2.INFORMATION, msg, null);

						// 저장 후 excel문서 열기
						if (openAfterSave && MSOfficeExcel.isInstalled() ) {
							try {
								MSOfficeExcel.execute(filePath);
							}catch(Exception ex) {
								ex.printStackTrace();
							}
						}

					} catch(OutOfMemoryError oom){
						showMessage(true, Messages2.TITLE_OUT_OF_MEMORY, Messages2.MSG_OUT_OF_MEMORY, oom);
					} catch (Exception ex) {
						showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXPORT_FAILED, ex);
					}finally {
						manager.doneProgress(workbook); //워크벤치 진행표시 완료
						// Closing in finally means the workbook is closed whether writing
						// succeeded or failed.
						openSaveExcel.closeWorkbook(workbook);
					}
				}
			}, "SaveToExcel");
		}
	}

	/**
	 * @param sheetIndex 시작 시트 번호
	 */
	private void writeSheets(int sheetIndex) throws Exception {
		// SQL결과정보
		Iterator it = resultSets.keySet().iterator();
		// Creates sheets in map order at consecutive indexes; a null snapshot is skipped and uses
		// no index.
		while(it.hasNext()) {
			String title = (String) it.next();
			ResultSnapshot resultSnapshot = resultSets.get(title);
			if (resultSnapshot == null) continue;
			//새로운 시트생성
			WritableSheet sheet = openSaveExcel.createSheet(workbook, title, sheetIndex++);
			WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			WritableCellFormat cellFormat = new  WritableCellFormat(font);
			cellFormat.setWrap(true);//자동줄바꿈
			cellFormat.setBackground(Colour.WHITE);//배경색상설정
			cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);//라인설정

			if (resultSnapshot.getLocation() != null) {
				String location = resultSnapshot.getLocation();
				int line = 1;
				int lastIndex = 0;
				while( (lastIndex = location.indexOf("\n", lastIndex + 1)) != -1){
					line++;
				}
				Label lblLocation = new Label(0, 0, location, cellFormat);
				sheet.mergeCells(0, 0, 0, line); //병합
				sheet.addCell(lblLocation);
				openSaveExcel.columnAutoSize(0, sheet);
			}

			//실제 컬럼과 Row에 대한 처리
			if (resultSnapshot.getColumnNames() != null) {
				ArrayList colNames = resultSnapshot.getColumnNames();
				ArrayList rows = resultSnapshot.getRows2();
				int colCount = 0;
				int rowCount = 0;
				//수행 시간
				if (resultSnapshot.getExecuteTime() != null) {
					// The execution time takes row 0 and row 1 stays blank, so the header starts
					// at row 2.
					sheet.addCell(new Label(colCount,rowCount++, Messages2.LABEL_EXECUTE_TIME + " : "+DateTimeUtil.getDB2Timestamp(resultSnapshot.getExecuteTime()), cellFormat));
					rowCount++;//라인띄우기
				}
				// 테이블 컬럼 표시
				int returnValue = openSaveExcel.writeTableHeaderToExcel(sheet, colNames, colCount, rowCount);
				// Rows
				openSaveExcel.writeTableRowsToExcel(sheet, colCount, returnValue, colNames, rows);
				// 모든 컬럼에 대해서 Column Auto Size 적용 처리
				for (int i = 0; i < colNames.size(); i++) {
					// Each column is auto-sized only after all header and data cells are in place.
					openSaveExcel.columnAutoSize(i, sheet);
				}
			}
		}
	}

	/*
	 * Excel DDE방식 Excel
	 */
	private void pasteObjects() {
		// Same gate and connect loop as exportToClipboard, but for widget sources and without the
		// oversized-SQL prompt.
		if (MSOfficeExcel.isInstalled()) {
			int excelVersion = getExcelVersion();
			if (excelVersion < 12) {
				showMessage(false, Messages2.INFORMATION, Messages2.MSG_EXCEL_VERSION_UNSUPPORTED, null);
				return;
			}
			while(!connected && !failed) { //연결할때까지 실행
				connectToExcel();
			}
			if (failed) return;

			// The writer starts only when at least one widget was given.
			if (sources.size() > 0) {
				writeObjectsAsync();
			}
		}else {
			showMessage(false, Messages2.INFORMATION, Messages2.MSG_EXCEL_NOT_INSTALLED, null);
		}
	}

	/** Excel Sheet 작성 */
	private void writeObjectsAsync(){
		// Works like writeSheetsAsync: an optional new workbook, one inserted sheet per source,
		// the Information sheet, then writeObjectRows, all on a background thread.
		try {
			ThreadDispatcher.async(new Runnable() {
				@Override
				public void run() {
					final WorkbenchManager manager = WorkbenchManager.getInstance();
					try {
						//워크벤치 진행표시 설정
						manager.startProgress(this, Messages2.PROGRESS_COPY_TO_EXCEL+"...");
						if ((excelRunning && !excelLaunched) ||
								(excelLaunched && getExcelVersion() >= 15)) {
							ddeConversation.execute("[NEW()]"); // new workbook
						}
						try {
							// Counts every source, including null ones that writeObjectRows later
							// skips.
							for (int i = 0; i < sources.size(); i++) {
								ddeConversation.execute("[WORKBOOK.INSERT()]"); // add page
							}
						}finally {
							ddeConversation.disconnect();
						}

						pasteInfoSheet(); // information sheet

						writeObjectRows(); 	// data sheet

						showMessageAsync(false, Messages2.INFORMATION, Messages2.MSG_COPY_COMPLETED, null);
					} catch(OutOfMemoryError oom){
						showMessage(true, Messages2.TITLE_OUT_OF_MEMORY, Messages2.MSG_OUT_OF_MEMORY, oom);
					} catch (Exception ex) {
						showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXPORT_FAILED, ex);
					}finally {
						manager.doneProgress(this); //워크벤치 진행표시 완료
					}
				}
			}, "SaveToExcel");
		} catch(OutOfMemoryError oom){
			showMessage(true, Messages2.TITLE_OUT_OF_MEMORY, Messages2.MSG_OUT_OF_MEMORY, oom);
		} catch (Exception ex) {
			showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXPORT_FAILED, ex);
		}
	}

	/**
	 * 선택된 Tab(s)에 대한 Excel 시트 작성
	 */
	private void writeObjectRows() throws Exception {

		// Sheets are numbered in order among non-null sources, so the second non-null widget goes
		// to LABEL_RESULT + "(2)".
		int sheetNo = 1;
		Iterator it = sources.iterator();
		while(it.hasNext()) {

			Object source = it.next();
			if (source == null) continue;

			//헤더
			final ArrayList headerRows 				= new ArrayList(); // name
			final ArrayList dataBlocks 				= new ArrayList(); // block
			final ArrayList<Integer> hiddenColumns  = new ArrayList(); // hidden colums

			// Widget data must be read on the SWT UI thread, so headers and rows are collected
			// inside syncExec while this thread waits; other source types leave both lists empty.
			WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					if (source instanceof Grid) { //SQL 결과 영역인 경우
						Grid grid = (Grid) source;
						//grid의 column별 척도 순차값
						collectGridHeaders(headerRows, grid, hiddenColumns);
						//grid의 row각각 순차값
						collectGridRows(dataBlocks, grid, null, hiddenColumns);
					}else if (source instanceof DSNatTable) { // 상세 데이타 영역인 경우
						DSNatTable table = (DSNatTable) source;
						ArrayList columnNames = new ArrayList();

						// columnOrders maps display position to model index, so orders {2,0} make
						// the model's third column the first exported one.
						int[] columnOrders = table.getDisplayColumnOrders();
						//테이블의 column이름(내부표시용)
						List colList = table.getColumnList();
						// Header Row
						for (int col = 0; col < columnOrders.length; col++) {
							columnNames.add(colList.get(columnOrders[col]));
						}
						headerRows.add(columnNames); //headerRows

						ArrayList rows = new ArrayList <ArrayList>();
						// Rows
						//정렬한 table 데이타 가져오기
						List list = table.getTransformedList();
						for (int row = 0; row < list.size(); row++) {
							ArrayList colList_ = new ArrayList();
							List includeColList = (List)list.get(row);
							for (int col = 0; col < columnOrders.length; col++) {
								colList_.add(includeColList.get(columnOrders[col]));
							}
							rows.add(colList_);
						}
						dataBlocks.add(rows);
					}
				}
			});

			StringBuffer data = new StringBuffer(); //data
			int rowCount = 1;
			int rowCount_pre = rowCount;

			ddeConversation.connect("Excel", null);
			ddeConversation.execute("[WORKBOOK.NEXT]"); //activate next sheet

			String title = Messages2.LABEL_RESULT + "(" + sheetNo++ + ")" ; //title
			int maxColCount = 0;

			ddeConversation.execute("[WORKBOOK.NAME(, \"" + title + "\")]");
			ddeConversation.disconnect(); //disconnect and reconnect for name

			ddeConversation.connect("Excel", title);

			// 헤더컬럼 표시
			for (int i = 0; i < headerRows.size(); i++) {
				// headerRows holds one list per source here, so maxColCount ends as that list's
				// size; every name, including the last, is followed by a TAB.
				ArrayList colNames = (ArrayList) headerRows.get(i);
				maxColCount = colNames.size();

				for (int m = 0; m < colNames.size(); m++) {
					String name = (String) colNames.get(m);
					data.append("\""+name+"\"" + TAB);
				}
			}
			data.append(CARRIAGE_RETURN);
			rowCount++;
			// Rows(한개만)
			for (int j = 0; j < dataBlocks.size(); j++) {
				// Unlike writeDataSheets, every cell here ends with a TAB and every row ends with
				// a CR.
				ArrayList rows = (ArrayList) dataBlocks.get(j);
				for (int k = 0; k < rows.size(); k++) {
					ArrayList row = (ArrayList)rows.get(k);
					for (int l = 0; l < row.size(); l++) {
						String value = "";
						Object c = row.get(l);
						if (c != null) {
							if (c instanceof Number) {
								//Grid로 부터 Number인경우 ","가 같이 표현되어 제거
								value = c.toString().replaceAll(",", "");
							}else if (c instanceof Clob) {
								value = StringUtils.getStringFromClob((Clob)c).replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"").replaceAll("\0", "");
							}else if (c instanceof byte[]) {
								byte[] bytesData = (byte[]) c;
								value = BytesUtils.bytesToHexa(bytesData);
							}else if (c instanceof Timestamp) {
								value = DateTimeUtil.getDB2Timestamp((Timestamp)c);
							}else {
								//다른형태 필드 Carriage Return/New Line 삭제
								value = c.toString().replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"");
								value = value.replaceAll("\0","");
							}

							//엑셀 최대길이보다 큰경우 잘라냄
							if ( value.getBytes().length > 32767) {
								value = "\""+value.substring(0, Math.min(25000, value.length()))+"\"";
							}else {
								value = "\""+value+"\"";
							}
						}else {
							value = "\"(null)\"";
						}
						data.append(value+TAB);
					}
					data.append(CARRIAGE_RETURN);
					// With a header and 3 rows, rowCount ends at 5, one past the last data row,
					// because the last row also ends with a CR.
					rowCount++;
					// 시트 메모리 부족 처리(1M)
					if (data.length() > 1048576) {
						ddeConversation.execute("[SELECT(\"R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"\")][FORMAT.NUMBER(\"@\")]"); //text로적용
						ddeConversation.poke("R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"",data.toString()); //data입력
						rowCount_pre = rowCount;
						data = new StringBuffer(); //행 합친결과 다시 초기화
					}
				}
				// 결과시트 적용
				ddeConversation.execute("[SELECT(\"R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"\")][FORMAT.NUMBER(\"@\")]"); //text로적용
				// Poke, formatting and disconnect happen inside the data-block loop; Grid and
				// NatTable sources each add one block, so this runs once per sheet.
				ddeConversation.poke("R"+rowCount_pre+"C1:R"+rowCount+"C"+maxColCount+"",data.toString()); //data입력
				ddeConversation.execute("[COLUMN.WIDTH(0, \"R1C1:R1C"+maxColCount+"\", FALSE, 3)][ROW.HEIGHT(0, \"R1C1:R12C1\", false, 3)]"); //format sheet, msg
				ddeConversation.execute("[SELECT(\"R1C1:R1C"+maxColCount+"\")][PATTERNS(1, 1, 15)][ALIGNMENT(7)][SELECT(\"R1C1\")]"); //header pattern, alignment, return to A1
				if (!it.hasNext()) { //last sheet
					ddeConversation.execute("[APP.RESTORE()][WORKBOOK.ACTIVATE(\"Information\")]"); //restore, activate info tab
				}
				ddeConversation.disconnect();
			}
		}
	}

	/*
	 * 선택된 결과를 Excel 파일로 저장
	 */
	public void exportAll() {

		//엑셀환경설정
		final OpenSaveExcel excel = new OpenSaveExcel();
		//새로운 엑셀워크북생성
		final WritableWorkbook workbook = excel.createWorkbook(this.filePath);
		// Workbook creation and all widget reads happen on the calling thread, which must be the
		// SWT UI thread for Display.getCurrent and the widget getters; only the sheet writing runs
		// in the background.
		if (workbook == null) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.TITLE_ERROR, Messages2.MSG_WORKBOOK_CREATE_FAILED);
			return;
		}

		//데이타 수집
		ArrayList headers = new ArrayList();
		// headers and dataBlocks get one entry for each Grid, Text, GridTableViewer or DSNatTable
		// source; execTimes gets one for each of these except DSNatTable; the lists are paired by
		// position later.
		ArrayList dataBlocks = new ArrayList();
		ArrayList execTimes = new ArrayList();
		if (sources.size() > 0) {
			Iterator it = sources.iterator();
			while(it.hasNext()) { //테이블 변경 처리
				Object source = it.next();
				final ArrayList<Integer> hiddenColumns  = new ArrayList(); // hidden colums
				if (source instanceof Grid) { //SQL 결과 영역인 경우
					Grid grid = (Grid) source;
					// The execution time is stored on the widget under "execTime" as a Long and
					// later turned into a Timestamp from those milliseconds.
					execTimes.add(grid.getData("execTime"));
					//grid의 column별 척도 순차값
					collectGridHeaders(headers, grid, hiddenColumns);
					//grid의 row각각 순차값
					collectGridRows(dataBlocks, grid, null, hiddenColumns);
				}else if (source instanceof Text) { //결과메시지 영역인 경우
					// The text area's message serves as both header and data; a String header is
					// later written as one merged cell.
					String message = ((Text)source).getText();
					headers.add(message);
					dataBlocks.add(message);
					execTimes.add(null);
				}else if (source instanceof GridTableViewer) { // 상세 데이타 영역인 경우
					GridTableViewer viewer = (GridTableViewer) source;
					Grid grid = viewer.getGrid();

					execTimes.add(grid.getData("execTime"));

					collectGridHeaders(headers, grid, hiddenColumns);
					//Sort 설정
					GridColumn[] cols = viewer.getGrid().getColumns();
					// Finds the first column with a sort indicator set, and its direction becomes
					// sortOrder.
					int sortColNo = -1;
					int sortOrder = -1;
					for (int c=0;c<cols.length;c++) {
						int sort = cols[c].getSort(); //방향요소
						if (sort != SWT.NONE) { //none아니면 break
							sortColNo = c;
							sortOrder = cols[c].getSort(); //오름차/내림차 순서
							break;
						}
					}
					//Sorting 설정
					if ((sortColNo != -1) && (sortOrder != -1)) {
						// Sorts the list from getRows with GridSorter on that column and reverses
						// it for SWT.DOWN; collectGridRows calls getRows again and reads rows by
						// index, so it relies on getting the same list.
						SqlResult source2 = (SqlResult)viewer.getInput();
						List list = source2.getRows();
						GridSorter s = new GridSorter();
						s.setSortColumnOrderNo(sortColNo);
						Collections.sort(list, s); // 정렬
						if(sortOrder == SWT.DOWN)
							Collections.reverse(list); // 내림차 순
					}
					// Passing the SqlResult makes collectGridRows take row data from it by item
					// index instead of from each GridItem.
					collectGridRows(dataBlocks, grid, (SqlResult)viewer.getInput(), hiddenColumns);
				}else if (source instanceof DSNatTable) { // 상세 데이타 영역인 경우
					DSNatTable table = (DSNatTable) source;
					ArrayList columnNames = new ArrayList();

					int[] columnOrders = table.getDisplayColumnOrders();
					//테이블의 column이름(내부표시용)
					List colList = table.getColumnList();

					// Header Row
					for (int col = 0; col < columnOrders.length; col++) {
						columnNames.add(colList.get(columnOrders[col]));
					}
					headers.add(columnNames);

					ArrayList rows = new ArrayList <ArrayList>();
					// Rows
					//정렬한 table 데이타 가져오기
					List list = table.getTransformedList();
					for (int row = 0; row < list.size(); row++) {
						ArrayList colList_ = new ArrayList();
						List includeColList = (List)list.get(row);
						for (int col = 0; col < columnOrders.length; col++) {
							colList_.add(includeColList.get(columnOrders[col]));
						}
						rows.add(colList_);
					}
					dataBlocks.add(rows);
				}
			}
		}

		try {
			// The background thread writes an Information sheet at index 0, then one Result(n)
			// sheet for each paired entry.
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					final WorkbenchManager manager = WorkbenchManager.getInstance();
					try {
						int sheetIndex = 0;
						//워크벤치 진행표시 설정
						manager.startProgress(workbook, Messages2.PROGRESS_SAVE_TO_EXCEL+"...");

						try {
							//새로운 시트생성
							WritableSheet sheet = excel.createSheet(workbook, Messages2.INFORMATION, sheetIndex++);
							int rowIdx = 0;
							//타이틀 설정
							rowIdx = excel.writeTitleToExcel(sheet, "XpertMon for Admin");
							rowIdx++;

							WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
							WritableCellFormat cellFormat = new  WritableCellFormat(font);
							// Database 연결 정보를 엑셀 형식에 추가
							CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionName);
							String ip = connectionInfo.getIpAddress();
							String port = connectionInfo.getPort();
							String db = connectionInfo.getDatabase();
							String user = connectionInfo.getUser();
							sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_IP + " : " + ip, cellFormat));
							sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_PORT + " : " + port, cellFormat));
							sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_DATABASE + " : " + db, cellFormat));
							sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_USER + " : " + user, cellFormat));

							//SQL(s)입력후 SQL(s)를 포함
							if(sqlText != null && sqlText.length() > 0) {
								String sqlText_ = sqlText.replaceAll("[\\\r\\\n]+", "\\\n");
								Label lblSql_ = null;
								WritableCellFormat cellFormat_  = null;
								int line = 1;

								int lastIndex = 0;
								// line is one plus the number of LFs found from index 1; the
								// merged SQL cell then spans rows rowIdx to rowIdx+line.
								while( (lastIndex = sqlText_.indexOf("\n", lastIndex + 1)) != -1){
									line++;
								}
								rowIdx++;

								/** 제목표현 */
								//타이틀 폰트
								font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
								cellFormat = new  WritableCellFormat(font);
								sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_SQL, cellFormat));
								/** SQL만 표현 */
								//데이타 폰트
								WritableFont font_ = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
								cellFormat_ = new  WritableCellFormat(font_);
								cellFormat_.setWrap(true);//자동줄바꿈
								cellFormat_.setBackground(Colour.WHITE);//배경색상설정
								cellFormat_.setBorder(Border.ALL, BorderLineStyle.THIN);//라인설정
								lblSql_ = new Label(0, rowIdx,sqlText_, cellFormat_);
								sheet.mergeCells(0, rowIdx, 0, rowIdx+line); //병합
								sheet.addCell(lblSql_);

								excel.columnAutoSize(0, sheet);
							}


							Object source = null;

							int sheetNo = 1;
							Iterator headerIt = headers.iterator();
							Iterator dataIt = dataBlocks.iterator();
							Iterator timeIt = execTimes.iterator();
							// rowIdx is reset, but each result sheet uses its own row counters.
							rowIdx = 0;
							// Stops when the shortest of the three lists runs out, pairing entries
							// by position.
							while(headerIt.hasNext() && dataIt.hasNext() && timeIt.hasNext()) {

								Object header = headerIt.next();
								Object data = dataIt.next();

								Timestamp execTime = null;
								Long execTimeL = (Long)timeIt.next();
								if (execTimeL != null) {
									execTime = new Timestamp(execTimeL.longValue());
								}

								// Result numbering starts at 1 and is separate from sheetIndex,
								// which already stands at 1 after the Information sheet.
								String sheetName = Messages2.LABEL_RESULT + "(" + sheetNo++ + ")" ; //title

								//새로운 시트생성
								sheet = excel.createSheet(workbook, sheetName, sheetIndex++);
								font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
								cellFormat = new  WritableCellFormat(font);
								cellFormat.setWrap(true);//자동줄바꿈
								cellFormat.setBackground(Colour.WHITE);//배경색상설정
								cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);//라인설정

								// SQL용 결과 메시지 처리시
								if (header instanceof String) {
									String location = (String)header;
									int line = 1;
									int lastIndex = 0;
									while( (lastIndex = location.indexOf("\n", lastIndex + 1)) != -1){
										line++;
									}
									Label lblLocation = new Label(0, 0, location, cellFormat);
									sheet.mergeCells(0, 0, 0, line); //병합
									sheet.addCell(lblLocation);
									excel.columnAutoSize(0, sheet);
								}else if (header instanceof List) { //실제 컬럼과 Row에 대한 처리(grid, table)
									ArrayList headerList = (ArrayList)header;
									ArrayList dataList = (ArrayList)data;

									int colCount_ = 0;
									int rowCount_ = 0;

									//수행 시간
									if (execTime != null) {
										// Execution time goes in row 0 with row 1 left blank; the
										// header writer's return value is passed as the starting
										// row for the data rows.
										sheet.addCell(new Label(colCount_,rowCount_++, Messages2.LABEL_EXECUTE_TIME + " : "+DateTimeUtil.getDB2Timestamp(execTime), cellFormat));
										rowCount_++;//라인띄우기
									}

									// 테이블 컬럼 표시
									int returnValue = excel.writeTableHeaderToExcel(sheet, headerList, colCount_, rowCount_);
									// Rows
									excel.writeTableRowsToExcel(sheet, colCount_, returnValue, headerList, dataList);
									// 모든 컬럼에 대해서 Column Auto Size 적용 처리
									for (int i = 0; i < headerList.size(); i++) {
										excel.columnAutoSize(i, sheet);
									}

								}
							}

						}finally {
							// Progress ends here even on error; the outer finally ends it again
							// and closes the workbook.
							manager.doneProgress(workbook); //워크벤치 진행표시 완료
						}

						showMessage(false, Messages2.INFORMATION, Messages2.MSG_SAVE_COMPLETED, null);

					} catch(OutOfMemoryError oom){
						showMessage(true, Messages2.TITLE_OUT_OF_MEMORY, Messages2.MSG_OUT_OF_MEMORY, oom);
					} catch (Exception ex) {
						showMessage(true, Messages2.TITLE_ERROR, Messages2.MSG_EXPORT_FAILED, ex);
					}finally {
						manager.doneProgress(workbook); //워크벤치 진행표시 완료
						excel.closeWorkbook(workbook);
					}
				}
			}, "SaveToExcel");

		} catch(Exception ex){
		}

	}

	/**
	 * 0번째에 Property Sheet설정
	 *
	 * @param sheetIndex 시트 번호
	 */
	private void writeInfoSheet(int sheetIndex) throws Exception {
		int rowCount_ = 0;

		//새로운 시트생성
		WritableSheet sheet = openSaveExcel.createSheet(workbook, Messages2.INFORMATION, sheetIndex);

		String productName = "Angelus";
		if (WorkbenchManager.getInstance().getDefaultInterval() == 30) {
			productName = "Angelus";
		}
		// The title row comes first; writeTitleToExcel returns the next row, one row is skipped,
		// and the four bold connection lines follow.
		int rowIdx = openSaveExcel.writeTitleToExcel(sheet, productName);
		rowIdx++;

		WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		WritableCellFormat cellFormat = new  WritableCellFormat(font);
		// Database 연결 정보를 엑셀 형식에 추가
		CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionName);
		String ip = connectionInfo.getIpAddress();
		String port = connectionInfo.getPort();
		String db = connectionInfo.getDatabase();
		String user = connectionInfo.getUser();
		sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_IP + " : " + ip, cellFormat));
		sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_PORT + " : " + port, cellFormat));
		sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_DATABASE + " : " + db, cellFormat));
		sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_USER + " : " + user, cellFormat));

		//SQL(s)입력후 SQL(s)를 포함
		if(sqlText != null && sqlText.length() > 0 && includeSql) {

			String sqlText_ = sqlText;
			byte[] bytes = sqlText.getBytes();
			//셀 크기를 초과하면 안내 메시지로 대체
			if (includeSql && bytes.length > MAX_CELL_BYTES) {
				sqlText_ = Messages2.MSG_SQL_SAVED_AS_TEXT;
			}

			sqlText_ = sqlText_.replaceAll("[\\\r\\\n]+", "\\\n");
			Label lblSql_ = null;
			WritableCellFormat cellFormat_  = null;
			int line = 1;

			int lastIndex = 0;
			while( (lastIndex = sqlText_.indexOf("\n", lastIndex + 1)) != -1){
				line++;
			}
			rowIdx++;

			/** 제목표현 */
			//타이틀 폰트
			font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			cellFormat = new  WritableCellFormat(font);
			sheet.addCell(new Label(0, rowIdx++,Messages2.LABEL_SQL, cellFormat));
			/** SQL만 표현 */
			//데이타 폰트
			WritableFont font_ = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			cellFormat_ = new  WritableCellFormat(font_);
			cellFormat_.setWrap(true);//자동줄바꿈
			cellFormat_.setBackground(Colour.WHITE);//배경색상설정
			cellFormat_.setBorder(Border.ALL, BorderLineStyle.THIN);//라인설정
			lblSql_ = new Label(0, rowIdx,sqlText_, cellFormat_);
			// Merging rowIdx..rowIdx+line gives the wrapped SQL cell one row per counted line plus
			// one, so SQL with 2 LFs merges 4 rows.
			sheet.mergeCells(0, rowIdx, 0, rowIdx+line); //병합
			sheet.addCell(lblSql_);

			openSaveExcel.columnAutoSize(0, sheet);
		}
	}

	/**
	 * Grid의 행 데이터를 표시 순서대로 수집한다(숨긴 컬럼 제외).
	 */
	private void collectGridRows(ArrayList target, Grid grid, SqlResult source, List<Integer> hiddenColumns) {
		// Adds one element to target: a list of rows, each a list of the non-hidden cell values
		// read through columnOrders so they follow the on-screen column order; DSGridCellModel
		// values are replaced by their text.
		int[] columnOrders = grid.getColumnOrder();
		GridItem[] rows = grid.getItems();
		ArrayList row_ = new ArrayList();
		int i;
		for (int row = 0; row < rows.length; row++) {
			List includeColList = null;
			//SQL 결과
			if (source == null) {
				Object rowData = rows[row].getData();
				if (rowData != null) {
					if (rowData instanceof List) {
						includeColList = (List)rowData;
					}else if(rowData instanceof DSTreeNodeData){
						includeColList = (List)((DSTreeNodeData)rowData).getData();
					}
				}
			}else { //table
				// With a SqlResult, rows are matched by index, so its row list must be in the same
				// order as the grid items.
				includeColList = (List)source.getRows().get(row);
			}
			ArrayList col = new ArrayList();
			for (i = 0; i < includeColList.size(); i++) {
				// hiddenColumns holds display positions, so i is checked before columnOrders maps
				// it to a model index; with orders {1,0} and position 0 hidden, only model column
				// 0 is exported.
				if(!hiddenColumns.contains(i)){
					Object value = includeColList.get(columnOrders[i]);
					//Cell Model인경우 text추출 처리
					if ((value != null) && (value instanceof DSGridCellModel)) {
						value = ((DSGridCellModel) value).getText();
					}
					col.add(value);
				}
			}
			row_ .add(col);
		}
		target.add(row_);
	}

	/**
	 * Grid의 보이는 컬럼 이름을 표시 순서대로 수집하고, 숨긴 컬럼 위치를 기록한다.
	 */
	private void collectGridHeaders(ArrayList target, Grid grid, List<Integer> hiddenColumns) {
		// Walks the columns in display order, puts visible titles in one new list appended to
		// target, and records hidden display positions; with columns A, B, C, orders {2,0,1} and B
		// hidden, target gets [C, A] and hiddenColumns gets 2.
		int[] columnOrders = grid.getColumnOrder();
		GridColumn[] cols = grid.getColumns();
		ArrayList colNames = new ArrayList();

		for (int i = 0; i < cols.length; i++) {
			if(cols[columnOrders[i]].isVisible()){
				colNames.add(cols[columnOrders[i]].getText());
			}else{
				hiddenColumns.add(i);
			}
		}
		target.add(colNames);
	}

	/**
     * SQL Texts 파일에 저장
     */
    private void saveSqlToFile() {
		// Writes the full sqlText in the default charset to filePath with everything after the
		// last dot replaced by txt, so report.xls becomes report.txt.
		String sqlFile = filePath.substring(0,filePath.lastIndexOf("."))+".txt";

		writeTextFile(sqlFile, Charset.defaultCharset(), sqlText);
	}

	/**
	 * 파일을 열것인지 체크적용
	 * @param openAfterSave
	 */
	public void setAutoOpen(boolean openAfterSave) {
		this.openAfterSave = openAfterSave;
	}

	/**
	 * 텍스트 파일 저장
	 *
	 * @param file File name
	 * @param cs Char Set
	 * @param content Text Content
	 */
	protected void writeTextFile(String file, Charset cs, String content) {

		// Creates or overwrites the file, remembers its folder under "TextFilePath" and shows an
		// error dialog on failure; the writer is closed before the stream, and errors on close are
		// ignored.
		File file_ = new File(file);
		FileOutputStream fos = null;
		OutputStreamWriter oos = null;

		try{
			fos = new FileOutputStream(file_);
			oos = new OutputStreamWriter(fos, cs);
			// The content may sit in the writer's buffer until close() in finally flushes it.
			oos.write(content);
			//최근 경로 저장
			WorkbenchManager.getInstance().putFilePath("TextFilePath", file_.getParent());
		}catch(Exception ex){
			MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.TITLE_ERROR, Messages2.MSG_FILE_WRITE_FAILED, ex);
		}finally{
			try{
				if(oos != null) oos.close();
				if(fos != null) fos.close();
			}catch(Exception ex){}
		}
	}
}
