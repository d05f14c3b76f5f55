/*
 * Holds the SQL inputs of a workspace so they can be auto-saved together as one serializable
 * model. Each entry maps a string key to its own auto-save model, and the map keeps insertion
 * order.
 */
package org.zendarex.angelus.product.autoSave.old.queryView.models;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.autoSave.old.AbstractAutoSaveDataModel;
import org.zendarex.angelus.product.autoSave.old.AutoSaveDataModel;

/**
 * ワークスペース用の自動保存モデル
 *
 */
public class WorkspaceAutoSaveDataModel extends AbstractAutoSaveDataModel implements Serializable {

    private static final long	serialVersionUID	= 5261859140651311641L;

    /**
     * 入力されたSQLをまとめて
     * 自動保存するためのデータを保持
     */
    private LinkedHashMap<String, AutoSaveDataModel> inputSqls = null;



    /**
     * @param inputSqls 設定する inputSqls
     */
    public void setInputSqls(LinkedHashMap<String, AutoSaveDataModel> inputSqls) {
        this.inputSqls = inputSqls;
    }

    /**
     * @return inputSqls
     */
    public LinkedHashMap<String, AutoSaveDataModel> getInputSqls() {
        // The map is created on first read, so callers never get null. A null passed to the setter
        // is replaced by a new empty map on the next get.
        if (inputSqls == null) inputSqls = new LinkedHashMap<String, AutoSaveDataModel>();
        return inputSqls;
    }






}
