/*
 * Holds one mapping between a load column name and two integer positions, plus an optional alias,
 * as a plain mutable bean. Every field starts at zero or null and changes only through the
 * three-argument constructor or the setters.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

public class ColumnLoadInfo {
	private int loadColIndex = 0;
	private int colIndex = 0;
	private String loadColumn = null;
	private String alias = null;	
	
	public ColumnLoadInfo(){
		super();
	}
	
	/**
	 * Leaves alias null; only setAlias sets it.
	 */
	public ColumnLoadInfo(int loadColIndex, int colIndex, String loadColumn){
		this.loadColIndex = loadColIndex;
		this.colIndex = colIndex;
		this.loadColumn = loadColumn;
	}
	
	public int getLoadColIndex() {
		return loadColIndex;
	}
	public void setLoadColIndex(int loadColIndex) {
		this.loadColIndex = loadColIndex;
	}
	public int getColIndex() {
		return colIndex;
	}
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}
	public String getLoadColumn() {
		return loadColumn;
	}
	public void setLoadColumn(String loadColumn) {
		this.loadColumn = loadColumn;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
