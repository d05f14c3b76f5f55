/*
 * Preference page for four data settings: the row fetch count, the text shown for null values in
 * grids, the date-time format, and whether copying includes column headers. createContents builds
 * one group per setting and fills it from OptionsInstance, and init refreshes those widgets only
 * if they already exist. performOk writes the widget values to OptionsInstance and pushes the null
 * text and date format through the ResourceStyleManager. It then fires the NatTable style and
 * stores the options. performDefaults resets the widgets and options, then notifies and stores the
 * same way.
 */
package org.zendarex.angelus.product.preferences.page;

import java.text.SimpleDateFormat;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.preferences.listener.ResourceStyleManager;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DataPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	Combo fetchCntCombo ;
	Combo nullValueCombo ;
	Combo dateFormatCombo;
	Button  headerCopyBT;
	/**
	 * Public and static, and its first entry serves as the fallback whenever no fetch count is
	 * stored.
	 */
	public static String[] fetchCntArr = {"500","1000","3000"};
	/**
	 * Only suggestions: the combo built from them is editable, so any other text can be typed.
	 */
	String[] nullValueArr = {"","(null)","<null>","{null}"};
	/**
	 * Read once when the page is built. The perform methods fetch the singleton again on their
	 * own.
	 */
	OptionsInstance  optionsInstance = OptionsInstance.getInstance();
	/**
	 * Create the preference page
	 */
	public DataPreferencePage() {
		super();
	}

	/**
	 * Create the preference page
	 * @param title
	 * @param image
	 */
	public DataPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * Create the preference page
	 * @param title
	 */
	public DataPreferencePage(String title) {
		super(title);
	}

	/**
	 * Initialize the preference page
	 */
	public void init(IWorkbench workbench) {
		// Initialize the preference page
		if (fetchCntCombo != null && !fetchCntCombo.isDisposed()) {
			// Each widget is touched only if it exists and is not disposed. When init runs before
			// createContents, all four blocks are skipped.
			String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");
			if(fetchCnt!=null) {
				fetchCntCombo.setText(fetchCnt);
			}else{
				// With nothing stored, the first entry, "500", is selected.
				fetchCntCombo.select(0);
			}
		}
		if (nullValueCombo != null && !nullValueCombo.isDisposed()) {
			// No fallback is used here, unlike for fetch count and date format.
			nullValueCombo.setText((String)optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT"));
		}

		if (dateFormatCombo != null && !dateFormatCombo.isDisposed()) {
			String format = (String)optionsInstance.getStyle("KEY_DATE_TIME_FORMAT");
			if(format!=null) {
				dateFormatCombo.setText(format);
			}else{
				dateFormatCombo.select(0);
			}			
		}
		if (headerCopyBT != null && !headerCopyBT.isDisposed()) {
			headerCopyBT.setSelection(optionsInstance.isIncHeaderColCopy());
		}
	}
	  /**
	   * Create the actual pages content
	   * @param parent the parent composite
	   */
	protected Control createContents(Composite parent) {
		    // The outer composite has zero margins and one column, so the four groups stack
		    // vertically, each filling the width.
		    Composite composite = new Composite(parent, SWT.NONE);
		    GridLayout gridLayout = new GridLayout(1, false);
	        gridLayout.marginWidth = 0;
	 	    gridLayout.marginHeight = 0;
		    composite.setLayout(gridLayout);
		    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    {
				Group group = new Group(composite, SWT.NONE);
				group.setLayout(new GridLayout(1, false));
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				group.setLayoutData(gridData);
				group.setText(NLS_Constants.LABEL_FETCH_ROWS);
				// READ_ONLY limits the choice to the three listed counts.
				fetchCntCombo = new Combo(group, SWT.READ_ONLY);
				fetchCntCombo.setToolTipText(NLS_Constants.LABEL_FETCH_COUNT);
				for (int i = 0; i < fetchCntArr.length; i++) {
					fetchCntCombo.add(fetchCntArr[i]);
				}
				String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");
				if(fetchCnt!=null) {
					fetchCntCombo.setText(fetchCnt);
				}else{
					fetchCntCombo.setText(fetchCntArr[0]);
				}
				gridData = new GridData(SWT.END, SWT.CENTER, false, false);
				fetchCntCombo.setLayoutData(gridData);
			}

		    {
				Group group = new Group(composite, SWT.NONE);
				group.setLayout(new GridLayout(1, false));
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				gridData.verticalIndent = 5;
				group.setLayoutData(gridData);
				group.setText(NLS_Constants.TEXT_NULL_Text);
				// DROP_DOWN without READ_ONLY lets the user type a null text that is not in the
				// list.
				nullValueCombo = new Combo(group,  SWT.DROP_DOWN);
				nullValueCombo.setToolTipText(NLS_Constants.TEXT_NULL_Text);
				for (int i = 0; i < nullValueArr.length; i++) {
					nullValueCombo.add(nullValueArr[i]);
				}
				nullValueCombo.setText((String)optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT"));

			}

		    {
			    Group group = new Group(composite, SWT.NONE);
				GridLayout gridLayout2 = new GridLayout(2, false);
				gridLayout2.horizontalSpacing = 20;
				group.setLayout(gridLayout2);
				GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, false);
				gridData2.verticalIndent = 5;
				
				group.setLayoutData(gridData2);
				group.setText(NLS_Constants.GROUP_DATE_FORMAT);
				Label label = new Label(group, SWT.NONE);
		        
				label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				label.setText(NLS_Constants.TEXT_DATE_TIME);
				// Style NONE keeps this combo editable, so custom patterns can be entered next to
				// DateTimeUtil.timestampFormats.
				dateFormatCombo = new Combo(group, SWT.NONE);
				dateFormatCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
				for (int i = 0; i < DateTimeUtil.timestampFormats.length; i++) {
					dateFormatCombo.add(DateTimeUtil.timestampFormats[i]);
				}
				String format = (String)optionsInstance.getStyle("KEY_DATE_TIME_FORMAT");
				if(format!=null) {
					dateFormatCombo.setText(format);
				}else{
					dateFormatCombo.select(0);
				}
				dateFormatCombo.addVerifyListener(new VerifyListener() {
					// Checks each edit by building a SimpleDateFormat from e.text, which is only
					// the inserted piece and not the whole combo text. If the constructor throws,
					// setting doit to false rejects the edit. For example, typing "yyyy" is
					// accepted, while typing "b" is rejected because b is not a pattern letter.
					public void verifyText(VerifyEvent e) {
						try{
							new SimpleDateFormat(e.text);
						}catch(Exception ee){
							e.doit = false;
						}
					}
				});	
			}

		    {
				Group group = new Group(composite, SWT.NONE);
				group.setLayout(new GridLayout(1, false));
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				gridData.verticalIndent = 5;
				group.setLayoutData(gridData);
				group.setText(NLS_Constants.GROUP_DATA_COPY);
				headerCopyBT = new Button(group, SWT.CHECK);
				headerCopyBT.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
				headerCopyBT.setText(NLS_Constants.TEXT_IncludeColumnHeader);
				headerCopyBT.setSelection(optionsInstance.isIncHeaderColCopy());
			}

		return composite;
	  }
 
	public boolean performCancel() {
		return super.performCancel();
	}

	/**
	 * Date format and fetch count are set to null in the options and their combos go back to the
	 * first entry. For null text only the combo shows the default, and the stored value is
	 * untouched until performOk.
	 */
	protected void performDefaults() {
		OptionsInstance  optionsInstance = OptionsInstance.getInstance();
		optionsInstance.putStyle("KEY_DATE_TIME_FORMAT", null);
		dateFormatCombo.select(0);
		
		optionsInstance.putStyle("KEY_CATALOG_FETCH_CNT", null);
		fetchCntCombo.select(0);
		
		String nullText = OptionsInstance.DEFAULT_GRID_NULL_TEXT;
		nullValueCombo.setText(nullText);
		// Header copy defaults to on, and the checkbox state is written back to the options.
		headerCopyBT.setSelection(true);
		optionsInstance.setIncHeaderColCopy(headerCopyBT.getSelection());
		
		optionsInstance.getResourceStyleManager().fireNatTableStyle();
		
		ResourceStyleManager listener = optionsInstance.getResourceStyleManager();
		// Sends listeners whatever getStyle now returns for the reset date format.
		listener.propertyChange(new PropertyChangeEvent(this, "KEY_DATE_TIME_FORMAT", null, optionsInstance.getStyle("KEY_DATE_TIME_FORMAT")));	
        
		OptionsInstance optInstance = OptionsInstance.getInstance();
		optInstance.store();
		super.performDefaults();
	}

	public boolean performOk() {
		OptionsInstance  optionsInstance = OptionsInstance.getInstance();
	    // The options are written before the events below, because the date-format event reads its
	    // value back through getStyle.
	    optionsInstance.putStyle("KEY_DATE_TIME_FORMAT", dateFormatCombo.getText());
		optionsInstance.putStyle("KEY_CATALOG_FETCH_CNT", fetchCntCombo.getText());
		optionsInstance.setIncHeaderColCopy(headerCopyBT.getSelection());
		// applyGridNullText sends its event first and stores the value afterwards.
		// applyXMNatTableStyle then stores it again and fires the NatTable style, and the next
		// line fires it once more.
		applyGridNullText();
		applyXMNatTableStyle();
		optionsInstance.getResourceStyleManager().fireNatTableStyle();
		
		ResourceStyleManager listener = optionsInstance.getResourceStyleManager();
		listener.propertyChange(new PropertyChangeEvent(this, "KEY_DATE_TIME_FORMAT", null, optionsInstance.getStyle("KEY_DATE_TIME_FORMAT")));	
        
		OptionsInstance optInstance = OptionsInstance.getInstance();
		optInstance.store();
		return super.performOk();
	}

	
	private void applyGridNullText() {
		// Trimmed before use, so " <null> " becomes "<null>".
		String nullValue = nullValueCombo.getText().trim();
		OptionsInstance  optInstance = OptionsInstance.getInstance();	
		ResourceStyleManager styledTextListener = optInstance.getResourceStyleManager();

		// The old value is passed as null, and the new value is the trimmed text.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "KEY_COMMON_OPTION_GRID_NULL_TEXT" , null, nullValue);
		styledTextListener.propertyChange(event);
	    optInstance.putStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT" , nullValue);
	}


	private void applyXMNatTableStyle() {
		OptionsInstance  optInstance = OptionsInstance.getInstance();	
		// Re-reads and trims the combo text on its own, so it stores the same value
		// applyGridNullText stored.
		String nullValue = nullValueCombo.getText().trim();
		optInstance.putStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT", nullValue);
		optionsInstance.getResourceStyleManager().fireNatTableStyle();

	}

}
