/*
 * Shows the plan text for an Oracle explain result in a read-only SQL viewer, with a toolbar to
 * edit the plan format and run the plan query again. The composite starts empty. The first explain
 * result passed to receive stores the explain action and builds the toolbar and viewer. Each later
 * result replaces the text. The Run button saves the format text into the connection info, then
 * starts an asynchronous XplanSqlActionORACLE that targets this composite. Its SqlResult comes
 * back through receive. The grid viewer and its content provider build columns from a result's
 * column names.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.XplanSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog.XplanSettingsDialogORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 *---------------------------------------------------------------------
 *    Explain plan結果(Xplan)
 *---------------------------------------------------------------------
 */
public class ORAExplainXplanComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite 
{
	private ToolBar toolBar = null;
	private ToolItem toolItemSetting = null;
	private ToolItem toolItemRun = null;
	private GridTableViewer tableViewer = null;
	private StyledText styledText;
	private InputTextViewer sourceViewer;
	private Text formatTx = null;
	/**
	 * Replaced only when an explain result carries a non-null statement id, so an earlier id
	 * survives results without one.
	 */
	private String statementId = null;
	/**
	 * Overwritten by every explain result, even one whose Xplan result is null, and sent unchanged
	 * with each rerun.
	 */
	private String originalSQL = null;
	
	/**
	 * Filled at most once, from the first line of the first plan output that parses as an SQL_ID
	 * line, and never reset.
	 */
	private HashMap paramMap = null;
	/**
	 * Guards the one-time build of the toolbar and viewer in receive, so repeated explain results
	 * reuse the same widgets.
	 */
	private boolean isFirst = true;
	/**
	 * Set only from an ExplainSqlActionORACLE. The toolbar build, the settings dialog and
	 * executeXplan all read its connection key, so they must run after the first explain result.
	 */
	private IExplainSqlAction action = null;

	/**
	 * Only the single-column layout is set here. No child widgets exist until receive builds them.
	 */
	public ORAExplainXplanComposite(Composite parent, int style) 
	{
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}
	
	/**
	 * Toolbar first, then viewer, so the GridLayout stacks the toolbar above the text that fills
	 * the remaining space.
	 */
	private void createXplanComposite(Composite parent) {
		
		createToolBar(parent);
		createStyledText(parent);
	}

	/**
	 * Builds a two-column row with the tool items on the left and the format text stretched across
	 * the rest.
	 */
	private void createToolBar(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 3;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		// A single listener serves both tool items and tells them apart by event source.
		XplanSelectionListener listener = new XplanSelectionListener();

		this.toolBar = new ToolBar(composite, SWT.FLAT | SWT.WRAP);
		this.toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		this.toolItemSetting = new ToolItem(toolBar, SWT.PUSH);
		this.toolItemSetting.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/ExplainTable.png"));
		this.toolItemSetting.setToolTipText(NLS_Constants.TEXT_Setting_Xplan);
		this.toolItemSetting.addSelectionListener(listener);

		// Run
		this.toolItemRun = new ToolItem(toolBar, SWT.PUSH);
		this.toolItemRun.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Run.png"));
		this.toolItemRun.setToolTipText(NLS_Constants.TOOLTIP_Run);
		this.toolItemRun.addSelectionListener(listener);

		// Holds the plan format string. Run saves it to the connection info before executing.
		this.formatTx = new Text(composite, SWT.BORDER);
		this.formatTx.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ResourceFactory.applyFont(this.formatTx, "BASE_TEXT_FONT");
		
		// Depends on this.action already being set, which receive does before calling
		// createXplanComposite.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfoORACLE connHistoryInfo = (ConnectionInfoORACLE)pluginInstance.getConnectionInfo(this.action.getConnectionKey());
		if (connHistoryInfo.getXplanFormat() != null)
			this.formatTx.setText(connHistoryInfo.getXplanFormat());
	}

	private void createStyledText(Composite parent) {
		
		sourceViewer = new InputTextViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The two partition types are SQL comments and SQL content, used by the syntax
		// configuration for highlighting.
		FastPartitioner partitioner = new FastPartitioner(
		new SQLSyntaxPartitionScanner(),
		new String[] {
				"__sql_comment",
				"__sql_content"
		});
		sourceViewer.setDocumentPartitioner(partitioner);
	
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		styledText = sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		// Read-only, because the viewer only displays query output.
		styledText.setEditable(false);
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		
		ResourceFactory.applyInputColor(styledText);
		ResourceFactory.applyFont(styledText, "BASE_FIXED_FONT");
	}
	
	/**
	 * Builds a multi-select grid with cell selection and row headers. Columns are added later by
	 * the content provider.
	 */
	private void createGridTableViewer(Composite parent) {
		
		this.tableViewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(this.tableViewer);
		Grid grid = tableViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		
		grid.addKeyListener(new AdminGridKeyListener());		
		
		// The provider creates columns from the first non-empty input, so the grid starts without
		// columns.
		this.tableViewer.setContentProvider(new XplanTableContentProvider());
		this.tableViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
		
		//Styleの設定
		ResourceFactory.applyGridColor(grid);
	}

	/**
	 * Appends one movable, left-aligned column per header name. The header mouse listener is added
	 * on every call, so callers add columns only once.
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header) {
		
		Grid grid = viewer.getGrid();
		// カラムをセットする
		for (int i = 0; i < header.length; i++) {
			
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		
		GridHeaderEventListener listener = new GridHeaderEventListener(
						viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
	}

	/**
	 * Uses only the first column of each row, cast to String, and joins the rows with newlines. A
	 * null or empty row list leaves the previous text in place.
	 */
	private void setXplanResult(SqlResult result) {
		
		if (result.getRows() != null && result.getRows().size() > 0) {
			
			StringBuffer sb = new StringBuffer();
			List rows = result.getRows();
			for (int i = 0; i < rows.size(); i++) {
				
				List row = (List)rows.get(i);
				String data = (String)row.get(0);
				// Only the first output line is checked for the SQL_ID header.
				if (i == 0)
					makeParameterMap(data);
				sb.append(data);
				sb.append("\n");
			}
			this.styledText.setText(sb.toString());
		}
	}
	
	/**
	 * Example: "SQL_ID: 7x, child number: 0" splits on the comma into two parts. Removing the
	 * labels and colons and trimming gives SQL_ID "7x" and CHILD_NUMBER "0".
	 */
	private void makeParameterMap(String data) {
		
		data = StringUtils.ltrim(data);
		if (data.startsWith("SQL_ID")) {
			// Any other comma count, such as an id line with extra commas, leaves the map unset.
			String[] temp = data.split(",");
			if (temp.length == 2 && paramMap == null) {
				paramMap = new HashMap();
				
				String sqlId = temp[0].replace("SQL_ID", "");
				sqlId = sqlId.replace(":", "");
				// Only left-trimmed, so any trailing spaces before the comma stay in the id.
				sqlId = StringUtils.ltrim(sqlId);
				
				String childNumber = temp[1].replace("child number", "");
				childNumber = childNumber.replace(":", "");
				childNumber = StringUtils.ltrim(childNumber.trim());
				
				paramMap.put("SQL_ID", sqlId);
				paramMap.put("CHILD_NUMBER", childNumber);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see IExplainResultSaveComposite#getSaveTitle
	 */
	public String getSaveTitle() {

		return "Xplan";
	}
	
	/**
	 * {@inheritDoc}
	 * @see IExplainResultSaveComposite#getSaveData
	 */
	public LinkedHashMap<String, Object> getSaveData() {

		// Holds at most one entry, the current plan text. It is empty before the viewer has been
		// built.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		
		if (this.styledText != null) {

			saveData.put("", this.styledText.getText());
		}
		
		return saveData;
	}
	
	/**
	 * {@inheritDoc}
	 * @see ISqlActionTarget#receive
	 */
	public void receive(ISqlAction action, Object object) {
		
		// Explain results build or refresh the view, while rerun results only replace the text.
		// Other actions and object types are ignored.
		if (action instanceof ExplainSqlActionORACLE) {
			
			this.action = (IExplainSqlAction)action;
			if (object instanceof ExplainSqlResultORA) {
				
				ExplainSqlResultORA explainResult = (ExplainSqlResultORA)object;
				SqlResult result = explainResult.getXplanResult();
				this.originalSQL = explainResult.getOriginalSQL();
				
				// A null Xplan result still updates originalSQL and the action, but does not build
				// the widgets.
				if (result != null) {
					
					if (explainResult.getStatementId() != null)
						this.statementId = explainResult.getStatementId();
						
					if (isFirst) {
						
						createXplanComposite(this);
						isFirst = false;
					}
					setXplanResult(result);
				}
			}
		} else if (action instanceof XplanSqlActionORACLE) {
			
			// Assumes the widgets already exist. Reruns are started only from the toolbar, which
			// exists only after the first build.
			if (object instanceof SqlResult) {
				
				SqlResult result = (SqlResult)object;
				setXplanResult(result);
			}
		}
	}

	/**
	 * Feeds rows of an ISqlResult to the grid and creates the columns from the result's column
	 * names on the first non-null input.
	 */
	class XplanTableContentProvider implements IStructuredContentProvider
	{
		private StructuredViewer viewer;

		public XplanTableContentProvider() 
		{

		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			// The viewer is cached from the first call. dispose clears it.
			if (this.viewer == null)
				this.viewer = (StructuredViewer)v;
				
			if (oldInput != newInput)
			{
				ISqlResult result = (ISqlResult) newInput;
				if (result != null)
				{
					// Columns are created only while the grid has none, so later inputs keep the
					// first result's headers.
					if (((GridTableViewer)viewer).getGrid().getColumnCount() == 0)
						setGridHeader((GridTableViewer)viewer, result.getColumnsArray());
				}
			}
		}

		public void dispose() 
		{
			this.viewer = null;
		}

		public Object[] getElements(Object parent) 
		{
			// A null input yields null instead of an empty array.
			ISqlResult result = (ISqlResult) parent;
			if (result != null)
			{
				List rows = result.getRows();
				return rows.toArray();
			}
			else
			{
				return null;
			}
		}
	}
	
	private class XplanSelectionListener extends SelectionAdapter 
	{
		public void widgetSelected(SelectionEvent e) 
		{
			Object source = e.getSource();
			if (source instanceof ToolItem) 
			{
				// After the dialog closes with OK, the format field is reloaded from the
				// connection info, which the dialog is expected to have updated. Cancel leaves the
				// field untouched.
				if (source.equals(toolItemSetting))
				{
					XplanSettingsDialogORACLE dialog = new XplanSettingsDialogORACLE(getShell());
					dialog.setConnectionKey(action.getConnectionKey());
					dialog.setDiplayEnable(false);
					if (dialog.open() == Window.OK)
					{
						PluginInstance pluginInstance = PluginInstance.getInstance();
						ConnectionInfoORACLE connHistoryInfo = (ConnectionInfoORACLE)pluginInstance.getConnectionInfo(action.getConnectionKey());
						if (connHistoryInfo.getXplanFormat() != null)
							formatTx.setText(connHistoryInfo.getXplanFormat());
					}
				} 
				else if (source.equals(toolItemRun)) 
				{
					// The field text is saved into the connection info before running. An empty
					// field stores null. Example: saved "ALL" and an empty field becomes null. A
					// field equal to the saved value writes nothing.
					PluginInstance pluginInstance = PluginInstance.getInstance();
					ConnectionInfoORACLE connHistoryInfo = (ConnectionInfoORACLE)pluginInstance.getConnectionInfo(action.getConnectionKey());
					String histFormat = connHistoryInfo.getXplanFormat();
					if (histFormat != null)
					{
						String format = formatTx.getText();
						if (!format.equals(histFormat))
							connHistoryInfo.setXplanFormat(format.length() > 0 ? format : null);
					}
					else
					{
						String format = formatTx.getText();
						connHistoryInfo.setXplanFormat(format.length() > 0 ? format : null);
					}
					// The rerun reads the format from the connection info, which is why it is
					// saved first.
					executeXplan();
				}
			}
		}
	}
	
	/**
	 * Builds a plan action from the stored connection, statement id, SQL and the explain action's
	 * parameter map, then runs it off the UI thread. The result returns to receive.
	 */
	private void executeXplan() {
	
		XplanSqlActionORACLE xplanAction = new XplanSqlActionORACLE();
		xplanAction.setConnectionKey(action.getConnectionKey());
		xplanAction.setConnection(action.getConnection());
		xplanAction.setStatementId(statementId);
		xplanAction.setSql(originalSQL);
		xplanAction.setParameterMap(action.getParameterMap());
		xplanAction.setTarget(this);
		try {
			// Dispatch failures are only printed, and the view keeps its old text.
			ThreadDispatcher.async(xplanAction, "Xplan");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
