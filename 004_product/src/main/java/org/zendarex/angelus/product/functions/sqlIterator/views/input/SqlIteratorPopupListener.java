/*
 * Builds the right-click menu for an SQL editor StyledText and routes menu choices to its
 * SQLIteratorComposite2. makeDefaultMenu and makeUserMenu each add their own items and then call
 * the base class. The items that depend on a connection (run, bottom-pane toggle, table reference)
 * appear only when a connection key is set and its connection info reports a kind of DB other than
 * -1. widgetSelected finds the chosen item by comparing its text with the static labels and hands
 * any other item to the base class. setView must be called before a menu is built.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite2;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextEditorPopupListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SqlIteratorPopupListener extends DosomeStyledTextEditorPopupListener
		implements SelectionListener {
	
	/**
	 * Each label, with a tab and the shortcut text, is built once when the class loads and is used
	 * both to create an item and to recognise it in widgetSelected, so the two always match.
	 */
	private static String runLabel = Messages2.runSql + "\tCtrl+Enter, F5";
	private static String referenceLabel = Messages2.tableReference + "\tF1";
	private static String toggleSashLabel = Messages2.horizontalSash + "\tF9";

	private static String splitMenuLabel = Messages2.editorSplit;
	private static String splitVerticalLabel = Messages2.splitVertical;
	private static String splitHorizontalLabel = Messages2.splitHorizontal;

	private static String newTabLabel = Messages2.newTab + "\tCtrl+T";
	private static String outlineLabel = Messages2.sqlOutline + "\tShift+Ctrl+O";

	private SQLIteratorComposite2 view = null;

	private String connectionKey = null;

	private WorkbenchManager productManager = WorkbenchManager.getInstance();

	public SqlIteratorPopupListener(StyledText table) {
		super(table);
	}

	@Override
	protected void makeDefaultMenu(Menu menu) {

		MenuItem item;
		// The run item is disabled while the view reports that a statement is running.
		boolean enabled = !view.isRunning();

		if (connectionKey != null) {
			CatalogConnectionBase connectionInfo = this.productManager.getConnectionInfo(connectionKey);

			// Needs both known connection info and a kind of DB other than -1; otherwise only the
			// base menu items follow.
			if ((connectionInfo != null) && (connectionInfo.getKindOfDB() != -1)) {
				item = makeMenuItem(menu, productManager.loadImage("icons/angelus/Workspace/RunFromCursor.png"),
						runLabel, this);
				item.setEnabled(enabled);

				item = new MenuItem(menu, SWT.SEPARATOR);

				item = makeMenuItem(menu, SWT.CHECK,
						productManager.loadImage("icons/angelus/Workspace/HorozontalSash.png"), toggleSashLabel,
						this);
				// The check mark shows whether the bottom pane is visible at the moment the menu
				// opens.
				item.setSelection(view.isBottomPaneShown());

				item = new MenuItem(menu, SWT.SEPARATOR);
			}
		}

		super.makeDefaultMenu(menu);
	}

	/**
	 * 汎用機能のMenuアイテムを生成する。
	 */
	@Override
	protected void makeUserMenu(Menu menu) {
		MenuItem item;

		// セパレータ
		item = new MenuItem(menu, SWT.SEPARATOR);

		// Splitメニュー
		item = makeMenuItem(menu, SWT.CASCADE,
				productManager.loadImage("icons/editor/editSplit.png"), splitMenuLabel, this);

		Menu subMenu = new Menu(item);
		// Only SWT.V_SCROLL or SWT.H_SCROLL checks an entry; any other split type leaves both
		// entries unchecked.
		int splitType = view.getInputComposite().getEditorSplitType();

		MenuItem vItem = makeMenuItem(subMenu, SWT.CHECK,
				productManager.loadImage("icons/angelus/Workspace/SplitVertical.png"),
				splitVerticalLabel, this);
		MenuItem hItem = makeMenuItem(subMenu, SWT.CHECK,
				productManager.loadImage("icons/angelus/Workspace/SplitHorizontal.png"),
				splitHorizontalLabel, this);

		if (splitType == SWT.V_SCROLL) {
			vItem.setSelection(true);
			hItem.setSelection(false);
		} else if (splitType == SWT.H_SCROLL) {
			vItem.setSelection(false);
			hItem.setSelection(true);
		} else {
			vItem.setSelection(false);
			hItem.setSelection(false);
		}

		// Attaching subMenu makes the Split item a cascade that opens the two check entries.
		item.setMenu(subMenu);

		// セパレータ
		item = new MenuItem(menu, SWT.SEPARATOR);

		if (connectionKey != null) {
			CatalogConnectionBase connectionInfo = this.productManager.getConnectionInfo(connectionKey);

			if ((connectionInfo != null) && (connectionInfo.getKindOfDB() != -1)) {
				item = makeMenuItem(menu,
						productManager.loadImage("icons/angelus/Workspace/ReferenceOfTable.png"),
						referenceLabel, this);
			}

		}

		item = makeMenuItem(menu, productManager.loadImage("icons/angelus/Workspace/SqlOutline.png"), outlineLabel,
				this);

		super.makeUserMenu(menu);

	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {

		// Only selections whose source is a MenuItem are handled; any other source is ignored.
		if (arg0.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem) arg0.getSource();
			String label = item.getText();

			if (label.equals(runLabel)) {
				view.executeSql();
			} else if (label.equals(referenceLabel)) {
				view.openObjectBrowser();
			} else if (label.equals(toggleSashLabel)) {
				// SWT has already flipped a check item's selection before this event, so the new
				// state is passed: checking the item calls toggleSplitWeights(true).
				view.toggleSplitWeights(item.getSelection());
			} else if (label.equals(outlineLabel)) {
				view.toggleSQLOutline();
			}  else if (label.equals(splitHorizontalLabel)) {
			    view.setEditorSplit(SWT.H_SCROLL);
			} else if (label.equals(splitVerticalLabel)) {
				view.setEditorSplit(SWT.V_SCROLL);
			} else {
				// Items created by the base menus fall through to the base handler.
				super.widgetSelected(arg0);
			}
		}

	}

	public void setView(SQLIteratorComposite2 view) {
		this.view = view;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

}
