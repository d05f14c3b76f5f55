/*
 * Supplies a catalog JDBC connection, a settable catalog schema name, and an iBATIS SqlMapSession
 * over a connection the caller passes.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;

public interface ICatalogConnectionInfo {
	
	public String getCatalogSchema();
	public void setCatalogSchema(String schema);
	public Connection getCatalogConnection() throws SQLException;
	public SqlMapSession getCatalogSqlMapSession(Connection conn) throws Exception;

}
