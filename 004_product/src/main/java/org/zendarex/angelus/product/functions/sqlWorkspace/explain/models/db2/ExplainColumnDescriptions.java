/*
 * Holds lookup tables that map DB2 explain and catalog column names to display descriptions, and
 * looks up a description from a column name plus a category key. Each table is an array of
 * two-element rows, with the column name at index firstOption and its text at index secondOption.
 * The category key fields take their values from Messages2 and select which table getDescription
 * scans; the one-argument form always uses the plan table. All state is static and is set when the
 * class is initialized, so every caller reads the same arrays.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2;

import org.zendarex.angelus.product.NlsMessages;
import org.zendarex.angelus.product.Messages2;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class ExplainColumnDescriptions {
	
	/**
	 * Category keys that getDescription compares with String.equals; each one copies the matching
	 * Messages2 field at class initialization, and any other string passed as a flag falls back to
	 * the plan table.
	 */
	public static final String planTableKey = Messages2.planTable;
	public static final String tableStatsKey= Messages2.tableStatistics;
	public static final String indexStatsKey = Messages2.indexStatistics;
	public static final String statementKey = Messages2.statement;
	public static final String columnStatsKey = Messages2.columnStatistics;
	public static final String keyColumnStatsKey = Messages2.keyColumnStatistics;
	public static final String predicateKey = Messages2.predicate;
	public static final String costKey = Messages2.cost;
	
	/**
	 * Position of the column name inside each two-element row.
	 */
	public static final int firstOption = 0;
	/**
	 * Position of the description inside each two-element row.
	 */
	public static final int secondOption = 1;
	
	/**
	 * Describes plan table columns by the short names used here, such as QNO, PNO and AT. Each
	 * description starts with an English title, and where more text follows it is separated by
	 * newline characters, so a display must honor line breaks to show code lists such as the PNO
	 * values 0 to 4.
	 */
	public static final String[][] planColumnLabels = {
			{"QNO","Query Number\nUID SQL Statement\n- Bind\ufffd\ufffd \ufffd\u03bf\ufffd (Source Program\ufffd\ufffd SQL Line No)\n- SQL Explain\ufffd\ufffd SET QUERYNO\ufffd\ufffd \ufffd\u03bf\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n- Angelus\ufffd\ufffd\ufffd\ufffd Dynamic Explain \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd 999999" },
		    {"QBNO","Query Block Number\n\ufffd\ufffd SQL\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u01f4\ufffd Query\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd" },
		    {"PROGNAME", "Program\nProgram\ufffd\ufffd(Package\ufffd\ufffd)\nAngelus\ufffd\ufffd\ufffd\ufffd Dynamic Explain \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd SYSLH200" },
		    {"PNO", "Plan Number\nJoin \ufffd\ufffd Sort \ufffd\ufffd\ufffd\n- 0 : Outer Table (Composite Table)\n- 1 : Nested loop join\n- 2 : Merge scan join\n- 3 : Sort (Order by, Group by, Distinct, Union)\n- 4 : Hybrid Join" },
		    {"MT","Method Type" },
		    {"CRTR","Creator\nAccess\ufffd\u01f4\ufffd Table\ufffd\ufffd Creator\ufffd\ufffd" },
		    {"TNM","Table Name\nTable\ufffd\ufffd \ufffd\u01f4\ufffd View\ufffd\ufffd" },
		    {"AT","Access Type\nTable\ufffd\ufffd access\ufffd\u03f4\ufffd \ufffd\ufffd\ufffd\n- I : Index \ufffd\ufffd\ufffd\n- I1 : One-fetch Index Scan\n- N : In List Access\n- R : Tablespace Scan\n- M : Multiple Index Access\ufffd\ufffd \u01e5\ufffd\ufffd\n- MX : Multiple Index Access\ufffd\ufffd Index Access \u01e5\ufffd\ufffd\n- MI : Multiple Index Access\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd RID\ufffd\ufffd Intersect \ufffd\ufffd\ufffd\ufffd\n- MU : Multiple Index Access\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd RID\ufffd\ufffd Union \ufffd\ufffd\ufffd\ufffd\n- Blank : Update, Delete" },
		    {"MC","Matching Columns\nIndex scan\ufffd\ufffd \ufffd\ufffd\ufffd\u01f4\ufffd Matching Column\ufffd\ufffd\n- Index\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f0\ufffd, Matching Column\ufffd\ufffd 0\ufffd\ufffd \ufffd\ufffd\ufffd Non-matching Index Scan" },
		    {"ACCRTR","Index Creator\n\ufffd\ufffd\ufffd\u01f4\ufffd Index\ufffd\ufffd Creator" },
		    {"ACNM","Index Name\n\ufffd\ufffd\ufffd\u01f4\ufffd Index\ufffd\ufffd" },
		    {"IO","Index Only\n\ufffd\ufffdY\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd Index Only Access" },		    
		    {"SCU","Sort for Unique (Composite Table)\nComposite Table (Outer Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd" },
		    {"SCJ","Sort for Join (Composite Table)\nComposite Table (Outer Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd" },
		    {"SCO","Sort for Order (Composite Table)\nComposite Table (Outer Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd" },
		    {"SCG","Sort for Group (Composite Table)\nComposite Table (Outer Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd" },
		    {"TLM","Tablespace Lock Mode\nTablespace\ufffd\ufffd \ufffd\u0278\ufffd\ufffd\ufffd Lock \ufffd\ufffd\ufffd\ufffd - S : Shared lock\n- X : Exclusive lock\n- IS : Intent shared lock\n- IX : Intent exclusive lock" },
		    {"PF","PreFetch\nPrefetch \ufffd\u07fb\ufffd \ufffd\ufffd\ufffd\ufffd\n- S : Sequential prefetch\n- L : List prefetch\n- D : Dynamic prefetch" },
		    {"PR","Page Range" },
		    {"MS","Multiple Index Operation Seq\nMultiple index operation sequence number"},
		    {"PQBNO","Parent Query Block Number"},
		    {"QBTP","Query Block Type"},
		    {"COLLID","Collection ID"},
		    {"BIND_TIME","Bind Time"},
		    {"JTP","Join Type\n- L : Left outer join (Right outer join\ufffd\ufffd Left outer join\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd)\n- F : Full outer join"},
		    {"PARAMODE","Parallelism Mode"},
		    {"SNU","Sort for Unique (New Table)\nNew Table (Inner Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd"},
		    {"SNJ","Sort for Join (New Table)\nNew Table (Inner Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd"},
		    {"SNO","Sort for Order by (New Table)\nNew Table (Inner Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd"},
		    {"SNG","sort for Group by (New Table)\nNew Table (Inner Table)\ufffd\ufffd\ufffd\ufffd sort\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u01fe\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\n\ufffd\ufffdY\ufffd\ufffd\ufffd\u0338\ufffd \ufffd\u0634\ufffd Sort \ufffd\ufffd\u01ff\ufffd \ufffd\ufffd\ufffd\ufffd sort\ufffd\u07fb\ufffd"},
		    {"TIMESTAMP","Explain Timestamp"},
		    {"VERSION","Version"}
		};
	
	/**
	 * Table statistics labels, chosen when the flag equals tableStatsKey; every description here
	 * is a single line.
	 */
	public static final String[][] tableColumnLabels = {
		{"CREATOR","Schema"},
		{"NAME","Name"},
		{"COLCOUNT","Number of Columns"},
		{"CARDF","Total Number of Rows (Decimal)"},
		{"NPAGESF","Number of Pages"},
		{"RECLENGTH","Maximum Record Size"},
		{"LABEL","Label"},
		{"BPOOL","Buffer Pool Name"},
		{"PCTROWCOMP","Percentage of Rows Compressed"},
		{"PCTPAGES","Percentage of Active Table Space Pages"},
		{"REMARKS","User Comment Statement"},
		{"TYPE","Type"},
		{"STATSTIME","Runstats Time"}
	};


	/**
	 * Column statistics labels. The first description is resolved through NlsMessages.getMessage
	 * once, at class initialization, while the rest are fixed English strings. Names such as
	 * HIGH2KEY(HEX) include the suffix, so a lookup must pass the full text to match.
	 */
	public static final String[][] columnLabels = {
		{"TBCREATOR",NlsMessages.getMessage("Schema")},
		{"TBNAME","Name"},
		{"COLNO","Column Number"},
		{"NAME","Column Name"},
		{"COLTYPE","Column Type"},
		{"LENGTH","Column Length"},
		{"SCALE","Scale of Decimal Data"},
		{"NULLS","Whether The Column Can Contain Null Values"},
		{"DEFAULT","Default Indicator"},
		{"COLCARDF","Number of Distinct Values In The Column"},
		{"LABEL","Label"},
		{"HIGH2KEY(HEX)","Second Highest Value"},
		{"LOW2KEY(HEX)","Second Lowest Value"},
		{"REMARKS","User Comment Statement"},
		{"TYPESCHEMA","Type Schema"},
		{"TYPENAME","Type Name"}
	};

	
	/**
	 * Index statistics labels, chosen by indexStatsKey; TBCREATOR here reads "Table Schema", which
	 * differs from the column statistics text for the same name, so the category flag decides
	 * which one a caller gets.
	 */
	public static final String[][] indexLabels = {
		{"TBCREATOR","Table Schema"},
		{"TBNAME","Table Name"},
		{"CREATOR","Index Schema"},
		{"NAME","Index Name"},
		{"UNIQUERULE","Whether The Index Is Unique"},
		{"NLEAF","Number of Active Leaf Pages"},
		{"NLEVELS","Number of Levels In The Index Tree"},
		{"FIRSTKEYCARDF","Number of Distinct Values of The First Key Column"},
		{"FULLKEYCARDF","Number of Distinct Values of The Key"},
		{"CLUSTERRATIOF","Percentage of Rows That Are In Clustering Order"},
		{"CLUSTERING","Whether Cluster Was Specified"},
		{"CLUSTERED","Whether The Table Is Actually Clustered"},
		{"BPOOL","Buffer Pool Name"},
		{"INDEXTYPE","Index Type"},
		{"CREATEDTS","Create Time"},
		{"COLCOUNT","Number of Columns In The Key"},
		{"ORG_FULLKEYCARDF","Original FULLKEYCARDF Value"},
		{"STATSTIME","Runstats Time"}
	};
	
	/**
	 * Key column statistics labels, chosen by keyColumnStatsKey; the table schema and name rows
	 * come last, and lookup does not depend on row order except when names repeat.
	 */
	public static final String[][] keyColumnLabels = {
		{"IXCREATOR","Index Schema"},
		{"IXNAME","Index Name"},
		{"COLSEQ","Column Position In The Key"},
		{"COLNAME","Column Name"},
		{"COLTYPE","Column Type"},
		{"LENGTH","Column Length"},
		{"SCALE","Scale of Decimal Data"},
		{"COLCARDF","Number of Distinct Values"},
		{"ORDERING","Order of The Column In The Key"},
		{"LABEL","Label"},
		{"HIGH2KEY(HEX)","Second Highest Value"},
		{"LOW2KEY(HEX)","Second Lowest Value"},
		{"TBCREATOR","Table Schema"},
		{"TBNAME","Table Name"}		
	};
	
	/**
	 * Statement-level explain labels, chosen by statementKey.
	 */
	public static final String[][] statementLabels = {
		{"QUERYNO","Query Number"},
		{"APPLNAME","Application Name"},
		{"PROGNAME","Program"},
		{"COLLID","Collection ID"},
		{"GROUP_MEMBER","Member Name"},
		{"EXPLAIN_TIME","Expain Time"},
		{"STMT_TYPE","Statement Type"},
		{"COST_CATEGORY","Cost Category"},
		{"PROCMS","Processor Cost (In Milliseconds)"},
		{"PROCSU","Processor Cost (In Service Units)"},
		{"REASON","Reasons for Cost Category B"},
		{"STMT_ENCODE","Encoding Scheme of The Statement"}
	};
	
	/**
	 * Predicate labels, chosen by predicateKey; getDescription("QNO", predicateKey) returns "Query
	 * Number", while the plan table returns its longer multi-line QNO text for the same name.
	 */
	public static final String[][] predicateLabels = {
		{"QNO","Query Number"},
		{"QBNO","Query Block Number"},
		{"PREDICATE_NO","Predicate Number"},
		{"ADDED_PRED","Additional Predicate"},
		{"REDUNDANT_PRED","Redundant Predicate"},
		{"LEFT_TAB","LHS Table Column Number"},
		{"RIGTH_TAB","RHS Table Column Number"},
		{"TYPE","Type"},
		{"JOIN","Whether Join Used"},
		{"AFTER_JOIN","Predicate Evaluation Phase"},
		{"SEARCHARG","Whether This Predicate Is Sargable"},
		{"FILTER_FACTOR","Filter Factor"},
		{"TEXT","Transformed Predicate Text"}
	};
	
	/**
	 * Cost labels, chosen by costKey; QNO, QBNO and PNO repeat names from the plan table with
	 * short single-line descriptions.
	 */
	public static final String[][] costLabels = {
		{"QNO","Query Number"},
		{"QBNO","Query Block Number"},
		{"PNO","Plan Number"},
		{"QUALIFIED_ROWS","Number of Qualified Row"},
		{"ROWS_STG1","Number of DM Rows"},
		{"ROWS_STG2","Number of RDS Rows"},
		{"COMP_CARD","Total Composite Cardinality"},
		{"IO_COST","IO Cost"},
		{"CPU_COST","Cpu Cost"},
		{"TOATL_COST","Total Cost"}
	};

	
	/**
	 * Treats name as a plan table column; for example getDescription("pno") matches "PNO" without
	 * regard to case and returns the multi-line plan number text.
	 */
	public static String getDescription(String name) {
		return getDescription(name,planTableKey);
	}
	
	/**
	 * Picks one label table from flag, then scans every row comparing name to the first element
	 * without regard to case, and returns the second element of a match, or null when no row
	 * matches. flag must not be null because equals is called on it, and a null name throws
	 * because it is the receiver of equalsIgnoreCase and every table has rows.
	 */
	public static String getDescription(String name,String flag) {
		String[][] DESC = null;
		// Flags must match exactly, including case. An unmatched flag uses the plan table, so
		// getDescription("NAME", "other") finds no row and returns null rather than a table
		// statistics label. If two key fields ever hold equal strings, the earlier branch in this
		// chain takes precedence.
		if(flag.equals(planTableKey)) DESC = planColumnLabels;
		else if(flag.equals(tableStatsKey)) DESC = tableColumnLabels;
		else if(flag.equals(indexStatsKey)) DESC = indexLabels;
		else if(flag.equals(statementKey)) DESC = statementLabels;
		else if(flag.equals(columnStatsKey)) DESC = columnLabels;
		else if(flag.equals(keyColumnStatsKey)) DESC = keyColumnLabels;
		else if(flag.equals(predicateKey)) DESC = predicateLabels;
		else if(flag.equals(costKey)) DESC = costLabels;
		else DESC = planColumnLabels;
		
		// Stays null unless some row matches, which is what callers receive for unknown names.
		String description = null;
		
		if(DESC == null) return description;

		// the last matching entry wins
		for(int i=0;i<DESC.length;i++) {
			// The loop never breaks early and every row is compared; for example "tbname" with
			// columnStatsKey matches the second row and yields "Name".
			if(name.equalsIgnoreCase(DESC[i][firstOption])) {
				description =DESC[i][secondOption]; 
			}
		}
		// For plan entries the returned text may contain newline characters.
		return description;
	}
}
