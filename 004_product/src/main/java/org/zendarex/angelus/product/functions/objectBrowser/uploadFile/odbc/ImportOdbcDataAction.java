/*
 * Imports one sheet of a file read over ODBC into a database table, showing progress in a modal
 * dialog and logging to the import target. run() opens the dialog and calls startImport(), which
 * builds one INSERT from the column mappings, reads every row of the selected sheet and binds the
 * mapped cells to it. Rows are committed in groups of commitCnt, either executed one by one or
 * batched, depending on sqlExecuteType. Failed rows or batch ranges are collected per sheet and
 * handed to the target when run() ends. cancel() may arrive from the UI thread, so the two running
 * statements are kept in fields it can reach.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableCheckLoadModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadFileConstants;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.IImportDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.IImportTarget;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.ImportModel;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

public class ImportOdbcDataAction implements IImportDataAction {
	/**
	 * When true, a failing row or batch is recorded and the import goes on; when false, the first
	 * failure rolls back and stops.
	 */
	private boolean isIgnoreError = false;
	/**
	 * Set by startImport() when a failure stops the import, so the sheet loop returns after saving
	 * that sheet's failures.
	 */
	private boolean isBreak = false;
	/**
	 * Database kind code used to pick SQL functions and type lookups; startImport() overwrites it
	 * from the connection.
	 */
	private int kindOfDb = 1;
	private int sqlExecuteType = UploadFileConstants.EXECUTE_TYPE_EXECUTE;
	/**
	 * Rows per commit group; the counter starts at 1 after the first row, so with 0 it never
	 * matches and all rows are committed once after the loop.
	 */
	private int commitCnt = 0;
	private String schema = null;
	private String tableName = null;
	private String filePath = null;
	private String connectionKey = null;
	private ProgressDialog dialog = null;
	private IImportTarget target = null;
	private LinkedHashMap<String, List<TableCheckLoadModel>> columnMappingMap = null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	/**
	 * Failures of the sheet being imported; reset to null at the start of each sheet and created
	 * on the first stored failure.
	 */
	private List<FailedSqlModel> failedSqlList = null;
	/**
	 * Failures of all sheets keyed by sheet name, in insertion order; it stays null when nothing
	 * failed.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;
	private String selectedSheet = null;

	/**
	 * Held in fields rather than locals so cancel() can interrupt the ODBC read and the insert
	 * from another thread.
	 */
	private PreparedStatement odbcPstmt = null;
	private PreparedStatement pstmt = null;
	// Set by cancel() to stop the remaining sheets and rows.
	private volatile boolean isCanceled = false;

	@Override
	public void setModel(ImportModel model) {
		// filePath comes from the model's filter path and is the file opened over ODBC in
		// startImport().
		this.schema = model.getSchema();
		this.tableName = model.getTableName();
		this.connectionKey = model.getConnectionKey();
		this.columnMappingMap = model.getCheckedData();
		this.filePath = model.getFilterPath();
	}

	@Override
	public void run() {
		isCanceled = false;
		// The finally block runs even when startImport() returns early or throws, so failures
		// reach the target and the dialog always closes.
		try {
			progressDialogOpen();
			startImport();
		} finally {
			if (failedSqlListMap != null && failedSqlListMap.size() > 0) {
				target.setFailedSqlList(failedSqlListMap);
			}

			progressDialogClose();
		}
	}

	@Override
	public void cancel() {
		// Wired to the dialog's cancel button; it cancels whichever statement is running, reading
		// from the sheet or inserting, and stops the remaining sheets and rows.
		isCanceled = true;
		// Either statement may still be null when cancel arrives before it is prepared; each is
		// checked on its own.
		if (odbcPstmt != null) {
			try {
				odbcPstmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (pstmt != null) {
			try {
				pstmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void startImport() {
		String insertSql = null;
		String logMsg = null;
		ResultSet odbcRs = null;
		ConnectionInfo connInfo = null;
		Connection conn = null;
		boolean isOffAutoCommit = false;
		boolean isErrorExist = false;
		long totalElapsedTime = System.currentTimeMillis();

		try {
			// The catalog connection is checked out here and checked back in from the finally
			// block, on every path.
			connInfo = this.pluginInstance.getConnectionInfo(connectionKey);
			conn = connInfo.getCatalogConnection();
			connInfo.checkOut(conn);

			// Commits are driven by commitCnt, so auto-commit is turned off; isOffAutoCommit
			// records whether to turn it back on in the finally block.
			if (conn.getAutoCommit()) {
				conn.setAutoCommit(false);
				isOffAutoCommit = true;
			}

			kindOfDb = connInfo.getKindOfDB();

			ODBCConnectionDetail connDetail = connInfo.getOdbcConnInfo(filePath, 1);
			Connection odbcConn = connDetail.getConnection();
			Iterator<String> iter = columnMappingMap.keySet().iterator();

			while (iter.hasNext() && !isCanceled) {
				failedSqlList = null;

				String sheetName = null;
				int totalCommitCnt = 0;
				int totalErrorCnt = 0;

				sheetName = iter.next();

				// Only the sheet named by selectedSheet is imported; every other key is skipped,
				// and selectedSheet must be non-null or equals() throws.
				if (selectedSheet.equals(sheetName) == false) {
					continue;
				}

				List<TableCheckLoadModel> tableCheckLoadList = columnMappingMap.get(sheetName);
				// The row total is taken from the mappings, not from the result set, and only
				// feeds the log and the progress percentage.
				int totalRowCnt = getRowCount(tableCheckLoadList);
				long startTime = -1l;

				logMsg = NLS_Constants.MESSAGE_CREATE_INSERT_SQL + "...";
				setAddLog(logMsg);

				startTime = System.currentTimeMillis();

				// Insert SQL 문 생성
				insertSql = getQueryGenerator(tableCheckLoadList);

				logMsg = "SQL : " + insertSql;
				setAddLog(logMsg);

				logMsg = NLS_Constants.MESSAGE_Completed_InsertSQL + " - " + getElapsedTime(startTime);
				setAddLog(logMsg);
				setAddLog("");

				logMsg = NLS_Constants.MESSAGE_UploadFile_Data_Loading + "...";
				setAddLog(logMsg);

				startTime = System.currentTimeMillis();

				try {
					// The sheet name is quoted in brackets with any closing bracket doubled, so
					// "a]b" becomes "[a]]b]" and stays one identifier.
					String odbcSql = "SELECT * FROM [" + sheetName.replace("]", "]]") + "]";
					odbcPstmt = odbcConn.prepareStatement(odbcSql);
					odbcRs = odbcPstmt.executeQuery();
					int odbcColCnt = odbcRs.getMetaData().getColumnCount();

					logMsg = NLS_Constants.MESSAGE_Completed_UploadFile_Data_Loading + " - " + "("
							+ NLS_Constants.LABEL_ROWS + " : " + getNumberFormat(totalRowCnt) + " "
							+ NLS_Constants.LABEL_Elapsed + " : " + getElapsedTime(startTime) + ")";

					setAddLog(logMsg);
					setAddLog("");

					logMsg = "'" + sheetName + "'" + NLS_Constants.MESSAGE_Start_Upload_Start + "...";
					setAddLog(logMsg);

					startTime = System.currentTimeMillis();
					// colIndexCheckList runs parallel to tableCheckLoadList and holds, per
					// mapping, the source column index in the sheet, or -1 for an unmapped one.
					int[] colIndexCheckList = new int[tableCheckLoadList.size()];
					int paramIndex = 0;

					for (int i = 0; i < tableCheckLoadList.size(); i++) {
						TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
						int tmpIndex = -1;

						// A mapping whose load index can't be read is treated as unmapped rather
						// than failing the sheet.
						try {
							tmpIndex = checkModel.getLoadColIndex();
						} catch (Exception e) {
							tmpIndex = -1;
						}

						colIndexCheckList[paramIndex] = tmpIndex;
						paramIndex++;
					}

					pstmt = conn.prepareStatement(insertSql);

					int progressCnt = 1;
					int commitLoopCnt = 0;
					int batchStart = 0;
					int batchEnd = 0;
					boolean isBatchStart = true;

					// The cancel flag is tested before next(), so no further row is fetched once
					// cancel() has run.
					while (!isCanceled && odbcRs.next()) {
						// JDBC parameters are 1-based and only advance for mapped columns, so they
						// line up with the placeholders getQueryGenerator() wrote.
						paramIndex = 1;

						Object[] paramList = null;

						try {
							// A sheet with no columns binds nothing for a row, but the row still
							// counts toward progress.
							if (odbcColCnt > 0) {
								paramList = new Object[odbcColCnt];

								// The whole source row is copied first, so a mapping can pick any
								// column by its index.
								for (int i = 0; i < odbcColCnt; i++) {
									Object tmpData = odbcRs.getObject(i + 1);
									paramList[i] = tmpData;
								}

								for (int i = 0; i < colIndexCheckList.length; i++) {
									int tmpIndex = colIndexCheckList[i];
									Object tmpData = null;

									if (tmpIndex != -1) {
										tmpData = paramList[tmpIndex];

										// A null or empty cell takes the mapping's null string; if
										// that string is "(null)", the parameter is bound as SQL
										// NULL with a type derived from the column's data type
										// name.
										if (tmpData == null || tmpData.equals("")) {
											tmpData = getNullProcessingValue(tableCheckLoadList, i);
										}

										if (tmpData.equals("(null)")) {
											TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
											String dataTypeName = checkModel.getDataType();
											// getOnlyAlphaBlank() strips digits and punctuation,
											// such as "(10,2)" from "DECIMAL(10,2)", before the
											// JDBC type lookup.
											int sqlType = getColumnDataType(getOnlyAlphaBlank(dataTypeName).trim());

											pstmt.setNull(paramIndex, sqlType);
										} else {
											pstmt.setObject(paramIndex, tmpData);
										}

										paramIndex++;
									}
								}

								if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) {
									// batchStart marks the 1-based number of the first row of the
									// current batch, so a failure can report the row range.
									if (isBatchStart) {
										batchStart = progressCnt;
										isBatchStart = false;
									}
								}

								sqlExecute(pstmt);
								commitLoopCnt++;

								// With commitCnt 100, rows 1–100 fill the group and it is
								// committed at row 100; in batch mode the range 1–100 is flushed
								// first.
								if (commitLoopCnt == commitCnt) {
									if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) {
										batchEnd = progressCnt;
										isBatchStart = true;
										pstmt.executeBatch();
									}

									conn.commit();

									totalCommitCnt += commitLoopCnt;
									commitLoopCnt = 0;

									logMsg = NLS_Constants.MESSAGE_Processed_Data + " - " + getElapsedTime(startTime)
											+ " (" + getNumberFormat(totalCommitCnt) + "/" + getNumberFormat(totalRowCnt)
											+ ")";

									setAddLog(logMsg);
									setAddLog("");
								}
							}
						} catch (Exception e) {
							setAddLog("");
							setAddLog(e.getMessage());
							setAddLog("");

							// In batch mode the exact failing row is unknown, so the whole range
							// is recorded without SQL text, the batch is cleared and the
							// uncommitted work is rolled back.
							if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) {
								logMsg = "'" + sheetName + "' " + NLS_Constants.MESSAGE_FAILED_Import + " - "
										+ getElapsedTime(startTime) + "(" + getNumberFormat(batchStart) + " - "
										+ getNumberFormat(batchEnd) + "/" + getNumberFormat(totalRowCnt) + ")";
								setAddLog(logMsg);
								setAddLog("");
								// Every row of the failed group is counted as an error, since the
								// rollback discarded all of them.
								totalErrorCnt += commitLoopCnt;
								isErrorExist = true;
								commitLoopCnt = 0;

								storeFailedSql(sheetName, batchStart, batchEnd, null, null, null, null);
								pstmt.clearBatch();
								conn.rollback();
								isBatchStart = true;

								if (isIgnoreError == false) {
									isBreak = true;
									break;
								}
							} else {
								// In execute mode the single failing row is recorded with its
								// values filled into the SQL; when errors are ignored there is no
								// rollback, so earlier rows of the group stay pending.
								logMsg = "'" + sheetName + "' " + NLS_Constants.MESSAGE_FAILED_Import + " - "
										+ getElapsedTime(startTime) + "(" + getNumberFormat(progressCnt) + "/"
										+ getNumberFormat(totalRowCnt) + ")";
								setAddLog(logMsg);
								setAddLog("");
								totalErrorCnt++;
								isErrorExist = true;

								storeFailedSql(sheetName, progressCnt, progressCnt, insertSql, colIndexCheckList, paramList,
										tableCheckLoadList);

								if (isIgnoreError == false) {
									// Rolling back here drops the rows of the group that had not
									// yet been committed before the loop is left.
									conn.rollback();
									commitLoopCnt = 0;
									isBreak = true;
									break;
								}
							}
						}

						// Progress advances for failed rows too, so the percentage follows rows
						// read, not rows stored.
						progressDialogUpdate(sheetName, totalRowCnt, progressCnt);
						progressCnt++;
					}

					// Rows added since the last commit boundary are still queued, so the partial
					// final batch is flushed here; batchEnd becomes the last row read.
					if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) {
						batchEnd = progressCnt - 1;

						try {
							pstmt.executeBatch();
						} catch (Exception e) {
							setAddLog("");
							setAddLog(e.getMessage());
							setAddLog("");

							logMsg = "'" + sheetName + "' " + NLS_Constants.MESSAGE_FAILED_Import + " - "
									+ getElapsedTime(startTime) + "(" + getNumberFormat(batchStart) + " - "
									+ getNumberFormat(batchEnd) + "/" + getNumberFormat(totalRowCnt) + ")";

							setAddLog(logMsg);
							setAddLog("");
							totalErrorCnt += commitLoopCnt;

							isErrorExist = true;
							commitLoopCnt = 0;
							storeFailedSql(sheetName, batchStart, batchEnd, null, null, null, null);
							conn.rollback();

							if (isIgnoreError == false) {
								// This return skips the per-sheet store further down, so the
								// sheet's failures are put into the map here first.
								if (failedSqlList != null && failedSqlList.size() > 0) {
									if (failedSqlListMap == null) {
										failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
									}

									failedSqlListMap.put(sheetName, failedSqlList);
								}

								isBreak = true;
								return;
							}
						}
					}

					// Commits whatever is pending and counts its rows as successes; after a
					// stopping failure the rollback already emptied the group and commitLoopCnt
					// was reset to 0.
					conn.commit();
					totalCommitCnt += commitLoopCnt;
					progressDialogUpdate(sheetName, totalRowCnt, progressCnt);

					setAddLog("");

					logMsg = "'" + sheetName + "' " + NLS_Constants.MESSAGE_Completed_Import + " "
							+ getElapsedTime(startTime) + " - (" + NLS_Constants.TEXT_All + " : "
							+ getNumberFormat(totalRowCnt) + " / " + NLS_Constants.TEXT_Success + " : "
							+ getNumberFormat(totalCommitCnt) + " / " + NLS_Constants.TEXT_Fail + " : "
							+ getNumberFormat(totalErrorCnt) + ")";

					setAddLog(logMsg);
					setAddLog("");
				} catch (Exception e) {
					e.printStackTrace();
					setAddLog(e.getMessage());

					try {
						conn.rollback();
					} catch (SQLException se) {
						se.printStackTrace();
					}
				}

				// Failures recorded for this sheet, even after an exception, are kept under its
				// name for the target.
				if (failedSqlList != null && failedSqlList.size() > 0) {
					if (failedSqlListMap == null) {
						failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
					}

					failedSqlListMap.put(sheetName, failedSqlList);
				}

				if (isBreak) {
					return;
				}
			}
		} catch (Exception e) {
			logMsg = NLS_Constants.MESSAGE_NOT_DB_Connection;
			setAddLog(logMsg);
			setAddLog("");
			setAddLog(e.getMessage());

			return;
		} finally {
			if (odbcPstmt != null) {
				try {
					odbcPstmt.close();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}

			if (odbcRs != null) {
				try {
					odbcRs.close();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}

			// Auto-commit is restored only when this method turned it off, leaving a connection
			// that already had it off unchanged.
			if (isOffAutoCommit) {
				try {
					conn.setAutoCommit(true);
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}

			if (connInfo != null) {
				connInfo.checkIn(conn);
			}

			logMsg = NLS_Constants.MESSAGE_Total_ElapsedTime + " : " + getElapsedTime(totalElapsedTime);
			setAddLog(logMsg);

			// A hint to look at the failed SQL list is logged whenever any row or batch failed on
			// any sheet.
			if (isErrorExist) {
				setAddLog("");
				logMsg = NLS_Constants.MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL;
				setAddLog(logMsg);
			}
		}
	}

	/**
	 * Returns the sheet row count stored on the first mapping, or 0 for an empty list; every
	 * mapping of a sheet is expected to carry the same count.
	 */
	private int getRowCount(List<TableCheckLoadModel> tableLoadList) {
		int rowCnt = 0;

		for (int i = 0; i < tableLoadList.size(); i++) {
			TableCheckLoadModel checkModel = tableLoadList.get(i);
			rowCnt = checkModel.getSheetDataCnt();
			break;
		}

		return rowCnt;
	}

	/**
	 * Posts the message to the UI thread without waiting, so the import thread is not held up by
	 * logging; null messages are dropped.
	 */
	private void setAddLog(final String logMsg) {
		if (logMsg != null) {
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					target.setLogMsg(logMsg);
				}
			});
		}
	}

	/**
	 * Builds "INSERT INTO schema.table(cols) VALUES (exprs)", skipping mappings with an empty load
	 * column; for example, a VARCHAR column A and a DATE column B with format YYYY-MM-DD on kind 3
	 * give "INSERT INTO S.T(A,B) VALUES ( ?, TO_DATE(?, 'YYYY-MM-DD'))".
	 */
	private String getQueryGenerator(List<TableCheckLoadModel> tableCheckLoadList) {
		String insertSql = "INSERT INTO " + schema.trim() + "." + tableName;
		String tmpColList = "";
		String tmpParamList = "";

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		for (int i = 0; i < tableCheckLoadList.size(); i++) {
			int subStrStart = -1;
			int subStrEnd = -1;

			TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
			String loadColumn = checkModel.getLoadColumn();

			if (loadColumn.equals("")) {
				continue;
			}

			String dataType = checkModel.getDataType();
			String dateTimeformat = checkModel.getDateFormat();

			if (dateTimeformat != null) {
				// The format is embedded as an SQL string literal, so single quotes are doubled.
				dateTimeformat = dateTimeformat.replace("'", "''");
			}
			String largeData = checkModel.getLarge();
			int dataLength = checkModel.getLength();

			// With the substring option, the SUBSTRB() start and end from the mapping wrap the
			// placeholder, so only that byte range of the value is loaded.
			if (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) {
				subStrStart = checkModel.getLargeStart();
				subStrEnd = checkModel.getLargeEnd();
			}

			tmpColList += checkModel.getColumnNM() + ",";

			if (dataType.equals("DATE") && dateTimeformat != null) {
				if (kindOfDb == 3) {
					if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
						tmpParamList += " TO_DATE(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '" + dateTimeformat
								+ "'),";
					} else {
						tmpParamList += " TO_DATE(?, '" + dateTimeformat + "'),";
					}
				} else if (kindOfDb == 1) {
					if (connInfo.isConnectedToZOS()) {
						tmpParamList += " DATE(TO_DATE(?, '" + dateTimeformat + "')),";
					} else {
						if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList += " DATE(TO_DATE(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '"
									+ dateTimeformat + "')),";
						} else {
							tmpParamList += " DATE(TO_DATE(?, '" + dateTimeformat + "')),";
						}
					}
				}
			} else if (dataType.contains("TIMESTAMP") && dateTimeformat != null) {
				if (kindOfDb == 3) {
					if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
						tmpParamList += " TO_TIMESTAMP(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '"
								+ dateTimeformat + "'),";
					} else {
						tmpParamList += " TO_TIMESTAMP(?, '" + dateTimeformat + "'),";
					}
				} else if (kindOfDb == 1) {
					if (connInfo.isConnectedToZOS()) {
						tmpParamList += " TIMESTAMP_FORMAT(?, '" + dateTimeformat + "'),";
					} else {
						if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList += " TIMESTAMP_FORMAT(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '"
									+ dateTimeformat + "'),";
						} else {
							tmpParamList += " TIMESTAMP_FORMAT(?, '" + dateTimeformat + "'),";
						}
					}
				}
			} else if (dataType.contains("INTEGER")) {
				if (kindOfDb == 3) {
					if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
						tmpParamList += " TRUNC(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + ")),";
					} else {
						tmpParamList += " TRUNC(?),";
					}

				} else if (kindOfDb == 1) {
					if (connInfo.isConnectedToZOS()) {
						tmpParamList += " ?,";
					} else {
						if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList += " TRUNC(CAST(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + ") AS "
									+ " VARCHAR(" + (dataLength * 3) + "))),";
						} else {
							// The cast width is three times the column length, so a length of 10
							// gives VARCHAR(30).
							tmpParamList += " TRUNC(CAST(? AS " + " VARCHAR(" + (dataLength * 3) + "))),";
						}
					}
				}
			} else {
				if (connInfo.isConnectedToZOS()) {
					tmpParamList += " ?,";
				} else {
					if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
						tmpParamList += " SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "),";
					} else {
						tmpParamList += " ?,";
					}
				}
			}
		}

		// The trailing comma is cut from both lists; if no mapping contributes, the lists are
		// empty and substring(0, -1) throws StringIndexOutOfBoundsException.
		insertSql += "(" + tmpColList.substring(0, tmpColList.length() - 1) + ")" + " VALUES" + " ("
				+ tmpParamList.substring(0, tmpParamList.length() - 1) + ")";

		return insertSql;
	}

	/**
	 * Returns seconds as a float string, such as "1.5" for 1500 ms.
	 */
	private String getElapsedTime(long startTime) {
		String elapsedTime = null;
		long endTime = System.currentTimeMillis();
		elapsedTime = ((float) (endTime - startTime) / 1000) + "";

		return elapsedTime;
	}

	private String getNullProcessingValue(List<TableCheckLoadModel> checkList, int colIndex) {
		TableCheckLoadModel checkModel = checkList.get(colIndex);
		return checkModel.getNullString();
	}

	/**
	 * Asks JdbcSqlTypeInfo for the JDBC type of the name under the current kindOfDb; an unknown
	 * name yields Types.OTHER.
	 */
	private int getColumnDataType(String dataTypeName) {
		Integer jdbcType = JdbcSqlTypeInfo.getDataType(kindOfDb, dataTypeName);

		if (jdbcType != null) {
			return jdbcType;
		}

		return Types.OTHER;
	}

	private String getOnlyAlphaBlank(String str) {
		char[] rtn = null;
		int len = str.length();

		rtn = new char[len];
		int j = 0;

		for (int i = 0; i < len; i++) {
			char chr = str.charAt(i);

			if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z') || chr == ' ') {
				rtn[j++] = chr;
			}
		}

		return String.valueOf(rtn);
	}

	/**
	 * Batch mode only queues the row; executeBatch() runs at each commit boundary and once after
	 * the last row. Any other type value does nothing.
	 */
	private void sqlExecute(PreparedStatement pstmt) throws SQLException {
		switch (sqlExecuteType) {
		case UploadFileConstants.EXECUTE_TYPE_ADDBATCH:
			pstmt.addBatch();
			break;
		case UploadFileConstants.EXECUTE_TYPE_EXECUTE:
			pstmt.executeUpdate();
			break;
		}
	}

	/**
	 * Groups digits by the default locale, such as "12,345" for 12345 in an English locale.
	 */
	private String getNumberFormat(int number) {
		String value = null;
		value = String.format("%,d", number);

		return value;
	}

	/**
	 * Records a failed row or range; when SQL, indexes and values are all given, it also rebuilds
	 * the INSERT with each "?" replaced by the row's value.
	 */
	private void storeFailedSql(String key, int start, int end, String sql, int[] colIndexCheckList, Object[] paramList,
			List<TableCheckLoadModel> checkList) {
		if (failedSqlList == null) {
			failedSqlList = new ArrayList<FailedSqlModel>();
		}

		StringBuffer sb = null;

		if (sql != null && colIndexCheckList != null && paramList != null) {
			sb = new StringBuffer();

			int startIndex = 0;
			int endIndex = 0;
			int cnt = 0;
			boolean isEnd = false;

			while (true) {
				// An unmapped entry advances cnt without using up the "?", so the same placeholder
				// is then paired with the next mapped column, as in the row loop.
				endIndex = sql.indexOf("?", startIndex);

				if (endIndex == -1) {
					isEnd = true;
					endIndex = sql.length();
				}

				if (isEnd) {
					sb.append(sql.substring(startIndex, endIndex));
					break;
				}

				int tmpIndex = colIndexCheckList[cnt];
				Object tmpData = null;

				// Example: for "VALUES ( ?, ?)", indexes [0, -1, 2] and the row [5, x, abc], with
				// the first type numeric and the third not, the text becomes "VALUES ( 5, 'abc')".
				if (tmpIndex == -1) {
					cnt++;
				} else {
					sb.append(sql.substring(startIndex, endIndex));
					tmpData = paramList[tmpIndex];

					if (tmpData == null || tmpData.equals("")) {
						tmpData = getNullProcessingValue(checkList, cnt);
					}

					if (isEnd == false) {
						if (tmpData.equals("(null)")) {
							sb.append("null");
						} else {
							TableCheckLoadModel model = checkList.get(cnt);
							int dataType = getColumnDataType(getOnlyAlphaBlank(model.getDataType()).trim());

							// Numeric JDBC types are written bare and every other type is written
							// in single quotes.
							switch (dataType) {
							case Types.TINYINT:
							case Types.BIGINT:
							case Types.NUMERIC:
							case Types.DECIMAL:
							case Types.INTEGER:
							case Types.SMALLINT:
							case Types.FLOAT:
							case Types.REAL:
							case Types.DOUBLE:
								sb.append(tmpData);
								break;
							default:
								sb.append("'" + tmpData + "'");
								break;
							}
						}

						startIndex = endIndex + 1;
						cnt++;
					}
				}
			}
		}

		FailedSqlModel model = new FailedSqlModel(start, end, sb == null ? null : sb.toString());
		model.setKey(key);
		model.setStartLineIndex(start);
		model.setEndLineIndex(end);

		if (sb != null) {
			model.setFailedSql(sb.toString());
		}

		failedSqlList.add(model);
	}

	private void progressDialogOpen() {
		// syncExec blocks until the dialog is created, so dialog is set before startImport()
		// reports progress; the cancel button calls cancel().
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				dialog = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(),
						SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);
				dialog.setProgressMinimum(0);
				dialog.setProgressMaximum(100);
				dialog.setTitle(NLS_Constants.LABEL_IMPORT);
				dialog.setCancelListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						cancel();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				dialog.open();
				dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
			}
		});
	}

	private void progressDialogUpdate(final String key, final int total, final int current) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				int totalCnt = total;
				int currentCnt = current;
				// Integer percentage, such as 250 of 1000 rows giving 25; a total of 0 gives 0
				// instead of dividing by zero.
				int progressValue = totalCnt == 0 ? 0 : (currentCnt * 100 / totalCnt);

				dialog.setMessageString(
						key + " - " + NLS_Constants.LABEL_IMPORT + " : " + progressValue + "%");
				dialog.setProgressSelection(progressValue);
			}
		});
	}

	private void progressDialogClose() {
		// Must follow progressDialogOpen(); run() calls it from its finally block.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				dialog.close();
			}
		});
	}

	public boolean isIgnoreError() {
		return isIgnoreError;
	}

	@Override
	public void setIgnoreError(boolean isIgnoreError) {
		// Read by startImport() on every failure to choose between going on and stopping.
		this.isIgnoreError = isIgnoreError;
	}

	public boolean isBreak() {
		return isBreak;
	}

	public void setBreak(boolean isBreak) {
		// startImport() sets this on a stopping failure; nothing in this class clears it.
		this.isBreak = isBreak;
	}

	public int getKindOfDb() {
		return kindOfDb;
	}

	public void setKindOfDb(int kindOfDb) {
		// Overwritten by startImport() with the connection's kind before any SQL is built.
		this.kindOfDb = kindOfDb;
	}

	@Override
	public void setSqlExecuteType(int sqlExecuteType) {
		// Chooses between executing each row and batching them in sqlExecute().
		this.sqlExecuteType = sqlExecuteType;
	}

	public int getCommitCnt() {
		return commitCnt;
	}

	@Override
	public void setCommitCnt(int commitCnt) {
		// Set before run(); see the field for how 0 behaves.
		this.commitCnt = commitCnt;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public IImportTarget getTarget() {
		return target;
	}

	@Override
	public void setTarget(IImportTarget target) {
		this.target = target;
	}

	public LinkedHashMap<String, List<TableCheckLoadModel>> getColumnMappingMap() {
		return columnMappingMap;
	}

	public void setColumnMappingMap(LinkedHashMap<String, List<TableCheckLoadModel>> odbcModel) {
		// Keys are sheet names; the map's iteration order is the order sheets are checked in
		// startImport().
		this.columnMappingMap = odbcModel;
	}

	@Override
	public void setSelectedSheet(String selectedSheet) {
		// Must be set before run(), since startImport() compares every sheet key with it.
		this.selectedSheet = selectedSheet;
	}

	public String getSelectedSheet() {
		return selectedSheet;
	}

	public PluginInstance getPluginInstance() {
		return pluginInstance;
	}

	public void setPluginInstance(PluginInstance pluginInstance) {
		// Replaces the source of connections, the plugin window and the log display used
		// throughout the import.
		this.pluginInstance = pluginInstance;
	}
}
