/*
 * Lists per-level SQL execution statistics from an Oracle-backed catalog connection, shows one
 * chosen row in detail with its SQL text, and can fetch a result file for a row. Each filter
 * widget reruns runQuery, on plain Enter or on selection; runQuery clears the views, turns the
 * widget values into a parameter map through buildQueryParams and sends an asynchronous
 * IBatisSqlAction whose reply comes back to receive. A left click on a result row fills the detail
 * table and, through loadSqlStatement, starts a second query whose reply is also handled by
 * receive and fills the SQL view. setConnectionKey must be called before getOrCreateLevelTab or
 * any query does anything, since a null key makes them return early or build an empty parameter
 * map.
 */
package org.zendarex.angelus.product.angelus6.comparison;

import java.sql.Clob;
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
import org.zendarex.angelus.product.angelus6.sqleditor.SqlEditorPanel;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionSettings;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.util.StringUtils;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the ISqlActionTarget for both the row-list query and the statement-text query, and tells
 * their replies apart in receive by SQL id.
 */
public class ComparativeAnalysisPanel extends Composite implements ISqlActionTarget
{
	/**
	 * Key used to look up the catalog connection; while null, runQuery, loadSqlStatement and
	 * getOrCreateLevelTab send nothing and buildQueryParams returns an empty map.
	 */
	private String connectionKey = null;
	
	/**
	 * Handed to each FileFetchTask that openResultFile starts; it is stored here and not read
	 * anywhere else in this class.
	 */
	private ResultTabComposite resultTarget = null;
	
	private ComboViewer levelCombo = null;
	
	private Text sqlIdText = null;
	private Text tranIdText = null;
	
	private DateChooserCombo dateChooser = null;
	private Combo hourCombo = null;

	private ComboViewer orderCombo = null;
	
	private Combo rowCountCombo = null;

	private Button refreshButton = null;
	
	private SqlEditorPanel sqlTextView = null;
	
	private DSNatTable comparativeTable = null;
	private DSNatTable detailTable = null;
	
	/**
	 * Column names set on comparativeTable; the mouse handlers find values such as STMT_HASH,
	 * LEVEL and FILEPATH by their index in this list, so the order must match the column order of
	 * the rows returned by the row-list query.
	 */
	private List<String> levelColumns = Arrays.asList(
			"LEVEL", "SERVER", "INSTANCE", "TRANID", "GUID", "DB_SERVER", "DB_INSTANCE", "SQLIO_ID", "SQLID",
			"EXECUTE_CNT", "TOTAL_CPU", "TOTAL_ELAPSED", "TOTAL_DISK", "TOTAL_ROWS", "FETCH_CNT", "FETCH_ELAPSED",
			"FETCH_ROWS", "WAIT_CNT", "WAIT_ELAPSED", "STARTTIME", "SEQUENCE", "DEPTH", "STMT_HASH", "FILEPATH");
	
	/**
	 * The two headers of the detail table, which shows one column name and its value per row.
	 */
	private List<String> detailColumns = Arrays.asList(Messages2.detailNameColumn, Messages2.detailValueColumn);
	
	/**
	 * Pairs a display title with the value sent to the query; used by both the level combo and the
	 * order combo, whose label providers show only the title.
	 */
	class LevelItem
	{
		String title;
		Object value;
		
		public LevelItem(final String title, final Object value)
		{
			this.title = title;
			this.value = value;
		}
	}
	
	/**
	 * Runs the query on Enter or keypad Enter only when no modifier is held, because stateMask
	 * must equal SWT.NONE; Shift+Enter or Ctrl+Enter is passed on untouched.
	 */
	class KeyHandler extends KeyAdapter
	{
		public void keyPressed(final KeyEvent e)
		{
			switch (e.keyCode)
			{
				case SWT.CR:
				case SWT.KEYPAD_CR:
					if (e.stateMask == SWT.NONE)
					{
						runQuery();
					}
					break;
			}
			super.keyPressed(e);
		}
	}
	
	/**
	 * Any selection in a combo reruns the query right away with every current filter value.
	 */
	class SelectionHandler extends SelectionAdapter
	{
		public void widgetSelected(final SelectionEvent e)
		{
			runQuery();
		}
	}
	
	/**
	 * Builds all widgets; no data is loaded here because connectionKey is still null at this
	 * point.
	 */
	public ComparativeAnalysisPanel(final Composite parent, final int style)
	{
		super(parent, style);

		createLayout(this);
	}
	
	/**
	 * Returns the current connection key; it queries nothing and changes no widget.
	 */
	public String refresh()
	{
		return this.connectionKey;
	}
	
	public void setConnectionKey(final String connectionKey)
	{
		this.connectionKey = connectionKey;
	}
	
	public void setResultTarget(final ResultTabComposite resultTarget)
	{
		this.resultTarget = resultTarget;
	}
	
	/**
	 * createButtons and createResultArea must run before getOrCreateTreeTab, since that call sets
	 * input on both tables and the SQL view.
	 */
	private void createLayout(final Composite parent)
	{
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
		
		createButtons(parent);
		createResultArea(parent);
		getOrCreateTreeTab();
	}
	
	/**
	 * Two columns: the filter row stretches to fill the width and the refresh button sits at the
	 * end.
	 */
	private void createButtons(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		createTabs(group);
		createRefreshButton(group);
	}
	
	private void createTabs(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		RowLayout layout = new RowLayout();
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 8;
		group.setLayout(layout);
			
		createLevelCombo(group);
		createSqlIdField(group);
		createTranIdField(group);
		createDateField(group);
		createHourField(group);
		createOrderField(group);
		createRowCountField(group);
	}
	
	/**
	 * The combo starts empty; getOrCreateLevelTab fills it from the database, so until then no
	 * level parameter is sent.
	 */
	private void createLevelCombo(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.levelLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		levelCombo = new ComboViewer(group, SWT.FLAT | SWT.READ_ONLY);
		levelCombo.setContentProvider(ArrayContentProvider.getInstance());
		levelCombo.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				if (element instanceof LevelItem)
				{
					return ((LevelItem) element).title;
				}
				else
				{
					return super.getText(element);
				}
			}
		});
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		levelCombo.getCombo().setLayoutData(gridData);
		levelCombo.getCombo().addSelectionListener(new SelectionHandler());
	}
	
	private void createSqlIdField(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.sqlIdLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Enter in this field runs the query; the typed text is used as a prefix, with a trailing
		// % added in buildQueryParams.
		sqlIdText = new Text(group, SWT.FLAT | SWT.BORDER);
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		sqlIdText.setLayoutData(gridData);
		sqlIdText.addKeyListener(new KeyHandler());
	}
	
	private void createTranIdField(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.tranIdLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tranIdText = new Text(group, SWT.FLAT | SWT.BORDER);
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 70;
		tranIdText.setLayoutData(gridData);
		tranIdText.addKeyListener(new KeyHandler());
	}
	
	/**
	 * Defaults to today; setValue runs before the modify listener is added, so the start value
	 * does not trigger it, and hourCombo does not exist yet at that moment.
	 */
	private void createDateField(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.dateLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		dateChooser = new DateChooserCombo(group, SWT.BORDER);
		dateChooser.setFormatter(new DateFormatter("yyyy-MM-dd"));
		dateChooser.setValue(new Date(System.currentTimeMillis()));
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		dateChooser.setLayoutData(gridData);
		
		// Whenever the date changes to a non-null value the hour is reset to 23; setting the text
		// programmatically does not fire the hour combo's selection listener, so changing the date
		// alone does not rerun the query.
		dateChooser.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				Date date = dateChooser.getValue();
				if (date != null)
				{
					hourCombo.setText("23");
				}
			}
		});
	}
	
	private void createHourField(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.hourLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Holds the hours 0 to 23 as unpadded strings, so seven o'clock is sent as "7", not "07".
		hourCombo = new Combo(group, SWT.FLAT | SWT.READ_ONLY);
		for (int i = 0; i < 24; i++)
		{
			hourCombo.add(i + "");
		}
		
		// Starts at the current hour of the local clock, for example "14" at 14:30.
		Calendar cal = Calendar.getInstance();
		hourCombo.setText(cal.get(Calendar.HOUR_OF_DAY) + "");
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		hourCombo.setLayoutData(gridData);
		hourCombo.addSelectionListener(new SelectionHandler());
	}
	
	private void createOrderField(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.orderLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		orderCombo = new ComboViewer(group, SWT.FLAT | SWT.READ_ONLY);
		orderCombo.setContentProvider(ArrayContentProvider.getInstance());
		orderCombo.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				if (element instanceof LevelItem)
				{
					return ((LevelItem) element).title;
				}
				else
				{
					return super.getText(element);
				}
			}
		});
		// Each value is a column expression passed verbatim as the order parameter; the first
		// entry sorts by two columns and is the default chosen by select(0).
		List<LevelItem> list = new ArrayList<LevelItem>();
		list.add(new LevelItem(Messages2.orderByTime, "DB_TIMESTAMP DESC, S.SQLID"));
		list.add(new LevelItem(Messages2.orderByExecuteCount, "EXECUTE_CNT"));
		list.add(new LevelItem(Messages2.orderByTotalCpu, "TOTAL_CPU"));
		list.add(new LevelItem(Messages2.orderByTotalElapsed, "TOTAL_ELAPSED"));
		list.add(new LevelItem(Messages2.orderByTotalDisk, "TOTAL_DISK"));
		orderCombo.setInput(list);
		
		orderCombo.getCombo().select(0);
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		orderCombo.getCombo().setLayoutData(gridData);
		orderCombo.getCombo().addSelectionListener(new SelectionHandler());
	}
	
	private void createRowCountField(final Composite parent)
	{
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages2.rowCountLabel);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Row limits offered as strings; 100 is the default, and the chosen text is sent unchanged
		// as the row-count parameter.
		rowCountCombo = new Combo(group, SWT.FLAT | SWT.READ_ONLY);
		rowCountCombo.setItems(new String[]
			{ "100", "300", "500", "1000", "2000", "3000" });
		rowCountCombo.select(0);
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		rowCountCombo.setLayoutData(gridData);
		rowCountCombo.addSelectionListener(new SelectionHandler());
	}
	
	private void createRefreshButton(final Composite parent)
	{
		refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));

		refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		refreshButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(final SelectionEvent e)
			{
				runQuery();
			}
		});
	}
	
	private void createResultArea(final Composite parent)
	{
		// Stacks the result list above the detail area, giving them 55 and 45 percent of the
		// height.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createComparativeTable(sashForm);
		createDetailArea(sashForm);
		sashForm.setWeights(new int[]{55, 45});
	}
	
	private void createComparativeTable(final Composite parent)
	{
		// The same style value is passed to both tables.
		comparativeTable = new DSNatTable(parent, 2106);
		
		DSDisplayConverter converter = comparativeTable.getDisplayConverter();
		OptionManager opt = OptionManager.getInstance();
		opt.getPreferenceListener().trackNatTable(comparativeTable);
		// Timestamps in the result list use the date-time format from the user options.
		converter.setTimestampFormat((String)opt.getOption("KEY_DATE_TIME_FORMAT"));
		
		comparativeTable.setApplyPack(true);
		comparativeTable.setIncludeColumnHeader(opt.isIncludeHeaderColCopy());
		comparativeTable.configure();
		comparativeTable.setColumnList(levelColumns);
		
		// column filter
		String columnFilterID = connectionKey + "org.zendarex.angelus.product.angelus6.views.SQLComparativeAnalysis";
		TableGridColumnFilter columnFilter = PluginInstance.getInstance().getColumnFilter(columnFilterID, comparativeTable);
		columnFilter.apply(comparativeTable);
		
		// The column filter listens to raw mouse and key events on the grid so it can react to
		// header clicks and keys.
		comparativeTable.getNatTable().addListener(SWT.MouseDown, columnFilter);
		comparativeTable.getNatTable().addListener(SWT.MouseUp, columnFilter);
		comparativeTable.getNatTable().addListener(SWT.KeyUp, columnFilter);
		
		// selection listener
		comparativeTable.getNatTable().addMouseListener(new MouseAdapter()
		{
			public void mouseDown(final MouseEvent e)
			{
				// Only a left click inside the body region refreshes the detail view; clicks on
				// headers are ignored.
				if (e.button == 1 && e.getSource() instanceof NatTable)
				{
					NatTable table = (NatTable) e.getSource();
					if (DSNatTableUtils.isBodyRegion(table, e.x, e.y))
					{
						final DSNatTable dstable = DSNatTableUtils.getDSNatTable(table);
						if (dstable != null)
						{
							List<String> columnList = dstable.getColumnList();
							
							// Uses only the first selected row and assumes at least one row is
							// selected.
							List<List<Object>> valueList = (List) dstable.getSelectionRows();
							List<Object> values = valueList.get(0);
							List<List<Object>> newValues = new ArrayList<List<Object>>();
							// Builds one name/value pair per column by position, so a row whose
							// first cell is LEVEL 2 yields ["LEVEL", 2] as the first detail row.
							for (int i = 0; i < columnList.size(); i++)
							{
								List<Object> l = new ArrayList<Object>();
								l.add(columnList.get(i));
								l.add(values.get(i));
								
								newValues.add(l);
							}
							
							detailTable.setInput(newValues);
							
							// STMT_HASH must be numeric; when it is null the SQL view keeps the
							// empty text set by the last reset.
							Number hash = (Number) values.get(columnList.indexOf("STMT_HASH"));
							if (hash != null)
							{
								loadSqlStatement(hash);
							}
						}
					}
				}
			}
			
			public void mouseUp(MouseEvent e)
			{
				// A right click in the body region shows a popup with a single item that opens the
				// row's result file.
				if (e.button == 3 && e.getSource() instanceof NatTable)
				{
					NatTable table = (NatTable) e.getSource();
					if (DSNatTableUtils.isBodyRegion(table, e.x, e.y))
					{
						Menu menu = table.getMenu();
						// The new menu is not attached to the table with setMenu, so while the
						// table has no menu of its own a new popup is built on every right click.
						if (menu == null)
						{
							menu = new Menu(getShell(), SWT.POP_UP);
							
							MenuItem item = new MenuItem(menu, SWT.PUSH);
							item.setText(Messages2.openResultFileMenu);
							item.addSelectionListener(new SelectionAdapter()
							{
								public void widgetSelected(SelectionEvent e)
								{
									// 선택된 Row에서 LEVEL, SERVER, INSTANCE, DB_SERVER, DB_INSTANCE정보를 가져온다.
									DSNatTable dstable = DSNatTableUtils.getDSNatTable(table);
									if (dstable != null)
									{
										List<String> columnList = dstable.getColumnList();
										
										List<?> vlist = dstable.getSelectionRows();
										if (vlist != null)
										{
											// Reads the first selected row; its cells are looked
											// up by column name, so LEVEL must be numeric and the
											// other seven cells strings.
											Object o = vlist.get(0);
											if (o instanceof ArrayList<?>)
											{
												@SuppressWarnings("unchecked")															
												ArrayList<Object> cs = (ArrayList<Object>)o;
												// DB_SERVER and DB_INSTANCE fill the database and
												// account parameters, TRANID the session id and GUID
												// the uuid.
												openResultFile(((Number)cs.get(columnList.indexOf("LEVEL"))).intValue(),
													(String) cs.get(columnList.indexOf("SERVER")),
													(String) cs.get(columnList.indexOf("INSTANCE")),
													(String) cs.get(columnList.indexOf("DB_SERVER")),
													(String) cs.get(columnList.indexOf("DB_INSTANCE")),
													(String) cs.get(columnList.indexOf("TRANID")),
													(String) cs.get(columnList.indexOf("GUID")),
													(String) cs.get(columnList.indexOf("FILEPATH")));
											}
										}
									}
								}
							});
						}
						if (menu != null)
						{
							menu.setVisible(true);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Puts the name/value table beside the SQL text view, at 30 and 70 percent of the width.
	 */
	private void createDetailArea(final Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages2.detailGroupTitle);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		
		SashForm sachForm = new SashForm(group, SWT.HORIZONTAL | SWT.SMOOTH);
		sachForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createDetailTable(sachForm);
		createSqlTextView(sachForm);
		sachForm.setWeights(new int[]{30, 70});
	}
	
	/**
	 * Configured the same way as the result list; its headers are set later in getOrCreateTreeTab.
	 */
	private void createDetailTable(final Composite parent)
	{
		detailTable = new DSNatTable(parent, 2106);
		
		DSDisplayConverter converter = detailTable.getDisplayConverter();
		OptionManager opt = OptionManager.getInstance();
		opt.getPreferenceListener().trackNatTable(detailTable);
		converter.setTimestampFormat((String)opt.getOption("KEY_DATE_TIME_FORMAT"));
		
		detailTable.setApplyPack(true);
		detailTable.setIncludeColumnHeader(opt.isIncludeHeaderColCopy());
		detailTable.configure();
	}
	
	private void createSqlTextView(final Composite parent)
	{
		sqlTextView = new SqlEditorPanel(parent, SWT.NONE);
	}
	
	/**
	 * Resets every result view to empty; runQuery calls it before each query, so old rows, details
	 * and SQL text never stay next to new results.
	 */
	private void getOrCreateTreeTab()
	{
		comparativeTable.setInput(Collections.EMPTY_LIST);
		detailTable.setInput(Collections.EMPTY_LIST);
		detailTable.setColumnList(detailColumns);
		sqlTextView.setSql("");
	}
	
	/**
	 * Only keys with a value are added, so a blank field leaves its key out of the map rather than
	 * setting it to null; non-Oracle connections get an empty map.
	 */
	private HashMap<String, Object> buildQueryParams()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// 테이블 기본 접두어정보
		if (this.connectionKey != null)
		{
			final CatalogConnectionBase catalogInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalogInfo instanceof OracleConnectionInfo)
			{
				// 테이블 기본 구성자 정보
				params.put("QUALIFIER", EnvironmentLoader.getOracleQualifier());
				
				// 레벨 선택정보
				StructuredSelection ss1 = (StructuredSelection) levelCombo.getSelection();
				if (!ss1.isEmpty())
				{
					params.put("__LEVEL__", ((LevelItem)ss1.getFirstElement()).value);
				}
				
				// SQL ID정보
				String sqlId = sqlIdText.getText().trim();
				if (sqlId != null && sqlId.length() > 0)
				{
					// Adds a trailing %, so typing "AB" sends "AB%" and matches any id starting
					// with AB.
					params.put("__SQLID__", sqlId + "%");
				}
				
				// TRANID 정보
				String tranId = tranIdText.getText().trim();
				if (tranId != null && tranId.length() > 0)
				{
					params.put("__TRANID__", tranId + "%");
				}
				
				// 시작날짜 정보
				Date fromDate = dateChooser.getValue();
				// The day is sent as eight digits with no separators, unlike the dashed pattern
				// shown in the date field.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				if (fromDate != null)
				{
					params.put("__DATESTRING__", df.format(fromDate));
				}
				
				// 시간(시간단위) 정보
				String hour = hourCombo.getText().trim();
				if (hour != null && hour.length() > 0)
				{
					params.put("__HOUR__", hour);
				}
				
				// 정렬 기준 정보
				StructuredSelection ss2 = (StructuredSelection) orderCombo.getSelection();
				if (!ss2.isEmpty())
				{
					// Sends the column expression stored in the chosen LevelItem, not its title.
					params.put("__ORDER_BY__", ((LevelItem)ss2.getFirstElement()).value);
				}
				
				// 질의결과 조회건수
				String cnt = rowCountCombo.getText().trim();
				if (cnt != null && cnt.length() > 0)
				{
					params.put("__ROWCNT__", cnt);
				}
			}
		}
		
		return params;
	}
	
	/**
	 * Reloads the level choices asynchronously for the current connection; it clears the combo
	 * first, so the parameter map built here never holds a level.
	 */
	public void getOrCreateLevelTab()
	{
		try
		{
			// Clearing happens before the null-key check, so with no connection the combo is left
			// empty.
			this.levelCombo.setInput(null);
			
			if (this.connectionKey == null)
			{
				return;
			}
			// LEVEL정보를 조회한다.
			final CatalogConnectionBase catalogInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalogInfo instanceof OracleConnectionInfo)
			{
				final OracleConnectionInfo oracleInfo = (OracleConnectionInfo) catalogInfo;
				
				final IBatisSqlAction action = new IBatisSqlAction();
				action.setParameterMap(buildQueryParams());
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(oracleInfo.getNGLS6SqlMapSession(oracleInfo.getNGLS6Connection()));
				action.setSqlId("angelus6.report.LevelDesc");
				// Replies go to this inner target rather than to receive; a failed or empty result
				// leaves the combo empty and shows nothing to the user.
				action.setTarget(new ISqlActionTarget()
				{
					@SuppressWarnings("unchecked")
					public void receive(ISqlAction action, Object response)
					{
						if (action instanceof IBatisSqlAction && response instanceof SqlResult)
						{
							SqlResult result = (SqlResult)response;
							if (result.getException() == null)
							{
								if (result.getRows() != null && result.getRows().size() > 0)
								{
									List<List<Object>> rows = result.getRows();
									List<LevelItem> list = new ArrayList<LevelItem>();
									for (int i = 0; i < rows.size(); i++)
									{
										List<Object> row = rows.get(i);
										// Each row supplies the TITLE shown and the LEVEL value
										// sent as the level parameter.
										list.add(new LevelItem((String) row.get(result.getColumnIndex("TITLE")), row.get(result.getColumnIndex("LEVEL"))));
									}
									levelCombo.setInput(list);
									
									// Selects the first level; select does not fire the selection
									// listener, so no query runs until the user acts.
									levelCombo.getCombo().select(0);
									// Lays out the filter row again because the combo's width
									// changes with its new items.
									levelCombo.getCombo().getParent().getParent().layout();
								}
							}
						}
					}
				});
				try
				{
					ThreadDispatcher.async(action, "GetLevelDesc");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from the refresh button, Enter in either text field and any combo selection; the
	 * result rows arrive later in receive.
	 */
	private void runQuery()
	{
		try 
		{
			// Clears the views even when no connection is set.
			getOrCreateTreeTab();
			
			if (this.connectionKey == null)
			{
				return;
			}
			
			// 트랜잭션 비교 목록을 조회한다.
			final CatalogConnectionBase catalogInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalogInfo instanceof OracleConnectionInfo)
			{
				final OracleConnectionInfo oracleInfo = (OracleConnectionInfo) catalogInfo;
				
				final IBatisSqlAction action = new IBatisSqlAction();
				action.setParameterMap(buildQueryParams());
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(oracleInfo.getNGLS6SqlMapSession(oracleInfo.getNGLS6Connection()));
				action.setSqlId("angelus6.report.TranList2");
				action.setTarget(this);
				try
				{
					ThreadDispatcher.async(action, "GetTranCompAnalysis");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} 
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), "Error", e);
		}
	}

	/**
	 * Handles replies to both the row-list query and the statement-text query; the SQL id decides
	 * which view is updated.
	 */
	@SuppressWarnings("unchecked")
	public void receive(ISqlAction action, Object response)
	{
		if (action instanceof IBatisSqlAction && response instanceof SqlResult)
		{
			SqlResult result = (SqlResult)response;
			if (result.getException() != null)
			{
				MessageDialog.openError(this.getShell(), "Error", result.getException());
			}
			else
			{
				// An empty result only sets a status message; the views stay as cleared before the
				// query.
				if (result.getRows() == null || result.getRows().size() == 0)
				{
					WorkbenchManager.getInstance().setStatusMessage(Messages2.noDataMessage);
				}
				else
				{
					if ("angelus6.report.TranList2".equals(action.getSqlId()))
					{
						List<List<Object>> rows = result.getRows();
						comparativeTable.setInput(rows);
					}
					else if ("angelus6.report.GetSqlStmt".equals(action.getSqlId()))
					{
						List<List<Object>> rows = result.getRows();
						// Statement text is shown only when exactly one row comes back; zero or
						// several rows leave the SQL view unchanged.
						if (rows.size() == 1)
						{
							List<Object> row = rows.get(0);
							String sql = null;
							Object obj = row.get(result.getColumnIndex("STMT_TEXT"));
							// The text can come back as a Clob or a String; Clob content is read
							// into a String first, and any other type leaves the view unchanged.
							if (obj instanceof Clob)
							{
								sql = StringUtils.getStringFromClob((Clob) obj);
							}
							else if (obj instanceof String)
							{
								sql = (String)row.get(result.getColumnIndex("STMT_TEXT"));
							}
							if (sql != null)
							{
								sqlTextView.setSql(sql);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts an asynchronous FileFetchTask for one result row, using the connection's session
	 * store URL as the base address.
	 */
	private void openResultFile(int level, String server, String instance, String database, String account, String sessionId, String uuid, String filePath)
	{
		try
		{
			// The connection is cast straight to OracleConnectionInfo; any exception, including a
			// failed cast, is shown in an error dialog.
			final OracleConnectionInfo oracleInfo = (OracleConnectionInfo) WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (oracleInfo != null)
			{
				ConnectionSettings setting = oracleInfo.getSessionStore();
				if (setting != null)
				{
					final FileFetchTask task = new FileFetchTask();
					task.setBaseUrl(setting.getUrl());
					task.setLevel(level);
					task.setServer(server);
					task.setInstance(instance);
					task.setDatabase(database);
					task.setAccount(account);
					task.setSessionId(sessionId);
					task.setUuid(uuid);
					// The row's file path is registered with file type 1.
					task.putFileType(filePath, 1);
					task.setResultTarget(resultTarget);
					ThreadDispatcher.async(task, "ResultGetFileAction");
				}
			}
		}
		catch (Exception ex)
		{
			MessageDialog.openError(this.getShell(), "Error", ex);
			return;
		}
	}
	
	/**
	 * Fetches the statement text for one hash with its own parameter map of qualifier and hash
	 * only, so the filter fields do not affect it; the reply is handled by receive.
	 */
	private void loadSqlStatement(final Number stmtHash)
	{
		try
		{
			if (this.connectionKey == null)
			{
				return;
			}
			final CatalogConnectionBase catalogInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (catalogInfo instanceof OracleConnectionInfo)
			{
				final OracleConnectionInfo oracleInfo = (OracleConnectionInfo) catalogInfo;
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("QUALIFIER", EnvironmentLoader.getOracleQualifier());
				params.put("__STMT_HASH__", stmtHash);
				
				final IBatisSqlAction action = new IBatisSqlAction();
				action.setParameterMap(params);
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(oracleInfo.getNGLS6SqlMapSession(oracleInfo.getNGLS6Connection()));
				action.setSqlId("angelus6.report.GetSqlStmt");
				action.setTarget(this);
				try
				{
					ThreadDispatcher.async(action, "GetSqlStmt");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(this.getShell(), "Error", e);
		}
	}
}
