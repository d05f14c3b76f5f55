/*
 * Tailors the Eclipse workbench for the product through two independent calls.
 * removeUnusedPreferencePages drops a fixed list of preference pages from the workbench preference
 * manager, and applyDefaults writes settings into other plugins' preference stores in four steps:
 * team synchronize perspective, label decorators, lightweight refresh and the automatic update
 * schedule. Each step catches and prints its own exceptions, so one failing plugin does not stop
 * the later steps.
 */
package org.zendarex.angelus.product.preferences;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.equinox.internal.p2.ui.sdk.scheduler.AutomaticUpdatePlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.team.internal.ccvs.ui.CVSUIPlugin;
import org.eclipse.team.internal.ui.TeamUIPlugin;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.decorators.DecoratorDefinition;
import org.eclipse.ui.internal.decorators.DecoratorManager;

/**
 * Class to configure Eclipse preference pages and default preferences
 */
@SuppressWarnings({ "restriction", "unchecked" })
public class PreferenceSetup 
{
	// Used by configureDecorators for every text-format value it writes, for both the CVS and the
	// Git decorator.
	public static IPreferenceStore getCvsPreferenceStore()
	{
		return CVSUIPlugin.getPlugin().getPreferenceStore();
	}
	
	// PreferenceManager.remove takes a path, so a page nested under another is named as
	// parent/child, as the last removal does; a path that is not present returns null rather than
	// failing.
	public static void removeUnusedPreferencePages()
	{
		// One try covers every removal, so an exception thrown by any of them skips the ones after
		// it.
		try
		{
			PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
			// 移除工作台
			manager.remove("org.eclipse.ui.preferencePages.Workbench");
			// 移除浏览器
			manager.remove("org.eclipse.help.ui.browsersPreferencePage");
			// 移除SSH
			manager.remove("org.eclipse.jsch.ui.SSHPreferences");
			// 移除团队
			manager.remove("org.eclipse.team.ui.TeamPreferences");
			// 移除P2安装/更新
			manager.remove("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage");
			// 移除P2自动更新
			manager.remove("org.eclipse.equinox.internal.p2.ui.sdk.scheduler.AutomaticUpdatesPreferencePage");
			// 移除P2可用站点
			manager.remove("org.eclipse.equinox.internal.p2.ui.sdk.SitesPreferencePage");
			// 移除安装更新下的可用站点页面
			manager.remove("Angelus.preference.page.install_update/Angelus.preference.page.available_sites");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void applyDefaults()
	{
		try
		{
			// Each step below has its own catch, so an exception in one is printed and the next
			// step still runs.
			configureTeamPerspective();
			configureDecorators();
			enableLightweightRefresh();
			configureAutomaticUpdates();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置team Perspective
	 */
	private static void configureTeamPerspective()
	{
		try
		{
			// The keys are plain strings and setValue accepts any key, so each must match exactly
			// the one the team UI plugin reads for the setting to take effect.
			IPreferenceStore store = TeamUIPlugin.getPlugin().getPreferenceStore();
			store.setValue("org.eclipse.team.ui.sychronizing_default_perspective_to_show", "never");
			store.setValue("org.eclipse.team.ui.syncview_default_perspective", "org.eclipse.team.ui.sync_view_perspective_none");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置各种图标装饰类型
	 */
	private static void configureDecorators()
	{
		try
		{
			// Internal workbench API; if no decorator manager is returned, the null check leaves
			// every decorator and format unchanged.
			DecoratorManager decoratorManager = WorkbenchPlugin.getDefault().getDecoratorManager();
			if (decoratorManager != null)
			{
				decoratorManager.clearCaches();
				DecoratorDefinition[] allDecorators = decoratorManager.getAllDecoratorDefinitions();
				// Set the CVS
				String id = "org.eclipse.team.cvs.ui.decorator";
				// Each of the three scans stops at the first definition with the id; if the owning
				// plugin is absent no definition matches, and its text formats are not written
				// either.
				for (int i = 0; i < allDecorators.length; i++)
				{
					DecoratorDefinition decorator = allDecorators[i];
					if (id.equals(decorator.getId()))
					{
						// Caches are cleared and updateForEnablementChange is called right after
						// enabling so existing labels are recomputed with the decorator on.
						allDecorators[i].setEnabled(true);
						decoratorManager.clearCaches();
						decoratorManager.updateForEnablementChange();
						IPreferenceStore preferenceStore = getCvsPreferenceStore();
						// Braced names are decorator variables filled in per resource; the file,
						// folder and project formats differ only in whether the revision or the
						// host is shown.
						preferenceStore.setValue("pref_filetext_decoration", "{outgoing_change_flag}{name}  {revision} {tag}");
						preferenceStore.setValue("pref_foldertext_decoration", "{outgoing_change_flag}{name}  {tag}");
						preferenceStore.setValue("pref_projecttext_decoration", "{outgoing_change_flag}{name}  {tag} [{host}]");
						break;
					}
				}
				// Set the git
				id = "org.eclipse.egit.ui.internal.decorators.GitLightweightDecorator";
				for (int i = 0; i < allDecorators.length; i++)
				{
					DecoratorDefinition decorator = allDecorators[i];
					if (id.equals(decorator.getId()))
					{
						allDecorators[i].setEnabled(true);
						decoratorManager.clearCaches();
						decoratorManager.updateForEnablementChange();
						IPreferenceStore preferenceStore = getCvsPreferenceStore();
						preferenceStore.setValue("decorator_filetext_decoration", "{dirty:>} {name}");
						preferenceStore.setValue("decorator_foldertext_decoration", "{dirty:>} {name}");
						preferenceStore.setValue("decorator_projecttext_decoration", "{dirty:>} {name} [{repository }{branch}{ branch_status}]");
						preferenceStore.setValue("decorator_submoduletext_decoration", "{dirty:>} {name} [{branch}{ branch_status}]{ short_message}");
						break;
					}
				}
				// Set the SVN
				id = "org.eclipse.team.svn.ui.decorator.SVNLightweightDecorator";
				for (int i = 0; i < allDecorators.length; i++)
				{
					DecoratorDefinition decorator = allDecorators[i];
					if (id.equals(decorator.getId()))
					{
						// The SVN decorator is only enabled; no text formats are set for it.
						allDecorators[i].setEnabled(true);
						decoratorManager.clearCaches();
						decoratorManager.updateForEnablementChange();
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void enableLightweightRefresh()
	{
		try
		{
			Plugin plugin = ResourcesPlugin.getPlugin();
			Preferences preferences = plugin.getPluginPreferences();
			preferences.setValue("refresh.lightweight.enabled", true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void configureAutomaticUpdates()
	{
		try
		{
			// setValue and setDefault are paired so the current value and the value restored by
			// Restore Defaults agree.
			IPreferenceStore store = AutomaticUpdatePlugin.getDefault().getPreferenceStore();
			store.setValue("enabled", true);
			store.setDefault("enabled", true);
			store.setValue("schedule", "on-startup");
			store.setDefault("schedule", "on-startup");
			store.setValue("showUpdateWizard", true);
			store.setDefault("showUpdateWizard", true);
		}
		catch (LinkageError e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
