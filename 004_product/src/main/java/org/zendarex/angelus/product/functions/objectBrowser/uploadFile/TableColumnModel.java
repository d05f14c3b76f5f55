/*
 * Table column description that is also its own grid row, because the class extends ArrayList and
 * makeRow appends the displayed values into itself. It is built from a metadata row read in the
 * fixed order name, pk, not-null flag, data type, length, scale, default; the load settings are
 * then changed through setters. clone copies every field and then rebuilds the row list, so a
 * clone's cells match its own fields.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * The raw ArrayList is filled with mixed types (Boolean, String, BigDecimal), hence the unchecked
 * suppression.
 */
@SuppressWarnings("unchecked")
public class TableColumnModel  extends ArrayList implements Cloneable{
    private String columnNM = null;
    private String pk = null;
    private String notnull = null;
    private String dataType = null;
    private BigDecimal length = null;
    private String defaults = null;
	private BigDecimal scale = null;
    
    private boolean isCheck = true;
    private String loadColumn = null;
    private Integer loadColIndex = null;
    private String dateTimeFormat = null;
    private String nullString = null;
    /**
     * Starts as COMBO_ABORT; this and the load settings below are stored fields only and never
     * become row cells.
     */
    private String large = NLS_Constants.COMBO_ABORT;
    
    private Integer subStringStart = null;
    private Integer subStringEnd = null;
    
    public TableColumnModel() {
		
	}
	/**
	 * Reads seven positions in sequence; a shorter row throws IndexOutOfBoundsException, and a
	 * null not-null flag throws on equals.
	 */
	public TableColumnModel(List row){
		int col = 0;
		
		columnNM = (String)row.get(col++);
		pk = (String)row.get(col++);
		notnull = (String)row.get(col++);
		
		// "Y" sets the null text to "(null)" and "N" sets it to ""; any other value leaves
		// nullString null.
		if(notnull.equals("Y")){
			this.nullString = "(null)";
		}else if(notnull.equals("N")){
			this.nullString = "";
		}
		
		dataType = (String)row.get(col++);
		Object temp = row.get(col++);
        
        // An Integer length such as 10 becomes BigDecimal 10; any other non-BigDecimal object
        // makes the cast below throw ClassCastException.
        if(temp instanceof Integer) {
            temp = BigDecimal.valueOf(((Integer)temp).intValue());
        }

        length = (BigDecimal)temp;
		
        temp = row.get(col++);
        if(temp instanceof Integer) {
            temp = BigDecimal.valueOf(((Integer)temp).intValue());
        }
        
        scale = (BigDecimal)temp;
        
        temp = row.get(col++);
        
        String tempstr = null;
        
        // A Clob default is read to a String and right-trimmed; otherwise the value is cast to
        // String, with null passed through.
        if(temp instanceof Clob) {
        	tempstr = StringUtils.getStringFromClob((Clob)temp);
        	tempstr = StringUtils.rtrim(tempstr);
        }
        else {
        	tempstr = (String)temp;
        }

		defaults = tempstr;
	}
	
	/**
	 * Appends nine cells at the end of whatever the list already holds: check flag (index 0),
	 * column, load column, pk, null flag, data type, length, scale, default. Calling it twice
	 * gives eighteen cells, so callers clear first, as clone does.
	 */
	public void makeRow(){
		//Select 시 checkbox Index 0
		this.add(this.isCheck);
		//column 
		this.add(this.columnNM);
		//loadColumn
		this.add(this.loadColumn);
		//pk 
		this.add(this.pk);
		//null
		this.add(this.notnull);
		//dataType
		this.add(this.dataType);
		//length
		this.add(this.length);
		//scale 
		this.add(this.scale);
		//default
		this.add(this.defaults);
	}
	
	public String getColumnNM() {
		return columnNM;
	}

	public String getPk() {
		return pk;
	}

	/**
	 * True only for the exact flag "Y"; null or any other value gives false.
	 */
	public boolean getNotnull() {
		boolean isNotnull = false;
		
		if(notnull != null && notnull.equals("Y")){
			isNotnull = true;
		}
		
		return isNotnull;
	}

	public String getDataType() {
		return dataType;
	}

	public BigDecimal getLength() {
		return length;
	}

	public String getDefaults() {
		return defaults;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getLoadColumn() {
		return loadColumn;
	}

	public void setLoadColumn(String loadColumn) {
		this.loadColumn = loadColumn;
	}

	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	public String getNullString() {
		return nullString;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public Integer getLoadColIndex() {
		return loadColIndex;
	}

	public void setLoadColIndex(Integer loadColIndex) {
		this.loadColIndex = loadColIndex;
	}

	public BigDecimal getScale() {
		return scale;
	}
	
	public Integer getSubStringStart() {
		return subStringStart;
	}

	public void setSubStringStart(Integer subStringStart) {
		this.subStringStart = subStringStart;
	}

	public Integer getSubStringEnd() {
		return subStringEnd;
	}

	public void setSubStringEnd(Integer subStringEnd) {
		this.subStringEnd = subStringEnd;
	}

	@Override
	public Object clone() {
		// super.clone gives a copy of the list's cells; the fields are then replaced one by one,
		// with null preserved for every field except columnNM.
		TableColumnModel clone = (TableColumnModel)super.clone();

		clone.columnNM = new String(this.columnNM); //New String
		clone.pk = this.pk == null ? null : new String(this.pk);
		clone.notnull = this.notnull == null ? null : new String(this.notnull);
		clone.dataType = this.dataType == null ? null : new String(this.dataType);
		clone.length = this.length == null ? null : new BigDecimal(this.length.doubleValue());
		clone.defaults = this.defaults == null ? null : new String(this.defaults);
		clone.isCheck = new Boolean(this.isCheck);
		clone.loadColumn = this.loadColumn == null ? null : new String(this.loadColumn);
		clone.dateTimeFormat = this.dateTimeFormat == null ? null : new String(this.dateTimeFormat);
		clone.nullString = this.nullString == null ? null : new String(this.nullString);
		clone.large = this.large == null ? null : new String(this.large);
		clone.loadColIndex = this.loadColIndex == null ? null : new Integer(this.loadColIndex.intValue());
		clone.scale = this.scale == null ? null : new BigDecimal(this.scale.doubleValue());
		clone.subStringStart = this.subStringStart == null ? null : new Integer(this.subStringStart.intValue());
		clone.subStringEnd = this.subStringEnd == null ? null : new Integer(this.subStringEnd.intValue());
		
		// The copied cells are discarded and rebuilt from the clone's fields, so changing the
		// clone's fields before or after cloning never alters the original's row.
		clone.clear();
		clone.makeRow();
		return clone;
	}
}
