/*
 * Shows the index part of a DB2 EXPLAIN result: an upper grid of indexes, a lower grid of the
 * columns of those indexes and, for LUW, a panel with a column's data distribution. No widgets
 * exist until the first receive(). That call reads the connection and builds the z/OS or LUW
 * layout. It then converts result rows to grid item models, appends virtual-index rows when the
 * EXPLAIN action is virtual, and sets both grids' inputs. The content providers build the grid
 * columns and column filters on the first non-null input, so indexAction must already be set when
 * that input arrives. Selecting an index row highlights its rows; right-click menus open the
 * catalog browser, RUNSTATS dialogs and DDL generation, and refreshIndex()/refreshColumn() rerun
 * the action so the next receive() reuses the existing widgets.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ZOSDDLGenAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsColumnDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridKeyListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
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
 * 
 * Details of EXPLAIN PLAN Index Information
 * 
 */
public class ExplainDetailIndexComposite extends Composite implements
		IExported, ISqlActionTarget, MouseListener,
		IExplainResultSaveComposite {

	/**
	 * Shared plugin singleton, used here for connection lookup, status messages, images and the
	 * plugin window shell.
	 */
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * Table Using Indexes
	 */
	private GridTableViewer indexGridViewer;

	/**
	 * Column of indexing tables related to analyzed tables
	 */
	private GridTableViewer columnGridViewer;

	/**
	 * distribution
	 */
	private ExplainDetailDistOfColumnComposite distComposite = null;

	/**
	 * Table Header information of Index Table measured by TableGridColumnFilter
	 */
	private TableGridColumnFilter indexColumnInfo = null;

	/**
	 * Header information of the Column table of the index measured by
	 * TableGridColumnFilter
	 */
	private TableGridColumnFilter columnColumnInfo = null;

	/**
	 * IExplainSqlAction for Index Table information
	 */
	private IExplainSqlAction indexAction = null;

	/**
	 * Index Table Results SqlResult
	 */
	private SqlResult indexResult = null;

	/**
	 * Rows of virtual indexes from the last EXPLAIN result; receive() appends them to
	 * indexResult's rows with a link colour, and the DDL menu checks membership in this list to
	 * pick the virtual-index DDL statement.
	 */
	private SqlResult vIndexResult = null;

	/**
	 * ISqlAction for column information of Index
	 */
	private ISqlAction columnAction = null;

	/**
	 * Columns of Index Table Result SqlResult
	 */
	private SqlResult columnResult = null;

	/**
	 * Rows of columns of virtual indexes; receive() renumbers their COLSEQ cells from the action's
	 * VIRTUALMAP, sorts them and appends them to columnResult's rows.
	 */
	private SqlResult vColumnResult = null;

	/**
	 * ConnectionInfo of the current activated Explain
	 */
	private ConnectionInfo connInfo = null;

	/**
	 * Reference to this instance for inner classes
	 */
	private ExplainDetailIndexComposite self = null;

	/**
	 * Refresh Listener
	 */
	private MouseListener refreshListener;

	/**
	 * Whether to refresh Index information
	 */
	private boolean isRefreshIndex = false;

	/**
	 * Whether to refresh Column information of Index
	 */
	private boolean isRefreshColumn = false;

	/**
	 * Whether an index row is selected
	 */
	private boolean isSelected = false;

	/**
	 * Index Column Information
	 * 
	 * @param parent
	 *            parent composite instance
	 * @param nStyle
	 *            style
	 */
	public ExplainDetailIndexComposite(Composite parent, int nStyle) {
		// Only the layout is set here; the grids are created in receive(), because their tooltips
		// and the choice of layout depend on connInfo, which is unknown until a result arrives.
		super(parent, nStyle);
		self = this;

		// Create Composite Layout
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 2;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
	}

	/**
	 * LUW Index Column Information Composite
	 */
	private void createIndexCompositeLUW() {
		// Top Bottom Separator
		SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		// The vertical sash holds the index grid on top and, below it, a horizontal sash for the
		// column grid and the distribution panel.
		topBottomSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Table Using Indexes
		createIndexGridViewer(topBottomSash);

		// Left Right Separator
		SashForm rightLeftSash = new SashForm(topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH);
		rightLeftSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Columns of Index Table Related to Analytics Tables
		createColumnGridViewer(rightLeftSash);

		// Data Distribution Information
		createDistComposite(rightLeftSash);
		
		// Weights are relative to each other: 60/40 gives the index grid three fifths of the
		// height, and 70/30 gives the column grid seven tenths of the lower width beside the
		// distribution panel.
		topBottomSash.setWeights(new int[]{60, 40});
		rightLeftSash.setWeights(new int[]{70, 30});
	}

	/**
	 * ZOS Index Column Information Composite
	 */
	private void createIndexCompositeZOS() {
		// Top Bottom Separator
		SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		// Unlike the LUW layout, no distribution panel is added, so distComposite stays null and
		// the distribution clearing in receive() is skipped.
		topBottomSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Table Using Indexes
		createIndexGridViewer(topBottomSash);

		// Left Right Separator
		SashForm rightLeftSash = new SashForm(topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH);
		rightLeftSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Column of Index Table Related to Analytics Tables
		createColumnGridViewer(rightLeftSash);
	}

	/**
	 * Table Using Indexes
	 * 
	 * @param parent
	 */
	private void createIndexGridViewer(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);

		// Grid Layout Data
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
						1, 1));
		group.setText(NLS_Constants.LABEL_INDEX);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		// GridTableViewer
		indexGridViewer = new GridTableViewer(group, SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(indexGridViewer);
		// Grid Table Contents Provider Setting
		indexGridViewer.setContentProvider(new IndexGridContentProvider());
		// Grid Table Label Provider Setting
		indexGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(
				indexGridViewer.getGrid()));

		Grid grid = indexGridViewer.getGrid();
		// Grid Table Layout Setting
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		// Grid tables are cell selection type
		grid.setCellSelectionEnabled(true);
		// Index Table Key Listener Setting
		grid.addKeyListener(new AdminGridKeyListener());
		// The tooltip grows with the user's catalog rights: the left-click hint always, the
		// catalog right-click hint when search is allowed, and the RUNSTATS line only on z/OS with
		// RUNSTATS rights, matching the items mouseDown() puts in the menu.
		String toolTipText = NLS_Constants.TOOLTIP_Click_Reverse_Columns_Index;
		// Relies on connInfo having been assigned in receive() just before the layout is built; it
		// is still null after construction.
		if(connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()){
			toolTipText += "\n" + NLS_Constants.TOOLTIP_RightClick_Index_Catalog;
			if(connInfo.isConnectedToZOS() && connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats()){
				toolTipText += "\n\t      " + NLS_Constants.LABEL_UPDATE_RUNSTATS;
			}
		}
		grid.setToolTipText(toolTipText);
		ResourceFactory.applyGridColor(grid);
		// Index Table Mouse Listener Setting
		grid.addMouseListener(this);

		// Add selection listener to change to the other selected index column.
		grid.addSelectionListener(new SelectionAdapter() {
			// Each selection change highlights, in the column grid, the rows that belong to the
			// newly selected index.
			public void widgetSelected(SelectionEvent e) {
				// Select index column when selecting other index tables
				// Set color to selected item
				setColTableSelected(e.getSource());
			}
		});
	}

	/**
	 * Returns selected index information in the table.
	 * 
	 * @param grid
	 *            Grid where you select
	 * @param isLike
	 *            not used
	 * @return Created parameter map if a row is selected, otherwise null
	 */
	private HashMap getSelectedObjectParamMap(Grid grid, boolean isLike) {
		// Returns null when the grid has no columns or nothing is selected; a non-null map can
		// still be empty when either header is missing, since both keys are put only once both
		// values are found.
		HashMap paramMap = null;
		GridColumn[] columns = grid.getColumns();
		GridItem[] item = grid.getSelection();
		String[] param = new String[2];
		// The index schema and name headers differ by platform: CREATOR/NAME for z/OS rows,
		// INDSCHEMA/INDNAME for LUW rows.
		if (connInfo.isConnectedToZOS()) {
			param[0] = "CREATOR";
			param[1] = "NAME";
		} else {
			param[0] = "INDSCHEMA";
			param[1] = "INDNAME";
		}

		if (columns != null && columns.length > 0) {
			if (item != null && item.length > 0) {
				paramMap = new HashMap();
				String schema = null;
				String name = null;
				// Only the first selected item is read, even when several rows are selected.
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].getText().equals(param[0])) {
						schema = item[0].getText(i).trim();
					}
					if (columns[i].getText().equals(param[1])) {
						name = item[0].getText(i).trim();
					}
					if (schema != null && name != null) {
						paramMap.put("__SCHEMA__", schema);
						paramMap.put("__NAME__", name);

						// Header scanning stops once both values are known; the trimmed cell texts
						// become the __SCHEMA__ and __NAME__ parameters used for the catalog
						// browser and for column highlighting.
						break;
					}
				}
			}// end if (item != null && item.length > 0)
		}// end if (columns.length > 0)
		return paramMap;
	}

	/**
	 * Set the item selected by the index table as a new Input.
	 * 
	 * @param gridViewer
	 *            Grid for column of index table to set input
	 * @param viewerResult
	 *            Index table
	 * @param schema
	 *            Index Creator
	 * @param name
	 *            Index name
	 * @return Success: true, failure: false
	 */
	private boolean setSelectedTable(GridTableViewer gridViewer,
			SqlResult viewerResult, String schema, String name) {
		// Returns false and changes nothing when the grid is missing, when either argument is null
		// or empty, or when either header is absent.
		boolean rtn = false;
		Grid grid = gridViewer.getGrid();
		if (grid != null && schema != null && schema.length() > 0 && name != null
				&& name.length() > 0) {
			int indexINDSCHEMA = -1;
			int indexINDNAME = -1;
			int startIndex = -1;
			int endIndex = -1;
			String[] param = new String[2];
			// Headers naming the index owner and the index name: IXCREATOR/IXNAME on z/OS,
			// INDSCHEMA/INDNAME on LUW.
			if (connInfo.isConnectedToZOS()) {
				param[0] = "IXCREATOR";
				param[1] = "IXNAME";
			} else {
				param[0] = "INDSCHEMA";
				param[1] = "INDNAME";
			}
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].getText().equals(param[0])) {
					// index schema
					indexINDSCHEMA = i;
				}
				if (columns[i].getText().equals(param[1])) {
					// index name
					indexINDNAME = i;
				}

				if (indexINDSCHEMA != -1 && indexINDNAME != -1) {
					break;
				}
			}
			// Scans every row and keeps the first and the last row whose trimmed schema and name
			// match; everything between them is highlighted, so matching rows are expected to be
			// adjacent. Example: matches at rows 2 and 4 give startIndex 2 and endIndex 4, and
			// rows 2, 3 and 4 are coloured.
			if (indexINDSCHEMA != -1 && indexINDNAME != -1) {
				// Reads all items and checks which line is a selected row.
				for (int i = 0; i < grid.getItemCount(); i++) {
					GridItem item = grid.getItem(i);
					if (item.getText(indexINDSCHEMA).trim().equals(schema)
							&& item.getText(indexINDNAME).trim().equals(name)) {
						if (startIndex == -1) {
							startIndex = i;
						} else {
							endIndex = i;
						}
					}
				}
				if (startIndex != -1) {
					// A single match leaves endIndex at -1, so it is set to startIndex and exactly
					// one row is highlighted.
					if (endIndex == -1) {
						endIndex = startIndex;
					}
					// Build item model rows
					List newRows = makeIndexSelectionRow((SqlResult) gridViewer
							.getInput(), startIndex, endIndex);
					// Rows are rebuilt from the viewer's current input and stored into
					// viewerResult, which receive() set as that same input. The viewer is then
					// given the input again so it redraws with the new backgrounds.
					viewerResult.setRows(newRows);
					gridViewer.setInput(viewerResult);

					// Focus, selection and scroll position follow the first matching row so the
					// highlighted block is visible.
					grid.setFocusItem(grid.getItem(startIndex));
					grid.setSelection(startIndex);
					grid.showItem(grid.getFocusItem());
					rtn = true;
				} else {
					// No selected item in the index table.
					setIndexTableNoneSelected();
				}
			}
		}
		return rtn;
	}

	/**
	 * Reflects only whether the last setIndexTableSelected() found the index in the index grid;
	 * the column grid's outcome is not recorded.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * Index Column Information Grid Table
	 * 
	 * @param parent
	 *            parent sash composite
	 */
	private void createColumnGridViewer(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		// Grid Layout Data
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
						1, 1));
		group.setText(NLS_Constants.LABEL_COLUMNS_OF_INDEX);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		// GridTableViewer
		columnGridViewer = new GridTableViewer(group, SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(columnGridViewer);
		// Grid Table Contents Provider Setting
		columnGridViewer.setContentProvider(new ColumnGridContentProvider());
		// Grid Table Label Provider Setting
		columnGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(
				columnGridViewer.getGrid()));

		Grid grid = columnGridViewer.getGrid();
		// Grid Table Layout Setting
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		// Grid tables are cell selection type
		grid.setCellSelectionEnabled(true);
		// The column grid gets both key listeners, while the index grid gets only the admin one.
		grid.addKeyListener(new GridKeyListener());
		grid.addKeyListener(new AdminGridKeyListener());
		// On z/OS the hint exists only with RUNSTATS rights, matching the single menu item built
		// below; on LUW it points to the double-click distribution lookup.
		String toolTipText = null;
		if(connInfo.isConnectedToZOS()){
			if(connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats()){
				toolTipText = NLS_Constants.TOOLTIP_RightClick_UpdateRunstats;
			}
		}else{
			toolTipText = NLS_Constants.TOOLTIP_DoubleClick_Search_DistributionInfo;
		}
		grid.setToolTipText(toolTipText);
		ResourceFactory.applyGridColor(grid);
		// Add Listener
		grid.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				// The double-click lookup of data distribution works only on LUW, which is the
				// only layout that creates distComposite.
				if(!connInfo.isConnectedToZOS()){
					// Information Distribution Search
					Grid grid = (Grid) e.getSource();
					GridColumn[] columns = grid.getColumns();
					GridItem[] item = grid.getSelection();
					if (columns != null && columns.length > 0) {
						if (item != null && item.length > 0) {
							HashMap paramMap = new HashMap();
							String schema = null;
							String name = null;
							String colname = null;
							// The table schema, table name and column name of the first selected
							// row become the query parameters; if a header is missing the map
							// stays incomplete and the query runs without that key.
							for (int i = 0; i < columns.length; i++) {								
								if (columns[i].getText().equals("TABSCHEMA")) {
									schema = item[0].getText(i).trim();
								}
								if (columns[i].getText().equals("TABNAME")) {
									name = item[0].getText(i).trim();
								}
								if (columns[i].getText().equals("COLNAME")) {
									colname = item[0].getText(i).trim();
								}
								if (schema != null && name != null && colname != null) {									
									paramMap.put("__SCHEMA__", schema);
									paramMap.put("__NAME__", name);
									paramMap.put("__COLNAME__", colname);
									break;
								}
							}
							// The lookup reuses the connection key and connection of the EXPLAIN
							// action that filled the grids, so it needs an earlier receive().
							String connectionKey = indexAction
							.getConnectionKey();
							if (connectionKey != null) {
								// This local lookup shadows the field; it is only checked for null
								// and cast to the DB2 type to get the EXPLAIN SQL map session.
								ConnectionInfo connInfo = pluginInstance
								.getConnectionInfo(connectionKey);
								if (connInfo != null) {									
									try {
										IBatisSqlAction action = new IBatisSqlAction();
										action.setConnectionKey(connectionKey);
										action.setParameterMap(paramMap);
										// The distribution composite receives the query result
										// directly, so this composite's receive() is not involved.
										action.setTarget(distComposite);
										action.setSqlMapSession(((ConnectionInfoDB2)connInfo).getExplainSqlMapSession(indexAction
												.getConnection()));
										action.setSqlId("LUW.explain.sql.ExplainGetDistOfColumn");
										
										// Runs the query asynchronously; exceptions thrown while
										// preparing or dispatching it are printed and shown in an
										// error dialog.
										ThreadDispatcher.async(action,
										"getDistOfColumn");
									} catch (Exception e1) {
										e1.printStackTrace();
										MessageDialog
										.openError(
												pluginInstance.getPluginWindow()
												.getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Received_Column_Distribution,
										e1);
									}
								}
							}
						}
					}
				}				
			}

			// Create a context menu.
			public void mouseDown(MouseEvent e) {
				Grid grid = (Grid) e.getSource();
				// Button 3 is the right mouse button. The menu is built on the first right click
				// and stored on the grid, so later clicks just show it again.
				if (e.button == 3) {
					Menu popup = grid.getMenu();
					if (popup != null && !popup.isDisposed()) {
						popup.setVisible(true);
					} else {
						popup = new Menu(grid.getShell(), SWT.POP_UP);
						MenuItem menuItem = null;
						// Only z/OS with RUNSTATS rights gets a menu item; in every other case the
						// stored menu is empty.
						if(connInfo.isConnectedToZOS()){
							if(connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats()){
								// ZOS UPDATE_RUNSTATS
								menuItem = new MenuItem(popup, SWT.PUSH);
								menuItem.setText(NLS_Constants.LABEL_UPDATE_RUNSTATS);
								menuItem
								.setImage(pluginInstance
										.getImage("icons/angelus/major/ObjectBrowser_16.png"));
								menuItem
								.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										try {
											UpdateRunstatsColumnDialog uprs = new UpdateRunstatsColumnDialog(
													self.getShell(),
													SWT.MAX | SWT.RESIZE);											
											uprs
											.setConnection(indexAction
															.getConnection());
											uprs.setConnectionKey(connInfo
													.getConnectionKey());
											// The statistics come from fixed positions of the
											// first selected row; see
											// getUpdateRunStatsColumnParam().
											uprs
											.setParameterMap(getUpdateRunStatsColumnParam(grid
													.getSelection()));
											uprs.setParentComposite(self);
											uprs.open();
										} catch (Exception e1) {
											// Failures while building or opening the dialog are
											// only printed.
											e1.printStackTrace();
										}
									}

								});
							}
						}
						grid.setMenu(popup);
						
						popup.setVisible(true);
					}					
				}
			}
		});
	}

	/**
	 * Create a distribution information composite.
	 */
	private void createDistComposite(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);

		// Grid Layout Data
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
						1, 1));
		group.setText(NLS_Constants.GROUP_Distribution_Column);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		// The only place distComposite is created; on the z/OS layout it stays null.
		distComposite = new ExplainDetailDistOfColumnComposite(group, SWT.NONE);
		distComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

	}

	/**
	 * Receives index and index column information of an EXPLAIN result.
	 * 
	 * @param action
	 *            executed action
	 * @param object
	 *            action result
	 */
	public void receive(ISqlAction action, Object object) {
		// Results whose action has no connection key are ignored entirely.
		String connectionKey = action.getConnectionKey();
		if (connectionKey != null) {
			// Refresh runs set a flag so the existing widgets are kept; otherwise the layout is
			// built once, or built again if the grid has been disposed.
			if (!isRefreshIndex && !isRefreshColumn) {
				if (indexGridViewer == null || indexGridViewer.getGrid().isDisposed()) {
					connInfo = pluginInstance.getConnectionInfo(connectionKey);
					// Grid table creation
					if (connInfo.isConnectedToZOS() && (action.getSqlId() != "DetailTable'sData")) {
						createIndexCompositeZOS();
					} else {
						createIndexCompositeLUW();
					}
				}
			}
			// The flags are cleared right after the check, so only the reply to a refresh skips
			// the layout test.
			isRefreshColumn = false;
			isRefreshIndex = false;
			boolean isPack = false;

			// Only DB2 EXPLAIN actions with DB2 EXPLAIN results are handled; anything else leaves
			// the grids as they were, apart from the flag reset above.
			if (action instanceof ExplainSqlActionDB2
					&& object instanceof ExplainSqlResultDB2) {
				// The same action serves as both indexAction and columnAction, so refreshIndex()
				// and refreshColumn() rerun the same EXPLAIN action.
				indexAction = (IExplainSqlAction) action;
				columnAction = action;
				vIndexResult = ((ExplainSqlResultDB2) object)
						.getvVIndexResult();
				indexResult = ((ExplainSqlResultDB2) object).getIndexResult();
				columnResult = ((ExplainSqlResultDB2) object)
						.getColumnIndexesResult();
				vColumnResult = ((ExplainSqlResultDB2) object)
						.getColumnVIndexesResult();
				if (indexResult != null) {
					// An exception or a result with null rows is reported and the result is
					// dropped, which clears the grid below; an empty row list is still shown as an
					// empty grid.
					if (indexResult.isException()) {
						MessageDialog
								.openError(
										getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.TEXT_NOT_RECEIVE_INDEX_INFO,
										indexResult.getException());
						indexResult = null;
					} else if (indexResult.getRows() == null) {
						pluginInstance
								.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_1);
						indexResult = null;
					} else {
						pluginInstance.setMessage(NLS_Constants.LABEL_COMPLETED);
					}
					isPack = false;
					if (indexGridViewer != null) {
						if (indexResult != null) {
							isPack = true;
							// Raw row lists are replaced in place by DSGridItemModel objects
							// holding the same cells; rows already converted are left alone, so a
							// second pass changes nothing.
							if (indexResult.getRows() != null
									&& indexResult.getRows().size() > 0) {
								List rows = indexResult.getRows();
								if (rows != null && rows.size() > 0) {
									for (int i = 0; i < rows.size(); i++) {
										if (!(rows.get(i) instanceof DSGridItemModel)) {
											DSGridItemModel itemModel = new DSGridItemModel();

											// conversion
											itemModel.addAll((List) rows.get(i));
											rows.set(i, itemModel);
										}
									}
								}
							}
							boolean isVirtual = false;
							if (action instanceof ExplainSqlActionDB2) {
								isVirtual = ((ExplainSqlActionDB2) action).isVirtual();
							}
							// For virtual EXPLAIN runs, the virtual-index rows are converted the
							// same way but given the ColorTableLink background, then appended
							// after the real indexes in indexResult's row list.
							if (isVirtual) {
								if (vIndexResult.getRows() != null
										&& vIndexResult.getRows().size() > 0) {
									Color backColor1 = ColorFactory
											.getInstance().getColor(
													"ColorTableLink");
									List rows = vIndexResult.getRows();
									if (rows != null && rows.size() > 0) {
										for (int i = 0; i < rows.size(); i++) {
											if (!(rows.get(i) instanceof DSGridItemModel)) {
												DSGridItemModel itemModel = new DSGridItemModel();
												itemModel
														.setBackground(backColor1);
												// conversion
												itemModel
														.addAll((List) rows
																.get(i));
												rows.set(i, itemModel);
											}
										}
									}
									indexResult.getRows().addAll(
											vIndexResult.getRows());
								}
							}

						}
						// Setting the input lets IndexGridContentProvider build the columns and
						// indexColumnInfo on first use, so the pack call must come after it.
						indexGridViewer.setInput(indexResult);
						if (isPack) {
							// Column widths are packed only when a result was accepted.
							indexColumnInfo.pack(indexGridViewer.getGrid());
						}
					}
				} else {
					if (indexGridViewer != null) {
						indexGridViewer.setInput(null);
					}
				}
				/**
				 * Receive information of Column table of Index.
				 */
				if (columnResult != null) {
					if (columnResult.isException()) {
						MessageDialog
								.openError(
										getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Received_Index_Column,
										columnResult.getException());
						columnResult = null;
					} else if (columnResult.getRows() == null) {
						pluginInstance
								.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetailIndexComposite_1);
						columnResult = null;
					} else {
						// A usable column result clears any earlier error message.
						pluginInstance.setErrorMessage("");
					}
					isPack = false;
					if (columnGridViewer != null) {

						// Virtual index that does not actually exist
						boolean isVirtual = false;
						if (columnAction instanceof ExplainSqlActionDB2) {
							isVirtual = ((ExplainSqlActionDB2) columnAction)
									.isVirtual();
						}
						// if virtual, make new list for sorting
						if (isVirtual && vColumnResult != null) {
							List list = new ArrayList();
							list.addAll(vColumnResult.getRows());
							if (columnAction != null
									&& columnAction.getParameterMap() != null) {
								// VIRTUALMAP in the action's parameters maps "IXCREATOR.IXNAME" to
								// a map whose COLUMNMODEL entry lists IndexSeqColNM objects.
								LinkedHashMap virtualMap = (LinkedHashMap) columnAction
										.getParameterMap().get("VIRTUALMAP");
								if (virtualMap != null) {
									Iterator iter = list.iterator();
									List remove = new ArrayList();
									while (iter.hasNext()) {
										List row = new ArrayList();
										row = (List) iter.next();
										String ixCreator = (String) row
												.get(vColumnResult
														.getColumnIndex("IXCREATOR"));
										String ixName = (String) row
												.get(vColumnResult
														.getColumnIndex("IXNAME"));
										String colName = (String) row
												.get(vColumnResult
														.getColumnIndex("COLNAME"));

										// Each virtual row's COLSEQ cell is overwritten with the
										// seq of the IndexSeqColNM whose name equals the row's
										// COLNAME. Example: for index U1.IX1 with models (C2, seq
										// 1) and (C1, seq 2), the C1 row gets COLSEQ 2 and the C2
										// row gets 1.
										HashMap map = (HashMap) virtualMap
												.get(ixCreator + "." + ixName);
										List colModel = (List) map
												.get("COLUMNMODEL");
										Iterator colIter = colModel.iterator();
										while (colIter.hasNext()) {
											IndexSeqColNM model = (IndexSeqColNM) colIter
													.next();
											if (model.getName()
													.equals(colName)) {
												row
														.set(
																vColumnResult
																		.getColumnIndex("COLSEQ"),
																model.getSeq());
											}
										}
									}
									// The renumbered rows are sorted on COLSEQ and appended after
									// the real index columns; in the example above, C2 comes
									// before C1.
									List datas = ListUtils
											.makeList(ListUtils
													.sort(
															list,
															vColumnResult
																	.getColumnIndex("COLSEQ")));
									columnResult.getRows().addAll(datas);
								}
							}

						}
						// Packing happens whenever a column result survived, even one with zero
						// rows.
						if (columnResult != null) {
							isPack = true;
						}

						// Reset row backgrounds
						List newRows = makeIndexSelectionRow(columnResult, -1,
								-1);
						// Passing -1, -1 highlights nothing, so every column row starts with no
						// background and any earlier selection colouring is gone; with a null
						// result the empty list is discarded.
						if (columnResult != null) {
							columnResult.setRows(newRows);
						}
						// As with the index grid, setting the input builds the columns and
						// columnColumnInfo on first use, before the pack below.
						columnGridViewer.setInput(columnResult);

						if (isPack) {
							columnColumnInfo
									.pack(columnGridViewer.getGrid());
						}
					}
				} else {
					columnGridViewer.setInput(null);
				}
				// distribution information clear
				if (distComposite != null
						&& distComposite.getDistGridViewer() != null) {
					distComposite.getDistGridViewer().setInput(null);
				}
			}
		}
	}

	/**
	 * Set the selected item in the index table as a new line.
	 * 
	 * @param indexSchema
	 * @param indexName
	 */
	public void setIndexTableSelected(String indexSchema, String indexName) {
		// Does nothing until the index grid exists. Both grids are highlighted for the given
		// index, each located by its header names through setSelectedTable().
		if (indexGridViewer != null) {
			isSelected = setSelectedTable(indexGridViewer, indexResult,
					indexSchema, indexName);
			setSelectedTable(columnGridViewer, columnResult, indexSchema,
					indexName);
		}
	}

	/**
	 * Restore the default row background when there is no selected line in
	 * the index table.
	 */
	public void setIndexTableNoneSelected() {
		// Clears the highlight in both grids by rebuilding their rows with no selected range,
		// which also drops the virtual-index colour in the index grid; both viewers must already
		// exist.
		GridTableViewer viewer = null;
		viewer = indexGridViewer;
		SqlResult viewerResult = (SqlResult) indexGridViewer.getInput();
		if (viewerResult != null) {
			// Build item model rows.
			List newRows = makeIndexSelectionRow((SqlResult) viewer.getInput(),
					-1, -1);
			viewerResult.setRows(newRows);
		}
		viewer.setInput(viewerResult);

		viewer = columnGridViewer;
		viewerResult = (SqlResult) columnGridViewer.getInput();
		if (viewerResult != null) {
			// Build item model rows.
			List newRows = makeIndexSelectionRow((SqlResult) viewer.getInput(),
					-1, -1);
			viewerResult.setRows(newRows);
		}
		viewer.setInput(viewerResult);
	}

	/**
	 * Generate line objects selected in the index table.
	 * 
	 * @param viewerResult
	 *            Index Table Result SqlResult
	 * @param startIndex
	 *            selected row start position
	 * @param endIndex
	 *            selected row end position
	 * @return Generated line object list
	 */
	private List makeIndexSelectionRow(SqlResult viewerResult, int startIndex, int endIndex) {
		// Builds a fresh DSGridItemModel per row with the same cells. Rows i with startIndex <= i
		// <= endIndex get the theme's focus-row colour, and all others a null background. With -1,
		// -1 no row index qualifies, so every earlier colour is cleared; a null result gives an
		// empty list.
		ThemeManager themeMgr = ThemeManager.getInstance();
		ArrayList rows = new ArrayList();
		List viewerRows;
		if (viewerResult != null) {
			viewerRows = viewerResult.getRows();
			for (int i = 0; i < viewerRows.size(); i++) {
				Color backColor = null;
				List resultRow = ((List) viewerRows.get(i));
				DSGridItemModel itemModel = new DSGridItemModel();
				itemModel.addAll(resultRow);
				// Example: startIndex 1 and endIndex 2 over four rows colour rows 1 and 2 and
				// leave rows 0 and 3 plain.
				if (i >= startIndex && i <= endIndex) {
					backColor = themeMgr.getGridTableViewerFocusRowColor();
				} else {
					backColor = null;
				}
				itemModel.setBackground(backColor);
				rows.add(itemModel);
			}
		} else {
			return rows;
		}
		return rows;
	}

	/**
	 * Set the page header of the table.
	 * 
	 * @param viewer
	 *            grid viewer
	 * @param header
	 *            headerData String array
	 */
	private void setIndexGridHeader(GridTableViewer viewer, String[] header) {
		// Called from IndexGridContentProvider only while the grid has no columns. It creates one
		// movable, left-aligned column per header, with a tooltip only where the help table has
		// text for that header.
		Grid grid = viewer.getGrid();
		String toolTip;
		DSGridColumnModel columnModel;
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText(
					header[i], ExplainColumnHelpConstantsZOS.USABLE_INDEXES);
			if (toolTip != null && toolTip.length() > 0) {
				columnModel = new DSGridColumnModel(0);
				columnModel.setToolTipText(toolTip);
				column.setData(columnModel);
			}
		}
		// add Column filter listener
		String connectionKey = indexAction.getConnectionKey();
		indexColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance()
				.getColumnFilter(connectionKey + "ExplainIndexList",
						grid);
		indexColumnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, indexColumnInfo);
		// Header mouse-up and mouse-down events go to a GridHeaderEventListener wired with the
		// same filter, while key releases and column moves go to the filter itself.
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer,
				SWT.DOWN, false, indexColumnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Move, indexColumnInfo);
		}
	}

	/**
	 * Set the page header of the table.
	 * 
	 * @param viewer
	 *            grid viewer
	 * @param header
	 *            headerData String array
	 */
	private void setColumnGridHeader(GridTableViewer viewer, String[] header) {
		// Works like setIndexGridHeader(), but with the columns-of-index help texts and its own
		// filter key; here the filter itself handles mouse-up, and no header event listener is
		// added.
		Grid grid = viewer.getGrid();
		String toolTip;
		DSGridColumnModel columnModel;
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText(
					header[i],
					ExplainColumnHelpConstantsZOS.COLUMNS_OF_INDEX);
			if (toolTip != null && toolTip.length() > 0) {
				columnModel = new DSGridColumnModel(0);
				columnModel.setToolTipText(toolTip);
				column.setData(columnModel);
			}
		}
		// add Column filter listener
		String connectionKey = indexAction.getConnectionKey();
		columnColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance()
				.getColumnFilter(connectionKey + "ExplainIndexColumnList",
						grid);
		columnColumnInfo.apply(grid);
		grid.addListener(SWT.MouseUp, columnColumnInfo);
		grid.addListener(SWT.KeyUp, columnColumnInfo);
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Move, columnColumnInfo);
		}
	}

	/**
	 * Sets the selection listener of the index table.
	 * 
	 * @param listener
	 */
	public void addSelectionListener(SelectionListener listener) {
		// To prevent listener from overlapping
		try {
			// Removing first keeps a listener registered at most once, however often this is
			// called. Exceptions are swallowed, so calling it before receive() has built the grid
			// registers nothing.
			indexGridViewer.getGrid().removeSelectionListener(listener);
		} catch (Exception e) {
		}

		try {
			indexGridViewer.getGrid().addSelectionListener(listener);
		} catch (Exception e) {
		}
	}

	/**
	 * Double clicks on the index grid do nothing here; only mouseDown() is used.
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * Set the selected object as a new input to the column grid viewer of the index table
	 * 
	 * @param eventSource
	 *            object that triggered the selection event
	 */
	private void setColTableSelected(Object eventSource) {
		// Highlights, in the column grid only, the rows of the index selected in the given grid;
		// nothing changes when no row is selected or its schema or name cannot be read.
		Grid grid = (Grid) eventSource;
		HashMap paramMap = getSelectedObjectParamMap(grid, false);
		if (paramMap != null) {
			setSelectedTable(columnGridViewer, columnResult, (String) paramMap
					.get("__SCHEMA__"), (String) paramMap
					.get("__NAME__"));
		} // if
	}

	/**
	 * Right-click below the header: show the context menu.
	 */
	public void mouseDown(MouseEvent e) {
		// Reacts only to the right button below the header, or anywhere when the header is hidden,
		// so right clicks on column headers do not open this menu.
		Grid grid = (Grid) e.getSource();
		if ((e.button == 3)
				&& ((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid
						.getHeaderVisible())) {
			Menu popup = grid.getMenu();
			MenuItem menuItem;
			MenuItem menuI;
			// The menu is built once, and only when catalog search is allowed; it is then stored
			// on the grid and reused. Without search rights no menu is shown.
			if (popup == null && connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()) {
				popup = new Menu(grid.getShell(), SWT.POP_UP);
				// Index Info Search
				menuItem = new MenuItem(popup, SWT.PUSH);
				menuItem.setText(NLS_Constants.POPUP_Index_Catalog);
				menuItem.setImage(pluginInstance.getImage("icons/angelus/major/ObjectBrowser_16.png"));
				menuItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						// The connection is looked up again from indexAction at click time. The
						// selected row's __SCHEMA__ and __NAME__ are passed to the catalog
						// browser, which opens the z/OS or LUW index object.
						String connectionKey = indexAction.getConnectionKey();
						ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
						GotoObjectBrowserAction action = new GotoObjectBrowserAction();
						action.setConnectionKey(connectionKey);
						HashMap paramMap = getSelectedObjectParamMap(grid, true);
						action.setParamMap(paramMap);
						if(connInfo.isConnectedToZOS()){
							action.setMenuId("ZOS.catalog.object.Index");
						}else{
							action.setMenuId("LUW.catalog.object.Index");
						}
						action.run();
					}
				});
				
				// ZOS UPDATE_RUNSTATS
				if (connInfo.isConnectedToZOS() && connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats()){
					menuItem = new MenuItem(popup, SWT.PUSH);
					menuItem.setText(NLS_Constants.LABEL_UPDATE_RUNSTATS);
					menuItem.setImage(pluginInstance.getImage("icons/angelus/major/ObjectBrowser_16.png"));
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							super.widgetSelected(e);
							try {
								UpdateRunstatsIndexDialog uprs = new UpdateRunstatsIndexDialog(
										self.getShell(),
										SWT.MAX | SWT.RESIZE);
								uprs.setConnection(indexAction.getConnection());

								uprs.setConnectionKey(connInfo
										.getConnectionKey());
								uprs.setParameterMap(getUpdateRunStatsIndexParam(grid.getSelection()));
								uprs.setParentComposite(self);
								uprs.open();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
				}

				// The DDL submenu uses the same condition as the RUNSTATS item.
				if (connInfo.isConnectedToZOS() && connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats()){
					//DDL
					menuItem = new MenuItem(popup, SWT.CASCADE);
					menuItem.setText(NLS_Constants.POPUP_DDL_Generator);
					menuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/DDL.png"));
					Menu subMenu = new Menu(menuItem);
					menuItem.setMenu(subMenu);

					//Index only
					menuI = new MenuItem(subMenu, SWT.PUSH);
					menuI.setText(NLS_Constants.POPUP_Index_Only);
					menuI.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							super.widgetSelected(e);
							// Uses the first selected row of the index grid. Column positions are
							// looked up by header name, so columns moved by the user are still
							// read correctly.
							if ((indexGridViewer != null)&&(indexAction != null)
									&&(indexAction.getParameterMap() != null)){
								ZOSDDLGenAction ddlAction = new ZOSDDLGenAction();
								GridItem gridItem = indexGridViewer.getGrid().getSelection()[0];
								String creator = gridItem.getText(GridUtils.getColumnIndex(grid, "CREATOR"));
								String name = gridItem.getText(GridUtils.getColumnIndex(grid, "NAME"));
								String tbcreator = gridItem.getText(GridUtils.getColumnIndex(grid, "TBCREATOR"));
								String tbname = gridItem.getText(GridUtils.getColumnIndex(grid, "TBNAME"));
								// A row counts as virtual when its data object is among
								// vIndexResult's rows, and that choice selects the virtual-index
								// DDL statement.
								boolean isVirtualIndex = (vIndexResult != null) &&
										vIndexResult.getRows().contains(gridItem.getData());
								// The four keys are written into indexAction's own parameter map,
								// not into a copy, so they remain on it afterwards.
								HashMap param = indexAction.getParameterMap();
								param.put("__SCHEMA__",creator);
								param.put("__NAME__",name);
								param.put("__TBCREATOR__",tbcreator);
								param.put("__TBNAME__",tbname);
								ddlAction.setParameterMap(param);
								if (isVirtualIndex) {
									ddlAction.setId("ZOS.catalog.object.VirtualIndex.DDLGen");
								} else {
									ddlAction.setId("ZOS.catalog.object.Index.DDLGen");
								}
								ddlAction.setConnectionKey(indexAction.getConnectionKey());
								ddlAction.setTarget(new ISqlActionTarget(){
									// Exception results show an error, empty results an
									// information dialog, and a String result opens a modal DDL
									// viewer titled with the result message; other data types are
									// ignored.
									public void receive(ISqlAction action, Object object) {
										if ((object != null)&&(object instanceof IResult)){
											IResult result = (IResult)object;
											if (result.isException()){
												Exception e = result.getException();
												MessageDialog.openError(self.getShell(),
														NLS_Constants.DIALOG_Internal_Error,
														NLS_Constants.MESSAGE_Not_Receive_DDL_Info, e);
											}else{
												if (result.isNull()){
													MessageDialog.openInformation(
															self.getShell(),
															NLS_Constants.DIALOG_Information,
															NLS_Constants.TEXT_DATANOTFOUND);
												}else{
													Object ddlInfo = result.getData();
													if (ddlInfo instanceof String){
														String title = NLS_Constants.DIALOG_DDL_Information + " : " +
														result.getMessage();
														DDLViewDialog dialog = new DDLViewDialog(
																self.getShell(),
																SWT.MAX | SWT.RESIZE);
														dialog.setTitle(title);
														dialog.setInitialSize(500, 400);
														dialog.setTextString((String)ddlInfo);
														dialog.setBlockOnOpen(true);
														dialog.setConnectionKey(indexAction.getConnectionKey());
														dialog.open();
													}
												}
											}
										}
									}
								});
								try {
									// Runs the DDL generation asynchronously; exceptions from
									// dispatching it are only printed.
									ThreadDispatcher.async(ddlAction,"ExplainIndexDDLGen");
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});
				}
				grid.setMenu(popup);
				popup.setVisible(true);
			}else if (popup != null){
				popup.setVisible(true);
			}
		} // if
	}

	/**
	 * UpdateRunstatsIndexDialog
	 * @param item
	 * @return
	 */
	private HashMap getUpdateRunStatsIndexParam(GridItem[] item){
		// Reads cells 2, 3, 7, 8, 5, 6, 9 and 11 of the first selected row's data, trimmed, so it
		// relies on the index result's column order and on at least one row being selected.
		HashMap param = new HashMap();
		param.put("__SCHEMA__", ((List) item[0].getData()).get(2).toString().trim());
		param.put("__NAME__", ((List) item[0].getData()).get(3).toString().trim());
		param.put("__FIRSTKEYCARDF__", ((List) item[0].getData()).get(7).toString().trim());
		param.put("__FULLKEYCARDF__", ((List) item[0].getData()).get(8).toString().trim());
		param.put("__NLEAF__", ((List) item[0].getData()).get(5).toString().trim());
		param.put("__NLEVELS__", ((List) item[0].getData()).get(6).toString().trim());
		param.put("__CLUSTERRATIO__", ((List) item[0].getData()).get(9).toString().trim());
		param.put("__CLUSTERED__", ((List) item[0].getData()).get(11).toString().trim());
		return param;
	}

	/**
	 * UpdateRunstatsColumnDialog 
	 * @param item
	 * @return
	 */
	private HashMap getUpdateRunStatsColumnParam(GridItem[] item) {
		// Reads cells 12, 13, 3, 7, 10 and 11 of the first selected column row; like the index
		// variant, it depends on the column result's fixed column order and on a selection
		// existing.
		HashMap param = new HashMap();
		param.put("__SCHEMA__", ((List) item[0].getData()).get(12).toString().trim());
		param.put("__TBNAME__", ((List) item[0].getData()).get(13).toString().trim());
		param.put("__NAME__", ((List) item[0].getData()).get(3).toString().trim());
		param.put("__COLCARDF__", ((List) item[0].getData()).get(7).toString().trim());
		param.put("__HIGH2KEY__", ((List) item[0].getData()).get(10).toString().trim());
		param.put("__LOW2KEY__", ((List) item[0].getData()).get(11).toString().trim());
		return param;
	}
	
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Refreshes index information.
	 */
	public void refreshIndex() {
		// The flag makes the reply skip the layout check in receive(). With a refresh listener
		// set, the refresh is delegated to it with a null event; otherwise the stored EXPLAIN
		// action reruns asynchronously and reports back to this composite.
		isRefreshIndex = true;
		if (refreshListener != null) {
			refreshListener.mouseDoubleClick(null);
		} else {
			indexAction.setTarget(this);
			try {
				ThreadDispatcher.async(indexAction, "Indexes Refresh");
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog
						.openError(
								pluginInstance.getPluginWindow().getShell(),
								NLS_Constants.DIALOG_Internal_Error,
								NLS_Constants.MESSAGE_Not_Update_Object_Info,
								e);
			}
		}
	}

	/**
	 * Refreshes index column information.
	 */
	public void refreshColumn() {
		// Sets both flags, so receive() keeps the widgets either way; columnAction is the same
		// object as indexAction, so the whole index detail reloads.
		isRefreshColumn = true;
		isRefreshIndex = true;
		if (refreshListener != null) {
			refreshListener.mouseDoubleClick(null);
		} else {
			columnAction.setTarget(this);
			try {
				ThreadDispatcher.async(columnAction, "Column Refresh");
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog
						.openError(
								pluginInstance.getPluginWindow().getShell(),
								NLS_Constants.DIALOG_Internal_Error,
								NLS_Constants.MESSAGE_Not_Update_Object_Info,
								e);
			}
		}
	}

	/**
	 * Keys keep insertion order, so the index grid comes before the column grid; grids not yet
	 * built are left out, giving an empty map before the first receive().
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

	public String getSaveTitle() {
		return NLS_Constants.LABEL_USABLE_INDEXES;
	}

	/**
	 * resultContainer refresh Listener setting method 
	 * @param refreshListener resultContainer refresh Listener
	 */
	public void setRefreshListener(MouseListener refreshListener) {
		// When set, refreshIndex() and refreshColumn() call its mouseDoubleClick(null) instead of
		// rerunning the action themselves.
		this.refreshListener = refreshListener;
	}

	/**
	 * resultContainer refresh Listener acquisition method 
	 * @return resultContainer refresh Listener
	 */
	public MouseListener getRefreshListener() {
		return this.refreshListener;
	}

	/**
	 * Inner class of index table
	 */
	class IndexGridContentProvider implements IStructuredContentProvider {

		/**
		 * Captured on the first inputChanged() and used to reach the grid.
		 */
		private StructuredViewer viewer;

		public IndexGridContentProvider() {
		}

		public void inputChanged(org.eclipse.jface.viewers.Viewer v,
				Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = ((StructuredViewer) v);
			}
			// Columns are created only while the grid has none, that is, from the first non-null
			// input; later inputs reuse those headers even if their column list differs.
			if (oldInput != newInput) {
				ISqlResult result = (ISqlResult) newInput;
				if (result != null) {
					if (((GridTableViewer) viewer).getGrid().getColumnCount() == 0) {
						setIndexGridHeader(((GridTableViewer) viewer), result
								.getColumnsArray());
					}
				}
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * A null input yields null rather than an empty array.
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
	 * Inner class of column table 
	 */
	class ColumnGridContentProvider implements IStructuredContentProvider {

		private StructuredViewer viewer;

		public ColumnGridContentProvider() {
		}

		public void inputChanged(org.eclipse.jface.viewers.Viewer v,
				Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = ((StructuredViewer) v);
			}
			if (oldInput != newInput) {
				ISqlResult result = (ISqlResult) newInput;
				if (result != null) {
					// Same rule as the index provider: headers come from the first non-null input
					// only, through setColumnGridHeader().
					if (((GridTableViewer) viewer).getGrid().getColumnCount() == 0) {
						setColumnGridHeader(((GridTableViewer) viewer), result
								.getColumnsArray());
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
	 * Value holder for one column of a virtual index, kept in the COLUMNMODEL lists of VIRTUALMAP;
	 * receive() matches getName() against a row's COLNAME and copies getSeq() into its COLSEQ
	 * cell. colNO and ording are carried but not read in this class.
	 */
	public class IndexSeqColNM{
		private String name = null;
		private Integer seq = null;
		private String ording = null;
		private Integer colNO = null;
		
		/**
		 * The constructor's argument order differs from the field order: colNO comes before seq.
		 */
		public IndexSeqColNM(String name, Integer colNO, Integer seq, String ording){
			this.name = name;
			this.seq = seq;
			this.ording = ording;
			this.colNO = colNO;
		}
		
		public String getName() {
			return name;
		}
		
		public Integer getSeq() {
			return seq;
		}
		
		public String getOrding() {
			return ording;
		}
		
		public Integer getColNO() {
			return colNO;
		}
	}

}
