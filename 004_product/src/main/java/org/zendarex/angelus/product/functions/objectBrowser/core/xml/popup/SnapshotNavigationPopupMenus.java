/*
 * Keeps one parsed menu tree per connection key and returns the direct child of that tree whose id
 * matches. The first request for a key picks an XML file by the connection's database kind, then
 * parses it with locale fallback and DTD validation. Only a tree that loaded is cached, so a kind
 * with no menu file, or a failed load, is tried again on every call.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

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

/**
 * 
 * 
 * Navigationメニューの定義を保持する。
 * 
 */
public class SnapshotNavigationPopupMenus {

	// Database - PopupInfo のMap
	private static HashMap<String, PopupItem> naviMenuMap = new HashMap<String, PopupItem>();
	
	/**
	 * Synchronized, so the check and the put on the shared static map cannot interleave between
	 * threads.
	 */
	public synchronized static PopupItem getPopupInfo(String connectionKey, String id){
		PopupItem rtn = null;
		// キャッシュにある場合
		if ( naviMenuMap.containsKey(connectionKey) ) {
			// The lookup covers only the root's direct children; nested items are not searched.
			return naviMenuMap.get(connectionKey).getPopupItemOfID(id);
		}
		
		PluginInstance pluginInstance = PluginInstance.getInstance();
		IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		// DB2/LUW - not Host
		if ( connInfo.getKindOfDB() == 1){
			if ( !connInfo.isConnectedToZOS() ) {
				rtn = load("org/zendarex/angelus/product/functions/monitor/data/popup/popupSnapshotMenuLUW.xml");	
			}
		}
		else if (connInfo.getKindOfDB() == 3){
			rtn = load("org/zendarex/angelus/product/functions/monitor/data/popup/popupSnapshotMenuORA.xml");
		}
		
		if ( rtn != null ){
			naviMenuMap.put(connectionKey, rtn);
		}

		return rtn == null ? null : rtn.getPopupItemOfID(id);
	}

	private static PopupItem getNaviPopupMenuInfoFromXML(String xmlFileName) throws Exception {
		PopupItem root = null;
		

		// リソースのローダーを取得
		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		Reader reader = null;
		try {
			String LC_LANG = Locale.getDefault().getLanguage();
			String LC_COUNTRY = Locale.getDefault().getCountry();

			String[] splitFileName = Utils.getSplitFileName(xmlFileName);

			// 可能であれば、ユーザに合わせたリソースを取得する
			InputStream is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + "_" + LC_COUNTRY + splitFileName[1]);

			if (is == null) {
				is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG + splitFileName[1]);
			}   // end if

			if (is == null) {
				is = loader.getResourceAsStream(xmlFileName);
			}   // end if

			// If none of the three names exist, is is null and this constructor throws. The catch
			// then leaves root null.
			reader = new InputStreamReader(is, "UTF-8");

			PopupXMLParser parser = new PopupXMLParser();

			parser.setValidation(true);
			// With validation on, the DTD is resolved from the classpath, so a malformed menu file
			// fails to parse and null is returned.
			parser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popup.dtd"));

			root = (PopupItem) parser.parse(reader);

			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}   // end if
			} catch (IOException e) {
			}   // end try
		}   // end try catch finally

		return root;
	}   // end private PopupItem getNaviPopupMenuInfoFromXML
	
	/**
	 * Turns any exception into null, which getPopupInfo treats as "no menu" and does not cache.
	 */
	private static PopupItem load(String menuFileString){
		PopupItem root = null;
		try {
			root = getNaviPopupMenuInfoFromXML(menuFileString);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return root;
	}
}
