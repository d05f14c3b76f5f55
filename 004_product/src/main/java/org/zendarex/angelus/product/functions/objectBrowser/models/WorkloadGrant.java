/*
 * Produces GRANT USAGE ON WORKLOAD statements, one per workload name, each granting to the full
 * grantee list with no grant option. Workload names sit in a list created in the constructor,
 * while grantees are created on the first addGrantee call, which buildSql needs whenever a
 * workload is present.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class WorkloadGrant {
	private List<String> workloads = null;
	private List<String> grantees = null;
	private String type = null;
	private String owner = null;
	
	public WorkloadGrant() {
		workloads = new ArrayList<String>();
	}
	
	public void addWorkload(String aWorkload) {
		workloads.add(aWorkload);
	}
	
	public void addGrantee(String aGrantee) {
		if (grantees == null) {
			grantees = new ArrayList<String>();
		}
		
		grantees.add(aGrantee);
	}
	
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < workloads.size(); i++) {
			// Example: workloads W1, W2 with grantee U1 give "GRANT USAGE ON WORKLOAD W1 TO U1;"
			// and then the same statement for W2.
			sql.append("GRANT USAGE ON WORKLOAD ").append(workloads.get(i)).append(" TO ");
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
		workloads.clear();
		
		if (grantees != null) {
			grantees.clear();
		}
	}
	
	/**
	 * Returns the stored list directly, so changes to it affect later buildSql calls.
	 */
	public List<String> getWorkloads() {
		return workloads;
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
