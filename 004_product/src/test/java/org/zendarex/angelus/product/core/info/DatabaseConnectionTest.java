/*
 * Opens a real connection through ConnectionBaseInfo for the given kind and works through it with
 * StatementAction. It creates and fills a temporary table, reads it back page by page, checks that
 * a failing query comes back as a result, and queries the same connection through an iBATIS map
 * from the test config. Settings come from setting, falling back to the loopback defaults. Every
 * statement goes through run, which checks the connection is still usable afterwards.
 * resetConnection in finally must close the connection and forget its detail, which is checked
 * after the block.
 */
package org.zendarex.angelus.product.core.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.zendarex.develop.plugin.info.ConnectionBaseInfo;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailMARIADB;
import org.zendarex.develop.plugin.info.ConnectionDetailMYSQL;
import org.zendarex.develop.plugin.info.ConnectionDetailPOSTGRES;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

/**
 * Opens PostgreSQL and MariaDB connections with the properties the connection dialog builds, and
 * runs statements on them through a SqlAction and through an iBATIS map.
 *
 * Servers on loopback, set up as .ci/run does: database, user and password "angelus_test"
 * (PostgreSQL on port 5432, MariaDB on 3306). Other settings come from the system properties or
 * environment variables ANGELUS_TEST_{PG,MARIADB}_{HOST,PORT,DB,USER,PASSWORD}.
 */
public class DatabaseConnectionTest {

	/**
	 * Classpath resource holding the iBATIS config that defines test.connection.item.byId.
	 */
	private static final String CONFIG = "/org/zendarex/angelus/product/core/info/testSqlMapConfig.xml";

	@Test
	public void runsStatementsOnPostgres() throws Exception {
		// Kind 6 yields a POSTGRES connection detail, as the assertion checks.
		ConnectionDetail detail = runStatements("PG", "5432", 6);
		assertTrue(detail instanceof ConnectionDetailPOSTGRES);
	}

	@Test
	public void runsStatementsOnMariaDB() throws Exception {
		ConnectionDetail detail = runStatements("MARIADB", "3306", 5);
		assertTrue(detail instanceof ConnectionDetailMARIADB);
	}

	/** MySQL connections (kind 4, MySQL's driver) are tried against the MariaDB server. */
	@Test
	public void runsStatementsOnMariaDBWithMySQLDriver() throws Exception {
		ConnectionDetail detail = runStatements("MARIADB", "3306", 4);
		assertTrue(detail instanceof ConnectionDetailMYSQL);
	}

	/**
	 * A system property wins over an environment variable, and an unset or empty value falls back
	 * to def. With neither set, setting("PG", "PORT", "5432") looks up ANGELUS_TEST_PG_PORT twice
	 * and returns 5432.
	 */
	private static String setting(String db, String name, String def) {
		String key = "ANGELUS_TEST_" + db + "_" + name;
		String value = System.getProperty(key);
		if (value == null) {
			value = System.getenv(key);
		}
		return (value == null || value.length() == 0) ? def : value;
	}

	private ConnectionDetail runStatements(String db, String defaultPort, int kindOfDB) throws Exception {
		// The properties as ConnectionDialog.makeConnectionPOSTGRES / makeConnectionMARIADB fill them.
		Properties connProp = new Properties();
		connProp.put("user", setting(db, "USER", "angelus_test"));
		connProp.put("password", setting(db, "PASSWORD", "angelus_test"));
		// isSSH is stored as a Boolean object in the Properties, not as a string.
		connProp.put("isSSH", Boolean.FALSE);

		// The anonymous subclass only supplies a connection name.
		ConnectionBaseInfo info = new ConnectionBaseInfo(setting(db, "HOST", "127.0.0.1"), setting(db, "PORT", defaultPort),
				setting(db, "DB", "angelus_test"), connProp) {
			public String getConnName() {
				return "test";
			}
		};
		info.setKindOfDB(kindOfDB);
		info.setApplName("Angelus");

		ConnectionDetail detail = info.createConnection();
		Connection conn = detail.getConnection();
		try {
			// The detail is registered under its connection and can be looked up by it until
			// reset.
			assertSame(detail, info.getConnectionDetail(conn));
			// Auto-commit is off, so the inserts need the explicit commit below.
			assertFalse(conn.getAutoCommit());
			assertTrue(info.getConnectedMajorVersion() > 0);

			// A temporary table belongs to this session and disappears when the connection closes,
			// so no cleanup is needed.
			assertUpdate(run(info, conn, "CREATE TEMPORARY TABLE CONN_TEST_ITEM (ID INTEGER, NAME VARCHAR(20))", 0));
			for (int i = 1; i <= 3; i++) {
				IResult insert = run(info, conn, "INSERT INTO CONN_TEST_ITEM (ID, NAME) VALUES (?, ?)", 0, Integer.valueOf(i), "item" + i);
				// Each insert reports an update count of one.
				assertEquals(Integer.valueOf(1), insert.getData());
			}
			conn.commit();

			// A query read page by page: two rows first, the third on the next fetch.
			ResultSetSqlResult select = (ResultSetSqlResult) run(info, conn, "SELECT ID, NAME FROM CONN_TEST_ITEM WHERE ID >= ? ORDER BY ID", 2, Integer.valueOf(1));
			assertNull(select.getException());
			assertEquals(2, select.getColumns().size());
			// The lowercase name is found at index 1, the second column.
			assertEquals(1, select.getColumnIndex("name"));
			assertEquals(2, select.getRows().size());
			assertFalse(select.isAllResultSetClosed());
			// The next fetch appends the third row to the same row list.
			select.doNextFetch(conn, false);
			assertEquals(3, select.getRows().size());
			assertEquals("item3", ((List) select.getRows().get(2)).get(1));
			// A fetch with no rows left closes the result set.
			select.doNextFetch(conn, false);
			assertTrue(select.isAllResultSetClosed());

			// A failing statement comes back inside the result.
			IResult error = run(info, conn, "SELECT * FROM CONN_TEST_NO_SUCH_TABLE", 0);
			assertTrue(error.getException() instanceof SQLException);
			// A rollback after the error lets the connection take further statements, which
			// PostgreSQL requires after a failed statement.
			conn.rollback();

			// The same connection through an iBATIS map, as the catalog and workspace maps are used.
			SqlMapClient sqlMap = info.createIBatisSqlMap(CONFIG, "test");
			// The map is bound to this connection and attached to the detail, so the session below
			// runs on the same connection that holds the committed rows.
			sqlMap.setUserConnection(conn);
			detail.setSqlMapClient(sqlMap);
			SqlMapSession session = sqlMap.openSession(conn);
			HashMap param = new HashMap();
			param.put("ID", Integer.valueOf(2));
			SqlResult mapped = new SqlResult();
			// The list from iBATIS is wrapped in a SqlResult so its row can be read by column
			// index, the same way as the JDBC results.
			mapped.setData(session.queryForList("test.connection.item.byId", param));
			assertEquals(1, mapped.getRows().size());
			assertEquals("item2", ((List) mapped.getRows().get(0)).get(mapped.getColumnIndex("NAME")));
		} finally {
			// The reset always runs, even after a failed assertion, so the connection is closed.
			info.resetConnection(conn);
		}
		assertTrue(conn.isClosed());
		assertNull(info.getConnectionDetail(conn));
		return detail;
	}

	private static void assertUpdate(IResult result) {
		assertNull(result.getException());
		assertTrue(result.getData() instanceof Integer);
	}

	/**
	 * Runs one statement synchronously and returns what its target received, where nextFetchSize 0
	 * turns paging off. The one-element array lets the anonymous target pass the result out.
	 */
	private static IResult run(ConnectionBaseInfo info, Connection conn, String sql, int nextFetchSize, Object... params) {
		final IResult[] received = new IResult[1];
		StatementAction action = new StatementAction(info, sql, nextFetchSize, params);
		action.setConnection(conn);
		action.setTarget(new ISqlActionTarget() {
			public void receive(ISqlAction a, Object object) {
				received[0] = (IResult) object;
			}
		});
		action.run();
		// Every statement, whether it succeeded or failed, must leave the connection usable.
		assertTrue(info.isUsable(conn));
		assertNotNull(received[0]);
		return received[0];
	}

	/**
	 * Runs one statement with parameter markers on the connection it was given, the way the
	 * product's statement actions do, and hands the result to its target.
	 */
	private static class StatementAction extends SqlAction {

		private static final long serialVersionUID = 1L;

		private final ConnectionBaseInfo info;
		private final String sql;
		private final int nextFetchSize;
		private final Object[] params;
		private ISqlActionTarget target = null;

		StatementAction(ConnectionBaseInfo info, String sql, int nextFetchSize, Object[] params) {
			this.info = info;
			this.sql = sql;
			this.nextFetchSize = nextFetchSize;
			this.params = params;
		}

		/**
		 * Check-out and check-in bracket the statement, with check-in in finally so it happens
		 * even when the statement throws. The result is delivered only after check-in.
		 */
		public void run() {
			Connection conn = getConnection();
			ResultSetSqlResult result = new ResultSetSqlResult();
			// Paging is on only for a positive size, while 0 reads everything at once.
			result.setEnableNextFetch(nextFetchSize > 0);
			result.setNextFetchSize(nextFetchSize);
			info.checkOut(conn);
			try {
				PreparedStatement stmt = conn.prepareStatement(sql);
				for (int i = 0; i < params.length; i++) {
					// JDBC parameters are numbered from 1.
					stmt.setObject(i + 1, params[i]);
				}
				// execute returns true when the first result is a result set. Otherwise the update
				// count becomes the data.
				if (stmt.execute()) {
					ResultSet rs = stmt.getResultSet();
					result.setData(conn, rs);
				} else {
					result.setData(Integer.valueOf(stmt.getUpdateCount()));
				}
				SQLWarning warning = stmt.getWarnings();
				if (warning != null) {
					// Only the first warning's message is kept.
					result.setMessage(warning.getMessage());
				}
				// The statement is closed only when all rows have been read. With paging it stays
				// open for doNextFetch.
				if (result.isAllResultSetClosed()) {
					stmt.close();
				}
			} catch (SQLException e) {
				// A SQL failure goes into the result instead of being thrown, so the caller always
				// gets a result.
				result.setException(e);
			} finally {
				info.checkIn(conn);
			}
			// target has to be set before run, or this line throws NullPointerException.
			target.receive(this, result);
		}

		public ISqlActionTarget getTarget() {
			return target;
		}

		public void setTarget(ISqlActionTarget target) {
			this.target = target;
		}
	}
}
