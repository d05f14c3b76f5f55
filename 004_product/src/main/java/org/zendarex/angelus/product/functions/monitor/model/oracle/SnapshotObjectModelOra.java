/*
 * Holds the state of one snapshot object in an Oracle monitor view: a connection key, an SQL id,
 * an id, and the SnapshotSqlAction and SqlResult tied to it. The connection key is combined with
 * id to look up navigation popup info, and with sqlId to look up filter info, so those values need
 * to be set before either lookup runs.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterInfos;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.SnapshotNavigationPopupMenus;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class SnapshotObjectModelOra implements IConnectionKey {
	private SnapshotSqlAction action = null;
	private SqlResult result = null;
	private String connectionKey = null;
	private String sqlId = null;
	private String id = null;
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	@Override
	public String getConnectionKey() {
		return connectionKey;
	}
	public void dispose() {
	}
	public void setAction(SnapshotSqlAction action) {
		this.action = action;
	}
	public SnapshotSqlAction getAction() {
		return action;
	}
	public void setResult(SqlResult result) {
		this.result = result;
	}
	public SqlResult getResult() {
		return result;
	}
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	public String getSqlId() {
		return sqlId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	/**
	 * Drops only the action and the result. connectionKey, sqlId and id are kept, so both lookups
	 * below still work after a reset.
	 */
	public void init() {
		this.action = null;
		this.result = null;
	}
	public PopupItem getNavigationPopupInfo() {
		return SnapshotNavigationPopupMenus.getPopupInfo(getConnectionKey(), getId());
	}
	public SnapshotFilterItem getObjectFilterInfo() {
		return SnapshotFilterInfos.getSnapshotFilterInfo(getConnectionKey(), getSqlId());
	}

}
