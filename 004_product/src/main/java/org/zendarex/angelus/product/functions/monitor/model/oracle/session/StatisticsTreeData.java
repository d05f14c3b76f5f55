/*
 * Holds one node of an execution-plan tree for display: either a labelled root carrying a
 * timestamp, or a plan line wrapped around a PlanRawDataORA record. The plan-line constructor
 * converts the numeric ids to ints and composes the display label once from operation, optimizer,
 * options and object name. toString, getText and getTreeText hand that label to the tree view. The
 * building model attaches children with addChild and uses isLeaf and getChilds to walk the tree
 * when placing later lines.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle.session;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.PlanRawDataORA;

public class StatisticsTreeData {
	
	private PlanRawDataORA data = null;
	private String text = null;
	/**
	 * Never null, so isLeaf can test its size directly.
	 */
	private List<StatisticsTreeData> childs = new ArrayList<StatisticsTreeData>();
	/**
	 * -1 marks an absent id, parent id, depth or position, since the constructor maps a null
	 * BigDecimal to -1, and the root constructor leaves id and parentId at -1 and depth at 0.
	 */
	private int id = -1;
	private BigDecimal ord = null;
	private int parentId = -1;

	private int depth = 0;
	private int position = -1;
	
	private String date = null;

	/**
	 * Root label, e.g. text "#ORD [ID] Access Plan" with date D gives "#ORD [ID] Access Plan (D)".
	 * data is set to a record built from null, so the null checks in getOperation and isWarning do
	 * not apply to the root.
	 */
	public StatisticsTreeData(String text, String date){
		this.text = text + " (" + date + ")";
		this.date = date;
		data = new PlanRawDataORA(null);
	}
	
	public StatisticsTreeData(PlanRawDataORA data, BigDecimal id, BigDecimal parentId,
								BigDecimal depth, BigDecimal position){
		this.data = data;
		// intValue drops any fraction and wraps values beyond the int range.
		this.id = id != null ? id.intValue() : -1;
		this.parentId = parentId != null ? parentId.intValue() : -1;
		
		this.depth = depth != null ? depth.intValue() : -1;
		this.position = position != null ? position.intValue() : -1;
		this.ord = data.getOrd();

		// Label pieces are joined with no space after the bracket: id 3, operation TABLE ACCESS,
		// options FULL, owner SCOTT and name EMP give "[3]TABLE ACCESS FULL SCOTT.EMP".
		StringBuffer sb = new StringBuffer("[" + data.getId() + "]");

		//CALL: SELECT STATEMENT
		String operation = data.getOperation();
		String optimizer = data.getOptimizer();
		
		if (operation != null){
			// Only a SELECT STATEMENT line shows the optimizer mode, or a single space when none
			// is recorded.
			if (operation.trim().equals("SELECT STATEMENT")) {
				sb.append(operation + " ");
				sb.append(optimizer != null ? optimizer : " ");
			} else {
				sb.append(operation + " ");
			}
		}

		// CALL: OPTION
		String options = data.getOptions();
		if (options != null) {
			sb.append(options + " ");
		}
		
		// CALL: OBJECT
		String objectOwner = data.getObjectOwner();
		String objectName = data.getObjectName();
		if (objectOwner != null || objectName != null) {
			if (objectOwner != null) {
				sb.append(objectOwner);
			}
			// Owner and name join with a dot, an owner alone is followed by a space, and a name
			// alone appears bare.
			if (objectOwner != null && objectName != null) {
				sb.append(".");
			} else if (objectOwner != null && objectName == null) {
				sb.append(" ");
			}
			if (objectName != null) {
				sb.append(objectName);
			}
		}
		
		this.text = sb.toString();
	}
	
	/**
	 * Returns the stored label when it is non-null; otherwise it composes a label like the
	 * constructor's, with a space after the bracket and after the object name, plus a
	 * parenthesised figures list.
	 */
	public String getTreeText(){
		StringBuffer sb = new StringBuffer();
		if (text != null){
			sb.append(text);
		} else {
			sb.append("[" + data.getId() + "] ");

			// CALL: SELECT STATEMENT
			if (data.getOperation() != null) {
				if (data.getOperation().trim().equals("SELECT STATEMENT")) {
					sb.append(data.getOperation() + " ");
					sb.append(data.getOptimizer() != null ? data.getOptimizer()
							: " ");
				} else {
					sb.append(data.getOperation() + " ");
				}
			}
			
			// CALL: OPTION
			if (data.getOptions() != null) {
				sb.append(data.getOptions() + " ");
			}

			// CALL: OBJECT
			if (data.getObjectOwner() != null || data.getObjectName() != null) {
				if (data.getObjectOwner() != null) {
					sb.append(data.getObjectOwner());
				}
				if (data.getObjectOwner() != null && data.getObjectName() != null) {
					sb.append(".");
				} else if (data.getObjectOwner() != null && data.getObjectName() == null) {
					sb.append(" ");
				}
				if (data.getObjectName()!=null) {
					sb.append(data.getObjectName() + " ");
				}
			}

			// CALL: COST:, CARD:, BYTES:
			if (data.getCost() != null 
				|| data.getCardinality() != null
				||data.getBytes() != null){
				StringBuffer ttmp = new StringBuffer();
				
				if (data.getCost() != null) {
			        // The grouping pattern prints whole numbers with commas, e.g. 1234567 as
			        // 1,234,567, and the pieces are joined with ", " in the order COST, BYTES,
			        // CARD.
			        ttmp.append("COST:" + new DecimalFormat("###,###,###,###,###,###,##0").format((data.getCost())));
				}

				if (data.getBytes() != null) {
					if (ttmp.length() > 0){
						ttmp.append(", ");
					}
					ttmp.append("BYTES:"
					        + new DecimalFormat("###,###,###,###,###,###,##0")
					                .format((data.getBytes())));
				}

				if (data.getCardinality() != null) {
					if (ttmp.length() > 0){
						ttmp.append(", ");
					}
					ttmp.append("CARD:"
					        + new DecimalFormat("###,###,###,###,###,###,##0")
					                .format((data.getCardinality())));
				}
				
				if (ttmp.length() > 0){
					sb.append("(");
					sb.append(ttmp);
					sb.append(")");
				}
			}
		}
		
		return sb.toString();
	}
	
	public void addChild(StatisticsTreeData child){
		childs.add(child);
	}
	
	public String getOperation(){
		if (data == null){
			return null;
		}
		return data.getOperation();
	}
	
	public String getOptions(){
		if (data == null){
			return null;
		}		
		return data.getOptions();
	}
	
	/**
	 * True when the record flags either its operation or its options as a warning, and a node
	 * without data never warns.
	 */
	public boolean isWarning(){
		if (data == null){
			return false;
		}

		if (data.isOperationWarning() || data.isOptionWarning()){
			return true;
		}
		return false;
	}
	
	public boolean isLeaf(){
		if (childs.size() == 0){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString(){
		return text;
	}

	public PlanRawDataORA getData() {
		return data;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the live list, so changes made through it alter this node's children.
	 */
	public List<StatisticsTreeData> getChilds() {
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

	public String getDate() {
		return date;
	}
}
