/*
 * Base type for auto-save entries with title and file-path accessors. Here the getters return null
 * and the setters discard their value, so any stored state lives in subclasses.
 */
package org.zendarex.angelus.product.autoSave;

public abstract class AbstractAutoSaveDataModel {
	/**
	 * Title
	 */
	public String getTitle(){return null;}
	public void setTitle(String title){}
	/**
	 * File path
	 */
	public String getFilePath(){return null;}
	public void setFilePath(String filePath){}
}
