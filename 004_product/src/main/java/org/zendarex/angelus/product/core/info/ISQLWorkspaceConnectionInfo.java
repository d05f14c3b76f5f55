/*
 * Supplies a JDBC connection chosen by workspace key and an iBATIS SqlMapSession over a connection
 * the caller passes.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;

public interface ISQLWorkspaceConnectionInfo {
	
	public Connection getSQLWorkspaceConnection(String workspaceKey) throws SQLException;
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception;

}
