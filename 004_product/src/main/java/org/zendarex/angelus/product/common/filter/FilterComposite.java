/*
 * Builds an SWT filter bar with a pin toggle, a filter area, a save button with a separator, a
 * refresh button and a next-fetch button. setFilterItem rebuilds the filter area from a
 * FilterItem's ParamItems, creating a label, an optional operator combo and an input control for
 * each one, and records them in filterParams. addFilterParameters and addNextParameters later read
 * those widgets, or a fetched row, back into a caller's query map. setFilterValues either writes a
 * map back into the widgets or replaces them with a text label or link. The two-argument
 * constructor also adds a collapsible detail-search section that holds sub-search params and the
 * init-filter button.
 */
package org.zendarex.angelus.product.common.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist.AssistResult;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.DateUtils2;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implements DisposeListener so that setFilterValues can register it on a link target and learn
 * when that target is disposed.
 */
public class FilterComposite extends Composite implements IExported, DisposeListener{

	/**
	 * Row-layout holder whose children are disposed and rebuilt on every filter change, both for
	 * the parameter widgets and for the info label or link.
	 */
	private Composite filterArea = null;
	
	/**
	 * Item the widgets were built from; setFilterItem compares against it with equals to avoid a
	 * rebuild, and setFilterValues nulls it so the next call always rebuilds.
	 */
	private FilterItem filterItem = null;

	/**
	 * One entry per ParamItem, in item order, including next params (no widgets) but excluding
	 * params skipped by the customer-name check.
	 */
	private ArrayList<FilterParam> filterParams = new ArrayList<FilterParam>(1);
	
	private Button pinBtn = null;
	private Button saveBtn = null;
	private Button initFilterBtn = null;
	private Button nextBtn = null;
	private Button goBtn = null;
	
	/**
	 * When true, text-like values are upper-cased before being put into the query map.
	 */
	private boolean	isValueUpperCase = true;
	
	private Link infoLink = null;
	
	/**
	 * Map key whose presence makes setFilterValues show its String value as text instead of
	 * restoring widget values.
	 */
	public static final String __FILTER_LABEL__ = "__FILTER_LABEL__";
	/**
	 * Map key holding the target of the info link; it is used only when the target is a live
	 * Composite that implements ILinkSelection.
	 */
	public static final String __FILTER_LINK__ = "__FILTER_LINK__";
	public static final String __FILTER_PARAM__ = "__FILTER_PARAM__";
	
	/**
	 * Last map passed to setFilterValues; dispose and widgetDisposed read it and remove the label
	 * and link keys from it.
	 */
	private HashMap parameterMap = null;
	
	private Button changeModeBtn = null;
	
	private FormToolkit formToolKit = null;
	private Form form = null;
	
	private Section section = null;
	
	/**
	 * Used by the asynchronous schema loader to look up connection info; when it is null or empty,
	 * schema combos stay empty.
	 */
	public String connectionKey = null;
	
	/**
	 * Schema list cached after the first load and reused for every schema combo; it is reloaded
	 * only while it is null or empty.
	 */
	private List schemaList = null;
	
	/**
	 * Parent for sub-search params inside the detail section; only the two-argument constructor
	 * creates it, and it dies with the form.
	 */
	private Composite subFilterComposite = null;
	
	/**
	 * Ties a ParamItem to its widgets: label stays null for checkbox or unnamed params, and
	 * control stays null for next params.
	 */
	public class FilterParam{
		private Label label = null;
		private Control control = null;
		private ParamItem paramItem = null; 
		
		/**
		 * Read-only combo offering =, !=, <= and >=; it exists only when the ParamItem needs an
		 * operator.
		 */
		public Control operatorControl = null;
	}

	/**
	 * Eight columns: the first row gets pin, filter area, save, separator, refresh and next, and
	 * the form spanning eight columns wraps onto its own row below.
	 */
	public FilterComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout _g_composite = new GridLayout(8, false);
		
		_g_composite.horizontalSpacing 	= 	1;
		_g_composite.verticalSpacing 	= 	1;
		_g_composite.marginHeight 		= 	1;
		_g_composite.marginWidth 		= 	0;
		
		this.setLayout(_g_composite);
		
		// GridData only takes effect when the parent uses a GridLayout.
		GridData _g_composite_layout = new GridData(SWT.FILL, SWT.TOP, true , false );
		this.setLayoutData(_g_composite_layout);
		
		
		createCompositeControl(this);
		
		createSubFilterComposite(this);
	}
	
	/**
	 * Six columns, one per control in the row; no detail section is built, so initFilterBtn,
	 * section and form stay null.
	 */
	public FilterComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		GridLayout _g_composite = new GridLayout(6, false);
		
		_g_composite.horizontalSpacing 	= 	1;
		_g_composite.verticalSpacing 	= 	1;
		_g_composite.marginHeight 		= 	1;
		_g_composite.marginWidth 		= 	0;
		
		this.setLayout(_g_composite);
		
		GridData _g_composite_layout = new GridData(SWT.FILL, SWT.TOP, true , false );
		this.setLayoutData(_g_composite_layout);
		
		createCompositeControl1(this);
	}
	
	protected void createCompositeControl1(Composite parent){
		createPinBtn(parent);
		
		createFilterArea(parent);
		
		createExcelSave(parent);
		
		createRefreshBtn(parent);
		
		createNextBtn(parent);
	}

	/**
	 * The call order sets the column order of the bar; createCompositeControl1 builds the same
	 * row.
	 */
	protected void createCompositeControl(Composite parent){
		
		createPinBtn(parent);
		
		createFilterArea(parent);
		
		createExcelSave(parent);

		createRefreshBtn(parent);
		
		createNextBtn(parent);
	}
	
	/**
	 * Toggle style, so isPinCheck can read its pressed state.
	 */
	protected void createPinBtn(Composite parent){
		pinBtn = new Button(parent, SWT.TOGGLE|SWT.FLAT);
		pinBtn.setToolTipText(NLS_Constants.TEXT_Pin_the_Result);
		pinBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif"));
		pinBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	/**
	 * Grabs the spare width between the pin and save buttons, and starts with the no-filter label
	 * because the item is null.
	 */
	protected void createFilterArea(Composite parent){
		
		this.filterArea = new Composite(parent, SWT.NONE);

		RowLayout _r_filterArea = new RowLayout();
		_r_filterArea.marginTop 		= 	1;
		_r_filterArea.marginBottom 		= 	1;
		_r_filterArea.marginLeft 		= 	2;
		_r_filterArea.marginRight 		= 	1;
		_r_filterArea.marginHeight 		= 	1;
		_r_filterArea.marginWidth 		= 	1;
		this.filterArea.setLayout(_r_filterArea);
		
		GridData _g_layout = new GridData(SWT.FILL, SWT.CENTER, true , true );
		this.filterArea.setLayoutData(_g_layout);
		
		createFilterInfo(this.filterArea, null, null);
	}
	
	/**
	 * Disposes every child of parent. With isRemoveFilterParam it also forgets the recorded params
	 * and empties the detail section, recursing with false so the list is cleared only once. With
	 * false, the entries stay in filterParams with disposed controls, which the readers skip.
	 */
	private void disposeFilterInfo(Composite parent, boolean isRemoveFilterParam){
		Control[] childs = parent.getChildren();
		
		for(int i = 0 ; i < childs.length ; i++){
			childs[i].dispose();
		}
		
		if(isRemoveFilterParam){
			this.filterParams.clear();
			if(this.subFilterComposite != null && !this.subFilterComposite.isDisposed()){
				disposeFilterInfo(this.subFilterComposite, false);
			}
		}
	}
	
	/**
	 * Builds the widgets for each ParamItem in order. The detail section is used for sub-search
	 * params when it exists, and the filter area otherwise. Passing a null item shows the
	 * no-filter label instead.
	 */
	protected void createFilterInfo(Composite parent, FilterItem item, KeyListener listener){
		// Suppresses the left indent for the first param only; it turns false after any param that
		// reaches the end of the loop, next params included.
		boolean isFirst = true;
		
		this.filterItem = item;
		
		if(this.filterItem != null){
			
			ArrayList params = item.getParamItems();

			boolean isNeedSubFilter = false;
			Iterator iter = params.iterator();
			while(iter.hasNext()){
				FilterParam filterParam = new FilterParam();
				
				ParamItem paramItem = (ParamItem) iter.next();
				filterParam.paramItem = paramItem;
				
				// Next params get no widgets but are still recorded so that addNextParameters can
				// find them.
				if(!paramItem.isNextParam()){
					
					String name 	= 	filterParam.paramItem.getName();
					
					String toolTip 	= 	filterParam.paramItem.getToolTip();
					
					String[] values 	= 	filterParam.paramItem.getValues();
					
					String value 	= 	filterParam.paramItem.getValue();
					
					int size 		= 	filterParam.paramItem.getSize();
					boolean isCheck =	filterParam.paramItem.isCheckBox();
					
					boolean enable = filterParam.paramItem.isEnable();
					boolean visible = filterParam.paramItem.isVisible();
					
					String customerName = filterParam.paramItem.getCustomerName();
					
					
					boolean subSearch = filterParam.paramItem.isSubSearch();
					boolean needOperator = filterParam.paramItem.isNeedOperator();
					LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
					
					// Params reserved for another licensed customer are skipped entirely and never
					// recorded.
					if(customerName != null){
						if(!licenseInfo.getCustomerName().equals(customerName)){
							continue;
						}
					}
					
					
					
					Composite itemParent = null;
					Object layoutData = null;
					String fontKey = null;
					
					// Sub-search params go into the detail section. subFilterComposite is only
					// created by the two-argument constructor; without it they go into the main row.
					if(subSearch && this.subFilterComposite != null && !this.subFilterComposite.isDisposed()){
						// Remembers that at least one param went into the section; if none did,
						// the form is disposed after the loop.
						isNeedSubFilter = subSearch;
						
						itemParent = this.subFilterComposite;
						layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
						fontKey = "BASE_TEXT_FONT_SIZE_8";
						
					}else{
						itemParent = parent;
						layoutData = new RowData();
						fontKey = "BASE_TEXT_FONT";
					}
					
					Composite filterItemComposite = new Composite(itemParent, SWT.NONE);
					// Label plus input needs two columns; the operator combo goes between them as
					// a third.
					int numColumns = 2;
					
					if(needOperator){
						numColumns = 3;
					}
					
					GridLayout gridLayout = new GridLayout(numColumns, false);
					gridLayout.horizontalSpacing = 0;
			        gridLayout.verticalSpacing = 0;
			        gridLayout.marginHeight = 0;
			        gridLayout.marginWidth = 0;
					
					filterItemComposite.setLayout(gridLayout);
					filterItemComposite.setLayoutData(layoutData);
					
					// A checkbox keeps an empty placeholder in the label column because the toggle
					// button shows the name itself.
					if(isCheck){
						new Label(filterItemComposite, SWT.NONE);
					}else{
				
						if(name != null && name.length() > 0){
							
							filterParam.label = new Label(filterItemComposite, SWT.NONE);
							filterParam.label.setText(name + " ");
							filterParam.label.setVisible(visible);
							ResourceFactory.applyFont(filterParam.label, fontKey);
							GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
							// Spaces each labelled item 10 pixels from the one before it in the
							// row.
							if(!isFirst){
								gridData.horizontalIndent = 10;
							}
							
							filterParam.label.setLayoutData(gridData);
						}
					}
					if(needOperator){
						Combo combo = new Combo(filterItemComposite, SWT.FLAT|SWT.READ_ONLY);
						combo.add("=");
						combo.add("!=");
						combo.add("<=");
						combo.add(">=");
						combo.select(0);
						
						GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
						gridData.verticalAlignment = SWT.CENTER;
						gridData.horizontalAlignment = SWT.CENTER;
						combo.setLayoutData(gridData);
						
						filterParam.operatorControl = combo;
						
						ResourceFactory.applyFont(filterParam.operatorControl, fontKey);
						
					}
					if(isCheck){
						Button checkBtn = new Button(filterItemComposite, SWT.TOGGLE);
						checkBtn.setText(name);
						filterParam.control = checkBtn;
					}else if(values != null){
						
						// Schema combos stay editable so a schema name can be typed; all other
						// value combos are read-only.
						int style = SWT.FLAT;
						
						if(!isSchemaParam(name)){
							style |= SWT.READ_ONLY; 
						}
						Combo combo = new Combo(filterItemComposite, style);
						// Selects the entry equal to the default value; if several are equal, the
						// last one stays selected.
						for(int j = 0 ; j < values.length ; j++){
							combo.add(values[j], j);
							
							if(value != null && values[j].equals(value)){
								combo.select(j);
							}
						}
						
						// Clears the items just added and refills the combo later from the
						// connection's schema list.
						if(isSchemaParam(name)){
							setDataSchemaCombo(combo);
						}
						
						filterParam.control = combo;
					}else{
						
						// A value of exactly "yyyy-MM-dd" picks a date chooser and is reused as
						// its display pattern.
						if(value != null && value.equals("yyyy-MM-dd")){
							DateChooserCombo dateDcc = new DateChooserCombo(filterItemComposite, SWT.BORDER);
							dateDcc.setFormatter(new DateFormatter(value));
							
							// With an operator the date starts empty; otherwise it starts at
							// DateUtils2.getDateObject().
							if(!needOperator){
								dateDcc.setValue(DateUtils2.getDateObject());
							}
							
							filterParam.control = dateDcc;
							GridData gridData = (GridData)(dateDcc.getChildren()[0]).getLayoutData();
							
							gridData.verticalAlignment = SWT.CENTER;
							dateDcc.setLayoutData(gridData);
						}else{
						
							Text text = new Text(filterItemComposite, SWT.LEFT|SWT.BORDER|SWT.SINGLE);
							if(value != null){
								text.setText(value);
							}
							filterParam.control = text;
							
							// select the whole text when the field loses focus
							text.addFocusListener(new FocusListener(){

								@Override
								public void focusGained(FocusEvent e) {
								}

								@Override
								public void focusLost(FocusEvent e) {
									Text text = (Text)e.getSource();
									text.selectAll();
								}
								
							});
											
						}
					}
					
					// The tooltip, enabled and visible flags from the ParamItem apply to every
					// input control, whatever its type.
					filterParam.control.setToolTipText(toolTip);
					filterParam.control.setEnabled(enable);
					filterParam.control.setVisible(visible);
					
					ResourceFactory.applyFont(filterParam.control, fontKey);
					
					GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
					// The ParamItem size becomes the preferred width in pixels.
					gridData.widthHint = size;
					filterParam.control.setLayoutData(gridData);
					
					// The caller's key listener is attached to input controls only, not to labels
					// or operator combos.
					if(listener != null){
						filterParam.control.addKeyListener(listener);
					}
				}
				
				this.filterParams.add(filterParam);

				isFirst = false;
			}
			
			// With no sub-search param, the empty detail section is removed. This also disposes
			// subFilterComposite, so later sub-search params fall back to the main row.
			if(!isNeedSubFilter){
				if(form != null){
					form.dispose();
				}
				if(formToolKit != null){
					formToolKit.dispose();
				}
			}
			
		}else{
			Label label = new Label(parent, SWT.NONE);
			label.setText(NLS_Constants.TEXT_None_filter_applied);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			label.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		}
	}
	
	/**
	 * Exact, case-sensitive name match. It decides editable combos, the asynchronous schema fill,
	 * LIKE formatting of combo values and setText on restore.
	 */
	private boolean isSchemaParam(String paramName){
		boolean rtn = false;
		
		if(paramName == null){
			return rtn;
		}
		
		if(paramName.equals("TABSCHEMA") //$NON-NLS-1$
				|| paramName.equals("OWNER") //$NON-NLS-1$
				|| paramName.equals("CREATOR") //$NON-NLS-1$
				|| paramName.equals("OBJECT_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("TABLE_SCHEMA")//$NON-NLS-1$
				|| paramName.equals("SCHEMA_NAME") //$NON-NLS-1$
				|| paramName.equals("INDEX_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("VIEW_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("FUNCTION_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("PROCEDURE_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("TRIGGER_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("EVENT_SCHEMA") //$NON-NLS-1$
				|| paramName.equals("SCHEMA")){ //$NON-NLS-1$
			rtn = true;
		}
		
		return rtn;
	}
	
	/**
	 * Empties the combo at once and fills it in a later asyncExec on the workbench display. It
	 * loads the schema list only if the cache is empty, and adds each item's trimmed replace
	 * string. Disposal is checked inside the runnable because the combo may be disposed before it
	 * runs.
	 */
	private void setDataSchemaCombo(final Combo combo){
		
		if(!combo.isDisposed()){
			combo.removeAll();
			PluginInstance.getInstance().getPluginWindow().getWorkbench()
					.getDisplay().asyncExec(new Runnable(){
	
						public void run() {
							
							if(connectionKey != null && connectionKey.length() > 0){
								
								if(schemaList == null || schemaList.size() == 0){
									ConnectionInfo	info	=	PluginInstance.getInstance().getConnectionInfo(connectionKey);
									
									AssistResult result = info.getSqlAssistAction().getModel().getSchemaList();
									schemaList = result.getItemList();
								}
								
								if(schemaList != null && schemaList.size() > 0){
									
									Iterator iter = schemaList.iterator();
									while(iter.hasNext()){
										AssistResult.AssistItem item = (AssistResult.AssistItem)iter.next();
										String schema = item.getReplaceStr().trim();
										
										if(combo.isDisposed()){
											break;
										}
										
										combo.add(schema);
									}
								}
								
								if(!combo.isDisposed()){
									combo.redraw();
								}
								
							}
						}
					});
		}
	}
	
	/**
	 * Nesting is form, body, twistie section, a two-column client cp, then subFilterComposite with
	 * the init button beside it. The same GridLayout instance is set on form, body and section.
	 */
	private void createSubFilterComposite(Composite parent){
		
		formToolKit = new FormToolkit(parent.getDisplay());
		
		form = formToolKit.createForm(parent);
		
		GridLayout _g_sub_composite = new GridLayout(1, false);
		
		_g_sub_composite.horizontalSpacing 	= 	0;
		_g_sub_composite.verticalSpacing 	= 	0;
		_g_sub_composite.marginHeight 		= 	0;
		_g_sub_composite.marginWidth 		= 	0;
		
		form.setLayout(_g_sub_composite);
		
		GridData _g_sub_composite_layout = new GridData(SWT.FILL, SWT.TOP, true , false );
		// Spans all eight parent columns so the section takes a full row under the buttons.
		_g_sub_composite_layout.horizontalSpan = 8;
		form.setLayoutData(_g_sub_composite_layout);
		
		Composite composite = form.getBody();
		composite.setLayout(_g_sub_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true , false));
		
		section = formToolKit.createSection(composite, Section.TWISTIE | Section.TITLE_BAR | Section.CLIENT_INDENT | Section.COMPACT);
		section.setLayout(_g_sub_composite);
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true , false));
		section.setText(NLS_Constants.TEXT_Detail_search);
		
		ThemeManager themeManager = ThemeManager.getInstance();
		Color color = themeManager.getCompositeBackgroundColor();
		section.setTitleBarBackground(color);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		
		Composite cp = new Composite(section, SWT.NONE);
		GridLayout _g_sub_composite1 = new GridLayout(2, false);
		
		_g_sub_composite1.horizontalSpacing 	= 	0;
		_g_sub_composite1.verticalSpacing 	= 	0;
		_g_sub_composite1.marginHeight 		= 	0;
		_g_sub_composite1.marginWidth 		= 	0;
		
		cp.setLayout(_g_sub_composite1);
		cp.setBackground(section.getBackground());
		
		
		// Two columns, so sub-search items flow two per row.
		subFilterComposite = new Composite(cp, SWT.NONE);
		
		_g_sub_composite1 = new GridLayout(2, false);
		
		_g_sub_composite1.horizontalSpacing 	= 	0;
		_g_sub_composite1.verticalSpacing 	= 	2;
		_g_sub_composite1.marginHeight 		= 	0;
		_g_sub_composite1.marginWidth 		= 	0;
		
		subFilterComposite.setLayout(_g_sub_composite1);
		subFilterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true , false));
		
		section.setClient(cp);		
		
		formToolKit.paintBordersFor(cp);
		
		ResourceFactory.applyFont(section, "BASE_TEXT_FONT");
		
		
		
		// Placed in the client's second column, to the right of the sub-search params.
		createInitFilterBtn(cp);
	}
	
	protected void createExcelSave(Composite parent){
		this.saveBtn = new Button(parent, SWT.PUSH|SWT.FLAT);
		this.saveBtn.setToolTipText(NLS_Constants.TOOLTIP_Save_To_Excel);
		this.saveBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/ExcelSave.png"));
		this.saveBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		// A vertical separator of 5 by 25 pixels divides the save button from the refresh and next
		// buttons.
		Label line = new Label(parent, SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.horizontalIndent = 4;
		gridData.widthHint = 5;
		gridData.heightHint = 25;
		line.setLayoutData(gridData);
	}
	
	protected void createInitFilterBtn(Composite parent){
		this.initFilterBtn = new Button(parent, SWT.PUSH|SWT.FLAT);
		this.initFilterBtn.setToolTipText("init Filter");
		this.initFilterBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Init.png"));
		this.initFilterBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	
	protected void createRefreshBtn(Composite parent){
		this.goBtn = new Button(parent, SWT.PUSH|SWT.FLAT);
		this.goBtn.setToolTipText(NLS_Constants.TOOLTIP_GO);
		this.goBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		this.goBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	protected void createNextBtn(Composite parent){
		this.nextBtn = new Button(parent, SWT.PUSH|SWT.FLAT);
		this.nextBtn.setToolTipText(NLS_Constants.TOOLTIP_Next_fetch);
		this.nextBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/NextFetch.png"));
		this.nextBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	/**
	 * Returns the pressed state of the first live, enabled and visible toggle whose property
	 * equals "__LIKE_SEARCH__", ignoring case. If no such toggle exists it returns false, which
	 * means prefix matching.
	 */
	private boolean getSearchLike(){
		boolean rtn = false;
		
		Iterator iter = this.filterParams.iterator();
		
		while(iter.hasNext()){
			
			FilterParam filterParam = (FilterParam)iter.next();
			
			if(filterParam.control == null){
				continue;
			}
			
			if(filterParam.control.isDisposed() || 
					!filterParam.paramItem.isEnable()||
					!filterParam.paramItem.isVisible()){
				continue;
			}
			
			String property = filterParam.paramItem.getProperty();
			
			if(property.equalsIgnoreCase("__LIKE_SEARCH__") && filterParam.control instanceof Button){
				rtn = ((Button)filterParam.control).getSelection();
				

				break;
			}
		}
		
		return rtn;
	}
	
	/**
	 * An equal item keeps the current widgets, their values and their listeners, and the new
	 * keyListener is not attached. A different item rebuilds everything, and null resets to the
	 * no-filter label.
	 */
	public void setFilterItem(FilterItem item,KeyListener keyListener){
		if(item != null){

			if(this.filterItem != null && this.filterItem.equals(item)){
				
			}else{
				this.disposeFilterInfo(this.filterArea, true);
				
				createFilterInfo(this.filterArea, item, keyListener);
			}
		}else{
			
			this.disposeFilterInfo(this.filterArea, true);
			
			createFilterInfo(this.filterArea, null, null);		
		}
	}
	
	/**
	 * For each live, enabled, visible param, this puts the property's value into paramMap or
	 * removes the key when the value is empty, so values from an earlier run do not linger. Text
	 * and schema values are trimmed, optionally upper-cased and given wildcards: "abc" becomes
	 * "ABC%", or "%ABC%" when like search is on.
	 */
	public void addFilterParameters(HashMap paramMap){
		
		boolean isSearchLike = getSearchLike();
		
		Iterator iter = this.filterParams.iterator();
		
		while(iter.hasNext()){
			
			FilterParam filterParam = (FilterParam)iter.next();
			
			if(filterParam.control == null){
				continue;
			}
			
			if(filterParam.control.isDisposed() || 
					!filterParam.paramItem.isEnable()||
					!filterParam.paramItem.isVisible()){
				continue;
			}
			
			String customerName = filterParam.paramItem.getCustomerName();
			// The same customer check as createFilterInfo, applied again on each read.
			LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
			
			if(customerName != null){
				if(!licenseInfo.getCustomerName().equals(customerName)){
					continue;
				}
			}
			
			String property = filterParam.paramItem.getProperty();
			
			String name = filterParam.paramItem.getName();
			
			String value = null;
			
			boolean isLike = false;
			
			if(filterParam.control instanceof Button){
				// A toggle always yields "true" or "false", so its key is never removed.
				value = String.valueOf(((Button)filterParam.control).getSelection());
			}else if(filterParam.control instanceof Combo){
				
				// combo에 "=50:text" 같이 띄워주기 위해서 ":" 표시 삽입 
				value = ((Combo)filterParam.control).getText();
				// A colon at index 0 keeps the whole text; otherwise only the trimmed part before
				// the first colon is sent, so "=50:text" yields "=50".
				if( value.indexOf(":") > 0 ){
					value = value.split(":")[0].trim(); 
				}
				
				// Schema combos can hold typed names, so they get the same wildcard treatment as
				// text fields.
				if(isSchemaParam(name)){
					isLike = true;
				}
					
			}else if(filterParam.control instanceof DateChooserCombo){
				value = ((DateChooserCombo)filterParam.control).getText();
				// Text made only of dashes and spaces counts as no date, so the key is removed.
				if(value.replaceAll("-","").trim().length() == 0){
					value = null;
				}
			}else{
				value = ((Text)filterParam.control).getText();			
				isLike = true;
			}
			
			if(value != null && value.length() > 0){
				if(isLike){
					value = value.trim();
					
					if(isValueUpperCase){
						value = value.toUpperCase();
					}
					
					if(isSearchLike){
						value = "%"+value+"%";
					}else{
						value = value+"%";
					}
				}
				
				paramMap.put(property, value);
			}else{
				paramMap.remove(property);
			}
			
			String operatorValue = null;
			// The operator is stored under the property plus "OPERATOR": a property AGE with ">="
			// selected puts AGEOPERATOR=">=".
			String operatorProperty = property + "OPERATOR";
			
			if(filterParam.operatorControl instanceof Combo){
				operatorValue = ((Combo)filterParam.operatorControl).getText();
			}
			
			if(operatorValue != null && operatorValue.length() > 0){
				paramMap.put(operatorProperty, operatorValue);
			}else{
				paramMap.remove(operatorProperty);
			}
			
		}
	}
	
	/**
	 * For each next param, copies the nextRow value found under the param's name into paramMap
	 * under its property. A null row or a missing value removes the key instead.
	 */
	public void addNextParameters(LinkedHashMap nextRow, HashMap paramMap){
		Iterator iter = this.filterParams.iterator();
		
		while(iter.hasNext()){
			
			FilterParam filterParam = (FilterParam)iter.next();
			
			if(filterParam.paramItem != null 
					&& filterParam.paramItem.isNextParam()){
				String name = filterParam.paramItem.getName();
				String property = filterParam.paramItem.getProperty();
				
				if(nextRow != null){
					
					Object value = nextRow.get(name);
					
					if(value != null){
						paramMap.put(property, value);
					}else{
						paramMap.remove(property);
					}
				}else{
					paramMap.remove(property);
				}
			}
		}
	}
	
	/**
	 * Without the label key, this restores each labelled, live control from the map by property.
	 * Params with no label, such as checkboxes, are not restored. With the label key, the widgets
	 * are replaced by a link or a plain label showing that text.
	 */
	public void setFilterValues(HashMap parameterMap){
		
		this.parameterMap = parameterMap;
		
		if(!parameterMap.containsKey(__FILTER_LABEL__)){
			
			getSearchLike();
			
			Iterator iter = this.filterParams.iterator();
			
			while(iter.hasNext()){
				FilterParam filterParam = (FilterParam)iter.next();
				
				if(filterParam.label != null && filterParam.control != null && !filterParam.control.isDisposed()){
					String value = (String)parameterMap.get(filterParam.paramItem.getProperty());
					
					if(value != null){
						// Strips one leading and one trailing % to undo the wildcards, so "%ABC%"
						// shows as "ABC"; upper-casing is not undone.
						if(value.startsWith("%")){
							value = value.substring(1, value.length());
						}
						
						if(value.endsWith("%")){
							value = value.substring(0, value.length()-1);
						}
						
						if(filterParam.control instanceof Button){
							((Button)filterParam.control).setSelection(Boolean.parseBoolean(value));
						}else if(filterParam.control instanceof Combo){
							
							int i = 0;
							Combo combo = (Combo)filterParam.control;
							String[] items = combo.getItems();
							// Compares only the part before a colon, as addFilterParameters sends
							// it; when nothing matches, i ends equal to items.length.
							for(i = 0 ; i < items.length ; i++){
								String itemValue = items[i];
								if( itemValue.indexOf(":") > 0 ){
									itemValue = itemValue.split(":")[0].trim();
								}
								
								if(itemValue.equals(value)){
									combo.select(i);
									break;
								}
							}
							
							String name = filterParam.paramItem.getName();
							
							// An empty non-schema combo is left unchanged; a schema combo always
							// takes the value as typed text.
							if(items.length > 0 && i == items.length && !isSchemaParam(name)){
								// value not among the items: add it in front and select it
								combo.add(value, 0);
								combo.select(0);
							}else{
								if(isSchemaParam(name)){
									combo.setText(value);
								}
							}
							
						}else if(filterParam.control instanceof DateChooserCombo){
							((DateChooserCombo)filterParam.control).setValue(DateUtils2.stringToDate(value, "yyyy-MM-dd"));
						}else{
							((Text)filterParam.control).setText(value);
						}
					}
				}
			}
		}else{
			// Keeps filterParams but disposes their widgets; readers skip disposed controls until
			// setFilterItem rebuilds.
			disposeFilterInfo(this.filterArea, false);
			this.filterItem = null;
			
			String filterInfo = (String)parameterMap.get(__FILTER_LABEL__);
			
			if(parameterMap.containsKey(__FILTER_LINK__)){
				
				infoLink = new Link(this.filterArea, SWT.NONE);
				infoLink.setText(filterInfo);
				// The tooltip drops the upper-case <A> and </A> tags, so "<A>orders</A>" shows as
				// "orders".
				infoLink.setToolTipText(filterInfo.replaceAll("<[/]*A>",""));
				
				ResourceFactory.applyFont(infoLink, "BASE_TEXT_FONT");
				
				Object linkTarget = parameterMap.get(__FILTER_LINK__);
				
				// The link is enabled only for a live Composite that implements ILinkSelection.
				// Removing the dispose listener before adding it keeps the listener registered
				// once across repeated calls.
				if(linkTarget != null && linkTarget instanceof Composite && !((Composite)linkTarget).isDisposed()
						&& linkTarget instanceof ILinkSelection){
					
					((Composite)linkTarget).removeDisposeListener(this);
					((Composite)linkTarget).addDisposeListener(this);
					
					infoLink.setEnabled(true);
					
					// The target is kept on the link so the click handler reads the current one;
					// widgetDisposed clears it.
					infoLink.setData(__FILTER_LINK__, linkTarget);
					infoLink.addSelectionListener(new SelectionAdapter(){
						
						public void widgetSelected(SelectionEvent e) {
							super.widgetSelected(e);
							
							Object obj = ((Link)e.getSource()).getData(__FILTER_LINK__);
							
							if(obj != null && obj instanceof ILinkSelection){
								((ILinkSelection)obj).linkSelection(e);
							}
						}
					});
				}else{
					infoLink.setEnabled(false);
				}
			}else{
				CLabel infoLabel = new CLabel(this.filterArea, SWT.SHADOW_NONE);
				
				infoLabel.setText(filterInfo);
			}
			
			// The new children are created after the last layout, so the area must be laid out
			// again to show them.
			this.filterArea.layout();
		}
	}

	
	public Button getPinBtn(){
		return pinBtn;
	}
	
	/**
	 * False when the pin button is missing or disposed.
	 */
	public boolean isPinCheck(){
		return this.pinBtn != null && !this.pinBtn.isDisposed() ? this.pinBtn.getSelection() : false;
	}
	
	public Button getNextBtn(){
		return this.nextBtn;
	}
	
	public Button getGoBtn(){
		return this.goBtn;
	}
	
	public Button getSaveBtn(){
		return this.saveBtn;
	}
	
	public Button getInitFilterBtn(){
		return this.initFilterBtn;
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void setValueUpperCase(boolean isUpperCase){
		this.isValueUpperCase = isUpperCase;
	}
	
	public boolean isUpperCase(){
		return this.isValueUpperCase;
	}
	
	/**
	 * Resets only sub-search params, and only while the detail section is expanded. Combos go to
	 * index 0, dates are cleared, and text and toggles return to the ParamItem defaults. It reads
	 * section whenever a sub-search param is present, so that section must exist.
	 */
	public void initFilterParams(){
		
		if(filterParams != null){
			Iterator iter = filterParams.iterator();
			while(iter.hasNext()){
				FilterParam param = (FilterParam)iter.next();
				boolean subSearch = param.paramItem.isSubSearch();
				Control controls = param.control;
				String value = param.paramItem.getValue();
				if(subSearch && section.isExpanded()){
					
					if(param.operatorControl != null){
						Combo cb = (Combo)param.operatorControl;
						cb.select(0);
					}
					
					if(controls instanceof Button){
						((Button)controls).setSelection(Boolean.parseBoolean(value));
					}else if(controls instanceof Combo){
						Combo cb = (Combo)controls;
						cb.select(0);
					}else if(controls instanceof DateChooserCombo){
						DateChooserCombo cb = (DateChooserCombo)controls;
						cb.setValue(null);
					}else{
						Text txt = (Text)controls;
						txt.setText(value == null ? "" : value);
					}
				}
			}
		}
	}
		
	/**
	 * Also unregisters from the link target so the target's later disposal does not call back into
	 * this disposed composite.
	 */
	public void dispose(){
		super.dispose();
		
		if(this.parameterMap != null){
			Object linkTarget = this.parameterMap.get(__FILTER_LINK__);
			if(linkTarget != null && linkTarget instanceof Composite 
					&& linkTarget instanceof ILinkSelection 
					&& !((Composite)linkTarget).isDisposed()){
				((Composite)linkTarget).removeDisposeListener(this);
			}
		}
	}

	/**
	 * Runs when the link target is disposed. It disables the link, drops the stored target, and
	 * removes the label and link keys from the shared map, so a later setFilterValues with that
	 * map restores widgets instead.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if(this.infoLink != null && !this.infoLink.isDisposed()){
			this.infoLink.setEnabled(false);
			this.infoLink.setData(__FILTER_LINK__, null);
		}
		
		this.parameterMap.remove(__FILTER_LABEL__);
		this.parameterMap.remove(__FILTER_LINK__);
		
	}
	
	/**
	 * After this, sub-search params built by a later setFilterItem go into the main row, because
	 * subFilterComposite is disposed with the form.
	 */
	public void hideSubFilterArea(){
		if(this.formToolKit != null){
			formToolKit.dispose();
		}
		
		if(this.form != null){
			form.dispose();
		}
	}
	
	/**
	 * Sets the hint message only on the first Text control in filterParams; other fields keep no
	 * hint.
	 */
	public void setExecuteMessage(){
		if(this.filterParams != null && this.filterParams.size() > 0){
			
			for(int i = 0 ; i < this.filterParams.size() ; i++){
				FilterParam filterParam = this.filterParams.get(i);
				
				Control control = filterParam.control;
				if(control instanceof Text){
					((Text)control).setMessage(NLS_Constants.MESSAGE_ENTER_FILTER_STRING);
					break;
				}
			}
		}
	}
}
