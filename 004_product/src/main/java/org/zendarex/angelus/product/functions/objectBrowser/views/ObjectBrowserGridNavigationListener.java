/*
 * Lets the user jump from a cell of an object-browser result table to a related catalog view by
 * holding ALT and clicking, for a composite whose viewer is either a Nebula GridTableViewer or a
 * DSNatTable. Mouse moves with ALT over a navigable cell show a hand cursor and a balloon tooltip
 * naming the target, and a key release clears them. An ALT plus left click looks up the matching
 * PopupItem for the connected server version. It then builds an ObjectBrowserViewAction whose
 * parameters come from the selected row, and runs it asynchronously. A non-empty result opens a
 * new tab in the ObjectBrowser given to setObjectBrowser, which must be set before a click does
 * anything.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.ClickNaviItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

public class ObjectBrowserGridNavigationListener implements MouseMoveListener, KeyListener, MouseListener {
    /**
     * Created once on the default display when the class loads and shared by every listener
     * instance, so it is never disposed per instance.
     */
    public static final Cursor cursor_hand = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
    /**
     * Key under which a navigable column (Grid) or cell label (NatTable) carries its navigation
     * data; for the Grid the data must be a ClickNaviItem.
     */
    public static final String KEY_GRID_NAVIGATION_DATA     = "KEY_GRID_NAVIGATION_DATA";

    private ObjectBrowserComposite catalogObjComposite;
    /**
     * One balloon per listener, reused across moves; only its message and visibility change after
     * construction.
     */
    private ToolTip                tooltip;

    /**
     * Receives the tabs opened by navigation; while it is null, clicks find the target but run
     * nothing.
     */
    private ObjectBrowser          objectBrowser            = null;

    /**
     * Takes the tooltip's parent shell from whichever of the two viewer types the composite holds.
     */
    public ObjectBrowserGridNavigationListener(ObjectBrowserComposite catalogObjComposite) {
        this.catalogObjComposite = catalogObjComposite;
        Shell parent = null;

        if (catalogObjComposite.getViewer() instanceof GridTableViewer) {
            GridTableViewer gridTableViewer = (GridTableViewer) catalogObjComposite.getViewer();
            parent = gridTableViewer.getControl().getShell();
        } else if (catalogObjComposite.getViewer() instanceof DSNatTable) {
            DSNatTable xmNatTable = (DSNatTable) catalogObjComposite.getViewer();
            parent = xmNatTable.getNatTable().getShell();
        }

        // The title is fixed and the message is later set to the navigation target's name.
        tooltip = new ToolTip(parent, SWT.BALLOON);
        tooltip.setText("ALT + Click : Navigation");
    }

    /**
     * Shows the navigation hint only while ALT is held over a cell that has navigation data, and
     * otherwise resets the cursor and hides the balloon, so each move re-decides the state.
     */
    public void mouseMove(MouseEvent e) {
        if (catalogObjComposite.getViewer() instanceof GridTableViewer) {
            GridTableViewer gridViewer = (GridTableViewer) catalogObjComposite.getViewer();
            final Grid grid = gridViewer.getGrid();
            final GridColumn column = grid.getColumn(new Point(e.x, e.y));
            final GridItem item = grid.getItem(new Point(e.x, e.y));
            Control control = gridViewer.getControl();
            Shell shell = control.getShell();
            if (control != null && control.getShell() != null) {
                // A Grid cell qualifies only if both a row and a column lie under the pointer and
                // the column carries a ClickNaviItem; header or empty areas give a null item and
                // fall to the reset branch.
                if ((e.stateMask & SWT.ALT) == SWT.ALT && item != null && column != null
                        && column.getData(KEY_GRID_NAVIGATION_DATA) instanceof ClickNaviItem) {
                    shell.setCursor(cursor_hand);

                    ClickNaviItem clickNaviItem = (ClickNaviItem) column.getData(KEY_GRID_NAVIGATION_DATA);
                    String targetName = clickNaviItem.getTargetName();
                    // The message is replaced only when the target differs, which avoids resetting
                    // it on every pixel of movement over the same column.
                    if (tooltip.getMessage() == null || !tooltip.getMessage().equals(targetName)) {
                        tooltip.setMessage(targetName);
                    }
                    // Hiding then showing again re-shows the balloon at each qualifying move.
                    tooltip.setVisible(false);
                    tooltip.setVisible(true);
                } else {
                    shell.setCursor(null);
                    tooltip.setVisible(false);
                }
            }
        } else if (catalogObjComposite.getViewer() instanceof DSNatTable) {
            boolean isVisible = false;
            DSNatTable xmNatTable = (DSNatTable) catalogObjComposite.getViewer();
            NatTable natTable = xmNatTable.getNatTable();
            Shell shell = natTable.getShell();

            if (shell != null) {
                // Header and corner regions are excluded, so only data cells can carry navigation.
                boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
                if (isBodyRegion) {
                    int columnPosition = natTable.getColumnPositionByX(e.x);
                    int rowPosition = natTable.getRowPositionByY(e.y);

                    PopupItem popupModel = catalogObjComposite.getModel().getNavigationPopupInfo();
                    List<String> columnList = xmNatTable.getColumnList();

                    int columnIndex = natTable.getColumnIndexByPosition(columnPosition);
                    // The cell must carry the navigation label before the ClickNaviItem list is
                    // consulted.
                    boolean isOverrides = xmNatTable.isCellOverrides(columnPosition, rowPosition, KEY_GRID_NAVIGATION_DATA, false);
                    if (isOverrides) {
                        ClickNaviItem clickNaviItem = null;
                        List<ClickNaviItem> clickNaviItems = popupModel.getClickNaviItems();

                        // After the loop clickNaviItem holds the first item whose column list
                        // contains the upper-cased column name; if none matches it holds the last
                        // item tried, and it is null only when the list is empty. Column names in
                        // ClickNaviItem are therefore compared in upper case, e.g. column "owner"
                        // matches only an entry "OWNER".
                        for (int i = 0; i < clickNaviItems.size(); i++) {
                            clickNaviItem = clickNaviItems.get(i);
                            String column = columnList.get(columnIndex);
                            if (clickNaviItem.getColumns().contains(column.toUpperCase())) {
                                break;
                            }
                        }

                        if ((e.stateMask & SWT.ALT) == SWT.ALT && clickNaviItem != null) {
                            shell.setCursor(cursor_hand);

                            String targetName = clickNaviItem.getTargetName();
                            if (tooltip.getMessage() == null || !tooltip.getMessage().equals(targetName)) {
                                tooltip.setMessage(targetName);
                            }
                            isVisible = true;
                        }
                    }
                }

                // isVisible starts false, so any failed check above ends in the reset branch
                // below.
                if (isVisible) {
                    tooltip.setVisible(false);
                    tooltip.setVisible(true);
                } else {
                    shell.setCursor(null);
                    tooltip.setVisible(false);
                }
            }
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Any key release, not just ALT, resets the cursor and hides the balloon; moving the mouse
     * with ALT still held brings them back.
     */
    public void keyReleased(KeyEvent e) {
        if (catalogObjComposite.getViewer() instanceof GridTableViewer) {
            GridTableViewer gridViewer = (GridTableViewer) catalogObjComposite.getViewer();
            Control control = gridViewer.getControl();
            Shell shell = control.getShell();
            shell.setCursor(null);
            tooltip.setVisible(false);
        } else if (catalogObjComposite.getViewer() instanceof DSNatTable) {
            DSNatTable xmNatTable = (DSNatTable) catalogObjComposite.getViewer();
            NatTable natTable = xmNatTable.getNatTable();
            Shell shell = natTable.getShell();
            shell.setCursor(null);
            tooltip.setVisible(false);
        }

    }

    /**
     * Acts only on the left button (button 1) with ALT held, using the same qualifying checks as
     * mouseMove, then resolves and runs the navigation action.
     */
    public void mouseDown(MouseEvent e) {
        if (e.button == 1) {
            if (catalogObjComposite.getViewer() instanceof GridTableViewer) {
                GridTableViewer gridViewer = (GridTableViewer) catalogObjComposite.getViewer();
                final Grid grid = gridViewer.getGrid();
                Control control = gridViewer.getControl();

                if (control != null && control.getShell() != null) {
                    final GridColumn column = grid.getColumn(new Point(e.x, e.y));
                    final GridItem item = grid.getItem(new Point(e.x, e.y));
                    if ((e.stateMask & SWT.ALT) == SWT.ALT && item != null && column != null
                            && column.getData(KEY_GRID_NAVIGATION_DATA) instanceof ClickNaviItem) {

                        ClickNaviItem clickNaviItem = (ClickNaviItem) column.getData(KEY_GRID_NAVIGATION_DATA);
                        ObjectBrowserCompositeModel model = catalogObjComposite.getModel();
                        PopupItem popupModel = model.getNavigationPopupInfo();
                        ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
                        Vector childs = popupModel.getChilds();
                        // The target is searched in the navigation popup tree, matched against the
                        // server version of this composite's connection.
                        PopupItem popupItem = getClickNaviPopupItem(childs, clickNaviItem, connInfo);
                        if (popupItem != null) {
                            List paramItems = clickNaviItem.getParamItems();
                            catalogAction(popupItem, paramItems);
                            tooltip.setVisible(false);
                        }
                    }
                }
            } else if (catalogObjComposite.getViewer() instanceof DSNatTable) {
                if ((e.stateMask & SWT.ALT) == SWT.ALT) {
                    DSNatTable xmNatTable = (DSNatTable) catalogObjComposite.getViewer();
                    Point point = new Point(e.x, e.y);
                    NatTable natTable = xmNatTable.getNatTable();
                    boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
                    if (isBodyRegion) {
                        int columnPosition = natTable.getColumnPositionByX(point.x);
                        int rowPosition = natTable.getRowPositionByY(point.y);
                        // Selecting the clicked cell first makes it the first selected row, which
                        // makeFilterPopupParamMap reads to fill the action parameters.
                        xmNatTable.fireCellSelectionEvent(columnPosition, rowPosition, true);

                        ObjectBrowserCompositeModel model = catalogObjComposite.getModel();
                        PopupItem popupModel = model.getNavigationPopupInfo();
                        List<String> columnList = xmNatTable.getColumnList();

                        int columnIndex = natTable.getColumnIndexByPosition(columnPosition);
                        ILayerCell cell = natTable.getCellByPosition(columnPosition, rowPosition);
                        cell.getConfigLabels();
                        // Same label test and column lookup as in mouseMove, so a click navigates
                        // exactly where the hand cursor was shown.
                        boolean isOverrides = xmNatTable.isCellOverrides(columnPosition, rowPosition, KEY_GRID_NAVIGATION_DATA, false);
                        if (isOverrides) {
                            ClickNaviItem clickNaviItem = null;
                            List<ClickNaviItem> clickNaviItems = popupModel.getClickNaviItems();

                            for (int i = 0; i < clickNaviItems.size(); i++) {
                                clickNaviItem = clickNaviItems.get(i);
                                String column = columnList.get(columnIndex);
                                if (clickNaviItem.getColumns().contains(column.toUpperCase())) {
                                    break;
                                }
                            }

                            if ((e.stateMask & SWT.ALT) == SWT.ALT && clickNaviItem != null) {
                                ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
                                Vector childs = popupModel.getChilds();
                                // A null result, meaning no popup entry has the target id for this
                                // version, means the click does nothing.
                                PopupItem popupItem = getClickNaviPopupItem(childs, clickNaviItem, connInfo);

                                if (popupItem != null) {
                                    List paramItems = clickNaviItem.getParamItems();
                                    catalogAction(popupItem, paramItems);
                                    tooltip.setVisible(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Searches the popup item tree recursively for the item the click navigation targets.
    private PopupItem getClickNaviPopupItem(Vector itemList, ClickNaviItem clickNaviItem, ConnectionInfo connInfo) {
        PopupItem rtn = null;
        if (itemList != null && clickNaviItem != null) {
            // Built from the connection's major and minor version so each candidate can be checked
            // with isApplyVersion.
            String fullVersion = Utils.fullVersion(connInfo.getConnectedMajorVersion(), connInfo.getConnectedMinorVersion());
            String targetID = clickNaviItem.getTargetId();

            Iterator iter = itemList.iterator();
            while(iter.hasNext()) {
                PopupItem popupItem = (PopupItem) iter.next();
                String id = popupItem.getId();
                // A match needs an equal id and an applicable version; an item with the right id
                // but an unsupported version is treated like any other and its children are
                // searched instead.
                if(id != null && targetID != null && id.equals(targetID) && popupItem.isApplyVersion(fullVersion)) {
                        rtn = popupItem;
                } else {
                    // Depth-first: a subtree is searched fully before the next sibling, so the
                    // first match in document order wins.
                    Vector childs = popupItem.getChilds();
                    if(childs != null && childs.size() > 0) {
                        rtn = getClickNaviPopupItem(childs, clickNaviItem, connInfo);
                    }
                }
                // Stops at the first hit, whether found at this level or returned from a child
                // subtree.
                if(rtn != null) {
                    break;
                }
            }
        }
        return rtn;
    }

    public void mouseUp(MouseEvent e) {
    }

    public void mouseDoubleClick(MouseEvent e) {
    }

    /**
     * Must be called before clicks take effect, since catalogAction checks this field.
     */
    public void setObjectBrowser(ObjectBrowser obComposite) {
        this.objectBrowser = obComposite;
    }

    /**
     * Configures an ObjectBrowserViewAction from the popup item and the selected row, attaches a
     * result handler, and dispatches it off the calling thread; nothing happens without an
     * ObjectBrowser.
     */
    private void catalogAction(PopupItem popupItem, List paramItems) {
        if (objectBrowser != null) {
            PluginInstance pluginInstance = PluginInstance.getInstance();
            IObjectBrowserSqlAction popupAction = new ObjectBrowserViewAction();
            ((ObjectBrowserSqlAction) popupAction).setNextable(popupItem.isNextable());
            // The parameter map belongs to the action and is filled in place before dispatch, so
            // the SQL sees the selected row's values.
            HashMap parameterMap = ((ObjectBrowserSqlAction) popupAction).getParameterMap();
            makeFilterPopupParamMap(parameterMap, popupItem, paramItems);
            popupAction.setFilterable(false);
            popupAction.setText(popupItem.getText());
            popupAction.setId(popupItem.getId());
            popupAction.setSqlId(popupItem.getSqlId());
            popupAction.setConnectionKey(catalogObjComposite.getModel().getConnectionKey());
            // Called with the action's outcome; it reports errors, opens a tab for non-empty
            // results and reports empty ones.
            popupAction.setTarget(new ISqlActionTarget() {
                public void receive(ISqlAction action, Object object) {
                    if (object != null && object instanceof SqlResult) {
                        SqlResult result = (SqlResult) object;

                        // A failed query shows an error dialog with the exception and opens no
                        // tab.
                        if (result.getException() != null) {
                            MessageDialog.openError(catalogObjComposite.getShell(),
                                    NLS_Constants.DIALOG_Internal_Error,
                                    NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
                        } else {
                            // Only a result with at least one row opens a tab; a null or empty row
                            // list shows a "data not found" message.
                            if (result.getRows() != null && result.getRows().size() > 0) {
                                Image image = null;
                                String icon = popupItem.getIcon();
                                if (icon != null && icon.length() > 0) {
                                    image = pluginInstance.getImage(icon);
                                }
                                // Tab title is the action text in angle brackets and its
                                // description joins the source and target names, e.g. source
                                // "Tables" and target "Table Columns" give "<Table Columns>" and
                                // "Tables To TableColumns".
                                objectBrowser.addObjectTab("<" + action.getText() + ">",
                                        catalogObjComposite.getModel().getAction().getText() + " To "
                                                + action.getText().replaceAll(" ", ""),
                                        (IObjectBrowserBaseSqlResult) object, (IObjectBrowserSqlAction) action, image, false);
                            } else {
                                MessageDialog.openInformation(catalogObjComposite.getShell(),
                                        NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
                            }
                        }
                    }
                }
            });

            try {
                // Dispatch errors are only printed; the user sees no dialog and the tooltip stays
                // as it was.
                ThreadDispatcher.async(popupAction, "CatalogNaviAction");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills parameterMap from the popup item's parameters followed by the click-navigation
     * parameters. Each parameter keeps its own value unless a column has the same name, ignoring
     * case, in which case the selected row's cell value replaces it. It also builds a "From
     * <A>source</A> : name=value, ..." label for the new tab.
     */
    private void makeFilterPopupParamMap(HashMap parameterMap, PopupItem popupItem, List clickNaviParams) {
        if (catalogObjComposite.getViewer() instanceof GridTableViewer) {
            GridTableViewer gridViewer = (GridTableViewer) catalogObjComposite.getViewer();
            Grid grid = gridViewer.getGrid();
            GridColumn[] columns = grid.getColumns();
            // Only the first selected row is used as the source of values.
            GridItem[] item = grid.getSelection();
            StringBuffer filterInfo = new StringBuffer("From <A>");
            filterInfo.append(catalogObjComposite.getModel().getAction().getText());
            filterInfo.append("</A> : ");

            boolean isFirst = true;
            List poupParamItem = popupItem.getParamItems();
            // Copied so adding the click parameters does not change the popup item's own list;
            // since they come later, they overwrite popup parameters with the same property.
            List params = new ArrayList(poupParamItem);
            params.addAll(clickNaviParams);
            Iterator paramIter = params.iterator();
            while (paramIter.hasNext()) {
                ParamItem paramItem = (ParamItem) paramIter.next();
                String name = paramItem.getName();
                String property = paramItem.getProperty();
                String value = paramItem.getValue();

                // Example: parameter name "OWNER" with property "owner" and a column "Owner" whose
                // cell is "SCOTT " puts owner="SCOTT " into the map and appends "OWNER=SCOTT" to
                // the label, trimmed only in the label.
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].getText().equalsIgnoreCase(name)) {
                        value = item[0].getText(i);

                        if (!isFirst) {
                            filterInfo.append(", ");
                        } else {
                            isFirst = false;
                        }

                        filterInfo.append(name + "=");
                        filterInfo.append(value.trim());
                        break;
                    }
                }

                // In the Grid branch a null value leaves any earlier entry for that property in
                // place.
                if (value != null) {
                    parameterMap.put(property, value);
                }
            }

            // Reserved keys pass the source row object, the filter label text and the originating
            // composite to the new view.
            parameterMap.put("__DATA__", item[0].getData());
            parameterMap.put("__FILTER_LABEL__", filterInfo.toString());
            parameterMap.put("__FILTER_LINK__", catalogObjComposite);
        } else if(catalogObjComposite.getViewer() instanceof DSNatTable) {
            DSNatTable xmNatTable = (DSNatTable) catalogObjComposite.getViewer();
            List<String> columnList = xmNatTable.getColumnList();
            List selectionRows = xmNatTable.getSelectionRows();
            // With no selection the map keeps only the action's own entries and no label is set.
            if(selectionRows == null) return;
            StringBuffer filterInfo = new StringBuffer("From <A>");
            filterInfo.append(catalogObjComposite.getModel().getAction().getText());
            filterInfo.append("</A> : ");

            boolean isFirst = true;
            List poupParamItem = popupItem.getParamItems();
            List params = new ArrayList(poupParamItem);
            params.addAll(clickNaviParams);
            Iterator paramIter = params.iterator();
            while (paramIter.hasNext()) {
                ParamItem paramItem = (ParamItem) paramIter.next();
                String name = paramItem.getName();
                String property = paramItem.getProperty();
                String value = paramItem.getValue();

                for (int i = 0; i < columnList.size(); i++) {
                    if (columnList.get(i).equalsIgnoreCase(name)) {
                        // Cells are read from the row list by column index, and a null cell yields
                        // a null value and an empty label value.
                        List row = (List) selectionRows.get(0);
                        value = row.get(i) == null ? null : row.get(i).toString();

                        if (!isFirst) {
                            filterInfo.append(", ");
                        } else {
                            isFirst = false;
                        }
                        filterInfo.append(name + "=");
                        filterInfo.append(value == null ? "" : value.trim());
                        break;
                    }
                }
                // Unlike the Grid branch, a null value here removes the property, so the action
                // never sees a stale value for it.
                if (value != null) {
                    parameterMap.put(property, value);
                } else {
                    parameterMap.remove(property);
                }
            }
            parameterMap.put("__DATA__", selectionRows.get(0));
            parameterMap.put("__FILTER_LABEL__", filterInfo.toString());
            parameterMap.put("__FILTER_LINK__", catalogObjComposite);
        }
    }

}
