/*
 * Shows one tab for each Detail of a DetailItem inside a borderless, zero-margin grid, each tab
 * holding a DetailObjectComposite bound to the connection named by connectionKey. The constructor
 * stores the key and item, builds the tab folder, then fills it with tabs, so the folder exists
 * before any tab is added. Details are kept only when visible and applicable to the connected
 * server version. Later, the two update methods push a parameter map or a selected row to every
 * detail composite found in the folder's tab list.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.Detail;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.detail.DetailObjectComposite;
import org.zendarex.angelus.product.functions.objectBrowser.views.detail.IDetailComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DetailComposite extends Composite implements IDetailComposite {

	private DetailItem detailItem = null;
	private CTabFolder tabFolder = null;
	private String connectionKey = null;

	
	public DetailComposite(Composite parent,int style, String connectionKey, DetailItem detailITem) {
		super(parent,style);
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
        this.connectionKey = connectionKey;
        this.detailItem = detailITem;
		// Must run before createDetailTab, which adds its tabs and composites to tabFolder.
		createCompositeControl(this);
		
		// With a null item the folder is left empty and the update methods find no detail
		// composites to forward to.
		if(detailItem != null) {
			createDetailTab();
		}
	}

	private void createCompositeControl(Composite parent) {
		tabFolder = new CTabFolder(parent, SWT.BORDER|SWT.TOP|SWT.FLAT);
    	tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	tabFolder.setTabHeight(20);
    	ResourceFactory.applyThemeTabfolderColor(tabFolder);
    	ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
    	// On tab change, keyboard focus moves to the newly shown detail composite instead of
    	// staying on the tab header.
    	tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				CTabFolder folder = (CTabFolder)e.getSource();
				CTabItem tabItem = folder.getSelection();
				tabItem.getControl().setFocus();
			}
		});
	}
	
	private void createDetailTab() {
		if(detailItem != null) {
			ArrayList details = detailItem.getDetails();
			if(details != null && details.size() > 0) {
				Iterator iter = details.iterator();
				while( iter.hasNext() ) {
					final Detail detail = (Detail) iter.next();
					
					// The connection info and version string are read again for each detail. The
					// string is built from the connected major and minor version and is used to
					// filter details by version.
					ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			        String fullVersion = Utils.fullVersion(connInfo.getConnectedMajorVersion(),connInfo.getConnectedMinorVersion());
					
					// Null, hidden or version-inapplicable details get no composite and no tab.
					if(detail != null && detail.isVisible() && detail.isApplyVersion(fullVersion)) {
						DetailObjectComposite detailObjectComposite = new DetailObjectComposite(tabFolder, SWT.NONE, detail);
						if(detailObjectComposite != null ) {
							detailObjectComposite.setDetail(detail);
							detailObjectComposite.setConnectionKey(connectionKey);
							CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
							tabItem.setText(detail.getName());
							tabItem.setToolTipText(detail.getName());
							// Disposing a CTabItem does not dispose its control in SWT, so this
							// listener disposes the detail composite with its tab.
							tabItem.addDisposeListener(new DisposeListener() {
								public void widgetDisposed(DisposeEvent e) {
									CTabItem disposeItem = (CTabItem)e.getSource(); 
									Control control = disposeItem.getControl();
									if(control != null && !control.isDisposed()) {
										control.dispose();
									}
								}
							});
							GridLayout layout = new GridLayout(1,false);
							layout.horizontalSpacing = 0;
							layout.marginBottom = 1;
							layout.marginHeight = 0;
							layout.marginLeft = 1;
							layout.marginRight = 1;
							layout.marginTop = 2;
							layout.marginWidth = 0;
							layout.verticalSpacing = 0;
							detailObjectComposite.setLayout(layout);
							ColorFactory.getInstance();
							// The detail area takes the platform title background colour when the
							// display provides one.
							Color color = detailObjectComposite.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
							if(color != null) {
								detailObjectComposite.setBackground(color);
							}
							// Binding the composite to the item lets the folder show it only while
							// this tab is selected.
							tabItem.setControl(detailObjectComposite);
						}
					}
				}
				// Selects the first tab so a detail is visible right after construction.
				tabFolder.setSelection(0);
			}
		}
	}

	public void update(HashMap paramMap) {
		// Each control in the folder's tab list is cast to a detail composite. A failure in one
		// composite is printed and the loop goes on with the others.
		Control[] controls = tabFolder.getTabList();
		for (int i=0; i<controls.length; i++) {
			try {
				((DetailObjectComposite)controls[i]).update(paramMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	@Override
	public void update(List columnList, List selectedRow) {
		Control[] controls = tabFolder.getTabList();
		for (int i=0; i<controls.length; i++) {
			try {
				// Unlike the map variant, controls that are not detail composites are skipped
				// rather than failing the cast.
				if (controls[i] instanceof DetailObjectComposite) {
					((DetailObjectComposite)controls[i]).update(columnList, selectedRow);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public void setConnectionKey(String connectionKey) {
		// Only this field changes; detail composites already created keep the key they were given
		// when their tabs were built.
		this.connectionKey = connectionKey;
	}
	
	@Override
	public String getConnectionKey() {
		return connectionKey;
	}
	
	@Override
	public boolean setFocus() {
		// Focus goes to the tab folder, not to the selected detail composite.
		return tabFolder.setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
