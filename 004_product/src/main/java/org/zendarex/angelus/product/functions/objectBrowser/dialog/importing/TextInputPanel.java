/*
 * Provides a composite holding a titled group with one multi-line text field that fills the
 * available space, spanning two columns of its grid-laid parent; toString returns the typed text
 * followed by a space so it can be appended into a command string.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class TextInputPanel extends Composite {

	private Text inputText;

	public TextInputPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout pageLayout = new GridLayout(1, false);
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0;
		setLayout(pageLayout);
		GridData panelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panelData.horizontalSpan = 2;
		// The two-column span applies only when the parent uses a GridLayout.
		setLayoutData(panelData);

		buildTextGroup(this);
	}

	private void buildTextGroup(Composite parent) {
		Group textGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(textGroup, "BASE_TEXT_FONT");
		textGroup.setLayout(new GridLayout(1, false));
		GridData folderData = new GridData(SWT.FILL, SWT.FILL, true, true);

		textGroup.setLayoutData(folderData);
		textGroup.setText(Messages2.inputGroupTitle);

		inputText = new Text(textGroup, SWT.BORDER | SWT.MULTI);
		ResourceFactory.applyFont(inputText, "BASE_TEXT_FONT");
		inputText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public String toString() {
		StringBuffer command = new StringBuffer();
		// The text is not trimmed, and the trailing space keeps it apart from whatever clause
		// follows.
		command.append(inputText.getText() + " ");

		return command.toString();
	}
}
