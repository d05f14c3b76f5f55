/*
 * Supplies parsed detail definitions per connection. getSnapshotDetailInfo first looks in a static
 * cache keyed by connection key. On a miss it picks a resource by the connection's database kind,
 * parses it with DetailXMLParser and caches the resulting map from id to DetailItem. Loading tries
 * locale-specific variants of the resource before the plain one. Only a parse that yields a map is
 * cached, so a failed load is attempted again on the next call.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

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
	 * Maps each connection key to a map of DetailItem by id. It is read and written only inside
	 * the synchronized getSnapshotDetailInfo.
	 */
	private static HashMap detailsMap = new HashMap();
	
	public DetailInfos() {
		
	}
	
	public synchronized static DetailItem getSnapshotDetailInfo(String connectionKey, String id) {
		DetailItem rtn = null;
		if (detailsMap.containsKey(connectionKey)) {
			// For a cached connection, an id that its file does not define gives null.
			return (DetailItem)((HashMap)detailsMap.get(connectionKey)).get(id);
		} else {
			HashMap root = null; 
			PluginInstance pluginInstance = PluginInstance.getInstance();
			IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if (connInfo.getKindOfDB() == 1) {
				// no detail definitions are loaded for this kind of database
				connInfo.isConnectedToZOS();
			} else if (connInfo.getKindOfDB() == 3) {
				root = load("org/zendarex/angelus/product/functions/monitor/data/detail/oracle/snapshotDetailORA.xml");
			}
			// A null result is not cached, so the load runs again on every later call for this
			// connection.
			if (root != null) {
				detailsMap.put(connectionKey, root);
				rtn = (DetailItem)root.get(id);
			}			
		}
		return rtn;
	}
	
	private static HashMap load(String detailFileString){
        // XMLファイルからパース済みデータを取得する。
        HashMap root = null;
        try {
            root = getDetailInfoFromXML(detailFileString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }
    
    private static HashMap getDetailInfoFromXML(String xmlFileName) throws Exception {
        HashMap root = null;

        // コンテキストクラスローダーを取得する。
        ClassLoader loader = Thread.currentThread()
                .getContextClassLoader();

        Reader reader = null;
        try {
            // 表示言語、国の取得
            String LC_LANG = Locale.getDefault().getLanguage();
            String LC_COUNTRY = Locale.getDefault().getCountry();

            // Lookup names are built from the two parts. The first try is parts[0] + "_" +
            // language + "_" + country + parts[1], then the same without the country, then the
            // unchanged name.
            String[] splitFileName = Utils.getSplitFileName(xmlFileName);

            // 表示言語国別のファイルを最初に読み込もうとする。
            InputStream is = loader.getResourceAsStream(splitFileName[0]
                    + "_" + LC_LANG + "_" + LC_COUNTRY + splitFileName[1]);

            if (is == null) {
                // 表示言語別のファイルを2番目に読みにいく。
                is = loader.getResourceAsStream(splitFileName[0] + "_"
                        + LC_LANG + splitFileName[1]);
            }

            if (is == null) {
                // 最後にデフォルトのファイルを読みにいく。
                is = loader.getResourceAsStream(xmlFileName);
            }

            // If no variant was found, the stream is null and building the reader throws. The
            // catch below then leaves root null.
            reader = new InputStreamReader(is, "UTF-8");
            DetailXMLParser parser = new DetailXMLParser();
            parser.setValidation(true);
            // Validation is enabled, and the entity resolver is given the DTD's classpath
            // location.
            parser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/monitor/data/detail/oracle/snapshotDetailORA.dtd"));
            root = (HashMap) parser.parse(reader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return root;
    }	
}
