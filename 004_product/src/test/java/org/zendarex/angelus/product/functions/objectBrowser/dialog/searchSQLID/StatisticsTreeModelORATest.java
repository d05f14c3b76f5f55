/*
 * Feeds two Oracle plan lines, a SELECT STATEMENT and a full scan beneath it, to
 * StatisticsTreeModelORA through a SqlResult. It checks all three outputs. The plan text has one
 * line per row. The predicate text holds only the scan's filter. The tree is one timestamped root
 * over the select, which is over the scan. The scan, which carries a filter predicate, is the node
 * flagged as a warning.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * Oracle: the plan lines of a cursor, as ORA.common.get.planInfo returns them, become
 * the plan tree, the plan text and the predicate text of the SQL-ID search dialog.
 */
class StatisticsTreeModelORATest {

	private static final String[] COLUMNS = { "SQL_ID", "OPERATION", "OBJECT_OWNER", "OBJECT_NAME", "OBJECT_TYPE",
			"SEARCH_COLUMNS", "ID", "ORD", "PARENT_ID", "DEPTH", "POSITION", "COST", "CARDINALITY", "OTHER", "CPU_COST",
			"IO_COST", "ACCESS_PREDICATES", "FILTER_PREDICATES", "TIMESTAMP" };

	/**
	 * Pairs each of the first COLUMNS.length values with the column name at the same index.
	 * Passing fewer values throws ArrayIndexOutOfBoundsException.
	 */
	private static LinkedHashMap line(Object... values) {
		LinkedHashMap row = new LinkedHashMap();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], values[i]);
		}
		return row;
	}

	@Test
	void planLinesBecomeTreeAndTexts() {
		Timestamp at = Timestamp.valueOf("2024-05-06 07:08:09");
		BigDecimal zero = BigDecimal.ZERO, one = BigDecimal.ONE, two = BigDecimal.valueOf(2);
		List data = new ArrayList();
		// Root line: ID 0, ORD 2, no PARENT_ID, depth 0 and cost 3 with no cardinality, so its
		// plan line shows only cost=3 and no indent.
		data.add(line("abc", "SELECT STATEMENT", null, null, null, null, zero, two, null, zero, BigDecimal.valueOf(3),
				BigDecimal.valueOf(3), null, null, null, null, null, null, at));
		// Child line: ID 1, ORD 1, PARENT_ID 0 and depth 1, which gives one dot of indent. Its
		// cost 3 and cardinality 14 appear as cost=3 card=14.
		data.add(line("abc", "TABLE ACCESS FULL", "SCOTT", "EMP", "TABLE", null, one, one, zero, one, one,
				BigDecimal.valueOf(3), BigDecimal.valueOf(14), null, null, null, null, "\"SAL\">1000", at));
		SqlResult result = new SqlResult();
		result.setData(data);

		StatisticsTreeModelORA model = new StatisticsTreeModelORA();
		model.setData(result);

		assertEquals("    0      2  SELECT STATEMENT ( cost=3)\n"
				+ "    1      1  . TABLE ACCESS FULL of \"SCOTT\".\"EMP\"(TABLE) ( cost=3 card=14)\n", model.getPlanText());
		assertEquals("    1  filter( \"SAL\">1000)\n", model.getPredicateText());

		Object[] roots = model.getRootArray();
		assertEquals(1, roots.length);
		StatisticsTreeDataORA root = (StatisticsTreeDataORA) roots[0];
		assertEquals("#ORD [ID] Access Plan (" + at + ")", root.getText());
		StatisticsTreeDataORA select = root.getChilds().get(0);
		StatisticsTreeDataORA scan = select.getChilds().get(0);
		assertEquals(Arrays.asList(0, 1), Arrays.asList(select.getId(), scan.getId()));
		assertEquals("[1]TABLE ACCESS FULL SCOTT.EMP", scan.getText());
		assertFalse(select.isWarning());
		assertTrue(scan.isWarning());
	}
}
