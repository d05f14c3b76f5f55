/*
 * Supplies the help text shown as tooltips for the column headings of the explain result tables.
 * Eight two-column lookup tables each pair a heading key with its text, and eight label constants
 * name the result tables those lookups belong to. getColumnToolTipText compares the given table
 * label with the constants to choose one lookup table, then scans that table for the heading
 * without regard to case. The arrays are public and mutable, so a caller that changes an entry
 * changes what every later lookup returns.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2;

import org.zendarex.angelus.product.NLSMap;
import org.zendarex.angelus.product.NLS_Constants;

public class ExplainColumnHelpConstantsZOS {
    
    /**
     * Each label below is compared by value with the name argument of getColumnToolTipText, so a
     * caller must pass the same label text to reach the matching table. STATISTICS_TABLE is also
     * the table used by the one-argument overload.
     */
    public static final String STATISTICS_TABLE = NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE;
    public static final String USED_OBJECTS = NLS_Constants.TOOLTIP_Used_Objects;
    public static final String USABLE_INDEXES = NLS_Constants.LABEL_USABLE_INDEXES;
    public static final String STATEMENT_COST = NLS_Constants.LABEL_STATEMENT_COST;
    public static final String COLUMNS_OF_OBJECT = NLS_Constants.LABEL_COLUMNS_OF_OBJECT;
    public static final String COLUMNS_OF_INDEX = NLS_Constants.LABEL_COLUMNS_OF_INDEX;
    public static final String PREDICATE = NLS_Constants.LABEL_PREDICATES;
    public static final String COST = NLS_Constants.LABEL_COST;
    
    /**
     * Positions inside each two-element entry: the heading key sits at 0 and its tooltip text at
     * 1.
     */
    public static final int INDEX_COLUMN = 0;
    public static final int INDEX_COLUMN_TOOLTIP = 1;
    
    /**
     * Tooltips for the main plan table columns; this table is also the fallback for any table
     * label that matches none of the constants. A text may span several lines joined with \n, and
     * its first line gives the expanded heading.
     */
    public static final String[][] columnsToolTip = { { "QNO", "Query Number\n" + "UID SQL Statement\n"
    		+ "- Bind\uc2dc \ubd80\uc5ec (Source Program\uc758 SQL Line No)\n" + "- SQL Explain\uc2dc SET QUERYNO\ub85c \ubd80\uc5ec\ud560 \uc218 \uc788\uc74c\n"
    		+ "- Angelus\uc5d0\uc11c Dynamic Explain \uc218\ud589 \uc2dc 999999" },
    
    { "QBNO", "Query Block Number\n" + "\ud55c SQL\ubb38 \ub0b4\uc5d0\uc11c \uc218\ud589\ub418\ub294 Query\uc758 \uc21c\uc11c" },
    
    { "PROGNAME", "Program\n" + "Program\uba85(Package\uba85)\n" + "Angelus\uc5d0\uc11c Dynamic Explain \uc218\ud589 \uc2dc SYSLH200" },
    
    { "PNO", "Plan Number\n" + "Join \ubc0f Sort \ubc29\ubc95\n" + "- 0 : Outer Table (Composite Table)\n" + "- 1 : Nested loop join\n"
    		+ "- 2 : Merge scan join\n" + "- 3 : Sort (Order by, Group by, Distinct, Union)\n" + "- 4 : Hybrid Join" },
    		
    { "MT", "Method Type" },
    
    { "CRTR", "Creator\n" + "Access\ub418\ub294 Table\uc758 Creator\uba85" },
    
    { "TNM", "Table Name\n" + "Table\uba85 \ub610\ub294 View\uba85" },
    
    { "AT", "Access Type\n" + "Table\uc744 access\ud558\ub294 \ubc29\ubc95\n" + "- I : Index \uc0ac\uc6a9\n" + "- I1 : One-fetch Index Scan\n"
    		+ "- N : In List Access\n" + "- R : Tablespace Scan\n" + "- M : Multiple Index Access\ub97c \ud45c\uc2dc\n"
    		+ "- MX : Multiple Index Access\uc2dc Index Access \ud45c\uc2dc\n" + "- MI : Multiple Index Access\uc5d0\uc11c \uac80\ucd9c\ub41c RID\uc758 Intersect \uc218\ud589\n"
    		+ "- MU : Multiple Index Access\uc5d0\uc11c \uac80\ucd9c\ub41c RID\uc758 Union \uc218\ud589\n" + "- Blank : Update, Delete" },
    		
    { "MC", "Matching Columns\n" + "Index scan\uc2dc \uc0ac\uc6a9\ub418\ub294 Matching Column\uc218\n" + "- Index\ub97c \uc0ac\uc6a9\ud558\uace0, Matching Column\uc774 0\uc778 \uacbd\uc6b0 Non-matching Index Scan" },
    
    { "ACCRTR", "Index Creator\n" + "\uc0ac\uc6a9\ub418\ub294 Index\uc758 Creator" },
    
    { "ACNM", "Index Name\n" + "\uc0ac\uc6a9\ub418\ub294 Index\uba85" },
    
    { "IO", "Index Only\n" + "\u2018Y\u2019\uc778 \uacbd\uc6b0 Index Only Access" },
    
    { "SCU", "Sort for Unique (Composite Table)\n" + "Composite Table (Outer Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "SCJ", "Sort for Join (Composite Table)\n" + "Composite Table (Outer Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "SCO", "Sort for Order (Composite Table)\n" + "Composite Table (Outer Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "SCG", "Sort for Group (Composite Table)\n" + "Composite Table (Outer Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "TLM", "Tablespace Lock Mode\n" + "Tablespace\uc5d0 \uac78\ub9ac\ub294 Lock \uc720\ud615 " + "- S : Shared lock\n" + "- X : Exclusive lock\n"
    		+ "- IS : Intent shared lock\n" + "- IX : Intent exclusive lock" },
    		
    { "PF", "PreFetch\n" + "Prefetch \ubc1c\uc0dd \uc720\ud615\n" + "- S : Sequential prefetch\n" + "- L : List prefetch\n" + "- D : Dynamic prefetch" },
    
    { "PR", "Page Range" }, { "MS", "Multiple Index Operation Seq\n" + "Multiple index operation sequence number" }, { "PQBNO", "Parent Query Block Number" }, { "QBTP", "Query Block Type" }, { "COLLID", "Collection ID" }, { "BIND_TIME", "Bind Time" },
    		
    { "JTP", "Join Type\n" + "- L : Left outer join (Right outer join\uc740 Left outer join\uc73c\ub85c \ubcc0\uacbd)\n" + "- F : Full outer join" }, { "PARAMODE", "Parallelism Mode" },
    		
    { "SNU", "Sort for Unique (New Table)\n" + "New Table (Inner Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "SNJ", "Sort for Join (New Table)\n" + "New Table (Inner Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "SNO", "Sort for Order by (New Table)\n" + "New Table (Inner Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "SNG", "sort for Group by (New Table)\n" + "New Table (Inner Table)\uc5d0\uc11c sort\uac00 \ubc1c\uc0dd\ub418\uc5c8\ub294 \uc9c0 \uc720\ubba4\n"
    		+ "\u2018Y\u2019\uc774\uba74 \ud574\ub2f9 Sort \uc694\uac74\uc5d0 \uc758\ud55c sort\ubc1c\uc0dd" },
    		
    { "TIMESTAMP", "Explain Timestamp" }, { "VERSION", "Version" }
    		
    };
    
    /**
     * Tooltips for the USED_OBJECTS table. Keys such as NAME recur in other tables with different
     * text, which is why the table is chosen before the heading is searched.
     */
    public static final String[][] usedObjectColumnToolTip = { { "CREATOR", "Schema" }, { "NAME", "Name" }, { "COLCOUNT", "Number of Columns" },
    		{ "CARDF", "Total Number of Rows (Decimal)" }, { "NPAGESF", "Number of Pages" }, { "RECLENGTH", "Maximum Record Size" }, { "LABEL", "Label" },
    		{ "BPOOL", "Buffer Pool Name" }, { "PCTROWCOMP", "Percentage of Rows Compressed" },
    		{ "PCTPAGES", "Percentage of Active Table Space Pages" }, { "REMARKS", "User Comment Statement" },
    		{ "TYPE", "Type" }, { "STATSTIME", "Runstats Time" }
    		
    };
    
    /**
     * Tooltips for COLUMNS_OF_OBJECT. Only the first entry's text goes through NLSMap.getText, and
     * that call runs once, when the class is initialised.
     */
    public static final String[][] columnOfObjColumnToolTip = {
    		{ "TBCREATOR", NLSMap.getText("Schema") }, { "TBNAME", "Name" }, { "COLNO", "Column Number" },
    		{ "NAME", "Column Name" }, { "COLTYPE", "Column Type" }, { "LENGTH", "Column Length" },
    		{ "SCALE", "Scale of Decimal Data" }, { "NULLS", "Whether The Column Can Contain Null Values" },
    		{ "DEFAULT", "Default Indicator" }, { "COLCARDF", "Number of Distinct Values In The Column" }, { "LABEL", "Label" },
    		{ "HIGH2KEY(HEX)", "Second Highest Value" }, { "LOW2KEY(HEX)", "Second Lowest Value" },
    		{ "REMARKS", "User Comment Statement" }, { "TYPESCHEMA", "Type Schema" }, { "TYPENAME", "Type Name" }
    };
    
    /**
     * Tooltips for USABLE_INDEXES. Here NAME resolves to the index name, while in
     * columnOfObjColumnToolTip the same key gives the column name.
     */
    public static final String[][] usableIndexColumnToolTip = {
    		{ "TBCREATOR", "Table Schema" }, { "TBNAME", "Table Name" }, { "CREATOR", "Index Schema" },
    		{ "NAME", "Index Name" }, { "UNIQUERULE", "Whether The Index Is Unique" },
    		{ "NLEAF", "Number of Active Leaf Pages" }, { "NLEVELS", "Number of Levels In The Index Tree" },
    		{ "FIRSTKEYCARDF", "Number of Distinct Values of The First Key Column" },
    		{ "FULLKEYCARDF", "Number of Distinct Values of The Key" },
    		{ "CLUSTERRATIOF", "Percentage of Rows That Are In Clustering Order" },
    		{ "CLUSTERING", "Whether Cluster Was Specified" }, { "CLUSTERED", "Whether The Table Is Actually Clustered" },
    		{ "BPOOL", "Buffer Pool Name" }, { "INDEXTYPE", "Index Type" }, { "CREATEDTS", "Create Time" },
    		{ "COLCOUNT", "Number of Columns In The Key" }, { "ORG_FULLKEYCARDF", "Original FULLKEYCARDF Value" },
    		{ "STATSTIME", "Runstats Time" }
    };
    
    /**
     * Tooltips for COLUMNS_OF_INDEX. Keys like HIGH2KEY(HEX) include the bracketed suffix, so a
     * heading matches only if it carries that suffix too, compared ignoring case.
     */
    public static final String[][] columnOfIndexColumnToolTip = {
    		{ "IXCREATOR", "Index Schema" }, { "IXNAME", "Index Name" },
    		{ "COLSEQ", "Column Position In The Key" }, { "COLNAME", "Column Name" }, { "COLTYPE", "Column Type" },
    		{ "LENGTH", "Column Length" }, { "SCALE", "Scale of Decimal Data" },
    		{ "COLCARDF", "Number of Distinct Values" }, { "ORDERING", "Order of The Column In The Key" },
    		{ "LABEL", "Label" }, {
    		"HIGH2KEY(HEX)", "Second Highest Value" }, {
    		"LOW2KEY(HEX)", "Second Lowest Value" },
    		{ "TBCREATOR", "Table Schema" },
    		{ "TBNAME", "Table Name" }
    };
    

    /**
     * Tooltips for STATEMENT_COST, with one fixed English line per column.
     */
    public static final String[][] stmtCostColumnToolTip = {{ "QUERYNO", "Query Number" },{ "APPLNAME", "Application Name" },{ "PROGNAME", "Program" },
    		{ "COLLID", "Collection ID" }, { "GROUP_MEMBER", "Member Name" }, { "EXPLAIN_TIME", "Expain Time" }, { "STMT_TYPE", "Statement Type" },
    		{ "COST_CATEGORY", "Cost Category" }, { "PROCMS", "Processor Cost (In Milliseconds)" }, { "PROCSU", "Processor Cost (In Service Units)" },
    		{ "REASON", "Reasons for Cost Category B" }, { "STMT_ENCODE", "Encoding Scheme of The Statement" }};
    		
    /**
     * Tooltips for PREDICATE. Headings are matched against these keys exactly as spelled, apart
     * from case.
     */
    public static final String[][] predicateColumnToolTip = {
    		{ "QNO", "Query Number" }, { "QBNO", "Query Block Number" },
    		{ "PREDICATE_NO", "Predicate Number" }, { "ADDED_PRED", "Additional Predicate" },
    		{ "REDUNDANT_PRED", "Redundant Predicate" }, { "LEFT_TAB", "LHS Table Column Number" },
    		{ "RIGTH_TAB", "RHS Table Column Number" }, { "TYPE", "Type" },
    		{ "JOIN", "Whether Join Used" }, { "AFTER_JOIN", "Predicate Evaluation Phase" },
    		{ "SEARCHARG", "Whether This Predicate Is Sargable" },
    		{ "FILTER_FACTOR", "Filter Factor" }, { "TEXT", "Transformed Predicate Text" }};

    /**
     * Tooltips for COST, keyed by the same QNO, QBNO and PNO headings that the plan table uses,
     * together with its own row-count and cost columns.
     */
    public static final String[][] costColumnToolTip = { { "QNO", "Query Number" }, { "QBNO", "Query Block Number" }, { "PNO", "Plan Number" }, { "QUALIFIED_ROWS", "Number of Qualified Row" }, { "ROWS_STG1", "Number of DM Rows" }, { "ROWS_STG2", "Number of RDS Rows" }, { "COMP_CARD", "Total Composite Cardinality" }, { "IO_COST", "IO Cost" }, { "CPU_COST", "Cpu Cost" }, { "TOATL_COST", "Total Cost" } };
    
    /**
     * Looks the heading up in the plan table tooltips. It behaves on a miss or on null exactly
     * like the two-argument form.
     */
    public static String getColumnToolTipText(String head) {
	return getColumnToolTipText(head, STATISTICS_TABLE);
    }
    
    /**
     * Both arguments must be non-null, since name.equals and head.equalsIgnoreCase throw
     * NullPointerException otherwise. Returns null when the heading is not a key of the chosen
     * table. Example: ("mc", STATISTICS_TABLE) keeps columnsToolTip, matches "MC" ignoring case
     * and returns the Matching Columns text. ("NAME", USABLE_INDEXES) selects
     * usableIndexColumnToolTip and returns "Index Name".
     */
    public static String getColumnToolTipText(String head, String name) {
		String[][] tooltip = columnsToolTip;
		if (!name.equals(STATISTICS_TABLE)) {
		    // The branches are tried in order and the first label equal to name wins. A name that
		    // equals none of them falls back to columnsToolTip, the same table STATISTICS_TABLE
		    // selects.
		    if (name.equals(USED_OBJECTS)) {
		    	tooltip = usedObjectColumnToolTip;
		    } else if (name.equals(USABLE_INDEXES)) {
		    	tooltip = usableIndexColumnToolTip;
		    } else if (name.equals(STATEMENT_COST)) {
		    	tooltip = stmtCostColumnToolTip;
		    } else if (name.equals(COLUMNS_OF_OBJECT)) {
		    	tooltip = columnOfObjColumnToolTip;
		    } else if (name.equals(COLUMNS_OF_INDEX)) {
		    	tooltip = columnOfIndexColumnToolTip;
		    } else if (name.equals(PREDICATE)) {
		    	tooltip = predicateColumnToolTip;
		    } else if (name.equals(COST)) {
		    	tooltip = costColumnToolTip;
		    } else {
		    	tooltip = columnsToolTip;
		    }
		}
		// Stays null unless some key in the chosen table matches the heading.
		String rtn = null;
		if (tooltip != null) {
		    // The scan does not stop at a match, so if a key appeared twice in one table the later
		    // entry's text would be returned.
		    for (int i = 0; i < tooltip.length; i++) {
				if (head.equalsIgnoreCase(tooltip[i][INDEX_COLUMN])) {
				    rtn = tooltip[i][INDEX_COLUMN_TOOLTIP];
				}
		    }
		    return rtn;
		}
	
		return rtn;
    }
}
