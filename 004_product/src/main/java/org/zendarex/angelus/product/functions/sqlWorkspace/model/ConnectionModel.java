/*
 * Holds the settings of one opened SQL workspace connection: its pool key, description, id,
 * isolation level name, database, user, mode flags, pool slot and icon path. In the shown code,
 * ConnectionManager.openConnection fills the key, icon and slot index when it opens a pooled
 * connection, and closeConnection reads the slot index back to free that slot. getIsolationLevel
 * and getConnectionIdNumber derive JDBC-style numbers from the stored strings, and applyMode turns
 * a mode code into the three boolean flags.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import java.sql.Connection;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;

public class ConnectionModel {

	/**
	 * Mode codes accepted by applyMode; any other integer is ignored there and leaves the flags as
	 * they were.
	 */
	public final static int MODE_NORMAL		= 0;
	public final static int MODE_READ_ONLY 	= 1;
	public final static int MODE_SHARED 	= 2;

	//ConnectionName
	private String connectionKey;

	//Beschreibung für die Connection
	private String description;	

	//Connection-no
	private String connectionId;

	private String isolationLevelName;

	private String database;

	private String user;

	/**
	 * All three mode flags stay false until applyMode receives a known code; after that exactly
	 * one of them is true.
	 */
	private boolean modeShared = false;

	private boolean modeNormal = false;
	
	private boolean modeReadOnly = false;

	/**
	 * Stays -1 until ConnectionManager.openConnection stores the slot index; closeConnection frees
	 * a slot only when this index lies within the slot list, so -1 frees nothing.
	 */
	private int poolIndex = -1;

	/**
	 * Icon path picked from the slot index by ConnectionManager, e.g. slot 0 gets the first entry
	 * of its icon table.
	 */
	private String color;
	
	//----------------------------------------------------------------
	//Metodendefinition
	//----------------------------------------------------------------
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}
	
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return this.color;
	}	
	
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getConnectionId() {
		return this.connectionId;
	}

	/**
	 * Returns -1 when no id is set; otherwise Integer.parseInt is applied, so "12" gives 12 while
	 * "" or "abc" throws NumberFormatException.
	 */
	public int getConnectionIdNumber() {
		int number = -1;
		if (this.connectionId != null)
			number = Integer.parseInt(this.connectionId);

		return number;
	}

	public void setConnectionId(String value) {
		this.connectionId = value;
	}

	public void setIsolationLevelName(String value){
		this.isolationLevelName = value;
	}

	public String getIsolationLevelName() {
		return this.isolationLevelName;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Compares case-insensitively, so "cs" and "Read-Committed" both give
	 * Connection.TRANSACTION_READ_COMMITTED; a null name or any name not listed gives -1.
	 */
	public int getIsolationLevel(){
		int isolationLevel = -1;

		if (this.isolationLevelName != null) {
			if (this.isolationLevelName.equalsIgnoreCase("CS")		|| 
				this.isolationLevelName.equalsIgnoreCase("READ-COMMITTED")	)
				isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
			else if (this.isolationLevelName.equalsIgnoreCase("UR")				|| 
					 this.isolationLevelName.equalsIgnoreCase("READ-UNCOMMITTED")	)
				isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
			else if (this.isolationLevelName.equalsIgnoreCase("RR")				|| 
					 this.isolationLevelName.equalsIgnoreCase("REPEATABLE-READ")	)
				isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
			else if (this.isolationLevelName.equalsIgnoreCase("SERIALIZABLE")	)
				isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
		}

		return isolationLevel;
	}

	public void setUser(String user) {
		this.user = user;
	}	

	public String getDatabase() {
		return this.database;
	}

	public String getUser() {
		return this.user;
	}

	public void setPoolIndex(int index) {
		this.poolIndex = index;
	}

	public int getPoolIndex() {
		return poolIndex;
	}

	/**
	 * Sets one flag and clears the other two, e.g. MODE_SHARED leaves only isModeShared true; an
	 * unknown code changes nothing.
	 */
	public void applyMode(CatalogConnectionBase ci, int mode){
		switch	(mode){
		case MODE_NORMAL:		
			this.modeShared = false;
			this.modeNormal = true;
			this.modeReadOnly = false;
			break;
		case MODE_READ_ONLY:	
			this.modeShared = false;
			this.modeNormal = false;
			this.modeReadOnly = true;
			break;
		case MODE_SHARED:		
			this.modeShared = true;
			this.modeNormal = false;
			this.modeReadOnly = false;
			break;
		}
	}

	public boolean isModeShared() {
		return this.modeShared;
	}

	public boolean isModeNormal() {
		return this.modeNormal;
	}

	public boolean isModeReadOnly() {
		return this.modeReadOnly;
	}
	
	/**
	 * Only the icon path is included, so two models with different keys or users can print
	 * identically.
	 */
	@Override
	public String toString() {
		StringBuilder sbToString = new StringBuilder();
		sbToString.append("ConnectionModel");
		sbToString.append("\n");
		sbToString.append("Color : ");
		sbToString.append(this.color);
		
		return sbToString.toString();
	}

}
