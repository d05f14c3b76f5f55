package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.eclipse.core.resources.IResource;

/**
 * Links a workspace resource to a connection key and ConnectionModel.
 */
public class FileModel implements IConnectionKey {
	
	private String connectionKey;
	
	private String title = null;
	
	private String resourceName = null;
	
	private ConnectionModel model = null;
	
	private IResource resource = null;
	
	private String path = null;

	
	//----------------------------------------------------------------
	//Methodendefintionen
	//----------------------------------------------------------------
	
	/**
	 * Leere Methode release
	 * 
	 * 
	 */
	public void release(){
	}
	
	
	/**
	 * Methode setConnectionKey wird gesetzt.
	 * 
	 * @param key
	 * 
	 */
	public void setConnectionKey(String key) {
		this.connectionKey = key;
	}

	/**
	 * Erfragt den ConnectionKey.
	 * 
	 * @return String 
	 * 
	 */
	@Override
	public String getConnectionKey(){
		return this.connectionKey;
	}

	/**
	 * Methode setTitle wird beschrieben. 
	 * 
	 * @param title  String
	 * 
	 */
	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return this.title;
	}

	public void setResourceName(String value) {
		this.resourceName = value;
	}
	
	public String getResourceName() {
		return this.resourceName;
	}
	
	public void setPath(String path){
		this.path = path;
	}
	
	public String getPath(){
		return this.path;
	}
	
	public IResource getResource() {
		return this.resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
		
		// A non-null resource overwrites resourceName with its name. Null keeps the previous name,
		// so the name and resource can diverge.
		if (this.resource != null) {
			this.resourceName = this.resource.getName();
		}
	}
	
	/**
	 * Methode ist Ressource verfügbar
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isResourceAvailable(){
		// True only when a resource is set and still exists. A deleted file gives false even
		// though resourceName is kept.
		if ((this.resource != null) && (this.resource.exists())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Erfragt das ConnectionModel.
	 * 
	 * @return ConnectionModel 
	 * 
	 */
	public ConnectionModel getModel(){
		return this.model;
	}

	/**
	 * Methode setModel setzt die Connectionmodel
	 * 
	 * @param model  ConnectionModel
	 * 
	 */
	public void setModel(ConnectionModel model){
		this.model = model;
	}
}
