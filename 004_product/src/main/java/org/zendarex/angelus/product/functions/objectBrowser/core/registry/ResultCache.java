/*
 * Lazily creates one shared instance that holds a map from sql id to result. Results are handed
 * out only through the static fetchResult.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.registry;

import java.util.HashMap;

import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserOtherResultLUW;

public class ResultCache {

	private HashMap results = null;

	private static ResultCache instance = null;

	private ResultCache() {
		initResults();
	}

	private static synchronized ResultCache getInstance() {

		if(instance == null)
			instance = new ResultCache();

		return instance;
	}

	public static ObjectBrowserBaseSqlResult fetchResult(String sqlid) {
		return getInstance().findResultCopy(sqlid);
	}

	private void initResults() {
		results = new HashMap();
	}

	/**
	 * A cached entry comes back as a clone, not as the cached object itself. An unknown id yields
	 * a new ObjectBrowserOtherResultLUW that carries that id. A failed clone prints the stack
	 * trace and returns null.
	 */
	private ObjectBrowserBaseSqlResult findResultCopy(String sqlid) {

		ObjectBrowserBaseSqlResult cached = (ObjectBrowserBaseSqlResult)results.get(sqlid);

		ObjectBrowserBaseSqlResult res = null;

		if(cached != null) {
			try {
				res = (ObjectBrowserBaseSqlResult) cached.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		else {
			res = new ObjectBrowserOtherResultLUW(sqlid);
		}

		return res;

	}


}
