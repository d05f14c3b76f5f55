/*
 * Shows Oracle explain-plan results as graphs, one tab per hierarchy model. `receive` builds a
 * statistics tree model from the result rows and turns it into hierarchy models. `createTabs` then
 * puts each model into its own GEF editor on a new tab of a new tab folder. The `editors` list is
 * the shared state: it holds one editor per tab in creation order, and `getGraphicalViewers`,
 * `focusAll` and the listener methods walk it. `getSaveData` pairs it by index with the tabs of
 * the first child folder. `buildTabPath` walks up the widget tree so each graph's dialog title
 * carries the titles of the enclosing tabs.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTreeModelORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeNodeInfo;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.gef.GefGraphicalEditor;
import org.zendarex.develop.plugin.gef.model.ElementDiagram;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ExplainGraphComposite extends Composite implements IExplainResultSaveComposite,ISqlActionTarget{

	/**
	 * One editor per created tab, appended in the same order the tabs are created, across every
	 * `createTabs` call.
	 */
	private List<GefGraphicalEditor> editors = null; 
	private ISqlResult sqlResult = null;
	
	public ExplainGraphComposite(Composite parent, int style) {
		super(parent, style);
		// All spacing and margins are zero so the tab folder added later fills the composite edge
		// to edge.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth= 0;
		this.setLayout(layout);
		this.editors = new ArrayList<GefGraphicalEditor>();
	}
	

	/**
	 * Results other than `ExplainSqlResultORA`, or ones whose rows are null, are ignored and no
	 * tab is added. Each accepted result adds another tab folder as a new child of this
	 * single-column composite.
	 */
	public void receive(ISqlAction sqlAction, Object result) {
		if(result instanceof ExplainSqlResultORA){
			ExplainSqlResultORA sqlResult = (ExplainSqlResultORA)result;
			if(sqlResult.getResult().getRows() != null){
				ExplainStatisticsTreeModelORA model = new ExplainStatisticsTreeModelORA(sqlResult.getStatementId());
				model.setData(sqlResult);
				// Each element of the collection returned by `makeHierarchyModel` becomes one tab,
				// and the cast in `createTabs` expects every element to be a `HierarchyModel`.
				this.createTabs(ExplainTreeNodeInfo.makeHierarchyModel(model).toArray());
			}
		}
		
	}
	
	/**
	 * 为每一个执行结果页创建一个勾型图
	 * @param treeNodeObject
	 */
	private void createTabs(Object[] treeNodeObject){
		// The folder grabs all free space in both directions.
		CTabFolder tabFolder = new CTabFolder(this,SWT.FLAT|SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setLayout(new GridLayout(1, false));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);				
		ResourceFactory.applyFont(tabFolder,"ACTIVE_TAB_HEADER_FONT");
		for (int k = 0; k < treeNodeObject.length; k++) {
			Composite tmpComps = new Composite(tabFolder,65536);
			tmpComps.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout layout = new GridLayout(1, false);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginHeight = 0;
			layout.marginWidth= 0;
			tmpComps.setLayout(layout);		
			// The editor's controls live inside the page composite, so they go away when the tab's
			// dispose listener disposes that composite.
			GefGraphicalEditor editor = new GefGraphicalEditor(tmpComps);
			ElementDiagram root = editor.getDiagram();
			editor.makeGraphicalElement(root, (HierarchyModel) treeNodeObject[k], null);
			editor.setContents(root);
			// Adding here keeps the list index equal to the tab index `k` within this folder.
			this.editors.add(editor);
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
			// The tab label comes from the diagram root's first child, whose data must be an
			// `ExplainTreeData`. A plan id of 3 gives "PLAN_ID : 3 ".
			ElementModel elementModel = root.getChildren().get(0);
			ExplainTreeData data = (ExplainTreeData) elementModel.getData().getData();
			String resultName = "PLAN_ID : "+data.getPlanId()+" ";
			tabItem.setText(resultName);
			tabItem.setToolTipText(resultName);
			// In SWT, disposing a `CTabItem` does not dispose its control, so this listener
			// disposes the page composite along with the tab.
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent arg0) {
					CTabItem tabItem = (CTabItem)arg0.getSource();
					Control tmpControl = tabItem.getControl();
					if(tmpControl !=null&&!tmpControl.isDisposed()){
						tmpControl.dispose();
					}
				}
			});
			// The title starts as the tab label. `buildTabPath` then prefixes the selected tab
			// text of this folder and of every enclosing `CTabFolder`.
			StringBuffer sb = new StringBuffer(resultName);
			this.buildTabPath(tabItem.getParent(), sb);
			editor.setgefTreeDialogTitle(sb.toString());
			tabItem.setControl(tmpComps);
		}
		// Shows the first graph.
		tabFolder.setSelection(0);
	}
	
	/**
	 * Recursion climbs `getParent()` until it reaches a widget with no parent, prepending one
	 * entry per `CTabFolder` that has a selection. For a selected tab "Plan" with tooltip "Plan
	 * detail" and a name "PLAN_ID : 1 ", the result is "Plan(Plan detail) - PLAN_ID : 1 ". A
	 * tooltip equal to the text, ignoring case, adds nothing extra.
	 */
	private void buildTabPath(Control parent,StringBuffer name){
		if(parent instanceof CTabFolder){
			CTabFolder folder = (CTabFolder)parent;
			if(folder.getSelection() != null){
				String text = folder.getSelection().getText();
				if(!text.equalsIgnoreCase(Messages2.statisticsTabTitle)){//如果它是ＳＴＡＴ，则不加入路径
					String toolTip = folder.getSelection().getToolTipText();
					if(text != null){
						//有区别时加上提示
						if(toolTip != null){
							if(!toolTip.equalsIgnoreCase(text)){
								text = text + "(" + toolTip+")";
							}							
						}
						name.insert(0, text+" - ");
					}
				}				
			}
		}
		if(parent != null){
			Composite _parent = parent.getParent();
			if(_parent != null){
				this.buildTabPath(_parent, name);
			}
		}
	}

	/**
	 * 把当前控件下有GRAPH的ViewePart拿出来
	 * @return
	 */
	public List<GraphicalViewer> getGraphicalViewers(){
		// Viewers are returned in editor order, so they match tab order.
		List<GraphicalViewer> list =  new ArrayList<GraphicalViewer>();
		for(int i =0;i < this.editors.size();i++){
			list.add(this.editors.get(i).getGraphicalViewer());
		}
		return list;
	}

	/**
	 * Returns null, so this composite supplies no save title.
	 */
	public String getSaveTitle() {
		return null;
	}

	/**
	 * Keys are tab labels and values are the graph viewer controls, kept in tab order by the
	 * `LinkedHashMap`. Two tabs with the same label keep only the later one. Only the first child,
	 * if it is a tab folder, is read, and closed tabs whose control is disposed are skipped.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if(this.getChildren() != null && this.getChildren().length > 0){
			if(this.getChildren()[0] instanceof CTabFolder){
				CTabFolder folder = (CTabFolder)this.getChildren()[0];
				for(int i = 0; i < folder.getItemCount(); i ++){
					CTabItem item = folder.getItem(i);
					if(item != null){
						if(item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()){
							saveData.put(item.getText(), this.editors.get(i).getGraphicalViewer().getControl());
						}
					}
				}
			}
		}
		return saveData;
	}
	
	/**
	 * 让每个图的根节点获得焦点
	 */
	public void focusAll(){
		// Calls `setFocusRoot` on every editor in creation order.
		for(int i =0;i < this.editors.size();i++){
			this.editors.get(i).setFocusRoot();
		}
	}
	
	/**
	 * Removing first keeps repeated calls from registering the same listener twice on a viewer.
	 * Exceptions from either call are swallowed, so one failing viewer does not stop the loop over
	 * the others.
	 */
	public void addSelectionListener(ISelectionChangedListener selectionListener){
		Iterator<GefGraphicalEditor> editorIterator = this.editors.iterator();
		GraphicalViewer viewer = null;
		while(editorIterator.hasNext()){
			GefGraphicalEditor editor = editorIterator.next();
			if(editor != null){
				viewer = editor.getGraphicalViewer();
				try{
					viewer.removeSelectionChangedListener(selectionListener);
				}catch (Exception e) {
					
				}
				try{
					viewer.addSelectionChangedListener(selectionListener);
				}catch (Exception e) {
					
				}				
			}			
		}
	}
	
	/**
	 * Detaches the listener from every editor's viewer, ignoring any exception so the remaining
	 * viewers are still processed.
	 */
	public void removeSelectionListener(ISelectionChangedListener selectionListener){
		Iterator<GefGraphicalEditor> editorIterator = this.editors.iterator();
		GraphicalViewer viewer = null;
		while(editorIterator.hasNext()){
			GefGraphicalEditor editor = editorIterator.next();
			if(editor != null){
				viewer = editor.getGraphicalViewer();
				try{
					viewer.removeSelectionChangedListener(selectionListener);
				}catch (Exception e) {
					
				}				
			}			
		}
	}
}
