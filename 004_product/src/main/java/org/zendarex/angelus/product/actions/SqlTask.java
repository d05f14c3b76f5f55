/*
 * Base class for a unit of SQL work. Subclasses implement execute. The fields carry the SQL text,
 * its parameter markers, descriptive text, a hint, extra properties and any error from running it.
 * A caller can set these, run execute, and then inspect hasError and getError.
 */
package org.zendarex.angelus.product.actions;

import java.util.List;
import java.util.Properties;

import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;

/**
 * Sql実行処理
 */

public abstract class SqlTask {

	protected String name;
	protected String description;// 説明
	protected List<ParamMarkInfo> paramMarks; // パラメータ
	protected String sql; 
	/**
	 * There is no setter, so only subclass or same-package code records an execution failure here;
	 * hasError reports whether this field is non-null.
	 */
	protected Exception error; // 実行エラー
	protected Properties properties; // 添付情報
	protected String hint; // ヒント
	
	// 処理
	public abstract void execute() throws Exception;	
	
	// getter / setter
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<ParamMarkInfo> getParamMarks() {
		return paramMarks;
	}
	public void setParamMarks(List<ParamMarkInfo> paramMarks) {
		this.paramMarks = paramMarks;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public Exception getError() {
		return error;
	}
	public boolean hasError(){
		if(error != null) return true;
		return false;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public Properties getProperties() {
		return properties;
	}
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
		
}
