/*
 * Covers two parts of Show Data. The first test runs on both PostgreSQL and MariaDB and reads
 * popup groups by id. The grid group named after the Show Data entry must start with INSERT,
 * UPDATE, DELETE and Show SQL and end with Row Detail. The first child of the table group must be
 * a leaf named Show Data. The second test changes one PostgreSQL row through ShowDataModifyModel
 * and RunSQL on a connection of its own. It then reads the new values back on the catalog
 * connection.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.process.RunSQL;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;

/**
 * The Show Data grid (ShowDataComposite) builds its right-click menu from the popup group whose
 * id is the Show Data entry's; its texts are the ones the grid dispatches on (INSERT opens the
 * row dialog for a new row, UPDATE/DELETE for the selected one, Show SQL the statement). The Show
 * Data entry of the table menu stays a plain entry.
 */
class ShowDataMenuTest {

	/**
	 * Collects the item texts in menu order, so that the assertions can check positions.
	 */
	private static List<String> texts(List<PopupItem> items) {
		List<String> texts = new ArrayList<String>();
		for (PopupItem item : items) texts.add(item.getText());
		return texts;
	}

	@Test
	void showDataGridMenuOfPostgresAndMariaDBTables() throws Exception {
		for (ConnectionInfo connInfo : List.of(TestConnections.postgres(), TestConnections.mariadb())) {
			// Kind 6 is taken as PostgreSQL and any other kind as MariaDB. The chosen word
			// prefixes the popup group ids.
			String kind = connInfo.getKindOfDB() == 6 ? "POSTGRES" : "MARIADB";
			PopupItem grid = NavigationPopupMenus.getPopupInfo(connInfo.getConnectionKey(), kind + ".catalog.object.Table.ShowData");
			List<String> texts = texts(grid.getChilds());
			assertEquals(List.of("INSERT", "UPDATE", "DELETE", "Show SQL"), texts.subList(0, 4));
			// Only the first four entries and the last one are fixed, so entries between them may
			// change without breaking this test.
			assertEquals("Row Detail", texts.get(texts.size() - 1));

			PopupItem showData = NavigationPopupMenus.getPopupInfo(connInfo.getConnectionKey(), kind + ".catalog.object.Table")
					.getChilds().get(0);
			assertEquals("Show Data", showData.getText());
			assertTrue(showData.isLeaf());
		}
	}

	/** The row dialog's OK on PostgreSQL (RunSQL as the dialog runs it): every SET value is bound, a boolean (BIT) column's too. */
	@Test
	void updatingARowWithABooleanColumnOnPostgres() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS show_data_flag",
				"CREATE TABLE show_data_flag (id integer PRIMARY KEY, name varchar(10), flag boolean)",
				"INSERT INTO show_data_flag VALUES (1, 'a', true)");
		// The before lists hold the row as it is stored, and the after lists hold the wanted
		// values. The unique key id = 1 names the row to change. Only name and flag differ, and
		// flag goes from true to false.
		ShowDataModifyModel model = new ShowDataModifyModel(1);
		model.setConnectionKey(connInfo.getConnectionKey());
		model.setObjectSchema("public");
		model.setObjectName("show_data_flag");
		List<String> columns = List.of("id", "name", "flag");
		model.setBeforeColumnList(columns);
		model.setBeforeValueList(Arrays.asList(1, "a", Boolean.TRUE));
		model.setAfterColumnList(columns);
		model.setAfterValueList(Arrays.asList(1, "b", Boolean.FALSE));
		model.setUniqueKeyColumnList(List.of("id"));
		model.setUniqueKeyValueList(List.of(1));

		Properties prop = new Properties();
		prop.put("user", "angelus_test");
		prop.put("password", "angelus_test");
		try (Connection con = connInfo.getConnection(prop)) {
			con.setAutoCommit(false);
			RunSQL runSql = new RunSQL(model);
			// The steps run in the dialog's order: column types first, then the select, which must
			// find exactly one row, then the update, all on the same connection.
			runSql.getTableColumnTypes(con);
			assertEquals(1, runSql.selectQuery(con, "public.show_data_flag").size());
			runSql.updateQuery(con);
		}

		// The values are read back on the catalog connection, not on the one that ran the update.
		// Seeing them there shows the change was committed by the time that connection closed.
		Connection conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT name, flag FROM show_data_flag")) {
			assertTrue(rs.next());
			assertEquals("b", rs.getString(1));
			assertEquals(false, rs.getBoolean(2));
		}
	}
}
