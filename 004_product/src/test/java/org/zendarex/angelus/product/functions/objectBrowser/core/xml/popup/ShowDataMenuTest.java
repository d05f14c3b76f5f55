package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;

/**
 * O2: the Show Data grid (ShowDataComposite) builds its right-click menu from the popup group whose
 * id is the Show Data entry's; its texts are the ones the grid dispatches on (INSERT opens the
 * row dialog for a new row, UPDATE/DELETE for the selected one, Show SQL the statement). The Show
 * Data entry of the table menu stays a plain entry.
 */
class ShowDataMenuTest {

	private static List<String> texts(List<PopupItem> items) {
		List<String> texts = new ArrayList<String>();
		for (PopupItem item : items) texts.add(item.getText());
		return texts;
	}

	@Test
	void showDataGridMenuOfPostgresAndMariaDBTables() throws Exception {
		for (ConnectionInfo connInfo : List.of(TestConnections.postgres(), TestConnections.mariadb())) {
			String kind = connInfo.getKindOfDB() == 6 ? "POSTGRES" : "MARIADB";
			PopupItem grid = NavigationPopupMenus.getPopupInfo(connInfo.getConnectionKey(), kind + ".catalog.object.Table.ShowData");
			List<String> texts = texts(grid.getChilds());
			assertEquals(List.of("INSERT", "UPDATE", "DELETE", "Show SQL"), texts.subList(0, 4));
			assertEquals("Row Detail", texts.get(texts.size() - 1));

			PopupItem showData = NavigationPopupMenus.getPopupInfo(connInfo.getConnectionKey(), kind + ".catalog.object.Table")
					.getChilds().get(0);
			assertEquals("Show Data", showData.getText());
			assertTrue(showData.isLeaf());
		}
	}
}
