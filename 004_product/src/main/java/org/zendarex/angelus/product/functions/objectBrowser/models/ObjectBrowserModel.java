/*
 * Keeps an object browser's navigation history as a list plus a cursor index, together with the
 * connection key the browser uses. addHistory appends an entry and moves the cursor onto it. The
 * previous, forward, first and last methods move the cursor and return the entry it lands on.
 * removeHistory deletes every occurrence of an entry and then collapses adjacent repeats, shifting
 * the cursor so it stays on the same surviving entry where possible.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

/*******************************************************************************
 * オブジェクトブラウザーのモデル
 */
public class ObjectBrowserModel implements IConnectionKey {

    private String connectionKey = null;

    private ArrayList historyList = new ArrayList();

    /**
     * A value of -1 means there is no current entry; otherwise the field is an index into
     * historyList. The navigation methods need a non-empty history, since get(-1) throws.
     */
    private int currentHistory = -1;

    /**
     * コンストラクタ
     */
    public ObjectBrowserModel() {
    }

    /**
     * 履歴をクリアします。
     */
    public void dispose() {
        historyList.clear();
    }

    /* (非 Javadoc)
     * @see org.zendarex.angelus.product.core.connection.IConnectionKey#getConnectionKey()
     */
    @Override
    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * @param connectionKey The connectionKey to set.
     */
    public void setConnectionKey(final String connectionKey) {
        this.connectionKey = connectionKey;
    }

    /**
     * 履歴の末尾に追加し、現在位置とします。
     * 
     * @param object
     *            履歴オブジェクト
     */
    public void addHistory(final Object object) {
        // Entries after the cursor are kept, and the new entry goes after all of them.
        currentHistory = historyList.size();
        historyList.add(currentHistory, object);
    }

    /**
     * 指定の要素を消す
     * 
     * @param object
     *            削除する履歴オブジェクト
     */
    public void removeHistory(final Object object) {

        // 全ての該当エレメントを消す
        int index = 0;
        while ((index = historyList.indexOf(object)) >= 0) {
            // Each removal at or before the cursor shifts it down by one. Example: [A,B,A,C] with
            // the cursor at 3 and A removed becomes [B,C] with the cursor at 1, still on C.
            if (index <= currentHistory) {
                currentHistory--;
            }
            historyList.remove(index);
        }
        // Removing index 0 while the cursor sat there leaves -1, so the cursor is pulled back to
        // the first remaining entry.
        if (currentHistory < 0 && !historyList.isEmpty()) {
            currentHistory = 0;
        }
        // 同じものが続くエレメントを消す
        Object prevObj = null;
        for (index = 0; index < historyList.size(); index++) {
            Object obj = historyList.get(index);
            // Null entries are never collapsed, because prevObj is null whenever the entry before
            // them was null.
            if (prevObj != null && prevObj.equals(obj)) {
                if (index <= currentHistory) {
                    currentHistory--;
                }
                historyList.remove(index);
                // 削除で詰まった次の要素も比較する
                index--;
            } else {
                prevObj = obj;
            }
        }
    }

    /**
     * 一つ前の履歴を返します。
     * 
     * @return 履歴オブジェクト
     */
    public Object getPreviousHistory() {
        // At the start of the history the cursor stays at 0, so repeated calls keep returning the
        // first entry.
        if (currentHistory > 0) {
            currentHistory--;
        }
        return historyList.get(currentHistory);
    }

    /**
     * 一つ後の履歴を返します。
     * 
     * @return 履歴オブジェクト
     */
    public Object getForwardHistory() {
        // At the end of the history the cursor stays on the last entry, so repeated calls keep
        // returning it.
        if (currentHistory < (historyList.size() - 1)) {
            currentHistory++;
        }
        return historyList.get(currentHistory);
    }

    /**
     * 最初の履歴を返します。
     * 
     * @return 履歴オブジェクト
     */
    public Object getFirstHistory() {
        currentHistory = 0;
        return historyList.get(currentHistory);
    }

    /**
     * 最後の履歴を返します。
     * 
     * @return 履歴オブジェクト
     */
    public Object getLastHistory() {
        currentHistory = historyList.size() - 1;
        return historyList.get(currentHistory);
    }

}
