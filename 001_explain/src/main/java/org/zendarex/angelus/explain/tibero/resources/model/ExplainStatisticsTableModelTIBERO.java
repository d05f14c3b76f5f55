/*
 * Builds the flat statistics grid from an explain result. setData wraps each plan row in
 * ExplainRawData and stores its 13-cell list. getData turns each stored list back into a
 * LinkedHashMap keyed by the column names, in display order.
 */
package org.zendarex.angelus.explain.tibero.resources.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelTIBERO extends SqlResult implements IExported {

    private static final long serialVersionUID = 3834107473705190108L;

    /**
     * The order must match the cell order of ExplainRawData.getStatisticsTableList, since getData
     * pairs cells with these names by position.
     */
    private static final String[] columns = new String[] {
        "TIMESTAMP", "ID", "ORD", "DEPTH", "OPERATION", "OBJECT_OWNER",
        "OBJECT_NAME", "OBJECT_TYPE", "SEARCH_COLUMNS", "COST", "CARDINALITY",
        "PARTITION_START", "PARTITION_END"
    };

    public String[] getColumnsArray() {
        return columns;
    }

    /**
     * An exception result or a null result clears the rows, and a null getResult leaves them
     * untouched. Successful calls append to rows already held instead of replacing them.
     */
    public void setData(ExplainSqlResultTIBERO explainResult) {
        SqlResult result = explainResult.getResult();

        if (result != null) {
            if (result.isException()) {
                this.rows = null;
            } else if (result.isNull()) {
                this.rows = null;
            } else {
                // Set Data
                if (rows == null) {
                    rows = new ArrayList();
                }

                Iterator iter = ((List) result.getData()).iterator();
                while (iter.hasNext()) {
                    Map row = (Map) iter.next();
                    ExplainRawData rawData = new ExplainRawData(row);
                    rows.add(rawData.getStatisticsTableList());
                }
            }
        }
    }

    /**
     * Returns an empty list rather than null when nothing is stored. Each row map keeps the column
     * order, and a row holding fewer than 13 cells throws IndexOutOfBoundsException.
     */
    public Object getData() {
        List rtn = new ArrayList<Map>();
        if (rows == null) {
            return rtn;
        }

        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            List row = (List) iter.next();

            LinkedHashMap rtnRow = new LinkedHashMap();
            for (int c=0;c<columns.length;c++) {
                rtnRow.put(columns[c], row.get(c));
            }

            rtn.add(rtnRow);
        }

        return rtn;
    }
}
