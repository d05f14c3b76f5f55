/*
 * Cross-checks two decoders of the same authority bytes. codes lists the byte codes to try: the
 * four whole-area codes, each catalog bit alone, and each bit ORed with the search code. One test
 * gives every code to each matching pair of readers directly. The other loads the same SqlResult
 * through AuthorityModel into a ConnectionAuthInfo and through AuthLoader into a
 * ConnectionModelHolder. It does this for an empty result, a failed one and one user row, and
 * compares each pair with assertSameRights.
 */
package org.zendarex.angelus.product.connections.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.core.info.authInfo.CatalogAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.ExplainAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.QueryViewAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.TimerSQLAuthInfo;
import org.zendarex.angelus.product.core.info.flags.FallbackFlags;
import org.zendarex.angelus.product.core.info.flags.RunstatsDetailFlags;
import org.zendarex.angelus.product.core.info.flags.RunstatsFlags;
import org.zendarex.angelus.product.core.info.flags.SqlActionFlags;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * The two class sets decode a user's authority row alike: set B's flag readers (through the
 * ConnectionModelKind masks) grant the same popup menus and areas as set A's auth infos, for the
 * stored codes and for the defaults applied when the row is missing or unreadable.
 */
class AuthorityTwinsTest {

	/**
	 * Every popup menu the readers are asked about, plus one unknown name, which both readers must
	 * answer alike.
	 */
	private static final String[] MENUS = { "Skew Check", "Runstats", "Update Runstats", "DDL Generate", "Update",
			"Delete", "Insert", "Alter", "Create", "Drop", "Grant/Revoke", "Label and Comment", "Command",
			"Impact Analysis", "Export", "Import", "Load", "Reorg", "Something else" };

	/**
	 * Each catalog menu bit, tried in codes on its own and combined with search.
	 */
	private static final byte[][] CATALOG_BITS = { AuthorityColInfo.BYTE_CATALOG_USABLE_SKEW_CHECK,
			AuthorityColInfo.BYTE_CATALOG_USABLE_EXPORT, AuthorityColInfo.BYTE_CATALOG_USABLE_IMPORT,
			AuthorityColInfo.BYTE_CATALOG_USABLE_LOAD, AuthorityColInfo.BYTE_CATALOG_USABLE_DATA_CHANGE,
			AuthorityColInfo.BYTE_CATALOG_USABLE_REORG, AuthorityColInfo.BYTE_CATALOG_USABLE_RUNSTATS,
			AuthorityColInfo.BYTE_CATALOG_USABLE_DDL_GENERATE, AuthorityColInfo.BYTE_CATALOG_USABLE_ALTER,
			AuthorityColInfo.BYTE_CATALOG_USABLE_CREATE, AuthorityColInfo.BYTE_CATALOG_USABLE_DROP,
			AuthorityColInfo.BYTE_CATALOG_USABLE_GRANT_REVOKE, AuthorityColInfo.BYTE_CATALOG_USABLE_LABEL_COMMENT,
			AuthorityColInfo.BYTE_CATALOG_USABLE_IMPACE_ANALYSIS };

	private static List<byte[]> codes() {
		List<byte[]> codes = new ArrayList<byte[]>();
		codes.add(AuthorityColInfo.BYTE_USABLE_ALL);
		codes.add(AuthorityColInfo.BYTE_USABLE_NONE);
		codes.add(AuthorityColInfo.BYTE_USABLE_SEARCH);
		codes.add(AuthorityColInfo.BYTE_USABLE_SELECT_ONLY);
		for (byte[] bit : CATALOG_BITS) {
			codes.add(bit);
			// The OR yields a code with two bits set, so combined bits are compared and not only
			// single ones.
			codes.add(BytesUtils.byteOrOperation(AuthorityColInfo.BYTE_USABLE_SEARCH, bit));
		}
		return codes;
	}

	/**
	 * Pairs each reader in set A with its twin in set B by position, not by name: query view with
	 * trace model, explain with tablespace model, timer SQL with profile model.
	 */
	private static void assertSameRights(String what, ConnectionAuthInfo a, ConnectionModelHolder b) {
		for (String menu : MENUS) {
			assertEquals(a.getCatalogAuthInfo().isUsablePopup(menu), b.getSqlWorkspaceModel().isActionAllowed(menu),
					what + ": " + menu);
		}
		assertEquals(a.getQueryViewAuthInfo().isUsable(), b.getTraceModel().isAccessible(), what + ": query view");
		assertEquals(a.getExplainAuthInfo().isUsableExplain(), b.getTablespaceModel().getEnabled(), what + ": explain");
		assertEquals(a.getTimerSQLAuthInfo().isUsableTimerSQL(), b.getProfileModel().isAccessible(), what + ": timer SQL");
	}

	@Test
	void storedCodesGrantTheSameMenusAndAreas() {
		for (byte[] code : codes()) {
			// The hex form of the code labels any failing assertion.
			String hex = BytesUtils.bytesToHexa(code);
			CatalogAuthInfo catalog = new CatalogAuthInfo(code);
			SqlActionFlags flags = new SqlActionFlags(code);
			for (String menu : MENUS) {
				assertEquals(catalog.isUsablePopup(menu), flags.isActionAllowed(menu), hex + " " + menu);
			}
			assertEquals(new QueryViewAuthInfo(code).isUsable(), new RunstatsDetailFlags(code).isAccessible(), hex);
			assertEquals(new ExplainAuthInfo(code).isUsableExplain(), new RunstatsFlags(code).getEnabled(), hex);
			assertEquals(new TimerSQLAuthInfo(code).isUsableTimerSQL(), new FallbackFlags(code).isAccessible(), hex);
		}
	}

	@Test
	void missingRowFailedQueryAndUserRowLoadAlike() {
		// no row: the default rights
		SqlResult empty = new SqlResult();
		// An empty row list stands for a user who has no row.
		empty.setData(new ArrayList<HashMap>());
		ConnectionAuthInfo a = new ConnectionAuthInfo();
		ConnectionModelHolder b = new ConnectionModelHolder();
		new AuthorityModel(a).setAuthData(1, empty);
		new AuthLoader(b).onResult(0, empty);
		assertSameRights("no row", a, b);

		// failed query: everything granted
		SqlResult failed = new SqlResult();
		// An exception in the result stands for a failed query, such as one on a missing table.
		failed.setException(new Exception("no table"));
		a = new ConnectionAuthInfo();
		b = new ConnectionModelHolder();
		new AuthorityModel(a).setAuthData(1, failed);
		new AuthLoader(b).onResult(0, failed);
		assertSameRights("failed", a, b);

		// a user's row: search, alter and reorg in the catalog, select-only timer SQL, no explain
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("USER_ID", "SCOTT");
		// Search plus alter, with reorg ORed in next, gives a catalog code with three bits set.
		byte[] catalog = BytesUtils.byteOrOperation(AuthorityColInfo.BYTE_USABLE_SEARCH, AuthorityColInfo.BYTE_CATALOG_USABLE_ALTER);
		row.put("CATALOG_AUTH", BytesUtils.byteOrOperation(catalog, AuthorityColInfo.BYTE_CATALOG_USABLE_REORG));
		row.put("RUNNER_AUTH", AuthorityColInfo.BYTE_USABLE_ALL);
		row.put("EXPLAIN_AUTH", AuthorityColInfo.BYTE_USABLE_NONE);
		row.put("TIMERSQL_AUTH", AuthorityColInfo.BYTE_RUNNER_USABLE_SELECT_ONLY);
		row.put("TBSMANAGER_AUTH", AuthorityColInfo.BYTE_USABLE_NONE);
		row.put("ADMINVIEW_AUTH", AuthorityColInfo.BYTE_USABLE_NONE);
		List<HashMap> rows = new ArrayList<HashMap>();
		rows.add(row);
		SqlResult one = new SqlResult();
		one.setData(rows);
		a = new ConnectionAuthInfo();
		b = new ConnectionModelHolder();
		new AuthorityModel(a).setAuthData(1, one);
		new AuthLoader(b).onResult(0, one);
		assertSameRights("user row", a, b);
		// Beyond matching each other, set B is checked outright: alter is granted by its bit, and
		// drop is refused because its bit is absent.
		assertEquals(true, b.getSqlWorkspaceModel().isActionAllowed("Alter"));
		assertEquals(false, b.getSqlWorkspaceModel().isActionAllowed("Drop"));
	}
}
