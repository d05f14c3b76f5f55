/*
 * Turns DB2 LUW explain result rows into ordered advice entries. Each check_ method walks the List
 * of LinkedHashMap rows from a SqlResult, keeps the rows selected by statement number and target
 * or operator id, and tests one rule. When the rule fires, it copies the advice text for the
 * rule's key from adviceList into adviceMap, then adds a header line, one entry per flagged object
 * and a closing "\n" entry under the key plus "_NL". adviceMap keeps insertion order, so those
 * puts must stay in that order to render correctly. The get*Info helpers look up one catalog row,
 * or collect predicate rows, for callers.
 */
package org.zendarex.angelus.explain.db2.resources.model.advice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainAdviceForLUW implements IExported {

	/**
	 * Counts distinct join operators in the selected rows and adds the JOIN advice only when there
	 * are 15 or more; a null result adds nothing.
	 */
	public static void check_JOIN(LinkedHashMap adviceMap, LinkedHashMap adviceList, int stmtNo, long targetId, SqlResult mainTableResult) {
		if (mainTableResult == null) return;

		HashMap joinMap = new HashMap(); 
		List rows = (List) mainTableResult.getData(); 
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();

			String targetType = (String) row.get("TARGET_TYPE");
			long srcTargetId = ((Number) row.get("TARGET_ID")).longValue();			
			Integer srcStmtNo = (Integer) row.get("STMTNO");
	
			// Row selection: stmtNo 0 and targetId 0 keeps every row, stmtNo 3 with targetId 0
			// keeps all rows of statement 3, and otherwise both STMTNO and TARGET_ID must match.
			// STMTNO is unboxed here, so each row needs a non-null Integer.
			if ((stmtNo==0 && targetId==0)
			 || (stmtNo!=0 && targetId==0 && stmtNo==srcStmtNo.intValue())
			 || (stmtNo==srcStmtNo.intValue() && targetId==srcTargetId)) {				
			} else continue;
			
			// matches tests the whole string, so the type must end in upper-case JOIN: "HSJOIN"
			// passes, while "JOIN_X" and "hsjoin" do not.
			if (targetType == null || !targetType.matches(".*JOIN")) continue;

			// Keyed by the raw TARGET_ID, so several rows for one operator count once toward the
			// threshold.
			joinMap.put(row.get("TARGET_ID"), targetType);
		}

		// 14 distinct joins give no advice; 15 give the JOIN text plus its newline entry.
		if (joinMap.size() >=15) {
			adviceMap.put("LUW.explain.advice.JOIN", adviceList.get("LUW.explain.advice.JOIN"));
			adviceMap.put("LUW.explain.advice.JOIN_NL", "\n");
		}
	}

	/**
	 * Flags tables whose CARD is zero or negative and indexes whose FIRSTKEYCARD is zero or
	 * negative. Either result may be null; the statement and target filters are not applied here.
	 */
	public static void check_RUNSTATS(LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult objectResult, SqlResult indexResult) {
		//Object
		LinkedHashMap objectMap = new LinkedHashMap();
		if (objectResult != null) {
			List rows = (List) objectResult.getData(); 
			Iterator iter = rows.iterator();			
			while (iter.hasNext()) {
				LinkedHashMap row = (LinkedHashMap) iter.next();
	
				/** 
				 * Rule: Table CARD is <= 0, or unknow
				 */			
				Number card = (Number) row.get("CARD");
				// CARD must be present in every row, since longValue is called without a null
				// check.
				if (card.longValue() <= 0) {
					String schemaName = ((String) row.get("SCHEMA")) + "." + ((String) row.get("NAME"));				
					// The prefixed schema.name key makes a table listed twice appear once; the
					// three-tab value indents it under the Object(s) header.
					objectMap.put("LUW.explain.advice.UsedObjectIndex.RunstatsRecommended:"+schemaName, "\t\t\t"+schemaName);		
				}
			}		
		}

		//Index
		LinkedHashMap indexMap = new LinkedHashMap();
		if (indexResult != null) {
			List rows = (List) indexResult.getData(); 
			Iterator iter = rows.iterator();			
			while (iter.hasNext()) {
				LinkedHashMap row = (LinkedHashMap) iter.next();
	
				/** 
				 * Rule: Index FIRSTKEYCARD <= 0, or unknow
				 */			
				Number firstKeyCard = (Number) row.get("FIRSTKEYCARD");
				if (firstKeyCard.longValue() <= 0) {
					String schemaName = ((String) row.get("INDSCHEMA")) + "." + ((String) row.get("INDNAME"));				
					indexMap.put("LUW.explain.advice.UsedObjectIndex.RunstatsRecommended:"+schemaName, "\t\t\t"+schemaName);		
				}
			}		

		}
		// When either list has entries, both headers are written, so an empty section still shows
		// its heading.
		if (objectMap.size()>0 || indexMap.size()>0) {
			adviceMap.put("LUW.explain.advice.UsedObjectIndex.RunstatsRecommended", adviceList.get("LUW.explain.advice.UsedObjectIndex.RunstatsRecommended"));				
			adviceMap.put("OBJECT RUNSTATS", "\tObject(s) :");
			adviceMap.putAll(objectMap);
			adviceMap.put("INDEX  RUNSTATS", "\tIndexe(s) :");
			adviceMap.putAll(indexMap);
			adviceMap.put("LUW.explain.advice.UsedObjectIndex.RunstatsRecommended_NL", "\n");			
		}
	}

	/**
	 * Lists objects whose TYPE is S in any case, under an MQT header; nothing is added when
	 * objectResult is null or no row matches.
	 */
	public static void check_OBJECT_MQT(LinkedHashMap adviceMap, LinkedHashMap adviceList, SqlResult objectResult) {		

		//Object
		if (objectResult != null) {
			LinkedHashMap objectMap = new LinkedHashMap();
			List rows = (List) objectResult.getData(); 
			Iterator iter = rows.iterator();			
			while (iter.hasNext()) {
				LinkedHashMap row = (LinkedHashMap) iter.next();
	
				String type = (String) row.get("TYPE");
	
				/** 
				 * Rule: Table TYPE == 'S' (MQT Table)
				 */
				if (!type.equalsIgnoreCase("S")) continue;
	
				String schemaName = ((String) row.get("SCHEMA")) + "." + ((String) row.get("NAME"));				
				objectMap.put("LUW.explain.advice.UsedObject.TYPEisMQT:"+schemaName, "\t\t\t"+schemaName);		
			}

			if (objectMap.size()>0) {
				adviceMap.put("LUW.explain.advice.UsedObject.TYPEisMQT", adviceList.get("LUW.explain.advice.UsedObject.TYPEisMQT"));				
				adviceMap.put("MQT OBJECT(s)", "\tMQT Object(s) :");
				adviceMap.putAll(objectMap);
				adviceMap.put("LUW.explain.advice.UsedObject.TYPEisMQT_NL", "\n");			
			}
		}
	}

	/**
	 * Flags table scans in the selected final-table rows: operator TBSCAN, a non-null TABSCHEMA
	 * and a TABNAME other than GENROW.
	 */
	public static void check_TBSCAN(LinkedHashMap adviceMap, LinkedHashMap adviceList, int stmtNo, long targetId, SqlResult finalTableResult) {
		if (finalTableResult == null) return;
		LinkedHashMap tbscanMap = new LinkedHashMap();

		List rows = (List) finalTableResult.getData(); 
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();

			long srcTargetId = ((Number) row.get("TARGET_ID")).longValue();			
			Integer srcStmtNo = (Integer) row.get("STMTNO");
	
			if ((stmtNo==0 && targetId==0)
			 || (stmtNo!=0 && targetId==0 && stmtNo==srcStmtNo.intValue())
			 || (stmtNo==srcStmtNo.intValue() && targetId==srcTargetId)) {				
			} else continue;

			String operator = (String) row.get("OPERATOR");
			String schema = (String) row.get("TABSCHEMA");
			String name = (String) row.get("TABNAME");

			/** 
			 * Rule: FINAL TABLE OPERATOR == 'TBSCAN', and TABSCHEMA is not null
			 * 
			 * GENROW is excluded as a false positive.
			 */
			if (operator.equalsIgnoreCase("TBSCAN") && schema != null && !name.equalsIgnoreCase("GENROW")) {
				String schemaName = schema + "." + name; 
				// Entries use two tabs, one fewer than the object lists, because the "Table Scan
				// :" header has no leading tab.
				tbscanMap.put("LUW.explain.advice.TBSCAN:"+schemaName, "\t\t"+schemaName);
			}
		}

		if (tbscanMap.size()>0) {
			adviceMap.put("LUW.explain.advice.TBSCAN", adviceList.get("LUW.explain.advice.TBSCAN"));	
			adviceMap.put("TBSCAN", "Table Scan :");
			adviceMap.putAll(tbscanMap);
			adviceMap.put("LUW.explain.advice.TBSCAN_NL", "\n");			
		}
	}
	
	/**
	 * Flags index scans in the selected rows whose MC (match column count) is exactly zero, naming
	 * each index by ACCRTR.ACNM.
	 */
	public static void check_IXSCAN_MCisZERO(LinkedHashMap adviceMap, LinkedHashMap adviceList, int stmtNo, long targetId, SqlResult finalTableResult) {
		if (finalTableResult == null) return;
		LinkedHashMap ixscanMap = new LinkedHashMap();

		List rows = (List) finalTableResult.getData(); 
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			
			long srcTargetId = ((Number) row.get("TARGET_ID")).longValue();			
			Integer srcStmtNo = (Integer) row.get("STMTNO");
	
			if ((stmtNo==0 && targetId==0)
			 || (stmtNo!=0 && targetId==0 && stmtNo==srcStmtNo.intValue())
			 || (stmtNo==srcStmtNo.intValue() && targetId==srcTargetId)) {				
			} else continue;

			String targetType = (String) row.get("OPERATOR");

			/** 
			 * Rule: OPERATOR == 'IXSCAN', and Match Column count == 0
			 * 
			 */
			if (!targetType.equalsIgnoreCase("IXSCAN")) continue;

			long mc = ((Number) row.get("MC")).longValue();
			if (mc != 0) continue;
				
			// Rows with a null ACCRTR are skipped even when MC is zero.
			String schema = (String) row.get("ACCRTR");
			String name = (String) row.get("ACNM");
			if (schema != null) {
				String schemaName = schema + "." + name; 
				ixscanMap.put("LUW.explain.advice.IXCAN.MCisZERO:"+schemaName, "\t\t"+schemaName);
			}
		}

		if (ixscanMap.size()>0) {
			adviceMap.put("LUW.explain.advice.IXCAN.MCisZERO", adviceList.get("LUW.explain.advice.IXCAN.MCisZERO"));	
			adviceMap.put("IXSCAN_ZERO", "Index Scan not matching column(s):");
			adviceMap.putAll(ixscanMap);
			adviceMap.put("LUW.explain.advice.IXCAN.MCisZERO_NL", "\n");						
		}
	}	

	/**
	 * Flags index scans with a positive MC that differs from the scanned index's COLCOUNT. Both
	 * results are required; with either null, nothing is added.
	 */
	public static void check_IXSCAN_MCisSOME(LinkedHashMap adviceMap, LinkedHashMap adviceList, int stmtNo, long targetId, SqlResult finalTableResult, SqlResult indexResult) {
		if (finalTableResult == null || indexResult == null) return;
		LinkedHashMap ixscanMap = new LinkedHashMap();

		List rows = (List) finalTableResult.getData(); 
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();

			long srcTargetId = ((Number) row.get("TARGET_ID")).longValue();			
			Integer srcStmtNo = (Integer) row.get("STMTNO");
	
			if ((stmtNo==0 && targetId==0)
			 || (stmtNo!=0 && targetId==0 && stmtNo==srcStmtNo.intValue())
			 || (stmtNo==srcStmtNo.intValue() && targetId==srcTargetId)) {				
			} else continue;

			String targetType = (String) row.get("OPERATOR");

			/** 
			 * Rule: OPERATOR == 'IXSCAN', and Match Column count > 0 but differs from the index column count
			 * 
			 */
			if (!targetType.equalsIgnoreCase("IXSCAN")) continue;

			long mc = ((Number) row.get("MC")).longValue();
			if (mc <= 0) continue;
				
			String schema = (String) row.get("ACCRTR");
			String name = (String) row.get("ACNM");
			if (schema != null) {
				// Finds the scanned index by a case-insensitive schema and name match. An index
				// absent from indexResult is never flagged.
				List indRows = (List) indexResult.getData(); 
				Iterator indIter = indRows.iterator();			
				while (indIter.hasNext()) {
					LinkedHashMap indRow = (LinkedHashMap) indIter.next();
					
					String indSchema = (String) indRow.get("INDSCHEMA");
					String indName = (String) indRow.get("INDNAME");
					if (!schema.equalsIgnoreCase(indSchema) || !name.equalsIgnoreCase(indName)) continue;

					long colCount = ((Number) indRow.get("COLCOUNT")).longValue();
					// MC 2 with COLCOUNT 3 is flagged; MC 3 with COLCOUNT 3 is not.
					if (mc != colCount) {
						String schemaName = schema + "." + name; 
						ixscanMap.put("LUW.explain.advice.IXCAN.MCisSOME:"+schemaName, "\t\t"+schemaName);
					}
					// The scan stops at the first matching index row, flagged or not, so later
					// duplicates are ignored.
					break;
				}
			}
		}

		if (ixscanMap.size()>0) {
			adviceMap.put("LUW.explain.advice.IXCAN.MCisSOME", adviceList.get("LUW.explain.advice.IXCAN.MCisSOME"));	
			adviceMap.put("IXSCAN_SOME", "Index Scan check matching column(s):");
			adviceMap.putAll(ixscanMap);
			adviceMap.put("LUW.explain.advice.IXCAN.MCisSOME_NL", "\n");						
		}
	}	

	/**
	 * Adds the DPSTARTSTOP advice once if any selected predicate has HOW_APPLIED DPSTART or
	 * DPSTOP. Unlike the other checks, it adds no object list or _NL entry.
	 */
	public static void check_PREDICATE_DSTART(LinkedHashMap adviceMap, LinkedHashMap adviceList, int stmtNo, long targetId, SqlResult predicateResult) {
		if (predicateResult == null) return;
		LinkedHashMap predicateMap = new LinkedHashMap();

		List rows = (List) predicateResult.getData(); 
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			
			String howApplied = (String) row.get("HOW_APPLIED");

			// For predicates, OPERATOR_ID plays the role of the target id in the row selection.
			long srcTargetId = ((Number) row.get("OPERATOR_ID")).longValue();			
			Integer srcStmtNo = (Integer) row.get("STMTNO");
	
			if ((stmtNo==0 && targetId==0)
			 || (stmtNo!=0 && targetId==0 && stmtNo==srcStmtNo.intValue())
			 || (stmtNo==srcStmtNo.intValue() && targetId==srcTargetId)) {				
			} else continue;

			/** 
			 * Rule: HOW_APPLIED == 'DPSTART' or 'DPSTOP', 
			 * 
			 */
			if (howApplied.equalsIgnoreCase("DPSTART") || howApplied.equalsIgnoreCase("DPSTOP")) {
				adviceMap.put("LUW.explain.advice.Predicate.DPSTARTSTOP", adviceList.get("LUW.explain.advice.Predicate.DPSTARTSTOP"));					
				// One match is enough, so the loop ends here.
				break;
			}
		}
	}


	/**
	 * Returns the first object row whose SCHEMA and NAME equal the arguments, ignoring case and
	 * surrounding spaces. Returns null when any argument or the row list is null or nothing
	 * matches. The row map is returned as stored in the result.
	 */
	public static LinkedHashMap getObjectInfo(SqlResult objectResult, String tabSchema, String tabName) {
		LinkedHashMap result = null;
		if (objectResult == null || tabSchema == null || tabName == null) return result;

		tabSchema = tabSchema.trim();
		tabName = tabName.trim();
		
		List rows = (List) objectResult.getData(); 
		if (rows == null) return result;
		
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			String creator = (String) row.get("SCHEMA");
			String name = (String) row.get("NAME");

			// Both sides are trimmed, so " APP " matches "APP".
			if (creator == null || !tabSchema.equalsIgnoreCase(creator.trim())) continue;
			if (name == null || !tabName.equalsIgnoreCase(name.trim())) continue;

			result = row;
			break;
		}
		
		return result;
	}
	
	/**
	 * Collects predicate rows for a statement and operator, where 0 in either argument matches any
	 * value. Returns null when the result or its data is null, otherwise a list that may be empty.
	 */
	public static List getPredicatesInfo(SqlResult predicateResult, int stmtNo, int operatorID) {
		List result = null;
		if (predicateResult == null) return result;
		
		List rows = (List) predicateResult.getData(); 
		if (rows == null) return result;

		result = new ArrayList(); 		
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			int rowStmtNo = ((Number) row.get("STMTNO")).intValue();
			int rowOperID = ((Number) row.get("OPERATOR_ID")).intValue();

			// a value of 0 matches any statement / operator
			if ((stmtNo!=0 && stmtNo!=rowStmtNo) || (operatorID!=0 && operatorID != rowOperID)) continue;

			result.add(row);
		}		
		return result;
	}	

	/**
	 * Index counterpart of getObjectInfo, matching INDSCHEMA and INDNAME the same trimmed,
	 * case-insensitive way and returning the first match or null.
	 */
	public static LinkedHashMap getIndexInfo(SqlResult indexResult, String ixSchema, String ixName) {
		LinkedHashMap result = null;
		if (indexResult == null || ixSchema == null || ixName == null) return result;

		ixSchema = ixSchema.trim();
		ixName = ixName.trim();
		
		List rows = (List) indexResult.getData(); 
		if (rows == null) return result;
		
		Iterator iter = rows.iterator();			
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			String creator = (String) row.get("INDSCHEMA");
			String name = (String) row.get("INDNAME");

			if (creator == null || !ixSchema.equalsIgnoreCase(creator.trim())) continue;
			if (name == null || !ixName.equalsIgnoreCase(name.trim())) continue;

			result = row;
			break;
		}
		
		return result;
	}
}
