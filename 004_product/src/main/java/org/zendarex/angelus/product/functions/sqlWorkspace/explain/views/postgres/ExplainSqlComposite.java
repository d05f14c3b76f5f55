/*
 * Shows the original SQL of a Postgres explain result in a read-only, SQL-highlighted text area,
 * built the first time showResult is called. showResult and the realign checkbox share
 * originalSql. A checked box shows SQLRealigner's layout of that SQL, and an unchecked box shows
 * it as stored. A right-click popup menu is built once and reused. Its items open the text in an
 * SQL workspace through an asynchronous GotoSQLWorkspaceAction, or run it through TimerSqlAction.
 * Ctrl+R, caught through verifyKey, also opens the workspace.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSqlAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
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

public class ExplainSqlComposite extends Composite implements IExplainResultSaveComposite, VerifyKeyListener{
	
	private StyledText styledText;
	private InputTextViewer textViewer;
	
	private ISqlAction action = null;
	
	private ExplainSqlResultPOSTGRES result = null;
	
	private Button realignButton = null;
	/**
	 * Starts empty, so toggling realign before any result arrives works on an empty string.
	 */
	private String originalSql = "";
	private String formatLabel = Messages2.iteratorMenuLabel;
	private String runLabel = Messages2.runMenuLabel;
	private String openLabel = Messages2.openMenuLabel;
	
	public ExplainSqlComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Builds the controls again if the text area is missing or disposed. Text is replaced only for
	 * an ExplainSqlResultPOSTGRES whose original SQL is non-empty; otherwise the previous text
	 * stays.
	 */
	public void showResult(ISqlAction action, Object result) {
		this.action = action;
		if(styledText == null || styledText.isDisposed()){
			createControls();
		}
		if(result instanceof ExplainSqlResultPOSTGRES){
			if(result != null){
				this.result = (ExplainSqlResultPOSTGRES)result;
				originalSql = this.result.getOriginalSQL();
				if(originalSql != null && originalSql.length()>0){
					// A result that arrives while the box is checked is shown realigned at once,
					// matching the checkbox state.
					if(realignButton != null && !realignButton.isDisposed() && realignButton.getSelection()){
						styledText.setText(SQLRealigner.realign(originalSql));
					}else{
						styledText.setText(originalSql);
					}
				}
			}else{
				styledText.setText("");
			}
		}
	}
	
	private void createControls(){
		GridLayout layout = new GridLayout(1,false);
		layout.horizontalSpacing	= 0;
		layout.verticalSpacing		= 0;
		layout.marginTop		    = 1;
		layout.marginBottom		    = 1;
		layout.marginLeft		    = 1;
		layout.marginRight		    = 1;
		layout.marginHeight			= 0;
		layout.marginWidth			= 0;
		this.setLayout(layout);
		// The same GridLayout instance is set on both this composite and the inner composite, so
		// both get the same margins and spacing.
		Composite textViewComposite = new Composite(this, SWT.NONE);
		textViewComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		textViewComposite.setLayout(layout);
		textViewer = new InputTextViewer(textViewComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		textViewer.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		FastPartitioner partitioner = new FastPartitioner(
                new SQLSyntaxPartitionScanner(),new String[] {
                		"__sql_comment",
                		"__sql_content"
                		});
		textViewer.setDocumentPartitioner(partitioner);
        textViewer.setCongigure(new SQLSyntaxConfiguration());
        styledText = textViewer.getStyledText();
		styledText.setEditable(false);
		styledText.setMargins(5, 0, 5, 0);
		OptionManager.getInstance().getPreferenceListener().registerStyledText(styledText);
		ResourceFactory.applyInputColor(styledText);
		styledText.setToolTipText(Messages2.explainSqlToolTip);
		
		styledText.addVerifyKeyListener(this);
		styledText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// Button 3 is the right mouse button. The menu appears only when the text is not
				// blank after trimming.
				if(e.button == 3 && styledText.getText().trim().length()>0){
					Menu menu = styledText.getMenu();
					// The menu is built once, from the action and connection state at that moment,
					// and then reused by later right-clicks.
					if(menu == null){
						menu = new Menu(styledText.getShell(), SWT.POP_UP);
						MenuItem item = null;
						boolean isPostgres = false;
						if(action != null && action instanceof ExplainSqlActionPOSTGRES){
							isPostgres = true;
						}
						// Reads the connection info and its cache through the stored action's
						// connection key.
						String connKey = action.getConnectionKey();
						CatalogConnectionBase connectionInfo = WorkbenchManager
								.getInstance().getConnectionInfo(connKey);
						ConnectionModelHolder connectionModel = connectionInfo.getCache();

						// Open and run items are added only when the action is not an
						// ExplainSqlActionPOSTGRES. The format item below is always added.
						if (!isPostgres) {

							item = new MenuItem(menu, SWT.PUSH);
							item.setText(openLabel);
							item.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									String text = styledText.getText().trim();
									if (text.length() > 0) {
										openInWorkspaceCopy(text);
									}
								}
							});
						 new MenuItem(menu, SWT.SEPARATOR);

							item = new MenuItem(menu, SWT.PUSH);
							item.setText(runLabel);
							item.setEnabled(connectionInfo.getCache().getTimerModel().isEnabled());
							item.setImage(WorkbenchManager.getInstance()
									.loadImage("icons/angelus/Workspace/Runner.png"));
							item.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									openInWorkspace();
								}
							});
							
							// This second setEnabled overrides the one above. Both read the
							// cache's timer model.
							item.setEnabled(connectionModel.getTimerModel()
									.isEnabled());
						 new MenuItem(menu, SWT.SEPARATOR);
						}
						item = new MenuItem(menu, SWT.PUSH);
						item.setText(formatLabel);
						item.setEnabled(connectionInfo.getCache().getTimerModel().isEnabled());
						item.setImage(WorkbenchManager
								.getInstance().loadImage("icons/angelus/major/SQLIterator_16.png"));
						item.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								super.widgetSelected(e);
								executeSql();
							}
						});
						// This last setEnabled decides the format item's state, so it follows the
						// profile model rather than the timer model set earlier.
						item.setEnabled(connectionModel.getProfileModel().isEnabled());
						styledText.setMenu(menu);
						menu.setVisible(true);
					}else{
						menu.setVisible(true);
					}
				}
			}
		});
		realignButton = new Button(textViewComposite, SWT.CHECK);
		realignButton.setText(Messages2.realignSqlLabel);
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data.horizontalIndent = 5;
		realignButton.setLayoutData(data);
		// Reformats from originalSql, not from the current text, so unchecking always restores the
		// SQL exactly as received.
		realignButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//realign
				if(realignButton.getSelection()){
					styledText.setText(SQLRealigner.realign(originalSql));
				}else{
					styledText.setText(originalSql);
				}
			}
		});
	}
	
	/**
	 * Sends the trimmed text with auto-run off. asyncExec queues the action to run later on the
	 * display thread.
	 */
	private void openInWorkspace() {
		GotoSQLWorkspaceAction gotoSQLWorkspaceAction = new GotoSQLWorkspaceAction();
		String sql = styledText.getText();
		gotoSQLWorkspaceAction.setSqlText(sql.trim());
		gotoSQLWorkspaceAction.setConnectionKey(action.getConnectionKey());
		gotoSQLWorkspaceAction.setAutoRun(false);
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(gotoSQLWorkspaceAction);
	}
	
	/**
	 * The argument only gates the call. The action receives the full, untrimmed text of the
	 * viewer, and auto-run is left at the action's default.
	 */
	private void openInWorkspaceCopy(String text) {

		GotoSQLWorkspaceAction gotoSQLWorkspaceAction = new GotoSQLWorkspaceAction();
		gotoSQLWorkspaceAction.setConnectionKey(action.getConnectionKey());
		gotoSQLWorkspaceAction.setSqlText(textViewer.getStyledText().getText());
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench()
				.getDisplay().asyncExec(gotoSQLWorkspaceAction);
	}

	/**
	 * Runs the trimmed text through TimerSqlAction at once, passing null to run.
	 */
	private void executeSql() {
		TimerSqlAction timerSqlAction = new TimerSqlAction();
		String sql = styledText.getText();
		timerSqlAction.setSqlText(sql.trim());
		timerSqlAction.run(null);
	}

	/**
	 * Saves the plain text under an empty-string key. The map is empty until the controls exist.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
		if(styledText !=null){
			data.put("", styledText.getText());
		}
		return data;
	}

	public String getSaveTitle() {
		return Messages2.explainSqlTitle;
	}

	public void verifyKey(VerifyEvent e) {
		// Tests only for the Ctrl bit, so key combinations that also hold Shift or Alt still
		// match.
		if ((e.stateMask & SWT.CTRL) != 0) {
			switch (e.keyCode) {
			case 114:
				// Ctrl+R
				openInWorkspace();
				break;
			}
		}
	}
}
