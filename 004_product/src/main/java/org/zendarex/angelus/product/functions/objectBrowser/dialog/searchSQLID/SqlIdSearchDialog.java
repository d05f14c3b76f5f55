/*
 * Looks up a statement by its SQL ID on a connection whose kind is 3 (the ORA query set) or 8 (the
 * TIBERO query set), and shows its SQL text, a name/value statistics grid, its execution plan and
 * its captured bind values. Enter in the search fields or the refresh button calls querySqlInfo,
 * which runs an IBatisSqlAction through ThreadDispatcher with this dialog as the result target.
 * receive routes each result by its SQL map id, and a successful SQL info result then starts the
 * plan and bind queries. setConnectionKey must be called before the dialog is opened, because
 * building the UI, loading instances and every query look the connection up by that key.
 * sqlInfoModel carries the last good SQL info row to the realign toggle, the follow-up queries and
 * the workspace button.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.info.TiberoConnectionInfo;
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
 * Serves as the ISqlActionTarget for its own SQL info, plan and bind queries. The instance-list
 * query uses separate anonymous targets instead.
 */
public class SqlIdSearchDialog extends Dialog implements ISqlActionTarget {
	private Text sqlIdText;
	private Combo instanceCombo;
	private InputTextViewer sqlViewer;
	private InputTextViewer planViewer;
	private DSGridTableViewer sqlInfoViewer;
	private CTabFolder planTabFolder;
	private Button realignCheckBox;
	/**
	 * Key passed to WorkbenchManager.getConnectionInfo in every lookup. It is also given to each
	 * IBatisSqlAction and to GotoSQLWorkspaceAction.
	 */
	private String connectionKey;
	
	/**
	 * Stays null until the first SQL info query returns rows. Each later success replaces it, but
	 * failed or empty results do not clear it. After such a result, the realign toggle and the
	 * workspace button still work from the previous statement.
	 */
	private ISqlInfoRowModel sqlInfoModel = null;
	/**
	 * One collector is reused for every bind result. receive calls load on it each time before it
	 * reads getRowsByTimestamp.
	 */
	private SqlInfoByTimestamp bindInfoCollector = new SqlInfoByTimestamp();

	/**
	 * receive compares action.getSqlId() against these six ids to decide which pane a result
	 * fills. Kind 3 connections use the ORA ids and kind 8 connections use the TIBERO ids.
	 */
	private static String oraSqlInfoId = "ORA.common.get.sqlInfo";
	private static String oraPlanId = "ORA.common.get.planInfo";
	private static String oraBindId = "ORA.common.get.bindInfo";
	private static String tiberoSqlInfoId = "TIBERO.common.get.sqlInfo";
	private static String tiberoPlanId = "TIBERO.common.get.planInfo";
	private static String tiberoBindId = "TIBERO.common.get.bindInfo";
	
	public SqlIdSearchDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE|SWT.MAX);
	}
	
	/**
	 * Fixes both the initial size and the minimum size at 900x700. The shell is then placed to the
	 * right of the parent's centre and centred vertically on the parent. For example, with the
	 * parent at (0,0) and size 1600x1000, x = 0 + 800 + 100 = 900 and y = 0 + 500 - 350 = 150.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages2.sqlIdSearchTitle);
		newShell.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/SearchSqlID_16.png"));
		Point initSize = new Point(900, 700);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		
		Point parentLocation = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		newShell.setLocation(parentLocation.x + (parentSize.x/2 + 100), parentLocation.y + (parentSize.y/2 - initSize.y/2 )  );
	}

	/**
	 * EXECUTE_BUTTON_ID is a custom id that buttonPressed handles. Both buttons pass false, so
	 * neither becomes the default button triggered by Enter. Enter in the search fields therefore
	 * runs the search rather than a dialog button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button executeButton = createButton(parent, EXECUTE_BUTTON_ID, Messages2.gotoSqlWorkspaceButton, false);
		ResourceFactory.applyFont(executeButton, "BASE_TEXT_FONT");

		Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID, Messages2.closeButton, false);
		ResourceFactory.applyFont(closeButton, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	protected Control createDialogArea(Composite parent) {
		CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		// This runs before any widgets exist, so it only changes a model that is already held. It
		// pushes the connected major version into a VersionedSqlInfoRowModel on kind 3
		// connections.
		if (catalogConnInfo != null && catalogConnInfo.getKindOfDB() == 3 && sqlInfoModel instanceof VersionedSqlInfoRowModel) {
			((VersionedSqlInfoRowModel)sqlInfoModel).setVersion(catalogConnInfo.getConnectedMajorVersion());
		}


		//////////////////////////////////////////////////////////
		Composite parentContainer = (Composite)super.createDialogArea(parent);
		
		// All margins and spacing are zero so the search bar and the sash fill the dialog area
		// edge to edge.
		GridLayout gl_parentContainer = new GridLayout(1, false);
		gl_parentContainer.horizontalSpacing = 0;
		gl_parentContainer.verticalSpacing = 0;
		gl_parentContainer.marginTop = 0;
		gl_parentContainer.marginBottom = 0;
		gl_parentContainer.marginLeft = 0;
		gl_parentContainer.marginRight = 0;
		gl_parentContainer.marginHeight = 0;
		gl_parentContainer.marginWidth = 0;
		parentContainer.setLayout(gl_parentContainer);
		
		GridData gd_parentContainer = new GridData(GridData.FILL, GridData.FILL, true, true);;
		parentContainer.setLayoutData(gd_parentContainer);

		/////////////////////////////////////////////////////////////////////
		//
		//	상단 검색바 영역
		//
		/////////////////////////////////////////////////////////////////////
		{
			createSearchBar(parentContainer);
		}
		
		/////////////////////////////////////////////////////////////////////
		
		/////////////////////////////////////////////////////////////////////
		SashForm infoSashForm = new SashForm(parentContainer, SWT.SMOOTH|SWT.VERTICAL);
		// The vertical sash holds the SQL area above the plan area. This GridData lets the sash
		// take all remaining height below the search bar.
		infoSashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		createSqlArea(infoSashForm);
		createPlanArea(infoSashForm);
		// The weights are relative, so 60:50 gives the SQL area about 55% of the height (60/110)
		// and the plan area about 45%.
		infoSashForm.setWeights(new int[]{60, 50});
		/////////////////////////////////////////////////////////////////////
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return parentContainer;
	}

	/**
	 * Five columns hold, in order, the SQLID label, the SQL ID text, the instance label, the
	 * instance combo and a right-aligned composite with the refresh button. Enter in either input
	 * and a click on refresh all lead to the same querySqlInfo call.
	 */
	private void createSearchBar(Composite parent) {
		Composite searchBarContainer = new Composite(parent, SWT.NONE);
		
		GridLayout gl_searchBarContainer = new GridLayout(5, false);
		gl_searchBarContainer.horizontalSpacing = 1;
		gl_searchBarContainer.verticalSpacing = 1;
		gl_searchBarContainer.marginTop = 0;
		gl_searchBarContainer.marginBottom = 0;
		gl_searchBarContainer.marginLeft = 0;
		gl_searchBarContainer.marginRight = 0;
		gl_searchBarContainer.marginHeight = 1;
		gl_searchBarContainer.marginWidth = 0;
		searchBarContainer.setLayout(gl_searchBarContainer);
		
		GridData gd_searchBarContainer = new GridData(GridData.FILL, GridData.FILL, true, false);
		searchBarContainer.setLayoutData(gd_searchBarContainer);
		
		{
			Label msgLabel = new Label(searchBarContainer, SWT.NONE);
			msgLabel.setText("SQLID");
			
			GridData gd_msgLabel = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd_msgLabel.horizontalIndent = 5;
			
			msgLabel.setLayoutData(gd_msgLabel);
			
			ResourceFactory.applyFont(msgLabel, "BASE_TEXT_FONT");
		}

		{
			sqlIdText = new Text(searchBarContainer, SWT.BORDER);
			
			GridData gd_sqlIdText = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd_sqlIdText.horizontalIndent = 10;
			gd_sqlIdText.widthHint = 150;
			
			sqlIdText.setLayoutData(gd_sqlIdText);
	
			// This reacts on key release of both Return and the keypad Enter key. Other keys fall
			// through to the empty default case.
			sqlIdText.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					switch(e.keyCode) {
					case SWT.CR :
					case SWT.KEYPAD_CR :
						querySqlInfo();
						break;
					default : 
					}
				}
			});
			ResourceFactory.applyFont(sqlIdText, "BASE_TEXT_FONT");
		}
		
		{
			Label msgLabel = new Label(searchBarContainer, SWT.NONE);
			msgLabel.setText(Messages2.instanceLabel);
			
			GridData gd_msgLabel = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd_msgLabel.horizontalIndent = 5;
			
			msgLabel.setLayoutData(gd_msgLabel);
			
			ResourceFactory.applyFont(msgLabel, "BASE_TEXT_FONT");
		}

		{
			// The combo is read-only and is filled asynchronously by loadInstanceList, so it may
			// still be empty when the user first searches. querySqlInfo always sends INST_ID, even
			// when empty, while the plan and bind queries leave it out when it is empty.
			instanceCombo = new Combo(searchBarContainer, SWT.READ_ONLY);
			
			GridData gd_sqlIdText = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd_sqlIdText.horizontalIndent = 10;
			gd_sqlIdText.widthHint = 80;
			
			instanceCombo.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					switch(e.keyCode) {
					case SWT.CR :
					case SWT.KEYPAD_CR :
						querySqlInfo();
						break;
					default : 
					}
				}
			});
	
			instanceCombo.setLayoutData(gd_sqlIdText);
			
			loadInstanceList(instanceCombo);

			ResourceFactory.applyFont(instanceCombo, "BASE_TEXT_FONT");
		}

		{
			Composite composite = new Composite(searchBarContainer, SWT.NONE);

			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			
			// END alignment with horizontal grab pushes this composite, and so the refresh button,
			// to the right edge of the fifth column.
			GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
			
			composite.setLayoutData(gridData);
			{
				Button refreshButton = new Button(composite, SWT.PUSH);
				refreshButton.setImage( ImageFactory.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
				refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
				ResourceFactory.applyFont(refreshButton, "BASE_TEXT_FONT");

				refreshButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						querySqlInfo();
					}
				});
			}
		}
	}

	/**
	 * Builds a horizontal sash split 60:40. The left side holds the read-only SQL text viewer with
	 * its realign checkbox, and the right side holds a two-column name/value grid fed from
	 * sqlInfoModel.getRows().
	 */
	private void createSqlArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		{
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			
			composite.setLayoutData(gridData);
		}
		
		SashForm sqlSashForm = new SashForm(composite, SWT.SMOOTH|SWT.HORIZONTAL);
		sqlSashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		/////////////////////////////////////////////////////////////////////
		//
		//	SQL 텍스트 영역
		//
		/////////////////////////////////////////////////////////////////////
		{
			{
				Composite sqlComposite = new Composite(sqlSashForm, SWT.NONE);

				{
					GridLayout gridLayout = new GridLayout(1, false);
					gridLayout.horizontalSpacing = 0;
					gridLayout.verticalSpacing = 0;
					gridLayout.marginTop = 0;
					gridLayout.marginBottom = 0;
					gridLayout.marginLeft = 0;
					gridLayout.marginRight = 0;
					gridLayout.marginHeight = 0;
					gridLayout.marginWidth = 0;
					sqlComposite.setLayout(gridLayout);
					
					GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
					
					sqlComposite.setLayoutData(gridData);
				}
				
				{
					Composite msgContainer = new Composite(sqlComposite, SWT.NONE);
					
					GridLayout gridLayout = new GridLayout(2, false);
					msgContainer.setLayout(gridLayout);
					
					{
						Label label = new Label(msgContainer, SWT.NONE);
						label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
						label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
					}
					
					{
						Label label = new Label(msgContainer, SWT.NONE);
						label.setText("SQL");
						label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
					}
				}
		

				////////////////////////////////////////////////////////////////////////
				sqlViewer = new InputTextViewer(sqlComposite, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
				sqlViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				// The scanner splits the document into comment and content partitions. The
				// SQLSyntaxConfiguration set next uses these partitions for highlighting.
				FastPartitioner sqlPartitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), 
						new String[] { "__sql_comment", "__sql_content" });
				sqlViewer.setDocumentPartitioner(sqlPartitioner);
				sqlViewer.setCongigure(new SQLSyntaxConfiguration());
				
				final StyledText st = sqlViewer.getStyledText();
				st.setMargins(5, 0, 5, 0);
				// The viewer is read-only. Its text changes only in receive and in the realign
				// checkbox listener.
				st.setEditable(false);
				
				// Registers the styled text with the option manager's preference listener, the
				// same way as the plan viewer.
				OptionManager.getInstance().getPreferenceListener().register(st);
				

				realignCheckBox = new Button(sqlComposite, SWT.CHECK);
				realignCheckBox.setText(Messages2.realignCheckLabel);
				realignCheckBox.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
				
				// This re-renders from sqlInfoModel.getSqlFullText() rather than from the widget
				// text, so unchecking restores the exact original statement. Before any successful
				// lookup the model is null and the click changes nothing.
				realignCheckBox.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (sqlInfoModel != null && sqlInfoModel.getSqlFullText() != null ) {
							if (realignCheckBox.getSelection()) {
								st.setText(SQLRealigner.realign(sqlInfoModel.getSqlFullText()));
							} else {
								st.setText(sqlInfoModel.getSqlFullText());
							}
						}
					}
				});
				ResourceFactory.applyFont(realignCheckBox, "BASE_TEXT_FONT");
			}
			
			{
				Composite sqlComposite = new Composite(sqlSashForm, SWT.NONE);

				{
					GridLayout gridLayout = new GridLayout(1, false);
					gridLayout.horizontalSpacing = 0;
					gridLayout.verticalSpacing = 0;
					gridLayout.marginTop = 0;
					gridLayout.marginBottom = 0;
					gridLayout.marginLeft = 0;
					gridLayout.marginRight = 0;
					gridLayout.marginHeight = 0;
					gridLayout.marginWidth = 0;
					sqlComposite.setLayout(gridLayout);
					
					GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
					
					sqlComposite.setLayoutData(gridData);
				}
				
				{
					Composite msgContainer = new Composite(sqlComposite, SWT.NONE);
					
					GridLayout gridLayout = new GridLayout(2, false);
					msgContainer.setLayout(gridLayout);
					
					GridData gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
					msgContainer.setLayoutData(gridData);
					
					{
						Label label = new Label(msgContainer, SWT.NONE);
						label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
						label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
					}
					
					{
						Label label = new Label(msgContainer, SWT.NONE);
						label.setText(Messages2.sqlInfoTitle);
						label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
					}
				}
	
				// The grid shows the SQL info rows as name/value pairs. receive replaces its input
				// with sqlInfoModel.getRows() or with null.
				sqlInfoViewer = new DSGridTableViewer(sqlComposite, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);

				final Grid grid = sqlInfoViewer.getGrid();

				sqlInfoViewer.setLabelProvider(new DSGridTableLabelProvider(grid));
				sqlInfoViewer.setContentProvider(new DSListContentProvider());

				grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
				grid.addKeyListener(new GridCopyKeyListener());
				
				// Cell selection with GridCopyKeyListener lets the user copy individual cells out
				// of the grid.
				grid.setCellSelectionEnabled(true);
				grid.setLinesVisible(true);
				grid.setHeaderVisible(true);
				
				{
					GridColumn gridColumn = new GridColumn(grid, SWT.CENTER);
					gridColumn.setData(new DSGridColumnModel(SWT.LEFT));
					gridColumn.setAlignment(SWT.LEFT);
					gridColumn.setText(Messages2.nameColumn);
				}

				{
					GridColumn gridColumn = new GridColumn(grid, SWT.CENTER);
					gridColumn.setData(new DSGridColumnModel(SWT.LEFT));
					gridColumn.setAlignment(SWT.LEFT);
					gridColumn.setText(Messages2.valueColumn);		
				}
	
				GridUtils.fillTable(grid);
				ResourceFactory.applyGridColor(grid);
				
				ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
			}
		}

		sqlSashForm.setWeights(new int[]{60, 40});
	}

	/**
	 * Builds a horizontal sash split 70:30. The left side holds the read-only plan text viewer and
	 * the right side holds the tab folder for captured bind values.
	 */
	private void createPlanArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		{
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			
			composite.setLayoutData(gridData);
		}	
		
		SashForm planSashForm = new SashForm(composite, SWT.SMOOTH|SWT.HORIZONTAL);
		planSashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		
		/////////////////////////////////////////////////////////////////////
		//
		//	PLAN 텍스트 영역
		//
		/////////////////////////////////////////////////////////////////////
		{	
			Composite planViewerComposite = new Composite(planSashForm, SWT.NONE);
			{
				GridLayout gridLayout = new GridLayout(1, false);
				gridLayout.horizontalSpacing = 0;
				gridLayout.verticalSpacing = 0;
				gridLayout.marginTop = 0;
				gridLayout.marginBottom = 0;
				gridLayout.marginLeft = 0;
				gridLayout.marginRight = 0;
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				planViewerComposite.setLayout(gridLayout);
				
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				
				planViewerComposite.setLayoutData(gridData);
			}
			
			{
				Composite msgContainer = new Composite(planViewerComposite, SWT.NONE);
				
				GridLayout gridLayout = new GridLayout(2, false);
				msgContainer.setLayout(gridLayout);
				
				GridData gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
				
				msgContainer.setLayoutData(gridData);
				
				{
					Label label = new Label(msgContainer, SWT.NONE);
					label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
					label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				}
				
				{
					Label label = new Label(msgContainer, SWT.NONE);
					label.setText(Messages2.planTitle);
					label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				}
			}
				
			/////////////////////////////////////////////////////////////////////
			planViewer = new InputTextViewer(planViewerComposite, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
			planViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// The plan viewer uses its own partitioner instance. A partitioner is tied to the
			// document it is connected to, so the SQL viewer's one is not shared.
			FastPartitioner planPartitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), 
					new String[] { "__sql_comment", "__sql_content" });
			planViewer.setDocumentPartitioner(planPartitioner);
			planViewer.setCongigure(new SQLSyntaxConfiguration());
			
			StyledText st = planViewer.getStyledText();
			st.setMargins(5, 0, 5, 0);
			st.setEditable(false);
			OptionManager.getInstance().getPreferenceListener().register(st);
		}

		/////////////////////////////////////////////////////////////////////
		//
		//	Binding 데이터 영역
		//
		/////////////////////////////////////////////////////////////////////
		
		{
			Composite bindingComposite = new Composite(planSashForm, SWT.NONE);
			
			{
				GridLayout gridLayout = new GridLayout(1, false);
				gridLayout.horizontalSpacing = 0;
				gridLayout.verticalSpacing = 0;
				gridLayout.marginTop = 0;
				gridLayout.marginBottom = 0;
				gridLayout.marginLeft = 0;
				gridLayout.marginRight = 0;
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				bindingComposite.setLayout(gridLayout);
				
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				
				bindingComposite.setLayoutData(gridData);
			}
			
			{
				Composite msgContainer = new Composite(bindingComposite, SWT.NONE);
				
				GridLayout gridLayout = new GridLayout(2, false);
				msgContainer.setLayout(gridLayout);
				
				GridData gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
				
				msgContainer.setLayoutData(gridData);
				
				{
					Label label = new Label(msgContainer, SWT.NONE);
					label.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
					label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				}
				
				{
					Label label = new Label(msgContainer, SWT.NONE);
					label.setText(Messages2.bindTitle);
					label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				}
			}

			// Holds one tab per distinct capture timestamp, created by addPlanTab and removed by
			// clearPlanTabs. Each tab's data is its bind Grid, which collectParamMarks reads back.
			planTabFolder = new CTabFolder(bindingComposite, SWT.NONE);
			planTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			planTabFolder.setSimple(false);
			planTabFolder.setTabHeight(20);
			ResourceFactory.applyThemeTabfolderColor(planTabFolder);
			ResourceFactory.applyFont(planTabFolder, "ACTIVE_TAB_HEADER_FONT");

		}
		
		planSashForm.setWeights(new int[]{70, 30});		
	}

	/**
	 * Only kinds 3 and 8 issue an instance-list query; any other kind leaves the combo empty. The
	 * callback posts to the UI thread with asyncExec before touching the combo. A kind 3
	 * connection is cast to OracleConnectionInfo and a kind 8 connection to TiberoConnectionInfo
	 * to read the configured instance number.
	 */
	private void loadInstanceList(final Combo instanceCombo) {
		if (instanceCombo == null || instanceCombo.isDisposed()) return;
		
		final CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		
		if (catalogConnInfo.getKindOfDB() == 3) {
			try {
				IBatisSqlAction action = new IBatisSqlAction();
				action.setSqlId("ORA.common.get.instanceList");
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(openSqlMapSession());
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, final Object obj) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (obj instanceof SqlResult) {
									SqlResult sqlResult = (SqlResult)obj;
									// The INST_ID column is found by name, not by position. Row
									// objects that are not Lists are skipped.
									int instIdColIndex = sqlResult.getColumnIndex("INST_ID");
									
									List rows = sqlResult.getRows();
									for (int i=0, size = rows.size(); i < size; i++) {
										Object rowObj = rows.get(i);
										if (rowObj instanceof List) {
											List row = (List)rowObj;
											instanceCombo.add(row.get(instIdColIndex).toString());
										}
									}
								}

								// This selection step runs even when the callback received
								// something other than a SqlResult. The connection's own instance
								// number is preferred, and otherwise the first entry is selected.
								Integer selectedInstIb = ((OracleConnectionInfo)catalogConnInfo).getInstanceNumber();
								if (selectedInstIb != null) {
									instanceCombo.setText(selectedInstIb.toString());
								} else {
									instanceCombo.select(0);
								}
							}
						});
					}
				});
				
				// The query runs off the UI thread. This method returns at once, before the combo
				// has any items.
				ThreadDispatcher.async(action, "Get instanace list");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (catalogConnInfo.getKindOfDB() == 8) {
			try {
				IBatisSqlAction action = new IBatisSqlAction();
				action.setSqlId("TIBERO.common.get.instanceList");
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession(openSqlMapSession());
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, final Object obj) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (obj instanceof SqlResult) {
									SqlResult sqlResult = (SqlResult)obj;
									int instIdColIndex = sqlResult.getColumnIndex("INST_ID");
									
									List rows = sqlResult.getRows();
									for (int i=0, size = rows.size(); i < size; i++) {
										Object rowObj = rows.get(i);
										if (rowObj instanceof List) {
											List row = (List)rowObj;
											instanceCombo.add(row.get(instIdColIndex).toString());
										}
									}
								}

								Integer selectedInstIb = ((TiberoConnectionInfo)catalogConnInfo).getInstanceNumber();
								if (selectedInstIb != null) {
									instanceCombo.setText(selectedInstIb.toString());
								} else {
									instanceCombo.select(0);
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

	private static final int EXECUTE_BUTTON_ID = 1000;

	/**
	 * Execute sends the SQL viewer's current text, including realignment if the checkbox is on,
	 * together with the model's parsing schema. It runs on the display thread through asyncExec.
	 * Nothing happens when the viewer is blank or no SQL info has ever loaded. Close calls close()
	 * directly, and other ids are ignored.
	 */
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		case EXECUTE_BUTTON_ID : 
			
			String text = sqlViewer.getStyledText().getText();
			if (text != null && text.trim().length() > 0 && sqlInfoModel != null) {
				String parsingSchema = sqlInfoModel.getParsingSchema();
	
				GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
				action.setConnectionKey(connectionKey);
				action.setSchema(parsingSchema);
				action.setSqlText(text);
			
				getShell().getDisplay().asyncExec(action);

			}
			break;
		case IDialogConstants.CLOSE_ID : 
			close();
			break;
		default : break;
		}
	}

	/**
	 * Reads name/value pairs from the grid stored as data on the selected bind tab. It finds the
	 * columns by their header text and builds one ParamMarkInfo per row in row order. The method
	 * returns null when no tab is selected, the tab data is not a Grid, or the grid has no rows,
	 * and never returns an empty list.
	 */
	private List<ParamMarkInfo> collectParamMarks() {
		List<ParamMarkInfo> paramMarkInfoList = null;
		
		CTabItem selectedTab = planTabFolder.getSelection();
		
		if (selectedTab != null) {
			Object tabButton = selectedTab.getData();
			
			if (tabButton != null && tabButton instanceof Grid) {
				Grid grid = (Grid)tabButton;
				
				if (grid.getItemCount() > 0) {	
					paramMarkInfoList = new ArrayList<ParamMarkInfo>();
					GridItem[] items = grid.getItems();
					int paramNameColIndex = GridUtils.getColumnIndex(grid, Messages2.nameColumn);
					int paramValueColIndex = GridUtils.getColumnIndex(grid, Messages2.valueColumn);
					for (int i=0; i<items.length; i++) {
						GridItem item = items[i];
						String paramName = item.getText(paramNameColIndex);
						String paramValue = item.getText(paramValueColIndex);
						ParamMarkInfo paramMarkInfo = new ParamMarkInfo(paramName, null);
						paramMarkInfo.setParamMarkValue(paramValue);
						paramMarkInfoList.add(paramMarkInfo);
					}
					return paramMarkInfoList;
				}
			}
		}
		
		return paramMarkInfoList;
	}


	
	/**
	 * Entry point of the lookup chain. Its result comes back through receive, which then calls
	 * queryPlanInfo and queryBindInfo. Only kinds 3 and 8 set a SQL map id on the action. The
	 * session comes from openSqlMapSession and may be null if opening it failed.
	 */
	private void querySqlInfo() {
		String sqlId = sqlIdText.getText();
		String instid = instanceCombo.getText();
	
		// SQL_ID and INST_ID are always put, even as empty strings. withDefaultParameters then
		// adds the connection's own defaults to the same map. The plan and bind queries do not
		// make that call.
		LinkedHashMap<String, String> queryParamMap = new LinkedHashMap<String, String>();
		queryParamMap.put("SQL_ID", sqlId);
		queryParamMap.put("INST_ID", instid);
		
		CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		catalogConnInfo.withDefaultParameters(queryParamMap);
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("get SQLAREA info.");
		if (catalogConnInfo.getKindOfDB() == 3) {
			action.setSqlId(oraSqlInfoId);		
		} else if (catalogConnInfo.getKindOfDB() == 8) {
			action.setSqlId(tiberoSqlInfoId);		
		}
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession(openSqlMapSession());
		action.setParameterMap(queryParamMap);
		action.setTaskName(Messages2.sqlInfoTask + "...");
		action.setTarget(this);
		
		try {
			ThreadDispatcher.async(action, "get SQLAREA info.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only from receive after a SQL info result with rows, because it reads the child
	 * number from sqlInfoModel. INST_ID is added only when the combo text is non-empty.
	 */
	private void queryPlanInfo() {
		String sqlId = sqlIdText.getText();
		String instid = instanceCombo.getText();
	
		LinkedHashMap<String, Object> queryParamMap = new LinkedHashMap<String, Object>();
		queryParamMap.put("SQL_ID", sqlId);
		
		if (instid != null && instid.length() > 0) {
			queryParamMap.put("INST_ID", instid);
		}
		
		queryParamMap.put("CHILD_NUMBER", sqlInfoModel.getChildNumber());

		CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("get Plan info.");
		if (catalogConnInfo.getKindOfDB() == 3) {
			action.setSqlId(oraPlanId);		
		} else if (catalogConnInfo.getKindOfDB() == 8) {
			action.setSqlId(tiberoPlanId);		
		}
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession(openSqlMapSession());
		action.setParameterMap(queryParamMap);
		action.setTaskName(Messages2.planInfoTask + "...");
		action.setTarget(this);
		
		try {
			ThreadDispatcher.async(action, "get Plan info.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same parameter rules as queryPlanInfo: SQL_ID, INST_ID only when non-empty, and
	 * CHILD_NUMBER from sqlInfoModel. The result is routed in receive by the ORA or TIBERO bind
	 * id.
	 */
	private void queryBindInfo() {
		String sqlId = sqlIdText.getText();
		String instid = instanceCombo.getText();

		LinkedHashMap<String, Object> queryParamMap = new LinkedHashMap<String, Object>();
		queryParamMap.put("SQL_ID", sqlId);
		
		if (instid != null && instid.length() > 0) {
			queryParamMap.put("INST_ID", instid);
		}
		
		queryParamMap.put("CHILD_NUMBER", sqlInfoModel.getChildNumber());

		CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("get SQLAREA info.");
		if (catalogConnInfo.getKindOfDB() == 3) {
			action.setSqlId(oraBindId);		
		} else if (catalogConnInfo.getKindOfDB() == 8) {
			action.setSqlId(tiberoBindId);		
		}
		
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession(openSqlMapSession());
		action.setParameterMap(queryParamMap);
		action.setTaskName(Messages2.bindInfoTask + "...");
		action.setTarget(this);
		
		try {
			ThreadDispatcher.async(action, "get Bind info.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Results that are not a SqlResult from an IBatisSqlAction are ignored. The nested checks
	 * route by SQL map id: SQL info ids go to the last else branch, plan ids to the middle else
	 * branch, and bind ids to the innermost branch. A result with any other id is dropped.
	 */
	public void receive(ISqlAction action, Object obj) {
		if ( (action instanceof IBatisSqlAction) 
				&& (obj instanceof SqlResult) ) {
			SqlResult result = (SqlResult)obj;
			
			CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			
			if (action.getSqlId().equals(oraSqlInfoId) == false && action.getSqlId().equals(tiberoSqlInfoId) == false) {
				if (action.getSqlId().equals(oraPlanId) == false && action.getSqlId().equals(tiberoPlanId) == false) {
					// Every bind outcome first clears the existing tabs, so stale bind values
					// never stay next to a new statement. An exception or empty result leaves the
					// folder empty.
					if (action.getSqlId().equals(oraBindId) || action.getSqlId().equals(tiberoBindId)) {
						if (result.isException()) {
							clearPlanTabs();
							result.getException().printStackTrace();
						} else {
							if (result.getRows() == null || result.getRows().size() == 0) {
								clearPlanTabs();
							} else {
								clearPlanTabs();
								
								bindInfoCollector.load(result.getRows());
								LinkedHashMap<Timestamp, List<List<String>>> rowByTimestamp = bindInfoCollector.getRowsByTimestamp();
								if (rowByTimestamp != null && rowByTimestamp.size() > 0) {
									// Tabs are labelled 1, 2, 3 and so on in the key order of the
									// map from the collector. For example, three distinct capture
									// times give tabs "1", "2" and "3", and the first tab is
									// selected.
									int tabIndex = 1;
									for (Timestamp key: rowByTimestamp.keySet()) {
										List<List<String>> value = rowByTimestamp.get(key);
										
										addPlanTab(String.valueOf(tabIndex), key, value);
										
										tabIndex++;
									}
									
									planTabFolder.setSelection(0);
								}
							}
						}
					}

				} else {
					// An exception empties the plan viewer and an empty result shows the no-data
					// message. When the builder returns empty plan text, the viewer keeps whatever
					// text it held before.
					if (result.isException()) {
						planViewer.getStyledText().setText("");
						result.getException().printStackTrace();
					} else {
						if (result.getRows() == null || result.getRows().size() == 0) {
							planViewer.getStyledText().setText(Messages2.noDataMessage);
						} else {
							// AccessPlanBuilder formats the ORA plan rows and PlanTreeBuilder
							// formats the TIBERO ones. Both outputs are placed under the same
							// fixed header.
							if (action.getSqlId().equals(oraPlanId)) {
								AccessPlanBuilder builder = new AccessPlanBuilder();
								builder.load(result);
								
								String planText = builder.getPlanText();
								if (planText != null && planText.length() > 0) {
									StringBuffer sb = new StringBuffer();
									
									sb.append("   ID    ORD   OPERATIONS\n");
									sb.append("-----  -----  ------------------------------------------------------------------\n");
									sb.append(planText);
									
									// The predicates section, with its own header and two
									// blank-line separator, is appended only when the builder
									// produced id text.
									String idText = builder.getIdText();
									if (idText != null && idText.length() > 0) {
										sb.append("\n\n");
								
										sb.append("   ID   PREDICATES\n");
										sb.append("-----  -------------------------------------------------------------------------\n");
										sb.append(idText);
									}
									
									planViewer.getStyledText().setText(sb.toString());
								}
							} else if (action.getSqlId().equals(tiberoPlanId)) {
								PlanTreeBuilder builder = new PlanTreeBuilder();
								builder.load(result);
								
								String planText = builder.getPlanText();
								if (planText != null && planText.length() > 0) {
									StringBuffer sb = new StringBuffer();
									
									sb.append("   ID    ORD   OPERATIONS\n");
									sb.append("-----  -----  ------------------------------------------------------------------\n");
									sb.append(planText);
									
									String idText = builder.getIdText();
									if (idText != null && idText.length() > 0) {
										sb.append("\n\n");
								
										sb.append("   ID   PREDICATES\n");
										sb.append("-----  -------------------------------------------------------------------------\n");
										sb.append(idText);
									}
									
									planViewer.getStyledText().setText(sb.toString());
								}
							}
						}
					}
				}
			} else {
				// A failed SQL info query blanks all four panes: SQL text, info grid, plan text
				// and bind tabs. sqlInfoModel keeps its previous value.
				if (result.isException()) {
					sqlViewer.getStyledText().setText("");
					sqlInfoViewer.setInput(null);
					
					planViewer.getStyledText().setText("");
					clearPlanTabs();

					result.getException().printStackTrace();
				} else {
					// No matching statement shows the no-data message in the SQL viewer and clears
					// the other three panes. The plan and bind queries are not started.
					if (result.getRows() == null || result.getRows().size() == 0) {
						sqlViewer.getStyledText().setText(Messages2.noDataMessage);
						sqlInfoViewer.setInput(null);
						planViewer.getStyledText().setText("");
						clearPlanTabs();
					} else {
						// Only the first returned row is used. The ORA id builds a
						// VersionedSqlInfoRowModel and the TIBERO id builds a
						// TimestampSqlInfoRowModel, each filled from that row and the result's
						// column list.
						List bindRows = result.getRows();
						
						if (action.getSqlId().equals(oraSqlInfoId)) {
							sqlInfoModel = new VersionedSqlInfoRowModel();
							sqlInfoModel.setResult((List)bindRows.get(0), result.getColumns());
							
							// The SQL viewer honours the checkbox state at the time the result
							// arrives. Toggling the checkbox later re-renders from the same model.
							if (realignCheckBox.getSelection()) {
								sqlViewer.getStyledText().setText(SQLRealigner.realign(sqlInfoModel.getSqlFullText()));
							} else {
								sqlViewer.getStyledText().setText(sqlInfoModel.getSqlFullText());
							}
							
							sqlInfoViewer.setInput(sqlInfoModel.getRows());
							sqlInfoViewer.refresh();
						} else if (action.getSqlId().equals(tiberoSqlInfoId)) {
							sqlInfoModel = new TimestampSqlInfoRowModel();
							sqlInfoModel.setResult((List)bindRows.get(0), result.getColumns());
							
							if (realignCheckBox.getSelection()) {
								sqlViewer.getStyledText().setText(SQLRealigner.realign(sqlInfoModel.getSqlFullText()));
							} else {
								sqlViewer.getStyledText().setText(sqlInfoModel.getSqlFullText());
							}
							
							sqlInfoViewer.setInput(sqlInfoModel.getRows());
							sqlInfoViewer.refresh();
						}

						
						// These calls must come after sqlInfoModel is assigned, because both read
						// its child number. The two queries run independently, and their results
						// can reach receive in either order.
						queryPlanInfo();
						queryBindInfo();
					}
				}
			}
		}
	}
	
	/**
	 * Builds one bind tab. Its content composite holds a "LAST_CAPTURED : " label with the
	 * Timestamp's toString form, above a name/value grid loaded with capturedRows. The grid is
	 * stored as the tab's data for collectParamMarks.
	 */
	private void addPlanTab(String label, Timestamp capturedTime, List<List<String>> capturedRows) {
		CTabItem nodeTab = new CTabItem(planTabFolder, SWT.NONE);
		nodeTab.setText(label);
		// Disposing a CTabItem does not dispose its control. This listener disposes the content
		// composite as well, so clearPlanTabs does not leave orphaned grids inside the folder.
		nodeTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem tab = (CTabItem)e.getSource();
				Control tabContent = tab.getControl();
				if (tabContent != null && tabContent.isDisposed() == false) {
					tabContent.dispose();
				}
			}
		});

		// The content is parented to the tab folder because a CTabItem's control must be a child
		// of its folder.
		Composite comp = new Composite(planTabFolder, SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			comp.setLayout(gridLayout);
			
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			
			comp.setLayoutData(gridData);
		}		        		
        {
			Label lastcaptureNameLabel = new Label(comp, SWT.NONE);
			lastcaptureNameLabel.setText("LAST_CAPTURED : "+capturedTime);
			{
				GridData dlmlKeyLabelGD = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
				dlmlKeyLabelGD.horizontalIndent = 5;
				dlmlKeyLabelGD.verticalIndent = 5;
				lastcaptureNameLabel.setLayoutData(dlmlKeyLabelGD);
				
				ResourceFactory.applyFont(lastcaptureNameLabel, "BASE_TEXT_FONT");
			}
        }
        
        DSGridTableViewer bindinfoViewer = new DSGridTableViewer(comp, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		
		final Grid grid = bindinfoViewer.getGrid();

		bindinfoViewer.setLabelProvider(new DSGridTableLabelProvider(grid));
		bindinfoViewer.setContentProvider(new DSListContentProvider());

		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.addKeyListener(new GridCopyKeyListener());
		
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		
		{
			GridColumn gridColumn = new GridColumn(grid, SWT.CENTER);
			gridColumn.setText(Messages2.nameColumn);
		}

		{
			GridColumn gridColumn = new GridColumn(grid, SWT.CENTER);
			gridColumn.setText(Messages2.valueColumn);		
		}

		GridUtils.fillTable(grid);
		
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		
		// capturedRows is one timestamp's group of rows from the collector, each row a list of
		// strings.
		bindinfoViewer.setInput(capturedRows);

		nodeTab.setControl(comp);
		nodeTab.setData(grid);
		
		ResourceFactory.applyThemeCompositeColor(comp);
	}

	
	/**
	 * The loop disposes tabs from the last index down. Disposing a tab shifts the indices of the
	 * ones after it, so a forward loop calling getItem(i) would skip every second tab. The null
	 * check covers calls made before createPlanArea has run.
	 */
	private void clearPlanTabs() {
		if (planTabFolder == null || planTabFolder.getItemCount() <= 0) return;
		
		for (int i= planTabFolder.getItemCount()-1; i >=0; i--) {
			CTabItem tabItem = planTabFolder.getItem(i);
			tabItem.dispose();
		}
	}

	/**
	 * Opens a new SqlMapSession on the catalog connection for each query. Any exception is printed
	 * and null is returned, and the action is still dispatched with that null session.
	 */
	private SqlMapSession openSqlMapSession() {
		SqlMapSession sqlMapSession = null;
		
		CatalogConnectionBase catalogConnInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);

		try {
			sqlMapSession = catalogConnInfo.getCatalogSqlMapSession(catalogConnInfo.getCatalogConnection());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sqlMapSession;
	}
	
	/**
	 * Must be called before open(), since createDialogArea and loadInstanceList use the key while
	 * the widgets are being built.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
