/*
 * Hashtable that also carries a connection key and a secondary id in plain fields, next to string
 * constants naming view part types. Sub part and menu ids are built by appending a dot suffix to
 * the connection view id, so each of them starts with that prefix.
 */
package org.zendarex.angelus.product.core.info;

import java.util.Hashtable;

public class AngelusViewPartInfo
		extends Hashtable {
		
	private static final long serialVersionUID = -1596502054862912939L;
		
	// Manager parts
	public static final String TYPE_VIEW_CONNECTION = "angelus.Connection";

	// Sub parts
	public static final String TYPE_SUB_OBJECTBROWSER = TYPE_VIEW_CONNECTION + ".ObjectBrowser";
	/**
	 * For example, this yields "angelus.Connection.SQLWorkspace"; changing TYPE_VIEW_CONNECTION
	 * changes every id derived from it.
	 */
	public static final String TYPE_SUB_SQLWORKSPACE = TYPE_VIEW_CONNECTION + ".SQLWorkspace";
	public static final String TYPE_SUB_TIMERSQL = TYPE_VIEW_CONNECTION + ".TimerSQL";
	public static final String TYPE_SUB_TBSPMANAGER = TYPE_VIEW_CONNECTION + ".TablespaceManager";
	public static final String TYPE_SUB_TRACEANALYZER = TYPE_VIEW_CONNECTION + ".TraceAnalyzer";
	public static final String TYPE_SUB_NGLS6ANALYZER = TYPE_VIEW_CONNECTION + ".Angelus6Analyzer";

	// Sub Menus
	public static final String TYPE_MENU_OBJECTBROWSER = TYPE_SUB_OBJECTBROWSER + ".Menu";

	/**
	 * Connection Key
	 */
	private String connectionKey = null;

	/**
	 * Secondary Id
	 */
	private String secondaryId = null;

	/**
	 * Connection Key
	 * 
	 * @return Connection Key
	 */
	public String getConnectionKey() {
		return connectionKey;
	}
	
	/**
	 * Connection Key
	 * 
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey) {
		// These two fields live outside the table's entries, so Hashtable's equals and hashCode do
		// not take them into account.
		this.connectionKey = connectionKey;
	}

	/**
	 * Secondary Id
	 * 
	 * @return Secondary Id
	 */
	public String getSecondaryId() {
		return secondaryId;
	}

	/**
	 * Secondary Id
	 * 
	 * @param secondaryId
	 */
	public void setSecondaryId(String secondaryId) {
		this.secondaryId = secondaryId;
	}
	
}
