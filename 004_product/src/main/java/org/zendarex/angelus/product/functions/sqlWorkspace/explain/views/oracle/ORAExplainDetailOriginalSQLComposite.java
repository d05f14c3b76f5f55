/*
 * Shows the original SQL of an Oracle explain result in a read-only, syntax-coloured viewer,
 * optionally reformatted, and highlights the FROM-clause table reference that matches a selected
 * plan row. receive() builds the widgets on first use, puts the SQL in the viewer, then parses
 * that displayed text so the query-block model's offsets match what is on screen. Grid selection
 * events reach queryBlockFindForORA, which finds the table reference in the model's AST and paints
 * its background; prevStartBlock/prevEndBlock remember that range so the next selection can clear
 * it. A right-click menu and Ctrl+R pass the text on to the workspace or timer actions, using the
 * current action's connection key.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.ParsedInfo;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.QBlockItem;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.QBlockSubItem;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.SqlParsedQBlockModel;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.ast.FromClause;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.TableReference;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class
		 ORAExplainDetailOriginalSQLComposite
		extends Composite
		implements
		 IExplainResultSaveComposite
		 ,VerifyKeyListener
		 ,SelectionListener
{
	/**
	 * Widget of sourceViewer; stays null until createOriginSqlComposite runs, so receive() checks
	 * it to decide whether the controls must be built.
	 */
	private StyledText					 styledText;
	private InputTextViewer				 sourceViewer;

	/**
	 * Replaced on every receive(); its connection key drives the popup menu, Ctrl+R and modifySQL.
	 */
	private ISqlAction					 action        = null;
	/**
	 * Latest explain result; its query-block model is re-offset whenever the displayed text
	 * changes and is read again for each plan-row highlight.
	 */
	private ExplainSqlResultORA			 result        = null;
	private Button						 realignBtn    = null;
	/**
	 * Unformatted SQL as received; both format paths start from it rather than from the viewer
	 * text, so toggling the checkbox on and off never formats text that is already formatted.
	 */
	private String						 orgSql        = "";


	private String timerSQLStr	= NLS_Constants.LABEL_GOTO_SQLITERATOR;
	private String runnerSQLStr	= NLS_Constants.POPUP_GoToSQLWorkspace;
	private String modifySQLstr	= NLS_Constants.POPUP_Modify_SQL;
	/**
	 * Start and exclusive end of the current highlight, or -1 when nothing is highlighted; e.g. 40
	 * and 55 are cleared later as start 40, length 15, while -1/-1 gives length 0, which only
	 * clears.
	 */
	private int prevStartBlock = -1;
	private int prevEndBlock = -1;

	public ORAExplainDetailOriginalSQLComposite(Composite parent, int nStyle)
	{
		super(parent, nStyle);
	}

	/**
	 * Only an ExplainSqlResultORA changes the text; any other object leaves the viewer as it is,
	 * though the action is still replaced.
	 */
	public void receive(ISqlAction action, Object object)
	{
		this.action= action;
		// Builds the controls lazily and rebuilds them if they were disposed, so the first
		// receive() also creates the format checkbox.
		if(	null == styledText
		||
			styledText.isDisposed()
		){
			createOriginSqlComposite();
		}
		if(object instanceof ExplainSqlResultORA){
			if(null != object){
				result = (ExplainSqlResultORA)object;
				orgSql = ((ExplainSqlResultORA)object).getOriginalSQL();
				// A null or empty original SQL leaves the previous text in place, even though
				// result now points at the new object.
				if ( null != orgSql
				&&
					 0 < orgSql.length()
				){
					try {
						String sql = null;
						// The checkbox state carries over between results, so a new SQL is shown
						// formatted if the user had ticked it earlier.
						if(	null != realignBtn
							&&
							!realignBtn.isDisposed()
							&&
							realignBtn.getSelection()
						){
							sql = SQLRealigner.realign(orgSql);
							styledText.setText(sql);
						} else {
							sql = orgSql;
							styledText.setText(sql);
						}
						// The model must be re-offset against the exact text shown; without this,
						// highlight offsets would refer to the other (formatted or unformatted)
						// layout.
						SqlParsedQBlockModel qbModel = result.getSqlParsedQBlockModel();
						correctSQLTokenPosition(sql, qbModel);
					} catch (Exception ex)
				  	{
						// A failure in formatting or parsing is only printed; the text set before
						// the failure stays visible.
						ex.printStackTrace();
				  	}
				}
			} else {
				styledText.setText("");
			}
		}


	}

	private void createOriginSqlComposite()
	{
		// The same layout object is used for this composite and for composite1, so both get
		// identical 1-pixel margins.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing  = 0;
		layout.verticalSpacing    = 0;
		layout.marginTop          = 1;
		layout.marginBottom       = 1;
		layout.marginLeft         = 1;
		layout.marginRight        = 1;
		layout.marginHeight       = 0;
		layout.marginWidth        = 0;

		this	.setLayout(layout);

		Composite				composite1	 = new Composite			(this, SWT.NONE);
								composite1	 . setLayoutData			(new GridData(SWT.FILL, SWT.FILL, true, true));
								composite1	 . setLayout				(layout);

		sourceViewer			 = new InputTextViewer					(composite1, SWT.BORDER | SWT.H_SCROLL|SWT.V_SCROLL);
		sourceViewer			 . setLayoutData						(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Splits the document into comment and content partitions, which SQLSyntaxConfiguration
		// then colours.
		FastPartitioner  partitioner = new FastPartitioner				(new SQLSyntaxPartitionScanner(),
								 							 	  		 new String[]{ "__sql_comment"
								 															 , "__sql_content"
								 															 }
								 									);
		sourceViewer			 . 		 setDocumentPartitioner			(partitioner);
		sourceViewer			 . 		 setCongigure					(new SQLSyntaxConfiguration());
		styledText				 = 		 sourceViewer					. 		 getStyledText();

		styledText				 		 . setMargins					(5,0,5,0);
		// Read-only; changes happen only by sending the SQL to the workspace.
		styledText				 		 . setEditable					(false);
		// Routes keystrokes to verifyKey for the Ctrl+R shortcut.
		styledText				 		 . addVerifyKeyListener			(this);

		OptionsInstance  optionsInstance = OptionsInstance.getInstance	();

		optionsInstance 				 . getResourceStyleManager ()
				                         .  addText						(styledText);

		ResourceFactory.applyInputColor									(styledText);

		styledText						 . setToolTipText				(NLS_Constants.TOOLTIP_RightClick_ModifySQL);


		styledText						 .addMouseListener			(
				new MouseAdapter(){

					@Override
					public void mouseDown(MouseEvent e) {
						super.mouseDown(e);

						// Button 3 is the right mouse button; the menu appears only when the
						// viewer holds non-blank text.
						if(	e.button == 3 )
						{
							if (styledText.getText().trim().length() > 0){

								Menu popup =  styledText.getMenu();
								// The menu is built once on the first right-click and reused, so
								// enablement reflects the authorisation seen at that first click.
								if ( popup == null )
								{
									popup 	 = new Menu(styledText.getShell(), SWT.POP_UP);

									MenuItem menuItem = null;
									// When the action is the workspace's own explain action, the
									// modify and workspace items are left out and only the timer
									// item is added.
									boolean isWorkspace  = null != action && action instanceof ExplainSqlActionORACLE;
									String connectionKey =  action.getConnectionKey();
									ConnectionInfo info  = PluginInstance.getInstance().getConnectionInfo(connectionKey);
									ConnectionAuthInfo	authInfo = info.getAuthInfo();

									if(!isWorkspace){
										menuItem	= new MenuItem(popup, SWT.PUSH);
										menuItem	.setText(modifySQLstr);
										menuItem	.addSelectionListener(new SelectionAdapter(){
																		public void widgetSelected(SelectionEvent e) {
																			super.widgetSelected(e);
																			if(styledText.getText().trim().length() > 0){
																					modifySQL(styledText.getText().trim());
																			}
																		}
																	});
										// Separator between the modify item and the workspace
										// item.
										new MenuItem(popup, SWT.SEPARATOR);

										menuItem				  = new MenuItem(popup, SWT.PUSH);
										menuItem.setText			(runnerSQLStr);
										menuItem.setImage			(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png"));
										menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
										menuItem.addSelectionListener(
																		new SelectionAdapter(){
																			public void widgetSelected(SelectionEvent e) {
																				super.widgetSelected(e);
																				gotoRunnerAction();
																			}
																		});


										menuItem.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner());
										new MenuItem(popup, SWT.SEPARATOR);
									}
									// Timer item; the later setEnabled call, based on timer
									// authorisation, decides its final state rather than the
									// runner check before it.
									menuItem				  = new MenuItem(popup, SWT.PUSH);
									menuItem.setText			(timerSQLStr);
									menuItem.setImage			(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
									menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
									menuItem.addSelectionListener(
																	new SelectionAdapter(){
																		public void widgetSelected(SelectionEvent e) {
																			super.widgetSelected(e);
																			gotoTimerSQLAction();
																		}
																	});
									menuItem.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());

									styledText.setMenu(popup);
									// Shown directly because the menu was created during this very
									// click, after SWT's own menu handling.
									popup.setVisible(true);
								}
								else
								{
									popup.setVisible(true);
								}
							}
						}
					}
				}
				);

        // Format checkbox; toggling re-renders from orgSql and re-offsets the model just as
        // receive() does.
        realignBtn = new Button(composite1, SWT.CHECK);
        realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
        GridData  gridData	= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData			.horizontalIndent = 5;
        realignBtn.setLayoutData(gridData);
        realignBtn.addSelectionListener(new SelectionAdapter(){
        																		@Override
																				public void widgetSelected(SelectionEvent e) {
																    				try {
																    					String sql = null;
																	    				if(realignBtn.getSelection()){
																							sql = SQLRealigner.realign(orgSql);
																							styledText.setText(sql);
																	    				} else {
																	    					sql = orgSql;
																	    					styledText.setText(sql);
																	    				}
																	    				SqlParsedQBlockModel qbModel = result.getSqlParsedQBlockModel();
																	    				correctSQLTokenPosition(sql, qbModel);
																					} catch (Exception ex)
																			     	{
																						ex.printStackTrace();
																			     	}
																				}
        																	});

	}

 	/**
 	 * Posts the trimmed text and connection key to the workspace asynchronously on the display
 	 * thread, with auto-run turned off.
 	 */
 	private void gotoRunnerAction() {
		GotoSQLWorkspaceAction  gotoRunnerAction = new GotoSQLWorkspaceAction();
		gotoRunnerAction		.setSqlText(styledText.getText().trim());
		gotoRunnerAction		.setConnectionKey(action.getConnectionKey());
		gotoRunnerAction		.setAutoRun(false);
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoRunnerAction);

	}

 	/**
 	 * Runs the timer action synchronously with the trimmed text; no connection key is passed.
 	 */
 	private void gotoTimerSQLAction() {
 		TimerSQLOpenAction action = new TimerSQLOpenAction();
 		action					  . setSqlText(styledText.getText().trim());
 		action					  . run		  (null);
	}


	/**
	 * Sends the full, untrimmed viewer text and the connection key to the workspace
	 * asynchronously; auto-run is left at the action's default.
	 */
	private void modifySQL(String sqlStmt) {
		GotoSQLWorkspaceAction gotoAction = new GotoSQLWorkspaceAction();

		String connectionKey = action.getConnectionKey();
		gotoAction.setConnectionKey(connectionKey);
		gotoAction.setSqlText(sourceViewer.getStyledText().getText());


		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoAction);

	}


	@Override
	public LinkedHashMap<String, Object> getSaveData() {

     	// Holds one entry with the displayed text, or nothing if the widgets were never created.
     	LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

     	if (null != styledText){
     		saveData.put("", styledText.getText());
     	}

		return saveData;
	}

	@Override
	public String getSaveTitle() {
		return NLS_Constants.TAB_Input_SQL;
	}


	@Override
	public void verifyKey(VerifyEvent event) {
		// Only Ctrl combinations are handled; for Ctrl+R the workspace opens only when the
		// connection allows runner use, and all other keys pass through untouched.
		if( (event.stateMask & SWT.CTRL) != 0){
			int keyCode = event.keyCode;
			switch	(keyCode)
			{
				case 'r':
					if(PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner())
						gotoRunnerAction ();
					break;
				default:
			}
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Accepts selection from any source; queryBlockFindForORA acts only when the source is a
		// Grid.
		queryBlockFindForORA(e.getSource());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Highlights the table reference in the SQL text that belongs to the selected plan row.
	 */
	private void queryBlockFindForORA(Object eventSource)
	{

		if(eventSource instanceof  Grid){
			Grid	grid = (Grid)eventSource;
			GridItem[] gridItem = grid.getSelection();
			if(gridItem.length > 0){
				String[] qbnameArray = new String[gridItem.length];
				int[] idArray = new int[gridItem.length];
				int[] depthArray = new int[gridItem.length];
				String[] objectOwnerArray = new String[gridItem.length];
				String[] objectNameArray = new String[gridItem.length];
				// Column positions are looked up by header name, so the grid's column order does
				// not matter.
				int qbnameIndex = GridUtils.getColumnIndex(grid, "QBNAME");
				int idIndex = GridUtils.getColumnIndex(grid, "ID");
				int depthIndex = GridUtils.getColumnIndex(grid, "DEPTH");
				int objectOwnerIndex = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
				int objectNameIndex = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
				for(int i = 0; i < gridItem.length; i++ ){
					Object data = gridItem[i].getData();
					// Rows whose data is not a List keep the array defaults (null, 0).
					if (data instanceof List){
						List selectedRow = (List)data;
						String qbname = (String)((DSGridCellModel)selectedRow.get(qbnameIndex)).getValue();
						int id = ((Number)((DSGridCellModel)selectedRow.get(idIndex)).getValue()).intValue();
						int depth = ((Number)((DSGridCellModel)selectedRow.get(depthIndex)).getValue()).intValue();
						String objectOwner = (String)((DSGridCellModel)selectedRow.get(objectOwnerIndex)).getValue();
						String objectName = (String)((DSGridCellModel)selectedRow.get(objectNameIndex)).getValue();
						qbnameArray[i] = qbname;
						idArray[i] = id;
						depthArray[i] = depth;
						objectOwnerArray[i] = objectOwner;
						objectNameArray[i] = objectName;
 					}
				}

				//QBLOCK CLICK
				try {
					// Collapses any text selection so the painted background stays visible.
					styledText.setSelection(0, 0);
					// Clears the previous highlight first; with -1/-1 this just strips every
					// background.
					drawHightlightBackground(prevStartBlock, prevEndBlock - prevStartBlock);
					prevStartBlock = -1;
					prevEndBlock = -1;
					
					SqlParsedQBlockModel qbModel = result.getSqlParsedQBlockModel();
					if(qbModel != null){
						// Only the first selected row's ID is used, even when several rows are
						// selected.
						List<QBlockSubItem> list = qbModel.getQBlockSubItemsByID(idArray[0]);
						if (list != null && list.size() > 0){
							QBlockSubItem	qbSubItem	 =  list.get(0);
							// The sub item's select sequence picks the query block whose AST node
							// is searched.
							QBlockItem		qbItem		 =  qbModel.getQBlockItem(qbSubItem.getParsedInfo().getSelect_seq());
							ParsedInfo		parsedInfo	 =  qbSubItem.getParsedInfo();
							String			owner		 =  parsedInfo.getOwner();
							String			object_name	 =  parsedInfo.getObject_name();
							String			alias		 =  parsedInfo.getAlias();
		
							Node			node		 =  qbItem.getASTNode();
		
		
							if 			(node instanceof QueryBlock) {
		
								QueryBlock				qbNode		 = (QueryBlock)node;
								FromClause				fromClause	 =  qbNode.getFromClause();
	
								Node[]					fromChildren =	fromClause.getChildren();
								if(fromChildren != null && fromChildren.length > 0){
									for(int i = 0;i < fromChildren.length; i++){
										if ((fromChildren[i] instanceof TableReference)) {
											TableReference		tbRef	=  ((TableReference)fromChildren[i]);
	
											// The first child of a table reference is treated as
											// its table expression.
											QueryTableExpression qte 	= 	(QueryTableExpression)tbRef.getChildren()[0];
											if(qte.getName() != null || tbRef.getAlias() != null){
												// Builds the qualified name, e.g. owner SCOTT and
												// object EMP give SCOTT.EMP; an unqualified EMP in
												// the SQL then fails this test and can match only by
												// alias.
												String			name	= owner != null? owner + "." : "" ;
																name	= name + object_name ;
		
												// Names are compared case-insensitively; the first
												// match ends the search, so only one reference is
												// highlighted.
												if(qte.getName() != null && qte.getName().equalsIgnoreCase(name)){
													// These absolute offsets are valid only because
													// correctSQLTokenPosition re-offset the model for
													// the text on screen.
													drawHightlightBackground(tbRef.getAbsoluteOffsetStart(), tbRef.getAbsoluteOffsetEnd() - tbRef.getAbsoluteOffsetStart());
													prevStartBlock = tbRef.getAbsoluteOffsetStart();
													prevEndBlock = tbRef.getAbsoluteOffsetEnd();
													break;
												} else if(tbRef.getAlias() != null && tbRef.getAlias().equalsIgnoreCase(alias)){
													drawHightlightBackground(tbRef.getAbsoluteOffsetStart(), tbRef.getAbsoluteOffsetEnd() - tbRef.getAbsoluteOffsetStart());
													prevStartBlock = tbRef.getAbsoluteOffsetStart();
													prevEndBlock = tbRef.getAbsoluteOffsetEnd();
													break;
												}
											}
										}

									}
								}

							}
		
		
						}
					}
				} catch (Exception e)
		  		{
					e.printStackTrace();
		  		}
				
			}

		}
	}


	/**
	 * Redraw is held off while all backgrounds are cleared and the new range is painted, so no
	 * half-updated state is drawn.
	 */
	private void drawHightlightBackground(int start, int length){
		styledText.setRedraw(false);
		StyleRange[] ranges = styledText.getStyleRanges();
		for(int i = 0; i < ranges.length; i++){
			ranges[i].background = null;
		}
		styledText.setStyleRanges(ranges);//clear background
		//draw background by given offset
		if(start != -1 && length > 0){
			ranges = styledText.getStyleRanges(start, length);
			for(int i = 0; i < ranges.length; i++){
				ranges[i].background = ColorFactory.getInstance().getColor("ColorWarning");
			}
			styledText.replaceStyleRanges(start, length, ranges);
			int line = styledText.getLineAtOffset(start);
			styledText.setTopIndex(line);//set top line
		}
		styledText.setRedraw(true);
	}
	
	/**
	 * Parses the displayed SQL and passes the AST to the model to recompute offsets; it does
	 * nothing when either argument is null, and parse errors reach the callers' catch blocks.
	 */
	private void correctSQLTokenPosition(String sql, SqlParsedQBlockModel qbModel)throws Exception{
		if(sql != null && qbModel != null){
			ISQLParser parser = ParserFactory.getSqlParser(3);
			AST ast = parser.parse(sql);
			qbModel.updateOffset(ast);
		}
	}
}
