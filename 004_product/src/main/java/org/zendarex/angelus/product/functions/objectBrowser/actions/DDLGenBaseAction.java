/*
 * Base SQL action that holds the target meant to receive results and a cancel flag raised by
 * cancel(). The flag is never cleared here, so once cancel() is called the instance stays
 * cancelled.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

/**
 * 객체 정보를 조회하기 위한 Action Class
 * 
 */
public class DDLGenBaseAction extends SqlAction implements ICancelable, IReflect{
	protected ISqlActionTarget target = null;
	protected DDLGenBaseAction  self = null;
	protected boolean isCancel = false;
	
	/**
	 * Default Constructor
	 */
	public DDLGenBaseAction() {
		// self gives anonymous inner classes a reference to this action, since inside them "this"
		// is the inner object.
		self = this;
	}

	public void cancel(){
		isCancel = true;
	}

	public ISqlActionTarget getTarget() {
		return target;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
}
