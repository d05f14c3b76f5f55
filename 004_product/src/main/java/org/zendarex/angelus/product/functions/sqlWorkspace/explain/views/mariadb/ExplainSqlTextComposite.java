/*
 * Read-only SQL viewer for the statement behind a MariaDB EXPLAIN, with a checkbox that switches
 * between the original text and a realigned version. Controls are built lazily by the first
 * showResult call. showResult keeps the action, whose connection key the workspace helpers use,
 * and the result's original SQL, which the checkbox listener reformats on demand. A right-click
 * builds a popup menu once and reuses it, and Ctrl+R opens the SQL workspace without running. Save
 * data is the displayed text.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSqlAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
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

/**
 * SQLテキスト表示Composite。
 *
 */

public class ExplainSqlTextComposite extends Composite implements
		IExplainResultSaveComposite, VerifyKeyListener {

	/**
	 * Taken from the viewer in createControls; showResult rebuilds the controls when this is null
	 * or disposed.
	 */
	private StyledText styledText;

	/**
	 * SQLテキスト表示用のテキストビューア
	 */
	private InputTextViewer viewer;
	/**
	 * Set by each showResult call; the menu and workspace helpers read its connection key.
	 */
	private ISqlAction action = null;
	private ExplainSqlResultMARIADB result = null;
	private Button realignButton = null;
	/**
	 * Kept unformatted so each checkbox toggle derives the text from the source, never from what
	 * is already displayed.
	 */
	private String originalSql = ""; //$NON-NLS-1$
	private String executeLabel = Messages2.explainSqlExecuteMenu;
	private String gotoWorkspaceLabel = Messages2.explainSqlGotoWorkspaceMenu;
	private String copyToWorkspaceLabel = Messages2.explainSqlCopyToWorkspaceMenu;

	public ExplainSqlTextComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 	SQLテキストの表示
	 *
	 * @param action Explainの実行元アクション
	 *
	 * @param data Explainの結果
	 */
	public void showResult(final ISqlAction action, final Object data)  {
		// Stored before the controls are built, so the menu listener sees the current action.
		this.action = action;
		//まだControlが無ければ作成
		if(this.styledText==null || this.styledText.isDisposed()){
			createControls();
		}

		if (data instanceof ExplainSqlResultMARIADB ) {

			if(data!=null){
					result = (ExplainSqlResultMARIADB)data;

			// A null or empty original SQL leaves the previously displayed text in place.
			originalSql= result.getOriginalSQL();

			if(originalSql!=null && originalSql.length()>0){

				// The checkbox state carries over between results, so when it is checked a new
				// statement is shown already realigned.
				if(realignButton!=null && !realignButton.isDisposed() && realignButton.getSelection()){
					styledText.setText( SQLRealigner.realign(originalSql ));
				}else{
					styledText.setText(originalSql);
				}
			}
			}else{
				styledText.setText(""); //$NON-NLS-1$
			}
		}
	}

	private void createControls(){
		// The same layout instance is set on this composite and on the inner panel, giving both a
		// 1-pixel margin on each side.
		GridLayout  layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;

		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		setLayout(layout);

		Composite realignmentPanel = new Composite(this,SWT.NONE);
		realignmentPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		realignmentPanel.setLayout(layout);

		viewer = new InputTextViewer(realignmentPanel, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		viewer.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		// Splits the document into the two named partition types used by the SQL syntax
		// configuration for highlighting.
		FastPartitioner partitioner =
			new FastPartitioner(
					new SQLSyntaxPartitionScanner(),
					new String[] {
							"__sql_comment","__sql_content" }); //$NON-NLS-1$ //$NON-NLS-2$
		viewer.setDocumentPartitioner(partitioner);
		viewer.setCongigure(new SQLSyntaxConfiguration());

		styledText = viewer.getStyledText();

		styledText.setEditable(false);
		styledText.setMargins(5,0,5,0);
		OptionManager.getInstance().getPreferenceListener().addStyledText(styledText);
		ResourceFactory.applyInputColor(styledText);
		styledText.setToolTipText(Messages2.explainSqlToolTip);
		// This composite is its own key listener; verifyKey maps Ctrl+R to opening the workspace.
		styledText.addVerifyKeyListener(this);

		styledText.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// Button 3 is the right mouse button; no menu is shown while the text is blank.
				if(e.button==3 && styledText.getText().trim().length()>0){
					Menu m = styledText.getMenu();
					// The menu is built on the first right-click and reused afterward, so its
					// items and enabled states reflect the action and access rights at that
					// moment.
					if(m== null){
						m = new Menu(styledText.getShell(),SWT.POP_UP);

						// For a MariaDB explain action this is true, and the copy and go-to items
						// are left out, leaving only the execute item.
						boolean isExplain = action!=null && action instanceof ExplainSqlActionMARIADB ;
						String connectionKey = action.getConnectionKey();
						CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
						ConnectionModelHolder connectionHolder = connectionInfo.getModelHolder();


						//現在のexplainを実行したSQLでワークスペースを開く
						if(!isExplain){
							MenuItem item = new MenuItem(m,SWT.PUSH);
							item.setText(copyToWorkspaceLabel);

							item.addSelectionListener(new SelectionAdapter(){
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									String sqlText = styledText.getText().trim();
									if(sqlText.length()>0){
										openWorkspaceWithSqlText(sqlText);
									}
								}
							});

							new MenuItem(m,SWT.SEPARATOR);

							item = new MenuItem(m,SWT.PUSH);
							item.setText(gotoWorkspaceLabel);
							item.setEnabled(connectionInfo.getModelHolder().getWorkspaceAccess().isAllowed());
							item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Runner.png")); //$NON-NLS-1$
							item.addSelectionListener(new SelectionAdapter(){
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									openWorkspaceNoAutoRun();
								}
							});
							// This later call decides the final enabled state, replacing the value
							// set above.
							item.setEnabled(connectionHolder.getWorkspaceAccess().isAllowed());

							new MenuItem(m,SWT.SEPARATOR);
						}

						MenuItem item = new MenuItem(m,SWT.PUSH);
						item.setText(executeLabel);
						item.setEnabled(connectionInfo.getModelHolder().getWorkspaceAccess().isAllowed());
						item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/SQLIterator_16.png")); //$NON-NLS-1$

						item.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								super.widgetSelected(e);
								runExplain();
							}
						});

						// Replaces the workspace-access value set above, so the execute item is
						// enabled by iterator access.
						item.setEnabled(connectionHolder.getIteratorAccess().isAllowed());

						styledText.setMenu(m);

						// Shown immediately so the click that built the menu also opens it.
						m.setVisible(true);

					}else{
						m.setVisible(true);
					}

				}
			}

		});

		// Placed below the viewer; it starts unchecked, so the original SQL is shown first.
		realignButton = new Button(realignmentPanel,SWT.CHECK);
		realignButton.setText(Messages2.explainSqlRealignLabel);
		GridData gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		gd.horizontalIndent = 5;
		realignButton.setLayoutData(gd);
		realignButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Unchecking restores originalSql exactly; checking realigns it again from the
				// source.
				if(realignButton.getSelection()){
					styledText.setText( SQLRealigner.realign(originalSql ));
				}else{
					styledText.setText(originalSql);
				}

			}
		});
	}


	/**
	 * Posts a go-to-workspace action with the trimmed displayed text and auto-run off; asyncExec
	 * runs it after the current event has finished.
	 */
	private void openWorkspaceNoAutoRun(){
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setSqlText(styledText.getText().trim());
		action.setConnectionKey(this.action.getConnectionKey());
		action.setAutoRun(false);
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Runs the displayed, trimmed text through a timer SQL action, passing null to run.
	 */
	private void runExplain(){
		TimerSqlAction timerAction = new TimerSqlAction();
		timerAction.setSqlText(styledText.getText().trim());
		timerAction.run(null);
	}

	/**
	 * Sends the viewer's full, untrimmed text with the stored action's connection key, posted
	 * through asyncExec.
	 */
	private void openWorkspaceWithSqlText(String sqlContent){
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setConnectionKey(this.action.getConnectionKey());
		action.setSqlText(viewer.getStyledText().getText());
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Holds one entry under an empty key with the displayed text, and is empty if the controls
	 * were never built.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> tab = new LinkedHashMap<String, Object>();		//Tab単位

		if (styledText != null){
			tab.put("",styledText.getText());			//$NON-NLS-1$
		}

		return tab;

	}

	public String getSaveTitle() {
		return Messages2.explainSqlSaveTitle;
	}

	/**
	 * The stateMask is tested as a bit, so any modifier combination that includes Ctrl plus the r
	 * key opens the workspace.
	 */
	public void verifyKey(VerifyEvent e) {
		if((e.stateMask & SWT.CTRL) !=0){
			switch(e.keyCode){
				case 'r':
					openWorkspaceNoAutoRun();
					break;
			}
		}
	}
}
