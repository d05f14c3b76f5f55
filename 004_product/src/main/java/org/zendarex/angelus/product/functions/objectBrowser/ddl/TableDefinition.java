/*
 * Collects a table's catalog attributes, columns, constraints, partitioning and indexes, and
 * renders them as DDL text. Most setters trim their input and map one-letter catalog codes to SQL
 * keywords. Any attribute left at "" is dropped from the output. toString chooses between two
 * builders by table type. The ordinary-table builder writes a banner comment, the CREATE TABLE
 * statement with its columns and constraints, and the storage and partition clauses. It then adds
 * optional COMMENT ON statements and the DDL of each IndexDef in the indexes list. That list stays
 * null until a caller assigns it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class TableDefinition {

	/* General properties */
	String creator = "";

	String name = "";

	String database = "";
	
	String tablespace = "";

	String editProc = "";

	String validProc = "";

	String audit = "";

	String obid = "";

	String dataCapture = "";

	String dropRestriction = "";

	String ccsid = "";

	String tableType = "";

	int sequence;

	int pageSize;

	int columnCount;
	
	int versionNumber;

	// Table / column remarks
	String remarks = null;
	
	/* User-Defined Columns and Constraints */
	ArrayList columns = new ArrayList();
	
	// The remaining constraints
	HashMap uniqueKeys = new HashMap();

	ArrayList checkConstraints = new ArrayList();

	// Indexes
	ArrayList indexes = null;

	// Foreign key constraints
	ArrayList foreignKeys = new ArrayList();

	// Partitioning columns and ranges
	ArrayList partitionColumns = new ArrayList();

	/**
	 * PARTITION BY is written only when this list and partitionColumns are both non-empty.
	 * partitionColumns holds ColumnOrder items and this list holds PartitionBound items.
	 */
	ArrayList partitionEndings = new ArrayList();

	public TableDefinition() {
	}

	/**
	 * Concatenates creator and name for comparison.
	 */
	private String qualifiedName(){
	    // Creator and name are joined with no separator; equals compares only this joined string.
	    StringBuffer buff = new StringBuffer();
	    buff.append(creator);
	    buff.append(name);
	    return buff.toString();
	}
	
	/**
	 * Two tables are equal if they have the same creator and name.
	 */
    public boolean equals(Object o){
    	
        // Any object that is not a TableDefinition, null included, is unequal.
        if( !(o instanceof TableDefinition) ) return false;
        
        TableDefinition other = (TableDefinition)o;
        return this.qualifiedName().equals(other.qualifiedName());
    }
    
	public void setAudit(String audit) {
		if (null == audit) {
			return;
		}
		// Codes are upper-cased first. Blank maps to NONE, "A" to ALL and "C" to CHANGES. Any
		// other code leaves the earlier value; the initial "" produces no AUDIT clause.
		audit = audit.toUpperCase().trim();
		if( audit.equals("") ) {
			this.audit = "NONE";
		} else if( audit.equals("A") ) {
			this.audit = "ALL";
		} else if( audit.equals("C") ) {
			this.audit = "CHANGES";
		}
	}

	public void setColumnCount(int colCount) {
		this.columnCount = colCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setDropRestriction(String dropRestriction) {
		if (null == dropRestriction) {
			return;
		}
		// Only "Y" sets the clause text. Any other value keeps the previous value, which starts as
		// "" and then prints nothing.
		if( dropRestriction.trim().equals("Y") ) {
			this.dropRestriction = "WITH RESTRICT ON DROP";
		}
	}

	public void setCreator(String creator) {
		if (null == creator) {
			return;
		}
		this.creator = creator.trim();
	}

	public void setVersionNumber(int version) {
		this.versionNumber = version;
	}

	public void setDataCapture(String dataCapture) {
		if (null == dataCapture) {
			return;
		}
		// Every non-null value sets a keyword: "Y" (any case) gives CHANGES and anything else
		// gives NONE. So a DATA CAPTURE clause is always printed once this is called with non-null
		// input.
		if( dataCapture.toUpperCase().trim().equals("Y") ) {
			this.dataCapture = "CHANGES";
		} else {
			this.dataCapture = "NONE";
		}
	}

	public void setSequence(int seq) {
		this.sequence = seq;
	}

	public void setDatabase(String dbname) {
		if (null == dbname) {
			return;
		}
		this.database = dbname.trim();
	}

	public void setEditProc(String editProc) {
		if (null == editProc) {
			return;
		}
		this.editProc = editProc.trim();
	}
	
	public void setCcsid(String ccsid) {
		if (null == ccsid) {
			return;
		}
		ccsid = ccsid.toUpperCase().trim();
		
		// Upper-cased "E", "A" and "U" map to the encoding scheme keywords. Other codes leave the
		// field unchanged, so no CCSID clause is printed if no valid code was ever set.
		if( ccsid.equals("E") ) {
			this.ccsid = "EBCDIC";
		}else if( ccsid.equals("A") ) {
			this.ccsid = "ASCII";
		}else if( ccsid.equals("U") ) {
			this.ccsid = "UNICODE";
		}
	}

	/**
	 * The type code is stored as given, with no trim or null check. toString treats only an exact
	 * "G" as a global temporary table.
	 */
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public void setName(String name) {
		if (null == name) {
			return;
		}
		this.name = name.trim();
	}

	public void setObid(String obid) {
		if (null == obid) {
			return;
		}
		this.obid = obid.trim();
	}

	public void setTablespace(String tsname) {
		if (null == tsname) {
			return;
		}
		// The tablespace name is stored without trimming, unlike the other names.
		this.tablespace = tsname;
	}

	public void setValidProc(String validProc) {
		if (null == validProc) {
			return;
		}
		this.validProc = validProc.trim();
	}
	
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        // Null or blank remarks are ignored. remarks then stays null, and no COMMENT ON statements
        // are generated at all.
        if (remarks == null || remarks.trim().length() <= 0) {
            return;
        }
        this.remarks = remarks;
    }

	public String toString() {
	    String returnData = null;
	    
	    // Global temporary tables get only columns and CCSID. Constraints, storage clauses,
	    // partitions, remarks and indexes are emitted only by buildTableDdl.
	    if(tableType.equals( "G" )) { // Global Temporary table
	        returnData = buildGlobalTempTableDdl();
	    } else {
	        returnData = buildTableDdl();
	    }
	    return returnData;
	}
	
	/**
	 * Create DDL for a global temporary table
	 */
	private String buildGlobalTempTableDdl() {
	    StringBuffer buff = new StringBuffer();
	    
	    // Every clause starts on a new line, and list items are indented with a tab. The statement
	    // ends with a semicolon on its own line.
	    String indt = "\n\t";
	    String tdot = ".";
	    String sqlTerm = "\n;\r\n";
	    String sqlLev = "--";
	    String sqlLine = "----------------------------------------------------------------------";

	    //Add a comment
	    buff.append("\r\n");
	    buff.append(sqlLine + "\r\n");
	    buff.append(sqlLev + "   Global Temporary Table=");
	    buff.append(creator);
		buff.append(tdot);
		buff.append(name);
	    buff.append("\r\n");
	    buff.append(sqlLine);
	    buff.append("\r\n");
	    
		buff.append("\r\n");
		 
	    // Begin to create SQL
		buff.append("CREATE GLOBAL TEMPORARY TABLE ");
		
		buff.append(creator);
		buff.append(tdot);
		buff.append(name);
		buff.append("\n(");

		// Add columns
		if (!columns.isEmpty()) { // Is there anything to add?
			// " ," follows every column except the last, so the list never ends with a separator.
			for (Iterator iter = columns.iterator(); iter.hasNext();) {
				ColumnDef currColumn = (ColumnDef) iter.next();
				buff.append(indt);
				buff.append(currColumn.toString());
				if (iter.hasNext()) buff.append(" ,");
			}
		}
		buff.append("\n)");
		
	    String sCcsid = this.ccsid;
	    if(!sCcsid.equals("") ){
	        buff.append("\nCCSID ");
	        buff.append(sCcsid);
	    }	    
	    
		buff.append(sqlTerm);
		
		return buff.toString();
	}
	
	/**
	 * Create DDL for a static table
	 */
	private String buildTableDdl() {
	    StringBuffer buff = new StringBuffer();
	    
	    String indt = "\n\t";
	    String tdot = ".";
	    String sqlTerm = "\n;\r\n";
	    String sqlLev = "--";
	    String sqlLine = "----------------------------------------------------------------------";

	    //Add a comment
	    buff.append("\r\n");
	    buff.append(sqlLine + "\r\n");
	    buff.append(sqlLev + "   Table=");
	    buff.append(creator);
		buff.append(tdot);
		buff.append(name);
		buff.append("        In ");
	    buff.append(database);
		buff.append(tdot);
		buff.append(tablespace);
	    buff.append("\r\n");
	    buff.append(sqlLine);
	    buff.append("\r\n");
	    
	    
		buff.append("\r\n");
		 
	    // Begin to create SQL
		buff.append("CREATE TABLE ");
		
		buff.append(creator);
		buff.append(tdot);
		buff.append(name);
		buff.append("\n(");

		// Add columns
		if (!columns.isEmpty()) { // Is there anything to add?
			for (Iterator iter = columns.iterator(); iter.hasNext();) {
				ColumnDef currColumn = (ColumnDef) iter.next();
				buff.append(indt);
				buff.append(currColumn.toString());
				if (iter.hasNext()) buff.append(" ,");
			}
		}
		
		// Add unique keys
		if( !uniqueKeys.isEmpty() ) buff.append(","); // Column separator
		// The column loop adds no trailing comma, so each non-empty constraint group first adds
		// one comma to separate itself from whatever came before.
		if (!uniqueKeys.isEmpty()) { // Is there anything to add?
			// Unique keys come from HashMap values, so their order in the DDL follows the map's
			// iteration order, which is not specified.
			for (Iterator iter = uniqueKeys.values().iterator(); iter.hasNext();) {
				CheckConstraint currColumn = (CheckConstraint) iter.next();
				buff.append(indt);
				buff.append(currColumn.toString());
				if (iter.hasNext()) buff.append(" ,");
			}
		}
		
		// Add check constraints
		if( !checkConstraints.isEmpty() ) buff.append(","); // Column separator
		if (!checkConstraints.isEmpty()) { // Is there anything to add?
			for (Iterator iter = checkConstraints.iterator(); iter.hasNext();) {
				KeyConstraint currConst = (KeyConstraint) iter.next();
				buff.append(indt);
				buff.append(currConst.toString());
				if (iter.hasNext()) buff.append(" ,");
			}
		}
		
        // Add foreign keys
		if( !foreignKeys.isEmpty() ) buff.append(","); // Column separator
		if (!foreignKeys.isEmpty()) { // Is there anything to add?
			for (Iterator iter = foreignKeys.iterator(); iter.hasNext();) {
				ForeignKey currFK = (ForeignKey) iter.next();
				buff.append(indt);
				buff.append(currFK.toString());
				if (iter.hasNext()) buff.append(" ,");
			}
		}

		buff.append("\n)");
		
		// Both names give "IN DB.TS". Only a tablespace gives "IN TS". With no tablespace, no IN
		// clause is written.
		if( !database.equals( "" ) && !tablespace.equals( "" ) ){
	        buff.append( "\nIN " );
	        buff.append( database );
	        buff.append( tdot );
	        buff.append( tablespace );
	    }else if( database.equals( "" ) && !tablespace.equals( "" ) ){
	        buff.append( "\nIN " );
	        buff.append( tablespace );
	    }
		
		String sEditProc = this.editProc;
		if( !sEditProc.equals( "" ) ) {
			buff.append( "\nEDITPROC " );
			buff.append( sEditProc );
		}
		
		String sValidProc = this.validProc;
		if( !sValidProc.equals( "" ) ) {
			buff.append( "\nVALIDPROC " );
			buff.append( sValidProc );
		}
		
		String sAudit = this.audit;
		if( !sAudit.equals( "" ) ) {
			buff.append( "\nAUDIT " );
			buff.append( sAudit );
		}

		String sObid = this.obid;
		if( !sObid.equals( "" ) ) {
			// The OBID goes on a "--" line, so it is visible in the script but is not part of the
			// executed statement.
			buff.append( "\n-- OBID " );
			buff.append( sObid );
		}

		String sDataCapture = this.dataCapture;
		if( !sDataCapture.equals( "" ) ) {
			buff.append( "\nDATA CAPTURE " );
			buff.append( sDataCapture );
		}

		// The field already holds the full clause text, set by setDropRestriction, so only a
		// newline is added before it.
		String sRestrict = this.dropRestriction;
		if( !sRestrict.equals( "" ) ) {
			buff.append( "\n" );
			buff.append( sRestrict );
		}

	    String sCcsid = this.ccsid;
	    if(!sCcsid.equals("") ){
	        buff.append("\nCCSID ");
	        buff.append(sCcsid);
	    }

		
	    // Partition ending columns and partition ending
		if( !partitionColumns.isEmpty() && !partitionEndings.isEmpty() ) { // Are there any partition definitions?
			// Example: one column "ORDERNUM DESC " and bounds 1 and 2 give "PARTITION BY", then "(
			// ORDERNUM DESC )", then a second parenthesised list holding "PARTITION 1 ENDING ( ...
			// ) ," and "PARTITION 2 ENDING ( ... )", each item on its own tab-indented line.
			buff.append( "\nPARTITION BY" );
			buff.append( "\n(" );

			for( Iterator iter = partitionColumns.iterator(); iter.hasNext(); ) {
				ColumnOrder currPC = (ColumnOrder)iter.next();
				buff.append( indt );
				buff.append( currPC.toString() );
				if( iter.hasNext() ) buff.append( " ," );
			}

			buff.append( "\n)" );
			buff.append( "\n(" );
			
			for( Iterator iter = partitionEndings.iterator(); iter.hasNext(); ) {
				PartitionBound currPB = (PartitionBound)iter.next();
				buff.append( indt );
				buff.append( currPB.toString() );
				if( iter.hasNext() ) buff.append( " ," );
			}
			
			buff.append( "\n)" );
		}
		
		// The CREATE TABLE statement is closed here. The COMMENT ON and index statements below are
		// separate statements in the same script.
		buff.append(sqlTerm);

		/*  See if we have remarks; create a COMMENT ON statement */		
		if(remarks != null) {

		    buff.append("\r\n");
			buff.append( "COMMENT ON TABLE \r\n"  );
		    buff.append("    " );
			buff.append(creator + tdot + name);
		    buff.append(" IS '");
			// Single quotes are doubled to keep the SQL literal valid
			buff.append(remarks.replace("'", "''"));
		    buff.append("';\r\n");

			/*  See if we have any column-level comments */
			if(columns.size() > 0) {
			    StringBuffer colBuf = new StringBuffer();
				ColumnDef colDef = null;
				for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
					colDef = (ColumnDef) iter.next();
					// Column entries are built only when table remarks exist. Columns whose
					// defaultExpr is null are skipped, and entries after the first are preceded by
					// ",\r\n". If no column qualifies, the column COMMENT ON statement is left
					// out.
					if (colDef.defaultExpr == null) continue;
					if (colBuf.length() > 0 ) colBuf.append(",\r\n");
					colBuf.append("    ");
					colBuf.append(colDef.name);
					colBuf.append(" IS '");
					colBuf.append(colDef.defaultExpr.replace("'", "''"));
					colBuf.append("'");
				}
				if (colBuf.length() > 0) {
				    buff.append("\r\n");
					buff.append("COMMENT ON " + creator + tdot + name + " (\r\n");
					buff.append(colBuf);
				    buff.append(" );\r\n");
				}
			}
			buff.append("\r\n");
		}

		// Handle indexes if available
		if( indexes != null && indexes.size() > 0 ) {
			// Each index's DDL is appended after the table's statements, in list order, with no
			// separator added here.
			for( Iterator indIt = indexes.iterator(); indIt.hasNext(); ){
				IndexDef idx = (IndexDef)indIt.next();
				buff.append( idx.toString() );
			}
		}
		
		return buff.toString();
	}

}
