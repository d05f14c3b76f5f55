/*
 * Keeps process-wide plugin state in one lazily created singleton. This state covers connection
 * infos, open views grouped by connection key, a list of views ordered by how recently they were
 * activated, and several per-connection tables. The constructor reads those tables from serialized
 * files under the workspace's .angelus directory, gives empty containers to anything that failed
 * to load, and starts a background TCP listener. store() writes the tables back. Window and
 * status-line methods send messages and a stack of progress tasks to the UI thread. Static helpers
 * fetch an initial connection list and code-mapping files over HTTP, and wrap password-based
 * encryption.
 */
package org.zendarex.angelus.product;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.StreamCorruptedException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoORACLE;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoTIBERO;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.connections.views.NextVisibleDisplayInfo;
import org.zendarex.angelus.product.core.info.AngelusViewPartInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.listener.ListenerManager;
import org.zendarex.angelus.product.listener.services.InterfaceMajorListenerService;
import org.zendarex.angelus.product.listener.services.InterfacePostConnectService;
import org.zendarex.angelus.product.workbench.security.PBETool;
import org.zendarex.develop.framework.ProductConstants;
import org.zendarex.develop.framework.net.listeners.Listener;
import org.zendarex.develop.framework.net.listeners.tcpip.TCPIPListener;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.HttpUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.zendarex.develop.plugin.products.InstalledInfo;
import org.zendarex.develop.plugin.products.ProductsInstalledInfo;
import org.zendarex.develop.plugin.swt.progress.IPluginProgress;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener3;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * 플러그인의 Instance정보를 가지고 있는 Class
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PluginInstance implements IPluginProgress {
	// Values for executingMode; the status-line and progress methods do anything only while the
	// mode equals EXECUTING_MODE_PRODUCT.
	public static final int EXECUTING_MODE_PRODUCT = 0;
	public static final int EXECUTING_MODE_PLUGIN = 1;
	
	// Values for executingVersion, which starts as EXECUTING_ANGELUS and is only stored and
	// returned by this class.
	public static final int EXECUTING_ANGELUS = 30;
	public static final int EXECUTING_ANGELUS6 = 50;
	
	// Holds the single instance; assigned once inside the synchronized getInstance().
	private static PluginInstance self = null;
	
	private IWorkbenchWindow pluginWindow = null;
	private IStatusLineManager statusLineManager = null;
	private StatusLineContributionItem statusLineContribution = null;
	
	// Keyed by connection key; the constructor guarantees it is non-null afterwards, and lookups
	// through getConnectionInfo are case-sensitive.
	private Hashtable<String, ConnectionInfo> connectionInfoTable = null;
	// One AngelusViewPartInfo per connection key, which in turn maps a view-type string to the
	// open view part for that connection.
	private Hashtable<String, AngelusViewPartInfo> viewInfoTable = null;
	/* 최근 활성화된 View 가 마지막에 위치함 */
	private List<IViewPart> activatedViewPartList = null;	

	// Raw key-to-path table read from .angelus/.filePath; stays null when that load fails, until
	// putFilePath creates it.
	private Hashtable filePathTable = null;
	
	// Replaced as a whole by loadConnectionHistoryList, so callers holding the old list reference
	// will not see a reload.
	private ArrayList<ConnectionHistory> connectionHistoryList = null;
	
	// Non-comment lines fetched by loadInitialConnectionList; null until a fetch succeeds, and
	// reset to null when one fails.
	private static List<String> initConnectList = null;

	// Both tables may stay null when their files are missing; the put methods create them on
	// demand and the get methods return null while they are absent.
	private Hashtable usedParamMarkListTable = null; 
	private Hashtable usedHostVarMapTable = null;
	// Assigned only from the background thread once a listener exists, so it stays null while the
	// port is unavailable or no port is configured.
	private ListenerManager listenerManager = null;
	
	private Object runParameters = null;
	
	// Per-connection plan table names, persisted to .angelus/.planTable.
	private Hashtable planTableTable = null;
	
	private LicenseInfo licenseInfo = null;
	
	private int executingMode = EXECUTING_MODE_PRODUCT;

	private int executingVersion = EXECUTING_ANGELUS;

	// progressLock guards progressList and progressMap together: the list is a stack of task keys
	// whose last element is the task shown, and the map gives each key its task name.
	private Object progressLock = new Object();
	private LinkedList progressList = new LinkedList();
	private HashMap progressMap = new HashMap();
	
	// The three static code maps are filled only by loadCodeMap4METLIFE and never cleared, so a
	// second load overwrites entries in the first two and appends more entries to the lists in the
	// third.
	private static Map<String, String> columnMapping4METLIFE = new HashMap<String, String>();
	private static Map<String, String> columnCodeMapping4METLIFE = new HashMap<String, String>();
	private static Map<String, List<Map>> codeMapping4METLIFE = new HashMap<String, List<Map>>();
	
	/* 로그 및 Exception을 통제 하기위한 로그 */
	private RuntimeLog	runtimeLog = new RuntimeLog(Activator.getDefault(), "org.zendarex.angelus.product");	
	// Stored and returned only; this class never reads it otherwise.
	private NextVisibleDisplayInfo nextDisplayInfo;
	
	// load() runs first and leaves a table null when its file could not be read; the checks below
	// replace those nulls with empty containers, so later methods can use these four without null
	// checks.
	private PluginInstance() {
		load();
		
		if (this.connectionHistoryList == null) {
			this.connectionHistoryList = new ArrayList<ConnectionHistory>(1);
		}
		
		if (this.connectionInfoTable == null) {
			this.connectionInfoTable = new Hashtable<String, ConnectionInfo>(1);
		}
		
		if (this.viewInfoTable == null) {
			this.viewInfoTable = new Hashtable<String, AngelusViewPartInfo>(1);
		}
		
		if (this.activatedViewPartList == null) {
			this.activatedViewPartList = new ArrayList<IViewPart>(1);
		}
		
		// load() does not assign listenerManager, so this branch is taken on every construction.
		if (this.listenerManager == null) {
			startExternalInterfaceListener();
		}
	}

	// Synchronized so that concurrent first callers build only one instance; the constructor does
	// file I/O on the calling thread.
	public synchronized static PluginInstance getInstance() {
		if (PluginInstance.self == null) {
			PluginInstance.self = new PluginInstance();
		}
		return PluginInstance.self;
	}
	
	// Binding runs on a dispatcher thread so the constructor returns at once. A BindException
	// makes the thread sleep and retry with no limit; any other result leaves the loop, and a null
	// listener is only logged. An exception thrown by ThreadDispatcher.async itself is printed.
	private void startExternalInterfaceListener() {
		  
		try { 
			ThreadDispatcher.async(new Runnable() { 
					public void run() {
						Listener externalInterfaceListener = null;
						/* 포트가 사용중이면 30초 후 재시도 */
						while (true) {
							try {
								externalInterfaceListener = getExternalInsterfaceListener();
							} catch(BindException be) {
								try {
									// 30 * 1000 = 30000 ms between attempts; an interrupt is
									// swallowed and the loop retries anyway.
									Thread.sleep(30 * 1000);
								} catch(InterruptedException ie) {
									
								}
								continue;
							}
							break;
						}
						// The manager is created, given the listener and started only here, so
						// until this point every null check on listenerManager skips it.
						if (externalInterfaceListener != null) {
							listenerManager = ListenerManager.getInstance();
							listenerManager.addListener(externalInterfaceListener);
							listenerManager.startManager();
						} else {
							runtimeLog.logInfo("externalInterfaceListener is null.");
						}
					}
				}, "startupInterfaceTCPIPListener");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Builds a TCP listener on the installed product's listen port, pairing it with the
	// post-connect and major listener services. Returns null when there is no installed info for
	// that product key.
	private Listener getExternalInsterfaceListener() throws BindException  {
		ProductsInstalledInfo productInstalledInfo = ProductsInstalledInfo.getInstance();
		InstalledInfo installedInfo = null;
		installedInfo = productInstalledInfo.getProductInstalledInfo("Angelus");		
		TCPIPListener tcpipListener = null;				
		// The port comes from the installed-product info; 0 means no listener.
		if (installedInfo != null && installedInfo.getListenPort() > 0) { 
			// A BindException raised while creating the listener propagates to the retry loop in
			// startExternalInterfaceListener.
			tcpipListener = new TCPIPListener(installedInfo.getListenPort(), new InterfacePostConnectService(), new InterfaceMajorListenerService());
		}
		
		
		return tcpipListener;
	}
	
	
	// Captures the active workbench window on first use; while that lookup yields null the field
	// stays null and the next call tries again.
	public synchronized IWorkbenchWindow getPluginWindow() {
		if (this.pluginWindow == null) {
			this.pluginWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		return this.pluginWindow;
	}
	
	// A part listener is registered only when the window differs from the current one, so setting
	// the same window twice does not add a second listener. The listener keeps
	// activatedViewPartList in recency order: activating a view moves it to the end and closing it
	// removes it. A listener added to an earlier window is not removed.
	public void setPluginWindow(IWorkbenchWindow pluginWindow) {
		
		boolean isNew = false;
		
		if (this.pluginWindow == null
			|| !this.pluginWindow.equals(pluginWindow)) {
			
			isNew = true;
		}
		this.pluginWindow = pluginWindow;
		
		if (isNew) {
			this.pluginWindow.getPartService().addPartListener(new IPartListener() { 
				public void partOpened(IWorkbenchPart part) {
				}

				public void partDeactivated(IWorkbenchPart part) {

				}

				public void partClosed(IWorkbenchPart part) {
					if (part instanceof IViewPart) {
						int index = activatedViewPartList.indexOf(part);
						if (index >= 0) {
							activatedViewPartList.remove(index);
						}	
					}					
				}

				public void partBroughtToTop(IWorkbenchPart part) {
					
				}

				public void partActivated(IWorkbenchPart part) {
					 
					if (part instanceof IViewPart) { 
						int index = activatedViewPartList.indexOf(part);
						if (index >= 0) {
							// remove(index) returns the element, which is appended again; e.g.
							// with [A, B, C], activating A gives [B, C, A].
							activatedViewPartList.add(activatedViewPartList.remove(index));
						} else {
							activatedViewPartList.add((IViewPart)part);
						}	
					} 
				}				
			});
		}
		 
	}
	
	
	// Falls back to the default 16x16 icon key when the image factory has nothing for the
	// requested key.
	public Image getImage(String key) {
		Image image = ImageFactory.getInstance().getImage(key); 
	 	if (image == null) {
	 		image = this.getImage("icons/angelus/angelus_16x16.png");
	 	}
	 	return image;
	}
	
	// Each call creates a new contribution item with the id STATUS_LINE_CONTRIBUTION and a width
	// of 10 characters and adds it to the manager; setContributionText then updates only the
	// latest item.
	public void setStatusLineManager(IStatusLineManager statusLineManager) {
		this.statusLineManager = statusLineManager;
		
		this.statusLineContribution = new StatusLineContributionItem("STATUS_LINE_CONTRIBUTION", 10);
		this.statusLineManager.add(this.statusLineContribution);
	} 
	public IStatusLineManager getStatusLineManagger() {
		return this.statusLineManager;
	} 
	
	// For a connection that is already known, only the secondary id and the type entry change, and
	// the recency list is left alone. A new connection gets a fresh info entry, and its view is
	// moved or appended to the end of the recency list.
	public void addView(String connectionKey, String viewType, IViewPart view, String secondaryId) {
		AngelusViewPartInfo viewInfo = this.viewInfoTable.get(connectionKey);
		if (viewInfo != null) {   
			viewInfo.setSecondaryId(secondaryId);
			viewInfo.put(viewType, view);
		} else {
			viewInfo = new AngelusViewPartInfo();
			viewInfo.setConnectionKey(connectionKey);
			viewInfo.setSecondaryId(secondaryId); 
			viewInfo.put(viewType, view);
			this.viewInfoTable.put(connectionKey, viewInfo);
			
			int index = this.activatedViewPartList.indexOf(view);
			if (index >= 0) {
				this.activatedViewPartList.add(this.activatedViewPartList.remove(index));
			} else {
				this.activatedViewPartList.add(view);
			}
		}
	}
	
	// Returns the one secondary id stored for the whole connection, or null when the connection
	// has no view entry.
	public String getViewSecondaryId(String connectionKey, String viewType) {
		String rtn = null;
		AngelusViewPartInfo viewInfo = this.viewInfoTable.get(connectionKey);
		if (viewInfo != null) { 
			rtn = viewInfo.getSecondaryId();
		}
		return rtn;
	}
	
	public IViewPart getView(String connectionKey, String viewType) {
		IViewPart view = null;
		AngelusViewPartInfo viewInfo = this.viewInfoTable.get(connectionKey);
		if (viewInfo != null) {
			view = (IViewPart)viewInfo.get(viewType);
		}
		return view;
	} 
	
	// Removes one view type from the connection's entry. The connection entry is dropped only when
	// it becomes empty, and only then is the removed view taken out of the recency list;
	// partClosed also removes closed views from it.
	public IViewPart removeView(String connectionKey, String viewType) {
		IViewPart view = null;
		AngelusViewPartInfo viewInfo = this.viewInfoTable.get(connectionKey);
		if (viewInfo != null) {
			view = (IViewPart)viewInfo.remove(viewType);
			if (viewInfo.size() == 0) {
				this.viewInfoTable.remove(connectionKey);
				if (this.activatedViewPartList != null) {
					this.activatedViewPartList.remove(view);
				}
			}
		}
		return view;
	}
	
	// Walks the recency list from newest to oldest. A null type returns the most recent view;
	// otherwise it returns the first view whose registered type compares equal. E.g. with [v1 of
	// type T, v2 of type U], asking for T checks v2 and then returns v1. Returns null when nothing
	// matches.
	public IViewPart getActivatedViewPart(String viewType) {
		IViewPart rtn = null;
		final int size = this.activatedViewPartList.size();
		for (int i = size - 1; i >= 0 && rtn == null; i--) {
			IViewPart view = activatedViewPartList.get(i);
			if (viewType != null) {
				String type = getTypeOfViewPart(view);
				if (Utils.compareTo(viewType, type) == 0) {
					rtn = view;
				}
			} else {
				rtn = view;
			}
		}
		return rtn;
	}
	
	// Reverse lookup from a view part to the type key it is registered under, scanning every
	// connection and every type. Returns the first match, or null when the view was never added
	// through addView.
	private String getTypeOfViewPart(IViewPart viewPart) {
		String rtn = null;
		Iterator<AngelusViewPartInfo>  iter = this.viewInfoTable.values().iterator();
		while (iter.hasNext() && rtn == null) {
			AngelusViewPartInfo viewInfo = iter.next();
			if (viewInfo != null) {
				Iterator<String> keyIter = viewInfo.keySet().iterator();
				while (keyIter.hasNext() && rtn == null) {
					String key = keyIter.next();
					Object value = viewInfo.get(key); 
					if (value.equals(viewPart)) {
						rtn = key;
					}
				}
			}
		} 
		return rtn;
	}

	// Returns the connection's view entry, or null when none is registered.
	public AngelusViewPartInfo getViewInfoOfConnection(String connectionKey) {
		AngelusViewPartInfo viewInfo = this.viewInfoTable.get(connectionKey);
		if (viewInfo != null) {
			return viewInfo;
		}
		return null;
	}
	
	// Returns the live list, so changes made by the caller are what store() writes out.
	public ArrayList<ConnectionHistory> getConnectionHistoryList() {
		return this.connectionHistoryList;
	}
	
	// Linear scan with case-sensitive equals on the alias; returns the first match, or null when
	// none matches.
	public ConnectionHistory getConnectionHistoryInfo(String alias) {
		ConnectionHistory info = null;
		Iterator iter = this.connectionHistoryList.iterator();
		while(iter.hasNext()) {
			ConnectionHistory temp = (ConnectionHistory) iter.next();
			if (temp.getAlias().equals(alias)) {
				info = temp;
				break;
			}
		}
		return info;
	}
	
	public String getFilePath(String key) {
		String path = null;
		if (this.filePathTable != null) {
			path = (String) this.filePathTable.get(key);
		}
		return path;
	}
	
	
	// Hashtable rejects a null key or value with a NullPointerException, which is swallowed here,
	// so such a put is silently ignored.
	public void putFilePath(String key, String path) {
		try {
			if (this.filePathTable == null) {
				this.filePathTable = new Hashtable();
			}
			this.filePathTable.put(key, path);
		} catch(Exception e) {
			
		}
	} 
	
	// Unlike getConnectionInfo, the match ignores case and scans every key; e.g. "DEV" finds a
	// stored "dev".
	public boolean isContainedConnection(String key) {
		boolean isContainedConnection = false;

		Enumeration<String> keyAA = this.connectionInfoTable.keys();
		 
		while (keyAA.hasMoreElements()) {
			String conInfoKey = keyAA.nextElement() ;
			if (conInfoKey.equalsIgnoreCase(key)) {
				isContainedConnection = true;
			}
		} 
		
		return isContainedConnection ;
	}
	
	
	
	/*
	 * get connection Information table
	 * 
	 */
	public Hashtable<String, ConnectionInfo> getConnectionInfoTable() {
		return this.connectionInfoTable;
	}
	
	
	/*
	 * getConnection Information
	 * 
	 */
	public ConnectionInfo getConnectionInfo(String key) {
		// Exact-key lookup; returns null when the key is absent.
		return this.connectionInfoTable.get(key);
	}
	
	
	/*
	 * put connection Information
	 * 
	 */
	public void putConnectionInfo(String key, ConnectionInfo connInfo) {
		// Hashtable throws NullPointerException for a null key or value.
		this.connectionInfoTable.put(key, connInfo);
	}
	 
	
	/*
	 * remove Connection Info
	 * 
	 */
	public void removeConnectionInfo(String key) {
		this.connectionInfoTable.remove(key);
	}
	
	
	// When there is no usable window, opens a new workbench window on the given perspective and
	// attaches a listener that calls store() when that perspective closes. It then records the
	// window through setPluginWindow, which also adds the part listener. Otherwise it activates
	// the existing shell and raises it. A WorkbenchException is printed.
	public void showNewWorkbench(String perspective_id) {
		IWorkbenchWindow pluginWindow = getPluginWindow();
		try {
			if (pluginWindow == null || pluginWindow.getShell() == null) {
				pluginWindow = PlatformUI.getWorkbench().openWorkbenchWindow(perspective_id, new IAdaptable() {
					@Override
					public Object getAdapter(Class adapter) {
						return null;
					}
				});
				pluginWindow.addPerspectiveListener(new IPerspectiveListener3() {
					
					@Override
					public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
							if (perspective.getId().equals(perspective_id)) {
								store();
							}
					}
					
					@Override
					public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective,
							IPerspectiveDescriptor newPerspective) {
						
					}
					
					@Override
					public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						
					}
					
					@Override
					public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						
					}
					
					@Override
					public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective,
							IWorkbenchPartReference partRef, String changeId) {
					}
					
					@Override
					public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						
					}
					
					@Override
					public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
						
					}
				});
				this.setPluginWindow(pluginWindow);
			} else {
				pluginWindow.getShell().setActive();
				// moveAbove(null) puts the shell at the top of the drawing order.
				pluginWindow.getShell().moveAbove(null);
			}
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}
	
	
	// Attaches a perspective listener to a window supplied by the caller. Closing the matching
	// perspective calls store() and then stops the listener manager, but only if the background
	// thread has created one. The window is recorded only if getActivePage() does not throw; the
	// listener is attached either way, and any exception reaches the caller.
	public void showNewWorkbench(IWorkbenchWindow window, String perspective_id) throws Exception {
		IWorkbenchWindow pluginWindow = window;
		try { 
			pluginWindow.addPerspectiveListener(new IPerspectiveListener3() {
				
				@Override
				public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						if (perspective.getId().equals(perspective_id)) {
							store();
							if (listenerManager != null) {
								listenerManager.stopManager();
							}
						}
				}
				
				@Override
				public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective,
						IPerspectiveDescriptor newPerspective) {
					
				}
				
				@Override
				public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					
				}
				
				@Override
				public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					
				}
				
				@Override
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective,
						IWorkbenchPartReference partRef, String changeId) {
				}
				
				@Override
				public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					
				}
				
				@Override
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {	
				}
			});
			
			try {
				pluginWindow.getActivePage();
				this.setPluginWindow(pluginWindow);
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	// Does nothing unless in product mode. syncExec blocks the calling thread until the UI thread
	// has shown the message, and getPluginWindow() must return a window here.
	public void setMessage(final String message) {
		if (getExecutingMode() == EXECUTING_MODE_PRODUCT) {
			getPluginWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() { 
					if (statusLineManager != null) {
						statusLineManager.setMessage(message);
					}
				}
			});
		}
	}

	public void setMessage(final Image image, final String message) {
		if (getExecutingMode() == EXECUTING_MODE_PRODUCT) {
			getPluginWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() { 
					if (statusLineManager != null) {
						statusLineManager.setMessage(image,message);
					}
				}
			});
		}
	}
	
	
	// Same flow as setMessage; the status line's null check runs on the UI thread.
	public void setErrorMessage(final String message) {
		if (getExecutingMode() == EXECUTING_MODE_PRODUCT) {
			getPluginWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() { 
					if (statusLineManager != null) {
						statusLineManager.setErrorMessage(message);
					}
				}
			});
		}
	}
	// Runs in every executing mode, and asynchronously. Null or empty text clears the item and
	// hides it; e.g. "" gives text "" and invisible, while "conn1" shows "conn1".
	public void setContributionText(final String text) {
		getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() { 
				if (statusLineContribution != null) {
					statusLineContribution.setText(text != null && text.length() > 0 ? text :  "");
					statusLineContribution.setVisible(text != null && text.length() > 0);
					statusLineContribution.update("STATUS_LINE_CONTRIBUTION");
				}
			}
		});
	}

	
	// Uses asyncExec, unlike the other setErrorMessage, so the caller does not wait for the UI
	// update.
	public void setErrorMessage(final Image image, final String message) {
		if (getExecutingMode() == EXECUTING_MODE_PRODUCT) {
			getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() { 
					if (statusLineManager != null) {
						statusLineManager.setErrorMessage(image, message);
					}
				}
			});
		}
	}
	
	// Pushes a task onto the progress stack. Only the first task sets the wait cursor and begins
	// the monitor task; nested tasks just rename it. A key pushed twice appears twice in the list,
	// and the map keeps the later name.
	public void startProgress(final Object key, final String taskName) {
		if (getExecutingMode() == EXECUTING_MODE_PRODUCT) {
			getPluginWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() { 
					if (statusLineManager != null) {
						synchronized (progressLock) {
							IProgressMonitor monitor = statusLineManager.getProgressMonitor();
							if (progressList.size() > 0) {
								monitor.setTaskName(taskName);
							} else {
								// Uses the pluginWindow field directly rather than
								// getPluginWindow().
								pluginWindow.getShell().setCursor(pluginWindow.getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
								monitor.beginTask(taskName, 0);
							}
							progressList.add(key);
							progressMap.put(key, taskName);
						}
					} 
				}
			});
		}
	}
	// When the key is on top, it is popped and the monitor goes back to the previous task's name,
	// or, when the stack is empty, the cursor is reset and the monitor finished. A key lower down
	// is removed without touching the monitor, and an unknown key changes nothing. E.g.
	// start(a,"Load"), start(b,"Run") gives [a,b] showing "Run"; done(b) gives [a] showing "Load";
	// done(a) empties the stack.
	public void doneProgress(final Object key) {
		if (getExecutingMode() == EXECUTING_MODE_PRODUCT) {
			getPluginWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() { 
					if (statusLineManager != null) {
						synchronized (progressLock) {
							IProgressMonitor monitor = statusLineManager.getProgressMonitor();
							Object last = progressList.peekLast();
							if (last != null) {
								if (progressList.getLast().equals(key)) { 
									progressList.remove(key);
									progressMap.remove(key);
									if (progressList.size() > 0) {
										Object prevKey = progressList.getLast();
										if (prevKey != null) {
											String taskName = (String)progressMap.get(prevKey);
											monitor.setTaskName(taskName);
											monitor.beginTask(taskName, 0);
										}
									} else {
										pluginWindow.getShell().setCursor(null);
										monitor.done();
									}
								} else {
									progressList.remove(key);
									progressMap.remove(key);
								}
							} 
						}
					} 
				}
			});
		}
	}	
	
	/**
	 * Set the plugin default setting
	 * 기본 설정값 셋팅
	 */
	private void load() {

			/* workspace 의 실제 경로를 구함 */
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			// On Windows the URL path carries a leading slash before the drive, e.g. "/C:/ws/"
			// becomes "C:/ws/". File names are appended directly, which relies on the path ending
			// in a separator.
			if (workspacePath == null ) {
				workspacePath = "";
			} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}
			
			// A failure to prepare the directory is printed, and loading continues with the reads
			// below.
			File dir = new File(workspacePath + ".angelus");
			try {
				FileUtils.readyToDir(dir);
			} catch(Exception e) {
				e.printStackTrace(); 
			}
	
			// Constants load first, then each table. Every loader catches its own exceptions, so
			// one unreadable file does not stop the others. At this point initConnectList is
			// usually still null unless it was fetched earlier.
			AngelusConstants.load();
			this.loadConnectionHistoryList();
			this.loadFilePathTable();	
			this.loadUsedParamMarkList();
			this.loadUsedHostVarMap();
			this.loadPlanTableMap();
			this.loadSQLRealignInfo();
			
			// The instance is obtained before the SQLEDITOR auto-save file is loaded.
			AutoSaveAction.getInstance();
			AutoSaveAction.loadAutoSaveFile("SQLEDITOR");
	}
	
	// Merges the file's key/value pairs into the JVM system properties. Failures are printed and
	// rethrown, and the stream is closed in finally.
	private void loadProperties(String propertiesFile) throws Exception {
		File file = null;
		FileInputStream reader = null;
		try {
			file = new File(propertiesFile);
			reader = new FileInputStream(file);
			System.getProperties().load(reader);
		} catch(FileNotFoundException fe) {
			fe.printStackTrace();
			throw fe;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch(Exception e) {
				
			}
		}
	}

	// Options are stored first, and a failure there is only printed, so the table files are still
	// written. Each table store writes only when its table is non-null.
	public void store() {
		try {
			/* 기본 설정 저장 */
			OptionsInstance.getInstance().store();
		} catch (Exception e) {

			e.printStackTrace(); 
		}
		
		this.storeConnectionHistoryList();	
		this.storeFilePathTable();
		this.storeUsedParamMarkList();
		this.storeUsedHostVarMap();
		this.storePlanTableMap();
		this.storeSQLRealignInfo();
		AutoSaveAction.getInstance().storeDeleteFile();
	}
	
	// Takes the URL from the argument or else from a system property, and does nothing when
	// neither is set. The fetched text is split on newlines and trimmed, and lines starting with
	// '#' are dropped (blank lines are kept). History is then reloaded so an empty history can be
	// seeded from these lines. An empty response leaves initConnectList unchanged, and any
	// exception resets it to null.
	public static void loadInitialConnectionList(String fileURL) {
		if (fileURL == null) {
			fileURL = System.getProperty("org.zendarex.angelus.getconnlist.url");
			if (fileURL == null) {
				return;
			}
		}
		try {
			 String strConnList = HttpUtils.getStringOfHTTPFile(fileURL, null, null, null);
			 if (strConnList != null && strConnList.length() > 0) {
				 String[] lines = strConnList.split("\n");
				 initConnectList = new ArrayList<String>();
				 String line;
				 for (int i = 0; i < lines.length; i++) {
					 line = lines[i].trim();
					 if (!line.startsWith("#")) {
						 initConnectList.add(line);
					 }
				 }
			 }
			 // getInstance() may construct the singleton here, whose load() already reads the
			 // history once before this second read.
			 getInstance().loadConnectionHistoryList();
		} catch(Exception e) {
			e.printStackTrace();
			initConnectList = null;
		}
		
	}
	
	
	// Downloads three mapping files when needed and loads them into the static maps. The local
	// version.ini value is compared with the remote one as strings; a missing local file uses
	// today's yyyyMMdd and forces an update. E.g. remote "12" against local "11" triggers an
	// update, and so does a null remote value. The buildDate computed here is then written back to
	// version.ini.
	public static void loadCodeMap4METLIFE(String checkURL) {
		if (checkURL == null) {
			checkURL = System.getProperty("org.zendarex.angelus.customer.metlife.getcode.url");
			if (checkURL == null) {
				return;
			}
		}
		
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null ) {
			workspacePath = "";
		} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
			workspacePath = workspacePath.substring(1) + ".metlife/";
		}
		
		boolean isUpdateCode = false;
		
		try {
			String buildDate = "0";
			File file = new File(workspacePath + "version.ini");
			if (file.exists()) {
				String temp = FileUtils.readTextFromFile(file, null);
				buildDate = temp.trim();
			} else {
				buildDate = DateUtils.getToDate("yyyyMMdd");
				isUpdateCode = true;
			}
			String remoteBuildDate = HttpUtils.getStringOfHTTPFile(checkURL + "/version.ini", null, null, null);
			
			// compareTo is lexicographic, so the comparison behaves numerically only for values of
			// equal length.
			if (!isUpdateCode && (remoteBuildDate == null || remoteBuildDate.trim().compareTo(buildDate) > 0)) {
				isUpdateCode = true;
			}
			
			if (isUpdateCode) {
				HttpUtils.getFileOfHTTP(checkURL + "/ColumnMapping.ini", null, null, workspacePath + "ColumnMapping.ini");
				HttpUtils.getFileOfHTTP(checkURL + "/ColumnCodeMap.ini", null, null, workspacePath + "ColumnCodeMap.ini");
				HttpUtils.getFileOfHTTP(checkURL + "/CodeMapping.ini", null, null, workspacePath + "CodeMapping.ini");
			}
			FileUtils.writeBytesToFile(file, buildDate.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each line is split on '|'; the first two fields become key and value, extra fields are
		// ignored and shorter lines skipped. E.g. "A|B|C" maps A to B.
		File file = new File(workspacePath + "ColumnMapping.ini");
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while((line = reader.readLine()) != null) {
					if (line != null) {
						String[] temp = line.split("\\|");
						if (temp != null && temp.length > 1) {
							columnMapping4METLIFE.put(temp[0], temp[1]);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
						reader = null;
					}
				} catch(Exception e) {
					
				}
			}
		}
		// Same format and rules as ColumnMapping.ini.
		file = new File(workspacePath + "ColumnCodeMap.ini");
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while((line = reader.readLine()) != null) {
					if (line != null) {
						String[] temp = line.split("\\|");
						if (temp != null && temp.length > 1) {
							columnCodeMapping4METLIFE.put(temp[0], temp[1]);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
						reader = null;
					}
				} catch(Exception e) {
					
				}
			}
		}
		// Needs at least three fields. The first groups the lines, and each line appends a
		// one-entry map from the second field to the third to that group's list. E.g. "G|1|X" and
		// "G|2|Y" give G to [{1=X}, {2=Y}].
		file = new File(workspacePath + "CodeMapping.ini");
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while((line = reader.readLine()) != null) {
					if (line != null) {
						String[] temp = line.split("\\|");
						if (temp != null && temp.length > 2) {
							
							List list = codeMapping4METLIFE.get(temp[0]);
							if (list == null) {
								list = new ArrayList();
								codeMapping4METLIFE.put(temp[0], list);
							}
							Map map = new HashMap();
							map.put(temp[1], temp[2]);
							list.add(map);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
						reader = null;
					}
				} catch(Exception e) {
					
				}
			}
		}
	} 
	
	
	
	
	
	// Deserializes the list from .angelus/.connectionHistory. On any exception the assignment
	// never happens and the field keeps its previous value. When the result is null or empty and
	// initConnectList has entries, a new list is built from the lines that have at least six '|'
	// fields.
	public void loadConnectionHistoryList() {
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null ) {
			workspacePath = "";
		} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
			workspacePath = workspacePath.substring(1);
		}		
		File file = new File(workspacePath + ".angelus/" + ".connectionHistory");
		try { 
			this.connectionHistoryList = (ArrayList) FileUtils.readObjectFromFile(file);
		} catch(InvalidClassException ie) { 
			ie.printStackTrace();
		} catch(ClassNotFoundException ce) {
			ce.printStackTrace();
		} catch(FileNotFoundException fe) {
			fe.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (this.connectionHistoryList == null || this.connectionHistoryList.size() == 0) {
			/* Add Initial Connection List File */
			List<String> initList = getInitConnectList();
			if (initList != null && initList.size() > 0) { 
				this.connectionHistoryList = new ArrayList<ConnectionHistory>(); 
				Iterator<String> iter = initList.iterator();
				while(iter.hasNext()) {
					String linse = iter.next();
					String[] temp = linse.split("\\|");
					// Rebuilds a quoted, comma-separated record: the DB kind derived from the
					// first field, the next five fields trimmed, then one empty quoted field and
					// three empty unquoted ones. E.g. "k|a|b|c|d|e" becomes
					// "K","a","b","c","d","e","",,, where K is the result of getKindOfDB.
					if (temp.length > 5) {
						try {
							StringBuffer sbLine = new StringBuffer("\""); 
							sbLine.append(ProductConstants.getKindOfDB(temp[0].trim())); 
							sbLine.append("\",\"");
							sbLine.append(temp[1].trim());
							sbLine.append("\",\"");
							sbLine.append(temp[2].trim());
							sbLine.append("\",\"");
							sbLine.append(temp[3].trim());
							sbLine.append("\",\"");
							sbLine.append(temp[4].trim());
							sbLine.append("\",\"");
							sbLine.append(temp[5].trim());
							sbLine.append("\",\""); 
							sbLine.append("\",,,");

							String line = sbLine.toString();
							
							// The base class parses the line only to learn the kind. Kinds 1 and 3
							// to 8 are parsed again into their specific subclasses, and other
							// kinds keep the base object.
							ConnectionHistory info = new ConnectionHistory();
							info.setString(line);
							if (info.getKindOfDB() == 1) {
								info = new ConnectionHistoryInfoDB2(line);
							} else if (info.getKindOfDB() == 3){
								info = new ConnectionHistoryInfoORACLE(line);
							}  else if (info.getKindOfDB() == 4){
								info = new ConnectionHistoryInfoMYSQL(line);
							} else if (info.getKindOfDB() == 5) {
								info = new ConnectionHistoryInfoMARIADB(line);
							} else if (info.getKindOfDB() == 6){
								info = new ConnectionHistoryInfoPOSTGRES(line);
							} else if (info.getKindOfDB() == 7){
								info = new ConnectionHistoryInfoMSSQL(line);
							} else if (info.getKindOfDB() == 8) { 
								info = new ConnectionHistoryInfoTIBERO(line);
							}
							if (info != null) {
								this.connectionHistoryList.add(info);
							}
						} catch(Exception e) {
							// A line that fails to parse is printed and skipped; the remaining
							// lines still load.
							e.printStackTrace();
						}
					}
				} 
			}
		} 
	}
	
	// Serializes the whole list, overwriting the file; nothing is written while the list is null.
	private void storeConnectionHistoryList() {
		if (this.connectionHistoryList != null) {
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			if (workspacePath == null ) {
				workspacePath = "";
			} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}		
			File file = new File(workspacePath + ".angelus/" + ".connectionHistory");
			try {
				FileUtils.writeObjectToFile(file, this.connectionHistoryList);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// On failure filePathTable keeps its previous value, which is null at startup.
	private void loadFilePathTable() {
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null ) {
			workspacePath = "";
		} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
			workspacePath = workspacePath.substring(1);
		}		
		File file = new File(workspacePath + ".angelus/" + ".filePath");
		try {
			this.filePathTable = (Hashtable) FileUtils.readObjectFromFile(file);
		} catch(FileNotFoundException fe) {
			fe.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void storeFilePathTable() {
		if (this.filePathTable != null) {
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			if (workspacePath == null ) {
				workspacePath = "";
			} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}		
			File file = new File(workspacePath + ".angelus/" + ".filePath");
			try {
				FileUtils.writeObjectToFile(file, this.filePathTable);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Same pattern: the table stays as it was when the file is missing or unreadable.
	private void loadUsedParamMarkList() {
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null ) {
			workspacePath = "";
		} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
			workspacePath = workspacePath.substring(1);
		}		
		File file = new File(workspacePath + ".angelus/" + ".paramList");
		try {
			this.usedParamMarkListTable = (Hashtable) FileUtils.readObjectFromFile(file);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		} catch(StreamCorruptedException se) {
			se.printStackTrace();
		} catch(FileNotFoundException fe) {
			fe.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void storeUsedParamMarkList() {
		if (this.usedParamMarkListTable != null) {
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			if (workspacePath == null ) {
				workspacePath = "";
			} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}		
			File file = new File(workspacePath + ".angelus/" + ".paramList");
			try {
				FileUtils.writeObjectToFile(file, this.usedParamMarkListTable);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Same pattern for the host-variable table.
	private void loadUsedHostVarMap() {
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null ) {
			workspacePath = "";
		} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
			workspacePath = workspacePath.substring(1);
		}		
		File file = new File(workspacePath + ".angelus/" + ".hostVar");
		try {
			this.usedHostVarMapTable = (Hashtable) FileUtils.readObjectFromFile(file);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		} catch(StreamCorruptedException se) {
			se.printStackTrace();
		} catch(FileNotFoundException fe) {
			fe.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Only IOException and ClassNotFoundException are caught here.
	private void loadPlanTableMap() {
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if (workspacePath == null ) {
			workspacePath = "";
		} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
			workspacePath = workspacePath.substring(1);
		}		
		File file = new File(workspacePath + ".angelus/" + ".planTable");
		try {
			this.planTableTable = (Hashtable) FileUtils.readObjectFromFile(file);
		} catch(IOException e) {
			e.printStackTrace();
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	// The formatter keeps this state itself; loading and storing are delegated in both directions.
	private void loadSQLRealignInfo() {
		SQLFormatter.loadInfo();
		
	}
	
	private void storeUsedHostVarMap() {
		if (this.usedHostVarMapTable != null) {
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			if (workspacePath == null ) {
				workspacePath = "";
			} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}		
			File file = new File(workspacePath + ".angelus/" + ".hostVar");
			try {
				FileUtils.writeObjectToFile(file, this.usedHostVarMapTable);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Written only when a plan table has been loaded or put.
	private void storePlanTableMap() {
		if (this.planTableTable != null) {
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			if (workspacePath == null ) {
				workspacePath = "";
			} else if(Hardware4Java.isWindows() && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}		
			File file = new File(workspacePath + ".angelus/" + ".planTable");
			try {
				FileUtils.writeObjectToFile(file, this.planTableTable);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void storeSQLRealignInfo() {
		SQLFormatter.storeInfo();
	}
	
	
	
	// The PBETool is keyed with the key's characters, and the plain text is encoded with the
	// platform default charset. An encryption failure is printed and returns null; a null key
	// throws before the try.
	public static byte[] encrypt(String flatString, String encryptedKey) {
		byte[] rtn = null; 
		PBETool pbe = new PBETool(encryptedKey.toCharArray());
		pbe.init();
		try {
			rtn = pbe.encrypt(flatString.getBytes());
		} catch(Exception e) {
			e.printStackTrace();
		} 
		return rtn;
	}
	
	
	// Every step sits inside the try, so any failure, including a null key, returns null. The
	// bytes are decoded with the default charset, matching encrypt.
	public static String decrypt(byte[] encrypted, String encryptedKey) {
		String decryptedString = null;
		try {		
			PBETool pbe = new PBETool(encryptedKey.toCharArray());
			pbe.init();
			decryptedString = new String(pbe.decrypt(encrypted));
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
		return decryptedString;
	}


	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}


	public void setLicenseInfo(LicenseInfo licenseInfo) {
		this.licenseInfo = licenseInfo;
	}
	
	// Returns the view registered under the type "angelus.Connection" for this connection, or null
	// when it is missing or not a ConnectionView.
	public ConnectionView getConnectionView(String connectionKey) {
		ConnectionView rtn = null;
		AngelusViewPartInfo viewPartInfo = this.viewInfoTable.get(connectionKey);
		if (viewPartInfo != null) {
			IViewPart viewPart = (IViewPart)viewPartInfo.get("angelus.Connection");
			if (viewPart instanceof ConnectionView) {
				rtn = (ConnectionView)viewPart;
			}
		}
		return rtn;
	}
	
	
	public Object getRunParameters() {
		return runParameters;
	}

	public void setRunParameters(Object runParameters) {
		this.runParameters = runParameters;
	}
	
	/*
	 * 사용된 Parameter Mark List를 Return한다
	 * @param connectionKey
	 */
	public List<ParamMarkInfo> getParamMarkList(String connectionKey) {
		// Returns null both when the table was never created and when the connection has no entry.
		if (this.usedParamMarkListTable == null) {
			return null;
		}
		return (List)this.usedParamMarkListTable.get(connectionKey);
	}
	/*
	 * 사용된 Parameter Mark List를 저장한다
	 * @param connectionKey
	 */
	public void putParamMarkList(String connectionKey, List<ParamMarkInfo> paramMarkList) {
		// The table is created on first use; store() then persists it to .angelus/.paramList.
		if (this.usedParamMarkListTable == null) {
			this.usedParamMarkListTable = new Hashtable();
		}
		this.usedParamMarkListTable.put(connectionKey, paramMarkList);
	}
	
	/*
	 * 사용된 HostVar Mark List를 Return한다.
	 */
	public LinkedHashMap<String, ParamMarkInfo> getHostVarMap(String connectionKey) {
		// Null both when the table is absent and when the key has no entry.
		if (this.usedHostVarMapTable == null) {
			return null;
		}
		return (LinkedHashMap)this.usedHostVarMapTable.get(connectionKey);
	}

	/*
	 * 사용된 HostVar Mark List를 저장한다.
	 */
	public void putHostVarMap(String connectionKey, LinkedHashMap<String, ParamMarkInfo> hostVarMap) {
		// The table is created on first use; store() then persists it to .angelus/.hostVar.
		if (this.usedHostVarMapTable == null) {
			this.usedHostVarMapTable = new Hashtable();
		}
		this.usedHostVarMapTable.put(connectionKey, hostVarMap);
	}
	
	public String getPlanTable(String connectionKey) {
		// Null when no plan table was ever loaded or put.
		if (this.planTableTable == null) {
			return null;
		}
		return (String)this.planTableTable.get(connectionKey);
	}

	public void putPlanTable(String connectionKey, String planTable) {
		if (this.planTableTable == null) {
			this.planTableTable = new Hashtable();
		}
		this.planTableTable.put(connectionKey, planTable);
	}

	
	public int getExecutingMode() {
		return executingMode;
	}

	public void setExecutingMode(int executingMode) {
		this.executingMode = executingMode;
	}
	

	public int getExecutingVersion() {
		return executingVersion;
	}

	public void setExecutingVersion(int executingVersion) {
		this.executingVersion = executingVersion;
	}
 
	
	public void setNextDisplayInfo(NextVisibleDisplayInfo nextDisplayInfo) {
		this.nextDisplayInfo = nextDisplayInfo;
	}
	
	public NextVisibleDisplayInfo getNextDisplayInfo() {
		return this.nextDisplayInfo;
	}
	
	// Searches the active window's active page. getView(false) does not create views that have not
	// been instantiated, so only existing views are found; the first SQLBrowserView is returned,
	// otherwise null.
	public SQLBrowserView getSQLBrowserView() {
		SQLBrowserView view = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IViewReference[] viewRefers = window.getActivePage().getViewReferences();
		if (viewRefers != null) {
			for (int i = 0 ; i < viewRefers.length; i++) {
				if (viewRefers[i].getView(false) instanceof SQLBrowserView) {
					view = (SQLBrowserView)viewRefers[i].getView(false);
					break;
				}
			}
		}
		return view;
	}
	
	
	/**
	 * GC 후 전체 메모리 대비 Free 메모리의 Percentage를 리턴한다. 
	 */
	public static int getFreeMemRatioWithGC() { 
		// Runs a GC request, then takes free heap as a rounded percentage of the currently
		// committed heap (totalMemory), not of the maximum. E.g. free 300 and total 800 give 37.5,
		// which rounds to 38. The figures are printed to stderr.
		int rtn = 0;
		Runtime runTime = Runtime.getRuntime();
		
		runTime.gc();
		
		long free = runTime.freeMemory();
		long total = runTime.totalMemory();
		 
		rtn = (int)Math.round(free * 1.0 / total * 100);
		   
		System.err.println("MEM Check total:" + total + "\tfree:" + free + "\tUsableRatio:"+ rtn + "%");        
		
		return rtn;
	}
	
	// Returns the live static map, not a copy.
	public static Map<String, String> getColumnMapping4METLIFE() {
		return columnMapping4METLIFE;
	}
	
	public static Map<String, String> getColumnCodeMapping4METLIFE() {
		return columnCodeMapping4METLIFE;
	}
	
	public static Map<String, List<Map>>  getCodeMapping4METLIFE() {
		return codeMapping4METLIFE;
	}
	
	// Null until loadInitialConnectionList succeeds.
	public static List<String> getInitConnectList() {
		return initConnectList;
	}
}
