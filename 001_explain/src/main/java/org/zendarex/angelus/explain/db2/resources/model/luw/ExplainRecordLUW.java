/*
 * Holds one row of a DB2 LUW explain query as public fields, filled from a list of column names
 * and a parallel list of values. The constructor walks the names, takes the value at the same
 * position and casts it to the field's Java type. The query's JDBC types must therefore match
 * those casts: Timestamp, String, Integer, BigDecimal for COST, and String or Clob for
 * COLUMN_NAMES.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

/**
 * A field whose column is absent, or whose value is null, keeps its initial null or zero.
 */
public class ExplainRecordLUW {
	//EXPLAIN_TIME
	public Timestamp	explainTime		= null;
	//SCHEMA
	public String		schema			= null;
	//PROGNAME
	public String		progName		= null;
	//STMTNO
	public int			stmtNo			= 0;
	//SECTNO
	public int			sectNo			= 0;
	//SOURCE_ID
	public int			sourceId		= 0;
	//SOURCE_TYPE
	public String		sourceType		= null;
	//TARGET_ID
	public int			targetId		= 0;
	//TARGET_TYPE
	public String		targetType		= null;
	//ACCRTR
	public String		accrtr			= null;
	//ACNM
	public String		acnm			= null;
	//COLUMN_NAMES
	public String		columnNames		= null;
	//PF
	public String		pf				= null;
	//MT
	public String		mt				= null;
	//JTP
	public String		jtp				= null;
	//QBTP
	public String		qbtp			= null;
	//TABSCHEMA
	public String		tabSchema		= null;
	//TABNAME
	public String		tabName			= null;
	//COST
	public double		cost			= 0.0;
	//JOIN_ORDER
	public int			joinOrder		= 0;
	//STREAM_ID
	public int			streamId		= 0;

	// colNames and colData are parallel lists: the column name at each index names the value at the same index
	public ExplainRecordLUW(List colNames, List colData){
		// If either list is null, the record stays entirely at its defaults instead of failing.
		if (!((colNames == null) || (colData == null))){
			// idx moves in step with the name loop, so colData needs at least as many entries as
			// colNames, or get throws IndexOutOfBoundsException.
			int idx=0;
			for (String colName:(List<String>)colNames){
				Object col = colData.get(idx++);
				// Matching is exact and case-sensitive, unknown names are skipped, and a repeated
				// name overwrites the earlier value. A non-null value of another type, such as a
				// Long for STMTNO, throws ClassCastException, and COST is converted from
				// BigDecimal to double.
				if (colName.equals("EXPLAIN_TIME"))
					explainTime = (col != null) ?(Timestamp)col:null;
				else if (colName.equals("SCHEMA"))
					schema = (col != null) ?(String)col:null;
				else if (colName.equals("PROGNAME"))
					progName = (col != null) ?(String)col:null;
				else if (colName.equals("STMTNO"))
					stmtNo = (col != null) ?(Integer)col:0;
				else if (colName.equals("SECTNO"))
					sectNo = (col != null) ?(Integer)col:0;
				else if (colName.equals("SOURCE_ID"))
					sourceId = (col != null) ?(Integer)col:0;
				else if (colName.equals("SOURCE_TYPE"))
					sourceType = (col != null) ?(String)col:null;
				else if (colName.equals("TARGET_ID"))
					targetId = (col != null) ?(Integer)col:0;
				else if (colName.equals("TARGET_TYPE"))
					targetType = (col != null) ?(String)col:null;
				else if (colName.equals("ACCRTR"))
					accrtr = (col != null) ?(String)col:null;
				else if (colName.equals("ACNM"))
					acnm = (col != null) ?(String)col:null;
				else if (colName.equals("COLUMN_NAMES")){
					// A null value leaves columnNames at null, since this branch has no else.
					if (col != null){
						// A Clob is read into a String, and a value of any other type is ignored.
						if (col instanceof String)
							columnNames = (String)col;
						else if (col instanceof Clob)
							columnNames = StringUtils.getStringFromClob((Clob)col);
					}
				}
				else if (colName.equals("PF"))
					pf = (col != null) ?(String)col:null;
				else if (colName.equals("MT"))
					mt = (col != null) ?(String)col:null;
				else if (colName.equals("JTP"))
					jtp = (col != null) ?(String)col:null;
				else if (colName.equals("QBTP"))
					qbtp = (col != null) ?(String)col:null;
				else if (colName.equals("TABSCHEMA"))
					tabSchema = (col != null) ?(String)col:null;
				else if (colName.equals("TABNAME"))
					tabName = (col != null) ?(String)col:null;
				else if (colName.equals("COST"))
					cost = (col != null) ?((BigDecimal)col).doubleValue():0;
				else if (colName.equals("JOIN_ORDER"))
					joinOrder= (col != null) ?(Integer)col:0;
				else if (colName.equals("STREAM_ID"))
					streamId = (col != null) ?(Integer)col:0;
			}
		}
	}
}
