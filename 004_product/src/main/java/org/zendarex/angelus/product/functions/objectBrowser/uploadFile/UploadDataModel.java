/*
 * Holds the state of a file upload to a database. loadColumns turns a column-metadata result into
 * column models keyed by name. addResult then stores clones of those models per table, setting
 * each clone's date format from the database kind that setDbName looked up, so setDbName and
 * loadColumns should come before addResult. getCheckedColumns turns the checked models into
 * ImportColumn lists, named by alias and carrying the row counts stored by putRowCount.
 * writeSchemaIni and deleteSchemaIni manage the ini file in the upload directory.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

public class UploadDataModel {
	
	/**
	 * Maps each key to its ini section text; this is a plain HashMap, so sections are written in
	 * hash order, not in insertion order.
	 */
	private HashMap iniSections = null;
	
	/**
	 * A value of 1 makes getSelectedKeys keep only the keys listed in selectedColumns; any other
	 * value keeps all keys.
	 */
	private Integer selectMode = 0;
	
	private String dbName = null;
	
	/**
	 * Replaced by setDbName; the value 3 switches addResult to date formats chosen per data type.
	 */
	private int kindOfDB = 1; // default.
	
	private Object sourceResult = null;

	private String schemaName = null;
	
	private String sourceName = null;
	
	private String targetName = null;
	
	private String directory = null;
	
	private String delimiter = ",";
	
	private String[] selectedColumns = null;
	
	/**
	 * Current column models keyed by column name; a later row with the same name replaces the
	 * earlier one.
	 */
	private LinkedHashMap<String, TableColumnModel> columnModels = null;
	
	private LinkedHashMap<String, SqlResult> results = null;
	
	/**
	 * For each table key, the clones of the column models made when addResult ran.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>> resultColumns = null;
	
	/**
	 * Row count per table; getRowCount returns 0 for tables not stored here.
	 */
	private LinkedHashMap<String, Integer> rowCounts = null;
	
	private ISqlAction sqlAction = null;
	
	/**
	 * Maps table key to alias; its keys drive getSelectedKeys and its values rename the tables in
	 * getCheckedColumns.
	 */
	private LinkedHashMap<String, String> aliases = null;
	
	public UploadDataModel() {
		this.results = new LinkedHashMap<String, SqlResult>();
		this.columnModels = new LinkedHashMap<String, TableColumnModel>();
		this.resultColumns = new LinkedHashMap<String, LinkedHashMap<String,TableColumnModel>>();
		this.aliases = new LinkedHashMap<String, String>();
		this.rowCounts = new LinkedHashMap<String, Integer>();
		this.iniSections = new HashMap();
	}

	/**
	 * Leaves results, rowCounts and columnModels in place; clearColumns handles columnModels.
	 */
	public void clearAll() {
		if (aliases != null) {
			aliases.clear();
		}
		if (resultColumns != null) {
			resultColumns.clear();
		}
		if (iniSections != null) {
			iniSections.clear();
		}
	}
	
	public void clearColumns() {
		if (columnModels != null) {
			columnModels.clear();
		}
	}
	
	/**
	 * sourceResult is recorded even when it is null, and in that case the column models stay
	 * unchanged. Existing models are not cleared first, so call clearColumns to start over.
	 */
	public void loadColumns(Object sqlResult) {
		this.sourceResult = sqlResult;
		
		if (sqlResult != null) {
			
			Iterator<List> iterator = ((SqlResult) sqlResult).getRows().iterator();
			while (iterator.hasNext()) {
				List row = iterator.next();
		
				TableColumnModel tableColumnModel = new TableColumnModel(row);
				
				tableColumnModel.makeRow();
				
				String columnName = tableColumnModel.getColumnNM();
				
				this.columnModels.put(columnName, tableColumnModel);
			}
		}
	}
	
	/**
	 * Takes the first value of each row, casts it to String and trims it, keeping the row order.
	 */
	public List<String> extractColumnNames(SqlResult sqlResult) {
		List<String> columns = new ArrayList<String>();
		Iterator iterator2 = sqlResult.getRows().iterator();
		while (iterator2.hasNext()) {
			List row = (List) iterator2.next();
			columns.add(((String)row.get(0)).trim());
		}
		return columns;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	
	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	
	/**
	 * The date format is set on the shared model before it is cloned, so columnModels keeps the
	 * last value set. For kinds other than 3, every column gets dateTimeFormat. For kind 3, a DATE
	 * column gets dateFormat, a TIMESTAMP column gets dateTimeMillisFormat, and any other type,
	 * e.g. VARCHAR, gets an empty string. Adding the same table again replaces both its result and
	 * its clones.
	 */
	public void addResult(String tableName, SqlResult result) {
		this.results.put(tableName, result);
		
		
		LinkedHashMap<String, TableColumnModel> columnModels = null;
		
		Iterator<String> iter = this.columnModels.keySet().iterator();
		
		columnModels = new LinkedHashMap<String, TableColumnModel>();
		
		String key = null;
		
		TableColumnModel tableColumnModel = null;
		
		String dateFormat = UploadConstants.dateTimeFormat; // default...
		
		String dbDateString = null;
		
		while (iter.hasNext()) {
			key = iter.next();
			tableColumnModel = this.columnModels.get(key);
			
			// database kind 3 uses a date format per column data type
			if (this.getKindOfDB2() == 3) {
				// check db date time pattern...
				dbDateString = tableColumnModel.getDataType();
			
				if (dbDateString.equalsIgnoreCase("DATE")) {
					dateFormat = UploadConstants.dateFormat;
				} else if (dbDateString.equalsIgnoreCase("TIMESTAMP")) {
					dateFormat = UploadConstants.dateTimeMillisFormat;
				} else {
					dateFormat = "";
				}
			}
			// reset datetime format...
			tableColumnModel.setDateTimeFormat(dateFormat);
			
			columnModels.put(key, (TableColumnModel) tableColumnModel.clone());
		}
		
		resultColumns.put(tableName, columnModels);
	}
	
	/**
	 * Removes only the raw result; the column clones stay until removeResultColumns is called.
	 */
	public void removeResult(String tableName) {
		if (results != null) {
			results.remove(tableName);
		}
	}
	
	public SqlResult getResult(String tableName) {
		return results.get(tableName);
	}
	
	public LinkedHashMap<String, TableColumnModel> getResultColumns(String tableName) {
		return resultColumns.get(tableName);
	}

	public void removeResultColumns(String keySet) {
		resultColumns.remove(keySet);
	}
	
	public int getKindOfDB2() {
		return kindOfDB;
	}

	/**
	 * Tables are visited in the order they were added. A null length or scale becomes 0, the row
	 * count comes from getRowCount (0 when none was stored), and the name is the model's own
	 * column name rather than its map key. A table with nothing checked still gets an empty list,
	 * and when two tables share an alias only the later table's list is kept.
	 */
	public LinkedHashMap<String, List> getCheckedColumns() {
		LinkedHashMap<String, List> linkedHashMap = new LinkedHashMap<String, List>();
		LinkedHashMap<String, TableColumnModel> tables = null;
		
		TableColumnModel tableColumnModel = null;
		if (resultColumns != null) {
			Iterator<String> iterator = resultColumns.keySet().iterator();
			String key = null;
			String columnName = null;
			String loadColumn = null;
			String nullString = null;
			String dateTimeFormat = null;
			String large = null;
			Integer rowCnt = 0;
			Integer length = 0;
			String dataType = null;
			String pk = null;
			String defaultValue = null;
			Integer loadColumIndex = null;
			Boolean isNotNull = null;
			Integer decimal = 0;
			Integer substrStart = null;
			Integer substrEnd = null;
			BigDecimal _length = null;
			BigDecimal _decimal = null;
			
			String tableName = null;
			while (iterator.hasNext()) {
				key = iterator.next();

				tables = this.resultColumns.get(key);
				
				Iterator<String> iterator2 = tables.keySet().iterator();
				
				List columns = new ArrayList();
				
				rowCnt = getRowCount(key);
				while (iterator2.hasNext()) {
					columnName = iterator2.next();
					tableColumnModel = tables.get(columnName);
					if (tableColumnModel.isCheck()) {
						columnName = tableColumnModel.getColumnNM();
						loadColumn = tableColumnModel.getLoadColumn();
						nullString = tableColumnModel.getNullString();
						dateTimeFormat = tableColumnModel.getDateTimeFormat();
						large = tableColumnModel.getLarge();
						_length = tableColumnModel.getLength();
						length = (_length != null ? _length.intValue() : 0);
						dataType = tableColumnModel.getDataType();
						pk = tableColumnModel.getPk();
						defaultValue = tableColumnModel.getDefaults();
						loadColumIndex = tableColumnModel.getLoadColIndex();
						isNotNull = tableColumnModel.getNotnull();
						_decimal = tableColumnModel.getScale();
						decimal = (_decimal != null ? _decimal.intValue() : 0);
						substrStart = tableColumnModel.getSubStringStart();
						substrEnd = tableColumnModel.getSubStringEnd();
						
						columns.add(new ImportColumn(columnName, 
								loadColumn, 
								nullString, 
								dateTimeFormat, 
								large, 
								rowCnt, 
								length, 
								dataType, 
								pk, 
								defaultValue, 
								loadColumIndex, 
								isNotNull, 
								decimal, 
								substrStart, 
								substrEnd));
					}
				}

				tableName = (aliases.get(key) == null ? key : aliases.get(key));

				linkedHashMap.put(tableName, columns);
			}
			return linkedHashMap;
		} else {
			return linkedHashMap;
		}
	}

	/**
	 * In mode 1, a key is added once for each matching entry in selectedColumns, so repeated
	 * entries repeat the key, and a null or empty selection gives an empty list. Keys come from
	 * aliases, so a table with no entry there never appears.
	 */
	public List getSelectedKeys() {
		List selectedKeys = new ArrayList();
		
		if (aliases != null) {
			Iterator<String> keys = aliases.keySet().iterator();
			String key = null;
			while (keys.hasNext()) {
				key = keys.next();
				if (this.selectMode.intValue() == 1) {
					if (this.selectedColumns != null && this.selectedColumns.length > 0) {
						for (int i = 0; i < this.selectedColumns.length; i++) {
							if (key.equals(this.selectedColumns[i])) {
								selectedKeys.add(key);
							}
						}
					}
				} else {
					selectedKeys.add(key);
				}
			}
		}
		return selectedKeys;
	}

	public String getAlias(String key) {
		String aliasName = null;
		if (aliases != null) {
			aliasName = aliases.get(key);
		}
		return aliasName;
	}

	public void putRowCount(String tableName, SqlResult sqlResult) {
		if (sqlResult != null && sqlResult.getRows() != null) {
			// Expects a count query result: the first cell of the first row, cast to Integer, is
			// stored for the table. A null result or a null row list leaves the counts unchanged.
			List columnValues = (List) sqlResult.getRows().get(0);
			Integer rowCount = (Integer) columnValues.get(0);
			rowCounts.put(tableName, rowCount);
		}
	}

	public void setAliases(LinkedHashMap<String, String> aliases) {
		this.aliases = aliases;
	}

	public Integer getRowCount(String tableName) {
		Integer rowCount = 0;
		if (rowCounts != null) {
			if (rowCounts.get(tableName) != null) {
				rowCount = rowCounts.get(tableName);
			}
		}
		return rowCount;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
		// Looks up the connection by name; the kind found here decides the date formats in later
		// addResult calls.
		kindOfDB = WorkbenchManager.getInstance().getConnectionInfo(dbName).getKindOfDB();
	}

	/**
	 * @return Returns the selectMode.
	 */
	public Integer getSelectMode() {
		return selectMode;
	}

	/**
	 * @param selectMode The selectMode to set.
	 */
	public void setSelectMode(Integer selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * @return Returns the directory.
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * @param directory The directory to set.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @return Returns the delimiter.
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter The delimiter to set.
	 */
	public void setDelimiter(String delimiter) {
		// Tab, in any letter case, becomes a tab character; any other value is kept as given, e.g.
		// ";".
		if (delimiter.equalsIgnoreCase("Tab")) {
			delimiter = "\t";
		}
		this.delimiter = delimiter;
	}

	/**
	 * Builds the section for key, replaces any earlier section with the same key, then rewrites
	 * the whole file with every stored section joined by CRLF. With key data.csv and delimiter ","
	 * the section holds [data.csv], ColNameHeader=True, Format=Delimited(,), MaxScanRows=0 and
	 * CharacterSet=ANSI on separate lines. The bytes use the platform default charset, and errors
	 * are printed rather than thrown.
	 */
	public void writeSchemaIni(String key) {
		// schemaIniFile starts with a backslash, so directory is joined to the name with a
		// Windows-style separator.
		File iniFile = new File(directory + UploadConstants.schemaIniFile);
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("[");
			buf.append(key);
			buf.append("]\r\n");
			buf.append("ColNameHeader=True\r\n");
			buf.append("Format=Delimited(");
			buf.append(delimiter);
			buf.append(")\r\n");
			buf.append("MaxScanRows=0");
			buf.append("\r\n");
			buf.append("CharacterSet=ANSI");
			
			iniSections.put(key, buf.toString());
			
			buf = new StringBuffer();
			Iterator<String> keys = iniSections.keySet().iterator();
			while (keys.hasNext()) {
				key = keys.next();
				if (buf.length() > 0) {
					buf.append("\r\n");
				}
				buf.append((String)iniSections.get(key));
			}
			FileUtils.writeBytesToFile(iniFile, buf.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the file but keeps iniSections, so the next writeSchemaIni writes those sections
	 * again unless clearAll has run first.
	 */
	public void deleteSchemaIni() {
		File iniFile = new File(directory + UploadConstants.schemaIniFile);
		FileUtils.deleteAll(iniFile);
	}

	/**
	 * @param selectedColumns The selectedColumns to set.
	 */
	public void setSelectedColumns(String[] selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	public void setSqlAction(ISqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}

	/**
	 * @return Returns the sqlAction.
	 */
	public ISqlAction getSqlAction() {
		return sqlAction;
	}

}
