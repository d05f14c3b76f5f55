/*
 * Sorts rows of the form ("key", value) with a GridSorter set to sort on column 1, then checks the
 * order of the values. Nulls come first. Integer, Double, BigDecimal and Long values sort by
 * numeric value. Grouped number text sorts by value, ahead of other text. Cell models sort by the
 * value they wrap, with timestamps before text.
 */
package org.zendarex.develop.plugin.nebula.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;

/**
 * The row order a sorted result column shows, which the exports re-create with the same sorter:
 * nulls first, numbers (also as grouped text) by value, then dates, then other text.
 */
class GridSorterTest {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<Object> sortColumn(Object... values) {
		List rows = new ArrayList();
		for (Object value : values)
			rows.add(Arrays.asList("key", value));
		GridSorter sorter = new GridSorter();
		// Index 1 is the value. Index 0 holds the same "key" in every row, so only the value can
		// decide the order.
		sorter.setSortColumnOrderNo(1);
		Collections.sort(rows, sorter);
		List<Object> column = new ArrayList<Object>();
		// Strips each row back to its value, so the assertions compare plain value lists.
		for (Object row : rows)
			column.add(((List) row).get(1));
		return column;
	}

	@Test
	void numbersByValueWithNullsFirst() {
		assertEquals(Arrays.asList(null, -3, 2.5, new BigDecimal("10"), 100L),
				sortColumn(100L, new BigDecimal("10"), null, 2.5, -3));
	}

	@Test
	void groupedNumberTextByValueBeforeOtherText() {
		// "abc" sorts before "Abd", so other text is not ordered by raw character code, which
		// would put "Abd" first. "987" sorts before "1,234" because grouped text compares as
		// numbers.
		assertEquals(Arrays.asList("987", "1,234", "12,345.6", "abc", "Abd"),
				sortColumn("Abd", "12,345.6", "abc", "1,234", "987"));
	}

	@Test
	void cellModelsByTheirValuesAndDatesByTime() {
		DSGridCellModel late = new DSGridCellModel();
		late.setValue(new Timestamp(2000L));
		DSGridCellModel early = new DSGridCellModel();
		early.setValue(new Timestamp(1000L));
		assertEquals(Arrays.asList(early, late, "text"), sortColumn("text", late, early));
	}
}
