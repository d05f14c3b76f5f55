/*
 * Feeds hand-built explain-table rows into ExplainCoreForLUW.PlanBuilder, wraps the tree rows and
 * table rows it builds in SqlResults, and checks what the LUW views make of them.
 * ExplainStatisticsTreeModelLUW turns the tree rows into indented plan text, and
 * ExplainStatisticsTableModelLUW turns the table rows into one grid row per table access. Every
 * row is a LinkedHashMap keyed by column name. The second test skips PlanBuilder and gives the
 * table model raw rows itself.
 */
package org.zendarex.angelus.explain.db2.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTableModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;

/**
 * The DB2 LUW plan as the explain views draw it, from the rows DB2 writes to its explain tables
 * (no DB2 server here): RETURN(1) over NLJOIN(2), whose outer input is a table scan of S.T1 and
 * whose inner input fetches S.T2 through an index scan of S.IX1.
 */
class ExplainCoreForLUWTest {

	/**
	 * Pairs the arguments as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException at keyValues[i + 1], and a repeated key overwrites its
	 * earlier value in place.
	 */
	private static Map row(Object... keyValues) {
		Map row = new LinkedHashMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/**
	 * A negative source means a data object feeds the target ("D"), otherwise an operator ("O");
	 * e.g. stream(6, -1, 5, "IX1", 50) is index S.IX1 feeding operator 5 with 50 rows, and only
	 * IX1 gets COLUMN_NAMES.
	 */
	private static Map stream(int id, int source, int target, String object, double count) {
		return row("STMTNO", 1, "SECTNO", 1, "STREAM_ID", id, "SOURCE_TYPE", source < 0 ? "D" : "O", "SOURCE_ID", source,
				"TARGET_TYPE", "O", "TARGET_ID", target, "OBJECT_SCHEMA", object != null ? "S" : null, "OBJECT_NAME", object,
				"STREAM_COUNT", count, "COLUMN_NAMES", "IX1".equals(object) ? "+Q2.ID(A)+$RID$" : null, "SINGLE_NODE", null);
	}

	private static Map operator(int id, String type, double cost) {
		return row("STMTNO", 1, "SECTNO", 1, "OPERATOR_ID", id, "OPERATOR_TYPE", type, "TOTAL_COST", cost);
	}

	private static SqlResult result(List rows) {
		SqlResult result = new SqlResult();
		result.setData(rows);
		return result;
	}

	@Test
	void streamsBecomeThePlanTreeAndOneTableRowPerAccess() {
		Timestamp time = Timestamp.valueOf("2024-01-02 03:04:05");
		List statements = Arrays.asList(row("EXPLAIN_LEVEL", "O", "STMTNO", 1, "SECTNO", 1, "STATEMENT_TYPE", "S",
				"SOURCE_SCHEMA", "NULLID", "SOURCE_NAME", "SQLC2O26", "STATEMENT_TEXT", "select ..."),
				row("EXPLAIN_LEVEL", "P", "STMTNO", 1, "SECTNO", 1, "STATEMENT_TYPE", "S", "STATEMENT_TEXT", "SELECT Q1.ID"));
		// Ids give the tree: RETURN 1 over NLJOIN 2, whose inputs are TBSCAN 3 and FETCH 4, with
		// IXSCAN 5 under FETCH.
		List operators = Arrays.asList(operator(1, "RETURN", 30), operator(2, "NLJOIN", 29), operator(3, "TBSCAN", 10),
				operator(4, "FETCH", 15), operator(5, "IXSCAN", 7));
		// in EXPLAIN_STREAM order, which is not the order of the tree
		List streams = Arrays.asList(stream(1, 2, 1, null, 5), stream(2, 3, 2, null, 10), stream(3, -1, 3, "T1", 100),
				stream(4, 4, 2, null, 1), stream(5, 5, 4, null, 1), stream(6, -1, 5, "IX1", 50), stream(7, -1, 4, "T2", 50));
		// PREFETCH on the scan becomes the PF cell of the T1 row; OUTERJN LEFT on the join shows
		// as "L" in the JTP cell of both table rows.
		List arguments = Arrays.asList(row("STMTNO", 1, "SECTNO", 1, "OPERATOR_ID", 3, "ARGUMENT_TYPE", "PREFETCH",
				"ARGUMENT_VALUE", "SEQUENTIAL"), row("STMTNO", 1, "SECTNO", 1, "OPERATOR_ID", 2, "ARGUMENT_TYPE", "OUTERJN",
				"ARGUMENT_VALUE", "LEFT"));
		List objects = Arrays.asList(row("OBJECT_SCHEMA", "S", "OBJECT_NAME", "T1", "OBJECT_TYPE", "TA"),
				row("OBJECT_SCHEMA", "S", "OBJECT_NAME", "T2", "OBJECT_TYPE", "TA"),
				row("OBJECT_SCHEMA", "S", "OBJECT_NAME", "IX1", "OBJECT_TYPE", "IX"));
		// Ties IX1 to T2, so the index-scan table row names T2 as its table and IX1 as its access.
		List indexes = Arrays.asList(row("INDSCHEMA", "S", "INDNAME", "IX1", "TABSCHEMA", "S", "TABNAME", "T2"));

		ExplainCoreForLUW.PlanBuilder plan = new ExplainCoreForLUW.PlanBuilder(time, statements, operators, streams,
				arguments, objects, indexes);
		// Of the two statement rows, the rewritten SQL is the text of the EXPLAIN_LEVEL "P" row.
		assertEquals("SELECT Q1.ID", plan.rewriteSql);

		ExplainSqlResultDB2 result = new ExplainSqlResultDB2();
		result.setExplainTime(time);
		result.setMainTreeResult(result(plan.treeRows));
		result.setMainTableResult(result(plan.tableRows));
		result.setPredicateResult(result(new ArrayList()));

		ExplainStatisticsTreeModelLUW tree = new ExplainStatisticsTreeModelLUW(time);
		tree.setData(result);
		// Each dot is one level of depth; Fetch follows Table Scan here although its streams (4,
		// 5, 7) come after stream 3 in the list.
		assertEquals("    1      1  Return (Cost:30, Rows:5)\n"
				+ "    2      2  . Nested Loop Join (Cost:29, Rows:5)\n"
				+ "    3      3  . . Table Scan S.T1(Table) (Cost:10, Rows:100)\n"
				+ "    4      7  . . Fetch S.T2(Table) (Cost:15, Rows:5)\n"
				+ "    5      6  . . . Index Scan S.IX1(Index) (Cost:7, Rows:50)\n", tree.getTreeText());

		// The statistics table: the scan of T1 (prefetch, outer join under NLJOIN) and the index
		// access of T2 through IX1.
		ExplainStatisticsTableModelLUW table = new ExplainStatisticsTableModelLUW();
		table.setData(result);
		List<Map> rows = (List<Map>) table.getData();
		// Seven streams give only two rows, one per table access.
		assertEquals(2, rows.size());
		assertEquals("TBSCAN S T1 - - SEQUENTIAL NLJOIN L", cells(rows.get(0)));
		assertEquals("IXSCAN S T2 S IX1 - NLJOIN L", cells(rows.get(1)));
	}

	/** A raw row of the statistics table: one stream from its source to its target operator. */
	private static Map tableRow(int source, String sourceType, int target, String targetType, String table) {
		return row("STMTNO", 1, "SECTNO", 1, "SOURCE_ID", source, "SOURCE_TYPE", sourceType, "TARGET_ID", target,
				"TARGET_TYPE", targetType, "TABSCHEMA", table != null ? "S" : null, "TABNAME", table, "COST", BigDecimal.ONE);
	}

	@Test
	void aLastRowThatStartsABlockIsARowOfItsOwn() {
		// T1 is scanned into operator 2; the last raw row is the scan of T2, a block of its own.
		ExplainSqlResultDB2 result = new ExplainSqlResultDB2();
		// T1 goes into TBSCAN 3, which feeds HSJOIN 2; the last row starts a block of its own, so
		// T2 gets its own grid row, and MT and JTP stay empty on both.
		result.setMainTableResult(result(Arrays.asList(tableRow(-1, null, 3, "TBSCAN", "T1"),
				tableRow(3, "TBSCAN", 2, "HSJOIN", null), tableRow(-1, null, 4, "TBSCAN", "T2"))));
		result.setPredicateResult(result(new ArrayList()));

		ExplainStatisticsTableModelLUW table = new ExplainStatisticsTableModelLUW();
		table.setData(result);
		List<Map> rows = (List<Map>) table.getData();
		assertEquals(2, rows.size());
		assertEquals("TBSCAN S T1 - - - - -", cells(rows.get(0)));
		assertEquals("TBSCAN S T2 - - - - -", cells(rows.get(1)));
	}

	/**
	 * Joins eight cells with spaces and shows null values as "-"; each key must be present, since
	 * a missing cell makes getValue throw NullPointerException.
	 */
	private static String cells(Map row) {
		String[] keys = { "OPERATOR", "TABSCHEMA", "TABNAME", "ACCRTR", "ACNM", "PF", "MT", "JTP" };
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			Object value = ((DSGridCellModel) row.get(keys[i])).getValue();
			sb.append(i > 0 ? " " : "").append(value != null ? value : "-");
		}
		return sb.toString();
	}
}
