/*
 * Loads and caches, per connection key, the navigation popup menu tree for the database behind
 * that connection. getPopupInfo picks a classpath XML file from the kind-of-DB code, with the z/OS
 * flag deciding for code 1. PopupXMLParser parses it into a root PopupItem, and that root is
 * cached under the connection key. Every request, cached or fresh, is answered by getPopupItemOfID
 * on that root. File lookup tries locale-specific names first, and parse failures are printed and
 * turned into null, which is never cached.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;

public class NavigationPopupMenus {
	
	/**
	 * Maps connection key to the root PopupItem of that connection's menu tree.
	 */
	private static HashMap naviMenuMap = new HashMap();
	
	public synchronized static PopupItem getPopupInfo(String connectionKey, String id) {
		PopupItem rtn = null;
		if(naviMenuMap.containsKey(connectionKey)) {
			// A cache hit searches the stored tree for the id without reloading the file.
			return ((PopupItem)naviMenuMap.get(connectionKey)).getPopupItemOfID(id);
		}
		else {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			// Unhandled kind codes, such as 2, leave rtn null, so the method returns null and
			// caches nothing.
			if(connInfo.getKindOfDB() == 1) {
				if(connInfo.isConnectedToZOS()) {
					rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuZOS.xml");
				}
				else {
					rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuLUW.xml");
				}
			}
			else if(connInfo.getKindOfDB() == 3) {
				rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuORA.xml");
			}
			else if(connInfo.getKindOfDB() == 4) {
				rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMYSQL.xml");
			}
			else if(connInfo.getKindOfDB() == 5) {
				rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMARIADB.xml");
			}
			else if(connInfo.getKindOfDB() == 6) {
				rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuPOSTGRES.xml");
			}
			else if(connInfo.getKindOfDB() == 7) {
				rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMSSQL.xml");
			}
			else if(connInfo.getKindOfDB() == 8) {
				rtn = NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuTIBERO.xml");
			}
			// Caching only non-null roots means a failed or unmatched load is attempted again on
			// the next call.
			if(rtn != null) naviMenuMap.put(connectionKey, rtn);
		}
		// The cached value is the whole tree, and the caller gets only the node matching id, or
		// null.
		return rtn != null ? rtn.getPopupItemOfID(id) : null;
	}

	
	/**
	 * Standalone entry point that parses the z/OS menu file and discards the result.
	 */
	public static void main(String[] args) {
		NavigationPopupMenus.load("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuZOS.xml");
	}

	private static PopupItem getNaviPopupMenuInfoFromXML(String xmlFileName) throws Exception {
		PopupItem root = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        java.io.Reader reader = null;
        try{
			
	        String LC_LANG = Locale.getDefault().getLanguage();
	        String LC_COUNTRY = Locale.getDefault().getCountry();
			String[] splitFileName = Utils.getSplitFileName(xmlFileName);
        	// Same lookup order as in FilterInfos: language plus country, then language only, then
        	// the plain resource name.
        	InputStream is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + "_" + LC_COUNTRY + splitFileName[1]);
        	if(is == null) {
        		is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + splitFileName[1]);
        	}
        	if(is == null) {
        		is = loader.getResourceAsStream(xmlFileName);
        	}
        	reader = new java.io.InputStreamReader(is, "UTF-8");
			PopupXMLParser parser = new PopupXMLParser();
			parser.setValidation(true);
			parser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popup.dtd"));
			// The parser returns the root PopupItem of the menu tree.
			root = (PopupItem)parser.parse(reader);
			reader.close();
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

	/**
	 * Converts any exception into a printed trace and null, which getPopupInfo treats as "do not
	 * cache".
	 */
	private static PopupItem load(String menuFileString) {
		PopupItem root = null;
		try {
			root = getNaviPopupMenuInfoFromXML(menuFileString);
		}
		catch (Exception e) {
			e.printStackTrace();
			root = null;
		}
		return root;
	}
}
