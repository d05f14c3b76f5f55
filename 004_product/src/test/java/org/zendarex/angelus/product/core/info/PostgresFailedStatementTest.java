/*
 * Checks that the PostgreSQL catalog connection still answers after one statement on it has
 * failed. A query against an absent table must throw SQLException, and a following SELECT 1 on the
 * same connection must return one row holding 1.
 */
package org.zendarex.angelus.product.core.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;

/**
 * On PostgreSQL the program looks up its optional product tables (NGLS_UIDWRAP, NGLS_USERAUTH) on
 * the catalog connection beside the catalog queries of the same view (Show Data: key, columns,
 * rights). The lookup fails where the tables are absent; the queries after it still answer.
 */
class PostgresFailedStatementTest {

	@Test
	void catalogConnectionAnswersAfterAFailedStatement() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		Connection conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
		try {
			assertThrows(SQLException.class, () -> {
				try (Statement stmt = conn.createStatement()) {
					stmt.executeQuery("SELECT AID FROM ngls_missing.ngls_uidwrap");
				}
			});
			// On PostgreSQL, a failed statement inside an open transaction makes later statements
			// fail until a rollback. This SELECT answering shows the failure did not leave the
			// connection in that aborted state.
			try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT 1")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			// Rolling back in finally leaves no pending work on the catalog connection, even when
			// an assertion failed.
			conn.rollback();
		}
	}
}
