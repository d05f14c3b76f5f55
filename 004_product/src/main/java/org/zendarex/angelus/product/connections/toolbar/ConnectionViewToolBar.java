/*
 * Builds a vertical SWT tool bar for a connection view, with buttons that depend on the concrete
 * ConnectionInfo subtype. The constructor only lays out an empty ToolBar. Buttons appear when
 * setConnectionInfo calls createButtons, which adds the property button once and adds the
 * connection-specific set only while btnSQLWorkspace is still null. One shared
 * ButtonSelectListener maps the clicked item to a ConnectionView call or a sub-composite lookup,
 * so setConnectionView has to run before the first click. setEnableForNGLS6 lets callers enable or
 * disable the Angelus6 analyzer button after it is built.
 */
package org.zendarex.angelus.product.connections.toolbar;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.Angelus6Info;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 연결 View 상단에 표시되는 툴바
 * 
 *
 */ 
public class ConnectionViewToolBar extends Composite implements IExported {
	/**
	 * Owning view that the listener calls into. It stays null until setConnectionView is called.
	 */
	private ConnectionView view				= null;
	/**
	 * Holds the ConnectionInfo last passed to setConnectionInfo.
	 */
	private ConnectionInfo connInfo			= null;
	private ToolBar toolBar					= null;
	/**
	 * Each button field stays null until createButtons makes it, and which fields are filled
	 * depends on the connection type. The listener's equals checks against a field that is still
	 * null are simply false.
	 */
	private ToolItem btnProperty			= null;
	private ToolItem btnObjectBrowser		= null; 
	private ToolItem btnSQLWorkspace		= null; 
	private ToolItem btnSQLIterator			= null;
	private ToolItem btnTbspManager			= null; 
	private ToolItem btnTraceAnalyzer		= null; 
	private ToolItem btnSearchSQLID			= null;
	private ToolItem btnRefreshAssist		= null;
	private ToolItem btnNGLS6Analyzer		= null; 
	/**
	 * A single listener instance shared by every button. It is created in the constructor because
	 * createButton registers it on each item.
	 */
	private ButtonSelectListener selectListener = null;
	
	/**
	 * The tooltip strings also serve as the button caption when createButton gets no image.
	 */
	public static final String TOOLTIP_PROPERTIES			= NLS_Constants.LABEL_CONNECTION_PROPERTIES;
	public static final String TOOLTIP_CONNECTION			= NLS_Constants.LABEL_CONNECTION;
	public static final String TOOLTIP_DISCONNECTION		= NLS_Constants.LABEL_DISCONNECTION;
	public static final String TOOLTIP_OBJECT_BROWSER 		= NLS_Constants.TOOLTIP_OBJECT_BROWSER;
	public static final String TOOLTIP_SQL_WORKSPACE		= NLS_Constants.TOOLTIP_SQL_WORKSPACE;
	public static final String TOOLTIP_SQL_ITERATOR			= NLS_Constants.TOOLTIP_SQL_ITERATOR;
	public static final String TOOLTIP_TBSP_MANAGER			= NLS_Constants.TOOLTIP_TBSP_MANAGER;
	public static final String TOOLTIP_TRACE_ANALYZER		= NLS_Constants.TOOLTIP_TRACE_ANALYZER;
	public static final String TOOLTIP_SEARCH_SQLID			= NLS_Constants.TOOLTIP_SEARCH_SQLID;
	public static final String TOOLTIP_REFRESH_ASSIST		= NLS_Constants.TOOLTIP_REFRESH_ASSIST;
	public static final String TOOLTIP_NGLS6_ANALYZER		= NLS_Constants.TOOLTIP_NGLS6_ANALYZER;
	
	/**
	 * 연결 View 상단에 표시되는 툴바를 만든다
	 * 
	 * @param parent 부모 컴포짓
	 * @param style 스타일
	 */
	public ConnectionViewToolBar(Composite parent, int style) {
		super(parent, style);
		// One column with no margins except 3 pixels at the top, so the tool bar sits flush
		// against the view.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing	= 2;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 3;
		gridLayout.marginBottom			= 0;
		gridLayout.marginLeft			= 0;
		gridLayout.marginRight			= 0;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		this.setLayout(gridLayout);

		// The listener must exist before any createButton call, or the items would be registered
		// with a null listener.
		selectListener = new ButtonSelectListener();
		// VERTICAL stacks the buttons in a column, and WRAP lets them flow into another column
		// when the height is too small.
		toolBar = new ToolBar(this, SWT.FLAT | SWT.VERTICAL | SWT.WRAP);
		// Centered horizontally and filling the vertical space, which gives WRAP a bounded height
		// to wrap against.
		toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
	}
	
	
	/**
	 * 버튼들을 만든다.
	 * 
	 * @param parent 부모 컴포짓
	 * @param connInfo 연결 정보
	 */
	private void createButtons(Composite parent, ConnectionInfo connInfo) {
		// Images are looked up by path from the plugin instance. A null image makes createButton
		// fall back to a text caption.
		PluginInstance plugInstance = PluginInstance.getInstance();
		
		// The property button is created only once and stays disabled until a connection other
		// than ConnectionInfoNONE arrives.
		if (btnProperty == null) {
			btnProperty	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/DB_Properties_24.png"), TOOLTIP_PROPERTIES);
			btnProperty.setEnabled(false);
		}
		
		// btnSQLWorkspace acts as the "already built" flag, because each type branch below sets
		// it. A call with ConnectionInfoNONE leaves it null, so a later call with a real
		// connection still builds the buttons.
		if (btnSQLWorkspace == null) {
			// This both enables the property button and separates it from the connection-specific
			// buttons.
			if (!(connInfo instanceof ConnectionInfoNONE)) {
				btnProperty.setEnabled(true);
				new ToolItem(toolBar, SWT.SEPARATOR);
			}
			
			// DB2 gets object browser, SQL workspace, SQL iterator and tablespace manager, in that
			// order.
			if (connInfo instanceof ConnectionInfoDB2) {
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
				btnTbspManager		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/Tablespace_24.png"), TOOLTIP_TBSP_MANAGER);
			} else if (connInfo instanceof ConnectionInfoORACLE) {
				LicenseInfo licInfo = LicenseInfo.getLicenseInfo();

				// The analyzer button is added only when a license exists and reports Angelus6. It
				// is created first, so it sits directly under the separator for Oracle.
				if (licInfo != null && licInfo.isAngelus6()) {
					btnNGLS6Analyzer		= createButton(toolBar, plugInstance.getImage("icons/angelus6/angelus6_24x24.png"), TOOLTIP_NGLS6_ANALYZER);
					Angelus6Info ngls6Info = connInfo.getAngelus6Info();
					
					// The button starts enabled only when the connection carries an Angelus6Info
					// that is enabled; setEnableForNGLS6 can change this later.
					if (ngls6Info != null && ngls6Info.isEnable()) {
						btnNGLS6Analyzer.setEnabled(true);
					} else {
						btnNGLS6Analyzer.setEnabled(false);
					}
				}

				// Oracle gets the same four buttons as DB2, plus the trace analyzer and SQL ID
				// search.
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
				btnTbspManager		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/Tablespace_24.png"), TOOLTIP_TBSP_MANAGER);
				btnTraceAnalyzer	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/TraceAnalyzer_24.png"), TOOLTIP_TRACE_ANALYZER);
				btnSearchSQLID		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SearchSqlID_24.png"), TOOLTIP_SEARCH_SQLID);
			} else if (connInfo instanceof ConnectionInfoMARIADB) {
				// MariaDB, MySQL, PostgreSQL and SQL Server each get only the object browser, SQL
				// workspace and SQL iterator.
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
			} else if (connInfo instanceof ConnectionInfoMYSQL) {
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
			} else if (connInfo instanceof ConnectionInfoPOSTGRES) {
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
			} else if (connInfo instanceof ConnectionInfoMSSQL) {
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
			} else if (connInfo instanceof ConnectionInfoTIBERO) {
				// Tibero gets the DB2 set plus SQL ID search, but no trace analyzer or Angelus6
				// analyzer.
				btnObjectBrowser	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/ObjectBrowser_24.png"), TOOLTIP_OBJECT_BROWSER);
				btnSQLWorkspace		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLWorkspace_24.png"), TOOLTIP_SQL_WORKSPACE);
				btnSQLIterator		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SQLIterator_24.png"), TOOLTIP_SQL_ITERATOR);
				btnTbspManager		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/Tablespace_24.png"), TOOLTIP_TBSP_MANAGER);
				btnSearchSQLID		= createButton(toolBar, plugInstance.getImage("icons/angelus/major/SearchSqlID_24.png"), TOOLTIP_SEARCH_SQLID);
			}
			
			// A second separator and the refresh button always come last for any real connection.
			if (!(connInfo instanceof ConnectionInfoNONE)) {
				new ToolItem(toolBar, SWT.SEPARATOR);
				btnRefreshAssist	= createButton(toolBar, plugInstance.getImage("icons/angelus/major/Refresh_24.png"), TOOLTIP_REFRESH_ASSIST);
			}
		}
		
		// Re-lays out this composite so the newly added items get space.
		this.layout();
	}
	
	
	/**
	 * 버튼 생성
	 * 
	 * @param toolBar 부모 컴포짓
	 * @param image 이미지
	 * @param toolTip 툴팁 텍스트 
	 * @return 만들어진 Tool Item
	 */
	private ToolItem createButton(ToolBar toolBar, Image image, String toolTip) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		
		// With no image the item shows the tooltip string as its label, so it stays clickable and
		// readable.
		if (image != null) {
			item.setImage(image);
		} else {
			item.setText(toolTip);
		}
		
		item.setToolTipText(toolTip);
		// Every button reports to the same listener, which tells the buttons apart by comparing
		// against the fields.
		item.addSelectionListener(selectListener);
		return item;
	}
	
	
	/**
	 * 연결 정보 설정
	 * 
	 * @param connInfo 연결 정보 설정
	 */
	public void setConnectionInfo(ConnectionInfo connInfo) {
		// Can be called more than once; createButtons decides from the existing fields whether
		// anything is added.
		this.connInfo = connInfo;
		this.createButtons(this, connInfo);
	}
	
	
	/**
	 * 상위 뷰 설정
	 * 
	 * @param view 연결 뷰
	 */
	public void setConnectionView(ConnectionView view) {
		// Must be set before the user clicks any button, since the listener dereferences view
		// without a check.
		this.view = view;
	}
	
	
	
	/**
	 * 버튼 이벤트 리스너
	 *
	 */
	private class ButtonSelectListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Only ToolItem sources are handled; any other source is ignored.
			Object source = event.getSource();
			
			if (source instanceof ToolItem) {
				ConnectionViewSubComposite subComposite = null;
				ToolItem selectedItem = (ToolItem)source;
				
				// The property, SQL ID search and refresh buttons call the view directly and leave
				// subComposite null. The other buttons look up a sub-composite by its string key.
				if (selectedItem.equals(btnProperty)) {
					view.openConnectProperty();
				} else if (selectedItem.equals(btnObjectBrowser)) {
					subComposite = view.getSubComposite("angelus.Connection.ObjectBrowser");
				} else if (selectedItem.equals(btnSQLWorkspace)) {
					subComposite = view.getSubComposite("angelus.Connection.SQLWorkspace");
				} else if (selectedItem.equals(btnSQLIterator)) {
					subComposite = view.getSubComposite("angelus.Connection.TimerSQL");				
				} else if (selectedItem.equals(btnTbspManager)) {
					subComposite = view.getSubComposite("angelus.Connection.TablespaceManager");					
				} else if (selectedItem.equals(btnTraceAnalyzer)) {
					subComposite = view.getSubComposite("angelus.Connection.TraceAnalyzer");
				} else if (selectedItem.equals(btnSearchSQLID)) {
					view.openSearchSQLID();	
				} else if (selectedItem.equals(btnRefreshAssist)) {
					view.refreshAssistant();	
				} else if (selectedItem.equals(btnNGLS6Analyzer)) {
					subComposite = view.getSubComposite("angelus.Connection.Angelus6Analyzer");
				}
				
				// Skipped for the direct-call buttons, and also whenever getSubComposite yields
				// null.
				if (subComposite != null) {
					view.setActivateSubComposite(subComposite);
				}
			}
		}
	}

	
	/**
	 * NGLS6 분석 버튼 활성화/비활성화 설정
	 * 
	 * @param enable 활성화
	 */
	public void setEnableForNGLS6(boolean enable) {
		// The button exists only for an Oracle connection with an Angelus6 license, and it may
		// already be disposed along with the tool bar. Both cases are skipped silently.
		if (btnNGLS6Analyzer != null && !btnNGLS6Analyzer.isDisposed()) {			
			btnNGLS6Analyzer.setEnabled(enable);
		}
	}

	
}
