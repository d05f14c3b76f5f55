/*
 * Base for auto-save settings with directory and extension accessors, whose getters return null
 * and whose setters store nothing.
 */
package org.zendarex.angelus.product.autoSave;

public abstract class AutoSaveConfig {

	public String getDirectory() {
		return null;
	}

	public void setDirectory(String directory) {

	}

	public String getExtension() {
		return null;
	}

	public void setExtension(String extension) {
	}
}
