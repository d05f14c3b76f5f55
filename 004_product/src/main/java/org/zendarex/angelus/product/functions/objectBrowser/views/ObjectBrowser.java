/*
 * Hosts a database object browser: a horizontal sash whose left tab folder holds the object menu
 * tree and impact-analysis tabs, and whose right tab area holds the catalog, general and show-data
 * result tabs. Setting a connection stores its key in the model and builds the menu tab; SQL
 * actions report back through receive, which turns each result into a right-hand tab. Tabs with
 * the same title are reused unless pinned, and each shown tab is recorded in the model's history.
 * The only shared state is the ObjectBrowserModel, which is disposed with the view.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItemNode;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.models.GeneralModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserMenuModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectImpactModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ShowDataModel;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoTabComposite;
import org.zendarex.develop.plugin.swt.sash.FixableSashForm;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class ObjectBrowser extends ConnectionViewSubComposite implements ISqlActionTarget {
	/**
	 * Holds this same instance so that code needing the browser can pass it explicitly; it is
	 * assigned in the constructor before createComposite runs.
	 */
	private ObjectBrowser self = null;
	
	/* model */
	private ObjectBrowserModel model;
	
	/* ui component */
	private ConnectionInfoNewTabComposite rightComposite;
	/**
	 * Left pane; stays hidden (zero weight and zero sash width) until its first tab is added, and
	 * hides again when its last tab is disposed.
	 */
	private ConnectionInfoTabComposite leftComposite;
	/**
	 * Stays null until setConnInfo is called with a non-null connection; getCatalogMenuItem and
	 * setSelectionTree read it.
	 */
	private ObjectBrowserMenuComposite menuComposite = null;
	
	/* listener */
	private TabFolderListener tabFolderListener = null;
	/**
	 * One listener instance is attached to both tab areas so that a tab switch on either side
	 * updates history, focus and the menu tree in the same way.
	 */
	private FixableSashForm sash = null;
	
	/**
	 * The model is created before createComposite, because the tab listeners and the tab-adding
	 * methods write history into it.
	 */
	public ObjectBrowser(Composite parent, int style) {
		super(parent, style);
		
		// model
		model = new ObjectBrowserModel();
		
		self = this;
		createComposite(this);
	}
	
	/**
	 * All margins and spacing are zeroed so the sash fills the whole view with no border gap.
	 */
	public void createComposite(Composite parent) {
		GridLayout layout_parent =  new GridLayout(1, false);
		layout_parent.horizontalSpacing = 0;
		layout_parent.verticalSpacing = 0;
		layout_parent.marginTop = 0;
		layout_parent.marginBottom = 0;
		layout_parent.marginLeft = 0;
		layout_parent.marginRight = 0;
		layout_parent.marginHeight = 0;
		layout_parent.marginWidth = 0;
		parent.setLayout(layout_parent);
		
		tabFolderListener = new TabFolderListener();
		
		sash = new FixableSashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		leftComposite = new ConnectionInfoTabComposite(sash, SWT.NONE, SWT.TOP | SWT.CLOSE | SWT.BORDER | SWT.FLAT);
		leftComposite.addSelectionListener(tabFolderListener);
		
		rightComposite = new ConnectionInfoNewTabComposite(sash, SWT.NONE, SWT.TOP | SWT.CLOSE | SWT.BORDER | SWT.FLAT);
		rightComposite.addSelectionListener(tabFolderListener);
		
		// Weights {0, 100} and sash width 0 start with the left pane collapsed; addLeftObjectTab
		// widens it to {15, 85} once the first left tab exists.
		sash.setWeights(new int[] {0, 100});
		sash.setSashWidth(0);
		sash.setFixed(SWT.LEFT, 200);
		sash.init();
	}	
	
	public ObjectBrowserModel getModel() {
		return this.model;
	}
	
	/**
	 * A null connection is ignored, leaving the key unset and no menu tab created.
	 */
	public void setConnInfo(ConnectionInfo connInfo) {
		if(connInfo != null) {
			model.setConnectionKey(connInfo.getConnectionKey());
			createMenuTab(connInfo);
		}
	}
	
	@Override
	public String getConnectionKey() {
		if(this.model != null) {
			return this.model.getConnectionKey() ;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns null until a menu composite with a model exists, that is before setConnInfo has been
	 * given a connection.
	 */
	public MenuItemNode getCatalogMenuItem() {
		MenuItemNode rtn = null;
		if(this.menuComposite != null) {
			ObjectBrowserMenuModel menuModel = menuComposite.getModel();
			if(menuModel != null) {
				rtn = menuModel.getCatalogMenuItem();
			}
		}
		return rtn;
	}
	
	/**
	 * Used for follow-up results on an existing tab. When the action's parameters contain
	 * "__NEXT__", the result is appended to the tab's model; otherwise the model's action and
	 * result are replaced and the model is set again so the composite redraws. Targets that are
	 * not ObjectBrowserComposite are ignored.
	 */
	public void addObjectResult(Composite target, IObjectBrowserBaseSqlResult result, IObjectBrowserSqlAction action) {
		if(target instanceof ObjectBrowserComposite) {
			ObjectBrowserCompositeModel model = ((ObjectBrowserComposite) target).getModel();
			if(action.getParameterMap().containsKey("__NEXT__")) {	
				model.addResult(result);
			} else {
				model.setAction(action);
				model.setResult(result);
				((ObjectBrowserComposite) target).setModel(model);
			}
		}
	}
	
	/**
	 * Shortcut that reuses an unpinned tab of the same title and uses the title as tooltip.
	 */
	public void addObjectTab(String title, IObjectBrowserBaseSqlResult result, IObjectBrowserSqlAction action, Image image) {
		addObjectTab(title, result, action, image, true);
	}
	
	public void addObjectTab(String title, IObjectBrowserBaseSqlResult result, IObjectBrowserSqlAction action, Image image, boolean isReuseTab) {
		addObjectTab(title, title, result, action, image, isReuseTab);
	}

	public void addObjectTab(String title, String toolTip, IObjectBrowserBaseSqlResult result, IObjectBrowserSqlAction action, Image image, boolean isReuseTab) {
		addObjectTab(title, toolTip, result, action, image, isReuseTab, true);
	}

	
	/**
	 * The composite type is chosen by action id: the Function, Procedure and Trigger ids of the
	 * six listed database prefixes get a composite with a viewer, "catalog.search" gets the search
	 * composite, and any other id gets the plain composite. An id such as
	 * "ORA.catalog.object.Table" falls through to the plain one. The action must have a non-null
	 * id.
	 */
	public void addObjectTab(String title, String toolTip, IObjectBrowserBaseSqlResult result, IObjectBrowserSqlAction action, Image image, boolean isReuseTab, boolean isExecute) {
		rightComposite.getControl();

		ObjectBrowserCompositeModel objectModel = new ObjectBrowserCompositeModel();
		objectModel.setAction(action);
		objectModel.setResult(result);

		ObjectBrowserComposite objectComposite = null;
		String id = action.getId();
		if(id.equals("LUW.catalog.object.Function") 
		|| id.equals("LUW.catalog.object.Procedure") 
		|| id.equals("LUW.catalog.object.Trigger")
		
		|| id.equals("ORA.catalog.object.Function") 
		|| id.equals("ORA.catalog.object.Procedure") 
		|| id.equals("ORA.catalog.object.Trigger")
		
		|| id.equals("MYSQL.catalog.object.Function")
		|| id.equals("MYSQL.catalog.object.Procedure") 
		|| id.equals("MYSQL.catalog.object.Trigger") 
		
		|| id.equals("MARIADB.catalog.object.Function")
		|| id.equals("MARIADB.catalog.object.Procedure") 
		|| id.equals("MARIADB.catalog.object.Trigger") 		
		
		|| id.equals("POSTGRES.catalog.object.Function") 
		|| id.equals("POSTGRES.catalog.object.Procedure") 
		|| id.equals("POSTGRES.catalog.object.Trigger") 
		
		|| id.equals("TIBERO.catalog.object.Function") 
		|| id.equals("TIBERO.catalog.object.Procedure") 
		|| id.equals("TIBERO.catalog.object.Trigger") 
		) {		
			objectComposite = new ObjectBrowserCompositeWithViewer(self, SWT.NONE, action.getConnectionKey(), self);
		}
		else if(id.equals("catalog.search")) {
			objectComposite = new ObjectBrowserCompositeForSearch(self, SWT.NONE, action.getConnectionKey(), self);
		}
		else {
			objectComposite = new ObjectBrowserComposite(self, SWT.NONE, action.getConnectionKey(), self);
		}
		// The pin button mirrors isReuseTab: a non-reusable tab starts pinned with the button
		// disabled, so it can never be replaced by getReuseTabItem. An exception here is only
		// printed, and the tab is still added.
		try {
			objectComposite.setModel(objectModel);
			objectComposite.getFilterComposite().getPinBtn().setSelection(!isReuseTab);
			objectComposite.getFilterComposite().getPinBtn().setEnabled(isReuseTab);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// isExecute false happens when receive got no result object, so the tab shows only the
		// execute prompt instead of data.
		addObjectTab(objectComposite, title, toolTip, image, isReuseTab); 

		if(!isExecute) { // 메뉴에서 실행이 안되었으면 실행 메시지만 FilterComposite
			objectComposite.getFilterComposite().setExecuteMessage();
		}
	}
	
	/************************************************************
	 * 
	 * ui component 생성
	 * 
	 ************************************************************/
	
	private void createMenuTab(ConnectionInfo connInfo) {
		// The menu composite is parented to the left folder itself and sent results back through
		// this browser via setTarget.
		CTabFolder tabFolder = this.leftComposite.getControl();
		menuComposite = new ObjectBrowserMenuComposite(tabFolder, SWT.NONE);
		menuComposite.setTarget(this);
		menuComposite.setConnInfo(connInfo);

		addLeftObjectTab(menuComposite, "Objects", "Objects Browser Menu", null);
	}
	
	/************************************************************
	 * 
	 *  액션의 결과 
	 * 
	 ************************************************************/
	@Override
	public void receive(ISqlAction action, Object object) {
		// A non-null object that is not a SqlResult is dropped without a tab. A SqlResult carrying
		// an exception shows an error dialog and adds no tab. The action must be an
		// IObjectBrowserSqlAction, or the casts throw.
		if(object != null) {
			if(object instanceof SqlResult) {
				SqlResult result = (SqlResult) object;
				if(result.getException() != null) {
					MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException() );
				} else {
					addResultTab((IObjectBrowserSqlAction) action, (IObjectBrowserBaseSqlResult) result, true);
				}
			}
		} else { // 실행 결과 없음
			// A null object still opens a tab, with a null result and isExecute false.
			addResultTab((IObjectBrowserSqlAction) action, null, false);
		}
	}
	
	/**
	 * Tab title, tooltip and image all come from the action, and reuse is always allowed, so
	 * running the same menu action again refreshes the same unpinned tab.
	 */
	private void addResultTab(IObjectBrowserSqlAction action, IObjectBrowserBaseSqlResult result, boolean isExecute) {
		String title = action.getText();
		Image image = null;
		
		PluginInstance.getInstance().getPluginWindow().getActivePage().getActivePart();
		if (action instanceof IObjectBrowserSqlAction) {
			image = action.getImage();
		}
		addObjectTab(title,  title, result, action, image, true, isExecute);
	}
	
	/**
	 * Impact analysis goes to the left folder, not the right area, and always replaces an unpinned
	 * left tab with the same title.
	 */
	public void addObjectImpactAnalysisTab(String title,
			ISqlResult result, IObjectBrowserSqlAction action,
			Image image) {
		CTabFolder tabFolder = this.leftComposite.getControl();
		ObjectImpactModel objectModel = new ObjectImpactModel();
		objectModel.setAction(action);
		objectModel.setResult(result);
		
		ImpactAnalysisComposite objectComposite = new ImpactAnalysisComposite(tabFolder, SWT.NONE);
		
		try {
			objectComposite.setObjectBrowser(self);
			objectComposite.setModel(objectModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addLeftObjectTab(objectComposite, title, title, image);
	}
	
	/**
	 * The tooltip is the action's "__FILTER_PARAM__" parameter, which may be null if the action
	 * lacks it. The result is passed to receive only after the composite is placed in its tab.
	 */
	public void addObjectGeneralTab(String title, ISqlResult result, ObjectGeneralAction action, Image image) {
		rightComposite.getControl();
		
		GeneralModel objectGeneralModel = new GeneralModel();
		objectGeneralModel.setAction(action);
		objectGeneralModel.setResult(result);
		
		GeneralComposite objectComposite = new GeneralComposite(self, SWT.NONE);
		
		try {
			objectComposite.setObjectBrowser(self);
			objectComposite.setModel(objectGeneralModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap paramMap = action.getParameterMap();
		String filterParam = (String) paramMap.get("__FILTER_PARAM__");
		
		addObjectTab(objectComposite, title, filterParam, image, true);
		
		objectComposite.receive(action, result);
	}
	
	/**
	 * The four static requests are started before setModel, each given this composite. isReuseTab
	 * is false, so each call opens a new tab, with "schema.name" as tooltip.
	 */
	public void addShowDataTab(String title, ISqlResult result, ShowDataAction action, Image image) {
		rightComposite.getControl();
		
		ShowDataModel showDataModel = new ShowDataModel();
		showDataModel.setAction(action);
		showDataModel.setResult(result);
		
		ShowDataComposite objectComposite = new ShowDataComposite(self, SWT.NONE);
		objectComposite.setConnectionKey(action.getConnectionKey());
		objectComposite.setObjectBrowser(self);
		
		//unique key function 
		ShowDataComposite.requestGetUniqueKeyInfoForShowData(action,objectComposite);
		ShowDataComposite.requestGetColumnInfoForShowData(action,objectComposite);
		ShowDataComposite.requestGetAdminInfoForShowData(action,objectComposite);
		ShowDataComposite.requestGetModifiableForShowData(action,objectComposite);
				
		try {
			objectComposite.setModel(showDataModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		addObjectTab(objectComposite, title, action.getObjectSchema() + "." + action.getObjectName(), image, false);
	}
	
	/************************************************************
	 * 
	 *  탭의 정보 
	 * 
	 ************************************************************/
	private CTabItem getReuseTabItem(CTabFolder tabFolder, String title) {
		CTabItem item = null;
		int cnt = tabFolder.getItemCount();
		for(int i = 0; i < cnt; i++) {
			CTabItem temp = tabFolder.getItem(i);
			if(temp.getText().equals(title) && temp.getControl() instanceof IObjectBrowserSubComposite) {
				IObjectBrowserSubComposite control = (IObjectBrowserSubComposite) temp.getControl();
				if(! control.isPinCheck()) {
					item = temp;
					break;
				}
			}
		}
		return item;
	}
	
	/**
	 * Same matching rule as the CTabFolder variant, applied to the right-hand TabComposite.
	 */
	private TabItem getReuseTabItem(TabComposite tabComposite, String title) {
		TabItem item = null;
		int cnt = tabComposite.getItemCount();
		for(int i = 0; i < cnt; i++) {
			TabItem temp = tabComposite.getItem(i);
			if(temp.getText().equals(title) && temp.getControl() instanceof IObjectBrowserSubComposite) {
				IObjectBrowserSubComposite control = (IObjectBrowserSubComposite) temp.getControl();
				if(! control.isPinCheck()) {
					item = temp;
					break;
				}
			}
		}
		return item;
	}

	/************************************************************
	 * 
	 *  탭의 정보 -- TabComposite를 사용하는 경우에 따로 사용해야 한다.!! 
	 * 
	 ************************************************************/
	void addObjectTab(Composite subComposite, String title, String toolTip, Image image, boolean isReuseTab) {
		TabComposite tabComposite = rightComposite.getControl();
		TabItem item = null;
		if(isReuseTab) {
			item =  getReuseTabItem(tabComposite, title);
		}
		
		// no replace
		if(item == null) {
			item = tabComposite.addItem(SWT.CLOSE);
			if (image != null) {
				item.setImage(image);
			}
		} 
		// replace 작업
		else {
			model.removeHistory(item);
			item.getControl().dispose();
		}
		item.setText(title);
		item.setToolTipText(toolTip);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 1;
		layout.marginHeight = 0;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginTop = 2;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		subComposite.setLayout(layout);
		
		// color
		ColorFactory.getInstance();
		Color color = subComposite.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		if(color != null) {
			subComposite.setBackground(color);
		}

		// setControl comes before addHistory, focus and tree sync, because those read the item's
		// control.
		item.setControl(subComposite);
		model.addHistory(item);
		subComposite.setFocus();

		// Keeps the left menu tree selection in step with the shown object tab; this needs
		// menuComposite to exist, which setConnInfo ensures.
		if(item.getControl() instanceof ObjectBrowserComposite) {
			ObjectBrowserComposite objComposite = (ObjectBrowserComposite) item.getControl();
			this.setSelectionTree(objComposite);
			
		}
		
		// theme color 적용
		ResourceFactory.applyThemeCompositeColor(subComposite);
		
		// message clear
		PluginInstance.getInstance().setMessage("");
		PluginInstance.getInstance().setErrorMessage("");
		
		// Selecting last makes the new or refreshed tab the visible one after layout, colors and
		// history are in place.
		tabComposite.setSelection(item);
	}

	/************************************************************
	 * 
	 *  탭의 정보 
	 * 
	 ************************************************************/
	public void addLeftObjectTab(Composite subComposite, String title, String toolTip, Image image) {
		CTabFolder tabFolder = this.leftComposite.getControl();

		// The first left tab expands the hidden pane to a 15/85 split with a 3-pixel sash.
		if(tabFolder.getItemCount() == 0) {
			sash.setWeights(new int[] {15, 85});
			sash.setSashWidth(3);
		}
		
		CTabItem item = getReuseTabItem(tabFolder, title);
		
		// no replace
		if(item == null) {
			item = new CTabItem(tabFolder, SWT.NONE);
			if (image != null) {
				item.setImage(image);
			}
		} 
		// replace 작업
		else {
			model.removeHistory(item);
			item.getControl().dispose();
		}
		item.setText(title);
		item.setToolTipText(toolTip);
		
		// A dispose listener is added on every call, including when an existing item is reused.
		// When the item goes, it disposes the item's control if still alive and collapses the pane
		// once the folder reports no items.
		item.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()) {
					control.dispose();
				}

				// 남은 탭이 없으면 왼쪽 영역을 숨긴다
				if(item.getParent().getItemCount() == 0) {
					sash.setWeights(new int[] {0, 100});
					sash.setSashWidth(0);
				}
			}
		});
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 1;
		layout.marginHeight = 0;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginTop = 2;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		subComposite.setLayout(layout);
		
		// color
		ColorFactory.getInstance();
		Color color = subComposite.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		if(color != null) {
			subComposite.setBackground(color);
		}

		item.setControl(subComposite);
		tabFolder.setSelection(item);
		subComposite.setFocus();
		
		// theme color 적용
		ResourceFactory.applyThemeCompositeColor(subComposite);
		
		// message clear
		PluginInstance.getInstance().setMessage("");
		PluginInstance.getInstance().setErrorMessage("");
		
	}
	
	/**
	 * Accepts a right TabItem, a left CTabItem, or a control. A control is looked up first among
	 * the right tabs; there a match is also recorded in history and focused. If not found, it is
	 * looked up among the left tabs. A matched control must be a Composite for the focus cast.
	 */
	public void setSelectionObjectTab(Object object) {
		boolean isFound = false;
		if(object instanceof TabItem) {
			TabComposite tabComposite = rightComposite.getControl();
			tabComposite.setSelection((TabItem) object);
			isFound = true;
		} else if(! (object instanceof CTabItem)) {
			TabComposite tabComposite = rightComposite.getControl();
			TabItem[] items = tabComposite.getItems();
			for(int i = 0; i < items.length; i++) {
				if(items[i].getControl() != null && items[i].getControl().equals(object)) {
					tabComposite.setSelection(items[i]);
					model.addHistory(items[i]);
					
					((Composite) object).setFocus();
					
					isFound = true;
					break;
				}
			}
		}
		
		// A left CTabItem is selected directly; any other object not found on the right is
		// searched among left tab controls, whose controls must be non-null.
		if(! isFound) {
			if(! (object instanceof CTabItem)) {			
				CTabFolder tabFolder = this.leftComposite.getControl();
				CTabItem[] items = tabFolder.getItems();
				for(int i = 0; i < items.length; i++) {
					if(items[i].getControl().equals(object)) {
						tabFolder.setSelection(items[i]);
						
						((Composite) object).setFocus();
						
						break;
					}
				}
			}else {
				CTabFolder tabFolder = this.leftComposite.getControl();
				tabFolder.setSelection((CTabItem) object);			
			}
		}
	}

	/**
	 * Returns the text after the last dot, e.g. "ORA.catalog.object.Trigger" gives "Trigger"; a
	 * string without a dot comes back whole.
	 */
	private String getTabToolTipFromSqlId(String sqlId) {
		String[] split = sqlId.split("\\.");
		return split[split.length-1];
	}

	@SuppressWarnings("unused")
    private void setFocu() {
	}
	
	/**
	 * Clears the contribution text whenever this view becomes active.
	 */
	@Override
	public void activedUpdate() {
		PluginInstance.getInstance().setContributionText(null);
	}
	
	@Override
	public void dispose() {
		// The model is released before the widget tree so its history is cleared while tab items
		// still exist.
		model.dispose();
		super.dispose();
	}

	/**
	 * Matches the composite's model id against menu node ids. A hit selects that node; no hit
	 * clears the tree selection. A disposed tree is left alone.
	 */
	private void setSelectionTree(ObjectBrowserComposite objComposite) {
		if(objComposite != null) {
			String compositeID = objComposite.getModel().getId();

			TreeViewer treeViewer = this.menuComposite.getMenuTreeViewer();
			if(treeViewer != null && ! treeViewer.getTree().isDisposed()) {
				TreeItem[] items = treeViewer.getTree().getItems();
				TreeItem targetItem = this.findTargetNode(treeViewer, items, compositeID);
				if(targetItem != null) {
					treeViewer.getTree().setSelection(targetItem);
				} else {
					treeViewer.getTree().deselectAll();
				}
			}
		}
	}

	/**
	 * Depth-first search that stops at the first node whose id equals id. Every expandable node
	 * visited is expanded, even those off the final path, so that its child items are created for
	 * the recursive search. All item data must be MenuItemNode.
	 */
	private TreeItem findTargetNode(TreeViewer treeViewer, TreeItem[] items, String id) {
		TreeItem targetItem = null;
		
		for(int i = 0; i < items.length; i++) {
			if(treeViewer.isExpandable(items[i].getData())) {
				treeViewer.setExpandedState(items[i].getData(), true);
			}
			
			MenuItemNode node = (MenuItemNode) items[i].getData();
			// menu 검색			
			if(node.getId().equals(id)) {
				 targetItem =  items[i];
			}
			// parent인 경우 child를 검색
			else if(items[i].getItems() != null){
				targetItem = this.findTargetNode(treeViewer, items[i].getItems(), id);
			}
			
			if(targetItem !=  null) {
				break;
			}
		}
		
		return targetItem;
	}
		
	/**
	 * Handles selection in both tab areas by casting the event source to CTabFolder. It records
	 * the selected tab in history, focuses object composites, syncs the menu tree, and always
	 * clears the status and error messages.
	 */
	private class TabFolderListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }
		@Override
		public void widgetSelected(SelectionEvent e) {
			CTabFolder tabFolder = (CTabFolder) e.getSource();
			CTabItem tabItem = tabFolder.getSelection();
			if(tabItem != null) {
				model.addHistory(tabItem);
				
				Control control = tabItem.getControl();
				if(control instanceof ObjectBrowserComposite) {
					ObjectBrowserComposite objComposite = (ObjectBrowserComposite) control;
					objComposite.setFocus();
					setSelectionTree(objComposite);
				}
			}
			
			PluginInstance.getInstance().setMessage("");
			PluginInstance.getInstance().setErrorMessage("");
		}
	}
}
