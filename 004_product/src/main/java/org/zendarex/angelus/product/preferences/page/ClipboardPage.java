/*
 * Preference page with one checkbox that controls whether the header column is included when
 * clipboard content is copied. createContents builds the checkbox from the current value in the
 * OptionManager singleton. performOk writes the checkbox state back and persists it with save().
 * performDefaults re-checks the box and routes through performOk, so restoring defaults is stored
 * immediately.
 */
package org.zendarex.angelus.product.preferences.page;

import org.zendarex.angelus.product.OptionManager;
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
 * 환경설정 > 클립보드 복사 / 붙여넣기
 */
public class ClipboardPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Created only in createClipboardGroup, yet performOk and performDefaults dereference it, so
	 * both depend on createContents having run first.
	 */
	private Button includeHeaderButton = null;
    
    /**
     * Fetched from the singleton by every constructor, so this page reads and writes the same
     * shared option store as the rest of the program.
     */
    private OptionManager optionManager = null;

	public ClipboardPage() {
		super();
        optionManager = OptionManager.getInstance();
	}

	public ClipboardPage(String title) {
		super(title);
        optionManager = OptionManager.getInstance();
	}

	public ClipboardPage(String title, ImageDescriptor image) {
		super(title, image);
        optionManager = OptionManager.getInstance();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		GridLayout gl;

		gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		// Zero margins let the inner composite and group line up with the page edges.
		parent.setLayout(gl);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createClipboardGroup(parent);
		
		
		// Returns the parent itself instead of a new child, because the layout was applied
		// directly to it.
		return parent;
	}
	
	/**
	 * 클립보드 환경설정
	 * @param parent
	 */
	private void createClipboardGroup(Composite parent) {
		GridLayout gridLayout;

		final Composite composite = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final Group group = new Group(composite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		// Fills the width but stays anchored to the top, so the group does not stretch downward.
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		group.setText("Clipboard");
		
		includeHeaderButton = new Button(group, SWT.CHECK);
		includeHeaderButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		includeHeaderButton.setText("Include Header Column");
		// The box reflects whatever value is stored each time the page contents are built.
		includeHeaderButton.setSelection(optionManager.isIncludeHeaderColCopy());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		try {
			// Only this assignment is guarded; if it throws, the trace is printed and the save
			// below still runs with the old value.
			optionManager.setIncludeHeaderColCopy(includeHeaderButton.getSelection());
		} catch (Exception ex) {
            ex.printStackTrace();
        }

		//저장하기
		OptionManager.getInstance().save();
		
		return super.performOk();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Checked is the default, meaning headers are included.
		includeHeaderButton.setSelection(true);
		// Going through performOk saves the default at once rather than waiting for the user to
		// press OK.
		performOk();
		super.performDefaults();
	}
}
