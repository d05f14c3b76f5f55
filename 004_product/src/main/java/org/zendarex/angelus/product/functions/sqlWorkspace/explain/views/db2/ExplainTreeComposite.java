/*
 * Shows DB2 explain access plans as graphical trees, one tab per hierarchy root. receive chooses
 * the tree data by platform: for z/OS connections the tree node strings and tree nodes go into a
 * ZOS statistics model, and otherwise the main tree rows feed a LUW model; either model is turned
 * into HierarchyModel roots. addEditorTabs then builds a tab folder with one GefGraphicalEditor
 * per root, names each tab by statement or query number, and appends the editors to a list in tab
 * order. getSaveData relies on that shared order to pair each tab with its editor by index, and
 * the focus and selection-listener methods work on the same list.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.ExplainTreeNodeInfoDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.zos.ExplainStatisticsTreeModelZOS;
import org.zendarex.angelus.explain.db2.resources.model.zos.StatisticsTreeDataZOS;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.gef.GefGraphicalEditor;
import org.zendarex.develop.plugin.gef.model.ElementDiagram;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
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

public class ExplainTreeComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget{

	/**
	 * Editors in tab order; getSaveData pairs tab i with editors.get(i), so this list must grow in
	 * step with the tabs.
	 */
	private List<GefGraphicalEditor> editors = null;
	/**
	 * Set only by setSqlResult and handed to the LUW model as its warning source, so it stays null
	 * unless setSqlResult runs before receive.
	 */
	private ISqlResult sqlResult = null;
	private ISqlAction action = null;
	
	public ExplainTreeComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gl = new GridLayout(1,false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
		
		editors = new ArrayList<GefGraphicalEditor>();
	}

	
	public void receive(ISqlAction action, Object result) {
		this.action = action;
		// Only an ExplainSqlActionDB2 with an ExplainSqlResultDB2 builds trees; any other pair
		// only records the action.
		if(action instanceof ExplainSqlActionDB2){
			String connectionKey = action.getConnectionKey();
			IConnectionBaseInfo base = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			
			if(result instanceof ExplainSqlResultDB2){
				ExplainSqlResultDB2 udbResult = (ExplainSqlResultDB2)result;
				List treeNodeResult = null;
				if(base.isConnectedToZOS()){
					treeNodeResult = udbResult.getTreeNodeString();
				}else{
					treeNodeResult = udbResult.getMainTreeResult().getRows();
				}
				// A null tree row list adds no tabs.
				if(treeNodeResult != null){
					List<HierarchyModel> modelList = null;
					if(!base.isConnectedToZOS()){
						ExplainStatisticsTreeModelLUW tm = new ExplainStatisticsTreeModelLUW(udbResult.getExplainTime());
						tm.setData(udbResult);
						tm.setWarningMessage(sqlResult);
						modelList = ExplainTreeNodeInfoDB2.makeHierarchyModel(tm);
					}else{
						ExplainStatisticsTreeModelZOS tm = new ExplainStatisticsTreeModelZOS(udbResult.getExplainTime());
						tm.setData(treeNodeResult, udbResult.getTreeNodes());
						modelList = ExplainTreeNodeInfoDB2.makeHierarchyModel(tm);
					}
					
					// Each call adds another tab folder as a child of this composite and appends
					// its editors to the shared list.
					addEditorTabs(modelList.toArray());
				}
			}
		}
		
	}
	
	
	/**
	 * Creates the themed tab folder, then for each hierarchy a borderless graph composite with its
	 * own editor and diagram, a tab titled from the root's data, and the editor's dialog title
	 * built from the enclosing tab path; the first tab is selected at the end.
	 */
	private void addEditorTabs(Object[] hierarchies){
		
		CTabFolder cTab = new CTabFolder(this, SWT.TOP | SWT.FLAT);
		cTab.setSimple(false);
		cTab.setTabHeight(20);
		cTab.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		cTab.setLayout(new GridLayout(1,false));
		ResourceFactory.applyThemeTabfolderColor(cTab);
		ResourceFactory.applyFont(cTab, "ACTIVE_TAB_HEADER_FONT");
		
		
		for(int i= 0; i < hierarchies.length; i++){
			Composite graphicComposite = new Composite(cTab, 65536);
			GridData gd0 = new GridData(GridData.FILL, GridData.FILL, true, true);  
			graphicComposite.setLayoutData(gd0);
			
			GridLayout gl = new GridLayout(1,false);
			gl.horizontalSpacing = 0;
			gl.verticalSpacing = 0;
			gl.marginTop = 0;
			gl.marginBottom = 0;
			gl.marginLeft = 0;
			gl.marginRight = 0;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			graphicComposite.setLayout(gl);
			
			GefGraphicalEditor editor = new GefGraphicalEditor(graphicComposite);
			ElementDiagram diagram = editor.getDiagram();
			editor.makeGraphicalElement(diagram, (HierarchyModel)hierarchies[i], null);
			editor.setContents(diagram);
			editors.add(editor);
			
			CTabItem item = new CTabItem(cTab, SWT.NONE );
			
			// The diagram's first child carries the root HierarchyModel, and its data type tells a
			// LUW tree (STMT_NO) from a z/OS tree (QNO); a LUW root for statement 2 gives the
			// title "STMT_NO : 2 ", and any other data type leaves the title empty.
			ElementModel em = diagram.getChildren().get(0);
			HierarchyModel hm = em.getData();
			int stmtNo = 0;
			String tapText = "";
			if(hm.getData() instanceof StatisticsTreeData){
				stmtNo = ((StatisticsTreeData)hm.getData()).getStmtNo();
				tapText = "STMT_NO : "+stmtNo+" "; //$NON-NLS-1$ //$NON-NLS-2$
			}else if(hm.getData() instanceof StatisticsTreeDataZOS){
				stmtNo = ((StatisticsTreeDataZOS)hm.getData()).getQueryNo();
				tapText = "QNO : "+stmtNo+" "; //$NON-NLS-1$ //$NON-NLS-2$
			}	
			
			item.setText(tapText);
			item.setToolTipText(tapText);
			// Disposing a tab also disposes its graph composite, if that is still alive.
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if(((CTabItem)e.getSource()).getControl() != null && !(((CTabItem)e.getSource()).getControl()).isDisposed()){
						(((CTabItem)e.getSource()).getControl()).dispose();
					}
				}
			});
			
			
			// Prefixes the tab title with the selected tab names of the enclosing tab folders to
			// form the editor's dialog title.
			StringBuffer sb = new StringBuffer(tapText);
			appendTabPathTitle(item.getParent(), sb);
			editor.setgefTreeDialogTitle(sb.toString());
			
			item.setControl(graphicComposite);
		}
		 
		cTab.setSelection(0);
	}
	
	/**
	 * make sheet title by sheet parent path
	 * @param control
	 * @param buffer
	 */
	private void appendTabPathTitle(Control control, StringBuffer buffer){
		// Walks up from control through every parent; at each CTabFolder with a selection it
		// inserts "name - " at the front, adds the tooltip in parentheses when it differs from the
		// name, and skips tabs titled excludedTabTitle. Because each insert goes in front, the
		// outermost name ends up first: an outer tab "Plan" over the title "QNO : 1 " gives "Plan
		// - QNO : 1 ".
		if(control instanceof CTabFolder){
			CTabFolder cTab = (CTabFolder)control;
			if(cTab.getSelection() != null){
				String tabName = cTab.getSelection().getText();
				if(!tabName.equalsIgnoreCase(Messages2.excludedTabTitle)){
					String tabTooTip = cTab.getSelection().getToolTipText();
					if(tabName != null){
						if (tabTooTip != null && !tabTooTip.equalsIgnoreCase(tabName)){
							tabName += "("+tabTooTip+")"; 
						}
						buffer.insert(0, tabName + " - " );
					}
				}
				
			}
		}
		if(control != null){
			if(control.getParent() != null){
				appendTabPathTitle(control.getParent(), buffer);
			}
		}
	}
	
	
	
	/**
	 * Asks every editor, in tab order, to set its focus root.
	 */
	public void setFocusRoots(){
		for(int i = 0; i < editors.size(); i++){
			(editors.get(i)).setFocusRoot();
		}
	}

	public List<GraphicalViewer> getGraphicalViewers(){
		List<GraphicalViewer> viewerList = new ArrayList<GraphicalViewer>();
		for(int i = 0; i < editors.size(); i++){
			viewerList.add((editors.get(i)).getGraphicalViewer());
		}
		return viewerList;
	}



	/**
	 * Returns null as the title; each saved part is named by its tab title in getSaveData.
	 */
	public String getSaveTitle() {
		return null;
	}


	/**
	 * Maps each tab title to its editor's graph control, skipping tabs whose control is gone. Only
	 * the first child of this composite is searched, and a repeated tab title overwrites the
	 * earlier entry because the map is keyed by title.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		
		LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
		
		Control tabFolderParent = null;
		if(this.getChildren() != null){
			if(this.getChildren().length > 0){
				tabFolderParent = this.getChildren()[0];
				if(tabFolderParent instanceof CTabFolder){
					CTabFolder cTab = (CTabFolder)tabFolderParent;
					for(int i = 0; i < cTab.getItemCount(); i++){
						CTabItem item = cTab.getItem(i);
						if(item != null){
							if(item.getText() != null){
								if(item.getControl() != null && !item.getControl().isDisposed()){
									dataMap.put(item.getText(),editors.get(i).getGraphicalViewer().getControl());
								}
							}
						}
					}
					
				}
			}
		}
		return dataMap;
	}

	public void setSqlResult(ISqlResult sqlResult) {
		this.sqlResult = sqlResult;
	}
	
	public List<GefGraphicalEditor> getEditors(){
		return editors;
	}
	
	
	/**
	 * Removing the listener before adding it keeps repeated calls from registering it twice on a
	 * viewer; exceptions from either call are ignored, so one failing viewer does not stop the
	 * rest.
	 */
	public void addSelectionListener(ISelectionChangedListener selectionListener){

		List<GefGraphicalEditor> editors = this.getEditors();
		
		for( GefGraphicalEditor editor : editors){
			if( editor != null ){

				GraphicalViewer viewer = editor.getGraphicalViewer();
				
				try{
					viewer.removeSelectionChangedListener(selectionListener);
				}catch(Exception ee){ }
				
				try{
					viewer.addSelectionChangedListener(selectionListener);
				}catch(Exception ee){ }
				
			}
		}
		
	}
	
	/**
	 * Detaches the listener from every editor's viewer, ignoring any exception raised by a single
	 * viewer.
	 */
	public void removeSelectionListener(ISelectionChangedListener selectionListener){

		List<GefGraphicalEditor> editors = this.getEditors();
		
		for( GefGraphicalEditor editor : editors){
			if( editor != null ){

				GraphicalViewer viewer = editor.getGraphicalViewer();
				
				try{
					viewer.removeSelectionChangedListener(selectionListener);
				}catch(Exception ee){ }
			}
		}
		
	}
	
}
