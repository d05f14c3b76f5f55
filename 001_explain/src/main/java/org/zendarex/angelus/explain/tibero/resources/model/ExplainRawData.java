/*
 * Wraps one row of an explain plan table, read from a map keyed by column name, and renders it in
 * three ways. The first is an ordered cell row for the statistics grid. The second is a list of
 * label/value pairs that breaks predicate text into one entry per AND/OR term. The third is a text
 * line of access and filter predicates. The constructor copies each column by casting its map
 * value, then builds the additional-info text from COST. The table and tree models in this package
 * create one instance per plan row and read it through the getters.
 */
package org.zendarex.angelus.explain.tibero.resources.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

public class ExplainRawData implements IExported {

    private String STATEMENT_ID = null;
    private Timestamp TIMESTAMP = null;
    private String OPERATION = null;
    private String OBJECT_OWNER = null;
    private String OBJECT_NAME = null;
    private String OBJECT_TYPE = null;
    private BigDecimal SEARCH_COLUMNS = null;
    private BigDecimal ID = null;
    private BigDecimal ORD = null;
    private BigDecimal PARENT_ID = null;
    private BigDecimal DEPTH = null;
    private BigDecimal POSITION = null;
    private BigDecimal COST = null;
    private BigDecimal CPU_COST = null;
    private BigDecimal IO_COST = null;
    private BigDecimal CARDINALITY = null;
    private String PARTITION_START = null;
    private String PARTITION_END = null;
    private String OTHERS = null;
    private String ACCESS_PREDICATES = null;
    private String FILTER_PREDICATES = null;
    private BigDecimal ADVISED_COLNO = null;
    private String warinigMessgae = null;
    /**
     * Filled only by makeAdditionalInfo during construction, so it stays empty when the map is
     * null, COST is null, or a cast fails before that call.
     */
    private StringBuffer additionalInfo = new StringBuffer();

    /**
     * Each value is cast to its expected type, so a value of another type throws
     * ClassCastException. That exception is caught and printed, and every field assigned after the
     * failing one stays null, with makeAdditionalInfo skipped. A null map leaves all fields null.
     */
    public ExplainRawData(Map row) {
        if (row != null) {
            try {
                STATEMENT_ID = (String) row.get("STATEMENT_ID");
                ORD = (BigDecimal) row.get("ORD");
                TIMESTAMP = (Timestamp) row.get("TIMESTAMP");
                OPERATION = (String) row.get("OPERATION");
                OBJECT_OWNER = (String) row.get("OBJECT_OWNER");
                OBJECT_NAME = (String) row.get("OBJECT_NAME");
                OBJECT_TYPE = (String) row.get("OBJECT_TYPE");
                SEARCH_COLUMNS = (BigDecimal) row.get("SEARCH_COLUMNS");
                ID = (BigDecimal) row.get("ID");
                PARENT_ID = (BigDecimal) row.get("PARENT_ID");
                DEPTH = (BigDecimal) row.get("DEPTH");
                POSITION = (BigDecimal) row.get("POSITION");
                COST = (BigDecimal) row.get("COST");
                CPU_COST = (BigDecimal) row.get("CPU_COST");
                IO_COST = (BigDecimal) row.get("IO_COST");
                CARDINALITY = (BigDecimal) row.get("CARDINALITY");
                PARTITION_START = (String) row.get("PARTITION_START");
                PARTITION_END = (String) row.get("PARTITION_END");
                OTHERS = (String) row.get("OTHERS");
                ACCESS_PREDICATES = (String) row.get("ACCESS_PREDICATES");
                FILTER_PREDICATES = (String) row.get("FILTER_PREDICATES");
                ADVISED_COLNO = (BigDecimal) row.get("ADVISED_COLNO");

                makeAdditionalInfo();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void makeAdditionalInfo() {
        if (COST != null) {
            // The pattern groups digits in threes and keeps no decimals, using the default
            // locale's symbols: COST 1234567 gives "COST [1,234,567]" followed by a newline in a
            // comma-grouping locale.
            additionalInfo.append("COST [" + new DecimalFormat("###,###,###,###,###,###,##0").format(COST) + "]\n");
        }
    }

    /**
     * Returns 13 cells with their raw values, nulls included. The order must match the columns
     * array in ExplainStatisticsTableModelTIBERO, because getData there pairs cells with column
     * names by index.
     */
    public List getStatisticsTableList() {
        List row = new DSGridItemModel();
        DSGridCellModel cell = null;

        // TIMESTAMP
        // ID
        // ORD
        // DEPTH
        // OPERATION
        // OBJECT_OWNER
        // OBJECT_NAME
        // OBJECT_TYPE
        // SEARCH_COLUMNS
        // COST
        // CARDINALITY
        // PARTITION_START
        // PARTITION_END

        cell = new DSGridCellModel(); cell.setValue(TIMESTAMP); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(ID); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(ORD); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(DEPTH); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(OPERATION); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(OBJECT_OWNER); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(OBJECT_NAME); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(OBJECT_TYPE); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(SEARCH_COLUMNS); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(COST); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(CARDINALITY); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(PARTITION_START); row.add(cell);
        cell = new DSGridCellModel(); cell.setValue(PARTITION_END); row.add(cell);

        return row;
    }

    /**
     * Builds two-element rows of label and text: ID and the four cost and cardinality rows first,
     * then the predicate rows, then OBJECT_NAME last.
     */
    public List getPredicateMap() {
        List rows = new DSGridItemModel();

        rows.add(getItemModel("ID", ID));
        rows.add(getItemModel("COST", COST));
        rows.add(getItemModel("CPU_COST", CPU_COST));
        rows.add(getItemModel("IO_COST", IO_COST));
        rows.add(getItemModel("CARDINALITY", CARDINALITY));

        if (ACCESS_PREDICATES != null) {
            // The marker is inserted before each keyword, so the keyword opens the next piece:
            // "A=1 AND B=2" becomes "A=1 :,:AND B=2" and splits into "A=1 " and "AND B=2".
            String temp = ACCESS_PREDICATES.replaceAll("AND", ":,:AND").replaceAll("OR", ":,:OR");
            String[] predicates = temp.split(":,:");
            for (int i=0;i<predicates.length;i++) {
                String projection = predicates[i];
                if (i==0) {
                    rows.add(getItemModel("ACCESS_PREDICATES", projection));
                } else {
                    // Pieces after the first get an empty label so the grid shows them as
                    // continuation lines under ACCESS_PREDICATES.
                    rows.add(getItemModel("", projection));
                }
            }
        } else {
            // A null predicate still yields a labelled row with a null value, so the label always
            // appears.
            rows.add(getItemModel("ACCESS_PREDICATES", null));
        }

        if (FILTER_PREDICATES != null) {
            // Here the marker goes after each keyword, so the keyword ends the previous piece:
            // "A=1 AND B=2" splits into "A=1 AND" and " B=2". The second piece is trimmed to
            // "B=2", but the first piece is not trimmed.
            String temp = FILTER_PREDICATES.replaceAll("AND", "AND:,:").replaceAll("OR", "OR:,:");
            String[] predicates = temp.split(":,:");
            for (int i=0;i<predicates.length;i++) {
                String projection = predicates[i];
                if (i==0) {
                    rows.add(getItemModel("FILTER_PREDICATES", projection));
                } else {
                    rows.add(getItemModel("", projection.trim()));
                }
            }
        } else {
            rows.add(getItemModel("FILTER_PREDICATES", null));
        }

        rows.add(getItemModel("OBJECT_NAME", OBJECT_NAME));
        return rows;
    }

    /**
     * Returns a row of the label followed by the value's text, or null when the value is null.
     */
    private DSGridItemModel getItemModel(String column, Object value) {
        DSGridItemModel itemModel = new DSGridItemModel();
        itemModel.add(column);
        // Numbers other than ID are grouped, so COST 1500 becomes "1,500", while ID 1500 stays
        // "1500" through toString.
        if (!column.equals("ID") && (value instanceof Number)) {
            DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,##0");
            itemModel.add((value != null) ? format.format(value) : null);
        } else {
            itemModel.add((value != null) ? value.toString() : null);
        }

        return itemModel;
    }

    public String getSTATEMENT_ID() {
        return STATEMENT_ID;
    }

    public Timestamp getTIMESTAMP() {
        return TIMESTAMP;
    }

    public String getOPERATION() {
        return OPERATION;
    }

    public String getOBJECT_OWNER() {
        return OBJECT_OWNER;
    }

    public String getOBJECT_NAME() {
        return OBJECT_NAME;
    }

    public String getOBJECT_TYPE() {
        return OBJECT_TYPE;
    }

    public BigDecimal getSEARCH_COLUMNS() {
        return SEARCH_COLUMNS;
    }

    public BigDecimal getID() {
        return ID;
    }

    public BigDecimal getPARENT_ID() {
        return PARENT_ID;
    }

    public BigDecimal getDEPTH() {
        return DEPTH;
    }

    /**
     * Replaces the DEPTH read from the row, and getStatisticsTableList then shows the new value.
     */
    public void setDEPTH(int depth) {
        DEPTH = BigDecimal.valueOf(depth);
    }

    public BigDecimal getPOSITION() {
        return POSITION;
    }

    public BigDecimal getCOST() {
        return COST;
    }

    public BigDecimal getCPU_COST() {
        return CPU_COST;
    }

    public BigDecimal getIO_COST() {
        return IO_COST;
    }

    public BigDecimal getCARDINALITY() {
        return CARDINALITY;
    }

    public String getPARTITION_START() {
        return PARTITION_START;
    }

    public String getPARTITION_END() {
        return PARTITION_END;
    }

    /**
     * Returns the ORD column; the tree model uses it to track the highest order.
     */
    public BigDecimal getORDER() {
        return ORD;
    }

    public String getACCESS_PREDICATES() {
        return ACCESS_PREDICATES;
    }

    public String getFILTER_PREDICATES() {
        return FILTER_PREDICATES;
    }

    /**
     * Returns an empty string when COST was null.
     */
    public String getAdditionalInfo() {
        return additionalInfo.toString();
    }

    public String getWarningMessage() {
        return warinigMessgae;
    }

    /**
     * Matches the three operation and option pairs by substring, so any text containing "TABLE
     * ACCESS" together with options containing "FULL" counts. A null in either argument returns
     * false.
     */
    private boolean isWarning(String operation, String options) {
        if (operation != null && options != null) {
            if (
                (operation.indexOf("TABLE ACCESS") != -1 && options.indexOf("FULL") != -1)
                    || (operation.indexOf("PARTITION RANGE") != -1 && options.indexOf("ALL") != -1)
                    || (operation.indexOf("MERGE JOIN") != -1 && options.indexOf("CARTESIAN") != -1)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when neither predicate is set, which lets the tree model skip rows without
     * predicates.
     */
    public String getPredicateText() {
        if (ACCESS_PREDICATES == null && FILTER_PREDICATES == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // String.valueOf turns a null ID into the text "null" before padding.
        sb.append(StringUtils.lPadding(String.valueOf(getID()), 5, " "));
        sb.append("  ");

        if (ACCESS_PREDICATES != null) {
            sb.append("access( ");
            sb.append(ACCESS_PREDICATES);
            sb.append(")");
        }

        if (FILTER_PREDICATES != null) {
            if (ACCESS_PREDICATES != null) {
                // The newline plus seven spaces equals the width of 5 plus the two separator
                // spaces, so "filter(" lines up under "access(" when the padded ID is five
                // characters long.
                sb.append("\n       ");
            }
            sb.append("filter( ");
            sb.append(FILTER_PREDICATES);
            sb.append(")");
        }

        return sb.toString();
    }
}
