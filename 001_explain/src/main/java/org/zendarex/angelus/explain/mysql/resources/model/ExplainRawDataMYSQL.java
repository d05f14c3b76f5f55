/*
 * Holds one row of a classic, non-JSON MySQL EXPLAIN result as typed fields and turns it into one
 * grid row of cells. The constructor reads the row map by the column labels MySQL returns, which
 * are lower case except "Extra", and substitutes 0 or an empty string for missing values.
 * isIncPartition decides whether a PARTITIONS cell is emitted. The cell order of
 * getStatisticsTableList must therefore stay in step with the column arrays of
 * ExplainStatisticsTableModelMYSQL, which maps cells to names by position.
 */
package org.zendarex.angelus.explain.mysql.resources.model;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

public class ExplainRawDataMYSQL implements IExported {

	private int ID = 0;
	/**
	 * TYPE holds the select_type column, while ACCESS_TYPE below holds the column MySQL labels
	 * type.
	 */
	private String TYPE = "";
	private String TABLE = "";
	private String PARTITIONS = "";
	private String ACCESS_TYPE = "";
	private String POSSIBLE_KEYS = "";
	private String KEY = "";
	private int KEY_LEN = 0;
	private String REF = "";
	private int ROWS = 0;
	private int FILTERED = 0;
	private String EXTRA = "";
	private boolean isIncPartition = false; // Flg : includes PARTITIONS column

	public ExplainRawDataMYSQL(Map row, boolean isIncPartition) {
		this.isIncPartition = isIncPartition;
		if (row != null) {
			// If a conversion throws, the exception is printed and the object is still built.
			// Fields already read keep their values and the remaining ones keep their defaults.
			try {
				this.ID = Utils.getIntValue(row.get("id"), 0);
				this.TYPE = Utils.getStringValue(row.get("select_type"), "");
				this.TABLE = Utils.getStringValue(row.get("table"), "");
				this.PARTITIONS = Utils.getStringValue(row.get("partitions"), "");
				this.ACCESS_TYPE = Utils.getStringValue(row.get("type"), "");
				this.POSSIBLE_KEYS = Utils.getStringValue(row.get("possible_keys"), "");
				this.KEY = Utils.getStringValue(row.get("key"), "");
				this.KEY_LEN = Utils.getIntValue(row.get("key_len"), 0);
				this.REF = Utils.getStringValue(row.get("ref"), "");
				this.ROWS = Utils.getIntValue(row.get("rows"), 0);

				this.FILTERED = Utils.getIntValue(row.get("filtered"), 0);
				this.EXTRA = Utils.getStringValue(row.get("Extra"), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cells are added in a fixed order. Without partitions that gives 11 cells; with partitions it
	 * gives 12, with PARTITIONS as the fourth. These line up by position with columnsLE56 and
	 * columnsGT56 respectively. The DSGridItemModel itself is returned as the List.
	 */
	public List getStatisticsTableList() {
DSGridItemModel row = new DSGridItemModel();
DSGridCellModel cell = null;

			cell = new DSGridCellModel();
			cell.setValue(this.ID);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.TYPE);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.TABLE);
			row.add(cell);
			if (isIncPartition) {
				cell = new DSGridCellModel();
				cell.setValue(this.PARTITIONS);
				row.add(cell);
			}
			cell = new DSGridCellModel();
			cell.setValue(this.ACCESS_TYPE);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.POSSIBLE_KEYS);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.KEY);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.KEY_LEN);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.REF);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.ROWS);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.FILTERED);
			row.add(cell);
			cell = new DSGridCellModel();
			cell.setValue(this.EXTRA);
			row.add(cell);

		return row;
	}

	/**
	 * Builds a two-entry item: the column name, then the value as text. Numbers for any column
	 * other than "ID" get thousands grouping, so 1234567 becomes "1,234,567", and a null value is
	 * stored as null.
	 */
	private DSGridItemModel getItemModel(String column, Object value) {
DSGridItemModel itemModel = new DSGridItemModel();

		itemModel.add(column);
		if (!column.equals("ID") && value instanceof Number) {
DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,##0");

			itemModel.add((value != null) ?format.format(value) : null);
		} else {
			itemModel.add((value != null) ? value.toString() : null);
		}

		return itemModel;
	}
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getTABLE() {
		return TABLE;
	}

	public void setTABLE(String tABLE) {
		TABLE = tABLE;
	}

	public String getPARTITIONS() {
		return PARTITIONS;
	}

	public void setPARTITIONS(String pARTITIONS) {
		PARTITIONS = pARTITIONS;
	}

	public String getACCESS_TYPE() {
		return ACCESS_TYPE;
	}

	public void setACCESS_TYPE(String aCCESS_TYPE) {
		ACCESS_TYPE = aCCESS_TYPE;
	}

	public String getPOSSIBLE_KEYS() {
		return POSSIBLE_KEYS;
	}

	public void setPOSSIBLE_KEYS(String pOSSIBLE_KEYS) {
		POSSIBLE_KEYS = pOSSIBLE_KEYS;
	}

	public String getKEY() {
		return KEY;
	}

	public void setKEY(String kEY) {
		KEY = kEY;
	}

	public int getKEY_LEN() {
		return KEY_LEN;
	}

	public void setKEY_LEN(int kEY_LEN) {
		KEY_LEN = kEY_LEN;
	}

	public String getREF() {
		return REF;
	}

	public void setREF(String rEF) {
		REF = rEF;
	}

	public int getROWS() {
		return ROWS;
	}

	public void setROWS(int rOWS) {
		ROWS = rOWS;
	}

	public int getFILTERED() {
		return FILTERED;
	}

	public void setFILTERED(int fILTERED) {
		FILTERED = fILTERED;
	}

	public String getEXTRA() {
		return EXTRA;
	}

	public void setEXTRA(String eXTRA) {
		EXTRA = eXTRA;
	}

	/**
	 * Returns the partitions flag that controls whether the PARTITIONS cell is emitted;
	 * setVersionLE56 writes the same field.
	 */
	public boolean isVersionLE56() {
		return isIncPartition;
	}

	public void setVersionLE56(boolean isVersionLE56) {
		this.isIncPartition = isVersionLE56;
	}


}
