/*
 * Wraps one SqlPlanRow as a node of a plan tree, holding its ids, position, depth and a display
 * label, plus the child nodes that callers attach with addChild. The row constructor turns
 * nullable BigDecimal ids into ints, with -1 for missing ones, and builds the label once from the
 * row's execution order, operation and owner/name. The label-and-alias constructor makes a heading
 * node around an empty row. getLabel and toString return that stored label, and hasDetails defers
 * to the row's keyword test.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 実行計画レコードの階層ツリー
 *
 */
public class LegacyPlanTreeNode {
	private SqlPlanRow planRow = null;
	private String label = null;
	private List<LegacyPlanTreeNode> children = new ArrayList<LegacyPlanTreeNode>();
	private int planId = -1;
	private BigDecimal rows = null;
	private int parentPlanId = -1;
	/**
	 * Heading nodes keep the default 0 here, while the row constructor stores -1 when no position
	 * is given.
	 */
	private int position = 0;
	private int depth = -1;
	private String alias = null;

	/**
	 * コンストラクタ
	 */
	public LegacyPlanTreeNode( String label, String hdngAlias ) {
		// For label "Plan" and alias "A" the stored label is "Plan (A)"; the alias is also kept on
		// its own for getAlias.
		this.label = label + " (" + hdngAlias + ")";
		this.alias = hdngAlias;
		// A row built from null leaves every field null, so planRow is non-null, getOperation
		// returns null and hasDetails returns false.
		this.planRow = new SqlPlanRow(null);
	}

	/**
	 * コンストラクタ
	 */
	public LegacyPlanTreeNode( SqlPlanRow planRow,
			BigDecimal id, BigDecimal pid, BigDecimal position, BigDecimal depth ) {
		this.planRow = planRow;
		// Missing ids become -1 and intValue drops any fraction; planRow must be non-null, since
		// it is read below without a check.
		this.planId = (id!=null) ? id.intValue() : -1;
		this.parentPlanId = (pid!=null) ? pid.intValue() : -1;
		this.position = (position!=null) ? position.intValue() : -1;
		this.depth = (depth!=null) ? depth.intValue() : -1;
		this.rows = planRow.getParentId();
		// The label has no space after the bracket: execution order 3, operation "TABLE ACCESS",
		// owner SCOTT and name EMP give "[3]TABLE ACCESS SCOTT.EMP", and a null order prints as
		// "[null]".
		StringBuffer dscb = new StringBuffer("[" + planRow.getExecutionOrder() +  "]");

		String op = planRow.getOperation();
		if ( op != null ) {
			if ( op.trim().equals("SELECT STATEMENT") ) {
				dscb.append(op + " ");
			}
			else {
				dscb.append(op + " ");
			}
		}
		String objectOwner =  planRow.getObjectOwner();
		String objectName =  planRow.getObjectName();

		if ( objectOwner != null || objectName != null ) {
			if ( objectOwner != null ) {
				dscb.append( objectOwner );
			}
			// Owner and name are joined by a dot; an owner without a name gets a trailing space,
			// and a name alone is appended bare.
			if ( objectOwner != null && objectName != null ) {
				dscb.append( "." );
			}
			else if ( objectOwner != null && objectName == null ) {
				dscb.append( " " );
			}
			if ( objectName != null ) {
				dscb.append(objectName);
			}
		}
		this.label = dscb.toString();
	}

	/**
	 * ノードのラベル・説明を出力（実行計画内容を要約）
	 */
	public String getDescription() {
		StringBuffer dscb = new StringBuffer();

		// A non-null label is returned as is; otherwise a summary is rebuilt from planRow in the
		// constructor's order, with a space after the bracket and a trailing figures group.
		if ( label != null ) {
			dscb.append( label );
		}
		else {
			dscb.append( "[" + planRow.getExecutionOrder() + "] " );

			if ( planRow.getOperation() != null ) {
				if ( planRow.getOperation().trim().equals("SELECT STATEMENT") ) {
					dscb.append(planRow.getOperation() + " ");
				}
				else {
					dscb.append(planRow.getOperation() + " ");
				}
			}

			if ( planRow.getObjectOwner() != null || planRow.getObjectName() != null ) {
				if ( planRow.getObjectOwner() != null ) {
					dscb.append(planRow.getObjectOwner());
				}

				if ( planRow.getObjectOwner() != null && planRow.getObjectName() != null ) {
					dscb.append( "." );
				}
				else if ( planRow.getObjectOwner() != null && planRow.getObjectName() == null ) {
					dscb.append( " " );
				}

				if ( planRow.getObjectName() != null ) {
					dscb.append(planRow.getObjectName() + " ");
				}
			}

			if ( planRow.getCost() != null || planRow.getCardinality() != null ) {
				StringBuffer sub2 = new StringBuffer();
				if ( planRow.getCost() != null ) {
					// The pattern groups digits by thousands and shows no decimals, so cost 1200
					// and cardinality 15 give "(COST:1,200, CARD:15)".
					sub2.append(  "COST:" + (new DecimalFormat("###,###,###,###,###,###,##0").format(planRow.getCost())) );
				}
				if ( planRow.getCardinality() != null ) {
					if ( dscb.length() > 1) {
						sub2.append(  ", " );
					}
					sub2.append( "CARD:" + (new DecimalFormat("###,###,###,###,###,###,##0").format(planRow.getCardinality())) );
				}
				if ( sub2.length() > 0 ) {
					dscb.append( "(" );
					dscb.append( sub2 );
					dscb.append( ")" );
				}
			}
		}
		return dscb.toString();
	}

	/**
	 * ノードに子ノードを追加
	 */
	public void addChild( LegacyPlanTreeNode child ) {
		this.children.add( child );
	}

	/**
	 * @return 操作名を戻します。
	 */
	public String getOperation() {
		if ( planRow == null )
			return null;
		return planRow.getOperation();
	}

	/**
	 * 計画内容の詳細を持つか否かチェック
	 */
	public boolean hasDetails() {
		// Details exist only when the row's operation contains FULL, HASH, MERGE, CARTESIAN or
		// SORT.
		if ( planRow == null )
			return false;
		if ( planRow.isHeavyOperation() ) {
			return true;
		}
		return false;
	}

	/**
	 * ノードが子ノードを持つか否かチェック
	 */
	public boolean isLeaf() {
		if ( this.children.size() == 0 )
			return true;
		return false;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * @return propertyPlanRow を戻します。
	 */
	public SqlPlanRow getPlanRow() {
		return planRow;
	}

	/**
	 * @return propertyLabel を戻します。
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return propertyChildren を戻します。
	 */
	public List<LegacyPlanTreeNode> getChildren() {
		// The live list is returned, so a caller's changes alter this node's children and the
		// result of isLeaf.
		return children;
	}

	/**
	 * ID
	 * @return planId
	 */
	public int getPlanId() {
		return planId;
	}

	/**
	 * 親ID
	 * @return parentPlanId
	 */
	public int getParentPlanId() {
		return parentPlanId;
	}

	/**
	 * 処理順序
	 * @return position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 表示用の深さ(階層)
	 * @return depth
	 */
	public int getDepth() {
		return depth;
	}

	public BigDecimal getRows() {
		return rows;
	}

	/**
	 * @return propertyAlias を戻します。
	 */
	public String getAlias() {
		return alias;
	}
}
