/*
 * Manages a bounded set of connection slots for one SQL workspace, all obtained from the
 * ConnectionInfo registered under connectionKey. usableConnList has one Boolean per slot, where
 * true means free. createConnection claims the lowest free slot and records the ConnectionModel in
 * connModelMap under a generated id; resetConnection releases the connection and frees its slot.
 * Both methods do nothing until connectionKey is set. Saving is delegated to the SQLWorkspace
 * passed to the constructor.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;

public class SQLWorkspaceModel implements IConnectionKey {

	private String connectionKey = null;
	private String fileName = null;
	private SQLWorkspace sqlWorkspace = null;
	
	/**
	 * Defaults to 4 when no count is given and is capped at 7, the length of iconArr.
	 */
	private int maxConnCount = 4;								// MAX接続可能数
	private String activatedConnId = null;						// アクティブなコネクションID
	
	/**
	 * Insertion order is kept, so iterating the map follows the order in which connections were
	 * created.
	 */
	private LinkedHashMap<String, ConnectionModel> connModelMap = null;

	/**
	 * This array is indexed by slot number, which is why the slot count must not exceed its seven
	 * entries.
	 */
	private static String[] iconArr = new String[] {
		"icons/angelus/SQLWorkspace/connection_1.png",
		"icons/angelus/SQLWorkspace/connection_2.png",
		"icons/angelus/SQLWorkspace/connection_3.png",
		"icons/angelus/SQLWorkspace/connection_4.png",
		"icons/angelus/SQLWorkspace/connection_5.png",
		"icons/angelus/SQLWorkspace/connection_6.png",
		"icons/angelus/SQLWorkspace/connection_7.png"
	};
	/**
	 * The list index is the slot number, and true means the slot is free.
	 */
	private List<Boolean> usableConnList = null;
	
	public SQLWorkspaceModel(SQLWorkspace wkspComp) {
		this(wkspComp, null);
	}
	
	public SQLWorkspaceModel(SQLWorkspace wkspComp, Integer connCount) {
		super();
		
		this.sqlWorkspace = wkspComp;
		this.connModelMap = new LinkedHashMap<String, ConnectionModel>(0);
		
		setUsableConnSize(connCount);
	}
	
	public void setActivatedConnId(String connId) {
		this.activatedConnId = connId;
	}
	
	public String getActivatedConnId() {
		return activatedConnId;
	}
	
	/**
	 * For example, null keeps 4 slots and 10 is cut to 7. A count of 0 leaves no slots, so
	 * createConnection returns null, while a negative count makes the ArrayList constructor throw
	 * IllegalArgumentException.
	 */
	private void setUsableConnSize(Integer connCount) {
		if (connCount != null)
			maxConnCount = connCount;
		if (maxConnCount > 7)
			maxConnCount = 7;
		usableConnList = new ArrayList<Boolean>(maxConnCount);
		for (int i=0; i<maxConnCount; i++) {
			usableConnList.add(true);
		}
	}
	
	public int getMaxConnection() {
		return maxConnCount;
	}
	
	/**
	 * Takes the lowest free slot and names the connection "<connName> - <slot+1>"; for example,
	 * slot 0 of "DB" gives "DB - 1". Returns null when the key, the model or the ConnectionInfo is
	 * missing, or when no slot is free.
	 */
	public String createConnection(ConnectionModel connModel)  throws Exception {
		String connId = null;
		if (this.connectionKey != null) {
			if (connModel != null) {
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
				if (connInfo != null) {
					// コネクションID生成
					int connIndex = -1;
					for (int i=0; i<usableConnList.size(); i++) {
						boolean isUsable = usableConnList.get(i);
						if (isUsable) {
							connIndex = i;
							usableConnList.set(i, false);
							break;
						}
					}
					if (connIndex < 0) {
						return null;
					}
					// String.valueOf turns a null connection name into "null".
					connId = new StringBuilder(String.valueOf(connInfo.getConnName())).append(" - ").append(connIndex + 1).toString();
					
					// Connection生成(チェック)
					try {
						// This call checks that the connection can be opened; its return value is
						// not kept. The model is stored only after it succeeds.
						connInfo.getSQLWorkspaceConnection(connId);
						
						// Connectionを格納
						connModel.setConnId(connId);
						connModel.setIcon(iconArr[connIndex]);
						connModel.setConnIndex(connIndex);
						this.connModelMap.put(connId, connModel);

					} catch (SQLException e) {
						// 接続失敗時は確保したスロットを戻す
						if (connIndex > -1) {
							// Only an SQLException reaches this block, and the claimed slot is
							// handed back before the exception is rethrown.
							usableConnList.set(connIndex, true);
						}
						connId = null;
						throw e;
					}
				}
			}
		}
		return connId;
	}
	
	/**
	 * The release is passed to ConnectionInfo even when connId is not in the map. The method
	 * returns true whenever the ConnectionInfo is found, whether or not the id was tracked.
	 */
	public boolean resetConnection(String connId) {
		boolean rtn = false;
		if (this.connectionKey != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
			if (connInfo != null) {
				connInfo.releaseSQLWorkspaceConnection(connId);
				ConnectionModel connModel = this.connModelMap.get(connId);
				if (connModel != null) {
					int connIndex = connModel.getConnIndex();
					// This range check skips a model still at index -1.
					if (connIndex > -1 && connIndex < usableConnList.size()) {
						usableConnList.set(connIndex, true);
					}
				}
				this.connModelMap.remove(connId);
				rtn = true;
			}
		}
		return rtn;
	}
	
	public void resetAllConnection() {
		if (this.connectionKey != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
			if (connInfo != null) {
				// The keys are copied to an array first because resetConnection removes entries
				// during the loop; iterating the keySet directly would throw
				// ConcurrentModificationException.
				Object[] keyArr = this.connModelMap.keySet().toArray();
				for (int i=0; i<keyArr.length; i++) {
					if (keyArr[i] instanceof String) {
						resetConnection((String)keyArr[i]);
					}
				}
			}
		}
	}
	
	public void saveWorkspaceFile() {
		this.sqlWorkspace.saveWorkspace(false, null);
	}
	
	public ConnectionModel getConnectionModel(String connId) {
		return this.connModelMap.get(connId);
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The live map is returned, so changes made through it bypass the slot bookkeeping.
	 */
	public LinkedHashMap<String, ConnectionModel> getConnModelMap() {
		return connModelMap;
	}
	
}
