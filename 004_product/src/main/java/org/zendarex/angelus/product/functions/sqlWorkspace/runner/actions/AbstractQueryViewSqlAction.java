/*
 * Adds to an SQL action the bookkeeping for one statement run: its number and execution count, its
 * start and end positions, first, last and append flags, and start and end timestamps from which
 * an elapsed time is derived. Subclasses decide through isAddResult whether a result is added.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public abstract class AbstractQueryViewSqlAction extends SqlAction {

	private static final long serialVersionUID = -7926180952597073290L;

	/**
	 * All counters and positions default to 0 and all flags to false until they are set.
	 */
	protected int sqlNo = 0;
	protected int executeNum = 0;

	protected int sqlStartPosition = 0;
	protected int sqlEndPosition = 0;

	protected boolean isFirst = false;
	protected boolean isLast = false;
	protected boolean isAppendResult = false;
	public abstract boolean isAddResult();

	//   SQL実行開始時間、終了時間
	private long _startTime=0;
	private long _endTime=0;

	public int getSqlNo() {
		return sqlNo;
	}
	public void setSqlNo(int sqlNo) {
		this.sqlNo = sqlNo;
	}
	public int getExecuteNum() {
		return executeNum;
	}
	public void setExecuteNum(int executeNum) {
		this.executeNum = executeNum;
	}
	public int getSqlStartPosition() {
		return sqlStartPosition;
	}
	public void setSqlStartPosition(int sqlStartPosition) {
		this.sqlStartPosition = sqlStartPosition;
	}
	public int getSqlEndPosition() {
		return sqlEndPosition;
	}
	public void setSqlEndPosition(int sqlEndPosition) {
		this.sqlEndPosition = sqlEndPosition;
	}
	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	public boolean isLast() {
		return isLast;
	}
	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public boolean isAppendResult() {
		return this.isAppendResult;
	}

	public void setAppendResult(boolean isAppendResult) {
		this.isAppendResult = isAppendResult;
	}

	public long getStartTime() {
		return _startTime;
	}
	public void setStartTime(long time) {
		this._startTime=time;
	}
	public long getEndTime() {
		return _endTime;
	}
	public void setEndTime(long time) {
		this._endTime=time;
	}
	public long getElapsedTime() {
		// Returns -1 unless both timestamps have been set to positive values. For example, a start
		// of 1000 and an end of 1250 give 250, while an unset end of 0 gives -1.
		long elapsedTime=-1;
		if(this._startTime>0l && this._endTime>0l){
			elapsedTime=_endTime-_startTime;
		}
		return elapsedTime;
	}


}
