/*
 * Holds the state of one editor object in the SQL workspace: the connection it uses, its text,
 * memo, file, charset and a set of view toggles. Most toggle setters compare the new value with
 * the current one, and only when it changes do they store it and fire a toolbar-update property
 * change on the ObjectComposite given to the constructor. setRunning instead fires a separate
 * property that carries the negated running state. Whether the connection is usable is looked up
 * through the plugin's ConnectionInfo, using connectionKey and the id of the attached
 * ConnectionModel.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import java.nio.charset.Charset;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.eclipse.core.resources.IFile;

public class ObjectModel {

	/**
	 * This key is passed to PluginInstance to find the ConnectionInfo used by isConnectionUsable.
	 */
	private String connectionKey;
	private ConnectionModel connModel;
	private String title = null;
	private String text = null;
	private String memo = null;
	private String filePath = null;
	private IFile file = null;
	/**
	 * The list is declared raw, but its setter and getter are typed as List<Integer>.
	 */
	private List resultHashList = null;
	
	private boolean isShowParamSetting = false;
	private boolean isShowSQLOutline = false;
	private boolean isHighlightMarker = false;
	private boolean isEditorSplitH = false;
	private boolean isEditorSplitV = false;
	private boolean isBlockSelection = false;
	private boolean isResultHorizontal = false;
	private boolean isShowMemo = false;
	private boolean isShowResult = false;
	private boolean isAppendResult = false;
	private boolean isRemoveNewLineResult = false;
	/**
	 * This is the only toggle that defaults to true.
	 */
	private boolean isLinkWithSQL = true;
	private boolean isRunning = false;
	private boolean isNew = false;
	
	private Charset charset = null;
	/**
	 * The toggle setters and setRunning dereference this field whenever a value changes, so a null
	 * composite there throws NullPointerException.
	 */
	private ObjectComposite objectComposite = null;
	
	public ObjectModel(ObjectComposite objectComposite) {
		super();
		this.objectComposite = objectComposite;
	}
	
	//-------------------------------------------------------------------------

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}

	public void setConnectionModel(ConnectionModel connModel) {
		this.connModel = connModel;
	}
	
	public ConnectionModel getConnectionModel() {
		return this.connModel;
	}
	
	/**
	 * Returns null when no ConnectionModel is attached or when the attached model has no id yet.
	 */
	public String getConnId() {
		String rtn = null;
		if (this.connModel != null)
			rtn = this.connModel.getConnId();
		return rtn;
	}
	
	/**
	 * Requires both the key and a connection id, and returns false when the ConnectionInfo cannot
	 * be found. Otherwise the answer comes from ConnectionInfo for that id.
	 */
	public boolean isConnectionUsable() {
		if (this.connectionKey != null && getConnId() != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
			if (connInfo != null) {
				return connInfo.isSQLWorkspaceConnectionUsable(getConnId());
			}
		}
		return false;
	}
	
	//-------------------------------------------------------------------------
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}

	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	
	/**
	 * @param memo the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * An empty memo is treated as absent, so "" comes back as null.
	 */
	public String getMemo() {
		if (this.memo != null && this.memo.length() > 0)
			return this.memo;
		return null;
	}

	/**
	 * @param resultHashList the resultHashList to set
	 */
	public void setResultHashList(List<Integer> resultHashList) {
		this.resultHashList = resultHashList;
	}
	public List<Integer> getResultHashList() {
		return resultHashList;
	}
	
	/** Dispose */
	public void dispose() {
		// nop
	}
	
	//-------------------------------------------------------------------------
	
	public void setAppendResult(boolean isAppendResult) {
		// This guard keeps repeated calls with the same value silent, and every toggle setter
		// below follows the same pattern.
		if (this.isAppendResult != isAppendResult) {
			this.isAppendResult = isAppendResult;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isAppendResult() {
		return isAppendResult;
	}

	public void setRemoveNewLineResult(boolean isRemoveNewLineResult) {
		if (this.isRemoveNewLineResult != isRemoveNewLineResult) {
			this.isRemoveNewLineResult = isRemoveNewLineResult;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isRemoveNewLineResult() {
		return isRemoveNewLineResult;
	}
	
	public void setLinkWithSQL(boolean isLinkWithSQL) {
		if (this.isLinkWithSQL != isLinkWithSQL) {
			this.isLinkWithSQL = isLinkWithSQL;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isLinkWithSQL() {
		return isLinkWithSQL;
	}
	
	public void setShowParamSetting(boolean isShowParamSetting) {
		if (this.isShowParamSetting != isShowParamSetting) {
			this.isShowParamSetting = isShowParamSetting;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isShowParamSetting() {
		return isShowParamSetting;
	}
	
	public void setShowSQLOutline(boolean isShowSQLOutline) {
		if (this.isShowSQLOutline != isShowSQLOutline) {
			this.isShowSQLOutline = isShowSQLOutline;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isShowSQLOutline() {
		return isShowSQLOutline;
	}

	public void setHighlightMarker(boolean isHighlightMarker) {
		if (this.isHighlightMarker != isHighlightMarker) {
			this.isHighlightMarker = isHighlightMarker;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isHighlightMarker() {
		return isHighlightMarker;
	}
	
	public void setEditorSplitH(boolean isEditorSplitH) {
		if (this.isEditorSplitH != isEditorSplitH) {
			this.isEditorSplitH = isEditorSplitH;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isEditorSplitH() {
		return isEditorSplitH;
	}
	
	public void setEditorSplitV(boolean isEditorSplitV) {
		if (this.isEditorSplitV != isEditorSplitV) {
			this.isEditorSplitV = isEditorSplitV;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isEditorSplitV() {
		return isEditorSplitV;
	}
	
	public void setBlockSelection(boolean isBlockSelection) {
		if (this.isBlockSelection != isBlockSelection) {
			this.isBlockSelection = isBlockSelection;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isBlockSelection() {
		return isBlockSelection;
	}
	
	public void setResultHorizontal(boolean isResultHorizontal) {
		if (this.isResultHorizontal != isResultHorizontal) {
			this.isResultHorizontal = isResultHorizontal;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isResultHorizontal() {
		return isResultHorizontal;
	}
	
	public void setShowMemo(boolean isShowMemo) {
		if (this.isShowMemo != isShowMemo) {
			this.isShowMemo = isShowMemo;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isShowMemo() {
		return isShowMemo;
	}
	
	public void setShowResult(boolean isShowResult) {
		if (this.isShowResult != isShowResult) {
			this.isShowResult = isShowResult;
			this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}
	public boolean isShowResult() {
		return isShowResult;
	}
	
	public void setRunning(boolean isRunning) {
		// The XOR is true only when the old and new values differ. The new value is stored either
		// way.
		boolean isChanged = this.isRunning ^ isRunning;
		this.isRunning = isRunning;
		// The event value is !isRunning, so setRunning(true) after false sends Boolean.FALSE.
		if (isChanged) this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_EANBLE_TOOLBAR", null, !isRunning);
	}
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * Unlike the toggle setters, this fires no property change.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public boolean isNew() {
		return this.isNew;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return this.filePath;
	}
	
	/**
	 * Returns true for any non-null path, including an empty string; the IFile field is not
	 * consulted.
	 */
	public boolean isFile() {
		if (this.filePath != null) {
			return true;
		}
		return false;
	}
	
	public void setCharset(Charset charset) {
		this.charset = charset;
	}
	public Charset getCharset() {
		return charset;
	}
	
	/**
	 * Fields are assigned directly rather than through the setters, so no property change fires.
	 * The split, memo, result, running and new flags, the text and the connection are not copied.
	 * A null source throws NullPointerException.
	 */
	public void copyFrom(ObjectModel source) {
		this.isShowParamSetting = source.isShowParamSetting;
		this.isShowSQLOutline = source.isShowSQLOutline;
		this.isHighlightMarker = source.isHighlightMarker;
		this.isBlockSelection = source.isBlockSelection;
		this.isResultHorizontal = source.isResultHorizontal;
		this.isAppendResult = source.isAppendResult;
		this.isRemoveNewLineResult = source.isRemoveNewLineResult;
		this.isLinkWithSQL = source.isLinkWithSQL;
		this.charset = source.charset;
	}
	
	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}

}
