/*
 * Table model that shows explain output as rows of a single "QUERY PLAN" column. setData takes an
 * ExplainSqlResultMSSQL, turns each of its row maps into a one-cell list through
 * ExplainRawDataMSSQL and appends that list to the inherited rows. getData converts those lists
 * back into ordered maps keyed by the column names.
 */
package org.zendarex.angelus.explain.mssql.resources.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelMSSQL extends SqlResult implements IExported {

	private static final long serialVersionUID = 8124966814104142817L;
	
	//칼럼의 header정보 순서. 아래의 컬럼이 view에 보여지는 순서
	private static final String[] columnsEXPLAIN = new String[]
	{ 
		"QUERY PLAN"
	};
	
	/**
	 * Column order here fixes both the header order and the cell index read by getData.
	 */
	private String[] columns 	= ExplainStatisticsTableModelMSSQL.columnsEXPLAIN;
	private boolean isUseAnalyze	= false;
	
	public ExplainStatisticsTableModelMSSQL(boolean isUseAnalyze) {
		this.isUseAnalyze = isUseAnalyze;
	}

	@Override
	public String[] getColumnsArray() {
		return columns;
	}
		
	public void setData(ExplainSqlResultMSSQL explainResult) {
		SqlResult result = explainResult.getResult();
		
		if (result != null) {
			// An exception result or a null-data result clears rows, while a null SqlResult leaves
			// rows unchanged.
			if (result.isException()) {
				rows = null;
			} else {
				if (!result.isNull()) {
					// Rows are appended, so calling setData again without clearing adds to the
					// earlier rows.
					if (rows == null) rows = new ArrayList();
					
					ExplainRawDataMSSQL rawData = null;
					for (Iterator iter = ((List)result.getData()).iterator(); iter.hasNext();) {
						Map row = (Map) iter.next();
						
						rawData = new ExplainRawDataMSSQL(row, isUseAnalyze);
						
						rows.add(rawData.getStatisticsTableList());
					}					
				} else rows = null;
			}
		}
	}
		
	@Override
	public Object getData() {
		List rtn = new ArrayList();
		// Always returns a list, empty when rows is null.
		if (rows == null) return rtn;
		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			List row = (List) iter.next();
			LinkedHashMap rtnRow = new LinkedHashMap();
			for (int c = 0; c < columns.length; c++) {
				// Needs each row to have at least as many cells as there are columns;
				// ExplainRawDataMSSQL supplies exactly one.
				rtnRow.put(columns[c], row.get(c));
			}					
			rtn.add(rtnRow);
		}
		return rtn;
	}
	
}
