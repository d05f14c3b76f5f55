/*
 * Runs PostConnectionGetInfoAction on the shared PostgreSQL test connection, after first showing
 * that no table whose name starts with NGLS exists there. It then checks which rights the action
 * left in the connection's auth info, and that the catalog connection still answers a query
 * afterwards.
 */
package org.zendarex.angelus.product.connections.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.framework.util.ThreadDispatcher;

/**
 * On a PostgreSQL database without the product's tables (NGLS_UIDWRAP, NGLS_USERAUTH,
 * NGLS6_INFO): the lookups after connecting fail, the user keeps every right (AuthorityModel's
 * rule for a rights table that can't be read) and no wrapped user id, and the catalog connection
 * the lookups ran on still answers queries (a failed statement aborts a PostgreSQL transaction
 * until it is rolled back).
 */
class PostConnectionGetInfoActionTest {

	@Test
	void withoutProductTablesEveryRightIsKeptAndTheConnectionStaysUsable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		Connection conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select count(*) from information_schema.tables where upper(table_name) like 'NGLS%'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
		// The check's own transaction is ended, so the action starts from a clean transaction.
		conn.commit();

		// The action runs through ThreadDispatcher.sync so that the assertions below come after it
		// has finished.
		ThreadDispatcher.sync(new PostConnectionGetInfoAction(connInfo.getConnectionKey()), "AuthoritySet");

		ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
		// No wrapped user id could be read, so none is set.
		assertNull(authInfo.getAuthUser());
		for (String menu : new String[] { "DDL Generate", "Export", "Import", "Update", "Drop", "Create", "Alter", "Grant/Revoke" }) {
			assertTrue(authInfo.getCatalogAuthInfo().isUsablePopup(menu), menu);
		}
		assertTrue(authInfo.getExplainAuthInfo().isUsableExplain());
		assertTrue(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());

		// This query fails if the action left the transaction aborted by its failed lookups.
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select current_database()")) {
			rs.next();
			assertEquals("angelus_test", rs.getString(1));
		}
	}
}
