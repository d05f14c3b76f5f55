/*
 * Carries one failed result: an inclusive line range, the SQL text for it, and the key it belongs
 * to, each as a plain field with a getter and setter.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

public class FailedSqlModel {

    private int startLineIndex = 0;
    private int endLineIndex = 0;
    private String failedSql = null;
    private String key = null;

    public FailedSqlModel() {
        // do nothing
    }

    /**
     * @param start
     * @param end
     * @param sql
     */
    public FailedSqlModel(int start, int end, String sql) {
        // The key is not set here and stays null until setKey is called.
        this.startLineIndex = start;
        this.endLineIndex = end;
        this.failedSql = sql;
    }

    public int getStartLineIndex() {
        return startLineIndex;
    }
    public void setStartLineIndex(int startLineIndex) {
        this.startLineIndex = startLineIndex;
    }
    public int getEndLineIndex() {
        return endLineIndex;
    }
    public void setEndLineIndex(int endLineIndex) {
        this.endLineIndex = endLineIndex;
    }
    public String getFailedSql() {
        return failedSql;
    }
    public void setFailedSql(String failedSql) {
        this.failedSql = failedSql;
    }

    /**
     * storeFailedSql sets this to the source key, which startSqlCheck also uses as the key in the
     * failure map.
     */
    public void setKey(String key){
        this.key = key;
    }
    public String getKey(){
        return this.key;
    }

}
