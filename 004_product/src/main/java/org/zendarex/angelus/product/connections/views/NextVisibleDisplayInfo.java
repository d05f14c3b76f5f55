/*
 * A mutable holder that pairs a display ID with a raw HashMap of display parameters. Both fields
 * start null, and the setters store whatever reference they are given.
 */
package org.zendarex.angelus.product.connections.views;

import java.util.HashMap;

public class NextVisibleDisplayInfo {
	 
	private String displayID = null;
	
	private HashMap displayParam = null;
	
	public NextVisibleDisplayInfo() {
	
	}
	public void setDisplayID(String displayID) {
		this.displayID = displayID;
	}
	
	public String getDisplayID() {
		return this.displayID;
	}
	
	public void setDisplayParam(HashMap displayParam) {
		this.displayParam = displayParam;
	}
	
	public HashMap getDisplayParam() {
		return this.displayParam;
	}
	
}
