/*
 * Supplies the NGLS6 JDBC connection and an iBATIS SqlMapSession built over whatever connection
 * the caller passes.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;

public interface IAngelus6ConnectionInfo {
	
	public Connection getNGLS6Connection() throws SQLException;
	public SqlMapSession getNGLS6SqlMapSession(Connection conn) throws Exception;

}
