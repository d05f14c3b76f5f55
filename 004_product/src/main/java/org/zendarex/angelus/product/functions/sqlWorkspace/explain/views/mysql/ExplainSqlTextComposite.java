/*
 * Shows the SQL that was explained, read-only and with SQL highlighting, and offers ways to reuse
 * it. showResult is the entry point: it records the explain action, builds the controls on first
 * use and fills the text from the result's original SQL, reformatted if the check box is set. The
 * check box switches between the original and the reformatted SQL. A right-click menu, built on
 * first use, opens or runs the text in the SQL workspace or hands it to the SQL iterator, and
 * Ctrl+R opens it in the workspace without running it. The stored action supplies the connection
 * key that the menu and the workspace actions use.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSqlAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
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
 * Execution SQL view
 * 
 *
 */
public class ExplainSqlTextComposite extends Composite implements IExplainResultSaveComposite,VerifyKeyListener
{
	/**
	 * Text widget of the viewer; it is null until createControls runs, and showResult tests it to
	 * decide whether to build the controls.
	 */
	private StyledText    sqlText		=	null;
	private InputTextViewer viewer		= null;
	private ISqlAction 		sqlAction 	= null;
	
	// 解析結果の保持
	private ExplainSqlResultMYSQL explainResult	= null;
	
	// ボタン
	private Button			realignButton		=	null;
	/**
	 * Unformatted SQL from the last result; it starts empty, so toggling the check box before any
	 * result works on an empty string.
	 */
	private String			originalSql			=	"";
	/**
	 * Menu labels are read from Messages2 once, when the composite is constructed.
	 */
	private String			sqlIteratorMenuText	=	Messages2.sqlIteratorMenu;
	private String			runMenuText			=	Messages2.runInWorkspaceMenu;
	private String			openMenuText		=	Messages2.openInWorkspaceMenu;
	
	/**
	 * 解析結果SQLプレビューコンポジット.
	 * @param parent
	 * @param style
	 */
	public ExplainSqlTextComposite(Composite parent, int style) 
	{
		super(parent, style);
	}
	
	public void showResult(ISqlAction action,Object result)
	{
		this.sqlAction	=	action;
		// Controls are built once, and again only if the text widget has been disposed.
		if (	sqlText==null	||
				sqlText.isDisposed()	)
		{
			createControls();
		}
		
		if (result instanceof ExplainSqlResultMYSQL)
		{
			if (result!=null)
			{
				this.explainResult	= (ExplainSqlResultMYSQL)result;
				this.originalSql	= this.explainResult.getOriginalSQL();
				// Null or empty SQL leaves whatever text was shown before.
				if (originalSql!=null && originalSql.length()>0)
				{
					// SQLを再整形
					if (	realignButton!=null	&& 
							!realignButton.isDisposed()	&& 
							realignButton.getSelection())
					{
						sqlText.setText(SQLRealigner.realign(originalSql));
					}
					else
					{
						sqlText.setText(originalSql);
					}
				}
			}
			else
			{
				this.sqlText.setText("");
			}
		}
	}
	
	private void createControls() 
	{
		// Main layout
		GridLayout mainLayout = new GridLayout(1,false);
		mainLayout.horizontalSpacing	= 0;
		mainLayout.verticalSpacing		= 0;
		mainLayout.marginTop			= 1;
		mainLayout.marginBottom			= 1;
		mainLayout.marginLeft			= 1;
		mainLayout.marginRight			= 1;
		mainLayout.marginHeight			= 0;
		mainLayout.marginWidth			= 0;
		
		setLayout(mainLayout);

		Composite parentComposite	= new Composite(this,SWT.NONE);
		parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The same GridLayout instance serves this composite and the inner one, so both get these
		// margins.
		parentComposite.setLayout(mainLayout);
		
		int stype =		SWT.BORDER			| 
						SWT.V_SCROLL		| 
						SWT.H_SCROLL;
		
		viewer = new InputTextViewer(parentComposite,stype);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Pertitions
		FastPartitioner part  = new FastPartitioner(
				new SQLSyntaxPartitionScanner(), 
				new String[] {
						"__sql_comment", 
						"__sql_content", });
		
		viewer.setDocumentPartitioner(part);
		viewer.setCongigure(new SQLSyntaxConfiguration());
		
		sqlText	=	viewer.getStyledText();
		// Not editable
		sqlText.setEditable(false);
		sqlText.setMargins(5, 0, 5, 0);
		
		OptionManager.getInstance().getPreferenceListener().register(sqlText);
    	ResourceFactory.applyInputColor(sqlText);
    	
		sqlText.setToolTipText(Messages2.sqlTextToolTip);

		sqlText.addVerifyKeyListener(this);
		
		sqlText.addMouseListener(
				new MouseAdapter()
				{
					@Override
					public void mouseDown(MouseEvent event) 
					{
						super.mouseDown(event);
						// Button 3 is the right mouse button; the menu appears only when the text
						// is not blank.
						if (event.button==3)
						{
							// 右クリックメニュー表示
							if (sqlText.getText().trim().length()>0)
							{
								Menu contextMenu	=	sqlText.getMenu();
								// The menu is built on the first right-click and kept on the
								// widget, so its items and enabled states reflect the connection
								// as it was at that moment.
								if (contextMenu==null)
								{
									contextMenu	=	new Menu(sqlText.getShell(),SWT.POP_UP);
									// メニュー作成
									MenuItem item;
									Object sqlAction	=	null;
									boolean isMySQL	=	false;
									// The open and run items are added only when the action is not
									// a MySQL explain action; the iterator item is always added.
									if (	ExplainSqlTextComposite.this.sqlAction!=null && 
											ExplainSqlTextComposite.this.sqlAction instanceof ExplainSqlActionMYSQL)
									{
										isMySQL = true;
									}
									
									// Connection info and its cache are looked up through the
									// stored action's connection key.
									String connectionKey = ExplainSqlTextComposite.this.sqlAction.getConnectionKey();
									
									CatalogConnectionBase iconInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
									
									ConnectionModelHolder connectionModelHolder	= iconInfo.getCache();

									if (!isMySQL)
									{
										// オプションを追加
										item = new MenuItem(contextMenu, SWT.PUSH);
										item.setText(openMenuText);
										item.addSelectionListener(
												new SelectionAdapter()
												{
													@Override
													public void widgetSelected(SelectionEvent e) 
													{
														super.widgetSelected(e);
														String sqlText	=	ExplainSqlTextComposite.this.sqlText.getText().trim();
														if (sqlText.length()>0)
														{
															openInWorkspace(sqlText);
														}
													}
												});
										// セパレータ表示
										new MenuItem(contextMenu, SWT.SEPARATOR);
										
										item = new MenuItem(contextMenu, SWT.PUSH);

										item.setText(runMenuText);
										item.setEnabled(iconInfo.getCache().getWorkspaceState().isEnabled());
										item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Runner.png"));
										item.addSelectionListener(
												new SelectionAdapter()
												{
													@Override
													public void widgetSelected(SelectionEvent e) 
													{
														super.widgetSelected(e);
														openWithoutRun();
													}
												});

										// This later call decides the run item's enabled state.
										item.setEnabled(connectionModelHolder.getWorkspaceState().isEnabled());

										
										// セパレータを表示
										new MenuItem(contextMenu, SWT.SEPARATOR);
									}
									// SQL Iterator
									item = new MenuItem(contextMenu, SWT.PUSH);
									item.setText(sqlIteratorMenuText);
									item.setEnabled(iconInfo.getCache().getWorkspaceState().isEnabled());
									item.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/SQLIterator_16.png"));
									item.addSelectionListener(
											new SelectionAdapter()
											{
												@Override
												public void widgetSelected(SelectionEvent e) 
												{
													super.widgetSelected(e);
													runSqlIterator();
												}
											});
									// This call overrides the earlier setEnabled, so the iterator
									// item follows the iterator state.
									item.setEnabled(connectionModelHolder.getIteratorState().isEnabled());
									
									sqlText.setMenu(contextMenu);
									contextMenu.setVisible(true);
								}
								else
								{
									contextMenu.setVisible(true);
								}
							}
						}
					}
				});
		
		//SQL Reformat
		realignButton = new Button(parentComposite,SWT.CHECK);
		realignButton.setText(Messages2.realignSqlLabel);
		GridData realignData	= new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		realignData.horizontalIndent	= 5;
		realignButton.setLayoutData(realignData);
		// Toggling rebuilds the text from originalSql; the widget is read-only, so no edits are
		// lost.
		realignButton.addSelectionListener(
				new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e) 
					{
						if (realignButton.getSelection())
						{
							sqlText.setText(SQLRealigner.realign(originalSql));
						}
						else
						{
							sqlText.setText(originalSql);
						}
					}
				});
	}

	private void openWithoutRun() 
	{
		GotoSQLWorkspaceAction gotoSQLAction	=	new GotoSQLWorkspaceAction();
		gotoSQLAction.setSqlText(sqlText.getText().trim());
		gotoSQLAction.setConnectionKey(sqlAction.getConnectionKey());
		// Opens the trimmed SQL in the workspace without executing it; asyncExec runs the action
		// later on the UI thread, after this handler returns.
		gotoSQLAction.setAutoRun(false);
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(gotoSQLAction);
	}

	private void runSqlIterator() 
	{
		TimerSqlAction		sqlIteratorAction	=	new TimerSqlAction ();
		sqlIteratorAction.setSqlText(sqlText.getText().trim());
		// Hands the trimmed text to the timer-based iterator action.
		sqlIteratorAction.run(null);
	}

	private void openInWorkspace(String sqlText)
	{
		GotoSQLWorkspaceAction gotoSQLAction	=	new GotoSQLWorkspaceAction();
		gotoSQLAction.setConnectionKey(sqlAction.getConnectionKey());
		// Sends the viewer's current text as it stands, untrimmed, together with the action's
		// connection key; auto-run is not set here.
		gotoSQLAction.setSqlText(viewer.getStyledText().getText());
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(gotoSQLAction);
	}
	

	@Override
	public LinkedHashMap<String, Object> getSaveData() 
	{
		LinkedHashMap<String,Object> returnHash = new LinkedHashMap<String,Object>();
		
		if (sqlText!=null)
		{
			// Before the controls exist the map is empty; afterwards it holds the shown SQL as a
			// single entry under an empty-string key.
			returnHash.put("", sqlText.getText());
		}
		
		return returnHash;
	}

	@Override
	public String getSaveTitle()
	{
		return Messages2.executedSqlSaveTitle;
	}

	public void verifyKey(VerifyEvent event) 
	{
		// Only Ctrl chords are handled; Ctrl+R opens the SQL in the workspace without running it,
		// for any action type, unlike the menu.
		if ((event.stateMask & SWT.CTRL) != 0)
		{
			// Ctrl + R	=>　SQLを実行せずにワークスペースで開く
			switch (event.keyCode)
			{
				case 'r':
					openWithoutRun();
					break;
				default:
					break;
			}
		}
	}
}
