/*
 * Hosts the constraint panels in a two-tab folder and reports the clause from whichever tab is
 * selected. ADD holds a ConstraintPanel and DROP holds a DropPanel. Each panel is created with the
 * folder as its parent and then attached to its own tab item. Disposing a tab item also disposes
 * its panel. toString asks the selected tab's control for its text, so the result always comes
 * from the panel the user is looking at.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.a.b;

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

public class TabbedDialog extends Composite {
	private static final String ADD_TAB = "ADD";
	private static final String DROP_TAB = "DROP";
	private CTabFolder tabFolder = null;

	public TabbedDialog(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.createControls(this);
	}

	private void createControls(Composite parent) {
		GridData g = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP | SWT.FLAT);
		tabFolder.setTabHeight(20);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(g);
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		// Tabs are indexed in creation order, so ADD is index 0, the tab selected below.
		addAddTab(tabFolder);
		addDropTab(tabFolder);
		
		// Selecting a tab here means toString has a selection to read from the start.
		tabFolder.setSelection(0);
	}
	private void addAddTab(CTabFolder tabFolder) {
		CTabItem item = addTab(tabFolder, new ConstraintPanel(tabFolder));
		item.setText(ADD_TAB);
		item.setToolTipText(ADD_TAB);
	}
	private void addDropTab(CTabFolder tabFolder) {
		CTabItem item = addTab(tabFolder, new DropPanel(tabFolder));
		item.setText(DROP_TAB);
		item.setToolTipText(DROP_TAB);
	}
	private CTabItem addTab(CTabFolder parent, Control control) {
		CTabItem ret = new CTabItem(parent, SWT.NONE);
		// A tab item does not dispose its control on its own, so this listener ties the panel's
		// lifetime to its tab.
		ret.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control c = item.getControl();
				// The listener skips the call when no control was attached or it is already
				// disposed, so it never disposes a widget twice.
				if((c != null) && (!c.isDisposed())) {
					c.dispose();
				}
			}
		});
		// SWT requires a tab item's control to be a child of the same folder, which is why both
		// panels are constructed with tabFolder as their parent.
		ret.setControl(control);
		return ret;
	}
	@Override
	public String toString() {
		// The result depends on the selected tab. Switching to DROP makes this return the
		// DropPanel clause instead of the ConstraintPanel one.
		return this.tabFolder.getSelection().getControl().toString();
	}
}
