/*
 * A named auto-save setting with an arbitrary value, whose accessors here return null and store
 * nothing.
 */
package org.zendarex.angelus.product.autoSave;

public class AutoSaveProperties extends AutoSaveConfig {

	public Object getValue() {
		return null;
	}

	public void setValue(Object value) {

	}

	public String getName() {
		return null;
	}

	public void setName(String name) {
	}
}
