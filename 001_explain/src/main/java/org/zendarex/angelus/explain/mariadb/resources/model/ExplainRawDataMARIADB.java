/*
 * Turns one EXPLAIN result row, given as a map keyed by the server's column labels, into typed
 * fields and then into an ordered list of grid cells for a table view. The constructor reads each
 * label once. getStatisticsTableList emits cells in a fixed order that must match the header array
 * chosen by ExplainStatisticsTableModelMARIADB. The r_rows and r_filtered cells appear only when
 * the analyze flag was set at construction.
 */
package org.zendarex.angelus.explain.mariadb.resources.model;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

public class ExplainRawDataMARIADB implements IExported{
	private int ID = 0;
	private String TYPE = "";
	private String TABLE = "";
	private String ACCESS_TYPE = "";
	private String POSSIBLE_KEYS = "";
	private String KEY = "";
	private int KEY_LEN = 0;
	private String REF = "";
	private int ROWS = 0;
	private int R_ROWS = 0;
	private int FILTERED = 0;
	private int R_FILTERED = 0;
	private String EXTRA = "";
	/**
	 * Fixed at construction and has no setter. It makes getStatisticsTableList return 13 cells
	 * when true and 11 when false.
	 */
	private boolean isUseAnalyze = false;

	/**
	 * A null row leaves every field at its default of 0 or "". Labels are matched
	 * case-sensitively: "Extra" is capitalised and the rest are lower case. An exception while
	 * reading is printed and not rethrown, so fields read before it keep their values and the rest
	 * stay at their defaults.
	 */
	public ExplainRawDataMARIADB(Map row,boolean isUseAnalyze){
		this.isUseAnalyze = isUseAnalyze;

		if(row != null){
			try{
				ID = Utils.getIntValue(row.get("id"),0);
				TYPE = Utils.getStringValue(row.get("select_type"),"");
				TABLE = Utils.getStringValue(row.get("table"),"");
				// ACCESS_TYPE comes from the "type" label, whereas TYPE above holds "select_type".
				ACCESS_TYPE = Utils.getStringValue(row.get("type"),"");
				POSSIBLE_KEYS = Utils.getStringValue(row.get("possible_keys"),"");
				KEY = Utils.getStringValue(row.get("key"),"");
				KEY_LEN = Utils.getIntValue(row.get("key_len"),0);
				REF = Utils.getStringValue(row.get("ref"),"");
				ROWS = Utils.getIntValue(row.get("rows"),0);
				R_ROWS = Utils.getIntValue(row.get("r_rows"),0);
				FILTERED = Utils.getIntValue(row.get("filtered"),0);
				R_FILTERED = Utils.getIntValue(row.get("r_filtered"),0);
				EXTRA = Utils.getStringValue(row.get("Extra"),"");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * List position is the column identity: getData in the statistics table model maps cell i to
	 * header i. Keep this order aligned with columnsEXPLAIN and columnsANALYZE there.
	 */
	public List getStatisticsTableList(){
		List row = new DSGridItemModel();
		DSGridCellModel cell = null;

		cell = new DSGridCellModel();
		cell.setValue(ID);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(TYPE);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(TABLE);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(ACCESS_TYPE);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(POSSIBLE_KEYS);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(KEY);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(KEY_LEN);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(REF);
		row.add(cell);

		cell = new DSGridCellModel();
		cell.setValue(ROWS);
		row.add(cell);

		// The measured row count goes right after the estimated ROWS, which matches the R_ROWS
		// slot at index 9 of the analyze header.
		if(isUseAnalyze){
			cell = new DSGridCellModel();
			cell.setValue(R_ROWS);
			row.add(cell);
		}

		cell = new DSGridCellModel();
		cell.setValue(FILTERED);
		row.add(cell);

		// The measured filtered value likewise follows FILTERED, leaving EXTRA as the last cell in
		// both modes.
		if(isUseAnalyze){
			cell = new DSGridCellModel();
			cell.setValue(R_FILTERED);
			row.add(cell);
		}

		cell = new DSGridCellModel();
		cell.setValue(EXTRA);
		row.add(cell);

		return row;
	}

	/**
	 * Builds a label/value pair. ID and non-numeric values are shown through toString. Other
	 * numbers get grouping separators from the default locale and no fraction digits, so 1234567
	 * becomes "1,234,567" under a comma-grouping locale.
	 */
	private DSGridItemModel getItemModel(String column,Object value){
		DSGridItemModel itemModel = new DSGridItemModel();
		itemModel.add(column);
		if(column.equals("ID") ||  !(value instanceof Number)){
			itemModel.add((value != null)?(value.toString()):null);
		}else{
			DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,##0");
			itemModel.add((value != null)?(format.format(value)):null);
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

	public int getR_ROWS() {
		return R_ROWS;
	}

	public void setR_ROWS(int rOWS) {
		R_ROWS = rOWS;
	}

	public int getFILTERED() {
		return FILTERED;
	}

	public void setFILTERED(int fILTERED) {
		FILTERED = fILTERED;
	}

	public int getR_FILTERED() {
		return R_FILTERED;
	}

	public void setR_FILTERED(int fILTERED) {
		R_FILTERED = fILTERED;
	}

	public String getEXTRA() {
		return EXTRA;
	}

	public void setEXTRA(String eXTRA) {
		EXTRA = eXTRA;
	}
}
