/*
 * Pairs a list of strings with a time given as epoch milliseconds and stored as a
 * java.sql.Timestamp.
 */
package org.zendarex.angelus.product.core.info;

import java.sql.Timestamp;
import java.util.List;

public class TimestampedList {
	
	private List<String> items = null;
	private Timestamp timestamp = null;
	
	
	
	
	/**
	 * @param items
	 * @param timestamp
	 */
	public TimestampedList(
			List<String> items,
			long timestamp) {
		super();
		// The list reference is stored as given, so later changes by the caller show through
		// getItems.
		this.items = items;
		this.timestamp = new Timestamp(timestamp);
	}
	
	/**
	 * @return the items
	 */
	public List<String> getItems() {
		return items;
	}
	/**
	 * @return the timestamp
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	
}
