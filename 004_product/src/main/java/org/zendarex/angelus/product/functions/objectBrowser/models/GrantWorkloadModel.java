/*
 * Collects workload names and grantee names, then renders one SQL "GRANT USAGE ON WORKLOAD"
 * statement per workload, each naming every grantee. Names are added one at a time,
 * makeGrantStatement combines the two lists, and clearLists empties both for reuse. The grantee
 * list is only created by the first addAuthorizationList call, so a grantee must be added before
 * makeGrantStatement. Unlike the tablespace model, there is no grant-option flag.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * The Class GrantWorkloadModel.
 */
public class GrantWorkloadModel {

    private List<String> workloadList = null;

    private List<String> authoList = null;

    private String fromId = null;

    private String connectionKey = null;

    /**
     * コンストラクタ
     */
    public GrantWorkloadModel() {
        workloadList = new ArrayList<String>();
    }

    /**
     * ワークロード名をリストに追加します。
     * 
     * @param tbspName
     *            ワークロード名
     */
    public void addWorkloadList(final String tbspName) {
        workloadList.add(tbspName);
    }

    /**
     * 権限付与先をリストに追加します。
     * 
     * @param autho
     *            権限付与先
     */
    public void addAuthorizationList(final String autho) {
        // The grantee list is created on first use, which is why clearLists checks it for null.
        if (authoList == null) {
            authoList = new ArrayList<String>();
        }
        authoList.add(autho);
    }

    /**
     * ワークロードごとのGRANT文を作成します。
     * 
     * @return GRANT文
     */
    public String makeGrantStatement() {
        StringBuffer sb = new StringBuffer();
        // Example: workloads W1 and W2 with grantees U1 and U2 give "GRANT USAGE ON WORKLOAD W1 TO
        // U1, U2;\n" and then the same line for W2. With no workloads the result is an empty
        // string.
        for (int i = 0; i < workloadList.size(); i++) {
            sb.append("GRANT USAGE ON WORKLOAD ").append(workloadList.get(i)).append(" TO ");
            for (int j = 0; j < authoList.size(); j++) {
                sb.append(authoList.get(j));
                // The comma goes only between names, so one grantee leaves no trailing separator.
                if (j < (authoList.size() - 1)) {
                    sb.append(", ");
                }
            }
            sb.append(";\n");
        }
        return sb.toString();
    }

    /**
     * ワークロード名と権限付与先のリストをクリアします。
     */
    public void clearLists() {
        workloadList.clear();
        if (authoList != null) {
            authoList.clear();
        }
    }

    /**
     * ワークロード名リストを返します。
     * 
     * @return ワークロード名のリスト
     */
    public List<String> getWorkloadList() {
        // Returns the field itself, so changes by the caller affect later statements.
        return workloadList;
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

}
