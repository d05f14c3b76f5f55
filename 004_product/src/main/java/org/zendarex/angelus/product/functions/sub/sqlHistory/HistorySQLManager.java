/*
 * Lazily creates one shared manager that caches a HistorySQL per connection key. Every caller
 * asking for the same connection then appends to and flushes the same in-memory history.
 */
package org.zendarex.angelus.product.functions.sub.sqlHistory;

import java.util.HashMap;

public class HistorySQLManager
{
	private static HistorySQLManager self = null;
	private static HashMap<String, HistorySQL> historySQLMap = null;
	
	
	private HistorySQLManager()
	{
		// The static map is created here, so it exists only after the first getInstance call.
		historySQLMap = new HashMap<String, HistorySQL>();
	}
	
	synchronized public static HistorySQLManager getInstance()
	{
		if(self == null)
		{
			self = new HistorySQLManager();
		}
		
		return self;
	}

	/**
	 * The first request for a key builds a HistorySQL, which loads that connection's file; later
	 * requests return the cached instance. No entry is ever removed.
	 */
	public HistorySQL getHistorySQL(String connectionKey)
	{
		HistorySQL rtn = historySQLMap.get(connectionKey);
		if(rtn == null)
		{
			rtn = new HistorySQL(connectionKey);
			historySQLMap.put(connectionKey, rtn);
		}
		
		return rtn;
	}
}
