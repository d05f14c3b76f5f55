/*
 * Keeps an ordered list of visited entries and a cursor into it; a new history is empty with the
 * cursor at -1. push appends and moves the cursor to the end, back and forward move it one step
 * and stay inside the list, and first and last jump to either end. remove takes out every copy of
 * an entry. SnapshotView pushes CTabItems here, so one tab can appear many times.
 */
package org.zendarex.angelus.product.functions.monitor;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class NavigationHistory implements IConnectionKey {

	/**
	 * Read by SnapshotView.getConnectionKey; it stays null until setConnectionKey is called.
	 */
	private String connectionKey;
	private ArrayList entries;
	private int currentIndex;

	public NavigationHistory() {

		this.connectionKey = null;
		this.entries = new ArrayList();
		this.currentIndex = -1;
	}

	public void initConnection() {
		throw new Error("Unresolved compilation problem: \n\tThe method getSnapshotConnection() is undefined for the type ConnectionInfo\n");
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void push(Object obj) {
		// Appends without dropping the entries after the cursor: [A,B,C] with the cursor at 0,
		// plus D, gives [A,B,C,D] with the cursor at 3.
		this.currentIndex = this.entries.size();
		this.entries.add(this.currentIndex, obj);
	}

	/**
	 * Removes every occurrence and moves the cursor back once for each removal at or before it,
	 * stopping at 0 while entries remain.
	 * Example: [A,B,A,C] at index 3, remove B gives [A,A,C] at 2, then [A,C] at 1.
	 */
	public void remove(Object obj) {
		int index = this.entries.indexOf(obj);
		while (index >= 0) {
			// If the only remaining entry is removed, the cursor falls to -1, the same state as a
			// new history.
			if (index <= this.currentIndex && (this.currentIndex > 0 || this.entries.size() == 1)) {
				this.currentIndex -= 1;
			}
			this.entries.remove(index);
			index = this.entries.indexOf(obj);
		}

		// drop neighbouring duplicates left behind by the removal
		Object lastEntry = null;
		for (int i = 0; i < this.entries.size(); i++) {
			Object entry = this.entries.get(i);
			if (lastEntry != null && lastEntry.equals(entry)) {
				if (i <= this.currentIndex) {
					this.currentIndex -= 1;
				}
				this.entries.remove(i);
			} else {
				lastEntry = entry;
			}
		}
	}

	/**
	 * At index 0 the cursor stays put and the first entry is returned again; on an empty history
	 * the cursor is -1 and get throws IndexOutOfBoundsException.
	 */
	public Object back() {
		Object entry = null;
		if (this.currentIndex > 0) {

			this.currentIndex -= 1;
		}
		entry = this.entries.get(this.currentIndex);
		return entry;
	}

	/**
	 * On the last entry the cursor stays put; on an empty history get(-1) throws as in back.
	 */
	public Object forward() {
		Object entry = null;
		if (this.currentIndex < this.entries.size() - 1) {

			this.currentIndex += 1;
		}
		entry = this.entries.get(this.currentIndex);
		return entry;
	}

	/**
	 * On an empty history get(0) throws IndexOutOfBoundsException, and last throws the same way
	 * through index -1.
	 */
	public Object first() {
		Object entry = null;

		this.currentIndex = 0;
		entry = this.entries.get(this.currentIndex);
		return entry;
	}

	public Object last() {
		Object entry = null;

		this.currentIndex = this.entries.size() - 1;
		entry = this.entries.get(this.currentIndex);
		return entry;
	}
}
