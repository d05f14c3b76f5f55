/*
 * String constants for the monitor code: four keys framed by double underscores, three upper-case
 * names, and four toolbar action ids for the first, previous, forward and last moves through a
 * history.
 */
package org.zendarex.angelus.product.functions.monitor;

public class MonitorKeys {
	public static final String FILTER = "__FILTER__";
	public static final String ROW_COUNT = "__ROWCNT__";
	public static final String NEXT = "__NEXT__";

	public static final String DB_VERSION = "__DB_VERSION__";

	public static final String DB_PARTITION_NUM = "DBPARTITIONNUM";
	public static final String APPLICATION_STATUS = "APPL_STATUS";
	public static final String INSTANCE_ID = "INST_ID";

	// TOOLBAR ACTIONS
	public static final String HISTORY_LAST = "AdminTool.SnapshotView.actions.HistoryLast";
	public static final String HISTORY_FORWARD = "AdminTool.SnapshotView.actions.HistoryForward";
	public static final String HISTORY_PREVIOUS = "AdminTool.SnapshotView.actions.HistoryPrevious";
	public static final String HISTORY_FIRST = "AdminTool.SnapshotView.actions.HistoryFirst";

}
