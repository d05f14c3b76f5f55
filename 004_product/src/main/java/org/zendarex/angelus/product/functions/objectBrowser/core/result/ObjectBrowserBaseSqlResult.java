/*
 * Base SQL result that adds one-row look-ahead paging. When the caller's parameter map holds
 * "__ROWCNT__" and the fetched list has exactly that many rows, the last row is kept as nextRow
 * and removed from rows. hasNext() then reports that more data exists. Both setData overloads
 * apply the same rule after the superclass stores the data.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.result;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * SqlResult
 */
public abstract class ObjectBrowserBaseSqlResult extends SqlResult implements IObjectBrowserBaseSqlResult {
	/**
	 * The row held back from the last fetch; null means no further page is known.
	 */
	protected LinkedHashMap nextRow = null;

	/**
	 * Constructor
	 */
	public ObjectBrowserBaseSqlResult() {
	}

	/**
	 * has next
	 */ 
	public boolean hasNext() {
		if(this.nextRow != null) {
			return true;
		}
		return false;
	}

	/**
	 * get next row
	 */
	public LinkedHashMap getNextRow() {
		return this.nextRow;
	}

	/**
	 * set next row
	 */
	public void setNextRow(LinkedHashMap nextRow) {
		this.nextRow = nextRow;
	}

	public void setData(HashMap paramMap, List data) {
		super.setData(data);
		// paramMap must be non-null whenever data is non-null; without the key, nextRow keeps its
		// previous value.
		if(data != null && paramMap.containsKey("__ROWCNT__")) {
			int rowCnt = ((Integer)paramMap.get("__ROWCNT__")).intValue(); 
			// With __ROWCNT__ 101 and 101 rows fetched, 100 rows stay and row 101 becomes nextRow;
			// with 60 rows fetched, nextRow is cleared.
			if(data.size() == rowCnt) {
				this.nextRow = (LinkedHashMap)data.get(data.size()-1); 
				// Removes the last entry of the inherited rows list, so the held-back row is not
				// also shown.
				rows.remove(rows.size()-1);
			}
			else {
				this.nextRow = null;
			}
		}
	}

	public void setData(HashMap paramMap, List data, boolean append) {
		super.setData(data, append);
		if(data != null && paramMap.containsKey("__ROWCNT__")) {
			int rowCnt = ((Integer)paramMap.get("__ROWCNT__")).intValue(); 
			// Same look-ahead rule as the two-argument setData, applied after the superclass
			// stores data with the given append flag.
			if(data.size() == rowCnt) {
				this.nextRow = (LinkedHashMap)data.get(data.size()-1); 
				rows.remove(rows.size()-1);
			}
			else {
				this.nextRow = null;
			}
		}
	}
}
