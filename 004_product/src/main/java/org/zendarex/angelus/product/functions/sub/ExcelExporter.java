/*
 * Exports a map of named result snapshots to Excel in one of two ways, chosen by the constructor:
 * with a file path it builds an .xls workbook through jxl on a background thread, and without one
 * it drives a running Excel through DDE. run() dispatches to exportViaDde or exportToFile. Both
 * write an information sheet first (save details, the connection fields given through the setters,
 * the SQL text) and then one sheet per map entry, in the map's iteration order. SQL text longer
 * than MAX_CELL_BYTES bytes goes to a .txt file instead of a cell. Setters must be called before
 * run(), because the background work reads the fields directly.
 */
package org.zendarex.angelus.product.functions.sub;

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

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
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

public class ExcelExporter implements Runnable {

  /**
   * Limit on the SQL text's length in default-charset bytes from String.getBytes(), so a
   * multi-byte character counts more than once toward it.
   */
  private static final Integer MAX_CELL_BYTES = 32760;

  /**
   * TAB separates cells and CR separates rows in the text poked into Excel through DDE.
   */
  private static final String TAB = "\t";
  private static final String CR = "\r";

  private OpenSaveExcel excelSaver;
  private WritableWorkbook workbook;

  private String title = null;
  private String filePath = null;
  private String sqlText = null;
  /**
   * Sheet title to snapshot; LinkedHashMap keeps insertion order, which fixes the sheet order in
   * both export paths. A null map makes run() do nothing.
   */
  private LinkedHashMap<String, ResultSnapshot> sheets;

  /**
   * The four connection fields appear on the information sheet only when non-null.
   */
  private String ip = null;
  private String port = null;
  private String databaseName = null;
  private String userName = null;

  /**
   * overwrite is set by the caller when the .xls target will be replaced; fileExists records
   * whether the .txt for long SQL already exists (or, in DDE mode, the chosen save path).
   */
  private boolean overwrite = false;
  private boolean fileExists = false;
  private boolean openAfterSave = false;

  /**
   * DDE retry state: connectDde sets these across repeated calls, and exportViaDde loops until
   * connected or aborted.
   */
  private boolean ddeMode = false;
  private DDEClientConversation ddeConversation = null;
  private boolean connected = false;
  private boolean excelStarted = false;
  private boolean firstConnect = true;
  private boolean excelRunning = false;
  private boolean aborted = false;
  private int connectTries = 0;

  /**
   * File mode: filePath is the .xls target and also the base name for the .txt written for long
   * SQL.
   */
  public ExcelExporter(String title, String filePath, String sqlText, LinkedHashMap<String, ResultSnapshot> sheets) {
    this.title = title;
    this.filePath = filePath;
    this.sqlText = sqlText;
    this.sheets = sheets;
    this.ddeMode = false;
  }

  /**
   * DDE mode: filePath stays null unless chooseOutputFile sets it for long SQL.
   */
  public ExcelExporter(String title, String sqlText, LinkedHashMap<String, ResultSnapshot> sheets) {
    this.title = title;
    this.sqlText = sqlText;
    this.sheets = sheets;
    this.ddeMode = true;
  }



  public String getIp() {
    return ip;
  }



  public void setIp(String ip) {
    this.ip = ip;
  }



  public String getPort() {
    return port;
  }



  public void setPort(String port) {
    this.port = port;
  }



  public String getDatabaseName() {
    return databaseName;
  }



  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }



  public String getUserName() {
    return userName;
  }



  public void setUserName(String userName) {
    this.userName = userName;
  }



  @Override
  public void run() {
    if (sheets != null) {
      // DDE로 실행중인 엑셀에 직접 데이터 입력
      if (ddeMode) {
        exportViaDde();
      }
      // xls 파일로 저장
      else {
        exportToFile();
      }

    }
  }

  private void exportViaDde() {
    if (MSOfficeExcel.isInstalled()) {
      // The version is the digit run taken from the Excel install folder name, so versions below
      // 12 get a message and no export.
      if (getExcelVersion() < 12) {
        showMessageSync(false, Messages2.information, Messages2.excelVersionNotSupported, null);
        return;
      }

      // Long SQL can't go in the information cell, so the user must save it as a .txt first;
      // cancelling any dialog there ends the export before Excel is touched.
      if (sqlText != null && sqlText.getBytes().length > MAX_CELL_BYTES) {
        if (!chooseOutputFile()) {
          return; // 취소
        }
      }

      // 연결될 때까지 (또는 엑셀 실행 실패시까지) 재시도
      while (!connected && !aborted) {
        // Each call makes one connection attempt; the loop ends on success or once connectDde sets
        // aborted (launch failure, interrupted wait, or 30 failed tries after a launch).
        connectDde();
      }
      if (aborted) {
        return;
      }

      if (sheets.size() > 0) {
        createDdeWorkbooks();
      }
    }
    else {
      showMessageSync(false, Messages2.information, Messages2.excelNotInstalled, null);
    }
  }

  /**
   * Reads the App Paths registry Path for excel.exe, takes the last backslash-separated part and
   * keeps only its digits. For example a folder named Office16 gives 16. split drops trailing
   * empty strings, so a trailing backslash still yields the folder name; a name with no digits
   * makes Integer.parseInt("") throw NumberFormatException.
   */
  private int getExcelVersion() {
    int version = 0;

    // 엑셀 설치경로의 마지막 폴더명에 있는 숫자를 버젼으로 사용
    String excelPath = RegQuery.getWin32Registry("HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe", "Path");
    String[] pathFragments = excelPath.split("\\\\");
    String officeVersionFolder = pathFragments[pathFragments.length-1];

    StringBuffer only4Number = new StringBuffer();
    for (int i = 0; i < officeVersionFolder.length(); i++) {
      char read = officeVersionFolder.charAt(i);
      if (read >= '0' && read <= '9')
        only4Number.append(read);
    }

    if (only4Number != null) {
      version = Integer.parseInt(only4Number.toString());
    }

    return version;
  }

  private void connectDde() {
    // The conversation is created once, with a 10-second timeout and Unicode text, and is reused
    // by every later connect and by the sheet writers.
    if (firstConnect) {
      this.ddeConversation = new DDEClientConversation();
      this.ddeConversation.setTimeout(10000); // milliseconds
      ddeConversation.setTextFormat(ClipboardFormat.CF_UNICODETEXT);

      firstConnect = false;
    }

    try {
      this.ddeConversation.connect("Excel", null);

      this.connected = true;
      this.excelRunning = true;

      // Below version 15 the Excel window is minimized while the data is written; writeDdeSheets
      // restores it at the end.
      if (getExcelVersion() < 15) {
        this.ddeConversation.execute("[APP.MINIMIZE()]");
      }
    } catch (DDEException ex) {

      // 최초로 한번만 엑셀시작
      if (!connected && !excelRunning && !excelStarted) {
        try {
          MSOfficeExcel.execute();

          this.excelStarted = true;
          synchronized(this) {
            Thread.sleep(1000);
          }
        }
        catch (Exception ex2) {
          showMessageSync(true, Messages2.error, Messages2.excelStartFailed, ex2);
          this.aborted = true;
          return;
        }
      }
      else {
        // Excel was started but does not answer yet: wait before the next try. After 30 tries
        // (about half a minute) the export stops with the start failure.
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException ex3) {
          this.aborted = true;
        }
        if (!this.aborted && ++this.connectTries >= 30) {
          showMessageSync(true, Messages2.error, Messages2.excelStartFailed, ex);
          this.aborted = true;
        }
      }
    }
  }

  /**
   * Called only when the SQL exceeds MAX_CELL_BYTES. Asks whether to save it as text, opens a save
   * dialog at the remembered "RunnerFilePath" folder, stores the chosen folder back, asks before
   * overwriting, then writes the file. Returns false on any cancel, true once written.
   */
  private boolean chooseOutputFile() {



    if (sqlText != null && sqlText.length() > 0) {
    	if (!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
				Messages2.confirm, Messages2.sqlTooLongSaveAsText)){
			  return false;
		  }
      FileDialog dlg = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
      dlg.setText(".txt Save");
      dlg.setFilterExtensions(new String[]{"*.txt", "*.*"});
      // 이전 파일경로 유지
      String filePath = WorkbenchManager.getInstance().getFilePath("RunnerFilePath");
      if (filePath != null) {
        dlg.setFilterPath(filePath);
      }
      else {
        dlg.setFilterPath("/");  // 기본값
      }
      String savePath = dlg.open();

      if (savePath == null) {
        return false;  // 취소
      }

      File file = new File(savePath);
      if (file == null) {
        return false;  // 취소
      }

      // writeSqlToTextFile replaces any extension of this path with .txt.
      this.filePath = savePath;
      // Whether the chosen path exists decides whether the overwrite confirmation is shown.
      this.fileExists = file.exists();

      //경로 기억
      WorkbenchManager.getInstance().putFilePath("RunnerFilePath", file.getParent());


      if (fileExists) {
      	if (!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
      			Messages2.confirm, Messages2.fileOverwriteConfirm)){
      		return false;
      	}
      	writeSqlToTextFile();
      }
      else {

      	writeSqlToTextFile();
      }
    }

    return true;
  }



  /**
   * Queues the DDE writing on a background thread named "SaveToExcel", so exportViaDde returns at
   * once and the UI thread is not held while Excel is filled.
   */
  private void createDdeWorkbooks() {
    try {
      ThreadDispatcher.async(new Runnable() {
        @Override
        public void run() {
          WorkbenchManager wbm = WorkbenchManager.getInstance();
          try {
            wbm.startProgress(this, Messages2.exportingToExcel + "...");
            // 기본 workbook(한개)
            if ((excelRunning && !excelStarted) ||
                (excelStarted && getExcelVersion() >= 15)) {
              ddeConversation.execute("[NEW()]");
            }
            try {
              // 시트 수만큼 Workbook Add
              for (int i = 0; i < sheets.size(); i++) {
                // One sheet per snapshot is inserted. writeDdeInfoSheet renames the active sheet
                // and writeDdeSheets steps with WORKBOOK.NEXT before each rename, so this count
                // must match the map size.
                ddeConversation.execute("[WORKBOOK.INSERT()]");
              }
            }
            finally {
              // Disconnecting in finally closes the general conversation even if a command fails;
              // the writers reconnect with a sheet name as topic.
              ddeConversation.disconnect();
            }

            writeDdeInfoSheet();

            writeDdeSheets();

            // asyncExec lets the worker reach doneProgress without waiting for the user to close
            // the message.
            showMessageAsync(false, Messages2.information, Messages2.exportCompleted, null);

          } catch (OutOfMemoryError e) {
            showMessageSync(true, Messages2.outOfMemory, Messages2.outOfMemoryMessage, e);
          } catch (Exception e) {
            showMessageSync(true, Messages2.error, Messages2.exportFailed, e);
          } finally {
            wbm.doneProgress(this);
          }
        }
      }, "SaveToExcel");


    } catch (OutOfMemoryError e) {
      // These outer handlers only see failures while queueing the task; failures inside it are
      // reported by the task's own catch blocks.
      showMessageSync(true, Messages2.outOfMemory, Messages2.outOfMemoryMessage, e);
    } catch (Exception e) {
      showMessageSync(true, Messages2.error, Messages2.exportFailed, e);
    }
  }

  /**
   * Renames the active sheet to Information, reconnects with that name as topic so pokes address
   * it, and writes a CR-separated block of lines into column A.
   */
  private void writeDdeInfoSheet() throws DDEException {
    String queryFormatted = "";
    StringBuffer sb = new StringBuffer();
    String title;
		// The title line depends on the workbench default interval: 30 gives one fixed string, any
		// other value the other.
		if (WorkbenchManager.getInstance().getDefaultInterval()==30) {
			title = "Angelus";
		} else {
			title = "Angelus6";
		}

    Timestamp saveTime = new Timestamp(System.currentTimeMillis());

    WorkbenchManager wbm = WorkbenchManager.getInstance();

    // 첫번째 sheets (Information)
    ddeConversation.connect("Excel", null);
    ddeConversation.execute("[WORKBOOK.NAME(, \"Information\")]");  // 시트이름 변경
    ddeConversation.disconnect();
    ddeConversation.connect("Excel", "Information");

    sb.append(title + CR + CR + CR);
    sb.append("Save Time : " + saveTime + CR + CR);
    sb.append(((ip != null) ? "IP : " + ip + CR: "") +
        ((port != null) ? "PORT : " + port + CR : "") +
        ((databaseName != null) ? "DATABASE NAME : " + databaseName + CR : "") +
        ((userName != null) ? "USER : " + userName + CR : "") + CR);
    // SQL at or above MAX_CELL_BYTES is left out here, as chooseOutputFile already saved it to a
    // text file. Runs of CR, LF and backslash characters become a single LF, so "a\r\nb" becomes
    // "a\nb"; inner quotes are doubled and the whole is quoted, so the line feeds stay inside one
    // cell.
    if (sqlText != null && sqlText.length() > 0 && sqlText.getBytes().length < MAX_CELL_BYTES) {
      queryFormatted = sqlText.toString()
              .replaceAll("[\\\r\\\n]+", "\\\n")
              .replaceAll("\"", "\"\"");  // escape DQ chars

      queryFormatted = "\"" + queryFormatted + "\"";

      sb.append("Input SQL(s)" + CR + queryFormatted);
    }

    // R1C1에 데이터 넣고, A1 이동
    ddeConversation.execute("[SELECT(\"R1C1:R12C1\")][FORMAT.NUMBER(\"@\")]");  // Select + Force StringFormat required...

    // The poke target is fixed at twelve rows in column A, and the CR separators spread the lines
    // over those rows.
    ddeConversation.poke("R1C1:R12C1", sb.toString());

    // Autofits the width and height of the filled cells, then leaves the cursor on A1.
    ddeConversation.execute("[COLUMN.WIDTH(0, \"R1C1:R12C1\", false, 3)][ROW.HEIGHT(0, \"R1C1:R12C1\", false, 3)][SELECT(\"R1C1\")]");

    ddeConversation.disconnect();
  }


  /**
   * For each entry: step to the next sheet, rename it to the key, reconnect with that name as
   * topic, build tab/CR text and poke it. rowCnt tracks the last row the buffer reaches,
   * lastRowCnt the first row of the pending chunk, colCnt the right edge of the poke range.
   */
  private void writeDdeSheets() throws Exception {
    Iterator<String> iter = sheets.keySet().iterator();
    while (iter.hasNext()) {
      StringBuffer sb = new StringBuffer();
      int rowCnt = 1, lastRowCnt = 1, colCnt = 0;

      this.ddeConversation.connect("Excel", null);
      ddeConversation.execute("[WORKBOOK.NEXT]");  // 다음Workbook으로 이동

      String title = iter.next();
      ResultSnapshot sheet = sheets.get(title);

      ddeConversation.execute("[WORKBOOK.NAME(, \"" + title + "\")]");  // 시트이름 변경

      ddeConversation.disconnect();
      ddeConversation.connect("Excel", title);


      if (sheet != null) {
        // Location
        if (sheet.getLocation() != null) {
          // Location takes row 1 and a blank row 2, so the header starts at row 3.
          sb.append("\"" + sheet.getLocation() + "\"" + CR + CR);
          colCnt = 1;
          rowCnt += 2;  // +1 & +1
        }

        // Column Headers & Rows
        if (sheet.getColumnNames() != null) {
          ArrayList<Object> colNames = sheet.getColumnNames();
          ArrayList<Object> rows = sheet.getRows2();

          // The column count replaces the 1 set for the location, since it defines the poke width.
          colCnt = colNames.size();

          for (int colIndex=0; colIndex < colNames.size(); colIndex++) {
            String colName = colNames.get(colIndex).toString();
            // Every header, the last one included, is quoted and followed by a tab.
            sb.append("\"" + colName + "\"" + TAB);
          }
          sb.append(CR);
          rowCnt++;

          for (int i=0; i < rows.size(); i++) {
            // Each row element must be an ArrayList; any other type throws ClassCastException
            // here.
            ArrayList<Object> row = (ArrayList<Object>)rows.get(i);

            for (int j=0; j < row.size(); j++) {
              Object cell = row.get(j);
              // A null cell is written as the quoted text (null) rather than an empty cell.
              String text = "\"(null)\"";

              if (cell != null) {
                if (cell instanceof Number) {
                  // Numbers lose commas so that a formatted value such as 1,234 is written as
                  // 1234.
                  text = cell.toString().replaceAll(",", ""); // replace possible thousand-separator character ','
                }
                else {
                  if (cell instanceof Clob) {
                    // Clob text gets the same cleaning as plain strings; the byte[] and Timestamp
                    // branches below are converted without quote escaping.
                    text = StringUtils.getStringFromClob((Clob) cell).replaceAll("[\\\r\\\n]+", "\\\n").replaceAll("\"", "\"\"").replaceAll("\0", "");
                  }
                  // BYTES 타입 데이터 처리
                  else if (cell instanceof byte[]) {
                    text = BytesUtils.bytesToHexa((byte[])cell);
                  }
                  else if (cell instanceof Timestamp) {
                    text = DateTimeUtil.getDB2Timestamp((Timestamp)cell);
                  }
                  else {
                    text = cell.toString()
                            .replaceAll("[\\\r\\\n]+", "\\\n")  // 줄바꿈을 \n 하나로
                            .replaceAll("\"", "\"\"") // escape DQ chars
                            .replaceAll("\0", "");  // NULL character(0x00) 제거
                  }
                }
                /** 32767 bytes를 넘으면 25000자까지만 쓴다. */
                if (text.getBytes().length > 32767) {
                  // Math.min keeps substring within bounds when the text has fewer than 25000
                  // characters.
                  text = text.substring(0, Math.min(25000, text.length()));
                  text = "\"" + text + "\""; // wrap in DQ
                }
                else {
                  text = "\"" + text + "\""; // wrap in DQ
                }
              }

              sb.append(text);
              // Tabs go only between cells and CR only between rows, so rowCnt counts exactly the
              // rows written: with a location and 3 data rows it ends at 6 (location 1, blank 2,
              // header 3, data 4 to 6).
              if (j < row.size() - 1) {
                sb.append(TAB);
              }
            }
            if (i < rows.size() - 1) {
              sb.append(CR);
              rowCnt++;
            }

            // A buffer over 1,048,576 characters is poked early. Since the row's CR was already
            // counted, rowCnt names the next row; after the row at sheet row 1001 is flushed with
            // range R1..R1002, the next chunk starts at row 1002, where the next row belongs.
            if (sb.length() > 1048576) {  // 1M
              // Dump StringBuffer to DDE
              ddeConversation.execute("[SELECT(\"R" + lastRowCnt + "C1:R" + (rowCnt) + "C" + colCnt + "\")][FORMAT.NUMBER(\"@\")]");  // Select + Force StringFormat required...
              ddeConversation.poke("R" + lastRowCnt + "C1:R" + (rowCnt) + "C" + colCnt, sb.toString());

              lastRowCnt = rowCnt;
              sb = new StringBuffer();
            }
          }
        }
      }

      // Dump StringBuffer to DDE
      ddeConversation.execute("[SELECT(\"R" + lastRowCnt + "C1:R" + (rowCnt) + "C" + colCnt + "\")][FORMAT.NUMBER(\"@\")]");  // Select + Force StringFormat required...
      ddeConversation.poke("R" + lastRowCnt + "C1:R" + (rowCnt) + "C" + colCnt, sb.toString());

      // Column Size & Font & Cursor-Cell
      ddeConversation.execute("[COLUMN.WIDTH(0, \"R1C1, R3C1:R3C" + colCnt + "\", FALSE, 3)]" +  // Title & Dump-Info
              "[ROW.HEIGHT(0, \"R1C1\", false, 3)]" +   // Title 높이조절
              "[SELECT(\"R1C1\")]");  // Title Mark

      // Row 1 is shaded grey and centered only when more than one row was written.
      if (rowCnt > 1) {
        ddeConversation.execute("[SELECT(\"R1C1:R1C" + colCnt + "\")]" +  // Title에 회색칠하기 & 중앙정렬
                "[PATTERNS(1, 1, 15)][ALIGNMENT(7)]");
      }

      ddeConversation.execute("[SELECT(\"R1C1\")]");

      // After the last sheet the window is restored and the Information sheet is activated.
      if (!iter.hasNext()) {
        // 정보시트로 돌려놓는다.
        ddeConversation.execute("[APP.RESTORE()]" +
                "[WORKBOOK.ACTIVATE(\"Information\")]");   // 첫번째페이지로 이동
      }

      ddeConversation.disconnect();
    }
  }

  /**
   * Keeps characters while their running byte count stays within maxBytes; each character is
   * encoded alone in the default charset. For example, where a character encodes to 3 bytes,
   * maxBytes 5 keeps one such character.
   */
  private String truncateToBytes(String text, int maxBytes) {
    StringBuffer sb = new StringBuffer();
    int reservedByte = 0;
    for (char c : text.toCharArray()) {
      String sc = String.valueOf(c);
      reservedByte += sc.getBytes().length;
      if (reservedByte > maxBytes) {
        break;
      }
      sb.append(c);
    }

    return sb.toString();
  }

  // UI thread에서 MessageDialog 표시
  private void showMessageSync(final boolean isError, final String title, final String text, final Throwable e) {
    // syncExec blocks the calling worker until the dialog closes, so messages appear before it
    // continues; Display.getCurrent is non-null inside because the runnable runs on the UI thread.
    final org.eclipse.swt.widgets.Display display = PlatformUI.getWorkbench().getDisplay();
    display.syncExec(new Runnable() {
      public void run() {
        if (isError) {
          MessageDialog.openError(Display.getCurrent().getActiveShell(), title, text, e);
        }
        else {
          MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, text);
        }
      }
    });
  }

  private void showMessageAsync(final boolean isError, final String title, final String text, final Throwable e) {
    // asyncExec returns at once; the dialog opens later on the UI thread.
    final org.eclipse.swt.widgets.Display display = PlatformUI.getWorkbench().getDisplay();
    display.asyncExec(new Runnable() {
      public void run() {
        if (isError) {
          MessageDialog.openError(Display.getCurrent().getActiveShell(), title, text, e);
        }
        else {
          MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, text);
        }
      }
    });
  }

  /**
   * Uses Display.getCurrent() for its dialogs, which is non-null only on a UI thread, so run()
   * must be called there in file mode.
   */
  public void exportToFile() {
    try {
      this.excelSaver = new OpenSaveExcel();
      String text = "";

      if (sqlText != null && sqlText.getBytes().length > MAX_CELL_BYTES) {
        // For long SQL the .txt sits beside the target: out/result.xls gives out/result.txt.
        String txtPath = filePath.substring(0, filePath.lastIndexOf(".")) + ".txt";
        File file = new File(txtPath);
        fileExists = file.exists();
      }

      // overwrite alone, fileExists alone and both each pick a different message; with neither the
      // text stays empty and no question is asked.
      if (overwrite || fileExists) {
        if (overwrite && !fileExists)
          text = Messages2.overwriteExcel;
        else
          if (!overwrite && fileExists)
            text = Messages2.overwriteText;
          else
            text = Messages2.overwriteExcelAndText;
      }
      // Non-empty text means something would be overwritten, so the user is asked first.
      // Declining saves nothing. The workbook is created only then, as creating it empties the file.
      if (text.length() > 0 && !MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
                                    Messages2.confirm, Messages2.fileOverwriteConfirm)) {
        return;
      }
      // A null workbook means nothing is written and only an error dialog appears.
      this.workbook = excelSaver.createWorkbook(filePath);
      if (workbook != null) {
        saveWorkbookAsync();
      }
      else {
        MessageDialog.openError(Display.getCurrent().getActiveShell(),
                                Messages2.error, Messages2.workbookCreateFailed);
      }
    } catch (Exception e) {
      // Any other failure here is only printed to standard error.
      e.printStackTrace();
    }
  }



  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }



  /**
   * Writes all sheets on a "SaveToExcel" background thread. The workbook is closed in finally, so
   * it is closed after a failure too. An empty map queues nothing.
   */
  private void saveWorkbookAsync() throws Exception {
    if (sheets != null && sheets.size() > 0) {
      ThreadDispatcher.async(new Runnable() {
        @Override
        public void run() {
          WorkbenchManager wbm = WorkbenchManager.getInstance();
          try {
            wbm.startProgress(workbook, Messages2.savingToExcel + "...");

            int cnt = 0;

            // The information sheet takes index 0, leaving 1 as the first index for the snapshots.
            writeTitleSheet(cnt++);

            writeSheets(cnt);

            String text = Messages2.saveCompleted;

            if (sqlText != null && sqlText.getBytes().length > MAX_CELL_BYTES) {
              writeSqlToTextFile();
              if (!fileExists && !overwrite) {
                // The note about the text file is added only when neither the .xls nor the .txt
                // was flagged as being replaced.
                text += "\r\n" + Messages2.sqlSavedToTextFile;
              }
            }
            showMessageSync(false, Messages2.information, text, null);

            // Opening comes after the completion message closes, since showMessageSync blocks
            // until then.
            if (openAfterSave && MSOfficeExcel.isInstalled()) {
              try {
                MSOfficeExcel.execute(filePath);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }

          } catch (OutOfMemoryError e) {
            showMessageSync(true, Messages2.outOfMemory, Messages2.outOfMemoryMessage, e);
          } catch (Exception e) {
            showMessageSync(true, Messages2.error, Messages2.exportFailed, e);
          } finally {
            wbm.doneProgress(workbook);
            excelSaver.closeWorkbook(workbook);
          }
        }
      }, "SaveToExcel");
    }
  }




  /**
   * Writes one sheet per non-null snapshot; sheetNumber grows only for written sheets, so null
   * entries leave no gap in the indexes.
   */
  private void writeSheets(int sheetNumber) throws Exception {
    Iterator<String> iter = sheets.keySet().iterator();
    while (iter.hasNext()) {
      String title = iter.next();
      ResultSnapshot sheet = sheets.get(title);

      if (sheet != null) {
        WritableSheet xlsSheet = excelSaver.createSheet(workbook, title, sheetNumber++);

        WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        WritableCellFormat format = new WritableCellFormat(font);
        format.setWrap(true);
        format.setBackground(Colour.WHITE);
        format.setBorder(Border.ALL, BorderLineStyle.THIN);

        int locationRows = 0;
        /***** Location *****/
        if (sheet.getLocation() != null) {
          String location = sheet.getLocation();
          int breakCnt = 1, ix = 0;
          // Counts lines starting at 1; the search starts at index 1, so a newline at index 0 is
          // not counted. For example "a\nb\nc" gives 3; rows 0 to 3 are merged, row 4 stays blank
          // and locationRows is 5.
          while ((ix = location.indexOf("\n", ix + 1)) != -1) {
            breakCnt++;
          }
          locationRows = breakCnt + 2;
          Label label = new Label(0, 0, location, format);

          // mergeCells 좌표 (시작x, 시작y, 끝x, 끝y)
          xlsSheet.mergeCells(0, 0, 0, 0+breakCnt);
          xlsSheet.addCell(label);
          excelSaver.columnAutoSize(0, xlsSheet);
        }
        /********************/


        /***** data sheets *****/
        if (sheet.getColumnNames() != null) {
          ArrayList<Object> colNames = sheet.getColumnNames();
          ArrayList<Object> rows = sheet.getRows2();
          int startRow = locationRows, startColumn = 0;

          // The execute time goes in the first free row with one blank row after it, so the
          // header starts two rows later.
          if (sheet.getExecuteTime() != null) {
            Label labelEt = new Label(startColumn, startRow++, Messages2.executeTime + " : " + DateTimeUtil.getDB2Timestamp(sheet.getExecuteTime()), format);
            xlsSheet.addCell(labelEt);

            startRow++;
          }

          int nextRow = 1;
          // The header's return value is used as the first row for the data rows.
          nextRow = excelSaver.writeTableHeaderToExcel(xlsSheet, colNames, startColumn, startRow);
          excelSaver.writeTableRowsToExcel(xlsSheet, startColumn, nextRow, colNames, rows);

          for (int i = 0; i < colNames.size(); i++) {
            excelSaver.columnAutoSize(i, xlsSheet);
          }
        }
        /***********************/
      }
    }
  }

  /**
   * Writes the information sheet at the given index: title, a blank row, one bold line per
   * non-null connection field, then the SQL in a bordered, merged block.
   */
  private void writeTitleSheet(int sheetNumber) throws Exception {
    int row = 0;
    WritableSheet xlsInfo = excelSaver.createSheet(workbook, Messages2.information, sheetNumber);

    String moduleName = "Angelus";
    // The module name depends on the workbench default interval: 50 gives the second string, any
    // other value the first.
    if (WorkbenchManager.getInstance().getDefaultInterval()==50) {
    	moduleName = "Angelus6";
    }

    row = excelSaver.writeTitleToExcel(xlsInfo, moduleName);
    row++;

    WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
    WritableCellFormat format = new WritableCellFormat(font);

    WorkbenchManager wbm = WorkbenchManager.getInstance();
    Label label = null;

    if (ip != null) {
      label = new Label(0, row, Messages2.ipAddress + " : " + ip, format);
      xlsInfo.addCell(label);
      row++;
    }
    if (port != null) {
      label = new Label(0, row, Messages2.port + " : " + port, format);
      xlsInfo.addCell(label);
      row++;
    }
    if (databaseName != null) {
      label = new Label(0, row, Messages2.databaseName + " : " + databaseName, format);
      xlsInfo.addCell(label);
      row++;
    }
    if (userName != null) {
      label = new Label(0, row, Messages2.user + " : " + userName, format);
      xlsInfo.addCell(label);
      row++;
    }

    if (sqlText != null && sqlText.length() > 0) {
      String queryFormatted = sqlText;
      // SQL over MAX_CELL_BYTES is replaced by the notice that it was saved to a text file.
      if (sqlText.getBytes().length > MAX_CELL_BYTES) {
        queryFormatted = Messages2.sqlSavedToTextFile;
      }

      // 줄바꿈을 \n 하나로
      queryFormatted = queryFormatted
              .replaceAll("[\\\r\\\n]+", "\\\n");

      // The line count sets how many rows to merge below the label, as in writeSheets.
      int breakCnt = 1, ix = 0;
      while ((ix = queryFormatted.indexOf("\n", ix + 1)) != -1) {
        breakCnt++;
      }

      row++; // 한줄 여백

      font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
      format = new WritableCellFormat(font);
      label = new Label(0, row, Messages2.inputSql, format);
      xlsInfo.addCell(label);

      row++;

      font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
      format = new WritableCellFormat(font);
      format.setWrap(true);
      format.setBackground(Colour.WHITE);
      format.setBorder(Border.ALL, BorderLineStyle.THIN);

      label = new Label(0, row, queryFormatted, format);

      xlsInfo.mergeCells(0, row, 0, row + breakCnt);
      xlsInfo.addCell(label);
      excelSaver.columnAutoSize(0, xlsInfo);
    }
  }

  /**
   * Builds one list of cell lists from the grid's items and appends it to all as a single element.
   * With result null each item's own data is used (a List, or the data of a DSTreeNodeData);
   * otherwise the row at the same index in result. A row whose data is neither leaves columnData
   * null, and columnData.size() then throws NullPointerException.
   */
  private void collectGridRows(ArrayList<Object> all, Grid gridObj, SqlResult result, List<Integer> excludeCols) {
    int[] columnOrder = gridObj.getColumnOrder();
    GridItem[] rows = gridObj.getItems();
    ArrayList<Object> data = new ArrayList<Object>();

    for (int row = 0; row < rows.length; row++) {
      List columnData = null;

      if (result == null) {
        // item에 직접 setData한 경우
        Object rowData = rows[row].getData();
        if (rowData != null) {
          if (rowData instanceof List) {
            columnData = (List<Object>) rowData;
          }
          else if (rowData instanceof DSTreeNodeData) {
            DSTreeNodeData node = (DSTreeNodeData) rowData;
            columnData = (List<Object>) node.getData();
          }
        }
      }
      else {
        columnData = (List) result.getRows().get(row);
      }

      List cells = new ArrayList();

      for (int col = 0; col < columnData.size(); col++) {
        // excludeCols holds display positions, as filled by collectGridHeaders, so that method
        // must run first with the same list.
        if (excludeCols.contains(col)) {  // 보이지 않는 컬럼은 제외
          continue;
        }

        Object cellData = columnData.get(columnOrder[col]);   // 컬럼을 이동했을 경우 DefaultIndex에서 ColumnOrderIndex참조

        // DSGridCellModel이면 text 사용
        if (cellData != null && cellData instanceof DSGridCellModel) {
          cellData = ((DSGridCellModel) cellData).getText();
        }

        cells.add(cellData);
      }

      data.add(cells);
    }

    all.add(data);
  }

  /**
   * Walks columns in display order through getColumnOrder, adding visible headers' text and
   * recording the display position of each hidden column so collectGridRows can skip the same
   * positions.
   */
  private void collectGridHeaders(ArrayList<Object> all, Grid gridObj, List<Integer> hiddenCols) {
    int[] order = gridObj.getColumnOrder();
    GridColumn[] gridColumns = gridObj.getColumns();
    ArrayList<Object> columns = new ArrayList<Object>();

    for (int i = 0; i < gridColumns.length; i++) {
      // Column data
      if (gridColumns[order[i]].isVisible()) {
        columns.add(gridColumns[order[i]].getText());
      }
      // 안 보이는 컬럼 index 저장
      else {
        hiddenCols.add(i);
      }
    }

    all.add(columns);
  }

  private void writeSqlToTextFile() {
    if (sqlText != null && sqlText.length() > 0) {
      int dot = filePath.lastIndexOf(".");
      // The dot counts only if it comes after the last separator, so with / as separator
      // dir.v1/out gives dir.v1/out.txt and out/result.xls gives out/result.txt.
      String txtPath = (dot > filePath.lastIndexOf(File.separatorChar) ? filePath.substring(0, dot) : filePath) + ".txt";

      writeTextFile(txtPath, Charset.defaultCharset(), sqlText);
    }
  }

  public void setOpenAfterSave(boolean openAfterSave) {
    this.openAfterSave = openAfterSave;
  }

  /**
   * Writes the whole text, replacing any existing file, and stores the file's folder under
   * "TextFilePath". Write failures show an error dialog; failures while closing are ignored.
   */
  protected void writeTextFile(String fileName, Charset charset, String script) {
    File file = new File(fileName); // 파일명과 경로가 있는 파일선언

    FileOutputStream output = null;
    OutputStreamWriter buf = null;
    try {
      output = new FileOutputStream(file);

      // charset 지정
      buf = new OutputStreamWriter(output, charset);

      buf.write(script);   // 출력

      WorkbenchManager.getInstance().putFilePath("TextFilePath", file.getParent());
    } catch (Exception e) {
      MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.error, Messages2.textFileSaveFailed, e);
    } finally {
      try {
        // The writer is closed before the stream so its buffered characters are flushed into the
        // stream first.
        if (buf != null)
          buf.close();
        if (output != null)
          output.close();
      } catch (Exception e) {
      }
    }
  }

}
