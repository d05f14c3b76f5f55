/*
 * Shows one session's open cursors in the left pane of a horizontal split and details for a chosen
 * cursor in the right pane. execute dispatches a SnapshotSqlAction asynchronously with this
 * composite as target. receive takes the SqlResult and shows either a grid of rows or a message
 * text in the left pane, swapping the widget when the kind of result changes. After each grid load
 * and on each double-click, the chosen row's SID, INST_ID, SQL_ID and CHILD_NUMBER are written
 * into the last action's parameter map, and the sub composite runs with that map. init clears both
 * panes and the stored parameter.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class OpenCursorComposite extends AbstractDetailComposite implements IReflect {
	
	/**
	 * Holds the result GridTableViewer or the message Text in the left pane, whichever the last
	 * result needed; it stays null until the first result arrives.
	 */
	private Object viewer = null;
	/**
	 * Left pane of the sash and parent of whatever widget viewer holds; it is laid out again each
	 * time that widget is replaced.
	 */
	private Composite composite = null;
	/**
	 * Right pane, fed with the parameters of the chosen cursor row.
	 */
	private OpenCursorSubComposite subComposite = null;
	
	/**
	 * Grid column names whose values in the chosen row are copied into the parameter map under the
	 * same keys.
	 */
	private String[] openCursorParam = new String[] {"SID", "INST_ID", "SQL_ID", "CHILD_NUMBER"};
	
	private SashForm sash = null;
	
	/**
	 * Last action passed to receive with a non-null object; getParameter fills in its parameter
	 * map.
	 */
	private ISqlAction action = null;
	
	public OpenCursorComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		sash = new SashForm(this, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		composite = new Composite(sash, SWT.NONE);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		subComposite = new OpenCursorSubComposite(sash, SWT.NONE);
		
		// Starts with the cursor list and the detail pane at equal widths.
		sash.setWeights(new int[] {50, 50});
	}
	
	@Override
	public void init() {
		// With parameter null, execute does nothing until a new parameter is set.
		this.parameter = null;
		
		if (viewer != null) {
			if (viewer instanceof GridTableViewer) {
				GridTableViewer tableViewer = (GridTableViewer)viewer;
				// Only widgets that are not disposed are cleared, since receive disposes the grid
				// or text when it swaps them.
				if (tableViewer.getGrid() != null && !tableViewer.getGrid().isDisposed()) {
					tableViewer.setInput(null);
				}
			} else if (viewer instanceof Text) {
				Text text = (Text)viewer;
				if (!text.isDisposed()) {
					text.setText("");
				}
			}
		}
		
		if (subComposite != null && !subComposite.isDisposed()) {
			subComposite.init();
		}
	}

	/**
	 * Builds a styled, cell-selectable grid with a row header; the caller must set the content and
	 * label providers before setting input.
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
				
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());

		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}
	
	/**
	 * Read-only scrolling text on a white background, used for the error or no-data message.
	 */
	private Text createMessageText(Composite parent) {
		Text resultText = new Text(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		Color color0 = ColorFactory.getInstance().getColor("ColorWhite");
		resultText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		resultText.setBackground(color0);
		
		return resultText;
	}
	
	/**
	 * Ignores a null action, a null object and any object that is not a SqlResult. An exception in
	 * the result wins over an empty result, and both lead to the message text; for example, no
	 * exception and zero rows shows TEXT_DATANOTFOUND, while any rows go to the grid.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		boolean isDataNotFound = false;
		boolean isException = false;
		
		String message = null;
		
		if (action != null && object != null) {
			// Stored before the type check, so getParameter later reads this action's map.
			this.action = action;
			
			if (object instanceof SqlResult) {
				SqlResult result = (SqlResult)object;
				
				if (result.getException() != null) {
					isException = true;
					message = result.getException().toString();
				} else {
					if (result.getRows() == null || result.getRows().size() <= 0) {
						isDataNotFound = true;
						message = NLS_Constants.TEXT_DATANOTFOUND;
					}
				}
				
				
				if (viewer != null) {
					if (isDataNotFound || isException) {
						if (viewer instanceof GridTableViewer) {
							((GridTableViewer)viewer).getControl().dispose();
							viewer = createMessageText(composite);
							composite.layout();
						}
						
						// viewer is a Text here: either it already was one or it was just created
						// above.
						Text msgText = (Text)viewer;
						msgText.setText(message);
					} else {
						if (viewer instanceof Text) {
							((Text)viewer).dispose();
							viewer = createObjectViewer(composite);
							((GridTableViewer)viewer).setContentProvider(new DetailObjectTableContentProvider());
							
							((GridTableViewer)viewer).setLabelProvider(new ObjectBrowserGridLabelProvider(((GridTableViewer)viewer).getGrid(), (String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
							
							((GridTableViewer)viewer).getGrid().addMouseListener(new MouseListener() {
								@Override
								public void mouseUp(MouseEvent e) {
								}
								
								@Override
								public void mouseDown(MouseEvent e) {
								}
								
								@Override
								public void mouseDoubleClick(MouseEvent arg0) {
									// viewer is read at click time, so a double-click always acts
									// on the grid currently shown.
									Grid grid = ((GridTableViewer)viewer).getGrid();
									
									setSubCompositeData(grid);
								
								}
							});
							composite.layout();
						}
						
						GridTableViewer tableViewer = (GridTableViewer)viewer;
						tableViewer.setInput(result);
						// Columns are packed after the input is set, so their widths fit the
						// loaded values.
						GridUtils.packColumns(((GridTableViewer)viewer).getGrid());
						
						// After each data load the detail pane follows the selected row, or the
						// first row when nothing is selected.
						setSubCompositeData(((GridTableViewer)viewer).getGrid());
					}
				} else {
					// First result: creates whichever widget the result needs.
					if (isDataNotFound || isException) {
						Text text = createMessageText(composite);
						text.setText(message);
						
						composite.layout();
						viewer = text;
					} else {
						final GridTableViewer tableViewer = createObjectViewer(composite);
						tableViewer.setContentProvider(new DetailObjectTableContentProvider());
						tableViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(tableViewer.getGrid()));
						
						tableViewer.getGrid().addMouseListener(new MouseListener() {
							@Override
							public void mouseUp(MouseEvent e) {
							}
							
							@Override
							public void mouseDown(MouseEvent e) {
							}
							
							@Override
							public void mouseDoubleClick(MouseEvent arg0) {
								setSubCompositeData(tableViewer.getGrid());

							}
						});
						
						tableViewer.setInput(result);
						GridUtils.packColumns(tableViewer.getGrid());
						
						composite.layout();
						
						viewer = tableViewer;
						
						setSubCompositeData(tableViewer.getGrid());
					}			
				}
			}
		}
	}
	
	/**
	 * Picks the first selected item, or else the first row, and does nothing on an empty grid. The
	 * detail pane runs only when getKey finds all three key columns; the values sent come from
	 * getParameter, which reads the selection again.
	 */
	private void setSubCompositeData(Grid grid) {
		if (grid.getItemCount() > 0) {
			GridItem item = null;
			
			if (grid.getSelectionCount() > 0) {
				item = grid.getSelection()[0];
			} else {
				item = grid.getItem(0);
			}
			
			String key = getKey(grid, item);
			
			if (key != null) {	
				subComposite.setConnectionKey(connectionKey);
				subComposite.setParameter(getParameter());
				subComposite.execute();
			}
		}
	}
	
	// Builds a cursor key from INST_ID, SQL_ID and CHILD_NUMBER; null if any column is missing
	private String getKey(Grid grid, GridItem gridItem) {
		String key = null;
		int instIdIndex = GridUtils.getColumnIndex(grid, "INST_ID");
		int sqlIdIndex = GridUtils.getColumnIndex(grid, "SQL_ID");
		int childNumIndex = GridUtils.getColumnIndex(grid, "CHILD_NUMBER");
		
		if (instIdIndex != -1 && sqlIdIndex != -1 && childNumIndex != -1) {
			// Values are joined with no separator, for example INST_ID "1", SQL_ID "7abc" and
			// CHILD_NUMBER "0" give "17abc0".
			key = new StringBuilder(String.valueOf(gridItem.getText(instIdIndex))).append(gridItem.getText(sqlIdIndex)).append(gridItem.getText(childNumIndex)).toString();
		}
		
		return key;
	}
	
	/**
	 * Does nothing while parameter is null, for example after init. Otherwise it runs the snapshot
	 * query through ThreadDispatcher.async, keyed by sqlId, with this composite as target; a
	 * dispatch failure is printed and the call returns.
	 */
	@Override
	public void execute() {
		if (parameter != null) {
			SnapshotSqlAction action = new SnapshotSqlAction();
			action.setConnectionKey(connectionKey);
			action.setSqlId(sqlId);
			action.setParameterMap(parameter);
			action.setTarget(this);
			
			try {
				ThreadDispatcher.async(action, sqlId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null before any action has been received. For the selected row, or the first row, it
	 * writes into the map returned by action.getParameterMap(); the map is left as it is when
	 * viewer is a Text or the grid is empty.
	 */
	private HashMap<String, Object> getParameter() {
		HashMap<String, Object> parameter = null;
		
		if (action != null) {
			parameter = action.getParameterMap();
			
			if (viewer instanceof GridTableViewer) {
				Grid grid = ((GridTableViewer)viewer).getGrid();
				
				GridItem[] gridItems = grid.getSelection();
				GridItem gridItem = null;

				if (gridItems.length > 0) {
					gridItem = gridItems[0];
				} else {
					if (grid.getItemCount() > 0) {
						gridItem = grid.getItem(0);
					}
				}
				
				if (gridItem != null) {
					for (int i = 0; i < openCursorParam.length; i++) {
						int index = GridUtils.getColumnIndex(grid, openCursorParam[i]);
						
						if (index != -1) {
							String value = gridItem.getText(index);
							
							// A cell equal to the grid's KEY_NULL_STRING marker is passed on as a
							// real null.
							if (grid.getData("KEY_NULL_STRING").equals(value)) {
								value = null;
							}
							
							parameter.put(openCursorParam[i], value);
						} else {
							// A column missing from the grid removes its key, so a value from an
							// earlier row or result is not sent.
							parameter.remove(openCursorParam[i]);
						}
					}
				}				
			}
		}
		
		return parameter;
	}
	
	/**
	 * Supplies an ISqlResult's rows as grid elements and builds the grid's columns from the
	 * result's column list.
	 */
	private class DetailObjectTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;
		
		public DetailObjectTableContentProvider() {
		}
		
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Keeps the first viewer it is attached to.
			if (viewer == null) {
				viewer = (StructuredViewer)v;
			}
			
			if (oldInput != newInput) {
				Grid grid = (Grid)viewer.getControl();
				ISqlResult result = newInput == null ? null : (ISqlResult)newInput;
				
				// Headers are built only when the column counts differ; for example, a fresh grid
				// with 0 columns given a 4-column result gets four columns, and a result with the
				// same count keeps the existing ones. Input that is the same object is skipped.
				if (result != null && (result.getColumns() != null && result.getColumns().size() != grid.getColumnCount())) {
					setGridHeader((GridTableViewer)viewer, result.getColumnsArray());
				}
			}
		}
		
		@Override
		public void dispose() {
			viewer = null;
		}
		
		@Override
		public Object[] getElements(Object parent) {
			// A null input gives null rather than an empty array.
			if (parent != null) {
				ISqlResult result = (ISqlResult)parent;
				List<?> rows = result.getRows();
				return rows.toArray();
			}
			
			return null;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
	
	/**
	 * Registers a GridHeaderEventListener for mouse up and mouse down, then appends one
	 * left-aligned, movable column per header name, in header order, with the custom header and
	 * cell renderers. Columns already in the grid are not removed here.
	 */
	private void setGridHeader(GridTableViewer viewer, Object[] header) {
		Grid grid = viewer.getGrid();
		
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText((String)header[i]);
			
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}
}
