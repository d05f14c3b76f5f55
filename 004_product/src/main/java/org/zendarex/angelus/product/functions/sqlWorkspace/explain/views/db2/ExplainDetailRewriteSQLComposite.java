/*
 * Shows the rewritten SQL of a DB2 explain result as read-only, syntax-highlighted text and lets
 * the user send that text on to other tools. receive stores the calling action and fills the text,
 * and the popup menu, the Ctrl shortcut and the save methods all read that stored action or text
 * afterwards. A right-click builds the menu once and attaches it to the text widget. Its items,
 * like the shortcut, pass the trimmed SQL either to the SQL workspace, queued on the display
 * thread, or to the timer SQL view, opened at once.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ExplainDetailRewriteSQLComposite extends Composite implements ISqlActionTarget,IExplainResultSaveComposite,VerifyKeyListener  {
	private StyledText styledText;
	private InputTextViewer sourceViewer;
	/**
	 * Set by receive; the menu, the shortcut and gotoRunnerAction all read its connection key, so
	 * they rely on receive having run first.
	 */
	private ISqlAction action = null ;
	private String timerSQLStr = NLS_Constants.LABEL_GOTO_SQLITERATOR ;
	private String runnerSQLStr = NLS_Constants.POPUP_GoToSQLWorkspace ;
	
	public ExplainDetailRewriteSQLComposite(Composite parent,int nStyle) {
		super(parent, nStyle);
		// One-column grid with no spacing; the same layout object is also given to the inner
		// composite below.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
        layout.marginTop=1;
        layout.marginBottom=1;
        layout.marginLeft=1;
        layout.marginRight=1;
        
		layout.marginHeight=0;
		layout.marginWidth=0;
		this.setLayout(layout);
		Composite composite = new Composite(this,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, true));
		composite.setLayout(layout);
		
		sourceViewer = new InputTextViewer(composite,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		sourceViewer.setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, true));
		// Splits the document into the two named partition types found by the SQL partition
		// scanner, before the syntax configuration is set.
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
				new String[] { "__sql_comment",
						"__sql_content"});
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration()) ;
		styledText = sourceViewer.getStyledText() ;
		styledText.setMargins(5, 0 , 5 , 0) ;
		// The user cannot type here; only receive changes the text.
		styledText.setEditable(false) ;
		// Key presses reach verifyKey on this composite.
		styledText.addVerifyKeyListener(this) ;
		styledText.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// Button 3 is the right mouse button in SWT.
				if(e.button==3){
					String sqlStmt = styledText.getText().trim() ;
					// Whitespace-only or empty text shows no menu at all.
					if(sqlStmt.length() > 0){
						Menu popup = styledText.getMenu() ;
						// The menu is built only on the first right-click and kept with setMenu,
						// so the enabled states set below are worked out once and reused on later
						// clicks.
						if(popup == null){
							popup = new Menu(styledText.getShell(),SWT.POP_UP) ;
							String connectionKey = action.getConnectionKey() ;
							boolean isWorkspace = false ;
							// For an ExplainSqlActionDB2 the workspace item and its separator are
							// left out, so the menu holds only the timer SQL item.
							if(action != null && action instanceof ExplainSqlActionDB2) isWorkspace=true ;
							ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey) ;
							ConnectionAuthInfo authInfo = info.getAuthInfo() ;
							MenuItem menuItem = null ;
							if(!isWorkspace){
								menuItem = new MenuItem(popup,SWT.PUSH) ;
								menuItem.setText(runnerSQLStr) ; 
								menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner()) ;
								menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png"));
								menuItem.addSelectionListener(new SelectionAdapter(){

									@Override
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										gotoRunnerAction() ;
									}
									
								}) ;
								// The workspace item ends up enabled only when the connection's
								// runner authorization is usable.
								menuItem.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner()) ;
								
								new MenuItem(popup, SWT.SEPARATOR);
							}
							
							menuItem = new MenuItem(popup,SWT.PUSH) ;
							menuItem.setText(timerSQLStr) ; 
							menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner()) ;
							menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
							menuItem.addSelectionListener(new SelectionAdapter(){
	
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									gotoTimerSQLAction() ;
								}
								
							}) ;
							// This overrides the runner-based value set above, so the timer item's
							// state depends on timer SQL authorization alone.
							menuItem.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL()) ;
							styledText.setMenu(popup) ;
							popup.setVisible(true) ;
						}else{
							popup.setVisible(true) ;
						}
					}
				}
			}
			
		}) ;
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance() ;
		optionsInstance.getResourceStyleManager().addText(styledText); ;
		ResourceFactory.applyInputColor(styledText) ;
	}

	public void receive(ISqlAction action , Object object) {
		this.action = action ;
		// Only an ExplainSqlResultDB2 updates the view. Any other object, including null, leaves
		// the shown text unchanged, and so does a null or empty rewrite SQL.
		if (object instanceof ExplainSqlResultDB2) {
			if(object != null){
				String rewriteSql =( (ExplainSqlResultDB2)object).getRewriteSQL() ;
				if(rewriteSql != null && rewriteSql.length() > 0 ){
					// The SQL is reformatted by SQLRealigner before it is shown.
					styledText.setText(SQLRealigner.realign(rewriteSql)) ;
				}
			}else
				styledText.setText("") ;
		}
	}

	/**
	 * Holds one entry, under an empty-string key, with the whole text; if there is no text widget,
	 * the map is empty.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String,Object> saveData  =  new LinkedHashMap<String,Object>();
		if(styledText != null){
			saveData.put("", styledText.getText()) ;
		}
		return saveData;
	}

	public String getSaveTitle() {
		return NLS_Constants.TAB_Rewrite_SQL ;
	}
	
	private void gotoRunnerAction() {
		// Sends the trimmed text and the last received connection key with auto-run off. asyncExec
		// queues it to run later on the display thread instead of running it inside this event.
		GotoSQLWorkspaceAction runnerAction = new GotoSQLWorkspaceAction() ;
		runnerAction.setSqlText(styledText.getText().trim()) ;
		runnerAction.setConnectionKey(action.getConnectionKey()) ;
		runnerAction.setAutoRun(false) ;
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(runnerAction) ;
	}
	private void gotoTimerSQLAction() {
		// The timer action gets only the SQL text, with no connection key, and is run straight
		// away with a null argument.
		TimerSQLOpenAction repeaterAction = new TimerSQLOpenAction() ;
		repeaterAction.setSqlText(styledText.getText().trim());
		repeaterAction.run(null) ;
	}
	

	public void verifyKey(VerifyEvent event) {
		// Ctrl+R sends the SQL to the workspace
		if((event.stateMask & SWT.CTRL) != 0){
			int keyCode = event.keyCode ;
			// Ctrl plus this key code opens the workspace only when the runner is usable for the
			// current connection; other keys, and the key without Ctrl, do nothing here.
			switch(keyCode){
			case 114: 
				if(PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner())
					gotoRunnerAction() ;
				break ;
			}
		}
	}
	

}
