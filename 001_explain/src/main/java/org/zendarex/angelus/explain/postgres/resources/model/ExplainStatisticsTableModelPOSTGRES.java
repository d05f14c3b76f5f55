/*
 * Table model that presents an EXPLAIN result as grid rows under a single "QUERY PLAN" column.
 * setData walks the explain result's row maps, turns each into a one-cell list through
 * ExplainRawDataPOSTGRES and appends it to the inherited rows field. getData rebuilds each list
 * into a LinkedHashMap keyed by column name.
 */
package org.zendarex.angelus.explain.postgres.resources.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelPOSTGRES extends SqlResult implements IExported{

	private static final long serialVersionUID = 8124966814104142817L;

	/** 테이블의 COLUMN정보
	 * 1. QUERY PLAN	TEXT	
	 */
	private static final String[] columnsEXPLAIN = {
		"QUERY PLAN",
	};
	
	private String[] columns = columnsEXPLAIN;
	
	private boolean isUseAnalyze = false;
	
	/**
	 * 생성자
	 * @param isUseAnalyze
	 */
	public ExplainStatisticsTableModelPOSTGRES(boolean isUseAnalyze){
		this.isUseAnalyze = isUseAnalyze;
	}
	
	/**
	 * 테이블의 COLUMN정보를 반환한다.
	 * @return
	 */
	public String[] getColumnsArray(){
		return columns;
	}	
	
	/**
	 * EXPLAIN정보를 바탕으로 시각화를 위한 데이터 모델로 설정한다.<br>
	 * @param explainResult
	 */
	public void setData(ExplainSqlResultPOSTGRES explainResult){		
		SqlResult result = explainResult.getResult();
		if(result != null){
				// An exception result or a null-data result clears rows, while a missing result
				// leaves rows as they were.
				if(result.isException())
					this.rows = null;
				else if(!result.isNull()){		
					// Rows are appended rather than replaced, so two calls with non-empty results
					// accumulate both sets.
					if(rows == null)
						rows = new ArrayList<>();
					for (Iterator iter = ((List)result.getData()).iterator(); iter.hasNext();) {
						Map row = (Map) iter.next();
												
						ExplainRawDataPOSTGRES rawData = new ExplainRawDataPOSTGRES(row, isUseAnalyze);
						rows.add(rawData.getStatisticsTableList());
					}	
				}else{
					this.rows = null;
				}
		}
	}
	
	/** 
	 * rows의 각 List를 컬럼명을 키로 하는 LinkedHashMap으로 바꿔서 반환한다.
	 */
	@SuppressWarnings("unchecked")
	public Object getData(){
		List rtn = new ArrayList();
		// Returns an empty list, never null, when there are no rows.
		if(rows == null)
			return rtn;
		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			List row = (List) iter.next();
			LinkedHashMap rtnRow = new LinkedHashMap();
			// Values are matched to columns by position, so each row list needs at least
			// columns.length entries.
			for(int c = 0; c < columns.length; c++)
				rtnRow.put(columns[c], row.get(c));
			rtn.add(rtnRow);
		}		
		return rtn;
	}		
}
