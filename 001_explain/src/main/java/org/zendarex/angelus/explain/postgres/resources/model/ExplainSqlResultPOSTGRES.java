package org.zendarex.angelus.explain.postgres.resources.model;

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

/**
 * Holds one EXPLAIN run: its time, the ANALYZE flag, the original SQL and the plan rows. It can
 * render these as numbered plan text.
 */
public class ExplainSqlResultPOSTGRES extends SqlResult implements IExplainSqlResult, Cloneable, IExported{

	private static final long serialVersionUID = -8346942187352271640L;
	
	/** 수행시간 */
	private Timestamp explainTime = null;
	/** ANALYZE 사용, 여부 */
	private boolean isUseAnalyze = false;
	
	/** 결과 */
	private SqlResult result = null;
	
	/** 트리 Nodes로 구성된 List */
	private List treeNodes = null;
	/** 입력된 SQL TEXT */
	private String originalSQL = null;
	/** 로드된 SQLID 정보 */	 
	private SQLIDInfo sqlIDInfo = null;
	/** 로딩된 파일명 */
	private String loadFilePath = null;
	
	/** SQL TEXT AST */
	transient private AST sqlParsedAST = null;
	
	/**
	 * 
	 * @return the explainTime
	 */
	public Timestamp getExplainTime() {
		return explainTime;
	}
	/**
	 * the explainTime to set
	 * @param explainTime
	 */
	public void setExplainTime(Timestamp explainTime) {
		this.explainTime = explainTime;
	}
	/**
	 * @return isUseAnalyze
	 */
	public boolean isUseAnalyze() {
		return isUseAnalyze;
	}
	/**
	 * @param isUseAnalyze to set
	 */
	public void setUseAnalyze(boolean isUseAnalyze) {
		this.isUseAnalyze = isUseAnalyze;
	}	
	/**
	 * 
	 * @return the result
	 */
	public SqlResult getResult() {
		return result;
	}
	/**
	 * the result to set
	 * @param result
	 */
	public void setResult(SqlResult result) {
		// 복제한 결과의 Clob데이터를 String 형태로 변환해서 저장한다.
		this.result = convertSerializable(result);
	}

	public List getTreeNodes() {
		return treeNodes;
	}

	/**
	 * 
	 * @param treeNodes
	 */
	public void setTreeNodes(List treeNodes) {
		this.treeNodes = treeNodes;
	}
	/**
	 * 
	 * @param filePath
	 */
	public void setLoadFilePath(String filePath){
		this.loadFilePath = filePath;
	}
	/**
	 * LoadFilePath 반환
	 * @return loadFilePath
	 */
	public String getLoadFilePath() {
		return loadFilePath;
	}
	/**
	 * 
	 * @param originalSQL
	 */
	public void setOriginalSQL(String originalSQL){
		this.originalSQL = originalSQL;
	}	
	/**
	 * 
	 * @return originalSQL
	 */
	public String getOriginalSQL(){
		return originalSQL;
	}
	/**
	 * @param sqlIDInfo the sqlIDInfo to set
	 */
	public void setSQLIDInfo(SQLIDInfo sqlIDInfo) {
		this.sqlIDInfo = sqlIDInfo;
	}
	/**
	 * @return sqlIDInfo
	 */
	public SQLIDInfo getSQLIDInfo() {
		return sqlIDInfo;
	}
	
	/**
	 * @return sqlParsedAST
	 */
	public AST getSqlParsedAST() {
		return sqlParsedAST;
	}
	/**
	 * @param sqlParsedAST set
	 */
	public void setSqlParsedAST(AST sqlParsedAST) {
		this.sqlParsedAST = sqlParsedAST;
	}
	/**
	 * SqlResult내의 CLOB를 String으로 변환해서 반환한다.
	 * @param result
	 * @return 변환된 SqlResult 
	 */
	@SuppressWarnings("unchecked")
	private SqlResult convertSerializable(SqlResult result){
		SqlResult convertResult = null;
		if(result != null){	
			try {
				convertResult = (SqlResult)result.clone();
			} catch (CloneNotSupportedException e) {
			}	
			List resultRows = (List)convertResult.getData();				
			if(resultRows != null){

				for(int i=0;i<resultRows.size();i++){				
					// Each row must be a HashMap (a LinkedHashMap also qualifies). Any other Map
					// type throws ClassCastException.
					HashMap row = (HashMap)resultRows.get(i);
					
					Iterator iter = row.keySet().iterator();
					while(iter.hasNext()){
						Object key = iter.next();
						Object value = row.get(key);
					
						// Clob values are read into Strings so the stored rows no longer depend on
						// the connection. Replacing the value of an existing key is not a
						// structural change, so the keySet iterator stays valid.
						if(value instanceof Clob){
							value = StringUtils.getStringFromClob((Clob)value);
							row.put(key, value);
						}				
					}
				}
				convertResult.setData(convertResult.getData());
			}
		}
		return convertResult;		
	}
	
	/**
	 * 설명계획을 단순 텍스트 형태로 표시한다.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getSimpleText(){
		List<String> rtn = null;
		
		if(result != null ){
			List data = (List)result.getData();
			if(data != null && data instanceof List){
				// Starts at 1 for the root line and adds one for each "->" node line, so the root
				// gets the highest number. A root with two child nodes is numbered 3, 2, 1.
				int maxSeq = 1;
				
				/** MAX LINE Count */
				for(Iterator iter = data.iterator();iter.hasNext();){
					LinkedHashMap row = (LinkedHashMap)iter.next();
					try{
						String planRow = Utils.getStringValue(row.get("QUERY PLAN"), "");
						if(planRow.trim().startsWith("->"))
							maxSeq++;
					}catch(Exception e){
					}								
				}
				
				rtn = new ArrayList<String>();
				int seq = 0;
				int depth = 0;
				/** 계획 텍스트 구성 */
				for(Iterator iter = data.iterator();iter.hasNext();){
					LinkedHashMap row = (LinkedHashMap)iter.next();
					try{
						String planRow = Utils.getStringValue(row.get("QUERY PLAN"), "");
						
						// 첫번째가 아니면서 "->"로 시작하지 않는 row는 건너뛰고, 마지막 row만 추가한다
						if(seq != 0 && !planRow.trim().startsWith("->")){
							if(!iter.hasNext()){
								rtn.add("\n");
								rtn.add(planRow);
							}
							continue;
						}
						// 첫번째 row 이후에는 "->" 위치로 깊이를 계산한다
						if(seq > 0 ){
							int stPos = planRow.indexOf("->");							
							// PostgreSQL indents each nesting level by six more characters before
							// "->". An arrow at position 2 gives depth 1, and one at position 8
							// gives depth 2.
							depth = (stPos / 6) + 1;
						}
						
						StringBuffer sbPlanText = new StringBuffer();
							
						try{
							// Numbers count down from maxSeq and are left-padded to width 3, so 3
							// becomes "  3".
							sbPlanText.append(StringUtils.lPadding(String.valueOf(maxSeq - seq++), 3, " "));
							sbPlanText.append("  ");
							// Every "->" in the line is removed, including any that appear inside
							// the node text.
							String operator = planRow.replaceAll("->", "").trim();
							// depth is still 0 for the first row, so the root line gets no dots.
							for(int j=0;j<depth;j++){
								sbPlanText.append(". "); 
							}
							sbPlanText.append(operator);
							sbPlanText.append("  ");
							
						}catch(Exception e){
							e.printStackTrace();
						}
						rtn.add(sbPlanText.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}				
			}
		}
		return rtn;
	}
	
	/**
	 * 설명계획을 단순 텍스트 형태로 표시한다.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		List<String> planText = getSimpleText();
		
		// 계획결과
		if(planText != null&& planText.size()>0){			
			sb.append("Plan(");
			sb.append(getExplainTime());
			sb.append(")\n\n");
			sb.append("ORD   OPERATIONS\n");
			sb.append("---  ------------------------------------------------------------\n");
			for(Iterator<String> iter = planText.iterator();iter.hasNext();){
				sb.append(iter.next());
				sb.append("\n");
			}
		}
		
		// 입력된 SQL TEXT
		String sqlString = getOriginalSQL();
		if(sqlString != null && sqlString.length()>0){
			sb.append("\n\nOriginal SQL:\n");
			sb.append(sqlString);
		}
		return sb.toString();
	}	
	
}
