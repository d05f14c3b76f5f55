/*
 * Hosts a set of tabbed SQL editor panes (ObjectComposite, each with its own ObjectModel) under a
 * toolbar and a message strip, and routes editor commands, saving, closing and cancelling either
 * to the selected pane or to all panes. Content is saved in one of three ways: each pane to its
 * own text file, all panes into one .wksp file (header, input text, then serialized results), or
 * each pane to an IFile note in a workspace folder with serialized results beside it.
 * WorkspaceModel holds the file path, folder resource, connection key and active connection, and
 * these decide which way is taken. Changes travel over a shared PropertyChangeSupport, and dirty
 * tabs show a leading '*' in their titles.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.autoSave.AutoSaveDataModel;
import org.zendarex.angelus.product.common.control.MessageComposite;
import org.zendarex.angelus.product.common.views.CharsetDetector;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.dialog.RenameDialog;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.NewSQLWorkspaceAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.listener.WorkspaceCTabFolderMenuListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.InputFileModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkReportModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.toolBar.WorkspaceToolBar;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.input.InputComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.workReport.WorkReportConstants;
import org.zendarex.angelus.product.functions.sub.sqlHistory.dialog.SQLHistoryDialog;
import org.zendarex.angelus.product.utils.AngelusFileUtils;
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
import org.eclipse.core.resources.IResource;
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

/**
 * Meets the workbench save, dirty-check and cancel contracts at workspace level by aggregating its
 * tabs: it is dirty or running when any tab is, and it saves or cancels by walking every tab.
 */
public class WorkspaceComposite extends Composite implements PropertyChangeListener, ISaveablePart2, IModifyCheck, ICancelablePart2 {

	/**
	 * Workspace-level state. A non-null file path means a .wksp file is open, and that changes how
	 * tabs are opened, saved and prompted for.
	 */
	private WorkspaceModel				workspaceModel		= null;
	/**
	 * Owning view, used only to save a .wksp file, so doSave does nothing in workspace mode while
	 * this is unset.
	 */
	private SQLWorkspace				sqlWorkspace		= null;

	/**
	 * Tab folder whose items each hold an ObjectComposite as their control; every per-tab
	 * operation finds its pane by walking these items.
	 */
	private TabComposite				tabComposite		= null;
	private WorkspaceToolBar			toolBar				= null;
	private MessageComposite			msgComposite		= null;

	/**
	 * Event bus supplied by the owner. This composite and the toolbar both listen on it, and it
	 * carries PROP_DIRTY and PROP_SQLWORKSPACE_ACTIVATED.
	 */
	private PropertyChangeSupport		pcsDelegate			= null;

	private AutoSaveAction autoSaveAction;

	/**
	 * Builds, from top to bottom, the toolbar, the message strip and a wrapper holding the tab
	 * folder, which takes all remaining space through FILL_BOTH.
	 */
	public WorkspaceComposite(Composite parent, int style) {
		super(parent, style);
		autoSaveAction = AutoSaveAction.getInstance();

		workspaceModel = new WorkspaceModel();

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

		// Only the toolbar widget is made here; its buttons are built in setConnectionKey once a
		// key is known.
		toolBar = new WorkspaceToolBar(this);

		ResourceFactory.applyThemeCompositeColor(parent);

		msgComposite = new MessageComposite(this, NLS_Constants.TEXT_Message, "\n");

		Composite composite = new Composite(this, SWT.NONE);
		
		layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 1;
		layout.marginHeight = 0;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginTop = 1;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// SWT.CLOSE gives each tab a close button; the close requests themselves are vetted by
		// InputTabListener below.
		tabComposite = new TabComposite(composite, SWT.FLAT | SWT.TOP | SWT.CLOSE, true, true);
		tabComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Switching tabs hands keyboard focus to the pane that is now selected.
		tabComposite.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				ObjectComposite objComposite = getActivateObjectComposite();
				if (objComposite != null)
					objComposite.setFocus();
			}
		});
		tabComposite.addMouseListener(new WorkspaceCTabFolderMenuListener(this));
		// Close requests pass through InputTabListener, which may veto them so running work can be
		// cancelled or changes saved first.
		tabComposite.addCTabFolder2Listener(new InputTabListener());
		
		ResourceFactory.applyThemeTabfolderColor(tabComposite);
		ResourceFactory.applyFont(tabComposite, "BASE_TEXT_FONT");
		
		ColorFactory colorF = ColorFactory.getInstance();
		Color color = colorF.getColor("COLOR_GRAY");
		
		// Without a configured gray the folder keeps its default foreground.
		if (color != null)
			tabComposite.setForeground(color);
		
		// On activation the workspace announces itself and refocuses the selected pane; nothing
		// happens until setPropertyChangeDelegator has supplied the bus.
		addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				if (pcsDelegate != null) {
					pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_SQLWORKSPACE_ACTIVATED", null, null));
					
					ObjectComposite objComposite = getActivateObjectComposite();
					if (objComposite != null)
						objComposite.setFocus();
				}
			}
		});
	}

	/**
	 * Stores the key in the model first, then builds the toolbar and pushes the key into every
	 * existing pane, so panes created earlier follow the new connection.
	 */
	public void setConnectionKey(String connectionKey) {
		workspaceModel.setConnectionKey(connectionKey);
		
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo != null) {
			// For database kind 1, a licence whose customer name matches the hard-coded
			// case-insensitive pattern gets a notice shown in the expanded message strip; in any
			// other case the strip is left as it is.
			if (connInfo.getKindOfDB() == 1) {
				StringBuffer sb = null;

				LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
				if (licInfo.getCustomerName().matches(".*(?i)(ExampleCustomer).*")) {
					sb = new StringBuffer(0);
					sb.append(NLS_Constants.MESSAGE_Isolation_UR_byCustomer);
				}
				if (sb != null && sb.length() > 0) {
					msgComposite.setText(sb.toString());
					msgComposite.setExpanded(true);
				}
				
			}
		}
		
		// Toolbar buttons are created after the key is stored, so they can depend on the
		// connection.
		toolBar.createToolBar();

		if (tabComposite != null && tabComposite.getItemCount() > 0) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				Control control = null;
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null) {
					control = tabItem.getControl();
					if (control != null && control instanceof ObjectComposite) {
						((ObjectComposite) control).setConnectionKey(connectionKey);
					}
				}
			}
		}
	}

	/**
	 * Registers this composite and the toolbar as listeners; dispose removes both again. It must
	 * be called before tabs are added, closed or saved, because those paths fire events through
	 * the delegator.
	 */
	public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegator) {
		pcsDelegate = pcsDelegator;
		pcsDelegate.addPropertyChangeListener(this);
		pcsDelegate.addPropertyChangeListener(toolBar);
	}

	public void setSQLWorkspace(SQLWorkspace sqlWorkspace) {
		this.sqlWorkspace = sqlWorkspace;
	}

	/**
	 * True when the content belongs to a .wksp file path or to a workspace folder resource; false
	 * for loose tabs.
	 */
	public boolean isWorkspace() {
		if (workspaceModel.getFilePath() == null && workspaceModel.getWorkspaceResource() == null)
			return false;
		
		return true;
	}

	/**
	 * The tab counts as part of the workspace whenever a .wksp path is open, and it is never
	 * marked new.
	 */
	public ObjectComposite addInputTab(String title, String text, String memo, String filePath, Charset charset) {
		return addInputTab(title, text, memo, filePath, charset, workspaceModel.getFilePath() != null, false);
	}
	
	/**
	 * Same as above, but the caller may mark the tab new; that only has an effect when a .wksp
	 * path is open.
	 */
	public ObjectComposite addInputTab(String title, String text, String memo, String filePath, Charset charset, boolean isNew) {
		return addInputTab(title, text, memo, filePath, charset, workspaceModel.getFilePath() != null, isNew);
	}
	
	
	/**
	 * Opens a tab backed by a workspace IFile. The tab is created without a path or charset and
	 * the file is attached afterwards, so save sends it to saveSQLNoteResource.
	 */
	public ObjectComposite addInputTab(String title, String text, String memo, IFile file, Charset charset, boolean isInWorkspace, boolean isNew) {
		ObjectComposite objComp = addInputTab(title, text, memo, (String)null, (Charset)null, isInWorkspace, isNew);
		ObjectModel objModel = objComp.getModel();
		objModel.setFile(file);
		return objComp;
	}
	
	/**
	 * Core of every overload. It creates the tab item and its pane, wires the pane to this
	 * workspace and the delegator, fills the model, and then selects and focuses the new tab so
	 * that later commands act on it.
	 */
	private ObjectComposite addInputTab(String title, String text, String memo, String filePath, Charset charset, boolean isInWorkspace, boolean isNew) {
		TabItem item = tabComposite.addItem(SWT.CLOSE);
		// A null title gets the first free default name, such as prefix_0 or prefix_1, from
		// makeDefaultInputText.
		if (title == null)
			title = makeDefaultInputText();
		
		item.setText(title);
		// The tooltip shows the disk path when there is one, otherwise the title.
		item.setToolTipText(filePath == null ? title : filePath);

		// The icon follows the workspace's active connection, or the plain SQL input icon when no
		// connection is active.
		ConnectionModel connModel = workspaceModel.getActivatedConnectionModel();
		if (connModel != null)
		
			item.setImage(PluginInstance.getInstance().getImage(connModel.getIcon()));

		else
			item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/SQLInput.png"));
		
		// When any tab goes away, the toolbar is disabled once no tabs remain, and PROP_DIRTY
		// false is fired so listeners re-check the dirty state.
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (tabComposite.getItemCount() == 0)
					toolBar.enableToolBarStatus(null);
				
				pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, Boolean.valueOf(false)));
			}
		});

		ObjectComposite composite = new ObjectComposite(tabComposite, SWT.NONE);
		item.setControl(composite);
		
		composite.setConnectionKey(workspaceModel.getConnectionKey());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setWorkspaceComposite(this);
		composite.setPropertyChangeDelegator(pcsDelegate);
		ResourceFactory.applyThemeCompositeColor(composite);

		ObjectModel objectModel = null;
		// The folder selection has not moved to the new item yet, so this is the previously
		// selected pane; when one exists, the new model is obtained through getModel with that
		// pane's model.
		ObjectComposite activatedObjectComposite = getActivateObjectComposite();
		if (activatedObjectComposite != null)
			objectModel = composite.getModel(activatedObjectComposite.getModel());
			
		else
			objectModel = composite.getModel();
		
		// A null charset is stored as given; loaded files pass the charset that was detected when
		// they were read.
		objectModel.setCharset(charset);
		objectModel.setConnectionModel(workspaceModel.getActivatedConnectionModel());
		
		// Tabs inside a .wksp workspace keep no disk path, so saving goes to the workspace and not
		// to a separate file.
		if (workspaceModel.getFilePath() == null)
			objectModel.setFilePath(filePath);
		
		objectModel.setTitle(title);
		objectModel.setText(text);
		objectModel.setMemo(memo);
		
		// Only a new tab inside a workspace counts as a change at once; PROP_DIRTY is fired with
		// no value so listeners query the state again.
		if (isInWorkspace && isNew) {
			objectModel.setNew(true);
			pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
		}
		
		// The model is attached only after all its fields are filled.
		composite.setObjectModel(objectModel);
		
		tabComposite.setSelection(item);
		composite.setFocus();

		return composite;
	}
	
	/**
	 * Returns the selected tab's pane, or null when there are no tabs or the selected control is
	 * not an ObjectComposite.
	 */
	public ObjectComposite getActivateObjectComposite() {
		ObjectComposite objectComposite = null;

		if (tabComposite != null && tabComposite.getItemCount() > 0) {
			Control control = null;
			TabItem tabItem = tabComposite.getSelection();
			if (tabItem != null) {
				control = tabItem.getControl();
				if (control != null && control instanceof ObjectComposite) {
					objectComposite = (ObjectComposite) control;
				}
			}
		}
		return objectComposite;
	}

	/**
	 * With a .wksp open, files are imported into it only after confirmation, which drops their
	 * link to disk; otherwise the multi-select file picker opens straight away.
	 */
	public void openFile() {
		boolean doit = false;
		
		if (workspaceModel.getFilePath() != null) {
			if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_CONFIRM_IMPORT_TO_WORKSPACE))
				doit = true;
		} else {
			doit = true;
		}

		if (doit) {
			List<String> fileList = AngelusFileUtils.selectTextFiles(getShell(), null, SWT.MULTI);
			openFile(fileList);
		}
	}

	/**
	 * Loads the chosen files on a background thread named "SQL Open" behind a modal progress
	 * dialog. Each file is read off the UI thread, and every widget change goes through
	 * display.syncExec. A file already open in a tab is only selected and reported. Otherwise its
	 * text fills the selected tab when that tab is empty and untitled, or it opens in a new tab.
	 * Errors are reported file by file and the loop moves on to the next file.
	 */
	public void openFile(List<String> fileList) {
		if (fileList != null) {
			final ProgressDialog progress = new ProgressDialog(getShell(), SWT.APPLICATION_MODAL | SWT.TITLE, SWT.CANCEL);
			progress.setProgressMinimum(0);
			progress.setProgressMaximum(100 / fileList.size());
			progress.setTitle(NLS_Constants.TEXT_SQL_FILE + "...");
			
			final Display display = Display.getDefault();
			try {
				progress.open();
				// Cancel sets isCanceled, which is checked only between files, so the file in
				// progress still finishes.
				ThreadDispatcher.async(new Runnable() {  
					private boolean isCanceled = false;
					// Set inside syncExec on the UI thread; syncExec waits for the runnable to
					// finish, so the worker reads the value afterwards.
					private boolean isSameTab = false;
					public void run() {
						progress.setCancelListener(new org.eclipse.swt.events.SelectionAdapter() {
							public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
								isCanceled = true;
							}
						});
						try {
							for (int i = 0; i < fileList.size() && !isCanceled; i++) {
								final int fileSeq = i; 
								try {
									final FileInformation fileInfo;
									final File readFile = new File(fileList.get(i));
									// Reading and charset detection happen on the worker thread,
									// away from the UI.
									fileInfo = AngelusFileUtils.readTextFile(readFile);
									if (fileInfo != null) {
										isSameTab = false;
										display.syncExec(new Runnable() {
											
											@Override
											public void run() {
												// Duplicates are found by comparing the read file's
												// path with each tab's model path.
												int tabindex = checkExistSameFile(fileInfo.getFilePath());
												// Progress rises by 100/n per file in integer
												// arithmetic; with 3 files the values are 33, 66 and
												// 99.
												progress.setProgressSelection(100 / fileList.size() * (fileSeq + 1));
												if (tabindex != -1) {
													tabComposite.setSelectItem(tabindex);
													MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Same_File_Tab);
													isSameTab = true;
												} 
												
											}
										});
											// A short pause between the duplicate check and
											// loading. An interrupt here is only printed, and the
											// current file is skipped.
											Thread.sleep(300);
										if(!isSameTab){
											
											display.syncExec(new Runnable() {
												public void run() {
													String existText = null;
													ObjectComposite composite = null;
													TabItem item = tabComposite.getSelection();
													// The selected tab is read again inside this
													// runnable because the previous step may have
													// changed the selection.
													if (item != null && !item.isDisposed()) {
														Control control = item.getControl();
														if (control != null && control instanceof ObjectComposite) {
															composite = (ObjectComposite) control;
															existText = composite.getText().trim();
														}
													}
			
													String title = fileInfo.getFileName();
													Charset charset = fileInfo.getCharset();
													String text = fileInfo.getText();
													String filePath = fileInfo.getFilePath();
													
													// The selected tab is reused only when its text is
													// blank, it has no file path and no .wksp is open.
													// For example, a fresh empty tab takes the first
													// opened file instead of staying behind empty.
													if (item != null && !item.isDisposed() && (existText == null || existText.length() == 0) && composite != null && composite.getModel().getFilePath() == null && workspaceModel.getFilePath() == null) {
														item.setText(title);
														item.setToolTipText(title);									
														composite.setText(text);
														composite.getModel().setCharset(charset);
														ObjectModel objectModel = composite.getModel();
														objectModel.setFilePath(filePath);
														objectModel.setTitle(title);
													} else {
														// With a .wksp open the disk path is dropped, so the
														// file's text is imported as a workspace tab.
														if (workspaceModel.getFilePath() != null)
															filePath = null;
														
														addInputTab(title, text, null, filePath, charset, true);
													}
													
													// The auto-save hook runs only for loose tabs, not
													// for tabs inside a .wksp.
													if (workspaceModel.getFilePath() == null)
														openFileAutoSave(getActivedTabItem(), title, filePath, text);
			
												}
											});
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (FileNotFoundException e) {
									// A missing file gets its own message; any other failure names
									// the file path with the reading error.
									display.syncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Found_File);
										}
									});
								} catch (Exception e) {
									display.syncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, fileList.get(fileSeq) + "\n" + NLS_Constants.MESSAGE_Error_File_Reading, e);
										}
									});
								}
							}
						} finally {
							// Closes the dialog on the UI thread whether the loop finished, was
							// cancelled or failed.
							display.syncExec(new Runnable() {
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
	 * True when control is the content of one of the tabs. The check uses equals, so only that
	 * exact pane matches.
	 */
	public boolean hasTabControl(Control control) {
		boolean rtn = false;

		if (control != null) {
			TabItem items[] = tabComposite.getItems();
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					Control tabControl = items[i].getControl();
					if (tabControl != null && tabControl.equals(control)) {
						rtn = true;
						return rtn;
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * Resolves the charset for reading. The option "auto" runs detection on the file, any other
	 * name is looked up, and a missing option or failed lookup falls back to the platform default.
	 */
	private Charset getCharset(File file) {
		Charset charset = null;

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String csName = (String) optionsInstance.getStyle("KEY_FILE_READ_CHARSET");
		if (csName != null) {
			if (csName.equals("auto")) {
				charset = CharsetDetector.detectCharset(file.getAbsolutePath());
	
			} else {
				charset = FileOptionsInfo.getCharset(csName);
			}
		}
		
		if (charset == null) {
			charset = Charset.defaultCharset();
		}
		return charset;
	}
	
	/**
	 * Returns the index of the first live tab whose model path equals filePath, or -1. Tabs
	 * without a path are skipped, so a null filePath never matches.
	 */
	private int checkExistSameFile(String filePath) {
		int index = -1;
		
		for (int i = 0; i < tabComposite.getItemCount(); i++) {
			TabItem item = tabComposite.getItem(i);
			if(item!=null&&!item.isDisposed()){
				Control control = item.getControl();
				if(control!=null&&control instanceof ObjectComposite){
					ObjectComposite composite = (ObjectComposite)control;
					ObjectModel model = composite.getModel();
					
					String openFilePath = model.getFilePath();
					
		 			if(openFilePath !=null && openFilePath.equals(filePath)){
		 				index = i;
						return index;
					}
				} 
				
			}
			
		}
		
		return index;
	}
	
	/**
	 * The same lookup by workspace IFile, compared with equals; a null or missing file returns -1
	 * without scanning the tabs.
	 */
	public int checkExistSameResource(IFile file) {
		int index = -1;
		
		if(file != null && file.exists()) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				if(item!=null&&!item.isDisposed()){
					Control control = item.getControl();
					if(control!=null&&control instanceof ObjectComposite){
						ObjectComposite composite = (ObjectComposite)control;
						ObjectModel model = composite.getModel();
						
						if (file.equals(model.getFile())) {
				   			index = i;
							return index;
						}
					} 
				}
			}
		}
		return index;
	}
	
	/**
	 * Acts only when a .wksp path is set. After confirmation it runs save(false, null), which
	 * covers all tabs in folder mode and the selected tab otherwise.
	 */
	public void exportFromWorkspace() {
		if (workspaceModel != null) {
			String filePath = workspaceModel.getFilePath();
			if (filePath != null && filePath.length() > 0) {
				if (MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_CONFIRM_EXPORT_FROM_WORKSPACE)) {
					save(false, null);
				}
			}
		}
	}


	/**
	 * Saves when anything is dirty and returns whether the save worked; with nothing dirty it
	 * returns false without writing. A folder-based workspace writes all tabs; otherwise only
	 * sourceItem, or the selected tab when it is null, is saved to its IFile or disk file. Every
	 * call that gets past the dirty check ends by firing PROP_DIRTY false, whatever the result.
	 */
	public boolean save(boolean isSaveAs, CTabItem sourceItem) {
		boolean rtn = false;
		// isDirty also refreshes the '*' markers on all tab titles.
		if (!isDirty())
			return rtn;
		
		if(workspaceModel.isResourceBase()) {
			rtn = saveAllSQLNoteResource(isSaveAs, sourceItem);
		} else {
			CTabItem item = null;
			if (sourceItem != null)
				item = sourceItem;
			else
				item = getActivedTabItem().getCTabItem();
			
			// The CTabItem's data holds its TabItem wrapper, which the resource save needs for the
			// tab ID.
			if (item != null && !item.isDisposed() && item.getControl() instanceof ObjectComposite) {
				ObjectComposite comp = (ObjectComposite)item.getControl();
				ObjectModel model = comp.getModel();
				if(model.getFile() != null) {
					TabItem ti = (TabItem) item.getData();
					rtn = saveSQLNoteResource(isSaveAs, ti);
				} else {
					rtn = saveSQLNoteFile(isSaveAs, item);
				}
			}
		}
		pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, Boolean.valueOf(false)));
		return rtn;
	}

	/**
	 * Works for loose tabs only: each dirty tab is selected and saved, with a save-as dialog for
	 * tabs that have no path. With a .wksp open it does nothing, and exceptions are only printed.
	 */
	public void saveAll() {
		try {
			if (workspaceModel.getFilePath() == null) {//without workspace file
				TabItem items[] = tabComposite.getItems();
				for (int i = 0; i < items.length; i++) {
					TabItem item = items[i];
					Control control = item.getControl();
					if (control instanceof IModifyCheck) {
						boolean isDirty = ((IModifyCheck) control).isDirty();
						if(isDirty){
							// Selecting the tab first makes it the one shown while its save runs.
							tabComposite.setSelection(item);
							ObjectComposite objectComposite = (ObjectComposite) control;
							String filePath = objectComposite.getModel().getFilePath();
							if (filePath != null && filePath.length() > 0) {
								save(false, item.getCTabItem());
							} else {
								save(true, item.getCTabItem());
							}
						}
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a dirty tab back to its workspace IFile. The input text goes in as UTF-8 with local
	 * history kept; then, when results exist, the serialized result list goes into a result file
	 * in the container's result subfolder, which is created if missing. Returns true even when the
	 * tab is clean or has no existing file, and false only when an exception occurred.
	 */
	public boolean saveSQLNoteResource(boolean isSaveAs, TabItem item) {
		boolean rtn = true;

		try {
			if (item != null && item.getControl() instanceof ObjectComposite) {
				ObjectComposite comp = (ObjectComposite)item.getControl();
				if(comp.isDirty()) {
					ObjectModel model = comp.getModel();
					
					IFile file = model.getFile();
					if (file != null && file.exists()) {
	
						IContainer container = file.getParent();
						
						// The stored text is built from the model title and the tab ID, the same
						// format that getInputDataMap writes.
						String inputData = comp.getInputDataForSQLNoteResource(model.getTitle(), item.getID());
						List<Object> resultData = comp.getResultDataForWkspFile();
	
						if(inputData != null) {
							ByteArrayInputStream bis = new ByteArrayInputStream(inputData.getBytes("utf-8"));
							file.setContents(bis, IResource.KEEP_HISTORY, null);
						}
						
						if (resultData != null) {
							IFolder resultFolder = org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper.getResultFolder(container);
							if(!resultFolder.exists()) {
								resultFolder.create(false, true, null);
							}
	
							IFile resultFile = org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper.createSQLNoteResult(resultFolder, model.getTitle());
	
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// Results go through Java serialization, so every object in the list
							// must be Serializable.
							ObjectOutputStream oos = new ObjectOutputStream(bos);
							oos.writeObject(resultData);
							oos.flush();
	
							ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
							resultFile.setContents(bis, IResource.FORCE, null);
						}
						comp.resetDirty();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtn = false;
		}
		return rtn;
	}
	/**
	 * Writes only the dirty tabs into the workspace folder, then marks every tab clean and hides
	 * every close button; it always returns true.
	 */
	public boolean saveAllSQLNoteResource(boolean isSaveAs, CTabItem sourceItem) {
		boolean rtn = true;
		saveAsWkspResource((IFolder)workspaceModel.getWorkspaceResource());

		for (TabItem item : tabComposite.getItems()) {
			if (item.getControl() instanceof ObjectComposite) {
				ObjectComposite objComp = (ObjectComposite) item.getControl();
				objComp.resetDirty();
			}
			item.setShowClose(false);
		}
		return rtn;
	}
	
	/**
	 * Does the same as saveAllSQLNoteResource, but only when the given or selected tab holds an
	 * ObjectComposite; the chosen tab only gates the save, which still covers every tab.
	 */
	public boolean internalSaveResource_old(boolean isSaveAs, CTabItem sourceItem) {
		boolean rtn = true;

		CTabItem cItem = null;
		if (sourceItem != null)
			cItem = sourceItem;
		else
			cItem = getActivedTabItem().getCTabItem();
		
		if (cItem != null && !cItem.isDisposed()) {
			Object data = cItem.getData();
			if (data != null && data instanceof TabItem) {
				TabItem item = (TabItem) data;
				Control control = item.getControl();
				if (control != null && control instanceof ObjectComposite) {
					ObjectComposite composite = (ObjectComposite) control;
					
					saveAsWkspResource((IFolder)workspaceModel.getWorkspaceResource());
					
					for (TabItem item0 : tabComposite.getItems()) {
						if (item0.getControl() instanceof ObjectComposite) {
							ObjectComposite objComp = (ObjectComposite) item0.getControl();
							objComp.resetDirty();
						}
						item0.setShowClose(false);
					}
				}
			}
		}
		return rtn;
	}
	//SQLNote Save in Filesystem
	public boolean saveSQLNoteFile(boolean isSaveAs, CTabItem sourceItem) {
		boolean rtn = false;

		CTabItem cItem = null;
		if (sourceItem != null)
			cItem = sourceItem;
		else
			cItem = getActivedTabItem().getCTabItem();
		
		if (cItem != null && !cItem.isDisposed()) {
			Object data = cItem.getData();
			if (data != null && data instanceof TabItem) {
				TabItem item = (TabItem) data;
				Control control = item.getControl();
				if (control != null && control instanceof ObjectComposite) {
					ObjectComposite composite = (ObjectComposite) control;
					
					IProgressMonitor pMonitor = PluginInstance.getInstance().getStatusLineManagger().getProgressMonitor();
					String title = item.getText();
					if (title.startsWith("*"))
						title = title.substring(1);
		
				    composite.doSave(pMonitor, isSaveAs, title);
					
					ObjectModel model = composite.getModel();
					String filePath	= model.getFilePath();
					if (model.getFilePath() != null &&  workspaceModel.getFilePath() == null) {
						title = model.getTitle();
						item.setText(title);
						item.setToolTipText(filePath == null ? title : filePath);
						rtn = true;
					}
				}
			}
		}
		return rtn;
	}
	
	public void openExplainResult() {
		List<String> fileList = AngelusFileUtils.selectExplainFiles(getShell(), new String[]{"*.epl", "*.*"}, SWT.MULTI);
		openExplainResult(fileList);
	}
	
	/**
	 * Opens explain results in the selected tab, or in a new untitled tab when no tab is selected.
	 */
	public void openExplainResult(List<String> fileList) {
		if (fileList != null) {
			TabItem item = getActivedTabItem();
			ObjectComposite composite = null;
			if (item == null || item.isDisposed()) {
				composite = addInputTab(null, null, null, null, null);
			} else if (item != null && !item.isDisposed()) {
				Control control = item.getControl();
				if (control != null && control instanceof ObjectComposite) {
					composite = (ObjectComposite) control;
				}
			}
			if (composite != null) {
				composite.openExplainResult(fileList);
			}
		}
	}
	
	public void saveExplainResult() {
		TabItem item = getActivedTabItem();
		if (item != null && !item.isDisposed()) {
			Control control = item.getControl();
			if (control != null && control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.saveExplainResult();
			}
		}
	}
	
	/**
	 * Called after a workspace save. It clears dirty state, stores the new title, and fires
	 * PROP_DIRTY false plus an activation event whose source is the selected pane.
	 */
	public void doPostSaveWorkspace(String title) {
		resetDirty();
		workspaceModel.setTitle(title);
		pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, Boolean.valueOf(false)));
		pcsDelegate.firePropertyChange(new PropertyChangeEvent(getActivateObjectComposite(), "PROP_SQLWORKSPACE_ACTIVATED", null, Boolean.valueOf(false)));
	}

	/**
	 * Writes text to filePath in the given charset, or the platform default when it is null; a
	 * true isBom writes U+FEFF first, encoded in that charset. On success the parent directory is
	 * remembered as "TextFilePath"; on failure an error dialog is shown and the exception is
	 * rethrown.
	 */
	private void writeAsFile(String filePath, Charset charset, Boolean isBom, String text) throws Exception {
		FileOutputStream outputStream = null;
		OutputStreamWriter fWriter = null;

		File file = new File(filePath);
		try {
			outputStream = new FileOutputStream(file);
			if (charset != null)
				fWriter = new OutputStreamWriter(outputStream, charset);
			else
				fWriter = new OutputStreamWriter(outputStream);
			
			if (isBom != null && isBom)
				fWriter.write('\ufeff');
			
			fWriter.write(text);
			fWriter.close();

			PluginInstance.getInstance().putFilePath("TextFilePath", file.getParent());
		} catch (Exception e) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e);
			throw e;
		} finally {
			try {
				if (fWriter != null)
					fWriter.close();

				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The same licence pattern as in setConnectionKey blocks CSV export with a warning.
	 */
	public void exportToCsv() {
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		String customer = licInfo.getCustomerName();
		if (customer.matches(".*(?i)(ExampleCustomer).*")) {
			MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_Disable_Function_bySecurity);
			return;
		}
		
		TabItem item = getActivedTabItem();
		if (item != null && !item.isDisposed()) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.exportToCsv();
			}
		}
	}

	/**
	 * Toolbar state is refreshed before the run and again in finally, so it also recovers when
	 * executeSql throws.
	 */
	public void executeSql(boolean isAll, boolean isAppend, boolean isWithTrace) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if(control instanceof ObjectComposite){
				try{
					
					toolBar.enableToolBarStatus((ObjectComposite) control);
					
					ObjectComposite composite = (ObjectComposite) control;
					composite.executeSql(isAll, isAppend, isWithTrace);
				}finally{
					
					toolBar.enableToolBarStatus((ObjectComposite) control);
				}
			}
		}
	}

	/**
	 * This command and the editor commands after it act on the selected tab only, and do nothing
	 * when that tab holds no ObjectComposite.
	 */
	public void executeExplain(boolean isAll, boolean isAppend) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.executeExplain(isAll, isAppend);
			}
		}
	}

	public void executeExplainWithXPlan(boolean isAll, boolean isAppend) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.executeExplainWithXPlan(isAll, isAppend);
			}
		}
	}
	
	public void executeSimplePlan(boolean isAll, boolean isAppend) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.executeSimplePlan(isAll, isAppend);
			}
		}
	}

	/**
	 * Cancels only the selected tab's work; other running tabs go on.
	 */
	public void cancel() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.cancel(true);
			}
		}
	}

	/**
	 * Cancels every running pane and leaves idle ones alone.
	 */
	public void cancelAll() {
		if (tabComposite != null) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				Control control = item.getControl();
				if (control != null && control instanceof ObjectComposite) {
					ObjectComposite objectComposite = (ObjectComposite) control;
					if (objectComposite.isRunning())
						objectComposite.cancel(true);
				}
			}
		}
	}

	public void showParamMarkSetting(boolean isShow) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.showParamMarkSetting(isShow);
			}
		}
	}

	public void showSQLOutline(boolean isShow) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.showSqlOutline(isShow);
			}
		}
	}
	public void showObjectGeneralDialog() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.showObjectGeneralDialog();
			}
		}
	}
	
	public void setHighlightMarker(boolean isHighlightMarker) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.setHighlightMarker(isHighlightMarker);
			}
		}
	}
	
	public void setBlockSelection(boolean isBlockSelection) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.setBlockSelection(isBlockSelection);
			}
		}
	}
	
	public void sqlFormatting() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.sqlFormatting();
			}
		}
	}
	
	public void toUpperCase() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.toUpperCase();
			}
		}
	}
	
	public void toLowerCase() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.toLowerCase();
			}
		}
	}
	
	public void lineUtils() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.lineUtils();
			}
		}
	}
	
	public void addHintFormat() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.addHintFormat();
			}
		}
	}
	
	public void editorSplit(int type) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.editorSplit(type);
			}
		}
	}

	/**
	 * A dialog result of 0 is taken as confirmation. The chosen SQL replaces the current pane's
	 * text only when that text is blank; otherwise it goes into a new tab so the existing text is
	 * kept.
	 */
	public void openSqlHistoryDialog() {
		TabItem item = getActivedTabItem();
		if (item != null) {
			SQLHistoryDialog dialog = new SQLHistoryDialog(getShell());
			dialog.setConnectionKey(workspaceModel.getConnectionKey());
			if (dialog.open() == 0) {
				Control control = item.getControl();
				if (control instanceof ObjectComposite) {
					ObjectComposite objectComposite = (ObjectComposite) control;
					InputComposite inputComposite = objectComposite.getInputComposite();
					if (inputComposite.getText().trim().length() > 0) {
						objectComposite = addInputTab(null, null, null, null, null);
					}
					objectComposite.setText(dialog.getText());
				}
			}
		}
	}
	
	public void changeResultSash(boolean isHorizontal) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.changeResultSash(isHorizontal);
			}
		}
	}

	public void showMemo(boolean isShow) {
		TabItem item = getActivedTabItem();
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.showMemo(isShow);
			}
		}
	}

	public void transferDataToExcelAsDDE() {
		TabItem item = getActivedTabItem();
		if (item != null && !item.isDisposed()) {
			Control control = item.getControl();
			if (control != null && control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.transferDataToExcelAsDDE();
			}
		}
	}

	/**
	 * Blocked for the same licence pattern as exportToCsv.
	 */
	public void saveAsCsv() {
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		if (licInfo.getCustomerName().matches(".*(?i)(ExampleCustomer).*")) {
			MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_Disable_Function_bySecurity);
			return;
		}
		
		TabItem item = getActivedTabItem();
		if (item != null && !item.isDisposed()) {
			Control control = item.getControl();
			if (control != null && control instanceof ObjectComposite) {
				ObjectComposite composite = (ObjectComposite) control;
				composite.saveAsCsv();
			}
		}
	}

	public boolean workReport(String title, boolean isSaveAs) {
		// Writes an HTML work report of every editor tab. The default directory is the last
		// text-file directory, else the workspace file's directory up to its last backslash, else
		// "/". The configured charset is used, else the platform default, and a BOM is optional.
		// Afterwards the report can be opened with rundll32 on Windows, /usr/bin/open on Mac or
		// xdg-open on Unix and Solaris.
		// Returns false when the dialog or the overwrite is declined.
		boolean result = false;
		
		TabComposite tabComposite = getTabComposite();
		if (tabComposite != null) {
			TabItem items[] = tabComposite.getItems();
			if (items != null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(workspaceModel.getConnectionKey());

				// An empty title still yields a usable default file name.
				if (title == null || title.length() == 0) {
					title = "Workspace Name or SQLIO Name";
				}
				
				String filePath = null;
				String defaultPath = PluginInstance.getInstance().getFilePath("TextFilePath");
				if (defaultPath != null) {
					filePath = defaultPath;
				} else {
					filePath = workspaceModel.getFilePath();
					// Cuts the directory part. For example, C:\work\a.wksp gives C:\work, while a
					// path without a backslash is used whole.
					if (filePath != null && filePath.lastIndexOf("\\") != -1) {
						filePath = filePath.substring(0, filePath.lastIndexOf("\\"));
					}
				}
				if (filePath == null) {
					filePath = "/";
				}

				String fileName = "Angelus WorkReport (" + title + ")";
				String saveFilePath = FileDialogUtils.getSelectedFile(SWT.SAVE, new String[]{"*.html", "*.htm", "*.*"}, NLS_Constants.LABEL_SAVE, filePath, fileName);
				if (saveFilePath != null) {
					if (saveFilePath != null) {
						File file = new File(saveFilePath);
						if (file.exists()) {
							if (!MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
								return false;
							}
						}
					}
					WorkReportModel reportModel = new WorkReportModel(title);
					reportModel.setDbAddress(connInfo.getIpAddress());
					reportModel.setDbPort(connInfo.getPort());
					reportModel.setDbName(connInfo.getDatabase());
					reportModel.setDbUser(connInfo.getUser());
					// Every tab gets an item model, but only ObjectComposite tabs fill it and are
					// added to the report.
					for (int i = 0; i < items.length; i++) {
						String windowTitle = items[i].getText();
						WorkReportModel.WorkReportItemModel windowModel = reportModel.new WorkReportItemModel(windowTitle);
						if (items[i].getControl() instanceof ObjectComposite) {
							ObjectComposite oComposite = (ObjectComposite) items[i].getControl();
							oComposite.workReport(windowModel);
							reportModel.addWorkReportItemModel(windowModel);
						}
					}
					
					String workReportHTML = WorkReportConstants.getWorkReportHTML(reportModel);
					
					OptionsInstance optionsInstance = OptionsInstance.getInstance();

					String newLineChar = System.getProperty("line.separator");
					Charset charset = Charset.defaultCharset();
					String lineSepa = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
					if (lineSepa != null) {
						newLineChar = FileOptionsInfo.getLineSeparator(lineSepa);
					}

					// A missing BOM option stays null, which writeAsFile treats as no BOM.
					Boolean isBom = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
					String csName = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
					if (csName != null) {
						charset = FileOptionsInfo.getCharset(csName);
					}

					// Every CRLF, CR or LF becomes the configured separator; for example, with
					// CRLF configured, "a\nb" becomes "a\r\nb".
					workReportHTML = workReportHTML.replaceAll("(\\r\\n|\\r|\\n)", newLineChar);
					
					// A failed write is only printed here, after writeAsFile has shown its error
					// dialog, and the method still goes on to return true.
					try {
						writeAsFile(saveFilePath, charset, isBom, workReportHTML);
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = true;
					if (MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_CONFIRM_OPEN_WORKREPORT_FILE)) {
						Runtime.getRuntime();
						try {
							if (Hardware4Java.isWindows()) {
								Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", saveFilePath});
							} else if (Hardware4Java.isMac()) {
								Runtime.getRuntime().exec(new String[]{"/usr/bin/open", saveFilePath});
							} else if (Hardware4Java.isUnix() || Hardware4Java.isSolaris()) {
								Runtime.getRuntime().exec(new String[]{"xdg-open", saveFilePath});
							} else {
								throw new Exception("Unknown OS. Could not open file. [" + saveFilePath + "].");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Applies a connection. The selected tab always receives it and an activation event is fired;
	 * other tabs receive it only when they have none yet. Finally it becomes the workspace's
	 * active connection, which tabs created later start with.
	 */
	public void setConnectionModel(ConnectionModel connModel) {
		if (tabComposite != null && !tabComposite.isDisposed()) {
			TabItem activatedItem = getActivedTabItem();
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				if (item != null) {
					if (item.equals(activatedItem)) {
						setConnectionModel(item, connModel);
						pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_SQLWORKSPACE_ACTIVATED", null, null));
						
					} else {
						Control control = item.getControl();
						if (control != null && !control.isDisposed() && control instanceof ObjectComposite) {
							ObjectComposite objectComposite = (ObjectComposite) control;
							ObjectModel objectModel = objectComposite.getModel();
							if (objectModel.getConnectionModel() == null) 
								setConnectionModel(item, connModel);
						}
					}
				}
			}
			workspaceModel.setActivatedConnectionModel(connModel);
		}
	}
	
	/**
	 * Swaps out a replaced connection. Every tab whose connection id equals oldConnId gets
	 * connModel, and the workspace's active connection follows when it was the old one or was
	 * unset. For example, tabs on ids A, A and B with oldConnId A: the first two change and the
	 * third keeps B.
	 */
	public void setConnectionModel(String oldConnId, ConnectionModel connModel) {
		if (tabComposite != null && !tabComposite.isDisposed()) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				if (item != null) {
					Control control = item.getControl();
					if (control != null && !control.isDisposed() && control instanceof ObjectComposite) {
						ObjectComposite objectComposite = (ObjectComposite) control;
						ObjectModel objectModel = objectComposite.getModel();
						String connId = objectModel.getConnId();
						if (connId != null && connId.equals(oldConnId)) {
							setConnectionModel(item, connModel);
						}
					}
				}
			}
			ConnectionModel oldConnModel = workspaceModel.getActivatedConnectionModel();
			if (oldConnModel != null) {
				if (Utils.compareTo(oldConnModel.getConnId(), oldConnId) == 0)
					workspaceModel.setActivatedConnectionModel(connModel);
			} else {
				workspaceModel.setActivatedConnectionModel(connModel);
			}
		}
	}
	
	/**
	 * Sets the tab's connection and its icon: the connection's icon, or the default SQL input icon
	 * for null.
	 */
	private void setConnectionModel(TabItem item, ConnectionModel connModel) {
		if (item != null) {
			Control control = item.getControl();
			if (control != null) {
				if (control instanceof ObjectComposite) {
					ObjectComposite objectComposite = (ObjectComposite) control;
					ObjectModel objectModel = objectComposite.getModel();
					objectModel.setConnectionModel(connModel);
					
					if (connModel != null)
						item.setImage(ImageFactory.getInstance().getImage(connModel.getIcon()));
					else
						item.setImage(ImageFactory.getInstance().getImage("icons/angelus/Workspace/SQLInput.png"));
				}
			}
		}
	}

	/**
	 * Renames the given tab, or the selected one when none is given. A workspace note gets a
	 * dialog that knows the existing titles, and its IFile is renamed too. A tab with a disk path
	 * is renamed by saving it as a new file. An untitled tab only changes its tab text. A changed
	 * title fires PROP_DIRTY true with the pane as source.
	 */
	public void processRenameMenu(CTabItem sourceItem) {
		if(sourceItem != null){
			
		}else{
			sourceItem = getActivedTabItem().getCTabItem();	
		}
		if (sourceItem != null) {
			Control control = sourceItem.getControl();
			TabItem item = (TabItem) sourceItem.getData();
			if (item != null && control != null && control instanceof ObjectComposite) {
				ObjectComposite objectComposite = (ObjectComposite) control;
				ObjectModel objectModel = objectComposite.getModel();
				
				String filePath = objectModel.getFilePath();
				
				String title = item.getText();
				if (title.startsWith("*"))
					title = title.substring(1);
				
				// The existing titles are collected as shown, including any '*' marker.
				TabItem[] items = tabComposite.getItems();
				List<String> titleList = new ArrayList<String>();
				for (int i = 0; i < items.length; i++)
					titleList.add(items[i].getText());
				//sqlNote resource일 경우		
				if(objectModel.getFile() != null) {
					try {
						RenameDialog dialog = new RenameDialog(sourceItem.getParent().getShell());
						dialog.setExistTitleList(titleList);
						dialog.setTitle(title);
						if (dialog.open() == 0) {
							String renameTitle = dialog.getTitle();
							
						    if(objectModel.getFile() != null) {
						    	// The renamed file replaces the old one in the model, so later
						    	// saves write to the new file.
						    	IFile newFile = SQLBrowserHelper.renameSQLNote(objectModel.getFile(), renameTitle);
						    	objectModel.setFile(newFile);
						    }
						    
							// Model title and tab text now agree, so the title check in isDirty
							// does not flag this rename.
							objectModel.setTitle(renameTitle);
							if (title != null && renameTitle != null && !renameTitle.equals(title)) {
								item.setText(renameTitle);
								item.setToolTipText(renameTitle);
								pcsDelegate.firePropertyChange(new PropertyChangeEvent(objectComposite, "PROP_DIRTY", null, Boolean.valueOf(true)));
							}
						}
					} catch (Exception e) {
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, e);
					}
				} else {
					if (filePath != null && filePath.length() > 0) {
						save(true, sourceItem);
					} else {
						RenameDialog dialog = new RenameDialog(sourceItem.getParent().getShell());
						dialog.setExistTitleList(titleList);
						dialog.setTitle(title);
						if (dialog.open() == 0) {
							String renameTitle = dialog.getTitle();
							if (title != null && renameTitle != null && !renameTitle.equals(title)) {
								// Only the tab text changes here and the model keeps its old
								// title, so isDirty reports the tab dirty until resetDirty copies
								// the new title across.
								item.setText(renameTitle);
								item.setToolTipText(renameTitle);
								pcsDelegate.firePropertyChange(new PropertyChangeEvent(objectComposite, "PROP_DIRTY", null, Boolean.valueOf(true)));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Selected tab, or null when the folder is disposed or nothing is selected.
	 */
	private TabItem getActivedTabItem() {
		TabItem rtn = null;

		if (tabComposite != null && !tabComposite.isDisposed())
			rtn = tabComposite.getSelection();
		
		return rtn;
	}

	/**
	 * Recreates one tab per entry of a workspace folder, in map order, each tied to its IFile.
	 * Results are looked up by tab title, the key that getResultDataMap uses on save.
	 */
	public void processOpenWkspResource(LinkedHashMap<String, InputFileModel> inputFileMap, LinkedHashMap<String, Object> resultDataMap) {
		if (inputFileMap != null && inputFileMap.size() > 0) {
			Iterator<String> iter = inputFileMap.keySet().iterator();
			while (iter.hasNext()) {
				String tabId = iter.next();
				InputFileModel inputFileModel = inputFileMap.get(tabId);
				if (inputFileModel != null) {
					ObjectComposite objectComposite = addInputTab(inputFileModel.getTitle(), inputFileModel.getSql(), inputFileModel.getMemo(), inputFileModel.getFile(), null, true, false);
					if (resultDataMap != null) {
						List<Object> resultList = (List<Object>) resultDataMap.get(inputFileModel.getTitle());
						if (resultList != null && resultList.size() > 0)
							objectComposite.openWkspFileResult(resultList, "");	
					}
				}
			}
		}
	}
	
	/**
	 * Recreates tabs from a .wksp file without an IFile or disk path. Results are looked up by the
	 * stored tab ID, the key that getResultData writes.
	 */
	public void processOpenWkspFile(LinkedHashMap<String, InputFileModel> inputFileMap, LinkedHashMap<String, Object> resultDataMap, String filePath) {
		if (inputFileMap != null && inputFileMap.size() > 0) {
			Iterator<String> iter = inputFileMap.keySet().iterator();
			while (iter.hasNext()) {
				String tabId = iter.next();
				InputFileModel inputFileModel = inputFileMap.get(tabId);
				if (inputFileModel != null) {
					ObjectComposite objectComposite = addInputTab(inputFileModel.getTitle(), inputFileModel.getSql(), inputFileModel.getMemo(), (IFile)null, (Charset)null, true, false);
					if (resultDataMap != null) {
						List<Object> resultList = (List<Object>) resultDataMap.get(tabId);
						if (resultList != null && resultList.size() > 0)
							objectComposite.openWkspFileResult(resultList, filePath);	
					}
				}
			}
		}
	}
		
	/**
	 * Saves to a workspace folder, creating one first through NewSQLWorkspaceAction when none
	 * exists. A newly created folder receives every tab, an existing one only the dirty tabs.
	 * Returns the folder name as the new title, or null when anything failed.
	 */
	public String processSaveWorkspaceResource(boolean isSaveAs) {
		String title = null;
		try {
			IFolder wkspFolder = (IFolder)workspaceModel.getWorkspaceResource();
			boolean checkDirty = true;
			if (wkspFolder == null) {
				NewSQLWorkspaceAction act = new NewSQLWorkspaceAction();
				act.setTitle(workspaceModel.getTitle());
				act.run();
				wkspFolder = act.getSQLWorkspaceFolder();
				workspaceModel.setWorkspaceResource(wkspFolder);
				// The folder name is stored as the file path, so the checks that key on a
				// workspace file path treat this as a workspace.
				workspaceModel.setFilePath(wkspFolder.getName());
				checkDirty = false;
			}

			if (wkspFolder != null) {
				saveAsWkspResource(wkspFolder, checkDirty);
				
				title = wkspFolder.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return title;
	}
	public void saveAsWkspResource(IFolder folder) {
		saveAsWkspResource(folder, true);
	}

	/**
	 * For each entry of the input map, keyed by tab title, the note file is reused or created. A
	 * created file is attached to the first tab whose title, without '*', equals the name.
	 * Contents are written as UTF-8 with local history kept, then results are serialized into the
	 * result folder, one file per title. Each entry has its own try, so one failure does not stop
	 * the rest.
	 */
	public void saveAsWkspResource(IFolder folder, boolean checkDirty) {
		try {
			if (tabComposite != null && !tabComposite.isDisposed()) {
				if (folder != null && folder.exists()) {
					LinkedHashMap<String, String> inputDataMap = getInputDataMap(checkDirty);
					Iterator<String> iter = inputDataMap.keySet().iterator();
	
					while (iter.hasNext()) {
						try {
							String name = iter.next();
							IFile file = folder.getFile(name);
							if(file == null || !file.exists()) {
								file = SQLBrowserHelper.createSQLNote(folder, name);
								
								TabItem[] items = tabComposite.getItems();
								for (int i = 0; i < items.length; i++) {
									String title = items[i].getText();
									if (title.indexOf("*") != -1)		// dirty status
										title = title.substring(title.indexOf("*") + 1);
									if (title.equals(name)) {
										if (items[i].getControl() instanceof ObjectComposite) {
											ObjectModel objModel = ((ObjectComposite)items[i].getControl()).getModel();
											objModel.setFile(file);
											break;
										}
									}
								}
							}

							if(file != null && file.exists()) {
								ByteArrayInputStream bis = new ByteArrayInputStream(inputDataMap.get(name).getBytes("utf-8"));
								file.setContents(bis, IResource.KEEP_HISTORY, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					LinkedHashMap<String, List<Object>> resultData = getResultDataMap(checkDirty);
					if (resultData != null && folder != null && folder.exists()) {
						iter = resultData.keySet().iterator();
						// Results always go to the folder's result subfolder, with one file per
						// title.
						IFolder resultFolder = org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper.getResultFolder(folder);
						while (iter.hasNext()) {
							try {
								String name = iter.next();
			
								IFile file = org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper.createSQLNoteResult(resultFolder, name);
			
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								ObjectOutputStream oos = new ObjectOutputStream(bos);
								oos.writeObject(resultData.get(name));
								oos.flush();
			
								ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
								file.setContents(bis, IResource.FORCE, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the path written, or null when the save was cancelled. A save-as with no current
	 * path becomes a plain save, which asks for a location anyway.
	 */
	public String processSaveWorkspaces(String fileName, boolean isSaveAs) {
		String filePath = workspaceModel.getFilePath();
		if(isSaveAs && (filePath == null || filePath.length() == 0))
			isSaveAs = false;

		try {
			filePath = saveAsWkspFile(filePath, fileName, isSaveAs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}
	/**
	 * Builds the whole text first, so a Cancel in getInputData ends the save before any dialog or
	 * write. A location is asked for on save-as or when no path is set, starting from the last
	 * text-file directory or "/"; declining an overwrite returns null. After a successful write
	 * the path becomes the workspace path.
	 */
	private String saveAsWkspFile(String filePath, String defaultFileName, boolean isSaveAs) throws Exception {
		if (tabComposite != null && !tabComposite.isDisposed()) {
			String inputData = getInputData();
			if (inputData == null)
				return null;


			LinkedHashMap<String, List<Object>> resultData = getResultData();
			
			// The header records the byte length of the input text in the platform charset; for
			// example, 2048 bytes gives "#BINARY_POS:2048".
			String fileHeader = "#BINARY_POS:" + (inputData != null ? inputData.getBytes().length  : 0);

			if (isSaveAs || filePath == null || filePath.length() == 0) {
				if (defaultFileName == null)
					defaultFileName = "NEW_WORKSPACE";
				
				if (filePath == null || filePath.length() == 0) {
					String defaultPath = PluginInstance.getInstance().getFilePath("TextFilePath");
					if (defaultPath != null) {
						filePath = defaultPath;
					} else {
						filePath = "/";
					}
				}
				// For save-as, the dialog starts in the folder of the current file.
				filePath = FileDialogUtils.getSelectedFile(SWT.SAVE, new String[]{"*.wksp", "*.*"}, NLS_Constants.LABEL_SAVE_WORKSPACE, isSaveAs ? new File(filePath).getParent() : filePath, defaultFileName);
				if (filePath != null) {
					File file = new File(filePath);
					if (file.exists()) {
						if (!MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Duplicate_file_Overwrite + "\nFile : " + filePath))
							return null;	
					}
				}
			}
			if (filePath != null) {
				try {
					writeWkspFile(filePath, fileHeader, inputData, resultData);
					workspaceModel.setFilePath(filePath);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return filePath;
	}

	private LinkedHashMap<String, String> getInputDataMap() {
		return getInputDataMap(true);
	}
	
	/**
	 * Maps each tab title to its input text, covering only dirty tabs when checkDirty is set; a
	 * null text is stored as an empty string. Tabs with equal titles share one key, so the later
	 * tab wins. With no tabs the result is null.
	 */
	private LinkedHashMap<String, String> getInputDataMap(boolean checkDirty) {
		LinkedHashMap<String, String> inputMap = null;
		
		TabItem items[] = tabComposite.getItems();
		if (items != null && items.length > 0) {
			inputMap = new LinkedHashMap<String, String>();
			for (int i = 0; i < items.length; i++) {
				TabItem item = items[i];
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control != null && control instanceof ObjectComposite) {
						ObjectComposite objectComposite = (ObjectComposite) control;
						if (!checkDirty || objectComposite.isDirty()) {
							ObjectModel objectModel = objectComposite.getModel();
							String data = objectComposite.getInputDataForSQLNoteResource(objectModel.getTitle(), item.getID());
							if (data == null)
								data = "";
							inputMap.put(objectModel.getTitle(), data);
						}
					}
				}
			}
		}
		return inputMap;
	}
	
	/**
	 * Joins every tab's input text inside workspace tags. A tab that still has a disk path
	 * triggers a Yes/No/Cancel prompt: Yes clears the path and includes the tab, No leaves it out,
	 * and Cancel returns null to stop the whole save. With no tabs the result is an empty string.
	 */
	private String getInputData() {
		
		StringBuffer sb = new StringBuffer(0);

		TabItem items[] = tabComposite.getItems();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				TabItem item = items[i];
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control != null && control instanceof ObjectComposite) {
						ObjectComposite objectComposite = (ObjectComposite) control;
						ObjectModel objectModel = objectComposite.getModel();
						int id = SWT.YES;
						if(objectModel.getFilePath() != null) {
							id = MessageDialog.openConfirmWithCancel(getShell(), NLS_Constants.DIALOG_Confirm, objectModel.getFilePath() + "\n" +
									"저장할 Workspace에 파일이 포함되어 있습니다.\n" +
									"저장 시 실제 파일에는 수정된 내용이 적용되지 않습니다.\n" +
									"Workspace로 저장하시겠습니까?" );// TODO L10N
						}
						
						// An empty statement after the NO check leaves that tab out of the text.
						if(id == SWT.CANCEL) 
							return null;
						else if (id == SWT.NO);
						else{
							objectModel.setFilePath(null);
							String data = objectComposite.getInputDataForSQLNoteResource(objectModel.getTitle(), item.getID());
							if (data != null)
								sb.append(data);
						}
					}
				}
			}
			// Two tabs give "\n<workspace>\n" followed by text1, text2 and "</workspace>\n".
			sb.insert(0, "\n" + "<workspace>\n").append("</workspace>\n");
		}
		return sb != null ? sb.toString() : null;
	}

	private LinkedHashMap<String, List<Object>> getResultDataMap() {
		return getResultDataMap(true);
	}
	
	/**
	 * Maps each tab title to its result list, for dirty tabs only or for all tabs when checkDirty
	 * is false; null lists are stored too. Returns null when no entry was added.
	 */
	private LinkedHashMap<String, List<Object>> getResultDataMap(boolean checkDirty) {
		LinkedHashMap<String, List<Object>> resultData = null;

		TabItem items[] = tabComposite.getItems();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				TabItem item = items[i];
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control != null && control instanceof ObjectComposite) {
						ObjectComposite objectComposite = (ObjectComposite) control;
						if (!checkDirty || objectComposite.isDirty()) {
							ObjectModel objectModel = objectComposite.getModel();
							List<Object> data = objectComposite.getResultDataForWkspFile();

							if (resultData == null)
								resultData = new LinkedHashMap<String, List<Object>>();

							resultData.put(objectModel.getTitle(), data);
						}
					}
				}
			}
		}
		return resultData;
	}
	/**
	 * Maps each tab ID to its result list, for every tab that has results; returns null when none
	 * do.
	 */
	private LinkedHashMap<String, List<Object>> getResultData() {
		LinkedHashMap<String, List<Object>> resultData = null;

		TabItem items[] = tabComposite.getItems();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				TabItem item = items[i];
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control != null && control instanceof ObjectComposite) {
						ObjectComposite objectComposite = (ObjectComposite) control;
						List<Object> data = objectComposite.getResultDataForWkspFile();
						
						if (data != null) {
							if (resultData == null)
								resultData = new LinkedHashMap<String, List<Object>>();

							resultData.put(item.getID(), data);
						}
					}
				}
			}
		}
		return resultData;
	}

	/**
	 * File layout: the header text, zero bytes padding it to 100 bytes, the input text in the
	 * platform charset, then the serialized result map. For example, a 16-byte header is followed
	 * by 84 zero bytes, so the serialized block starts at byte 100 plus the recorded length.
	 */
	private void writeWkspFile(String filePath, String fileHeader, String inputData, LinkedHashMap<String, List<Object>> resultData) throws Exception {
		File file = new File(filePath);

		FileUtils.readyToFile(file);

		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos);
			writer.write(fileHeader);
			// The writer is flushed before raw bytes go to fos; otherwise buffered header text
			// could land after the padding.
			writer.flush();
			// The padding is 100 minus the header bytes, so the header must stay within 100 bytes.
			fos.write(new byte[100 - fileHeader.getBytes().length]);
			fos.flush();

			if (inputData != null){
				writer.write(inputData);
				// Flushed before the object stream wraps fos, so the text stays ahead of the
				// serialized data.
				writer.flush();
			}

			oos = new ObjectOutputStream(new BufferedOutputStream(fos));
			// A null result map is still written, as a serialized null.
			oos.writeObject(resultData);
			oos.flush();
			oos.reset();
			
			PluginInstance.getInstance().putFilePath("TextFilePath", file.getParent());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (oos != null)
				oos.close();
			if (writer != null)
				writer.close();
			if (fos != null)
				fos.close();
		}
	}

	public WorkspaceModel getModel() {
		return workspaceModel;
	}

	/**
	 * Releases the model and unregisters the listeners added in setPropertyChangeDelegator before
	 * the widget itself is disposed.
	 */
	public void dispose() {
		workspaceModel.dispose();
		
		pcsDelegate.removePropertyChangeListener(this);
		pcsDelegate.removePropertyChangeListener(toolBar);
		
		super.dispose();
	}

	public TabComposite getTabComposite() {
		return tabComposite;
	}
	
	/**
	 * Returns prefix_N for the smallest N, starting at 0, that no tab uses, ignoring case and a
	 * leading '*'. For example, tabs "SQL_0" and "*sql_1" give "SQL_2". The prefix comes from the
	 * options, or from the NLS label when that is empty.
	 */
	private String makeDefaultInputText() {
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String prefix = optionsInstance.getInputTabPrefix();
		if (prefix == null || prefix.length() == 0)
			prefix = NLS_Constants.LABEL_SQLNOTE;

		String title = null;
		String titlePrefix = prefix + "_";
		
		WorkspaceModel model = getModel();

		String text = null;
		TabItem items[] = tabComposite.getItems();
		for (int i = 0; i < 99999; i++) {
			boolean isMatches = false;
			
			text = titlePrefix + i;
			for (int j = 0; j < items.length; j++) {
				String name = items[j].getText();
				if (name.startsWith("*"))
					name = name.substring(1);
				if (name.equalsIgnoreCase(text)) {
					isMatches = true;
					break;
				}
			}
			if (!isMatches) {
				title = text;
				break;
			}
		}
		return title != null ? title : titlePrefix + "0";
	}
	
	/**
	 * Restores auto-saved tabs. An entry with saved SQL opens a tab with that text and is moved to
	 * the new tab's ID as its key; an entry with only a path reopens that file and keeps its key.
	 * The map is rebuilt in place after the loop because it cannot change while being iterated.
	 * Read errors are printed and skipped.
	 */
	synchronized public void autoSaveFileSetting(LinkedHashMap<String, AutoSaveDataModel> inputMap) {
		if (inputMap != null) {
			LinkedHashMap<String, AutoSaveDataModel> newInputMap = (LinkedHashMap<String, AutoSaveDataModel>) inputMap.clone();
			Iterator<String> iter = inputMap.keySet().iterator();
			
			while (iter.hasNext()) {
				String key = iter.next();
				AutoSaveDataModel inputModel = inputMap.get(key);
				if (inputModel != null) {
					String title = inputModel.getTitle();
					Object fileObj = inputModel.getOriginObject();
					String filePath = inputModel.getFilePath();
					String sql = inputModel.getAutoSaveData();
					
					if (sql != null) {
						addInputTab(title, sql, null, filePath, null);
						
						TabItem item = getActivedTabItem();
						// The active tab at this point is the one addInputTab just selected.
						newInputMap.put(item.getID(), inputModel);//새로운 key로 변경
						newInputMap.remove(key);
					} else {
						//파일을 읽음
						if (filePath != null) {
							try {
								FileInformation fileInfo;
								File readFile = new File(filePath);
								fileInfo = AngelusFileUtils.readTextFile(readFile);
								
								title = fileInfo.getFileName();
								Charset charset = fileInfo.getCharset();
								sql = fileInfo.getText();
								filePath = fileInfo.getFilePath();
								addInputTab(title, sql, null, filePath, charset);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			inputMap.clear();
			inputMap.putAll(newInputMap);
		}
	}

	synchronized public void autoSave() {
		System.out.println("call WorkspaceComposite.autoSave()");
	}
	
	private void openFileAutoSave(TabItem item, String title, String filePath, String sql) {
	}
	public void tabCloseAutoSave(CTabItem cItem) {
	}
	
	/**
	 * Reacts only to ANGELUS_AUTOSAVE; other events on the shared bus are ignored here.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		
		if (property.equals("ANGELUS_AUTOSAVE"))
			autoSave();
	}

	//IModifyCheck
	@Override
	public void resetDirty() {
		// Copies each tab's shown title, without '*', into its model before resetting the pane, so
		// the title comparison in isDirty finds no change afterwards.
		if (tabComposite != null) {
			int itemCount = tabComposite.getItemCount();
			for (int i = 0; i < itemCount; i++) {
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null) {
					String title = tabItem.getText();
					if (title.startsWith("*"))
						title = title.substring(1);
					
					Control control = tabItem.getControl();
					if (control instanceof ObjectComposite) {
						ObjectModel objectModel = ((ObjectComposite)control).getModel();
						objectModel.setTitle(title);
						
						if (control instanceof IModifyCheck) {
							((IModifyCheck) control).resetDirty();
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean isDirty() {
		// Recomputes dirty state tab by tab and rewrites the tab titles as a side effect. A tab is
		// dirty when its pane says so or when its shown title differs from the model title; for
		// example, a tab shown as "Q2" whose model title is "Q1" becomes "*Q2". Returns true when
		// any tab is dirty.
		boolean rtn = false;

		int itemCount = 0;
		
		if (tabComposite != null) {
			itemCount = tabComposite.getItemCount();
			for (int i = 0; i < itemCount; i++) {
				TabItem tabItem = tabComposite.getItem(i);
				if (tabItem != null) {
					String title = tabItem.getText();
					if (title.startsWith("*"))
						title = title.substring(1);
					
					Control control = tabItem.getControl();
					if(control instanceof IModifyCheck) {
						boolean isDirty = ((IModifyCheck) control).isDirty();
						if(!isDirty) {
							String originTitle = null;
							
							if (control instanceof ObjectComposite) {
								originTitle = ((ObjectComposite)control).getModel().getTitle();
							}
							isDirty = Utils.compareTo(originTitle, title) != 0;
						}
						
						if(isDirty) {
							tabItem.setText("*" + title);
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

	@Override
	public boolean isRunning() {
		// True as soon as any live tab's control reports that it is running.
		boolean rtn = false;
		
		if (tabComposite != null && tabComposite.getItemCount() > 0) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if(control !=null && control instanceof ICancelablePart2 && ((ICancelablePart2)control).isRunning()) {
						rtn = true;
						return rtn;
					}
				}
			}
		}
			
		return rtn;
	}

	/**
	 * Vets a tab close in three steps: offer to cancel running work, offer to save changes, then
	 * disable the toolbar when the last tab is closing. Setting event.doit to false keeps the tab
	 * open and skips the later steps.
	 */
	class InputTabListener extends CTabFolder2Adapter {
		public void close(CTabFolderEvent event) {
			Widget widget = event.item;
			if (widget != null && widget instanceof CTabItem) {
				CTabItem item = (CTabItem) widget;
				
				Control control = item.getControl();
				if (event.doit && control instanceof  ICancelablePart2) {
					ICancelablePart2 cancelablePart = (ICancelablePart2)  control;
					if (cancelablePart.isCancelOnCloseNeeded()) {
						// The tab is selected first so the prompt is about the tab on screen.
						Object data = item.getData();
						if (data != null && data instanceof TabItem)
							tabComposite.setSelection((TabItem)data);
						
						if (cancelablePart.promptToCancelOnClose()) {
							cancelablePart.doCancel();
						} else {
							event.doit = false;
						}
					}
				}

				if (event.doit && control instanceof ISaveablePart2 && ((ISaveablePart2)control).isSaveOnCloseNeeded()) {
					Object data = item.getData();
					if (data != null && data instanceof TabItem)
						tabComposite.setSelection((TabItem)data);
					
					// YES saves a workspace note through saveSQLNoteResource and any other tab
					// through doSave; a failed note save or a cancelled monitor keeps the tab. NO
					// closes without saving, and CANCEL keeps the tab.
					switch (((ISaveablePart2)control).promptToSaveOnClose()) {
					case ISaveablePart2.YES:
						if (item.getControl() instanceof ObjectComposite) {
							ObjectComposite comp = (ObjectComposite)item.getControl();
							ObjectModel model = comp.getModel();
							if(model.getFile() != null) {
								if (!saveSQLNoteResource(false, (TabItem)data))
									event.doit = false;
							} else {
								IProgressMonitor pMonitor = PluginInstance.getInstance().getStatusLineManagger().getProgressMonitor();
								// Cleared first because the status-line monitor is shared and may
								// still be marked cancelled from an earlier operation.
								pMonitor.setCanceled(false);
								((ISaveablePart2)control).doSave(pMonitor);
								if (pMonitor.isCanceled())
									event.doit = false;
							}
						}
						break;
					case ISaveablePart2.CANCEL:
						event.doit = false;
						break;
					}
				}
				
				if (event.doit) {
					CTabItem[] items = item.getParent().getItems();
					// A count of 1 means this close removes the last tab.
					if (items == null || items.length == 1)		// last tab
						toolBar.enableToolBarStatus(null);
				}
			}
		}
	}

	@Override
	public void doCancel() {
		// Cancels every running pane and leaves idle ones alone.
		if (tabComposite != null && tabComposite.getItemCount() > 0) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if(control !=null && control instanceof ICancelablePart2) {
						ICancelablePart2 runningCheck = (ICancelablePart2) control;
						if (runningCheck.isRunning())
							runningCheck.doCancel();
					}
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
		// Prompts only the first running pane and returns its answer; returns false when no pane
		// is running.
		boolean rtn = false;

		if (tabComposite != null && tabComposite.getItemCount() > 0) {
			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if(control !=null && control instanceof ICancelablePart2) {
						ICancelablePart2 runningCheck = (ICancelablePart2) control;
						if (runningCheck.isRunning()) {
							if (runningCheck.promptToCancelOnClose()) {
								rtn = true;
								return rtn;
							}
							rtn = false;
							return rtn;
						}
					}
				}
			}			
		}

		return rtn;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Without a .wksp path, each dirty tab is saved as in saveAll, but the first failed save
		// marks the monitor cancelled and stops. With a .wksp path the save goes to the owning
		// view.
		if (workspaceModel.getFilePath() == null) {//without workspace file
			if (tabComposite != null) {
				int itemCount = tabComposite.getItemCount();
				for (int i = 0; i < itemCount; i++) {
					TabItem tabItem = tabComposite.getItem(i);
					if (tabItem != null) {
						Control control = tabItem.getControl();
						if (control instanceof IModifyCheck) {
							boolean isDirty = ((IModifyCheck) control).isDirty();
							if(isDirty){
								boolean rc = false;
								tabComposite.setSelection(tabItem);
								ObjectComposite objectComposite = (ObjectComposite) control;
								String filePath = objectComposite.getModel().getFilePath();
								if (filePath != null && filePath.length() > 0) {
									rc = save(false, tabItem.getCTabItem());
								} else {
									rc = save(true, tabItem.getCTabItem());
								}
								if (!rc) {
									monitor.setCanceled(true);
									return;
								}
							}
						}
					}
				}
			}
		}else if (sqlWorkspace != null){
			saveWorkspace();
		}
	}


	/**
	 * Saves the .wksp through the view; does nothing when there is no path or no view.
	 */
	public void saveWorkspace() {
		if (workspaceModel.getFilePath() != null) {
			if (sqlWorkspace != null)
				sqlWorkspace.saveWorkspace(false, null);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// Delegates to isDirty, so asking also refreshes the '*' markers.
		return isDirty();
	}

	@Override
	public int promptToSaveOnClose() {
		// With a .wksp open, one dialog covers the whole workspace and SWT's YES, NO and CANCEL
		// are mapped to the ISaveablePart2 codes. Otherwise the first dirty tab's own prompt
		// decides. YES is returned when nothing is dirty.
		int rtn = YES;

		if (workspaceModel.getFilePath() != null) {
			int id = MessageDialog.openConfirmWithCancel(getShell(), NLS_Constants.DIALOG_Save_Resource, NLS_Constants.MESSAGE_SaveFile_HasBeenModified);
			switch (id) {
			case SWT.YES:
				rtn = YES;
				break;
			case SWT.NO:
				rtn = NO;
				break;
			case SWT.CANCEL:
				rtn = CANCEL;
				break;
			default:
				break;
			}
		} else {
			if (tabComposite != null) {
				int itemCount = tabComposite.getItemCount();
				for (int i = 0; i < itemCount; i++) {
					TabItem tabItem = tabComposite.getItem(i);
					if (tabItem != null) {
						Control control = tabItem.getControl();
						if(control instanceof ISaveablePart2 && ((ISaveablePart2)control).isDirty()) {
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
	 * Follows a note that moved in the workspace: the first tab whose IFile path equals oldPath is
	 * rebound to newFile, retitled from it with the '*' kept when dirty, and selected.
	 */
	public void moveSQLNote(IPath oldPath, IFile newFile) {
		
		if(oldPath != null && newFile != null && newFile.exists()) {
			TabItem[] items = tabComposite.getItems();
			
			for(int i=0; i<items.length; ++i) {
				
				ObjectComposite comp = (ObjectComposite)items[i].getControl();
				ObjectModel model = comp.getModel();
				
				IFile oldFile = model.getFile();
				if(oldFile != null && oldFile.getFullPath().equals(oldPath)) {
					model.setFile(newFile);
					
					String title = SQLBrowserHelper.getSQLNoteTitle(newFile);
					
					model.setTitle(title);
					
					if(comp.isDirty()) {
						title = "*" + title;
					}
					
					items[i].setText(title);
					tabComposite.setSelection(items[i]);
					break;
				}
			}
		}
	}
	
	/**
	 * Handles a note move relative to the workspace folder. With folder /P/W, moving /P/W/a to
	 * /P/W/b keeps the tab and rebinds it, while a move to /P/X/b or /P/W/sub/b closes the tab.
	 * Nothing happens without a folder resource.
	 */
	public void moveSQLNote_old(IPath oldPath, IFile newFile) {
		IContainer container = (IContainer)workspaceModel.getWorkspaceResource();
		if(container == null) {
			return;
		}
		
		if(oldPath != null && newFile != null && newFile.exists()) {
			IPath containerPath = container.getFullPath();
			IPath newPath = newFile.getFullPath();
			TabItem[] items = tabComposite.getItems();
			
			// Both paths are direct children of the folder, since each has one segment more than
			// the folder.
			if(containerPath.isPrefixOf(oldPath) && containerPath.segmentCount() == oldPath.segmentCount() -1
					&& containerPath.isPrefixOf(newPath) && containerPath.segmentCount() == newPath.segmentCount() -1) {
				for(int i=0; i<items.length; ++i) {
					
					ObjectComposite comp = (ObjectComposite)items[i].getControl();
					ObjectModel model = comp.getModel();
					
					IFile oldFile = model.getFile();
					if(oldFile != null && oldPath.equals(oldFile.getFullPath())) {
						model.setFile(newFile);
						String title = model.getTitle();
						if(comp.isDirty() && comp.isDirty()) {
							title = "*" + title;
						}
						items[i].setText(title);
						tabComposite.setSelection(items[i]);
						return;
					}
				}
			} else if(!containerPath.isPrefixOf(newPath) || (containerPath.isPrefixOf(newPath) && containerPath.segmentCount() != newPath.segmentCount() -1 )) {
				for(int i=0; i<items.length; ++i) {
					
					ObjectComposite comp = (ObjectComposite)items[i].getControl();
					ObjectModel model = comp.getModel();
					
					IFile oldFile = model.getFile();
					if(oldFile != null && oldPath.equals(oldFile.getFullPath())) {
						tabComposite.removeItem(items[i]);
						return;
					}
				}
			} else if(containerPath.isPrefixOf(newPath) && containerPath.segmentCount() == newPath.segmentCount() -1) {
				for(int i=0; i<items.length; ++i) {
					
					ObjectComposite comp = (ObjectComposite)items[i].getControl();
					ObjectModel model = comp.getModel();
					
					IFile oldFile = model.getFile();
					if(oldFile != null && oldPath.equals(oldFile.getFullPath())) {
						model.setFile(newFile);
						String title = model.getTitle();
						if(comp.isDirty() && comp.isDirty()) {
							title = "*" + title;
						}
						items[i].setText(title);
						tabComposite.setSelection(items[i]);
						return;
					}
				}
			}
		}
	}
}
