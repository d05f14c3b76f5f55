/*
 * Extends the explain result bean with a package name, kept alongside the inherited connection
 * key, action, result and dynamic values.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2;

import java.io.Serializable;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;

public class ExplainResultModelDB2 extends ExplainResultModel implements IConnectionKey, Serializable {
	
	private static final long serialVersionUID = 6506648770413639109L;
	
	private String packageName =null;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void dispose() {}
	
	/**
	 * Builds a new instance holding the same five values as oldModel. The action and result are
	 * passed by reference rather than copied, and a null oldModel throws NullPointerException.
	 */
	public static ExplainResultModelDB2 migrate(ExplainResultModelDB2 oldModel) {
		ExplainResultModelDB2 rtn = new ExplainResultModelDB2();
		rtn.setAction(oldModel.getAction());
		rtn.setConnectionKey(oldModel.getConnectionKey());
		rtn.setDynamic(oldModel.isDynamic());
		rtn.setPackageName(oldModel.getPackageName());
		rtn.setResult(oldModel.getResult());
		
		return rtn;
	}
}
