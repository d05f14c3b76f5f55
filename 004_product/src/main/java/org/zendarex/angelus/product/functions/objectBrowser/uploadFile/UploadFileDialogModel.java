/*
 * Holds the state of a file upload dialog: the chosen connection, the target table's columns, the
 * data and row count of each sheet or file, and the CSV ini sections. setColumnsData loads the
 * target columns first. setSheetDatas then copies those columns into a map for each sheet,
 * stamping each column with a date/time format that depends on the database kind set by
 * setConnectionKey. getCheckData later turns the checked columns of every sheet into
 * TableCheckLoadModel lists keyed by the SQL sheet name from sheetList. makeiniFile rewrites one
 * ini file under filterPath that holds one section per sheet.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

public class UploadFileDialogModel {

	/**
	 * Maps a sheet name to its ini section text; being a HashMap, makeiniFile writes the sections
	 * in hash order rather than the order the sheets were added.
	 */
	private HashMap csvIniFileManager = null;
	
	/**
	 * getSheetList checks this: 1 keeps only names listed in fileNames. The data action labels 0
	 * as Excel and other values as CSV/text.
	 */
	private Integer checkMode = 0;
	// 選択されたplatformのID
	private String connectionKey = null;
	// 選択されたplatformの種類。oracle,db2など(ConnectionInfo引数用)
	private int kindOfDB = 1;
	// Target platformの選択されたschema、表の情報(DB用)
	private Object columnsData = null;
	// Target platformの選択されたschema
	private String schema = null;
	// Target platformの選択された表名
	private String tableName = null;
	// CSV,TXT:選択されたファイルのpath
	private String filePath = null;
	// CSV,TXT:フィルタファイルのファイルパス
	private String filterPath = null;
	// CSV,TXT:区切り文字
	private String delimiter = ",";
	// CSV,TXT file用 csvファイル
	private String[] fileNames = null;
	// 選択表単位のcolumns情報(TableColumnModelが繰り返される)
	private LinkedHashMap<String, TableColumnModel> columnDataList = null;
	// 選択sheet単位のcolumns情報(TableColumnModelが繰り返される)
	private LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>> sheetColumnData = null;
	

	// Excel file用または,csvファイル,
	// Excel:選択されたシート単位のすべての値 シート>rows>columns
	// csv:選択されたファイル単位のすべての値 シート>rows>columns
	private LinkedHashMap<String, SqlResult> sheetDatas = null;
	
	// 行数を取得
	private LinkedHashMap<String,Integer> sheetDataCounts = null;
	
	// SQLAction object
	private ISqlAction action = null;
	
	/**
	 * Maps a dialog sheet name to the name used in SQL; setSheetList stores the caller's map by
	 * reference, so initModel clears that map too.
	 */
	private LinkedHashMap<String, String> sheetList = null;
	
	
	public UploadFileDialogModel(){
		sheetDatas = new LinkedHashMap<String, SqlResult>();
		columnDataList = new LinkedHashMap<String, TableColumnModel>();
		sheetColumnData = new LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>>();
		sheetList = new LinkedHashMap<String, String>();
		sheetDataCounts = new LinkedHashMap<String,Integer>();
		csvIniFileManager = new HashMap();
	}
	/**
	 * model初期化処理
	 */
	public void initModel(){
		// Clears the sheet list, the per-sheet column copies and the ini sections; sheetDatas, the
		// row counts and columnDataList are kept, and initColumnDataList resets the last.
		if(sheetList != null){
			sheetList.clear();
		}
		if(sheetColumnData != null){
			sheetColumnData.clear();
		}
		if(csvIniFileManager != null){
			csvIniFileManager.clear();
		}
		
	}
	
	public void initColumnDataList(){
		if(columnDataList != null){
			columnDataList.clear();
		}
	}
	
	/**
	 * DBから取得したcolumn項目情報を保持。
	 * @param columnsData
	 * 選択column情報(Target)
	 */
	public void setColumnsData(Object columnsData){
		this.columnsData = columnsData;
		
		// Each row is cast to List and becomes a TableColumnModel keyed by its column name. The
		// map is not cleared first, so a repeated name overwrites the earlier entry and names from
		// earlier calls stay until initColumnDataList. A null argument only stores null.
		if(columnsData != null){
			SqlResult result = (SqlResult) columnsData;
			List list = result.getRows();
			for(Iterator iter = list.iterator(); iter.hasNext(); ){
				List row = (List) iter.next();
				TableColumnModel model = new TableColumnModel(row);
				model.makeRow();
				String columnM = model.getColumnNM();
				columnDataList.put(columnM, model);
			}
		}
	}
	
	/**
	 * フィルタ表示用に
	 * @param result
	 * @return List<String> list
	 */
	public List <String> makeSchemaTableList(SqlResult result){
		// Takes the first cell of every row and trims it, e.g. a row whose first cell is "SCOTT  "
		// yields "SCOTT".
		List<String> list = new ArrayList();
		for(Iterator<List<Object>> iter = result.getRows().iterator(); iter.hasNext(); ){
			String temp = (String) iter.next().get(0);
			list.add(temp.trim());
		}
		return list;
	}
	
	
	
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * シートのデータを保持し、column情報を日付書式付きで複製してシート単位に保持する。
	 * @param sheetName
	 * @param sqlResult
	 */
	public void setSheetDatas(String sheetName, SqlResult sqlResult) {
		// Must follow setColumnsData, because the copy for this sheet is built from whatever
		// columnDataList holds now; an existing entry for the same sheet is replaced.
		sheetDatas.put(sheetName, sqlResult);
		Iterator iter = columnDataList.keySet().iterator();
		LinkedHashMap<String, TableColumnModel> newM = new LinkedHashMap<String, TableColumnModel>();
		// Every column gets db2_Dateformat unless kindOfDB is 3. For 3 the format follows each
		// column's data type: DATE gives oracle_DateFormat, TIMESTAMP gives
		// oracle_TimestampFormat, and anything else an empty string.
		String dateTimeFormat = UploadFileConstants.db2_Dateformat;
		while(iter.hasNext()){
			String column = (String) iter.next();
			TableColumnModel cloneM = columnDataList.get(column);
			if(getKindOfDB() == 3){
				String dateType = cloneM.getDataType();
				if(dateType.equalsIgnoreCase("DATE")){
	    			dateTimeFormat = UploadFileConstants.oracle_DateFormat;
	    		}else if(dateType.equalsIgnoreCase("TIMESTAMP")){
	    			dateTimeFormat = UploadFileConstants.oracle_TimestampFormat;
	    		}else{
	    			dateTimeFormat="";
	    		}
			}
			// The format is written into the shared model in columnDataList before cloning, so the
			// clone stored for this sheet carries it, while the sheet's map holds the clone rather
			// than the shared model.
			cloneM.setDateTimeFormat(dateTimeFormat);
			newM.put(column, (TableColumnModel)cloneM.clone());
		}
		sheetColumnData.put(sheetName, newM);
	}
	public void removeSheetDatas(String sheetName){
		if(sheetDatas != null){
			sheetDatas.remove(sheetName);
		}		
	}
	public SqlResult getSheetDatas(String sheetName) {
		return sheetDatas.get(sheetName);
	}
	public LinkedHashMap<String, TableColumnModel> getColumnDataList(String sheetName) {
		return sheetColumnData.get(sheetName);
	}
	public void removeColumnDataList(String sheetName){
		sheetColumnData.remove(sheetName);
	}
	
	/**
	 * @return the kindOfDB
	 */
	public int getKindOfDB() {
		return kindOfDB;
	}
	
	/**
	 * チェックされたcolumn項目とシート情報を保持。
	 * @return LinkedHashMap<String, List>
	 */
	public LinkedHashMap<String, List> getCheckData(){
		// Sheets are visited in the insertion order of sheetColumnData, and a sheet with no
		// checked columns still gets an empty list.
		LinkedHashMap<String, List> checkHM = new LinkedHashMap<String, List>();
		if(sheetColumnData != null){
			for(Iterator iter = sheetColumnData.keySet().iterator(); iter.hasNext(); ){
				String key = (String) iter.next();
				LinkedHashMap<String, TableColumnModel> columnsM = sheetColumnData.get(key);
				Iterator colIter = columnsM.keySet().iterator();
				List checkList = new ArrayList();
				// Uses the count recorded by setSheetDataCount, or 0 when there is none; every
				// checked column of the sheet gets the same count.
				Integer dataCnt = getSheetDataCount(key);

				while(colIter.hasNext()){
					String columnNM = (String) colIter.next();
					// LinkedHashMap<String, TableColumnModel>から1Columnを解析する。
					TableColumnModel colModel = columnsM.get(columnNM);
					if(colModel.isCheck()){
						String column = colModel.getColumnNM();
						String loadColumn = colModel.getLoadColumn();
						String nullString = colModel.getNullString();
						String dateFormat = colModel.getDateTimeFormat();
						String large = colModel.getLarge();
						BigDecimal temp = colModel.getLength();
						// A null length or scale becomes 0, e.g. a column with length 20 and a
						// null scale yields length 20 and scale 0.
						Integer length = 0;
						if(temp != null){
							length = temp.intValue();
						}
						String dataType = colModel.getDataType();
						String pk = colModel.getPk();
			String defaultStr = colModel.getDefaults();
						Integer loadColumnIndex = colModel.getLoadColIndex();
						Boolean isNotnull = colModel.getNotnull();
						temp = colModel.getScale();
						Integer scale = 0;
						if(temp != null){
							scale = temp.intValue();
						}
						Integer largeStart = colModel.getSubStringStart();
						Integer largeEnd = colModel.getSubStringEnd();
						TableCheckLoadModel model = new TableCheckLoadModel(
								column, loadColumn, nullString, dateFormat, 
								large, dataCnt, length, dataType, pk,
								defaultStr, loadColumnIndex, isNotnull, scale, largeStart, largeEnd);
						checkList.add(model);
					}
					
				}
				// The key is the SQL sheet name from sheetList when one is mapped, else the dialog
				// sheet name; two sheets mapped to the same SQL name share one key, and the later
				// list replaces the earlier.
				String odbcSheetNM = (sheetList == null || sheetList.get(key) == null)? key: sheetList.get(key);
				checkHM.put(odbcSheetNM, checkList);
			}
			return checkHM;
		}else{
			return checkHM;
		}
	}
	
	public List getSheetList(){
		List list = new ArrayList();
		if(sheetList != null){
			for(Iterator iter = sheetList.keySet().iterator(); iter.hasNext(); ){
				String sheetName = (String) iter.next();
				// With checkMode 1, sheetList keys ["a.csv", "b.csv"] and fileNames ["b.csv"]
				// return only "b.csv", and a null or empty fileNames returns an empty list; other
				// modes return every key in order.
				if(checkMode.intValue() == 1){
					if(fileNames != null && fileNames.length > 0){
						for(int i = 0; i < fileNames.length; i++){
							if(sheetName.equals(fileNames[i])){
									list.add(sheetName);
							}
						}
					}
				}else{
					list.add(sheetName);
				}
			}
			return list;
		}else{
			return list;
		}
	}
	
	/**
	 * ODBC用にSQL文のシート名を置き換え。
	 * @param sheetName: scheme
	 * @return sqlSheetName: SQLに使用するsheet名
	 */
	public String getSQLSheetName(String sheetName){
		// Returns null when sheetList is null or has no entry for the name.
		String sqlSheetName = null;
		if(sheetList != null){
			sqlSheetName = sheetList.get(sheetName);
		}
		return sqlSheetName;
	}
	
	public void setSheetDataCount(String title, SqlResult result){
		if(result != null){
			if(result.getRows() != null){
				// Reads the first cell of the first row as the Integer count, e.g. a COUNT(*)
				// result [[42]] stores 42 under title; a null result or a null row list leaves the
				// old count in place.
				List rows = (List) result.getRows().get(0);
				Integer count = (Integer) rows.get(0);
				sheetDataCounts.put(title, count);
			}
		}
	}
	
	


	/**
	 * @param sheetList the sheetList to set
	 */
	public void setSheetList(LinkedHashMap<String, String> sheetList) {
		this.sheetList = sheetList;
	}
	/**
	 * @param title
	 * @return
	 */
	public Integer getSheetDataCount(String title){
		Integer cnt = 0;
		if(sheetDataCounts != null){
			if(sheetDataCounts.get(title) != null){
				cnt = sheetDataCounts.get(title);
			}
		}
		return cnt;
	}
	
	/**
	 * @return the connectionKey
	 */
	public String getConnectionKey() {
		return connectionKey;
	}
	/**
	 * @param connectionKey the connectionKey to set
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
		ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		this.kindOfDB = info.getKindOfDB();
	}
	/**
	 * @return the checkMode
	 */
	public Integer getCheckMode() {
		return checkMode;
	}
	/**
	 * @param checkMode the checkMode to set
	 */
	public void setCheckMode(Integer checkMode) {
		this.checkMode = checkMode;
	}
	/**
	 * @return the filterPath
	 */
	public String getFilterPath() {
		return filterPath;
	}
	/**
	 * @param filterPath the filterPath to set
	 */
	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}
	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}
	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		// "Tab" in any letter case becomes a real tab character, so the ini file gets
		// Format=Delimited followed by a tab in parentheses; other values are kept verbatim.
		if(delimiter.equalsIgnoreCase("Tab")){
			delimiter = "\t";
		}
		this.delimiter = delimiter;
	}
	/**
	 * シート単位のini設定を保持し、すべての設定をiniファイルに書き出す。
	 */
	public void makeiniFile(String sheetName){
		// The path is filterPath followed directly by CSV_INIFILENAME, with no separator inserted
		// between them.
		File file = new File(filterPath + UploadFileConstants.CSV_INIFILENAME);
		try {
			// For sheet "a.csv" and delimiter "," the section lines are "[a.csv]",
			// "ColNameHeader=True", "Format=Delimited(,)", "MaxScanRows=0" and
			// "CharacterSet=ANSI", joined by CRLF with no trailing newline.
			StringBuffer iniFile = new StringBuffer();
			iniFile.append("[");
			iniFile.append(sheetName);
			iniFile.append("]\r\n");
			iniFile.append("ColNameHeader=True\r\n");
			iniFile.append("Format=Delimited(");
			iniFile.append(delimiter);
			iniFile.append(")\r\n");
			iniFile.append("MaxScanRows=0");
			iniFile.append("\r\n");
			iniFile.append("CharacterSet=ANSI");
			
			// The section is stored first and the whole file is then rebuilt from the map, so
			// calling again for the same sheet replaces its section instead of adding a duplicate.
			csvIniFileManager.put(sheetName, iniFile.toString());
			
			StringBuffer iniFileString = new StringBuffer();
			for(Iterator iter = csvIniFileManager.keySet().iterator(); iter.hasNext(); ){
				String key = (String)iter.next();
				if(iniFileString.length() > 0){
					iniFileString.append("\r\n");
				}
				iniFileString.append(csvIniFileManager.get(key));
			}

			// The bytes use the platform default charset; any exception is only printed, so
			// callers get no signal of a failed write.
			FileUtils.writeBytesToFile(file, iniFileString.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteINIFile(){
		// Deletes the same path that makeiniFile writes; csvIniFileManager keeps its sections, so
		// the next makeiniFile call writes all of them again.
		File file = new File(filterPath + UploadFileConstants.CSV_INIFILENAME);
		FileUtils.deleteAll(file);
	}

	/**
	 * @param fileNames the fileNames to set
	 */
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}
	
	public void setAction(ISqlAction action){
		this.action = action;
	}
	
	public ISqlAction getAction(){
		return this.action;
	}
	
}
