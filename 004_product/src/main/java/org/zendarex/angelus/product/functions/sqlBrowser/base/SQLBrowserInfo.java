/*
 * Serializable holder for the most recent file path and a set of filter strings, with plain
 * getters and setters.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.base;

import java.io.Serializable;

/**
 * Browser Information Utility
 */
public
class SQLBrowserInfo implements Serializable
{
	/**
	 * the version serialized
	 */
	private static final long serialVersionUID = 1;
	
	private
	String latestFilePath;
	
	private
	String[] filterStrs;
	
	public
	String getLatestFilePath()
	{
		return latestFilePath;
	}

	public
	void setLatestFilePath( String latestFilePath )
	{
		this.latestFilePath = latestFilePath;
	}

	public
	String[] getFilterStrings()
	{
		return filterStrs;
	}

	/**
	 * Stores the caller's array itself, so later edits to it show through getFilterStrings.
	 */
	public
	void setFilterStrings( String[] filterStrs )
	{
		this.filterStrs = filterStrs;
	}
}
