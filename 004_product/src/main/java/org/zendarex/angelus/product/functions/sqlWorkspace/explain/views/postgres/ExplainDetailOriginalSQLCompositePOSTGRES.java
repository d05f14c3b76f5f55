/*
 * Shows the original SQL of a PostgreSQL explain result in a read-only, syntax-highlighted viewer,
 * with a checkbox that switches to a realigned layout. The first receive call builds the widgets.
 * Each later call stores the action and the unformatted SQL. The checkbox handler and receive both
 * render from that stored text, so toggling never stacks one formatting on another. The action's
 * connection key drives a right-click menu and a Ctrl key handler, which pass the displayed SQL to
 * the SQL Workspace or the timer SQL action. getSaveData and getSaveTitle expose the displayed
 * text for saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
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

public class ExplainDetailOriginalSQLCompositePOSTGRES extends Composite implements
		IExplainResultSaveComposite, VerifyKeyListener
{
	/************************************************************************
	                               Attributes
	 ***********************************************************************/
	// Original SQL
	private StyledText styledText;
	private InputTextViewer sourceViewer;

	// Results, Etc.
	private ISqlAction action = null;
	/**
	 * Updated by each receive that carries an explain result, even when that result's SQL is
	 * empty.
	 */
	private ExplainSqlResultPOSTGRES result = null;

	private Button realignBtn   = null;         // SQL realign check button

	/**
	 * Unformatted SQL from the last result with non-empty SQL. It starts empty, so toggling the
	 * checkbox before any result shows an empty viewer.
	 */
	private String orgSql = "";                 // Original SQL text

	/**
	 * Menu labels, taken from the NLS constants when the composite is constructed.
	 */
	private String timerSQLStr = NLS_Constants.LABEL_GOTO_SQLITERATOR;
	private String runnerSQLStr = NLS_Constants.POPUP_GoToSQLWorkspace;
	private String modifySQLstr = NLS_Constants.POPUP_Modify_SQL;

	/************************************************************************
	                                 Methods
	 ***********************************************************************/
	public ExplainDetailOriginalSQLCompositePOSTGRES(Composite parent, int nStyle)
	{
		// No widgets are created here; the first receive call builds them.
		super(parent, nStyle);
	}

	/***********************************************************************
	 * Called from the Explain action
	 * (Prepare the view and receive the results of Explain)
	 **********************************************************************/
	public void receive(ISqlAction action, Object object)
	{
		// Receive action
		this.action = action;

		// The check also rebuilds the viewer after it has been disposed, so receive can safely be
		// called again.
		if (styledText == null || styledText.isDisposed())
		{
			// Create the original SQL composite
			createOriginSqlComposite();
		}

		// Received an explain result?
		if (object instanceof ExplainSqlResultPOSTGRES == true)
		{
			// Show the original SQL
			if (object != null)
			{
				result = (ExplainSqlResultPOSTGRES)object;
				String sql = result.getOriginalSQL();

				// A null or empty SQL leaves both the shown text and orgSql as they were.
				if (sql != null && sql.length() > 0)
				{
					orgSql = sql;
					// Align button exists and the press state is checked.
					if (realignBtn != null &&
						realignBtn.isDisposed() == false &&
						realignBtn.getSelection() == true)
					{
						// Show the realigned SQL statement.
						styledText.setText(SQLRealigner.realign(orgSql));
					}
					else
					{
						// Show SQL statements unchanged.
						styledText.setText(orgSql);
					}
				}
			}
			else
			{
				styledText.setText("");
			}
		}
	}

	// Create the original SQL view
	private void createOriginSqlComposite()
	{
		// The same layout instance is set on this composite and on the inner one, so both get
		// one-pixel margins and no spacing.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 1;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		Composite readComposite = new Composite(this, SWT.NONE);
		readComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		readComposite.setLayout(gridLayout);

		// Text viewer
		sourceViewer = new InputTextViewer(readComposite,
			SWT.V_SCROLL |
			SWT.H_SCROLL |
			SWT.BORDER
		);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Highlight
		FastPartitioner partitioner =
			new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
				new String[] { "__sql_comment", "__sql_content" }
			);

		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		
		// Styled text
		styledText = sourceViewer.getStyledText();
		// Read-only: the text changes only through receive and the realign checkbox.
		styledText.setEditable(false);
		styledText.setMargins(5, 0, 5, 0);

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);

		styledText.setToolTipText(NLS_Constants.TOOLTIP_RightClick_ModifySQL);

		// Key presses go to verifyKey, which handles the Ctrl shortcuts.
		styledText.addVerifyKeyListener(this);

		// Set the right-click popup menu
		styledText.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				super.mouseDown(e);

				// Only the right mouse button (SWT button 3) opens the menu, and only when the
				// viewer holds non-blank text.
				if (e.button == 3)
				{
					String sqlStmt = styledText.getText().trim();

					if (sqlStmt.length() > 0)
					{
						// The menu is built on the first right-click and attached with setMenu.
						// Later clicks reuse it, so item enablement reflects the authorization
						// info read on that first click.
						Menu popup = styledText.getMenu();

						if (popup != null)
						{
							popup.setVisible(true);
						}
						else
						{
							popup = new Menu(styledText.getShell(), SWT.POP_UP);
							MenuItem menuItem = null;

							// Opened from the explain action?
							boolean isWorkspace = (action != null &&
																		 action instanceof ExplainSqlActionPOSTGRES);

							String connectionKey = action.getConnectionKey();
							// Authorization info of the connection
							ConnectionInfo info =
								PluginInstance.getInstance().getConnectionInfo(connectionKey);
							ConnectionAuthInfo authInfo = info.getAuthInfo();
							
							if (!isWorkspace)
							{
								menuItem = new MenuItem(popup, SWT.PUSH);
								menuItem.setText(modifySQLstr);
								menuItem.addSelectionListener(new SelectionAdapter()
								{
									@Override
									public void widgetSelected(SelectionEvent e)
									{
										super.widgetSelected(e);
										// Reads the text again when the item is selected, rather
										// than using the text from when the menu was built.
										String sqlStmt = styledText.getText().trim();

										if (sqlStmt.length() > 0)
										{
											modifySQL(sqlStmt);
										}
									}
								});

								new MenuItem(popup, SWT.SEPARATOR);

								menuItem = new MenuItem(popup, SWT.PUSH);
								menuItem.setText(runnerSQLStr);
								// Enabled only if the connection's runner authorization allows it.
								menuItem.setEnabled(
									info.getAuthInfo().getRunnerAuthInfo().isUsableRunner()
								);
								menuItem.setImage(
									PluginInstance.getInstance().getImage(
										"icons/angelus/Workspace/Runner.png"
									)
								);
								menuItem.addSelectionListener(new SelectionAdapter()
								{
									@Override
									public void widgetSelected(SelectionEvent e)
									{
										super.widgetSelected(e);
										gotoRunnerAction();
									}
								});
								menuItem.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner());

								new MenuItem(popup, SWT.SEPARATOR);
							}

							// Repeater
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText(timerSQLStr);
							menuItem.setEnabled(
								info.getAuthInfo().getRunnerAuthInfo().isUsableRunner()
							);
							menuItem.setImage(
								PluginInstance.getInstance().getImage(
									"icons/angelus/major/SQLIterator_16.png"
								)
							);
							menuItem.addSelectionListener(new SelectionAdapter()
							{
								@Override
								public void widgetSelected(SelectionEvent e)
								{
									super.widgetSelected(e);
									gotoTimerSQLAction();
								}
							});
							// The last setEnabled call wins, so this item's final state follows
							// the timer SQL authorization rather than the runner one set above.
							menuItem.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());

							styledText.setMenu(popup);
							popup.setVisible(true);
						}
					}
				}
			}
		});

		// Button to order the contents of the SQL statement
		realignBtn = new Button(readComposite, SWT.CHECK);
		realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER,
																		 false, false);
		gridData.horizontalIndent = 5;
		realignBtn.setLayoutData(gridData);
		// Each toggle renders again from orgSql. Checking shows the realigned form of the stored
		// text, and unchecking restores it exactly.
		realignBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Align button selected?
				if (realignBtn.getSelection() == true)
				{
					// Show the realigned SQL statement.
					styledText.setText(SQLRealigner.realign(orgSql));
				}
				else
				{
					// Show SQL statements unchanged.
					styledText.setText(orgSql);
				}
			}
		});
	}

	// Start WorkSpace
	private void gotoRunnerAction()
	{
		// Sends the trimmed displayed text, realigned or not, to the SQL Workspace on the
		// connection of the received action.
		GotoSQLWorkspaceAction runnerAction = new GotoSQLWorkspaceAction();

		// Set the parameters
		runnerAction.setSqlText(styledText.getText().trim());
		runnerAction.setConnectionKey(action.getConnectionKey());
		// With auto-run off, the statement opens without being executed. asyncExec then queues the
		// action to run on the UI thread after the current event handler returns.
		runnerAction.setAutoRun(false);

		// Start
		PluginInstance.getInstance().getPluginWindow().
			getWorkbench().getDisplay().asyncExec(runnerAction);
	}

	// Launch the iterator SQL
	private void gotoTimerSQLAction()
	{
		// Unlike the workspace actions, this one runs at once on the calling thread with a null
		// argument, and it is given no connection key.
		TimerSQLOpenAction repeaterAction = new TimerSQLOpenAction();

		// Set the parameters
		repeaterAction.setSqlText(styledText.getText().trim());

		// Start
		repeaterAction.run(null);
	}

	// Modify the SQL
	private void modifySQL(String sqlStmt)
	{
		// Uses the same workspace action as gotoRunnerAction, but takes the untrimmed viewer text
		// and leaves auto-run at the action's default.
		GotoSQLWorkspaceAction gotoAction = new GotoSQLWorkspaceAction();

		String connectionKey = action.getConnectionKey();

		// Set the parameters
		gotoAction.setConnectionKey(connectionKey);
		gotoAction.setSqlText(sourceViewer.getStyledText().getText());

		// Start
		PluginInstance.getInstance().getPluginWindow().
			getWorkbench().getDisplay().asyncExec(gotoAction);
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData()
	{
		// Holds one entry with the displayed text, or no entry if the viewer was never created.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if (styledText != null)
		{
			saveData.put("", styledText.getText());
		}

		return saveData;
	}

	@Override
	public String getSaveTitle()
	{
		return NLS_Constants.TAB_Input_SQL;
	}

	@Override
	public void verifyKey(VerifyEvent event)
	{
		// Only Ctrl combinations are handled. event.doit is never cleared, so every key still
		// reaches the read-only text.
		if ((event.stateMask & SWT.CTRL) != 0)
		{
			int keyCode = event.keyCode;

			switch (keyCode)
			{
				// Runner authorization is looked up again on each key press, unlike the popup
				// menu, which keeps the state it was built with.
				case 114:
				{
					// Ctrl+R: open the SQL in the SQL Workspace.
					if (PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner())
						gotoRunnerAction();

					break;
				}
			}
		}
	}
}
