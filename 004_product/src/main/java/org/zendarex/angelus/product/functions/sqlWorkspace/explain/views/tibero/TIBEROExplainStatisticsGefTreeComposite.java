/*
 * Shows a Tibero explain result as graphical trees, one GEF editor per tab in a tab folder.
 * receive builds a statistics tree model from the result and converts it to hierarchy models, and
 * createGraphicalTree then adds one tab and one editor for each model. editorList and the tabs are
 * filled in the same loop, so tab index i matches editorList index i, and getSaveData relies on
 * that pairing. The focus and selection-listener methods act on the editors in editorList.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeNodeInfo;
import org.zendarex.angelus.product.NLS_Constants;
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

public class TIBEROExplainStatisticsGefTreeComposite extends Composite
	implements ISqlActionTarget, IExplainResultSaveComposite
{
	/**
	 * One editor per created tab, in tab order; set up in the constructor and only appended to
	 * afterwards.
	 */
	private List<GefGraphicalEditor> editorList = null;
	private ISqlResult statisticsTableModel = null;
	public TIBEROExplainStatisticsGefTreeComposite(Composite parent, int style)
	{
		super(parent, style);

		// Zero spacing and margins let the tab folder created later fill this composite edge to
		// edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft= 0;
		gridLayout.marginRight = 0;
		
		gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		editorList = new ArrayList<GefGraphicalEditor>();
	}

	@Override
	public void receive(ISqlAction action, Object object)
	{
		if(object instanceof ExplainSqlResultTIBERO)
		{
			ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO)object;

			// Only a null row list is rejected here; an empty list still goes on to build the tree
			// model.
			List result = explainResult.getResult().getRows();
			if(result != null)
			{
				List<HierarchyModel> modelList = null;
				
				// The tree model is keyed by the statement id and filled from the whole explain
				// result.
				ExplainStatisticsTreeModelTIBERO treeModel = new ExplainStatisticsTreeModelTIBERO(explainResult.getStatementId());
				treeModel.setData(explainResult);
			
				modelList = ExplainTreeNodeInfo.makeHierarchyModel(treeModel);
				createGraphicalTree(modelList.toArray());
			}
		}
	}

	/**
	 * Every element of the array must be a HierarchyModel, or the cast below throws. Each call
	 * adds a new tab folder under this composite.
	 */
	private void createGraphicalTree(Object[] treeDataArr)
	{
		final CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setLayout(new GridLayout(1, false));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		for(int i=0; i<treeDataArr.length; i++)
		{
			final Composite composite = new Composite(tabFolder, 65536);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft= 0;
			gridLayout.marginRight = 0;
			
			gridLayout.marginHeight = 0;
	        gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			
			// The editor builds the diagram's elements from this hierarchy, and setContents then
			// installs the diagram in its viewer.
			GefGraphicalEditor  editor = new GefGraphicalEditor(composite);
			ElementDiagram diagram = editor.getDiagram();
			
			//Load gef tree
			editor.makeGraphicalElement(diagram, (HierarchyModel)treeDataArr[i], null);
			editor.setContents(diagram);
			
			// The editor is added once per iteration, in the same iteration as its tab item, which
			// keeps the two index-aligned.
			editorList.add(editor);
			
			//Create tab item
			CTabItem item = new CTabItem(tabFolder, SWT.NONE);

			// This assumes the diagram has at least one child, whose data wraps ExplainTreeData;
			// for statement id 5 the title becomes "STATEMENT_ID : 5 ".
			ElementModel elModel = diagram.getChildren().get(0);
			HierarchyModel hierarchyModel = elModel.getData();
			ExplainTreeData treeData = (ExplainTreeData)hierarchyModel.getData();
			String tabTitle = new StringBuilder("STATEMENT_ID : ").append(treeData.getStatementId()).append(" ").toString();
			
			item.setText(tabTitle);
			item.setToolTipText(tabTitle);
			
			//Add composite Dispose
			item.addDisposeListener(new DisposeListener() {
				
				// Disposing a tab item also disposes the composite it shows, so closing a tab
				// releases its editor widgets.
				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					CTabItem item = (CTabItem)e.getSource();
					Control control = item.getControl();
					if(control != null && !control.isDisposed())
					{
						control.dispose();
					}
				}
			});
			
			// Prefixes the tab title with the selected tab titles of any enclosing tab folders,
			// giving the title the editor uses for its tree dialog.
			StringBuffer sb = new StringBuffer(tabTitle);
			getDialogTitle(item.getParent(), sb);
			editor.setgefTreeDialogTitle(sb.toString());
			// The control is attached only after the title is built.
			item.setControl(composite);
		}
		// Shows the first statement's tree.
		tabFolder.setSelection(0);
	}
	
	/**
	 * Walks from the control up through each parent. For every CTabFolder with a selected tab
	 * whose text is not the explain tree tab label, it prepends "text - ", or "text(tooltip) - "
	 * when the tooltip differs. For example, an outer selected tab "Explain" with tooltip "Q1"
	 * turns "STATEMENT_ID : 5 " into "Explain(Q1) - STATEMENT_ID : 5 ". Inner folders are handled
	 * first, so the outermost titles end up leftmost.
	 */
	private void getDialogTitle(Control control, StringBuffer sb) {
		if (control instanceof CTabFolder) {
			CTabFolder tabFolder = (CTabFolder) control;
			if (tabFolder.getSelection() != null) {
				String text = tabFolder.getSelection().getText();
				if (!text.equalsIgnoreCase(NLS_Constants.TAB_Explain_Tree)) {
					String tooltip = tabFolder.getSelection().getToolTipText();
					if (text != null) {
						if (tooltip != null && !tooltip.equalsIgnoreCase(text))
							text += "(" + tooltip + ")";
						sb.insert(0, text + " - ");
					}
				}

			}
		}
		if (control != null) {
			if (control.getParent() != null) {
				getDialogTitle(control.getParent(), sb);
			}
		}
	}
	
	/**
	 * Builds a new list of the editors' viewers, in tab order.
	 */
	public List<GraphicalViewer> getViewerList()
	{
		List<GraphicalViewer> list = new ArrayList<GraphicalViewer>();
		for(int i=0; i<editorList.size(); i++)
		{
			list.add(editorList.get(i).getGraphicalViewer());
		}
		
		return list;
	}
	//IExplainResultSaveComposite --------------------------
	public String getSaveTitle()
	{
		return null;
	}
	/**
	 * The map is keyed by tab text and holds each tab's viewer control. Two tabs with the same
	 * title leave only the later control under that key. If this composite's first child is not a
	 * tab folder, for example before receive, the map is empty. Only that first folder is read.
	 */
	public LinkedHashMap<String, Object> getSaveData()
	{
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
	    
	    if(this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[0] instanceof CTabFolder)
		{
			CTabFolder tabForder = (CTabFolder)this.getChildren()[0];
			
			for(int i=0; i<tabForder.getItemCount(); i++)
			{
				CTabItem tabItem = tabForder.getItem(i);
				
				// The editor is taken by tab index, which depends on tabs and editorList being
				// filled together.
				if(tabItem != null && tabItem.getText() != null && tabItem.getControl() != null && !tabItem.getControl().isDisposed())
					saveData.put(tabItem.getText(), editorList.get(i).getGraphicalViewer().getControl());
			}
			return saveData;
		}
	    return saveData;	
	}
	
	public void setFocusRoot()
	{
		for(int i=0; i<editorList.size(); i++)
		{
			editorList.get(i).setFocusRoot();
		}
	}
	
	/**
	 * Removing before adding keeps a listener that is registered twice from being notified twice.
	 * Errors are swallowed for each viewer, so the remaining viewers still get the listener.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		Iterator<GefGraphicalEditor> iter = editorList.iterator();
		
		while (iter.hasNext())
		{
			GefGraphicalEditor editor = iter.next();
			
			if (editor != null)
			{
				GraphicalViewer viewer =  editor.getGraphicalViewer();
				try
				{
					viewer.removeSelectionChangedListener(listener);
				}
				catch (Exception e)
				{
					//do nothing
				}
				
				try
				{
					viewer.addSelectionChangedListener(listener);
				}
				catch (Exception e)
				{
					//do nothing
				}				
			}
		}
	}
	
	/**
	 * Errors are swallowed for each viewer, so one failing viewer does not stop removal from the
	 * rest.
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{

		Iterator<GefGraphicalEditor> iter = editorList.iterator();
		
		while (iter.hasNext())
		{
			GefGraphicalEditor editor = iter.next();
			
			if (editor != null)
			{
				GraphicalViewer viewer =  editor.getGraphicalViewer();
				try
				{
					viewer.removeSelectionChangedListener(listener);
				}
				catch (Exception e)
				{
					//do nothing
				}
			}
		}		
	
	}	
	
}
