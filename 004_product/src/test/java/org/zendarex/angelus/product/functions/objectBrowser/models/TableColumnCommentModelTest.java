/*
 * Sets a comment that holds an apostrophe on a column of a fresh PostgreSQL table through
 * TableColumnCommentModel and TableColumnCommentAction. It then reads the comment back with
 * col_description on the catalog connection. The read-back only matches if the command from
 * getCommentCommand keeps the apostrophe as written.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.TableColumnCommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;

/**
 * The comment typed in the comment dialog of a column is applied to the column, as the
 * dialog applies it (model statement run by TableColumnCommentAction on the catalog connection).
 */
class TableColumnCommentModelTest {

	@Test
	void columnCommentIsAppliedWithItsQuotes() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_comment_item", "CREATE TABLE ob_comment_item (id integer)");

		TableColumnCommentModel model = new TableColumnCommentModel();
		model.setSchema("public");
		model.setName("ob_comment_item");
		model.setColumn("id");
		model.setConnectionKey(connInfo.getConnectionKey());
		model.setComment("the item's id");
		TableColumnCommentAction action = new TableColumnCommentAction();
		action.setSql(model.getCommentCommand());
		action.setConnectionKey(model.getConnectionKey());
		ResultSetSqlResult result = action.execute();

		// The action reports failure through getException of its result, which must be null here.
		assertNull(result.getException());
		Connection conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT col_description('public.ob_comment_item'::regclass, 1)")) {
			rs.next();
			assertEquals("the item's id", rs.getString(1));
		}
		// The commit ends any transaction the read left open on the catalog connection, so later
		// users of it start fresh.
		conn.commit();
	}
}
