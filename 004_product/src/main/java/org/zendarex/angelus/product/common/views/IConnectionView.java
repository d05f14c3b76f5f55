package org.zendarex.angelus.product.common.views;

/**
 * 接続ビューのインターフェイス
 * 
 */
public interface IConnectionView {

    /**
     * コネクションキーの取得
     * @return コネクションキー
     */
    public String getConnectionKey();
    
    /**
     * dispose
     */
    public void dispose();
}
