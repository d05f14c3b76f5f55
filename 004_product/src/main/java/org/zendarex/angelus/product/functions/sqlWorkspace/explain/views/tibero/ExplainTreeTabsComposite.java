/*
 * Turns a Tibero explain result into one or more plan diagrams, each in its own tab of a tab
 * folder created inside this control. receive builds a statistics tree model from the result and
 * splits it into root hierarchy models. createTabs then gives each root a GEF editor and a tab
 * titled with its statement id. The editors list is appended in tab order, and getSaveData,
 * getGraphicalViewers and the listener methods rely on it to reach each tab's viewer.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeNodeInfo;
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

public class ExplainTreeTabsComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {
    /**
     * Holds one editor per created tab, in creation order. It is never cleared, so each receive
     * call that builds tabs adds to it.
     */
    private List<GefGraphicalEditor> editors     = null;
	private ISqlResult		 result		 = null;

	public ExplainTreeTabsComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		editors = new ArrayList<GefGraphicalEditor>();
	}

	@Override
	public void receive(ISqlAction action, Object result) {
		// Results of other types, or results whose rows are null, are ignored and no tabs are
		// added.
		if (result instanceof ExplainSqlResultTIBERO) {
			ExplainSqlResultTIBERO explainSqlResult = (ExplainSqlResultTIBERO) result;
			if(explainSqlResult.getResult().getRows()!=null){
				ExplainStatisticsTreeModelTIBERO model = null;
				model = new ExplainStatisticsTreeModelTIBERO(explainSqlResult.getStatementId());
				model.setData(explainSqlResult);
				// Each element of this array becomes one tab and must be a HierarchyModel, since
				// createTabs casts it.
				this.createTabs(ExplainTreeNodeInfo.makeHierarchyModel(model).toArray());
			}
		}
	}

	/**
	 * Every call creates a new tab folder as a child of this control, filling the space available
	 * to it.
	 */
	private void createTabs(Object[] rootModel) {
		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setLayout(new GridLayout(1, false));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		CTabItem item = null;
		Composite composite = null;
		int selectIndex = 0;
		
		for (int i = 0; i < rootModel.length; i++) {
			composite = new Composite(tabFolder, SWT.SMOOTH);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout layout = new GridLayout(1, false);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);
			// Each tab gets its own composite and editor. The editor draws the hierarchy into its
			// diagram before the diagram is set as its contents.
			GefGraphicalEditor editor = new GefGraphicalEditor(composite);
			ElementDiagram diagram = editor.getDiagram();
			editor.makeGraphicalElement(diagram, (HierarchyModel)rootModel[i], null);
			
			editor.setContents(diagram);
			editors.add(editor);
			item = new CTabItem(tabFolder, SWT.NONE);
			
			
			
			//Node 에서 STATEMENT_ID 가져온다.
			String tabTitle = null;
			// The diagram must have at least one child, whose data wraps an ExplainTreeData. For
			// example, a statement id of 3 gives the title "STATEMENT_ID : 3 ".
			ElementModel rootModel2 = diagram.getChildren().get(0);
			
			ExplainTreeData rootTreeData = (ExplainTreeData)rootModel2.getData().getData();
			
			tabTitle = "STATEMENT_ID : " + rootTreeData.getStatementId()+" ";
			
			item.setText(tabTitle);  
			
			item.setToolTipText(tabTitle);
			// Ties the composite's lifetime to its tab, so disposing the tab item also disposes
			// the editor's composite.
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					CTabItem item = (CTabItem) event.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			});

			// The editor's dialog title is the tab title, prefixed with the selected tab text of
			// enclosing tab folders as built by appendTabPath.
			StringBuffer buffer = new StringBuffer(tabTitle);
			this.appendTabPath(item.getParent(), buffer);
			editor.setgefTreeDialogTitle(buffer.toString());
			
			item.setControl(composite);
		}
		
		// selectIndex stays 0, so the first tab is selected.
		tabFolder.setSelection(selectIndex);
	}

	/**
	 * Walks from the given control up through its parents. For each CTabFolder whose selected tab
	 * text is not the excluded title, it prepends "text - ", or "text(tooltip) - " when the
	 * tooltip differs ignoring case. Each outer folder is reached later and inserts at position 0,
	 * so outer titles end up first. An outer tab "SQL" around a tab "Plan" yields "SQL - Plan -
	 * STATEMENT_ID : 3 ".
	 */
	private void appendTabPath(Control parent, StringBuffer buffer) {

		if (parent instanceof CTabFolder) {
			CTabFolder folder = (CTabFolder) parent;
			if (folder.getSelection() != null) {
				String str = folder.getSelection().getText();
				if (!str.equalsIgnoreCase(Messages2.excludedTabTitle)) {
					String toolTip = folder.getSelection().getToolTipText();
		            if (str != null) {
		                if (toolTip != null) {
		                    if (!toolTip.equalsIgnoreCase(str)) {
		                        str += "(" + toolTip + ")";
		                    }
		                }
		                buffer.insert(0, str + " - ");
		            }
				}
			}
		}
		if (parent != null && parent.getParent() != null) {
			appendTabPath(parent.getParent(), buffer);
		}
	}

	/**
	 * Get a list of GraphicalViewers
	 * 
	 * @return a list of GraphicalViewers
	 */
	public List<GraphicalViewer> getGraphicalViewers() {
		List<GraphicalViewer> viewerList = new ArrayList<GraphicalViewer>();
		for (int i = 0; i < editors.size(); i++) {
			viewerList.add(editors.get(i).getGraphicalViewer());
		}
		return viewerList;
	}

	@Override
	public String getSaveTitle() {
		// Returns no title. The keys in getSaveData carry the tab titles.
		return null;
	}

	/**
	 * Maps the title of every open tab whose control is not disposed
	 * to the control of its graphical viewer.
	 * 
	 * @return LinkedHashMap
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		// Only the first child folder is read, and tab i is paired with editors.get(i). This lines
		// up when that folder's tabs were the first ones added to the list, since editors are
		// appended in tab order.
		if (this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[0] instanceof CTabFolder) {
			CTabFolder folder = (CTabFolder) this.getChildren()[0];
			for (int i = 0; i < folder.getItemCount(); i++) {
				CTabItem item = folder.getItem(i);
				// 관리대상에 있는 Control과 다른 Control을 집어넣고있다...
				if (item != null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()) {
					map.put(item.getText(), this.editors.get(i).getGraphicalViewer().getControl());
				}
			}
		}
		return map;
	}

	public void focusAllEditors() {
		for (int i = 0; i < editors.size(); i++) {
			// Calls setFocusRoot on each editor in tab order.
			editors.get(i).setFocusRoot();
		}
	}

	/**
	 * Removing the listener before adding it keeps one registration per viewer when this is called
	 * repeatedly with the same listener. Exceptions from either call are swallowed, so one failing
	 * viewer does not stop the loop.
	 */
	public void addSelectionListener(ISelectionChangedListener listener) {
		for (GefGraphicalEditor editor : editors) {
			if (editor != null) {
				GraphicalViewer viewer = editor.getGraphicalViewer();
				try {
					viewer.removeSelectionChangedListener(listener);
				} catch (Exception e) {

				}
				try {
					viewer.addSelectionChangedListener(listener);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Detaches the listener from every editor's viewer, ignoring any exception each call throws.
	 */
	public void removeSelectionListener(ISelectionChangedListener listener) {
		for (GefGraphicalEditor editor : editors) {
			if (editor != null) {
				GraphicalViewer viewer = editor.getGraphicalViewer();
				try {
					viewer.removeSelectionChangedListener(listener);
				} catch (Exception e) {

				}
			}
		}
	}

}
