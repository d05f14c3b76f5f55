/*
 * Lazily created singleton that returns an ObjectBrowserBaseSqlResult for an SQL id. Registered
 * prototypes are looked up by id and cloned, so each caller gets its own copy. The registry starts
 * empty here, so every lookup falls back to a new ObjectBrowserOtherResultLUW built with the id.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.factory;

import java.util.HashMap;

import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserOtherResultLUW;

/**
 * Factory Class of SqlResult
 */
public class ObjectBrowserResultFactory {
	private HashMap objectResultMap = null;
	private static ObjectBrowserResultFactory self = null;
	
	private ObjectBrowserResultFactory() {
		registryObjectResultInstances();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	static private synchronized ObjectBrowserResultFactory getInstance() {
		if(self == null) {
			self = new ObjectBrowserResultFactory();
		}
		return self;
	}
	
	public static ObjectBrowserBaseSqlResult getResult(String sqlId) {
		ObjectBrowserResultFactory factory = getInstance();
		return factory.findResult(sqlId);
	}

	/**
	 * Create the result instance registry
	 */
	private void registryObjectResultInstances() {
		this.objectResultMap = new HashMap();
	}

	private ObjectBrowserBaseSqlResult findResult(String sqlId) {
		// The id is used as a HashMap key, so a null id is looked up like any other key and also
		// falls to the default.
		ObjectBrowserBaseSqlResult obj = (ObjectBrowserBaseSqlResult)this.objectResultMap.get(sqlId);
		ObjectBrowserBaseSqlResult result = null;
		if(obj != null) {
            try {
    			// Cloning keeps callers from sharing one registered instance; if cloning fails,
    			// the trace is printed and null is returned.
    			result = (ObjectBrowserBaseSqlResult)obj.clone();
            }
            catch(CloneNotSupportedException e) {
				e.printStackTrace();
            }
		}
		else {
			// set default instance.
			result = new ObjectBrowserOtherResultLUW(sqlId);
		}
		return result;
	}
}
