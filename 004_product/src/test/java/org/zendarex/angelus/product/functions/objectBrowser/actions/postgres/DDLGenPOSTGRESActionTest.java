/*
 * Creates a PostgreSQL table with a primary key, a NOT NULL column and a table comment. It then
 * runs DDLGenPOSTGRESAction on that table with the ids and parameters the popup would set. The
 * action hands its result to a target callback, so the test waits for that callback before
 * checking the message and the DDL text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.postgres;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;

/**
 * "DDL Generate" on a PostgreSQL table gives the DDL text the DDL dialog shows, set up as
 * the popup sets up the action (object id, statement id, schema and name of the selected row).
 */
class DDLGenPOSTGRESActionTest {

	@Test
	void tableDdlHasColumnsKeysAndComment() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.window();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_ddl_item",
				"CREATE TABLE ob_ddl_item (id integer PRIMARY KEY, name varchar(20) NOT NULL)",
				"COMMENT ON TABLE ob_ddl_item IS 'items'");

		DDLGenPOSTGRESAction action = new DDLGenPOSTGRESAction();
		HashMap parameterMap = action.getParameterMap();
		// __SCHEMA__ and __NAME__ carry the schema and name of the selected row, as the popup
		// supplies them.
		parameterMap.put("__SCHEMA__", "public");
		parameterMap.put("__NAME__", "ob_ddl_item");
		action.setId("POSTGRES.catalog.object.Table.DDL");
		action.setSqlId("POSTGRES.catalog.object.sql.ddl.Table");
		action.setConnectionKey(connInfo.getConnectionKey());
		// A one-element array lets the lambda store the result, because a local captured by a
		// lambda must be effectively final.
		final IResult[] received = new IResult[1];
		action.setTarget((a, result) -> received[0] = (IResult) result);
		action.run();
		ObjectBrowserTestSupport.waitUntil(() -> received[0] != null);

		assertNotNull(received[0]);
		assertEquals("Table(public.ob_ddl_item)", received[0].getMessage());
		String ddl = (String) received[0].getData();
		assertTrue(ddl.contains("CREATE TABLE public.ob_ddl_item ("), ddl);
		// The DDL spells varchar as character varying, and it lists id as NOT NULL although the
		// table declared it only as PRIMARY KEY.
		assertTrue(ddl.contains("    id integer NOT NULL,\n    name character varying(20) NOT NULL"), ddl);
		assertTrue(ddl.contains("CONSTRAINT ob_ddl_item_pkey PRIMARY KEY (id)"), ddl);
		assertTrue(ddl.contains("COMMENT ON TABLE public.ob_ddl_item IS 'items';"), ddl);
	}
}
