/*
 * Supplies the StmtAudit JDBC connection and an iBATIS SqlMapSession built over a connection the
 * caller passes.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;

public interface IStmtAuditConnectionInfo {
	
	public Connection getStmtAuditConnection() throws SQLException;
	public SqlMapSession getStmtAuditSqlMapSession(Connection conn) throws Exception;

}
