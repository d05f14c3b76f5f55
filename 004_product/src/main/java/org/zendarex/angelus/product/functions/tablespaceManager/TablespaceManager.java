/*
 * SWT view for a single connection that shows tablespace information in a tab folder. The
 * constructor builds an empty folder. setConnInfo stores the connection key in the model and adds
 * fixed tabs by DB kind: tablespace and file system for kind 1, tablespace and data file for kinds
 * 3 and 8. It then sets the key on each tab's composite and runs execute on it. The navigation
 * listener is given this view, and the public create…TabItem methods add closable, preselected
 * tabs built from passed parameters. Every composite reads the connection key back through
 * getConnectionKey from the model.
 */
package org.zendarex.angelus.product.functions.tablespaceManager;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.ContainerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.FileSystemComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.ObjectInformationComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.TablespaceComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle.DataFileCompositeOra;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle.ObjectInformationCompositeOra;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle.TablespaceCompositeOra;
import org.zendarex.angelus.product.functions.tablespaceManager.model.TBSPManagerViewModel;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TablespaceManager extends ConnectionViewSubComposite {
	/**
	 * Holds the connection key; getConnectionKey returns null until setConnInfo receives non-null
	 * info.
	 */
	private TBSPManagerViewModel model = null;	
	/**
	 * The four fixed-tab composites stay null until setConnInfo creates those of the matching DB
	 * kind.
	 */
	private TablespaceComposite tbspComposite = null;
	private FileSystemComposite fsComposite = null;
	private TablespaceCompositeOra tbspCompositeOra = null;
	private DataFileCompositeOra dataFileCompositeOra = null;
	private TbspManagerNavigationListener navigationListener = null;
	private TablespaceManager self = null;
	
	private CTabFolder tabFolder = null;
	


	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public TablespaceManager(Composite parent, int style) {
		// createComposite must run here because tabFolder, which every tab method uses, is only
		// created there.
		super(parent, style);		
		this.model = new TBSPManagerViewModel();
		this.navigationListener = new TbspManagerNavigationListener(); 
		this.navigationListener.setTbspManagerView(this);
		this.self = this;
		
		// 화면 생성
		createComposite(this);
	}

	/**
	 * 접속 key 반환
	 * 
	 * @return the connectionKey
	 */
	@Override
	public String getConnectionKey() {
		// Every tab composite takes its key from here, so tabs added later use the key stored by
		// the last setConnInfo.
		return model.getConnectionKey();
	}

	/**
	 * @param connInfo
	 */
	public void setConnInfo(ConnectionInfo connInfo){
		// DB Connection 처리
		if(connInfo != null){
			// A null connInfo changes nothing; otherwise each call appends new tabs and keeps the
			// existing ones.
			String connectionKey = connInfo.getConnectionKey();
			this.model.setConnectionKey(connectionKey);
			
			// DB 종류에 따라 분리처리
			switch(connInfo.getKindOfDB()){
				// DB2 처리
				case 1 :					
					// Tabs are created before execute so each composite is already placed in the
					// folder when it starts loading.
					createTablespaceTabItemForDB2();
					createFileSystemTabItemForDB2();
					
					if( tbspComposite != null ){
						tbspComposite.setConnectionKey(connectionKey);					
						tbspComposite.execute();
					}
					if( fsComposite != null ){
						fsComposite.setConnectionKey(connectionKey);
						fsComposite.execute();
					}
					break;					
				// ORACLE, TIBERO 처리
				case 3 : 					
				// Kind 3 falls through to 8, so both kinds use the same Oracle composites.
				case 8 : 
					createTablespaceTabItemForOracle();					
					createDataFileTabItemForOracle();
					
					if( tbspCompositeOra != null ){
						tbspCompositeOra.setConnectionKey(connectionKey);
						tbspCompositeOra.execute();
					}
					if( dataFileCompositeOra != null ){
						dataFileCompositeOra.setConnectionKey(connectionKey);
						dataFileCompositeOra.execute();
					}
					break;
					
				// Other kinds get no tabs, and the setSelection(0) below is then ignored by
				// CTabFolder because the index is out of range.
				default :
					break;
			}		
			
			// Index 0 is the first tab ever appended, the tablespace tab on a first call.
			tabFolder.setSelection(0);
			
			// The listener gets the same key so its navigation requests refer to this connection.
			this.navigationListener.setConnectionKey(connectionKey);
		}		
	}

	
	
	/**
	 * UI 구성
	 * 
	 * @param parent
	 */
	public void createComposite(Composite parent){
		// Zero spacing and margins let the tab folder fill the view edge to edge.
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
 		parent.setLayout(gridLayout);
		
		
        Composite composite = new Composite(parent,SWT.NONE);

        gridLayout = new GridLayout( 1, false );
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing   = 0;
        gridLayout.marginHeight      = 0;
        gridLayout.marginWidth       = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        
		// Kept as a field because every create method adds its tab item here.
		tabFolder = new CTabFolder (composite,SWT.BORDER | SWT.FLAT | SWT.TOP );
		GridLayout layout = new GridLayout(1,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tabFolder.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(gridData);		
		// Non-simple mode gives CTabFolder its curved tab shape; the tab height is fixed at 20
		// pixels.
		tabFolder.setSimple(false);
		tabFolder.setTabHeight( 20 );
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont( tabFolder, "ACTIVE_TAB_HEADER_FONT" );
		// Colours only the controls present now; tabs created later call applyThemeCompositeColor
		// themselves.
		ResourceFactory.applyThemeCompositeColor(parent);
		
		
	}

	
	/**
	 * TABLESPACE TABITEM 생성 (DB2)
	 */
	private void createTablespaceTabItemForDB2(){
		//tablespace
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		tabItem.setText(NLS_Constants.LABEL_TABLESPACE);
		tabItem.setToolTipText(NLS_Constants.LABEL_TABLESPACE);
	
		// Only the tablespace composites get the navigation listener, so they can ask this view
		// for further tabs.
		tbspComposite = new TablespaceComposite(tabFolder, SWT.NONE);
		tbspComposite.setNavigationListener(navigationListener);
		tabItem.setControl(tbspComposite);
		// Fixed tabs cannot be closed, unlike the navigation tabs below, which call
		// setShowClose(true).
		tabItem.setShowClose(false);		
	}

	/**
	 * FileSystem Tabitem 생성 (DB2)
	 */
	private void createFileSystemTabItemForDB2(){
		//FileSystem
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		tabItem.setText(NLS_Constants.LABEL_FileSystem);
		tabItem.setToolTipText(NLS_Constants.LABEL_FileSystem);
		
		fsComposite = new FileSystemComposite(tabFolder, SWT.NONE);
		tabItem.setControl(fsComposite);
		tabItem.setShowClose(false);		
	}
	
	/**
	 * TABLESPACE TABITEM 생성 (ORACLE)
	 */
	private void createTablespaceTabItemForOracle(){
		//tablespace
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		tabItem.setText(NLS_Constants.LABEL_TABLESPACE);
		tabItem.setToolTipText(NLS_Constants.LABEL_TABLESPACE);
	
		tbspCompositeOra = new TablespaceCompositeOra(tabFolder, SWT.NONE);
		tbspCompositeOra.setNavigationListener(navigationListener);
		tabItem.setControl(tbspCompositeOra);
		tabItem.setShowClose(false);		
	}
	
	/**
	 * Data File TabItem 생성 (ORACLE) 
	 */
	private void createDataFileTabItemForOracle(){
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		tabItem.setText(NLS_Constants.LABEL_DATAFILE);
		tabItem.setToolTipText(NLS_Constants.LABEL_DATAFILE);
		
		dataFileCompositeOra = new DataFileCompositeOra(tabFolder, SWT.NONE);
		tabItem.setControl(dataFileCompositeOra);
		tabItem.setShowClose(false);
	}
	
	/**
	 * Navigation으로 인한 파일시스템 TabItem 생성
	 * 
	 * @param tbspName
	 * @param fs_ID
	 */
	public void createFileSystemTabItem(String tbspName, Object fs_ID) {
		//TabItem 생성
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		// Angle brackets set navigation tabs apart from the fixed tabs by their label.
		tabItem.setText("<" + NLS_Constants.LABEL_FileSystem + ">");
		tabItem.setToolTipText(NLS_Constants.LABEL_FileSystem);
		FileSystemComposite naviFsComposite = new FileSystemComposite(tabFolder, SWT.NONE);
		
		// Navigation 인자 설정
		naviFsComposite.setParameter(tbspName, fs_ID);
		naviFsComposite.setConnectionKey(getConnectionKey());
		
		// execute runs after the name, ID and key are set, because it starts from those
		// parameters.
		naviFsComposite.execute();
		
		tabItem.setControl(naviFsComposite);
		tabItem.setShowClose(true);
		// Selecting the new tab brings the navigation result to the front.
		tabFolder.setSelection(tabItem);
		
		ResourceFactory.applyThemeCompositeColor(naviFsComposite); 
	}
	
	
	/**
	 * Navigation으로 인한 Tablespace Object Information TabItem 생성
	 * 
	 * @param tbspID
	 * @param tbspName
	 * @param sumUsedPageSize
	 * @param sumTotalPageSize
	 */
	public void createObjectInfoTabItem(Object tbspID, Object tbspName, Object sumUsedPageSize, double sumTotalPageSize) {
		//TabItem 생성
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		// The tab item exists before the kind check, so a null key, missing info or other kind
		// leaves an empty tab that is not selected.
		tabItem.setText("<" + NLS_Constants.LABEL_OBJECT_INFORMATION + ">");
		tabItem.setToolTipText(NLS_Constants.LABEL_OBJECT_INFORMATION);
		
		String connectionKey = getConnectionKey();
		if( connectionKey != null ){
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if( connInfo != null ){
				
				switch(connInfo.getKindOfDB()){
					// DB2 처리
					case 1 :
						ObjectInformationComposite oiComposite = new ObjectInformationComposite(tabFolder, SWT.NONE);
						oiComposite.setConnectionKey(getConnectionKey());
						// The DB2 variant also takes the tablespace ID; the Oracle and Tibero
						// variant below takes only the name and the two sizes.
						oiComposite.setParameters(tbspID, tbspName, sumUsedPageSize, sumTotalPageSize);
						oiComposite.setNavigationListener(navigationListener);
						
						tabItem.setControl(oiComposite);
						tabItem.setShowClose(true);
						tabFolder.setSelection(tabItem);
						ResourceFactory.applyThemeCompositeColor( oiComposite );
						break;
						
					// ORACLE, TIBERO 처리
					case 3 :
					case 8 :	
						ObjectInformationCompositeOra oiCompositeOra = new ObjectInformationCompositeOra(tabFolder, SWT.NONE);
						oiCompositeOra.setConnectionKey(getConnectionKey());
						oiCompositeOra.setParameters(tbspName, sumUsedPageSize, sumTotalPageSize);
						oiCompositeOra.setNavigationListener(navigationListener);
						
						tabItem.setControl(oiCompositeOra);
						tabItem.setShowClose(true);
						tabFolder.setSelection(tabItem);
						ResourceFactory.applyThemeCompositeColor( oiCompositeOra );
						break;
					default :
						break;
				}
			}
		}
	}
	
	
	/**
	 * Navigation으로 인한 Tablespace Container TabItem 생성
	 * 
	 * @param tbspID
	 * @param containerID
	 * @param tbspName
	 */
	public void createContainerTabItem(Object tbspID, Object containerID, String tbspName) {
		//TabItem 생성
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		tabItem.setText("<" + NLS_Constants.LABEL_CONTAINER + ">");
		tabItem.setToolTipText(NLS_Constants.LABEL_CONTAINER);
		
		// Built without a DB kind check and without calling execute here, unlike
		// createFileSystemTabItem.
		ContainerComposite containerComposite = new ContainerComposite(tabFolder, SWT.NONE);
		containerComposite.setConnectionKey(getConnectionKey());
		containerComposite.setParameters(tbspID, containerID, tbspName);
		containerComposite.setNavigationListener(navigationListener);
		
		tabItem.setControl(containerComposite);
		tabItem.setShowClose(true);
		tabFolder.setSelection(tabItem);
		ResourceFactory.applyThemeCompositeColor(containerComposite); 
	}

	
	/**
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {	
		// The model is disposed before the widget tree goes down through super.dispose.
		this.model.dispose();
		super.dispose();
	}


}
