/*
 * Builds the right-click menu of the SQL workspace editor and sends each chosen item to the
 * SqlWorkspaceComposite. makeDefaultMenu and makeUserMenu add their items and then delegate to the
 * superclass. Which items appear depends on the connection info found by connectionName, and run
 * items are disabled while the editor is running. widgetSelected tells items apart only by their
 * label text, comparing it with the same static strings used to build them. setEditor must be
 * called before the menu is built, because both builders use the editor without a null check.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextEditorPopupListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SqlWorkspaceEditorPopupListener extends DosomeStyledTextEditorPopupListener implements SelectionListener {
	/**
	 * Set through setEditor; the menu builders and every dispatch branch use it directly.
	 */
	private SqlWorkspaceComposite editor = null;
	
	/**
	 * Key for WorkbenchManager.getConnectionInfo; while it is null, every connection-dependent
	 * item is left out.
	 */
	private String connectionName = null;
	private WorkbenchManager context = WorkbenchManager.getInstance();

	/**
	 * Each label doubles as the item's identity in widgetSelected, so labels must stay distinct.
	 * Text after a tab is shown as the shortcut hint, for example "\tF6".
	 */
	private static String runText = Messages2.RUN;
	private static String runFromCursorText = Messages2.RUN_FROM_CURSOR + "\tCtrl+Enter, F5";
	private static String runFromCursorAppendText = Messages2.RUN_FROM_CURSOR_APPEND + "\tShift+F5";
	
	private static String runTraceOnText = Messages2.RUN_TRACE_ON + "\tCtrl+F5";
	private static String runTraceOnAppendText = Messages2.RUN_TRACE_ON_APPEND + "\tShift+Ctrl+F5";
	
	private static String runExplainText = Messages2.RUN_EXPLAIN + "\tF6";
	private static String runExplainAppendText = Messages2.RUN_EXPLAIN_APPEND + "\tShift+F6";
	
	private static String runXPlanText = Messages2.RUN_XPLAN + "\tCtrl+F6";
	private static String runXPlanAppendText = Messages2.RUN_XPLAN_APPEND + "\tShift+Ctrl+F6";
	
	private static String simpleExplainText = Messages2.SIMPLE_EXPLAIN + "\tF7";
	private static String simpleExplainAppendText = Messages2.SIMPLE_EXPLAIN_APPEND + "\tShift+F7";
	private static String referenceOfTableText = Messages2.REFERENCE_OF_TABLE + "\tF1";
	private static String horizontalSashText = Messages2.HORIZONTAL_SASH + "\tF9";
	
	/**
	 * The split labels carry no shortcut suffix and are compared exactly as given.
	 */
	private static String editorSplitText = Messages2.EDITOR_SPLIT;
	private static String verticalSplitText = Messages2.VERTICAL_SPLIT;
	private static String horizontalSplitText = Messages2.HORIZONTAL_SPLIT;
	
	private static String sqlIteratorText = Messages2.SQL_ITERATOR + "\tCtrl+T";
	private static String sqlOutlineText = Messages2.SQL_OUTLINE + "\tShift+Ctrl+O";
	
	/**
	 * Only the styled text is passed on; editor and connection name stay null until their setters
	 * run.
	 */
	public SqlWorkspaceEditorPopupListener(StyledText styledText) {
		super(styledText);
	}

	@Override
	protected void makeDefaultMenu(Menu menu) {
		// Run and explain items are enabled only when the editor is not running.
		boolean isEditing = !this.editor.isRunning();

		if (this.connectionName != null) {
			CatalogConnectionBase connectionInfo = this.context.getConnectionInfo(connectionName);
			
			// Connection-dependent items need connection info that exists and a kind other than
			// -1.
			if (connectionInfo != null && connectionInfo.getKindOfDB() != -1) {
				MenuItem runAllMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/Run.png"), SqlWorkspaceEditorPopupListener.runText, this);
				runAllMenuItem.setEnabled(isEditing);
				
				MenuItem runCurrentMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/RunFromCursor.png"), SqlWorkspaceEditorPopupListener.runFromCursorText, this);
				runCurrentMenuItem.setEnabled(isEditing);
			
				MenuItem runCurrentAppendMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/RunFromCursorAppend.png"), SqlWorkspaceEditorPopupListener.runFromCursorAppendText, this);
				runCurrentAppendMenuItem.setEnabled(isEditing);
				
				// TRACE ON 기능은 DB 종류가 3인 경우만 허용
				if(connectionInfo != null && connectionInfo.getKindOfDB() == 3) {
					MenuItem runTraceOnMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/runTraceOn.png"), SqlWorkspaceEditorPopupListener.runTraceOnText, this);
					runTraceOnMenuItem.setEnabled(isEditing);
					
					MenuItem runTraceOnAppendMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/runTraceOnAppend.png"), SqlWorkspaceEditorPopupListener.runTraceOnAppendText, this);
					runTraceOnAppendMenuItem.setEnabled(isEditing);
				}
				
				// Kind 7 gets none of the explain, XPlan or simple explain items, because all of
				// them are nested here. For example, kind 8 gets explain and XPlan, and kind 3
				// also gets the trace items added above.
				if(connectionInfo != null && connectionInfo.getKindOfDB() != 7) {
					MenuItem runExplainMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/RunExplain.png"), SqlWorkspaceEditorPopupListener.runExplainText, this);
					runExplainMenuItem.setEnabled(isEditing);
					
					MenuItem runExplainAppendMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/RunExplainAppend.png"), SqlWorkspaceEditorPopupListener.runExplainAppendText, this);
					runExplainAppendMenuItem.setEnabled(isEditing);
					
					// XPlan 기능은 DB 종류가 3 또는 8인 경우만 허용
					if(connectionInfo != null && (connectionInfo.getKindOfDB() == 3 || connectionInfo.getKindOfDB() == 8)) {
						MenuItem runXPlanMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/RunXPlan.png"), SqlWorkspaceEditorPopupListener.runXPlanText, this);
						runXPlanMenuItem.setEnabled(isEditing);
						
						MenuItem runXPlanAppendMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/RunXPlanAppend.png"), SqlWorkspaceEditorPopupListener.runXPlanAppendText, this);
						runXPlanAppendMenuItem.setEnabled(isEditing);
					}
					
					// z/OS 접속이 아닌 경우만 Simple Explain 허용
					if(connectionInfo != null && !connectionInfo.isConnectedToZOS()) {
						MenuItem runExplainDiagramMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/SimpleExplain.png"), SqlWorkspaceEditorPopupListener.simpleExplainText, this);
						runExplainDiagramMenuItem.setEnabled(isEditing);
						
						MenuItem runExplainDiagramAppendMenuItem = this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/SimpleExplainAppend.png"), SqlWorkspaceEditorPopupListener.simpleExplainAppendText, this);
						runExplainDiagramAppendMenuItem.setEnabled(isEditing);
					}
				}
				
				new MenuItem(menu, SWT.SEPARATOR);
				
				// The check mark is set from isMainSashVisible each time the menu is built, so it
				// matches the current state when the menu opens.
				makeMenuItem(menu, SWT.CHECK, this.context.loadImage("icons/angelus/Workspace/HorozontalSash.png"), SqlWorkspaceEditorPopupListener.horizontalSashText, this).setSelection(this.editor.getWorkspaceModel().isMainSashVisible());
				new MenuItem(menu, SWT.SEPARATOR);
			}
		}

		// The superclass items follow these, so they appear even when there is no connection.
		super.makeDefaultMenu(menu);
	}
	
	@Override
	protected void makeUserMenu(Menu menu) {
		MenuItem utilMenuItem;
		
		new MenuItem(menu, SWT.SEPARATOR);	
		
		// A cascade item that holds the split submenu; the submenu is attached only after both of
		// its check items exist.
		utilMenuItem = this.makeMenuItem(menu, SWT.CASCADE, this.context.loadImage("icons/editor/editSplit.png"), SqlWorkspaceEditorPopupListener.editorSplitText, this);
		Menu sashMenu = new Menu(utilMenuItem);
		
		// 현재 SASH 설정 상태 확인을 위한 타입 조회
		int splitType = this.editor.getInputComposite().getEditorSplitType();
		
		MenuItem verticalMenuItem = this.makeMenuItem(sashMenu, SWT.CHECK, this.context.loadImage("icons/angelus/Workspace/SplitVertical.png"), SqlWorkspaceEditorPopupListener.verticalSplitText, this);
		MenuItem horizontalMenuItem = this.makeMenuItem(sashMenu, SWT.CHECK, this.context.loadImage("icons/angelus/Workspace/SplitHorizontal.png"), SqlWorkspaceEditorPopupListener.horizontalSplitText, this);
		
		// The check marks follow getEditorSplitType; any value other than SWT.VERTICAL or
		// SWT.HORIZONTAL leaves both unchecked.
		if(splitType == SWT.VERTICAL) {
			verticalMenuItem.setSelection(true);
			horizontalMenuItem.setSelection(false);
		} else if(splitType == SWT.HORIZONTAL) {
			verticalMenuItem.setSelection(false);
			horizontalMenuItem.setSelection(true);
		} else {
			verticalMenuItem.setSelection(false);
			horizontalMenuItem.setSelection(false);
		}
		
		utilMenuItem.setMenu(sashMenu);
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		if (this.connectionName != null) {
			CatalogConnectionBase connectionInfo = this.context.getConnectionInfo(connectionName);
			
			if (connectionInfo != null && connectionInfo.getKindOfDB() != -1) {
				this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/ReferenceOfTable.png"), SqlWorkspaceEditorPopupListener.referenceOfTableText, this);
			}
		}
		
		// The outline item is added whatever the connection state.
		this.makeMenuItem(menu, this.context.loadImage("icons/angelus/Workspace/SqlOutline.png"), SqlWorkspaceEditorPopupListener.sqlOutlineText, this);
		
		if (this.connectionName != null) {
			CatalogConnectionBase connectionInfo = this.context.getConnectionInfo(connectionName);
			
			if (connectionInfo != null && connectionInfo.getKindOfDB() != -1) {
				ConnectionModelHolder holder = connectionInfo.getCache();

				new MenuItem(menu, SWT.SEPARATOR);	
				MenuItem sqlIteratorMenuItem = this.makeMenuItem(menu, WorkbenchManager.getInstance().loadImage("icons/angelus/major/SQLIterator_16.png"), SqlWorkspaceEditorPopupListener.sqlIteratorText, this);
				// The iterator item is enabled only while the connection cache's profile model
				// reports that it is available.
				sqlIteratorMenuItem.setEnabled(holder.getProfileModel().isAvailable());
			}
		}

		// The superclass user items are appended last.
		super.makeUserMenu(menu);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof MenuItem) {
			MenuItem menuItem =(MenuItem) e.getSource();
			// Matching is by exact text. Append variants differ from their base item only in
			// passing true as the second argument, and trace items pass true as the third. For
			// example, runFromCursorAppendText leads to executeAll(false, true, false).
			String text = menuItem.getText();
			
			if (text.equals(SqlWorkspaceEditorPopupListener.runText)) {
				this.editor.executeAll(true,  false, false);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runFromCursorText)) {
				this.editor.executeAll(false, false, false);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runFromCursorAppendText)) {
				this.editor.executeAll(false, true, false);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runTraceOnText)) {
				this.editor.executeAll(false, false, true);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runTraceOnAppendText)) {
				this.editor.executeAll(false, true, true);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runExplainText)) {
				this.editor.executeCurrent(false, false);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runExplainAppendText)) {
				this.editor.executeCurrent(false, true);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runXPlanText)) {
				this.editor.explainCurrent(false, false);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.runXPlanAppendText)) {
				this.editor.explainCurrent(false, true);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.simpleExplainText)) {
				this.editor.explainSelected(false, false);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.simpleExplainAppendText)) {
				this.editor.explainSelected(false, true);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.referenceOfTableText)) {
				this.editor.openObjectInfo();
			} else if (text.equals(SqlWorkspaceEditorPopupListener.horizontalSashText)) {
				// SWT has already toggled a check item when its selection event fires, so the new
				// state is passed on.
				this.editor.setMainSashVisible(((MenuItem) e.getSource()).getSelection());
			} else if (text.equals(SqlWorkspaceEditorPopupListener.sqlIteratorText)) {
				editor.runInSqlRunner((String)null);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.sqlOutlineText)) {
				this.editor.toggleSqlOutline();
			} else if (text.equals(SqlWorkspaceEditorPopupListener.horizontalSplitText)) {
				this.editor.editorSplit(SWT.HORIZONTAL);
			} else if (text.equals(SqlWorkspaceEditorPopupListener.verticalSplitText)) {
				this.editor.editorSplit(SWT.VERTICAL);
			} else {
				super.widgetSelected(e);
			}
		}
	}
	
	/**
	 * Must be called before the menu is built or any item is chosen.
	 */
	public void setEditor(SqlWorkspaceComposite editor) {
		this.editor = editor;
	}
	
	/**
	 * null keeps only the items that do not depend on a connection.
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
}
