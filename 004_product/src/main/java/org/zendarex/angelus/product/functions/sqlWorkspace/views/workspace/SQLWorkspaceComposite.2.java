/*
 * Hosts a tab strip whose tabs each carry a SqlWorkspaceComposite, and routes toolbar and menu
 * commands to the selected tab's editor. The FileModel in workspaceModel decides how saving goes.
 * Without a title, each tab saves on its own through saveTab. With a resource, dirty tabs are
 * written as files into that IFolder. With a title, doSave hands the work to saveHandler, while
 * saveWorkspaceAs writes all tabs into one file made of a fixed header, an XML body and serialized
 * result lists. A PropertyChangeSupport set through setPropertyChangeSupport is shared with every
 * tab and carries dirty and activation events. Several methods fire on it without a null check, so
 * it must be set before tabs are created, disposed or saved.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.autoSave.AutoSaveProperties;
import org.zendarex.angelus.product.common.views.FileCharsetDetector;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.helper.FileDialogHelper;
import org.zendarex.angelus.product.functions.dialog.NameInputDialog;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.CreateSQLWorkspaceAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.TextEncodings;
import org.zendarex.angelus.product.functions.sqlWorkspace.listener.WorkspaceCTabFolderMenuListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.EditorTab;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.FileModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.OutputDocument;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.toolbar.SqlToolBarComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.WorkspaceTabComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.report.HtmlReportBuilder;
import org.zendarex.angelus.product.functions.sub.sqlhistory.SqlHistoryDialog;
import org.zendarex.develop.framework.file.FileInformation;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.zendarex.develop.plugin.utils.FileDialogUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISaveablePart2;

public class SQLWorkspaceComposite extends Composite implements 
                                                       PropertyChangeListener, 
                                                       ICancelablePart2,    
                                                       IModifyCheck,
                                                       ISaveablePart2 {
  /**
   * Workspace-level state for all tabs. A non-null title marks a saved workspace (a file path
   * after saveWorkspaceTo, a folder name after saveToFolder). The resource is the IFolder used by
   * the folder save path. Its connection model and key are handed to every new tab.
   */
  FileModel workspaceModel                             = null;
  /**
   * Receives saveWorkspace(false, null) when a titled workspace is saved through doSave; while it
   * is null, that save does nothing.
   */
  private WorkspaceTabComposite saveHandler            = null;
  /**
   * Tab strip read by nearly every method here. The code expects each TabItem to expose its SWT
   * item through getCTabItem, and that item's data to point back to the TabItem; the save and
   * rename paths depend on that link.
   */
  TabComposite folder                                  = null;
  /**
   * Toolbar tied to this composite. It is subscribed to the shared PropertyChangeSupport, rebuilt
   * when the connection key changes, and given null through updateEnabledState when no tab is
   * left.
   */
  private SqlToolBarComposite      changeListener      = null;
  
  private PropertyChangeSupport propertyChangeSupport = null;
  private AutoSaveAction autoSaveAction  = AutoSaveAction.getInstance();

  /**
   * Creates the workspace model and the toolbar before the tab strip, then wires the selection,
   * mouse menu, close and activation listeners. No tab exists until one of the newSQLNote or open
   * methods runs.
   */
  public SQLWorkspaceComposite(Composite parent, int style) {
    super(parent, style);
    
    workspaceModel = new FileModel();
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 1;
    layout.marginBottom = 1;
    layout.marginHeight = 1;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.marginTop = 1;
    layout.marginWidth = 1;
    layout.verticalSpacing = 1;
    setLayout(layout);
    
    changeListener = new SqlToolBarComposite(this);
    ResourceFactory.applyThemeCompositeColor(parent);
    
    Composite tabComp = new Composite(this, SWT.NULL);
    GridLayout tablayout = new GridLayout(1, false);
    tablayout.horizontalSpacing = 0;
    tablayout.marginBottom = 1;
    tablayout.marginHeight = 0;
    tablayout.marginLeft = 1;
    tablayout.marginRight = 1;
    tablayout.marginTop = 1;
    tablayout.marginWidth = 0;
    tablayout.verticalSpacing = 0;
    tabComp.setLayout(tablayout);
    
    // The tab area takes all remaining space in both directions, and the TabComposite inside it
    // fills that area again.
    GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
    tabComp.setLayoutData(griddata);
    
    folder = new TabComposite(tabComp, SWT.FLAT | SWT.TOP | SWT.CLOSE, true, true);
    folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // When the user switches tabs, keyboard focus moves into the newly selected editor if that tab
    // holds a SqlWorkspaceComposite.
    folder.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        SqlWorkspaceComposite tabfolder = getActiveEditor();
        if(tabfolder != null) {
          tabfolder.setFocus();
        }
      }
    });
    folder.addMouseListener(new WorkspaceCTabFolderMenuListener(this));
    // Close requests pass through WorkspaceTabCloseListener, which can veto them for running
    // queries or unsaved text.
    folder.addCTabFolder2Listener(new WorkspaceTabCloseListener());
    ResourceFactory.applyThemeTabfolderColor(folder);
    ResourceFactory.applyFont(folder, "BASE_TEXT_FONT");
    Color foreground = ColorFactory.getInstance().getColor("COLOR_GRAY");
    // The gray foreground is applied only when the color factory knows the key; otherwise the
    // themed color stays.
    if(foreground != null) {
      folder.setForeground(foreground);
    }
    
    addListener(SWT.Activate, new Listener() {
      public void handleEvent(Event event) {
        // Activation is announced only after setPropertyChangeSupport has run. The event's source
        // is this anonymous Listener, not the composite.
        if(propertyChangeSupport != null) {
          propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_SQLWORKSPACE_ACTIVATED", null, null));
          SqlWorkspaceComposite workspace = getActiveEditor();
          if(workspace != null) {
            workspace.setFocus();
          }
        }
      }
    });
    
  }

  /**
   * Stores the key and rebuilds the toolbar items before checking for tabs, so the toolbar is
   * updated even when no tab is open. Each tab that holds a SqlWorkspaceComposite is then switched
   * to the key.
   */
  public void applyConnectionKey(String connectionKey) {
    workspaceModel.setConnectionKey(connectionKey);
    changeListener.createToolItems();
    
    if(folder == null || folder.getItemCount() <= 0) {
      return;
    }
    
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = null;
      tabItem = folder.getItem(i);
      if(tabItem == null) {
        continue;
      }
      Control comp = null;
      comp = tabItem.getControl();
      if(comp == null) {
        continue;
      }
      if(comp instanceof SqlWorkspaceComposite) {
        ((SqlWorkspaceComposite)comp).changeConnection(connectionKey);
      }
    }
  }
  
  /**
   * 워크페이스  속성 변경 모델을 설정한다.
   */
  public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
    this.propertyChangeSupport = propertyChangeSupport;
    // Both this composite and the toolbar subscribe, so they hear the same PROP_DIRTY and
    // activation events that the tabs fire; dispose removes both again.
    this.propertyChangeSupport.addPropertyChangeListener(this);
    this.propertyChangeSupport.addPropertyChangeListener(changeListener);
  }
  
  /**
   * 워크페이스 저장 리스너를 설정한다.
   */
  public void setSaveHandler(WorkspaceTabComposite workspace) {
    this.saveHandler = workspace;
  }
  
  /**
   * 워크스페이스 파일 또는 리소스가 설정되었는지 확인한다.
   */
  public boolean hasSource() {
    // Returns false only for a fresh workspace that has neither a title nor a resource.
    if(workspaceModel.getTitle() == null && workspaceModel.getResource() == null) {
      return false;
    }
    return true;
  }
  
  /**
   * 새로운 SqlWorkspaceComposite을 생성한다.
   */
  public SqlWorkspaceComposite newSQLNote(String className, String source, String source2, String path, Charset encoding) {
    // Parameter names stand as given: className becomes the tab title, source the file name text
    // and source2 the display name. Dirty is passed as false, so a tab made here is never hidden,
    // even in a titled workspace.
    boolean hasTitle = false;
    hasTitle = workspaceModel.getTitle() != null;
    
    return createSQLNoteTab(className, source, source2, path, encoding, hasTitle, false);
  }

  public SqlWorkspaceComposite newSQLNoteWithMode(String title, String titleText, String displayName, String path, Charset charset, boolean dirty) {
    // Works like newSQLNote, but lets the caller request the hidden, dirty state. That state takes
    // effect only when the workspace already has a title.
    return createSQLNoteTab(title, titleText, displayName, path, charset, workspaceModel.getTitle() != null, dirty);
  }
  
  public SqlWorkspaceComposite openSQLNoteFromFile(String title, String titleText, String displayName, IFile file, Charset charset, boolean hasTitle, boolean dirty) {
    SqlWorkspaceComposite workspace = null;
    // The tab is created without an output path or charset. The IFile is bound after
    // createSQLNoteTab returns, when the new tab is already selected and focused.
    workspace = createSQLNoteTab(title, titleText, displayName, null, null, hasTitle, dirty);
    workspace.getWorkspaceModel().setFile(file);
    return workspace;
  }
  
  /**
   * SqlWorkspaceComposite Tab을 생성한다.
   */
  private SqlWorkspaceComposite createSQLNoteTab(String title, String titleText, String displayName, String path, Charset charset, boolean hasTitle, boolean dirty) {
    // TabItem을 생성한다.
    TabItem tabItem = null;
    tabItem = folder.addItem(SWT.CLOSE);    

    // tab 이름을 설정한다.
    if(title == null) {
      // Without a given title the lowest free prefix_N name is used, for example SQL_2 when SQL_0
      // and SQL_1 already exist.
      title = newTabName();
    }
    
    tabItem.setText(title);
    // The tooltip shows the full file path when there is one, and the title otherwise.
    tabItem.setToolTipText(path != null ? path : title);
    ConnectionModel connectionModel = workspaceModel.getModel();
    // The tab icon follows the workspace connection's color image; without a connection the
    // default SQL input icon is used.
    if(connectionModel != null) {
      tabItem.setImage(WorkbenchManager.getInstance().loadImage(connectionModel.getColor()));
    } else {
      tabItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/SQLInput.png"));
    }
    
    tabItem.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {

        // When the last tab is disposed, the toolbar is told that no editor is active. Every
        // disposal also fires PROP_DIRTY false so listeners re-check the saved state.
        if(folder.getItemCount() == 0) {
          changeListener.updateEnabledState(null);
        }
        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, Boolean.valueOf(false)));
      }
    });
    
    // workspace를 만들어서 TabItem에 연결한다.
    SqlWorkspaceComposite workspace = null;
    workspace = new SqlWorkspaceComposite(folder, SWT.NONE);
    tabItem.setControl(workspace);
    // The new editor inherits the workspace connection key, gets this composite as its output
    // target and shares the same PropertyChangeSupport, so its dirty events reach the toolbar.
    workspace.changeConnection(workspaceModel.getConnectionKey());
    workspace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    workspace.setOutputTarget(this);
    workspace.setPropertyChangeSupport(propertyChangeSupport);
    ResourceFactory.applyThemeCompositeColor(workspace);
    
    SqlWorkspaceComposite prevWorkspace = null;
    // The active editor is read before the new tab is selected further down. If there is one, the
    // model to configure comes from replaceWorkspaceModel given that editor's model; otherwise it
    // is the new editor's own model.
    prevWorkspace = getActiveEditor();
    WorkspaceModel model = null;
    if(prevWorkspace != null) {
      model = workspace.replaceWorkspaceModel(prevWorkspace.getWorkspaceModel());
    } else {
      model = workspace.getWorkspaceModel();
    }
    model.setEncoding(charset);
    model.setConnection(workspaceModel.getModel());
    // Tabs in a titled workspace get no output path, so indexOfNamedTab never treats them as tied
    // to a text file.
    if(workspaceModel.getTitle() == null) {
      model.setOutputPath(path);
    }
    model.setQueryText(title);
    model.setFileName(titleText);
    model.setDisplayName(displayName);
    
    // Only a tab in a titled workspace that is flagged dirty is hidden, and only then is
    // PROP_DIRTY fired, with null as its new value.
    if(hasTitle && dirty) {
      model.setHidden(true);
      propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
    }
    
    // Selection and focus come last, after the editor holds its final model.
    workspace.applyWorkspaceModel(model);
    folder.setSelection(tabItem);
    workspace.setFocus();
    return workspace;
  }

  /**
   * Returns null when there are no tabs, nothing is selected, the tab has no control or the
   * control is of another type; callers such as the activation listener check for null.
   */
  public SqlWorkspaceComposite getActiveEditor() {
    SqlWorkspaceComposite workspace = null;
    if(folder == null || folder.getItemCount() <= 0) {
      return workspace;
    }
    
    TabItem tabItem = null;
    tabItem = folder.getSelection();
    if(tabItem == null) {
      return workspace;
    }
    
    Control comp = null;
    comp = tabItem.getControl();
    if(comp == null) {
      return workspace;      
    }
    
    if(comp instanceof SqlWorkspaceComposite) {
      workspace = (SqlWorkspaceComposite)comp;
    }
    return workspace;
  }
  
  /**
   * 텍스트 파일을 선택하여 연다.
   */
  public void saveWorkspaceFile() {
    boolean hasTitle = false;
    // In a titled workspace the user must confirm before files are added; without a title the file
    // dialog opens at once. A null result from the helper makes openSQLFiles do nothing.
    if(workspaceModel.getTitle() != null) {
      if(MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages2.confirmTitle, Messages2.confirmOpenFiles)) {
        hasTitle = true;
      }
    } else {
      hasTitle = true;
    }
    if(hasTitle) {
      List<String> items = FileDialogHelper.selectTextFiles(getShell(), null, SWT.MULTI);
      openSQLFiles(items);
    }
  }
  
  /**
   * Opens a modal progress dialog on the UI thread and hands the paths to an SQLFileOpenTask
   * through ThreadDispatcher.async under the name SQL Open. The call returns at once, and the task
   * closes the dialog when it ends. A null list opens nothing.
   */
  public void openSQLFiles(List<String> list) {
    if(list == null) {
      return;
    }
    ProgressDialog progressDialog = null;
    progressDialog = new ProgressDialog(getShell(), SWT.APPLICATION_MODAL | SWT.TITLE, 256);
    progressDialog.setProgressMinimum(0);
    // The maximum is 100 / list.size() in integer arithmetic, so 4 files give 25 and 3 files give
    // 33.
    progressDialog.setProgressMaximum(100 / list.size());
    progressDialog.setTitle(new StringBuilder(String.valueOf(Messages2.openFileProgress)).append("...").toString());
    Display display = Display.getDefault();
    
    try {
      progressDialog.open();
      ThreadDispatcher.async(new SQLFileOpenTask(this, progressDialog, display, list), "SQL Open");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * 대상 콘트롤 포함 여부를 확인한다.
   */
  public boolean containsControl(Control control) {
    // Compares the argument with equals against each tab's own control only, so a control nested
    // inside an editor is not found. Null yields false.
    boolean isContains = false;
    
    if(control == null) {
      return isContains;
    }
    
    TabItem[] items = null;
    items = folder.getItems();
    if(items == null) {
      return isContains;
    }
    
    for(int i = 0; i < items.length; i++) {
      Control itemControl = null;
      itemControl = items[i].getControl();
      if(itemControl != null) {
        if(itemControl.equals(control)) {
          return true;
        }
      }
    }
    return isContains;
  }
  
  /**
   * Text/SQL 파일 인코딩을 결정한다.
   */
  @SuppressWarnings("unused")
  private Charset detectCharset(File selectedFile) {
    String charsetStr = null;
    Charset charset = null;
    // The KEY_FILE_READ_CHARSET option picks the charset: the value auto runs detection on the
    // file, any other value is mapped by TextEncodings, and the platform default is used when the
    // option is missing or cannot be mapped.
    charsetStr = (String)OptionManager.getInstance().getOption("KEY_FILE_READ_CHARSET");

    if(charsetStr != null) {
      if(charsetStr.equals("auto")) { //$NON-NLS-1$
        charset = FileCharsetDetector.detectCharset(selectedFile.getAbsolutePath());
      } else {
        charset = TextEncodings.toCharset(charsetStr);
      }
    }
    
    if(charset == null) {
      charset = Charset.defaultCharset();
    }
    
    return charset;
  }
  
  
  /**
   * 열려고 하는 파일 탭이 이미 열려 있는지 확인한다.
   */
  int indexOfNamedTab(String workspaceInfo) {
    // Scans the tabs in order and returns the index of the first one whose output path equals the
    // argument exactly (case-sensitive String.equals), or -1. Tabs without an output path never
    // match. SQLFileOpenTask uses it to avoid opening the same file twice.
    int matchIndex = -1;
    
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem item = folder.getItem(i);
      if(item == null || item.isDisposed()) {
        continue;
      }
      
      Control comp = item.getControl();
      if(comp == null) {
        continue;
      }
      
      if(comp instanceof SqlWorkspaceComposite) {
        WorkspaceModel workspace = ((SqlWorkspaceComposite)comp).getWorkspaceModel();
        String source = workspace.getOutputPath();
        if(source == null) {
          continue;
        }
        
        if(source.equals(workspaceInfo)) {
          matchIndex = i;
          break;
        }
      }
    }
    return matchIndex;
  }
  
  public int indexOfFileTab(IFile file) {
    // Same scan as indexOfNamedTab, but it compares bound IFile objects with equals. A null or no
    // longer existing file gives -1 without scanning.
    int matchIndex = -1;
    
    if(file == null || !file.exists()) {
      return matchIndex;
    }
    
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem item = folder.getItem(i);
      if(item == null || item.isDisposed()) {
        continue;
      }
      
      Control comp = item.getControl();
      if(comp == null) {
        continue;
      }
      
      if(comp instanceof SqlWorkspaceComposite) {
        WorkspaceModel workspace = ((SqlWorkspaceComposite)comp).getWorkspaceModel();
        IFile innerFile = workspace.getFile();
        if(file.equals(innerFile)) {
          matchIndex = i;
          break;
        }
      }
    }
    return matchIndex;
  }
  
  public void closeWorkspace() {
    boolean confirm = false;
    // Does nothing unless the title is non-empty. The user is asked once, and on confirmation
    // saveTab runs without prompting, with the selected tab as fallback target.
    if(workspaceModel == null) {
      return;
    }
    
    String workspace = null;
    workspace = workspaceModel.getTitle();
    if(workspace == null) {
      return;
    }
    if(workspace.length() > 0) {
      confirm = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.confirmSaveWorkspace);
      if(confirm) {
        saveTab(false, null);
      }
    }
  }
  /**
   * 파일 탭을 저장한다.
   */
  public boolean saveTab(boolean askP, CTabItem cItem) {
    boolean saved = false;
    // Returns false at once when no tab is dirty; isDirty also refreshes the asterisk on every tab
    // title. With a resource, every dirty tab is written to the folder. Otherwise the target is
    // cItem or the selected tab: it is saved into its IFile if it has one, and through saveTabAs
    // if not. PROP_DIRTY false is fired after every attempt that passed the dirty check, whatever
    // the outcome.
    if(!isDirty()) {
      return saved;
    }
    
    if(workspaceModel.isResourceAvailable()) {
      saved = saveAllToFolder(askP, cItem);
    } else {
      CTabItem item = null;
      if(cItem != null) {
        item = cItem;
      } else {
        item = getSelectedTabItem().getCTabItem();
      }
     
      // Only items that are still alive and hold a SqlWorkspaceComposite are saved; for any other
      // item saved stays false.
      if(item != null && !item.isDisposed() && item.getControl() instanceof SqlWorkspaceComposite) {
        if(((SqlWorkspaceComposite)item.getControl()).getWorkspaceModel().getFile() != null) {
          saved = saveSQLNote(askP, ((TabItem)item.getData()));
        } else {
          saved = saveTabAs(askP, item);
        }
      }
    }
    
    propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, Boolean.valueOf(false)));
    return saved;
  }
  
  public void saveAllDirty() {
    try {
      // Used only for untitled workspaces. Each dirty editor is saved in tab order: silently when
      // it already has an output path, and with askP true otherwise. The try encloses the whole
      // loop, so one exception skips the remaining tabs.
      if(workspaceModel.getTitle() == null) {
        TabItem[] items = folder.getItems();
        for(int i = 0; i < items.length; i++) {
          TabItem item = items[i];
          Control control = item.getControl();
          if(!(control instanceof IModifyCheck)) {
            continue;
          }
          IModifyCheck ck = ((IModifyCheck)control);
          if(!ck.isDirty()) {
            continue;
          }
          // Selecting first makes any dialog that saveTab opens refer to the tab the user can see.
          folder.setSelection(item);
          WorkspaceModel workspace = ((SqlWorkspaceComposite)control).getWorkspaceModel();
          String path;
          path = workspace.getOutputPath();
          if(path != null && path.length() > 0) {
            saveTab(false, item.getCTabItem());
          } else {
            saveTab(true, item.getCTabItem());
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public boolean saveSQLNote(boolean askP, TabItem item) {
    // Writes a file-backed tab only when its editor is dirty and its IFile still exists. The XML
    // from buildResultXml goes into the file as UTF-8. A non-null result list is serialized with
    // ObjectOutputStream into a result file in the result folder beside it, and that folder is
    // created if missing. The method returns true on every path, including caught exceptions.
    boolean saved = true;
    try {
      if(item == null) {
        return saved;
      }
      Control control = null;
      control = item.getControl();
      if(!(control instanceof SqlWorkspaceComposite)) {
        return saved;
      }
      SqlWorkspaceComposite workspace = null;
      workspace = (SqlWorkspaceComposite)control;
      if(workspace.isDirty()) {
        WorkspaceModel model = workspace.getWorkspaceModel();
        IFile file = model.getFile();
        if(file == null || !file.exists()) {
          return saved;
        }
        
        IContainer parent = file.getParent();
        String workspaceXml = null;
        workspaceXml = workspace.buildResultXml(model.getDisplayName(), item.getID());
        
        List resultList = workspace.getResultList();
        
        if(workspaceXml != null) {
          file.setContents(new ByteArrayInputStream(workspaceXml.getBytes("utf-8")), 2, null);
        }
        
        // Result lists must hold serializable objects. A failure here is caught below after the
        // XML has already been written; resetDirty is then skipped and the tab stays dirty.
        if(resultList != null) {
         IFolder resultFolder = SQLBrowserHelper.getResultFolder(parent);
         if(!resultFolder.exists()) {
           resultFolder.create(false, true, null);
         }
         
         IFile resultFile = null;
         resultFile = SQLBrowserHelper.createSQLNoteResult(resultFolder, model.getDisplayName());

         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ObjectOutputStream stream = new ObjectOutputStream(bos);
         stream.writeObject(resultList);
         stream.flush();
         
         resultFile.setContents(new ByteArrayInputStream(bos.toByteArray()), 1, null);
        }
        // Dirty state is cleared only after both writes have succeeded.
        workspace.resetDirty();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return saved;
  }
  
  public boolean saveAllToFolder(boolean ask, CTabItem item) {
    // Writes the dirty tabs into the workspace resource, which must be an IFolder. It then clears
    // the dirty state of every editor and hides every tab's close button. writeFolderContents
    // catches its own exceptions, so this cleanup runs even if a write failed, and true is
    // returned in every case.
    boolean saved = true;
    writeFolder((IFolder)workspaceModel.getResource());
    
    TabItem[] items = null;
    items = folder.getItems();
    for(int i = 0; i < items.length; i++) {
      Control control = null;
      control = items[i].getControl();
      if(control instanceof SqlWorkspaceComposite) {
        ((SqlWorkspaceComposite)control).resetDirty();
      }
      items[i].setShowClose(false);
    }
    
    return saved;
  }
  
  public boolean saveTabToFolder(boolean ask, CTabItem cItem) {
    // Checks that the target item (cItem, or else the selected one) is alive and leads through
    // getData to a TabItem holding a SqlWorkspaceComposite; if not, it returns true without
    // writing. When the checks pass, it does the same whole-folder write as saveAllToFolder,
    // covering every dirty tab, not only the target.
    boolean saved = true;
    CTabItem item = null;
    if(cItem != null) {
      item = cItem;
    } else {
      item = getSelectedTabItem().getCTabItem();
    }
    
    if(item == null || item.isDisposed()) {
      return saved;
    }
    
    Object data = null;
    data = item.getData();
    if(data == null) {
      return saved;
    }
    
    if(!(data instanceof TabItem)) {
      return saved;
    }

    TabItem tabItem = null;
    tabItem = (TabItem)data;
    
    Control control = null;
    control = tabItem.getControl();
    if(control == null) {
      return saved;
    }
    
    if(!(control instanceof SqlWorkspaceComposite)) {
      return saved;
    }
    
    SqlWorkspaceComposite workspace = null;
    workspace = (SqlWorkspaceComposite)control;
    
    writeFolder((IFolder)workspaceModel.getResource());
    TabItem[] items = null;
    items = folder.getItems();
    for(int i = 0; i < items.length; i++) {
      Control itemControl = null;
      itemControl = items[i].getControl();
      if(itemControl instanceof SqlWorkspaceComposite) {
        ((SqlWorkspaceComposite)itemControl).resetDirty();
      }
      items[i].setShowClose(false);
    }
    
    return saved;
  }
  
  public boolean saveTabAs(boolean askF, CTabItem cItem) {
    // Saves one tab through its editor's saveToFile, proposing the tab text without its leading
    // asterisk as the name. Success is read afterwards from the model. Only when the model now has
    // an output path and the workspace has no title is the tab renamed to the display name, the
    // tooltip set to the path and true returned.
    boolean saved = false;
    
    CTabItem item = null;
    if(cItem != null) {
      item = cItem;
    } else {
      item = getSelectedTabItem().getCTabItem();
    }
    
    if(item == null || item.isDisposed()) {
      return saved;
    }
    
    Object data = null;
    data = item.getData();
    if(data == null) {
      return saved;
    }
    
    if(!(data instanceof TabItem)) {
      return saved;
    }
    
    TabItem tabItem = null;
    tabItem = (TabItem)data;
    
    Control control = null;
    control = tabItem.getControl();
    if(control == null) {
      return saved;
    }
    
    if(!(control instanceof SqlWorkspaceComposite)) {
      return saved;
    }
    
    SqlWorkspaceComposite workspace = null;
    workspace = (SqlWorkspaceComposite)control;
    
    IProgressMonitor progressMonitor = WorkbenchManager.getInstance().getStatusLineManager().getProgressMonitor();
    String name = tabItem.getText();
    if(name.startsWith("*")) {
      name = name.substring(1);
    }
    
    workspace.saveToFile(progressMonitor, askF, name);
    WorkspaceModel model = workspace.getWorkspaceModel();
    String outputPath = model.getOutputPath();
    if(model.getOutputPath() != null && workspaceModel.getTitle() == null) {
      name = model.getDisplayName();
      tabItem.setText(name);
      tabItem.setToolTipText(outputPath == null ? name : outputPath);
      saved = true;
    }
    
    return saved;
  }
  
  public void openSQLFileDialog() {
    // Offers explain files (*.epl, or any file) for multiple selection and loads them into the
    // current tab.
    String[] extensions = new String[] { "*.epl", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
    List<String> list = FileDialogHelper.selectExplainFiles(getShell(), extensions, SWT.MULTI);
    openFilesIntoTab(list);
  }
  
  public void openFilesIntoTab(List<String> filePath) {
    // Loads the chosen files into the selected editor through openResultFiles. With no usable
    // selected tab a new SQL note is created first. A selected tab holding another kind of control
    // ends the call without loading anything.
    if(filePath == null) {
      return;
    }
    
    TabItem item = null;
    item = getSelectedTabItem();
    SqlWorkspaceComposite composite = null;
    if(item == null || item.isDisposed()) {
      composite = newSQLNote(null, null, null, null, null);
    }
    
    if(item != null && !item.isDisposed()) {
      Control control = null;
      control = item.getControl();
      if(!(control instanceof SqlWorkspaceComposite)) {
        return;
      }
      composite = (SqlWorkspaceComposite)control;
    }
    if(composite != null) {
      composite.openResultFiles(filePath);
    }
  }
  
  /**
   * This method and the other command methods below look up the selected tab and forward the call
   * to the SqlWorkspaceComposite method it names. They do nothing when no tab is selected or its
   * control is of another type.
   */
  public void executeActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null || tabItem.isDisposed()) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control == null) {
      return;
    }
    if(!(control instanceof SqlWorkspaceComposite)) {
      return;
    }
    ((SqlWorkspaceComposite)control).explainSimpleActive();
  }
  
  /**
   * 현재 워크페이스 이름을 변경한다.
   */
  public void setWorkspaceFileName(String title) {
    // Dirty state is cleared on all tabs before the resource name changes. Listeners then receive
    // PROP_DIRTY false and an activation event whose source is the active editor.
    resetDirty();
    workspaceModel.setResourceName(title);
    propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, Boolean.valueOf(false)));
    propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(getActiveEditor(), "PROP_SQLWORKSPACE_ACTIVATED", null, Boolean.valueOf(false)));
  }
  
  /**
   * 파일의 쓰기 시도_정상 저장이 될 경우만 디렉토리를 저장한다.
   */
  private void writeTextFile(String outputPath, Charset charSet, Boolean bom, String text) throws Exception {        
    FileOutputStream fos = null;
    OutputStreamWriter output = null;
    
    File file = null;
    file = new File(outputPath);

    try {
      fos = new FileOutputStream(file);
      // Without a charset the writer uses the platform default encoding.
      if (charSet != null) {
        output = new OutputStreamWriter(fos, charSet);
      } else {
        output = new OutputStreamWriter(fos);
      }

      // The BOM is written as the character U+FEFF, so the writer encodes it in the chosen
      // charset, for example as the bytes EF BB BF in UTF-8.
      if (bom != null && bom.booleanValue()) {
        output.write(0xfeff);
      }

      output.write(text);

      WorkbenchManager.getInstance().putFilePath("TextFilePath", file.getParent());
    } catch (Exception e) {
      // On failure the user sees an error dialog and the exception is rethrown to the caller.
      MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.fileWriteError, e);
      throw e;
    } finally {
      // Errors while closing are ignored; closing the writer also closes the file stream under it.
      try {
        if(output != null) {
        output.close();
        }
        
        if(fos != null) {
          fos.close();
        }
      } catch (Exception e1) {}
    }
  }
  
  public void stopActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null || tabItem.isDisposed()) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(!(control instanceof SqlWorkspaceComposite)) {
      return;
    }
    ((SqlWorkspaceComposite)control).openCsvDialog();
  }

  public void executeSQL(boolean enableAnalyzer, boolean enableTrace, boolean enableExplain) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }

    Control control;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      try {
        // The toolbar state is refreshed before execution and again in finally, so it matches the
        // editor even if executeAll throws.
        changeListener.updateEnabledState((SqlWorkspaceComposite) control);
        ((SqlWorkspaceComposite)control).executeAll(enableAnalyzer, enableTrace, enableExplain);
      } finally {
        changeListener.updateEnabledState((SqlWorkspaceComposite) control);
      }
    }
  }
  
  /**
   * 현재 선택된 쿼리만 별도로 수행하기 위해서 쿼리문을 실행한다.
   */
  public void runSelectedSQL(boolean backward, boolean clear) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).executeCurrent(backward, clear);
    }
  }
  
  public void runBatchSQL(boolean enableAnalyzer, boolean enableTrace) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).explainCurrent(enableAnalyzer, enableTrace);
    }
  }
  
  public void runScript(boolean enableAnalyzer, boolean enableTrace) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).explainSelected(enableAnalyzer, enableTrace);
    }
  }
  
  public void refreshActive() {
    TabItem tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).cancelStatement(true);
    }
  }
  
  /**
   * 모두 취소한다.
   */
  public void cancelAllRunning() {
    if(folder == null) {
      return;
    }
    // Stops only the editors that report they are running, each through cancelStatement(true);
    // idle tabs are left alone.
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = null;
      tabItem = folder.getItem(i);
      Control control = null;
      control = tabItem.getControl();
      if(control != null && control instanceof SqlWorkspaceComposite) {
        SqlWorkspaceComposite workspace = null;
        workspace = (SqlWorkspaceComposite)control;
        if(workspace.isRunning()) {
          workspace.cancelStatement(true);
        }
      }
    }
  }
  
  public void setActiveFlag(boolean show) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).setMemoVisibleFlag(show);
    }
  }
  
  public void formatActive() {
    TabItem tabItem = null;
    
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).toggleSqlOutline();
    }
  }
  
  /**
   * 개체 정보 활성화 탭
   */
  public void clearActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).openObjectInfo();
    }
  }
  
  public void setActiveOption(boolean auto) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).setActiveOption(auto);
    }
  }
  
  public void setActiveOption2(boolean readOnly) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).setActiveOption2(readOnly);
    }
  }
  
  /**
   * SQL 문을 포맷한다.
   */
  public void copyActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).sqlFormatting();
    }
  }
  
  /**
   * 현재 쿼리문을 대문자로 변경한다.
   */
  public void pasteActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).toUpperCase();
    }
  }
  
  /**
   * 현재 쿼리문을 소문자로 변경한다.
   */
  public void selectAllActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).toLowerCase();
    }
  }
  
  public void undoActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).lineUtils();
    }
  }
  
  public void redoActive() {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).addHintFormat();
    }
  }
  
  public void setActiveIndex(int style) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).editorSplit(style);
    }
  }
  
  public void newActiveConnection() {
    TabItem item = getSelectedTabItem();
    if(item == null) {
      return;
    }
    
    // Opens the SQL history dialog for the workspace connection. On OK the chosen SQL goes into
    // the selected editor, or into a new note when that editor already holds non-blank text, so
    // the existing text is kept.
    SqlHistoryDialog dialog = new SqlHistoryDialog(getShell());
    dialog.setConnectionName(workspaceModel.getConnectionKey());
    
    if(dialog.open() != Window.OK) {
      return;
    }
    
    Control control = item.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)control;
      if(workspace.getInputComposite().getText().trim().length() > 0) {
        workspace = newSQLNote(null, null, null, null, null);
      }
      workspace.setInputText(dialog.getCurrentSql());
    }
  }
  
  /**
   * 문서 Word Wrap 여부를 변경한다.
   */
  public void setActiveWrap(boolean checked) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).setActiveWrap(checked);
    }
  }
  
  /**
   * 문서 CodeLock 여부를 변경한다.
   */
  public void setActiveLock(boolean checked) {
    TabItem tabItem = null;
    tabItem = getSelectedTabItem();
    if(tabItem == null) {
      return;
    }
    Control control = null;
    control = tabItem.getControl();
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).setActiveLock(checked);
    }
  }
  
  /**
   * Excel 파일을 생성한다.
   */
  public void commitActive() {
    TabItem tabItem = getSelectedTabItem();
    if(tabItem == null || tabItem.isDisposed()) {
      return;
    }
    
    Control control = tabItem.getControl();
    if(control == null) {
      return;
    }
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).exportToExcel();
    }
  }
  
  public void rollbackActive() {
    TabItem tabItem = getSelectedTabItem();
    if(tabItem == null || tabItem.isDisposed()) {
      return;
    }
    
    Control control = tabItem.getControl();
    if(control == null) {
      return;
    }
    
    if(control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).exportToCsv();
    }
  }
  
  /**
   * 실행결과를 HTML 파일로 저장한다.
   */
  public boolean saveWorkReport(String title, boolean ask) {
    boolean saved =  false;
    TabComposite tabComp = null;
    tabComp = getTabFolder();
    if(tabComp == null) {
      return saved;
    }
    
    TabItem[] items = null;
    items = tabComp.getItems();
    if(items == null) {
      return saved;
    }
    
    CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
    String escapeName = null;
    // A null or empty title falls back to a fixed placeholder, which is used both in the report
    // and in the default file name.
    if (title == null || title.length() == 0) {
      escapeName = "Workspace Name or SQLIO Name";
    } else {
      escapeName = title;
    }

    String path = null;
    // The dialog starts in the last directory remembered under TextFilePath. Failing that, it uses
    // the part of the workspace title before its last backslash (C:\work for C:\work\a.wksp), and
    // finally /.
    String prevPath = WorkbenchManager.getInstance().getFilePath("TextFilePath");
    if (prevPath != null) {
      path = prevPath;
    } else {
      path = workspaceModel.getTitle();
      if (path != null && path.lastIndexOf("\\") != -1) {
        path = path.substring(0, path.lastIndexOf("\\"));
      }
    }

    if (path == null) {
      path = "/"; //$NON-NLS-1$ 
    }
    
    // The default file name is Angelus WorkReport followed by the title in parentheses, for
    // example Angelus WorkReport (Daily).
    String defaultName = "Angelus WorkReport" + " (" + escapeName + ")";   //$NON-NLS-1$ //$NON-NLS-2$
    String workReportFilePath = null;
    String[] extensions = new String[] { "*.html", "*.htm", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    workReportFilePath = FileDialogUtils.getSelectedFile(SWT.SAVE, extensions, Messages2.workReportDialogTitle, path, defaultName);
    if (workReportFilePath == null) {
      return saved;
    }
    
    // An existing file is overwritten only after confirmation; declining returns false.
    if (workReportFilePath != null && new File(workReportFilePath).exists()) {
      boolean confirmed = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.confirmOverwrite);
      if (!confirmed) {
        return false;
      }
    }

    // The report header is filled from the connection details: subtitle from the IP address,
    // author from the port, footer from the database and notes from the user.
    OutputDocument model = new OutputDocument(escapeName);
    model.setSubtitle(connectionInfo.getIpAddress());
    model.setAuthor(connectionInfo.getPort());
    model.setFooter(connectionInfo.getDatabase());
    model.setNotes(connectionInfo.getUser());
    
    // Each tab holding a SqlWorkspaceComposite becomes one section, in tab order, named after the
    // tab text with any asterisk kept. Other tabs add nothing.
    for(int i = 0; i < items.length; i++) {
      String tabName = null;
      tabName = items[i].getText();
      
      OutputDocument.DocumentSection sibModel = null;
      sibModel = model.new DocumentSection(tabName);
      
      Control control = items[i].getControl();
      if(!(control instanceof SqlWorkspaceComposite)) {
        continue;
      }
      
      ((SqlWorkspaceComposite)control).fillSaveModel(sibModel);
      model.addSection(sibModel);
    }
    
    String htmlPath = null;
    String text = HtmlReportBuilder.buildHtml(model);
    OptionManager mInstance = OptionManager.getInstance();
    String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
    Charset charset = Charset.defaultCharset();
    
    String charsetVal = null;
    // Line separator, charset and BOM come from the write options. Without them the system line
    // separator, the platform charset and no BOM are used.
    String lineSepStr = (String) mInstance.getOption("KEY_FILE_WRITE_LINE_SEPA");
    if (lineSepStr != null) {
      lineSep = TextEncodings.getLineSeparator(lineSepStr);
    }
    
    Boolean isbom = (Boolean) mInstance.getOption("KEY_FILE_SAVE_IS_BOM");
    charsetVal = (String) mInstance.getOption("KEY_FILE_WRITE_CHARSET");
    if (charsetVal != null) {
       charset = TextEncodings.toCharset(charsetVal);
    }
        
    // All line endings are converted to lineSep. The alternation tries \r\n first, so a Windows
    // line ending becomes one separator instead of two.
    text = text.replaceAll("(\\r\\n|\\r|\\n)", lineSep); //$NON-NLS-1$
    
    htmlPath = workReportFilePath;
    try {
      writeTextFile(workReportFilePath, charset, isbom, text);
    } catch (Exception e) {
      e.printStackTrace();
    }
    saved = true;
    boolean launch = false;
    // After the write the user may open the report: rundll32 with url.dll,FileProtocolHandler on
    // Windows, and /usr/bin/open on the listed Unix-like systems. Any other system raises an
    // exception that is only printed.
    launch = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.confirmOpenReport);

    if (launch) {
      Runtime runtime = Runtime.getRuntime();
      try {
        if (Hardware4Java.isWindows()) {
          runtime.exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", htmlPath}); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (Hardware4Java.isUnix() || Hardware4Java.isSolaris() || Hardware4Java.isMac()) {
          runtime.exec(new String[]{"/usr/bin/open", htmlPath}); //$NON-NLS-1$
        } else {
          throw new Exception("Unknown OS. Could not open file. [" + htmlPath + "]."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return saved;
  }
  
  /**
   * 모든 Pageitem에 Connection목록을 갱신하여 설정한다.
   */
  public void applyConnectionModel(ConnectionModel connectionModel) {
    if(folder == null || folder.isDisposed()) {
      return;
    }
    
    // The selected tab always takes the new connection and fires an activation event; other tabs
    // take it only if they have no connection yet. The workspace-level model is updated last, so
    // tabs created later inherit it.
    TabItem selTabItem = getSelectedTabItem();
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = folder.getItem(i);
      if(tabItem == null) {
        continue;
      }
      if(tabItem.equals(selTabItem)) {
        updateTabConnection(tabItem, connectionModel);
        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_SQLWORKSPACE_ACTIVATED", null, null));
      } else {
        Control control = tabItem.getControl();
        if (control != null && !control.isDisposed() && control instanceof SqlWorkspaceComposite) {
          SqlWorkspaceComposite workspace = (SqlWorkspaceComposite) control;
          if (workspace.getWorkspaceModel().getConnection() != null) continue;
          updateTabConnection(tabItem, connectionModel);
        }
      }
    }
    workspaceModel.setModel(connectionModel);
  }
  
  /**
   * 해당 connectionKey를 가지고 있는 CompositeTab에 새롭게 Connection를 설정한다.
   */
  public void applyConnectionModelWithKey(String connectionKey, ConnectionModel connectionModel) {
    if(folder == null || folder.isDisposed()) {
      return;
    }
    
    // Re-points every tab whose model name equals connectionKey. The workspace-level model is
    // replaced only when it currently uses that key or has no connection, so an unrelated
    // workspace connection is kept.
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = null;
      tabItem = folder.getItem(i);
      if(tabItem == null) {
        continue;
      }
      Control control = tabItem.getControl();
      if(control == null) {
        continue;
      }
      if(control.isDisposed()) {
        continue;
      }
      if(!(control instanceof SqlWorkspaceComposite)) {
        continue;
      }
      String connName = ((SqlWorkspaceComposite)control).getWorkspaceModel().getName();
      if(connName == null || !connName.equals(connectionKey))  {
        continue;
      }
      updateTabConnection(tabItem, connectionModel);
    }
    
    ConnectionModel currentConnection = null;
    currentConnection = workspaceModel.getModel();
    if(currentConnection != null) {
      if(Utils.compareTo(currentConnection.getConnectionKey(), connectionKey) == 0) {
        workspaceModel.setModel(connectionModel);
      }
    } else {
      workspaceModel.setModel(connectionModel);
    }
  }
  
  /**
   * 해당 TabItem의 Connection 정보를 새로운 Connection 정보로 설정한다.
   */
  private void updateTabConnection(TabItem tabItem, ConnectionModel connectionModel) {
    if(tabItem == null) {
      return;
    }
    
    // Sets the connection on the tab's editor model and changes the tab icon to the connection's
    // color image, or back to the default icon for null. Tabs holding other controls are left
    // unchanged.
    Control control = tabItem.getControl();
    if(control != null && control instanceof SqlWorkspaceComposite) {
      ((SqlWorkspaceComposite)control).getWorkspaceModel().setConnection(connectionModel);
      if(connectionModel != null) {
        tabItem.setImage(ImageFactory.getInstance().getImage(connectionModel.getColor()));
      } else {
        tabItem.setImage(ImageFactory.getInstance().getImage("icons/angelus/Workspace/SQLInput.png"));
      }
    }
  }
  
  /**
   * 선택된 TabItem의제목을  변경한다.
   */
  public void renameTab(CTabItem cItem) {
    // The target is cItem or the selected tab. The name dialog receives every current tab text,
    // asterisks included, as reserved names. Whether the entered name differs is judged against
    // the tab text without its asterisk.
    CTabItem item = null;
    if(cItem == null) {
      item = getSelectedTabItem().getCTabItem();
    } else {
      item = cItem;
    }
    
    TabItem tabItem = null;
    Control tabComposite = null;
    if(item != null) {
      tabComposite = item.getControl();
    }
    
    if(item != null) {
      tabItem = (TabItem)item.getData();
    }
    
    if(tabItem == null || tabComposite == null) {
      return;
    }
    
    if(tabComposite instanceof SqlWorkspaceComposite) {
      SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)tabComposite;
      WorkspaceModel model = workspace.getWorkspaceModel();
      String path = model.getOutputPath();
      String oldtext = "";
      String text = tabItem.getText();
      if(text.startsWith("*")) {
        oldtext = text.substring(1);
      } else {
        oldtext = text;
      }
      
      TabItem[] items = folder.getItems();
      List<String> list = new ArrayList<String>();
      
      for(int i = 0; i < items.length; i++) {
        list.add(items[i].getText());
      }
      
      boolean isNew = false;
      isNew = model.getFile() != null;
      // For a tab bound to an IFile, the file itself is renamed through SQLBrowserHelper and the
      // returned handle is stored. The tab title and PROP_DIRTY true follow only when the name
      // actually changed. Errors are shown in a dialog.
      if(isNew) { // file
        NameInputDialog nameDialog = new NameInputDialog(item.getParent().getShell());
        IFile file = null;
        try {
          nameDialog.setReservedNames(list);
          nameDialog.setName(oldtext);
          if(nameDialog.open() == Window.OK) {
            text = nameDialog.getName();
            file = model.getFile();
            
            if(file != null) {
              file = SQLBrowserHelper.renameSQLNote(file, text);
              model.setFile(file);
            }
          
            model.setQueryText(text);
            if(oldtext != null && text != null && !text.equals(oldtext)) {
              tabItem.setText(text);
              tabItem.setToolTipText(text);
              propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(workspace, "PROP_DIRTY", null, Boolean.valueOf(true)));
            }
          }
        } catch (Exception ex) {
          MessageDialog.openError(getShell(), Messages2.errorTitle, ex);
        }
      } else {
        // A tab tied to a text file is renamed by saving it through saveTab with prompting. A tab
        // with neither file nor path is only relabelled.
        if(path != null && path.length() > 0) {
          saveTab(true, item);
        } else {
          NameInputDialog nameDialog = new NameInputDialog(item.getParent().getShell());
          nameDialog.setReservedNames(list);
          nameDialog.setName(oldtext);
          if(nameDialog.open() == Window.OK) {
            text = nameDialog.getName();
            if(oldtext != null && text != null && !text.equals(oldtext)) {
              tabItem.setText(text);
              tabItem.setToolTipText(text);
              propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(workspace, "PROP_DIRTY", null, Boolean.valueOf(true)));
            }
          }
        }
      }
    }
  }
  
  final TabItem getSelectedTabItem() {
    TabItem tabItem = null;
    // Returns null when the tab strip is missing or disposed; otherwise it returns the strip's
    // selection, which may itself be null.
    if(folder == null || folder.isDisposed()) {
      return tabItem;
    }
    tabItem = folder.getSelection();
    return tabItem;
  }
  
  public void openNoteInfos(LinkedHashMap<String, EditorTab> noteInfo, LinkedHashMap<String, Object> traceInfo) {
    // Restores tabs in the map's insertion order, each bound to its IFile and created as a clean
    // tab of a titled workspace. Saved trace or explain results are looked up by tab title and
    // reopened with an empty connection key. Null entries are skipped.
    if(noteInfo == null || noteInfo.size() <= 0) {
      return;
    }
    
    Iterator itr = noteInfo.keySet().iterator();
    while(itr.hasNext()) {
      String key = (String) itr.next();
      EditorTab tab = (EditorTab) noteInfo.get(key);
      if(tab == null) {
        continue;
      }
      SqlWorkspaceComposite composite = null;
      composite = openSQLNoteFromFile(tab.getTitle(), tab.getContent(), tab.getLabel(), tab.getFile(), null, true, false);
      if(traceInfo != null) {
        List list = (List) traceInfo.get(tab.getTitle());
        if(list != null && list.size() > 0) {
          composite.openTraceOrExplainResults(list, "");
        }
      }
    }
  }
  
  public void openNoteInfosWithKey(LinkedHashMap<String, EditorTab> noteInfo, LinkedHashMap<String, Object> traceInfo, String connectionKey) {
    // Works like openNoteInfos, but the tabs get no IFile, results are looked up by map key
    // instead of title, and the given connection key is passed on when reopening them.
    if(noteInfo == null || noteInfo.size() <= 0) {
      return;
    }
    
    Iterator itr = noteInfo.keySet().iterator();
    while(itr.hasNext()) {
      String key = (String) itr.next();
      EditorTab tab = (EditorTab) noteInfo.get(key);
      if(tab == null) {
        continue;
      }
      SqlWorkspaceComposite composite = openSQLNoteFromFile(tab.getTitle(), tab.getContent(), tab.getLabel(), (IFile) null, null, true, false);
      if(traceInfo != null) {
        List list = (List) traceInfo.get(key);
        if(list != null && list.size() > 0) {
          composite.openTraceOrExplainResults(list, connectionKey);
        }
      }
    }
  }
  
  public String saveToFolder(boolean isSaveAs) {
    String foldername = null;
    try {
      
      // This local folder is the workspace IFolder and hides the tab-strip field. When none
      // exists, CreateSQLWorkspaceAction creates one from the resource name, and it becomes both
      // resource and title. A new folder is then written completely (reset false); an existing one
      // receives only the dirty tabs. Returns the folder name, or null once an exception has been
      // printed.
      IFolder folder = (IFolder)workspaceModel.getResource();
      boolean exists = true;
      if(folder == null) {
        CreateSQLWorkspaceAction createAction = null;
        createAction = new CreateSQLWorkspaceAction();
        createAction.setResource(workspaceModel.getResourceName());
        createAction.run();        
        folder = createAction.getCreatedFolder();
        workspaceModel.setResource(folder);
        workspaceModel.setTitle(folder.getName());
        exists = false;
      }
      if(folder != null) {
        writeFolderContents(folder, exists);
        foldername = folder.getName();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return foldername;
  }
  
  public void writeFolder(IFolder folder) {
    writeFolderContents(folder, true);
  }
  
  public void writeFolderContents(IFolder folder, boolean reset) {
    try {
      // this.folder is the tab strip; folder is the target IFolder, which must exist.
      if(this.folder == null || this.folder.isDisposed() || folder == null || !folder.exists()) {
        return;
      }
      
      LinkedHashMap<String, String> nMap = null;
      // With reset true only dirty tabs are collected. Each entry becomes a UTF-8 file named by
      // its display name. A missing file is created and bound to the tab whose text, after the
      // first asterisk, equals that name. Every file has its own try, so one failure does not stop
      // the others.
      nMap = collectNoteContents(reset);
      IFile file = null;
      
      Iterator<String> itr = nMap.keySet().iterator();
      while(itr.hasNext()) {
        try {
        String fileName = (String) itr.next();
        file = folder.getFile(fileName);
        if(file == null || !file.exists()) {
          file = SQLBrowserHelper.createSQLNote(folder, fileName);
          TabItem[] cItmes = this.folder.getItems();
          for(int i = 0; i < cItmes.length; i++) {
            String tabName = cItmes[i].getText();
            if(tabName.indexOf("*") != -1) {
              tabName = tabName.substring(tabName.indexOf("*") + 1);
            }
            if(tabName.equals(fileName)) {
              if(cItmes[i].getControl() instanceof SqlWorkspaceComposite) {
                ((SqlWorkspaceComposite)cItmes[i].getControl()).getWorkspaceModel().setFile(file);
                break;
              }
            }
          }
        }
        if(file != null && file.exists()) {
          file.setContents(new ByteArrayInputStream(((String)nMap.get(fileName)).getBytes("utf-8")), 2, null);
        }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      LinkedHashMap<String, List<Object>> rMaps = null;
      rMaps = collectResultMaps(reset);
      // Results are skipped when no tab qualified, because collectResultMaps then returns null;
      // each remaining list is serialized into its own result file.
      if(rMaps == null || folder == null || !folder.exists()) {
        return;
      }
      itr = rMaps.keySet().iterator();
      IFolder resultFolder = SQLBrowserHelper.getResultFolder(folder);
      while(itr.hasNext()) {
        try {
        String fileName = (String) itr.next();
        IFile rFile = SQLBrowserHelper.createSQLNoteResult(resultFolder, fileName);
                
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream stream = new ObjectOutputStream(bos);
        stream.writeObject(rMaps.get(fileName));
        stream.flush();
        
        rFile.setContents(new ByteArrayInputStream(bos.toByteArray()), 1, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public String saveWorkspaceAs(String defaultName, boolean doAs) {
    String filePath = workspaceModel.getTitle();
    // A Save As request on a workspace that was never saved is treated as a first save; the dialog
    // still opens because there is no path yet. Returns the path written, null when the user
    // cancelled, or the previous title when an exception was printed.
    if(doAs && (filePath == null || filePath.length() == 0)) {
      doAs = false;
    }
    try {
      filePath = saveWorkspaceTo(filePath, defaultName, doAs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return filePath;
  }
  
  private String saveWorkspaceTo(String filePath, String defaultName, boolean doAs) throws Exception {
    if(folder != null && !folder.isDisposed()) {
      String wsXml = null;
      // The XML is built first because the user may cancel there. The result lists are then keyed
      // by tab ID. The header records the XML length in bytes of the platform charset, the same
      // charset the writer uses later, for example #BINARY_POS:1234 for a 1234-byte body.
      wsXml = buildWorkspaceXml();
      if(wsXml == null) {
        return null;
      }
      LinkedHashMap<String, List<Object>> allResultMaps = getAllResultMaps();
      String binaryPos = "#BINARY_POS:" + (wsXml != null ? wsXml.getBytes().length : 0);
      if(doAs || filePath == null || filePath.length() == 0) {
        if(defaultName == null) {
          defaultName = "NEW_WORKSPACE";
        }
        // With no current path the dialog starts in the last TextFilePath directory, or in /.
        if(filePath == null || filePath.length() == 0) {
          String prevPathEx = null;
          prevPathEx = WorkbenchManager.getInstance().getFilePath("TextFilePath");
          if(prevPathEx != null) {
            filePath = prevPathEx;
          } else {
            filePath = "/";
          }
        }
        // "Save As" starts in the directory of the current workspace file
        filePath = FileDialogUtils.getSelectedFile(SWT.SAVE, new String[]{"*.wksp","*.*"}, Messages2.saveWorkspaceDialogTitle,
            doAs && filePath.lastIndexOf("\\") != -1 ? filePath.substring(0, filePath.lastIndexOf("\\")) : filePath, defaultName);
        
        // An existing target needs confirmation; declining returns null and writes nothing.
        if(filePath != null) {
          File sfile = new File(filePath);
          if(sfile.exists()) {
            boolean confirmed = MessageDialog.openConfirm(getShell(), Messages2.informationTitle, Messages2.confirmOverwrite + "\nFile : " + filePath);
            if(!confirmed) {
              return null;
            }
          }
        }
      }
      // The title is updated only after writeWorkspaceFile has succeeded; failures are rethrown to
      // saveWorkspaceAs.
      if(filePath != null) {
        try {
          writeWorkspaceFile(filePath, binaryPos, wsXml, allResultMaps);
          workspaceModel.setTitle(filePath);
        } catch (Exception e) {
          e.printStackTrace();
          throw e;
        }
      }
    }
    return filePath;    
  }
  
  private LinkedHashMap<String, String> getNoteContents() {
    return collectNoteContents(true);
  }
  
  private LinkedHashMap<String, String> collectNoteContents(boolean isReset) {
    // Maps each tab's display name to its XML in tab order; with isReset true, clean tabs are left
    // out. Two tabs with the same display name share one key, so the later tab's XML replaces the
    // earlier one. Null XML is stored as an empty string so the file is still written. With no
    // tabs the result is null, not an empty map.
    LinkedHashMap<String, String> contentMap = null;
    TabItem[] items = null;
    items = folder.getItems();
    if(items == null || items.length <= 0) {
      return contentMap;
    }
    contentMap = new LinkedHashMap();
    String desc = null;
    String contentStr = null;
    for(int i = 0; i < items.length; i++) {
      TabItem item = items[i];
      if(item == null || item.isDisposed()) {
        continue;
      }
      Control control = item.getControl();
      if(control == null) {
        continue;
      }
      if(!(control instanceof SqlWorkspaceComposite)) {
        continue;
      }
      SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)control;
      if(isReset && !workspace.isDirty()) {
        continue;
      }
      WorkspaceModel model = workspace.getWorkspaceModel();
      desc = model.getDisplayName();
      contentStr = workspace.buildResultXml(desc, item.getID());
      if(contentStr == null) {
        contentStr = "";
      }
      contentMap.put(desc, contentStr);
    }
    return contentMap;
  }
  
  private String buildWorkspaceXml() {
    // Joins the XML of every tab inside one workspace element. Each tab tied to a text file is
    // asked about first: cancel aborts with null, no leaves the tab out, and any other answer
    // detaches the tab by clearing its output path before its XML is added. With no tabs the
    // result is an empty string, not null.
    StringBuffer buffer = new StringBuffer(0);
    TabItem[] items = null;
    items = folder.getItems();
   
    if(items != null && items.length > 0) {
      for(int i = 0; i < items.length; i++) {
        TabItem item = items[i];
        if(item == null || item.isDisposed()) {
          continue;
        }
        Control control = item.getControl();
        if(control == null) {
          continue;
        }
        if(!(control instanceof SqlWorkspaceComposite)) {
          continue;
        }
        SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)control;
        WorkspaceModel model = workspace.getWorkspaceModel();
        int result = SWT.YES;
        if(model.getOutputPath() != null) {
          result = MessageDialog.openConfirmWithCancel(
              getShell(), 
              Messages2.confirmTitle, 
              model.getOutputPath() + 
              "\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd Workspace\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0535\u01fe\ufffd \ufffd\u05bd\ufffd\ufffd\u03f4\ufffd." + 
              "\n\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02bd\ufffd\ufffd\u03f4\ufffd." + 
              "\nWorkspace\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03fd\u00f0\u06bd\ufffd\ufffd\u03f1\ufffd?");
        }
        
        if(result == SWT.CANCEL) {
          return null;
        }
       
        if(result != SWT.NO) { // ok case
          model.setOutputPath(null);
          String wsXml = null;
          wsXml = workspace.buildResultXml(model.getDisplayName(), item.getID());
          if(wsXml != null) {
            buffer.append(new StringBuilder(String.valueOf(wsXml)));
          }
        }
      }
      
      // The opening tag is inserted at the front after the loop, which gives \n<workspace>\n, the
      // tab XML, then </workspace>\n.
      buffer.insert(0, new StringBuilder("\n").append("<workspace>").append("\n"));
      buffer.append(new StringBuilder("</workspace>").append("\n"));
    }
    return buffer != null ? buffer.toString() : null;
  }
  
  private LinkedHashMap<String, List<Object>> getResultMaps() {
    return collectResultMaps(true);
  }
  
  private LinkedHashMap<String, List<Object>> collectResultMaps(boolean isReset) {
    // Applies the same selection as collectNoteContents, but maps each display name to the tab's
    // result list, null lists included. Returns null when no tab qualifies.
    LinkedHashMap<String, List<Object>> resultMaps = null;
    TabItem[] items = null;
    items = folder.getItems();
    
    if(items == null || items.length <= 0) {
      return resultMaps;
    }
    
    for(int i = 0; i < items.length; i++) {
      TabItem item = items[i];
      if(item == null || item.isDisposed()) {
        continue;
      }
      Control control = item.getControl();
      if(control == null) {
        continue;
      }
      if(!(control instanceof SqlWorkspaceComposite)) {
        continue;
      }
      SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)control;
      if(isReset && !workspace.isDirty()) {
        continue;
      }
      WorkspaceModel model = workspace.getWorkspaceModel();
      List<Object> list = workspace.getResultList();
      if(resultMaps == null) {
        resultMaps = new LinkedHashMap();        
      }
      resultMaps.put(model.getDisplayName(), list);
    }
    
    return resultMaps;
  }
  
  private LinkedHashMap<String, List<Object>> getAllResultMaps() {
    // Collects result lists from every tab regardless of dirty state, keyed by tab ID (the same ID
    // passed to buildResultXml), and skips tabs without results. Returns null when no tab has any.
    LinkedHashMap<String, List<Object>> resultMaps = null;
    TabItem[] items = null;
    items = folder.getItems();
    
    if(items == null || items.length <= 0) {
      return resultMaps;
    }
    
    for(int i = 0; i < items.length; i++) {
      TabItem item = items[i];
      if(item == null || item.isDisposed()) {
        continue;
      }
      Control control = item.getControl();
      if(control == null) {
        continue;
      }
      if(!(control instanceof SqlWorkspaceComposite)) {
        continue;
      }
      SqlWorkspaceComposite workspace = null;
      workspace = (SqlWorkspaceComposite)control;
      List<Object> list = null;
      list = workspace.getResultList();
      if(list == null) {
        continue;
      }
      if(resultMaps == null) {
        resultMaps = new LinkedHashMap<String, List<Object>>();        
      }
      resultMaps.put(item.getID(), list);
    }
    return resultMaps;
  }
  
  private void writeWorkspaceFile(String filePath, String binaryPos, String bodyXml, LinkedHashMap<String, List<Object>> list) throws Exception {
    // File layout: the header text padded with zero bytes to exactly 100 bytes, then the XML body,
    // then the result map written by Java serialization. For #BINARY_POS:1234 the header is 16
    // bytes and 84 zero bytes follow, so the serialized map starts at offset 100 + 1234 = 1334.
    File file = new File(filePath);
    
    FileUtils.readyToFile(file);
    FileOutputStream output = null;
    OutputStreamWriter writer = null;
    ObjectOutputStream objectOutput = null;

    try {
      output = new FileOutputStream(file);
      writer = new OutputStreamWriter(output);
      // header size : 100 byte
      writer.write(binaryPos);
      // The writer must be flushed before bytes go straight to output; otherwise buffered
      // characters would land after the padding or after the serialized data.
      writer.flush();
      output.write(new byte[100 - binaryPos.getBytes().length]);
      output.flush();
      
      // body
      if(bodyXml != null) {
        writer.write(bodyXml);
        writer.flush();
      }
      
      // The serialized block follows the body directly; a null map is written as a serialized
      // null.
      objectOutput = new ObjectOutputStream(new BufferedOutputStream(output));
      objectOutput.writeObject(list);
      objectOutput.flush();
      objectOutput.reset();
      // The directory is remembered only after a successful write. A failure is printed and
      // rethrown, and the streams are still closed in finally.
      WorkbenchManager.getInstance().putFilePath("TextFilePath", file.getParent());
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      if(objectOutput != null) {
        objectOutput.close();
      }
      if(writer != null) {
        writer.close();
      }
      if(output != null) {
        output.close();
      }
    }
  }
  
  public FileModel getModel() {
    return workspaceModel;
  }
  
  @Override
  public void dispose() {
    // Releases the workspace model and unsubscribes both listeners from the shared support before
    // the widget tree is disposed.
    workspaceModel.release();
    propertyChangeSupport.removePropertyChangeListener(this);
    propertyChangeSupport.removePropertyChangeListener(changeListener);
    super.dispose();
  }

  public TabComposite getTabFolder() {
    return folder;
  }
  
  private String newTabName() {
    // Builds prefix_N with the lowest N that no tab text uses, comparing case-insensitively and
    // ignoring a leading asterisk. With prefix SQL and tabs SQL_0 and *sql_1 the result is SQL_2.
    // If every index up to 99998 is taken, prefix_0 is returned.
    int origTabCount = 99999;
    String prefix = OptionManager.getInstance().getInputTabPrefix();
    if(prefix == null || prefix.length() == 0) {
      prefix = Messages2.defaultTabPrefix;
    }

    String findTab = null;
    String nextTab = null;
    boolean findOk = false;
    String prefixName = new StringBuilder(String.valueOf(prefix)).append("_").toString();
    getModel();
    TabItem[] fileList = null;
    fileList = folder.getItems();
    for (int i = 0; i < origTabCount; i++) {
      findTab = new StringBuilder(String.valueOf(prefixName)).append(i).toString();

      findOk = false;
      for (int j = 0; j < fileList.length; j++) {
        
        String s2 = fileList[j].getText();
        if (s2.startsWith("*")) {
          s2 = s2.substring(1);
        }
        
        if (s2.equalsIgnoreCase(findTab)) {
          findOk = true;
          break;
        }
      }
      
      if(!findOk) {
        nextTab = findTab;
        break;
      }
    }

    if(nextTab != null) {
      return nextTab;
    }
    return new StringBuilder(String.valueOf(prefixName)).append("0").toString();
  }
  
  public synchronized void autoSaveAll(LinkedHashMap<String, AutoSaveProperties> autoSrcMaps) {
    if(autoSrcMaps == null) {
      return;
    }
    
    // Reopens the tabs described by the auto-save map and rewrites the map's keys. An entry with a
    // name opens a new note titled by its file name and is re-keyed to the new tab's ID, read from
    // the selection that creation sets. An entry with only a path is reloaded from disk under its
    // old key, and other entries stay as they are. All changes go to the clone, so the map being
    // iterated is not modified.
    LinkedHashMap newMaps = (LinkedHashMap)autoSrcMaps.clone();
    
    Iterator itr = autoSrcMaps.keySet().iterator();
    while(itr.hasNext()) {
      String key = (String) itr.next();
      AutoSaveProperties sources = (AutoSaveProperties)autoSrcMaps.get(key);
      if(sources == null) {
        continue;
      }
      
      String data = sources.getFileName();
      sources.getValue();
      String path = sources.getFilePath();
      String outputPath = sources.getName();
      
      if(outputPath != null) {
        SqlWorkspaceComposite workspace = newSQLNote(data, outputPath, null, path, null);
        TabItem tabItem = null;
        tabItem = getSelectedTabItem();
        newMaps.put(tabItem.getID(), sources);
        newMaps.remove(key);
      } else {
        if(path != null) {
          FileInformation fileInfo = null;
          try {
          fileInfo = FileDialogHelper.readFileInformation(new File(path));
          String fileName = fileInfo.getFileName();
          Charset charSet =fileInfo.getCharset();
          newSQLNote(fileName, fileInfo.getText(), null, fileInfo.getFilePath(), charSet);
          
          } catch (Exception e) {
            e.printStackTrace();
          }
          
        }
      }
    }
    // The original map is refilled in place, so callers holding it see the new keys.
    autoSrcMaps.clear();
    autoSrcMaps.putAll(newMaps);
  }
  
  public synchronized void autoSaveTick() {
    System.out.println("call WorkspaceComposite.autoSave()");
  }

  void clearTabMarks(TabItem item, String text, String path, String source) {
  }
  
  public void noopTabAction(CTabItem item) {
    
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // Only the ANGELUS_AUTOSAVE property triggers anything here; all other events are ignored.
    if(event.getPropertyName().equals("ANGELUS_AUTOSAVE")) {
      autoSaveTick();
    }
  }

  @Override
  public void resetDirty() {
    // Strips the asterisk from each tab text, stores it as the model's query text and clears the
    // editor's dirty flag. The tab text keeps its asterisk until isDirty next refreshes it.
    if(folder == null) {
      return;
    }
    
    int fCount = folder.getItemCount();
    for(int i = 0; i < fCount; i++) {
      TabItem item = null;
      item = folder.getItem(i);
      if(item == null) {
        continue;
      }
      
      String text = item.getText();
      if(text.startsWith("*")) { 
        text = text.substring(1);
      }
      
      Control comp = item.getControl();
      if(comp instanceof SqlWorkspaceComposite) {
        ((SqlWorkspaceComposite)comp).getWorkspaceModel().setQueryText(text);
        if(comp instanceof IModifyCheck) {
          ((IModifyCheck)comp).resetDirty();
        }
      }
    }
  }
  
  @Override
  public boolean isDirty() {    
    // Also redraws the asterisk markers. A tab counts as dirty when its editor says so or when its
    // display name differs from its text without the asterisk; for example, display name Q1 with
    // tab text Q2 is shown as *Q2. Returns true if any tab is dirty; tabs without IModifyCheck
    // keep their text.
    boolean isDirty = false;
    String text = null;
    
    if(folder == null) {
      return isDirty;
    }
    
    int fCount = folder.getItemCount();
    for(int i = 0; i < fCount; i++) {
      TabItem item = null;
      item = folder.getItem(i);
      if(item == null) {
        continue;
      }
      text = item.getText();
      if(text.startsWith("*")) { 
        text = text.substring(1);
      }
      
      Control comp = item.getControl();
      boolean dirty = false;
      if(comp instanceof IModifyCheck) {
        dirty = ((IModifyCheck)comp).isDirty();
        if(!dirty) {
          String displayName = null;
          if(comp instanceof SqlWorkspaceComposite) {
            displayName = ((SqlWorkspaceComposite)comp).getWorkspaceModel().getDisplayName();
          }
          dirty = Utils.compareTo(displayName, text) != 0;
        }
        
        if(dirty) {
          item.setText(new StringBuilder("*").append(text).toString());
          isDirty = true;
        } else {
          item.setText(text);
        }
      }
    }
    
    return isDirty;
  }

  @Override
  public boolean isRunning() {
    // Returns true as soon as one tab's control reports that it is running.
    boolean isRunning = false;
    if(folder == null || folder.getItemCount() <= 0) {
      return isRunning; 
    }
    
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = null;
      tabItem = folder.getItem(i);
      if(tabItem == null || tabItem.isDisposed()) {
        continue;
      }
      Control comp = null;
      comp = tabItem.getControl();
      if(comp == null) {
        continue;
      }
      if(comp instanceof ICancelablePart2) {
        if(((ICancelablePart2)comp).isRunning()) {
          isRunning = true;
          break;
        }
      }
    }
    return isRunning;
  }

  @Override
  public void doCancel() {
    if(folder == null || folder.getItemCount() <= 0) {
      return; 
    }
    
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = null;
      tabItem = folder.getItem(i);
      if(tabItem == null || tabItem.isDisposed()) {
        continue;
      }
      
      Control comp = null;
      comp = tabItem.getControl();
      if(comp == null) {
        continue;
      }
      if(comp instanceof ICancelablePart2) {
        ICancelablePart2 cancelComp = null;
        cancelComp = (ICancelablePart2)comp;
        if(cancelComp.isRunning()) {
          cancelComp.doCancel();
        }
      }
    }
  }

  @Override
  public boolean isCancelOnCloseNeeded() {
    return isRunning();
  }

  @Override
  public boolean promptToCancelOnClose() {
    // Prompts only the first running tab and returns its answer; returns false when nothing is
    // running.
    boolean cancelable = false;
    if(folder == null || folder.getItemCount() <= 0) {
      return cancelable; 
    }
    
    for(int i = 0; i < folder.getItemCount(); i++) {
      TabItem tabItem = null;
      tabItem = folder.getItem(i);
      if(tabItem == null || tabItem.isDisposed()) {
        continue;
      }
      Control comp = null;
      comp = tabItem.getControl();
      if(comp == null) {
        continue;
      }
      if(comp instanceof ICancelablePart2) {
        ICancelablePart2 cancelComp = null;
        cancelComp = (ICancelablePart2)comp;
        if(cancelComp.isRunning()) {
          cancelable = (cancelComp.promptToCancelOnClose());
          break;
        }
      }
    }
    
    return cancelable;
  }

  public boolean isSaveAsAllowed() {
    return false;
  }
  
  @Override
  public boolean isSaveOnCloseNeeded() {
    return isDirty();
  }
  
  @Override
  public void doSave(IProgressMonitor monitor) {
    // Without a title, dirty tabs are saved one by one, with prompting only for those that lack an
    // output path. The first failed save cancels the monitor and stops the loop, so the caller can
    // detect it through the monitor. With a title the save goes to saveHandler.
    if(workspaceModel.getTitle() == null) {
      boolean status = false;
      if(folder != null) {
        int itemCnt = folder.getItemCount();
        for(int i = 0; i < itemCnt; i++) {
          TabItem item = folder.getItem(i);
          if(item != null) {
            Control comp = item.getControl();
            if(comp instanceof IModifyCheck) {
              if(((IModifyCheck)comp).isDirty()) {
                folder.setSelection(item);
                SqlWorkspaceComposite workspaceComp = (SqlWorkspaceComposite)comp;
                String path;
                path = workspaceComp.getWorkspaceModel().getOutputPath();
                if(path != null && path.length() > 0) {
                  status = saveTab(false, item.getCTabItem());
                } else {
                  status = saveTab(true, item.getCTabItem());
                }
                if(!status) {
                  monitor.setCanceled(true);
                  return;
                }
              }
            }
          }
        }
      }
    } else {
      if(saveHandler != null) {
        applyWorkspaceSource();
      }
    }
  }
  
  public void applyWorkspaceSource() {
    if(workspaceModel.getTitle() == null || saveHandler == null) {
      return;
    }
    
    saveHandler.saveWorkspace(false, null);
  }

  public void doSaveAs() {
  }

  @Override
  public int promptToSaveOnClose() {
    // A titled workspace asks once and maps the SWT answer to the ISaveablePart2 code. Without a
    // title, the answer of the first dirty tab that implements ISaveablePart2 is returned. If
    // neither case applies, the initial value 0 is returned.
    int value = 0;
    if(workspaceModel.getTitle() != null ) {
      int returnCode = MessageDialog.openConfirmWithCancel(getShell(), Messages2.saveTitle, Messages2.confirmSaveOnClose);
      
      switch (returnCode) {
      case SWT.YES: 
        value = ISaveablePart2.YES; 
      break;
      case SWT.NO: 
        value = ISaveablePart2.NO; 
      break;
      case SWT.CANCEL: 
        value = ISaveablePart2.CANCEL; 
      break;
      default: 
      break;
      }
    } else {
      if(folder != null) {
        int itemCnt = folder.getItemCount();
        for(int i = 0; i < itemCnt; i++) {
          TabItem item = folder.getItem(i);
          if(item != null) {
            Control comp = item.getControl();
            if(comp instanceof ISaveablePart2) {
              if(((ISaveablePart2)comp).isDirty()) {
                return ((ISaveablePart2)comp).promptToSaveOnClose();
              }
            }
          }
        }
      }
    }
    return value;
  }
  
  public void renameFileTab(IPath prePath, IFile file) {
    
    // Rebinds the tab whose IFile had the old full path to the renamed file, retitles it from
    // SQLBrowserHelper with an asterisk if it is dirty, and selects it. Every tab control is cast
    // to SqlWorkspaceComposite, so every tab must hold one.
    if(prePath == null || file == null || !file.exists()) {
      return;
    }
    
    TabItem[] tabItems = null;
    tabItems = folder.getItems();
    
    for(int i = 0; i < tabItems.length; i++) {
      SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)tabItems[i].getControl();
      WorkspaceModel model = workspace.getWorkspaceModel();
      IFile innerFile = model.getFile();
      if(innerFile == null) {
        continue;
      }
      IPath path = innerFile.getFullPath();
      if(path.equals(prePath)) {
        model.setFile(file);
        String title = SQLBrowserHelper.getSQLNoteTitle(file);
        model.setQueryText(title);
        if(workspace.isDirty()) {
          title = new StringBuilder("*").append(title).toString();
        }
        tabItems[i].setText(title);
        folder.setSelection(tabItems[i]);
        break;
      }
    }
    
  }
  
  public void moveFileTab(IPath prePath, IFile file) {
    
    // Handles a moved note relative to the workspace resource folder. A path counts as directly
    // inside when the folder is its prefix and it has exactly one more segment, for example
    // /P/ws/a.sql under /P/ws. The cases below depend on where the old and new paths lie.
    IContainer folder = (IContainer) workspaceModel.getResource();    
    if(folder == null) {
      return;
    }
    
    if(prePath == null || file == null || !file.exists()) {
      return;
    }
    
    IPath folderPath = folder.getFullPath();
    IPath filePath = file.getFullPath();
    
    TabItem[] tabItems = null;
    tabItems = this.folder.getItems();
    
    // Old and new paths are both directly inside: the tab is rebound, retitled with its display
    // name (with an asterisk if dirty) and selected.
    if(folderPath.isPrefixOf(prePath) && folderPath.segmentCount() == prePath.segmentCount() - 1
        && folderPath.isPrefixOf(filePath) && folderPath.segmentCount() == filePath.segmentCount() - 1) {
      for(int i = 0; i < tabItems.length; i++) {
        SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)tabItems[i].getControl();
        WorkspaceModel model = workspace.getWorkspaceModel();
        IFile innerFile = model.getFile();
        if(innerFile == null) {
          continue;
        }
        IPath path = innerFile.getFullPath();
        if(prePath.equals(path)) {
          model.setFile(file);
          String title = model.getDisplayName();
          if(workspace.isDirty()) {
            if(workspace.isDirty()) {
              title = new StringBuilder("*").append(title).toString();
            }
          }
          tabItems[i].setText(title);
          this.folder.setSelection(tabItems[i]);
          return;
        }
      }
      return;
    }
    
    // The new path is outside the folder: the tab of the old file is removed from the strip.
    if(!folderPath.isPrefixOf(filePath) || folderPath.segmentCount() != filePath.segmentCount() - 1) {
      // close
      for(int i = 0; i < tabItems.length; i++) {
        Control comp = tabItems[i].getControl();
        SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)comp;
        IFile innerFile = workspace.getWorkspaceModel().getFile();
        if(innerFile == null) {
          continue;
        }
        IPath path = innerFile.getFullPath();
        if(prePath.equals(path)) {
          this.folder.removeItem(tabItems[i]);
          return;
        }
      }
      return;
    }
    
    // The old path is outside and the new path inside: a tab still bound to the old path, if any,
    // is rebound the same way as in the first case.
    if(folderPath.isPrefixOf(filePath) && folderPath.segmentCount() == filePath.segmentCount() - 1) {
      // open
      System.out.println("open");
      for(int i = 0; i < tabItems.length; i++) {
        SqlWorkspaceComposite workspace = (SqlWorkspaceComposite)tabItems[i].getControl();
        WorkspaceModel model = workspace.getWorkspaceModel();
        IFile innerFile = model.getFile();
        if(innerFile == null) {
          continue;
        }
        IPath path = innerFile.getFullPath();
        if(prePath.equals(path)) {
          model.setFile(file);
          String title = model.getDisplayName();
          if(workspace.isDirty()) {
            if(workspace.isDirty()) {
              title = new StringBuilder("*").append(title).toString();
            }
          }
          tabItems[i].setText(title);
          this.folder.setSelection(tabItems[i]);
          return;
        }
      }
    }
  }
  
  /**
   * Decides whether a tab may close. A running editor is offered cancellation first, and declining
   * keeps the tab. Unsaved work then prompts yes, no or cancel, and yes saves through the editor's
   * own doSave with the status-line monitor. Each prompt first selects the tab so the user sees
   * which one is meant.
   */
  class WorkspaceTabCloseListener extends CTabFolder2Adapter {
    public WorkspaceTabCloseListener() {}
    
    @Override
    public void close(CTabFolderEvent event) {
      Widget eventItem = null;
      CTabItem item = null;
      Control comp = null;
      eventItem = event.item;
      
      if(eventItem == null) {
        return;
      }
      
      if(!(eventItem instanceof CTabItem)) {
        return;
      }
      
      item = (CTabItem)eventItem;
      comp = item.getControl();
      if(event.doit && (comp instanceof ICancelablePart2)) {
        ICancelablePart2 cancelableComp = (ICancelablePart2)comp;
        if(cancelableComp.isCancelOnCloseNeeded()) {
          Object data = item.getData();
          if((data != null) && (data instanceof TabItem)) {
            folder.setSelection((TabItem)data);
          }
          
          if(cancelableComp.promptToCancelOnClose()) {
            cancelableComp.doCancel();
          } else {
            event.doit = false;
          }
        }
      }
      
      if(event.doit && (comp instanceof ISaveablePart2)) {
        ISaveablePart2 saveableComp = (ISaveablePart2)comp;
        if(saveableComp.isSaveOnCloseNeeded()) {
          Object data = item.getData();
          if((data != null) && (data instanceof TabItem)) {
            folder.setSelection((TabItem)data);
          }
          
          switch(saveableComp.promptToSaveOnClose()) {
            case ISaveablePart2.YES: {
              IProgressMonitor monitor = null;
              monitor = WorkbenchManager.getInstance().getStatusLineManager().getProgressMonitor();
              // The monitor is reset before saving so that a cancel left over from an earlier save
              // does not veto this close.
              monitor.setCanceled(false);
              saveableComp.doSave(monitor);
              if(monitor.isCanceled()) {
                event.doit = false;
              }
            }
            break;
          
            case ISaveablePart2.NO: 
              break;
          
            case ISaveablePart2.CANCEL: 
              event.doit = false;
              break;
          }
        }
      }
      
      if(event.doit) {
        CTabItem[] itemList = null;
        itemList = item.getParent().getItems();    
        // During the close event the item is still present, so a count of 1 means the last tab is
        // closing and the toolbar is told that no editor remains.
        if(itemList == null || itemList.length == 1) {
          changeListener.updateEnabledState(null);
        }
      }
    }
  }
}
