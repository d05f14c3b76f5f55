/*
 * Builds an SWT panel for listing SQL execution records from an Oracle connection, filtering them,
 * and drilling into a single record. The constructor lays out a row of filter widgets above a
 * split result area, then clears everything through init. Changing a filter, pressing Enter in a
 * text field or clicking the refresh button calls execute, which turns the widget values into a
 * parameter map and dispatches the "angelus6.report.TranList2" query asynchronously. Results come
 * back through receive, which is shared with the statement-text query. Clicking a row fills a
 * name/value table and fetches that row's statement text, and a right-click menu requests a trace
 * file. setConnectionKey must be called before getLevelDesc or any query does work, and
 * setAngelus6Analyzer must be called before a trace file is requested.
 */
package org.zendarex.angelus.product.angelus6.views;

import java.sql.Clob;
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
import org.zendarex.angelus.product.angelus6.views.sub.SQLTextComposite;
import org.zendarex.angelus.product.core.info.Angelus6Info;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.ProductConstants;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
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

public class SQLComparativeAnalysis extends Composite implements ISqlActionTarget {

	/**
	 * Key of the connection the queries run against; while it is null, every query method returns
	 * without dispatching anything.
	 */
	private String connectionKey = null;
	/**
	 * Receives the trace-file result from getTraceFile; stays null until setAngelus6Analyzer is
	 * called.
	 */
	private Angelus6Analyzer analyzer = null;
	private ComboViewer levelComboViewer = null;
	private Text sqlIdText = null;
	private Text tranIdText = null;
	private DateChooserCombo dateCC = null;
	private Combo hourCombo = null;
	private ComboViewer sortComboViewer = null;
	private Combo rowCountCombo = null;
	private Button refreshButton = null;

	private SQLTextComposite sqlTextComp = null;

	/**
	 * Upper result table holding the rows of the TranList2 query.
	 */
	private DSNatTable xmNatTable = null;
	/**
	 * Lower-left table that shows one selected row as name/value pairs.
	 */
	private DSNatTable xmNatTableSqlInfo = null;
	/**
	 * Column names of the main table, in the same order as the values in each TranList2 row;
	 * mouseDown pairs names with values by index, and indexOf looks up STMT_HASH, LEVEL, SERVER
	 * and the other fields, so reordering or renaming an entry changes which value is read.
	 */
	private List<String> columnList = Arrays.asList("LEVEL", "SERVER", "INSTANCE", "TRANID", "GUID", "DB_SERVER", "DB_INSTANCE", "SQLIO_ID", "SQLID", "EXECUTE_CNT", "TOTAL_CPU", "TOTAL_ELAPSED", "TOTAL_DISK", "TOTAL_ROWS", "FETCH_CNT", "FETCH_ELAPSED", "FETCH_ROWS", "WAIT_CNT", "WAIT_ELAPSED", "STARTTIME", "SEQUENCE", "DEPTH", "STMT_HASH", "FILEPATH"); 	
	/**
	 * Header labels of the two-column detail table; init applies them.
	 */
	private List<String> columnListSqlInfo = Arrays.asList(NLS_Constants.LABEL_COLUMN, NLS_Constants.COLUMN_VALUE);
	
	/**
	 * Pairs the text a combo shows (used by the label providers) with the value that
	 * getParameterMap puts into the query map.
	 */
	class ComboItem {
		String text;
		Object data;
		public ComboItem(String text, Object data) {
			this.text = text;
			this.data = data;
		}
	}

	class Angelus6KeyListener extends KeyAdapter {
		
		/**
		 * Runs the query only on a plain Enter or keypad Enter; with Shift, Ctrl or another
		 * modifier held, stateMask is not NONE and the key only goes on to the superclass.
		 */
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {

			// enter, keypad_enter
			case SWT.CR:
			case SWT.KEYPAD_CR:
				if (e.stateMask == SWT.NONE) {
					execute();
				}
				break;

			}

			super.keyPressed(e);
		}
	
	}

	class AngelusSelectionListener extends SelectionAdapter {
		
		public void widgetSelected(SelectionEvent e) {
			execute();
		}
	
	}
	
	/**
	 * The whole widget tree is built during construction, so connectionKey and analyzer are still
	 * null at that point; the queries read them later, when they actually run.
	 */
	public SQLComparativeAnalysis(Composite parent, int style) {
		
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
	
	/**
	 * Order matters here: both areas must exist before init, because init writes to both tables
	 * and to the statement text composite.
	 */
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

	/**
	 * Two columns: the filter row takes the spare width, and the refresh button sits at the right
	 * end.
	 */
	private void createInputArea(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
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

	/**
	 * Filters flow left to right with 8 pixels between them, and they wrap when the panel is
	 * narrow.
	 */
	private void createFilterArea(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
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
		createInputItemSQLID(comp);
		createInputItemTranID(comp);
		createInputItemDate(comp);
		createInputItemHour(comp);
		createInputItemSort(comp);
		createInputFetchCount(comp);
	
	}

	/**
	 * The level combo starts empty; getLevelDesc fills it later from the database.
	 */
	private void createInputItemLevel(Composite parent) {
	
		Composite comp = new Composite(parent, SWT.NONE);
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

		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_LEVEL);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// Read-only, so the only values are the ComboItems loaded by getLevelDesc; choosing one
		// runs the query at once.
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
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		levelComboViewer.getCombo().setLayoutData(gridData);
		levelComboViewer.getCombo().addSelectionListener(new AngelusSelectionListener());
	
	}

	private void createInputItemSQLID(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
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
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_SQL_ID);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// Typing here does not query; only Enter does, through Angelus6KeyListener.
		sqlIdText = new Text(comp, SWT.FLAT | SWT.BORDER);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		sqlIdText.setLayoutData(gridData);
		sqlIdText.addKeyListener(new Angelus6KeyListener());
	
	}

	private void createInputItemTranID(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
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
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_TRAN_ID);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		tranIdText = new Text(comp, SWT.FLAT | SWT.BORDER);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gridData.widthHint = 70;
		tranIdText.setLayoutData(gridData);
		tranIdText.addKeyListener(new Angelus6KeyListener());

	}

	
	private void createInputItemDate(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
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

		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_DATE);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		dateCC = new DateChooserCombo(comp, SWT.BORDER);
		// The display pattern is only for the widget; getParameterMap formats the date again, as
		// yyyyMMdd, for the query.
		dateCC.setFormatter(new DateFormatter("yyyy-MM-dd"));
		dateCC.setValue(new Date(System.currentTimeMillis()));
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		dateCC.setLayoutData(gridData);
		// Any change to the date resets the hour filter to 23, so a newly picked date is queried
		// at its last hour instead of the current hour set at creation. hourCombo is created after
		// this combo, but it already exists whenever this listener can fire.
		dateCC.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Date date = dateCC.getValue();
				if (date != null) {
					// On a read-only Combo, setText only takes effect when it matches an existing
					// item; "23" is one of the 24 items.
					hourCombo.setText("23");
				}
			}
		});

	}

	private void createInputItemHour(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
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
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_TIME);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        
		hourCombo = new Combo(comp, SWT.FLAT | SWT.READ_ONLY);
        // Adds the items "0" through "23", with no leading zeros.
        for (int i = 0; i < 24; i++) {
        	hourCombo.add("" + i);
        }
        Calendar cal = Calendar.getInstance();
        // Starts at the current local hour; at 14:30, for example, "14" is selected.
        hourCombo.setText("" + cal.get(Calendar.HOUR_OF_DAY));
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		hourCombo.setLayoutData(gridData);
		hourCombo.addSelectionListener(new AngelusSelectionListener());

	}

	private void createInputItemSort(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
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

		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_SORT);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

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

		// Each data value is SQL ORDER BY text, passed as-is as __ORDER_BY__; the first entry
		// sorts by timestamp descending, then by SQLID, and it is the default.
		java.util.List<ComboItem> list = new ArrayList<ComboItem>();
		list.add(new ComboItem(NLS_Constants.LABEL_ExecutionTime, "DB_TIMESTAMP DESC, S.SQLID"));
		list.add(new ComboItem(NLS_Constants.ITEM_EXECUTE_CNT, "EXECUTE_CNT"));
		list.add(new ComboItem(NLS_Constants.ITEM_TOTAL_CPU, "TOTAL_CPU"));
		list.add(new ComboItem(NLS_Constants.LABEL_Elapsed, "TOTAL_ELAPSED"));
		list.add(new ComboItem(NLS_Constants.ITEM_TOTAL_DISK, "TOTAL_DISK"));
		sortComboViewer.setInput(list);
		sortComboViewer.getCombo().select(0);
		
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		sortComboViewer.getCombo().setLayoutData(gridData);
		sortComboViewer.getCombo().addSelectionListener(new AngelusSelectionListener());

	}

	private void createInputFetchCount(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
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
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.LABEL_FETCH_COUNT);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        
		rowCountCombo = new Combo(comp, SWT.FLAT | SWT.READ_ONLY);
		// Maximum number of rows to fetch; sent as the text __ROWCNT__, and "100" is the default.
		String[] items = { "100", "300", "500", "1000", "2000", "3000" };
		rowCountCombo.setItems(items);
		rowCountCombo.select(0);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		rowCountCombo.setLayoutData(gridData);
		rowCountCombo.addSelectionListener(new AngelusSelectionListener());
		
	}

	private void createRefreshButton(Composite parent) {

		refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				execute();
			};
		});
	
	}
	
	private void createResultArea(Composite parent) {
		
		// Vertical split: result table above, statement details below.
		SashForm sash = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		createNatTable(sash);
		createSQLInfo(sash);
		
		// The result table gets 55 parts of the height and the detail group gets 45.
		sash.setWeights(new int[] {55, 45});
	
	}

	private void createNatTable(Composite parent) {
		
		// The same numeric style is passed to the detail table in createSQLDetailInfo.
		xmNatTable = new DSNatTable(parent, 2106);
		DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();		
		// Registers the table with the shared style manager and copies the user's timestamp format
		// and header-copy option into it before configure.
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
		displayConverter.setTimestampFormat((String)optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
		xmNatTable.setApplyPack(true);
		xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
		xmNatTable.configure();
		xmNatTable.setColumnList(columnList);		
		// The column filter is looked up by connectionKey concatenated with this class's canonical
		// name; it is applied now and then listens to mouse and key events on the grid.
		TableGridColumnFilter columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + SQLComparativeAnalysis.class.getCanonicalName(), xmNatTable);
		
		columnInfo.apply(xmNatTable);		
		xmNatTable.getNatTable().addListener(SWT.MouseDown, columnInfo);
		xmNatTable.getNatTable().addListener(SWT.MouseUp, columnInfo);
		xmNatTable.getNatTable().addListener(SWT.KeyUp, columnInfo);
		
		NatTable natTable = xmNatTable.getNatTable();
		natTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Only the left button changes the detail view; right clicks are handled in
				// mouseUp.
				if (e.button != 1) {
					return;
				}
				if (e.getSource() instanceof NatTable) {
					NatTable natTable = (NatTable) e.getSource();
					boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
					if (isBodyRegion) {
						DSNatTable table = DSNatTableUtils.getDSNatTable(natTable);
						if (table != null) {
							// Reads the first selected row and pairs each column name with the
							// value at the same index. For example, the first info row becomes
							// ["LEVEL", value 0] and the last becomes ["FILEPATH", value 23].
							List<String> columnList = table.getColumnList();
							List selectionRows = table.getSelectionRows();
							List<Object> row = (List<Object>)selectionRows.get(0);
							
							List<List<Object>> infoRows = new ArrayList<List<Object>>();
							for (int i = 0; i < columnList.size(); i++) {
								List<Object> infoRow = new ArrayList<Object>();
								infoRow.add(columnList.get(i));
								infoRow.add(row.get(i));
								infoRows.add(infoRow);
							}
							xmNatTableSqlInfo.setInput(infoRows);
							
							// A null STMT_HASH leaves the statement text as it was; otherwise the
							// text is fetched asynchronously and shown by receive.
							Number stmtHashNum = (Number) row.get(columnList.indexOf("STMT_HASH"));
							if (stmtHashNum != null) {
								getSQLStmt(stmtHashNum);
							}
							
						}
					}
				}
			}
			
			public void mouseUp(MouseEvent e) {

				// Button 3 is the right button; the menu opens on release inside the body region
				// only.
				if (e.button != 3) {
					return;
				}
				
				if (e.getSource() instanceof NatTable) {
					
					NatTable natTable = (NatTable) e.getSource();
					boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
					if (isBodyRegion) {
						
						// If no menu is assigned to the NatTable, a pop-up with a single item is
						// built for this click.
						Menu popup = natTable.getMenu();
						if (popup == null) {
							popup = new Menu(getShell(), SWT.POP_UP);
							MenuItem mi = null;
	
							mi = new MenuItem(popup, SWT.PUSH);
							mi.setText(NLS_Constants.POPUP_TRANSACTION_DETAIL);
							mi.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									// When the item is clicked, it reads the first selected row at
									// that moment, not the one under the pointer when the menu
									// opened.
									DSNatTable table = DSNatTableUtils.getDSNatTable(natTable);
									if (table != null) {
										
										List<String> columnList = table.getColumnList();
										List selectionRows = table.getSelectionRows();
										
										if (selectionRows != null) {
											Object selectedData = selectionRows.get(0);
											if ((selectedData instanceof ArrayList<?>) == true) {
												ArrayList<Object> row = (ArrayList<Object>) selectedData;
												// LEVEL is read as a Number and narrowed to int; the
												// other seven fields are cast to String and passed
												// in the order getTraceFile declares.
												getTraceFile(((Number)row.get(columnList.indexOf("LEVEL"))).intValue(), (String) row.get(columnList.indexOf("SERVER")), (String) row.get(columnList.indexOf("INSTANCE")), (String) row.get(columnList.indexOf("DB_SERVER")), (String) row.get(columnList.indexOf("DB_INSTANCE")), (String) row.get(columnList.indexOf("TRANID")), (String) row.get(columnList.indexOf("GUID")), (String) row.get(columnList.indexOf("FILEPATH")));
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

	private void createSQLInfo(Composite parent) {

		// Groups the row's name/value table and the statement text under one labelled frame.
		Group group = new Group(parent, SWT.NONE);
		group.setText(NLS_Constants.LABEL_SQL_STATEMENT);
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
		
		SashForm sash = new SashForm(group, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		createSQLDetailInfo(sash);
		createSQLStatement(sash);
		
		// Gives the name/value table 30 parts of the width and the SQL text 70.
		sash.setWeights(new int[] {30, 70});
	
	}

	private void createSQLDetailInfo(Composite parent) {

		// Configured like the main table, but its column list is set in init rather than here.
		xmNatTableSqlInfo = new DSNatTable(parent, 2106);
		DSDisplayConverter displayConverter = xmNatTableSqlInfo.getDisplayConverter();

		OptionsInstance optionsInstance = OptionsInstance.getInstance();		
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTableSqlInfo);
		displayConverter.setTimestampFormat((String)optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
		xmNatTableSqlInfo.setApplyPack(true);
		xmNatTableSqlInfo.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
		xmNatTableSqlInfo.configure();
	
	}

	private void createSQLStatement(Composite parent) {

		sqlTextComp = new SQLTextComposite(parent, SWT.NONE);
	
	}

	/**
	 * Clears both tables and the statement text. execute calls it before checking the connection,
	 * so old results disappear even when no query is sent.
	 */
	private void init() {

		xmNatTable.setInput(Collections.EMPTY_LIST);
		xmNatTableSqlInfo.setInput(Collections.EMPTY_LIST);
		xmNatTableSqlInfo.setColumnList(columnListSqlInfo);
		sqlTextComp.setSQL("");
	
	}

	/**
	 * Builds the parameters shared by every query from the current widget values. Keys are added
	 * only for an Oracle connection and only when the widget has a value, so for other
	 * connections, or with a null key, the map is empty. A text ID is sent as a prefix pattern, so
	 * "ab12" becomes "ab12%". Callers add __KINDOFDB__ and any query-specific keys afterwards.
	 */
	private HashMap getParameterMap() {
		
		HashMap paramMap = new HashMap();
		if (connectionKey != null) {
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				
				String qualifier = AngelusConstants.getPackageQualifierORACLE();
				paramMap.put("QUALIFIER", qualifier);
				
				// The level and sort values come from the ComboItem data, not from the shown text.
				StructuredSelection sel = (StructuredSelection) levelComboViewer.getSelection();
				if (sel.isEmpty() == false) {
					ComboItem item = (ComboItem)sel.getFirstElement();
					paramMap.put("__LEVEL__", item.data);
				}

				String sqlIDStr = sqlIdText.getText().trim();
				if (sqlIDStr != null && sqlIDStr.length() > 0) {
					paramMap.put("__SQLID__", sqlIDStr+"%");
				}

				String tranIDStr = tranIdText.getText().trim();
				if (tranIDStr != null && tranIDStr.length() > 0) {
					paramMap.put("__TRANID__", tranIDStr+"%");
				}

				Date date = dateCC.getValue();
				// The query receives the date as eight digits, year then month then day,
				// independent of the yyyy-MM-dd display format.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				if (date != null) {
					paramMap.put("__DATESTRING__", dateFormat.format(date));
				}

				String hourStr = hourCombo.getText().trim();
				if (hourStr != null && hourStr.length() > 0) {
					paramMap.put("__HOUR__", hourStr);
				}

				sel = (StructuredSelection) sortComboViewer.getSelection();
				if (sel.isEmpty() == false) {
					ComboItem item = (ComboItem)sel.getFirstElement();
					paramMap.put("__ORDER_BY__", item.data);
				}
				
				String rowCntStr = rowCountCombo.getText().trim();
				if (rowCntStr != null && rowCntStr.length() > 0) {
					paramMap.put("__ROWCNT__", rowCntStr);
				}
				
			}
		}
		
		return paramMap;
	}
	
	/**
	 * Reloads the level choices for the current connection; it must be called after
	 * setConnectionKey. The combo is emptied first and refilled only when the asynchronous
	 * "angelus6.report.LevelDesc" query returns rows. Errors are printed, not shown.
	 */
	public void getLevelDesc() {

		try {

			levelComboViewer.setInput(null);
			if (connectionKey == null) {
				return;
			}
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				
				ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE)connInfo;
				IBatisSqlAction action = new IBatisSqlAction();
				// The map is built just after the level combo was emptied, so it never includes
				// __LEVEL__.
				HashMap paramMap = getParameterMap();
				paramMap.put("__KINDOFDB__", ProductConstants.getKindOfDBString(connInfoOra.getAngelus6Info().getPdwKindOfDB()));
				action.setParameterMap(paramMap);				
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(connInfoOra.getNGLS6SqlMapSession(connInfoOra.getNGLS6Connection()));
				action.setSqlId("angelus6.report.LevelDesc");
				action.setTarget(new ISqlActionTarget() {
					
					public void receive(ISqlAction action, Object object) {
						if ((action instanceof IBatisSqlAction) == true) {
							if ((object instanceof SqlResult) == true) {
								SqlResult result = (SqlResult) object;
								// An error or an empty result leaves the combo empty, with no
								// message to the user.
								if (result == null || result.getException() != null || result.getRows() == null || result.getRows().size() <= 0) {
									return;
								}
								java.util.List rows = result.getRows();
								java.util.List<ComboItem> items = new ArrayList<ComboItem>();
								for (int i = 0; i < rows.size(); i++) {
									java.util.List row = (java.util.List) rows.get(i);
									// Each result row becomes an item showing TITLE and carrying
									// LEVEL as the value used for __LEVEL__.
									ComboItem cbItem = new ComboItem((String)row.get(result.getColumnIndex("TITLE")), row.get(result.getColumnIndex("LEVEL")));
									items.add(cbItem);
								}
								levelComboViewer.setInput(items);
								// A programmatic select in SWT sends no selection event, so
								// loading the levels does not also start execute.
								levelComboViewer.getCombo().select(0);
								// Lays out the grandparent (the filter row) again so the combo can
								// take the width of its new texts.
								levelComboViewer.getCombo().getParent().getParent().layout();
							}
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
	
	/**
	 * Runs the main list query with the current filters; the rows arrive later in receive under
	 * the TranList2 sql id.
	 */
	private void execute() {

		try {

			init();
			
			if (connectionKey == null) {
				return;
			}
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				
				ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE)connInfo;
				IBatisSqlAction action = new IBatisSqlAction();
				HashMap paramMap = getParameterMap();
				paramMap.put("__KINDOFDB__", ProductConstants.getKindOfDBString(connInfoOra.getAngelus6Info().getPdwKindOfDB()));
				action.setParameterMap(paramMap);				
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(connInfoOra.getNGLS6SqlMapSession(connInfoOra.getNGLS6Connection()));
				action.setSqlId("angelus6.report.TranList2");
				// This panel is the target, so receive must keep telling this result apart from
				// the statement query by its sql id.
				action.setTarget(this);	
				try {
					// A dispatch failure is only printed; the dialog below handles exceptions
					// raised while the action is being prepared.
					ThreadDispatcher.async(action, "GetTranCompAnalysis");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Error", e);
		}
	
	}

	/**
	 * Shared result handler for the list query and the statement-text query. An exception opens an
	 * error dialog, and an empty result sets the plug-in's "data not found" message for either
	 * query.
	 */
	public void receive(ISqlAction action, Object object) {
		if ((action instanceof IBatisSqlAction) == true) {
			if ((object instanceof SqlResult) == true) {
				SqlResult result = (SqlResult) object;
				if (result.getException() != null) {
					MessageDialog.openError(getShell(), "Error", result.getException());
				} else if (result.getRows() == null || result.getRows().size() == 0) {
					PluginInstance.getInstance().setMessage(NLS_Constants.TEXT_DATANOTFOUND);
				} else {
					if ("angelus6.report.TranList2".equals(action.getSqlId())) {
						java.util.List rows = result.getRows();
						// The rows are passed straight to the table, so their column order must
						// match columnList.
						xmNatTable.setInput(rows);
					} else {
						if ("angelus6.report.GetSqlStmt".equals(action.getSqlId())) {
							java.util.List rows = result.getRows();	
							// Statement text is shown only when exactly one row comes back; zero
							// or several rows leave the text area unchanged.
							if (rows.size() == 1) {
								java.util.List row = (java.util.List)rows.get(0);
								String sql = null;
								Object obj = row.get(result.getColumnIndex("STMT_TEXT"));
								// The STMT_TEXT column may arrive as a Clob or a String; any other
								// type leaves sql null, and the current text stays.
								if ((obj instanceof Clob) == true) {
									sql = StringUtils.getStringFromClob((Clob) obj);
								} else if ((obj instanceof String) == true) {
									sql = (String) row.get(result.getColumnIndex("STMT_TEXT"));
								}
								if (sql != null) {
									sqlTextComp.setSQL(sql);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Requests the trace file that belongs to one result row; the answer goes to the analyzer, not
	 * to receive. The connection info is cast to the Oracle type without a check, so any other
	 * type ends in the error dialog through the catch block.
	 */
	private void getTraceFile(int level, String server, String instance, String dbServer, String dbInstance, String tranId, String uuid, String filePath) {

		try {
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfoORACLE connInfoORA = (ConnectionInfoORACLE)plugInst.getConnectionInfo(connectionKey);
			if (connInfoORA != null) {
				Angelus6Info ngls6Info = connInfoORA.getAngelus6Info();
				if (ngls6Info != null) {				
					ResultGetFileAction action = new ResultGetFileAction();
					// The file is requested from the service URI of the connection's Angelus6Info;
					// if that info is null, nothing is sent.
					action.setHttpURL(ngls6Info.getServiceUri());
					action.setLevel(level);
					action.setServer(server);
					action.setInstance(instance);					
					action.setDBServer(dbServer);
					action.setDBInstance(dbInstance);
					action.setTranId(tranId);
					action.setUuid(uuid);
					// Only the row's FILEPATH is requested, as an object-type file.
					action.addFileName(filePath, ResultGetFileAction.TYPE_OBJECT);
					action.setTarget(analyzer);
					ThreadDispatcher.async(action, "ResultGetFileAction");
				}
			}
		} catch (Exception e1) {
			MessageDialog.openError(getShell(), "Error", e1);
		}
		
	}

	/**
	 * Fetches the statement text for one statement hash; the result comes back through receive
	 * under the GetSqlStmt sql id.
	 */
	private void getSQLStmt(Number stmtHash) {
		
		try {

			if (connectionKey == null) {
				return;
			}
			PluginInstance plugInst = PluginInstance.getInstance();
			ConnectionInfo connInfo = plugInst.getConnectionInfo(connectionKey);
			if (connInfo instanceof ConnectionInfoORACLE) {
				
				ConnectionInfoORACLE connInfoOra = (ConnectionInfoORACLE)connInfo;
				IBatisSqlAction action = new IBatisSqlAction();
				// Starts from the full filter map, so the filter keys travel along with
				// __STMT_HASH__.
				HashMap paramMap = getParameterMap();
				String qualifier = AngelusConstants.getPackageQualifierORACLE();
				paramMap.put("QUALIFIER", qualifier);
				paramMap.put("__STMT_HASH__", stmtHash);
				paramMap.put("__KINDOFDB__", ProductConstants.getKindOfDBString(connInfoOra.getAngelus6Info().getPdwKindOfDB()));
				action.setParameterMap(paramMap);				
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(connInfoOra.getNGLS6SqlMapSession(connInfoOra.getNGLS6Connection()));
				action.setSqlId("angelus6.report.GetSqlStmt");
				action.setTarget(this);	
				try {
					ThreadDispatcher.async(action, "GetSqlStmt");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Error", e);
		}
	
	}
	
}
