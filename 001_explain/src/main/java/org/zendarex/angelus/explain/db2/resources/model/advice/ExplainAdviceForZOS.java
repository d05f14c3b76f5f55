/*
 * Reads DB2 for z/OS explain output and, for each plan pattern that a check method detects, adds a
 * matching advice text to a caller-supplied ordered map. Explain output arrives as SqlResult
 * objects whose getData() lists rows as LinkedHashMaps keyed by short column aliases. Plan rows
 * can be joined to catalog rows through getObjectInfo, getIndexInfo and getIndexColumnRows, which
 * match on trimmed, case-insensitive creator and name. When a check fires, getSQLAdvisorZOS reads
 * the advice description and sample text for a message code from two advisor tables, and the check
 * puts that item into adviceMap followed by a separate newline entry. Because adviceMap is a
 * LinkedHashMap, the order of the check calls sets the display order. Reusing a key replaces the
 * value but keeps the entry's first position.
 */
package org.zendarex.angelus.explain.db2.resources.model.advice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.xml.advice.AdviceItem;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * Holds no state: every member is static, and all results go into the maps passed in by the
 * caller, so checks can run in any order against the same map.
 */
public class ExplainAdviceForZOS implements IExported {
	
	/**
	 * Fires when any plan row combines method 3 with a SELECT query block and SCO set to 'Y'. It
	 * then adds the MSORT001 advice and a newline entry. A null mainTableResult adds nothing.
	 */
	public static void check_ODERBY_SORT(Connection conn,
    LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// MT -> METHOD
				//     - 3= sort composite table
				Object value = row.get("MT");
				
				// MT may arrive as null, a String or an Integer. Null becomes -1, which equals no
				// method code tested here, so that row cannot match. A String such as "3" is
				// parsed to 3 and must hold a plain integer without spaces or parseInt throws. Any
				// other type must already be an Integer for the cast below.
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int method = ((Integer)value).intValue();
				
				// QBTP -> Query block type 
				//      -   'UPDATE'  (UPDATE, single-row (positioned) statement, subquery of UPDATE statement)
				//      -   'DELETE'  (DELETE, single-row (positioned) statement, subquery of a DELETE statement)
				//      -   'INSERT'  (INSERT statement, subquery of INSERT statement)
				//      -   'SELECT'  (SELECT, OPEN CURSOR statement)
				//      -   'NOT_SURE'
				String queryBlockType = (String)row.get("QBTP"); 
				
				// SCO -> Sorted composite table
				//       ('Y', 'N')
				String sortCompositeTableOrderBy = (String)row.get("SCO"); 
				// All three tests trim and ignore case, so " select " and "y" both count. A null
				// QBTP or SCO makes the row fail rather than throw.
				if ( method == 3 && 
				   (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("SELECT")) && 
				   (sortCompositeTableOrderBy != null && sortCompositeTableOrderBy.trim().equalsIgnoreCase("Y"))) { 
					// One matching row is enough to emit the advice, so scanning stops here and
					// the advice is added at most once per call.
					isCheck = true;         
					break;                  
				}                         
			}
			// The advice lookup runs only after the scan, so each call reaches the database at
			// most once for the description and once for the sample.
			if ( isCheck ) {
				adviceMap.put("MSORT001", getSQLAdvisorZOS(conn, "MSORT001")); 
				adviceMap.put("LUW.explain.advice.JOIN_NL", "\n");
			}
		}
	}
	
	/**
	 * Fires when any row's query block type is exactly UNION after trimming and ignoring case.
	 * UNIONA does not match because equalsIgnoreCase compares the whole string; UNION ALL has its
	 * own check.
	 */
	public static void check_UNION_SORT(Connection conn,
    LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//      -   'UNION'   (UNION before merge, UNION)    
				//      -   'UNIONA'  (UNION ALL before merge, UNION ALL)
				//      -   'INTERS'  (INTERSECT before merge, INTERSECT)
				//      -   'INTERA'  (INTERSECT ALL before merge, INTERSECT ALL)
				//      -   'EXCEPT'  (EXCEPT before merge, EXCEPT)
				//      -   'EXCEPTA' (EXCEPT ALL before merge, EXCEPT ALL)
				//      -   'NOT_SURE'                               
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("UNION")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			// The separator key is the message code plus "_NL", so each advice's newline entry is
			// a distinct key and does not overwrite another check's separator.
			if ( isCheck ) {
				adviceMap.put("MSORT002", getSQLAdvisorZOS(conn, "MSORT002")); 
				adviceMap.put("MSORT002_NL", "\n");
			}
		}
	}
	/**
	 * Fires when a plan row uses access type R on an object whose catalog TYPE is T. The object
	 * comes from objectResult, looked up by the row's CRTR and TNM.
	 */
	public static void check_TBS_SCAN(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult objectResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> Access type 
				//      -  R (Table space scan)
				String accessType = (String)row.get("AT");
				
				// The lookup returns the first catalog row whose CREATOR and NAME match. It
				// returns null when objectResult is null, when either plan value is null, or when
				// no catalog row matches.
				LinkedHashMap objectRow = getObjectInfo(objectResult, (String)row.get("CRTR"), (String)row.get("TNM"));
				// Rows without a catalog entry are skipped even when their access type is R,
				// because the table type cannot be judged.
				if ( objectRow == null ) continue;
				// TYPE -> Object type(TABLE, VIEW, ALIAS, SYNONYM) 
				//      -  T (Base table)
				//      -  V (View)
				//      -  A (Alias)
				//      -  S (Synonym)
				String tableType = (String)objectRow.get("TYPE");
				// Access type and table type are both trimmed and compared case-insensitively; a
				// null in either field means no match.
				if (accessType != null && accessType.trim().equalsIgnoreCase("R") && 
				    tableType != null && tableType.trim().equalsIgnoreCase("T")) {
					isCheck = true;       
					break;                
				}
			}
			if ( isCheck ) {
				adviceMap.put("MTSSC001", getSQLAdvisorZOS(conn, "MTSSC001")); 
				adviceMap.put("MTSSC001_NL", "\n");
			}
		}
	}

	/**
	 * Same join as check_TBS_SCAN, but fires on an R scan of the object types listed below instead
	 * of a base table, and emits MTSSC002.
	 */
	public static void check_TBS_SCAN_WORK(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult objectResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> Access type 
				//      -  R (Table space scan)
				String accessType = (String)row.get("AT");
				
				LinkedHashMap objectRow = getObjectInfo(objectResult, (String)row.get("CRTR"), (String)row.get("TNM"));
				if ( objectRow == null ) continue;
				// TYPE -> Object type 
				//      -  T (Base table)
				String tableType = (String)objectRow.get("TYPE");
				if ( tableType != null ) {
					// Trimming once here lets the eight comparisons below test the bare single
					// letter; a TYPE of "W " still matches "W".
					tableType = tableType.trim();
				}
				// TYPE -> Object type 
				//         B (LOB)
				//         C (Clone table)
				//         F (LUW Nickname)
				//         M (Object summary table)
				//         Q (Declared global temp)
				//         R (Recycle bin)
				//         S (Catalog table) 
				//         W (Created global temp)
				if (accessType != null && accessType.trim().equalsIgnoreCase("R") && tableType != null &&
				   (tableType.equalsIgnoreCase("B") || 
				    tableType.equalsIgnoreCase("C") ||
				    tableType.equalsIgnoreCase("F") ||
				    tableType.equalsIgnoreCase("M") ||
				    tableType.equalsIgnoreCase("Q") ||
				    tableType.equalsIgnoreCase("R") ||
				    tableType.equalsIgnoreCase("S") ||
				    tableType.equalsIgnoreCase("W"))) {
					isCheck = true;       
					break;                
				}
			}
			if ( isCheck ) {
				adviceMap.put("MTSSC002", getSQLAdvisorZOS(conn, "MTSSC002")); 
				adviceMap.put("MTSSC002_NL", "\n");
			}
		}
	}
	
	public static void check_IXSCAN_MCisZERO(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> ACCESSTYPE (Access type) 
				//      -  I (By ACCESSNAME index scan)
				//      -  M (Multiple-index scan:If ACCESSTYPE='M', then 
				//         ACCESSCREATOR and ACCESSNAME are the values for 
				//         the first index in the chain.)                
				String accessType = (String)row.get("AT");
				// MC -> Matching columns                          
				//         -  The number of matching index scan keys
				Object value = row.get("MC");
				
				// Same normalisation as MT in check_ODERBY_SORT: null gives -1, a String is
				// parsed, and any other value must be an Integer.
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int matchCols = ((Integer)value).intValue();
				
				if (accessType != null && accessType.trim().equalsIgnoreCase("I") && matchCols == 0) {
					isCheck = true;       
					break;                
				}
			}
			
			if ( isCheck ) {
				adviceMap.put("MIXSC001", getSQLAdvisorZOS(conn, "MIXSC001")); 
				adviceMap.put("MIXSC001_NL", "\n");
			}
		}
	}

	public static void check_IXSCAN_MCisSOME(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult indexResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> ACCESSTYPE (Access type) 
				//      -  I (By ACCESSNAME index scan)
				//      -  M (Multiple-index scan:If ACCESSTYPE='M', then 
				//         ACCESSCREATOR and ACCESSNAME are the values for 
				//         the first index in the chain.)                
				String accessType = (String)row.get("AT");
				// MC -> Matching columns                          
				//         -  The number of matching index scan keys
				Object value = row.get("MC");
				
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int matchCols = ((Integer)value).intValue();
				
				// The index is located by the row's ACCRTR and ACNM in indexResult. Rows whose
				// index is not found are skipped, so the comparison never runs against an unknown
				// column count.
				LinkedHashMap indexRow = getIndexInfo(indexResult, (String)row.get("ACCRTR"), (String)row.get("ACNM"));
				if ( indexRow == null ) continue;
				// COLCOUNT -> Number of columns in key 
				int indexCols = ((Integer)indexRow.get("COLCOUNT")).intValue();
				
				// matchCols > 0 keeps out both the zero case, which check_IXSCAN_MCisZERO reports,
				// and the -1 used for a missing MC.
				if (accessType != null && accessType.trim().equalsIgnoreCase("I") && 
				   (matchCols != indexCols && matchCols > 0)) {
					isCheck = true;       
					break;                
				}
			}
			
			if ( isCheck ) {
				adviceMap.put("MIXSC002", getSQLAdvisorZOS(conn, "MIXSC002")); 
				adviceMap.put("MIXSC002_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row's IO column is 'Y', trimmed and ignoring case, and emits MIXSC003. It
	 * needs no catalog lookup.
	 */
	public static void check_IXSCAN_INDEX_ONLY(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// IO -> 
				//   Specifies from where data is qualified.
				//   - Y -> Entirely from index
				String io = (String)row.get("IO");
				
				if (io != null && io.trim().equalsIgnoreCase("Y")) {
					isCheck = true;       
					break;
				}
			}
			
			if ( isCheck ) {
				adviceMap.put("MIXSC003", getSQLAdvisorZOS(conn, "MIXSC003")); 
				adviceMap.put("MIXSC003_NL", "\n");
			}
		}
	}

	public static void check_IXSCAN_ONE_FETCH(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> ACCESSTYPE (Access type) 
				//    -  I1 (One-fetch access)
				String accessType = (String)row.get("AT");
				
				if (accessType != null && accessType.trim().equalsIgnoreCase("I1")) {
					isCheck = true;       
					break;
				}
			}
			
			if ( isCheck ) {
				adviceMap.put("MIXSC004", getSQLAdvisorZOS(conn, "MIXSC004")); 
				adviceMap.put("MIXSC004_NL", "\n");
			}
		}
	}

	public static void check_IXSCAN_MCisALL(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult indexResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> ACCESSTYPE (Access type) 
				//      -  I (By ACCESSNAME index scan)
				//      -  M (Multiple-index scan:If ACCESSTYPE='M', then 
				//         ACCESSCREATOR and ACCESSNAME are the values for 
				//         the first index in the chain.)                
				String accessType = (String)row.get("AT");
				// MC -> Matching columns                          
				//         -  The number of matching index scan keys
				Object value = row.get("MC");
				
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int matchCols = ((Integer)value).intValue();
				
				// The index lookup and the skip on a missing index mirror check_IXSCAN_MCisSOME,
				// including the requirement that COLCOUNT be an Integer.
				LinkedHashMap indexRow = getIndexInfo(indexResult, (String)row.get("ACCRTR"), (String)row.get("ACNM"));
				if ( indexRow == null ) continue;
				// COLCOUNT -> Number of columns in key 
				int indexCols = ((Integer)indexRow.get("COLCOUNT")).intValue();
				
				if (accessType != null && accessType.trim().equalsIgnoreCase("I") && 
				   (matchCols == indexCols && matchCols > 0)) {
					isCheck = true;       
					break;                
				}
			}

			if ( isCheck ) {
				adviceMap.put("MIXSC005", getSQLAdvisorZOS(conn, "MIXSC005")); 
				adviceMap.put("MIXSC005_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row has access type N and emits MIXSC006.
	 */
	public static void check_IXSCAN_MC_LIST_SCAN(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> ACCESSTYPE (Access type) 
				//      -  N (IN-list index scan)
				String accessType = (String)row.get("AT");
				
				if (accessType != null && accessType.trim().equalsIgnoreCase("N")) {
					isCheck = true;       
					break;                
				}
			}

			if ( isCheck ) {
				adviceMap.put("MIXSC006", getSQLAdvisorZOS(conn, "MIXSC006")); 
				adviceMap.put("MIXSC006_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any query block type is UNIONA; plain UNION is reported by check_UNION_SORT
	 * instead.
	 */
	public static void check_UNION_ALL(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//      -   'UNIONA'  (UNION ALL before merge, UNION ALL)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("UNIONA")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MUNAL001", getSQLAdvisorZOS(conn, "MUNAL001")); 
				adviceMap.put("MUNAL001_NL", "\n");
			}
		}
	}

	/**
	 * Fires only on INTERS; INTERA rows do not match and are reported by check_INTERSECT_ALL.
	 */
	public static void check_INTERSECT(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//      -   'INTERS'  (INTERSECT before merge, INTERSECT)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("INTERS")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MINTE001", getSQLAdvisorZOS(conn, "MINTE001")); 
				adviceMap.put("MINTE001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any query block type is INTERA and emits MINTE002.
	 */
	public static void check_INTERSECT_ALL(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//      -   'INTERA'  (INTERSECT ALL before merge, INTERSECT ALL)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("INTERA")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MINTE002", getSQLAdvisorZOS(conn, "MINTE002")); 
				adviceMap.put("MINTE002_NL", "\n");
			}
		}
	}

	/**
	 * Fires only on EXCEPT; EXCEPTA fails the whole-string comparison and is left to
	 * check_EXCEPT_ALL.
	 */
	public static void check_EXCEPT(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//      -   'EXCEPT'  (EXCEPT before merge, EXCEPT)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("EXCEPT")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MEXCP001", getSQLAdvisorZOS(conn, "MEXCP001")); 
				adviceMap.put("MEXCP001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any query block type is EXCEPTA and emits MEXCP002.
	 */
	public static void check_EXCEPT_ALL(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//      -   'EXCEPTA' (EXCEPT ALL before merge, EXCEPT ALL)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("EXCEPTA")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MEXCP002", getSQLAdvisorZOS(conn, "MEXCP002")); 
				adviceMap.put("MEXCP002_NL", "\n");
			}
		}
	}

	/**
	 * Unlike the single-pattern checks, this scans every row and gathers each referenced table
	 * whose catalog CARDF is negative. A negative CARDF marks a table without collected
	 * statistics.
	 */
	public static void check_RUNSTATS_TABLE(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult objectResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			// The list is keyed by schema+name, so a table referenced by several plan rows is
			// listed once, in the order it was first seen.
			LinkedHashMap runstatsObjectList = new LinkedHashMap();
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// The lookup trims these values, but the key and the printed name below use them
				// as they appear in the plan row.
				String schema = (String)row.get("CRTR"), name = (String)row.get("TNM");
				LinkedHashMap objectRow = getObjectInfo(objectResult, schema, name);
				if ( objectRow != null ) {
					// CARDF -> The number of rows in the table, or -1 if statistics have not been collected.
					Object value = objectRow.get("CARDF");
					// CARDF may come back as a String, which is parsed, or a BigDecimal, which is
					// converted. Anything else must already be a Double for the cast to succeed.
					if ( value instanceof String) {
						value = new Double((String)value);
					} else if ( value instanceof BigDecimal) {
						value = new Double(((BigDecimal)value).doubleValue());
					}
					double cardf = ((Double)value).doubleValue();
					if (cardf < 0) {
						// Example: CRTR "A" and TNM "T1" with CARDF -1 give key "AT1" and the line
						// "\t\t\tA.T1", indented three tabs under the header.
						runstatsObjectList.put(schema + name, "\t\t\t" + schema + "." + name);
						isCheck = true;       
					}
				}
			}
			// Entries go in this order: the advice text, the header line, one line per table, then
			// the separator. This keeps the object list directly below its advice when the map is
			// rendered in order.
			if ( isCheck ) {
				adviceMap.put("MRUNS001", getSQLAdvisorZOS(conn, "MRUNS001")); 
				adviceMap.put("OBJECT RUNSTATS",  "\tObject(s) :");
				adviceMap.putAll(runstatsObjectList);
				adviceMap.put("MRUNS001_NL", "\n");
			}
		}
	}

	/**
	 * Works like check_RUNSTATS_TABLE but for the indexes named in ACCRTR/ACNM. It lists those
	 * whose ORG_FULLKEYCARDF is negative, a value marking an index without collected statistics.
	 */
	public static void check_RUNSTATS_INDEX(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult indexResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			LinkedHashMap runstatsIndexList = new LinkedHashMap();
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				String schema = (String)row.get("ACCRTR"), name = (String)row.get("ACNM");
				LinkedHashMap indexRow = getIndexInfo(indexResult, schema, name);
				if ( indexRow != null ) {
					// ORG_FULLKEYCARDF -> The number of distinct full key values, or -1 if statistics have not been collected.
					Object value = indexRow.get("ORG_FULLKEYCARDF");
					// Same type handling as CARDF: String and BigDecimal are converted to Double,
					// and other values must already be Double.
					if ( value instanceof String) {
						value = new Double((String)value);
					} else if ( value instanceof BigDecimal) {
						value = new Double(((BigDecimal)value).doubleValue());
					}
					double fullKeyCardf = ((Double)value).doubleValue();
					if (fullKeyCardf < 0) {
						runstatsIndexList.put(schema + name, "\t\t\t" + schema + "." + name);
						isCheck = true;       
					}
				}
			}
			if ( isCheck ) {
				adviceMap.put("MRUNS002", getSQLAdvisorZOS(conn, "MRUNS002")); 
				// This header key differs from "OBJECT RUNSTATS", so the table and index header
				// lines can both sit in the same adviceMap.
				adviceMap.put("INDEX  RUNSTATS",  "\tIndexes(s) :");
				adviceMap.putAll(runstatsIndexList);
				adviceMap.put("MRUNS002_NL", "\n");
			}
		}
	}

	/**
	 * For each plan row's access index, this walks every key column of that index and lists the
	 * columns whose COLCARDF is negative. A negative COLCARDF marks a column without collected
	 * statistics.
	 */
	public static void check_RUNSTATS_COLUMN(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult, SqlResult indexColumnsResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			LinkedHashMap runstatsIndexColumnList = new LinkedHashMap();
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				String schema = (String)row.get("ACCRTR"), name = (String)row.get("ACNM");
				// Returns null when the index has no column rows, so the null test below also
				// covers plan rows without an index, whose ACCRTR/ACNM are null.
				List indexColumnRows = getIndexColumnRows(indexColumnsResult, schema, name);
				if ( indexColumnRows != null ) {
					Iterator colIter = indexColumnRows.iterator();
					while( colIter.hasNext() ) {
						LinkedHashMap colRow = (LinkedHashMap)colIter.next();
						String colName = (String)colRow.get("COLNAME");
						// COLCARDF -> Number of distinct values of the index key column. It is -1 if statistics have not been collected.
						Object value = colRow.get("COLCARDF");
						if ( value instanceof String) {
							value = new Double((String)value);
						} else if ( value instanceof BigDecimal) {
							value = new Double(((BigDecimal)value).doubleValue());
						}
						double colCardf = ((Double)value).doubleValue();
						if (colCardf < 0) {
							// The key adds the column name, so one index can contribute several
							// lines. Example: index A.IX1 with column C1 gives key "AIX1C1" and
							// line "\t\t\tA.IX1.C1". A column seen again through another plan row
							// collapses into the same key.
							runstatsIndexColumnList.put(schema + name + colName, "\t\t\t" + schema + "." + name + "." + colName);
							isCheck = true;       
						}
					}
				}
			}
			// Unlike the table and index variants, no header line is written, so the column lines
			// follow the advice text directly.
			if ( isCheck ) {
				adviceMap.put("MRUNS003", getSQLAdvisorZOS(conn, "MRUNS003")); 
				adviceMap.putAll(runstatsIndexColumnList);
				adviceMap.put("MRUNS003_NL", "\n");
			}
		}
	}
	/**
	 * Fires when any row has access type MI and emits MMIXS001.
	 */
	public static void check_MI_INTERSECTION(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> Access type                               
				//      -  MI (Index ANDing)                 
				String accessType = (String)row.get("AT"); 
				if (accessType != null && accessType.trim().equalsIgnoreCase("MI")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MMIXS001", getSQLAdvisorZOS(conn, "MMIXS001")); 
				adviceMap.put("MMIXS001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row has access type MU and emits MMIXS002.
	 */
	public static void check_MI_UNION(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> Access type                               
				//      -  MU (Multiple index scan) 
				String accessType = (String)row.get("AT"); 
				if (accessType != null && accessType.trim().equalsIgnoreCase("MU")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MMIXS002", getSQLAdvisorZOS(conn, "MMIXS002")); 
				adviceMap.put("MMIXS002_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row has access type MX and emits MMIXS003.
	 */
	public static void check_MI_NORMAL(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> Access type                               
				//      -  MX (Index scan to prepare for access to ) 
				//            multiple index
				String accessType = (String)row.get("AT"); 
				if (accessType != null && accessType.trim().equalsIgnoreCase("MX")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MMIXS003", getSQLAdvisorZOS(conn, "MMIXS003")); 
				adviceMap.put("MMIXS003_NL", "\n");
			}
		}
	}

	/**
	 * Fires only on access type M exactly; MI, MU and MX rows fail the whole-string comparison, so
	 * this check does not overlap the three above.
	 */
	public static void check_MI_PREFETCH_LIST(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// AT -> Access type                               
				//      -  M (Multiple index) 
				String accessType = (String)row.get("AT"); 
				if (accessType != null && accessType.trim().equalsIgnoreCase("M")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MMIXS004", getSQLAdvisorZOS(conn, "MMIXS004")); 
				adviceMap.put("MMIXS004_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any query block type is CORSUB and emits MSUBQ001.
	 */
	public static void check_CORRELATION_SUBQ(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//          -   'CORSUB'  (Correlated subquery)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("CORSUB")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MSUBQ001", getSQLAdvisorZOS(conn, "MSUBQ001")); 
				adviceMap.put("MSUBQ001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any query block type is NCOSUB and emits MSUBQ002.
	 */
	public static void check_NONCORRELATION_SUBQ(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// QBTP -> Query block type                         
				//          -   'NCOSUB'  (Noncorrelated subquery)
				String queryBlockType = (String)row.get("QBTP"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("NCOSUB")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MSUBQ002", getSQLAdvisorZOS(conn, "MSUBQ002")); 
				adviceMap.put("MSUBQ002_NL", "\n");
			}
		}
	}

	/**
	 * Tests the PF (prefetch) column, not the query block type, despite the local variable's name.
	 * It fires on L.
	 */
	public static void check_PREFETCH_LIST(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// PF -> Prefetch 
				//   L - Prefetch through a page list
				String queryBlockType = (String)row.get("PF"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("L")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MLPRF001", getSQLAdvisorZOS(conn, "MLPRF001")); 
				adviceMap.put("MLPRF001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row's PF column is S, again read through the variable named queryBlockType.
	 */
	public static void check_PREFETCH_SEQ(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// PF -> Prefetch                           
				//          -  S (Pure sequential prefetch)
				String queryBlockType = (String)row.get("PF"); 
				if (queryBlockType != null && queryBlockType.trim().equalsIgnoreCase("S")) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MSPRF001", getSQLAdvisorZOS(conn, "MSPRF001")); 
				adviceMap.put("MSPRF001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row's MT normalises to 4. MT is handled as in check_ODERBY_SORT, so a missing
	 * MT (-1) never fires.
	 */
	public static void check_JOIN_HYBRID(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// MT -> METHOD                                
				//     - 4= hybrid join
				Object value = row.get("MT");
				
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int method = ((Integer)value).intValue();
				if ( method == 4 ) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MJNNL001", getSQLAdvisorZOS(conn, "MJNNL001")); 
				adviceMap.put("MJNNL001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row's MT normalises to 2, using the same null-to--1 and String parsing rules
	 * as the other method checks.
	 */
	public static void check_JOIN_MERGE_SCAN(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// MT -> METHOD                                
				//     - 2= merge scan join
				Object value = row.get("MT");
				
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int method = ((Integer)value).intValue();
				if ( method == 2 ) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MSPRF001", getSQLAdvisorZOS(conn, "MSPRF001")); 
				adviceMap.put("MSPRF001_NL", "\n");
			}
		}
	}

	/**
	 * Fires when any row's MT normalises to 1.
	 */
	public static void check_JOIN_NESTED_LOOP(Connection conn,
      LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult mainTableResult) {
		if ( mainTableResult != null ) {
			boolean isCheck = false;
			List rows = (List)mainTableResult.getData();
			Iterator iter = rows.iterator();
			while( iter.hasNext() ) {
				LinkedHashMap row = (LinkedHashMap)iter.next();
				// MT -> METHOD                                
				//     - 1= nested loop join
				Object value = row.get("MT");
				
				if ( value == null ) {
					value = new Integer(-1);
				} 
				if( value instanceof String ) {
					value = Integer.parseInt((String)value);
				}
				int method = ((Integer)value).intValue();
				if ( method == 1 ) { 
					isCheck = true;         
					break;                  
				}                         
			}
			if ( isCheck ) {
				adviceMap.put("MSPRF001", getSQLAdvisorZOS(conn, "MSPRF001")); 
				adviceMap.put("MSPRF001_NL", "\n");
			}
		}
	}


	/**
	 * Linear search through objectResult for the first row whose CREATOR and NAME equal the given
	 * values after trimming both sides and ignoring case. It returns null for null inputs or no
	 * match. Each check calls it once per plan row, so cost grows with plan rows times catalog
	 * rows.
	 */
	public static LinkedHashMap getObjectInfo(SqlResult objectResult, String tabSchema, String tabName) {	                            
		LinkedHashMap result = null;                                                                        
		// Trimming happens only after the null checks, so a null schema or name returns null
		// instead of throwing.
		if ( objectResult != null && tabSchema != null && tabName != null ) {                               
			tabSchema = tabSchema.trim();                                                                   
			tabName = tabName.trim();                                                                       
			List rows = (List)objectResult.getData();                                                       
			if ( rows != null ) {                                                                           
				Iterator iter = rows.iterator();                                                            
				while( iter.hasNext() ) {                                                                   
					LinkedHashMap row = (LinkedHashMap)iter.next();
					String creator = (String)row.get("CREATOR");                                              
					String name = (String)row.get("NAME");                                                    
					if ( creator != null && tabSchema.equalsIgnoreCase(creator.trim()) &&                   
					     name != null && tabName.equalsIgnoreCase(name.trim())) {                           
						result = row;                                                                         
						break;                                                                                
					}                                                                                         
				}                                                                                           
			}                                                                                               
		}                                                                                                   
		return result;                                                                                      
	}



	/**
	 * Identical matching to getObjectInfo, applied to index catalog rows keyed by CREATOR and
	 * NAME. It returns the first match or null.
	 */
	public static LinkedHashMap getIndexInfo(SqlResult indexResult, String ixSchema, String ixName) {	
		LinkedHashMap result = null;                                                                     
		if ( indexResult != null && ixSchema != null && ixName != null ) {                               
			ixSchema = ixSchema.trim();                                                                      
			ixName = ixName.trim();                                                                          
			List rows = (List)indexResult.getData();                                                         
			if ( rows != null ) {                                                                         
				Iterator iter = rows.iterator();                                                           
				while( iter.hasNext() ) {                                                                  
					LinkedHashMap row = (LinkedHashMap)iter.next();                                          
					String creator = (String)row.get("CREATOR");                                             
					String name = (String)row.get("NAME");                                                   
					if ( creator != null && ixSchema.equalsIgnoreCase(creator.trim()) &&                    
					     name != null && ixName.equalsIgnoreCase(name.trim())) {                            
						result = row;                                                                        
						break;                                                                               
					}                                                                                        
				}                                                                                          
			}                                                                                            
		}                                                                                              
		return result;                                                                                 
	}
	
	
	/**
	 * Unlike the two single-row lookups, this keeps every row whose IXCREATOR and IXNAME match,
	 * because an index has one row per key column. It returns null rather than an empty list when
	 * nothing matches.
	 */
	public static List getIndexColumnRows(SqlResult indexColumnsResult, String ixSchema, String ixName) {	                
		List rtn = null;                                                                                
		if ( indexColumnsResult != null && ixSchema != null && ixName != null ) {                       
			ixSchema = ixSchema.trim();                                                                 
			ixName = ixName.trim();                                                                     
			List rows = (List)indexColumnsResult.getData();                                             
			if ( rows != null ) {                                                                       
				Iterator iter = rows.iterator();                                                          
				while( iter.hasNext() ) {                                                                 
					LinkedHashMap row = (LinkedHashMap)iter.next();                                         
					String creator = (String)row.get("IXCREATOR");                                            
					String name = (String)row.get("IXNAME");                                                  
					if ( creator != null && ixSchema.equalsIgnoreCase(creator.trim()) &&                    
					     name != null && ixName.equalsIgnoreCase(name.trim())) {                           
						// The list is created lazily, so callers can tell "no matching columns" by
						// a null result.
						if ( rtn == null ) {
							rtn = new ArrayList();
						}
						rtn.add(row);                                                                        
					}                                                                                        
				}                                                                                          
				return rtn;
			}
		}
		return rtn;
	}


	/**
	 * Filters predicate rows by query number and query block number, where 0 in either argument
	 * acts as a wildcard. Example: qno 2 and qbno 0 return every block of query 2. The result is
	 * an empty list when rows exist but none match, and null when predicateResult or its data is
	 * null.
	 */
	public static List getPredicatesInfo(SqlResult predicateResult, int qno, int qbno) {	
		List result = null;                                                                              
		if ( predicateResult != null ) {                                                                 
			List rows = (List)predicateResult.getData();                                                   
			if ( rows != null ) {  
				result = new ArrayList();                                                                            
				Iterator iter = rows.iterator();                                                            
				while( iter.hasNext() ) {                                                                  
					LinkedHashMap row = (LinkedHashMap)iter.next();                                          
					// Reading through Number lets QNO and QBNO arrive as Integer, Long or
					// BigDecimal; intValue then gives the int used in the comparison.
					int rowQno = ((Number)row.get("QNO")).intValue();
					int rowQbno = ((Number)row.get("QBNO")).intValue();
					// 0 means "any" for qno / qbno
					if (                                                                          
						  ( qno == 0 || qno == rowQno ) &&
						  ( qbno == 0 || qbno == rowQbno )
						) {  
						result.add(row);                                                                        
					}
				}                                                                                          
			}                                                                                            
		}                                                                                              
		return result;                                                                                 
	}

	
	
	/**
	 * Builds the advice for one message code. The title is always the code. The text is the
	 * ordered description lines, each ending in a newline, then three newlines and the ordered
	 * sample lines when any exist. With a null connection, or when both queries return nothing,
	 * setText is never called.
	 */
	private static AdviceItem getSQLAdvisorZOS(Connection conn, String msgCode) {
		// $SCHEMA$ is a placeholder replaced with the resolved qualifier before preparing. WITH UR
		// asks DB2 to read with uncommitted-read isolation, so the lookup does not wait on locks
		// held on the advisor tables.
		String SQL_GET_DESCRIPTION =	" SELECT SEQ_NO, DESCRIPTION "														+ 
										" FROM $SCHEMA$.SQL_ADVISOR_DESC "														+
										" WHERE MESSAGE_CODE = ? "														+
										" ORDER BY SEQ_NO "															+
										" WITH UR";
		String SQL_GET_SAMPLE =			" SELECT SEQ_NO, SAMPLE_TEXT "																+
										" FROM $SCHEMA$.SQL_ADVISOR_SAMP "															+
										" WHERE MESSAGE_CODE = ? "															+
										" ORDER BY SEQ_NO "																	+
										" WITH UR";
		// Schema qualifier of the advisor tables, from the most specific system property to the default
		String schema = System.getProperty("org.zendarex.angelus.explain.advice.z.qualifier");
		// The qualifier is taken from the first of three system properties that is set, most
		// specific first, and falls back to ADM. Each call reads the properties again, so changing
		// them at runtime affects later calls.
		if ( schema == null ) {
			schema = System.getProperty("org.zendarex.angelus.z.qualifier");
		}
		if ( schema == null ) {
			schema = System.getProperty("org.zendarex.angelus.qualifier");
		}                                    
		if ( schema == null ) {
			schema = "ADM";
		}                            
		
		StringBuffer sbDesc = new StringBuffer();
		StringBuffer sbSample = new StringBuffer();
		if ( conn != null ) {
			PreparedStatement  pstmt = null;
			ResultSet rs = null;
			try {
				// String.replace substitutes every occurrence of the placeholder, and the message
				// code is bound as a parameter rather than concatenated.
				pstmt = conn.prepareStatement(SQL_GET_DESCRIPTION.replace("$SCHEMA$",schema));
				pstmt.setString(1, msgCode);
				rs = pstmt.executeQuery();
				while(rs.next()) {
					sbDesc.append(rs.getString(2));
					sbDesc.append("\n");
				}
			} catch( Exception e ) {
				sbDesc.append(e.getMessage());
			} finally {
				// Each close is wrapped separately, so a failure closing the result set still lets
				// the statement close, and close errors never escape.
				if ( rs != null ) try {rs.close();} catch ( Exception e2 ) {}
				if ( pstmt != null ) try {pstmt.close();} catch ( Exception e2 ) {}
			}
			
			PreparedStatement  pstmt1 = null;
			ResultSet rs1 = null;
			try {
				pstmt1 = conn.prepareStatement(SQL_GET_SAMPLE.replace("$SCHEMA$",schema));
				pstmt1.setString(1, msgCode);
				rs1 = pstmt1.executeQuery();
				while(rs1.next()) {
					sbSample.append(rs1.getString(2));
					sbSample.append("\n");
				}
			} catch( Exception e ) {
			} finally {
				if ( rs1 != null ) try {rs1.close();} catch ( Exception e2 ) {}
				if ( pstmt1 != null ) try {pstmt1.close();} catch ( Exception e2 ) {}
			}
			
			// The three-newline gap is added only when samples exist. Example: description lines
			// "A" and "B" with sample "S" produce "A\nB\n\n\n\nS\n".
			if ( sbSample.length() > 0 ) {
				sbDesc.append("\n\n\n");
				sbDesc.append(sbSample);
			}
		}
		AdviceItem adviceItem = new AdviceItem();
		adviceItem.setTitle(msgCode);
		// An empty buffer, from a null connection or two empty queries, leaves the item with only
		// its title.
		if ( sbDesc.length() > 0 ) {
			adviceItem.setText(sbDesc.toString());
		}
		return adviceItem;
	}
}
