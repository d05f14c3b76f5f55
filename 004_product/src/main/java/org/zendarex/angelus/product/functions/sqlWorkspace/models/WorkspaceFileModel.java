/*
 * Holds the state for one workspace file: its path, name and containing folder, an
 * insertion-ordered map of input models keyed by tab ID, and a result map. Callers either add
 * inputs one tab at a time through putInputFile or replace the whole map through setInputFileMap.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IContainer;

/**
 * ワークスペースで利用される一つのファイルに対応したモデルオブジェクト（複数のタブで1つのファイルが利用される可能性もある）
 */
public class WorkspaceFileModel {

	private String filePath = null;
	
	private String fileName = null;
	
	private LinkedHashMap<String, InputFileModel> inputFileMap = null;

	private LinkedHashMap<String, Object> resultFileMap = null;
	
	private IContainer folder = null;
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}	
	
	public void putInputFile(String tabId, InputFileModel inputFileModel) {
		// The map is created on first use, so getInputFileMap returns null until an input is added
		// or a map is set. A repeated tab ID replaces the earlier model but keeps its original
		// position in the order.
		if (inputFileMap == null) {
			inputFileMap = new LinkedHashMap<String, InputFileModel>();
		}
		inputFileMap.put(tabId, inputFileModel);
	}

	public void setInputFileMap(LinkedHashMap<String, InputFileModel> inputFileMap) {
		this.inputFileMap = inputFileMap;
	}

	public LinkedHashMap<String, InputFileModel> getInputFileMap() {
		return this.inputFileMap;
	}	
	
	public void setResultObject(LinkedHashMap<String, Object> resultMap) {
		this.resultFileMap = resultMap;
	}

	public LinkedHashMap<String, Object> getResultObject() {
		return this.resultFileMap;
	}

	public IContainer getFolder() {
		return folder;
	}

	public void setFolder(IContainer folder) {
		this.folder = folder;
	}
	
}
