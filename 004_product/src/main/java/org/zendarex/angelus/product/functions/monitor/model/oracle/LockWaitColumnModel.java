/*
 * Builds the fixed, ordered set of 26 column headers for a table of Oracle lock wait sessions,
 * with one ColumnHeaderInfo per column, all created once by the constructor. The map is a
 * LinkedHashMap, so iterating it gives the columns in the order they are put. That is the same
 * order in which LockWaitRowModel reads its input row and lays out its own values, so the two are
 * kept in step. Callers read the finished map through getLockWaitColHeaderInfoMap.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class LockWaitColumnModel {
	/**
	 * Keyed by each header's getName() value, and insertion order is the display order. A repeated
	 * key would replace the earlier header's value but keep that header's original position,
	 * because LinkedHashMap does not reorder on a put to an existing key.
	 */
	private LinkedHashMap<String,ColumnHeaderInfo> lockWaitColHeaderInfoMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public LockWaitColumnModel() {
		createLockWaitColHeaderInfo();
	}
	
	/**
	 * Fills the map in column order. Numeric columns such as ids, depths, seconds and the row-wait
	 * numbers are right aligned with SWT.RIGHT, and text columns with SWT.LEFT. Each header also
	 * carries its column label string as the sixth argument, for example "SERIAL#" for the serial
	 * number column.
	 */
	private void createLockWaitColHeaderInfo()
	{
		ColumnHeaderInfo colHeaderInfo = null;
		// INST_ID comes first, matching position 0 of LockWaitRowModel, which is the position that
		// setLockStatus later replaces with an image cell.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_INST_ID, SWT.RIGHT, null, null, null, "INST_ID", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SID, SWT.RIGHT, null, null, null, "SID", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SERIAL_NUM, SWT.RIGHT, null, null, null, "SERIAL#", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_OS_PID, SWT.RIGHT, null, null, null, "OS PID", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_STATUS, SWT.LEFT, null, null, null, "STATUS", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_USERNAME, SWT.LEFT, null, null, null, "USERNAME", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PROGRAM, SWT.LEFT, null, null, null, "PROGRAM", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_MODULE, SWT.LEFT, null, null, null, "MODULE", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_ACTION, SWT.LEFT, null, null, null, "ACTION", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_OBJECT_OWNER, SWT.LEFT, null, null, null, "OBJECT_OWNER", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_OBJECT_NAME, SWT.LEFT, null, null, null, "OBJECT_NAME", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LOCK_TYPE, SWT.LEFT, null, null, null, "LOCK_TYPE", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LOCK_WAIT_DEPTH, SWT.RIGHT, null, null, null, "LOCK_WAIT_DEPTH", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PARENT_INSTANCE, SWT.RIGHT, null, null, null, "PARENT_INSTANCE", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PARENT_SID, SWT.RIGHT, null, null, null, "PARENT_SID", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_BLOCKING_SESSION_STATUS, SWT.LEFT, null, null, null, "BLOCKING_SESSION_STATUS", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SECONDS_IN_WAIT, SWT.RIGHT, null, null, null, "SECONDS_IN_WAIT", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// LOGON_TIME and SQL_EXEC_TIME hold Timestamp values in the row model, yet they are left
		// aligned like text.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LOGON_TIME, SWT.LEFT, null, null, null, "LOGON_TIME", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_EVENT, SWT.LEFT, null, null, null, "EVENT", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SQL_EXEC_TIME, SWT.LEFT, null, null, null, "SQL_EXEC_TIME", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SQL_ID, SWT.LEFT, null, null, null, "SQL_ID", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SQL_CHILD_NUMBER, SWT.RIGHT, null, null, null, "SQL_CHILD_NUMBER", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_ROW_WAIT_OBJ_NUM, SWT.RIGHT, null, null, null, "ROW_WAIT_OBJ#", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_ROW_WAIT_BLOCK_NUM, SWT.RIGHT, null, null, null, "ROW_WAIT_BLOCK#", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_ROW_WAIT_ROW_NUM, SWT.RIGHT, null, null, null, "ROW_WAIT_ROW#", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// This is the last of the 26 headers, matching the last value LockWaitRowModel reads, at
		// index 25.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_ROW_WAIT_FILE_NUM, SWT.RIGHT, null, null, null, "ROW_WAIT_FILE#", true);
		this.lockWaitColHeaderInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
	}
	
	/**
	 * Returns the model's own map, not a copy, so any change a caller makes to it is seen by every
	 * later caller.
	 */
	public LinkedHashMap<String,ColumnHeaderInfo> getLockWaitColHeaderInfoMap()
	{
		return this.lockWaitColHeaderInfoMap;
	}
}
