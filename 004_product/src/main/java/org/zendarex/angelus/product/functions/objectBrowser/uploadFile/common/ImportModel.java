/*
 * Holds the state of an import from a file into a database table: the target connection, schema
 * and table, the table's column models, and, for each sheet of a loaded Excel workbook or ODBC
 * result, its column names, rows, row count and its own copies of the column models used for
 * mapping. Register the table columns with setColumnsData before loading a workbook or ODBC
 * result, because each sheet copies those models when it is loaded. getCheckedData then gathers
 * the load settings of the checked columns per sheet. For delimited files, makeIniFile writes one
 * ini section per sheet into a single file under the filter path.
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

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableCheckLoadModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableColumnModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadFileConstants;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

/**
 * File Upload 후 화면별 값 설정
 */
public class ImportModel
{
    /**
     * connection명
     */
    private String connectionKey = null;

    /**
     * 선택한 connection의 데이터베이스 종류(DB2/Oracle)
     */
    private int kindOfDB = 1;

    /**
     * schema
     */
    private String schema = null;

    /**
     * 테이블명
     */
    private String tableName = null;

    /**
     * 선택한 파일명을 포함한 경로
     */
    private String filePath = null;

    /**
     * 필터 경로
     */
    private String filterPath = null;

    /**
     * 구분자
     */
    private String delimiter = ",";

    /**
     * 파일명
     */
    private String fileName = null;

    /**
     * 첫번째 행이 헤더 정보
     */
    private boolean isUseHeader = true;

    /**
     * sheet 데이터 <Sheet명, 데이터>
     */
    private LinkedHashMap<String, List<List<Object>>> sheetDataMap = null;

    /**
     * sheet 컬럼 정보 <Sheet명, 컬럼명 리스트>
     */
    private LinkedHashMap<String, List<Object>> sheetColumnListMap = null;

    /**
     * sheet 컬럼 정보 <Sheet명, 컬럼명 데이터 리스트>
     */
    private LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>> sheetColumnDataMap = null;

    /**
     * 테이블 컬럼 정보 리스트
     */
    private LinkedHashMap<String, TableColumnModel> tableColumnListMap = null;

    /**
     * Sheet별 데이터 건수
     */
    private LinkedHashMap<String, Integer> sheetDataCountMap = null;

    /**
     * Sheet명 리스트
     */
    private LinkedHashMap<String, String> sheetListMap = null;

    /**
     * csv 필터를 위한 ini 파일 내용 <Sheet명, ini 섹션>
     */
    private LinkedHashMap<String, String> csvIniFileMap = null;

    /**
     * Sql Action
     */
    private ISqlAction action = null;

    /**
     * 생성자
     */
    public ImportModel()
    {
        // Every map is a LinkedHashMap created once here, so other methods can use it directly and
        // iteration follows insertion order, which for workbooks is the sheet order.
        this.sheetDataMap = new LinkedHashMap<String, List<List<Object>>>();
        this.sheetColumnListMap = new LinkedHashMap<String, List<Object>>();
        this.sheetColumnDataMap = new LinkedHashMap<String, LinkedHashMap<String, TableColumnModel>>();
        this.tableColumnListMap = new LinkedHashMap<String, TableColumnModel>();
        this.sheetDataCountMap = new LinkedHashMap<String, Integer>();
        this.sheetListMap = new LinkedHashMap<String, String>();
        this.csvIniFileMap = new LinkedHashMap<String, String>();
    }

    /**
     * 업로드 파일 경로 등 clear
     */
    public void initModel()
    {
        // Resets only the per-file state; the table column models, schema, table, connection and
        // header flag are kept. The delimiter becomes null, so setDelimiter must run again before
        // makeIniFile. The filter path is also cleared, so deleteIniFile has to be called before
        // this to remove the ini file.
        if (this.sheetDataMap != null) this.sheetDataMap.clear();
        if (this.sheetDataCountMap != null) this.sheetDataCountMap.clear();
        if (this.sheetColumnListMap != null) this.sheetColumnListMap.clear();
        if (this.sheetColumnDataMap != null) this.sheetColumnDataMap.clear();
        if (this.sheetDataCountMap != null) this.sheetDataCountMap.clear();
        if (this.sheetListMap != null) this.sheetListMap.clear();
        if (this.csvIniFileMap != null) this.csvIniFileMap.clear();

        this.filePath = null;
        this.filterPath = null;
        this.fileName = null;
        this.delimiter = null;
    }

    /**
     * 테이블 컬럼 리스트 초기화
     */
    public void initColumnDataList()
    {
        // Call this before setColumnsData when the target table changes; otherwise the earlier
        // table's columns stay in the template map and are copied into every sheet loaded
        // afterwards.
        if (this.tableColumnListMap != null) this.tableColumnListMap.clear();
    }

    /**
     * 테이블 컬럼 정보 등록
     * @param data
     */
    public void setColumnsData(Object data)
    {
        // Expects a SqlResult with one row per table column, and any other non-null type fails the
        // cast. Each row is wrapped in a TableColumnModel and keyed by its column name in result
        // order, so a repeated name keeps the later row's model. Null input leaves the map
        // unchanged.
        if (data != null)
        {
            SqlResult sqlResult = (SqlResult)data;
            List<List<Object>> rows = sqlResult.getRows();

            Iterator<List<Object>> iter = rows.iterator();
            while (iter.hasNext())
            {
                List<Object> row = iter.next();
                TableColumnModel model = new TableColumnModel(row);
                model.makeRow();
                String columnName = model.getColumnNM();

                this.tableColumnListMap.put(columnName, model);
            }
        }
    }

    /**
     * 엑셀파일 Workbook 생성 후 Sheet 데이터 구조 등록
     * @param data
     */
    public void setWorkBook_old(Object data)
    {
        // Older loader in which the first row is always the header. Header reading stops at the
        // first missing cell, or at a cell that is neither numeric nor text, and a sheet is
        // registered only when its header yields at least one name. Rows that do not exist are
        // skipped, so the stored row list can be shorter than the recorded count.
        if (data != null)
        {
            Iterator<Sheet> sheetIter = null;

            // Only HSSF and XSSF workbooks get an iterator here, so data must be one of those two
            // types.
            if(data instanceof HSSFWorkbook)
            {
                HSSFWorkbook hssfWorkbook = (HSSFWorkbook)data;
                sheetIter = hssfWorkbook.sheetIterator();
            }
            else if(data instanceof XSSFWorkbook)
            {
                XSSFWorkbook xssfWorkbook = (XSSFWorkbook)data;
                sheetIter = xssfWorkbook.sheetIterator();
            }

            // One formatter is shared by every cell of every sheet in this call.
            DataFormatter df = new DataFormatter();

            while (sheetIter.hasNext())
            {
                Sheet sheet = sheetIter.next();
                String sheetName = sheet.getSheetName();
                // sheet별 데이터 없으면 skip(데이터가 1건이면 저장안됨.)
                int rowCnt = sheet.getLastRowNum();
                if (rowCnt > 0)
                {
                    // getLastRowNum is the zero-based index of the last row, so for rows 0 to 5
                    // the stored count is 5, which is the number of data rows under the header.
                    this.sheetDataCountMap.put(sheetName, rowCnt);

                    // sheet별 컬럼 정보
                    Row columns = sheet.getRow(0);
                    // 컬럼 정보 없으면  skip
                    if (columns != null)
                    {
                        // getLastCellNum is one past the last cell index, so a header that fills
                        // columns A to D gives 4.
                        int cellCnt =  columns.getLastCellNum();

                        if (cellCnt > 0)
                        {
                            List<Object> columnList = new ArrayList<Object>();

                            for (int i = 0; i < cellCnt; i++)
                            {
                                Cell cell = columns.getCell(i);
                                if (cell == null) break;

                                Object value = null;

                                CellType cellType = cell.getCellType();
                                CellStyle cellStyle = cell.getCellStyle();
                                String formatString = cellStyle.getDataFormatString();

                                switch (cellType)
                                {
                                case NUMERIC:
                                    if (formatString != null)
                                    {
                                        // A number with a date or time format becomes a java.sql
                                        // value. Otherwise, a format with several semicolon
                                        // sections keeps the raw double and a single-section
                                        // format keeps the displayed text.
                                        int sqlType = getSqlTypeFromExcelDateFormat(formatString);
                                        switch(sqlType)
                                        {
                                        case Types.DATE:
                                            value = new java.sql.Date(cell.getDateCellValue().getTime());
                                            break;
                                        case Types.TIME:
                                            value = new java.sql.Time(cell.getDateCellValue().getTime());
                                            break;
                                        case Types.TIMESTAMP:
                                            value = new java.sql.Timestamp(cell.getDateCellValue().getTime());
                                            break;
                                        default:
                                            String [] temp = formatString.split(";");
                                            if (temp.length > 1)
                                            {
                                                value = cell.getNumericCellValue();
                                            }
                                            else
                                            {
                                                value = df.formatCellValue(cell);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        value = cell.getNumericCellValue();
                                    }
                                    break;
                                case STRING:
                                    value = cell.getStringCellValue();
                                    break;
                                }

                                // A boolean, formula or other unhandled cell ends the header here,
                                // so every column after it is dropped.
                                if (value == null) break;
                                columnList.add(value.toString());
                            }

                            if (columnList.size() > 0)
                            {
                                this.sheetColumnListMap.put(sheetName, columnList);

                                // sheet별 데이터 정보
                                List<List<Object>> datas = new ArrayList<List<Object>>();

                                int columnCnt = columnList.size();
                                // Data rows run from index 1 to rowCnt inclusive, and each one is
                                // read across exactly the header width, with null for missing or
                                // unhandled cells.
                                for (int i=1; i<rowCnt+1; i++)
                                {
                                    Row row = sheet.getRow(i);
                                    if (row != null)
                                    {
                                        List<Object> rowData = new ArrayList<Object>();
                                        for (int j=0; j<columnCnt; j++)
                                        {
                                            Cell cell = row.getCell(j);
                                            Object value = null;

                                            if (cell != null)
                                            {
                                                CellType cellType = cell.getCellType();
                                                CellStyle cellStyle = cell.getCellStyle();
                                                String formatString = cellStyle.getDataFormatString();

                                                switch (cellType)
                                                {
                                                case NUMERIC:
                                                    if (formatString != null)
                                                    {
                                                        int sqlType = getSqlTypeFromExcelDateFormat(formatString);
                                                        switch(sqlType)
                                                        {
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
                                                            String [] temp = formatString.split(";");
                                                            if (temp.length > 1)
                                                            {
                                                                value = cell.getNumericCellValue();
                                                            }
                                                            else
                                                            {
                                                                value = df.formatCellValue(cell);
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        value = cell.getNumericCellValue();
                                                    }
                                                    break;
                                                case STRING:
                                                    value = cell.getStringCellValue();
                                                    break;
                                                }
                                            }
                                            rowData.add(value);
                                        }
                                        datas.add(rowData);
                                    }
                                }

                                this.sheetListMap.put(sheetName, sheetName);
                                this.sheetDataMap.put(sheetName,  datas);
                                
                                // Column models are copied only after the sheet's data is stored,
                                // and only for sheets whose header produced names.
                                makeSheetColumnData(sheetName);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 엑셀파일 Workbook 생성 후 Sheet 데이터 구조 등록(test)
     * @param data
     */
    public void setWorkBook(Object data)
    {
        // Current loader. It registers every sheet whose last row index is above zero. With
        // isUseHeader set, the first row supplies the column names; otherwise that row is kept as
        // data and names are generated. Every row index from 0 to the last is read, so a missing
        // row becomes a row of nulls and the stored row count matches the recorded count.
        if (data != null)
        {
            Iterator<Sheet> sheetIter = null;

            // Only HSSF and XSSF workbooks get an iterator here, so data must be one of those two
            // types.
            if(data instanceof HSSFWorkbook)
            {
                HSSFWorkbook hssfWorkbook = (HSSFWorkbook)data;
                sheetIter = hssfWorkbook.sheetIterator();
            }
            else if(data instanceof XSSFWorkbook)
            {
                XSSFWorkbook xssfWorkbook = (XSSFWorkbook)data;
                sheetIter = xssfWorkbook.sheetIterator();
            }

            while (sheetIter.hasNext())
            {
                Sheet sheet = sheetIter.next();
                String sheetName = sheet.getSheetName();
                // sheet별 데이터 없으면 skip(데이터가 1건이면 저장안됨.)
                int rowCnt = sheet.getLastRowNum();
                if (rowCnt > 0)
                {
                	// Example: rows at indexes 0 to 5 give rowCnt 5. With a header that is 5 data
                	// rows; without one, all 6 rows are data.
                	this.sheetDataCountMap.put(sheetName, isUseHeader ? rowCnt : rowCnt+1);
                    
                    // The column count is taken from the first existing row only. getLastCellNum is one
                    // past the last cell index, so longer rows are cut to this width and shorter
                    // ones are padded with nulls.
                    Row firstRow = sheet.getRow(0);
                    // If row 0 is missing, the first row that exists sets the width. A sheet with
                    // no rows at all gets width 0, so its rows have no cells.
                    for (int r = 1; firstRow == null && r <= rowCnt; r++) firstRow = sheet.getRow(r);
                    int columnCnt = (firstRow != null) ? firstRow.getLastCellNum() : 0;

                    // sheet별 데이터 정보
                    List<List<Object>> datas = new ArrayList<List<Object>>();
                    for (int i=0; i<rowCnt+1; i++)
                    {
                        Row row = sheet.getRow(i);
                    	
                    	List<Object> rowData = new ArrayList<Object>();
                    	// Suffix counter for repeated header names. It is shared across the whole
                    	// header row, so the headers A, A, B, B become A, A0, B, B1.
                    	int number = 0;
                    	
                    	for (int j=0; j<columnCnt; j++)
                        {
                            // 빈 행은 모든 셀을 null로 처리
                            Cell cell = (row != null) ? row.getCell(j) : null;
                            // Header cells go through the same conversion as data cells, so header
                            // names keep their type, such as Double or Date, rather than being
                            // turned into strings.
                            Object value = getCellValue(cell);
                            if (i == 0 && isUseHeader)
                            {
                            	// An empty or unhandled header cell gets the text null, so every
                            	// column still has a name.
                            	if (value == null) value = "null";
                            	// 중복된 헤더명은 번호를 붙여 구분
                            	if (rowData.contains(value))
                            	{
                            		value = value.toString() + number++;
                            	}
                            }
                            rowData.add(value);
                        }
                    	
                    	// Row 0 is the only row that can become the header; every later row goes
                    	// straight into the data list.
                    	if (i == 0)
                    	{
                    		if (!isUseHeader)
                    		{
                    			List<Object> columnList = new ArrayList<Object>();
                    			for (int j=0; j<columnCnt; j++)
                    			{
                    				// Generated names are the column label followed by a one-based
                    				// number, so three columns get the label with 1, 2 and 3.
                    				columnList.add(NLS_Constants.LABEL_COLUMN + (j+1));
                    			}
                    			this.sheetColumnListMap.put(sheetName, columnList);
                    			datas.add(rowData);
                    		}
                    		else
                    		{
                    			this.sheetColumnListMap.put(sheetName, rowData);	
                    		}
                    	}
                    	else
                    	{
                    		datas.add(rowData);
                    	}
                    }
                    
                    // Here the sheet name maps to itself, so getSqlSheetName returns the same name
                    // unless setSheetListMap has replaced the map.
                    this.sheetListMap.put(sheetName, sheetName);
                    this.sheetDataMap.put(sheetName,  datas);
                    // This uses the table columns registered so far, so setColumnsData must come
                    // first or the sheet gets no column models.
                    makeSheetColumnData(sheetName);
                }
            }
        }
    }
    
    /**
     * 셀 값을 셀 형식에 맞는 타입으로 반환
     * @param cell
     * @return
     */
    private Object getCellValue(Cell cell)
    {
    	 // Converts one cell to a Java value. A missing cell gives null, and so does any type
    	 // other than numeric or text, such as blank, boolean, formula or error.
    	 Object value = null;
    	if (cell != null)
        {
            CellType cellType = cell.getCellType();
            CellStyle cellStyle = cell.getCellStyle();
            String formatString = cellStyle.getDataFormatString();

            switch (cellType)
            {
            case NUMERIC:
                if (formatString != null)
                {
                    // Example: a cell formatted yyyy-mm-dd becomes a java.sql.Date, h:mm:ss
                    // becomes a Time and yyyy-mm-dd hh:mm becomes a Timestamp, each built from the
                    // cell's date value in milliseconds.
                    int sqlType = getSqlTypeFromExcelDateFormat(formatString);
                    switch(sqlType)
                    {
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
                        String [] temp = formatString.split(";");
                        // Example: the format #,##0;[Red]-#,##0 has two sections, so the double is
                        // kept. The single-section format 0.00 yields the displayed text, turning
                        // 3.5 into 3.50.
                        if (temp.length > 1)
                        {
                            value = cell.getNumericCellValue();
                        }
                        else
                        {
                            DataFormatter df = new DataFormatter();
                            value = df.formatCellValue(cell);
                        }
                    }
                }
                else
                {
                    value = cell.getNumericCellValue();
                }
                break;
            case STRING:
                value = cell.getStringCellValue();
                break;
            }
        }
    	
    	return value;
    }

    /**
     * 엑셀에 데이타가 존재하는지 확인
     * @return
     */
    public boolean isDataExist()
    {
        // True once any sheet count has been stored. Counts come from either workbook loader and
        // from addSheetDataCountFromOdbcResult, which stores only positive counts.
        boolean exist = false;

        if (this.sheetDataCountMap != null && this.sheetDataCountMap.size() > 0)
        {
            exist = true;
        }

        return exist;
    }

    /**
     * Sheet의 컬럼 리스트 반환
     * @param sheetName
     */
    public List<Object> getSheetColumnList(String sheetName)
    {
        // Returns the stored list itself, or null for a sheet that was never registered. The
        // entries are header values or generated labels.
        List<Object> columnList = null;

        if (this.sheetColumnListMap != null)
        {
            columnList = this.sheetColumnListMap.get(sheetName);
        }

        return columnList;
    }

    /**
     * 해당 Sheet별 TableColumnModel 생성
     * @param sheetName
     */
    private void makeSheetColumnData(String sheetName)
    {
        // Copies every table column model into a new map for this sheet, so edits to one sheet's
        // mapping act only on its clones. The format is set on the shared template model before
        // cloning, so the template keeps the last format set.
        Iterator<String> iter = tableColumnListMap.keySet().iterator();

        LinkedHashMap<String, TableColumnModel> modelMap = new LinkedHashMap<String, TableColumnModel>();

        // Default format applied to every column unless the database kind is 3.
        String dateTimeFormat = UploadFileConstants.db2_Dateformat;

        while (iter.hasNext())
        {
            String column = iter.next();

            TableColumnModel cloneModel = tableColumnListMap.get(column);
            
            // Oracle인 경우 컬럼 타입에 따라 날짜 형식 지정
            if (this.getKindOfDB() == 3)
            {
                // For kind 3, a column whose data type is null keeps the format chosen for the
                // previous column, because the variable is not reset inside the loop.
                String dataType = cloneModel.getDataType();
                
                if(dataType != null)
                {
                    // The type name is cut down to letters and spaces before the lookup, so
                    // TIMESTAMP(6) becomes TIMESTAMP. A DATE type selects one format, TIMESTAMP
                    // another, and every other type an empty format.
                    int sqlType = this.getColumnDataType(this.getOnlyAlphaBlank(dataType).trim());
                    
                    switch(sqlType)
                    {
                    case Types.DATE:
                        dateTimeFormat = UploadFileConstants.oracle_DateFormat;
                        break;
                    case Types.TIMESTAMP:
                        dateTimeFormat = UploadFileConstants.oracle_TimestampFormat;
                        break;
                    default:
                        dateTimeFormat = "";
                    }
                }
            }
            
            cloneModel.setDateTimeFormat(dateTimeFormat);
            
            modelMap.put(column, (TableColumnModel)cloneModel.clone());
        }

        // Replaces any column models already held for this sheet, which discards earlier mapping
        // choices.
        this.sheetColumnDataMap.put(sheetName, modelMap);
    }

    /**
     * 테이블 및 스키마 정보 반환
     * @param result
     * @return
     */
    public List<String> makeSchemaTableList(SqlResult result)
    {
        // Takes the first value of each row and returns it trimmed, in result order. That value
        // must be a non-null String, or the cast or trim fails.
        List<String> list = new ArrayList<String>();

        List<List<Object>> rows = result.getRows();
        Iterator<List<Object>> iter = rows.iterator();

        while (iter.hasNext())
        {
            List<Object> row = iter.next();

            String temp = (String)row.get(0);
            list.add(temp.trim());
        }

        return list;
    }

    /**
     * 선택한 스키마명
     * @return
     */
    public String getSchema()
    {
        return this.schema;
    }

    /**
     * 선택한 스키마명
     * @param schema
     */
    public void setSchema(String schema)
    {
        this.schema = schema;
    }

    /**
     * 선택한 테이블명
     * @return the tableName
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * 선택한 테이블명
     * @param tableName
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * 선택한 파일 경로
     * @return the filePath
     */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * 선택한 파일 경로
     * @param filePath
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * 선택한 Sheet 데이터 삭제
     * @param sheetName
     */
    public void removeSheetData(String sheetName)
    {
        // Removes only the row data. The sheet's column names, count, name entry and column models
        // stay.
        if (this.sheetDataMap != null)
        {
            this.sheetDataMap.remove(sheetName);
        }
    }

    /**
     * 선택한 Sheet 데이터 리스트
     * @return
     */
    public List<List<Object>> getSheetData(String sheetName)
    {
        // Returns null for an unknown sheet.
        return this.sheetDataMap.get(sheetName);
    }
    
    /**
     * ODBC 조회 결과로 Sheet 컬럼 및 데이터 등록
     * @param sheetName
     * @param result
     */
    public void addSheetDataFromOdbcResult(String sheetName, SqlResult result)
    {
    	// Registers the column list whenever the result has columns, even if it has no rows. Rows
    	// are stored and column models built only when at least one row exists.
    	if (result != null)
        {
        	List<Object> columnList = result.getColumns();
        	int columnCnt = columnList.size();
        	
        	if (columnCnt > 0)
        	{
        		// Without a header, the driver's column names are replaced by generated labels,
        		// one per result column.
        		if (!isUseHeader)
        		{
        			columnList = new ArrayList<Object>();
        			for (int i=0; i<columnCnt; i++)
        			{
        				columnList.add(NLS_Constants.LABEL_COLUMN + (i+1));
        			}
        			this.sheetColumnListMap.put(sheetName, columnList);
        		}
        		else
        		{
        			this.sheetColumnListMap.put(sheetName, columnList);	
        		}
        		
        		List<List<Object>> rows = result.getRows();
        		if (rows != null && rows.size() > 0)
        		{
        			// The list returned by getRows is stored here without copying. No count is
        			// stored here; addSheetDataCountFromOdbcResult does that.
        			this.sheetDataMap.put(sheetName, rows);
        			makeSheetColumnData(sheetName);
        		}
        	}
        }
    }

    /**
     * 선택한 Sheet의 최대 100건 데이터 리스트
     * @return
     */
    public List<List<Object>> getSheetDataForPreview(String sheetName)
    {
        // Returns at most the first 100 rows, so 250 rows give 100 and 30 give 30. An unknown or
        // empty sheet gives null. The row lists are shared with the stored data rather than
        // copied.
        List<List<Object>> previewData = null;

        List<List<Object>> sheetData = this.sheetDataMap.get(sheetName);

        if (sheetData != null && sheetData.size() > 0)
        {
            previewData = new ArrayList<List<Object>>();

            for (int i=0; i<sheetData.size() && i<100; i++)
            {
                previewData.add(sheetData.get(i));
            }

            return previewData;
        }

        return previewData;
    }

    /**
     * 선택한 Sheet 컬럼 데이터 리스트
     * @return
     */
    public LinkedHashMap<String, TableColumnModel> getSheetColumnData(String sheetName)
    {
        // Returns the live map, so changes to its models affect getCheckedData and
        // isCompletelyMapping.
        return this.sheetColumnDataMap.get(sheetName);
    }

    /**
     * 선택한 Sheet 컬럼 데이터 삭제
     * @param sheetName
     */
    public void removeSheetColumnData(String sheetName)
    {
        // Once removed, the sheet no longer appears in the map that getCheckedData walks.
        this.sheetColumnDataMap.remove(sheetName);
    }

    /**
     * Connection 정보에 해당하는 데이터베이스 종류
     * @return the kindOfDB
     */
    public int getKindOfDB()
    {
        return kindOfDB;
    }

    /**
     * Sheet의 모든 컬럼이 매핑되는지 확인
     * @param sheetName
     * @return
     */
    public boolean isCompletelyMapping(String sheetName)
    {
        // True only when every column model of the sheet is checked and loads from a sheet column
        // with exactly the same name; the first unchecked or differently mapped column ends the
        // scan with false. An empty model map gives true. The sheet must have column models,
        // because its entry is iterated directly.
        boolean completely = true;

        if (this.sheetColumnDataMap != null)
        {
            LinkedHashMap<String, TableColumnModel> columnModelMap = this.sheetColumnDataMap.get(sheetName);
            
            Iterator<String> iter = columnModelMap.keySet().iterator();
            while (iter.hasNext())
            {
                String columnName = iter.next();
                TableColumnModel columnModel = columnModelMap.get(columnName);

                if (!columnModel.isCheck())
                {
                    completely = false;
                    break;
                }

                if (!columnName.equals(columnModel.getLoadColumn()))
                {
                    completely = false;
                    break;
                }
            }
        }

        return completely;
    }

    /**
     * 선택한 Sheet의 체크된 컬럼만 LoadModel에 전달
     * @return
     */
    public LinkedHashMap<String, List<TableCheckLoadModel>> getCheckedData()
    {
        // For every sheet that has column models, collects the load settings of its checked
        // columns in table column order. A sheet with no checked column still gets an empty list.
        LinkedHashMap<String, List<TableCheckLoadModel>> checkMap = new LinkedHashMap<String, List<TableCheckLoadModel>>();

        if (this.sheetColumnDataMap != null)
        {
            Iterator<String> iter = this.sheetColumnDataMap.keySet().iterator();
            
            while (iter.hasNext())
            {
                String sheetName = iter.next();
                LinkedHashMap<String, TableColumnModel> columnModelMap = this.sheetColumnDataMap.get(sheetName);

                List<TableCheckLoadModel> checkList = new ArrayList<TableCheckLoadModel>();
                
                // Every column of the sheet gets the same row count, and a sheet with no stored
                // count gets 0.
                Integer dataCnt = this.getSheetDataCount(sheetName);
                
                Iterator<String> columnIter = columnModelMap.keySet().iterator();            
                
                while (columnIter.hasNext())
                {
                    String columnName = columnIter.next();
                    TableColumnModel columnModel = columnModelMap.get(columnName);
    
                    if (columnModel.isCheck())
                    {
                        String column = columnModel.getColumnNM();
                        String loadColumn = columnModel.getLoadColumn(); 
                        String nullString = columnModel.getNullString();
                        String dateFormat = columnModel.getDateTimeFormat();
                        String large = columnModel.getLarge();
                        BigDecimal temp = columnModel.getLength();
                        // A null length or scale becomes 0, so a column with length 10 and no
                        // scale gives 10 and 0.
                        Integer length = (temp != null) ? temp.intValue() : 0;
                        String dataType = columnModel.getDataType();
                        String pk = columnModel.getPk();
                        String defaultStr = columnModel.getDefaults();
                        Integer loadColumnIndex = columnModel.getLoadColIndex();
                        Boolean isNotnull = columnModel.getNotnull();
                        temp = columnModel.getScale();
                        Integer scale = (temp != null) ? temp.intValue() : 0;
                        Integer largeStart = columnModel.getSubStringStart();
                        Integer largeEnd = columnModel.getSubStringEnd();
    
                        TableCheckLoadModel model = new TableCheckLoadModel(column, loadColumn, nullString, dateFormat, large, dataCnt, length, dataType,  pk, defaultStr, loadColumnIndex, isNotnull, scale, largeStart, largeEnd);
                        checkList.add(model);
                    }
                }
                
                checkMap.put(sheetName, checkList);
            }

            return checkMap;
        }
        
        return checkMap;
    }

    /**
     * Sheet명 리스트
     * @return the sheetListMap
     */
    public LinkedHashMap<String, String> getSheetListMap()
    {
        // Returns the map itself, so changes made by callers show up in getSqlSheetName and
        // getSheetListForOdbc.
        return sheetListMap;
    }
    
    /**
     * 선택한 파일명과 같은 Sheet명 리스트
     * @return
     */
    public List<String> getSheetListForOdbc()
    {
    	// Keeps only the sheet whose name equals the selected file name. Because map keys are
    	// unique, the list holds at most one entry, and it is empty when the file name is null or
    	// matches no sheet.
    	List<String> list = new ArrayList<String>();
    	
    	if (this.sheetListMap != null)
    	{
    		Iterator<String> iter = this.sheetListMap.keySet().iterator(); 
    		while (iter.hasNext())
    		{
    			String sheetName = iter.next();
    			if (sheetName.equals(this.fileName))
    				list.add(sheetName);
    		}
    		
    		return list;
    	}

        
        return list;
    }

    /**
     * Sheet명 리스트
     * @param sheetListMap the sheetListMap to set
     */
    public void setSheetListMap(LinkedHashMap<String, String> sheetListMap)
    {
        this.sheetListMap = sheetListMap;
    }

    /**
     * Sheet명 (reader에서 사용하는 명칭)
     * @param sheetName
     * @return
     */
    public String getSqlSheetName(String sheetName)
    {
        // Returns null when the sheet is unknown.
        String sqlSheetName = null;

        if (this.sheetListMap != null)
        {
            sqlSheetName = this.sheetListMap.get(sheetName);
        }

        return sqlSheetName;
    }

    /**
     * Sheet별 데이터 건수 반환
     * @param sheetName
     * @return
     */
    public int getSheetDataCount(String sheetName)
    {
        // An unknown sheet counts as 0, the same value getCheckedData passes on for it.
        int cnt = 0;

        if (this.sheetDataCountMap != null && this.sheetDataCountMap.get(sheetName) != null)
        {
            cnt = this.sheetDataCountMap.get(sheetName).intValue();
        }

        return cnt;
    }
    
    /**
     * Sheet별 데이터 건수 등록
     * @param sheetName
     * @param result
     */
    public void addSheetDataCountFromOdbcResult(String sheetName, SqlResult result)
    {
    	// Reads the count from the first value of the first row, which must be an Integer. A count
    	// of 0 or less is not stored, so that sheet does not make isDataExist true.
    	if (result != null)
    	{
    		List<List<Object>> rows = result.getRows();
    		if (rows != null && rows.size() > 0)
    		{
    			List<Object> row = rows.get(0);
    			int rowCnt = (Integer)row.get(0);
    			
    			if (rowCnt > 0)
    			{
    				this.sheetDataCountMap.put(sheetName, rowCnt);
    			}
    		}
    	}
    }

    /**
     * 선택한 connection 명
     * @return
     */
    public String getConnectionKey()
    {
        return this.connectionKey;
    }

    /**
     * 선택한 connection 명
     * @param connectionKey
     */
    public void setConnectionKey(String connectionKey)
    {
        this.connectionKey = connectionKey;

        // The key must name a connection the plugin knows. Its info supplies the database kind,
        // which makeSheetColumnData and the data type lookup both read, so set the connection
        // before loading sheets.
        ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey);
        this.kindOfDB = info.getKindOfDB();
    }

    /**
     * 필터 경로 반환
     * @return
     */
    public String getFilterPath()
    {
        return this.filterPath;
    }

    /**
     * 필터 경로 설정
     * @param filterPath
     */
    public void setFilterPath(String filterPath)
    {
        this.filterPath = filterPath;
    }

    /**
     * 구분자 반환
     * @return
     */
    public String getDelimiter()
    {
        return this.delimiter;
    }

    /**
     * 구분자 설정
     * @param delimiter
     */
    public void setDelimiter(String delimiter)
    {
        // The word Tab, in any letter case, becomes a tab character; any other value is kept as
        // given. A null delimiter fails here.
        if (delimiter.equalsIgnoreCase("Tab"))
        {
            delimiter = "\t";
        }

        this.delimiter = delimiter;
    }

    /**
     * ini 파일 생성
     * @param sheetName
     */
    public void makeIniFile(String sheetName)
    {
        // Every sheet's section is kept in csvIniFileMap, so the file is rewritten with all
        // sections registered since the last initModel, joined by CRLF in the order they were
        // first registered. Calling this again for the same sheet replaces that sheet's text in
        // place. Example for a sheet data.csv with a comma delimiter: [data.csv],
        // ColNameHeader=true, Format=Delimited(,), MaxScanRows=0 and CharacterSet=ANSI, each on
        // its own line.
        File file = new File(this.filterPath + UploadFileConstants.CSV_INIFILENAME);
        try
        {
            StringBuffer iniFile = new StringBuffer();
            iniFile.append("[");
            iniFile.append(sheetName);
            iniFile.append("]\r\n");
            iniFile.append("ColNameHeader=");
            // Writes true or false, taken from the header flag at the moment of the call.
            iniFile.append(this.isUseHeader);
            iniFile.append("\r\n");
            iniFile.append("Format=Delimited(");
            iniFile.append(this.delimiter);
            iniFile.append(")");
            iniFile.append("\r\n");
            iniFile.append("MaxScanRows=0");
            iniFile.append("\r\n");
            iniFile.append("CharacterSet=ANSI");

            csvIniFileMap.put(sheetName, iniFile.toString());

            StringBuffer iniFileString = new StringBuffer();

            Iterator<String> iter = csvIniFileMap.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (iniFileString.length() > 0)
                {
                    iniFileString.append("\r\n");
                }

                iniFileString.append(csvIniFileMap.get(key));
            }

            // getBytes uses the platform's default charset. Any failure is only printed, so
            // callers get no sign that the file was not written.
            FileUtils.writeBytesToFile(file, iniFileString.toString().getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * ini 파일 삭제
     */
    public void deleteIniFile()
    {
        // Does nothing when no filter path is set, so it must run before initModel clears the
        // path.
        if (this.filterPath != null && this.filterPath.length() > 0)
        {
            File file = new File(this.filterPath + UploadFileConstants.CSV_INIFILENAME);
            FileUtils.deleteAll(file);
        }
    }

    /**
     * 주어진 문자열 중 알파벳과 공백만 추출
     * @param str
     * @return
     */
    private String getOnlyAlphaBlank(String str)
    {
        // The output array keeps the input length, so the result ends with one zero char for each
        // dropped character; NUMBER(10,2) gives NUMBER followed by six zero chars. Callers trim
        // the result, and trim removes those chars along with trailing blanks, while inner spaces
        // such as those in WITH TIME ZONE are kept.
        char[] rtn = null;

        int len = str.length();
        rtn = new char[len];

        int j = 0;

        for (int i = 0; i < len; i++)
        {
            char chr = str.charAt(i);

            if (chr >= 'a' && chr <= 'z' || chr >= 'A' && chr <= 'Z' || chr == ' ')
            {
                rtn[j++] = chr;
            }
        }

        return String.valueOf(rtn);
    }

    /**
     * 컬럼 데이터 타입명에 해당하는 JDBC 타입 반환
     */
    private int getColumnDataType(String dataTypeName)
    {
        // Looks the name up for the current database kind. A name with no mapping yields
        // Types.OTHER, which makeSheetColumnData answers with an empty format.
        Integer jdbcType = JdbcSqlTypeInfo.getDataType(this.kindOfDB, dataTypeName);
        
        if (jdbcType != null) return jdbcType.intValue();
        
        return Types.OTHER;
    }

    /**
     * 엑셀 date형식에서 sql 데이타타입 추출
     * @param formatString
     * @return
     */
    public int getSqlTypeFromExcelDateFormat(String formatString)
    {
        // Scans the format characters: y or d marks a date, h or s marks a time, and both together
        // give a timestamp. The letter m sets neither flag, so mm:ss gives TIME through its s,
        // while mm alone gives OTHER.
        int type = Types.OTHER;

        boolean isDate = false;
        boolean isTime = false;
        boolean inBracket = false;
        boolean isElapsed = false;

        char[] cArray = formatString.toCharArray();

        for (int i = 0; i < cArray.length; i++)
        {
            char c = cArray[i];
            // Bracketed tags such as colors or conditions are skipped, except elapsed time like [h].
            if (c == '[')
            {
                // Example: [Red]0.00 skips Red and gives OTHER, while [h]:mm counts the h inside
                // the brackets and gives TIME.
                inBracket = true;
                isElapsed = i + 1 < cArray.length && "hHmMsS".indexOf(cArray[i + 1]) >= 0;
                continue;
            }
            if (c == ']')
            {
                inBracket = false;
                continue;
            }
            // Inside brackets, characters reach the checks below only when the bracket starts with
            // h, m or s.
            if (inBracket && !isElapsed) continue;
            if (isDate == false && (c == 'y' || c == 'Y' || c == 'd' || c == 'D'))
            {
                isDate = true;
            }

            if (isTime == false && (c == 'h' || c == 'H' || c == 's' || c == 'S'))
            {
                isTime = true;
            }

            // Once both flags are set, no later character can change the result.
            if (isDate && isTime)
            {
                break;
            }
        }

        // Example: yyyy-mm-dd gives DATE, hh:mm:ss gives TIME, yyyy-mm-dd hh:mm gives TIMESTAMP
        // and General gives OTHER.
        if (isDate)
        {
            if (isTime)
            {
                type = Types.TIMESTAMP;
            }
            else
            {
                type = Types.DATE;
            }
        }
        else if (isTime)
        {
            type = Types.TIME;
        }

        return type;
    }
    
    /**
     * 선택한 파일명 설정
     * @param fileName
     */
    public void setFileName(String fileName)
    {
    	// getSheetListForOdbc compares sheet names against this value.
    	this.fileName = fileName;
    }
    
    /**
     * 선택한 파일명
     * @return
     */
    public String getFileName()
    {
    	return this.fileName;
    }
    
    /**
     * 첫번째 행 헤더 사용 체크
     * @param isUseHeader
     */
    public void setUseHeader(boolean isUseHeader)
    {
    	// Read when sheets are loaded and when ini sections are built, so it must be set before
    	// both.
    	this.isUseHeader = isUseHeader;
    }
    
    /**
     * 첫번째 행 헤더 사용 여부
     * @return
     */
    public boolean isUseHeader()
    {
    	return this.isUseHeader;
    }
    
    /**
     * No other method of this class reads the action; it is only held here for getAction.
     */
    public void setAction(ISqlAction action)
    {
    	this.action = action;
    }
    
    public ISqlAction getAction()
    {
    	return this.action;
    }
}
