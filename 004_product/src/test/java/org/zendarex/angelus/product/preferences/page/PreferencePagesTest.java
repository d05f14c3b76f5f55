package org.zendarex.angelus.product.preferences.page;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.develop.plugin.tabsash.TabItem;

/**
 * A value set on a preference page and confirmed with OK is what the program then uses:
 * the NULL text of result grids (Data), the encoding, BOM and line separator of a saved SQL file
 * (File), the tab size of SQL editors (Editor), the template an Alt+digit types (SQL Shortcut),
 * the title of new SQL tabs (General). The options touched are put back after each test. The
 * install/update sites page is the p2 page, which needs the provisioning UI of a running workbench.
 */
class PreferencePagesTest {

	private static final String[] KEYS = { "KEY_COMMON_OPTION_GRID_NULL_TEXT", "KEY_DATE_TIME_FORMAT",
			"KEY_CATALOG_FETCH_CNT", "KEY_FILE_WRITE_CHARSET", "KEY_FILE_SAVE_IS_BOM", "KEY_FILE_WRITE_LINE_SEPA",
			"KEY_FILE_READ_CHARSET", "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE" };

	private final Map<String, Object> saved = new LinkedHashMap<String, Object>();
	private HashMap<String, String> savedShortcuts;
	private boolean savedHeaderCopy;
	private String savedTabPrefix;
	private File optionFile;
	private byte[] savedOptionFile;
	private ConnectionInfo connInfo;
	private Shell shell;

	@BeforeEach
	void open() throws Exception {
		connInfo = TestConnections.postgres();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(900, 600);
		OptionsInstance options = OptionsInstance.getInstance();
		for (String key : KEYS) {
			saved.put(key, options.getStyle(key));
		}
		savedShortcuts = new HashMap<String, String>(options.getQuickCodeMap());
		savedHeaderCopy = options.isIncHeaderColCopy();
		savedTabPrefix = options.getInputTabPrefix();
		// OK on a page writes the options file of the workspace; it is put back as it was
		optionFile = new File(Platform.getInstanceLocation().getURL().getFile(), ".angelus/.OptionFile");
		savedOptionFile = optionFile.isFile() ? Files.readAllBytes(optionFile.toPath()) : null;
	}

	@AfterEach
	void close() throws Exception {
		shell.dispose();
		OptionsInstance options = OptionsInstance.getInstance();
		for (Map.Entry<String, Object> e : saved.entrySet()) {
			options.putStyle(e.getKey(), e.getValue());
		}
		options.getQuickCodeMap().clear();
		options.getQuickCodeMap().putAll(savedShortcuts);
		options.getResourceStyleManager();
		options.setIncHeaderColCopy(savedHeaderCopy);
		options.setInputTabPrefix(savedTabPrefix);
		options.getResourceStyleManager().fireNatTableStyle();
		if (savedOptionFile != null) {
			Files.write(optionFile.toPath(), savedOptionFile);
		} else {
			Files.deleteIfExists(optionFile.toPath());
		}
	}

	/** The NULL text chosen on the Data page shows in the result grid already open. */
	@Test
	void dataPageNullTextShowsInResultGrids() throws Exception {
		SQLString sql = new SQLReconstruct("select 1 as id, cast(null as varchar) as name", ";").getSql(0);
		SqlRunAction action = new SqlRunAction();
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setConnId("PreferencePagesTest");
		action.setSqlType(sql.getSqlType());
		action.setSqlSubType(sql.getSqlSubType());
		action.setSql(sql.getSql());
		action.setTotSQLCnt(1);
		action.setFetchSize(0);
		action.setEnableNextFetch(true);
		action.run();
		RunnerResultSubComposite result = new RunnerResultSubComposite(shell, SWT.NONE);
		result.receive(action, action.getResult());
		DSNatTable grid = find(shell, DSNatTable.class, null);
		assertEquals("(null)", grid.getDisplayConverter().canonicalToDisplayValue(null));

		DataPreferencePage page = create(new DataPreferencePage());
		page.nullValueCombo.setText(" <null> ");
		page.performOk();

		assertEquals("<null>", OptionsInstance.getInstance().getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT"));
		assertEquals("<null>", grid.getDisplayConverter().canonicalToDisplayValue(null));
	}

	/** An SQL file saved after choosing UTF-16 Big Endian with BOM and CR/LF on the File page. */
	@Test
	void filePageDecidesHowSqlFilesAreWritten() throws Exception {
		File file = new File(Files.createTempDirectory("fileopt").toFile(), "two.sql");
		ObjectComposite editor = workspace().addInputTab("two.sql", "select 1;\nselect 2;", "", file.getPath(), null);

		FileOptionsPreferencePage page = create(new FileOptionsPreferencePage());
		choose(page.wrDefBtn, page.wrOthBtn);
		page.wrCsCombo.select(page.wrCsCombo.indexOf("UTF-16 Big Endian"));
		page.wrCsCombo.notifyListeners(SWT.Selection, new Event());
		page.bomBtn.setSelection(true);
		choose(page.wrSepaDefBtn, page.wrSepaOthBtn);
		page.wrSepaCombo.select(page.wrSepaCombo.indexOf("DOS / Windows - CR/LF (\\r\\n)"));
		page.performOk();

		editor.doSave(new NullProgressMonitor());

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[] { (byte) 0xFE, (byte) 0xFF });
		expected.write("select 1;\r\nselect 2;".getBytes(StandardCharsets.UTF_16BE));
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));
	}

	/** The default write encoding chosen again on the File page is kept, and the page opens on it. */
	@Test
	void filePageKeepsTheDefaultWriteEncoding() throws Exception {
		FileOptionsPreferencePage page = create(new FileOptionsPreferencePage());
		choose(page.wrDefBtn, page.wrOthBtn);
		page.wrCsCombo.select(page.wrCsCombo.indexOf("UTF-16 Big Endian"));
		page.wrCsCombo.notifyListeners(SWT.Selection, new Event());
		page.performOk();

		page = create(new FileOptionsPreferencePage());
		choose(page.wrOthBtn, page.wrDefBtn);
		page.performOk();

		assertNull(OptionsInstance.getInstance().getStyle("KEY_FILE_WRITE_CHARSET"));
		page = create(new FileOptionsPreferencePage());
		assertTrue(page.wrDefBtn.getSelection());
		assertFalse(page.wrOthBtn.getSelection());
	}

	/** The tab size chosen on the Editor page applies to an open SQL editor. */
	@Test
	void editorPageTabSizeAppliesToOpenEditors() throws Exception {
		StyledText text = workspace().addInputTab(null, "select 1", "", (String) null, null).getInputComposite().getStyledText();
		int size = (Integer) OptionsInstance.getInstance().getStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");
		assertEquals(size, text.getTabs());
		int other = size == 8 ? 2 : 8;

		OptionForEditor page = create(new OptionForEditor());
		Combo tabSize = find(page.getControl(), Combo.class, String.valueOf(size));
		tabSize.select(tabSize.indexOf(String.valueOf(other)));
		page.performOk();

		assertEquals(other, text.getTabs());
	}

	/** A template added for Alt+1 on the SQL Shortcut page is typed by Alt+1 in the SQL editor. */
	@Test
	void sqlShortcutPageTemplateIsTypedByAltDigit() throws Exception {
		ObjectComposite editor = workspace().addInputTab(null, "", "", (String) null, null);

		SQLShortcutPreferecePage page = new SQLShortcutPreferecePage();
		page.init(null);
		create(page);
		find(page.getControl(), Text.class, null).setText("alt+1");
		find(page.getControl(), StyledText.class, null).setText("select * from {WORD} where 1 = 1");
		Event up = new Event();
		up.button = 1;
		find(page.getControl(), Button.class, "Add").notifyListeners(SWT.MouseUp, up);
		page.performOk();

		StyledText text = editor.getInputComposite().getStyledText();
		text.setText("orders");
		text.setCaretOffset(text.getCharCount());
		Event key = new Event();
		key.keyCode = '1';
		key.character = '1';
		key.stateMask = SWT.ALT;
		key.doit = true;
		text.notifyListeners(ST.VerifyKey, key);

		assertEquals("select * from orders where 1 = 1", text.getText());
	}

	/**
	 * New SQL tabs are named after the input tab title prefix, each with the first free number.
	 * The General page itself needs the running workbench (its run-in-background setting lives in
	 * the workbench plug-in's preference store); this is what its OK stores.
	 */
	@Test
	void newSqlTabsTakeTheTitlePrefix() throws Exception {
		OptionsInstance.getInstance().setInputTabPrefix("Query");
		WorkspaceComposite workspace = workspace();
		workspace.addInputTab(null, "", "", (String) null, null);
		workspace.addInputTab(null, "", "", (String) null, null);
		TabItem[] tabs = workspace.getTabComposite().getItems();
		assertEquals(Arrays.asList("Query_0", "Query_1"), Arrays.asList(tabs[0].getText(), tabs[1].getText()));
	}

	private WorkspaceComposite workspace() {
		WorkspaceComposite workspace = new WorkspaceComposite(shell, SWT.NONE);
		workspace.setPropertyChangeDelegator(new PropertyChangeSupport(workspace));
		workspace.setConnectionKey(connInfo.getConnectionKey());
		shell.layout(true, true);
		return workspace;
	}

	/** The page as the preference dialog shows it, on a shell of its own. */
	private <P extends PreferencePage> P create(P page) {
		Shell pageShell = new Shell(shell);
		pageShell.setLayout(new FillLayout());
		page.createControl(pageShell);
		pageShell.addDisposeListener(e -> page.dispose());
		return page;
	}

	/** Picks the second radio button of a pair, as a click does. */
	private static void choose(Button off, Button on) {
		off.setSelection(false);
		on.setSelection(true);
		on.notifyListeners(SWT.Selection, new Event());
	}

	/** The control of that type (with that text, for a button or combo), or null. */
	private static <T> T find(Control control, Class<T> type, String text) {
		if (type.isInstance(control) && (text == null || (control instanceof Button && text.equals(((Button) control).getText()))
				|| (control instanceof Combo && text.equals(((Combo) control).getText())))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
