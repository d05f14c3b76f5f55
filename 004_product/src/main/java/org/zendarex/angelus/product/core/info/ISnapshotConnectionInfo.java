/*
 * Supplies the snapshot JDBC connection and an iBATIS SqlMapSession built over a connection the
 * caller passes.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;

public interface ISnapshotConnectionInfo {
	
	public Connection getSnapshotConnection() throws SQLException;
	public SqlMapSession getSnapshotSqlMapSession(Connection conn) throws Exception;

}
