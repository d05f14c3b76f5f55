/*
 * Model behind an object-browser view. It keeps the SQL action that produced the current listing,
 * that action's result and a last-row list, and it gets the connection key, SQL id and id by
 * delegating to the action. Those delegated values key the lookups for navigation popup, filter
 * and catalog detail definitions. addResult merges a further page of rows into the held result and
 * pushes it back to the view, so setView, setAction and setResult must all be called first. Two
 * static helpers combine a popup item's parameter definitions with a selected row's column names
 * and values to fill a parameter map.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailInfos;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterInfos;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.NavigationPopupMenus;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;

/**
 * オブジェクトブラウザコンポジットのモデルクラス
 */
public class ObjectBrowserCompositeModel implements IConnectionKey {

    private ObjectBrowserComposite view;

    /**
     * Null until setAction is called. getConnectionKey, getSqlId and getId all dereference it, and
     * so do the three lookup methods through them.
     */
    private IObjectBrowserSqlAction action = null;

    private IObjectBrowserBaseSqlResult result = null;

    private List lastRow = null;

    private boolean isUsedNatTable = false;

    /**
     * ビューを設定します。
     * 
     * @param view
     *            オブジェクトブラウザコンポジット
     */
    public void setView(final ObjectBrowserComposite view) {
        this.view = view;
    }

    /**
     * 破棄処理（何もしない）
     */
    public void dispose() {
    }

    /**
     * @param action
     *            The action to set.
     */
    public void setAction(final IObjectBrowserSqlAction action) {
        this.action = action;
    }

    /**
     * @return Returns the action.
     */
    public IObjectBrowserSqlAction getAction() {
        return action;
    }

    /**
     * @param result
     *            The result to set.
     */
    public void setResult(final IObjectBrowserBaseSqlResult result) {
        this.result = result;
    }

    /**
     * @return Returns the result.
     */
    public IObjectBrowserBaseSqlResult getResult() {
        return result;
    }

    /**
     * @param lastRow
     *            the lastRow to set
     */
    public void setLastRow(final List lastRow) {
        this.lastRow = lastRow;
    }

    /**
     * @return the lastRow
     */
    public List getLastRow() {
        return lastRow;
    }

    /* (非 Javadoc)
     * @see org.zendarex.angelus.product.core.connection.IConnectionKey#getConnectionKey()
     */
    @Override
    public String getConnectionKey() {
        return action.getConnectionKey();
    }

    /**
     * SQL-IDを返します。
     * 
     * @return SQL-ID
     */
    public String getSqlId() {
        return action.getSqlId();
    }

    /**
     * IDを返します。
     * 
     * @return ID
     */
    public String getId() {
        return action.getId();
    }

    /**
     * ナビゲーションポップアップの情報を返します。
     * 
     * @return ナビゲーションポップアップメニュー項目
     */
    public PopupItem getNavigationPopupInfo() {
        // Keyed by connection key and action id. The filter lookup below uses the SQL id instead,
        // and the catalog detail lookup uses the id.
        return NavigationPopupMenus.getPopupInfo(getConnectionKey(), getId());
    }

    /**
     * フィルタ情報を返します。
     * 
     * @return フィルタ情報
     */
    public FilterItem getObjectFilterInfo() {
        return FilterInfos.getFilterInfo(getConnectionKey(), getSqlId());
    }

    /**
     * カタログ詳細の情報を返します。
     * 
     * @return カタログ詳細情報
     */
    public DetailItem getCatalogDetailInfo() {
        return DetailInfos.getCatalogDetailInfo(getConnectionKey(), getId());
    }

    /**
     * 結果を追加します。
     * 
     * @param result SQL結果
     */
    public void addResult(final IObjectBrowserBaseSqlResult result) {
        // The new rows are appended in place to the row list of the result already held, so that
        // list grows and the argument object itself is not kept. Its next-row marker then replaces
        // the old one, so the following fetch continues after the latest page.
        List befRows = getResult().getRows();
        List aftRows = result.getRows();
        befRows.addAll(aftRows);
        getResult().setNextRow(result.getNextRow());
        // The view gets the same result object again, now holding the merged rows.
        view.setInput(getAction(), getResult());
    }

    /**
     * @param isUsedNatTable isUsedNatTable
     */
    public void setUsedNatTable(final boolean isUsedNatTable) {
        this.isUsedNatTable = isUsedNatTable;
    }

    /**
     * ポップアップ情報からパラメータマップを作成します。
     * @param paramMap 作成するパラメータマップ
     * @param popupItem ポップアップ情報
     * @param srcColumns パラメータ取り出しに使用するカラム情報
     * @param srcValues パラメータ取り出しに使用する値情報
     */
    public static void makeParamMapByPopupItem(final HashMap paramMap, 
            final PopupItem popupItem,
            final List srcColumns, 
            final List srcValues) {
        // Each parameter item is resolved on its own, and a later item writing the same property
        // overwrites an earlier one.
        List params = popupItem.getParamItems();
        Iterator paramIter = params.iterator();
        while (paramIter.hasNext()) {
            ParamItem paramItem = (ParamItem)paramIter.next();
            String name = paramItem.getName();
            String property = paramItem.getProperty();
            String valueText = paramItem.getValue();
            // A blank or "__DUMMY__" name means the parameter has no source column. A non-null
            // fixed value is put under the property, and a null value removes any existing entry
            // for it.
            if (name == null || name.trim().length() == 0
                    || name.equals("__DUMMY__")) {
                if (valueText == null) {
                    paramMap.remove(property);
                } else {
                    paramMap.put(property, valueText);
                }
                continue;
            }
            Iterator colIter = srcColumns.iterator();
            Iterator valIter = srcValues.iterator();
            // Columns and values are walked in step, stopping at the end of the shorter list, and
            // the first case-insensitive name match wins. Example: name "tabname" with columns
            // [CREATOR, TABNAME] and values [SYS, T1] puts T1 under the property. If no column
            // matches, the map keeps whatever it already held for that property.
            while (colIter.hasNext() && valIter.hasNext()) {
                String column = (String)colIter.next();
                Object value = valIter.next();
                if (column != null && column.equalsIgnoreCase(name)) {
                    paramMap.put(property, value);
                    break;
                }
            }
        }
    }

    /**
     * ポップアップ情報からフィルタ文字列を作成し、パラメータマップに設定します。
     * @param paramMap paramMap
     * @param popupItem popupItem
     * @param srcColumns srcColumns
     * @param srcValues srcValues
     */
    public static void makeFilterMapByPopupItem(final HashMap paramMap, 
            final PopupItem popupItem,
            final List srcColumns, 
            final List srcValues) {
        // A LinkedHashMap keeps insertion order, so the filter text lists its entries in the order
        // of the popup's parameter definitions.
        LinkedHashMap filterMap = new LinkedHashMap();
        List params = popupItem.getParamItems();
        Iterator paramIter = params.iterator();
        while (paramIter.hasNext()) {
            ParamItem paramItem = (ParamItem)paramIter.next();
            String name = paramItem.getName();
            String property = paramItem.getProperty();
            String valueText = paramItem.getValue();
            Iterator colIter = srcColumns.iterator();
            Iterator valIter = srcValues.iterator();
            while (colIter.hasNext() && valIter.hasNext()) {
                String column = (String)colIter.next();
                // Values must be Strings here because of this cast, whereas
                // makeParamMapByPopupItem accepts any object.
                String value = (String)valIter.next();
                if (column != null && column.equalsIgnoreCase(name)) {
                    // The entry is keyed by the parameter name, not its property. A repeated name
                    // overwrites the value but keeps its first position.
                    filterMap.put(name, value);
                    break;
                }
            }
        }
        StringBuffer filterInfo = new StringBuffer();
        // Example: matches CREATOR=SYS and NAME=T1 give "CREATOR=SYS, NAME=T1". With no matches,
        // an empty string is still stored under the key.
        if (filterMap.size() > 0) {
            Iterator filterMapIter = filterMap.keySet().iterator();
            while (filterMapIter.hasNext()) {
                Object key = filterMapIter.next();
                filterInfo.append(key);
                filterInfo.append("=");
                filterInfo.append(filterMap.get(key));
                if (filterMapIter.hasNext()) {
                    filterInfo.append(", ");
                }
            }
        }
        paramMap.put("__FILTER_PARAM__", filterInfo.toString());

    }

}
