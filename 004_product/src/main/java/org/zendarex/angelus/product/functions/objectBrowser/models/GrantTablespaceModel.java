/*
 * Collects tablespace names and grantee names, then renders one SQL GRANT statement per
 * tablespace, each naming every grantee. Names are added one at a time, makeGrantStatement
 * combines the two lists, and clearLists empties both so the same instance can be filled again.
 * The tablespace list exists from construction, but the grantee list is only created by the first
 * addAuthorizationList call, so at least one grantee must be added before makeGrantStatement runs.
 * fromId and connectionKey are only stored and handed back to callers.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * The Class GrantTablespaceModel.
 */
public class GrantTablespaceModel {

    private List<String> tbspList = null;

    private List<String> authoList = null;

    private String fromId = null;

    private String connectionKey = null;

    /**
     * When true, every generated statement ends with WITH GRANT OPTION; the flag applies to all
     * tablespaces alike.
     */
    private boolean withGrantOpt = false;

    /**
     * コンストラクタ
     */
    public GrantTablespaceModel() {
        tbspList = new ArrayList<String>();
    }

    /**
     * テーブルスペース名をリストに追加します。
     * 
     * @param tbspName
     *            テーブルスペース名
     */
    public void addTablespaceList(final String tbspName) {
        tbspList.add(tbspName);
    }

    /**
     * 権限付与先をリストに追加します。
     * 
     * @param autho
     *            権限付与先
     */
    public void addAuthorizationList(final String autho) {
        // The grantee list is created on first use here, which is why clearLists checks it for
        // null.
        if (authoList == null) {
            authoList = new ArrayList<String>();
        }
        authoList.add(autho);
    }

    /**
     * テーブルスペースごとのGRANT文を作成します。
     * 
     * @return GRANT文
     */
    public String makeGrantStatement() {
        StringBuffer sb = new StringBuffer();
        // Example: tablespaces TS1 and TS2 with grantees U1 and U2 give "GRANT USE OF TABLESPACE
        // TS1 TO U1, U2;\n" followed by the same line for TS2. An empty tablespace list returns an
        // empty string.
        for (int i = 0; i < tbspList.size(); i++) {
            sb.append("GRANT USE OF TABLESPACE ").append(tbspList.get(i)).append(" TO ");
            for (int j = 0; j < authoList.size(); j++) {
                sb.append(authoList.get(j));
                // The separator goes only between names, so a single grantee gives "TO U1" with no
                // trailing comma.
                if (j < (authoList.size() - 1)) {
                    sb.append(", ");
                }
            }
            if (withGrantOpt) {
                sb.append(" WITH GRANT OPTION");
            }
            sb.append(";\n");
        }
        return sb.toString();
    }

    /**
     * テーブルスペース名と権限付与先のリストをクリアします。
     */
    public void clearLists() {
        tbspList.clear();
        if (authoList != null) {
            authoList.clear();
        }
    }

    /**
     * Tablespace名リストを返します。
     * 
     * @return tablespace名のリスト
     */
    public List<String> getTbspList() {
        // Returns the field itself, so changes the caller makes to the list show up in later
        // statements.
        return tbspList;
    }

    /**
     * @return Returns the fromId.
     */
    public String getFromId() {
        return fromId;
    }

    /**
     * @param fromId
     *            The fromId to set.
     */
    public void setFromId(final String fromId) {
        this.fromId = fromId;
    }

    /**
     * @param connectionKey
     *            The connectionKey to set.
     */
    public void setConnectionKey(final String connectionKey) {
        this.connectionKey = connectionKey;
    }

    /**
     * @return Returns the connectionKey.
     */
    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * withGrantOptionフラグを設定する
     * 
     * @param withGrantOpt
     *            withGrantOptionフラグ
     * 
     */
    public void setWithGrantOpt(final boolean withGrantOpt) {
        this.withGrantOpt = withGrantOpt;
    }

    /**
     * withGrantOptionフラグを返します。
     * 
     * @return withGrantOptするかどうかのフラグ
     */
    public boolean isWithGrantOpt() {
        return withGrantOpt;
    }

}
