package org.zendarex.angelus.explain.db2.resources.model;

import java.sql.Clob;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.explain.resources.model.ExplainSqlResult;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * EXPLAIN결과를 저장한다.
 */
public class ExplainSqlResultDB2 extends SqlResult implements IExplainSqlResult, Cloneable, IExported {
	/**
	 * Changing this value makes previously serialized results unreadable.
	 */
	private static final long serialVersionUID = -2365477152193828142L;

	/** 실행계획이 만들어진 시간 */
	private Timestamp explainTime = null;

	/** 추천된 실행계획이 만들어진 시간 */
	private Timestamp recommendExplainTime = null;

	/** Statement 번호(원본) */
	private String stmtNo = null;

	private String sqlId = null;

	/** EXPLAIN 분석을 통해 구한 SQL 주문문 */
	private String rewriteSQL = null;

	/** 원본 SQL주문문 */
	private String originalSQL = null;

	private List treeNodes = null;

	/** TREE를 문자열 표시한 것 */
	private List treeNodeString = null;

	/** EXPLAIN Statement 결과 */
	private SqlResult explainStmtResult = null;

	/***********************************************************************************************
	 * 아래는 실 EXPLAIN 테이블 정보들
	 **********************************************************************************************/
	private SqlResult staticExplainListResult = null;

	private SqlResult mainTreeResult = null;

	private SqlResult argumentResult = null;

	private SqlResult predicateResult = null;

	private SqlResult objectResult = null;

	private SqlResult indexResult = null;

	private SqlResult vIndexResult = null;

	private SqlResult columnIndexesResult = null;

	private SqlResult columnVIndexesResult = null;

	// CLOB 타입 때문에 serializable 구현
	private SqlResult adviseIndexesResult = null;

	// CLOB 타입 때문에 CLONE후 처리
	private SqlResult detCostResult = null;

	/** ADVISE_INDEX의 DDL(CLOB) */
	private LinkedHashMap<Object, Object> indexDDLMap = null;

	/** 추천인덱스를 적용한 실행계획 결과 */
	private ExplainSqlResultDB2 evaluateResult = null;

	/***********************************************************************************************
	 * 아래는 각종 참조필드 테이블정보들
	 **********************************************************************************************/
	private SqlResult mainTableResult = null;

	/**
	 * Stays 999999 until setQueryNo is called; migrate always overwrites it.
	 */
	private int queryNo = 999999;
	private String queryTag = null;
	private String loadFilePath = null;
	private String explainSqlId = null;

	/** 레거시 정보를 마이그레이션하기 위해 처리 */
	public static ExplainSqlResultDB2 migrate(ExplainSqlResult oldResult) {
		// Every SqlResult passes through its setter and is stored as a converted copy. Fields the
		// legacy result does not supply stay null: recommendExplainTime, stmtNo, sqlId,
		// explainSqlId, evaluateResult and the advise-index DDL map.
		ExplainSqlResultDB2 rtn = new ExplainSqlResultDB2();
		rtn.setExplainTime(oldResult.getExplainTime());
		rtn.setMainTreeResult(oldResult.getMainTreeResult());
		rtn.setMainTableResult(oldResult.getMainTableResult());
		rtn.setArgumentResult(oldResult.getArgumentResult());
		rtn.setPredicateResult(oldResult.getPredicateResult());
		rtn.setObjectResult(oldResult.getObjectResult());
		rtn.setIndexResult(oldResult.getIndexResult());
		rtn.setVIndexResult(oldResult.getvVIndexResult());
		rtn.setColumnIndexesResult(oldResult.getColumnIndexesResult());
		rtn.setColumnVIndexesResult(oldResult.getColumnVIndexesResult());
		rtn.setAdviseIndexesResult(oldResult.getAdviseIndexesResult());
		rtn.setRewriteSQL(oldResult.getRewriteSQL());
		rtn.setOriginalSQL(oldResult.getOriginalSQL());
		rtn.setTreeNodes(oldResult.getTreeNodes());
		rtn.setExplainStmtResult(oldResult.getExplainStmtResult());
		rtn.setStaticExplainListResult(oldResult.getStaticExplainListResult());
		rtn.setTreeNodeString(oldResult.getTreeNodeString());
		rtn.setDetCostResult(oldResult.getDetCostResult());
		rtn.setQueryNo(oldResult.getQueryNo());
		rtn.setQueryTag(oldResult.getQueryTag());
		rtn.setLoadFilePath(oldResult.getLoadFilePath());
		return rtn;
	}

	public SqlResult getvVIndexResult() {
		return vIndexResult;
	}

	public void setVIndexResult(SqlResult vIndexResult) {
		// Like the other SqlResult setters, this keeps the converted clone, not the object passed
		// in; null stays null.
		this.vIndexResult = convertSerializable(vIndexResult);
	}

	public SqlResult getIndexResult() {
		return indexResult;
	}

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
	 * @param rewriteSQL
	 *            the rewriteSQL to set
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
	 * @param mainTreeResult
	 *            the mainTreeResult to set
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
	 * @param mainTableResult
	 *            the mainTableResult to set
	 */
	public void setMainTableResult(SqlResult mainTableResult) {
		this.mainTableResult = convertSerializable(mainTableResult);
	}

	public SqlResult getObjectResult() {
		return objectResult;
	}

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
	 * @param argumentResult
	 *            the argumentResult to set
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
	 * @param predicateResult
	 *            the predicateResult to set
	 */
	public void setPredicateResult(SqlResult predicateResult) {
		this.predicateResult = convertSerializable(predicateResult);
	}

	/**
	 * @return the detCostResult
	 */
	public SqlResult getDetCostResult() {
		return detCostResult;
	}

	/**
	 * @param detCostResult
	 *            the detCostResult to set
	 */
	public void setDetCostResult(SqlResult detCostResult) {
		this.detCostResult = convertSerializable(detCostResult);
	}

	/**
	 * @return the columnIndexes
	 */
	public SqlResult getColumnIndexesResult() {
		return columnIndexesResult;
	}

	public void setColumnIndexesResult(SqlResult columnIndexesResult) {
		this.columnIndexesResult = convertSerializable(columnIndexesResult);
	}

	/**
	 * @return the columnVIndexes
	 */
	public SqlResult getColumnVIndexesResult() {
		return columnVIndexesResult;
	}

	public void setColumnVIndexesResult(SqlResult columnVIndexesResult) {
		this.columnVIndexesResult = convertSerializable(columnVIndexesResult);
	}	

	/**
	 * @return the adviseIndexes
	 */
	public SqlResult getAdviseIndexesResult() {
		return adviseIndexesResult;
	}

	/**
	 * @param adviseIndexesResult
	 *            the adviseIndexesResult to set
	 */
	public void setAdviseIndexesResult(SqlResult adviseIndexesResult) {
		this.adviseIndexesResult = convertSerializable(adviseIndexesResult);
	}

	/**
	 * 조언된 인덱스 명으로 가변 DDL(CLOB) 적용
	 * @param adviseIndexesDDLResult
	 */
	public void setAdviseIndexesDDlResult(SqlResult adviseIndexesDDLResult) {
		// A null argument keeps the current DDL map. Any other value replaces the map entirely,
		// even when its data is null.
		if (adviseIndexesDDLResult != null) {
			indexDDLMap = new LinkedHashMap<Object, Object>();

			List rows = (List) adviseIndexesDDLResult.getData();
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					// Each row must be a HashMap keyed by column name, or the cast fails. A
					// repeated NAME overwrites the earlier DDL but keeps its first position in the
					// map.
					HashMap row = (HashMap) rows.get(i);
					Object name = row.get("NAME");
					Object ddlStmt = row.get("CREATION_TEXT");

					// getAdviseIndexDDL returns only String values, so a CLOB is read into a
					// String here. Values of other types become unreachable.
					if (ddlStmt instanceof Clob) {
						ddlStmt = StringUtils.getStringFromClob((Clob) ddlStmt);
					}
					indexDDLMap.put(name, ddlStmt);
				}
			}
		}
	}

	/**
	 * @param evaluateResult
	 */
	public void setEvaluateIndexesResult(ExplainSqlResultDB2 evaluateResult) {
		// Stored as given, without the CLOB conversion the SqlResult setters apply.
		this.evaluateResult = evaluateResult;
	}

	/**
	 * @return the evaluateResult
	 */
	public ExplainSqlResultDB2 getEvaluateIndexesResult() {
		return this.evaluateResult;
	}

	@Override
	public Timestamp getExplainTime() {
		return explainTime;
	}

	/**
	 * @param explainTime
	 *            the explainTime to set
	 */
	public void setExplainTime(Timestamp explainTime) {
		this.explainTime = explainTime;
	}

	/**
	 * @return the recommendExplainTime
	 */
	public Timestamp getRecommendExplainTime() {
		return recommendExplainTime;
	}

	/**
	 * @param recommendExplainTime
	 *            the recommendExplainTime to set
	 */
	public void setRecommendExplainTime(Timestamp recommendExplainTime) {
		this.recommendExplainTime = recommendExplainTime;
	}

	/**
	 * @return the stmtNo
	 */
	public String getStmtNo() {
		return stmtNo;
	}

	/**
	 * @param stmtNo
	 *            the stmtNo to set
	 */
	public void setStmtNo(String stmtNo) {
		this.stmtNo = stmtNo;
	}

	public String getSqlId() {
		return this.sqlId;
	}

	/**
	 * @param sqlId
	 *            the sqlId to set
	 */
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	@Override
	public String getOriginalSQL() {
		return this.originalSQL;
	}

	/**
	 * @param originalSQL
	 *            the originalSQL to set
	 */
	public void setOriginalSQL(String originalSQL) {
		this.originalSQL = originalSQL;
		// Only an evaluated result that is already set is kept in step. Set it before the original
		// SQL, because setEvaluateIndexesResult does not copy the SQL over.
		if (this.evaluateResult != null) {
			this.evaluateResult.setOriginalSQL(originalSQL);
		}
	}

	public List getTreeNodes() {
		return treeNodes;
	}

	/**
	 * @param treeNodes
	 *            the treeNodes to set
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
	 * @param staticExplainListResult
	 *            the staticExplainListResult to set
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
	 * @param treeNodeString
	 *            the treeNodeString to set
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
	 * @param explainStmtResult
	 *            the explainStmtResult to set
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
	 * @param queryNo
	 *            the queryNo to set
	 */
	public void setQueryNo(int queryNo) {
		this.queryNo = queryNo;
	}

	/**
	 * @return the queryTag
	 */
	public String getQueryTag() {
		return queryTag;
	}

	/**
	 * @param queryTag
	 *            the queryTag to set
	 */
	public void setQueryTag(String queryTag) {
		this.queryTag = queryTag;
	}

	/**
	 * @param loadFilePath
	 *            the loadFilePath to set
	 */
	@Override
	public void setLoadFilePath(String loadFilePath) {
		this.loadFilePath = loadFilePath;
	}	
	
	@Override
	public String getLoadFilePath() {
		return loadFilePath;
	}	

	/**
	 * @return the explainSqlId
	 */
	public String getExplainSqlId() {
		return explainSqlId;
	}

	/**
	 * @param explainSqlId
	 *            the explainSqlId to set
	 */
	public void setExplainSqlId(String explainSqlId) {
		this.explainSqlId = explainSqlId;
	}

	/**
	 * CLOB타입 문제로 serializable 구현
	 * @param result
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private SqlResult convertSerializable(SqlResult result) {
		// Works on the object returned by clone() and replaces each Clob cell with its String
		// content. Returns null for null input, and the unconverted clone when its data is null.
		SqlResult convertResult = null;
		if (result != null) {
			try {
				convertResult = (SqlResult) result.clone();
			} catch (CloneNotSupportedException e) {
			}

			List<HashMap<Object, Object>> resultRows = (List<HashMap<Object, Object>>) convertResult.getData();
			if (resultRows != null) {
				// 컬럼중 CLOB타입의 내용을 String으로 치환
				for (int i = 0; i < resultRows.size(); i++) {
					HashMap<Object, Object> row = resultRows.get(i);

					// A put on a key that already exists does not change the map's structure, so
					// replacing values while iterating keySet does not throw
					// ConcurrentModificationException.
					Iterator<Object> iter = row.keySet().iterator();
					while (iter.hasNext()) {
						Object key = iter.next();
						Object value = row.get(key);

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
		return convertResult;
	}

	/**
	 * Two decimals and at least one integer digit: 0.5 prints "0.50", and a missing FILTER_FACTOR
	 * (-1.0) prints "-1.00".
	 */
	private static DecimalFormat ffFormat = new DecimalFormat("##0.00");

	/**
	 * 조건절 정보를 문자열로 구성한다.
	 * @return
	 */
	public String getPredicateText() {
		// Builds one line per predicate row: operator ID padded to 5, HOW_APPLIED padded to 5,
		// filter factor, then predicate text, separated by two spaces. The ID is written only when
		// it differs from the previous row's, so rows must arrive grouped by OPERATOR_ID for a
		// blank ID to mean "same operator".
		StringBuffer sb = new StringBuffer();
		if (this.predicateResult != null) {
			List rows = (List) this.predicateResult.getData();
			int prevID = -1;
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				HashMap row = (HashMap) iter.next();
				if (row != null) {
					// A row whose values cannot be read or formatted is dropped without a message.
					try {
						int ID = Utils.getIntValue(row.get("OPERATOR_ID"), -1);
						Utils.getIntValue(row.get("PREDICATE_ID"), -1);
						String APPLIED = Utils.getStringValue(row.get("HOW_APPLIED"), null);
						double filterFactor = Utils.getDoubleValue(row.get("FILTER_FACTOR"), -1.0);
						String predicate = Utils.getStringValue(row.get("PREDICATE_TEXT"), -1);

						if (prevID != ID) {
							sb.append(StringUtils.lPadding(String.valueOf(ID), 5, " "));
							prevID = ID;
						} else {
							// Five spaces take the place of the padded ID so the later columns
							// stay aligned.
							sb.append("     ");
						}
						sb.append("  ");
						sb.append(StringUtils.rPadding(APPLIED, 5, " "));
						sb.append("  ");
						sb.append(ffFormat.format(filterFactor));
						sb.append("  ");
						sb.append(predicate);
						sb.append("\n");
					} catch (Exception e) {
					}
				}
			}
		}
		// Returns null rather than an empty string when no line was written.
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * 지정된 이름으로 DDL을 찾아서 넘겨준다.
	 * @param name
	 * @return
	 */
	public String getAdviseIndexDDL(String name) {
		// Null when no DDL map was built, the name is unknown, or the stored value is not a
		// String.
		if (this.indexDDLMap != null) {
			Object ddl = indexDDLMap.get(name);
			if (ddl instanceof String) {
				return (String) ddl;
			}
		}
		return null;
	}
}
