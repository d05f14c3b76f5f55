/*
 * Shows the original SQL of a DB2 explain result in a read-only, syntax-highlighted viewer, with a
 * checkbox that switches between the raw text and a realigned layout. The controls are built
 * lazily by showResult, so until the first result arrives the composite stays empty and
 * getSaveData returns an empty map. The SQL from the last result is kept in originalSql, so the
 * checkbox can re-render it without a new result. A right-click menu and Ctrl+R pass the text to
 * the SQL workspace or the timer SQL tab, using the connection key of the stored sqlAction.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Implements VerifyKeyListener so that it can register itself on its own text widget for the
 * Ctrl+R shortcut.
 */
public class OriginalSqlViewDB2 extends Composite implements IExplainResultSaveComposite, VerifyKeyListener {
	
	private StyledText styledText;   
	private InputTextViewer viewer;
	private ISqlAction sqlAction = null;
	private ExplainSqlResultDB2 explainResult = null;
	private Button realignButton = null;
	/**
	 * Source text for both display modes; each explain result overwrites it, even with a null or
	 * empty value that the display then skips.
	 */
	private String originalSql = "";		
	private final OptionManager productContext = OptionManager.getInstance();	
	private String formatLabel = Messages2.formatSqlMenu;
	private String runLabel = Messages2.runSqlMenu;
	private String gotoWorkspaceLabel = Messages2.gotoWorkspaceMenu;	
	
	public OriginalSqlViewDB2(Composite parent, int style) {
		super(parent, style);		
	} 

	/**
	 * Stores the action first, so the menu and shortcut handlers use the latest connection. Then
	 * builds the controls if they are missing or disposed, and shows the original SQL. A result of
	 * any other type leaves the text unchanged.
	 */
	public void showResult(ISqlAction sqlAction, Object result){
		
		this.sqlAction = sqlAction;
		
		if(styledText == null || styledText.isDisposed())
			createControls();
		
		if(result instanceof ExplainSqlResultDB2){ 			
			if(result != null){
				this.explainResult = (ExplainSqlResultDB2)result;
				this.originalSql = ((ExplainSqlResultDB2)result).getOriginalSQL();
				
				// A null or empty original SQL leaves the previous text on screen. Otherwise the
				// checkbox decides the form: ticked gives SQLRealigner.realign output, unticked
				// gives the text exactly as received.
				if(this.originalSql != null && this.originalSql.length() > 0)
					if(realignButton != null && !realignButton.isDisposed() && realignButton.getSelection())
						styledText.setText(SQLRealigner.realign(this.originalSql));
					else
						styledText.setText(this.originalSql);				
				
			}else{
				styledText.setText("");
			}
		}
	}
	
	private void createControls(){
		// A single column with no spacing and a 1-pixel margin on each side; the same layout
		// object is also given to the inner composite below.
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
		
		// The viewer takes all the space that the checkbox row beneath it does not need.
		viewer = new InputTextViewer(editComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Splits the document into comment and content partitions, which the SQL syntax
		// configuration then colours.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		viewer.setDocumentPartitioner(partitioner);
		viewer.setCongigure(new SQLSyntaxConfiguration());
		
		styledText = viewer.getStyledText();
		
		// The text is read-only, but key presses still reach verifyKey.
		styledText.setEditable(false);
		styledText.setMargins(5, 0, 5, 0);		
		OptionManager.getInstance().getPreferenceListener().register(styledText);		
		ResourceFactory.applyInputColor(styledText);
		styledText.setToolTipText(Messages2.sqlTextTooltip);
		
		styledText.addVerifyKeyListener(this);
		
		styledText.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
					// Button 3 is the right button; blank text opens no menu at all.
					if(e.button==3 && styledText.getText().trim().length() > 0){ //mouse right-button
						Menu menu1 = styledText.getMenu();
						// The menu is built once and attached with setMenu, and later right-clicks
						// only show it again. Item enablement therefore reflects the connection's
						// auth info at the time of the first right-click.
						if(menu1 == null) {
							menu1 = new Menu(styledText.getShell(), SWT.POP_UP );  
							
							ISqlActionTarget sqlActionTarget = null;
							
							boolean hasSql = false;
							
							// The workspace and Run entries appear only when the action is not an
							// ExplainSqlActionDB2; Format is added in every case.
							if(sqlAction != null && sqlAction instanceof ExplainSqlActionDB2){
								hasSql = true; 
							}
							
							// The auth info found through the action's connection key controls
							// whether Run and Format are enabled.
							String connectionKey = sqlAction.getConnectionKey();
							ConnectionInfo connectionInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
							ConnectionAuthInfo functions = connectionInfo.getAuthInfo();
														
							if(!hasSql){
								MenuItem editWorkspaceItem = new MenuItem(menu1, SWT.PUSH);
								editWorkspaceItem.setText(gotoWorkspaceLabel);
								editWorkspaceItem.addSelectionListener(new SelectionAdapter(){
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										String sqlText = styledText.getText().trim();
										
										// Selecting the entry on blank text does nothing.
										if(sqlText.length() > 0){
											openInWorkspace(sqlText);	
										}									
									}
								});		
								
								MenuItem seperatorItem = new MenuItem(menu1, SWT.SEPARATOR);
								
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
							
								seperatorItem = new MenuItem(menu1, SWT.SEPARATOR);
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

		
		this.realignButton = new Button(editComposite, SWT.CHECK);
		this.realignButton.setText(Messages2.realignSqlButton);
		
		GridData gdButton = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gdButton.horizontalIndent = 5;
		this.realignButton.setLayoutData(gdButton);
		
		// Re-renders from originalSql rather than from the displayed text, so switching back and
		// forth never stacks one realignment on another.
		this.realignButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(realignButton.getSelection()){
					styledText.setText(SQLRealigner.realign(originalSql));
				}else{
					styledText.setText(originalSql);
				}
			}			
		});
	}	

	/**
	 * The action is posted to the display's async queue, so the workspace switch runs on the UI
	 * thread after the current event finishes. With autoRun false the trimmed text is placed in
	 * the workspace but not executed.
	 */
	private void runInWorkspace(){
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

	/**
	 * Sends the viewer's full, untrimmed text with the stored action's connection key, and leaves
	 * the action's auto-run setting untouched.
	 */
	private void openInWorkspace(String locationId){	
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setConnectionKey(this.sqlAction.getConnectionKey());
		action.setSqlText(viewer.getStyledText().getText());
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(action);	
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
		if(this.styledText != null)
			result.put("", this.styledText.getText());
		return result;
	}
	
	@Override
	public String getSaveTitle() {
		return Messages2.originalSqlTitle;
	}

	@Override
	public void verifyKey(VerifyEvent event) {
		// SWT reports letter keys as their lowercase character code, so 114 is 'r'; other Ctrl
		// combinations fall through untouched.
		if((event.stateMask & SWT.CTRL) != 0){
			switch(event.keyCode){
				case 114://ctrl+R
					runInWorkspace();
					break;
			}
		}				
	}
	
	
}
