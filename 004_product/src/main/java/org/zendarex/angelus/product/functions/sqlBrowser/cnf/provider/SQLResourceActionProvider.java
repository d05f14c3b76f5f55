/*
 * Supplies the SQL browser's navigator actions: the toolbar command handlers, the context menu and
 * double-click handling. The constructor builds every action once, with copy and paste sharing a
 * single clipboard, and dispose releases that clipboard. init must run before double-click can
 * work, because it registers the double-click action as the viewer's selection listener and hands
 * it the viewer. Each context-menu group reads the current selection, pushes its first resource
 * into the relevant actions, and inserts them before the "group.new" anchor. The command handlers
 * are inner classes that forward to the shared action instances.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.CloseProjectAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.CopyAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.DeleteAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.ExportAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.ImportFileSystemAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.ImportProjectsAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.NewFolderAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.NewProjectAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.NewSQLNoteAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.NewSQLWorkspaceAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.OpenAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.OpenProjectAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.PasteAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.RefreshAction;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.RenameAction;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ide.ResourceSelectionUtil;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

public class SQLResourceActionProvider extends CommonActionProvider implements IExported {
	/**
	 * Anchor group id for every menu insertion. Each entry goes in front of this group, so entries
	 * appear in the order they are inserted. JFace's insertBefore throws IllegalArgumentException
	 * if the menu has no item with this id.
	 */
	private static final String INSERT_POSITION = "group.new";
	/**
	 * Shared by the paste and copy actions. Created in makeActions and released and nulled in
	 * dispose.
	 */
	private Clipboard clipboard;
	private NewProjectAction	newProjectAction;
	private NewFolderAction		newFolderAction;
	private NewSQLWorkspaceAction	newSqlWkspAction;
	private NewSQLNoteAction	newSqlNoteAction;
	private OpenAction			openAction;
	private CopyAction			copyAction;
	private PasteAction			pasteAction;
	private DeleteAction		deleteAction;
	private RenameAction		renameAction;
	private ImportProjectsAction	importProjectsAction;
	private ImportFileSystemAction	importFileSystemAction;
	private ExportAction		exportAction;
	private RefreshAction		refreshAction;
	private CloseProjectAction	closeProjectAction;
	private OpenProjectAction	openProjectAction;

	/**
	 * The handlers are created at field initialisation, before the constructor body runs. They
	 * read the outer action fields only when they run, and null-check them then.
	 */
	private CopyHandler			copyHandler = new CopyHandler();
	private PasteHandler		pasteHandler = new PasteHandler();
	private DeleteHandler		deleteHandler = new DeleteHandler();
	private RefreshHandler		refreshHandler = new RefreshHandler();
	private RenameHandler		renameHandler = new RenameHandler();
	/**
	 * Serves as a selection listener, via init, and as the handler for the navigator's global Open
	 * command, via fillActionBars.
	 */
	private DoubleClickAction	doubleClickAction;

	public SQLResourceActionProvider() {
		// Builds every action up front so that init and fillActionBars never meet a null
		// doubleClickAction or rename target.
		makeActions();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator.ICommonActionExtensionSite)
	 */
	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);

		// Connect to the viewer
		aSite.getStructuredViewer().addSelectionChangedListener(doubleClickAction);
		if( aSite.getStructuredViewer() instanceof CommonViewer ) {
			doubleClickAction.setViewer((CommonViewer) aSite.getStructuredViewer());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#dispose()
	 */
	public void dispose() {

		// Dispose the clipboard
		if( clipboard != null ) {
			clipboard.dispose();
			// Nulling the field makes a second dispose call skip the clipboard.
			clipboard = null;
		}

		// Hand over to super
		super.dispose();
	}

	private void makeActions() {
		// The clipboard is bound to the default display, whichever thread that display belongs to.
		clipboard = new Clipboard(Display.getDefault());

		newProjectAction = new NewProjectAction();
		newFolderAction  = new NewFolderAction();
		newSqlWkspAction = new NewSQLWorkspaceAction();
		newSqlNoteAction = new NewSQLNoteAction();

		openAction = new OpenAction();

		pasteAction = new PasteAction(clipboard);
		// The paste action must exist first, because the copy action receives it at construction.
		copyAction = new CopyAction(clipboard,pasteAction);

		deleteAction = new DeleteAction();
		renameAction = new RenameAction();

		importProjectsAction = new ImportProjectsAction();
		importFileSystemAction = new ImportFileSystemAction();

		exportAction = new ExportAction();
		refreshAction = new RefreshAction();

		closeProjectAction = new CloseProjectAction();
		openProjectAction = new OpenProjectAction();
		doubleClickAction = new DoubleClickAction();

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);

		// Enable copy
		actionBars.setGlobalActionHandler("SQLBrowserView.CopyCommand", copyHandler);

		// Enable paste
		actionBars.setGlobalActionHandler("SQLBrowserView.PasteCommand", pasteHandler);

		// Enable delete
		actionBars.setGlobalActionHandler("SQLBrowserView.DeleteCommand", deleteHandler);

		// Enable refresh
		actionBars.setGlobalActionHandler("SQLBrowserView.RefreshCommand", refreshHandler);

		// Enable rename
		renameHandler.setViewer(getActionSite().getStructuredViewer());
		// The viewer is given to the rename handler before binding, so it can read the selection
		// when the command fires.
		actionBars.setGlobalActionHandler("SQLBrowserView.RenameCommand", renameHandler);

		// Binds the navigator's Open command, such as Enter on a tree item, to the same
		// expand-and-open behaviour used on double-click.
		actionBars.setGlobalActionHandler("org.eclipse.ui.navigator.Open", doubleClickAction);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		// The groups are added in this order: New, Open, Edit, Import/Export, then Refresh and
		// open/close project. Each insertion lands before the anchor, so the groups keep this
		// order, divided by the separators.
		fillContextMenu_New(menu);
		menu.insertBefore(INSERT_POSITION, new Separator());
		fillContextMenu_Open(menu);
		menu.insertBefore(INSERT_POSITION, new Separator());
		fillContextMenu_Edit(menu);
		menu.insertBefore(INSERT_POSITION, new Separator());
		fillContextMenu_ImportExport(menu);
		menu.insertBefore(INSERT_POSITION, new Separator());
		fillContextMenu_Etc(menu);
	}

	private void fillContextMenu_New(IMenuManager menu) {
		// The New submenu is offered for zero or one selected item. With an empty selection,
		// getFirstElement yields null and that null is what is handed to the actions.
		ISelection selection = this.getActionSite().getStructuredViewer().getSelection();
		/////////////
		// NEW
		// Enable for at most one selected resource
		if( selection instanceof TreeSelection && ((TreeSelection) selection).size() <= 1 ) {

		    IMenuManager menuMngr = null;
	    	try {
				// If the element is not an IResource, this cast throws and the catch below drops
				// the whole New submenu.
				IResource resource = (IResource) ((TreeSelection) selection).getFirstElement();

				menuMngr = new MenuManager(NLS_Constants.TEXT_NewCreate);
				menuMngr.add(newProjectAction);
				// Folder and SQL workspace creation are withheld when the selected resource is a
				// SQL workspace. New project and new SQL note are always offered.
				if( !SQLBrowserHelper.isSQLWorkspace(resource) ) {
					newFolderAction.setResource(resource);
					menuMngr.add(newFolderAction);
					newSqlWkspAction.setResource(resource);
					menuMngr.add(newSqlWkspAction);
				}
				newSqlNoteAction.setResource(resource);
				menuMngr.add(newSqlNoteAction);

			}
			catch (Exception e) {
				e.printStackTrace();
				// Discarding the half-built submenu keeps a partial New menu from being inserted.
				menuMngr = null;
			}

			// Add the menu-manager
			if( menuMngr != null ) {
				menu.insertBefore(INSERT_POSITION, menuMngr);
			}
		}
	}

	private void fillContextMenu_Open(IMenuManager menu) {
		ISelection selection = this.getActionSite().getStructuredViewer().getSelection();
		/////////////
		// OPEN
		// Check if we have one tree-item selected. If so, let's see if we can open this one
		if( selection instanceof TreeSelection && ((TreeSelection) selection).size() == 1 ) {
			// Open is only offered for exactly one selected item, and only when it is a SQL
			// workspace or SQL note.
			IResource resource = (IResource) ((TreeSelection) selection).getFirstElement();
			if( SQLBrowserHelper.isSQLWorkspace(resource) || SQLBrowserHelper.isSQLNote(resource)) {
				openAction.setResource(resource);
				menu.insertBefore(INSERT_POSITION, openAction);
			}
		}
	}

    @SuppressWarnings("unchecked")
	private void fillContextMenu_Edit(IMenuManager menu) {
        // This method reads the selection from the action context rather than the viewer, and it
        // later assumes that selection is a TreeSelection.
        IStructuredSelection selection = (IStructuredSelection) this.getContext().getSelection();
		/////////////
        // copy, paste, delete and rename
        IResource resource = (IResource) ((TreeSelection) selection).getFirstElement();

        // This is true only for a non-empty selection made entirely of files, folders or projects.
        // For example, one file plus one folder passes, while an empty selection does not. It
        // gates delete and rename only.
        boolean anyResourceSelected = !selection.isEmpty() && ResourceSelectionUtil.allResourcesAreOfType(selection,IResource.FILE|IResource.FOLDER|IResource.PROJECT);

        // Copy and paste are always added; selectionChanged lets each one update its own state
        // from the selection.
        copyAction.selectionChanged(selection);
        menu.insertBefore(INSERT_POSITION, copyAction);

        pasteAction.selectionChanged(selection);
        menu.insertBefore(INSERT_POSITION, pasteAction);

        if (anyResourceSelected) {
            deleteAction.selectionChanged(selection);
            menu.insertBefore(INSERT_POSITION, deleteAction);
        }

        if (anyResourceSelected) {
        	// Rename acts on the first selected element only, even when several are selected.
        	renameAction.setSelectResource(resource);
            menu.insertBefore(INSERT_POSITION, renameAction);
        }
	}

	private void fillContextMenu_ImportExport(IMenuManager menu) {
		ISelection selection = this.getActionSite().getStructuredViewer().getSelection();

		/////////////
		// IMPORT / EXPORT
        IResource resource = (IResource) ((TreeSelection) selection).getFirstElement();
        MenuManager menuMngr = new MenuManager(NLS_Constants.LABEL_IMPORT);
        // The Import submenu always appears, with this icon, and holds project import and
        // file-system import.
        menuMngr.setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/import_wiz.png"));

        menuMngr.add(importProjectsAction);
        importFileSystemAction.setSelectedResource(resource);
        menuMngr.add(importFileSystemAction);

        menu.insertBefore(INSERT_POSITION, menuMngr);

        // Export is always added and receives the first selected resource, which is null for an
        // empty selection.
        exportAction.setResource(resource);
		menu.insertBefore(INSERT_POSITION, exportAction);
	}

	private void fillContextMenu_Etc(IMenuManager menu) {
		ISelection selection = this.getActionSite().getStructuredViewer().getSelection();
		/////////////
		// REFRESH, OPEN/CLOSE
        IResource resource = (IResource) ((TreeSelection) selection).getFirstElement();
		// Refresh is added regardless of the selection.
		menu.insertBefore(INSERT_POSITION, refreshAction);

		// For a selected project, exactly one of Close or Open is added, depending on whether the
		// project is currently open.
		if( resource instanceof IProject ) {
			IProject project = (IProject) resource;
			if (project.isOpen()) {
				closeProjectAction.setProject(project);
				menu.insertBefore(INSERT_POSITION, closeProjectAction);
			}
			else {
				openProjectAction.setProject(project);
				menu.insertBefore(INSERT_POSITION, openProjectAction);
			}
		}
	}

	/**
	 * Forces the edit actions to determine their state.
	 *
	 * @see org.eclipse.ui.navigator.CommonActionProvider#updateActionBars()
	 */
	public void updateActionBars() {
		// Only copy, paste and delete are refreshed here. Rename gets its resource when the menu
		// is built or the command runs.
		IStructuredSelection selection = (IStructuredSelection) this.getContext().getSelection();
		copyAction.selectionChanged(selection);
		pasteAction.selectionChanged(selection);
		deleteAction.selectionChanged(selection);
	}

	/**
	 * Handler for the copy command
	 */
    class CopyHandler extends Action {
    	public CopyHandler() {
    		// This definition id matches the key used in fillActionBars. runWithEvent ignores the
    		// event and delegates to the shared copy action.
    		setActionDefinitionId("SQLBrowserView.CopyCommand");
    	}
        public void runWithEvent(Event event) {
            if (copyAction != null) {
            	copyAction.run();
            }
        }
    }

	/**
	 * Handler for the paste command
	 */
    class PasteHandler extends Action {
    	public PasteHandler() {
    		// Same pattern as the copy handler, delegating to the shared paste action, which uses
    		// the same clipboard.
    		setActionDefinitionId("SQLBrowserView.PasteCommand");
    	}
        public void runWithEvent(Event event) {
            if (pasteAction != null) {
            	pasteAction.run();
            }
        }
    }

	/**
	 * Handler for the delete command
	 */
    class DeleteHandler extends Action {
    	public DeleteHandler() {
    		// Delegates to the shared delete action, whose selection was last set by the context
    		// menu or updateActionBars.
    		setActionDefinitionId("SQLBrowserView.DeleteCommand");
    	}
        public void runWithEvent(Event event) {
            if (deleteAction != null) {
            	deleteAction.run();
            }
        }
    }

	/**
	 * Handler for the refresh command
	 */
    class RefreshHandler extends Action {
    	public RefreshHandler() {
    		// Delegates to the shared refresh action without passing it any selection.
    		setActionDefinitionId("SQLBrowserView.RefreshCommand");
    	}
        public void runWithEvent(Event event) {
            if (refreshAction != null) {
            	refreshAction.run();
            }
        }
    }

	/**
	 * Handler for the rename command
	 */
    class RenameHandler extends Action {
    	/**
    	 * Null until fillActionBars calls setViewer; until then the rename command does nothing.
    	 */
    	private StructuredViewer viewer;
    	public RenameHandler() {
    		setActionDefinitionId("SQLBrowserView.RenameCommand");
    	}
        public void runWithEvent(Event event) {
            // The selection is read from the viewer at the moment the command runs, so renaming
            // works without the context menu having been opened.
            if (viewer != null && viewer.getSelection() != null) {
                ISelection selection = viewer.getSelection();
                // Get resource
                IResource resource = (IResource) ((TreeSelection) selection).getFirstElement();
                // And go for the rename

                renameAction.setSelectResource(resource);
                renameAction.run();
            }
        }

		public void setViewer(StructuredViewer viewer) { this.viewer = viewer; }
    }

	/**
	 * Expands the selected resource on double click and opens SQL workspaces and notes
	 */
    class DoubleClickAction extends Action implements ISelectionChangedListener {
    	private CommonViewer viewer;
    	/**
    	 * Holds the most recent structured selection reported by the viewer, and stays null until
    	 * the first such event.
    	 */
    	private IStructuredSelection selection = null;

    	public void setViewer(CommonViewer viewer) { this.viewer = viewer; }

        public void run() {
    		if( this.selection != null && viewer != null ) {
				// Ggf. expanden
				IResource resource = (IResource) selection.getFirstElement();
				// Expansion comes first, so a double-clicked folder or project opens in the tree
				// whether or not it can also be opened in an editor.
				if( viewer.isExpandable(resource) ) {
					viewer.setExpandedState(resource, true);
				}

        		if( SQLBrowserHelper.isSQLWorkspace(resource) || SQLBrowserHelper.isSQLNote(resource)) {
        			// A fresh OpenAction is used here, so the resource set on the shared
        			// context-menu openAction is left untouched.
        			OpenAction action = new OpenAction();
        			action.setResource(resource);
        			action.run();
        		}
            }
        }

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			// A selection that is not structured is ignored, and the previously recorded one is
			// kept.
			if( event.getSelection() instanceof IStructuredSelection) {
				this.selection = (IStructuredSelection) event.getSelection();
			}
		}
    }
}
