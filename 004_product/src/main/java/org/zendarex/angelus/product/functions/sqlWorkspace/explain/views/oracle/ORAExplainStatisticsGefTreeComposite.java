/*
 * Shows an Oracle explain result as GEF tree diagrams, one per hierarchy model, each in its own
 * tab of a CTabFolder that fills this composite. receive wraps the result in an
 * ExplainStatisticsTreeModelORA and converts it to hierarchy models. It then replaces the old
 * folder and editors and builds new tabs through createGraphicalTree. editorList keeps the editors
 * in the order their tabs were created. getViewerList, getSaveData, setFocusRoot and the listener
 * methods therefore act only on the editors from the latest receive, and getSaveData pairs tab i
 * with editor i by index.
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
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.gef.GefGraphicalEditor;
import org.zendarex.develop.plugin.gef.model.ElementDiagram;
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

public class ORAExplainStatisticsGefTreeComposite  extends Composite
						implements ISqlActionTarget, IExplainResultSaveComposite {

	/**
	 * Editors in tab creation order, so index i matches tab item i of the current folder.
	 */
	private List<GefGraphicalEditor> editorList = null;
	private ISqlResult statisticsTableModel = null;


	public ORAExplainStatisticsGefTreeComposite(Composite parent, int style) {
		super(parent, style);
		// One column with all spacing and margins at zero, so the tab folder fills the composite
		// edge to edge.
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

		editorList = new ArrayList<GefGraphicalEditor>();
	}


	public void receive(ISqlAction action, Object object) {
		// Any other object is ignored and the current tabs stay as they are.
		if(object instanceof ExplainSqlResultORA){
			ExplainSqlResultORA explainResult = (ExplainSqlResultORA) object;

			List result = explainResult.getResult().getRows();
			// When the rows list is null nothing is rebuilt and the previous tabs remain.
			if(result != null){
				List<HierarchyModel> modelList = null;
  
				ExplainStatisticsTreeModelORA treeModel = new ExplainStatisticsTreeModelORA(explainResult.getStatementId());
				treeModel.setData(explainResult);

				modelList = ExplainTreeNodeInfo.makeHierarchyModel(treeModel);

				// Every call replaces the CTabFolder of this composite and the editors in
				// editorList. Earlier folders and editors are disposed and dropped.
				for(Control child : getChildren()){
					child.dispose();
				}
				editorList.clear();
				// The order of modelList sets the tab order.
				createGraphicalTree(modelList.toArray());
				// The children were just replaced, so layout() is needed to size the new folder.
				layout();
			}
		}
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	private void createGraphicalTree(Object[] treeDataArr){

		CTabFolder tabFolder = new CTabFolder(this, SWT.TOP | SWT.FLAT);
		tabFolder.setSimple(false);
	

		tabFolder.setTabHeight(20);

		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setLayout(new GridLayout(1, false));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		// Each model gets a zero-margin composite that holds its editor and becomes the tab's
		// control.
		for(int i=0;i<treeDataArr.length;i++){
			Composite composite = new Composite(tabFolder, SWT.FULL_SELECTION);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);

			GefGraphicalEditor editor = new GefGraphicalEditor(composite);
			ElementDiagram diagram = editor.getDiagram();
			// The diagram is filled from the hierarchy model before setContents shows it in the
			// viewer.
			editor.makeGraphicalElement(diagram, (HierarchyModel) treeDataArr[i], null);
			editor.setContents(diagram);
			// Adding inside this loop keeps editorList index i aligned with tab item i, which
			// getSaveData relies on.
			editorList.add(editor);

			CTabItem item = new CTabItem(tabFolder, SWT.NONE);

			// The title comes from the first child of the diagram, read as ExplainTreeData; for
			// plan id 3 it becomes "PLAN_ID : 3 ".
			HierarchyModel hierarchyModel = diagram.getChildren().get(0).getData();
			ExplainTreeData treeData = (ExplainTreeData) hierarchyModel.getData();

			String tabTitle = new StringBuilder().append("PLAN_ID : ").append(treeData.getPlanId()).append(" ").toString();



			item.setText(tabTitle);
			item.setToolTipText(tabTitle);
			// Disposing a tab also disposes the composite set as its control, which holds that
			// tab's editor.
			item.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem)e.getSource();
					Control control = item.getControl();
					if(control != null && ! control.isDisposed()){
						control.dispose();
					}
				}
			});

			// The buffer starts with the tab title, and getDialogTitle prepends the labels of
			// selected tabs in enclosing folders, for example "Stats(SQL 1) - PLAN_ID : 3 ".
			StringBuffer sb = new StringBuffer(tabTitle);
			getDialogTitle(item.getParent(), sb);
			editor.setgefTreeDialogTitle(sb.toString());

			item.setControl(composite);
		}
		tabFolder.setSelection(0);
	}

	/**
	 * Walks from control up through every parent. At each CTabFolder whose selected tab text is
	 * not TAB_Explain_Tree (ignoring case), it inserts "text - " at the front, or "text(tooltip) -
	 * " when the tooltip differs. Because each insertion goes at index 0 while the walk moves
	 * outward, the outermost folder's label ends up first.
	 */
	private void getDialogTitle(Control control, StringBuffer sb){

		if(control instanceof CTabFolder){
			CTabFolder tabFolder = (CTabFolder)control;

			if(tabFolder.getSelection() != null){

				String text = tabFolder.getSelection().getText();

				if(!text.equalsIgnoreCase(NLS_Constants.TAB_Explain_Tree)){
					String tooltip = tabFolder.getSelection().getToolTipText();
					if(text != null){
						if(tooltip != null && ! tooltip.equalsIgnoreCase(text)){
							text += "(" + tooltip + ")";
						}
						sb.insert(0, text + " - " );
					}
				}
			}
		}
		if(control != null && control.getParent() != null){
			getDialogTitle(control.getParent(), sb);
		}
	}


	/**
	 * Builds a new list each call, holding the viewers in tab order.
	 */
	public List<GraphicalViewer> getViewerList(){
		List<GraphicalViewer> list = new ArrayList<GraphicalViewer>();
		for(int i=0;i<editorList.size();i++){
			list.add(editorList.get(i).getGraphicalViewer());
		}
		return list;
	}


	public String getSaveTitle() {
		return null;
	}

	public LinkedHashMap<String, Object> getSaveData(){

		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		// Only the first child is checked; receive leaves the tab folder as this composite's only
		// child.
		if(getChildren() != null && getChildren().length > 0 && getChildren()[0] instanceof CTabFolder){
			CTabFolder tabForder = (CTabFolder)getChildren()[0];


			for(int i=0;i<tabForder.getItemCount();i++){
				CTabItem tabItem = tabForder.getItem(i);

				if(tabItem != null && tabItem.getText() != null && tabItem.getControl() != null
						&& ! tabItem.getControl().isDisposed() ){

					// The key is the tab text, so two tabs with the same text keep only the later
					// viewer control.
					saveData.put(tabItem.getText(), editorList.get(i).getGraphicalViewer().getControl());
				}
			}

			return saveData;
		}
		else{
			return saveData;			
		}
	}
	   



	/**
	 * Delegates to each current editor in tab order.
	 */
	public void setFocusRoot(){
		for(int i=0;i<editorList.size();i++){
			editorList.get(i).setFocusRoot();
		}
	}
	
	/*
	 * Registers the listener on every editor's viewer, removing it first so it is not added twice
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener){
		// Only editors from the latest receive get the listener; editors built by a later receive
		// start with none until this is called again.
		Iterator<GefGraphicalEditor> iter = editorList.iterator(); 
		while(iter.hasNext()){
			GefGraphicalEditor editor = iter.next();
			if(editor != null){
				GraphicalViewer viewer = editor.getGraphicalViewer();
				// Exceptions from removing or adding are ignored, so a failing viewer does not
				// stop the loop.
				try{
					viewer.removeSelectionChangedListener(listener);				
				}catch(Exception e){}
				try{
					viewer.addSelectionChangedListener(listener);				
				}catch(Exception e){}
			}
		}		
	}
	
	/**
	 * Removes the listener from each current editor's viewer, ignoring any exception.
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener){
		Iterator<GefGraphicalEditor> iter = editorList.iterator(); 
		while(iter.hasNext()){
			GefGraphicalEditor editor = iter.next();
			if(editor != null){
				GraphicalViewer viewer = editor.getGraphicalViewer();
				try{
					viewer.removeSelectionChangedListener(listener);				
				}catch(Exception e){}
			}
		}			
	}
}
