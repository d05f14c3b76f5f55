/*
 * Shows the result sets of iterated SQL runs as tabs, each tab holding a sash form with a result
 * grid and a row detail pane. A horizontal sash splits a reference tab pane, collapsed at start,
 * from the result tab pane. Each executed action reaches receive, which clears the result tabs on
 * a run's first action and hands result-set results to addTabItem. addTabItem picks or creates a
 * tab, reuses the sash form, result sub-composite and row detail pane where it can, and keeps one
 * result model from a first action until the next first action.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.result;

import java.sql.Timestamp;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.sqlIterator.actions.SQLIteratorSqlAction;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorCompositeModel;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorResultModel;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.control.SQLReferenceTableComposite;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SQLIteratorResultComposite extends Composite
                                        implements ISqlActionTarget {
	private TabComposite tabComposite = null;
	private TabComposite refTabComposite = null;
	private SashForm refSash = null;
	private SQLReferenceTableComposite adviceTableComposite = null;
	private SQLIteratorCompositeModel objectModel = null;
	private MouseListener mouseListener = null;
	private SQLIteratorComposite objectComposite = null;
	private SQLIteratorResultSubComposite resultSubComposite = null;
	private SashForm resultSubsashForm = null;
	private SQLIteratorResultModel model = null;
	/**
	 * Lock held by receive so that clearing and filling the tabs for one result does not
	 * interleave with another receive call.
	 */
	private Object syncObj = new Object();
    /**
     * Row detail pane of the current sash form; it is also registered as the grid's selection
     * listener.
     */
    private RowDetailComposite listener = null;

	public SQLIteratorResultComposite(Composite parent, int style) {
		super(parent, style);
		// Zero spacing and margins let the sash created in createResultTab fill the whole
		// composite.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
	}
	/**
	 * Must run before receive or addTabItem, because tabComposite stays null until createResultTab
	 * builds it.
	 */
	public void initComposite(SQLIteratorComposite runnerObjectComposite) {
		this.objectComposite = runnerObjectComposite;
		this.createResultTab(this);
	}
	private void createResultTab(Composite parent) {
		refSash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		refSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.refTabComposite = new TabComposite(refSash, SWT.FLAT | SWT.BORDER, false, false);
		refTabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(refTabComposite);
		ResourceFactory.applyFont(refTabComposite, "BASE_TEXT_FONT");
		tabComposite = new TabComposite(refSash); 
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(tabComposite);
		ResourceFactory.applyFont(tabComposite, "BASE_TEXT_FONT");
		// The reference tab pane starts collapsed
		refSash.setWeights(new int[] { 0, 100 });
		// A zero sash width leaves no divider to drag; hideObjectReferenceTab restores this same
		// collapsed state.
		refSash.setSashWidth(0); 
	}
	/**
	 * Called by the runner with the result of an executed SQL action.
	 */
	@Override
	public void receive(ISqlAction sqlAction, Object obj) {
		if ((obj != null) && (sqlAction instanceof SQLIteratorSqlAction)) {
			SQLIteratorSqlAction iAction = (SQLIteratorSqlAction) sqlAction;
			synchronized (syncObj) { 
				// Clearing on a run's first action brings the tab count back to zero, so
				// addTabItem then always creates a fresh tab for it.
				if (iAction.isFirst()) {
					removeAllTabItem(tabComposite);
				}
				// Only result sets are shown; anything else is ignored
				if (obj instanceof IResultSetSqlResult) {
					IResultSetSqlResult resultSet = (IResultSetSqlResult) obj;
					addTabItem(iAction, resultSet);
				}
			}
		}
	}
	/**
	 * Adds or reuses a result tab and shows the result in it.
	 * 
	 * @param action
	 * @param resultSet
	 */
	public void addTabItem(SQLIteratorSqlAction action, IResultSetSqlResult resultSet) {
		TabItem t = null;
		// A tab is picked or created when there are no tabs, when all 10 exist, or when the action
		// asks for a new tab; with 1 to 9 tabs and no such request the selected tab is reused.
		if ((tabComposite.getItemCount() == 0 || tabComposite.getItemCount() == 10) || action.isResultAddTab()) {
			// At most 10 tabs; once full, tabs are reused in rotation by execute number
			if (this.tabComposite.getItemCount() < 10) {
				t = this.tabComposite.addItem(SWT.NONE);
			} else {
				Integer tabNo = action.getExecuteNum() % 10;
				// Execute number 13 gives 3 and tab index 2; execute number 20 gives 0, which maps
				// to the last index, 9.
				t = this.tabComposite.getItem(tabNo > 0? tabNo-1: 10-1);
			}
			String tabTitle = null;
			String tabToolTip = null;
			Image tabImage = null;
			boolean isException = false;
			if (resultSet.isException()) {
				isException = true;
			} else {
				switch (action.getSqlType()) {
				default:
					break;
				}
			}
			// Error tabs and result tabs differ only in label and icon; both tooltips show the
			// start time and the elapsed time.
			if (isException) {
				String elapsedTime = DateTimeUtil.getElapseString(action.getElapsed(), 3);
				tabTitle = NLS_Constants.LABEL_Error + "(" + action.getExecuteNum() + ")";
				tabToolTip = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime())) + " " + "("+ elapsedTime + ")";
				tabImage = PluginInstance.getInstance().getImage("icons/angelus/common/Error.png");
			} else {
				String elapsedTime = DateTimeUtil.getElapseString(action.getElapsed(), 3);
				tabTitle = NLS_Constants.LABEL_RESULT + "(" + action.getExecuteNum() + ")";
				tabToolTip = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime())) + " " + "("+ elapsedTime + ")";
				tabImage = PluginInstance.getInstance().getImage("icons/angelus/common/Information.png");
			}
			t.setText(tabTitle);
			t.setToolTipText(tabToolTip);
			if (tabImage != null) {
				t.setImage(tabImage);
			}
			tabComposite.setSelection(t);
		} else {
			// No new tab here, so the result goes into whichever tab is currently selected.
			t = this.tabComposite.getSelection();
		}
		// A new sash form is built inside the tab folder's control when there is none, the old one
		// is disposed, or a new tab was requested.
		if (resultSubsashForm == null || action.isResultAddTab() || resultSubsashForm.isDisposed()) {
			// Sash form holding the result table and the row detail pane (reused when possible)
			resultSubsashForm = new SashForm((Composite)t.getTabFolder().getControl(), SWT.HORIZONTAL);
			resultSubsashForm.setLayout(new GridLayout(2, false));
			resultSubsashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		// Marks that a new grid is about to be made for a missing sub-composite or disposed sash,
		// so listeners get attached below.
		boolean resultSubCompositeDisposed = false;
		if (resultSubComposite == null || resultSubsashForm.isDisposed()) {
			resultSubCompositeDisposed = true;
		}
		if (resultSubComposite == null || action.isResultAddTab() || resultSubComposite.isDisposed()) {
			resultSubComposite = new SQLIteratorResultSubComposite(resultSubsashForm, SWT.BORDER);
		}
		if (action.isFirst()) {
			// Later actions of the same run keep feeding this model until the next first action
			// replaces it.
			model = new SQLIteratorResultModel();
		}
		resultSubComposite.setModel(model);
		// The sub-composite fills its grid from the action and result; the model must be set
		// first.
		resultSubComposite.receive(action, resultSet);
		ResourceFactory.applyThemeCompositeColor(resultSubComposite);
		// Row detail pane next to the result table
		if (listener == null || action.isResultAddTab() || listener.isDisposed()) {
			listener = new RowDetailComposite(resultSubsashForm, SWT.NONE);
		}
			// Listeners are attached only when a new grid has been created
			if (action.isFirst() || action.isResultAddTab() || resultSubCompositeDisposed) {
				if (resultSubComposite.getResultTableViewer() instanceof GridTableViewer) {
					final GridTableViewer resultTableViewer = (GridTableViewer)resultSubComposite.getResultTableViewer();
					final RowDetailComposite rowDetail = listener;
					resultTableViewer.getGrid().addSelectionListener(listener);
					// Double click toggles the row detail pane
					resultTableViewer.addDoubleClickListener(new IDoubleClickListener() {
						public void doubleClick(DoubleClickEvent event) {
							// These handlers act on the row detail pane that belongs to this grid,
							// not on whichever pane the listener field holds when the event fires.
							if (!rowDetail.isVisible()) {
								rowDetail.visibleTrue(resultTableViewer);
							} else {
								rowDetail.visibleFalse();
							}
						}
					});
					resultTableViewer.getGrid().addMouseListener(new MouseAdapter() {
						@Override
						public void mouseUp(MouseEvent event) {
							if ((event.button == 3) && (event.getSource() instanceof Grid)) {
								Grid grid = (Grid)event.getSource();
								if ((grid.getSelectionCount() > 0)) {
									// Show the context menu only when clicking below the header
									if (grid.getHeaderVisible() && event.y > grid.getHeaderHeight() || !grid.getHeaderVisible()) {
				    					Menu popupMenu = resultTableViewer.getControl().getMenu();
										// The menu is built lazily on the first right click and
										// then kept on the control for later clicks.
										if (popupMenu == null) {
											popupMenu = new Menu(resultTableViewer.getGrid().getShell(), SWT.POP_UP);
											MenuItem menuItem = new MenuItem(popupMenu, SWT.CHECK);
											menuItem.setText(NLS_Constants.POPUP_Row_Detail);
											menuItem.setSelection(rowDetail.isVisible());
											menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/RowDetail.png"));
											menuItem.addSelectionListener(new SelectionAdapter() {
												@Override
												public void widgetSelected(SelectionEvent e) {
													MenuItem mi = (MenuItem)e.widget;
													if (mi.getSelection()) {
														rowDetail.visibleTrue(resultTableViewer);
													} else {
														rowDetail.visibleFalse();
													}
												}
											});
											resultTableViewer.getControl().setMenu(popupMenu);
										}
										// Syncs the check mark with the pane's real visibility,
										// which double clicks may have changed.
										popupMenu.getItem(0).setSelection(rowDetail.isVisible());
									    popupMenu.setVisible(true);
				                	} else {
										// A right click on the header hides any menu already set
										// on the grid.
										Menu popupMenu = grid.getMenu();
										if (popupMenu != null) {
											popupMenu.setVisible(false);
										}
				                	}
								}
							}
						}
					});
				}
			}
		System.currentTimeMillis();
		// Puts the sash form, new or reused, into the tab as its content.
		t.setControl(resultSubsashForm);
		System.currentTimeMillis();
	}
	/**
	 * Removes all tabs.
	 * @param cmpTabFolder
	 */
	public void removeAllTabItem(TabComposite cmpTabFolder) {
		
		// Each item returned here is removed in turn, leaving the folder empty.
		TabItem[] item = cmpTabFolder.getItems();
		for (int i = 0; i < item.length; i++) {
			cmpTabFolder.removeItem(item[i]);
		}
	}

	public TabComposite getResultTabFolder() {
		return tabComposite;
	}

	public void setModel(SQLIteratorCompositeModel value) {
		objectModel = value;
	}
	public boolean isShowAdviceTab() {
		boolean rtn = false;
		// True only when the first reference tab exists and its control is a reference table.
		if (this.refTabComposite.getItemCount() > 0) {
			TabItem item = this.refTabComposite.getItem(0);
			Object obj = item.getControl();
			if (obj instanceof SQLReferenceTableComposite) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Hides the reference table tab.
	 */
	public void hideObjectReferenceTab() {
		if (isShowAdviceTab()) {
			TabItem item = this.refTabComposite.getItem(0);
			// Removing the tab also collapses the reference pane back to its start-up weights.
			if (item.getControl() instanceof SQLReferenceTableComposite) {
				refTabComposite.removeItem(item);
				refSash.setWeights(new int[] { 0, 100 });
				refSash.setSashWidth(0); 
			}
		}
	}
    public void setAdviseObjectName(String objectName) {
    	// Does nothing while no reference table is held; otherwise it refreshes the table for the
    	// name and selects its tab.
    	if (adviceTableComposite != null) {
    		adviceTableComposite.update(objectName);
    		refTabComposite.setSelectItem(0);
    	}
    }
	public void setMouseListener(MouseListener mouseListener) {
		this.mouseListener = mouseListener;
	}
	@Override
	public void dispose() {
		// Only the superclass disposal runs; child widgets are disposed with this composite.
		super.dispose();
	}
	public SQLReferenceTableComposite getAdviceTableComposite() {
		return this.adviceTableComposite;
	}
}
