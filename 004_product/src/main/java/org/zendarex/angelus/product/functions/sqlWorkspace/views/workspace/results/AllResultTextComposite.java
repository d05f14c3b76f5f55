/*
 * Keeps a running, read-only text log of SQL workspace runs. receive is called once per action and
 * result: it writes a separator and start time for the first action of a batch, then either an
 * error string or a line made of an SQL or trace label, an optional result link and a one-line
 * summary. appendResult and the describe methods build those summaries and update the shared
 * success, error, no-data and elapsed-time counters, which receive prints as a totals block for
 * the last action. appendSqlLink and appendResultLink record LinkRange entries whose offsets match
 * the text, and receive shifts or drops them when the log is trimmed.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results;

import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.SimpleExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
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

/**
 * Gets results through the ISqlActionTarget receive callback and tells observers when it is
 * activated, through the inherited fireChange.
 */
public class AllResultTextComposite extends ObservableComposite implements ISqlActionTarget
{
    private StyledText styledText = null;
    /**
     * One entry per SQL label in the log, holding character offsets into styledText; receive keeps
     * these offsets valid after trimming, and getSqlLinks hands out this same live vector.
     */
    private Vector<LinkRange> sqlLinks = new Vector<LinkRange>();
    /**
     * One entry per [result] label, kept in step with the text in the same way as sqlLinks; each
     * entry also stores the hash code of the action that produced it.
     */
    private Vector<LinkRange> resultLinks = new Vector<LinkRange>();
    /**
     * Counters build up over every receive call and are zeroed only by resetCounters; noDataCount
     * is always raised together with successCount, so it is a subset of successes rather than a
     * third outcome.
     */
    private int errorCount = 0;
    private int noDataCount = 0;
    private int successCount = 0;
    /**
     * Sum of the elapsed times added by describeRunResult (successful runs only) and by both
     * explain describers (whether or not they failed); trace runs add nothing.
     */
    private long elapsedTotal = 0;
    /**
     * Copied from the most recent action passed to receive; resetCounters leaves it unchanged.
     */
    private int executeNum = 0;

    public AllResultTextComposite(Composite parent, int style)
    {
        super(parent, style);

        GridLayout gridLayout = new GridLayout();
        // One column with no margins or spacing, so the text widget fills the whole composite.
        gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);
        // Read-only, so the log changes only through the append calls in this class.
        styledText = new StyledText(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        styledText.setMargins(5, 0, 5, 0);
        styledText.setLayoutData(new GridData(GridData.FILL_BOTH));

        OptionManager.getInstance().getPreferenceListener().registerText(this.styledText);

        this.styledText.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent keyEvent)
            {
                super.keyReleased(keyEvent);
                // Ctrl+A does select-all; the check tests the CONTROL bit of stateMask together
                // with the lowercase 'a' key code.
                if ((keyEvent.stateMask & SWT.CONTROL) > 0 &&
                        keyEvent.keyCode == 'a')
                {
                    styledText.selectAll();
                }
            }
        });

        this.addListener(SWT.Activate, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Fires with null old and new values; observers react to the property name alone.
                fireChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
                System.out.println("Activate AllResultTextComposite");
            }
        });
    }

    public void resetCounters()
    {
        errorCount = 0;
        noDataCount = 0;
        successCount = 0;
        elapsedTotal = 0;
    }

    public int getExecuteNum()
    {
        return executeNum;
    }

    public void setExecuteNum(int executeNum)
    {
        this.executeNum = executeNum;
    }

    /**
     * Actions that are not query-view actions are ignored completely. The execute number is copied
     * before the null check, so a null result still updates it but writes nothing to the log.
     */
    public void receive(ISqlAction sqlAction, Object result)
    {
        if (!(sqlAction instanceof AbstractQueryViewSqlAction))
        {
            return;
        }
        AbstractQueryViewSqlAction queryViewAction = (AbstractQueryViewSqlAction) sqlAction;
        setExecuteNum(queryViewAction.getExecuteNum());

        if (result == null)
        {
            return;
        }
        // Only the first action of a batch writes the separator line and the start time, so each
        // batch opens with one header.
        if (queryViewAction.isFirst())
        {
            styledText.append("--------------------------------------------");
            styledText.append("---------------------------------------------------------------------------\n\n");
            styledText.append(DateUtils.getMillisToTime(queryViewAction.getStartTime(), null));
            styledText.append("\n");
        }
        // Exception
        if (result instanceof String)
        {
            // A String result is an error message. It is printed in the error colour, but no
            // counter is touched, so it is left out of the totals.
            ColorFactory colorFactory = ColorFactory.getInstance();
            appendStyledText(styledText, "\n" + (String) result, colorFactory.getColor("ColorError"), null);
            styledText.append("\n\n");
        }
        else
        {
            // Trace actions get a plain "Trace" label and no SQL link entry.
            if (queryViewAction instanceof TraceAnalyzerAction)
            {
                styledText.append("Trace");
            }
            else
            {
                appendSqlLink(styledText, queryViewAction);
            }
            styledText.append(" ");
            // Either a clickable [result] label or eight spaces of padding, followed by the " : "
            // separator and the summary.
            appendResultLink(styledText, queryViewAction, result);
            styledText.append(" : ");
            appendResult(styledText, queryViewAction, result);
            styledText.append("\n\n");

            // Complete
            if (queryViewAction.isLast())
            {
                // Completion block for the last action. The total is success plus error and
                // excludes noDataCount, because empty selects were already counted as successes;
                // for example, three selects with one empty and one failing give success 2,
                // no-data 1, error 1 and total 3.
                ColorFactory colorFactory = ColorFactory.getInstance();
                appendStyledText(styledText, "\n" + Messages2.COMPLETED, colorFactory.getColor("ColorComplete"), null);
                styledText.append("\n");
                int total = successCount + errorCount;
                styledText.append(Messages2.TOTAL
                        + " SQL\t: "
                        + total
                        + "   "
                        + Messages2.ELAPSED_TIME
                        + " ("
                        + DateTimeUtil.getElapseString(elapsedTotal, 3)
                        + ") ");
                styledText.append("\n\n");
                styledText.append(Messages2.SUCCESS + "\t: " + successCount);
                styledText.append("\n");
                // The no-data and error lines appear only when their counts are nonzero.
                if (noDataCount != 0)
                {
                    appendStyledText(styledText, Messages2.NO_DATA + "\t\t: " + noDataCount, colorFactory.getColor
                                    ("ColorNoData"),
                            null);
                    styledText.append("\n");
                }
                if (errorCount != 0)
                {
                    appendStyledText(styledText, Messages2.ERROR + "\t: " + errorCount, colorFactory.getColor
                                    ("ColorError"),
                            null);
                    styledText.append("\n");
                }
                styledText.append("\n\n");
            }
        }

        // 如果样式文本的行数大于10000，移除最多1000行
        int maxRemoveLines = 1000;
        int maxLines = 10000;
        // Stays -1 unless the log goes past maxLines and trimming runs.
        int countRemoveLines = -1;
        if (styledText.getLineCount() > maxLines)
        {
            // 删除前1000行
            for (int remainLine = 0; remainLine < maxRemoveLines; remainLine++)
            {
                int start = styledText.getOffsetAtLine(remainLine);
                countRemoveLines =  styledText.getText().indexOf("\n", start) + 1;
            }

            // 移除大于删除行数的链接range
            for (int i = sqlLinks.size() - 1; i >= 0; i--)
            {
                LinkRange linkRange = sqlLinks.get(i);
                // A link lying wholly inside the removed prefix is dropped; any other link is
                // moved left by the removed length. With 42000 removed, a link at 41990 with
                // length 7 is dropped (41997 < 42000), and a link at 42010 moves to 10. Walking
                // from the end keeps the indices valid while removing.
                if (linkRange.start >= 0 && linkRange.start + linkRange.length < countRemoveLines)
                {
                    sqlLinks.remove(linkRange);
                }
                else
                {
                    linkRange.start -= countRemoveLines;
                }
            }
            for (int i = resultLinks.size() - 1; i >= 0; i--)
            {
                LinkRange linkRange = resultLinks.get(i);
                if (linkRange.start >= 0 && linkRange.start + linkRange.length < countRemoveLines)
                {
                    resultLinks.remove(linkRange);
                }
                else
                {
                    linkRange.start -= countRemoveLines;
                }
            }
            // Removes the same prefix whose length was used to shift the link offsets, so the
            // stored offsets and the text agree afterwards.
            styledText.replaceTextRange(0, countRemoveLines, "");
            styledText.redraw();
        }

        // 滚动到最后一行
        styledText.setSelection(styledText.getOffsetAtLine(styledText.getLineCount() - 1));
        return;
    }

    /**
     * Picks the first branch that matches both the action type and the result type; any other
     * combination writes nothing and changes no counter. IExplainSqlAction is tested before
     * SimpleExplainSqlAction, so an action of both types takes the first branch.
     */
    private void appendResult(StyledText target, AbstractQueryViewSqlAction queryViewAction, Object result)
    {
        ColorFactory colorFactory = ColorFactory.getInstance();
        // SQL Result
        if ((queryViewAction instanceof SqlRunAction) && (result instanceof IResultSetSqlResult))
        {
            SqlRunAction runAction = (SqlRunAction) queryViewAction;
            IResultSetSqlResult runResult = (IResultSetSqlResult) result;
            if (runResult.isException())
            {
                appendStyledText(target, describeRunResult(runAction, runResult), colorFactory.getColor
                        ("ColorError"), null);
                errorCount++;
            }
            else if (runAction.getSqlType() == SQLString.TYPE_SELECT &&
                    (runResult.getRows() == null || runResult.getRows().size() <= 0))
            {
                appendStyledText(target, describeRunResult(runAction, runResult), colorFactory.getColor
                        ("ColorNoData"), null);
                noDataCount++;
                successCount++;
            }
            else
            {
                target.append(describeRunResult(runAction, runResult));
                successCount++;
            }
            // A server message is appended below the summary whether the run failed or not.
            if (runResult.isContainsMessage()) // Message
            {
                target.append("\n\n");
                target.append(runResult.getMessage());
            }
        }
        // EXPLAIN Result
        else if ((queryViewAction instanceof IExplainSqlAction) &&
                (result instanceof SqlResult))
        {
            IExplainSqlAction explainAction = (IExplainSqlAction) queryViewAction;
            SqlResult explainResult = (SqlResult) result;
            if (explainResult.isException())
            {
                appendStyledText(target, describeExplainResult(explainAction, explainResult), colorFactory
                        .getColor
                                ("ColorError"), null);
                errorCount++;
            }
            else
            {
                target.append(describeExplainResult(explainAction, explainResult));
                successCount++;
            }
            if (explainResult.isContainsMessage()) // Message
            {
                target.append("\n\n");
                target.append(explainResult.getMessage());
            }
        }
        // Simple EXPLAIN Result
        else if ((queryViewAction instanceof SimpleExplainSqlAction) &&
                (result instanceof SqlResult))
        {
            SimpleExplainSqlAction explainAction = (SimpleExplainSqlAction) queryViewAction;
            SqlResult explainResult = (SqlResult) result;
            if (explainResult.isException())
            {
                appendStyledText(target, describeSimpleExplainResult(explainAction, explainResult), colorFactory
                        .getColor("ColorError"), null);
                errorCount++;
            }
            else
            {
                target.append(describeSimpleExplainResult(explainAction, explainResult));
                successCount++;
            }
            if (explainResult.isContainsMessage()) // Message
            {
                target.append("\n\n");
                target.append(explainResult.getMessage());
            }
        }
        // Tkprof Result
        else if ((queryViewAction instanceof TraceAnalyzerAction) &&
                (result instanceof TkprofResult))
        {
            TraceAnalyzerAction analyzerAction = (TraceAnalyzerAction) queryViewAction;
            // The trace branch checks the action's own exception state, not the TkprofResult.
            if (analyzerAction.isException())
            {
                appendStyledText(target, describeTraceResult(analyzerAction), colorFactory.getColor
                        ("ColorError"), null);
                errorCount++;
            }
            else
            {
                target.append(describeTraceResult(analyzerAction));
                successCount++;
            }
        }
    }

    /**
     * Appends the message, then finds where it starts from the new total length; for example, text
     * of 120 characters plus a 30-character message gives length 150, so characters 120 to 149 get
     * the colours. Only that range is restyled.
     */
    private void appendStyledText(StyledText target, String message, Color foreground, Color background)
    {
        target.append(message);
        int s = target.getText().length();
        int l = message.length();
        int start = s - l;
        StyleRange sr = new StyleRange(start, l, foreground, background);
        target.replaceStyleRanges(start, l, new StyleRange[]{sr});
    }

    /**
     * Must be called exactly once per result, because the success path adds to elapsedTotal. A
     * failure shows any rows already fetched by a SELECT, then the first line of the exception
     * message with " ...", and adds no elapsed time.
     */
    private String describeRunResult(SqlRunAction runAction, IResultSetSqlResult runResult)
    {
        StringBuffer result = new StringBuffer();
        if (runResult.isException()) // Exception
        {
            if (runAction.getSqlType() == SQLString.TYPE_SELECT)
            {
                List rows = runResult.getRows();
                if (rows != null && rows.size() > 0)
                {
                    result.append(rows.size() + " " + Messages2.ROWS);
                }
            }
            Exception e = runResult.getException();
            if (e.getMessage() != null)
            {
                // Cuts the message at its first newline, or keeps all of it if there is none;
                // "ORA-1\nmore" becomes "ORA-1 ...".
                int firstLineEndIndex = e.getMessage().indexOf("\n");
                if (firstLineEndIndex == -1)
                {
                    firstLineEndIndex = e.getMessage().length();
                }
                String firstLine = e.getMessage().substring(0, firstLineEndIndex);
                result.append(firstLine + " ...");
            }
        }
        else
        {
            // The default result is used only by the DML cases through formatIntResult; a SQL type
            // outside the listed cases adds no text before the elapsed time.
            Object defaultResult = runResult.getData(); // Default Result
            switch (runAction.getSqlType())
            {
                case SQLString.TYPE_SELECT: // select
                    List rows = runResult.getRows();
                    if (rows != null && rows.size() > 0)
                    {
                        result.append(rows.size() + " " + Messages2.ROWS);
                    }
                    else
                    {
                        if (!runResult.isException())
                        {
                            result.append(Messages2.NO_ROWS_SELECTED);
                        }
                    }
                    break;
                case SQLString.TYPE_DELETE: // delete
                    result.append(formatIntResult(defaultResult, "Delete"));
                    break;
                case SQLString.TYPE_UPDATE: // update
                    result.append(formatIntResult(defaultResult, "Update"));
                    break;
                case SQLString.TYPE_INSERT: // insert
                    result.append(formatIntResult(defaultResult, "Insert"));
                    break;
                case SQLString.TYPE_OTHER:
                    result.append(Messages2.EXECUTED);
                    break;
            }
            long elapsedTime = runAction.getElapsedTime();
            elapsedTotal += elapsedTime;
            result.append(" " + Messages2.ELAPSED_TIME + " (" + DateTimeUtil.getElapseString
                    (elapsedTime, 3) + ")");
        }
        return result.toString();
    }

    /**
     * Unlike describeRunResult, the elapsed time is added to elapsedTotal and shown even when the
     * explain failed; the exception text is cut to its first line in the same way.
     */
    private String describeExplainResult(IExplainSqlAction explainAction,
                                         SqlResult explainResult)
    {
        StringBuffer result = new StringBuffer(0);
        if (explainResult.isException()) // Exception
        {
            Exception e = explainResult.getException();
            if (e.getMessage() != null)
            {
                int firstLineEndIndex = e.getMessage().indexOf("\n");
                if (firstLineEndIndex == -1)
                {
                    firstLineEndIndex = e.getMessage().length();
                }
                String firstLine = e.getMessage().substring(0, firstLineEndIndex);
                result.append(firstLine + "...");
            }
        }
        else
        {
            result.append(Messages2.EXPLAIN_COMPLETED);
        }
        long elapsedTime = explainAction.getElapsedTime();
        elapsedTotal += elapsedTime;
        result.append(" " + Messages2.EXPLAIN_TIME + " (" + DateTimeUtil.getElapseString(
                elapsedTime, 3) + ")");
        return result.toString();
    }

    private String describeSimpleExplainResult(SimpleExplainSqlAction explainAction, SqlResult explainResult)
    {
        StringBuffer result = new StringBuffer(0);
        if (explainResult.isException()) // Exception
        {
            Exception e = explainResult.getException();
            if (e.getMessage() != null)
            {
                int firstLineEndIndex = e.getMessage().indexOf("\n");
                if (firstLineEndIndex == -1)
                {
                    firstLineEndIndex = e.getMessage().length();
                }
                String firstLine = e.getMessage().substring(0, firstLineEndIndex);
                result.append(firstLine + "...");
            }
        }
        else
        {
            result.append(Messages2.SIMPLE_EXPLAIN_COMPLETED);
        }
        long elapsedTime = explainAction.getElapsedTime();
        elapsedTotal += elapsedTime;
        result.append(" " + Messages2.EXPLAIN_TIME + " (" + DateTimeUtil.getElapseString(elapsedTime, 3) + ")");
        return result.toString();
    }

    /**
     * Adds no elapsed time, so trace runs never affect elapsedTotal or the time shown in the
     * totals block.
     */
    private String describeTraceResult(TraceAnalyzerAction traceAction)
    {
        StringBuffer result = new StringBuffer(0);
        if (traceAction.isException())
        {
            Exception e = traceAction.getException();
            if (e.getMessage() != null)
            {
                int firstLineEndIndex = e.getMessage().indexOf("\n");
                if (firstLineEndIndex == -1)
                {
                    firstLineEndIndex = e.getMessage().length();
                }
                String firstLine = e.getMessage().substring(0, firstLineEndIndex);
                result.append(firstLine + "...");
            }
        }
        else
        {
            result.append(Messages2.TRACE_COMPLETED);
        }
        return result.toString();
    }

    private void appendSqlLink(StyledText target, AbstractQueryViewSqlAction queryViewAction)
    {
        // The SQL number from the action counts from 0 and is shown counting from 1, so 0 becomes
        // "SQL(1)".
        String sqlNoLabel = "SQL" + "(" + String.valueOf(queryViewAction.getSqlNo() + 1) + ")";
        target.append(sqlNoLabel);
        LinkRange linkRange = new LinkRange();
        linkRange.length = sqlNoLabel.length();
        // The start offset is taken from the text length right after the append, so the range
        // covers exactly the label just written.
        linkRange.start = styledText.getText().length() - linkRange.length;
        linkRange.underline = true;
        // looked up by reflection; falls back to 0 when the constant is missing
        try
        {
            linkRange.underlineStyle = SWT.class.getField("UNDERLINE_LINK").getInt(null);
        }
        catch (Exception e)
        {
            linkRange.underlineStyle = SWT.UNDERLINE_SINGLE;
        }
        // Stores the execute number, the SQL number and the action's start and end positions, so a
        // click on the label can be matched back to its statement.
        linkRange.executeNum = queryViewAction.getExecuteNum();
        linkRange.sqlNo = queryViewAction.getSqlNo();
        linkRange.sqlStartPosition = queryViewAction.getSqlStartPosition();
        linkRange.sqlEndPosition = queryViewAction.getSqlEndPosition();
        sqlLinks.add(linkRange);
        target.setStyleRange(linkRange);
    }

    /**
     * A link is added only when the action asks for results and the result is an IResult with no
     * exception; otherwise eight spaces pad the line in its place.
     */
    private void appendResultLink(StyledText target, AbstractQueryViewSqlAction queryViewAction, Object result)
    {
        if (!queryViewAction.isAddResult() || !(result instanceof IResult) || ((IResult) result).isException())
        {
            target.append("        ");
            return;
        }
        String resultLabel = "[" + Messages2.RESULT + "]";
        target.append(resultLabel);
        LinkRange linkRange = new LinkRange();
        linkRange.length = resultLabel.length();
        linkRange.start = styledText.getText().length() - linkRange.length;
        linkRange.underline = true;
        // looked up by reflection; falls back to 0 when the constant is missing
        try
        {
            linkRange.underlineStyle = SWT.class.getField("UNDERLINE_LINK").getInt(null);
        }
        catch (Exception e)
        {
            linkRange.underlineStyle = SWT.UNDERLINE_SINGLE;
        }
        // The hash code is the only value here that tells apart actions sharing the same execute
        // and SQL numbers.
        linkRange.actionHash = queryViewAction.hashCode();
        linkRange.executeNum = queryViewAction.getExecuteNum();
        linkRange.sqlNo = queryViewAction.getSqlNo();

        resultLinks.add(linkRange);
        target.setStyleRange(linkRange);
    }

    /**
     * An Integer count gives, for example, EXECUTED + " (Delete:5) " for 5 and "Delete"; any
     * non-Integer result gives an empty string.
     */
    public String formatIntResult(Object result, String label)
    {
        String resultStr = "";
        if (result instanceof Integer)
        {
            int rowCount = ((Integer) result).intValue();
            resultStr = Messages2.EXECUTED + " (" + label + ":" + rowCount + ") ";
        }
        return resultStr;
    }

    public StyledText getStyledText()
    {
        return styledText;
    }

    /**
     * Returns the live vector, which receive changes when it trims the log.
     */
    public Vector<LinkRange> getSqlLinks()
    {
        return sqlLinks;
    }

    public Vector<LinkRange> getResultLinks()
    {
        return resultLinks;
    }

    /**
     * Subclasses StyleRange, so one object both styles the label in the text and carries the link
     * data. A value of -1 means not set; actionHash stays 0 on SQL links.
     */
    public class LinkRange extends StyleRange
    {
        public int executeNum = -1;
        public int sqlNo = -1;
        public int sqlEndPosition = -1;
        public int sqlStartPosition = -1;
        public int actionHash = 0;
    }
}
