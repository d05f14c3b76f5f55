/*
 * Pairs the SnapshotSqlAction that produced a snapshot with its SqlResult, for one result tab in
 * SnapshotView. The connection key, sql id and id all come from the action. The popup menu is
 * looked up by connection key and id, and the filter by connection key and sql id. Every method
 * except the two getters and the two setters needs setSnapshotSqlAction to have been called with a
 * non-null action first.
 */
package org.zendarex.angelus.product.functions.monitor;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterCache;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupSnapshotMenuLoader;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class SnapshotResultModel implements IConnectionKey {
	
	private SnapshotSqlAction snapshotSqlAction;
	private SqlResult sqlResult;
	
	public SnapshotResultModel(){
		this.snapshotSqlAction = null;
		this.sqlResult = null;
	}

	public void clear(){
		
	}
	
	public void setSnapshotSqlAction(SnapshotSqlAction snapshotSqlAction){
		this.snapshotSqlAction = snapshotSqlAction;
	}
	
	public SnapshotSqlAction getSnapshotSqlAction(){
		return this.snapshotSqlAction;
	}
	
	public void setSqlResult(SqlResult sqlResult){
		this.sqlResult = sqlResult;
	}
	
	public SqlResult getSqlResult(){
		return this.sqlResult;
	}

	/**
	 * Delegates to the action, so this method and the lookups below throw NullPointerException
	 * while no action is set.
	 */
	public String getConnectionKey() {
		return snapshotSqlAction.getConnectionKey();
	}

	public String getSqlId() {
		return snapshotSqlAction.getSqlId();
	}

	public String getId() {
		return snapshotSqlAction.getId();
	}
	
	/**
	 * Keyed by getId, whereas the filter lookup below is keyed by getSqlId.
	 */
	public PopupItem getPopupMenuModel() {
		return PopupSnapshotMenuLoader.getSnapshotPopupItem(this.getConnectionKey(), getId());
	}
	
	public SnapshotFilterItem getFilterModel(){
		return SnapshotFilterCache.getSnapshotFilter(this.getConnectionKey(), getSqlId());
	}
	
}
