package org.zendarex.angelus.product.functions.objectBrowser.core.result;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

/**
 * Interface of SqlResult
 */
public interface IObjectBrowserBaseSqlResult extends ISqlResult, IResult  {
	/**
	 * Get Sql ID
	 * @return sqlid
	 */
	public String getSqlId();

	/**
	 * has next
	 */ 
	public boolean hasNext();

	/**
	 * get next row
	 */
	public LinkedHashMap getNextRow();

	/**
	 * index of the column (name compared ignoring case), -1 when absent
	 */
	public int getColumnIndex(String columnName);

	/**
	 * set next row
	 */
	public void setNextRow(LinkedHashMap nextRow);

	/**
	 * set data
	 */
	public void setData(HashMap paramMap, List data);

	/**
	 * set data
	 */
	public void setData(HashMap paramMap, List data, boolean append);
	
	/**
	 * Public here so callers can copy a result through the interface, as the result factory does
	 * with its prototypes.
	 */
	public Object clone() throws CloneNotSupportedException;
}
