/*
 * Holds everything one explain run produces. That covers the plan rows, the xplan output and the
 * object, index and index-column query results. It also covers the source SQL, plan table,
 * statement id, timestamp, tree nodes and a load path. Each SqlResult setter passes its argument
 * through convertSerializable, which clones it and replaces each Clob value in its row maps with
 * the text from StringUtils.getStringFromClob. The parsed AST is transient, so Java serialization
 * leaves it out.
 */
package org.zendarex.angelus.explain.tibero.resources.model;

import java.sql.Clob;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.sql.core.ast.AST;

public class ExplainSqlResultTIBERO extends SqlResult implements IExplainSqlResult, Cloneable, IExported {

    private static final long serialVersionUID = 1310124009200031788L;

    private Timestamp explainTime = null;
    private String statementId = null;
    private String planTable = null;

    private SqlResult objectResult = null;
    private SqlResult indexResult = null; // Index List
    private SqlResult columnIndexesResult = null; // Index Column List
    /**
     * Stored as given by setTreeNodes, without the Clob conversion that the SqlResult fields get.
     */
    private List treeNodes = null;

    private String originalSQL = null; // 작업창의 Original SQL
    private SqlResult result = null; // Explain 결과
    private SqlResult xplanResult = null; // Xplan 결과

    private String loadFilePath = null;

    private transient AST sqlParsedAST = null;

    public Timestamp getExplainTime() {
        return explainTime;
    }

    public void setExplainTime(Timestamp explainTime) {
        this.explainTime = explainTime;
    }

    public String getStatementId() {
        return statementId;
    }

    public void setStatementId(String statementId) {
        this.statementId = statementId;
    }

    public String getPlanTable() {
        return planTable;
    }

    public void setPlanTable(String planTable) {
        this.planTable = planTable;
    }

    public SqlResult getResult() {
        return result;
    }

    public void setResult(SqlResult result) {
        this.result = convertSerializable(result);
    }

    public SqlResult getXplanResult() {
        return xplanResult;
    }

    public void setXplanResult(SqlResult xplanResult) {
        this.xplanResult = convertSerializable(xplanResult);
    }

    public SqlResult getObjectResult() {
        return objectResult;
    }

    public void setObjectResult(SqlResult objectResult) {
        this.objectResult = convertSerializable(objectResult);
    }

    public SqlResult getIndexResult() {
        return indexResult;
    }

    public void setIndexResult(SqlResult indexResult) {
        this.indexResult = convertSerializable(indexResult);
    }

    public SqlResult getColumnIndexesResult() {
        return columnIndexesResult;
    }

    public void setColumnIndexesResult(SqlResult columnIndexesResult) {
        this.columnIndexesResult = convertSerializable(columnIndexesResult);
    }

    public List getTreeNodes() {
        return treeNodes;
    }

    public void setTreeNodes(List treeNodes) {
        this.treeNodes = treeNodes;
    }

    public void setLoadFilePath(String loadFilePath) {
        this.loadFilePath = loadFilePath;
    }

    public String getLoadFilePath() {
        return loadFilePath;
    }

    public void setOriginalSQL(String originalSQL) {
        this.originalSQL = originalSQL;
    }

    public String getOriginalSQL() {
        return originalSQL;
    }

    public AST getSqlParsedAST() {
        return sqlParsedAST;
    }

    public void setSqlParsedAST(AST sqlParsedAST) {
        this.sqlParsedAST = sqlParsedAST;
    }

    /**
     * A null argument returns null. Otherwise the clone's data must be a List of HashMap rows, or
     * the casts below throw ClassCastException.
     */
    private SqlResult convertSerializable(SqlResult result) {
        SqlResult convertResult = null;
        if (result != null) {
            try {
                convertResult = (SqlResult) result.clone();
            } catch(CloneNotSupportedException cnse) {}

            List resultRows = (List) convertResult.getData();
            if (resultRows != null) {
                for (int i=0;i<resultRows.size();i++) {
                    HashMap row = (HashMap) resultRows.get(i);
                    Iterator iter = row.keySet().iterator();
                    while (iter.hasNext()) {
                        Object key = iter.next();
                        Object value = row.get(key);
                        // Putting a new value under a key that is already present does not change
                        // the map's structure, so the keySet iterator stays valid during the loop.
                        if (value instanceof Clob) {
                            value = StringUtils.getStringFromClob((Clob) value);
                            row.put(key, value);
                        }
                    }
                }

                convertResult.setData(convertResult.getData());
                return convertResult;
            }
        }
        // Reached for a null argument, which gives null, or when the clone has no row list, which
        // returns the clone unchanged.
        return convertResult;
    }
}
