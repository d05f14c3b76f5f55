/*
 * Builds a preference page with one checkbox, inside a Clipboard group, that sets whether copying
 * table data includes the header column. The checkbox starts from the OptionsInstance singleton,
 * and performOk writes it back and stores the singleton.
 */
package org.zendarex.angelus.product.preferences.page;

import org.zendarex.angelus.product.OptionsInstance;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * init has nothing to do, because the page reads and writes all of its state through the
 * OptionsInstance singleton.
 */
public class OptionForTable extends PreferencePage implements IWorkbenchPreferencePage{
	private Button headerCopyBT = null;
	/**
	 * Shared options object: it seeds the checkbox in createTableFieldOption and is updated in
	 * performOk.
	 */
	private OptionsInstance optionInst = OptionsInstance.getInstance();
	
	
	
	public OptionForTable(){
		super();
	}
	
	public OptionForTable(String title) {
		super(title);
		
	}
	
	public OptionForTable(String title, ImageDescriptor image) {
		super(title, image);
		
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}


	@Override
	protected Control createContents(Composite parent) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createTableFieldOption(parent);
		
		return parent;
	}
	
	
	private void createTableFieldOption(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		

		Group textGroup = new Group(composite, SWT.NONE);
		textGroup.setLayout(new GridLayout(1, false));
		textGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		textGroup.setText("Clipboard");
		
		headerCopyBT = new Button(textGroup, SWT.CHECK);
		headerCopyBT.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		headerCopyBT.setText("Include Header Column");
		// The initial tick mirrors the stored option, so reopening the page shows the last saved
		// choice.
		headerCopyBT.setSelection(optionInst.isIncHeaderColCopy());
		
	}
	

	@Override
	public boolean performOk() {
		// A failure while setting the option is only printed; store still runs below and the page
		// still reports success.
		try{
			optionInst.setIncHeaderColCopy(headerCopyBT.getSelection());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		OptionsInstance optInstance = OptionsInstance.getInstance();
		optInstance.store();
		
		return super.performOk();
	}
	
	
	@Override
	protected void performDefaults() {
		// Including the header is the default, and calling performOk saves it at once rather than
		// waiting for OK.
		headerCopyBT.setSelection(true);
		
		this.performOk(); 
		
		super.performDefaults();
	}
	
	
	
}
