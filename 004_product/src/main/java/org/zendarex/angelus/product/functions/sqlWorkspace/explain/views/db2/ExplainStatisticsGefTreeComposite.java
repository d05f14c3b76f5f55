/*
 * Draws DB2 explain access plans as GEF graphs, with one tab per plan tree, for both LUW and z/OS
 * connections. receive() picks the tree source by connection type, builds hierarchy models and
 * passes them to createGraphicalTree. That method adds one GefGraphicalEditor per root to
 * editorList and one tab per root to a tab folder. The list order matches the tab order, and
 * getSaveData, setFocusRoot and the listener methods all rely on that list. For LUW, the warning
 * model must be set through setStatisticsTableModel before receive() for it to affect the tree.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.ExplainTreeNodeInfoDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.zos.ExplainStatisticsTreeModelZOS;
import org.zendarex.angelus.explain.db2.resources.model.zos.StatisticsTreeDataZOS;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.gef.GefGraphicalEditor;
import org.zendarex.develop.plugin.gef.model.ElementDiagram;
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

/**
 * Explain - Statistics | Tree Info
 * <p>
 * GEF Tree
 * - LUW & ZOS
 * </p>
 */
public class ExplainStatisticsGefTreeComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {

	// Data List for Child Editor
	private List<GefGraphicalEditor> editorList = null;

	/**
	 * Statistics result handed to the LUW tree model as its warning source; it stays null unless
	 * setStatisticsTableModel is called.
	 */
	private ISqlResult statisticsTableModel = null;

	// Sqlaction Save
	private ISqlAction action = null;

	/**
	 * @param parent
	 * @param nStyle
	 */
	public ExplainStatisticsGefTreeComposite(Composite parent, int nStyle) {
		// Uses a single-column layout with zero spacing and margins, so the tab folder added later
		// fills the whole area.
		super(parent, nStyle);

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

		this.editorList = new ArrayList<GefGraphicalEditor>();
	}

	/**
	 * Execute Explain
	 *     GEF Tree
	 */
	@Override
	public void receive(final ISqlAction action, final Object object) {

		// Ignores any action that is not an ExplainSqlActionDB2, and any object that is not an
		// ExplainSqlResultDB2.
		this.action = action;

		// RDB Search
		if (action instanceof ExplainSqlActionDB2)
		{
			String connectionKey = action.getConnectionKey();
			IConnectionBaseInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);

			if(object instanceof ExplainSqlResultDB2)
			{
				ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2)object;

				List result = null;
				// z/OS trees come from the tree-node strings, and LUW trees from the rows of the
				// main tree result; a null list draws nothing.
				if(connInfo.isConnectedToZOS()) {
					result = explainResult.getTreeNodeString();

				}
				else {
					result = explainResult.getMainTreeResult().getRows();
				}

				if(result != null)
				{
					List<HierarchyModel> modelList = null;
					if (!connInfo.isConnectedToZOS()) {
						// The LUW model reads the whole explain result and takes its warnings from
						// statisticsTableModel. The z/OS model gets the node strings plus the tree
						// nodes.
						ExplainStatisticsTreeModelLUW treeModel = new ExplainStatisticsTreeModelLUW(explainResult.getExplainTime());
						treeModel.setData(explainResult);
						treeModel.setWarningMessage(this.statisticsTableModel);
						modelList = ExplainTreeNodeInfoDB2.makeHierarchyModel(treeModel);
					} else {
						ExplainStatisticsTreeModelZOS treeModel = new ExplainStatisticsTreeModelZOS(explainResult.getExplainTime());
						treeModel.setData(result, explainResult.getTreeNodes());
						modelList = ExplainTreeNodeInfoDB2.makeHierarchyModel(treeModel);
					}
					// Each hierarchy model in the list becomes its own tab.
					this.createGraphicalTree(modelList.toArray());

				}

			}
		}
	}

	/**
	 * Builds a tab folder and, for each root model, a borderless composite hosting a GEF editor.
	 * The editor is added to editorList in the same order as its tab, and the tab is titled from
	 * the root's data. It selects the first tab at the end.
	 */
	private void createGraphicalTree(Object[] treeDataArr) {
		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tabFolder.setLayout(new GridLayout(1, false));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		for (int i=0; i<treeDataArr.length; i++)
		{
			Composite composite = new Composite(tabFolder, SWT.FULL_SELECTION);
			composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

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

			//GEF
			GefGraphicalEditor editor = new GefGraphicalEditor(composite);
			ElementDiagram diagram = editor.getDiagram();
			editor.makeGraphicalElement(diagram, (HierarchyModel)treeDataArr[i], null);
			editor.setContents(diagram);

			// All Viewer Editor Manager
			editorList.add(editor);

			// TabFolder
			CTabItem item = new CTabItem(tabFolder, SWT.NONE);

			// The title comes from the diagram's first child's data. StatisticsTreeData with
			// statement number 3 gives "STMT_NO : 3 ", StatisticsTreeDataZOS with query number 2
			// gives "QNO : 2 ", and any other type leaves the title empty.
			HierarchyModel hierarchyModel = diagram.getChildren().get(0).getData();
			int showStmtNo = 0;
			String tabTitle = "";
			if (hierarchyModel.getData() instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData)hierarchyModel.getData();
				showStmtNo = treeData.getStmtNo();
				tabTitle = "STMT_NO : " + showStmtNo + " ";
			} else if (hierarchyModel.getData() instanceof StatisticsTreeDataZOS) {
				StatisticsTreeDataZOS treeData = (StatisticsTreeDataZOS)hierarchyModel.getData();
				showStmtNo = treeData.getQueryNo();
				tabTitle = "QNO : " + showStmtNo + " ";
			}
			item.setText(tabTitle);
			item.setToolTipText(tabTitle);

			// Disposing a tab also disposes its composite and the GEF editor inside it, so closing
			// a tab does not leave the control behind.
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem) e.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			});

			// The editor's dialog title is the tab title with the selected tab labels of enclosing
			// tab folders put in front of it, built by getDialogTitle.
			StringBuffer sb = new StringBuffer(tabTitle);
			getDialogTitle(item.getParent(), sb);

			editor.setgefTreeDialogTitle(sb.toString());

			item.setControl(composite);
		}

		// Active
		tabFolder.setSelection(0);
	}

	/**
	 * Walks up from control to the shell. At each CTabFolder with a selected tab, it puts "text -
	 * " in front of sb, skipping the tab whose text equals TAB_Explain_Tree, and adds the tooltip
	 * in parentheses when it differs from the text. For example, an outer tab "Plan" with tooltip
	 * "SQL1" turns "QNO : 1 " into "Plan(SQL1) - QNO : 1 ".
	 */
	private void getDialogTitle(Control control, StringBuffer sb)
	{
		if(control instanceof CTabFolder) {
			CTabFolder tabFolder = (CTabFolder)control;
			if(tabFolder.getSelection() != null) {
				String text = tabFolder.getSelection().getText();
				if(!text.equalsIgnoreCase(NLS_Constants.TAB_Explain_Tree)) {

					String tooltip = tabFolder.getSelection().getToolTipText();

					if(text != null)
					{
						if(tooltip != null) {
							if(!tooltip.equalsIgnoreCase(text)) {
								text += "(" + tooltip + ")";
							}
						}
						sb.insert(0, text + " - ");
					}
				}
			}
		}

		if(control != null && control.getParent() != null) {
			this.getDialogTitle(control.getParent(), sb);
		}
	}

	/**
	 * Applies setFocusRoot to every tree editor built so far.
	 */
	public void setFocusRoot()
	{
		for(int i=0; i<this.editorList.size(); i++)
		{
			this.editorList.get(i).setFocusRoot();
		}
	}

	/**
	 * Builds a new list of each editor's graphical viewer, in tab order.
	 */
	public List<GraphicalViewer> getViewerList()
	{
		List<GraphicalViewer> list = new ArrayList<GraphicalViewer>();
		for(int i=0; i<this.editorList.size(); i++)
		{
			list.add(this.editorList.get(i).getGraphicalViewer());
		}
		return list;
	}

	@Override
	public String getSaveTitle() {
		// Returns null, so no single title is given; getSaveData keys each entry by its tab title
		// instead.
		return null;
	}

	/**
	 * @return LinkedHashMap<String, Object>
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// Expects the tab folder to be the first child, and maps each live tab's title to the
		// matching editor's viewer control. It uses the same index i for the tab and editorList,
		// so the two must stay in the same order. Tabs with equal titles overwrite each other in
		// the map.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if(this.getChildren() != null && this.getChildren().length > 0) {
			if(this.getChildren()[0] instanceof CTabFolder) {
				CTabFolder tabForder = (CTabFolder)this.getChildren()[0];

				for (int i=0; i < tabForder.getItemCount(); i++)
				{
					// get CTabItem
					CTabItem tabItem = tabForder.getItem(i);
					if(tabItem != null) {
						if(tabItem.getText() != null) {
							if(tabItem.getControl() != null && !tabItem.getControl().isDisposed()) {
								saveData.put(tabItem.getText(), this.editorList.get(i).getGraphicalViewer().getControl());
							}
						}
					}
				}
			}
		}

		return saveData;
	}

	/**
	 * Must be called before receive() to affect the LUW tree's warnings.
	 */
	public void setStatisticsTableModel(ISqlResult statisticsTableModel) {
		this.statisticsTableModel = statisticsTableModel;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<GefGraphicalEditor> getEditorList() {
		return this.editorList;
	}

	/**
	 * Removes the listener before adding it, so calling this again does not register it twice on a
	 * viewer. Errors are ignored for each viewer, so one failing viewer does not stop the rest.
	 * Only editors that exist at call time get the listener.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		Iterator<GefGraphicalEditor> iter = this.editorList.iterator();
		while(iter.hasNext()) {
			GefGraphicalEditor editor = iter.next();
			if(editor != null)
			{
				GraphicalViewer viewer = editor.getGraphicalViewer();
				try {
					viewer.removeSelectionChangedListener(listener);
				} catch(Exception e) {}
				try {
					viewer.addSelectionChangedListener(listener);
				} catch(Exception e) {}
			}
		}
	}

	/**
	 * Removes the listener from every current editor's viewer, ignoring errors for each viewer.
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		Iterator<GefGraphicalEditor> iter = this.editorList.iterator();
		while(iter.hasNext()) {
			GefGraphicalEditor editor = iter.next();
			if(editor != null)
			{
				GraphicalViewer viewer = editor.getGraphicalViewer();
				try {
					viewer.removeSelectionChangedListener(listener);
				} catch(Exception e) {}
			}
		}

	}
}
