/*
 * Inserts the rows of an upload file that fall in given line ranges into a target table, and
 * records each row whose insert fails as INSERT text with its values filled in. run() is meant for
 * a worker thread. It opens a modal progress dialog through the SWT display and works through the
 * keys of failedBatchListMap in order. In its finally block it hands the collected failures to the
 * callback target and closes the dialog. For each key it reads the whole matching source table
 * over the ODBC connection, builds one parameterized INSERT from the column settings, and binds
 * and executes only rows whose 1-based number lies in a range. The target connection's work for
 * that key is then committed or rolled back, depending on the commit flag. The dialog's cancel
 * button sets a volatile flag and cancels whichever statements are running.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action.IUploadFileTarget;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

/**
 * State is kept in fields shared across calls. failedSqlList is rebuilt for each key and filed
 * into failedSqlListMap. odbcPstmt and targetPstmt hold the statements in use so that cancel(),
 * called on the UI thread, can reach them. isCanceled is the only volatile field.
 */
public class FailedSqlCheckAction implements Runnable, ICancelable {

    /*** Commit */
    private boolean isCommit = false;

    /*** DB Type of Target */
    private int kindOfDb = 1;

    /*** 0, 1 */
    private int checkMode = 0;

    /*** Check Table Schema*/
    private String schema = null;

    /*** Check Table Name*/
    private String tableName = null;

    /*** Upload File Path */
    private String uploadFilePath = null;

    /*** Selected Connection Key*/
    private String connectionKey = null;

    /*** Progress Dialog*/
    private ProgressDialog dialog = null;

    /*** Callback Interface */
    private IUploadFileTarget target = null;

    /*** Upload File Data*/
    private LinkedHashMap<String, List> odbcModel = null;

    /*** Plugin Instance */
    private PluginInstance pluginInstance = PluginInstance.getInstance();

    /*** Failed Sql List*/
    private List<FailedSqlModel> failedSqlList = null;

    /*** Failed Sql List*/
    private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;

    /*** Failed Batch List*/
    private LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap = null;

    /*** Prepared Statement*/
    private PreparedStatement odbcPstmt = null;

    /*** Prepared Statement*/
    private PreparedStatement targetPstmt = null;

    /*** Set by cancel() to stop the remaining keys and rows */
    private volatile boolean isCanceled = false;

    /**
     * schema, tableName, connectionKey, uploadFilePath, odbcModel, failedBatchListMap and target
     * must be set before this call, because startSqlCheck and the finally block use them without
     * null checks. The callback receives failedSqlListMap, which stays null unless some key
     * produced failures or the map was preset through its setter.
     */
    @Override
    public void run() {
        // Cleared first so that an instance canceled in an earlier run can be run again.
        isCanceled = false;
        try {
            progressDialogOpen();
            startSqlCheck();
        } finally {
            // get Failed List start
            target.setSqlCheckList(failedSqlListMap);
            // get Failed List end
            progressDialogClose();
        }
    }

    /**
     * Runs on the UI thread from the dialog's cancel button while the worker may be blocked in
     * executeQuery or executeUpdate. JDBC Statement.cancel asks the driver to abort that call, and
     * the flag stops the key, row and range loops. Calling cancel on an already closed statement
     * throws SQLException, which is only printed here.
     */
    public void cancel() {
        isCanceled = true;
        try {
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
     * Sql Check
     */
    private void startSqlCheck() {
        // Keys are taken in the map's insertion order, and a cancel stops the loop before the next
        // key. failedSqlList is reset for each key so that failures are grouped by key.
        Iterator<String> iter = failedBatchListMap.keySet().iterator();
        while (iter.hasNext() && !isCanceled) {
            failedSqlList = null;
            String key = iter.next();

            // target insert sql
            String targetSql = null;
            // Upload File Sql
            String odbcSql = null;
            // upload file resultset
            ResultSet odbcRs = null;
            // connection information
            ConnectionInfo connInfo = null;
            // target connection
            Connection targetConn = null;
            // auto commit
            boolean isOffAutoCommit = false;

            try {
                // The target connection is borrowed with checkOut and returned with checkIn in the
                // finally block. Auto-commit is switched off only if it was on, and
                // isOffAutoCommit lets the finally block restore it, so the connection goes back
                // in its original mode.
                connInfo = pluginInstance.getConnectionInfo(connectionKey);
                targetConn = connInfo.getCatalogConnection();
                connInfo.checkOut(targetConn);
                if (targetConn.getAutoCommit()) {
                    targetConn.setAutoCommit(false);
                    isOffAutoCommit = true;
                }
                // The connection's DB kind replaces any value passed to setKindOfDb, and
                // getQueryGenerator and getColumnDataType read it later. Only kinds 1 and 3 get
                // special SQL expressions.
                kindOfDb = connInfo.getKindOfDB();
                // get odbc connection detail object
                ODBCConnectionDetail connDetail = connInfo.getOdbcConnInfo(uploadFilePath, checkMode);
                Connection odbcConn = connDetail.getConnection();

                // Scans odbcModel for the entry whose key equals the current batch key. A batch
                // key with no match inserts nothing, but it still goes through commit or rollback
                // and cleanup.
                Iterator<String> subIter = odbcModel.keySet().iterator();
                while (subIter.hasNext()) {
                    String subKey = subIter.next();
                    if (key.equals(subKey)) {
                        List<FailedSqlModel> failedBatchList = failedBatchListMap.get(key);
                        int totalRowCnt = 0;
                        for (int i = 0; i < failedBatchList.size(); i++) {
                            FailedSqlModel model = failedBatchList.get(i);
                            // Ranges are inclusive, so the total is the sum of end - start + 1.
                            // For example, ranges 3-5 and 10-10 give 4 rows, which is the 100%
                            // mark of the progress bar.
                            totalRowCnt += (model.getEndLineIndex() - model.getStartLineIndex()) + 1;
                        }

                        // sql execution
                        try {

                            // check list(target table setting)
                            List<TableCheckLoadModel> tableCheckLoadList = odbcModel.get(subKey);
                            // select source table
                            odbcSql = new StringBuilder("SELECT * FROM [").append(subKey).append("]").toString();
                            // The whole source table is read, with the key in square brackets as
                            // the table name. Rows outside the ranges are read and then skipped.
                            odbcPstmt = odbcConn.prepareStatement(odbcSql);
                            odbcRs = odbcPstmt.executeQuery();
                            int odbcColCnt = odbcRs.getMetaData().getColumnCount();

                            // source column index for each target column, -1 if not loaded
                            int[] colIndexCheckList = new int[tableCheckLoadList.size()];
                            // Holds one slot per target column, in tableCheckLoadList order. Each
                            // slot is the 0-based source column to load, or -1 when
                            // getLoadColIndex throws. The same array drives both parameter binding
                            // and storeFailedSql.
                            int paramIndex = 0;
                            for (int i = 0; i < tableCheckLoadList.size(); i++) {
                                TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
                                int tmpIndex = -1;
                                try {
                                    tmpIndex = checkModel.getLoadColIndex();
                                } catch (Exception e) {
                                    tmpIndex = -1;
                                }
                                colIndexCheckList[paramIndex] = tmpIndex;
                                paramIndex++;
                            }

                            // sql query generate
                            targetSql = this.getQueryGenerator(tableCheckLoadList);
                            targetPstmt = targetConn.prepareStatement(targetSql);

                            // rowCnt is the 1-based row number in the source result set and is
                            // compared with the inclusive ranges. progressCnt counts the rows
                            // attempted across all ranges of this key.
                            int progressCnt = 1;
                            int start = 0;
                            int end = 0;
                            int rowCnt = 1;
                            while (!isCanceled && odbcRs.next()) {
                                // A row that lies inside several overlapping ranges is bound and
                                // executed once for each range that matches.
                                for (int i = 0; i < failedBatchList.size(); i++) {
                                    FailedSqlModel model = failedBatchList.get(i);
                                    start = model.getStartLineIndex();
                                    end = model.getEndLineIndex();
                                    if (rowCnt >= start && rowCnt <= end) {
                                        // JDBC parameter positions start at 1.
                                        paramIndex = 1;
                                        String tmpData = null;
                                        String[] paramList = null;
                                        try {
                                            // Every source column is read as a string, so type
                                            // conversion is left to the SQL expressions built by
                                            // getQueryGenerator and to the driver.
                                            paramList = new String[odbcColCnt];
                                            for (int j = 0; j < odbcColCnt; j++) {
                                                tmpData = odbcRs.getString(j + 1);
                                                paramList[j] = tmpData;
                                            }

                                            // Parameters are bound in target-column order. A -1
                                            // slot is skipped without advancing paramIndex, so the
                                            // placeholders line up with the columns that have a
                                            // source index.
                                            for (int j = 0; j < colIndexCheckList.length; j++) {
                                                int tmpIndex = colIndexCheckList[j];
                                                tmpData = null;
                                                if (tmpIndex == -1) {
                                                    continue;
                                                } else {
                                                    tmpData = paramList[tmpIndex];
                                                    // Mode 0 treats null or an empty string as missing,
                                                    // and mode 1 treats null as missing. A missing value
                                                    // takes the column's configured null string.
                                                    if (checkMode == 0 && (tmpData == null || tmpData.equals(""))) {
                                                        tmpData = getNullProcessingValue(tableCheckLoadList, j);
                                                    } else if (checkMode == 1 && tmpData == null) {
                                                        tmpData = getNullProcessingValue(tableCheckLoadList, j);
                                                    }
                                                }

                                                // The literal (null) binds SQL NULL, whether it came
                                                // from the file or from the null string. The SQL
                                                // type comes from the column's data type name, so
                                                // for example 'DECIMAL(10,2)' is reduced to
                                                // 'DECIMAL' before lookup. If the null string is
                                                // itself null, equals throws here and the catch
                                                // records the row as failed.
                                                if (tmpData.equals("(null)")) {
                                                    TableCheckLoadModel checkModel = tableCheckLoadList.get(j);
                                                    String dataTypeName = checkModel.getDataType();
                                                    int sqlType = getColumnDataType(this.getOnlyAlpha(dataTypeName).trim());
                                                    targetPstmt.setNull(paramIndex, sqlType);
                                                } else {
                                                    targetPstmt.setString(paramIndex, tmpData);
                                                }
                                                paramIndex++;
                                            }
                                            // Each row is a separate executeUpdate inside the open
                                            // transaction. Nothing is committed until every row of
                                            // the key has been tried.
                                            targetPstmt.executeUpdate();
                                        } catch (Exception e) {
                                            // An exception after cancel() is not recorded, because
                                            // cancel aborts the running statement and that failure
                                            // comes from the cancel, not from the row.
                                            if (!isCanceled) {
                                                this.storeFailedSql(subKey, rowCnt, progressCnt, targetSql,
                                                        colIndexCheckList, paramList, tableCheckLoadList);
                                            }
                                        }

                                        // Progress is reported for every attempted row, whether it
                                        // succeeded or not. syncExec blocks this thread until the
                                        // dialog has been updated.
                                        progressDialogUpdate(subKey, totalRowCnt, progressCnt);
                                        // Once progressCnt reaches the total, this break leaves
                                        // only the loop over ranges for the current row. The row
                                        // loop keeps going until the result set ends or a cancel
                                        // arrives.
                                        if (totalRowCnt == progressCnt) {
                                            break;
                                        }
                                        progressCnt++;
                                    }
                                }
                                rowCnt++;
                            }// sql end
                        } catch (Exception e) {
                            // sql execution failed: the rows of this key were not all checked, so
                            // every range is recorded as failed, with the statement that failed
                            e.printStackTrace();
                            // Each range is stored whole, with its own start and end. No values
                            // are filled in, because no row data is passed to storeFailedSql.
                            for (int i = 0; !isCanceled && i < failedBatchList.size(); i++) {
                                FailedSqlModel model = failedBatchList.get(i);
                                this.storeFailedSql(subKey, model.getStartLineIndex(), model.getEndLineIndex(),
                                        targetSql != null ? targetSql : odbcSql, null, null, null);
                            }
                        }// end sql execution
                    }// table check
                }

                // Runs once per key, after all of that key's rows. When isCommit is false every
                // insert of the key is rolled back, so the recorded failures are the only outcome.
                if (isCommit) {
                    targetConn.commit();
                } else {
                    targetConn.rollback();
                }

                // get Failed List start
                if (failedSqlList != null && failedSqlList.size() > 0) {
                    // The map is created for the first key that has failures, and a key without
                    // failures gets no entry. An exception in commit or rollback skips this step
                    // for the key.
                    if (failedSqlListMap == null) {
                        failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
                    }
                    failedSqlListMap.put(key, failedSqlList);
                }
                // get Failed List end

            } catch (Exception e) {
                // open failed
                e.printStackTrace();
            } finally {
                // Cleanup runs for each key whatever happened: the result set and both statements
                // are closed, auto-commit is restored and the connection is checked back in. Each
                // close has its own catch, so one failure does not stop the rest.
                if (odbcRs != null) {
                    try {
                        odbcRs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (odbcPstmt != null) {
                    try {
                        odbcPstmt.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (targetPstmt != null) {
                    try {
                        targetPstmt.close();
                    } catch (SQLException se) {
                        se.printStackTrace();
                    }
                }

                if (isOffAutoCommit) {
                    try {
                        targetConn.setAutoCommit(true);
                    } catch (SQLException se) {
                        se.printStackTrace();
                    }
                }

                if (connInfo != null) {
                    connInfo.checkIn(targetConn);
                }

            }
        }// loop end
    }

    /**
     * Create insert statement for target table
     * @param tableCheckLoadList
     * @return
     */
    private String getQueryGenerator(List<TableCheckLoadModel> tableCheckLoadList) {
        // Builds 'INSERT INTO schema.table(col,...) VALUES (expr,...)' with one expression for
        // each column whose load column is not empty. Each expression holds exactly one '?', which
        // the binding loop and storeFailedSql depend on. The schema is trimmed but the table name
        // is not.
        String insertSql = new StringBuilder("INSERT INTO ").append(schema.trim()).append(".").append(tableName).toString();

        String tmpColList = "";
        String tmpParamList = "";
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
        for (int i = 0; i < tableCheckLoadList.size(); i++) {
            int subStrStart = -1;
            int subStrEnd = -1;
            TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
            String loadColumn = checkModel.getLoadColumn();
            // Columns with no load column are left out of both lists, so the database fills them
            // with their default value.
            if (loadColumn.equals("")) {
                continue;
            }
            String dataType = checkModel.getDataType();
            String dateTimeformat = checkModel.getDateFormat();
            String largeData = checkModel.getLarge();
            int dataLength = checkModel.getLength();

            // Start and end are read only in substring mode and otherwise stay at -1. Every
            // substring branch also requires a positive length.
            if (largeData.equals(NLS_Constants.COMBO_SUBSTRING)) {
                subStrStart = checkModel.getLargeStart();
                subStrEnd = checkModel.getLargeEnd();
            }

            tmpColList = new StringBuilder(tmpColList).append(checkModel.getColumnNM()).append(",").toString();

            // DATE must match the type name exactly and needs a format, while TIMESTAMP and
            // INTEGER match by substring, so for example 'TIMESTAMP(6)' takes the TIMESTAMP
            // branch.
            if (dataType.equals("DATE") && dateTimeformat != null) {
                if (kindOfDb == 3) {
                    if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                        // Example for kind 3 with format 'YYYY-MM-DD' and substring 1 to 10: "
                        // TO_DATE(SUBSTRB(?, 1, 10), 'YYYY-MM-DD'),". Every piece starts with a
                        // space and ends with a comma, and the last comma is cut off after the
                        // loop.
                        tmpParamList = new StringBuilder(tmpParamList).append(" TO_DATE(SUBSTRB(?, ").append(subStrStart)
                                .append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),")
                                .toString();
                    } else {
                        tmpParamList = new StringBuilder(tmpParamList).append(" TO_DATE(?, '").append(dateTimeformat)
                                .append("'),").toString();
                    }
                } else if (kindOfDb == 1) {
                    // On z/OS the substring setting is ignored in this branch, and the value is
                    // parsed whole.
                    if (connInfo.isConnectedToZOS()) {// zos check
                        tmpParamList = new StringBuilder(tmpParamList).append(" DATE(TO_DATE(?, '").append(dateTimeformat)
                                .append("')),").toString();
                    } else {
                        if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                            tmpParamList = new StringBuilder(tmpParamList).append(" DATE(TO_DATE(SUBSTRB(?, ")
                                    .append(subStrStart).append(", ").append(subStrEnd).append("), '")
                                    .append(dateTimeformat).append("')),").toString();
                        } else {
                            tmpParamList = new StringBuilder(tmpParamList).append(" DATE(TO_DATE(?, '")
                                    .append(dateTimeformat).append("')),").toString();
                        }
                    }
                }
            } else if (dataType.contains("TIMESTAMP") && dateTimeformat != null) {
                if (kindOfDb == 3) {
                    if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                        tmpParamList = new StringBuilder(tmpParamList).append(" TO_TIMESTAMP(SUBSTRB(?, ")
                                .append(subStrStart).append(", ").append(subStrEnd).append("), '")
                                .append(dateTimeformat).append("'),").toString();
                    } else {
                        tmpParamList = new StringBuilder(tmpParamList).append(" TO_TIMESTAMP(?, '")
                                .append(dateTimeformat).append("'),").toString();
                    }
                } else if (kindOfDb == 1) {
                    if (connInfo.isConnectedToZOS()) {// zos check
                        tmpParamList = new StringBuilder(tmpParamList).append(" TIMESTAMP_FORMAT(?, '").append(dateTimeformat)
                                .append("'),").toString();
                    } else {
                        if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                            tmpParamList = new StringBuilder(tmpParamList).append(" TIMESTAMP_FORMAT(SUBSTRB(?, ")
                                    .append(subStrStart).append(", ").append(subStrEnd).append("), '")
                                    .append(dateTimeformat).append("'),").toString();
                        } else {
                            tmpParamList = new StringBuilder(tmpParamList).append(" TIMESTAMP_FORMAT(?, '")
                                    .append(dateTimeformat).append("'),").toString();
                        }
                    }
                }
            } else if (dataType.contains("INTEGER")) {
                // For kind 3 the value is passed through TRUNC. For kind 1 off z/OS it is first
                // cast to a VARCHAR of three times the column length, so length 10 gives "
                // TRUNC(CAST(? AS  VARCHAR(30))),".
                if (kindOfDb == 3) {
                    if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                        tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(SUBSTRB(?, ").append(subStrStart)
                                .append(", ").append(subStrEnd).append(")),").toString();
                    } else {
                        tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(?),").toString();
                    }
                } else if (kindOfDb == 1) {
                    if (connInfo.isConnectedToZOS()) {// zos check
                        tmpParamList = new StringBuilder(tmpParamList).append(" ?,").toString();
                    } else {
                        if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                            tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(CAST(SUBSTRB(?, ")
                                    .append(subStrStart).append(", ").append(subStrEnd).append(") AS ")
                                    .append(" VARCHAR(").append(dataLength * 3).append("))),").toString();
                        } else {
                            tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(CAST(? AS ")
                                    .append(" VARCHAR(").append(dataLength * 3).append("))),").toString();
                        }
                    }
                }
            } else {
                // Every other type is bound as it is, or through SUBSTRB in substring mode off
                // z/OS. This branch does not depend on the DB kind.
                if (connInfo.isConnectedToZOS()) {// zos check
                    tmpParamList = new StringBuilder(tmpParamList).append(" ?,").toString();
                } else {
                    if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
                        tmpParamList = new StringBuilder(tmpParamList).append(" SUBSTRB(?, ").append(subStrStart)
                                .append(", ").append(subStrEnd).append("),").toString();
                    } else {
                        tmpParamList = new StringBuilder(tmpParamList).append(" ?,").toString();
                    }
                }
            }
        }
        // Drops the trailing comma from each list. If every column was skipped, both lists are
        // empty and substring(0, -1) throws StringIndexOutOfBoundsException, which startSqlCheck
        // catches before recording every range as failed.
        insertSql = new StringBuilder(insertSql).append("(").append(tmpColList.substring(0, tmpColList.length() - 1))
                .append(") VALUES (").append(tmpParamList.substring(0, tmpParamList.length() - 1)).append(")")
                .toString();
        return insertSql;
    }

    /**
     * Get Null Processing String value
     * @param checkList
     * @param colIndex
     * @return
     */
    private String getNullProcessingValue(List<TableCheckLoadModel> checkList, int colIndex) {
        // colIndex is the target column's position in checkList, not the source column index.
        TableCheckLoadModel checkModel = checkList.get(colIndex);
        return checkModel.getNullString();
    }

    /**
     * Return alphabet characters from source string
     * @param str
     * @return
     */
    private String getOnlyAlpha(String str) {
        // Copies ASCII letters into a char array as long as the input and returns the whole array.
        // Removed characters therefore leave trailing U+0000 padding: 'VARCHAR(10)' becomes
        // 'VARCHAR' followed by four U+0000 characters. The caller's trim() removes that padding,
        // since trim strips characters up to U+0020.
        char[] rtn = null;
        int len = str.length();
        rtn = new char[len];
        int j = 0;
        for (int i = 0; i < len; i++) {
            char chr = str.charAt(i);
            if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z')) {
                rtn[j++] = chr;
            }
        }
        return String.valueOf(rtn);
    }

    /**
     * Get Data Type
     * @param dataTypeName
     * @return
     */
    private int getColumnDataType(String dataTypeName) {
        // DataType info
        Integer jdbcType = JdbcSqlTypeInfo.getDataType(kindOfDb, dataTypeName);
        // JdbcSqlTypeInfo
        if (jdbcType != null) {
            return jdbcType.intValue();
        }
        // A name the lookup does not map for this DB kind falls back to 1111, which is
        // java.sql.Types.OTHER.
        return 1111;
    }

    /**
     * Store sql which at failure if needed
     * @param start
     * @param end
     * @param sql
     */
    private void storeFailedSql(String key, int start, int end, String sql, int[] colIndexCheckList,
            String[] paramList,
            List<TableCheckLoadModel> checkList) {
        // Appends to failedSqlList, which startSqlCheck resets for each key and files under that
        // key. The list is created on the first failure.
        if (failedSqlList == null) {
            failedSqlList = new ArrayList<FailedSqlModel>();
        }
        StringBuffer sb = null;
        String tmpData = null;
        // Without the indexes or the row values, the line range is recorded with the SQL as it is.
        if (sql != null && colIndexCheckList != null && paramList != null) {
            // Rebuilds the statement as literal text. Each '?' is replaced by the value the
            // binding loop would use, in quotes, or by null for (null), and slots of -1 are
            // skipped without using up a '?'. Example: 'VALUES ( ?, TRUNC(?))' with slots {2, -1,
            // 0} and row {'7','x','abc'} gives "VALUES ( 'abc', TRUNC('7'))".
            sb = new StringBuffer();
            int startIndex = 0;
            int endIndex = 0;
            int cnt = 0;
            boolean isEnd = false;
            int tmpIndex = -1;
            while (!isEnd) {
                // The search resumes just past the last '?' that was replaced. After a -1 slot,
                // startIndex is unchanged, so the same '?' is found again for the next slot.
                endIndex = sql.indexOf("?", startIndex);
                // When no '?' is left, the rest of the SQL is copied and the loop ends.
                if (endIndex == -1) {
                    isEnd = true;
                    endIndex = sql.length();
                }
                if (isEnd) {
                    sb.append(sql.substring(startIndex, endIndex));
                    break;
                } else {
                    tmpIndex = colIndexCheckList[cnt];
                    tmpData = null;
                    if (tmpIndex == -1) {
                        cnt++;
                        continue;
                    }
                }

                sb.append(sql.substring(startIndex, endIndex));
                tmpData = paramList[tmpIndex];
                // Unlike the binding loop in mode 1, both modes here treat null and empty alike as missing.
                if (checkMode == 0 && (tmpData == null || tmpData.equals(""))) {
                    tmpData = getNullProcessingValue(checkList, cnt);
                } else if (checkMode == 1 && (tmpData == null || tmpData.equals(""))) {
                    tmpData = getNullProcessingValue(checkList, cnt);
                }

                if (!isEnd) {
                    if (tmpData.equals("(null)")) {
                        sb.append("null");
                    } else {
                        sb.append(new StringBuilder("'").append(tmpData).append("'").toString());
                    }

                    startIndex = endIndex + 1;
                    cnt++;
                }
            }
        }
        // When no text was rebuilt, the SQL is stored as it was given.
        FailedSqlModel model = new FailedSqlModel(start, end, (sb == null ? sql : sb.toString()));
        model.setKey(key);
        model.setStartLineIndex(start);
        model.setEndLineIndex(end);
        if (sb != null) {
            model.setFailedSql(sb.toString());
        }
        failedSqlList.add(model);
    }

    /**
     * Progress Dialog open
     */
    private void progressDialogOpen() {
        // syncExec runs the block on the SWT UI thread and waits for it, so the dialog exists
        // before any row is processed. Its cancel button calls cancel() on the UI thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                dialog = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(),
                        SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);
                dialog.setProgressMinimum(0);
                dialog.setProgressMaximum(100);
                dialog.setTitle(NLS_Constants.LABEL_IMPORT);
                dialog.setCancelListener(new SelectionListener() {
                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        cancel();
                    }
                });
                dialog.open();
                dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
            }
        });
    }

    /**
     * Progress Dialog update
     * @param total
     * @param current
     */
    private void progressDialogUpdate(final String key, final int total, final int current) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                int totalCnt = total;
                int currentCnt = current;
                // Gives the whole-number percent of rows attempted and returns 0 for a zero total.
                // For example, 3 of 4 gives 300 / 4 = 75.
                int progressValue = (totalCnt == 0 ? 0 : (currentCnt * 100) / totalCnt);
                dialog.setMessageString(new StringBuilder(String.valueOf(key)).append(" - ")
                        .append(NLS_Constants.LABEL_IMPORT).append(" : ").append(progressValue).append("%").toString());
                dialog.setProgressSelection(progressValue);
            }
        });
    }

    /**
     * Progress Dialog close
     */
    private void progressDialogClose() {
        // Called from run()'s finally block, so the dialog also closes after an exception or a
        // cancel.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                dialog.close();
            }
        });
    }

    /**
     * True commits each key's inserts at the end of that key, and false rolls them back.
     */
    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public int getKindOfDb() {
        return kindOfDb;
    }

    /**
     * The check uses the DB kind read from the connection, not a value set here.
     */
    public void setKindOfDb(int kindOfDb) {
        this.kindOfDb = kindOfDb;
    }

    public int getCheckMode() {
        return checkMode;
    }

    /**
     * Also passed to getOdbcConnInfo with the upload file path for each key.
     */
    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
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

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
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

    public IUploadFileTarget getTarget() {
        return target;
    }

    public void setTarget(IUploadFileTarget target) {
        this.target = target;
    }

    public LinkedHashMap<String, List> getOdbcModel() {
        return odbcModel;
    }

    /**
     * Keys are source table names matched against failedBatchListMap. Values are raw lists of
     * TableCheckLoadModel in target-column order.
     */
    public void setOdbcModel(LinkedHashMap<String, List> odbcModel) {
        this.odbcModel = odbcModel;
    }

    public PluginInstance getPluginInstance() {
        return pluginInstance;
    }

    public void setPluginInstance(PluginInstance pluginInstance) {
        this.pluginInstance = pluginInstance;
    }

    public List<FailedSqlModel> getFailedSqlList() {
        return failedSqlList;
    }

    public void setFailedSqlList(List<FailedSqlModel> failedSqlList) {
        this.failedSqlList = failedSqlList;
    }

    /**
     * Stays null until a key records a failure, unless preset through the setter. run() passes
     * this same map to the target.
     */
    public LinkedHashMap<String, List<FailedSqlModel>> getFailedSqlListMap() {
        return failedSqlListMap;
    }

    public void setFailedSqlListMap(LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap) {
        this.failedSqlListMap = failedSqlListMap;
    }

    public LinkedHashMap<String, List<FailedSqlModel>> getFailedBatchListMap() {
        return failedBatchListMap;
    }

    /**
     * Each key's list holds 1-based inclusive row ranges of the source table, and only
     * startLineIndex and endLineIndex are read from it.
     */
    public void setFailedBatchListMap(LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap) {
        this.failedBatchListMap = failedBatchListMap;
    }

    public PreparedStatement getOdbcPstmt() {
        return odbcPstmt;
    }

    public void setOdbcPstmt(PreparedStatement odbcPstmt) {
        this.odbcPstmt = odbcPstmt;
    }

    public PreparedStatement getTargetPstmt() {
        return targetPstmt;
    }

    public void setTargetPstmt(PreparedStatement targetPstmt) {
        this.targetPstmt = targetPstmt;
    }

}
