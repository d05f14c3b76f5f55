/*
 * Builds a tabbed panel of Oracle session detail views from a DetailItem configuration and runs
 * the query of the selected tab. The constructor lays out a borderless CTabFolder, then createTabs
 * creates each configured class reflectively as a child of that folder and binds it to a tab.
 * executeSelected does nothing while parameterMap is null, so setParameter must come before it,
 * and initAll clears that field again. The connection key from the constructor is handed to a tab
 * only when it executes.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailDefinition;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailItem;
import org.zendarex.develop.framework.util.Reflect;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DetailTabComposite extends Composite implements ISqlActionTarget {
	private CTabFolder tabFolder = null;
	
	private String connectionKey = null;
	/**
	 * Holds the current query parameters; null before setParameter and after initAll, which turns
	 * executeSelected into a no-op.
	 */
	private HashMap<String, Object> parameterMap = null;	
	private DetailItem detailConfig = null;

	/**
	 * Construct
	 * 
	 * @param parent container composite
	 * @param style style
	 */
	public DetailTabComposite(Composite parent, int style, DetailItem detailItem, String connectionKey) {
		super(parent, style);
		
		this.detailConfig = detailItem;
		this.connectionKey = connectionKey;
		
		//***[APPLY]
		GridLayout layoutThis = new GridLayout(1, false);
		// Zero spacing and margins let the tab folder fill this composite edge to edge.
		layoutThis.horizontalSpacing = 0;
		layoutThis.verticalSpacing = 0;
		layoutThis.marginTop = 0;
		layoutThis.marginBottom = 0;
		layoutThis.marginLeft = 0;
		layoutThis.marginRight = 0;
		layoutThis.marginHeight = 0;
		layoutThis.marginWidth = 0;
		this.setLayout(layoutThis);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Tab 폴더 구성
		tabFolder = new CTabFolder(this, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		//***[/APPLY]
		
		//***[CONFIGURATION]
	    ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		//***[/CONFIGURATION]
		
		tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		          // Switching tabs runs the newly selected tab with the parameters already held.
		          executeSelected();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		createTabs();
	}
	
	private void createTabs() {
		// Raw list; each element is cast to DetailDefinition below.
		List details = this.detailConfig.getDetails();
		
		if (details != null && details.size() > 0) {
			for (int i=0; i<details.size(); i++) {
				DetailDefinition definition = (DetailDefinition)details.get(i);
				
				String title = definition.getName();
				String viewId = definition.getId();
				String sqlId = definition.getSqlId();
				String className = definition.getClassName();
				
				// Entries without a class name produce no tab.
				if (className != null && className.length() > 0) {
					try {
						AbstractDetailComposite detailComposite = null;
						// The class needs a (Composite, int) constructor; the tab folder is passed
						// as parent so the view can become a tab's control.
						Object obj = Reflect.getInstance(Reflect.getClass(className), new Class[]{Composite.class, int.class}, new Object[]{this.tabFolder, SWT.NONE});
						
						// Only AbstractDetailComposite instances get a tab, so tab order follows
						// the list with skipped entries leaving no gap.
						if (obj instanceof AbstractDetailComposite) {
							detailComposite = (AbstractDetailComposite)obj;
							detailComposite.setId(viewId);
							detailComposite.setSqlId(sqlId);
							CTabItem item = new CTabItem(this.tabFolder, SWT.NONE);
							item.setText(title);
							item.setControl(detailComposite);
							// In SWT, disposing a CTabItem does not dispose its control, so this
							// listener disposes the view along with the item.
							item.addDisposeListener(new DisposeListener() {
								@Override
								public void widgetDisposed(DisposeEvent e) {
									Control control = ((CTabItem)e.getSource()).getControl();
									if (control != null && !control.isDisposed()) {
										control.dispose();
									}
								}
							});
						}
					} catch(Exception e) {
						// A class that fails to load or construct is reported and skipped; the
						// remaining entries are still built.
						e.printStackTrace();
					}
				}
			}
			
			// A programmatic setSelection fires no selection event, so the first tab is shown
			// without running a query.
			this.tabFolder.setSelection(0);
		}
	}
	
	/**
	 * 조회 전초기화
	 */
	public void initAll() {
		// With parameters cleared, tab switches stop querying until setParameter is called again.
		this.parameterMap = null;

		CTabItem[] itemList = this.tabFolder.getItems();
		if (itemList != null && itemList.length > 0) {
			for (int i=0; i<itemList.length; i++) {
				Control control = itemList[i].getControl();
				// Every live tab is reset, not just the selected one.
				if (control != null && !control.isDisposed() && control instanceof AbstractDetailComposite) {
					AbstractDetailComposite detailComposite = (AbstractDetailComposite)control;
					detailComposite.init();
				}
			}
		}
	}
	
	/**
	 * 선택된 Item active
	 */
	public void executeSelected() {
		CTabItem selectedItem = null;
		Control selectedControl = null;
		
		if (this.parameterMap != null) {
			selectedItem = tabFolder.getSelection();
			if (selectedItem != null && !selectedItem.isDisposed()) {
				selectedControl = selectedItem.getControl();
				if (selectedControl != null && !selectedControl.isDisposed() && selectedControl instanceof AbstractDetailComposite) {
					AbstractDetailComposite detailComposite = (AbstractDetailComposite)selectedControl;
					// Parameters and connection key are pushed just before execute, so a tab
					// always runs with the current values.
					detailComposite.setParameter(parameterMap);
					detailComposite.setConnectionKey(this.connectionKey);
					detailComposite.execute();
				}
			}
		}
	}
	
	/**
	 * Results of SQL actions are not handled here; the method body is empty.
	 */
	@Override
    public void receive(ISqlAction action, Object object) {
    }
    
    /**
     * Stores the map reference as given and runs no query by itself; call executeSelected
     * afterwards.
     */
    public void setParameter(HashMap<String, Object> parameterMap) {
        this.parameterMap = parameterMap;
    }
}
