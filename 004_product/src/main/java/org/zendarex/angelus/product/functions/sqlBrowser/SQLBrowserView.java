/*
 * Builds a two-tab view. The first tab holds an Eclipse Common Navigator tree of workspace
 * resources and the second holds a file explorer. Browser settings are read from a serialized file
 * before any widget is made and written back on dispose, so getSQLBrowserInfo always has an object
 * while the view is alive. Once the base class has created the tree viewer, the view activates its
 * UI context, builds a listener that keeps the tree selection in step with an activated SQL
 * workspace, and wires drag and drop and the sorter. Each of these needs that viewer to exist.
 */
package org.zendarex.angelus.product.functions.sqlBrowser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserInfo;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.dnd.SQLResourceDropAdapterAssistant;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter.SQLResourceSorter;
import org.zendarex.angelus.product.functions.sqlBrowser.filesystem.FileExplorer;
import org.zendarex.angelus.product.functions.sqlBrowser.misc.DummyResource;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorDnDService;

@SuppressWarnings("restriction")
public class SQLBrowserView extends CommonNavigator implements IExported {
	/**
	 * Path relative to the workspace instance location where the settings object is serialized.
	 */
	private static final String INFO_PATH = ".angelus/.sqlBrowserInfo";
	private TabComposite tabComp;
	private Composite wkspTabComp;
	private Composite feTabComp;
	private FileExplorer fileExplorer;
	/**
	 * Token from activating the view's context, kept so dispose can deactivate that same
	 * activation; it stays null if activation never ran.
	 */
	private IContextActivation ctxtAct = null;
	
	/**
	 * A single sorter instance is installed on the tree and also handed out by getSorter, so
	 * changes made through either one affect the live viewer.
	 */
	private SQLResourceSorter sorter = new SQLResourceSorter();
	/**
	 * Built in prepareListener but not registered by this class; others obtain it through
	 * getPropertyChangeListener.
	 */
	private PropertyChangeListener pcsListener = null;
	
	/**
	 * Never null once loadInfo has run, because loadInfo falls back to a fresh object.
	 */
	private SQLBrowserInfo sqlBrowseInfo;

	@Override
	public void createPartControl(Composite aParent) {
		GridLayout layout = new GridLayout(1, true);
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		aParent.setLayout(layout);
		// Loaded before any child widget is built, so getSQLBrowserInfo already returns an object
		// to anything created below.
		loadInfo();
		
		tabComp = new TabComposite(aParent, SWT.TOP, true, true);
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// wksp tabitem
		wkspTabComp = new Composite(tabComp, SWT.NONE);
		wkspTabComp.setLayout(new FillLayout());
		TabItem ti = tabComp.addItem(SWT.NONE);
		ti.setText("Workspace");
		ti.setControl(wkspTabComp);
		// common navigator
		super.createPartControl(wkspTabComp);
		// style
		CommonViewer viewer = getCommonViewer();
		// The base call above builds the viewer through createCommonViewerObject, so this is a
		// SQLBrowserViewer. It is registered with the shared style manager and expanded two levels
		// below its input.
		if(viewer != null) {
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			optionsInstance.getResourceStyleManager().addViewer(getCommonViewer());
			viewer.expandToLevel(2);
		}
		
		// file explorer tabitem
		feTabComp = new Composite(tabComp, SWT.NONE);
		feTabComp.setLayout(new FillLayout());
		TabItem ti1 = tabComp.addItem(SWT.NONE);
		ti1.setText("File Explorer");
		ti1.setControl(feTabComp);
		// file explorer view
		fileExplorer = new FileExplorer(feTabComp, this);
		// Selects the workspace tab so the navigator is what shows first.
		tabComp.setSelectItem(0);
		
		// context
		activateContext();
		// listener
		prepareListener();
		// dnd
		prepareDND();
	}
	
	@Override
	public void dispose() {
		// Settings are saved and the context released before super.dispose, while getSite still
		// provides the context service.
		storeInfo();
		deactivateContext();
		super.dispose();
	}
	
	private void loadInfo() {
		try {
			File file = null;
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			// TODO should handle the error
			if(workspacePath == null)
				workspacePath = "";
			// The info path is joined to the instance location's file path as plain text, so any
			// separator has to come from that path.
			file = new File(workspacePath + INFO_PATH);
			sqlBrowseInfo = (SQLBrowserInfo) FileUtils.readObjectFromFile(file);
		} catch(Exception e) {
			e.printStackTrace();
			sqlBrowseInfo = null;
		} finally {
			// Whether the read threw or returned null, a default SQLBrowserInfo takes its place.
			if(sqlBrowseInfo == null)
				sqlBrowseInfo = new SQLBrowserInfo();
		}
	}
	
	private void storeInfo() {
		try {
			File file = null;
			String workspacePath = Platform.getInstanceLocation().getURL().getFile();
			// TODO should handle the error
			if(workspacePath == null)
				workspacePath = "";
			file = new File(workspacePath + INFO_PATH);
			if(sqlBrowseInfo != null)
				FileUtils.writeObjectToFile(file, sqlBrowseInfo);
		} catch(Exception e) {
			// Failures are printed and swallowed, so dispose still goes on to deactivate the
			// context and dispose the base view.
			e.printStackTrace();
		}
	}
	
	public void refresh(IResource resource) {
		getCommonViewer().refresh(resource);
	}
	
	private void activateContext() {
		IContextService ctxtService = getSite().getService(IContextService.class);
		// Activating this context id turns on the handlers and key bindings declared for it while
		// the view is open.
		ctxtAct = ctxtService.activateContext("SQLBrowserViewContext");
	}
	
	private void deactivateContext() {
		// The guard covers the case where createPartControl never reached activateContext, which
		// leaves no token.
		if(ctxtAct != null) {
			IContextService ctxtService = getSite().getService(IContextService.class);
			ctxtService.deactivateContext(ctxtAct);
		}
	}
	
	private void prepareListener() {
		pcsListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the workspace-activated event from an ObjectComposite is handled. Its
				// model's file is then selected and revealed in the tree, and events with no model
				// or no file are ignored.
				if("PROP_SQLWORKSPACE_ACTIVATED".equals(evt.getPropertyName())
						&& (evt.getSource() instanceof ObjectComposite)) {
					ObjectComposite objComp = (ObjectComposite)evt.getSource();
					ObjectModel objModel = objComp.getModel();
					if((objModel != null) && (objModel.getFile() != null)) {
						getCommonViewer().setSelection(new StructuredSelection(objModel.getFile()), true);
					}
				}
			}
		};
	}
	
	private void prepareDND() {
		INavigatorDnDService dndSvc = getCommonViewer().getNavigatorContentService().getDnDService();
		// A DummyResource is passed as both drop target and dragged selection so the DnD service
		// returns the drop assistants bound to that resource type.
		CommonDropAdapterAssistant[] dropAssist = dndSvc.findCommonDropAdapterAssistants(new DummyResource(null), 
				new StructuredSelection(new DummyResource(null)));
		// The viewer is handed over only when exactly one assistant comes back and it is the SQL
		// one; otherwise nothing is wired.
		if((dropAssist != null) && (dropAssist.length == 1) && (dropAssist[0] instanceof SQLResourceDropAdapterAssistant))
			((SQLResourceDropAdapterAssistant)dropAssist[0]).setViewer(getCommonViewer());
		
		// The sort mode is read once here from the sort command's radio state, and only then is
		// the sorter set on the viewer.
		sorter.setSortByDND(getEnableSortByDND());
		getCommonViewer().setSorter(sorter);
	}
	
	private boolean getEnableSortByDND() {
		boolean value = false;
		
		try {
			ICommandService cmdSvc = PlatformUI.getWorkbench().getService(ICommandService.class);
			if(cmdSvc != null) {
				Command cmd = cmdSvc.getCommand("SQLBrowserView.SortMenuCommand");
				if(cmd != null) {
					State state = cmd.getState("org.eclipse.ui.commands.radioState");
					// The radio state holds a string, and Boolean.valueOf gives true only for
					// "true" in any letter case. If the state is missing, getValue fails on null
					// and the catch returns false.
					value = Boolean.valueOf((String)state.getValue());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			value = false;
		}

		return value;
	}
	
	public PropertyChangeListener getPropertyChangeListener() {
		return pcsListener;
	}

	public SQLResourceSorter getSorter() {
		return sorter;
	}
	
	// override
	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) {
		// Substitutes SQLBrowserViewer so the drop adapter it creates can be fetched later. The
		// tree allows multiple selection and has both scroll bars.
		return new SQLBrowserViewer(getViewSite().getId(), aParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}
	
	public SQLBrowserInfo getSQLBrowserInfo() {
		return sqlBrowseInfo;
	}
}
