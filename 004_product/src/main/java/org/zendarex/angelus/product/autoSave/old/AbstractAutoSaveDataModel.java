package org.zendarex.angelus.product.autoSave.old;

import java.io.Serializable;

/**
 * Base of the older auto save data models: the file a screen's text came from. Serializable, so
 * the path is written with the model.
 */
public abstract class AbstractAutoSaveDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String filePath = null;

	public String getFilePath() {
		return filePath;
	}
}
