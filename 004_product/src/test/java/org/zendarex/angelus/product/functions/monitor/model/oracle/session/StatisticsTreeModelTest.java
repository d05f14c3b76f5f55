/*
 * Builds rows in the column layout of the open-cursor plan query, hands them to
 * StatisticsTreeModel in a SqlResult, and checks the StatisticsTreeData tree, the predicate text
 * and the plan text. The rows nest by PARENT_ID under one root labelled with their TIMESTAMP. An
 * empty result gives empty texts.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * The plan tree of an open cursor (session detail, Plan tab): rows in the layout of
 * ORA.snap.object.sql.Session.detail.OpenCursor.Plan nest under their PARENT_ID.
 */
class StatisticsTreeModelTest {

	/**
	 * The values list in row must follow this order, one value per column.
	 */
	private static final String[] COLUMNS = { "SQL_ID", "OPERATION", "OBJECT_OWNER", "OBJECT_NAME", "OBJECT_TYPE",
			"SEARCH_COLUMNS", "ID", "ORD", "PARENT_ID", "DEPTH", "POSITION", "COST", "CARDINALITY", "OTHER", "CPU_COST",
			"IO_COST", "ACCESS_PREDICATES", "FILTER_PREDICATES", "TIMESTAMP", "OPTIMIZER", "BYTES" };
	private static final Timestamp WHEN = Timestamp.valueOf("2024-01-02 03:04:05");

	private static Map<String, Object> row(int id, Integer parent, int depth, String operation, String name,
			String access, String filter, String optimizer) {
		// Owner and type are set only when a name is; ORD is 4 - id, so ids 0 to 3 get ORD 4 to 1.
		List<Object> values = Arrays.asList("abc", operation, name == null ? null : "SCOTT", name,
				name == null ? null : "TABLE", null, bd(id), bd(4 - id), parent == null ? null : bd(parent), bd(depth),
				bd(1), bd(3), bd(14), null, null, null, access, filter, WHEN, optimizer, bd(100));
		// Keeps the columns in COLUMNS order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < COLUMNS.length; i++)
			map.put(COLUMNS[i], values.get(i));
		return map;
	}

	private static BigDecimal bd(int value) {
		return BigDecimal.valueOf(value);
	}

	@Test
	void rowsNestUnderTheirParentsBelowATimestampedRoot() {
		List<Object> rows = new ArrayList<Object>();
		rows.add(row(0, null, 0, "SELECT STATEMENT", null, null, null, "ALL_ROWS"));
		rows.add(row(1, 0, 1, "HASH JOIN", null, "E.DEPTNO=D.DEPTNO", null, null));
		rows.add(row(2, 1, 2, "TABLE ACCESS FULL", "DEPT", null, null, null));
		rows.add(row(3, 1, 2, "TABLE ACCESS FULL", "EMP", null, "E.SAL>1000", null));
		SqlResult result = new SqlResult();
		result.setData(rows);

		StatisticsTreeModel model = new StatisticsTreeModel();
		model.setData(result);

		Object[] roots = model.getRootArray();
		assertEquals(1, roots.length);
		StatisticsTreeData root = (StatisticsTreeData) roots[0];
		assertEquals("#ORD [ID] Access Plan (2024-01-02 03:04:05.0)", root.toString());
		StatisticsTreeData select = root.getChilds().get(0);
		assertEquals("[0]SELECT STATEMENT ALL_ROWS", select.toString());
		StatisticsTreeData join = select.getChilds().get(0);
		// With no owner, name or optimizer, the label still ends in a space.
		assertEquals("[1]HASH JOIN ", join.toString());
		assertEquals(Arrays.asList("[2]TABLE ACCESS FULL SCOTT.DEPT", "[3]TABLE ACCESS FULL SCOTT.EMP"),
				Arrays.asList(join.getChilds().get(0).toString(), join.getChilds().get(1).toString()));
		// Only rows with a predicate are listed, by ID: row 1 has an access predicate and row 3 a
		// filter predicate.
		assertEquals("    1  access( E.DEPTNO=D.DEPTNO)\n    3  filter( E.SAL>1000)\n", model.getPredicateText());
		// The fourth plan line is row ID 3 with ORD 4 - 3 = 1, at depth 2 (". . "), with owner and
		// name quoted and the type in parentheses.
		assertTrue(model.getPlanText().split("\n")[3].startsWith("    3      1  . . TABLE ACCESS FULL of \"SCOTT\".\"EMP\"(TABLE)"));
	}

	@Test
	void anEmptyPlanGivesEmptyTexts() {
		SqlResult result = new SqlResult();
		result.setData(new ArrayList<Object>());

		StatisticsTreeModel model = new StatisticsTreeModel();
		model.setData(result);

		// With no rows, both texts come back as empty strings.
		assertEquals("", model.getPlanText());
		assertEquals("", model.getPredicateText());
	}
}
