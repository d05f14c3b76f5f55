/*
 * Carries the settings an action needs as mutable fields and leaves it to subclasses to store the
 * target. The base run() executes nothing; it reports an UnsupportedOperationException wrapped in
 * a Result. Any subclass that does real work therefore overrides run().
 */
package org.zendarex.develop.plugin.jdbc.framework.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import org.zendarex.develop.plugin.jdbc.framework.result.Result;

/**
 * Base of the actions: what to run (id, iBATIS statement id, parameters), where (the key of the
 * registered connection info, or a connection given directly) and who receives the result.
 * Subclasses do the work in run().
 */
public abstract class SqlAction implements ISqlAction, Serializable {

	private static final long serialVersionUID = 1L;

	protected String id = null;
	protected String text = null;
	/**
	 * Transient, like connection: both come back null after serialization, while the ids, the text
	 * and the parameters are kept.
	 */
	protected transient Object data = null;
	protected String sqlId = null;
	protected String connectionKey = null;
	/**
	 * Created lazily by getParameterMap; setParameterMap may set it back to null.
	 */
	protected HashMap parameterMap = null;
	protected transient Connection connection = null;

	public SqlAction() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * Never null: an empty map is created on first use, so callers can add the connection's
	 * default parameters to it in place.
	 */
	public HashMap getParameterMap() {
		if (parameterMap == null) {
			parameterMap = new HashMap();
		}
		return parameterMap;
	}

	public void setParameterMap(HashMap parameterMap) {
		this.parameterMap = parameterMap;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Actions that only carry their settings (menu actions whose work is done elsewhere) run no
	 * statement of their own: the target, if any, receives a Result saying so.
	 */
	public void run() {
		ISqlActionTarget target = getTarget();
		// Without a target nothing happens at all, because the failure is reported only through
		// the Result.
		if (target != null) {
			Result result = new Result();
			// The message names the runtime class, so the receiver can tell which action has no
			// work of its own.
			result.setException(new UnsupportedOperationException(getClass().getName() + " runs no statement of its own"));
			target.receive(this, result);
		}
	}

	public abstract ISqlActionTarget getTarget();

	public abstract void setTarget(ISqlActionTarget target);
}
