/*
 * Copies a query result to the system clipboard, either as delimited text with a header row or as
 * INSERT statements. Both paths read the whole ResultSet into one buffer, convert each column
 * value according to its Java type and report progress for each row. The buffer goes to the
 * clipboard on the UI thread only after the last row. cancel pauses the reading loop while it asks
 * for confirmation and, when confirmed, closes the statement so that the next read fails.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.action;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.swt.clipboard.ClipBoard;
import org.eclipse.swt.widgets.Display;

public class ExportActionForClipboard extends AbstractExportAction {

	@Override
	protected void processExportFromResultSetToFile(ResultSet rs) throws Exception {
	
		// Without a ResultSet or a non-empty delimiter nothing is copied.
		if (rs == null || delimiter == null || delimiter.length() <= 0) {
			return;
		}
		
		final StringBuffer sb = new StringBuffer();
		int rowIndex = 1;
		
		String timestampFormat = (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT");
		
		ResultSetMetaData rsMeta = rs.getMetaData();
		int colCnt = rsMeta.getColumnCount();

		for (int i = 1; i <= colCnt; i++) {
			String colName = rsMeta.getColumnName(i);
			
			sb.append(colName);
			
			if (i != colCnt) {
				sb.append(delimiter);
			}
		}
		sb.append("\r\n");
		rowIndex++;
		
		// The sleep loop holds the worker while cancel's confirmation is open.
		while (rs.next()) {
			while (isWaiting) Thread.sleep(200);
			for (int i = 1; i <= colCnt; i++) {
				Object object = rs.getObject(i);
				String value = "";
				
				if (object != null) {
					
					if (object instanceof Number) {
						value = object.toString().replaceAll(",", "");
					} else if (object instanceof Clob) {
						value = StringUtils.getStringFromClob((Clob)object).replaceAll("\"", "\"\"");
					} else if (object instanceof byte[]) {
						value = BytesUtils.bytesToHexa((byte[]) object);
					} else if (object instanceof Timestamp) {
						if (timestampFormat == null)
							value = DateTimeUtil.getDB2Timestamp((Timestamp)object);
						else if (timestampFormat.equals(DateTimeUtil.db2TimestampFormat))
							value = DateTimeUtil.getDB2Timestamp((Timestamp)object);
						else if (timestampFormat.equals(DateTimeUtil.oraTimestampFormat))
							value = DateTimeUtil.getOracleTimestamp((Timestamp)object);
						else 
							value = DateTimeUtil.getStringTimestamp((Timestamp)object, timestampFormat);
					} else {
						// Each run of CR and LF characters becomes a single line feed, double
						// quotes are doubled and NUL characters are removed.
						value = object.toString().replaceAll("[\\\r\\\n]+", "\\\n");
						value = value.replaceAll("\"", "\"\"");
						value = value.replaceAll("\0", "");
					}
					// Values that hold a quote, the delimiter or a line break are wrapped in
					// double quotes, e.g. He said "hi" becomes "He said ""hi""".
					if (value.contains("\"") || value.contains(delimiter) || value.contains("\n")) {
						value = "\"" + value + "\"";
					}
				} else {
					// SQL NULL is written as (null), unquoted.
					value = "(null)";
				}
				sb.append(value);
				
				if (i != colCnt) {
					sb.append(delimiter);
				}
			}
			progressDialogUpdate(totalCnt, (rowIndex - 1));
			// A line break follows every row but the last: with totalCnt 2, the first row sees
			// rowIndex 2 and adds CRLF, and the second sees 3 and adds none.
			if (rowIndex <= totalCnt) {
				sb.append("\r\n");
				rowIndex++;
			}
		}
		
		if (sb.length() > 0)
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					ClipBoard.transferTextToClipboard(sb.toString());
				}
			});
	}

	@Override
	protected void processExportFromResultSetToStmt(ResultSet rs) throws Exception {
		
		// Needs a ResultSet and a non-empty schema and name, which go into each statement as
		// given, without quoting.
		if (rs == null || schema == null || schema.length() <= 0 || this.name == null || this.name.length() <= 0) {
			return;
		}
		
		final StringBuffer sb = new StringBuffer();
		int rowIndex = 1;
		
		String timestampFormat = (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT");

		ResultSetMetaData rsMeta = rs.getMetaData();
		int colCnt = rsMeta.getColumnCount();

		while (rs.next()) {
			while (isWaiting) Thread.sleep(200);
			sb.append("INSERT INTO ").append(schema).append(".").append(name).append(" VALUES (");
			
			for (int i = 1; i <= colCnt; i++) {
				
				Object object = rs.getObject(i);
				String value = "";
				
				// Every non-null value, numbers included, becomes a quoted literal, e.g. 42 is
				// written as '42'.
				if (object != null) {
					if (object instanceof Number) {
						value = object.toString().replaceAll(",", "");
					} else if (object instanceof Clob) {
						value = StringUtils.getStringFromClob((Clob)object);
					} else if (object instanceof byte[]) {
						value = BytesUtils.bytesToHexa((byte[]) object);
					} else if (object instanceof Timestamp) {
						if (timestampFormat == null)
							value = DateTimeUtil.getDB2Timestamp((Timestamp)object);
						else if (timestampFormat.equals(DateTimeUtil.db2TimestampFormat))
							value = DateTimeUtil.getDB2Timestamp((Timestamp)object);
						else if (timestampFormat.equals(DateTimeUtil.oraTimestampFormat))
							value = DateTimeUtil.getOracleTimestamp((Timestamp)object);
						else 
							value = DateTimeUtil.getStringTimestamp((Timestamp)object, timestampFormat);
					} else {
						// Line breaks collapse as in the delimited export, but double quotes are
						// kept as they are.
						value = object.toString().replaceAll("[\\\r\\\n]+", "\\\n");
						value = value.replaceAll("\0", "");
					}

					// escape single quotes inside the SQL string literal
					if (value != null)
						value = value.replace(SINGLE_QUOT, SINGLE_QUOT + SINGLE_QUOT);
					sb.append(SINGLE_QUOT).append(value).append(SINGLE_QUOT);
				} else {
					value = "null";	// null 값은 스트링으로 하지 않음
					sb.append(value);
				}

				if (i == colCnt) {
					sb.append(");");
				} else {
					sb.append(", ");
				}
			}
			progressDialogUpdate(this.totalCnt, rowIndex);
			// The same last-row rule applies with rowIndex starting at 1: for totalCnt 2, only row
			// 1 is followed by "\n".
			if (rowIndex < this.totalCnt) {
				sb.append("\n");
				rowIndex++;
			}
		}
		if (sb.length() > 0)
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					ClipBoard.transferTextToClipboard(sb.toString());
				}
			});
	}

	@Override
	public void cancel() {
		// Does nothing unless an export is running.
		if (isRunning) {
			isWaiting = true;
			// isWaiting stays true while the confirmation is open, so the reading loop stops
			// before its next row.
			isCanceled = MessageDialog.openConfirm(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_DO_YOU_WANT_TO_CANCEL_EXPORT);
			isWaiting = false;
			// Under JDBC, closing the statement also closes its ResultSet, so the worker's next
			// read throws an SQLException, which processExport does not report because isCanceled
			// is set.
			if (isCanceled)
				if (pstmt != null)
					try { pstmt.close(); } catch (SQLException e) { e.printStackTrace();}
		}
	}
}
