/*
 * Abstract base for actions that carry a SQL statement with its id, parameter marks, connection
 * key, schema, and properties. Subclasses supply run and may record a failure in the exception
 * field.
 */
package org.zendarex.angelus.product.actions;

import java.util.List;
import java.util.Properties;

import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;

//run에서 발생하는 예외는 호출하는 쪽에서 처리해야함.
public abstract class AbstractCriteriaAction {

	protected String							sqlioId;
	protected String							sql;
	protected List<ParamMarkInfo> 				paramList;
	
	protected String							connectionKey;
	
	/**
	 * There is no setter here, so only subclasses assign it. isException reports true once it is
	 * non-null.
	 */
	protected Exception							exception;
	
	protected Properties						properties;

	protected String							currentSchema;
	

	
	/**
	 * Exceptions thrown here propagate to the caller rather than being stored in the exception
	 * field.
	 */
	public abstract void run() throws Exception;

	public AbstractCriteriaAction() {
		super();
	}

	public String getSqlioId() {
		return sqlioId;
	}
	public void setSqlioId(String sqlioId) {
		this.sqlioId = sqlioId;
	}

	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<ParamMarkInfo> getParamList() {
		return paramList;
	}
	public void setParamList(List<ParamMarkInfo> paramList) {
		this.paramList = paramList;
	}

	public String getConnectionKey() {
		return connectionKey;
	}
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public Exception getException() {
		return exception;
	}
	public boolean isException() {
		if (exception != null) return true;
		else return false;
	}

	public String getCurrentSchema() {
		return currentSchema;
	}

	public void setCurrentSchema(String currentSchema) {
		this.currentSchema = currentSchema;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	
}
