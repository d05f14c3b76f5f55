/*
 * Holds the connection key, name and secondary id together with one flags object per tool view of
 * a connection. Each flags field starts from a default built from a ConnectionModelKind value and
 * is replaced wholesale by its setter, which builds a new object from a byte array. The statement
 * model also takes the secondary id, so setSecondaryId must be called before setStatementModel for
 * the id to reach it. The alias getters hand back the same timer or profile instances as the main
 * getters.
 */
package org.zendarex.angelus.product.core.info;

import org.zendarex.angelus.product.connections.models.ConnectionModelKind;
import org.zendarex.angelus.product.core.info.flags.FallbackFlags;
import org.zendarex.angelus.product.core.info.flags.RefreshingFlags;
import org.zendarex.angelus.product.core.info.flags.RunstatsDetailFlags;
import org.zendarex.angelus.product.core.info.flags.RunstatsFlags;
import org.zendarex.angelus.product.core.info.flags.SessionFlags;
import org.zendarex.angelus.product.core.info.flags.SqlActionFlags;
import org.zendarex.angelus.product.core.info.flags.VersionedFlags;

public class ConnectionModelHolder {

	/**
	 * Has no getter; only setStatementModel reads it, so changing it later leaves an existing
	 * statement model untouched.
	 */
	private String secondaryId = null;
	
	private String connectionKey = null;
	
	private String connectionName = null;
	
	/**
	 * Unlike the other defaults, this one is built from ConnectionModelKind.connectionKey rather
	 * than source.
	 */
	private SqlActionFlags sqlWorkspaceModel = new SqlActionFlags(ConnectionModelKind.connectionKey);

	private RunstatsDetailFlags traceModel = new RunstatsDetailFlags(ConnectionModelKind.source);

	private RefreshingFlags timerModel = new RefreshingFlags(ConnectionModelKind.source);

	private RunstatsFlags tablespaceModel = new RunstatsFlags(ConnectionModelKind.source);

	/**
	 * The default passes null as the secondary id; only setStatementModel supplies one.
	 */
	private VersionedFlags statementModel = new VersionedFlags(ConnectionModelKind.source, null);
	
	private SessionFlags objectModel = new SessionFlags(ConnectionModelKind.source);
	
	private FallbackFlags profileModel = new FallbackFlags(ConnectionModelKind.source);
	

	// /////////////////////////////////////////////
	// SQL Workspace Model
	// /////////////////////////////////////////////
	
	
	/**
	 * @param data the sqlWorkspaceModel to set
	 */
	public void setSqlWorkspaceModel(byte[] data) {
		// Replaces the object rather than updating it, so references taken earlier from the getter
		// keep the old flags.
		this.sqlWorkspaceModel = new SqlActionFlags(data);
	}

	/**
	 * @return the sqlWorkspaceModel
	 */
	public SqlActionFlags getSqlWorkspaceModel() {
		return sqlWorkspaceModel;
	}

	
	// /////////////////////////////////////////////
	// Trace Model
	// /////////////////////////////////////////////
	
	
	public void setTraceModel(byte[] data) {
		this.traceModel = new RunstatsDetailFlags(data);
	}

	public RunstatsDetailFlags getTraceModel() {
		return traceModel;
	}

	
	// /////////////////////////////////////////////
	// Timer Model
	// /////////////////////////////////////////////
	
	
	public void setTimerModel(byte[] data) {
		this.timerModel = new RefreshingFlags(data);
	}

	public RefreshingFlags getTimerModel() {
		return timerModel;
	}

	
	// /////////////////////////////////////////////
	// Tablespace Model
	// /////////////////////////////////////////////
	
	
	public void setTablespaceModel(byte[] data) {
		this.tablespaceModel = new RunstatsFlags(data);
	}

	public RunstatsFlags getTablespaceModel() {
		return tablespaceModel;
	}

	
	// /////////////////////////////////////////////
	// Statement Model
	// /////////////////////////////////////////////
	
	
	/**
	 * Uses the secondary id set at the time of the call.
	 * @param data
	 */
	public void setStatementModel(byte[] data) {
		// If setSecondaryId has not been called yet, null is passed here; a later setSecondaryId
		// does not reach this object.
		this.statementModel = new VersionedFlags(data, this.secondaryId);
	}

	public VersionedFlags getStatementModel() {
		return statementModel;
	}
	

	// /////////////////////////////////////////////
	// Object Model
	// /////////////////////////////////////////////
	
	
	public void setObjectModel(byte[] data) {
		this.objectModel = new SessionFlags(data);
	}

	public SessionFlags getObjectModel() {
		return objectModel;
	}


	// /////////////////////////////////////////////
	// Profile Model
	// /////////////////////////////////////////////


	public void setProfileModel(byte[] data) {
		this.profileModel = new FallbackFlags(data);
	}

	public FallbackFlags getProfileModel() {
		return profileModel;
	}

	// The explain views' names: the workspace (runner) rights are the timer model, the SQL
	// iterator (execute) rights the profile model.
	public RefreshingFlags getWorkspaceOption() { return timerModel; }
	/**
	 * Each alias returns the current field, so after setTimerModel or setProfileModel every alias
	 * yields the new object, and changes made through one alias show through all the others.
	 */
	public RefreshingFlags getWorkspaceAccess() { return timerModel; }
	public RefreshingFlags getWorkspaceState() { return timerModel; }
	public FallbackFlags getExecuteOption() { return profileModel; }
	public FallbackFlags getIteratorAccess() { return profileModel; }
	public FallbackFlags getIteratorModel() { return profileModel; }
	public FallbackFlags getIteratorState() { return profileModel; }

	
	// /////////////////////////////////////////////
	// Generics
	// /////////////////////////////////////////////

	
	/**
	 * @return the connectionKey
	 */
	public String getConnectionKey() {
		// Returns null until setConnectionKey is called; the same holds for the connection name.
		return connectionKey;
	}

	/**
	 * @param connectionKey the connectionKey to set
	 */
	public void setConnectionKey(String connectionKey) {
		// Only stores the value; no flags object is rebuilt when the key changes.
		this.connectionKey = connectionKey;
	}

	
	/**
	 * @return the connectionName
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * @param connectionName the connectionName to set
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	
	/**
	 * @param secondaryId the secondaryId to set
	 */
	public void setSecondaryId(String secondaryId) {
		this.secondaryId = secondaryId;
	}
}
