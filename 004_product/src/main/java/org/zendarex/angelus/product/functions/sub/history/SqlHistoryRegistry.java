/*
 * Gives one shared SqlHistoryCache per connection key, creating and loading each cache from disk
 * the first time its key is requested.
 */
package org.zendarex.angelus.product.functions.sub.history;

import java.util.HashMap;

public class SqlHistoryRegistry {
	
	private static SqlHistoryRegistry instance   = null;
	/**
	 * The static map is created only in the private constructor, so getInstance must be called
	 * before getHistory.
	 */
	private static HashMap<String, SqlHistoryCache>   historyByKey = null;

	private SqlHistoryRegistry() {
       historyByKey = new HashMap();
	}
	
	public synchronized static SqlHistoryRegistry getInstance() {
		if (instance == null) {
			instance = new SqlHistoryRegistry();
		}
		return instance;
	}
	
    public SqlHistoryCache getHistory(String connectionKey) {
    	SqlHistoryCache resultObj = historyByKey.get(connectionKey);
    	
    	// On a miss, the new cache reads its history file during construction and is then stored
    	// for later calls.
    	if (resultObj == null) {
    		resultObj = new SqlHistoryCache(connectionKey);
        	historyByKey.put(connectionKey, resultObj);
    	}
        return resultObj;
    }
   
}
