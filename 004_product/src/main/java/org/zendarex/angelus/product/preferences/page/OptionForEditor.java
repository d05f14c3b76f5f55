/*
 * Preference page that edits two font setups, one for the styled text editor and one for the
 * table, plus the editor's tab size. init and createContents fill the widgets and the pending
 * fields from OptionsInstance; the font-dialog and arrow buttons then change only those fields and
 * labels. performOk pushes each pending value to the ResourceStyleManager as a
 * PropertyChangeEvent, writes it back with putStyle, fires the NatTable style update and calls
 * store. performDefaults loads the default constants into the fields and runs performOk at once.
 */
package org.zendarex.angelus.product.preferences.page;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.preferences.listener.ResourceStyleManager;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Fonts are kept as FontData.toString() strings and colors as RGB values, and they stay pending in
 * fields until performOk or performDefaults applies them.
 */
public class OptionForEditor extends PreferencePage implements IWorkbenchPreferencePage, IExported {

	/**
	 * Read-only combo holding the values 1 to 20; performOk parses its text as the tab size.
	 */
	private Combo tabSizeCombo = null;

	/**
	 * Pending editor font in the string form that new FontData(String) parses back; when it is
	 * null, applyTextFont does nothing.
	 */
	private String textFontDataStr = null;

	/**
	 * Pending editor foreground color; when it is null, applyTextForegroundColor does nothing.
	 */
	private RGB textForgroundColor = null;

	/**
	 * Pending table font string, filled by init, the table font dialog or the left-pointing arrow
	 * button.
	 */
	private String gridFontDataStr = null;

	/**
	 * Pending table foreground color, filled by init, the table font dialog or the left-pointing
	 * arrow button.
	 */
	private RGB gridForgroundColor = null;

	/**
	 * Name and size labels show the pending fonts. createContents creates them, and every method
	 * checks them for null or disposal before writing.
	 */
	private Label textFontNameLabel = null;

	private Label textFontSizeLabel = null;

	private Label tableFontNameLabel = null;

	private Label tableFontSizeLabel = null;

	@Override
	public void init(IWorkbench workbench) {
		// The workbench calls init before createContents, so on the first call the labels and
		// combo are still null and only the fields get filled.
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String fontDataStr = (String)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
		// Parsing and calling toString again gives the field the same string form that the dialog
		// handlers later store.
		FontData fontData = new FontData(fontDataStr);
		this.textFontDataStr = fontData.toString();
		
		// Runs only when init is called again while the controls are alive. It then refreshes the
		// shown name and height, for example "Consolas" and "10".
		if (this.textFontNameLabel != null && !this.textFontNameLabel.isDisposed() 
				&& this.textFontSizeLabel != null && !this.textFontSizeLabel.isDisposed()) {
			this.textFontNameLabel.setText(fontData.getName());
			this.textFontSizeLabel.setText(String.valueOf(fontData.getHeight()));
		}
		
		this.textForgroundColor = (RGB)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR");
		
		fontDataStr = (String)optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
		fontData = new FontData(fontDataStr);
		this.gridFontDataStr = fontData.toString();
		
		if (this.tableFontNameLabel != null && !this.tableFontNameLabel.isDisposed() 
				&& this.tableFontSizeLabel != null && !this.tableFontSizeLabel.isDisposed()) {
			this.tableFontNameLabel.setText(fontData.getName());
			this.tableFontSizeLabel.setText(String.valueOf(fontData.getHeight()));
		}
	
		this.gridForgroundColor = (RGB)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
		
		// Unboxing cast: the stored value must be an Integer, or this throws.
		int size = (Integer)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");
		
		if (this.tabSizeCombo != null && !this.tabSizeCombo.isDisposed()) {
			this.tabSizeCombo.setText(String.valueOf(size));
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		
        // Zero margins and a grab-all GridData let the single column fill the whole page area.
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTextFieldOption(parent);
		
		// The parent itself is returned as the page control, because all widgets were added
		// straight into it.
		return parent;
	}

	/**
	 * Builds two equal-width columns, the editor group on the left and the table group on the
	 * right. Each has a font row (caption, dialog button, arrow copy button), a font-information
	 * group and, for the editor only, the tab-size row.
	 */
	private void createTextFieldOption(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		OptionsInstance optInstance = OptionsInstance.getInstance();
		
		Group textGroup = new Group(composite, SWT.NONE);
		textGroup.setLayout(new GridLayout(2, false));
		textGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		textGroup.setText(NLS_Constants.LABEL_EDITOR);
		
		Composite fontComposite = new Composite(textGroup, SWT.NONE);
		GridLayout fontLayout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fontComposite.setLayout(fontLayout);
		GridData fontLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		fontLayoutData.horizontalSpan = 2;
		fontComposite.setLayoutData(fontLayoutData);
		
		Label label = new Label(fontComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_Font);
		
		Button button = new Button(fontComposite, SWT.NO_FOCUS);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.setText(NLS_Constants.TEXT_Font_Dialog);
		// Opens a FontDialog preset with the stored editor font and color, not the pending ones,
		// so an unapplied earlier choice is not shown as the starting point.
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Control control = (Control)e.getSource();
				
				FontDialog fontDialog = new FontDialog(control.getShell());
				
				OptionsInstance optInstance = OptionsInstance.getInstance();
				String storedFontDataStr = (String)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
				
				// setFontList needs an array, so the single stored font is wrapped in a
				// one-element array.
				if (storedFontDataStr != null) {
					FontData[] fontDataList = new FontData[1];
					fontDataList[0] = new FontData(storedFontDataStr);
					fontDialog.setFontList(fontDataList);
				}
				
				RGB forgGroundColor = (RGB)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR");
				
				if (forgGroundColor != null) {
					fontDialog.setRGB(forgGroundColor);
				}
				
				FontData fontData = fontDialog.open();
				
				// FontDialog.open returns null on Cancel, so the font field and labels keep their
				// previous values.
				if (fontData != null) {
					textFontDataStr = fontData.toString();
					textFontNameLabel.setText(fontData.getName());
					textFontSizeLabel.setText(String.valueOf(fontData.getHeight()));
					// Re-layout is needed because the new name or size can be wider than the old
					// label text.
					textFontSizeLabel.getParent().layout();
				}
				
				// The color is read whatever the font result was, so the color field can change
				// even when the dialog was cancelled.
				RGB rgb = fontDialog.getRGB();
				
				if (rgb != null) {
					textForgroundColor = rgb;
				}
			}
		});

		// Arrow button: copies the editor font settings to the table.
		Button applyTableButton = new Button(fontComposite, SWT.NO_FOCUS);
		applyTableButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// The arrow buttons change only the pending fields and labels; nothing reaches
		// OptionsInstance until performOk.
		applyTableButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/arrow_right.png"));
		applyTableButton.setToolTipText(NLS_Constants.TOOLTIP_Apply_Table_Font);
		applyTableButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Falls back to the default editor font, so the copy and the FontData parsing
				// below always get a string.
				if (textFontDataStr == null) {
					
					textFontDataStr = OptionsInstance.DEFAULT_TEXT_FONT_STRING;
					
				}
				
				// Both the font string and the color are copied, so the table takes the editor's
				// full appearance. The color may be null, and then applyGridForegroundColor skips
				// it.
				gridFontDataStr = textFontDataStr;
				gridForgroundColor = textForgroundColor;
				
				// Table Font Label
				tableFontNameLabel.setText(new FontData(gridFontDataStr).getName());
				tableFontSizeLabel.setText(String.valueOf(new FontData(gridFontDataStr).getHeight()));
				tableFontSizeLabel.getParent().layout();

			}
		});

		// Four-cell grid in two columns: caption then value, first for the font name and then for
		// the height.
		Group fontGroup = new Group(textGroup, SWT.NONE);
		fontGroup.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		fontGroup.setLayoutData(gridData);
		fontGroup.setText(NLS_Constants.GROUP_Font_Information);
		
		// Font Label
		label = new Label(fontGroup, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_Font + " :");
		
		// Font Name Label
		this.textFontNameLabel = new Label(fontGroup, SWT.NONE);
		this.textFontNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The labels start from the stored option, not from the fields, so they match init's
		// values when the page first opens.
		String storedFontDataStr = (String)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
		FontData fontData = new FontData(storedFontDataStr);
		this.textFontNameLabel.setText(fontData.getName());

		// Font Size Caption Label
		label = new Label(fontGroup, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_SIZE + " :");

		// Font Size Label
		this.textFontSizeLabel = new Label(fontGroup, SWT.NONE);
		this.textFontSizeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		String storedTextFontDataStr = (String)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
		fontData = new FontData(storedTextFontDataStr);
		this.textFontSizeLabel.setText(String.valueOf(fontData.getHeight()));

		Label tabSizeLabel = new Label(textGroup, SWT.NONE);
		tabSizeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tabSizeLabel.setText(NLS_Constants.TEXT_Tab_Size);

		this.tabSizeCombo = new Combo(textGroup, SWT.READ_ONLY);
		this.tabSizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Items are the strings "1" to "20", which lets indexOf find a stored size by its text.
		for (int i = 1; i <= 20; i++) {
			this.tabSizeCombo.add(String.valueOf(i));
		}
		
		int tabSize = (Integer)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");
		
		// Example: a stored size of 4 is found at index 3 and selected. A stored 32 is not in the
		// list, so the item for DEFAULT_TAB_SIZE is selected instead.
		if (this.tabSizeCombo.indexOf(String.valueOf(tabSize)) != -1) {
			this.tabSizeCombo.select(this.tabSizeCombo.indexOf(String.valueOf(tabSize)));
		} else {
			this.tabSizeCombo.select(this.tabSizeCombo.indexOf(String.valueOf(OptionsInstance.DEFAULT_TAB_SIZE)));
		}
		
		// Right-hand column, built like the editor side but bound to the GRID font and color keys.
		Group tableGroup = new Group(composite, SWT.NONE);
		tableGroup.setLayout(new GridLayout(2, false));
		tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		tableGroup.setText(NLS_Constants.LABEL_TABLE);

		Composite tableFontComposite = new Composite(tableGroup, SWT.NONE);
		GridLayout tableFontLayout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tableFontComposite.setLayout(tableFontLayout);
		GridData tableFontLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableFontLayoutData.horizontalSpan = 2;
		tableFontComposite.setLayoutData(tableFontLayoutData);
		
		Label tableLabel = new Label(tableFontComposite, SWT.NONE);
		tableLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tableLabel.setText(NLS_Constants.TEXT_Font);
		
		Button tableFontButton = new Button(tableFontComposite, SWT.NO_FOCUS);
		tableFontButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tableFontButton.setText(NLS_Constants.TEXT_Font_Dialog);
		// Same flow as the editor dialog handler, but it reads the grid keys and writes
		// gridFontDataStr, gridForgroundColor and the table labels.
		tableFontButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Control control = (Control)e.getSource();
				
				FontDialog fontDialog = new FontDialog(control.getShell());
				
				OptionsInstance optInstance = OptionsInstance.getInstance();
				String storedFontDataStr = (String)optInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
				
				if (storedFontDataStr != null) {
					FontData[] fontDataList = new FontData[1];
					fontDataList[0] = new FontData(storedFontDataStr);
					fontDialog.setFontList(fontDataList);
				}
				
				RGB forgGroundColor = (RGB)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
				
				if (forgGroundColor != null) {
					fontDialog.setRGB(forgGroundColor);
				}
				
				FontData fontData = fontDialog.open();
				
				if (fontData != null) {
					gridFontDataStr = fontData.toString();
					tableFontNameLabel.setText(fontData.getName());
					tableFontSizeLabel.setText(String.valueOf(fontData.getHeight()));
					tableFontSizeLabel.getParent().layout();
				}
				
				RGB rgb = fontDialog.getRGB();
				
				if (rgb != null) {
					gridForgroundColor = rgb;
				}
			}
		});

		// Arrow button: copies the table font settings to the editor.
		Button applyTextButton = new Button(tableFontComposite, SWT.NO_FOCUS);
		applyTextButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		applyTextButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/arrow_left.png"));
		applyTextButton.setToolTipText(NLS_Constants.TEXT_Apply_Text_Font);
		// Copies the table's pending font and color into the editor fields and refreshes the
		// editor labels.
		applyTextButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (textFontDataStr == null) {
					
					textFontDataStr = OptionsInstance.DEFAULT_TEXT_FONT_STRING;
					
				}

				textFontDataStr = gridFontDataStr;
				textForgroundColor = gridForgroundColor;
				
				// Font Name Label
				textFontNameLabel.setText(new FontData(textFontDataStr).getName());
				textFontSizeLabel.setText(String.valueOf(new FontData(textFontDataStr).getHeight()));
				textFontSizeLabel.getParent().layout();

			}
		});

		// Mirrors the editor's font-information group, with the labels that applyGridFont and
		// applyNatTableStyle refresh.
		Group tableFontGroup = new Group(tableGroup, SWT.NONE);
		tableFontGroup.setLayout(new GridLayout(2, false));
		GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableGridData.horizontalSpan = 2;
		tableFontGroup.setLayoutData(tableGridData);
		tableFontGroup.setText(NLS_Constants.GROUP_Font_Information);
		
		// Font Label
		tableLabel = new Label(tableFontGroup, SWT.NONE);
		tableLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tableLabel.setText(NLS_Constants.TEXT_Font + " :");
		
		// Font Name Label
		this.tableFontNameLabel = new Label(tableFontGroup, SWT.NONE);
		this.tableFontNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		String storedTableFontDataStr = (String)optInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
		fontData = new FontData(storedTableFontDataStr);
		this.tableFontNameLabel.setText(fontData.getName());

		// Font Size Caption Label
		tableLabel = new Label(tableFontGroup, SWT.NONE);
		tableLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tableLabel.setText(NLS_Constants.LABEL_SIZE + " :");

		// Font Size Label
		this.tableFontSizeLabel = new Label(tableFontGroup, SWT.NONE);
		this.tableFontSizeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		String storedTableSizeFontDataStr = (String)optInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
		fontData = new FontData(storedTableSizeFontDataStr);
		this.tableFontSizeLabel.setText(String.valueOf(fontData.getHeight()));

	}

	/**
	 * Applies the values in a fixed order, tab size first, then the editor font and color, then
	 * the table font and color, then the NatTable refresh. It calls store only when none of these
	 * threw.
	 */
	@Override
	public boolean performOk() {
		
		try {
			// The combo is read-only, so its text is one of the list items or empty. Empty text
			// makes parseInt throw in applyStyledTextTabSize.
			String tabSize = this.tabSizeCombo.getText();
			applyStyledTextTabSize(tabSize);
			applyTextFont();
			applyTextForegroundColor();
	
			applyGridFont();
			applyGridForegroundColor();

			applyNatTableStyle();
		} catch (Exception e) {
			e.printStackTrace();
			return super.performOk();
		}

		// Persists everything written by the apply methods above.
		OptionsInstance optInstance = OptionsInstance.getInstance();
		optInstance.store();
		
		return super.performOk();
	}

	/**
	 * Pattern shared by the apply methods: do nothing while the field is null, send the listener
	 * an event whose old value is null, and then write the value into OptionsInstance.
	 */
	private void applyGridForegroundColor() {

		if (this.gridForgroundColor != null) {
			
			OptionsInstance optInstance = OptionsInstance.getInstance();
			ResourceStyleManager styledTextListener = optInstance.getResourceStyleManager();
			PropertyChangeEvent event = new PropertyChangeEvent(this, "KEY_COMMON_OPTION_STYLED_GRID_COLOR", null, this.gridForgroundColor);
			styledTextListener.propertyChange(event);
			optInstance.putStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR", this.gridForgroundColor);
		}

	}

	/**
	 * Also resyncs the table labels with the string being applied, if they are still alive.
	 */
	private void applyGridFont() {

		if (this.gridFontDataStr != null) {
			
			OptionsInstance optInstance = OptionsInstance.getInstance();
			ResourceStyleManager styledTextListener = optInstance.getResourceStyleManager();
			PropertyChangeEvent event = new PropertyChangeEvent(this, "KEY_COMMON_OPTION_GRID_FONT", null, gridFontDataStr);
			styledTextListener.propertyChange(event);
			optInstance.putStyle("KEY_COMMON_OPTION_GRID_FONT", this.gridFontDataStr);

			if (this.tableFontNameLabel != null && !this.tableFontNameLabel.isDisposed() 
					&& this.tableFontSizeLabel != null && !this.tableFontSizeLabel.isDisposed()) {
				this.tableFontNameLabel.setText(new FontData(gridFontDataStr).getName());
				this.tableFontSizeLabel.setText(String.valueOf(new FontData(gridFontDataStr).getHeight()));
			}
		}

	}

	/**
	 * Called last in performOk. It writes both grid keys again and then asks the
	 * ResourceStyleManager to fire its NatTable style update.
	 */
	private void applyNatTableStyle() {
		OptionsInstance optInstance = OptionsInstance.getInstance();

		if (this.gridForgroundColor != null) {
			optInstance.putStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR", this.gridForgroundColor);
		}

		if (this.gridFontDataStr != null) {
			optInstance.putStyle("KEY_COMMON_OPTION_GRID_FONT", this.gridFontDataStr);

			if (this.tableFontNameLabel != null && !this.tableFontNameLabel.isDisposed() 
					&& this.tableFontSizeLabel != null && !this.tableFontSizeLabel.isDisposed()) {
				this.tableFontNameLabel.setText(new FontData(gridFontDataStr).getName());
				this.tableFontSizeLabel.setText(String.valueOf(new FontData(gridFontDataStr).getHeight()));
			}
		}

		// Fires after the grid values have been put, so the update comes once both grid keys hold
		// this page's values.
		ResourceStyleManager manager = optInstance.getResourceStyleManager();
		manager.fireNatTableStyle();
		
	}

	private void applyTextForegroundColor() {

		if (this.textForgroundColor != null) {
			
			OptionsInstance optInstance = OptionsInstance.getInstance();
			ResourceStyleManager styledTextListener = optInstance.getResourceStyleManager();
			PropertyChangeEvent event = new PropertyChangeEvent(this, "KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR", null, this.textForgroundColor);
			styledTextListener.propertyChange(event);
			optInstance.putStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR", this.textForgroundColor);
		}

	}

	/**
	 * Sends the editor font string to the listener, stores it, and refreshes the editor labels
	 * when they are still alive.
	 */
	private void applyTextFont() {

		if (this.textFontDataStr != null) {
			
			OptionsInstance optInstance = OptionsInstance.getInstance();
			ResourceStyleManager styledTextListener = optInstance.getResourceStyleManager();
			PropertyChangeEvent event = new PropertyChangeEvent(this, "KEY_COMMON_OPTION_STYLED_TEXT_FONT", null, textFontDataStr);
			styledTextListener.propertyChange(event);
			optInstance.putStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT", this.textFontDataStr);

			if (this.textFontNameLabel != null && !this.textFontNameLabel.isDisposed() 
					&& this.textFontSizeLabel != null && !this.textFontSizeLabel.isDisposed()) {
				this.textFontNameLabel.setText(new FontData(textFontDataStr).getName());
				this.textFontSizeLabel.setText(String.valueOf(new FontData(textFontDataStr).getHeight()));
			}
		}

	}

	/**
	 * Unlike the color and font methods, this one sends an event only on a real change. For
	 * example, old 4 and new 8 give an event with the new value 8; old 4 and new 4 send and write
	 * nothing.
	 */
	private void applyStyledTextTabSize(String tabSize) throws NumberFormatException {

		// Throws NumberFormatException on empty text, and performOk catches it.
		int newSize = Integer.parseInt(tabSize);
		OptionsInstance optInstance = OptionsInstance.getInstance();
		int oldSize = (Integer)optInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");

		if (newSize != oldSize) {

			ResourceStyleManager styledTextListener = optInstance.getResourceStyleManager();
			PropertyChangeEvent event = new PropertyChangeEvent(this, "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE", null, newSize);
			styledTextListener.propertyChange(event);
			optInstance.putStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE", newSize);
		}

	}

	/**
	 * Defaults are applied and stored at once through performOk, not kept pending until OK or
	 * Apply.
	 */
	@Override
	protected void performDefaults() {

		setDefaultValue();
		
		performOk();
		
		super.performDefaults();
	}

	/**
	 * Sets the combo, all four pending fields and the four labels to the OptionsInstance default
	 * constants.
	 */
	private void setDefaultValue() {
		
		// Selects the item whose text equals DEFAULT_TAB_SIZE, the same lookup used at creation.
		this.tabSizeCombo.select(this.tabSizeCombo.indexOf(String.valueOf(OptionsInstance.DEFAULT_TAB_SIZE)));
		this.textFontDataStr = OptionsInstance.DEFAULT_TEXT_FONT_STRING;
		this.textForgroundColor = OptionsInstance.DEFAULT_TEXT_FONT_COLOR;
		this.gridFontDataStr = OptionsInstance.DEFAULT_GRID_FONT_STRING;
		this.gridForgroundColor = OptionsInstance.DEFAULT_GRID_FONT_COLOR;
		
		this.textFontNameLabel.setText(OptionsInstance.DEFAULT_TEXT_FONT_STRING);
		// The heights are parsed from the default font strings that were just put in the fields.
		this.textFontSizeLabel.setText(String.valueOf(new FontData(this.textFontDataStr).getHeight()));
		
		this.tableFontNameLabel.setText(OptionsInstance.DEFAULT_TEXT_FONT_STRING);
		this.tableFontSizeLabel.setText(String.valueOf(new FontData(this.gridFontDataStr).getHeight()));
	}

}
