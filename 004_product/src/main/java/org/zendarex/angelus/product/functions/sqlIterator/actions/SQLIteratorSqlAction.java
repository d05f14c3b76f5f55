/*
 * Runs one SQL statement against a stored connection and hands the outcome to a target on the
 * workbench display thread. run() looks up the connection by connectionKey, marks the target
 * composite busy, and calls getQurryResult, which binds parameters from parameterMap, applies row
 * limits, executes, and links any extra result sets into a chain of ResultSetSqlResult objects.
 * For a first statement, run() then records a tracker entry and, on success, a history entry, and
 * finally queues delivery to the target. The timing fields and the cancel flag are shared between
 * the worker path, the UI callback and cancel(), so callers set sql, sqlType, flags and target
 * before run().
 */
package org.zendarex.angelus.product.functions.sqlIterator.actions;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Iterator;
import java.util.TimerTask;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ISQLIteratorConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQLManager;
import org.zendarex.angelus.product.functions.sub.stmtTracker.StmtTracker;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLString;

/**
 * Each instance is both the runnable that does the work and the ISqlAction passed back to the
 * target, so it carries the caller's settings in and the outcome and timings out.
 */
public class SQLIteratorSqlAction extends SqlAction implements ISQLIteratorSqlAction, ICancelable {

    /**
     * If the target is an SQLIteratorComposite, its input composite's single-job state is switched
     * on for the run and back off afterwards.
     */
    private ISqlActionTarget target = null; /* receiver of the result */
    /**
     * Set only after prepareStmt.cancel() succeeds, and read by the UI runnable, so a cancel that
     * lands before that runnable runs suppresses delivery.
     */
    private boolean cancel = false; /* cancelled flag */
    /* core identity */
    protected String sql = null;
    /**
     * Compared with SQLString.TYPE_SELECT when the connection's auth info restricts execution to
     * selects.
     */
    protected int sqlType = 0;
    /**
     * Zero-based; ElapsedTimer shows sqlNo+1, so sqlNo 2 is shown as #3.
     */
    protected int sqlNo = 0;
    /**
     * Gates both the statement tracker and the history record, so a script is logged only once.
     */
    protected boolean isFirst = false;
    protected boolean isLast = false;
    /**
     * A value above zero caps both max rows and fetch size, so 500 returns at most 500 rows; zero
     * or less sets both to 0, which JDBC treats as no limit and driver default.
     */
    protected int fetchSize = 0;
    /* result property */
    private Exception exception = null;
    /**
     * Refers to this action from inside the anonymous Runnable, where this would be the Runnable.
     */
    private ISqlAction self = null;
    private IResultSetSqlResult result = null;
    private PluginInstance pluginInstance = PluginInstance.getInstance();

    /**
     * Kept as a field so cancel() can reach the executing statement; it is closed in
     * getQurryResult's finally but not reset to null.
     */
    private PreparedStatement prepareStmt = null;
    /* elapse extra */
    private long startTime = 0;
    protected long endTime = 0;
    private long receiveTime = 0;

    private int sqlEndPosition = 0;
    private int sqlStartPosition = 0;
    private boolean isResultAddTab = false;
    /**
     * executeNum and sqlHashCode stay -1 until the caller sets them.
     */
    private int executeNum = -1;
    private int sqlHashCode = -1;

    public SQLIteratorSqlAction() {
        /* to use into runnable */
        this.self = this;
    }

    @Override
    public void run() {
        // With no connection key, or no connection info for it, nothing runs and the target
        // receives nothing.
        if (connectionKey != null) {
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo == null) return;
            SQLIteratorComposite sqlcompo = null;
            try {
                // Only an SQLIteratorComposite target gets its busy state toggled; the outer
                // finally turns it off again.
                if (target instanceof SQLIteratorComposite) {
                    sqlcompo = (SQLIteratorComposite)target;
                    sqlcompo.getInputComposite().updateSingleJobState(true);
                }
                // The connection info must implement ISQLIteratorConnectionInfo, or the cast
                // throws ClassCastException, which the SQLException handler below does not catch.
                Connection conn = ((ISQLIteratorConnectionInfo)connInfo).getSQLIteratorConnection();
                this.startTime = System.currentTimeMillis();

                // The inner finally stamps endTime and writes the tracker entry even if an
                // unchecked error escapes getQurryResult.
                try {
                    this.result = getQurryResult(conn, sql);

                    if (this.result.isException()) {
                        this.exception = this.result.getException();
                    }
                } finally {
                    this.endTime = System.currentTimeMillis();
                    /* store sql to tracker */
                    if (isFirst == true && connInfo.isSaveStmtHistory()) {
                        // The tracked count is -1 for a failed statement, the row-list size for a
                        // query, and the update count when data is an Integer. For example, an
                        // UPDATE touching 3 rows stores 3. Any other case stores 0, and with no
                        // result no tracker entry is written.
                        int rowCnt = 0;
                        if (this.result != null) {
                            if (this.result.isException())
                                rowCnt = -1;
                            else {
                                if (this.result.getRows() != null) {
                                    rowCnt = this.result.getRows().size();
                                } else {
                                    Object data = this.result.getData();
                                    if (data != null) {
                                        if (data instanceof Integer) {
                                            rowCnt = ((Integer)data).intValue();
                                        }
                                    }
                                }
                            }
                            StmtTracker stmtStorage = new StmtTracker(connectionKey);
                            stmtStorage.insertSQL(connInfo.getUser(),
                                    connInfo.getIpAddress(),
                                    NLS_Constants.TOOLTIP_SQL_ITERATOR,
                                    this.endTime - this.startTime,
                                    this.sql,
                                    rowCnt);
                        }
                    }
                }

                // PROCESS REQUEST HISTORY
                if (exception == null &&
                        isFirst() == true) { /* 쿼리스크립트(가상의 첫장)에 최초 한번만 이력기록 */
                    // The history entry is written only on success, while the tracker above also
                    // records failures with a count of -1.
                    HistorySQLManager sqlManager = HistorySQLManager.getInstance();
                    HistorySQL sqlHistory = sqlManager.getHistorySQL(connectionKey);
                    sqlHistory.appendSql(NLS_Constants.TOOLTIP_SQL_ITERATOR,
                            this.getStartTime(),
                            this.getEndTime(),
                            this.getSql());
                    sqlHistory.flush();
                }

                /* handle protocol (or manipulate result) */
                if (target != null) {
                    // Delivery is queued asynchronously on the workbench display, so run() returns
                    // before the target has received anything.
                    PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            long st = System.currentTimeMillis();
                            /* calucate elapse time */
                            receiveTime = System.currentTimeMillis();
                            /* sending result to target */
                            if (cancel == false) {
                                target.receive(self, result);
                            }
                            long et = System.currentTimeMillis();
                            System.err.println("####target.receive Elapsed("+(et - st)+")");
                        }
                    });

                }

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // Skips the reset when the composite has already been disposed by the time the
                // statement finishes.
                if (sqlcompo != null && sqlcompo.isDisposed() == false)
                    sqlcompo.getInputComposite().updateSingleJobState(false);
            }
        }
    }

    /**
     * Never returns null: every failure is stored on the returned result, and statement and result
     * set are always closed before returning.
     */
    private IResultSetSqlResult getQurryResult(Connection conn, String sql) {
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
        // Its timer SQL settings decide whether only SELECT statements may run.
        ConnectionAuthInfo authInfo = connInfo.getAuthInfo();

        ResultSetSqlResult sqlResult = new ResultSetSqlResult();

        ResultSet resultset = null;
        try {
            // Stored in the field before binding, so cancel() can act while parameters are set and
            // during execution.
            prepareStmt = conn.prepareStatement(sql);

            if (parameterMap != null) {
                // Only Integer keys are used, as one-based JDBC parameter positions; null keys,
                // other key types and values that are not ParamMarkInfo are skipped, leaving those
                // positions unbound.
                Iterator iter = parameterMap.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    if (key != null) {
                        if (key instanceof Integer) {
                            Object obj = parameterMap.get(key);
                            if (obj != null && obj instanceof ParamMarkInfo) {
                                ParamMarkInfo paramMarkInfo = (ParamMarkInfo)obj;
                                Object value = null;
                                // A mark flagged as null leaves value null and goes to setNull
                                // below; if it also has no type, the parameter is left unbound.
                                if (paramMarkInfo.isNull() == false) {
                                    value = paramMarkInfo.getParamMarkValue();
                                }
                                if (value != null) {
                                    // Without a declared type, the string value is passed to
                                    // setObject and the driver converts it.
                                    if (paramMarkInfo.getParamMarkType() == null) {
                                        prepareStmt.setObject(((Integer)key).intValue(), paramMarkInfo.getParamMarkValue());
                                    } else {
                                        switch(paramMarkInfo.getParamMarkType().intValue()) {
                                            case java.sql.Types.CHAR:
                                            case java.sql.Types.VARCHAR:
                                            case java.sql.Types.CLOB:
                                                prepareStmt.setString( (Integer) key, paramMarkInfo.getParamMarkValue());
                                                break;
                                            // Date.valueOf needs the JDBC year-month-day escape
                                            // format; other text throws IllegalArgumentException,
                                            // which the generic Exception handler stores on the
                                            // result.
                                            case java.sql.Types.DATE:
                                                prepareStmt.setDate((Integer)key, Date.valueOf(paramMarkInfo.getParamMarkValue()));
                                                break;
                                            default:
                                                // Every other declared type is also bound from the
                                                // string value through setObject.
                                                prepareStmt.setObject(((Integer)key).intValue(), paramMarkInfo.getParamMarkValue());
                                                break;
                                        }
                                    }
                                } else {
                                    if (paramMarkInfo.getParamMarkType() != null) {
                                        prepareStmt.setNull(((Integer)key).intValue(), paramMarkInfo.getParamMarkType().intValue());
                                    }
                                }//if (value != null ) {
                            } //if (obj != null && obj instanceof ParamMarkInfo) {
                        } //if (key instanceof Integer) {
                    }//if (key != null) {
                }
            }//if (parameterMap != null) {

            if (fetchSize > 0) {
                prepareStmt.setMaxRows(fetchSize);
                prepareStmt.setFetchSize(fetchSize);
            } else {
                prepareStmt.setMaxRows(0);
                prepareStmt.setFetchSize(0);
            }
            // In restricted mode, a statement whose type is not SELECT is never sent to the
            // database and gets the restricted-mode message as its exception.
            if (authInfo.getTimerSQLAuthInfo().isUsableTimerSQLSelectOnly() == true) {
                /* only this statement type may run when restricted */
                if (this.sqlType == SQLString.TYPE_SELECT) {
                    try {
                        resultset = prepareStmt.executeQuery();
                        sqlResult.setData(conn, resultset);
                        {
                            ResultSetSqlResult prevSqlResult = sqlResult;
                            // Each extra result set becomes a node linked both ways, so three
                            // result sets give sqlResult, then n2, then n3. getMoreResults closes
                            // the current result set and returns false once the next result is an
                            // update count or nothing is left, so results after an update count
                            // are not collected.
                            result: while(true) {
                                if (prepareStmt.getMoreResults() == false) {
                                    break result;
                                }
                                resultset = prepareStmt.getResultSet();

                                ResultSetSqlResult nextSqlResult = new ResultSetSqlResult();
                                nextSqlResult.setData(conn, resultset);
                                nextSqlResult.setPrevSqlResult(prevSqlResult);
                                prevSqlResult.setNextSqlResult(nextSqlResult);
                                prevSqlResult = nextSqlResult;
                                try {
                                    // Each extra set is closed right after its data is loaded; the
                                    // finally closes only the last one assigned.
                                    resultset.close();
                                } catch (Exception ignore) {}
                            }//while(true) {
                        }
                    } catch (SQLFeatureNotSupportedException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        // Error code -99999 is reported with the restricted-mode message; any
                        // other SQLException is rethrown to the outer handler.
                        if (e.getErrorCode() == -99999) {
                            sqlResult.setException(new SQLException(NLS_Constants.EXCEPTION_SQLAction_0));
                        } else {
                            throw e;
                        }
                    }
                } else {
                    sqlResult.setException(new SQLException(NLS_Constants.EXCEPTION_SQLAction_0));
                }
            } else {
                // execute() returns true when the first result is a result set and false when it
                // is an update count.
                if (prepareStmt.execute() == true) {
                    try {
                        resultset = prepareStmt.getResultSet();
                        sqlResult.setData(conn, resultset);
                        {
                            ResultSetSqlResult prevSqlResult = sqlResult;
                            result: while(true) {
                                if (prepareStmt.getMoreResults() == false) {
                                    break result;
                                }
                                resultset = prepareStmt.getResultSet();

                                ResultSetSqlResult nextSqlResult = new ResultSetSqlResult();
                                nextSqlResult.setData(conn, resultset);
                                nextSqlResult.setPrevSqlResult(prevSqlResult);
                                prevSqlResult.setNextSqlResult(nextSqlResult);
                                prevSqlResult = nextSqlResult;
                                try {
                                    resultset.close();
                                } catch (Exception ignore) {}
                            }//while(true) {
                        }
                    } catch (SQLFeatureNotSupportedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Stored as Integer data, which run() reads as the tracked row count.
                    int resultCount = prepareStmt.getUpdateCount();
                    sqlResult.setData(Integer.valueOf(resultCount));
                }
            }
        } catch(OutOfMemoryError err) {
            // The out-of-memory error becomes an ordinary exception on the result, so any data
            // already loaded stays attached.
            sqlResult.setException(new Exception(NLS_Constants.EXCEPTION_0+" ("+err.getMessage()+")"));
        } catch (SQLException e) {
            // When nothing has been loaded yet, the current result set is read anyway, so partial
            // data can be shown next to the error.
            if (sqlResult.getColumns() == null && sqlResult.getRows() == null) {
                try {
                    if (prepareStmt != null) {
                        resultset = prepareStmt.getResultSet();
                        if (resultset != null)
                            sqlResult.setData(conn, resultset);
                    }
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (connInfo.getKindOfDB() != 1) {
                connInfo.getKindOfDB();
            }

            /* set exception */
            sqlResult.setException(e);
        } catch (Exception e) {
            // Covers runtime failures such as a bad date string; the trace is printed and the
            // exception is stored like an SQL failure.
            e.printStackTrace();
            sqlResult.setException(e);
        } finally {
            // Close failures are ignored so they cannot replace the result being returned.
            try {
                if (resultset != null) {
                    resultset.close();
                }
            } catch (SQLException e) {}
            try {
                if (prepareStmt != null) {
                    prepareStmt.close();
                }
            } catch (SQLException e) {}
        }

        return sqlResult;
    }

    @Override
    public void cancel() {
        // Before the statement exists this does nothing; if the driver's cancel throws, the flag
        // stays false and the result is still delivered.
        if (prepareStmt != null) {
            try {
                prepareStmt.cancel();
                this.cancel = true;
            } catch (SQLException e) {
                /* Exception thrown - could not cancel */
            }
        }
    }

    @Override
    public void setTarget(ISqlActionTarget target) {
        this.target = target;
    }

    @Override
    public ISqlActionTarget getTarget() {
        return this.target;
    }

    @Override
    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }
    @Override
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
    @Override
    public int getSqlNo() {
        return sqlNo;
    }

    public void setSqlNo(int sqlNo) {
        this.sqlNo = sqlNo;
    }
    @Override
    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public boolean isException() {
        // Stays false until run() has seen a failed result.
        if (this.exception != null) {
            return true;
        }
        return false;
    }

    public Exception getException() {
        return this.exception;
    }
    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }


    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getElapsed() {
        // Includes the time the result waited on the display queue; before delivery receiveTime is
        // 0, so the value is negative.
        return receiveTime - startTime;
    }
    public void setSqlStartPosition(int sqlStartIndex) {
        sqlStartPosition = sqlStartIndex;
    }

    public int getSqlStartPosition() {
        return sqlStartPosition;
    }

    public void setSqlEndPosition(int sqlEndIndex) {
        sqlEndPosition = sqlEndIndex;
    }

    public int getSqlEndPosition() {
        return sqlEndPosition;
    }

    /**
     * Builds a progress message from the time since startTime. The elapsed string is formatted by
     * DateTimeUtil with precision 3, then its last two characters are dropped.
     */
    private class ElapsedTimer extends TimerTask {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long time = currentTime - startTime;
            if (time > 0) {
                String tmp = DateTimeUtil.getElapseString(time, 3);
                tmp = tmp.substring(0, tmp.length()-2);
                pluginInstance.setMessage( NLS_Constants.TOOLTIP_SQL_ITERATOR
                        + " - #"
                        + (sqlNo+1)
                        + " "
                        + NLS_Constants.PROGRESS_SQL_Executing
                        + "... ("+NLS_Constants.LABEL_Elapse+" "+tmp+")");
            }
        }
    }

    @Override
    public boolean isResultAddTab() {
        return isResultAddTab;
    }

    public void setResultAddTab(boolean isResultAddTab) {
        this.isResultAddTab = isResultAddTab;
    }

    @Override
    public int getExecuteNum() {
        return executeNum;
    }

    public void setExecuteNum(int executeNum) {
        this.executeNum = executeNum;
    }

    @Override
    public int getSqlHashCode() {
        return sqlHashCode;
    }

    public void setSqlHashCode(int sqlHashCode) {
        this.sqlHashCode = sqlHashCode;
    }

    @Override
    public long getReceiveTime() {
        return this.receiveTime;
    }
    /**
     * True only after a successful statement cancel.
     */
    public boolean isCancel() {
        return this.cancel;
    }
}
