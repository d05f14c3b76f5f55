/*
 * Describes a runnable unit of database work through its id, display text, statement id,
 * connection key and parameter map, plus the target that the outcome goes to.
 */
package org.zendarex.develop.plugin.jdbc.framework.sql;

import java.util.HashMap;

/**
 * One unit of database work. It is run (on a worker thread or inline) through run() and hands its
 * result to its target.
 */
public interface ISqlAction extends Runnable {

	public String getId();

	/** Label of the action (menu or popup item text). */
	public String getText();

	public void setText(String text);

	public String getSqlId();

	public void setSqlId(String sqlId);

	public String getConnectionKey();

	public void setConnectionKey(String connectionKey);

	public HashMap getParameterMap();

	public void setParameterMap(HashMap parameterMap);

	public void setTarget(ISqlActionTarget target);
}
