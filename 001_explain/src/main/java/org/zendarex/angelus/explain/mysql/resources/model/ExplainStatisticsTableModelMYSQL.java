/*
 * Presents classic EXPLAIN rows as a grid table. setData turns each row map of an
 * ExplainSqlResultMYSQL into a positional cell list through ExplainRawDataMYSQL and stores it in
 * the inherited rows list. getData turns each list back into a LinkedHashMap keyed by the column
 * array chosen in the constructor.
 */
package org.zendarex.angelus.explain.mysql.resources.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelMYSQL extends SqlResult implements IExported {

	private static final long serialVersionUID = 3834107473705190108L;

	private static final String[] columnsLE56 = new String[]{
		"ID",
		"SELECT_TYPE",
		"TABLE",
		"TYPE",
		"POSSIBLE_KEYS",
		"KEY",
		"KEY_LEN",
		"REF",
		"ROWS",
		"FILTERED",
		"EXTRA"};

	private static final String[] columnsGT56 = new String[]{
		"ID",
		"SELECT_TYPE",
		"TABLE",
		"PARTITIONS",
		"TYPE",
		"POSSIBLE_KEYS",
		"KEY",
		"KEY_LEN",
		"REF",
		"ROWS",
		"FILTERED",
		"EXTRA"};
	private String[] columns = null;

	private boolean isIncPartition = false;
	private boolean isJsonResult = false;

	public ExplainStatisticsTableModelMYSQL(boolean isIncPartition, boolean isJsonResult) {
		this.isIncPartition = isIncPartition;
		this.isJsonResult = isJsonResult;

		// With partitions the 12-name array is used, otherwise the 11-name one, matching the cells
		// ExplainRawDataMYSQL emits for the same flag.
		this.columns = (isIncPartition == true) ? ExplainStatisticsTableModelMYSQL.columnsGT56 : ExplainStatisticsTableModelMYSQL.columnsLE56;
	}

	@Override
	public String[] getColumnsArray() {
		return columns;
	}

	public void setData(ExplainSqlResultMYSQL explainResult) {

		// explainResult must be non-null; a result marked as an exception or as null clears rows.
		SqlResult result = explainResult.getResult();

		if (result != null) {
			if (result.isException()) {
				this.rows = null;
			} else if (result.isNull()) {
				this.rows = null;
			} else {
				// Rows are appended, so a second setData call adds to the first; for JSON results
				// the list is created but left empty.
				if (this.rows == null) {
					this.rows = new ArrayList();
				}
				if (isJsonResult == false) {
Iterator iter = ((List)result.getData()).iterator();

					while (iter.hasNext()) {
Map row = (Map)iter.next();

ExplainRawDataMYSQL rawData = new ExplainRawDataMYSQL(row, this.isIncPartition);
						this.rows.add(rawData.getStatisticsTableList());
					}
				}
			}
		}
	}

	@Override
	public Object getData() {
List rtn = new ArrayList();
		// Returns an empty list rather than null when there are no rows.
		if (this.rows == null) {
			return rtn;
		}
Iterator iter = this.rows.iterator();

		while (iter.hasNext()) {
List row = (List)iter.next();
LinkedHashMap rtnRow = new LinkedHashMap();

			// Cell c is stored under column name c, so each row list needs at least as many cells
			// as there are column names.
			for (int c = 0; c < columns.length; c++) {
				rtnRow.put(columns[c], row.get(c));
			}

			rtn.add(rtnRow);
		}

		return rtn;
	}

}
