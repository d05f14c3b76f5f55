package org.zendarex.angelus.product.connections.models;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.ConnectionInfo;

/**
 * Holds only the key. The ConnectionInfo itself is looked up from PluginInstance on each use.
 */
public class ConnectionViewModel implements IConnectionKey {
	private String connectionKey = null;
	private boolean isGroupViewOfConnection = false;

	/**
	 * @return the connectionKey
	 */
	@Override
	public String getConnectionKey() {
		return connectionKey;
	}

	/**
	 * @param connectionKey
	 *            the connectionKey to set
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * 커넥션 그룹을 담고 있는 Element 인지 여부를 결정함
	 * 
	 * @param isGroupViewOfConnection
	 */
	public void setGroupViewOfConnection(boolean isGroupViewOfConnection) {
		this.isGroupViewOfConnection = isGroupViewOfConnection;
	}

	/**
	 * 커넥션 그룹을 담고 있는 Element 인지 여부를 알려줌(디폴트값은 false 이다)
	 * 
	 * @return
	 */
	public boolean isGroupViewOfConnection() {
		return this.isGroupViewOfConnection;
	}

	/**
	 * 연결 키에 해당하는 ConnectionInfo 를 dispose 하고 제거함
	 */
	public void dispose() {
		// Does nothing when the key is null or no ConnectionInfo is registered for it. The entry
		// is removed only after its dispose returns, so a throwing dispose leaves it registered.
		PluginInstance pluginInstance = PluginInstance.getInstance();

		String connectionKey = this.getConnectionKey();
		if (connectionKey != null) {
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.getConnectionKey());
			if (connInfo != null) {
				connInfo.dispose();
				//dispose 시킨후 PluginInstance 에서 Remove 시켜줌
				pluginInstance.removeConnectionInfo(this.getConnectionKey());
			}
		}
	}
}
