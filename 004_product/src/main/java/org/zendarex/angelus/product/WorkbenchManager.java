/*
 * Keeps one shared store of workbench state: connection infos, per-connection view parts,
 * connection history, remembered file paths, parameter lists, host variables and plan entries. On
 * first use it loads the persisted maps from the workspace's ".angelus" folder and starts a
 * background thread that looks for an interface listener. saveState writes the same files back
 * when a watched perspective closes. Status-line messages and a nested progress stack go through
 * the SWT display thread, and both are skipped while the state is STATE_BUSY. Two static helpers
 * wrap PBETool encryption, and another reports the free-memory ratio.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.connections.views.ConnectionViewState;
import org.zendarex.angelus.product.core.info.AngelusViewPartInfo;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.listener.ListenerRunner;
import org.zendarex.angelus.product.workbench.security.PBETool;
import org.zendarex.develop.framework.net.listeners.Listener;
import org.zendarex.develop.framework.util.FileUtils;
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

@SuppressWarnings("unchecked")
public class WorkbenchManager implements IPluginProgress {

	/**
	 * Any state other than STATE_IDLE makes the status-message and progress methods return without
	 * touching the status line; setStatusText does not check the state.
	 */
	public static final int				STATE_IDLE		= 0;
	public static final int				STATE_BUSY		= 1;

	/**
	 * Starting value of defaultInterval; nothing shown here reads MAX_INTERVAL.
	 */
	public static final int				DEFAULT_INTERVAL	= 30;
	public static final int				MAX_INTERVAL	 = 50;

	/**
	 * Created lazily by getInstance; the constructor is private.
	 */
	private static WorkbenchManager		instance			= null;

	private IWorkbenchWindow			window				= null;
	private IStatusLineManager			statusLineManager	= null;
	private StatusLineContributionItem	statusLineItem		= null;

	/**
	 * Keyed by connection alias. getConnectionInfo matches keys exactly, while hasConnectionInfo
	 * ignores case.
	 */
	private Hashtable<String, CatalogConnectionBase>	connectionInfos		= null;
	/**
	 * Keyed by connection key; each AngelusViewPartInfo maps view ids to view parts and holds one
	 * secondary id for the whole connection.
	 */
	private Hashtable<String, AngelusViewPartInfo>	 viewPartInfos		= null;
	/**
	 * Ordered from least to most recently activated: partActivated and putViewPart move a part to
	 * the end, and findViewPart scans from the end.
	 */
	private List<IViewPart>				viewParts			= null;

	/**
	 * These four maps are created lazily or loaded from disk and can be null. Their getters return
	 * null until something is stored.
	 */
	private Hashtable				   filePaths			= null;
	private ArrayList<ConnectionHistory> connectionHistory   = null;
	private Hashtable					paramLists			= null;
	private Hashtable					hostVars			= null;

	private ListenerRunner			   externalListenerManager  = null;
	private Object					   context					= null;

	// plan table entries, persisted to ".planTable"
	private Hashtable					planTable			= null;

	private ProductLicense		   interfaceHandler		= null;

	/**
	 * Read by the status and progress methods, which do nothing unless it equals STATE_IDLE.
	 */
	private int							state				= STATE_IDLE;
	private int							defaultInterval		= DEFAULT_INTERVAL;

	/**
	 * Guards progressStack and progressMessages. It is taken on the display thread inside
	 * startProgress and doneProgress.
	 */
	private Object 						progressLock		= new Object();
	/**
	 * Progress keys in start order. The last entry is the task whose name the monitor shows.
	 */
	private LinkedList					progressStack		= new LinkedList();
	private HashMap<Object, String>	    progressMessages    = new HashMap<Object, String>();

	private RuntimeLog 					runtimeLog			= new RuntimeLog(Activator.getDefault(), "org.zendarex.angelus.product");
	private ConnectionViewState connectionViewManager;

	/**
	 * loadState runs first, so fields it fills from disk are kept. Only the ones still null get
	 * empty defaults afterwards.
	 */
	private WorkbenchManager() {
		super();
		loadState();

		if (this.connectionHistory == null) {
			this.connectionHistory = new ArrayList<ConnectionHistory>(1);
		}
		if (this.connectionInfos == null) {
			this.connectionInfos = new Hashtable<String, CatalogConnectionBase>(1);
		}
		if (this.viewPartInfos == null) {
			this.viewPartInfos = new Hashtable<String, AngelusViewPartInfo>(1);
		}

		if (this.viewParts == null) {
			this.viewParts = new ArrayList<IViewPart>(1);
		}

		// The field is null unless loadState set it, so on normal startup the listener thread is
		// started here.
		if (this.externalListenerManager == null) {
			this.startInterfaceListener();
		}
	}

	/**
	 * Synchronized so two threads cannot both build the instance. The first call pays for all the
	 * file reads in loadState.
	 */
	public static synchronized WorkbenchManager getInstance() {
		if (instance == null) {
			instance = new WorkbenchManager();
		}
		return instance;
	}

	/**
	 * Runs on a background thread so startup does not wait for the port. A BindException puts the
	 * thread to sleep for 30 seconds and then retries, with no limit. Any other outcome ends the
	 * loop after one attempt.
	 */
	private void startInterfaceListener() {
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					Listener listener = null;

					while(true) {
						try {
							listener = createInterfaceListener();
						} catch(BindException bexp) {
							try {
								Thread.sleep(30000);
							} catch(InterruptedException iexp) { }

							continue;
						}
						break;
					}

					// Only a non-null listener is registered with the ListenerRunner singleton and
					// started. As shown, createInterfaceListener returns null, so this path logs
					// the info message instead.
					if (listener != null) {
						externalListenerManager = ListenerRunner.getInstance();
						externalListenerManager.addListener(listener);
						externalListenerManager.ensureStarted();
					} else {
						runtimeLog.logInfo("externalInterfaceListener is null.");
					}
				}
			}, "startupInterfaceTCPIPListener");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Looks up the installed "Angelus" product info and reads its listen port, then returns the
	 * local listener variable, which stays null.
	 */
	private Listener createInterfaceListener() throws BindException {
		Listener listener = null;

		ProductsInstalledInfo pdInfo = ProductsInstalledInfo.getInstance();
		InstalledInfo angelusInfo = pdInfo.getProductInstalledInfo("Angelus");
		if (angelusInfo != null) {
			// the port is read, but no listener is created
			angelusInfo.getListenPort();
		}

		return listener;
	}

	/**
	 * Caches the active workbench window on first call. Later calls return the cached window even
	 * if another window becomes active.
	 */
	public synchronized IWorkbenchWindow getWorkbenchWindow() {
		if (window == null) {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		return window;
	}

	/**
	 * A part listener is added only when the window differs from the cached one by equals, so
	 * passing the same window again adds no second listener.
	 */
	public void setWorkbenchWindow(IWorkbenchWindow window) {
		boolean isWindowChanged;

		isWindowChanged = this.window == null || !this.window.equals(window);
		this.window = window;

		if (isWindowChanged) {
			this.window.getPartService().addPartListener(new IPartListener () {
				public void partOpened(IWorkbenchPart part) {}
				public void partDeactivated(IWorkbenchPart part) {}

				// Drops a closed view from the activation list. Entries in viewPartInfos are not
				// touched here.
				public void partClosed(IWorkbenchPart part) {
					if (part instanceof IViewPart) {
						int index = viewParts.indexOf(part);
						if (index >= 0) {
							viewParts.remove(index);
						}
					}
				}

				public void partBroughtToTop(IWorkbenchPart part) {}
				// Moves an activated view to the end of viewParts, or appends it if unseen. For
				// example, with [A, B, C], activating A gives [B, C, A].
				public void partActivated(IWorkbenchPart part){
					if (part instanceof IViewPart) {
						int index = viewParts.indexOf(part);
						if (index >= 0) {
							viewParts.add(viewParts.remove(index));
						} else {
							viewParts.add((IViewPart) part);
						}
					}
				}
			});
		}
	}

	/**
	 * Falls back to the 16x16 product icon when the factory returns null for the path.
	 */
	public Image loadImage(String relativePath) {
		Image image = ImageFactory.getInstance().getImage(relativePath);
		if(image == null) {
			image = this.loadImage("icons/angelus/angelus_16x16.png");
		}
		return image;
	}

	// for access to the status bar
	public void setStatusLineManager(IStatusLineManager statusLineManager) {
		this.statusLineManager = statusLineManager;
		// Also builds a fresh contribution item with width hint 10 and adds it to the given
		// manager. setStatusText writes into this item.
		statusLineItem = new StatusLineContributionItem("STATUS_LINE_CONTRIBUTION", 10);

		statusLineManager.add(statusLineItem);
	}

	public IStatusLineManager getStatusLineManager() {
		return this.statusLineManager;
	}

	/**
	 * For an existing connection key, this replaces the shared secondary id and adds or replaces
	 * the view under viewId, without reordering viewParts. For a new key, it creates the info and
	 * moves the view to the end of viewParts.
	 */
	public void putViewPart(String connectionKey, String viewId, IViewPart viewPart, String secondaryId) {
		AngelusViewPartInfo viewPartInfo = viewPartInfos.get(connectionKey);
		if (viewPartInfo != null) {
			viewPartInfo.setSecondaryId(secondaryId);
			viewPartInfo.put(viewId, viewPart);
		} else {
			viewPartInfo = new AngelusViewPartInfo();
			viewPartInfo.setConnectionKey(connectionKey);
			viewPartInfo.setSecondaryId(secondaryId);
			viewPartInfo.put(viewId, viewPart);

			viewPartInfos.put(connectionKey, viewPartInfo);

			int index = viewParts.indexOf(viewPart);
			if (index >= 0) {
				viewParts.add(viewParts.remove(index));
			} else {
				viewParts.add(viewPart);
			}
		}
	}

	/**
	 * viewId is not used; one secondary id is kept per connection key, and it is the last one set
	 * by putViewPart.
	 */
	public String getSecondaryId(String connectionKey, String viewId) {
		String returnValue = null;
		AngelusViewPartInfo viewPartInfo = viewPartInfos.get(connectionKey);
		if (viewPartInfo != null) {
			returnValue = viewPartInfo.getSecondaryId();
		}
		return returnValue;
	}

	public IViewPart getViewPart(String connectionKey, String viewId) {
		IViewPart viewPart = null;
		AngelusViewPartInfo viewPartInfo = viewPartInfos.get(connectionKey);
		if (viewPartInfo != null) {
			viewPart = (IViewPart) viewPartInfo.get(viewId);
		}
		return viewPart;
	}

	/**
	 * Removes the view for viewId. The whole connection entry is dropped only once its last view
	 * is gone, and only then is that last view removed from viewParts.
	 */
	public IViewPart removeViewPart(String connectionKey, String viewId) {
		IViewPart viewPart = null;
		AngelusViewPartInfo viewPartinfo = viewPartInfos.get(connectionKey);
		if (viewPartinfo != null) {
			viewPart = (IViewPart) viewPartinfo.remove(viewId);
			if (viewPartinfo.size() == 0) {
				viewPartInfos.remove(connectionKey);

				if (this.viewParts != null) {
					this.viewParts.remove(viewPart);
				}
			}
		}
		return viewPart;
	}

	/**
	 * Walks viewParts from most recently activated to oldest. With a null secondaryId it returns
	 * the newest part. Otherwise it returns the newest part whose inner view-id key equals
	 * secondaryId. An empty list gives null.
	 */
	public IViewPart findViewPart(String secondaryId) {
		IViewPart viewPart = null;
		for (int iloop = this.viewParts.size() - 1; iloop >= 0; iloop--) {
			if (viewPart != null) {
				break;
			}
			IViewPart viewPartTmp = this.viewParts.get(iloop);

			if (secondaryId != null) {
				if(Utils.compareTo(secondaryId, findViewPartKey(viewPartTmp)) == 0) {
					viewPart = viewPartTmp;
					break;
				}
			} else {
				viewPart = viewPartTmp;
				break;
			}
		}
		return viewPart;
	}

	/**
	 * Returns the inner map key (the view id) under which the part is stored, not the outer
	 * connection key. The search stops at the first match across all connections, and gives null
	 * if none is found.
	 */
	private String findViewPartKey(IViewPart viewPart) {
		String connectionKey = null;
		Iterator iter = viewPartInfos.values().iterator();
		while (iter.hasNext() && (connectionKey == null)) {
			AngelusViewPartInfo viewPartInfo = (AngelusViewPartInfo) iter.next();
			if (viewPartInfo != null) {
				Iterator iter2 = viewPartInfo.keySet().iterator();
				while (iter2.hasNext() && (connectionKey == null)) {
					String angelusViewPartKey = (String) iter2.next();
					if (viewPartInfo.get(angelusViewPartKey).equals(viewPart)) {
						connectionKey = angelusViewPartKey;
					}
				}
			}
		}
		return connectionKey;
	}

	public AngelusViewPartInfo  getViewPartInfo(String connectionKey) {
		AngelusViewPartInfo viewPartInfo = viewPartInfos.get(connectionKey);
		if (viewPartInfo != null) {
			return viewPartInfo;
		}
		return null;
	}

	public ArrayList<ConnectionHistory> getConnectionHistory() {
		return this.connectionHistory;
	}

	/**
	 * Returns the first history entry whose alias equals the given alias exactly. A null alias
	 * never matches, so it yields null.
	 */
	public ConnectionHistory findConnectionHistory(String connectionAlias) {
		ConnectionHistory findedHistory = null;
		for (ConnectionHistory history : this.connectionHistory) {
			if (history.getAlias().equals(connectionAlias)) {
				findedHistory = history;
				break;
			}
		}
		return findedHistory;
	}

	/**
	 * Returns null when the map was never loaded or created, or when the type is absent.
	 */
	public String getFilePath(String type) {
		String path = null;
		if (this.filePaths != null) {
			path = (String) this.filePaths.get(type);
		}
		return path;
	}

	/**
	 * Hashtable rejects a null key or value with a NullPointerException. The catch swallows it, so
	 * such a call stores nothing.
	 */
	public void putFilePath(String type, String path) {
		try {
			if (this.filePaths == null) {
				this.filePaths = new Hashtable();
			}
			this.filePaths.put(type, path);
		} catch (Exception exp) {
			// ignore this error
		}
	}

	/**
	 * Scans every key, ignoring case, so "DB1" finds a key "db1" even though
	 * getConnectionInfo("DB1") would return null for it. A null alias matches nothing.
	 */
	public boolean hasConnectionInfo(String alias) {
		boolean	flag	 = false;
		Enumeration enumKey = connectionInfos.keys();
		while (enumKey.hasMoreElements()) {
			String	key  = (String) enumKey.nextElement();
			if (key.equalsIgnoreCase(alias)) {
				flag	= true;
			}
		}
		return flag;
	}

	public Hashtable<String, CatalogConnectionBase> getConnectionInfos() {
		return this.connectionInfos;
	}

	public CatalogConnectionBase getConnectionInfo(String alias) {
		return this.connectionInfos.get(alias);
	}

	public void putConnectionInfo(String alias, CatalogConnectionBase connectionInfo) {
		this.connectionInfos.put(alias, connectionInfo);
	}

	public void removeConnectionInfo(String alias) {
		this.connectionInfos.remove(alias);
	}

	/**
	 * If a window with a shell exists, this only raises and focuses it. Otherwise it opens a new
	 * window on the perspective, watches for that perspective closing, and registers the window so
	 * its part listener is added.
	 */
	public void openPerspective(final String perspectiveId) {
		IWorkbenchWindow tmpWindow = getWorkbenchWindow();
		try {
			if (tmpWindow != null && tmpWindow.getShell() != null) {
				tmpWindow.getShell().setActive();
				tmpWindow.getShell().moveAbove(null);
			} else {
				tmpWindow = PlatformUI.getWorkbench().openWorkbenchWindow(perspectiveId, new IAdaptable() {
					// The new window's page input adapts to nothing.
					public Object getAdapter(Class adapter) {
						return null;
					}
				});

				tmpWindow.addPerspectiveListener(new IPerspectiveListener3() {
					public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef, String changeId) {}
					public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						// Persists all state when the perspective this window was opened with is
						// closed. Other perspectives only print.
						if (perspective.getId().equals(perspectiveId)) {
							saveState();
						}
						System.out.println("perspectiveClosed");
					}

					public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						System.out.println("perspectiveOpened");
					}
					public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective, IPerspectiveDescriptor newPerspective) { }
					public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) { }
					public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) { }
					public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						System.out.println("perspectiveActivated");
					}
				});

				setWorkbenchWindow(tmpWindow);
			}
		} catch (WorkbenchException exp) {
			exp.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	public void attachPerspectiveListener(IWorkbenchWindow window, final String perspectiveId) throws Exception {
		final IWorkbenchWindow editorWindow = window;
		try {
			IWorkbenchPage page;
			editorWindow.addPerspectiveListener(new IPerspectiveListener3() {
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef, String changeId) {}
				public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					if (perspective.getId().equals(perspectiveId)) {
						saveState();

						if (externalListenerManager != null) {
							externalListenerManager.requestStop();
						}
					}
					System.out.println("perspectiveClosed");
				}

				public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					System.out.println("perspectiveOpened");
				}
				public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective, IPerspectiveDescriptor newPerspective) { }
				public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) { }
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) { }
				public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					System.out.println("perspectiveActivated");
				}
			});

			try {
				page = editorWindow.getActivePage();
				setWorkbenchWindow(editorWindow);

			} catch (Exception exp) {
				throw exp;
			}

		} catch (Exception exp) {
			throw exp;
		}
	}


	/**
	 * syncExec blocks the caller until the display thread has set the message. The message is
	 * dropped while busy or before a status line manager is set.
	 */
	public void setStatusMessage(final String message) {

		if(getState()==WorkbenchManager.STATE_IDLE){

			getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					if (statusLineManager != null) {
						statusLineManager.setMessage(message);
					}
				}
			});

		}
	}

	public void setStatusMessageWithImage(final Image image, final String message) {
		if(getState() == WorkbenchManager.STATE_IDLE) {
			getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					if (statusLineManager != null) {
						statusLineManager.setMessage(image, message);
					}
				}
			});
		}
	}

	public void showStatusMessage(final String message) {
		setStatusMessage(message);
	}

	public void showStatusWarning(final String message) {
		setStatusErrorMessage(message);
	}

	public void setStatusErrorMessage(final String errorMessage) {
		if(getState() == WorkbenchManager.STATE_IDLE) {
			getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					if (statusLineManager != null) {
						statusLineManager.setErrorMessage(errorMessage);
					}
				}
			});
		}
	}

	/**
	 * Uses asyncExec and skips the state check. A null or empty text clears the item and hides it;
	 * otherwise it shows the text.
	 */
	public void setStatusText(final String text) {
		getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (statusLineItem != null) {
					statusLineItem.setText((text != null) && (text.length() > 0) ? text : "");
					statusLineItem.setVisible((text != null) && (text.length() > 0));
					statusLineItem.update("STATUS_LINE_CONTRIBUTION");
				}
			}
		});
	}

	/**
	 * Unlike the other status setters, this one queues the update with asyncExec and returns at
	 * once.
	 */
	public void setStatusErrorMessageWithImage(final Image image, final String message) {
		if(getState() == WorkbenchManager.STATE_IDLE) {
			getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (statusLineManager != null) {
						statusLineManager.setErrorMessage(image, message);
					}
				}
			});
		}
	}

	/**
	 * Pushes a progress key. The first key shows the wait cursor on the window and begins an
	 * unsized task. Nested keys only rename the running task. For example, start(A,"Load") then
	 * start(B,"Run") leaves [A, B] with "Run" shown.
	 */
	public void startProgress(final Object key, final String taskName) {
		if(getState() == WorkbenchManager.STATE_IDLE) {

			getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
							if(statusLineManager != null) {
								synchronized(progressLock) {
									IProgressMonitor monitor = statusLineManager.getProgressMonitor();
									if(progressStack.size() > 0) {
										monitor.setTaskName(taskName);
									} else {
										// Set a busy cursor
										window.getShell().setCursor(window.getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
										monitor.beginTask(taskName, 0);
									}
									progressStack.add(key);
									progressMessages.put(key, taskName);
								}
							}
					}
			});
		}
	}

	/**
	 * Pops a key. If it is the last key, the monitor switches back to the previous key's message,
	 * or resets the cursor and finishes when none remain. A key that is not last is removed
	 * silently and the shown task stays. For example, from [A, B], done(A) leaves [B] still
	 * showing "Run".
	 */
	public void doneProgress(final Object key) {
		if(getState() == WorkbenchManager.STATE_IDLE) {

			getWorkbenchWindow().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					if(statusLineManager != null) {
						synchronized(progressLock) {
							IProgressMonitor monitor = statusLineManager.getProgressMonitor();
							// peekLast returns null on an empty stack, so a done call with no
							// active progress does nothing.
							if(progressStack.peekLast() != null) {
								if (progressStack.getLast().equals(key)) {
									progressStack.remove(key);
									progressMessages.remove(key);
									if(progressStack.size() > 0) {
										String newName = null;
										Object keyLast = progressStack.getLast();
										if(keyLast != null) {
											newName = progressMessages.get(keyLast);

											monitor.setTaskName(newName);
											monitor.beginTask(newName, 0);
										}
									} else {
										// Reset busy cursor
										window.getShell().setCursor(null);
										monitor.done();

									}
								} else {
									progressStack.remove(key);
									progressMessages.remove(key);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The environment is loaded before the state files. Each loader handles its own errors, so a
	 * missing or unreadable file leaves that field null and the next loader still runs.
	 */
	private void loadState() {
		EnvironmentLoader.loadEnvironment();

		loadConnectionHistory();
		loadFilePaths();
		loadParamLists();
		loadHostVars();
		loadPlanTable();
		loadSqlInfo();

		// load autosave file.
		AutoSaveAction.getInstance();
		AutoSaveAction.loadAutoSaveFile("SQLEDITOR");
	}

	/**
	 * Merges the file's entries into the JVM system properties, replacing existing keys. Errors
	 * are printed and rethrown, and the stream is closed in every case.
	 */
	private void loadSystemProperties(String propertyFile) throws Exception {

		File	   fle		= null;
		FileInputStream fis		= null;
		try {
			fle = new File(propertyFile);
			fis = new FileInputStream(fle);

			System.getProperties().load(fis);

		} catch (FileNotFoundException fexp) {
			fexp.printStackTrace();
			throw fexp;
		} catch (Exception exp) {
			exp.printStackTrace();
			throw exp;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * A failure in OptionManager.save is printed and does not stop the remaining writes. Each save
	 * method skips a null field, so a map never loaded or created is not written.
	 */
	public void saveState() {
		try {
			OptionManager.getInstance().save();
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		saveConnectionHistory();
		saveFilePaths();
		saveParamLists();
		saveHostVars();
		savePlanTable();
		saveSqlInfo();

		// save autosave files...
		AutoSaveAction.getInstance().storeDeleteFile();
	}

	private void loadConnectionHistory() {
		// The state folder comes from the workspace instance location URL. On Windows a leading
		// slash is stripped; for example "/C:/ws/" becomes "C:/ws/", so the file is
		// "C:/ws/.angelus/.connectionHistory".
		String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

		if(stateLocation == null) {
			stateLocation = "";
		} else {
			// remove the '/' in front of drive name.
			if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
				stateLocation = stateLocation.substring(1);
			}
		}

		File	  fle	   = new File(stateLocation + ".angelus/" + ".connectionHistory");
		try {
			// The file holds one serialized list. On any failure the field stays null, and the
			// constructor then gives it an empty list.
			this.connectionHistory = (ArrayList) FileUtils.readObjectFromFile(fle);

		} catch(InvalidClassException iexp) {
			iexp.printStackTrace();
		} catch(ClassNotFoundException cexp) {
			cexp.printStackTrace();
		} catch(FileNotFoundException fexp) {
			fexp.printStackTrace();
		} catch(Exception exp) {
			exp.printStackTrace();
		}
	}

	private void saveConnectionHistory() {
		if (this.connectionHistory != null) {
			String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

			if(stateLocation == null) {
				stateLocation = "";
			} else {
				// remove the '/' in front of drive name.
				if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
					stateLocation = stateLocation.substring(1);
				}
			}

			try {
				File fle = new File(stateLocation + ".angelus/" + ".connectionHistory");
				FileUtils.writeObjectToFile(fle, this.connectionHistory);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	private void loadFilePaths() {
		String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

		if(stateLocation == null) {
			stateLocation = "";
		} else {
			// remove the '/' in front of drive name.
			if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
				stateLocation = stateLocation.substring(1);
			}
		}

		// Same folder rule as the connection history; the map is stored in ".filePath".
		File	  fle	   = new File(stateLocation + ".angelus/" + ".filePath");
		try {
			this.filePaths = (Hashtable) FileUtils.readObjectFromFile(fle);

		} catch (FileNotFoundException fexp) {
			fexp.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private void saveFilePaths() {
		if (this.filePaths != null) {
			String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

			if(stateLocation == null) {
				stateLocation = "";
			} else {
				// remove the '/' in front of drive name.
				if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
					stateLocation = stateLocation.substring(1);
				}
			}

			try {
				File fle = new File(stateLocation + ".angelus/" + ".filePath");
				FileUtils.writeObjectToFile(fle, this.filePaths);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	private void loadParamLists() {
		String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

		if(stateLocation == null) {
			stateLocation = "";
		} else {
			// remove the '/' in front of drive name.
			if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
				stateLocation = stateLocation.substring(1);
			}
		}

		// Read into paramLists. If the read fails the field stays null until putParamList creates
		// it.
		File	  fle	   = new File(stateLocation + ".angelus/" + ".paramList");
		try {
			this.paramLists = (Hashtable) FileUtils.readObjectFromFile(fle);

		} catch (ClassNotFoundException cexp) {
			cexp.printStackTrace();
		} catch (StreamCorruptedException sexp) {
			sexp.printStackTrace();
		} catch (FileNotFoundException fexp) {
			fexp.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private void saveParamLists() {
		if (this.paramLists != null) {
			String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

			if(stateLocation == null) {
				stateLocation = "";
			} else {
				// remove the '/' in front of drive name.
				if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
					stateLocation = stateLocation.substring(1);
				}
			}

			try {
				File fle = new File(stateLocation + ".angelus/" + ".paramList");
				FileUtils.writeObjectToFile(fle, this.paramLists);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	private void loadHostVars() {
		String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

		if(stateLocation == null) {
			stateLocation = "";
		} else {
			// remove the '/' in front of drive name.
			if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
				stateLocation = stateLocation.substring(1);
			}
		}

		// Host variable maps per key, stored in ".hostVar".
		File	  fle	   = new File(stateLocation + ".angelus/" + ".hostVar");
		try {
			this.hostVars = (Hashtable) FileUtils.readObjectFromFile(fle);

		} catch (ClassNotFoundException cexp) {
			cexp.printStackTrace();
		} catch (StreamCorruptedException sexp) {
			sexp.printStackTrace();
		} catch (FileNotFoundException fexp) {
			fexp.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private void loadPlanTable() {
		String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

		if(stateLocation == null) {
			stateLocation = "";
		} else {
			// remove the '/' in front of drive name.
			if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
				stateLocation = stateLocation.substring(1);
			}
		}

		File	  fle	   = new File(stateLocation + ".angelus/" + ".planTable");
		try {
			// Unlike the other loaders, this one catches only IOException and
			// ClassNotFoundException.
			this.planTable = (Hashtable) FileUtils.readObjectFromFile(fle);
		} catch (IOException ioexp) {
			ioexp.printStackTrace();
		} catch (ClassNotFoundException cnfexp) {
			cnfexp.printStackTrace();
		}
	}

	/**
	 * SQLFormatter keeps its own persisted info; this only triggers its load, and saveSqlInfo
	 * triggers its store.
	 */
	private void loadSqlInfo() {
		SQLFormatter.loadInfo();
	}

	private void saveHostVars() {
		if (this.hostVars != null) {
			String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

			if(stateLocation == null) {
				stateLocation = "";
			} else {
				// remove the '/' in front of drive name.
				if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
					stateLocation = stateLocation.substring(1);
				}
			}

			try {
				File fle = new File(stateLocation + ".angelus/" + ".hostVar");
				FileUtils.writeObjectToFile(fle, this.hostVars);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	private void savePlanTable() {
		if (this.planTable != null) {
			String   stateLocation	= Platform.getInstanceLocation().getURL().getFile();

			if(stateLocation == null) {
				stateLocation = "";
			} else {
				// remove the '/' in front of drive name.
				if (Hardware4Java.isWindows() && stateLocation.startsWith("/")) {
					stateLocation = stateLocation.substring(1);
				}
			}

			try {
				File fle = new File(stateLocation + ".angelus/" + ".planTable");
				FileUtils.writeObjectToFile(fle, this.planTable);
			} catch (IOException ioExp) {
				ioExp.printStackTrace();
			}
		}
	}

	private void saveSqlInfo() {
		SQLFormatter.storeInfo();
	}

	/**
	 * Builds and initializes a new PBETool from the key's characters on every call. The input
	 * string's bytes use the platform default charset. A failure during encryption is printed and
	 * gives null.
	 */
	public static byte[] encrypt(String inputStr, String keyStr) {
		byte[] enc = null;
		PBETool tool = new PBETool(keyStr.toCharArray());
		tool.init();

		try {
			enc = tool.encrypt(inputStr.getBytes());
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return enc;
	}

	/**
	 * Mirrors encrypt: the decrypted bytes are turned into a String with the platform default
	 * charset. Any failure, including one in tool setup, is printed and gives null.
	 */
	public static String decrypt(byte[] inputByte, String keyStr) {
		String  outStr  = null;

		try {
			PBETool tool = new PBETool(keyStr.toCharArray());
			tool.init();
			outStr  = new String(tool.decrypt(inputByte));

		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return outStr;
	}

	public ProductLicense getInterfaceHandler() {
		return interfaceHandler;
	}

	public void setInterfaceHandler(ProductLicense interfaceHandler) {
		this.interfaceHandler = interfaceHandler;
	}

	/**
	 * The licence that passed ProductLicense.checkLicense (the interface handler); null before.
	 */
	public ProductLicense getLicenseInfo() {
		return interfaceHandler;
	}

	/**
	 * Looks up the "angelus.Connection" view registered for the connection. It returns null if
	 * none is registered or the part is not a ConnectionView.
	 */
	public ConnectionView getConnectionView(String connection) {
		ConnectionView connectionView = null;
		AngelusViewPartInfo viewPartInfo = viewPartInfos.get(connection);
		if (viewPartInfo != null) {
			IViewPart viewPart = (IViewPart) viewPartInfo.get("angelus.Connection");
			if (viewPart instanceof ConnectionView) {
				connectionView = (ConnectionView) viewPart;
			}
		}
		return connectionView;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	/**
	 * Returns null when no parameter lists exist yet or the key is absent. The cast is unchecked,
	 * so a wrongly typed stored value fails only when its elements are used.
	 */
	public List<ParamMarkInfo> getParamList(String key) {
		if(paramLists == null) return null;
		return (List<ParamMarkInfo>) paramLists.get(key);
	}

	/**
	 * Creates the map on first store; Hashtable rejects null keys and values.
	 */
	public void putParamList(String key, List<ParamMarkInfo> paramList) {
		if(paramLists == null) paramLists = new Hashtable();

		paramLists.put(key, paramList);
	}

	/**
	 * Same lazy-null rule as getParamList, for the host variable maps persisted in ".hostVar".
	 */
	public LinkedHashMap<String, ParamMarkInfo> getHostVars(String key) {
		if(this.hostVars == null) return null;
		return (LinkedHashMap<String, ParamMarkInfo>) this.hostVars.get(key);
	}

	public void putHostVars(String key, LinkedHashMap<String, ParamMarkInfo> hostVars) {
		if(this.hostVars == null) this.hostVars = new Hashtable();

		this.hostVars.put(key, hostVars);
	}

	/**
	 * Plan entries are strings keyed by string and are written to ".planTable" by saveState.
	 */
	public String getPlanEntry(String key) {
		if(this.planTable == null) return null;
		return (String) this.planTable.get(key);
	}

	public void putPlanEntry(String key, String value) {
		if(this.planTable == null) this.planTable = new Hashtable();

		this.planTable.put(key, value);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDefaultInterval() {
		return defaultInterval;
	}

	public void setDefaultInterval(int defaultInterval) {
		this.defaultInterval = defaultInterval;
	}

	public void setConnectionViewManager(ConnectionViewState connectionViewManager) {
		this.connectionViewManager = connectionViewManager;
	}

	public ConnectionViewState getConnectionViewManager() {
		return connectionViewManager;
	}

	/**
	 * getView(false) does not restore views that were never created, so only instantiated views
	 * are checked. The first SQLBrowserView found on the active page is returned, or null.
	 */
	public SQLBrowserView getSqlBrowserView(){
		SQLBrowserView viewpart=null;
		IViewReference views [] =PlatformUI.getWorkbench ().
		    getActiveWorkbenchWindow().
		    getActivePage().getViewReferences();
		if(views !=null){
			for(int i=0;i<views.length;i++){
				if(views[i].getView(false) instanceof SQLBrowserView){
					return (SQLBrowserView)views[i].getView(false);
				}
			}
		}
		return viewpart;
	}

	/**
	 * Requests a garbage collection, then returns the free share of the current heap as a rounded
	 * percent. For example, 64 MB free of 256 MB total gives round(0.25 * 100) = 25. It measures
	 * free memory, not used memory, and the result is also printed to stderr.
	 */
	public static int checkMemoryUsage() {
		int returnValue = 0;
		Runtime runTime = Runtime.getRuntime();
	    runTime.gc();

		long free  = runTime.freeMemory();
	    long total = runTime.totalMemory();
	    int leftMemory = (int) Math.round((((double)free) / (double) total) * 100.0);
	    System.err.println("MEM Check total:" + total + "\tfree:" + free + "\tUsableRatio:" + leftMemory + "%");

		return leftMemory;
	}
}
