/*
 * Holds the outcome of one Oracle explain run: statement id, plan table name, explain time, source
 * SQL, load path, several result sets, tree nodes and parsed-SQL models. Every SqlResult setter
 * passes its argument through convertSerializable, which stores a clone whose Clob row values have
 * been replaced by strings. The tree-node list and the two parsed models are stored as given, and
 * the parsed models are transient.
 */
package org.zendarex.angelus.explain.oracle.resources.model;

import java.sql.Clob;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.SqlParsedQBlockModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.sql.core.ast.AST;

/**
 *	ORACLE EXPLAIN PLAN 결과를 나타내는 모델 클래스
 */
public class ExplainSqlResultORA extends SqlResult implements IExplainSqlResult, Cloneable, IExported
{
	private static final long serialVersionUID = 1310124009200031788L;


    private Timestamp   explainTime = null;

    private String statementId = null;
    private String planTable = null;

    private SqlResult objectResult = null;
    private SqlResult indexResult = null;
    private SqlResult columnIndexesResult = null;

    private List    treeNodes = null;

    private String originalSQL = null;
    /**
     * Plan-table rows; ExplainStatisticsTableModelORA reads them through getResult to build its
     * table.
     */
    private SqlResult result = null;
    private SqlResult xplanResult = null;
    private String loadFilePath = null;

    /**
     * Transient, so Java serialization skips these two models and a deserialized instance has them
     * null until they are set again.
     */
    private transient AST sqlParsedAST = null;
    private transient SqlParsedQBlockModel sqlParsedQBlockModel = null;

    @Override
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
        // Null stays null; otherwise the converted clone is stored instead of the argument.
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
        // Stored as given, with no conversion.
        this.treeNodes = treeNodes;
    }
    @Override
    public void setLoadFilePath(String loadFilePath) {
        this.loadFilePath = loadFilePath;
    }
    @Override
    public String getLoadFilePath() {
        return loadFilePath;
    }
    public void setOriginalSQL(String originalSQL) {
        this.originalSQL = originalSQL;
    }
    @Override
    public String getOriginalSQL() {
        return originalSQL;
    }
    public AST getSqlParsedAST() {
        return sqlParsedAST;
    }
    public void setSqlParsedAST(AST sqlParsedAST) {
        this.sqlParsedAST = sqlParsedAST;
    }

    // Copies the result and replaces Clob values in its rows with their string content
    private SqlResult convertSerializable(SqlResult result) {
        SqlResult convertResult = null;

        if (result != null)
        {
            try {
                convertResult = (SqlResult) result.clone();
            }
            catch (CloneNotSupportedException e) {}

            // Each row must be a HashMap, or the cast throws ClassCastException.
            List resultRows = (List) convertResult.getData();
            if (resultRows != null)
            {
                for (int i=0; i<resultRows.size(); i++)
                {
                    HashMap row = (HashMap) resultRows.get(i);
                    Iterator iter = row.keySet().iterator();
                    while (iter.hasNext())
                    {
                        Object key = iter.next();
                        Object value = row.get(key);
                        // Replacing the value of an existing key is not a structural change to a
                        // HashMap, so the put below does not disturb the keySet iterator.
                        if (value instanceof Clob)
                        {
                            value = StringUtils.getStringFromClob((Clob) value);
                            row.put(key, value);
                        }
                    }
                }
                convertResult.setData(convertResult.getData());
            }
        }
        return convertResult;
    }

    public SqlParsedQBlockModel getSqlParsedQBlockModel() {
        return sqlParsedQBlockModel;
    }
    public void setSqlParsedQBlockModel(SqlParsedQBlockModel sqlParsedQBlockModel) {
        this.sqlParsedQBlockModel = sqlParsedQBlockModel;
    }
}
