/*
 * Builds an SWT panel that queries per-transaction SQL statistics for the current connection and
 * shows them in a table above a category chart. The filter widgets across the top are read by
 * buildParameterMap into an IBatisSqlAction. ThreadDispatcher.async runs that action, and its
 * result comes back through receive, which fills the table and calls updateChart. loadLevels runs
 * a separate query to fill the level combo. A right-click on a table row starts a FileFetchTask
 * whose output goes to the ResultTabComposite given by setFileTarget. setConnectionKey must be
 * called before loadLevels or search, because both do nothing while the key is null.
 */
package org.zendarex.angelus.product.angelus6.comparison;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.EnvironmentLoader;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.angelus6.action.FileFetchTask;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionSettings;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.PluginInstance;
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

public class TransactionComparativePanel extends Composite implements ISqlActionTarget {

	/**
	 * Key used to look up the connection in WorkbenchManager. While it is null, loadLevels and
	 * search return without querying, and buildParameterMap returns an empty map.
	 */
	private String connectionKey = null;
	/**
	 * Receives the files fetched by openResultFile; it is passed to the FileFetchTask as its
	 * result target.
	 */
	private ResultTabComposite fileTarget = null;

	private ComboViewer levelCombo = null;
	private Text tranIdText = null;
	private Text uuidText = null;
	private DateChooserCombo dateChooser = null;
	private Combo hourCombo = null;
	private ComboViewer orderByCombo = null;
	private Combo rowCountCombo = null;
	private Button refreshButton = null;

	private DSNatTable resultTable = null;
	private CategoryPlotChart chart = null;

	/**
	 * Header names for the result table. The context menu finds cells by calling indexOf on these
	 * names, so renaming LEVEL, SERVER, INSTANCE, TRANID, GUID, DB_SERVER, DB_INSTANCE or FILEPATH
	 * makes that lookup return -1.
	 */
	private List<String> columnNames = Arrays.asList(new String[] { "LEVEL", "SERVER", "INSTANCE", "TRANID", "GUID",
			"DB_SERVER", "DB_INSTANCE", "SQL_COUNT", "SQL_CPUTIME", "SQL_ELAPSED", "SQL_DISKIO", "SQL_ROWS",
			"SQL_WAITCNT", "SQL_WAITTIME", "STARTTIME", "SEQUENCE", "DEPTH", "FILEPATH" });

	/**
	 * Builds every widget at once, so the table and chart exist before any query runs; the
	 * connection key is still unset at this point.
	 */
	public TransactionComparativePanel(Composite parent, int style) {
		super(parent, style);
		buildLayout(this);
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void setFileTarget(ResultTabComposite fileTarget) {
		this.fileTarget = fileTarget;
	}

	/**
	 * Lays out the filter bar above the table/chart body. clearChart runs last because it touches
	 * both resultTable and chart, which exist only after buildBody.
	 */
	private void buildLayout(Composite parent) {
		GridLayout layout = new GridLayout(1, true); // 한 컬럼으로 배치
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		parent.setLayout(layout);

		buildTopBar(parent);
		buildBody(parent);

		clearChart();
	}

	/**
	 * The filter column grabs the spare horizontal space, and the refresh button sits at the right
	 * edge of the second column.
	 */
	private void buildTopBar(Composite parent) {
		// 2개 컬럼으로 각기 다른 크기를 갖는 형태로 분할
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		GridLayout topLayout = new GridLayout(2, false);
		topLayout.marginTop = 0;
		topLayout.marginBottom = 0;
		topLayout.marginLeft = 0;
		topLayout.marginRight = 0;
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		topLayout.horizontalSpacing = 2;
		topLayout.verticalSpacing = 2;
		panel.setLayout(topLayout);

		// 왼쪽 조회조건
		buildFilterControls(panel);

		// 오른쪽 조작버튼
		buildRefreshButton(panel);
	}

	/**
	 * A RowLayout places the seven labelled filters side by side with 8 pixels between them, and
	 * it wraps them when the bar is narrow.
	 */
	private void buildFilterControls(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		RowLayout layout = new RowLayout();
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 8;
		panel.setLayout(layout);

		buildLevelFilter(panel);
		buildTranIdFilter(panel);
		buildUuidFilter(panel);
		buildDateFilter(panel);
		buildHourFilter(panel);
		buildOrderByFilter(panel);
		buildRowCountFilter(panel);
	}

	/** Level 콤보 조회조건 */
	private void buildLevelFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.levelLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Items are ComboItem objects: the label provider shows the title, and buildParameterMap
		// sends the value as __LEVEL__.
		levelCombo = new ComboViewer(panel, SWT.FLAT | SWT.READ_ONLY);
		levelCombo.setContentProvider(ArrayContentProvider.getInstance());
		levelCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ComboItem) {
					return ((ComboItem) element).title;
				}
				return super.getText(element);
			}
		});

		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		levelCombo.getCombo().setLayoutData(_grid);

		levelCombo.getCombo().addSelectionListener(new RefreshSelectionAdapter());
	}

	/** TranID 조회조건 */
	private void buildTranIdFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.tranIdLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// This is a 70-pixel-wide text box; its trimmed text becomes the __TRANID__ prefix
		// parameter.
		tranIdText = new Text(panel, SWT.FLAT | SWT.BORDER);
		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		_grid.widthHint = 70;
		tranIdText.setLayoutData(_grid);

		tranIdText.addKeyListener(new EnterKeyAdapter());
	}

	/** GUID 조회조건 */
	private void buildUuidFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.uuidLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		uuidText = new Text(panel, SWT.FLAT | SWT.BORDER);
		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		_grid.widthHint = 170;
		uuidText.setLayoutData(_grid);

		uuidText.addKeyListener(new EnterKeyAdapter());
	}

	/** 날짜 조회조건 */
	private void buildDateFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.dateLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		dateChooser = new DateChooserCombo(panel, SWT.BORDER);
		dateChooser.setFormatter(new DateFormatter("yyyy-MM-dd"));
		dateChooser.setValue(new Date(System.currentTimeMillis()));

		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		dateChooser.setLayoutData(_grid);

		// Whenever a non-null date is picked, the hour combo is forced to "23". No refresh
		// listener is attached here, so the new date only takes effect on the next search.
		dateChooser.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (dateChooser.getValue() != null) {
					hourCombo.setText("23");
				}
			}
		});

	}

	/** 시간(Hour) 콤보 조회조건 */
	private void buildHourFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.hourLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		hourCombo = new Combo(panel, SWT.FLAT | SWT.READ_ONLY);
		// Items are unpadded numbers, for example "7" rather than "07". setText calls on this
		// read-only combo must use the same form to match an item.
		for (int i = 0; i < 24; i++) {
			hourCombo.add("" + i);
		}

		// Calendar.getInstance() uses the default time zone, so at 09:15 local time the combo
		// shows "9".
		Calendar cal = Calendar.getInstance();
		hourCombo.setText(cal.get(Calendar.HOUR_OF_DAY) + "");

		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		hourCombo.setLayoutData(_grid);

		hourCombo.addSelectionListener(new RefreshSelectionAdapter());
	}

	/** 정렬순서 콤보 조회조건 */
	private void buildOrderByFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.orderByLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		orderByCombo = new ComboViewer(panel, SWT.FLAT | SWT.READ_ONLY);
		orderByCombo.setContentProvider(ArrayContentProvider.getInstance());
		orderByCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ComboItem) {
					return ((ComboItem) element).title;
				}
				return super.getText(element);
			}
		});

		List<ComboItem> orderList = new ArrayList<ComboItem>();
		// The first entry, sorting by earliest DB_TIMESTAMP, is the default selected below. The
		// other four sort by the statistic columns that are also charted.
		orderList.add(new ComboItem(Messages2.orderByTime, "MIN(DB_TIMESTAMP)"));
		orderList.add(new ComboItem(Messages2.orderBySqlCount, "SQL_COUNT"));
		orderList.add(new ComboItem(Messages2.orderByCpuTime, "SQL_CPUTIME"));
		orderList.add(new ComboItem(Messages2.orderByElapsed, "SQL_ELAPSED"));
		orderList.add(new ComboItem(Messages2.orderByDiskIo, "SQL_DISKIO"));
		orderByCombo.setInput(orderList);
		orderByCombo.getCombo().select(0);

		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		orderByCombo.getCombo().setLayoutData(_grid);

		orderByCombo.getCombo().addSelectionListener(new RefreshSelectionAdapter());
	}

	/** 건수 콤보 조회조건 */
	private void buildRowCountFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		Label _label = new Label(panel, SWT.NONE);
		_label.setText(Messages2.rowCountLabel);
		_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		rowCountCombo = new Combo(panel, SWT.FLAT | SWT.READ_ONLY);
		// Every item is a plain integer string, so the Integer.parseInt call in buildParameterMap
		// succeeds on any selection.
		rowCountCombo.setItems(new String[] { "100", "300", "500", "1000", "2000", "3000" });
		rowCountCombo.select(0);

		GridData _grid = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		rowCountCombo.setLayoutData(_grid);

		rowCountCombo.addSelectionListener(new RefreshSelectionAdapter());
	}

	/**
	 * Manual refresh: reruns search with the current filters, for example after editing a text box
	 * without pressing Enter.
	 */
	private void buildRefreshButton(Composite parent) {
		refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search();
			}
		});
	}

	/**
	 * A vertical sash splits the body. With weights 55 and 45, the table gets 55 percent of the
	 * height and the chart the remaining 45 percent.
	 */
	private void buildBody(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		GridData _grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashForm.setLayoutData(_grid);

		// 결과 테이블 영역
		buildResultTable(sashForm);

		// 차트영역
		buildChart(sashForm);

		// 영역 넓이 분할
		sashForm.setWeights(new int[] { 55, 45 });
	}

	/**
	 * Configures the NatTable from user options: the tracked preferences, the timestamp display
	 * format and whether copy includes headers. It does this before configure(), then sets the
	 * column headers and wires the column filter and the right-click menu.
	 */
	private void buildResultTable(Composite parent) {
		resultTable = new DSNatTable(parent, 2106);
		DSDisplayConverter displayConverterChanger = resultTable.getDisplayConverter();

		OptionManager optionManager = OptionManager.getInstance();

		// 옵션을 읽어서 테이블에 적용
		optionManager.getPreferenceListener().trackNatTable(resultTable);

		// Timestamp 포멧 적용
		String timestampFormat = (String) optionManager.getOption("KEY_DATE_TIME_FORMAT");
		displayConverterChanger.setTimestampFormat(timestampFormat);

		// 컬럼 클립보드에 복사할때 컬럼이름도 포함할지 여부
		resultTable.setIncludeColumnHeader(optionManager.isIncludeHeaderColCopy());

		// 테이블 화면 구성
		resultTable.configure();

		// 컬럼 이름설정
		resultTable.setColumnList(columnNames);

		TableGridColumnFilter columnFilter = null;
		{
			// The column-filter settings are keyed by connectionKey followed by a view id. This
			// runs from the constructor, where connectionKey is still null, so Java string
			// concatenation makes the key start with "null".
			String sectionName = connectionKey
					+ "org.zendarex.angelus.product.angelus6.views.TransactionComparativeAnalysis";

			// The filter is applied at once and then listens to mouse-down, mouse-up and key-up
			// events on the inner NatTable, so it can react to header interaction.
			columnFilter = PluginInstance.getInstance().getColumnFilter(sectionName, resultTable);
			// 컬럼필터 실제 테이블에 적용
			columnFilter.apply(resultTable);

			// 테이블에서 발생하는 이벤트에 대한 컬럼 필터 처리
			resultTable.getNatTable().addListener(SWT.MouseDown, columnFilter);
			resultTable.getNatTable().addListener(SWT.MouseUp, columnFilter);
			resultTable.getNatTable().addListener(SWT.KeyUp, columnFilter);
		}
		
		// 테이블 마우스 메뉴 처리
		resultTable.getNatTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Reacts only to button 3, the right button, released over the body region, so
				// clicks on headers get no menu.
				if (e.button == 3 && e.getSource() instanceof NatTable) {
					final NatTable natTable = (NatTable) e.getSource();
					if (DSNatTableUtils.isBodyRegion(natTable, e.x, e.y)) {
						Menu menu = natTable.getMenu();

						// A menu is built only when the NatTable has none of its own. It holds one
						// item that opens the result file of the selected row.
						if (menu == null) {
							menu = new Menu(getShell(), SWT.POP_UP);
							MenuItem menuItem = null;

							menuItem = new MenuItem(menu, SWT.PUSH);
							menuItem.setText(Messages2.openResultFileMenu);
							menuItem.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e2) {
									DSNatTable dsNatTable = DSNatTableUtils.getDSNatTable(natTable);
									if (dsNatTable != null) {
										List columnList = dsNatTable.getColumnList();

										// Only the first selected row is used, even when several
										// are selected. Rows are expected to be ArrayLists in the
										// same column order as the table's column list.
										List rowList = dsNatTable.getSelectionRows();
										if (rowList != null && !rowList.isEmpty()) {
											Object selectedRow = rowList.get(0);
											if (selectedRow instanceof ArrayList) {
												int level = ((Number) ((ArrayList) selectedRow)
														.get(columnList.indexOf("LEVEL"))).intValue();
												String nodeName = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("SERVER"));
												String serverName = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("INSTANCE"));
												String database = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("DB_SERVER"));
												String account = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("DB_INSTANCE"));
												String sessionId = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("TRANID"));
												String uuid = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("GUID"));

												String filepath = (String) ((ArrayList) selectedRow)
														.get(columnList.indexOf("FILEPATH"));
												// Arguments are passed by position: SERVER and
												// INSTANCE go to the server and instance, DB_SERVER
												// to the database, DB_INSTANCE to the account, then
												// TRANID, GUID and FILEPATH.
												openResultFile(level, nodeName, serverName, database, account,
														sessionId, uuid, filepath);
											}
										}
									}
								}
							});
						}
						if (menu != null) {
							menu.setVisible(true);
						}
					}
				}
			}
		});

	}

	/**
	 * The chart fills a two-column grid cell and takes all remaining space in the lower sash pane.
	 */
	private void buildChart(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);

		chart = new CategoryPlotChart(panel, 2070);
		chart.setLegendPos((short) 0, (short) 4);

		GridData _grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		chart.setLayoutData(_grid);
	}

	/**
	 * Resets both views: it empties the table and installs a fresh chart model with only the axis
	 * titles, so no series are drawn. search calls this first, so stale results disappear even if
	 * the new query returns nothing.
	 */
	private void clearChart() {
		resultTable.setInput(Collections.EMPTY_LIST);
		CategoryPlotModel model = new CategoryPlotModel();
		model.setYLeftTitle(Messages2.hourLabel);
		model.setYRightTitle(Messages2.rightAxisTitle);
		chart.setModel(model);
	}

	/**
	 * Returns an empty map when there is no connection key or the connection is not an
	 * OracleConnectionInfo. Otherwise each filter is added only when it has a value.
	 */
	private HashMap buildParameterMap() {
		HashMap parameterMap = new HashMap();
		// 현재 연결을 확인
		if (connectionKey != null) {
			CatalogConnectionBase catalog = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalog instanceof OracleConnectionInfo) {

				// 퀄리파이어
				parameterMap.put("QUALIFIER", EnvironmentLoader.getOracleQualifier());

				// Level
				StructuredSelection insSelected = ((StructuredSelection) levelCombo.getSelection());
				// The level filter is left out when nothing is selected, for example before
				// loadLevels has filled the combo.
				if (!insSelected.isEmpty()) {
					parameterMap.put("__LEVEL__"
						, ((ComboItem) insSelected.getFirstElement()).value);
				}

				// TranID
				String val = tranIdText.getText().trim();
				if (val != null && val.length() > 0) {
					// A trailing % is appended to the trimmed text, so typing ABC sends "ABC%".
					// Blank text adds no key at all.
					parameterMap.put("__TRANID__", val + "%");
				}
				// GUID
				val = uuidText.getText().trim();
				if (val != null && val.length() > 0) {
					parameterMap.put("__UUID__", val + "%");
				}

				// 날짜
				Date date = dateChooser.getValue();
				// The date is turned into eight digits, four for the year and two each for month
				// and day, with no separators; a null date adds no key.
				SimpleDateFormat ymdSdf = new SimpleDateFormat("yyyyMMdd");
				if (date != null) {
					parameterMap.put("__DATESTRING__", ymdSdf.format(date));
				}

				// 시간(Hour)
				val = hourCombo.getText().trim();
				if (val != null && val.length() > 0) {
					parameterMap.put("__HOUR__", val);
				}

				// 정렬기준
				insSelected = ((StructuredSelection) orderByCombo.getSelection());
				if (!insSelected.isEmpty()) {
					parameterMap.put("__ORDER_BY__"
						, ((ComboItem) insSelected.getFirstElement()).value);
				}

				// 건수
				val = rowCountCombo.getText().trim();
				if (val != null && val.length() > 0) {
					// The key is stored as an Integer, not a String, so "300" is sent as the
					// number 300.
					parameterMap.put("__ROWCNT__", Integer.parseInt(val));
				}
			}
		}
		return parameterMap;
	}

	/**
	 * Reloads the level choices asynchronously. The combo is cleared first, and it stays empty if
	 * there is no key, the connection is not Oracle, or the query fails or returns no rows.
	 */
	public void loadLevels() {
		try {
			levelCombo.setInput(null);

			if (connectionKey == null) {
				return;
			}

			CatalogConnectionBase catalog = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalog instanceof OracleConnectionInfo) {
				OracleConnectionInfo dbConfig = (OracleConnectionInfo) catalog;

				IBatisSqlAction sqlAction = new IBatisSqlAction();
				// The shared parameter map is built here too, so the current date, hour, sort and
				// row count go along with this query. The level was just cleared, so no level key
				// is sent.
				sqlAction.setParameterMap(buildParameterMap());
				sqlAction.setConnectionKey(connectionKey);
				sqlAction.setSqlMapSession(dbConfig.getNGLS6SqlMapSession(dbConfig.getNGLS6Connection()));
				sqlAction.setSqlId("angelus6.report.LevelDesc");
				sqlAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction sqlAction, Object response) {
						if (sqlAction instanceof IBatisSqlAction && response instanceof SqlResult) {
							SqlResult result = (SqlResult) response;
							// Errors and empty results are dropped silently here, with no dialog
							// or status message, unlike receive.
							if (result.getException() == null && result.getRows() != null
									&& result.getRows().size() > 0) {
								List rows = result.getRows();

								List<ComboItem> combolist = new ArrayList<ComboItem>();

								for (int rowCount = 0; rowCount < rows.size(); rowCount++) {
									List row = (List) rows.get(rowCount);
									// Each row becomes one entry: TITLE is the shown text and the
									// raw LEVEL object is the value later sent as __LEVEL__.
									// Columns are found by name through result.getColumnIndex.
									ComboItem comboItem = new ComboItem(
											(String) row.get(result.getColumnIndex("TITLE"))
											, row.get(result.getColumnIndex("LEVEL"))
										);
									combolist.add(comboItem);
								}

								levelCombo.setInput(combolist);
								// Selects the first level so that the next search filters on it.
								levelCombo.getCombo().select(0);

								// Lays out the filter bar again so the combo, now holding longer
								// titles, gets a fitting width. The combo's parent is the level
								// panel, whose parent is the filter row.
								levelCombo.getCombo().getParent().getParent().layout();
							}
						}
					}
				});

				try {
					// The query runs through ThreadDispatcher, and the answer arrives in the
					// anonymous target above. Failures to dispatch are only printed.
					ThreadDispatcher.async(sqlAction, "GetLevelDesc"); // server call
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Clears the views, then sends the transaction-list query with this panel as target, so
	 * results come back through receive. Any exception while preparing the query is shown in an
	 * error dialog.
	 */
	private void search() {
		try {
			// 모든 자료 삭제
			clearChart();

			// 현재 연결을 확인
			if (connectionKey == null) {
				return;
			}

			CatalogConnectionBase catalog = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalog instanceof OracleConnectionInfo) {
				OracleConnectionInfo dbConfig = (OracleConnectionInfo) catalog;

				IBatisSqlAction sqlAction = new IBatisSqlAction();
				sqlAction.setParameterMap(buildParameterMap());
				sqlAction.setConnectionKey(connectionKey);
				sqlAction.setSqlMapSession(dbConfig.getNGLS6SqlMapSession(dbConfig.getNGLS6Connection()));
				sqlAction.setSqlId("angelus6.report.TranList");
				// Registering this panel as the target ties the query to receive, which fills the
				// table and chart.
				sqlAction.setTarget(this);

				try {
					ThreadDispatcher.async(sqlAction, "GetTranCompAnalysis"); // server call
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		} catch (Exception exception) {
			MessageDialog.openError(getShell(), "Error", exception);
		}
	}

	@Override
	public void receive(ISqlAction sqlAction, Object response) {
		// Handles three outcomes. An exception opens an error dialog. Null or zero rows put a
		// no-data message on the status line and leave the cleared views empty. Otherwise the rows
		// feed both the table and the chart.
		if (sqlAction instanceof IBatisSqlAction && response instanceof SqlResult) {
			SqlResult result = (SqlResult) response;

			if (result.getException() != null) {
				// 오류를 모달창으로 표시함
				MessageDialog.openError(getShell(), "Error", result.getException());
			} else if (result.getRows() == null || result.getRows().size() == 0) {
				WorkbenchManager.getInstance().setStatusMessage(Messages2.noDataMessage);
			} else {
				List rows = result.getRows();

				// 테이블에 결과 표시
				resultTable.setInput(rows);

				// chart 출력
				updateChart(result);
			}
		}
	}

	/**
	 * Builds a fresh chart model from at most the first 20 result rows, in the order the server
	 * returned them, one category per row, labelled by GUID. CPU time, elapsed time and disk I/O
	 * share one series type and axis, while SQL count uses a different type and the other axis.
	 */
	private void updateChart(SqlResult result) {

		// Series definition
		CategoryPlotSeries cpuTimeSeries = new CategoryPlotSeries("SQL_CPUTIME", "SQL_CPUTIME");
		cpuTimeSeries.setSeriesType((short) 1);
		cpuTimeSeries.setParentYAxis((short) 0);

		CategoryPlotSeries elapsedSeries = new CategoryPlotSeries("SQL_ELAPSED", "SQL_ELAPSED");
		elapsedSeries.setSeriesType((short) 1);
		elapsedSeries.setParentYAxis((short) 0);

		CategoryPlotSeries diskioSeries = new CategoryPlotSeries("SQL_DISKIO", "SQL_DISKIO");
		diskioSeries.setSeriesType((short) 1);
		diskioSeries.setParentYAxis((short) 0);

		CategoryPlotSeries sqlCntSeries = new CategoryPlotSeries("SQL_COUNT", "SQL_COUNT");
		sqlCntSeries.setSeriesType((short) 0);
		sqlCntSeries.setParentYAxis((short) 1);

		// Value setting
		List<String> tranIDs = new ArrayList<String>();
		List rows = result.getRows();
		// The cap is 20 rows: with 300 rows returned, the chart shows rows 0 to 19 while the table
		// shows all 300.
		for (int inx = 0; inx < rows.size() && inx < 20; inx++) {
			List row = (List) rows.get(inx);

			double cpuTime = 0.0;
			double elapsed = 0.0;
			double diskio = 0.0;
			long sqlCnt = 0L;
			String tranID = "";

			// A null cell counts as zero, so a row with no disk I/O value still adds a point at
			// 0.0 and keeps every series the same length as the category list.
			if (row.get(result.getColumnIndex("SQL_CPUTIME")) != null) {
				cpuTime = ((Number) row.get(result.getColumnIndex("SQL_CPUTIME"))).doubleValue();
			}
			if (row.get(result.getColumnIndex("SQL_ELAPSED")) != null) {
				elapsed = ((Number) row.get(result.getColumnIndex("SQL_ELAPSED"))).doubleValue();
			}
			if (row.get(result.getColumnIndex("SQL_DISKIO")) != null) {
				diskio = ((Number) row.get(result.getColumnIndex("SQL_DISKIO"))).doubleValue();
			}
			if (row.get(result.getColumnIndex("SQL_COUNT")) != null) {
				sqlCnt = ((Number) row.get(result.getColumnIndex("SQL_COUNT"))).longValue();
			}
			// A null GUID gives an empty category label instead of skipping the row.
			if (row.get(result.getColumnIndex("GUID")) != null) {
				tranID = (String) row.get(result.getColumnIndex("GUID"));
			}

			cpuTimeSeries.insertValue(cpuTime);
			elapsedSeries.insertValue(elapsed);
			diskioSeries.insertValue(diskio);
			// SQL count is read as a long but stored as a double, because the series only takes
			// doubles.
			sqlCntSeries.insertValue((double) sqlCnt);

			// 카테고리(GUID)
			tranIDs.add(tranID);
		}

		// Model setting
		CategoryPlotModel model = new CategoryPlotModel();
		model.setYLeftTitle(Messages2.hourLabel);
		model.setYRightTitle(Messages2.rightAxisTitle);
		model.putSeries(sqlCntSeries.getKey(), sqlCntSeries);
		model.putSeries(cpuTimeSeries.getKey(), cpuTimeSeries);
		model.putSeries(elapsedSeries.getKey(), elapsedSeries);
		model.putSeries(diskioSeries.getKey(), diskioSeries);
		model.setCategoryElements(tranIDs);
		chart.setModel(model);
	}

	/**
	 * Starts an asynchronous fetch of one transaction's result file, using the connection's
	 * session URL as the base address. It returns silently when the connection or its session
	 * settings are missing, and a connection of another type fails the cast and ends in the error
	 * dialog.
	 */
	private void openResultFile(int level, String server, String instance, String serverName, String account,
			String sessionId, String uuid, String filePath) {
		try {
			OracleConnectionInfo config = (OracleConnectionInfo) WorkbenchManager.getInstance()
					.getConnectionInfo(connectionKey);
			if (config == null) {
				return;
			}

			ConnectionSettings settings = config.getSessionStore();
			if (settings == null) {
				return;
			}

			FileFetchTask fetchTask = new FileFetchTask();
			fetchTask.setBaseUrl(settings.getUrl());
			fetchTask.setLevel(level);
			fetchTask.setServer(server);
			fetchTask.setInstance(instance);
			fetchTask.setDatabase(serverName);
			fetchTask.setAccount(account);
			fetchTask.setSessionId(sessionId);
			fetchTask.setUuid(uuid);
			// The row's FILEPATH is registered with type 1 as the single file to fetch.
			fetchTask.putFileType(filePath, 1);
			fetchTask.setResultTarget(fileTarget);

			ThreadDispatcher.async(fetchTask, "ResultGetFileAction"); // server call
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Error", e);
		}
	}

	/**
	 * A display-text and query-value pair used by the level and sort combos. The title is what the
	 * label providers show, and the value goes into the parameter map unchanged.
	 */
	class ComboItem {
		String title;
		Object value;

		public ComboItem(String title, Object value) {
			this.title = title;
			this.value = value;
		}
	}

	/**
	 * Attached to the level, hour, sort and row-count combos, so each new selection reruns the
	 * query immediately.
	 */
	class RefreshSelectionAdapter extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			search();
		}
	}

	/**
	 * Runs search only for Enter or keypad Enter pressed with no modifier, so Shift+Enter or
	 * Ctrl+Enter in a filter box does nothing.
	 */
	class EnterKeyAdapter extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode)  {
			case SWT.CR:
			case SWT.KEYPAD_CR:
				if (e.stateMask == 0) {
					search();
				}
				break;
			}
			super.keyPressed(e);
		}
	}
}
