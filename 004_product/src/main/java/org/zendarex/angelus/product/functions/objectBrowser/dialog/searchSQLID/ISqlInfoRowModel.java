/*
 * Declares a model that takes result column and row lists through setResult and exposes the rows,
 * parsing schema, child number and full SQL text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.util.List;

public interface ISqlInfoRowModel {


	public void setResult(List columns, List rows);

    
	public List getRows();
	
	public String getParsingSchema();
	
	public BigDecimal getChildNumber();
	
	public String getSqlFullText();
	
}
