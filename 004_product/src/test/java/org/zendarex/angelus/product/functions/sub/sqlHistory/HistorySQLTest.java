/*
 * Appends three runs to a connection's history through the shared manager instance and flushes
 * them. It then reads them back through a new HistorySQL on the same key, standing in for a later
 * session, filtered to the workspace location.
 */
package org.zendarex.angelus.product.functions.sub.sqlHistory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;

/**
 * Scripts run in the workspace are appended to the connection's SQL history and written to
 * the workspace folder; a later session reads them back for the history dialog, by location.
 */
class HistorySQLTest {

	@Test
	void runsAreKeptPerConnectionAcrossSessions() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		HistorySQL history = HistorySQLManager.getInstance().getHistorySQL(connInfo.getConnectionKey());
		long now = System.currentTimeMillis();
		// as SqlExecuteAction records a script that ran without error
		history.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, now, now + 1500, "  select 1;\n");
		// This run has another location, so the workspace filter below must leave it out.
		history.appendSql(NLS_Constants.TOOLTIP_SQL_ITERATOR, now + 10, now + 20, "select 2");
		history.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, now + 2000, now + 2100, "select 3");
		// flush writes the appended runs before the second instance reads them; without it the
		// fresh HistorySQL may not see them.
		history.flush();

		List<HashMap> all = new HistorySQL(connInfo.getConnectionKey()).getSqlByLocation(NLS_Constants.TOOLTIP_SQL_WORKSPACE);
		// other tests may have run SQL on the same connection before: the last two runs are this test's
		List<HashMap> runs = all.subList(all.size() - 2, all.size());
		assertEquals("select 1;", runs.get(0).get("SQL_ORIGIN"));
		assertEquals(String.valueOf("select 1;".hashCode()), runs.get(0).get("SQL_HASH"));
		assertEquals("select 3", runs.get(1).get("SQL_ORIGIN"));
	}
}
