/*
 * Loads and caches, per connection key, the filter definitions for the database behind that
 * connection. getFilterInfo picks a classpath XML file from the connection's kind-of-DB code, plus
 * the z/OS flag for code 1. FilterXMLParser parses that file into a map from sqlid to FilterItem,
 * and the map is kept in a static cache so each connection key is parsed at most once after a
 * successful load. All cache access goes through the synchronized getFilterInfo.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;

public class FilterInfos {
	
	/**
	 * Maps connection key to that connection's sqlid-to-FilterItem map; the class only ever adds
	 * entries.
	 */
	private static HashMap catalogFiltersMap = new HashMap();
	
	public synchronized static FilterItem getFilterInfo(String connectionKey, String sqlid) {
		FilterItem rtn = null;
		if(catalogFiltersMap.containsKey(connectionKey)) {
			// On a cache hit an unknown sqlid simply yields null; the file is not reloaded.
			return (FilterItem)((HashMap)(catalogFiltersMap.get(connectionKey))).get(sqlid);
		}
		else {
			HashMap root = null;
			PluginInstance pluginInstance = PluginInstance.getInstance();
			IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			// Kind codes without a branch here, such as 2, leave root null, so nothing is cached
			// and the result is null.
			if(connInfo.getKindOfDB() == 1) {
				if(connInfo.isConnectedToZOS()) {
					root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterZOS.xml");
				}
				else {
					root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterLUW.xml");
				}
			}
			else if(connInfo.getKindOfDB() == 3) {
				root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterORA.xml");
			}
			else if(connInfo.getKindOfDB() == 4) {
				root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMYSQL.xml");
			}
			else if(connInfo.getKindOfDB() == 5) {
				root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMARIADB.xml");
			}
			else if(connInfo.getKindOfDB() == 6) {
				root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterPOSTGRES.xml");
			}
			else if(connInfo.getKindOfDB() == 7) {
				root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMSSQL.xml");
			}
			else if(connInfo.getKindOfDB() == 8) {
				root = FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterTIBERO.xml");
			}
			// Only a successfully parsed map is cached, so a failed load is retried on the next
			// call for the same key.
			if(root != null) {
				catalogFiltersMap.put(connectionKey, root);
				rtn = (FilterItem)root.get(sqlid);
			}
		}
		return rtn;
	}
	
	/**
	 * Standalone entry point that parses the LUW file and discards the result, which is only
	 * useful for watching printed exceptions.
	 */
	public static void main(String[] args) {
		FilterInfos.load("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterLUW.xml");
	}

	/**
	 * Turns any exception into a printed stack trace and a null result, which getFilterInfo treats
	 * as "do not cache".
	 */
	private static HashMap load(String filterFileString) {
		HashMap root = null;
		try {
			root = FilterInfos.getFilterInfoFromXML(filterFileString);
		}
		catch (Exception e) {
			e.printStackTrace();
			root = null;
		}
		return root;
	}
	
	private static HashMap getFilterInfoFromXML(String xmlFileName) throws Exception {
		HashMap root = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        java.io.Reader reader = null;
        try{
			
	        // Resource names are tried from most to least specific. If splitFileName were
	        // {"x/filterLUW", ".xml"} with locale en_US, the order would be x/filterLUW_en_US.xml,
	        // x/filterLUW_en.xml, then the name as given.
	        String LC_LANG = Locale.getDefault().getLanguage();
	        String LC_COUNTRY = Locale.getDefault().getCountry();
			String[] splitFileName = Utils.getSplitFileName(xmlFileName);
        	InputStream is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + "_" + LC_COUNTRY + splitFileName[1]);
        	if(is == null) {
        		is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + splitFileName[1]);
        	}
        	if(is == null) {
        		is = loader.getResourceAsStream(xmlFileName);
        	}
        	reader = new java.io.InputStreamReader(is, "UTF-8");
			FilterXMLParser parser = new FilterXMLParser();
			// Validation runs against the DTD that the resolver loads from the classpath, so the
			// resource does not need to be reachable over the network.
			parser.setValidation(true);
			parser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filter.dtd"));
			// The parser's result is the HashMap built for the filterInfos root element.
			root = (HashMap)parser.parse(reader);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	try {
        		reader.close();
        	}
        	catch (IOException e2) {
        	}
        }
		return root;
	}
}
