/*
 * Shows the rewritten SQL of a DB2 explain result, always passed through SQLRealigner, in a
 * read-only, syntax-highlighted viewer. All controls are built in the constructor. Results arrive
 * through ISqlActionTarget.receive, which also stores the action whose connection key the menu and
 * Ctrl+R use. The right-click menu is built on first use and cached on the text widget. Run opens
 * the text in the SQL workspace without executing it, and Format hands it to the timer SQL tab.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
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

public class RewriteSqlViewDB2 extends Composite implements IExplainResultSaveComposite, ISqlActionTarget, VerifyKeyListener{
	
	private StyledText styledText;
	private InputTextViewer viewer;
	private ISqlAction sqlAction = null;
	private String formatLabel = Messages2.formatSqlMenu;
	private String runLabel = Messages2.runSqlMenu;
	
	public RewriteSqlViewDB2(Composite parent, int style) {
		super(parent, style);
		
		// A single column with no spacing and a 1-pixel margin on each side; the inner composite
		// reuses the same layout object.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		// set parent layout
		this.setLayout(layout);

		Composite editComposite = new Composite(this, SWT.NONE);
		editComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editComposite.setLayout(layout);
		
		viewer = new InputTextViewer(editComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The partition types split SQL comments from content so that the syntax configuration can
		// colour them.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		viewer.setDocumentPartitioner(partitioner);
		viewer.setCongigure(new SQLSyntaxConfiguration());
		
		styledText = viewer.getStyledText();
		
		styledText.setMargins(5, 0, 5, 0);
		// The text is read-only, but verifyKey still receives key presses for Ctrl+R.
		styledText.setEditable(false);
		
		styledText.addVerifyKeyListener(this);
		
		styledText.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
					// Button 3 is the right button; no menu opens while the text is blank.
					if(e.button==3 && styledText.getText().trim().length() > 0){ //mouse right-button
						Menu menu1 = styledText.getMenu();
						// The menu is built once and then reused through getMenu, so the
						// enablement of Run and Format is fixed by the auth info seen on the first
						// right-click.
						if(menu1 == null) {
							menu1 = new Menu(styledText.getShell(), SWT.POP_UP );
							
							ISqlActionTarget sqlActionTarget = null;
							// The connection key is read from the action stored by the last
							// receive call.
							String connectionKey = RewriteSqlViewDB2.this.sqlAction.getConnectionKey();
							
							boolean hasSql = false;
							
							// Run and its separator are added only when the action is not an
							// ExplainSqlActionDB2; Format is always present.
							if(sqlAction != null && sqlAction instanceof ExplainSqlActionDB2){
								hasSql = true; 
							}
							
							ConnectionInfo connectionInfo = 
								PluginInstance.getInstance().getConnectionInfo(connectionKey);
							ConnectionAuthInfo functions = connectionInfo.getAuthInfo();
							
							if(!hasSql){
								MenuItem mntmRun = new MenuItem(menu1, SWT.PUSH);
								mntmRun.setText(runLabel);
								mntmRun.setEnabled(connectionInfo.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
								mntmRun.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png"));
								mntmRun.addSelectionListener(new SelectionAdapter(){
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										runInWorkspace();
									}
								});
								mntmRun.setEnabled(functions.getRunnerAuthInfo().isUsableRunner());
							
								MenuItem seperatorItem = new MenuItem(menu1, SWT.SEPARATOR);
							}
								
							MenuItem formatSQLItem = new MenuItem(menu1, SWT.PUSH);
							formatSQLItem.setText(formatLabel);
							formatSQLItem.setEnabled(connectionInfo.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
							formatSQLItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
							formatSQLItem.addSelectionListener(new SelectionAdapter(){
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									formatSql();
								}
							});
							// Overrides the enablement set above, so Format follows the timer SQL
							// function's availability.
							formatSQLItem.setEnabled(functions.getTimerSQLAuthInfo().isUsableTimerSQL());								
							
							
							styledText.setMenu(menu1);
							menu1.setVisible(true);
						}else{
							menu1.setVisible(true);
						}
							
					}
			}
		});

		
		OptionManager.getInstance().getPreferenceListener().register(styledText);
		ResourceFactory.applyInputColor(styledText);
		
	} 

	/**
	 * Stores the action before the result type check, so a later Run or Ctrl+R uses this action's
	 * connection even when the text is not replaced.
	 */
	public void receive(ISqlAction sqlAction, Object result) {
		this.sqlAction = sqlAction;
		if(result instanceof ExplainSqlResultDB2){ 			
			if(result != null){				
				String rewriteSQL = ((ExplainSqlResultDB2)result).getRewriteSQL();
				// A null or empty rewrite keeps the previous text. Otherwise the text is always
				// realigned before display, because this view has no toggle.
				if(rewriteSQL != null && rewriteSQL.length() > 0)
					styledText.setText(SQLRealigner.realign(rewriteSQL));
			}else{
				styledText.setText("");
			}
		}
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// One entry holding the displayed, realigned rewrite text; the text widget exists from
		// construction on, so the entry is always present.
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
		if(this.styledText != null)
			result.put("", this.styledText.getText());
		return result;
	}
	
	@Override
	public String getSaveTitle() {
		return Messages2.rewriteSqlTitle;
	}
	
	/**
	 * The guard makes Ctrl+R a no-op before the first receive. After that, the trimmed text is
	 * posted asynchronously to the UI thread and placed in the workspace with autoRun false, so it
	 * is not executed.
	 */
	private void runInWorkspace(){
		if(this.sqlAction == null)
			return;
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setSqlText(styledText.getText().trim());
		action.setConnectionKey(this.sqlAction.getConnectionKey());
		action.setAutoRun(false);
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(action);	
	}	

	/**
	 * Opens the trimmed text in the timer SQL (SQL Iterator) tab through TimerSQLOpenAction, run with no event.
	 */
	private void formatSql(){
		TimerSQLOpenAction action = new TimerSQLOpenAction();
		action.setSqlText(styledText.getText().trim());
		action.run(null);
	}
	
	@Override
	public void verifyKey(VerifyEvent event) {
		// SWT reports letter keys as their lowercase character code, so 114 is 'r' pressed with
		// Ctrl held.
		if((event.stateMask & SWT.CTRL) != 0){
			switch(event.keyCode){
				case 114://ctrl+R
					runInWorkspace();
					break;
			}
		}		
	}
	

}
