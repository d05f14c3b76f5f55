/*
 * Holds the "table" node of a MySQL JSON explain as the parser fills it. Each key has one setter
 * that stores the value as given, and there are no getters and no checks, so a key the parser
 * never sets keeps the Java default (null, 0, 0.0 or false). The nested cost_info is held as a
 * NodeCostInfo. The two subquery keys hold NodeSubQuery nodes, which link a table down into the
 * subqueries it is materialized from or has attached.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser;

import java.util.List;

// 表信息: the "table" node of a MySQL JSON explain
public class NodeTable {

	private String tableName;						// table_name
	private String accessType;						// access_type
	/**
	 * possibleKeys, usedKeyParts and usedColumns are raw Lists, so this class fixes no element
	 * type; their setters keep the caller's list object itself rather than a copy.
	 */
	private List possibleKeys;						// possible_keys
	private String key;								// key
	private List usedKeyParts;						// used_key_parts
	private int keyLength;							// key_length
	private long rowsExaminedPerScan;				// rows_examined_per_scan
	private long rowsProducedPerJoin;				// rows_produced_per_join
	private double filtered;						// filtered
	private boolean usingIndex;						// using_index
	private NodeCostInfo costInfo;					// cost_info
	private List usedColumns;						// used_columns
	private String attachedCondition;				// attached_condition
	/**
	 * A single node, unlike attachedSubQueries below, which keeps a list.
	 */
	private NodeSubQuery materializedSubQuery;		// materialized_from_subquery
	private List<NodeSubQuery> attachedSubQueries;	// attached_subqueries

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public void setPossibleKeys(List possibleKeys) {
		this.possibleKeys = possibleKeys;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUsedKeyParts(List usedKeyParts) {
		this.usedKeyParts = usedKeyParts;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setRowsExaminedPerScan(long rowsExaminedPerScan) {
		this.rowsExaminedPerScan = rowsExaminedPerScan;
	}

	public void setRowsProducedPerJoin(long rowsProducedPerJoin) {
		this.rowsProducedPerJoin = rowsProducedPerJoin;
	}

	public void setFiltered(double filtered) {
		this.filtered = filtered;
	}

	public void setUsingIndex(boolean usingIndex) {
		this.usingIndex = usingIndex;
	}

	public void setCostInfo(NodeCostInfo costInfo) {
		this.costInfo = costInfo;
	}

	public void setUsedColumns(List usedColumns) {
		this.usedColumns = usedColumns;
	}

	public void setAttachedCondition(String attachedCondition) {
		this.attachedCondition = attachedCondition;
	}

	public void setMaterializedSubQuery(NodeSubQuery materializedSubQuery) {
		this.materializedSubQuery = materializedSubQuery;
	}

	public void setAttachedSubQueries(List<NodeSubQuery> attachedSubQueries) {
		this.attachedSubQueries = attachedSubQueries;
	}
}
