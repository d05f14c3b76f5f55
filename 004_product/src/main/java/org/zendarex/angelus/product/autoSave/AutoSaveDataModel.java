/*
 * Adds accessors for an origin object and its saved text to the auto-save base. As written, each
 * getter returns null and each setter ignores its argument, so nothing is kept.
 */
package org.zendarex.angelus.product.autoSave;

public class AutoSaveDataModel extends AbstractAutoSaveDataModel {
	
	/**
	 * origin object
	 */
	public Object getOriginObject(){return null;}
	public void setOriginObject(Object originObject){}
	/**
	 * Text 객체
	 */
	public String getAutoSaveData(){return null;}
	public void setAutoSaveData(String autoSaveData){}
}
