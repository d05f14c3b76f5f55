/*
 * Hosts three column-operation panels, ADD, ALTER and RENAME, as tabs of one folder and reports
 * the clause of whichever tab is selected. Each panel is created with the folder as its parent and
 * wrapped in a tab by createTabItem. The first tab is selected at the end of construction, so
 * toString finds a selected tab once the constructor returns.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.column;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ColumnComposite extends Composite {
	/**
	 * Each constant serves as both the tab label and its tooltip.
	 */
	private static final String ADD_STRING		= "ADD";
	private static final String ALTER_STRING	= "ALTER";
	private static final String RENAME_STRING	= "RENAME";
	
	private CTabFolder			tabFolder			= null;
	
	public ColumnComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		// Zero margins let the tab folder fill this panel completely.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createComposite(this);
		
	}
	
	private void createComposite(Composite parent) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// TOP puts the tabs above the content; setSimple(false) below gives the curved tab look
		// instead of the simple rectangular one.
		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP | SWT.FLAT);
		tabFolder.setTabHeight(20);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(data);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		// Call order fixes the tab indices, ADD 0, ALTER 1, RENAME 2, so the setSelection(0) below
		// opens the ADD tab.
		createAddColumnComposite(tabFolder);
		createAlterColumnComposite(tabFolder);
		createRenameColumnComposite(tabFolder);
		
		tabFolder.setSelection(0);
	}
	
	private void createAddColumnComposite(CTabFolder tabFolder) {
		// The panel must have the folder as its parent, because CTabItem.setControl rejects a
		// control whose parent is another composite.
		Composite composite = new AddColumnComposite(tabFolder);
		CTabItem tabItem = this.createTabItem(tabFolder, composite);
		tabItem.setText(ADD_STRING);
		tabItem.setToolTipText(ADD_STRING);
	}
	
	private void createAlterColumnComposite(CTabFolder tabFolder) {
		Composite composite = new AlterColumnComposite(tabFolder);
		CTabItem tabItem = this.createTabItem(tabFolder, composite);
		tabItem.setText(ALTER_STRING);
		tabItem.setToolTipText(ALTER_STRING);
	}
	
	private void createRenameColumnComposite(CTabFolder tabFolder) {
		Composite composite = new RenameColumnComposite(tabFolder);
		CTabItem tabItem = this.createTabItem(tabFolder, composite);
		tabItem.setText(RENAME_STRING);
		tabItem.setToolTipText(RENAME_STRING);
	}
	
	private CTabItem createTabItem(CTabFolder parent, Control control) {
		CTabItem cTabItem = new CTabItem(parent, SWT.NONE);
		// disposing a tab also disposes its content control
		cTabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem tabItem = (CTabItem)e.getSource();
					Control control = tabItem.getControl();
					if(control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			});
		// The dispose listener is added before the control is attached, so the control is covered
		// from the moment the tab holds it.
		cTabItem.setControl(control);
		return cTabItem;
	}
	
	/**
	 * Delegates to the selected tab's composite, which builds its own clause.
	 */
	public String toString() {
		CTabItem tabItem = tabFolder.getSelection();
		// getSelection returns null when no tab is selected; after construction the ADD tab is
		// selected, so this is non-null while the three tabs exist.
		return tabItem.getControl().toString();
	}
}
