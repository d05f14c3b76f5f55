/*
 * Displays the original SQL of a Tibero explain result in a read-only, syntax-coloured viewer,
 * with a checkbox that switches between the raw text and a realigned form. The widgets are created
 * lazily by receive, which also stores the action whose connection key later drives the
 * right-click menu, the Ctrl+R shortcut and the goto actions. Those features therefore depend on
 * receive having run first. getSaveData and getSaveTitle expose the displayed text for saving.
 * Grid selection events are routed to a method that reads query-block columns from the selected
 * rows.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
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

public class TIBEROExplainDetailOriginalSQLComposite extends Composite implements 
		IExplainResultSaveComposite, VerifyKeyListener, SelectionListener {
	private StyledText styledText;
	private InputTextViewer sourceViewer;
	private ISqlAction action = null;
	private ExplainSqlResultTIBERO result = null;
	private Button realignBtn = null;

	/**
	 * Unformatted SQL from the last result; the checkbox always re-renders from this field, not
	 * from the text currently shown.
	 */
	private String orgSql = "";
	private String timerSQLStr = NLS_Constants.LABEL_GOTO_SQLITERATOR;
	private String runnerSQLStr = NLS_Constants.POPUP_GoToSQLWorkspace;
	private String modifySQLstr = NLS_Constants.POPUP_Modify_SQL;
	
	private int prevStartBlock = -1; 
	private int prevEndBlock = -1;
	
	/**
	 * Builds no widgets; receive creates them on its first call.
	 */
	public TIBEROExplainDetailOriginalSQLComposite(Composite parent, int nStyle) {
		super(parent, nStyle);
	}
	
	public void receive(ISqlAction action, Object object) {

		this.action = action;

		// Recreates the viewer and checkbox if they were never built or have been disposed.
		if(styledText == null || styledText.isDisposed()) {
			createOriginSqlComposite();
		}
		
		if(object instanceof ExplainSqlResultTIBERO) {
			if(object != null) {	
				result = (ExplainSqlResultTIBERO)object;
				orgSql = ((ExplainSqlResultTIBERO)object).getOriginalSQL();
				
				// A null or empty SQL string returns early, leaving the previous text on screen.
				if(orgSql == null || orgSql.length() <= 0) return;
				
				try {
					String sql = null;
					
					// Follows the current checkbox state, so a new result is shown formatted when
					// formatting is already switched on.
					if(realignBtn != null && !realignBtn.isDisposed() && realignBtn.getSelection()) {
						sql = SQLRealigner.realign(orgSql);
						styledText.setText(sql);
					} else {
						sql = orgSql;
						styledText.setText(sql);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} else {
				styledText.setText("");	
			}
		}
	}
	
	/**
	 * The same layout instance is applied to this composite and to the inner composite.
	 */
	private void createOriginSqlComposite(){
		GridLayout simpleLayout = new GridLayout(1, false);
		simpleLayout.horizontalSpacing = 0;
		simpleLayout.verticalSpacing = 0;
		simpleLayout.marginTop = 1;
		simpleLayout.marginBottom = 1;
		simpleLayout.marginLeft = 1;
		simpleLayout.marginRight = 1;
		simpleLayout.marginHeight = 0;
		simpleLayout.marginWidth = 0;
		this.setLayout(simpleLayout);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		composite.setLayout(simpleLayout);
		
		sourceViewer = new InputTextViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		// The partitioner splits the document into comment and content partitions for the SQL
		// syntax configuration.
		FastPartitioner fp = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[]{"__sql_comment", "__sql_content"});
		sourceViewer.setDocumentPartitioner(fp);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		
		styledText = sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		styledText.setEditable(false);
		
		// Routes key presses to verifyKey, which handles the Ctrl+R shortcut.
		styledText.addVerifyKeyListener(this);
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);	
		ResourceFactory.applyInputColor(styledText);	
								
		styledText.setToolTipText(NLS_Constants.TOOLTIP_RightClick_ModifySQL);
		styledText.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// Button 3 is the right mouse button. The menu is built only once and cached with
				// setMenu, so item enablement is computed from the permissions seen at the first
				// right-click and reused after that.
				if(e.button == 3) {
					String sqlStmt = TIBEROExplainDetailOriginalSQLComposite.this.styledText.getText().trim();
					if(sqlStmt.length() > 0) { 
						Menu popup = TIBEROExplainDetailOriginalSQLComposite.this.styledText.getMenu();
						if(popup == null) {
							popup = new Menu(TIBEROExplainDetailOriginalSQLComposite.this.styledText.getShell(), SWT.POP_UP);	
							MenuItem menuItem = null;
							
							// When the action is an ExplainSqlActionTIBERO, the modify and
							// workspace items are left out and only the iterator item is added.
							boolean isWorkspace = TIBEROExplainDetailOriginalSQLComposite.this.action != null 
													&& TIBEROExplainDetailOriginalSQLComposite.this.action instanceof ExplainSqlActionTIBERO;
							// Reads the connection key without a null check, so receive must have
							// stored an action before the first right-click.
							String connectionKey = TIBEROExplainDetailOriginalSQLComposite.this.action.getConnectionKey();
							ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey);
							
							ConnectionAuthInfo authInfo = info.getAuthInfo();
								
							if(!isWorkspace) {
								menuItem = new MenuItem(popup, SWT.PUSH); 
								menuItem.setText(TIBEROExplainDetailOriginalSQLComposite.this.modifySQLstr);
								menuItem.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										String sqlStmt = TIBEROExplainDetailOriginalSQLComposite.this.styledText.getText().trim();
										if(sqlStmt.length() > 0) { 
											TIBEROExplainDetailOriginalSQLComposite.this.modifySQL(sqlStmt);
										}	
									}
								});
									
								new MenuItem(popup, SWT.SEPARATOR);
								
								menuItem = new MenuItem(popup, SWT.PUSH); 
								menuItem.setText(TIBEROExplainDetailOriginalSQLComposite.this.runnerSQLStr);
								menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png"));
								
								menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
								menuItem.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										TIBEROExplainDetailOriginalSQLComposite.this.gotoRunnerAction();
									}
								});
								
								menuItem.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner());
								
								new MenuItem(popup, SWT.SEPARATOR);
							}
							
							menuItem = new MenuItem(popup, SWT.PUSH); 
							menuItem.setText(TIBEROExplainDetailOriginalSQLComposite.this.timerSQLStr);
							menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
							menuItem.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
							menuItem.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									TIBEROExplainDetailOriginalSQLComposite.this.gotoTimerSQLAction();
								}
							});
							
							// This final enablement uses the timer-SQL permission and replaces the
							// runner-based value set just above.
							menuItem.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());
							
							TIBEROExplainDetailOriginalSQLComposite.this.styledText.setMenu(popup);
							popup.setVisible(true);
						} else {
							popup.setVisible(true); 
						}
					}
				}
			}
		});
		
		realignBtn = new Button(composite, SWT.CHECK);
		realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		realignBtn.setLayoutData(gridData);
		// Toggling the checkbox rebuilds the shown text from orgSql, either realigned or raw.
		realignBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					String sql = null;
					
					if(realignBtn.getSelection()) {
						sql = SQLRealigner.realign(orgSql);
						styledText.setText(sql);
					} else {
						sql = orgSql;
						styledText.setText(sql);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
			
	}

	/**
	 * Opens the trimmed text in the SQL workspace for the current connection with auto-run off.
	 * The action is posted through asyncExec on the workbench display.
	 */
	private void gotoRunnerAction() {
		GotoSQLWorkspaceAction gotoRunnerAction = new GotoSQLWorkspaceAction();
		gotoRunnerAction.setSqlText(styledText.getText().trim());
		gotoRunnerAction.setConnectionKey(action.getConnectionKey());
		gotoRunnerAction.setAutoRun(false);
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoRunnerAction);		
	}
	
	/**
	 * Runs the iterator open action immediately on the calling thread, passing no event.
	 */
	private void gotoTimerSQLAction() {
		TimerSQLOpenAction action = new TimerSQLOpenAction();
		action.setSqlText(styledText.getText().trim());
		action.run(null);
	}
	
	/**
	 * Sends the viewer's full, untrimmed text to the SQL workspace using the stored action's
	 * connection key, posted through asyncExec.
	 */
	private void modifySQL(String sqlStmt) {
		GotoSQLWorkspaceAction gotoAction = new GotoSQLWorkspaceAction();
		String connectionKey = action.getConnectionKey();
		
		gotoAction.setConnectionKey(connectionKey);
		gotoAction.setSqlText(sourceViewer.getStyledText().getText());
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoAction);
	}
	
	/**
	 * Returns a single entry under an empty-string key holding the displayed text, which is
	 * formatted when the checkbox is on. The map is empty if the widgets were never created.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if(styledText != null) {
			saveData.put("", styledText.getText());
		}

		return saveData;
	}

	public String getSaveTitle() {
		return NLS_Constants.TAB_Input_SQL;
	}

	/**
	 * Ctrl+R opens the workspace only if the connection's runner permission allows it; the
	 * permission is checked again on every key press.
	 */
	public void verifyKey(VerifyEvent event) {
		if((event.stateMask & SWT.CTRL) != 0) {
			int keycode = event.keyCode;

			switch(keycode) {
				case 'r':
					if(PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner())
						gotoRunnerAction();
					break;
			}
		}
	}
	
	public void widgetSelected(SelectionEvent e) {
		queryBlockFindForORA(e.getSource());
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}
	
	/**
	 * Returns early for a source that is not a Grid or for an empty selection. Columns are located
	 * by header name. Each selected row whose data is a List of DSGridCellModel is copied into
	 * parallel arrays at its selection position, with ID and DEPTH converted through
	 * Number.intValue. Rows whose data is not a List keep the array defaults of null and 0.
	 */
	private void queryBlockFindForORA(Object eventSource) {
		if(!(eventSource instanceof Grid)) return;

		Grid grid = (Grid)eventSource;
		GridItem[] gridItem = grid.getSelection();
		
		if(gridItem.length <= 0) return;
		
		String[] qbnameArray = new String[gridItem.length];
		int[] idArray = new int[gridItem.length];
		int[] depthArray = new int[gridItem.length];
		String[] objectOwnerArray = new String[gridItem.length];
		String[] objectNameArray = new String[gridItem.length];
		
		int qbnameIndex = GridUtils.getColumnIndex(grid, "QBNAME"); //$NON-NLS-1$
		int idIndex = GridUtils.getColumnIndex(grid, "ID"); //$NON-NLS-1$
		int depthIndex = GridUtils.getColumnIndex(grid, "DEPTH"); //$NON-NLS-1$
		int objectOwnerIndex = GridUtils.getColumnIndex(grid, "OBJECT_OWNER"); //$NON-NLS-1$
		int objectNameIndex = GridUtils.getColumnIndex(grid, "OBJECT_NAME"); //$NON-NLS-1$
		
		Object data;
		
		for(int i = 0; i < gridItem.length; i++) {
			data = gridItem[i].getData();
			if(data instanceof List) {
				List selectedRow = (List)data;
				
				String qbname = (String)((DSGridCellModel)selectedRow.get(qbnameIndex)).getValue();
				int id = ((Number)(((DSGridCellModel)selectedRow.get(idIndex)).getValue())).intValue();
				int depth = ((Number)(((DSGridCellModel)selectedRow.get(depthIndex)).getValue())).intValue();
				String objectOwner = (String)((DSGridCellModel)selectedRow.get(objectOwnerIndex)).getValue();
				String objectName = (String)((DSGridCellModel)selectedRow.get(objectNameIndex)).getValue();

				qbnameArray[i] = qbname;
				idArray[i] = id;
				depthArray[i] = depth;
				objectOwnerArray[i] = objectOwner;
				objectNameArray[i] = objectName;
			}
		}
	}
	
	/**
	 * Clears the background on every style range and then paints the warning colour on the ranges
	 * inside the requested span. For example, start 120 with length 40 colours the ranges over
	 * offsets 120 to 159 and scrolls so the line containing offset 120 is at the top. A start of
	 * -1 or a length of 0 only clears the highlighting. Redraw stays off until all style changes
	 * are applied.
	 */
	private void drawHightlightBackground(int start, int length) {
		styledText.setRedraw(false);

		StyleRange[] ranges = styledText.getStyleRanges();
		for (int i = 0; i < ranges.length; i++) {
			ranges[i].background = null;
		}
		styledText.setStyleRanges(ranges);
		
		if(start != -1 && length > 0) {
			ranges = styledText.getStyleRanges(start, length);
			for (int i = 0; i < ranges.length; i++) {
				ranges[i].background = ColorFactory.getInstance().getColor("ColorWarning");
			}
			styledText.replaceStyleRanges(start, length, ranges);	

			int line = styledText.getLineAtOffset(start);
			styledText.setTopIndex(line); 
		}
		
		styledText.setRedraw(true);
	}
	
}
