/*
 * Connection info that connects to nothing. It reports a fixed key and a database kind of -1.
 * Every other override does nothing or returns null, false or 0, so callers get no connection,
 * session, SQL map, object list, assist action or assist model from it and must handle those
 * nulls.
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

public class NoneConnectionInfo extends CatalogConnectionBase {
	/**
	 * getConnectionKey returns this value on every call.
	 */
	public static final String NONE_CONNECTION_KEY = "None-Connection";
	public NoneConnectionInfo() {
		kindOfDB=-1;
	}

	@Override
	protected void initialize() {
	}


	@Override
	protected SqlMapClient createSqlMapClient(Connection connection)
			throws Exception {
		// No SQL map client or session is ever built here, so workspace and catalog queries have
		// nothing to run on.
		return null;
	}

	@Override
	public SqlMapSession createSqlMapSession(Connection conn) throws Exception {
		return null;
	}

	@Override
	public synchronized AssistAction getAssistAction() {
		return null;
	}

	@Override
	public String getConnectionKey() {
		return NONE_CONNECTION_KEY;
	}

	@Override
	public boolean hasSqlWorkspace(String name) {
		return false;
	}

	@Override
	public int getServerVersionCode() {
		return 0;
	}


	@Override
	public void setCurrentSchema(Connection connection, String str)
	throws SQLException {
	}

	@Override
	public void setSessionProperty(Connection connection, String sSQL)
			throws SQLException {
	}

	@Override
	public void applySessionParameters(Connection connection,
			HashMap<String, Object> target) throws SQLException {
	}

	@Override
	public boolean isConnectedToZOS() {
		return false;
	}

	@Override
	public Connection getSQLWorkspaceConnection(String name) throws SQLException {
		return null;
	}

	@Override
	public void closeSqlWorkspaceConnection(String name) {
		return ;
	}

	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn)
	throws Exception {
		return null;
	}

	@Override
	public void closeSqlMapSession(SqlMapSession session) {
	}

	@Override
	public Connection getCatalogConnection() throws SQLException {
		// No catalog connection is available, so code that calls getMetaData or checkOut on the
		// result must test for null first.
		return null;
	}

	@Override
	public SqlMapSession getCatalogSqlMapSession(Connection connection)
			throws Exception {
		return null;
	}

	@Override
	protected SqlMapClient createWorkspaceSqlMapClient(Connection c)
			throws Exception {
		return null;
	}

	@Override
	public List listDatabaseObjects(Connection con) throws SQLException {
		return null;
	}

	@Override
	public List listObjectsInSchema(Connection conn, String selectedSchema)
			throws SQLException {
		return null;
	}

	@Override
	public String getDatabaseVersionString(Connection conn) throws SQLException {
		return null;
	}

	@Override
	public String getCatalogSchema() {
		return null;
	}

	@Override
	public void setCatalogSchema(String catalogSchema) {
		return ;
	}

	@Override
	public AbstractAssistInfo getConnectionModel() {
		// No assist model exists for this connection; callers asking for an AbstractAssistInfo get
		// null and must skip assist loading.
		return null;
	}

	protected void postCreateConnection(ConnectionDetail details) {
		
	}

	public boolean isFailover() {
		return false;
	}


}
