/*
 * Holds index attributes for an index-alter action as display strings, filled from the first row
 * of a query result. setResultList reads fixed column keys from that row and trims each value. It
 * maps Y/N flags to YES/NO and GBPCACHE codes to words, and converts the PQTY and SQTY page counts
 * to kilobytes. The getters then return those strings, and each of them returns null until
 * setResultList has run.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * インデックスの変更アクションのモデルクラス
 */
public class IndexAlterModel {
    
    /** 結果リスト */
    private List    resultList = null;
    
    /** バッファープール名 */
    private String  bufferPool      = null;
    
    /** クローズルール */
    private String  close           = null;
    
    /** コピー可否 */
    private String  copyAllowed     = null;
    
    /** ピースサイズ */
    private String  pieceSize       = null;
    
    /** フリーページ */
    private String  freePage        = null;
    
    /** ％Free */
    private String  pctFree         = null;
    
    /** 一次割り当て（KB ) */
    private String  pqty            = null;
    
    /** 二次割り当て（KB ) */
    private String  sqty            = null;
    
    /** 抹消ﾙｰﾙ */
    private String  eraseRule       = null;
    
    /** ＶＣＡＴ名 */
    private String  vcat            = null;
    
    /** 格納グループ名 */
    private String  storageGroup    = null;
    
    /** グループバッファー使用 */
    private String  gbpCache        = null;
    
    /** 格納タイプ */
    private String  storType        = null;
    
    /**
     * コンストラクタ
     */
    public IndexAlterModel() {
    	
    }

    /**
     * 結果リストの先頭行から各項目を取り出して設定します。
     * 
     * @param resultList 結果リスト
     */
    public void setResultList(final List resultList) {
        // Only row 0 is read. The list must be non-empty, its first element must be a
        // LinkedHashMap, and every key read below must map to a non-null value, because toString
        // is called on each one.
        LinkedHashMap resultRow = (LinkedHashMap)resultList.get(0);
        bufferPool = resultRow.get("BPOOL").toString().trim();
        close = yesOrNo(resultRow.get("CLOSERULE").toString().trim());
        copyAllowed = yesOrNo(resultRow.get("COPY").toString().trim());
        pieceSize = resultRow.get("PIECESIZE").toString().trim();
        freePage = resultRow.get("FREEPAGE").toString().trim();
        pctFree = resultRow.get("PCTFREE").toString().trim();
        // ページ数をKBに換算する
        pqty = Integer.valueOf(((Integer)resultRow.get("PQTY")).intValue() * 4).toString().trim();
        sqty = Integer.valueOf(((Integer)resultRow.get("SQTY")).intValue() * 4).toString().trim();
        // CLOSERULE, COPY and ERASERULE all go through yesOrNo, so "N" is shown as "NO" for each
        // of them.
        eraseRule = yesOrNo(resultRow.get("ERASERULE").toString().trim());
        vcat = resultRow.get("VCATNAME").toString().trim();
        storageGroup = resultRow.get("STORNAME").toString().trim();
        // GBPCACHE is trimmed before mapping, so a value made only of spaces takes the blank-code
        // branch.
        gbpCache = gbpCacheString(resultRow.get("GBPCACHE").toString().trim());
        storType = resultRow.get("STORTYPE").toString().trim();
    }
    
    /**
     * GBPCACHEのコード値を表示用の文字列に変換します。
     * 
     * @param element コード値
     * @return 表示用文字列
     */
    private String gbpCacheString(String element) {
        // A blank code maps to CHANGED, and A, N and S map to ALL, NONE and SYSTEM, ignoring case.
        // Any other code passes through unchanged, so "x" stays "x".
        String result = null;
        if (element.equalsIgnoreCase("")) {
            result = "CHANGED";
        } else if (element.equalsIgnoreCase("A")) {
            result = "ALL";
        } else if (element.equalsIgnoreCase("N")) {
            result = "NONE";
        } else if (element.equalsIgnoreCase("S")) {
            result = "SYSTEM";
        } else {
            result = element;
        }
        return result;
    }
    
    /**
     * Y/NをYES/NOに変換します。
     * 
     * @param element コード値
     * @return 表示用文字列
     */
    private String yesOrNo(String element) {
        String result = null;
        // The comparison ignores case, so "y" also gives YES. Other codes, such as "X", are
        // returned as they are.
        if (element.equalsIgnoreCase("Y")) {
            result = "YES";
        } else if (element.equalsIgnoreCase("N")) {
            result = "NO";
        } else {
            result = element;
        }
        return result;
    }
    
    /**
     * 結果リストを返します。
     * 
     * @return 結果リスト
     */
    public List getResultList() {
        return resultList;
    }

    /**
     * バッファープール名を返します。
     * 
     * @return バッファープール名
     */
    public String getBufferPool() {
        return bufferPool;
    }

    /**
     * クローズルールを返します。
     * 
     * @return クローズルール
     */
    public String getClose() {
        return close;
    }

    /**
     * コピー可否を返します。
     * 
     * @return コピー可否
     */
    public String getCopyAllowed() {
        return copyAllowed;
    }

    /**
     * ピースサイズを返します。
     * 
     * @return ピースサイズ
     */
    public String getPieceSize() {
        return pieceSize;
    }

    /**
     * フリーページを返します。
     * 
     * @return フリーページ
     */
    public String getFreePage() {
        return freePage;
    }

    /**
     * ％Freeを返します。
     * 
     * @return ％Free
     */
    public String getPctFree() {
        return pctFree;
    }

    /**
     * 一次割り当て（KB ) を返します。
     * 
     * @return 一次割り当て（KB )
     */
    public String getPqty() {
        return pqty;
    }

    /**
     * 二次割り当て（KB ) を返します。
     * 
     * @return 二次割り当て（KB )
     */
    public String getSqty() {
        return sqty;
    }

    /**
     * 抹消ﾙｰﾙを返します。
     * 
     * @return 抹消ﾙｰﾙ
     */
    public String getEraseRule() {
        return eraseRule;
    }

    /**
     * ＶＣＡＴ名を返します。
     * 
     * @return ＶＣＡＴ名
     */
    public String getVcat() {
        return vcat;
    }

    /**
     * 格納グループ名を返します。
     * 
     * @return 格納グループ名
     */
    public String getStorageGroup() {
        return storageGroup;
    }

    /**
     * グループバッファー使用を返します。
     * 
     * @return グループバッファー使用
     */
    public String getGbpCache() {
        return gbpCache;
    }

    /**
     * 格納タイプを返します。
     * 
     * @return 格納タイプ
     */
    public String getStorType() {
        return storType;
    }

}
