/*
 * A result type that only adds a mutable sql id, set on construction, to
 * ObjectBrowserBaseSqlResult.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.result;

public class ObjectBrowserOtherResultLUW extends ObjectBrowserBaseSqlResult {
	String sqlId = "";

	public ObjectBrowserOtherResultLUW(String sqlid) {
		this.sqlId = sqlid;

	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getSqlId() {
		return sqlId;
	}

}
