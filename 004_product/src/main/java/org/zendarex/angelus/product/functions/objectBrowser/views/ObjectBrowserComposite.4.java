package org.zendarex.angelus.product.functions.objectBrowser.views;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.functions.actions.ShowRowDetailAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.DDLGenBaseAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.MigrateDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectImpactAnalysisAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.StoredProcedureAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.TableColumnCommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.RunstatsAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.ReorgAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.SkewCheckAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterIndexAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterTableAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterTablespaceAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.CommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.CreateAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.DropAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.GrantAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.PackageStatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.SequenceAlterAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.SequenceCreateAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ShowTextAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.StatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.UpdateRunstatsAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ZOSDDLGenAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowPackageSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowPackageSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.SkewCheckDialog;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.ImportDialog;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.ImportModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Object browser view backed by either a grid viewer or a DSNatTable. Popup menu actions on the
 * selected rows are routed through the inner listener.
 */
public class ObjectBrowserComposite
  extends Composite
  implements IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection
{
  protected ObjectBrowserCompositeModel model = null;

  protected GridTableViewer viewer = null;

  protected RowDetailComposite rowDetailComposite = null;

  /**
   * Reference to this composite, used as the filter link target and as the dialog parent shell.
   */
  protected ObjectBrowserComposite self = null;

  protected DSNatTable dsNatTable = null;

  /*
   * Turns the selected grid or table rows into filter parameters and routes
   * each popup menu action to its handler.
   */
  private class PopupMenuSelectionListener
    implements SelectionListener
  {
    /**
     * The widget whose selection is read. Only Grid and NatTable are handled; any other type
     * leaves the column and value lists empty.
     */
    private Object control;

    /**
     * Fills paramMap from the first selected row of the Grid or NatTable, then adds the filter
     * label and link entries.
     */
    protected void makeFilterPopupParamMap(HashMap paramMap, PopupItem item)
    {
      ArrayList columnList = new ArrayList();
      ArrayList valueList = new ArrayList();
      if (this.control instanceof Grid)
      {
        Grid grid = (Grid)this.control;
        GridColumn[] columns = grid.getColumns();
        GridItem[] gridItemArray = grid.getSelection();
        // Only the first selected row feeds the filter, so this expects at least one selected row;
        // any further selected rows are ignored.
        Object selectedData = gridItemArray[0].getData();

        // Cell values are read by column index, so the row list must be in column order and at
        // least as long as the column array. When the row is not a List, null is still added so
        // valueList stays aligned with columnList.
        for (int i = 0; i < columns.length; ++i)
        {
          columnList.add(columns[i].getText());

          String value = null;
          if (selectedData instanceof List)
          {
            Object objValue = ((List)selectedData).get(i);
            if (objValue instanceof Clob)
            {
              // A Clob is read out in full and right-trimmed, so trailing blanks never reach the
              // filter values.
              value = StringUtils.getStringFromClob((Clob)objValue);
              value = StringUtils.rtrim(value);
            }
            else
            {
              // String.valueOf turns a null cell into the text "null", not an empty value.
              value = String.valueOf(objValue);
            }
          }
          valueList.add(value);
        }
        // __DATA__ keeps the raw row object, not the converted strings in valueList.
        paramMap.put("__DATA__", gridItemArray[0].getData());
      }
      else if (this.control instanceof NatTable)
      {
        NatTable natTable = (NatTable)this.control;
        DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
        if (xmNatTable != null)
        {
          List<String> colList = xmNatTable.getColumnList();
          List selectionRows = xmNatTable.getSelectionRows();
          // With no selection list, __DATA__ is not set and both helpers below get empty column
          // and value lists.
          if (selectionRows != null)
          {
            Object selectedData = selectionRows.get(0);

            for (int i = 0; i < colList.size(); ++i)
            {
              columnList.add(colList.get(i));

              String value = null;
              if (selectedData instanceof List)
              {
                Object objValue = ((List)selectedData).get(i);
                if (objValue instanceof Clob)
                {
                  value = StringUtils.getStringFromClob((Clob)objValue);
                  value = StringUtils.rtrim(value);
                }
                else
                {
                  value = String.valueOf(objValue);
                }
              }
              valueList.add(value);
            }
            paramMap.put("__DATA__", selectedData);
          }
        }
      }

      ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, item, 
        columnList, valueList);
      ObjectBrowserCompositeModel.makeFilterMapByPopupItem(paramMap, item, 
        columnList, valueList);

      // The label reads __FILTER_PARAM__ only after both helpers have run, so it must stay below
      // them. A missing entry is appended as "null". For action text "Tables" and filter "A=1",
      // the label is "From <A>Tables</A> : A=1".
      StringBuffer filterLabelInfo = new StringBuffer();
      filterLabelInfo.append("From <A>");
      filterLabelInfo.append(ObjectBrowserComposite.this.model.getAction().getText());
      filterLabelInfo.append("</A> : ");
      filterLabelInfo.append(paramMap.get("__FILTER_PARAM__"));

      paramMap.put("__FILTER_LABEL__", filterLabelInfo.toString());
      // The link target is this composite, paired with the <A> part of the label.
      paramMap.put("__FILTER_LINK__", ObjectBrowserComposite.this.self);
    }

    /**
     * Builds one param map per selected row, in selection order. All maps share the same
     * columnList instance. A row that is not a List gets an empty valueList while columnList stays
     * full, so the two lists can differ in length.
     */
    protected void makeFilterPopupParamMapList(List<HashMap<String, Object>> paramMapList, PopupItem item)
    {
      HashMap<String, Object> paramMap;
      String value;
      Object data;
      Object obj;
      if (this.control instanceof Grid)
      {
        ArrayList columnList = new ArrayList();
        Grid grid = (Grid)this.control;
        GridColumn[] columns = grid.getColumns();
        GridItem[] items = grid.getSelection();

        for (int i = 0; i < columns.length; ++i) {
          columnList.add(columns[i].getText());
        }
        for (int i = 0; i < items.length; ++i) {
          paramMap = new HashMap<>(0);
          ArrayList valueList = new ArrayList();
          // Unlike the single-row version, every selected row is used here, not just the first.
          data = items[i].getData();
          if (data instanceof List)
          {
            List list = (List)data;

            for (int j = 0; j < columnList.size(); ++j) {
              obj = list.get(j);
              value = null;
              if (obj instanceof Clob)
              {
                value = StringUtils.getStringFromClob((Clob)obj);
                value = StringUtils.rtrim(value);
              }
              else
              {
                value = String.valueOf(obj);
              }
              valueList.add(value);
            }
          }
          // __DATA__ is set even when the row is not a List, so each map still carries its source
          // row.
          paramMap.put("__DATA__", data);

          ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, 
            item, columnList, valueList);
          ObjectBrowserCompositeModel.makeFilterMapByPopupItem(paramMap, 
            item, columnList, valueList);

          StringBuffer filterLabelInfo = new StringBuffer();
          filterLabelInfo.append("From <A>");
          filterLabelInfo.append(ObjectBrowserComposite.this.model.getAction().getText());
          filterLabelInfo.append("</A> : ");
          filterLabelInfo.append(paramMap.get("__FILTER_PARAM__"));

          paramMap.put("__FILTER_LABEL__", filterLabelInfo.toString());
          paramMap.put("__FILTER_LINK__", ObjectBrowserComposite.this.self);

          paramMapList.add(paramMap);
        }
      }
      else if (this.control instanceof NatTable)
      {
        NatTable natTable = (NatTable)this.control;
        DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
        if (xmNatTable != null)
        {
          List<String> colList = xmNatTable.getColumnList();

          List rows = xmNatTable.getSelectionRows();
          ArrayList columnList = new ArrayList();

          for (int i = 0; i < colList.size(); ++i) {
            columnList.add(colList.get(i));
          }
          for (int i = 0; i < rows.size(); ++i) {
            paramMap = new HashMap<>(0);
            ArrayList valueList = new ArrayList();
            Object row = rows.get(i);
            if (row instanceof List)
            {
              List list = (List)row;
              for (int j = 0; j < columnList.size(); ++j) {
                obj = list.get(j);
                value = null;
                if (obj instanceof Clob)
                {
                  value = StringUtils.getStringFromClob((Clob)obj);

                  value = StringUtils.rtrim(value);
                }
                else {
                  value = String.valueOf(obj);
                }
                valueList.add(value);
              }

            }

            paramMap.put("__DATA__", row);

            ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, 
              item, columnList, valueList);
            ObjectBrowserCompositeModel.makeFilterMapByPopupItem(paramMap, 
              item, columnList, valueList);

            StringBuffer filterLabelInfo = new StringBuffer();
            filterLabelInfo.append("From <A>");
            filterLabelInfo.append(ObjectBrowserComposite.this.model.getAction().getText());
            filterLabelInfo.append("</A> : ");
            filterLabelInfo.append(paramMap.get("__FILTER_PARAM__"));

            paramMap.put("__FILTER_LABEL__", filterLabelInfo.toString());
            paramMap.put("__FILTER_LINK__", ObjectBrowserComposite.this.self);

            paramMapList.add(paramMap);
          }
        }
      }
    }

    /**
     * Default selection is deliberately ignored; only widgetSelected dispatches actions.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }

    // Instantiates the popup item's action class and dispatches it to the matching handler.
    @Override
    public void widgetSelected(SelectionEvent e) {
      Object source = e.getSource();
      if (source instanceof MenuItem)
      {
        MenuItem menuItem = (MenuItem)e.getSource();
        PopupItem popupItem = (PopupItem)menuItem.getData();
        String actionClass = popupItem.getAction();
        // A popup item with no action class, or only blanks, does nothing.
        if ((actionClass == null) || (actionClass.trim().length() <= 0))
          return;
        try
        {
          // The action class is loaded by name and needs a public no-argument constructor. A load,
          // instantiation or handler failure is printed and swallowed, so the menu click silently
          // has no effect.
          Object actionObject = Class.forName(actionClass).newInstance();

          // The first matching branch wins, so a class that extends several of these types goes to
          // the earliest one. A subtype must be tested before its base type. An object that
          // matches no branch is dropped without notice.
          if (actionObject instanceof ObjectGeneralAction) {
            objectGeneralAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowDataAction) {
            showDataAction(popupItem, actionObject);
          }
          else if (actionObject instanceof MigrateDataAction) {
            migrateDataAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ObjectImpactAnalysisAction) {
            objectImpactAnalysisAction(popupItem, actionObject);
          }
          else if (actionObject instanceof GotoSQLWorkspaceAction) {
            gotoSQLWorkspaceAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowTextAction) {
            showTextAction(popupItem, actionObject);
          }
          else if (actionObject instanceof DDLGenBaseAction) {
            ddlGenAction(popupItem, actionObject);
          }
          else if (actionObject instanceof RunstatsAction) {
            runStatsAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowSourceActionORA) {
            showSourceActionORA(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowPackageSourceActionORA) {
            showPackageSourceActionORA(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowSourceActionTIBERO) {
            showSourceActionTIBERO(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowPackageSourceActionTIBERO) {
            showPackageSourceActionTIBERO(popupItem, actionObject);
          }
          else if (actionObject instanceof PackageStatementAction) {
            catalogPkgStmtAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ZOSDDLGenAction) {
            zOSDDLGenAction(popupItem, actionObject);
          }
          else if (actionObject instanceof CreateAction) {
            createAction(popupItem, actionObject);
          }
          else if (actionObject instanceof DropAction) {
            dropAction(popupItem, actionObject);
          }
          else if (actionObject instanceof GrantAction) {
            grantAction(popupItem, actionObject);
          }
          else if (actionObject instanceof CommentAction) {
            commentAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterAction) {
            alterAction(popupItem, actionObject);
          }
          else if (actionObject instanceof UpdateRunstatsAction) {
            updateRunstatsAction(popupItem, actionObject);
          }
          else if (actionObject instanceof StoredProcedureAction) {
            storedProcedureAction(popupItem, actionObject);
          }
          else if (actionObject instanceof SkewCheckAction) {
            skewCheckAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowRowDetailAction) {
            showRowDetailAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterTableAction) {
            alterTableAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterTablespaceAction) {
            alterTablespaceAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterIndexAction) {
            alterIndexAction(popupItem, actionObject);
          }
          else if (actionObject instanceof SequenceCreateAction) {
            sequenceCreateAction(popupItem, actionObject);
          }
          else if (actionObject instanceof SequenceAlterAction) {
            sequenceAlterAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ReorgAction) {
            reorgAction(popupItem, actionObject);
          }
          else if (actionObject instanceof StatementAction) {
            catalogStmtAction(popupItem, actionObject);
          }
          else if (actionObject instanceof GrantActionLUW) {
            grantActionLuw(popupItem, actionObject);
          }
          else if (actionObject instanceof ExportSelectAction) {
            openExportDialog(popupItem, actionObject);
          }
          else if (actionObject instanceof TableColumnCommentAction) {
            tableColumnCommentAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ObjectBrowserViewAction)
          {
            catalogAction(popupItem, actionObject);
          }
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
    
    /**
     * Opens the import dialog for one table. Schema and table must be non-null because they are
     * trimmed. The connection key always comes from this composite's model.
     */
    private void uploadFile(String schema, String table, ISqlAction action, Object object) {
    	
    	ImportDialog dialog = new ImportDialog(getShell());
		ImportModel importModel = new ImportModel();
		
		importModel.setSchema(schema.trim());
		importModel.setTableName(table.trim());
		importModel.setAction(action);
		importModel.setColumnsData(object);
		importModel.setConnectionKey(model.getConnectionKey());
		
		dialog.setModel(importModel);
		
		dialog.open();
    }

    private void showRowDetailAction(PopupItem popupItem, Object actionObject)
    {
      // The toggle needs the row detail panel and at least one data source, either the grid viewer
      // or the nat table.
      if ((ObjectBrowserComposite.this.rowDetailComposite == null) || ((ObjectBrowserComposite.this.viewer == null) && (ObjectBrowserComposite.this.dsNatTable == null))) {
        return;
      }

      // This toggles the panel: a visible panel is hidden. When hidden, it is shown for the grid
      // viewer if present, otherwise for the nat table.
      if (ObjectBrowserComposite.this.rowDetailComposite.isVisible()) {
        ObjectBrowserComposite.this.rowDetailComposite.visibleFalse();
      }
      else if (ObjectBrowserComposite.this.viewer != null)
        ObjectBrowserComposite.this.rowDetailComposite.visibleTrue(ObjectBrowserComposite.this.viewer);
      else if (ObjectBrowserComposite.this.dsNatTable != null)
        ObjectBrowserComposite.this.rowDetailComposite.visibleTrue(ObjectBrowserComposite.this.dsNatTable);
    }

    private void skewCheckAction(PopupItem popupItem, Object actionObject)
    {
      SkewCheckAction skewChkAction = (SkewCheckAction)actionObject;

      // The action's own map is filled in place and then set back on the action, so entries it
      // already held are kept unless overwritten.
      HashMap parameterMap = skewChkAction.getParameterMap();

      makeFilterPopupParamMap(parameterMap, popupItem);

      skewChkAction.setId(popupItem.getId());
      skewChkAction.setParameterMap(parameterMap);
      skewChkAction.setConnectionKey(ObjectBrowserComposite.this.model.getConnectionKey());

      // Schema and name are read now, before the async run, and the result callback uses them for
      // the dialog title.
      String schema = (String)parameterMap.get("__SCHEMA__");
      String name = (String)parameterMap.get("__NAME__");

      skewChkAction.setTarget(new ISqlActionTarget()
      {
        @Override
        public void receive(ISqlAction action, Object object)
        {
          // Results that are null or not a HashMap are ignored, so no dialog opens.
          if ((object == null) || (!(object instanceof HashMap))) return;
          HashMap resultHM = (HashMap)object;

          String title = NLS_Constants.DIALOG_Skew_Check + " : " + 
            schema + "." + name;

          SkewCheckDialog dialog = 
            new SkewCheckDialog(ObjectBrowserComposite.this.self.getShell(), 1040);
          dialog.setSqlResultHM(resultHM);
          dialog.setText(title);
          dialog.setBlockOnOpen(true);
          dialog.open();
        }
      });
      try
      {
        // The cast requires the action object to be a Runnable. A failure to dispatch is printed
        // and no result dialog appears.
        ThreadDispatcher.async((Runnable)actionObject, 
          "CatalogSkewCheckAction");
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }
}
