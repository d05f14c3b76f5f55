/*
 * Loads menu trees from XML resources on the class path and caches one tree for each menu kind:
 * catalog, report, snapshot and dynamic SQL. Each load method parses its file only while its field
 * is still null. It does so through getMenuInfoFromXML, which prefers a locale-specific variant of
 * the file, parses it with a validating parser against a DTD on the class path, and returns the
 * root node. The get methods only return what an earlier load stored, so each yields null before
 * its matching load. The connection info is only stored and returned.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import org.zendarex.angelus.product.connections.models.xml.menu.MenuItemNode;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuXMLParser;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;

/**
 * オブジェクトブラウザメニュー関連のモデルクラス
 */
public class ObjectBrowserMenuModel {

    private ConnectionInfo       connInfo           = null;

    private MenuItemNode         catalogMenuItem    = null;

    private MenuItemNode         reportMenuItem     = null;

    private MenuItemNode         snapshotMenuItem   = null;

    private MenuItemNode         dynamicSqlMenuItem = null;
    
    /**
     * コンストラクタ
     */
    public ObjectBrowserMenuModel() {

    }
    
    /**
     * @param args 引数
     * @throws Exception 例外
     */
    public static void main(final String[] args) throws Exception {
        // Parses the menuLUW.xml and menuZOS.xml resources once each and discards the roots, so
        // the only visible output is a printed stack trace when parsing fails.
        ObjectBrowserMenuModel menuModel = new ObjectBrowserMenuModel();
        menuModel.getMenuInfoFromXML("org/zendarex/angelus/product/connections/data/menu/menuLUW.xml");
        menuModel.getMenuInfoFromXML("org/zendarex/angelus/product/connections/data/menu/menuZOS.xml");
        
    }
    
    /**
     * ロケールに応じたメニューXMLを読み込みます。
     * 言語_国、言語、指定名の順にリソースを探します。
     * 
     * @param xmlFileName xml名
     * @return ルート項目情報
     * @throws Exception  例外
     */
    private MenuItemNode getMenuInfoFromXML(final String xmlFileName) throws Exception {
        MenuItemNode root = null;
        // Resources are looked up through the current thread's context class loader, so the menu
        // files must be visible to that loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Reader reader = null;
        try {
            String LC_LANG = Locale.getDefault().getLanguage();
            String LC_COUNTRY = Locale.getDefault().getCountry();
            // The two parts from Utils.getSplitFileName are joined around a locale suffix. With
            // default locale ja_JP, the lookup order is the _ja_JP variant, then the _ja variant,
            // then the given name.
            String[] splitFileName = Utils.getSplitFileName(xmlFileName);
            InputStream is = loader.getResourceAsStream(splitFileName[0] + "_"
                    + LC_LANG + "_" + LC_COUNTRY + splitFileName[1]);
            if (is == null) {
                is = loader.getResourceAsStream(splitFileName[0] + "_" + LC_LANG
                        + splitFileName[1]);
            }
            if (is == null) {
                is = loader.getResourceAsStream(xmlFileName);
            }
            // The file is decoded as UTF-8 regardless of the platform's default encoding.
            reader = new InputStreamReader(is, "UTF-8");
            MenuXMLParser parser = new MenuXMLParser();
            // Validation is on and the DTD is resolved from the class path, so a menu file that
            // does not conform to menu.dtd fails to parse.
            parser.setValidation(true);
            parser.setEntityResolver(new DefaultClasspathEntityResolver(
            "org/zendarex/angelus/product/connections/data/menu/menu.dtd"));
            root = (MenuItemNode)parser.parse(reader);
            reader.close();
        } catch (Exception e) {
            // Exceptions raised inside the try are printed and swallowed, leaving root null for
            // the caller.
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return root;
    }

    /**
     * @return catalogMenuItem
     */
    public MenuItemNode getCatalogMenuItem() {
        return catalogMenuItem;
    }

    /**
     * @param menuFileString menuFileString
     * @return catalogMenuItem
     */
    public MenuItemNode loadCatalogMenu(final String menuFileString) {
        // The tree is cached after the first non-null load, so later calls return the same node
        // and ignore menuFileString. A null parse result leaves the field null, so the next call
        // tries again.
        if (catalogMenuItem == null) {
            try {
                catalogMenuItem = getMenuInfoFromXML(menuFileString);
            } catch (Exception e) {
                e.printStackTrace();
                catalogMenuItem = null;
                return null;
            }
        }
        return catalogMenuItem;
    }

    /**
     * @return reportMenuItem
     */
    public MenuItemNode getReportMenuItem() {
        return reportMenuItem;
    }

    /**
     * @param menuFileString menuFileString
     * @return reportMenuItem
     */
    public MenuItemNode loadReportMenu(final String menuFileString) {
        // Follows the same caching rule as loadCatalogMenu.
        if (reportMenuItem == null) {
            try {
                reportMenuItem = getMenuInfoFromXML(menuFileString);
            } catch (Exception e) {
                e.printStackTrace();
                reportMenuItem = null;
                return null;
            }
        }
        return reportMenuItem;
    }

    /**
     * スナップショットメニューを読み込みます（未読み込みの場合のみ）。
     * 
     * @param menuFileString
     *            スナップショットメニューファイル
     * @return snapshotMenuItem
     */
    public MenuItemNode loadSnapshotMenu(final String menuFileString) {
        // Follows the same caching rule as loadCatalogMenu.
        if (snapshotMenuItem == null) {
            try {
                snapshotMenuItem = getMenuInfoFromXML(menuFileString);
            } catch (Exception e) {
                e.printStackTrace();
                snapshotMenuItem = null;
                return null;
            }
        }
        return snapshotMenuItem;
    }

    /**
     * @return snapshotMenuItem
     */
    public MenuItemNode getSnapshotMenuItem() {
        return snapshotMenuItem;
    }

    /**
     * @return dynamicSqlMenuItem
     */
    public MenuItemNode getDynamicSqlMenuItem() {
        return dynamicSqlMenuItem;
    }

    /**
     * @param menuFileString
     *            ダイナミックSQLメニューファイル
     * @return dynamicSqlMenuItem
     */
    public MenuItemNode loadDynamicSqlMenu(final String menuFileString) {
        // Follows the same caching rule as loadCatalogMenu.
        if (dynamicSqlMenuItem == null) {
            try {
                dynamicSqlMenuItem = getMenuInfoFromXML(menuFileString);
            } catch (Exception e) {
                e.printStackTrace();
                dynamicSqlMenuItem = null;
                return null;
            }
        }
        return dynamicSqlMenuItem;
    }

    /**
     * @return 接続情報
     */
    public ConnectionInfo getConnectionInfo() {
        return connInfo;
    }

    /**
     * @param connInfo connInfo
     */
    public void setConnectionInfo(final ConnectionInfo connInfo) {
        this.connInfo = connInfo;
    }

}
