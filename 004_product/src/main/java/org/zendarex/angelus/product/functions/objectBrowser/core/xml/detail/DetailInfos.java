/*
 * Loads the detail grid definitions for a connection from an XML resource and caches them per
 * connection key. getCatalogDetailInfo() returns the cached item for an id. On the first call for
 * a key, it chooses a resource from the connection's kind-of-database code. It then parses that
 * resource with DTD validation, stores the resulting root map and returns the item.
 * Locale-specific variants of a resource are tried before the plain name. The static methods share
 * the single cache, and the synchronized entry point keeps loads for one key from running twice.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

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

public class DetailInfos {
	/**
	 * Connection key to the parsed root map, whose keys are item ids; nothing in this class
	 * removes entries.
	 */
	private static HashMap detailsMap = new HashMap();
	
	public static synchronized DetailItem getCatalogDetailInfo(String connectionKey, String id) {
        DetailItem rtn = null;

        if(detailsMap.containsKey(connectionKey)) {
			// Once a key is cached, an unknown id returns null without reloading.
			return (DetailItem)((HashMap)detailsMap.get(connectionKey)).get(id);
        }

        HashMap root = null;
        PluginInstance pluginInstance = PluginInstance.getInstance();
        IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
        // connInfo must be non-null; a kind code not listed below leaves root null, so nothing is
        // cached and the next call tries again.
        if(connInfo.getKindOfDB() == 1) {
			if(connInfo.isConnectedToZOS()) {
				// Kind 1 is split further by the z/OS flag into two different resources.
				root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailZOS.xml");
			}
			else {
				root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailLUW.xml");
			}
        }
        else if(connInfo.getKindOfDB() == 3) {
			root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailORA.xml");
        }
        else if(connInfo.getKindOfDB() == 4) {
			root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMYSQL.xml");
        }
        else if(connInfo.getKindOfDB() == 5) {
			root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMARIADB.xml");
        }
        else if(connInfo.getKindOfDB() == 6) {
			root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailPOSTGRES.xml");
        }
        else if(connInfo.getKindOfDB() == 7) {
			root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMSSQL.xml");
        }
        else if(connInfo.getKindOfDB() == 8) {
			root = load("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailTIBERO.xml");
        }
        
        if(root != null) {
        	// Only a successful parse is cached; a failed load returns null and is retried on the
        	// next call.
        	detailsMap.put(connectionKey, root);
			rtn = (DetailItem)root.get(id);
		}

		return rtn;
	}

	/**
     * get info from xml
     * @return HashMap root item
     */
    private static HashMap load(String detailFileString) {
    	HashMap root = null;
		try {
			root = getDetailInfoFromXML(detailFileString);
		}
		catch (Exception e) {
			// Failures are printed and turned into a null result, which the caller treats as not
			// found.
			e.printStackTrace();
		}
		
		return root;
    }

    /**
     * get Object infos from xml
     * @return HashMap root parameter list
     */
    private static HashMap getDetailInfoFromXML(String xmlFileName) throws Exception {
        HashMap root = null;
	    ClassLoader loader = Thread.currentThread().getContextClassLoader();
	    Reader reader = null;

	    try {
        	String LC_LANG = Locale.getDefault().getLanguage();
        	String LC_COUNTRY = Locale.getDefault().getCountry();

	    	String[] splitFileName = Utils.getSplitFileName(xmlFileName);
	    	// Tries name parts joined with language and country, then language only, then the
	    	// plain name; with parts "a/detail" and ".xml" and locale ko_KR, the order is
	    	// a/detail_ko_KR.xml, a/detail_ko.xml, then the given name.
	    	InputStream is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + "_" + LC_COUNTRY + splitFileName[1]);
	    	if(is == null) {
	    		is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + splitFileName[1]);
	    	}
	    	if(is == null) {
	    		is = loader.getResourceAsStream(xmlFileName);
	    	}
	    	// If no candidate exists, is stays null and building the reader throws; reader stays
	    	// null, so the close in finally throws too, and load() catches that exception and
	    	// returns null.
	    	reader = new InputStreamReader(is, "UTF-8");

	        DetailXMLParser parser = new DetailXMLParser();
	        parser.setValidation(true);
	        // Validation is on, so the resource's DTD is resolved from this classpath location.
	        parser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detail.dtd"));

	        // The parser's result is cast to the root map that getCatalogDetailInfo() caches and
	        // indexes by id.
	        root = (HashMap)parser.parse(reader);
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    }
	    finally {
	    	try {
	    		reader.close();
	    	}
	    	catch (IOException e) {
	    		// Do nothing
	    	}
	    }
        return root;
    }
}
