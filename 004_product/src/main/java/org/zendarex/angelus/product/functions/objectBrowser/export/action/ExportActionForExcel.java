/*
 * Exports a JDBC result set into a new Excel workbook over DDE. It first checks that Excel is
 * installed and that its registry version is at least 12. It then repeats firstConnect() until it
 * reaches a running Excel, the launch fails or the user cancels, and names a workbook Export_ plus
 * a timestamp and reconnects with that name as topic. Rows are buffered as tab-separated quoted
 * cells and poked in chunks into R1C1 ranges formatted as text, after which the header row is
 * sized and styled. cancel() shares isWaiting, isCanceled and the conversation with the export
 * thread.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.action;

import com.pretty_tools.dde.ClipboardFormat;
import com.pretty_tools.dde.DDEException;
import com.pretty_tools.dde.client.DDEClientConversation;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.framework.misc.MSOfficeExcel;
import org.zendarex.develop.framework.misc.win32.registry.RegQuery;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ExportActionForExcel extends AbstractExportAction {
	/**
	 * One DDE conversation, created on the first firstConnect() call and reused for every connect,
	 * execute and poke, and for the disconnect in cancel().
	 */
	private DDEClientConversation conversation = null;
	/**
	 * Set once a connect with a null topic succeeds; it ends the firstConnect() loop.
	 */
	private boolean isConnected = false;
	/**
	 * True when this class launched Excel itself rather than finding it already running.
	 */
	private boolean isExcelExecute = false;
	private boolean isFirstTry = true;
	/**
	 * Set together with isConnected on any successful connect, so after a launch both this and
	 * isExcelExecute are true.
	 */
	private boolean isExistRunningExcel = false;
	/**
	 * Set when launching Excel throws; it stops the connect loop and the export.
	 */
	private boolean isExcelExecuteFail = false;
	/**
	 * Tab and CR separate cells and rows in the text poked into a cell range.
	 */
	private static String NEXT_CELL = "\t";
	private static String NEXT_ROW = "\r";

	@Override
	protected void processExportFromResultSetToFile(ResultSet resultSet) throws Exception {
		if (resultSet == null) {
			return;
		}

		// Without an installed Excel, or with a registry version below 12, an information dialog
		// is shown on the UI thread and nothing is exported.
		if (!MSOfficeExcel.isInstalled()) {
			openSyncExecDialog(false, NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SaveToExcel_1, null);
			return;
		}

		if (excelVersionCheck() < 12) {
			openSyncExecDialog(false, NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SaveToExcel_0, null);
			return;
		}

		// Each pass tries one connect. After a failed first connect Excel is launched once, and
		// later passes retry until a connect works, the launch fails or the user cancels.
		while (!isConnected && !isExcelExecuteFail && !isCanceled) {
			firstConnect();
		}

		if (isExcelExecuteFail || isCanceled) {
			return;
		}

		try {
			conversation.connect("Excel", null);

			//이미 실행 중인 엑셀이 있었거나, 새로 실행한 엑셀이 2013 이상이면 New()로 새 통합 문서 생성
			if (isExistRunningExcel && !isExcelExecute || isExcelExecute && excelVersionCheck() >= 15) {
				conversation.execute("[NEW()]");
			}

			long curTime = System.currentTimeMillis();
			// The workbook name is Export_ followed by 14 digits down to the second, so exports
			// started in different seconds get distinct names.
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStr = dayTime.format(new Date(curTime));
			String sheetName = new StringBuilder("Export_").append(timeStr).toString();
			conversation.execute(new StringBuilder("[WORKBOOK.NAME(, \"").append(sheetName).append("\")]").toString()); //문서 이름 설정

			//엑스포트 진행
			conversation.disconnect();
			// Reconnecting with the workbook name as topic makes the SELECT and poke commands
			// below address cells of that workbook.
			conversation.connect("Excel", sheetName);

			StringBuffer sb = new StringBuffer();
			int rowIndex = 1;
			// lastPokeRowIndex is the first sheet row not yet poked. The header holds row 1, so
			// data row k lands in row k + 1, and while rows remain rowIndex is the next sheet row
			// to fill.
			int lastPokeRowIndex = 1;
			String timestampFormat = (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT"); //날짜 시간 형식 가져오기
			ResultSetMetaData metaData = resultSet.getMetaData();
			int colCnt = metaData.getColumnCount();

			for (int i = 1; i <= colCnt; i++) {
				String colName = metaData.getColumnName(i);
				// Every cell, header included, is wrapped in DOUBLE_QUOT, which is why double
				// quotes inside data are doubled below.
				sb.append(DOUBLE_QUOT).append(colName).append(DOUBLE_QUOT);

				if (i != colCnt) {
					sb.append(NEXT_CELL);
				}
			}

			sb.append(NEXT_ROW);
			rowIndex++;

			while (resultSet.next()) {
				while (isWaiting) {
					Thread.sleep(200L);
				}

				for (int i = 1; i <= colCnt; i++) {
					Object object = resultSet.getObject(i);
					String value = "";

					if (object != null) {
						if (object instanceof Number) {
							value = object.toString().replaceAll(",", "");

						} else if (object instanceof Clob) {
							// Clob text is treated like other objects: each run of CR/LF becomes
							// one LF, double quotes are doubled so a"b becomes a""b, and NUL
							// characters are removed.
							value = StringUtils.getStringFromClob((Clob) object);
							value = value.replaceAll("[\\\r\\\n]+", "\\\n");
							value = value.replaceAll("\"", "\"\"");
							value = value.replaceAll("\0", "");

						} else if (object instanceof byte[]) {
							value = BytesUtils.bytesToHexa((byte[]) object);
							
						} else if (object instanceof Timestamp) { //java.sql.Timestamp
							if (timestampFormat == null) {
								value = DateTimeUtil.getDB2Timestamp((Timestamp) object);
							} else {
								if (timestampFormat.equals(DateTimeUtil.db2TimestampFormat)) {
									value = DateTimeUtil.getDB2Timestamp((Timestamp) object);
								} else if (timestampFormat.equals(DateTimeUtil.oraTimestampFormat)) {
									value = DateTimeUtil.getOracleTimestamp((Timestamp) object);
								} else {
									value = DateTimeUtil.getStringTimestamp((Timestamp) object, timestampFormat);
								}								
							}
						} else {
							value = object.toString().replaceAll("[\\\r\\\n]+", "\\\n");
							value = value.replaceAll("\"", "\"\"");
							value = value.replaceAll("\0", "");
						}
					} else {
						// SQL NULL is poked as the text (null).
						value = "(null)";
					}

					sb.append(DOUBLE_QUOT).append(value).append(DOUBLE_QUOT);

					if (i != colCnt) {
						sb.append(NEXT_CELL);
					}
				}

				progressDialogUpdate(totalCnt, rowIndex - 1);

				// A row separator is added only while rowIndex <= totalCnt, so the last row has
				// none.
				if (rowIndex <= totalCnt) {
					sb.append(NEXT_ROW);
					rowIndex++;
				}

				// Past 1048576 characters the buffered rows are sent at once. The range from
				// lastPokeRowIndex to rowIndex over columns 1..colCnt first gets the text number
				// format @, so Excel stores the poked values as text instead of converting them,
				// and then the buffer is poked there.
				if (sb.length() > 1048576) {
					//버퍼가 1048576자를 넘으면 SELECT 후 바로 POKE
					conversation.execute(new StringBuilder("[SELECT(\"R").append(lastPokeRowIndex).append("C1:R").append(rowIndex).append("C").append(colCnt).append("\")][FORMAT.NUMBER(\"@\")]").toString());
					conversation.poke(new StringBuilder("R").append(lastPokeRowIndex).append("C1:R").append(rowIndex).append("C").append(colCnt).toString(), sb.toString());
					// The next chunk starts at rowIndex, the first sheet row this buffer did not
					// fill.
					lastPokeRowIndex = rowIndex;
					sb.setLength(0);
				}
			}

			// The remaining buffer, or only the header when the result set is empty, is formatted
			// and poked the same way.
			conversation.execute(new StringBuilder("[SELECT(\"R").append(lastPokeRowIndex).append("C1:R").append(rowIndex).append("C").append(colCnt).append("\")][FORMAT.NUMBER(\"@\")]").toString());
			conversation.poke(new StringBuilder("R").append(lastPokeRowIndex).append("C1:R").append(rowIndex).append("C").append(colCnt).toString(), sb.toString());

			conversation.execute(new StringBuilder("[COLUMN.WIDTH(0, \"R1C1, R1C1:R1C").append(colCnt).append("\", FALSE, 3)]")
				.append("[ROW.HEIGHT(0, \"R1C1\", false, 3)][SELECT(\"R1C1\")]").toString()); //셀 크기 자동 조절 후 R1C1 선택
			conversation.execute(new StringBuilder("[SELECT(\"R1C1:R1C").append(colCnt).append("\")][PATTERNS(1, 1, 15)][ALIGNMENT(7)]").toString()); //패턴 설정, 가운데 정렬
			conversation.execute("[SELECT(\"R1C1\")]");

		} finally {
			// Restores the Excel window, which firstConnect() may have minimized, and disconnects
			// whether or not the export finished.
			conversation.execute("[APP.RESTORE()]");
			conversation.disconnect();
		}
	}

	/**
	 * Statement export does nothing for the Excel target.
	 */
	@Override
	protected void processExportFromResultSetToStmt(ResultSet resultSet) throws Exception {}

	@Override
	public void cancel() {
		// Same pause-and-confirm as the other exports; on confirmation the statement is closed and
		// the DDE conversation disconnected, with each failure only printed.
		if (isRunning) {
			isWaiting = true;

			isCanceled = MessageDialog.openConfirm(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_DO_YOU_WANT_TO_CANCEL_EXPORT);

			isWaiting = false;

			if (isCanceled) {
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				if (conversation != null) {
					try {
						conversation.disconnect();
					} catch (DDEException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 엑셀의 버전을 체크
	 */
	private int excelVersionCheck() {
		// Reads the Path value of Excel's App Paths registry entry and keeps only the digits of
		// its last backslash-separated part, so Office15 gives 15 and a part without digits gives
		// 0. String.split drops trailing empty parts, so a trailing backslash does not matter.
		int version = 0;
		String path = RegQuery.getWin32Registry("HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe", "Path");
		String[] strs = path.split("\\\\");
		String str = strs[strs.length - 1];
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < str.length(); i++) {
			char chr = str.charAt(i);

			if (chr >= '0' && chr <= '9') {
				sb.append(chr);
			}
		}

		if (sb.length() > 0) {
			version = Integer.parseInt(sb.toString());
		}

		return version;
	}

	/**
	 * 엑셀 실행을 위한 시도
	 */
	private void firstConnect() {
		// The conversation is created only on the first attempt, with a 10000 ms timeout and
		// Unicode text so non-ASCII cell data survives the poke.
		if (isFirstTry) {
			conversation = new DDEClientConversation();
			conversation.setTimeout(10000);
			conversation.setTextFormat(ClipboardFormat.CF_UNICODETEXT);
			isFirstTry = false;
		}

		try {
			//실행 중인 엑셀이 없으면 연결에 실패하고, 아래에서 엑셀을 실행
			conversation.connect("Excel", null);
			isConnected = true;
			isExistRunningExcel = true;

			//Excel 실행시 이전 엑셀의 버전이 2013이상이면 엑셀 창이 최소화되지 않도록 하기 위한 분기처리
			if (excelVersionCheck() < 15) {
				conversation.execute("[APP.MINIMIZE()]");
			}

			// The null-topic connection is dropped here; the export reconnects after the loop.
			conversation.disconnect();

		} catch (DDEException e) {
			// Excel is launched at most once, because isExcelExecute blocks a second launch; the
			// next loop pass retries the connect after this one-second wait.
			if (!isConnected && !isExistRunningExcel && !isExcelExecute) {
				try {
					MSOfficeExcel.execute();
					isExcelExecute = true;

					synchronized (this) {
						Thread.sleep(1000L);
					}
				} catch (Exception e1) {
					// A launch failure shows the error on the UI thread and sets
					// isExcelExecuteFail, which ends the caller's loop.
					openSyncExecDialog(true, NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_SaveToExcel_2, e1);
					isExcelExecuteFail = true;
					return;
				}
			}
		}
	}

	/**
	 * SyncExec Dialog
	 */
	private void openSyncExecDialog(final boolean isError, final String title, final String message, final Throwable e) {
		// syncExec runs the dialog on the SWT UI thread and blocks the export thread until it
		// closes, which is why Display.getCurrent() is valid inside run().
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (isError) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message, e);
				} else {
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
				}
			}
		});
	}
}
