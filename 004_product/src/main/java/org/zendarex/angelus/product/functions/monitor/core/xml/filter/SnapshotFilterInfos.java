/*
 * Looks up parsed snapshot filter definitions by connection and sqlid. The filter XML is read from
 * the classpath the first time a connection is seen, then cached. getSnapshotFilterInfo picks the
 * resource from the connection's database kind. load turns read failures into null.
 * getFilterInfoFromXML finds a locale-specific variant and parses it with SnapshotFilterXMLParser,
 * validating against the classpath DTD. The resulting sqlid-to-item map is stored under the
 * connection key in a static map shared by all callers.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;

public class SnapshotFilterInfos {
	/**
	 * Maps each connection key to the HashMap of sqlid to SnapshotFilterItem parsed for it; it is
	 * only read or written inside the synchronized lookup.
	 */
	private static HashMap snapshotFiltersMap	= new HashMap();
	
	
   	public synchronized static SnapshotFilterItem getSnapshotFilterInfo(String connectionKey,String sqlid) {
   		SnapshotFilterItem rtn = null;

    	// A cached connection is answered from its map alone, so an sqlid absent from its file
    	// returns null without the file being read again.
    	if(snapshotFiltersMap.containsKey(connectionKey)) {
    		return (SnapshotFilterItem)((HashMap)snapshotFiltersMap.get(connectionKey)).get(sqlid);
    	}
		HashMap root = null;

		PluginInstance pluginInstance	= PluginInstance.getInstance();
   		IConnectionBaseInfo connInfo	= pluginInstance.getConnectionInfo(connectionKey);
   		// 1: LUW, 3: Oracle
   		if(connInfo.getKindOfDB()==1) {
   			if(!connInfo.isConnectedToZOS()) {
				root = load("org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilterLUW.xml");
   			}
		}
		else if(connInfo.getKindOfDB()==3) {
			root = load("org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilterORA.xml");
   			
		}
    	
    	// For a kind other than 1 or 3, or for kind 1 with isConnectedToZOS true, root stays null;
    	// nothing is cached and the next call goes through the lookup again.
    	if(root!=null) {
    		snapshotFiltersMap.put(connectionKey,root);
        	rtn = (SnapshotFilterItem)root.get(sqlid);
    	}
    	return rtn;
    }

    
    private static HashMap load(String filterFileString) {
    	HashMap root = null;
    	try {
    		root = getFilterInfoFromXML(filterFileString);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
    	return root;
    }
    
    
    private static HashMap getFilterInfoFromXML(String xmlFileName) throws Exception {
        HashMap root = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Reader reader = null;
        try {
        	String LC_LANG    = Locale.getDefault().getLanguage();
        	String LC_COUNTRY = Locale.getDefault().getCountry();
        	String splitFileName[] = Utils.getSplitFileName(xmlFileName);
            // Tries the most specific name first, using the two parts returned by
            // Utils.getSplitFileName. Under locale ja_JP the order is parts[0]+"_ja_JP"+parts[1],
            // then parts[0]+"_ja"+parts[1], then the unsplit name.
            InputStream is = loader.getResourceAsStream(splitFileName[0]+"_"+LC_LANG+"_"+LC_COUNTRY+splitFileName[1]);
            if(is==null) {
                is = loader.getResourceAsStream(splitFileName[0]+"_"+LC_LANG+splitFileName[1]);
            }
            if(is==null) {
                is = loader.getResourceAsStream(xmlFileName);
            }
            
            reader = new InputStreamReader(is,"UTF-8");
            SnapshotFilterXMLParser parser = new SnapshotFilterXMLParser();
            parser.setValidation(true);
            parser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilter.dtd"));
            
            root = (HashMap)parser.parse(reader);
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	try {reader.close();}catch(IOException e) {}
        }
        return root;
    }
}
