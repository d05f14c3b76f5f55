/*
 * Supplies a catalog JDBC connection; failures surface as SQLException.
 */
package org.zendarex.angelus.product.core.info;

import java.sql.Connection;
import java.sql.SQLException;

public interface IAssistConnectionInfo {
	
	public Connection getCatalogConnection() throws SQLException;

}
