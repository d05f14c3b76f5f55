/*
 * Carries the settings of an SQL iterator run: the connection key, commit flag, fetch-first text
 * and file name. It also holds the current schema, isolation, optimization level and degree, the
 * loop count and interval, and the result-tab and Excel-with-SQL options. Every member is a plain
 * accessor except setCurrentIsolation, which turns an isolation name into the matching
 * java.sql.Connection constant.
 */
package org.zendarex.angelus.product.functions.sqlIterator.models;

import java.sql.Connection;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class SQLIteratorModel implements IConnectionKey {

  private String connectionKey = null;
	private boolean commit = false;
	/**
	 * Empty rather than null by default, so a reader gets a non-null string until a caller stores
	 * null.
	 */
	private String fetchFirst = "";
	private String fileName = null;
	private String currentSchema = null;
	/**
	 * Starts at READ_UNCOMMITTED and keeps that value until setCurrentIsolation receives a
	 * recognized name.
	 */
	private int currentIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
	/**
	 * The optimization level and the loop settings are plain ints with fixed defaults, and their
	 * setters store any value unchecked, including zero or negative counts.
	 */
	private int currentOptLevel = 5;
	private String currentDegree = null;
	private boolean isExcelSaveWithSQL = true;
	private int loopCount = 5;
	private int loopInterval = 3;
	private boolean isAddResultTab = false;
  
	@Override
  public String getConnectionKey() {
  	return connectionKey;
  }
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
  public void setConnectionKey(String connectionKey) {
  	this.connectionKey = connectionKey;
  }
  
	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	public boolean getCommit() {
		return commit;
	}

	public void setFetchFirst(String fetchFirst) {
		this.fetchFirst = fetchFirst;
	}

	public String getFetchFirst() {
		return fetchFirst;
	}
	
	public String getCurrentSchema() {
		return currentSchema;
	}
	
	public void setCurrentSchema(String currentSchema) {
		this.currentSchema = currentSchema;
	}
	
	public int getCurrentIsolation() {
		return currentIsolation;
	}
	
	/**
	 * Names are matched case-insensitively, and both the short codes and the hyphen or space
	 * spellings are accepted. An unrecognized or null name (PostgreSQL reports none) leaves the
	 * previous level unchanged.
	 */
	public void setCurrentIsolation(String currentIsolation) {
		if (currentIsolation == null) {
			return;
		}
		// The branches are tried in order, each with its own spellings. For example, "read
		// committed" matches here and gives TRANSACTION_READ_COMMITTED, while a name such as
		// "NONE" matches no branch.
		if (currentIsolation.equalsIgnoreCase("CS") || currentIsolation.equalsIgnoreCase("READ-COMMITTED") || currentIsolation.equalsIgnoreCase("READ COMMITTED")){
			this.currentIsolation = Connection.TRANSACTION_READ_COMMITTED;
		}else if (currentIsolation.equalsIgnoreCase("UR") || currentIsolation.equalsIgnoreCase("READ-UNCOMMITTED") || currentIsolation.equalsIgnoreCase("READ UNCOMMITTED")){
			this.currentIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
		}else if (currentIsolation.equalsIgnoreCase("RR") || currentIsolation.equalsIgnoreCase("REPEATABLE-READ") || currentIsolation.equalsIgnoreCase("REPEATABLE READ")){
			this.currentIsolation = Connection.TRANSACTION_REPEATABLE_READ;
		}else if (currentIsolation.equalsIgnoreCase("SERIALIZABLE") || currentIsolation.equalsIgnoreCase("SERIALIZABEL")){
			this.currentIsolation = Connection.TRANSACTION_SERIALIZABLE;
		}
	}
	
	public int getCurrentOptLevel() {
		return currentOptLevel;
	}
	
	public void setCurrentOptLevel(int currentOptLevel) {
		this.currentOptLevel = currentOptLevel;
	}
	
	public String getCurrentDegree() {
		return currentDegree;
	}
	
	public void setCurrentDegree(String currentDegree) {
		this.currentDegree = currentDegree;
	}

	public int getLoopCount() {
		return loopCount;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	public int getLoopInterval() {
		return loopInterval;
	}

	public void setLoopInterval(int loopInterval) {
		this.loopInterval = loopInterval;
	}

	public boolean isAddResultTab() {
		return isAddResultTab;
	}

	public void setAddResultTab(boolean isAddResultTab) {
		this.isAddResultTab = isAddResultTab;
	}

	public boolean isExcelSaveWithSQL() {
		return isExcelSaveWithSQL;
	}

	public void setExcelSaveWithSQL(boolean isExcelSaveWithSQL) {
		this.isExcelSaveWithSQL = isExcelSaveWithSQL;
	}
}
