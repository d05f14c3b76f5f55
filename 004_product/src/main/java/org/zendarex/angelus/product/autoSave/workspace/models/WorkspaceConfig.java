/*
 * Auto-save configuration for a workspace that maps string names to property entries in insertion
 * order. getConfigs returns null here.
 */
package org.zendarex.angelus.product.autoSave.workspace.models;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.autoSave.AutoSaveConfig;
import org.zendarex.angelus.product.autoSave.AutoSaveProperties;

public class WorkspaceConfig extends AutoSaveConfig {

	public LinkedHashMap<String, AutoSaveProperties> getConfigs() {
		return null;
	}
}
