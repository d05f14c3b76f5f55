/*
 * Shows the original SQL of a MariaDB explain result in a read-only, syntax-coloured viewer that
 * is built lazily on the first receive call. receive stores the calling ISqlAction, whose
 * connection key later drives the popup menu, Ctrl+R and the modify action. It then shows the
 * result's SQL either raw or reformatted by SQLRealigner, depending on the format check box. The
 * right-click popup is built once per text widget and then reused; its items pass the current text
 * to GotoSQLWorkspaceAction or TimerSQLOpenAction. getSaveData and getSaveTitle expose the shown
 * text for saving through IExplainResultSaveComposite.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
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

public class ExplainDetailOriginalSQLCompositeMARIADB extends Composite
                                                      implements IExplainResultSaveComposite
                                                               , VerifyKeyListener {

	private StyledText styledText;
	private InputTextViewer sourceViewer;
	/**
	 * Set by each receive call. Menu building, gotoRunnerAction, modifySQL and verifyKey all
	 * dereference it, so they assume receive has run first.
	 */
	private ISqlAction action                   = null;
	private ExplainSqlResultMARIADB result = null; 
			
	private Button     realignBtn               = null;
	/**
	 * Unformatted SQL of the last result. The format check box always rebuilds the display from
	 * this copy, so toggling never reformats text that is already formatted.
	 */
	private String     orgSql                   = "";    //$NON-NLS-1$
	
	private String     timerSQLStr = NLS_Constants.LABEL_GOTO_SQLITERATOR;
	private String     runnerSQLStr    = NLS_Constants.POPUP_GoToSQLWorkspace;
	private String     modifySQLstr    = NLS_Constants.POPUP_Modify_SQL;
	
	/**
	 * Creates no child widgets; they are built on the first receive call.
	 */
	public ExplainDetailOriginalSQLCompositeMARIADB(Composite parent, int nStyle) {

		super(parent, nStyle);
	}
	
	public void receive(ISqlAction action, Object object) {
		
		this.action = action;
		
		// Builds the child widgets on first use, and again if the text widget has been disposed.
		if(this.styledText == null || this.styledText.isDisposed())
			createOriginSqlComposite();
		
		if(object instanceof ExplainSqlResultMARIADB) {
			
			if(object != null) {
				
				this.result = (ExplainSqlResultMARIADB)object;
				// A null original SQL becomes an empty string. In that case the displayed text is
				// left as it was, because only non-empty SQL is written.
				orgSql = result.getOriginalSQL() != null ? result.getOriginalSQL() : "";   //$NON-NLS-1$
				if(orgSql != null && orgSql.length() > 0) {
					
					// Reformatting follows the current state of the check box, so a new result
					// appears in the format the user last chose.
					if( realignBtn != null      &&
						!realignBtn.isDisposed() &&
						realignBtn.getSelection() ) {
						
						styledText.setText(
								SQLRealigner.realign(orgSql)
						);
					} else {
						
						styledText.setText(orgSql);
					}
				}
			} else {
				
				this.styledText.setText("");   //$NON-NLS-1$
			}
		}
	}
	
	private void createOriginSqlComposite() {
		
		// The same layout object is set on this composite and on the inner one, so both share
		// these margins and spacings.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop         = 1;
		layout.marginBottom      = 1;
		layout.marginLeft        = 1;
		layout.marginRight       = 1;
		layout.marginHeight      = 0;
		layout.marginWidth       = 0;
		setLayout(layout);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);
		
		this.sourceViewer = new InputTextViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Splits the document into comment and content partitions so SQLSyntaxConfiguration can
		// style each kind.
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
				new String[] {
						"__sql_comment",   //$NON-NLS-1$
						"__sql_content"    //$NON-NLS-1$
				}
		);
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		this.styledText = sourceViewer.getStyledText();
		// Read-only; the SQL can only be edited by sending it to the workspace through the popup.
		this.styledText.setEditable(false);
		this.styledText.setMargins(5, 0, 5, 0);
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();

		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);

		this.styledText.setToolTipText(NLS_Constants.TOOLTIP_RightClick_ModifySQL);

		this.styledText.addVerifyKeyListener(this);
		this.styledText.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				
				super.mouseDown(e);
				
				// Button 3 is the right mouse button. Blank text shows no menu.
				if(e.button == 3) {
					
					String sqlStmt = styledText.getText().trim();
					if(sqlStmt.length() > 0) {
						
						  Menu        popup    = styledText.getMenu();
						  MenuItem    menuItem = null;

						  // The menu is built only on the first right click with text; later
						  // clicks reuse it, so the enablement computed here is never refreshed.
						  if(popup == null) {
						
						  popup = new Menu(styledText.getShell(), SWT.POP_UP);
						  
						  // When the result came from ExplainSqlActionMARIADB, the modify and
						  // runner items are left out and only the timer item is offered.
						  boolean isWorkspace = action != null && 
						                        (action instanceof ExplainSqlActionMARIADB);
						  // Looks up the connection of the calling action; its auth info decides
						  // which items are enabled.
						  String connectionKey = action.getConnectionKey();
			 	   		  ConnectionInfo cInfo = 
			 	   				  PluginInstance.getInstance().getConnectionInfo(connectionKey);
						  ConnectionAuthInfo authInfo = cInfo.getAuthInfo();

						  if(!isWorkspace) {
							  
							  menuItem = new MenuItem(popup, SWT.PUSH);
			 	   		  	  menuItem.setText(modifySQLstr);
			 	   		  	  menuItem.addSelectionListener(new SelectionAdapter() {
			 	   		  		  
			 					public void widgetSelected(SelectionEvent e) {
			 						super.widgetSelected(e);
			 						
									String sqlStmt = styledText.getText().trim();
									if(sqlStmt.length() > 0)
										modifySQL(sqlStmt);
			 					}
			 	   		  	  });
			 	   		   
			 	   		  new MenuItem(popup, SWT.SEPARATOR);
							  
			 	   		  menuItem = new MenuItem(popup, SWT.PUSH);
			 	   		  menuItem.setText(runnerSQLStr);
			 	   		  menuItem.setEnabled(cInfo.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
				   		  menuItem.setImage(
				   				  PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png")  //$NON-NLS-1$
				   		  );
			 	   		  menuItem.addSelectionListener(new SelectionAdapter() {
			 				  
			 	   			  public void widgetSelected(SelectionEvent e) {

			 	   				  super.widgetSelected(e);
			 	   				  
			 	   				  gotoRunnerAction();
			 	   			  }
			 	   		  });
			 	   		  menuItem.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner());
						  
			 	   		  new MenuItem(popup, SWT.SEPARATOR);
						  }
			 	   		  
			 	   		menuItem = new MenuItem(popup, SWT.PUSH);
			 	   		menuItem.setText(timerSQLStr);
			 	   		menuItem.setEnabled(cInfo.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
			   		    menuItem.setImage(
			   				  PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png")  //$NON-NLS-1$
			   		    );
		 	   		    menuItem.addSelectionListener(new SelectionAdapter() {
		 				  
		 	   			public void widgetSelected(SelectionEvent e) {

		 	   				super.widgetSelected(e);
		 	   				  
		 	   				gotoTimerSQLAction();
		 	   			}
		 	   		    });
		 	   		    // The timer item's final enabled state comes from the timer-SQL
		 	   		    // permission, because this call runs after the runner-permission call
		 	   		    // above.
		 	   		    menuItem.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());
			 	   		
						styledText.setMenu(popup);
						// Shows the menu at once on this first click, since it has only just been
						// attached.
						popup.setVisible(true);

			 	   		} else
			 	   			popup.setVisible(true);
					}
				}
			}
		});
		
		this.realignBtn = new Button(composite, SWT.CHECK);
		this.realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		this.realignBtn.setLayoutData(gridData);
		this.realignBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(realignBtn.getSelection())
					styledText.setText(
							SQLRealigner.realign(orgSql)
					);
				else
					styledText.setText(orgSql);
			}
		});
	}

	private void gotoRunnerAction() {

		  GotoSQLWorkspaceAction runnerAction = 
				  new GotoSQLWorkspaceAction();
		  runnerAction.setSqlText(styledText.getText().trim());
		  runnerAction.setConnectionKey(action.getConnectionKey());
		  // Opens the SQL in the workspace without running it; asyncExec defers the action to the
		  // display's event loop.
		  runnerAction.setAutoRun(false);
		  
		  PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(
				  runnerAction
		  );
	}
	
	private void gotoTimerSQLAction() {
		
		TimerSQLOpenAction repeaterAction = new TimerSQLOpenAction();
		repeaterAction.setSqlText(styledText.getText().trim());
		
		// Unlike the workspace actions, this one runs directly on the calling thread and is passed
		// a null argument.
		repeaterAction.run(null);
	}
		
	private void modifySQL(String sqlStmt) {
		
		GotoSQLWorkspaceAction gotoAction = new GotoSQLWorkspaceAction();
		String connectionKey = this.action.getConnectionKey();
		gotoAction.setConnectionKey(connectionKey);
		// Sends the viewer's full untrimmed text; the trimmed sqlStmt argument only decides
		// whether the call happens.
		gotoAction.setSqlText(this.sourceViewer.getStyledText().getText());
		
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(
				gotoAction
		);
	}
	
	@Override
	public LinkedHashMap<String, Object> getSaveData() {

		// Insertion-ordered map that stays empty until the widgets are built.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		
		if(this.styledText != null) {
			
			saveData.put("", this.styledText.getText());   //$NON-NLS-1$
		}
		
		return saveData;
	}
	
	public String getSaveTitle() {

		return NLS_Constants.TAB_Input_SQL;
	}

	/**
	 * Ctrl+R sends the SQL to the workspace runner.
	 */
	public void verifyKey(VerifyEvent event) {

		
		  // Only Ctrl combinations are handled; all other keys pass through untouched.
		  if( (event.stateMask & SWT.CTRL) != 0
				) {
				 
		     int keyCode = event.keyCode;
			 switch (keyCode) { 
			   case 114 :                 // 'r'
			       // The runner opens only when the connection's runner permission allows it.
			       if(PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner())
			           gotoRunnerAction();
				   break;
			 }
		  }
	}
}
