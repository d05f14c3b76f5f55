/*
 * Turns one result row of tablespace attributes into display strings. setResultList reads the
 * first map in the list by column name, trims each value and maps single-letter codes to words
 * through helper methods, leaving unknown codes unchanged. The getters then return the stored
 * strings.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.LinkedHashMap;
import java.util.List;

public class TablespaceAlterModel {

    private  String bufferPool = null; 
    private  String lockSize = null;
    private  String lockMax = null;
    private  String close = null;
    private  String freePage = null;
    private  String pctFree = null;
    private  String pqty = null;
    private  String sqty = null;
    private  String eraseRule = null;
    private  String compress = null;
    private  String gbpCache = null;
    private  String lockPart = null;
    private  String maxRow = null;
    private  String trackMod = null;

	
	/**
	 * Only the first element is read. The list must hold at least one LinkedHashMap, and every
	 * listed column must be present and non-null, or a cast or toString call throws.
	 */
	public void setResultList(List resultList){
		LinkedHashMap resultRow = (LinkedHashMap)resultList.get(0);
		
		// BPOOL, FREEPAGE, PCTFREE and MAXROWS are kept as trimmed text with no mapping.
		bufferPool = resultRow.get("BPOOL").toString().trim();
		lockSize = lockSizeString(resultRow.get("LOCKRULE").toString().trim());
		lockMax = lockMaxString((Integer)resultRow.get("LOCKMAX"));
		close = yesOrNo(resultRow.get("CLOSERULE").toString().trim());
		freePage = resultRow.get("FREEPAGE").toString().trim();
		pctFree = resultRow.get("PCTFREE").toString().trim();
		// Both quantities must arrive as Integers and are multiplied by 4 before display, e.g. 180
		// becomes 720.
		pqty = Integer.valueOf(((Integer)resultRow.get("PQTY")) * 4).toString().trim();
		sqty = Integer.valueOf(((Integer)resultRow.get("SQTY")) * 4).toString().trim();
		eraseRule = yesOrNo(resultRow.get("ERASERULE").toString().trim());
		compress = yesOrNo(resultRow.get("COMPRESS").toString().trim());
		gbpCache = gbpCacheString(resultRow.get("GBPCACHE").toString().trim());
		lockPart = yesOrNo(resultRow.get("LOCKPART").toString().trim());
		maxRow = resultRow.get("MAXROWS").toString().trim();
		trackMod = yesOrNo(resultRow.get("TRACKMOD").toString().trim());
		
	}

	
	/**
	 * LOCKMAX must be an Integer; a negative value shows as an empty string, so -1 gives an empty
	 * string and 1000 gives 1000.
	 */
	private String lockMaxString(Integer element){
		String result = null;
		if(element.intValue()<0){
			result = "";
		} else {
			result = element.toString();
		}
		
		return result;
	}
	/**
	 * Maps one-letter codes case-insensitively, e.g. r gives ROW and S gives TABLESPACE; any other
	 * value is returned as given.
	 */
	private String lockSizeString(String element){
		String result = null;
		if(element.equalsIgnoreCase("A")){
			result = "ANY";
		} else if(element.equalsIgnoreCase("L")){
			result = "LOB";
		} else if(element.equalsIgnoreCase("P")){
			result = "PAGE";
		} else if(element.equalsIgnoreCase("R")){
			result = "ROW";
		} else if(element.equalsIgnoreCase("S")){
			result = "TABLESPACE";
		} else if(element.equalsIgnoreCase("T")){
			result = "TABLE";
		} else {
			result = element;
		}
		
		return result;
	}

	/**
	 * An empty code, already trimmed by the caller, means CHANGED, while A, N and S map to ALL,
	 * NONE and SYSTEM.
	 */
	private String gbpCacheString(String element){
		String result = null;
		if(element.equalsIgnoreCase("")){
			result = "CHANGED";
		} else if(element.equalsIgnoreCase("A")){
			result = "ALL";
		} else if(element.equalsIgnoreCase("N")){
			result = "NONE";
		} else if(element.equalsIgnoreCase("S")){
			result = "SYSTEM";
		} else {
			result = element;
		}
		
		return result;
	}
	
	/**
	 * Shared by CLOSERULE, ERASERULE, COMPRESS, LOCKPART and TRACKMOD: Y and N in either case
	 * become YES and NO, and other values pass through.
	 */
	private String yesOrNo(String element){
		String result = null;
		if(element.equalsIgnoreCase("Y")){
			result = "YES";
		} else if(element.equalsIgnoreCase("N")){
			result = "NO";
		} else {
			result = element;
		}
		
		return result;
	}


	public String getBufferPool() {
		return bufferPool;
	}


	public String getLockSize() {
		return lockSize;
	}


	public String getLockMax() {
		return lockMax;
	}


	public String getClose() {
		return close;
	}


	public String getFreePage() {
		return freePage;
	}


	public String getPctFree() {
		return pctFree;
	}


	public String getPqty() {
		return pqty;
	}


	public String getSqty() {
		return sqty;
	}


	public String getEraseRule() {
		return eraseRule;
	}


	public String getCompress() {
		return compress;
	}


	public String getGbpCache() {
		return gbpCache;
	}


	public String getLockPart() {
		return lockPart;
	}


	public String getMaxRow() {
		return maxRow;
	}


	public String getTrackMod() {
		return trackMod;
	}
	

	
	
}
