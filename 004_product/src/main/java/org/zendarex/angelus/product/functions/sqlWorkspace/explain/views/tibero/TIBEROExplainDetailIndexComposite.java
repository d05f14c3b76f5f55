/*
 * Shows the index part of a Tibero explain result in three panes: a grid of indexes, a grid of the
 * columns of those indexes and a column-distribution view. receive is the entry point. Its first
 * usable call builds the panes, and each call turns the index and column result rows into grid
 * item models and hands them to the viewers, whose content providers build headers and column
 * filters from the first result. Selecting an index row highlights the matching column rows,
 * double-clicking a column row starts an asynchronous distribution query, and right-clicking an
 * index row can open the object browser.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.ConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Acts as the result target of explain actions (receive), as its own mouse listener for
 * right-clicks on the index grid, and as a source of save data.
 */
public class TIBEROExplainDetailIndexComposite extends Composite implements IExported, ISqlActionTarget,
		MouseListener, IExplainResultSaveComposite {

	private TIBEROExplainDetailIndexComposite				self = null;
	private TIBEROExplainDetailDistOfColumnComposite		distComposite = null;
	
	/**
	 * Both viewers stay null until receive builds the panes, so public methods that reach them
	 * must run after the first receive.
	 */
	private GridTableViewer				indexGridViewer;
	private GridTableViewer				columnGridViewer;
	
	/**
	 * Column filters created by the header setup when a grid gets its first input; receive calls
	 * pack on them, which needs that setup to have run first.
	 */
	private TableGridColumnFilter		indexColumnInfo = null;
	private TableGridColumnFilter		columnColumnInfo = null;
	
	/**
	 * Set in receive from the explain action and later used for its connection key and connection
	 * in the header setup, the double-click query and the popup menu.
	 */
	private IExplainSqlAction			indexAction = null;
	private ISqlAction					columnAction = null;
	
	/**
	 * Latest results from receive, reset to null when they carry an exception or no rows;
	 * setIndexTableSelected passes them on as the targets for rebuilt rows.
	 */
	private SqlResult					indexResult = null;
	private SqlResult					columnResult = null;
	
	/**
	 * Looked up in receive just before the panes are built, because building the index grid
	 * already reads its catalog search permission.
	 */
	private ConnectionInfo				connInfo = null;

	/**
	 * While either flag is true, receive skips building the panes; receive clears both right after
	 * that check.
	 */
	private boolean						isRefreshIndex = false;
	private boolean						isRefreshColumn = false;
	
	private MouseListener				refreshListener;


	
	/**
	 * Only sets a one-column layout with no side margins; the child panes are created lazily by
	 * receive, once a connection key is known.
	 */
	public TIBEROExplainDetailIndexComposite (Composite parent, int style) {
		super(parent, style);
		
		self = this;
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing	= 0;
		layout.verticalSpacing		= 2;
		layout.marginTop			= 2;
		layout.marginBottom			= 0;
		layout.marginLeft			= 0;
		layout.marginRight			= 0;
		layout.marginHeight			= 0;
		layout.marginWidth			= 0;
		
		setLayout(layout);
	}
	
	
	/**
	 * Layout: the index grid takes the top 60% of the height, and the bottom 40% is split into the
	 * column grid (70% of the width) and the distribution view (30%). The weights are set after
	 * all children exist, since SashForm needs one weight per child.
	 */
	private void createIndexComposite () {
		// 3분할
		SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		topBottomSash.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
		
		createIndexGridViewer(topBottomSash);
		
		SashForm rightLeftSash = new SashForm(topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH);
		rightLeftSash.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
		
		createColumnGridViewer(rightLeftSash);
		createDistComposite(rightLeftSash);
		
		topBottomSash.setWeights(new int[]{60, 40});
		rightLeftSash.setWeights(new int[]{70, 30});
	}
	
	private void createIndexGridViewer (Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
	
		group.setLayoutData(new GridData (SWT.FILL, SWT.FILL, false, false));
		group.setText(NLS_Constants.LABEL_INDEX);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		indexGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		//--------------------------------------------------------------------------------
		// resource manager 설정...
		//--------------------------------------------------------------------------------
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(indexGridViewer);
		
		// The content provider creates the grid columns when the first result arrives, so the grid
		// has no columns until then.
		indexGridViewer.setContentProvider(new IndexGridContentProvider());
		indexGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(indexGridViewer.getGrid()));
		Grid grid = indexGridViewer.getGrid();
		grid.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		// connInfo must already be set here; receive assigns it before building the panes. The
		// right-click hint is added only when catalog search is usable, matching the check in
		// mouseDown.
		String toolTipText = NLS_Constants.TOOLTIP_Click_Reverse_Columns_Index;
		if (connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()) {
			toolTipText += "\n" + NLS_Constants.TOOLTIP_RightClick_Index_Catalog;
		}
		grid.setToolTipText(toolTipText);
		ResourceFactory.applyGridColor(grid);
		// This instance receives the grid's mouse events; only mouseDown acts, to show the index
		// catalog popup.
		grid.addMouseListener(this);
		// A selection in the index grid highlights, in the column grid, the rows that belong to
		// the selected index.
		grid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setColTableSelected(e.getSource());
			}
		});

	}
	
	private void createColumnGridViewer (Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
	
		group.setLayoutData(new GridData (SWT.FILL, SWT.FILL, false, false));
		group.setText(NLS_Constants.LABEL_COLUMNS_OF_INDEX);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		columnGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		//--------------------------------------------------------------------------------
		// resource manager 설정...
		//--------------------------------------------------------------------------------
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(columnGridViewer);
		
		columnGridViewer.setContentProvider(new ColumnGridContentProvider());
		columnGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(columnGridViewer.getGrid()));
		Grid grid = columnGridViewer.getGrid();
		grid.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		// Double-click is the only handled event: it queries the distribution of the clicked
		// column and sends the result to the distribution view.
		grid.addMouseListener(new MouseListener() {
			
			public void mouseUp(MouseEvent e) {
				
			}
			
			public void mouseDown(MouseEvent e) {
			}
			
			public void mouseDoubleClick(MouseEvent e) {
				Grid grid = (Grid)e.getSource();
				
				// Nothing happens without a selected row, since the cell texts below are read from
				// the selected item.
				if (grid.getSelectionIndex() >= 0) {
					
					HashMap paramMap = new HashMap();
					
					// Cells are found by header text, so these lookups depend on the column names
					// the column result returns.
					int ownerIx		= GridUtils.getColumnIndex(grid, "OWNER");
					int tabNameIx	= GridUtils.getColumnIndex(grid, "TABLE_NAME");
					int columnIx	= GridUtils.getColumnIndex(grid, "COLUMN_NAME");

					GridItem	item = grid.getItem(grid.getSelectionIndex());
					
					String	owner	= item.getText(ownerIx);
					String	tabName	= item.getText(tabNameIx);
					String	colunm 	= item.getText(columnIx);
					
					// The partition flag comes from the row selected in the index grid, not from
					// the clicked column row; with no index selection it counts as "NO".
					String partitioned = getPartitioned();
					if (partitioned == null)
						partitioned = "NO";
					
					boolean isPartitioned = partitioned.trim().equalsIgnoreCase("YES");
					
					paramMap.put("OWNER", owner); //$NON-NLS-1$
					paramMap.put("TABLE_NAME", tabName); //$NON-NLS-1$
					paramMap.put("COLUMN_NAME", colunm); //$NON-NLS-1$
					
					if (paramMap != null) {
						PluginInstance	pluginInstance = PluginInstance.getInstance();
						
						// The query runs only when the stored explain action still has a
						// connection key and that key resolves to a connection with a non-blank
						// name.
						String connectionKey = indexAction.getConnectionKey();
						if (connectionKey != null) {
							ConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
							
							if (connInfo != null && connInfo.getConnName() != null && connInfo.getConnName().trim().length() > 0) {
								try {
									Connection conn = indexAction.getConnection();
									
									IBatisSqlAction action = new IBatisSqlAction ();
									action.setConnectionKey(connectionKey);
									action.setParameterMap(paramMap);
									action.setTarget(distComposite);
									// The cast and the session lookup can throw; any exception
									// here ends in the error dialog below instead of a started
									// query.
									action.setSqlMapSession(((ConnectionInfoTIBERO)connInfo).getExplainSqlMapSession(conn));
									
									// Both branches set the same SQL id, so the partition flag
									// does not change the query sent.
									if (isPartitioned)
										action.setSqlId("TIBERO.explain.sql.GetExplainDistColumn");
									else
										action.setSqlId("TIBERO.explain.sql.GetExplainDistColumn");

									// The query runs off the UI thread, and its result is
									// delivered to distComposite, the target set above.
									ThreadDispatcher.async(action, "getDistOfColumnORA");
								} catch (Exception e1) {
									e1.printStackTrace();
									MessageDialog.openError(pluginInstance.getPluginWindow().getShell(),
											NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Column_Distribution, e1);
								}
							}
						}
				
					}
				}
			}
			
		});
		
		String toolTipText = NLS_Constants.TOOLTIP_DoubleClick_Search_DistributionInfo;
		grid.setToolTipText(toolTipText);
		ResourceFactory.applyGridColor(grid);
		
	}
	
	/**
	 * Reads the PARTITIONED cell of the selected index row; returns null when no index row is
	 * selected.
	 */
	private String getPartitioned () {
		String partitioned	= null;
		Grid grid = indexGridViewer.getGrid();
		
		if (grid.getSelectionIndex() >= 0) {
			int	partIx	= GridUtils.getColumnIndex(grid, "PARTITIONED");

			GridItem	item = grid.getItem(grid.getSelectionIndex());
			partitioned	= item.getText(partIx);
		}
		
		return partitioned;
	}
	
	/**
	 * The distribution view fills its group and is the target of every distribution query started
	 * by a double-click.
	 */
	private void createDistComposite (Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
	
		group.setLayoutData(new GridData (SWT.FILL, SWT.FILL, false, false));
		group.setText(NLS_Constants.GROUP_Distribution_Column);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		distComposite = new TIBEROExplainDetailDistOfColumnComposite(group, SWT.NONE);
		distComposite.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
	}
	
	/**
	 * Builds the index grid's columns once, from the first non-null input, and gives the viewer
	 * the result's row list as its elements.
	 */
	class IndexGridContentProvider implements IStructuredContentProvider {
		private StructuredViewer		viewer;

        public IndexGridContentProvider() {
        }

        /**
         * The viewer is kept from the first call only; any later result reuses the headers built
         * from the first, because columns are added only while the grid has none.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (viewer == null)
                viewer = (StructuredViewer) v;

            if(oldInput != newInput) {
                ISqlResult result = (ISqlResult) newInput;

                // Grid에 초기 데이터를 설정하는 부분...
                if (result != null) {
                    if (((GridTableViewer)viewer).getGrid().getColumnCount() == 0) {
                    	setIndexGridHeader((GridTableViewer)viewer, result.getColumnsArray());
                }
            }
        }

        }

        public void dispose() {
            viewer = null;
        }

        /**
         * Returns null for a null input; otherwise the row list, which receive has already turned
         * into DSGridItemModel objects.
         */
        public Object[] getElements(Object parent) {
            ISqlResult result = (ISqlResult) parent;
            if (result != null) {
                List rows = result.getRows();                
                return rows.toArray();
            }
            return null;
        }
    }
	/**
	 * Same role as IndexGridContentProvider, but for the column grid; its first input builds
	 * headers through setColumnGridHeader.
	 */
	class ColumnGridContentProvider implements IStructuredContentProvider {
		private StructuredViewer		viewer;

        public ColumnGridContentProvider() {
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (viewer == null)
                viewer = (StructuredViewer) v;

            if(oldInput != newInput) {
                ISqlResult result = (ISqlResult) newInput;

                // Grid에 초기 데이터를 설정하는 부분...
                if (result != null) {
                    if (((GridTableViewer)viewer).getGrid().getColumnCount() == 0) {
                    	setColumnGridHeader((GridTableViewer)viewer, result.getColumnsArray());
                }
            }
        }

        }

        public void dispose() {
            viewer = null;
        }

        public Object[] getElements(Object parent) {
            ISqlResult result = (ISqlResult) parent;
            if (result != null) {
                List rows = result.getRows();                
                return rows.toArray();
            }
            return null;
        }
    }
	
	/**
	 * Highlights the rows of the given index in both grids; it does nothing until receive has
	 * built the panes.
	 */
	public void setIndexTableSelected (String owner, String name) {
		if (indexGridViewer != null) {
			setSelectedTable(indexGridViewer, indexResult, owner, name);
			setSelectedTable(columnGridViewer, columnResult, owner, name);
		}
	}
	
	/**
	 * Finds the first and last rows whose INDEX_OWNER and INDEX_NAME equal the trimmed cell texts,
	 * highlights every row between them, and scrolls to the first. Example: matches at rows 3, 4
	 * and 5 give start 3 and end 5, so rows 3 to 5 are colored; a single match at row 2 gives
	 * start and end 2.
	 */
	private void setSelectedTable (GridTableViewer gridViewer, SqlResult viewerResult, String owner, String name) {
		Grid grid = gridViewer.getGrid();
		
		int ownerIx	= GridUtils.getColumnIndex(grid, "INDEX_OWNER");
		int nameIx	= GridUtils.getColumnIndex(grid, "INDEX_NAME");
		
		int startIndex = -1;
		int endIndex = -1;
		
		// The scan runs only when both lookups found a column, meaning neither returned -1;
		// otherwise the grid is left as it is.
		if (ownerIx != -1 && nameIx != -1) {
			for (int i=0; i<grid.getItemCount(); i++) {
				GridItem item = grid.getItem(i);
				
				// A null owner or name matches no row, so nothing changes; this is what happens
				// when setColTableSelected finds no selection.
				if ( item.getText(ownerIx).trim().equals(owner) && item.getText(nameIx).trim().equals(name) ) {
					if (startIndex == -1)
						startIndex = i;
					else
						endIndex = i;
				}
			}

			if (startIndex != -1) {
				if (endIndex == -1)
					endIndex = startIndex;
				// 화면에 모든 row의 데이터를 다시한번 그려 준다.
				// 체크하는 row에 대해서 다른 색으로 그려주게 된다.
				List newRows = makeIndexSelectionRow((SqlResult)gridViewer.getInput(), startIndex, endIndex);
				viewerResult.setRows(newRows);
				gridViewer.setInput(viewerResult);

				// Check 한 row가 화면에 보이도록 만들어 준다.
				grid.setFocusItem(grid.getItem(startIndex));
				grid.setSelection(startIndex);
				grid.showItem(grid.getFocusItem());
			}
		}
	}
	/**
	 * Copies each row into a new DSGridItemModel and gives the rows from startIndex to endIndex
	 * inclusive the theme's focus-row color, with no background on every other row. Passing -1 and
	 * -1 clears all highlights, because no row index is both at least 0 and at most -1.
	 */
	private List makeIndexSelectionRow (SqlResult viewerResult, int startIndex, int endIndex) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		List	viewerRows = viewerResult.getRows();
		ArrayList rows = new ArrayList();
		
		for (int i=0; i<viewerRows.size(); i++) {
			
			Color backColor = null;
			
			List resultRow = (List)viewerRows.get(i);
			DSGridItemModel itemModel = new DSGridItemModel();
			itemModel.addAll(resultRow);
			
			if (i >= startIndex && i <= endIndex) {
				backColor = themeMgr.getGridTableViewerFocusRowColor();
			}
			else {
				backColor = null;
			}
			itemModel.setBackground(backColor);
			rows.add(itemModel);
		}
		return rows;
	}

	/**
	 * Removes all highlights in both grids by rebuilding every row with the -1 range; a grid
	 * without input is simply set to null input again. It needs the grids that receive builds.
	 */
	public void setIndexTableNoneSelected () {
		GridTableViewer		viewer	= indexGridViewer;
		SqlResult viewerResult = (SqlResult)indexGridViewer.getInput();
		if (viewerResult != null) {
			List newRows = makeIndexSelectionRow ((SqlResult)viewer.getInput(), -1, -1);
			viewerResult.setRows(newRows);
		}
		viewer.setInput(viewerResult);

		// column grid viewer 
		viewer	= columnGridViewer;
		viewerResult = (SqlResult)columnGridViewer.getInput();
		if (viewerResult != null) {
			List newRows = makeIndexSelectionRow ((SqlResult)viewer.getInput(), -1, -1);
			viewerResult.setRows(newRows);
		}
		viewer.setInput(viewerResult);
	}
	
	/**
	 * Uses the selected index row's owner and name to highlight that index's rows in the column
	 * grid.
	 */
	private void setColTableSelected (Object eventSource) {
		Grid	grid		= (Grid)eventSource;
		
		HashMap paramMap   = getSelectedObjectParamMap(grid, false);
		if (paramMap != null) {
			setSelectedTable(columnGridViewer, columnResult, (String)paramMap.get("__SCHEMA__"), (String)paramMap.get("__NAME__"));
		}
	}	
	
	//	인덱스의 선택된 row의 owner 와 index name 을 얻어온다.
	private HashMap getSelectedObjectParamMap (Grid grid, boolean isLike) {
		// Never returns null: with no selected row the map is empty, and the lookups by
		// "__SCHEMA__" and "__NAME__" then give null.
		HashMap paramMap = new HashMap();
		
		if (grid.getSelectionIndex() >= 0) {
			int	ownerIx	= GridUtils.getColumnIndex(grid, "INDEX_OWNER");
			int	tabNameIx	= GridUtils.getColumnIndex(grid, "INDEX_NAME");
			
			GridItem	item		= grid.getItem(grid.getSelectionIndex());
			String				owner		= item.getText(ownerIx);
			String				tabName		= item.getText(tabNameIx);

			paramMap.put("__SCHEMA__", owner);
			paramMap.put("__NAME__", tabName);
		}
		
		return paramMap;
	}

	/**
	 * Title under which the two grids are saved.
	 */
	public String getSaveTitle() {
		return NLS_Constants.LABEL_USABLE_INDEXES;
	}

	/**
	 * The map holds the viewers themselves, in insertion order: indexes first, then the columns of
	 * the index. It is empty before receive builds the grids.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
	
		if (indexGridViewer != null) {
			saveData.put("Indexes", indexGridViewer);
		}
		if (columnGridViewer != null) {
			saveData.put("Columns of Index", columnGridViewer);
		}

		return saveData;
	}
	
	/**
	 * Removing first keeps a listener from being registered twice; exceptions are ignored, so a
	 * call before the index grid exists has no effect.
	 */
	public void addSelectionListener(SelectionListener listener) {
		try {
			indexGridViewer.getGrid().removeSelectionListener(listener);
		} catch (Exception e) {
		}
		try {
			indexGridViewer.getGrid().addSelectionListener(listener);
		} catch (Exception e) {
		}
	}
	
	public void mouseDoubleClick(MouseEvent e) {
	}
	
	/**
	 * Shows the index catalog popup on a right-click (button 3) in the rows area. With a 25-pixel
	 * header, a click at y 10 lands on the header and is ignored, while y 40 opens the menu.
	 */
	public void mouseDown(MouseEvent e) {
		if (e.getSource() instanceof Grid) {
			final Grid grid = (Grid) e.getSource();
			if (e.button == 3 && (grid.getHeaderVisible() && e.y > grid.getHeaderHeight() || !grid.getHeaderVisible())) {
				Menu popup = grid.getMenu();
				// An existing menu is reused and shown again; when catalog search is not usable
				// and no menu exists, no menu is created at all.
				if (popup != null && !popup.isDisposed() || !connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()) {
					// 기존 메뉴지정 혹은 보여줄 메뉴가 없는 경우
					if (popup != null && !popup.isDisposed())
						popup.setVisible (true);
					return;
				}

				// The menu is built once, with one item that opens the object browser at the index
				// in the selected row, and is attached to the grid, so later right-clicks reuse
				// it.
				popup = new Menu(grid.getShell(), SWT.POP_UP);
				MenuItem	menuItem = new MenuItem(popup, SWT.PUSH);
				menuItem.setText(NLS_Constants.POPUP_Index_Catalog);
				menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/ObjectBrowser_16.png"));
				menuItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						PluginInstance.getInstance();
						String connectionKey = indexAction.getConnectionKey();
							GotoObjectBrowserAction action = new GotoObjectBrowserAction();
							
							action.setConnectionKey(connectionKey);
							action.setParamMap(getSelectedObjectParamMap(grid, true));
							action.setMenuId("ORA.catalog.object.Index");
						
						action.run();
					}
				});
				grid.setMenu(popup);

				popup.setVisible (true);

			}
		}
	}
	
	public void mouseUp(MouseEvent e) {
	}
	
	/**
	 * Entry point for results: it builds the panes on first use, then loads the index result and,
	 * inside the same non-null check, the column result.
	 */
	public void receive (ISqlAction action, Object object) {
		
		PluginInstance	pluginInstance = PluginInstance.getInstance();
		String		connectionKey = action.getConnectionKey();

		// Without a connection key neither the connection info nor the grids can be set up, so the
		// result is ignored.
		if (connectionKey == null)
			return;

		// The panes are built only when the index grid is missing or disposed, which allows a
		// fresh set of widgets after disposal.
		if (!isRefreshIndex && !isRefreshColumn && (indexGridViewer == null || indexGridViewer.getGrid().isDisposed())) {
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			createIndexComposite();
		}
		
		isRefreshIndex = false;
		isRefreshColumn = false;
		
		boolean		isPack = false;
		// Only a Tibero explain action with a Tibero explain result updates the grids; any other
		// pair only clears the refresh flags.
		if (action instanceof ExplainSqlActionTIBERO && object instanceof ExplainSqlResultTIBERO) {
			// The action must be stored before setInput, because the header setup that setInput
			// triggers reads its connection key.
			indexAction = (IExplainSqlAction)action;
			columnAction = action;
			
			indexResult = ((ExplainSqlResultTIBERO)object).getIndexResult();
			columnResult = ((ExplainSqlResultTIBERO)object).getColumnIndexesResult();

			// When the index result is null, neither grid is touched, because the column handling
			// sits inside this block.
			if (indexResult != null) {
				if (indexResult.isException ()) {
					MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
							NLS_Constants.TEXT_NOT_RECEIVE_INDEX_INFO, indexResult.getException());
					indexResult = null;
				}
				else if (indexResult.getRows() == null) {
					pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_1);
					indexResult = null; 
				}
				else
					pluginInstance.setMessage(NLS_Constants.LABEL_COMPLETED);
				
				if (indexGridViewer != null) {
					if (indexResult != null) {
						isPack = true;
						
						// Rows are replaced in place with DSGridItemModel copies, which the label
						// provider and the highlighting code use for their background color.
						if (indexResult.getRows() != null && indexResult.getRows().size() > 0) {
							List rows = indexResult.getRows();
							for (int i=0; i<rows.size(); i++) {
								List row = (List)rows.get(i);
								
								DSGridItemModel itemModel = new DSGridItemModel();
								itemModel.addAll(row);
								
								rows.set(i, itemModel);
							}
						}
					}
					// setInput runs the content provider, which on first input creates the columns
					// and indexColumnInfo; pack is called only after that has happened.
					indexGridViewer.setInput(indexResult);
					if (isPack)
						indexColumnInfo.pack(indexGridViewer.getGrid());
				}
				else if (indexGridViewer != null) {
					indexGridViewer.setInput(null);
				}
				
				// Column result errors are reported the same way as index errors; a null column
				// result leaves the column grid's current input unchanged.
				if (columnGridViewer != null) {
					if (columnResult != null && columnResult.isException()) {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
								NLS_Constants.MESSAGE_Not_Received_Index_Column, columnResult.getException());
						columnResult = null;
					}
					else if (columnResult != null && columnResult.getRows() == null) {
						pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetailIndexComposite_1);
						columnResult = null;
					}
					else {
						// Clears any earlier status error when the column result has rows or is
						// absent.
						pluginInstance.setErrorMessage("");
					}
					
					// The flag may already be true from the index result, but it is set again
					// here, so pack runs only when a column result with rows was set.
					if (columnResult != null) {
						isPack = true;
						
						if (columnResult.getRows() != null && columnResult.getRows().size() > 0) {
							List rows = columnResult.getRows();
							for (int i=0; i<rows.size(); i++) {
								List row = (List)rows.get(i);
								
								DSGridItemModel itemModel = new DSGridItemModel();
								itemModel.addAll(row);
								
								rows.set(i, itemModel);
							}
						}
						
						columnGridViewer.setInput(columnResult);
						if (isPack)
							columnColumnInfo.pack(columnGridViewer.getGrid());
					}
						
				}
				else if (columnGridViewer != null) {
					columnGridViewer.setInput(null);
				}
			}

		}
		
	}
	
	/**
	 * Adds one left-aligned, movable column per header name, then connects a column filter that
	 * receive later uses to pack the grid.
	 */
	private void setIndexGridHeader (GridTableViewer	viewer, String[] header) {
		Grid	grid	= viewer.getGrid();
	
		for (int i=0; i<header.length; i++) {
			GridColumn	column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		
		PluginInstance.getInstance();
		String		connectionKey = indexAction.getConnectionKey();
		
		//--------------------------------------------------------------------------------
		// Sample column filter의 적용을 위해서...
		//--------------------------------------------------------------------------------
		indexColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(
			connectionKey + "ORAExplainIndexList", grid);
		// The filter is looked up by the connection key plus a fixed suffix, so each connection
		// keeps its own column settings for this grid. It reacts to key releases and, below, to
		// column moves.
		indexColumnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, indexColumnInfo);
		
		//--------------------------------------------------------------------------------
		// 칼럼 클릭 이벤트...
		//--------------------------------------------------------------------------------
	    GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, indexColumnInfo);
	    
	    // Header clicks are handled by a GridHeaderEventListener on both mouse up and down, linked
	    // to the same filter.
	    grid.addListener(SWT.MouseUp, listener);
	    grid.addListener(SWT.MouseDown, listener);

	    // Move listeners are added only to the columns created above, which are all the columns
	    // the grid has at this point.
	    GridColumn[]	columns = grid.getColumns();
	    for (int i=0; i<columns.length; i++) {
	    	columns[i].addListener(SWT.Move, indexColumnInfo);
	    }
	}
	
	/**
	 * Same column setup as the index grid, with its own filter suffix, but here the filter itself
	 * receives mouse-up and key-up events instead of a separate header listener.
	 */
	private void setColumnGridHeader (GridTableViewer	viewer, String[] header) {
		Grid	grid	= viewer.getGrid();
	
		for (int i=0; i<header.length; i++) {
			GridColumn	column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		
		PluginInstance.getInstance();
		String		connectionKey = indexAction.getConnectionKey();
		
		//--------------------------------------------------------------------------------
		// Sample column filter의 적용을 위해서...
		//--------------------------------------------------------------------------------
		columnColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(
			connectionKey + "ORAExplainIndexColumnList", grid);
		// The filter must be applied before listeners are added, so that its saved column settings
		// are in place when events arrive.
		columnColumnInfo.apply(grid);
		
		//--------------------------------------------------------------------------------
		// 칼럼 클릭 이벤트...
		//--------------------------------------------------------------------------------
	    grid.addListener(SWT.MouseUp, columnColumnInfo);
	    // Move listeners are added only to the columns created above, the grid's full column set
	    // at this point.
	    grid.addListener(SWT.KeyUp, columnColumnInfo);

	    GridColumn[]	columns = grid.getColumns();
	    for (int i=0; i<columns.length; i++) {
	    	columns[i].addListener(SWT.Move, columnColumnInfo);
	    }
	}

}
