/*
 * Copies one predicate result row into public fields by pairing each column name with the value at
 * the same position in row. Unknown column names are skipped, and null values or a null columns or
 * row list leave the defaults of 0, 0.0 or null.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class PredicateRawData {
	public int operatorId = 0;
	public int predicateId = 0;
	public String howApplied = null;
	public String whenEvaluated = null;
	public String relopType = null;
	public String subQuery = null;
	public double filterFactor = 0.0;
	public String predicateText = null;

	public PredicateRawData(List columns, List row) {
		if(columns != null && row != null) {
			int index = 0;
			Iterator iter = columns.iterator();
			
			while(iter.hasNext()) {
				String column = (String)iter.next();
				// row must hold at least as many values as columns has names, since values are
				// read by position.
				Object data = row.get(index++);
				
				if(column.equals("OPERATOR_ID")) {
					// The id columns are expected as Integer and FILTER_FACTOR as BigDecimal; any
					// other type throws ClassCastException.
					operatorId = (data != null) ? ((Integer)data).intValue() : 0;
				} else if(column.equals("PREDICATE_ID")) {
					predicateId = (data != null) ? ((Integer)data).intValue() : 0;
				} else if(column.equals("HOW_APPLIED")) {
					howApplied = (data != null) ? (String)data : null;
				} else if(column.equals("WHEN_EVALUATED")) {
					whenEvaluated = (data != null) ? (String)data : null;
				} else if(column.equals("RELOP_TYPE")) {
					relopType = (data != null) ? (String)data : null;
				} else if(column.equals("SUBQUERY")) {
					subQuery = (data != null) ? (String)data : null;
				} else if(column.equals("FILTER_FACTOR")) {
					filterFactor = (data != null) ? ((BigDecimal)data).doubleValue() : 0.0;
				} else if(column.equals("PREDICATE_TEXT")) {
					if(data != null) {
						// The text arrives either as a String or as a Clob read through
						// StringUtils; any other type leaves predicateText null.
						if(data instanceof String) {
							predicateText = (String)data;
						} else if(data instanceof Clob) {
							predicateText = StringUtils.getStringFromClob((Clob)data);
						}
					}
				}
			}
		}
	}
}
