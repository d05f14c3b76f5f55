/*
 * Holds the DB2-specific settings of a saved connection on top of the ConnectionHistory base:
 * schemas, SQL workspace and iterator options, a partition number, an alternate server and port,
 * and a recommend-index flag. Each constructor first stores kind code 1 and then fills the object
 * either from a parameter map through setMap or from a saved line through setString. Of the fields
 * declared here, those two overrides read only the partition number and the alternate server flag,
 * host and port. getString writes those same four values in the pipe-and-quote layout that
 * setString parses, so a saved line can be read back into an equal set of values.
 */
package org.zendarex.angelus.product.connections.models;

import java.util.Map;

import org.zendarex.angelus.product.connections.dialog.ConnectInputComposite;
import org.zendarex.develop.framework.util.Utils;

public class ConnectionHistoryInfoDB2 extends ConnectionHistory {
	private static final long serialVersionUID = -3488579996205744633L;
	
	private String defaultSchema = null;
	private String catalogSqlId = null;
	private String catalogSchema = null;
	private String sqlWorkspaceSqlId = null;
	private String sqlWorkspaceSchema = null;
	private String sqlWorkspaceDegree = null;
	private String sqlWorkspaceIsolationLevel = null;
	/** SQL Workspace Default Optimizer Level : 기본값 5 */
	private int sqlWorkspaceOptimizerLevel = 5;

	private String sqlIteratorSchema = null;
	private String sqlIteratorDegree = null;
	private String sqlIteratorIsolationlevel = null;

	private boolean isDefinedAlternate = false;
	private String alternateServer = null;
	private int alternatePort = 0;

	/**
	 * Kept as text so the map value can be stored as given; null means unset.
	 */
	private String partNo = null;

	/** Recommend Index 분석여부 */
	private boolean isRecmdIndex = false;

	public ConnectionHistoryInfoDB2(Map paramMap) {
		super.setKindOfDB(1);
		this.setMap(paramMap);
	}

	public ConnectionHistoryInfoDB2(String paramString) {
		super.setKindOfDB(1);
		this.setString(paramString);
	}

	/**
	 * Parses on every call: null gives -1, "3" gives 3, and non-numeric text throws
	 * NumberFormatException here rather than when it was stored.
	 */
	public int getPartNo() {
		return this.partNo == null ? -1 : Integer.parseInt(this.partNo);
	}

	public void setPartNo(int paramPartNo) {
		this.partNo = String.valueOf(paramPartNo);
	}

	public String getDefaultSchema() {
		return defaultSchema;
	}

	/**
	 * A null argument is replaced by getUser() as it stands at this call, so the user must already
	 * be set; a later user change does not update the stored schema.
	 */
	public void setDefaultSchema(String defaultSchema) {
		if (defaultSchema == null)
			defaultSchema = getUser();
		this.defaultSchema = defaultSchema;
	}

	public String getCatalogSqlId() {
		return catalogSqlId;
	}

	/**
	 * Same null-to-user fallback as setDefaultSchema, read at call time.
	 */
	public void setCatalogSqlId(String catalogSqlId) {
		if (catalogSqlId == null)
			catalogSqlId = getUser();
		this.catalogSqlId = catalogSqlId;
	}

	public String getSQLWorkspaceSqlId() {
		return sqlWorkspaceSqlId;
	}

	public void setSQLWorkspaceSqlId(String queryViewSqlId) {
		this.sqlWorkspaceSqlId = queryViewSqlId;
	}

	public String getSQLWorkspaceSchema() {
		return sqlWorkspaceSchema;
	}

	public void setSQLWorkspaceSchema(String queryViewSchema) {
		// Same null-to-user fallback; the workspace SQL ID setter above has none.
		if (queryViewSchema == null)
			queryViewSchema = getUser();
		this.sqlWorkspaceSchema = queryViewSchema;
	}
	
	public void setSQLWorkspaceDegree(String queryViewDegree) {
		this.sqlWorkspaceDegree = queryViewDegree;
	}
	
	public String getSQLWorkspaceDegree() {
		return this.sqlWorkspaceDegree;
	}
	
	public String getSQLIteratorDegree() {
		return sqlIteratorDegree;
	}

	public void setSQLIteratorDegree(String timerSqlDegree) {
		this.sqlIteratorDegree = timerSqlDegree;
	}

	public String getCatalogSchema() {
		return catalogSchema;
	}

	/**
	 * Unlike the other schema setters here, null is stored as null.
	 */
	public void setCatalogSchema(String catalogSchema) {
		this.catalogSchema = catalogSchema;
	}

	public boolean isDefinedAlternate() {
		return this.isDefinedAlternate;
	}

	public void setDefinedAlternate(boolean isDefinedAlternate) {
		this.isDefinedAlternate = isDefinedAlternate;
	}

	public String getAlternateServer() {
		return this.alternateServer;
	}

	public void setAlternateServer(String alternateServer) {
		this.alternateServer = alternateServer;
	}

	public int getAlternatePort() {
		return this.alternatePort;
	}

	public void setAlternatePort(int alternatePort) {
		this.alternatePort = alternatePort;
	}

	public String getSQLWorkspaceIsolationLevel() {
		return sqlWorkspaceIsolationLevel;
	}

	public void setSQLWorkspaceIsolationLevel(String queryViewIsolationLevel) {
		this.sqlWorkspaceIsolationLevel = queryViewIsolationLevel;
	}

	public String getSQLIteratorSchema() {
		return sqlIteratorSchema;
	}

	public void setSQLIteratorSchema(String timerSqlSchema) {
		this.sqlIteratorSchema = timerSqlSchema;
	}

	public String getSQLIteratorIsolationLevel() {
		return sqlIteratorIsolationlevel;
	}

	public void setSQLIteratorIsolationLevel(String timerIsolationlevel) {
		this.sqlIteratorIsolationlevel = timerIsolationlevel;
	}

	@Override
	public void setMap(Map paramMap) {
		super.setMap(paramMap);
		// If any line throws, the exception is dropped and the later fields keep their previous
		// values, so this can leave a partial update.
		try {
			this.partNo = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PARTNO), "0");
			// The boolean is read through Utils, with the fallback argument being whether the
			// entry's text form equals "1".
			this.isDefinedAlternate = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISHADR), Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISHADR), 0).equals("1"));
			this.alternateServer = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_HADRADDRESS), null);
			// The fallback here is -1, while a freshly built object holds port 0.
			this.alternatePort = Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_HADRPORT), -1);
		} catch (Exception e) { /* Nothing */ }
	}

	@Override
	public void setString(String paramString) {
		// Only the text before the first "|" goes to the base and only the part between the first
		// and second "|" is read here; anything after a second "|" is ignored.
		String[] splits = paramString.split("\\|");
		super.setString(splits[0]);

		int index = 0;
		if (splits.length >= 2) {
			// For the part "3","1","db2host","50000" the split on "," yields "3, 1, db2host and
			// 50000" with one leftover quote each on the first and last pieces; those quotes are
			// stripped below.
			splits = splits[1].split("\",\"");

			// Each field is read only if present, so a shorter line leaves the later fields at
			// their current values.
			if (splits.length > index) {
				String partNo = splits[index++].replace("\"", "");
				// An empty partition piece becomes -1, which matches what getPartNo reports for an
				// unset value.
				this.setPartNo((partNo.length() == 0) ? -1 : Integer.parseInt(partNo));
			}
			if (splits.length > index)
				this.setDefinedAlternate(splits[index++].replace("\"", "").equals("1"));
			if (splits.length > index)
				this.setAlternateServer(splits[index++].replace("\"", ""));
			// A non-numeric port throws NumberFormatException, which this method does not catch.
			if (splits.length > index)
				this.setAlternatePort(Integer.parseInt(splits[index++].replace("\"", "")));
		}
	}

	public String getString() {
		String hadr = this.isDefinedAlternate() ? "1" : "0";
		String delimeter = "\",\"";

		StringBuffer rtn = new StringBuffer(super.getString(false));
		try {
			// Appends |"part","flag","server","port", where the flag is "1" or "0", matching what
			// setString expects.
			rtn.append("|\"");
			// An unset partition is written as "-1", which setString parses back to -1.
			rtn.append(Utils.getStringValue(this.getPartNo(), ""));
			rtn.append(delimeter);
			rtn.append(Utils.getStringValue(hadr, ""));
			rtn.append(delimeter);
			rtn.append(Utils.getStringValue(this.getAlternateServer(), ""));
			rtn.append(delimeter);
			rtn.append(Utils.getStringValue(this.getAlternatePort(), ""));
			rtn.append("\"");
		} catch (Exception e) { /* Nothing */ }
		return rtn.toString();
	}
	
	/**
	 * SQL Workspace Default Optimizier Level
	 * @return
	 */
	public int getSQLWorkspaceOptimizerLevel() {
		// Values of zero or below read as 5: after setting 0 or -3 this returns 5, while 7 returns
		// 7.
		return (this.sqlWorkspaceOptimizerLevel <= 0) ? 5 : this.sqlWorkspaceOptimizerLevel;
	}

	/**
	 * SQL Workspace Default Optimizier Level
	 * @param queryViewOptimizerLevel
	 */
	public void setSQLWorkspaceOptimizerLevel(int queryViewOptimizerLevel) {
		this.sqlWorkspaceOptimizerLevel = queryViewOptimizerLevel;
	}

	/**
	 * Recommend Index 분석여부
	 * @param isRecmdIndex
	 */
	public void setRecmdIndex(boolean isRecmdIndex) {
		this.isRecmdIndex = isRecmdIndex;
	}
	
	/* Recommend Index 분석여부 */
	public boolean isRecmdIndex() {
		return this.isRecmdIndex;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
