/*
 * Builds a bordered tab folder and fills it with tablespace tabs for whichever database connection
 * is selected. selectConnection stores the connection key in the key holder, adds the fixed tabs
 * chosen by the connection's kind code, then passes each tab the key and loads it. The open*Tab
 * methods add closable tabs on demand; they read the key back through getConnectionKey and hand
 * the shared menu listener to the new panel. The constructor runs applyLayout first, because every
 * tab is created inside tabFolder and that field is null until then.
 */
package org.zendarex.angelus.product.functions.database;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.database.monitor.ConnectionKeyHolder;
import org.zendarex.angelus.product.functions.objectinfo.ObjectInfoView;
import org.zendarex.angelus.product.functions.objectinfo.TablespaceContainerPanel;
import org.zendarex.angelus.product.functions.objectinfo.TablespaceFileSystemPanel;
import org.zendarex.angelus.product.functions.objectinfo.TablespaceView;
import org.zendarex.angelus.product.functions.tablespace.DataFilePanel;
import org.zendarex.angelus.product.functions.tablespace.TablespaceComposite;
import org.zendarex.angelus.product.functions.tablespace.TablespaceDetailPanel;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * @UI Name : TablespaceViewComposite<br>
 * @UI Description 연결된 DB 종류에 따라 Tablespace 조회 탭들을 구성하는 Composite<br>
 */

public class TablespaceViewComposite extends ConnectionViewSubComposite{

	/**
	 * Holds the current connection key; getConnectionKey reads it back and dispose releases it.
	 */
	private ConnectionKeyHolder service;
	
	/** List Tab - 조회 */
	private TablespaceView listTab;
	
	/** ObjectInfo Tab */
	private TablespaceFileSystemPanel objectTab;
	
	/** File System Tab */
	private TablespaceComposite fsTab;
	
	/** Data File Tab */
	private DataFilePanel viewTab;
	
	/**
	 * Menu and selection listener shared by the list tab, the file system tab and every detail tab
	 * opened later; it gets this composite as its callback and is kept in step with the connection
	 * key.
	 */
	private ObjectBrowserMenuListener controller = null;
	
	private TablespaceViewComposite self = null;
	
	private CTabFolder tabFolder = null;
	
	public TablespaceViewComposite(Composite parent, int style) {
		super(parent, style);
		
		// The key holder and listener are created before applyLayout so both exist before any tab
		// can refer to them.
		this.service = new ConnectionKeyHolder();
		controller = new ObjectBrowserMenuListener() ;
		
		controller.setCallback(this);
		self = this;
		
		// Creates tabFolder; selectConnection and every open*Tab method need it.
		applyLayout(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getConnectionKey(){
		return service.getConnectionKey();
	}
	
	/**
	 * 선택된 DB 종류에 따라 해당 tab을 생성하고 조회한다.
	 * @param connectionBase 선택된 DB 연결 정보
	 */
	public void selectConnection(CatalogConnectionBase connectionBase){
		// A null connection leaves the stored key, the tabs and the listener unchanged.
		if(null != connectionBase){
			String connectionKey = connectionBase.getConnectionKey() ;
			service.setConnectionKey(connectionKey);
			
			// Kind 1 gets the list and object tabs, while kinds 3 and 8 share the file system and
			// data file tabs. Any other value adds no tabs, but the key is still stored and passed
			// to the listener.
			switch(connectionBase.getKindOfDB()){
				case 1 :{
					addListTab();
					addObjectTab();
					if(null != listTab){
						listTab.setConnectionKey(connectionKey);
						listTab.load();
					}
					if(null != objectTab){
						objectTab.setConnectionKey(connectionKey);
						objectTab.load();
					}
					break ;
				}
				case 3 :
				case 8 :{
					addFsTab();
					addViewTab();
					if(null != fsTab){
						fsTab.setConnectionKey(connectionKey);
						fsTab.load();
					}
					if(null != viewTab){
						viewTab.setConnectionKey(connectionKey);
						viewTab.load();
					}
					break;
				}
			}
			// Shows the first tab after the tabs are added and loaded.
			this.tabFolder.setSelection(0) ;
			// The listener gets the same key as the tabs, so tabs it opens later query the same
			// connection.
			controller.setConnectionKey(connectionKey);
		}
	}

	/**
	 * List 조회용 layout을 생성한다.
	 * @param parent the shell for this layout
	 */
	public void applyLayout(Composite parent) {

		// One column with all spacing and margins at zero, so the inner panel fills this composite
		// edge to edge.
		GridLayout layout = new GridLayout(	1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout panelLayout = new GridLayout(1, false);
		panelLayout.horizontalSpacing = 0;
		panelLayout.verticalSpacing = 0;
		panelLayout.marginHeight = 0;
		panelLayout.marginWidth = 0;
		panel.setLayout(panelLayout);
		// Grabs spare space in both directions so the panel, and the tab folder below it, resize
		// with the view.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(gd);

		//TabFolder생성
		tabFolder = new CTabFolder(panel, SWT.BORDER | SWT.FLAT | SWT.TOP);
		GridLayout tabFolderLayout = new GridLayout(1, false);
		tabFolderLayout.marginHeight = 0;
		tabFolderLayout.marginWidth = 0;
		tabFolder.setLayout(tabFolderLayout);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(gd);
		// Non-simple mode draws the tabs with curved edges; each tab header is 20 pixels high.
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		// The theme colour goes on the outer composite, and the tab folder gets its own theme
		// colour and font above.
		ResourceFactory.applyThemeCompositeColor(parent);

	}
	
	// create a list tab
	private void addListTab() {
		// The item is created first and its control is built with tabFolder as parent, since SWT
		// accepts as a tab's control only a child of the folder.
		CTabItem item = new CTabItem(tabFolder, SWT.NULL);
		item.setText(Messages.tablespaceTab);
		item.setToolTipText(Messages.tablespaceTab);
		
		listTab = new TablespaceView(tabFolder, SWT.NONE);
		// Selections in the list go to the shared listener; the object tab added next gets no
		// listener.
		listTab.setSelectionListener(controller);
		
		item.setControl(listTab);
		//Disable close button when make a tab item
		item.setShowClose(false);
	}
	
	// create a object tab
	private void addObjectTab(){
		CTabItem item = new CTabItem(tabFolder,SWT.NULL);
		item.setText(Messages.objectInfoTab);
		item.setToolTipText(Messages.objectInfoTab);
		
		objectTab = new TablespaceFileSystemPanel(tabFolder,SWT.NONE);
		
		item.setControl(objectTab);
		item.setShowClose(false);
	}

	// create file system tab
	private void addFsTab() {
		// Uses the same tab label as the list tab, so both connection groups show the same title
		// on the first tab.
		CTabItem item = new CTabItem(tabFolder, SWT.NULL);
		item.setText(Messages.tablespaceTab);
		item.setToolTipText(Messages.tablespaceTab);
		
		fsTab = new TablespaceComposite(tabFolder, SWT.NONE);
		fsTab.setSelectionListener(controller);
		
		item.setControl(fsTab);
		//Disable close button when make a tab item
		item.setShowClose(false);
	}

	//Create a datafile view tab
	private void addViewTab() {
		CTabItem item = new CTabItem(tabFolder, SWT.NULL);
		item.setText(Messages.dataFileTab);
		item.setToolTipText(Messages.dataFileTab);
		
		viewTab = new DataFilePanel(tabFolder, SWT.NONE);
		item.setControl(viewTab);
		
		//Disable close button when make a tab item
		item.setShowClose(false);
	}
	
	/**
	 * 선택한 tablespace의 객체 정보 탭을 오픈한다.<br/>
	 * @param tablespaceName the tablespace Name clicked by user
	 * @param rs the detail info for this tablespace
	 */
	public void openDetailTab(String tablespaceName, Object rs){
		// Angle brackets mark tabs opened on demand, which unlike the fixed tabs can be closed.
		CTabItem item = new CTabItem(this.tabFolder, SWT.NULL);
		item.setText("<" + Messages.objectInfoTab + ">");
		item.setToolTipText(Messages.objectInfoTab);
		
		
		TablespaceFileSystemPanel objectInfoTab = new TablespaceFileSystemPanel(this.tabFolder, SWT.NONE);
		// The tablespace selection and the key are set before load, because load uses both.
		objectInfoTab.setTbspSelection(tablespaceName, rs);
		//set the same connection key in ObjectInfoTab
		objectInfoTab.setConnectionKey(this.getConnectionKey());
		//load the object info
		objectInfoTab.load() ;
		
		item.setControl(objectInfoTab);
		item.setShowClose(true);
		
		//set the focus to the newly added tab
		this.tabFolder.setSelection(item);
		ResourceFactory.applyThemeCompositeColor(objectInfoTab);

	}

	/**
	 * 연결된 DB 종류에 맞는 상세 탭을 오픈한다.
	 */
	public void openChartTab(Object atableName, Object auseSpace, Object allocated, double arrowCnt){
		// The item is added before the key and kind checks, so if the key is null, no connection
		// info is found, or the kind is not 1, 3 or 8, it stays in the folder without a control.
		CTabItem item = new CTabItem(tabFolder, SWT.NULL);
		item.setText("<" + Messages.detailTab + ">");
		item.setToolTipText(Messages.detailTab);

		String connectionKey = this.getConnectionKey() ;
		if(null != connectionKey) {
			CatalogConnectionBase connectionBase = WorkbenchManager.getInstance().getConnectionInfo(connectionKey) ;
			
			if(null != connectionBase) {
				switch(connectionBase.getKindOfDB()) {
					case 3 : 
					case 8 : {
						TablespaceDetailPanel panel = new TablespaceDetailPanel(this.tabFolder, SWT.NONE);
						panel.setConnectionKey(this.getConnectionKey());
						// Kinds 3 and 8 ignore the table name and get the row count boxed as a
						// Double; kind 1 gets all four values as passed.
						panel.setSummary(auseSpace, allocated, Double.valueOf(arrowCnt));
						panel.setSelectionListener(this.controller);
						

						item.setControl(panel);
						item.setShowClose(true);
						
						//set the focus to the newly added tab
						tabFolder.setSelection(item);
						ResourceFactory.applyThemeCompositeColor(panel);
						break;
						
					}
					case 1 :{
						ObjectInfoView objectInfoTab = new ObjectInfoView(this.tabFolder, SWT.NONE);
						objectInfoTab.setConnectionKey(this.getConnectionKey());
						objectInfoTab.setObjectInfo(atableName, auseSpace, allocated, arrowCnt);
						objectInfoTab.setMenuListener(this.controller);
						
						item.setControl(objectInfoTab);
						item.setShowClose(true);
						
						tabFolder.setSelection(item);
						ResourceFactory.applyThemeCompositeColor(objectInfoTab);
						break ;
					}
				}
				
			}
		}

	}


	//Open a tab of list for container
	public void openReportTab(Object fsType, Object fsId, String mode){
		CTabItem item = new CTabItem(tabFolder, SWT.NULL);
		item.setText("<" + Messages.containerTab + ">");
		item.setToolTipText(Messages.containerTab);
		
		
		// The container panel gets the key before loadTbsp, and the shared listener after it.
		TablespaceContainerPanel container = new TablespaceContainerPanel(tabFolder, SWT.NONE);
		container.setConnectionKey(this.getConnectionKey());
		container.loadTbsp(fsType, fsId, mode);
		
		container.setFsMenuListener(this.controller);
		
		item.setControl(container);
		item.setShowClose(true);
		
		tabFolder.setSelection(item);
		ResourceFactory.applyThemeCompositeColor(container);

		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// The key holder is released before the widget tree is disposed.
		service.release();
		super.dispose();
	}
}
