/*
 * Holds the data for importing spreadsheet sheets or delimited text into a database table, keyed
 * by sheet name. Workbooks read through Apache POI, or SQL results, fill each sheet's headers,
 * rows and row count, and each load ends in buildColumnModels. That method clones the shared table
 * column models into a per-sheet map and sets a date-time format on each. getColumnSpecs then
 * turns the checked models of every sheet into ImportColumn specs, and writeSchemaIni collects one
 * section per delimited source into a schema ini file. loadColumnModels must run before a sheet is
 * read, or that sheet's column map is empty.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.ImportColumn;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableColumnModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadConstants;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

public class SheetImportData{

	private String connectionName = null;
	/**
	 * Kind of the target database; it starts at 1 and is replaced by setConnectionName. Only kind
	 * 3 gets per-type date formats in buildColumnModels.
	 */
	private int dbKind = 1;
	private String tableName = null;
	private String schemaName  = null;
	private String sourceName = null;
	private String selectedSheet = null;
	private boolean hasHeader = true;

	//one transfer file may contain many sheets / tables each sheet may have also different row number.
	private LinkedHashMap<String, List<List<Object>>> sheetRows = null;
	//sheets may have different headers
	private LinkedHashMap<String, List<Object>> sheetHeaders = null;
	/**
	 * Per-sheet clones of columnModels, filled by buildColumnModels and read by getColumnSpecs and
	 * isSheetMappingComplete.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>> sheetColumns = null;
	/**
	 * Column models of the target table, keyed by column name and shared by all sheets until
	 * cloned per sheet.
	 */
	private LinkedHashMap<String, TableColumnModel> columnModels = null;
	/**
	 * Number of data rows per sheet; hasSheets tests this map, not sheetRows.
	 */
	private LinkedHashMap<String, Integer> sheetRowCounts = null;
	//sheetNames currently maps each sheet name to itself.
	private LinkedHashMap<String, String> sheetNames = null;

	/**
	 * Folder that receives the schema ini file; it is joined to the file name by plain string
	 * concatenation.
	 */
	private String directory = null;
	private String delimiter = ",";

	/**
	 * One schema ini section per source name, kept in insertion order so the written file lists
	 * sources in a stable order.
	 */
	private LinkedHashMap<String, String> iniSections = null;
	/**
	 * Stored for callers only; no method of this class runs it.
	 */
	private ISqlAction sqlAction = null;

	/**
	 * Creates every map empty, so readers and getters never meet a null map unless setSheetNames
	 * is given null.
	 */
	public SheetImportData(){
		sheetRows = new LinkedHashMap<String, List<List<Object>>>();
		sheetHeaders = new LinkedHashMap<String, List<Object>>();
		sheetColumns = new LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>>();
		columnModels = new LinkedHashMap<String, TableColumnModel>();
		sheetRowCounts = new LinkedHashMap<String, Integer>();
		sheetNames = new LinkedHashMap<String, String>();
		iniSections = new LinkedHashMap<String, String>();
	}


	/**
	 * Resets the loaded sheet data, the ini sections and the path settings. columnModels,
	 * hasHeader and the connection are kept; clearColumnModels resets the models separately.
	 */
	public void clear(){
		if (sheetRows != null){
			sheetRows.clear();
		}
		if (sheetRowCounts != null){
			sheetRowCounts.clear();
		}
		if (sheetHeaders != null){
			sheetHeaders.clear();
		}
		if (sheetColumns != null){
			sheetColumns.clear();
		}
		if (sheetRowCounts != null){
			sheetRowCounts.clear();
		}
		if (sheetNames != null){
			sheetNames.clear();
		}

		if (iniSections != null){
			iniSections.clear();
		}

		sourceName = null;
		directory = null;
		selectedSheet = null;
		// After this a new setDelimiter call is needed before writeSchemaIni, or the section would
		// read Delimited(null).
		delimiter = null;
	}

	public void clearColumnModels(){
		if (columnModels != null){
			columnModels.clear();
		}
	}

	/**
	 * The argument must be a SqlResult whose rows each describe one table column. A later row with
	 * the same column name replaces the earlier one.
	 */
	public void loadColumnModels(Object object){
		List<List> rows = null;
		if (object != null){
			rows = (List<List>) ((SqlResult) object).getRows();
			for (List row:rows){
				TableColumnModel columnModel = new TableColumnModel(row);
				// The model is keyed by its column name, as read after makeRow has run.
				columnModel.makeRow();
				String key = columnModel.getColumnNM();
				columnModels.put(key, columnModel);
			}
		}
	}


	/**
	 * Reads every sheet that has at least two rows and uses row 0 as the header. Rows that are
	 * missing in the sheet are not added, so sheetRows can hold fewer rows than the stored count.
	 */
	public void readTypedWorkbook(Object workbook){
		if (workbook != null){
			Iterator<Sheet> sheetIterator = null;
			if( workbook instanceof HSSFWorkbook){
				sheetIterator = ((HSSFWorkbook)workbook).sheetIterator();
			}else if(workbook instanceof XSSFWorkbook){
				sheetIterator = ((XSSFWorkbook)workbook).sheetIterator();
			}

			DataFormatter dataFormatter = new DataFormatter();
			Row row;
			Sheet sheet;
			short lastCellNum;
			while(sheetIterator.hasNext()){
				sheet = sheetIterator.next();
				String sheetName = sheet.getSheetName();
				int lastRows = sheet.getLastRowNum();
				// getLastRowNum is zero-based, so lastRows 10 means rows 0 to 10: one header row
				// and 10 data rows, which is the count stored.
				if(lastRows > 0){
					sheetRowCounts.put(sheetName, lastRows);
					row = sheet.getRow(0);
					if(row != null){
						lastCellNum = row.getLastCellNum();
						if(lastCellNum > 0){
							//read header row
							List<Object> headers = new ArrayList<Object>();
							for(int i=0;i< lastCellNum; i++){
								Cell cell = row.getCell(i);
								if(cell == null){
									// The header ends at the first missing cell. Headers A, B, an
									// empty cell, then D give only A and B.
									break;
								}else{
									Object value = null;
									CellType type = cell.getCellType();
									String dataFormatString = cell.getCellStyle().getDataFormatString();

									switch(type){
									case STRING:
										value = cell.getStringCellValue();
										break;
									case NUMERIC:
										if(dataFormatString == null){
											value = cell.getNumericCellValue();
										}else{
											switch(detectDateKind(dataFormatString)){
											case Types.DATE:
												value = new Date(cell.getDateCellValue().getTime());
												break;
											case Types.TIME:
												value = new Time(cell.getDateCellValue().getTime());
												break;
											case Types.TIMESTAMP:
												value = new Timestamp(cell.getDateCellValue().getTime());
												break;
											default:
												// A format with several ';' sections, such as
												// "#,##0;-#,##0", keeps the raw double. A
												// one-section format returns the text as Excel shows
												// it.
												String[] dataFormats = dataFormatString.split(";");

												if(dataFormats.length > 1){
													value = cell.getNumericCellValue();
												}else{
													value = dataFormatter.formatCellValue(cell);
												}
												break;
											}
										}
										break;
									default:
										break;
									}

									if(value == null){
										// Header cells that are not string or numeric, such as
										// boolean or formula cells, also end the header here.
										break;
									}else{
										headers.add(value.toString());
									}
								}
							}
							if(headers.size() > 0){
								sheetHeaders.put(sheetName, headers);
								// Each data row is read only as wide as the header, so cells to
								// the right of the last header are dropped.
								int size = headers.size();
								List<List<Object>> sheetValues = new ArrayList<List<Object>>();

								for(int i=1; i<lastRows+1; i++){
									row = sheet.getRow(i);
									if(row != null){
										System.out.println(row.getLastCellNum());
										List<Object> values = new ArrayList<Object>();

										for(int j=0; j< size; j++){

											Cell cell = null;
											cell = row.getCell(j);
											Object value = null;
											if(cell != null){
												CellType type = cell.getCellType();
												String dataFormatString = cell.getCellStyle().getDataFormatString();
												switch(type){
												case STRING:
													value = cell.getStringCellValue();
													break;
												case NUMERIC:
													if(dataFormatString == null){
														value = cell.getNumericCellValue();
													}else{
														switch(detectDateKind(dataFormatString)){
														case Types.DATE:
															value = new Date(cell.getDateCellValue().getTime());
															break;
														case Types.TIME:
															value = new Time(cell.getDateCellValue().getTime());
															break;
														case Types.TIMESTAMP:
															value = new Timestamp(cell.getDateCellValue().getTime());
															break;
														default:
															String[] dataFormats = dataFormatString.split(";");
															if(dataFormats.length > 1){
																value = cell.getNumericCellValue();
															}else{
																value = dataFormatter.formatCellValue(cell);
															}
															break;
														}
													}
													break;
												default:
													break;
												}
											}
											// Missing cells and unsupported cell types add null,
											// so every row stays exactly size entries long.
											values.add(value);
										}
										sheetValues.add(values);
									}
								}
								sheetNames.put(sheetName, sheetName);
								sheetRows.put(sheetName, sheetValues);
								buildColumnModels(sheetName);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads every sheet that has at least two rows into headers and rows, honouring hasHeader.
	 * Missing rows become rows of nulls, so the row list always matches the row count.
	 */
	public void readWorkbook(Object workbook){
		if (workbook != null){
			Iterator<Sheet> sheetIterator = null;
			if(workbook instanceof HSSFWorkbook){
				sheetIterator = ((HSSFWorkbook)workbook).sheetIterator();
			}else if(workbook instanceof XSSFWorkbook){
				sheetIterator = ((XSSFWorkbook)workbook).sheetIterator();
			}
			Sheet sheet = null;
			Row row = null;
			Object value = null;
			int dupIndex;
			Cell cell = null;

			while(sheetIterator.hasNext()){
				sheet = sheetIterator.next();
				String sheetName = sheet.getSheetName();
				//the last row number does not include the header row; without a header the first row is counted too
				int rowCount = sheet.getLastRowNum();
				if(rowCount > 0){
					// With lastRowNum 10 and a header the count is 10; without a header row 0 is
					// data too, giving 11.
					sheetRowCounts.put(sheetName, hasHeader ? rowCount : rowCount+1);
					//assume that there is always header, even if system fills it by generated values
					short lastCellNum = sheet.getRow(sheet.getFirstRowNum()).getLastCellNum();

					List<List<Object>> sheetRowValues = new ArrayList<List<Object>>();
					int rowIndex = 0;
					for(int i=0; i< rowCount+1; i++){
						row = sheet.getRow(i);
						List<Object> values = new ArrayList<Object>();
						dupIndex = 0;

						for(int j=0; j< lastCellNum; j++){
							cell = row != null ? row.getCell(j) : null;
							value = readCellValue(cell);
							// rowIndex equals i here; the header row gets null cells named "null"
							// and duplicate names renamed.
							if(rowIndex == 0 && hasHeader){
								//headers values can be modified inside here.
								if(value == null){
									value = "null";
								}
								if(values.contains(value)){
									// dupIndex restarts at 0 for each row. Headers A, A, A become
									// A, A0, A1, and two empty cells become null and null0.
									value = value.toString() + dupIndex++;
								}
							}
							values.add(value);
						}

						// Without a header, row 0 is kept as data and the headers are generated as
						// the prefix followed by 1, 2 and so on.
						if(rowIndex ==0){
							if(hasHeader){
								sheetHeaders.put(sheetName, values);
							}else{
								//add headers with generated names (prefix + column number).
								List<Object> headers = new ArrayList<Object>();
								for(int j=0; j< lastCellNum; j++){
									headers.add(Messages2.columnPrefix + (j+1));
								}
								sheetHeaders.put(sheetName, headers);
								sheetRowValues.add(values);
							}
						}else{
							sheetRowValues.add(values);
						}
						rowIndex++;
					}
					sheetNames.put(sheetName, sheetName);
					sheetRows.put(sheetName, sheetRowValues);
					buildColumnModels(sheetName);
				}
			}
		}
	}



	/**
	 * Converts one POI cell to a Java value. It returns a String for text, a Double or formatted
	 * String for numbers, a java.sql Date, Time or Timestamp for date-like formats, and null for a
	 * missing cell or any other cell type.
	 */
	private Object readCellValue(Cell cell){
		Object value = null;
		if(cell != null){
			CellType type = cell.getCellType();
			String dataFormatString = cell.getCellStyle().getDataFormatString();
			switch (type){
			case STRING:
				value = cell.getStringCellValue();
				break;
			case NUMERIC:
				if(dataFormatString == null){
					value = cell.getNumericCellValue();
				}else{
					// The format string decides the kind: "yyyy-mm-dd" gives a Date, "hh:mm:ss" a
					// Time, "yyyy-mm-dd hh:mm" a Timestamp; "0.00" falls to the default branch.
					switch(detectDateKind(dataFormatString)){
					case Types.DATE:
						value = new Date(cell.getDateCellValue().getTime());
						break;
					case Types.TIME:
						value = new Time(cell.getDateCellValue().getTime());
						break;
					case Types.TIMESTAMP:
						value = new Timestamp(cell.getDateCellValue().getTime());
						break;
					default:
						String[] dataFormats = dataFormatString.split(";");
						if(dataFormats.length > 1){
							value = cell.getNumericCellValue();
						}else{
							// DataFormatter renders the number with the cell's own format, so 12.0
							// under "General" becomes the text "12".
							DataFormatter dataFormatter = new DataFormatter();
							value = dataFormatter.formatCellValue(cell);
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		return value;
	}


	/**
	 * True once any sheet has a stored row count, which both workbook readers and loadRowCount set
	 * only for counts above zero.
	 */
	public boolean hasSheets(){
		boolean result = false;
		if((sheetRowCounts != null) && sheetRowCounts.size() > 0){
			result = true;
		}
		return result;
	}


	public List<Object> getSheetHeaders(String sheetName){
		List<Object> result = null;
		if(sheetHeaders != null){
			result = sheetHeaders.get(sheetName);
		}
		return result;
	}


	/**
	 * Clones every shared column model into a new map for this sheet, so the settings of one sheet
	 * do not change another. The new map replaces any earlier one for the same sheet.
	 */
	private void buildColumnModels(String sheetName){
		TableColumnModel columnModel;
		Set<String> keys = columnModels.keySet();
		Iterator<String> iterator = keys.iterator();
		LinkedHashMap<String, TableColumnModel> columnModels4Sheet = new LinkedHashMap<String, TableColumnModel>();
		String dateTimeFormat = UploadConstants.dateTimeFormat;

		while(iterator.hasNext()){
			String key = iterator.next();
			columnModel = columnModels.get(key);
			// For database kind 3 the format follows each column's native type; for other kinds
			// every column gets the default date-time format.
			if(getDbKind() == 3){
				String type = columnModel.getDataType();
				if(type != null){
					// The native type is reduced to letters and spaces before lookup, so
					// "VARCHAR2(20)" is looked up as "VARCHAR".
					int jdbcType = toJdbcType(keepLettersAndSpaces(type).trim());
					switch (jdbcType){
					case Types.TIMESTAMP:
						dateTimeFormat = UploadConstants.dateTimeMillisFormat;
						break;
					case Types.DATE:
						dateTimeFormat = UploadConstants.dateFormat;
						break;
					default:
						// Types other than TIMESTAMP and DATE, including unknown ones mapped to
						// OTHER, get an empty format.
						dateTimeFormat = "";
						break;
					}
				}
			}
			columnModel.setDateTimeFormat(dateTimeFormat);
			columnModels4Sheet.put(key, (TableColumnModel)columnModel.clone());
		}
		sheetColumns.put(sheetName, columnModels4Sheet);
	}


	/**
	 * Takes the first field of each result row as a String and trims it; rows must hold a non-null
	 * String there.
	 */
	public List<String> getColumnNames(SqlResult sqlResult){
		List<List> rows = (List<List>) sqlResult.getRows();
		List<String> results = new ArrayList<String>();

		for (List row:rows){
			results.add(((String)row.get(0)).trim());
		}
		return results;
	}


	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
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

	public void setSourceName(String sourceName){
		this.sourceName = sourceName;
	}



	public void removeSheetRows(String sheetName) {
		if(sheetRows != null){
			sheetRows.remove(sheetName);
		}
	}


	/**
	 * Returns the stored list itself, or null for an unknown sheet.
	 */
	public List<List<Object>> getSheetRows(String sheetName){
		return sheetRows.get(sheetName);
	}


	/**
	 * Loads a sheet from a query result: columns become headers, or generated names if hasHeader
	 * is false. Rows and column models are stored only when the result has rows, and the row count
	 * is left to loadRowCount.
	 */
	public void loadSheet(String sheetName, SqlResult sqlResult) {
		if(sqlResult != null){
			List<String> columns = (List<String>) sqlResult.getColumns();
			int size = columns.size();
			if(size > 0){
				if(!hasHeader){
					//generate header names
					List<Object> headers = new ArrayList<Object>();
					for(int i=0;i< size;i++){
						headers.add(Messages2.columnPrefix + (i + 1));
					}
					sheetHeaders.put(sheetName, headers);
				}else{
					//use the result's column names as headers
					sheetHeaders.put(sheetName, (List<Object>)(Object) columns);
				}
				List<List> rows = (List<List>) sqlResult.getRows();
				if((rows != null) && (rows.size() > 0)){
					sheetRows.put(sheetName, (List<List<Object>>) (Object) rows);
					buildColumnModels(sheetName);
				}
			}
		}
	}


	/**
	 * Returns at most the first 100 rows, or null when the sheet has no rows. The row lists are
	 * the stored ones, so changing them changes the sheet data.
	 */
	public List<List<Object>> getPreviewRows(String sheetName) {
		List<List<Object>> rows_ = null;
		List<List<Object>> rows = sheetRows.get(sheetName);
		if(rows != null && rows.size() > 0){
			rows_ = new ArrayList<List<Object>>();
			for(int i = 0; (i < rows.size()) && i < 100; i++){
				rows_.add(rows.get(i));
			}
		}
		return rows_;
	}


	public LinkedHashMap<String, TableColumnModel> getColumnModels(String sheetName){
		return sheetColumns.get(sheetName);
	}

	public void removeColumnModels(String sheetName){
		sheetColumns.remove(sheetName);
	}


	public int getDbKind() {
		return dbKind;
	}


	/**
	 * A sheet counts as mapped only if every column model is checked and loads from the field with
	 * its own name. A sheet without column models counts as complete.
	 */
	public boolean isSheetMappingComplete(String sheetName) {
		boolean result = true;
		if(sheetColumns != null && sheetColumns.get(sheetName) != null){
			LinkedHashMap<String, TableColumnModel> columnModels = sheetColumns.get(sheetName);
			Set<String> keys = columnModels.keySet();
			Iterator<String> keyIt = keys.iterator();
			while(keyIt.hasNext()){
				String key = keyIt.next();
				TableColumnModel model = columnModels.get(key);
				if(!model.isCheck()){
					result = false;
					break;
				}else{
					//every checked column must be loaded from the field with its own name
					String loadColumn = model.getLoadColumn();
					if(!key.equals(loadColumn)){
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}


	/**
	 * Builds one list of ImportColumn per sheet in sheetColumns, skipping unchecked columns. Each
	 * spec carries the sheet's row count, which is 0 when none was stored.
	 */
	public LinkedHashMap<String, List<ImportColumn>> getColumnSpecs() {
		LinkedHashMap<String, List<ImportColumn>> columnSpecs = new LinkedHashMap<String, List<ImportColumn>>();
		if(sheetColumns != null){
			Set<String> keys = sheetColumns.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				String sheetName = it.next();
				Integer rowCount_ = null;
				LinkedHashMap<String, TableColumnModel> columnModels = sheetColumns.get(sheetName);
				List<ImportColumn> columns = new ArrayList<ImportColumn>();
				rowCount_ = getRowCount(sheetName);
				Set<String> names = columnModels.keySet();
				Iterator<String> iter = names.iterator();
				while(iter.hasNext()){
					String name = iter.next();
					TableColumnModel model = columnModels.get(name);
					//writes column spec for only checked columns
					if(model.isCheck()){
						String columnNM = model.getColumnNM();
						String loadColumn = model.getLoadColumn();
						String nullString = model.getNullString();
						String dateTimeFormat = model.getDateTimeFormat();
						String large = model.getLarge();
						BigDecimal bigLength = model.getLength();
						// A null length or scale becomes 0; BigDecimal.intValue drops any
						// fraction.
						Integer length = bigLength != null ? bigLength.intValue() : 0;
						String dataType = model.getDataType();
						String pk = model.getPk();
						String defaults = model.getDefaults();
						Integer loadColIndex = model.getLoadColIndex();
						Boolean notNull = model.getNotnull();
						BigDecimal bigScale = model.getScale();
						Integer scale = bigScale != null ? bigScale.intValue() : 0;
						Integer subStringStart = model.getSubStringStart();
						Integer subStringEnd = model.getSubStringEnd();

						columns.add(new ImportColumn(columnNM, loadColumn, nullString, dateTimeFormat, large, rowCount_, length,
						dataType, pk, defaults, loadColIndex, notNull, scale, subStringStart, subStringEnd));
					}
				}
				columnSpecs.put(sheetName, columns);
			}
		}
		return columnSpecs;
	}


	public LinkedHashMap<String, String> getSheetNames() {
		return sheetNames;
	}

	/**
	 * Returns a list that holds the selected sheet name only if that name is a loaded sheet, so it
	 * is empty or has one entry.
	 */
	public List<String> getSelectedSheetNames(){
		List<String> result = new ArrayList<String>();
		String sheetName;
		if(sheetNames != null){
			Set<String> keys = sheetNames.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				sheetName = it.next();
				if(sheetName.equals(selectedSheet))
				result.add(sheetName);
			}
		}
		return result;
	}

	public void setSheetNames(LinkedHashMap<String, String> sheetNames) {
		this.sheetNames = sheetNames;
	}

	public String getSheetNameOf(String sheetName){
		String result = null;
		if(sheetNames != null){
			result = sheetNames.get(sheetName);
		}
		return result;
	}

	/**
	 * Returns 0 for an unknown sheet as well as for a null map.
	 */
	public int getRowCount(String sheetName) {
		int result = 0;
		if((sheetRowCounts != null) && (sheetRowCounts.get(sheetName) != null)){
			result = sheetRowCounts.get(sheetName);
		}
		return result;
	}


	/**
	 * The first field of the first row must be an Integer count. Counts of zero or less leave any
	 * earlier count unchanged.
	 */
	public void loadRowCount(String sheetName, SqlResult sqlResult) {
		if(sqlResult != null){
			List<List> rows = (List<List>) sqlResult.getRows();
			if((rows != null) && (rows.size() > 0)){
				int count = (Integer) rows.get(0).get(0);
				if(count > 0){
					sheetRowCounts.put(sheetName, count);
				}
			}
		}
	}


	public String getConnectionName() {
		return connectionName;
	}


	/**
	 * The connection must be registered with WorkbenchManager; dbKind is read from its connection
	 * info on each call.
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
		dbKind = (WorkbenchManager.getInstance().getConnectionInfo(connectionName)).getKindOfDB();
	}


	public String getDirectory() {
		return directory;
	}


	public void setDirectory(String directory) {
		this.directory = directory;
	}


	public String getDelimiter() {
		return delimiter;
	}


	/**
	 * "Tab" in any letter case becomes a tab character, and any other text is stored unchanged. A
	 * null argument throws before anything is stored.
	 */
	public void setDelimiter(String delimiter) {
		if(delimiter.equalsIgnoreCase("Tab")){
			delimiter = "\t";
		}
		this.delimiter = delimiter;
	}

	/**
	 * Stores or replaces this source's section and rewrites the whole file with all sections,
	 * separated by CRLF. Re-putting an existing source keeps its first position in the map.
	 */
	public void writeSchemaIni(String sourceName) {
		File file = new File(directory + UploadConstants.schemaIniFile);

		try{
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append(sourceName);
			// A section reads, for example: [data.csv], ColNameHeader=true, Format=Delimited(,),
			// MaxScanRows=0, CharacterSet=ANSI, each on its own line.
			sb.append("]\r\n");
			sb.append("ColNameHeader=");
			sb.append(hasHeader);
			sb.append("\r\nFormat=Delimited(");
			sb.append(delimiter);
			sb.append(")\r\n");
			sb.append("MaxScanRows=0");
			sb.append("\r\n");

			sb.append("CharacterSet=ANSI");
			iniSections.put(sourceName, sb.toString());

			//append all sections
			StringBuffer sb2 = new StringBuffer();
			Set<String> keys = iniSections.keySet();
			Iterator<String> keyIt = keys.iterator();
			while(keyIt.hasNext()){
				String key = keyIt.next();
				if(sb2.length() > 0){
					sb2.append("\r\n");
				}
				sb2.append(iniSections.get(key));
			}
			// getBytes uses the platform default charset.
			byte[] bytes = sb2.toString().getBytes();
			FileUtils.writeBytesToFile(file, bytes);
		}catch(Exception e){
			// Failures are printed and swallowed, so callers get no signal that the file was not
			// written.
			e.printStackTrace();
		}
	}


	public void deleteSchemaIni() {
		// Without a directory nothing is deleted, since the path would be just the bare file name.
		if(directory != null && directory.length() > 0){
			File file = new File(directory + UploadConstants.schemaIniFile);
			FileUtils.deleteAll(file);
		}
	}

	//keeps only the letters and spaces of a type name
	private String keepLettersAndSpaces(String s){
		String result = null;
		int length = s.length();
		char[] dst = new char[length];
		int index = 0;

		for(int i=0; i<length; i++){
			char c = s.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == ' ')){
				dst[index++] = c;
			}
		}
		result = String.valueOf(dst);
		return result;
	}


	/**
	 * Maps a native type name to a java.sql.Types code for the current dbKind, with OTHER when the
	 * lookup finds nothing.
	 */
	private int toJdbcType(String nativeType){
		int result = Types.OTHER;
		Integer jdbcType = JdbcSqlTypeInfo.getDataType(dbKind, nativeType);
		if(jdbcType != null){
			result = jdbcType.intValue();
		}
		return result;
	}


	/**
	 * Classifies an Excel number format by its letters: y or d marks a date, h or s a time, and
	 * both give TIMESTAMP. The letter m alone is ignored because it can mean months or minutes, so
	 * "mm" gives OTHER.
	 */
	public int detectDateKind(String formatString) {
		int result = Types.OTHER;
		boolean dateInPattern = false;
		boolean timeInPattern = false;

		char[] timeDateChars = formatString.toCharArray();
		for(int i=0; i < timeDateChars.length; i++){
			char dateTimeChar = timeDateChars[i];
			// Bracketed sections such as colors or currency are skipped, unless they are elapsed time.
			if(dateTimeChar == '['){
				int close = formatString.indexOf(']', i);
				// "[Red]0.00" and "[$-409]" sections are skipped, but elapsed-time sections such
				// as "[h]" are scanned, so "[h]:mm" gives TIME.
				if(close > i && !formatString.substring(i + 1, close).matches("[hHmMsS]+")){
					i = close;
					continue;
				}
			}
			if(!dateInPattern && (dateTimeChar == 'y' || dateTimeChar == 'Y' || dateTimeChar == 'd' || dateTimeChar == 'D')){
				dateInPattern = true;
			}
			if(!timeInPattern && (dateTimeChar == 'h' || dateTimeChar == 'H' || dateTimeChar == 's' || dateTimeChar == 'S')){
				timeInPattern = true;
			}
			// Once both kinds are seen, the rest of the pattern cannot change the result.
			if(dateInPattern && timeInPattern){
				break;
			}
		}
		//decide what kind of value this can be
		if(dateInPattern){
			if(timeInPattern){
				result = Types.TIMESTAMP;
			}else{
				result = Types.DATE;
			}
		}else{
			if(timeInPattern){
				result = Types.TIME;
			}
		}
		return result;
	}


	public void setSelectedSheet(String selectedSheet){
		this.selectedSheet = selectedSheet;
	}

	/**
	 * @return the selectedSheet
	 */
	public String getSelectedSheet() {
		return selectedSheet;
	}


	/**
	 * @param hasHeader the hasHeader to set
	 */
	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}


	/**
	 * @return the hasHeader
	 */
	public boolean isHasHeader() {
		return hasHeader;
	}


	public void setSqlAction(ISqlAction sqlAction){
		this.sqlAction = sqlAction;
	}

	/**
	 * @return the sqlAction
	 */
	public ISqlAction getSqlAction() {
		return sqlAction;
	}

}
