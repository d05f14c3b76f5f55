/*
 * Turns one query result row into a flat record by walking a list of column labels in step with a
 * parallel list of values. Each label is compared against a fixed set of names, and the value at
 * the same position is cast and stored in the matching public field. Labels that match nothing
 * still use up a position, so later values stay aligned. Fields keep their defaults, null or zero,
 * when their column is absent, when its value is null, or when either list is null.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class StatisticsTableRawData {
  public Timestamp explainTime       = null;
  public String    schema            = null;
  public String    programName       = null;
  public int       stmtNo            = 0;
  public int       sectNo            = 0;
  public int       sourceId          = 0;
  public String    sourceType        = null;
  public int       targetId          = 0;
  public String    targetType        = null;
  public String    accrtr            = null;
  public String    acnm              = null;
  public String    columnNames       = null;
  public String    pf                = null;
  public String    mt                = null;
  public String    jtp               = null;
  public String    qbtp              = null;
  public String    tabSchema         = null;
  public String    tabName           = null;
  public double    cost              = 0.0;
  public int       join_order        = 0;
  public int       streamId          = 0;

  /**
   * Each value must already have the Java type its cast expects: Timestamp, String, Integer or
   * BigDecimal, or String or Clob for COLUMN_NAMES. Another type throws ClassCastException, and a
   * row shorter than the label list throws from row.get.
   */
  public StatisticsTableRawData(List columns, List row) {
    if (columns == null || row == null) {
      return;
    }
    int index = 0;
    Iterator iter = columns.iterator();
    while (iter.hasNext()) {
      String column = (String) iter.next();
      // The index moves for every label, matched or not, so an unknown label never shifts the
      // values read after it.
      Object data = row.get(index++);
      if (column.equals("EXPLAIN_TIME")) {
        explainTime = data != null ? (Timestamp) data : null;
      } else if (column.equals("SCHEMA")) {
        schema = data != null ? (String) data : null;
      } else if (column.equals("PROGNAME")) {
        programName = data != null ? (String) data : null;
      } else if (column.equals("STMTNO")) {
        stmtNo = data != null ? ((Integer) data).intValue() : 0;
      } else if (column.equals("SECTNO")) {
        sectNo = data != null ? ((Integer) data).intValue() : 0;
      } else if (column.equals("SOURCE_ID")) {
        sourceId = data != null ? ((Integer) data).intValue() : 0;
      } else if (column.equals("SOURCE_TYPE")) {
        sourceType = data != null ? (String) data : null;
      } else if (column.equals("TARGET_ID")) {
        targetId = data != null ? ((Integer) data).intValue() : 0;
      } else if (column.equals("TARGET_TYPE")) {
        targetType = data != null ? (String) data : null;
      } else if (column.equals("ACCRTR")) {
        accrtr = data != null ? (String) data : null;
      } else if (column.equals("ACNM")) {
        acnm = data != null ? (String) data : null;
      } else if (column.equals("COLUMN_NAMES")) {
        // The continue keeps alignment because the index has already advanced; columnNames simply
        // stays null.
        if (data == null) {
          continue;
        }
        // The text may arrive as a String or as a Clob, which StringUtils reads into a String; a
        // value of any other type is ignored and leaves columnNames null.
        if (data instanceof String) {
          columnNames = (String) data;
        } else if (data instanceof Clob) {
          columnNames = StringUtils.getStringFromClob((Clob) data);
        }
      } else if (column.equals("PF")) {
        pf = data != null ? (String) data : null;
      } else if (column.equals("MT")) {
        mt = data != null ? (String) data : null;
      } else if (column.equals("JTP")) {
        jtp = data != null ? (String) data : null;
      } else if (column.equals("QBTP")) {
        qbtp = data != null ? (String) data : null;
      } else if (column.equals("TABSCHEMA")) {
        tabSchema = data != null ? (String) data : null;
      } else if (column.equals("TABNAME")) {
        tabName = data != null ? (String) data : null;
      } else if (column.equals("COST")) {
        // COST is converted from BigDecimal to double, so a value with more significant digits
        // than a double can hold is rounded.
        cost = data != null ? ((BigDecimal) data).doubleValue() : 0;
      } else if (column.equals("JOIN_ORDER")) {
        join_order = data != null ? ((Integer) data).intValue() : 0;
      } else if (column.equals("STREAM_ID")) {
        streamId = data != null ? ((Integer) data).intValue() : 0;
      }
    }
  }

}
