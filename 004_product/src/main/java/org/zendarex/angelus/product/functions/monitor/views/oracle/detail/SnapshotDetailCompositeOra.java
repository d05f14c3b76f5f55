/*
 * Shows the detail panes for one DetailItem. For each Detail, the constructor builds either a
 * result grid or a reflectively created AbstractDetailComposite on the left side of a sash, and
 * stores it in viewerMap under the detail's id. execute does nothing until setParameter has
 * supplied a map. It then hands the parameters to each detail composite, or sends a
 * SnapshotSqlAction per other detail on a background thread with this object as target. receive
 * matches each SqlResult to its pane by the action id, and either fills the grid or swaps it for a
 * read-only text showing the error or no-data message, and back again on a later result.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.Detail;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailItem;
import org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail.AbstractDetailComposite;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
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

public class SnapshotDetailCompositeOra extends Composite implements ISqlActionTarget {

	private SashForm sash = null;

	private Composite detailComposite = null;
	private Composite subDetailComposite = null;
	/**
	 * Source of the Detail list; the constructor, execute and receive all read it, so it must not
	 * be null.
	 */
	private DetailItem detailItem = null;

	private String connectionKey = null;

	/**
	 * Parameter map given to every detail query; execute runs only once it is non-null.
	 */
	private HashMap<String,Object> parameter = null;
	/**
	 * Maps each detail id to its current pane: a GridTableViewer, an AbstractDetailComposite or,
	 * after an empty or failed result, a Text. As a LinkedHashMap it lets init walk panes in
	 * creation order, and replacing a pane with put keeps the key's original position.
	 */
	private LinkedHashMap<String,Object> viewerMap = new LinkedHashMap<String,Object>(1);

	public SnapshotDetailCompositeOra(Composite parent, int style, DetailItem detailItem , String connectionKey) {
		super(parent, style);
		this.detailItem = detailItem;
		this.connectionKey = connectionKey;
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
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sash = new SashForm(this, SWT.HORIZONTAL|SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sash.setToolTipText(NLS_Constants.TOOLTIP_Detail_Sash);
		detailComposite = new Composite(sash,SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		detailComposite.setLayout(gridLayout);
		detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		detailComposite.setToolTipText(NLS_Constants.TOOLTIP_Child_Detail_Composite);
		// The right-hand sub-detail composite exists only when the item asks for it, and the sash
		// is then split 60/40.
		if( detailItem.isSubDetail() ) {
			subDetailComposite = new Composite(sash , SWT.NONE);
			sash.setWeights(new int[] {60,40});
		}

		// Details with a null or unknown type get no pane and no map entry. execute still sends
		// their query, but receive finds no pane and drops the result.
		ArrayList<Detail> details = detailItem.getDetails();
		if( details != null && details.size() > 0 ) {
			for( int i = 0 ; i < details.size() ; i++ ) {
				Detail detail = details.get(i);
				String type = detail.getType();
				if( type != null ) {
					if( type.equals("grid") ) {
						GridTableViewer viewer = createObjectViewer(detailComposite);
						viewer.setContentProvider(new DetailObjectTableContentProvider());
						viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(),(String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
						viewerMap.put(detail.getId(),viewer);
					}
					else if( type.equals("composite") ) {
						final String compositeClass = detail.getClassName();
						if( compositeClass != null && compositeClass.length() > 0 ) {
							Object object;
							try {
								Class objectClass = Reflect.getClass(compositeClass);
								// The class needs a (Composite, int) constructor and is created
								// inside detailComposite. A missing class, a failing constructor
								// or an object of another type is silently skipped, leaving that
								// detail without a map entry.
								object = Reflect.getInstance(objectClass, new Class[] { Composite.class, int.class }, new Object[] { detailComposite, 0 });
								if( object instanceof AbstractDetailComposite ) {
									AbstractDetailComposite detailComposite = (AbstractDetailComposite)object;
									layout();
									viewerMap.put(detail.getId(),detailComposite);
								}
							}
							catch(Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resets every pane between runs. Grids with a live control get null input, which keeps their
	 * columns, and detail composites run their own init. Text panes are left as they are.
	 */
	public void init() {
		Iterator<String> iter = viewerMap.keySet().iterator();
		Object viewer;
		while( iter.hasNext() ) {
			viewer = viewerMap.get(iter.next());
			if( viewer != null ) {
				if( viewer instanceof GridTableViewer ) {
					GridTableViewer gridTableViewer = (GridTableViewer)viewer;
					if( gridTableViewer.getGrid() != null && !gridTableViewer.getGrid().isDisposed() ) {
						gridTableViewer.setInput(null);
					}
				}
				else if( viewer instanceof AbstractDetailComposite ) {
					AbstractDetailComposite detailComposite = (AbstractDetailComposite)viewer;
					detailComposite.init();
				}
			}
		}
	}

	/**
	 * Nothing runs without parameters. A detail composite gets its id, the connection key and the
	 * shared parameter map, then executes itself. Every other detail becomes a SnapshotSqlAction
	 * dispatched under the name SnapshotDetail, whose result comes back to receive keyed by the
	 * detail id.
	 */
	public void execute() {
		if( parameter != null ) {
			ArrayList<Detail> details = detailItem.getDetails();
			if( details != null && details.size() > 0 ) {
				for( int i = 0 ; i < details.size() ; i++ ) {
					Detail detail = details.get(i);
					Object viewer = viewerMap.get(detail.getId());
					if( viewer instanceof AbstractDetailComposite) {
						AbstractDetailComposite detailComposite = (AbstractDetailComposite)viewer;
						detailComposite.setId(detail.getId());
						detailComposite.setConnectionKey(connectionKey);
						detailComposite.setParameter(getParameter());
						detailComposite.execute();
					}
					else {
						SnapshotSqlAction action = new SnapshotSqlAction();
						action.setId(detail.getId());
						action.setSqlId(detail.getSqlId());
						action.setTarget(this);
						action.setConnectionKey(connectionKey);
						action.setParameterMap(getParameter());
						try {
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
	 * Builds a multi-select, scrollable grid that fills its parent, with cell selection, lines,
	 * column and row headers and the admin key listener. It also registers the grid with the
	 * options' style manager.
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer (parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        final Grid grid = viewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
        ResourceFactory.applyGridColor(grid);
        return viewer;
	}

	/**
	 * Handles the results of this composite's SQL actions; anything other than a SqlResult is
	 * ignored. An exception takes precedence over the row check, so a failed query shows the
	 * exception text, while a result with null or zero rows shows the no-data message.
	 */
	public void receive(ISqlAction action, Object object) {
		boolean isDataNotFound = false;
		boolean isException = false;
		String message = null;
		if( object != null ) {
			if( object instanceof SqlResult ) {
				SqlResult result = (SqlResult)object;
				if( result.getException() != null ) {
					isException =  true;
					message = result.getException().toString();
				}
				else {
					if( result.getRows() == null || result.getRows().size() <= 0 ) {
						isDataNotFound = true;
						message = NLS_Constants.TEXT_DATANOTFOUND;
					}
				}
				Object viewer = this.viewerMap.get(action.getId());
				ArrayList<Detail> details = detailItem.getDetails();
				Detail detail = null;
				// Finds the Detail matching the action id; if none matches, detail is left as the
				// last entry of the list.
				for( int i = 0 ; i < details.size() ; i++ ) {
					detail = details.get(i);
					if( detail.getId().equals(action.getId()) )
						break;
				}
				if( viewer != null ) {
					// A grid is disposed and replaced by a read-only Text, which createMessageText
					// registers under the same id, so the lookup just below returns that Text. A
					// pane that is already a Text is simply reused.
					if( isDataNotFound || isException) {
						if( viewer instanceof GridTableViewer ) {
							GridTableViewer gridTableViewer = (GridTableViewer)viewer;
							gridTableViewer.getControl().dispose();
							createMessageText(detailComposite,detail);
							detailComposite.layout();
						}
						Text text = (Text)this.viewerMap.get(action.getId());
						text.setText(message);
					}
					else {
						// Data arriving after an earlier message: the Text is disposed, and a
						// fresh grid is created and registered in its place.
						if( viewer instanceof Text ) {
							((Text)viewer).dispose();
							GridTableViewer tableViewer = createObjectViewer(detailComposite);
							tableViewer.setContentProvider(new DetailObjectTableContentProvider());
							tableViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(tableViewer.getGrid(),(String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
							this.viewerMap.put(action.getId(),tableViewer);
							detailComposite.layout();
						}
						boolean isPackColumns = false;
						GridTableViewer tableViewer = (GridTableViewer)this.viewerMap.get(action.getId());
						// Columns are packed only when a grid had no input before: a new grid, or
						// one reset to null by init. Later results keep the current widths.
						if( tableViewer.getInput() == null )
							isPackColumns = true;
						tableViewer.setInput(object);
						if( isPackColumns )
							GridUtils.packColumns(tableViewer.getGrid());
					}
				}
			}
		}
	}

	/**
	 * Creates the message pane in parent and stores it in viewerMap under the detail's id,
	 * replacing the entry already there. It also gives parent a new default GridLayout, which
	 * replaces the zero-margin layout set by the constructor.
	 */
	private Text createMessageText(Composite parent , Detail detail ) {
		Color color = ColorFactory.getInstance().getColor("ColorWhite");
		Text resultText = new Text(parent , SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL );
		GridLayout gridLayout = new GridLayout();
		parent.setLayout(gridLayout);
		resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultText.setBackground(color);
		viewerMap.put(detail.getId(),resultText);
		return resultText;
	}

	/**
	 * Feeds the rows of an ISqlResult to a grid. Headers are built only when the input changes
	 * from null to a result and the grid has no columns yet, so a grid keeps its first result's
	 * columns. For example, after init sets null input and a new result arrives, the existing
	 * columns stay.
	 */
	private class DetailObjectTableContentProvider implements IStructuredContentProvider , IPropertyChangeListener {
		private StructuredViewer viewer;
		public DetailObjectTableContentProvider() {
		}
		public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
			if( viewer == null )
				viewer = (StructuredViewer)inputViewer;
			if( oldInput != newInput ) {
				if( oldInput == null ) {
					ISqlResult result = (ISqlResult)newInput;
					if( ((Grid)viewer.getControl()).getColumnCount() == 0 )
						setGridHeader((GridTableViewer)viewer,result.getColumnsArray());
				}
			}
		}
		public void dispose() {
			this.viewer = null;
		}
		/**
		 * Returns the result's rows as an array, or null for null input.
		 */
		public Object[] getElements(Object parent) {
			if( parent != null ) {
				ISqlResult result = (ISqlResult)parent;
				List rows = result.getRows();
				return rows.toArray();
			}
			return null;
		}
		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * Adds one movable, left-aligned column per header entry, each of which must be a String,
	 * using the custom header and cell renderers. It also adds a GridHeaderEventListener for both
	 * mouse down and mouse up.
	 */
	private void setGridHeader(GridTableViewer viewer , Object[] header ) {
		Grid grid = viewer.getGrid();
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer,SWT.DOWN,false);
		grid.addListener(SWT.MouseUp,listener);
		grid.addListener(SWT.MouseDown,listener);
		for( int i = 0 ; i < header.length ; i++ ) {
			GridColumn column = new GridColumn(grid,SWT.LEFT);
			column.setText((String)header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}

	private HashMap<String, Object> getParameter() {
		return parameter;
	}

	public void setParameter(HashMap<String, Object> parameter) {
		this.parameter = parameter;
	}

	public void dispose() {
		super.dispose();
	}
}
