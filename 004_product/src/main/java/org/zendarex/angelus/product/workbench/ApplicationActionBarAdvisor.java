/*
 * Builds the menus and toolbar of a workbench window. makeActions runs first: it creates one
 * instance of each action and registers it with this advisor. fillMenuBar and fillCoolBar then
 * place those same instances, so one action, such as the connect action, appears in both the
 * Database menu and the toolbar. Quit, preferences and about come from ActionFactory bound to the
 * window, and the rest are the product's own actions.
 */
package org.zendarex.angelus.product.workbench;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.workbench.actions.DBConnectAction;
import org.zendarex.angelus.product.workbench.actions.LicenseRegistrationAction;
import org.zendarex.angelus.product.workbench.actions.ShowHelpAction;
import org.zendarex.angelus.product.workbench.actions.ShowIntroAction;
import org.zendarex.angelus.product.workbench.actions.ShowSQLBrowserAction;
import org.zendarex.angelus.product.workbench.actions.ShowSQLWorkspaceAction;
import org.zendarex.angelus.product.workbench.actions.team.ShowCVSRepositoryAction;
import org.zendarex.angelus.product.workbench.actions.team.ShowGitRepositoryAction;
import org.zendarex.angelus.product.workbench.actions.team.ShowSVNRepositoryAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.handlers.IActionCommandMappingService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use them
	// in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
	private IWorkbenchAction sqlWorkspaceAction;
	private IWorkbenchAction licenseAction;
	private IWorkbenchAction quitAction;
	private IWorkbenchAction connectAction;
	private IWorkbenchAction showSQLBrowserAction;
	private IWorkbenchAction preferencesAction;
	private IWorkbenchAction helpContentsAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction showIntroAction;
	private IWorkbenchAction showCVSRepositoryAction;
	private IWorkbenchAction showGitRepositoryAction;
	private IWorkbenchAction showSVNRepositoryAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(final IWorkbenchWindow window) {
		// register global command handlers so that they work
		// even when actions not visible

        IActionCommandMappingService acms = window.getService(IActionCommandMappingService.class);
        // Each mapping ties a standard action id (cut, copy, paste, delete) to its workbench
        // command id, so handlers that views register under the action id answer the matching
        // commands.
        acms.map(ActionFactory.CUT.getId(), ActionFactory.CUT.getCommandId());
        acms.map(ActionFactory.COPY.getId(), ActionFactory.COPY.getCommandId());
        acms.map(ActionFactory.PASTE.getId(), ActionFactory.PASTE.getCommandId());
        acms.map(ActionFactory.DELETE.getId(), ActionFactory.DELETE.getCommandId());

        // Each action is registered right after it is created, which ties its lifetime and key
        // bindings to this advisor. The fill methods must use these fields, because creating
        // actions there would give unregistered copies each time the bars are filled.
        licenseAction = new LicenseRegistrationAction();
		register(licenseAction);
		
		// ActionFactory actions are created for this window, so quit, preferences and about act on
		// it.
		quitAction = ActionFactory.QUIT.create(window);
		register(quitAction);

		connectAction = new DBConnectAction();
		register(connectAction);

		sqlWorkspaceAction = new ShowSQLWorkspaceAction();
		register(sqlWorkspaceAction);
		
		showSQLBrowserAction = new ShowSQLBrowserAction();
		register(showSQLBrowserAction);

		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);

		showCVSRepositoryAction = new ShowCVSRepositoryAction();
		register(showCVSRepositoryAction);
		
		showGitRepositoryAction = new ShowGitRepositoryAction();
		register(showGitRepositoryAction);
		
		showSVNRepositoryAction = new ShowSVNRepositoryAction();
		register(showSVNRepositoryAction);
		
		helpContentsAction = new ShowHelpAction();
		register(helpContentsAction);
		
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);
		
		showIntroAction = new ShowIntroAction();
		register(showIntroAction);
	}

	/**
	 * Menus are added left to right in call order: File, Database, View, Help. The version check
	 * leads to that same sequence in either branch.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {
		PluginInstance plugInst = PluginInstance.getInstance();
		if ( plugInst.getExecutingVersion() == PluginInstance.EXECUTING_ANGELUS ) {
			fillFileMenu(menuBar);
			fillDatabaseMenu(menuBar);
			fillWindowMenu(menuBar);
			fillHelpMenu(menuBar);
		} else {
			fillFileMenu(menuBar);
			fillDatabaseMenu(menuBar);
			fillWindowMenu(menuBar);
			fillHelpMenu(menuBar);
		}
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// The base contribution comes first, so its items sit before the "main" toolbar added
		// below.
		super.fillCoolBar(coolBar);

		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		coolBar.add(new ToolBarContributionItem(toolbar, "main"));
         
		// Toolbar groups, split by separators: connect; then SQL browser, SQL workspace and intro;
		// then help.
		toolbar.add(connectAction);
		toolbar.add(new Separator());
		toolbar.add(showSQLBrowserAction);
		toolbar.add(sqlWorkspaceAction);
		toolbar.add(showIntroAction);
		toolbar.add(new Separator());
		toolbar.add(helpContentsAction);
	}

	private void fillFileMenu(IMenuManager menuBar) {
		// The second argument is the id by which other contributions can find this menu, and "&"
		// marks its mnemonic letter.
		MenuManager menuMngr = new MenuManager("&File", "file");
		
		menuMngr.add(preferencesAction);
		menuMngr.add(licenseAction);
		menuMngr.add(new Separator());
		menuMngr.add(quitAction);
		
		menuBar.add(menuMngr);			
	}
	
	private void fillDatabaseMenu(IMenuManager menuBar) {
		MenuManager menuMngr = new MenuManager("&Database", "database");
		
		menuMngr.add(connectAction);
		
		menuBar.add(menuMngr);			
	}

	/**
	 * Despite the method name, this builds the menu labelled View with id "view": the two SQL
	 * views, a separator, then a Team submenu with the three repository actions.
	 */
	private void fillWindowMenu(IMenuManager menuBar) {
		MenuManager menuMngr = new MenuManager("&View", "view");
		
		menuMngr.add(showSQLBrowserAction);
		menuMngr.add(sqlWorkspaceAction);
		
		menuMngr.add(new Separator());
		// The Team submenu is created without an id, so contributions cannot find it by id.
		MenuManager teamMenuMngr = new MenuManager("Team");

		teamMenuMngr.add(showCVSRepositoryAction);
		teamMenuMngr.add(showGitRepositoryAction);
		teamMenuMngr.add(showSVNRepositoryAction);

		menuMngr.add(teamMenuMngr);
		
		menuBar.add(menuMngr);			
	}

	private void fillHelpMenu(IMenuManager menuBar) {
		MenuManager menuMngr = new MenuManager("&Help", "help");
		
		menuMngr.add(helpContentsAction);
		
		menuMngr.add(new Separator());
		// The separator named "additions" is the standard slot for items contributed by plug-ins,
		// between help contents and About.
		menuMngr.add(new Separator("additions"));
		menuMngr.add(new Separator());
		
		menuMngr.add(aboutAction);
		
		menuBar.add(menuMngr);			
	}
	
	/**
	 * Wraps the given id, command id and label in a parameter object with no icons, mnemonic or
	 * tooltip, marked visible.
	 */
	private CommandContributionItem createCommandContributionItem(String id, String commandId, String label) {
		CommandContributionItemParameter itemParam = new CommandContributionItemParameter(PlatformUI.getWorkbench(), id, commandId, null, null, null, null, label, null, null, 8, null, true);
		return new CommandContributionItem(itemParam);
	}
}
