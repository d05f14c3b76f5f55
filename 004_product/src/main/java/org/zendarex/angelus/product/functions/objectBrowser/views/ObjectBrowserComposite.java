/*
 * Builds one tab of the object browser. The tab has a filter strip with Go, Next, Save and Init
 * buttons, a result table with a row-detail pane beside it, and, for some object types, a catalog
 * detail pane below. The result table is a Nebula Grid viewer or a DSNatTable, chosen in the
 * constructor. Go and Next fill the model's IObjectBrowserSqlAction from the filter strip, run it
 * on ThreadDispatcher with this composite as target, and receive() then either replaces the
 * model's result through setModel/setInput or appends a page to it. A right-click builds a popup
 * menu from the model's navigation PopupItem tree. PopupMenuSelectionListener turns the selected
 * rows into parameter maps and hands each chosen action to a handler that opens a dialog, runs
 * SQL, or adds a tab to the owning ObjectBrowser. Buttons and popup handlers read the model,
 * connectionKey and the active table widget, so setModel must have run before any of these events.
 */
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
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem.DB2ControlSystemAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.ClickNaviItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.sub.SaveToExcel;
import org.zendarex.angelus.product.functions.sub.SaveToExcelModel;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import java.util.Vector;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.develop.framework.util.Utils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.freeze.action.FreezeGridAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectColumnCommand;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import java.sql.Clob;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.functions.actions.ShowRowDetailAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.DDLGenBaseAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.MigrateDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectImpactAnalysisAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.StoredProcedureAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.TableColumnCommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.RunstatsAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.ReorgAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.SkewCheckAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterIndexAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterTableAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterTablespaceAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.CommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.CreateAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.DropAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.GrantAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.PackageStatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.SequenceAlterAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.SequenceCreateAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ShowTextAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.StatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.UpdateRunstatsAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ZOSDDLGenAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowPackageSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowPackageSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.SkewCheckDialog;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.ImportDialog;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.ImportModel;
import org.zendarex.develop.framework.util.StringUtils;
import com.ibatis.sqlmap.client.SqlMapSession;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterDatabaseDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterStorageGroupDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterTablespaceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CommentColumnDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CommentDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsColumnDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsTablespaceDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantFunctionProcedureDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantPackageDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantRoleDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantSchemaDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantSequenceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantServerDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantTableViewNicknameDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantTablespaceDialogLUW;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantWorkloadDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantDatabaseDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantResourceAuthDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantStorageGroupDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantTablespaceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantUserAuthDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantFunctionProcedureModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantIndexModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantPackageModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantRoleModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantSchemaModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantSequenceModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantServerModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantTableViewNicknameModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantTablespaceModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantWorkloadModel;
import java.io.FileOutputStream;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.TableColumnCommentDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateDatabaseDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateStorageGroupDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateTablespaceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.export.model.ExportModel;
import org.zendarex.angelus.product.functions.objectBrowser.export.view.ExportDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.TableColumnCommentModel;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ShowDataModifyDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ShowSQLMessageDialog;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.AlterTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterIndexTotalDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterTableapaceTotalDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.SequenceAlterDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.SequenceCreateDialog;

// 이 클래스는 객체 브라우저 기능의 보조 컴포넌트를 제어하는 컨트롤러 클래스입니다.
public class ObjectBrowserComposite extends Composite implements IExported, IObjectBrowserSubComposite , ISqlActionTarget, ILinkSelection {

	// Grid 스크롤이 끝에 닿으면 NEXT 처리를 한다.
	protected class ObjectGridNextProformedListener extends GridBottomNextListener {
		/**
		 * Plain form used by createObjectViewer. It leaves the base listener's once-only flag at
		 * its default.
		 */
		public ObjectGridNextProformedListener() {
		}

		/**
		 * Passes the once-only flag to GridBottomNextListener unchanged. No code in this class
		 * builds the listener this way.
		 */
		public ObjectGridNextProformedListener(boolean isOnce) {
			super(isOnce);
		}

		/**
		 * GridBottomNextListener calls this when its key or scroll-bar event reaches the bottom of
		 * the grid. Routing it through eventProcessNextButton means the Next button's enabled
		 * state and the result's hasNext decide whether a fetch starts. Repeated scroll events
		 * while a page is still loading are therefore dropped, because the Next button stays
		 * disabled until the response arrives.
		 */
		public void performNext(Grid grid) {
			ObjectBrowserComposite.this.eventProcessNextButton();
		}
	}

	// NatTable 스크롤이 끝에 닿으면 NEXT 처리를 한다.
	protected class ObjectNatTableNextProformedListener extends NatTableBottomNextListener {
		/**
		 * Same route as the Grid version. It is registered on the NatTable's keys and vertical
		 * scroll bar in createXMNatTable, so both scrolling and keyboard paging can trigger the
		 * next page.
		 */
		public void performNext(NatTable natTable) {
			ObjectBrowserComposite.this.eventProcessNextButton();
		}
	}

	// 조회 필터에서 Enter 키를 누르면 Go 처리를 한다.
	private class FilterCompositeKeyListener extends KeyAdapter {
		/**
		 * Attached to the filter fields by setModel when the model supplies a FilterItem and the
		 * tab is not general.
		 */
		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					// A stateMask of 0 means no modifier key is held. Plain Enter runs Go and
					// returns without calling the adapter. Shift+Enter or Ctrl+Enter falls through
					// to super.keyPressed, so the field handles those as it normally would.
					if (e.stateMask == 0) {
						ObjectBrowserComposite.this.eventProcessGoButton();
						return;
					}
					break;
				default:
					break;
			}
			// Reached for every key other than a bare Enter. The adapter's default does nothing
			// extra.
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
	/**
	 * Set to this only by the two constructors that take a connection key. Anonymous targets and
	 * inner listeners use it for getShell() and as the link stored under __FILTER_LINK__. The
	 * three-argument constructor leaves it null.
	 */
	protected ObjectBrowserComposite self = null;

	// NatTable 사용 여부
	protected boolean isUsedNatTable = true;
	/**
	 * Exactly one of viewer and dsNatTable is created by createCompositeControl, according to
	 * isUsedNatTable. The other stays null. getViewer, setFocus, the save handlers and the popup
	 * code decide which widget is active by testing which of the two is non-null.
	 */
	protected DSNatTable dsNatTable = null;	
	
	// 연결 키
	protected String connectionKey = null;
	
	/**
	 * Receives the new tabs that popup handlers open. Handlers that add tabs first check that it
	 * is non-null and do nothing when it is null.
	 */
	protected ObjectBrowser objectBrowser = null;
	/**
	 * When true, the tab uses the Grid viewer, hides the sub-filter area, does not install the
	 * model's FilterItem, and Go sends the action's parameter map without merging filter fields
	 * into it.
	 */
	protected boolean isGeneral = false;
	
	
	/**
	 * Only stores the browser. It builds no layout and no controls, and leaves connectionKey, self
	 * and model unset, so filterComposite and both table widgets stay null with this constructor.
	 */
	public ObjectBrowserComposite(Composite parent, int style, ObjectBrowser objectBrowser) {
		super(parent, style);
		
		this.objectBrowser = objectBrowser;
		
	}

	/**
	 * 생성자 
	 */
	public ObjectBrowserComposite(Composite parent, int style, String connectionKey, ObjectBrowser objectBrowser) {
		// The connection key must be stored before createCompositeControl runs, because that
		// method looks up the connection info with it to set the filter case rule.
		super(parent, style);
		
		this.connectionKey = connectionKey;
		
		this.objectBrowser = objectBrowser;
		self = this;
		// Picks the result widget from the theme: a table mode of -1 selects the Grid viewer, and
		// any other mode selects the NatTable.
		if (ThemeManager.getInstance().getTableMode() == -1) {
			isUsedNatTable = false;
		} else {
			isUsedNatTable = true;
		}
	
		// A margin-free single-column layout, so the vertical SashForm fills the whole tab.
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
		
		// The first child of this sash is the filter-and-result area built below. setModel may
		// later add a DetailComposite as the second child and give the two an 80/20 split.
		sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.createCompositeControl(sashForm);
	}
	
	
	/**
	 * Same construction as the four-argument constructor, except that isGeneral chooses the widget
	 * instead of the theme: general tabs get the Grid viewer and other tabs get the NatTable.
	 */
	public ObjectBrowserComposite(Composite parent, int style, String connectionKey, ObjectBrowser objectBrowser, boolean isGeneral) {
		super(parent, style);
		this.connectionKey = connectionKey;
		// Must be assigned before createCompositeControl, which reads it to decide whether to hide
		// the sub-filter area.
		this.isGeneral = isGeneral;
		
		this.objectBrowser = objectBrowser;
		
		self = this;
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
		
		// Builds the filter strip, the result widget and the row-detail pane inside the vertical
		// sash.
		this.createCompositeControl(sashForm);
	}
	
	/**
	 * 필터 영역과 결과 영역 컨트롤들을 생성한다.
	 */
	protected void createCompositeControl(Composite parent) 
	{
		// An inner composite stacks the filter strip above a horizontal sash. That sash holds the
		// result widget on the left and the row-detail pane on the right.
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
		// The filter composite gets the connection key before anything else, so its later
		// parameter handling works against the same connection as this tab.
		this.filterComposite.setConnectionKey(this.connectionKey);
		
		// 특정 DB 종류인 경우 필터 값을 대문자로 바꾸지 않는다.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
		// For connections whose getKindOfDB() returns 7 or 6, typed filter values keep their case.
		// Every other kind keeps the filter composite's default rule.
		if ( (connInfo.getKindOfDB() == 7 || connInfo.getKindOfDB() == 6)) {
			this.filterComposite.setValueUpperCase(false);
		}
		
		// 2. 실행 결과를 넣을 Grid 컨트롤을 생성 한다.
		SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		// The sash gets exactly two children, the table and rowDetailComposite, which is why
		// setWeights later passes a two-entry array.
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
		// Grid branch: content provider, label provider and listeners are attached to the
		// GridTableViewer. The else branch attaches the equivalents to the NatTable.
		if (! isUsedNatTable) {
			// 2. 실행 결과를 넣을 Viewer + Grid를 생성 한다.		
			viewer = createObjectViewer(sash);
			// 2.1 Object 리스트를 출력할 ContentProvider를 생성 한다.
			viewer.setContentProvider(new ObjectGridContentProvider());
			// Dates and timestamps are formatted with the KEY_DATE_TIME_FORMAT style option read
			// at construction time.
			viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));

			// This listener opens the right-click popup menu and handles double-clicks for the
			// detail pane. It owns the PopupMenuSelectionListener used by every menu it builds.
			GridViewerMouseListener viewerListener = new GridViewerMouseListener();	
			viewer.getGrid().addMouseListener(viewerListener);

			// One navigation listener handles mouse-move, key and mouse events so that columns
			// marked in setInput can be used for navigation. It needs the browser to open the
			// target tab.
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
			// NatTable branch. The DSNatTable wrapper is kept in dsNatTable, and listeners are
			// attached to the wrapped NatTable.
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
			// NatTable reports selection through layer events, so the row-detail pane listens on
			// the layer here rather than on SWT selection.
			natTable.addLayerListener(rowDetailComposite);
		}

		// 70 percent of the width goes to the table and 30 percent to the row-detail pane. The
		// array length must match the sash's two children, or SashForm rejects it.
		sash.setWeights(new int[]{70, 30});		

		
		// One listener serves all four buttons. It reacts on mouse-up and tells the buttons apart
		// by comparing the event source with each button.
		MouseListener mouseListener = new FilterCompositeMouseListener();
		this.filterComposite.getGoBtn().addMouseListener(mouseListener);
		this.filterComposite.getNextBtn().addMouseListener(mouseListener);
		this.filterComposite.getSaveBtn().addMouseListener(mouseListener);
		this.filterComposite.getInitFilterBtn().addMouseListener(mouseListener);
		
		// General tabs show the filter strip without its sub-filter fields. setModel also skips
		// installing their FilterItem.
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
		// The detail pane becomes another child of the outer vertical sash. setModel disposes any
		// earlier pane before calling this, so the sash holds two controls and the 80/20 weights
		// match them.
		this.detailComposite = new DetailComposite(parent, SWT.NONE, this.model.getConnectionKey(), detailItem);
		this.detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Only a SashForm parent takes weights. With any other parent the pane keeps only its
		// GridData layout.
		if(parent instanceof SashForm){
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
		// Returns the GridTableViewer or the DSNatTable, whichever this tab created, so callers
		// must check the type. The result is null when neither exists, as with the three-argument
		// constructor.
		Object result = null;

		if (viewer != null) {
			result = viewer;
		} else if (dsNatTable != null) {
			result = dsNatTable;
		}
		return result;
	}
	
	/**
	 * Installs a model and redraws the tab. The one-time setup runs only when a different model
	 * object arrives: ZOS data conversion, binding the view, the filter item and the detail pane.
	 * receive() hands back the same model after replacing its action and result, and it has
	 * already run convertDataForZOS on that result, so skipping the conversion here does not leave
	 * unconverted rows. Both paths then copy the action's parameters into the filter fields and
	 * call setInput.
	 */
	public void setModel(ObjectBrowserCompositeModel model) 
	{
		// 같은 모델인지 확인
		if (this.model != model) {
			// ZOS 쪽 데이터 변환이 필요한 경우 변환한다.
			model.setResult(convertDataForZOS(model.getAction(), model.getResult()));
			
			// The field is replaced only after the new result has been converted, so the view
			// never points at a model holding unconverted access-plan rows.
			this.model = model;
			// Back-reference, so the model can reach this view.
			model.setView(this);
			
			// 조회 필터 정보를 초기화 시켜 준다.
			FilterItem filterItem = model.getObjectFilterInfo();
			// With a FilterItem, non-general tabs get the filter fields plus the Enter-to-Go
			// listener, and general tabs keep whatever filter item they had. Without one, the
			// filter composite is cleared with null and no listener.
			if (filterItem != null) {
				if (!isGeneral) {
					//조회 필터 표시
					filterComposite.setFilterItem(filterItem, new FilterCompositeKeyListener());
				}
			} else {
				filterComposite.setFilterItem(filterItem, null);
			}
			
			// 상세 정보 영역을 설정 한다.
			this.detailItem = DetailInfos.getCatalogDetailInfo(this.model.getConnectionKey(), this.model.getId());
			if (this.detailItem != null) {
				if (this.detailComposite != null) {
					this.detailComposite.dispose();
				}
				createDetailComposite((Composite)sashForm, this.detailItem);
			} else {
				if (this.detailComposite != null) {
					this.detailComposite.dispose();
				}
			}
		} 
		
		// Runs on every call, including reuse of the same model, so the filter fields show the
		// parameters of the request that produced the rows now displayed.
		filterComposite.setFilterValues(this.model.getAction().getParameterMap());		
		// setInput also drives the Next button state, column packing and the detail pane refresh.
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
			// Next is enabled only while the current result reports more rows. Go and Next disable
			// it before dispatching, so this is where it comes back on after each response.
			this.getFilterComposite().getNextBtn().setEnabled(true);
		} else {
			this.getFilterComposite().getNextBtn().setEnabled(false);
		}
	}
	
	/**
	 * Object Browser의 Go Action 과 관련된 부분 후처리 이다.
	 */
	public void doPostSetInput() {
		// The Grid path repacks columns through columnInfo, which exists only after makeGridHeader
		// has run. The NatTable path packs once per table and records it with setApplyPack, so
		// later inputs such as appended Next pages leave the column widths as they are.
		if (! isUsedNatTable) {
			//열 크기 조절 (XM 쓸때는 필요없음)
			if (columnInfo != null) {
				columnInfo.pack(viewer.getGrid());
			}
		} else {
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
		// Full-row, multi-select table with both scroll bars. Multi-select is what lets
		// runStatsAction and grantActionLuw act on several rows at once.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Registering the viewer lets the resource style manager restyle it together with the
		// other tables.
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);	
		
		// Cell selection, grid lines, column headers and row headers are all switched on.
		// GridViewerMouseListener relies on the header height to ignore right-clicks on the header
		// row.
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		// AdminGridKeyListener is added before the Next listener, so SWT delivers key events to it
		// first.
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		
	
		//
		//NEXT 버튼을 누르는 이벤트 구현(성능을 위한 작업)
		//
		ObjectGridNextProformedListener nextPerformListener = new ObjectGridNextProformedListener();
		// The Next listener watches both keys and the vertical scroll bar, so paging down with the
		// keyboard or dragging the scroll bar to the end can both trigger the next page.
		grid.addKeyListener(nextPerformListener);
		grid.getVerticalBar().addSelectionListener(nextPerformListener);
		
		return viewer;
	}
	
	/**
	 * Builds and themes the DSNatTable, registers it with the style manager, sets the timestamp
	 * format and header-copy option, wires the Next listener, and configures it last.
	 */
	private DSNatTable createXMNatTable(Composite parent) {
	    // Create datatable
	    DSNatTable xmNatTable = new DSNatTable(parent, 62);
	    xmNatTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    xmNatTable.applyTheme();		
	    
	    OptionsInstance optionsInstance = OptionsInstance.getInstance();
	    optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);	
	    	    
	    // The display converter shows timestamps in the same KEY_DATE_TIME_FORMAT as the Grid
	    // label provider, so both table modes render dates alike.
	    DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
	    displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
	    //NatTable의 값복사 포맷에 따라  물어볼지 안물어볼지를 정하기 위한 설정
	    xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
	    
	    //
		//NEXT 버튼을 누르는 이벤트 구현(성능을 위한 작업)
		//
		ObjectNatTableNextProformedListener nextPerformListener = new ObjectNatTableNextProformedListener();
		// Same Next wiring as the Grid path: key events on the NatTable and selection on its
		// vertical scroll bar.
		xmNatTable.getNatTable().addKeyListener(nextPerformListener);
		xmNatTable.getNatTable().getVerticalBar().addSelectionListener(nextPerformListener);
		  
		// configure is called after the theme, converter, copy option and listeners are in place.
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
		// Existing columns are removed by disposing index 0 columnCnt times. Disposing shifts the
		// remaining columns left, and the count was read before the loop. With three columns, [0]
		// is disposed three times and the grid ends empty.
		if (columnCnt > 0) {
			for (int i=0; i < columnCnt; i++){
				grid.getColumns()[0].dispose();				
			}
		}
		
		// 2. 새로운 열들을 추가 한다.
		for (int i=0; i< header.length; i++) {
			// Each header name becomes a movable, left-aligned column with the DS header and cell
			// renderers, in the order of the header array.
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());			
		}
		
		// The column filter is keyed by the plain concatenation of connection key and model id, so
		// each object list on each connection keeps its own column settings. It needs model to be
		// set, which setModel guarantees before setInput builds headers. apply() then lays those
		// settings onto the new columns.
		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(model.getConnectionKey() + model.getId(), grid);
		columnInfo.apply(grid);
	}
	
	/**
	 * Builds the columns, falls back to the filter's stored column list when no header arrived,
	 * then hooks columnInfo and the header listener so reorders and header clicks are tracked.
	 */
	private void setGridHeader(Grid grid, String[] header) { 
		makeGridHeader(grid, header);
		
		// If the result brought no column names, or the grid still has no columns, the headers are
		// rebuilt from the column list remembered in columnInfo.
		if (viewer.getGrid().getColumnCount() == 0 || 
			header == null || header.length == 0) {
			makeGridHeader(viewer.getGrid(), columnInfo.getColumnList());
		}
		
		// columnInfo listens to key-up on the grid. The header listener handles mouse up and down
		// on the header with SWT.DOWN as its sort direction argument.
		grid.addListener(SWT.KeyUp, columnInfo);
		
		GridHeaderEventListener selectionListener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnInfo);
		grid.addListener(SWT.MouseUp, selectionListener);
		grid.addListener(SWT.MouseDown, selectionListener);
		
	    // Move listeners are attached per column, so this must run after the final makeGridHeader
	    // call above has created the columns.
	    GridColumn columns[] = grid.getColumns();
	    for (int i = 0; i < columns.length; i++) {
	    	columns[i].addListener(SWT.Move, columnInfo);
	    }
	}
	
	/**
	 * Focuses the Grid control if it exists and is not disposed, otherwise the NatTable. It
	 * returns false when neither can take focus.
	 */
	@Override
	public boolean setFocus() {
		boolean result = false;
		
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			result = viewer.getControl().setFocus();
		} else if (dsNatTable != null && dsNatTable.getNatTable() != null && !dsNatTable.getNatTable().isDisposed()) {
			result = dsNatTable.getNatTable().setFocus();
		}
		
		return result;
	}
	
	/**
	 * Only calls super. SWT disposes the child filter strip, tables and detail panes together with
	 * this composite.
	 */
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
		// Re-queries one catalog row and overwrites the existing row list in place. The SQL id
		// comes from the current action text: TABLE and VIEW use fixed ids and COLUMN reuses the
		// action's own id. Any other text leaves the new action without an SQL id. parameterMap
		// must carry the row list under __DATA__, as makeFilterPopupParamMap stores it. Because
		// values are copied into that same list object, the viewer's existing element changes and
		// a refresh is enough to redraw it.
		IObjectBrowserSqlAction action = new ObjectBrowserViewAction();
		
		if (model.getAction().getText().equalsIgnoreCase("TABLE")) {
			action.setSqlId("ZOS.catalog.object.sql.AllToTable");
		} else if (model.getAction().getText().equalsIgnoreCase("VIEW")) {
			action.setSqlId("ZOS.catalog.object.sql.ViewRefresh");
		} else if (model.getAction().getText().equalsIgnoreCase("COLUMN")){
			action.setSqlId(model.getAction().getSqlId());
		}
		
		// The refresh runs on the model's connection with the caller's parameter map.
		action.setConnectionKey(this.model.getConnectionKey());
		action.setParameterMap(parameterMap);
		
		// Non-ISqlResult responses and empty results leave the row unchanged.
		action.setTarget(new ISqlActionTarget() {
			public void receive(ISqlAction action, Object resultSet) {
				if (resultSet != null && resultSet instanceof ISqlResult) {
					ISqlResult result = (ISqlResult)resultSet;
					//기존 resultset에 덮어쓰기 로직 구현...
					List rowData = (List) parameterMap.get("__DATA__");
					
					if (result.getRows().isEmpty()) {
						return;
					}
					ArrayList newRow = (ArrayList)result.getRows().get(0);
					
					// Values are overwritten only when exactly one row came back with the same
					// number of columns. For a five-column row and a one-row, five-column result,
					// the five values are replaced. Two rows, or a different width, leave the row
					// untouched.
					if (rowData.size() == newRow.size() && result.getRows().size() == 1) {
						for (int i = 0 ; i < rowData.size() ; i++) {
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
		
		// Runs in the background. A dispatch failure is only printed, and the row stays as it was.
		try {
			ThreadDispatcher.async( action , "CatalogRefresh" );				
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * False when the filter strip is missing or already disposed, so callers can ask during
	 * teardown.
	 */
	@Override
	public boolean isPinCheck() {
		if (filterComposite != null && ! filterComposite.isDisposed()) {
			return filterComposite.isPinCheck();
		} else {
			return false;
		}
	}
	
	/**
	 * Changes rows only for the ZOS.catalog.object.Package.AccessPlanHistory action and returns
	 * every other result untouched. For that action each row is replaced in the same list by a
	 * DSGridItemModel copy whose background flips whenever BIND_TIME differs from the previous
	 * row. The VERSION cell is replaced by a cell model whose background flips on its own when
	 * VERSION changes. The same result object is returned after being changed in place.
	 */
	private IObjectBrowserBaseSqlResult convertDataForZOS(IObjectBrowserSqlAction action, IObjectBrowserBaseSqlResult result) {
		if (action.getId().equalsIgnoreCase("ZOS.catalog.object.Package.AccessPlanHistory")) {
			// 바인드 시간과 버전이 바뀔 때마다 배경색을 번갈아 표시한다.
			int versionColIndex = result.getColumnIndex("VERSION");
			// Two independent 0/1 toggles: versionColl for the VERSION cell and bindTimeCol for
			// the whole row.
			int versionColl = 0;
			int bindTimeColIndex =	result.getColumnIndex("BIND_TIME");
			int bindTimeCol = 0;
			
			// Previous values start as null, so the first row sets the baseline without flipping
			// either toggle.
			String prevVersion = null;
			Timestamp prevBindTime = null;
			List rows = result.getRows();
			int size = rows.size();
			
			// Worked example: bind times A, A, B, B, A give toggles 0, 0, 1, 1, 0, and rows use
			// background, background, background2, background2, background. Runs are adjacent
			// equal values, so a value that reappears later flips again.
			for (int i = 0 ; i < size ; i++) {
				DSGridItemModel itemModel = new DSGridItemModel();
				List row = (List)rows.get(i);
				itemModel.addAll(row);
				
				// equals on Timestamp compares the full value including nanoseconds, so two binds
				// in the same second but with different nanoseconds still start a new run.
				Timestamp bindTime = (Timestamp) row.get(bindTimeColIndex);
				if (prevBindTime == null) {
					prevBindTime = bindTime;
				} else if (!prevBindTime.equals(bindTime)) {
					// Alternates between 0 and 1, which map to the grid's first and second
					// background colours.
					bindTimeCol = (bindTimeCol == 0 ? 1 : 0);
					prevBindTime = bindTime;
				}
				
				//컬러 색상 구분
				itemModel.setBackground(bindTimeCol == 0 ? viewer.getGrid().getBackground() : viewer.getGrid().getBackground2());
				
				// Versions are tracked separately from bind times. Versions v1, v2, v2 give
				// VERSION cell toggles 0, 1, 1, whatever the bind-time toggle is.
				String version = (String) row.get(versionColIndex);
				if (prevVersion == null) {
					prevVersion = version;
				} else if (!prevVersion.equals(version)) {
					versionColl = (versionColl == 0 ? 1 : 0);
					prevVersion = version;
				}
				
				// The version string is wrapped in a cell model so that this one cell can carry
				// its own background over the row's colour.
				DSGridCellModel cellModel = new DSGridCellModel();
				cellModel.setValue(version);
				
				//컬러 색상 구분
				cellModel.setBackground(versionColl == 0 ? viewer.getGrid().getBackground() : viewer.getGrid().getBackground2());
				
				//VERSION COL만 배경색 처리
				itemModel.set(versionColIndex, cellModel);
				// Replaces the plain row list with the item model at the same index, keeping row
				// order.
				rows.set(i, itemModel);
			}
		}
		return result;
	}


	/**
	 * Target for Go and Next requests. Only SqlResult responses are handled. An exception shows an
	 * error dialog. Otherwise the rows are converted, then either appended for a Next request or
	 * installed as the new action and result for a Go request.
	 */
	@Override
	public void receive(ISqlAction action , Object object) {
		if (object != null && (object instanceof SqlResult)) {
			IObjectBrowserSqlAction catalogSqlAction = (IObjectBrowserSqlAction)action;
			String connectionKey = catalogSqlAction.getConnectionKey();
			PluginInstance.getInstance().getConnectionInfo(connectionKey);

			SqlResult result = (SqlResult)object;
			if (result.getException() != null) {
				MessageDialog.openError(
					self.getShell(),
					NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException()
				);
			} else {

				// convertDataForZOS changes and returns the same object, so catalogSqlResult and
				// result below are one object, and trimming result's rows also trims what
				// addResult receives.
				IObjectBrowserBaseSqlResult catalogSqlResult = convertDataForZOS((IObjectBrowserSqlAction) action, (IObjectBrowserBaseSqlResult) result);

				// isNextRequest was set by eventProcessNextButton and cleared by
				// eventProcessGoButton on the action this response belongs to.
				if (catalogSqlAction.isNextRequest()) {
					// A bulk request fetches the earlier rows again; drop the ones already shown
					// (as many as the model holds, whatever the catalog fetch count).
					if (catalogSqlAction.isBulk()) {
						// A bulk Next asks for all shown rows plus one page and gets the old rows
						// back first. With 101 rows shown and an option of 100,
						// eventProcessNextButton requests 202 rows, and this loop removes the
						// first 101. A shorter response stops the loop early through hasNext.
						int removeCnt = model.getResult().getRows().size();


						Iterator iter = result.getRows().iterator();
						for(int i = 0; i < removeCnt && iter.hasNext(); i++) {
							iter.next();
							iter.remove();
						}
					}

					// The model appends the remaining rows. The table is not re-input here.
					model.addResult(catalogSqlResult);
				} else {
					// A Go response replaces the model's action and result and then runs setModel
					// with the same model, which only refreshes the filter values and the table
					// input.
					model.setAction(catalogSqlAction);
					model.setResult(catalogSqlResult);

					setModel(model);
				}
			}
		}
	}

	/**
	 * Shows a result. It sets the Next button state, feeds the active table, marks the
	 * click-navigation columns in blue, refreshes the detail pane when the detail item asks for
	 * it, and finally packs the columns.
	 */
	public void setInput(ISqlAction action , IObjectBrowserBaseSqlResult result) {
		this.doPrevSetInput();

		if (isUsedNatTable == false) {
			// viewer.setInput triggers ObjectGridContentProvider.inputChanged, which builds the
			// header columns. The marking loop below reads those columns.
			viewer.setInput(result);

			// Click-navigation columns come from the model's popup tree. Without one, no column is
			// marked and no refresh is needed.
			PopupItem popupModel = model.getNavigationPopupInfo();
			boolean isRefresh = false;

			// For each ClickNaviItem, every column whose upper-cased header appears in the item's
			// column list gets the item stored under KEY_GRID_NAVIGATION_DATA and a blue
			// foreground.
			if (popupModel != null) {
				List<ClickNaviItem> clickNaviItems = popupModel.getClickNaviItems();
				for(int i = 0; i < clickNaviItems.size(); i++) {
					ClickNaviItem clickNaviItem = clickNaviItems.get(i);

					GridColumn[] gridColumns = viewer.getGrid().getColumns();
					for (int j = 0; j < gridColumns.length; j++) {
						// Headers are upper-cased before the lookup, so the item's column names
						// must be upper case to match. A header of Name matches an entry of NAME.
						if (clickNaviItem.getColumns().contains(gridColumns[j].getText().toUpperCase())) {
							// An existing DSGridColumnModel on the column is reused so its other
							// settings survive. Otherwise a new one is made with -1.
							DSGridColumnModel columnModel = null;
							if (gridColumns[j].getData() instanceof DSGridColumnModel) {
								columnModel = (DSGridColumnModel) gridColumns[j].getData();
							} else {
								columnModel = new DSGridColumnModel(-1);
							}
							gridColumns[j].setData("KEY_GRID_NAVIGATION_DATA", clickNaviItem);
							columnModel.setForeground(ColorFactory.getInstance().getColor("COLOR_BLUE"));
							gridColumns[j].setData(columnModel);
							isRefresh = true;
						}
					}
				}
			}

			// The viewer is refreshed only when a column was marked, so the blue foreground
			// appears without an extra redraw in other cases.
			if (isRefresh == true) {
				viewer.refresh();
			}
		} else {
			// For the NatTable, columns, navigation styling and the column filter are set up only
			// while the table has no column list yet, which is on the first input. Later inputs
			// only replace the data, so the table keeps the columns of the first non-null result.
			if (dsNatTable.getColumnList() == null || dsNatTable.getColumnList().size() == 0) {
				if (result != null) {
					dsNatTable.setColumnList(result.getColumns());
				}

				PopupItem popupModel = model.getNavigationPopupInfo();

				if (popupModel != null) {
					String configLabel = "KEY_GRID_NAVIGATION_DATA";

					// One blue foreground style is registered for the NORMAL display mode under
					// the KEY_GRID_NAVIGATION_DATA label. registerBodyOverrides then attaches that
					// label to each matching column index.
					IStyle style = new Style();
					style.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, ColorFactory.getInstance().getColor("COLOR_BLUE"));

					dsNatTable.getConfigRegistry().registerConfigAttribute(
						CellConfigAttributes.CELL_STYLE,
						style,
						"NORMAL",
						configLabel
					);

					List<ClickNaviItem> clickNaviItems = popupModel.getClickNaviItems();
					for(int i = 0; i < clickNaviItems.size(); i++) {
						ClickNaviItem clickNaviItem = clickNaviItems.get(i);

						List<String> columnList = dsNatTable.getColumnList();
						for (int j = 0; j < columnList.size(); j++) {
							String column = columnList.get(j);

							// Column names are upper-cased before the lookup, the same rule as the
							// Grid path.
							if (clickNaviItem.getColumns().contains(column.toUpperCase())) {
								dsNatTable.registerBodyOverrides(j, configLabel);
							}
						}
					}
				}

				// Uses the same connection-plus-model-id key as the Grid path, so a column layout
				// is shared per object type whichever widget shows it.
				columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(model.getConnectionKey() + model.getId() , dsNatTable);
				columnInfo.apply(dsNatTable);

				// columnInfo gets mouse down, mouse up and key-up from the NatTable so it can
				// follow header interaction.
				dsNatTable.getNatTable().addListener(SWT.MouseDown, columnInfo);
				dsNatTable.getNatTable().addListener(SWT.MouseUp, columnInfo);
				dsNatTable.getNatTable().addListener(SWT.KeyUp, columnInfo);
			}

			// Runs on every input, first or later, after the one-time setup above.
			dsNatTable.setInput(result);
		}

		// The detail pane refreshes from the input only when the detail item is set to execute
		// from input and lists at least one detail.
		if (detailItem != null && detailItem.isExecuteFromInput() == true && detailItem.getDetails() != null && detailItem.getDetails().size() > 0) {
			// A DB2ControlSystemAction keeps its values in an execution map keyed by each
			// ParamItem's property, so column/value pairs are rebuilt from the detail's param
			// items.
			if (action instanceof DB2ControlSystemAction) {
				HashMap paramMap = ((DB2ControlSystemAction)action).getExecutionParam();

				List columnList = new ArrayList();
				List selectedRow = new ArrayList();

				// Each ParamItem maps an execution property to a detail column name. Properties
				// with no value are skipped, so only the supplied pairs reach the detail pane.
				Iterator iter = detailItem.getParamItems().iterator();
				while(iter.hasNext()) {
					ParamItem item=(ParamItem)iter.next();
					String property = item.getProperty();
					String column = item.getName();
					String value = (String)paramMap.get(property);

					if (value != null) {
						columnList.add(column);
						// Trims the value and removes one trailing percent sign: " ABC% " becomes
						// "ABC", and "AB%%" becomes "AB%".
						selectedRow.add(value.trim().replaceFirst("%$", ""));
					}
				}

				detailComposite.update(columnList, selectedRow);
			} else {
				// Other actions hand their whole parameter map to the detail pane.
				HashMap paramMap = action.getParameterMap();
				detailComposite.update(paramMap);
			}
		}

		// Column packing runs after the input and detail are in place.
		doPostSetInput();
	}

	public void setObjectBrowser(ObjectBrowser obComposite) {
		objectBrowser = obComposite;
	}

	/**
	 * Asks the owning browser to select this tab. It does nothing without a browser.
	 */
	@Override
	public void linkSelection(SelectionEvent e) {
		if (objectBrowser != null) {
			objectBrowser.setSelectionObjectTab(self);
		}
	}

	/**
	 * Starts a fresh query with the current filter. It runs only while Go is enabled. It fills the
	 * model action's own parameter map, sets the catalog schema and the row count, disables Next,
	 * clears the model's last row, and dispatches the action with this composite as target.
	 */
	public void eventProcessGoButton(){
		if (filterComposite.getGoBtn().getEnabled()){

			// The action and parameter map are the model's own, so filter values written here stay
			// with the model and Next reuses them.
			IObjectBrowserSqlAction action = model.getAction();
			HashMap paramMap = action.getParameterMap();

			// General tabs skip the merge and send the parameter map as it already is.
			if (isGeneral == false) {
				// Drops the navigation marker so a Go started from this tab is not treated as a
				// navigation request.
				if (paramMap.containsKey("__IS_NAVI__")) {
					paramMap.remove("__IS_NAVI__");
				}

				// Copies the filter fields into the map. The null row then resets the paging
				// parameters so the query starts from the first row.
				filterComposite.addFilterParameters(paramMap);
				filterComposite.addNextParameters(null, paramMap);
			}

			// A catalog-capable connection gets the schema from the __SCHEMA__ parameter before
			// the query runs.
			String schema = (String)paramMap.get("__SCHEMA__");

			ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey());
			if (info instanceof ICatalogConnectionInfo) {
				((ICatalogConnectionInfo)info).setCatalogSchema(schema);
			}

			//Option Fetch Count
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			// The row count is one more than the KEY_CATALOG_FETCH_CNT option: "100" gives 101,
			// and a missing option also gives 101. A non-numeric option makes parseInt throw
			// before anything is dispatched.
			String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");

			if (fetchCnt != null) {
				action.setRowCnt(Integer.parseInt(fetchCnt) + 1);
			} else {
				action.setRowCnt(101);
			}

			// Cleared so that receive() replaces the result instead of appending to it.
			action.setNextRequest(false);

			// This composite is the target, so the response comes back through receive().
			action.setTarget(this);
			// Next stays disabled until doPrevSetInput sees a result with more rows. lastRow is
			// cleared because a new query starts.
			filterComposite.getNextBtn().setEnabled(false);
			model.setLastRow(null);

			try {
				// Dispatch failures are only printed. The Next button then stays disabled until
				// another request succeeds.
				ThreadDispatcher.async(action, "CatalogRefresh");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the next page. It runs only while Next is enabled and the current result reports
	 * more rows. Scroll and key listeners also call it, so the disabled button is what stops
	 * repeated fetches.
	 */
	private void eventProcessNextButton(){
		if (filterComposite.getNextBtn().getEnabled()  && model.getResult().hasNext()) {
			IObjectBrowserSqlAction action = model.getAction();
			HashMap paramMap = action.getParameterMap();

			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");

			// Same row count rule as Go: the option plus one, or 101 when the option is absent.
			int cnt = fetchCnt == null ? 101 : Integer.parseInt(fetchCnt) + 1;

			// A bulk action asks again for every row already shown plus one page, and receive()
			// drops the repeated leading rows. With 101 rows shown and cnt 101, it asks for 202. A
			// non-bulk action asks for one page only.
			if (action.isBulk()) {
				action.setRowCnt(model.getResult().getRows().size() + cnt);
			} else {
				action.setRowCnt(cnt);
			}

			// The paging parameters come from the result's next-row marker, so a non-bulk query
			// continues after the last row shown.
			filterComposite.addNextParameters(model.getResult().getNextRow() , paramMap);
			// Set so that receive() appends this response instead of replacing the result.
			action.setNextRequest(true);

			action.setTarget(this);
			filterComposite.getNextBtn().setEnabled(false);

			try {
				ThreadDispatcher.async(action, "CatalogNext");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the current table to a chosen file through SaveToExcel. The map holds one entry, keyed
	 * by the action's display text. Cancelling the file dialog stops without writing.
	 */
	private void eventProcessSaveButton() {
		if (filterComposite.getSaveBtn().getEnabled()) {
			LinkedHashMap<String, SaveToExcelModel> saveDataMap = new LinkedHashMap<String, SaveToExcelModel>(1);

			SaveToExcelModel saveModel = new SaveToExcelModel();
			if(viewer!= null && viewer instanceof GridTableViewer){
				saveModel.setSqlResultData(viewer);
			}else if(dsNatTable!= null && dsNatTable instanceof DSNatTable){
				saveModel.setSqlResultData(dsNatTable);
			}
			// Keyed by the action's display text, with the active table as its data.
			saveDataMap.put(model.getAction().getText(), saveModel);

			String fileName = null;
			boolean isExcelexists = false;
			// The dialog starts in the last folder remembered under CatalogFilePath, or "/" when
			// none is stored yet.
			FileDialog fileDialog = new FileDialog(this.getShell() , SWT.SAVE);
			fileDialog.setText(NLS_Constants.LABEL_SAVE_EXCEL);
			fileDialog.setFilterExtensions(new String [] {"*.xls", "*.*"});
			String defaultPath = PluginInstance.getInstance().getFilePath("CatalogFilePath");
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
			String selected = fileDialog.open();
			// A null return means the user cancelled, so nothing is saved or remembered.
			if(selected == null ) return;

			File file = new File(selected);

			// Tells SaveToExcel whether the target file already exists.
			isExcelexists = file.exists();
			fileName= selected;

			// Remembers the chosen folder so the next save starts there.
			PluginInstance.getInstance().putFilePath("CatalogFilePath", file.getParent());

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
			// Connection details are passed to SaveToExcel along with the file name and data map.
			SaveToExcel saveToExcel = new SaveToExcel("ObjectBrowser Export" , fileName , null, saveDataMap);
			saveToExcel.setExcelexists(isExcelexists);
			saveToExcel.setIPAddress(connInfo.getIpAddress());
			saveToExcel.setPort(connInfo.getPort());
			saveToExcel.setDatabase(connInfo.getDatabase());
			saveToExcel.setUser(connInfo.getUser());
			// syncExec runs SaveToExcel on the UI thread and waits for it, because it reads the
			// table widgets.
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
		}
	}


	/**
	 * The Save button's handler. It builds the same one-entry map as eventProcessSaveButton but
	 * gives SaveToExcel no file name, and runs it on the UI thread with the connection details.
	 */
	private void eventProcessSaveButtonAsDDE(){
		if (filterComposite.getSaveBtn().getEnabled()) {
			LinkedHashMap<String, SaveToExcelModel> saveDataMap = new LinkedHashMap<String, SaveToExcelModel>(1);

			SaveToExcelModel saveModel = new SaveToExcelModel();

			if(viewer!= null && viewer instanceof GridTableViewer){
				saveModel.setSqlResultData(viewer);
			}else if(dsNatTable!= null && dsNatTable instanceof DSNatTable){
				saveModel.setSqlResultData(dsNatTable);
			}
			// Keyed by the action's display text.
			saveDataMap.put(model.getAction().getText(), saveModel);

			if (saveDataMap.size() == 0) {
				MessageDialog.openError(
					Display.getCurrent().getActiveShell(),
					NLS_Constants.LABEL_Error,
					NLS_Constants.MESSAGE_nothing_save
				);
				return;
			}

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
			// Built with the three-argument constructor, without a file path.
			SaveToExcel saveToExcel = new SaveToExcel("ObjectBrowser Export" , null, saveDataMap);
			saveToExcel.setIPAddress(connInfo.getIpAddress());
			saveToExcel.setPort(connInfo.getPort());
			saveToExcel.setDatabase(connInfo.getDatabase());
			saveToExcel.setUser(connInfo.getUser());
			// syncExec blocks until the export has read the table on the UI thread.
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
		}
	}

	public boolean isGeneral() {
		return isGeneral;
	}

	/**
	 * Turns the selected grid or table rows into filter parameters and routes each popup menu action
	 * to its handler. setControl must run before the menu opens.
	 */
	private class PopupMenuSelectionListener implements SelectionListener {
		/**
		 * The Grid or NatTable that was right-clicked. GridViewerMouseListener sets it before
		 * building the menu, and every parameter builder below reads the selection from it.
		 */
		private Object control = null;
		
		/**
		 * @param control the control to set
		 */
		private void setControl(Object control) {
			this.control = control;
		}


    /**
     * Builds the parameters for a popup action from the first selected row. Column names and
     * string values are collected in parallel lists, the model's static helpers turn them into
     * parameters and the filter map, and a From <A>…</A> label plus a link back to this tab are
     * added. The raw row object is stored under __DATA__, which changeOneRowData relies on.
     */
    protected void makeFilterPopupParamMap(HashMap paramMap, PopupItem item)
    {
      ArrayList columnList = new ArrayList();
      ArrayList valueList = new ArrayList();
      if (this.control instanceof Grid)
      {
        Grid grid = (Grid)this.control;
        GridColumn[] columns = grid.getColumns();
        // Only the first selected item is used here. Multi-row actions use
        // makeFilterPopupParamMapList instead.
        GridItem[] gridItemArray = grid.getSelection();
        Object selectedData = gridItemArray[0].getData();

        for (int i = 0; i < columns.length; ++i)
        {
          // Names come from the column texts in getColumns order. Values are read by the same
          // index, so row lists must be in column-creation order.
          columnList.add(columns[i].getText());

          String value = null;
          // A row that is not a List contributes null for every value.
          if (selectedData instanceof List)
          {
            Object objValue = ((List)selectedData).get(i);
            // CLOB cells are read into a string and right-trimmed, so trailing padding does not
            // end up in parameters.
            if (objValue instanceof Clob)
            {
              value = StringUtils.getStringFromClob((Clob)objValue);
              value = StringUtils.rtrim(value);
            }
            else
            {
              // String.valueOf turns a null cell into the four-character text "null".
              value = String.valueOf(objValue);
            }
          }
          valueList.add(value);
        }
        // Stores the row object itself, so a later in-place update of this list changes the row
        // the viewer shows.
        paramMap.put("__DATA__", gridItemArray[0].getData());
      }
      else if (this.control instanceof NatTable)
      {
        NatTable natTable = (NatTable)this.control;
        // The DSNatTable wrapper supplies the column list and selected rows. When it cannot be
        // found, both lists stay empty and the helpers get nothing from the selection.
        DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
        if (xmNatTable != null)
        {
          List<String> colList = xmNatTable.getColumnList();
          List selectionRows = xmNatTable.getSelectionRows();
          // With no selection list, __DATA__ is not set and the value list stays empty.
          if (selectionRows != null)
          {
            Object selectedData = selectionRows.get(0);

            for (int i = 0; i < colList.size(); ++i)
            {
              columnList.add(colList.get(i));

              String value = null;
              if (selectedData instanceof List)
              {
                Object objValue = ((List)selectedData).get(i);
                if (objValue instanceof Clob)
                {
                  value = StringUtils.getStringFromClob((Clob)objValue);
                  value = StringUtils.rtrim(value);
                }
                else
                {
                  value = String.valueOf(objValue);
                }
              }
              valueList.add(value);
            }
            paramMap.put("__DATA__", selectedData);
          }
        }
      }

      // The model's helpers map popup item parameters to column values and fill __FILTER_PARAM__
      // and related keys from the same lists.
      ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, item, 
        columnList, valueList);
      ObjectBrowserCompositeModel.makeFilterMapByPopupItem(paramMap, item, 
        columnList, valueList);

      // For an action text TABLE and a __FILTER_PARAM__ of X, the label reads "From <A>TABLE</A> :
      // X". A missing __FILTER_PARAM__ is appended as "null".
      StringBuffer filterLabelInfo = new StringBuffer();
      filterLabelInfo.append("From <A>");
      filterLabelInfo.append(ObjectBrowserComposite.this.model.getAction().getText());
      filterLabelInfo.append("</A> : ");
      filterLabelInfo.append(paramMap.get("__FILTER_PARAM__"));

      paramMap.put("__FILTER_LABEL__", filterLabelInfo.toString());
      // The link lets the new tab point back to this one, for example through linkSelection.
      paramMap.put("__FILTER_LINK__", ObjectBrowserComposite.this.self);
    }

    /**
     * Multi-row version of makeFilterPopupParamMap. It adds one map per selected row to
     * paramMapList, each with its own __DATA__, parameters, filter map, label and link.
     * runStatsAction uses it when more than one row is selected.
     */
    protected void makeFilterPopupParamMapList(List<HashMap<String, Object>> paramMapList, PopupItem item)
    {
      HashMap<String, Object> paramMap;
      String value;
      Object data;
      Object obj;
      if (this.control instanceof Grid)
      {
        // One column-name list is built once and shared by every map built for the selection.
        ArrayList columnList = new ArrayList();
        Grid grid = (Grid)this.control;
        GridColumn[] columns = grid.getColumns();
        GridItem[] items = grid.getSelection();

        for (int i = 0; i < columns.length; ++i) {
          columnList.add(columns[i].getText());
        }
        for (int i = 0; i < items.length; ++i) {
          // Each selected row gets its own map and value list, so rows do not overwrite each
          // other.
          paramMap = new HashMap<>(0);
          ArrayList valueList = new ArrayList();
          // Rows that are not Lists still get a map, with an empty value list and their raw data
          // under __DATA__.
          data = items[i].getData();
          if (data instanceof List)
          {
            List list = (List)data;

            for (int j = 0; j < columnList.size(); ++j) {
              obj = list.get(j);
              value = null;
              if (obj instanceof Clob)
              {
                value = StringUtils.getStringFromClob((Clob)obj);
                value = StringUtils.rtrim(value);
              }
              else
              {
                value = String.valueOf(obj);
              }
              valueList.add(value);
            }
          }
          // Each map keeps its own row object, as the single-row version does.
          paramMap.put("__DATA__", data);

          ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, 
            item, columnList, valueList);
          ObjectBrowserCompositeModel.makeFilterMapByPopupItem(paramMap, 
            item, columnList, valueList);

          StringBuffer filterLabelInfo = new StringBuffer();
          filterLabelInfo.append("From <A>");
          filterLabelInfo.append(ObjectBrowserComposite.this.model.getAction().getText());
          filterLabelInfo.append("</A> : ");
          filterLabelInfo.append(paramMap.get("__FILTER_PARAM__"));

          paramMap.put("__FILTER_LABEL__", filterLabelInfo.toString());
          paramMap.put("__FILTER_LINK__", ObjectBrowserComposite.this.self);

          // Maps are added in selection order.
          paramMapList.add(paramMap);
        }
      }
      else if (this.control instanceof NatTable)
      {
        NatTable natTable = (NatTable)this.control;
        DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
        if (xmNatTable != null)
        {
          List<String> colList = xmNatTable.getColumnList();

          List rows = xmNatTable.getSelectionRows();
          ArrayList columnList = new ArrayList();

          for (int i = 0; i < colList.size(); ++i) {
            columnList.add(colList.get(i));
          }
          // NatTable rows are taken from getSelectionRows in the order it returns them, one map
          // per row.
          for (int i = 0; i < rows.size(); ++i) {
            paramMap = new HashMap<>(0);
            ArrayList valueList = new ArrayList();
            Object row = rows.get(i);
            if (row instanceof List)
            {
              List list = (List)row;
              for (int j = 0; j < columnList.size(); ++j) {
                obj = list.get(j);
                value = null;
                if (obj instanceof Clob)
                {
                  value = StringUtils.getStringFromClob((Clob)obj);

                  value = StringUtils.rtrim(value);
                }
                else {
                  value = String.valueOf(obj);
                }
                valueList.add(value);
              }

            }

            // The raw NatTable row object is stored for the action, as in the Grid branch.
            paramMap.put("__DATA__", row);

            ObjectBrowserCompositeModel.makeParamMapByPopupItem(paramMap, 
              item, columnList, valueList);
            ObjectBrowserCompositeModel.makeFilterMapByPopupItem(paramMap, 
              item, columnList, valueList);

            StringBuffer filterLabelInfo = new StringBuffer();
            filterLabelInfo.append("From <A>");
            filterLabelInfo.append(ObjectBrowserComposite.this.model.getAction().getText());
            filterLabelInfo.append("</A> : ");
            filterLabelInfo.append(paramMap.get("__FILTER_PARAM__"));

            paramMap.put("__FILTER_LABEL__", filterLabelInfo.toString());
            paramMap.put("__FILTER_LINK__", ObjectBrowserComposite.this.self);

            paramMapList.add(paramMap);
          }
        }
      }
    }

    /**
     * Default selection, such as a double-click on a menu item, does nothing. Only widgetSelected
     * dispatches.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }

    // Instantiates the popup item's action class and dispatches it to the matching handler.
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Runs the action of the clicked menu item. The item's data is the PopupItem set by
      // makePopupMenu. Its action class name is instantiated by reflection, and the first type
      // that matches in the chain below picks the handler. A blank class name does nothing.
      Object source = e.getSource();
      if (source instanceof MenuItem)
      {
        MenuItem menuItem = (MenuItem)e.getSource();
        // makePopupMenu stores the PopupItem on every leaf MenuItem, so the cast matches those
        // items.
        PopupItem popupItem = (PopupItem)menuItem.getData();
        String actionClass = popupItem.getAction();
        // Items without an action class, such as pure navigation entries, are ignored.
        if ((actionClass == null) || (actionClass.trim().length() <= 0))
          return;
        try
        {
          // A new action object is created on every click, so each run starts with a fresh
          // parameter map and target. The class needs a public no-argument constructor.
          Object actionObject = Class.forName(actionClass).newInstance();

          // The order of this chain decides the handler for a class that matches more than one
          // type, because only the first match runs. ObjectBrowserViewAction is tested last.
          if (actionObject instanceof ObjectGeneralAction) {
            objectGeneralAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowDataAction) {
            showDataAction(popupItem, actionObject);
          }
          else if (actionObject instanceof MigrateDataAction) {
            migrateDataAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ObjectImpactAnalysisAction) {
            objectImpactAnalysisAction(popupItem, actionObject);
          }
          else if (actionObject instanceof GotoSQLWorkspaceAction) {
            gotoSQLWorkspaceAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowTextAction) {
            showTextAction(popupItem, actionObject);
          }
          else if (actionObject instanceof DDLGenBaseAction) {
            ddlGenAction(popupItem, actionObject);
          }
          else if (actionObject instanceof RunstatsAction) {
            runStatsAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowSourceActionORA) {
            showSourceActionORA(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowPackageSourceActionORA) {
            showPackageSourceActionORA(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowSourceActionTIBERO) {
            showSourceActionTIBERO(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowPackageSourceActionTIBERO) {
            showPackageSourceActionTIBERO(popupItem, actionObject);
          }
          else if (actionObject instanceof PackageStatementAction) {
            catalogPkgStmtAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ZOSDDLGenAction) {
            zOSDDLGenAction(popupItem, actionObject);
          }
          else if (actionObject instanceof CreateAction) {
            createAction(popupItem, actionObject);
          }
          else if (actionObject instanceof DropAction) {
            dropAction(popupItem, actionObject);
          }
          else if (actionObject instanceof GrantAction) {
            grantAction(popupItem, actionObject);
          }
          else if (actionObject instanceof CommentAction) {
            commentAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterAction) {
            alterAction(popupItem, actionObject);
          }
          else if (actionObject instanceof UpdateRunstatsAction) {
            updateRunstatsAction(popupItem, actionObject);
          }
          else if (actionObject instanceof StoredProcedureAction) {
            storedProcedureAction(popupItem, actionObject);
          }
          else if (actionObject instanceof SkewCheckAction) {
            skewCheckAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ShowRowDetailAction) {
            showRowDetailAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterTableAction) {
            alterTableAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterTablespaceAction) {
            alterTablespaceAction(popupItem, actionObject);
          }
          else if (actionObject instanceof AlterIndexAction) {
            alterIndexAction(popupItem, actionObject);
          }
          else if (actionObject instanceof SequenceCreateAction) {
            sequenceCreateAction(popupItem, actionObject);
          }
          else if (actionObject instanceof SequenceAlterAction) {
            sequenceAlterAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ReorgAction) {
            reorgAction(popupItem, actionObject);
          }
          else if (actionObject instanceof StatementAction) {
            catalogStmtAction(popupItem, actionObject);
          }
          else if (actionObject instanceof GrantActionLUW) {
            grantActionLuw(popupItem, actionObject);
          }
          else if (actionObject instanceof ExportSelectAction) {
            openExportDialog(popupItem, actionObject);
          }
          else if (actionObject instanceof TableColumnCommentAction) {
            tableColumnCommentAction(popupItem, actionObject);
          }
          else if (actionObject instanceof ObjectBrowserViewAction)
          {
            // General catalog navigation: runs the item's SQL and opens the result in a new tab.
            catalogAction(popupItem, actionObject);
          }
        }
        catch (Exception localException)
        {
          // Reflection failures and any exception a handler throws are only printed, so the menu
          // click has no visible effect.
          localException.printStackTrace();
        }
      }
    }
    
    /**
     * Opens the import dialog for one table. catalogAction calls this when an action's text is
     * Import, passing the returned result as the column data.
     */
    private void uploadFile(String schema, String table, ISqlAction action, Object object) {
    	
    	ImportDialog dialog = new ImportDialog(getShell());
		ImportModel importModel = new ImportModel();
		
		// Schema and table names are trimmed because catalog values can carry padding.
		importModel.setSchema(schema.trim());
		importModel.setTableName(table.trim());
		importModel.setAction(action);
		importModel.setColumnsData(object);
		importModel.setConnectionKey(model.getConnectionKey());
		
		dialog.setModel(importModel);
		
		dialog.open();
    }

    /**
     * Toggles the row-detail pane. It opens the pane on whichever table widget exists, or hides it
     * if it is showing. Check-style menu items read the same isVisible state in makePopupMenu.
     */
    private void showRowDetailAction(PopupItem popupItem, Object actionObject)
    {
      // Nothing happens when there is no detail pane or no table widget to attach it to.
      if ((ObjectBrowserComposite.this.rowDetailComposite == null) || ((ObjectBrowserComposite.this.viewer == null) && (ObjectBrowserComposite.this.dsNatTable == null))) {
        return;
      }

      // A visible pane is hidden. Otherwise it is shown for the Grid viewer if present, or else
      // for the NatTable.
      if (ObjectBrowserComposite.this.rowDetailComposite.isVisible()) {
        ObjectBrowserComposite.this.rowDetailComposite.visibleFalse();
      }
      else if (ObjectBrowserComposite.this.viewer != null)
        ObjectBrowserComposite.this.rowDetailComposite.visibleTrue(ObjectBrowserComposite.this.viewer);
      else if (ObjectBrowserComposite.this.dsNatTable != null)
        ObjectBrowserComposite.this.rowDetailComposite.visibleTrue(ObjectBrowserComposite.this.dsNatTable);
    }

    /**
     * Runs the skew check for the selected object and shows the HashMap result in a blocking
     * dialog titled with schema.name.
     */
    private void skewCheckAction(PopupItem popupItem, Object actionObject)
    {
      SkewCheckAction skewChkAction = (SkewCheckAction)actionObject;

      HashMap parameterMap = skewChkAction.getParameterMap();

      // The selected row fills the action's parameter map before the id, map and connection are
      // set on the action.
      makeFilterPopupParamMap(parameterMap, popupItem);

      skewChkAction.setId(popupItem.getId());
      skewChkAction.setParameterMap(parameterMap);
      skewChkAction.setConnectionKey(ObjectBrowserComposite.this.model.getConnectionKey());

      // Schema and name are read before dispatch so the result dialog can build its title from
      // them.
      String schema = (String)parameterMap.get("__SCHEMA__");
      String name = (String)parameterMap.get("__NAME__");

      skewChkAction.setTarget(new ISqlActionTarget()
      {
        @Override
        public void receive(ISqlAction action, Object object)
        {
          // Responses that are null or not a HashMap are ignored.
          if ((object == null) || (!(object instanceof HashMap))) return;
          HashMap resultHM = (HashMap)object;

          String title = NLS_Constants.DIALOG_Skew_Check + " : " + 
            schema + "." + name;

          // The dialog is resizable and maximisable, and setBlockOnOpen(true) makes open() wait
          // until it closes.
          SkewCheckDialog dialog = 
            new SkewCheckDialog(ObjectBrowserComposite.this.self.getShell(), SWT.MAX | SWT.RESIZE);
          dialog.setSqlResultHM(resultHM);
          dialog.setText(title);
          dialog.setBlockOnOpen(true);
          dialog.open();
        }
      });
      try
      {
        // The action runs as a Runnable on the dispatcher thread, and failures are only printed.
        ThreadDispatcher.async((Runnable)actionObject, 
          "CatalogSkewCheckAction");
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
		/**
		 * Runs a catalog query for the selected object and opens its rows as a new object tab. It
		 * does nothing without an owning browser.
		 */
		private void storedProcedureAction(final PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				StoredProcedureAction popupAction = (StoredProcedureAction)actionObject;

				HashMap parameterMap = popupAction.getParameterMap();

				makeFilterPopupParamMap(parameterMap, popupItem);
				// For the ZOS.catalog.object.Database.DataSet item, the parameters are rewritten
				// so that the selected name is treated as a database. Other items keep the map as
				// built, except the storage-group volume query, which also gets the connected
				// major version.
				if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.DataSet")) {
					makeDataSetParamMap(parameterMap);
					popupAction.setParameterMap(parameterMap);
				} else {
					if (popupItem.getSqlId().equalsIgnoreCase("ZOS.catalog.object.sql.StorageGroupToVolumeInfo")) {
						ConnectionInfo conn = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
						// The major version is added as text under __DB_VERSION__.
						String version = String.valueOf(conn.getConnectedMajorVersion());
						parameterMap.put("__DB_VERSION__", version);
					}
				}

				// The text, id and SQL id come from the popup item, so the new tab is named and
				// queried as the menu item describes.
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());

				popupAction.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof SqlResult) {
							SqlResult result = (SqlResult)object;

							if (result.getException() != null) {
								MessageDialog.openError(self.getShell(), 
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
							} else {
								// Rows open a tab with the item's icon if it has one. An empty
								// result shows the data-not-found message.
								if (result.getRows() != null && result.getRows().size() > 0) {
									Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addObjectTab(action.getText(), (IObjectBrowserBaseSqlResult)object, (IObjectBrowserSqlAction)action, image);
								} else {
									MessageDialog.openInformation(self.getShell(),
											NLS_Constants.DIALOG_Information, 
											NLS_Constants.TEXT_DATANOTFOUND);
								}
							}
						}
					}
				});

				try {
					ThreadDispatcher.async((Runnable)actionObject, "CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Turns a selected database row into data-set parameters. __NAME__ is moved to __DB_NAME__
		 * and then cleared, together with the tablespace name and creator, and the type is set to
		 * DB. A __NAME__ of DB1 becomes __DB_NAME__ DB1 with __NAME__ empty.
		 */
		private void makeDataSetParamMap(HashMap parameterMap) {
			parameterMap.put("__TYPE_NAME__", "DB");
			// __NAME__ must be read before it is blanked below.
			parameterMap.put("__DB_NAME__", parameterMap.get("__NAME__"));
			parameterMap.put("__TS_NAME__", "");
			parameterMap.put("__CREATOR__", "");
			parameterMap.put("__NAME__", "");
		}
		
		/**
		 * Opens the update runstats dialog for the selected object.
		 * @param popupItem 
		 * @param actionObject
		 * @throws Exception 
		 */
		private void updateRunstatsAction(PopupItem popupItem, Object actionObject) throws Exception {


			// Opens the update-runstats dialog that matches the popup id: index, table, tablespace
			// or column. Each dialog gets the selected row's parameters, the catalog connection,
			// the connection key and this tab. Non-catalog connections and unknown ids do nothing.
			// Exceptions from getCatalogConnection reach widgetSelected, which prints them.
			SqlAction action = (SqlAction)actionObject;

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());

			// Only catalog-capable connections can supply the catalog connection the dialogs need.
			if(connInfo instanceof ICatalogConnectionInfo) {
				

				HashMap parameterMap = action.getParameterMap();

				makeFilterPopupParamMap(parameterMap,popupItem);
				
				// Ids are compared ignoring case. The four branches differ only in the dialog
				// class.
				if(popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Index.UpdateRunstats")) {
					
					UpdateRunstatsIndexDialog uprs = new UpdateRunstatsIndexDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
				} else if(popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.UpdateRunstats")) {
					UpdateRunstatsTableDialog uprs = new UpdateRunstatsTableDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
				} else if(popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.UpdateRunstats")) {
					UpdateRunstatsTablespaceDialog uprs = new UpdateRunstatsTablespaceDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Column.UpdateRunstats")) {
					UpdateRunstatsColumnDialog uprs = new UpdateRunstatsColumnDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
					
				}
			}
		}
		
		/**
		 * Alters a z/OS object. A database alter opens its dialog straight from the selected row.
		 * Other alters first query the current catalog values with the item's SQL id on the
		 * catalog SQL map session, then open the index, storage-group or tablespace dialog with
		 * that data.
		 */
		private void alterAction(final PopupItem popupItem, Object actionObject) {
			final AlterAction alterAction = (AlterAction)actionObject;
			alterAction.setConnectionKey(model.getConnectionKey());
			// Database alter needs no query: name, storage group, buffer pools and CCSID come from
			// the selected row's parameters.
			if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Alter")) {
				HashMap param = alterAction.getParameterMap();
				
				makeFilterPopupParamMap(param,popupItem);
				
				// The alter action runs the item's SQL id as a one-element list.
				List sqlidList = new ArrayList();
				sqlidList.add(popupItem.getSqlId());
				alterAction.setSqlIDList(sqlidList);
				
				AlterDatabaseDialog alterDialog = new AlterDatabaseDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
				alterDialog.setDatabaseName((String)param.get("__NAME__"));
				alterDialog.setStorageGroupName((String)param.get("__STGROUP__"));
				alterDialog.setBufferPoolName((String)param.get("__BPOOL__"));
				alterDialog.setIndexBPIName((String)param.get("__INDEXBP__"));
				alterDialog.setCCSIDName((String)param.get("__CCSID__"));
				alterDialog.setParentComposite(self);
				alterDialog.setAction(alterAction);
				alterDialog.open();
			} else {
				// The id must be set here because the result target below chooses the dialog by
				// alterAction.getId().
				alterAction.setId(popupItem.getId());
				// A separate query action reads the current catalog state. The alter action itself
				// runs later from the dialog.
				final IBatisSqlAction action = new IBatisSqlAction();
				action.setConnectionKey(model.getConnectionKey());
				
				final ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
				SqlMapSession sqlMapSession = null;
				if(connInfo instanceof ICatalogConnectionInfo)
				{
					// Errors while opening the catalog session are printed. The query is still
					// dispatched below.
					try {
						// use the catalog session
						sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
						action.setSqlMapSession(sqlMapSession);
						HashMap param = alterAction.getParameterMap();
						
						makeFilterPopupParamMap(param,popupItem);
						action.setParameterMap(param);
						action.setSqlId(popupItem.getSqlId());
						// The storage-group dialog keeps this query action so it can run it again
						// later.
						final IBatisSqlAction refreshAction = action;
						action.setTarget(new ISqlActionTarget() {
							public void receive(ISqlAction action, Object object) {
								// Exceptions show their message, a null result shows
								// data-not-found, and other results open the dialog that matches
								// the alter id.
								if (object != null && object instanceof IResult) {
									IResult result = (IResult)object;

									if (result.isException()) {
										Exception e = result.getException();
										MessageDialog.openError(self.getShell(),
												NLS_Constants.DIALOG_Internal_Error,
												e.getMessage(),
												e);
									} else if (result.isNull()) {
										MessageDialog.openInformation(self.getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.TEXT_DATANOTFOUND);
									} else {
										List sqlidList = new ArrayList();
										if (alterAction.getId().equalsIgnoreCase("ZOS.catalog.object.IndexAlter")) {
											sqlidList.add("ZOS.catalog.object.IndexAlter");
											alterAction.setSqlIDList(sqlidList);
											AlterIndexDialog alterDialog = new AlterIndexDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
											alterDialog.setAction(alterAction);
											alterDialog.setParentComposite(self);
											alterDialog.setResult((List)result.getData());
											alterDialog.open();
										} else if (alterAction.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Alter")) {
											// Shows the storage group's current volumes as one
											// comma-separated string with line breaks added.
											AlterStorageGroupDialog alterDialog = new AlterStorageGroupDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
											alterDialog.setAction(alterAction);
											alterDialog.setRefreshAction(refreshAction);
											List resultData = (List)result.getData();
											Iterator iter = resultData.iterator();
											StringBuffer sb = new StringBuffer();
											while (iter.hasNext()) {
												LinkedHashMap row = (LinkedHashMap)iter.next();
												sb.append(row.get("VOLID"));
												// Every volume but the last is followed by ", ".
												if (iter.hasNext()) sb.append(", ");
												// A break is added when the text length modulo 45
												// exceeds 35. With six-character volume ids each
												// entry adds 8 characters, so the length reaches 40
												// after five volumes and a break follows. The next
												// break comes after volume ten, at length 82.
												if (sb.length()%45>35) sb.append("\r\n");
											}
											alterDialog.setCurrentVolString(sb.toString());
											alterDialog.open();
										} else if (alterAction.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Alter")) {
											sqlidList.add("ZOS.catalog.object.Tablespace.Alter"); //$NON-NLS-1$
											alterAction.setSqlIDList(sqlidList);
											AlterTablespaceDialog alterDialog = new AlterTablespaceDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
											alterDialog.setAction(alterAction);
											alterDialog.setParentComposite(self);
											alterDialog.setResult((List)result.getData());
											alterDialog.open();
										}
									}
								}

							}
						});
					}catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						// The query runs in the background. Its target opens the dialog when the
						// rows arrive.
						ThreadDispatcher.async(action,"get Label and Comment"); //$NON-NLS-1$
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Reads the current label and remarks of the selected object or column from the catalog,
		 * then opens the matching comment dialog pre-filled with them. Only catalog-capable
		 * connections are handled.
		 */
		private void commentAction(final PopupItem popupItem, final Object actionObject) {
			final CommentAction commentAction = (CommentAction)actionObject;
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(model.getConnectionKey());
			
			final ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
			if(connInfo instanceof ICatalogConnectionInfo)
			{
				SqlMapSession sqlMapSession = null;
				// A failure to open the session is printed, and the query is still sent with
				// whatever session was obtained.
				try {
					// use the catalog session
					sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				action.setSqlMapSession(sqlMapSession);
				HashMap param = commentAction.getParameterMap();
				
				makeFilterPopupParamMap(param,popupItem);
				// The comment action's own parameter map, filled from the selected row, also
				// drives the lookup query.
				action.setParameterMap(param);
				action.setSqlId(popupItem.getSqlId());
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult)object;

							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										e.getMessage(),
										e);
							} else if (result.isNull()) {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								// The target reuses the action object it was given, so the dialog
								// works with the same parameters the lookup used.
								CommentAction commentAction = (CommentAction)actionObject;
								commentAction.setConnectionKey(model.getConnectionKey());
								HashMap parameterMap = commentAction.getParameterMap();
								// Object comments use the MarkingLabel and MarkingComment SQL ids.
								// Column comments use the Column variants and also pass
								// __TBNAME__.
								if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Comment")) {
									CommentDialog commentDialog = new CommentDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
									commentAction.setLabelSqlID("ZOS.catalog.object.MarkingLabel");
									commentAction.setCommentSqlID("ZOS.catalog.object.MarkingComment");
									commentDialog.objectStrings((String)parameterMap.get("__SCHEMA__"),(String)parameterMap.get("__NAME__"));
									commentDialog.setAction(commentAction);
									// Label and remarks come from the first row of the lookup
									// result.
									commentDialog.setLabelString(((LinkedHashMap)((List)result.getData()).get(0)).get("LABEL").toString());//$NON-NLS-1$
									commentDialog.setCommentString(((LinkedHashMap)((List)result.getData()).get(0)).get("REMARKS").toString());//$NON-NLS-1$
									commentDialog.setParentComposite(self);
									commentDialog.open();
								} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Column.Comment")) {
									CommentColumnDialog commentDialog = new CommentColumnDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
									commentAction.setLabelSqlID("ZOS.catalog.object.Column.MarkingLabel");
									commentAction.setCommentSqlID("ZOS.catalog.object.Column.MarkingComment");
									commentDialog.objectStrings((String)parameterMap.get("__SCHEMA__"),(String)parameterMap.get("__TBNAME__"),(String)parameterMap.get("__NAME__"));//$NON-NLS-1$
									commentDialog.setAction(commentAction);
									commentDialog.setLabelString(((LinkedHashMap)((List)result.getData()).get(0)).get("LABEL").toString());//$NON-NLS-1$
									commentDialog.setCommentString(((LinkedHashMap)((List)result.getData()).get(0)).get("REMARKS").toString());//$NON-NLS-1$
									commentDialog.setParentComposite(self);
									commentDialog.open();
								}
							}
						}						
					}
				});
				// The dialog opens from the target once the lookup returns.
				try {
					ThreadDispatcher.async(action,"get Label and Comment");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		
	
		/**
		 * Opens the DB2 LUW grant dialog for the selected objects. It collects column headers and
		 * the selected rows from the active table, finds the schema and name columns for the popup
		 * id, and fills a grant model with one entry per selected row. When a needed column is
		 * missing the method returns without opening anything.
		 */
		private void grantActionLuw(PopupItem popupItem, Object actionObject){

			GrantActionLUW 				grantAction = (GrantActionLUW)actionObject;
			
			// The Grid path copies header texts and row data. The NatTable path takes its column
			// list and selection directly.
			List<String> columnList         = null;
			List<Object> selectionRows      = null;
			if( viewer != null ){
				Grid            grid            = viewer.getGrid();
				GridColumn[]    gColumns        = grid.getColumns();
				if( gColumns != null ) {
					columnList = new ArrayList<String>();
					for(int i = 0; i < gColumns.length; i++ ) {
						columnList.add(gColumns[i].getText());
					}
				}
				GridItem[]      gItems          = grid.getSelection();
				if( gItems != null ) {
					selectionRows = new ArrayList<Object>();
					for(int i = 0; i < gItems.length; i++ ) {
						selectionRows.add(gItems[i].getData());
					}
				}
			}else if( dsNatTable != null ){
				columnList = dsNatTable.getColumnList();
				selectionRows = dsNatTable.getSelectionRows();
			}
			
			// Null when nothing could be read. Each branch then walks this iterator over the
			// selected rows.
			Iterator rowsIter = (selectionRows != null)? selectionRows.iterator() : null;          
	        
			String          id         = popupItem.getId();
	        // Tables and nicknames use TABSCHEMA and TABNAME, and views use VIEWSCHEMA and
	        // VIEWNAME. Column lookup ignores case.
	        if( id.equals("LUW.catalog.object.Table.Grant") ||
	        	id.equals("LUW.catalog.object.Nickname.Grant") ||
	        	id.equals("LUW.catalog.object.View.Grant") ){
	        	
	        	int schemaIndex = -1;
	        	int nameIndex   = -1;
	        	if( id.equals("LUW.catalog.object.Table.Grant") ||
		        	id.equals("LUW.catalog.object.Nickname.Grant") ) {
	        		schemaIndex = getColumnIndex(columnList, "TABSCHEMA");
		        	nameIndex   = getColumnIndex(columnList, "TABNAME");
	        	}else if( id.equals("LUW.catalog.object.View.Grant") ){
	        		schemaIndex = getColumnIndex(columnList, "VIEWSCHEMA");
		        	nameIndex   = getColumnIndex(columnList, "VIEWNAME");
	        	}
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantTableViewNicknameDialog dialog = new GrantTableViewNicknameDialog(getShell());
	  	            // This local variable named model hides the composite's model field for the
	  	            // rest of the branch.
	  	            GrantTableViewNicknameModel model =  new GrantTableViewNicknameModel();
	  	            model.setConnectionKey(connectionKey);
	  	            // The from-id is the last dot-separated segment of the parent popup item's id:
	  	            // A.B.C gives C.
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                // Null row entries are skipped, and every other selected row adds its schema
	                // and name.
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Tablespace.Grant") ){
	        	// Tablespaces are identified by TBSPACE alone.
	        	int nameIndex = getColumnIndex(columnList, "TBSPACE");
	            if( nameIndex != -1 ){
	            	GrantTablespaceDialogLUW dialog = new GrantTablespaceDialogLUW(getShell());
	  	            GrantTablespaceModel model =  new GrantTablespaceModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String tbspName   = (String)row.get(nameIndex);
	                        model.addTablespaceList(tbspName);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Index.Grant") ){
	        	// Indexes use INDSCHEMA and INDNAME.
	        	int schemaIndex = getColumnIndex(columnList, "INDSCHEMA");
	        	int nameIndex   = getColumnIndex(columnList, "INDNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantIndexDialog dialog = new GrantIndexDialog(getShell());
	  	            GrantIndexModel model =  new GrantIndexModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Role.Grant") ){
	        	// Roles have a name only.
	        	int nameIndex = getColumnIndex(columnList, "ROLENAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantRoleDialog dialog = new GrantRoleDialog(getShell());
	  	            GrantRoleModel model =  new GrantRoleModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);

	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addRoleList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Schema.Grant") ){
	        	// Schemas have a name only.
	        	int nameIndex = getColumnIndex(columnList, "SCHEMANAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantSchemaDialog dialog = new GrantSchemaDialog(getShell());
	  	            GrantSchemaModel model =  new GrantSchemaModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Sequence.Grant") ){
	        	// Sequences use SEQSCHEMA and SEQNAME.
	        	int schemaIndex = getColumnIndex(columnList, "SEQSCHEMA");
	        	int nameIndex   = getColumnIndex(columnList, "SEQNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantSequenceDialog dialog = new GrantSequenceDialog(getShell());
	  	            GrantSequenceModel model =  new GrantSequenceModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Package.Grant") ){
	        	// Packages use PKGSCHEMA and PKGNAME.
	        	int schemaIndex = getColumnIndex(columnList, "PKGSCHEMA");
	        	int nameIndex   = getColumnIndex(columnList, "PKGNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantPackageDialog dialog = new GrantPackageDialog(getShell());
	  	            GrantPackageModel model =  new GrantPackageModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Function.Grant") ||
	        		  id.equals("LUW.catalog.object.Procedure.Grant")){
	        	// Functions and procedures differ only in the schema column. Both use SPECIFICNAME
	        	// as the name.
	        	int schemaIndex = -1;
	        	int nameIndex   = -1;
        		if( id.equals("LUW.catalog.object.Function.Grant") ){
        			schemaIndex = getColumnIndex(columnList, "FUNCSCHEMA");
        		}else if( id.equals("LUW.catalog.object.Procedure.Grant") ){
        			schemaIndex = getColumnIndex(columnList, "PROCSCHEMA");
        		}
        		
        		nameIndex   = getColumnIndex(columnList, "SPECIFICNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantFunctionProcedureDialog dialog = new GrantFunctionProcedureDialog(getShell());
	  	            GrantFunctionProcedureModel model =  new GrantFunctionProcedureModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Server.Grant") ){
	        	// Servers have a name only.
	        	int nameIndex = getColumnIndex(columnList, "SERVERNAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantServerDialog dialog = new GrantServerDialog(getShell());
	  	            GrantServerModel model =  new GrantServerModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);

	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addServerList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Workload.Grant") ){
	        	// Workloads have a name only.
	        	int nameIndex = getColumnIndex(columnList, "WORKLOADNAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantWorkloadDialog dialog = new GrantWorkloadDialog(getShell());
	  	            GrantWorkloadModel model =  new GrantWorkloadModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);

	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addWorkloadList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }
		}
		
	    /**
	     * Opens the z/OS grant dialog that matches the popup id. The grant action gets the item's
	     * SQL id, the connection key and the selected row's parameters. Ids outside the six
	     * handled ones do nothing.
	     */
	    private void grantAction(PopupItem popupItem, Object actionObject){
	        GrantAction      grantAction    = (GrantAction)actionObject;
	        grantAction.setSqlId(popupItem.getSqlId());
	        grantAction.setConnectionKey(model.getConnectionKey());
	        HashMap parameterMap    = grantAction.getParameterMap();
	        
			// 파라미터 처리
	        makeFilterPopupParamMap(parameterMap, popupItem);
			
	        // Tables and views share one dialog that is given schema and name.
	        if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.Grant") ||
	        	popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.View.Grant") ){
	        	
	        	GrantTableDialog grantDialog = new GrantTableDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	grantDialog.setAction(grantAction);
	        	grantDialog.tableStrings((String)parameterMap.get("__SCHEMA__"), (String)parameterMap.get("__NAME__"));
	    		grantDialog.open();
		        return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Grant") ){
	        	
	        	GrantStorageGroupDialog grantDialog = new GrantStorageGroupDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	grantDialog.setAction(grantAction);
	        	grantDialog.tableStrings((String)parameterMap.get("__NAME__"));
	    		grantDialog.open();
		        return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Grant") ){
	        	GrantDatabaseDialog dialog = new GrantDatabaseDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	dialog.setAction(grantAction);
	        	dialog.setDBNAME((String)parameterMap.get("__NAME__"));
	        	dialog.open();
	        	return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Grant") ){
        		 GrantTablespaceDialog dialog = new GrantTablespaceDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	 dialog.setAction(grantAction);
	        	 // The tablespace is shown as database.tablespace: __DBNAME__ D1 and __NAME__ T1
	        	 // give D1.T1.
	        	 dialog.setTableSpaceStrings(((String)parameterMap.get("__DBNAME__")) + "." + ((String)parameterMap.get("__NAME__")));
	        	 dialog.open();
	        	 return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.UserAuth.Grant") ){
	        	// User and resource authority grants take no object name. They get this tab as
	        	// parent instead.
	        	GrantUserAuthDialog dialog = new GrantUserAuthDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	dialog.setAction(grantAction);
	        	 dialog.setParentComposite(self);
	        	 dialog.open();
	        	 return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.ResourceAuth.Grant") ){
	        	 GrantResourceAuthDialog dialog = new GrantResourceAuthDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	 dialog.setAction(grantAction);
	        	 dialog.setParentComposite(self);
	        	 dialog.open();
	        	 return;
	        }
	    }

		/**
		 * Finds a column by name, ignoring case. It returns -1 for a null list or when no name
		 * matches.
		 */
		private int getColumnIndex(List<String> columns, String colName) {
		    int i = (-1);
		    if( columns != null ) {
		        for( i = 0; i < columns.size(); i++ ) {
		            if( columns.get(i).equalsIgnoreCase(colName) ) {
		                break;
		            }
		        }
		        // When the loop ends without a break, i equals the list size. For [TABSCHEMA,
		        // TABNAME], looking up "tabname" gives 1, and looking up "X" ends at 2 and returns
		        // -1.
		        if( i >= columns.size() ) {
		            i = (-1);
		        }
		        return i;
		    }else {
		        return i;
		    }
		}
		
	 
		

		/**
		 * Opens the export dialog for the selected object. The export model gets the trimmed
		 * schema and name and the action for previews, and generateInitSql prepares the starting
		 * query from them.
		 */
		private void openExportDialog(PopupItem popupItem, Object actionObject) {
			ExportSelectAction action = (ExportSelectAction)actionObject;
			
			HashMap<String, Object> parameterMap = action.getParameterMap();
			
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			String schema = (String)parameterMap.get("__SCHEMA__");
			String name = (String)parameterMap.get("__NAME__");
			
			ExportDialog dialog = new ExportDialog(ObjectBrowserComposite.this.getShell());
			
			ExportModel exportModel = new ExportModel();
			exportModel.setConnectionKey(connectionKey);
			exportModel.setPreviewAction(action);
			// Trimming removes catalog padding before the names reach the dialog and the generated
			// SQL.
			exportModel.setSchema(schema.trim());
			exportModel.setName(name.trim());
			
			exportModel.generateInitSql(schema.trim(), name.trim());
			
			dialog.setModel(exportModel);
			dialog.open();
		}
		
		/**
		 * Edits the comment of the selected table or column. If the dialog returns 0 and the user
		 * confirms the completion prompt, Go runs again so the list shows the new comment.
		 */
		private void tableColumnCommentAction(PopupItem popupItem, Object actionObject) {
			TableColumnCommentAction commentAction = (TableColumnCommentAction)actionObject;
			
			// A fresh map is used, because the comment model receives the values and not the
			// action's parameter map.
			HashMap<String, Object> param = new HashMap<String, Object>();
			makeFilterPopupParamMap(param, popupItem);
			
			String schema = (String)param.get("__SCHEMA__");
			String name = (String)param.get("__NAME__");
			String column = (String)param.get("__COLUMN_NAME__");
			String comment = (String)param.get("__COMMENT__");
			
			TableColumnCommentModel commentModel = new TableColumnCommentModel();
			commentModel.setSchema(schema);
			commentModel.setName(name);
			commentModel.setColumn(column);
			commentModel.setComment(comment);
			commentModel.setConnectionKey(connectionKey);
			// Popup ids containing MView mark the target as a materialized view.
			if (popupItem.getId().contains("MView")) {
				commentModel.setMView(true);
			}
			
			TableColumnCommentDialog dialog = new TableColumnCommentDialog(ObjectBrowserComposite.this.getShell());
			dialog.setModel(commentModel);
			dialog.setAction(commentAction);
			int ret = dialog.open();
			
			// A return of 0 is the dialog's OK result.
			if (ret == 0 && MessageDialog.openConfirm(ObjectBrowserComposite.this.getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_COMMENT_COMPLETE)) {
				eventProcessGoButton();
			}
		}
		
		/**
		 * Drops the selected z/OS object after a confirmation prompt. The SQL keyword for the
		 * object type is chosen from the popup id. On success the list is refreshed with Go, and
		 * on failure an error dialog is shown.
		 */
		private void dropAction(PopupItem popupItem, Object actionObject) {
			DropAction dropAction = (DropAction)actionObject;
			
			boolean yesno = MessageDialog.openConfirm(self.getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Drop_Object);
			if (yesno) {
				dropAction.setSqlId(popupItem.getSqlId());
				dropAction.setConnectionKey(model.getConnectionKey());
				
				HashMap parameterMap = dropAction.getParameterMap();
				
				makeFilterPopupParamMap(parameterMap, popupItem);
				
				// Table, index, storage group, database, view, tablespace and sequence ids each
				// set their own __OBJECT__ keyword. Other ids leave it unset.
				if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.Drop")) { 
					parameterMap.put("__OBJECT__", "TABLE");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Index.Drop")) { 
					parameterMap.put("__OBJECT__", "INDEX");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Drop")) { 
					parameterMap.put("__OBJECT__", "STOGROUP");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Drop")) { 
					parameterMap.put("__OBJECT__", "DATABASE");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.View.Drop")) { 
					parameterMap.put("__OBJECT__", "VIEW");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Drop")) { 
					parameterMap.put("__OBJECT__", "TABLESPACE");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Sequence.Drop")) { 
					parameterMap.put("__OBJECT__", "SEQUENCE");
				}
				
				dropAction.setTarget(new ISqlActionTarget() {

					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult)object;
								// A failed drop shows the exception. Any other IResult counts as
								// success.
								if (result.isException()) {
									Exception e = result.getException();
									MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
							} else {						
								// After the success message, Go runs again so the dropped object
								// leaves the list.
								MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, 
										NLS_Constants.MESSAGE_Normal_processed);
								
								//새로고침
								eventProcessGoButton();
							}
						}
					}
					
				});
				try {
					ThreadDispatcher.async((dropAction), "Drop");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Opens the z/OS create dialog that matches the popup id. Only table creation reads the
		 * selected row, which it uses as the LIKE source. The other dialogs start empty. Unknown
		 * ids do nothing.
		 */
		private void createAction(PopupItem popupItem, Object actionObject) {
			CreateAction createAction = (CreateAction)actionObject;
			createAction.setId(popupItem.getId());
			createAction.setConnectionKey(model.getConnectionKey());
			createAction.setSqlId(popupItem.getSqlId());
			
			if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.Create")) { 
				HashMap parameterMap = createAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				CreateTableDialog ctDialog = new CreateTableDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				ctDialog.setParentComposite(self);
				ctDialog.setAction(createAction);
				// The selected row's schema and name are offered as the model for the new table.
				ctDialog.setLikeStrings((String)parameterMap.get("__SCHEMA__"), (String)parameterMap.get("__NAME__"));
				ctDialog.open();
			} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Create")) {
				CreateStorageGroupDialog ctsgDialog = new CreateStorageGroupDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				ctsgDialog.setParentComposite(self);
				ctsgDialog.setAction(createAction);
				ctsgDialog.open();
			} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Create")) {
				CreateDatabaseDialog dialog = new CreateDatabaseDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				dialog.setParentComposite(self);
				dialog.setAction(createAction);
				dialog.open();
			} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Create")) {
				CreateTablespaceDialog dialog = new CreateTablespaceDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				dialog.setParentComposite(self);
				dialog.setAction(createAction);
				dialog.open();
			}	
		}
		
		/**
		 * Generates DDL for the selected z/OS object and shows it in a 500×400 blocking dialog
		 * titled with the result message.
		 */
		private void zOSDDLGenAction(PopupItem popupItem, Object actionObject) {
			final ZOSDDLGenAction ddlAction = (ZOSDDLGenAction)actionObject;
			
			HashMap parameterMap = ddlAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			ddlAction.setId(popupItem.getId());
			ddlAction.setConnectionKey(model.getConnectionKey());
			// Exceptions and null results get dialogs. Only String data is shown.
			ddlAction.setTarget(new ISqlActionTarget() {

				@Override
				public void receive(ISqlAction action, Object object) {
					if (object != null && object instanceof IResult) {
						IResult result = (IResult)object;
						if (result.isException()) {
							Exception e = result.getException();			
							MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error,	NLS_Constants.MESSAGE_Not_Receive_DDL_Info, e);
						} else if (result.isNull()) {
							MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, 
									NLS_Constants.TEXT_DATANOTFOUND);
						} else {
							Object ddlInfo = result.getData();
							if (ddlInfo instanceof String) {
								String title = NLS_Constants.DIALOG_DDL_Information + " : " + result.getMessage();
								
								DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
								dialog.setTitle(title);
								dialog.setInitialSize(500, 400);
								dialog.setTextString((String)ddlInfo);
								dialog.setBlockOnOpen(true);
								
								//reference get ddl 임을 표시
								if (isReference(model.getAction().getText())) {
									// For table, view, function, package statement, trigger and
									// index lists, the dialog also gets the connection key.
									dialog.setConnectionKey(model.getConnectionKey());
								}
								dialog.open();
							}
						}
					}
				}
				
			});
			try {
				// The action runs as a Runnable on the dispatcher.
				ThreadDispatcher.async((Runnable)actionObject, "CatalogDDLGen");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}//end zOSDDLGenAction
		
		/**
		 * Writes DDL for every row of the Grid viewer to separate text files. For each row it
		 * selects only that row, builds the parameters from it, and dispatches a DDL action. Each
		 * result is written to the folder stored under DDLFilePath. The requests run in the
		 * background, so files arrive in completion order, and the grid is left with its last row
		 * selected.
		 */
		private void allDDLSaveToTextFile(PopupItem popupItem) {
			int rowCnt = viewer.getGrid().getItemCount();

			for (int i = 0; i < rowCnt; i++) {

				// makeFilterPopupParamMap reads the current grid selection, so the row must be
				// selected before the map is built.
				viewer.getGrid().deselectAll();
				viewer.getGrid().select(i);
							
				
				// Each row gets its own map and action, so parallel requests do not share
				// parameters.
				HashMap parameterMap = new HashMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
							
				final ZOSDDLGenAction ddlAction = new ZOSDDLGenAction();	
				ddlAction.setId(popupItem.getId());
				ddlAction.setConnectionKey(model.getConnectionKey());
				ddlAction.setParameterMap(parameterMap);

				ddlAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog
										.openError(
												self.getShell(),
												NLS_Constants.DIALOG_Internal_Error,
												NLS_Constants.MESSAGE_Not_Receive_DDL_Info,
												e);
							} else if (result.isNull()) {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								Object ddlInfo = result.getData();

								if (ddlInfo instanceof String) {
									// Save the DDL into a text file under the configured DDL path.
									String defaultPath = PluginInstance
											.getInstance().getFilePath("DDLFilePath");

									// With no stored path, "/" is used as the folder prefix.
									if(defaultPath == null) {
										defaultPath = "/";
									}
				                     
									// A stored folder P and result message M give the file P +
									// "\DDL Information - " + M + ".txt".
									defaultPath += "\\DDL Information - " + result.getMessage() + ".txt";

									File file = new File(defaultPath);
									
									FileOutputStream foStream = null;
									try {
										foStream = new FileOutputStream(file);
										// String.getBytes() encodes with the platform default
										// charset.
										foStream.write(((String)ddlInfo).getBytes());
										foStream.flush();
									} catch (Exception e) {
										MessageDialog.openError(
												self.getShell(),
												NLS_Constants.LABEL_Error,
												NLS_Constants.MESSAGE_Error_Save_File);
									} finally {
										// Close errors are ignored. Write errors show the
										// save-file error dialog.
										if (foStream != null) {
											try { foStream.close(); } catch (Exception e) { }
										}
									}
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async(ddlAction, "CatalogDDLGen");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Runs a catalog navigation query for the selected row and opens the rows in a new tab
		 * named after the item, or opens the import dialog when the action's text is Import. It
		 * needs the owning browser.
		 */
		private void catalogAction(final PopupItem popupItem, Object actionObject) {

			if (objectBrowser != null) {
				IObjectBrowserSqlAction popupAction = (IObjectBrowserSqlAction)actionObject;
				((ObjectBrowserSqlAction)popupAction).setNextable(popupItem.isNextable());
				// Whether the new tab can page with Next comes from the popup item.
				HashMap parameterMap = ((ObjectBrowserSqlAction)popupAction).getParameterMap();
				
				makeFilterPopupParamMap(parameterMap, popupItem);
	
				// Navigation results are marked as not filterable.
				popupAction.setFilterable(false);
				
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
	
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof SqlResult) {
							SqlResult result = (SqlResult) object;
							if (result.getException() != null) {
								MessageDialog
										.openError(
												self.getShell(),
												NLS_Constants.DIALOG_Internal_Error,
												NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
												result.getException());
							} else if (result.getRows() == null
									|| result.getRows().size() <= 0) {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								// An action whose text is Import reuses the query result as column
								// data for the upload dialog instead of opening a tab.
								if(action.getText().equals("Import")) {
									HashMap parameterMap = action.getParameterMap();
									
									String schema = (String)parameterMap.get("__SCHEMA__");
									String name = (String)parameterMap.get("__NAME__");									
									uploadFile(schema, name, action, object);
								} else {
									Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									// With a current action of Table and an item text of Index
									// List, the tab gets "<Index List>" and "Table To IndexList",
									// because spaces are removed from the item text.
									objectBrowser.addObjectTab("<" + action.getText() + ">",
											model.getAction().getText() + " To " + action.getText().replaceAll(" ", ""), 
											(IObjectBrowserBaseSqlResult) object,
											(IObjectBrowserSqlAction) action,
											image, false);
								}
							}
						}
					}
	
				});
				try {
					// Dispatch failures are only printed.
					ThreadDispatcher.async((Runnable) actionObject, "CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Shows source for the selected Oracle object. The action gets the row parameters and
		 * connection key and runs on the dispatcher. No target is set here.
		 */
		private void showSourceActionORA(PopupItem popupItem, Object actionObject) {
			ShowSourceActionORA popupAction = (ShowSourceActionORA)actionObject;
			
			HashMap parameterMap = popupAction.getParameterMap();
			
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			popupAction.setConnectionKey(model.getConnectionKey());

			try {
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}					
		}
		
		/**
		 * Package counterpart of showSourceActionORA. It has the same parameter, connection and
		 * dispatch steps and also sets no target.
		 */
		private void showPackageSourceActionORA(PopupItem popupItem, Object actionObject) {
			ShowPackageSourceActionORA popupAction = (ShowPackageSourceActionORA)actionObject;
			
			HashMap parameterMap = popupAction.getParameterMap();
			
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			popupAction.setConnectionKey(model.getConnectionKey());

			try {
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}					
		}

		/**
		 * Tibero counterpart of showSourceActionORA, with the same steps.
		 */
		private void showSourceActionTIBERO(PopupItem popupItem, Object actionObject) {
			ShowSourceActionTIBERO popupAction = (ShowSourceActionTIBERO) actionObject;
			HashMap parameterMap = popupAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			popupAction.setConnectionKey(model.getConnectionKey());
			try {
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}	
		
		/**
		 * Tibero package counterpart, with the same steps as the Oracle package version.
		 */
		private void showPackageSourceActionTIBERO(PopupItem popupItem, Object actionObject) {
			ShowPackageSourceActionTIBERO popupAction = (ShowPackageSourceActionTIBERO) actionObject;
			HashMap parameterMap = popupAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			popupAction.setConnectionKey(model.getConnectionKey());
			try {
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Runs the package-statement query for the selected row and opens the rows in a new object
		 * tab named by the item text. Empty results show data-not-found. It needs the owning
		 * browser.
		 */
		private void catalogPkgStmtAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				final PackageStatementAction popupAction = (PackageStatementAction) actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
											result.getException());
								}
								else if (result.getRows()!= null && result.getRows().size() > 0) {
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addObjectTab(action.getText(), (IObjectBrowserBaseSqlResult) object, (IObjectBrowserSqlAction) action, image);
								}
								else {
									MessageDialog.openInformation(
											self.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.TEXT_DATANOTFOUND
											);
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async((Runnable) actionObject, "CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Shows the table data of the selected object in a new data tab, 100 rows at a time. When
		 * no rows come back and the connection allows data changes, it offers to add data or show
		 * the SQL. Either choice first loads the column information.
		 */
		private void showDataAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				ShowDataAction popupAction = (ShowDataAction) actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				// The WHERE clause is cleared so the first view shows unfiltered data.
				parameterMap.put("_WHERE_CLAUSE_", null);
				popupAction.setRowCnt(100);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Data,
											result.getException());
								}
								else if (result.getRows() != null && result.getRows().size() > 0) {
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addShowDataTab(
											action.getText(), (ISqlResult) object, (ShowDataAction) action, image);
								}
								else {
									ConnectionInfo ci = pluginInstance.getConnectionInfo(model.getConnectionKey());
									// Without data-change permission, an empty table only gets an
									// error message.
									if (!ci.getAuthInfo().getCatalogAuthInfo().isUsableDataChange()) {
										MessageDialog.openError(
												self.getShell(),
												NLS_Constants.LABEL_DATANOTFOUND,
												NLS_Constants.TEXT_DATANOTFOUND
												);
										return;
									}
									ShowSQLMessageDialog dialog = new ShowSQLMessageDialog(self.getShell(), (short) 0);
									dialog.setTitleString(NLS_Constants.LABEL_DATANOTFOUND);
									dialog.setMessageString(NLS_Constants.MESSAGE_Data_Not_Found_Add_Data);
									// mode holds the button pressed. OK leads to an insert dialog,
									// the chooser button to a show-SQL dialog, and any other
									// button does nothing.
									int mode = dialog.open();
									if (mode == ShowSQLMessageDialog.DIALOG_CHOOSER_BTID
											|| mode == IDialogConstants.OK_ID) {
										ShowDataComposite.requestGetColumnInfoForShowData(action,
												new ISqlActionTarget() {
													public void receive(ISqlAction action, Object object) {
														// Only the GetColInfo response is handled. A failure
														// shows the column-information error, and no rows
														// shows a separate message.
														if ((((IBatisSqlAction) action).getSqlId()).equalsIgnoreCase("catalog.object.sql.GetColInfo") && object instanceof SqlResult) {
															SqlResult result = (SqlResult) object;
															if(result.getException() != null) {
																MessageDialog.openError(self.getShell(),
																		NLS_Constants.DIALOG_Internal_Exception,
																		NLS_Constants.MESSAGE_Failed_gathering_Column_Information,
																		"\n "+NLS_Constants.MESSAGE_CatalogObjectComposite_0+"\n"+result.getException().getMessage());
															}
															else if (result.getRows() != null && result.getRows().size() > 0) {
																if (mode == IDialogConstants.OK_ID) {
																	// Insert mode: the dialog gets schema, name,
																	// connection and column information, and the
																	// modifiable and admin information requests are
																	// started before it opens.
																	ShowDataModifyModel dialogModel = new ShowDataModifyModel(ShowDataModifyModel.MODE_INSERT);
																	dialogModel.setObjectSchema((String) action.getParameterMap().get("__SCHEMA__"));
																	dialogModel.setObjectName((String) action.getParameterMap().get("__NAME__"));
																	dialogModel.setConnectionKey(model.getConnectionKey());
																	dialogModel.setColumnInfoResult(result);
																	ShowDataModifyDialog dialog = new ShowDataModifyDialog(self.getShell(), dialogModel);
																	ShowDataComposite.requestGetModifiableForShowData(action, dialog);
																	ShowDataComposite.requestGetAdminInfoForShowData(action, dialog);
																	dialog.open();
																}
																else if (mode == ShowSQLMessageDialog.DIALOG_CHOOSER_BTID) {
																	// Show-SQL mode builds the same model in
																	// MODE_SHOWSQL and requests the column information
																	// again after the dialog returns.
																	ShowDataModifyModel dialogModel = new ShowDataModifyModel(ShowDataModifyModel.MODE_SHOWSQL);
																	dialogModel.setObjectSchema((String) action.getParameterMap().get("__SCHEMA__"));
																	dialogModel.setObjectName((String) action.getParameterMap().get("__NAME__"));
																	dialogModel.setConnectionKey(model.getConnectionKey());
																	dialogModel.setColumnInfoResult(result);
																	ShowDataModifyDialog dialogs = new ShowDataModifyDialog(self.getShell(), dialogModel);
																	dialogs.open();
																	ShowDataComposite.requestGetColumnInfoForShowData(action, dialogs);
																}
															} else {
																MessageDialog.openError(self.getShell(),
																		NLS_Constants.LABEL_DATANOTFOUND,
																		NLS_Constants.MESSAGE_CatalogObjectComposite_1);
															}
														}
													}
												});
									}
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async(popupAction, "ShowDataAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}	
		
		/**
		 * Starts a data migration for the selected object. The action gets the row parameters and
		 * connection key and runs on the dispatcher, with no target set here.
		 */
		private void migrateDataAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				MigrateDataAction popupAction = (MigrateDataAction) actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				String connectionKey = model.getConnectionKey();
				popupAction.setConnectionKey(connectionKey);
				popupAction.setParameterMap(parameterMap);
				try {
					ThreadDispatcher.async(popupAction, "MigrateDataAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}	
	
		/**
		 * Runs the item's SQL for the selected object and opens the result in a general object
		 * tab. The model's navigation popup tree is passed along so the new tab can offer the same
		 * menus.
		 */
		private void objectGeneralAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				final ObjectGeneralAction popupAction = (ObjectGeneralAction) actionObject;
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setParameterMap(parameterMap);
				popupAction.setText(popupItem.getText());
				// The popup tree travels with the action, so the new general tab gets the menus of
				// this tab's object type.
				popupAction.setPopupInfo(model.getNavigationPopupInfo());
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
											result.getException());
								}
								else if (result.getRows()!= null && result.getRows().size() > 0) {
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									// Rows open a general tab with the item's icon if it has one.
									objectBrowser.addObjectGeneralTab(action.getText(), result, (ObjectGeneralAction) action, image);
								}
								else {
									MessageDialog.openInformation(
											self.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.TEXT_DATANOTFOUND
											);
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async((Runnable) actionObject, "ObjectGeneralAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}	
		
		
		/**
		 * Runs impact analysis on a newly built ObjectBrowserViewAction instead of the instance
		 * created by reflection. Rows open an impact-analysis tab, and an empty result shows an
		 * error-style data-not-found dialog.
		 */
		private void objectImpactAnalysisAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				ObjectBrowserViewAction popupAction = new ObjectBrowserViewAction();
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				model.getConnectionKey();
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Data,
											result.getException());
								}
								else if (result.getRows() != null && result.getRows().size() > 0) {
									// add result tab
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									// The tab gets the action text as its title and the item icon
									// if present.
									objectBrowser.addObjectImpactAnalysisTab(action.getText(), (ISqlResult) object, (IObjectBrowserSqlAction) action, image);
								}
								else {
									MessageDialog.openError(
											self.getShell(),
											NLS_Constants.LABEL_DATANOTFOUND,
											NLS_Constants.TEXT_DATANOTFOUND
											);
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async(popupAction, "Impact Analysis");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		/**
		 * Opens the SQL workspace with a SELECT on the selected object. It first queries the
		 * object's index columns on the catalog SQL map session, then builds the text in the
		 * target and hands it to the workspace action on the UI thread.
		 */
		private void gotoSQLWorkspaceAction(final PopupItem popupItem, final Object actionObject) {

	        final GotoSQLWorkspaceAction gotoSQLWorkspaceAction = (GotoSQLWorkspaceAction) actionObject;

	        // A fresh map is used, and it stays empty when no popup item is given.
	        HashMap parameterMap = new HashMap();

	        if (popupItem != null)
	            makeFilterPopupParamMap(parameterMap, popupItem);
	        
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());

            if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
                try {
                    IBatisSqlAction action = new IBatisSqlAction();

                    action.setConnectionKey(model.getConnectionKey());

                    action.setSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection()));

                    action.setParameterMap(parameterMap);

                    // The index-column query always uses this fixed SQL id, whatever the item's
                    // own SQL id is.
                    action.setSqlId("catalog.object.sql.GetIndexesColumns");

                    action.setTarget(new ISqlActionTarget() {
                        @Override
                        public void receive(ISqlAction action, Object actionResult) {
                            HashMap paramMap = action.getParameterMap();
                            String schema = (String) paramMap.get("__SCHEMA__");
                            String name = (String) paramMap.get("__NAME__");
                            // Schema " S " and name "T" give "SELECT * FROM S.T". An empty or null
                            // schema gives just the name.
                            StringBuffer sbSQLText = new StringBuffer("SELECT * FROM ");
                            if (schema != null && schema.length() > 0) {
                                sbSQLText.append(schema.trim()).append(".");
                            }
                            sbSQLText.append(name.trim());

                            if (actionResult != null && actionResult instanceof ISqlResult) {
                                ISqlResult result = (ISqlResult) actionResult;
                                List rows = result.getRows();
                                if (rows != null && rows.size() > 0) {
                                    List columns = result.getColumns();
                                    // With rows, the first index's columns are added as parameter
                                    // markers: "C1 = ? \n  AND C2 = ? ".
                                    String whereClause = PopupMenuSelectionListener.this.getGotoWorkspaceWhereClause(columns, rows);
                                    if (whereClause != null)
                                        sbSQLText.append("\nWHERE ").append(whereClause);
                                }
                            }
                            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
                            // Connections whose getKindOfDB() returns 1 get FOR FETCH ONLY and
                            // WITH UR appended.
                            if(connInfo.getKindOfDB() == 1)
                                sbSQLText.append("\nFOR FETCH ONLY\nWITH UR");
                            gotoSQLWorkspaceAction.setSqlText(sbSQLText.toString());
                            gotoSQLWorkspaceAction.setConnectionKey(model.getConnectionKey());
                            // The target runs off the UI thread, so the workspace action is handed
                            // to the display with asyncExec.
                            pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoSQLWorkspaceAction);
                        }
                    });
                    ThreadDispatcher.async(action, "GetIndexesColumnsAction");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
	    }
		
	    
		/**
		 * Builds "col = ?" terms for the columns of the first index in the rows. The INDSCHEMA,
		 * INDNAME and COLNAME positions are found by name, ignoring case, and the row walk stops
		 * as soon as the index changes. Rows (S,I1,C1), (S,I1,C2), (S,I2,C3) give "C1 = ? \n  AND
		 * C2 = ? ".
		 */
		private String getGotoWorkspaceWhereClause(List columns,List rows){
			StringBuffer rtn = new StringBuffer();
			int indexColName = -1;
			int indexIndCreator = -1;
			int indexIndName = -1;
			// The search stops once all three columns have been found.
			for(int i = 0; i < columns.size(); i++){
				String colName = (String)columns.get(i);
				if(colName.equalsIgnoreCase("INDSCHEMA")){
					indexIndCreator = i;
				} else if(colName.equalsIgnoreCase("INDNAME")) {
					indexIndName = i;
				} else if(colName.equalsIgnoreCase("COLNAME")) {
					indexColName = i;
				}
				if(indexIndCreator>=0 && indexIndName>=0 && indexColName>=0){
					break;
				}
			}
			String indCreator = null;
			String indName = null;
			Iterator iter = rows.iterator();
			while(iter.hasNext()){
				List row = (List)iter.next();
				String rowIndCreator = (String)row.get(indexIndCreator);
				String rowIndName = (String)row.get(indexIndName);
				String rowColName = (String)row.get(indexColName);
				// The first row fixes which index counts.
				if(indCreator==null){
					indCreator = rowIndCreator;
					indName = rowIndName;
				} else {
					// only the columns of the first index are used
					if(indCreator.equalsIgnoreCase(rowIndCreator) && 
					   indName.equalsIgnoreCase(rowIndName)){
					} else {
						// The first row of a different index ends the walk. Index names are
						// compared ignoring case.
						break;
					}
				}
				if(rtn.length()>0){
					rtn.append("\n  AND ");
				}
				// Column names are trimmed and each gets a trailing space after the marker.
				rtn.append(rowColName.trim() + " = ? ");
			}
			return rtn.toString();
		}
		    
		private void gotoExplainActionZOS(PopupItem popupItem,Object actionObject) {
		}
		
		/**
		 * Returns false after showing a dialog for an exception, a null result, or a result with
		 * no rows, checked in that order. Otherwise it returns true.
		 */
		private boolean isNormality(SqlResult result) {
			boolean isNormality = true;
			if (result.isException()) {
				Exception e = result.getException();
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Exception,e.getMessage(),e);
				isNormality = false;
			} else if(result.isNull()){ 
				MessageDialog.openInformation(self.getShell(),NLS_Constants.LABEL_DATANOTFOUND,NLS_Constants.TEXT_DATANOTFOUND);
				isNormality = false;
			}else if (result.getRows() == null || result.getRows().size() == 0) {
				MessageDialog.openInformation(self.getShell(),NLS_Constants.LABEL_DATANOTFOUND,NLS_Constants.MESSAGE_Not_Explain_SQL);
				isNormality = false;
			}
			return isNormality;
		}
		
		
	
		private void gotoExplainAction(PopupItem popupItem,Object actionObject) {
		}
		/**
		 * Shows a statement's text. If the selected row has __TEXT__, it is passed on directly.
		 * Otherwise the query number and connection key are passed so the action can look the text
		 * up. The action then runs on the UI thread with asyncExec.
		 */
		private void showTextAction(PopupItem popupItem,Object actionObject) {
			ShowTextAction showTextAction = (ShowTextAction)actionObject;
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String text = (String) parameterMap.get("__TEXT__");
			// Without __TEXT__, the SQL text given to the action is null, so the query number is
			// what identifies the statement.
			if (text == null) {
				Object qno = (String) parameterMap.get("__QUERYNO__");
				showTextAction.setQueryNo(qno);
				showTextAction.setConnectionKey(model.getConnectionKey());
			}
			showTextAction.setSqlText(text);
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec((Runnable) actionObject);
		}

		
		/**
		 * Generates DDL for the selected object. Unless the parameters contain __GENERAL__, the
		 * result is shown in a 700×600 blocking dialog. With __GENERAL__ no target is set here.
		 */
		private void ddlGenAction(PopupItem popupItem,Object actionObject) {
			pluginInstance.getConnectionInfo(model.getConnectionKey());
            SqlAction action = (SqlAction)actionObject;
		    
            HashMap parameterMap = action.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			action.setId(popupItem.getId());
			action.setSqlId(popupItem.getSqlId());
			action.setConnectionKey(model.getConnectionKey());
		    // The __GENERAL__ key only needs to be present for this branch to be skipped. Its
		    // value does not matter.
		    if(!parameterMap.containsKey("__GENERAL__")){
		    	action.setTarget(new ISqlActionTarget(){
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Receive_DDL_Info,e);
							} else if(result.isNull()){
								MessageDialog.openInformation(self.getShell(),NLS_Constants.DIALOG_Information,NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								Object ddlInfo = result.getData();
								if(ddlInfo instanceof String){
									String title = NLS_Constants.DIALOG_DDL_Information + " : " + result.getMessage();
									DDLViewDialog dialog = new DDLViewDialog(self.getShell(),SWT.MAX|SWT.RESIZE);
									dialog.setTitle(title);
									// This dialog starts larger than the z/OS DDL dialog, which
									// opens at 500×400.
									dialog.setInitialSize(700,600);
									dialog.setTextString((String)ddlInfo);
									if(isReference(model.getAction().getText())){
										dialog.setConnectionKey(model.getConnectionKey());
									}
									dialog.setBlockOnOpen(true);
									dialog.open();
								}
							}
						}
					}
		    	});
		    }
			try {
				// Dispatch failures are only printed.
				ThreadDispatcher.async((Runnable) actionObject,"CatalogDDLGen");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		/**
		 * True for the list types Table, View, Function, Package Statement, Trigger and Index,
		 * ignoring case. For these, DDL dialogs get the connection key.
		 */
		private boolean isReference(String string) {
			if(string.equalsIgnoreCase("Table")||
			   string.equalsIgnoreCase("View")||
			   string.equalsIgnoreCase("Function")||
			   string.equalsIgnoreCase("Package Statement")||
			   string.equalsIgnoreCase("Trigger")||
			   string.equalsIgnoreCase("Index")){
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Runs RUNSTATS on the UI thread. With more than one selected row, each row gets a map in
		 * the action's list. With one row, the action's single map is filled. The action then runs
		 * through syncExec, which waits for it.
		 */
		private void runStatsAction(PopupItem popupItem,Object actionObject) {
			RunstatsAction runStatsAction = (RunstatsAction)actionObject;
			HashMap parameterMap = runStatsAction.getParameterMap();
			List<HashMap<String,Object>> paramMapList = runStatsAction.getParamMapList();
			// The selection count is read from whichever table type the menu was opened on.
			if(control instanceof Grid){
				Grid grid = (Grid)control;
				GridItem[] items = grid.getSelection();
				if(items.length > 1){
					makeFilterPopupParamMapList(paramMapList, popupItem);
				} else {
					makeFilterPopupParamMap(parameterMap, popupItem);
				}
			} else if(control instanceof NatTable){
				NatTable natTable = (NatTable)control;	
				DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
				List rows = xmNatTable.getSelectionRows();
				if(rows.size() > 1){
					makeFilterPopupParamMapList(paramMapList, popupItem);
				} else {
					makeFilterPopupParamMap(parameterMap, popupItem);										
				}
			}
			// Id and connection are set after the parameters and before the action runs.
			runStatsAction.setId(popupItem.getId());
			runStatsAction.setConnectionKey(model.getConnectionKey());
			// syncExec runs the action on the UI thread and returns only when it has finished.
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().syncExec((Runnable) actionObject);
		}
		
		/**
		 * Opens the alter-table dialog with the selected row's schema and name.
		 */
		private void alterTableAction(PopupItem popupItem,Object actionObject) {
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String schema = (String)parameterMap.get("__SCHEMA__");
			String name = (String)parameterMap.get("__NAME__");
			AlterTableDialog dialog = new AlterTableDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSchemaName(schema);
			dialog.setTableName(name);
			dialog.open();
		}
		/**
		 * Opens the combined tablespace alter dialog. It gets the database, tablespace, item SQL
		 * id and full parameter map, plus a one-entry partition list holding the selected row's
		 * __PARTITION__ value, which may be null.
		 */
		private void alterTablespaceAction(PopupItem popupItem,Object actionObject) {
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String dbName = (String)parameterMap.get("__DBNAME__");
			String tsName = (String)parameterMap.get("__TSNAME__");
			String partition = (String)parameterMap.get("__PARTITION__");
			AlterTableapaceTotalDialog dialog = new AlterTableapaceTotalDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSqlId(popupItem.getSqlId());
			dialog.setParameter(parameterMap);
			dialog.setDatabaseName(dbName);
			dialog.setTablespaceName(tsName);
			List partList = new ArrayList();
			partList.add(partition);
			dialog.setPartitionList(partList);
			dialog.open();
		}
		/**
		 * Index counterpart of alterTablespaceAction, keyed by index creator and name, with the
		 * same one-entry partition list.
		 */
		private void alterIndexAction(PopupItem popupItem,Object actionObject) {
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String indexCreator = (String) parameterMap.get("__IXCREATOR__");
			String indexName = (String) parameterMap.get("__IXNAME__");
			String partition = (String) parameterMap.get("__PARTITION__");
			AlterIndexTotalDialog dialog = new AlterIndexTotalDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSqlId(popupItem.getSqlId());
			dialog.setParameter(parameterMap);
			dialog.setIndexCreator(indexCreator);
			dialog.setIndexName(indexName);
			List partList = new ArrayList();
			partList.add(partition);
			dialog.setPartitionList(partList);
			dialog.open();
		}
		/**
		 * Opens an empty sequence-create dialog. The selected row is not used.
		 */
		private void sequenceCreateAction(PopupItem popupItem,Object actionObject){
			SequenceCreateDialog dialog = new SequenceCreateDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.open();
		}
		/**
		 * Opens the sequence-alter dialog with the item's SQL id and the whole parameter map of
		 * the selected row.
		 */
		private void sequenceAlterAction(PopupItem popupItem,Object actionObject){
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String schema = (String)parameterMap.get("__SCHEMA__");
			String name = (String)parameterMap.get("__NAME__");
			SequenceAlterDialog dialog = new SequenceAlterDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSqlId(popupItem.getSqlId());
			dialog.setParam(parameterMap);
			dialog.open();
		}
		/**
		 * Runs REORG on the UI thread with the selected row's parameters, waiting for it through
		 * syncExec.
		 */
		private void reorgAction(PopupItem popupItem,Object actionObject){
			ReorgAction reorgAction = (ReorgAction)actionObject;
			HashMap parameterMap = reorgAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			reorgAction.setId(popupItem.getId());
			reorgAction.setConnectionKey(model.getConnectionKey());
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().syncExec((Runnable) actionObject);
		}
		/**
		 * Runs the statement query for the selected row and opens the rows in a new object tab, or
		 * shows data-not-found. It needs the owning browser.
		 */
		private void catalogStmtAction(PopupItem popupItem,Object actionObject) {
			if(objectBrowser != null){
				StatementAction popupAction = (StatementAction)actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action,Object object) {
						if (object != null && object instanceof SqlResult) {
							SqlResult result = (SqlResult) object;
							if (result.getException() != null) {
								MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,result.getException());
							} else if(result.getRows() != null && result.getRows().size() > 0){
								Image image = null;
								String icon = popupItem.getIcon();
								if(icon != null && icon.length() > 0){
									image = pluginInstance.getImage(icon);
								}
								objectBrowser.addObjectTab(action.getText(),(IObjectBrowserBaseSqlResult)object,(IObjectBrowserSqlAction)action,image);
							} else {
								MessageDialog.openInformation(self.getShell(),NLS_Constants.DIALOG_Information,NLS_Constants.TEXT_DATANOTFOUND);
							}
						}
					}
				});
				try {
					ThreadDispatcher.async((Runnable) actionObject,"CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fills a popup menu from a PopupItem list, recursing into submenus. A leaf item is shown when
	 * it passes the version and authority checks, or for one DDL item when the license is
	 * internal. It is enabled only if its ParamItems match the first selected row, and disabled
	 * items get no listener. Visible separators are kept, except one left at the end.
	 */
	private void makePopupMenu(final Menu parent, final Vector list, final SelectionListener listener) {
		if (list.size() > 0) {
			// Connection version and authority are read once per menu level.
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
			// fullVersion combines major and minor version for the per-item isApplyVersion test.
			String fullVersion = Utils.fullVersion(connInfo.getConnectedMajorVersion(), connInfo.getConnectedMinorVersion());
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				PopupItem item = (PopupItem) iter.next();

				// Ordinary items need search authority, popup authority for their text, and a
				// matching version. The ZOS.catalog.object.DatabaseAll.DDLGen item is shown only
				// when the license reports internal use, regardless of those checks.
				if (item.isPopup() && item.isVisible() && item.getText() != null &&
						!item.isSeparator() && 
						(
							(
								(item.getId() == null || !item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen")) &&
								authInfo.getCatalogAuthInfo().isUsableSearch() &&
								authInfo.getCatalogAuthInfo().isUsablePopup(item.getText()) &&
								item.isApplyVersion(fullVersion)
							) ||
							(
								item.getId() != null &&
								item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen") &&
								PluginInstance.getInstance().getLicenseInfo().isInternal()
							)
						)
					) {
					Image image = null;
					
					if (item.getIcon() != null && item.getIcon().length() > 0) {
						image = pluginInstance.getImage(item.getIcon());
					}
					
					LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
					// Items bound to a customer name appear only when it equals the licensed
					// customer name.
					if (item.getCustomerName() != null && !licenseInfo.getCustomerName().equals(item.getCustomerName())) continue;
					
					String text = item.getText();
					// Leaves become push or check items. Other items become cascades whose
					// children are built recursively.
					if (item.isLeaf()) {
						MenuItem menuItem = null;
						if (item.isCheckStyle()) {
							menuItem = new MenuItem(parent, SWT.CHECK);
							// Check-style items show whether the row-detail pane is currently
							// visible.
							if (rowDetailComposite != null) {
								menuItem.setSelection(rowDetailComposite.isVisible());
							}
						} else
							menuItem = new MenuItem(parent, SWT.PUSH);
						
						String shortCut = item.getShortCut();
						String toolTip = item.getToolTip();
						
						if (shortCut != null) {
							// A shortcut is only shown after a tab in the label. No key binding is
							// created here.
							menuItem.setText(new StringBuilder(String.valueOf(text)).append("\t").append(shortCut).toString());
						} else {
							menuItem.setText(text);
						}
							
						if (image != null) menuItem.setImage(image);
						if (toolTip != null) menuItem.setToolTipText(toolTip); 
						// widgetSelected reads this PopupItem back from the menu item.
						menuItem.setData(item);
						
						boolean isEnable = true;
						
						// Each ParamItem names a column and a required value. Items whose name or
						// value is null are skipped.
						List params = item.getParamItems(); 
						if (params != null) {
							Iterator paramIter = params.iterator();
							while(paramIter.hasNext() && isEnable) {
								ParamItem param = (ParamItem) paramIter.next();
								String name = param.getName();
								String value = param.getValue();
								
								if (name == null || value == null) continue;
								
								if (viewer != null) {
									Grid grid = viewer.getGrid();
									for(int i=0; i<grid.getColumnCount() && isEnable; i++) {
										//compare param with current selection
										if (grid.getColumn(i).getText().equals(name)) {
											// The Grid compares the displayed text of the matching
											// column in the first selected row. A param TYPE=T
											// against a cell showing V disables the item.
											GridItem[] selectionGrid = grid.getSelection();
											if (selectionGrid != null && selectionGrid.length > 0) {
												GridItem gridValue = selectionGrid[0];
												if (!gridValue.getText(i).equals(value)) {
													isEnable = false;
												}
											}
										}
									}
								} else if (dsNatTable != null) {
									// The NatTable compares the param string with the raw cell
									// object using equals, and only the first selected row is
									// checked.
									List<String> columnList = dsNatTable.getColumnList();
									for(int i=0; i<columnList.size() && isEnable; i++) {
										if (columnList.get(i).equals(name)) {
											List selectionRows = dsNatTable.getSelectionRows();
											if (selectionRows != null && selectionRows.size() > 0) {
												List selectionRow = (List) selectionRows.get(0);
												if (!value.equals(selectionRow.get(i))) {
													isEnable = false;
												}
											}
										}
									}
								}
							}
						}
						// Disabled items get no listener, so clicking them cannot start an action.
						menuItem.setEnabled(isEnable);
						if (isEnable) menuItem.addSelectionListener(listener);
					} else {
						MenuItem menuItem = new MenuItem(parent, SWT.CASCADE);
						menuItem.setText(text);
						if (image != null) menuItem.setImage(image);
						
						Menu subMenu = new Menu(menuItem);
						menuItem.setMenu(subMenu);
						
						// Children are built with the same listener, so submenu items dispatch the
						// same way.
						makePopupMenu(subMenu, item.getChilds(), listener);
					}
				} else {
					// Separators are kept when visible and valid for the version. Separators
					// marked as popup are still not added by the branch above.
					if (item.isVisible() &&
						item.isSeparator() &&
						item.isApplyVersion(fullVersion)) {
						new MenuItem(parent, SWT.SEPARATOR);
					}
				}
			}
			
			// drop a trailing separator
			if (parent.getItemCount() > 0) {
				// Only a separator in the last position is removed. Leading or doubled separators
				// stay.
				MenuItem menuItem = parent.getItem(parent.getItemCount() - 1);
				if (menuItem.getStyle() == SWT.SEPARATOR) {
					menuItem.dispose();
				}
			}
		}
	}	

	/**
	 * Supplies the Grid viewer with a result's rows and builds the column headers when the input
	 * changes. Headers are rebuilt only when there were none before, so inputs with the same
	 * columns keep the existing ones.
	 */
	public class ObjectGridContentProvider implements
	IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
			// The viewer is captured on the first inputChanged call and cleared in dispose.
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
			
			// Nothing is rebuilt when the same input object is set again.
			if (oldInput != newInput) {
				Grid grid = (Grid) viewer.getControl();
				
				// A non-null old input must be an ISqlResult.
				ISqlResult oldResult = (oldInput == null) ? null : (ISqlResult) oldInput;
				//set the header when the old input had no columns or the grid has none yet
				if (oldInput == null || 
					(oldInput != null && (oldResult.getColumns() == null || oldResult.getColumns().size() == 0)) ||
					grid.getColumnCount() == 0) {
					// Headers are rebuilt when there was no old input, when the old result had no
					// columns, or when the grid has no columns. A new input on a grid that already
					// has columns keeps those columns.
					ISqlResult result = (ISqlResult)newInput;
					if (result != null) {
						setGridHeader(grid, result.getColumnsArray());
					}
				}
			}
		}

		/**
		 * Dropping the viewer lets the next inputChanged capture whichever viewer is current.
		 */
		public void dispose() {
			viewer = null;
		}

		/**
		 * The input must be an ISqlResult. Its row list becomes the viewer's elements, one element
		 * per row object.
		 */
		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult) parent;
			
			List rows = result.getRows();
			return rows.toArray();
		}

		/**
		 * No-op. Property changes do not affect the content.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	//filter composite listener
	protected class FilterCompositeMouseListener extends MouseAdapter {
		/**
		 * One instance serves all four filter buttons.
		 */
		public FilterCompositeMouseListener() {
		}
		
		/**
		 * Acts on mouse-up and dispatches by comparing the source button with each filter button.
		 */
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			
			Object source = e.getSource();
			
			if (source instanceof Button) {
				Button sourceBtn = (Button) source;
				if (sourceBtn.equals((filterComposite.getGoBtn()))) {
					//process 'go' button
					eventProcessGoButton();
				} else if (sourceBtn.equals((filterComposite.getNextBtn()))) {
					//process 'next' button
					eventProcessNextButton();
				} else if (sourceBtn.equals((filterComposite.getSaveBtn()))) {
					// The Save button uses the export without a file name.
					eventProcessSaveButtonAsDDE();
				} else if (sourceBtn.equals(filterComposite.getInitFilterBtn())) {
					// Init resets the filter fields without running a query.
					filterComposite.initFilterParams();
				} 
			}
		}
	}
	
    /**
     * No-op here. mouseDoubleClick calls it only when self is an ObjectBrowserCompositeWithViewer,
     * passing the double-clicked row's column names and values.
     */
    protected void showSource(List columnList, List row) {
		
	}

	/**
	 * Builds and opens the right-click popup menu on the Grid or NatTable, and updates the detail
	 * pane and source hook on double-click. One PopupMenuSelectionListener is reused, and its
	 * control is switched on each right-click.
	 */
	private class GridViewerMouseListener extends MouseAdapter {
		private PopupMenuSelectionListener listener = null;
		
		public GridViewerMouseListener() {
			listener = new PopupMenuSelectionListener();
		}
		
		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
		}

		/**
		 * Popups open on mouse-up of button 3, the right mouse button in SWT.
		 */
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			
			if (e.button == 3) {
				//popup
				if (e.getSource() instanceof Grid) {
					Grid grid = (Grid) e.getSource();
					
					// The control is set before the menu is built, so the menu's actions read the
					// selection of the table just clicked.
					listener.setControl(grid);
					// The Grid opens a menu only for clicks below the header row, or anywhere when
					// the header is hidden, and only when a result exists and a row is selected.
					if (((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) && 
						model.getResult() != null && grid.getSelectionIndex() != -1) {
						
						// Any earlier menu is disposed and rebuilt, so enabled states follow the
						// current selection.
						Menu popup = grid.getMenu();
						if (popup != null) {
							popup.dispose();
							popup = null;
						}
						
						if (popup == null) {	
							PopupItem popupModel = model.getNavigationPopupInfo();
							
							// Without a navigation popup tree there is nothing to show.
							if (popupModel == null) return;
							
							Vector childs = popupModel.getChilds();
							
							// The menu is created and shown only when the tree has children.
							if (childs.size() > 0) {							
								popup = new Menu(grid.getShell(), SWT.POP_UP);	
								makePopupMenu(popup, childs, listener);
								grid.setMenu(popup);
								popup.setVisible(true);
							}
						} else {
							popup.setVisible(true);
						}
					} 
				} else if (e.getSource() instanceof NatTable) {
					NatTable natTable = (NatTable) e.getSource();
					// NatTable menus open only for clicks in the body region. A click elsewhere
					// hides a menu that is already set.
					boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
					
					if (isBodyRegion) {
						listener.setControl(natTable);
						
						// As with the Grid, the previous menu is disposed and rebuilt on every
						// right-click.
						Menu popup = natTable.getMenu();
						if (popup != null) {
							popup.dispose();
							popup = null;
						}
						
						if (popup == null) {
							//get popup model
							PopupItem popupModel = model.getNavigationPopupInfo();
							
							if (popupModel == null) return;
							
							Vector childs = popupModel.getChilds();
							
							// The menu is created even with no navigation items, so the freeze and
							// select items are always added to it.
							popup = new Menu(natTable.getShell(), SWT.POP_UP);
							
							if (childs.size() > 0) {												
								makePopupMenu(popup, childs, listener);
								natTable.setMenu(popup);
								popup.setVisible(true);
								// This separator is added after the navigation items and before
								// the freeze and select items.
								new MenuItem(popup, SWT.SEPARATOR);	
							}
							
							//make frozen menu
							makeFrozenMenu(popup, natTable);				
						}
					} else if (natTable.getMenu() != null) {
						natTable.getMenu().setVisible(false);
					}
				}
			}
		}
		
		/**
		 * Adds three NatTable items: a freeze toggle whose check state comes from
		 * dsNatTable.isFrozen, select-all, and select-column. The shortcut text is only part of
		 * the labels.
		 */
		private void makeFrozenMenu(Menu menu, final NatTable natTable) {
			// freeze/unfreeze menu
			MenuItem subMenuItem = new MenuItem(menu, SWT.CHECK);
			subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_FROZEN)).append("\t").append("Shift+Ctrl+F").toString());
			subMenuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/FreezePane.png"));
			subMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Runs NatTable's FreezeGridAction with true on the table that owns the menu.
					FreezeGridAction action = new FreezeGridAction(true);
					action.run(natTable, null);
				}
			});
			// Reads dsNatTable, the NatTable of this tab, to show the current freeze state.
			subMenuItem.setSelection(dsNatTable.isFrozen());
			
			// selectall menu
			subMenuItem = new MenuItem(menu, SWT.NONE);
			subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_SELECTALL)).append("\t").append("Ctrl+A").toString());
			subMenuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/SelectAll.png"));
			subMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					natTable.doCommand(new SelectAllCommand());
				}
			});
			
			// select column
			subMenuItem = new MenuItem(menu, SWT.NONE);
			subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_SELECTCOLUMN)).append("\t").append("Ctrl+Click(On Header)").toString());
			subMenuItem.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/SelectColumns.png"));
			subMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Uses the first selected column position. With no selected column nothing
					// happens.
					int[] columnPositions = dsNatTable.getSelectionLayer().getSelectedColumnPositions();
					if(columnPositions.length > 0) {
						// Selects that column from row 0 with the control flag set and shift off.
						natTable.doCommand(new SelectColumnCommand(dsNatTable.getSelectionLayer(), columnPositions[0], 0, false, true));
					}
				}
			});
		}
		
		/**
		 * On double-click, collects header names and the first selected row. The Grid gives
		 * displayed texts, and the NatTable gives raw values, only for body clicks. Those values
		 * then update the detail pane when it is set to run from the grid, and are passed to
		 * showSource.
		 */
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			super.mouseDoubleClick(e);
			
			List columnList = new ArrayList();
			List selectedRow = new ArrayList();
			
			if (e.getSource() instanceof Grid) {
				Grid grid = (Grid) e.getSource();
	
				GridColumn[] columns = grid.getColumns();
				GridItem[] tableItem = grid.getSelection();
				
				// The Grid contributes values only when it has columns and a selected row.
				if (columns.length > 0 && tableItem.length > 0) {
					for(int i=0; i<columns.length; i++) {
						columnList.add(columns[i].getText());
						selectedRow.add(tableItem[0].getText(i));
					}
				}
			} else if (e.getSource() instanceof NatTable) {
				NatTable natTable = (NatTable) e.getSource();
				
				boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
				
				if (isBodyRegion) {
					DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
					
					if (xmNatTable != null) {
						List<String> columns = xmNatTable.getColumnList();
						List selectionRows = xmNatTable.getSelectionRows();
						
						// The NatTable path needs a selection list and uses its first row.
						if (selectionRows != null) {
							List row = (List) selectionRows.get(0);
							
							columnList.addAll(columns);
							selectedRow.addAll(row);
						}
					}
				}
			}
			
			// The detail pane updates from a double-click only when its item is set to execute
			// from the grid.
			if (detailItem != null && detailComposite != null && detailItem.isExecuteFromGrid()) {
				for(int i=0; i<detailItem.getParamItems().size(); i++) {
					ParamItem item = (ParamItem) detailItem.getParamItems().get(i);
					// Detail parameters with no matching column are added from the
					// DB2ControlSystemAction execution map, keyed by the parameter's property. For
					// other actions these parameters are left out.
					if (!columnList.contains(item.getName())) {
						if (model.getAction() instanceof DB2ControlSystemAction) {
							Object value = ((DB2ControlSystemAction)model.getAction()).getExecutionParam().get(item.getProperty());
							
							columnList.add(item.getName());
							selectedRow.add(value);
						}
					}
				}
		
				// The pane updates only when at least one column and value were gathered.
				if (columnList.size() > 0 && selectedRow.size() > 0) {
					detailComposite.update(columnList, selectedRow);
				}	
			}
			
			// The source hook runs only for the ObjectBrowserCompositeWithViewer type and only
			// with a non-empty row.
			if (columnList.size() > 0 && selectedRow.size() > 0 && self instanceof ObjectBrowserCompositeWithViewer) {
				showSource(columnList, selectedRow);
			}
		}
	}	
}
