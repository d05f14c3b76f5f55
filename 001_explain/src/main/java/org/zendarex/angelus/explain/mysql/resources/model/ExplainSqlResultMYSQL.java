/*
 * Carries one EXPLAIN outcome: the explain time, whether JSON format was requested, the original
 * SQL and the returned rows. It also holds optional tree nodes, SQL id info, a load file path and
 * a parsed AST. setResult stores a copy of the rows in which Clob values are turned into Strings.
 * getSimpleText formats each row into one fixed-width line, and toString joins a header, those
 * lines and the original SQL into a report. The AST field is transient, so Java serialization
 * leaves it out and it is null after deserialization.
 */
package org.zendarex.angelus.explain.mysql.resources.model;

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

public class ExplainSqlResultMYSQL extends SqlResult implements IExplainSqlResult, Cloneable, IExported {

	private static final long serialVersionUID = -8346942187352271640L;
	private Timestamp explainTime = null;
	private boolean isJSonResult = false;
	private SqlResult result = null;
	private List treeNodes = null;
	private String originalSQL = null;
	private SQLIDInfo sqlIDInfo = null;

	private String loadFilePath = null;

	private transient AST sqlParsedAST = null;

	@Override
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
	public SqlResult getResult() {
		return result;
	}
	public void setResult(SqlResult result) {
		// Keeps the copy made by convertSerializable instead of the argument; a null argument
		// leaves result null.
		this.result = convertSerializable(result);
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
		return this.originalSQL;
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
	 * 获取执行计划(文本列表)
	 * @return 执行计划
	 */
	public List<String> getSimpleText() {
// Stays null when there is no result or its data is not a List, which toString treats as "no
// plan"; otherwise there is one line per row.
List<String> rtn = null;

		if (result != null) {
Object rtnObj = result.getData();

			if (rtnObj != null && rtnObj instanceof List) {
				rtn = new ArrayList<String>();
List<LinkedHashMap> rowsData = (List)rtnObj;

Iterator<LinkedHashMap> iter = rowsData.iterator();
				while (iter.hasNext()) {
LinkedHashMap row = iter.next();

StringBuffer sbPlanText = new StringBuffer();

					try {

						// The id, defaulting to "0", is padded to 3 characters and select_type to
						// 25, so they line up under the ID and TYPE columns of the toString
						// header.
						sbPlanText.append(StringUtils.lPadding(Utils.getStringValue(row.get("id"), "0"), 3, " "));

						sbPlanText.append("  ");

						sbPlanText.append(StringUtils.rPadding(Utils.getStringValue(row.get("select_type"), "<none>"), 25, " "));

						sbPlanText.append("  ");

						sbPlanText.append(Utils.getStringValue(row.get("table"), "<none>"));

// Collects the operation details, putting ", " before each part only when something is already
// present. For type ref, key idx, rows 10, filtered 100.00 and a blank Extra, the line ends in " (
// ref:idx, rows=10, filtered=100.00 ) ".
StringBuffer sbTypeKey = new StringBuffer();

						if (row.get("type") != null) {
							sbTypeKey.append(row.get("type"));

							// The key is shown only together with a type; a key without a type is
							// dropped from the line.
							if (row.get("key") != null) {
								sbTypeKey.append(":");
								sbTypeKey.append(row.get("key"));
							}
						}

						if (row.get("rows") != null) {
							if (sbTypeKey.length() > 0) {
								sbTypeKey.append(", ");
							}
							sbTypeKey.append("rows=");
							sbTypeKey.append(row.get("rows"));
						}

						if (row.get("filtered") != null) {
							if (sbTypeKey.length() > 0) {
								sbTypeKey.append(", ");
							}
							sbTypeKey.append("filtered=");
							sbTypeKey.append(row.get("filtered"));
						}

						if (row.get("Extra") != null) {
String extraStr = (String)row.get("Extra");

							// Blank Extra text is omitted instead of printing an empty "extra=".
							if (extraStr.trim().length() > 0) {
								if (sbTypeKey.length() > 0) {
									sbTypeKey.append(", ");
								}
								sbTypeKey.append("extra=");
								sbTypeKey.append(row.get("Extra"));
							}
						}

						if (sbTypeKey.length() > 0) {
							sbPlanText.append(" ( ");
							sbPlanText.append(sbTypeKey);
							sbPlanText.append(" ) ");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


					rtn.add(sbPlanText.toString());
				}
			}
		}

		return rtn;
	}

	/**
	 * 复制SqlResult，并将其中的Clob值转换为String
	 * @param result SqlResult(original)
	 * @return SqlResult
	 */
	private SqlResult convertSerializable(SqlResult result) {
// Returns null for a null argument. Otherwise it walks each row map of the clone and replaces
// every Clob value with its string content.
SqlResult convertResult = null;

		if (result != null) {
			try {
				convertResult = (SqlResult)result.clone();
			} catch (CloneNotSupportedException e) {
			}
			List resultRows = (List)convertResult.getData();
			if (resultRows != null) {
				for (int i = 0; i < resultRows.size(); i++) {
HashMap row = (HashMap)resultRows.get(i);
					Iterator iter = row.keySet().iterator();
					while (iter.hasNext()) {
						Object key = iter.next();
						Object value = row.get(key);
						if (value instanceof Clob) {
							value = StringUtils.getStringFromClob((Clob)value);
							// Replacing the value of an existing key is not a structural change to
							// a HashMap, so the key-set iterator stays valid during this loop.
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
	 * 将ExplainSqlResult的内容以String的形式返回
	 * ExplainSqlResult的toString输出:
	 * 1.Plan Text.
	 * 2.SQL Text.
	 * @return ExplainSqlResult Output String.
	 */
	@Override
	public String toString() {
StringBuffer sb = new StringBuffer();

		// Plan Text;
List<String> planText = getSimpleText();
		// The header and plan lines are written only when at least one plan line exists. The SQL
		// section is added independently, whenever the original SQL is non-empty.
		if (planText != null && planText.size() > 0) {
			sb.append("Plan(");
			sb.append(getExplainTime());
			sb.append(")\n\n");
			sb.append(" ID  TYPE                       OPERATIONS\n");
			sb.append("---  -------------------------  ------------------------------------------------------------------\n");

Iterator<String> iter = planText.iterator();
			while (iter.hasNext()) {
				sb.append(iter.next());
				sb.append("\n");
			}
		}

		// SQL Text;
String sqlString = getOriginalSQL();
		if (sqlString != null && sqlString.length() > 0) {
			sb.append("\n\nOriginal SQL:\n");
			sb.append(sqlString);
		}

		return sb.toString();
	}

}
