/*
 * Hosts the workbench view for one database connection: a thin color strip, a side toolbar and a
 * tab area whose tabs hold per-connection tools, where each open method reuses an existing tab of
 * its type before making a new one. init must run before createPartControl, because the latter
 * registers the SQL browser's listener on the PropertyChangeSupport that init creates, and
 * setConnInfo needs the widgets that createPartControl builds. Workbench save, dirty and
 * close-prompt calls are passed on to tab controls that implement ISaveablePart2 or
 * ICancelablePart2, and the connection's pending background jobs count as unsaved work. PROP_DIRTY
 * events that workspace and iterator tabs send through the shared PropertyChangeSupport are
 * reposted on the UI thread as this view's own dirty notification.
 */
package org.zendarex.angelus.product.connections.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.angelus6.views.Angelus6Analyzer;
import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.actions.ConnectionViewCloseAction;
import org.zendarex.angelus.product.connections.models.ConnectionColorItem;
import org.zendarex.angelus.product.connections.models.ConnectionColorModel;
import org.zendarex.angelus.product.connections.toolbar.ConnectionViewToolBar;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.SearchSqlBySqlidDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowser;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.angelus.product.functions.tablespaceManager.TablespaceManager;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ConnectionView extends ViewPart implements IExported, IConnectionKey, ISaveablePart2, PropertyChangeListener {

	/**
	 * Static, so one value is shared by every ConnectionView; doSave sets it back to -1 when the
	 * save monitor reports cancellation.
	 */
	private static int iGlobalSaveAndClosing = -1;

	/**
	 * Copied from connInfo in setConnInfo; while it is null, refreshAssistant does nothing.
	 */
	protected String connectionKey = null;
	/**
	 * Null until setConnInfo runs; the dirty and close checks then skip the background-job test,
	 * while the open methods need it set because they read its URL.
	 */
	protected ConnectionInfo connInfo = null;

	/**
	 * Owns the tab folder of tool composites; every lookup, save, dirty and close routine walks
	 * its items in index order.
	 */
	protected ConnectionInfoNewTabComposite connInfoTabComposite = null;
	/**
	 * Strip whose background shows the connection's color; setConnInfo clears it for a
	 * ConnectionInfoNONE.
	 */
	private Composite connColorComp = null;
	private ConnectionViewToolBar toolBarComp = null;

	/**
	 * Created in init with this view as its first listener, then passed to SQLWorkspace and
	 * SQLIterator tabs so their events reach propertyChange; the SQL browser's listener may be
	 * added too.
	 */
	private PropertyChangeSupport pcsDelegate = null;

	/**
	 * Initializes this view with the given view site and creates the
	 * property change support, with this view registered as a listener.
	 *
	 * @param site the view site
	 * @exception PartInitException if this view was not initialized successfully
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		pcsDelegate = new PropertyChangeSupport(this);
		pcsDelegate.addPropertyChangeListener(this);
	}

	/**
	 * Adds nothing to Composite; it is used only as the color strip.
	 */
	public class ColorAreaComposite extends Composite {
		public ColorAreaComposite(Composite parent, int style){
			super(parent, style);
		}
	}

	@Override
	public void createPartControl(Composite parent){

		// Three columns: strip, toolbar, then tabs. Zero margins and vertical spacing keep the
		// strip and toolbar against the view's edges.
		GridLayout gridLayout = new GridLayout(3,false);
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing=0;
		gridLayout.marginTop=0;
		gridLayout.marginBottom=0;
		gridLayout.marginLeft=0;
		gridLayout.marginRight=0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		parent.setLayout(gridLayout);

		connColorComp = new ColorAreaComposite(parent,SWT.NONE);
		// Width hint 3 keeps the strip a thin bar that does not grab extra width but fills the
		// full height.
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		gridData.widthHint=3;
		connColorComp.setLayoutData(gridData);
		gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing=0;
		gridLayout.marginTop=0;
		gridLayout.marginBottom=0;
		gridLayout.marginLeft=0;
		gridLayout.marginRight=0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		connColorComp.setLayout(gridLayout);

		// The toolbar gets a back-reference so its actions can call into this view; width hint 34
		// fixes its column.
		toolBarComp = new ConnectionViewToolBar(parent,SWT.FLAT);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		gridData.widthHint=34;
		toolBarComp.setLayoutData(gridData);
		toolBarComp.setConnectionView(this);

		// Only this third column grabs spare space in both directions, so the tab area takes
		// whatever the strip and toolbar leave.
		connInfoTabComposite = new ConnectionInfoNewTabComposite(parent,SWT.NONE, SWT.FLAT|SWT.BORDER|SWT.TOP, false);
		connInfoTabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Routes tab close requests through ConnectionInfoTabListener, which can veto a close by
		// clearing event.doit.
		connInfoTabComposite.getControl().addCTabFolder2Listener(new ConnectionInfoTabListener());

		// The SQL browser's listener is added only if that view exists at this moment; a browser
		// opened later is not wired here.
		SQLBrowserView sqlBrowsView = PluginInstance.getInstance().getSQLBrowserView();
		if(null!=sqlBrowsView){
			pcsDelegate.addPropertyChangeListener(sqlBrowsView.getPropertyChangeListener());
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public String getConnectionKey() {
		return connectionKey;
	}

	/**
	 * Needs createPartControl to have run, since it touches the strip, toolbar and tab composite.
	 * A ConnectionInfoNONE only sets the key, tab composite, toolbar and a generic icon, clears
	 * the strip color and opens no tab. Any other connection gets its color, the audit-table
	 * check, its auto-save file, a part name, URL tooltip and type icon, and a SQL workspace tab:
	 * an existing one is given the new info, otherwise one is opened.
	 */
	public void setConnInfo(ConnectionInfo connInfo) {
		this.connInfo = connInfo;

		PluginInstance plugInstance = PluginInstance.getInstance();
		if(connInfo instanceof ConnectionInfoNONE){
			this.connectionKey = connInfo.getConnectionKey();
			this.connInfoTabComposite.setConnectionInfo(connInfo);

			setTitleImage(plugInstance.getImage("icons/angelus/major/SQLEditor_16.png"));
			connColorComp.setBackground(null);
			toolBarComp.setConnectionInfo(this.connInfo);
		}else{
			this.connectionKey = connInfo.getConnectionKey();
			ConnectionColorModel colorModel = ConnectionColorModel.getInstance(connColorComp.getDisplay());
			// The connection's color index selects an entry from the display's color model; the
			// cast expects a ConnectionColorItem there.
			ConnectionColorItem colorItem = (ConnectionColorItem)colorModel.get(connInfo.getColorIndex());
			connColorComp.setBackground(colorItem.getSelectedGradient2());
			toolBarComp.setConnectionInfo(this.connInfo);
			connInfoTabComposite.setConnectionInfo(connInfo);

			connInfo.getSqlAssistAction();
			checkExistTable(connInfo);
			
			AutoSaveAction.loadAutoSaveFile(connInfo.getFileName());
			
			setPartName(connInfo.getConnName());
			setTitleToolTip(connInfo.getUrl());
			// A subclass not listed below keeps whatever title image was set before.
			if(connInfo instanceof ConnectionInfoORACLE){
				setTitleImage(plugInstance.getImage("icons/angelus/db/ORACLE_16_16.png"));
			}else if(connInfo instanceof ConnectionInfoDB2){
				setTitleImage(plugInstance.getImage("icons/angelus/db/DB2_16_16.png"));
			}else if(connInfo instanceof ConnectionInfoMARIADB){
				setTitleImage(plugInstance.getImage("icons/angelus/db/MARIADB_16_16.png"));
			}else if(connInfo instanceof ConnectionInfoMYSQL){
				setTitleImage(plugInstance.getImage("icons/angelus/db/MYSQL_16_16.png"));
			}else if(connInfo instanceof ConnectionInfoPOSTGRES){
				setTitleImage(plugInstance.getImage("icons/angelus/db/POSTGRESQL_16_16.png"));
			}else if(connInfo instanceof ConnectionInfoMSSQL){
				setTitleImage(plugInstance.getImage("icons/angelus/db/MSSQL_16_16.png"));
			}else if(connInfo instanceof ConnectionInfoTIBERO){
				setTitleImage(plugInstance.getImage("icons/angelus/db/TIBERO_16_16.png"));
			}

			// false makes this a lookup only; a missing workspace is opened on the next line,
			// which also selects it.
			SQLWorkspace sqlWorkspace = (SQLWorkspace)getSubComposite("angelus.Connection.SQLWorkspace", false);
			if(null==sqlWorkspace){
				this.openSQLWorkspace();
			}else{
				sqlWorkspace.setConnInfo(connInfo);
			}
		}
	}

	/**
	 * Picks a package qualifier, then asks the connection whether the table NGLS_AUDIT exists
	 * under it. isConnectedToZOS is tested before the kind code, so it takes priority. An
	 * unmatched kind code or a blank qualifier falls back to getDefaultQualifier; for example kind
	 * 6 with getPackageQualifierPOSTGRES returning "" ends up with the default qualifier. The
	 * check runs only when catalog search or the runner is usable.
	 */
	private void checkExistTable(final ConnectionInfo connInfo) {
		if(null!=connInfo){
			
			PluginInstance.getInstance().getLicenseInfo();
			
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			String qualifier = null;
			// kind of DB: 1 LUW, 3 Oracle, 4 MySQL, 5 MariaDB, 6 PostgreSQL, 7 MSSQL, 8 Tibero
			if(connInfo.isConnectedToZOS()){
				qualifier = AngelusConstants.getPackageQualifierZOS();
			}else if(connInfo.getKindOfDB()==3){
				qualifier = AngelusConstants.getPackageQualifierORACLE();
			}else if(connInfo.getKindOfDB()==1){
				qualifier = AngelusConstants.getPackageQualifierLUW();
			}else if(connInfo.getKindOfDB()==5){
				qualifier = AngelusConstants.getPackageQualifierMARIADB();
			}else if(connInfo.getKindOfDB()==4){
				qualifier = AngelusConstants.getPackageQualifierMYSQL();
			}else if(connInfo.getKindOfDB()==6){
				qualifier = AngelusConstants.getPackageQualifierPOSTGRES();
			}else if(connInfo.getKindOfDB()==7){
				qualifier = AngelusConstants.getPackageQualifierMSSQL();
			}else if(connInfo.getKindOfDB()==8){
				qualifier = AngelusConstants.getPackageQualifierTIBERO();
			}
			// One test covers both an unmatched kind code (still null) and a configured qualifier
			// that is empty.
			if(null==qualifier || qualifier.length()==0){
				qualifier=AngelusConstants.getDefaultQualifier();
			}
			// authInfo and its catalog and runner parts are dereferenced without null checks, so
			// the connection must supply them.
			if( authInfo.getCatalogAuthInfo().isUsableSearch() ||
				authInfo.getRunnerAuthInfo().isUsableRunner())
			{
				connInfo.checkExistTable(
						qualifier,
						"NGLS_AUDIT",
						new ISqlActionTarget(){
							@Override
							public void receive(ISqlAction action, Object object) {
								if(object instanceof SqlResult){
									SqlResult result = (SqlResult)object;
									if(result.getRows()!=null && result.getRows().size()>0){
										connInfo.setSaveStmtHistory(true);
									}
								}
							}
						}
						);
			}
		}
	}

	/**
	 * Selects the first tab whose control equals the given composite and stops there; with no
	 * match the current selection stays.
	 */
	public void setFocusSubComposite(ConnectionViewSubComposite subComposite){
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null){
			int itemCount = tabComposite.getItemCount();
			for (int i=0; i<itemCount; i++){
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null){
					Control control = tabItem.getControl();
					if (control.equals(subComposite)){
						tabComposite.setSelection(tabItem);
						return;
					}
				}
			}
		}
	}

	/**
	 * Same search as setFocusSubComposite, but returns at once for a null argument.
	 */
	public void setActivateSubComposite(ConnectionViewSubComposite subComposite){
		if (subComposite!=null){
			TabComposite tabComposite = connInfoTabComposite.getControl();
			if (tabComposite != null){
				int itemCount = tabComposite.getItemCount();
				for (int i=0; i<itemCount; i++){
					TabItem tabItem = tabComposite.getItem(i);
					if (tabItem != null){
						Control control = tabItem.getControl();
						if (control.equals(subComposite)){
							tabComposite.setSelection(tabItem);
							return;
						}
					}
				}
			}
		}
	}


	/**
	 * Shortcut that creates the tab when no matching one exists.
	 */
	public ConnectionViewSubComposite getSubComposite(String subType){
		return this.getSubComposite(subType, true);
	}

	/**
	 * First pass scans tabs for a control that fits both the subtype key, compared ignoring case,
	 * and the matching class, and breaks at the first fit. If none fits and creation is allowed,
	 * the matching open method runs and selects the new tab. For example
	 * "angelus.connection.timersql" finds an SQLIterator. An unknown key returns null, and a null
	 * tab folder returns null without creating anything.
	 */
	public ConnectionViewSubComposite getSubComposite(String subType,boolean isCreateNotExist){
		ConnectionViewSubComposite rtn = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null){
			int itemCount = tabComposite.getItemCount();
			for (int i=0; i<itemCount; i++){
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null){
					Control control = tabItem.getControl();
					if(subType.equalsIgnoreCase("angelus.Connection.ObjectBrowser")   && control instanceof ObjectBrowser){
						rtn = (ObjectBrowser)control;
						break;
					}else if(subType.equalsIgnoreCase("angelus.Connection.SQLWorkspace")&& control instanceof SQLWorkspace){
						rtn = (SQLWorkspace)control;
						break;
					}else if(subType.equalsIgnoreCase("angelus.Connection.TimerSQL")	 && control instanceof SQLIterator){
						rtn = (SQLIterator)control;
						break;
					}else if(subType.equalsIgnoreCase("angelus.Connection.TablespaceManager")&& control instanceof TablespaceManager){
						rtn = (TablespaceManager)control;
						break;
					}else if(subType.equalsIgnoreCase("angelus.Connection.TraceAnalyzer") && control instanceof TraceAnalyzer){
						rtn = (TraceAnalyzer)control;
						break;
					}else if(subType.equalsIgnoreCase("angelus.Connection.Angelus6Analyzer") && control instanceof Angelus6Analyzer){
						rtn = (Angelus6Analyzer)control;
						break;
					}
				}
			}

			// A tab found in the first pass is returned without being selected; only this creation
			// path changes the selection.
			if(isCreateNotExist && rtn==null){
				if(subType.equalsIgnoreCase("angelus.Connection.ObjectBrowser")   ){
					rtn = this.openObjectBrowser();
				}else if(subType.equalsIgnoreCase("angelus.Connection.SQLWorkspace")){
					rtn = this.openSQLWorkspace();
				}else if(subType.equalsIgnoreCase("angelus.Connection.TimerSQL")	  ){
					rtn = this.openSQLIterator();
				}else if(subType.equalsIgnoreCase("angelus.Connection.TablespaceManager")){
					rtn = this.openTbspManager();
				}else if(subType.equalsIgnoreCase("angelus.Connection.TraceAnalyzer")){
					rtn = this.openTraceAnalyzer();
				}else if(subType.equalsIgnoreCase("angelus.Connection.Angelus6Analyzer")){
					rtn = this.openAngelus6Analyzer();
				}
			}
		}
		return rtn;
	}

	/**
	 * Every SQLWorkspace tab found is selected in turn, so with several the last one ends selected
	 * and is returned. Otherwise a new workspace is wired to pcsDelegate, so its dirty events
	 * reach propertyChange, and to connInfo. It is then put in a closable tab with the URL as
	 * tooltip and selected.
	 */
	private SQLWorkspace openSQLWorkspace(){
		SQLWorkspace sqlWorkspace = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		for (int i=0; i<itemCount; i++){
			TabItem item = tabComposite.getItem(i);
			Object control = item.getControl();
			if(control instanceof SQLWorkspace){
				sqlWorkspace = (SQLWorkspace)control;
				tabComposite.setSelection(item);
			}
		}
		if(sqlWorkspace==null){
			sqlWorkspace = new SQLWorkspace(tabComposite, SWT.BORDER);
			sqlWorkspace.setPropertyChangeDelegator(pcsDelegate);
			sqlWorkspace.setConnInfo(connInfo);

			TabItem item = tabComposite.addItem(SWT.CLOSE);
			item.setControl(sqlWorkspace);
			item.setText(NLS_Constants.TOOLTIP_SQL_WORKSPACE);
			item.setToolTipText(connInfo.getUrl());
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLWorkspace_16.png"));
			tabComposite.setSelection(item);
		}

		return sqlWorkspace;
	}

	/**
	 * Same find-or-create pattern as openSQLWorkspace, but the browser gets no property delegator,
	 * so it sends nothing to propertyChange.
	 */
	private ObjectBrowser openObjectBrowser(){
		ObjectBrowser objBrowser = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		for (int i=0; i<itemCount; i++){
			TabItem item = tabComposite.getItem(i);
			Object control = item.getControl();
			if(control instanceof ObjectBrowser){
				objBrowser = (ObjectBrowser)control;
				tabComposite.setSelection(item);
			}
		}

		if(objBrowser==null){
			objBrowser = new ObjectBrowser(tabComposite, SWT.BORDER);
			objBrowser.setConnInfo(connInfo);

			TabItem item = tabComposite.addItem(SWT.CLOSE);
			item.setControl(objBrowser);
			item.setText(NLS_Constants.TOOLTIP_OBJECT_BROWSER);
			item.setToolTipText(connInfo.getUrl());
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/ObjectBrowser_16.png"));
			tabComposite.setSelection(item);
		}

		return objBrowser;
	}

	/**
	 * Like openSQLWorkspace, and the iterator also gets pcsDelegate. When isOpenSetting is false,
	 * autoSaveFileSetting runs before the tab exists, and addTab is called only after a new tab is
	 * added and selected; a reused iterator gets neither call.
	 */
	private SQLIterator openSQLIterator(){
		SQLIterator timerSQL = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		for (int i=0; i<itemCount; i++){
			TabItem item = tabComposite.getItem(i);
			Object control = item.getControl();
			if(control instanceof SQLIterator){
				timerSQL = (SQLIterator)control;
				tabComposite.setSelection(item);
			}
		}

		if(timerSQL==null){
			timerSQL = new SQLIterator(tabComposite, SWT.BORDER);
			timerSQL.setPropertyChangeDelegator(pcsDelegate);
			timerSQL.setConnInfo(connInfo);
			
			// Runs only for a freshly built iterator, before it is placed in a tab.
			if(!timerSQL.isOpenSetting()){
				timerSQL.autoSaveFileSetting();
			}

			TabItem item = tabComposite.addItem(SWT.CLOSE);
			item.setControl(timerSQL);
			item.setText(NLS_Constants.TOOLTIP_SQL_ITERATOR);
			item.setToolTipText(connInfo.getUrl());
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
			tabComposite.setSelection(item);
			
			// Called last, once the iterator sits in a selected tab.
			timerSQL.addTab();
		}

		return timerSQL;
	}

	/**
	 * Same find-or-create pattern as openObjectBrowser, with no property delegator.
	 */
	private TablespaceManager openTbspManager(){
		TablespaceManager tbspManager = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		for (int i=0; i<itemCount; i++){
			TabItem item = tabComposite.getItem(i);
			Object control = item.getControl();
			if(control instanceof TablespaceManager){
				tbspManager = (TablespaceManager)control;
				tabComposite.setSelection(item);
			}
		}

		if(tbspManager==null){
			tbspManager = new TablespaceManager(tabComposite, SWT.BORDER);
			tbspManager.setConnInfo(connInfo);

			TabItem item = tabComposite.addItem(SWT.CLOSE);
			item.setControl(tbspManager);
			item.setText(NLS_Constants.TOOLTIP_TBSP_MANAGER);
			item.setToolTipText(connInfo.getUrl());
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Tablespace_16.png"));
			tabComposite.setSelection(item);
		}

		return tbspManager;
	}


	/**
	 * Same find-or-create pattern as openObjectBrowser, with no property delegator.
	 */
	private TraceAnalyzer openTraceAnalyzer(){
		TraceAnalyzer traceAnalyzer = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		for (int i=0; i<itemCount; i++){
			TabItem item = tabComposite.getItem(i);
			Object control = item.getControl();
			if(control instanceof TraceAnalyzer){
				traceAnalyzer = (TraceAnalyzer)control;
				tabComposite.setSelection(item);
			}
		}

		if(traceAnalyzer==null){
			traceAnalyzer = new TraceAnalyzer(tabComposite, SWT.BORDER);
			traceAnalyzer.setConnInfo(connInfo);

			TabItem item = tabComposite.addItem(SWT.CLOSE);
			item.setControl(traceAnalyzer);
			item.setText(NLS_Constants.TOOLTIP_TRACE_ANALYZER);
			item.setToolTipText(connInfo.getUrl());
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/TraceAnalyzer_16.png"));
			tabComposite.setSelection(item);
		}

		return traceAnalyzer;
	}
	
	/**
	 * Passes only the connection key to the dialog; connInfo must already be set.
	 */
	public void openSearchSQLID() {
		SearchSqlBySqlidDialog dialog = new SearchSqlBySqlidDialog(this.getSite().getShell());
		dialog.setConnectionKey(connInfo.getConnectionKey());
		dialog.open();
	}
	
	/**
	 * Shows connInfo.toString() as the whole message of an information dialog, so connInfo must be
	 * set.
	 */
	public void openConnectProperty(){
		MessageDialog.openInformation(
				this.getSite().getShell(),
				NLS_Constants.LABEL_CONNECTION_PROPERTIES,
				connInfo.toString()
				);
	}

	/**
	 * Same find-or-create pattern, but the composite has no border style and the tooltip comes
	 * from getAngelus6Info().toString() rather than the URL, so that info must not be null when a
	 * tab is created.
	 */
	private Angelus6Analyzer openAngelus6Analyzer(){
		Angelus6Analyzer ngls6Analyzer = null;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		for (int i=0; i<itemCount; i++){
			TabItem item = tabComposite.getItem(i);
			Object control = item.getControl();
			if(control instanceof Angelus6Analyzer){
				ngls6Analyzer = (Angelus6Analyzer)control;
				tabComposite.setSelection(item);
			}
		}

		if(ngls6Analyzer==null){
			ngls6Analyzer = new Angelus6Analyzer(tabComposite, SWT.NONE);
			ngls6Analyzer.setConnInfo(connInfo);

			TabItem item = tabComposite.addItem(SWT.CLOSE);
			item.setControl(ngls6Analyzer);
			item.setText(NLS_Constants.TOOLTIP_NGLS6_ANALYZER);
			item.setToolTipText(connInfo.getAngelus6Info().toString());
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus6/angelus6_16x16.png"));
			tabComposite.setSelection(item);
		}

		return ngls6Analyzer;
	}



	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names are compared ignoring case; any other name is ignored. The event may come
		// from a tab's background work, so asyncExec reposts it and firePropertyChange(PROP_DIRTY)
		// runs on the UI thread, where the workbench then asks isDirty again.
		String property = evt.getPropertyName();
		if(property.equalsIgnoreCase("PROP_DIRTY")){
			getSite().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){ //NOSONAR
				@Override
				public void run() {
					firePropertyChange(PROP_DIRTY);
				}
			});
		}
	}

	/**
	 * Stores the plugin and option settings, runs the close action for this view
	 * and disposes of this part.
	 */
	@Override
	public void dispose() {
		// Settings are stored before the close action, and super.dispose runs last, so the action
		// still works on a part that is not yet disposed.
		PluginInstance.getInstance().store();
		OptionsInstance.getInstance().store();

		ConnectionViewCloseAction action = new ConnectionViewCloseAction();
		action.init(this);
		action.run(null);

		super.dispose();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Saves each dirty ISaveablePart2 tab with the same monitor, in tab order. A canceled
		// monitor resets iGlobalSaveAndClosing but does not stop the loop, so later dirty tabs are
		// still asked to save.
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null){
			int itemCount = tabComposite.getItemCount();
			for (int i=0; i<itemCount; i++){
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null){
					Control control = tabItem.getControl();
					if(control instanceof ISaveablePart2) {
		                boolean isDirty = ((ISaveablePart2) control).isDirty();
		                if (isDirty) {
		                    ((ISaveablePart2) control).doSave(monitor);
		                    if (monitor.isCanceled()) {
		                    	iGlobalSaveAndClosing = -1;
		                    }
		                }
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	@Override
	public void doSaveAs() {
		System.out.println("ConnectionView.doSaveAs() ConnectionKey:" + connectionKey);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	@Override
	public boolean isDirty() {
		// Pending background jobs make the view dirty at once and skip the tab scan, so tab titles
		// are then left as they are. Otherwise each saveable tab's title is rewritten as a side
		// effect: one leading "*" is stripped, then put back only if the tab is dirty. For example
		// "Workspace" becomes "*Workspace", and a later clean check turns it back into
		// "Workspace", never "**Workspace".
		boolean rtn = false;

        if(connInfo!=null){
			List bgJobList = connInfo.getBGjobList();
			if(bgJobList!=null && bgJobList.size()>0){
				rtn = true;
			}
        }

		if(!rtn){
			TabComposite tabComposite = connInfoTabComposite.getControl();
			if (tabComposite != null){
				int itemCount = tabComposite.getItemCount();
				for (int i=0; i<itemCount; i++){
					TabItem tabItem = tabComposite.getItem(i);
					if (tabItem != null){
						Control control = tabItem.getControl();
						if(control instanceof ISaveablePart2) {
							String title = tabItem.getText();
							if(title.startsWith("*")){
								title = title.substring(1);
							}
			                boolean isDirty = ((ISaveablePart2) control).isDirty();
			                if (isDirty) {
			                	tabItem.setText("*" + title);
			                	rtn = true;
			                }else{
			                	tabItem.setText(title);
			                }
						}
					}
				}
			}
		}
        return rtn;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	@Override
	public boolean isSaveAsAllowed() {
		// Returning false makes the workbench disable Save As for this view.
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// True when background jobs are pending; otherwise true as soon as one saveable tab needs
		// saving on close, which ends the scan.
		boolean rtn = false;

        if(connInfo!=null){
			List bgJobList = connInfo.getBGjobList();
			if(bgJobList!=null && bgJobList.size()>0){
				rtn = true;
			}
        }

		if(!rtn){
			TabComposite tabComposite = connInfoTabComposite.getControl();
			if (tabComposite != null){
				int itemCount = tabComposite.getItemCount();
				for (int i=0; i<itemCount; i++){
					TabItem tabItem = tabComposite.getItem(i);
					if (tabItem != null){
						Control control = tabItem.getControl();
						if(control instanceof ISaveablePart2) {
		                	rtn = ((ISaveablePart2) control).isSaveOnCloseNeeded();
							if(rtn){
								break;
							}
						}
					}
				}
			}
		}
        return rtn;
	}

	/**
	 * Pending background jobs first bring up a confirm dialog, and declining returns CANCEL at
	 * once. Each tab then gets two checks. A cancelable part with running work is prompted, and
	 * confirming runs doCancel while declining sets CANCEL; the scan goes on, so later tabs can
	 * still prompt to cancel. While no decision is made, the first tab that is dirty and needs
	 * saving asks its own question, and its answer ends the scan. With no decision at all the
	 * result is NO. Example: a running iterator whose cancel the user declines, then a dirty
	 * workspace: the result is CANCEL and the workspace is never asked.
	 */
	@Override
	public int promptToSaveOnClose() {
		// -1: no decision made yet
		int rtn = -1;

        if(connInfo!=null){
			List bgJobList = connInfo.getBGjobList();
			if(bgJobList!=null && bgJobList.size()>0){
				if(
						!MessageDialog.openConfirm(
								getSite().getShell(),
								NLS_Constants.DIALOG_Confirm,
								NLS_Constants.MESSAGE_SQL_BGJob_Cancel
						)){
					return ISaveablePart2.CANCEL;
				}
			}
        }

		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null){
			int itemCount = tabComposite.getItemCount();
			for (int i=0; i<itemCount; i++){
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null){
					Control control = tabItem.getControl();

					if (control instanceof ICancelablePart2 && ((ICancelablePart2)control).isCancelOnCloseNeeded()){
						if (((ICancelablePart2)control).promptToCancelOnClose()){
							((ICancelablePart2)control).doCancel();
						}else{
							rtn = ISaveablePart2.CANCEL;
						}
					}

					// rtn == -1 keeps a CANCEL from an earlier cancel prompt from being
					// overwritten by a save answer.
					if (rtn == -1 && control instanceof ISaveablePart2 && ((ISaveablePart2)control).isDirty()
							&& ((ISaveablePart2)control).isSaveOnCloseNeeded()){
						rtn = ((ISaveablePart2) control).promptToSaveOnClose();
						break;
					}
				}
			}
		}

		if (rtn == -1)
			rtn = ISaveablePart2.NO;

		return rtn;
	}

	/**
	 * Looks the connection up again by key in the plugin, not through the field, and forces a
	 * refresh of that instance's assist action; it does nothing when the key is unset, no
	 * connection is found or there is no action.
	 */
	public void refreshAssistant(){
		if(this.connectionKey!=null){
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
			if(connInfo!=null){
				AssistAction assistAction = connInfo.getSqlAssistAction();
				if(assistAction!=null){
					assistAction.refreshForce();
				}
			}
		}
	}

	/**
	 * The same support the tabs fire into, so listeners added through it get their events,
	 * including PROP_DIRTY.
	 */
	public PropertyChangeSupport getPropertyChangeSupport(){
		return pcsDelegate;
	}
	
	/**
	 * Passes the flag straight to the toolbar; createPartControl must have run.
	 */
	public void setEnableForNLGS6(boolean enable){
		toolBarComp.setEnableForNGLS6(enable);
	}

	/**
	 * Guards the closing of a single tab in two stages, cancelling running work first and then
	 * saving; clearing event.doit at either stage keeps the tab open. Before each prompt the tab
	 * is selected through the TabItem stored in the CTabItem's data, so the prompt concerns the
	 * visible tab. NO closes the tab without saving.
	 */
	class ConnectionInfoTabListener extends CTabFolder2Adapter {
		@Override
		public void close(CTabFolderEvent event){
			Widget widget = event.item;
			if(widget!=null && widget instanceof CTabItem){
				CTabItem item = (CTabItem)widget;
				Control control = item.getControl();
				
				// A close already vetoed by another listener skips both stages.
				if (event.doit && control instanceof ICancelablePart2){
					ICancelablePart2 cancelablePart = (ICancelablePart2)control;
					if (cancelablePart.isCancelOnCloseNeeded()){
						Object data = item.getData();
						if(data != null && data instanceof TabItem){
							TabItem tabItem = (TabItem) data;
							connInfoTabComposite.getControl().setSelection(tabItem);
						}

						if (cancelablePart.promptToCancelOnClose()){
							cancelablePart.doCancel();
						}else{
							event.doit = false;
						}
					}
				}
				// Runs only if the cancel stage did not veto, so a declined cancel never leads to
				// a save prompt.
				if (event.doit && control instanceof ISaveablePart2){
					ISaveablePart2 saveablePart = (ISaveablePart2)control;
					if (saveablePart.isSaveOnCloseNeeded()){
						Object data = item.getData();
						if(data != null && data instanceof TabItem){
							TabItem tabItem = (TabItem) data;
							connInfoTabComposite.getControl().setSelection(tabItem);
						}

						switch (saveablePart.promptToSaveOnClose()) {
						case ISaveablePart2.CANCEL:
							event.doit = false;
							break;
						case ISaveablePart2.NO:
							break;
						case ISaveablePart2.YES:
							// The shared status-line monitor is reset first so that an earlier
							// cancel does not read as this save being canceled; a save canceled
							// now keeps the tab open.
							IProgressMonitor pMonitor = PluginInstance.getInstance().getStatusLineManagger().getProgressMonitor();
							pMonitor.setCanceled(false);
							saveablePart.doSave(pMonitor);

							if (pMonitor.isCanceled())
								event.doit = false;
							break;
						}
					}
				}
			}
		}
	}
}
