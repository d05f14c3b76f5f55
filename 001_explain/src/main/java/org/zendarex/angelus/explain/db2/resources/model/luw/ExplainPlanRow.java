/*
 * Holds one operator row of a DB2 LUW explain plan in public fields that callers fill in directly.
 * It turns that row into grid cells and into tuning advice text. toGridItems copies the fields
 * into one ordered cell list for display. buildAdvice reads the operator type, flags and scan
 * mode, looks up the referenced object's catalog entry in the explain result, and appends numbered
 * messages to a private buffer. getAdvice and isAdvised only carry content after buildAdvice has
 * run.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.AderMessages;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.advice.ExplainAdviceForLUW;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

/**
 * Explain Row
 *
 */
public class ExplainPlanRow {
	
	public Timestamp  	 timestamp    = null;
	public int        	 sequence     = 0;
	public String      	 planId       = null;
	public String        operatorName = null;
	public int         	 level        = 0;
	public int           depth        = 0;
	public String        objectSchema = null;
	public String        objectName   = null;
	public String        objectTypeName = null;
	public String      	 operatorType = null;
	public String      	 tableSchema  = null;
	public String      	 tableName    = null;
	public int         	 scanFlag   = 0;
	/**
	 * The Y/N flags start as "N". The advice rules fire only on "Y" after trimming, ignoring case,
	 * so any other value, including null, adds nothing.
	 */
	public String         lockFlag      = "N";
	public String         prefetchFlag  = "N";
	public String         filterFlag    = "N";
	public String         hashFlag    = "N";	
	public String         sortFlag    = "N";
	public String         scanMode    = null;
	public String         rangeText   = null;	
	public String         bufferInfo  = null;
	public double         totalCost   = 0;
	public int	 	         rowCount    = 0;
	public int	 	         pageCount   = 0;
	public int	 	         tableSize   = 0;
	public int	 	         bufferPages = 0;
	/**
	 * It is never reset, so a second buildAdvice call appends a second list whose numbering starts
	 * again at 1.
	 */
	private StringBuffer  adviceBuffer = new StringBuffer();
	/**
	 * Set only at the length check inside buildAdvice; messages appended after that check never
	 * change it.
	 */
	private	boolean       hasAdvice    = false;
 	
	public ExplainPlanRow() {	
	}
	
	/**
	 * Builds one grid item with 23 cells, one per field from timestamp to bufferPages, in
	 * declaration order. A cell's position is its column, so adding, removing or reordering a
	 * block shifts every later value into another column. Unset numbers pass their defaults of 0
	 * or 0.0, while unset strings and the timestamp pass null.
	 */
	public List toGridItems() {
		List           reVal = new DSGridItemModel();
		DSGridCellModel cell  = null;
		// Time Stamp
		cell= new DSGridCellModel();
		cell.setValue(this.timestamp);
		reVal.add(cell);	
		
		// Sequence
		cell= new DSGridCellModel();
		cell.setValue(this.sequence);
		reVal.add(cell);			
		
		// Plan Id
		cell= new DSGridCellModel();
		cell.setValue(this.planId);
		reVal.add(cell);
		
		// operatorName
		cell= new DSGridCellModel();
		cell.setValue(this.operatorName);
		reVal.add(cell);			

		// Operator Level
		cell= new DSGridCellModel();
		cell.setValue(this.level);
		reVal.add(cell);			

		// Operator Depth
		cell= new DSGridCellModel();
		cell.setValue(this.depth);
		reVal.add(cell);
		
		// objectSchema
		cell= new DSGridCellModel();
		cell.setValue(this.objectSchema);
		reVal.add(cell);
		
		// Object Name
		cell= new DSGridCellModel();
		cell.setValue(this.objectName);
		reVal.add(cell);

		// Object Type Name
		cell= new DSGridCellModel();
		cell.setValue(this.objectTypeName);
		reVal.add(cell);		
		
		// Operator Type
		cell= new DSGridCellModel();
		cell.setValue(this.operatorType);
		reVal.add(cell);	
		
		// Table Schema
		cell= new DSGridCellModel();
		cell.setValue(this.tableSchema);
		reVal.add(cell);
		
		// Table Name
		cell= new DSGridCellModel();
		cell.setValue(this.tableName);
		reVal.add(cell);	
		
		// Scan Flag
		cell= new DSGridCellModel();
		cell.setValue(this.scanFlag);
		reVal.add(cell);	
		
		// Lock Flag
		cell= new DSGridCellModel();
		cell.setValue(this.lockFlag);
		reVal.add(cell);				

		// Prefetch Flag
		cell= new DSGridCellModel();
		cell.setValue(this.prefetchFlag);
		reVal.add(cell);			
		
		// Filter Flag
		cell= new DSGridCellModel();
		cell.setValue(this.filterFlag);
		reVal.add(cell);			

		// Hash Flag
		cell= new DSGridCellModel();
		cell.setValue(this.hashFlag);
		reVal.add(cell);			

		// sort Flag
		cell= new DSGridCellModel();
		cell.setValue(this.sortFlag);
		reVal.add(cell);				
		
		// Scan Mode
		cell= new DSGridCellModel();
		cell.setValue(this.scanMode);
		reVal.add(cell);			

		// Range Text
		cell= new DSGridCellModel();
		cell.setValue(this.rangeText);
		reVal.add(cell);		
		
		// Buffer Info
		cell= new DSGridCellModel();
		cell.setValue(this.bufferInfo);
		reVal.add(cell);			
								
		// Total Cost
		cell= new DSGridCellModel();
		cell.setValue(this.totalCost);
		reVal.add(cell);	
		
		// Row Count
		cell= new DSGridCellModel();
		cell.setValue(this.rowCount);
		reVal.add(cell);	
		
		// Page Count
		cell= new DSGridCellModel();
		cell.setValue(this.pageCount);
		reVal.add(cell);
		
		// Table Size
		cell= new DSGridCellModel();
		cell.setValue(this.tableSize);
		reVal.add(cell);		
		
		// Buffer Pages
		cell= new DSGridCellModel();
		cell.setValue(this.bufferPages);
		reVal.add(cell);			
		
		return reVal;
	}
	
	public int getSequence(){
		return sequence;
	}
	
	
	/**
	 * 튜닝 권고 사항을 생성한다.
	 */
	public void buildAdvice(ExplainSqlResultDB2 explain) {
		
		// 오브젝트 정보
		LinkedHashMap objectMap = ExplainAdviceForLUW.getObjectInfo(explain.getObjectResult(), objectSchema, objectName);
		
		// Each message takes the current number and then increments it, so numbers follow the
		// order in which rules fire. For a TBSCAN on an object of type "T" with sortFlag "Y", the
		// buffer becomes "1. SCH.TAB" + ader0003Message + "\n", then "2. " + ader0006Message +
		// "\n".
		int adviceOrder = 1;
		
		// TBSCAN
		   if (operatorType != null && operatorType.trim().equalsIgnoreCase("TBSCAN")) {
		      // Both name parts are trimmed into the message, so they must be non-null. A null
		      // objectMap skips this rule.
		      if (objectMap != null && objectSchema != null && objectName != null) {
		      	// Only a TYPE of "T" or "S", trimmed and ignoring case, qualifies here and in the
		      	// later catalog checks. A missing or different type adds nothing.
		      	String tabletype = (String)objectMap.get("TYPE");
		      	// 테이블 형식이 T 또는 S인 경우
		      	if (tabletype != null && (tabletype.trim().equalsIgnoreCase("T") || tabletype.trim().equalsIgnoreCase("S"))) {
		          adviceBuffer.append(String.valueOf(adviceOrder++) + ". " 
		     		    		+objectSchema.trim()
		     		    		+ "." + objectName.trim() +						
		      		    		AderMessages.ader0003Message +
		      		    		"\n");
		      	}
		      }
		   }		

		// IXSCAN
	   if (scanFlag == 0) {
		   // Runs only while scanFlag is 0. The message reads "ISCH.IDX > TSCH.TAB", so all four
		   // name parts must be non-null, but the catalog TYPE is not consulted.
		   if (operatorType != null && operatorType.trim().equalsIgnoreCase("IXSCAN")) {
		      if (objectMap != null && objectSchema != null && objectName != null &&						
		      		tableSchema != null && tableName != null) {
		          adviceBuffer.append(String.valueOf(adviceOrder++) + ". " 
		     		    		+objectSchema.trim()
		     		    		+ "." + objectName.trim() +
		     		    		" > " +
		     		    		tableSchema.trim()
		                 + "." + tableName.trim() +
		                          AderMessages.ader0004Message +
		      		    		"\n");    
		     }
		   }		
	   }
		// INDEX ANDing / ORing
		   if (operatorType != null && 
				(operatorType.trim().equalsIgnoreCase("INDEX ANDing") || 
						 operatorType.trim().equalsIgnoreCase("INDEX ORing"))) {
		      // Needs no object names or catalog entry.
		      adviceBuffer.append(String.valueOf(adviceOrder++) + ". " 
		    		  + AderMessages.ader0005Message +
		      		    		"\n");
		   }		
		   
		   // Only the three operator-type rules above can make hasAdvice true. Sort, prefetch,
		   // hash, filter and scan-mode messages still appear in getAdvice, but on their own they
		   // leave isAdvised false.
		   if (adviceBuffer.length() > 0) {
		      this.hasAdvice = true; 		   	
		   }
		   
		// SORT
		  if (sortFlag != null && sortFlag.trim().equalsIgnoreCase("Y")) {
		      adviceBuffer.append(String.valueOf(adviceOrder++) + ". " +						
    		  								AderMessages.ader0006Message + "\n");
		  }		   
        
		// Prefetch (범위 정보가 있는 경우)
		  if (prefetchFlag != null && prefetchFlag.trim().equalsIgnoreCase("Y")) {
		      // Needs catalog type T or S and rangeText that is non-blank after trimming. It does
		      // not check the object names, since they are not printed.
		      if (objectMap != null) {
		      	String tabletype = (String)objectMap.get("TYPE");
		      	if (tabletype != null && (tabletype.trim().equalsIgnoreCase("T") || tabletype.trim().equalsIgnoreCase("S"))) {
				      if (rangeText != null && rangeText.trim().equalsIgnoreCase("") == false) {
				        adviceBuffer.append(String.valueOf(adviceOrder++) + ". " +						
      												AderMessages.ader0007Message + "\n");
				      }
		     	}
		      }
		  }		
		  
		// HASH
		  if (hashFlag != null && hashFlag.trim().equalsIgnoreCase("Y")) {
		      adviceBuffer.append(String.valueOf(adviceOrder++) + ". " +						
		      					              AderMessages.ader0008Message + "\n");
		  }		 			 
        
		// FILTER
		  if (filterFlag != null && filterFlag.trim().equalsIgnoreCase("Y")) {
		      adviceBuffer.append(String.valueOf(adviceOrder++) + ". " +						
		                          AderMessages.ader0009Message + "\n");
		  }		
		  
		// Prefetch
		  if (prefetchFlag != null && prefetchFlag.trim().equalsIgnoreCase("Y")) {
		     // Any "Y" prefetchFlag adds this message. A row that also passed the earlier prefetch
		     // rule gets both messages, possibly with hash and filter entries between them.
		     adviceBuffer.append(String.valueOf(adviceOrder++) + ". " +						
	                          AderMessages.ader0010Message + "\n");		     
		  }		
		  
		// SEQUENTIAL 스캔 모드
		   if (scanMode != null && scanMode.equalsIgnoreCase("SEQUENTIAL")) {
		      // scanMode is compared without trimming, unlike the flags, so "SEQUENTIAL " with a
		      // trailing space does not match.
		      if (objectMap != null && objectSchema != null && objectName != null) {
		      	String tabletype = (String)objectMap.get("TYPE");
		      	// 테이블 형식이 T 또는 S인 경우
		      	if (tabletype != null && (tabletype.trim().equalsIgnoreCase("T") || tabletype.trim().equalsIgnoreCase("S"))) {
		     		    		adviceBuffer.append(String.valueOf(adviceOrder++) + ". " + 
		     		    		                             objectSchema.trim() + "." +
		     		    		                             objectName.trim() +						
		      		    		                             AderMessages.ader0011Message +    								
		      		    		                             "\n");
		      	}
		      }
		   }			  
        
		// LIST 스캔 모드
		   if (scanMode != null && scanMode.equalsIgnoreCase("LIST")) {
		      // Names the index and table like the IXSCAN rule but also needs catalog type T or S,
		      // and it ignores scanFlag.
		      if (objectMap != null && objectSchema != null && objectName != null &&						
		      		tableSchema != null && tableName != null) {
		      	String tabletype = (String)objectMap.get("TYPE");
		      	// 테이블 형식이 T 또는 S인 경우
		      	if (tabletype != null && (tabletype.trim().equalsIgnoreCase("T") || tabletype.trim().equalsIgnoreCase("S"))) {
		        adviceBuffer.append(String.valueOf(adviceOrder++) + ". " + objectSchema.trim() + "." +
		                            objectName.trim() + 
		                 							" > " +
		                 							tableSchema.trim()	+ "." + 
		                 							tableName.trim() +
		      		    		                AderMessages.ader0012Message +    								
		      		    		                "\n");
	                             
		      	}
		      }
		   }			  		  
	}
	
	/**
	 * 권장 사항을 리턴한다.
	 * @return
	 */
	public String getAdvice() {
		// Empty before buildAdvice runs or when no rule fired. Each entry ends with "\n".
		return this.adviceBuffer.toString();
	}
	
	/**
	 * 권유 사항이 존재하는지을 확인한다
	 */
	public boolean isAdvised() {
		return this.hasAdvice;
	}	
}
