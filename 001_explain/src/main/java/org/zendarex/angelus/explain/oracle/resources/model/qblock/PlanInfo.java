/*
 * Holds one row of query block plan data: a numeric id, a depth, an object instance number and
 * four strings for the object alias, query block name, object owner and object name. A record can
 * be filled all at once through update or field by field through the setters, and the getters
 * return whatever was stored last.
 */
package org.zendarex.angelus.explain.oracle.resources.model.qblock;

import org.zendarex.base.interfaces.IExported;

public class PlanInfo implements IExported {
	private int id;
	private int depth;
	private int object_instance;
	private String object_alias;
	private String qblock_name;
	private String object_owner;
	private String object_name;

	/**
	 * Until update or a setter assigns them, every int reads as -1 and every string as null.
	 */
	public PlanInfo() {
		id = -1;
		depth = -1;
		object_instance = -1;
		object_alias = null;
		qblock_name = null;
		object_owner = null;
		object_name = null;
	}

	/**
	 * Overwrites all seven fields without checks. The parameters follow field declaration order,
	 * so swapping two of the ints or two of the strings still compiles.
	 */
	public void update(int id, int depth, int object_instance,
			String object_alias, String qblock_name, String object_owner,
			String object_name) {
		this.id = id;
		this.depth = depth;
		this.object_instance = object_instance;
		this.object_alias = object_alias;
		this.qblock_name = qblock_name;
		this.object_owner = object_owner;
		this.object_name = object_name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getObject_instance() {
		return object_instance;
	}

	public void setObject_instance(int object_instance) {
		this.object_instance = object_instance;
	}

	public String getObject_alias() {
		return object_alias;
	}

	public void setObject_alias(String object_alias) {
		this.object_alias = object_alias;
	}

	public String getQblock_name() {
		return qblock_name;
	}

	public void setQblock_name(String qblock_name) {
		this.qblock_name = qblock_name;
	}

	public String getObject_owner() {
		return object_owner;
	}

	public void setObject_owner(String object_owner) {
		this.object_owner = object_owner;
	}

	public String getObject_name() {
		return object_name;
	}

	public void setObject_name(String object_name) {
		this.object_name = object_name;
	}
}
