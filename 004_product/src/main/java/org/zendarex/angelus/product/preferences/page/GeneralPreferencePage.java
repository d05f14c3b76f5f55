/*
 * Builds the general preferences page and keeps its widgets in step with two stores: the workbench
 * plugin preference store holds "RUN_IN_BACKGROUND", and the OptionsInstance object holds the
 * input tab prefix and the two SQL option flags. createContents builds the widgets and loads their
 * values, and init reloads the same values into widgets that already exist. refreshPreferencePages
 * uses init after an import so that open top-level pages show the imported settings. performOk
 * writes every widget back to its store, while performDefaults only resets the widgets.
 */
package org.zendarex.angelus.product.preferences.page;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.util.PrefUtil;

public class GeneralPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * These widgets stay null until createContents runs, so init guards every use with a null and
	 * disposed check.
	 */
	Button progBarShowInBgBtn;
	Button execShortcutOptBtn;
	Text prefixText;
	Button sqlAssistantBtn;
	
    /**
     * Fetched once when the page is constructed; every read and write of non-workbench options on
     * this page goes through it.
     */
    OptionsInstance optionsInstance = OptionsInstance.getInstance();
    
	public GeneralPreferencePage() {

	}

	public GeneralPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public GeneralPreferencePage(String title) {
		super(title);
	}

	/**
	 * The workbench calls init before createContents, when every widget is still null, so nothing
	 * happens then; it only does work when refreshPreferencePages calls it again on a page whose
	 * widgets are live.
	 */
	public void init(IWorkbench workbench) {
		if (progBarShowInBgBtn != null && !progBarShowInBgBtn.isDisposed()) {
			progBarShowInBgBtn.setSelection(WorkbenchPlugin.getDefault()
					.getPreferenceStore().getBoolean(
							"RUN_IN_BACKGROUND"));
		}
		if (prefixText != null && !prefixText.isDisposed()) {
			String inputTabPrefix = optionsInstance.getInputTabPrefix();
			// A null or empty stored prefix falls back to the label constant; for example, a
			// prefix saved as "" shows LABEL_SQLNOTE here.
			if (inputTabPrefix == null 
                    || inputTabPrefix.length() == 0) {
				inputTabPrefix = NLS_Constants.LABEL_SQLNOTE;
			}
			if (inputTabPrefix != null && inputTabPrefix.length() > 0) {
				prefixText.setText(inputTabPrefix);
			}			
		}		
		if (execShortcutOptBtn != null && !execShortcutOptBtn.isDisposed()) {
			// A null result means the key was never stored, so the checkbox keeps its current
			// selection.
			Boolean execOpt = (Boolean)optionsInstance.getStyle("KEY_EXEC_SHORTCUT_OPT");
			if (execOpt != null ) {
				execShortcutOptBtn.setSelection(execOpt);
			}
		}
		if (sqlAssistantBtn != null && !sqlAssistantBtn.isDisposed()) {
			Boolean sqlAssistantOpt = (Boolean)optionsInstance.getStyle("KEY_SQL_ASSISTANT_OPT");
			if (sqlAssistantOpt != null ) {
				sqlAssistantBtn.setSelection(sqlAssistantOpt);
			}else{
				sqlAssistantBtn.setSelection(true);
			}
		}
	}

	protected Control createContents(Composite parent) {

		// Zero margins let the groups line up with the page edges; each later group fills
		// horizontally but not vertically, and verticalIndent 5 spaces it from the one above.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/*****
		 * top group
		 ****/
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_PROGRESS_BAR_SETTING);

		progBarShowInBgBtn = new Button(group, SWT.CHECK);
		progBarShowInBgBtn
				.setText(WorkbenchMessages.WorkbenchPreference_RunInBackgroundButton);
		progBarShowInBgBtn
				.setToolTipText(WorkbenchMessages.WorkbenchPreference_RunInBackgroundToolTip);
		progBarShowInBgBtn.setSelection(WorkbenchPlugin.getDefault()
				.getPreferenceStore().getBoolean(
						"RUN_IN_BACKGROUND"));
		
		/**
		 * inputTab titlePrefix group
		 */
		group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = 5;
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_INPUT_TAB_TITLE_PREFIX);
		
		prefixText = new Text(group, SWT.BORDER);
		// The text grabs spare space but is aligned to the start, so widthHint 200 sets its
		// visible width rather than stretching it.
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true , true);
        gridData.widthHint = 200;
        prefixText.setLayoutData(gridData);
        
        // Repeats the init loading logic, because init ran before this widget existed.
        String inputTabPrefix = optionsInstance.getInputTabPrefix();
        if (inputTabPrefix == null || inputTabPrefix.length() == 0) {
        	inputTabPrefix = NLS_Constants.LABEL_SQLNOTE;
        }
        if (inputTabPrefix != null && inputTabPrefix.length() > 0) {
        	prefixText.setText(inputTabPrefix);
        }
        
        /**
         * sql execute shortcut Opt group
         */
		group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = 5;
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_SQL_EXEC_OPT);
		
		execShortcutOptBtn = new Button(group, SWT.CHECK);
		execShortcutOptBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true , true));
		execShortcutOptBtn.setText(NLS_Constants.BUTTON_RUN_ALL_SQL_WITH_CTRL_ENTER);
		
		Boolean execOpt = (Boolean)optionsInstance.getStyle("KEY_EXEC_SHORTCUT_OPT");
		if (execOpt != null ) {
			execShortcutOptBtn.setSelection(execOpt);
		}
        /**
         * SQL Assistant Opt group
         */
		group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = 5;
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_SQL_ASSISTANT_OPT);
		
		sqlAssistantBtn = new Button(group, SWT.CHECK);
		sqlAssistantBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true , true));
		sqlAssistantBtn.setText(NLS_Constants.BUTTON_USE_SQL_ASSISTANT);
		
		Boolean sqlAssistantOpt = (Boolean)optionsInstance.getStyle("KEY_SQL_ASSISTANT_OPT");
		if (sqlAssistantOpt != null ) {
			sqlAssistantBtn.setSelection(sqlAssistantOpt);
		}else{
			sqlAssistantBtn.setSelection(true);
		}
		
		/*****
		 * Preference setting Import/Export group
		 ****/
		group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = 5;
		group.setLayoutData(gridData);
		group.setText(NLS_Constants.GROUP_PREFERENCE_IMPORT_EXPORT);
		
		Button importBtn = new Button(group, SWT.PUSH);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.widthHint = 70;
		importBtn.setLayoutData(gridData);
		importBtn.setText(NLS_Constants.LABEL_IMPORT);
		// Import changes stored settings outside any page, so it refreshes the open pages
		// afterwards; export only writes settings out and needs no refresh.
		importBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				optionsInstance.importPreferenceSetting();
				refreshPreferencePages();
			}
			
		});
		
		Button exportBtn = new Button(group, SWT.PUSH);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.widthHint = 70;
		exportBtn.setLayoutData(gridData);
		exportBtn.setText(NLS_Constants.LABEL_EXPORT);
		exportBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				optionsInstance.exportPreferenceSetting();
			}
		});
		
		return composite;
	}

	/**
	 * Visits only the root nodes of the workbench preference manager, not their children. Nodes
	 * whose page has not been created return null and are skipped, and this page's own init also
	 * runs, reloading its widgets.
	 */
	private void refreshPreferencePages() {
		PreferenceManager pm = PlatformUI.getWorkbench()
				.getPreferenceManager();
		IPreferenceNode[] nodes = pm.getRootSubNodes();
		if (nodes.length > 0) {			
			for (int i = 0; i < nodes.length; i++) {
				IPreferenceNode node = nodes[i];
				IPreferencePage page = node.getPage();
				if (page != null && page instanceof IWorkbenchPreferencePage) {
					IWorkbenchPreferencePage prefPage = (IWorkbenchPreferencePage)page;	
					prefPage.init(PlatformUI.getWorkbench());
				}				
			}//end for
		}//end if
	}
	
	/**
	 * Adds nothing to the inherited behaviour; edited widget values are dropped without being
	 * written.
	 */
	public boolean performCancel() {

		return super.performCancel();
	}

	protected void performDefaults() {
		// The defaults are only shown here: exec shortcut unchecked and assistant checked. performOk
		// stores them, so Cancel keeps the saved options.
		execShortcutOptBtn.setSelection(false);
		sqlAssistantBtn.setSelection(true);
		IPreferenceStore store = WorkbenchPlugin.getDefault()
				.getPreferenceStore();
		// Reads the store's default value, not its current one, so pressing Cancel afterwards
		// leaves the saved setting untouched.
		progBarShowInBgBtn.setSelection(store
				.getDefaultBoolean("RUN_IN_BACKGROUND"));
		prefixText.setText(NLS_Constants.LABEL_SQLNOTE);
		super.performDefaults();
	}

	/**
	 * Writes in this order: the two option flags, the workbench store value, a save of the
	 * workbench preferences through PrefUtil, and then the prefix.
	 */
	public boolean performOk() {
		
		// The selections go in as booleans, which is what the Boolean casts in init and
		// createContents expect when reading them back.
		optionsInstance.putStyle("KEY_EXEC_SHORTCUT_OPT", execShortcutOptBtn.getSelection());
		optionsInstance.putStyle("KEY_SQL_ASSISTANT_OPT", sqlAssistantBtn.getSelection());
		
		IPreferenceStore store = WorkbenchPlugin.getDefault()
				.getPreferenceStore();
		store.setValue("RUN_IN_BACKGROUND", progBarShowInBgBtn
				.getSelection());

		PrefUtil.savePrefs();
		
		// The text is stored as typed, even when empty; an empty prefix is later shown as
		// LABEL_SQLNOTE by the fallback in init and createContents.
		optionsInstance.setInputTabPrefix(prefixText.getText());
		
		return super.performOk();

	}

}
