/*
 * Carries the outcome of one explain run: the rows as a SqlResult plus the explain time, original
 * SQL, SQL id info, load path, tree nodes and a parsed AST. setResult passes the result through
 * convertSerializable, which clones it and replaces any Clob values in its row maps with their
 * string contents. getSimpleText turns the "QUERY PLAN" rows into numbered, dot-indented operation
 * lines. toString puts those lines under a header and appends the original SQL.
 */
package org.zendarex.angelus.explain.mssql.resources.model;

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

public class ExplainSqlResultMSSQL extends SqlResult implements IExplainSqlResult, Cloneable, IExported {
	
	private static final long serialVersionUID = -8346942187352271640L;
	
	private Timestamp explainTime 	= null;
	
	private boolean isUseAnalyze	= false;
	
	private SqlResult result 	= null;
	private List treeNodes 	= null;
	private String originalSQL	= null;
	private SQLIDInfo sqlIDInfo = null;
	private String loadFilePath = null;
	
	/**
	 * Transient, so the parsed AST is left out when this object is serialized.
	 */
	private transient AST sqlParsedAST = null;
	
	public ExplainSqlResultMSSQL() {
		super();
	}

	@Override
	public Timestamp getExplainTime() {
		return explainTime;
	}

	public void setExplainTime(Timestamp explainTime) {
		this.explainTime = explainTime;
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
		this.result =  convertSerializable(result);
	}
	
	public List getTreeNodes() {
		return treeNodes;
	}

	public void setTreeNodes(List treeNodes) {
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
	
	public void setSQLIDInfo(SQLIDInfo sqlIDInfo) {
		this.sqlIDInfo = sqlIDInfo;
	}
	
	public SQLIDInfo getSQLIDInfo() {
		return this.sqlIDInfo;
	}

	public AST getSqlParsedAST() {
		return sqlParsedAST;
	}

	public void setSqlParsedAST(AST sqlParsedAST) {
		this.sqlParsedAST = sqlParsedAST;
	}

	@SuppressWarnings("rawtypes")
	private SqlResult convertSerializable(SqlResult result) {
		SqlResult convertResult = null;
		if (result != null) {
			try {
				convertResult = (SqlResult) result.clone();
			} catch (CloneNotSupportedException e) {}
			List resultRows = (List) convertResult.getData();
			if (resultRows != null) {
				Iterator iter = null;
				Object key 	= null;
				Object value	= null;
				HashMap row 	= null;
				for (int i = 0; i < resultRows.size(); i++) {
					row = (HashMap) resultRows.get(i);
					iter = row.keySet().iterator();
					while (iter.hasNext()) {
						key 	= iter.next();
						value	= row.get(key);
						if (value instanceof Clob) {
							value	= StringUtils.getStringFromClob((Clob)value);
							// Putting back an existing key only replaces its value, which is not a
							// structural change, so the key-set iterator stays valid.
							row.put(key, value);
						}
						key = null; value = null;
					}
					row = null; iter = null;
				}
				convertResult.setData(convertResult.getData());
			}
			return convertResult;
		}
		return convertResult;
	}
	
	@SuppressWarnings("rawtypes")
	public List<String> getSimpleText() {
		List<String> rtn = null;
		if (result != null) {
			List data = (List)result.getData();
			
			if (data == null || !(data instanceof List)) return rtn;
			
			//getOperator Text
			int depth = 0;
			// maxSeq starts at 1 and grows by one for each row starting with "->", e.g. a top row
			// plus three arrow rows gives 4, and the lines are numbered 4, 3, 2, 1.
			int maxSeq = 1;
			
			for (Iterator<LinkedHashMap> iter = data.iterator(); iter.hasNext();) {
				LinkedHashMap row = iter.next();
				try {
					String planRow = Utils.getStringValue(row.get("QUERY PLAN"), "");
					if (planRow.trim().startsWith("->")) maxSeq++;
				} catch (Exception e) {}
			}
			
			rtn = new ArrayList<String>();
			int seq = 0;
			for (Iterator<LinkedHashMap> iter = data.iterator(); iter.hasNext();) {

				LinkedHashMap row = iter.next();
				try {
					String planRow = Utils.getStringValue(row.get("QUERY PLAN"), "");
					
					// The first row is always taken as the top operation at depth 0; later rows
					// count as operations only if their trimmed text starts with "->".
					if (seq == 0 || planRow.trim().startsWith("->")) {
						
						if (seq > 0) {
							int stPos = planRow.indexOf("->");
							// Depth comes from the arrow's column in steps of six, e.g. "->" at
							// index 4 gives depth 1 and at index 10 gives depth 2.
							depth = (stPos / 6) + 1;
						}
						
						StringBuffer sbPlanText = new StringBuffer();
						try {
							// The number is left-padded to width 3 and followed by two spaces, so
							// it lines up under the "ORD" header; seq is incremented only after it
							// is used.
							sbPlanText.append(StringUtils.lPadding(String.valueOf(maxSeq - seq++), 3, " ")).append("  ");
							
							// replaceAll strips every "->" in the row, not only the leading one.
							String operator = planRow.replaceAll("->", "").trim();
							for (int j = 0; j < depth; j++) {
								sbPlanText.append(". ");
							}
							sbPlanText.append(operator).append("  ");
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						rtn.add(sbPlanText.toString());
						
					} else {
						// Rows that are not operations are dropped, except a final one, which is
						// added after a separate "\n" entry.
						if (!iter.hasNext()) {
							rtn.add("\n");
							rtn.add(planRow);
						}						
					}
					
					planRow 	= null;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				row = null;
			}
			data = null;
		}
		return rtn;
	}	

	@Override
	public String toString() {
		// The plan block appears only when getSimpleText yields lines and the SQL block only when
		// the original SQL is non-empty, so an empty string is possible.
		StringBuffer 	sb 		= new StringBuffer();
		List<String> planText 	= getSimpleText();
		if (planText != null && planText.size() > 0) {
			sb.append("Plan(").append(getExplainTime()).append(")\n\n");
			sb.append("ORD   OPERATIONS\n");
			sb.append("---  ------------------------------------------------------------\n");
			
			for (Iterator<String> iter = planText.iterator(); iter.hasNext();) {
				sb.append(iter.next()).append("\n");
			}
		}
		String sqlString = getOriginalSQL();
		if (sqlString != null && sqlString.length() > 0) {
			sb.append("\n\nOriginal SQL:\n").append(sqlString);
		}
		return sb.toString();
	}
}
