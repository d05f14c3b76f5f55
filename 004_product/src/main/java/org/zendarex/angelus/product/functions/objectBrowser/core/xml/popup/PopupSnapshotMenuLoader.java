/*
 * Loads, per connection, the snapshot popup menu tree from XML and returns the node for a given
 * id, following the same cache, locale fallback and parse steps as the object browser popup
 * loader. A static cache maps connection ID to the parsed root PopupItem. Only kind code 1 without
 * isConnectedToZOS and kind code 3 have a resource, so every other connection gets null. The
 * resources come from the monitor data folder but are parsed by PopupXMLParser against the object
 * browser popup DTD.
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

public class PopupSnapshotMenuLoader {

    /**
     * Holds only successfully parsed roots and is used only inside the synchronized
     * getSnapshotPopupItem.
     */
    private static HashMap cache = new HashMap();

    public static synchronized PopupItem getSnapshotPopupItem(final String connectionID, final String id) {
        PopupItem rtnProcItem = null;
        if(cache.containsKey(connectionID)) {
            return ((PopupItem)cache.get(connectionID)).getPopupItemOfID(id);
        }
        IConnectionBaseInfo info = WorkbenchManager.getInstance().getConnectionInfo(connectionID);
        if(info.getKindOfDB() == 1) {

            // Kind 1 loads only when isConnectedToZOS is false; otherwise rtnProcItem stays null.
            if(!info.isConnectedToZOS())
                rtnProcItem = loadSnapshotMenu("org/zendarex/angelus/product/functions/monitor/data/popup/popupSnapshotMenuLUW.xml");

        }	else if(info.getKindOfDB() == 3) {

            rtnProcItem = loadSnapshotMenu("org/zendarex/angelus/product/functions/monitor/data/popup/popupSnapshotMenuORA.xml");

        }

        // Nothing is cached for a null result, so such connections repeat the workbench lookup on
        // each call and keep getting null.
        if(rtnProcItem != null)
            cache.put(connectionID, rtnProcItem);
        return rtnProcItem != null ? rtnProcItem.getPopupItemOfID(id) : null;
    }

    private static PopupItem loadSnapshotMenu(String fileName) {
        PopupItem menuItem= null;
        try {
            menuItem = parseSnapshotMenu(fileName);
        } catch (Exception e) {
            // A failure is printed and returned as null.
            e.printStackTrace();
        }
        return menuItem;
    }

    private static PopupItem parseSnapshotMenu(String fileName) throws Exception {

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
            // Tries language plus country, then language alone, then the plain name, taking the
            // first resource that exists.
            if(is == null) {
                // 간이언어셋 적용 파일 다시 조회
                is = loader.getResourceAsStream(splitName[0] + "_" + lang + splitName[1]);
            }
            if(is == null) {
                // 국제용 파일 조회
                is = loader.getResourceAsStream(fileName);
            }
            reader = new InputStreamReader(is, "UTF-8");

            PopupXMLParser prsr = new PopupXMLParser();
            prsr.setValidation(true);
            // Same DTD and parser as the object browser popup menus, so snapshot menus must follow
            // that structure.
            prsr.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/popup/popup.dtd"));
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
