/*
 * Builds and manages the tabbed result area under a SQL editor. It holds a pinned all-text tab
 * that gathers every result, plus one closable tab for each run result set, explain plan, simple
 * explain or trace analysis. receive is the entry point that SQL actions call, and it routes by
 * action type and result type. At the start of a new non-append run it clears unpinned tabs, feeds
 * the all-text view and rebuilds the highlight listener that links text ranges to the editor and
 * to tabs, then adds a tab of the matching kind. Each tab item carries "KEY_SAVED_ACTION" and
 * "KEY_TAB_PIN" data, and pinned tabs survive a clear. setWorkspace must run before receive
 * because it creates the tab folder, and changes are reported on the shared PropertyChangeSupport
 * as PROP_DIRTY and PROP_SQLWORKSPACE_ACTIVATED events.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.SimpleExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainEvaluateIndexesSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainResultModelDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainResultTextComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainResultDB2Composite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb.ExplainResultTabs;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres.ExplainResultPanel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.TIBEROExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.listener.SqlHighlightListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.OutputDocument.DocumentSection;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.execution.RunStatsDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultSetModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultTraceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.result.SqlResultPanel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.result.TkprofResultView;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.freeze.action.FreezeGridAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * SQL 편집기 결과셋 영역
 * 
 * @Class Name : SqlResultTabs
 *
 */
public class SqlResultTabs extends Composite implements ISqlActionTarget 
{
	/**
	 * Tab folder that holds every result tab. It stays null until setWorkspace calls createTabs,
	 * so receive, applyFilter and setRemoveNewLine2 all need setWorkspace to have run first; only
	 * getResultModels guards against null.
	 */
	private TabComposite tabs;
	
	/**
	 * Owning editor composite. It is the source of activation events, supplies the connection key
	 * for DB2 plan tabs, takes the schema prompt update after USE or SET SEARCH_PATH, and
	 * recomputes layout weights when the folder empties.
	 */
	private SqlWorkspaceComposite workspace = null;
	
	/**
	 * All-text composite shown in the leftmost tab. Its dispose listener sets this back to null,
	 * and receive then recreates the tab through addWorkspaceTab on the next query result.
	 */
	private AllResultTextComposite resultView = null;
	
	/**
	 * Highlight listener built for the latest run's first statement. It is reset when the next run
	 * starts and replaced after the all-text view has taken the new result, so its ranges always
	 * describe the current text.
	 */
	private SqlHighlightListener sqlListener = null;
	
	/**
	 * Shared with every child view created after it is set. receive, removeUnpinnedTabs and the
	 * tab dispose listeners fire on it without a null check, so it must be set before results
	 * arrive or tabs close.
	 */
	private PropertyChangeSupport changeSupport = null;
	
	/**
	 * Groups digits in threes with commas, e.g. 1234567 becomes "1,234,567". It is used only
	 * inside Display.asyncExec runnables, which run on the UI thread.
	 */
	private static DecimalFormat countFormat = new DecimalFormat( "###,###,###,###,###,###,###" );
	
	/**
	 * Sets a single-column GridLayout with every margin and spacing at zero so the tab folder
	 * fills this composite edge to edge; the folder itself is created later by setWorkspace.
	 */
	public SqlResultTabs(Composite parent, int style) 
	{
		super(parent, style);
		GridLayout gl = new GridLayout( 1, false );
		gl.horizontalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		this.setLayout( gl );
	}
	
	/**
	 * Stores the editor and then creates the tab folder. This must happen before any result is
	 * received or any tab accessor is called.
	 */
	public void setWorkspace(SqlWorkspaceComposite workspace)
	{
		this.workspace = workspace;
		createTabs( this );
	}
	
	/**
	 * Passed on to each view created afterwards; views created earlier keep the object they were
	 * given.
	 */
	public void setChangeSupport( PropertyChangeSupport changeSupport )
	{
		this.changeSupport = changeSupport;
	}
	
	/**
	 * Creates the tab folder with flat and border styles, fills the parent, applies theme colors
	 * and the base text font, and installs the right-click tab menu and the activation notice on
	 * selection.
	 */
	private void createTabs(Composite parent)
	{
		this.tabs = new TabComposite(parent, SWT.FLAT | SWT.BORDER, true, true);
		this.tabs.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true) );
		// Right-clicking a tab header opens the pin and close menu built by TabMenuListener.
		this.tabs.addMouseListener( new TabMenuListener() );
		ResourceFactory.applyThemeTabfolderColor( this.tabs );
		ResourceFactory.applyFont( this.tabs, "BASE_TEXT_FONT" );
		
		// The factory may have no color under this key, so the foreground is only overridden when
		// one is found.
		Color color = ColorFactory.getInstance().getColor( "COLOR_GRAY" );
		if( color != null ) this.tabs.setForeground( color );
		
		this.tabs.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e) 
				{
					super.widgetSelected( e );
					if( SqlResultTabs.this.changeSupport != null )
					{
						// Both values are null, which PropertyChangeSupport still delivers; with
						// equal non-null values the event would be dropped. The source is the
						// workspace rather than this composite, so listeners see the editor as
						// activated.
						SqlResultTabs.this.changeSupport.firePropertyChange
						(
							new PropertyChangeEvent
							(
								SqlResultTabs.this.workspace,
								"PROP_SQLWORKSPACE_ACTIVATED",
								null, null
							)
						);		
					}
				}
			}
		);
	}
	
	/**
	 * Callback for every SQL action result. Null action or result is ignored, and only
	 * AbstractQueryViewSqlAction actions create or change views, although every call that gets
	 * past the null check, and does not return early below, ends by firing PROP_DIRTY.
	 */
	public void receive(ISqlAction action,  Object result)
	{
		if( action == null || result == null ) return;
		
		if( action instanceof AbstractQueryViewSqlAction )
		{
			// The all-text tab is created lazily on the first query result and again after it has
			// been closed.
			if( this.resultView == null ) this.addWorkspaceTab();
			
			AbstractQueryViewSqlAction queryAction = (AbstractQueryViewSqlAction) action;
			
			// String results go only to the all-text view. They do not reset counters, clear tabs
			// or add a tab of their own.
			if( result instanceof String ) this.resultView.receive( queryAction, result );
			else
			{
				// Results loaded from a file, whether explain results with a load path or trace
				// models from a local-file trace action, skip the all-text view and highlighting
				// but still get their own tab further down.
				if( 
					//파일에서 불러온 결과는 전체 결과 뷰에 다시 추가하지 않는다.
					( 
						( ( result instanceof IExplainSqlResult ) && ( ( (IExplainSqlResult) result ).getLoadFilePath() != null ) ) ||
						( ( result instanceof ResultTraceModel ) && ( ( action instanceof TraceAnalyzerAction ) && ( ( (TraceAnalyzerAction) action ).isLocalFile() ) ) )
					)
				  )
				{
					//Nothing
				}
				else 
				{
					//실행로그, 히스토리정보의 경우 편집기내 문장과 링크하지 않는다.
					if( queryAction.isFirst() && ( !( action instanceof TraceAnalyzerAction ) ) )
					{
						// The first result of a run, other than trace analyzer results, starts a
						// fresh batch. The old listener is reset, unpinned tabs are removed unless
						// the action appends, and counters are reset, all before the view takes
						// the new result.
						if( sqlListener != null ) sqlListener.reset();
						//추가 실행 결과처리 및 기존 결과 제거
						if( !queryAction.isAppendResult() ) this.removeUnpinnedTabs( this.tabs );
						this.resultView.resetCounters();
					}
					
					// Every non-loaded result is appended to the all-text view, including later
					// statements of the same run.
					this.resultView.receive( queryAction, result );
					
					//실행로그, 히스토리정보의 경우 편집기내 문장과 링크하지 않는다.
					if( queryAction.isFirst() && ( !( action instanceof TraceAnalyzerAction ) ) )
					{
						// Built only after the view has taken the first result, so getSqlLinks and
						// getResultLinks already include it. Later statements of the same run
						// reuse this listener.
						this.sqlListener = new SqlHighlightListener();
						this.sqlListener.setTabs( this.tabs );
						if( this.workspace != null ) this.sqlListener.setView( this.workspace );
						this.sqlListener.setText( this.resultView.getStyledText() );
						this.sqlListener.setRanges( this.resultView.getSqlLinks() );
						this.sqlListener.setTabRanges( this.resultView.getResultLinks() );
					}
				}
				
				// Run results: with isAddResult each result set gets a tab; otherwise the
				// statement may be a schema switch that the current connection must follow.
				if( action instanceof SqlRunAction )
				{
					SqlRunAction sqlRunAction = (SqlRunAction) action;
					
					if( result instanceof IResultSetSqlResult )
					{
						if( sqlRunAction.isAddResult() )
						{
							IResultSetSqlResult resultSetResult = (IResultSetSqlResult) result;
							this.addRunResultTab( sqlRunAction, resultSetResult );
							// Follows the chain of getNextSqlResult links, adding one tab per
							// result set. A statement returning three result sets gives three
							// tabs. Every link must be an IResultSetSqlResult or the cast throws.
							while( true )
							{
								if( resultSetResult.getNextSqlResult() == null ) break;
								resultSetResult = (IResultSetSqlResult) resultSetResult.getNextSqlResult();
								this.addRunResultTab( sqlRunAction, resultSetResult );
							}
							
							List errorLineList = sqlRunAction.getErrorLineList();
							if( errorLineList != null )
							{
								errorLineList.size();
							}
						}
						else //USE, SET SEARCH_PATH 구문 처리
						{
							// The connection is looked up by the action's key. Kinds 4 and 5 go to
							// USE parsing, kind 6 to SET SEARCH_PATH parsing, and any other kind
							// changes nothing.
							String connectionKey = sqlRunAction.getConnectionKey();
							CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo( connectionKey );
							
							switch( connectionInfo.getKindOfDB() )
							{
								case 4:
								case 5:
									this.handleUseStatement( connectionInfo, sqlRunAction );break;
								case 6:
									this.handleSearchPathStatement( connectionInfo, sqlRunAction );break;
								default:break;
							}
						}
					}
				}
				else if( action instanceof ExplainEvaluateIndexesSqlAction && result instanceof ExplainSqlResultDB2 )
				{
					// Checked before the general IExplainSqlAction branch, so an action matching
					// both takes this path. Passing it to addExplainDb2Tab compiles only because
					// ExplainEvaluateIndexesSqlAction is an ExplainSqlActionDB2.
					ExplainEvaluateIndexesSqlAction simulationAction = (ExplainEvaluateIndexesSqlAction) action;
					ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2) result;
					
					if( explainResult == null )
					{
						MessageDialog.openError( 
								Display.getDefault().getActiveShell(), 
								Messages.jh, 
								Messages.mB
								);
					}
					//SQL 실행에러 처리
					else if( explainResult.isException() )
					{
						// The error dialog starts with Messages.W; a SQLException adds its
						// localized text on a new line, and any exception is also passed to the
						// dialog for detail.
						Exception ex = explainResult.getException();
						StringBuffer message = new StringBuffer(Messages.W);
						if( ex instanceof SQLException )
						{
							message.append( "\n" );
							message.append( ((SQLException) ex).getLocalizedMessage() );
						}
						
						MessageDialog.openError( 
								Display.getDefault().getActiveShell(),
								Messages.fo,
								message.toString(),
								ex
								);
					}
					else if( explainResult.isContainsMessage() )
					{
						// A result that carries a message shows it as a warning and adds no tab.
						MessageDialog.openWarning( 
								Display.getDefault().getActiveShell(),
								Messages.up, 
								explainResult.getMessage()
								);
					}
					else
					{
						// The tab is added only while the workbench display is available.
						if( WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay() != null )
						{
							String message = null;
							message = Messages.iJ;
							this.addExplainDb2Tab( simulationAction, explainResult );
						}
					}
				}
				else if( action instanceof IExplainSqlAction )
				{
					// Explain results with an exception produce neither a dialog nor a tab in this
					// branch; the result must be a SqlResult or the cast throws.
					IExplainSqlAction explainAction = (IExplainSqlAction) action;
					SqlResult sqlResult = (SqlResult) result;
					
					//SQL 실행에러 처리
					
					if( !sqlResult.isException() )
					{
						if( sqlResult.isContainsMessage() )
						{
							MessageDialog.openWarning( 
									Display.getDefault().getActiveShell(),
									Messages.up, 
									sqlResult.getMessage()
									);
						}
						else
						{
							if( WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay() != null )
							{
								// Dispatch by vendor action class. Each empty result shows an
								// information dialog and returns at once, which also skips the
								// PROP_DIRTY event at the end of receive.
								if( action instanceof ExplainSqlActionDB2 )
								{
									ExplainSqlResultDB2 db2Result = (ExplainSqlResultDB2) sqlResult;
									// A DB2 plan counts as empty only when both the tree result
									// and the table result are missing. Its dialog text appends
									// the explain time in square brackets.
									if( db2Result.getMainTreeResult() == null && db2Result.getMainTableResult() == null )
									{
										MessageDialog.openInformation( 
												Display.getDefault().getActiveShell(),
												Messages.dv,
												new StringBuilder( Messages.fQ ).append( "[" ).append( db2Result.getExplainTime() ).append( "]" ).toString()
												);
										return;
									}
									
									this.addExplainDb2Tab( (ExplainSqlActionDB2) explainAction, (ExplainSqlResultDB2) sqlResult );									
								}
								else if( action instanceof ExplainSqlActionORACLE )
								{
									// The Oracle, MariaDB, MySQL, PostgreSQL and Tibero checks
									// below all treat a null getResult as empty and show the same
									// Messages.dv / Messages.fP dialog.
									ExplainSqlResultORA oraResult = (ExplainSqlResultORA) sqlResult;
									if( oraResult.getResult() == null )
									{
										MessageDialog.openInformation( 
												Display.getDefault().getActiveShell(),
												Messages.dv,
												Messages.fP
												);
										return;
									}
									
									this.addExplainOracleTab( (ExplainSqlActionORACLE) action, (ExplainSqlResultORA) sqlResult );
								}
								else if( action instanceof ExplainSqlActionMARIADB )
								{
									ExplainSqlResultMARIADB mysqlResult = (ExplainSqlResultMARIADB) sqlResult;
									if( mysqlResult.getResult() == null )
									{
										MessageDialog.openInformation( 
												Display.getDefault().getActiveShell(),
												Messages.dv,
												Messages.fP
												);
										return;
									}
									
									this.addExplainMariaDbTab( (ExplainSqlActionMARIADB) action, (ExplainSqlResultMARIADB) sqlResult );
								}
								else if( action instanceof ExplainSqlActionMYSQL )
								{
									ExplainSqlResultMYSQL mysqlResult = (ExplainSqlResultMYSQL) sqlResult;
									if( mysqlResult.getResult() == null )
									{
										MessageDialog.openInformation( 
												Display.getDefault().getActiveShell(),
												Messages.dv,
												Messages.fP
												);
										return;
									}
									
									this.addExplainMySqlTab( (ExplainSqlActionMYSQL) action, (ExplainSqlResultMYSQL) sqlResult );
								}
								else if( action instanceof ExplainSqlActionPOSTGRES )
								{
									ExplainSqlResultPOSTGRES postaresResult = (ExplainSqlResultPOSTGRES) sqlResult;
									if( postaresResult.getResult() == null )
									{
										MessageDialog.openInformation( 
												Display.getDefault().getActiveShell(),
												Messages.dv,
												Messages.fP
												);
										return;
									}
									
									this.addExplainPostgresTab( (ExplainSqlActionPOSTGRES) action, (ExplainSqlResultPOSTGRES) sqlResult );
								}
								else if( action instanceof ExplainSqlActionTIBERO )
								{
									ExplainSqlResultTIBERO tiberoResult = (ExplainSqlResultTIBERO) sqlResult;
									if( tiberoResult.getResult() == null )
									{
										MessageDialog.openInformation( 
												Display.getDefault().getActiveShell(),
												Messages.dv,
												Messages.fP
												);
										return;
									}
									
									this.addExplainTiberoTab( (ExplainSqlActionTIBERO) action, (ExplainSqlResultTIBERO) sqlResult );
								}
							}
						}
					}
				}
				else if( action instanceof SimpleExplainSqlAction )
				{
					// Only a SqlResult without an exception gets a tab. addSimpleExplainTab casts
					// it to IExplainSqlResult, so the result must implement that as well.
					SimpleExplainSqlAction simpleAction = (SimpleExplainSqlAction) action;
					
					if( result != null && result instanceof SqlResult )
					{
						SqlResult sqlResult = (SqlResult)result;
						//SQL 실행에러 처리
						if( ! sqlResult.isException() )
						{
							this.addSimpleExplainTab( simpleAction, sqlResult );
						}
					}
				}
				else if( action instanceof TraceAnalyzerAction )
				{
					if(  result != null )
					{
						TraceAnalyzerAction traceAction = (TraceAnalyzerAction) action;
						
						// A live tkprof result opens a normal trace tab. A ResultTraceModel is a
						// loaded trace, so its tab is titled "(Load)" and pinned.
						if( result instanceof TkprofResult )
						{
							TkprofResult tkprof = (TkprofResult) result;
							this.addTraceTab( traceAction, tkprof );
						}
						else if( result instanceof ResultTraceModel )
						{
							ResultTraceModel traceModel = (ResultTraceModel) result;
							this.addTraceTab( traceAction, traceModel.getResult(), true );
						}
					}
				}
			}
		}
		
		// Fired even for actions that are not query views, so any non-null result marks the editor
		// dirty.
		changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
	}
	
	/**
	 * Applies a bare USE statement to the editor connection. The whole SQL must match: "use" in
	 * any case, one or more spaces, and one token of word characters or backticks. For "USE
	 * `sales`" the split on spaces gives ["USE", "`sales`"], and the schema becomes "`sales`" with
	 * its backticks kept. A trailing semicolon, a tab or a newline makes the match fail, and
	 * nothing changes.
	 */
	private void handleUseStatement(CatalogConnectionBase connectionInfo,  SqlRunAction sqlRunAction)
	{
		//SQL 문장에서 USE 구문 처리
		if( sqlRunAction != null )
		{
			String sql = sqlRunAction.getSql();
			if( sql != null )
			{
				if( sql.matches("(?i:use[ ]+[`\\w]+)") == true )
				{
					String values[] = sql.split( "[ ]+" );
					if( values.length > 1 )
					{
						String schema = values[1];
						if( this.workspace != null )
						{
							WorkspaceModel workspaceModel = this.workspace.getWorkspaceModel();
							if( workspaceModel != null )
							{
								// The schema is set on the workspace model's connection. The
								// prompt change event below fires even when the model is null, as
								// long as the workspace exists.
								workspaceModel.getConnection().setCurrentSchema( schema );
							}
							//SQL 편집기 스키마 변경리스너 호출
							this.workspace.firePromptChange( "PROP_SQLWORKSPACE_ACTIVATED", null, null );	
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies SET SEARCH_PATH TO with a single schema. For SET search_path TO "app" the tokens are
	 * [SET, search_path, TO, "app"], and the last one, quotes included, becomes the current
	 * schema. A comma-separated list does not match the pattern because a comma is outside the
	 * allowed characters, so it is ignored.
	 */
	private void handleSearchPathStatement(CatalogConnectionBase connectionInfo,  SqlRunAction sqlRunAction)
	{
		//SQL 문장에서 SEARCH_PATH 구문 처리, 예) SET SEARCH_PATH TO "SCHEMA_NAME"
		if( sqlRunAction != null )
		{
			String sql = sqlRunAction.getSql();
			if( sql != null )
			{
				if( sql.matches( "(?i:set[ ]+search_path[ ]+to[ ]+['\"\\w]+)" ) == true )
				{
					String values[] = sql.split( "[ ]+" );
					if( values.length > 1 )
					{
						//스키마명은 마지막 토큰
						String schema = values[values.length - 1];
						if( this.workspace != null )
						{
							WorkspaceModel workspaceModel = this.workspace.getWorkspaceModel();
							if( workspaceModel != null )
							{
								workspaceModel.getConnection().setCurrentSchema( schema );
							}
							//SQL 편집기 스키마 변경리스너 호출
							this.workspace.firePromptChange( "PROP_SQLWORKSPACE_ACTIVATED", null, null );	
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes nothing itself. When the folder has no items left it asks the workspace to recompute
	 * its layout weights. Callers already check the count, so the second check here only repeats
	 * it.
	 */
	private void removeEmptyTabs()
	{
		if( this.tabs.getItemCount() == 0 )
		{
			this.workspace.updateLayoutWeights();
		}
	}
	
	/**
	 * Creates the all-text tab at position 0 and selects it. It is pinned from the start, so
	 * removeUnpinnedTabs and the close-others and close-all menu actions keep it.
	 */
	public void addWorkspaceTab()
	{
		//All text 탭은 항상 좌측 탭에 있어야 한다.
		TabItem tabItem = this.tabs.addItemAtFirst( SWT.NONE );
		// Tab controls must be children of the folder's control, so the composite is created with
		// that parent rather than this one.
		this.resultView = new AllResultTextComposite( (Composite) tabItem.getTabFolder().getControl(), SWT.NONE );
		this.resultView.addDisposeListener
		(
			new DisposeListener()
			{
				// Clearing the field lets receive notice that the tab is gone and create a new one
				// on the next result.
				public void widgetDisposed( DisposeEvent e )
				{
					//All Text 영역이 삭제되면 다음 결과 수신 시 새로운 View 를 만들도록 초기화한다.
					SqlResultTabs.this.resultView = null;
				}
			}
			);
		this.resultView.setChangeSupport( this.changeSupport );
		tabItem.setControl( this.resultView );
		// removeUnpinnedTabs recognises this tab by comparing titles with Messages.B, so the title
		// set here and that check must stay the same.
		tabItem.setText( Messages.B );
		this.tabs.setSelection( tabItem );
		//Pin Enable = true
		Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
		// The pin image is also stored as the image to restore, so unpinning this tab from the
		// menu keeps the pin icon.
		TabPin pin = new TabPin( true, image );
		tabItem.setImage( image );
		tabItem.setData( "KEY_TAB_PIN", pin );
		
		// Unlike the other tab kinds, closing this tab does not fire PROP_DIRTY; it only updates
		// the layout when the folder becomes empty.
		tabItem.addDisposeListener
		(
			new DisposeListener()
			{
				public void widgetDisposed( DisposeEvent e ) 
				{
					if( SqlResultTabs.this.tabs.getItemCount() == 0 )
					{
						removeEmptyTabs();
					}		
				}
			}
		);
	}
	
	/**
	 * Adds a closable tab for one result set. A horizontal sash holds the SqlResultPanel on the
	 * left and a row-detail ResultGridComposite on the right, split 70/30. The panel's active
	 * widget, a Nebula grid viewer or a NatTable, is wired to the detail composite and to a
	 * right-click menu for row detail, row counting, fetching more rows and result properties.
	 */
	private void addRunResultTab(SqlRunAction action, IResultSetSqlResult resultSet)
	{
		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		// Only a single-statement run selects the new tab. A multi-statement run selects index 0,
		// where addWorkspaceTab inserts the all-text tab.
		if( action.isFirst() && action.isLast() ) this.tabs.setSelection( tabItem );
		else                                      this.tabs.setSelectItem( 0 );
		tabItem.setData( "KEY_SAVED_ACTION", action );
		tabItem.addDisposeListener
		(
			new DisposeListener()
			{
				public void widgetDisposed( DisposeEvent e ) 
				{
					if( SqlResultTabs.this.tabs.getItemCount() == 0 )
					{
						removeEmptyTabs();
					}		
					// Inside the anonymous listener, this refers to the listener object, so the
					// source of this event is the listener and not SqlResultTabs.
					changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
				}
			}
		);
		
		String text = null;
		String tooltip = null;
		Image image = null;
		int type = -1;
		boolean noDataFlag = false;
		
		// Three outcomes: an exception sets type 1 and gives the error label and icon; SQL type 1
		// with no rows or a null row list gives the no-data label; anything else gives the
		// information label. type only ever holds -1 or 1.
		if( resultSet.isException() ) type = 1;
		else
		{
			switch( action.getSqlType() )
			{
				case 1:
						List rows = resultSet.getRows();
						if( rows == null || rows.size() <= 0 ) noDataFlag = true;
						break;
			}
		}
		
		if( type > 0 )
		{
			String time = DateTimeUtil.getElapseString( action.getElapsedTime(), 3 );
			// Label format is prefix(executeNum-statement), with the statement number one-based.
			// Run 3, statement index 0 gives "(3-1)" after the prefix, and the tooltip is the
			// start timestamp followed by the elapsed time in parentheses.
			text = new StringBuilder( Messages.fo ).append( "(" ).append( action.getExecuteNum() ).append( "-" ).append( action.getSqlNo() + 1 ).append( ")" ).toString();
			tooltip = new StringBuilder( DateTimeUtil.getDB2Timestamp( new Timestamp( action.getStartTime() ) ) ).append( " (" ).append( time ).append( ")" ).toString();
			image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/Error.png" );
		}
		else if( noDataFlag )
		{
			String time = DateTimeUtil.getElapseString( action.getElapsedTime(), 3 );
			text = new StringBuilder( Messages.dv ).append( "(" ).append( action.getExecuteNum() ).append( "-" ).append( action.getSqlNo() + 1 ).append( ")" ).toString();
			tooltip = new StringBuilder( DateTimeUtil.getDB2Timestamp( new Timestamp( action.getStartTime() ) ) ).append( " (" ).append( time ).append( ")" ).toString();
			image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/NoData.png" );
		}
		else
		{
			String time = DateTimeUtil.getElapseString( action.getElapsedTime(), 3 );
			text = new StringBuilder( Messages.nD ).append( "(" ).append( action.getExecuteNum() ).append( "-" ).append( action.getSqlNo() + 1 ).append( ")" ).toString();
			tooltip = new StringBuilder( DateTimeUtil.getDB2Timestamp( new Timestamp( action.getStartTime() ) ) ).append( " (" ).append( time ).append( ")" ).toString();
			image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/Information.png" );
		}
		if( text != null ) tabItem.setText( text );
		if( tooltip != null ) tabItem.setToolTipText( tooltip );
		if( image != null ) tabItem.setImage( image );
		
		// The sash is parented to the folder's control because it becomes this tab's control at
		// the end of the method.
		SashForm sash = new SashForm( (Composite) tabItem.getTabFolder().getControl(), SWT.HORIZONTAL );
		sash.setLayout( new GridLayout(2, false) );
		sash.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true) );
		
		final SqlResultPanel resultPanel = new SqlResultPanel( sash, SWT.BORDER );
		
		// Newlines in cell values are stripped while the workspace model is locked.
		resultPanel.setRemoveNewLine( this.workspace.getWorkspaceModel().isLocked() );
		resultPanel.setChangeSupport( this.changeSupport );
		resultPanel.addDisposeListener
		(
			new DisposeListener()
			{
				// When the panel is disposed, an open stats dialog is closed, and the result model
				// is released when the panel shows a grid or NatTable, so closed tabs do not keep
				// rows in memory.
				public void widgetDisposed( DisposeEvent e ) 
				{
					//메모리 누적을 방지하기 위해 결과 모델 정리
					if( e.getSource() instanceof SqlResultPanel )
					{
						SqlResultPanel panel = (SqlResultPanel) e.getSource();
						RunStatsDialog handler = panel.getActionHandler();
						if( handler != null ) handler.close();
						
						Object table = panel.getActiveWidget();
						if( table != null && ( table instanceof GridTableViewer || table instanceof DSNatTable ) )
						{
							ResultSetModel model = panel.getResultModel();
							if( model != null ) model.release();
						}
					}
				}
			}
		);
		// The branches below inspect getActiveWidget, so the panel must take the result first.
		resultPanel.receive( action, resultSet );
		
		ResourceFactory.applyThemeCompositeColor( resultPanel );
		
		final ResultGridComposite gridComposite = new ResultGridComposite( sash, SWT.NONE );
		if( resultPanel.getActiveWidget() instanceof GridTableViewer )
		{
			//Model 연결
			final GridTableViewer viewer = (GridTableViewer) resultPanel.getActiveWidget();
			// Grid row selection feeds the detail composite, which acts as the grid's selection
			// listener.
			viewer.getGrid().addSelectionListener( gridComposite );
			
			//팝업 창 표시 
			viewer.addDoubleClickListener
			(
				new IDoubleClickListener()
				{
					// Double-clicking a row toggles the detail pane and shows the current row when
					// it opens.
					public void doubleClick( DoubleClickEvent event ) 
					{
						if( !gridComposite.isVisible() ) gridComposite.show( viewer );
						else 											gridComposite.hide();
					}
				}
			);
			
			viewer.getGrid().addMouseListener
			( 
				new MouseAdapter() 
				{
					public void mouseUp( MouseEvent e )
					{
						// Right button only, and only with at least one row selected. A click on
						// the header row hides the grid menu instead of opening this one.
						if( e.button == 3 && e.getSource() instanceof Grid )
						{
							if( ( (Grid) e.getSource() ).getSelectionCount() > 0 )
							{
								Grid grid = (Grid) e.getSource();
								if( ( grid.getHeaderVisible() && e.y > grid.getHeaderHeight() ) || !grid.getHeaderVisible() )
								{
									Control control = viewer.getControl();
									Menu  popupMenu =  control.getMenu();
									// The menu is built once and cached on the control.
									// canFetchNext is read only at that moment, so the count and
									// fetch items reflect the state when the first menu opened.
									if( popupMenu == null )
									{
										popupMenu = new Menu( viewer.getGrid().getShell(), SWT.POP_UP );
										
										// Must stay the first item, because the check state is
										// refreshed through getItem( 0 ) each time the menu opens.
										MenuItem mnitmRowDetail = new MenuItem( popupMenu, SWT.CHECK );
										mnitmRowDetail.setText( Messages.nP );
										mnitmRowDetail.setSelection( gridComposite.isVisible() );
										mnitmRowDetail.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/common/RowDetail.png" ) );
										mnitmRowDetail.addSelectionListener
										(
											new SelectionAdapter()
											{
												public void widgetSelected( SelectionEvent e ) 
												{
													MenuItem item = (MenuItem) e.widget;
													if( item.getSelection() )
													{
														gridComposite.show( viewer );
													}
													else gridComposite.hide();
												}
											}
										);
										
										if( resultPanel.canFetchNext() )
										{
											new MenuItem( popupMenu, SWT.SEPARATOR );
											MenuItem mnitmCount = new MenuItem( popupMenu, SWT.PUSH ) ;
											mnitmCount.setText( Messages.uX );
											mnitmCount.addSelectionListener
											(
												new SelectionAdapter()
												{
													public void widgetSelected( SelectionEvent e )
													{
														try
														{
															// Counting runs on a background thread named
															// GetCountOfRunnerResult, and the dialogs go back to
															// the UI thread through asyncExec. Zero or more
															// shows the formatted count, -999 shows a warning,
															// and any other negative value shows nothing. The
															// catch covers only failures while scheduling, not
															// exceptions thrown inside the runnable.
															ThreadDispatcher.async
															(
																new Runnable()
																{
																	public void run()
																	{
																		final int rowCount = resultPanel.countResultRows();
																		if( rowCount >= 0 )
																		{
																			WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().
																												asyncExec
																												( 
																													new Runnable()
																													{
																														public void run()
																														{
																															String count = countFormat.format( rowCount );
																															MessageDialog.openInformation( grid.getShell(), 
																																	   					   Messages.mX, 
																																	   				new StringBuilder( Messages.mX ).append( " : " ).append( count ).toString() );
																														}
																													}
																												);
																		}
																		else if( rowCount == -999 )
																		{
																			WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().
																							asyncExec
																							( 
																								new Runnable()
																								{
																									public void run()
																									{
																										MessageDialog.openWarning( grid.getShell(), 
																												   				   Messages.up, 
																												   				   Messages.cE );
																									}
																								}
																							 );
																		}
																	}
																}, "GetCountOfRunnerResult"
															);
														}
														catch( Exception ex )
														{
															MessageDialog.openError( grid.getShell(), 
									   												 Messages.fo, 
									   												 ex.getMessage(),
									   												 ex );
														}					
													}	
												}
											);
											//결과 추가 가져오기
											MenuItem mnitmFetch = new MenuItem( popupMenu, SWT.PUSH );
											mnitmFetch.setText( Messages.uY );
											mnitmFetch.addSelectionListener
											(
												new SelectionAdapter()
												{
													public void widgetSelected( SelectionEvent e ) 
													{
														// Fetches the next block of rows into the same
														// panel.
														resultPanel.fetchNext( true );
													}
												}
											);
										}
										
										new MenuItem( popupMenu, SWT.SEPARATOR );
										
										//결과SEt 정보보기
										MenuItem mnitmProperty = new MenuItem( popupMenu, SWT.PUSH );
										mnitmProperty.setText( Messages.fU );
										mnitmProperty.addSelectionListener
										(
											new SelectionAdapter()
											{
												public void widgetSelected( SelectionEvent e ) 
												{
													//액션 설정정보 제공
													RunStatsDialog handler = resultPanel.getActionHandler();
													if( handler != null ) handler.open();
													else 
													{
														if( SqlResultTabs.this.workspace != null ) SqlResultTabs.this.workspace.runSqlJob( viewer, action );
													}
												}
											}
										);
										
										control.setMenu( popupMenu );
									}
									// Refreshed on every opening because the detail pane can also
									// be toggled by double-click.
									popupMenu.getItem( 0 ).setSelection( gridComposite.isVisible() );
									popupMenu.setVisible( true );
								}
								else
								{
									Menu menu = grid.getMenu();
									if( menu != null ) menu.setVisible( false );
								}
							}
						}
					}
				}
			);
		}
		else if( resultPanel.getActiveWidget() instanceof DSNatTable )
		{
			//Model 연결
			final DSNatTable table = (DSNatTable) resultPanel.getActiveWidget();
			NatTable natTable = table.getNatTable();
			natTable.addLayerListener( gridComposite );
			//결과 그리드 마우스 처리
			natTable.addMouseListener
			(
				new MouseAdapter()
				{	
					@Override
					public void mouseDoubleClick(MouseEvent e) 
					{
						// Only a left-button double-click in the body toggles the detail pane;
						// header and corner clicks are ignored.
						if( e.button != 1 ) return;
						if( DSNatTableUtils.isBodyRegion( (NatTable) e.getSource(), e.x, e.y ) )
						{
							if( !gridComposite.isVisible() ) gridComposite.show( table );
							else gridComposite.hide();
						}
					}

					public void mouseUp(MouseEvent e) 
					{
						// Unlike the grid path, the menu is disposed and rebuilt on each
						// right-click in the body, so fetch availability and the frozen state are
						// read fresh. A right-click outside the body only hides an existing menu.
						if( e.button != 3 ) return;
						

						NatTable natTable = (NatTable) e.getSource();
						boolean bodyRegion = DSNatTableUtils.isBodyRegion( natTable, e.x, e.y );
						Menu popupMenu = natTable.getMenu();
						
						if( bodyRegion )
						{
							if( popupMenu != null )
							{
								popupMenu.dispose();
								popupMenu = null;
							}
							if( popupMenu == null )
							{
								popupMenu = new Menu( natTable.getShell(), SWT.POP_UP );
								
								// A cascading submenu groups freeze, select all, select column and
								// a disabled columns entry. The text after the tab character only
								// displays the shortcut; no accelerator is registered here.
								MenuItem mntmSelect = new MenuItem(popupMenu, SWT.CASCADE);
								mntmSelect.setText( Messages.tW );
								mntmSelect.setSelection( table.isFrozen() );
						        
						        Menu menu_1 = new Menu(mntmSelect);
						        mntmSelect.setMenu(menu_1);
						        
						        MenuItem mntmFreezeKey = new MenuItem(menu_1, SWT.CHECK);
						        mntmFreezeKey.setText( new StringBuilder( Messages.hc ).append( "\tShift+Ctrl+F" ).toString() );
						        mntmFreezeKey.addSelectionListener
						        (
									new SelectionAdapter()
									{
										public void widgetSelected(SelectionEvent e) 
										{
											// Runs NatTable's freeze action on this table with no
											// mouse event.
											new FreezeGridAction( true ).run( natTable, null );
										}
									}
						        );
						        mntmFreezeKey.setSelection( table.isFrozen() );
						        
						        MenuItem mntmAllKeys = new MenuItem(menu_1, SWT.NONE);
						        mntmAllKeys.setText( new StringBuilder( Messages.oP ).append( "\tCtrl+A" ).toString() );
						        mntmAllKeys.addSelectionListener
						        (
									new SelectionAdapter()
									{
										public void widgetSelected(SelectionEvent e) 
										{
											natTable.doCommand( new SelectAllCommand() );
										}
									}
								);
						        
						        MenuItem mntmColumn = new MenuItem(menu_1, SWT.NONE);
						        mntmColumn.setText( new StringBuilder( Messages.oT ).append( "\tCtrl+Click" ).toString() );
						        mntmColumn.addSelectionListener
								(
										new SelectionAdapter()
										{
											public void widgetSelected(SelectionEvent e) 
											{
												// Selects the column of the first selected column
												// position, reading element 0, so at least one
												// column must already be selected.
												natTable.doCommand( 
																	new SelectColumnCommand( table.getSelectionLayer(), 
																			table.getSelectionLayer().getSelectedColumnPositions()[0],
																			0, false, true ) 
																   );
											}
										}
								);
						        
						        new MenuItem(menu_1, SWT.SEPARATOR);
						        
						        MenuItem mnmColumns = new MenuItem(menu_1, SWT.NONE);
						        mnmColumns.setText( new StringBuilder( Messages.kb ).append( "\tAlt+Click" ).toString() );
						        mnmColumns.setEnabled( false );
						        
								//결과 정보보기
								MenuItem mnitmRowDetail = new MenuItem( popupMenu, SWT.CHECK );
								mnitmRowDetail.setText( Messages.nP );
								mnitmRowDetail.setSelection( gridComposite.isVisible() );
								mnitmRowDetail.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/common/RowDetail.png" ) );
								mnitmRowDetail.addSelectionListener
								(
									new SelectionAdapter()
									{
										public void widgetSelected( SelectionEvent e ) 
										{
											MenuItem item = (MenuItem) e.widget;
											if( item.getSelection() )
											{
												gridComposite.show( table );
											}
											else gridComposite.hide();
										}
									}
								);
								
								if( resultPanel.canFetchNext() )
								{
									new MenuItem( popupMenu, SWT.SEPARATOR );
									MenuItem mnitmCount = new MenuItem( popupMenu, SWT.PUSH ) ;
									mnitmCount.setText( Messages.uX );
									mnitmCount.addSelectionListener
									(
										new SelectionAdapter()
										{
											public void widgetSelected( SelectionEvent e )
											{
												try
												{
													ThreadDispatcher.async
													(
														new Runnable()
														{
															public void run()
															{
																final int rowCount = resultPanel.countResultRows();
																if( rowCount >= 0 )
																{
																	WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().
																										asyncExec
																										( 
																											new Runnable()
																											{
																												public void run()
																												{
																													String count = countFormat.format( rowCount );
																													MessageDialog.openInformation( natTable.getShell(), 
																															   					   Messages.mX, 
																															   				new StringBuilder( Messages.mX ).append( " : " ).append( count ).toString() );
																												}
																											}
																										);
																}
																else if( rowCount == -999 )
																{
																	WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().
																					asyncExec
																					( 
																						new Runnable()
																						{
																							public void run()
																							{
																								MessageDialog.openWarning( natTable.getShell(), 
																										   				   Messages.up, 
																										   				   Messages.cE );
																							}
																						}
																					 );
																}
															}
														}, "GetCountOfRunnerResult"
													);
												}
												catch( Exception ex )
												{
													MessageDialog.openError( natTable.getShell(), 
							   												 Messages.fo, 
							   												 ex.getMessage(),
							   												 ex );
												}					
											}	
										}
									);
									//결과 추가 가져오기
									MenuItem mnitmFetch = new MenuItem( popupMenu, SWT.PUSH );
									mnitmFetch.setText( Messages.uY );
									mnitmFetch.addSelectionListener
									(
										new SelectionAdapter()
										{
											public void widgetSelected( SelectionEvent e ) 
											{
												resultPanel.fetchNext( true );
											}
										}
									);
								}
								
								new MenuItem( popupMenu, SWT.SEPARATOR );
								//결과SEt 정보보기
								MenuItem mnitmProperty = new MenuItem( popupMenu, SWT.PUSH );
								mnitmProperty.setText( Messages.fU );
								mnitmProperty.addSelectionListener
								(
									new SelectionAdapter()
									{
										public void widgetSelected( SelectionEvent e ) 
										{
											//액션 설정정보 제공
											RunStatsDialog handler = resultPanel.getActionHandler();
											if( handler != null ) handler.open();
											else 
											{
												if( SqlResultTabs.this.workspace != null ) SqlResultTabs.this.workspace.runSqlJob( table, action );
											}
										}
									}
								);
								
								natTable.setMenu( popupMenu );
							}
							// These indexes depend on creation order: item 0 is the submenu whose
							// first entry is the freeze check, and item 1 is the row-detail check.
							popupMenu.getItem( 0 ).getMenu().getItem( 0 ).setSelection( table.isFrozen() );
							popupMenu.getItem( 1 ).setSelection( gridComposite.isVisible() );
							popupMenu.setVisible( true );
						}
						else
						{
							if( popupMenu != null ) popupMenu.setVisible( false );
						}
					}
				}
			);
		}

		// SashForm requires one weight per child; the panel and the detail composite make two, so
		// this array must grow if another child is added.
		sash.setWeights( new int[]{ 70, 30 } );
		tabItem.setControl( sash );
	}
	
	/**
	 * Adds a DB2 plan tab. Dynamic explains are titled History (with the query number when set),
	 * Virtual or Dynamic, and use the explain time as tooltip. Package explains are titled
	 * schema.name from the parameter map, e.g. " APP " and "PKG1" become "APP.PKG1", or
	 * __PROGNAME__ when either is missing. Loaded results get "(Load)", are pinned and are always
	 * selected.
	 */
	private void addExplainDb2Tab(ExplainSqlActionDB2 explainAction, ExplainSqlResultDB2 explainResult) 
	{
		String title = null;
		String tooltip = null;
		String imagePath = null;
		boolean load = false;
		
		if( explainResult.getLoadFilePath() != null ) load = true;
		
		if( explainAction.isDynamic() )
		{
			if( explainAction.isHistory() )
			{
				title = "History";
				if( explainAction.getQueryNo() != null ) title = new StringBuilder( title ).append( "(QNO : " ).append( explainAction.getQueryNo() ).append( ")" ).toString();
				// In the dynamic branches the explain time must be non-null, since toString is
				// called without a check; the package branch checks it.
				tooltip = explainResult.getExplainTime().toString();
			}
			else if( explainAction.isVirtual() )
			{
				title = "Virtual";
				tooltip = explainResult.getExplainTime().toString();
			}
			else
			{
				title = "Dynamic";
				tooltip = explainResult.getExplainTime().toString();
			}
				
		}
		else
		{
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, Object> paramMap = (LinkedHashMap<String, Object>) explainAction.getPkgParamMap();
			if( paramMap.get( "PKG_SCHEMA" ) != null && paramMap.get( "PKG_NAME" ) != null )
			{
				StringBuilder sb = new StringBuilder();
				sb.append( paramMap.get( "PKG_SCHEMA" ).toString().trim() );
				sb.append( "." );
				sb.append( paramMap.get( "PKG_NAME" ).toString().trim() );
				title = sb.toString();
			}
			else title = paramMap.get( "__PROGNAME__" ).toString().trim();
			
			if( explainResult.getExplainTime() != null ) tooltip = explainResult.getExplainTime().toString();
		}
		// Saved before "(Load)" is appended, so the model's package name never carries that
		// suffix.
		String planTitle = title;
		
		if( load ) title = new StringBuilder( title ).append( "(Load)" ).toString();
		
		// The plan composite is parented to the folder and fully loaded before the TabItem exists,
		// then becomes its control.
		final ExplainResultDB2Composite planComposite = new ExplainResultDB2Composite( this.tabs, SWT.NONE );
		planComposite.setChangeSupport( this.changeSupport );
		planComposite.getModel().setDynamic( true );
		((ExplainResultModelDB2)planComposite.getModel()).setPackageName( planTitle );
		planComposite.getModel().setConnectionKey( this.workspace.getConnectionKey() );
		planComposite.setWorkspace( this.workspace );
		planComposite.receive( explainAction, explainResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/Explain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", explainAction );
		tabItem.setControl( planComposite );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		// Loaded plans are pinned so that the next run's cleanup keeps them.
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		//Plan Compare 사용을 위해 Data 설정
		String rightSummaryText = planComposite.getSummaryText();
		tabItem.getControl().setData( "PLAN_COMPARE_KEY", rightSummaryText );
		
		// Selected when the run has a single statement or the plan was loaded; otherwise index 0,
		// the all-text tab, stays selected.
		if( (explainAction.isFirst() && explainAction.isLast()) || load ) this.tabs.setSelection( tabItem );
		else                                                              this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Adds an Oracle plan tab titled Dynamic, or Dynamic(Load) with a pin for loaded plans, using
	 * the statement id as tooltip and the plan composite's summary text as the compare key.
	 */
	private void addExplainOracleTab(ExplainSqlActionORACLE explainAction, ExplainSqlResultORA explainResult) 
	{
		String title = "Dynamic";
		String tooltip = ( (ExplainSqlResultORA) explainResult ).getStatementId();
		
		boolean load = false;
		if( explainResult.getLoadFilePath() != null )
		{
			load = true;
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		ExplainResultComposite planComposite = new ExplainResultComposite( this.tabs, SWT.NONE );
		planComposite.setChangeSupport( this.changeSupport );
		planComposite.getModel().setDynamic( explainAction.isDynamic() );
		planComposite.receive( explainAction, explainResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/Explain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", explainAction );
		tabItem.setControl( planComposite );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}		
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		//Plan Compare 사용을 위해 Data 설정
		String rightSummaryText = planComposite.getSummaryText();
		tabItem.getControl().setData( "PLAN_COMPARE_KEY", rightSummaryText );
		
		if( (explainAction.isFirst() && explainAction.isLast()) || load ) this.tabs.setSelection( tabItem );
		else                                                              this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Adds a MariaDB plan tab. The explain time is the tooltip and must be non-null, and the
	 * compare key comes from the tree label.
	 */
	private void addExplainMariaDbTab(ExplainSqlActionMARIADB explainAction, ExplainSqlResultMARIADB explainResult) 
	{
		String title = "Dynamic";
		String tooltip = ( (ExplainSqlResultMARIADB) explainResult ).getExplainTime().toString();
		
		boolean load = false;
		if( explainResult.getLoadFilePath() != null )
		{
			load = true;
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		ExplainResultTabs tree = new ExplainResultTabs( this.tabs, SWT.NONE );
		tree.setChangeSupport( this.changeSupport );
		tree.getModel().setDynamic( explainAction.isDynamic() );
		tree.receive( explainAction, explainResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/Explain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", explainAction );
		tabItem.setControl( tree );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}		
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		//Plan Compare 사용을 위해 Data 설정
		String rightSummaryText = tree.getTreeLabel();
		tabItem.getControl().setData( "PLAN_COMPARE_KEY", rightSummaryText );
		
		if( (explainAction.isFirst() && explainAction.isLast()) || load ) this.tabs.setSelection( tabItem );
		else                                                              this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Adds a MySQL plan tab. The tooltip requires a non-null explain time, and the compare key
	 * comes from the result text.
	 */
	private void addExplainMySqlTab(ExplainSqlActionMYSQL explainAction, ExplainSqlResultMYSQL explainResult) 
	{
		String title = "Dynamic";
		String tooltip = ( (ExplainSqlResultMYSQL) explainResult ).getExplainTime().toString();
		
		boolean load = false;
		if( explainResult.getLoadFilePath() != null )
		{
			load = true;
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		// Fully qualified because the imported ExplainResultComposite is the Oracle view.
		org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql.ExplainResultComposite planComposite = new org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql.ExplainResultComposite( this.tabs, SWT.NONE );
		planComposite.setChangeSupport( this.changeSupport );
		planComposite.getModel().setDynamic( explainAction.isDynamic() );
		planComposite.receive( explainAction, explainResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/Explain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", explainAction );
		tabItem.setControl( planComposite );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}		
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		//Plan Compare 사용을 위해 Data 설정
		String rightSummaryText = planComposite.getResultText();
		tabItem.getControl().setData( "PLAN_COMPARE_KEY", rightSummaryText );
		
		if( (explainAction.isFirst() && explainAction.isLast()) || load ) this.tabs.setSelection( tabItem );
		else                                                              this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Adds a PostgreSQL plan tab. The tooltip requires a non-null explain time, and the compare
	 * key comes from the panel title.
	 */
	private void addExplainPostgresTab(ExplainSqlActionPOSTGRES explainAction, ExplainSqlResultPOSTGRES explainResult) 
	{
		String title = "Dynamic";
		String tooltip = ( (ExplainSqlResultPOSTGRES) explainResult ).getExplainTime().toString();
		
		boolean load = false;
		if( explainResult.getLoadFilePath() != null )
		{
			load = true;
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		ExplainResultPanel planPanel = new ExplainResultPanel( this.tabs, SWT.NONE );
		planPanel.setChangeSupport( this.changeSupport );
		planPanel.getModel().setDynamic( explainAction.isDynamic() );
		planPanel.receive( explainAction, explainResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/Explain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", explainAction );
		tabItem.setControl( planPanel );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}		
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		//Plan Compare 사용을 위해 Data 설정
		String rightSummaryText = planPanel.getTitle();
		tabItem.getControl().setData( "PLAN_COMPARE_KEY", rightSummaryText );
		
		if( (explainAction.isFirst() && explainAction.isLast()) || load ) this.tabs.setSelection( tabItem );
		else                                                              this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Adds a Tibero plan tab with the statement id as tooltip and the summary text as the compare
	 * key, following the same load and selection rules as the Oracle tab.
	 */
	private void addExplainTiberoTab(ExplainSqlActionTIBERO explainAction, ExplainSqlResultTIBERO explainResult) 
	{
		String title = "Dynamic";
		String tooltip = ( (ExplainSqlResultTIBERO) explainResult ).getStatementId();
		
		boolean load = false;
		if( explainResult.getLoadFilePath() != null )
		{
			load = true;
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		TIBEROExplainResultComposite planComposite = new TIBEROExplainResultComposite( this.tabs, SWT.NONE );
		planComposite.setChangeSupport( this.changeSupport );
		planComposite.getModel().setDynamic( explainAction.isDynamic() );
		planComposite.receive( explainAction, explainResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/Explain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", explainAction );
		tabItem.setControl( planComposite );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}		
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		//Plan Compare 사용을 위해 Data 설정
		String rightSummaryText = planComposite.getSummaryText();
		tabItem.getControl().setData( "PLAN_COMPARE_KEY", rightSummaryText );
		
		if( (explainAction.isFirst() && explainAction.isLast()) || load ) this.tabs.setSelection( tabItem );
		else                                                              this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Adds a text-only explain tab titled Messages.pz. Loaded results get "(Load)" and a pin but,
	 * unlike plan tabs, are selected only for a single-statement run; no compare key is stored.
	 */
	private void addSimpleExplainTab(SimpleExplainSqlAction action, SqlResult sqlResult) 
	{
		String title = Messages.pz;
		String tooltip = Messages.pz;
		
		boolean load = false;
		// The result must implement IExplainSqlResult or this cast throws.
		if( ( (IExplainSqlResult) sqlResult ).getLoadFilePath() != null )
		{
			load = true;
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		ExplainResultTextComposite planComposite = new ExplainResultTextComposite( this.tabs, SWT.NONE );
		planComposite.setChangeSupport( this.changeSupport );
		planComposite.receive( action, sqlResult );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/SimpleExplain.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", action );
		tabItem.setControl( planComposite );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		
		if( (action.isFirst() && action.isLast()) ) this.tabs.setSelection( tabItem );
		else                                        this.tabs.setSelectItem( 0 );
	}
	
	/**
	 * Live trace results are not loaded, so they are neither pinned nor given the "(Load)" suffix.
	 */
	private TkprofResultView addTraceTab(TraceAnalyzerAction action, TkprofResult tkprof)
	{
		return addTraceTab( action, tkprof, false );
	}
	
	/**
	 * Adds a tkprof trace tab whose tooltip is "start ~ stop" from the action. Loaded traces get
	 * "(Load)" and a pin. It is selected only for a single-statement run and, unlike the other tab
	 * kinds, never falls back to index 0. The view is returned to the caller.
	 */
	private TkprofResultView addTraceTab(TraceAnalyzerAction action, TkprofResult tkprof, boolean load)
	{
		String title = Messages.od;
		String tooltip = new StringBuilder().append( action.getTraceStartTime() ).append( " ~ " ).append( action.getTraceStopTime() ).toString();
		
		if( load )
		{
			title = new StringBuilder( title ).append( "(Load)" ).toString();
		}
		
		TkprofResultView tkprofView = new TkprofResultView( this.tabs, SWT.NONE );
		tkprofView.setChangeSupport( this.changeSupport );
		tkprofView.receive( action, tkprof );

		TabItem tabItem = this.tabs.addItem( SWT.CLOSE );
		tabItem.setText( title );
		tabItem.setToolTipText( tooltip );
		tabItem.setImage( WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/runTraceOff.png" ) );
		tabItem.setData( "KEY_SAVED_ACTION", action );
		tabItem.setControl( tkprofView );
		tabItem.addDisposeListener
		(
				new DisposeListener()
				{
					public void widgetDisposed( DisposeEvent e ) 
					{
						if( SqlResultTabs.this.tabs.getItemCount() == 0 )
						{
							removeEmptyTabs();
						}		
						changeSupport.firePropertyChange( new PropertyChangeEvent(this, "PROP_DIRTY", null, null) );
					}
				}
		);
		
		if( load )
		{
			//Pin Enable = true
			Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
			TabPin pin = new TabPin( true, image );
			tabItem.setImage( image );
			tabItem.setData( "KEY_TAB_PIN", pin );
		}
		
		if( (action.isFirst() && action.isLast()) ) this.tabs.setSelection( tabItem );
		
		return tkprofView;
	}
	
	/**
	 * Removes every tab that is not the all-text tab and is not pinned, where a tab with no pin
	 * data counts as unpinned. It loops over a snapshot array, so removal does not skip items.
	 * Afterwards it updates the layout if the folder is empty and fires PROP_DIRTY.
	 */
	private void removeUnpinnedTabs(TabComposite tabFolder)
	{
		TabItem[] tabItems = tabFolder.getItems();
		for( int i=0; i < tabItems.length; i++ )
		{
			TabItem tabItem = tabItems[i];
			TabPin pin = (TabPin) tabItem.getData( "KEY_TAB_PIN" );
			// The all-text tab is skipped by title even if it has been unpinned, so a run never
			// removes it.
			if( !tabItem.getText().equals( Messages.B ) )
			{
				if( pin == null || ( pin != null && !pin.isPinned() ) )
				{
					tabFolder.removeItem( tabItem );
				}
			}
		}
		
		if( tabFolder.getItemCount() == 0 ) removeEmptyTabs();
		changeSupport.firePropertyChange( new PropertyChangeEvent( this, "PROP_DIRTY", null, null ) );
	}
	
	public TabComposite getTabs()
	{
		return this.tabs;
	}
	
	/**
	 * Collects plan models and trace models in tab order. Run result tabs contribute nothing. It
	 * returns null rather than an empty list when the folder is missing, disposed, empty or holds
	 * no model.
	 */
	public List<Object> getResultModels()
	{
		List<Object> models = null;

		if( this.tabs == null || ( this.tabs != null && this.tabs.isDisposed() ) ) return models;
		
		TabItem[] items = this.tabs.getItems();
		if( items != null && items.length > 0 )
		{
			for( int i=0; i < items.length; i++ )
			{
				Control composite = items[i].getControl();
				Object model = null;
				if( composite instanceof IExplainResultComposite )
				{
					model = ((IExplainResultComposite)composite).getModel();
				}
				else if( composite instanceof TkprofResultView )
				{
					model = ((TkprofResultView)composite).getTraceModel();
				}
				
				if( model != null )
				{
					if( models == null ) models = new ArrayList<>();
					models.add( model );
				}
			}
		}
		else return models;
		
		return models;
	}
	
	public int getResultCount()
	{
		// Zero while no all-text tab exists; otherwise the view's execute number.
		return this.resultView == null ? 0 : this.resultView.getExecuteNum();
	}
	
	/**
	 * Adds one section item per plan or trace tab. Plan items are keyed by explain time and
	 * labelled with the tree text, and plans without tree text are skipped. Trace items are keyed
	 * by trace start time and filled by the view. Other tabs are ignored.
	 */
	public void applyFilter(DocumentSection section)
	{
		TabItem[] items = this.tabs.getItems();
		if( items != null && items.length > 0 )
		{
			for( int i=0; i < items.length; i++ )
			{
				Control composite = items[i].getControl();
				if( composite instanceof IExplainResultComposite )
				{
					IExplainResultComposite view = (IExplainResultComposite) composite;
					
					String parentId = view.getModel().getResult().getExplainTime().toString();
					String text = view.getTreeText();
					
					if( text != null )
					{
						DocumentSection.SectionItem sectionItem = section.new SectionItem(parentId);
						sectionItem.setLabel( text );
						section.addItem(sectionItem);
					}
				}
				else if( composite instanceof TkprofResultView )
				{
					TkprofResultView view = (TkprofResultView) composite;
					String parentId = view.getTraceModel().getAction().getTraceStartTime();
					view.getTraceModel().getAction().getParameterMap();
					DocumentSection.SectionItem sectionItem = section.new SectionItem( parentId );
					view.addSectionItem( sectionItem );
					section.addItem(sectionItem);
				}
			}
		}
		else return;
	}
	
	/**
	 * Only the selected tab is affected, and only when it is a run result tab, whose control is
	 * the sash holding a SqlResultPanel.
	 */
	public void applyFilter(RunStatsDialog actionHandler)
	{
		TabItem item = this.tabs.getSelection();
		if( item != null && !item.isDisposed() )
		{
			Control control = item.getControl();
			if( control != null && control instanceof SashForm )
			{
				SashForm sashForm = (SashForm) control;
				Control[] children = sashForm.getChildren();
				for( int i=0; i < children.length; i++ )
				{
					Control child =  children[i];
					if( child != null && child instanceof SqlResultPanel )
					{
						((SqlResultPanel)child).setActionHandler( actionHandler );
					}
				}
			}
		}
	}
	
	/**
	 * Applies the newline setting to every run result tab. Panels are matched by exact class, so
	 * subclasses are skipped. A grid gets the flag on its label provider and is refreshed by
	 * setting the same input again; a NatTable gets it on its display converter and then updates.
	 * The loop stops after the first panel in each sash.
	 */
	public void setRemoveNewLine2( boolean removeNewLine)
	{
		TabItem[] items = this.tabs.getItems();
		
		for( int i=0; i < items.length; i++ )
		{
			TabItem item = items[i];
			Control control = item.getControl();
			if( control != null && control instanceof SashForm )
			{
				SashForm sashForm = (SashForm) control;
				Control[] children = sashForm.getChildren();
				if( children != null && children.length > 0 )
				{
					for( int j=0; j < children.length; j++ )
					{
						if( children[j].getClass().equals(SqlResultPanel.class) )
						{
							SqlResultPanel panel = (SqlResultPanel) children[j];
							Object existsControl = panel.getActiveWidget();
							if( existsControl instanceof GridTableViewer )
							{
								GridTableViewer viewer = (GridTableViewer) existsControl;
								IBaseLabelProvider labelProvider = viewer.getLabelProvider();
								if( labelProvider instanceof DSGridTableLabelProvider )
								{
									((DSGridTableLabelProvider) labelProvider).setRemoveNewLine( removeNewLine );
									Object input = viewer.getInput();
									viewer.setInput( input );							
								}
							}
							else if( existsControl instanceof DSNatTable )
							{
								DSNatTable table = (DSNatTable) existsControl;
								table.getDisplayConverter().setRemoveNewLine( removeNewLine );
								table.update();
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Right-click menu for tab headers. mouseUp records the clicked CTabItem and the TabItem
	 * stored in its data, then builds a fresh menu. widgetSelected reads those fields and
	 * dispatches by comparing item text with Messages constants, so those labels must differ from
	 * one another.
	 */
	private class TabMenuListener extends MouseAdapter implements SelectionListener
	{
		private CTabItem tabFolderItem = null;
		private TabItem selectedTab = null;
		
		public TabMenuListener()
		{
		}
		
		public void widgetSelected( SelectionEvent e )
		{
			if( e.getSource() instanceof MenuItem )
			{
				MenuItem item = (MenuItem) e.getSource();
				String text = item.getText();
				
				// No action runs if the last right-click did not land on a tab.
				if( selectedTab == null )
				{
					return;
				}
				
				if( text.equals( Messages.pt ) )
				{
					// The SQL-input item carries its SqlResultPanel as data, set when the menu is
					// built.
					Object data = item.getData();
					if( data != null && data instanceof SqlResultPanel )
					{
						((SqlResultPanel)data).setSqlShown( item.getSelection() );
					}
				}
				else if( text.equals( Messages.mr ) )
				{
					Image image = WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" );
					TabPin pin = (TabPin) this.selectedTab.getData( "KEY_TAB_PIN" );
					// The first pin stores the tab's current image for later restoring and shows
					// the pin icon. Later toggles flip the flag and swap images: a run tab with
					// the information icon shows the pin when pinned and the information icon
					// again when unpinned.
					if( pin == null )//Pin Enable = true
					{
						Image img = this.selectedTab.getImage();
						pin = new TabPin( true, img );
						this.selectedTab.setImage( image );
					}
					else
					{
						pin.setPinned( ! pin.isPinned() );
						this.selectedTab.setImage( pin.isPinned() ? image : pin.getUnpinnedImage() );
					}
					this.selectedTab.setData( "KEY_TAB_PIN", pin );
				}
				else if( text.equals( Messages.bR ) )
				{
					// The control is disposed before the item because disposing a tab item alone
					// does not dispose its control.
					this.tabFolderItem.getControl().dispose();
					tabFolderItem.dispose();
				}
				else if( text.equals( Messages.bP ) )
				{
					// Close others: every unpinned tab except the clicked one is disposed, and
					// pinned tabs, including the all-text tab, remain.
					if( tabFolderItem.getParent() != null )
					{
						CTabItem[] items = this.tabFolderItem.getParent().getItems();
						for( int i=0, len=items.length; i < len; i++ )
						{
							if( this.tabFolderItem != items[i] )
							{
								TabPin pin = (TabPin) items[i].getData( "KEY_TAB_PIN" );
								if( pin == null || ( pin != null && !pin.isPinned() ) )
								{
									items[i].dispose();
								}
							}
						}
					}
				}
				else if( text.equals( Messages.bO ) )
				{
					// Close all: the clicked tab is included; only pinned tabs remain.
					if( tabFolderItem.getParent() != null )
					{
						CTabItem[] items = this.tabFolderItem.getParent().getItems();
						for( int i=0, len=items.length; i < len; i++ )
						{
							TabPin pin = (TabPin) items[i].getData( "KEY_TAB_PIN" );
							if( pin == null || ( pin != null && !pin.isPinned() ) )
							{
								items[i].dispose();
							}
						}
					}
				}
			}
		}

		public void widgetDefaultSelected( SelectionEvent e )
		{
		}
		
		/**
		 * Right button only. getItem returns null for a click outside any tab, and then no menu is
		 * shown.
		 */
		public void mouseUp( MouseEvent e )
		{
			if( e.button != 3 ) return;
			
			if( e.getSource() instanceof CTabFolder  )
			{
				CTabFolder tabFolder = (CTabFolder) e.getSource();
				this.tabFolderItem = tabFolder.getItem( new Point( e.x, e.y ) );
				// The cast requires the folder to store the TabItem wrapper as each CTabItem's
				// data.
				this.selectedTab = this.tabFolderItem != null ? (TabItem) this.tabFolderItem.getData() : null;

				if( this.tabFolderItem != null )
				{				
					Menu menu = tabFolder.getMenu();

					if( menu != null )
					{
						// The old menu is disposed and rebuilt so the pin state and SQL-shown
						// state are always current.
						menu.dispose();
						menu = null;
					}

					if( menu == null )
					{						
						menu = new Menu( tabFolder );
						
						Control control = this.selectedTab.getControl();
						// Run result tabs get the SQL-input check first, bound to their panel,
						// followed by a separator; only the first panel in the sash is used.
						if( control != null && control instanceof SashForm )
						{
							SashForm sashForm = (SashForm) control;
							Control[] children = sashForm.getChildren();
							for( int i=0; i < children.length; i++ )
							{
								if( children[i] instanceof SqlResultPanel )
								{
									MenuItem ckitmInput = createMenuItem
																		 (
																			menu,
																			SWT.CHECK,
																			WorkbenchManager.getInstance().loadImage( "icons/angelus/Workspace/SQLInput.png" ),
																			Messages.pt,
																			this
																		); 
									ckitmInput.setData( children[i] );
									ckitmInput.setSelection( ((SqlResultPanel)children[i]).isSqlShown() );
									new MenuItem( menu, SWT.SEPARATOR );
									break;
								}
							}
						}
						
						MenuItem ckitmPin = createMenuItem
											 (
												menu, 
												SWT.CHECK, 
												WorkbenchManager.getInstance().loadImage( "icons/angelus/common/pinTabItem.gif" ),
												Messages.mr, 
												this
											 );
						// The pin check starts unchecked for tabs that have never been pinned.
						if( this.selectedTab.getData( "KEY_TAB_PIN" ) != null )
						{
							ckitmPin.setSelection( ((TabPin)this.selectedTab.getData( "KEY_TAB_PIN" )).isPinned() );
						}
						
						createMenuItem( menu, SWT.PUSH, null, Messages.bR, this );
						createMenuItem( menu, SWT.PUSH, null, Messages.bP, this );
						createMenuItem( menu, SWT.PUSH, null, Messages.bO, this );
						
						tabFolder.setMenu( menu );
					}
					menu.setVisible( true );
				}
			}
		}
		
		/**
		 * Creates a menu item with the given style, label and optional image, wired to the given
		 * listener.
		 */
		public MenuItem createMenuItem( Menu popupMenu, int style, Image image, String text, SelectionListener l )
		{
			MenuItem menuItem = new MenuItem( popupMenu, style );
			menuItem.addSelectionListener( l );
			menuItem.setText( text );
			if( image != null ) menuItem.setImage( image );
			return menuItem;
		}
	}
	
	/**
	 * Per-tab pin state stored under KEY_TAB_PIN, together with the image to show again when the
	 * tab is unpinned.
	 */
	private class TabPin
	{
		private boolean pinned = false;
		private Image unpinnedImage = null;
		
		public TabPin( boolean pinned, Image unpinnedImage )
		{
			this.pinned = pinned;
			this.unpinnedImage = unpinnedImage;
		}
		
		public boolean isPinned()
		{
			return this.pinned;
		}
		
		public void setPinned( boolean pinned )
		{
			this.pinned = pinned;
		}
		
		public Image getUnpinnedImage()
		{
			return this.unpinnedImage;
		}
	}
}
