/*
 * Copies rows from a spreadsheet-style file, read over ODBC, into a table of a target database,
 * one sheet at a time. The caller fills the setters and then runs the object on a worker thread.
 * run opens a modal progress dialog on the UI thread, calls StartUpload and then closes the
 * dialog. For each sheet key in odbcModel, StartUpload builds a parameterized INSERT from that
 * sheet's TableCheckLoadModel list, selects every row of the sheet and binds the mapped values as
 * strings, committing every 1000 rows. cancel sets a volatile flag that both loops check, and log
 * lines reach the UI through iUploadFileTarget.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableCheckLoadModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadFileConstants;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * <PRE>
 * 1. 클래스명 : UploadFileSaveAction
 * 2. 서브 클래스명 :
 * 3. 설명 : 실질적인 UploadFile작업 실행하는 Runnable 객체
 * </PRE>
 */
public class UploadFileSaveAction_20141217 implements Runnable, ICancelable {
	
	/**
	 * Created inside syncExec on the UI thread by progressDialogOpen; progressDialogClose and
	 * progressDialogUpdate dereference it, so the dialog must be opened first.
	 */
	private ProgressDialog dialog 				= null;
	
	private String schema 						= null;
	private String tableNm 						= null;
	private String uploadFilePath 				= null;
	private String connectionKey 				= null;
	
	private int dbKind 							= 0;
	/**
	 * setSQLExecute recognizes only the ADDBATCH and EXECUTE constants; with any other value, rows
	 * are neither executed nor queued.
	 */
	private int sqlExecuteType 					= UploadFileConstants.EXECUTE_TYPE_EXECUTE;
	private int uploadType 						= 0;
	
	private Text logText						= null;
	
	private PluginInstance pluginInstance 		= PluginInstance.getInstance();
	/**
	 * setAddLog calls this on the UI thread for every log line, so it must be assigned through
	 * setiUploadFileTarget before run.
	 */
	private IUploadFileTarget iUploadFileTarget	= null;
	
	
	/**
	 * Set only when StartUpload itself turned auto-commit off, so the finally block restores the
	 * connection's original mode.
	 */
	boolean isAutoCommit 						= false;
	
	// Set from the progress dialog's cancel button; stops the row and sheet loops.
	private volatile boolean canceled			= false;
	
	ConnectionInfo info 						= null;
	ODBCConnectionDetail detail 				= null;
	
	//Target DB Connection (Batch commit & rollback)
	Connection targetDbConn 					= null;
	
	/**
	 * These are fields rather than locals so that cancel, called from the UI thread, can reach the
	 * statements currently executing.
	 */
	Connection			odbcConn		= null;
	PreparedStatement	odbcPStmt		= null;
	PreparedStatement	targetPStmt		= null;
	ResultSet			odbcRs			= null;

	// ODBC 접속 Check Mode
	int _checkMode								=0;
	
	
	/**
	 * Keys are sheet names, used as table names in the ODBC SELECT; each value is the ordered
	 * TableCheckLoadModel list whose order fixes the INSERT column and parameter order.
	 */
	private LinkedHashMap<String, List> odbcModel = null;
	
	public UploadFileSaveAction_20141217() {
		self = this;
	}

	private UploadFileSaveAction_20141217 self = null;

	/**
	 * canceled is reset so a finished or cancelled instance can run again; the finally closes the
	 * dialog even when StartUpload throws.
	 */
	@Override
	public void run() {
		canceled = false;
		try {
			this.progressDialogOpen();
			this.StartUpload();
		} finally {
			this.progressDialogClose();
		}
	}
	
	/**
	 * Invoked by the dialog's cancel button; the flag stops the sheet and row loops at their next
	 * check, and cancelling the statements can interrupt a query or insert already in progress.
	 */
	public void cancel() {
		canceled = true;
		try {
			//Target pstmt.cancel
			if (targetPStmt != null) {
				targetPStmt.cancel();
			}
			
			if (odbcPStmt != null) {
				odbcPStmt.cancel();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}

	public void setConn(Connection conn) {
	}

	public void setTarget(IUploadFileTarget target) {
		
	}
	
	public String getSchema() {
		return this.schema;
	}

	/**
	 * Target schema 설정
	 * @param schema : 테이블 스키마
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTableNm() {
		return this.tableNm;
	}

	/**
	 * Target 테이블 명 설정
	 * @param tableNm : 테이블 명
	 */
	public void setTableNm(String tableNm) {
		this.tableNm = tableNm;
	}
	
	public String getUploadFilePath() {
		return this.uploadFilePath;
	}
	
	/**
	 * UploadFile Path 설정
	 * @param uploadFilePath : UploadFile Path[파일경로+파일명]
	 */
	public void setUploadFilePath(String uploadFilePath) {
		this.uploadFilePath = uploadFilePath;
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}	
	
	/**
	 * 접속 정보키 설정
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public LinkedHashMap<String, List> getOdbcModel() {
		return this.odbcModel;
	}

	/**
	 * UploadFile 설정정보 설정 
	 * TableCheckLoadModel의 LinkedHashMap
	 * @param odbcModel
	 */
	public void setOdbcModel(LinkedHashMap<String, List> odbcModel) {
		this.odbcModel = odbcModel;
	}
	
	public int getDbKind() {
		return this.dbKind;
	}
	
	/**
	 * 타겟 DB의 종류 설정
	 * @param dbKind
	 */
	public void setDbKind(int dbKind) {
		this.dbKind = dbKind;
	}
	
	public Text getLogText() {
		return this.logText;
	}
	/**
	 * Log 출력용 콘솔 설정
	 * @param logText
	 */
	public void setLogText(Text logText) {
		this.logText = logText;
	}
	
	/**
	 * Only this setter assigns the log target used by setAddLog.
	 */
	public void setiUploadFileTarget(IUploadFileTarget iUploadFileTarget) {
		this.iUploadFileTarget = iUploadFileTarget;
	}
	
	public int getSqlExecuteType() {
		return sqlExecuteType;
	}

	/**
	 * SQL 실행 방식 설정 (0: Batch, 1: executeUpdate)
	 * @param sqlExecuteType
	 */
	public void setSqlExecuteType(int sqlExecuteType) {
		this.sqlExecuteType = sqlExecuteType;
	}
	
	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	
	/**
	 * Upload 실행
	 * @return
	 */
	public boolean StartUpload() {
		// Never reassigned, so StartUpload returns false on every path, including success.
		boolean _retVal						= false;
		
		//INSERT SQL
		String _targetInsertSql				= null;
		
		//SELECT SQL
		String _odbcSelectSql				= null;
		
		//임시 데이터
		String _rsTmpData					= null;
		String _logMsg						= null;
		
		//Commit 단위 건수
		int _commitCnt						= 1000;
		
		//Commit Loop
		int _commitLoopCnt					= 0;
		
		//누적 Commit/에러 건수
		int _accumCommitCnt					= 0;
		int _accumErrorCnt					= 0;
		
		//파라미터 Index
		int _paramIndex						= 1;
		// Taken from the first model's sheet count rather than from the result set; it drives the
		// progress percentage and the log totals.
		int _UploadFileRowTotalCount		= 0;
		int _tmpInt							= 0;
		int _progressCnt                    = 0;
		
		int _odbcTotalColCnt				= 0;
		String[] _odbcCheckColLst			= null;
		
		//Sheet HashMap Iterator
		Iterator<String> _sheetIterator		= odbcModel.keySet().iterator();
		
		//Elapsed Time
		long _totalElapsedTime				= this.getCurrentTime();
		long _elapsedStarTime				= this.getCurrentTime();
		
		//HashMap Key
		String _hashMapKey					= null;

		
		//Error 추적용 파라미터
		String _tmpParam					= null;

        // The outer catch receives failures from the connection lookup and from opening either
        // connection, because the inner try catches everything after that point.
        try {
        	
    		//해당 정보에 맞는 접속 정보 획득 하여 DB/UploadFile Connection접속
    		info = pluginInstance.getConnectionInfo(connectionKey);
    		
    		//Target DB Connection
    		targetDbConn = info.getCatalogConnection();
    		
    		//ODBC Connection
    		detail = info.getOdbcConnInfo(uploadFilePath, _checkMode);
    		odbcConn = detail.getConnection();
    		
    		//한 Row의 ResultSet 값 배열
    		String[] _rsLst = null;
    		
    		//Target DB Batch Commit&Rollback
			try {
				//autoCommit체크
				if (targetDbConn.getAutoCommit() == true) {
					// Manual commit is needed for the 1000-row commits and the rollback on
					// failure; isAutoCommit lets the finally block undo this change.
					targetDbConn.setAutoCommit(false);
					isAutoCommit = true;
				}

				//DB종류 확인
				setDbKind(info.getKindOfDB());
				
				//Sheet별 Upload
				while (!canceled && _sheetIterator.hasNext()) {
					// A failure anywhere in one sheet rolls back only that sheet's uncommitted
					// rows and moves on to the next sheet; chunks committed earlier stay in the
					// table.
					try {
						//1. sheet hashMap key 값(Sheet 명) 얻어오기
						_hashMapKey = _sheetIterator.next();
						
						//2. sheet hashMap value 값(Sheet data) 얻어오기
						List _odbcElement = odbcModel.get(_hashMapKey);
						
						//Data Count
						_UploadFileRowTotalCount = Integer.parseInt(getOdbcRowCount(0, _odbcElement, 0));
						
						//-------------------------------------------------------------
						setAddLog("-------------------------------------");
						// Log messages are queued asynchronously, so they appear in order but may
						// lag behind the work.
						_logMsg = _hashMapKey + " " + NLS_Constants.MESSAGE_Loading + "...";
						setAddLog(_logMsg);
						setAddLog("-------------------------------------\n");
						
						// Target DB Insert SQL Generator
						_elapsedStarTime = this.getCurrentTime();

						_logMsg = NLS_Constants.MESSAGE_CREATE_INSERT_SQL + ".....";
						setAddLog(_logMsg);

						// Uses schema, tableNm and dbKind, so these must be set before the first
						// sheet is processed.
						_targetInsertSql = this.getQueryGenerator(_odbcElement);
						
						targetPStmt = targetDbConn.prepareStatement(_targetInsertSql);
						
						_logMsg = "SQL : " + _targetInsertSql;
						setAddLog(_logMsg);
		
						_logMsg = NLS_Constants.MESSAGE_Completed_InsertSQL + " - " + getElapsedTime(_elapsedStarTime);
						setAddLog(_logMsg);

						setAddLog("");

						_elapsedStarTime = getCurrentTime();
						
						_logMsg = NLS_Constants.MESSAGE_UploadFile_Data_Loading + "...";
						setAddLog(_logMsg);
						
						// ODBC select sql
						_odbcSelectSql =   "SELECT" + " * FROM" + " [" + _hashMapKey + "]";
						
						// The sheet name is wrapped in square brackets so names containing spaces
						// or symbols still parse as a table name.
						odbcPStmt = odbcConn.prepareStatement(_odbcSelectSql);
						
						// Uploadfile Resultset
						odbcRs = odbcPStmt.executeQuery();
						
						//Uploadfile select 컬럼 개수
						_odbcTotalColCnt = odbcRs.getMetaData().getColumnCount();
						
						//저장을 위한 Rs Index배열
						String[] ss = new String[_odbcTotalColCnt];
						
						// Maps each INSERT parameter position to a 0-based source column index, or
						// to -1 if the column is not loaded; for load indexes 2, null and 0 the
						// array is "2","-1","0", so parameter 1 takes source column 3, parameter 2
						// takes the null-string fallback and parameter 3 takes source column 1.
						_paramIndex = 0;
						_odbcCheckColLst = new String[_odbcElement.size()];
						for (int _loopCnt = 0; _loopCnt < _odbcElement.size(); _loopCnt++) {
							TableCheckLoadModel _checkModel = (TableCheckLoadModel) _odbcElement.get(_loopCnt);
							
							//Load컬럼 Index
							try {
								// getLoadColIndex returns a boxed value; unboxing a null throws
								// NullPointerException, which is caught and turned into -1.
								_rsTmpData = Integer.toString(_checkModel.getLoadColIndex().intValue());
							} catch (NullPointerException e) {
								//Load컬럼 선택이 아닌경우 -1값 세팅
								_rsTmpData = "-1";
							}
							_odbcCheckColLst[_paramIndex] = _rsTmpData;
							
							_paramIndex++;
						}
						
						_logMsg = NLS_Constants.MESSAGE_Completed_UploadFile_Data_Loading + " -(" +
								  NLS_Constants.LABEL_ROWS + ":" +
								  getNumberFormat(_UploadFileRowTotalCount) + " " +
								  NLS_Constants.LABEL_Elapsed + " : " +
								  getElapsedTime(_elapsedStarTime);
						setAddLog(_logMsg);
		
						setAddLog("");
						
						//Commit Loop
						_commitLoopCnt = 0;
						
						//Progress Count
						_progressCnt = 1;
						
						//누적 Commit/에러 건수
						_accumCommitCnt = 0;
						_accumErrorCnt = 0;
						
						_elapsedStarTime = this.getCurrentTime();
						
						_logMsg = "'" + _hashMapKey +"'" + NLS_Constants.MESSAGE_Start_Upload_Start + "...";
						setAddLog(_logMsg);
	
						//Start  - Uploadfile데이터  Insert 하기
						while (!canceled && odbcRs.next()) {
	
							//파라미터 Index
							_paramIndex = 1;
	
							_tmpParam = "\n";
	
							try {
								// A fresh 0-based copy of the current row is made, so parameter
								// binding can index columns in any order and more than once.
								_rsLst = new String[_odbcTotalColCnt];
								
								//ResultSet 컬럼 Index를 기준으로 하여 ResultSet 컬럼값 Array입력하기
								for (int _loopOdbcColCnt = 1; _loopOdbcColCnt <= _odbcTotalColCnt; _loopOdbcColCnt++) {
									_rsTmpData = odbcRs.getString(_loopOdbcColCnt);
	
									_rsLst[(_loopOdbcColCnt - 1)] = _rsTmpData;
								}
								
								//Target Insert SQL에 ResultSet 값을 넣기
								for (int _loopOdbcColCnt = 0; _loopOdbcColCnt < _odbcCheckColLst.length; _loopOdbcColCnt++) {
									//Load하는 컬럼이 아닌경우 -1값을 설정함
									_tmpInt = Integer.parseInt(_odbcCheckColLst[_loopOdbcColCnt]);
									// Both an unloaded column and a null cell fall through to
									// getOdbcRowCount(1, …), which returns the configured null
									// string: an unset string becomes "" and an empty string
									// becomes null, so setString may bind SQL NULL.
									if (_tmpInt == -1) {
										_rsTmpData = null;
									} else {
										//UploadFile Resultset Array에서 값을 가져오기 
										_rsTmpData = _rsLst[_tmpInt];
									}
	
									//IF : UploadFile Load할 데이터가 없는 경우
									if (_rsTmpData == null) {
										
										//Excel Sheet에서 Null값이 무엇으로 설정되어 있는지 확인
										_rsTmpData = getOdbcRowCount(1, _odbcElement, _loopOdbcColCnt);
									}
	
									//에러 추적용 파라미터 저장
									_tmpParam = _tmpParam + _paramIndex +" : "+ _rsTmpData + "\n";
	
									// Every value is bound as a string; type conversion happens in
									// the SQL expressions built by getQueryGenerator.
									targetPStmt.setString(_paramIndex, _rsTmpData);
	
									_paramIndex++;
								}
								
								// Queues the row in batch mode or inserts it immediately in
								// execute mode; if this throws, _commitLoopCnt is not advanced and
								// the row counts as an error.
								setSQLExecute(0, targetPStmt);
	
								_commitLoopCnt++;
	
								// Example: 2500 good rows are committed after rows 1000 and 2000,
								// bringing _accumCommitCnt to 2000; the remaining 500 are flushed
								// after the loop and added at the success-count line, giving 2500.
								if (_commitLoopCnt == _commitCnt) {
									// The counter restarts before the flush so a failed chunk
									// does not stop later chunks and is not counted as committed.
									_commitLoopCnt = 0;
									setSQLExecute(1, targetPStmt);
	
									//Auto commit일 경우에 setAutoCommit(false) 해서 Commit&Rollback 한다
									targetDbConn.commit();
									
									_accumCommitCnt = _commitCnt + _accumCommitCnt;
	
									_logMsg = NLS_Constants.MESSAGE_Processed_Data + "-" +
											  getElapsedTime(_elapsedStarTime) + " ( " +
											  getNumberFormat(_accumCommitCnt) + "/" +
											  getNumberFormat(_UploadFileRowTotalCount) + ")";
									setAddLog(_logMsg);
	
									setAddLog("");
								}
	
							} catch (Exception e) {
								setAddLog("");
								setAddLog(e.getMessage());
								setAddLog("");
								_logMsg = NLS_Constants.MESSAGE_InsertSQL_Parameter + " : " + "\n" + _tmpParam;
								setAddLog(_logMsg);
								
								setAddLog("");	
								_logMsg = "\'" + _hashMapKey + "\' " +  NLS_Constants.MESSAGE_FAILED_Import + "-" +
										  getElapsedTime(_elapsedStarTime) + "(" +
										  getNumberFormat(_progressCnt) + "/" +
										  getNumberFormat(_UploadFileRowTotalCount) + " )";

								setAddLog(_logMsg);
								
								setAddLog("");
								
								//에러발생건수 체크
								_accumErrorCnt++;
							}
							// syncExec blocks this worker until the UI thread has redrawn, once
							// per row.
							progressDialogUpdate(_hashMapKey, _UploadFileRowTotalCount, _progressCnt);
							
							_progressCnt++;
						}
						
						//Insert SQL 마지막 Runnning
						setSQLExecute(1, targetPStmt);
						
						//Target Commit
						targetDbConn.commit();
									
						progressDialogUpdate(_hashMapKey, _UploadFileRowTotalCount, _progressCnt);
						
						// Success count is full chunks plus the leftover rows counted since the
						// last commit.
						_accumCommitCnt = _commitLoopCnt + _accumCommitCnt;
	
						setAddLog("");
	
						_logMsg = "\'" + _hashMapKey + "\' "+ NLS_Constants.MESSAGE_Completed_Import + " " +
								  getElapsedTime(_elapsedStarTime) + " - (" +
								  NLS_Constants.TEXT_All	 + " : " +
								  getNumberFormat(_UploadFileRowTotalCount) + " / " +
								  NLS_Constants.TEXT_Success + " : " +
								  getNumberFormat(_accumCommitCnt) + " / " +
								  NLS_Constants.TEXT_Fail    + " : " +
								  getNumberFormat(_accumErrorCnt);

						setAddLog(_logMsg);
						setAddLog("");
						
					} catch (Exception e) {
						//Commit에러가 발생하면 Rollback 실행
						setAddLog(e.getMessage());
						
						//롤백
						try {
							//rollback
							targetDbConn.rollback();
						} catch (Exception err) {
							// A failed rollback is only printed; the sheet loop still continues.
							err.printStackTrace();
						}
					}
				}
	
			} catch (Exception e) {
				//Commit에러가 발생하면 Rollback 실행
				setAddLog(e.getMessage());
				
				//롤백
				try {
					//rollback
					targetDbConn.rollback();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
        } catch (Exception e) {
    		// Reached when connection info or either connection cannot be obtained, or when they
    		// are null and dereferenced.
    		_logMsg = NLS_Constants.MESSAGE_NOT_DB_Connection;
    		setAddLog(_logMsg);
    		
    		setAddLog("");

    		setAddLog(e.getMessage());
        } finally {
            // Only the statements and result set of the last processed sheet are still referenced
            // here; auto-commit is restored only if this run disabled it.
            try {
            	//Db자원 및 접속 자원 회수
            	if(odbcRs         != null) try{odbcRs.close();    } catch (SQLException e) {}
    			if(odbcPStmt      != null) try{odbcPStmt.close(); } catch (SQLException e) {}
    			if(targetPStmt    != null) try{targetPStmt.close();} catch (SQLException e) {}
    			
    		//Target DB Autocommit Release    			
    			if (isAutoCommit)
    				targetDbConn.setAutoCommit(true);
    			
            	_logMsg = NLS_Constants.MESSAGE_Total_ElapsedTime + ": " + this.getElapsedTime(_totalElapsedTime);

            	setAddLog(_logMsg);
            } catch (Exception e) {
        		e.printStackTrace();
        	}
        }
		// Callers cannot tell success from failure by this value; the outcome is reported only
		// through the log.
		return _retVal;
	}
	
	// pFlg 0: Row 실행(addBatch/executeUpdate), 1: Batch 실행
	private void setSQLExecute(int pFlg, PreparedStatement pPStmt) throws SQLException {
		// pFlg 0 handles one row and pFlg 1 flushes the batch; the flush is meaningful only in
		// ADDBATCH mode, since rows in EXECUTE mode are already sent.
		if (pFlg == 0) {
			switch (sqlExecuteType) {
			case UploadFileConstants.EXECUTE_TYPE_ADDBATCH: pPStmt.addBatch(); break;
			case UploadFileConstants.EXECUTE_TYPE_EXECUTE: pPStmt.executeUpdate(); break;
			}
		}else if(pFlg == 1) {
			switch (sqlExecuteType) {
			case UploadFileConstants.EXECUTE_TYPE_ADDBATCH: pPStmt.executeBatch(); break;
			}
		}
	}
	
	/**
	 * Builds "INSERT INTO schema.table(c1,c2,…) VALUES (e1, e2, …)" with one placeholder
	 * expression per model in list order; models A (plain type) and B (DATE, format YYYYMMDD) give
	 * "INSERT INTO S.T(A,B) VALUES ( ?, TO_DATE(?, 'YYYYMMDD'))".
	 */
	private String getQueryGenerator(List pSheetMetaData) {
		String _retVal = null;

		// schema is trimmed but tableNm is not; a null schema throws NullPointerException here.
		String _insertSql = "INSERT INTO " + schema.trim() + "." + tableNm;

		TableCheckLoadModel _checkModel = null;

		String _tmpColLst = "";
		String _tmpColParam = "";
		String _dataType = "";
		int _dataLength = 0;
		String _dateTimeformat = "";
		String _largeData = "";
		int _subStrStart = 1;
		int _subStrEnd = _dataLength + 1;

		for (int _sheetLoopCnt = 0; _sheetLoopCnt < pSheetMetaData.size(); _sheetLoopCnt++) {

			_checkModel = (TableCheckLoadModel) pSheetMetaData.get(_sheetLoopCnt);
			
			_dataType = _checkModel.getDataType();
			_dataLength = _checkModel.getLength();
			_checkModel.getNullString();
			// The results are discarded, but getIsNull must be non-null or the unboxing throws.
			_checkModel.getIsNull().booleanValue();
			_checkModel.getDefaultStr();
			_dateTimeformat = _checkModel.getDateFormat();

			//Sub String일 경우 Excl에 정보 가져오기
			_largeData = _checkModel.getLarge();
			// getLarge must be non-null; the start and end offsets are read only for "SubString",
			// and only used when the column's length is positive.
			if(_largeData.equals("SubString")) {
				_subStrStart = _checkModel.getLargeStart();
				_subStrEnd = _checkModel.getLargeEnd();
			}
			
			_tmpColLst = _tmpColLst + _checkModel.getColumnNM() + ",";
			
			// 날짜/시간 compile
			if (_dataType.equals("DATE") && _dateTimeformat != null) {
				if (_largeData.equals("SubString") && _dataLength > 0) {
					_tmpColParam += " TO_DATE(SUBSTRB(?, " + _subStrStart + ", " + _subStrEnd + "), '" + _dateTimeformat + "'),";
				} else {
					_tmpColParam += " TO_DATE(?, '" + _dateTimeformat + "'),";
				}
			} else if (_dataType.contains("TIMESTAMP") && _dateTimeformat != null) {
				if (dbKind == 3) {
					if (_largeData.equals("SubString") && _dataLength > 0) {
						_tmpColParam += " TO_TIMESTAMP(SUBSTRB(?, " + _subStrStart + ", " + _subStrEnd + "), '" + _dateTimeformat + "'),";
					} else {
						_tmpColParam += " TO_TIMESTAMP(?, '" + _dateTimeformat + "'),";
					}
				} else if(dbKind == 1) {
					if (_largeData.equals("SubString") && _dataLength > 0) {
						_tmpColParam += " TIMESTAMP_FORMAT(SUBSTRB(?, " + _subStrStart + ", " + _subStrEnd + "), '" + _dateTimeformat + "'),";
					} else {
						_tmpColParam += " TIMESTAMP_FORMAT(?, '" + _dateTimeformat + "'),";
					}
				}
			} else if (_dataType.contains("INTEGER")) {
				//정수
				if (dbKind == 3) {
					if (_largeData.equals("SubString") && _dataLength > 0) {
						_tmpColParam += " TRUNC(SUBSTRB(?, " + _subStrStart + ", " + _subStrEnd + ")),";
					} else {
						_tmpColParam += " TRUNC(?),";
					}
				} else if(dbKind == 1) {
					if (_largeData.equals("SubString") && _dataLength > 0) {
						// With dbKind 1 the value is cast to VARCHAR of three times the column
						// length before TRUNC, so a length of 10 gives VARCHAR(30).
						_tmpColParam += " TRUNC(CAST(SUBSTRB(?, " + _subStrStart + ", " + _subStrEnd + ") AS " + " VARCHAR(" + (_dataLength*3) + "))),";
					} else {
						_tmpColParam += " TRUNC(CAST(? AS " + " VARCHAR(" + (_dataLength*3) + "))),";
					}
				}
			} else {
				if (_largeData.equals("SubString") && _dataLength > 0) {
					_tmpColParam += " SUBSTRB(?, " + _subStrStart + ", " + _subStrEnd + "),";
				} else {
					_tmpColParam += " ?,";
				}
			}
		}

		String _s = null;
		String _l = null;
		
		_s = _insertSql + "(";
		// Strips the trailing comma; an empty model list leaves both strings empty, and
		// substring(0, -1) then throws StringIndexOutOfBoundsException.
		_l = _tmpColLst.substring(0, _tmpColLst.length() - 1) + ")";
		_insertSql = _s + _l;
		
		_insertSql += " VALUES (";
		
		_s = _tmpColParam.substring(0, _tmpColParam.length() - 1) + ")";
		
		_insertSql += _s;

		_retVal = _insertSql;

		return _retVal;
	}
	
	/**
	 * pFlg 0 returns the sheet row count from the first model only, because the loop breaks after
	 * one pass; an empty list returns "", which the caller's Integer.parseInt rejects. Any other
	 * pFlg returns the null-string substitute for the column at pColIndex.
	 */
	private String getOdbcRowCount(int pFlg, List pOdbcMetaData, int pColIndex) {
		String _retVal = "";
		if (pFlg == 0) {
			
			TableCheckLoadModel _checkModel = null;

			for (int _sheetLoopCnt = 0; _sheetLoopCnt < pOdbcMetaData.size(); _sheetLoopCnt++) {
				_checkModel = (TableCheckLoadModel) pOdbcMetaData.get(_sheetLoopCnt);
				
				_retVal = Integer.toString(_checkModel.getSheetDataCnt().intValue());
				break;
			}
		} else {
			TableCheckLoadModel _checkModel = (TableCheckLoadModel) pOdbcMetaData.get(pColIndex);
			_retVal = _checkModel.getNullString();
			if (_retVal == null) {
				_retVal = "";
			} else if (_retVal.equals("")) {
				_retVal = null;
			}
		}
		return _retVal;
	}
	
	/**
	 * Null messages, such as a null e.getMessage(), are dropped; asyncExec lets the worker
	 * continue without waiting for the UI.
	 */
	private void setAddLog(final String pLogMsg) {
		
		if (pLogMsg != null){
			PluginInstance pluginInstance = PluginInstance.getInstance();
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					iUploadFileTarget.setLogMsg(pLogMsg);
				}
			});
		}
	}
	
	/**
	 * syncExec guarantees dialog exists before StartUpload sends its first progress update.
	 */
	private void progressDialogOpen() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				dialog = new ProgressDialog(
						PluginInstance.getInstance().getPluginWindow().getShell(),
						SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);
				dialog.setProgressMinimum(0);
				dialog.setProgressMaximum(100);
				dialog.setTitle(NLS_Constants.LABEL_IMPORT);
				dialog.setCancelListener(new SelectionListener() {

					public void widgetDefaultSelected(SelectionEvent e) {}
					public void widgetSelected(SelectionEvent e) {
						cancel();
					}
				});
				dialog.open();
				dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
			}
		});
	}
	
	private void progressDialogUpdate(final String pSheetName, final int pTotal, final int pCurrent) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				int _totalCnt = pTotal;
				int _currentCnt = pCurrent;
				// 퍼센트 계산
				int progressint = (_totalCnt == 0) ? 0 : ((_currentCnt * 100) / _totalCnt);
				dialog.setMessageString(pSheetName + " -  " + NLS_Constants.LABEL_IMPORT + " : " + progressint + "%");
				dialog.setProgressSelection(progressint);
			}
		});
	}
	
	private void progressDialogClose() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				dialog.close();
			}
		});
	}
	
	private String getNumberFormat(int pNumber) {
		String _retVal = null;
		
		// Uses the default locale's grouping separator, so 1234567 prints as "1,234,567" in an
		// English locale.
		_retVal = String.format("%,d", pNumber);
		
		return _retVal;
	}

	/**
	 * 수행시간 계산
	 * 
	 * @param pStartTime
	 * @return
	 */
	private String getElapsedTime(long pStartTime) {
		String _retVal = null;

		long _estimatedTime = System.currentTimeMillis();

		// Seconds as a float with a leading space, so a start 1500 ms ago gives " 1.5".
		_retVal = " " + (((float) (_estimatedTime - pStartTime)) / 1000);

		return _retVal;
	}
	
	/**
	 * 수행을 위한 시간 값 획득
	 * 
	 * @return 시간 값
	 */
	private long getCurrentTime() {

		return System.currentTimeMillis();
	}

	/**
	 * Passed to getOdbcConnInfo when StartUpload opens the file, so it must be set before run.
	 */
	public void setCheckMode(int _checkMode) {
		this._checkMode = _checkMode;
		
	}

	//ResultSet값 Uploadfile Row값에 따라 String값으로 변경
	private String getColumnData(String pColumnDataType, String pColumnData) {
		String _retVal = null;

		String _columnDataType = pColumnDataType.toUpperCase();
		String _columnData = pColumnData;

		//데이터 타입별 포멧팅 형식
		if (_columnDataType.contains("INTEGER")) {
			// Number
			DecimalFormat df = new DecimalFormat("#");
			// DecimalFormat "#" drops decimals with half-even rounding, so "12.5" becomes "12" and
			// "13.5" becomes "14"; null or non-numeric data throws.
			_retVal = df.format(Double.parseDouble(_columnData));
		} else {
			_retVal = pColumnData;
		}

		return _retVal;
	}
	
}
