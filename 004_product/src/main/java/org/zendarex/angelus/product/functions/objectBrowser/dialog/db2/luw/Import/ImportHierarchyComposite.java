/*
 * Shows a bordered group holding a multi-line text field where a hierarchy description is typed.
 * toString returns that text followed by one space, so it can be joined into a larger command
 * string.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Import;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportHierarchyComposite extends Composite {

	private Text hierarchyDescriptionText;

	public ImportHierarchyComposite(Composite parent, int style) {

		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans two columns of the parent's grid.
		gridData.horizontalSpan = 2;
		this.setLayoutData(gridData);

		this.init(this);

	}

	/**
	 * The group and the text field both take the base text font and fill all the space they are
	 * given.
	 */
	private void init(Composite parent) {
		Group group = new Group(parent, SWT.READ_ONLY | SWT.SHADOW_IN);

		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText(NLS_Constants.GROUP_hierarchy_description);

		hierarchyDescriptionText = new Text(group, SWT.MULTI | SWT.BORDER);
		ResourceFactory.applyFont(hierarchyDescriptionText, "BASE_TEXT_FONT");
		hierarchyDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	/**
	 * Always ends with a space, so an empty field gives " " and "(A, B)" gives "(A, B) ".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(hierarchyDescriptionText.getText() + " ");

		return sb.toString();
	}
}
