package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.WorkspaceTabComposite;

/**
 * Manages pooled SQL workspace connections for one connection key. Each connection gets a numbered
 * slot, which fixes its name suffix and icon.
 */
public class ConnectionManager implements IConnectionKey {

	private String selectedName = null;

	private WorkspaceTabComposite workspace = null;
	
	/**
	 * Default used when the constructor gets null slots.
	 */
	private int maxSlots = 4;
	
	//Bezeichner für diesen Connection Manager
	private String label = null;

	//ConnectionModels der geöffneten Verbindungen
	private LinkedHashMap<String, ConnectionModel> connections = null;
	
	//Icons, die beim Anlegen der ConnectionModel
	//also den jeweiligen Verbindungen eine bestimmte
	//Farbe zuweisen.
	private static String[] connectionIcons = new String[]{
		"icons/angelus/SQLWorkspace/connection_1.png",	
		"icons/angelus/SQLWorkspace/connection_2.png",
		"icons/angelus/SQLWorkspace/connection_3.png",
		"icons/angelus/SQLWorkspace/connection_4.png",
		"icons/angelus/SQLWorkspace/connection_5.png",
		"icons/angelus/SQLWorkspace/connection_6.png",
		"icons/angelus/SQLWorkspace/connection_7.png"
	};
	
	//Hält die Slots, true = Slot ist frei. Höchstens 7 Slots.
	private List<Boolean> slotAvailable = null;
	private String connectionKey = null;
	
	
	//----------------------------------------------------------------
	//Konstruktoren
	//----------------------------------------------------------------
	
	public ConnectionManager(WorkspaceTabComposite workspace) {
		this(workspace, null);
	}


	/**
	 * Konstruktor mit Slots
	 * 
	 * @param Workspace  	 WorkspaceTabComposite
	 * @param slots 	Integer
	 * 
	 */
	public ConnectionManager(WorkspaceTabComposite workspace, Integer slots) {
		super();
		this.workspace = workspace;
		// Insertion order is kept, so getConnections iterates in opening order.
		connections = new LinkedHashMap<String, ConnectionModel>(0);
		initSlots(slots);
	}


	//----------------------------------------------------------------
	//Methoden
	//----------------------------------------------------------------

	
	/**
	 * Setzt das Label für diesen Connection Manager.
	 * 
	 * @param label	String
	 */
	public void setLabel(String label){
		this.label = label;
	}
	
	
	/**
	 * Erfragt das Label für diesen Connection Manager.
	 * 
	 * @return String
	 */
	public String getLabel(){
		return this.label;
	}
	
	
	/**
	 * Initialisiert die Slots für die Connection Models.
	 * 
	 * @param slots 	Integer
	 */
	private void initSlots(Integer slots) {
		if (slots != null) this.maxSlots = slots.intValue();
		// The cap of 7 keeps every slot index inside connectionIcons. Zero gives no slots. A
		// negative value makes the ArrayList constructor throw.
		if (this.maxSlots > 7) this.maxSlots = 7;
		
		this.slotAvailable = new ArrayList<Boolean>(this.maxSlots);
		for (int i = 0; i < this.maxSlots; i++) this.slotAvailable.add(true);			
	}
	
	
	/**
	 * Erfragt die Anzahl Slots.
	 * 
	 * @return  int
	 */
	public int getMaxSlots() {
		return this.maxSlots;
	}

	
    /**
     * Erzeugt eine neue Verbindung im Pool der Verbindungsinfo.
     * 
     * @param connModel  ConnectionModel
     * @return String  Name der Verbindung im Pool
     */
	public String openConnection(ConnectionModel connModel) throws Exception {
		String resultConnName = null;
		
		// Returns null with no side effects when the key, the model or the connection info is
		// missing, or when no slot is free.
		if ((this.connectionKey != null) && (connModel != null)){
			CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			
			if (ci != null) {
				//Slot holen und übernehmen
				int slotIndex = -1;
				// The lowest free slot is taken, and it is marked used before the pool connection
				// is requested.
				for (int i = 0; i < this.slotAvailable.size(); i++) {
					if (this.slotAvailable.get(i)) {
						slotIndex = i;
						this.slotAvailable.set(i, false);
						break;
					}
				}

				if (slotIndex == -1) return null;

				//Name mit der Slotnummer hochzählen
				resultConnName = ci.getConnName() + " - " + (slotIndex + 1);
					
				try {
					// The model is registered only after the pool returns. An SQLException leaves
					// the map unchanged and goes to the caller.
					ci.getSQLWorkspaceConnection(resultConnName);
					
					connModel.setConnectionKey(resultConnName);
					connModel.setColor(ConnectionManager.connectionIcons[slotIndex]);
					connModel.setPoolIndex(slotIndex);
					
					//Verbindung dazu packen
					this.connections.put(resultConnName, connModel);
				} catch (SQLException e) {
					this.slotAvailable.set(slotIndex, true);
					throw e;
				}
			}
		}

		return resultConnName;
	}
	
	
	/**
	 * Schließt die Connections, die vorher geöffnet wurden.
	 * 
	 * @param name	String
	 * @return boolean
	 */
	public boolean closeConnection(String name) {
		boolean result = false;

		// Returns false only without a key or connection info. An unknown name still returns true.
		// The slot is freed only when the model's pool index is in range.
		if (this.connectionKey != null) {
			CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
			
			if (ci != null) {
				ci.closeSqlWorkspaceConnection(name);
				ConnectionModel cm = this.connections.get(name);
				if (cm != null) {
					int slotIndex = cm.getPoolIndex();
					if ((slotIndex > -1) && (slotIndex < this.slotAvailable.size())) {
						this.slotAvailable.set(slotIndex, true);
					}
				}
				this.connections.remove(name);
				
				result = true;
			}
		}

		return result;
	}
	
	
	public void closeAllConnections() {
		if ((this.connectionKey != null) &&
			(WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey) != null))	{
			// Keys are copied first because closeConnection removes map entries. Iterating the key
			// set directly would throw ConcurrentModificationException.
			Object [] connKeys = connections.keySet().toArray();
			for (int i = 0; i < connKeys.length; i++) {
				if (connKeys[i] instanceof String) {
					closeConnection(((String)connKeys[i]));
				}
			}
		}
	}
	
	
	/**
	 * Versteckt den View für dieses Tab.
	 * 
	 */
	public void hideView(){
		workspace.saveWorkspace(false, null);
	}

	
	/**
	 * Erfragt das ConnectionModel über seinen Key. 
	 * 
	 * @param name	String
	 * @return ConnectionModel 
	 */
	public ConnectionModel getConnection(String name){
		return this.connections.get(name);
	}

	
	/**
	 * Setzt den ConnectionKey.
	 * 
	 * @param connectionKey	String
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	

	/**
	 * Erfragt den ConnectionKey.
	 * 
	 * @return String
	 */
	@Override
	public String getConnectionKey() {
		return this.connectionKey;
	}


	/**
	 * Setzt den Namen dieser Connection. Hiermit wird dann
	 * das ConnectionModel ausgesucht.
	 * 
	 * @param value	String
	 */
	public void setSelectedName(String value){
		this.selectedName = value;
	}

	
	/**
	 * Erfrag den Namen dieser Connection. Hiermit wird dann
	 * das ConnectionModel ausgesucht.
	 * 
	 * @return String
	 */
	public String getSelectedName(){
		return this.selectedName;
	}

	
	/**
	 * Erfragt die Verbindungen, also die Modelle
	 * dazu.
	 * 
	 * @return LinkedHashMap<String, ConnectionModel>
	 */
	public LinkedHashMap<String, ConnectionModel> getConnections() {
		// Returns the live map. Changes made through it bypass the slot bookkeeping.
		return this.connections;
	}

}
