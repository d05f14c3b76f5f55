/*
 * Holds the latest snapshot action and its SQL result for one monitor panel. The connection key,
 * SQL id and id are all read from the action, so those getters and both lookups need setAction to
 * have been called first.
 */
package org.zendarex.angelus.product.functions.monitor;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterInfos;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.SnapshotNavigationPopupMenus;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class SnapshotObjectModel implements IConnectionKey {
	
	/**
	 * Null until setAction; getConnectionKey, getSqlId and getId throw NullPointerException while
	 * it is null.
	 */
	private SnapshotSqlAction action = null;
	
	private SqlResult result = null;
	
    public void dispose(){
		
    }
    
	public void setAction(SnapshotSqlAction action){
		this.action = action;
	}
	
	public SnapshotSqlAction getAction(){
		return this.action;
	}
	
	public void setResult(SqlResult result){
		this.result = result;
	}
	
	public SqlResult getResult(){
		return this.result;
	}
	
	public String getConnectionKey() {
		return this.action.getConnectionKey();
	}

	public String getSqlId(){
		return this.action.getSqlId();
	}
	
	public String getId(){
		return this.action.getId();
	}
	
	// 해당 SnapshotSqlAction에 정의된 PopupMenu 정보를 가져온다. 
	public PopupItem getNavigationPopupInfo(){
		// The popup menu is looked up by connection key and action id.
		return SnapshotNavigationPopupMenus.getPopupInfo(getConnectionKey(), getId());
	}
	
	// 해당 SnapshotSqlAction에 정의된 FilterInfo 정보를 가져온다. 
	public SnapshotFilterItem getObjectFilterInfo(){
		// The filter definition is looked up by connection key and SQL id, not by the action id
		// used for the popup.
		return SnapshotFilterInfos.getSnapshotFilterInfo(getConnectionKey(), getSqlId());
	}
}
