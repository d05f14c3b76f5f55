/*
 * Imports the sheets of an uploaded file into one database table: each sheet is read over a second
 * connection obtained from getOdbcConnInfo, and its rows are inserted with a generated
 * parameterized INSERT on a checked-out catalog connection. run() opens a modal progress dialog on
 * the UI thread and calls startUpload(). Its finally block then hands the per-sheet failure map to
 * the IUploadFileTarget and closes the dialog. The caller must set the connection key, file path,
 * schema, table, sheet mapping (odbcModel), target and options through the setters before run().
 * For each sheet, startUpload builds the INSERT with getQueryGenerator, binds every row's mapped
 * cells, executes rows singly or in batches, commits every commitCnt rows, and records failed rows
 * or batch ranges through storeFailedSql. Log lines reach the target asynchronously on the display
 * thread, and cancel(), wired to the dialog's cancel button, sets a volatile flag that both loops
 * test and cancels whichever statements are held.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action;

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
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

/**
 * ファイルアップロード機能.
 * 
 */
public class UploadFileSaveAction implements Runnable, ICancelable {
    
    /** addBatch連携 */
    public static final int EXECUTE_TYPE_ADDBATCH = 0;
    /** executeUpdate連携 */
    public static final int EXECUTE_TYPE_EXECUTE = 1;
    
    /** エラー発生時処理継続フラグ */
    private boolean isIgnoreError = false;
    /** 処理中断フラグ（インポート中のファイルで処理失敗したらtrue） */
    private boolean isBreak = false;
    /** DBの種類 */
    private int kindOfDb = 1;
    /** SQLの実行方式 */
    private int sqlExecuteType = EXECUTE_TYPE_EXECUTE;
    /** 空の場合のデフォルト値設定 */
    private int checkMode = 0;
    /** コミット単位件数 */
    private int commitCnt = 0;
    /** スキーマ */
    private String schema = null;
    /** テーブル名 */
    private String tableName = null;
    /** ファイルパス */
    private String uploadFilePath = null;
    /** 接続中のデータベース */
    private String connectionKey = null;
    /** プログレスダイアログ */
    private ProgressDialog dialog = null;
    /** 取り込み結果の出力先インタフェース */
    private IUploadFileTarget iUploadFileTarget = null;
    /** ODBCモデル */
    private LinkedHashMap<String, List> odbcModel = null;
    /** インスタンス */
    private PluginInstance pluginInstance = PluginInstance.getInstance();
    /** 失敗したSQL情報のリスト */
    private List<FailedSqlModel> failedSqlList = null;
    /** 全シート（テーブル）の失敗したSQL情報のリストを格納するマップ */
    private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;
    /** 取り込み元PreparedStatement */
    private PreparedStatement odbcPstmt = null;
    /** 取り込み先PreparedStatement */
    private PreparedStatement targetPstmt = null;    
    /** Set by cancel() to stop the remaining sheets and rows */
    private volatile boolean isCanceled = false;
    
    
    /*
     * (非 Javadoc)
     * 
     * @see Runnable#run()
     */
    public void run() {
        // Clear the cancel flag so a reused instance starts fresh; a flag left over from an
        // earlier cancel would otherwise stop both loops before the first sheet.
        isCanceled = false;
        // The finally block runs even when startUpload throws, so the dialog opened here is closed
        // and the target receives the failure map, which is still null if no sheet stored a
        // failure.
        try {
            // プログレスバーオープン
            progressDialogOpen();
            // 取り込み処理
            startUpload();
        } finally {
            // エディタに失敗したSQL情報のリストを格納
            iUploadFileTarget.setFailedSqlList(failedSqlListMap);
            // プログレスバークローズ
            progressDialogClose();
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.zendarex.develop.framework.common.interfaces.ICancelable#cancel()
     */
    public void cancel() {
        // The flag is set first because the row and sheet loops in startUpload test it before each
        // step, so the import stops even when no statement is executing at this moment.
        isCanceled = true;
        // Both statements are kept in fields so that this method, called from the dialog's cancel
        // listener on the UI thread, can interrupt a query or insert that is blocking the worker
        // thread; errors from cancel are only printed.
        try {
            // キャンセルする
            if (targetPstmt != null) {
                targetPstmt.cancel();
            }
            if (odbcPstmt != null) {
                odbcPstmt.cancel();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 取り込み実行.
     */
    public void startUpload() {
        String targetSql = null;
        String odbcSql = null;
        String logMsg = null;
        ResultSet odbcRs = null;
        ConnectionInfo connInfo = null;
        Connection targetConn = null;
        // Records whether auto-commit was switched off here, so that the finally block restores it
        // only in that case and leaves a connection that was already manual untouched.
        boolean isOffAutoCommit = false;
        boolean isErrorExist = false;
        // Start time of the whole import; the finally block prints the total elapsed seconds from
        // it.
        long totalElapsedTime = System.currentTimeMillis();
        try {
            // 取り込み先DB接続設定
            connInfo = pluginInstance.getConnectionInfo(connectionKey);
            targetConn = connInfo.getCatalogConnection();
            // The connection is checked out here and checked back in by the finally block. Rows
            // are committed in chunks of commitCnt, so auto-commit must be off while they are
            // inserted.
            connInfo.checkOut(targetConn);
            if (targetConn.getAutoCommit()) {
                targetConn.setAutoCommit(false);
                isOffAutoCommit = true;
            }
            // データベースの種類を取得
            kindOfDb = connInfo.getKindOfDB();
            // 取り込み元DB接続
            ODBCConnectionDetail connDetail = 
                connInfo.getOdbcConnInfo(uploadFilePath, checkMode);
            // The source connection is opened from the uploaded file path; checkMode is passed
            // along with it to getOdbcConnInfo.
            Connection odbcConn = connDetail.getConnection();
            // シート（テーブル）単位で取り込み
            Iterator<String> iter = odbcModel.keySet().iterator();
            // Sheets are processed in the insertion order of odbcModel; each key is a sheet
            // (table) name and its value the list of column settings for the target table. A
            // cancel takes effect before the next sheet starts.
            while (iter.hasNext() && !isCanceled) {
                // Failures and counters are kept per sheet; resetting failedSqlList makes each
                // entry of failedSqlListMap hold only the failures of its own sheet.
                failedSqlList = null;
                String key = null;
                int totalCommitCnt = 0;
                int totalErrorCnt = 0;
                try {
                    // Any exception of this sheet that escapes the row handling, for example while
                    // building the INSERT or opening the source query, lands in the per-sheet
                    // catch below, which logs it, rolls back and lets the loop go on to the next
                    // sheet unless isBreak is set.
                    key = iter.next();
                    // 取り込む情報を取得
                    List<TableCheckLoadModel> tableCheckLoadList = odbcModel.get(key);                       
                    // 取り込む件数を設定
                    int totalRowCnt = getRowCount(tableCheckLoadList);
                    // ログ出力
                    setAddLog("-------------------------------------");
                    logMsg = key + " " + NLS_Constants.MESSAGE_Loading
                            + "...";
                    setAddLog(logMsg);
                    setAddLog("-------------------------------------\n");
                    // INSERT文のみのSQLを作成
                    logMsg = NLS_Constants.MESSAGE_CREATE_INSERT_SQL + "...";
                    setAddLog(logMsg);
                    
                    // The timer restarts for each phase (building the SQL, reading the source,
                    // importing rows), so each log line shows the seconds of its own phase.
                    long startTime = System.currentTimeMillis();
                    // データベースの種類によってINSERT文を変更する
                    targetSql = getQueryGenerator(tableCheckLoadList);
                    
                    logMsg = "SQL : " + targetSql;
                    setAddLog(logMsg);
                    
                    logMsg = NLS_Constants.MESSAGE_Completed_InsertSQL
                            + " - " + getElapsedTime(startTime);
                    setAddLog(logMsg);
                    setAddLog(""); 
                    logMsg = NLS_Constants.MESSAGE_UploadFile_Data_Loading 
                            + "...";
                    setAddLog(logMsg);
                    // 取り込み元のデータを取得
                    startTime = System.currentTimeMillis();
                    // The sheet name is quoted in square brackets with every ']' doubled, so a
                    // name such as Sheet]1 becomes [Sheet]]1] and does not end the bracketed
                    // identifier early.
                    odbcSql = "SELECT * FROM [" + key.replace("]", "]]") + "]";
                    odbcPstmt = odbcConn.prepareStatement(odbcSql);
                    odbcRs = odbcPstmt.executeQuery();
                    // The column count sizes the per-row array; the row count in the next log line
                    // comes from the settings through getRowCount, not from this result set.
                    int odbcColCnt = odbcRs.getMetaData().getColumnCount();
                    
                    logMsg = NLS_Constants.MESSAGE_Completed_UploadFile_Data_Loading 
                            + " - (" 
                            + NLS_Constants.LABEL_ROWS
                            + " : "
                            + getNumberFormat(totalRowCnt) 
                            + " "
                            + NLS_Constants.LABEL_Elapsed
                            + getElapsedTime(startTime);
                    setAddLog(logMsg);
                    setAddLog("");    
                    logMsg = "'" + key + "'"
                            + NLS_Constants.MESSAGE_Start_Upload_Start
                            + "...";
                    setAddLog(logMsg);
                    // 取り込み開始
                    startTime = System.currentTimeMillis();
                    // colIndexCheckList[i] holds, for setting i, the 0-based index into the row
                    // array built below, or -1 when getLoadColIndex throws; a -1 setting is never
                    // bound.
                    int[] colIndexCheckList = new int[tableCheckLoadList.size()];
                    int paramIndex = 0;
                    // 取り込み設定ごとの取り込み元列インデックスを事前に取得
                    for (int i = 0; i < tableCheckLoadList.size(); i++) {
                        TableCheckLoadModel checkModel = 
                            tableCheckLoadList.get(i);
                        int tmpIndex = -1;
                        try {
                            tmpIndex = checkModel.getLoadColIndex();
                        } catch (Exception e) {
                            // tmpIndexに-1を保持
                            tmpIndex = -1;
                        }
                        colIndexCheckList[paramIndex] = tmpIndex;
                        paramIndex++;
                    }
                    // progressCnt is the 1-based number of the current source row, commitLoopCnt
                    // counts the rows executed since the last commit, and batchStart and batchEnd
                    // bound the current batch for error reports.
                    int progressCnt = 1;
                    int commitLoopCnt = 0;
                    int batchStart = 0;
                    int batchEnd = 0;
                    boolean isBatchStart = true;
                    // 取り込み先にバインドされた変数に取り込み
                    targetPstmt = targetConn.prepareStatement(targetSql);
                    // isCanceled is tested before next(), so a cancel stops without reading
                    // another row.
                    while (!isCanceled && odbcRs.next()) {
                        // paramIndex is the JDBC bind position and starts at 1; it advances only
                        // for settings with a source index, so settings with -1 take up no bind
                        // position.
                        paramIndex = 1;
                        String[] paramList = null;
                        try {
                            // 取り込みデータとして1行分のデータを保持する配列
                            paramList = new String[odbcColCnt];
                            // とりあえず1行分のデータを取得(nullの場合はnullのまま)
                            for (int i = 0; i < odbcColCnt; i++){
                                // Every column of the row is read as a string first; a SQL NULL
                                // stays null in the array.
                                String tmpData = odbcRs.getString(i + 1);
                                paramList[i] = tmpData;
                            }
                            for (int i = 0; i < colIndexCheckList.length; i++) {
                                int tmpIndex = colIndexCheckList[i];
                                String tmpData = null;
                                if (tmpIndex != -1) {
                                    // For both checkMode 0 and checkMode 1 an empty or null cell
                                    // is replaced by the null string configured for setting i; for
                                    // other modes the cell value is used as read.
                                    tmpData = paramList[tmpIndex];
                                    // 置換処理
                                    if ((checkMode == 0 &&
                                                (tmpData == null || tmpData.equals(""))) ||
                                            (checkMode == 1 &&
                                                    (tmpData == null || tmpData.equals("")))) {
                                        // 設定してあるNULL文字列に置換
                                        tmpData = getNullProcessingValue(
                                            tableCheckLoadList, i);
                                    }
                                    // A value equal to (null), whether read from the cell or
                                    // supplied as the null string, is bound as SQL NULL with a
                                    // JDBC type looked up from the target type name with its
                                    // non-letters removed, e.g. DECIMAL(10,2) becomes DECIMAL. Any
                                    // other value is bound as a string and converted by the SQL
                                    // expression in the INSERT.
                                    if (tmpData.equals("(null)")) {
                                        // 取り込み先のデータ型を取得
                                        TableCheckLoadModel checkModel = 
                                            tableCheckLoadList.get(i);
                                        String dataTypeName = 
                                            checkModel.getDataType();                                            
                                        int sqlType = 
                                            getColumnDataType(
                                                    getOnlyAlpha(dataTypeName)
                                                        .trim());
                                        targetPstmt.setNull(paramIndex, 
                                                sqlType);                                            
                                    } else {
                                        targetPstmt.setString(paramIndex, 
                                                tmpData);
                                    }
                                    paramIndex++;
                                }
                            }
                            // In batch mode the first row after a commit marks batchStart, so a
                            // failed batch can be reported as a row range.
                            if (sqlExecuteType == EXECUTE_TYPE_ADDBATCH &&
                                    isBatchStart) {
                                batchStart = progressCnt;
                                isBatchStart =false;
                            }
                            // SQLの実行
                            sqlExecute(targetPstmt);
                            // Only rows whose executeUpdate or addBatch returned normally reach
                            // this count.
                            commitLoopCnt++;                            
                            // With commitCnt 100 and 250 rows, commits happen after rows 100 and
                            // 200 and the last 50 are committed after the loop. With commitCnt 0
                            // or negative the counter never matches, so everything is committed
                            // once at the end.
                            if (commitLoopCnt == commitCnt) {
                                // コミット間隔分の処理を終えたらコミットするようにする
                                if (sqlExecuteType == EXECUTE_TYPE_ADDBATCH) {
                                    batchEnd = progressCnt;
                                    isBatchStart = true;
                                    // The queued rows are sent before commit so that they belong
                                    // to the transaction being committed.
                                    targetPstmt.executeBatch();
                                }
                                targetConn.commit();
                                // totalCommitCnt is the running number of committed rows that the
                                // summary reports as Success.
                                totalCommitCnt = totalCommitCnt + 
                                    commitLoopCnt;
                                commitLoopCnt = 0;
                                logMsg = NLS_Constants.MESSAGE_Processed_Data
                                        + " - " + getElapsedTime(startTime) 
                                        + " (" 
                                        + getNumberFormat(totalCommitCnt)
                                        + "/" 
                                        + getNumberFormat(totalRowCnt) 
                                        + ")";
                                setAddLog(logMsg);
                                setAddLog("");
                            }
                        } catch(Exception e) {
                            // The per-row catch covers failures while reading or binding the row,
                            // executing it, or in the periodic executeBatch and commit.
                            setAddLog("");
                            setAddLog(e.getMessage());
                            setAddLog("");
                            // In batch mode the pending work is discarded as a whole: the rows
                            // counted since the last commit are added to the failures, the range
                            // is stored without SQL, the batch is cleared and the transaction
                            // rolled back.
                            if (sqlExecuteType == EXECUTE_TYPE_ADDBATCH) {
                                logMsg = "'" + key + "' " + 
                                    NLS_Constants.MESSAGE_FAILED_Import
                                    + " - " + getElapsedTime(startTime) 
                                    + "(" + getNumberFormat(batchStart)
                                    + " - "
                                    + getNumberFormat(batchEnd) + "/" 
                                    + getNumberFormat(totalRowCnt)+ ")";
                                setAddLog(logMsg);
                                setAddLog(""); 
                                totalErrorCnt = totalErrorCnt + commitLoopCnt;
                                isErrorExist = true;
                                commitLoopCnt = 0;
                                storeFailedSql(key, batchStart, batchEnd, null,
                                        null, null, null);  
                                targetPstmt.clearBatch();
                                targetConn.rollback();
                                // When errors are not ignored, the row loop ends and isBreak also
                                // ends the sheet loop after this sheet's failures are stored;
                                // otherwise the import goes on with the next row.
                                if (isIgnoreError == false) {
                                    isBreak = true;
                                    break;
                                }
                            } else {
                                // In execute mode only the failing row is counted and stored,
                                // together with the SQL, the row values and the settings, so
                                // storeFailedSql can inline the values into a readable statement.
                                logMsg = "'" + key + "' " 
                                    + NLS_Constants.MESSAGE_FAILED_Import
                                    + " - " + getElapsedTime(startTime) 
                                    + "(" + getNumberFormat(progressCnt) 
                                    + "/"
                                    + getNumberFormat(totalRowCnt) + ")";
                                setAddLog(logMsg);
                                setAddLog(""); 
                                totalErrorCnt++;
                                isErrorExist = true;
                                storeFailedSql(key, progressCnt, progressCnt, 
                                        targetSql, colIndexCheckList,
                                        paramList, tableCheckLoadList);     
                                // The rollback runs only when the import stops. When errors are
                                // ignored, rows executed earlier in the current chunk stay in the
                                // transaction and are committed with it later.
                                if (isIgnoreError == false) {
                                    targetConn.rollback();
                                    isBreak = true;
                                    break;
                                }
                            }   
                        }
                        // The dialog is updated after every row, failed ones included; because
                        // this uses syncExec, the worker waits for the UI thread each time.
                        progressDialogUpdate(key, totalRowCnt, progressCnt);
                        progressCnt++;
                    }
                    // After the loop progressCnt is one past the last row read, so batchEnd
                    // becomes the number of the last row, e.g. 251 - 1 = 250.
                    if (sqlExecuteType == EXECUTE_TYPE_ADDBATCH) {
                        batchEnd = progressCnt - 1;
                        // 最後のバッチの処理
                        try {
                            // Sends the rows queued since the last periodic commit, which in batch
                            // mode have not been executed yet.
                            targetPstmt.executeBatch();
                        } catch (Exception e) {
                            setAddLog("");
                            setAddLog(e.getMessage());
                            setAddLog("");
                            logMsg = "'" + key + "' " + 
                                NLS_Constants.MESSAGE_FAILED_Import
                                + " - " + getElapsedTime(startTime) 
                                + "(" + getNumberFormat(batchStart)
                                + " - "
                                + getNumberFormat(batchEnd) + "/" 
                                + getNumberFormat(totalRowCnt)+ ")";
                            setAddLog(logMsg);
                            setAddLog(""); 
                            totalErrorCnt = totalErrorCnt + commitLoopCnt;
                            isErrorExist = true;
                            commitLoopCnt = 0;
                            storeFailedSql(key, batchStart, batchEnd, null,
                                    null, null, null);  
                            targetConn.rollback();
                            // This break leaves the sheet loop directly, skipping the final
                            // commit, the summary and the map store after the per-sheet try, so
                            // this sheet's failures are put into failedSqlListMap here first.
                            if (isIgnoreError == false) {
                                if (failedSqlList != null &&
                                        failedSqlList.size() > 0) {
                                    if (failedSqlListMap == null) {
                                        failedSqlListMap = 
                                            new LinkedHashMap<String, 
                                                List<FailedSqlModel>>();
                                    }
                                    failedSqlListMap.put(key, failedSqlList);
                                }
                                // このループから抜ける
                                isBreak = true;
                                break;
                            }
                        }
                    }
                    // 最後のコミット処理
                    targetConn.commit();
                    // Adds the rows executed after the last periodic commit; after a batch failure
                    // commitLoopCnt was reset to 0, so the discarded rows are not counted as
                    // successes.
                    totalCommitCnt = totalCommitCnt + commitLoopCnt;
                    // Final update with progressCnt one past the last row, e.g. 251 of 250 rows
                    // gives 251 * 100 / 250 = 100 percent in integer arithmetic.
                    progressDialogUpdate(key, totalRowCnt, progressCnt);
                    // 終了処理
                    setAddLog("");  
                    // Summary for the sheet: All is the expected count from the settings, Success
                    // the committed rows and Fail the counted failures.
                    logMsg = "'" + key + "' " + 
                        NLS_Constants.MESSAGE_Completed_Import + " "
                        + getElapsedTime(startTime) + " - (" 
                        + NLS_Constants.TEXT_All + " : "
                        + getNumberFormat(totalRowCnt) + " / " 
                        + NLS_Constants.TEXT_Success + " : "
                        + getNumberFormat(totalCommitCnt) + " / " 
                        + NLS_Constants.TEXT_Fail + " : "
                        + getNumberFormat(totalErrorCnt) + ")";
                    setAddLog(logMsg);
                    setAddLog("");                            
                } catch (Exception e) {
                    // A failure outside the row handling, such as an INSERT that cannot be built
                    // or prepared or a failing source query, ends this sheet; the rollback
                    // discards its uncommitted rows, and a rollback error is only printed.
                    setAddLog(e.getMessage());                          
                    try {                             
                        targetConn.rollback();
                    } catch (SQLException se) {
                        se.printStackTrace();
                    }                        
                }
                // Store this sheet's failures under the sheet name; the map is created on first
                // use, so it stays null when nothing failed.
                if (failedSqlList != null && failedSqlList.size() > 0) {
                    if (failedSqlListMap == null) {
                        failedSqlListMap = 
                            new LinkedHashMap<String, List<FailedSqlModel>>();
                    }
                    failedSqlListMap.put(key, failedSqlList);
                }
                // isBreak is set by a row or batch failure when isIgnoreError is false; it stops
                // the remaining sheets as well.
                if (isBreak) {
                    // このループから抜ける
                    break;
                }                    
            }
        } catch (Exception e) { 
            // データベース接続に失敗したら
            logMsg = NLS_Constants.MESSAGE_NOT_DB_Connection;
            // Exceptions outside the per-sheet handling, such as failing to look up, check out or
            // configure a connection, are reported with the connection-failure message followed by
            // the exception text.
            setAddLog(logMsg); 
            setAddLog("");
            setAddLog(e.getMessage());                
        } finally {
            // 後処理
            if (odbcRs != null) {
                try {
                    odbcRs.close();
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
            if (odbcPstmt != null) {
                try {
                    odbcPstmt.close();
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
            if (targetPstmt != null) {
                try {
                    targetPstmt.close();
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
            // Auto-commit is switched back on only when this method turned it off, so the pooled
            // connection keeps the setting it was checked out with.
            if (isOffAutoCommit) {
                try {
                    // データベース設定が自動コミットオンの場合は処理後元に戻す
                    targetConn.setAutoCommit(true);
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
            // connInfo stays null only when the lookup itself threw; otherwise the connection
            // taken by checkOut is returned here on every path.
            if (connInfo != null) {
                // データベース接続をチェックイン
                connInfo.checkIn(targetConn);                
            }
            // 最終処理時間出力
            logMsg = NLS_Constants.MESSAGE_Total_ElapsedTime + " : "
                    + getElapsedTime(totalElapsedTime);
            setAddLog(logMsg);
            // The hint to look at the failed SQL list is shown once at the end when any row, batch
            // or final batch failed.
            if (isErrorExist) {                   
                setAddLog("");
                logMsg = NLS_Constants.MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL;
                setAddLog(logMsg);
            }
        }
    }
    
    /**
     * 件数取得
     * @param tableLoadList 取り込み先情報
     * @return 件数
     */
    private int getRowCount(List<TableCheckLoadModel> tableLoadList) {
        // Only the first setting of the list is read: its sheet data count is returned at once,
        // and an empty list returns 0.
        int rowCnt = 0;
        for (int i = 0; i < tableLoadList.size(); i++) {
            TableCheckLoadModel checkModel = tableLoadList.get(i);
            rowCnt = checkModel.getSheetDataCnt();
            break;
        }
        return rowCnt;
    }
    
    /**
     * ログ出力処理.
     * @param logMsg ログ出力文字列
     */
    private void setAddLog(String logMsg) {
        // A null message is dropped. Otherwise the message is posted with asyncExec to the display
        // thread, where the target's log widget can be used, and the worker thread does not wait
        // for it.
        if (logMsg != null) {
            pluginInstance.getPluginWindow().getWorkbench().getDisplay()
                .asyncExec(new Runnable() {
                    public void run() {
                        iUploadFileTarget.setLogMsg(logMsg);
                    }
                });
        } 
    }
    
    /**
     * INSERT文作成.
     * @param tableCheckLoadList 取り込み先情報
     * @return sql SQL文
     */
    private String getQueryGenerator(List<TableCheckLoadModel> 
        tableCheckLoadList) {
        // Produces e.g. INSERT INTO S.T(A,B) VALUES ( ?, TO_DATE(?, 'YYYYMMDD')) from the settings
        // of one sheet; the schema is trimmed, the table name is used as given.
        String insertSql = "INSERT INTO " + schema.trim() + "." + tableName;
        String tmpColList = "";
        String tmpParamList = "";
        for (int i = 0; i < tableCheckLoadList.size(); i++) {
            int subStrStart = -1;
            int subStrEnd = -1;
            TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
            String loadColumn = checkModel.getLoadColumn();
            // A setting with an empty load column gets neither a column name nor a value
            // expression.
            if (!loadColumn.equals("")) {
                String dataType = checkModel.getDataType();
                String dateTimeformat = checkModel.getDateFormat();
                if (dateTimeformat != null) {
                    // The date format is placed inside a quoted literal, so embedded single quotes
                    // are doubled first.
                    dateTimeformat = escapeLiteral(dateTimeformat);
                }
                String largeData = checkModel.getLarge();
                int dataLength = checkModel.getLength();
                // Substring bounds are read only when the large-data option is the substring
                // choice; they are used below only if the length is also positive.
                if (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) {
                    subStrStart = checkModel.getLargeStart();
                    subStrEnd = checkModel.getLargeEnd();
                }
                tmpColList = tmpColList + checkModel.getColumnNM()
                        + ",";
                // A DATE column with a format uses TO_DATE for every kindOfDb; a DATE without a
                // format falls through to the plain placeholder in the last branch.
                if (dataType.equals("DATE") && dateTimeformat != null) { 
                    if (largeData.equals(
                            NLS_Constants.COMBO_SUBSTRING) &&
                            dataLength > 0) {
                        tmpParamList = 
                            tmpParamList + " TO_DATE(SUBSTRB(?, " +
                                    subStrStart + ", " +
                                    subStrEnd + "), " + 
                                    "'" + dateTimeformat + "'),";                                                               
                    } else {
                        tmpParamList = 
                            tmpParamList + " TO_DATE(?, " + 
                            "'" + dateTimeformat + "'),";
                    }
                } else if (dataType.contains("TIMESTAMP") 
                        && dateTimeformat != null) {
                    // For TIMESTAMP columns with a format, kindOfDb 3 uses TO_TIMESTAMP and
                    // kindOfDb 1 uses TIMESTAMP_FORMAT; other kindOfDb values add no expression in
                    // this branch.
                    if (kindOfDb == 3) {
                        if (largeData.equals(
                                NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                            tmpParamList = tmpParamList + 
                                " TO_TIMESTAMP(" +
                                    "SUBSTRB(?, " + 
                                    subStrStart + ", " +
                                    subStrEnd + "), " + 
                                    "'" + dateTimeformat + "'),";
                        } else {
                            tmpParamList = tmpParamList + 
                                " TO_TIMESTAMP(?, " + 
                                "'" + dateTimeformat + "'),";
                        }
                    } else if (kindOfDb == 1) {
                        if (largeData.equals(
                                NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                            tmpParamList = 
                                tmpParamList +
                                " TIMESTAMP_FORMAT(" +
                                    "SUBSTRB(?, " + subStrStart + ", " +
                                    subStrEnd + "), " + 
                                    "'" + dateTimeformat + "'),";
                        } else {
                            tmpParamList = 
                                tmpParamList + 
                                " TIMESTAMP_FORMAT(?, " + 
                                "'" + dateTimeformat + "'),";
                        }
                    }                                              
                } else if (dataType.contains("INTEGER")) {
                    // INTEGER values are wrapped in TRUNC; for kindOfDb 1 the value is first cast
                    // to VARCHAR of three times the column length, e.g. length 10 gives
                    // VARCHAR(30).
                    if (kindOfDb == 3) {
                        if (largeData.equals(
                                NLS_Constants.COMBO_SUBSTRING) &&
                                dataLength > 0) {
                            tmpParamList = tmpParamList + 
                                " TRUNC(SUBSTRB(?, " + subStrStart + ", " +
                                    subStrEnd + ")),";
                        } else {
                            tmpParamList = 
                                tmpParamList + " TRUNC(?),";
                        }
                    } else if (kindOfDb == 1) {
                        if (largeData.equals(
                                NLS_Constants.COMBO_SUBSTRING) &&
                                dataLength > 0) {
                            tmpParamList = tmpParamList + 
                                " TRUNC(CAST(SUBSTRB(?, " + subStrStart + ", " +
                                    subStrEnd + ") AS " + 
                                    " VARCHAR(" + (dataLength * 3) + "))),";
                        } else {
                            tmpParamList = 
                                tmpParamList + " TRUNC(CAST(? AS " + 
                                    " VARCHAR(" + (dataLength * 3) + "))),";
                        } 
                    }                         
                } else {
                    // Every other type gets the bare placeholder, or SUBSTRB with the configured
                    // bounds, e.g. start 1 and end 8 give SUBSTRB(?, 1, 8).
                    if (largeData.equals(
                            NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                        tmpParamList = tmpParamList + " SUBSTRB(?, " +
                                subStrStart + ", " +
                                subStrEnd + "),";
                    } else {
                        tmpParamList = 
                            tmpParamList + " ?,";
                    }
                }
            }
        }
        // Both lists end with a comma that substring removes. If no setting has a load column both
        // lists are empty, substring(0, -1) throws StringIndexOutOfBoundsException and the
        // per-sheet catch handles it.
        insertSql = insertSql + "(" +
            tmpColList.substring(0, tmpColList.length() - 1)
            + ") VALUES (" + 
        tmpParamList.substring(0, tmpParamList.length() - 1) + ")";
        return insertSql;
    }
    
    /**
     * SQL文字列リテラル内の単一引用符をエスケープする
     * @param value 文字列
     * @return エスケープ後の文字列
     */
    private String escapeLiteral(String value) {
        // Doubling makes the value usable inside a single-quoted SQL literal, e.g. O'K becomes
        // O''K.
        return value.replace("'", "''");
    }
    
    /**
     * 経過時間取得
     * 
     * @param startTime
     *          開始時間
     * @return 経過時間文字列（秒）
     */
    private String getElapsedTime(long startTime) {
        // Milliseconds since startTime divided by 1000 as a float, e.g. 1500 ms gives "1.5".
        String elapsedTime = null;
        long endTime = System.currentTimeMillis();
        elapsedTime = "" + (((float) (endTime - startTime)) / 1000);
        return elapsedTime;
    } 
    
    /**
     * null値変換
     * 
     * @param checkList
     *          取り込み先情報
     * @param colIndex
     *          カラムindex
     * @return 変換後値
     */
    private String getNullProcessingValue(
            List<TableCheckLoadModel> checkList, int colIndex) {
        // colIndex is the position of the setting in the list, not a source column index.
        TableCheckLoadModel checkModel = checkList.get(colIndex);
        return checkModel.getNullString();
    }
    
    /**
     * データ型取得（数字）
     * @param dataTypeName データ型名
     * @return データ型
     */
    private int getColumnDataType(String dataTypeName) {
        // The lookup depends on kindOfDb as read from the connection; names it does not know map
        // to Types.OTHER.
        Integer jdbcType = JdbcSqlTypeInfo.getDataType(
                kindOfDb, dataTypeName);                       
        if (jdbcType != null) {
            return jdbcType;
        }
        return Types.OTHER;        
    }
    
    /**
     * 文字列の英字を取得
     * @param str
     * @return 英字のみの文字列
     */
    private String getOnlyAlpha(String str) {
        char[] rtn = null;
        int len = str.length();
        rtn = new char[len];
        char chr;
        int j = 0;
        for (int i = 0; i < len; i++) {
            chr = str.charAt(i);
            if ((chr >= 'a' && chr <= 'z') 
                    || (chr >= 'A' && chr <= 'Z')) {
                rtn[j++] = chr;
            } 
        }
        return String.valueOf(rtn);
    }   
    
    /**
     * SQL実行
     * @param pstmt PreparedStatement
     * @throws SQLException
     */
    private void sqlExecute(PreparedStatement pstmt) throws SQLException {
        // A value other than the two constants neither queues nor executes the row.
        switch (sqlExecuteType) {
            case EXECUTE_TYPE_ADDBATCH:
                // バッチ実行
                pstmt.addBatch();
                break;
            case EXECUTE_TYPE_EXECUTE:
                // SQL実行
                pstmt.executeUpdate();
                break;
            default:
                break;
        }
    }    

    /**
     * カンマ区切り数字文字列取得
     * @param number
     * @return カンマ区切り数字文字列
     */
    private String getNumberFormat(int number) {
        String value = null;
        // Uses the grouping separator of the default locale, e.g. 1234567 gives 1,234,567 where
        // that separator is a comma.
        value = String.format("%,d", number);
        return value;
    }
    
    /**
     * 失敗したSQL情報の保存
     * @param key カレントのシート名
     * @param start 登録開始行
     * @param end 登録終了行
     * @param sql 登録SQL
     * @param colIndexCheckList 取り込み設定のリスト
     * @param paramList 登録データのリスト
     * @param checkList データ型情報のリスト
     */
    private void storeFailedSql(String key, int start, int end, String sql, int[] colIndexCheckList, 
            String[] paramList, List<TableCheckLoadModel> checkList) {
        // Batch failures call this with sql, indexes, values and settings all null, so only the
        // sheet and row range are stored; row failures also get a statement with the row's values
        // inlined.
        if (failedSqlList == null) {
            failedSqlList = new ArrayList<FailedSqlModel>();
        }
        StringBuffer sb = null;
        // Walks the placeholders of the INSERT: text up to each '?' is copied, and the '?' is
        // replaced by the value of the setting that bound it, so VALUES ( ?, ?) with 5 and O'K may
        // become VALUES ( 5, 'O''K').
        if (sql != null && colIndexCheckList != null && paramList != null) {
            // SQLの追加情報の作成
            sb = new StringBuffer();
            int startIndex = 0;
            int endIndex = 0;
            int cnt = 0;
            boolean isEnd = false;
            while (!isEnd) {
                // When no '?' remains, the rest of the SQL after the last placeholder is appended
                // and the walk ends.
                endIndex = sql.indexOf("?", startIndex);
                if (endIndex == -1) {
                    isEnd = true;
                    endIndex = sql.length();
                } 
                if (isEnd) {
                    sb.append(sql.substring(startIndex, endIndex));
                    break;
                }
                // cnt indexes colIndexCheckList and the settings together; a setting with -1 is
                // passed over without moving startIndex, because it was never bound.
                int tmpIndex = colIndexCheckList[cnt];
                String tmpData = null;
                if (tmpIndex != -1) {
                    sb.append(sql.substring(startIndex, endIndex));
                    tmpData = paramList[tmpIndex];
                    // 置換処理
                    if ((checkMode == 0 &&
                                (tmpData == null || tmpData.equals(""))) ||
                            (checkMode == 1 &&
                                    (tmpData == null || tmpData.equals("")))) {
                        // 設定してあるNULL文字列に置換
                        tmpData = getNullProcessingValue(
                            checkList, cnt);
                    }
                } else {
                    cnt++;
                    continue;
                }
                if (!isEnd) {                                       
                    // The (null) marker, bound as SQL NULL, is shown as the keyword null.
                    if (tmpData.equals("(null)")) {
                        sb.append("null");
                    } else {
                        // 取り込み先のデータ型を取得
                        TableCheckLoadModel  model = checkList.get(cnt);
                        String dataTypeName = model.getDataType();
                        int dataType = Types.OTHER;
                        // Here the raw type name is looked up without stripping non-letters, and a
                        // missing name keeps Types.OTHER.
                        if (dataTypeName != null) {
                            dataType = getColumnDataType(dataTypeName);
                        }
                        // Numeric JDBC types are appended unquoted; all other types become a
                        // quoted literal with single quotes doubled.
                        switch (dataType) {
                            // 数値型の場合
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
                                sb.append("'" + escapeLiteral(tmpData) + "'");
                                break;
                        }
                    }
                }
                // Continue just after the consumed '?' with the next setting.
                startIndex = endIndex + 1;
                cnt++;
            }        
        }
        // One entry per failure, holding the sheet key, the 1-based row range and, for row
        // failures, the rebuilt statement.
        FailedSqlModel model = new FailedSqlModel(start, end, sb == null ? null : sb.toString());
        model.setKey(key);
        model.setStartLineIndex(start);
        model.setEndLineIndex(end);
        // 失敗したSQLの設定
        if (sb != null) {
            model.setFailedSql(sb.toString());
        }
        failedSqlList.add(model);
    }    
    
    /**
     * プログレスダイアログをオープンする.
     */
    private void progressDialogOpen() {
        // syncExec runs on the UI thread and waits, so the dialog exists before startUpload sends
        // updates; the 0 to 100 range matches the percentage computed in progressDialogUpdate.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                dialog = new ProgressDialog(
                        PluginInstance.getInstance().getPluginWindow().getShell(),
                        SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);
                dialog.setProgressMinimum(0);
                dialog.setProgressMaximum(100);
                dialog.setTitle(NLS_Constants.LABEL_IMPORT);
                // The cancel button calls cancel() on the UI thread, which flags the loops and
                // cancels the running statements.
                dialog.setCancelListener(new SelectionListener() {
                    public void widgetSelected(SelectionEvent e) {
                        // 実行中のPreparedStatementに対して、キャンセルを呼び出す
                        cancel();
                    }
                    public void widgetDefaultSelected(SelectionEvent e) {
                        // no-op
                    }
                });
                dialog.open();
                dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
            }
        });
    }

    /**
     * プログレスダイアログを更新する.
     */
    private void progressDialogUpdate(String key, int total, int current) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                int totalCnt = total;
                int currentCnt = current;
                // Integer percentage of rows done, e.g. row 50 of 200 gives 25; a total of 0 gives
                // 0 and avoids dividing by zero.
                int progressValue = totalCnt == 0 ? 0 : currentCnt * 100 / totalCnt;
                dialog.setMessageString(key + " - "
                        + NLS_Constants.LABEL_IMPORT + " : "
                        + progressValue + "%");
                dialog.setProgressSelection(progressValue);
            }
        });
    }

    /**
     * プログレスダイアログを閉じる.
     */
    private void progressDialogClose() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // Called from run's finally block after the last update has been shown.
                dialog.close();
            }
        });
    }
    
    /**
     * IsIgnoreErrorを取得する.
     * @return IsIgnoreError
     */
    public boolean isIgnoreError() {
        return isIgnoreError;
    }

    /**
     * IsIgnoreErrorを設定する.
     * @param isIgnoreError IsIgnoreError
     */
    public void setIgnoreError(boolean isIgnoreError) {
        // When true, failing rows or batches are logged and stored and the import continues; when
        // false the first failure ends the whole import.
        this.isIgnoreError = isIgnoreError;
    }

    /**
     * IsBreakを取得する.
     * @return IsBreak
     */
    public boolean isBreak() {
        // startUpload sets this on a stopping failure, and run() does not clear it, so callers can
        // read it afterwards to learn that the import ended early.
        return isBreak;
    }

    /**
     * IsBreakを設定する.
     * @param isBreak IsBreak
     */
    public void setBreak(boolean isBreak) {
        this.isBreak = isBreak;
    }

    /**
     * KindOfDbを取得する.
     * @return KindOfDb
     */
    public int getKindOfDb() {
        return kindOfDb;
    }

    /**
     * KindOfDbを設定する.
     * @param kindOfDb KindOfDb
     */
    public void setKindOfDb(int kindOfDb) {
        // startUpload overwrites this with the value from the connection info, so a value set here
        // lasts only until the import starts.
        this.kindOfDb = kindOfDb;
    }

    /**
     * SqlExecuteTypeを取得する.
     * @return SqlExecuteType
     */
    public int getSqlExecuteType() {
        return sqlExecuteType;
    }

    /**
     * SqlExecuteTypeを設定する.
     * @param sqlExecuteType SqlExecuteType
     */
    public void setSqlExecuteType(int sqlExecuteType) {
        // Expected to be EXECUTE_TYPE_ADDBATCH or EXECUTE_TYPE_EXECUTE; any other value makes
        // sqlExecute do nothing for each row.
        this.sqlExecuteType = sqlExecuteType;
    }

    /**
     * CheckModeを取得する.
     * @return CheckMode
     */
    public int getCheckMode() {
        return checkMode;
    }

    /**
     * CheckModeを設定する.
     * @param checkMode CheckMode
     */
    public void setCheckMode(int checkMode) {
        // Modes 0 and 1 both replace empty cells with the configured null string; the mode is also
        // passed to getOdbcConnInfo when the source is opened.
        this.checkMode = checkMode;
    }

    /**
     * CommitCntを取得する.
     * @return CommitCnt
     */
    public int getCommitCnt() {
        return commitCnt;
    }

    /**
     * CommitCntを設定する.
     * @param commitCnt CommitCnt
     */
    public void setCommitCnt(int commitCnt) {
        // Rows per commit; 0 means a single commit after each sheet's last row.
        this.commitCnt = commitCnt;
    }

    /**
     * Schemaを取得する.
     * @return Schema
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Schemaを設定する.
     * @param schema Schema
     */
    public void setSchema(String schema) {
        // Trimmed when the INSERT is built, unlike the table name.
        this.schema = schema;
    }

    /**
     * TableNameを取得する.
     * @return TableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * TableNameを設定する.
     * @param tableName TableName
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * UploadFilePathを取得する.
     * @return UploadFilePath
     */
    public String getUploadFilePath() {
        return uploadFilePath;
    }

    /**
     * UploadFilePathを設定する.
     * @param uploadFilePath UploadFilePath
     */
    public void setUploadFilePath(String uploadFilePath) {
        // Passed to getOdbcConnInfo to open the source connection for the file.
        this.uploadFilePath = uploadFilePath;
    }

    /**
     * ConnectionKeyを取得する.
     * @return ConnectionKey
     */
    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * ConnectionKeyを設定する.
     * @param connectionKey ConnectionKey
     */
    public void setConnectionKey(String connectionKey) {
        // Key passed to pluginInstance.getConnectionInfo to find the target connection.
        this.connectionKey = connectionKey;
    }


    /**
     * Dialogを取得する.
     * @return Dialog
     */
    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * Dialogを設定する.
     * @param dialog Dialog
     */
    public void setDialog(ProgressDialog dialog) {
        // progressDialogOpen replaces this with a new dialog each time run() starts.
        this.dialog = dialog;
    }
    /**
     * iUploadFileTargetを取得する.
     * @return iUploadFileTarget
     */
    public IUploadFileTarget getiUploadFileTarget() {
        return iUploadFileTarget;
    }

    /**
     * iUploadFileTargetを設定する.
     * @param iUploadFileTarget iUploadFileTarget
     */
    public void setiUploadFileTarget(IUploadFileTarget iUploadFileTarget) {
        // Receives every log line and, at the end of run(), the failure map; it must be set before
        // run() because the finally block uses it.
        this.iUploadFileTarget = iUploadFileTarget;
    }

    /**
     * OdbcModelを取得する.
     * @return OdbcModel
     */
    public LinkedHashMap<String, List> getOdbcModel() {
        return odbcModel;
    }

    /**
     * OdbcModelを設定する.
     * @param odbcModel OdbcModel
     */
    public void setOdbcModel(LinkedHashMap<String, List> odbcModel) {
        // Keys are sheet names used in the source SELECT, values are lists of TableCheckLoadModel
        // settings; iteration order decides the sheet order.
        this.odbcModel = odbcModel;
    }

    /**
     * PluginInstanceを取得する.
     * @return PluginInstance
     */
    public PluginInstance getPluginInstance() {
        return pluginInstance;
    }

    /**
     * PluginInstanceを設定する.
     * @param pluginInstance PluginInstance
     */
    public void setPluginInstance(PluginInstance pluginInstance) {
        // Supplies the connection info and the plugin window used for logging; progressDialogOpen
        // uses PluginInstance.getInstance() directly instead of this field.
        this.pluginInstance = pluginInstance;
    }    
    
}
