/*
 * Writes a JDBC result set to a file in one of two forms: delimited text with a header row, or one
 * INSERT statement per row. Both exports open the file in the charset from the options (the
 * platform default when none is stored) and may write a byte-order mark first. They buffer rows in
 * a StringBuffer, write it out whenever it passes 262144 characters, and pause while cancel()
 * holds isWaiting during its confirm dialog. Both read inherited fields such as filePath,
 * delimiter or schema and name, and totalCnt, which must be set before they run.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.action;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;

public class ExportActionForCsvTxt extends AbstractExportAction {

	/**
	 * Export to File
	 */
	@Override
	protected void processExportFromResultSetToFile(ResultSet resultSet) throws Exception {
		// Any missing input ends the export silently with no file created; an empty delimiter
		// counts as missing.
		if (resultSet == null || filePath == null || delimiter == null || delimiter.length() <= 0) {
			return;
		}

		Writer w = null;
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String csName = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		Boolean isBom = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		Charset charset = Charset.defaultCharset();

		if (csName != null) {
			charset = FileOptionsInfo.getCharset(csName);
		}

		try {
			w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), charset));
			if (isBom != null && isBom) {
				// U+FEFF, encoded in the chosen charset, becomes that charset's byte-order mark
				// ahead of the header.
				w.write("\uFEFF");
			}

			StringBuffer sb = new StringBuffer();
			// rowIndex is lines emitted plus one: the header takes it to 2, so rowIndex - 1 equals
			// the number of data rows finished when progress is reported.
			int rowIndex = 1;
			String timestampFormat = (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT");
			ResultSetMetaData metaData = resultSet.getMetaData();
			int colCnt = metaData.getColumnCount();

			// Header names are joined by the delimiter without quoting, unlike data cells.
			for (int i = 1; i <= colCnt; i++) {
				String colName = metaData.getColumnName(i);
				sb.append(colName);

				if (i != colCnt) {
					sb.append(delimiter);
				}
			}

			sb.append("\r\n");
			rowIndex++;

			while (resultSet.next()) {
				// Spins while cancel() shows its confirm dialog, so no further rows are read until
				// the user answers.
				while (isWaiting) {
					Thread.sleep(200L);
				}

				for (int i = 1; i <= colCnt; i++) {
					Object object = resultSet.getObject(i);
					String value = "";

					if (object != null) {
						if (object instanceof Number) {
							// Any commas in the printed number are stripped, so a value printing
							// as 1,234 is written 1234.
							value = object.toString().replaceAll(",", "");

						} else if (object instanceof Clob) {
							// Clob text only gets its double quotes doubled; its line breaks are
							// not collapsed as in the default branch.
							value = StringUtils.getStringFromClob((Clob) object).replaceAll("\"", "\"\"");

						} else if (object instanceof byte[]) {
							value = BytesUtils.bytesToHexa((byte[]) object);
							
						} else if (object instanceof Timestamp) { //java.sql.Timestamp
							// With no date-time format option the DB2 form is used; the DB2 and
							// Oracle format constants get their own helpers and any other pattern
							// goes to getStringTimestamp.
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
							// Each run of CR and LF characters becomes one LF, so "a\r\n\r\nb"
							// becomes "a\nb"; double quotes are then doubled and NUL characters
							// dropped.
							value = object.toString().replaceAll("[\\\r\\\n]+", "\\\n");
							value = value.replaceAll("\"", "\"\"");
							value = value.replaceAll("\0", "");
						}
						// A cell is wrapped in double quotes only when it holds a quote, the
						// delimiter or an LF; hex bytes and timestamps pass through the same
						// check.
						if (value.contains("\"") || value.contains(delimiter) || value.contains("\n")) {
							value = "\"" + value + "\"";
						}
					} else {
						// SQL NULL is written as the bare text (null), without quotes.
						value = "(null)";
					}

					sb.append(value);

					if (i != colCnt) {
						sb.append(delimiter);
					}

				}

				progressDialogUpdate(totalCnt, rowIndex - 1);

				// A CRLF follows a row only while rowIndex <= totalCnt, so with totalCnt 3 the
				// third row ends the file with no trailing line break.
				if (rowIndex <= totalCnt) {
					sb.append("\r\n");
					rowIndex++;
				}

				// Flushing past 262144 characters bounds memory for large results; whatever
				// remains is written after the loop.
				if (sb.length() > 262144) {
					w.write(sb.toString());
					sb.setLength(0);
				}
			}

			if (sb.length() > 0) {
				w.write(sb.toString());
			}

		} finally {
			// Closing the BufferedWriter flushes it and releases the file even when reading a row
			// or writing throws.
			if (w != null) {
				w.close();
			}
		}
	}

	@Override
	protected void processExportFromResultSetToStmt(ResultSet resultSet) throws Exception {
		// The statement export needs schema and name in place of a delimiter and returns without a
		// file if either is empty.
		if (resultSet == null || filePath == null || schema == null || schema.length() <= 0 || name == null || name.length() <= 0) {
			return;
		}

		Writer w = null;
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String csName = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		Boolean isBom = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		Charset charset = Charset.defaultCharset();

		if (csName != null) {
			charset = FileOptionsInfo.getCharset(csName);
		}

		try {
			w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), charset));
			if (isBom != null && isBom) {
				w.write("\uFEFF");
			}
			StringBuffer sb = new StringBuffer();
			int rowIndex = 1;
			String timestampFormat = (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT");
			ResultSetMetaData metaData = resultSet.getMetaData();
			int colCnt = metaData.getColumnCount();
			// The column list is built once, so columns A and B give "(A, B)", and it is reused in
			// every INSERT.
			StringBuffer columns = new StringBuffer(0);
			columns.append("(");

			for (int i = 1; i <= colCnt; i++) {
				columns.append(metaData.getColumnName(i));
				if (i != colCnt) {
					columns.append(", ");
				} else {
					columns.append(")");
				}
			}

			while (resultSet.next()) {

				while (isWaiting) {
					Thread.sleep(200L);
				}
				
				// Each row becomes INSERT INTO schema.name(cols) VALUES (...); with no space
				// between the table name and the column list.
				sb.append("INSERT INTO ").append(schema).append(".").append(name).append(columns).append(" VALUES (");
				
				for(int i = 1; i <= colCnt; i++) {
					Object object = resultSet.getObject(i);
					String value = "";
					
					if (object != null) {
						if (object instanceof Number) {
							// Numbers are still wrapped in SINGLE_QUOT below, like every non-null
							// value.
							value = object.toString().replaceAll(",", "");
							
						} else if (object instanceof Clob) {
							value = StringUtils.getStringFromClob((Clob) object);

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
							// Same CR/LF collapsing and NUL removal as the delimited export, but
							// double quotes are left alone; only single quotes are doubled below,
							// so O'Brien becomes O''Brien.
							value = object.toString().replaceAll("[\\\r\\\n]+", "\\\n");
							value = value.replaceAll("\0", "");
						}
						
						// escape single quotes inside the SQL string literal
						sb.append(SINGLE_QUOT).append(value.replace("'", "''")).append(SINGLE_QUOT);
						
					} else {
						// NULL is emitted as the unquoted keyword null.
						value = "null";
						sb.append(value);
					}
					
					if (i != colCnt) {
						sb.append(", ");
					} else {
						// The last column closes both the value list and the statement.
						sb.append(");");
					}
				}

				progressDialogUpdate(totalCnt, rowIndex - 1);

				// As in the file export, statements are separated by CRLF with none after the last
				// one.
				if (rowIndex <= totalCnt) {
					sb.append("\r\n");
					rowIndex++;
				}

				if (sb.length() > 262144) {
					w.write(sb.toString());
					sb.setLength(0);
				}
			}

			if (sb.length() > 0) {
				w.write(sb.toString());
			}

		} finally {
			if (w != null) {
				w.close();
			}
		}
	}

	@Override
	public void cancel() {
		// Only a running export is asked about; isWaiting stays true for the whole dialog so the
		// export loops pause instead of reading more rows.
		if (isRunning) {
			isWaiting = true;

			isCanceled = MessageDialog.openConfirm(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_DO_YOU_WANT_TO_CANCEL_EXPORT);

			isWaiting = false;

			// On confirmation the inherited statement is closed; a failure to close is only
			// printed.
			if (isCanceled) {
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
