/*
 * Holds the outcome of one explain run as a serializable bean: the connection key it ran against,
 * the SQL action, the explain result and a dynamic flag. Each value is set and read through plain
 * accessors with no checks.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models;

import java.io.Serializable;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

public class ExplainResultModel implements IConnectionKey, Serializable {
	
	private static final long serialVersionUID = 750876655491396117L;
	
	private String connectionKey = null;
	
	/**
	 * Starts true, so a model reports dynamic until setDynamic(false) is called.
	 */
	private boolean isDynamic = true;
	
	private ISqlAction action = null;
	private IExplainSqlResult result = null;
	
	public boolean isDynamic() {
		return isDynamic;
	}
	
	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	@Override
	public String getConnectionKey() {
		return this.connectionKey;
	}
	
	public ISqlAction getAction() {
		return action;
	}
	
	public void setAction(ISqlAction action) {
		this.action = action;
	}
	
	public IExplainSqlResult getResult() {
		return result;
	}
	
	public void setResult(IExplainSqlResult result) {
		this.result = result;
	}
	
	/**
	 * Empty here, and the DB2 subclass's override is empty as well.
	 */
	public void dispose() {
	}
	
}
