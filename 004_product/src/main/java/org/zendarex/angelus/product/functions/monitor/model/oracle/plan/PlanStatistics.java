package org.zendarex.angelus.product.functions.monitor.model.oracle.plan;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

/**
 *  Statistics of a SQL statement, split into a summary table and a
 *  parameter/value detail table.
 */
public class PlanStatistics {
  /**
   * Set on every loadStatistics call, even when the input is not a SqlResult and nothing else
   * changes.
   */
  private ISqlAction action = null;

  private String sqlText = null;

  private SqlResult summaryResult = null;

  private SqlResult detailResult = null;

  /**
   * Column names in groups of three per statistic (total, per execution, per row processed), in
   * the same order as statLabels. buildSummary reads exactly three values per label, so the length
   * must stay three times statLabels.length (12 = 3 x 4).
   */
  private String[] statNames = {
    "SORTS",
    "SORTS_PER_EXEC",
    "SORTS_PER_ROWS_PROC",
    "PARSE_CALLS",
    "PARSE_CALL_PER_EXEC",
    "PARSE_CALL_PER_ROWS_PROC",
    "DISK_READS",
    "DISK_READS_PER_EXEC",
    "DISK_READS_PER_ROWS_PROC",
    "BUFFER_GETS",
    "BUFFER_GETS_PER_EXEC",
    "BUFFER_GETS_PER_ROWS_PROC"
  };

  /**
   * Headers of the summary table; the empty first header sits over the label column. The same list
   * is passed to buildDetail as its exclusion list.
   */
  private String[] statScopes = {
    "", "Total", "Per Execution", "Per Row Processed"
  };

  /**
   * One label per group of three in statNames; index k labels values 3k to 3k+2.
   */
  private String[] statLabels = {
    "Sorts", "Parse Calls", "Disk Reads", "Buffer Gets"
  };

  /**
   *  Loads the statistics from the first row of a query result.
   *
   *@param  action     ISqlAction
   *@param  fromQuery  Object
   */
  public void loadStatistics(ISqlAction action, Object fromQuery) {
    // Input that is not a SqlResult is ignored, and the earlier text and tables are kept.
    this.setAction(action);

    if (fromQuery instanceof SqlResult) {
      SqlResult result = (SqlResult) fromQuery;
      List rows = result.getRows();
      // Looked up before the empty check, so it runs even when there are no rows.
      List targetCols = this.findColumnIndexes(result, this.statNames);

      if (rows != null && rows.size() > 0) {
        // Only the first row is read; any further rows are ignored.
        List row = (List) rows.get(0);
        // The third column must hold the statement text as a Clob, or the cast throws
        // ClassCastException.
        this.setSqlText(StringUtils.getStringFromClob((Clob) row.get(2)));

        this.setSummaryResult(
            this.buildSummary(
              this.selectValues(row, targetCols), this.toList(this.statScopes)));
        this.setDetailResult(
            this.buildDetail(row, result.getColumns(), this.toList(this.statScopes)));
      }
      else {
        // With no rows, only the text changes and the summary and detail tables keep their earlier
        // values.
        this.setSqlText(Messages2.noDataMessage);
      }
    }
  }
  /**
   *  Clears the columns and rows of both result tables.
   */
  private void clearResults() {
    if (this.summaryResult != null) {
      this.summaryResult.setColumns(null);
      this.summaryResult.setRows(null);
    }
    if (this.detailResult != null) {
      this.detailResult.setColumns(null);
      this.detailResult.setRows(null);
    }
  }
  /**
   *  Gets the indexes of the named columns in the query result.
   *
   *@param  queryResult  SqlResult
   *@param  colNames     String[]
   *@return              The column indexes, or null if the result has no columns
   */
  private List<Integer> findColumnIndexes(SqlResult queryResult, String[] colNames) {
    // Stays null when the result has no columns, which makes selectValues and then buildSummary
    // return null.
    List colIndexes = null;
    if (queryResult != null && queryResult.getColumns() != null && queryResult.getColumns().size() > 0) {
      colIndexes = new ArrayList();
      for (int i = 0; i < colNames.length; i++) {
        colIndexes.add(Integer.valueOf(queryResult.getColumnIndex(colNames[i])));
      }
    }
    return colIndexes;
  }
  /**
   *  Picks the values at the given column indexes out of a row.
   *
   *@param  row        List
   *@param  colIndexes List
   *@return            List
   */
  private List<Object> selectValues(List<Object> row, List<Integer> colIndexes) {
    // Null when the row or the index list is null or empty.
    List result = null;
    if (row != null && row.size() > 0 && colIndexes != null && colIndexes.size() > 0) {
      result = new ArrayList();
      for (int i = 0; i < colIndexes.size(); i++) {
        result.add(row.get(colIndexes.get(i)));
      }
    }
    return result;
  }
  /**
   *  Builds the summary table: one row per statistic with its total,
   *  per execution and per row processed values.
   *
   *@param  rows        List
   *@param  statScopes  List
   *@return             The summary result
   */
  private SqlResult buildSummary(List<Object> rows, List<String> statScopes) {
    SqlResult result = null;

    if (rows != null && rows.size() > 0) {
      result = new SqlResult();
      List resultRows = new ArrayList();

      int labelIdx = 0;
      // rowIdx moves three places per pass: two post-increments in the body and one in the loop
      // header. With 12 values the passes start at 0, 3, 6 and 9 and read (0,1,2), (3,4,5),
      // (6,7,8), (9,10,11). A count that is not a multiple of three makes get throw, and more than
      // 12 values runs past statLabels.
      for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
        List resultRow = new ArrayList();
        resultRow.add(statLabels[labelIdx++]);
        resultRow.add(rows.get(rowIdx++));
        resultRow.add(rows.get(rowIdx++));
        resultRow.add(rows.get(rowIdx));
        resultRows.add(resultRow);
      }

      result.setColumns(statScopes);
      result.setRows(resultRows);
    }
    return result;
  }
  /**
   *  Builds the parameter/value table from a row, skipping the excluded columns.
   *
   *@param  rows        List
   *@param  fromCols    List
   *@param  excludeCols List
   *@return             The detail result
   */
  private SqlResult buildDetail(List<Object> rows, List<String> fromCols, List<String> excludeCols) {
    SqlResult result = null;

    if (rows != null && rows.size() > 0) {
      result = new SqlResult();
      List resultCols = new ArrayList();
      resultCols.add("Parameter");
      resultCols.add("Value");
      List resultRows = new ArrayList();

      // The parameter is a single row, and each value is paired with the column name at the same
      // index. fromCols must therefore have at least as many entries as the row.
      for (int colIdx = 0; colIdx < rows.size(); colIdx++) {
        if (!excludeCols.contains(fromCols.get(colIdx))) {
          List row = new ArrayList();
          row.add(fromCols.get(colIdx));
          row.add(rows.get(colIdx));
          resultRows.add(row);
        }
      }

      result.setColumns(resultCols);
      result.setRows(resultRows);
    }
    return result;
  }
  /**
   *  Copies an array into a list.
   *
   *@param  array  String[]
   *@return        List
   */
  private List<String> toList(String[] array) {
    // Returns a new mutable list, so callers may change it without touching the array.
    List list = new ArrayList();
    for (int i = 0; i < array.length; i++) {
      list.add(array[i]);
    }
    return list;
  }
  /**
   *  Sets the action attribute of the PlanStatistics object
   *
   *@param  newAction  ISqlAction
   */
  public void setAction(ISqlAction newAction) {
    this.action = newAction;
  }
  /**
   *  Gets the action attribute of the PlanStatistics object
   *
   *@return    The action value
   */
  public ISqlAction getAction() {
    return action;
  }
  /**
   *  Gets the sqlText attribute of the PlanStatistics object
   *
   *@return    The sqlText value
   */
  public String getSqlText() {
    return this.sqlText;
  }
  /**
   *  Sets the sqlText attribute of the PlanStatistics object
   *
   *@param  sql  The new sqlText value
   */
  public void setSqlText(String sql) {
    this.sqlText = sql;
  }
  /**
   *  Gets the summaryResult attribute of the PlanStatistics object
   *
   *@return    The summaryResult value
   */
  public SqlResult getSummaryResult() {
    return this.summaryResult;
  }
  /**
   *  Sets the summaryResult attribute of the PlanStatistics object
   *
   *@param  result  The new summaryResult value
   */
  public void setSummaryResult(SqlResult result) {
    this.summaryResult = result;
  }
  /**
   *  Gets the detailResult attribute of the PlanStatistics object
   *
   *@return    The detailResult value
   */
  public SqlResult getDetailResult() {
    return this.detailResult;
  }
  /**
   *  Sets the detailResult attribute of the PlanStatistics object
   *
   *@param  result  The new detailResult value
   */
  public void setDetailResult(SqlResult result) {
    this.detailResult = result;
  }
}
