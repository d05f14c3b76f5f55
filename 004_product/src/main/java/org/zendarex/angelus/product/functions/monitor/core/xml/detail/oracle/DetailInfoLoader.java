/*
 * Loads and caches the detail definitions for each connection. getDetailInfo returns the
 * DetailItem for a result id from a map parsed out of a localized XML resource and caches the
 * whole map under the connection key. Only connections whose getKindOfDB() is 3 load a map. For
 * any other kind the result is null and nothing is cached, so the lookup repeats on every call.
 * The XML is found on the classpath and parsed with validation against the DTD.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;

public class DetailInfoLoader 
{
    /**
     * 接続キーごとの詳細定義キャッシュ 
     */
	private static HashMap cache = new HashMap();
	
	public static synchronized DetailItem getDetailInfo(String connectionKey, String resultId)
	{
		DetailItem item = null;
		
		// Once a key is cached, an unknown result id returns null without reading the file again.
		if (cache.containsKey(connectionKey)) {
			item = (DetailItem) ((HashMap) cache.get(connectionKey)).get(resultId);
		} else {
			HashMap tabInfo = null;

			IConnectionBaseInfo con = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (con.getKindOfDB() == 1) {
				// 詳細定義の読み込みなし
				con.isConnectedToZOS();
			} else if (con.getKindOfDB() == 3) {
				tabInfo = loadDetailMap(DETAIL_XML_FILE);
			}
			
			// A failed load returns null, so nothing is cached and the next call for this key
			// tries the load again.
			if (tabInfo != null) {
				cache.put(connectionKey, tabInfo);
				
				item = (DetailItem) tabInfo.get(resultId);
			}
		}

		return item;
	}
	
    private static HashMap loadDetailMap(String xmlFile)
    {
        HashMap tabInfo = null;

        try {
            tabInfo = parseDetailMap(xmlFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return tabInfo;
    }
	
    private static HashMap parseDetailMap(String xmlFile) throws Exception 
    {
    	HashMap tabs = null;

    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	Reader readerXML = null;
    	
    	try {
    		String language = Locale.getDefault().getLanguage();
    		String country = Locale.getDefault().getCountry();

    		// Tries the most specific resource first. Under locale ja_JP it tries fNameElements[0]
    		// + "_ja_JP" + fNameElements[1], then fNameElements[0] + "_ja" + fNameElements[1],
    		// then xmlFile itself.
    		String[] fNameElements = Utils.getSplitFileName(xmlFile);

    		InputStream streamXML = loader.getResourceAsStream(fNameElements[0]
    				+ "_" + language
    				+ "_" + country
    				+ fNameElements[1]);
    		if (streamXML == null) {
    			streamXML = loader.getResourceAsStream(fNameElements[0]
    					+ "_" + language
    					+ fNameElements[1]);
    		}
    		if (streamXML == null) {
    			streamXML = loader.getResourceAsStream(xmlFile);
    		}

    		readerXML = new InputStreamReader(streamXML, DEFAULT_CHARNAME);

    		// パーサー実行
    		DetailXMLParser p = new DetailXMLParser();
    		// Validation is on and the DTD is resolved from the classpath path in DTD_FILE, so the
    		// document is checked against it while parsing.
    		p.setValidation(true);
    		p.setEntityResolver(new DefaultClasspathEntityResolver(DTD_FILE));
    		// getDetailInfo later reads this map by result id and casts each value to DetailItem.
    		tabs = (HashMap) p.parse(readerXML);
    		
    	} catch (Exception e) {
    	    e.printStackTrace();
    	} finally {
    		try {
    			readerXML.close();
    			readerXML = null;
    		} catch (IOException ioe) {
    		}
    	}

    	return tabs;
    }
	
    /**
     * Charset used to decode the XML resource stream.
     */
    public static final String DEFAULT_CHARNAME = "UTF-8";
    
    public static final String DETAIL_XML_FILE = "org/zendarex/angelus/product/functions/monitor/data/detail/oracle/snapshotDetailORA.xml";
    
    public static final String DTD_FILE = "org/zendarex/angelus/product/functions/monitor/data/detail/oracle/snapshotDetailORA.dtd";
}
