/*
 * Hosts a SQL iterator editor bound to one connection: a horizontal toolbar above a vertical
 * toolbar and a folder of tabs, where each tab is an SQLIteratorComposite with its own SQL text
 * and results. setConnInfo binds the view to a connection key. Then init and the refresh methods
 * set up the connection returned by getSQLIteratorConnection (schema, path, isolation, degree) and
 * pass the values they read to the toolbars. Database work runs on ThreadDispatcher threads, while
 * widget updates go through the SWT display. Editing and run actions go to the selected tab, while
 * file opening, Excel export and the save, dirty, cancel and close checks walk every tab.
 * setPropertyChangeDelegator must run before any tab is added, because addTab and the tab dispose
 * listener both use that delegate.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.autoSave.AutoSaveDataModel;
import org.zendarex.angelus.product.autoSave.AutoSaveModel;
import org.zendarex.angelus.product.common.listener.DNDUtils;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.core.info.ISQLIteratorConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.Toolbar.SQLIteratorToolBar;
import org.zendarex.angelus.product.functions.sqlIterator.Toolbar.SQLIteratorVToolBar;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorCompositeModel;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorModel;
import org.zendarex.angelus.product.functions.sqlIterator.views.input.SQLIteratorInputComposite;
import org.zendarex.angelus.product.functions.sqlIterator.views.result.SQLIteratorResultComposite;
import org.zendarex.angelus.product.functions.sqlIterator.views.result.SQLIteratorResultSubComposite;
import org.zendarex.angelus.product.functions.sub.SaveToExcel;
import org.zendarex.angelus.product.functions.sub.SaveToExcelModel;
import org.zendarex.angelus.product.functions.sub.sqlHistory.dialog.SQLHistoryDialog;
import org.zendarex.angelus.product.listener.EditorCTabFolderMenuListener;
import org.zendarex.angelus.product.utils.AngelusFileUtils;
import org.zendarex.develop.framework.file.FileInformation;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.jface.window.Window;

/**
 * The class is its own property-change listener. It reacts to the auto-save action's
 * ANGELUS_AUTOSAVE event and, once setPropertyChangeDelegator is called, to the delegate's events.
 * It also answers the workbench's save and cancel questions by asking each tab in turn.
 */
public class SQLIterator extends ConnectionViewSubComposite  implements PropertyChangeListener, ISaveablePart2, ICancelablePart2 {
	/**
	 * Holds this instance so anonymous runnables and listeners can refer to the view. It is set in
	 * the constructor before createComposite, because the toolbars built there receive it.
	 */
	private SQLIterator self = null;
	private SQLIteratorVToolBar		toolVBar;
	private ConnectionInfoNewTabComposite  connInfoTabComposite;
	private SQLIteratorModel model;
	private SQLIteratorToolBar toolBar = null;
	private PropertyChangeSupport pcsDelegate = null;
	private boolean isClosing = true;
	/**
	 * A shared auto-save action. The constructor registers this view with it, and the auto-save
	 * model is looked up by the model's file name.
	 */
	private AutoSaveAction autoSaveAction = AutoSaveAction.getInstance();
	private boolean isOpenSetting = false;
	/**
	 * Order matters here: the model must exist before createComposite, and self must be set before
	 * it, because the toolbars are constructed with self.
	 */
	public SQLIterator(Composite parent, int style) {
		super(parent, style);
		model = new SQLIteratorModel();
		autoSaveAction.addPropertyChangeListener(this);
		self = this;
		createComposite(self);
	}
	/**
	 * Builds a one-column grid: the SQLIteratorToolBar on top, and below it a two-column composite
	 * that fills the rest, holding the vertical toolbar on the left and the connection tab folder
	 * on the right.
	 */
	public void createComposite(Composite parent) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
        gridLayout.marginBottom = 1;
		gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 1;
        gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);
		// The horizontal toolbar is only constructed here; its buttons are built later in
		// setConnInfo by createToolBar, once a connection is known.
		toolBar = new SQLIteratorToolBar(parent, self);
		ResourceFactory.applyThemeDarkCompositeColor(parent);
		Composite composite = new Composite(parent, 8388608);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
        gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 1;
        gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Unlike the top toolbar, the vertical toolbar gets its items right away.
		toolVBar = new SQLIteratorVToolBar(composite, self, SWT.NONE);
		toolVBar.createToolBar();
		// The tab folder takes the TOP, CLOSE, BORDER and FLAT style bits, so every tab shows a
		// close button that goes through TimerSQLTabListener.
		connInfoTabComposite = new ConnectionInfoNewTabComposite(composite, SWT.NONE, SWT.TOP | SWT.CLOSE | SWT.BORDER | SWT.FLAT);
		// The close handler can cancel running SQL and prompt to save before a tab is allowed to
		// close.
		connInfoTabComposite.getControl().addCTabFolder2Listener(new TimerSQLTabListener());
		// Replaces the folder's default close-menu mouse listener with one bound to this view, so
		// menu actions reach methods such as saveFile and tabCloseAutoSave here.
		connInfoTabComposite.getControl().removeMouseListener(connInfoTabComposite.getTabFolderCloseMenuListener());
		connInfoTabComposite.getControl().addMouseListener(new EditorCTabFolderMenuListener(this));
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	/**
	 * Registers this view and both toolbars with the shared delegate and keeps it for addTab, the
	 * tab dispose listener and dispose, which removes the same three listeners.
	 */
	public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegator) {
		this.pcsDelegate = pcsDelegator;
		pcsDelegator.addPropertyChangeListener(this);
		pcsDelegator.addPropertyChangeListener(toolBar);
		pcsDelegator.addPropertyChangeListener(toolVBar);			
	}
	/**
	 * A null connection only lays the view out again. Otherwise the connection key and file name
	 * are stored first, because createToolBar, refreshSchemaList, the drop-target setup and init
	 * all read them from the model.
	 */
	public void setConnInfo(ConnectionInfo connInfo) {
		if (connInfo != null) {
			model.setConnectionKey(connInfo.getConnectionKey());
			model.setFileName(connInfo.getFileName());
			connInfoTabComposite.setConnectionInfo(connInfo);
			// Builds the toolbar buttons now that the connection is known.
			toolBar.createToolBar();
			// Starts the asynchronous schema lookup. For every kind except 7, init triggers it
			// again after applying the saved schema.
			refreshSchemaList();
			// Lets files be dropped onto this view for this connection key.
			DNDUtils.addFileDropTargetListener(self, model.getConnectionKey(), "angelus.Connection", "angelus.Connection.TimerSQL");
			init(connInfo);
		}
		self.layout();
	}
	/**
	 * Prepares the iterator connection according to the kind code read by getKindOfDB. Judging by
	 * the casts, 1 is DB2, 3 ORACLE, 4 MYSQL, 5 MARIADB, 6 POSTGRES, 7 MSSQL and 8 TIBERO; any
	 * other code does nothing.
	 */
	public void init(ConnectionInfo connInfo) {
		Connection conn = null;
		try {
			
			// An SQLException in any branch is printed, and the rest of that branch, including the
			// isolation and schema refresh, is skipped.
			switch(connInfo.getKindOfDB()) {
			// DB2 applies the saved schema both as current schema and as current path, so
			// unqualified tables and routines resolve against it.
			case 1:
				conn = ((ConnectionInfoDB2)connInfo).getSQLIteratorConnection();
				String savedSchema = ((ConnectionInfoDB2)connInfo).getSQLIteratorScheam();
				if (savedSchema != null) {
					((ConnectionInfoDB2)connInfo).setCurrentSchema(conn, savedSchema);
					((ConnectionInfoDB2)connInfo).setCurrentPath(conn, savedSchema);
				}
				// A null argument makes setCurrentIsolationLevel read the connection's current
				// level and show it, without setting anything.
				setCurrentIsolationLevel(null);
				refreshSchemaList();
				break;
			// ORACLE only restores the schema; it does not refresh the isolation level.
			case 3:
				conn = ((ConnectionInfoORACLE)connInfo).getSQLIteratorConnection();
				savedSchema = ((ConnectionInfoORACLE)connInfo).getSQLIteratorSchema();
				if (savedSchema != null) {
					((ConnectionInfoORACLE)connInfo).setCurrentSchema(conn, savedSchema);
				}
				refreshSchemaList();
				break;
			// For MYSQL a non-blank database name takes priority over the saved schema, and a
			// blank result is never applied.
			case 4:
				conn = ((ConnectionInfoMYSQL)connInfo).getSQLIteratorConnection();
				String database = connInfo.getDatabase();
				if (database != null && database.trim().length() != 0) {
					savedSchema = database;
				}else {
					savedSchema = ((ConnectionInfoMYSQL)connInfo).getSQLIteratorSchema();
				}
				// For example, with database "  " and saved schema "app", "app" is applied; with
				// database "shop", "shop" wins regardless of the saved schema.
				if (savedSchema != null && savedSchema.trim().length() > 0) {
					((ConnectionInfoMYSQL)connInfo).setCurrentSchema(conn, savedSchema);
				}
				setCurrentIsolationLevel(null);
				refreshSchemaList();
				break;
			// MARIADB uses the same precedence as MYSQL, but any non-null value is applied,
			// including an empty one.
			case 5:
				conn = ((ConnectionInfoMARIADB)connInfo).getSQLIteratorConnection();
				database = connInfo.getDatabase();
				if (database != null && database.trim().length() != 0) {
					savedSchema = database;
				}else {
					savedSchema = ((ConnectionInfoMARIADB)connInfo).getSQLIteratorSchema();
				}
				if (savedSchema != null) {
					((ConnectionInfoMARIADB)connInfo).setCurrentSchema(conn, savedSchema);
				}
				setCurrentIsolationLevel(null);
				refreshSchemaList();
				break;
			// POSTGRES reverses the precedence: the saved schema wins, and the database name is
			// used only when nothing was saved. For example, saved null and database "sales" gives
			// "sales".
			case 6:
				conn = ((ConnectionInfoPOSTGRES)connInfo).getSQLIteratorConnection();
				database = connInfo.getDatabase();
				savedSchema = ((ConnectionInfoPOSTGRES)connInfo).getSQLIteratorSchema();
				if (savedSchema == null && database != null && database.trim().length() != 0) {
					savedSchema = database;
				}
				if (savedSchema != null) {
					((ConnectionInfoPOSTGRES)connInfo).setCurrentSchema(conn, savedSchema);
				}
				setCurrentIsolationLevel(null);
				refreshSchemaList();
				break;
			// MSSQL follows the MYSQL rule: a non-blank database name first, then the saved
			// schema, and blanks are skipped.
			case 7:
				conn = ((ConnectionInfoMSSQL)connInfo).getSQLIteratorConnection();
				database = connInfo.getDatabase();
				if (database != null && database.trim().length() != 0) {
					savedSchema = database;
				}else {
					savedSchema = ((ConnectionInfoMSSQL)connInfo).getSQLIteratorSchema();
				}
				if (savedSchema != null && savedSchema.trim().length() > 0) {
					((ConnectionInfoMSSQL)connInfo).setCurrentSchema(conn, savedSchema);
				}
				setCurrentIsolationLevel(null);
				refreshSchemaList();
				break;
			case 8:
				conn = ((ConnectionInfoTIBERO)connInfo).getSQLIteratorConnection();
				savedSchema = ((ConnectionInfoTIBERO)connInfo).getSQLIteratorSchema();
				if (savedSchema != null) {
					((ConnectionInfoTIBERO)connInfo).setCurrentSchema(conn, savedSchema);
				}
				refreshSchemaList();
				break;
			default:
				break;
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Adds an empty tab with a generated title and no file.
	 */
	public SQLIteratorComposite addTab() {
		return addTab(null, null, null, null, null, false);
	}
	/**
	 * Same as the full overload with isRun false.
	 */
	public SQLIteratorComposite addTab(String title, String text, String filePath, Charset charset, String lineDelimiter, boolean isFileOpen) {
		return addTab(title, text, filePath, charset, lineDelimiter, false, isFileOpen);
	}
	/**
	 * Creates a tab, wires its composite to this view and the delegate, seeds its model with the
	 * charset, connection key, title and path, and selects it. The isRun argument is not read in
	 * this method.
	 */
	public SQLIteratorComposite addTab(String title, String text, String filePath, Charset charset, String lineDelimiter, boolean isRun, boolean isFileOpen) {
		final TabComposite tabComposite = connInfoTabComposite.getControl();
		final TabItem item = tabComposite.addItem(SWT.CLOSE);
		// A null title becomes the next free "<prefix>_<n>" name from makeDefaultInputText.
		if (title == null) {
			title = makeDefaultInputText();
		}
		String connectionKey = model.getConnectionKey();
		item.setText(title);
		// The tooltip shows the full file path when there is one, and the title otherwise.
		item.setToolTipText(filePath == null ? title : filePath);
		// File-backed tabs get the file icon and unsaved input tabs get the SQL iterator icon;
		// saveFile switches to the file icon after a successful save.
		if (filePath != null && filePath.length() > 0) {
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/TimerSQL/TimerSQLFile.png"));
		} else {
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
		}
		
		// When the last tab goes away, the toolbar status is reset and PROP_DIRTY false is fired
		// on the delegate, so the view stops reporting unsaved changes.
		item.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (tabComposite.getItemCount() == 0) {
					toolBar.enableToolBarStatus();
					pcsDelegate.firePropertyChange(new PropertyChangeEvent(self, "PROP_DIRTY", null, false));
				}
			}
			
		});
		// The delegate must already be set: it is handed to the composite here and used by the
		// dispose listener above.
		SQLIteratorComposite objectComposite = new SQLIteratorComposite(tabComposite, SWT.NONE);
		objectComposite.setSQLIterator(this);
		item.setControl(objectComposite);
		objectComposite.setPropertyChangeDelegator(pcsDelegate);

		SQLIteratorCompositeModel objectModel = null;
		// The new item has been added but not selected yet, so this still returns the previously
		// active tab, whose model is passed to getModel for the new tab. With no active tab a
		// default model is used.
		SQLIteratorComposite activatedComposite = getSelectObjectComposite();
		if (activatedComposite != null) {
			objectModel = objectComposite.getModel(activatedComposite.getModel());
		} else {
			objectModel = objectComposite.getModel();
		}
		// charset and filePath may be null for a tab not loaded from a file.
		objectModel.setCharset(charset);
		objectModel.setConnectionKey(connectionKey);
		objectModel.setTitle(title);
		objectModel.setFilePath(filePath);
		objectComposite.setModel(objectModel);
		// A null text leaves the editor as the composite created it.
		if (text != null)
			objectComposite.setText(text);
		// Selecting and focusing at the end makes the new tab the target of later
		// getSelectObjectComposite calls, which openSqlHistoryDialog relies on.
		tabComposite.setSelection(item);
		objectComposite.setFocus();
		return objectComposite;
	}
	/**
	 * Creates or overwrites the auto-save entry for this tab's ID with the opened file. The origin
	 * and the current data both get the same text. The auto-save file is then written at once.
	 * Without an auto-save model for the connection nothing is recorded.
	 */
	private void openFileAutoSave(TabItem item, String title, String fileNP, String sql) {
		AutoSaveModel autoSaveModel = autoSaveAction.getAutoSaveModel(model.getFileName());
		if (autoSaveModel == null) {
			return;
		}
		LinkedHashMap<String, AutoSaveDataModel> detailModels = autoSaveModel.getTimerSQLs();
		// Tabs are keyed in the auto-save map by the TabItem ID.
		if (detailModels.get(item.getID()) == null) {
			autoSave();
		}
		// The entry may still be absent after the call above, so a new one is created in that
		// case.
		AutoSaveDataModel autoModel = detailModels.get(item.getID());
		if (autoModel == null) {
			autoModel = new AutoSaveDataModel();
		}
		autoModel.setFilePath(fileNP);
		autoModel.setTitle(title);
		autoModel.setOriginObject(sql);
		autoModel.setAutoSaveData(sql);
		detailModels.put(item.getID(), autoModel);
		autoSaveAction.storeAutoSaveFile();
	}
	/**
	 * Returns null when no model exists.
	 */
	@Override
	public String getConnectionKey() {
		if (model != null)
			return model.getConnectionKey();
		return null;
	}
	
	public SQLIteratorModel getModel() {
		return this.model;
	}
	
	// toolBar 에 schema리스트 표시하기 위함
	public void refreshSchemaList() {
		// Routes to the per-database refresh by kind code, using the same codes as init. The
		// connection info for the key is used without a null check, so a connection must already
		// be registered.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		// Kind 7 (MSSQL) goes to refreshSchemaListMSSQL, which has an empty body, so no schema
		// list is shown for it.
		if (connInfo.getKindOfDB() == 1) {
			refreshSchemaListDB2();
		} else if (connInfo.getKindOfDB() == 3) {
			refreshSchemaListORACLE();
		} else if (connInfo.getKindOfDB() == 5) {
			refreshSchemaListMARIADB();
		} else if (connInfo.getKindOfDB() == 4) {
			refreshSchemaListMYSQL();
		} else if (connInfo.getKindOfDB() == 6) {
			refreshSchemaListPOSTGRES();
		} else if (connInfo.getKindOfDB() == 7) {
			refreshSchemaListMSSQL();
		} else if (connInfo.getKindOfDB() == 8) {
			refreshSchemaListTIBERO();
		}
		
	}
	/**
	 * Runs on a "ToolBarSchema" background thread, reading the model's key there. It fills the
	 * toolbar's schema list, then its degree field, each through the workbench display's
	 * asyncExec, because SWT widgets may only be touched on the UI thread.
	 */
	private void refreshSchemaListDB2() {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						final ConnectionInfoDB2 connInfo = (ConnectionInfoDB2)PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							ArrayList schemaList = null;
							// A missing or empty saved schema is replaced by the trimmed user name
							// and stored back, so it becomes the remembered schema for DB2.
							String currentSchema = connInfo.getSQLIteratorScheam();
							if (currentSchema == null || currentSchema.equals("")) {
								currentSchema = connInfo.getUser().trim();
								connInfo.setSQLIteratorScheam(currentSchema);
							}
							try {
								Connection conn = connInfo.getSQLIteratorConnection();
								// getSchemaList's result is cast to ArrayList, so it must return
								// that type.
								schemaList = (ArrayList)connInfo.getSchemaList(conn);
								if (currentSchema == null || currentSchema.length() == 0) {
									currentSchema = connInfo.getCurrentSchema(conn);
								}
							} catch (SQLException e) {
								// If the schema query fails, the toolbar still gets a one-entry
								// list holding the untrimmed user name, selected as the current
								// schema.
								schemaList = new ArrayList(1);
								currentSchema = connInfo.getUser();
								schemaList.add(currentSchema);
							}
							final List schemas = schemaList;
							final String schema = currentSchema;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
	
								@Override
								public void run() {
									toolBar.setSchemaList(schemas, schema);
								}
								
							});
							// The degree defaults to "1" when it cannot be read; the failure is
							// only printed.
							String currentDegree = "1";
							try {
								Connection conn = connInfo.getSQLIteratorConnection();
								currentDegree = connInfo.getCurrentDegree(conn);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							final String degree = currentDegree;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									toolBar.setDegree(degree);
								}
								
							});
						}
					}					
				}
				
			}, "ToolBarSchema");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same pattern as the DB2 refresh, except that the current schema is read from the connection
	 * rather than from saved settings, and nothing is stored back.
	 */
	private void refreshSchemaListORACLE() {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							ArrayList schemaList = null;
							// Starts as null, so the block below always asks the connection for
							// the current schema.
							String currentSchema = null;
							try {
								Connection conn = ((ConnectionInfoORACLE)connInfo).getSQLIteratorConnection();
								schemaList = (ArrayList)((ConnectionInfoORACLE)connInfo).getSchemaList(conn);
								if (currentSchema == null || currentSchema.length() == 0) {
									currentSchema = ((ConnectionInfoORACLE)connInfo).getCurrentSchema(conn);
								}
							} catch (SQLException e) {
								// On failure, the list and selection fall back to the trimmed user
								// name.
								schemaList = new ArrayList(1);
								currentSchema = connInfo.getUser().trim();
								schemaList.add(currentSchema);
							}
							final List schemas = schemaList;
							final String schema = currentSchema;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									toolBar.setSchemaList(schemas, schema);
								}
								
							});
						}
					}
				}
				
			},"ToolBarSchema");			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * MYSQL variant of the background schema refresh: the list and current schema come from the
	 * connection, with the trimmed user name as fallback.
	 */
	private void refreshSchemaListMYSQL() {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							ArrayList schemaList = null;
							String currentSchema = null;
							try {
								Connection conn = ((ConnectionInfoMYSQL)connInfo).getSQLIteratorConnection();
								schemaList = (ArrayList)((ConnectionInfoMYSQL)connInfo).getSchemaList(conn);
								if (currentSchema == null || currentSchema.length() == 0) {
									currentSchema = ((ConnectionInfoMYSQL)connInfo).getCurrentSchema(conn);
								}
							} catch (SQLException e) {
								schemaList = new ArrayList(1);
								currentSchema = connInfo.getUser().trim();
								schemaList.add(currentSchema);
							}
							final List schemas = schemaList;
							final String schema = currentSchema;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									toolBar.setSchemaList(schemas, schema);
								}
								
							});
						}
					}
				}
				
			},"ToolBarSchema");			
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	/**
	 * MARIADB variant of the same refresh pattern, with the same fallback to the trimmed user
	 * name.
	 */
	private void refreshSchemaListMARIADB() {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							ArrayList schemaList = null;
							String currentSchema = null;
							try {
								Connection conn = ((ConnectionInfoMARIADB)connInfo).getSQLIteratorConnection();
								schemaList = (ArrayList)((ConnectionInfoMARIADB)connInfo).getSchemaList(conn);
								if (currentSchema == null || currentSchema.length() == 0) {
									currentSchema = ((ConnectionInfoMARIADB)connInfo).getCurrentSchema(conn);
								}
							} catch (SQLException e) {
								schemaList = new ArrayList(1);
								currentSchema = connInfo.getUser().trim();
								schemaList.add(currentSchema);
							}
							final List schemas = schemaList;
							final String schema = currentSchema;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									toolBar.setSchemaList(schemas, schema);
								}
								
							});
						}
					}
				}
				
			},"ToolBarSchema");			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}	
	/**
	 * POSTGRES variant of the same refresh pattern, with the same fallback to the trimmed user
	 * name.
	 */
	private void refreshSchemaListPOSTGRES() {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							ArrayList schemaList = null;
							String currentSchema = null;
							try {
								Connection conn = ((ConnectionInfoPOSTGRES)connInfo).getSQLIteratorConnection();
								schemaList = (ArrayList)((ConnectionInfoPOSTGRES)connInfo).getSchemaList(conn);
								if (currentSchema == null || currentSchema.length() == 0) {
									currentSchema = ((ConnectionInfoPOSTGRES)connInfo).getCurrentSchema(conn);
								}
							} catch (SQLException e) {
								schemaList = new ArrayList(1);
								currentSchema = connInfo.getUser().trim();
								schemaList.add(currentSchema);
							}
							final List schemas = schemaList;
							final String schema = currentSchema;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									toolBar.setSchemaList(schemas, schema);
								}
								
							});
						}
					}
				}
				
			},"ToolBarSchema");			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}	
	private void refreshSchemaListMSSQL() {
		
	}
	/**
	 * TIBERO variant of the same refresh pattern, with the same fallback to the trimmed user name.
	 */
	private void refreshSchemaListTIBERO() {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							ArrayList schemaList = null;
							String currentSchema = null;
							try {
								Connection conn = ((ConnectionInfoTIBERO)connInfo).getSQLIteratorConnection();
								schemaList = (ArrayList)((ConnectionInfoTIBERO)connInfo).getSchemaList(conn);
								if (currentSchema == null || currentSchema.length() == 0) {
									currentSchema = ((ConnectionInfoTIBERO)connInfo).getCurrentSchema(conn);
								}
							} catch (SQLException e) {
								schemaList = new ArrayList(1);
								currentSchema = connInfo.getUser().trim();
								schemaList.add(currentSchema);
							}
							final List schemas = schemaList;
							final String schema = currentSchema;
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									toolBar.setSchemaList(schemas, schema);
								}
								
							});
						}
					}
				}
				
			},"ToolBarSchema");			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}
	/**
	 * Applies a schema chosen on the toolbar on a "ChangedSchema" background thread. It returns at
	 * once, so callers cannot tell whether the change succeeded.
	 */
	public void setCurrentSchema(String curSchema) {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					// The parameter is copied because the local must be reassignable when it is
					// null.
					String schema = curSchema;
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						if (connInfo != null) {
							// A null schema falls back to the connection's user name.
							if (schema == null) {
								schema = connInfo.getUser();								
							}
							// The model is updated before the database call, so it keeps the new
							// value even if applying it fails.
							model.setCurrentSchema(schema);
							try {
								// Each branch sets the schema on the connection and only then
								// remembers it with setSQLIteratorSchema, so a failed set leaves
								// the saved value unchanged. DB2 also sets the path.
								if (connInfo instanceof ConnectionInfoDB2) {
									Connection conn = ((ISQLIteratorConnectionInfo)connInfo).getSQLIteratorConnection();
									((ConnectionInfoDB2)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoDB2)connInfo).setCurrentPath(conn, schema);
									((ConnectionInfoDB2)connInfo).setSQLIteratorScheam(schema);
								} else if (connInfo instanceof ConnectionInfoORACLE) {
									Connection conn = ((ConnectionInfoORACLE)connInfo).getSQLIteratorConnection();
									((ConnectionInfoORACLE)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoORACLE)connInfo).setSQLIteratorSchema(schema);
								} else if (connInfo instanceof ConnectionInfoMYSQL) {
									Connection conn = ((ConnectionInfoMYSQL)connInfo).getSQLIteratorConnection();
									((ConnectionInfoMYSQL)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoMYSQL)connInfo).setSQLIteratorSchema(schema);
								} else if (connInfo instanceof ConnectionInfoMARIADB) {
									Connection conn = ((ConnectionInfoMARIADB)connInfo).getSQLIteratorConnection();
									((ConnectionInfoMARIADB)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoMARIADB)connInfo).setSQLIteratorSchema(schema);
								} else if (connInfo instanceof ConnectionInfoPOSTGRES) {
									Connection conn = ((ConnectionInfoPOSTGRES)connInfo).getSQLIteratorConnection();
									((ConnectionInfoPOSTGRES)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoPOSTGRES)connInfo).setSQLIteratorSchema(schema);
								} else if (connInfo instanceof ConnectionInfoMSSQL) {
									Connection conn = ((ConnectionInfoMSSQL)connInfo).getSQLIteratorConnection();
									((ConnectionInfoMSSQL)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoMSSQL)connInfo).setSQLIteratorSchema(schema);
								} else if (connInfo instanceof ConnectionInfoTIBERO) {
									Connection conn = ((ConnectionInfoTIBERO)connInfo).getSQLIteratorConnection();
									((ConnectionInfoTIBERO)connInfo).setCurrentSchema(conn, schema);
									((ConnectionInfoTIBERO)connInfo).setSQLIteratorSchema(schema);
								}
							} catch (SQLException e) {
								// The error dialog is opened through asyncExec because this code
								// runs off the UI thread.
								e.printStackTrace();
								PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

									@Override
									public void run() {
										MessageDialog.openError(connInfoTabComposite.getShell(), NLS_Constants.MESSAGE_Change_Schema_Error, e.getMessage(), e);
										
									}
									
								});
							}
						}
					}				
				}
				
			},"ChangedSchema");			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	
	}
	/**
	 * Applies a DB2 degree on a "ChangedDegree" background thread. The model records the degree
	 * for any kind as long as a key exists, but only DB2 connections receive it.
	 */
	public void setCurrentDegree(String degree) {
		try {
			ThreadDispatcher.async(new Runnable() {

				@Override
				public void run() {
					final String connectionKey = model.getConnectionKey();
					if (connectionKey != null) {
						// Recorded before the connection work, so the model keeps the value even
						// if the SQLException below occurs.
						model.setCurrentDegree(degree);
						ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
						// Connections of other kinds are ignored.
						if (connInfo != null && (connInfo instanceof ConnectionInfoDB2)) {
							try {
								getSelectObjectComposite();
								Connection conn = ((ISQLIteratorConnectionInfo)connInfo).getSQLIteratorConnection();
								((ConnectionInfoDB2)connInfo).setCurrentDegree(conn, degree, "angelus.Connection.TimerSQL");
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			},"ChangedDegree");			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}
	/**
	 * Runs synchronously on the caller's thread. It returns null when there is no key or the
	 * connection is not DB2.
	 */
	public String getCurrentDegree() throws SQLException {
		String degree = null;
		final String connectionKey = model.getConnectionKey();
		if (connectionKey != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if (connInfo != null && (connInfo instanceof ConnectionInfoDB2)) {
				try {
					Connection conn = ((ISQLIteratorConnectionInfo)connInfo).getSQLIteratorConnection();
					degree = ((ConnectionInfoDB2)connInfo).getCurrentDegree(conn);
				} catch (SQLException e) {
					// Rethrows unchanged, so the caller handles the failure.
					throw e;
				}
			}
		}
		return degree;
	}
	// toolBar 에 격리수준 리스트 표시하기 위함
	public void setCurrentIsolationLevel(String curIsoLevel) {
		// Unlike the schema and degree setters, this runs on the caller's thread. A null argument
		// means read and display the current level without changing it; a non-null argument is
		// applied to the connection.
		String connectionKey = model.getConnectionKey();
		if (connectionKey != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);		
			if (connInfo != null) {
				// Set to false when the level was read rather than supplied, so a value that was
				// only read is never written back.
				boolean isSet = true;
				Connection conn = null;
				if (connInfo instanceof ConnectionInfoDB2) {
					try {    
						conn = ((ConnectionInfoDB2)connInfo).getSQLIteratorConnection();
						// For example, a DB2 call with null reads the level; if that read gives
						// null, "CS" is shown and stored in history, but setCurrentIsolation is
						// skipped.
						if (curIsoLevel == null) {
							curIsoLevel = ((ConnectionInfoDB2)connInfo).getCurrentIsolation(conn);
							isSet = false;
						}
						// Default used when the connection reports no level: "CS" for DB2.
						if (curIsoLevel == null) {
							curIsoLevel = "CS";
						}
						// Only a caller-supplied level reaches setCurrentIsolation.
						if (isSet) {
							((ConnectionInfoDB2)connInfo).setCurrentIsolation(conn, curIsoLevel);													
						}
					} catch (Exception e) {
						// When setting fails, the error is shown and the level is read again, so
						// the history, model and toolbar hold the connection's actual level rather
						// than the rejected one.
						MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.MESSAGE_Error_Occurred, e.getMessage(), e);
						try {
							curIsoLevel = ((ConnectionInfoDB2)connInfo).getCurrentIsolation(conn);
							isSet = false;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					// The resolved level is stored in the connection history as the workspace
					// isolation level.
					ConnectionHistoryInfoDB2 connHistory = (ConnectionHistoryInfoDB2)connInfo.getConnectionHistory();
					connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
				} else if (connInfo instanceof ConnectionInfoMYSQL) {
					try {    
						conn = ((ConnectionInfoMYSQL)connInfo).getSQLIteratorConnection();
						if (curIsoLevel == null) {
							curIsoLevel = ((ConnectionInfoMYSQL)connInfo).getCurrentIsolation(conn);
							isSet = false;
						}
						if (curIsoLevel == null) {
							// MYSQL uses the hyphenated "READ-COMMITTED" form as its default.
							curIsoLevel = "READ-COMMITTED";
						}
						if (isSet) {
							((ConnectionInfoMYSQL)connInfo).setCurrentIsolation(conn, curIsoLevel);													
						}
					} catch (Exception e) {
						// MYSQL recovers from a failure the same way as DB2: show the error, then
						// read back the actual level.
						MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.MESSAGE_Error_Occurred, e.getMessage(), e);
						try {
							curIsoLevel = ((ConnectionInfoMYSQL)connInfo).getCurrentIsolation(conn);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					ConnectionHistoryInfoMYSQL connHistory = (ConnectionHistoryInfoMYSQL)connInfo.getConnectionHistory();
					connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
				} else if (connInfo instanceof ConnectionInfoMARIADB) {
					try {    
						conn = ((ConnectionInfoMARIADB)connInfo).getSQLIteratorConnection();
						if (curIsoLevel == null) {
							curIsoLevel = ((ConnectionInfoMARIADB)connInfo).getCurrentIsolation(conn);
							isSet = false;
						}
						if (curIsoLevel == null) {
							// MARIADB shares the MYSQL default.
							curIsoLevel = "READ-COMMITTED";
						}
						if (isSet) {
							((ConnectionInfoMARIADB)connInfo).setCurrentIsolation(conn, curIsoLevel);													
						}
					} catch (Exception e) {
						MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.MESSAGE_Error_Occurred, e.getMessage(), e);
						try {
							curIsoLevel = ((ConnectionInfoMARIADB)connInfo).getCurrentIsolation(conn);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					ConnectionHistoryInfoMARIADB connHistory = (ConnectionHistoryInfoMARIADB)connInfo.getConnectionHistory();
					connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
				} else if (connInfo instanceof ConnectionInfoPOSTGRES) {
				} else if (connInfo instanceof ConnectionInfoMSSQL) {
					// MSSQL uses "READ COMMITTED" with a space. A failure here is not reported to
					// the user; the level is only read back.
					try {    
						conn = ((ConnectionInfoMSSQL)connInfo).getSQLIteratorConnection();
						if (curIsoLevel == null) {
							curIsoLevel = ((ConnectionInfoMSSQL)connInfo).getCurrentIsolation(conn);
							isSet = false;
						}
						if (curIsoLevel == null) {
							curIsoLevel = "READ COMMITTED";
						}
						if (isSet) {
							((ConnectionInfoMSSQL)connInfo).setCurrentIsolation(conn, curIsoLevel);													
						}
					} catch (Exception e) {
						try {
							curIsoLevel = ((ConnectionInfoMSSQL)connInfo).getCurrentIsolation(conn);
						} catch (Exception e1) {
							e1.printStackTrace();
						}						
					}
					ConnectionHistoryInfoMSSQL connHistory = (ConnectionHistoryInfoMSSQL)connInfo.getConnectionHistory();
					connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);		
				}
				// Kinds without a branch, such as POSTGRES, ORACLE and TIBERO, pass the argument
				// through unchanged, so a null call leaves the model and toolbar with null.
				model.setCurrentIsolation(curIsoLevel);
				final String isoLevel = curIsoLevel;
				// The toolbar is updated later through Display.getDefault().asyncExec, so this
				// method can be called from any thread.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						toolBar.setIsolationLevel(isoLevel);						
					}
					
				});
			}
		}		
	}
	/**
	 * DB2 only: applies the optimization level on the caller's thread.
	 */
	public void setCurrentOptLevel(int optLevel) {
		String connectionKey = model.getConnectionKey();
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if (connInfo !=null && connInfo instanceof ConnectionInfoDB2) {
			Connection conn = null;
			try {
				conn = ((ConnectionInfoDB2)connInfo).getSQLIteratorConnection();
				((ConnectionInfoDB2)connInfo).setOptimizationLevel(conn, optLevel);
			} catch (Exception e) {
				// On failure an error dialog is shown, but the model below still records the
				// requested level.
				MessageDialog.openError(Display.getDefault().getActiveShell(), e.getMessage(), e);
			} 
			model.setCurrentOptLevel(optLevel);
		}
	}
	/**
	 * Builds the next free default title "<prefix>_<n>". The prefix comes from the options, or
	 * from the LABEL_SQLINPUT label when the option is empty, and n is the smallest non-negative
	 * number not already used.
	 */
	private String makeDefaultInputText() {
		TabComposite tabComposite = connInfoTabComposite.getControl();
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String prefix = optionsInstance.getInputTabPrefix();
		if (prefix == null || prefix.length() == 0) {
			prefix = NLS_Constants.LABEL_SQLINPUT;
		}
		// For example, with prefix "Input" and tabs "Input_0", "*Input_2" and "data.sql", the list
		// is [0, 2]. 0 is found, so the search moves to 1; 1 is missing, so the title is
		// "Input_1".
		String titlePrefix = prefix+"_";
		TabItem[] items = tabComposite.getItems();
		ArrayList<Integer> numList = new ArrayList<Integer>();
		for (int i = 0; i < items.length; i++) {
			String title = items[i].getText();
			// The optional leading "*" lets titles that carry the dirty marker still count as
			// taken. The prefix is inserted into the regex unescaped.
			if (title != null && title.matches("[\\*]?"+titlePrefix+"\\d+")) {
				// The number is the text after the last underscore, so a prefix that itself
				// contains "_" still parses correctly.
				numList.add(new Integer(title.substring(title.lastIndexOf("_")+1)));
			}
		}
		// When no titles match, numbering starts at 0.
		int tabNum = 0;
		if (numList.size() != 0) {
			Collections.sort(numList);
			int foundNum = 0;
			// The loop ends at the first gap, or at one past the largest number when there is no
			// gap.
			while (true) {
				boolean found = false;
				for (int i = 0; i < numList.size(); i++) {
					if (foundNum==numList.get(i).intValue()) {
						found = true;
						break;
					}
				}
				if (found) {
					foundNum++;
				}
				if (!found) {
					tabNum = foundNum;
					break;
				}
			}
		}
		// Returns the text, not a TabItem; addTab uses it as the tab title.
		return titlePrefix+tabNum;
	}
	/**
	 * Returns the index of the first tab whose model file path equals filename exactly, showing an
	 * information dialog in that case, or -1 if none matches. It opens a dialog, so it must run on
	 * the UI thread, which openFile ensures with syncExec.
	 */
	private int sameFileCheck(String filename){
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int file = -1;
		int tabcount = tabComposite.getItemCount();
		int i=0;
		for(i=0 ; i<tabcount ; i++){
			// Every tab control is cast to SQLIteratorComposite.
			SQLIteratorComposite composite = (SQLIteratorComposite)tabComposite.getItem(i).getControl();
			if(composite != null){
				String fileNamePath = composite.getModel().getFilePath();
				// The comparison is plain string equality, so paths that differ only in form count
				// as different files.
				if(fileNamePath != null && fileNamePath.equals(filename)){
					file = i;
					MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Same_File_Tab);
					return file;
				}
			}
			
		}
		return file;
	}
	/**
	 * Lets the user pick several text files, then opens them through the list overload.
	 */
	public void openFile() {
		// A cancelled dialog yields whatever selectTextFiles returns; the overload ignores null.
		final List<String> fileList = AngelusFileUtils.selectTextFiles(getShell(), null, SWT.MULTI);
		openFile(fileList);			
	}
	/**
	 * Opens each path on an "SQL Open" background thread while a modal progress dialog stays up.
	 * For each file: read it, check on the UI thread whether it is already open, and then either
	 * fill the active empty tab or add a new one.
	 */
	public void openFile(final List<String> fileList) {
		if (fileList != null) {
			// The dialog is built and opened on the calling thread, which is assumed to be the UI
			// thread.
			final ProgressDialog progress = new ProgressDialog(getShell(), SWT.APPLICATION_MODAL | SWT.TITLE, SWT.HORIZONTAL);
			progress.setProgressMinimum(0);
			// Each file moves the progress selection by 100 divided by the number of files, using
			// integer division.
			progress.setProgressMaximum(100/fileList.size());
			progress.setTitle(NLS_Constants.TEXT_SQL_FILE+"...");
			final Display display = Display.getDefault();
			try {
				progress.open();
				final TabComposite tabComposite = connInfoTabComposite.getControl();
				// The loop runs off the UI thread, so every widget access inside goes through
				// display.syncExec.
				ThreadDispatcher.async(new Runnable() {
					// Kept as fields of the runnable because the listener and the syncExec
					// runnables below must assign them, which captured local variables do not
					// allow.
					private boolean isCanceled = false;
					private boolean isSameTab = false;
					@Override
					public void run() {
						// Pressing cancel stops the loop before the next file; the file being
						// processed still finishes.
						progress.setCancelListener(new SelectionAdapter() {

							@Override
							public void widgetSelected(SelectionEvent e) {
								isCanceled = true;
							}
						
						});
						try {
							// Files are handled in list order, one at a time.
							for (int i = 0; i < fileList.size() && !isCanceled; i++) {
								final int final_i = i;
								try {
									// A null FileInformation skips that file without a message.
									final FileInformation fileInfo = AngelusFileUtils.readTextFile(new File(fileList.get(i)));
									if (fileInfo != null) {
										isSameTab = false;
										// syncExec blocks until the duplicate check finishes, so
										// isSameTab is set before it is read below.
										display.syncExec(new Runnable() {

											@Override
											public void run() {
												// A file already open in a tab is not opened again;
												// that tab is selected instead.
												int tabindex = sameFileCheck(fileInfo.getFilePath());
												progress.setProgressSelection((100/fileList.size())*(final_i+1));
												if(tabindex != -1){
													tabComposite.setSelectItem(tabindex);
													isSameTab = true;//같은파일일경우 못열게 해야함
												}
											}
											
										});
										// A short pause between the check and the tab work on each
										// file.
										Thread.sleep(300);
										if (!isSameTab) {
											display.syncExec(new Runnable() {

												@Override
												public void run() {
													String existText = null;
													SQLIteratorComposite objectComposite = null;
													// The target is the tab selected at this moment,
													// which after an earlier file may be that file's new
													// tab.
													TabItem selectedTabItem = tabComposite.getSelection();
													if (selectedTabItem != null) {
														Control control = selectedTabItem.getControl();
														if (control instanceof SQLIteratorComposite) {
															objectComposite = (SQLIteratorComposite)control;
															existText = objectComposite.getText().trim();
														}
													}
													String tabItemName = fileInfo.getFileName();
													// An active tab whose text is empty or only
													// whitespace is reused instead of adding a tab. For
													// example, opening a.sql and b.sql from an empty tab
													// puts a.sql in that tab and b.sql in a new one,
													// because the tab is no longer empty.
													if (selectedTabItem != null && (existText == null || existText.length() == 0) && objectComposite != null && !objectComposite.isDisposed()) {
														SQLIteratorCompositeModel model = objectComposite.getModel();
														selectedTabItem.setText(tabItemName);
														selectedTabItem.setToolTipText(tabItemName);
														model.setTitle(tabItemName);
														model.setFilePath(fileInfo.getFilePath());
														model.setCharset(fileInfo.getCharset());
														objectComposite.setText(fileInfo.getText());
														openFileAutoSave(selectedTabItem, tabItemName, fileInfo.getFilePath(), fileInfo.getText());
													} else {
														// A new tab takes the file's text, path and charset,
														// with the default line delimiter.
														addTab(tabItemName, fileInfo.getText(), fileInfo.getFilePath(), fileInfo.getCharset(), null, true);
													}
												}
												
											});		
										}							
									}
								} catch (InterruptedException e) {
									// An interrupted pause is only printed, and the loop moves on
									// to the next file.
									e.printStackTrace();
								} catch(FileNotFoundException e1){
									// A missing file shows a not-found error, and the remaining
									// files are still processed.
									display.syncExec(new Runnable() {

										@Override
										public void run(){
											MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error,NLS_Constants.MESSAGE_Not_Found_File);	
										}		
									});
								} catch (Exception e1) {
									// Any other read error shows the failing path above the
									// generic reading-error message.
									display.syncExec(new Runnable() {

										@Override
										public void run(){
											MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error, 
													 fileList.get(final_i) + "\n"+NLS_Constants.MESSAGE_Error_File_Reading, e1);	
										}		
									});
								}
							}
						} finally {
							// The progress dialog is closed even if the loop throws.
							display.syncExec(new Runnable() {

								@Override
								public void run() {
									progress.close();
								}
								
							});			
						}
					}
				}, "SQL Open");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null sourceItem means the active tab. The result is true only if doSave did not cancel the
	 * monitor and the tab has a file path, so a failed write or a save-as without a path gives false.
	 */
	public boolean saveFile(boolean isSaveAs, CTabItem sourceItem) {
		// Stays false unless the save completes with a file path.
		boolean rtn = false;
		CTabItem cItem = null;
		if (sourceItem != null) {
			cItem = sourceItem;
		} else {
			cItem = getActivedTabItem().getCTabItem();
		}

		
		if (cItem != null && !cItem.isDisposed()) {
			// The CTabItem's data is expected to be the wrapping TabItem; any other data leaves
			// the result false.
			Object data = cItem.getData();
			if (data != null && data instanceof TabItem) {
				TabItem item = (TabItem)data;
				Control control = item.getControl();
				if (control != null && control instanceof SQLIteratorComposite) {
					SQLIteratorComposite objectComposite = (SQLIteratorComposite)control; 
					IProgressMonitor pMonitor = PluginInstance.getInstance().getStatusLineManagger().getProgressMonitor();
					// The shared status-line monitor is reset first, so an earlier cancellation
					// does not make this save look cancelled.
					pMonitor.setCanceled(false);
					objectComposite.doSave(pMonitor);
					SQLIteratorCompositeModel model = objectComposite.getModel();
					String filePath = model.getFilePath();
					// doSave cancels the monitor when the user aborts, for example in the file
					// dialog, and that returns false.
					if (filePath != null && !pMonitor.isCanceled()) {
						String title = model.getTitle();
						// The title, tooltip and icon are refreshed because a save-as can change
						// the path and title.
						item.setText(title);
						item.setToolTipText(filePath == null ? title : filePath);
						item.setImage(PluginInstance.getInstance().getImage("icons/angelus/TimerSQL/TimerSQLFile.png"));
						rtn = true;
					}
				}				
			}
		}

		return rtn;
	}
	/**
	 * Exports the active tab's results to an Excel file chosen by the user. An active tab is
	 * required; its model's connection key selects the connection details written into the export.
	 */
	public void excelSave() {
		connInfoTabComposite.getControl();
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		final String connectionKey = objectComposite.getModel().getConnectionKey();		
		String sql = null;
		// The SQL text goes into the export only when the option set through setExcelSaveWithSQL
		// is on; otherwise sql stays null.
		if (model.isExcelSaveWithSQL()) {
			sql = objectComposite.getText();
		}
		LinkedHashMap<String, SaveToExcelModel> saveDataHash = new LinkedHashMap<String, SaveToExcelModel>();
		SQLIteratorResultComposite comp = objectComposite.getResultComposite();
		
		TabComposite resultTabComposite = comp.getResultTabFolder();
		// Only result tabs whose control is a SashForm are exported.
		for (int i=0; i<resultTabComposite.getItemCount(); i++) {
			TabItem tabForderItem = resultTabComposite.getItem(i);
			if (tabForderItem != null) {
				SaveToExcelModel saveModel = new SaveToExcelModel();
				if(tabForderItem.getControl() instanceof SashForm){
					SashForm sash = (SashForm)tabForderItem.getControl(); 
					// The first child of the sash is expected to be the result sub-composite.
					SQLIteratorResultSubComposite subresultComposite = (SQLIteratorResultSubComposite)sash.getChildren()[0];
					// A grid result passes the viewer itself, and a text result passes its string.
					if (subresultComposite.getResultTableViewer() instanceof GridTableViewer) {
						saveModel.setSqlResultData((GridTableViewer)subresultComposite.getResultTableViewer());
					} else if (subresultComposite.getResultTableViewer() instanceof Text) {
						saveModel.setText(((Text)subresultComposite.getResultTableViewer()).getText());
					}
					// The execution time is added only when the result has an action.
					if (subresultComposite.getModel().getAction() != null) {
						saveModel.setExecTime(subresultComposite.getModel().getAction().getStartTime());
					}
					// Results are keyed by result tab title, so two tabs with the same title keep
					// only the later data, in the earlier tab's position.
					saveDataHash.put(tabForderItem.getText(), saveModel);			
				}
			}
		}
		// With no exportable result, an error is shown and no file dialog opens.
		if (saveDataHash.size() == 0) {
			MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_nothing_save);
			return;
		}
		String fileName = null;
		boolean isExcelexists = false;
		
		FileDialog fileDialog = new FileDialog(self.getShell(), SWT.SAVE);
		fileDialog.setText(NLS_Constants.LABEL_SAVE_EXCEL);
		fileDialog.setFilterExtensions(new String[] {"*.xls", "*.*"});
		// The dialog opens in the last export folder stored under "TimerSQLFilePath", or at "/"
		// when none is stored.
		String defaultPath = PluginInstance.getInstance().getFilePath("TimerSQLFilePath");
		if(defaultPath != null) {
			fileDialog.setFilterPath(defaultPath);
		} else {
			fileDialog.setFilterPath("/");
		}
		// A cancelled dialog returns null and ends the export.
		String selected = fileDialog.open();
		if (selected == null) {
			return;
		}
		File file = new File(selected);
		if (file == null) {
			return;
		}
		fileName = selected;
		// Whether the file already exists is passed on to SaveToExcel.
		isExcelexists = file.exists();
		// Remembers the chosen folder for the next export.
		PluginInstance.getInstance().putFilePath("TimerSQLFilePath", file.getParent());
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		// The export also records the connection's address, port, database and user.
		SaveToExcel saveToExcel = new SaveToExcel("SQLIterator Export", fileName, sql, saveDataHash);
		saveToExcel.setExcelexists(isExcelexists);		
		saveToExcel.setIPAddress(connInfo.getIpAddress());
		saveToExcel.setPort(connInfo.getPort());
		saveToExcel.setDatabase(connInfo.getDatabase());
		saveToExcel.setUser(connInfo.getUser());
		// SaveToExcel runs synchronously on the workbench display thread.
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
	}
	/**
	 * Same result collection and connection details as excelSave, but with no file dialog:
	 * SaveToExcel is built without a file name or existence flag, and the last-folder setting is
	 * untouched.
	 */
	public void excelSaveAsDDE() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		final String connectionKey = objectComposite.getModel().getConnectionKey();		
		String sql = null;
		if (model.isExcelSaveWithSQL()) {
			sql = objectComposite.getText();
		}

		LinkedHashMap<String, SaveToExcelModel> saveDataHash = new LinkedHashMap<String, SaveToExcelModel>(); 
		SQLIteratorResultComposite resultComposite = objectComposite.getResultComposite();

		TabComposite resultTabComposite = resultComposite.getResultTabFolder();
		for (int i=0; i<resultTabComposite.getItemCount(); i++) {
			TabItem tabItem = resultTabComposite.getItem(i);
			if (tabItem != null) {
				SaveToExcelModel saveModel = new SaveToExcelModel();
				if(tabItem.getControl() instanceof SashForm){
					SashForm sash = (SashForm)tabItem.getControl(); 
					SQLIteratorResultSubComposite subResultComposite = (SQLIteratorResultSubComposite)sash.getChildren()[0];
					if (subResultComposite.getResultTableViewer() instanceof GridTableViewer) {
						saveModel.setSqlResultData((GridTableViewer)subResultComposite.getResultTableViewer());
					} else if (subResultComposite.getResultTableViewer() instanceof Text) {
						saveModel.setText(((Text)subResultComposite.getResultTableViewer()).getText());
					}
					if (subResultComposite.getModel().getAction() != null) {
						saveModel.setExecTime(subResultComposite.getModel().getAction().getStartTime());
					}
					saveDataHash.put(tabItem.getText(), saveModel);			
				}
			}
		}
		if (saveDataHash.size() == 0) {
			MessageDialog.openError(connInfoTabComposite.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_nothing_save);
			return;
		}
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		// This constructor takes no file name, unlike the one in excelSave.
		SaveToExcel saveToExcel = new SaveToExcel("SQLIterator Export", sql, saveDataHash);
		saveToExcel.setIPAddress(connInfo.getIpAddress());
		saveToExcel.setPort(connInfo.getPort());
		saveToExcel.setDatabase(connInfo.getDatabase());
		saveToExcel.setUser(connInfo.getUser());
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
	}
	/**
	 * Forwards to the selected tab. Like formatting, case changes, line utilities, highlighting,
	 * editor split and workspace cursor, this requires an active tab; pause, cancel, block
	 * selection and bracket actions check for null instead.
	 */
	public void sqlRun() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.sqlRun();
	}
	/**
	 * Does nothing when no tab is active.
	 */
	public void sqlPause() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		if (objectComposite != null) {
			objectComposite.sqlPause();
		}
	}
	public void sqlCancel() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		if (objectComposite != null) {
			objectComposite.sqlCancel();
		}
	}
	public void setBlockSelection(boolean isSelectionMode) {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		if (objectComposite != null) {
			objectComposite.setBlockSelection(isSelectionMode);
		}
	}
	/**
	 * These editor actions act only on the selected tab's text.
	 */
	public void sqlFormatting() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.sqlFormatting();
	}
	public void toUpperCase() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.toUpperCase();
	}
	public void toLowerCase() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.toLowerCase();
	}
	public void lineUtils() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.lineUtils();
	}
	public void setHighlightMarker(boolean isHighlightMarker) {
		SQLIteratorComposite objectoComposite = getSelectObjectComposite();
		objectoComposite.setHighlightMarker(isHighlightMarker);
	}

	/**
	 * Opens the SQL history for this connection and puts the chosen SQL in a tab.
	 */
	public void openSqlHistoryDialog() {
		SQLHistoryDialog dialog = new SQLHistoryDialog(getSelectObjectComposite().getShell());
		dialog.setConnectionKey(model.getConnectionKey());
		// Any result other than OK leaves the editor untouched.
		if (dialog.open() == Window.OK) {
			// If the active editor has non-blank text, a new tab is added so the chosen SQL does
			// not overwrite it.
			if (getSelectObjectComposite().getText().trim().length() > 0) {
				addTab();
			}
			// addTab selects the new tab, so this call sees either the new tab or the original
			// empty one.
			getSelectObjectComposite().setText(dialog.getText());
		}
	}
	/**
	 * Does nothing when no tab is active or its control is not an SQLIteratorComposite.
	 */
	public void showObjectGeneralDialog() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof SQLIteratorComposite) {
				SQLIteratorComposite composite = (SQLIteratorComposite)control; 
				composite.showObjectGeneralDialog();
			}
		}
	}
	public void changeResultSash(boolean isHorizontal) {

		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof SQLIteratorComposite) {
				SQLIteratorComposite composite = (SQLIteratorComposite)control; 
				composite.changeResultSash(isHorizontal);
			}
		}
	}
	/**
	 * Cleanup order: cancel SQL in the selected tab, detach the delegate listeners, reset the
	 * iterator connection, and only then dispose the widgets in super.dispose.
	 */
	@Override
	public void dispose() {
		// Only the selected tab is cancelled here; doCancel is the method that walks every tab.
		SQLIteratorComposite objectcp = getSelectObjectComposite();
		if (objectcp != null && !objectcp.isDisposed()) {
			sqlCancel();
		}
		// Removes the three listeners registered in setPropertyChangeDelegator, so the delegate no
		// longer calls into disposed toolbars.
		if (pcsDelegate != null) {
			pcsDelegate.removePropertyChangeListener(this);
			pcsDelegate.removePropertyChangeListener(toolBar);
			pcsDelegate.removePropertyChangeListener(toolVBar);
		}		
		
		// The connection key is read before super.dispose, while the model is still reachable.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
		if (connInfo != null && (connInfo instanceof ISQLIteratorConnectionInfo)) {
			try {
				Connection conn = ((ISQLIteratorConnectionInfo)connInfo).getSQLIteratorConnection();
				// resetConnection is called only for a connection that is present and still open.
				if (conn != null && !conn.isClosed()) {
					connInfo.resetConnection(conn);
				}									
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called last because the cleanup above still reads the tab folder.
		super.dispose();
	}
	/**
	 * Affects later excelSave and excelSaveAsDDE calls.
	 */
	public void setExcelSaveWithSQL(boolean isExcelSaveWithSQL) {
		model.setExcelSaveWithSQL(isExcelSaveWithSQL);
	}

	private void autoSave() {
		System.out.println("call SQLIterator.autoSave()");
	}

	/**
	 * Reports false.
	 */
	public synchronized boolean autoSaveFileSetting() {
		return false;
	}

	/**
	 * isOpenSetting is only initialized in this class; nothing here changes it.
	 */
	public boolean isOpenSetting() {
		return isOpenSetting;
	}
	public boolean isClosing() {
		return isClosing;
	}
	/**
	 * The bracket methods do nothing when no tab is active.
	 */
	public void moveCaretToPairedBracket(boolean isStart) {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		if (objectComposite != null) {
			objectComposite.moveCaretToPairedBracket(isStart);
		}
	}
	public void selectTextInBracketArea() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		if (objectComposite != null) {
			objectComposite.selectTextInBracketArea();
		}
	}
	/**
	 * Requires an active tab.
	 */
	public void editorSplit(int type) {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.editorSplit(type);		
	}
	public void gotoSQLWorkspaceCursor() {
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		objectComposite.gotoSQLWorkspaceAction();	
	}
	/**
	 * Shows the selected tab's editor mode as the plugin's contribution text, or null when its
	 * input composite is gone. With no tab selected, nothing is changed.
	 */
	@Override
	public void activedUpdate() {
		PluginInstance instance = PluginInstance.getInstance();
		SQLIteratorComposite objectComposite = getSelectObjectComposite();
		if (objectComposite != null) {
			SQLIteratorInputComposite inputComposite = objectComposite.getInputComposite();
			if (inputComposite != null && !inputComposite.isDisposed()) {
				// The value comes from the input composite's getStyledTextMode.
				instance.setContributionText(inputComposite.getStyledTextMode());
			} else {
				instance.setContributionText(null);
			} 
		}
	}
	/**
	 * Returns the parameter-mark list registered in the plugin for this connection key, creating
	 * and registering an empty one on first use. Every caller with the same key gets the same list
	 * object.
	 */
	public List<ParamMarkInfo> getStoredParamMarkList() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = model.getConnectionKey();
		List<ParamMarkInfo> storedParamMarkList = pluginInstance.getParamMarkList(connectionKey);
		// A key with no list yet gets a new one, stored so later calls and other users of the key
		// share it.
		if (storedParamMarkList == null) {
			storedParamMarkList = new ArrayList<ParamMarkInfo>();
			pluginInstance.putParamMarkList(connectionKey, storedParamMarkList);
		}
		return storedParamMarkList;
	}

	/**
	 * Same lazy registration as getStoredParamMarkList, but for host variables keyed by name, in
	 * insertion order.
	 */
	public LinkedHashMap<String, ParamMarkInfo> getStoredHostVarMap() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = model.getConnectionKey();
		LinkedHashMap<String, ParamMarkInfo> storedHostVarMap = pluginInstance.getHostVarMap(connectionKey);	
		if (storedHostVarMap == null) {
			// Created with an initial capacity of 1000.
			storedHostVarMap = new LinkedHashMap<String, ParamMarkInfo>(1000);
			pluginInstance.putHostVarMap(connectionKey, storedHostVarMap);
		}
		return storedHostVarMap;
	}
	/**
	 * Removes the tab's auto-save entry and writes the auto-save file, when the connection has an
	 * auto-save model, and strips the "*" dirty marker from the title.
	 */
	@Override
	public void tabCloseAutoSave(CTabItem item) {
		// The CTabItem's data is expected to be the wrapping TabItem, whose ID keys the auto-save
		// map.
		TabItem tabItem = (TabItem)item.getData();
		AutoSaveModel autoSaveModel = autoSaveAction.getAutoSaveModel(model.getFileName());
		if (autoSaveModel != null) {
			LinkedHashMap<String, AutoSaveDataModel> autoSaveData = autoSaveModel.getTimerSQLs();
			autoSaveData.remove(tabItem.getID());
			autoSaveAction.storeAutoSaveFile();
		}
		String title = item.getText();
		// Only one leading "*" is removed.
		if (title.startsWith("*")) {
			title = title.substring(1);
		}
		tabItem.setText(title);
	}
	/**
	 * Returns null when no tab is selected or the selected tab is disposed; otherwise its control,
	 * cast to SQLIteratorComposite.
	 */
	public SQLIteratorComposite getSelectObjectComposite() {
		SQLIteratorComposite rtn = null;
		TabItem tabItem = getActivedTabItem();
		if (tabItem != null && !tabItem.isDisposed()) {
			// Every tab control is expected to be an SQLIteratorComposite.
			rtn = (SQLIteratorComposite)tabItem.getControl();
		}
		return rtn;
	}
	/**
	 * Returns null when the connection tab composite is missing or disposed.
	 */
	private TabItem getActivedTabItem() {
		TabItem rtn = null;
		if (connInfoTabComposite != null && !connInfoTabComposite.isDisposed()) {
			rtn = connInfoTabComposite.getControl().getSelection();
		}
		return rtn;
	}
	/**
	 * Only ANGELUS_AUTOSAVE, which AutoSaveAction sends after the constructor registered this
	 * view, triggers autoSave; other events, including those from the delegate, are ignored here.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("ANGELUS_AUTOSAVE")){
			autoSave();
		}
	}
	/**
	 * A null source falls back to the active tab's CTabItem, and that item's control is only read.
	 */
	@Override
	public void processRename(CTabItem sourceItem) {
		if (sourceItem == null) {
			sourceItem = getActivedTabItem().getCTabItem();
		}
		if (sourceItem != null) {
			sourceItem.getControl();
		}
	}
	/**
	 * Like getSelectObjectComposite, but returns the raw control without casting, and also guards
	 * against a missing folder.
	 */
	public Control getSelectTab() {
		TabComposite tabComposite = connInfoTabComposite.getControl();
		Control control = null;
		if (tabComposite != null && !tabComposite.isDisposed() && tabComposite.getSelection() != null) {
			TabItem tabItem = tabComposite.getSelection();
			if (!tabItem.isDisposed()) {
				control = tabItem.getControl();
			}
		}
		return control;
	}
	/**
	 * Saves every dirty tab, walking from the last tab to the first and selecting each tab before
	 * its save.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		boolean isSaved = false;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		// Counts down from getItemCount() - 1 to 0.
		for (int i=(tabComposite.getItemCount()-1); i>=0; i--) {
			TabItem item = tabComposite.getItem(i);
			if (item != null) {
				// Selection moves to each tab in turn, so the tab being saved is the one on
				// screen.
				tabComposite.setSelection(item);
				Control control = item.getControl();
				if (control != null && control instanceof SQLIteratorComposite) {
					SQLIteratorComposite sqlIteratorComposite = (SQLIteratorComposite)control;
					if (sqlIteratorComposite.isDirty()) {
						tabComposite.setSelection(item);			
						SQLIteratorCompositeModel model = sqlIteratorComposite.getModel();
						// A tab with a file path is saved in place; one without a path goes
						// through save-as.
						if (model.getFilePath() != null ) {
							isSaved = saveFile(false, item.getCTabItem());
						}
						else {
							isSaved = saveFile(true, item.getCTabItem());
						}
						// The first failed or cancelled save cancels the monitor and stops, so
						// tabs with lower indexes stay unsaved.
						if (!isSaved) {
							monitor.setCanceled(true);
							return;
						} else {
							// After a successful save, the tab's auto-save entry is dropped and
							// its "*" marker removed.
							tabCloseAutoSave(item.getCTabItem());
						}
					}
				}
			}
		}
  }
	@Override
	public void doSaveAs() {
	}

	/**
	 * Reports whether any tab is dirty and rewrites every tab title with or without a leading "*"
	 * as it goes. All tabs are visited, with no early return, so each marker is refreshed.
	 */
	@Override
	public boolean isDirty() {
		boolean rtn = false;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null) {
			int itemCount = tabComposite.getItemCount();
			for(int i=0; i<itemCount; i++) {
				TabItem tabItem =tabComposite.getItem(i);
				if (tabItem != null) {
					// The marker is stripped first so the title can be compared with the model
					// title.
					String title = tabItem.getText();
					if (title.startsWith("*"))
						title = title.substring(1);
					Control control = tabItem.getControl();
					// Tabs whose control is not an IModifyCheck keep their title as it is.
					if (control instanceof IModifyCheck) {
						boolean isDirty = ((IModifyCheck)control).isDirty();
						// A tab whose text is unchanged still counts as dirty when its shown title
						// differs from the model title.
						if (!isDirty) {
							String originTitle = null;
							if (control instanceof SQLIteratorComposite) {
								originTitle = ((SQLIteratorComposite)control).getModel().getTitle();
							}
							// For example, a model title "a.sql" with tab text "b.sql" marks the
							// tab dirty, and it is shown as "*b.sql".
							isDirty = Utils.compareTo(originTitle, title) != 0;
						}
						// A dirty tab is retitled "*title"; a clean one loses its marker.
						if (isDirty) {
							tabItem.setText("*"+title);
							rtn = true;
						}
						else
							tabItem.setText(title);
					}
				}
			}
			
		}
		return rtn;
	}

	/**
	 * Always false, so the workbench offers no save-as for this part; doSaveAs is empty.
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Returns true as soon as one tab's control needs saving on close, and false when no tab does.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		boolean rtn = false;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null) {
			int itemCount = tabComposite.getItemCount();
			for(int i=0; i<itemCount; i++) {
				TabItem tabItem =tabComposite.getItem(i);
				if (tabItem != null) {
					Control control = tabItem.getControl();
					// Controls that are not ISaveablePart2 leave the previous value in place.
					if (control instanceof ISaveablePart2)
						rtn = ((ISaveablePart2)control).isSaveOnCloseNeeded();
					if (rtn)
						return rtn;
				}
			}
		}
		return rtn;
	}

	/**
	 * Prompts only for the first dirty tab and returns that answer. With no dirty tab the result
	 * is 0, the value ISaveablePart2 defines as YES.
	 */
	@Override
	public int promptToSaveOnClose() {
		int rtn = 0;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite != null) {
			int itemCount = tabComposite.getItemCount();
			for(int i=0; i<itemCount; i++) {
				TabItem tabItem =tabComposite.getItem(i);
				if (tabItem != null) {
					Control control = tabItem.getControl();
					if (control instanceof ISaveablePart2) {
						// Clean tabs are skipped without prompting.
						if (((ISaveablePart2)control).isDirty()) {
							rtn = ((ISaveablePart2)control).promptToSaveOnClose();
							return rtn;
						}
					}				
				}
			}
			
		}		
		return rtn;
	}
	/**
	 * Returns true as soon as any tab is running SQL. Each tab control is cast to
	 * SQLIteratorComposite.
	 */
	@Override
	public boolean isRunning() {
		boolean isRunning = false;
		TabComposite tabCompsite = connInfoTabComposite.getControl();
		for (int i=0; i<tabCompsite.getItemCount();i++) {
			TabItem item =tabCompsite.getItem(i);
			// A tab without a control is skipped.
			SQLIteratorComposite objCp=(SQLIteratorComposite)item.getControl();
			if(objCp != null) {
				isRunning = objCp.isRunning();
				if (isRunning) {
					return isRunning;
				}
			}
		}
		return isRunning;
	}
	/**
	 * Cancels every running tab, unlike dispose, which cancels only the selected one.
	 */
	@Override
	public void doCancel() {
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite == null || tabComposite.getItemCount() <=0) {
			return;
		}
		// Only tab controls that are ICancelablePart2 and report isRunning are cancelled.
		for (int i=0; i<tabComposite.getItemCount(); i++) {
			TabItem item =tabComposite.getItem(i);
			if (item != null && !item.isDisposed()) {
				Control control = item.getControl();
				if (control != null && control instanceof ICancelablePart2) {
					ICancelablePart2 runningCheck = (ICancelablePart2)control;
					if (runningCheck.isRunning()) {
						runningCheck.doCancel();
					}
				}
			}
		}
	}
	/**
	 * A close needs a cancel step exactly when some tab is running.
	 */
	@Override
	public boolean isCancelOnCloseNeeded() {
		return isRunning();
	}
	/**
	 * Asks only the first running tab and returns its answer; false when nothing is running.
	 */
	@Override
	public boolean promptToCancelOnClose() {
		boolean rtn = false;
		TabComposite tabComposite = connInfoTabComposite.getControl();
		if (tabComposite == null || tabComposite.getItemCount() <=0) {
			return rtn;
		}
		for (int i=0; i<tabComposite.getItemCount(); i++) {
			TabItem item =tabComposite.getItem(i);
			if (item != null && !item.isDisposed()) {
				Control control = item.getControl();
				if (control != null && control instanceof ICancelablePart2) {
					ICancelablePart2 runningCheck = (ICancelablePart2)control;
					if (runningCheck.isRunning()) {
						// The first running tab's answer decides the result for the whole view.
						if (runningCheck.promptToCancelOnClose()) {
							rtn = true;
						} else {
							rtn = false;
						}
						return rtn;
					}
				}
			}
		}
		return rtn;
	}
	/**
	 * Returns true as soon as any tab is paused. Each tab control is cast to SQLIteratorComposite.
	 */
	public boolean isPause() {
		boolean isPause = false;
		TabComposite tabCompsite = connInfoTabComposite.getControl();
		for (int i=0; i<tabCompsite.getItemCount();i++) {
			TabItem item =tabCompsite.getItem(i);
			SQLIteratorComposite objCp=(SQLIteratorComposite)item.getControl();
			if(objCp != null) {
				isPause  = objCp.isPause();
				if (isPause ) {
					return isPause;
				}
			}
		}
		return isPause;
	}
	/**
	 * Handles closing a single tab with two steps in order: cancel running SQL, then save. Either
	 * step can veto the close by setting event.doit to false.
	 */
	public class TimerSQLTabListener extends CTabFolder2Adapter {
		/**
		 * The cancel step runs first, so a running tab that the user chooses not to cancel never
		 * reaches the save prompt.
		 */
		@Override
		public void close(CTabFolderEvent event) {
			Widget widget = event.item;
			if (widget != null && widget instanceof CTabItem) {
				CTabItem item = (CTabItem)widget;
				Control control = item.getControl();
				// Skipped when an earlier listener already vetoed the close.
				if (event.doit && (control instanceof ICancelablePart2)) {
					ICancelablePart2 cancelablePart = (ICancelablePart2)control;
					// The tab is selected before prompting, so the user sees which one is meant.
					if (cancelablePart.isCancelOnCloseNeeded()) {
						Object data = item.getData();
						// The CTabItem's data is the wrapping TabItem that the folder selects.
						if (data != null && data instanceof TabItem) {
							connInfoTabComposite.getControl().setSelection((TabItem)data);
						}
						// Agreeing cancels the running SQL and lets the close go on; refusing
						// vetoes it.
						if (cancelablePart.promptToCancelOnClose()) {
							cancelablePart.doCancel();
						} else {
							event.doit = false;
						}
					}
				}
				// The save step runs only if the cancel step did not veto.
				if (event.doit && (control instanceof ISaveablePart2)) {
					if (((ISaveablePart2)control).isSaveOnCloseNeeded()) {
						Object data = item.getData();
						if (data != null && data instanceof TabItem) {
							connInfoTabComposite.getControl().setSelection((TabItem)data);
						}
						// The answer decides the close: CANCEL keeps the tab, NO closes without
						// saving, and YES saves first.
						switch (((ISaveablePart2)control).promptToSaveOnClose()) {
							// CANCEL vetoes the close.
							case ISaveablePart2.CANCEL:
								event.doit = false;
								break;
							// NO closes the tab and discards its changes.
							case ISaveablePart2.NO:
								break;
							// YES saves with the reset status-line monitor; a save the user
							// cancels keeps the tab open.
							case ISaveablePart2.YES:
								IProgressMonitor pMonitor = PluginInstance.getInstance().getStatusLineManagger().getProgressMonitor();
								pMonitor.setCanceled(false);
								((ISaveablePart2)control).doSave(pMonitor);
								// doSave signals a cancelled save through the monitor.
								if (pMonitor.isCanceled()) {
									event.doit = false;
								}
								break;
							default:
								break;
						}					
					}				
				}
			}
		}
	}
	
	
}
