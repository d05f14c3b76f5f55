/*
 * Builds an SWT filter bar for an Oracle snapshot view. Its top row holds a pin toggle, a row of
 * filter controls, a fetch-count combo, a save-to-Excel button and a refresh button, with a
 * collapsible detail-search section below. setFilterItem turns each ParamItem of a
 * SnapshotFilterItem into a label, an optional operator combo and a value widget, and records them
 * in filterParams. addFilterParameters reads those widgets back into a query parameter map, and
 * setConditionComboData and setOrderByComboData refill chosen combos from a result's column names.
 * Combos named "Instance" or "Parse User" are filled through the connection looked up by
 * connectionKey at build time, so that key must be set before setFilterItem.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.filter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The constructor registers the instance as its own DisposeListener, so widgetDisposed can release
 * the FormToolkit that backs the detail-search section.
 */
public class SnapshotFilterCompositeOra extends Composite implements DisposeListener {
	/**
	 * Choices offered by the fetch-count combo. createFetchFirst selects index 2, so "100" is the
	 * default.
	 */
	public static final String[] fetchCount = {"1", "50", "100", "200", "500", "1000"};

	private Composite filterComposite = null;
	private Label fetchFirstLabel = null;
	private Combo fetchFirst = null;
	private Button saveBtn = null;
	private Button goBtn = null;
	private Button pinBtn = null;

	private Composite subFilterComposite = null;
	private FormToolkit formToolKit = null;
	private Form form = null;
	private Section section = null;

	private Button initFilterBtn = null;

	/**
	 * Item the current controls were built from. setFilterItem compares a new item with it through
	 * equals to decide whether to rebuild.
	 */
	private SnapshotFilterItem filterItem = null;
	/**
	 * One entry per ParamItem of the current item, in the item's order, including parameters that
	 * got no value control. It is emptied only by disposeFilterInfo with a true flag.
	 */
	private ArrayList<FilterParam> filterParams = new ArrayList<FilterParam>(1);
	/**
	 * Key passed to PluginInstance.getConnectionInfo when the Instance and Parse User combos are
	 * filled.
	 */
	private String connectionKey = null;

	public SnapshotFilterCompositeOra(Composite parent, int style){
		super(parent, style);
		// Nine columns: createCompositeControl adds eight controls to the first row, and the form
		// that spans eight columns is placed after them.
		GridLayout gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		// Header controls are created before the sub-filter form so that they come first in the
		// grid order.
		createCompositeControl(this);
		createSubFilterComposite(this);
		addDisposeListener(this);
	}

	protected void createCompositeControl(Composite parent) {
		createPinBtn(parent);
		createFilterArea(parent);
		createFetchFirst(parent);
		createExcelSave(parent);
		createRefreshBtn(parent);
	}

	private void createSubFilterComposite(Composite parent) {
		// The toolkit lives as long as this composite and is disposed in widgetDisposed.
		formToolKit = new FormToolkit(parent.getDisplay());

		form = formToolKit.createForm(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		form.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridData.horizontalSpan = 8;
		form.setLayoutData(gridData);

		Composite composite = form.getBody();
		// The same zero-spacing one-column layout object is used by the form, its body and the
		// section. The variable is reassigned further down for the inner composites.
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// TWISTIE makes the section collapsible. initFilterParams resets sub-search controls only
		// while the section is expanded.
		section = formToolKit.createSection(composite, Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT | Section.TITLE_BAR);
		section.setLayout(gridLayout);
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		section.setText(NLS_Constants.TEXT_Detail_search);
		ThemeManager themeManager = ThemeManager.getInstance();
		Color color = themeManager.getCompositeBackgroundColor();
		section.setTitleBarBackground(color);
		ResourceFactory.applyThemeCompositeColor(parent);

		// Section client with two columns: the sub-filter grid on the left and the reset button on
		// the right.
		composite = new Composite(section, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setBackground(section.getBackground());

		// Receives the composites of sub-search parameters, laid out two per row by its two-column
		// grid.
		subFilterComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subFilterComposite.setLayout(gridLayout);
		subFilterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		section.setClient(composite);
		formToolKit.paintBordersFor(composite);
		ResourceFactory.applyFont(section, "BASE_TEXT_FONT");

		// No listener is attached here. getInitFilterBtn exposes the button so the owner can
		// attach the reset action.
		initFilterBtn = new Button(composite, SWT.PUSH | SWT.FLAT);
		initFilterBtn.setToolTipText("init Filter");
		initFilterBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Init.png"));
		initFilterBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	protected void createPinBtn(Composite parent) {
		// A toggle button keeps its pressed state, and isPinCheck reports that state.
		pinBtn = new Button(parent, SWT.FLAT | SWT.TOGGLE);
		pinBtn.setToolTipText(NLS_Constants.TEXT_Pin_the_Result);
		pinBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif"));
		pinBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	protected void createFilterArea(Composite parent) {
		// Holds the composites of non-sub-search parameters. RowLayout wraps them, and the cell
		// grabs the spare width of the top row.
		filterComposite = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 1;
		rowLayout.marginBottom = 1;
		rowLayout.marginLeft = 2;
		rowLayout.marginRight = 1;
		rowLayout.marginHeight = 1;
		rowLayout.marginWidth = 1;
		filterComposite.setLayout(rowLayout);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
	}

	protected void createFetchFirst(Composite parent) {
		fetchFirstLabel = new Label(parent, SWT.NONE);
		fetchFirstLabel.setText(NLS_Constants.LABEL_FETCH_COUNT);
		ResourceFactory.applyFont(fetchFirstLabel, "BASE_TEXT_FONT");

		// Read-only, so only the fetchCount values can be chosen. getFetchFirst hands the combo to
		// the caller.
		fetchFirst = new Combo(parent, SWT.READ_ONLY);
		fetchFirst.setToolTipText(NLS_Constants.LABEL_FETCH_COUNT);
		fetchFirst.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ResourceFactory.applyFont(fetchFirst, "BASE_TEXT_FONT");

		for (int i = 0; i < fetchCount.length; i++) {
			fetchFirst.add(fetchCount[i]);
		}
		fetchFirst.select(2);

		// Separator between the fetch-count combo and the save button.
		Label line = new Label (parent, SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 5;
		gridData.heightHint = 25;
		line.setLayoutData(gridData);
	}

	protected void createExcelSave(Composite parent) {
		// Like the reset button, this one has no listener here. getSaveBtn exposes it, and
		// setEnableFilterControl enables or disables it.
		saveBtn = new Button(parent, SWT.PUSH | SWT.FLAT);
		saveBtn.setToolTipText(NLS_Constants.TOOLTIP_Save_To_Excel);
		saveBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/ExcelSave.png"));
		saveBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		Label line = new Label (parent, SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 5;
		gridData.heightHint = 25;
		line.setLayoutData(gridData);
	}

	protected void createRefreshBtn(Composite parent) {
		// setEnableFilterControl enables or disables this button together with the filter
		// controls.
		goBtn = new Button(parent, SWT.PUSH | SWT.FLAT);
		goBtn.setToolTipText(NLS_Constants.TOOLTIP_GO);
		goBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		goBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	/**
	 * A non-null item equal to the current one changes nothing, so values the user has typed
	 * survive and the listener is not added twice. A different item disposes the old controls and
	 * builds new ones. A null item disposes any existing controls and shows the "no filter" label.
	 */
	public void setFilterItem(SnapshotFilterItem item, KeyListener listener) {
		if (item != null) {
			if (filterItem == null || !filterItem.equals(item)) {
				disposeFilterInfo(filterComposite, true);
				createFilterInfo(filterComposite, item, listener);
			}
		} else {
			if (filterItem != null) {
				disposeFilterInfo(filterComposite, true);
			}
			createFilterInfo(filterComposite, null, null);
		}
	}

	/**
	 * The children of the given parent are disposed, together with the widgets in
	 * subFilterComposite while it exists.
	 */
	private void disposeFilterInfo(Composite parent, boolean isRemoveFilterParam) {
		// Non-sub-search parameters live in the given parent, while sub-search ones live in
		// subFilterComposite, so both must be emptied.
		Control[] childs = parent.getChildren();
		for (int i = 0; i < childs.length; i++) {
			childs[i].dispose();
		}
		if (subFilterComposite != null && !subFilterComposite.isDisposed()) {
			Control[] subChilds = subFilterComposite.getChildren();
			for (int i = 0; i < subChilds.length; i++) {
				subChilds[i].dispose();
			}
		}
		// Both callers shown pass true, which also drops the FilterParam entries for the disposed
		// widgets.
		if (isRemoveFilterParam) {
			filterParams.clear();
		}
	}

	/**
	 * For each ParamItem this builds a small grid composite holding the label, an optional
	 * operator combo and the value control. The composite goes into subFilterComposite for
	 * sub-search parameters and into the given parent otherwise. The method ends with a relayout
	 * of the whole bar.
	 */
	protected void createFilterInfo(Composite parent, SnapshotFilterItem item, KeyListener listener) {
		// Labels after the first parameter get a 10-pixel left indent to separate neighbouring
		// filters.
		boolean isFirst = true;

		// Stored first, even when null, so the next setFilterItem compares against the item just
		// applied.
		filterItem = item;

		// The fetch-count controls are hidden without a row limit and shown again with one.
		if (item == null || !item.getRowLimit()) {
			if (fetchFirstLabel != null) {
				fetchFirstLabel.setVisible(false);
			}
			if (fetchFirst != null) {
				fetchFirst.setVisible(false);
			}
		} else {
			if (fetchFirstLabel != null) {
				fetchFirstLabel.setVisible(true);
			}
			if (fetchFirst != null) {
				fetchFirst.setVisible(true);
			}
		}

		if (item != null) {
			ArrayList<ParamItem> params = item.getParamItems();
			Iterator<ParamItem> iter = params.iterator();
			boolean isNeedSubFilter = false;
			while (iter.hasNext()) {
				FilterParam filterParam = new FilterParam();
				ParamItem paramItem = iter.next();
				filterParam.paramItem = paramItem;

				String name = filterParam.paramItem.getName();
				String[] values = filterParam.paramItem.getValues();
				String value = filterParam.paramItem.getValue();
				int size = filterParam.paramItem.getSize();
				boolean enable = filterParam.paramItem.isEnable();
				boolean visible = filterParam.paramItem.isVisible();
				String type = filterParam.paramItem.getType();
				String subType = filterParam.paramItem.getSubType();
				boolean isLabelNeed = filterParam.paramItem.isLabelNeed();
				boolean subSearch = filterParam.paramItem.isSubSearch();
				boolean needOperator = filterParam.paramItem.isNeedOperator();

				Composite parentComposite = null;
				Object layoutData = null;
				String fontKey = null;
				// isNeedSubFilter turns true once any parameter is sub-search, and it decides
				// below whether the form is shown.
				if (subSearch) {
					isNeedSubFilter = subSearch;
					parentComposite = subFilterComposite;
					// The layout data must match the parent's layout: GridData for
					// subFilterComposite's GridLayout and RowData for filterComposite's RowLayout.
					layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
					fontKey = "BASE_TEXT_FONT_SIZE_8";
				} else {
					parentComposite = parent;
					layoutData = new RowData();
					fontKey = "BASE_TEXT_FONT";
				}

				Composite filterItemComposite = new Composite(parentComposite, SWT.NONE);

				// Columns are label, optional operator and value. For example, needOperator gives
				// label | operator | value.
				int numColumns = 2;
				if (needOperator) {
					numColumns = 3;
				}
				GridLayout gridLayout = new GridLayout(numColumns, false);
				gridLayout.horizontalSpacing = 5;
				gridLayout.verticalSpacing = 0;
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				filterItemComposite.setLayout(gridLayout);
				filterItemComposite.setLayoutData(layoutData);

				// With isLabelNeed false the Label is still created without text, so it still
				// takes the first grid cell.
				if (name != null && name.length() > 0) {
					filterParam.label = new Label(filterItemComposite, SWT.NONE);
					if (isLabelNeed) {
						filterParam.label.setText(name);
					}
					filterParam.label.setVisible(visible);

					ResourceFactory.applyFont(filterParam.label, "BASE_TEXT_FONT");

					GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
					if (!isFirst) {
						gridData.horizontalIndent = 10;
					}
					filterParam.label.setLayoutData(gridData);
				}

				if (needOperator) {
					// The first entry, "=", is the default. addFilterParameters sends the chosen
					// text under the key property + "_OPERATOR".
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

				// A branch may leave filterParam.control null; such a parameter is kept without a
				// value control.
				if (type.equals("combo")) {
					// A combo parameter with any subType gets no value control here.
					if(subType != null) {
						if (subType.equals("check")){

						}
					} else {
						// Each entry is added at its own index, and the entry equal to value is
						// selected. The comparison uses the untrimmed entry. For example, values
						// {"ALL","ACTIVE"} with value "ACTIVE" selects index 1.
						Combo combo = new Combo(filterItemComposite, SWT.READ_ONLY | SWT.FLAT);
						if (values != null) {
							for (int i = 0; i < values.length; i++) {
								combo.add(values[i].trim(), i);
								if (value != null) {
									if (values[i].equals(value)) {
										combo.select(i);
									}
								}
							}
						}

						// These two combos keep their static values and get server-side entries
						// appended asynchronously.
						if(name.equals("Instance")) {
							setInstanceComboData(combo);
						} else if(name.equals("Parse User")) {
							setSchemaComboData(combo);
						}
						filterParam.control = combo;
					}
				} else if (type.equals("button")) {
					if(subType != null) {
						if (subType.equals("check")){
							// The check box shows the parameter name. addFilterParameters sends
							// its state as "true" or "false".
							Button button = new Button(filterItemComposite, SWT.CHECK);
							if (name != null) {
								button.setText(name);
							}
							filterParam.control = button;
						} else if (subType.equals("radio")){
							// Radio buttons are wrapped in one composite, with one column per
							// value so they sit in a single row. Without values the composite
							// stays null and the parameter gets no value control.
							Composite composite = null;
							if (values != null) {
								composite = new Composite(filterItemComposite, SWT.NONE);
								gridLayout = new GridLayout(values.length, false);
								gridLayout.horizontalSpacing = 0;
								gridLayout.verticalSpacing = 0;
								gridLayout.marginTop = 2;
								gridLayout.marginHeight = 0;
								gridLayout.marginWidth = 0;
								composite.setLayout(gridLayout);
								// This RowData is replaced by the GridData set on
								// filterParam.control further down.
								composite.setLayoutData(new RowData());
								for (int i = 0; i < values.length; i++) {
									Button button = new Button(composite, SWT.RADIO);
									button.setText((values[i]).trim());
									if (value != null) {
										if (values[i].equals(value)) {
											button.setSelection(true);
										}
									}
									ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
									GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
									button.setLayoutData(gridData);
								}
							}
							filterParam.control = composite;
						}
					}
				} else if (type.equals("text")) {
					Text text = new Text(filterItemComposite, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
					if (value != null) {
						text.setText(value);
					}

					filterParam.control = text;
				}

				// Parameters without a value control are still recorded. Later loops skip them
				// through null or instanceof checks.
				if (filterParam.control == null) {
					filterParams.add(filterParam);
					isFirst = false;
					continue;
				}

				filterParam.control.setToolTipText(name);
				filterParam.control.setEnabled(enable);
				filterParam.control.setVisible(visible);

				ResourceFactory.applyFont(filterParam.control, fontKey);

				GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				// A size of -1 leaves the control at its natural width. Any other size becomes the
				// width hint in pixels.
				if (size != -1) {
					gridData.widthHint = size;
				}
				filterParam.control.setLayoutData(gridData);

				// The listener goes only on the value control. For radio groups that is the
				// wrapping composite, not the individual buttons.
				if (listener != null) {
					filterParam.control.addKeyListener(listener);
				}

				// For the SQL_ID field of the SqlArea snapshot, every focus gain opens a new
				// auto-hiding balloon tooltip on the shell.
				if (item.getSqlId().equals("ORA.snap.object.sql.SqlArea") && filterParam.control instanceof Text
						 && name.equals("SQL_ID")) {
					final Text text = (Text)filterParam.control;
					text.addFocusListener(new FocusListener(){
						public void focusLost(FocusEvent e) { }
						public void focusGained(FocusEvent e) {
							ToolTip toolTip = new ToolTip(text.getShell(), SWT.BALLOON);
							toolTip.setMessage(NLS_Constants.TOOLTIP_IgnoreConditionBySQLID);
							toolTip.setAutoHide(true);
							toolTip.setVisible(true);
						}
					});
				}

				filterParams.add(filterParam);
				isFirst = false;
			}

			// When no parameter needs sub-search, the form is hidden and excluded from the layout.
			// It is shown again for an item with sub-search parameters.
			form.setVisible(isNeedSubFilter);
			((GridData) form.getLayoutData()).exclude = !isNeedSubFilter;
		} else {
			// The parent is filterComposite with a RowLayout, hence RowData.
			Label label = new Label(parent, SWT.NONE);
			label.setText(NLS_Constants.TEXT_None_filter_applied);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

			RowData rowData = new RowData();
			label.setLayoutData(rowData);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		}
		// Relayout picks up the new children and any change in the visibility of the fetch-count
		// controls and the form.
		this.layout();
	}

	/**
	 * Works only for an Oracle connection. The instance list query runs through ThreadDispatcher,
	 * and its result reaches the target off the UI thread, so the combo is updated inside
	 * Display.asyncExec. Each row that is a List adds its INST_ID value. Exceptions raised while
	 * setting up the query are printed and the combo keeps its static values.
	 */
	private void setInstanceComboData(final Combo combo) {
		if (combo != null && !combo.isDisposed()) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				final ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE)connInfo;
				try {
					IBatisSqlAction action = new IBatisSqlAction();
					action.setSqlId("ORA.common.get.instanceList");
					action.setConnectionKey(connectionKey);
					action.setSqlMapSession(connInfoOra.getSnapshotSqlMapSession(connInfoOra.getSnapshotConnection()));
					action.setTarget(new ISqlActionTarget(){
						public void receive(ISqlAction action, final Object object) {
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									if (object instanceof SqlResult) {
										SqlResult result = (SqlResult)object;
										// The column index is looked up once and used for every
										// row.
										int index = result.getColumnIndex("INST_ID");
										List rows = result.getRows();
										for (int i = 0; i < rows.size(); i++) {
											Object temp = rows.get(i);
											if (temp instanceof List) {
												List row = (List)temp;
												combo.add(row.get(index).toString());
											}
										}
									}
								}
							});
						}
					});

					ThreadDispatcher.async(action, "Get instanace list");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unlike the instance list, the schema list is fetched on the calling thread. Only the
	 * appending of the names is posted to the UI thread.
	 */
	private void setSchemaComboData(final Combo combo) {
		if (combo != null && !combo.isDisposed()) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				final ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE)connInfo;
				try {
					Connection conn = connInfoOra.getSnapshotConnection();
					final List<String> schemaList = connInfoOra.getSchemaList(conn);
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							for (int i = 0; i < schemaList.size(); i++) {
								combo.add(schemaList.get(i));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Finds the first parameter named "Condition" and replaces its combo items with the result's
	 * columns, leaving out INST_ID. The current CONDITION value from the action is restored, or
	 * the first item is chosen when there is none. For example, columns [INST_ID, SID, STATUS]
	 * with no CONDITION give items SID, STATUS and the text SID. The loop stops at the first match
	 * even when the result has no columns.
	 */
	public void setConditionComboData(SnapshotSqlAction action, SqlResult result)
	{
		for (int i = 0; i < filterParams.size(); i++) {
			final FilterParam filterParam = filterParams.get(i);
			String name = filterParam.paramItem.getName();
			if (!"Condition".equals(name)) {
				continue;
			}

			// Read on the calling thread, before the update is queued.
			final String condition = (String)action.getParameterMap().get("CONDITION");
			final List<String> colList = result.getColumns();
			if (colList != null && colList.size() > 0) {
				Display.getDefault().asyncExec(new Runnable(){
					public void run(){
						// The widget may be disposed by the time the queued runnable runs, so the
						// check is made inside it.
						if (filterParam.control instanceof Combo && !filterParam.control.isDisposed()) {
							Combo combo = (Combo)filterParam.control;
							combo.removeAll();
							for (int i = 0; i < colList.size(); i ++) {
								if (!colList.get(i).equals("INST_ID")) {
									combo.add(colList.get(i));
								}
							}
							if (condition != null && condition.length() > 0) {
								combo.setText(condition);
							} else {
								combo.setText(combo.getItem(0));
							}
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * Works like setConditionComboData for the "Order by" parameter, but only for the Session and
	 * SqlArea snapshots, and it leaves out C_RNUM instead of INST_ID. ORDER_BY from the action is
	 * restored when present.
	 */
	public void setOrderByComboData(SnapshotSqlAction action, SqlResult result)
	{
		for (int i = 0; i < filterParams.size(); i++) {
			final FilterParam filterParam = filterParams.get(i);
			String name = filterParam.paramItem.getName();
			if (!"Order by".equals(name)) {
				continue;
			}

			if (filterItem.getSqlId().equals("ORA.snap.object.sql.Session")
					|| filterItem.getSqlId().equals("ORA.snap.object.sql.SqlArea")) {
				final String orderBy = (String)action.getParameterMap().get("ORDER_BY");
				final List<String> colList = result.getColumns();
				if (colList != null && colList.size() > 0) {
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							if (filterParam.control instanceof Combo && !filterParam.control.isDisposed()) {
								Combo combo = (Combo)filterParam.control;
								combo.removeAll();
								for (int i = 0; i < colList.size(); i++) {
									if (!colList.get(i).equals("C_RNUM")) {
										combo.add(colList.get(i));
									}
								}
								if (orderBy != null && orderBy.length() > 0) {
									combo.setText(orderBy);
								} else {
									combo.setText(combo.getItem(0));
								}
							}
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Updates the caller's map in place. Each usable parameter either puts its value or removes
	 * its key, so a cleared filter also clears what an earlier query left in the map. Parameters
	 * without a live control, or whose item is disabled or invisible, leave their keys untouched.
	 */
	public void addFilterParameters(HashMap<String, Object> paramMap) {
		Iterator<FilterParam> iter = filterParams.iterator();
		while (iter.hasNext()) {
			FilterParam filterParam = iter.next();
			if (filterParam.control == null || filterParam.control.isDisposed()) {
				continue;
			}
			if (!filterParam.paramItem.isEnable() || !filterParam.paramItem.isVisible()) {
				continue;
			}
			String property = filterParam.paramItem.getProperty();
			String value = null;
			if (filterParam.control instanceof Combo) {
				// Combo text is upper-cased, so "all" or "ALL" both become null and remove the
				// key.
				value = ((Combo)filterParam.control).getText().toUpperCase();
				if (value.equals("ALL")) {
					value = null;
				}
			} else if (filterParam.control instanceof Text) {
				// Text is trimmed but keeps its case. Blank input removes the key.
				value = ((Text)filterParam.control).getText().trim();
				if (value == null || value.length() == 0) {
					value = null;
				}
			} else if (filterParam.control instanceof Button) {
				Button button = (Button)filterParam.control;
				if (filterParam.paramItem.getSubType().equals("check")) {
					// A check box always yields "true" or "false", so its key is always set.
					value = Boolean.toString(button.getSelection());
				}
			} else if (filterParam.control instanceof Composite){
				Composite composite = (Composite)filterParam.control;
				Control[] controls = composite.getChildren();
				if (controls != null && controls.length > 0) {
					if (filterParam.paramItem.getType().equals("button") && filterParam.paramItem.getSubType().equals("radio")) {
						for (int i = 0; i < controls.length; i ++) {
							Control control = controls[i];
							if (control == null || control.isDisposed())
								continue;
							if (control instanceof Button) {
								Button button = (Button)control;
								if (button.getSelection()) {
									value = button.getText();
									break;
								}
							}
						}
					}
				}
			}

			if (value != null && value.length() > 0) {
				if (property.equals("OPERATION")) {
					// "OPERATION/OPTIONS" is split into two parameters
					String[] values = value.split("/");
					if (values.length > 1) {
						paramMap.put("OPERATION", values[0]);
						paramMap.put("OPTIONS", values[1]);
					} else {
						paramMap.put("OPERATION", values[0]);
					}
				} else {
					paramMap.put(property, value);
				}
			} else {
				// Both keys come from one control, so both are cleared together.
				if (property.equals("OPERATION")) {
					paramMap.remove("OPERATION");
					paramMap.remove("OPTIONS");
				} else {
					paramMap.remove(property);
				}
			}

			// The operator key is sent only alongside a value. For example, property ELAPSED with
			// ">=" gives ELAPSED_OPERATOR ">=", and an empty value removes ELAPSED_OPERATOR.
			if (filterParam.paramItem.isNeedOperator()) {
				String operatorProperty = property + "_OPERATOR";
				if (value != null && value.length() > 0) {
					if (filterParam.operatorControl != null && filterParam.operatorControl instanceof Combo) {
						String operatorValue = ((Combo)filterParam.operatorControl).getText();
						if (operatorValue != null && operatorValue.length() > 0)
							paramMap.put(operatorProperty, operatorValue);
						else
							paramMap.remove(operatorProperty);
					}
				} else {
					paramMap.remove(operatorProperty);
				}
			}
		}
	}

	/**
	 * Resets only sub-search parameters, and only while the detail section is expanded. Operators
	 * return to "=", combos to index 0, text fields to empty and date choosers to no value. The
	 * top-row filters are left as they are.
	 */
	public void initFilterParams() {
		if (filterParams != null) {
			Iterator<FilterParam> iter = filterParams.iterator();
			while (iter.hasNext()) {
				FilterParam filterParam = iter.next();
				boolean subSearch = filterParam.paramItem.isSubSearch();
				Control controls = filterParam.control;

				if (subSearch && section.isExpanded()) {
					if (filterParam.operatorControl != null) {
						// Operator controls are always Combos when they are created in
						// createFilterInfo, so this cast holds.
						Combo combo = (Combo)filterParam.operatorControl;
						combo.select(0);
					}

					if (controls instanceof Combo) {
						Combo combo = (Combo)controls;
						combo.select(0);
					} else if (controls instanceof DateChooserCombo) {
						DateChooserCombo combo = (DateChooserCombo) controls;
						combo.setValue(null);
					} else if (controls instanceof Text) {
						Text text = (Text)controls;
						text.setText("");
					}
				}
			}
		}
	}

	/**
	 * Enables or disables every live value control of an enabled, visible parameter, including
	 * each radio button inside a group, and also the fetch-count combo, refresh button and save
	 * button. Disabled or invisible parameters are skipped, so they stay disabled. The pin and
	 * reset buttons are not touched.
	 */
	public void setEnableFilterControl(boolean enabled) {
		Iterator<FilterParam> iter = filterParams.iterator();
		while (iter.hasNext()) {
			FilterParam filterParam = iter.next();
			if (filterParam.control == null || filterParam.control.isDisposed()) {
				continue;
			}
			if (!filterParam.paramItem.isEnable() || !filterParam.paramItem.isVisible()) {
				continue;
			}
			if (filterParam.control instanceof Composite) {
				Composite composite = (Composite)filterParam.control;
				composite.setEnabled(enabled);
				Control[] controls = composite.getChildren();
				if (controls != null && controls.length > 0) {
					for (int i = 0; i < controls.length; i ++) {
						Control control = controls[i];
						if (control == null || control.isDisposed()) { }
						else {
							control.setEnabled(enabled);
						}
					}
				}
			} else {
				filterParam.control.setEnabled(enabled);
			}
		}
		if (fetchFirst != null && !fetchFirst.isDisposed()) {
			fetchFirst.setEnabled(enabled);
		}
		if (goBtn != null && !goBtn.isDisposed()) {
			goBtn.setEnabled(enabled);
		}
		if (saveBtn != null && !saveBtn.isDisposed()) {
			saveBtn.setEnabled(enabled);
		}
	}

	public Combo getFetchFirst() {
		return fetchFirst;
	}

	public boolean isPinCheck() {
		// Reports false when no pin button exists.
		return pinBtn == null ? false : pinBtn.getSelection();
	}

	/**
	 * Child widgets are disposed by SWT along with this composite, but the FormToolkit must be
	 * disposed explicitly.
	 */
	public void widgetDisposed(DisposeEvent e) {
		formToolKit.dispose();
	}

	public Button getGoBtn() {
		return goBtn;
	}

	/**
	 * Only the reference changes. The button built in createRefreshBtn stays in the layout, while
	 * setEnableFilterControl acts on the new reference.
	 */
	public void setGoBtn(Button goBtn) {
		this.goBtn = goBtn;
	}

	public Button getSaveBtn() {
		return saveBtn;
	}

	public void setSaveBtn(Button saveBtn) {
		this.saveBtn = saveBtn;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public Button getInitFilterBtn() {
		return initFilterBtn;
	}

	/**
	 * Groups the widgets built for one ParamItem. label is null when the name is empty, control is
	 * null for types that get no value widget, and operatorControl is set only when needOperator
	 * is true.
	 */
	public class FilterParam {
		private Label label = null;
		private Control control = null;
		private ParamItem paramItem = null;
		private Control operatorControl = null;
	}

}
