/*
 * Stands in for "no connection": every lookup returns null, false or 0, every mutator does
 * nothing, and the database kind is -1. The connection key is a fixed constant instead of one
 * built from profile fields, so any view or job lookup by key sees this single placeholder.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.develop.plugin.info.ConnectionDetail;

public class ConnectionInfoNONE extends ConnectionInfo {
	public static final String CONNECTION_KEY = "None-Connection";
	
	public ConnectionInfoNONE() {
		super();
		// -1 marks no database kind. It is set after super() because the base constructor does not
		// set it here.
		this.kindOfDB = -1;
	}

	protected void postCreateConnection(ConnectionDetail connDetail) {
	}

	/**
	 * Overrides the lazy creation, so no assist action is ever built for the placeholder.
	 */
	@Override
	public synchronized AssistAction getSqlAssistAction() {		
		return null;
	}
	
	public boolean isFailover() {
		return false;
	}	

	@Override
	protected void init() {
	}
	
	@Override
	public boolean isConnectedToZOS(){
		return false;
	}
	
	/**
	 * Fixed key, so getConnectionKey never touches the unset name, address, port or user.
	 */
	@Override
	public String getConnectionKey() {
		return CONNECTION_KEY;
	}

	@Override
	protected SqlMapClient getCommonSqlMap(Connection conn) throws Exception {
		return null;
	}

	@Override
	public SqlMapSession getCommonSqlMapSession(Connection conn)
			throws Exception {
		return null;
	}

	@Override
	public Connection getSQLWorkspaceConnection(String connId)
			throws SQLException {
		return null;
	}

	@Override
	public void releaseSQLWorkspaceConnection(String connId) {
	}

	@Override
	public boolean isSQLWorkspaceConnectionUsable(String connId) {
		return false;
	}
	
	@Override
	public int getSQLWorkspaceConnectionCount() {
		return 0;
	}

	@Override
	public void setSavepoint(Connection conn, String savepointName)
			throws SQLException {
	}

	@Override
	public void rollbackToSavepoint(Connection conn, String savepointName)
			throws SQLException {
	}

	/**
	 * A no-op, since this type never hands out sessions to close.
	 */
	@Override
	public void closeSqlMapSession(SqlMapSession sqlMapSession) {
	}

	@Override
	public Connection getCatalogConnection() throws SQLException {
		return null;
	}

	@Override
	public SqlMapSession getCatalogSqlMapSession(Connection conn) throws Exception {
		return null;
	}

	@Override
	public void deletePlanTable(Connection conn, HashMap<String, Object> param)
			throws SQLException {		
	}

	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn)
			throws Exception {
		return null;
	}

	@Override
	protected SqlMapClient getSQLWorkspaceSqlMap(Connection conn)
			throws Exception {
		return null;
	}

	@Override
	public List getSchemaList(Connection conn) throws SQLException {
		return null;
	}

	@Override
	public List getTableList(Connection conn, String schema)
			throws SQLException {
		return null;
	}

	@Override
	public String getCurrentSchema(Connection conn) throws SQLException {
		return null;
	}

	@Override
	public String getCatalogSchema() {
		return null;
	}

	@Override
	public void setCatalogSchema(String catalogSchema) {
	}

	@Override
	public MetaDataDB getMetaData() {
		return null;
	}
}
