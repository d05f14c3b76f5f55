/*
 * Adapts a stored EXPLAIN result into a table model. The constructor flags pick the header: 11
 * columns, or 13 with the two measured r_ columns. setData adds one cell list per plan row through
 * ExplainRawDataMARIADB, and getData turns each list back into a map keyed by those headers.
 * Mapping is by position, so cell order and header order must agree.
 */
package org.zendarex.angelus.explain.mariadb.resources.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelMARIADB extends SqlResult implements IExported{
	
	private static final long serialVersionUID = 8124966814104142817L;
	private static final String[] columnsEXPLAIN = new String[]{
				"ID"
				,"SELECT_TYPE"
				,"TABLE"
				,"TYPE"
				,"POSSIBLE_KEYS"
				,"KEY"
			  	,"KEY_LEN"
				,"REF"
				,"ROWS"
				,"FILTERED"
				,"EXTRA"
			};

	private static final String[] columnsANALYZE = new String[]{
				"ID"
				,"SELECT_TYPE"
				,"TABLE"
				,"TYPE"
				,"POSSIBLE_KEYS"
				,"KEY"
			  	,"KEY_LEN"
				,"REF"
				,"ROWS"
				,"R_ROWS"
				,"FILTERED"
				,"R_FILTERED"
				,"EXTRA"
			};
	private String[] columns = null;
	private boolean isUseAnalyze = false;
	private boolean isJsonResult = false;
	
	public ExplainStatisticsTableModelMARIADB(boolean isUseAnalyze,boolean isJsonResult){
		this.isUseAnalyze = isUseAnalyze;
		this.isJsonResult = isJsonResult;
		if(isUseAnalyze)
			columns = columnsANALYZE;
		else
			columns = columnsEXPLAIN;		
	}

	public String[] getColumnsArray() {
		return columns;
	}
	
	/**
	 * An exception or null result sets the inherited rows to null. Otherwise rows are appended to
	 * any existing ones rather than replaced. JSON-format results add nothing, leaving an empty
	 * list if rows were null before.
	 */
	public void setData(ExplainSqlResultMARIADB explainResult){
		
		SqlResult result = explainResult.getResult();
		
		if(result != null){
			if(result.isException())
				rows = null;
			else if(result.isNull())
				rows = null;
			else{
				if(rows == null)
					rows = new ArrayList();

				if(!isJsonResult){
					Iterator iter = ((List)result.getData()).iterator();		
					while(iter.hasNext()){
						Map row = (Map)iter.next();
						ExplainRawDataMARIADB rawData = new ExplainRawDataMARIADB(row,isUseAnalyze);
						rows.add(rawData.getStatisticsTableList());
					}				
				}
			}
		}
	}
	
	/**
	 * Cells are paired with headers by index; in analyze mode, for example, cell 9 goes under
	 * "R_ROWS". The map values are the DSGridCellModel objects themselves, and LinkedHashMap keeps
	 * header order.
	 */
	public Object getData(){
		List rtn = new ArrayList();
		
		Iterator iter = rows.iterator();
		while(iter.hasNext()){
			List row = (List)iter.next();
			LinkedHashMap rtnRow = new LinkedHashMap();
			for(int c=0;c<columns.length;c++){
				rtnRow.put(columns[c], row.get(c));
			}
			rtn.add(rtnRow);
		}
		
		return rtn;
	}
}
