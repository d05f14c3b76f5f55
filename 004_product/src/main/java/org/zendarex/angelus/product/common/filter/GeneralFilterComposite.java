/*
 * Builds a filter bar from a FilterItem model, turning each parameter into a labelled input (a
 * combo, date chooser or text box, optionally preceded by an operator combo). It later reads those
 * inputs back into a query parameter map. setFilterItem tears down and rebuilds the widgets and
 * the filterParams list. addFilterParameters and addNextParameters copy values into a caller's
 * map, while setFilterValues pushes map values back into the widgets or replaces them with a plain
 * or linked summary. Parameters flagged as sub-search go into a collapsible detail section that is
 * created on demand and disposed when no parameter needs it.
 */
package org.zendarex.angelus.product.common.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.DateUtils2;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
 * Registers itself as a dispose listener on a link target, so the summary link can be disabled
 * when that target goes away.
 */
public class GeneralFilterComposite extends Composite implements IExported, DisposeListener {

	/**
	 * Pairs one ParamItem with the widgets built for it; for next-row parameters only paramItem is
	 * set, and operatorControl is set only when the item needs an operator.
	 */
	public class FilterParam {
		/**
		 * フィルターパラメータ名ラベルです。
		 */
		private Label label = null;
		
		/**
		 * フィルターパラメータ入力用コントロールです。
		 */
		private Control control = null;
		
		/**
		 * フィルターパラメータ入力用コントロールの演算子。
		 */
		public Control operatorControl = null;
		
		/**
		 * フィルターパラメータモデルです。
		 */
		private ParamItem paramItem = null;
	}
	
	/**
	 * Key in the parameter map whose value replaces the filter widgets with a summary text.
	 */
	public static final String __FILTER_LABEL__ = "__FILTER_LABEL__";
	
	/**
	 * Key for the link target; its presence turns the summary into a Link, and the same key holds
	 * the target in the Link's data.
	 */
	public static final String __FILTER_LINK__ = "__FILTER_LINK__";
	
	/**
	 * フィルター情報を表示するエリアです。
	 */
	private Composite filterArea = null;
	
	/**
	 * フィルターモデルです。
	 */
	private FilterItem filterItem = null;
	
	/**
	 * フィルター情報のリストです。
	 */
	private ArrayList filterParams = new ArrayList(1);
	
	/**
	 * 再読み込みボタンです。
	 */
	private Button refreshBtn = null;
	
	/**
	 * フィルター情報のリンクです。
	 */
	private Link infoLink = null;
	
	/**
	 * パラメータマップです。
	 */
	private HashMap parameterMap = null;
	
	/**
	 * ピン固定ボタン。
	 */
	private Button pinBtn = null;
	
	/**
	 * 一次フィルターと2次フィルターの切り替えボタンです。
	 */
	private Button changeModeBtn = null;
	
	/**
	 * Toolkit and form backing the detail section; createFilterInfo disposes both together when a
	 * rebuilt filter has no sub-search parameter.
	 */
	private FormToolkit formToolKit = null;
	
	private Form form = null;
	
	/**
	 * 2次フィルタが設定される場合のコンポジット
	 */
	private Composite subFilterComposite = null;
	
	
	/**
	 * Constructor for GeneralFilterComposite.
	 * 
	 * @param parent Composite
	 * @param style int
	 */
	public GeneralFilterComposite(Composite parent, int style) {
		super(parent, style);
		
		// Six columns hold the pin button, filter area and refresh button on the first row; the
		// detail form spans all six on its own row below.
		GridLayout gridLayout = new GridLayout(6, false);
		gridLayout.horizontalSpacing = 1; 
		gridLayout.verticalSpacing = 1; 
		gridLayout.marginHeight = 1; 
		gridLayout.marginWidth = 0; 
		setLayout(gridLayout);
		
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		createCompositeControl(this);
	}

	
	/**
	 * GUIコントロールを作成します。
	 * 
	 * @param parent 親コンポジット
	 */
	protected void createCompositeControl(Composite parent) {
		// Creation order fixes the grid column order: pin, filter area, then refresh.
		createPinBtn(parent);
		createFilterArea(parent);
		
		// 再読み込みボタン
		createRefreshBtn(parent);
	}
	
	/**
	 * ピン固定ボタンを作成します。
	 * 
	 * @param parent 親コンポジット
	 */
	protected void createPinBtn(Composite parent) {
		pinBtn = new Button(parent, SWT.TOGGLE | SWT.FLAT);
		pinBtn.setToolTipText(NLS_Constants.TEXT_Pin_the_Result);
		pinBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif"));
		pinBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	/**
	 * フィルターエリアの作成を行います。
	 * 
	 * @param parent 親コンポジット
	 */
	protected void createFilterArea(Composite parent) {
		// フィルター情報表示用エリアの作成
		filterArea = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 1; 
		rowLayout.marginBottom = 1; 
		rowLayout.marginLeft = 2; 
		rowLayout.marginRight = 1; 
		rowLayout.marginHeight = 1; 
		rowLayout.marginWidth = 1; 
		filterArea.setLayout(rowLayout);
		filterArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		// Starts with the "no filter applied" label until setFilterItem supplies a model.
		createFilterInfo(filterArea, null, null);
	}
	
	/**
	 * フィルターエリアのGUIコントロールを破棄します。
	 * 
	 * @param parent 親コンポジット
	 * @param isRemoveFilterParam boolean
	 */
	private void disposeFilterInfo(Composite parent, boolean isRemoveFilterParam) {
		// フィルター情報コントロール破棄
		Control[] childs = parent.getChildren();
		// Only the children are disposed, so the parent composite itself stays in place for the
		// next build.
		for (int i = 0; i < childs.length; i++) {
			childs[i].dispose();
		}
		
		// When the parameter list is cleared, the detail section is emptied as well but its form
		// is kept; createFilterInfo decides afterwards whether to dispose it.
		if (isRemoveFilterParam) {
			// FilterParamリストのクリア
			filterParams.clear();
			if (subFilterComposite != null && !subFilterComposite.isDisposed()) {
				disposeFilterInfo(subFilterComposite, false);
			}
		}
	}

	/**
	 * フィルター情報表示エリアの作成を行います。
	 * 
	 * @param parent 親コンポジット
	 * @param item FilterItem
	 * @param listener KeyListener
	 */
	protected void createFilterInfo(Composite parent, FilterItem item, KeyListener listener) {
		// The item is stored before building so that setFilterItem can skip rebuilds for an equal
		// item.
		this.filterItem = item;
		
		if (item != null) {
			ArrayList params = item.getParamItems();
			boolean isFirst = true;

			Iterator iter = params.iterator();
			
			boolean isNeedSubFilter = false;
			while (iter.hasNext()) {
				// フィルターパラメータモデルの作成
				FilterParam filterParam = new FilterParam();
				ParamItem paramItem = (ParamItem)iter.next();
				filterParam.paramItem = paramItem;
				
				// Next-row parameters get no widgets; they are still added to filterParams so that
				// addNextParameters can find them.
				if (!paramItem.isNextParam()) {
					// 表示されるコントロールの情報を作成
					String name = filterParam.paramItem.getName();
					String[] values = filterParam.paramItem.getValues();
					String value = filterParam.paramItem.getValue();
					int size = filterParam.paramItem.getSize();
					boolean enable = filterParam.paramItem.isEnable();
					boolean visible = filterParam.paramItem.isVisible();
					String customerName = filterParam.paramItem.getCustomerName();
					boolean subSearch = filterParam.paramItem.isSubSearch();
					boolean isNeedOperator = filterParam.paramItem.isNeedOperator();
					
					LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();

					// Parameters tied to another customer name are skipped entirely and never
					// enter filterParams, so they are neither shown nor read.
					if (customerName != null && !licenseInfo.getCustomerName().equals(customerName)) {
						continue;
					}
					
					
					Composite itemParent = null;

					Object layoutData = null;
					String fontKey = null;
					// Sub-search parameters go into the detail section with grid layout data and a
					// smaller font; all others flow in the row layout of the filter area.
					if (subSearch) {
						isNeedSubFilter = subSearch;
						
						// The detail section is built lazily on the first sub-search parameter,
						// and rebuilt if an earlier build disposed it.
						if (subFilterComposite == null || subFilterComposite.isDisposed()) {
							createSubFilterComposite(this);
						}
						itemParent = subFilterComposite;
						layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
						fontKey = "BASE_TEXT_FONT_SIZE_8";
					}
					else {
						itemParent = parent;
						layoutData = new RowData();
						fontKey = "BASE_TEXT_FONT";
					}
					
					Composite filterItemComposite = new Composite(itemParent, SWT.NONE);
					// Columns are label and input, with the operator combo between them when
					// needed.
					int numColumns = 2;
					if (isNeedOperator) numColumns = 3;
					GridLayout gridLayout = new GridLayout(numColumns, false);
					gridLayout.horizontalSpacing = 0;
					gridLayout.verticalSpacing = 0; 
					gridLayout.marginHeight = 0; 
					gridLayout.marginWidth = 0; 
					filterItemComposite.setLayout(gridLayout);
					filterItemComposite.setLayoutData(layoutData);

					// Unnamed parameters get no label, which also makes setFilterValues skip them.
					if (name != null && name.length() > 0) {
						filterParam.label = new Label(filterItemComposite, SWT.NONE);
						filterParam.label.setText(name + " ");
						filterParam.label.setVisible(visible);
						ResourceFactory.applyFont(filterParam.label, fontKey);
						
						GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
						// Labels after the first item are indented 10 pixels; isFirst turns false
						// after any added item, including next-row ones.
						if (!isFirst) gridData.horizontalIndent = 10;
						filterParam.label.setLayoutData(gridData);
					}
					
					if (isNeedOperator) {
						// The operator defaults to the first entry, "="; addFilterParameters
						// stores the chosen text under the property name plus OPERATOR.
						Combo combo = new Combo(filterItemComposite, SWT.READ_ONLY | SWT.FLAT);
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
					
					// A values list yields a read-only combo; the default value is preselected
					// when it equals one of the entries, otherwise nothing is selected.
					if (values != null) {
						// コンボコントロール作成
						Combo combo = new Combo(filterItemComposite, SWT.READ_ONLY | SWT.FLAT);
						for (int j = 0; j < values.length; j++) {
							combo.add(values[j], j);
							if (value != null && values[j].equals(value)) {
								combo.select(j);
							}
						}
						filterParam.control = combo;
					}
					else {
						// A default value equal to the date pattern marks a date parameter; the
						// value then serves as the formatter pattern rather than as data.
						if (value != null && value.equals("yyyy-MM-dd")) {
							// 日付選択コンボ
							DateChooserCombo dateDcc = new DateChooserCombo(filterItemComposite, SWT.BORDER);
							dateDcc.setFormatter(new DateFormatter(value));
							// Today's date is preset only when no operator is shown, so
							// operator-based date filters start empty.
							if (!isNeedOperator) dateDcc.setValue(DateUtils2.getDateObject());
							
							filterParam.control = dateDcc;
							
							// Reuses the GridData of the chooser's first child, recentred
							// vertically, as the chooser's own layout data.
							GridData gridData = (GridData)dateDcc.getChildren()[0].getLayoutData();
							gridData.verticalAlignment = SWT.CENTER;
							dateDcc.setLayoutData(gridData);
						}
						else {
							// テキストコントロール作成
							Text text = new Text(filterItemComposite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
							if (value != null) text.setText(value);
							
							filterParam.control = text;
						}
					}

					// Applies the model's name as tooltip and its enabled and visible flags to the
					// input; size becomes the width hint in pixels.
					filterParam.control.setToolTipText(name);
					filterParam.control.setEnabled(enable);
					filterParam.control.setVisible(visible);
					ResourceFactory.applyFont(filterParam.control, fontKey);
					GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
					gridData.widthHint = size;
					filterParam.control.setLayoutData(gridData);
					
					// The key listener goes on the input only, not on the operator combo.
					if (listener != null) {
						filterParam.control.addKeyListener(listener);
					}
				}
				
				filterParams.add(filterParam);
				
				isFirst = false;
			}
			
			// 2次フィルタが不要な場合はフォームを破棄する
			if (!isNeedSubFilter && form != null) {
				form.dispose();
				formToolKit.dispose();
			}
		}
		else {
			// A null item shows the fixed "no filter applied" label instead of inputs.
			Label label = new Label(parent, SWT.NONE);
			label.setText(NLS_Constants.TEXT_None_filter_applied);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			RowData layoutData = new RowData();
			label.setLayoutData(layoutData);
		}
	}
	
	/**
	 * 2次フィルタ表示用コンポジットを作成します。
	 * 
	 * @param parent 親コンポジット
	 */
	private void createSubFilterComposite(Composite parent) {
		// Each call creates a new toolkit and form and overwrites the fields; the form is placed
		// directly in this composite.
		formToolKit = new FormToolkit(parent.getDisplay());
		
		form = formToolKit.createForm(parent);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0; 
		gridLayout.verticalSpacing = 0; 
		gridLayout.marginHeight = 0; 
		gridLayout.marginWidth = 0; 
		form.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Spanning all six columns puts the detail section on its own row under the filter bar.
		gridData.horizontalSpan = 6;
		form.setLayoutData(gridData);
		
		Composite composite = form.getBody();
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Section section = formToolKit.createSection(composite, Section.TITLE_BAR | Section.COMPACT | Section.CLIENT_INDENT | Section.TWISTIE);
		section.setLayout(gridLayout);
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		section.setText(NLS_Constants.TEXT_Detail_search);
		
		ThemeManager themeManager = ThemeManager.getInstance();
		Color color = themeManager.getCompositeBackgroundColor();
		section.setTitleBarBackground(color);

		ResourceFactory.applyThemeCompositeColor(parent);
		
		
		// Two columns let the per-item composites of sub-search parameters sit in pairs.
		subFilterComposite = new Composite(section, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0; 
		gridLayout.verticalSpacing = 2; 
		gridLayout.marginHeight = 0; 
		gridLayout.marginWidth = 0; 
		subFilterComposite.setLayout(gridLayout);
		subFilterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		subFilterComposite.setBackground(section.getBackground());

		section.setClient(subFilterComposite);
		
		formToolKit.paintBordersFor(subFilterComposite);
		
		ResourceFactory.applyFont(section, "BASE_TEXT_FONT");
		
	}

	/**
	 * 再読み込みボタンを作成します。
	 * 
	 * @param parent 親コンポジット
	 */
	protected void createRefreshBtn(Composite parent) {
		// 再読み込みボタン
		refreshBtn = new Button(parent, SWT.PUSH | SWT.FLAT);
		refreshBtn.setToolTipText(NLS_Constants.LABEL_REFRESH);
		refreshBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	/**
	 * フィルターモデルを設定します。
	 * <br>フィルターエリアを破棄し、モデルから新たにフィルター情報を再構築します。
	 * 
	 * @param item FilterItem
	 * @param listener KeyListener
	 */
	public void setFilterItem(FilterItem item, KeyListener listener) {
		// An equal item keeps the existing widgets and their current input; only a first or
		// different item triggers a rebuild.
		if (item != null) {
			if (filterItem == null || !filterItem.equals(item)) {
				disposeFilterInfo(filterArea, true);
				createFilterInfo(filterArea, item, listener);
			}
		}
		else {
			disposeFilterInfo(filterArea, true);
			
			createFilterInfo(filterArea, null, null);
		}
	}

	/**
	 * フィルターパラメータマップを追加します。
	 * 
	 * @param paramMap
	 */
	public void addFilterParameters(HashMap paramMap) {

		// Reads each live input whose model is enabled and visible; next-row parameters have no
		// control and are skipped here.
		Iterator iter = filterParams.iterator();
		while (iter.hasNext()) {
			
			FilterParam filterParam = (FilterParam)iter.next();
			
			if (filterParam.control != null && !filterParam.control.isDisposed() && filterParam.paramItem.isEnable() && filterParam.paramItem.isVisible()) {
				String customerName = filterParam.paramItem.getCustomerName();
				LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();

				if (customerName != null && !licenseInfo.getCustomerName().equals(customerName)) {
					continue;
				}

				
				String property = filterParam.paramItem.getProperty();
				String value = null;
				boolean isLike = false;
				
				if (filterParam.control instanceof Combo) {
					value = ((Combo)filterParam.control).getText();

					// Combo entries of the form code:description contribute only the trimmed code,
					// e.g. "01 : Active" gives "01"; a colon at position 0 is left in place.
					if (value.indexOf(":") > 0) {
						value = value.split(":")[0].trim();
					}
				}
				else if (filterParam.control instanceof DateChooserCombo) {
					value = ((DateChooserCombo)filterParam.control).getText();
					// A date text made only of dashes and blanks counts as no date.
					if (value.replaceAll("-", "").trim().length() == 0) value = null;
				}
				else {
					value = ((Text)filterParam.control).getText();
					// Only free-text input is right-trimmed later; leading blanks are kept.
					isLike = true;
				}
				
				// Empty values remove the property so a previous value does not linger in the
				// caller's map.
				if (value != null && value.length() > 0) {
					if (isLike) value = StringUtils.rtrim(value);
					
					paramMap.put(property, value);
				}
				else {
					paramMap.remove(property);
				}
				
				
				String operatorValue = null;
				// The operator key is the property plus OPERATOR, e.g. STATUS with "<=" stores
				// STATUSOPERATOR = "<="; without an operator combo the key is removed.
				String operatorProperty = property + "OPERATOR";
				
				if (filterParam.operatorControl instanceof Combo) {
					operatorValue = ((Combo)filterParam.operatorControl).getText();
				}
				
				if (operatorValue != null && operatorValue.length() > 0) {
					paramMap.put(operatorProperty, operatorValue);
				}
				else {
					paramMap.remove(operatorProperty);
				}				
			}
		}
		
	}
	
	
	/**
	 * paramMap値をセットする。
	 * 
	 * @param nextRow
	 * @param paramMap
	 */
	public void addNextParameters(LinkedHashMap nextRow, HashMap paramMap) {

		// For next-row parameters, looks up the row value by parameter name and stores it under
		// the property; a null row or missing value removes the property.
		Iterator iter = filterParams.iterator();
		while (iter.hasNext()) {
			
			FilterParam filterParam = (FilterParam)iter.next();
			
			if (filterParam.paramItem != null && filterParam.paramItem.isNextParam()) {
				String name = filterParam.paramItem.getName();
				String property = filterParam.paramItem.getProperty();
				
				if (nextRow != null) {
					Object value = nextRow.get(name);

					if (value != null) {
						paramMap.put(property, value);
					}
					else {
						paramMap.remove(property);
					}
				}
				else {
					paramMap.remove(property);
				}
			}
		}
		
	}

	
	/**
	 * 表示されたフィルターに値をセットします。
	 * 
	 * @param parameterMap HashMap
	 */
	public void setFilterValues(HashMap parameterMap) {
		// Keeps the caller's map itself, not a copy; widgetDisposed later removes the summary keys
		// from it.
		this.parameterMap = parameterMap;
		
		// A summary replaces every filter widget; filterParams is kept but its controls are now
		// disposed, and filterItem is reset so the next setFilterItem rebuilds.
		if (parameterMap.containsKey(__FILTER_LABEL__)) {
			disposeFilterInfo(filterArea, false);
			filterItem = null;
			
			String filterInfo = (String)parameterMap.get(__FILTER_LABEL__);
			
			if (parameterMap.containsKey(__FILTER_LINK__)) {
				infoLink = new Link(filterArea, SWT.NONE);
				infoLink.setText(filterInfo);
				// The tooltip drops the anchor tags <A> and </A> from the link text; the match is
				// case-sensitive.
				infoLink.setToolTipText(filterInfo.replaceAll("<[/]*A>", ""));
				ResourceFactory.applyFont(infoLink, "BASE_TEXT_FONT");
				
				Object linkTarget = parameterMap.get(__FILTER_LINK__);
				// Only a target that is both a Composite and an ILinkSelection activates the link;
				// removing the listener before adding it keeps a single registration when the same
				// target is set again.
				if (linkTarget != null && linkTarget instanceof Composite && linkTarget instanceof ILinkSelection) {
					((Composite)linkTarget).removeDisposeListener(this);
					((Composite)linkTarget).addDisposeListener(this);

					infoLink.setEnabled(true);
					// The target is held in the Link's data and looked up at click time, so
					// clearing that data in widgetDisposed turns clicks into no-ops.
					infoLink.setData(__FILTER_LINK__, linkTarget);
					
					infoLink.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						
						// 参照を保持しているオブジェクトがILinkSelectionインターフェースを実装している場合、
						// 当該オブジェクトのlinkSelection()を実行する。
						Object obj = ((Link)e.getSource()).getData(__FILTER_LINK__);
						if (obj != null && obj instanceof ILinkSelection) {
							((ILinkSelection) obj).linkSelection(e);
						}
					}});
				}
				else {
					infoLink.setEnabled(false);
				}
			}
			else {
				//	フィルター表示ラベルを作成
				CLabel infoLabel = new CLabel(filterArea, SWT.SHADOW_NONE);
				infoLabel.setText(filterInfo);
			}

			filterArea.layout();
		}
		else {
			// Otherwise map values are pushed into the existing widgets, keyed by each parameter's
			// property; only labelled parameters with a live control are filled.
			Iterator iter = filterParams.iterator();
			while (iter.hasNext()) {
				
				FilterParam filterParam = (FilterParam)iter.next();
				
				if (filterParam.label != null && filterParam.control != null && !filterParam.control.isDisposed()) {
					String value = (String)parameterMap.get(filterParam.paramItem.getProperty());
				
					if (value != null) {
						// Percent signs are stripped before display, e.g. "ABC%" shows as "ABC".
						value = value.replaceAll("%", "");
						
						if (filterParam.control instanceof Combo) {
							int i = 0;
							
							Combo combo = (Combo)filterParam.control;
							String[] items = combo.getItems();
							// Combo entries are compared by their code before the first colon, the
							// same form addFilterParameters writes out.
							for (i = 0; i < items.length; i++) {
								String itemValue = items[i];
								if (itemValue.indexOf(":") > 0) {
									itemValue = itemValue.split(":")[0].trim();
								}
								
								if (itemValue.equals(value)) {
									combo.select(i);
									break;
								}
							}
							
							// The loop ran to the end without a match, so the value is inserted as
							// the first entry and selected.
							if (i == items.length) {
								combo.add(value, 0);
								combo.select(0);
							}
						}
						else if (filterParam.control instanceof DateChooserCombo) {
							((DateChooserCombo)filterParam.control).setValue(DateUtils2.stringToDate(value, "yyyy-MM-dd"));
						}
						else {
							((Text)filterParam.control).setText(value);
						}
							
					}
				}
			}
		}
	}

	/**
	 * ピン固定ボタンのインスタンスを返します。
	 * 
	 * @return pinBtn ピン固定ボタンコントロール
	 */
	public Button getPinBtn() {
		return pinBtn;
	}

	/**
	 * ピン固定ボタンが押下されているかどうかを返します。
	 * 
	 * @return 押下されている場合は、true
	 */
	public boolean isPinCheck() {
		// Without a pin button the result counts as not pinned.
		return (pinBtn == null)? false : pinBtn.getSelection();
	}

	/**
	 * 再読み込みボタンのインスタンスを返します。
	 * 
	 * @return refreshBtn 再読み込みボタン
	 */
	public Button getRefreshBtn() {
		return refreshBtn;
	}

	/*
	 * (非 Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// After disposal, the dispose listener is taken off a still-live link target, so that
		// target's later disposal does not call back into this composite.
		super.dispose();
		
		if (parameterMap != null) {
			Object linkTarget = parameterMap.get(__FILTER_LINK__);
			
			if (linkTarget != null && linkTarget instanceof Composite && linkTarget instanceof ILinkSelection) {
				if (!((Composite)linkTarget).isDisposed()) {
					((Composite)linkTarget).removeDisposeListener(this);
				}
			}			
		}
	}
	
	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		// Runs when the link target is disposed: the link stays visible but is disabled and
		// forgets the target.
		if (infoLink != null && !infoLink.isDisposed()) {
			infoLink.setEnabled(false);
			infoLink.setData(__FILTER_LINK__, null);
		}
		
		// Both summary keys are removed from the map last given to setFilterValues, which is the
		// caller's own object.
		parameterMap.remove(__FILTER_LABEL__);
		parameterMap.remove(__FILTER_LINK__);
	}
}
