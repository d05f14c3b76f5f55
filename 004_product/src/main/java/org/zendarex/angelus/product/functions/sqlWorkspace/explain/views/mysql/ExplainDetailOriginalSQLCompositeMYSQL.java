/*
 * Shows the SQL of a MySQL explain result in a read-only, syntax-coloured viewer, with a check box
 * that switches between the SQL as received and a realigned form. receive builds the widgets on
 * first use, keeps the action for its connection key, and stores the result's SQL in orgSql, which
 * the toggle always formats from. A right-click on non-blank text builds a popup menu once, and
 * its items send the shown SQL to the SQL workspace or the timer SQL window, enabled by the
 * connection's runner and timer SQL permissions. Ctrl+R opens the workspace directly when the
 * runner is allowed, and getSaveData returns the shown text for saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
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
 * Implements VerifyKeyListener itself so that verifyKey gets the key presses of the text widget it
 * registers on.
 */
public class ExplainDetailOriginalSQLCompositeMYSQL extends Composite
		implements IExplainResultSaveComposite, VerifyKeyListener {

	// 進行対象の接続の情報を保持する。
	private StyledText styledText;
	/**
	 * Viewer that owns styledText; modifySQL reads the text back through it.
	 */
	private InputTextViewer sourceViewer;
	/**
	 * Set by receive before the widgets exist, so the menu and key handlers always find it; its
	 * connection key selects the ConnectionInfo used for permission checks and as the workspace
	 * target.
	 */
	private ISqlAction action = null;
	private ExplainSqlResultMYSQL result = null;

	/**
	 * Null until the composite is built; receive reads its state to choose which form of the SQL
	 * to show.
	 */
	private Button realignBtn = null;

	/**
	 * Unformatted SQL of the last result; it stays the empty string until a result arrives.
	 */
	private String orgSql = "";

	/**
	 * Labels of the three popup items, read only when the menu is first built.
	 */
	private String timerSQLStr = NLS_Constants.LABEL_GOTO_SQLITERATOR;
	private String runnerSQLStr = NLS_Constants.POPUP_GoToSQLWorkspace;
	private String modifySQLstr = NLS_Constants.POPUP_Modify_SQL;

	/**
	 * Builds no children; the widgets are created on the first receive call.
	 */
	public ExplainDetailOriginalSQLCompositeMYSQL(Composite parent, int nStyle) {
		super(parent, nStyle);
	}

	/**
	 * 対象となるSqlActionを受け取ります。
	 * 
	 * @param action
	 * @param object
	 */
	public void receive(ISqlAction action, Object object) {

		// 接続情報を保持しておく
		this.action = action;

		// StyledText generation
		if (this.styledText == null || this.styledText.isDisposed()) {
			// The only place the widgets are created, so the first receive, or one after disposal,
			// builds them and later calls reuse them.
			this.createOriginSqlComposite();
		}

		// Objects of any other type leave the shown text and the stored result as they are.
		if (object instanceof ExplainSqlResultMYSQL) {

			if (object != null) {

				this.result = (ExplainSqlResultMYSQL) object;
				// Show the original SQL of the result.
				orgSql = result.getOriginalSQL() != null ? result.getOriginalSQL() : "";

				// orgSql is stored even when empty (a null SQL as empty), and the shown text is then
				// left as it was. A later click on the reformat toggle works from orgSql, not from
				// the text on screen.
				if (orgSql != null && orgSql.length() > 0) {
					// Example: with Reformat checked, a second result is shown realigned at once,
					// so the text matches the check box.
					if (this.realignBtn != null && !this.realignBtn.isDisposed() && this.realignBtn.getSelection()) {
						// 再整形する
						this.styledText.setText(SQLRealigner.realign(this.orgSql));
					} else {
						this.styledText.setText(this.orgSql);
					}
				}
			} else {
				this.styledText.setText("");
			}
		}
	}

	/**
	 * Composition of contents of target sql
	 * 
	 */
	private void createOriginSqlComposite() {
		// One-column layout; the same GridLayout object is set on this composite and on the inner
		// container.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// コンテナ用のコンポーネントを生成する
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);

		sourceViewer = new InputTextViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Partition scanning of rules (document configuration)
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
				new String[] { "__sql_comment", "__sql_content" });

		// The partitioner splits the document into comment and content partitions, which the
		// syntax configuration then colours.
		sourceViewer.setDocumentPartitioner(partitioner);
		// color setting
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		styledText = sourceViewer.getStyledText();
		// Read-only; the SQL can be changed only after sending it to the workspace from the popup.
		styledText.setEditable(false);
		styledText.setMargins(5, 0, 5, 0);

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Registers the text with the shared style manager and applies the input colours to it.
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);

		// Add a listener for the key
		styledText.setToolTipText(NLS_Constants.TOOLTIP_RightClick_ModifySQL);
		// Key presses in the text go to verifyKey on this composite.
		styledText.addVerifyKeyListener(this);
		styledText.addMouseListener(new MouseAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.
			 * MouseEvent)
			 */
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// Button 3 is the secondary mouse button; blank text gets no menu.
				if (e.button == 3) {
					String sqlStmt = styledText.getText().trim();
					if (sqlStmt.length() > 0) {

						Menu popup = styledText.getMenu();

						// The menu is built on the first right-click and attached with setMenu;
						// later clicks only show it again, so the enabled states come from the
						// permissions at that first click.
						if (popup == null) {

							popup = new Menu(styledText.getShell(), SWT.POP_UP);
							MenuItem menuItem = null;

							boolean isWorkspace = false;
							if (action != null) {
								// isWorkspace is true only for ExplainSqlActionMYSQL; any other
								// action type gets the modify and workspace items as well as the
								// timer SQL item.
								if (action instanceof ExplainSqlActionMYSQL) {
									isWorkspace = true;
								}
							}
							String connectionKey = action.getConnectionKey();

							// Looked up by connection key; its auth info decides which items are
							// enabled.
							ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey);

							ConnectionAuthInfo authInfo = info.getAuthInfo();

							// In the case of the SQL window, the following process is ignored.
							if (!isWorkspace) {
								menuItem = new MenuItem(popup, SWT.PUSH);
								menuItem.setText(modifySQLstr);
								menuItem.addSelectionListener(new SelectionAdapter() {

									/*
									 * (non-Javadoc)
									 * 
									 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.
									 * SelectionEvent)
									 */
									@Override
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										String sqlStmt = styledText.getText().trim();
										if (sqlStmt.length() > 0) {
											// Blank text is not sent to the workspace.
											modifySQL(sqlStmt);
										}
									}

								});

								new MenuItem(popup, SWT.SEPARATOR);

								menuItem = new MenuItem(popup, SWT.PUSH);
								menuItem.setText(runnerSQLStr);

								// Available if your login has permission to use the runner.
								menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());

								menuItem.setImage(
										PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png"));
								menuItem.addSelectionListener(new SelectionAdapter() {

									/*
									 * (non-Javadoc)
									 * 
									 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.
									 * SelectionEvent)
									 */
									@Override
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										gotoRunnerAction();
									}

								});
								// Available if you have permission to use the runner
								menuItem.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner());

								new MenuItem(popup, SWT.SEPARATOR);
							}

							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText(timerSQLStr);

							// Available if your login has permission to use the runner
							menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());

							menuItem.setImage(
									PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
							menuItem.addSelectionListener(new SelectionAdapter() {

								/*
								 * (non-Javadoc)
								 * 
								 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.
								 * SelectionEvent)
								 */
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									gotoTimerSQLAction();
								}

							});
							// Available if the login has permission to use timerSQL
							menuItem.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());

							// (I can't get PopUp properly), so set it only once.
							styledText.setMenu(popup);
							popup.setVisible(true);
						} else {
							popup.setVisible(true);
						}
					}

				}
			}

		});

		// Unchecked at creation, so the first result is shown as received.
		this.realignBtn = new Button(composite, SWT.CHECK);
		this.realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT); // Reformat
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		this.realignBtn.setLayoutData(gridData);
		this.realignBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Rebuilds the text from orgSql on each toggle, so switching off restores the SQL
				// exactly as received instead of undoing the formatting.
				if (realignBtn.getSelection()) {
					styledText.setText(SQLRealigner.realign(orgSql));
				} else {
					styledText.setText(orgSql);
				}
			}
		});

	}

	/**
	 * Sends the trimmed shown SQL, which may be the realigned form, to the SQL workspace for this
	 * connection without running it; asyncExec runs the action later on the UI thread.
	 */
	private void gotoRunnerAction() {
		GotoSQLWorkspaceAction runnerAction = new GotoSQLWorkspaceAction();
		runnerAction.setSqlText(this.styledText.getText().trim());
		runnerAction.setConnectionKey(this.action.getConnectionKey());
		runnerAction.setAutoRun(false);
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(runnerAction);
	}

	private void gotoTimerSQLAction() {
		// Opens the timer SQL window with the trimmed shown SQL; unlike the workspace actions it
		// gets no connection key and runs at once.
		TimerSQLOpenAction repeaterAction = new TimerSQLOpenAction();
		repeaterAction.setSqlText(this.styledText.getText().trim());
		repeaterAction.run(null);
	}

	/**
	 * Modify targeted SQL.
	 * 
	 * @param sqlStmt
	 */
	private void modifySQL(String sqlStmt) {
		// connection Information
		GotoSQLWorkspaceAction runnerAction = new GotoSQLWorkspaceAction();

		// Works like gotoRunnerAction, but sends the untrimmed text and leaves auto-run at the
		// action's default.
		String connectionKey = this.action.getConnectionKey();

		runnerAction.setConnectionKey(connectionKey);
		runnerAction.setSqlText(this.sourceViewer.getStyledText().getText());

		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(runnerAction);
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// Empty map until the text widget exists; after that, one entry holding the shown text,
		// formatted or not.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if (this.styledText != null) {
			saveData.put("", this.styledText.getText());
		}
		return saveData;
	}

	@Override
	public String getSaveTitle() {
		return NLS_Constants.TAB_Input_SQL;
	}

	@Override
	public void verifyKey(VerifyEvent event) {
		// ctrl + r
		if ((event.stateMask & SWT.CONTROL) != 0) {
			// Handles only the 'r' key code with Control held; other keys, and Ctrl+R without
			// runner permission, pass through with the event unchanged.
			int keyCode = event.keyCode;
			switch (keyCode) {
			case 'r': // run
				if (PluginInstance.getInstance().getConnectionInfo(this.action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner())
					this.gotoRunnerAction();
				break;
			}
		}
	}
}
