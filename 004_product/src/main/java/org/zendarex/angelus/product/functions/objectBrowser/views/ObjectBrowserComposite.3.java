package org.zendarex.angelus.product.functions.objectBrowser.views;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.filter.FilterComposite;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem.DB2ControlSystemAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.GridBottomNextListener;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.scroll.NatTableBottomNextListener;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.freeze.action.FreezeGridAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ObjectBrowserComposite extends Composite implements
		IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {
	protected PluginInstance pluginInstance = PluginInstance.getInstance();
	protected ObjectBrowserCompositeModel model = null;
	protected FilterComposite filterComposite = null;
	protected GridTableViewer viewer = null;
	protected RowDetailComposite rowDetailComposite = null;
	protected DetailItem detailItem = null;
	protected DetailComposite detailComposite = null;
	/* this class instance */
	protected ObjectBrowserComposite self = null;
	
	/* base NatTable */
	protected DSNatTable dsNatTable = null;
	
	/**
	 * Forwards the chosen PopupItem, together with the last right-clicked Grid or NatTable, to the
	 * model. setControl must run before the menu opens.
	 */
	private class PopupMenuSelectionListener implements SelectionListener {
		private Object control = null;
		
		/**
		 * @param control the control to set
		 */
		private void setControl(Object control) {
			this.control = control;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			
			if (source instanceof MenuItem) {
				MenuItem item = (MenuItem) source;
				if (item.getData() instanceof PopupItem) {
					PopupItem popupItem = (PopupItem) item.getData();
					
					model.performPopupMenu(control, popupItem);
				}
			}
		}
	}

	/**
	 * Adds the PopupItems of list to parent, recursing into cascades. An empty list leaves parent
	 * untouched. Connection and auth info are read once for the whole level.
	 */
	private void makePopupMenu(final Menu parent, final Vector list, final SelectionListener listener) {
		if (list.size() > 0) {
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
			String fullVersion = Utils.fullVersion(connInfo.getConnectedMajorVersion(), connInfo.getConnectedMinorVersion());
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				PopupItem item = (PopupItem) iter.next();

				// The entry is built only if it is a non-separator popup item with text that
				// passes one of two checks. Any item except the DDL generation entry needs catalog
				// search rights, popup rights for its text, and a match to the connected version.
				// The DDL generation entry needs only an internal license, so it skips the auth
				// and version checks.
				if (item.isPopup() && item.isVisible() && item.getText() != null &&
						!item.isSeparator() && 
						(
							(
								(item.getId() == null || !item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen")) &&
								authInfo.getCatalogAuthInfo().isUsableSearch() &&
								authInfo.getCatalogAuthInfo().isUsablePopup(item.getText()) &&
								item.isApplyVersion(fullVersion)
							) ||
							(
								item.getId() != null &&
								item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen") &&
								PluginInstance.getInstance().getLicenseInfo().isInternal()
							)
						)
					) {
					Image image = null;
					
					if (item.getIcon() != null && item.getIcon().length() > 0) {
						image = pluginInstance.getImage(item.getIcon());
					}
					
					LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
					// An item with a customer name appears only for that licensed customer; a null
					// name means every customer. Skipping here creates no MenuItem for it.
					if (item.getCustomerName() != null && !licenseInfo.getCustomerName().equals(item.getCustomerName())) continue;
					
					String text = item.getText();
					if (item.isLeaf()) {
						MenuItem menuItem = null;
						if (item.isCheckStyle()) {
							menuItem = new MenuItem(parent, SWT.CHECK);
							if (rowDetailComposite != null) {
								menuItem.setSelection(rowDetailComposite.isVisible());
							}
						} else
							menuItem = new MenuItem(parent, SWT.PUSH);
						
						String shortCut = item.getShortCut();
						String toolTip = item.getToolTip();
						
						if (shortCut != null) {
							// Text after a tab is shown as the accelerator label, e.g.
							// "Refresh\tF5". It only shows the key and does not bind it.
							menuItem.setText(new StringBuilder(String.valueOf(text)).append("\t").append(shortCut).toString());
						} else {
							menuItem.setText(text);
						}
							
						if (image != null) menuItem.setImage(image);
						if (toolTip != null) menuItem.setToolTipText(toolTip); 
						menuItem.setData(item);
						
						boolean isEnable = true;
						
						// Every param with both a name and a value must equal the cell in the
						// same-named column of the first selected row. The first mismatch disables
						// the item and stops the search. Params with no matching column, or an
						// empty selection, leave the item enabled.
						List params = item.getParamItems(); 
						if (params != null) {
							Iterator paramIter = params.iterator();
							while(paramIter.hasNext() && isEnable) {
								ParamItem param = (ParamItem) paramIter.next();
								String name = param.getName();
								String value = param.getValue();
								
								if (name == null || value == null) continue;
								
								if (viewer != null) {
									Grid grid = viewer.getGrid();
									for(int i=0; i<grid.getColumnCount() && isEnable; i++) {
										//compare param with current selection
										if (grid.getColumn(i).getText().equals(name)) {
											GridItem[] selectionGrid = grid.getSelection();
											if (selectionGrid != null && selectionGrid.length > 0) {
												GridItem gridValue = (GridItem) selectionGrid[0];
												// The Grid path compares the displayed cell text,
												// not the underlying row value.
												if (!gridValue.getText(i).equals(value)) {
													isEnable = false;
												}
											}
										}
									}
								} else if (dsNatTable != null) {
									List<String> columnList = dsNatTable.getColumnList();
									for(int i=0; i<columnList.size() && isEnable; i++) {
										if (columnList.get(i).equals(name)) {
											List selectionRows = dsNatTable.getSelectionRows();
											if (selectionRows != null && selectionRows.size() > 0) {
												List selectionRow = (List) selectionRows.get(0);
												// The compare is written as value.equals(cell), so a
												// null cell is simply a mismatch.
												if (!value.equals(selectionRow.get(i))) {
													isEnable = false;
												}
											}
										}
									}
								}
							}
						}
						menuItem.setEnabled(isEnable);
						// Only enabled leaves get the listener, so a disabled item can never reach
						// performPopupMenu.
						if (isEnable) menuItem.addSelectionListener(listener);
					} else {
						MenuItem menuItem = new MenuItem(parent, SWT.CASCADE);
						menuItem.setText(text);
						if (image != null) menuItem.setImage(image);
						
						Menu subMenu = new Menu(menuItem);
						menuItem.setMenu(subMenu);
						
						// Cascade entries recurse, and the submenu gets the same listener. If
						// every child filters out, the cascade stays with an empty submenu.
						makePopupMenu(subMenu, item.getChilds(), listener);
					}
				} else {
					// Separators need only visibility and a version match, not the auth or license
					// checks, so two can end up adjacent.
					if (item.isVisible() &&
						item.isSeparator() &&
						item.isApplyVersion(fullVersion)) {
						new MenuItem(parent, SWT.SEPARATOR);
					}
				}
			}
			
			// drop a trailing separator
			if (parent.getItemCount() > 0) {
				MenuItem menuItem = parent.getItem(parent.getItemCount() - 1);
				if (menuItem.getStyle() == SWT.SEPARATOR) {
					menuItem.dispose();
				}
			}
		}
	}	

	protected class ObjectGridNextProformedListener extends GridBottomNextListener {
		public ObjectGridNextProformedListener() { super(); }		
		/**
		 * isOnce is passed unchanged to the base listener.
		 */
		public ObjectGridNextProformedListener(boolean isOnce) { super(isOnce); }
		
		@Override
		public void performNext(Grid grid) {
			eventProcessNextButton();
		}
	}
	
	protected class ObjectNatTableNextProformedListener extends NatTableBottomNextListener {
		@Override
		public void performNext(NatTable natTable) {
			eventProcessNextButton();
		}
	}
	
	public class ObjectGridContentProvider implements
	IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
			
			// The header is rebuilt only when there was no old input, the old result had no
			// columns, or the grid has none. Otherwise the existing columns are kept for the new
			// input.
			if (oldInput != newInput) {
				Grid grid = (Grid) viewer.getControl();
				
				ISqlResult oldResult = (oldInput == null) ? null : (ISqlResult) oldInput;
				//set the header when the old input had no columns or the grid has none yet
				if (oldInput == null || 
					(oldInput != null && (oldResult.getColumns() == null || oldResult.getColumns().size() == 0)) ||
					grid.getColumnCount() == 0) {
					ISqlResult result = (ISqlResult)newInput;
					if (result != null) {
						setGridHeader(grid, result.getColumnsArray());
					}
				}
			}
		}

		public void dispose() {
			viewer = null;
		}

		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult) parent;
			
			List rows = result.getRows();
			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	private class FilterCompositeKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			switch(e.keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR:
				// Only a plain Enter runs Go; Enter with any modifier goes to the default
				// handling.
				if (e.stateMask == SWT.None) {
					eventProcessGoButton();	
					return;
					
				}
			}
			
			super.keyPressed(e);
		}
		

	}
	
	//filter composite listener
	protected class FilterCompositeMouseListener extends MouseAdapter {
		public FilterCompositeMouseListener() {
		}
		
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			
			Object source = e.getSource();
			
			if (source instanceof Button) {
				Button sourceBtn = (Button) source;
				if (sourceBtn.equals((filterComposite.getGoBtn()))) {
					//process 'go' button
					eventProcessGoButton();
				} else if (sourceBtn.equals((filterComposite.getNextBtn()))) {
					//process 'next' button
					eventProcessNextButton();
				} else if (sourceBtn.equals((filterComposite.getSaveBtn()))) {
					eventProcessSaveButtonAsDDE();
				} else if (sourceBtn.equals(filterComposite.getInitFilterBtn())) {
					filterComposite.initFilterParams();
				} 
			}
		}
	}
	
    protected void showSource(List columnList, List row) {
		
	}

	private class GridViewerMouseListener extends MouseAdapter {
		private PopupMenuSelectionListener listener = null;
		
		public GridViewerMouseListener() {
			listener = new PopupMenuSelectionListener();
		}
		
		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
		}

		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			
			// Button 3 is the right mouse button, which opens the context menu.
			if (e.button == 3) {
				//popup
				if (e.getSource() instanceof Grid) {
					Grid grid = (Grid) e.getSource();
					
					listener.setControl(grid);
					// The menu is offered only below the header (or anywhere if the header is
					// hidden), with a result loaded and a row selected.
					if (((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) && 
						model.getResult() != null && grid.getSelectionIndex() != -1) {
						
						// The menu is disposed and rebuilt on every right-click, so enablement and
						// check states follow the current selection.
						Menu popup = grid.getMenu();
						if (popup != null) {
							popup.dispose();
							popup = null;
						}
						
						if (popup == null) {	
							PopupItem popupModel = model.getNavigationPopupInfo();
							
							if (popupModel == null) return;
							
							Vector childs = popupModel.getChilds();
							
							if (childs.size() > 0) {							
								// For a Grid, no menu is shown when the navigation model has no
								// children.
								popup = new Menu(grid.getShell(), SWT.POP_UP);	
								makePopupMenu(popup, childs, listener);
								grid.setMenu(popup);
								popup.setVisible(true);
							}
						} else {
							popup.setVisible(true);
						}
					} 
				} else if (e.getSource() instanceof NatTable) {
					NatTable natTable = (NatTable) e.getSource();
					boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
					
					if (isBodyRegion) {
						listener.setControl(natTable);
						
						Menu popup = natTable.getMenu();
						if (popup != null) {
							popup.dispose();
							popup = null;
						}
						
						if (popup == null) {
							//get popup model
							PopupItem popupModel = model.getNavigationPopupInfo();
							
							if (popupModel == null) return;
							
							Vector childs = popupModel.getChilds();
							
							// For a NatTable the menu is always created, so the freeze and select
							// entries appear even when the navigation model has no children.
							popup = new Menu(natTable.getShell(), SWT.POP_UP);
							
							if (childs.size() > 0) {												
								makePopupMenu(popup, childs, listener);
								natTable.setMenu(popup);
								popup.setVisible(true);
								new MenuItem(popup, SWT.SEPARATOR);	
							}
							
							//make frozen menu
							makeFrozenMenu(popup, natTable);				
						}
					} else if (natTable.getMenu() != null) {
						natTable.getMenu().setVisible(false);
					}
				}
			}
		}
		
		private void makeFrozenMenu(Menu menu, final NatTable natTable) {
			// freeze/unfreeze menu
			MenuItem subMenuItem = new MenuItem(menu, SWT.CHECK);
			subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_FROZEN)).append("\t").append("Shift+Ctrl+F").toString());
			subMenuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/FreezePane.png"));
			subMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					FreezeGridAction action = new FreezeGridAction(true);
					action.run(natTable, null);
				}
			});
			// The check mark mirrors the table's current frozen state each time the menu is built.
			subMenuItem.setSelection(dsNatTable.isFrozen());
			
			// selectall menu
			subMenuItem = new MenuItem(menu, SWT.NONE);
			subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_SELECTALL)).append("\t").append("Ctrl+A").toString());
			subMenuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/SelectAll.png"));
			subMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					natTable.doCommand(new SelectAllCommand());
				}
			});
			
			// select column
			subMenuItem = new MenuItem(menu, SWT.NONE);
			subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_SELECTCOLUMN)).append("\t").append("Ctrl+Click(On Header)").toString());
			subMenuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/SelectColumns.png"));
			subMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					natTable.doCommand(new SelectColumnCommand(dsNatTable.getSelectionLayer(), dsNatTable.getSelectionLayer().getSelectedColumnPositions()[0], 0, false, true));
				}
			});
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			super.mouseDoubleClick(e);
			
			// Collects the column names and the first selected row's values as parallel lists,
			// where index i pairs a name with its value.
			List columnList = new ArrayList();
			List selectedRow = new ArrayList();
			
			if (e.getSource() instanceof Grid) {
				Grid grid = (Grid) e.getSource();
	
				GridColumn[] columns = grid.getColumns();
				GridItem[] tableItem = grid.getSelection();
				
				if (columns.length > 0 && tableItem.length > 0) {
					for(int i=0; i<columns.length; i++) {
						columnList.add(columns[i].getText());
						selectedRow.add(tableItem[0].getText(i));
					}
				}
			} else if (e.getSource() instanceof NatTable) {
				NatTable natTable = (NatTable) e.getSource();
				
				boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
				
				if (isBodyRegion) {
					DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
					
					if (xmNatTable != null) {
						List<String> columns = xmNatTable.getColumnList();
						List selectionRows = xmNatTable.getSelectionRows();
						
						if (selectionRows != null) {
							List row = (List) selectionRows.get(0);
							
							columnList.addAll(columns);
							selectedRow.addAll(row);
						}
					}
				}
			}
			
			// Detail params missing from the row's columns are appended from the DB2 control
			// system action's execution params, keyed by the param's property. Under any other
			// action they are left out.
			if (detailItem != null && detailComposite != null && detailItem.isExecuteFromGrid()) {
				for(int i=0; i<detailItem.getParamItems().size(); i++) {
					ParamItem item = (ParamItem) detailItem.getParamItems().get(i);
					if (!columnList.contains(item.getName())) {
						if (model.getAction() instanceof DB2ControlSystemAction) {
							Object value = ((DB2ControlSystemAction)model.getAction()).getExecutionParam().get(item.getProperty());
							
							columnList.add(item.getName());
							selectedRow.add(value);
						}
					}
				}
		
				if (columnList.size() > 0 && selectedRow.size() > 0) {
					detailComposite.update(columnList, selectedRow);
				}	
			}
			
			// showSource is empty in this class, so this call has an effect only through an
			// override.
			if (columnList.size() > 0 && selectedRow.size() > 0 && self instanceof ObjectBrowserCompositeWithViewer) {
				showSource(columnList, selectedRow);
			}
		}
	}	
}
