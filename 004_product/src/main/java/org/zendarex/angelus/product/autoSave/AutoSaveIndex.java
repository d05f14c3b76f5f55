/*
 * Exposes auto-save entries as insertion-ordered, string-keyed maps of workspace configs and of
 * properties. Both getters return null here.
 */
package org.zendarex.angelus.product.autoSave;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.autoSave.workspace.models.WorkspaceConfig;

public class AutoSaveIndex {
	public LinkedHashMap<String, WorkspaceConfig> getSqlModels() {
		return null;
	}

	public LinkedHashMap<String, AutoSaveProperties> getConfigModels() {
		return null;
	}
}
