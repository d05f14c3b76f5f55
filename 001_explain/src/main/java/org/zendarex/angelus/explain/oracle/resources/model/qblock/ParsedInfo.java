/*
 * Holds what was learned from the parsed SQL about one referenced object: which select and object
 * sequence it belongs to, its owner, name and alias, plus a growing list of changed sequence
 * numbers. Numeric fields start at -1 and strings at null until update or a setter fills them.
 */
package org.zendarex.angelus.explain.oracle.resources.model.qblock;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.base.interfaces.IExported;

/**
 * Contains information for structure initially derived from the parsed data
 */
public class ParsedInfo implements IExported {
	private int select_seq = -1;
	/**
	 * Stays null until addChagned_seq or setChanged_seq is called, so readers must handle null
	 * rather than an empty list.
	 */
	private List<Integer> changed_seq = null;
	private int object_seq = -1;
	private String owner = null;;
	private String object_name = null;
	private String alias = null;
	
	/**
	 * Sets five fields in one call but leaves changed_seq untouched.
	 */
	public void update(int select_seq, int object_seq, String owner,
			String object_name, String alias) {
		this.select_seq = select_seq;
		this.object_seq = object_seq;
		this.owner = owner;
		this.object_name = object_name;
		this.alias = alias;
	}

	public int getSelect_seq() {
		return select_seq;
	}

	public void setSelect_seq(int select_seq) {
		this.select_seq = select_seq;
	}

	/**
	 * Returns the stored list itself, so a caller's edits change this object's state.
	 */
	public List<Integer> getChanged_seq() {
		return changed_seq;
	}

	public void setChanged_seq(List<Integer> changed_seq) {
		this.changed_seq = changed_seq;
	}

	public int getObject_seq() {
		return object_seq;
	}

	public void setObject_seq(int object_seq) {
		this.object_seq = object_seq;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getObject_name() {
		return object_name;
	}

	public void setObject_name(String object_name) {
		this.object_name = object_name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void addChagned_seq(int seq) {
		// The list is created on the first add; later calls append in call order and keep
		// duplicates, so adding 3 twice gives [3, 3].
		if(this.changed_seq == null) {
			this.changed_seq = new ArrayList<Integer>();
		}
		this.changed_seq.add(Integer.valueOf(seq));
	} 
	
	
}
