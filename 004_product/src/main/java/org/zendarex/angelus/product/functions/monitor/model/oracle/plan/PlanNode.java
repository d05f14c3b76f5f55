package org.zendarex.angelus.product.functions.monitor.model.oracle.plan;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  A node of the execution plan tree.
 */
public class PlanNode {
	private PlanRow row = null;

	private String label = null;

	private List<PlanNode> children = new ArrayList<PlanNode>();

	private int id = -1;

	private BigDecimal executions = null;

	private int parentId = -1;

	private int depth = 0;

	private int position = -1;

	private String name = null;

	/**
	 *  Constructor for the PlanNode object
	 *
	 *@param  titleText  String
	 *@param  nameText   String
	 */
	public PlanNode(String titleText, String nameText) {
		// Example: a title "T" and name "N" give "T (N)". The node keeps id -1, so
		// PlanTree.findNode never matches it by a real row id.
		this.label = titleText + " (" + nameText + ")";
		this.name = nameText;
		// An empty row: every getter returns null and isJoinNode is false.
		this.row = new PlanRow(null);
	}

	/**
	 *  Constructor for the PlanNode object
	 *
	 *@param  dataRow  PlanRow
	 *@param  id       BigDecimal
	 *@param  parId    BigDecimal
	 *@param  depth    BigDecimal
	 *@param  position BigDecimal
	 */
	public PlanNode(PlanRow dataRow, BigDecimal id, BigDecimal parId, BigDecimal depth, BigDecimal position) {
		// dataRow must be non-null, because its executions and label text are read below.
		this.row = dataRow;
		// A null value becomes -1, including depth, whose field otherwise starts at 0. intValue
		// drops any fraction.
		this.id = (id != null ? id.intValue() : -1);
		this.parentId = (parId != null ? parId.intValue() : -1);
		this.depth = (depth != null ? depth.intValue() : -1);
		this.position = (position != null ? position.intValue() : -1);
		this.executions = dataRow.getExecutions();

		// No space follows the id, so the id 3 row gives "[3]TABLE ACCESS FULL OWNER.TABLE".
		StringBuffer nodeText = new StringBuffer("[" + dataRow.getId() + "]");

		String op = dataRow.getOperation();
		String opt = dataRow.getOptimizer();
		if (op != null) {
			// Only the SELECT STATEMENT row shows its optimizer; without one, a single space is
			// added.
			if (op.trim().equals("SELECT STATEMENT")) {
				nodeText.append(op + " ");
				nodeText.append(opt != null ? opt : " ");
			} else
				nodeText.append(op + " ");
		}

		String options = dataRow.getOptions();
		if (options != null)
			nodeText.append(options + " ");

		String objOwner = dataRow.getObjectOwner();
		String objName = dataRow.getObjectName();
		if (objOwner != null || objName != null) {
			if (objOwner != null)
				nodeText.append(objOwner);
			if (objOwner != null && objName != null)
				nodeText.append(".");
			else if (objOwner != null && objName == null)
				nodeText.append(" ");

			if (objName != null)
				nodeText.append(objName);
		}

		this.label = nodeText.toString();
	}

	/**
	 *  Builds the display text of the node, with cost, bytes and cardinality
	 *  when no label is set.
	 *
	 *@return    String
	 */
	public String buildLabel() {
		StringBuffer nodeTextBuff = new StringBuffer();

		// Both constructors set the label, so the set label is used whenever it is present.
		if (this.label != null)
			nodeTextBuff.append(this.label);
		else {
			nodeTextBuff.append("[" + this.row.getId() + "] ");

			if (this.row.getOperation() != null) {
				if (this.row.getOperation().trim().equals("SELECT STATEMENT")) {
					nodeTextBuff.append(this.row.getOperation() + " ");
					nodeTextBuff.append(this.row.getOptimizer() != null ? this.row.getOptimizer() : " ");
				} else
					nodeTextBuff.append(this.row.getOperation() + " ");
			}

			if (this.row.getOptions() != null)
				nodeTextBuff.append(this.row.getOptions() + " ");

			if (this.row.getObjectOwner() != null || this.row.getObjectName() != null) {
				if (this.row.getObjectOwner() != null)
					nodeTextBuff.append(this.row.getObjectOwner());
				if (this.row.getObjectOwner() != null && this.row.getObjectName() != null)
					nodeTextBuff.append(".");
				else if (this.row.getObjectOwner() != null && this.row.getObjectName() == null)
					nodeTextBuff.append(" ");

				if (this.row.getObjectName() != null)
					nodeTextBuff.append(this.row.getObjectName() + " ");
			}

			if (this.row.getCost() != null || this.row.getCardinality() != null || this.row.getBytes() != null) {
				StringBuffer postfix = new StringBuffer();
				// Numbers get grouping separators from the default locale, e.g. 1234567 prints as
				// "1,234,567" in an English locale. The order is COST, BYTES, CARD, joined by ",
				// ".
				if (this.row.getCost() != null)
					postfix.append("COST:"
							+ new DecimalFormat("###,###,###,###,###,###,##0").format(this.row.getCost()));

				if (this.row.getBytes() != null) {
					if (postfix.length() > 0)
						postfix.append(", ");
					postfix.append("BYTES:"
							+ new DecimalFormat("###,###,###,###,###,###,##0").format(this.row.getBytes()));
				}

				if (this.row.getCardinality() != null) {
					if (postfix.length() > 0)
						postfix.append(", ");
					postfix.append("CARD:"
							+ new DecimalFormat("###,###,###,###,###,###,##0").format(this.row.getCardinality()));
				}
				if (postfix.length() > 0)
					nodeTextBuff.append("(").append(postfix).append(")");
			}
		}
		return nodeTextBuff.toString();
	}

	/**
	 *  Adds a child node.
	 *
	 *@param  newChild  PlanNode
	 */
	public void addChild(PlanNode newChild) {
		this.children.add(newChild);
	}

	/**
	 *  Gets the operation attribute of the PlanNode object
	 *
	 *@return    The operation value
	 */
	public String getOperation() {
		if (row == null)
			return null;
		return row.getOperation();
	}

	/**
	 *  Gets the options attribute of the PlanNode object
	 *
	 *@return    The options value
	 */
	public String getOptions() {
		if (row == null)
			return null;
		return row.getOptions();
	}

	/**
	 *  Gets the joinNode attribute of the PlanNode object
	 *
	 *@return    The joinNode value
	 */
	public boolean isJoinNode() {
		if (this.row == null)
			return false;

		if (this.row.hasJoinOperation() || this.row.hasJoinOptions())
			return true;
		else
			return false;
	}

	/**
	 *  Gets the leaf attribute of the PlanNode object
	 *
	 *@return    The leaf value
	 */
	public boolean isLeaf() {
		if (this.children.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 *  Returns the label of the node.
	 *
	 *@return    String
	 */
	@Override
	public String toString() {
		return this.label;
	}

	/**
	 *  Gets the planRow attribute of the PlanNode object
	 *
	 *@return    The planRow value
	 */
	public PlanRow getPlanRow() {
		return row;
	}

	/**
	 *  Gets the text attribute of the PlanNode object
	 *
	 *@return    The text value
	 */
	public String getText() {
		return this.label;
	}

	/**
	 *  Gets the children attribute of the PlanNode object
	 *
	 *@return    The children value
	 */
	public List<PlanNode> getChildren() {
		// Returns the live list that addChild fills, and PlanTree.findNode walks it.
		return this.children;
	}

	/**
	 *  Gets the id attribute of the PlanNode object
	 *
	 *@return    The id value
	 */
	public int getId() {
		return this.id;
	}

	/**
	 *  Gets the parentId attribute of the PlanNode object
	 *
	 *@return    The parentId value
	 */
	public int getParentId() {
		return this.parentId;
	}

	/**
	 *  Gets the depth attribute of the PlanNode object
	 *
	 *@return    The depth value
	 */
	public int getDepth() {
		return this.depth;
	}

	/**
	 *  Gets the position attribute of the PlanNode object
	 *
	 *@return    The position value
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 *  Gets the executions attribute of the PlanNode object
	 *
	 *@return    The executions value
	 */
	public BigDecimal getExecutions() {
		return this.executions;
	}

	/**
	 *  Gets the name attribute of the PlanNode object
	 *
	 *@return    The name value
	 */
	public String getName() {
		return name;
	}
}
