/*
 * Builds an SWT panel that filters transactions by level, transaction id or GUID prefix, date,
 * hour, sort column and row limit. It runs a named iBatis query in the background on an Oracle
 * connection and shows the rows in a NatTable, with the first rows also drawn as a category chart.
 * Changing a level, hour, sort or row-count combo, pressing Enter in a text field, or pressing the
 * refresh button calls execute. execute clears the view through init, builds the parameters from
 * the widgets and dispatches the query with this panel as target, so receive fills the table and
 * chart. The caller sets the connection key and then calls getLevelDesc to load the level list. A
 * right-click in the table body offers a detail item that passes the selected row's identifying
 * fields to a file-fetch action, whose results go to the analyzer.
 */
package org.zendarex.angelus.product.angelus6.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.angelus6.action.ResultGetFileAction;
import org.zendarex.angelus.product.core.info.Angelus6Info;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.ProductConstants;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings({"unchecked", "rawtypes"})
public class TransactionComparativeAnalysis extends Composite implements ISqlActionTarget {

	// Key into PluginInstance's connection registry. While it is null, execute and getLevelDesc
	// only clear their widgets and return without querying.
	private String connectionKey = null;
	// Target that receives the trace-file results from getTraceFile. It is only assigned through
	// setAngelus6Analyzer.
	private Angelus6Analyzer analyzer = null;

	private ComboViewer levelComboViewer = null;
	private Text tranIdText = null;
	private Text guidText = null;
	private DateChooserCombo dateCC = null;
	private Combo hourCombo = null;
	private ComboViewer sortComboViewer = null;
	private Combo rowCountCombo = null;
	private Button refreshButton = null;

	private DSNatTable xmNatTable = null;
	private CategoryPlotChart chart = null;

	// Column names handed to the NatTable in display order. The popup handler finds cells by
	// looking these names up with indexOf, so renaming an entry here also changes which cell it
	// reads.
	private List<String> columnList = Arrays.asList("LEVEL", "SERVER", "INSTANCE", "TRANID", "GUID", "DB_SERVER",
			"DB_INSTANCE", "SQL_COUNT", "SQL_CPUTIME", "SQL_ELAPSED", "SQL_DISKIO", "SQL_ROWS", "SQL_WAITCNT",
			"SQL_WAITTIME", "STARTTIME", "SEQUENCE", "DEPTH", "FILEPATH");

	// Pairs the label shown in a combo with the value written into the query parameters, for
	// example the sort label for execution time carries the expression MIN(DB_TIMESTAMP).
	class ComboItem {
		String text;
		Object data;

		public ComboItem(String text, Object data) {
			this.text = text;
			this.data = data;
		}
	}

	// Runs the query on main Enter or keypad Enter, but only when no modifier key is held, since
	// the state mask must be exactly zero.
	class Angelus6KeyListener extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR:
				if (e.stateMask == 0) {
					execute();
				}
				break;
			default:
				break;
			}
			super.keyPressed(e);
		}
	}

	// Shared by the level, hour, sort and row-count combos, so every selection change reruns the
	// query at once.
	class AngelusSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			execute();
		}
	}

	// The whole widget tree is built inside the constructor, so connectionKey and analyzer are
	// still null while the children are created.
	public TransactionComparativeAnalysis(Composite parent, int style) {
		super(parent, style);
		createComposite(this);
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void setAngelus6Analyzer(Angelus6Analyzer analyzer) {
		this.analyzer = analyzer;
	}

	// Stacks two rows in one column: the input row at its natural height, then the result area,
	// which takes the remaining space. init runs last because it needs both the table and the
	// chart to exist.
	private void createComposite(Composite parent) {
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		parent.setLayout(layout);

		createInputArea(parent);
		createResultArea(parent);

		init();
	}

	// Two-column grid: the filter row on the left grabs the spare width, and the refresh button
	// sits at the end of the right column.
	private void createInputArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		createFilterArea(comp);
		createRefreshButton(comp);
	}

	// A RowLayout wraps the filter groups onto more lines when the panel is narrow. Each group is
	// its own two-column label-and-control composite.
	private void createFilterArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		rowLayout.spacing = 8;
		comp.setLayout(rowLayout);

		createInputItemLevel(comp);
		createInputItemTranID(comp);
		createInputItemGUID(comp);
		createInputItemDate(comp);
		createInputItemHour(comp);
		createInputItemSort(comp);
		createInputFetchCount(comp);
	}

	// The level combo starts empty. It is only filled by getLevelDesc, and until then
	// getParameterMap sends no level parameter.
	private void createInputItemLevel(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.TEXT_NGLS6_LEVEL);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Read-only, so the user can only pick a loaded ComboItem, and the selection is always a
		// ComboItem or empty.
		levelComboViewer = new ComboViewer(comp, SWT.FLAT | SWT.READ_ONLY);
		levelComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		levelComboViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof ComboItem) {
					return ((ComboItem) element).text;
				}
				return super.getText(element);
			}
		});
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		levelComboViewer.getCombo().setLayoutData(gridData);
		levelComboViewer.getCombo().addSelectionListener(new AngelusSelectionListener());
	}

	private void createInputItemTranID(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.TEXT_NGLS6_TRAN_ID);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tranIdText = new Text(comp, SWT.FLAT | SWT.BORDER);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 70;
		tranIdText.setLayoutData(gridData);
		// Text fields do not query on each keystroke. They only run the query on Enter, through
		// Angelus6KeyListener.
		tranIdText.addKeyListener(new Angelus6KeyListener());
	}

	private void createInputItemGUID(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.TEXT_NGLS6_GUID);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		guidText = new Text(comp, SWT.FLAT | SWT.BORDER);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 170;
		guidText.setLayoutData(gridData);
		guidText.addKeyListener(new Angelus6KeyListener());
	}

	private void createInputItemDate(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.TEXT_DATE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		dateCC = new DateChooserCombo(comp, SWT.BORDER);
		// Shows the day as year-month-day. getParameterMap separately formats it without
		// separators for the query.
		DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd");
		dateCC.setFormatter(dateFormatter);
		// The initial value is set before the modify listener below is attached, and hourCombo
		// does not exist yet at this point. The listener must therefore stay registered after
		// setValue, or the first modify event would reach a null hourCombo.
		dateCC.setValue(new Date(System.currentTimeMillis()));
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		dateCC.setLayoutData(gridData);

		// picking a date selects the last hour of that day
		dateCC.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// A cleared date gives null, and then the hour is left unchanged.
				Date date = dateCC.getValue();
				if (date != null) {
					hourCombo.setText("23");
				}
			}
		});
	}

	private void createInputItemHour(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.TEXT_TIME);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		hourCombo = new Combo(comp, SWT.FLAT | SWT.READ_ONLY);
		// Items are the strings 0 to 23 without padding, so the hour parameter carries one or two
		// digits.
		for (int i = 0; i < 24; i++) {
			hourCombo.add(i + "");
		}
		Calendar cal = Calendar.getInstance();
		// On a read-only combo, setText only takes effect when it matches an item. The current
		// hour of day always matches one of the 0 to 23 entries, so it becomes the initial
		// selection.
		hourCombo.setText(cal.get(Calendar.HOUR_OF_DAY) + "");
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		hourCombo.setLayoutData(gridData);
		hourCombo.addSelectionListener(new AngelusSelectionListener());
	}

	private void createInputItemSort(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.TEXT_SORT);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		sortComboViewer = new ComboViewer(comp, SWT.FLAT | SWT.READ_ONLY);
		sortComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		sortComboViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof ComboItem) {
					return ((ComboItem) element).text;
				}
				return super.getText(element);
			}
		});
		// Each item's data is a column or aggregate expression that getParameterMap passes through
		// unchanged as the order-by parameter.
		List<ComboItem> list = new ArrayList<ComboItem>();
		list.add(new ComboItem(NLS_Constants.LABEL_ExecutionTime, "MIN(DB_TIMESTAMP)"));
		list.add(new ComboItem(NLS_Constants.ITEM_SQL_COUNT, "SQL_COUNT"));
		list.add(new ComboItem(NLS_Constants.ITEM_SQL_CPUTIME, "SQL_CPUTIME"));
		list.add(new ComboItem(NLS_Constants.ITEM_SQL_ELAPSED, "SQL_ELAPSED"));
		list.add(new ComboItem(NLS_Constants.ITEM_SQL_DISKIO, "SQL_DISKIO"));
		sortComboViewer.setInput(list);
		// Selects the execution-time entry, so a sort value is always present unless the user
		// clears it, which a read-only combo does not allow.
		sortComboViewer.getCombo().select(0);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		sortComboViewer.getCombo().setLayoutData(gridData);
		sortComboViewer.getCombo().addSelectionListener(new AngelusSelectionListener());
	}

	private void createInputFetchCount(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		Label label = new Label(comp, SWT.NULL);
		label.setText(NLS_Constants.LABEL_FETCH_COUNT);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		rowCountCombo = new Combo(comp, SWT.FLAT | SWT.READ_ONLY);
		// Selecting index 0 makes 100 the default row limit. getParameterMap parses the shown text
		// to an Integer, so "500" becomes 500.
		rowCountCombo.setItems(new String[] { "100", "300", "500", "1000", "2000", "3000" });
		rowCountCombo.select(0);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		rowCountCombo.setLayoutData(gridData);
		rowCountCombo.addSelectionListener(new AngelusSelectionListener());
	}

	private void createRefreshButton(Composite parent) {
		refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				execute();
			}
		});
	}

	private void createResultArea(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createNatTable(sash);
		createChart(sash);

		// SashForm requires exactly one weight per child. The two children here are the table and
		// the chart composite, split at about 55 to 45 percent of the height.
		sash.setWeights(new int[] { 55, 45 });
	}

	private void createNatTable(Composite parent) {
		xmNatTable = new DSNatTable(parent, 2106);
		DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
		// Timestamp cells are shown in the user's configured date-time format, taken from the
		// style option under that key.
		displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
		xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
		xmNatTable.configure();
		xmNatTable.setColumnList(columnList);

		// Because this runs from the constructor, connectionKey is still null here, and string
		// concatenation puts the text "null" in front of the class name in the filter key.
		TableGridColumnFilter columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(
				connectionKey + "org.zendarex.angelus.product.angelus6.views.TransactionComparativeAnalysis",
				xmNatTable);
		columnInfo.apply(xmNatTable);

		// The column filter listens to mouse and key events on the table, so the column visibility
		// it keeps stays in step with the user's actions.
		xmNatTable.getNatTable().addListener(SWT.MouseDown, columnInfo);
		xmNatTable.getNatTable().addListener(SWT.MouseUp, columnInfo);
		xmNatTable.getNatTable().addListener(SWT.KeyUp, columnInfo);

		final NatTable natTable = xmNatTable.getNatTable();
		natTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Reacts only to the right button (button 3) released over the body region. Header
				// and corner clicks get no popup.
				if (e.button == 3 && e.getSource() instanceof NatTable) {
					NatTable natTable = (NatTable) e.getSource();
					boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
					if (isBodyRegion) {
						Menu popup = (natTable).getMenu();
						// The detail menu is built only when the table has no menu of its own.
						// Otherwise the existing menu is shown as it is.
						if (popup == null) {
							popup = new Menu(getShell(), SWT.POP_UP);
							MenuItem mi = new MenuItem(popup, SWT.PUSH);
							mi.setText(NLS_Constants.POPUP_TRANSACTION_DETAIL);
							mi.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									DSNatTable table = DSNatTableUtils.getDSNatTable(natTable);
									if (table != null) {
										List<String> columnList = table.getColumnList();
										// Only the first selected row is used. The handler goes on
										// only when that row is an ArrayList of cells in column
										// order.
										List selectionRows = table.getSelectionRows();
										if (selectionRows != null) {
											Object selectedData = selectionRows.get(0);
											if (selectedData instanceof ArrayList) {
												ArrayList row = (ArrayList) selectedData;

												// LEVEL is read as a Number and narrowed to int. The
												// other seven cells are cast to String, so these
												// columns must hold those types in the query result.
												getTraceFile(
														((Number) row.get(
																columnList.indexOf("LEVEL"))).intValue(),
														(String) row.get(columnList.indexOf("SERVER")),
														(String) row.get(columnList.indexOf("INSTANCE")),
														(String) row.get(columnList.indexOf("DB_SERVER")),
														(String) row.get(columnList.indexOf("DB_INSTANCE")),
														(String) row.get(columnList.indexOf("TRANID")),
														(String) row.get(columnList.indexOf("GUID")),
														(String) row.get(columnList.indexOf("FILEPATH")));

											}
										}
									}

								}
							});
						}

						if (popup != null) {
							popup.setVisible(true);
						}
					}
				}
			}
		});
	}

	private void createChart(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		// The chart fills the lower sash pane. Its model is replaced as a whole by init and
		// updateChart rather than edited in place.
		chart = new CategoryPlotChart(comp, 2070);
		chart.setLegendPos((short) 0, (short) 4);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	// Resets both views to an empty state: no table rows, and a chart model that has axis titles
	// but no series. execute calls it first, so old results are gone before any new query starts.
	private void init() {
		xmNatTable.setInput(Collections.EMPTY_LIST);

		CategoryPlotModel model = new CategoryPlotModel();
		model.setYLeftTitle(NLS_Constants.TEXT_TIME);
		model.setYRightTitle(NLS_Constants.LABEL_COUNT);

		chart.setModel(model);
	}

	// Returns an empty map unless connectionKey names an Oracle connection. Otherwise each key is
	// added only when its widget has a value. For example, a transaction id of ABC becomes ABC%
	// under __TRANID__, and a row count of 500 is stored as the Integer 500.
	private HashMap getParameterMap() {
		HashMap paramMap = new HashMap();
		if (connectionKey != null) {
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				// The package qualifier is sent with every Oracle query built from this map, so
				// the statements can name their schema objects.
				String qualifier = AngelusConstants.getPackageQualifierORACLE();
				paramMap.put("QUALIFIER", qualifier);
				// The level is omitted when nothing is selected, which is always the case while
				// getLevelDesc is loading, because it clears the combo first.
				StructuredSelection sel = (StructuredSelection) levelComboViewer.getSelection();
				if (!sel.isEmpty()) {
					ComboItem item = (ComboItem) sel.getFirstElement();
					paramMap.put("__LEVEL__", item.data);
				}

				// transaction id and guid are matched by prefix
				String tranIDStr = tranIdText.getText().trim();
				if (tranIDStr != null && tranIDStr.length() > 0) {
					paramMap.put("__TRANID__", tranIDStr + "%");
				}
				String guidStr = guidText.getText().trim();
				if (guidStr != null && guidStr.length() > 0) {
					paramMap.put("__UUID__", guidStr + "%");
				}

				Date date = dateCC.getValue();
				// The date is sent as eight digits without separators, year then month then day,
				// unlike the dashed format shown in the date chooser.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				if (date != null) {
					paramMap.put("__DATESTRING__", dateFormat.format(date));
				}

				String hourStr = hourCombo.getText().trim();
				if (hourStr != null && hourStr.length() > 0) {
					paramMap.put("__HOUR__", hourStr);
				}

				sel = (StructuredSelection) sortComboViewer.getSelection();
				if (!sel.isEmpty()) {
					ComboItem item = (ComboItem) sel.getFirstElement();
					paramMap.put("__ORDER_BY__", item.data);
				}

				String rowCntStr = rowCountCombo.getText().trim();
				if (rowCntStr != null && rowCntStr.length() > 0) {
					// parseInt would throw on text that is not numeric. The combo is read-only and
					// holds only the six fixed numbers, so its text always parses.
					paramMap.put("__ROWCNT__", Integer.parseInt(rowCntStr));
				}
			}
		}

		return paramMap;
	}

	// Public so the caller can reload the level list after setting connectionKey. It clears the
	// combo at once and fills it later in the callback. Any exception during setup is only
	// printed, which leaves the combo empty.
	public void getLevelDesc() {
		try {
			levelComboViewer.setInput(null);

			if (connectionKey == null) {
				return;
			}

			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE) connInfo;

				IBatisSqlAction action = new IBatisSqlAction();
				HashMap paramMap = getParameterMap();
				// Adds the database kind from the connection's own settings to the same filter map
				// that execute uses, then runs the LevelDesc statement.
				paramMap.put("__KINDOFDB__",
						ProductConstants.getKindOfDBString(connInfoOra.getAngelus6Info().getPdwKindOfDB()));
				action.setParameterMap(paramMap);
				action.setConnectionKey(connectionKey);
				// The SQL map session is built on the connection's own NGLS6 connection, not on a
				// shared default.
				action.setSqlMapSession(connInfoOra.getNGLS6SqlMapSession(connInfoOra.getNGLS6Connection()));
				action.setSqlId("angelus6.report.LevelDesc");
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						if (action instanceof IBatisSqlAction && object instanceof SqlResult) {
							SqlResult result = (SqlResult) object;
							// On an error or an empty result the callback returns early, and the
							// combo stays cleared with no message to the user.
							if (result.getException() != null || result.getRows() == null
									|| result.getRows().size() <= 0) {
								return;
							}

							List rows = result.getRows();
							List<ComboItem> items = new ArrayList<ComboItem>();
							for (int i = 0; i < rows.size(); i++) {
								List nRow = (List) rows.get(i);
								// Each row gives the TITLE column as the label and the raw LEVEL
								// value as the data, looked up by name through the result's column
								// index.
								ComboItem cbItem = new ComboItem((String) nRow.get(result.getColumnIndex("TITLE")),
										nRow.get(result.getColumnIndex("LEVEL")));
								items.add(cbItem);
							}

							levelComboViewer.setInput(items);
							// Selecting index 0 makes the first returned level the active filter.
							// The grandparent layout call lets the row of filter groups resize to
							// fit the new, possibly wider labels.
							levelComboViewer.getCombo().select(0);
							levelComboViewer.getCombo().getParent().getParent().layout();
						}
					}
				});

				try {
					ThreadDispatcher.async(action, "GetLevelDesc");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Every run starts from a cleared view. If there is no key or the connection is not Oracle,
	// the panel stays empty. Errors while building the request are shown in a dialog, while a
	// failed dispatch is only printed.
	private void execute() {
		try {
			init();

			if (connectionKey == null) {
				return;
			}

			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE) connInfo;

				IBatisSqlAction action = new IBatisSqlAction();
				HashMap paramMap = getParameterMap();
				paramMap.put("__KINDOFDB__",
						ProductConstants.getKindOfDBString(connInfoOra.getAngelus6Info().getPdwKindOfDB()));
				action.setParameterMap(paramMap);
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(connInfoOra.getNGLS6SqlMapSession(connInfoOra.getNGLS6Connection()));
				action.setSqlId("angelus6.report.TranList");
				// Setting this panel as target sends the TranList result to receive below.
				action.setTarget(this);

				try {
					ThreadDispatcher.async(action, "GetTranCompAnalysis");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Error", e);
		}
	}

	// Callback for the TranList query. An exception opens an error dialog. No rows posts a
	// not-found status message, and the table stays empty from init. Otherwise the rows fill the
	// table and the chart is rebuilt from the same result.
	public void receive(ISqlAction action, Object object) {
		if (action instanceof IBatisSqlAction && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;
			if (result.getException() != null) {
				MessageDialog.openError(getShell(), "Error", result.getException());
			} else if (result.getRows() == null || result.getRows().size() == 0) {
				PluginInstance.getInstance().setMessage(NLS_Constants.TEXT_DATANOTFOUND);
			} else {
				List rows = result.getRows();
				xmNatTable.setInput(rows);
				updateChart(result);
			}
		}
	}

	// Builds four series plus one category label per row, adding values in step so that index i of
	// every series lines up with category i. A null cell counts as zero and a null GUID as an
	// empty label. With 35 rows, only 20 categories and 20 values per series are produced.
	private void updateChart(SqlResult result) {
		CategoryPlotSeries sql_cputime_series = new CategoryPlotSeries("SQL_CPUTIME", "SQL_CPUTIME");
		sql_cputime_series.setSeriesType((short) 1);
		// The three time-valued series share axis 0 and the count series alone uses axis 1, so the
		// count is scaled apart from the times.
		sql_cputime_series.setParentYAxis((short) 0);

		CategoryPlotSeries sql_elapsed_series = new CategoryPlotSeries("SQL_ELAPSED", "SQL_ELAPSED");
		sql_elapsed_series.setSeriesType((short) 1);
		sql_elapsed_series.setParentYAxis((short) 0);

		CategoryPlotSeries sql_diskio_series = new CategoryPlotSeries("SQL_DISKIO", "SQL_DISKIO");
		sql_diskio_series.setSeriesType((short) 1);
		sql_diskio_series.setParentYAxis((short) 0);

		CategoryPlotSeries sql_count_series = new CategoryPlotSeries("SQL_COUNT", "SQL_COUNT");
		sql_count_series.setSeriesType((short) 0);
		sql_count_series.setParentYAxis((short) 1);

		ArrayList<String> catElements = new ArrayList<String>();

		// only the first 20 rows are charted
		List rows = result.getRows();
		for (int i = 0; i < rows.size(); i++) {
			if (i >= 20)
				break;

			List nRow = (List) rows.get(i);
			double sqlCpuTime = 0;
			double sqlElapsed = 0;
			double sqlDiskio = 0;
			long sqlCount = 0;
			String guid = "";

			if (nRow.get(result.getColumnIndex("SQL_CPUTIME")) != null) {
				sqlCpuTime = ((Number) nRow.get(result.getColumnIndex("SQL_CPUTIME"))).doubleValue();
			}
			if (nRow.get(result.getColumnIndex("SQL_ELAPSED")) != null) {
				sqlElapsed = ((Number) nRow.get(result.getColumnIndex("SQL_ELAPSED"))).doubleValue();
			}
			if (nRow.get(result.getColumnIndex("SQL_DISKIO")) != null) {
				sqlDiskio = ((Number) nRow.get(result.getColumnIndex("SQL_DISKIO"))).doubleValue();
			}
			if (nRow.get(result.getColumnIndex("SQL_COUNT")) != null) {
				sqlCount = ((Number) nRow.get(result.getColumnIndex("SQL_COUNT"))).longValue();
			}
			if (nRow.get(result.getColumnIndex("GUID")) != null) {
				guid = (String) nRow.get(result.getColumnIndex("GUID"));
			}

			sql_cputime_series.insertValue(sqlCpuTime);
			sql_elapsed_series.insertValue(sqlElapsed);
			sql_diskio_series.insertValue(sqlDiskio);
			sql_count_series.insertValue((double) sqlCount);
			catElements.add(guid);
		}

		// A new model is built and swapped in whole. The axis titles are set again because the
		// model left by init is discarded.
		CategoryPlotModel model = new CategoryPlotModel();
		model.setYLeftTitle(NLS_Constants.TEXT_TIME);
		model.setYRightTitle(NLS_Constants.LABEL_COUNT);
		model.putSeries(sql_count_series.getKey(), sql_count_series);
		model.putSeries(sql_cputime_series.getKey(), sql_cputime_series);
		model.putSeries(sql_elapsed_series.getKey(), sql_elapsed_series);
		model.putSeries(sql_diskio_series.getKey(), sql_diskio_series);
		model.setCategoryElements(catElements);
		chart.setModel(model);
	}

	// Sends one row's identifying fields and its file path to the service URI in the connection's
	// Angelus6 info. The fetched file goes to the analyzer set through setAngelus6Analyzer.
	// Nothing is sent when there is no connection info or no Angelus6 info. Errors open a dialog.
	private void getTraceFile(int level, String server, String instance, String dbServer, String dbInstance,
			String tranId, String uuid, String filePath) {

		try {
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfoORACLE connInfoORA = (ConnectionInfoORACLE) plugInst.getConnectionInfo(connectionKey);
			if (connInfoORA != null) {
				Angelus6Info ngls6Info = connInfoORA.getAngelus6Info();
				if (ngls6Info != null) {
					ResultGetFileAction action = new ResultGetFileAction();
					action.setHttpURL(ngls6Info.getServiceUri());
					action.setLevel(level);
					action.setServer(server);
					action.setInstance(instance);
					action.setDBServer(dbServer);
					action.setDBInstance(dbInstance);
					action.setTranId(tranId);
					action.setUuid(uuid);
					// Only a single file, the row's FILEPATH, is requested, with the object type
					// constant from ResultGetFileAction.
					action.addFileName(filePath, ResultGetFileAction.TYPE_OBJECT);
					action.setTarget(analyzer);
					ThreadDispatcher.async(action, "ResultGetFileAction");
				}
			}
		} catch (Exception e1) {
			MessageDialog.openError(getShell(), "Error", e1);
		}

	}
}
