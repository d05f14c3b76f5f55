/*
 * Feeds TablespaceGridModel raw rows shaped like the catalog query's result, one map per
 * tablespace and partition. It checks the three things the model derives from them: the grid
 * result, the per-partition totals line, and the pie model. A helper builds each row with the
 * columns the model reads. The second test blanks USED_PAGE_SIZE on one partition to show the grid
 * is still built.
 */
package org.zendarex.angelus.product.functions.storage.usage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

/**
 * The DB2 tablespace grid (tbsp.manager.tbsp.tbsp.luw): one row per tablespace with a DPn column per
 * database partition after the 15 fixed and 2 sum columns, a totals line per partition, and a pie
 * of used pages per partition group.
 */
class TablespaceGridModelTest {

	/**
	 * The group name gets a trailing space while the pie names asserted below have none, so the
	 * model must trim it; the tablespace name is "TS" plus the id.
	 */
	private static Map<String, Object> row(int tbspId, String group, int partition, double used, double total,
			double rate) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("TBSPACE_ID", tbspId);
		map.put("DBPG_NAME", group + " ");
		map.put("TBSP_NAME", "TS" + tbspId);
		map.put("DBPARTITIONNUM", partition);
		map.put("USED_PAGE_SIZE", used);
		map.put("TOTAL_PAGE_SIZE", total);
		map.put("TBSP_USED_RATE", rate);
		return map;
	}

	@Test
	void partitionsBecomeColumnsWithSumsTotalsAndPie() {
		List<Object> rows = new ArrayList<Object>();
		// Tablespace 2 spans partitions 0 and 1, and tablespace 3 exists only on partition 0,
		// which gives it a missing DP1 cell.
		rows.add(row(2, "IBMDEFAULTGROUP", 0, 100, 400, 25.0));
		rows.add(row(2, "IBMDEFAULTGROUP", 1, 300, 400, 75.0));
		rows.add(row(3, "IBMCATGROUP", 0, 50, 100, 50.0));
		SqlResult result = new SqlResult();
		result.setData(rows);

		// false selects the used-pages mode; refresh(true) further down switches to rates.
		TablespaceGridModel model = new TablespaceGridModel(result, false);
		SqlResult grid = model.getGridResult();
		// TablespaceView builds the partition headers from column 17 on.
		assertEquals(Arrays.asList("DP0", "DP1"), grid.getColumns().subList(17, grid.getColumns().size()));
		// The two input rows of tablespace 2 merge into one grid row, so grid row 0 is TS2 and row
		// 1 is TS3.
		List<?> ts2 = (List<?>) grid.getRows().get(0);
		List<?> ts3 = (List<?>) grid.getRows().get(1);
		// Worked values for TS2: column 0 is the id 2, 3 the name, 8 the partition number 0 of its
		// first row, 15 the used sum 100 + 300 = 400, and 16 the total sum 400 + 400 = 800.
		assertEquals(Arrays.asList(2, "TS2", 0, 400.0, 800.0), Arrays.asList(ts2.get(0), ts2.get(3), ts2.get(8),
				ts2.get(15), ts2.get(16)));
		DSGridCellModel dp0 = (DSGridCellModel) ts2.get(17);
		DSGridCellModel dp1 = (DSGridCellModel) ts2.get(18);
		assertEquals(Arrays.asList(100.0, 300.0), Arrays.asList(dp0.getValue(), dp1.getValue()));
		// The DP cells carry their own foreground colour; the test pins DP0 to blue and DP1 to
		// red.
		assertEquals(new RGB(0, 0, 255), dp0.getForeground().getRGB());
		assertEquals(new RGB(255, 0, 0), dp1.getForeground().getRGB());
		// TS3 has no row for partition 1, so its DP1 cell is null rather than a zero-valued cell.
		assertNull(ts3.get(18));

		// Totals row: index 16 is "-", 17 is partition 0's used pages 100 (TS2) + 50 (TS3) = 150,
		// and 18 is partition 1's 300.
		List<Object> totals = model.getResultRows().get(0);
		assertEquals(Arrays.asList("-", 150.0, 300.0), totals.subList(16, 19));
		List<String> slices = new ArrayList<String>();
		for (PieSeries series : model.getPieModel().getSeriesList())
			slices.add(series.getName() + "=" + series.getValue());
		// One slice per partition group with its used pages summed, in order of first appearance:
		// 100 + 300 = 400 for the default group and 50 for the catalog group.
		assertEquals(Arrays.asList("IBMDEFAULTGROUP=400.0", "IBMCATGROUP=50.0"), slices);

		// The used-ratio mode shows the rates, and each partition's total is used over allocated pages.
		model.refresh(true);
		ts2 = (List<?>) model.getGridResult().getRows().get(0);
		assertEquals(75.0, ((DSGridCellModel) ts2.get(18)).getValue());
		// Partition 0: (100 + 50) used over (400 + 100) allocated = 150 / 500 = 30%; partition 1:
		// 300 / 400 = 75%.
		assertEquals(Arrays.asList(30.0, 75.0), model.getResultRows().get(0).subList(17, 19));
	}

	@Test
	void partitionWithoutUsedPagesStillBuildsTheGrid() {
		List<Object> rows = new ArrayList<Object>();
		rows.add(row(2, "IBMDEFAULTGROUP", 0, 100, 400, 25.0));
		Map<String, Object> noUsage = row(2, "IBMDEFAULTGROUP", 1, 0, 400, 0.0);
		// The row keeps its TOTAL_PAGE_SIZE of 400, but its used pages become null.
		noUsage.put("USED_PAGE_SIZE", null);
		rows.add(noUsage);
		SqlResult result = new SqlResult();
		result.setData(rows);

		TablespaceGridModel model = new TablespaceGridModel(result, false);
		// Both rows still merge into one grid row for tablespace 2.
		assertEquals(1, model.getGridResult().getRows().size());
		// Partition 0 totals 100, while the partition with null used pages yields the string "NaN"
		// in its total cell.
		assertEquals(Arrays.asList("-", 100.0, "NaN"), model.getResultRows().get(0).subList(16, 19));
		// The pie counts only the 100 used pages of partition 0.
		assertEquals(100.0, model.getPieModel().getSeriesList().get(0).getValue());
	}
}
