/*
 * Builds a detail panel for a selected catalog object and fills it with SQL results. The
 * constructor reads the detail's type ("tab", "sash" or "text") and whether it has SQL items, then
 * builds a tab folder, a sash form, a single table or a read-only Text. Every result holder
 * (GridTableViewer, DSNatTable or Text) is kept in viewerMap under its SQL id. update(...) creates
 * the configured action class for each SQL item (or for the detail itself), gives it a parameter
 * map and this object as target, and hands it to ThreadDispatcher.async. receive(...) later looks
 * up the holder by the action's SQL id and fills, clears, recreates or replaces it. Whether grids
 * or NatTables are built is decided once, in the constructor, from the ThemeManager table mode.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.Detail;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBigDecimalDisplayConverter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DetailObjectComposite extends DetailComposite implements IExported, IDetailComposite, ISqlActionTarget {

	/**
	 * Maps SQL id to the control that shows that SQL's result: a GridTableViewer, a DSNatTable, a
	 * Text, or whatever a reorg-check composite's getViewer() returns. Every lookup in receive and
	 * disposeItem goes through this map, so a holder that is not registered here never gets data.
	 */
	private LinkedHashMap viewerMap = new LinkedHashMap(1);
	
	/** SQL Item가 있을 경우 */
	private CTabFolder tabFolder = null;
	/**
	 * Stays null unless the type is "sash" and SQL items exist; receive and disposeItem test it
	 * for null to tell the sash layout apart from the tab layout.
	 */
	private SashForm sashForm = null;
	
	/**
	 * Set from detail.getType() before createCompositeControl runs; that method compares it
	 * case-insensitively and dereferences it without a null check.
	 */
	private String type = null;
	
	/**	
	 * SQL Item이 하나이상 있을 경우 true, 그렇지 않을 경우 false
	 * SQL Item이 있을 경우 tab, sash form으로 view를 제공함
	 */
	private boolean hasSqlItems = false;
	/**
	 * Fixed in the constructor and read by every builder, so every table in one panel uses the
	 * same kind of widget.
	 */
	private boolean isUsedNatTable = true;	// NatTable 사용 유무
	
	public DetailObjectComposite(Composite parent, int style, Detail detail) {
		super(parent, style, detail);
		
		// NatTable Mode Check
		if( ThemeManager.getInstance().getTableMode() == -1 ) 
		{
			// A table mode of -1 selects Grid-based GridTableViewers; any other mode falls to the
			// else branch and selects DSNatTable.
			isUsedNatTable = false;
		}
		else
		{
			isUsedNatTable = true;
		}
		
		// A null or empty list means the detail carries a single SQL of its own, keyed by
		// detail.getSqlId().
		List sqlItems = detail.getSqlItems();
		this.type = detail.getType();
		// SQL ITEMS Check
		if (sqlItems != null && sqlItems.size() > 0) {
			hasSqlItems = true;
		} else {
			hasSqlItems = false;
		}
		// Must come after type and hasSqlItems are set, because createCompositeControl branches on
		// both.
		createCompositeControl(this);
	}

	private void createCompositeControl(Composite parent) {
		// A type other than "tab", "sash" or "text" builds nothing and leaves viewerMap empty.
		if (type.equalsIgnoreCase("tab")) { // Tab controls
			if (hasSqlItems) { // SQL 아이템이 있을 경우 TAB FOLDER
				tabFolder = createTabFolder(parent);
				/** Tab Item 생성 */
				List sqlItems = this.detail.getSqlItems();
				Iterator iter = sqlItems.iterator();
				SqlItem sqlItem = null;
				while (iter.hasNext()) {
					sqlItem = (SqlItem) iter.next();
					// The insert index is the item's own position in the list, so for items [A, B,
					// C] the tabs are inserted at 0, 1 and 2 and keep list order.
					createTabItem(sqlItem, sqlItems.lastIndexOf(sqlItem));
				}
			} else { // SQL 아이템이 없을 경우 TABLE VIEWER
				if(!isUsedNatTable) {
					GridTableViewer gridViewer = createDetailObjectViewer(parent);
					gridViewer.setContentProvider(new DetailObjectTableContentProvider());
					gridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(
							gridViewer.getGrid(),
							(String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
					// Keyed by the detail's own SQL id, which is the id that update gives the
					// action in the no-items path, so receive finds this viewer again.
					viewerMap.put(this.detail.getSqlId(), gridViewer);
				} else {
					DSNatTable xmNatTable = createDetailXMNatTable(parent);
					viewerMap.put(this.detail.getSqlId(), xmNatTable);
				}
			}
		} else if (type.equalsIgnoreCase("sash")) { // Sash controls
			if (hasSqlItems) { // SQL 아이템이 있을 경우 SASH FORM
				sashForm = createSashForm(parent);
				/** Sash Item(Table Viewer Only) 생성 */
				List sqlItems = this.detail.getSqlItems();
				Iterator iter = sqlItems.iterator();
				SqlItem sqlItem = null;
				while (iter.hasNext()) {
					sqlItem = (SqlItem) iter.next();
					// Each item gets its own bordered pane in the sash; createSashItem skips ids
					// that are already in viewerMap.
					createSashItem(sqlItem);
				}
			} else { // SQL 아이템이 없을 경우 TABLE VIEWER
				if(!isUsedNatTable) {
					GridTableViewer gridViewer = createDetailObjectViewer(parent);
					gridViewer.setContentProvider(new DetailObjectTableContentProvider());
					gridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(
							gridViewer.getGrid(),
							(String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
					viewerMap.put(this.detail.getSqlId(), gridViewer);
				} else {
					DSNatTable xmNatTable = createDetailXMNatTable(parent);
					viewerMap.put(this.detail.getSqlId(), xmNatTable);
				}
			}
		} else if (type.equalsIgnoreCase("text")) { // Text controls
			// A "text" detail starts as a Text registered under the detail's SQL id; receive
			// writes the result rows into it.
			createMessageText(this);
		}
	}
	
	
	// SKEW LIST
	private void createSkewListColumns (Object v) {
		// Column
		String[] header =	{ "Node", "Card" };

		// The Grid path builds real GridColumns now; the NatTable path only sets the header names
		// and format labels.
		if( v instanceof GridTableViewer ) {
			GridTableViewer viewer = (GridTableViewer)v;
			Grid parent = viewer.getGrid();
			// Header
			List columns = new ArrayList();

			// Cell Format
			String[] decFormat =
			{ null, "#,###,###,###,##0", };

			// One listener instance receives both mouse-up and mouse-down events on the grid.
			GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.UP, false);
			parent.addListener(SWT.MouseUp, listener);
			parent.addListener(SWT.MouseDown, listener);

			GridColumn column = null;
			for(int i=0; i<header.length; i++) {
				column = new GridColumn(parent, SWT.CENTER);
				column.setText(header[i]);
				column.setResizeable(true);
				column.setMoveable(true);
				column.setHeaderRenderer(new DSGridHeaderRenderer());
				column.setCellRenderer(new DSGridCellRenderer());
				// A null format gives a left-aligned text column; otherwise the column is
				// right-aligned and formatted with DecimalFormat. Here "Node" is text and "Card"
				// shows 1234567 as "1,234,567".
				if (decFormat[i] == null) {
					DSGridColumnModel columnModel = new DSGridColumnModel(SWT.LEFT);
					column.setData(columnModel);
				} else {
					DSGridColumnModel columnModel = new DSGridColumnModel(SWT.RIGHT);
					columnModel.setFormat(new DecimalFormat(decFormat[i]));
					column.setData(columnModel);
				}
				column.pack();
				columns.add(column);
			}
		} else if( v instanceof DSNatTable ) {
			DSNatTable xmNatTable = (DSNatTable)v;
			// The header is set before the body overrides are registered against the column
			// indexes.
			xmNatTable.setColumnList(header);
			
			String configLabel = "FORMAT";	// Config Label Name
			IStyle style = new Style();
			// Example: 1234567 shows as "1,234,567", and 0 shows as "0".
			// The number format is a display converter of the label (NatTable styles carry no format).
			DefaultBigDecimalDisplayConverter formatConverter = new DefaultBigDecimalDisplayConverter();
			formatConverter.setNumberFormat(new DecimalFormat("#,###,###,###,##0"));
			// Both the converter and the right-aligned style are registered for the "FORMAT" label
			// in "NORMAL" display mode; they only affect columns that carry that label.
			xmNatTable.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, formatConverter, "NORMAL", configLabel);
			style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.RIGHT);
			xmNatTable.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, "NORMAL", configLabel);
			
			// The loop starts at 1, so only the "Card" column gets the number format and "Node"
			// keeps the default display.
			for(int i=1; i<header.length; i++) {
				xmNatTable.registerBodyOverrides(i, configLabel);
			}
		}
	}
	
	// Tablespace SKEW Parity
	private void createSkewParityColumns (Object v) {
		// Column
		String[] header =
			{
			"TOTAL_COUNT",
			"MIN_COUNT",
			"MAX_COUNT",
			"DIFF_COUNT"
		};

		if( v instanceof GridTableViewer ) {
			GridTableViewer viewer = (GridTableViewer)v;
			Grid parent = viewer.getGrid();
			// Header
			List columns = new ArrayList();

			// Cell Format
			String[] decFormat =
			{
				"#,###,###,###,##0",
				"#,###,###,###,##0",
				"#,###,###,###,##0",
				"#,###,###,###,##0"
			};

			GridColumn column = null;
			for(int i=0; i<header.length; i++) {
				column = new GridColumn(parent, SWT.CENTER);
				column.setText(header[i]);
				column.setResizeable(true);
				// Unlike the skew list, these columns cannot be dragged to a new order.
				column.setMoveable(false);
				column.setHeaderRenderer(new DSGridHeaderRenderer());
				column.setCellRenderer(new DSGridCellRenderer());
				// Every entry of decFormat is set, so each of the four columns ends up
				// right-aligned and number formatted.
				if (decFormat[i] == null) {
					DSGridColumnModel columnModel = new DSGridColumnModel(SWT.LEFT);
					columnModel.setBackground(ColorFactory.getInstance().getColor("ColorTableLink"));
					column.setData(columnModel);
				} else {
					DSGridColumnModel columnModel = new DSGridColumnModel(SWT.RIGHT);
					columnModel.setFormat(new DecimalFormat(decFormat[i]));
					column.setData(columnModel);
				}
				column.pack();
				columns.add(column);
			}
			
		} else if( v instanceof DSNatTable ) {
			DSNatTable xmNatTable = (DSNatTable)v;
			xmNatTable.setColumnList(header);
			
			String configLabel = "FORMAT";	// Config Label Name
			IStyle style = new Style();
			// The number format is a display converter of the label (NatTable styles carry no format).
			DefaultBigDecimalDisplayConverter formatConverter = new DefaultBigDecimalDisplayConverter();
			formatConverter.setNumberFormat(new DecimalFormat("#,###,###,###,##0"));
			xmNatTable.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, formatConverter, "NORMAL", configLabel);
			style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.RIGHT);
			xmNatTable.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, "NORMAL", configLabel);

			// The loop starts at 0, so all four count columns get the "FORMAT" label.
			for(int i=0; i<header.length; i++) {
				xmNatTable.registerBodyOverrides(i, configLabel);
			}
		}
	}
	
	/** Sash form 생성 */
	private SashForm createSashForm(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.NONE);
		// A one-pixel divider between the sash panes; the form fills the parent in both
		// directions.
		sash.SASH_WIDTH = 1;
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		return sash;
	}
	/** Tab folder 생성 */
	private CTabFolder createTabFolder(Composite parent) {
		// The tabs sit at the bottom with a fixed tab height of 20; colors and font come from
		// ResourceFactory.
		CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.BOTTOM | SWT.FLAT);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL,	true, true));
		tabFolder.setTabHeight(20);
		// Colors
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		// Selecting a tab moves keyboard focus to that tab's control, so keys reach the shown
		// table without an extra click.
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				CTabFolder folder = (CTabFolder) e.getSource();
				folder.getSelection().getControl().setFocus();
			}
		});
		return tabFolder;
	}
	/** Table viewer 생성 : 파라미터로 지정된 parent composite에 작성된다 */
	private GridTableViewer createDetailObjectViewer(Composite parent) {
		/** 1) Viewer 생성 */
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Registers the viewer with the style manager of OptionsInstance, as is also done for
		// NatTables and for the message Text.
		final OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addViewer(viewer);
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Cell selection plus AdminGridKeyListener work on single cells rather than whole rows.
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		/** GRID KEY 리스너 */
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		return viewer;
	}
	/** NatTable 생성 : 파라미터로 지정된 parent composite에 작성된다 */
	private DSNatTable createDetailXMNatTable(Composite parent) {
		// The table is sized to fill its parent like the grid viewer does; applyTheme runs before
		// the style manager and the converter are set up.
		DSNatTable xmNatTable = new DSNatTable(parent, false, 18);
		xmNatTable.setLayoutData(new GridData(SWT.FILL,GridData.FILL, true, true));
	
		// NatTable Theme Apply 
		xmNatTable.applyTheme();
		
		final OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
		// timestamp Format
		DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		// Uses the same KEY_DATE_TIME_FORMAT option that the grid label providers receive, so both
		// table modes render timestamps alike.
		displayConverter.setTimestampFormat((String)optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
		// configure() runs last, after the theme, the style-manager registration and the timestamp
		// format are in place.
		xmNatTable.configure();
		return xmNatTable;
	}

	/** 주어진 SQL Item에 근거해 Item 생성 : SASH_FORM */
	private void createSashItem(SqlItem sqlItem) {
		// The guard lets receive call this again for a pane that disposeItem removed, without
		// building duplicates for ids that are still present.
		if (!viewerMap.containsKey(sqlItem.getSqlId())) {
			// composite 생성 : 이것을 SashItem으로 간주해 viewerMap에 등록
			Composite group = new Composite(sashForm, SWT.BORDER);
			// All spacing and margins are zero so the single table fills the pane edge to edge.
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			group.setLayout(gridLayout);
			// Viewer 생성
			if(!isUsedNatTable) {
				GridTableViewer viewer = createDetailObjectViewer(group);
				viewer.setContentProvider(new DetailObjectTableContentProvider());
				viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(),
						(String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
				// Only the skew-disparity and skew-list SQLs get predefined columns. Other grids
				// get their header from DetailObjectTableContentProvider on the first input, and
				// other NatTables get it in receive when their column list is empty.
				if(sqlItem.getSqlId().equalsIgnoreCase("LUW.catalog.object.sql.Table.detail.SkewDisparity")) {
					createSkewParityColumns(viewer);
				} else if(sqlItem.getSqlId().equalsIgnoreCase("LUW.catalog.object.sql.Table.detail.SkewList")) {
					createSkewListColumns(viewer);
				}
				viewerMap.put(sqlItem.getSqlId(), viewer);
				// Re-laying out the sash splits its space among the panes again after a pane is
				// added.
				sashForm.layout();
			} else {
				DSNatTable xmNatTable = createDetailXMNatTable(group);
				if(sqlItem.getSqlId().equalsIgnoreCase("LUW.catalog.object.sql.Table.detail.SkewDisparity")) {
					createSkewParityColumns(xmNatTable);
				} else if(sqlItem.getSqlId().equalsIgnoreCase("LUW.catalog.object.sql.Table.detail.SkewList")) {
					createSkewListColumns(xmNatTable);
				}
				viewerMap.put(sqlItem.getSqlId(), xmNatTable);
				sashForm.layout();
			}
			
		}
	}
	/**
	 * 주어진 SQL Item에 근거해 Item 생성 : TAB_FOLDER SQL Item의 결과가 TableViewer 인경우와
	 * Composite인 경우를 구분해 TableViewer section 위젯을 생성하거나 Composite를 새로 구성한다
	 * */
	private synchronized void createTabItem(SqlItem sqlItem, int index) {
		// TabFolder에 Tab Item 작성 - SQL Item
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE, index);
		// isEnableTabItem and disposeItem read this data back as a SqlItem to match tabs by SQL
		// id, so every tab must carry one.
		tabItem.setData(sqlItem);
		tabItem.setText(sqlItem.getName());
		tabItem.setToolTipText(sqlItem.getName());
		// Disposing a tab also disposes its content control, unless that control is already
		// disposed, for example when disposeItem disposed it first.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
				// tableviewer등을 삭제처리하기 위함
				// TabItem의 내용은 Control이 해당내용을 관리하므로 여기서는 직접 tabItem을 삭제하지 않는다
			}
		});
		// 결과가 TableViewer type인지 구분한다
		Object viewer = null;
		// A new SQL id gets either a reorg-check composite or a plain table, and is then
		// registered in viewerMap.
		if (!viewerMap.containsKey(sqlItem.getSqlId())) {
			// 결과가 TableViewer type이 아님 - 수정된 UI
			if (sqlItem.getSqlId().equals("LUW.catalog.object.sql.Table.detail.ReorgChkTable")) { // Reorg chk 테이블 체크
	
				// The scrolled wrapper stretches the reorg-check composite to fill the tab but
				// shows scroll bars once the tab is smaller than the composite's minimum size.
				ScrolledComposite scrollCp = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
				scrollCp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
				scrollCp.setExpandHorizontal(true);
				scrollCp.setExpandVertical(true);
				
				DetailReorgChkTableComposite composite = new DetailReorgChkTableComposite(scrollCp, SWT.NONE);
				composite.getBounds();
				scrollCp.setContent(composite);
				scrollCp.setExpandHorizontal(true);
				scrollCp.setExpandVertical(true);
				scrollCp.setDragDetect(true);
				// The -1 hints are SWT.DEFAULT, so the minimum size is the composite's preferred
				// size.
				scrollCp.setMinSize(composite.computeSize(-1, -1));
				layout();
				redraw();
				// The composite's own viewer is what gets registered, so receive delivers results
				// straight to it.
				viewer = composite.getViewer();
				tabItem.setControl(scrollCp);
	
			} else if (sqlItem.getSqlId().equals("LUW.catalog.object.sql.Table.detail.ReorgChkIndex")) { // Reorg chk 인덱스 체크
	
				ScrolledComposite scrollCp = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
				scrollCp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
				scrollCp.setExpandHorizontal(true);
				scrollCp.setExpandVertical(true);
				
				DetailReorgChkIndexComposite iComposite = new DetailReorgChkIndexComposite(scrollCp, SWT.NONE);
				iComposite.getBounds();
				scrollCp.setContent(iComposite);
				scrollCp.setExpandHorizontal(true);
				scrollCp.setExpandVertical(true);
				scrollCp.setDragDetect(true);
				scrollCp.setMinSize(iComposite.computeSize(-1, -1));
				layout();
				redraw();
				viewer = iComposite.getViewer();
				tabItem.setControl(scrollCp);
			} else { // 결과가 TableViewer type
				if(!isUsedNatTable) {
					viewer = createDetailObjectViewer(tabFolder);
					/** Viewer의 부모는 Folder로 해 Folder의 Selection이 변경되면 control도 비활성화되도록 한다 */
					GridTableViewer v = (GridTableViewer) viewer;
					// CTabItem.setControl accepts only a child of the tab folder, which is why the
					// viewer is created with tabFolder as its parent.
					tabItem.setControl(v.getControl());
				} else {
					viewer = createDetailXMNatTable(tabFolder);
					/** NatTable #######################################################*/
					DSNatTable xmNatTable = (DSNatTable)viewer;
					// The tab shows the underlying NatTable widget, the SWT control that
					// DSNatTable wraps.
					tabItem.setControl(xmNatTable.getNatTable());
					/** NatTable #######################################################*/
				}
			}
			// Table viewer이면 setting
			if (viewer instanceof GridTableViewer) {
				GridTableViewer v = (GridTableViewer) viewer;
				v.setContentProvider(new DetailObjectTableContentProvider());
				v.setLabelProvider(new ObjectBrowserGridLabelProvider(v
						.getGrid(),
						(String) OptionsInstance.getInstance().getStyle(
								"KEY_DATE_TIME_FORMAT")));
			}
			viewerMap.put(sqlItem.getSqlId(), viewer);
		} else {
			// 결과가 TableViewer type
			if(!isUsedNatTable) {
				viewer = createDetailObjectViewer(tabFolder);
				/** Viewer의 부모는 Folder로 해 Folder의 Selection이 변경되면 control도 비활성화되도록 한다 */
				GridTableViewer v = (GridTableViewer) viewer;
				tabItem.setControl(v.getControl());
			} else {
				viewer = createDetailXMNatTable(tabFolder);
				/** NatTable #######################################################*/
				DSNatTable xmNatTable = (DSNatTable)viewer;
				tabItem.setControl(xmNatTable.getNatTable());
				/** NatTable #######################################################*/
			}		
		}
		/** 첫 Tab Item인 경우 선택 */
		if (tabFolder.getItemCount() == 1) {
			tabFolder.setSelection(tabItem);
		}
	}
	/** Tab folder에 해당 sql id로 tab item이 있는지 검사 */
	private synchronized boolean isEnableTabItem(String sqlid) {
		// A linear scan over the current tabs, comparing each tab's SqlItem id with an exact
		// equals.
		CTabItem[] tabItems = tabFolder.getItems();
		for (int i = 0; i < tabItems.length; i++) {
			if (((SqlItem) tabItems[i].getData()).getSqlId().equals(sqlid)) {
				return true;
			}
		}
		return false;
	}
	/** Tab folder의 Tab item을 해제한다 */
	private synchronized void disposeItem(String sqlid) {
		// 1) 기존 tabitem이 있으면 삭제
		if (tabFolder != null) {
			// In tab mode the control, the tab and the map entry are all removed, so a later
			// non-empty result takes the recreate branch in receive.
			CTabItem[] tabItems = tabFolder.getItems();
			for (int i = 0; i < tabItems.length; i++) {
				if (((SqlItem) tabItems[i].getData()).getSqlId().equals(sqlid)) {
					if (tabItems[i].getControl() != null) {
						tabItems[i].getControl().dispose();
					}
					tabItems[i].dispose();
					viewerMap.remove(sqlid);
					// Stops at the first tab with a matching id.
					break;
				}
			}
		} else if (sashForm != null) {
			// The viewer control's parent is the bordered composite made in createSashItem, so
			// disposing it removes the whole pane, not just the viewer.
			Object viewer = viewerMap.remove(sqlid);
			if (viewer instanceof GridTableViewer) {
				Grid grid = ((GridTableViewer) viewer).getGrid();
				grid.getParent().dispose();
			} else if (viewer instanceof DSNatTable) {
				((DSNatTable) viewer).getParent().dispose();
			}
			// Re-laying out lets the remaining panes take the freed space.
			sashForm.layout();
		}
	}

	private void makeParameterMap(HashMap parameterMap, ArrayList paramItemList) {
		// Null column and row data mean every value comes from the ParamItem itself.
		makeParameterMap(parameterMap, paramItemList, null, null);
	}

	/**
	 * Param Item으로부터 얻어진 Parameter Map을 구성한다.
	 * 
	 * @param parameterMap
	 *            --> 파라미터 맵
	 * @param paramItemList
	 *            --> 각 sql item이 가지고 있는 param item 리스트
	 * @param columnList
	 *            --> table viewer의 컬럼 리스트로 파생된 데이터
	 * @param selectedRow
	 *            --> table viewer선택 row의 데이터
	 */
	private void makeParameterMap(HashMap parameterMap, ArrayList paramItemList, List columnList, List selectedRow) {
		// Each ParamItem's property is the map key. Its value defaults to the item's value but is
		// replaced by the selected-row cell whose column name matches the item's name, ignoring
		// case. Example: columns ["SCHEMA","NAME"], row ["HR","EMP"] and an item named "name" give
		// the row value "EMP", converted by Utils.getStringValue with "" as the fallback argument.
		if (paramItemList != null && paramItemList.size() > 0) {
		Iterator iter = paramItemList.iterator();
		ParamItem item = null;
		while (iter.hasNext()) {
			item = (ParamItem) iter.next();
			String key = item.getProperty();
			String name = item.getName();
			String value = item.getValue();
			
				// columnList정보가 있을 경우 item의 name 체크 : key를 리턴
			if (columnList != null && selectedRow != null) {
				for (int i = 0; i < columnList.size(); i++) {
					String colName = (String) columnList.get(i);
					if (colName.equalsIgnoreCase(name)) {
						try {
							value = Utils.getStringValue(selectedRow.get(i), "");
						} catch (Exception e) {
							e.printStackTrace();
							// A failed conversion stores "" for this key instead of keeping the
							// item's default value.
							value = "";
							break;
						}
						break;
					}
				}
			}
			// A null value removes the key, so a value copied from the caller's map is dropped
			// rather than kept.
			if (value == null) {
				parameterMap.remove(key);
			} else {
				parameterMap.put(key, value);
			}
		}
		}
	}

	/** DetailObjectComposite의 부모로 부터 파라미터를 받아 SQL수행을 처리한다 */
	public void update(HashMap paramMap) throws Exception {
		// Parameters come from the parent's map, which is cloned per action.
		update(paramMap, null, null);
	}

	/**
	 * DetailObjectComposite의 부모(테이블오브젝트컴포지트 구현체)로부터 columnList과
	 * selectedRow를 받아 SQL수행을 처리한다
	 * */
	@Override
	public void update(List columnList, List selectedRow) throws Exception {
		// Parameters come from the selected table row, matched by column name in makeParameterMap.
		update(null, columnList, selectedRow);
	}

	/** 사용자 Action Class 생성 */
	private Object newClassInstance(String actionClass) throws Exception {
		Object object = null;
		try {
			object = Class.forName(actionClass).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return object;
	}

	private void update(HashMap paramMap, List columnList, List selectedRow) throws Exception {
		// Without an action class neither branch runs, so nothing is queried and the displayed
		// data stays as it is.
		String actionClass = this.detail.getAction();
		if (actionClass != null && actionClass.length() > 0) { // ACTION
			if (hasSqlItems) { // SQL ITEMS is true
				List sqlItems = this.detail.getSqlItems();
				if (sqlItems != null) {
					Iterator iter = sqlItems.iterator();
					SqlItem item = null;
					Object object = null;
					Runnable runnable = null;
					while (iter.hasNext()) {
						item = (SqlItem) iter.next();
						// A fresh action instance per SQL item, because each one carries its own
						// SQL id, name and parameter map and is dispatched separately.
						object = newClassInstance(actionClass);
						runnable = null;
						if (object instanceof ISqlAction) {
							ISqlAction action = (ISqlAction) object;
							HashMap parameterMap = null;
							// With no parent map, a new map is built from the selected row.
							// Otherwise the parent map is cloned, so entries this item adds or
							// removes do not leak into the caller's map or into the next item.
							if (paramMap == null) {
								parameterMap = new HashMap(1);
								makeParameterMap(parameterMap, item.getParamItems(), columnList, selectedRow);
							} else {
								parameterMap = (HashMap) paramMap.clone();
								makeParameterMap(parameterMap, item.getParamItems());
							}
							action.setText(item.getName());
							action.setSqlId(item.getSqlId());
		
							action.setConnectionKey(getConnectionKey());
							// Setting this object as target is what routes the result back into
							// receive.
							action.setTarget(this);
							action.setParameterMap(parameterMap);
		
							runnable = action;
						}
						if (runnable != null) {
							try {
								// A dispatch failure is only printed, and the loop goes on to the
								// next SQL item.
								ThreadDispatcher.async(runnable, "DetailObjectSqlAction");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else { // SQL ITEMS is false -> DETAIL HAS SQL TEXT
				Object object = newClassInstance(actionClass);
				Runnable runnable = null;
				if (object instanceof ISqlAction) {
					ISqlAction action = (ISqlAction) object;
					HashMap parameterMap = null;
					if (paramMap == null) {
						parameterMap = new HashMap(1);
						makeParameterMap(parameterMap, this.detail.getParamItems(), columnList, selectedRow);
					} else {
						parameterMap = (HashMap) paramMap.clone();
						makeParameterMap(parameterMap, this.detail.getParamItems());
					}
					
					//#######################################################
					// Oracle Space 상세 : DBA 권한이 없고 다른 스키마인 경우 데이터 없음 표시
					//#######################################################
					String connectionKey = getConnectionKey();
					ConnectionInfo conn  = PluginInstance.getInstance().getConnectionInfo(connectionKey);
					// For the Oracle space detail, a connection without DBA rights that looks at a
					// schema other than its own user gets the not-found text and no query is
					// dispatched.
					if ( detail.getSqlId().equals("ORA.catalog.object.sql.Table.detail.Space") ) {
						if(conn instanceof ConnectionInfoORACLE) {
							ConnectionInfoORACLE connOra = (ConnectionInfoORACLE)conn;
							if ( ! connOra.isGrantedDBA() && !connOra.getUser().equalsIgnoreCase((String)parameterMap.get("__SCHEMA__"))) {
								Object viewer = viewerMap.get(detail.getSqlId());
								if (viewer != null) {
									if (sashForm != null) {
										if (viewer instanceof GridTableViewer) {
											((GridTableViewer) viewer).setInput(null);
										} else if( viewer instanceof DSNatTable ) {
											((DSNatTable) viewer).setInput(null);
										}
									} else {
										if (viewer instanceof GridTableViewer) {
											((GridTableViewer) viewer).getControl().dispose();
											createMessageText(this);
											layout();
										} else if( viewer instanceof DSNatTable  ) {
											((DSNatTable) viewer).getNatTable().dispose();
											createMessageText(this);
											layout();
										}
										// createMessageText registered the new Text under the
										// detail's SQL id, which is the key read back here.
										Text resultText = (Text) (viewerMap.get(detail
												.getSqlId()));
										resultText.setText(NLS_Constants.TEXT_DATANOTFOUND);
									}
								}
			  		         	return;
							}
						}
					}
					// DB 버전 추가(파라미터)
					String version = String.valueOf(conn.getConnectedMajorVersion());
					// Only this single-SQL path adds the major version of the connection as
					// __DB_VERSION__; the SQL-item path does not.
					parameterMap.put( "__DB_VERSION__",version);				
					//#######################################################
					
					action.setText(this.detail.getName());
					action.setSqlId(this.detail.getSqlId());
					action.setConnectionKey(getConnectionKey());
					action.setTarget(this);
					action.setParameterMap(parameterMap);
					runnable = action;
				}
				if (runnable != null) {
					try {
						ThreadDispatcher.async(runnable, "DetailObjectSqlAction");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** SQL 수행 결과를 받음 */
	@Override
	public void receive(ISqlAction action, Object object) {
		// A result that arrives after the detail page was closed has nowhere to go.
		if (isDisposed()) return;
		// These start as "no data, no error"; a result that is null or not a SqlResult keeps them
		// that way and is handled as no data with a null message.
		boolean isNoData = true;
		boolean isException = false;
		String message = null;

		// 수신한 데이터 처리
		if (object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;
			if (result.getException() != null) { // ERROR
				// The exception text becomes the message shown in place of the table.
				isException = true;
				message = result.getException().toString();
			} else if (result.getRows() != null && result.getRows().size() > 0) {
				isNoData = false;
				// SQL ITEMS이 있을 경우
				if (hasSqlItems) {
					// In sash mode a pane that disposeItem removed is rebuilt here. In tab mode an
					// existing tab needs nothing, and a missing tab goes to the else branch.
					if (sashForm != null || isEnableTabItem(action.getSqlId())) {
						if (sashForm != null && viewerMap.get(action.getSqlId()) == null) {
							Iterator iter = this.detail.getSqlItems().iterator();
							SqlItem sqlItem = null;
							while (iter.hasNext()) {
								sqlItem = (SqlItem) iter.next();
								if (sqlItem.getSqlId().equals(action.getSqlId())) {
									break;
								}
								sqlItem = null;
							}
							if (sqlItem != null) {
								createSashItem(sqlItem);
							}
						}
					} else {
						// 해제된 Tab Item을 활성 Tab Item 순서에 맞게 다시 생성
						int index = 0;
						SqlItem sqlItem = null;
						Iterator iter = this.detail.getSqlItems().iterator();
						while (iter.hasNext()) {
							sqlItem = (SqlItem) iter.next();
							if (sqlItem.getSqlId().equals(action.getSqlId())) {
								break;
							}
							if (isEnableTabItem(sqlItem.getSqlId()))
								index++;
							sqlItem = null;
						}
						if (sqlItem != null) {
							createTabItem(sqlItem, index);
						}
					}
				}
			} else {// 수신한 데이터가 없음
				isNoData = true;
				// An empty result removes the item's tab or sash pane; the not-found message only
				// shows in the single-SQL layout.
				message = NLS_Constants.TEXT_DATANOTFOUND;
				if (hasSqlItems) {
					disposeItem(action.getSqlId());
				}
			}
		}
		// 결과의 수에 따라 조작
		// 1) SQL Item이 없는 경우
		// 2) SQL Item 이 있는 경우 결과 가 없는 경우
		Object viewer = viewerMap.get(action.getSqlId());
		if (viewer != null) {
			if (isNoData || isException) {
				// With SQL items the table stays and is just emptied. A single-SQL detail instead
				// swaps its table for a Text showing the message.
				if (sashForm != null || hasSqlItems) {
					if (viewer instanceof GridTableViewer) {
						((GridTableViewer) viewer).setInput(null);
					} else if( viewer instanceof DSNatTable ) {
						((DSNatTable) viewer).setInput(null);
					}
				} else {
					if (viewer instanceof GridTableViewer) {
						((GridTableViewer) viewer).getControl().dispose();
						createMessageText(this);
						layout();
					} else if( viewer instanceof DSNatTable  ) {
						((DSNatTable) viewer).getNatTable().dispose();
						createMessageText(this);
						layout();
					}
					// The swap re-registered a Text under the detail's SQL id, which is also the
					// action's id in this path, so the cast finds the new Text.
					Text resultText = (Text) (viewerMap.get(action.getSqlId()));
					resultText.setText(message);
				}
			} else if (detail.getType().equals("text")) {
				Text text = (Text) viewerMap.get(action.getSqlId());
				if (object instanceof SqlResult) {
					SqlResult result = (SqlResult) object;
					List rows = result.getRows();
					Iterator iter = rows.iterator();
					List row = null;
					StringBuffer sb = new StringBuffer("\n");
					while (iter.hasNext()) {
						row = (List) iter.next();
						for (int i = 0; i < row.size(); i++) {
							sb.append(String.valueOf(row.get(i)) + "\n\n");
						}
					}
					text.setText(sb.toString());
				}
			} else {
				// A Text here means an earlier empty or failed result replaced the table; it is
				// disposed and the table is rebuilt under the same key before data is set.
				if (viewer instanceof Text) {
					((Text) viewer).dispose();
					createCompositeControl(this);
					layout();
				}
				Object control = viewerMap.get(action.getSqlId());
				// 결과가 GridTableViewer type
				if (control instanceof GridTableViewer) {
					GridTableViewer tableViewer = (GridTableViewer) control;
					boolean isPackColumns = false;
					// Columns are packed only when the viewer had no input, i.e. on the first
					// result or after a no-data reset, so widths the user changed survive later
					// refreshes.
					if (tableViewer.getInput() == null) {
						isPackColumns = true;
					}
					tableViewer.setInput(object);
					if (isPackColumns) {
						packColumns(tableViewer.getGrid());
					}
				} else if (control instanceof DSNatTable) {
					/** NatTable ########################################*/
					DSNatTable xmNatTable = (DSNatTable)control;
						if (object instanceof SqlResult) {
							SqlResult result = (SqlResult) object;
							// Predefined headers such as the skew columns are kept; only an empty
							// column list is taken from the result.
							if (xmNatTable.getColumnList() == null || xmNatTable.getColumnList().size() == 0) {
								xmNatTable.setColumnList(result.getColumns());
							}
							xmNatTable.setInput(object);
							DSNatTableUtils.columnPacks(xmNatTable);
						}
					/** NatTable ########################################*/
				}
			}
		}
	}
	
	/** 메시지 표시용 Text 생성 */
	private void createMessageText(DetailObjectComposite detailObjectComposite) {
		// 본문 Composite인 Message Section 본문 Text 선언
		Color color0 = ColorFactory.getInstance().getColor("ColorWhite");
		int style = SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL;
		Text resultText = new Text(this, style);
		// Sets a fresh GridLayout on this composite, so the Text fills the whole panel.
		setLayout(new GridLayout());
		resultText.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, true));
		resultText.setBackground(color0);
		OptionsInstance.getInstance().getResourceStyleManager().addText(resultText);
		// Always keyed by the detail's SQL id, whichever action caused the swap.
		viewerMap.put(this.detail.getSqlId(), resultText);
	}
	/** Grid header 설정 */
	private void setGridHeader(GridTableViewer viewer, Object[] header) {
		Grid grid = viewer.getGrid();
		// Builds one left-aligned column per header name without packing; receive packs them after
		// the first input is set.
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN,
						false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText((String) header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}
	/** Column width 자동 사이즈 조절 */
	private void packColumns(Grid grid) {
		int columnCount = grid.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			grid.getColumn(i).pack();
		}
	}
	private class DetailObjectTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;
		public DetailObjectTableContentProvider() {
		}
		/** grid viewer input이 설정될때 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The first viewer passed in is kept for the provider's lifetime; dispose() clears it.
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
			// 최초 한번만 수행되도록 한다
			if (oldInput != newInput && oldInput == null) {
				ISqlResult result = (ISqlResult) newInput;
				// Table Column설정
				if (((Grid) viewer.getControl()).getColumnCount() == 0) {
					setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
				}
			}
		}
		public void dispose() {
			viewer = null;
		}
		@Override
		public Object[] getElements(Object parent) {
			// Each row list of the result becomes one element; a null input yields null instead of
			// an empty array.
			if (parent != null) {
				ISqlResult result = (ISqlResult) parent;
				List rows = result.getRows();
				return rows.toArray();
			}
			return null;
		}
		public void propertyChange(PropertyChangeEvent event) {
			
		}
	}
}
