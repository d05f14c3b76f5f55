package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.filter.FilterComposite;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailInfos;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.GridBottomNextListener;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.scroll.NatTableBottomNextListener;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

// 이 클래스는 객체 브라우저 기능의 보조 컴포넌트를 제어하는 컨트롤러 클래스입니다.
public class ObjectBrowserComposite extends Composite implements IExported, IObjectBrowserSubComposite , ISqlActionTarget, ILinkSelection {

	// Grid 스크롤이 끝에 닿으면 NEXT 처리를 한다.
	protected class ObjectGridNextProformedListener extends GridBottomNextListener {
		public ObjectGridNextProformedListener() {
		}

		public ObjectGridNextProformedListener(boolean isOnce) {
			super(isOnce);
		}

		public void performNext(Grid grid) {
			ObjectBrowserComposite.this.eventProcessNextButton();
		}
	}

	// NatTable 스크롤이 끝에 닿으면 NEXT 처리를 한다.
	protected class ObjectNatTableNextProformedListener extends NatTableBottomNextListener {
		public void performNext(NatTable natTable) {
			ObjectBrowserComposite.this.eventProcessNextButton();
		}
	}

	// 조회 필터에서 Enter 키를 누르면 Go 처리를 한다.
	private class FilterCompositeKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					// Only a plain Enter or keypad Enter starts a search. With any modifier held,
					// the key goes to the default handling.
					if (e.stateMask == 0) {
						ObjectBrowserComposite.this.eventProcessGoButton();
						return;
					}
					break;
				default:
					break;
			}
			super.keyPressed(e);
		}
	}

	// 플러그인 인스턴스
	protected PluginInstance pluginInstance = PluginInstance.getInstance();
		
	// MVC Model 클래스
	protected ObjectBrowserCompositeModel model = null;
	
	// Filter를 받아들이는 영역 + Go 버튼 + Next 버튼 + 기타등등
	protected FilterComposite filterComposite = null;
	
	// 테이블의 내용을 관리하는 클래스
	protected GridTableViewer viewer = null;

	// 선택한 행의 상세 내용 영역
	protected RowDetailComposite rowDetailComposite = null;
		
	// 테이블의 열 생성시 기본 기능...
	protected TableGridColumnFilter columnInfo = null;

	// 상세 정보 변수
	protected DetailItem detailItem = null;
	
	// 상세 정보 컴포넌트
	protected DetailComposite detailComposite = null;

	// 결과 영역과 상세 정보 영역을 나누는 SashForm
	protected SashForm sashForm = null;
	protected ObjectBrowserComposite self = null;

	// NatTable 사용 여부
	protected boolean isUsedNatTable = true;
	protected DSNatTable dsNatTable = null;	
	
	// 연결 키
	protected String connectionKey = null;
	
	protected ObjectBrowser objectBrowser = null;
	protected boolean isGeneral = false;
	
	
	/**
	 * This constructor only stores the browser. It creates no layout or controls, and the
	 * connection key and self stay null.
	 */
	public ObjectBrowserComposite(Composite parent, int style, ObjectBrowser objectBrowser) {
		super(parent, style);
		
		this.objectBrowser = objectBrowser;
		
	}

	/**
	 * 생성자 
	 */
	public ObjectBrowserComposite(Composite parent, int style, String connectionKey, ObjectBrowser objectBrowser) {
		super(parent, style);
		
		this.connectionKey = connectionKey;
		
		this.objectBrowser = objectBrowser;
		self = this;
		// Table mode -1 selects the Grid viewer; any other mode selects NatTable.
		if (ThemeManager.getInstance().getTableMode() == -1) {
			isUsedNatTable = false;
		} else {
			isUsedNatTable = true;
		}
	
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		this.setLayout(gridLayout);
		
		sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.createCompositeControl(sashForm);
	}
	
	
	public ObjectBrowserComposite(Composite parent, int style, String connectionKey, ObjectBrowser objectBrowser, boolean isGeneral) {
		super(parent, style);
		this.connectionKey = connectionKey;
		this.isGeneral = isGeneral;
		
		this.objectBrowser = objectBrowser;
		
		self = this;
		// General mode always uses the Grid viewer, whatever the theme's table mode.
		if (isGeneral) {
			isUsedNatTable = false;
		} else {
			isUsedNatTable = true;	
		}
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		this.setLayout(gridLayout);
		
		sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createCompositeControl(sashForm);
	}
	
	/**
	 * 필터 영역과 결과 영역 컨트롤들을 생성한다.
	 */
	protected void createCompositeControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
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
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// 1. 필터 영역 컨트롤들을 생성 한다.
		this.filterComposite = new FilterComposite(composite, SWT.NONE);
		this.filterComposite.setConnectionKey(this.connectionKey);
		
		// 특정 DB 종류인 경우 필터 값을 대문자로 바꾸지 않는다.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
		// For DB kinds 6 and 7 the filter keeps values as typed instead of upper-casing them.
		if ( (connInfo.getKindOfDB() == 7 || connInfo.getKindOfDB() == 6)) {
			this.filterComposite.setValueUpperCase(false);
		}
		
		// 2. 실행 결과를 넣을 Grid 컨트롤을 생성 한다.
		SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
		// Both table modes get the same mouse and navigation listeners and a row detail panel
		// beside the table.
		if (! isUsedNatTable) {
			// 2. 실행 결과를 넣을 Viewer + Grid를 생성 한다.		
			viewer = createObjectViewer(sash);
			// 2.1 Object 리스트를 출력할 ContentProvider를 생성 한다.
			viewer.setContentProvider(new ObjectGridContentProvider());
			viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));

			GridViewerMouseListener viewerListener = new GridViewerMouseListener();	
			viewer.getGrid().addMouseListener(viewerListener);

			ObjectBrowserGridNavigationListener naviListener = new ObjectBrowserGridNavigationListener(this);
			naviListener.setObjectBrowser(objectBrowser);
			viewer.getGrid().addMouseMoveListener(naviListener);
			viewer.getGrid().addKeyListener(naviListener);
			viewer.getGrid().addMouseListener(naviListener);
				
			// 3. detail 안쓰면 불필요
			rowDetailComposite = new RowDetailComposite(sash, SWT.NONE);
			viewer.getGrid().addSelectionListener(rowDetailComposite);;
		} else {
			// 2. 실행 결과를 넣을 Viewer + NatTable를 생성 한다.		
			dsNatTable = createXMNatTable(sash); // virtual 
			NatTable natTable = dsNatTable.getNatTable();
			
			GridViewerMouseListener viewerListener = new GridViewerMouseListener();	
			natTable.addMouseListener(viewerListener);
			
			ObjectBrowserGridNavigationListener naviListener = new ObjectBrowserGridNavigationListener(this);
			naviListener.setObjectBrowser(objectBrowser);
			natTable.addMouseMoveListener(naviListener);
			natTable.addKeyListener(naviListener);
			natTable.addMouseListener(naviListener);
				
			// 3. detail 안쓰면 불필요
			rowDetailComposite = new RowDetailComposite(sash, SWT.NONE);
			natTable.addLayerListener(rowDetailComposite);
		}

		// SashForm weights must have one entry per child. The call therefore comes after both the
		// result table and the row detail have been created, giving them 70% and 30%.
		sash.setWeights(new int[]{70, 30});		

		
		MouseListener mouseListener = new FilterCompositeMouseListener();
		this.filterComposite.getGoBtn().addMouseListener(mouseListener);
		this.filterComposite.getNextBtn().addMouseListener(mouseListener);
		this.filterComposite.getSaveBtn().addMouseListener(mouseListener);
		this.filterComposite.getInitFilterBtn().addMouseListener(mouseListener);
		
		// In general mode the search sub-filter area is hidden.
		if (isGeneral) {
			// 조회 필터 감추기
			filterComposite.hideSubFilterArea();
		}
	}

	/**
	 * Detail 정보 컴포넌트를 생성한다.
	 * 
	 * @param parent
	 * @param detailItem
	 */
	private void createDetailComposite(Composite parent, DetailItem detailItem) 
	{
		this.detailComposite = new DetailComposite(parent, SWT.NONE, this.model.getConnectionKey(), detailItem);
		this.detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		if(parent instanceof SashForm){
			// With the detail component added, the outer SashForm holds the result area and the
			// detail area, split 80% and 20%.
			int[] sashWeights = {80, 20};
			((SashForm)parent).setWeights(sashWeights);
		}
	}

	/**
	 * 조회 필터 영역을 반환 한다.
	 * 
	 * @return
	 */
	public FilterComposite getFilterComposite() 
	{
		return filterComposite;
	}
	
	/**
	 * VIEWER 컨트롤을 반환 한다.
	 * 
	 * @return
	 */
	public Object getViewer() 
	{
		// Returns the GridTableViewer in Grid mode or the DSNatTable in NatTable mode. Returns
		// null when neither control was created.
		Object result = null;

		if (viewer != null) {
			result = viewer;
		} else if (dsNatTable != null) {
			result = dsNatTable;
		}
		return result;
	}
	
	public void setModel(ObjectBrowserCompositeModel model) 
	{
		// 같은 모델인지 확인
		if (this.model != model) {
			// ZOS 쪽 데이터 변환이 필요한 경우 변환한다.
			model.setResult(convertDataForZOS(model.getAction(), model.getResult()));
			
			// The conversion and all the filter and detail setup run only when a different model
			// is passed. Passing the same model again only reapplies filter values and input, so
			// converted rows are not converted a second time.
			this.model = model;
			model.setView(this);
			
			// 조회 필터 정보를 초기화 시켜 준다.
			FilterItem filterItem = model.getObjectFilterInfo();
			if (filterItem != null) {
				if (!isGeneral) {
					//조회 필터 표시
					filterComposite.setFilterItem(filterItem, new FilterCompositeKeyListener());
				}
			} else {
				// A null filter item is still passed on, with no key listener. A non-null item in
				// general mode is not passed on at all.
				filterComposite.setFilterItem(filterItem, null);
			}
			
			// 상세 정보 영역을 설정 한다.
			this.detailItem = DetailInfos.getCatalogDetailInfo(this.model.getConnectionKey(), this.model.getId());
			if (this.detailItem != null) {
				if (this.detailComposite != null) {
					// The old detail component is disposed before a new one is built. This keeps
					// the outer SashForm at two children.
					this.detailComposite.dispose();
				}
				createDetailComposite((Composite)sashForm, this.detailItem);
			} else {
				if (this.detailComposite != null) {
					this.detailComposite.dispose();
				}
			}
		} 
		
		filterComposite.setFilterValues(this.model.getAction().getParameterMap());		
		this.setInput(this.model.getAction(), this.model.getResult());
	}

	public ObjectBrowserCompositeModel getModel() {
		return this.model;
	}
	
	//------------------------------------------------------------------------
	//	IObjectBrowserSubComposite 구현
	//	
	//------------------------------------------------------------------------
	/**
	 * Object Browser의 Go Action 과 관련된 부분 전처리 이다.
	 */
	public void doPrevSetInput() 
	{
		// 다음 데이터가 있으면 NEXT 버튼을 활성화한다.
		if (model.getResult() != null && model.getResult().hasNext()) {
			// Next is enabled only when a result exists and reports more rows.
			this.getFilterComposite().getNextBtn().setEnabled(true);
		} else {
			this.getFilterComposite().getNextBtn().setEnabled(false);
		}
	}
	
	/**
	 * Object Browser의 Go Action 과 관련된 부분 후처리 이다.
	 */
	public void doPostSetInput() {
		if (! isUsedNatTable) {
			//열 크기 조절 (XM 쓸때는 필요없음)
			if (columnInfo != null) {
				columnInfo.pack(viewer.getGrid());
			}
		} else {
			// NatTable columns are packed only once per table, then the flag blocks later packing.
			// The Grid is repacked on every input whenever a column filter exists.
			if (!dsNatTable.isApplyPack()) {
				DSNatTableUtils.columnPacks(dsNatTable);
				dsNatTable.setApplyPack(true);
			}
		}
	}
	
	//------------------------------------------------------------------------
	//
	//	Private 영역
	//
	//------------------------------------------------------------------------	
	
	/**
	 * 실행결과 그리드를 생성한다. 
	 * @param parent
	 */
	private GridTableViewer createObjectViewer(Composite parent) 
	{
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);	
		
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		
	
		//
		//NEXT 버튼을 누르는 이벤트 구현(성능을 위한 작업)
		//
		ObjectGridNextProformedListener nextPerformListener = new ObjectGridNextProformedListener();
		// Reaching the end by keyboard or by the vertical scrollbar both fetch the next page
		// through the Next handling.
		grid.addKeyListener(nextPerformListener);
		grid.getVerticalBar().addSelectionListener(nextPerformListener);
		
		return viewer;
	}
	
	private DSNatTable createXMNatTable(Composite parent) {
	    // Create datatable
	    DSNatTable xmNatTable = new DSNatTable(parent, 62);
	    xmNatTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    xmNatTable.applyTheme();		
	    
	    OptionsInstance optionsInstance = OptionsInstance.getInstance();
	    optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);	
	    	    
	    DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
	    displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
	    //NatTable의 값복사 포맷에 따라  물어볼지 안물어볼지를 정하기 위한 설정
	    xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
	    
	    //
		//NEXT 버튼을 누르는 이벤트 구현(성능을 위한 작업)
		//
		ObjectNatTableNextProformedListener nextPerformListener = new ObjectNatTableNextProformedListener();
		xmNatTable.getNatTable().addKeyListener(nextPerformListener);
		// Next-page fetching is wired to both keys and the vertical scrollbar before the table is
		// configured.
		xmNatTable.getNatTable().getVerticalBar().addSelectionListener(nextPerformListener);
		  
		xmNatTable.configure();
	    
	    return xmNatTable;
	}
	
	/**
	 * 헤더 정보 설정 한다.
	 * 
	 * @param grid
	 * @param header
	 */
	private void makeGridHeader(Grid grid, String[] header) {
		// 1. 기존 열들을 제거 한다.
		int columnCnt = grid.getColumnCount();
		if (columnCnt > 0) {
			for (int i=0; i < columnCnt; i++){
				// Disposing a column shifts the rest left, so index 0 is disposed columnCnt times.
				// The count is read before the loop because getColumnCount() shrinks as columns
				// go.
				grid.getColumns()[0].dispose();				
			}
		}
		
		// 2. 새로운 열들을 추가 한다.
		for (int i=0; i< header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());			
		}
		
		// The column filter is looked up by connection key and object id joined with no separator,
		// e.g. "conn1" and "TABLE" give "conn1TABLE".
		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(model.getConnectionKey() + model.getId(), grid);
		columnInfo.apply(grid);
	}
	
	private void setGridHeader(Grid grid, String[] header) { 
		makeGridHeader(grid, header);
		
		// If no columns were created from the header, the columns are rebuilt from the list kept
		// by the column filter.
		if (viewer.getGrid().getColumnCount() == 0 || 
			header == null || header.length == 0) {
			makeGridHeader(viewer.getGrid(), columnInfo.getColumnList());
		}
		
		grid.addListener(SWT.KeyUp, columnInfo);
		
		GridHeaderEventListener selectionListener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnInfo);
		grid.addListener(SWT.MouseUp, selectionListener);
		grid.addListener(SWT.MouseDown, selectionListener);
		
	    GridColumn columns[] = grid.getColumns();
	    for (int i = 0; i < columns.length; i++) {
	    	columns[i].addListener(SWT.Move, columnInfo);
	    }
	}
	
	@Override
	public boolean setFocus() {
		boolean result = false;
		
		// Focus goes to whichever table control exists and is not disposed. The result is false if
		// there is none.
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			result = viewer.getControl().setFocus();
		} else if (dsNatTable != null && dsNatTable.getNatTable() != null && !dsNatTable.getNatTable().isDisposed()) {
			result = dsNatTable.getNatTable().setFocus();
		}
		
		return result;
	}
	
	@Override
	public void dispose() {
		//View 및 관련 자원 풀기
		super.dispose();
	}
	
	/**
	 * 선택한 한 행의 데이터를 다시 조회하여 갱신한다.
	 * 
	 */
	public void changeOneRowData(final HashMap parameterMap) {
		IObjectBrowserSqlAction action = new ObjectBrowserViewAction();
		
		// The SQL id depends on the current action text, compared ignoring case. For text other
		// than TABLE, VIEW or COLUMN no SQL id is set.
		if (model.getAction().getText().equalsIgnoreCase("TABLE")) {
			action.setSqlId("ZOS.catalog.object.sql.AllToTable");
		} else if (model.getAction().getText().equalsIgnoreCase("VIEW")) {
			action.setSqlId("ZOS.catalog.object.sql.ViewRefresh");
		} else if (model.getAction().getText().equalsIgnoreCase("COLUMN")){
			action.setSqlId(model.getAction().getSqlId());
		}
		
		action.setConnectionKey(this.model.getConnectionKey());
		action.setParameterMap(parameterMap);
		
		action.setTarget(new ISqlActionTarget() {
			public void receive(ISqlAction action, Object resultSet) {
				if (resultSet != null && resultSet instanceof ISqlResult) {
					ISqlResult result = (ISqlResult)resultSet;
					//기존 resultset에 덮어쓰기 로직 구현...
					List rowData = (List) parameterMap.get("__DATA__");
					
					// No returned rows means the selected row is left as it was.
					if (result.getRows().isEmpty()) {
						return;
					}
					ArrayList newRow = (ArrayList)result.getRows().get(0);
					
					// The refreshed values are copied only when the query returns exactly one row
					// with as many columns as the selected row. Otherwise the selected row is left
					// unchanged.
					if (rowData.size() == newRow.size() && result.getRows().size() == 1) {
						for (int i = 0 ; i < rowData.size() ; i++) {
							// The row list taken from "__DATA__" is overwritten element by
							// element. Whatever holds that list sees the new values without being
							// replaced.
							rowData.set(i, newRow.get(i));
						}
					} else {
						return;
					}
					
					//테이블 갱신
					viewer.refresh();
				}
			}
		});
		
		try {
			// The query is dispatched asynchronously, and the target above receives the result. A
			// dispatch failure is only printed.
			ThreadDispatcher.async( action , "CatalogRefresh" );				
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isPinCheck() {
		// Reports false once the filter area is missing or disposed.
		if (filterComposite != null && ! filterComposite.isDisposed()) {
			return filterComposite.isPinCheck();
		} else {
			return false;
		}
	}
	
	private IObjectBrowserBaseSqlResult convertDataForZOS(IObjectBrowserSqlAction action, IObjectBrowserBaseSqlResult result) {
		if (action.getId().equalsIgnoreCase("ZOS.catalog.object.Package.AccessPlanHistory")) {
			// 바인드 시간과 버전이 바뀔 때마다 배경색을 번갈아 표시한다.
			int versionColIndex = result.getColumnIndex("VERSION");
			int versionColl = 0;
			int bindTimeColIndex =	result.getColumnIndex("BIND_TIME");
			int bindTimeCol = 0;
			
			String prevVersion = null;
			Timestamp prevBindTime = null;
			List rows = result.getRows();
			int size = rows.size();
			
			for (int i = 0 ; i < size ; i++) {
				DSGridItemModel itemModel = new DSGridItemModel();
				List row = (List)rows.get(i);
				itemModel.addAll(row);
				
				Timestamp bindTime = (Timestamp) row.get(bindTimeColIndex);
				if (prevBindTime == null) {
					prevBindTime = bindTime;
				} else if (!prevBindTime.equals(bindTime)) {
					// Rows get alternating background colours by bind time. A new colour starts
					// only when the bind time differs from the previous row, so the first group
					// keeps the plain background. For bind times A, A, B, C the flags are 0, 0, 1,
					// 0. A null bind time is stored as the previous value, so the next row is
					// treated like a first row and does not toggle.
					bindTimeCol = (bindTimeCol == 0 ? 1 : 0);
					prevBindTime = bindTime;
				}
				
				//컬러 색상 구분
				itemModel.setBackground(bindTimeCol == 0 ? viewer.getGrid().getBackground() : viewer.getGrid().getBackground2());
				
				String version = (String) row.get(versionColIndex);
				if (prevVersion == null) {
					prevVersion = version;
				} else if (!prevVersion.equals(version)) {
					// The VERSION cell alternates on its own. For versions V1, V1, V2, V2, V3 the
					// flags are 0, 0, 1, 1, 0, independent of the row colour.
					versionColl = (versionColl == 0 ? 1 : 0);
					prevVersion = version;
				}
				
				DSGridCellModel cellModel = new DSGridCellModel();
				cellModel.setValue(version);
				
				//컬러 색상 구분
				cellModel.setBackground(versionColl == 0 ? viewer.getGrid().getBackground() : viewer.getGrid().getBackground2());
				
				//VERSION COL만 배경색 처리
				itemModel.set(versionColIndex, cellModel);
				// Each row is replaced in place by a DSGridItemModel. Its VERSION entry becomes a
				// DSGridCellModel wrapping the version string, so after this the rows no longer
				// hold plain values at that index.
				rows.set(i, itemModel);
			}
		}
		return result;
	}

	
}
