/*
 * Parses one predicate row of a DB2 explain result into typed public fields, given parallel lists
 * of column names and values. Fields whose column is absent keep their defaults.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

/**
 *	Predicate 테이블단위 데이터
 *
 */
public class PredicateInfo {
	public int operatorId = 0;
	public int predicateId = 0;
	public String howApplied = null;
	public String whenEvaluated = null;
	public String relopType = null;
	public String subquery = null;
	public double filterFactor = 0;
	public String predicateText = null;
	
	
	/**
	 * Pairs names and values by position, so colValues needs at least as many entries as colNames.
	 * Unknown names are skipped but still advance the index, and a repeated name overwrites the
	 * earlier value. Null lists leave every field at its default.
	 */
	public PredicateInfo(List colNames, List colValues) {
		
		if (colNames == null || colValues == null) return;
		
	    //////////////////////////////////////
	    // Predicate 정보
	    //////////////////////////////////////  
		int idx = 0;
		Iterator iter = colNames.iterator();
		while(iter.hasNext()) {
			String columnName = (String)iter.next();
			Object columnValue = colValues.get(idx++);
			
			if (columnName.equals("OPERATOR_ID")) {
				// IDs must arrive as Integer and FILTER_FACTOR as BigDecimal, otherwise the cast
				// throws ClassCastException. Null values become 0.
				operatorId = columnValue != null ? ((Integer)columnValue).intValue() : 0;
			} else if (columnName.equals("PREDICATE_ID")) {
				predicateId = columnValue != null ? ((Integer)columnValue).intValue() : 0;				
			} else if (columnName.equals("HOW_APPLIED")) {
				howApplied = (columnValue != null) ? (String)columnValue : null;
			} else if (columnName.equals("WHEN_EVALUATED")) {
				whenEvaluated = (columnValue != null) ? (String)columnValue : null;
			} else if (columnName.equals("RELOP_TYPE")) {
				relopType = (columnValue != null) ? (String)columnValue : null;
			} else if (columnName.equals("SUBQUERY")) {
				subquery = (columnValue != null) ? (String)columnValue : null;
			} else if (columnName.equals("FILTER_FACTOR")) {
				filterFactor = (columnValue != null) ? ((BigDecimal)columnValue).doubleValue() : 0;
			} else if (columnName.equals("PREDICATE_TEXT")) {
				if (columnValue != null) {
					// A String is used as is and a Clob is read into text. Other types leave
					// predicateText null.
					if (columnValue instanceof String) {
						predicateText = (String)columnValue;
					} else if (columnValue instanceof Clob) {
						predicateText = StringUtils.getStringFromClob((Clob)columnValue);
					}
				}
			}		
			
		}		
	}
}
