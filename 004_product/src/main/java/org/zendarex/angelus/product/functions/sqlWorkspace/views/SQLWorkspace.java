/*
 * Hosts a connection-bound SQL workspace view made of a toolbar and a tab folder. Each tab holds a
 * WorkspaceComposite that starts empty, is built from a workspace folder of SQL notes, or is
 * loaded from a workspace file with a text section and a serialized result section. Session
 * settings (schema, SQL ID, degree, optimizer and isolation level) are read or changed through a
 * connection looked up by the connection key and the activated connection id in SQLWorkspaceModel;
 * most refresh and change calls run on ThreadDispatcher threads and post their results back to the
 * toolbar on the UI thread. setPropertyChangeDelegator must run before tabs are closed, because
 * tab disposal fires through it, and setConnInfo supplies the key, builds the toolbar and applies
 * saved session settings. Auto-save entries, keyed by tab id, are restored in the constructor and
 * updated on save and close, while folder and note moves arrive through a workspace resource
 * listener.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.autoSave.AutoSaveDataModel;
import org.zendarex.angelus.product.autoSave.AutoSaveModel;
import org.zendarex.angelus.product.autoSave.queryView.models.WorkspaceAutoSaveDataModel;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.functions.dialog.RenameDialog;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter.SQLResourceSorter;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.SQLResourceNavigatorDialog;
import org.zendarex.angelus.product.functions.sqlBrowser.misc.ResourceChangeAdapter;
import org.zendarex.angelus.product.functions.sqlBrowser.misc.ResourceChangeInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.InputFileModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.SQLWorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkspaceFileModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.toolBar.SQLWorkspaceToolBar;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.parser.WorkspaceFileParser;
import org.zendarex.angelus.product.listener.EditorCTabFolderMenuListener;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.zendarex.develop.plugin.utils.FileDialogUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

/**
 * SQL Workspace 화면
 * 
 */
public class SQLWorkspace extends ConnectionViewSubComposite implements PropertyChangeListener, ISaveablePart2, ICancelablePart2 {
    /**
     * Lets anonymous Runnable and listener bodies reach this view's shell, since inside them
     * `this` names the anonymous object.
     */
    private SQLWorkspace self;
    /**
     * Set only by setConnInfo. init, refreshSchemaList and setUowScope read this field, while the
     * background tasks look up a fresh ConnectionInfo by connection key instead.
     */
    private ConnectionInfo connInfo = null;
    /**
     * Owns the bottom tab folder. Several methods cast every tab control to WorkspaceComposite
     * without checking, so each tab must hold one.
     */
    private ConnectionInfoNewTabComposite connInfoTabComposite;
    /**
     * Holds the connection key, file name, activated connection id and one ConnectionModel per
     * connection id. Nearly every setter and refresh task reads the activated id from here when it
     * runs.
     */
    private SQLWorkspaceModel model;
    private SQLWorkspaceToolBar toolBar;
    /**
     * Shared event channel supplied from outside. This view and its toolbar listen on it, each new
     * tab receives it, and PROP_DIRTY events are fired through it. It stays null until
     * setPropertyChangeDelegator runs.
     */
    private PropertyChangeSupport pcsDelegate = null;
    /** auto save 담당 object */
    private AutoSaveAction autoSaveAction = AutoSaveAction.getInstance();
    /** tab number(신규 workspace tab 생성시 tab명 지정용) */
    private int tabNum = 0;
    /** resource change adapter */
    private ResourceChangeAdapter resChangeAdapter;

    /**
     * constructor
     * 
     * @param parent
     * @param style
     */
    public SQLWorkspace(Composite parent, int style) {
        // The model must exist before createComposite and the auto-save restore, because both
        // reach addWorkspaceTab, which reads the connection key and the activated connection from
        // it.
        super(parent, style);
        this.model = new SQLWorkspaceModel(this);
        // ANGELUS_AUTOSAVE events arrive in propertyChange. The registration is removed both in
        // dispose and in the dispose listener below.
        this.autoSaveAction.addPropertyChangeListener(this);
        self = this;
        // The toolbar and the tab folder must exist before autoSaveFileSetting adds restored tabs
        // into them.
        createComposite(self);
        addResourceChangeListener();
        // dispose() below is not called when the connection view is disposed with its children;
        // the workspace-wide listeners must go then too.
        addDisposeListener(e -> { autoSaveAction.removePropertyChangeListener(this); removeResourceChangeListener(); });
        // auto save file 정보를 읽어서 복원함
        autoSaveFileSetting();
    }

    /**
     * composite 생성
     * 
     * @param parent
     */
    public void createComposite(Composite parent) {
        // A single column puts the toolbar above the tab folder, each in its own row, with margins
        // of zero or one pixel.
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 1;
        layout.marginBottom = 1;
        layout.marginHeight = 1;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 1;
        layout.verticalSpacing = 1;

        parent.setLayout(layout);

        // toolbar 생성
        toolBar = new SQLWorkspaceToolBar(parent);

        // Tabs carry close buttons and sit along the bottom edge of the folder.
        connInfoTabComposite = new ConnectionInfoNewTabComposite(parent, SWT.NONE, SWT.CLOSE | SWT.BOTTOM | SWT.BORDER | SWT.FLAT);
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            // WorkspaceTabListener can veto or complete a tab close, depending on running queries
            // and unsaved changes.
            tabComposite.addCTabFolder2Listener(new WorkspaceTabListener());
            // The folder's default close menu listener is replaced by EditorCTabFolderMenuListener
            // bound to this view, so that the menu works against this view's methods.
            tabComposite.removeMouseListener(connInfoTabComposite.getTabFolderCloseMenuListener());
            tabComposite.addMouseListener(new EditorCTabFolderMenuListener(this));
        }
    }

    /**
     * model 객체 반환함
     * 
     * @return
     */
    public SQLWorkspaceModel getModel() {
        return this.model;
    }

    /**
     * connection key 반환함
     * 
     * @return
     */
    @Override
    public String getConnectionKey() {
        return this.model.getConnectionKey();
    }

    /**
     * property change delegator 지정
     * 
     * @param pcsDelegator
     */
    public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegator) {
        // Registers both this view and the toolbar on the delegator; dispose removes both
        // registrations.
        this.pcsDelegate = pcsDelegator;
        pcsDelegate.addPropertyChangeListener(this);
        pcsDelegate.addPropertyChangeListener(toolBar);
    }

    /**
     * connection 정보 지정함
     * 
     * @param connInfo
     */
    public void setConnInfo(ConnectionInfo connInfo) {
        // A null argument is ignored: no toolbar is built, no tab is added and no connection is
        // created.
        if (connInfo != null) {
            this.connInfo = connInfo;
            // The key and file name go into the model before addWorkspaceTab and the loop below
            // copy the key into tabs.
            this.model.setConnectionKey(connInfo.getConnectionKey());
            this.model.setFileName(connInfo.getFileName());
            toolBar.createToolBar();

            TabComposite tabComposite = connInfoTabComposite.getControl();
            // Tabs restored from auto-save in the constructor already exist here but were built
            // before any connection key was known, so this loop is where they receive it.
            if (tabComposite.getItemCount() != 0) {
                // 이미 tab 이 존재하면 connection key 만 지정해 줌
                for (int i = 0; i < tabComposite.getItemCount(); i++) {
                    TabItem tabItem = tabComposite.getItem(i);
                    Control control = tabItem.getControl();
                    if (control instanceof WorkspaceComposite) {
                        WorkspaceComposite wkspComp = (WorkspaceComposite) control;
                        wkspComp.setConnectionKey(this.model.getConnectionKey());
                    }
                }
            } else {
                // 기본 workspace tab 추가
                addWorkspaceTab(null, null, null);
            }
            // init runs only after a tab exists, because addNewConnection binds the created
            // connection to the selected tab.
            init();
        }
    }

    /**
     * 초기화함
     */
    public void init() {
        // Creates the first workspace connection through the toolbar dialog. All steps below read
        // the activated connection id that this call may set.
        this.addNewConnection();
        // history 정보에 저장된 schema 값으로 connection 에 설정함
        try {
            // Fetched once, only to apply the saved schema. The helper calls that follow look the
            // connection up again by key and id.
            Connection conn = connInfo.getSQLWorkspaceConnection(model.getActivatedConnId());
            // Each case casts connInfo to a single subclass, so the kind code must match the
            // ConnectionInfo subclass. Kinds without a case get no session setup, and only
            // SQLException is caught below.
            switch (connInfo.getKindOfDB()) {
            case 1: {
                // history 에 저장된 schema 를 connection 에 적용함
                String savedSchema = ((ConnectionInfoDB2) connInfo).getSQLWorkspaceSchema();
                // With no saved schema the session keeps its current schema; otherwise it is set
                // as both current schema and current path. The optimizer and isolation calls that
                // follow run synchronously on this thread, while the refresh calls are queued on
                // background threads.
                if (savedSchema != null) {
                    ((ConnectionInfoDB2) connInfo).setCurrentSchema(conn, savedSchema);
                    ((ConnectionInfoDB2) connInfo).setCurrentPath(conn, savedSchema);
                }
                // optimizer level 은 -1 로 설정함
                setCurrentOptimizerLevel(-1);
                // DB2 의 경우는 항상 Uncommitted Read(UR) 설정되도록 함
                setCurrentIsolationLevel(null);
                // connection 에서 사용할 수 있는 schema 목록 refresh
                refreshSchemaList();
                // z 인 경우 sqlid, degree 도 설정함
                if (connInfo.isConnectedToZOS()) {
                    // Only for z/OS connections: SQL ID and degree are refreshed asynchronously,
                    // and each posts its value to the toolbar when done.
                    refreshSqlId();
                    refreshDegree();
                }
                break;
            }
            case 3: {
                // history 에 저장된 schema 를 connection 에 적용함
                String savedSchema = ((ConnectionInfoORACLE) connInfo).getSQLWorkspaceSchema();
                // This case applies only the schema; no isolation or optimizer setting is touched.
                if (savedSchema != null) {
                    ((ConnectionInfoORACLE) connInfo).setCurrentSchema(conn, savedSchema);
                }
                // connection 에서 사용할 수 있는 schema 목록 refresh
                refreshSchemaList();
                break;
            }
            case 4: {
                // history 에 저장된 schema 를 connection 에 적용함
                String database = connInfo.getDatabase();
                String savedSchema = null;
                // A non-blank database from the connection info takes precedence over the schema
                // saved in history. For example, database "shop" with saved schema "test" applies
                // "shop".
                if (database != null && database.trim().length() != 0) {
                    savedSchema = database;
                } else {
                    savedSchema = ((ConnectionInfoMYSQL) connInfo).getSQLWorkspaceSchema();
                }
                if (savedSchema != null) {
                    // Schema failures are swallowed so that the isolation setup and the
                    // schema-list refresh still run.
                    try {
                        ((ConnectionInfoMYSQL) connInfo).setCurrentSchema(conn, savedSchema);
                    } catch (Exception e) {
                        // 무시!
                    }
                }
                // MYSQL 의 경우는 현재 isolation level 을 조회하여 설정함
                setCurrentIsolationLevel(null);
                // connection 에서 사용할 수 있는 schema 목록 refresh
                refreshSchemaList();
                break;
            }
            case 5: {
                // history 에 저장된 schema 를 connection 에 적용함
                String database = connInfo.getDatabase();
                String savedSchema = null;
                // Same precedence as the MySQL case: the configured database first, and the saved
                // schema only when the database is blank.
                if (database != null && database.trim().length() != 0) {
                    savedSchema = database;
                } else {
                    savedSchema = ((ConnectionInfoMARIADB) connInfo).getSQLWorkspaceSchema();
                }
                if (savedSchema != null) {
                    try {
                        ((ConnectionInfoMARIADB) connInfo).setCurrentSchema(conn, savedSchema);
                    } catch (Exception e) {
                        // 무시
                    }
                }
                // MARIADB 의 경우는 현재 isolation level 을 조회하여 설정함
                setCurrentIsolationLevel(null);
                // connection 에서 사용할 수 있는 schema 목록 refresh
                refreshSchemaList();
                break;
            }
            case 6: {
                // history 에 저장된 schema 를 connection 에 적용함
                String database = connInfo.getDatabase();
                String savedSchema = ((ConnectionInfoPOSTGRES) connInfo).getSQLWorkspaceSchema();
                // Reverse precedence here: the saved schema is used first, and the database name
                // fills in only when nothing was saved.
                if (savedSchema == null && database != null && database.trim().length() != 0) {
                    savedSchema = database;
                }
                if (savedSchema != null) {
                    try {
                        ((ConnectionInfoPOSTGRES) connInfo).setCurrentSchema(conn, savedSchema);
                    } catch (Exception e) {
                        // 무시!
                    }
                }
                // POSTGRES 의 경우는 isolation level 을 설정하지 않음
                setCurrentIsolationLevel(null);
                // connection 에서 사용할 수 있는 schema 목록 refresh
                refreshSchemaList();
                break;
            }
            // Only isolation is handled for this kind; no schema is applied and no schema list is
            // loaded.
            case 7: {
                // MSSQL 의 경우는 현재 isolation level 을 조회하여 설정함
                setCurrentIsolationLevel(null);
                break;
            }
            // Unlike the MySQL-family cases, a failure in setCurrentSchema is not swallowed. It
            // jumps to the catch below and skips refreshSchemaList, the same as in the DB2 and
            // Oracle cases.
            case 8: {
                // history 에 저장된 schema 를 connection 에 적용함
                String savedSchema = ((ConnectionInfoTIBERO) connInfo).getSQLWorkspaceSchema();
                if (savedSchema != null) {
                    ((ConnectionInfoTIBERO) connInfo).setCurrentSchema(conn, savedSchema);
                }
                // connection 에서 사용할 수 있는 schema 목록 refresh
                refreshSchemaList();
                break;
            }
            }
        } catch (SQLException e1) {
            // The failure is only printed, and the session keeps whatever settings it already had.
            e1.printStackTrace();
        }
    }

    /**
     * sql id 를 갱신함
     */
    public void refreshSqlId() {
        // Queued so that the database round trip stays off the UI thread. The connection id and
        // key are read when the task runs, not when it is queued.
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        // Callers must use this only for DB2 connections, because the cast sits
                        // outside the try below.
                        ConnectionInfoDB2 connInfo = (ConnectionInfoDB2) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    // isSQLWorkspaceConnectionUsable checks the id and isUsable
                                    // checks the connection object; both must pass, or the toolbar
                                    // is left unchanged.
                                    if (connInfo.isUsable(conn)) {
                                        String curSqlId = null;
                                        try {
                                            curSqlId = connInfo.getCurrentSQLID(conn);
                                        } catch (SQLException e1) {
                                            // sql id 를 확인할 수 없는 경우는 사용자 id 로 대체
                                            curSqlId = connInfo.getUser().trim();
                                        }
                                        final String sqlId = curSqlId;
                                        // Toolbar widgets are touched only on the UI thread, so
                                        // the value is handed over through an effectively final
                                        // copy and asyncExec.
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.addSqlId(sqlId);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema list 를 갱신함
     */
    public void refreshSchemaList() {
        // Dispatches on the type of the connInfo field, so before setConnInfo it does nothing.
        // Each variant queues its own background task and returns at once.
        if (connInfo != null) {
            if (connInfo instanceof ConnectionInfoDB2) {
                refreshSchemaListDB2();
            } else if (connInfo instanceof ConnectionInfoORACLE) {
                refreshSchemaListOracle();
            } else if (connInfo instanceof ConnectionInfoMYSQL) {
                refreshSchemaListMYSQL();
            } else if (connInfo instanceof ConnectionInfoMARIADB) {
                refreshSchemaListMARIADB();
            } else if (connInfo instanceof ConnectionInfoPOSTGRES) {
                refreshSchemaListPOSTGRES();
            } else if (connInfo instanceof ConnectionInfoMSSQL) {
                refreshSchemaListMSSQL();
            } else if (connInfo instanceof ConnectionInfoTIBERO) {
                refreshSchemaListTIBERO();
            }
        }
    }

    /**
     * schema list 를 갱신함(DB2)
     */
    private void refreshSchemaListDB2() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfoDB2 connInfo = (ConnectionInfoDB2) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        List<String> curSchemaList = null;
                                        // An empty saved schema is replaced by the trimmed user id
                                        // and written back, so the toolbar and later schema
                                        // changes start from that default.
                                        String curSchema = connInfo.getSQLWorkspaceSchema();
                                        if (curSchema == null || curSchema.equals("")) {
                                            curSchema = connInfo.getUser().trim();
                                            connInfo.setSQLWorkspaceSchema(curSchema);
                                        }
                                        try {
                                            curSchemaList = connInfo.getSchemaList(conn);
                                            // Because of the fallback above, the current-schema
                                            // query runs only when the trimmed user id is itself
                                            // empty.
                                            if(curSchema == null || curSchema.length() == 0) {
                                                curSchema = connInfo.getCurrentSchema(conn);
                                            }
                                        } catch (Exception e1) {
                                            // schema 를 확인할 수 없는 경우는 사용자 id 로 대체
                                            curSchemaList = new ArrayList<String>();
                                            // Unlike the other variants, this catch takes any
                                            // Exception and falls back to a one-entry list holding
                                            // the untrimmed user id.
                                            curSchema = connInfo.getUser();
                                            curSchemaList.add(curSchema);
                                        }
                                        final String schema = curSchema;
                                        final List<String> schemaList = curSchemaList;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                // setSchemaList receives the whole list together
                                                // with the entry to select.
                                                toolBar.setSchemaList(schemaList, schema);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh schema list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema list 를 갱신함(ORACLE)
     */
    private void refreshSchemaListOracle() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfoORACLE connInfo = (ConnectionInfoORACLE) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        List<String> curSchemaList = null;
                                        String curSchema = null;
                                        try {
                                            // Both queries use the same connection. If either
                                            // fails, a one-entry list holding the trimmed user id
                                            // is shown and selected.
                                            curSchemaList = connInfo.getSchemaList(conn);
                                            curSchema = connInfo.getCurrentSchema(conn);
                                        } catch (SQLException e1) {
                                            // schema 를 확인할 수 없는 경우는 사용자 id 로 대체
                                            curSchemaList = new ArrayList<String>(1);
                                            curSchema = connInfo.getUser().trim();
                                            curSchemaList.add(curSchema);
                                        }
                                        final String schema = curSchema;
                                        final List<String> schemaList = curSchemaList;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.setSchemaList(schemaList, schema);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh schema list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema list 를 갱신함(MYSQL)
     */
    private void refreshSchemaListMYSQL() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfoMYSQL connInfo = (ConnectionInfoMYSQL) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        List<String> curSchemaList = null;
                                        String curSchema = null;
                                        try {
                                            // On SQLException the toolbar gets a single empty
                                            // entry and a null selection; this variant has no
                                            // user-id default.
                                            curSchemaList = connInfo.getSchemaList(conn);
                                            curSchema = connInfo.getCurrentSchema(conn);
                                        } catch (SQLException e1) {
                                            // schema 를 확인할 수 없는 경우는 빈 항목으로 대체
                                            curSchemaList = new ArrayList<String>(1);
                                            curSchemaList.add("");
                                        }
                                        final String schema = curSchema;
                                        final List<String> schemaList = curSchemaList;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.setSchemaList(schemaList, schema);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh schema list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema list 를 갱신함(MARIADB)
     */
    private void refreshSchemaListMARIADB() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfoMARIADB connInfo = (ConnectionInfoMARIADB) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        List<String> curSchemaList = null;
                                        String curSchema = null;
                                        try {
                                            // Same shape as the MySQL variant, including the
                                            // single empty entry and null selection on failure.
                                            curSchemaList = connInfo.getSchemaList(conn);
                                            curSchema = connInfo.getCurrentSchema(conn);
                                        } catch (SQLException e1) {
                                            // schema 를 확인할 수 없는 경우는 빈 항목으로 대체
                                            curSchemaList = new ArrayList<String>(1);
                                            curSchemaList.add("");
                                        }
                                        final String schema = curSchema;
                                        final List<String> schemaList = curSchemaList;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.setSchemaList(schemaList, schema);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh schema list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema list 를 갱신함(POSTGRES)
     */
    private void refreshSchemaListPOSTGRES() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfoPOSTGRES connInfo = (ConnectionInfoPOSTGRES) PluginInstance.getInstance().getConnectionInfo(
                                connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        List<String> curSchemaList = null;
                                        String curSchema = null;
                                        try {
                                            // Same shape as the MySQL variant: a failed query
                                            // leaves one empty entry and a null selection.
                                            curSchemaList = connInfo.getSchemaList(conn);
                                            curSchema = connInfo.getCurrentSchema(conn);
                                        } catch (SQLException e1) {
                                            // schema 를 확인할 수 없는 경우는 빈 항목으로 대체
                                            curSchemaList = new ArrayList<String>(1);
                                            curSchemaList.add("");
                                        }
                                        final String schema = curSchema;
                                        final List<String> schemaList = curSchemaList;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.setSchemaList(schemaList, schema);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh schema list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schema list 를 갱신함(MSSQL) - 처리하지 않음
     */
    private void refreshSchemaListMSSQL() {
    }

    /**
     * schema list 를 갱신함(TIBERO)
     */
    private void refreshSchemaListTIBERO() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfoTIBERO connInfo = (ConnectionInfoTIBERO) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        List<String> curSchemaList = null;
                                        String curSchema = null;
                                        try {
                                            // Same fallback as the Oracle variant: the trimmed
                                            // user id becomes both the only entry and the
                                            // selection.
                                            curSchemaList = connInfo.getSchemaList(conn);
                                            curSchema = connInfo.getCurrentSchema(conn);
                                        } catch (SQLException e1) {
                                            // schema 를 확인할 수 없는 경우는 사용자 id 로 대체
                                            curSchemaList = new ArrayList<String>(1);
                                            curSchema = connInfo.getUser().trim();
                                            curSchemaList.add(curSchema);
                                        }
                                        final String schema = curSchema;
                                        final List<String> schemaList = curSchemaList;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.setSchemaList(schemaList, schema);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh schema list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * degree 를 갱신함
     */
    public void refreshDegree() {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        // DB2-only task, with the cast outside the try, like refreshSqlId.
                        ConnectionInfoDB2 connInfo = (ConnectionInfoDB2) PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        // Starts at "1" so the toolbar still receives a value when
                                        // the degree query fails; for example, a failing
                                        // getCurrentDegree leaves "1".
                                        String curDegree = "1";
                                        try {
                                            curDegree = connInfo.getCurrentDegree(conn);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            // degree 를 확인할 수 없는 경우는 기본값 사용
                                        }
                                        final String degree = curDegree;
                                        Display.getDefault().asyncExec(new Runnable() {
                                            public void run() {
                                                toolBar.setDegree(degree);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "Refresh degree");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * connection 에 sql id 를 설정함
     * 
     * @param sqlId
     */
    public void setConnSqlID(String sqlId) {
        // Records the value only on the ConnectionModel of the activated connection; nothing is
        // sent to the database. Does nothing when no connection is active or the id is unknown to
        // the model.
        if (model != null) {
            // connection model 지정함
            String connId = model.getActivatedConnId();
            if (connId != null) {
                ConnectionModel connModel = model.getConnectionModel(connId);
                if (connModel != null) {
                    connModel.setSqlId(sqlId);
                }
            }
        }
    }

    /**
     * 현재 connection 에 설정된 SQL ID 변경함
     */
    public void setCurrentSqlId(String sqlId) {
        // The change runs on a background thread. The toolbar is disabled through syncExec, which
        // waits until the UI thread has done it, and is re-enabled in the finally block.
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        // Only DB2 connection info is handled; for other types
                                        // nothing changes and the toolbar is not touched.
                                        if (connInfo instanceof ConnectionInfoDB2) {
                                            try {
                                                // After the toolbar is locked, the session value,
                                                // the remembered workspace value and the
                                                // per-connection-id value are written in that order.
                                                // The model then gets the value read back from the
                                                // connection info.
                                                Display.getDefault().syncExec(() -> toolBar.enableToolBarStatus(false));
                                                ((ConnectionInfoDB2) connInfo).setCurrentSqlId(conn, sqlId);
                                                ((ConnectionInfoDB2) connInfo).setSQLWorkspaceSqlId(sqlId);
                                                // 이 connection 에 대한 sql id 저장
                                                ((ConnectionInfoDB2) connInfo).setSqlIdOfConnId(connId, sqlId);
                                                // model 에 sqlid 설정함
                                                String curSqlId = ((ConnectionInfoDB2) connInfo).getSQLWorkspaceSqlId();
                                                // Runs off the UI thread and only stores into the
                                                // ConnectionModel.
                                                setConnSqlID(curSqlId);
                                            } finally {
                                                // getActiveTabItemControl adds an empty tab when
                                                // nothing is selected, so this re-enable always has
                                                // a tab to work with while the folder exists.
                                                Display.getDefault().syncExec(() -> toolBar.enableToolBarStatus(getActiveTabItemControl()));
                                            }
                                        }
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                // The catch runs on the background thread, so the error dialog is
                                // posted to the UI thread.
                                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        MessageDialog.openError(Display.getDefault().getActiveShell(),
                                                NLS_Constants.EXCEPTION_Change_SQL_ID_Error, e.getMessage(), e);
                                    }
                                });
                            }
                        }
                    }
                }
            }, "Set current SQLID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * connection 에 schema 를 설정함
     * 
     * @param schema
     */
    public void setConnSchema(String schema) {
        // Stores the schema only on the activated connection's model; a missing id or model makes
        // this a no-op.
        if (model != null) {
            // connection model 지정함
            String connId = model.getActivatedConnId();
            if (connId != null) {
                ConnectionModel connModel = model.getConnectionModel(connId);
                if (connModel != null) {
                    connModel.setCurSchema(schema);
                }
            }
        }
    }

    /**
     * 현재 connection 에 설정된 schema 번경함
     */
    public void setCurrentSchema(String schema) {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        if (connInfo != null) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        // Unlike setCurrentSqlId, the toolbar is locked before the
                                        // type check, so it is locked for every connection type.
                                        // The finally below re-enables it even when the connection
                                        // was unusable and it was never disabled.
                                        Display.getDefault().syncExec(() -> toolBar.enableToolBarStatus(false));
                                        // Each type writes the same three values: the live session
                                        // schema, the schema remembered for the workspace and the
                                        // schema tied to this connection id. DB2 also sets the
                                        // current path, and the ConnectionModel is updated last.
                                        if (connInfo instanceof ConnectionInfoDB2) {
                                            ((ConnectionInfoDB2) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoDB2) connInfo).setCurrentPath(conn, schema);
                                            ((ConnectionInfoDB2) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoDB2) connInfo).setSchemaOfConnId(connId, schema);
                                        } else if (connInfo instanceof ConnectionInfoORACLE) {
                                            ((ConnectionInfoORACLE) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoORACLE) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoORACLE) connInfo).setSchemaOfConnId(connId, schema);
                                        } else if (connInfo instanceof ConnectionInfoMYSQL) {
                                            ((ConnectionInfoMYSQL) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoMYSQL) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoMYSQL) connInfo).setSchemaOfConnId(connId, schema);
                                        } else if (connInfo instanceof ConnectionInfoMARIADB) {
                                            ((ConnectionInfoMARIADB) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoMARIADB) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoMARIADB) connInfo).setSchemaOfConnId(connId, schema);
                                        } else if (connInfo instanceof ConnectionInfoPOSTGRES) {
                                            ((ConnectionInfoPOSTGRES) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoPOSTGRES) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoPOSTGRES) connInfo).setSchemaOfConnId(connId, schema);
                                        } else if (connInfo instanceof ConnectionInfoMSSQL) {
                                            ((ConnectionInfoMSSQL) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoMSSQL) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoMSSQL) connInfo).setSchemaOfConnId(connId, schema);
                                        } else if (connInfo instanceof ConnectionInfoTIBERO) {
                                            ((ConnectionInfoTIBERO) connInfo).setCurrentSchema(conn, schema);
                                            ((ConnectionInfoTIBERO) connInfo).setSQLWorkspaceSchema(schema);
                                            ((ConnectionInfoTIBERO) connInfo).setSchemaOfConnId(connId, schema);
                                        }
                                        // schema 변경내역 저장함
                                        setConnSchema(schema);
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        MessageDialog.openError(Display.getDefault().getActiveShell(),
                                                NLS_Constants.MESSAGE_Change_Schema_Error, e.getMessage(), e);
                                    }
                                });
                            } finally {
                                // Runs for every outcome, including the SQLException path and the
                                // unusable-connection path.
                                Display.getDefault().syncExec(() -> toolBar.enableToolBarStatus(getActiveTabItemControl()));
                            }
                        }
                    }
                }
            }, "Set current schema");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * connection 에 degree 를 설정함
     * 
     * @param degree
     */
    public void setConnDegree(String degree) {
        // Stores the degree only on the activated connection's model; nothing reaches the
        // database.
        if (model != null) {
            // connection model 지정함
            String connId = model.getActivatedConnId();
            if (connId != null) {
                ConnectionModel connModel = model.getConnectionModel(connId);
                if (connModel != null) {
                    connModel.setCurDegree(degree);
                }
            }
        }
    }

    /**
     * 현재 connection 에 설정된 degree 번경함
     */
    public void setCurrentDegree(String degree) {
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    String connId = model.getActivatedConnId();
                    String connectionKey = model.getConnectionKey();
                    if (connectionKey != null && connId != null) {
                        ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
                        // Only DB2 connection info qualifies; other types skip both the work and
                        // the toolbar handling.
                        if (connInfo != null && connInfo instanceof ConnectionInfoDB2) {
                            try {
                                // connection 이 사용 가능한가?
                                if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                                    Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                                    if (connInfo.isUsable(conn)) {
                                        // The new degree is applied to the session with the extra
                                        // string argument passed through unchanged, then stored
                                        // for this connection id.
                                        Display.getDefault().syncExec(() -> toolBar.enableToolBarStatus(false));
                                        ((ConnectionInfoDB2) connInfo).getCurrentDegree(conn);
                                        ((ConnectionInfoDB2) connInfo).setCurrentDegree(conn, degree,
                                                "angelus.Connection.SQLWorkspace");
                                        // 이 connection 에 대한 degree 저장
                                        ((ConnectionInfoDB2) connInfo).setDegreeOfConnId(connId, degree);
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        MessageDialog.openError(Display.getDefault().getActiveShell(),
                                                NLS_Constants.EXCEPTION_Change_Degree_ID_Error, e.getMessage(), e);
                                    }
                                });
                            } finally {
                                Display.getDefault().syncExec(() -> toolBar.enableToolBarStatus(getActiveTabItemControl()));
                            }
                        }
                    }
                }
            }, "Set current degree");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * connection 에 optimizer level 을 설정함
     * 
     * @param optLevel
     */
    public void setConnOptimizerLevel(String optLevel) {
        // Stores the level as a string on the activated connection's model only.
        if (model != null) {
            // connection model 지정함
            String connId = model.getActivatedConnId();
            if (connId != null) {
                ConnectionModel connModel = model.getConnectionModel(connId);
                if (connModel != null) {
                    connModel.setOptLevel(optLevel);
                }
            }
        }
    }

    /**
     * 현재 connection 에 설정된 optimizer level 을 설정함
     * 
     * @param optLevel
     */
    public void setCurrentOptimizerLevel(int optLevel) {
        // Runs on the calling thread and blocks on the database; only the toolbar update is posted
        // to the UI thread.
        String connId = model.getActivatedConnId();
        String connectionKey = model.getConnectionKey();
        if (connId != null) {
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            // Only DB2 connection info is handled; for any other type the toolbar and model are
            // left unchanged.
            if (connInfo != null && connInfo instanceof ConnectionInfoDB2) {
                try {
                    // connection 이 사용 가능한가?
                    if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                        Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                        if (connInfo.isUsable(conn)) {
                            // The level is written to the session, to the connection history and
                            // to the per-id store, in that order, before anything is read back.
                            ConnectionHistory connHistory = connInfo.getConnectionHistory();
                            ((ConnectionInfoDB2) connInfo).setOptimizationLevel(conn, optLevel);
                            ((ConnectionHistoryInfoDB2) connHistory).setSQLWorkspaceOptimizerLevel(optLevel);
                            // 이 connection 에 대한 optimizer level 저장
                            ((ConnectionInfoDB2) connInfo).setOptimizerLevelOfConnId(connId, optLevel);
                            // model 에 optLevel 설정함
                            if (optLevel == -1) {
                                // With -1 the value shown is the one the history returns after -1
                                // was stored. The ConnectionModel and toolbar both receive that
                                // string.
                                optLevel = ((ConnectionHistoryInfoDB2) connHistory).getSQLWorkspaceOptimizerLevel();
                            }
                            final String strOptLevel = String.valueOf(optLevel);
                            setConnOptimizerLevel(strOptLevel);
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    toolBar.setOptimizerLevel(strOptLevel);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends in an error dialog on the UI thread, and the model and
                    // toolbar keep their previous values.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), e.getMessage(), e);
                        }
                    });
                }
            }
        }
    }

    /**
     * connection 에 isolation level 을 설정함
     * 
     * @param isoLevel
     */
    public void setConnIsolationLevel(String isoLevel) {
        // Stores the isolation level only on the activated connection's model.
        if (model != null) {
            // connection model 지정함
            String connId = model.getActivatedConnId();
            if (connId != null) {
                ConnectionModel connModel = model.getConnectionModel(connId);
                if (connModel != null) {
                    connModel.setIsolationLevel(isoLevel);
                }
            }
        }
    }

    /**
     * 현재 connection 에 isolation level 을 설정함
     * 
     * @param curIsoLevel
     */
    public void setCurrentIsolationLevel(String curIsoLevel) {
        // Synchronous on the caller. A null argument means different things per type: DB2 forces
        // "UR", while MySQL, MariaDB and MSSQL read the current level and display it without
        // changing the session.
        String connId = model.getActivatedConnId();
        String connectionKey = model.getConnectionKey();
        if (connectionKey != null && connId != null) {
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            if (connInfo != null) {
                // connection 에 isolation level 을 설정할지 여부
                boolean isSet = true;
                try {
                    // connection 이 사용 가능한가?
                    if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
                        Connection conn = connInfo.getSQLWorkspaceConnection(connId);
                        if (connInfo.isUsable(conn)) {
                            if (connInfo instanceof ConnectionInfoDB2) {
                                try {
                                    // For example, init passes null, so a DB2 session is set to UR
                                    // and UR is recorded for this connection id and in history.
                                    if (curIsoLevel == null) {
                                        // UR 값을 지정함
                                        curIsoLevel = "UR";
                                    }
                                    if (isSet) {
                                        ((ConnectionInfoDB2) connInfo).setCurrentIsolation(conn, curIsoLevel);
                                        ((ConnectionInfoDB2) connInfo).setIsolationOfConnId(connId, curIsoLevel);
                                    }
                                } catch (Exception e) {
                                    // On failure, the level actually in effect is read back before
                                    // the exception is rethrown. The rethrow skips the history
                                    // update and the toolbar and ends in the error dialog at the
                                    // bottom.
                                    try {
                                        curIsoLevel = ((ConnectionInfoDB2) connInfo).getCurrentIsolation(conn);
                                        isSet = false;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    throw e;
                                }
                                // connection history 정보에 isolation level 설정함
                                ConnectionHistoryInfoDB2 connHistory = (ConnectionHistoryInfoDB2) connInfo.getConnectionHistory();
                                connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
                            } else if (connInfo instanceof ConnectionInfoMYSQL) {
                                try {
                                    // Reading the current level clears isSet, so the session is
                                    // left as it is. For example, a server reporting
                                    // REPEATABLE-READ keeps it, and that value is recorded and
                                    // shown.
                                    if (curIsoLevel == null) {
                                        curIsoLevel = ((ConnectionInfoMYSQL) connInfo).getCurrentIsolation(conn);
                                        isSet = false;
                                    }
                                    // If the server returned null, the fallback only fills the
                                    // recorded and displayed value, because isSet is already false
                                    // by then.
                                    if (curIsoLevel == null) {
                                        // READ-COMMITTED 값을 지정함
                                        curIsoLevel = "READ-COMMITTED";
                                    }
                                    if (isSet) {
                                        ((ConnectionInfoMYSQL) connInfo).setCurrentIsolation(conn, curIsoLevel);
                                        ((ConnectionInfoMYSQL) connInfo).setIsolationOfConnId(connId, curIsoLevel);
                                    }
                                } catch (Exception e) {
                                    try {
                                        curIsoLevel = ((ConnectionInfoMYSQL) connInfo).getCurrentIsolation(conn);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    throw e;
                                }
                                // connection history 정보에 isolation level 변경 내용 통보함
                                ConnectionHistoryInfoMYSQL connHistory = (ConnectionHistoryInfoMYSQL) connInfo.getConnectionHistory();
                                connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
                            } else if (connInfo instanceof ConnectionInfoMARIADB) {
                                try {
                                    if (curIsoLevel == null) {
                                        // Same logic as the MySQL branch, including the hyphenated
                                        // fallback value.
                                        curIsoLevel = ((ConnectionInfoMARIADB) connInfo).getCurrentIsolation(conn);
                                        isSet = false;
                                    }
                                    if (curIsoLevel == null) {
                                        // READ-COMMITTED 값을 지정함
                                        curIsoLevel = "READ-COMMITTED";
                                    }
                                    if (isSet) {
                                        ((ConnectionInfoMARIADB) connInfo).setCurrentIsolation(conn, curIsoLevel);
                                        ((ConnectionInfoMARIADB) connInfo).setIsolationOfConnId(connId, curIsoLevel);
                                    }
                                } catch (Exception e) {
                                    try {
                                        curIsoLevel = ((ConnectionInfoMARIADB) connInfo).getCurrentIsolation(conn);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    throw e;
                                }
                                // connection history 정보에 isolation level 변경 내용 통보함
                                ConnectionHistoryInfoMARIADB connHistory = (ConnectionHistoryInfoMARIADB) connInfo.getConnectionHistory();
                                connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
                            } else if (connInfo instanceof ConnectionInfoPOSTGRES) {
                                // POSTGRES 는 isolation level 을 설정하지 않음
                            } else if (connInfo instanceof ConnectionInfoMSSQL) {
                                // MSSQL uses the spaced form "READ COMMITTED" as its fallback,
                                // unlike the hyphenated MySQL-family value.
                                try {
                                    if (curIsoLevel == null) {
                                        curIsoLevel = ((ConnectionInfoMSSQL) connInfo).getCurrentIsolation(conn);
                                        isSet = false;
                                    }

                                    if (curIsoLevel == null) {
                                        // READ COMMITTED 값을 지정함
                                        curIsoLevel = "READ COMMITTED";
                                    }

                                    if (isSet) {
                                        ((ConnectionInfoMSSQL) connInfo).setCurrentIsolation(conn, curIsoLevel);
                                        ((ConnectionInfoMSSQL) connInfo).setIsolationOfConnId(connId, curIsoLevel);
                                    }
                                } catch (Exception e) {
                                    try {
                                        curIsoLevel = ((ConnectionInfoMSSQL) connInfo).getCurrentIsolation(conn);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    throw e;
                                }

                                // connection history 정보에 isolation level 변경 내용 통보함
                                ConnectionHistoryInfoMSSQL connHistory = (ConnectionHistoryInfoMSSQL) connInfo.getConnectionHistory();
                                connHistory.setSQLWorkspaceIsolationLevel(curIsoLevel);
                            }

                            // Reached for every type, including POSTGRES, where the argument is
                            // shown unchanged (null when called from init).
                            final String isoLevel = curIsoLevel;
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    toolBar.setIsolationLevel(isoLevel);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Every failure, including the rethrown ones above, ends here in a dialog on
                    // the UI thread.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.MESSAGE_Error_Occurred,
                                    e.getMessage(), e);
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies the mode to every connection model known to this workspace, not just the active one,
     * passing the connInfo field that setConnInfo set.
     */
    public void setUowScope(int uowScopeMode) {
        HashMap<String, ConnectionModel> connModelMap = model.getConnModelMap();
        if (connModelMap != null) {
            Collection values = connModelMap.values();
            if (values != null) {
                Iterator<ConnectionModel> iter = values.iterator();
                while (iter.hasNext()) {
                    ConnectionModel connModel = iter.next();
                    connModel.setUowScope(connInfo, uowScopeMode);
                }
            }
        }
    }

    /**
     * Workspace browser 에서 선택된 리소스 tree 를 open 함
     */
    public void openWorkspace() {
        openWorkspaceResource();
    }

    /**
     * Workspace browser 의 resource 선택화면을 근거로 리소스를 open 함
     */
    private void openWorkspaceResource() {
        // A dialog result of 0 means OK. The chosen folder goes through the array overload, which
        // reuses an existing tab for the same folder.
        SQLResourceNavigatorDialog dlg = new SQLResourceNavigatorDialog(getShell());
        if (dlg.open() == 0) {
            IFolder folder = dlg.getSQLWorkspaceFolder();
            openWorkspaceResource(new IFolder[] { folder });
        }
    }

    /**
     * sqlnote 파일 오픈함
     * 
     * @param folder
     * @param file
     */
    public void openSQLNote(IContainer folder, IFile file) {
        // Opens the folder's workspace first so a tab for it exists, then looks that tab up. With
        // a null folder no workspace is opened, and the first tab without a workspace resource is
        // used instead.
        this.openWorkspaceResource(folder != null ? new IContainer[] { folder } : null);
        int tabIndex = -1;
        if (folder == null) {
            tabIndex = getNonWorkspaceTabIndex();
            // The note's parent folder is still needed to look up its stored result.
            folder = file.getParent();
        } else {
            tabIndex = this.checkExistSameResource(folder);
        }

        // With no matching tab (-1), nothing is opened.
        if (tabIndex != -1) {
            WorkspaceComposite wkspComp = this.getWorkspaceComposite(tabIndex);
            if (wkspComp != null) {
                int fileIndex = wkspComp.checkExistSameResource(file);
                // A note that is already open in the tab is only selected, not loaded a second
                // time.
                if (fileIndex != -1) {
                    TabComposite tabComp = wkspComp.getTabComposite();
                    tabComp.setSelection(tabComp.getItem(fileIndex));
                } else {
                    try {
                        String textData = SQLBrowserHelper.getSQLNoteText(file);
                        InputFileModel inputFileModel = null;
                        String fileName = file.getName();
                        // The title is the file name up to its last dot; for example, "q1.v2.x"
                        // becomes "q1.v2".
                        int index = fileName.lastIndexOf(".");
                        if (index != -1) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        }

                        // There are three cases: text starting with <ANGELUS uses the marker
                        // format, other text goes through WorkspaceFileParser, and an empty file
                        // becomes a blank note whose tab id is its name.
                        if (textData != null && textData.length() > 0) {
                            if (textData.startsWith("<ANGELUS")) {
                                inputFileModel = this.parseTextData(textData);
                                inputFileModel.setFile(file);
                                inputFileModel.setTitle(fileName);
                            } else {
                                WorkspaceFileParser parser = new WorkspaceFileParser();
                                Object obj = parser.parse(new StringReader(textData));
                                // If the parser returns anything other than an InputFileModel,
                                // inputFileModel stays null and no tab is added.
                                if (obj != null && obj instanceof InputFileModel) {
                                    inputFileModel = (InputFileModel) obj;
                                    inputFileModel.setFile(file);
                                    inputFileModel.setTitle(fileName);
                                }
                            }
                        } else {
                            inputFileModel = new InputFileModel();
                            inputFileModel.setFile(file);
                            inputFileModel.setTitle(fileName);
                            inputFileModel.setTabId(fileName);
                        }

                        // The result is looked up by folder and title. When one exists, it is
                        // shown in the new tab, which requires it to be a List.
                        Object result = SQLBrowserHelper.getSQLNoteResult(folder, fileName);
                        if (inputFileModel != null) {
                            ObjectComposite objectComposite = wkspComp.addInputTab(inputFileModel.getTitle(), inputFileModel.getSql(),
                                    inputFileModel.getMemo(), inputFileModel.getFile(), null, true, false);
                            if (result != null) {
                                objectComposite.openWkspFileResult((List) result, "");
                            }
                        }
                    } catch (Exception e) {
                        // Read and parse failures are only printed, and no tab is added.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * angelus sqlnote 확장자 파일의 text data 를 파싱하여 inputFileModel 을 생성함
     * 
     * @param textData
     * @return
     */
    private InputFileModel parseTextData(String textData) {
        // Expects the text to start with the title marker, followed by the tab id, SQL and memo
        // markers in that order. Each section is cut one character after its marker and one
        // character before the next marker. For example, with the 21-character title marker
        // followed by "\nT\n" and the tab id marker at index 24, the title is substring(22, 23) =
        // "T".
        InputFileModel inputFileModel = new InputFileModel();
        int st = 0, ed = -1;

        // title
        st = "<ANGELUS-TITLE------>".length();
        // A missing marker makes indexOf return -1 and substring throw. Every caller catches this
        // as a generic Exception.
        ed = textData.indexOf("<ANGELUS-TABID------>");
        String title = textData.substring(st + 1, ed - 1);
        inputFileModel.setTitle(title);

        // tabid
        st = ed + "<ANGELUS-TABID------>".length();
        // Searching from the previous marker's position skips any copy of this marker that appears
        // in earlier sections.
        ed = textData.indexOf("<ANGELUS-SQLNOTE------>", ed);
        String tabId = textData.substring(st + 1, ed - 1);
        inputFileModel.setTabId(tabId);

        // sql
        st = ed + "<ANGELUS-SQLNOTE------>".length();
        ed = textData.indexOf("<ANGELUS-MEMO------>", ed);
        String sql = textData.substring(st + 1, ed - 1);
        inputFileModel.setSql(sql);

        // memo
        st = ed + "<ANGELUS-MEMO------>".length();
        // The memo runs to the end of the text minus its final character; for example, "\nnote\n"
        // after the marker yields "note".
        String memo = textData.substring(st + 1);
        memo = memo.substring(0, memo.length() - 1);
        inputFileModel.setMemo(memo);

        return inputFileModel;
    }

    /**
     * Workspace 과 무관하게 추가된 tab 이 존재하는 경우 해당 tab 을 focus 줌, 없으면 새 tab 을 추가함
     */
    public void openNonWorkspaceTab() {
        int index = getNonWorkspaceTabIndex();

        // A newly added tab is already selected by addWorkspaceTab, so explicit selection is
        // needed only for an existing tab.
        if (index == -1) {
            addWorkspaceTab(null, null, null);
        }
        if (index != -1)
            connInfoTabComposite.getControl().setSelectItem(index);
    }

    /**
     * resource tree 를 open 함
     * 
     * @param folders
     */
    public void openWorkspaceResource(IContainer[] folders) {
        if (folders != null && folders.length > 0) {
            // Runs entirely on the calling UI thread. The modal progress dialog only shows
            // progress and has no cancel handling here.
            final ProgressDialog progress = new ProgressDialog(getShell(), SWT.APPLICATION_MODAL | SWT.TITLE, SWT.HORIZONTAL);
            progress.setProgressMinimum(0);
            progress.setProgressMaximum(100 / folders.length);
            progress.setTitle(NLS_Constants.LABEL_OPEN_WORKSPACE + "...");

            Display.getDefault();

            boolean isSameTab = false;
            try {
                progress.open();
                for (int i = 0; i < folders.length; i++) {
                    isSameTab = false;
                    final int progressNum = i;

                    // 동일한 리소스 열린 경우 체크함
                    int index = checkExistSameResource(folders[progressNum]);

                    // Progress advances by integer division; with 3 folders the selections are 33,
                    // 66 and 99.
                    progress.setProgressSelection(100 / folders.length * (progressNum + 1));

                    // A folder that is already open in a tab is just selected.
                    if (index != -1) {
                        connInfoTabComposite.getControl().setSelectItem(index);
                        isSameTab = true;
                    }

                    if (!isSameTab) {
                        // 동일한 이름의 tree 가 열려있지 않다면
                        // resource 에서 필요한 정보 head 부분 정보, title,
                        // sqlbuffer 정보를 읽어낸다.
                        WorkspaceFileModel wkspFileModel = this.getWorkspaceFileModel(folders[i]);
                        IContainer tempFldr = folders[i];
                        if (wkspFileModel != null) {
                            this.openWkspResource(wkspFileModel, tempFldr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so an exception still removes the modal dialog; folders after
                // the failing one are not attempted.
                progress.close();
            }
        }
    }

    /**
     * Workspace tab composite 중 에서 resource 가 지정되 있지 않은 tab index 반환함 모두 다 지정되어 있으면 -1 반환
     * 
     * @return
     */
    public int getNonWorkspaceTabIndex() {
        // Returns the first tab whose model has no workspace resource. Only the resource is
        // checked, so file-based tabs and plain tabs both qualify.
        int index = -1;

        TabComposite tabComp = connInfoTabComposite.getControl();
        TabItem[] items = tabComp.getItems();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Assumes every tab control is a WorkspaceComposite.
                WorkspaceComposite comp = (WorkspaceComposite) items[i].getControl();
                WorkspaceModel model = comp.getModel();
                if (model.getWorkspaceResource() == null) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Workspace file 선택화면을 근거로 Workspace file 을 open 함
     */
    private void openWorkspaceFile() {
        // The directory stored under TextFilePath becomes the dialog's starting path;
        // openWorkspaceFile(String[]) updates it after opening.
        String defaultPath = PluginInstance.getInstance().getFilePath("TextFilePath");
        String[] selected = null;
        FileDialog dialog = FileDialogUtils.openFileDialog(SWT.OPEN | SWT.MULTI, new String[] { "*.wksp", "*.*" },
                NLS_Constants.LABEL_OPEN_WORKSPACE, defaultPath, null);
        dialog.open();
        // Names come back relative to the filter path, and an empty array skips the open.
        selected = dialog.getFileNames();

        if (selected != null) {
            for (int i = 0; i < selected.length; i++) {
                // Each name is joined with the filter path into a full path; for example,
                // "C:\work" and "a.wksp" become "C:\work\a.wksp" on Windows.
                selected[i] = dialog.getFilterPath() + File.separator + selected[i];
            }
            List<String> fileNameList = Arrays.asList(selected);
            // Sorting the full paths makes tabs open in name order regardless of selection order.
            // Arrays.asList writes the sort through to the same array.
            Collections.sort(fileNameList);
            selected = fileNameList.toArray(new String[fileNameList.size()]);
            if (selected.length > 0) {
                openWorkspaceFile(selected);
            }
        }
    }

    /**
     * 문자열 배열로 넘어온 Workspace file path 를 open 함
     * 
     * @param selected
     */
    public void openWorkspaceFile(String[] selected) {
        if (selected != null) {
            // The progress dialog opens on the UI thread while the work moves to a background
            // task, and every widget access from that task goes through display.syncExec.
            final ProgressDialog progress = new ProgressDialog(getShell(), SWT.APPLICATION_MODAL | SWT.TITLE, SWT.HORIZONTAL);
            progress.setProgressMinimum(0);
            progress.setProgressMaximum(100 / selected.length);
            progress.setTitle(NLS_Constants.LABEL_OPEN_WORKSPACE + "...");

            final Display display = Display.getDefault();
            try {
                progress.open();

                ThreadDispatcher.async(new Runnable() {
                    private boolean isCanceled = false;
                    private boolean isSameTab = false;

                    public void run() {
                        // The cancel button only sets a flag, which is checked before each file,
                        // so a file already being processed still completes.
                        progress.setCancelListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                isCanceled = true;
                            }
                        });
                        File saveDirectory = null;
                        try {
                            for (int i = 0; i < selected.length && !isCanceled; i++) {
                                isSameTab = false;
                                final int progressNum = i;
                                // The duplicate check and the progress update run on the UI
                                // thread. A file already open in a tab is selected and reported
                                // instead of being opened again.
                                display.syncExec(new Runnable() {
                                    public void run() {
                                        int index = checkExistSameFile(selected[progressNum]);
                                        progress.setProgressSelection(100 / selected.length * (progressNum + 1));
                                        if (index != -1) {
                                            connInfoTabComposite.getControl().setSelectItem(index);
                                            MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
                                                    NLS_Constants.MESSAGE_Same_File_Tab);
                                            isSameTab = true;
                                        }
                                    }
                                });
                                // 300ms 대기
                                Thread.sleep(300);

                                // isSameTab was written by the syncExec runnable above, and
                                // syncExec returns only after that runnable has finished.
                                if (!isSameTab) {
                                    File file = new File(selected[i]);
                                    if (file != null) {
                                        // Reading and parsing the file happen on the background
                                        // thread; only building the tab goes back to the UI
                                        // thread.
                                        WorkspaceFileModel wkspFileModel = getWorkspaceFileModel(file);
                                        if (wkspFileModel != null) {
                                            display.syncExec(new Runnable() {
                                                public void run() {
                                                    openWkspFile(wkspFileModel);
                                                }
                                            });
                                        }
                                    }
                                    // Records the last non-duplicate file, even when parsing
                                    // returned null, so its parent directory becomes the next
                                    // default path.
                                    saveDirectory = file;
                                }
                            }
                            if (saveDirectory != null) {
                                PluginInstance.getInstance().putFilePath("TextFilePath", saveDirectory.getParent());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            display.syncExec(new Runnable() {
                                public void run() {
                                    progress.close();
                                }
                            });
                        }
                    }
                }, "Workspace Open");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * folder 를 입력받아 해당 folder 에 저장된 SQLBuffer 파일 정보, title, sqlbuffer 정보를 읽어 WorkspacefileModel 에 담아 반환함
     * 
     * @param folder
     * @return
     */
    private WorkspaceFileModel getWorkspaceFileModel(IContainer folder) {
        // Builds a model from a workspace folder: one InputFileModel per SQL note, keyed by tab
        // id, plus a result map keyed by note title. Returns null for a null or missing folder.
        WorkspaceFileModel wkspFileModel = null;

        try {
            if (folder != null && folder.exists()) {
                IResource[] members = folder.members();
                // folder 내부의 파일들을 정렬함
                SQLResourceSorter sorter = new SQLResourceSorter();
                // Members are sorted first, so notes are added, and their tabs later opened, in
                // the sorter's order.
                sorter.sort(null, members);

                wkspFileModel = new WorkspaceFileModel();
                wkspFileModel.setFileName(folder.getName());
                // The file path is set to the folder name, not to a filesystem path, so tabs
                // opened from here do have a non-null file path.
                wkspFileModel.setFilePath(folder.getName());
                wkspFileModel.setFolder(folder);

                if (members != null && members.length > 0) {
                    // LinkedHashMap keeps the same sorted order for the results.
                    LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < members.length; i++) {
                        if (SQLBrowserHelper.isSQLNote(members[i])) {
                            IFile file = (IFile) members[i];
                            String textData = SQLBrowserHelper.getSQLNoteText(file);
                            String fileName = file.getName();

                            int index = fileName.lastIndexOf(".");
                            if (index != -1) {
                                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                            }

                            if (textData != null && textData.length() > 0) {
                                // angelus 새 formatting 인지 확인
                                if (textData.startsWith("<ANGELUS")) {
                                    InputFileModel inputFileModel = this.parseTextData(textData);
                                    inputFileModel.setFile(file);
                                    inputFileModel.setTitle(fileName);
                                    // Notes with the same tab id overwrite each other in the input
                                    // map. In marker-format notes, the tab id comes from the
                                    // file's text, not from its name.
                                    wkspFileModel.putInputFile(inputFileModel.getTabId(), inputFileModel);
                                } else {
                                    WorkspaceFileParser parser = new WorkspaceFileParser();
                                    Object obj = parser.parse(new StringReader(textData));
                                    if (obj != null && obj instanceof InputFileModel) {
                                        InputFileModel inputFileModel = (InputFileModel) obj;
                                        inputFileModel.setFile(file);
                                        inputFileModel.setTitle(fileName);
                                        wkspFileModel.putInputFile(inputFileModel.getTabId(), inputFileModel);
                                    }
                                }
                            } else {
                                InputFileModel inputFileModel = new InputFileModel();
                                inputFileModel.setFile(file);
                                inputFileModel.setTitle(fileName);
                                inputFileModel.setTabId(fileName);
                                wkspFileModel.putInputFile(inputFileModel.getTabId(), inputFileModel);
                            }

                            // The result is stored even when null, so every note has an entry
                            // under its title.
                            Object result = SQLBrowserHelper.getSQLNoteResult(folder, fileName);
                            resultMap.put(fileName, result);
                        }
                    }
                    wkspFileModel.setResultObject(resultMap);
                }
            }
        } catch (Exception e) {
            // An error is printed and the partly filled model is returned.
            e.printStackTrace();
        }

        return wkspFileModel;
    }

    /**
     * file 을 입력받아 해당 file 에 저장된 SQLBuffer 파일 정보, title, sqlbuffer 정보를 읽어 WorkspacefileModel 에 담아 반환함
     * 
     * @param file
     * @return
     */
    private WorkspaceFileModel getWorkspaceFileModel(File file) {
        // Reads a file laid out as a 100-byte text header, a text section whose byte length is the
        // numeric field after the header's first colon, and a serialized result object filling the
        // rest. For example, a 1,000-byte file whose header yields 300 has text bytes 100–399 and
        // 600 object bytes.
        WorkspaceFileModel wkspFileModel = null;

        if (file != null && file.exists()) {
            FileInputStream fis = null;
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;

            try {
                fis = new FileInputStream(file);
                int binaryPos = -1;
                byte[] header = new byte[100];
                // The header is decoded with the platform charset and right-trimmed before the
                // split.
                fis.read(header);
                String headerStr = new String(header);
                headerStr = StringUtils.rtrim(headerStr);
                String[] tmp = headerStr.split(":");
                // A header without a numeric second field leaves binaryPos at -1, and the method
                // then returns null.
                if (tmp.length > 1 && StringUtils.isNumeric(tmp[1])) {
                    binaryPos = Integer.parseInt(tmp[1]);
                }
                if (binaryPos >= 0) {
                    wkspFileModel = new WorkspaceFileModel();
                    wkspFileModel.setFileName(file.getName());
                    wkspFileModel.setFilePath(file.getPath());

                    String textData = null;
                    byte[] inputData = new byte[binaryPos];
                    fis.read(inputData);
                    // Decoded with the platform default charset, like the header.
                    textData = new String(inputData);

                    if (textData != null && textData.indexOf("<ANGELUS-TITLE------>") >= 0) {
                        // WorkspaceComposite.getInputData writes one SQL note text per tab inside <workspace>
                        String notes = textData.substring(textData.indexOf("<ANGELUS-TITLE------>"), textData.lastIndexOf("</workspace>"));
                        // The lookahead split keeps each title marker at the start of its block,
                        // so every block is a complete note for parseTextData.
                        String[] blocks = notes.split("(?=<ANGELUS-TITLE------>)");
                        for (int i = 0; i < blocks.length; i++) {
                            InputFileModel inputFileModel = this.parseTextData(blocks[i]);
                            wkspFileModel.putInputFile(inputFileModel.getTabId(), inputFileModel);
                        }
                    } else if (textData != null && textData.length() > 0) {
                        // Text without title markers goes to WorkspaceFileParser. Entries are
                        // added only when the parser returns a LinkedHashMap of tab id to
                        // InputFileModel.
                        WorkspaceFileParser parser = new WorkspaceFileParser();
                        Object obj = parser.parse(new StringReader(textData));
                        if (obj != null && obj instanceof LinkedHashMap) {
                            LinkedHashMap<String, InputFileModel> textMap = (LinkedHashMap<String, InputFileModel>) obj;
                            Iterator<String> iter = textMap.keySet().iterator();

                            while (iter.hasNext()) {
                                String tabId = iter.next();
                                InputFileModel inputFileModel = textMap.get(tabId);
                                wkspFileModel.putInputFile(tabId, inputFileModel);
                            }
                        }
                    }

                    // The remaining byte count is the file length minus the header and text
                    // sections.
                    byte[] bArr = new byte[(int) (file.length() - (100 + binaryPos))];
                    fis.read(bArr);
                    bis = new ByteArrayInputStream(bArr);
                    // resolveClass is overridden so that deserialization stops with
                    // InvalidClassException as soon as the stream names a class that
                    // isWorkspaceResultClass rejects.
                    ois = new ObjectInputStream(bis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!isWorkspaceResultClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in workspace file");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    Object obj = ois.readObject();
                    // Only a LinkedHashMap is accepted as the result object; anything else leaves
                    // the result unset.
                    if (obj != null && obj instanceof LinkedHashMap) {
                        wkspFileModel.setResultObject((LinkedHashMap) obj);
                    }
                }
            } catch (Exception e) {
                // Failures are printed, and the partly built model, possibly with inputs but no
                // results, is returned.
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so one failing close does not skip the
                // others.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return wkspFileModel;
    }

    /**
     * workspace 파일의 결과 정보에 저장될 수 있는 class 인지 확인함
     * 
     * @param className
     * @return
     */
    private static boolean isWorkspaceResultClass(String className) {
        // Accepts names under java. or org.zendarex., and arrays of them. Leading "[" marks are
        // stripped: "[I" reduces to the single-letter primitive code "I" and is accepted, and
        // "[Ljava.lang.String;" reduces to "java.lang.String". "javax.swing.JLabel" is rejected
        // because it does not start with "java.".
        String name = className;
        boolean isArray = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return name.startsWith("java.") || name.startsWith("org.zendarex.");
    }

    /**
     * Workspace 자원을 open 함
     * 
     * @param wkspFileModel
     * @param folder
     */
    private void openWkspResource(WorkspaceFileModel wkspFileModel, IContainer folder) {
        // The resource-based variant: the new tab stores the folder as its workspace resource, and
        // its notes are restored through processOpenWkspResource.
        if (wkspFileModel != null && folder != null) {
            WorkspaceComposite wkspComposite = addWorkspaceTab(wkspFileModel.getFileName(), wkspFileModel.getFilePath(), wkspFileModel);
            if (wkspComposite != null) {
                LinkedHashMap<String, InputFileModel> inputFileMap = wkspFileModel.getInputFileMap();
                if (inputFileMap != null && inputFileMap.size() > 0) {
                    wkspComposite.processOpenWkspResource(inputFileMap, wkspFileModel.getResultObject());
                }
            }
        }
    }

    /**
     * Workspace 파일을 open 함
     * 
     * @param wkspFileModel
     */
    private void openWkspFile(WorkspaceFileModel wkspFileModel) {
        // The file-based variant: the tab keeps the file path, which processOpenWkspFile also
        // receives. A model with no notes still produces an empty tab.
        if (wkspFileModel != null) {
            WorkspaceComposite wkspComposite = addWorkspaceTab(wkspFileModel.getFileName(), wkspFileModel.getFilePath(), wkspFileModel);
            if (wkspComposite != null) {
                LinkedHashMap<String, InputFileModel> inputFileMap = wkspFileModel.getInputFileMap();
                if (inputFileMap != null && inputFileMap.size() > 0) {
                    wkspComposite.processOpenWkspFile(inputFileMap, wkspFileModel.getResultObject(), wkspFileModel.getFilePath());
                }
            }
        }
    }

    /**
     * filePath 와 title 정보를 전혀 설정하지 않은 빈 Workspace tab 반환함
     * 
     * @return
     */
    public WorkspaceComposite getEmptyWorkspaceTab() {
        // Returns the first tab whose model has no file path, or null when every tab has one.
        WorkspaceComposite rtn = null;
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            int itemCnt = tabComposite.getItemCount();
            for (int i = 0; i < itemCnt; i++) {
                TabItem item = tabComposite.getItem(i);
                Control control = item.getControl();
                if (control != null && control instanceof WorkspaceComposite) {
                    WorkspaceComposite child = (WorkspaceComposite) control;
                    if (child.getModel() != null && child.getModel().getFilePath() == null) {
                        rtn = child;
                        break;
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * Wksp 파일에서 읽어 들인 title 과 filePath 정보를 설정 후 tab 을 생성함
     * 
     * @param title
     * @param filePath
     * @param wkspFileModel
     * @return
     */
    public WorkspaceComposite addWorkspaceTab(String title, String filePath, WorkspaceFileModel wkspFileModel) {
        return addWorkspaceTab(title, filePath, null, wkspFileModel);
    }

    /**
     * Wksp 파일에서 읽어 들인 title 과 filePath 정보를 설정 후 tab 을 생성함 sqlText 가 넘어온 경우에는 해당 정보로 InputTab 을 생성시켜 놓음
     * 
     * @param title
     * @param filePath
     * @param sqlText
     * @param wkspFileModel
     * @return
     */
    public WorkspaceComposite addWorkspaceTab(String title, String filePath, String sqlText, WorkspaceFileModel wkspFileModel) {
        TabComposite tabComposite = connInfoTabComposite.getControl();
        // The counter restarts only when the folder is empty, so default names keep counting while
        // any tab is open; closing all tabs and adding one gives "workspace0" again.
        if (tabComposite.getItemCount() == 0) {
            this.tabNum = 0;
        }
        TabItem item = tabComposite.addItem(SWT.CLOSE);
        if (title == null) {
            // For example, the first default tab is "workspace0" and the next is "workspace1".
            title = "workspace" + this.tabNum++;
        }
        item.setText(title);
        // The tooltip shows the file path when there is one, and the icon distinguishes tabs with
        // a path from tabs without.
        item.setToolTipText(filePath == null ? title : filePath);
        // workspace tab 아이콘 지정
        item.setImage(PluginInstance.getInstance().getImage(filePath == null ? "icons/angelus/SQLWorkspace/noneWorkspace.png" : "icons/angelus/SQLWorkspace/Workspace.png"));
        WorkspaceComposite workspaceComposite = new WorkspaceComposite(tabComposite, SWT.NONE);
        // The composite receives the current key, the delegator and the ConnectionModel of the
        // activated connection. Any of these can still be null when tabs are restored during
        // construction.
        workspaceComposite.setConnectionKey(this.model.getConnectionKey());
        workspaceComposite.setPropertyChangeDelegator(pcsDelegate);
        workspaceComposite.setConnectionModel(this.model.getConnectionModel(this.model.getActivatedConnId()));
        workspaceComposite.setSQLWorkspace(this);

        WorkspaceModel workspaceModel = workspaceComposite.getModel();
        workspaceModel.setFilePath(filePath);
        workspaceModel.setTitle(title);

        if (wkspFileModel != null) {
            // Only resource-based models carry a folder; file-based ones leave the resource null.
            workspaceModel.setWorkspaceResource(wkspFileModel.getFolder());
        }
        // The tab item's id becomes the workspace tab id; the auto-save entries are keyed by the
        // same item id.
        workspaceModel.setTabId(item.getID());
        item.setControl(workspaceComposite);

        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Runs whenever any tab is disposed, but acts only once the last one is gone: it
                // disables the toolbar and broadcasts a clean PROP_DIRTY whose source is this
                // anonymous listener. pcsDelegate must be set by then.
                if (tabComposite.getItemCount() == 0) {
                    // 닫을 tab 이 없으면 toolbar disable 처리
                    toolBar.enableToolBarStatus(null);
                    pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, false));
                }
            }
        });

        // Tabs without a file path start with one input tab, filled with sqlText if given; file
        // and resource tabs get theirs from the caller.
        if (filePath == null) {
            // 입력 탭 표시
            workspaceComposite.addInputTab(null, sqlText, null, null, null);
        }
        // Selection makes the new tab the one that toolbar actions, getActiveTabItemControl and
        // the auto-save rekeying read.
        tabComposite.setSelection(item);
        toolBar.enableToolBarStatus(workspaceComposite);

        return workspaceComposite;
    }

    /**
     * filePath 에 해당하는 tab 이이 있는지 확인하여 index 를 반환함
     * 
     * @param filePath
     * @return
     */
    private int checkExistSameFile(String filePath) {
        // Uses an exact string match on the stored file path, so the same file reached through a
        // differently written path does not match. Disposed items are skipped.
        int index = -1;

        TabComposite tabComposite = connInfoTabComposite.getControl();
        for (int i = 0; i < connInfoTabComposite.getControl().getItemCount(); i++) {
            TabItem item = tabComposite.getItem(i);
            if (item != null && !item.isDisposed()) {
                Control control = item.getControl();
                if (control != null && control instanceof WorkspaceComposite) {
                    WorkspaceComposite composite = (WorkspaceComposite) control;
                    WorkspaceModel workspaceModel = composite.getModel();
                    String openFilePath = workspaceModel.getFilePath();

                    if (openFilePath != null && openFilePath.equals(filePath)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * resource 가 동일한 tab 존재여부를 체크함
     */
    public int checkExistSameResource(IResource resource) {
        // Compares with equals on the argument, so it must not be null. Tabs without a resource
        // never match.
        int index = -1;

        TabComposite tabComp = connInfoTabComposite.getControl();
        TabItem[] items = tabComp.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && !items[i].isDisposed()) {
                Control control = items[i].getControl();
                if (control != null && control instanceof WorkspaceComposite) {
                    WorkspaceComposite wkspComp = (WorkspaceComposite) control;
                    WorkspaceModel wkspModel = wkspComp.getModel();
                    IResource wkspRes = wkspModel.getWorkspaceResource();
                    if (resource.equals(wkspRes)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * workspace 를 저장함 EditorCTabFolderEvent 에서 호출되는 method 로 sourceItem 파라미터를 가지고 있다.
     * 
     * @param isSaveAs
     * @param sourceItem
     */
    public boolean saveWorkspace(boolean isSaveAs, CTabItem sourceItem) {
        boolean result = false;

        // Always uses the resource-based save path.
        result = saveWorkspaceResource(isSaveAs, sourceItem);

        return result;
    }

    /**
     * resource 저장함
     * 
     * @param isSaveAs
     * @param sourceItem
     * @return
     */
    private boolean saveWorkspaceResource(boolean isSaveAs, CTabItem sourceItem) {
        CTabItem cItem = null;
        boolean result = false;

        // Without a source item the selected tab is saved, which is why doSave selects each tab
        // first.
        if (sourceItem != null) {
            cItem = sourceItem;
        } else {
            cItem = getActivedTabItem().getCTabItem();
        }

        if (cItem != null && !cItem.isDisposed()) {
            Object data = cItem.getData();
            if (data != null && data instanceof TabItem) {
                TabItem item = (TabItem) data;
                Control control = item.getControl();

                if (control != null && control instanceof WorkspaceComposite) {
                    try {
                        WorkspaceComposite wkspComp = (WorkspaceComposite) control;
                        // A null title means nothing was saved, and the tab is left as it was.
                        String title = wkspComp.processSaveWorkspaceResource(isSaveAs);

                        if (title != null) {
                            item.setText(title);
                            item.setToolTipText(title);
                            item.setImage(PluginInstance.getInstance().getImage("icons/angelus/SQLWorkspace/Workspace.png"));
                            TabItem[] items = wkspComp.getTabComposite().getItems();
                            if (items != null) {
                                for (int i = 0; i < items.length; i++) {
                                    // After a save, the inner tabs lose their close buttons.
                                    items[i].setShowClose(false);
                                }
                            }
                            wkspComp.doPostSaveWorkspace(title);

                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (Exception e) {
                        // An exception leaves the result false.
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * workspace 저장함
     * 
     * @param isSaveAs
     * @param sourceItem
     * @return 
     */
    private boolean saveWorkspaceFile(boolean isSaveAs, CTabItem sourceItem) {
        CTabItem cItem = null;
        if (sourceItem != null) {
            cItem = sourceItem;
        } else {
            cItem = getActivedTabItem().getCTabItem();
        }

        if (cItem != null && !cItem.isDisposed()) {
            Object data = cItem.getData();
            if (data != null && data instanceof TabItem) {
                TabItem item = (TabItem) data;
                Control control = item.getControl();

                if (control != null && control instanceof WorkspaceComposite) {
                    WorkspaceComposite workspaceComposite = (WorkspaceComposite) control;
                    WorkspaceModel workspaceModel = workspaceComposite.getModel();
                    String title = workspaceModel.getTitle();

                    try {
                        // processSaveWorkspaces returns the written path; null or empty means
                        // nothing was saved, and false is returned.
                        String filePath = workspaceComposite.processSaveWorkspaces(title, isSaveAs);

                        // 저장된 파일명으로 tab 설정 변경함
                        if (filePath != null && filePath.length() > 0) {
                            // The tab text becomes the file name; for example, "C:\w\day.wksp"
                            // gives "day.wksp".
                            title = new File(filePath).getName();
                            workspaceModel.setTitle(title);
                            item.setText(title);
                            item.setToolTipText(filePath == null ? title : filePath);
                            item.setImage(PluginInstance.getInstance().getImage("icons/angelus/SQLWorkspace/Workspace.png"));
                            workspaceComposite.doPostSaveWorkspace(title);

                            // auto save data model 을 검색하여 실제 저장된 filePath, title 정보로 변경
                            AutoSaveModel autoSaveModel = autoSaveAction.getAutoSaveModel(this.model.getFileName());
                            LinkedHashMap<String, WorkspaceAutoSaveDataModel> dataMap = autoSaveModel.getQueryViewSqls();

                            if (dataMap.get(item.getID()) == null) {
                                autoSave();
                            }
                            WorkspaceAutoSaveDataModel dataModel = dataMap.get(item.getID());
                            // If there is still no entry for the tab, only the rewrite happens.
                            if (dataModel != null) {
                                dataModel.setTitle(title);
                                dataModel.setFilePath(filePath);
                            }
                            autoSaveAction.storeAutoSaveFile();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Work Report 파일 저장함
     * 
     * @param isSaveAs
     */
    public void saveWorkReport(boolean isSaveAs) {
        // Reports on the selected tab only, passing its model title, or null when it has no model.
        TabItem item = getActivedTabItem();
        if (item != null && !item.isDisposed()) {
            Control control = item.getControl();
            if (control instanceof WorkspaceComposite) {
                WorkspaceComposite workspaceComposite = ((WorkspaceComposite) control);
                WorkspaceModel workspaceModel = workspaceComposite.getModel();
                String title = null;
                if (workspaceModel != null) {
                    title = workspaceModel.getTitle();
                }
                workspaceComposite.workReport(title, isSaveAs);
            }
        }
    }

    /**
     * tab item 의 title 을 변경함 EditorCTabFolderEvent 에서 호출되는 method 로 sourceItem 파라미터를 가지고 있다.
     * 
     * @param sourceItem
     */
    @Override
    public void processRename(CTabItem sourceItem) {
        if (sourceItem == null) {
            // Without a source item, the selected tab is renamed.
            sourceItem = getActivedTabItem().getCTabItem();
        }

        if (sourceItem != null) {
            Control control = sourceItem.getControl();
            TabItem item = (TabItem) sourceItem.getData();
            if (item != null && control instanceof WorkspaceComposite) {
                WorkspaceComposite workspaceComposite = (WorkspaceComposite) control;
                WorkspaceModel workspaceModel = workspaceComposite.getModel();

                TabComposite tabComp = connInfoTabComposite.getControl();
                TabItem[] items = tabComp.getItems();
                // Titles of all open tabs are collected so the rename dialog can reject a clash
                // with any of them.
                List<String> titleList = new ArrayList<String>();
                for (int i = 0; i < items.length; i++) {
                    titleList.add(items[i].getText());
                }

                String title = item.getText();
                // The dirty marker is stripped so the dialog starts from the plain title.
                if (title.startsWith("*")) {
                    title = title.substring(1);
                }

                // Resource-based tabs rename the folder itself, and the dialog also rejects the
                // titles of every workspace in the owning project.
                if (workspaceModel.isResourceBase()) {
                    try {
                        List<String> wkspTitleList = new ArrayList<String>();
                        SQLBrowserHelper.getSQLWorkspaceTitleList(wkspTitleList, workspaceModel.getWorkspaceResource().getProject());
                        for (int i = 0; i < titleList.size(); i++) {
                            if (!wkspTitleList.contains(titleList.get(i))) {
                                wkspTitleList.add(titleList.get(i));
                            }
                        }
                        RenameDialog dialog = new RenameDialog(sourceItem.getParent().getShell());
                        dialog.setExistTitleList(wkspTitleList);
                        dialog.setTitle(title);
                        if (dialog.open() == 0) {
                            String renameTitle = dialog.getTitle();
                            // The folder is renamed before the titles are compared, so confirming
                            // the same title still goes through renameSQLWorkspace.
                            IFolder newFolder = SQLBrowserHelper.renameSQLWorkspace((IFolder) workspaceModel.getWorkspaceResource(), renameTitle);
                            workspaceModel.setWorkspaceResource(newFolder);

                            if (title != null && renameTitle != null && !renameTitle.equals(title)) {
                                item.setText(renameTitle);
                                item.setToolTipText(renameTitle);
                                workspaceModel.setTitle(renameTitle);

                                // sqlnote file 명 변경 처리함
                                List<IFile> newNoteFileList = SQLBrowserHelper.getNoteFiles(newFolder);
                                TabComposite wkspTabComp = workspaceComposite.getTabComposite();
                                TabItem[] wkspTabItems = wkspTabComp.getItems();
                                for (int i = 0; i < wkspTabItems.length; i++) {
                                    if (wkspTabItems[i].getControl() instanceof ObjectComposite) {
                                        ObjectComposite objComp = (ObjectComposite) wkspTabItems[i].getControl();
                                        ObjectModel objModel = objComp.getModel();
                                        for (int j = 0; j < newNoteFileList.size(); j++) {
                                            if (objModel.getFile() != null && newNoteFileList.get(j).getName().equals(objModel.getFile().getName())) {
                                                objModel.setFile(newNoteFileList.get(j));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the resource rename ends in an error dialog.
                        MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error, e);
                    }
                } else {
                    String filePath = workspaceModel.getFilePath();

                    // A tab saved to a file is renamed through save-as, so the new name comes from
                    // the save step.
                    if (filePath != null && filePath.length() > 0) {
                        saveWorkspace(true, sourceItem);
                    } else {

                        RenameDialog dialog = new RenameDialog(sourceItem.getParent().getShell());
                        dialog.setExistTitleList(titleList);
                        dialog.setTitle(title);
                        // The dialog's return code is ignored; the rename happens whenever the
                        // dialog's title differs from the current one.
                        dialog.open();

                        String renameTitle = dialog.getTitle();
                        if (title != null && renameTitle != null && !renameTitle.equals(title)) {
                            item.setText(renameTitle);
                            item.setToolTipText(renameTitle);
                            workspaceModel.setTitle(renameTitle);
                            // The title change is announced through the delegator as a dirty
                            // change whose source is the workspace composite.
                            pcsDelegate.firePropertyChange(new PropertyChangeEvent(workspaceComposite, "PROP_DIRTY", null, true));
                        }
                    }
                }
            }
        }
    }

    /**
     * resource 의 owning Project 나 resource 명이 변경된 경우 호출됨
     * 
     * @param srcRes
     * @param tgtRes
     */
    public void processRename(IResource srcRes, IResource tgtRes) {
        // Only renames where both the source and the target are SQL workspaces are handled: the
        // first tab bound to the old resource is rebound to the new one.
        if (SQLBrowserHelper.isSQLWorkspace(srcRes) && SQLBrowserHelper.isSQLWorkspace(tgtRes)) {
            TabComposite tabComp = connInfoTabComposite.getControl();
            TabItem[] items = tabComp.getItems();

            for (int i = 0; i < items.length; i++) {
                WorkspaceComposite wkspComp = (WorkspaceComposite) items[i].getControl();
                WorkspaceModel wkspModel = wkspComp.getModel();

                // 이동되기 전의 리소스 페스와 일치하는 workspace 발견시
                if (srcRes.equals(wkspModel.getWorkspaceResource())) {
                    wkspModel.setWorkspaceResource(tgtRes);
                    // The text is reset to the model title, which drops any dirty marker until
                    // isDirty runs again.
                    items[i].setText(wkspModel.getTitle());
                    break;
                }
            }
        } else {
            SQLBrowserHelper.isSQLNote(srcRes);
        }
    }

    /**
     * connection 을 추가함
     */
    public void addNewConnection() {
        try {
            // The toolbar stays locked while the connection dialog runs and is re-enabled in
            // finally against the active tab.
            toolBar.enableToolBarStatus(false);

            PluginInstance pluginInstance = PluginInstance.getInstance();
            String connectionKey = this.model.getConnectionKey();
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

            // For connection info of type ConnectionInfoNONE, no connection is created.
            if (!(connInfo instanceof ConnectionInfoNONE)) {
                // dialog 를 통해서 connection 상태를 입력받아서 신규 connection 을 추가한다.
                ConnectionModel connModel = toolBar.createConnectionModel();
                if (connModel != null) {
                    addNewConnection(connModel);
                }
            }
        } finally {
            toolBar.enableToolBarStatus(getActiveTabItemControl());
        }
    }

    /**
     * connection 을 추가함
     * 
     * @param connModel
     * @return
     */
    private String addNewConnection(ConnectionModel connModel) {
        String connId = null;
        String connectionKey = this.model.getConnectionKey();
        if (connectionKey != null) {
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            if (connInfo != null) {
                // The cap comes from the model; for example, with a maximum of 3 and 3 open
                // connections, only an information message is shown and null is returned.
                if (connInfo.getSQLWorkspaceConnectionCount() >= this.model.getMaxConnection()) {
                    // 이미 MAX connection 개수에 도달한 경우 경고 메시지 출력
                    MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
                            NLS_Constants.MESSAGE_MAX_CONN_WORKSPACE + "(" + this.model.getMaxConnection() + ")");
                } else {
                    boolean isConfirm = true;
                    // The first connection is created without asking for confirmation.
                    if (connInfo.getSQLWorkspaceConnectionCount() > 0) {
                        // 이미 connection 이 생성되어 있으면 confirm dialog 를 띄운다.
                        isConfirm = MessageDialog.openConfirm(self.getShell(), NLS_Constants.DIALOG_Confirm,
                                NLS_Constants.MESSAGE_WORKSPACE_CONNECTION_CONFIRM);
                    }
                    if (isConfirm) {
                        try {
                            // createConnection returns the new id; the toolbar combo then receives
                            // it, and the selected tab switches to it.
                            connId = this.model.createConnection(connModel);
                            if (connId != null) {
                                // connection list combo 에 반영함
                                toolBar.addNewConnection(connId, connModel);
                                // 추가된 connection 을 활성화 함
                                setConnectionToWorkspace(connId);
                            }
                        } catch (Exception e) {
                            // On failure an error is shown and null is returned.
                            MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error,
                                    NLS_Constants.MESSAGE_WORKSPACE_CONNECTION_ERROR, e);
                            connId = null;
                        }
                    }
                }
            }
        }
        return connId;
    }

    /**
     * connection 을 reset 함
     */
    public void resetConnection() {
        String connId = this.model.getActivatedConnId();
        // An empty id means no active connection, so nothing is asked.
        if (connId != null && connId.length() > 0) {
            // UOW scope 가 Manual(2) 일때만 추가 메시지를 표시함
            String message = NLS_Constants.MESSAGE_Confirm_Connection_Reset_2 + "\n" + NLS_Constants.MESSAGE_Confirm_Connection_Reset;
            int uowScopeMode = toolBar.getUowScope();
            // In AUTO_COMMIT_NONE mode, the confirmation starts with
            // MESSAGE_Confirm_Connection_Reset_1, followed by the other two messages separated by
            // a line break.
            if (uowScopeMode == ConnectionModel.AUTO_COMMIT_NONE) {
                message = NLS_Constants.MESSAGE_Confirm_Connection_Reset_1 + message;
            }
            if (MessageDialog.openConfirm(self.getShell(), NLS_Constants.LABEL_DISCONNECTION + " - " + connId, message)) {
                // Only a successful reset removes the id from the toolbar, which returns the id to
                // switch to; every tab using the old id is then moved to it.
                if (this.model.resetConnection(connId)) {
                    String newConnId = toolBar.removeConnectionList(connId);
                    setConnectionToWorkspace(connId, newConnId);
                }
            }
        }
    }

    /**
     * workspace 에 설정된 connection 에서 commit 함
     */
    public void commit() {
        String connId = this.model.getActivatedConnId();
        String connectionKey = this.model.getConnectionKey();
        // Confirmation is asked only when a connection is active, and nothing runs unless it is
        // confirmed.
        if (connId != null
                && MessageDialog.openConfirm(self.getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.DIALOG_Confirm_Commit)) {
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            Connection conn = null;
            if (connInfo != null) {
                try {
                    conn = connInfo.getSQLWorkspaceConnection(connId);
                    if (conn != null) {
                        // checkOut before the commit and checkIn in finally bracket it; checkIn
                        // runs whenever a connection was obtained, even after a failure.
                        connInfo.checkOut(conn);
                        conn.commit();
                    }
                } catch (SQLException e) {
                    // The error dialog is queued on the UI thread through the workbench display.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(self.getShell(), "Commit failed", e.getMessage(), e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        connInfo.checkIn(conn);
                    }
                }
            }
        }
    }

    /**
     * workspace 에 설정된 connection 에서 rollback 함
     */
    public void rollback() {
        // Mirrors commit: confirmation, checkOut, rollback, checkIn in finally, and an error
        // dialog queued on the UI thread.
        String connId = this.model.getActivatedConnId();
        String connectionKey = this.model.getConnectionKey();
        if (connId != null && MessageDialog.openConfirm(self.getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.DIALOG_Confirm_Rollback)) {
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            Connection conn = null;
            if (connInfo != null) {
                try {
                    conn = connInfo.getSQLWorkspaceConnection(connId);
                    if (conn != null) {
                        connInfo.checkOut(conn);
                        conn.rollback();
                    }
                } catch (SQLException e) {
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(self.getShell(), "Rollback failed.", e.getMessage(), e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        connInfo.checkIn(conn);
                    }
                }
            }
        }
    }

    /**
     * property change
     * 
     * @param evt
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Two events are handled: ANGELUS_AUTOSAVE from AutoSaveAction and
        // PROP_SQLWORKSPACE_ACTIVATED from an object tab; all others are ignored.
        String property = evt.getPropertyName();
        if (property != null) {
            if (property.equals("ANGELUS_AUTOSAVE")) {
                autoSave();
            } else if (property.equals("PROP_SQLWORKSPACE_ACTIVATED")) {
                // Activating an object tab makes its connection the workspace's activated one,
                // which every setter and refresh task reads; the toolbar is not changed here.
                Object source = evt.getSource();
                if (source != null && source instanceof ObjectComposite) {
                    ObjectComposite objComposite = (ObjectComposite) source;
                    String connId = objComposite.getModel().getConnId();
                    if (connId != null) {
                        model.setActivatedConnId(connId);
                    }
                }
            }
        }
    }

    /**
     * connection 을 workspace 에 설정함 - 현재 activate 된 workspace 에 설정함.
     * 
     * @param connId
     */
    public void setConnectionToWorkspace(String connId) {
        // Affects only the selected tab, and an unknown id does nothing.
        ConnectionModel connModel = model.getConnectionModel(connId);
        if (connModel != null) {
            TabComposite tabComposite = connInfoTabComposite.getControl();
            if (tabComposite != null) {
                TabItem tabItem = tabComposite.getSelection();
                if (tabItem != null) {
                    Control control = tabItem.getControl();
                    if (control != null && control instanceof WorkspaceComposite) {
                        WorkspaceComposite workspaceComposite = (WorkspaceComposite) control;
                        // workspace composite 에 connection model 을 지정함
                        workspaceComposite.setConnectionModel(connModel);

                        // 현재 workspace 에서 activate 하고 있지 않은 connection 을 활성화 할 경우는 model 정보와 toolbar 정보를 변경해 놓는다.
                        // activeate 된 connection 정보는 SQLWorkspace 에서 propertychange event listening 을 통해서 설정해 놓는다.
                        if (Utils.compareTo(model.getActivatedConnId(), connId) != 0) {
                            model.setActivatedConnId(connId);
                        }
                        // The toolbar is refreshed from the connection model even when the id was
                        // already active.
                        toolBar.applyConnectionModel(connModel, true);
                    }
                }
            }
        }
    }

    /**
     * 모든 workspace 에 설정된 oldConnId connection 을 assignConnId connection 으로 교체함.
     * 
     * @param oldConnId
     * @param assignConnId
     */
    public void setConnectionToWorkspace(String oldConnId, String assignConnId) {
        // Every tab replaces oldConnId with the model of assignConnId, which is null if that id is
        // unknown to the model.
        ConnectionModel connModel = model.getConnectionModel(assignConnId);
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            for (int i = 0; i < tabComposite.getItemCount(); i++) {
                TabItem tabItem = tabComposite.getItem(i);
                Control control = tabItem.getControl();
                if (control instanceof WorkspaceComposite) {
                    WorkspaceComposite workspaceComposite = (WorkspaceComposite) control;
                    // workspace composite 에 설정된 예전 끊어져 버려진 커넥션을 다른 커넥션으로 설정함.
                    workspaceComposite.setConnectionModel(oldConnId, connModel);
                }
            }

            // 끊어진 connection 이 활성화된 connection 이면 model 정보와 toolbar 정보를 변경해 놓는다.
            if (Utils.compareTo(model.getActivatedConnId(), oldConnId) == 0) {
                model.setActivatedConnId(assignConnId);
                toolBar.applyConnectionModel(connModel, true);
            }
        }
    }

    /**
     * activate 된 tabitem 반환함
     * 
     * @return
     */
    private TabItem getActivedTabItem() {
        // Returns null when the folder is missing or disposed or nothing is selected, so callers
        // that chain getCTabItem need a selected tab.
        TabItem rtn = null;
        if (connInfoTabComposite != null) {
            TabComposite tabComposite = connInfoTabComposite.getControl();
            if (tabComposite != null && !tabComposite.isDisposed()) {
                rtn = tabComposite.getSelection();
            }
        }
        return rtn;
    }

    /**
     * 현재 활성화된 tab item의 control을 반환함
     * 
     * @return
     */
    public WorkspaceComposite getActiveTabItemControl() {
        WorkspaceComposite rtn = null;
        if (connInfoTabComposite != null) {
            TabComposite tabComposite = connInfoTabComposite.getControl();
            if (tabComposite != null && !tabComposite.isDisposed()) {
                TabItem item = tabComposite.getSelection();
                // Side effect: with no selection, a new empty workspace tab is added and selected,
                // so callers in finally blocks can add a tab this way.
                if (item == null) {
                    this.addWorkspaceTab(null, null, null);
                    item = tabComposite.getSelection();
                }
                Control control = item.getControl();
                if (control instanceof WorkspaceComposite) {
                    WorkspaceComposite wkspComposite = (WorkspaceComposite) control;
                    rtn = wkspComposite;
                }
            }
        }
        return rtn;
    }

    /**
     * 인덱스로 workspacecomposite 를 반환함
     */
    public WorkspaceComposite getWorkspaceComposite(int index) {
        WorkspaceComposite rtn = null;
        if (connInfoTabComposite != null) {
            TabComposite tabComposite = connInfoTabComposite.getControl();
            if (tabComposite != null && !tabComposite.isDisposed()) {
                // Returns null for a disposed item or a control of another type.
                TabItem item = tabComposite.getItem(index);
                if (item != null && !item.isDisposed() && item.getControl() instanceof WorkspaceComposite) {
                    WorkspaceComposite wkspComposite = (WorkspaceComposite) item.getControl();
                    rtn = wkspComposite;
                }
            }
        }
        return rtn;
    }

    /**
     * save 수행함
     * 
     * @param monitor
     * @see org.eclipse.ui.ISaveablePart2#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        boolean isSaved = false;

        TabComposite tabComposite = connInfoTabComposite.getControl();
        // Walks the tabs from last to first and selects each, because the file-based save below
        // works on the selected tab.
        for (int i = tabComposite.getItemCount() - 1; i >= 0; i--) {
            TabItem item = tabComposite.getItem(i);
            if (item != null) {
                tabComposite.setSelection(item);
                Control control = item.getControl();
                if (control != null && control instanceof WorkspaceComposite) {
                    WorkspaceComposite workspaceComposite = (WorkspaceComposite) control;
                    // Clean tabs are skipped.
                    if (workspaceComposite.isDirty()) {
                        WorkspaceModel workspaceModel = workspaceComposite.getModel();
                        if (workspaceModel.getFilePath() != null) {
                            // file based tab
                            isSaved = saveWorkspace(false, null);
                            if (!isSaved) {
                                monitor.setCanceled(true);
                            }
                        } else {
                            // Tabs without a file path save themselves using the same monitor.
                            workspaceComposite.doSave(monitor);
                        }

                        if (monitor.isCanceled()) {
                            break;
                        }
                        // After a successful save, the tab's auto-save entry is dropped and its
                        // dirty marker removed.
                        tabCloseAutoSave(item.getCTabItem());
                    }
                }
            }
        }
    }

    /**
     * doSaveAs 호출됨
     * 
     * @see org.eclipse.ui.ISaveablePart2#doSaveAs()
     */
    public void doSaveAs() {

    }

    /**
     * dirty 여부 반환함
     * 
     * @return
     * @see org.eclipse.ui.ISaveablePart#isDirty()
     */
    @Override
    public boolean isDirty() {
        // Also restyles every tab: dirty tabs get a "*" prefix and start auto-save, and clean ones
        // lose the prefix. Returns true if any tab is dirty.
        boolean rtn = false;
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            int itemCount = tabComposite.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TabItem tabItem = tabComposite.getItem(i);
                if (tabItem != null) {
                    String title = tabItem.getText();
                    if (title.startsWith("*")) {
                        title = title.substring(1);
                    }
                    // Tab text stores "&" doubled, so "*A&&B" is compared as "A&B".
                    title = title.replace("&&", "&");
                    Control control = tabItem.getControl();
                    if (control instanceof IModifyCheck) {
                        boolean isDirty = ((IModifyCheck) control).isDirty();

                        // A tab whose content is clean still counts as dirty when its text differs
                        // from the model title.
                        if (!isDirty) {
                            String originTitle = null;
                            if (control instanceof WorkspaceComposite) {
                                originTitle = ((WorkspaceComposite) control).getModel().getTitle();
                            }
                            isDirty = (Utils.compareTo(originTitle, title) != 0);
                        }

                        if (isDirty) {
                            // '&' 가 mnemonic 으로 처리되지 않도록 escape 함
                            title = title.replaceAll("&", "&&");
                            tabItem.setText("*" + title);
                            // Auto-save is started each time a dirty tab is found.
                            autoSaveAction.start(true);
                            rtn = true;
                        } else {
                            tabItem.setText(title);
                        }
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * saveAsAllowed 여부 반환함
     * 
     * @return
     * @see org.eclipse.ui.ISaveablePart2#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        // Always false, so the platform's Save As is not supported for this part; doSaveAs matches
        // by doing nothing.
        return false;
    }

    /**
     * isSaveOnClose 여부 반환함
     * 
     * @see org.eclipse.ui.ISaveablePart2#isSaveOnCloseNeeded()
     */
    @Override
    public boolean isSaveOnCloseNeeded() {
        // True as soon as one tab needs saving on close.
        boolean rtn = false;
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            int itemCount = tabComposite.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TabItem tabItem = tabComposite.getItem(i);
                if (tabItem != null) {
                    Control control = tabItem.getControl();
                    if (control instanceof ISaveablePart2) {
                        rtn = ((ISaveablePart2) control).isSaveOnCloseNeeded();
                    }
                    if (rtn) {
                        break;
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * Save 여부 반환함
     * 
     * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
     */
    @Override
    public int promptToSaveOnClose() {
        // Only the first dirty tab is asked, and its answer stands for the whole view. With no
        // dirty tab the result is 0, the value of ISaveablePart2.YES.
        int rtn = 0;
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            int itemCount = tabComposite.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TabItem tabItem = tabComposite.getItem(i);
                if (tabItem != null) {
                    Control control = tabItem.getControl();
                    if (control instanceof ISaveablePart2) {
                        if (((ISaveablePart2) control).isDirty()) {
                            rtn = ((ISaveablePart2) control).promptToSaveOnClose();
                            break;
                        }
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * running 여부 반환함
     * 
     * @return
     */
    @Override
    public boolean isRunning() {
        // True as soon as one tab reports a running query.
        boolean rtn = false;
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite != null) {
            int itemCount = tabComposite.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TabItem tabItem = tabComposite.getItem(i);
                if (tabItem != null) {
                    Control control = tabItem.getControl();
                    if (control instanceof ICancelablePart2) {
                        rtn = ((ICancelablePart2) control).isRunning();
                    }
                    if (rtn) {
                        break;
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * doCancel 수행함
     */
    @Override
    public void doCancel() {
        // Cancels each tab that is running and leaves idle tabs alone.
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite == null || tabComposite.getItemCount() <= 0)
            return;

        for (int i = 0; i < tabComposite.getItemCount(); i++) {
            TabItem item = tabComposite.getItem(i);
            if (item != null && !item.isDisposed()) {
                Control control = item.getControl();
                if (control != null && control instanceof ICancelablePart2) {
                    ICancelablePart2 runningCheck = (ICancelablePart2) control;
                    if (runningCheck.isRunning()) {
                        runningCheck.doCancel();
                    }
                }
            }
        }
    }

    /**
     * 사용자 선택에 따라서 편집기를 닫기전에 현재 편집기에 실행되고 있는 쿼리(또는 스레드)를 중지할지를 여부를 리턴한다.
     * 
     * @return
     */
    @Override
    public boolean isCancelOnCloseNeeded() {
        // Same answer as isRunning.
        return isRunning();
    }

    /**
     * 사용자 선택에 따라서 편집기를 닫기전에 현재 편집기에 실행되고 있는 쿼리(또는 스레드)를 중지할지를 묻는 메세지 박스 표시여부를 리턴한다.
     * 
     * @return
     */
    @Override
    public boolean promptToCancelOnClose() {
        // Only the first tab that needs cancelling is asked; the result is false when none does.
        boolean rtn = false;
        TabComposite tabComposite = connInfoTabComposite.getControl();
        if (tabComposite == null || tabComposite.getItemCount() <= 0)
            return rtn;

        for (int i = 0; i < tabComposite.getItemCount(); i++) {
            TabItem item = tabComposite.getItem(i);
            if (item != null && !item.isDisposed()) {
                Control control = item.getControl();
                if (control != null && control instanceof ICancelablePart2) {
                    ICancelablePart2 runningCheck = (ICancelablePart2) control;
                    if (runningCheck.isCancelOnCloseNeeded()) {
                        rtn = runningCheck.promptToCancelOnClose();
                        break;
                    }
                }
            }
        }

        return rtn;
    }

    /**
     * dispose
     */
    @Override
    public void dispose() {
        // Removes both listener registrations, resets every workspace connection through the model
        // and detaches from workspace resource events before the widget is disposed.
        if (autoSaveAction != null) {
            autoSaveAction.removePropertyChangeListener(this);
        }
        if (pcsDelegate != null) {
            pcsDelegate.removePropertyChangeListener(this);
            pcsDelegate.removePropertyChangeListener(toolBar);
        }
        // The dispose listener added in the constructor does not reset connections; that happens
        // only here.
        this.model.resetAllConnection();
        this.removeResourceChangeListener();
        super.dispose();
    }

    /**
     * tab close 시 autosave 처리함
     * 
     * @param item
     */
    @Override
    public void tabCloseAutoSave(CTabItem item) {
        // Drops the closing tab's entry from the auto-save map keyed by its id, rewrites the
        // auto-save file, then strips the dirty marker.
        if (item != null && !item.isDisposed()) {
            Object data = item.getData();
            if (data instanceof TabItem) {
                TabItem tabItem = (TabItem) data;

                AutoSaveModel autoSaveModel = autoSaveAction.getAutoSaveModel(this.model.getFileName());
                if (autoSaveModel != null) {
                    LinkedHashMap<String, WorkspaceAutoSaveDataModel> dataMap = autoSaveModel.getQueryViewSqls();
                    dataMap.remove(tabItem.getID());
                    autoSaveAction.storeAutoSaveFile();

                    String title = item.getText();
                    if (title.startsWith("*")) {
                        title = title.substring(1);
                    }
                    tabItem.setText(title);
                    // Old and new values are both null, and PropertyChangeSupport delivers such an
                    // event because it suppresses only equal non-null values.
                    pcsDelegate.firePropertyChange("PROP_DIRTY", null, null);
                }
            }
        }
    }

    /**
     * auto save 처리함 (현재 처리 내용 없음)
     */
    private void autoSave() {
    }

    /**
     * resourceChangeListener 부착함
     */
    private void addResourceChangeListener() {
        // The super call fills the adapter's ResourceChangeInfo list. syncExec then processes that
        // list on the UI thread and holds the notifying thread until the tabs are updated.
        resChangeAdapter = new ResourceChangeAdapter() {
            public void resourceChanged(final IResourceChangeEvent event) {
                super.resourceChanged(event);

                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        List<ResourceChangeInfo> list = resChangeAdapter.getResourceChangeInfoList();
                        resourceChange(list);
                    }
                });
            }
        };

        // Only POST_CHANGE events, sent after a change is complete, are received.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resChangeAdapter, IResourceChangeEvent.POST_CHANGE);
    }

    /**
     * resourceListener 를 제거함
     */
    private void removeResourceChangeListener() {
        if (resChangeAdapter != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resChangeAdapter);
        }
    }

    /**
     * resource change 정보를 처리함
     * 
     * @param list
     */
    private void resourceChange(List<ResourceChangeInfo> list) {
        if (list != null && list.size() > 0) {
            ResourceChangeInfo info = null;
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);

                // Removals are ignored. Moves and renames are split into folder moves, which
                // rebind workspace tabs, and file moves, which every tab checks against its notes.
                switch (info.flag) {
                case ResourceChangeInfo.CHANGE_FLAG_REMOVE: {
                    break;
                }
                case ResourceChangeInfo.CHANGE_FLAG_MOVE: { // move 의 경우
                    if (info.res instanceof IContainer) {
                        IPath oldPath = info.srcPath;
                        IContainer newContainer = (IContainer) info.res;
                        this.moveWorkspace(oldPath, newContainer);
                    } else if (info.res instanceof IFile) {
                        IPath oldPath = info.srcPath;
                        IFile newFile = (IFile) info.res;
                        moveSQLNote(oldPath, newFile);
                    }
                    break;
                }
                }
            }
        }
    }

    /**
     * 워크스페이스를 이동하거나 워크스페이스 명을 변경할시 호출됨
     * 
     * @param oldPath
     * @param newContainer
     */
    private void moveWorkspace(IPath oldPath, IContainer newContainer) {
        if (oldPath != null && newContainer != null && newContainer.exists()) {
            TabComposite tabComp = connInfoTabComposite.getControl();
            TabItem[] items = tabComp.getItems();
            for (int i = 0; i < items.length; i++) {
                WorkspaceComposite comp = (WorkspaceComposite) items[i].getControl();
                WorkspaceModel model = comp.getModel();
                IContainer oldContainer = (IContainer) model.getWorkspaceResource();

                // Matches on the full path the folder had before the move; only the first matching
                // tab is updated.
                if (oldContainer != null && oldPath.equals(oldContainer.getFullPath())) {
                    model.setWorkspaceResource(newContainer);
                    String title = model.getTitle();
                    // The dirty marker is restored because the text is rebuilt from the model
                    // title.
                    if (comp.isDirty()) {
                        title = "*" + title;
                    }
                    items[i].setText(title);
                    break;
                }
            }
        }
    }

    /**
     * sqlnote 의 이름이 변경될시 호출됨
     * 
     * @param oldPath
     * @param newFile
     */
    private void moveSQLNote(IPath oldPath, IFile newFile) {
        if (oldPath != null && newFile != null && newFile.exists()) {
            TabComposite tabComp = connInfoTabComposite.getControl();
            TabItem[] items = tabComp.getItems();
            // Each workspace tab decides for itself whether it holds the moved note.
            for (int i = 0; i < items.length; i++) {
                WorkspaceComposite comp = (WorkspaceComposite) items[i].getControl();
                comp.moveSQLNote(oldPath, newFile);
            }
        }
    }

    /**
     * auto save 예비 정보를 읽어 우선 세팅해 놓음
     */
    public synchronized void autoSaveFileSetting() {
        // Restores tabs recorded by auto-save and rekeys their entries to the new tab ids, because
        // ids come from the items created here.
        if (autoSaveAction != null) {
            AutoSaveModel autoSaveModel = autoSaveAction.getAutoSaveModel(this.model.getFileName());
            if (autoSaveModel != null) {
                LinkedHashMap<String, WorkspaceAutoSaveDataModel> dataMap = autoSaveModel.getQueryViewSqls();
                if (dataMap != null && dataMap.size() > 0) {
                    // Entries are rekeyed in a clone because the original map is being iterated,
                    // and the original is refilled in one step at the end.
                    LinkedHashMap<String, WorkspaceAutoSaveDataModel> newDataMap = (LinkedHashMap<String, WorkspaceAutoSaveDataModel>) dataMap.clone();
                    Iterator<String> iter = dataMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        WorkspaceAutoSaveDataModel dataModel = dataMap.get(key);
                        if (dataModel != null) {
                            String title = dataModel.getTitle();
                            String filePath = dataModel.getFilePath();

                            LinkedHashMap<String, AutoSaveDataModel> inputSqls = dataModel.getInputSqls();
                            // Entries with unsaved input are rebuilt from the stored SQL in a new
                            // tab with the stored title and path. The entry then moves to that
                            // tab's id, for example from key "T3" to the new item's id.
                            if (inputSqls != null && inputSqls.size() > 0) {
                                WorkspaceComposite workspaceComposite = this.addWorkspaceTab(title, filePath, null, null);
                                WorkspaceModel workspaceModel = workspaceComposite.getModel();
                                workspaceModel.setConnectionKey(model.getConnectionKey());
                                workspaceModel.setFilePath(filePath);
                                workspaceComposite.autoSaveFileSetting(inputSqls);
                                // addWorkspaceTab selected the new tab, so the active item is the
                                // one just created.
                                TabItem item = getActivedTabItem();
                                newDataMap.put(item.getID(), dataModel);
                                newDataMap.remove(key);
                            } else {
                                // auto save file에 입력화면이 없는 정보만 존재할 경우 실제 파일을 찾아 복원함
                                if (filePath != null && filePath.length() > 0) {
                                    // Entries without input only reopen their file from disk, and
                                    // an entry with neither input nor a path adds no tab.
                                    File file = new File(filePath);
                                    if (file != null) {
                                        final WorkspaceFileModel wkspFileModel = getWorkspaceFileModel(file);
                                        if (wkspFileModel != null) {
                                            Display.getDefault().syncExec(new Runnable() {
                                                public void run() {
                                                    openWkspFile(wkspFileModel);
                                                }
                                            });
                                        }
                                    }
                                }
                                // 활성화된 tab ID 로 key 를 변경함
                                TabItem item = getActivedTabItem();
                                // The entry moves to whatever tab is selected afterwards, which is
                                // the reopened file's tab when opening succeeded.
                                if (item != null) {
                                    newDataMap.put(item.getID(), dataModel);
                                    newDataMap.remove(key);
                                }
                            }
                        }
                    }
                    // The live map is refilled in place, so the AutoSaveModel keeps the same map
                    // object, and it is then stored.
                    dataMap.clear();
                    dataMap.putAll(newDataMap);
                    autoSaveAction.storeAutoSaveFile();
                }
            }
        }
    }

    /**
     * 파일 오픈 시 autosave 정보에 filePath, title 을 반영함
     * 
     * @param item
     * @param title
     * @param filePath
     */
    private void openFileAutoSave(TabItem item, String title, String filePath) {
        // Writes the path and title of a newly opened file into its tab's auto-save entry; an
        // entry must already exist under that tab id.
        String fileName = model.getFileName();
        if (fileName != null) {
            AutoSaveModel autoSaveModel = autoSaveAction.getAutoSaveModel(fileName);
            LinkedHashMap<String, WorkspaceAutoSaveDataModel> dataMap = autoSaveModel.getQueryViewSqls();
            if (dataMap.get(item.getID()) == null) {
                autoSave();
            }
            WorkspaceAutoSaveDataModel dataModel = dataMap.get(item.getID());
            dataModel.setFilePath(filePath);
            dataModel.setTitle(title);
            dataMap.put(item.getID(), dataModel);
            autoSaveAction.storeAutoSaveFile();
        }
    }

    /**
     * tab 관련 listener 설정
     */
    class WorkspaceTabListener extends CTabFolder2Adapter {
        /**
         * 탭 close 되거나, running 된 쓰레드 종료 또는 dirty 체크 실행됨
         * 
         * @param event
         * @see org.eclipse.swt.custom.CTabFolder2Adapter#close(org.eclipse.swt.custom.CTabFolderEvent)
         */
        @Override
        public void close(CTabFolderEvent event) {
            // 편집기가 닫힐때
            if (event.item != null && (event.item instanceof CTabItem)) {
                // 닫히는 탭 item
                CTabItem item = (CTabItem) event.item;
                // The checks run in order, running queries first and unsaved changes second, and
                // either can veto the close by clearing event.doit.
                Control control = item.getControl();

                // 편집기를 닫기전에 아직 쿼리가 수행중이 있는지 확인한다.
                if (event.doit && control instanceof ICancelablePart2) {
                    ICancelablePart2 cancelablePart = (ICancelablePart2) control;
                    // The closing tab is selected before the prompt, and declining to cancel keeps
                    // the tab open.
                    if (cancelablePart.isCancelOnCloseNeeded()) {
                        Object data = item.getData();
                        if (data != null && data instanceof TabItem) {
                            connInfoTabComposite.getControl().setSelection((TabItem) data);
                        }
                        if (cancelablePart.promptToCancelOnClose()) {
                            cancelablePart.doCancel();
                        } else {
                            event.doit = false;
                        }
                    }
                }

                // 편집기를 닫을때 저장 기능이 사용가능한지 확인한다.
                if (event.doit && control instanceof ISaveablePart2) {
                    ISaveablePart2 saveablePart = (ISaveablePart2) control;
                    // Save handling runs only if the cancel step left the close allowed.
                    if (event.doit && saveablePart.isSaveOnCloseNeeded()) {
                        Object data = item.getData();
                        if (data != null && data instanceof TabItem) {
                            connInfoTabComposite.getControl().setSelection((TabItem) data);
                        }
                        // CANCEL keeps the tab, and YES saves and keeps the tab if the save
                        // cancels the monitor. NO and any other answer close without saving.
                        switch (saveablePart.promptToSaveOnClose()) {
                        case ISaveablePart2.CANCEL:
                            event.doit = false;
                            break;
                        case ISaveablePart2.YES:
                            // The status line monitor is shared, so its canceled flag is cleared
                            // first; a flag left over from an earlier save would otherwise keep
                            // this tab open.
                            IProgressMonitor pMonitor = PluginInstance.getInstance().getStatusLineManagger().getProgressMonitor();
                            pMonitor.setCanceled(false);
                            ((ISaveablePart2) control).doSave(pMonitor);
                            if (pMonitor.isCanceled())
                                event.doit = false;
                            break;
                        }
                    }
                    // When the close goes ahead, the tab's auto-save entry is removed as well.
                    if (event.doit) {
                        tabCloseAutoSave(item);
                    }
                }
            }
        }
    }
}
