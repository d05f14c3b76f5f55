/*
 * Supplies the SQL iterator JDBC connection and an iBATIS SqlMapSession built over a connection
 * the caller passes.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;

public interface ISQLIteratorConnectionInfo {

	public Connection getSQLIteratorConnection() throws SQLException;
	public SqlMapSession getSQLIteratorMapSession(Connection conn) throws Exception;

}
