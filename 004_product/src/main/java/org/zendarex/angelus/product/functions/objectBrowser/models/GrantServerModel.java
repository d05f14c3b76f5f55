/*
 * Collects server names and grantees and builds one GRANT PASSTHRU ON SERVER statement per server.
 * Servers go in through addServerList and grantees through addAuthorizationList.
 * makeGrantStatement reads both lists, and clearLists empties them.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class GrantServerModel {
	
	private List<String> serverList = null;
	
	private List<String> authoList = null;
	
	private String fromId = null;
	
	private String connectionKey = null;
	
	// Constructor
	public GrantServerModel() {

		this.serverList = new ArrayList<>();

	}	
	public void addServerList(String serverName) {
		
		this.serverList.add(serverName);
	}
	public void addAuthorizationList(String autho) {
		
		if (this.authoList == null) {
			this.authoList = new ArrayList<>();
		}
		this.authoList.add(autho);
	}
	/**
	 * Example: servers SV1 and SV2 with grantees U1 and U2 yield two lines, GRANT PASSTHRU ON
	 * SERVER SV1 TO U1, U2; and the same for SV2. At least one grantee must be added whenever any
	 * server is listed.
	 */
	public String makeGrantStatement() {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.serverList.size(); i++) {
			sb.append("GRANT PASSTHRU ON SERVER ").append(this.serverList.get(i)).append(" TO ");
			for (int j = 0; j < this.authoList.size(); j++) {
				sb.append(this.authoList.get(j));
				if (j < this.authoList.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(";\n");
		}
		return sb.toString();
		
	}
	public void clearLists() {
		
		this.serverList.clear();
		if (this.authoList != null) {
			this.authoList.clear();
		}
	}
	
	// getter and setter
	public List<String> getServerList() {
		
		return this.serverList;
		
	}
	public String getFromId() {
		
		return this.fromId;
	}
	public void setFromId(String fromId) {
		
		this.fromId = fromId;
	}	
	public void setConnectionKey(String connectionKey) {
		
		this.connectionKey = connectionKey;
	}	
	public String getConnectionKey() {
		
		return this.connectionKey;
	}		
}
