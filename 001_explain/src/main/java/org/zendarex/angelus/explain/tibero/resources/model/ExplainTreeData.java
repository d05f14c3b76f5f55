/*
 * Wraps one execution-plan row as an ArrayList of display cells, so a table can read columns by
 * index, and links rows into a tree through parent and child references. The raw-data constructor
 * fills ten cells from an ExplainRawData row: id, order, tree text, object type, owner and name,
 * partition start and end, and access and filter predicates. The text constructor builds a
 * statement header with thirteen cells, only the third of which holds its label. Numeric getters
 * fall back to -1 when the row or field is absent, and getTreeText renders either the header label
 * or a one-line summary of operation, object, cost and cardinality.
 */
package org.zendarex.angelus.explain.tibero.resources.model;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * Both constructors put the tree text at cell index 2, but a header row carries three more empty
 * cells than a plan row.
 */
public class ExplainTreeData extends ArrayList implements IExplainTreeData {

	private ExplainRawData data = null;
	/**
	 * Set only by the text constructor; when non-null, getTreeText returns it unchanged instead of
	 * building text from data.
	 */
	private String text = null;

	/**
	 * Children are kept in the order they are added, and isLeaf is true only while this list is
	 * empty. getChilds hands out this same list, so callers can change it.
	 */
	private List childs = new ArrayList();
	private String stmtId = "";
	private String date = null;
	private ExplainTreeData parent = null;

	public ExplainTreeData(String text, String stmtId, Timestamp date) {

		if(stmtId!=null) this.stmtId=stmtId;
		if(date!=null) this.date= date.toString();
		// String concatenation prints a null date as the word null, so a missing timestamp gives
		// "label (null)".
		this.text = text + " (" + date + ")";
		this.data = new ExplainRawData(null);
		// Cell 2 gets the plain text without the date suffix that the stored label carries.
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

		super.add(Integer.valueOf(this.getId()));
		super.add(Integer.valueOf(this.getOrder()));
		// Passing false leaves out the "#order [id]" prefix, since cells 0 and 1 already hold id
		// and order.
		super.add(this.getTreeText(false));
		super.add((data==null||data.getOBJECT_TYPE()==null)?"":data.getOBJECT_TYPE());
		super.add((data==null||data.getOBJECT_OWNER()==null)?"":data.getOBJECT_OWNER());
		super.add((data==null||data.getOBJECT_NAME()==null)?"":data.getOBJECT_NAME());
		super.add((data==null||data.getPARTITION_START()==null)?"":data.getPARTITION_START());
		super.add((data==null||data.getPARTITION_END()==null)?"":data.getPARTITION_END());
		super.add((data==null||data.getACCESS_PREDICATES()==null)?"":data.getACCESS_PREDICATES());
		super.add((data==null||data.getFILTER_PREDICATES()==null)?"":data.getFILTER_PREDICATES());
	}

	public void setParent(ExplainTreeData parent) {
		this.parent = parent;
	}
	public ExplainTreeData getParent() {
		return this.parent;
	}

	public void addChild(ExplainTreeData child) {
		this.childs.add(child);
	}
	public List getChilds() {
		return this.childs;
	}
	public boolean isLeaf() {

		if(this.childs.size()==0) return true;
		else return false;
	}

	public ExplainRawData getData() {
		return this.data;
	}

	/**
	 * Like the other numeric getters, this returns -1 when there is no row or no value;
	 * ExplainTreeNodeInfo treats an id of -1 as the access-plan header.
	 */
	public int getOrder() {
		return this.data!=null&&data.getORDER()!=null? data.getORDER().intValue():-1;
	}
	public int getId() {
		return this.data!=null&&data.getID()!=null? data.getID().intValue():-1;
	}
	public int getParentId() {
		return this.data!=null&&data.getPARENT_ID()!=null? data.getPARENT_ID().intValue():-1;
	}
	public int getDepth() {
		return this.data!=null&&data.getDEPTH()!=null?data.getDEPTH().intValue():-1;
	}
	public void setDepth(int depth) {
		if(this.data!=null) this.data.setDEPTH(depth);
	}
	public int getPosition() {
		return this.data!=null&&data.getPOSITION()!=null? data.getPOSITION().intValue():-1;
	}

	public String getOperation() {
		if(data==null) return null;
		return this.data.getOPERATION();
	}

	public String getStatementId() {
		return this.stmtId;
	}
	public String getDate() {
		return this.date;
	}

	public String getTreeText() {
		return this.getTreeText(true);
	}
	/**
	 * Example with order 2, id 4, operation TABLE ACCESS, owner APP, name EMP, type TABLE, cost
	 * 12345 and cardinality 10: this gives "#2 [4] TABLE ACCESS APP.EMP(TABLE) (Cost:12,345,
	 * Card:10)" in an English locale. Without the order prefix, the text starts with a space.
	 */
	public String getTreeText(boolean hasOrder) {

		StringBuffer sb = new StringBuffer();

		if(this.text!=null) {
			sb.append(this.text);
		} else {

			if(hasOrder) {
				sb.append("#").append(this.data.getORDER());
				sb.append(" [").append(this.data.getID()).append("]");
			}
			if(this.data.getOPERATION()!=null) {
				sb.append(" ");
				sb.append(this.data.getOPERATION());
			}
			// The name is appended only when an owner is also present, while the type is appended
			// whenever either owner or name exists.
			if(this.data.getOBJECT_OWNER()!=null||this.data.getOBJECT_NAME()!=null) {
				if(this.data.getOBJECT_OWNER()!=null) {
					sb.append(" ");
					sb.append(this.data.getOBJECT_OWNER());
				}
				if(this.data.getOBJECT_OWNER()!=null&&this.data.getOBJECT_NAME()!=null) {
					sb.append(".");
					sb.append(this.data.getOBJECT_NAME());
				}
				if(this.data.getOBJECT_TYPE()!=null) {
					sb.append("(");
					sb.append(this.data.getOBJECT_TYPE());
					sb.append(")");
				}
			}
			// The separator is added only when both parts are present, so a row with only
			// cardinality 10 ends in "(Card:10)".
			if(this.data.getCOST()!=null||this.data.getCARDINALITY()!=null) {
				sb.append(" ");
				StringBuffer ttmp = new StringBuffer();
				if(this.data.getCOST()!=null) {
					ttmp.append("Cost:");
					ttmp.append(decFmt_21_0.format(this.data.getCOST()));
				}
				if(this.data.getCARDINALITY()!=null) {
					if(ttmp.length()>0) ttmp.append(", ");
					ttmp.append("Card:");
					ttmp.append(decFmt_21_0.format(this.data.getCARDINALITY()));
				}
				if(ttmp.length()>0){
					sb.append("(");
					sb.append(ttmp);
					sb.append(")");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Shared by all instances: it groups thousands and prints no fraction digits, and always
	 * prints at least one digit, so zero prints as "0".
	 */
	private static DecimalFormat decFmt_21_0 = new DecimalFormat("###,###,###,###,###,###,##0");
	public String toString() {

		StringBuffer sb = new StringBuffer();

		// Id and order are padded to width 5 to form aligned columns; each unit of depth then adds
		// ". ", so depth 2 prefixes the tree text with ". . ".
		sb.append(StringUtils.lPadding(String.valueOf(this.data.getID()), 5, " "));
		sb.append("  ");
		sb.append(StringUtils.lPadding(String.valueOf(this.data.getORDER()), 5, " "));
		sb.append("  ");
		// indent by plan depth
		int depth = this.data.getDEPTH().intValue();
		for(int i=0;i<depth;i++) sb.append(". ");

		sb.append(this.getTreeText(false));

		return sb.toString();
	}
}
