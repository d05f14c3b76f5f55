/*
 * Holds one user's option set: file and style option maps, quick-code templates, several boolean
 * flags, an input-tab prefix, and a per-key "do not show again" time map. The class is
 * Serializable, but the "do not show again" map is transient. That map is therefore null after
 * deserialization, which is why its accessors check for null and recreate it when needed. The
 * quick-code map is refilled with the built-in templates whenever it is read while empty.
 */
package org.zendarex.angelus.product;

import java.io.Serializable;
import java.util.HashMap;

public class OptionModel implements Serializable {

	/**
	 * The getter hands out the live map, so callers' edits change this model directly.
	 */
	private HashMap<String, String> 			file_option_hash_map = new HashMap<String, String>();
	
	private HashMap<String, Object> 			style_option_hash_map = new HashMap<String, Object>();
	
	private HashMap<String, String>				quickCodeMap = new HashMap<String, String>();
	
	/**
	 * Because the field is transient, it is skipped on serialization and comes back null.
	 * putDoNotShowAgainTime and getDoNotShowAgainTime handle that case.
	 */
	private transient HashMap<String, Long>		doNotShowAgainMap = new HashMap<String, Long>();//다시표시하지않기 키, 시간
	
	/**
	 * Defaults to true. The other three flags default to false.
	 */
	private boolean								incHeaderColCopy = true;
	
	private boolean								isExplainResultSplit = false;
	
	private boolean								isLinkWithConn = false;
	
	private boolean								isShowSQLBrowser = false;
	
	/**
	 * Stays null until it is set.
	 */
	private String								inputTabPrefix = null;
	
	public OptionModel() {
		super();
	}

	public HashMap<String, String> getFile_option_hash_map() {
		return file_option_hash_map;
	}

	/**
	 * Stores the given map itself, so later changes to that map by the caller show up here.
	 */
	public void setFile_option_hash_map(HashMap<String, String> property_hash_map) {
		this.file_option_hash_map = property_hash_map;
	}
	
	public HashMap<String, Object> getStyle_option_hash_map() {
		return style_option_hash_map;
	}

	public void setStyle_option_hash_map(HashMap<String, Object> style_option_hash_map) {
		this.style_option_hash_map = style_option_hash_map;
	}

	public boolean isIncHeaderColCopy() {
		return incHeaderColCopy;
	}

	public void setIncHeaderColCopy(boolean incHeaderColCopy) {
		this.incHeaderColCopy = incHeaderColCopy;
	}

	public boolean isShowSQLBrowser() {
		return isShowSQLBrowser;
	}

	public void setShowSQLBrowser(boolean isShowSQLBrowser) {
		this.isShowSQLBrowser = isShowSQLBrowser;
	}

	/**
	 * Adds the style to whichever map is current, including one installed through
	 * setStyle_option_hash_map.
	 */
	public void putStyle(String key, Object style) {
		style_option_hash_map.put(key, style);
	}

	public void setExplainResultSplit(boolean isExplainResultSplit) {
		this.isExplainResultSplit = isExplainResultSplit;
	}
	public boolean isExplainResultSplit() {
		return isExplainResultSplit;
	}

	public void setLinkWithConn(boolean isLinkWithConn) {
		this.isLinkWithConn = isLinkWithConn;
	}
	public boolean isLinkWithConn() {
		return isLinkWithConn;
	}

	public void setInputTabPrefix(String inputTabPrefix) {
		this.inputTabPrefix = inputTabPrefix;
	}
	public String getInputTabPrefix() {
		return inputTabPrefix;
	}

	/**
	 * Creates the map on first use after deserialization, then stores or overwrites the time for
	 * this key.
	 */
	public void putDoNotShowAgainTime(String shellNo, long lastDate) {
		if (doNotShowAgainMap == null) {
			doNotShowAgainMap = new HashMap<String, Long>();
		}
		doNotShowAgainMap.put(shellNo, lastDate);
	}
	
	/**
	 * Returns null both when the key has no entry and when the map has not been created yet.
	 */
	public Long getDoNotShowAgainTime(String shellNo) {
		if (doNotShowAgainMap != null) {
			return doNotShowAgainMap.get(shellNo);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Because any empty map is refilled here, a caller that clears the map gets the defaults back
	 * on the next read.
	 */
	public HashMap<String, String> getQuickCodeMap() {
		if (quickCodeMap == null) {
			quickCodeMap = new HashMap<String, String>();
		}
		if (quickCodeMap.size() == 0) {//기본 단축코드... 숫자를 붙인것으로 시작하는 것들은 기능키 단축코드, 알파베트로 시작하는 것들은 콘텐츠 단축코드
			quickCodeMap.putAll(getDefaultSQLShortcut());
		}
		
		return quickCodeMap;
	}

	public HashMap<String, String> getDefaultSQLShortcut() {//기본 단축코드... 숫자를 붙인것으로 시작하는 것들은 기능키 단축코드, 알파베트로 시작하는 것들은 콘텐츠 단축코드
		// This local map hides the field of the same name. Each call builds and returns a fresh
		// map and leaves the model's own map untouched.
		HashMap<String, String> quickCodeMap = new HashMap<String, String>();
		
		// {WORD} is a placeholder token inside the template text.
		quickCodeMap.put("49", "SELECT * FROM {WORD}");
		quickCodeMap.put("50", "INSERT INTO {WORD} VALUES");
		quickCodeMap.put("51", "UPDATE {WORD} SET");
		quickCodeMap.put("52", "DELETE FROM {WORD}");
		quickCodeMap.put("53", "MERGE INTO {WORD} USING");
		quickCodeMap.put("54", "CREATE TABLE {WORD}");
		quickCodeMap.put("55", "DROP TABLE {WORD}");
		quickCodeMap.put("56", "ALTER TABLE {WORD}");
		// Keys "57" and "48" are present but mapped to null, so they count as entries that have no
		// template.
		quickCodeMap.put("57", null);
		quickCodeMap.put("48", null);
		
		//기본 단축코드
		quickCodeMap.put("SELECT*", "SELECT * FROM {object_name} WHERE ");
		quickCodeMap.put("INSERT*", "INSERT INTO {object_name} ({columns_list}) VALUES ({value_list});");
		quickCodeMap.put("UPDATE*", "UPDATE {object_name} SET {columns_list} WHERE");
		quickCodeMap.put("DELETE*", "DELETE FROM {object_name} WHERE");
		quickCodeMap.put("CASE*", "CASE WHEN {condition_list} THEN ELSE END");
		quickCodeMap.put("RANK*", "RANK() OVER(PARTITION BY {columns_list} ORDER BY {columns_list})");
		// The lines are joined with "\n", so this template spans seven lines.
		quickCodeMap.put("MERGE*", "MERGE INTO {object_name}\n" +
								   "USING {object_name | subquery }\n" +
								   "ON ({condition})\n" +
								   "WHEN MATCHED THEN\n" +
								   "UPDATE SET {column_list} = {value_list}\n" +
								   "WHEN NOT MATCHED THEN\n" +
								   "INSERT {column_list} VALUES {value_list}");
		quickCodeMap.put("ROUND*", "ROUND({column}, {ragne_of_deciamls})");
		quickCodeMap.put("SUBSTR*", "SUBSTR({column}, {position}, {length})");
		quickCodeMap.put("REPLACE*", "REPLACE({char_or_column}, {search_string}, {replacement_string})");
		quickCodeMap.put("NVL*", "NVL({expr1}, {expr2})");
		quickCodeMap.put("ORDERBY*", "SELECT {object} FROM {table_name} WHERE {object} ORDER BY {object} DESC");
		quickCodeMap.put("GROUPBY*", "SELECT {object} FROM {table_name} WHERE {object} GROUP BY {object}");
		quickCodeMap.put("LIKE*", "SELECT {object} FROM {table_name} WHERE {object} LIKE '%'");
		quickCodeMap.put("DECODE*", "DECODE ({expr}, {search}, {result}, {default})");
		
		return quickCodeMap;
	}
	
	
}
