package org.zendarex.angelus.explain.resources.model;

import java.sql.Clob;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * Holds the pieces of one explain run. Every SqlResult setter stores the copy made by
 * convertSerializable, so where the caller's rows held Clob values these fields hold String
 * content. String, Timestamp and List fields are stored exactly as passed.
 */
public class ExplainSqlResult extends SqlResult implements Cloneable, IExported {

	private static final long serialVersionUID = -8253487175956195254L;
	
	private Timestamp	explainTime = null;
	private SqlResult	mainTreeResult = null;
	private SqlResult	mainTableResult = null;
	private SqlResult	argumentResult = null;
	private SqlResult	predicateResult = null;
	private SqlResult	objectResult = null;
	private SqlResult	indexResult = null;
	private SqlResult   vIndexResult = null;
	private SqlResult	columnIndexesResult = null;
	private SqlResult   columnVIndexesResult = null;
	private SqlResult   adviseIndexesResult = null;
	private String      rewriteSQL = null;
	private String 		originalSQL = null;

	/**
	 * treeNodes and treeNodeString are kept by reference and get no Clob conversion, unlike the
	 * SqlResult fields.
	 */
	private List		treeNodes = null;
	private SqlResult	explainStmtResult = null;
	private SqlResult	staticExplainListResult = null;
	
	private List		treeNodeString = null;
	
	private SqlResult  	detCostResult = null;
	/**
	 * 9999_99 is 999999. getQueryNo returns it until setQueryNo is called.
	 */
	private int 		queryNo = 9999_99;
	private String 		queryTag = null;
	
	private String		loadFilePath = null;

	
	/**
	 * @return the vIndexResult
	 */
	public SqlResult getvVIndexResult() {
		// Returns the value stored by setVIndexResult.
		return vIndexResult;
	}
	/**
	 * @param vIndexResult the vIndexResult to set
	 */
	public void setVIndexResult(SqlResult vIndexResult) {
		this.vIndexResult = convertSerializable(vIndexResult);
	}
	/**
	 * @return the indexResult
	 */
	public SqlResult getIndexResult() {
		return indexResult;
	}
	/**
	 * @param indexResult the indexResult to set
	 */
	public void setIndexResult(SqlResult indexResult) {
		this.indexResult = convertSerializable(indexResult);
	}
	/**
	 * @return the rewriteSQL
	 */
	public String getRewriteSQL() {
		return rewriteSQL;
	}
	/**
	 * @param rewriteSQL the rewriteSQL to set
	 */
	public void setRewriteSQL(String rewriteSQL) {
		this.rewriteSQL = rewriteSQL;
	}
	/**
	 * @return the mainTreeResult
	 */
	public SqlResult getMainTreeResult() {
		return mainTreeResult;
	}
	/**
	 * @param mainTreeResult the mainTreeResult to set
	 */
	public void setMainTreeResult(SqlResult mainTreeResult) {
		this.mainTreeResult = convertSerializable(mainTreeResult);
	}
	/**
	 * @return the mainTableResult
	 */
	public SqlResult getMainTableResult() {
		return mainTableResult;
	}
	/**
	 * @param mainTableResult the mainTableResult to set
	 */
	public void setMainTableResult(SqlResult mainTableResult) {
		this.mainTableResult = convertSerializable(mainTableResult);
	}
	/**
	 * @return the objectResult
	 */
	public SqlResult getObjectResult() {
		return objectResult;
	}
	/**
	 * @param objectResult the objectResult to set
	 */
	public void setObjectResult(SqlResult objectResult) {
		this.objectResult = convertSerializable(objectResult);
	}
	/**
	 * @return the argumentResult
	 */
	public SqlResult getArgumentResult() {
		return argumentResult;
	}
	/**
	 * @param argumentResult the argumentResult to set
	 */
	public void setArgumentResult(SqlResult argumentResult) {
		this.argumentResult = convertSerializable(argumentResult);
	}
	/**
	 * @return the predicateResult
	 */
	public SqlResult getPredicateResult() {
		return predicateResult;
	}
	/**
	 * @param predicateResult the predicateResult to set
	 */
	public void setPredicateResult(SqlResult predicateResult) {
		this.predicateResult = convertSerializable(predicateResult);
	}
	public SqlResult getDetCostResult() {
		return detCostResult;
	}
	public void setDetCostResult(SqlResult detCostResult) {
		this.detCostResult = convertSerializable(detCostResult);
	}
	/**
	 * @return the columnIndexesResult
	 */
	public SqlResult getColumnIndexesResult() {
		return columnIndexesResult;
	}
	/**
	 * @param columnIndexesResult the columnIndexesResult to set
	 */
	public void setColumnIndexesResult(SqlResult columnIndexesResult) {
		this.columnIndexesResult = convertSerializable(columnIndexesResult);
	}
	/**
	 * @return the columnVIndexesResult
	 */
	public SqlResult getColumnVIndexesResult() {
		return columnVIndexesResult;
	}
	/**
	 * @param columnVIndexesResult the columnVIndexesResult to set
	 */
	public void setColumnVIndexesResult(SqlResult columnVIndexesResult) {
		this.columnVIndexesResult = convertSerializable(columnVIndexesResult);
	}
	/**
	 * @return the adviseIndexesResult
	 */
	public SqlResult getAdviseIndexesResult() {
		return adviseIndexesResult;
	}
	/**
	 * @param adviseIndexesResult the adviseIndexesResult to set
	 */
	public void setAdviseIndexesResult(SqlResult adviseIndexesResult) {
		this.adviseIndexesResult = convertSerializable(adviseIndexesResult);
	}
	/**
	 * @return the explainTime
	 */
	public Timestamp getExplainTime() {
		return explainTime;
	}
	/**
	 * @param explainTime the explainTime to set
	 */
	public void setExplainTime(Timestamp explainTime) {
		this.explainTime = explainTime;
	}
	/**
	 * @return the originalSQL
	 */
	public String getOriginalSQL() {
		return originalSQL;
	}
	/**
	 * @param originalSQL the originalSQL to set
	 */
	public void setOriginalSQL(String originalSQL) {
		this.originalSQL = originalSQL;
	}
	/**
	 * @return the treeNodes
	 */
	public List getTreeNodes() {
		return treeNodes;
	}
	/**
	 * @param treeNodes the treeNodes to set
	 */
	public void setTreeNodes(List treeNodes) {
		this.treeNodes = treeNodes;
	}
	/**
	 * @return the staticExplainListResult
	 */
	public SqlResult getStaticExplainListResult() {
		return staticExplainListResult;
	}
	/**
	 * @param staticExplainListResult the staticExplainListResult to set
	 */
	public void setStaticExplainListResult(SqlResult staticExplainListResult) {
		this.staticExplainListResult = convertSerializable(staticExplainListResult);
	}
	/**
	 * @return the treeNodeString
	 */
	public List getTreeNodeString() {
		return treeNodeString;
	}
	/**
	 * @param treeNodeString the treeNodeString to set
	 */
	public void setTreeNodeString(List treeNodeString) {
		this.treeNodeString = treeNodeString;
	}
	/**
	 * @return the explainStmtResult
	 */
	public SqlResult getExplainStmtResult() {
		return explainStmtResult;
	}
	/**
	 * @param explainStmtResult the explainStmtResult to set
	 */
	public void setExplainStmtResult(SqlResult explainStmtResult) {
		this.explainStmtResult = convertSerializable(explainStmtResult);
	}
	/**
	 * @return the queryNo
	 */
	public int getQueryNo() {
		return queryNo;
	}
	/**
	 * @param queryNo the queryNo to set
	 */
	public void setQueryNo(int queryNo) {
		this.queryNo = queryNo;
	}
	
	public String getQueryTag() {
		return queryTag;
	}
	public void setQueryTag(String queryTag) {
		this.queryTag = queryTag;
	}
	public void setLoadFilePath(String loadFilePath){
		this.loadFilePath = loadFilePath;
	}
	public String getLoadFilePath(){
		return this.loadFilePath;
	}
	
	// Clones the result and replaces Clob values in its rows with their string content
	private SqlResult convertSerializable(SqlResult result) {
		// A null argument returns null, so every SqlResult setter also accepts null to clear its
		// field.
		SqlResult convertResult = null;
		
		if( result != null ) {
			
			try {
				convertResult = (SqlResult) result.clone();
			} catch (CloneNotSupportedException e) {}
	
			List resultRows = (List) convertResult.getData();
			
			if( resultRows != null ) {
				for( int i=0; i < resultRows.size(); i++ ) {
					// Rows must be HashMaps keyed by column, since any other row type throws
					// ClassCastException here.
					HashMap	row = (HashMap) resultRows.get(i);
					Iterator iter = row.keySet().iterator();
					
					while( iter.hasNext() ) {
						Object key = iter.next();
						Object value = row.get(key);
						
						if( value instanceof Clob ) {
							// The Clob is read into a String here, so the stored rows hold text
							// rather than a Clob handle.
							value = StringUtils.getStringFromClob((Clob) value);
							// Replacing the value of a key already present is not a structural
							// change to the HashMap, so the keySet iteration continues without
							// ConcurrentModificationException.
							row.put(key, value);
						}
					}
				}
				
				convertResult.setData(convertResult.getData());
				
			} else {
				// With null data the clone is returned with nothing converted.
				return convertResult;
			}
		}

		return convertResult;
	}
}
