/*
 * Loads, per database connection, the object browser's popup menu tree from XML and returns the
 * menu node for a given id. getPopupItem consults a static cache that maps connection ID to the
 * parsed root PopupItem. On a miss it chooses a resource path from the connection's kind code,
 * parses it through loadPopupMenu and parsePopupMenu, caches a non-null root, and asks that root
 * for the id through getPopupItemOfID. Parsing tries locale-specific resource names before the
 * plain one and validates against a classpath DTD. Failures come back as null and are not cached.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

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

public class PopupMenuLoader {

    /**
     * Maps connection ID to root PopupItem; it is used only inside the synchronized getPopupItem.
     */
    private static HashMap cache = new HashMap();

    public static synchronized PopupItem getPopupItem(final String connectionID, final String id) {
        PopupItem rtnProcItem = null;
        if(cache.containsKey(connectionID)) {
            // A cached root answers directly, so the kind lookup and parse happen once for each
            // connection that loads successfully.
            return ((PopupItem)cache.get(connectionID)).getPopupItemOfID(id);
        }
        IConnectionBaseInfo info = WorkbenchManager.getInstance().getConnectionInfo(connectionID);
        // One resource per kind code, with kind 1 split on isConnectedToZOS; any other code leaves
        // rtnProcItem null.
        if(info.getKindOfDB() == 1) {

            if(info.isConnectedToZOS())
                rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuZOS.xml");
            else
                rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuLUW.xml");

        }	else if(info.getKindOfDB() == 3) {

            rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuORA.xml");

        }	else if(info.getKindOfDB() == 4) {

            rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMYSQL.xml");

        }	else if(info.getKindOfDB() == 5) {

            rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMARIADB.xml");

        }	else if(info.getKindOfDB() == 6) {

            rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuPOSTGRES.xml");

        } else if(info.getKindOfDB() == 7) {

            rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuMSSQL.xml");

		} else if(info.getKindOfDB() == 8) {

			rtnProcItem = loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuTIBERO.xml");

		}

        if(rtnProcItem != null)
            cache.put(connectionID, rtnProcItem);
        // The root itself is cached, and the lookup by id is delegated to it, both on a fresh load
        // and on a cache hit.
        return rtnProcItem != null ? rtnProcItem.getPopupItemOfID(id) : null;
    }

    public static void main(String[] args) {
        // Parses the menu resource directly, bypassing the connection lookup and the cache, and
        // discards the result.
        loadPopupMenu("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popupMenuZOS.xml");
    }

    private static PopupItem loadPopupMenu(String fileName) {
        PopupItem menuItem= null;
        try {
            menuItem = parsePopupMenu(fileName);
        } catch (Exception e) {
            // Exceptions are printed and reported as a null root.
            e.printStackTrace();
        }
        return menuItem;
    }

    private static PopupItem parsePopupMenu(String fileName) throws Exception {

        Reader reader = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        PopupItem  popupItem = null;
        try {

            // 다국어를 위해 우선 현재 설정된 locale 정보를 추출한다.
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // ex) org/zendarex/angelus/data/query/querySelectMenu_ko_KR.xml 와 같은 패턴
            String splitName[] = Utils.getSplitFileName(fileName);
            // 특정 언어셋 적용 파일 조회
            InputStream is = loader.getResourceAsStream(splitName[0] + "_" + lang + "_" + country + splitName[1]);
            // Lookup order is language plus country, then language alone, then the plain name; for
            // language ko and country KR that is the _ko_KR name, then the _ko name, then the
            // unsuffixed file.
            if(is == null) {
                // 간이언어셋 적용 파일 다시 조회
                is = loader.getResourceAsStream(splitName[0] + "_" + lang + splitName[1]);
            }
            if(is == null) {
                // 국제용 파일 조회
                is = loader.getResourceAsStream(fileName);
            }
            // Decoded as UTF-8 regardless of the platform default charset.
            reader = new InputStreamReader(is, "UTF-8");

            PopupXMLParser prsr = new PopupXMLParser();
            prsr.setValidation(true);
            prsr.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popup.dtd"));
            // The parser's result is taken as the root PopupItem of the menu tree.
            popupItem = (PopupItem)prsr.parse(reader);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e1) {}
        }
        return popupItem;
    }
}
