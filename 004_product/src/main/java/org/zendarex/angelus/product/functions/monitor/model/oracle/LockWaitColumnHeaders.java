/*
 * Defines the table columns of an Oracle lock-wait view as ColumnHeaderInfo entries. Each entry
 * gets a localized label from Messages2, an SWT alignment and a column name string, and every one
 * is created with the flag true. The constructor fills the map once and getHeaders hands it out.
 * The map's insertion order is the column order.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class LockWaitColumnHeaders
{

	/**
	 * Keyed by each header's getName(). LinkedHashMap keeps the order of the put calls, and a
	 * later put with an existing name replaces that value but keeps its first position.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> headers = new LinkedHashMap<String, ColumnHeaderInfo>();


	public LockWaitColumnHeaders()
	{
		super();
		// The map is complete when construction ends, so getHeaders never sees a partly built
		// list.
		buildHeaders();
	}// Constructor

	private void buildHeaders()
	{
		ColumnHeaderInfo header = null;
		// Holds the first column's header; it is put into the map like the others and not used
		// again.
		ColumnHeaderInfo keyColumnHeader = null;
		
		// -----------------------------------------------------------------------------------------------
		keyColumnHeader = new ColumnHeaderInfo(Messages2.instId, SWT.RIGHT, null, null, null, "INST_ID", true);
		// INST_ID is put first, so it comes first in iteration order.
		headers.put(keyColumnHeader.getName(), keyColumnHeader );

		header = new ColumnHeaderInfo(Messages2.sid, SWT.RIGHT, null, null, null, "SID", true);
		headers.put(header.getName(), header );

		// Counters and identifiers such as SERIAL# are right-aligned and text columns
		// left-aligned, while SQL_EXEC_TIME and LOGON_TIME below are also left-aligned.
		header = new ColumnHeaderInfo(Messages2.serialNumber, SWT.RIGHT, null, null, null, "SERIAL#", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.osPid, SWT.RIGHT, null, null, null, "OS PID", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.status, SWT.LEFT, null, null, null, "STATUS", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.userName, SWT.LEFT, null, null, null, "USERNAME", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.program, SWT.LEFT, null, null, null, "PROGRAM", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.module, SWT.LEFT, null, null, null, "MODULE", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.action, SWT.LEFT, null, null, null, "ACTION", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.objectOwner, SWT.LEFT, null, null, null, "OBJECT_OWNER", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.objectName, SWT.LEFT, null, null, null, "OBJECT_NAME", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.lockType, SWT.LEFT, null, null, null, "LOCK_TYPE", true);
		headers.put(header.getName(), header );

		// Every entry repeats the same three null arguments and true, and only label, alignment
		// and name differ. A new column is one more constructor-and-put pair at the wanted
		// position.
		header = new ColumnHeaderInfo(Messages2.lockWaitDepth, SWT.RIGHT, null, null, null, "LOCK_WAIT_DEPTH", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.parentInstance, SWT.RIGHT, null, null, null, "PARENT_INSTANCE", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.parentSid, SWT.RIGHT, null, null, null, "PARENT_SID", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.blockingSessionStatus, SWT.LEFT, null, null, null, "BLOCKING_SESSION_STATUS", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.secondsInWait, SWT.RIGHT, null, null, null, "SECONDS_IN_WAIT", true);
		headers.put(header.getName(), header );

		header = new ColumnHeaderInfo(Messages2.logonTime, SWT.LEFT, null, null, null, "LOGON_TIME", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.event, SWT.LEFT, null, null, null, "EVENT", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.sqlExecTime, SWT.LEFT, null, null, null, "SQL_EXEC_TIME", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.sqlId, SWT.LEFT, null, null, null, "SQL_ID", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.sqlChildNumber, SWT.RIGHT, null, null, null, "SQL_CHILD_NUMBER", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.rowWaitObj, SWT.RIGHT, null, null, null, "ROW_WAIT_OBJ#", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.rowWaitBlock, SWT.RIGHT, null, null, null, "ROW_WAIT_BLOCK#", true);
		headers.put(header.getName(), header );
		
		header = new ColumnHeaderInfo(Messages2.rowWaitRow, SWT.RIGHT, null, null, null, "ROW_WAIT_ROW#", true);
		headers.put(header.getName(), header );
		
		// ROW_WAIT_FILE# is the 26th and last put.
		header = new ColumnHeaderInfo(Messages2.rowWaitFile, SWT.RIGHT, null, null, null, "ROW_WAIT_FILE#", true);
		headers.put(header.getName(), header );
	}// buildHeaders()


	/**
	 * @return the headers
	 */
	public LinkedHashMap<String, ColumnHeaderInfo> getHeaders()
	{
		// Returns this instance's own map, not a copy, so a caller's changes are seen by every
		// other holder of this object.
		return headers;
	}

}// LockWaitColumnHeaders
