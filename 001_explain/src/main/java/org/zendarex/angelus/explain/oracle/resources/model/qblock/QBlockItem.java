package org.zendarex.angelus.explain.oracle.resources.model.qblock;

import java.io.Serializable;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.sql.parser.sql.core.ast.base.Node;

/**
 * a Query-Block structure  
 */
public class QBlockItem implements IExported, Serializable {

	
	/**
	 * Change only when the serialized form changes incompatibly, since a new value makes earlier
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = 3385143325292736589L;
	
	/**
	 * -1 means not yet assigned; toString depends on this value.
	 */
	private int select_seq = -1;

	/**
	 * whether a with-clause was used
	 */
	private boolean with_clause_used = false;
	/**
	 * Preliminary: the with_clause name, if with-clause was used
	 */
	private String with_clause = null;
	/**
	 * the AST-node for this query-block
	 */
	private Node astNode;
	
	/**
	 * @return the select_seq
	 */
	public int getSelect_seq() {
		return select_seq;
	}

	/**
	 * @param select_seq the select_seq to set
	 */
	public void setSelect_seq(int select_seq) {
		this.select_seq = select_seq;
	}

	/**
	 * @return the with_clause_used
	 */
	public boolean isWith_clause_used() {
		return with_clause_used;
	}

	/**
	 * @param with_clause_used the with_clause_used to set
	 */
	public void setWith_clause_used(boolean with_clause_used) {
		this.with_clause_used = with_clause_used;
	}

	/**
	 * @return the with_clause
	 */
	public String getWith_clause() {
		return with_clause;
	}

	/**
	 * @param with_clause the with_clause to set
	 */
	public void setWith_clause(String with_clause) {
		this.with_clause = with_clause;
	}

	@Override
	public String toString() {
		// An unset number (-1) yields an empty name; otherwise it gives the Oracle query-block
		// form, e.g. select_seq 3 gives "SEL$3".
		if(this.select_seq==-1) {
			return "";
		}
		else {
			return new StringBuilder("SEL$").append(this.select_seq).toString();
		}
	}

	/**
	 * @return the astNode
	 */
	public Node getASTNode() {
		return astNode;
	}

	/**
	 * @param astNode the astNode to set
	 */
	public void setASTNode(Node astNode) {
		this.astNode = astNode;
	} 
	
	
}
