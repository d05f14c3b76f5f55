/*
 * Abstract base for object-browser SQL actions that carries display and paging settings: image,
 * id, filterable, bulk, next-request and row count. Its getParameterMap adds or removes the
 * __ROWCNT__ parameter from these settings before subclasses run the query.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import java.util.HashMap;

import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.graphics.Image;

public abstract class ObjectBrowserSqlAction extends SqlAction implements IObjectBrowserSqlAction, IReflect {

	protected ISqlActionTarget target;
	protected String id;
	protected Image image = null;
	/**
	 * Default page size used as __ROWCNT__.
	 */
	protected int rowCnt = 101;
	protected boolean nextRequest = false; 
	protected boolean filterable = true; 
	protected boolean bulk = false;
	
	/**
	 * Disables the row limit when false, whatever rowCnt holds.
	 */
	private boolean isNextable = true;
	
	public ObjectBrowserSqlAction() {
	}

	public ObjectBrowserSqlAction(String connectionKey) {
		super();
		this.connectionKey = connectionKey;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
	
	public boolean isFilterable() {
		return filterable;
	}

	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
	}

	public int getRowCnt() {
		return rowCnt;
	}

	public void setRowCnt(int rowCnt) {
		this.rowCnt = rowCnt;
	}
	
	/**
	 * @return the parameterMap
	 */
	public HashMap getParameterMap() {
		// A null map from the parent is replaced by a new one. __ROWCNT__ is set only when rowCnt
		// is positive and paging is enabled; otherwise any earlier value is removed. For example,
		// rowCnt 0 or setNextable(false) drops the limit.
		HashMap paramMap = super.getParameterMap();
		if(paramMap == null){
			paramMap =  new HashMap();
		}
		int rowCnt = this.getRowCnt();
		if(rowCnt > 0 && isNextable){
			paramMap.put("__ROWCNT__",rowCnt);
		}else{
			paramMap.remove("__ROWCNT__");
		}
		return paramMap;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	public ISqlActionTarget getTarget() {
		return target;
	}
	
	/**
	 * @return the nextRequest
	 */
	public boolean isNextRequest() {
		return nextRequest;
	}

	/**
	 * @param nextRequest the nextRequest to set
	 */
	public void setNextRequest(boolean nextRequest) {
		this.nextRequest = nextRequest;
	}

	/**
	 * @return the bulk
	 */
	public boolean isBulk() {
		return bulk;
	}

	/**
	 * @param bulk the bulk to set
	 */
	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}

	public boolean isNextable() {
		return isNextable;
	}

	public void setNextable(boolean isNextable) {
		this.isNextable = isNextable;
	}
	
}
