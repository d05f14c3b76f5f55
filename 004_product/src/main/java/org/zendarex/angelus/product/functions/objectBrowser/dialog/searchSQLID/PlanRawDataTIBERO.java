/*
 * Holds one execution-plan row, read by position from an 18-column result row, and renders it as
 * display text. The constructor fills the fields in a fixed column order. toString builds the plan
 * line from id, ord, one dot marker per depth level, the operation, the object and any cost and
 * cardinality. getPredicateText builds the matching access/filter line for the same id.
 * isOperationWarning flags operations whose text contains certain keywords. The getters and
 * setters only read and replace fields.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

/**
 * TIBERO 执行计划 行数据
 */
public class PlanRawDataTIBERO {
	private String sqlId = null;
	private String operation = null;
	private String objectOwner = null;
	private String objectName = null;
	private String objectType = null;
	private BigDecimal searchColumns = null;
	private BigDecimal id = null;
	private BigDecimal ord = null;
	private BigDecimal parentId = null;
	private BigDecimal depth = null;
	private BigDecimal position = null;
	private BigDecimal cost = null;
	private BigDecimal cardinality = null;
	private String other = null;
	private BigDecimal cpuCost = null;
	private BigDecimal ioCost = null;
	private String accessPredicates = null;
	private String filterPredicates = null;

	/**
	 * Column order must match the producing query: sqlId, operation, owner, name, type, search
	 * columns, id, ord, parent id, depth, position, cost, cardinality, other, cpu cost, io cost,
	 * access predicates, filter predicates. A null row leaves every field null. A shorter row
	 * throws IndexOutOfBoundsException, and a column of another type throws ClassCastException.
	 */
	public PlanRawDataTIBERO(List<Object> row) {
		if (row != null) {
			int cnt = 0;
			sqlId = (String) row.get(cnt++);
			operation = (String) row.get(cnt++);
			objectOwner = (String) row.get(cnt++);
			objectName = (String) row.get(cnt++);
			objectType = (String) row.get(cnt++);
			searchColumns = (BigDecimal) row.get(cnt++);
			id = (BigDecimal) row.get(cnt++);
			ord = (BigDecimal) row.get(cnt++);
			parentId = (BigDecimal) row.get(cnt++);
			depth = (BigDecimal) row.get(cnt++);
			position = (BigDecimal) row.get(cnt++);
			cost = (BigDecimal) row.get(cnt++);
			cardinality = (BigDecimal) row.get(cnt++);
			other = (String) row.get(cnt++);
			cpuCost = (BigDecimal) row.get(cnt++);
			ioCost = (BigDecimal) row.get(cnt++);
			accessPredicates = (String) row.get(cnt++);
			filterPredicates = (String) row.get(cnt++);
		}
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getObjectOwner() {
		return objectOwner;
	}

	public void setObjectOwner(String objectOwner) {
		this.objectOwner = objectOwner;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public BigDecimal getSearchColumns() {
		return searchColumns;
	}

	public void setSearchColumns(BigDecimal searchColumns) {
		this.searchColumns = searchColumns;
	}

	public BigDecimal getId() {
		return id;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public BigDecimal getOrd() {
		return ord;
	}

	public void setOrd(BigDecimal ord) {
		this.ord = ord;
	}

	public BigDecimal getParentId() {
		return parentId;
	}

	public void setParentId(BigDecimal parentId) {
		this.parentId = parentId;
	}

	public BigDecimal getDepth() {
		return depth;
	}

	public void setDepth(BigDecimal depth) {
		this.depth = depth;
	}

	public BigDecimal getPosition() {
		return position;
	}

	public void setPosition(BigDecimal position) {
		this.position = position;
	}

	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public BigDecimal getCardinality() {
		return cardinality;
	}

	public void setCardinality(BigDecimal cardinality) {
		this.cardinality = cardinality;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public BigDecimal getCpuCost() {
		return cpuCost;
	}

	public void setCpuCost(BigDecimal cpuCost) {
		this.cpuCost = cpuCost;
	}

	public BigDecimal getIoCost() {
		return ioCost;
	}

	public void setIoCost(BigDecimal ioCost) {
		this.ioCost = ioCost;
	}

	public String getAccessPredicates() {
		return accessPredicates;
	}

	public void setAccessPredicates(String accessPredicates) {
		this.accessPredicates = accessPredicates;
	}

	public String getFilterPredicates() {
		return filterPredicates;
	}

	public void setFilterPredicates(String filterPredicates) {
		this.filterPredicates = filterPredicates;
	}

	public boolean isOperationWarning() {
		return isWarning(operation);
	}

	/**
	 * 指定した箇所で、警告表示で良いかを返します
	 *
	 * @param value 判定対象文字列
	 * @return true:警告表示 false:表示しない
	 */
	private boolean isWarning(String value) {

		// A null operation is never a warning.
		if (value == null) {
			return false;
		}

		// The check is a case-sensitive substring test on five keywords. For example, "HASH JOIN"
		// and "TABLE ACCESS (FULL)" return true, while "INDEX RANGE SCAN" returns false.
		if (value.indexOf("FULL") != -1 || value.indexOf("HASH") != -1 ||
				value.indexOf("MERGE") != -1 || value.indexOf("CARTESIAN") != -1 ||
				value.indexOf("SORT") != -1) {

			return true;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// String.valueOf turns a null id or ord into the text "null" rather than failing.
		StringBuffer sb = new StringBuffer();

		/* id, ord */
		sb.append(StringUtils.lPadding(String.valueOf(getId()), 5, " "));
		sb.append("  ");
		sb.append(StringUtils.lPadding(String.valueOf(getOrd()), 5, " "));
		sb.append("  ");

		/* depth */
		int depth = getDepth().intValue();
		// Each depth level adds ". ", so depth 2 gives ". . " before the operation.
		// getDepth().intValue() throws NullPointerException when depth is null, so toString needs
		// a depth value.
		for (int i = 0; i < depth; i ++) {
			sb.append(". ");
		}

		/* operation & object */
		sb.append(getOperation());
		// With owner and name the text is of "OWNER"."NAME", and with a name alone it is of
		// "NAME". The type in parentheses is added only after one of these, never by itself.
		if (objectOwner != null && objectName != null) {
			sb.append(" of \"");
			sb.append(objectOwner);
			sb.append("\".\"");
			sb.append(objectName);
			sb.append("\"");
			if (objectType != null) {
				sb.append("(");
				sb.append(objectType);
				sb.append(")");
			}
		} else if (objectName != null) {
			sb.append(" of \"");
			sb.append(objectName);
			sb.append("\"");
			if (objectType != null) {
				sb.append("(");
				sb.append(objectType);
				sb.append(")");
			}
		}

		/* (cost=xx card=yy) */
		StringBuffer sb2 = new StringBuffer();
		// Only the non-null parts are collected, and the parentheses appear only if at least one
		// is present. For example, cost 12 and cardinality 40 give " ( cost=12 card=40)", with a
		// space after "(" because each part starts with one.
		if (cost != null) {
			sb2.append(" cost=");
			sb2.append(cost);
		}
		if (cardinality != null) {
			sb2.append(" card=");
			sb2.append(cardinality);
		}
		if (sb2.length() > 0) {
			sb.append(" (");
			sb.append(sb2);
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Predicateの内訳用の文字列
	 *
	 * @return 文字列
	 */
	public String getPredicateText() {
		// Returns null when neither predicate exists, so the caller can tell there is no predicate
		// line for this id.
		if (accessPredicates == null && filterPredicates == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtils.lPadding(String.valueOf(getId()), 5, " "));
		sb.append("  ");
		if (accessPredicates != null) {
			sb.append("access( ");
			sb.append(accessPredicates);
			sb.append(")");
		}
		if (filterPredicates != null) {
			// When both predicates exist, the filter part goes on a new line indented by seven
			// spaces instead of following the access part directly.
			if (accessPredicates != null) {
				sb.append("\n");
				sb.append("       ");
			}
			sb.append("filter( ");
			sb.append(filterPredicates);
			sb.append(")");
		}
		return sb.toString();
	}
}
