/*
 * Turns a Db2 LUW explain result into one display row per plan block of the statistics table.
 * setData reads the main plan rows and the predicate rows from ExplainSqlResultDB2 and splits the
 * plan rows into blocks, each starting at a row whose sourceId is -1. It folds each block into one
 * StatisticsTableData, then inserts an extra row after IXAND or IXOR groups. It runs
 * computePerformance on every row and stores each row's getList() in the inherited rows field.
 * getData and getDataForAll then key those value lists by the 22 or 26 column names, so setData
 * must run first.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelLUW extends SqlResult implements IExported {
	
	/**
	 * Built rows of the last setData call, kept with the extra INDEX ANDing/ORing rows; it stays
	 * null until a block yields a row, and setData only appends to it.
	 */
	private List <StatisticsTableData> tableRowList = null;
	
	public static final int INDEX_COLUMN = 0;
	public static final int INDEX_COLUMN_TOOLTIP = 1;
	
	/**
	 * Header names in value order; getData keys each row list by position in this array, so its
	 * order must match the list StatisticsTableData.getList returns.
	 */
	private static final String[] columns = {
		"EXPLAIN_TIME"		 // 0
		, "TARGET_ID"        // 1
		, "SCHEMA"           // 2
		, "PROGNAME"         // 3
		, "STMTNO"           // 4
		, "SECTNO"           // 5
		, "TABSCHEMA"        // 6
		, "TABNAME"          // 7
		, "MT"               // 8
		, "OPERATOR"         // 9
		, "ACCRTR"           // 10
		, "ACNM"             // 11
		, "MC"               // 12
		, "IO"               // 13
		, "SORT_TEMP"        // 14
		, "SORT_GRBY"        // 15
		, "SORT_ORBY"        // 16
        , "SORT_UNIQUE"      // 17
		, "PF"               // 18
		, "JTP"              // 19
		, "QBTP"             // 20
		, "COST"             // 21
	};
	
	/**
	 * Same first 22 names as columns plus four more; getDataForAll reads that many values from
	 * each row list, so each list must hold at least 26 entries.
	 */
	private static final String[] columnsForALL = {
		"EXPLAIN_TIME"		 // 0
		, "TARGET_ID"        // 1
		, "SCHEMA"           // 2
		, "PROGNAME"         // 3
		, "STMTNO"           // 4
		, "SECTNO"           // 5
		, "TABSCHEMA"        // 6
		, "TABNAME"          // 7
		, "MT"               // 8
		, "OPERATOR"         // 9
		, "ACCRTR"           // 10
		, "ACNM"             // 11
		, "MC"               // 12
		, "IO"               // 13
		, "SORT_TEMP"        // 14
		, "SORT_GRBY"        // 15
		, "SORT_ORBY"        // 16
        , "SORT_UNIQUE"      // 17
		, "PF"               // 18
		, "JTP"              // 19
		, "QBTP"             // 20
		, "COST"             // 21
        , "JOIN_ORDER"       // 22
        , "STREAM_ID"        // 23
        , "targetIdIXAND"    // 24
        , "targetIdIXOR"     // 25

	};
	
	/**
	 * Returns the shared static array itself rather than a copy, so a change made by a caller
	 * alters the headers and getData keys everywhere.
	 */
	public String[] getColumnsArray(){
		return ExplainStatisticsTableModelLUW.columns;
	}
	
	/**
	 * Builds a new list on each call, so callers may change it without touching the static array.
	 */
	public List getColumns(){
		ArrayList list = new ArrayList();
		
		for(int i=0; i < ExplainStatisticsTableModelLUW.columns.length; i++){
			list.add(ExplainStatisticsTableModelLUW.columns[i]);
		}
		
		return list;
	}
	
    public List getColumnsForALL(){
        ArrayList list = new ArrayList();
        
        for(int i=0; i < ExplainStatisticsTableModelLUW.columnsForALL.length; i++){
            list.add(ExplainStatisticsTableModelLUW.columnsForALL[i]);
        }
        
        return list;
    }
    
	/**
	 * Case-insensitive linear search of the 22 display columns only; a name found only in
	 * columnsForALL, or a null name, gives -1.
	 */
	public int getColumnIndex(String columnName){
		int rtn = -1;
		
		if(ExplainStatisticsTableModelLUW.columns != null && ExplainStatisticsTableModelLUW.columns.length > 0){
			for(int i=0; i < ExplainStatisticsTableModelLUW.columns.length; i++){
				String name = ExplainStatisticsTableModelLUW.columns[i];
				
				if(name.equalsIgnoreCase(columnName)){
					rtn = i;
					break;
				}
			}
		}
		
		return rtn;
	}
	
	public List getRows(){
		return rows;
	}

	
	/**
	 * A null main result leaves rows untouched, an exception result or an empty result sets rows
	 * to null, and otherwise both tableRowList and rows are appended to and never cleared here.
	 */
	public void setData(ExplainSqlResultDB2 explainResult){
		SqlResult result = explainResult.getMainTableResult();
		SqlResult predicateResult = explainResult.getPredicateResult();
		
		if(result != null){
			if(result.isException()){
				this.rows = null;
			}else if(! result.isNull()) {
				List resultRawList = null;
				List predicateRawList = null;
				
				resultRawList = makeStatisticsTableRawDataList(result);
				predicateRawList = makePredicateRawDataList(predicateResult);

				//------------------------------------------------------------
				// 블록 단위로 화면 RowData 생성
				//------------------------------------------------------------
				if(resultRawList.size() > 0) {
					// isBlock is set by the row after a block start, so a row with sourceId -1
					// closes the open block only once that block holds at least two rows.
					boolean isBlock = false;
					List blocks = new ArrayList(); 

					for(Iterator iter = resultRawList.iterator(); iter.hasNext(); ){
						StatisticsTableRawData data = (StatisticsTableRawData) iter.next();
						
						//블록의 첫번째 구성요소 
						if (data.sourceId == -1                     //블록의 첫번째 
								&& (data.targetType != null         //FETCH만 나오는 경우는 정보 표현을 위한 이므로 Block 구성에서 제외 한다
								&& data.targetType.trim().equals("FETCH"))
								|| (data.sourceType != null         //NLJOIN과 같은 경우 Block 생성에서 제외 처리 한다.
								&&  data.sourceType.trim().indexOf("JOIN") > -1 
								&& data.targetType != null 
								&& data.targetType.trim().indexOf("JOIN") > -1)) {
							
							// Since && binds tighter than ||, a row is dropped when its sourceId
							// is -1 and its target is FETCH, or when both its source and target
							// types contain JOIN, whatever its sourceId.
							continue;
						}else if ((isBlock && data.sourceId == -1) || ! iter.hasNext()) {										
							// The last raw row closes the final block, so it is added to the block
							// before the row is built. The break below then keeps the trailing
							// blocks.add from adding it a second time. A last row that starts a new
							// block is left out and becomes a row of its own after the loop.
							if(! iter.hasNext() && ! (isBlock && data.sourceId == -1)) {
								blocks.add(data);
							}

							StatisticsTableData row =  addStatisticsTableData(blocks, predicateRawList);
							
							if(row != null){
								if(tableRowList == null){
									tableRowList = new ArrayList();
								}
								
								tableRowList.add(row);
							}
							
							// Trace with sourceIds -1, 5, -1, 7: the third row builds a row from
							// the first two and starts a new list, and the last row joins that
							// list and is built before the break.
							if(iter.hasNext() || (isBlock && data.sourceId == -1)) {
								isBlock = false;
								blocks = new ArrayList();
							}else {
								blocks = new ArrayList();
								break;                       // 마지막 블록 처리 완료 
							}
						}else if(! isBlock){
							isBlock = true;                  // 블록 변경중 이며 새블록 처음
						}


						// A block-starting row that just closed the previous block is added here,
						// so it becomes the first row of the new block.
						blocks.add(data);                    // 블록유지
					}
					
					// Only non-empty when the loop ended without the break, for example when the
					// last raw row started a new block.
					if(blocks.size() > 0){
						StatisticsTableData row =  addStatisticsTableData(blocks, predicateRawList);
						
						if(row != null){
							if(tableRowList == null){
								tableRowList = new ArrayList();
							}
							
							tableRowList.add(row);
						}
					}
				}
				
				// Table Row에서 INDEX AND, OR Case는 하나의 Row를 Append 하여 표시 
				// (IXAND, OR
				//   IXSCAN      index1
				//   IXSCAN      index2
                if(tableRowList != null && tableRowList.size() > 0){
                  boolean isIXAND       = false;
                  boolean isIXOR        = false;
                  
                  boolean isAPPEND         = false;
                  StatisticsTableData row       = null;
                  StatisticsTableData prevRow   = null;
                  StatisticsTableData newRow   = null;
                  
                  // The loop walks a snapshot, while index follows the same row in the live list
                  // and moves one extra place past each inserted row so later inserts land in the
                  // right place.
                  Object [] rowArray = tableRowList.toArray();
                  for(int i = 0, index = 0; i < rowArray.length; i++, index++){
                      row = (StatisticsTableData)rowArray[i];
                      
                      if(row != null && prevRow != null){
                          // A zero id marks a row with no IXAND or RIDSCN partner, so rows with
                          // zero ids never form a group.
                          if(prevRow.targetIdIXAND != 0 && prevRow.targetIdIXAND == row.targetIdIXAND){
                              isIXAND = true;
                              isIXOR = false;
                          }else if(prevRow.targetIdIXOR   != 0 && prevRow.targetIdIXOR   == row.targetIdIXOR){
                              isIXOR = true;
                              isIXAND = false;
                          }else if(isIXAND || isIXOR){
                              isAPPEND  = true;
                          }
                          
                          if((isIXAND || isIXOR) && i == rowArray.length-1){
                              // INDEX OR 구문이 제일 아래 Row에 있는 경우 처리 
                              isAPPEND = true;
                          }
                          
                          if(isAPPEND){
                              isAPPEND  = false;
                              // The summary row copies only the identity fields and qbtp from the
                              // last row of the group and takes the shared IXAND or RIDSCN id as
                              // its targetId.
                              newRow = new StatisticsTableData();
                              
                              newRow.explainTime  = prevRow.explainTime;
                              newRow.schema       = prevRow.schema;
                              newRow.programName  = prevRow.programName;
                              newRow.stmtNo       = prevRow.stmtNo;
                              newRow.sectNo       = prevRow.sectNo;
                              newRow.qbtp         = prevRow.qbtp;
                              
                              if(isIXAND){
                                  newRow.operator     = "INDEX ANDing";
                                  newRow.targetId     = prevRow.targetIdIXAND;
                              }else if(isIXOR){
                                  newRow.operator     = "INDEX ORing";
                                  newRow.targetId     = prevRow.targetIdIXOR;
                              }
                              
                              // Trace with rows a, b sharing IXAND id 10 and then c: at c, index
                              // is 2, so the new row goes to position 3, right after c.
                              tableRowList.add(++index, newRow);
                          }
                      }
                      
                      prevRow = row;
                  }
                }
				
                
                for (int i = 0; tableRowList != null && i < tableRowList.size(); i++) {
                    // Runs after the inserts, so the INDEX ANDing/ORing rows are also passed to
                    // computePerformance.
                    StatisticsTableData row = tableRowList.get(i);
                    
                    //--------------------------------------------------------
                    // 성능 평가 수행 
                    //--------------------------------------------------------
                    row.computePerformance(explainResult);                    
                }
                
				//------------------------------------------------------------
				// 화면 Data
				//------------------------------------------------------------
				if(this.rows == null){
					// An earlier list is kept and extended, so calling setData twice on one
					// instance holds the rows of both calls.
					this.rows = new ArrayList();
				}
				
				if(tableRowList != null){
					for(Iterator iter = tableRowList.iterator(); iter.hasNext(); ){
						this.rows.add(((StatisticsTableData)iter.next()).getList());
					}
				}
				
			}else{
				this.rows = null;
			}

		} // end (result != null){
	}
	
	/**
	 * Each entry maps the 22 display names to the first 22 values of a row list, in column order;
	 * a null rows field gives an empty list.
	 */
	public Object getData(){
		List rtn = new ArrayList();

		if(rows == null){
			return rtn;
		}

		for(Iterator iter = rows.iterator(); iter.hasNext(); ){
			List row = (List) iter.next();
			LinkedHashMap rtnRow = new LinkedHashMap();
			
			for(int c = 0; c < ExplainStatisticsTableModelLUW.columns.length; c++){
				rtnRow.put(ExplainStatisticsTableModelLUW.columns[c], row.get(c));
			}
			
			rtn.add(rtnRow);
		}
		
		return rtn;
	}
	
    /**
     * Same as getData but over the 26 names of columnsForALL.
     */
    public Object getDataForAll(){
        List rtn = new ArrayList();

        if(rows == null){
            return rtn;
        }

        for(Iterator iter = rows.iterator(); iter.hasNext(); ){
            List row = (List) iter.next();
            LinkedHashMap rtnRow = new LinkedHashMap();
            
            for(int c = 0; c < ExplainStatisticsTableModelLUW.columnsForALL.length; c++){
                rtnRow.put(ExplainStatisticsTableModelLUW.columnsForALL[c], row.get(c));
            }
            
            rtn.add(rtnRow);
        }
        
        return rtn;
    }

	
	/**
	 * Wraps each result row with its column list in one StatisticsTableRawData, keeping query
	 * order; the block grouping in setData depends on that order.
	 */
	private List makeStatisticsTableRawDataList(SqlResult result){
		ArrayList rtn = new ArrayList();
		
		if(result != null){
		    List columns = result.getColumns();
		    List rows = result.getRows();
		    
		    if(columns != null && rows != null){
		    	Iterator iter = null;
		    	
		    	iter = rows.iterator();
		   
		    	while(iter.hasNext()){
		    		List row = (List) iter.next();
		    		StatisticsTableRawData data = new StatisticsTableRawData(columns, row);
		    		rtn.add(data);
		    	}
		    }
		}
		
		return rtn;
	}
	

	
	/**
	 * Same wrapping for predicate rows; a null result or null columns or rows give an empty list,
	 * which turns off the MC count.
	 */
	private List makePredicateRawDataList(SqlResult result){
		ArrayList rtn = new ArrayList();
		
		if(result != null){
		    List columns = result.getColumns();
		    List rows = result.getRows();
		    
		    if(columns != null && rows != null){
		    	Iterator iter = null;
		    	
		    	iter = rows.iterator();
		   
		    	while(iter.hasNext()){
		    		List row = (List) iter.next();
		    		PredicateRawData data = new PredicateRawData(columns, row);
		    		rtn.add(data);
		    	}
		    }
		}
		
		return rtn;
	}
	
	/**
	 * Folds a block of raw rows into one row: identity fields come from the first row, each text
	 * column takes the first non-blank value, and Y flags come from operator patterns seen across
	 * the block.
	 */
	private StatisticsTableData addStatisticsTableData(List blocks, List predicateList){
		StatisticsTableData tableRow = new StatisticsTableData();
		
		StatisticsTableRawData data         = null;
		StatisticsTableRawData rawDataForMC = null;
		
		boolean isIXSCAN             = false;
		boolean isFETCH              = false;
		boolean isPrev_SORT_TBSCAN   = false;
	
		boolean isSORT_TEMP          = false;
		boolean isSORT_GRBY          = false;
		boolean isSORT_ORBY          = false;
		boolean isSORT_UNIQUE        = false;
		
		boolean isFirst = true;
		
		for(Iterator iter = blocks.iterator(); iter.hasNext(); ){
			data = (StatisticsTableRawData) iter.next(); 
			
		    /*--------------------------------------------------------------
			 * 하나의 block의 첫번째 행에 unique, grpby, ... 등의 정보가 
			 * 표시 되므로 다음행의 sort 정보의 위치 반영을 위해 별도로 관리 
			 *--------------------------------------------------------------
			 */
			if(isFirst){																
				tableRow.explainTime  = data.explainTime;
				tableRow.schema       = data.schema;
				tableRow.programName = data.programName;
				tableRow.stmtNo  = data.stmtNo;
				tableRow.sectNo  = data.sectNo;
				tableRow.qbtp = data.qbtp;
				tableRow.cost = data.cost;
                tableRow.streamId = data.streamId;
                tableRow.join_order = data.join_order;
				
				// A first row with sourceId -1 names the row by its target operator; otherwise the
				// source operator is used and targetId is not set here.
				if(data.sourceId == -1){
					tableRow.operator  = data.targetType;
					tableRow.targetId  = data.targetId;  //TARGET_ID 표시를 위해 필요
					
					//-------------------------------------------------------
					// IXAND 구성의 아래 2개의 인덱스의 MC를 구하기 위해 필요
					//-------------------------------------------------------
					if(data.targetType.trim().equals("IXSCAN")){
						// Only a block whose first row scans an index gets an MC count.
						rawDataForMC = data;
					}
					
				}else{
					tableRow.operator  = data.sourceType;
				}
				
				isFirst = false;
			}

			/*----------------------------------------------------------
			 * IXSCAN, FETCH, RIDSCN, UNIQUE는 targetType으로 판단해야 하며
			 * SORT의 경우 sourceType, targetType을 모두 보고 판단해야 한다. 
			 *----------------------------------------------------------
			 */
			
			/*-----------------------------
			 * IXSCAN의 하부에 IXAND, RIDSN의
			 * 정보가 속해 있는 경우가 있으므로 
			 * SKIP 되도록 해야 한다.  
			 * (DB2에서 IXAND, IXOR을 표시하기
			 * 위해 구성한 것일 뿐이다)
			 *-----------------------------
			 */
			if(data.targetType != null && data.targetType.trim().equals("IXSCAN")){
				// The else-if chain checks each raw row against one pattern only, so IXAND and
				// RIDSCN ids count only when an IXSCAN came earlier in the same block.
				isIXSCAN = true;
			}else if(isIXSCAN && data.targetType != null && data.targetType.trim().equals("IXAND")){
				tableRow.targetIdIXAND = data.targetId;  //IXAND OR 처리
			}else if(isIXSCAN && data.targetType != null && data.targetType.trim().equals("RIDSCN")){
				tableRow.targetIdIXOR  = data.targetId;  //IXAND OR 처리
			}else if(data.targetType != null && data.targetType.trim().equals("FETCH")){
				isFETCH = true;
			}else if(data.targetType != null && data.targetType.trim().equals("UNIQUE")){
				isSORT_UNIQUE = true;
			}else if(data.sourceType != null &&  data.sourceType.trim().equals("SORT")
			         && data.targetType != null &&  data.targetType.trim().equals("TBSCAN")){
	
				// Marks a SORT feeding a TBSCAN; the row after it decides which sort flag is set.
				isPrev_SORT_TBSCAN = true;
			}else if(isPrev_SORT_TBSCAN){
				if(data.sourceType != null &&  data.sourceType.trim().equals("TBSCAN")
		           && data.targetType != null && data.targetType.trim().equals("GRPBY")){
					
					isSORT_GRBY = true;
				
				}else if(data.sourceType != null && data.sourceType.trim().equals("TBSCAN")
		                && data.targetType != null && data.targetType.trim().equals("RETURN")){
					
					isSORT_ORBY = true;
				}else{
					/*--------------------------------------
					 * SORT_GRBY, SORT_ORBY를 제외한 나머지
					 * 경우들  
					 *--------------------------------------
					 */
					isSORT_TEMP        = true;
				}
				
				// Cleared so only the row right after SORT to TBSCAN is classified.
				isPrev_SORT_TBSCAN = false;
			}
			
			// Only the first non-blank value in the block is kept, trimmed.
			if(tableRow.tabSchema == null && data.tabSchema != null && data.tabSchema.trim().length() > 0){
				tableRow.tabSchema    = data.tabSchema.trim();
			}
			
			if(tableRow.tabName == null && data.tabName != null && data.tabName.trim().length() > 0){
				tableRow.tabName      = data.tabName.trim();
			}
			
			if(tableRow.mt == null && data.mt != null && data.mt.trim().length() > 0){
				tableRow.mt           = data.mt.trim();
			}

			if(tableRow.accrtr == null && data.accrtr != null && data.accrtr.trim().length() > 0){
				tableRow.accrtr      = data.accrtr.trim();
			}
			
			if(tableRow.acnm == null && data.acnm != null && data.acnm.trim().length() > 0){
				tableRow.acnm        = data.acnm.trim();
			}
			
			if(tableRow.jtp == null && data.jtp != null && data.jtp.trim().length() > 0){
				// Unlike the fields above, jtp is stored without trimming.
				tableRow.jtp         = data.jtp;
			}
			
			// pf has no null check on tableRow, so the last non-blank value in the block wins.
			if(data.pf != null && data.pf.trim().length() > 0){
				tableRow.pf          = data.pf.trim();
			}
			
		}
		
		// A block that ends right after SORT to TBSCAN counts as a temp sort.
		if(isPrev_SORT_TBSCAN){
			isSORT_TEMP = true;
		}
		
		if(rawDataForMC != null && predicateList != null && predicateList.size() > 0){
			tableRow.mc = getMatchingColumnCount(rawDataForMC, predicateList);
		}
		
		/*----------------------------------------------------------
		 * 하나의 Block에 FETCH가 있는 경우 FETCH 아래에 IXSCAN이 있는
		 * 경우를 Index Only(INDEX)로 판단 하므로 FETCH가 없을 때만 처리 
		 *----------------------------------------------------------
		 */
		if(isIXSCAN && (! isFETCH)){
			tableRow.io = "Y";
		}

		if(isSORT_TEMP){
			tableRow.sortTemp = "Y";
		}
		
		if(isSORT_GRBY){
			tableRow.sortGrby = "Y";
		}
		
		if(isSORT_ORBY){
			tableRow.sortOrby = "Y";
		}
		
		if(isSORT_UNIQUE){
			tableRow.sortUnique = "Y";
		}
		
		return tableRow;
	}
	
	/**
	 * Counts the distinct index columns named in a START or STOP predicate of the scanning
	 * operator; it returns 0 if there are no column names, no index columns or no such predicates.
	 */
	private int getMatchingColumnCount(StatisticsTableRawData rawDataForMC, List predicateList){
		int mc = 0;
		
		if(rawDataForMC.columnNames != null && rawDataForMC.columnNames.length() > 0){


			List indexColumnList = new ArrayList();

			
			String [] columns = rawDataForMC.columnNames.split("[+]");
			// Split on + gives an empty first entry for a name like +NAME(A)+ID(D); the regex
			// removes a bracketed single letter or digit, giving NAME and ID, and the empty entry
			// is dropped below.
			for(int i= 0; i < columns.length; i++){
				// 컬럼명 뒤의 괄호 표기 제거
				columns[i] = columns[i].trim().replaceAll("\\([A-Za-z0-9]\\)+", "");
				
				//MC 계산시 $RID$ 컬럼은 제외
				if(columns[i].length() > 0 && columns[i].indexOf("$RID$") < 0){
					// The $RID$ column is left out here so it never adds to MC.
					indexColumnList.add(columns[i]);
				}	
			}
			
			if(indexColumnList != null && indexColumnList.size() > 0
			   && predicateList != null && predicateList.size() > 0){
				
				List predicateListOfTargetId = new ArrayList();
				
				for(Iterator iter = predicateList.iterator(); iter.hasNext(); ){
					PredicateRawData predicate = (PredicateRawData) iter.next(); 

					// Keeps only predicates of the same operator that are applied as START or STOP
					// keys.
					if(predicate.operatorId == rawDataForMC.targetId && 
							(predicate.howApplied.trim().equals("START")
							||
							predicate.howApplied.trim().equals("STOP"))){
						
						predicateListOfTargetId.add(predicate);
					}
				}

				if(predicateListOfTargetId.size() > 0){

					HashMap matchColumnMap = new HashMap();
					
					for(Iterator indexColIter = indexColumnList.iterator(); indexColIter.hasNext(); ){
						String indexColumn = (String)indexColIter.next();
						
						for(Iterator iter1 = predicateListOfTargetId.iterator(); iter1.hasNext(); ){
							PredicateRawData predicate = (PredicateRawData)iter1.next();
							
							// A plain substring test, so a column name that is part of a longer
							// name in the text also matches.
							if(predicate.predicateText.indexOf(indexColumn) >= 0){
								matchColumnMap.put(indexColumn, true);
							} 							
						}
					}
					
					// Map keys hold each column once, so a column named in several predicates
					// counts once: NAME and ID with only NAME in a START predicate give 1.
					mc = matchColumnMap.size();
				}
			}
		}
		
		return mc;
	}

	
    /**
     * Returns the live list that setData filled, or null if no row was ever built.
     */
    public List<StatisticsTableData> getTableRowList() {
        return tableRowList;
    }

}
