/*
 * Holds the state of one SQL editor in the workspace: catalog connection key, the ConnectionModel
 * of its pooled connection, query text, file and output details, encoding and a set of status
 * flags. Most flag setters notify the owning SqlWorkspaceComposite with
 * "PROP_SQLWORKSPACE_UPDATE_TOOLBAR", but only when the value really changes, so the composite
 * given to the constructor must be non-null before any such setter changes a flag.
 * isConnectionAvailable checks with WorkbenchManager whether the pooled connection still exists.
 * copySettingsFrom transfers part of the flags from another model without firing any notification.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import java.nio.charset.Charset;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.angelus.product.WorkbenchManager;
import org.eclipse.core.resources.IFile;

public class WorkspaceModel {

	/**
	 * Key used to look up the catalog connection in WorkbenchManager; it differs from the
	 * ConnectionModel's key, which names one pooled workspace connection.
	 */
	private String connectionKey;

	private ConnectionModel connection;

	private String queryText = null;

	private String fileName = null;

	private String displayName = null;
	
	private String outputPath = null;

	private IFile file = null;
	
	// Liste mit ROW Indexen
	private List rowIndexes = null;

	/**
	 * Status flags below start false except enabled; each setter that changes one fires a toolbar
	 * update.
	 */
	private boolean modified = false;

	private boolean saved = false;

	private boolean readOnly = false;

	private boolean visible = false;

	private boolean selected = false;

	private boolean autoCommit = false;

	private boolean transactional = false;

	private boolean printable = false;

	private boolean exportable = false;

	private boolean busy = false;

	private boolean locked = false;

	/**
	 * The only flag that starts as true.
	 */
	private boolean enabled = true;

	private boolean toolbarEnabled = false;

	private boolean hidden = false;

	private Charset encoding = null;

	/**
	 * Receives every change notification fired by the setters; a null composite makes those
	 * setters throw NullPointerException once a value changes.
	 */
	private SqlWorkspaceComposite composite = null;
	
	//----------------------------------------------------------------
	//Konstruktoren
	//----------------------------------------------------------------
	
	public WorkspaceModel(SqlWorkspaceComposite composite) {
		super();
		this.composite = composite;
	}

	//----------------------------------------------------------------
	//Methoden
	//----------------------------------------------------------------
	
	/**
	 * Methode setConnectionKey
	 * 
	 * @category Property
	 * @param key
	 * 
	 */
	public void setConnectionKey(String key) {
		this.connectionKey = key;
	}

	/**
	 * Methode getConnectionKey
	 * 
	 * @category Property
	 * @return String
	 * 
	 */
	public String getConnectionKey(){
		return this.connectionKey;
	}

	/**
	 * Setzt das ConnectionModel.
	 * 
	 * @category Property
	 * @param connection
	 * 
	 */
	public void setConnection(ConnectionModel connection){
		this.connection = connection;
	}

	/**
	 * Gibt den ConnectionKey des ConnectionModels zurück.
	 * 
	 * @category Property
	 * @return String
	 * 
	 */
	public String getModelConnectionKey() {
		// Returns null when no ConnectionModel is set, which also makes isConnectionAvailable
		// return false.
		String result = null;

		if (this.connection != null) {
			result = this.connection.getConnectionKey();
		}
		
		return result;
	}


	/**
	 * Erfragt über WorkbenchManager, ob die Connection zur 
	 * Verfügung steht.
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isConnectionAvailable() {
		// Both keys must be present. The catalog entry is found through connectionKey, and it is
		// then asked whether it still holds the pooled connection named by the model's key, such
		// as "Sales - 2" built by ConnectionManager; a missing catalog entry gives false.
		boolean result = false;
		
		if (	(this.connectionKey != null) && 
				(this.getModelConnectionKey() != null))	{
			
			CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
	
			if (ci != null) {
				if (ci.hasSqlWorkspace(this.getModelConnectionKey())) {
					result = true;
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Methode setQueryText
	 * 
	 * @param queryText
	 * 
	 */
	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	/**
	 * Methode getQueryText
	 * 
	 * @category Property
	 * @return String
	 * 
	 */
	public String getQueryText() {
		return this.queryText;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		// An empty name counts as unset, so "" comes back as null just like a missing name.
		if ((this.displayName == null) ||
			(this.displayName.length() == 0))
			return  null;

		return this.displayName;
	}

	public void setRowIndexes(List<Integer> rowIndexes) {
		this.rowIndexes = rowIndexes;
	}

	public List<Integer> getRowIndexes() {
		return this.rowIndexes;
	}	
	
	public void reset() {
	}

	public void setBusy(boolean value) {
		// Notification fires only on a real change, so calling setBusy(true) twice fires one
		// toolbar update.
		if (this.busy != value) {
			this.busy = value;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isBusy() {
		return this.busy;
	}

	public void setLocked(boolean value) {
		if (this.locked != value) {
			this.locked = value;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setEnabled(boolean value) {
		if (this.enabled != value) {
			this.enabled = value;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}	

	public void setModified(boolean modified) {
		if (this.modified != modified) {
			this.modified = modified;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setSaved(boolean saved) {
		if (this.saved != saved) {
			this.saved = saved;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isSaved() {
		return this.saved;
	}

	public void setReadOnly(boolean readOnly) {
		if (this.readOnly != readOnly) {
			this.readOnly = readOnly;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setAutoCommit(boolean autoCommit) {
		if (this.autoCommit != autoCommit) {
			this.autoCommit = autoCommit;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isAutoCommit() {
		return this.autoCommit;
	}

	public void setTransactional(boolean transactional) {
		if (this.transactional != transactional) {
			this.transactional = transactional;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isTransactional() {
		return this.transactional;
	}

	public void setPrintable(boolean printable) {
		if (this.printable != printable) {
			this.printable = printable;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isPrintable() {
		return this.printable;
	}

	public void setExportable(boolean exportable) {
		if (this.exportable != exportable) {
			this.exportable = exportable;
			this.composite.firePromptChange("PROP_SQLWORKSPACE_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isExportable() {
		return this.exportable;
	}

	/**
	 * The XOR is true only when the old and new values differ. This setter fires its own property
	 * name, spelled exactly as listeners must match it, and passes the negated value as the third
	 * argument, e.g. enabling sends false.
	 */
	public void setToolbarEnabled(boolean value) {
		boolean old = this.toolbarEnabled;
		this.toolbarEnabled = value;

		if (old ^ value) {
			this.composite.firePromptChange("PROP_SQLWORKSPACE_EANBLE_TOOLBAR", null, (value ? false : true));
		}
	}

	public boolean isToolbarEnabled() {
		return this.toolbarEnabled;
	}

	/**
	 * Unlike the other flags, this one is stored without notifying the composite.
	 */
	public void setHidden(boolean value) {
		this.hidden = value;
	}

	public boolean isHidden() {
		return this.hidden;
	}


	public void setOutputPath(String value) {
		this.outputPath = value;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	public boolean hasOutputPath() {
		boolean result = false;

		// Any non-null path counts, including "", unlike getDisplayName which treats "" as unset.
		if (this.outputPath != null) result = true;

		return result;
	}

	public void setEncoding(Charset encoding){
		this.encoding = encoding;		
	}

	public Charset getEncoding(){
		return this.encoding;	
	}

	/**
	 * Copies the fields directly, bypassing the setters, so no notification fires. Visible,
	 * selected, printable, exportable, toolbarEnabled, hidden, keys, connection, texts and file
	 * are not copied, and a null argument throws NullPointerException.
	 */
	public void copySettingsFrom(WorkspaceModel model) {
		this.modified = model.modified;
		this.saved = model.saved;
		this.readOnly = model.readOnly;
		this.autoCommit = model.autoCommit;
		this.transactional = model.transactional;
		this.busy = model.busy;
		this.locked = model.locked;
		this.enabled = model.enabled;
		this.encoding = model.encoding;
	}

	public IFile getFile() {
		return this.file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}
}
