/*
 * Holds the settings of one SQL workspace connection slot: its id, icon path, slot index, several
 * session settings kept as raw strings, and a commit mode. The string settings are stored exactly
 * as given, and getOptLevelValue and getIsoLevelValue turn two of them into numbers only when
 * asked. setUowScope takes one of the three AUTO_COMMIT constants and sets exactly one of the
 * three commit flags to true. Callers then read the chosen mode back through the is* getters.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import java.sql.Connection;

import org.zendarex.angelus.product.core.info.ConnectionInfo;

public class ConnectionModel {
	
	/**
	 * These three values are the modes that setUowScope recognises; any other int is ignored
	 * there.
	 */
	public static final int AUTO_COMMIT_ALL = 0;				// 全部に対しオートコミット
	public static final int AUTO_COMMIT_SQL = 1;				// SQL単位にオートコミット
	public static final int AUTO_COMMIT_NONE = 2;				// マニュアルコミット
	
	//-------------------------------------------------------------------------
	
	private String connId;										// Connection ID
	private String curSchema;									// Current Schema
	private String optLevel;									// Optimization Level
	private String isoLevel;									// Isolation Level
	private String sqlId;										// SQL ID
	private String curDegree;									// CURRENT Degree
	
	/**
	 * Before any setUowScope call all three flags are false; after a call with a known mode
	 * exactly one of them is true.
	 */
	private boolean noneCommit = false;
	private boolean allCommit = false;
	private boolean sqlCommit = false;
	
	/**
	 * A value of -1 means no slot has been assigned yet; SQLWorkspaceModel checks for this before
	 * freeing a slot.
	 */
	private int connIndex = -1;
	private String icon;

	//-------------------------------------------------------------------------

	public ConnectionModel() {
		super();
	}

	//-------------------------------------------------------------------------
	
	public void setConnId(String connId) {
		this.connId = connId;
	}
	
	public String getConnId() {
		return this.connId;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	public String getCurSchema() {
		return this.curSchema;
	}

	public void setCurSchema(String curSchema) {
		this.curSchema = curSchema;
	}
	
	public String getOptLevel() {
		return optLevel;
	}
	
	/**
	 * Parses the string as a decimal int, so a non-numeric value such as "abc" throws
	 * NumberFormatException, while a null value gives -1.
	 */
	public int getOptLevelValue() {
		if (optLevel != null) {
			return Integer.parseInt(optLevel);
		}
		return -1;
	}

	public void setOptLevel(String optLevel) {
		this.optLevel = optLevel;
	}

	public String getIsoLevel() {
		return isoLevel;
	}
	
	/**
	 * Matches the short or long spelling of the level, ignoring case: for example "cs" or
	 * "Read-Committed" both give Connection.TRANSACTION_READ_COMMITTED. A null or unmatched string
	 * gives -1, which is not one of the JDBC isolation constants.
	 */
	public int getIsoLevelValue() {
		int rtn = -1;
		if (isoLevel != null) {
			if (isoLevel.equalsIgnoreCase("CS") || isoLevel.equalsIgnoreCase("READ-COMMITTED")) {
				rtn = Connection.TRANSACTION_READ_COMMITTED;
			} else if (isoLevel.equalsIgnoreCase("UR") || isoLevel.equalsIgnoreCase("READ-UNCOMMITTED")) {
				rtn = Connection.TRANSACTION_READ_UNCOMMITTED;
			} else if (isoLevel.equalsIgnoreCase("RR") || isoLevel.equalsIgnoreCase("REPEATABLE-READ")) {
				rtn = Connection.TRANSACTION_REPEATABLE_READ;
			} else if (isoLevel.equalsIgnoreCase("SERIALIZABLE")) {
				rtn = Connection.TRANSACTION_SERIALIZABLE;
			}
		}
		return rtn;
	}

	/**
	 * The name of this setter differs from its getter getIsoLevel.
	 */
	public void setIsolationLevel(String isoLevel) {
		this.isoLevel = isoLevel;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getCurDegree() {
		return curDegree;
	}

	public void setCurDegree(String curDegree) {
		this.curDegree = curDegree;
	}
	
	public void setConnIndex(int connIndex) {
		this.connIndex = connIndex;
	}
	
	public int getConnIndex() {
		return this.connIndex;
	}
	
	/**
	 * The connInfo argument is not read. An unknown mode falls to the default case and leaves all
	 * three flags as they were.
	 */
	public void setUowScope(ConnectionInfo connInfo, int uowScopeMode) {
		switch (uowScopeMode) {
		case ConnectionModel.AUTO_COMMIT_ALL :
			this.noneCommit = false;
			this.allCommit = true;
			this.sqlCommit = false;
			break;
		case ConnectionModel.AUTO_COMMIT_SQL :
			this.noneCommit = false;
			this.allCommit = false;
			this.sqlCommit = true;
			break;
		case ConnectionModel.AUTO_COMMIT_NONE :
			this.noneCommit = true;
			this.allCommit = false;
			this.sqlCommit = false;
			break;
		default :
			break;
		}
	}

	public boolean isNoneCommit() {
		return noneCommit;
	}

	public boolean isAllCommit() {
		return allCommit;
	}

	public boolean isSqlCommit() {
		return sqlCommit;
	}
	
	/**
	 * Only the icon appears in the output, under the label "Color".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder().append("ConnectionModel");
		sb.append("\nColor : ").append(this.icon);
		return sb.toString();
	}
	

	
}
