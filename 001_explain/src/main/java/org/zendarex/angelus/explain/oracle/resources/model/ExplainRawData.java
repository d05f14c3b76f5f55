/*
 * Turns one Oracle plan-table row, given as a Map keyed by column name, into typed fields and
 * derives display data from them. The constructor casts each column into its field and then builds
 * the additional-info text and, when isWarning flags the operation and options, a warning message;
 * both helpers read the fields the casts have just set. getStatisticsTableList yields one 23-cell
 * grid row whose cell order matches the column names in ExplainStatisticsTableModelORA.
 * getPredicateMap yields name/value rows for a detail view, and getPredicateText yields a
 * printable access/filter line.
 */
package org.zendarex.angelus.explain.oracle.resources.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

/**
 *  ORACLE EXPLAIN PLAN 결과를 나타내는 모델 클래스
 */
public class ExplainRawData implements IExported {

    /**
     * Column values of one plan row, each read from the map key of the same name; a value stays
     * null when the key is absent, the map is null, or an earlier cast in the constructor failed.
     */
    private String  STATEMENT_ID = null;
    private BigDecimal  PLAN_ID = null;
    private Timestamp   TIMESTAMP = null;
    private String  REMARKS = null;
    private String  OPERATION = null;
    private String  OPTIONS = null;
    private String  OBJECT_NODE = null;
    private String  OBJECT_OWNER = null;
    private String  OBJECT_NAME = null;
    private String  OBJECT_ALIAS = null;
    private BigDecimal  OBJECT_INSTANCE = null;
    private String  OBJECT_TYPE = null;
    private String  OPTIMIZER = null;
    private BigDecimal  SEARCH_COLUMNS = null;
    private BigDecimal  ID = null;
    private BigDecimal  ORD = null;
    private BigDecimal  PARENT_ID = null;
    private BigDecimal  DEPTH = null;
    private BigDecimal  POSITION = null;
    private BigDecimal  COST = null;
    private BigDecimal  CARDINALITY = null;
    private BigDecimal  BYTES = null;
    private String  OTHER_TAG = null;
    private String  PARTITION_START = null;
    private String  PARTITION_STOP = null;
    private BigDecimal  PARTITION_ID = null;
    private String  OTHER = null;
    private String  DISTRIBUTION = null;
    private BigDecimal  CPU_COST = null;
    private BigDecimal  IO_COST = null;
    private BigDecimal  TEMP_SPACE = null;
    private String  ACCESS_PREDICATES = null;
    private String  FILTER_PREDICATES = null;
    private String  PROJECTION = null;
    private BigDecimal  TIME = null;
    private String  QBLOCK_NAME = null;

    /**
     * Set only when isWarning matches OPERATION and OPTIONS; otherwise null, which
     * getWarningMessage returns as is.
     */
    private String  warinigMessgae = null;
    /**
     * Filled once by makeAdditionalInfo in the constructor; stays empty for a null map or when a
     * cast fails before that call.
     */
    private StringBuffer    additionalInfo = new StringBuffer();


    public ExplainRawData(Map row)
    {
        // A null map leaves every column null, no additional info and no warning message.
        if (row != null)
        {
            try
            {
                // Each cast throws ClassCastException if the map holds another type under that
                // key; the catch then keeps the fields assigned so far, leaves the later ones null
                // and skips both derived values.
                STATEMENT_ID = (String)row.get("STATEMENT_ID");
                PLAN_ID = (BigDecimal)row.get("PLAN_ID");
                ORD = (BigDecimal)row.get("ORD");
                TIMESTAMP = (Timestamp)row.get("TIMESTAMP");
                REMARKS = (String)row.get("REMARKS");
                OPERATION = (String)row.get("OPERATION");
                OPTIONS = (String)row.get("OPTIONS");
                OBJECT_NODE = (String)row.get("OBJECT_NODE");
                OBJECT_OWNER = (String)row.get("OBJECT_OWNER");
                OBJECT_NAME = (String)row.get("OBJECT_NAME");
                OBJECT_ALIAS = (String)row.get("OBJECT_ALIAS");
                OBJECT_INSTANCE = (BigDecimal)row.get("OBJECT_INSTANCE");
                OBJECT_TYPE = (String)row.get("OBJECT_TYPE");
                OPTIMIZER = (String)row.get("OPTIMIZER");
                SEARCH_COLUMNS = (BigDecimal)row.get("SEARCH_COLUMNS");
                ID = (BigDecimal)row.get("ID");
                PARENT_ID = (BigDecimal)row.get("PARENT_ID");
                DEPTH = (BigDecimal)row.get("DEPTH");
                POSITION = (BigDecimal)row.get("POSITION");
                COST = (BigDecimal)row.get("COST");
                CARDINALITY = (BigDecimal)row.get("CARDINALITY");
                BYTES = (BigDecimal)row.get("BYTES");
                OTHER_TAG = (String)row.get("OTHER_TAG");
                PARTITION_START = (String)row.get("PARTITION_START");
                PARTITION_STOP = (String)row.get("PARTITION_STOP");
                PARTITION_ID = (BigDecimal)row.get("PARTITION_ID");
                OTHER = (String)row.get("OTHER");
                DISTRIBUTION = (String)row.get("DISTRIBUTION");
                CPU_COST = (BigDecimal)row.get("CPU_COST");
                IO_COST = (BigDecimal)row.get("IO_COST");
                TEMP_SPACE = (BigDecimal)row.get("TEMP_SPACE");
                ACCESS_PREDICATES = (String)row.get("ACCESS_PREDICATES");
                FILTER_PREDICATES = (String)row.get("FILTER_PREDICATES");
                PROJECTION = (String)row.get("PROJECTION");
                TIME = (BigDecimal)row.get("TIME");
                QBLOCK_NAME = (String)row.get("QBLOCK_NAME");

                // Must run after the casts because both helpers read the fields just assigned.
                makeAdditionalInfo();
                makeWarningMessage();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds one entry per non-null figure, e.g. CPU_COST 1234567, IO_COST 3 and TIME 1 give
     * "CPU_COST [1,234,567]\nIO_COST [3]\nTIME [1]" in a locale that groups with commas.
     */
    private void makeAdditionalInfo()
    {
        if (CPU_COST != null)
        {
            // The pattern has no fraction digits, so a fractional cost is rounded half-even to a
            // whole number (2.5 becomes 2) and grouped by thousands with the default locale's
            // separator.
            additionalInfo.append(
                new StringBuilder("CPU_COST [")
                    .append(new DecimalFormat("###,###,###,###,###,###,##0").format(CPU_COST)).append("]\n")
                    .toString()
            );
        }

        if (IO_COST != null)
        {
            additionalInfo.append(
                new StringBuilder("IO_COST [")
                    .append(new DecimalFormat("###,###,###,###,###,###,##0").format(IO_COST)).append("]\n")
                    .toString()
            );
        }

        if (TIME != null)
        {
            // TIME is appended through BigDecimal.toString, without grouping and without a
            // trailing newline.
            additionalInfo.append(
                new StringBuilder("TIME [")
                    .append(TIME).append("]")
                    .toString()
            );
        }
    }


    /**
     * Builds operation and options each followed by a space, e.g. "TABLE ACCESS FULL " for
     * operation TABLE ACCESS with options FULL.
     */
    private void makeWarningMessage()
    {
        if (isOperationWarning() || isOptionWarning())
        {
            StringBuffer temp = new StringBuffer();
            if (getOPERATION() != null)
            {
                temp.append(
                    new StringBuilder(String.valueOf(getOPERATION())).append(" ")
                        .toString()
                );
            }
            if (getOPTIONS() != null)
            {
                temp.append(
                    new StringBuilder(String.valueOf(getOPTIONS())).append(" ")
                        .toString()
                );
            }
            this.warinigMessgae = temp.toString();
        }
    }


    /**
     * Returns one grid row of 23 DSGridCellModel cells holding raw, unformatted values;
     * ExplainStatisticsTableModelORA.getData pairs cell c with column name c, so adding, removing
     * or reordering a cell here must be mirrored in its columns array.
     */
    @SuppressWarnings("unchecked")
    public List getStatisticsTableList()
    {
        List row = new DSGridItemModel();
        DSGridCellModel cell = null;

        cell = new DSGridCellModel();
        cell.setValue(this.QBLOCK_NAME);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.PLAN_ID);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.TIMESTAMP);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.ID);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.ORD);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.DEPTH);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OPERATION);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OPTIONS);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OBJECT_NODE);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OBJECT_OWNER);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OBJECT_NAME);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OBJECT_ALIAS);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OBJECT_INSTANCE);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OBJECT_TYPE);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OPTIMIZER);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.SEARCH_COLUMNS);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.COST);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.CARDINALITY);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.BYTES);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.OTHER_TAG);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.DISTRIBUTION);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.PARTITION_START);
        row.add(cell);

        cell = new DSGridCellModel();
        cell.setValue(this.PARTITION_STOP);
        row.add(cell);

        return row;
    }


    /**
     * Builds two-column (name, value) rows: the numeric figures always appear, even when null,
     * DISTRIBUTION and OTHER_TAG only when non-null, and each predicate or projection text is
     * split into pieces with its name on the first piece and an empty name on the rest.
     */
    @SuppressWarnings("unchecked")
    public List getPredicateMap()
    {
        List rows = new DSGridItemModel();
        rows.add(getItemModel("ID", ID));
        rows.add(getItemModel("COST", COST));
        rows.add(getItemModel("CPU_COST", CPU_COST));
        rows.add(getItemModel("IO_COST", IO_COST));
        rows.add(getItemModel("TIME", TIME));
        rows.add(getItemModel("BYTES", BYTES));
        rows.add(getItemModel("CARDINALITY", CARDINALITY));
        rows.add(getItemModel("TEMP_SPACE", TEMP_SPACE));

        if (ACCESS_PREDICATES != null)
        {
            // Splits before each AND or OR, so "A=1 AND B=2" gives "A=1 " and "AND B=2"; the match
            // is on plain text, so AND or OR inside a word also splits.
            String temp = ACCESS_PREDICATES.replaceAll("AND", ":,:AND").replaceAll("OR", ":,:OR");
            String[] predicates =  temp.split(":,:");

            for (int i=0; i<predicates.length; i++)
            {
                String projection =  predicates[i];

                if (i == 0)
                    rows.add(getItemModel("ACCESS_PREDICATES", projection));
                else
                    rows.add(getItemModel("", projection));
            }
        }
        else
        {
            rows.add(getItemModel("ACCESS_PREDICATES", null));
        }


        if (FILTER_PREDICATES != null)
        {
            // Splits after each AND or OR instead, so "A=1 AND B=2" gives "A=1 AND" and " B=2",
            // which the continuation row trims to "B=2"; the first piece is not trimmed.
            String temp = FILTER_PREDICATES.replaceAll("AND", "AND:,:").replaceAll("OR", "OR:,:");
            String[] predicates =  temp.split(":,:");

            for (int i=0; i<predicates.length; i++)
            {
                String projection =  predicates[i];

                if (i == 0)
                    rows.add(getItemModel("FILTER_PREDICATES", projection));
                else
                    rows.add(getItemModel("", projection.trim()));
            }
        }
        else
        {
            rows.add(getItemModel("FILTER_PREDICATES", null));
        }


        if (this.DISTRIBUTION != null)
            rows.add(getItemModel("DISTRIBUTION", DISTRIBUTION));

        if (this.OTHER_TAG != null)
            rows.add(getItemModel("OTHER_TAG", OTHER_TAG));

        if (PROJECTION != null)
        {
            // Splits after each comma followed by a space, so "X, Y" gives "X, " and "Y"; a comma
            // with no space after it, as in "[NUMBER,22]", stays inside its piece.
            String temp = PROJECTION.replaceAll(", ", ", :,:");
            String[] projections =  temp.split(":,:");

            for (int i=0; i<projections.length; i++)
            {
                String projection =  projections[i];

                if (i == 0)
                    rows.add(getItemModel("PROJECTION", projection));
                else
                    rows.add(getItemModel("", projection));
            }
        }
        else
        {
            rows.add(getItemModel("PROJECTION", null));
        }

        rows.add(getItemModel("QBLOCK_NAME", QBLOCK_NAME));
        rows.add(getItemModel("OBJECT_ALIAS", OBJECT_ALIAS));

        return rows;
    }


    /**
     * Makes a two-element row of name and text value: numbers other than ID get digit grouping, so
     * COST 1234567 shows as 1,234,567 while ID 1234 stays 1234; non-numbers use toString and null
     * stays null.
     */
    @SuppressWarnings("unchecked")
	private DSGridItemModel getItemModel(String column, Object value)
    {
        DSGridItemModel itemModel = new DSGridItemModel();
        itemModel.add(column);

        if (column.equals("ID") || !(value instanceof Number))
        {
            itemModel.add(value != null ? value.toString() : null);
        }
        else
        {
            DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,##0");
            itemModel.add(value != null ? format.format(value) : null);
        }

        return itemModel;
    }


    /**************************************
     * Accessors
     **************************************/

    public String getSTATEMENT_ID() {
        return STATEMENT_ID;
    }
    public BigDecimal getPLAN_ID() {
        return PLAN_ID;
    }
    public Timestamp getTIMESTAMP() {
        return TIMESTAMP;
    }
    public String getREMARKS() {
        return REMARKS;
    }
    public String getOPERATION() {
        return OPERATION;
    }
    public String getOPTIONS() {
        return OPTIONS;
    }
    public String getOBJECT_NODE() {
        return OBJECT_NODE;
    }
    public String getOBJECT_OWNER() {
        return OBJECT_OWNER;
    }
    public String getOBJECT_NAME() {
        return OBJECT_NAME;
    }
    public String getOBJECT_ALIAS() {
        return OBJECT_ALIAS;
    }
    public BigDecimal getOBJECT_INSTANCE() {
        return OBJECT_INSTANCE;
    }
    public String getOBJECT_TYPE() {
        return OBJECT_TYPE;
    }
    public String getOPTIMIZER() {
        return OPTIMIZER;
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
     * Replaces DEPTH with a caller-supplied level; grid rows built by getStatisticsTableList after
     * this call show the new value.
     */
    public void setDEPTH(int depth) {
        this.DEPTH = BigDecimal.valueOf(depth);
    }
    public BigDecimal getPOSITION() {
        return POSITION;
    }
    public BigDecimal getCOST() {
        return COST;
    }
    public BigDecimal getCARDINALITY() {
        return CARDINALITY;
    }
    public BigDecimal getBYTES() {
        return BYTES;
    }
    public String getOTHER_TAG() {
        return OTHER_TAG;
    }
    public String getPARTITION_START() {
        return PARTITION_START;
    }
    public String getPARTITION_STOP() {
        return PARTITION_STOP;
    }
    public BigDecimal getPARTITION_ID() {
        return PARTITION_ID;
    }
    public String getOTHER() {
        return OTHER;
    }
    /**
     * Exposes the ORD column under the name ORDER.
     */
    public BigDecimal getORDER() {
        return ORD;
    }
    public String getDISTRIBUTION() {
        return DISTRIBUTION;
    }
    public BigDecimal getCPU_COST() {
        return CPU_COST;
    }
    public BigDecimal getIO_COST() {
        return IO_COST;
    }
    public BigDecimal getTEMP_SPACE() {
        return TEMP_SPACE;
    }
    public String getACCESS_PREDICATES() {
        return ACCESS_PREDICATES;
    }
    public String getFILTER_PREDICATES() {
        return FILTER_PREDICATES;
    }
    public String getPROJECTION() {
        return PROJECTION;
    }
    public BigDecimal getTIME() {
        return TIME;
    }
    public String getQBLOCK_NAME() {
        return QBLOCK_NAME;
    }
    /**
     * Returns the text built in the constructor; an empty string, not null, when no figure was
     * present.
     */
    public String getAdditionalInfo() {
        return additionalInfo.toString();
    }
    /**
     * Delegates to isWarning on the operation and options pair.
     */
    public boolean isOperationWarning() {
        return isWarning(OPERATION, OPTIONS);
    }
    public boolean isOptionWarning() {
        return isWarning(OPERATION, OPTIONS);
    }
    public String getWarningMessage() {
        return warinigMessgae;
    }

    /**************************************
     * Privates
     **************************************/

    private boolean isWarning(String operation, String options)
    {
        // True only when both are non-null and one of three case-sensitive substring pairs is
        // found: TABLE ACCESS with FULL, PARTITION RANGE with ALL, or MERGE JOIN with CARTESIAN.
        if (operation != null && options != null) {
             if ((operation.indexOf("TABLE ACCESS") != -1 && options.indexOf("FULL") != -1) ||
                     (operation.indexOf("PARTITION RANGE") != -1 && options.indexOf("ALL") != -1) ||
                     (operation.indexOf("MERGE JOIN") != -1 && options.indexOf("CARTESIAN") != -1)
                )
                 return true;
         }
         return false;
    }

    /**
     * Formats the ID passed through StringUtils.lPadding to width 5, two spaces, then access( ...
     * ) and/or filter( ... ); returns null when neither predicate is present.
     */
    public String getPredicateText()
    {
        if (this.ACCESS_PREDICATES == null && this.FILTER_PREDICATES == null)
            return null;

        StringBuffer sb = new StringBuffer();
        // A null ID prints as "null" through String.valueOf.
        sb.append(StringUtils.lPadding(String.valueOf(getID()), 5, " "));
        sb.append("  ");

        if (this.ACCESS_PREDICATES != null)
        {
            sb.append("access( ");
            sb.append(this.ACCESS_PREDICATES);
            sb.append(")");
        }

        if (this.FILTER_PREDICATES != null)
        {
            // With both predicates, filter goes on a new line indented seven spaces, the width of
            // the five-wide ID plus the two-space gap, so it lines up under access(.
            if (this.ACCESS_PREDICATES != null)
                sb.append("\n       ");

            sb.append("filter( ");
            sb.append(this.FILTER_PREDICATES);
            sb.append(")");
        }

        return sb.toString();
    }
}
