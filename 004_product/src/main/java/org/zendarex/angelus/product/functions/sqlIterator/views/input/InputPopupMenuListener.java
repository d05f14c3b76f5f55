/*
 * Builds the right-click menu for the SQL input StyledText and routes its selections to the
 * attached SQLIteratorComposite. Each menu-building method adds its own items and then delegates
 * to the base listener, so these items come before the base ones. The run, result-toggle and
 * quick-reference items appear only when connectionKey resolves to a ConnectionInfo whose kind of
 * DB is not -1. Selections are matched on the item's label text against the static label strings,
 * so each label must stay unique and unchanged; items that don't match go to the base listener.
 * The composite must be set before the menu is built, while a null connectionKey only hides the
 * connection items.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextEditorPopupListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class InputPopupMenuListener extends DosomeStyledTextEditorPopupListener implements SelectionListener {
	// Default Menu
	private static String EXECUTE_SQL 	= NLS_Constants.POPUP_SQL_Execute   + "\tCtrl+Enter, F5";
	/**
	 * The text after the tab shows the shortcut in the menu and is also part of the label that
	 * widgetSelected compares against.
	 */
	private static String QUICK_REFERENCE = NLS_Constants.LABEL_QUICK_REFERENCE + "\tF1";
	private static String SHOW_HIDE_RESULT = NLS_Constants.SHORTCUT_TEXT_HIDE_RESULT + "\tF9";
	private static String EDITOR_SPLIT = NLS_Constants.TEXT_Editor_Split;
	private static String EDITOR_SPLIT_VERTICAL = NLS_Constants.TEXT_EditorSplit_Vertical;
	private static String EDITOR_SPLIT_HORIZONTAL = NLS_Constants.TEXT_EditorSplit_Horizontal;
	private static String GO_TO_SQL_REPEATER = NLS_Constants.LABEL_GOTO_SQLITERATOR + "\tCtrl+T";
    private static String SHOW_SQL_OUTLINE = NLS_Constants.SHORTCUT_TEXT_SQL_OUTLINE + "\tShift+Ctrl+O";

	// 파라미터
	private SQLIteratorComposite sqlIteratorComposite = null;
	private String connectionKey = null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	
	public InputPopupMenuListener(StyledText inputTextArea){
		super(inputTextArea);
	}
	
	
	/**
	 * 기본 메뉴를 추가 재정의 함
	 */
	protected void makeDefaultMenu(Menu menu) {
		MenuItem menuItem = null;
		// The run item stays visible but is disabled while a statement is running.
		boolean enabled = !this.sqlIteratorComposite.isRunning();
		if(this.connectionKey != null){
			ConnectionInfo connInfo = this.pluginInstance.getConnectionInfo(this.connectionKey);
			if(connInfo != null && connInfo.getKindOfDB() != -1){
		        menuItem = makeMenuItem(menu, this.pluginInstance.getImage("icons/angelus/Workspace/RunFromCursor.png"), EXECUTE_SQL, this);
		        menuItem.setEnabled(enabled);
		        
				new MenuItem(menu, SWT.SEPARATOR);
				
		        // As a check item, its ticked state mirrors whether the result area is currently
		        // shown.
		        menuItem = makeMenuItem(menu, SWT.CHECK, this.pluginInstance.getImage("icons/angelus/Workspace/HorozontalSash.png"), SHOW_HIDE_RESULT, this);
		        menuItem.setSelection(this.sqlIteratorComposite.isShowResult());
		        
				new MenuItem(menu, SWT.SEPARATOR);
			}
		}
		// Called last, so the run and result items come before the base default items.
		super.makeDefaultMenu(menu);
	}
	
	
	/**
	 *  사용자 정의 메뉴를 추가 재정의 함
	 * @see org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextEditorPopupListener#makeUserMenu(org.eclipse.swt.widgets.Menu)
	 */
	protected void makeUserMenu(Menu menu) {
		MenuItem menuItem = null;
		new MenuItem(menu, SWT.SEPARATOR);
		
		menuItem = makeMenuItem(menu, SWT.CASCADE, this.pluginInstance.getImage("icons/editor/editSplit.png"), EDITOR_SPLIT, this);
		// The submenu is created with the cascade item as its parent and is attached to that item
		// once both split entries exist.
		Menu splitMenu = new Menu(menuItem);
		
		int type = this.sqlIteratorComposite.getInputComposite().getEditorSplitType();
		
		MenuItem vItem = makeMenuItem(splitMenu, SWT.CHECK, this.pluginInstance.getImage("icons/angelus/Workspace/SplitVertical.png"), EDITOR_SPLIT_VERTICAL, this);

		MenuItem hItem = makeMenuItem(splitMenu, SWT.CHECK, this.pluginInstance.getImage("icons/angelus/Workspace/SplitHorizontal.png"), EDITOR_SPLIT_HORIZONTAL, this);
		// Ticks the entry that matches the current split type; any other value leaves both entries
		// unticked.
		if(type == SWT.VERTICAL){
			vItem.setSelection(true);
			hItem.setSelection(false);
		}else if(type == SWT.HORIZONTAL){
			vItem.setSelection(false);
			hItem.setSelection(true);
		}else{
			vItem.setSelection(false);
			hItem.setSelection(false);
		}
		menuItem.setMenu(splitMenu);
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		if(this.connectionKey != null){
			ConnectionInfo connInfo = this.pluginInstance.getConnectionInfo(this.connectionKey);
			if(connInfo != null && connInfo.getKindOfDB() != -1){
				// 퀵 레퍼런스 
				menuItem = makeMenuItem(menu, this.pluginInstance.getImage("icons/angelus/Workspace/ReferenceOfTable.png"), QUICK_REFERENCE, this);
			}
		}
		
		// Sql Outline
		menuItem = makeMenuItem(menu, this.pluginInstance.getImage("icons/angelus/Workspace/SqlOutline.png"), SHOW_SQL_OUTLINE, this);

		// Base user items are appended after the split, quick reference and outline items.
		super.makeUserMenu(menu);
	}
	
	
	/**
	 * SWT toggles a check item before notifying, so getSelection already holds the new state when
	 * the result toggle is handled.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem)e.getSource();
			String text = item.getText();
			// SQL RUn
			if(text.equals(EXECUTE_SQL)){
				sqlIteratorComposite.sqlRun();
			// QuickReference	
			} else if (text.equals(QUICK_REFERENCE)) {
				sqlIteratorComposite.showObjectGeneralDialog();
			// HideResult	
			} else if (text.equals(SHOW_HIDE_RESULT)) {
				sqlIteratorComposite.showResultArea(item.getSelection());
			// ShowSQLOutline
			} else if (text.equals(SHOW_SQL_OUTLINE)) {
				sqlIteratorComposite.showSqlOutline();
			} else if(e.getSource() == item && item.getText().equals(EDITOR_SPLIT_HORIZONTAL)) {
				// Editor Split
				this.sqlIteratorComposite.editorSplit(SWT.HORIZONTAL);
			} else if(e.getSource() == item && item.getText().equals(EDITOR_SPLIT_VERTICAL)) {
				// Editor Split
				this.sqlIteratorComposite.editorSplit(SWT.VERTICAL);
			// user define
			} else{
				// Labels not matched above, including those of the base listener's own items, are
				// handled by the base listener.
				super.widgetSelected(e);
			}
		}
	}

	
	/**
	 * @param sqlIteratorComposite The sqlIteratorComposite to set.
	 */
	public void setSQLIteratorComposite(SQLIteratorComposite sqlIteratorComposite) {
		this.sqlIteratorComposite = sqlIteratorComposite;
	}


	/**
	 * @param connectionKey The connectionKey to set.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

}
