/*
 * Adjusts Eclipse workbench preferences for the Angelus product: removePages strips selected pages
 * from the workbench preferences dialog, and setDefaultValue writes fixed values into the stores
 * of the Team UI, CVS UI, Resources and automatic update plug-ins. setDefaultValue runs four
 * private steps in sequence. Each step catches its own exceptions, so a plug-in that is missing or
 * fails only skips its own settings. The CVS and Git label templates are both written to the store
 * that getPreferenceStore returns, which belongs to the CVS UI plug-in.
 */
package org.zendarex.angelus.product.preferences;

import org.eclipse.core.resources.ResourcesPlugin;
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
 * 配置帮助类
 */
public class PreferenceHelper {

    
    /**
     * 获取配置存储对象
     */
    public static IPreferenceStore getPreferenceStore() {
        // This is the CVS UI plug-in's own store, not a product store, so every caller of this
        // method reads and writes CVS UI preferences.
        CVSUIPlugin instance = CVSUIPlugin.getPlugin();
        return instance.getPreferenceStore();
    }
    
    /**
     * Removes pages from the workbench preference manager by ID, so they no longer appear in the
     * preferences dialog. All removals share one try block, so an exception prints its trace and
     * skips the removals after it.
     */
    public static void removePages(){
        try{
            PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
            pm.remove("org.eclipse.ui.preferencePages.Workbench");
        		pm.remove("org.eclipse.help.ui.browsersPreferencePage");
        		pm.remove("org.eclipse.jsch.ui.SSHPreferences");
        		pm.remove("org.eclipse.team.ui.TeamPreferences");
        		pm.remove("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage");
        		pm.remove("org.eclipse.equinox.internal.p2.ui.sdk.scheduler.AutomaticUpdatesPreferencePage");
            pm.remove("org.eclipse.equinox.internal.p2.ui.sdk.SitesPreferencePage");
        		// The argument is a path with '/' as separator, so this removes the child page
        		// under the install/update page rather than a top-level page.
        		pm.remove("Angelus.preference.page.install_update/Angelus.preference.page.available_sites");
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * 配置Angelus所需要的默认值
     * 
     */
    public static void setDefaultValue(){
      // Each step catches its own exceptions, so a failure in one step does not keep the later
      // steps from running.
      try{
          setTeamPerspectiveOff();
        	prepareTeamLabelDecorator();
        	preventOutOfSyncException();
        	configureAutomaticeUpdate();
      }catch(Exception e){
      	e.printStackTrace();
      }
    }
    
    /**
     * 关闭【发布/订阅】视图
     */
    private static void setTeamPerspectiveOff(){
    	 try{
    		 IPreferenceStore  store = TeamUIPlugin.getPlugin().getPreferenceStore();
    		 // Both keys are Team UI settings for the perspective that synchronizing switches to.
    		 // The values written, "never" and the "none" perspective, select no switch.
    		 store.setValue("org.eclipse.team.ui.sychronizing_default_perspective_to_show", "never");
         store.setValue("org.eclipse.team.ui.syncview_default_perspective","org.eclipse.team.ui.sync_view_perspective_none");
     }catch(Exception e){
    	 e.printStackTrace();
     }
    }
    
    /**
     * 设置文件装饰器模板，显示比较详细的配置信息
     */
    private static void prepareTeamLabelDecorator(){
       try{
          // If no decorator manager is available, no decorator is touched and no label templates
          // are written.
          DecoratorManager decorateMngr = WorkbenchPlugin.getDefault().getDecoratorManager();
          if(decorateMngr != null) {
            // The caches are cleared here and again after each enablement change, so labels are
            // recomputed against the current decorator state.
            decorateMngr.clearCaches();
            DecoratorDefinition[] definitions = decorateMngr.getAllDecoratorDefinitions();
            
            // CVS 装饰器
          	String ID_CVS_LABEL_DECORATOR = "org.eclipse.team.cvs.ui.decorator";
            // Each of the three loops looks for one decorator ID and stops at the first match. If
            // that provider's plug-in is not installed, no definition matches, and its enablement
            // and templates are both skipped.
            for(int i=0; i< definitions.length; i++){
            	if(ID_CVS_LABEL_DECORATOR.equals(definitions[i].getId())){
            	   definitions[i].setEnabled(true);
                 decorateMngr.clearCaches();
                 decorateMngr.updateForEnablementChange();

                 IPreferenceStore store = PreferenceHelper.getPreferenceStore();
                 // Example: a changed file shows as the outgoing flag, then the name, two spaces,
                 // then the revision and the tag.
                 store.setValue("pref_filetext_decoration","{outgoing_change_flag}{name}  {revision} {tag}");
            		 store.setValue("pref_foldertext_decoration","{outgoing_change_flag}{name}  {tag}");
            		 store.setValue("pref_projecttext_decoration","{outgoing_change_flag}{name}  {tag} [{host}]");
                 break;
            	}
            }
            
            // Git装饰器
            String ID_GIT_LABEL_DECORATOR = "org.eclipse.egit.ui.internal.decorators.GitLightweightDecorator";
            for(int i = 0; i < definitions.length; i++){
              if(ID_GIT_LABEL_DECORATOR.equals(definitions[i].getId())){
            	  definitions[i].setEnabled(true);
            	  decorateMngr.clearCaches();
                decorateMngr.updateForEnablementChange();
                
                // The Git templates also go into the CVS UI store, because getPreferenceStore
                // returns that store.
                IPreferenceStore store = PreferenceHelper.getPreferenceStore();
                store.setValue("decorator_filetext_decoration","{dirty:>} {name}");
                store.setValue("decorator_foldertext_decoration","{dirty:>} {name}");
                store.setValue("decorator_projecttext_decoration","{dirty:>} {name} [{repository }{branch}{ branch_status}]");
                store.setValue("decorator_submoduletext_decoration","{dirty:>} {name} [{branch}{ branch_status}]{ short_message}");
                break;
              }
            }
            
            // SVN装饰器
            String ID_SVN_LABEL_DECORATOR = "org.eclipse.team.svn.ui.decorator.SVNLightweightDecorator";
            // SVN is only enabled; no label templates are written for it.
            for(int i = 0; i < definitions.length; i++){
              if(ID_SVN_LABEL_DECORATOR.equals(definitions[i].getId())){
            	  definitions[i].setEnabled(true);
                decorateMngr.clearCaches();
                decorateMngr.updateForEnablementChange();
                break;
              }
            }
          }
        }catch(Exception e){
          e.printStackTrace();
        }
     }
    
     /**
      * 解决 out of sync 异常
      * 
      */
     private static void preventOutOfSyncException(){
       try{
            Preferences p = ResourcesPlugin.getPlugin().getPluginPreferences();
            // Turns on the workspace's lightweight refresh, which refreshes resources changed
            // outside the workbench when they are accessed instead of reporting them as out of
            // sync.
            p.setValue("refresh.lightweight.enabled", true);
       }catch(Exception e){
              e.printStackTrace();
       }
     }

     
     /**
      * 配置自动更新
      * 
      */
     private static void configureAutomaticeUpdate(){
        try{
            final IPreferenceStore pref;
            pref = AutomaticUpdatePlugin.getDefault().getPreferenceStore();
            // Each key gets the same content as both value and default, so restoring defaults on
            // the update preference page keeps these settings.
            pref.setValue("enabled", true);
            pref.setDefault("enabled", true);
            pref.setValue("schedule", "on-startup");
            pref.setDefault("schedule", "on-startup");
            pref.setValue("showUpdateWizard", true);
            pref.setDefault("showUpdateWizard", true);
        }catch(Exception | LinkageError e){ // LinkageError: the optional update scheduler is not installed
        	e.printStackTrace();
        }
     }
}
