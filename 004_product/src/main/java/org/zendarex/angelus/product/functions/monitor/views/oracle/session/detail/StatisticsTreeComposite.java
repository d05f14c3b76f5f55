/*
 * Shows the execution plan of an Oracle session's open cursor as a tree in a detail pane.
 * execute() builds a SnapshotSqlAction from the inherited parameter and connectionKey, names this
 * composite as its target, and hands it to ThreadDispatcher.async. receive() takes a non-null
 * ISqlResult, wraps it in a new StatisticsTreeModel, sets that as the viewer input and expands
 * every node. The content provider reads root nodes from the model and children from each
 * StatisticsTreeData node. The label provider picks an icon from the node's operation and options.
 * init() clears both the parameter and the viewer input.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.model.oracle.session.StatisticsTreeData;
import org.zendarex.angelus.product.functions.monitor.model.oracle.session.StatisticsTreeModel;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StatisticsTreeComposite extends AbstractDetailComposite {
  /**
   * Singleton plugin instance, used only by the label provider to load plan icons by path.
   */
  private PluginInstance pluginInstance = PluginInstance.getInstance();
  
  /**
   * Created in the constructor and used by init() and receive(); every node shown comes from the
   * StatisticsTreeModel set as its input.
   */
  private TreeViewer         treeViewer  = null;

  /**
   * Expects a StatisticsTreeModel as input and StatisticsTreeData objects as nodes; any other
   * object yields no elements or children.
   */
  class TreeViewerContentProvider implements IStructuredContentProvider,
                                         ITreeContentProvider {
    private StatisticsTreeModel invisibleRoot;

    public void inputChanged(Viewer v,
                             Object oldInput,
                             Object newInput) {
      // The stored root is replaced when there was no previous input or the new input differs;
      // setting an input equal to the old one keeps the current root.
      if ((null == oldInput) || (!oldInput.equals(newInput)))
        this.invisibleRoot = (StatisticsTreeModel)newInput;
    }

    public void dispose() {
    }

    public Object[] getElements(Object parent) {
      // Any other input, including the null that init() sets, returns null instead of an array.
      if (parent instanceof StatisticsTreeModel)
        return ((StatisticsTreeModel)parent).getRootArray();
      return null;
    }

    public Object getParent(Object child) {
      // No parent links are kept, so the viewer cannot walk from a node back up toward the root.
      return null;
    }

    public Object[] getChildren(Object parent) {
      if (parent instanceof StatisticsTreeData)
        return ((StatisticsTreeData)parent).getChilds().toArray();
      return null;
    }

    public boolean hasChildren(Object parent) {
      // Whether an expand arrow is shown depends on the node's leaf flag, not on counting its
      // child list.
      if (parent instanceof StatisticsTreeData)
        return !(((StatisticsTreeData)parent).isLeaf());
      return false;
    }
  }

  class TreeViewerLabelProvider extends LabelProvider implements
                                                     IColorProvider {

    /**
     * The text is the node's own toString, so the label format is set by the data class.
     */
    public String getText(Object obj) {
      if (obj instanceof StatisticsTreeData) {
        return ((StatisticsTreeData)obj).toString();
      }
      return obj.toString();
    }

    public Image getImage(Object obj) {
      Image image = null;
      
      if (obj instanceof StatisticsTreeData) {
        StatisticsTreeData data = (StatisticsTreeData)obj;
          
        // An id of -1 marks a node that gets the access plan icon, and its operation is never
        // inspected.
        if (data.getId() == -1) {
          image = pluginInstance.getImage("icons/angelus/Explain/AccessPlan.png");
        } else if (data.getOperation() != null) {
          // /////////////////////////////////////////////////////////////////////////////
          // Oracle
          // /////////////////////////////////////////////////////////////////////////////
          String operation = data.getOperation();
          // A missing option becomes the string NULL so the equals calls below never run on null.
          // For example, HASH with no option fails the GROUP BY test, matches no later branch and
          // gets no icon.
          String options   = (null == data.getOptions()) ? "NULL" : data.getOptions();
          
          // Branches are tested in order and the first match wins. These empty branches leave such
          // operations without an icon.
          if (operation.equals("AGGREGATE") ||
              operation.equals("AND-EQUAL")) {
          } else if (operation.equals("CONNECT BY")) {
            image = pluginInstance.getImage("icons/angelus/Explain/Connectby.png");
          } else if (operation.equals("CONCATENATION")) {
            image = pluginInstance.getImage("icons/angelus/Explain/Concatenation.png");
          } else if (operation.equals("COUNTING")) {
          } else if (operation.equals("FILTER")) {
            image = pluginInstance.getImage("icons/angelus/Explain/FilterRows.png");
          } else if (operation.equals("FIRST ROW") ||
                     operation.equals("SELECT STATEMENT")) {
            image = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
          } else if (operation.contains("INDEX")) {
            image = pluginInstance.getImage("icons/angelus/Explain/IndexScan.png");
          } else if (operation.equals("INTERSECTION")) {
            image = pluginInstance.getImage("icons/angelus/Explain/DuplicateElimination.png");
          } else if (operation.equals("MERGE JOIN")) {
            image = pluginInstance.getImage("icons/angelus/Explain/MergeScanJoin.png");
          } else if (operation.equals("MINUS") ||
                     operation.equals("UNION-ALL")) {
            image = pluginInstance.getImage("icons/angelus/Explain/TableQueue.png");
          } else if (operation.equals("NESTED LOOPS")) {
            image = pluginInstance.getImage("icons/angelus/Explain/NestedLoopJoin.png");
          } else if (operation.equals("PROJECTION")) {
          } else if (operation.equals("SEQUENCE")) {
            image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Sequence.png");
          } else if (operation.equals("TABLE ACCESS")) {
            image = pluginInstance.getImage("icons/angelus/Explain/TableScan.png");
          } else if (operation.equals("UNION")) {
            image = pluginInstance.getImage("icons/angelus/Explain/Union.png");
          } else if (operation.equals("INDEX ROWID") ||
                     operation.equals("UNIQUE")) {
            image = pluginInstance.getImage("icons/angelus/Explain/RIDScan.png");
          } else if (operation.equals("HASH JOIN")) {
            image = pluginInstance.getImage("icons/angelus/Explain/HashJoin.png");
          } else if (operation.equals("DELETE")) {
            image = pluginInstance.getImage("icons/angelus/Explain/DeleteData.png");
          } else if (operation.equals("INSERT")) {
            image = pluginInstance.getImage("icons/angelus/Explain/InsertData.png");
          } else if (operation.equals("UPDATE") ||
                     operation.equals("FOR UPDATE")) {
            image = pluginInstance.getImage("icons/angelus/Explain/UpdateData.png");
          } else if (operation.equals("BUFFER")) {
            image = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
          } else if (operation.equals("SORT")) {
            image = pluginInstance.getImage("icons/angelus/Explain/Sort.png");
          } else if (operation.equals("GROUP BY") ||
                     (operation.equals("HASH") && options.equals("GROUP BY"))) {
            image = pluginInstance.getImage("icons/angelus/Explain/GroupBy.png");
          } else if (operation.equals("BITMAP INDEX")) {
            image = pluginInstance.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
          } else if (operation.equals("REMOTE")) {
            image = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
          } else if (operation.contains("TEMP")) {
            image = pluginInstance.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
          } else if (operation.equals("TRANSPOSE")) {
            image = pluginInstance.getImage("icons/angelus/Explain/GenerateRow.png");
          } else if (operation.equals("CUBE") || (operation.equals("GENERATE") && options.equals("CUBE"))) {
            image = pluginInstance.getImage("icons/angelus/Explain/Cube.png");
          } else if (operation.contains("PARTITION")) {
            image = pluginInstance.getImage("icons/angelus/Explain/Partition.png");
          } else if (operation.equals("PX COORDINATOR")) {
            image = pluginInstance.getImage("icons/angelus/Explain/PXCoordinator.png");
          } else if (operation.equals("PX RECEIVE")) {
            image = pluginInstance.getImage("icons/angelus/Explain/PXReceive.png");
          } else if (operation.equals("PX SEND")) {
            image = pluginInstance.getImage("icons/angelus/Explain/PXSend.png");
          } else if (operation.equals("UNPIVOT")) {
            image = pluginInstance.getImage("icons/angelus/Explain/UnPivot.png");
          } else if (operation.equals("VIEW")) {
            image = pluginInstance.getImage("icons/angelus/ObjectBrowser/View.png");
          } else if (operation.contains("LOAD")) {
            image = pluginInstance.getImage("icons/angelus/Explain/LoadAsSelect.png");
          } else if (operation.contains("ITERATOR") || (options.equals("ITERATOR"))) {
            image = pluginInstance.getImage("icons/angelus/Explain/PXIterator.png");
          }
        }
      }
      // A null result means the node is drawn without an icon.
      return image;
    }

    public Color getForeground(Object element) {
      // Returning null keeps the tree's default text color for every node.
      return null;
    }

    public Color getBackground(Object element) {
      // Only ExplainTreeData objects flagged as warnings get the shared ColorWarning background;
      // every other element keeps the default.
      if (element instanceof ExplainTreeData) {
        if (((ExplainTreeData)element).isWarning())
          return ColorFactory.getInstance().getColor("ColorWarning");
      }
      return null;
    }
  }
  
  /**
   * Constructor for StatisticsTreeComposite.
   */
  public StatisticsTreeComposite(Composite parent, int style) {
    super(parent, style);
    
    // A single column with zero margins, so the tree can take the whole composite.
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 2;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginRight = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    this.setLayout(gridLayout);    
    
    treeViewer = new TreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    // Fills and grabs space in both directions so the tree resizes with the pane.
    treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    treeViewer.setContentProvider(new TreeViewerContentProvider());
    treeViewer.setLabelProvider(new TreeViewerLabelProvider());
    
    // Applies the shared tree colors and the BASE_TEXT_FONT font to the tree control.
    ResourceFactory.applyTreeColor(treeViewer.getControl());
    ResourceFactory.applyFont(treeViewer.getControl(), "BASE_TEXT_FONT");
  }

  @Override
  public void init() {
    // Once the parameter is cleared, execute() does nothing until a new parameter is set.
    this.parameter = null;
    // The input is only cleared while the tree control exists and is not disposed, since setInput
    // needs a live widget.
    if ((null != treeViewer) && 
        (null != treeViewer.getControl()) && 
        !treeViewer.getControl().isDisposed()) {
      treeViewer.setInput(null);
    }
  }

  @Override
  public void receive(ISqlAction action, Object result) {
    // Any null or non-ISqlResult value leaves the tree as it is.
    if ((result != null) && 
         result instanceof ISqlResult) {
      SqlResult sqlResult = (SqlResult)result;
      
      // Each result gets a fresh model, so the previous plan is dropped rather than merged.
      StatisticsTreeModel treeModel = new StatisticsTreeModel();
      treeModel.setData(sqlResult);
      treeViewer.setInput(treeModel);
      // Expands the whole plan so every step is visible without clicking.
      treeViewer.expandAll();
    }
  }
  
  @Override
  public void execute() {
    // Without a parameter, for example right after init(), no query is started.
    if (null != this.parameter) {
      SnapshotSqlAction action = new SnapshotSqlAction();
  
      action = new SnapshotSqlAction();
      // Names this composite as the action's target.
      action.setTarget(this);
      action.setParameterMap(parameter);
      // Sets the action id, which is also passed to ThreadDispatcher.async below.
      action.setId("ORA.snap.object.Session.detail.OpenCursor.Plan");
      // The SQL id selects the open cursor plan statement that is run with the parameter map.
      action.setSqlId("ORA.snap.object.sql.Session.detail.OpenCursor.Plan");
      action.setConnectionKey(connectionKey);
      
      try {
        // Hands the action to ThreadDispatcher.async instead of running the query on the calling
        // thread.
        ThreadDispatcher.async(action, action.getId());
      } catch (Exception e) {
        // A failure to dispatch is only printed, so the tree keeps whatever it showed before.
        e.printStackTrace();
      }
    }
  }
}
