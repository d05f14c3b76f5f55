/*
 * Produces one GRANT PASSTHRU ON SERVER statement per server name, each addressed to the full
 * grantee list and carrying no grant option. The server list exists from construction, while
 * grantees are created on the first addGrantee call, which buildSql requires whenever a server is
 * present.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class ServerPassthruGrant {
	private List<String> servers = null;
	private List<String> grantees = null;
	private String type = null;
	private String owner = null;
	
	public ServerPassthruGrant() {
		servers = new ArrayList<String>();
	}
	
	public void addServer(String aServer) {
		servers.add(aServer);
	}
	
	public void addGrantee(String aGrantee) {
		if (grantees == null) {
			grantees = new ArrayList<String>();
		}
		
		grantees.add(aGrantee);
	}
	
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < servers.size(); i++) {
			// Example: server SV1 with grantees U1, U2 gives "GRANT PASSTHRU ON SERVER SV1 TO U1,
			// U2;".
			sql.append("GRANT PASSTHRU ON SERVER ").append(servers.get(i)).append(" TO ");
			for (int j = 0; j < grantees.size(); j++) {
				sql.append(grantees.get(j));
				
				if (j < grantees.size() - 1) {
					sql.append(", ");
				}
			}
			sql.append(";\n");
		}
		
		return sql.toString();
	}
	
	public void clear() {
		servers.clear();
		
		if (grantees != null) {
			grantees.clear();
		}
	}
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getServers() {
		return servers;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String aType) {
		type = aType;
	}

	public void setOwner(String aOwner) {
		this.owner = aOwner;
	}

	public String getOwner() {
		return owner;
	}
}
