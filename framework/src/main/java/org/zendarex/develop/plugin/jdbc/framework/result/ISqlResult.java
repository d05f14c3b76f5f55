/*
 * Rows are untyped Lists whose positions match getColumns.
 */
package org.zendarex.develop.plugin.jdbc.framework.result;

import java.util.List;

/**
 * Tabular result: column names and rows, each row a List of values in column order.
 */
public interface ISqlResult extends IResult {

	public List getColumns();

	public String[] getColumnsArray();

	public List getRows();
}
