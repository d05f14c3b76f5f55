/*
 * Manages the plug-in lifecycle for the product bundle. start records the executing version and
 * mode in PluginInstance and checks whether the JVM was launched with a debug agent. It then
 * installs either the stored license or a debug license, applies the table and theme modes to
 * ThemeManager, and prepares the SQL workspace. stop cancels any running auto-save, persists
 * license state through PluginInstance, and clears the shared instance before delegating to the
 * superclass.
 */
package org.zendarex.angelus.product;

import java.lang.management.ManagementFactory;

import org.zendarex.angelus.product.autoSave.AutoSaveAction;
import org.zendarex.angelus.product.functions.sqlBrowser.misc.SQLResourceManager;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	/**
	 * Sent to PluginInstance as the executing version during start. It is an instance field, so
	 * changing it affects only the Activator it is set on.
	 */
	public int EXEC_VERSION = 30;

	public int THEME_MODE = 3;
	/**
	 * Static and applied to ThemeManager in start, so it must be set before the bundle starts to
	 * take effect.
	 */
	public static int TABLE_MODE = 0;

	/**
	 * Only start sets this flag, and only ever to true. Once set, it stays true for the rest of
	 * the JVM's life.
	 */
	public static boolean DEBUG_MODE = false;

	// The plug-in ID
	public static final String PLUGIN_ID = "org.zendarex.angelus.product";

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Reassigned here as well as in the constructor, so getDefault refers to the instance the
		// framework actually started.
		plugin = this;

		// 라이선스 정보 설정
		PluginInstance.getInstance().setExecutingVersion(EXEC_VERSION);
		PluginInstance.getInstance().setExecutingMode(1);

		// 디버그 모드
		if (ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("jdwp") >= 0) {
			if (ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("JPIBootLoader") < 0) {
				DEBUG_MODE = true;
			}
		}
		if (!DEBUG_MODE) {
			try {
				// Any failure while reading the stored license is printed and swallowed. If
				// getLicenseInfo throws or returns null, start carries on with no license set.
				LicenseInfo licenseInfo = LicenseInfo.getLicenseInfo();
				if (licenseInfo != null) {
					PluginInstance.getInstance().setLicenseInfo(licenseInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// In debug mode, a stored license that can be read is handed to initDEBUG_NGLS6. If
			// reading fails, the error is ignored and null is passed.
			LicenseInfo savedInfo = null;
			try {
				savedInfo = LicenseInfo.getLicenseInfo();
			} catch (Exception e) {
			}
			LicenseInfo devInfo = new LicenseInfo();
			devInfo.initDEBUG_NGLS6(savedInfo);
			PluginInstance.getInstance().setLicenseInfo(devInfo);
		}

		ThemeManager themeManager = ThemeManager.getInstance();
		themeManager.setTableMode(TABLE_MODE);
		// Passes -1 as the theme mode; the THEME_MODE field is not used here.
		themeManager.setThemeMode(-1); // 명시적으로....
		SQLResourceManager.prepareWorkspace();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		// Auto-save is cancelled before the license state is stored, so no save runs during
		// shutdown.
		AutoSaveAction autoSaveAction = AutoSaveAction.getInstance();
		if (autoSaveAction != null)
			autoSaveAction.cancel();

		// 라이선스 정보에 대한 저장.
		PluginInstance.getInstance().store();

		// Cleared before super.stop, so getDefault returns null from this point on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
