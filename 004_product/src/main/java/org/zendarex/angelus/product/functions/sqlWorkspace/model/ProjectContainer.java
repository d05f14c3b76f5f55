/*
 * Describes one project folder of the SQL workspace: its name, path, underlying Eclipse container,
 * a key-ordered map of EditorTab entries and a map of free-form properties. Tabs can be added one
 * at a time with putTab or replaced as a whole with setTabs.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IContainer;

public class ProjectContainer {
	
	private String name = null;
	
	private String path = null;
	
	private LinkedHashMap<String, EditorTab> tabs = null;

	private LinkedHashMap<String, Object> properties = null;

	private IContainer container = null;
	
	
	//----------------------------------------------------------------
	//Methodendefinitionen 
	//----------------------------------------------------------------
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setPath(String path){
		this.path = path;
	}
	
	public String getPath(){
		return this.path;
	}

	/**
	 * Creates the tab map on first use; putting an existing key replaces that tab but keeps its
	 * position. After setTabs, tabs are written into the map that was passed in.
	 */
	public void putTab(String key, EditorTab tab){
		if (this.tabs == null){
			this.tabs = new LinkedHashMap<String, EditorTab>();
		}

		this.tabs.put(key, tab);
	}
	
	public void setTabs(LinkedHashMap<String, EditorTab> value){
		this.tabs = value;
	}
	
	/**
	 * Returns null when neither putTab nor setTabs has been called.
	 */
	public LinkedHashMap<String, EditorTab> getTabs(){
		return this.tabs;
	}
	
	public void setProperties(LinkedHashMap<String, Object> value){
		this.properties = value;
	}
	
	public LinkedHashMap<String, Object> getProperties(){
		return this.properties;
	}
	
	public IContainer getContainer(){
		return this.container;
	}
	
	public void setContainer(IContainer value){
		this.container = value;
	}
}
