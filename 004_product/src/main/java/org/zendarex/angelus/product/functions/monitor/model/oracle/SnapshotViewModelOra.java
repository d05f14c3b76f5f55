/*
 * Keeps a back and forward history of visited objects for a snapshot view. currentHistory points
 * at the entry now shown and is -1 while the list is empty.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle;

import java.util.ArrayList;

public class SnapshotViewModelOra {
	private String connectionKey = null;
	
	private ArrayList historyList = new ArrayList();
	private int currentHistory = -1;
	
	public void dispose() {
		throw new Error("Unresolved compilation problem: \n\tThe method getSnapshotConnection() is undefined for the type ConnectionInfo\n");
	}
	public String getConnectionKey() {
		return connectionKey;
	}
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	/**
	 * Always appends at the end and moves the cursor onto the new entry. Entries after the old
	 * cursor position are kept, not cut off.
	 */
	public void addHistory(Object object) {
		this.currentHistory = historyList.size();
		this.historyList.add(this.currentHistory, object);
	}
	/**
	 * Removes every occurrence, stepping the cursor back for each removal at or before it, then
	 * merges neighbours that have become equal. For example, [A,B,A,C] with the cursor at 3 on C:
	 * removing B gives [A,A,C] with the cursor at 2, and merging gives [A,C] with the cursor at 1,
	 * still on C.
	 */
	public void removeHistory(Object object) {
		int index = 0;
		while( (index = this.historyList.indexOf(object)) >= 0) {
			if(index <= this.currentHistory) {
				this.currentHistory--;
			}
			this.historyList.remove(index);
		}
		if(this.currentHistory < 0 && !this.historyList.isEmpty()) {
			this.currentHistory = 0;
		}
		// Collapse adjacent duplicate entries left behind by the removal
		Object obj, prevObj = null;
		for(index = 0; index < this.historyList.size(); index++) {
			obj = this.historyList.get(index);
			if(prevObj != null && prevObj.equals(obj)) {
				if( index <= this.currentHistory ) {
					this.currentHistory--;
				}
				this.historyList.remove(index);
				index--;
			} else {
				prevObj = obj;
			}
		}
	}
	/**
	 * Stays on the first entry when the cursor is already there. On an empty list this and the
	 * other getters throw IndexOutOfBoundsException.
	 */
	public Object getPreviousHistory() {
		if(this.currentHistory > 0) {
			this.currentHistory--;
		}
		return this.historyList.get(this.currentHistory);
	}
	public Object getForwardHistory() {
		if(this.currentHistory < this.historyList.size()-1) {
			this.currentHistory++;
		}
		return this.historyList.get(this.currentHistory);
	}
	public Object getFirstHistory() {
		this.currentHistory = 0;
		return this.historyList.get(this.currentHistory);
	}
	public Object getLastHistory() {
		this.currentHistory = this.historyList.size() - 1;
		return this.historyList.get(this.currentHistory);
	}
}
