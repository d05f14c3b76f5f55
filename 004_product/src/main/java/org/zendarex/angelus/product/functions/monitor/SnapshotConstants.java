/*
 * Holds string constants for snapshot monitoring: parameter names used with SQL, and identifiers
 * of the history navigation actions (first, previous, forward, last).
 */
package org.zendarex.angelus.product.functions.monitor;

/**
 * <p/>
 * 
 * <b>SnapshotConstants</b>:
 * <p/>
 * 
 * Snapshot 관련된 상수 클래스 
 * 
 */
public class SnapshotConstants {
	
	/**
	 * The first four keys use a double-underscore form; the rest are bare names.
	 */
	public static final String SQL_PARAM_FILTER = "__FILTER__";
	public static final String SQL_PARAM_ROWCNT = "__ROWCNT__";
	public static final String SQL_PARAM_NEXT = "__NEXT__";
	public static final String SQL_PARAM_DBVERSION = "__DB_VERSION__";
	public static final String SQL_PARAM_DBPARTITIONNUM = "DBPARTITIONNUM";
	public static final String SQL_PARAM_APPL_STATUS = "APPL_STATUS";
	public static final String SQL_PARAM_INST_ID = "INST_ID";

	/**
	 * Each action identifier shares the AdminTool.SnapshotView.actions prefix.
	 */
	public static final String HISTORY_NAVI_LAST = "AdminTool.SnapshotView.actions.HistoryLast";
	public static final String HISTORY_NAVI_FORWARD = "AdminTool.SnapshotView.actions.HistoryForward";
	public static final String HISTORY_NAVI_PREVIOUS = "AdminTool.SnapshotView.actions.HistoryPrevious";
	public static final String HISTORY_NAVI_FIRST = "AdminTool.SnapshotView.actions.HistoryFirst";

}
