/*
 * Adds a right-click menu to SWT tab folders and runs the commands chosen from it. mouseUp records
 * the clicked folder and the mouse event in fields, then builds and shows the menu. Folders
 * created with SWT.CLOSE get Close, Close Others and Close All, plus Compare Text when tabs allow
 * it; other folders get only Compare Plan. widgetSelected handles the close items, and the compare
 * items pass the selected tab and the clicked tab to compareStyledText, which opens a side-by-side
 * text compare dialog.
 */
package org.zendarex.angelus.ui.compare.plugin.utils;

import java.lang.reflect.InvocationTargetException;

import org.zendarex.angelus.ui.compare.plugin.compare.CompareItem;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class CTabFolderMenuListener extends MouseAdapter  implements SelectionListener, IExported {

	/**
	 * Keys for data stored on a tab's control: COMPARE_OBJECT_KEY holds the widget or viewer whose
	 * content is compared, and PLAN_COMPARE_KEY holds a plan String.
	 */
	public static final String COMPARE_OBJECT_KEY = "COMPARE_OBJECT_KEY";
	public static final String PLAN_COMPARE_KEY = "PLAN_COMPARE_KEY";
	/**
	 * These labels also act as commands, since widgetSelected matches the clicked item's text
	 * against them ignoring case.
	 */
	protected static String CLOSE = "Close";
	protected static String CLOSE_OTHERS = "Close Others";
	protected static String CLOSE_ALL = "Close All";
	
	/**
	 * Folder of the latest right-click; widgetSelected and the compare handlers act on it, so menu
	 * actions always target the folder clicked last.
	 */
	protected CTabFolder source = null;
	/**
	 * Last right-click event; the compare handlers use its x,y when the item is chosen to find
	 * again the tab that was clicked.
	 */
	private MouseEvent mouseEvent = null;
	
	@Override
	public void mouseUp(MouseEvent e) {
		// Button 3 is the right mouse button in SWT.
		if ( e.button == 3 ) {
			if ( e.getSource() instanceof CTabFolder ) {
				this.source = (CTabFolder)e.getSource();
				// A folder with the CLOSE style gets the close menu; any other folder can only
				// offer Compare Plan.
				if ((source.getStyle() & SWT.CLOSE) > 0) {
					Menu popup = source.getMenu();
					// getItem returns null when the point misses every tab, for example a click in
					// the empty part of the tab strip, and the menu is then hidden.
					CTabItem cTabItem = source.getItem(new Point(e.x, e.y));
					mouseEvent = e;
					if ( cTabItem != null ) {
						// The menu is built only once and attached with setMenu; later
						// right-clicks just show it, so whether Compare Text exists depends on the
						// click that built the menu.
						if ( popup == null ) {
							popup = new Menu(source.getShell(), SWT.POP_UP);
						
							MenuItem item = null;
							item = new MenuItem(popup, SWT.POP_UP);
							item.setText(CLOSE);
							
							// All three close items share this listener, and widgetSelected tells
							// them apart by their text.
							item.addSelectionListener(this);
							
							item = new MenuItem(popup, SWT.POP_UP);
							item.setText(CLOSE_OTHERS);
							
							item.addSelectionListener(this);
							
							item = new MenuItem(popup, SWT.POP_UP);
							item.setText(CLOSE_ALL);
							
							item.addSelectionListener(this);
							
							CTabItem selectedItem = source.getSelection();
							// Compare Text is offered only when both the selected tab and the
							// clicked tab carry COMPARE_OBJECT_KEY data; the selected tab becomes
							// the left side and the clicked tab the right.
							if ( selectedItem.getControl() != null && cTabItem.getControl() != null &&
									selectedItem.getControl().getData(COMPARE_OBJECT_KEY) != null && cTabItem.getControl().getData(COMPARE_OBJECT_KEY) != null ) {
								item = new MenuItem(popup, SWT.SEPARATOR);
								item = new MenuItem(popup, SWT.POP_UP);
								item.setText("Compare Text");
				
								item.addSelectionListener( new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e)
									{
										CTabItem selectedItem = source.getSelection();
										if ( mouseEvent != null ) {
											CTabItem cTabItem = source.getItem(new Point(mouseEvent.x, mouseEvent.y));
											
											compareStyledText(selectedItem, cTabItem);
										}
									}
								});
							}
							
							source.setMenu(popup);
							popup.setVisible(true);
						} else {
							popup.setVisible(true);
						}
					} else {
						if ( popup != null && popup.isVisible() ) {
							popup.setVisible(false);
						}
					}
				} else {
					Menu popup = source.getMenu();
					CTabItem cTabItem = source.getItem(new Point(e.x, e.y));
					mouseEvent = e;
					// The plan menu needs the clicked tab's control to carry PLAN_COMPARE_KEY
					// data.
					if ( cTabItem != null && cTabItem.getControl().getData(PLAN_COMPARE_KEY) != null ) {
						if ( popup == null ) {
							popup = new Menu(source.getShell(), SWT.POP_UP);
							MenuItem item = new MenuItem(popup, SWT.POP_UP);
							item.setText("Compare Plan");
			
							item.addSelectionListener( new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e)
								{
									CTabItem selectedItem = source.getSelection();
									if ( mouseEvent != null ) {
										CTabItem cTabItem = source.getItem(new Point(mouseEvent.x, mouseEvent.y));
										
										// compareStyledText reaches its plan branch only when
										// COMPARE_OBJECT_KEY holds none of the three widget types
										// it checks.
										compareStyledText(selectedItem, cTabItem);
									}
								}
							});
							
							source.setMenu(popup);
							popup.setVisible(true);
						} else {
							popup.setVisible(true);
						}
					} else {
						if ( popup != null && popup.isVisible() ) {
							popup.setVisible(false);
						}
					}
				}
			}
		}
		super.mouseUp(e);
	}
	
	/**
	 * Takes the first branch where both tabs hold the same type: the text of StyledText or Text
	 * widgets, the input of grid viewers, or plan strings. The dialog opens only if both results
	 * are Strings, so grid inputs of other types, mixed types or disposed widgets do nothing.
	 */
	private void compareStyledText(CTabItem sourceTabItem, CTabItem targetTabItem) {
		Object source = null;
		Object target = null;
		
		if ( sourceTabItem.getControl().getData(COMPARE_OBJECT_KEY) instanceof StyledText &&
				targetTabItem.getControl().getData(COMPARE_OBJECT_KEY) instanceof StyledText ) {
			StyledText sourceText = (StyledText)sourceTabItem.getControl().getData(COMPARE_OBJECT_KEY);
			StyledText targetText = (StyledText)targetTabItem.getControl().getData(COMPARE_OBJECT_KEY);
			if ( sourceText != null && !sourceText.isDisposed() &&
					targetText != null && !targetText.isDisposed() ) {
				source = sourceText.getText();
				target = targetText.getText();
			}
		} else if ( sourceTabItem.getControl().getData(COMPARE_OBJECT_KEY) instanceof Text &&
				targetTabItem.getControl().getData(COMPARE_OBJECT_KEY) instanceof Text ) {
			Text sourceText = (Text)sourceTabItem.getControl().getData(COMPARE_OBJECT_KEY);
			Text targetText = (Text)targetTabItem.getControl().getData(COMPARE_OBJECT_KEY);
			if ( sourceText != null && !sourceText.isDisposed() &&
					targetText != null && !targetText.isDisposed() ) {
				source = sourceText.getText();
				target = targetText.getText();
			}
		} else if ( sourceTabItem.getControl().getData(COMPARE_OBJECT_KEY) instanceof GridTableViewer &&
				targetTabItem.getControl().getData(COMPARE_OBJECT_KEY) instanceof GridTableViewer ) {
			GridTableViewer sourceViewer = (GridTableViewer)sourceTabItem.getControl().getData(COMPARE_OBJECT_KEY);
			GridTableViewer targetViewer = (GridTableViewer)targetTabItem.getControl().getData(COMPARE_OBJECT_KEY);
			// The viewer is not a widget, so disposal is checked on its Grid.
			if ( sourceViewer != null && !sourceViewer.getGrid().isDisposed() &&
					targetViewer != null && !targetViewer.getGrid().isDisposed() ) {
				source = sourceViewer.getInput();
				target = targetViewer.getInput();
			}			
		} else if ( sourceTabItem.getControl().getData(PLAN_COMPARE_KEY) instanceof String &&
				targetTabItem.getControl().getData(PLAN_COMPARE_KEY) instanceof String ) {
			source = sourceTabItem.getControl().getData(PLAN_COMPARE_KEY);
			target = targetTabItem.getControl().getData(PLAN_COMPARE_KEY);
		}
		
		// instanceof is false for null, so the null check below never fails.
		if ( source instanceof String && target instanceof String) {
			final String sourceStr = (String)source;
			final String targetStr = (String)target;
			
			if ( sourceStr != null && targetStr != null ) {
				CompareConfiguration compare= new CompareConfiguration();
				compare.setLeftLabel(sourceTabItem.getText());
				compare.setRightLabel(targetTabItem.getText());
				compare.setProperty(CompareConfiguration.SHOW_PSEUDO_CONFLICTS, Boolean.FALSE);
				// Initialize compare editor input
				CompareEditorInput input = new CompareEditorInput(compare) {
					// Called by the compare framework when the dialog opens; both strings are
					// wrapped as unnamed CompareItems in a DiffNode, left then right.
					protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						CompareItem sourceItem = new CompareItem("", sourceStr);
						CompareItem targetItem = new CompareItem("", targetStr);

						return new DiffNode(sourceItem, targetItem);
					}
				};
				
				CompareUI.openCompareDialog(input);
			}
		}
	}
	
	/**
	 * Returns true on the first tab, other than selectedItem, whose control implements
	 * IModifyCheck and reports dirty; a null selectedItem makes every tab count. Example: tabs A
	 * (selected, dirty) and B (clean) give false; with null they give true.
	 */
	protected boolean checkTabItem( CTabItem[] items, CTabItem selectedItem) {
		boolean result = false;
		for ( int i = 0 ; i < items.length ; i++ ) {
			if ( items[i].getControl() instanceof IModifyCheck &&
					( selectedItem == null || !(selectedItem.equals(items[i])) ) &&
					( ((IModifyCheck)items[i].getControl()).isDirty() ) ) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		String menuItemStr;
		MenuItem menuItem = (MenuItem)e.getSource();
		
		menuItemStr = menuItem.getText();
		
		CTabItem selectedItem = source.getSelection();
		
		// Nothing is closed when no tab is selected.
		if ( selectedItem == null ) return;
		
		CTabItem[] items = source.getItems();
		
		if ( menuItemStr.equalsIgnoreCase(CLOSE_ALL) ) {
			// Clearing the selection makes checkTabItem inspect every tab and lets the loop below
			// dispose every tab.
			selectedItem = null;
		}
		
		// Close always asks for confirmation, since selectedItem is non-null here; Close Others
		// and Close All ask only when checkTabItem finds a dirty tab. Declining returns without
		// closing anything.
		if ( (!menuItemStr.equalsIgnoreCase(CLOSE) && (checkTabItem(items, selectedItem))) ||
				(menuItemStr.equalsIgnoreCase(CLOSE) && selectedItem != null) ) {
			if (!MessageDialog.openConfirm(source.getShell(), "Confirm Close",
					"변경사항이 저장되지 않았습니다.\n정말 닫으시겠습니까?")) {
				return;
			}
		}

		// Example with tabs A (selected), B and C: Close Others disposes B and C, Close All
		// disposes all three, and Close disposes only A.
		if (!menuItemStr.equalsIgnoreCase(CLOSE)) {
			for ( int i = 0 ; i < items.length ; i++ ) {
				if ( menuItemStr.equalsIgnoreCase(CLOSE_ALL) || (menuItemStr.equalsIgnoreCase(CLOSE_OTHERS) && selectedItem != items[i]) ) {
					items[i].dispose();
				}
			}
		} else {
			selectedItem.dispose();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

}
