package org.zendarex.angelus.product.functions.objectBrowser.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.connections.models.AuthorityColInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectImpactAnalysisAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterTableapaceTotalDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectImpactModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectImpactTreeNode;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * Object-browser popup jobs on a listed PostgreSQL table: "General" opens the page of the object
 * with one tab per general item, the first (its data) loaded; "Impact Analysis" lists the
 * objects that depend on the table, a view among them. On z/OS, the impact tree keeps every object
 * at level 0 and "Alter Options" of a tablespace puts the loaded settings into its statement.
 */
class ObjectPopupJobsTest {

	/** Lists the tables, then chooses the popup entry on the row of the table. */
	private static ObjectBrowser popup(Shell shell, ConnectionInfo connInfo, String table, String entry) throws Exception {
		ObjectBrowser browser = ObjectBrowserTestSupport.open(shell, connInfo);
		// the entries are catalog rights; the test user has them all
		connInfo.getAuthInfo().setCatalogAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		DSNatTable tables = (DSNatTable) ObjectBrowserTestSupport.browse(browser, "Table").getViewer();
		int rowIndex = -1;
		for (int i = 0; i < tables.getTransformedList().size(); i++) {
			if (table.equals(((List) tables.getTransformedList().get(i)).get(1))) rowIndex = i;
		}
		assertTrue(rowIndex >= 0, "listed: " + tables.getTransformedList());
		tables.fireCellSelectionEvent(2, rowIndex + 1, true);
		Rectangle cell = tables.getNatTable().getBoundsByPosition(2, rowIndex + 1);
		Event up = new Event();
		up.button = 3;
		up.x = cell.x + 2;
		up.y = cell.y + 2;
		tables.getNatTable().notifyListeners(SWT.MouseUp, up);
		Menu menu = tables.getNatTable().getMenu();
		MenuItem found = null;
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(entry)) found = item;
		}
		assertNotNull(found, entry);
		// the import dialog lists schemas and tables on DB2, Oracle, MySQL and MariaDB only
		for (MenuItem item : menu.getItems()) assertTrue(!item.getText().equals("Import"), "no Import on PostgreSQL");
		menu.setVisible(false);
		found.notifyListeners(SWT.Selection, new Event());
		return browser;
	}

	@Test
	void generalShowsTheTabsOfTheTableWithItsData() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_general_item",
				"CREATE TABLE ob_general_item (id integer primary key, name varchar(20))", "INSERT INTO ob_general_item VALUES (1, 'one')");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = popup(shell, connInfo, "ob_general_item", "General");
			GeneralComposite general = ObjectBrowserTestSupport.waitFor(browser, GeneralComposite.class);

			CTabFolder tabs = ObjectBrowserTestSupport.find(general, CTabFolder.class);
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < tabs.getItemCount(); i++) texts.add(tabs.getItem(i).getText());
			assertEquals(Arrays.asList("Data", "Columns", "Indexes", "Constraints", "Triggers"), texts);
			ObjectBrowserTestSupport.waitUntil(() -> tabs.getItem(0).getControl() != null);
			DSNatTable data = ObjectBrowserTestSupport.find(tabs.getItem(0).getControl(), DSNatTable.class);
			assertNotNull(data, "data tab");
			assertEquals(Arrays.asList("id", "name"), data.getColumnList());
			assertEquals(Arrays.asList(Arrays.asList(1, "one")), data.getTransformedList());
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_general_item");
		}
	}

	@Test
	void impactAnalysisListsTheViewOnTheTable() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.execute(connInfo, "DROP VIEW IF EXISTS ob_impact_view", "DROP TABLE IF EXISTS ob_impact_base",
				"CREATE TABLE ob_impact_base (id integer)", "CREATE VIEW ob_impact_view AS SELECT id FROM ob_impact_base");
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		try {
			ObjectBrowser browser = popup(shell, connInfo, "ob_impact_base", "Impact Analysis");
			ImpactAnalysisComposite impact = ObjectBrowserTestSupport.waitFor(browser, ImpactAnalysisComposite.class);

			impact.getViewer().expandAll();
			List<String> rows = new ArrayList<String>();
			collect(impact.getViewer().getTree().getItems(), "", rows);
			assertEquals(List.of(" > [TABLE]  public.ob_impact_base", "[TABLE]  public.ob_impact_base > [VIEW]  public.ob_impact_view"), rows);
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
			ObjectBrowserTestSupport.execute(connInfo, "DROP VIEW IF EXISTS ob_impact_view", "DROP TABLE IF EXISTS ob_impact_base");
		}
	}

	/**
	 * On z/OS the impact rows are put in tree order and numbered by the model; a result with two
	 * objects at level 0 (each with a view on it) gives two top-level nodes, each with its view.
	 */
	@Test
	void impactAnalysisOnZosKeepsEveryTopLevelObject() throws Exception {
		TestPlatform.start();
		ConnectionInfoDB2 connInfo = new ConnectionInfoDB2("zosimpact", "127.0.0.1", "446", "LOC1", new Properties(), false);
		connInfo.setConnectedToZOS(true);
		PluginInstance.getInstance().putConnectionInfo(connInfo.getConnectionKey(), connInfo);
		try {
			ObjectImpactAnalysisAction action = new ObjectImpactAnalysisAction();
			action.setConnectionKey(connInfo.getConnectionKey());
			SqlResult result = new SqlResult();
			result.setData(Arrays.asList(impactRow(0, "A", "T1", "TABLE", null, null, null), impactRow(1, "A", "V1", "VIEW", "A", "T1", "TABLE"),
					impactRow(0, "B", "T2", "TABLE", null, null, null), impactRow(1, "B", "V2", "VIEW", "B", "T2", "TABLE")));
			ObjectImpactModel model = new ObjectImpactModel();
			model.setAction(action);
			model.setResult(result);

			List<String> rows = new ArrayList<String>();
			for (ObjectImpactTreeNode top : model.getImpactTreeData().getChilds()) {
				rows.add(top + " > " + top.getChilds());
			}
			assertEquals(List.of("[TABLE]  A.T1 > [[VIEW]  A.V1]", "[TABLE]  B.T2 > [[VIEW]  B.V2]"), rows);
		} finally {
			PluginInstance.getInstance().removeConnectionInfo(connInfo.getConnectionKey());
		}
	}

	/**
	 * "Alter Options" of a z/OS tablespace: the loaded settings go into the option fields and the
	 * partition tab; with nothing ticked there is no statement (the dialog asks for an option).
	 */
	@Test
	void alterTablespaceOptionsLoadWithNothingTicked() throws Exception {
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		AlterTableapaceTotalDialog dialog = alterTablespaceOptions(shell);
		try {
			assertNull(dialog.toString());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/**
	 * With the loaded settings of a partition-by-growth tablespace, ticking MAXPARTITIONS puts its
	 * current limit into the statement, not the data set size.
	 */
	@Test
	void alterTablespaceOptionsKeepTheLoadedMaxPartitions() throws Exception {
		Shell shell = new Shell(ObjectBrowserTestSupport.display());
		AlterTableapaceTotalDialog dialog = alterTablespaceOptions(shell);
		try {
			Button maxPartitions = checkBox(dialog.getShell(), "MAXPARTITIONS");
			assertNotNull(maxPartitions, "MAXPARTITIONS check box");
			maxPartitions.setSelection(true);
			maxPartitions.notifyListeners(SWT.Selection, new Event());
			assertEquals("ALTER TABLESPACE DB1.TS1 MAXPARTITIONS 256  ", dialog.toString());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/**
	 * Opens the dialog for DB1.TS1, partition 1, as the popup does, and hands it the settings row
	 * that its catalog query gives for a partition-by-growth tablespace (no connection: the test
	 * gives the row itself).
	 */
	private static AlterTableapaceTotalDialog alterTablespaceOptions(Shell shell) throws Exception {
		TestPlatform.start();
		ObjectBrowserTestSupport.window();
		AlterTableapaceTotalDialog dialog = new AlterTableapaceTotalDialog(shell);
		dialog.setConnectionKey("no connection");
		dialog.setDatabaseName("DB1");
		dialog.setTablespaceName("TS1");
		dialog.setPartitionList(Arrays.asList("1"));
		dialog.setBlockOnOpen(false);
		dialog.open();
		LinkedHashMap row = new LinkedHashMap();
		row.put("BPOOL", "BP0");
		row.put("MAXROWS", Integer.valueOf(255));
		row.put("DSSIZE", Integer.valueOf(4194304));
		row.put("MAXPARTITIONS", Integer.valueOf(256));
		row.put("PRIQTY", Integer.valueOf(720));
		SqlResult result = new SqlResult();
		result.setData(Arrays.asList(row));
		dialog.receive(null, result);
		return dialog;
	}

	/** One impact row as the z/OS query gives it: SEQ, LVL, CREATOR, NAME, TYPE, TYPE_DESC, BCREATOR, BNAME, BTYPE. */
	private static LinkedHashMap impactRow(int level, String creator, String name, String type, String bcreator, String bname, String btype) {
		LinkedHashMap row = new LinkedHashMap();
		row.put("SEQ", Integer.valueOf(0));
		row.put("LVL", Integer.valueOf(level));
		row.put("CREATOR", creator);
		row.put("NAME", name);
		row.put("TYPE", type);
		row.put("TYPE_DESC", type);
		row.put("BCREATOR", bcreator);
		row.put("BNAME", bname);
		row.put("BTYPE", btype);
		return row;
	}

	/** The first check box with that text under the control. */
	private static Button checkBox(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button found = checkBox(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Each tree row as "parent > row". */
	private static void collect(TreeItem[] items, String parent, List<String> rows) {
		for (TreeItem item : items) {
			rows.add(parent + " > " + item.getText());
			collect(item.getItems(), item.getText(), rows);
		}
	}
}
