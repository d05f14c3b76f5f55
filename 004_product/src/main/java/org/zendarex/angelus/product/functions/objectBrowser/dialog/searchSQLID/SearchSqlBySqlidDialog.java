/*
 * A resizable dialog that looks up one SQL statement by its SQLID on the connection named by
 * connectionKey, then shows its text, performance attributes, execution plan and captured bind
 * values. The user types an SQLID, picks an instance and presses Enter or the refresh button, and
 * executeSqlInfo runs an iBATIS statement in the background with this dialog as the result target.
 * receive routes each SqlResult by the statement id it came from. A successful SQL-info result
 * replaces model and then starts the plan and bind queries, whose results fill the plan viewer and
 * one tab per capture time. setConnectionKey must be called before the dialog opens, because
 * building the dialog area reads the connection.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.DSGridTableViewer;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as its own ISqlActionTarget, so the queries started by executeSqlInfo, executePlanInfo and
 * executeBindInfo all report back through receive. The instance-list query in setInstanceComboData
 * uses separate anonymous targets instead.
 */
public class SearchSqlBySqlidDialog extends Dialog implements ISqlActionTarget {

	/**
	 * Holds the SQLID typed by the user. The three execute methods each read it when they run, so
	 * the plan and bind queries use whatever the field holds when the SQL-info result arrives.
	 */
	private Text text;
	/**
	 * Read-only list of instance ids, filled in the background by setInstanceComboData; its
	 * current text becomes INST_ID for every query.
	 */
	private Combo combo;
	private InputTextViewer sqlViewer;
	private InputTextViewer planViewer;
	private DSGridTableViewer performViewer;
	private CTabFolder tabFolder;
	private Button realignBtn;
	/**
	 * Key for fetching the ConnectionInfo from PluginInstance. It is used by createDialogArea,
	 * setInstanceComboData, every query method and getSqlMapSession, and stays null until
	 * setConnectionKey runs.
	 */
	private String connectionKey;
	
	/**
	 * Row model of the most recent SQL-info result. receive replaces it before calling
	 * executePlanInfo and executeBindInfo, which read its child number. The format checkbox and
	 * the workspace button read its statement text and schema, and both do nothing while it is
	 * null.
	 */
	private ISqlInfoRowModel model = null;
	/**
	 * A single instance is reused for every bind result; each call to setResult regroups the new
	 * rows into a map keyed by capture Timestamp.
	 */
	private BindInfoModel bindInfoModel = new BindInfoModel();

	/**
	 * receive compares an action's statement id against these with equals to tell which query a
	 * result belongs to, so every id here and in the TIBERO group must differ from all the others.
	 */
	private static String SQLID_GET_SQL_INFO_ORA			= "ORA.common.get.sqlInfo";  //$NON-NLS-1$
	private static String SQLID_GET_PLAN_INFO_ORA			= "ORA.common.get.planInfo";  //$NON-NLS-1$
	private static String SQLID_GET_BIND_INFO_ORA			= "ORA.common.get.bindInfo";  //$NON-NLS-1$
	
	/**
	 * Counterparts of the ORA ids, chosen when the connection's kind is 8 instead of 3.
	 */
	private static String SQLID_GET_SQL_INFO_TIBERO			= "TIBERO.common.get.sqlInfo";  //$NON-NLS-1$
	private static String SQLID_GET_PLAN_INFO_TIBERO		= "TIBERO.common.get.planInfo";  //$NON-NLS-1$
	private static String SQLID_GET_BIND_INFO_TIBERO		= "TIBERO.common.get.bindInfo";  //$NON-NLS-1$

	/**
	 * Custom button id passed to createButton so buttonPressed can tell the workspace button apart
	 * from CLOSE_ID.
	 */
	private static final int ID_GOTO_WORKSPACE = 1000;
	
	public SearchSqlBySqlidDialog(Shell parentShell) {
		super(parentShell);
		// Replaces the inherited style bits with a maximizable, resizable shell; JFace applies the
		// style when the shell is created, so it has to be set in the constructor.
		setShellStyle(SWT.MAX | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.TOOLTIP_SEARCH_SQLID);
		// set dialog icon
		newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SearchSqlID_16.png"));		 //$NON-NLS-1$
		
		// The same 900x700 point serves as start size and minimum, so the user can enlarge the
		// dialog but never shrink it below its first size.
		Point size = new Point(900, 700);
		newShell.setSize(size);
		newShell.setMinimumSize(size);
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize  = newShell.getParent().getSize();
		// Puts the dialog's left edge 100 pixels right of the parent's horizontal middle and
		// centres it vertically. For example, a parent at (0, 0) sized 1600x1000 gives x = 0 + 800
		// + 100 = 900 and y = 0 + 500 - 350 = 150.
		int newLocationX  = parentPoint.x + ((parentSize.x / 2) + 100);
		int newLocationY  = parentPoint.y + ((parentSize.y / 2) - (size.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The workspace button is created first so it sits left of Close. Both pass false, so the
		// dialog has no default button.
		Button btn = createButton(parent, ID_GOTO_WORKSPACE, NLS_Constants.POPUP_GoToSQLWorkspace, false);
		ResourceFactory.applyFont(btn, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		btn = createButton(parent, IDialogConstants.CLOSE_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(btn, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	protected Control createDialogArea(Composite parent) {
		// For a connection of kind 3 a model is prepared before any query and given the connected
		// major version. For other kinds, or when no connection is found, model stays null until
		// an SQL-info result arrives.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if (connInfo != null) {
			if (connInfo.getKindOfDB() == 3) {
				model = new SqlInfoRowModelORA();
				((SqlInfoRowModelORA)model).setMajorVersion(connInfo.getConnectedMajorVersion());
			}
		}
		
		// The composite from the superclass gets its layout replaced by a single zero-margin
		// column, so the input row and the vertical sash below it span the whole area.
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The input row is created before the sash, so in the one-column layout it sits above the
		// SQL and plan panes.
		createInputArea(composite);

		SashForm sash = new SashForm(composite, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		createSqlArea(sash);
		createBindArea(sash);

		// Weights are relative: 60 and 50 give the upper pane 60/110 of the height, so 660 pixels
		// split into 360 for SQL and performance and 300 for plan and bind values.
		sash.setWeights(new int[] {60, 50});

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT"); //$NON-NLS-1$

		return composite;
	}
	
	/**
	 * Builds the top row in a five-column grid, one column each for the SQLID label, SQLID field,
	 * instance label, instance combo and a wrapper composite. The wrapper grabs the spare width
	 * and aligns END, which pushes the refresh button to the right edge.
	 */
	private void createInputArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing   = 1;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 1;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		composite.setLayoutData(gridData);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("SQLID"); //$NON-NLS-1$
		gridData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		text = new Text(composite, SWT.BORDER);
		gridData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		gridData.widthHint = 150;
		text.setLayoutData(gridData);
		// On key release, Enter or keypad Enter starts the SQL-info query; every other key does
		// nothing.
		text.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				int key = e.keyCode;
		    	switch (key) {
		    	case SWT.CR:
		    	case SWT.KEYPAD_CR:
		    		executeSqlInfo();
		    	default:
		    		// none
		    	}
			}
		});
		ResourceFactory.applyFont(text, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		label = new Label(composite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_InstanceID); 
		gridData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		// READ_ONLY keeps the user to the instance ids loaded from the database; typing is not
		// possible.
		combo = new Combo(composite, SWT.READ_ONLY);
		gridData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10; 
		gridData.widthHint = 80;
		
		// Enter in the combo starts the same query as Enter in the SQLID field.
		combo.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				int key = e.keyCode;
		    	switch (key) {
		    	case SWT.CR:
		    	case SWT.KEYPAD_CR:
		    		executeSqlInfo();
		    	default:
		    		// none
		    	}
			}
		});
		combo.setLayoutData(gridData);
		// 인스턴스 목록 설정
		setInstanceComboData(combo);
		ResourceFactory.applyFont(combo, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		Composite subComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		Button btn = new Button(subComposite, SWT.PUSH);
		btn.setImage(ImageFactory.getInstance().getImage("icons/angelus/major/Refresh_16.png"));		 //$NON-NLS-1$
		btn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ResourceFactory.applyFont(btn, "BASE_TEXT_FONT"); //$NON-NLS-1$
		// The refresh button reruns the SQL-info query with the current SQLID and instance, which
		// also refreshes plan and bind values through receive.
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				executeSqlInfo();
			}
		});
	}

	/**
	 * Builds the upper sash pane: a read-only SQL viewer with a format checkbox on the left, and
	 * an Attribute/Value grid of performance data on the right.
	 */
	private void createSqlArea(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		composite = new Composite(sash, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		Composite subComposite = new Composite(composite, SWT.NONE);
		subComposite.setLayout(new GridLayout(2, false));
		Label label = new Label(subComposite, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png"));		 //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		label = new Label(subComposite, SWT.NONE);
		label.setText("SQL"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		sqlViewer = new InputTextViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sqlViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Splits the viewer's document into the comment and content partition types named here for
		// SQLSyntaxConfiguration to style; the plan viewer is set up the same way.
		FastPartitioner fp = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content"}); //$NON-NLS-1$ //$NON-NLS-2$
		sqlViewer.setDocumentPartitioner(fp);
		sqlViewer.setCongigure(new SQLSyntaxConfiguration());

		final StyledText styledText = sqlViewer.getStyledText(); 
		
		styledText.setMargins(5,  0, 5, 0);
		// The viewer only displays results. Its text changes only through setText calls in receive
		// and in the checkbox listener.
		styledText.setEditable(false);
		
		// 스타일 적용
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);

		realignBtn = new Button(composite, SWT.CHECK);
		realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
		realignBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// Each toggle rebuilds the text from model.getSqlFullText() rather than from the viewer,
		// so switching back always restores the original statement. Nothing happens while there is
		// no model or no statement text.
		realignBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (model != null && model.getSqlFullText() != null) {
					if (realignBtn.getSelection()) {
						styledText.setText(SQLRealigner.realign(model.getSqlFullText()));	
					} else {
						styledText.setText(model.getSqlFullText());
					}
				}
			}
		});
		ResourceFactory.applyFont(realignBtn, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		composite = new Composite(sash, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		subComposite = new Composite(composite, SWT.NONE);
		subComposite.setLayout(new GridLayout(2, false));
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		
		label = new Label(subComposite, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png"));		 //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		label = new Label(subComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_PerformanceInfo);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		// Filled with model.getRows() when SQL info arrives, and reset with a null input when the
		// query fails or finds nothing.
		performViewer = new DSGridTableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Grid grid = performViewer.getGrid();
		performViewer.setLabelProvider(new DSGridTableLabelProvider(grid));
		performViewer.setContentProvider(new DSListContentProvider());
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.addKeyListener(new AdminGridKeyListener());
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		
		// Both columns carry a left-aligned DSGridColumnModel as their data, alongside the left
		// alignment set on the column itself.
		GridColumn column = new GridColumn (grid, SWT.CENTER);
		DSGridColumnModel columnModel = new DSGridColumnModel(SWT.LEFT);
		column.setData(columnModel);
		column.setAlignment(SWT.LEFT);
		column.setText(NLS_Constants.LABEL_ATTRIBUTE);

		column = new GridColumn (grid, SWT.CENTER);
		columnModel = new DSGridColumnModel(SWT.LEFT);
		column.setData(columnModel);
		column.setAlignment(SWT.LEFT);
		column.setText(NLS_Constants.COLUMN_VALUE);

		GridUtils.fillTable(grid);

		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT"); //$NON-NLS-1$

		// Gives the SQL text 60% of the width; for 850 pixels that is 510 for SQL and 340 for
		// performance.
		sash.setWeights(new int[] {60, 40});
	}

	/**
	 * Builds the lower sash pane: the plan text viewer on the left and a tab folder of bind values
	 * on the right, split 70/30.
	 */
	private void createBindArea(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// composite for plan data
		composite = new Composite(sash, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		Composite subComposite = new Composite(composite, SWT.NONE);
		subComposite.setLayout(new GridLayout(2, false));
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png"));		 //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		label = new Label(subComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_Plan);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		planViewer = new InputTextViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		planViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		FastPartitioner fp = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content"}); //$NON-NLS-1$ //$NON-NLS-2$
		planViewer.setDocumentPartitioner(fp);
		planViewer.setCongigure(new SQLSyntaxConfiguration());

		// Configured the same way as the SQL viewer above: small side margins, read-only, and
		// registered with the style manager.
		final StyledText styledText = planViewer.getStyledText(); 
		
		styledText.setMargins(5,  0, 5, 0);
		styledText.setEditable(false);
		
		// 스타일 적용
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		
		// composite for bind data
		composite = new Composite(sash, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		subComposite = new Composite(composite, SWT.NONE);
		subComposite.setLayout(new GridLayout(2, false));
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		
		label = new Label(subComposite, SWT.NONE);
		label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png"));		 //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		label = new Label(subComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_BindValue);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));		

		// Holds one tab per capture time from the latest bind result. addBindViewerTab creates the
		// tabs, and removeAllTabItem clears them before each refill.
		tabFolder = new CTabFolder(composite, SWT.NONE);
	    tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	    tabFolder.setSimple(false);
	    tabFolder.setTabHeight(20);

	    ResourceFactory.applyThemeTabfolderColor(tabFolder);
	    ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT"); //$NON-NLS-1$
	    
	    sash.setWeights(new int[] {70, 30});
	}
	
	/**
	 * Runs the instance-list statement for a connection of kind 3 or 8 in the background; for any
	 * other kind the combo stays empty. The result callback hands its work to the UI thread
	 * through Display.asyncExec, since it modifies the combo.
	 */
	private void setInstanceComboData(Combo combo) {
		if (combo == null || combo.isDisposed()) return;
		
		// Declared final so the anonymous callbacks below can read it after this method returns.
		final ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		
		// ORA
		if (connInfo.getKindOfDB() == 3) {
			try {
				IBatisSqlAction action = new IBatisSqlAction();
				action.setSqlId("ORA.common.get.instanceList"); //$NON-NLS-1$
				action.setConnectionKey(this.connectionKey);
				action.setSqlMapSession(getSqlMapSession());
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (object instanceof SqlResult) {
									SqlResult result = (SqlResult) object;
									// Finds the INST_ID column position once, then adds that cell
									// from every row that is a List; for example, rows [[1], [2]]
									// add the entries "1" and "2".
									int index = result.getColumnIndex("INST_ID"); //$NON-NLS-1$
									List rows = result.getRows();
									for (int i=0; i < rows.size(); i++) {
										Object temp = rows.get(i);
										if (temp instanceof List) {
											List row = (List) temp;
											combo.add(row.get(index).toString());
										}
									}
								}
								// After filling, the connection's own instance id is shown when
								// one is set, otherwise the first entry is selected. This runs
								// even when the result is not a SqlResult.
								Integer instId = ((ConnectionInfoORACLE) connInfo).getInstId();
								if (instId != null) {
									combo.setText(instId.toString());
								} else {
									combo.select(0);
								}
							}
						});
					}
				});
				ThreadDispatcher.async(action, "Get instanace list"); //$NON-NLS-1$
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		// TIBERO
		else if (connInfo.getKindOfDB() == 8) {
			try {
				IBatisSqlAction action = new IBatisSqlAction();
				action.setSqlId("TIBERO.common.get.instanceList"); //$NON-NLS-1$
				action.setConnectionKey(this.connectionKey);
				action.setSqlMapSession(getSqlMapSession());
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (object instanceof SqlResult) {
									SqlResult result = (SqlResult) object;
									int index = result.getColumnIndex("INST_ID"); //$NON-NLS-1$
									List rows = result.getRows();
									for (int i=0; i < rows.size(); i++) {
										Object temp = rows.get(i);
										if (temp instanceof List) {
											List row = (List) temp;
											combo.add(row.get(index).toString());
										}
									}
								}
								// Same as the ORA branch except that the instance id comes from
								// ConnectionInfoTIBERO.
								Integer instId = ((ConnectionInfoTIBERO) connInfo).getInstId();
								if (instId != null) {
									combo.setText(instId.toString());
								} else {
									combo.select(0);
								}
							}
						});
					}
				});
				ThreadDispatcher.async(action, "Get instanace list"); //$NON-NLS-1$
			} catch (Exception e) {
				e.printStackTrace();
			} 			
		}
	}	
	
	/**
	 * CLOSE_ID closes the dialog, and the workspace button opens the statement in the SQL
	 * workspace; any other id is ignored.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.CLOSE_ID:	
			close();
			break;
        case ID_GOTO_WORKSPACE:
        	// Takes the text exactly as shown, so when the format checkbox is checked the
        	// workspace receives the realigned statement.
        	String sql = sqlViewer.getStyledText().getText();
        	// Requires non-blank text and a model, since the schema comes from the model;
        	// otherwise the button does nothing.
        	if (sql != null && sql.trim().length() > 0 && model != null) {
        		String schema = model.getParsingSchema();
        		
        		// call action
        		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
        		action.setConnectionKey(connectionKey);
        		action.setSchema(schema);
        		action.setSqlText(sql);
        		// Queues the action on the display thread rather than running it inside the button
        		// callback.
        		getShell().getDisplay().asyncExec(action);
        	}
            break;			
		default:
			// none
		}		
	}
	
	/**
	 * Converts the rows of the selected bind tab into ParamMarkInfo entries, with the Attribute
	 * cell as the key and the Value cell as the value. The grid is found through the tab's data,
	 * set by addBindViewerTab, and its columns by header text. Returns null when no tab is
	 * selected, the tab's data is not a Grid, or the grid has no rows.
	 */
	private List<ParamMarkInfo> getParamMarkList() {
		List<ParamMarkInfo> paramMarkList = null;
		
		CTabItem tabItem = tabFolder.getSelection();
		if (tabItem != null) {
			Object data = tabItem.getData();
			if (data != null && data instanceof Grid) {
				Grid grid = (Grid) data;
				if (grid.getItemCount() > 0) {
					paramMarkList = new ArrayList<ParamMarkInfo>();
					GridItem[] items = grid.getItems();
					int columnIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_ATTRIBUTE);
					int valueIndex  = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_VALUE);
					// One entry per grid row, in display order; for example, a row ("B1", "100")
					// becomes a ParamMarkInfo keyed "B1" with value "100".
					for (int i=0; i < items.length; i++) {
						GridItem item = items[i];
						String key = item.getText(columnIndex);
						String value = item.getText(valueIndex);
						ParamMarkInfo paramMarkInfo = new ParamMarkInfo(key, null);
						paramMarkInfo.setParamMarkValue(value);
						paramMarkList.add(paramMarkInfo); 
					}
					return paramMarkList;
				}
			}
		}
		
		return paramMarkList;
	}
	
	/**
	 * Starts the query chain. INST_ID is always put in the map, even when empty, whereas the plan
	 * and bind queries leave out an empty instance id.
	 */
	private void executeSqlInfo() {
		String sqlid = text.getText();
		String instId = combo.getText();

		LinkedHashMap<Object, Object> paramMap = new LinkedHashMap<Object, Object>();
		paramMap.put("SQL_ID", sqlid); //$NON-NLS-1$
		paramMap.put("INST_ID", instId); //$NON-NLS-1$
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		
		// Only this query passes its map through connInfo.getParameterMap; the plan and bind maps
		// contain just SQL_ID, an optional INST_ID and CHILD_NUMBER.
		connInfo.getParameterMap(paramMap);
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("get SQLAREA info."); //$NON-NLS-1$
		if (connInfo.getKindOfDB() == 3) {
			action.setSqlId(SQLID_GET_SQL_INFO_ORA);
		} else if (connInfo.getKindOfDB() == 8) {
			action.setSqlId(SQLID_GET_SQL_INFO_TIBERO);
		}		
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession(getSqlMapSession());
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_GATHERING_SQL_INFO + "..."); //$NON-NLS-1$
		// The result comes back through receive, which recognises it by the statement id chosen
		// above.
		action.setTarget(this);

		try {
			// An exception while dispatching is only printed, and all viewers keep their previous
			// content.
			ThreadDispatcher.async(action, "get SQLAREA info."); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called only from receive, after a new model has been set; it reads model.getChildNumber(),
	 * so model must be non-null when this runs.
	 */
	private void executePlanInfo() {
		String sqlid = text.getText();
		String instId = combo.getText();

		LinkedHashMap<Object, Object> paramMap = new LinkedHashMap<Object, Object>();
		paramMap.put("SQL_ID", sqlid); //$NON-NLS-1$
		
		// An empty or null instance id is left out of the map instead of being sent as an empty
		// value.
		if (instId != null && instId.length() > 0) {
			paramMap.put("INST_ID", instId); //$NON-NLS-1$
		}
		paramMap.put("CHILD_NUMBER", model.getChildNumber()); //$NON-NLS-1$

		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("get Plan info."); //$NON-NLS-1$
		if (connInfo.getKindOfDB() == 3) {
			action.setSqlId(SQLID_GET_PLAN_INFO_ORA);
		} else if (connInfo.getKindOfDB() == 8) {
			action.setSqlId(SQLID_GET_PLAN_INFO_TIBERO);
		}
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession(getSqlMapSession());
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_GATHERING_PLAN_INFO + "..."); //$NON-NLS-1$
		action.setTarget(this);

		try {
			ThreadDispatcher.async(action, "get Plan info."); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same parameters as executePlanInfo (SQL_ID, optional INST_ID, CHILD_NUMBER from
	 * model) but runs the bind-value statement. model must already be set.
	 */
	private void executeBindInfo() {
		String sqlid = text.getText();
		String instId = combo.getText();
		
		LinkedHashMap<Object, Object> paramMap = new LinkedHashMap<Object, Object>();
		paramMap.put("SQL_ID", sqlid); //$NON-NLS-1$
		if (instId != null && instId.length() > 0) {
			paramMap.put("INST_ID", instId); //$NON-NLS-1$
		}
		paramMap.put("CHILD_NUMBER", model.getChildNumber()); //$NON-NLS-1$

		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);		

		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("get SQLAREA info."); //$NON-NLS-1$
		if (connInfo.getKindOfDB() == 3) {
			action.setSqlId(SQLID_GET_BIND_INFO_ORA);
		} else if (connInfo.getKindOfDB() == 8) {
			action.setSqlId(SQLID_GET_BIND_INFO_TIBERO);
		}
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession(getSqlMapSession());
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_GATHERING_BIND_INFO + "..."); //$NON-NLS-1$
		action.setTarget(this);

		try {
			ThreadDispatcher.async(action, "get Bind info."); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles every query started by this dialog and ignores results that are not from an
	 * IBatisSqlAction or are not a SqlResult. The action's statement id picks the SQL-info, plan
	 * or bind branch. In each branch an exception and an empty row list are handled before real
	 * data.
	 */
	public void receive(ISqlAction action, Object object) {
		if (!(action instanceof IBatisSqlAction)) return;

		if (!(object instanceof SqlResult)) return;
		
		SqlResult result = (SqlResult)object;
		PluginInstance.getInstance().getConnectionInfo(connectionKey);
		
		if (action.getSqlId().equals(SQLID_GET_SQL_INFO_ORA) || action.getSqlId().equals(SQLID_GET_SQL_INFO_TIBERO)) { // get sql info
			if (result.isException()) {
				// On failure every pane is cleared, so nothing from an earlier SQLID stays visible
				// next to the error.
				sqlViewer.getStyledText().setText(""); //$NON-NLS-1$
				performViewer.setInput(null);
				planViewer.getStyledText().setText(""); //$NON-NLS-1$
				removeAllTabItem();
				result.getException().printStackTrace();
			} else {
				if (result.getRows() == null || result.getRows().size() == 0) {
					// With no rows the SQL viewer shows the not-found text and the other panes are
					// cleared. The follow-up queries are not started.
					sqlViewer.getStyledText().setText(NLS_Constants.TEXT_DATANOTFOUND);
					performViewer.setInput(null);
					planViewer.getStyledText().setText(""); //$NON-NLS-1$
					removeAllTabItem();
				}
				else {
					List rows = result.getRows();
					
					// Only the first row feeds the new model, even when the statement returns
					// several.
					if (action.getSqlId().equals(SQLID_GET_SQL_INFO_ORA)) {
						model = new SqlInfoRowModelORA();
						// The statement returns the release-gated columns, so the new model needs the release too.
						((SqlInfoRowModelORA)model).setMajorVersion(PluginInstance.getInstance().getConnectionInfo(connectionKey).getConnectedMajorVersion());
						model.setResult((List)rows.get(0), result.getColumns());
						if (realignBtn.getSelection()) {
							sqlViewer.getStyledText().setText(SQLRealigner.realign(model.getSqlFullText()));	
						} else {
							sqlViewer.getStyledText().setText(model.getSqlFullText());
					    }	
						// The new input is followed by refresh so the grid redraws its rows at
						// once.
						performViewer.setInput(model.getRows());
					    performViewer.refresh();						
					} else if (action.getSqlId().equals(SQLID_GET_SQL_INFO_TIBERO)) {
						// Unlike the ORA model, this model gets no major version.
						model = new SqlInfoRowModelTIBERO();
						model.setResult((List)rows.get(0), result.getColumns());
						if (realignBtn.getSelection()) {
							sqlViewer.getStyledText().setText(SQLRealigner.realign(model.getSqlFullText()));	
						} else {
							sqlViewer.getStyledText().setText(model.getSqlFullText());
					    }	
						performViewer.setInput(model.getRows());
					    performViewer.refresh();						
					}

					// Plan and bind queries start only after model has been replaced, because both
					// read its child number.
					executePlanInfo();
					executeBindInfo();
				}
			}
		} else if (action.getSqlId().equals(SQLID_GET_PLAN_INFO_ORA) || action.getSqlId().equals(SQLID_GET_PLAN_INFO_TIBERO)) { // get plan info
			if (result.isException()) {
				// A plan failure clears only the plan viewer; the SQL text, performance grid and
				// bind tabs stay as they are.
				planViewer.getStyledText().setText(""); //$NON-NLS-1$
				result.getException().printStackTrace();
			} else {
				if (result.getRows() == null || result.getRows().size() == 0) {
					planViewer.getStyledText().setText(NLS_Constants.TEXT_DATANOTFOUND);
				}
				else {
					if (action.getSqlId().equals(SQLID_GET_PLAN_INFO_ORA)) {
						// setData turns the result into plan and predicate text. When the plan
						// text is empty, the viewer is not updated and keeps its previous text.
						StatisticsTreeModelORA treeModel = new StatisticsTreeModelORA();
						treeModel.setData(result);
						
						String treeText = treeModel.getPlanText();
						if (treeText != null && treeText.length() > 0) {
							// The plan text follows fixed ID/ORD/OPERATIONS headings. A predicates
							// section with its own headings is appended after a blank line only
							// when predicate text exists.
							StringBuffer planText = new StringBuffer();
							planText.append("   ID    ORD   OPERATIONS\n"); //$NON-NLS-1$
							planText.append("-----  -----  ------------------------------------------------------------------\n"); //$NON-NLS-1$
							planText.append(treeText);
							
							String predicateText = treeModel.getPredicateText();
							if (predicateText != null && predicateText.length() > 0) {
								planText.append("\n\n"); //$NON-NLS-1$
								planText.append("   ID   PREDICATES\n"); //$NON-NLS-1$
								planText.append("-----  -------------------------------------------------------------------------\n"); //$NON-NLS-1$
								planText.append(predicateText);
							}
							
							planViewer.getStyledText().setText(planText.toString());						
						}
					}
					else if (action.getSqlId().equals(SQLID_GET_PLAN_INFO_TIBERO)) {
						// Same layout as the ORA branch, built from the TIBERO tree model.
						StatisticsTreeModelTIBERO treeModel = new StatisticsTreeModelTIBERO();
						treeModel.setData(result);
						
						String treeText = treeModel.getPlanText();
						if (treeText != null && treeText.length() > 0) {
							StringBuffer planText = new StringBuffer();
							planText.append("   ID    ORD   OPERATIONS\n"); //$NON-NLS-1$
							planText.append("-----  -----  ------------------------------------------------------------------\n"); //$NON-NLS-1$
							planText.append(treeText);
							
							String predicateText = treeModel.getPredicateText();
							if (predicateText != null && predicateText.length() > 0) {
								planText.append("\n\n"); //$NON-NLS-1$
								planText.append("   ID   PREDICATES\n"); //$NON-NLS-1$
								planText.append("-----  -------------------------------------------------------------------------\n"); //$NON-NLS-1$
								planText.append(predicateText);
							}
							
							planViewer.getStyledText().setText(planText.toString());						
						}
					}
				}
			}
		} else if (action.getSqlId().equals(SQLID_GET_BIND_INFO_ORA) || action.getSqlId().equals(SQLID_GET_BIND_INFO_TIBERO)) { // get bind info
			if (result.isException()) {
				// A bind failure or an empty result removes all tabs, so no bind values from an
				// earlier query remain.
				removeAllTabItem();
				result.getException().printStackTrace();
			} else {
				if (result.getRows() == null || result.getRows().size() == 0) {
					removeAllTabItem();
				}
				else {
					// Old tabs are removed first, so the new result fully replaces the previous
					// set instead of being appended to it.
					removeAllTabItem();
					bindInfoModel.setResult(result.getRows());
					// Tabs are titled "1", "2", "3" in the map's iteration order, which for a
					// LinkedHashMap is insertion order. The first tab is selected afterwards.
					LinkedHashMap<Timestamp, List<List<String>>> dataMap = bindInfoModel.getDataMap();
					if (dataMap != null && dataMap.size() > 0) {
						Iterator<Timestamp> iter = dataMap.keySet().iterator();
						int title=1;
						while (iter.hasNext()) {
							Timestamp date = iter.next();
							List<List<String>> rows = dataMap.get(date);
							addBindViewerTab(String.valueOf(title), date, rows);
							title++;							
						}
						tabFolder.setSelection(0);
					}
				}
			}
		}
		
	}
	
	/**
	 * Adds one tab that shows a LAST_CAPTURED label and an Attribute/Value grid of the given rows,
	 * each inner list being one grid row.
	 */
	private void addBindViewerTab(String title, Timestamp date, List<List<String>> rows) {
		 	
		final CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(title);
		// Disposing a CTabItem does not dispose its control, so this listener disposes the tab's
		// composite with it. Without it, removeAllTabItem would leave orphaned composites inside
		// the folder.
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		
	    Composite composite = new Composite (tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	    
		Label label = new Label(composite, SWT.NONE);
		// The capture time is printed with Timestamp.toString.
		label.setText("LAST_CAPTURED : " + date); //$NON-NLS-1$
		GridData gridData = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    
	    DSGridTableViewer bindViewer = new DSGridTableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Grid grid = bindViewer.getGrid();
		bindViewer.setLabelProvider(new DSGridTableLabelProvider(grid));
		bindViewer.setContentProvider(new DSListContentProvider());
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.addKeyListener(new AdminGridKeyListener());
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		// These header texts must stay equal to LABEL_ATTRIBUTE and COLUMN_VALUE, because
		// getParamMarkList finds the key and value columns by header text.
		GridColumn column = new GridColumn (grid, SWT.CENTER);
		column.setText(NLS_Constants.LABEL_ATTRIBUTE);

		column = new GridColumn (grid, SWT.CENTER);
		column.setText(NLS_Constants.COLUMN_VALUE);

		GridUtils.fillTable(grid);
	    
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT"); //$NON-NLS-1$

		bindViewer.setInput(rows);
		
		item.setControl(composite);
		// The grid is kept as the tab's data so getParamMarkList can reach it from the selected
		// tab.
		item.setData(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite);

	}
	
	/**
	 * Disposes the tabs from last to first, because disposing shifts the remaining items down;
	 * with three tabs it disposes index 2, then 1, then 0. Each dispose also removes the tab's
	 * composite through the listener added in addBindViewerTab.
	 */
	private void removeAllTabItem() {
		if (tabFolder != null && tabFolder.getItemCount() > 0) {
			for (int i=tabFolder.getItemCount()-1; i >= 0; i--) { 
				tabFolder.getItem(i).dispose();
			}
		}
	}
	
	/**
	 * Opens the catalog session for the current connection, calling getCatalogConnection and then
	 * getCatalogSqlMapSession. Any exception is printed and null is returned. Each query calls
	 * this again rather than reusing a session.
	 */
	private SqlMapSession getSqlMapSession() {
		SqlMapSession sqlMapSession = null;
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		
		try {
			sqlMapSession = connInfo.getCatalogSqlMapSession(connInfo.getCatalogConnection());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sqlMapSession;
		
	}

	/**
	 * Must be called before the dialog is opened, since createDialogArea and setInstanceComboData
	 * read the key while the widgets are built.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
