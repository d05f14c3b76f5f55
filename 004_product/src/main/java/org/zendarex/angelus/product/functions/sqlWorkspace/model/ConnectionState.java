/*
 * Mutable holder that ties a ConnectionModel to a position, a connected flag and a dirty flag; a
 * new instance sits at position 0, not connected, not dirty and without a model, and the setters
 * store values without checks or notifications.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.model;

public class ConnectionState {

	private int position = 0;
	
	private boolean connected = false;
	
	private boolean dirty = false;
	
	private ConnectionModel model = null;

	
	//----------------------------------------------------------------
	//Methoden
	//----------------------------------------------------------------
	
	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public ConnectionModel getModel() {
		return this.model;
	}

	public void setModel(ConnectionModel model) {
		this.model = model;
	}
}
