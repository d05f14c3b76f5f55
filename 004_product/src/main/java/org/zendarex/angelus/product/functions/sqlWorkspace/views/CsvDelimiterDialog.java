/*
 * Shows a non-modal dialog for picking a one-character CSV delimiter and saves the choice as the
 * KEY_CSV_DELIMITER option. createDialogArea fills a combo with preset characters and the stored
 * value. buttonPressed checks the entry on OK and only then stores it and closes.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <pre>
 * CsvDelimiterDialog
 * 
 * - CSV Delimiter를 설정한다.
 * - Option Value로 저장한다.
 */
public class CsvDelimiterDialog extends Dialog {
	
	private Combo delimiterCombo;
	private Label warningLabel;
	
	/**
	 * <pre>
	 * CsvDelimiterDialog 생성자
	 * 
	 * @param parentShell
	 */
	public CsvDelimiterDialog(Shell parentShell) {
		super(parentShell);
		
		//Dialog Style
		setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL);
		setBlockOnOpen(false);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell sh) {
		super.configureShell(sh);
		ResourceFactory.applyFont(sh, "BASE_TEXT_FONT");
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout layout = (GridLayout)composite.getLayout();
		// Three columns: the label takes one, the combo spans two, and the warning label spans all
		// three.
		layout.numColumns = 3;
		
		Label delimiterLabel = new Label(composite, SWT.NONE);
		GridData labelGridData = new GridData();
		delimiterLabel.setLayoutData(labelGridData);
		delimiterLabel.setText(Messages2.csvDelimiterLabel);
		ResourceFactory.applyFont(delimiterLabel, "BASE_TEXT_FONT");
		
		delimiterCombo = new Combo(composite, SWT.BORDER);
		GridData comboGridData = new GridData(GridData.FILL_HORIZONTAL);
		comboGridData.horizontalSpan = 2;
		delimiterCombo.setLayoutData(comboGridData);
		delimiterCombo.add("\"");
		delimiterCombo.add("!");
		delimiterCombo.add("@");
		delimiterCombo.add("$");
		
		String delimiterValue = (String)OptionManager.getInstance().getOption("KEY_CSV_DELIMITER");
		
		if(delimiterValue != null) {
			// A stored value not among the presets is inserted at index 0, so it appears in the
			// list and can be shown.
			if(delimiterCombo.indexOf(delimiterValue) == -1) delimiterCombo.add(delimiterValue, 0);
			delimiterCombo.setText(delimiterValue);
		} else {
			// With no stored option, the first preset is selected.
			delimiterCombo.select(0);
		}
		
		ResourceFactory.applyFont(delimiterCombo, "BASE_TEXT_FONT");
		
		warningLabel = new Label(composite, SWT.NONE);
		GridData warningLabelGridData = new GridData();
		// The width hint reserves room for the warning text, which is empty until validation
		// fails.
		warningLabelGridData.widthHint = 180;
		warningLabelGridData.horizontalSpan = 3;
		warningLabel.setLayoutData(warningLabelGridData);
		ResourceFactory.applyFont(warningLabel, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	protected void buttonPressed(int buttonId) {
		
		switch(buttonId) {
			case IDialogConstants.OK_ID :
				String delimiterValue = delimiterCombo.getText();
				// An empty or all-whitespace entry is rejected, as is any entry longer than one
				// character. For example, " " and "ab" both fail. The warning is then shown and
				// the dialog stays open, because super.buttonPressed is skipped.
				if(delimiterValue.trim().length() == 0 || delimiterValue.length() > 1) {
					warningLabel.setText(Messages2.invalidCsvDelimiterMessage);
					return;
				}
				OptionManager.getInstance().setOption("KEY_CSV_DELIMITER", delimiterValue);
				break;
			default :
				break;
		}
		super.buttonPressed(buttonId);
	}
}
