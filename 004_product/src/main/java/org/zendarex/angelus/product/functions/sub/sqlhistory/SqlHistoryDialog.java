/*
 * Shows a modal dialog that lists the SQL history of one connection in a grid and shows the SQL
 * text of the selected row in a syntax-highlighted editor pane. setConnectionName has to be called
 * before the dialog is opened, because configureShell and loadHistory both read connectionName
 * while the shell and dialog area are built. createDialogArea builds a search box, a tab folder
 * with a history grid and a result grid, and the editor, then fills the history grid through
 * loadHistory. Selections in either grid update the editor and currentSql. receive fills the
 * result grid, and a double-click on a grid presses OK so the caller can read getCurrentSql.
 */
package org.zendarex.angelus.product.functions.sub.sqlhistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sub.history.SqlHistoryRegistry;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.SqlStyledTextKeyManager;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog is itself the selection listener of both grids, so widgetSelected tells them apart by
 * the event source.
 */
public class SqlHistoryDialog extends Dialog implements ISqlActionTarget, SelectionListener{
	private GridTableViewer historyViewer;
	private GridTableViewer resultViewer;
	private StyledText sqlText;

	/**
	 * Holds exactly what the editor last showed, including the no-SQL message, and is returned by
	 * getCurrentSql.
	 */
	private String currentSql = "";
	private String[] historyColumns = new String[]{"LOCATION", "EXECUTE_TIME", "ELAPSED_TIME", "SQL_HASH"};
	private String[] detailColumns = new String[]{"STMT_ID", "BUZ_ID", "SQL_DESC"};

	private String connectionName = null;
	/**
	 * Maps each history SQL_HASH to its SQL text; loadHistory rebuilds it, and both the filter and
	 * the history selection read it.
	 */
	private LinkedHashMap sqlByHash = null;

	//初始化产品配置信息
	private ProductLicense productConfig = WorkbenchManager.getInstance().getInterfaceHandler();

	/**
	 * The dialog is primary modal and can be resized and maximized.
	 */
	public SqlHistoryDialog(Shell parent) {
		super(parent);
		setShellStyle(
				SWT.PRIMARY_MODAL |
				SWT.MAX |
				SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds a search group above a sash form whose left side holds the tabs and right side
		// holds the SQL editor.
		Composite composite = (Composite)super.createDialogArea(parent);

		// 搜索
		Group grpSearch = new Group(composite, SWT.NONE);
		ResourceFactory.applyFont(grpSearch, "BASE_TEXT_FONT");
		grpSearch.setText(Messages2.searchGroupTitle);
		grpSearch.setLayout(new GridLayout(2, false));
		grpSearch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Text txtSearch = new Text(grpSearch, SWT.BORDER);
		ResourceFactory.applyFont(txtSearch, "BASE_TEXT_FONT");
		GridData gd_txtSearch = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd_txtSearch.widthHint = 300;
		txtSearch.setLayoutData(gd_txtSearch);
		// Each keystroke in the search box re-filters the history grid through one
		// SqlFilterListener instance, which keeps the unfiltered result between calls.
		txtSearch.addModifyListener(new SqlFilterListener());

		Label label = new Label(grpSearch, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		SashForm sashForm = new SashForm(composite, SWT.NONE);
		GridLayout gl_sashForm = new GridLayout(2, false);
		gl_sashForm.horizontalSpacing = 0;
		gl_sashForm.verticalSpacing = 0;
		gl_sashForm.marginTop = 0;
		gl_sashForm.marginBottom = 0;
		gl_sashForm.marginLeft = 0;
		gl_sashForm.marginRight = 0;
		gl_sashForm.marginHeight = 0;
		gl_sashForm.marginWidth = 0;
		sashForm.setLayout(gl_sashForm);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 执行结果
		Group grpResult = new Group(sashForm, SWT.NONE);
		ResourceFactory.applyFont(grpResult, "BASE_TEXT_FONT");
		// The same zero-margin layout object is shared by the sash form and both groups.
		grpResult.setLayout(gl_sashForm);
		grpResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grpResult.setText(Messages2.resultGroupTitle);
		buildTabs(grpResult);

		// SQL定义文
		Group grpSql = new Group(sashForm, SWT.NONE);
		ResourceFactory.applyFont(grpSql, "BASE_TEXT_FONT");
		grpSql.setLayout(gl_sashForm);
		grpSql.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grpSql.setText("SQL");

		InputTextViewer sqlEditor = new InputTextViewer(grpSql, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sqlEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 语法加亮
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[]{
			"__sql_comment", "__sql_content" });
		sqlEditor.setDocumentPartitioner(partitioner);
		sqlEditor.setCongigure(new SQLSyntaxConfiguration());
		// The editor's StyledText is kept so that selection handling can replace its text.
		sqlText = sqlEditor.getStyledText();
		// 设置左右边距
		sqlText.setMargins(5, 0, 5, 0);
		new SqlStyledTextKeyManager().setStyledText(sqlText);
		// 设置文字风格
		OptionManager.getInstance().getPreferenceListener().trackControl(sqlText);
		ResourceFactory.applyInputColor(sqlText);

		// The result/history side gets 55 percent of the width and the SQL side gets 45 percent.
		sashForm.setWeights(new int[]{55,45});

		// loadHistory runs after buildTabs because it sets input on historyViewer. Packing follows
		// so the column widths fit the loaded rows.
		loadHistory();
		packGridColumns(historyViewer.getGrid());

		// 设置主窗体背景色
		ResourceFactory.applyThemeCompositeColor(parent);

		return composite;
	}

	/**
	 * 创建Table
	 * @param parent
	 */
	private void buildTabs(Composite parent){
		// Creates two tabs, the history grid and the execution-result grid, each owned by its own
		// CTabItem.
		CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT | SWT.TOP);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 设置页面样式
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		Object control = null; // tabFolder内的页面容器
		CTabItem tabItem = null; // tabFolder的一项
		// 1 - 检索结果
		tabItem = createTabItem(tabFolder);
		tabItem.setText(Messages2.sqlHistoryTitle);
		historyViewer = createGridViewer(tabFolder, historyColumns);
		control = historyViewer.getControl();
		tabItem.setControl((Control)control);

		// 2 - 执行结果
		tabItem = createTabItem(tabFolder);
		tabItem.setText(Messages2.resultGroupTitle);
		// The result grid starts with no columns; SqlHistoryContentProvider adds them from the
		// first result it receives.
		resultViewer = createGridViewer(tabFolder, new String[0]);
		control = resultViewer.getControl();
		tabItem.setControl((Control)control);

		// 这里必须得设定一次选项，不然在第一次点击表格的时候可能不选中SQL文
		tabFolder.setSelection(0);
	}

	/**
	 * SQL执行结果到达后的处理
	 */
	public void receive(ISqlAction action, Object message) {
		// Messages that are not SqlResult instances are ignored. An error opens an error dialog,
		// and a null or empty row list opens an info dialog; in both cases the grid is left
		// unchanged.
		SqlResult ret = null;
		if (message instanceof SqlResult) {
			ret = (SqlResult) message;
			if (ret.getException() != null) {
				MessageDialog.openError(
						getShell(),
						Messages2.errorTitle,
						Messages2.executeErrorMessage,
						ret.getException()
						);
				return;
			} else if (ret.getRows() == null || ret.getRows().size() == 0) {
				MessageDialog.openInformation(
						getShell(),
						Messages2.infoTitle,
						Messages2.noResultMessage
						);
				return;
			} else {
				// Columns are packed after each new input so their widths follow the new data.
				resultViewer.setInput(ret);
				packGridColumns(resultViewer.getGrid());
			}
		}
	}

	/**
	 * 创建表格
	 * @param parent
	 * @param headerTexts
	 * @return
	 */
	private GridTableViewer createGridViewer(Composite parent, String[] headerTexts){
		// 表格对象
		GridTableViewer gridViewer = new GridTableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);

		// 设置视图属性
		OptionManager.getInstance().getPreferenceListener().trackViewer(gridViewer);
		gridViewer.getGrid().setRowHeaderVisible(true);

		// 创建列
		initColumns(gridViewer, headerTexts);

		// 设置表格数据源
		gridViewer.setContentProvider(new SqlHistoryContentProvider());
		gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid()));

		// 为表格增加监听事件
		Grid grid = gridViewer.getGrid();
		grid.addSelectionListener(this);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With cell selection off, a click selects whole rows, which is what widgetSelected reads
		// through getSelection.
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				// A double-click on either grid acts like the OK button and closes the dialog with
				// the current SQL available.
				buttonPressed(IDialogConstants.OK_ID);
			}
		});
		grid.addKeyListener(new GridCopyKeyListener());

		//设置表格特殊处理
		ResourceFactory.applyGridColor(grid);

		return gridViewer;
	}

	/**
	 * 创建表格所属的Tab
	 * @param tabFolder
	 * @return
	 */
	private CTabItem createTabItem(CTabFolder tabFolder){
		// Disposing the tab item also disposes the control it hosts, unless that control is
		// already gone.
		CTabItem tabItem = new CTabItem(tabFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Control target = ((CTabItem)e.getSource()).getControl();
				if(target != null && !target.isDisposed()){
					target.dispose();
				}
			}
		});
		return tabItem;
	}

	/**
	 * 查询SQL历史,并且加载到历史表格中
	 */
	private void loadHistory(){
		// Rebuilt on each load, so hashes from an earlier load do not linger.
		sqlByHash = new LinkedHashMap();
		List dataList = new ArrayList();
		List tempList1 = new ArrayList();
		List tempList2 = new ArrayList();
		List usList = new ArrayList();
		List tsList = new ArrayList();

		// Entries come from the shared registry for this connection; each value is one row map
		// keyed by column name.
		LinkedHashMap sqlHistory = SqlHistoryRegistry.getInstance().getHistory(connectionName).getEntries();

		Object[] keys = sqlHistory.keySet().toArray();
		// Walks the keys backwards, so rows appear in reverse insertion order and the
		// last-inserted entry is shown first.
		for (int i = keys.length - 1; i >= 0; i--) {
			LinkedHashMap rowData = (LinkedHashMap)sqlHistory.get(keys[i]);
			dataList.add(rowData);
			if(rowData.get("LOCATION").equals(Messages2.usLocation)){
				usList.add(rowData);
			}else if(rowData.get("LOCATION").equals(Messages2.tsLocation)){
				tsList.add(rowData);
			}

			Object sqlHash = rowData.get("SQL_HASH");
			Object sqlText = rowData.get("SQL_ORIGIN");
			// The first text seen for a hash is kept, unless it is null and a later row for the
			// same hash has text. For example, hash H seen first with null and then with SELECT 1
			// ends up mapped to SELECT 1.
			if (!sqlByHash.containsKey(sqlHash)) {
				sqlByHash.put(sqlHash, sqlText);
			} else {
				if (sqlByHash.get(sqlHash) == null && sqlText != null) {
					sqlByHash.put(sqlHash, sqlText);
				}
			}
		}

		// 加入历史
		if(dataList.size()!= 0){
			SqlResult ret = new SqlResult();
			ret.setData(dataList);
			historyViewer.setInput(ret);
		}
	}

	/**
	 * 重算表格的KOLUMMEN尺寸
	 */
	private void packGridColumns(Grid grid){
		GridUtils.packColumns(grid);
	}

	/**
	 * 初始化KOLUMMEN
	 * @param headerTexts
	 */
	private void initColumns(GridTableViewer gridViewer, String[] headerTexts){
		// Adds the fixed header columns, centered, resizable, not movable, and sized to their
		// header text by pack.
		Grid grid = gridViewer.getGrid();
		List<GridColumn> columnList = new ArrayList<GridColumn>(); //列对象集合
		GridColumn col = null; //临时对象
		//设置表格头部事件
		GridHeaderEventListener gel = new GridHeaderEventListener(gridViewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, gel);
		grid.addListener(SWT.MouseDown, gel);
		for(int i=0; i<headerTexts.length; i++){
			col = new GridColumn(grid, SWT.CENTER);
			col.setText(headerTexts[i]);
			col.setResizeable(true);
			col.setMoveable(false);

			col.setHeaderRenderer(new DSGridHeaderRenderer());
			col.setCellRenderer(new DSGridCellRenderer());
			col.pack();
			columnList.add(col);
		}

	}

	/**
	 * 数据源内容提供者
	 */
	private class SqlHistoryContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		/**
		 * The viewer is remembered from the first inputChanged call and cleared on dispose.
		 */
		private StructuredViewer v;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (this.v == null) {
				this.v = (StructuredViewer) v;
			}

			// Columns are considered only when a viewer gets its first input (old input null). On
			// a grid that has no columns yet, they are then created from the result's column
			// names; later inputs reuse those columns.
			if ((oldInput == newInput) || (oldInput != null)) {
				return;
			}

			ISqlResult ret = (ISqlResult)newInput;
			GridTableViewer gtv = (GridTableViewer)this.v;
			if (((Grid)gtv.getControl()).getColumnCount() == 0) {
				addColumns(gtv, ret.getColumnsArray());
			}
		}

		/**
		 * Dynamic columns are left-aligned and movable, unlike the fixed columns from initColumns.
		 */
		private void addColumns(GridTableViewer gv, Object[] headerTexts) {
			Grid gridTable = gv.getGrid();
			GridColumn col = null;
			int cnt = headerTexts.length;
			//设置表格头部事件
			GridHeaderEventListener gel = new GridHeaderEventListener(gv, SWT.DOWN, false);
			gridTable.addListener(SWT.MouseUp, gel);
			gridTable.addListener(SWT.MouseDown, gel);
			//创建列
			for (int i = 0; i < cnt; i++) {
				col = new GridColumn(gridTable, SWT.LEFT);
				col.setText((String)headerTexts[i]);
				col.setMoveable(true);
				col.setHeaderRenderer(new DSGridHeaderRenderer());
				col.setCellRenderer(new DSGridCellRenderer());
				//隐藏作为详细信息来源的列
				if (i == cnt - 1) {
					col.setVisible(false);
				}
			}
		}

		public void dispose() {
			v  = null;
		}

		public Object[] getElements(Object inputElement) {
			// Each element is one row of the ISqlResult; a null input gives null rather than an
			// empty array.
			if (inputElement != null) {
				return ((ISqlResult)inputElement).getRows().toArray();
			}
			return null;
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * SQL发生过滤行为时的处理
	 */
	private class SqlFilterListener implements ModifyListener {
		private SqlResult copyOfResult;
		private SqlResult lastResult;
		private SqlResult filteredResult; //过滤结果
		private SqlResult fullResult;
		private SqlResult cachedResult; //过滤前的原始结果

		/**
		 * On the first modification, the history grid's input is captured as the unfiltered
		 * source. Every later filter starts from that same snapshot, never from an earlier
		 * filtered result.
		 */
		public void modifyText(ModifyEvent e) {
			// 第一次过滤时记录原始结果
			if(cachedResult == null){
				cachedResult = (SqlResult)historyViewer.getInput();
			}
			Object s = e.getSource();
			//判断事件来源
			if (s instanceof Text) {
				// The text is trimmed, so a search of only spaces counts as empty and restores the
				// snapshot.
				String filterText = ((Text)s).getText().trim();
				//開始过滤
				if (filterText.trim().length() > 0) {
					// If the history was empty when the snapshot was taken, the snapshot is null
					// and non-empty searches leave the grid as it is.
					if(cachedResult != null){
						filteredResult = filterResults(cachedResult, filterText);
						//填充到表格
						historyViewer.setInput(filteredResult);
					}
				}
				//初始化
				else{
					historyViewer.setInput(cachedResult);
				}
			}
		}

		/**
		 * Keeps the rows whose SQL text, found through their SQL_HASH in sqlByHash, contains the
		 * filter text, ignoring case. For example, sel matches SELECT * FROM t because both sides
		 * are uppercased. Rows whose hash has no text never match.
		 */
		private SqlResult filterResults(SqlResult fResult, String filterText) {
			List dataList = (List)fResult.getData();
			HashMap rowData;
			String targetText = null;
			List filteredList = new ArrayList();
			for (int i = 0; i < dataList.size(); i++) {
				rowData = (HashMap)dataList.get(i);
				targetText = (String) rowData.get("SQL_HASH");
				targetText = (String) sqlByHash.get(targetText);
				// 这里是个模糊检索
				if (targetText != null && targetText.toUpperCase().contains(filterText.toUpperCase())) {
					filteredList.add(rowData);
				}
			}

			SqlResult ret = new SqlResult();
			ret.setData(filteredList);

			return ret;
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// 750 by 450 is both the starting size and the minimum size.
		Point initSize = new Point(750, 450);
		// The title shows the connection's host, port, database and user, looked up by
		// connectionName, so the name must be set before open.
		CatalogConnectionBase conBase = WorkbenchManager.getInstance().getConnectionInfo(connectionName);
		newShell.setText(Messages2.sqlHistoryTitle
				+ " (" + conBase.getIpAddress() + ":" + conBase.getPort() + "/" + conBase.getDatabase()
				+ "/" + conBase.getUser() + ")");
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		//住位置设置 - 出现在主窗口的中央
		Point rootPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centers the dialog over its parent. For a parent at (100, 50) sized 1200 by 800: x = 100
		// + 600 - 375 = 325 and y = 50 + 400 - 225 = 225.
		newShell.setLocation(
				rootPoint.x + (parentSize.x/2 - initSize.x/2),
				rootPoint.y + (parentSize.y/2 - initSize.y/2));
	}

	/**
	 * OK is the default button. Cancel leaves currentSql as it was but closes without OK.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages2.okButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButton, false);
		//设置按钮区背景
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void widgetDefaultSelected(SelectionEvent arg0) {}

	public void widgetSelected(SelectionEvent arg0) {
		String sql = null;
		// Deselecting the only selected row of a multi-select grid fires an event with no selection.
		if (arg0.getSource() instanceof Grid && ((Grid) arg0.getSource()).getSelectionCount() == 0) {
			return;
		}
		// A selection in the result grid builds a commented header from the row's first three
		// values, then appends the SQL taken from the row's last element.
		if(resultViewer != null
				&& resultViewer.getGrid() != null
				&& arg0.getSource().equals(resultViewer.getGrid())){
			List rowData = (List)(((Grid) arg0.getSource()).getSelection()[0].getData());
			Object sqlDetailObj = rowData.get(rowData.size() - 1);
			sql = sqlDetailObj == null ? null : sqlDetailObj.toString();
			if(sql != null){
				String detailHeaderStmtId = "--STMT_ID  : " + rowData.get(0) + "\n";
				String detailHeaderBuzId  = "--BUZ_ID   : " + rowData.get(1) + "\n";
				String detailHeaderSqlDesc= "--SQL_DESC : " + rowData.get(2) + "\n";

				// 将${...}形式的变量定义替换为绑定变量?
				String sqlContent = sql.replaceAll("\\$\\{.*\\}", "\\?");
				sqlContent = SQLRealigner.realign(sqlContent);

				sql = detailHeaderStmtId + detailHeaderBuzId + detailHeaderSqlDesc + sqlContent;

				sqlText.setText(sql);
				currentSql = sql;
			}
			else{
				sql = Messages2.noSqlMessage;
				sqlText.setText(sql);
				currentSql = sql;
			}
		}
		//历史表格的选择
		else if(arg0.getSource() instanceof Grid){
			// History rows are indexed in historyColumns order, so index 3 is SQL_HASH, which is
			// resolved to text through sqlByHash.
			List rowData = (List)(((Grid) arg0.getSource()).getSelection()[0].getData());
			String sqlHash = rowData.get(3).toString();
			sql = (String) sqlByHash.get(sqlHash);
			if(sql != null){
				sqlText.setText(sql);
				currentSql = sql;
			}
			else{
				// When the hash has no stored text, the editor and currentSql both get the no-SQL
				// message, so getCurrentSql never returns null after a selection.
				sql = Messages2.noSqlMessage;
				sqlText.setText(sql);
				currentSql = sql;
			}
		}
	}

	/**
	 * Returns the empty string if no row was ever selected.
	 */
	public String getCurrentSql() {
		return currentSql;
	}
}
