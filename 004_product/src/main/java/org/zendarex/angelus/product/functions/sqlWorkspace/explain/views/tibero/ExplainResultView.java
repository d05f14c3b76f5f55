/*
 * Shows a database explain plan as an expandable tree grid with a tool bar that steps through plan
 * nodes by their order number. receive accepts only a plan action with a plan result, and
 * showResult then builds the tool bar and grid through createViewer. It fills a statistics model
 * from the result, makes the model's first root the viewer input, expands and packs the tree, and
 * selects the node with order 1. One NavigationSelectionListener serves both the tool items and
 * the grid: button clicks go to navigate, and grid selections go to updateNavigationState, which
 * enables buttons by comparing the selected order with 1 and the maximum order. The two nested
 * label providers map plan operation names to icons.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainTreeTableContentProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridKeyListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExplainResultView extends Composite 
	implements IExplainResultSaveComposite,ISqlActionTarget {
	
	/**
	 * Icon loader for the tool bar buttons and for ExplainTreeLabelProvider;
	 * ExplainTreeColumnLabelProvider keeps its own field of the same kind.
	 */
	private WorkbenchManager imageManager = WorkbenchManager.getInstance();
	
	/**
	 * Both the tool bar and the viewer stay null until createViewer runs from showResult, so
	 * callers of refreshTheme and the selection-listener methods must allow for null.
	 */
	private ToolBar toolBar  = null;
	private GridTreeViewer treeViewer = null;	
	/**
	 * Set by showResult and read by getCompareString, by navigate's LAST case and by
	 * updateNavigationState; while it is null, those two methods use the grid's item count as the
	 * maximum order.
	 */
	private ExplainStatisticsTreeModelTIBERO statisticsModel = null;
	/**
	 * Stored by receive before showResult runs, so createViewer can already read its connection
	 * key when it attaches the object detail opener.
	 */
	private ISqlAction sqlAction = null;
	
	/** navigation directions, also the tool item indexes of the tool bar */
	private static final int FIRST = 0;
	/**
	 * These values are both the switch cases in navigate and the indexes passed to
	 * toolBar.getItem, so createToolBar must add its four items in exactly this order.
	 */
	private static final int PREVIOUS = 1;
	private static final int NEXT = 2;
	private static final int LAST = 3;
	
	/** 
	 * Constructor of this class.
	 * @param parent Composite
	 * @param style int
	 */
	public ExplainResultView (Composite parent, int style) {
		// A single-column layout stacks the tool bar above the grid.
		super(parent, style);
		GridLayout grid = new GridLayout(1, false);
		grid.horizontalSpacing = 0;
		grid.verticalSpacing = 0;
		
		//parent의 여유 1씩 주기
		grid.marginTop = 1;
		grid.marginBottom = 2;
		grid.marginLeft = 1;
		grid.marginRight = 1;
		
		grid.marginHeight = 0;
		grid.marginWidth = 0;

		setLayout(grid);
	}

	/**
	 * @param parent Composite
	 */
	private void createViewer(Composite parent) {
		
		// The listener is created first because every tool item registers it as soon as the item
		// exists; its tool bar and grid references are filled in afterwards.
		NavigationSelectionListener l = new NavigationSelectionListener();
		toolBar = createToolBar(parent, l);
		if(toolBar != null) {
			l.setToolBar(toolBar);
		}		
		
		// Each call adds another tool bar and grid as children of this composite, and the fields
		// then point to the newest ones.
		treeViewer = new GridTreeViewer(parent,  SWT.VIRTUAL | SWT.BORDER 
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		
		treeViewer.setContentProvider(new ExplainTreeTableContentProvider());
		// The label provider is built from the viewer's control, so the viewer must exist first.
		ExplainTreeColumnLabelProvider tlabelProvider = new ExplainTreeColumnLabelProvider(treeViewer.getControl());
		treeViewer.setLabelProvider( tlabelProvider );
		Grid grid = treeViewer.getGrid();
		grid.setRowHeaderVisible(false);
		
		// The grid shares the navigation listener, so a click on a row also refreshes which
		// navigation buttons are enabled.
		grid.addSelectionListener(l);
		l.setControl(grid);
		
		grid.setLinesVisible(false);
		
		grid.setHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(gridData);
		
		grid.addKeyListener(new GridKeyListener());
		// addColumns creates columns in a fixed order; getCellObject and getColumnImage use those
		// positions as column indexes.
		addColumns(grid);
		OptionManager.getInstance().getPreferenceListener().addViewer(treeViewer);
		// The opener needs a connection key, so it is attached only when receive has stored an
		// action before this runs.
		if(sqlAction != null) {
			grid.addMouseListener(new ObjectDetailOpener(getShell(), sqlAction.getConnectionKey()));
		}
	}

	/**
	 * @param grid Grid
	 */
	private void addColumns(Grid grid) {
	    // Column positions: 0 ID, 1 ORDER, 2 the tree column with operation names, 3 to 7 object
	    // and partition fields (initially hidden), 8 and 9 predicates.
	    GridColumn colID = new GridColumn(grid, SWT.LEFT);
	    colID.setText("ID");	    
	    colID.setVisible(true);
	    colID.setWidth(20);

	    GridColumn colOrder = new GridColumn(grid, SWT.LEFT);
	    colOrder.setText("ORDER");
	    colOrder.setVisible(true);
	    colOrder.setWidth(20);
	    
	    GridColumn colROW_SOURCE_OPERATIONS = new GridColumn(grid, SWT.LEFT);
	    colROW_SOURCE_OPERATIONS.setText("ROW SOURCE OPERATIONS");
	    colROW_SOURCE_OPERATIONS.setVisible(true);
	    colROW_SOURCE_OPERATIONS.setWidth(100);
	    // Only this column draws the expand and collapse tree structure, and it is also the only
	    // column where getColumnImage returns icons.
	    colROW_SOURCE_OPERATIONS.setTree(true);

	    GridColumn colOBJECT_TYPE = new GridColumn(grid, SWT.LEFT);
	    colOBJECT_TYPE.setText("OBJECT_TYPE");
	    colOBJECT_TYPE.setVisible(false);
	    colOBJECT_TYPE.setWidth(20);
	    
	    GridColumn colOBJECT_OWNER = new GridColumn(grid, SWT.LEFT);
	    colOBJECT_OWNER.setText("OBJECT_OWNER");
	    colOBJECT_OWNER.setVisible(false);
	    colOBJECT_OWNER.setWidth(20);
	    
	    GridColumn colOBJECT_NAME = new GridColumn(grid, SWT.LEFT);
	    colOBJECT_NAME.setText("OBJECT_NAME");
	    colOBJECT_NAME.setVisible(false);
	    colOBJECT_NAME.setWidth(20);
	    
	    GridColumn colPART_START = new GridColumn(grid, SWT.LEFT);
	    colPART_START.setText("PART-START");
	    colPART_START.setVisible(false);
	    colPART_START.setWidth(20);
	    
	    GridColumn colPART_END = new GridColumn(grid, SWT.LEFT);
	    colPART_END.setText("PART-END");
	    colPART_END.setVisible(false);
	    colPART_END.setWidth(20);
	    
	    GridColumn colACCESS_PREDICATES = new GridColumn(grid, SWT.LEFT);
	    colACCESS_PREDICATES.setText("ACCESS PREDICATES");
	    colACCESS_PREDICATES.setVisible(true);
	    colACCESS_PREDICATES.setWidth(20);
	    
	    GridColumn colFILTER_PREDICATES = new GridColumn(grid, SWT.LEFT);
	    colFILTER_PREDICATES.setText("FILTER PREDICATES");
	    colFILTER_PREDICATES.setVisible(true);
	    colFILTER_PREDICATES.setWidth(20);

		// The named column filter can change which columns are shown; apply runs after all ten
		// columns exist so it sees every one.
		TableGridColumnFilter tiberoColumFilter 
			= PluginInstance.getInstance().getColumnFilter("TiberoExplainTreeGrid", grid);
	    tiberoColumFilter.apply(grid);

	    // The filter also listens for mouse-up, key-up and column-move events on the grid.
	    grid.addListener(SWT.MouseUp, tiberoColumFilter);	
	    grid.addListener(SWT.KeyUp, tiberoColumFilter);		    
	    int gridcnt = grid.getColumnCount();

	    // Move listeners are attached only to the columns that exist at this point, so a column
	    // added later would not notify the filter when moved.
	    for(int i = 0; i < gridcnt; i++) 
	    	grid.getColumn(i).addListener(SWT.Move, tiberoColumFilter );
	    
	    // repack the columns whenever a tree node is expanded or collapsed
	    final Listener packListener = new Listener() {
	          @Override
	          public void handleEvent(Event event) {
	              if (event.widget instanceof Grid) {
	            	  GridUtils.packColumns((Grid) event.widget, false);
	    	      }		    
	          }
	    };
	    
	    grid.addListener(SWT.Expand, packListener);
	    grid.addListener(SWT.Collapse, packListener);
	    
		// Applies the shared base text font and grid colors to the grid.
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		ResourceFactory.applyGridColor(grid);
	}
		

	/**
	 * @param parent Composite
	 * @param l SelectionListener
	 * @return ToolBar
	 */
	private ToolBar createToolBar(Composite parent, SelectionListener l) {
		// WRAP lets the four buttons flow onto more lines when the view is narrow.
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);			
		toolBar.setLayoutData(gridData);
		
		// Items are created in FIRST, PREVIOUS, NEXT, LAST order to match the index constants. The
		// listener identifies each button by its tooltip text, so the four message texts must
		// differ from one another.
		ToolItem itemFirst = new ToolItem(toolBar, SWT.PUSH);
		itemFirst.setImage(imageManager.loadImage("icons/angelus/Workspace/arrow_first.png"));
		itemFirst.setToolTipText(Messages2.moveFirst);	
		itemFirst.addSelectionListener(l);
		
		ToolItem itemPrepSqlBack = new ToolItem(toolBar, SWT.PUSH);;
		itemPrepSqlBack.setToolTipText(Messages2.movePrevious);
		itemPrepSqlBack.setImage(imageManager.loadImage("icons/angelus/Workspace/arrow_back.png"));
		itemPrepSqlBack.addSelectionListener(l);		
				
		ToolItem itemPrepSqlNext = new ToolItem(toolBar, SWT.PUSH);
		itemPrepSqlNext.setToolTipText(Messages2.moveNext);
		itemPrepSqlNext.setImage(imageManager.loadImage("icons/angelus/Workspace/arrow_next.png"));
		itemPrepSqlNext.addSelectionListener(l);
		
		ToolItem itemPrepSqlForward = new ToolItem(toolBar, SWT.PUSH);
		itemPrepSqlForward.setToolTipText(Messages2.moveLast);
		itemPrepSqlForward.setImage(imageManager.loadImage("icons/angelus/Workspace/arrow_end.png"));
		itemPrepSqlForward.addSelectionListener(l);
		return toolBar;
	}
	
	/**
	 * Returns no title.
	 */
	@Override
	public String getSaveTitle() {
		return null;
	}

	/**
	 * When the first child is a tab folder, returns a map from tab text to tab control, in tab
	 * order. Tabs with no text, no control or a disposed control are skipped. If two tabs share a
	 * text, the later control replaces the earlier one but keeps the earlier one's position.
	 * Otherwise the map is empty.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {	
		LinkedHashMap map = new LinkedHashMap();
		if(getChildren() != null && getChildren().length > 0 && getChildren()[0] instanceof CTabFolder) {
			CTabFolder tabFolder = (CTabFolder) getChildren()[0];
			CTabItem item = null;
			for(int idx = 0; idx < tabFolder.getItemCount(); idx ++) {
				item = tabFolder.getItem(idx);
				if(item != null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()) {
					map.put(item.getText(), item.getControl());
				}
			}
			return map;
		}
		return map;
	}
	
	/**
	 * Returns null until showResult has stored a statistics model; after that, returns the model's
	 * compare string.
	 */
	public String getCompareString() {
		String message = null;
		
		if(statisticsModel != null) {
			message = statisticsModel.getCompareStr();
		}
		return message;
	}
	
	/**
	 * 실행계획 정보를 보여준다.
	 * @param request5 ISqlAction
	 * @param object Object
	 */
	@Override
	public void receive(ISqlAction request5, Object object) {
		// Ignores every other action or result type, so only this database's explain results reach
		// the viewer.
		if(request5 instanceof ExplainSqlActionTIBERO && object instanceof ExplainSqlResultTIBERO) {
			ExplainSqlResultTIBERO exResult = (ExplainSqlResultTIBERO)object;
			SqlResult result = exResult.getResult();
			// The action is replaced even when the result turns out to be null; in that case
			// nothing else changes.
			this.sqlAction = request5;
			if(result != null) {
				ExplainStatisticsTreeModelTIBERO cStatisticsModel = showResult(this, exResult);
				// showResult has already stored the model in the field; this assignment only
				// repeats it when the returned model is not null.
				if(cStatisticsModel != null)
					this.statisticsModel = cStatisticsModel;
			}
		}
	}

	/**
	 * @param parent
	 * @param exResult
	 * @return ExplainStatisticsTreeModelTIBERO
	 */
	private ExplainStatisticsTreeModelTIBERO showResult(Composite parent, ExplainSqlResultTIBERO exResult) {

		// Builds a new tool bar and grid on this composite before any data is loaded.
		createViewer(this);

		// The model is keyed by the result's statement id and is then filled from the whole
		// explain result.
		ExplainStatisticsTreeModelTIBERO statisticsModel = new ExplainStatisticsTreeModelTIBERO(exResult.getStatementId());

		if(statisticsModel != null) {
			statisticsModel.setData(exResult);
			this.statisticsModel = statisticsModel;
			if(treeViewer != null) {
				// Only the first root becomes the viewer input, so get(0) needs at least one root;
				// an empty list throws IndexOutOfBoundsException.
				List rootList = statisticsModel.getRootList();
				treeViewer.setInput(rootList.get(0));
				// Rows are expanded before columns are packed, so the widths account for nested
				// rows too.
				treeViewer.expandAll();
				treeViewer.refresh();
				GridUtils.packColumns(treeViewer.getGrid(), false);
				treeViewer.refresh();
				//최초 선택.. 
				this.navigate(treeViewer.getControl(), this.toolBar, FIRST);		
			}
		}
		return statisticsModel;
	}
	
	/**
	 * Returns the index of the item with the given order, or -1.
	 * @param control
	 * @param order
	 * @param foward
	 * @return int
	 */
	private int findItemIndex(Control control, int order, boolean foward) {
		// Walks the rows in index order and returns the first row whose data is plan data with
		// exactly the requested order. If no row matches, the result is -1; for example, with
		// orders 1 to 5, asking for 6 gives -1.
		int index = -1;
		int searchOrder = foward ? -1 : 9999999; 

		if(control instanceof Grid) {
			Grid grid = (Grid)control;
			
			int count = grid.getItemCount();
			Object object = null;
			int cOrder = -1;
			GridItem treeItem = null;
			for(int idx = 0; idx < count; idx++) {
				treeItem = grid.getItem(idx);;
				object = treeItem.getData();
				
				if(object instanceof IExplainTreeData) {
					cOrder = ((IExplainTreeData)object).getOrder();
					if(cOrder == order) {
						index = idx;
						break;
					} else if(foward) {
						if(cOrder < order && cOrder > searchOrder) {
							searchOrder = cOrder;
						}
					} else {
						if(cOrder > order && cOrder < searchOrder) {
							searchOrder = cOrder;
						}
					}				
				}
			}		

		} else if(control instanceof Tree) {
			// Same exact-order search for a plain SWT tree; SWT's Tree.getItem(int) reaches only
			// top-level items.
			Tree tree = (Tree)control;
			
			int count = tree.getItemCount();
			Object object = null;
			int cOrder = -1;
			TreeItem treeItem = null;
			for(int idx = 0; idx < count; idx++) {
				treeItem = tree.getItem(idx);;
				object = treeItem.getData();
				
				if(object instanceof IExplainTreeData) {
					cOrder = ((IExplainTreeData)object).getOrder();
					if(cOrder == order) {
						index = idx;
						break;
					} else if(foward) {
						if(cOrder < order && cOrder > searchOrder) {
							searchOrder = cOrder;
						}
					} else {
						if(cOrder > order && cOrder < searchOrder) {
							searchOrder = cOrder;
						}
					}				
				}
			}
		}		

		return index;
	}
	
	/**
	 * Selects the item in the given direction and updates the tool bar.
	 */
	private void navigate(Control control, ToolBar toolBar, int direction) {
		// Works out a target order from the direction, looks up its row index, and acts only when
		// that lookup finds a row.
		int index = -1;
		switch(direction) {
			case FIRST:
				// FIRST always looks for order 1.
				index = this.findItemIndex(control, 1, true);
				break;		
			case PREVIOUS:
				if(control instanceof Grid) {
					Grid grid = (Grid)control;
					int selectIndex = grid.getSelectionIndex();
					// With no selection, the row at index 2 is used as the starting point.
					if(selectIndex < 0) selectIndex = 2;
					
					GridItem item = grid.getItem(selectIndex);
					Object data = item.getData();
					if(data instanceof IExplainTreeData) {
						int order = ((IExplainTreeData) data).getOrder();
						// PREVIOUS looks for the selected order minus one; from order 4 it looks
						// for 3. From order 1 it looks for 0, which leaves the index at -1 unless
						// a row has order 0.
						index = this.findItemIndex(control, order-1, true);
					}
				}
				break;
			case NEXT:
				if(control instanceof Grid) {
					Grid grid = (Grid)control;
					int selectIndex = grid.getSelectionIndex();
					if(selectIndex < 0) selectIndex = 2;
					
					GridItem item = grid.getItem(selectIndex);
					Object data = item.getData();
					if(data instanceof IExplainTreeData) {
						int order = ((IExplainTreeData) data).getOrder();
						// NEXT looks for the selected order plus one; from order 4 it looks for 5.
						index = this.findItemIndex(control, order+1, false);
					}
				}
				break;
			case LAST:				
				if(control instanceof Grid) {
					Grid grid = (Grid)control;
					// LAST looks for the model's maximum order, or for the row count when there is
					// no model.
					index = this.findItemIndex(control, this.statisticsModel != null ? this.statisticsModel.getMaxOrder() : grid.getItemCount(), false);
				}
				break;
			default:
				break;
		}
		
		// A failed lookup (-1) leaves the selection and the buttons unchanged.
		if(index >= 0) {
			Grid grid = null;
			IExplainTreeData data = null;
			if (control instanceof Grid) {
				grid = (Grid) control;
				// setSelection raises no event by itself, so a Selection event is sent by hand to
				// keep selection listeners, including the shared navigation listener, in step.
				grid.setSelection(index);
				Event e = new Event();
				grid.notifyListeners(SWT.Selection, e);
				GridItem item = grid.getItem(index);
				grid.setFocusItem(item);
				Object obj = item.getData();
				if(obj instanceof IExplainTreeData) {
					data = (IExplainTreeData)obj;
				}
				// Scrolls the focused row into view, then updates the buttons from that row's
				// data.
				grid.showItem(grid.getFocusItem());

				this.updateNavigationState(grid, toolBar, data);				
			}
		}
	}
	
	/**
	 * @param table
	 * @param toolBar
	 * @param data
	 */
	private void updateNavigationState(Grid table, ToolBar toolBar, IExplainTreeData data) {
		// Does nothing when there is no plan data or no tool bar. Example with a maximum order of
		// 5: at order 1, FIRST and PREVIOUS are disabled and NEXT and LAST are enabled; at order 5
		// it is the other way round; at order 3 all four are enabled.
		if(data != null && toolBar != null) {

			int maxOrder = 0;
			if(this.statisticsModel != null) {
				maxOrder = this.statisticsModel.getMaxOrder();
			} else {
				maxOrder = table.getItemCount();
			}

			toolBar.getItem(FIRST).setEnabled(data.getOrder() > 1);
			toolBar.getItem(PREVIOUS).setEnabled(data.getOrder() > 1);
			toolBar.getItem(NEXT).setEnabled(data.getOrder() < maxOrder);
			toolBar.getItem(LAST).setEnabled(data.getOrder() < maxOrder);
		}
	}
	
	/**
	 * Only refreshes the viewer, and only when it exists, so the label provider redraws the cells.
	 */
	public void refreshTheme(String propertyFile, String isDefault) {
		ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		if(this.treeViewer != null) {
			this.treeViewer.getInput();
			this.treeViewer.refresh();
		}
	}
	
	/**
	 * Removing before adding keeps the listener registered once, because SWT accepts the same
	 * listener more than once. Exceptions from either call, such as a disposed grid, are ignored.
	 */
	public void resetSelectionListener(SelectionListener l) {
		if(this.treeViewer != null && this.treeViewer.getGrid() != null) {
			try { this.treeViewer.getGrid().removeSelectionListener(l); } catch(Exception e) { }
			try { this.treeViewer.getGrid().addSelectionListener(l); } catch(Exception e) { }
		}
	}
	
	
	/**
	 * Removes the listener from the grid when there is one; any exception from the removal is
	 * ignored.
	 */
	public void removeSelectionListener6(SelectionListener l) {
		if(this.treeViewer != null && this.treeViewer.getGrid() != null) {
			try { this.treeViewer.getGrid().removeSelectionListener(l); } catch(Exception e) { }
		}
	}

	
	/**
	 * Single-column text and icon provider for plan data; its colors return null, so the viewer's
	 * default colors apply.
	 */
	class ExplainTreeLabelProvider extends LabelProvider implements IColorProvider {
		
		/**
		 * constructor of this class.
		 */
		public ExplainTreeLabelProvider() {
		}

		/**
		 * @param element Object
		 * @return String
		 */
		@Override
		public String getText(Object element) {
			// Plan data shows its tree text; any other element shows its toString.
			String text = null;
			if(element instanceof ExplainTreeData) {
				ExplainTreeData tree = (ExplainTreeData)element;
				text = tree.getTreeText();
			} else {
				text = element.toString();
			}
			return text;
		}

		/**
		 * @param element Object
		 * @return Image
		 */
		@Override
		public Image getImage(Object element) {
			// An id of -1 always gets the access plan icon. Otherwise the first matching test
			// wins: most tests compare the whole operation name, but INDEX, TEMP, PARTITION, LOAD
			// and ITERATOR match anywhere in it. For example, PARTITION RANGE fails every earlier
			// test and gets the partition icon. Names that match no test, and a null operation,
			// give no image.
			Image image = null;
			if(element instanceof ExplainTreeData) {
				ExplainTreeData obj = (ExplainTreeData)element;
				if(obj.getId() == -1) {
					image = imageManager.loadImage("icons/angelus/Explain/AccessPlan.png");
				} else if(obj.getOperation() != null) {
					String operation = obj.getOperation();
					if(operation.equals("AGGREGATE") || operation.equals("AND-EQUAL")) {
						// no image for this operation
					} else if(operation.equals("CONNECT BY")) {
						image = imageManager.loadImage("icons/angelus/Explain/Connectby.png");
					} else if(operation.equals("CONCATENATION")) {
						image = imageManager.loadImage("icons/angelus/Explain/Concatenation.png");
					} else if(operation.equals("COUNTING")) {
						// no image for this operation
					} else if(operation.equals("FILTER")) {
						image = imageManager.loadImage("icons/angelus/Explain/FilterRows.png");
					} else if(operation.equals("FIRST ROW") || operation.equals("SELECT STATEMENT")) {
						image = imageManager.loadImage("icons/angelus/Explain/FetchTableData.png");
					} else if(operation.contains("INDEX")) {
						image = imageManager.loadImage("icons/angelus/Explain/IndexScan.png");
					} else if(operation.equals("INTERSECTION")) {
						image = imageManager.loadImage("icons/angelus/Explain/DuplicateElimination.png");
					} else if(operation.equals("MERGE JOIN")) {
						image = imageManager.loadImage("icons/angelus/Explain/MergeScanJoin.png");
					} else if(operation.equals("MINUS") || operation.equals("UNION-ALL")) {
						image = imageManager.loadImage("icons/angelus/Explain/TableQueue.png");
					} else if(operation.equals("NESTED LOOPS")) {
						image = imageManager.loadImage("icons/angelus/Explain/NestedLoopJoin.png");
					} else if(operation.equals("PROJECTION")) {
						// no image for this operation
					} else if(operation.equals("SEQUENCE")) {
						image = imageManager.loadImage("icons/angelus/ObjectBrowser/Sequence.png");
					} else if(operation.equals("TABLE ACCESS")) {
						image = imageManager.loadImage("icons/angelus/Explain/TableScan.png");
					} else if(operation.equals("UNION")) {
						image = imageManager.loadImage("icons/angelus/Explain/Union.png");
					} else if(operation.equals("INDEX ROWID") || operation.equals("UNIQUE")) {
						image = imageManager.loadImage("icons/angelus/Explain/RIDScan.png");
					} else if(operation.equals("HASH JOIN")) {
						image = imageManager.loadImage("icons/angelus/Explain/HashJoin.png");
					} else if(operation.equals("DELETE")) {
						image = imageManager.loadImage("icons/angelus/Explain/DeleteData.png");
					} else if(operation.equals("INSERT")) {
						image = imageManager.loadImage("icons/angelus/Explain/InsertData.png");
					} else if(operation.equals("UPDATE") || operation.equals("FOR UPDATE")) {
						image = imageManager.loadImage("icons/angelus/Explain/UpdateData.png");
					} else if(operation.equals("BUFFER")) {
						image = imageManager.loadImage("icons/angelus/Explain/FetchTableData.png");
					} else if(operation.equals("SORT")) {
						image = imageManager.loadImage("icons/angelus/Explain/Sort.png");
					} else if(operation.equals("GROUP BY")) {
						image = imageManager.loadImage("icons/angelus/Explain/GroupBy.png");
					} else if(operation.equals("BITMAP INDEX")) {
						image = imageManager.loadImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
					} else if(operation.equals("REMOTE")) {
						image = imageManager.loadImage("icons/angelus/Explain/RemoteQuery.png");
					} else if(operation.contains("TEMP")) {
						image = imageManager.loadImage("icons/angelus/Explain/TemporaryTableConstruction.png");
					} else if(operation.equals("TRANSPOSE")) {
						image = imageManager.loadImage("icons/angelus/Explain/GenerateRow.png");
					} else if(operation.equals("CUBE")) {
						image = imageManager.loadImage("icons/angelus/Explain/Cube.png");
					} else if(operation.contains("PARTITION")) {
						image = imageManager.loadImage("icons/angelus/Explain/Partition.png");
					} else if(operation.equals("PX COORDINATOR")) {
						image = imageManager.loadImage("icons/angelus/Explain/PXCoordinator.png");
					} else if(operation.equals("PX RECEIVE")) {
						image = imageManager.loadImage("icons/angelus/Explain/PXReceive.png");
					} else if(operation.equals("PX SEND")) {
						image = imageManager.loadImage("icons/angelus/Explain/PXSend.png");
					} else if(operation.equals("UNPIVOT")) {
						image = imageManager.loadImage("icons/angelus/Explain/UnPivot.png");
					} else if(operation.equals("VIEW")) {
						image = imageManager.loadImage("icons/angelus/ObjectBrowser/View.png");
					} else if(operation.contains("LOAD")) {
						image = imageManager.loadImage("icons/angelus/Explain/LoadAsSelect.png");
					} else if(operation.contains("ITERATOR")) {
						image = imageManager.loadImage("icons/angelus/Explain/PXIterator.png");
					}
				}
			}
			return image;
		}

		/**
		 * Returning null keeps the default foreground color.
		 */
		public Color getForeground(Object element) {
			return null;
		}

		public Color getBackground(Object element) {
			return null;
		}
	}

	/**
	 * Grid label provider used by createViewer; it adds operation icons in the tree column and
	 * maps each cell to its value by column index.
	 */
	class ExplainTreeColumnLabelProvider extends DSGridTreeLabelProvider {
		private WorkbenchManager imageManager = WorkbenchManager.getInstance();
		
		/**
		 * All three constructors pass their arguments straight to the parent provider.
		 */
		public ExplainTreeColumnLabelProvider(Control control) { super(control); }
		public ExplainTreeColumnLabelProvider(Control control, String value) { super(control, value); }
		public ExplainTreeColumnLabelProvider(Control control, boolean thosound) { super(control, thosound); }

		/**
		 * @see org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			if(columnIndex == 2) {
				if(element instanceof ExplainTreeData) {
					ExplainTreeData obj = (ExplainTreeData)element;
					if(obj.getId() == -1) {
						image = imageManager.loadImage("icons/angelus/Explain/AccessPlan.png");
					} else if(obj.getOperation() != null) {
						String operation = obj.getOperation();
						if(operation.equals("AGGREGATE") || operation.equals("AND-EQUAL")) {
							// no image for this operation
						} else if(operation.equals("CONNECT BY")) {
							image = imageManager.loadImage("icons/angelus/Explain/Connectby.png");
						} else if(operation.equals("CONCATENATION")) {
							image = imageManager.loadImage("icons/angelus/Explain/Concatenation.png");
						} else if(operation.equals("COUNTING")) {
							// no image for this operation
						} else if(operation.equals("FILTER")) {
							image = imageManager.loadImage("icons/angelus/Explain/FilterRows.png");
						} else if(operation.equals("FIRST ROW") || operation.equals("SELECT STATEMENT")) {
							image = imageManager.loadImage("icons/angelus/Explain/FetchTableData.png");
						} else if(operation.contains("INDEX")) {
							image = imageManager.loadImage("icons/angelus/Explain/IndexScan.png");
						} else if(operation.equals("INTERSECTION")) {
							image = imageManager.loadImage("icons/angelus/Explain/DuplicateElimination.png");
						} else if(operation.equals("MERGE JOIN")) {
							image = imageManager.loadImage("icons/angelus/Explain/MergeScanJoin.png");
						} else if(operation.equals("MINUS") || operation.equals("UNION-ALL")) {
							image = imageManager.loadImage("icons/angelus/Explain/TableQueue.png");
						} else if(operation.equals("NESTED LOOPS")) {
							image = imageManager.loadImage("icons/angelus/Explain/NestedLoopJoin.png");
						} else if(operation.equals("PROJECTION")) {
							// no image for this operation
						} else if(operation.equals("SEQUENCE")) {
							image = imageManager.loadImage("icons/angelus/ObjectBrowser/Sequence.png");
						} else if(operation.equals("TABLE ACCESS")) {
							image = imageManager.loadImage("icons/angelus/Explain/TableScan.png");
						} else if(operation.equals("UNION")) {
							image = imageManager.loadImage("icons/angelus/Explain/Union.png");
						} else if(operation.equals("INDEX ROWID") || operation.equals("UNIQUE")) {
							image = imageManager.loadImage("icons/angelus/Explain/RIDScan.png");
						} else if(operation.equals("HASH JOIN")) {
							image = imageManager.loadImage("icons/angelus/Explain/HashJoin.png");
						} else if(operation.equals("DELETE")) {
							image = imageManager.loadImage("icons/angelus/Explain/DeleteData.png");
						} else if(operation.equals("INSERT")) {
							image = imageManager.loadImage("icons/angelus/Explain/InsertData.png");
						} else if(operation.equals("UPDATE") || operation.equals("FOR UPDATE")) {
							image = imageManager.loadImage("icons/angelus/Explain/UpdateData.png");
						} else if(operation.equals("BUFFER")) {
							image = imageManager.loadImage("icons/angelus/Explain/FetchTableData.png");
						} else if(operation.equals("SORT")) {
							image = imageManager.loadImage("icons/angelus/Explain/Sort.png");
						} else if(operation.equals("GROUP BY")) {
							image = imageManager.loadImage("icons/angelus/Explain/GroupBy.png");
						} else if(operation.equals("BITMAP INDEX")) {
							image = imageManager.loadImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
						} else if(operation.equals("REMOTE")) {
							image = imageManager.loadImage("icons/angelus/Explain/RemoteQuery.png");
						} else if(operation.contains("TEMP")) {
							image = imageManager.loadImage("icons/angelus/Explain/TemporaryTableConstruction.png");
						} else if(operation.equals("TRANSPOSE")) {
							image = imageManager.loadImage("icons/angelus/Explain/GenerateRow.png");
						} else if(operation.equals("CUBE")) {
							image = imageManager.loadImage("icons/angelus/Explain/Cube.png");
						} else if(operation.contains("PARTITION")) {
							image = imageManager.loadImage("icons/angelus/Explain/Partition.png");
						} else if(operation.equals("PX COORDINATOR")) {
							image = imageManager.loadImage("icons/angelus/Explain/PXCoordinator.png");
						} else if(operation.equals("PX RECEIVE")) {
							image = imageManager.loadImage("icons/angelus/Explain/PXReceive.png");
						} else if(operation.equals("PX SEND")) {
							image = imageManager.loadImage("icons/angelus/Explain/PXSend.png");
						} else if(operation.equals("UNPIVOT")) {
							image = imageManager.loadImage("icons/angelus/Explain/UnPivot.png");
						} else if(operation.equals("VIEW")) {
							image = imageManager.loadImage("icons/angelus/ObjectBrowser/View.png");
						} else if(operation.contains("LOAD")) {
							image = imageManager.loadImage("icons/angelus/Explain/LoadAsSelect.png");
						} else if(operation.contains("ITERATOR")) {
							image = imageManager.loadImage("icons/angelus/Explain/PXIterator.png");
						}
					}
				}
			}
			return image;
		}

		/**
		 * @see org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider
		 */
		@Override
		public Color getBackground(Object element, int columnIndex) {
			// Returning null leaves every cell on the default background.
			return null;
		}
		
		/**
		 * @see org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider
		 */
		@Override
		protected Object getCellObject(Object element, int columnIndex) {
			// A list element gives the entry at the column index, so the list must have at least
			// as many entries as the grid has columns. Plan data gives its value for that column.
			// A null element gives null, and any other element is returned as it is.
			Object object = element;
			boolean toStringMakeBool = object != null;
			if(toStringMakeBool) {
				if(element instanceof List<?>) {
					object = ((List<?>) element).get(columnIndex);
				} else if(element instanceof ExplainTreeData) {
					object = ((ExplainTreeData) element).get(columnIndex);
				}
			}					
			return object;
		}

	}
	
	
	/**
	 * Serves both the tool items and the grid. setToolBar and setControl must be called before the
	 * first event, otherwise navigate gets a null grid and the state update skips the tool bar.
	 */
	class NavigationSelectionListener extends SelectionAdapter {
		ToolBar toolBar = null;
		Control control = null;
		public void setToolBar(ToolBar toolBar) {
			this.toolBar = toolBar;
		}
		public void setControl(Control control) {
			this.control = control;
		}
		
		@Override
		public void widgetSelected(SelectionEvent el) {
			// A tool item is identified by comparing its tooltip with the message constants set in
			// createToolBar, so changing a tooltip there breaks its button.
			Object object = el.getSource();
			if(object instanceof ToolItem) {
				ToolItem tool = (ToolItem)object;
				String toolTipText = tool.getToolTipText();
					
				if (toolTipText.equals(Messages2.moveFirst)) {
					navigate(control, toolBar, FIRST);
				} else if (toolTipText.equals(Messages2.movePrevious)) {
					navigate(control, toolBar, PREVIOUS);
				} else if (toolTipText.equals(Messages2.moveNext)) {
					navigate(control, toolBar, NEXT);
				} else if (toolTipText.equals(Messages2.moveLast)) {
					navigate(control, toolBar, LAST);
				}
				
			} else if(object instanceof Grid) {
				// For a grid selection, only the first selected row's plan data drives the button
				// states; an empty selection, or a row without plan data, leaves them unchanged.
				Grid grid = (Grid)object;
				Object data = null;
				GridItem[] items = grid.getSelection();
				if(items != null && items.length > 0 && items[0].getData() instanceof IExplainTreeData) {
					data = (IExplainTreeData)items[0].getData();
					updateNavigationState((Grid) object, toolBar, (IExplainTreeData) data);
				}
			}
		}
	}
	
}
