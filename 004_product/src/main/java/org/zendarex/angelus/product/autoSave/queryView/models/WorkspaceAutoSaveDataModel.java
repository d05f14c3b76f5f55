/*
 * Workspace auto-save data model whose input-SQL map accessor returns null, so it carries no
 * per-input entries.
 */
package org.zendarex.angelus.product.autoSave.queryView.models;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.autoSave.AbstractAutoSaveDataModel;
import org.zendarex.angelus.product.autoSave.AutoSaveDataModel;

public class WorkspaceAutoSaveDataModel extends AbstractAutoSaveDataModel {

	public LinkedHashMap<String, AutoSaveDataModel> getInputSqls() {
		return null;
	}
}
