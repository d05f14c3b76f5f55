/*
 * Shows the wait events of a tkprof trace result and lets the user drill down from a wait event to
 * the SQL statements that waited on it, and then to a detail tab for one statement. setModel
 * stores the accumulated statement list and fills the wait grid from the total statement's waits.
 * A click on a wait row filters that stored list into the SQL grid, and a click on a SQL row opens
 * or reuses a detail tab in the lower folder and reveals it. Selecting a tab selects the matching
 * SQLID row in the SQL grid, and closing the last tab hides the folder again. setModel must run
 * before a wait click can list any statements.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerModel;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerResultSQLListModel;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerResultWAITListModel;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.DSGridTableViewer;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridContentProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.swt.listeners.BaseCTabFolderMenuListener;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TraceAnalyzerResultWaitComposite extends Composite {
	/**
	 * Upper pane holds the two grids and lower pane holds the detail tab folder; weights {100,0}
	 * hide the folder and {50,50} show it.
	 */
	private SashForm		topBottomSash		= null;
	private SashForm		leftRightSash		= null;

	private DSGridTableViewer	waitListViewer		= null;
	private DSGridTableViewer	sqlListViewer		= null;

	private CTabFolder		subTabFolder		= null;
	
	private TkprofResult tkprofResult				= null;
	/**
	 * Filled once per setModel from accumulate() and read by every wait-row click in
	 * updateSqlList.
	 */
	private List<STMTResult> tkprofResultStmtList	= null;

	public TraceAnalyzerResultWaitComposite(Composite parent, int style) {
		super(parent, style);

		// Zero spacing and margins let the sash fill the composite edge to edge.
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		createControl(this);
	}

	private void createControl(Composite composite) {
		topBottomSash = new SashForm(composite, SWT.VERTICAL);
		topBottomSash.setLayout(new FillLayout());
		topBottomSash.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		createTopComposite(topBottomSash);
	}

	private void createTopComposite(Composite composite) {
		// Created with SWT.VERTICAL, so the wait-event group is stacked above the SQL group rather
		// than placed beside it.
		leftRightSash = new SashForm(composite, SWT.VERTICAL);
		leftRightSash.setLayout(new FillLayout());
		leftRightSash.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		Group left_topGroup = new Group(leftRightSash,SWT.NONE);
		left_topGroup.setText(NLS_Constants.TEXT_WaitEventList);
		GridLayout left_topGroupLayout = new GridLayout(1, false);
		left_topGroupLayout.horizontalSpacing = 0;
		left_topGroupLayout.verticalSpacing = 0;
		left_topGroupLayout.marginTop = 0;
		left_topGroupLayout.marginBottom = 0;
		left_topGroupLayout.marginLeft = 0;
		left_topGroupLayout.marginRight = 0;
		left_topGroupLayout.marginHeight=0;
		left_topGroupLayout.marginWidth=0;
		left_topGroup.setLayout(left_topGroupLayout);
		left_topGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		waitListViewer = createTableViewer(left_topGroup,null);
		Grid waitListGrid = waitListViewer.getGrid();
		waitListGrid.setRowHeaderVisible(true);
		GridUtils.setColumns(waitListViewer, TraceAnalyzerResultWAITListModel.getColInfoHashMap());
		GridUtils.packColumns(waitListGrid);
		waitListGrid.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				try{
					Grid grid = (Grid) e.getSource();
					// Any exception from this lookup or from updateSqlList is caught below and
					// only printed, so a failed click leaves the SQL grid as it was.
					int selectedRow = grid.getSelectionIndex();
					GridItem gridItem = grid.getItem(selectedRow);
					if(gridItem != null) {
						Object gridItemData = gridItem.getData();
						// Rows are DSGridItemModel wrappers around the WAITResult built by
						// getInputRow; rows holding any other data are ignored.
						if(gridItemData != null && gridItemData instanceof DSGridItemModel) {
							DSGridItemModel itemModel = (DSGridItemModel) gridItemData;
							Object rowObj = itemModel.getData();
							if(rowObj != null && rowObj instanceof WAITResult) {
								WAITResult waitRow = (WAITResult) rowObj;
								if(waitRow != null) {
									updateSqlList(waitRow);
								}
							}
						}
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		Group right_topGroup = new Group(leftRightSash,SWT.NONE);
		right_topGroup.setText(NLS_Constants.TEXT_SQLListByWaitEvent);
		GridLayout right_topGroupLayout = new GridLayout(1, false);
		right_topGroupLayout.horizontalSpacing = 0;
		right_topGroupLayout.verticalSpacing = 0;
		right_topGroupLayout.marginTop = 0;
		right_topGroupLayout.marginBottom = 0;
		right_topGroupLayout.marginLeft = 0;
		right_topGroupLayout.marginRight = 0;
		right_topGroupLayout.marginHeight=0;
		right_topGroupLayout.marginWidth=0;
		right_topGroup.setLayout(right_topGroupLayout);
		right_topGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sqlListViewer = createTableViewer(right_topGroup,null);
		Grid sqlListGrid = sqlListViewer.getGrid();
		sqlListGrid.setRowHeaderVisible(true);
		GridUtils.setColumns(sqlListViewer, TraceAnalyzerResultSQLListModel.getColInfoHashMap());
		GridUtils.packColumns(sqlListGrid);
		sqlListGrid.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				try{
					Grid grid = (Grid) e.getSource();
					int selectedRow = grid.getSelectionIndex();
					GridItem gridItem = grid.getItem(selectedRow);
					if(gridItem != null) {
						Object gridItemData = gridItem.getData();
						if(gridItemData != null && gridItemData instanceof DSGridItemModel) {
							DSGridItemModel itemModel = (DSGridItemModel) gridItemData;
							Object rowObj = itemModel.getData();
							if(rowObj != null && rowObj instanceof STMTResult) {
								STMTResult stmtRow = (STMTResult) itemModel.getData();
								if(stmtRow != null) {
									// Reuses the tab whose title matches this SQLID, or builds a
									// new one; the 50/50 weights then reveal the folder that was
									// collapsed at startup.
									CTabItem tabItem = createDetailComposite(stmtRow);
									if(tabItem != null)
										subTabFolder.setSelection(tabItem);
									topBottomSash.setWeights(new int[]{50,50});
								}
							}
						}
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// SWT.CLOSE gives each tab a close button; closing disposes the item, which runs the
		// dispose listener set in createDetailComposite.
		subTabFolder = new CTabFolder(topBottomSash, SWT.BORDER | SWT.CLOSE);
		subTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		subTabFolder.setTabHeight(20);
		subTabFolder.addMouseListener(new BaseCTabFolderMenuListener());
		subTabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Keeps the SQL grid in step with the visible tab by selecting the row whose SQLID
				// matches the tab's statement.
				int selectionIndex = subTabFolder.getSelectionIndex();
				if(selectionIndex >= 0) {
					CTabItem selectedTabItem = subTabFolder.getItem(selectionIndex);	
					if(selectedTabItem != null) {
						Object tabData = selectedTabItem.getData();
						if(tabData != null && tabData instanceof STMTResult) {
							String sqlid = ((STMTResult)tabData).getSqlid();
							setSelectedSQLID(sqlid);
						}
					}
				}
			}
		});
				
		// The folder stays collapsed until the first SQL row is clicked.
		topBottomSash.setWeights(new int[]{100,0});
	}

	protected DSGridTableViewer createTableViewer(Composite parent, String key) {
		// Viewer 생성
		DSGridTableViewer viewer = new DSGridTableViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// Date and time cells are formatted with the pattern stored under the KEY_DATE_TIME_FORMAT
		// style option.
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
		viewer.setContentProvider(new DSGridContentProvider());
		viewer.getGrid().addKeyListener(new AdminGridKeyListener());
		
		viewer.getGrid().setCellSelectionEnabled(true);
		viewer.getGrid().setLinesVisible(true);		// 셀 구분선 표시.
		viewer.getGrid().setHeaderVisible(true);
		viewer.getGrid().setRowHeaderVisible(false);
		viewer.getGrid().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 테마 설정.
		OptionsInstance.getInstance().getResourceStyleManager()
			.addViewer(viewer);
		ResourceFactory.applyGridColor(viewer.getGrid());

		// Input 설정.
		viewer.setInput(null);

		return viewer;
	}
	
	private CTabItem getTabItemByTabTitle(CTabFolder tabFolder, String tabTitle) {
		CTabItem rtn = null;
		if(tabFolder == null)
			return rtn;
		
		int cnt = tabFolder.getItemCount();
		// Returns the first tab whose title matches case-insensitively; a null title on either
		// side never matches, so a null search title yields null.
		for(int i=0;i<cnt;i++) {
			CTabItem tabItem = tabFolder.getItem(i);
			String title = tabItem.getText();
			if(title != null && tabTitle != null) {
				if(title.equalsIgnoreCase(tabTitle)) {
					rtn = tabItem;
					break;		
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Tabs are keyed by SQLID as the title. A second click on the same statement returns the
	 * existing tab instead of opening a duplicate. A null SQLID never matches, so such a
	 * statement gets a new untitled tab.
	 */
	private CTabItem createDetailComposite(STMTResult stmtResult) {
		String tabTitle = stmtResult.getSqlid();
		// String concatenation turns a null SQLID into the tooltip "SQLID:null", while the title
		// below falls back to an empty string.
		String tabToolTip = "SQLID:" + stmtResult.getSqlid();
		CTabItem tabItem = getTabItemByTabTitle(subTabFolder, tabTitle);
		if( tabItem == null) {		
			final TraceAnalyzerResultSQLDetailComposite detailComposite = new TraceAnalyzerResultSQLDetailComposite(subTabFolder, SWT.NONE);
			GridLayout left_topGroupLayout = new GridLayout(1, false);
			left_topGroupLayout.horizontalSpacing = 0;
			left_topGroupLayout.verticalSpacing = 0;
			left_topGroupLayout.marginTop = 0;
			left_topGroupLayout.marginBottom = 0;
			left_topGroupLayout.marginLeft = 0;
			left_topGroupLayout.marginRight = 0;
			left_topGroupLayout.marginHeight=0;
			left_topGroupLayout.marginWidth=0;
			detailComposite.setLayout(left_topGroupLayout);
			detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			detailComposite.setModel(stmtResult);
			
			tabItem = new CTabItem(subTabFolder,SWT.NONE);
			tabItem.setControl(detailComposite);
			tabItem.setText(tabTitle == null ? "" : tabTitle);
			tabItem.setToolTipText(tabToolTip);
			tabItem.setData(stmtResult);
			// Collapse the detail area once the last tab is closed
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					// The detail composite belongs to this tab alone, so it is disposed with the
					// tab instead of staying in the folder as an orphan control.
					if(!detailComposite.isDisposed()){
						detailComposite.dispose();
					}
					if(subTabFolder.getItemCount() == 0){
						topBottomSash.setWeights(new int[]{100,0});
					}
				}
			});
		}
		return tabItem;
	}
	
	public void setModel(TraceAnalyzerModel model) {
		if(model != null) {
			tkprofResult = model.getResult();
			if(tkprofResult != null) {
				// If the model or its result is null, nothing is touched and the grids and stored
				// list keep their previous contents.
				tkprofResultStmtList = tkprofResult.accumulate();
				updateWaitList();
			}
		}
	}
	
	private void updateWaitList() {
		// Stays null when the total statement has no waits, which clears the wait grid; null wait
		// rows are skipped.
		List inputList = null;
		STMTResult totalStmtResult = null;
		if(tkprofResult != null) {
			totalStmtResult = tkprofResult.getTotal();	
			if(totalStmtResult != null) {
				List<WAITResult> waitList = totalStmtResult.getWaits();
				if(waitList != null && waitList.size() > 0){
					inputList = new ArrayList<Object>();
					Iterator<WAITResult> iter = waitList.iterator();
					while(iter.hasNext()){
						WAITResult waitRow = iter.next();
						if (waitRow != null) {
							Object inputRow = TraceAnalyzerResultWAITListModel.getInputRow(waitRow);
							inputList.add(inputRow);
						}
					}
				}
			}
		}
		waitListViewer.setInput(inputList);
		GridUtils.packColumns(waitListViewer.getGrid());
	}
	
	private void updateSqlList(WAITResult result) {
		List inputList = null;
		// With no wait row or no stored statements the input stays null and the SQL grid is
		// cleared.
		if(result != null && tkprofResultStmtList != null && tkprofResultStmtList.size() > 0) {
			ThemeManager threeMgr = ThemeManager.getInstance();
			String waitName = result.getNam();
			inputList = new ArrayList<Object>();
			Iterator<STMTResult> iter = tkprofResultStmtList.iterator();
			while(iter.hasNext()){
				STMTResult stmtRow = iter.next();
				// Total and self-SQL rows are left out, so only real statements can be listed.
				if(stmtRow != null && !(stmtRow.isTotal()) && !(stmtRow.isSelfSQL())) {
					List<WAITResult> waitList = stmtRow.getWaits();
					Iterator<WAITResult> iter2 = waitList.iterator();
					while(iter2.hasNext()) {
						WAITResult waitResult = iter2.next();
						// Matches on the wait name string; the break means a statement with, say,
						// three waits of that name is still listed only once.
						if(waitResult.getNam().equals(waitName)) {
							Object inputRow = TraceAnalyzerResultSQLListModel.getInputRow(stmtRow);
							if (inputRow instanceof DSGridItemModel) {
								DSGridItemModel item = (DSGridItemModel) inputRow;
								// Non-recursive statements get the theme's focus-row background,
								// so they stand out from recursive ones, which keep the default
								// color.
								if(!stmtRow.isRecursiveSQL()) {
									item.setBackground(threeMgr.getGridTableViewerFocusRowColor());
								}
							}
							inputList.add(inputRow);
							break;
						}
					}
				}
			}
		}
		sqlListViewer.setInput(inputList);
		GridUtils.packColumns(sqlListViewer.getGrid());
	}
	
	private boolean setSelectedSQLID(String sqlId) {
		boolean rtn = false;
		Grid wiatiListGrid = sqlListViewer.getGrid();
		if (wiatiListGrid != null && sqlId != null && sqlId.length() > 0) {
			// The column is found by its "SQLID" header; if it is missing, nothing is selected and
			// false is returned.
			int index = GridUtils.getColumnIndex(wiatiListGrid, "SQLID");
			if (index != -1) {
				for(int i=0;i<wiatiListGrid.getItemCount();i++) {
					GridItem item = wiatiListGrid.getItem(i);
					// Cell text is trimmed and compared case-sensitively, unlike the
					// case-insensitive tab lookup; the first match is focused, selected and
					// scrolled into view, and true is returned.
					String text = item.getText(index).trim();
					if(text.equals(sqlId)) {
						wiatiListGrid.setFocusItem(item);
						wiatiListGrid.setSelection(i);
						wiatiListGrid.showItem(item);
						rtn = true;
						break;
					}
				}
			}
		}
		return rtn;
	}
}
