/*
 * Holds one EXPLAIN run: the raw SqlResult, when it ran, whether analyze or JSON output was used,
 * the source SQL and its parsed tree. setResult stores the value returned by convertSerializable,
 * which clones the result and replaces every Clob cell in its rows with the Clob's string content.
 * getSimpleText renders each stored row as one fixed-width text line, and toString puts those
 * lines under a header and appends the original SQL. The parsed AST field is transient, so Java
 * serialization skips it.
 */
package org.zendarex.angelus.explain.mariadb.resources.model;

import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.sql.core.ast.AST;

public class ExplainSqlResultMARIADB extends SqlResult implements IExplainSqlResult,Cloneable,IExported{

	private static final long serialVersionUID = -8346942187352271640L;
	private Timestamp explainTime = null;
	private boolean isJSonResult = false;
	private boolean isUseAnalyze = false;
	/**
	 * Only assigned through setResult, so it holds the Clob-converted form that getSimpleText and
	 * the statistics table model read.
	 */
	private SqlResult result = null;
	private List treeNodes = null;
	private String originalSQL = null;
	private SQLIDInfo sqlIDInfo = null;
	private String loadFilePath = null;
	private transient AST sqlParsedAST = null;
	
	
	public Timestamp getExplainTime() {
		return explainTime;
	}
	public void setExplainTime(Timestamp explainTime) {
		this.explainTime = explainTime;
	}
	public boolean isJSonResult() {
		return isJSonResult;
	}
	public void setJSonResult(boolean isJSonResult) {
		this.isJSonResult = isJSonResult;
	}
	public boolean isUseAnalyze() {
		return isUseAnalyze;
	}
	public void setUseAnalyze(boolean isUseAnalyze) {
		this.isUseAnalyze = isUseAnalyze;
	}
	public SqlResult getResult() {
		return result;
	}
	public void setResult(SqlResult result) {
		this.result = convertSerializable(result);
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
	
	public void setSQLIDInfo(SQLIDInfo sqlIDInfo) {
		this.sqlIDInfo = sqlIDInfo;
	}
	public SQLIDInfo getSQLIDInfo() {
		return sqlIDInfo;
	}
	public AST getSqlParsedAST() {
		return sqlParsedAST;
	}
	public void setSqlParsedAST(AST sqlParsedAST) {
		this.sqlParsedAST = sqlParsedAST;
	}
	/**
	 * Returns null when there is no result or its data is not a List; otherwise it returns one
	 * string per row, in row order. Each line is the id at width 3, two spaces, select_type at
	 * width 25, two spaces, the table name, then an optional parenthesised list of the parts that
	 * are present.
	 */
	public List<String> getSimpleText(){
		List<String> rtn = null;
		
		if(result != null){
			Object data = result.getData();
			if(data != null && (data instanceof List)){
				rtn = new ArrayList<String>();
				List<LinkedHashMap> rowsData = (List<LinkedHashMap>)data;
				Iterator iter = rowsData.iterator();
				while(iter.hasNext()){
					LinkedHashMap row = (LinkedHashMap)iter.next();
					StringBuffer sbPlanText = new StringBuffer();
					try{
						sbPlanText.append(StringUtils.lPadding(Utils.getStringValue(row.get("id"),"0"), 3, " "));
						sbPlanText.append("  ");
						sbPlanText.append(StringUtils.rPadding(Utils.getStringValue(row.get("select_type"),"<none>"), 25, " "));
						sbPlanText.append("  ");
						sbPlanText.append(Utils.getStringValue(row.get("table"),"<none>")); 
						
						StringBuffer sbTypeKey = new StringBuffer();
						// The key is appended only after a present type, giving e.g. "ref:idx_a";
						// a key without a type is left out.
						if(row.get("type") != null){
							sbTypeKey.append(row.get("type"));
							if(row.get("key")!=null){
								sbTypeKey.append(":");
								sbTypeKey.append(row.get("key"));
							}
						}
						
						if(row.get("rows") != null){
							// Each later part gets a ", " prefix only if something is already
							// collected. For example, type ALL with rows 1000 and no key gives
							// "ALL, rows=1000".
							if(sbTypeKey.length() > 0 ) sbTypeKey.append(", ");
							sbTypeKey.append("rows=");
							sbTypeKey.append(row.get("rows"));
						}						
						if(row.get("filtered") != null){
							if(sbTypeKey.length() > 0 ) sbTypeKey.append(", ");
							sbTypeKey.append("filtered=");
							sbTypeKey.append(row.get("filtered"));
						}						
						// Extra is cast to String, so any other type throws here, and the catch
						// keeps only what was already appended. Blank or whitespace-only Extra is
						// omitted.
						String extraStr = (String)row.get("Extra");
						if(extraStr != null && extraStr.trim().length() > 0){
							if(sbTypeKey.length() > 0 ) sbTypeKey.append(", ");							
							sbTypeKey.append("extra=");
							sbTypeKey.append(row.get("Extra"));
						}						
						// Parentheses are added only when at least one part was collected, so a
						// row with none of these columns ends at the table name.
						if(sbTypeKey.length() > 0){
							sbPlanText.append(" ( ");
							sbPlanText.append(sbTypeKey);
							sbPlanText.append(" ) ");							
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// The line is added even after an exception, so the list always has one entry
					// per input row.
					rtn.add(sbPlanText.toString());						
				}
			}
		}
		
		return rtn;
	}
	/**
	 * Returns null for null input. Rows of the clone are cast to HashMap, so the data must be a
	 * List of HashMap instances. Replacing a value with put under an existing key does not change
	 * the map's structure, so the key iterator stays valid during the walk.
	 */
	private SqlResult convertSerializable(SqlResult result){
		SqlResult convertResult = null;
		
		if(result != null){
			try {
				convertResult = (SqlResult)result.clone();
			} catch (CloneNotSupportedException e) {
			}

			List resultRows = (List)convertResult.getData();
			
			if(resultRows != null){
				// Replace Clob values with their string content so the result can be serialized
				for(int i=0;i<resultRows.size();i++){
					HashMap row = (HashMap)resultRows.get(i);
					Iterator iter = row.keySet().iterator();										
					while(iter.hasNext()){
						Object key = iter.next();
						Object value = row.get(key);
					
						if(value instanceof Clob){
							value = StringUtils.getStringFromClob((Clob)value);
							row.put(key, value);
						}
					}
				}
				convertResult.setData(convertResult.getData());
			}else return convertResult;
		}
		return convertResult;
	}
	
	/**
	 * The plan header appears only when there is at least one plan line. The explain time prints
	 * inside "Plan(...)" and reads "null" if unset. The SQL section is added only for non-empty
	 * SQL, so with neither present the result is "".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		List<String> planText = getSimpleText();
		if(planText != null && planText.size() > 0){
			sb.append("Plan(");
			sb.append(getExplainTime());
			sb.append(")\n\n");
			sb.append(" ID  TYPE                       OPERATIONS\n");
			sb.append("---  -------------------------  ------------------------------------------------------------------\n");
			Iterator<String> iter = planText.iterator();
			while(iter.hasNext()){
				sb.append( iter.next() );
				sb.append("\n");
			}			
		}
		
		String sqlString = getOriginalSQL();
		if(sqlString != null && sqlString.length() > 0){
			sb.append("\n\nOriginal SQL:\n");
			sb.append(sqlString);
		}
		
		return sb.toString();
	}
}
