/*
 * Lets the user ALT+click a cell in an object-browser result table to open a related query, for
 * either a Nebula Grid viewer or a NatTable wrapper. While ALT is held over a navigable cell,
 * mouseMove shows a hand cursor and a balloon tooltip naming the target, and any key release
 * clears both. On ALT+left-click, mouseDown picks the click target and searches the popup
 * configuration tree for the item that fits the connected server version. openNavigationTarget
 * then builds a view action, fills its parameters from the selected row and runs it
 * asynchronously. The result opens a tab in the view given to setResultHandler, and nothing opens
 * until that setter has been called.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.TargetItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserSession;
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

/**
 * Registered as key, mouse and mouse-move listener, so all three event streams share the one
 * tooltip and cursor state.
 */
public class NavigationTooltipListener implements KeyListener, MouseListener, MouseMoveListener {
	
	/**
	 * Static, so every instance shares one hand cursor created on the default display.
	 */
	public static final Cursor CURSOR_NAVIGATION = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	
	/**
	 * Grid columns store their TargetItem under this key, and the same key is passed to the
	 * NatTable wrapper's cell override check.
	 */
	public static final String NAVIGATION_DATA_KEY = "KEY_GRID_NAVIGATION_DATA";
	
	private ObjectBrowserComposite composite;
	
	private ToolTip tooltip;
	
	/**
	 * Stays null until setResultHandler is called, and openNavigationTarget does nothing while it
	 * is null.
	 */
	private ObjectBrowserView resultHandler = null;
	
	/**
	 * The tooltip is parented to the shell of whichever viewer the composite holds; its title is
	 * fixed here and only its message changes later.
	 */
	public NavigationTooltipListener(ObjectBrowserComposite resultComposite) {
		this.composite = resultComposite;
		Shell shell = null;
		if (composite.getViewer() instanceof GridTableViewer) {
			shell = ((GridTableViewer)composite.getViewer()).getControl().getShell();
		}
		else if (composite.getViewer() instanceof DSNatTable) {
			shell = ((DSNatTable)composite.getViewer()).getNatTable().getShell();
		}
		
		tooltip = new ToolTip(shell, SWT.BALLOON);
		tooltip.setText("ALT + Click : Navigation");
	}

	/**
	 * Shows the hint only when ALT is held and the pointer is over a cell that carries navigation
	 * data; in every other case it resets the cursor and hides the tooltip.
	 */
	public void mouseMove(MouseEvent e) {
		if (composite.getViewer() instanceof GridTableViewer) {
			
			GridTableViewer viewer = (GridTableViewer)composite.getViewer();
			Grid grid  = viewer.getGrid();
			GridColumn column = grid.getColumn(new Point(e.x, e.y));
			GridItem item = grid.getItem(new Point(e.x, e.y));
			
			Control control = viewer.getControl();
			Shell shell = control.getShell();
			
			if (control != null && control.getShell() != null) {
				if ((e.stateMask & SWT.ALT) == SWT.ALT && item != null && column != null && column.getData(NAVIGATION_DATA_KEY) instanceof TargetItem) {
					shell.setCursor(CURSOR_NAVIGATION);
					String msg = ((TargetItem)column.getData(NAVIGATION_DATA_KEY)).getTargetName();
					// The message is replaced only when the target name differs, so moving within
					// one column keeps the current text.
					if (tooltip.getMessage() == null || !tooltip.getMessage().equals(msg)) tooltip.setMessage(msg);
					// Hiding and then showing again makes the balloon reappear on each move while
					// the hint applies.
					tooltip.setVisible(false);
					tooltip.setVisible(true);
				} 
				else {
					shell.setCursor(null);
					tooltip.setVisible(false);
				}
			}
		}
		else if (composite.getViewer() instanceof DSNatTable) {
			// Collects the outcome of the nested checks so that a single block at the end shows or
			// hides the hint.
			boolean isMouseMove = false;
			
			DSNatTable viewer = (DSNatTable)composite.getViewer();
			NatTable natTable = viewer.getNatTable();
			Shell shell = natTable.getShell();
			
			if (shell != null) {
				if (DSNatTableUtils.isBodyRegion(natTable, e.x, e.y)) {
					int columnPosition = natTable.getColumnPositionByX(e.x);
					int rowPosition = natTable.getRowPositionByY(e.y);
					
					PopupItem rootPopupconfig = composite.getModel().getPopupConfig();
					List columnList = viewer.getColumnList();
					
					// A column position is its visible place after reordering or hiding, while the
					// index maps into the viewer's column list used below.
					int cidx = natTable.getColumnIndexByPosition(columnPosition);

					if (viewer.isCellOverrides(columnPosition, rowPosition, NAVIGATION_DATA_KEY, false)) {
						TargetItem clickTargetItem = null;
						
						// without a column match the last item stays selected
						List items = rootPopupconfig.getClickNaviItems();
						// The column name is upper-cased before the lookup, so configured column
						// sets must hold upper-case names. For example, with items A {ID} and B
						// {NAME}, hovering column "name" stops at B. The result is null only when
						// the list is empty.
						for (int i = 0; i < items.size(); i++) {
							TargetItem titem = (TargetItem)items.get(i);
							clickTargetItem = titem;
							String cname = (String)columnList.get(cidx);
							if (titem.getColumns().contains(cname.toUpperCase())) {
								break;
							}
						}

						if ((e.stateMask & SWT.ALT) == SWT.ALT && clickTargetItem != null) {
							shell.setCursor(CURSOR_NAVIGATION);
							String msg = clickTargetItem.getTargetName();
							
							if (tooltip.getMessage() == null || !tooltip.getMessage().equals(msg)) {
								tooltip.setMessage(msg);
							}
							
							isMouseMove = true;
						}
					}
				}
				
				// Hiding first makes the balloon show again at each move, matching the Grid
				// branch.
				if (isMouseMove) {
					tooltip.setVisible(false);
					tooltip.setVisible(true);
				} 
				else {
					shell.setCursor(null);
					tooltip.setVisible(false);
				}
			}
		}
	}

	public void keyPressed(KeyEvent e) {};
	
	/**
	 * Any released key clears the hint, which ends it once ALT is let go; mouseMove shows it again
	 * if ALT is still held.
	 */
	public void keyReleased(KeyEvent e) {
		if (composite.getViewer() instanceof GridTableViewer) {
			GridTableViewer viewer = (GridTableViewer)composite.getViewer();
			Shell shell = viewer.getControl().getShell();
			shell.setCursor(null);
			tooltip.setVisible(false);
		}
		else if (composite.getViewer() instanceof DSNatTable) {
			DSNatTable  viewer = (DSNatTable)composite.getViewer();
			NatTable natTable = viewer.getNatTable();
			Shell shell = natTable.getShell();
			shell.setCursor(null);
			tooltip.setVisible(false);
		}
	}
	
	/**
	 * Only the left button with ALT held triggers navigation; other clicks fall through unhandled.
	 */
	public void mouseDown(MouseEvent e) {
		if (e.button == 1) {
			if (composite.getViewer() instanceof GridTableViewer) {
				GridTableViewer viewer = (GridTableViewer)composite.getViewer();
				
				Grid grid  = (Grid)viewer.getGrid();
				Control control = viewer.getControl();
		
				if (control != null && control.getShell() != null) {
					GridColumn column = grid.getColumn(new Point(e.x, e.y));
					GridItem item = grid.getItem(new Point(e.x, e.y));
					
					if ((e.stateMask & SWT.ALT) == SWT.ALT && item != null && column != null && column.getData(NAVIGATION_DATA_KEY) instanceof TargetItem) {
						
						TargetItem clickTargetItem = (TargetItem)column.getData(NAVIGATION_DATA_KEY);
						ObjectBrowserSession session = composite.getModel();
						PopupItem rootPopupconfig = session.getPopupConfig();
						
						// The connection info supplies the server version that
						// findMatchingPopupItem uses to filter popup items.
						CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(session.getConnectionKey());
						
						// The search starts at the children of the root popup config, so the root
						// item itself is never matched.
						PopupItem match = findMatchingPopupItem(rootPopupconfig.getChildren(), clickTargetItem, info);
						if(match != null) {
							openNavigationTarget(match, clickTargetItem.getParamItems());
							tooltip.setVisible(false);
						}
					}//if
				} //if
			}
			else if (composite.getViewer() instanceof DSNatTable) {
				if ((e.stateMask & SWT.ALT) == SWT.ALT) {
					DSNatTable viewer = (DSNatTable)composite.getViewer();
					Point pt = new Point(e.x, e.y);
					NatTable natTable = viewer.getNatTable();
					if (DSNatTableUtils.isBodyRegion(natTable, e.x, e.y)) {
						int columnPosition = natTable.getColumnPositionByX(pt.x);
						int rowPosition = natTable.getRowPositionByY(pt.y);
						
						// Firing the selection first makes the clicked row the selection that
						// fillNavigationParams reads its values from.
						viewer.fireCellSelectionEvent(columnPosition, rowPosition, true);
						
						ObjectBrowserSession session = composite.getModel();
						PopupItem rootPopupconfig = session.getPopupConfig();
						List columnList = viewer.getColumnList();
						int cidx = natTable.getColumnIndexByPosition(columnPosition);
						natTable.getCellByPosition(columnPosition, rowPosition).getConfigLabels();
						
						if (viewer.isCellOverrides(columnPosition, rowPosition, NAVIGATION_DATA_KEY, false)) {
							TargetItem clickTargetItem = null;
							
							// without a column match the last item stays selected
							List items = rootPopupconfig.getClickNaviItems();
							// Same target choice as in mouseMove, so the target that is opened
							// matches the one the tooltip named.
							for (int i = 0; i < items.size(); i++) {
								TargetItem titem = (TargetItem)items.get(i);
								clickTargetItem = titem;
								String cname = (String)columnList.get(cidx);
								if (titem.getColumns().contains(cname.toUpperCase())) {
									break;
								}
							}
							
							if ((e.stateMask & SWT.ALT) == SWT.ALT && clickTargetItem != null) {
								CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(session.getConnectionKey());
								
								PopupItem match = findMatchingPopupItem(rootPopupconfig.getChildren(), clickTargetItem, info);
								if(match != null) {
									openNavigationTarget(match, clickTargetItem.getParamItems());
									tooltip.setVisible(false);
								}
							}
						}
					}
				}
			}
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		
	}
	
	public void mouseUp(MouseEvent e) {
		
	}

	/**
	 * Depth-first search for the popup item whose id equals the click target id and that fits the
	 * connected version. An item with the right id but the wrong version is not returned; its
	 * children are searched instead. The first hit in tree order wins.
	 */
	private PopupItem findMatchingPopupItem(Vector popups, TargetItem click, CatalogConnectionBase info) {
		PopupItem matchingPopupItem = null;
		if (popups != null && click != null) {
			// Builds one version string from the connected major and minor numbers for
			// isApplicableTo to test.
			String version = Utils.fullVersion(info.getConnectedMajorVersion(), info.getConnectedMinorVersion());
			String clickId = click.getTargetId();
			
			for (Iterator iter = popups.iterator(); iter.hasNext(); ) {
				PopupItem pitem = (PopupItem)iter.next();
				
				String pid = pitem.getId();
				
				if (pid != null && clickId != null && pid.equals(clickId) && pitem.isApplicableTo(version)) {
					matchingPopupItem = pitem;
				}
				else {
					Vector children = pitem.getChildren();
					if (children != null && children.size() > 0) {
						matchingPopupItem = findMatchingPopupItem(children, click, info);
					}
				}
				
				// The break is needed because the recursive result is assigned to the same
				// variable, so a later sibling's null would otherwise overwrite a found item.
				if (matchingPopupItem != null) break;
			}
		}
		return matchingPopupItem;
	}
	
	/**
	 * Must be called before any navigation can open a tab.
	 */
	public void setResultHandler(ObjectBrowserView baseview) {
		this.resultHandler = baseview;
	}
	
	/**
	 * Copies the popup item's text, ids and nextable flag into a new view action and sends it off
	 * asynchronously. The callback shows an error dialog if the result has an exception and an
	 * information dialog if it has no rows. Otherwise it opens a result tab, with an icon only
	 * when the popup item names one.
	 */
	private void openNavigationTarget(final PopupItem popupItem, List clickParamItems) {
		if (resultHandler != null) {
			final WorkbenchManager wbManager = WorkbenchManager.getInstance();
			
			IObjectBrowserSqlAction action = new ObjectBrowserViewAction();
			((ObjectBrowserSqlAction)action).setNextable(popupItem.isNextable());
			
			// The parameters must be filled before dispatch, because they are read from the
			// current selection at click time.
			fillNavigationParams(((ObjectBrowserSqlAction)action).getParameterMap(), popupItem, clickParamItems);
			
			action.setFilterable(false);
			action.setText(popupItem.getText());
			action.setId(popupItem.getId());
			action.setSqlId(popupItem.getSqlId());
			action.setConnectionKey(this.composite.getModel().getConnectionKey());
			action.setTarget(new ISqlActionTarget() {
				
				@Override
				public void receive(ISqlAction actionParam, Object data) {
					if (data != null && data instanceof SqlResult) {
						SqlResult result = (SqlResult)data;
						if (result.getException() != null) {
							MessageDialog.openError(composite.getShell(), Messages2.errorTitle, Messages2.navigationFailed, result.getException());
						}
						else if (result.getRows() == null || result.getRows().size() <= 0) {
							MessageDialog.openInformation(composite.getShell(), Messages2.informationTitle, Messages2.noResult);
						}
						else {
							Image icon = null;
							String iconURL = popupItem.getIcon();
							if (iconURL != null && iconURL.length() > 0) {
								icon = wbManager.loadImage(iconURL);
							}
							
							// With current action "Tables" and target "Table Columns", the strings
							// are "<Table Columns>" and "Tables To TableColumns"; spaces are
							// removed only from the second.
							resultHandler.openTabWithTitle(
									"<" + actionParam.getText() + ">", 
									composite.getModel().getSqlAction().getText() + " To " + actionParam.getText().replaceAll(" ", ""), 
									(IObjectBrowserBaseSqlResult) data, 
									(IObjectBrowserSqlAction)actionParam, 
									icon,
									false
							);
						}
					}
				}
			});
			try {
				// A failure to dispatch is only printed, so the user sees no dialog in that case.
				ThreadDispatcher.async(action, "CatalogNaviAction");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Merges the popup item's parameters with the click target's, the click ones last so they win
	 * on a shared property. A parameter whose name matches a column, ignoring case, takes that
	 * column's value in the first selected row; otherwise it keeps its configured value. Each
	 * value is stored under the parameter's property. The method also builds a label such as "From
	 * <A>Tables</A> : ID=5, NAME=abc" and stores the raw row and the composite.
	 */
	private void fillNavigationParams(HashMap paramMap, PopupItem popupItem, final List clickParamItems) {
		if (composite.getViewer() instanceof GridTableViewer) {
			Grid grid = ((GridTableViewer)composite.getViewer()).getGrid();
			GridColumn[] cols = grid.getColumns();
			GridItem[] sel = grid.getSelection();
			
			StringBuffer label = new StringBuffer();
			label.append("From <A>");
			label.append(composite.getModel().getSqlAction().getText());
			label.append("</A> : ");
			
			// True until the first matched column, so the separator goes only between label
			// entries.
			boolean isFF = true;
					
			ArrayList paramItems = popupItem.getParamItems();
			
			List allParamItems = new ArrayList(paramItems);
			allParamItems.addAll(clickParamItems);
			
			for (Iterator iter = allParamItems.iterator(); iter.hasNext(); ) {
				ParamItem item = (ParamItem)iter.next();
				String name = item.getName();
				String prop = item.getProperty();
				String val = item.getValue();
				
				for (int j = 0; j < cols.length; j++) {
					
					if (cols[j].getText().equalsIgnoreCase(name)) {
						// The column index j also indexes the cell text of the selected item, so
						// the Grid's column order must match its cell order.
						val = sel[0].getText(j);
						
						if (isFF) {
							isFF = false;
						}
						else {
							label.append(", ");
						}
						label.append(name + "=");
						label.append(val.trim());
						break;
					}//if
				}//for
				
				// In the Grid branch a null value leaves any earlier entry for the property in
				// place.
				if (val != null) paramMap.put(prop, val);
			}//for
			
			// object data
			paramMap.put("__DATA__", sel[0].getData());
			// label
			paramMap.put("__FILTER_LABEL__", label.toString());
			// link
			paramMap.put("__FILTER_LINK__", composite);
		}
		else if (composite.getViewer() instanceof DSNatTable) {
			DSNatTable viewer = (DSNatTable)composite.getViewer();
			List columnList = viewer.getColumnList();
			List selRows = viewer.getSelectionRows();
			// With no selection, the method returns before adding any parameters, label or row
			// data.
			if (selRows == null) return;
			
			StringBuffer label = new StringBuffer();
			label.append("From <A>");
			label.append(composite.getModel().getSqlAction().getText());
			label.append("</A> : ");
			
			boolean isFF = true;
					
			ArrayList paramItems = popupItem.getParamItems();
			
			List allParamItems = new ArrayList(paramItems);
			allParamItems.addAll(clickParamItems);
			
			for (Iterator iter = allParamItems.iterator(); iter.hasNext(); ) {
				ParamItem item = (ParamItem)iter.next();
				String name = item.getName();
				String prop = item.getProperty();
				String val = item.getValue();
				
				for (int i = 0; i < columnList.size(); i++) {
					String col2 = (String)columnList.get(i);
					String col1 = name;
					if (col2.equalsIgnoreCase(col1)) {
						List row = (List)selRows.get(0);
						// A null cell yields a null value, which leaves an empty text in the label
						// and removes the property from the map rather than keeping an earlier
						// value.
						val = (row.get(i) == null) ? null : row.get(i).toString();
						if (isFF) {
							isFF = false;
						}
						else {
							label.append(", ");
						}
						label.append(name + "=");
						label.append(val == null ? "" : val.trim());
						break;
					}//if
				}//for i
				
				if (val != null) paramMap.put(prop, val);
				else paramMap.remove(prop);
			}//for
			// object data
			paramMap.put("__DATA__", selRows.get(0));
			// label
			paramMap.put("__FILTER_LABEL__", label.toString());
			// link
			paramMap.put("__FILTER_LINK__", composite);
		}
	}
	
}
