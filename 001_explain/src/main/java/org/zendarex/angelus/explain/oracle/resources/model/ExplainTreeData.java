/*
 * One node of the explain-plan tree, which is also a list of thirteen display cell values filled
 * once in its constructor. A row node wraps an ExplainRawData and reads id, order, depth and other
 * attributes from it, giving -1 or null when absent. The root node from the three-argument
 * constructor has a fixed label, a plan id, a date and blank cells. The tree builder links nodes
 * through addChild and setParent. getTreeText formats a one-line label from operation, options,
 * object and cost figures, and toString prefixes it with id, order and depth dots.
 */
package org.zendarex.angelus.explain.oracle.resources.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * The inherited list holds only the cell values; child nodes live in the separate childs list.
 */
public class ExplainTreeData extends ArrayList implements IExplainTreeData {

	private ExplainRawData      data       = null;
	private String              text       = null;
	private List                childs     = new ArrayList();
	/**
	 * planId and date are set only by the root constructor; row nodes keep 0 and null.
	 */
	private int                 planId     = 0;
	private String              date       = null;
	
	private ExplainTreeData     parent     = null;
	
	/**
	 * Shared formatter with comma grouping and no fraction digits, e.g. 1234567 becomes
	 * "1,234,567".
	 */
	private static DecimalFormat decFmt_21_0 = new DecimalFormat("###,###,###,###,###,###,##0");
	
	/**
	 * Root only를 위한 생성자
	 * @param text
	 * @param planId
	 * @param date
	 */
	
	public ExplainTreeData(String text, BigDecimal planId, Timestamp date) {
		// A null planId leaves 0, and a null timestamp leaves date null.
		if ( planId != null )
			this.planId = planId.intValue();
		if ( date != null )
			this.date = date.toString();
		// Because text is non-null here, getTreeText returns this label unchanged for the root.
		this.text = text + " (" + date + ")";
		
		/* 첫번째 Row에 들어갈 항목들 Root만 포함되어 있기때문에 */
		data = new ExplainRawData(null);
		// The third cell holds the label without the timestamp; the other twelve are blank so the
		// root lines up with the thirteen cells of a row node.
		super.add("");
		super.add("");
		super.add(text);
		
		super.add("");
		super.add("");
		super.add("");
		super.add("");
		
		super.add("");
		super.add("");
		super.add("");
		super.add("");
		super.add("");
		super.add("");
	}
	
	public ExplainTreeData(ExplainRawData data) {
		this.data = data;
		
		// Cell order: id, order, label without the order prefix, object type, owner, name,
		// distribution, partition start, stop and id, access and filter predicates, query block
		// name. A missing value becomes "".
		super.add(getId());
		super.add(getOrder());
		super.add(getTreeText(false));
		
		super.add((data == null || data.getOBJECT_TYPE() == null) ? "" : data.getOBJECT_TYPE() );
		super.add((data == null || data.getOBJECT_OWNER() == null) ? "" : data.getOBJECT_OWNER() );
		super.add((data == null || data.getOBJECT_NAME() == null) ? "" : data.getOBJECT_NAME() );
		super.add((data == null || data.getDISTRIBUTION() == null) ? "" : data.getDISTRIBUTION() );
		super.add((data == null || data.getPARTITION_START() == null) ? "" : data.getPARTITION_START() );
		super.add((data == null || data.getPARTITION_STOP() == null) ? "" : data.getPARTITION_STOP() );
		super.add((data == null || data.getPARTITION_ID() == null) ? "" : data.getPARTITION_ID() );
		
		super.add((data == null || data.getACCESS_PREDICATES() == null) ? "" : data.getACCESS_PREDICATES() );
		super.add((data == null || data.getFILTER_PREDICATES() == null) ? "" : data.getFILTER_PREDICATES() );
		super.add((data == null || data.getQBLOCK_NAME() == null) ? "" : data.getQBLOCK_NAME() );
	}
	
	public void setParent(ExplainTreeData parent) {
		this.parent = parent;
	}
	public ExplainTreeData getParent() {
		return this.parent;
	}
	
	public void addChild(ExplainTreeData child) {
		childs.add(child);
	}
	
	public List getChilds() {
		return childs;
	}
	
	/**
	 * findTreeParent relies on this to skip descending into nodes without children.
	 */
	public boolean isLeaf() {
		if ( childs.size() == 0 )
			return true;
		else
			return false;
	}
	
	public ExplainRawData getData() {
		return data;
	}
	
	public int getOrder() {
		return (data == null || data.getORDER() == null) ? -1 : data.getORDER().intValue();
	}
	
	public int getId() {
		// -1 marks a node with no ID; getImage in ExplainTreeNodeInfo uses it to recognise the
		// root.
		return (data == null || data.getID() == null) ? -1 : data.getID().intValue();
	}
	
	public int getParentId() {
		return (data == null || data.getPARENT_ID() == null ) ? -1 : data.getPARENT_ID().intValue();
	}
	
	public int getDepth() {
		return (data == null || data.getDEPTH() == null) ? -1 : data.getDEPTH().intValue();
	}
	
	/**
	 * Writes through to the raw row, so getDepth and toString see the new value; the root ignores
	 * it when it has no raw data.
	 */
	public void setDepth(int depth) {
		if ( data != null )
			data.setDEPTH(depth);
	}
	
	public int getPosition() {
		return (data == null || data.getPOSITION() == null) ? -1 : data.getPOSITION().intValue();
	}
	
	public String getOperation() {
		if ( data == null )
			return null;
		
		return data.getOPERATION();
	}
	
	public String getOptions() {
		if ( data == null )
			return null;
		
		return data.getOPTIONS();
	}
	
	public boolean isWarning() {
		if ( data == null )
			return false;
		
		if ( data.isOperationWarning() || data.isOptionWarning() )
			return true;
		else
			return false;
	}
	
	public int getPlanId() {
		return planId;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTreeText() {
		return getTreeText(true);
	}

	/**
	 * Example with hasOrder true, ORDER 3, ID 2, INDEX, RANGE SCAN, owner HR, name EMP_IX, type
	 * INDEX, cost 2, card 10 and no bytes: "#3 [2] INDEX RANGE SCAN HR.EMP_IX(INDEX) (Cost:2,
	 * Card:10)".
	 */
	public String getTreeText(boolean hasOrder) {
		StringBuffer sb = new StringBuffer();
		if(text!=null) {
			sb.append(text);
		} else{
			if ( hasOrder ) {
				sb.append("#" + data.getORDER());
				sb.append(" [" + data.getID() + "]");
			}
			
			if ( data.getOPERATION() != null ) {
				sb.append(" ");
				sb.append(data.getOPERATION());
				
				// The optimizer mode is appended only to the SELECT STATEMENT line, and only when
				// present.
				if ( data.getOPERATION().trim().equals("SELECT STATEMENT") && data.getOPTIMIZER() != null ) {
					sb.append(" ");
					sb.append(data.getOPTIMIZER());
				}
			}
			
			if ( data.getOPTIONS() != null ) {
				sb.append(" ");
				sb.append(data.getOPTIONS());
			}
			
			if ( data.getOBJECT_OWNER() != null || data.getOBJECT_NAME() != null ) {
				if ( data.getOBJECT_OWNER() != null ) {
					sb.append(" ");
					sb.append(data.getOBJECT_OWNER());
				}
				if ( data.getOBJECT_OWNER() != null && data.getOBJECT_NAME() != null ) {
					sb.append(".");
					sb.append(data.getOBJECT_NAME());					
				}
				if ( data.getOBJECT_TYPE() != null ) {
					sb.append("(");
					sb.append(data.getOBJECT_TYPE());
					sb.append(")");
				}
			}
			
			if ( data.getCOST() != null || data.getCARDINALITY() != null || data.getBYTES() != null ) {
				sb.append(" ");
				// Parts are collected separately so ", " goes only between present figures, always
				// in the order Cost, Bytes, Card.
				StringBuffer ttmp = new StringBuffer();
				if ( data.getCOST() != null ) {
					ttmp.append("Cost:");
					ttmp.append(decFmt_21_0.format(data.getCOST()));
				}
				
				if ( data.getBYTES() != null ) {
					if ( ttmp.length() > 0 )
						ttmp.append(", ");
					ttmp.append("Bytes:");
					ttmp.append(decFmt_21_0.format(data.getBYTES()));
				}
				
				if ( data.getCARDINALITY() != null ) {
					if ( ttmp.length() > 0 )
						ttmp.append(", ");
					ttmp.append("Card:");
					ttmp.append(decFmt_21_0.format(data.getCARDINALITY()));
				}
				
				if ( ttmp.length() > 0 ) {
					sb.append("(");
					sb.append(ttmp);
					sb.append(")");
				}
			}
		}
		
		return sb.toString();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Id and order are passed to StringUtils.lPadding with width 5 and a space, so the plan
		// text lines up in columns.
		sb.append(StringUtils.lPadding(String.valueOf(data.getID()), 5, " "));
		sb.append("  ");
		sb.append(StringUtils.lPadding(String.valueOf(data.getORDER()), 5, " "));
		sb.append("  ");
		
		// Requires the wrapped raw data to carry a DEPTH value, which setTreeList ensures for
		// depth 0 by setting it from the parent.
		int depth = data.getDEPTH().intValue();
		for ( int i = 0; i < depth; i++ )
			sb.append(". ");
		
		sb.append(getTreeText(false));
		
		return sb.toString();
	}
}
