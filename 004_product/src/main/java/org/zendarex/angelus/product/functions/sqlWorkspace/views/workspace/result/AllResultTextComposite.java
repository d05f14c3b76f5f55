/*
 * Builds a running, read-only log of SQL runs, explain plans, simple plans and trace analyses, one
 * line per result: an SQL link (or the word Trace), an optional result link and a colored status
 * message. receive is the entry point. It writes a separator and start time on an action's first
 * result, then calls appendSqlLink, appendResultLink and appendMessages. On the action's last
 * result it prints a summary from counters that appendMessages and the getMessages helpers
 * increment. Link ranges are kept in two vectors whose offsets must match the text, so trimming
 * old lines shifts them too. Only initResultCount resets the counters.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.SimpleExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class AllResultTextComposite extends ResultSubComposite implements ISqlActionTarget {

    private StyledText resultText = null;
    private Vector<StyleRangeLink> sqlRanges = new Vector<StyleRangeLink>(); // 목록에 추가한 SQL의 Range 객체
    private Vector<StyleRangeLink> resultRanges = new Vector<StyleRangeLink>(); // 결과표시 문자열의 Range 객체

    /**
     * Summary counters: exception and normality counts add up to the total SQL count, and every
     * no-data result is also counted as normal.
     */
    private int exceptionResultCnt = 0;
    private int noDataReuslCnt = 0;
    private int normalityResultCnt = 0;
    /**
     * Summed by getMessages (non-exception results only), getMessagesForExplain and
     * getMessagesForSimplePlan; trace results add nothing.
     */
    private long totalElapsedTime = 0;
    /**
     * Overwritten from each incoming action in receive.
     */
    private int executeNum = 0;

    public AllResultTextComposite(final Composite parent, final int style) {
        super(parent, style);

        GridLayout layout = new GridLayout();
        // One column with every margin and spacing set to zero, so the text widget fills the
        // composite edge to edge.
        layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);

        resultText = new StyledText(this, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        resultText.setMargins(5, 0, 5, 0);
        resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final OptionsInstance optionsInstance = OptionsInstance.getInstance();
        optionsInstance.getResourceStyleManager().addText(resultText);

        resultText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                // Ctrl+A selects all text; SWT reports letter keys by their lowercase character
                // code, and 97 is 'a'.
                if ((e.stateMask & SWT.CTRL) > 0) {
                    if (e.keyCode == 97) {
                        resultText.selectAll();
                    }
                }
            }
        });

        this.addListener(SWT.Activate, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Lets property listeners know this result view became the active one.
                AllResultTextComposite.this.firePropertyChange("PROP_SQLWORKSPACE_ACTIVATED", null, null); //$NON-NLS-1$
                System.out.println("Activate AllResultTextComposite");
            }
        });
    }

    /**
     * Clears only the summary counters; executeNum, the text and both range vectors are left as
     * they are.
     */
    public void initResultCount() {
        exceptionResultCnt = 0;
        noDataReuslCnt = 0;
        normalityResultCnt = 0;
        totalElapsedTime = 0;
    }

    public int getExecuteNum() {
        return executeNum;
    }

    public void setExecuteNum(int executeNum) {
        this.executeNum = executeNum;
    }

    @Override
    public void receive(ISqlAction action, Object object) {
        // Actions of any other type, and a null object, are ignored entirely, so nothing is
        // appended and the caret does not move.
        if (action instanceof AbstractQueryViewSqlAction) {
            AbstractQueryViewSqlAction queryViewAction = (AbstractQueryViewSqlAction)action;
            setExecuteNum(queryViewAction.getExecuteNum());

            if (object != null) {
                // The separator and start time are written once per batch, before that action's
                // first entry.
                if (queryViewAction.isFirst()) {
                    resultText.append("--------------------------------------------"); //$NON-NLS-1$
                    resultText.append("---------------------------------------------------------------------------\n\n"); //$NON-NLS-1$
                    resultText.append(DateUtils.getDateStringByMillis(queryViewAction.getStartTime(), null));
                    resultText.append("\n"); //$NON-NLS-1$
                }
                // A String object is treated as error text and printed in the error color with no
                // links, and no counter changes.
                if (object instanceof String) {
                    final ColorFactory cf = ColorFactory.getInstance();
                    setStyleRange(resultText, "\n" + (String)object, cf.getColor("ColorError"), null); //$NON-NLS-1$ //$NON-NLS-2$
                    resultText.append("\n\n"); //$NON-NLS-1$
                } else {
                    // Trace results get a plain label instead of a clickable SQL link, so no entry
                    // is added to sqlRanges for them.
                    if (queryViewAction instanceof TraceAnalyzerAction) {
                        resultText.append("Trace");
                    } else {
                        appendSqlLink(resultText, queryViewAction);
                    }
                    resultText.append(" "); //$NON-NLS-1$
                    appendResultLink(resultText, queryViewAction, object);
                    resultText.append(" : "); //$NON-NLS-1$
                    appendMessages(resultText, queryViewAction, object);
                    resultText.append("\n\n"); //$NON-NLS-1$

                    // The summary reads the counters accumulated since the last initResultCount,
                    // not only this action's results.
                    if (queryViewAction.isLast()) {
                        int totalSQL;
                        final ColorFactory cf = ColorFactory.getInstance();
                        setStyleRange(resultText, "\n" + NLS_Constants.TEXT_CompletedALLSQLRun, cf.getColor("ColorComplete"), null); //$NON-NLS-1$ //$NON-NLS-2$
                        resultText.append("\n"); //$NON-NLS-1$
                        // No-data results are already inside normalityResultCnt, so they are not
                        // added again. Example: 3 successful runs (1 with no rows) plus 1 error
                        // gives total 4, completed 3, not found 1, error 1.
                        totalSQL = normalityResultCnt + exceptionResultCnt;
                        resultText.append(NLS_Constants.TEXT_All + " SQL"  //$NON-NLS-1$
                                + "\t: " +  totalSQL //$NON-NLS-1$
                                + "   " + NLS_Constants.TEXT_SQLElapsed //$NON-NLS-1$
                                + " (" + DateTimeUtil.getElapseString(totalElapsedTime, 3) + ") "); //$NON-NLS-1$ //$NON-NLS-2$
                        resultText.append("\n\n"); //$NON-NLS-1$
                        resultText.append(NLS_Constants.TEXT_SQLComplete
                                + "\t: " + normalityResultCnt); //$NON-NLS-1$
                        resultText.append("\n"); //$NON-NLS-1$
                        // The no-data and error lines appear only when their count is nonzero.
                        if (noDataReuslCnt != 0) {
                            setStyleRange(resultText, NLS_Constants.TEXT_SQLNotFound
                                    + "\t\t: " + noDataReuslCnt, cf.getColor("ColorNoData"), null); //$NON-NLS-1$ //$NON-NLS-2$
                            resultText.append("\n"); //$NON-NLS-1$
                        }
                        if (exceptionResultCnt != 0) {
                            setStyleRange(resultText, NLS_Constants.TEXT_SQLError + "\t: " + exceptionResultCnt, cf.getColor("ColorError"), null); //$NON-NLS-1$ //$NON-NLS-2$
                            resultText.append("\n"); //$NON-NLS-1$
                        }
                        resultText.append("\n\n"); //$NON-NLS-1$
                    }
                }

                int endOffset = -1;
                int loop = 0;
                // Once the log passes 10000 lines, the oldest 1000 lines are cut so the widget
                // does not grow without bound.
                if (resultText.getLineCount() > 10000) {
                    for (int inx = 0; inx < 1000; inx++) {
                        int offsetAtLine = resultText.getOffsetAtLine(inx);
                        endOffset = resultText.getText().indexOf("\n", offsetAtLine) + 1;
                    }

                    loop = sqlRanges.size();
                    // The loop walks backwards so removing an entry does not shift the ones still
                    // to be visited. Ranges lying wholly before the cut are dropped, and the rest
                    // are moved left by endOffset to match the text after the cut; for example, a
                    // link at 50010 with endOffset 50000 moves to 10.
                    for (int inx = loop - 1; inx >= 0; inx--) {
                        StyleRangeLink sqlLink = sqlRanges.get(inx);
                        if (sqlLink.start >= 0 && (sqlLink.start + sqlLink.length) < endOffset) {
                            sqlRanges.remove(sqlLink);
                        } else {
                            sqlLink.start -= endOffset;
                        }
                    }

                    loop = resultRanges.size();
                    // The result links get the same drop-or-shift treatment as the SQL links
                    // above.
                    for (int inx = loop - 1; inx >= 0; inx--) {
                        StyleRangeLink resultLink = resultRanges.get(inx);
                        if (resultLink.start >= 0 && (resultLink.start + resultLink.length) < endOffset) {
                            resultRanges.remove(resultLink);
                        } else {
                            resultLink.start -= endOffset;
                        }
                    }

                    // The cut is made only after both vectors are adjusted, and the widget removes
                    // the styles inside the replaced span along with the text.
                    resultText.replaceTextRange(0, endOffset, "");
                    resultText.redraw();
                }

                // Moving the caret to the start of the last line scrolls the view to the newest
                // output.
                resultText.setSelection(resultText.getOffsetAtLine(resultText.getLineCount() - 1));
            }
        }
    }

    /**
     * 메세지 표시
     * @param styledText
     * @param action
     * @param object
     */
    private void appendMessages(StyledText styledText, AbstractQueryViewSqlAction action, Object object) {
        final ColorFactory colorFactory = ColorFactory.getInstance();
        // The branch is chosen by the pair of action type and result type; a pair that matches no
        // branch appends nothing and changes no counter.
        if (action instanceof SqlRunAction && object instanceof IResultSetSqlResult) {
            SqlRunAction sqlAction = (SqlRunAction)action;
            IResultSetSqlResult result = (IResultSetSqlResult)object;
            // A failed run is drawn in the error color and counted only as an exception.
            if(result.isException()) {
                setStyleRange(styledText, getMessages(sqlAction, result), colorFactory.getColor("ColorError"), null); //$NON-NLS-1$
                exceptionResultCnt++;
            } else {
                // type 1: query returning rows
                if (sqlAction.getSqlType() == SQLString.TYPE_SELECT && (result.getRows() == null || result.getRows().size() <= 0)) {
                    // A SELECT with null or empty rows is drawn in the no-data color and counted
                    // both as no-data and as normal.
                    setStyleRange(styledText, getMessages(sqlAction, result), colorFactory.getColor("ColorNoData"), null);  //$NON-NLS-1$
                    noDataReuslCnt++;
                    normalityResultCnt++;
                } else {
                    styledText.append(getMessages(sqlAction, result));
                    normalityResultCnt++;
                }
            }

            // A message carried by the result is appended after a blank line, whether or not the
            // run failed.
            if (result.isContainsMessage()) {
                styledText.append("\n\n"); //$NON-NLS-1$
                styledText.append(result.getMessage());
            }
        } else if (action instanceof IExplainSqlAction && object instanceof SqlResult) {
            IExplainSqlAction expAction = (IExplainSqlAction)action;
            SqlResult result = (SqlResult)object;
            if (result.isException()) {
                setStyleRange(styledText, getMessagesForExplain(expAction, result), colorFactory.getColor("ColorError"), null); //$NON-NLS-1$
                exceptionResultCnt++;
            } else {
                styledText.append(getMessagesForExplain(expAction, result));
                normalityResultCnt++;
            }
            if (result.isContainsMessage()) {
                styledText.append("\n\n"); //$NON-NLS-1$
                styledText.append(result.getMessage());
            }
        }  else if (action instanceof SimpleExplainSqlAction && object instanceof SqlResult) {
            SimpleExplainSqlAction simpleAction = (SimpleExplainSqlAction)action;
            SqlResult result = (SqlResult)object;
            if (result.isException()) {
                setStyleRange(styledText, getMessagesForSimplePlan(simpleAction, result), colorFactory.getColor("ColorError"), null); //$NON-NLS-1$
                exceptionResultCnt++;
            } else {
                styledText.append(getMessagesForSimplePlan(simpleAction, result));
                normalityResultCnt++;
            }
            if (result.isContainsMessage()) {
                styledText.append("\n\n"); //$NON-NLS-1$
                styledText.append(result.getMessage());
            }
        } else if (action instanceof TraceAnalyzerAction && object instanceof TkprofResult) {
            TraceAnalyzerAction trcAction = (TraceAnalyzerAction)action;
            // For traces the failure state comes from the action itself, not from the TkprofResult
            // object.
            if(trcAction.isException()) {
                setStyleRange(styledText, getMessagesForTrace(trcAction), colorFactory.getColor("ColorError"), null); //$NON-NLS-1$
                exceptionResultCnt++;
            } else {
                styledText.append(getMessagesForTrace(trcAction));
                normalityResultCnt++;
            }
        }
    }

    /**
     * Appends message to the end and colors exactly that span. Because append always adds at the
     * end, the start is the new text length minus the message length; for example, 100 chars plus
     * a 4-char message gives start 100, length 4.
     */
    private void setStyleRange(StyledText styledText, String message, Color foregroundColor, Color backgroundColor) {
        styledText.append(message);
        int endIdx = styledText.getText().length();
        int length = message.length();
        int startIdx = endIdx - length;

        StyleRange[] styleRanges = new StyleRange[1];
        styleRanges[0] = new StyleRange(startIdx, length, foregroundColor, backgroundColor);
        styledText.replaceStyleRanges(startIdx, length, styleRanges);
    }


    /**
     * Builds the status text for one run. For a failure it shows only the first line of the
     * exception message, preceded by the row count if a SELECT already fetched rows.
     */
    private String getMessages(SqlRunAction sqlAction, IResultSetSqlResult result) {
        final StringBuffer sb = new StringBuffer();

        if (result.isException()) {
            if (sqlAction.getSqlType() == SQLString.TYPE_SELECT) {
                List rows = result.getRows();
                if(rows != null && rows.size() > 0) {
                    sb.append(rows.size() + " "+  NLS_Constants.TEXT_ReturndRows); //$NON-NLS-1$
                }
            }
            Exception excp = result.getException();
            if (excp.getMessage() != null) {
                int idx = excp.getMessage().indexOf("\n"); //$NON-NLS-1$
                if (idx == -1) {
                    idx = excp.getMessage().length();
                }

                String message = excp.getMessage().substring(0, idx);
                sb.append(message + " ..."); //$NON-NLS-1$
            }
        } else {
            // resultData is used only by the DML cases, where DMLMessage expects an Integer count.
            Object resultData = result.getData();

            switch (sqlAction.getSqlType()) {
            case SQLString.TYPE_SELECT:
                List rows = result.getRows();
                if(rows != null && rows.size() > 0) {
                    sb.append(rows.size() + " "+  NLS_Constants.TEXT_ReturndRows); //$NON-NLS-1$
                } else {
                    if (!result.isException()) {
                        sb.append(NLS_Constants.TEXT_DATANOTFOUND);
                    }
                }
                break;
            case SQLString.TYPE_DELETE:
                sb.append(DMLMessage(resultData, "Delete")); //$NON-NLS-1$
                break;
            case SQLString.TYPE_UPDATE:
                sb.append(DMLMessage(resultData, "Update")); //$NON-NLS-1$
                break;
            case SQLString.TYPE_INSERT:
                sb.append(DMLMessage(resultData, "Insert")); //$NON-NLS-1$
                break;
            case SQLString.TYPE_OTHER:
                sb.append(NLS_Constants.TEXT_ProcessedSuccessfully);
                break;
            // Unknown types add no text here, but the elapsed-time suffix below is still appended.
            default:
                break;
            }
            long elapsedTime = sqlAction.getElapsedTime();
            // Only successful runs add to the total, since this sits in the non-exception branch.
            totalElapsedTime += elapsedTime;
            sb.append(" " + NLS_Constants.TEXT_SQLElapsed + " (" + DateTimeUtil.getElapseString(elapsedTime, 3) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return sb.toString();
    }

    /**
     * Unlike getMessages, this adds the elapsed time to the total and shows it for failures as
     * well as successes.
     */
    private String getMessagesForExplain(IExplainSqlAction action, SqlResult result) {
        final StringBuffer sb = new StringBuffer(0);

        if (result.isException()) {
            Exception e = result.getException();
            if (e.getMessage() != null) {
                int idx = e.getMessage().indexOf("\n"); //$NON-NLS-1$
                if (idx == -1) {
                    idx = e.getMessage().length();
                }
                sb.append(e.getMessage().substring(0, idx) + "..."); //$NON-NLS-1$
            }
        } else {
            sb.append(NLS_Constants.MESSAGE_EXPLAIN_PROCESSED_SUCCESSFULLY);
        }

        long elapsedTime = action.getElapsedTime();
        totalElapsedTime += elapsedTime;
        sb.append(" " + NLS_Constants.LABEL_Elapsed + " (" + DateTimeUtil.getElapseString(elapsedTime, 3) + ")"); //$NON-NLS-1$ //$NON-NLS-2$

        return sb.toString();
    }

    /**
     * Same shape as getMessagesForExplain, with its own success text; failures also count toward
     * the total elapsed time.
     */
    private String getMessagesForSimplePlan(SimpleExplainSqlAction action, SqlResult result) {
        final StringBuffer sb = new StringBuffer(0);

        if (result.isException()) {
            Exception e = result.getException();
            if (e.getMessage() != null) {
                int idx = e.getMessage().indexOf("\n"); //$NON-NLS-1$
                if (idx == -1) {
                    idx = e.getMessage().length();
                }
                sb.append(e.getMessage().substring(0, idx) + "..."); //$NON-NLS-1$
            }
        } else {
            sb.append(NLS_Constants.MESSAGE_SIMPLE_PLAN_PROCESSED_SUCCESSFULLY);
        }

        long elapsedTime = action.getElapsedTime();
        totalElapsedTime += elapsedTime;
        sb.append(" " + NLS_Constants.LABEL_Elapsed + " (" + DateTimeUtil.getElapseString(elapsedTime, 3) + ")"); //$NON-NLS-1$ //$NON-NLS-2$

        return sb.toString();
    }

    /**
     * Trace messages carry no elapsed time and never touch totalElapsedTime.
     */
    private String getMessagesForTrace(TraceAnalyzerAction action) {
        final StringBuffer sb = new StringBuffer(0);
        if(action.isException()) {
            Exception e = action.getException();
            if(e.getMessage() != null) {
                int idx = e.getMessage().indexOf("\n");
                if(idx == -1) {
                    idx = e.getMessage().length();
                }
                sb.append(e.getMessage().substring(0, idx) + "...");
            }
        } else {
            sb.append(NLS_Constants.MESSAGE_TRACE_PROCESSED_SUCCESSFULLY);
        }
        return sb.toString();
    }

    /**
     * SQL 링크 표시 및 관련 객체들 설정
     * @param styledText
     * @param action
     */
    private void appendSqlLink(StyledText styledText, AbstractQueryViewSqlAction action) {
        // The label is 1-based: a getSqlNo of 0 shows as "SQL(1)".
        String message = "SQL" + "(" + (action.getSqlNo() + 1) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        styledText.append(message);

        StyleRangeLink style = new StyleRangeLink();
        style.length = message.length();
        // The start is measured from the text end right after the append, matching how
        // setStyleRange finds its span.
        style.start = resultText.getText().length() - style.length;
        style.underline = true;
        try {
            // The link underline style is looked up by reflection; if the field is absent or
            // unreadable, a single underline is used instead.
            Field field = SWT.class.getField("UNDERLINE_LINK"); //$NON-NLS-1$
            style.underlineStyle = field.getInt(null);
        } catch (Exception e) {
            style.underlineStyle = SWT.UNDERLINE_SINGLE;
        }
        // Execute number, SQL index and the statement's start and end positions ride on the range,
        // so readers of getSqlRanges can map the link back to its statement.
        style.sqlExecuteNum = action.getExecuteNum();
        style.sqlResultNum = action.getSqlNo();
        style.sqlStartIndex = action.getSqlStartPosition();
        style.sqlEndIndex = action.getSqlEndPosition();
        // The vector entry is the object that trimming in receive shifts or drops, so it must be
        // added along with the widget style.
        sqlRanges.add(style);
        styledText.setStyleRange(style);
    }

    /**
     * 결과확인 링크 표시 및 관련 객체들 설정
     * @param styledText
     * @param action
     */
    private void appendResultLink(StyledText styledText, AbstractQueryViewSqlAction action, Object result) {
        // A result link appears only when the action asks for one and the result is a non-failed
        // IResult. Otherwise eight spaces keep the message column roughly aligned.
        if (action.isAddResult() && result instanceof IResult && !((IResult)result).isException()) {
            String message = "[" + NLS_Constants.LABEL_RESULT + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            styledText.append(message);

            StyleRangeLink style = new StyleRangeLink();
            style.length = message.length();
            style.start = resultText.getText().length() - style.length;
            style.underline = true;
            try {
                Field field = SWT.class.getField("UNDERLINE_LINK"); //$NON-NLS-1$
                style.underlineStyle = field.getInt(null);
            } catch (Exception e) {
                style.underlineStyle = SWT.UNDERLINE_SINGLE;
            }

            // Records the action's hashCode, execute number and SQL index; unlike SQL links, no
            // statement positions are stored.
            style.hashCode = action.hashCode();
            style.sqlExecuteNum = action.getExecuteNum();
            style.sqlResultNum = action.getSqlNo();
            resultRanges.add(style);
            styledText.setStyleRange(style);
        } else {
            styledText.append("        "); //$NON-NLS-1$
        }
    }

    /**
     * Returns an empty string unless resultData is an Integer. For example, 3 with "Update" gives
     * the success text followed by " (Update:3) ".
     */
    public String DMLMessage(Object resultData, String message) {
        String messages = ""; //$NON-NLS-1$
        if (resultData instanceof Integer) {
            int cnt =((Integer) resultData);
            messages =  NLS_Constants.TEXT_ProcessedSuccessfully + " (" + message + ":" + cnt + ") "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return messages;
    }

    public StyledText getStyledText() {
        return resultText;
    }

    /**
     * Returns the live vector, not a copy, so changes made by callers affect the trimming in
     * receive.
     */
    public Vector<StyleRangeLink> getSqlRanges() {
        return sqlRanges;
    }

    /**
     * Also the live vector; its offsets are shifted in place when old lines are cut.
     */
    public Vector<StyleRangeLink> getResultRanges() {
        return resultRanges;
    }

    /**
     * A StyleRange that also carries link data; -1 marks a field that is unset. The statement
     * positions are filled only for SQL links, and hashCode only for result links.
     */
    public class StyleRangeLink extends StyleRange {
        public int sqlExecuteNum = -1;
        public int sqlResultNum = -1;
        public int sqlEndIndex = -1;
        public int sqlStartIndex = -1;
        public int hashCode = 0;
    }

}
