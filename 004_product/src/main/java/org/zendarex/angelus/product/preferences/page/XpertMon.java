/*
 * Placeholder preference page that shows only an empty area and hides its Default and Apply
 * buttons. When its contents are built, it expands every node of the enclosing preference dialog's
 * tree.
 */
package org.zendarex.angelus.product.preferences.page;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;

public class XpertMon extends PreferencePage implements IWorkbenchPreferencePage {
	
	public XpertMon() {
	}

	@Override
	public void init(IWorkbench workbench) {
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		// Called while contents are built, before the page's buttons are created, so the Default
		// and Apply buttons are left out.
		noDefaultAndApplyButton();
		
		GridLayout layout;

		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Shares the parent's layout instance, so both have zero margins; it holds no controls and
		// only fills the page.
		Composite bComposite2 = new Composite(parent, SWT.NONE);
		bComposite2.setLayout(layout);
		bComposite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		((WorkbenchPreferenceDialog)getContainer()).getTreeViewer().expandToLevel(-1);
		
		
		return parent;
	}
	
}
