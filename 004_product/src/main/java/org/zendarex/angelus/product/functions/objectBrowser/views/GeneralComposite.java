/*
 * Shows the general view of one database object in the object browser: a filter bar on top, then a
 * horizontal split with the row detail of the object's first result row on the left and a tab
 * folder on the right. setModel rebuilds one tab per qualifying navigation popup item, flattening
 * the item tree, and loads only the selected tab. Loading a tab builds a parameter map from the
 * model's action and the first result row, creates the item's action by reflection and runs it
 * asynchronously with this composite as target. The action calls receive, which turns the result
 * into a grid, NatTable, nested browser composite or read-only SQL text. receive then attaches
 * that control to the tab whose title matches the item's text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.filter.GeneralFilterComposite;
import org.zendarex.angelus.product.common.listener.DNDUtils;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserBaseSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectImpactAnalysisAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.DDLGenDB2Action;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.DDLGenORACLEAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowPackageSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowPackageSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.GeneralModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectImpactModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoTabComposite;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * receive handles two kinds of callback: the ObjectGeneralAction result that fills the model and
 * row detail, and the results of tab actions that carry their PopupItem as data.
 */
public class GeneralComposite extends Composite implements IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection{

	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	/**
	 * Current object's model; its result's first row and its action's parameter map seed every tab
	 * query. Null until setModel, and the tab-loading paths check for that.
	 */
	private GeneralModel model = null;
	
	private GeneralFilterComposite filterComposite = null;
	/**
	 * Holds this instance; linkSelection passes it to the object browser as the content whose tab
	 * should be selected.
	 */
	private GeneralComposite self = null;
	
	private RowDetailComposite rowDetailComposite = null;
	private ConnectionInfoTabComposite tabComposite = null;
	
	/**
	 * Only read and written through its accessors; setModel decides row-detail visibility from the
	 * model's own flag, not from this field.
	 */
	private boolean isShowRowDetail = true;
	/**
	 * Fixed at construction from the theme's table mode; chooses between a Nebula grid and a
	 * NatTable for ShowDataAction results.
	 */
	private boolean isUsedNatTable = true;

	/**
	 * Created on the first setModel and reused, so the same instance can be removed and re-added
	 * around each tab rebuild.
	 */
	private GeneralTabSelectionAdapter tabSelectionAdapter = null;

	/**
	 * Loads the content of a tab when the user selects it; executeSelectedTabItem leaves tabs that
	 * already have a control as they are.
	 */
	private class GeneralTabSelectionAdapter extends SelectionAdapter {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			executeSelectedTabItem();
		}
	}
	
	/**
	 * Owning browser, passed to nested composites and used by linkSelection; while it is null,
	 * linkSelection does nothing.
	 */
	private ObjectBrowser objectBrowser = null;
	
	/**
	 * Create a composite for displaying an General.
	 */
	public GeneralComposite(Composite parent, int style) {
		super(parent, style);
		// A table mode of -1 selects the grid viewer; any other value selects NatTable.
		if (ThemeManager.getInstance().getTableMode() == -1)			isUsedNatTable = false;
		else 															isUsedNatTable = true;
		this.self = this;
		
		// All spacing and margins are zero so the child composite fills this composite edge to
		// edge.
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
		this.createCompositeControl(this);
	}
	
	/**
	 * Builds the fixed layout once: the filter bar takes its preferred height and the sash takes
	 * the rest. The tab folder stays empty until setModel fills it.
	 */
	private void createCompositeControl(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;		
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	

		filterComposite = new GeneralFilterComposite(composite, SWT.NONE);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		SashForm sash = new SashForm(composite, SWT.SMOOTH | SWT.HORIZONTAL);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;		
		gridLayout.marginWidth = 0;
		sash.setLayout(gridLayout);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// SashForm orders its panes by creation, so the row detail is the left pane and the tab
		// folder the right one.
		rowDetailComposite = new RowDetailComposite(sash, SWT.NONE);
		tabComposite = new ConnectionInfoTabComposite(sash, SWT.NONE, SWT.TOP | SWT.BORDER | SWT.FLAT);
		
		// Weights are relative: with a 1000-pixel-wide sash the row detail gets about 200 pixels
		// and the tabs about 800.
		sash.setWeights(new int[] { 20, 80 });
		
	}
	
	/**
	 * Replaces the model and fully rebuilds the tabs: content loaded for the previous model is
	 * disposed with its tab, and only the first new tab is loaded at once.
	 */
	public void setModel(GeneralModel model) {
		if (this.model != model) this.model = model;
		
		// Shows the parameters of the model's action in the filter bar, so the model passed in
		// must already hold an action.
		filterComposite.setFilterValues(this.model.getAction().getParameterMap());
		if (model.isShowRowDetail()) {
			rowDetailComposite.visibleTrue();
		}else{
			rowDetailComposite.visibleFalse();
		}
		
		if (tabSelectionAdapter == null) {
			tabSelectionAdapter = new GeneralTabSelectionAdapter();
		}
		
		CTabFolder tabFolder = tabComposite.getControl();
		// Detaching before the rebuild and re-attaching afterwards keeps a single registration of
		// the adapter across repeated setModel calls.
		try {
			tabFolder.removeSelectionListener(tabSelectionAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Disposing each tab also disposes its content control through the dispose listener added
		// in initPopupTabItem.
		CTabItem[] tabItems = tabFolder.getItems();
		for (int i = 0; i < tabItems.length; i++) {
			CTabItem tabItem = tabItems[i];
			tabItem.dispose();
		}
		
		initPopupTabItem(tabFolder);
		// Re-attached after the rebuild so later user selections load their tab on demand.
		tabFolder.addSelectionListener(tabSelectionAdapter);
	}
	
	/**
	 * Creates the tabs for the model's navigation popup item and loads the first one.
	 * CTabFolder.setSelection sends no selection event, so executeSelectedTabItem is called
	 * directly; with no popup item or no qualifying child the folder stays empty.
	 */
	private void initPopupTabItem(CTabFolder tabFolder) {
		if (this.model != null) {
			PopupItem popupItem = this.model.getNavigationPopupInfo();
			if (popupItem != null) {
				initPopupTabItem(tabFolder, popupItem);
				if (tabFolder.getItemCount() > 0) {
					tabFolder.setSelection(0);
					executeSelectedTabItem();
				}
			}
		}
	}

	/**
	 * Walks the children depth first and adds a tab for each qualifying item in visiting order:
	 * children A (with child A1) and B give the tabs A, A1, B.
	 */
	private void initPopupTabItem(CTabFolder tabFolder, PopupItem popupItem) {
		//create a tab for each general navigation item
		
		List items = popupItem.getChilds();
		if (items != null) {
			// The connected server's major and minor version are combined into one version string
			// that each item checks through isApplyVersion.
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.model.getConnectionKey());
			String fullVersion = Utils.fullVersion(connInfo.getConnectedMajorVersion(), connInfo.getConnectedMinorVersion());
			
			List columns = this.model.getResult().getColumns();
			List values = (List) this.model.getResult().getRows().get(0);
					
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				PopupItem item = (PopupItem) iter.next();
				
				// An item qualifies only when marked general and applicable to the connected
				// version; a non-qualifying item can still have qualifying children, which the
				// recursion below reaches.
				if (item.isGeneral() == true && item.isApplyVersion(fullVersion)) {
					
					// Items with neither a non-blank action class nor a non-blank SQL id have
					// nothing to run, so no tab is made for them.
					if (item.getAction() != null && item.getAction().trim().length() > 0 ||
						(item.getSqlId() != null && item.getSqlId().trim().length() > 0)) {
						Image image = null;
						
						String icon = item.getIcon();
						if (icon != null && icon.length() > 0) {
							image = pluginInstance.getImage(icon);
						}
						CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
						// The item is stored under the PopupItem class name string;
						// executeSelectedTabItem reads it back with the same key to know what to
						// run.
						tabItem.setData(PopupItem.class.toString(), item);
						
						if (image != null) {
							tabItem.setImage(image);
						}
						tabItem.setText(item.getText());
						tabItem.setToolTipText(item.getText());
						// Tab content is created with the folder as parent, not the tab, so it is
						// disposed here together with its tab instead of living on until the
						// folder is disposed.
						tabItem.addDisposeListener(new DisposeListener() {
							
							public void widgetDisposed(DisposeEvent e) {
								CTabItem item = (CTabItem) e.getSource();
								Control control = item.getControl();
								if (control != null && control.isDisposed() == false) {
									control.dispose();
								}
							}
						});
					}

				}
				
				// Recursion happens whether or not this item got a tab.
				if (item.getChilds() != null && item.getChilds().size() > 0) {
					//recursive call
					initPopupTabItem(tabFolder, item);
				}
			}
		}
	}

	public GeneralModel getModel() {
		return this.model;
	}
	

	/**
	 * Builds the grid used for ShowDataAction results when NatTable is off: multi-row, cell
	 * selection, headers and row headers shown. It is registered with the resource style manager,
	 * and its label provider formats dates with the KEY_DATE_TIME_FORMAT option.
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | 
						 						   SWT.FULL_SELECTION | 
						 						   SWT.V_SCROLL | 
						 						   SWT.H_SCROLL);		
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		
		Grid grid = viewer.getGrid();		
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
		
		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}

	/**
	 * Builds the NatTable variant used for ShowDataAction results; the timestamp format and
	 * header-copy option are applied before configure() is called last.
	 */
	private DSNatTable createXMNatTable(Composite parent) {
		DSNatTable xmNatTable = new DSNatTable(parent, 62);
		xmNatTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		xmNatTable.applyTheme();
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
		
		DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
		xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
	
		xmNatTable.configure();
		return xmNatTable;
	}
	
	
	/**
	 * Builds the read-only SQL text viewer used when a result's data is a String, including the
	 * exception message or not-found text that receive substitutes.
	 */
	private InputTextViewer createInputTextViewer(Composite parent) {
		
		InputTextViewer viewer = new InputTextViewer(parent, SWT.V_SCROLL | 
															  SWT.H_SCROLL | 
															  SWT.BORDER | 
															  SWT.READ_ONLY);
		
		// Splits the document into SQL comment and SQL content partitions so the SQL syntax
		// configuration can color them.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		
		viewer.setDocumentPartitioner(partitioner);
		viewer.setCongigure(new SQLSyntaxConfiguration());
		
		StyledText styledText = viewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		
		ResourceFactory.applyInputColor(styledText);

		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		
		return viewer;
	}
	
	
	/**
	 * Adds one left-aligned, movable column per header name, in order, and one mouse listener for
	 * header clicks; receive calls it before setInput so the columns exist when rows arrive.
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header) {
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		Grid grid = viewer.getGrid();
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		
		GridColumn column = null;
		for (int i = 0; i < header.length; i++) {
			column = new GridColumn(grid, SWT.LEFT); 
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}
	
	/**
	 * receive calls this after setInput so the packing sees the loaded rows.
	 */
	private void packColumn(Grid grid) {
		GridUtils.packColumns(grid);
	}
	

	/**
	 * False while the filter bar has not been created.
	 */
	public boolean isPinCheck() {
		return (filterComposite == null ? false : filterComposite.isPinCheck());
	}
	
	public boolean isShowRowDetail() {
		return isShowRowDetail;
	}

	public void setShowRowDetail(boolean rowDetailView) {
		this.isShowRowDetail = rowDetailView;
	}

	
	/**
	 * Callback for finished actions; a null object is ignored. An ObjectGeneralAction result
	 * refreshes the model and the row detail. Results of SqlAction, DDLGenDB2Action and
	 * DDLGenORACLEAction become a tab control when the action carries its PopupItem as data.
	 */
	public void receive(ISqlAction action, Object object) {
		if (object != null) {
			if (action instanceof ObjectGeneralAction) {
				if (object instanceof SqlResult) {
					SqlResult result = (SqlResult) object;
					// A failed general query only shows an error dialog; the model and row detail
					// keep their previous content.
					if (result.getException() != null) {
						MessageDialog.openError(Display.getDefault().getActiveShell(), 
									   NLS_Constants.LABEL_Error, 
									   result.getException().getMessage(), 
									   result.getException());
					}else if (result.getRows() != null && result.getRows().size() > 0) {
						// Only the first row is shown in the row detail, and that same row later
						// supplies the tab parameters.
						this.model.setAction((ObjectGeneralAction) action);
						this.model.setResult(result);
						
						List columns = result.getColumns();
						List datas = (List) result.getRows().get(0);
						rowDetailComposite.setInput(columns, datas);
						
						// Clears earlier status text, such as the not-found message set by the
						// empty case below.
						PluginInstance.getInstance().setMessage("");
						PluginInstance.getInstance().setErrorMessage("");
					}else{
						// An empty result keeps the previous result object but clears its rows.
						// executeSelectedTabItem needs a row, so it loads no tab until a query
						// returns data again.
						result = (SqlResult) model.getResult();
						result.getRows().clear();
						this.model.setAction((ObjectGeneralAction) action);
						this.model.setResult(result);
						rowDetailComposite.setInput(null, null);
						
						PluginInstance.getInstance().setMessage(NLS_Constants.TEXT_DATANOTFOUND);
					}
				}
			}else if (action instanceof SqlAction || 
					  action instanceof DDLGenDB2Action ||
					  action instanceof DDLGenORACLEAction) {
				
				// Normalizes the result before building a control: an exception becomes its
				// message text, and a missing or empty answer becomes the not-found text.
				if (object instanceof Result) { 
					Result result = (Result) object;
					if (result.getException() != null) {
						result.setData(result.getException().getMessage());
					}else if ((Object) result instanceof SqlResult) {
						SqlResult sqlResult = (SqlResult) object;
						if (sqlResult.getRows() == null ||
								    sqlResult.getRows().size() <= 0) {
							result.setData(NLS_Constants.TEXT_DATANOTFOUND);
						}
					}else if (result.getData() == null || 
							  ((result.getData() instanceof List) && ((List) result.getData()).size() <= 0)) {
						result.setData(NLS_Constants.TEXT_DATANOTFOUND);
					}
					
					
					// Tab actions carry their PopupItem as data, set in executeSelectedTabItem;
					// results without one build no control.
					Object actionData = ((SqlAction)action).getData();
					if (actionData != null && actionData instanceof PopupItem) {
						PopupItem item = (PopupItem) actionData;
						
						Control control = null;
						Object resultData = result.getData();
						// Any non-null row list takes this branch. For example, a ShowDataAction
						// returning an empty list gets an empty table, while one with a null row
						// list falls to the String branch and shows the not-found text.
						if ((Object) result instanceof SqlResult && ((SqlResult) (Object) result).getRows() != null) {
							SqlResult sqlResult = (SqlResult) (Object) result;

							if (action instanceof ShowDataAction) {
								
								// Every control here is created with the tab folder as parent,
								// because CTabItem.setControl accepts only children of its own
								// folder.
								CTabFolder tabFolder = tabComposite.getControl();
								if (isUsedNatTable == false) {
									GridTableViewer viewer = createObjectViewer(tabFolder);
									this.setGridHeader(viewer, sqlResult.getColumnsArray());
									
									viewer.setInput(sqlResult.getRows());
									control = viewer.getControl();
									this.packColumn((Grid) control);
								}else{
									DSNatTable xmNatTable = createXMNatTable(tabFolder);
									xmNatTable.setColumnList(sqlResult.getColumns());
									xmNatTable.setInput(sqlResult);
									DSNatTableUtils.columnPacks(xmNatTable);
									// the tab shows the table's composite, the folder's child (the NatTable is inside it)
									control = xmNatTable;
								}
							}else if (action instanceof ObjectImpactAnalysisAction) {
								CTabFolder tabFolder = tabComposite.getControl();
								
								// Impact analysis results get their own model and composite; setup
								// errors are printed and the composite is still attached to the
								// tab.
								ObjectImpactModel objectModel = new ObjectImpactModel();
								objectModel.setAction((IObjectBrowserSqlAction) action);
								objectModel.setResult(sqlResult);
								
								ImpactAnalysisComposite objectComposite = new ImpactAnalysisComposite(tabFolder, SWT.NONE);
								try {
									objectComposite.setObjectBrowser(this.objectBrowser);
									objectComposite.setModel(objectModel);
								} catch (Exception e) {
									e.printStackTrace();
								}

								control = objectComposite;
								
							}else{
								CTabFolder tabFolder = tabComposite.getControl();
								
								// Any other action result is shown as a nested object browser
								// composite on the same connection, and its grid or NatTable is
								// made a drag source of cell text.
								ObjectBrowserCompositeModel objectModel = new ObjectBrowserCompositeModel();
								objectModel.setAction((IObjectBrowserSqlAction) action);
								objectModel.setResult((IObjectBrowserBaseSqlResult) result);
								
								ObjectBrowserComposite objectComposite = new ObjectBrowserComposite(tabFolder, SWT.NONE, action.getConnectionKey(), this.objectBrowser, true);
								
								Object obj = objectComposite.getViewer();
								if (obj instanceof GridTableViewer) {
									DNDUtils.addTextDNDSourceListener(((GridTableViewer) obj).getGrid());
								}else if (obj instanceof DSNatTable) {
									DNDUtils.addTextDNDSourceListener((((DSNatTable) obj).getNatTable()));
								}
								
								try {
									objectComposite.setModel(objectModel);
									// The nested composite's pin button is reset, enabled and
									// hidden, so the pin toggle cannot be used from inside a tab.
									objectComposite.getFilterComposite().getPinBtn().setSelection(false);
									objectComposite.getFilterComposite().getPinBtn().setEnabled(true);
									objectComposite.getFilterComposite().getPinBtn().setVisible(false);
								} catch (Exception e) {
									e.printStackTrace();
								}

								control = objectComposite;
							}
						}else if (resultData instanceof String) {
							// Text results, including the substituted error and not-found
							// messages, go into a read-only SQL viewer.
							CTabFolder tabFolder = tabComposite.getControl();
							InputTextViewer viewer = createInputTextViewer(tabFolder);
							
							StyledText styledText = viewer.getStyledText();
							styledText.setText((String) resultData);	
							control = viewer; 
						}
						
						// The tab is found by the item's text, the same text initPopupTabItem gave
						// the tab.
						addObjectTab(control, item.getText(), item.getText(), null);
					}
				}
			}
		}
	}
	
	/**
	 * Loads the selected tab only while it has no control yet and the model's result has a row. A
	 * reflection failure leaves the tab without content, so selecting the tab again retries.
	 */
	private void executeSelectedTabItem() {
		if (this.model != null) {
			CTabFolder tabFolder = tabComposite.getControl();
			if (tabFolder != null) {
				CTabItem tabItem = tabFolder.getSelection();
				if (tabItem != null && tabItem.getControl() == null && this.model.getResult().getRows().size() > 0) {
					//execute general
					PopupItem item = (PopupItem) tabItem.getData(PopupItem.class.toString());
					
					// Needs at least one row in the model's result; the row check above keeps the
					// tab unloaded while the row list is empty.
					List columns = this.model.getResult().getColumns();
					List values = (List) this.model.getResult().getRows().get(0);

					// The action's parameter map is cloned so the item's values do not change the
					// model's own map that other tabs start from. makeParamMapByPopupItem fills
					// the copy from the item and the first row's columns and values.
					HashMap paramMap = (HashMap) this.model.getAction().getParameterMap().clone();
					ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, item, columns, values);		
					
					// The item's action class name is instantiated by reflection with its
					// no-argument constructor, and the instance's type picks the branch below.
					// Items that have only a SQL id get a tab, but nothing is dispatched for them
					// here.
					String actionClass = item.getAction();
					if (actionClass != null && actionClass.length() > 0) {
						try {
							Object object = Class.forName(actionClass).newInstance();
							// ShowDataAction is tested before SqlAction, so if it is also a
							// SqlAction it still gets its own setup.
							if (object instanceof ShowDataAction) {
								ShowDataAction action = (ShowDataAction) object;
								
								// The where clause is cleared and the row count is set to 100 for
								// the data tab.
								paramMap.put("_WHERE_CLAUSE_", null);
								
								action.setParameterMap(paramMap);
								action.setRowCnt(100);
								action.setConnection(this.model.getAction().getConnection());
								action.setConnectionKey(this.model.getConnectionKey());
								action.setId(item.getId());
								action.setSqlId(item.getSqlId());
								action.setText(item.getText());
								
								// This composite as target and the item as data are what let
								// receive build the tab content and find its tab.
								action.setTarget(this);
								action.setData(item);

								try {
									// Dispatched asynchronously under a name made from the item
									// text; a dispatch failure is printed and the tab stays
									// unloaded.
									ThreadDispatcher.async(action, "ObjectGeneralAction:" + item.getText());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}else if (object instanceof SqlAction) {
								SqlAction action = (SqlAction) object;
								
								action.setConnection(this.model.getAction().getConnection());
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								action.setId(item.getId());
								action.setSqlId(item.getSqlId());
								action.setText(item.getText());
								
								action.setTarget(this);
								action.setData(item);

								if (action instanceof ObjectBrowserSqlAction) {
									((ObjectBrowserSqlAction) action).setNextable(item.isNextable());
								}
								
								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction:" + item.getText());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}else if (object instanceof ObjectImpactAnalysisAction) {
								// A fresh instance is configured here; the reflected object only
								// selects this branch.
								ObjectImpactAnalysisAction action = new ObjectImpactAnalysisAction();
								
								action.setConnection(this.model.getAction().getConnection());
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								action.setId(item.getId());
								action.setSqlId(item.getSqlId());
								action.setText(item.getText());
								
								action.setTarget(this);
								action.setData(item);

								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction:" + item.getText());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}else if (object instanceof DDLGenDB2Action) {
								DDLGenDB2Action action = (DDLGenDB2Action) object;
								
								action.setConnection(this.model.getAction().getConnection());
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								action.setId(item.getId());
								
								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction:" + item.getText());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}else if (object instanceof ShowSourceActionORA) {
								ShowSourceActionORA action = (ShowSourceActionORA) object;
								
								action.setConnection(this.model.getAction().getConnection());
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								
								action.setTarget(this);
								action.setData(item);

								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction" + item.getText());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if (object instanceof ShowPackageSourceActionORA) {
								ShowPackageSourceActionORA action = (ShowPackageSourceActionORA) object;
								
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								
								action.setTarget(this);
								action.setData(item);

								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction" + item.getText());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if (object instanceof ShowSourceActionTIBERO) {
								ShowSourceActionTIBERO action = (ShowSourceActionTIBERO) object;
								
								action.setConnection(this.model.getAction().getConnection());
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								
								action.setTarget(this);
								action.setData(item);

								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction" + item.getText());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if (object instanceof ShowPackageSourceActionTIBERO) {
								ShowPackageSourceActionTIBERO action = (ShowPackageSourceActionTIBERO) object;
								
								action.setConnectionKey(this.model.getConnectionKey());
								action.setParameterMap(paramMap);
								
								action.setTarget(this);
								action.setData(item);

								try {
									ThreadDispatcher.async(action, "ObjectGeneralAction" + item.getText());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (InstantiationException e) {
							// Reflection failures are printed and leave the tab without content.
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Dispatches an ObjectBrowserBaseSqlAction at once for every qualifying direct child of the
	 * navigation item, without recursion and without waiting for a tab selection. The parameter
	 * map is built from the navigation item itself and the first result row.
	 */
	private void execute() {
		if (this.model != null) {
			PopupItem popupItem = this.model.getNavigationPopupInfo();
			CTabFolder tabFolder = tabComposite.getControl();
			
			List items = popupItem.getChilds();
			if (items != null) {
				
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.model.getConnectionKey());
				String fullVersion = Utils.fullVersion(connInfo.getConnectedMajorVersion(), connInfo.getConnectedMinorVersion());
				
				
				List columns = this.model.getResult().getColumns();
				List values = (List) this.model.getResult().getRows().get(0);
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
					PopupItem item = (PopupItem) iter.next();
					if (item.isGeneral() == true && item.isApplyVersion(fullVersion)) {
						
						HashMap paramMap = (HashMap) this.model.getAction().getParameterMap().clone();
						ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, popupItem, columns, values);				
						
						ObjectBrowserBaseSqlAction sqlAction = new ObjectBrowserBaseSqlAction();
						sqlAction.setConnection(this.model.getAction().getConnection());
						sqlAction.setConnectionKey(this.model.getConnectionKey());
						sqlAction.setParameterMap(paramMap);
						sqlAction.setId(item.getId());
						sqlAction.setSqlId(item.getSqlId());
						sqlAction.setText(item.getText());
						sqlAction.setTarget(this);
						sqlAction.setData(item);
						
						try {
							ThreadDispatcher.async(sqlAction, "ObjectGeneralAction:" + item.getText());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Passed on to the nested composites created in receive, so it should be set before tabs load.
	 */
	public void setObjectBrowser(ObjectBrowser obComposite) {
		this.objectBrowser = obComposite;
	}

	/**
	 * Asks the owning browser to select the tab that holds this composite.
	 */
	public void linkSelection(SelectionEvent e) {
		if (this.objectBrowser != null) {
			this.objectBrowser.setSelectionObjectTab(this.self);
		}
	}
	
    /**
     * Attaches content to the first tab whose text equals the title ignoring case, so if two tabs
     * share a title only the first receives content. When no tab matches, for example after
     * setModel rebuilt the tabs while the action ran, the control stays unattached.
     */
    void addObjectTab(Control subControl, String title, String toolTip, Image image) {

		CTabFolder tabFolder = tabComposite.getControl();
		
		CTabItem item = null;
		
		for (int i = 0; i < tabFolder.getItemCount(); i++) {
			if (tabFolder.getItem(i).getText().equalsIgnoreCase(title)) {
				item = tabFolder.getItem(i);
				break;
			}
		}
		
		if (item != null && !item.isDisposed()) {
	        // Setting the control makes it the tab's visible content; theme colors are applied
	        // after it is attached.
	        item.setControl(subControl);
	
	        subControl.setFocus();
	        
	        ResourceFactory.applyThemeCompositeColor(subControl);
	        
	        // Clears status and error messages once the content is in place.
	        PluginInstance.getInstance().setMessage("");
	        PluginInstance.getInstance().setErrorMessage("");
		}
    }	
}
