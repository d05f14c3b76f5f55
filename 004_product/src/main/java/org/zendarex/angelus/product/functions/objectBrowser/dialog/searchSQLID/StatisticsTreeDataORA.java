/*
 * Holds one node of an Oracle execution-plan tree: either a header node labelled with a date, or a
 * step node wrapping one PlanRawDataORA row plus its id, parent id, depth and position. The label
 * is built once in the constructor and returned by toString, getText and getTreeText.
 * StatisticsTreeModelORA makes one header per plan and a step node per row, attaching each step
 * beneath the node whose id equals the step's parent id, found by walking getChilds and stopping
 * at nodes where isLeaf is true.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsTreeDataORA {

	/** Data 원본 */
	private PlanRawDataORA data = null;
	
	/** 텍스트 정보 */
	private String text = null;
	
	/** 자식 정보들 */
	private List<StatisticsTreeDataORA> childs = new ArrayList<StatisticsTreeDataORA>();
	
	// PLAN TABLE COLUMNS
	private int id = -1;
	/**
	 * Copied from the row's ord value; stays null on header nodes.
	 */
	private BigDecimal ord = null;
	private int parentId = -1;
	/**
	 * The step constructor overwrites this with -1 when the row has no depth, so only header nodes
	 * keep 0.
	 */
	private int depth = 0;
	private int position = -1;
	
	// Date info
	private String date = null;
	
	/**
	 * Header node: ("#ORD [ID] Access Plan", d) gives the label "#ORD [ID] Access Plan (d)". It
	 * wraps a PlanRawDataORA built from a null row, so getData is not null here, and id and parent
	 * id stay -1.
	 */
	public StatisticsTreeDataORA(String text, String date) {
		this.text = text + " (" + date + ")";
		this.date = date;
		this.data = new PlanRawDataORA(null);
	}
	
	/**
	 * Step node: each null number becomes -1. The row must not be null, since its ord and id are
	 * read directly.
	 */
	public StatisticsTreeDataORA(PlanRawDataORA data, BigDecimal id, BigDecimal parentId, BigDecimal depth, BigDecimal position) {
		this.data = data;

		this.id = (id != null) ? id.intValue() : -1;
		this.parentId = (parentId != null) ? parentId.intValue() : -1;
		this.depth = (depth != null) ? depth.intValue() : -1;
		this.position = (position != null) ? position.intValue() : -1;
		this.ord = data.getOrd();
		
		// The label starts with the bracketed id with no space after it; id 3, operation "TABLE
		// ACCESS", options "FULL", owner "APP" and name "ORDERS" give "[3]TABLE ACCESS FULL
		// APP.ORDERS".
		StringBuffer sb = new StringBuffer("[" + data.getId() + "]");
		
		String operation = data.getOperation();
		String optimizer = data.getOptimizer();
		
		if(operation != null) {
			// The comparison is done on the trimmed operation, so padded values still match; for
			// that step the optimizer follows, or a single space when it is null.
			if(operation.trim().equals("SELECT STATEMENT")) {
				sb.append(operation + " ");
				sb.append((optimizer != null) ? optimizer : " ");
				
			} else {
				sb.append(operation + " ");
			}
		}
		
		String options = data.getOptions();
		if(options != null) {
			sb.append(options + " ");
		}
		
		String objectOwner = data.getObjectOwner();
		String objectName = data.getObjectName();
		if(objectOwner != null || objectName != null) {
			if(objectOwner != null) {
				sb.append(objectOwner);
			}
			// A dot is added only when both parts exist; an owner alone gets a trailing space, and
			// a name alone is appended bare.
			if(objectOwner != null && objectName != null) {
				sb.append(".");
			} else if (objectOwner != null && objectName == null) {
				sb.append(" ");
			}
			
			if(objectName != null) {
				sb.append(objectName);
			}
		}
		
		this.text = sb.toString();
	}
	
	/**
	 * Returns the constructor-built label when one is set; otherwise it composes a label from the
	 * row, adding cost, bytes and cardinality in parentheses with grouping separators, so 1234567
	 * prints as 1,234,567 and zero as 0.
	 */
	public String getTreeText() {
		StringBuffer sb = new StringBuffer();
		if(this.text != null) {
			sb.append(this.text);
		} else {
			// Node ID
			sb.append("[" + this.data.getId() + "] ");
			
			// Operation & Optimizer
			if(this.data.getOperation() != null) {
				if(this.data.getOperation().trim().equals("SELECT STATEMENT")) {
					sb.append(this.data.getOperation() + " ");
					sb.append((this.data.getOptimizer() != null) ? this.data.getOptimizer() : " ");
					
				} else {
					sb.append(this.data.getOperation() + " ");
				}
			}
			
			// Options
			if(this.data.getOptions() != null) {
				sb.append(this.data.getOptions() + " ");
			}
			
			// Object Owner & Name
			if(this.data.getObjectOwner() != null || this.data.getObjectName() != null) {
				if(this.data.getObjectOwner() != null) {
					sb.append(this.data.getObjectOwner());
				}
				if(this.data.getObjectOwner() != null && this.data.getObjectName() != null) {
					sb.append(".");
				} else if (this.data.getObjectOwner() != null && this.data.getObjectName() == null) {
					sb.append(" ");
				}
				
				if(this.data.getObjectName() != null) {
					sb.append(this.data.getObjectName() + " ");
				}
			}
			
			// COST & BYTES & CARD..
			if(this.data.getCost() != null || this.data.getCardinality() != null || this.data.getBytes() != null) {
				StringBuffer ttmp = new StringBuffer();
				if(this.data.getCost() != null) {
					ttmp.append("COST:" + new DecimalFormat("###,###,###,###,###,###,##0").format(this.data.getCost()));
				}
				
				if(this.data.getBytes() != null) {
					if(sb.length() > 1)
						ttmp.append(", ");
					ttmp.append("BYTES:" + new DecimalFormat("###,###,###,###,###,###,##0").format(this.data.getBytes()));
				}
				
				if(this.data.getCardinality() != null) {
					if(sb.length() > 1)
						ttmp.append(", ");
					ttmp.append("CARD:" + new DecimalFormat("###,###,###,###,###,###,##0").format(this.data.getCardinality()));
				}
				if(ttmp.length() > 0) {
					sb.append("(");
					sb.append(ttmp);
					sb.append(")");
				}
			}
		}
		return sb.toString();
	}
	
	public void addChild(StatisticsTreeDataORA child) {
		this.childs.add(child);
	}
	
	public String getOperation() {
		if(this.data == null) return null;
		return this.data.getOperation();
	}
	
	public String getOptions() {
		if(this.data == null) return null;
		return this.data.getOptions();
	}
	
	/**
	 * A node is flagged when its row marks either the operation or the options; with no row it is
	 * never flagged.
	 */
	public boolean isWarning() {
		if(this.data == null) return false;
		if(this.data.isOperationWarning() || this.data.isOptionWarning()) {
			return true;
		}
		return false;
	}
	
	/**
	 * findTreeParent recurses only into nodes for which this returns false.
	 */
	public boolean isLeaf() {
		if(this.childs.size() == 0) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		return this.text;
	}

	public PlanRawDataORA getData() {
		return data;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the node's own list, not a copy, so changes made through it change the tree.
	 */
	public List<StatisticsTreeDataORA> getChilds() {
		return childs;
	}

	public int getId() {
		return id;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public int getPosition() {
		return position;
	}

	public BigDecimal getOrd() {
		return ord;
	}

	/**
	 * Set only by the header constructor; null on step nodes.
	 */
	public String getDate() {
		return date;
	}
	
}
