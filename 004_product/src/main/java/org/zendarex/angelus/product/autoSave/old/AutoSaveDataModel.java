package org.zendarex.angelus.product.autoSave.old;

import java.io.Serializable;

/**
 * One screen's unsaved text and its origin object. filePath comes from AbstractAutoSaveDataModel.
 */
public class AutoSaveDataModel extends AbstractAutoSaveDataModel implements Serializable {

	private String autoSaveData = null;

	/**
	 * origin data 를 담는다
	 */
	private Object originObject = null;

	/**
	 * return origin object
	 *
	 * @return
	 */
	public Object getOriginObject() {
		return originObject;
	}

	/**
	 * origin object set
	 *
	 * @param originObject
	 */
	public void setOriginObject(Object originObject) {
		this.originObject = originObject;
	}

	/**
	 * return auto save data
	 *
	 * @return
	 */
	public String getAutoSaveData() {
		return autoSaveData;
	}

	/**
	 * auto save data set
	 *
	 * @param autoSaveData
	 */
	public void setAutoSaveData(String autoSaveData) {
		this.autoSaveData = autoSaveData;
	}

	/**
	 * file path 가 있고 auto save data 가 비어 있으면 true
	 *
	 * @return
	 */
	public boolean isFileLoad() {
		// True only when the model is backed by a file and holds no unsaved text; an empty string
		// counts as no text.
		if (this.filePath != null) {
			if (autoSaveData == null || autoSaveData.length() == 0) {
				return true;
			}
		}
		return false;
	}

}
