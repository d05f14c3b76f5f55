/*
 * Holds one runner SQL action together with the result-set result it produced, and reports the
 * action's connection key. close releases the result first, and then the action once every result
 * set is closed. It does this only when the action has next-fetch enabled.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.models;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.IRunnerSqlAction;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;

public class RunnerResultSubModel implements IConnectionKey {
	
	private IRunnerSqlAction action = null;
	private IResultSetSqlResult result = null;

	public void dispose(){
		
	}
	
	public void setAction(IRunnerSqlAction action) {
		this.action = action;
	}

	public IRunnerSqlAction getAction() {
		return action;
	}

	public void setResult(IResultSetSqlResult result) {
		this.result = result;
	}

	public IResultSetSqlResult getResult() {
		return result;
	}
	
	/**
	 * Requires setAction to have been called, since the key is read straight from the action.
	 */
	public String getConnectionKey() {
		return action.getConnectionKey();
	}
	
	public void close(){
		if(action.isEnableNextFetch()){
			try {
				if(result != null){
					result.close();
					// The action is closed only after the result reports every result set closed;
					// otherwise the action stays open.
					if(result.isAllResultSetClosed()){
						action.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
