/*
 * Imports the rows of one chosen spreadsheet sheet into a database table over JDBC. run opens a
 * modal progress dialog on the UI thread and then calls startImport on the calling thread.
 * startImport builds one INSERT from the column mappings and binds each row to it. Rows are run
 * one by one or queued in batches, and a commit follows every commitCnt rows. The import stops at
 * the first failure unless ignore-error is set. Failures are collected per sheet and given to the
 * target once run ends, and log lines reach the target asynchronously on the UI thread.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.poi;

import com.ibm.db2.jcc.DBBatchUpdateException;

import java.sql.BatchUpdateException;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

public class ImportPoiDataAction implements IImportDataAction {

	private boolean isIgnoreError = false;				// 오류발생 시 무시하고 계속 진행할지 여부
	private boolean isBreak = false;					// 다음 시트 skip 여부
	private int kindOfDb = 1; 												// DB 종류
	private int sqlExecuteType = UploadFileConstants.EXECUTE_TYPE_EXECUTE; // SQL 실행 타입 (0: addBatch, 1: executeUpdate)
	private int commitCnt = 0;							// commit 할 건수

	private String schema = null; 									// 테이블 schema
	private String tableName = null;								// 테이블 명
	private String connectionKey = null;							// 접속 connection ID

	private ProgressDialog dialog = null; 							// 진행상황 다이얼로그
	private IImportTarget target = null;							// 타겟
	private LinkedHashMap<String, List<TableCheckLoadModel>> columnMappingMap = null; // 로드할 칼럼 모델 리스트(칼럼의 sheetIndex, 매핑된 칼럼명, 맵핑된 칼럼 Type, null 처리 방안(NULL여부, 기본값)

	private PluginInstance pluginInstance = PluginInstance.getInstance(); 			// 플러그인 인스턴스

	private List<FailedSqlModel> failedSqlList = null;				// 에러를 발생 시킨 SQL List
	private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null; // Sheet별 에러를 발생 시킨 SQL List : KEY=Sheet명, VALUE=FailedSqlModel LIST

	private String selectedSheet = null;							// 선택된 Sheet명

	private PreparedStatement pstmt = null;							// PrepareStatement
	private volatile boolean isCanceled = false;					// set by cancel(); stops the remaining sheets and rows

	/**
	 * Source of the sheet column lists and row data that startImport reads; it is set through
	 * setModel.
	 */
	private ImportModel model = null;

	@Override
	public void setModel(ImportModel model) {
		this.model = model;
		this.schema = model.getSchema();
		this.tableName = model.getTableName();
		this.connectionKey = model.getConnectionKey();
		this.columnMappingMap = model.getCheckedData();
	}

	@Override
	public void run() {
		// Clears a cancel flag left from an earlier run so the sheet and row loops can start.
		isCanceled = false;
		try {
			progressDialogOpen();

			startImport();
		} finally {
			if( this.failedSqlListMap != null && this.failedSqlListMap.size() > 0 ) {
				target.setFailedSqlList(this.failedSqlListMap);
			}

			progressDialogClose();
		}
	}

	@Override
	public void cancel() {
		// Called from the dialog's cancel button on the UI thread. Cancelling the running
		// statement makes the worker's current execute throw, so it is handled like a row or batch
		// failure, and no further sheet or row is imported.
		isCanceled = true;
		if( this.pstmt != null ) {
			try {
				this.pstmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 선택된 SHEET에 대한 Import 요청 처리 함수
	 */
	public void startImport() {
		String insertSql = null;
		String logMsg = null;

		ConnectionInfo connInfo = null;
		Connection conn = null;

		boolean isOffAutoCommit = false;
		boolean isErrorExist = false;

		long totalElapsedTime = System.currentTimeMillis();

		try {
			// The connection is checked out here and checked in by the finally block below.
			// Auto-commit is switched off so commits follow commitCnt, and it is switched back on
			// at the end only when this method turned it off.
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			conn = connInfo.getCatalogConnection();
			connInfo.checkOut(conn);

			if (conn.getAutoCommit() == true) {
				conn.setAutoCommit(false);
				isOffAutoCommit = true;
			}

			kindOfDb = connInfo.getKindOfDB();

			// Only the key equal to selectedSheet is imported, so selectedSheet must be set before
			// run. A null value throws here and is reported by the outer catch.
			Iterator<String> iter = columnMappingMap.keySet().iterator();					// sheet 단위로 import
			while (iter.hasNext() && !isCanceled) {
				failedSqlList = null;
				String sheetName = null;
				int totalCommitCnt = 0;
				int totalErrorCnt = 0;

				sheetName = iter.next(); // sheet 이름
				// 선택된 sheet일 때만 진행
				if (selectedSheet.equals(sheetName)) {
					List<TableCheckLoadModel> tableCheckLoadList = columnMappingMap.get(sheetName);	// 로드하는 컬럼 정보
					// getRowCount reads the count from the first mapping entry; the value only
					// feeds log and progress text.
					int totalRowCnt = getRowCount(tableCheckLoadList);									// 로드하는 총 데이터 카운트

					logMsg = NLS_Constants.MESSAGE_CREATE_INSERT_SQL + "...";
					setAddLog(logMsg);

					long startTime = System.currentTimeMillis();

					// insert 문장 생성
					insertSql = getQueryGenerator(tableCheckLoadList);

					logMsg = "SQL : " + insertSql;
					setAddLog(logMsg);

					logMsg = NLS_Constants.MESSAGE_Completed_InsertSQL + " - " + getElapsedTime(startTime);
					setAddLog(logMsg);
					setAddLog("");

					logMsg = "'" + sheetName + "'" + NLS_Constants.MESSAGE_Start_Upload_Start + "...";
					setAddLog(logMsg);
					startTime = System.currentTimeMillis();

					int paramIndex = 0;
					// Holds the sheet column index to bind for each mapping entry, or -1 when
					// getLoadColIndex throws. Entries with -1 bind no parameter here and are
					// skipped again in storeFailedSql.
					int[] colIndexCheckList = new int[tableCheckLoadList.size()];

					for (int i=0; i<tableCheckLoadList.size(); i++) {
						TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
						int tmpIndex = -1;

						try {
							tmpIndex = checkModel.getLoadColIndex();
						} catch (Exception e) {
							tmpIndex = -1;
						}

						colIndexCheckList[paramIndex] = tmpIndex;
						++paramIndex;
					}

					try {
						// Kept in a field so cancel can reach the running statement from the UI
						// thread.
						this.pstmt = conn.prepareStatement(insertSql);

						int progressCnt = 1;		// 처리중인 줄 번호(1부터 시작)
						int commitLoopCnt = 0;		// 현재 카운트(계산 commit 전까지의 카운트)
						int batchStart = 0;			// 일괄처리일 때의 시작 Index
						int batchEnd = 0;			// 일괄처리일 때의 종료 Index
						// True when the next row opens a new batch, so that row's number becomes
						// batchStart.
						boolean isBatchStart = true;
												
						// colCnt comes from the sheet's column list. Each row must hold at least
						// that many cells, or get(i) throws and the row is handled as a failure.
						int colCnt = model.getSheetColumnList(sheetName).size();
						List<List<Object>> sheetData = model.getSheetData(sheetName);
						Iterator<List<Object>> dataIter = sheetData.iterator();

						/**
						 * SHEET별로 데이터 데이터 처리
						 */
						while( !isCanceled && dataIter.hasNext() ) {
							// JDBC parameters are 1-based and only mapped columns take one, so
							// paramIndex restarts at 1 for each row.
							paramIndex = 1;

							Object[] paramList = null;

							List<Object> sheetRow = dataIter.next();

							try {
								if (colCnt > 0) {
									paramList = new Object[colCnt];

									for (int i=0; i<colCnt; i++) {
										Object tmpData = sheetRow.get(i);

										paramList[i] = tmpData;
									}

									/**
									 * Call을 위한 Object[]의 값을 QueryGenerator가 이해하고 있는(TableMapperingModel LIST 생성) TableCheckLoadModel LIST에 대입 시켜줌
									 */
									for (int i=0; i<colIndexCheckList.length; i++) {
										int tmpIndex = colIndexCheckList[i];
										Object tmpData = null;

										if (tmpIndex != -1) {
											tmpData = paramList[tmpIndex];

											if (tmpData == null || tmpData.equals(""))	{ 		// null이나 빈값일 경우 null처리 방법 함수를 통해 값을 얻어옴
												tmpData = getNullProcessingValue(tableCheckLoadList, i);
											}

											// "(null)" marks an SQL NULL. setNull needs a type,
											// which is derived from the column's type name with
											// digits and punctuation stripped; for example,
											// "DECIMAL(10,2)" becomes "DECIMAL".
											if (tmpData.equals("(null)")) {
												TableCheckLoadModel checkModel = tableCheckLoadList.get(i);

												String dataTypeName = checkModel.getDataType();
												int sqlType = getColumnDataType(getOnlyAlphaBlank(dataTypeName).trim());
												pstmt.setNull(paramIndex, sqlType);
											} else {
												pstmt.setObject(paramIndex, tmpData);
											}

											++paramIndex;
										}
									}

									if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) {						// 일괄처리일 때 새로운 배치가 시작될 때의 Row Index
										if (isBatchStart) {
											batchStart = progressCnt;
											batchEnd = batchStart;

											isBatchStart = false;
										}
									}

									// In batch mode this only queues the row. In execute mode it
									// runs the INSERT, and a failure jumps to the catch before the
									// row is counted.
									sqlExecute(pstmt);

									++commitLoopCnt;

									// Example with commitCnt 100 and 250 rows: commits follow rows
									// 100 and 200, and rows 201 to 250 are committed after the
									// loop. With commitCnt 0 the counter never matches, so every
									// row waits for the end-of-sheet commit.
									if (commitLoopCnt == commitCnt) {
										/**
										 * 일괄처리일 경우 배치를 실행하고 다음 배치의 처리를 위해 batchStart와 isBatchStart 값 재설정
										 */
										if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) {
											batchEnd = progressCnt;
											isBatchStart = true;
											
											pstmt.executeBatch();
										}

										conn.commit();

										// Adds the rows just committed. In execute mode, rows that
										// failed under ignore-error never entered commitLoopCnt.
										totalCommitCnt += commitLoopCnt;
										commitLoopCnt = 0;

										logMsg = NLS_Constants.MESSAGE_Processed_Data + " - " 
												+ getElapsedTime(startTime)
												+ " (" + getNumberFormat(totalCommitCnt) + "/" + getNumberFormat(totalRowCnt) + ")";

										setAddLog(logMsg);
										setAddLog("");
									}
								}
							} catch (Exception e) {
								// Batch failures are written to standard error with per-statement
								// update counts and every chained exception. This only logs and
								// does not change what is stored or rolled back.
								if (e instanceof BatchUpdateException) {
									BatchUpdateException buex = (BatchUpdateException)e;

									System.err.println("Contents of BatchUpdateException:");

									System.err.println(" Update counts: ");
									int [] updateCounts = buex.getUpdateCounts();
									for (int i = 0; i < updateCounts.length; i++) {
										System.err.println("  Statement "+i+":"+updateCounts[i]);
									}

									// DB2 Universal Driver extensions of Generated Keys
									if (buex instanceof DBBatchUpdateException) {
										// Each generated-keys result set is advanced and its first
										// column read, but the value is not kept.
										ResultSet [] resultList = ((DBBatchUpdateException)buex).getDBGeneratedKeys();
										for (int i = 0; i < resultList.length; i++) {
											if( resultList[i] != null ){
												ResultSet rs = resultList[i];
												rs.next();
												rs.getBigDecimal(1);
											}
										}
									}

									System.err.println(" 1 Message: " + buex.getMessage());
									System.err.println(" 1 SQLSTATE: " + buex.getSQLState());
									System.err.println(" 1 Error code: " + buex.getErrorCode());

									SQLException ex = buex.getNextException();
									
									while (ex != null) {
										System.err.println ("SQL exception:");
										System.err.println(" 2 Message: " + ex.getMessage());
										System.err.println(" 2 SQLSTATE: " + ex.getSQLState());
										System.err.println(" 2 Error code: " + ex.getErrorCode());

										ex = ex.getNextException();
									}
								}

								setAddLog("");
								setAddLog(e.getMessage());
								setAddLog("");

								if (sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH) { 	// PreparedStatement.addBatch & executeBatch
									logMsg = "'" + sheetName + "' "
											+ NLS_Constants.MESSAGE_FAILED_Import + " - "
											+ getElapsedTime(startTime) + "(" + getNumberFormat(batchStart) + " - " + getNumberFormat(batchEnd) + "/" + getNumberFormat(totalRowCnt) + ")";
									setAddLog(logMsg);
									setAddLog("");

									// The whole uncommitted batch is counted as failed and rolled
									// back, and only its row range is recorded, without SQL text.
									// isBatchStart is reset so the next row opens a new batch.
									totalErrorCnt += commitLoopCnt;
									isErrorExist = true;									
									commitLoopCnt = 0;

									storeFailedSql(sheetName, batchStart, batchEnd, null, null, null, null);
									pstmt.clearBatch();
									conn.rollback();
									isBatchStart = true;

									// Without ignore-error, isBreak ends this sheet's row loop,
									// skips the trailing executeBatch and stops the sheet loop.
									if (isIgnoreError == false) {
										isBreak = true;
										break;
									}
								} else { 				// PreparedStatement.executeUpdate
									logMsg = "'" + sheetName + "' "
										+ NLS_Constants.MESSAGE_FAILED_Import + " - "
										+ getElapsedTime(startTime) + "(" + getNumberFormat(progressCnt) + "/" + getNumberFormat(totalRowCnt) + ")";
									setAddLog(logMsg);
									setAddLog("");

									// In execute mode only the failing row is counted, and its
									// INSERT is rebuilt with literal values for the failed-SQL
									// list.
									totalErrorCnt ++;
									isErrorExist = true;

									storeFailedSql(sheetName, progressCnt, progressCnt, insertSql, colIndexCheckList, paramList, tableCheckLoadList);
									// Without ignore-error, the rows since the last commit are
									// rolled back. With it, they stay pending and are committed
									// together with later rows.
									if (isIgnoreError == false) {
										conn.rollback();
										commitLoopCnt = 0;

										isBreak = true;
										break;
									}
								}
							}

							// Progress is pushed synchronously after every row, including failed
							// rows that the loop continues past.
							progressDialogUpdate(sheetName, totalRowCnt, progressCnt);
							++progressCnt;
						}

						// Flushes the last partial batch, rows batchStart through the last row
						// read, unless the loop ended on an error.
						if( sqlExecuteType == UploadFileConstants.EXECUTE_TYPE_ADDBATCH && !isBreak ) {
							batchEnd = progressCnt-1;
							
							try {
								pstmt.executeBatch();
							} catch(Exception e) {
								setAddLog("");
								setAddLog(e.getMessage());
								setAddLog("");

								logMsg = "'" + sheetName + "' "
										+ NLS_Constants.MESSAGE_FAILED_Import + " - "
										+ getElapsedTime(startTime) + "(" + getNumberFormat(batchStart) + " - " + getNumberFormat(batchEnd) + "/" + getNumberFormat(totalRowCnt) + ")";
								setAddLog(logMsg);
								setAddLog("");

								totalErrorCnt += commitLoopCnt;
								isErrorExist = true;
								commitLoopCnt = 0;

								storeFailedSql(sheetName, batchStart, batchEnd, null, null, null, null);
								conn.rollback();

								// This path returns straight out of startImport and skips the map
								// update after the try, so the failed list is stored here first.
								// The finally block still closes the statement and checks the
								// connection back in.
								if( !isIgnoreError ) {
									if( failedSqlList != null && failedSqlList.size() > 0 ) {
										if( failedSqlListMap == null ) {
											failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
										}

										failedSqlListMap.put(sheetName, failedSqlList);
									}
									
									isBreak = true;
									return;
								}
							}
						}

						// Commits the rows pending since the last periodic commit.
						conn.commit();
						totalCommitCnt += commitLoopCnt;

						progressDialogUpdate(sheetName, totalRowCnt, progressCnt);

						setAddLog("");
						logMsg = "'" + sheetName + "' "
								+ NLS_Constants.MESSAGE_Completed_Import + " "
								+ getElapsedTime(startTime)
								+ " - (" + NLS_Constants.TEXT_All + " : " + getNumberFormat(totalRowCnt) + " / "
								+ NLS_Constants.TEXT_Success + " : " + getNumberFormat(totalCommitCnt) + " / "
								+ NLS_Constants.TEXT_Fail + " : " + getNumberFormat(totalErrorCnt) + ")";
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

					// Files this sheet's failures under its name; failedSqlList was reset to null
					// at the top of the sheet loop.
					if( failedSqlList != null && failedSqlList.size() > 0 ) {
						if( failedSqlListMap == null ) {
							failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
						}

						failedSqlListMap.put(sheetName, failedSqlList);
					}

					if (isBreak) break;
				}
			}
		} catch(Exception e) {
			logMsg = NLS_Constants.MESSAGE_NOT_DB_Connection;
			setAddLog(logMsg);
			setAddLog("");
			setAddLog(e.getMessage());
		} finally {
			// Cleanup runs on every exit, including the early return after a failed final batch.
			if (this.pstmt != null) {
				try {
					this.pstmt.close();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}

			if (isOffAutoCommit == true) {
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

			if (isErrorExist) {
				setAddLog("");

				logMsg = NLS_Constants.MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL;
				setAddLog(logMsg);
			}
		}
	}

	/**
	 * 로드 하는 SQL의 총 row count를 반환
	 * @param tableLoadList
	 * @return
	 */
	private int getRowCount(List<TableCheckLoadModel> tableLoadList) {
		int rowCnt = 0;

		// Returns the sheet data count of the first entry only, and 0 for an empty list.
		for (int i=0; i<tableLoadList.size(); i++) {
			TableCheckLoadModel checkModel = tableLoadList.get(i);
			rowCnt = checkModel.getSheetDataCnt();
			break;
		}

		return rowCnt;
	}

	/**
	 * 로그창에 로그 메시지를 보여줌
	 * @param logMsg
	 */
	private void setAddLog(final String logMsg) {
		// Runs asynchronously on the UI thread so the worker does not wait on the log view. Null
		// messages are dropped, while empty strings are still sent.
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
	 * INSERT 문을 생성
	 * @param tableCheckLoadList : 현재 로드하는 테이블에 매핑된 (엑셀의) 칼럼 정보
	 * @return insert SQL
	 */
	private String getQueryGenerator(List<TableCheckLoadModel> tableCheckLoadList) {
		// Example for Oracle (kindOfDb 3) with a DATE column D in format YYYYMMDD and a VARCHAR
		// column V: INSERT INTO S.T(D,V) VALUES ( TO_DATE(?, 'YYYYMMDD'), ?).
		String insertSql = "INSERT INTO "+schema.trim()+"."+tableName;
		String tmpColList = "";
		String tmpParamList = "";

		// Used only for isConnectedToZOS, which selects forms that do not use SUBSTRB.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		for (int i=0; i<tableCheckLoadList.size(); i++) {
			int subStrStart = -1;
			int subStrEnd = -1;

			TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
			String loadColumn = checkModel.getLoadColumn();
			// 만약 콤보박스 값이 SQL에서 로드를 하지 않음이면 컬럼 리스트에서 포함시키지 않음
			if (loadColumn.equals("")==false) {
				String dataType = checkModel.getDataType();
				String dateTimeformat = checkModel.getDateFormat();
				String largeData = checkModel.getLarge();
				int dataLength = checkModel.getLength();

				// With the substring option, the bound value is cut with SUBSTRB using the stored
				// start and end. The SUBSTRB forms are used only when the column length is
				// positive.
				if (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) {
					subStrStart = checkModel.getLargeStart();
					subStrEnd = checkModel.getLargeEnd();
				}

				tmpColList += checkModel.getColumnNM() + ",";

				// kindOfDb : 3 = ORACLE, 1 = DB2
				if (dataType.equals("DATE") && dateTimeformat != null) { // Date Data Type
					if (kindOfDb == 3) {
						if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
							&& (dataLength > 0)) {
							tmpParamList += " TO_DATE(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '" + dateTimeformat + "'),";
						} else {
							tmpParamList += " TO_DATE(?, '" + dateTimeformat + "'),";
						}
					} else if (kindOfDb == 1) {
						if (connInfo.isConnectedToZOS()) {
							tmpParamList += " DATE(TO_DATE(?, '" + dateTimeformat + "')),";							
						} else if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
								&& (dataLength > 0)) {
							tmpParamList += " DATE(TO_DATE(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '" + dateTimeformat + "')),";
						} else {
							tmpParamList += " DATE(TO_DATE(?, '" + dateTimeformat + "')),";
						}
					}
				} else if (dataType.contains("TIMESTAMP") && dateTimeformat != null) { // Timestamp Data Type
					if (kindOfDb == 3) {
						if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
							&& (dataLength > 0)) {
							tmpParamList += " TO_TIMESTAMP(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '" + dateTimeformat + "'),";
						} else {
							tmpParamList += " TO_TIMESTAMP(?, '" + dateTimeformat + "'),";
						}
					} else if (kindOfDb == 1) {
						if (connInfo.isConnectedToZOS()) {
							tmpParamList += " TIMESTAMP_FORMAT(?, '" + dateTimeformat + "'),";
						} else if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
								&& (dataLength > 0)) {
							tmpParamList += " TIMESTAMP_FORMAT(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "), '" + dateTimeformat + "'),";
						} else {
							tmpParamList += " TIMESTAMP_FORMAT(?, '" + dateTimeformat + "'),";
						}
					}
				} else if (dataType.contains("INTEGER")){
					if (kindOfDb == 3) {
						if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
							&& (dataLength > 0)) {
							tmpParamList += " TRUNC(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + ")),";
						} else {
							tmpParamList += " TRUNC(?),";
						}
					} else if (kindOfDb == 1) {
						if (connInfo.isConnectedToZOS()) {
							tmpParamList += " ?,";
						} else if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
								&& (dataLength > 0)) {
							// DB2 example: an INTEGER column of length 10 becomes TRUNC(CAST(? AS
							// VARCHAR(30))), with the cast width set to three times the length.
							tmpParamList += " TRUNC(CAST(SUBSTRB(?, " + subStrStart + ", " + subStrEnd + ") AS "
									+ " VARCHAR(" + (dataLength * 3) + "))),";
						} else {
							tmpParamList += " TRUNC(CAST(? AS "
									+ " VARCHAR(" + (dataLength * 3) + "))),";
						}
					}
				} else {
					if (connInfo.isConnectedToZOS()) {		//zDB2 SUBSTRB() 지원하지 않음.
						tmpParamList += " ?,";
					} else if (	 (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) 
							&& (dataLength > 0)) {
						tmpParamList += " SUBSTRB(?, " + subStrStart + ", " + subStrEnd + "),";
					} else {
						tmpParamList += " ?,";
					}
				}
			}
		}

		// Drops the trailing comma from both lists. At least one loaded column is required, since
		// an empty list makes substring(0, -1) throw.
		insertSql += "(" + tmpColList.substring(0, tmpColList.length()-1) 
						+ ") VALUES (" + tmpParamList.substring(0, tmpParamList.length()-1) + ")";
		return insertSql;
	}

	/**
	 * 시작시간과의 차이를 구해 리턴
	 * @param startTime
	 * @return
	 */
	private String getElapsedTime(long startTime) {
		String elapsedTime = null;

		long endTime = System.currentTimeMillis();
		// Seconds as a float string; for example, 1500 ms gives "1.5".
		elapsedTime = (((float)(endTime-startTime))/(float)1000L) + "";

		return elapsedTime;
	}

	/**
	 * null 또는 빈값일 때처리 함
	 * @param checkList
	 * @param colIndex
	 * @return
	 */
	private String getNullProcessingValue(List<TableCheckLoadModel> checkList, int colIndex) {
		// colIndex is the mapping-entry index, not the sheet column index. Callers treat a
		// returned "(null)" as SQL NULL.
		TableCheckLoadModel checkModel = checkList.get(colIndex);

		return checkModel.getNullString();
	}

	/**
	 * Column에 맵핑된 SQL의 칼럼 데이터 타입을 반환(전역으로 설정된 DB 종류 기준), 정확한 타입을 찾지 못하면 OTHER를 대신 반환
	 * @param dataTypeName
	 * @return
	 */
	private int getColumnDataType(String dataTypeName) {
		// kindOfDb is set from the connection in startImport, so the lookup uses that database's
		// type names.
		Integer jdbcType = JdbcSqlTypeInfo.getDataType(kindOfDb, dataTypeName);

		if (jdbcType != null) {
			return jdbcType.intValue();
		} else {
			return Types.OTHER;
		}
	}

	/**
	 * 알파벳과 공백만 남긴 문자열을 반환
	 * @param str
	 * @return
	 */
	private String getOnlyAlphaBlank(String str){
		char[] rtn=null;
		int len=str.length();

		// The buffer keeps the full input length, so unused slots stay as NUL characters, which
		// callers remove with trim(). Example: "VARCHAR(20)" yields "VARCHAR" followed by four
		// NULs.
		rtn = new char[len];
		int j=0;
		for(int i=0; i<len; i++){
			char chr=str.charAt(i);
			if(chr>='a' && chr<='z'){
				rtn[j++]=chr;
			} else if(chr>='A' && chr<='Z'){
				rtn[j++]=chr;
			} else if(chr==' '){
				rtn[j++]=chr;
			}
		}
		return String.valueOf(rtn);
	}

	/**
	 * SQL 실행
	 * @param pstmt
	 * @throws SQLException 
	 */
	private void sqlExecute(PreparedStatement pstmt) throws SQLException {
		// Any other sqlExecuteType value matches no case, so the row is neither queued nor
		// executed.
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
	 * 숫자를 format 형태로 출력
	 * @param number
	 * @return
	 */
	private String getNumberFormat(int number) {
		String value = null;

		// Grouping follows the default locale; for example, 1234567 prints as 1,234,567 in an
		// English locale.
		value = String.format("%,d", number);

		return value;
	}

	/**
	 * SQL 에러를 발생하는 라인을 SQL로 메모리에 저장
	 * @param key
	 * @param start
	 * @param end
	 * @param sql
	 * @param colIndexCheckList
	 * @param paramList
	 * @param checkList
	 */
	private void storeFailedSql(String key, int start, int end, String sql, int[] colIndexCheckList, Object[] paramList, List<TableCheckLoadModel> checkList) {
		// Creates the per-sheet list on first use; startImport sets it back to null for each new
		// sheet.
		if( this.failedSqlList == null ) {
			this.failedSqlList = new ArrayList<FailedSqlModel>();
		}

		StringBuffer sb = null;

		// Literal SQL is rebuilt only when the statement and row values are given, which happens
		// in execute mode. Batch failures store just the row range.
		if( sql != null && colIndexCheckList != null && paramList != null ) {
			sb = new StringBuffer();

			int startIndex = 0;
			int endIndex = 0;
			int cnt = 0;
			boolean isEnd = false;

			// Each ? in the SQL is replaced by the matching row value. cnt walks the mapping
			// entries, and entries with index -1 are skipped without using a placeholder. Example:
			// VALUES ( ?, ?) with INTEGER 5 and VARCHAR abc becomes VALUES ( 5, 'abc').
			while( !isEnd ) {
				endIndex = sql.indexOf("?", startIndex);

				if( endIndex == -1 ) {
					isEnd = true;
					endIndex = sql.length();
				}

				if( isEnd ) {
					sb.append(sql.substring(startIndex, endIndex));
					break;
				}

				int tmpIndex = colIndexCheckList[cnt];
				Object tmpData = null;

				if( tmpIndex == -1 ) {
					++cnt;
					continue;
				}

				sb.append(sql.substring(startIndex, endIndex));

				tmpData = paramList[tmpIndex];

				if (tmpData == null || tmpData.equals(""))	{ 		// null이나 빈값일 경우 null처리 방법 함수를 통해 값을 얻어옴
					tmpData = getNullProcessingValue(checkList, cnt);
				}

				/**
				 * null 여부 확인
				 */
				if( !isEnd ) {
					// "(null)" is written as the keyword null. Numeric JDBC types are written
					// bare, and all others are wrapped in single quotes with the value inserted as
					// it is.
					if (tmpData.equals("(null)")) {
						sb.append("null");
					} else {
						TableCheckLoadModel model = checkList.get(cnt);

						int dataType = getColumnDataType(getOnlyAlphaBlank(model.getDataType()).trim());

						switch( dataType ) {			
							case Types.BIGINT :
							case Types.DECIMAL :
							case Types.DOUBLE :
							case Types.FLOAT :
							case Types.INTEGER :
							case Types.NUMERIC :
							case Types.REAL :
							case Types.SMALLINT :
							case Types.TINYINT : {
								sb.append(tmpData);
								break;
							}

							default : {
								sb.append("'" + tmpData + "'");
							}
						}
					}

					// Resumes scanning just past the replaced placeholder.
					startIndex = endIndex + 1;
					++cnt;
				}
			}
		}

		FailedSqlModel model = new FailedSqlModel(start, end, sb == null ? null : sb.toString());
		model.setKey(key);
		model.setStartLineIndex(start);
		model.setEndLineIndex(end);

		if( sb != null ) {
			model.setFailedSql(sb.toString());
		}

		this.failedSqlList.add(model);
	}

	// 진행상황 다이얼로그 Open
	private void progressDialogOpen() {
		// syncExec makes the worker wait until the dialog exists, because progressDialogUpdate and
		// progressDialogClose use it.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				dialog = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(), SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);

				// making progressbar
				dialog.setProgressMinimum(0);
				dialog.setProgressMaximum(100);

				// title of dialog
				dialog.setTitle(NLS_Constants.LABEL_IMPORT);
				// The cancel button calls cancel on the UI thread while the worker is still
				// importing.
				dialog.setCancelListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						cancel();
					}

					public void widgetDefaultSelected(SelectionEvent e) {}
				});

				// open
				dialog.open();

				// set message in progressbar
				dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
			}
		});
	}

	// 진행상황 다이얼로그 데이터 업데이트
	private void progressDialogUpdate(final String key, final int total, final int current) {
		// Blocks the worker until the UI shows the new value. Example: row 50 of 200 gives 25%,
		// and a total of 0 shows 0% instead of dividing by zero.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				int totalCnt = total;
				int currentCnt = current;
				int progressValue = 0;

				if( totalCnt == 0 ) {
					progressValue = 0;
				} else {
					progressValue = (currentCnt * 100) / totalCnt;
				}

				dialog.setMessageString(key + " - " + NLS_Constants.LABEL_IMPORT + " : " + progressValue + "%");
				dialog.setProgressSelection(progressValue);
			}
		});
	}

	private void progressDialogClose() {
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
		// When true, failed rows or batches are recorded and the import continues instead of
		// stopping.
		this.isIgnoreError = isIgnoreError;
	}

	public boolean isBreak() {
		return isBreak;
	}

	public void setBreak(boolean isBreak) {
		// startImport also sets this to true on a stopping failure. While it is true, the trailing
		// batch flush is skipped and the sheet loop ends after the current sheet.
		this.isBreak = isBreak;
	}

	public int getKindOfDb() {
		return kindOfDb;
	}

	public void setKindOfDb(int kindOfDb) {
		// startImport overwrites this from the connection, so a value set here lasts only until
		// the import starts.
		this.kindOfDb = kindOfDb;
	}

	@Override
	public void setSqlExecuteType(int sqlExecuteType) {
		// Takes UploadFileConstants.EXECUTE_TYPE_ADDBATCH or EXECUTE_TYPE_EXECUTE, which
		// sqlExecute switches on.
		this.sqlExecuteType = sqlExecuteType;
	}

	public int getCommitCnt() {
		return commitCnt;
	}

	@Override
	public void setCommitCnt(int commitCnt) {
		// Rows per commit. A value of 0 or below leaves all rows of the sheet for the final
		// commit, since the counter counts up from 0 and never matches it.
		this.commitCnt = commitCnt;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		// getQueryGenerator trims the schema but not the table name.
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
		// Keys are sheet names in insertion order, and each list holds that sheet's mapping
		// entries.
		this.columnMappingMap = odbcModel;
	}

	@Override
	public void setSelectedSheet(String selectedSheet) {
		// Must equal a key of the column mapping map for anything to be imported.
		this.selectedSheet = selectedSheet;
	}

	public String getSelectedSheet() {
		return this.selectedSheet;
	}

	public PluginInstance getPluginInstance() {
		return this.pluginInstance;
	}

	public void setPluginInstance(PluginInstance pluginInstance) {
		this.pluginInstance = pluginInstance;
	}
}
