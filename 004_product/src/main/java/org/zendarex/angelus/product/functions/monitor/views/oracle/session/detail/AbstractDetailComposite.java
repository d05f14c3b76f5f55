/*
 * Base for SWT detail panes that run snapshot SQL and show the result: callers set id, SQL id,
 * connection key and parameter map through the setters, then call execute, and results come back
 * through the ISqlActionTarget callback. init clears what is shown, and the protected fields are
 * shared with subclasses.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.HashMap;

import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractDetailComposite extends Composite implements ISqlActionTarget, IReflect{
	protected String id= null;
	protected String sqlId = null;
	protected String connectionKey = null;
	protected HashMap<String, Object> parameter = null;
	
	public AbstractDetailComposite(Composite parent, int style) {
		super(parent, style);
		
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void setParameter(HashMap<String, Object> parameter) {
		this.parameter = parameter;
	}

	/**
	 * Starts the query using the fields set so far, so the setters must be called first.
	 */
	public abstract void execute();
	
	public abstract void init();

}
