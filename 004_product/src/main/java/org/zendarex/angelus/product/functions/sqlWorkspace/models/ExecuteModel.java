/*
 * Carries the options for one execution request, namely an int type, two flags and the
 * ConnectionModel to run against, each kept as a plain property with no checks.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

public class ExecuteModel {
	
	private int execType = 0;
	private boolean isAll = false;
	private boolean isAppend = false;
	
	/**
	 * This stays null until setConnModel is called.
	 */
	private ConnectionModel connModel = null;
	
	public ExecuteModel() {
		super();
	}

	public int getExecType() {
		return execType;
	}
	public void setExecType(int execType) {
		this.execType = execType;
	}
	public boolean isAll() {
		return isAll;
	}
	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}
	public boolean isAppend() {
		return isAppend;
	}
	public void setAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}
	
	public ConnectionModel getConnModel() {
		return connModel;
	}
	public void setConnModel(ConnectionModel connModel) {
		this.connModel = connModel;
	}

}
