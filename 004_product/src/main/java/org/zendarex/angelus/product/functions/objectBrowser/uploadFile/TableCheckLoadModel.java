/*
 * Plain value holder describing how one table column is loaded: its target column, source column
 * and index, null text, date format, the large option with a start and end range, the length,
 * scale and data type, and the key and default values. Values are set only through the 15-argument
 * constructor, and the getters return them unchanged.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

public class TableCheckLoadModel   {
	
	private String columnNM = null;
	private String loadColumn = null;
	private String nullString = null;
	private String dateFormat = null;
	private String large = null;
	
	private Integer sheetDataCnt = null;
	
	private Integer length = null;

	private String dataType = null;
	private String pk = null;
	private String defaultStr = null;
	private Integer loadColIndex = null;
	/**
	 * With the no-argument constructor these are the only fields with non-null defaults: isNull is
	 * false and scale is 0.
	 */
	private Boolean isNull = false;
	private Integer scale = 0;
	
	private Integer largeStart = null;
	private Integer largeEnd = null;
	
	public TableCheckLoadModel () {
		
	}
	
	/**
	 * Takes arguments in field order; colNM is stored as columnNM, and null wrapper values are
	 * kept as given, so callers of getIsNull or getScale may receive null.
	 */
	public TableCheckLoadModel (String colNM, String loadColumn, String nullString, String dateFormat, String large, Integer sheetDataCnt, Integer length, String dataType, String pk, String defaultStr, Integer loadColIndex, Boolean isNull, Integer scale, Integer largeStart, Integer largeEnd) {
		this.columnNM = colNM;
		this.loadColumn = loadColumn;
		this.nullString = nullString;
		this.dateFormat = dateFormat;
		this.large = large;
		this.sheetDataCnt = sheetDataCnt;
		this.length = length;
		this.dataType = dataType;
		this.pk = pk;
		this.defaultStr = defaultStr;
		this.loadColIndex = loadColIndex;
		this.isNull = isNull;
		this.scale = scale;
		this.largeStart = largeStart;
		this.largeEnd = largeEnd;
	}
	
	public String getColumnNM() {
		return columnNM;
	}

	public String getLoadColumn() {
		return loadColumn;
	}

	public String getNullString() {
		return nullString;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getLarge() {
		return large;
	}

	public Integer getSheetDataCnt() {
		return sheetDataCnt;
	}

	public Integer getLength() {
		return length;
	}

	public String getDataType() {
		return dataType;
	}

	public String getPk() {
		return pk;
	}

	public String getDefaultStr() {
		return defaultStr;
	}

	public Integer getLoadColIndex() {
		return loadColIndex;
	}

	public Boolean getIsNull() {
		return isNull;
	}

	public Integer getScale() {
		return scale;
	}

	public Integer getLargeStart() {
		return largeStart;
	}

	public Integer getLargeEnd() {
		return largeEnd;
	}
}
