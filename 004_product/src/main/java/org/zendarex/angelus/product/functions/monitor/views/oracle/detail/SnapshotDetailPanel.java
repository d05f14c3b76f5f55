/*
 * Builds a detail panel from a DetailItem. A definition of type grid gets a GridTableViewer and
 * one of type composite gets a reflection-built AbstractDetailComposite, each stored in components
 * under the definition id. Once setParameterMap has supplied parameters, executeDetails tells the
 * composites to run themselves and sends an asynchronous SnapshotSqlAction for every other
 * definition, with this panel as target. receive routes each result by action id. Rows go into a
 * grid, an error or empty result swaps the grid for a read-only Text with the message, and later
 * rows swap back. clearDetails resets the components without running anything.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailDefinition;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailItem;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail.AbstractDetailComposite;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.develop.framework.util.Reflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SnapshotDetailPanel extends Composite implements ISqlActionTarget{
	private SashForm sashForm = null;
	private Composite leftPanel = null;
	/**
	 * Created only for sub-detail models; nothing is placed in it here.
	 */
	private Composite rightPanel = null;

	private DetailItem detailModel = null;
	private String connectionKey = null;
	/**
	 * Parameters handed to every detail on execution; executeDetails does nothing while this is
	 * null.
	 */
	private HashMap<String,Object> parameters = null;

	/**
	 * Maps each definition id to its current widget, which is a GridTableViewer, an
	 * AbstractDetailComposite or a Text; receive replaces the entry when it swaps a grid and a
	 * text.
	 */
	private LinkedHashMap<String,Object> components = new LinkedHashMap<String,Object>(1);

	public SnapshotDetailPanel(Composite parent, int style, final DetailItem detailModel,String connectionKey) {
		super(parent, style);
		this.detailModel = detailModel;
		this.connectionKey = connectionKey;
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));

		this.sashForm = new SashForm(this, SWT.SMOOTH | SWT.HORIZONTAL);
		this.sashForm.setLayout(new GridLayout(2,false));
		this.sashForm.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		this.sashForm.setToolTipText(Messages2.detailSashToolTip);

		this.leftPanel = new Composite(this.sashForm,SWT.NONE);
		GridLayout gridLayout2 = new GridLayout(1,false);
		gridLayout2.horizontalSpacing = 0;
		gridLayout2.verticalSpacing = 0;
		gridLayout2.marginTop = 0;
		gridLayout2.marginBottom = 0;
		gridLayout2.marginLeft = 0;
		gridLayout2.marginRight = 0;
		gridLayout2.marginHeight = 0;
		gridLayout2.marginWidth = 0;
		this.leftPanel.setLayout(gridLayout2);
		this.leftPanel.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		this.leftPanel.setToolTipText(Messages2.detailPanelToolTip);

		if(detailModel.isSubDetail()) {
			// 右側パネルの生成
			this.rightPanel = new Composite(this.sashForm,SWT.NONE);
			// The weights give the left panel 60 parts and the right 40; they are set only after
			// rightPanel exists, because SashForm needs one weight per child.
			this.sashForm.setWeights(new int[] {60,40});
		}
		ArrayList details = detailModel.getDetails();
		if(details != null && details.size() > 0) {
			for(int i = 0; i < details.size(); ++i) {
				DetailDefinition detail = (DetailDefinition)details.get(i);
				String itemType = detail.getType();
				if(itemType != null) {
					// Definitions with a null type or any type other than grid and composite get
					// no component, so their ids are absent from components.
					if(itemType.equals("grid")) {
						GridTableViewer gridViewer = createGridViewer(this.leftPanel);
						gridViewer.setContentProvider(new GridContentProvider());
						gridViewer.setLabelProvider(new GridCellLabelProvider(gridViewer.getGrid(),(String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
						components.put(detail.getId(), gridViewer);
					}else if(itemType.equals("composite")) {
						String className = detail.getClassName();
						if(className != null && className.length() > 0) {
							try {
								// The class needs a (Composite, int) constructor, and every detail
								// stacks inside leftPanel. Reflection failures and instances of
								// other types are dropped silently, leaving no component for that
								// id.
								Object obj = Reflect.getInstance(Reflect.getClass(className), new Class[] {Composite.class,int.class}
								,new Object[] {this.leftPanel,SWT.NONE});
								if(obj instanceof AbstractDetailComposite) {
									AbstractDetailComposite composite = (AbstractDetailComposite) obj;
									this.layout();
									components.put(detail.getId(), composite);
								}
							}catch(Exception e) {

							}	
						}
					}
				}				
			}
		}		
	}
	
	/**
	 * Resets without disposing: grids whose control is still alive get a null input, detail
	 * composites are reinitialised through init, and Text entries are left as they are.
	 */
	public void clearDetails() {
		Iterator iterator = components.keySet().iterator();
		while(iterator.hasNext()) {
			Object component = components.get(iterator.next());
			if(component != null) {
				if(component instanceof GridTableViewer) {
					GridTableViewer gridTableViewer = (GridTableViewer)component;
					if(gridTableViewer.getGrid() != null && gridTableViewer.getGrid().isDisposed() == false) {
						gridTableViewer.setInput(null);
					}
				}else if(component instanceof AbstractDetailComposite) {
					AbstractDetailComposite composite = (AbstractDetailComposite)component;
					composite.init();
				}
			}
		}
	}

	public void executeDetails() {
		if(this.parameters != null) {
			ArrayList details = detailModel.getDetails();
			if(details != null && details.size() > 0) {
				for(int i = 0; i < details.size(); ++i) {
					DetailDefinition detail = (DetailDefinition)details.get(i);
					Object component = components.get(detail.getId());
					// Anything that is not a detail composite, including grids, error texts and
					// ids with no component, is run as SQL.
					if(component instanceof AbstractDetailComposite) {
						AbstractDetailComposite composite = (AbstractDetailComposite)component;
						// 詳細コンポジット自身に実行させる
						composite.setId(detail.getId());
						composite.setConnectionKey(this.connectionKey);
						// Every detail receives the same map object, since getParameterMap returns
						// the stored reference.
						composite.setParameter(this.getParameterMap());
						composite.execute();
					}else {
						// SQLアクションを生成して非同期に実行する。結果はreceiveで受け取る。
						SnapshotSqlAction action = new SnapshotSqlAction();
						action.setId(detail.getId());
						action.setSqlId(detail.getSqlId());
						action.setTarget(this);
						action.setConnectionKey(this.connectionKey);
						action.setParameterMap(this.getParameterMap());
						try {
							// Results arrive later through receive, matched by the id set on the
							// action.
							ThreadDispatcher.async(action,"SnapshotDetail");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	

	/**
	 * Creates a multi-select, cell-selectable grid with row and column headers. It registers the
	 * grid with the preference listener, adds copy-key handling and applies grid colours; columns
	 * are added later by GridContentProvider.
	 */
	private GridTableViewer createGridViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionManager.getInstance().getPreferenceListener().trackViewer(viewer);

		final Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);
		return viewer;
	}
	

	/* (非 Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	@Override
	public void receive(ISqlAction action, Object result) {
		// Sorts the result into three cases: an error when an exception is present, no data when
		// rows are null or empty, and data otherwise. A result that is not a SqlResult is ignored.
		boolean makeText = false;
		boolean makeException = false;
		String message = null;
		
		if(result != null && result instanceof SqlResult) {
			SqlResult sqlResult = (SqlResult)result;
			if(sqlResult.getException() != null) {
				makeException = true;
				message = sqlResult.getException().toString();
			}else if(sqlResult.getRows() == null || sqlResult.getRows().size() <= 0) {
				makeText = true;
				message = Messages2.noDataMessage;
			}
			Object component = components.get(action.getId());
			ArrayList details = detailModel.getDetails();
			DetailDefinition def = null;
			// def ends as the definition with the matching id, or as the last definition when none
			// matches.
			for(int i = 0; i < details.size(); ++i) {
				def = (DetailDefinition)details.get(i);
				if(def.getId().equals(action.getId())) {
					break;
				}
			}
		
			// Results for ids with no component are dropped.
			if(component != null) {
				if(makeText == false && makeException == false) {
					// A Text here means an earlier call showed a message, so it is replaced by a
					// new grid. The grid is appended after the panel's other children and so may
					// sit in a different position than before.
					if(component instanceof Text) {
						((Text)component).dispose();
					
						GridTableViewer gridViewer = createGridViewer(this.leftPanel);
						gridViewer.setContentProvider(new GridContentProvider());
						gridViewer.setLabelProvider(new GridCellLabelProvider(gridViewer.getGrid(),(String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
						components.put(action.getId(), gridViewer);
						this.leftPanel.layout();
						
					}
					// Columns are packed only when the viewer receives its first input, which is
					// also when GridContentProvider creates them.
					boolean init = false;
					GridTableViewer gridViewer = (GridTableViewer)components.get(action.getId());
					if(gridViewer.getInput() == null) {
						init = true;
					}
					gridViewer.setInput(result);
					if(init) {
						GridUtils.packColumns(gridViewer.getGrid());
					}
				}else {

					// A grid is disposed and replaced by a Text registered under def's id; if the
					// slot already holds a Text, only its message changes.
					if(component instanceof GridTableViewer) {
						((GridTableViewer)component).getControl().dispose();
						createErrorText(this.leftPanel,def);
						this.leftPanel.layout();
					}
					((Text)components.get(action.getId())).setText(message);
				}
			}
		}
	}

	/**
	 * Builds the white read-only message box and stores it in components under the definition id,
	 * overwriting the grid entry. It also gives parent a default GridLayout, which replaces the
	 * zero margins set in the constructor.
	 */
	private Text createErrorText(Composite parent,DetailDefinition detail) {
		Color brightBackgroundColor = ColorFactory.getInstance().getColor("ColorWhite");
		Text text = new Text(parent,SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		parent.setLayout(new GridLayout());
		text.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		text.setBackground(brightBackgroundColor);
		components.put(detail.getId(), text);
		return text;
	}

	/**
	 * @return the parameters
	 */
	private HashMap<String,Object> getParameterMap() {
		return this.parameters;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public void setParameterMap(HashMap<String,Object> parameters) {
		// Must be called before executeDetails has any effect; the map is stored by reference.
		this.parameters = parameters;
	}

	/**
	 * Supplies a result's rows as elements and builds columns from its column names on the first
	 * change from null input while the grid has no columns. Later inputs keep the existing columns
	 * even when the result names different ones.
	 */
	private class GridContentProvider implements IPropertyChangeListener,IStructuredContentProvider{
		private StructuredViewer viewer;

		/* (非 Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(final Viewer viewer, Object oldInput,
				Object newInput) {
			if (this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}
			// Only a change from no input to a result adds columns; switching between two results
			// or clearing the input leaves the columns as they are.
			if (oldInput != newInput) {
				if (oldInput == null) {
					ISqlResult result = (ISqlResult) newInput;
					if (((Grid) this.viewer.getControl()).getColumnCount() == 0) {
						addColumns((GridTableViewer) this.viewer, result.getColumnsArray());
					}
				}
			}
		}

		/* (非 Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			viewer = null;
		}

		/* (非 Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			// Null input yields null, and any other input must be an ISqlResult.
			if (inputElement != null) {
				return ((ISqlResult) inputElement).getRows().toArray();
			}
			return null;
		}

		public void propertyChange(PropertyChangeEvent event) {

		}
	}

	/**
	 * Adds one movable, left-aligned column per name, each with its own header and cell renderer.
	 * Every name must be a String, and one header listener is registered for mouse up and mouse
	 * down.
	 */
	private void addColumns(GridTableViewer viewer, Object[] columns) {
		Grid grid = viewer.getGrid();
		GridHeaderEventListener gridHeaderListener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, gridHeaderListener);
		grid.addListener(SWT.MouseDown, gridHeaderListener);
		for (int i = 0; i < columns.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText((String) columns[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	

}
