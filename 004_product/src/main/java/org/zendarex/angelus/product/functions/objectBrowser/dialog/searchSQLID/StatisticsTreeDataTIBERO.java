/*
 * Holds one node of a Tibero execution-plan tree: either a header node labelled with a date, or a
 * step node wrapping one PlanRawDataTIBERO row with its id, parent id, depth and position. Unlike
 * the Oracle node, the label carries no options or optimizer, the composed text shows only cost
 * and cardinality, and the warning flag comes from the operation alone. The label is built once in
 * the constructor and returned by toString, getText and getTreeText, while tree building links
 * nodes through addChild and getChilds.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsTreeDataTIBERO {

	/** Data 원본 */
	private PlanRawDataTIBERO data = null;
	
	/** 텍스트 정보 */
	private String text = null;
	
	/** 자식 정보들 */
	private List<StatisticsTreeDataTIBERO> childs = new ArrayList<StatisticsTreeDataTIBERO>();
	
	// PLAN TABLE COLUMNS
	private int id = -1;
	private BigDecimal ord = null;
	private int parentId = -1;
	/**
	 * The step constructor sets this to -1 when the row gives no depth; only header nodes keep 0.
	 */
	private int depth = 0;
	private int position = -1;
	
	// Date info
	private String date = null;
	
	/**
	 * Header node: ("Plan", d) gives the label "Plan (d)"; it wraps a PlanRawDataTIBERO built from
	 * a null row, and id and parent id stay -1.
	 */
	public StatisticsTreeDataTIBERO(String text, String date) {
		this.text = text + " (" + date + ")";
		this.date = date;
		this.data = new PlanRawDataTIBERO(null);
	}
	
	/**
	 * Step node: each null number becomes -1. The row must not be null, since its ord and id are
	 * read directly.
	 */
	public StatisticsTreeDataTIBERO(PlanRawDataTIBERO data, BigDecimal id, BigDecimal parentId, BigDecimal depth, BigDecimal position) {
		this.data = data;

		this.id = (id != null) ? id.intValue() : -1;
		this.parentId = (parentId != null) ? parentId.intValue() : -1;
		this.depth = (depth != null) ? depth.intValue() : -1;
		this.position = (position != null) ? position.intValue() : -1;
		this.ord = data.getOrd();
		
		// The bracketed id is followed directly by the operation; id 3, operation "TABLE ACCESS",
		// owner "APP" and name "ORDERS" give "[3]TABLE ACCESS APP.ORDERS".
		StringBuffer sb = new StringBuffer("[" + data.getId() + "]");
		
		String operation = data.getOperation();
		
		if(operation != null) {
			if(operation.trim().equals("SELECT STATEMENT")) {
				sb.append(operation + " ");
				
			} else {
				sb.append(operation + " ");
			}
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
	 * row with cost and cardinality in parentheses, using grouping separators, e.g. 1234567 as
	 * 1,234,567.
	 */
	public String getTreeText() {
		StringBuffer sb = new StringBuffer();
		if(this.text != null) {
			sb.append(this.text);
		} else {
			// Node ID
			sb.append("[" + this.data.getId() + "] ");
			
			// Operation
			if(this.data.getOperation() != null) {
				if(this.data.getOperation().trim().equals("SELECT STATEMENT")) {
					sb.append(this.data.getOperation() + " ");
					
				} else {
					sb.append(this.data.getOperation() + " ");
				}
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
			
			// COST & CARD
			if(this.data.getCost() != null || this.data.getCardinality() != null) {
				StringBuffer ttmp = new StringBuffer();
				if(this.data.getCost() != null) {
					ttmp.append("COST:" + new DecimalFormat("###,###,###,###,###,###,##0").format(this.data.getCost()));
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
	
	public void addChild(StatisticsTreeDataTIBERO child) {
		this.childs.add(child);
	}
	
	public String getOperation() {
		if(this.data == null) return null;
		return this.data.getOperation();
	}
	
	/**
	 * Only the operation flag counts, since this row type carries no options; with no row the
	 * result is false.
	 */
	public boolean isWarning() {
		if(this.data == null) return false;
		return this.data.isOperationWarning();
	}
	
	/**
	 * True when no children were added, which ends the search for a parent on this branch.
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

	public PlanRawDataTIBERO getData() {
		return data;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the live child list, so changes made through it change the tree.
	 */
	public List<StatisticsTreeDataTIBERO> getChilds() {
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
