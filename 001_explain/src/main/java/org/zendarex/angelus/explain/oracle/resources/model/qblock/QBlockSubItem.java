/*
 * Bundles parse-derived details and plan details for one sub-item of a query block, with an
 * optional AST node. Both info objects exist from construction and have no setters, so callers
 * fill them through the getters.
 */
package org.zendarex.angelus.explain.oracle.resources.model.qblock;

import java.io.Serializable;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.sql.parser.sql.core.ast.base.Node;

public class QBlockSubItem implements IExported, Serializable {

	private static final long serialVersionUID = -9181338883091105837L;
	
	private ParsedInfo parsedInfo = new ParsedInfo();
	private PlanInfo planInfo = new PlanInfo();
	/**
	 * Null until setAstNode is called.
	 */
	private Node astNode;
	/**
	 * @return the parsedInfo
	 */
	public ParsedInfo getParsedInfo() {
		return parsedInfo;
	}
	/**
	 * @return the planInfo
	 */
	public PlanInfo getPlanInfo() {
		return planInfo;
	}
	/**
	 * @return the astNode
	 */
	public Node getAstNode() {
		return astNode;
	}
	/**
	 * @param astNode the astNode to set
	 */
	public void setAstNode(Node astNode) {
		this.astNode = astNode;
	}
	
}
