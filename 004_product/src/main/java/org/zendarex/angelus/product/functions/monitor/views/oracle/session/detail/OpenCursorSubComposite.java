/*
 * Shows the details of one open cursor in three tabs: its current SQL text, its execution plan,
 * and its SQL information with bind parameters. Switching tabs calls execute(), which either hands
 * the inherited parameter and connection key to the plan tab or runs a snapshot query in the
 * background with this composite as target. The result comes back through receive(), which fills
 * the shared model and the SQL text and information views. init() clears the parameter, the model
 * and every view, so execute() does nothing until a parameter is set again. The SQL text also
 * offers a popup item and Ctrl+E to send the SQL under the caret to the SQL workspace, both gated
 * by the connection's explain permission.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.model.oracle.session.OpenCursorSqlInfoModel;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextEditorPopupListener;
import org.zendarex.develop.plugin.swt.textViewer.listener.SqlStyledTextKeyManager;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class OpenCursorSubComposite extends AbstractDetailComposite implements IReflect{
	
	private InputTextViewer textViewer = null;
	private SqlInfoViewerComposite sqlInfoComposite = null;
	private PlanComposite planComposite = null;
	
	private CTabFolder tabFolder = null;
	private Button realignBtn = null;
	
	/**
	 * Label of the popup menu item, with the shortcut hint after tabs. MenuSelectionListener finds
	 * the clicked item by comparing its text to this exact string, so the label and the match
	 * always change together.
	 */
	private String EXPLAIN_STR = NLS_Constants.POPUP_GoToSQLWorkspace+"\t\t\tCtrl+E";
	
	/**
	 * Holds the last successful query result. The format checkbox re-renders from its unformatted
	 * SQL, so it is replaced with an empty model on init and on every error or empty result.
	 */
	private OpenCursorSqlInfoModel model = null;
	
	/**
	 * Zero spacing and margins let the tab folder fill the whole detail area with no border gap.
	 */
	public OpenCursorSubComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		model = new OpenCursorSqlInfoModel();
		
		tabFolder = new CTabFolder(this, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		// Each tab switch re-runs execute(), so the tab just shown loads data for the current
		// parameter.
		tabFolder.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				execute();
			}
		});
		
		createDetailTab(tabFolder);
	}
	
	/**
	 * Builds the three tabs in a fixed order: Current SQL, Plan, SQL Information. execute() tells
	 * them apart by title, not by index.
	 */
	private void createDetailTab( CTabFolder tabFolder ){
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// SQL TEXT
		textViewer = createInputTextViewer(composite);
		StyledText styledText = textViewer.getStyledText();
		PopupMenuListener popupMenuListener = new PopupMenuListener(styledText);
		styledText.addMouseListener(popupMenuListener);
		// Ctrl+E in the SQL text opens the SQL workspace, the same as the popup item. The
		// permission check happens inside gotoSQLWorkspaceAction.
		styledText.addVerifyKeyListener(new VerifyKeyListener(){
			public void verifyKey(VerifyEvent event) {
				// Control + Key Event
				if( (event.stateMask & SWT.CTRL) != 0 ){
					switch(event.keyCode){
						case 'e':
							gotoSQLWorkspaceAction();
						default :
							break;
					}
				}
			}
		});
		
		// FORMAT BUTTON
		realignBtn = new Button(composite, SWT.CHECK);
		realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
		realignBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// Toggling formatting always starts from model.getCurrentSql(), not from the displayed
		// text. Unchecking therefore restores the original SQL, and repeated toggles never
		// reformat already formatted text.
		realignBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( model != null ){
					String sql = model.getCurrentSql();
					// With no SQL loaded, for example after a "data not found" message, the text
					// is left as it is, so the message is not overwritten.
					if( sql != null && sql.length() > 0 ){
						if( realignBtn.getSelection() ){
							textViewer.getStyledText().setText(SQLRealigner.realign(sql));
						}
						else{
							textViewer.getStyledText().setText(sql);
						}
					}
				}
			}
		});
		ResourceFactory.applyFont(realignBtn, "BASE_TEXT_FONT");
		
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("Current SQL");
		item.setControl(composite);
		// Disposing a tab item also disposes the control it shows, so removing a tab frees its
		// child composite too.
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if( control != null && !control.isDisposed() ){
					control.dispose();
				}
			}
		});
		
		// PLAN 정보
		planComposite = new PlanComposite(tabFolder, SWT.NONE);
		item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("Plan");
		item.setControl(planComposite);
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if( control != null && !control.isDisposed() ){
					control.dispose();
				}
			}
		});
		
		// SQL INFO & PARAMETER 정보
		sqlInfoComposite = new SqlInfoViewerComposite(tabFolder, SWT.NONE);
		item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("SQL Information");
		item.setControl(sqlInfoComposite);
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if( control != null && !control.isDisposed() ){
					control.dispose();
				}
			}
		});
		
		tabFolder.setSelection(0);
	}
	
	
	/**
	 * Resets to an empty state: parameter null, fresh model, blank SQL text, and cleared child
	 * composites. Disposed widgets are skipped so this can run during shutdown.
	 */
	public void init(){
		parameter = null;
		model = new OpenCursorSqlInfoModel();
		if( textViewer != null && !textViewer.isDisposed() ){
			textViewer.getStyledText().setText("");
		}
		
		if( sqlInfoComposite != null && !sqlInfoComposite.isDisposed()){
			sqlInfoComposite.init();
		}
		
		if( planComposite != null && !planComposite.isDisposed() ){
			planComposite.init();
		}
	}

	
	/**
	 * Creates a read-only SQL viewer with syntax highlighting. FastPartitioner accepts only the
	 * listed content types, so these two names must cover every partition the scanner returns.
	 */
	protected InputTextViewer createInputTextViewer( Composite parent ){
		InputTextViewer textViewer = new InputTextViewer( parent, SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		textViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),new String[] { 
				"__sql_comment", 
				"__sql_content" });
		textViewer.setDocumentPartitioner(partitioner);
		
		//configure setting
		textViewer.setCongigure(new SQLSyntaxConfiguration());
		StyledText styledText = textViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		
		// Attaches the SQL key handling to the text widget. The manager object is kept only
		// through that attachment.
		SqlStyledTextKeyManager sqlTextKeyManager = new SqlStyledTextKeyManager();
		sqlTextKeyManager.setStyledText(styledText);
		ResourceFactory.applyThemeCompositeColor(styledText);
		
		// Property 선언된 QUERY CSS 적용
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		
		return textViewer;
	}
	
	/**
	 * Runs only when a parameter is set and the folder is alive. The "Plan" tab is delegated to
	 * planComposite. Any other tab (Current SQL or SQL Information) runs one shared query, because
	 * a single result fills both tabs.
	 */
	public void execute(){
		if( parameter != null && tabFolder != null && !tabFolder.isDisposed() ){
			CTabItem tabItem = tabFolder.getSelection();
			if( tabItem != null && !tabItem.isDisposed() ){
				String title = tabItem.getText();
				if( title.equals("Plan") ){
					planComposite.setParameter(parameter);
					planComposite.setConnectionKey(connectionKey);
					planComposite.execute();
				}
				else{
					SnapshotSqlAction action = new SnapshotSqlAction();
					action.setConnectionKey(connectionKey);
					action.setId("ORA.snap.object.sql.Session.detail.OpenCursor.SqlInfo");
					action.setSqlId("ORA.snap.object.sql.Session.detail.OpenCursor.SqlInfo");
					action.setParameterMap(parameter);
					action.setTarget(this);
					try{
						// The query runs off the UI thread, and its result is delivered later to
						// receive() on this target. A dispatch failure is only printed, so the
						// views keep their previous content.
						ThreadDispatcher.async(action, "SQL Info");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
		
	/**
	 * Handles the SqlResult of the open-cursor query; null and other objects are ignored. Three
	 * cases are possible. An exception shows its text. No rows shows the data-not-found text.
	 * Otherwise the model is filled and the views show its SQL, information and parameters.
	 */
	public void receive(ISqlAction action, Object object) {
		boolean isDataNotFound = false;
		boolean isException = false;
		String message = null;
		if( object != null ){
			if( object instanceof SqlResult ){
				SqlResult result = (SqlResult)object;
				if( result.getException() != null ){
					isException = true;
					message = result.getException().toString();
				}
				else if( result.getRows() != null && result.getRows().size() > 0 ){
					model.setResult(action, object);
				}
				else{
					isDataNotFound = true;
					message = NLS_Constants.TEXT_DATANOTFOUND;
				}
				
				if( isDataNotFound || isException ){
					// On failure the model is emptied, so the format checkbox cannot bring back
					// SQL from an earlier cursor. The same message is shown in both tabs.
					model = new OpenCursorSqlInfoModel();
					textViewer.getStyledText().setText(message);
					sqlInfoComposite.setResultText(message);
				}
				else{
					// The checkbox state is applied to new results too. With it checked, each
					// loaded SQL arrives already realigned.
					if( realignBtn.getSelection() ){
						textViewer.getStyledText().setText(SQLRealigner.realign(model.getCurrentSql()));
					}
					else{
						textViewer.getStyledText().setText(model.getCurrentSql());
					}
					sqlInfoComposite.setSqlInfoData(model.getSqlInfoResult());
					sqlInfoComposite.setSqlParamData(model.getSqlParamResult());
				}
			}
		}
		
	}
	
	/**
	 * Popup menu for the SQL text. Its one default item sends SQL to the workspace, and no user
	 * items are added.
	 */
	private class PopupMenuListener extends DosomeStyledTextEditorPopupListener{

		MenuSelectionListener listener;
		PluginInstance pluginInstance;
		
		public PopupMenuListener(StyledText styledText) {
			super(styledText);
			listener = new MenuSelectionListener();
			pluginInstance = PluginInstance.getInstance();
		}

		@Override
		protected void makeDefaultMenu(Menu menu) {
			// Permission is looked up from the current connection key each time the menu is built,
			// so it follows connection changes.
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			MenuItem item = makeMenuItem(menu, PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"), EXPLAIN_STR, listener);
			// Without explain permission the item is shown but disabled.
			item.setEnabled(authInfo.getExplainAuthInfo().isUsableExplain());
		}

		@Override
		protected void makeUserMenu(Menu menu) {
		}
		
	}
	
	private class MenuSelectionListener implements SelectionListener{
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		public void widgetSelected(SelectionEvent e) {
			if( e.getSource() instanceof MenuItem ){
				MenuItem item = (MenuItem)e.getSource();
				String itemText = item.getText(); 
				if (itemText.equals(EXPLAIN_STR)){
					gotoSQLWorkspaceAction();
				}
			}
		}
	}
	
	
	
	
	/**
	 * Does nothing without explain permission. Otherwise it sends the first statement found by
	 * getCursorRecon, or the whole text if none was found, to a new workspace action. That action
	 * is queued on the workbench display thread.
	 */
	public void gotoSQLWorkspaceAction(){
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
		// 사용권한 있는 경우만 gotoSQLWorkspaceAction
		if( authInfo.getExplainAuthInfo().isUsableExplain() ){
			GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
			SQLReconstruct recon = getCursorRecon();
			if( recon.getSqlSize() > 0 ){
				SQLString sqlString = recon.getSql(0);
				action.setSqlText(sqlString.getSql());
			}
			else{
				action.setSqlText(textViewer.getStyledText().getText());
			}
			action.setConnectionKey(connectionKey);
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
		}
	}
	
	/**
	 * Splits the text into statements on ";". With a selection, only the selected range is used.
	 * With no selection, the caret is moved to the start of its line, and the statements are
	 * narrowed to that point. For example, a caret at offset 37 on a line starting at offset 30
	 * makes both ends 30.
	 */
	public SQLReconstruct getCursorRecon(){
		SQLReconstruct recon = null;
		StyledText styledText = textViewer.getStyledText();
		String text = styledText.getText();
		if( text != null ){
			Point selection = styledText.getSelection();
			if( selection.x != selection.y ){
				recon = new SQLReconstruct(text, ";", selection.x, selection.y);
			}
			else{
				recon = new SQLReconstruct(text, ";");
				
				// 현재 Cursor 정보로 실행 sql을 막음
				if( selection.x == selection.y ){
					// Using the line start instead of the exact caret offset picks the statement
					// by the line the caret is on.
					selection.x = styledText.getOffsetAtLine(styledText.getLineAtOffset(selection.x));
					selection.y = selection.x;
				}
				recon.setMeaningfulSqlList(selection.x, selection.y);
			}
		}
		return recon;
	}
	
}
